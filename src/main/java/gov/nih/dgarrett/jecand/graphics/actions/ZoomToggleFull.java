/*
 * Swing action that toggles the full-size view of the single ZoomBoxComponent in an ImagePane
 * along the stored axis setting. The pane is the event source itself, or else the active pane of
 * the source's frame. The action calls toggleFullSize and then repaint only when exactly one
 * non-null ZoomBoxComponent is found. It keeps the pane in a local variable and does nothing when
 * the source is null or is not a Component.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.PaneUtilities;
import gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ZoomToggleFull extends AbstractAction {

    /**
     * displayAxis: one of Y_AXIS, X_AXIS, or BOTH_AXES
     */
    protected int displayAxis = -99;

    /**
     * constructor ZoomToggleFull.java
     */
    public ZoomToggleFull() {
    }

    /**
     * constructor ZoomToggleFull.java
     * 
     * @param name
     *            String
     */
    public ZoomToggleFull(String name) {
        super(name);
    }

    /**
     * actionPerformed
     * 
     * @param actionEvent
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();

        if (null != source && source instanceof Component){
            ImagePane imagePane = null;
            if (source instanceof ImagePane) {
                imagePane = (ImagePane)source;
            }
            else if (source instanceof Component) {
                JFrame frame = PaneUtilities.getFrame((Component)source);
                imagePane = PaneUtilities.activeImagePane(frame);
            }
            if (null == imagePane) {
                return;
            }

            Component[] comps = imagePane.getComponentsWithClass(ZoomBoxComponent.class);
            // Only a single box is acted on; no match or several matches leave the view unchanged.
            if (null == comps || comps.length != 1 || null == comps[0]) {
                return;
            }

            ZoomBoxComponent zoomBox = (ZoomBoxComponent)comps[0];
            // toggleFullSize receives displayAxis as set through setDisplayAxis, or -99 if it was
            // never set, and the repaint that follows makes the new size show at once.
            zoomBox.toggleFullSize(displayAxis);
            zoomBox.repaint();
            return;
        }

    }

    /**
     * setDisplayAxis sets displayAxis
     * 
     * @param value
     *            int
     */
    public void setDisplayAxis(int value) {
        displayAxis = value;
    }

    /**
     * getDisplayAxis gets displayAxis
     * 
     * @return int
     */
    public int getDisplayAxis() {
        return displayAxis;
    }
}
