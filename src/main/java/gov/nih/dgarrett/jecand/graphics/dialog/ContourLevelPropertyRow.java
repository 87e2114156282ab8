/*
 * Builds the pieces of a property row for a contour-level node. These are a query panel pre-filled
 * from the node, plus HTML texts that put the threshold and multiplier values beside a header
 * naming those two lines.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;

public class ContourLevelPropertyRow extends AbstractPropertyRow  implements PropertyRow, WithDebugLevel {
    
    /**
     * Width 8 with 2 significant digits, so 150000 is shown as " 1.5e+05".
     */
    protected String thresholdFormat = new String("%8.2g");
    
    /**
     * Without a node the panel keeps its defaults (150000 and 1.3) and is bound to no node. With a
     * node, only the threshold and multiplier are copied here, and missing values keep the
     * defaults.
     */
    public JComponent createQueryMessage(NamedNode treeNode) {
        ContourLevelQueryPanel queryPanel = new ContourLevelQueryPanel();
        if (null == treeNode) {
            return queryPanel;
        }
        
        queryPanel.setPropertyNode(treeNode);
        queryPanel.setMasterModel(masterModel);
        
        Double value = ( Double) treeNode.getProperty("threshold");
        if (null != value) {
            queryPanel.setThreshold(value);
        }
        
        value = ( Double ) treeNode.getProperty("multiplier");
        if (null != value) {
            queryPanel.setMultiplier(value);
        }
        
        return queryPanel;
    }
    
    public String createLabelText(NamedNode treeNode) {
        if (null == treeNode) {
            return null;
        }
        
        StringBuffer sBuff = new StringBuffer(30);
        // The empty h3 heading takes the place of the header's title heading, so the value lines
        // match the Threshold and Multiplier lines.
        sBuff.append("<html><h3>&nbsp;&nbsp;</h3>");
        Double threshold = ( Double ) treeNode.getProperty("threshold");
        Double multiplier = (Double ) treeNode.getProperty("multiplier");
        
        if (null == threshold) {
            // A missing value is shown as the escaped text "<Undefined>" so the HTML renderer does
            // not read it as a tag.
            sBuff.append("&lt;Undefined&gt;&nbsp;<br>");
        }
        else {
            String thresh = String.format(thresholdFormat, threshold.doubleValue());
            sBuff.append(thresh + "&nbsp;<br>");
        }
        
        if (null == multiplier) {
            sBuff.append("&lt;Undefined&gt;");
        }
        else {
            // The multiplier uses Double.toString with no format, for example "1.3".
            sBuff.append(multiplier.toString());
        }
        
        sBuff.append("&nbsp;<br>&nbsp;</html>");

        return sBuff.toString();
    }
    
    public String createHeaderText(NamedNode treeNode) {
        // name comes from the superclass, and the three-space indents line up the row names under
        // the title.
        return "<html><h3>" + name + "</h3>&nbsp;&nbsp;&nbsp;Threshold<br>&nbsp;&nbsp;&nbsp;Multiplier<br>&nbsp;</html>";
    }
    
    public void setThresholdFormat(String value) { thresholdFormat = value; }
    public String getThresholdFormat() { return thresholdFormat; }
}
