/*
 * Refreshes a sequential strip list's results whenever a PeakPick fires the action, and ignores
 * any other source or an unset list.
 */
package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.SeqStripList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
<h4>Description</h4>
Updates the results of the strip list when the event source is a PeakPick.
*/

public class UpdateAdjacentStrips extends AbstractAction implements Action, Cloneable,
WithDebugLevel {

  /**
   * Set through setStripList; until then every action returns without doing any work.
   */
  protected SeqStripList stripList = null;
  protected int debugLevel = 0;

  public UpdateAdjacentStrips() {
    super();
  }

    public UpdateAdjacentStrips(String name) {
      super(name);
    }


  //____________________________________
  public void actionPerformed(ActionEvent actionEvent) {

    if (debugLevel >= 30) {
      System.out.println("UpdateAdjacentStrips.actionPerformed: At Top");
      System.out.println("   actionEvent is " + actionEvent);
      System.out.println("   source is a: " + ObjectFactory.className(actionEvent.getSource()));
      System.out.println("   stripList: " + this.stripList);
    }

    Object source = actionEvent.getSource();

    // Only PeakPick sources trigger the refresh, and the peak itself is not passed to
    // updateResults.
    if (source == null || !(source instanceof PeakPick) || null == stripList) {
      return;
    }

    stripList.updateResults();


  }

  //_________________
  public Object clone() {
    // Prints on every clone regardless of debugLevel; the field copy is shallow, so clones share
    // the same strip list.
    System.out.println("UpdateAdjacentStrips.clone At Top");
    UpdateAdjacentStrips newObj = null;
    try {
      newObj = (UpdateAdjacentStrips) super.clone();
    }
    catch (CloneNotSupportedException e) {
      /*should never get thrown */
      throw new InternalError();
    }

    return newObj;
  }

  public void setStripList(SeqStripList value) {
    stripList = value;
  }

  public SeqStripList getStripList() {
    return stripList;
  }

  public int getDebugLevel() {
    return debugLevel;
  }

  public void setDebugLevel(int value) {
    this.debugLevel = value;
  }

}
