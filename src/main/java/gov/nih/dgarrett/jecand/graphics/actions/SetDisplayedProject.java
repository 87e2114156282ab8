/*
 * Enables or disables the image components of one project inside an ImagePane, following a toggle
 * button's selected state. The project is named by the event's action command. After the loop, the
 * pane's buffer is invalidated and a repaint is requested. setImagePane must be called first, or
 * every event is ignored.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.graphics.Scale2DComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

public class SetDisplayedProject extends AbstractAction
    implements Action, WithDebugLevel {

    protected ImagePane imagePane = null;
    protected int       debugLevel = 0;

    public void actionPerformed(ActionEvent ae) {
        if (this.debugLevel >= 30)
            System.out.println("SetDisplayedProject.actionPerformed: At Top");
        if ((null == this.imagePane) || (null == ae) ||
            (!(ae.getSource() instanceof AbstractButton)))
            return;
        AbstractButton button = (AbstractButton) ae.getSource();
        String projectName = ae.getActionCommand();
        // The cast requires the ImagePane to be an AWT Container, since its child components are
        // searched directly.
        Component[] components = ((Container) imagePane).getComponents();
        if (this.debugLevel >= 30)
            System.out.println("   projectName= " +projectName);
        if ((null == components) || (null == projectName) || (null == button))
            return;
        // A selected button enables the matching components and a deselected one disables them.
        boolean doEnabled = button.isSelected();
        if (this.debugLevel >= 30)
            System.out.println("   doEnabled=   " +doEnabled);

        ImageView imageView = null;
        for (int i=0; i<components.length; i++) {
            // Scale2DComponent and ZoomBoxComponent are also ImageComponents, but they are
            // excluded so their state never follows a project toggle.
            if ((components[i] instanceof ImageComponent) &&
                (!(components[i] instanceof Scale2DComponent)) &&
				(!(components[i] instanceof ZoomBoxComponent))) {
                imageView = ((ImageComponent)components[i]).getImageView();
                if (projectName.equals(imageView.getProjectName()))
                    components[i].setEnabled(doEnabled);
            }// endif
        }// endfor
        
        if (this.debugLevel >= 30) {
            System.out.println("SetDisplayedProject.actionPerformed: Calling ");
            System.out.println("\timagePane.repaint()");
        }
        // The buffer is invalidated before the repaint request, even when no component matched the
        // project name.
        this.imagePane.invalidateBuffer();
        this.imagePane.repaint();
    }// end actionPerformed(ActionEvent ae)
        
    public ImagePane getImagePane() { return this.imagePane; }
    public void      setImagePane(ImagePane in) { this.imagePane = in; }

    public int  getDebugLevel() { return this.debugLevel; }
    public void setDebugLevel(int in) { this.debugLevel = in; }
}
