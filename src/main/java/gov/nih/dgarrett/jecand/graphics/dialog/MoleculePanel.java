/*
 * Edits a molecule sequence in a monospaced text area and shows its residue count. updateSequence
 * strips whitespace, backslashes and bars, then rewrites the text as groups of resGroupSize
 * residues, each followed by spaceSize spaces, with groupsPerLine groups per line. It also updates
 * the count and grows the area's height to fit. The node stores the sequence as an array of group
 * strings under "sequence". updateContainer joins that array into the area, and saveProperties
 * reformats the text and splits it at whitespace. getSequenceOnly rebuilds the bare sequence from
 * a node without a panel.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * A sequence widget.
 */

public class MoleculePanel extends TypedPropertyPanel {

  protected NamedNode expMoleculeNode = null;
  protected JTextArea sequenceTextArea = new JTextArea(15,30);
  protected Insets textAreaMargin = new Insets(5,10,5,10);
  protected JLabel resCountValue = new JLabel("0");
  /**
   * Residues per group, spaces after each group, groups per line, and the minimum area height in
   * box heights.
   */
  protected int resGroupSize = 10;
  protected int spaceSize = 2;
  protected int groupsPerLine = 5;
  protected int sequenceLines = 6;

  public MoleculePanel() {
    this(BoxLayout.Y_AXIS,null);
  }
  public MoleculePanel(int axis) {
    this(axis,null);
  }
  public MoleculePanel(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS,propertyNode);
  }
  public MoleculePanel(int axis,NamedNode propertyNode) {
    super(axis,propertyNode);
    boxSize = new Dimension(570, 16);
    Font currentFont = sequenceTextArea.getFont();
    // A monospaced font makes the fixed-size groups line up in columns.
    sequenceTextArea.setFont(new Font("Monospaced",Font.BOLD,currentFont.getSize()));
    sequenceTextArea.setMargin(textAreaMargin);
    Document document = sequenceTextArea.getDocument();
    // The panel itself listens to edits of the sequence text.
    document.addDocumentListener(this);
    updateContainer();
  }

  @Override
  protected void addPropertyComponents() {
    super.addPropertyComponents();
    if (null == resCountValue || null == sequenceTextArea) return;
    Box aBox = Box.createHorizontalBox();
    if (indent > 0) aBox.add(Box.createHorizontalStrut(indent));
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    JLabel aLabel = new JLabel("Count");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(resCountValue);
    aBox.add(Box.createHorizontalStrut(256));
    if (indent > 0) aBox.add(Box.createHorizontalStrut(indent));
    add(aBox);
    add(Box.createVerticalStrut(2));
    aBox = Box.createHorizontalBox();
    if (indent > 0) aBox.add(Box.createHorizontalStrut(indent));
    // The height grows with the line count, e.g. 6 lines × 16 pixels gives 96 pixels with the box
    // size set in the constructor.
    Dimension sequenceSize = new Dimension(boxSize.width,sequenceLines*boxSize.height);
    aBox.setMinimumSize(sequenceSize);
    aBox.setMaximumSize(sequenceSize);
    aBox.setPreferredSize(sequenceSize);
    aLabel = new JLabel("Sequence");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(sequenceTextArea);
    if (indent > 0) aBox.add(Box.createHorizontalStrut(indent));
    add(aBox);
    add(Box.createVerticalStrut(2));
  }

  protected void updateSequence() {
    // Reset on each call so the area can shrink again after a shorter sequence.
    sequenceLines = 6;
    String text = sequenceTextArea.getText();
    if (null == text) {
      resCountValue.setText("0");
      return;
    }
    // Strip whitespace, backslashes and bars before regrouping.
    String fullSequence = text.replaceAll("[\\\\|\\s]","");
    int length = fullSequence.length();
    resCountValue.setText(String.valueOf(length));
    int resPerLine = resGroupSize * groupsPerLine;
    // E.g. 123 residues at 50 per line gives ceil(2.46) = 3 lines holding 50, 50 and 23 residues,
    // the last as groups of 10, 10 and 3.
    int size = (int)Math.ceil( ((double)length) / resPerLine );
    // The area is cleared and refilled from fullSequence, which was already captured.
    sequenceTextArea.setText(null);
    int lineCount = 0;
    int start = 0;
    String [] sequence = new String[size];
    StringBuilder sBuff = new StringBuilder(100);
    for (int line=0; start < length && line < size; line++) {
      lineCount++;
      sBuff.delete(0,sBuff.length()); // Reuse buffer with reset.
      for (int group=0; group < groupsPerLine; group++) {
        // start is recomputed from the line and group indices, and the outer loop stops once it
        // reaches the length.
        start = line * resPerLine + group * resGroupSize;
        if (start >= length) break;
        int groupSize = resGroupSize;
        if (length - start < groupSize) groupSize = length - start;
        sBuff.append( fullSequence.substring(start, (start + groupSize)) );
        // Spaces follow every group, including the last one on a line.
        for (int sp=0; sp<spaceSize; sp++) sBuff.append(" ");
      }
      sequence[line] = sBuff.toString();
      sequenceTextArea.append(sBuff.toString() + "\n");
    }
    if (lineCount > sequenceLines) sequenceLines = lineCount;
    // Rebuilds the layout so a longer sequence gets the taller area computed above.
    buildPanel();
  }

  @Override
  public void updateContainer() {
    if (null != propertyNode) {
      NamedNode valueNode = null;
      valueNode = propertyNode.getChildWithName("sequence");
      String [] sequenceByGroup = (String [])propertyNode.getProperties("sequence");
      setFullSequence(sequenceByGroup);
    }
    super.updateContainer();
  }

  @Override
  public void saveProperties() {
    if (null == propertyNode) return;
    // Reformatting first makes the split regular, e.g. text "ACDEFGHIKL  MN  \n" splits into
    // ACDEFGHIKL and MN.
    updateSequence();
    String fullSequence = getFullSequence();
    String [] sequenceByGroup;
    if (null != fullSequence)
      sequenceByGroup = fullSequence.split("[\\s]+");
    else sequenceByGroup = new String[0];
    for (int i=0; i<sequenceByGroup.length; i++) {
      propertyNode.setProperty(masterModel, "sequence", sequenceByGroup, String.class );
    }
    String moleculeName = getNameValueText();
    // The molecule name is copied to the experiment molecule node only when the panel sits under a
    // ChooseTypedPropertyPanel.
    if (null != topComponent && null != expMoleculeNode && null != moleculeName && topComponent instanceof ChooseTypedPropertyPanel) {
      expMoleculeNode.setProperty(masterModel, "name", moleculeName);
    }
    // The type is stored both as metadata and as a property.
    propertyNode.putMetaData("type",getTypeValueText());
    propertyNode.setProperty(masterModel,"type",getTypeValueText());
    super.saveProperties();
  }

  /**
   * Joins the sequence groups of a molecule node, without whitespace.
   * @param molecNode node.
   * @return sequence.
   */
  public static String getSequenceOnly(NamedNode molecNode) {
    // Returns null when the node lacks the property or holds an empty array.
    if (null != molecNode && molecNode.hasProperty("sequence")) {
      String [] sequenceByGroup = (String [])molecNode.getProperties("sequence");
      if ((null == sequenceByGroup) || (0 == sequenceByGroup.length)) return null;
      StringBuilder buff = new StringBuilder();
      for (int i=0; i<sequenceByGroup.length; i++) buff.append(sequenceByGroup[i]);
      String fullSequence = buff.toString().replaceAll("[\\\\|\\s]","");
      return fullSequence;
    } else return null;
  }

  public void setExpMoleculeNode(NamedNode value) { expMoleculeNode = value; }
  public NamedNode getExpMoleculeNode() { return expMoleculeNode; }
  public void setFullSequence(String value) {
    if (null == sequenceTextArea) return;
    sequenceTextArea.setText(value);
    updateSequence();
    // Setting the text counts as an edit.
    setModified(true);
  }
  public void setFullSequence(String [] value) {
    if (null == sequenceTextArea) return;
    sequenceTextArea.setText(null);
    // A null array clears the area and returns without updating the count or the modified flag.
    if (null == value) return;
    for (int i=0; i< value.length; i++) {
      // Groups are joined with single spaces, and updateSequence then reformats them anyway.
      sequenceTextArea.append(value[i]);
      if (i+1 < value.length) sequenceTextArea.append(" ");
    }
    updateSequence();
    setModified(true);
  }
  public String getFullSequence() {
    // Returns the formatted text, including the group spaces and line breaks.
    return sequenceTextArea.getText();
  }

}
