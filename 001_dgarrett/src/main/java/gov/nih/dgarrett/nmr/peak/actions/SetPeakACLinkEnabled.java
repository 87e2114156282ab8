/*
 * Turns the links of one project on or off in up to six peak-pick chains: add, move and delete,
 * each with and without optimizing. A toggle button's selected state gives the new setting, and
 * its action command gives the project name. Each chain that has been set is scanned, and every
 * PeakLink whose project name equals the command gets setLinkEnabled. The chains must be supplied
 * through the setters, and any chain left null is skipped.
 */
package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.actions.ChainableAction;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

public class SetPeakACLinkEnabled extends AbstractAction implements Action {

  protected PeakPickActionChain addPeakOptimizeAC = null;
  protected PeakPickActionChain addPeakNoOptimizeAC = null;
  protected PeakPickActionChain movePeakOptimizeAC = null;
  protected PeakPickActionChain movePeakNoOptimizeAC = null;
  protected PeakPickActionChain delPeakOptimizeAC = null;
  protected PeakPickActionChain delPeakNoOptimizeAC = null;

  //________________________________________
  public void actionPerformed(ActionEvent actionEvent) {
    // Nothing happens while this action is disabled, when the source is not a button, or when the
    // event has no command string.
    if (!enabled || actionEvent == null) {
      return;
    }

    Object obj = actionEvent.getSource();
    String projectName = actionEvent.getActionCommand();

    if (null == obj || null == projectName || !(obj instanceof AbstractButton)) {
      return;
    }

    // Selected means enabled, so deselecting the button disables that project's links in all the
    // chains that are set.
    boolean isEnabled = ( (AbstractButton) obj).isSelected();

    updatePeakPickAC(addPeakOptimizeAC, isEnabled, projectName);
    updatePeakPickAC(addPeakNoOptimizeAC, isEnabled, projectName);
    updatePeakPickAC(movePeakOptimizeAC, isEnabled, projectName);
    updatePeakPickAC(movePeakNoOptimizeAC, isEnabled, projectName);
    updatePeakPickAC(delPeakOptimizeAC, isEnabled, projectName);
    updatePeakPickAC(delPeakNoOptimizeAC, isEnabled, projectName);
  }

  //________________________________________
  protected void updatePeakPickAC(PeakPickActionChain peakPickAC, boolean isEnabled,
                                  String projectName) {
    // Matching uses exact, case-sensitive string equality, and links of other projects keep their
    // current state.
    if (null == peakPickAC) {
      return;
    }

    ChainableAction link = null;
    Iterator<ChainableAction> iter = peakPickAC.iterator();
    while (iter.hasNext()) {
      link = iter.next();
      if (null != link && link instanceof PeakLink) {
        String linkProjectName = ( (PeakLink) link).getProjectName();
        if (projectName.equals(linkProjectName)) {
          link.setLinkEnabled(isEnabled);
        }
      }
    }
  }

  /**
   * @return the addPeakOptimizeAC
   */
  public PeakPickActionChain getAddPeakOptimizeAC() {
    return addPeakOptimizeAC;
  }

  /**
   * @param value the addPeakOptimizeAC to set
   */
  public void setAddPeakOptimizeAC(PeakPickActionChain value) {
    this.addPeakOptimizeAC = value;
  }

  /**
   * @return the addPeakNoOptimizeAC
   */
  public PeakPickActionChain getAddPeakNoOptimizeAC() {
    return addPeakNoOptimizeAC;
  }

  /**
   * @param value the addPeakNoOptimizeAC to set
   */
  public void setAddPeakNoOptimizeAC(PeakPickActionChain value) {
    this.addPeakNoOptimizeAC = value;
  }

  /**
   * @return the movePeakOptimizeAC
   */
  public PeakPickActionChain getMovePeakOptimizeAC() {
    return movePeakOptimizeAC;
  }

  /**
   * @param value the movePeakOptimizeAC to set
   */
  public void setMovePeakOptimizeAC(PeakPickActionChain value) {
    this.movePeakOptimizeAC = value;
  }

  /**
   * @return the movePeakNoOptimizeAC
   */
  public PeakPickActionChain getMovePeakNoOptimizeAC() {
    return movePeakNoOptimizeAC;
  }

  /**
   * @param value the movePeakNoOptimizeAC to set
   */
  public void setMovePeakNoOptimizeAC(PeakPickActionChain value) {
    this.movePeakNoOptimizeAC = value;
  }

  /**
   * @return the delPeakOptimizeAC
   */
  public PeakPickActionChain getDelPeakOptimizeAC() {
    return delPeakOptimizeAC;
  }

  /**
   * @param value the delPeakOptimizeAC to set
   */
  public void setDelPeakOptimizeAC(PeakPickActionChain value) {
    this.delPeakOptimizeAC = value;
  }

  /**
   * @return the delPeakNoOptimizeAC
   */
  public PeakPickActionChain getDelPeakNoOptimizeAC() {
    return delPeakNoOptimizeAC;
  }

  /**
   * @param value the delPeakNoOptimizeAC to set
   */
  public void setDelPeakNoOptimizeAC(PeakPickActionChain value) {
    this.delPeakNoOptimizeAC = value;
  }
}
