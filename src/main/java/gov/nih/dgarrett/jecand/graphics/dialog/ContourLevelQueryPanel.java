/*
 * Extends the contour level panel with a centred "Contour Level for" title over a label naming the
 * parent, and it always uses the labelled three-row layout. The labels are assigned only after the
 * superclass constructor has finished, then the panel is built once. Binding a node also updates
 * the parent label.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ContourLevelQueryPanel extends ContourLevelPanel {
    
    protected JLabel parentLabel = new JLabel("<Not Defined>");
    
    public ContourLevelQueryPanel() { this(150000, 1.3); }
    public ContourLevelQueryPanel(double thresh) { this(thresh, 1.3); }
    public ContourLevelQueryPanel(double thresh, double multiplier) {
        super(thresh, multiplier);
        
        // The fields are assigned directly, not through setThresholdLabel and setMultiplierLabel,
        // because each of those setters would rebuild the panel again.
        thresholdLabel = new JLabel("Level");
        multiplierLabel = new JLabel("Multiplier");
        
        buildPanel();
    }
    
    public void buildPanel() {
        // Clearing first lets the panel be rebuilt any number of times without duplicate
        // components.
        removeAll();
        // Called from the superclass constructor before parentLabel is set
        if (null == parentLabel) {
            return;
        }
        
        JLabel title = new JLabel("Contour Level for");
        title.setHorizontalAlignment(SwingConstants.CENTER);
        add(title);
        parentLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(parentLabel);
        
        add(Box.createVerticalStrut(16));
        
        addPropertyComponents();
    }
    
    public void setPropertyNode(NamedNode value) {
        super.setPropertyNode(value);
        
        if (null != value) {
            // The label is changed only for a non-null node, so unbinding leaves the previous name
            // on screen.
            parentLabel.setText(getProjectName(value));
        }
    }
    
    public void setParentLabel(String value) {
        if (null == parentLabel || null == value) {
            return;
        }
        
        parentLabel.setText(value);
    }
    
    public String getParentLabel() {
        if (null == parentLabel) {
            return null;
        }
        return parentLabel.getText();
    }

}
