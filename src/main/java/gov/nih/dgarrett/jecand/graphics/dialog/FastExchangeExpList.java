/*
 * Extends a linked experiment list so that each experiment row carries a numeric fraction offset
 * in a formatted text field. Two header rows stack the captions "Fract." and "Offset" over that
 * column. checkCreateComponents keeps one field per data node, and updateContainer loads each
 * node's fractionOffset into its field. saveProperties commits the typed text and writes the
 * values back to the nodes. identifyBadSettings appends a report of negative offsets to the
 * superclass report.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class FastExchangeExpList extends LinkedExpListPanel  implements ConfirmSettings {

    protected JLabel fractionLabel = new JLabel("Fract.");
    protected JLabel offsetLabel = new JLabel("Offset");

    /**
     * Holds one field per data node, so index i matches dataNodes[i]. checkCreateComponents
     * rebuilds the array when the count changes.
     */
    protected JFormattedTextField[] fractionOffsetFields = null;


    public FastExchangeExpList() {
        this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    public FastExchangeExpList(final int axis) {
        this(axis, (NamedNode) null);
    }

    public FastExchangeExpList(final NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }

    public FastExchangeExpList(final int axis, final NamedNode propertyNode) {
        super(axis, propertyNode);

        setInitDisplayData(true);

        setAssignerType("15N-HSQC");
     }

    /**
     * Layout is skipped unless every data node has its own offset field.
     */
    public boolean componentsExists() {
        return super.componentsExists() &&
               (null != fractionOffsetFields) &&
               (dataNodes.length == fractionOffsetFields.length);
    }

    /**
     * Builds two header rows placed around the superclass's header pieces. Captions sized like the
     * offset fields keep "Fract." directly above "Offset".
     */
    protected void addHeaderComponents(final JComponent container, final Dimension columnSize, 
            final Dimension displaySize, final Dimension commentSize, final int moleculeIndent) {
        if (!componentsExists()) {
            return;
        }

        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        final Dimension fractionSize = new Dimension(40, labelSize.height); 

        // Indents "Fract." past the name column, the display column and two gaps. With the sizes
        // from addPropertyComponents and a gap of 5, this is 120 + 40 + 10 = 170.
        final int fractionIndent = columnSize.width + displaySize.width + 2 * horizontalOffset;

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

        addTopHeaderComponents(container, aBox, moleculeIndent);

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        aBox = addLeftHeaderComponents(container, aBox, columnSize, displaySize);

        aBox.add(Box.createHorizontalStrut(horizontalOffset));

        offsetLabel.setMinimumSize(fractionSize);
        offsetLabel.setMaximumSize(fractionSize);
        offsetLabel.setPreferredSize(fractionSize);
        aBox.add(offsetLabel);
        aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));

        aBox = addRightHeaderComponents(container, aBox, columnSize, 
                            displaySize, commentSize, moleculeIndent);

        // A rule and a 6-pixel gap separate the headers from the scrolling rows.
        add(new JSeparator(SwingConstants.HORIZONTAL));
        add(Box.createVerticalStrut(6));
    }

    protected void addPropertyComponents() {
        if (!componentsExists()) {
            return;
        }

        // These sizes are shared by the header and every row so their columns line up. The comment
        // column spans three name columns plus two gaps. moleculeIndent adds the name, offset and
        // display widths and five gaps, e.g. 120 + 40 + 40 + 25 = 225 with a gap of 5.
        final Dimension columnSize = new Dimension(120, labelSize.height);
        final Dimension fractionSize = new Dimension(40, labelSize.height); 
        final Dimension displaySize = new Dimension(40, columnSize.height);
        final Dimension commentSize = new Dimension(3 * columnSize.width + 2 * horizontalOffset, columnSize.height);
        final int moleculeIndent = columnSize.width + 5 * horizontalOffset + fractionSize.width + displaySize.width; 

        addHeaderComponents(this, columnSize, displaySize, commentSize, moleculeIndent);

        final Box scrollView = Box.createVerticalBox();

        // Sized for twelve rows of row height plus 8; with 16-pixel rows this is 12 × 24 = 288
        // high, and further rows scroll.
        final Dimension expListSize = new Dimension(boxSize.width + 20,
                                                    12 * (8 + boxSize.height));

        // Indexes fractionOffsetFields by button index, so both arrays must be at least this long.
        for (int i=0; i<dataButtons.length; i++) {

            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);

            aBox = addLeftTableComponents(scrollView, aBox, i, columnSize, displaySize);

            fractionOffsetFields[i].setMinimumSize(fractionSize);
            fractionOffsetFields[i].setMaximumSize(fractionSize);
            fractionOffsetFields[i].setPreferredSize(fractionSize);
            aBox.add(fractionOffsetFields[i]);

            aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));

            aBox = addRightTableComponents(scrollView, aBox, i, columnSize, commentSize, moleculeIndent);
        }

        final JScrollPane scrollPane = new JScrollPane(scrollView);
        scrollPane.setMinimumSize(expListSize);
        scrollPane.setMaximumSize(expListSize);
        scrollPane.setPreferredSize(expListSize);

        add(scrollPane);
        add(Box.createVerticalStrut(6));
    }

    public void updateContainer() {
        if (null == propertyNode) {
            return;
        }

       super.updateContainer();

       // importFractionOffsets does nothing unless dataNodes and the fields have matching,
       // non-zero lengths.
       importFractionOffsets();

       // Cleared last so the values just loaded do not count as user edits.
       setModified(false);
    }

    /**
     * Pushes typed text into each field's value. Every field is tried; a field whose text does not
     * parse is shown again with its last committed value, and the user is signalled.
     */
    public void commitEdits() {
        if (null == fractionOffsetFields) {
            return;
        }

            for (int i=0; i<fractionOffsetFields.length; i++) {
                if (null != fractionOffsetFields[i]) {
                    try {
                        fractionOffsetFields[i].commitEdit();
                    } catch (Exception e) {
                        System.out.println(
                          "FastExchangeExpList.commitEdits:  Ignoring ParseException");
                        System.out.println("   " + e);
                        // Setting the field to its own committed value throws away the unparseable
                        // text.
                        fractionOffsetFields[i].setValue(fractionOffsetFields[i].getValue());
                        UIManager.getLookAndFeel().provideErrorFeedback(fractionOffsetFields[i]);
                    }
                }
            }
    }

    public void saveProperties() {
        if (null == propertyNode) {
            return; 
        }

        // Must come first because getValue holds only committed values, so text still being typed
        // would not reach exportFractionOffsets.
        commitEdits();

        super.saveProperties();

        exportFractionOffsets();

        super.saveProperties();

        return;
    }

    protected void checkCreateComponents(final int dataCount) {
        super.checkCreateComponents(dataCount);

        if ( (null == fractionOffsetFields) ||
             (fractionOffsetFields.length != dataCount) ) { 

            // A count change discards all old fields and their values; the new fields show 0.0
            // until importFractionOffsets runs.
            fractionOffsetFields = new JFormattedTextField[dataCount];
            for (int i=0; i<dataCount; i++) {
                fractionOffsetFields[i] = new JFormattedTextField(new Double(0.0));
            }
        }
    }

    protected void importFractionOffsets() {
        if ( (null == dataNodes) || (0 == dataNodes.length) ||
             (null == fractionOffsetFields) || (dataNodes.length != fractionOffsetFields.length)) {
            return;
        }

        for (int i = 0; i < dataNodes.length; i++) {
            // The property must be a Double if present, and a missing one shows as 0.0.
            Double value = (Double) dataNodes[i].getProperty("fractionOffset");
            if (null == value) {
                value = 0.0D;
            }

            fractionOffsetFields[i].setValue(value);
        }
    }

    protected void exportFractionOffsets() {
        if ( (null == dataNodes) || (0 == dataNodes.length) ||
             (null == fractionOffsetFields) || (dataNodes.length != fractionOffsetFields.length)) {
            return;
        }

        for (int i = 0; i < dataNodes.length; i++) {
            final Object value = fractionOffsetFields[i].getValue(); 
            // Empty or non-numeric values are stored as 0.0, so every node gets a fractionOffset
            // whenever the length check passes.
            if ((null != value) && (value instanceof Number)) {
                dataNodes[i].setProperty(masterModel, "fractionOffset", 
                        Double.valueOf(((Number) value).doubleValue()));
            } else {
                dataNodes[i].setProperty(masterModel, "fractionOffset", 
                        Double.valueOf(0.0));
            }
        }
    }

    /**
     * Copies each project's display check box into that experiment node's displayEnabled metadata,
     * matching projects to displayData by index. It then rechecks the settings against the
     * on-screen values.
     */
    public void initMetaDataDisplayData(final boolean value) {
        setInitDisplayData(value);

        final String[] projects = getProjects();
        final int dataCount = (null == projects) ? 0 : projects.length;

        NamedNode dataNode = null;

        for (int i=0; i<dataCount; i++) {
            dataNode = masterModel.getExpNode(projects[i], propertyNode);
            if (null != dataNode) {
                dataNode.putMetaData("displayEnabled", displayData[i].isSelected());
            }
        }
        
        identifyBadSettings(false);

        return;
    }


    public void setFractionLabelText(final String value) {
        fractionLabel.setText(value);
    }

    public String getFractionLabelText() {
        return fractionLabel.getText();
    }

    public void setOffsetLabelText(final String value) {
        offsetLabel.setText(value);
    }

    public String getOffsetLabelText() {
        return offsetLabel.getText();
    }

    public void clearSettingsMarkups() {
        super.clearSettingsMarkups();

        if ((null == fractionOffsetFields) || (0 == fractionOffsetFields.length)) {
            return;
        }

        for (int i=0; i<fractionOffsetFields.length; i++) {
            fractionOffsetFields[i].setForeground(Color.black);
        } 

        return;
    }


    /**
     * Negative offsets are read from the fields' committed values whatever usePropertyNode says,
     * after the superclass report. E.g. -0.5 in row "A" adds "A Fraction Offset is -0.50" under
     * one heading, which is written only for the first bad row.
     */
    public String identifyBadSettings(final boolean usePropertyNode) {
        String buff = super.identifyBadSettings(usePropertyNode);

        boolean badSettings = false;
        final StringBuilder details = new StringBuilder();

        if (null != buff) {
            badSettings = true;
            details.append(buff);
        }

        if ((null != fractionOffsetFields) && (fractionOffsetFields.length > 0)) {
            boolean writeHeader = true;

            for (int i=0; i<fractionOffsetFields.length; i++) {
                Object value = fractionOffsetFields[i].getValue();

                if ((null != value) && (value instanceof Number)) {
                    final double fractionOffset = Double.valueOf(((Number) value).doubleValue());

                    if (fractionOffset < 0.0D) {
                        badSettings = true;

                        if (writeHeader) {
                            writeHeader = false;
                            details.append("<br>");
                            details.append("Fractction Offset can not be negative:<br>");
                        }

                        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                                + dataButtons[i].getText()
                                + " Fraction Offset is "
                                + String.format("%4.2f", fractionOffset)
                                + "<br>");
                    }
                }
            }
        }

        if (badSettings) {
            return details.toString();
        }

        // Null means neither the superclass nor the offset check found a problem.
        return null;
    }

}
