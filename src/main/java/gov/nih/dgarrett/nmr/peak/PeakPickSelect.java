/*
 * Filters peak picks by adding label and comment substring tests to the width tests inherited from
 * ExtremaSelectByWidth. A pick passes only if the inherited test and every enabled substring test
 * match. Each substring filter is a flag plus its text; equals, hashCode and isSubset read the
 * text only while its flag is on.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.matrix.ExtremaSelectByWidth;

import java.util.Iterator;

/**
* This class selects peak picks by width, label substring
* and comment substring.
*/
public class PeakPickSelect extends ExtremaSelectByWidth implements
	IDataSelector, AxisConstants, Cloneable
{

  /**
   * While false, labelSubstring is ignored by checkData, equals, hashCode and isSubset.
   */
  protected boolean isLabelFilter = false;
  protected String labelSubstring = null;
  protected boolean isCommentFilter = false;
  protected String commentSubstring = null;

/**
* This function checks whether the first element of the data tap
* is a PeakPick.
*@param dataTap the data tap to check
*/
  public boolean compatibleDataTap(IDataTap dataTap)
  {
    // Starts true, so a null tap or an empty tap counts as compatible; only the first element is
    // inspected.
    boolean isOK = true;
    if (null != dataTap)
    {
      IDataElement dataElement = null;
      Iterator<IDataElement> iter = dataTap.iterator();
      if (iter.hasNext()) dataElement = iter.next();
      if (null != dataElement)
      {
        isOK = (dataElement instanceof PeakPick);
      }
    }
    return isOK;
  }

  public boolean checkData(PeakPick test)
  {
    // The inherited width tests run first; failing them skips the substring tests.
    if (!super.checkData(test)) return false;

	if (isLabelFilter)
	{
	  String label = test.getLabel();
	  // Case-sensitive match anywhere in the label: substring "HN" accepts "HN12" but rejects
	  // "hn12".
	  if (label.indexOf(labelSubstring, 0) == -1) return false;
	}

	if (isCommentFilter)
	{
	  String comment = test.getComment();
	  if (comment.indexOf(commentSubstring, 0) == -1) return false;
	}

    return true;
  }

  public boolean checkData(Object test)
  {
    if (test instanceof PeakPick)
    {
      return checkData((PeakPick)test);
    }
    // Exact class match, so a plain ExtremaPoint gets only the inherited tests while other
    // subclasses that are not PeakPick are rejected.
    if (test.getClass() == ExtremaPoint.class)
    {
      return super.checkData((ExtremaPoint)test);
    }
    return false;
  }

  public String toString()
	{
    return "PeakPickSelect:\n     "+ propToString();
  }

  public String propToString()
	{
    StringBuffer sBuff = new StringBuffer(super.propToString());

    sBuff.append("        isLabelFilter= "+ isLabelFilter);
    if (isLabelFilter) sBuff.append(" "+ labelSubstring);
    sBuff.append("\n");

    sBuff.append("        isCommentFilter= "+ isCommentFilter);
    if (isCommentFilter) sBuff.append(" "+ commentSubstring);
    sBuff.append("\n");

    return sBuff.toString();
  }

  public Object clone()
	{
    // The inherited clone copies the flags and substring references; the strings are immutable,
    // and each setter replaces the reference rather than editing it.
    PeakPickSelect newSelect = (PeakPickSelect)super.clone();
    return newSelect;
  }

  public int hashCode()
	{
      int MULT = 31;
      int h = super.hashCode();
      // A substring enters the hash only while its flag is on, matching equals; with a base hash
      // of 1 and label "H", h = 31 + 72 = 103.
      if (isLabelFilter) h= MULT * h + labelSubstring.hashCode();
      if (isCommentFilter) h= MULT * h + commentSubstring.hashCode();
      return h;
  }

  public boolean equals(Object obj)
  {
    if (this==obj) return true;
    if (obj==null || !(obj instanceof PeakPickSelect))
    {
      return false;
    }
    PeakPickSelect peakSelect = (PeakPickSelect)obj;

    // Comparing flags first means the substring comparisons below run only when both sides have
    // that filter on.
    if (isLabelFilter != peakSelect.isLabelFilter ||
        isCommentFilter  != peakSelect.isCommentFilter) return false;

    if (!super.equals(obj)) return false;

    if (isLabelFilter && !labelSubstring.equals(peakSelect.labelSubstring)) return false;

    if (isCommentFilter && !commentSubstring.equals(peakSelect.commentSubstring)) return false;

    return true;
  }

  public boolean isSubset(Object obj)
	{
    if (this==obj) return true;
    if (obj==null || !(obj instanceof PeakPickSelect))
    {
      return false;
    }
    PeakPickSelect fullSelect = (PeakPickSelect)obj;

    // if you're a filter and I'm not then
    // I'm not a subset.
    if ((!isLabelFilter && fullSelect.isLabelFilter) ||
        (!isCommentFilter && fullSelect.isCommentFilter) )
    {
      return false;
    }

    if (!super.isSubset(obj)) return false;

    // This passes only when fullSelect's label substring occurs within this one. For example, "HN"
    // against "H" passes.
    if (isLabelFilter &&
		fullSelect.isLabelFilter &&
		labelSubstring.indexOf(fullSelect.labelSubstring, 0) == -1)
	{
      return false;
    }
    // This comment substring must contain fullSelect's, so "amide peak" against "peak" passes.
    if (isCommentFilter &&
		fullSelect.isCommentFilter &&
		commentSubstring.indexOf(fullSelect.commentSubstring, 0) == -1)
	{
      return false;
    }
    return true;
  }

  public boolean isLabelFilter()
	{
    return isLabelFilter;
  }

  public String getLabelFilter()
	{
    return labelSubstring;
  }

  public void clearLabelFilter()
	{
    // Clears text and flag together, without firing a property change or touching filterEnabled.
    labelSubstring = null;
    isLabelFilter = false;
  }

  public void setLabelFilter(String value)
	{
    String oldValue = labelSubstring;
    labelSubstring = value;
    // Setting a substring also turns on the inherited filterEnabled switch before firing the
    // change event.
    isLabelFilter = true;
    filterEnabled = true;
    firePropertyChange("SetLabelFilter", oldValue, labelSubstring);
  }

  public boolean isCommentFilter()
	{
    return isCommentFilter;
  }

  public String getCommentFilter()
	{
    return commentSubstring;
  }

  public void clearCommentFilter()
	{
    commentSubstring = null;
    isCommentFilter = false;
  }

  public void setCommentFilter(String value)
	{
    String oldValue = commentSubstring;
    commentSubstring = value;
    isCommentFilter = true;
    filterEnabled = true;
    firePropertyChange("SetCommentFilter", oldValue, commentSubstring);
  }

  public void clear()
	{
    super.clear();

    clearLabelFilter();
    clearCommentFilter();
  }
}
