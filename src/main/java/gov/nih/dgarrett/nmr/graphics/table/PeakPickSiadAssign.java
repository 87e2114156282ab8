package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.NameFormat;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.nmr.assignment.ExpectedRangeTable;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.SiadNameFormat;
import gov.nih.dgarrett.nmr.graphics.actions.ShowAssignmentDetailPanel;
import gov.nih.dgarrett.nmr.graphics.dialog.NewAssignResultsPanel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;

/** 
 * Give column contents for colomn with Siad (Assignment editor) assignment method.
 */
public class PeakPickSiadAssign extends AbstractColumnValue implements ColumnValue, PropertyChangeListener {

  /**
   * Name formatters keyed by project name. The field's type is the plain HashMap, so every read
   * casts to NameFormat or SiadNameFormat.
   */
  protected HashMap nameFormat = new //
      HashMap <String, NameFormat> (6);
 
  /**
   * Per-project settings follow one rule: a null project name is never stored, and an unknown
   * project reads back as null.
   */
  protected HashMap <String, ActionChain []> assigners = new //
      HashMap <String, ActionChain []> (6);
 
  protected HashMap <String, RefParams> refParams = new HashMap <String, RefParams> (6);
  protected HashMap <String, ShiftTable> shiftTable = new HashMap <String, ShiftTable> (6);
  protected HashMap <String, ExpectedRangeTable> expRangeTable = new HashMap <String, ExpectedRangeTable> (6);
  protected HashMap <String, DataServer> peakServer = new HashMap <String, DataServer> (6);
  protected NewAssignResultsPanel newAssignResults = null;

  protected HashMap <String, Segment> segment = new HashMap <String, Segment> (6);

  public PeakPickSiadAssign () {
    setValueClass (String.class);
    setName (" Assign");
    setNoValue ("***");
  } // constructor

  /**
   * Get assignment of peakPick
   * @param peakPick
   * @return
   */
  public Object getSiadAssign (PeakPick peakPick) {
    // A null peak shows the column's no-value text ("***" from the constructor).
    if (null == peakPick) return noValue;
    
    // The peak's stored label is the fallback wherever no formatted label comes out below. A peak
    // with no label falls back to the no-value text.
    String defaultLabel = peakPick.getLabel ();
    if (null == defaultLabel) defaultLabel = noValue;
 
    String projectName = peakPick.getProjectName ();

    // A peak with no project, or a project with no registered formatter, keeps its stored label
    // unformatted.
    if (null == projectName 
        ||
        !nameFormat.containsKey (projectName)
        )
      return defaultLabel;

    String label = formatLabel (peakPick);
    if (null == label) return defaultLabel;

    // A good label is written back to the peak. Later calls that fail to format then fall back to
    // this label.
    peakPick.setLabel (label);

    return label;
    
  } // getSiadAssign


  /**
   * The label of the peak's assignment from its project's formatter, or null where none comes out
   * (getSiadAssign then keeps the stored label).
   */
  protected String formatLabel (PeakPick peakPick) {
    Object formatter = nameFormat.get (peakPick.getProjectName ());
    
    String label = null;
    // SiadNameFormat is tested before the general NameFormat branch. A formatter of neither type,
    // or a project registered with a null formatter, leaves label null, and the fallback is used.
    if (formatter instanceof SiadNameFormat) {
      label = ((SiadNameFormat)formatter).format (peakPick);
    }
    else if (formatter instanceof NameFormat) {
      label = ((NameFormat)formatter).format (peakPick);
    }
    
    // Null, empty and the literal text "<null>" all count as no assignment.
    if (null == label
        ||
        label.length () <= 0
        ||
        label.equals ("<null>")
        )
      return null;
    return label;
  } // formatLabel



  /**
   * Get the assignment label, or the peak itself when the column
   * does not display strings.
   */
  public Object getValue (PeakPick peakPick) {
    // This is true for a String value class and for its supertypes such as Object. Any other value
    // class gets the peak itself, for newComponent to render.
    if (valueClass.isAssignableFrom (String.class)) {
      Object value = this.getSiadAssign (peakPick);
      return value;
    }

    return peakPick;
    
  } // getValue (PeakPick)
  
  /**
* @see gov.nih.dgarrett.jecand.graphics.table.ColumnValue#getValue(java.lang.Object)
*/
  public Object getValue (Object source) {
    
    // A source that is not a PeakPick throws ClassCastException here.
    return this.getValue ((PeakPick) source);
    
  } // getValue
  
  
  
  /**
* @see gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue#newComponent(java.lang.Object)
*/
  public JComponent newComponent (Object source) {
    // Strings, such as values already produced by getValue, go straight to the superclass
    // component.
    if (source instanceof String) {
      JComponent newComp = super.newComponent (source);
      return newComp;
    }

    PeakPick peakPick = (PeakPick)source;

    // getSiadAssign returns only Strings (a label, the stored label, or noValue), so this cast
    // holds. The cell is made again when the peak's label changes (propertyChange), but not for
    // the label getSiadAssign writes back while it is made.
    peakPick.removePropertyChangeListener (this);
    String siadAssign = (String) getSiadAssign (peakPick);
    peakPick.addPropertyChangeListener (this);

    // Only a JButton value class gets a clickable button. Every other class gets the superclass
    // component built from the label text.
    if (!valueClass.isAssignableFrom (JButton.class)) {
      return super.newComponent (siadAssign);
    }

    JButton button = new JButton ();
    button.setText (siadAssign);
    // Zero top and bottom margin and one pixel left and right keep the button close to the size of
    // its text.
    button.setMargin (new Insets (0,1,0,1));

    String projectName = peakPick.getProjectName ();
    
    SiadNameFormat formatter = //
      (SiadNameFormat) nameFormat.get (projectName);

    getSegment (projectName);


    ShowAssignmentDetailPanel showDialog = 
      new ShowAssignmentDetailPanel (siadAssign);

    // A project shown as buttons must be registered with a SiadNameFormat; any other NameFormat
    // fails this cast. The other settings below may each be null if they were never set for the
    // project.
    showDialog.setSiadNameFormat 
      ((SiadNameFormat) getNameFormat (projectName));
    showDialog.setPeakPick (peakPick);
    showDialog.setAssigners (getAssigners (projectName));
    showDialog.setStudy (getStudy (projectName));
    showDialog.setRefParams (getRefParams (projectName));
    showDialog.setSegment (getSegment (projectName));
    showDialog.setShiftTable (getShiftTable (projectName));
    showDialog.setExpectedRangeTable (getExpRangeTable (projectName));
    showDialog.setPeakServer (getPeakServer (projectName));
    // One results panel is shared by the buttons of all projects.
    showDialog.setNewAssignResults (newAssignResults);

    button.setAction (showDialog);

    // Set again because setAction reconfigures the button from the action, including its text.
    button.setText (siadAssign);
    
    return button;
  } // newComponent
  
  /**
   * The cell of a peak whose label changes (e.g. relabelled by a backbone assign of its moiety,
   * after this cell was made) is made again, as the Label column's (PeakPickLabel).
   */
  public void propertyChange (PropertyChangeEvent propEvent) {
    if (!"label".equals (propEvent.getPropertyName ()) || null == dataModel) return;
    PeakPick peakPick = (PeakPick) propEvent.getSource ();
    // A label other than the one of the peak's assignment (e.g. typed in the Label column) leaves
    // the cell as it is: made again, it would put the assignment's label back on the peak.
    String label = formatLabel (peakPick);
    if (null != label && !label.equals (propEvent.getNewValue ())) return;
    int row = dataModel.getRowAt (peakPick);
    int column = getColumnIndex ();
    if (row >= 0 && column >= 0)
      dataModel.fireTableCellUpdated (row, column);
  }

  public void setNameFormat (String projectName, NameFormat value) {
    if (null == projectName) return;
    else nameFormat.put (projectName, value);
  }

  public NameFormat getNameFormat (String projectName) {
    if (null == projectName
        ) 
      return null;
    else
      return (NameFormat)nameFormat.get (projectName);
  }

  /**
   * The study comes from the project's name formatter. It is null when either the project name or
   * the formatter is missing.
   */
  public Study getStudy (String projectName) {
    if (null == projectName
        ) 
      return null;
    
    NameFormat projNameFormat = (NameFormat) nameFormat.get (projectName);
    if (null == projNameFormat
        ) 
      return null;

    return projNameFormat.getStudy ();
  }

  public void setAssigners (String projectName, ActionChain [] value) {
    if (null == projectName) return;
    else assigners.put (projectName, value);
  }
  
  public ActionChain [] getAssigners (String projectName) {
    if (null == projectName
        ) 
      return null;
    else
      return assigners.get (projectName);
  }

  /**
   * @param projectName name of project
   * @param value RefParams for project
   */
  public void setRefParams (String projectName, RefParams value) {
    if (null == projectName) return;
    else refParams.put (projectName, value);
  }

  
  public RefParams getRefParams (String projectName) {
    if (null == projectName) 
      return null;
    else
      return refParams.get (projectName);
  }

  /**
   * Save a new shift table.
   * @param projectName
   * @param value
   */
  public void setShiftTable (String projectName, ShiftTable value) {
    if (null == projectName) return;
    else shiftTable.put (projectName, value);
    } // setShiftTable


  /**
   * Get the shift table of a project.
   * @param projectName
   * @return
   */
  public ShiftTable getShiftTable (String projectName) {
    if (null == projectName) 
      return null;
    else
      return shiftTable.get (projectName);
  } // getShiftTable


  /**
   * Save a new ExpectedRange table
   * @param projectName
   * @param value
   */
  public void setExpRangeTable (String projectName, ExpectedRangeTable value) {
    if (null == projectName) return;
    else expRangeTable.put (projectName, value);
    } // setExpRangeTable


  /**
   * Get the ExpectedRange table of a project.
   * @param projectName
   * @return
   */
  public ExpectedRangeTable getExpRangeTable (String projectName) {
    if (null == projectName) 
      return null;
    else
      return expRangeTable.get (projectName);
  } // getExpRangeTable


  /**
   * The peak server of a project, told of an assignment chosen in the detail dialog.
   * @param projectName
   * @param value
   */
  public void setPeakServer (String projectName, DataServer value) {
    if (null == projectName) return;
    else peakServer.put (projectName, value);
  } // setPeakServer


  public DataServer getPeakServer (String projectName) {
    if (null == projectName) 
      return null;
    else
      return peakServer.get (projectName);
  } // getPeakServer


  /**
   * Not per project, unlike the other settings.
   */
  public void setNewAssignResults (NewAssignResultsPanel value) {
    newAssignResults = value;
  } // setNewAssignResults


  public NewAssignResultsPanel getNewAssignResults () {
    return newAssignResults;
  } // getNewAssignResults


  public void setSegment (String projectName, Segment value) {
    if (null == projectName) return;
    else segment.put (projectName, value);
  } // setSegment


  public Segment getSegment (String projectName) {
    if (null == projectName
        ) 
      return null;
    else
      return segment.get (projectName);
    
  } // getSegment
  
}
