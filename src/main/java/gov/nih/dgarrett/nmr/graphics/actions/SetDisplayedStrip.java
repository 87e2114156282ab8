package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.Label2DComponent;
import gov.nih.dgarrett.jecand.graphics.LabelStripComponent;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.graphics.Contour2DComponent;
import gov.nih.dgarrett.nmr.graphics.ContourStripComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Shows or hides one named strip according to a toggle button. The button's selected state becomes
 * the enabled state of the strip named by the action command. This applies in both the contour
 * strips and the label strips that are direct children of the image pane. The event source has to
 * be an AbstractButton and the image pane must be set, or nothing happens. Afterwards the pane's
 * buffer is invalidated and repainted so the change is drawn.
 */
public class SetDisplayedStrip extends AbstractAction
  implements Action, WithDebugLevel {

  protected ImagePane imagePane = null;
  /**
   * At 30 or more, the event and strip name are printed; at 40 or more, each child component's
   * class and the found label strip are printed as well.
   */
  protected int debugLevel = 0;

  public SetDisplayedStrip() {
  }

  public void actionPerformed(ActionEvent actionEvent) {
    if (debugLevel >= 30) {
      System.out.println("SetDisplayedStrip.actionPerformed: At Top");
      System.out.println("   imagePane=   " + imagePane);
      System.out.println("   actionEvent= " + actionEvent);
      Object sourceObj = actionEvent.getSource();
      System.out.println("   source.getClass()= " + sourceObj.getClass());
    }

    if ( (null == imagePane) || (actionEvent == null) ||
        ! (actionEvent.getSource() instanceof AbstractButton)) {return; }

    AbstractButton button = (AbstractButton) actionEvent.getSource();
    String stripName = actionEvent.getActionCommand();
    // Only the pane's direct children are searched; a strip container nested deeper is not seen.
    Component[] components = ( (Container) imagePane).getComponents();
    if (debugLevel >= 30) {
      System.out.println("   stripName= " + stripName);
    }

    if ( (null == components) || (null == stripName) || (null == button)) {
      return;
    }

    // A selected button enables the strip, and a deselected one disables it.
    boolean doEnabled = button.isSelected();
    if (debugLevel >= 30) {
      System.out.println("   doEnabled=   " + doEnabled);
    }

    Label2DComponent labelStrip = null;
    LabelStripComponent labelStrips = null;
    Contour2DComponent contourStrip = null;
    ContourStripComponent contourStrips = null;

    for (int i = 0; i < components.length; i++) {
      if (debugLevel >= 40) {
        System.out.println("   component class name: " +
                           components[i].getClass().getName());
      }
      // Both checks run for every child. Strips named stripName in contour and label containers
      // are switched together, and a name a container lacks leaves that container unchanged.
      if (components[i] instanceof ContourStripComponent) {
        contourStrips = (ContourStripComponent) components[i];
        contourStrip = (Contour2DComponent) contourStrips.get(stripName);
        if (debugLevel >= 30) {
          System.out.println("   contourStrip == null " + (contourStrip == null));
        }
        if (null != contourStrip) {
          contourStrip.setEnabled(doEnabled);
        }
      }
      if (components[i] instanceof LabelStripComponent) {
        labelStrips = (LabelStripComponent) components[i];
        labelStrip = (Label2DComponent) labelStrips.get(stripName);
        if (debugLevel >= 40) {
          System.out.println("   labelStrip is " + labelStrip);
        }
        if (null != labelStrip) {
          labelStrip.setEnabled(doEnabled);
        }
      }
    }

    if (debugLevel >= 30) {
      System.out.println("SetDisplayedStrip.actionPerformed: Calling ");
      System.out.println("\timagePane.repaint()");
    }

    imagePane.invalidateBuffer();
    imagePane.repaint();

  }

  public ImagePane getImagePane() {
    return imagePane;
  }

  public void setImagePane(ImagePane value) {
    imagePane = value;
  }

  public int getDebugLevel() {
    return debugLevel;
  }

  public void setDebugLevel(int value) {
    debugLevel = value;
  }
}
