package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.graphics.PointOnDisplay;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.matrix.IExtremaPoint;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.util.Iterator;

/**
*
* This class holds a peak pick consisting of a position in a
* multidimensional data table, an intensity, atom label, comment,
* and auto assignments.
*/
public class PeakPick extends ExtremaPoint implements IExtremaPoint,
	SelfMappable, AxisConstants
{

  protected String label = null;
  protected StringBuffer comment =  null;
  /**
   * Transient fields are skipped by Java serialization. Label, comment and assignment are kept.
   */
  protected transient PointOnDisplay pointOnDisplay = null;
  protected transient Table[] autoAssignment = null;
  protected Table assignment = null;
  /**
   * This stays -1 until setAssignerIndx is called.
   */
  protected transient int assignerIndx = -1;
  protected transient WrapConvert[] wrapConvert = null;
  protected transient IContourCollection selectedContours = null;
  protected transient int maxContourLevel = 0;

/**
* This function creates a PeakPick using null values
*/
  public PeakPick()
  {
	this(0, (IData1D)null, 0, (String)null);
  }

/**
* This constructor sets the position of the peak pick
*@param newIndx the pick index
*@param newPosition the pick position
*/
  public PeakPick(int newIndx, IData1D newPosition)
  {
	this(newIndx, newPosition, 0, (String)null);
  }

/**
* This constructor sets the position and label
*@param newIndx the pick index
*@param newPosition the pick position
*@param newLabel the pick label
*/
  public PeakPick(int newIndx, IData1D newPosition, String newLabel)
  {
	this(newIndx, newPosition, 0, newLabel);
  }

/**
* <p>This constructor sets the position, intensity, and label</p>
*@param newIndx the pick index
*@param newPosition the pick position
*@param newIntens the pick intensity
*@param newLabel the pick label
*/
  public PeakPick(int newIndx, IData1D newPosition,
	  double newIntens, String newLabel)
  {
	super(newIndx, newPosition, newIntens);

	label = newLabel;
  }

/**
* This function compares the pick to another to see if they
* are the same.
*@param b the second pick
*/
  public boolean equals(PeakPick b)
  {
	// Rejecting one-sided nulls first means the later equals calls only run when both sides are
	// non-null. Display, contour, wrap and auto assignment fields play no part in equality.
	if ((assignerIndx != b.assignerIndx) ||
		( (null == label) && (null != b.label)	) ||
		( (null != label) && (null == b.label)	) ||
		( (null == comment) && (null != b.comment)	) ||
		( (null != comment) && (null == b.comment)	) ||
		( (null == assignment) && (null != b.assignment)) ||
		( (null != assignment) && (null == b.assignment)	)
	   ) return false;

	boolean areEquals = super.equals(b);

	if (label != null)
	  areEquals = areEquals && label.equals(b.label);

	if (comment != null)
	  areEquals = areEquals && comment.toString().equals(b.comment.toString());

	if (null != assignment)
	  areEquals = areEquals &&
		  assignment.equals(b.assignment);

	return areEquals;
  }

  public boolean equals(Object b)
  {
	if (b instanceof PeakPick) return equals((PeakPick)b);
	return false;
  }

  public Object clone()
  {
	// super.clone copies fields shallowly, so mutable members are copied here. The wrapConvert
	// array and selectedContours stay shared with the original.
	PeakPick newObj = (PeakPick)super.clone();
	if (null != comment)
	{
	  newObj.comment = new StringBuffer(comment);
	}
	if (null != pointOnDisplay)
	{
	  newObj.pointOnDisplay = (PointOnDisplay)pointOnDisplay.clone();
	}
	if (null != autoAssignment)
	{
	  newObj.autoAssignment = new Table[autoAssignment.length];
	  for (int i = 0; i < autoAssignment.length; i++)
	  {
		// Null slots stay null in the copy.
		if (null != autoAssignment[i])
		{
		  newObj.autoAssignment[i] =
			  (Table)autoAssignment[i].clone();
		}
	  }
	}
	if (null != assignment)
	{
	  newObj.assignment = (Table)assignment.clone();
	}
	return newObj;
  }

/**
* 
* This functions sets the peak pick label.
*@param value label value
*/
  public void setLabel(String value)
  {
	String oldValue = label;
	label = value;
	firePropertyChange("label", oldValue, label);
  }

/**
* This function returns the peak pick label.
*/
  public String getLabel()
  {
	return label;
  }

/**
* This function sets the assigner index.
*@param value the new assigner index
*/
  public void setAssignerIndx(int value)
  {
	// The values are boxed because property change events carry Objects.
	Integer oldValue = new Integer(assignerIndx);
	assignerIndx = value;
	firePropertyChange("assignerIndx", oldValue, new Integer(assignerIndx));
  }

/**
* This function returns the assigner index.
*/
  public int getAssignerIndx()
  {
	return assignerIndx;
  }

/**
* This function checks whether an assignment row matches the
* given row in all of its atom columns.
*@param row the row to compare
*/
  public boolean isAssigned(Row row)
  {
	// With no assignment table or no row, there is no match.
	if (null == assignment || null == row) return false;
	boolean found = false;
	Row assignRow = null;
	Iterator iter = assignment.iterator();
	while (iter.hasNext() && !found)
	{
	  assignRow = (Row)iter.next();
	  // A row matches unless one of its Atom columns is missing from the given row or differs from
	  // it. Non-Atom columns are ignored, so a row with no Atom columns matches any row. An empty
	  // table returns false.
	  found = true;

	  Iterator colIter = assignRow.columnNames().iterator();
	  while (colIter.hasNext() && found)
	  {
		String column = (String)colIter.next();
		Object assignRowObj = assignRow.get(column);
		if (assignRowObj instanceof Atom &&
			(!row.containsColumn(column) ||
				!assignRow.get(column).equals(row.get(column))) )
		{
		  found = false;
		}
	  }
	}
	return found;
  }

/**
* This function sets the peak pick assignment table.
*@param value the new assignement table
*/
  public void setAssignment(Table value)
  {
	Table oldValue = assignment;
	assignment = value;
	firePropertyChange("assignment", oldValue, assignment);
  }

/**
* This function sets the assignment table without firing a
* property change.
*@param value the new assignment table
*/
  public void setAssignmentUnBound(Table value)
  {
	assignment = value;
  }

/**
* This function gets the assignment table.
*/
  public Table getAssignment()
  {
	return assignment;
  }

/**
* This function initializes the autoAssignment array
* to be able to hold sz auto assignments and
* sets all the current autoAssignments to null.
*@param sz the number of auto assignments
*/
  public void initAutoAssignment(int sz)
  {
	// The array only grows. An existing longer array is kept, so getAutoAssignmentSize can exceed
	// sz. Every slot is cleared either way.
	if (null == autoAssignment || autoAssignment.length < sz)
	{
	  autoAssignment = new Table[sz];
	}
	for (int i = 0; i < autoAssignment.length; i++)
	{
	  autoAssignment[i] = null;
	}
  }

/**
* This function sets one of the auto assignments.
*@param indx assinment index
*@param value new assignment value
*/
  public void setAutoAssignment(int indx, Table value)
  {
	// An out-of-range index or missing array is ignored, and no event is fired.
	if (null != autoAssignment &&
		indx >= 0 && indx < autoAssignment.length)
	{
	  Table oldValue = autoAssignment[indx];
	  autoAssignment[indx] = value;
	  // The event carries the whole array as its new value, not just the changed slot.
	  firePropertyChange("autoAssignment", oldValue, autoAssignment);
	}
  }

/**
* This function returns the number of auto assignment.
*/
  public int getAutoAssignmentSize()
  {
	if (null == autoAssignment) return 0;
	return autoAssignment.length;
  }

/**
* This function returns the one of the auto assignments.
*@param indx auto assignment index
*/
  public Table getAutoAssignment(int indx)
  {
	if (null != autoAssignment &&
		indx >= 0 && indx < autoAssignment.length)
	{
	  return autoAssignment[indx];
	}
	return null;
  }

/**
* This function returns the first auto assignment
* Table that is not empty.
*/
  public Table getAutoAssignment()
  {
	  // This returns the first slot that is non-null and non-empty, or null when there is none.
	  if (null == autoAssignment) return null;
	  for (int i = 0; i < autoAssignment.length; i++)
	  {
		if (null != autoAssignment[i] &&
			autoAssignment[i].size() > 0)
		{
		  return autoAssignment[i];
		}
	  }
	  return null;
  }

/**
* This function initializes the wrapConverts array
* to be able to hold sz wrapConverts and
* sets all the current wrapConverts to null.
*@param sz the number of wrapConverts
*/
  public void initWrapConvert(int sz)
  {
	// As with initAutoAssignment, the array only grows, and all slots are cleared.
	if (null == wrapConvert || wrapConvert.length < sz)
	{
	  wrapConvert = new WrapConvert[sz];
	}
	for (int i = 0; i < wrapConvert.length; i++)
	{
	  wrapConvert[i] = null;
	}
  }

/**
* This function sets one of the wrap converts.
*@param indx convert index
*@param value new convert value
*/
  public void setWrapConvert(int indx, WrapConvert value)
  {
	if (null != wrapConvert &&
		indx >= 0 && indx < wrapConvert.length)
	{
	  WrapConvert oldValue = 
              wrapConvert[indx];
	  wrapConvert[indx] = value;
	  // The event carries the whole array as its new value.
	  firePropertyChange("wrapConvert", oldValue, wrapConvert);
	}
  }

/**
* This function returns the number of wrap converts.
*/
  public int getWrapConvertSize()
  {
	if (null == wrapConvert) return 0;
	return wrapConvert.length;
  }

/**
* This function returns the one of the wrap converts.
*@param indx wrap convert index
*/
  public WrapConvert getWrapConvert(int indx)
  {
	if (null != wrapConvert &&
		indx >= 0 && indx < wrapConvert.length)
	{
	  return wrapConvert[indx];
	}
	return null;
  }

/**
* This function returns the array of wrap converts.
*/
  public WrapConvert[] getWrapConvert()
  {
	return wrapConvert;
  }

/**
* This function sets the display point.
*@param value the new display point.
*/
  public void setPointOnDisplay(PointOnDisplay value)
  {
	PointOnDisplay oldValue = pointOnDisplay;
	pointOnDisplay = value;
	firePropertyChange("pointOnDisplay", oldValue, pointOnDisplay);
  }

/**
* This function gets the display point.
*/
  public PointOnDisplay getPointOnDisplay()
  {
	return pointOnDisplay;
  }

  public void setComment(String value)
  {
	StringBuffer oldValue = comment;
	// A null value makes the StringBuffer constructor throw NullPointerException.
	comment = new StringBuffer(value);
	firePropertyChange("comment", oldValue, comment);
  }

  public String getComment()
  {
	// This requires a comment to exist. lengthComment returns 0 instead of failing.
	return comment.toString();
  }

  /**
   * This returns the live buffer. Edits through it change this pick without an event.
   */
  public StringBuffer getCommentAsBuffer()
  {
	return comment;
  }

  /**
   * Append, insert, prepend and clear fire no property change.
   */
  public void appendComment(String value)
  {
	if (comment == null) comment = new StringBuffer();
	comment.append(value);
  }

/**
* This function empties the comment, keeping the buffer capacity.
*/
  public void clearComment()
  {
	if (comment != null)
	{
	  // The capacity is kept so refilling the comment need not grow the buffer again.
	  int capicity = comment.capacity();
	  comment = new StringBuffer(capicity);
	}
	else
	{
	  comment = new StringBuffer();
	}
  }

  public void insertComment(int offset, String value)
  {
	if (comment == null) comment = new StringBuffer();
	// The offset must lie from 0 to the current length, or StringBuffer throws
	// StringIndexOutOfBoundsException.
	comment.insert(offset, value);
  }

  public int lengthComment()
  {
	if (comment == null) return 0;
	return comment.length();
  }

  public void prependComment(String value)
  {
	if (comment == null) comment = new StringBuffer();
	comment.insert(0, value);
  }

  public void setSelectedContours(IContourCollection value)
  {
	IContourCollection oldValue = selectedContours;
	selectedContours = value;
	firePropertyChange("selectedContours", oldValue, selectedContours);
  }

  public IContourCollection getSelectedContours()
  {
	return selectedContours;
  }

  public void setMaxContourLevel(int value)
  {
	// No event is fired when the level is unchanged.
	if (value == maxContourLevel) return;
	Integer oldValue = new Integer(maxContourLevel);
	maxContourLevel = value;
	firePropertyChange("maxContourLevel", oldValue, new Integer(maxContourLevel));
  }

  public int getMaxContourLevel()
  {
	return maxContourLevel;
  }
}
