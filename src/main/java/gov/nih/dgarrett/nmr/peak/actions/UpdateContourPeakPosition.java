/*
 * Moves a picked peak to a refined position. The peak's data position selects the surrounding
 * matrix elements, and the refiner optimizes the position within them. A clone of the peak with
 * the new position and the selected contours then replaces the original in the peak server. An
 * optional assigner is fired with the moved peak first, and the incoming event's source is
 * redirected to it. The refiner, the surrounding elements and the peak server must all be set, or
 * the action does nothing.
 */
package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.matrix.ContourAveragedPosition;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.matrix.IMatrixElements;
import gov.nih.dgarrett.jecand.matrix.SurroundingElements;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
<h3>
The UpdateContourPeakPosition Action</h3>
Optimizes the position of a PeakPick from the surrounding elements and
replaces it in the peak server with the moved peak.
*/
public class UpdateContourPeakPosition extends AbstractAction implements Action, Cloneable,
    WithDebugLevel {
  /**
   * Shared refiner; its useExistingLevels setting is overridden only for the length of one
   * optimization.
   */
  protected ContourAveragedPosition refine = null;
  /**
   * Applied to the refiner while this action runs, in place of the refiner's own setting.
   */
  protected boolean useExistingLevels = false;
  protected SurroundingElements surroundingElements = null;
  /**
   * Optional action, fired with the moved peak and the command "AssignPeak" before the server is
   * updated.
   */
  protected Action assigner = null;
  protected ExtremaServer peakServer = null;

  protected int debugLevel = 0;

  public UpdateContourPeakPosition() {
    super();
  }

  public UpdateContourPeakPosition(String name) {
    super(name);
  }

  /**
   * Moves the source PeakPick to its optimized position.
   * @param actionEvent event whose source is the PeakPick to update.
   */
  public void actionPerformed(ActionEvent actionEvent) {

    if (debugLevel >= 30) {
      System.out.println("UpdateContourPeakPosition.actionPerformed: At Top");
      System.out.println("   actionEvent is " + actionEvent);
      System.out.println("   source is a: " + ObjectFactory.className(actionEvent.getSource()));
      System.out.println("   refine: " + refine);
      System.out.println("   surroundingElements: "+surroundingElements);
      System.out.println("   peakServer:   "+peakServer);
    }

    Object source = actionEvent.getSource();

    if (source == null || !(source instanceof PeakPick) || null == refine || null == surroundingElements || null == peakServer) {
      return;
    }

    PeakPick origPeak = (PeakPick) source;

    if (debugLevel >= 30) {
      System.out.println("   origPeak: " + origPeak );
      System.out.println("   surroundingElements is: "+surroundingElements);
    }
    double[] origDataPos = origPeak.getPosition().doubleValue();
    // Positioning must come before getElements, so the volume is taken around the original peak.
    surroundingElements.setDataPosition(origDataPos);
    IMatrixElements volume = surroundingElements.getElements();

    // Saving and restoring the setting leaves the shared refiner as it was found for its other
    // users.
    boolean origExistingLevels = refine.isUseExistingLevels();
    refine.setUseExistingLevels(useExistingLevels);
    double[] dataPosition = refine.optimizePosition(origDataPos, volume);
    refine.setUseExistingLevels(origExistingLevels);

    // Taken right after optimizePosition and attached to the new peak.
    IContourCollection selectedContours = refine.getSelectedContours();
    if (debugLevel >= 30) {
      CStyleFormat f = new CStyleFormat("%8.2f");

      System.out.println("   Axis   origDataPos  dataPosition");
      for (int axis = 0; axis < origDataPos.length; axis++) {
        System.out.println("     " + axis + "   " + f.format(origDataPos[axis]) + "   " +
                           f.format(dataPosition[axis]));
      }
    }

    //   Update/Move peak to new location
    PeakPick newPeak = (PeakPick) origPeak.clone();

    // The original peak stays unchanged so that updateData can match it; the clone gets a copy of
    // the optimized array, not the array the refiner returned.
    IData1D data1D = new DoubleData1D();
    data1D.setDataValue( dataPosition.clone());
    newPeak.setPosition(data1D);

    newPeak.setSelectedContours(selectedContours);

    volume.doubleValueByRID(volume.toRangeID(dataPosition));

    //  Assign the moved peak
    if( null != assigner ){
      // The assigner sees the moved peak before the server holds it.
      ActionEvent peakPickAE = new ActionEvent(newPeak,ActionEvent.ACTION_PERFORMED, "AssignPeak");
      assigner.actionPerformed(peakPickAE);
    }

    peakServer.updateData(origPeak, newPeak);
    // The event (kept by the contour menu that sent it) now names the moved peak, so a further
    // level change in the same menu moves that peak again.
    actionEvent.setSource(newPeak);
  }

  //_________________
  public Object clone() {
    System.out.println("UpdateContourPeakPosition.clone At Top");
    UpdateContourPeakPosition newObj = null;
    try {
      newObj = (UpdateContourPeakPosition) super.clone();
    }
    catch (CloneNotSupportedException e) {
      /*should never get thrown */
      throw new InternalError();
    }

    return newObj;
  }

  public void setRefine(ContourAveragedPosition value) {
    refine = value;
  }

  public ContourAveragedPosition getRefine() {
    return refine;
  }

  public void setSurroundingElements(SurroundingElements value) {
    surroundingElements = value;
  }

  public boolean isUseExistingLevels() {
    return useExistingLevels;
  }

  public void setUseExistingLevels(boolean value) {
    useExistingLevels = value;
  }

  public SurroundingElements getSurroundingElements() {
    return surroundingElements;
  }

  public void setAssigner(Action value) {
    if (debugLevel >= 80) {
      System.out.println("AddPeakLink.setAssigner: value= " + value);
    }
    assigner = value;
  }

  public Action getAssigner() {
    return assigner;
  }

  public void setPeakServer(ExtremaServer value) {
    peakServer = value;
  }

  public ExtremaServer getPeakServer() {
    return peakServer;
  }

  public int getDebugLevel() {
    return debugLevel;
  }

  public void setDebugLevel(int value) {
    debugLevel = value;
  }

}
