/*
 * A button that draws a bold border while its own model is selected and copies the selection of
 * other buttons or models whose item events reach it. setModel moves this listener from the old
 * model to the new one, and itemStateChanged handles two kinds of source: an event from another
 * source only copies that source's selected state into this button, while an event from its own
 * model swaps the border.
 */
package gov.nih.dgarrett.jecand.graphics.choices;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.border.Border;

/** A JButton that is toggled with a JToogleButton Model, and the toggles the border bold status.
 */
public class BoldToggleButton extends JButton implements ItemListener {
    
    /**
     * Captured from the first own-model event, so a border set after that is not the one restored
     * on deselect.
     */
    protected Border originalBorder = null;
    protected Border boldBorder = null;
    
    public static Border DEFAULT_BOLD_BORDER = BorderFactory.createLineBorder(Color.black, 2);
    
    public void setModel(ButtonModel value) {
        ButtonModel oldModel = getModel();
        super.setModel(value);
        
        if (null != oldModel && oldModel != value) {
            oldModel.removeItemListener(this);
        }
        
        // Skipped when the same model is set again, so the listener is never registered twice.
        if (null != value && value != oldModel) {
            value.addItemListener(this);
        }
    }
    
    public void  setBoldBorder(Border value) { boldBorder = value; }
    
    public Border getBoldBorder() { return boldBorder; }
    
    public Border getOriginalBorder() { return originalBorder; }
    
    public void itemStateChanged(ItemEvent event) {
        if (null == event) { return; }
        Object source          = event.getSource();
        int    stateChange     = event.getStateChange();
        
        if (null == source) { return; }
        // A foreign source of any other type is ignored.
        if (getModel() != source) {
            boolean sourceSelected = false;
            if (source instanceof ButtonModel) {
                sourceSelected = ((ButtonModel) source).isSelected();
            } else if (source instanceof AbstractButton) {
                sourceSelected = ((AbstractButton) source).isSelected();
            } else {
                return;
            }
            
            // Copying only on a difference keeps this from firing a redundant change.
            if (sourceSelected != isSelected()) {
                setSelected(sourceSelected);
            }
            
            return;
        }
        
        if (null == originalBorder) {
            originalBorder = getBorder();
        }
        if (null == boldBorder) {
            boldBorder = DEFAULT_BOLD_BORDER;
        }
        
        if (ItemEvent.SELECTED == stateChange) {
            setBorder(boldBorder);
        } else {
            setBorder(originalBorder);
        }
    }
    
}
