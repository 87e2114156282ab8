/*
 * Extends ExtremaPanel with its own threshold, path and file-name labels, plus a title and a label
 * naming the parent of the property node. Every constructor chains to the two-argument one, which
 * builds the panel, and setPropertyNode keeps the parent label current.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ExtremaQueryPanel extends ExtremaPanel {

  //---  Construction

  public ExtremaQueryPanel() {
    this( (String) null, (String) null);
  }

  public ExtremaQueryPanel(String fileName) {
    this( (String) null, fileName);
  }

  public ExtremaQueryPanel(String pathName, String fileName) {
    super(pathName, fileName);
    thresholdLabel = new JLabel("Level");
    pathLabel      = new JLabel("Path" );
    nameLabel      = new JLabel("File Name");
    // Builds only when the runtime class is exactly this one, so a subclass must call buildPanel
    // itself once its own setup is done.
    if (ExtremaQueryPanel.class == getClass()) {
      buildPanel();
    }
  }


  //---  Configuration


  // buildPanel() does nothing until parentLabel has been initialized.

  protected JLabel parentLabel = new JLabel("<Not Defined>");

  public void buildPanel() {
    removeAll();
    if (null == parentLabel) { return; }
    JLabel title = new JLabel("Extrema Properties");
    title.setHorizontalAlignment(SwingConstants.LEFT);
    add(title);
    parentLabel.setHorizontalAlignment(SwingConstants.LEFT);
    add(parentLabel);
    add(Box.createVerticalStrut(32));
    addPropertyComponents();
  }

  public void setPropertyNode(NamedNode value) {
    super.setPropertyNode(value);
    NamedNode parentNode = null;
    // With no node or no parent, the placeholder text from the field initializer is restored.
    if ( (null != propertyNode) && (null != propertyNode.getParent())) {
      parentNode = (NamedNode) propertyNode.getParent();
      parentLabel.setText(parentNode.getName());
    }
    else {
      parentLabel.setText("<Not Defined>");
    }
  }
}
