/*
 * A Swing panel that shows and edits one assign-table node of a tree model, chosen by the type
 * text the superclass holds. addPropertyComponents builds one of three layouts: a table read from
 * a file (path and name fields), a table averaged from projects, or a hybrid table built from
 * other tables (an ordered list plus an output file). updateContainer copies node properties into
 * the widgets, and saveProperties writes them back through masterModel. A child node named
 * "backboneAssignMap" carries the BAM on/off flag and file name, and its button opens a file
 * chooser through ShowPanel. updateContainer does nothing until setPropertyNode has found or
 * created that child, so setPropertyNode must come first.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own two check boxes as an ItemListener and to jList as a ListSelectionListener.
 * The same widget instances are reused by whichever layout gets built, so their state carries over
 * when the type changes.
 */
public class AssignTablePanel extends TypedPropertyPanel implements ItemListener, ListSelectionListener {

    /**
     * Gets only the "name" property in saveProperties, and only when topComponent is a
     * ChooseTypedPropertyPanel.
     */
    protected NamedNode expPropertyNode = null;

    /**
     * Selected by default. It enables or disables both text fields and is saved as "enableOutFile"
     * for the two list types only.
     */
    protected JCheckBox enableOutFile = new JCheckBox("Write Assign Table to File", true);

    protected JLabel fileLabel = new JLabel("Table Read From File");
    /**
     * In the file layout this holds the source table's path. In the list layouts it holds the path
     * of the "outFile" child node. nameTextField follows the same rule for the file name.
     */
    protected JTextField pathTextField = new JTextField(32);
    protected JTextField nameTextField = new JTextField(32);

    protected JLabel listLabel = new JLabel("Table Averaged From Projects");
    /**
     * Its model must stay a DefaultListModel, because setJListValues and MoveListElement quietly
     * do nothing with any other model.
     */
    protected JList jList = new JList(new DefaultListModel());
    protected JButton editListButton = new JButton("Edit Selection");
    protected Action editListAction = null;
    protected JButton moveUpButton = new JButton("Move Up");
    protected JButton moveDownButton = new JButton("Move Down");

    /**
     * The "backboneAssignMap" child of propertyNode. setPropertyNode finds or creates it, and
     * saveProperties creates it if it is still null.
     */
    protected NamedNode bamNode = null;
    protected JCheckBox useBAMTable = new JCheckBox("Use Backbone Assign Map");
    protected JButton bamFileButton = new JButton("Click to Select");

    /**
     * Offsets that MoveListElement adds to the selected index, so -1 moves an entry toward the top
     * of the list.
     */
    public static int MOVE_UP = -1;
    public static int MOVE_DOWN = 1;

    public AssignTablePanel() {
        this(1, (NamedNode) null);
    }

    public AssignTablePanel(int axis) {
        this(axis, (NamedNode) null);
    }

    public AssignTablePanel(NamedNode propertyNode) {
        this(1, propertyNode);
    }

    /**
     * Field initializers run only after super(...) returns. Anything an overridden method stores
     * in this class's fields during the superclass constructor is therefore reset by them.
     */
    public AssignTablePanel(int axis, NamedNode propertyNode) {

        super(axis, propertyNode);
        setEditListAction(new DefaultEditListAction("Edit Selection"));

        // setAction replaces a button's text with the action's name, and MoveListElement has none.
        // The text is saved first and put back afterwards.
        String text = moveUpButton.getText();
        moveUpButton.setAction(new MoveListElement(MOVE_UP));
        if (null != text) {
            moveUpButton.setText(text);
        }
        moveUpButton.setEnabled(false);

        text = moveDownButton.getText();
        moveDownButton.setAction(new MoveListElement(MOVE_DOWN));
        if (null != text) {
            moveDownButton.setText(text);
        }
        moveDownButton.setEnabled(false);

        enableOutFile.addItemListener(this);

        useBAMTable.addItemListener(this);
        jList.addListSelectionListener(this);
        // Replaces the superclass row size. Every row box is fixed at 570 by 16, and the list rows
        // are 12 rows high (192 px).
        boxSize = new Dimension(570, 16);

        // Returns early unless a property node and bamNode are already in place.
        updateContainer();
    }

    /**
     * Returns the names of every NamedNode child of propertyNode's parent, including propertyNode
     * itself. The result is null when either node is missing, and an empty array when the parent
     * has no NamedNode children. The hybrid edit action uses it as the full list to choose from.
     */
    public String[] getAllAssignTablesInStudy() {

        if (null == propertyNode) {
            return null;
        }

        NamedNode assignTablesNode = (NamedNode) propertyNode.getParent();
        if (null == assignTablesNode) {
            return null;
        }

        ArrayList<String> allTables = new ArrayList<String>(30);

        for (Enumeration kids = assignTablesNode.children(); kids.hasMoreElements();) {

            Object obj = kids.nextElement();
            if (null == obj) {
                continue;
            }
            if (!(obj instanceof NamedNode)) {
                continue;
            }

            NamedNode aNode = (NamedNode) obj;
            allTables.add(aNode.getName());
        }

        return allTables.toArray(new String[allTables.size()]);
    }

    /**
     * Builds the file layout: a title row, indented Path and File Name rows, then the BAM check
     * box and its chooser button. Each row is a horizontal Box fixed to boxSize and followed by a
     * small vertical strut.
     */
    protected void addFileTableComponents() {

        Box aBox = null;
        // Width wanted by the text fields. The row box around each field is fixed to boxSize, so
        // the row limits the field's actual width.
        Dimension textSize = new Dimension(800, labelSize.height);

        //  File Label:
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        fileLabel.setMinimumSize(titleSize);
        fileLabel.setMaximumSize(titleSize);
        fileLabel.setPreferredSize(titleSize);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(indent));
        }
        aBox.add(fileLabel);
        add(aBox);
        add(Box.createVerticalStrut(4));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        if (indent > 0) {
            // Field rows sit at twice the title indent, which nests them under the title label.
            aBox.add(Box.createHorizontalStrut(2 * indent));
        }
        JLabel aLabel = new JLabel("Path");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aLabel.setHorizontalAlignment(JLabel.LEFT);
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        pathTextField.setMinimumSize(textSize);
        pathTextField.setMaximumSize(textSize);
        pathTextField.setPreferredSize(textSize);
        pathTextField.setHorizontalAlignment(JTextField.LEFT);
        aBox.add(pathTextField);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(4));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(2 * indent));
        }
        aLabel = new JLabel("File Name");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aLabel.setHorizontalAlignment(JLabel.LEFT);
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        nameTextField.setMinimumSize(textSize);
        nameTextField.setMaximumSize(textSize);
        nameTextField.setPreferredSize(textSize);
        nameTextField.setHorizontalAlignment(JTextField.LEFT);
        aBox.add(nameTextField);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(useBAMTable);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(4));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(2 * indent));
        aBox.add(bamFileButton);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);

        // Bottom padding that fills the panel below the short file layout. For example, a label
        // height of 16 gives 4 + 14 * 16 = 228 px.
        add(Box.createVerticalStrut(4 + 14 * labelSize.height));
        return;
    }

    /**
     * Builds the averaged-table layout: a title row with the edit button, the scrolled list, the
     * BAM rows, then the output-file check box with its Path and File Name rows. The move buttons
     * are not added here.
     */
    protected void addAveragePeakComponents() {

        Box aBox = null;
        Dimension textSize = new Dimension(800, labelSize.height);

        //  List Label:
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        listLabel.setMinimumSize(titleSize);
        listLabel.setMaximumSize(titleSize);
        listLabel.setPreferredSize(titleSize);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(indent));
        }
        aBox.add(listLabel);
        editListButton.setHorizontalAlignment(JButton.LEFT);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(editListButton);
        add(aBox);
        add(Box.createVerticalStrut(4));

        //  List:
        aBox = Box.createHorizontalBox();
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(2 * indent));
        }

        // The list area is as wide as one row and twelve rows tall, for example 570 by 192 with
        // the default boxSize.
        Dimension jListSize = new Dimension(boxSize.width, 12 * boxSize.height);
        aBox.setMinimumSize(jListSize);
        aBox.setMaximumSize(jListSize);
        aBox.setPreferredSize(jListSize);

        // A new scroll pane is made on each rebuild. A Swing component has only one parent, so
        // jList moves into the newest pane.
        JScrollPane scrollPane = new JScrollPane(jList);
        aBox.add(scrollPane);
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(useBAMTable);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(4));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(2 * indent));
        aBox.add(bamFileButton);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        //  Output File Label:
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        enableOutFile.setMinimumSize(titleSize);
        enableOutFile.setMaximumSize(titleSize);
        enableOutFile.setPreferredSize(titleSize);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(indent));
        }
        aBox.add(enableOutFile);
        add(aBox);
        add(Box.createVerticalStrut(4));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        JLabel aLabel = new JLabel("Path");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aLabel.setHorizontalAlignment(JLabel.LEFT);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(2 * indent));
        }
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        pathTextField.setMinimumSize(textSize);
        pathTextField.setMaximumSize(textSize);
        pathTextField.setPreferredSize(textSize);
        pathTextField.setHorizontalAlignment(JTextField.LEFT);
        aBox.add(pathTextField);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aLabel = new JLabel("File Name");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aLabel.setHorizontalAlignment(JLabel.LEFT);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(2 * indent));
        }
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        nameTextField.setMinimumSize(textSize);
        nameTextField.setMaximumSize(textSize);
        nameTextField.setPreferredSize(textSize);
        nameTextField.setHorizontalAlignment(JTextField.LEFT);
        aBox.add(nameTextField);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));
        return;
    }

    /**
     * Builds the hybrid layout. It matches the averaged layout but adds the Move Up and Move Down
     * buttons to the title row and has no BAM rows.
     */
    protected void addHybridTableComponents() {

        Box aBox = null;
        Dimension textSize = new Dimension(800, labelSize.height);

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        listLabel.setMinimumSize(titleSize);
        listLabel.setMaximumSize(titleSize);
        listLabel.setPreferredSize(titleSize);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(indent));
        }
        aBox.add(listLabel);
        editListButton.setHorizontalAlignment(JButton.LEFT);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(editListButton);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(moveUpButton);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(moveDownButton);
        aBox.add(Box.createHorizontalStrut(6));
        add(aBox);
        add(Box.createVerticalStrut(4));

        aBox = Box.createHorizontalBox();
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(2 * indent));
        }
        Dimension jListSize = new Dimension(boxSize.width, 12 * boxSize.height);
        aBox.setMinimumSize(jListSize);
        aBox.setMaximumSize(jListSize);
        aBox.setPreferredSize(jListSize);
        JScrollPane scrollPane = new JScrollPane(jList);
        aBox.add(scrollPane);
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        enableOutFile.setMinimumSize(titleSize);
        enableOutFile.setMaximumSize(titleSize);
        enableOutFile.setPreferredSize(titleSize);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(indent));
        }
        aBox.add(enableOutFile);
        add(aBox);
        add(Box.createVerticalStrut(4));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        JLabel aLabel = new JLabel("Path");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aLabel.setHorizontalAlignment(JLabel.LEFT);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(2 * indent));
        }
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        pathTextField.setMinimumSize(textSize);
        pathTextField.setMaximumSize(textSize);
        pathTextField.setPreferredSize(textSize);
        pathTextField.setHorizontalAlignment(JTextField.LEFT);
        aBox.add(pathTextField);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aLabel = new JLabel("File Name");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aLabel.setHorizontalAlignment(JLabel.LEFT);
        if (indent > 0) {
            aBox.add(Box.createHorizontalStrut(2 * indent));
        }
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        nameTextField.setMinimumSize(textSize);
        nameTextField.setMaximumSize(textSize);
        nameTextField.setPreferredSize(textSize);
        nameTextField.setHorizontalAlignment(JTextField.LEFT);
        aBox.add(nameTextField);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));
        return;
    }

    /**
     * Adds this class's rows after the superclass's common rows. The fileLabel, jList and
     * editListButton checks stop the call early while those fields are still null, as they are
     * before this class's initializers run.
     */
    protected void addPropertyComponents() {

        super.addPropertyComponents();
        if (null == fileLabel) {
            return;
        }
        if (null == jList) {
            return;
        }
        if (null == editListButton) {
            return;
        }

        String type = getTypeValueText();

        add(Box.createVerticalStrut(2));

        // A case-insensitive substring test, so any type text containing "file" in any case takes
        // the file layout. The other two types need an exact match, and any other type gets only a
        // blank strut of 12 + 20 * labelSize.height.
        if (type.toUpperCase().contains("FILE")) {
            addFileTableComponents();
        } else if (type.equals("AverageAssignedPeak")) {
            addAveragePeakComponents();
        } else if (type.equals("HybridAssignTable")) {
            addHybridTableComponents();
        } else {
            add(Box.createVerticalStrut(12 + 20 * labelSize.height));
        }

        return;
    }

    /**
     * Installs a ShowBAMFileChooser on bamFileButton the first time it finds no action there. On
     * every call it then points the chooser at the current bamNode and masterModel. It does
     * nothing until bamNode exists.
     */
    protected void updateButtonActions() {

        if (null == bamFileButton) {
            return;
        }
        if (null == bamNode) {
            return;
        }

        Action action = null;
        action = bamFileButton.getAction();
        String text = null;
        ShowPanel showPanel = null;

        if (null == action) {

            showPanel = new ShowBAMFileChooser(bamFileButton.getText());
            // The button text is read again after the chooser is built and put back after
            // setAction, which would otherwise replace it with the action's name.
            text = bamFileButton.getText();
            bamFileButton.setAction(showPanel);
            bamFileButton.setText(text);

            // After the chooser's OK, when the event comes from a FileChooserPanel, the button is
            // relabelled with the fileName property now read from bamNode.
            showPanel.setOkAction(new AbstractAction() {

                public void actionPerformed(ActionEvent anEvent) {

                    Object source = anEvent.getSource();

                    if (source instanceof FileChooserPanel) {

                        String path = (String) bamNode.getProperty("path");
                        String fileName = (String) bamNode.getProperty("fileName");

                        bamFileButton.setText(fileName);
                        return;
                    }
                    return;
                }
            });
            action = showPanel;
        }

        // Runs whether the action was just made or already there, so later setPropertyNode and
        // setMasterModel calls re-aim the existing chooser.
        if (action instanceof ShowPanel) {

            showPanel = (ShowPanel) action;
            showPanel.setTitle("Backbone Assign Map Chooser");
            showPanel.setErrorTitle("Error(s) Selecting BAM File");
            showPanel.setTreeNode(bamNode);
            if (null != masterModel) {
                showPanel.setMasterModel(masterModel);
            }
            showPanel.setCheckPanelForErrors(true);
            showPanel.setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.BAMFileChooser");
        }

        return;
    }

    /**
     * Each guard stops the refresh until the node, bamNode, type and widgets all exist. This
     * includes any call made while this class's fields are still unset.
     */
    public void updateContainer() {

        if (null == propertyNode) {
            return;
        }
        if (null == bamNode) {
            return;
        }
        if (null == typeValue) {
            return;
        }
        if (null == jList) {
            return;
        }
        if (null == nameTextField) {
            return;
        }
        if (null == pathTextField) {
            return;
        }

        super.updateContainer();
        // Muting keeps the setSelected calls below from reaching itemStateChanged, where they
        // would mark the panel modified. The explicit setEnabled calls here do what that listener
        // would otherwise do. Any new early return between here and the unmute would leave the
        // listener muted.
        itemListenerMuted = true;

        String type = getTypeValueText();

        if (type.toUpperCase().contains("FILE")) {

            // File types keep fileName and path on the property node itself. The list types keep
            // them on its "outFile" child.
            setFileName((String) propertyNode.getProperty("fileName"));
            setPathName((String) propertyNode.getProperty("path"));

            if (null != fileLabel) {
                fileLabel.setText("Table Read From File");
            }
        }

        else if ((type.equals("AverageAssignedPeak")) || (type.equals("HybridAssignTable"))) {

            if (type.equals("AverageAssignedPeak")) {
                setJListValues((String[]) propertyNode.getProperties("projectNames"));
            }

            else if (type.equals("HybridAssignTable")) {
                setJListValues((String[]) propertyNode.getProperties("tableNames"));
            }

            // Defaults to true when the node has no stored value, which matches the check box's
            // initial state.
            boolean outFileEnabled = propertyNode.getBooleanProperty("enableOutFile", true);
            enableOutFile.setSelected(outFileEnabled);
            pathTextField.setEnabled(outFileEnabled);
            nameTextField.setEnabled(outFileEnabled);

            NamedNode outFileNode = propertyNode.getChildWithName("outFile");
            // With no "outFile" child yet, the text fields keep whatever they held before.
            if (null != outFileNode) {
                setFileName((String) outFileNode.getProperty("fileName"));
                setPathName((String) outFileNode.getProperty("path"));
            }
        }

        // The BAM flag defaults to false, leaving the chooser button disabled.
        boolean bamTableEnabled = bamNode.getBooleanProperty("useTable", false);
        useBAMTable.setSelected(bamTableEnabled);
        bamFileButton.setEnabled(bamTableEnabled);

        String bamFileName = (String) bamNode.getProperty("fileName");
        // The button keeps its current label ("Click to Select" at first) unless a file name has
        // been stored.
        if (null != bamFileName) {
            bamFileButton.setText(bamFileName);
        }

        updateButtonActions();
        // The widgets now match the node, so the panel counts as unmodified.
        setModified(false);
        itemListenerMuted = false;
        return;
    }

    /**
     * The reverse of updateContainer. It writes widget values to the node through masterModel and
     * creates the "outFile" and "backboneAssignMap" children when they are missing. Nothing is
     * written when there is no property node.
     */
    public void saveProperties() {

        if (null == propertyNode) {
            return;
        }

        String nameValue = getNameValueText();

        if ((null != topComponent) && (null != expPropertyNode) && (null != nameValue)) {

            if (topComponent instanceof ChooseTypedPropertyPanel) {
                expPropertyNode.setProperty(masterModel, "name", nameValue);
            }
        }

        String type = getTypeValueText();

        if (type.toUpperCase().contains("FILE")) {
            propertyNode.setProperty(masterModel, "fileName", getFileName());
            propertyNode.setProperty(masterModel, "path", getPathName());
        }

        else if ((type.equals("AverageAssignedPeak")) || (type.equals("HybridAssignTable"))) {
            // The list order on screen is saved as-is, so reordering with the move buttons changes
            // the stored array order.
            String[] listValues = getJListValues();
            if (type.equals("AverageAssignedPeak")) {
                propertyNode.setProperty(masterModel, "projectNames", listValues);
            } else if (type.equals("HybridAssignTable")) {
                propertyNode.setProperty(masterModel, "tableNames", listValues);
            }
            propertyNode.setProperty(masterModel, "enableOutFile", Boolean.valueOf(enableOutFile.isSelected()));
            NamedNode outFileNode = propertyNode.getChildWithName("outFile");
            if (null == outFileNode) {
                // The output-file child is created on first save, using the same parent node class
                // as propertyNode.
                outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(),
                        false);
            }
            outFileNode.setProperty(masterModel, "fileName", getFileName());
            outFileNode.setProperty(masterModel, "path", getPathName());
        }

        if (null == bamNode) {
            // Covers a panel whose bamNode was never set by setPropertyNode, so the useTable flag
            // always has a node to land on.
            bamNode = propertyNode.createNamedNode(masterModel, "backboneAssignMap", propertyNode.getParentNodeClass(), false);
        }
        bamNode.setProperty(masterModel, "useTable", Boolean.valueOf(useBAMTable.isSelected()));

        // The superclass save runs after this class's own properties are written.
        super.saveProperties();
        return;
    }

    /**
     * A ShowPanel that opens the named chooser panel on bamNode. initPropertyPanel falls back to
     * the outer panel's bamNode and sets the chooser's default file filter.
     */
    protected class ShowBAMFileChooser extends ShowPanel {

        public ShowBAMFileChooser() {
            setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.BAMFileChooser");
        }

        public ShowBAMFileChooser(String aString) {
            super(aString);
            setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.BAMFileChooser");
        }

        protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent aEvent) {

            // bamNode is used only when no tree node was set on the action. It is filled in before
            // the superclass initializes the chooser panel with it.
            if ((null == treeNode) && (null != bamNode)) {
                treeNode = bamNode;
            }
            super.initPropertyPanel(propertyPanel, aEvent);
            if (null != propertyPanel) {

                if (propertyPanel instanceof FileChooserPanel) {
                    FileChooserPanel fileChooser = (FileChooserPanel) propertyPanel;
                    fileChooser.setFileFilter(fileChooser.getDefaultFileFilter());
                }
            }
            return;
        }
    }

    /**
     * bamNode is found or created before the superclass call, so any updateContainer reached from
     * there passes its bamNode check. A null value leaves the previous bamNode in place.
     */
    public void setPropertyNode(NamedNode value) {

        if (null != value) {

            bamNode = value.getChildWithName("backboneAssignMap");
            if (null == bamNode) {
                // masterModel may still be null at this point if setMasterModel has not been
                // called yet.
                bamNode = value.createNamedNode(masterModel, "backboneAssignMap", ParentNode_V1.class);
            }
        }

        super.setPropertyNode(value);

        // The edit action is enabled only once a property node exists, so its enabled state is
        // refreshed here.
        if ((null != editListAction) && (editListAction instanceof DefaultEditListAction)) {
            DefaultEditListAction action = (DefaultEditListAction) editListAction;
            action.updateEnabled();
        }

        // Only the two list types change the label. File types leave listLabel as it was.
        String type = getTypeValueText();
        if (null != type) {
            if (type.equals("AverageAssignedPeak")) {
                listLabel.setText("Table Averaged From Projects");
            } else if (type.equals("HybridAssignTable")) {
                listLabel.setText("Hybrid Table From Tables");
            }
        }

        updateButtonActions();
        return;
    }

    /**
     * A new model is passed on to the BAM chooser action, and the edit action's enabled state is
     * refreshed.
     */
    public void setMasterModel(MasterModel value) {

        super.setMasterModel(value);
        if ((null != editListAction) && (editListAction instanceof DefaultEditListAction)) {
            ((DefaultEditListAction) editListAction).updateEnabled();
        }
        updateButtonActions();
        return;
    }

    /**
     * The listLabel null check covers calls made before this class's fields are initialized.
     */
    public void setTypeValueText(String value) {

        super.setTypeValueText(value);

        if ((null != value) && (null != listLabel)) {
            if (value.equals("AverageAssignedPeak")) {
                listLabel.setText("Table Averaged From Projects");
            } else if (value.equals("HybridAssignTable")) {
                listLabel.setText("Hybrid Table From Tables");
            }
        }
        return;
    }

    public void setExpPropertyNode(NamedNode value) {
        expPropertyNode = value;
    }

    public NamedNode getExpPropertyNode() {
        return expPropertyNode;
    }

    public void setFileName(String value) {
        nameTextField.setText(value);
    }

    public String getFileName() {
        return nameTextField.getText();
    }

    public void setPathName(String value) {
        pathTextField.setText(value);
    }

    public String getPathName() {
        return pathTextField.getText();
    }

    public String getEditListButtonText() {
        return editListButton.getText();
    }

    public void setEditListButtonText(String value) {
        editListButton.setText(value);
    }

    /**
     * Installing the action on editListButton replaces the button's text with the action's name. A
     * null value clears the field but leaves the button's old action in place.
     */
    public void setEditListAction(Action value) {

        editListAction = value;
        getTypeValueText();

        if (null != editListAction) {
            editListButton.setAction(editListAction);
        }
        return;
    }

    public Action getEditListAction() {
        return editListAction;
    }

    /**
     * Replaces the whole list content. A null array leaves the list unchanged, and an empty array
     * clears it.
     */
    public void setJListValues(String[] value) {

        if (null == jList) {
            return;
        }
        if (null == value) {
            return;
        }

        DefaultListModel model = null;
        ListModel listModel = jList.getModel();

        if (listModel instanceof DefaultListModel) {
            model = (DefaultListModel) listModel;
        }

        if (null == model) {
            return;
        }

        model.removeAllElements();

        for (String element : value) {
            model.addElement(element);
        }
        return;
    }

    /**
     * Never returns null; the result is empty when there is no list or model. The arraycopy into a
     * String[] throws ArrayStoreException if any list element is not a String.
     */
    public String[] getJListValues() {

        if (null == jList) {
            return new String[0];
        }

        ListModel aModel = jList.getModel();
        if (null == aModel) {
            return new String[0];
        }

        String[] listValues = null;

        if (aModel instanceof DefaultListModel) {

            Object[] listObj = ((DefaultListModel) aModel).toArray();
            listValues = new String[listObj.length];
            System.arraycopy(listObj, 0, listValues, 0, listObj.length);
        } else {

            int size = aModel.getSize();
            listValues = new String[size];
            for (int i = 0; i < size; i++) {
                listValues[i] = (String) aModel.getElementAt(i);
            }
        }

        return listValues;
    }

    /**
     * Any unmuted item event marks the panel modified, including ones from sources other than the
     * two check boxes.
     */
    public void itemStateChanged(ItemEvent aEvent) {

        if (itemListenerMuted) {
            return;
        }
        if (null == aEvent) {
            return;
        }

        Object source = aEvent.getSource();

        if (source == enableOutFile) {
            boolean isEnabled = enableOutFile.isSelected();
            pathTextField.setEnabled(isEnabled);
            nameTextField.setEnabled(isEnabled);
        }

        if (source == useBAMTable) {
            boolean isEnabled = useBAMTable.isSelected();
            bamFileButton.setEnabled(isEnabled);
        }

        setModified(true);
        return;
    }

    /**
     * The move buttons are enabled only for a single selection: Up unless it is the first row,
     * Down unless it is the last. For example, with 3 entries and index 2 selected, Up is enabled
     * and Down is disabled.
     */
    public void valueChanged(ListSelectionEvent aEvent) {

        if (null == aEvent) {
            return;
        }
        if (null == jList) {
            return;
        }

        Object sourceObj = aEvent.getSource();
        if (sourceObj == jList) {

            int[] selIndices = jList.getSelectedIndices();

            if ((null == selIndices) || (1 != selIndices.length)) {
                moveUpButton.setEnabled(false);
                moveDownButton.setEnabled(false);
                return;
            }

            int selIndex = selIndices[0];
            ListModel model = jList.getModel();
            moveUpButton.setEnabled(selIndex > 0);
            moveDownButton.setEnabled(selIndex < model.getSize() - 1);
        }
        return;
    }

    /**
     * Moves the one selected entry a single step up or down. The default constructor leaves
     * direction at 0, which makes the action do nothing.
     */
    public class MoveListElement extends AbstractAction implements Action {

        protected int direction = 0;

        public MoveListElement() {

        }

        public MoveListElement(int direct) {
            setDirection(direct);
        }

        /**
         * Values other than -1 and 1 are ignored, so direction stays 0 or its previous value.
         */
        public void setDirection(int value) {

            if ((-1 == value) || (1 == value)) {
                direction = value;
            }
        }

        public int getDirection() {
            return direction;
        }

        public void actionPerformed(ActionEvent anEvent) {

            if (0 == direction) {
                return;
            }

            int[] selIndices = jList.getSelectedIndices();
            if ((null == selIndices) || (1 != selIndices.length)) {
                return;
            }

            int selIndex = selIndices[0];
            DefaultListModel model = null;
            ListModel listModel = jList.getModel();

            if (listModel instanceof DefaultListModel) {
                model = (DefaultListModel) listModel;
            }

            if (null == model) {
                return;
            }

            // The entry is removed and then reinserted one step away. For example, [a, b, c] with
            // b selected and direction 1 becomes [a, c] and then [a, c, b]. Bounds are not checked
            // here and rely on valueChanged disabling the button at either end of the list.
            Object obj = model.elementAt(selIndex);
            model.removeElementAt(selIndex);
            model.insertElementAt(obj, selIndex + direction);

            // Keeps the moved entry selected. The selection change also runs valueChanged, which
            // recomputes both button states.
            jList.setSelectedIndex(selIndex + direction);

            return;
        }
    }

    /**
     * Opens a SelectListPanel in an OK/Cancel dialog, offering every candidate name with the
     * stored selection preselected. On OK, the chosen names replace jList's contents.
     */
    public class DefaultEditListAction extends AbstractAction implements Action {

        public DefaultEditListAction() {
            updateEnabled();
        }

        public DefaultEditListAction(String name) {

            super(name);
            updateEnabled();
        }

        protected void updateEnabled() {

            // Enabled exactly when a property node is present.
            if (null == propertyNode) {
                setEnabled(false);
                return;
            }

            setEnabled(true);
            return;
        }

        public void actionPerformed(ActionEvent anEvent) {

            String[] fullList = null;
            String type = getTypeValueText();
            // For types other than the two list types, the dialog opens without a full list being
            // set.
            SelectListPanel queryPanel = new SelectListPanel(propertyNode);

            if ((null != type) && (type.equals("AverageAssignedPeak"))) {

                // A null list of projects ends the action without showing a dialog.
                fullList = getAllProjectsInStudy();
                if (null == fullList) {
                    return;
                }

                queryPanel.setFullList(fullList);
                // The preselection comes from the saved node property, not from the list on
                // screen, so unsaved list edits are not shown as selected.
                queryPanel.setSelectedValues((String[]) propertyNode.getProperties("projectNames"));
            }

            else if ((null != type) && (type.equals("HybridAssignTable"))) {

                fullList = getAllAssignTablesInStudy();
                if (null == fullList) {
                    return;
                }
                queryPanel.setFullList(fullList);
                queryPanel.setSelectedValues((String[]) propertyNode.getProperties("tableNames"));
            }

            JRootPane rootPane = null;
            Object source = anEvent.getSource();
            // The dialog is centred on the root pane of the clicked component. It falls back to a
            // null parent when the source is not a JComponent.
            if (null != source) {
                if (source instanceof JComponent) {
                    rootPane = ((JComponent) source).getRootPane();
                }
            }

            // A message type of -1 is JOptionPane.PLAIN_MESSAGE, which shows the dialog without an
            // icon.
            int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, "Select Project Names",
                    JOptionPane.OK_CANCEL_OPTION, -1);
            // -1 is CLOSED_OPTION, returned when the window is closed. With OK_CANCEL_OPTION, only
            // OK (0) continues.
            if ((-1 == option) || (JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option)) {
                return;
            }

            String[] selectedValues = queryPanel.getSelectedValues();
            // A null result from the panel leaves the list unchanged, since setJListValues ignores
            // null.
            setJListValues(selectedValues);
            return;
        }
    }
}
