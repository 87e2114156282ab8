/*
 * Extends the linked experiment list with a relaxation time column, giving each data node row a
 * formatted time field placed between the left and right table parts built by the superclass.
 * updateCachedNodes locates the study's "Properties/Rate Tables" node. The times live in the
 * "time" property of a "rateModel" child of one rate table, chosen by
 * ExpSeriesStudyPanel.bestTableName from the first data node and this panel's node name.
 * updateContainer loads them through importTime after the superclass refresh. saveProperties
 * commits the fields, runs the superclass save, then writes them through exportTime.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class RelaxExpListPanel extends LinkedExpListPanel {
    /**
     * Cached "Rate Tables" node of the current study, cleared on each updateCachedNodes; while
     * null, times are neither loaded nor saved.
     */
    protected NamedNode rateTablesNode = null;
    protected JLabel timeLabel = new JLabel("Time(S)");
    /**
     * One field per data node, created by checkCreateComponents; null until then.
     */
    protected JFormattedTextField [] timeFields = null;
    
    public RelaxExpListPanel() {
        this(BoxLayout.Y_AXIS, null);
    }
    public RelaxExpListPanel(int axis) {
        this(axis, null);
    }
    public RelaxExpListPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }
    public RelaxExpListPanel(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        setAssignerType("15N-HSQC");
    }
    /**
     * Also requires one time field per data node, so layout is skipped while the two counts
     * differ.
     */
    public boolean componentsExists() {
        return super.componentsExists() && (null != timeFields) &&
               (dataNodes.length == timeFields.length);
    }
    /**
     * Adds the given box and a 6-pixel gap, and returns null instead of a box for further header
     * items.
     */
    protected Box addTopHeaderComponents(JComponent container, Box aBox,
                                         int moleculeIndent) {
        container.add(aBox);
        container.add(Box.createVerticalStrut(6));
        return null;
    }
    protected void addHeaderComponents(JComponent container, Dimension columnSize, Dimension displaySize,
                                       Dimension commentSize, int moleculeIndent) {
        if (!componentsExists()) {
            return;
        }
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        
        Dimension timeSize = new Dimension(60, labelSize.height);
        
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        // The time heading sits between the superclass's left and right header parts, matching the
        // time field placed in each table row.
        aBox = addLeftHeaderComponents(container, aBox, columnSize, displaySize);
        timeLabel.setMinimumSize(timeSize);
        timeLabel.setMaximumSize(timeSize);
        timeLabel.setPreferredSize(timeSize);
        aBox.add(timeLabel);
        aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));
        aBox = addRightHeaderComponents(container, aBox, columnSize, displaySize, commentSize, moleculeIndent);
        // The separator and gap go into this panel rather than container; when called from
        // addPropertyComponents the two are the same object.
        add(new JSeparator(JSeparator.HORIZONTAL));
        add(Box.createVerticalStrut(6));
    }
    protected void addPropertyComponents() {
        if (!componentsExists()) {
            return;
        }
        Dimension columnSize = new Dimension(120, labelSize.height);
        Dimension timeSize = new Dimension(60, labelSize.height);
        Dimension displaySize = new Dimension(40, columnSize.height);
        // Comment width is three columns plus two offsets. The molecule indent spans one column,
        // five offsets, the time column and the display column; with horizontalOffset = 5 these
        // come to 370 and 245 pixels.
        Dimension commentSize = new Dimension(3 * columnSize.width + 2 * horizontalOffset, columnSize.height);
        int moleculeIndent = columnSize.width + 5 * horizontalOffset + timeSize.width + displaySize.width;

        addHeaderComponents(this, columnSize, displaySize, commentSize, moleculeIndent);
        
        // Create container to hold data node widgets
        Box scrollView = Box.createVerticalBox();
        // The scroll area is 20 pixels wider than a row and tall enough for twelve rows, each
        // boxSize high plus 8 pixels.
        Dimension expListSize = new Dimension(boxSize.width + 20, 12 * (8 + boxSize.height));
        // Loops over dataButtons but indexes timeFields, so there must be at least as many time
        // fields as buttons.
        for (int i = 0; i < dataButtons.length; i++) {
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
            aBox = addLeftTableComponents(scrollView, aBox, i, columnSize, displaySize);
            timeFields[i].setMinimumSize(timeSize);
            timeFields[i].setMaximumSize(timeSize);
            timeFields[i].setPreferredSize(timeSize);
            aBox.add(timeFields[i]);
            aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));
            aBox = addRightTableComponents(scrollView, aBox, i, columnSize, commentSize, moleculeIndent);
        }
        JScrollPane scrollPane = new JScrollPane(scrollView);
        scrollPane.setMinimumSize(expListSize);
        scrollPane.setMaximumSize(expListSize);
        scrollPane.setPreferredSize(expListSize);
        add(scrollPane);
        add(Box.createVerticalStrut(6));
    }
    protected void updateCachedNodes() {
        if (null == propertyNode) {
            return;
        }
        // If no study or Properties node is found, rateTablesNode is left null.
        super.updateCachedNodes();
        // Cleared before the lookup so a failed search does not leave the previous study's table
        // in place.
        rateTablesNode = null;
        // Create explicit cache of Properties
        NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
        if (null == studyNode) {
            return;
        }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) {
            return;
        }
        // Create explicit cache of Rate Tables
        rateTablesNode = propertiesNode.getChildWithName("Rate Tables");
    }
    public void updateContainer() {
        if (null == propertyNode) {
            return;
        }
        super.updateContainer();
        // Times are loaded after the superclass refresh, and the panel is then marked unmodified
        // so the loaded times do not count as edits.
        importTime();
        setModified(false);
    }
    public void commitEdits() {
        if (null == timeFields) {
            return;
        }
        // A field that fails to parse keeps its last committed value; later fields are still
        // committed.
        for (int i = 0; i < timeFields.length; i++) {
            if (null == timeFields[i]) continue;

            try {
                timeFields[i].commitEdit();
            } catch (Exception e) {
                System.out.println("RelaxExpListPanel.commitEdits:  Ignoring ParseException");
                System.out.println("   " + e);
            }
        }
    }
    public void saveProperties() {
        if (null == propertyNode) {
            return;
        }
        // Field text is committed before saving so exportTime reads what was typed; the superclass
        // save runs before the times are written.
        commitEdits();

        super.saveProperties();
        exportTime();
        setModified(false);
    }
    protected void checkCreateComponents(int dataCount) {
        super.checkCreateComponents(dataCount);
        // Check to see if components already created
        if (null != timeFields && timeFields.length == dataCount) {
            return;
        }
        timeFields = new JFormattedTextField [dataCount];

        // Create components
        for (int i = 0; i < dataCount; i++) {
            // Each field has its own formatter with at least one integer digit and exactly five
            // decimals, e.g. 0.5 appears as 0.50000.
            DecimalFormat numbFormat = new DecimalFormat();
            numbFormat.setMinimumIntegerDigits(1);
            numbFormat.setMinimumFractionDigits(5);
            numbFormat.setMaximumFractionDigits(5);
            timeFields[i] = new JFormattedTextField(numbFormat);
        }
    }
    protected void importTime() {
        // Does nothing without the cached rate tables or data nodes, or when the field and node
        // counts differ.
        if (null == rateTablesNode || null == propertyNode ||
            0 == dataNodes.length || null == timeFields ||
            dataNodes.length != timeFields.length) {
            return;
        }
        String linkedName = propertyNode.getName();
        // The table name comes from the first data node and this panel's node name. exportTime
        // makes the same call, so loading and saving use the same table.
        String tableName = ExpSeriesStudyPanel.bestTableName(dataNodes[0], MasterModel.RATETABLES, null, linkedName, masterModel);
        NamedNode rateTableNode = rateTablesNode.getChildWithName(tableName);
        // Missing table or rateModel nodes are created here, so even loading can add nodes to the
        // tree.
        if (null == rateTableNode) {
            rateTableNode = rateTablesNode.createNamedNode(masterModel, tableName,
                                                           propertyNode.getParentNodeClass(), true);
        }
        NamedNode rateModelNode = rateTableNode.getChildWithName("rateModel");
        if (null == rateModelNode) {
            rateModelNode = rateTableNode.createNamedNode(masterModel, "rateModel",
                                                          propertyNode.getParentNodeClass(), false);
        }
        
        // Load stored time values into the fields
        Object [] timeArr = rateModelNode.getProperties("time");
        // Each row takes the stored time at its index, or 0.0 when the array is missing, too short
        // or holds a non-number. For example, stored {0.01, 0.05} with three rows gives 0.01000,
        // 0.05000 and 0.00000.
        for (int i = 0; i < dataNodes.length; i++) {
            double value;
            if (null == timeArr || i >= timeArr.length || !(timeArr[i] instanceof Number) || null == timeArr[i]) {
                value = 0.0d;
            } else {
                value = ((Number)timeArr[i]).doubleValue();
            }
            timeFields[i].setValue(new Double(value));
        }
    }
    protected void exportTime() {
        if (null == rateTablesNode || null == propertyNode ||
            0 == dataNodes.length || null == timeFields ||
            dataNodes.length != timeFields.length) {
            return;
        }
        // Every row contributes an entry, with an empty or non-numeric field saved as 0.0, so the
        // stored array has one value per data node.
        Double [] value = new Double[dataNodes.length];
        for (int i = 0; i < dataNodes.length; i++) {
            Object obj = timeFields[i].getValue();
            if (null == obj || !(obj instanceof Number)) {
                value[i] = 0.0d;
            } else {
                value[i] = ((Number)obj).doubleValue();
            }
        }
        String linkedName = propertyNode.getName();
        String tableName = ExpSeriesStudyPanel.bestTableName(dataNodes[0], MasterModel.RATETABLES, null, linkedName, masterModel);
        NamedNode rateTableNode = rateTablesNode.getChildWithName(tableName);
        if (null == rateTableNode) {
            rateTableNode = rateTablesNode.createNamedNode(masterModel, tableName,
                                                           propertyNode.getParentNodeClass(), true);
        }
        NamedNode rateModelNode = rateTableNode.getChildWithName("rateModel");
        if (null == rateModelNode) {
            rateModelNode = rateTableNode.createNamedNode(masterModel, "rateModel",
                                                          propertyNode.getParentNodeClass(), false);
        }
        
        // Save list of time values
        rateModelNode.setProperty(masterModel, "time", value, Double.class);
    }

    /**
     * Sets the time column heading, which starts as "Time(S)".
     */
    public void setTimeLabelText(String value) {
        timeLabel.setText(value);
    }
    public String getTimeLabelText() {
        return timeLabel.getText();
    }
}
