/*
 * Swing action that passes a stored axis setting to the single ZoomBoxComponent inside an
 * ImagePane. On each event it finds the pane, taking either the event source itself or the active
 * pane of the source's frame. It then asks that pane for its ZoomBoxComponent children and calls
 * setDisplayAxis only when exactly one non-null child is found. The axis value must be set
 * beforehand through setDisplayAxis; until then it holds -99.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.PaneUtilities;
import gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ZoomSetDisplayAxis extends AbstractAction {

    /**
     * displayAxis: one of Y_AXIS, X_AXIS, or BOTH_AXES
     */
    protected int displayAxis = -99;

    /**
     * imagePane - contains the component to issue command to
     */
    protected ImagePane imagePane = null;

    /**
     * constructor ZoomSetDisplayAxis.java
     */
    public ZoomSetDisplayAxis() {
    }

    /**
     * constructor ZoomSetDisplayAxis.java
     * 
     * @param name
     *            String
     */
    public ZoomSetDisplayAxis(String name) {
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
            // The field is cleared on every event, so a pane found by an earlier event is never
            // reused when the lookup below fails.
            imagePane = null;
            if (source instanceof ImagePane) {
                imagePane = (ImagePane)source;
            }
            else if (source instanceof Component) {
                // A component that is not a pane, such as a menu item, is mapped to its JFrame and
                // then to that frame's active ImagePane; if no pane is found, the action does
                // nothing.
                JFrame frame = PaneUtilities.getFrame((Component)source);
                imagePane = PaneUtilities.activeImagePane(frame);
            }
            if (null == imagePane) {
                return;
            }

            Component[] comps = imagePane.getComponentsWithClass(ZoomBoxComponent.class);
            // No match, or more than one, leaves the target ambiguous, so the event is ignored
            // instead of being applied to an arbitrary box.
            if (null == comps || comps.length != 1 || null == comps[0]) {
                return;
            }

            ZoomBoxComponent zoomBox = (ZoomBoxComponent)comps[0];
            zoomBox.setDisplayAxis(displayAxis);
            return;
        }
        else {
            // Reached when the source is null or is not a Component; either case ends in an
            // IllegalStateException.
            throw new IllegalStateException("source of actionEvent must NOT be null");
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
