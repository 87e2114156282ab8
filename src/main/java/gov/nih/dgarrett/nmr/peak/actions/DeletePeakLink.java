package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.nmr.peak.PeakPick;

/**
 * Delete a peak pick when the mouse button clicked on the 
 * canvas.
 *
 */
public class DeletePeakLink extends PeakLink 
  implements ChainableAction, Cloneable, AxisConstants {
  
  /**
   * A narrower search than AddPeakLink uses, so a click deletes only a peak close to it.
   */
  public DeletePeakLink() {
    defExcludeWidthInPoints = 1.5;
  }


  public DeletePeakLink(ActionChain value) {
    super(value);
    defExcludeWidthInPoints = 1.5;
  }


  public DeletePeakLink(String name) {
    super(name);
    defExcludeWidthInPoints = 1.5;
    // Only this constructor resets excludeWidth to empty position arrays.
    excludeWidth.setPositionWidth(new DoubleData1D());
    excludeWidth.setPositionCenter(new DoubleData1D());
  }


  public DeletePeakLink(String name, ActionChain value) {
    super(name, value);
    defExcludeWidthInPoints = 1.5;
  }


  /**
   * Delete the peak nearest the current data position.
   */
  public void deletePeakPick() {
    boolean deleted;
    
    //
    // Select peak data near the mouse click point
    //
    PeakPick peakPick = locateNearestPeak(dataPosition);

    // A click with no peak nearby deletes nothing.
    if (null == peakPick) return;
    
    //
    // Remove the peak from our peak server
    //
    deleted = peakServer.deleteData(peakPick);
    
    if (debugLevel >= 20) {
      System.out.print("DeletePeakLink.deletePeakPick: ");
      if (deleted) {
        System.out.println("Deleted Peak:");
      }
      else {
        System.out.println("Failed to delete Peak:");
      }
      
      System.out.println("   " + peakPick);
    }
  }


  /**
   * Delete the peak nearest the selected data position.
   */
  public void linkActionPerformed(Object data) {
    super.linkActionPerformed(data);
    
    // Nothing is deleted unless the base link resolved a data position for the click.
    if (null == dataPosition) return;

    deletePeakPick();
  }


  public Object clone() {
    DeletePeakLink peakLink = (DeletePeakLink) super.clone();
    return peakLink;
  }

  
}
