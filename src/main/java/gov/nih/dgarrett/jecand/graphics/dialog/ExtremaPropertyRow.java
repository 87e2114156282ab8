package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;

/**	ExtremaPropertyRow implements the PropertyRow interface for a panel displaying
 *  the Extrema properties of a TreeNode.
 *
 *  ExtremaPropertyRow <b>concrete</b> methods:
 *    <ul>
 *    <li> createQueryMessage(NamedNode treeNode)
 *         Creates and configures an ExtremaQueryPanel for the selection 
 *         panel with the Extrema enable flag, threshold, path, and file
 *         name.
 *    <li> createLabelText(NamedNode treeNode)
 *         Returns an html formatted block of text containing the property values
 *         for the Extrema enable flag, threshold, path, and file name
 *    <li> createHeaderText(NamedNode treeNode)
 *         Returns an html formatted block of text containing the property labels
 *         for the Extrema enable flag, threshold, path, and file name
 *    <li> setThresholdFormat(String value)
 *         Defines a format string used to create nicely formatted extrema-threshold
 *         labels.
 *    <li> getThresholdFormat()
 *         Returns the current threshold format string.
 *    </ul>
 *
 *  ExtremaPropertyRow <b>abstract</b> methods:
 *    <ul>
 *    <li> none
 *    </ul>
 *
 *  ExtremaPropertyRow protected data members:
 *    <ul>
 *    <li> thresholdFormat - Defines the format of extrema threshold labels
 *    </ul>
 *
 */

public class ExtremaPropertyRow
  extends          AbstractPropertyRow
  implements       PropertyRow, WithDebugLevel {

  /**
   * The format is passed to String.format with one double, so it must hold exactly one conversion
   * that accepts a double; "%8.2g" turns 1234.5 into " 1.2e+03".
   */
  protected String thresholdFormat = new String("%8.2g");


  //--- Concrete methods


  public JComponent createQueryMessage(NamedNode treeNode) {
    // A null node gives a default panel with no node or model attached.
    if (null == treeNode) {
      return new ExtremaQueryPanel();
    }
    String fileName = (String) treeNode.getProperty("fileName");
    String path     = (String) treeNode.getProperty("path");
    ExtremaQueryPanel queryPanel = new ExtremaQueryPanel(path, fileName);
    queryPanel.setPropertyNode(treeNode);
    queryPanel.setMasterModel(masterModel);
    // Missing properties leave the panel defaults; a value of another type makes the cast throw.
    Boolean enabled = (Boolean) treeNode.getProperty("enabled");
    if (null != enabled) {
      queryPanel.setEnabled(enabled);
    }
    Double value = (Double) treeNode.getProperty("threshold");
    if (null != value) {
      queryPanel.setThreshold(value);
    }
    return queryPanel;
  }

  public String createLabelText(NamedNode treeNode) {
    // A null node gives null rather than an empty block.
    if (null == treeNode) {
      return null;
    }
    StringBuffer sBuff = new StringBuffer(30);
    // The empty h3 takes the place of the name heading in createHeaderText, so each value lines up
    // with its label.
    sBuff.append("<html><h3>&nbsp;&nbsp;</h3>");
    Boolean enabled = (Boolean) treeNode.getProperty("enabled");
    // A missing enabled flag is treated as false, so the row shows struck through.
    if (null == enabled) {
      enabled = Boolean.FALSE;
    }
    Double threshold  = (Double) treeNode.getProperty("threshold");
    Double multiplier = (Double) treeNode.getProperty("multiplier");
    String pathName   = (String) treeNode.getProperty("path");
    String fileName   = (String) treeNode.getProperty("fileName");
    // Lines must stay in the header's order: Enabled, Threshold, Path Name, File Name.
    sBuff.append( enabled.booleanValue() + "&nbsp;<br>" );
    if (!enabled.booleanValue()) {
      // When disabled, the threshold, path and file name are struck through; the enabled value
      // itself is not.
      sBuff.append("<s>");
    }
    if (null == threshold) {
      sBuff.append("&lt;Undefined&gt;&nbsp;<br>");
    }
    else {
      String thresh = String.format(thresholdFormat, threshold.doubleValue());
      sBuff.append( thresh + "&nbsp;<br>" );
    }
    if (null == pathName) {
      sBuff.append("&lt;Undefined&gt;&nbsp;<br>");
    }
    else {
      sBuff.append( pathName + "&nbsp;<br>" );
    }
    if (null == fileName) {
      sBuff.append("&lt;Undefined&gt;");
    }
    else {
      sBuff.append( fileName );
    }
    if (!enabled.booleanValue()) {
      sBuff.append("</s>");
    }
    // The trailing blank line matches the last line of the header block.
    sBuff.append("&nbsp;<br>&nbsp;</html>");
    return sBuff.toString();
  }

  /**
   * treeNode is not used; the label order here must match createLabelText.
   */
  public String createHeaderText(NamedNode treeNode) {
    return  
        "<html><h3>" + name + "</h3>" +
        "&nbsp;&nbsp;&nbsp;Enabled<br>" +
        "&nbsp;&nbsp;&nbsp;Threshold<br>" +
        "&nbsp;&nbsp;&nbsp;Path&nbsp;Name<br>" +
        "&nbsp;&nbsp;&nbsp;File&nbsp;Name<br>" +
        "&nbsp;</html>" ;
  }


  //---  Ancillary methods


  public void setThresholdFormat(String value) {
    // No check is made; a null format makes createLabelText throw once a threshold is set.
    thresholdFormat = value;
  }

  public String getThresholdFormat() {
    return thresholdFormat;
  }

}
