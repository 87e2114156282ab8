/*
 * Shows an information dialog with the stored text and title through AGuiBox.informationPanel, and
 * does nothing while no text is set.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowInformationPanel extends AbstractAction {
    // FIELDS/INSTANCE VARIABLES.
    protected String text = null;
    /**
     * May stay null; it is passed to the dialog unchanged.
     */
    protected String title = null;

    // CONSTRUCTORS.
    public ShowInformationPanel() {
        // ----------------------------------------
        // Default Constructor.
        // ----------------------------------------
    }

    public ShowInformationPanel(String name) {
        super(name);
    }

    // METHODS.
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // A null text suppresses the dialog entirely.
        if (null == text) {
            return;
        }
        
        // ----------------------------------------
        // No options implemented at the moment.
        // ----------------------------------------
        AGuiBox.informationPanel(text, title, null);
    }
    
    /**
     * Takes effect on the next action event.
     */
    public void setText(String value) {
        text = value;
    }
    
    public String getText() {
        return text;
    }
    
    public void setTitle(String value) {
        title = value;
    }
    
    public String getTitle() {
        return title;
    }

} // end class
