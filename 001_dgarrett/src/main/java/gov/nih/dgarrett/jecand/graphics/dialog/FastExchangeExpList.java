package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * Adds an editable fraction offset column, stored in each data node as a Double "fractionOffset"
 * property.
 */
public class FastExchangeExpList
  extends          LinkedExpListPanel {

  protected JLabel fractionLabel = new JLabel("Fract.");

  protected JLabel offsetLabel = new JLabel("Offset");

  // Editable fraction offsets, one per data node.
  protected JFormattedTextField[] fractionOffsetFields = null;


  //---  Construction


  public FastExchangeExpList() {
    this(1, (NamedNode) null);
  }

  public FastExchangeExpList(int axis) {
    this(axis, (NamedNode) null);
  }

  public FastExchangeExpList(NamedNode propertyNode) {
    this(1, propertyNode);
  }

  public FastExchangeExpList(int axis, NamedNode propertyNode) {
    super(axis, propertyNode);
    setAssignerType("15N-HSQC");
  }


  //---  Configuration


  public boolean componentsExists() {
    // Layout needs exactly one offset field per data node; false makes both layout methods return
    // without adding anything.
    return
      super.componentsExists() &&
      (null != fractionOffsetFields) &&
      (dataNodes.length == fractionOffsetFields.length);
  }

  protected void addHeaderComponents(
        JComponent container,
        Dimension  columnSize,
        Dimension  displaySize,
        Dimension  commentSize,
        int        moleculeIndent
      )
  {
    if (!componentsExists()) { return; }
    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    //
    //---  Set the offset fraction column sizes
    Dimension fractionSize = new Dimension(40, labelSize.height);
    // Places the fraction label over the offset fields; with widths 120 and 40 and
    // horizontalOffset 5 this is 170.
    int       fractionIndent =
      columnSize.width + displaySize.width + 2 * horizontalOffset;
    //
    //---  Add a fraction column label to the header
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(Box.createHorizontalStrut(fractionIndent));
    fractionLabel.setMinimumSize(fractionSize);
    fractionLabel.setMaximumSize(fractionSize);
    fractionLabel.setPreferredSize(fractionSize);
    aBox.add(fractionLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    // The fraction label goes in the top row and the offset label in the row below it, so the two
    // stack into one column title.
    addTopHeaderComponents(
      container,
      aBox,
      moleculeIndent
    );
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    // Add left side column titles as needed
    aBox = addLeftHeaderComponents(
      container,
      aBox,
      columnSize,
      displaySize
    );
    //
    //---  Add an offset column label to the header
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    offsetLabel.setMinimumSize(fractionSize);
    offsetLabel.setMaximumSize(fractionSize);
    offsetLabel.setPreferredSize(fractionSize);
    aBox.add(offsetLabel);
    // Matches the strut after each offset field so the right-hand columns line up with the header.
    aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));
    // Add right side column titles as needed
    aBox = addRightHeaderComponents(
      container,
      aBox,
      columnSize,
      displaySize,
      commentSize,
      moleculeIndent
    );
    //
    //---  Add a horizontal separator below the header
    add(new JSeparator(JSeparator.HORIZONTAL));
    add(Box.createVerticalStrut(6));
  }

  //
  //---  Method for adding components to the experiment list panel
  //
  protected void addPropertyComponents() {
    if (!componentsExists()) { return; }
    // Column sizes for the scrollable experiment list
    Dimension columnSize  = new Dimension(120, labelSize.height);
    Dimension fractionSize = new Dimension(40, labelSize.height);
    Dimension displaySize = new Dimension(40, columnSize.height);
    Dimension commentSize =
        new Dimension(3*columnSize.width+2*horizontalOffset, columnSize.height);
    // With horizontalOffset 5: 120 + 25 + 40 + 40 = 225.
    int       moleculeIndent =
        columnSize.width+5*horizontalOffset+fractionSize.width+displaySize.width;
    addHeaderComponents(
        this,
        columnSize,
        displaySize,
        commentSize,
        moleculeIndent);
    Box scrollView = Box.createVerticalBox(); 
    // Shows about twelve rows; with boxSize.height 20 the height is 12 * 28 = 336, and the width
    // is 20 more than a row.
    Dimension expListSize = new Dimension(
      (boxSize.width + 20),
      ( 12 * (8+boxSize.height))
    );
    // The same index reads fractionOffsetFields, so dataButtons must not be longer than that
    // array.
    for (int i = 0; i < dataButtons.length; i++) {
      Box aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      // Add left side column components as needed
      aBox = addLeftTableComponents(
          scrollView,
          aBox,
          i,
          columnSize,
          displaySize);
      // Add the fraction offset column
      fractionOffsetFields[i].setMinimumSize(fractionSize);
      fractionOffsetFields[i].setMaximumSize(fractionSize);
      fractionOffsetFields[i].setPreferredSize(fractionSize);
      aBox.add(fractionOffsetFields[i]);
      aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));
      // Add right side column components as needed
      aBox = addRightTableComponents(
          scrollView,
          aBox,
          i,
          columnSize,
          commentSize,
          moleculeIndent);
    }
    JScrollPane scrollPane = new JScrollPane(scrollView);
    scrollPane.setMinimumSize(expListSize);
    scrollPane.setMaximumSize(expListSize);
    scrollPane.setPreferredSize(expListSize);
    add(scrollPane);
    add(Box.createVerticalStrut(6));
  }



  public void updateContainer() {
    if (null == propertyNode) { return; }
    super.updateContainer();
    // Offsets are loaded after the inherited update; the modified flag is cleared last so loaded
    // values do not count as edits.
    importFractionOffsets();
    setModified(false);
  }


  //---  Persistance


  //
  // Pending edits in the fraction offset fields are committed before
  // their values are transferred to the data nodes.
  //
  public void commitEdits() {
    if (null == fractionOffsetFields) { return; }
    // A field that fails to parse keeps its last committed value, and that is what gets exported;
    // later fields are still committed.
    for (int i = 0; i < fractionOffsetFields.length; i++) {
      if (null != fractionOffsetFields[i]) {
        try {
          fractionOffsetFields[i].commitEdit();
        }
        catch (Exception e) {
          System.out.println(
            "FastExchangeExpList.commitEdits:  Ignoring ParseException");
          System.out.println("   " + e);
        }
      }
    }
  }

  //
  // saveProperties() commits pending edits, saves the inherited
  // properties, exports the fraction offsets, and saves again.
  //
  public void saveProperties() {
    if (null == propertyNode) { return; }
    // Edits are committed first so getValue sees typed text; the second save runs after the data
    // nodes carry the new fractionOffset values.
    commitEdits();
    super.saveProperties();
    exportFractionOffsets();
    super.saveProperties();
  }

  //
  // checkCreateComponents() creates one fraction offset field per data
  // node when the field count does not match.
  //
  protected void checkCreateComponents(int dataCount) {
    super.checkCreateComponents(dataCount);
    // Fields are rebuilt only when the count changes; rebuilding discards typed values and shows
    // 0.0 until importFractionOffsets runs.
    if ( (null == fractionOffsetFields) ||
         (fractionOffsetFields.length != dataCount) )
    {
      fractionOffsetFields = new JFormattedTextField[dataCount];
      for (int i = 0; i < dataCount; i++) {
        // A Double start value gives the field a number format, so getValue returns a Number.
        fractionOffsetFields[i] = new JFormattedTextField(new Double(0.0));
      }
    }
  }

  protected void importFractionOffsets() {
    // Does nothing when there are no data nodes or the field count differs.
    if ( (null == dataNodes) || (0 == dataNodes.length) ||
         (null == fractionOffsetFields) ||
         (dataNodes.length != fractionOffsetFields.length) ) { return; }
    for (int i = 0; i < dataNodes.length; i++) {
      Double value = (Double) dataNodes[i].getProperty("fractionOffset");
      if (null == value) {
        // A node without an offset shows 0.0.
        value = Double.valueOf(0.0);
      }
      fractionOffsetFields[i].setValue(value);
    }
  }

  protected void exportFractionOffsets() {
    if ( (null == dataNodes) || (0 == dataNodes.length) ||
         (null == fractionOffsetFields) ||
         (dataNodes.length != fractionOffsetFields.length) ) { return; }
    for (int i = 0; i < dataNodes.length; i++) {
      Object value = fractionOffsetFields[i].getValue();
      // A null or non-numeric value is stored as 0.0, so every data node ends up with an offset.
      if ((null != value) && (value instanceof Number)) {
        dataNodes[i].setProperty(
          masterModel,
          "fractionOffset",
          Double.valueOf(((Number) value).doubleValue())
        );
      }
      else {
        dataNodes[i].setProperty(
          masterModel,
          "fractionOffset",
          Double.valueOf(0.0)
        );
      }
    }
  }

  public void setFractionLabelText(String value) {
    fractionLabel.setText(value);
  }

  public String getFractionLabelText() {
    return fractionLabel.getText();
  }

  public void setOffsetLabelText(String value) {
    offsetLabel.setText( value);
  }

  public String getOffsetLabelText() {
    return offsetLabel.getText();
  }

}
