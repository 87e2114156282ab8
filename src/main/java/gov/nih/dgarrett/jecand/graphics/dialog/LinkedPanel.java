package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LinkedPanel extends TypedPropertyPanel implements
        ListSelectionListener {

    // expPropertyNode must be set so we can update the Name node
    protected NamedNode expPropertyNode = null;

    protected JLabel projectsLabel = new JLabel("Fully Linked  Projects");
    protected JList projectsList = new JList();// default list model
    /**
     * Field initializers run only after the superclass constructor returns. Any override the
     * superclass constructor calls sees this field and the components above and below still null.
     * That is why addPropertyComponents, updateContainer and setPropertyNode check them for null,
     * and why setPropertyNode fetches the project names again when this is null.
     */
    protected String[] allProjectsInStudy = getAllProjectsInStudy();
    protected JButton editProjectsButton = new JButton("Edit Selection");
    protected Action editProjectsAction = null;

    protected JLabel colorLabel = new JLabel("Color");
    protected JButton colorButton = new JButton();
    protected Action colorAction = null;

    protected JLabel viewsLabel = new JLabel("Show Views");
    protected JLabel[] viewsListHeader = { new JLabel("View Name",
            SwingConstants.LEFT), new JLabel("View Type", SwingConstants.LEFT),
            new JLabel("Window Name", SwingConstants.LEFT),
            new JLabel("Disp-X", SwingConstants.LEFT),
            new JLabel("Disp-Y", SwingConstants.LEFT) };
    protected JList viewsList = new JList();
    protected JButton viewsCreateDefaultsButton = new JButton("Create Defaults");
    protected Action viewsCreateDefaultsAction = null;
    protected JButton viewsNewButton = new JButton("New");
    protected Action viewsNewAction = null;
    protected JButton viewsEditButton = new JButton("Edit");
    protected Action viewsEditAction = null;
    protected JButton viewsDeleteButton = new JButton("Delete");
    protected Action viewsDeleteAction = null;
    protected JButton viewsCopyButton = new JButton("Copy");
    protected Action viewsCopyAction = null;

    /**
     * Creates a new <code>LinkedPanel</code> instance, with default
     * BoxLayout.Y_AXIS orientation.
     * 
     * @see #LinkedPanel(int,NamedNode)
     * 
     */
    public LinkedPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode) null);
    }// LinkedPanel

    /**
     * Creates a new <code>LinkedPanel</code> instance.
     * 
     * @param axis
     *            an <code>int</code> BoxLayout axis value
     * @see #LinkedPanel(int,NamedNode)
     * 
     */
    public LinkedPanel(int axis) {
        this(axis, (NamedNode) null);
    }// LinkedPanel

    /**
     * Creates a new <code>LinkedPanel</code> from the given
     * <code>NamedNode</code>, with default BoxLayout.Y_AXIS orientation.
     * 
     * @param propertyNode
     *            a <code>NamedNode</code> value that describe the properties
     *            to show.
     * @see #LinkedPanel(int,NamedNode)
     */
    public LinkedPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }// LinkedPanel

    /**
     * Creates a new <code>LinkedPanel</code> instance from the given
     * <code>NamedNode</code>.
     * 
     * @param axis
     *            an <code>int</code> BoxLayout axis value
     * @param propertyNode
     *            a <code>NamedNode</code> value that describe the properties
     *            to show.
     */
    public LinkedPanel(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        setDefaultActions();
        // Initialize Drag n Drop
        viewsList.setDragEnabled(true);
        viewsList.addListSelectionListener(this);

        // Set the dimensions that should be used for this panel
        boxSize = new Dimension(600, 16);

        // Set the Model that will be used with the View List
        viewsList.setCellRenderer(new LinkedViewsRenderer());
        // The view list must keep a DefaultListModel. setViewsListValue, getViewsListValues and
        // DefaultViewsNewAction cast the model to DefaultListModel, and the model that JList()
        // installs by default is not one, so replacing this model breaks all three with a
        // ClassCastException.
        viewsList.setModel(new DefaultListModel());
        Font currentFont = viewsList.getFont();
        // A monospaced font makes every character the same width. The fixed-width rows built from
        // textFormat then line up in columns, and the header widths measured with getColumnWidth
        // match the rows. The headers get the same font for that reason.
        Font monoSpaced = new Font("Monospaced", Font.BOLD, currentFont.getSize());
        viewsList.setFont(monoSpaced);
        for (int i = 0; i < viewsListHeader.length; i++) {
            viewsListHeader[i].setFont(monoSpaced);
        }// for i

        // add the property components
        updateContainer();
    }// LinkedPanel

    /**
     * 
     * set the default actions for the panel's buttons.
     */
    protected void setDefaultActions() {
        // set default versions of the actions
        setViewsNewAction(new DefaultViewsNewAction("New"));
        setViewsEditAction(new DefaultViewsEditAction("Edit"));
        setEditProjectsAction(new DefaultEditProjectsAction("Edit Selection"));
        // The text is set first so that the action's name equals it. setAction copies the action
        // name onto the button, so the button keeps the same text.
        colorButton.setText("TwoColor6Exps");
        setColorAction(new EditColorAction(getColorButtonText()));
        // Create Defaults, Delete and Copy have no default action and start disabled.
        viewsCreateDefaultsButton.setEnabled(false);
        viewsDeleteButton.setEnabled(false);
        viewsCopyButton.setEnabled(false);
    }// setDefaultActions

    /**
     * Writes this Linked node's name into the "Linked" child of every listed project. Names that
     * resolve to no experiment node, and experiments without a "Linked" child, are skipped.
     * Existing nodes are only updated, never created.
     */
    protected void updateLinkedProjects() {
        String[] projectsInLinked = getProjectsListValue();
        if (null == projectsInLinked || null == propertyNode) {
            return;
        }// if ... return;

        String linkedName = propertyNode.getName();
        for (int i = 0; i < projectsInLinked.length; i++) {
            NamedNode projectNode = masterModel.getExpNode(projectsInLinked[i],
                    propertyNode);
            if (null == projectNode) {
                continue;
            }// if ... bad project name
            NamedNode linkedNode = projectNode.getChildWithName("Linked");
            if (null == linkedNode) {
                continue;
            }// if ... Experiment does NOT have a LINKED node underneath

            // only replace the value.
            // The default value NamedNode would be used to CREATE the node
            linkedNode.setProperty(masterModel, "name", linkedName);
        }// for i in projectsList

    }// updateLinkedProjects

    /**
     * Only views whose "allProjects" is TRUE get the current project list. Views with it missing
     * or FALSE keep their own "projects". A non-Boolean value there throws ClassCastException.
     */
    protected void updateLinkedViews() {
        NamedNode[] views = getViewsListValues();
        String[] projectsInLinked = getProjectsListValue();
        if (null == views || null == projectsInLinked) {
            return;
        }// if ... return;
        for (int i = 0; i < views.length; i++) {
            Boolean allProjects = (Boolean) views[i].getProperty("allProjects");
            if (null != allProjects && allProjects) {
                views[i].setProperty(masterModel, "projects", projectsInLinked);
            }// if ... update list values of projects based on current list
             // values
        }// for i in views
    }// updateLinkedViews

    protected void addPropertyComponents() {
        super.addPropertyComponents();
        if (null == viewsList || null == projectsList
                || null == editProjectsButton) {
            return;
        }
        new Dimension(800, labelSize.height);
        add(Box.createVerticalStrut(4));

        // "Edit Projects" (edit Selection) Action
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        projectsLabel.setMinimumSize(titleSize);
        projectsLabel.setMaximumSize(titleSize);
        projectsLabel.setPreferredSize(titleSize);
        aBox.add(Box.createHorizontalStrut(indent));
        aBox.add(projectsLabel);
        editProjectsButton.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(editProjectsButton);
        add(aBox);
        add(Box.createVerticalStrut(6));

        // JList of project names
        aBox = Box.createHorizontalBox();
        aBox.add(Box.createHorizontalStrut(2 * indent));
        // The list is as wide as one row and 12 rows tall. With the 600 x 16 boxSize set in the
        // constructor, that is 600 x 192. The view list below reuses this size.
        Dimension projectsListSize = new Dimension(boxSize.width,
                (12 * boxSize.height));
        aBox.setMinimumSize(projectsListSize);
        aBox.setMaximumSize(projectsListSize);
        aBox.setPreferredSize(projectsListSize);
        JScrollPane scrollPane = new JScrollPane(projectsList);
        aBox.add(scrollPane);
        add(aBox);
        add(Box.createVerticalStrut(6));

        // "Color" button
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent));
        colorLabel.setMinimumSize(labelSize);
        colorLabel.setMaximumSize(labelSize);
        colorLabel.setPreferredSize(labelSize);
        aBox.add(colorLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        aBox.add(colorButton);
        add(aBox);
        add(Box.createVerticalStrut(6));

        // "NEW" button
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        viewsLabel.setMinimumSize(labelSize);
        viewsLabel.setMaximumSize(labelSize);
        viewsLabel.setPreferredSize(labelSize);
        viewsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(Box.createHorizontalStrut(indent));
        aBox.add(viewsLabel);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(viewsCreateDefaultsButton);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(viewsNewButton);
        add(aBox);
        add(Box.createVerticalStrut(4));

        // "EDIT" View button
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        // This strut is indent + labelSize.width + 6, the same as the indent strut, views label
        // and 6-pixel strut in the row above. The Edit button therefore lines up under the Create
        // Defaults button.
        aBox.add(Box.createHorizontalStrut(6 + indent + labelSize.width));
        aBox.add(viewsEditButton);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(viewsDeleteButton);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(viewsCopyButton);
        add(aBox);
        add(Box.createVerticalStrut(4));

        // Views List Headers
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        // determine Monospacing from viewList Cell Render
        LinkedViewsRenderer renderer = (LinkedViewsRenderer) viewsList
                .getCellRenderer();
        int spaceWidth = renderer.getTextWidth(" ");
        aBox.add(Box.createHorizontalStrut(spaceWidth+2 * indent));
        for (int col = 0; col < viewsListHeader.length; col++) {
            int width = renderer.getColumnWidth(col);
            Dimension columnSize = new Dimension(width, labelSize.height);
            viewsListHeader[col].setMinimumSize(columnSize);
            viewsListHeader[col].setMaximumSize(columnSize);
            viewsListHeader[col].setPreferredSize(columnSize);
            aBox.add(viewsListHeader[col]);
            aBox.add(Box.createHorizontalStrut(spaceWidth));
        }// for col
        add(aBox);
        add(Box.createVerticalStrut(4));

        // JList of view names
        aBox = Box.createHorizontalBox();
        aBox.add(Box.createHorizontalStrut(2 * indent));
        aBox.setMinimumSize(projectsListSize);
        aBox.setMaximumSize(projectsListSize);
        aBox.setPreferredSize(projectsListSize);
        scrollPane = new JScrollPane(viewsList);
        aBox.add(scrollPane);
        add(aBox);
        add(Box.createVerticalStrut(6));
    }// addPropertyComponents

    /**
     * updateContainer runs when the underlying property model changes. It will
     * update the components with new values from the property node.
     */
    public void updateContainer() {

        // Verify that all our containers are valid
        if (null == propertyNode || null == typeValue || null == projectsList
                || null == editProjectsButton || null == colorButton
                || null == viewsList) {
            return;
        }// if ... return

        // Set components based on new property values
        setProjectsListValue((String[]) propertyNode
                .getProperties("projects"));
        setColorButtonText((String) propertyNode.getProperty("color"));
        setViewsListValue(propertyNode.getPropertiesAsNodes("windowViews"));
        // clear the modified flag
        setModified(false);

        // call the parent update Container
        super.updateContainer();
    }// updateContainer

    /**
     * Order matters here. The experiment node is renamed first, then projects, color and
     * windowViews are written. Only after that are the experiments and views brought in line with
     * the new project list, and super runs last. A null name from the name field leaves the
     * experiment node's name unchanged.
     */
    public void saveProperties() {
        if (null == propertyNode) {
            return;
        }// if ... return

        // First update the PropertyNode name
        String nameValue = getNameValueText();
        if (null != expPropertyNode && null != nameValue) {
            expPropertyNode.setProperty(masterModel, "name", nameValue);
        }// if

        // save the new property values
        propertyNode.setProperty(masterModel, "projects",
                getProjectsListValue());
        propertyNode.setProperty(masterModel, "color", getColorButtonText());
        propertyNode.setProperty(masterModel, "windowViews",
                getViewsListValues());

        // update the experiments namednodes
        updateLinkedProjects();
        updateLinkedViews();

        // call parent to update cached value
        super.saveProperties();
    }// saveProperties

    /**
     * 
     * get the NamedNode storing graphics window properties from the parentNode
     * and the windowName
     * 
     * @param windowName
     *            a <code>String</code> value
     * @return a <code>NamedNode</code> value
     */
    protected NamedNode getWindowNode(String windowName) {
        if (null == parentNode || null == windowName) {
            return null;
        }// if ... return

        // parentNode is the Linked metadata node
        NamedNode graphicsNode = (NamedNode) parentNode.getParent();
        if (null == graphicsNode) {
            return null;
        }// if ... return;

        // child of graphicsNode named Windows
        NamedNode windowsNode = graphicsNode.getChildWithName("Windows");
        if (null == windowsNode) {
            return null;
        }// if ... return;

        // child of WindowsNode
        return windowsNode.getChildWithName(windowName);
    }// getWindowNode

    protected NamedNode getColorNode(String colorName) {
        if (null == parentNode || null == colorName) {
            return null;
        }// if ... return

        // parentNode is the Linked metadata node
        NamedNode graphicsNode = (NamedNode) parentNode.getParent();
        if (null == graphicsNode) {
            return null;
        }// if ... return;

        // child of graphicsNode named Colors
        NamedNode colorsNode = graphicsNode.getChildWithName("Colors");
        if (null == colorsNode) {
            return null;
        }// if ... return;

        // child of ColorsNode
        return colorsNode.getChildWithName(colorName);
    }// getColorNode

    /**
     * 
     * get the NamedNode storing linked properties from the parentNode and the
     * linkedName
     * 
     * @param linkedName
     *            a <code>String</code> value
     * @return a <code>NamedNode</code> value
     */
    protected NamedNode getLinkedNode(String linkedName) {
        if (null == parentNode || null == linkedName) {
            return null;
        }// if ... return

        // parentNode is the Experiments/Linked metadata node
        return parentNode.getChildWithName(linkedName);
    }// getLinkedNode

    /**
     * The project names are fetched again if they were null, for example when the superclass
     * constructor ran before field initialization. The default edit-projects action is re-enabled
     * or disabled because it depends on propertyNode, masterModel and the project names. A
     * replacement action of another class is left untouched.
     */
    public void setPropertyNode(NamedNode value) {
        super.setPropertyNode(value);
        if (null == allProjectsInStudy) {
            allProjectsInStudy = getAllProjectsInStudy();
        }// if ...
        if (null != editProjectsAction &&
                editProjectsAction instanceof DefaultEditProjectsAction) {
            ((DefaultEditProjectsAction)editProjectsAction).updateEnabled();
        }// if ...
    }// setPropertyNode

    public void setMasterModel(MasterModel value) {
        super.setMasterModel(value);
        if (null != editProjectsAction &&
                editProjectsAction instanceof DefaultEditProjectsAction) {
            ((DefaultEditProjectsAction)editProjectsAction).updateEnabled();
        }// if ...
    }// setMasterModel

    public void setExpPropertyNode(NamedNode value) {
        expPropertyNode = value;
    }// setExpPropertyNode

    public NamedNode getExpPropertyNode() {
        return expPropertyNode;
    }// getExpPropertyNode

    public String getColorButtonText() {
        return colorButton.getText();
    }// getColorButtonText

    public void setColorButtonText(String value) {
        colorButton.setText(value);
    }// setColorButtonText

    public Action getColorAction() {
        return colorAction;
    }// getColorAction

    /**
     * A null action clears the field but leaves the button's current action in place. The same
     * holds for the other action setters.
     */
    public void setColorAction(Action value) {
        colorAction = value;
        if (null != colorAction) {
            colorButton.setAction(colorAction);
        }// if ...
    }// setColorAction

    public String getEditProjectsButtonText() {
        return editProjectsButton.getText();
    }// getEditProjectsButtonText

    public void setEditProjectsButtonText(String value) {
        editProjectsButton.setText(value);
    }// setEditProjectsButtonText

    public void setEditProjectsAction(Action value) {
        editProjectsAction = value;
        if (null != editProjectsAction) {
            editProjectsButton.setAction(editProjectsAction);
        }// if ...
    }// setEditProjectsAction

    public Action getEditProjectsAction() {
        return editProjectsAction;
    }// getEditProjectsAction

    /**
     * A null value shows an empty list. The array is copied so that later changes to the caller's
     * array do not alter the displayed list. setListData installs a model that is not a
     * DefaultListModel, so getProjectsListValue reads it element by element.
     */
    public void setProjectsListValue(String[] value) {
        if (null == projectsList) {
            return;
        }// if ... return

        if (null == value) {
            projectsList.setListData(new String[0]);
            return;
        }// if ...

        // copy the argument names
        String[] projectsListValues = new String[value.length];
        System.arraycopy(value, 0, projectsListValues, 0, value.length);
        projectsList.setListData(projectsListValues);
    }// setProjectsListValue

    /**
     * Never returns null; an empty array stands for no list or no model. Elements that are not
     * Strings fail with ClassCastException or ArrayStoreException.
     */
    public String[] getProjectsListValue() {
        if (null == projectsList) {
            return new String[0];
        }// if ...
        ListModel aModel = projectsList.getModel();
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
            }// for i
        }// if ... extract the values in the list
        return listValues;
    }// getProjectsListValue

    public String getViewsEditButtonText() {
        return viewsEditButton.getText();
    }// getViewsEditButtonText

    public void setViewsEditButtonText(String value) {
        viewsEditButton.setText(value);
    }// setViewsEditButtonText

    public void setViewsEditAction(Action value) {
        viewsEditAction = value;
        if (null != viewsEditAction) {
            viewsEditButton.setAction(viewsEditAction);
        }// if ...
    }// setViewsEditAction

    public Action getViewsEditAction() {
        return viewsEditAction;
    }// getViewsEditAction

    public String getViewsNewButtonText() {
        return viewsNewButton.getText();
    }// getViewsNewButtonText

    public void setViewsNewButtonText(String value) {
        viewsNewButton.setText(value);
    }// setViewsNewButtonText

    public void setViewsNewAction(Action value) {
        viewsNewAction = value;
        if (null != viewsNewAction) {
            viewsNewButton.setAction(viewsNewAction);
        }// if ...
    }// setViewsNewAction

    public Action getViewsNewAction() {
        return viewsNewAction;
    }// getViewsNewAction

    /**
     * A null value empties the list. The old elements are always removed before the new nodes are
     * added in order.
     */
    public void setViewsListValue(NamedNode[] value) {
        if (null == viewsList) {
            return;
        }// if ... return

        if (null == value) {
            DefaultListModel model = (DefaultListModel) viewsList.getModel();
            model.clear();
            return;
        }// if ...

        DefaultListModel model = (DefaultListModel) viewsList.getModel();
        model.clear();
        model.ensureCapacity(value.length);
        for (int i = 0; i < value.length; i++) {
            model.addElement(value[i]);
        }// for i
    }// setViewsListValue

    /**
     * Never returns null. The result is a new array, but the nodes in it are the same objects held
     * by the list.
     */
    public NamedNode[] getViewsListValues() {
        if (null == viewsList) {
            return new NamedNode[0];
        }// if ...
        DefaultListModel model = (DefaultListModel) viewsList.getModel();
        if (null == model) {
            return new NamedNode[0];
        }
        NamedNode[] listValues = new NamedNode[model.getSize()];
        model.copyInto(listValues);
        return listValues;
    }// getViewsListValues

    /**
     * The Edit button is enabled exactly while a view is selected. Selection events from other
     * lists are ignored.
     */
    public void valueChanged(ListSelectionEvent event) {
        if (null == event || null == viewsList) {
            return;
        }
        Object sourceObj = event.getSource();
        if (sourceObj == viewsList) {
            Object selectedValue = viewsList.getSelectedValue();
            if (null == viewsEditButton) {
                return;
            }
            viewsEditButton.setEnabled(selectedValue != null);
        }
    }// valueChanged

    /**
     * Edits the color named by the color button. It does nothing when no node with that name
     * exists under the Colors sibling of the Linked node. On OK, the node chosen in the dialog,
     * which may differ from the one opened, is written to "color" and shown on the button, and
     * then the color panel saves its own properties.
     */
    public class EditColorAction extends AbstractAction implements Action {
        public EditColorAction() {
            super();
        }// EditColorAction

        public EditColorAction(String name) {
            super(name);
        }// EditColorAction

        public void actionPerformed(ActionEvent actionEvent) {
            String colorName = getColorButtonText();
            if (null == propertyNode || null == colorName) {
                return;
            }// if ... return
            NamedNode colorNode = getColorNode(colorName);
            if (null == colorNode) {
                return;
            }// if ...

            // create a new ColorPanel holding the specified color
            // this is used BOTH for creating a new color and editing an
            // existing color
            LinkedColorPanel queryPanel = new LinkedColorPanel(colorNode);
            queryPanel.setMasterModel(masterModel);

            // create a combo box to choose the type of Color
            // set the choosable values from the GraphicsMetaData
            ChooseTypedPropertyPanel chooser = new ChooseTypedPropertyPanel(
                    queryPanel);
            chooser.setNameLabelText("Color Name");
            chooser.setSelectedItem(colorNode);
            chooser.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));
            queryPanel.setTopComponent(chooser);

            // create JPanel with Save button
            SaveTypedPropertyPanel saver = new SaveTypedPropertyPanel(
                    queryPanel);
            saver.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));

            // allow the SavePanel to be informed when the saver is modified
            queryPanel.addPropertyChangeListener(saver);
            queryPanel.setBottomComponent(saver);

            // Open up a query popup box
            JRootPane rootPane = null;
            Object source = actionEvent.getSource();
            if (null != source && source instanceof JComponent) {
                rootPane = ((JComponent) source).getRootPane();
            }// if ... try to get rootPane from source of action
            int option = JOptionPane
                    .showConfirmDialog(rootPane, queryPanel,
                            "Edit Linked Colors", JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE);
            // With OK_CANCEL_OPTION only OK continues. Closing the window gives CLOSED_OPTION and
            // is treated like Cancel.
            if (JOptionPane.CLOSED_OPTION == option
                    || JOptionPane.CANCEL_OPTION == option
                    || JOptionPane.NO_OPTION == option) {
                return;
            }// if ... toss panel safely without modifying linkedNode
            colorNode = queryPanel.getPropertyNode();
            if (null != colorNode) {
                propertyNode.setProperty(masterModel, "color", colorNode
                        .getName());
                setColorButtonText(colorNode.getName());
            }// if ... update the colorButton and color property
            queryPanel.saveProperties();
        }// actionPerformed
    }// EditColorAction

    /**
     * Enabled only when masterModel, propertyNode and the study's project names are all non-null.
     * The constructors and both setters recompute this. A confirmed selection replaces only the
     * panel's project list; nothing reaches the property node until saveProperties.
     */
    public class DefaultEditProjectsAction extends AbstractAction implements
            Action {
        public DefaultEditProjectsAction() {
            super();
            updateEnabled();
        }// DefaultEditProjectsAction

        public DefaultEditProjectsAction(String name) {
            super(name);
            updateEnabled();
        }// DefaultEditProjectsAction

        protected void updateEnabled() {
            if (null == masterModel || null == propertyNode
                    || null == allProjectsInStudy) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }// if ...updateEnabled
        }// updateEnabled

        public void actionPerformed(ActionEvent actionEvent) {
            if (null == allProjectsInStudy) {
                return;
            }// if ... return

            // create a new SelectListPanel holding the specified nominal values
            SelectListPanel queryPanel = new SelectListPanel(propertyNode);
            queryPanel.setFullList(allProjectsInStudy);
            // The initial selection is read from the "projects" property that updateContainer shows.
            queryPanel.setSelectedValues((String[]) propertyNode
                    .getProperties("projects"));

            // open up a query
            JRootPane rootPane = null;
            Object source = actionEvent.getSource();
            if (null != source && source instanceof JComponent) {
                rootPane = ((JComponent) source).getRootPane();
            }// if ... try to get rootPane from source of action
            int option = JOptionPane.showConfirmDialog(rootPane, queryPanel,
                    "Select Project Names", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
            if (JOptionPane.CLOSED_OPTION == option
                    || JOptionPane.CANCEL_OPTION == option
                    || JOptionPane.NO_OPTION == option) {
                return;
            }// if ... cancelled or Close box pressed (Hitting enter goes to yes)

            String[] selectedValues = queryPanel.getSelectedValues();
            setProjectsListValue(selectedValues);
        }// actionPerformed
    }// DefaultEditProjectsAction

    /**
     * Edits the view selected in the list and saves it only when the dialog is confirmed. It does
     * nothing with no selection, or while the study's project names are unknown.
     */
    public class DefaultViewsEditAction extends AbstractAction implements Action {
        public DefaultViewsEditAction() {
            super();
        }// DefaultViewsEditAction

        public DefaultViewsEditAction(String name) {
            super(name);
        }// DefaultViewsEditAction

        public void actionPerformed(ActionEvent actionEvent) {
            if (null == allProjectsInStudy || null == viewsList) {
                return;
            }// if ... return

            // get view to be edited from viewsList
            Object selectedObject = viewsList.getSelectedValue();
            if (null == selectedObject) {
                return;
            }// if ...
            NamedNode selectedNode = (NamedNode) selectedObject;

            // create a new ViewPanel holding the specified View Node
            // this is used BOTH for creating a new view node and editing an
            // existing view node
            LinkedViewPanel queryPanel = new LinkedViewPanel(selectedNode);
            queryPanel.setMasterModel(masterModel);
            queryPanel.setParentNode((NamedNode) selectedNode.getParent());

            // create a combo box to choose the type of linked
            // set the choosable values from the GraphicsMetaData
            ChooseTypedPropertyPanel chooser = new ChooseTypedPropertyPanel(
                    queryPanel);
            chooser.setNameLabelText("View@Window");
            chooser.setSelectedItem(selectedNode);
            chooser.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));
            queryPanel.setTopComponent(chooser);

            // create JPanel with Save button
            SaveTypedPropertyPanel saver = new SaveTypedPropertyPanel(
                    queryPanel);
            saver.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));

            // allow the SavePanel to be informed when the saver is modified
            queryPanel.addPropertyChangeListener(saver);
            queryPanel.setBottomComponent(saver);

            // Open up a query popup box
            JRootPane rootPane = null;
            Object source = actionEvent.getSource();
            if (null != source && source instanceof JComponent) {
                rootPane = ((JComponent) source).getRootPane();
            }// if ... try to get rootPane from source of action
            int option = JOptionPane.showConfirmDialog(rootPane, queryPanel,
                    "Linked View Names", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
            if (JOptionPane.CLOSED_OPTION == option
                    || JOptionPane.CANCEL_OPTION == option
                    || JOptionPane.NO_OPTION == option) {
                return;
            }// if ... toss panel safely without modifying linkedNode
            queryPanel.saveProperties();
        }// actionPerformed
    }// DefaultViewsEditAction

    /**
     * Creates a new view under the windowViews child of a Linked node. The same dialog is shown
     * again until four things hold: a window name and a Linked name are chosen, that Linked node
     * exists, it has a windowViews child, and viewName@windowName is not already a child there.
     * Cancel or close at any pass returns without creating anything.
     */
    public class DefaultViewsNewAction extends AbstractAction implements Action {
        public DefaultViewsNewAction() {
            super();
        }// DefaultViewsNewAction

        public DefaultViewsNewAction(String name) {
            super(name);
        }// DefaultViewsNewAction

        public void actionPerformed(ActionEvent actionEvent) {
            String viewType = null; // type of view to create
            String viewName = null; // name of the new view
            String windowName = null; // name of the window view is located in
            NamedNode windowViews = null; // node for storing the "windowViews"
            // The dialog is seeded with this panel's Linked name. The window name starts out
            // unset.
            String linkedName = getNameValueText();

            if (null == parentNode) {
                return;
            }// if ... parentNode is null
            NamedNode graphicsNode = (NamedNode) parentNode.getParent();

            NewViewPanel queryPanel = new NewViewPanel(graphicsNode, windowName,
                    linkedName);

            // Open up a query popup box
            JRootPane rootPane = null;
            Object source = actionEvent.getSource();
            if (null != source && source instanceof JComponent) {
                rootPane = ((JComponent) source).getRootPane();
            }// if ... try to get rootPane from source of action

            // ask for a new name, continue while name already exists
            int failedCount = 0;
            String childName = null;
            NamedNode linkedNode = null;
            NamedNode existingChild = null;

            boolean badChildName = true;
            while (badChildName) {
                int option = JOptionPane.showConfirmDialog(rootPane, queryPanel,
                        "Create New View", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.PLAIN_MESSAGE);
                if (JOptionPane.CLOSED_OPTION == option
                        || JOptionPane.CANCEL_OPTION == option
                        || JOptionPane.NO_OPTION == option) {
                    return;
                }// if ... toss panel safely

                viewName = queryPanel.getNameValue();
                windowName = queryPanel.getWindowChooserValue();
                linkedName = queryPanel.getLinkedChooserValue();

                // get the linked node
                linkedNode = getLinkedNode(linkedName);
                if (null != linkedNode) {
                    windowViews = linkedNode.getChildWithName("windowViews");
                }// if ... 

                if (null == linkedName && null == windowName) {
                    // need to set the Window and Linked names
                    queryPanel
                            .setWarningLabelText("Window and Linked Name Must be Set");
                    badChildName = true;
                } else if (null == windowName) {
                    // need to set the Window name
                    queryPanel
                            .setWarningLabelText("Window Name Must be Set");
                    badChildName = true;
                } else if (null == linkedName) {
                    // need to set the linked name
                    queryPanel
                            .setWarningLabelText("Linked Name Must be Set");
                    badChildName = true;
                } else if (null == linkedNode) {
                    queryPanel
                            .setWarningLabelText("Linked Name "+linkedName+" does Not exist");
                    badChildName = true;
                } else if (null == windowViews) {
                    queryPanel
                            .setWarningLabelText("windowViews Node under linked "+linkedName+" does Not exist");
                    badChildName = true;
                } else {
                    // Example: view "Scatter" in window "Main" gives child name "Scatter@Main". A
                    // null view name still concatenates, as "null@Main", so childName is never
                    // null here and only uniqueness decides.
                    childName = viewName + "@" + windowName;
                    existingChild = windowViews.getChildWithName(childName);
                    if (null != childName && null == existingChild) {
                        badChildName = false;
                    } else {
                        failedCount++;
                        badChildName = true;
                        queryPanel.setWarningLabelText("Name " + childName
                                + " is not Unique");
                    }// if ...
                }// if ... Bad linkedName
            }// while badChidName

            // make the new child node
            NamedNode viewNode = windowViews.createNamedNode(masterModel,
                    childName, parentNode.getParentNodeClass(), false);

            // set the viewNode type
            viewType = queryPanel.getTypeChooserValue();
            // The type is stored both as a property and as metadata. Whether the view uses a base
            // region, and which panels it defines, are looked up from that type.
            viewNode.setProperty(masterModel, "type", viewType);
            viewNode.putMetaData("type", queryPanel.getTypeChooserValue());
            viewNode.putMetaData("useBaseRegion", queryPanel
                    .getHasBaseRegion(viewType));
            viewNode.putMetaData("definedPanels", queryPanel
                    .getDefinedPanels(viewType));

            viewNode.setProperty(masterModel, "viewName", viewName);
            viewNode.setProperty(masterModel, "windowName", windowName);
            viewNode
                    .setProperty(masterModel, "allProjects", Boolean.TRUE);
            // The view starts with allProjects TRUE and receives the projects currently shown in
            // this panel, which may not be saved yet.
            viewNode.setProperty(masterModel, "projects", getProjectsListValue());

            // add this node to the viewsList
            DefaultListModel model = (DefaultListModel) viewsList.getModel();
            if (null != model) {
                model.addElement(viewNode);
            }// if ... add to viewsList if available

            // select and "edit" the new node
            viewsList.setSelectedValue(viewNode, true);
            viewsEditButton.doClick();
            return;
        }// actionPerformed

    }// DefaultViewsNewAction

    /**
     * Renders each view node as one fixed-width row. The columns are view name 15, type 26, window
     * name 15, x axis 8 and y axis 8 characters, each preceded by one space, so a row is at least
     * 77 characters. %-Ns pads to N but never truncates, so a longer value pushes the later
     * columns to the right.
     */
    protected class LinkedViewsRenderer extends DefaultListCellRenderer {
        protected int nameWidth = 15;
        protected int typeWidth = 26;
        protected int windowWidth = 15;
        protected int axisNameWidth = 8;

        protected String textFormat;

        /**
         * Placeholder text used when the list is empty, so header widths still come from the
         * padded column widths.
         */
        protected String defaultText = "12345678";

        public LinkedViewsRenderer() {
            super();
            updateTextFormat();
        }// LinkedViewsRenderer

        /**
         * Must be called again after changing any of the widths. Only the constructor calls it.
         * With the defaults the format is " %-15s %-26s %-15s %-8s %-8s".
         */
        public void updateTextFormat() {
            textFormat = new String(" %-" + nameWidth + "s" + " %-" + typeWidth
                    + "s" + " %-" + windowWidth + "s" + " %-" + axisNameWidth
                    + "s" + " %-" + axisNameWidth + "s");
        }// updateTextFormat

        /**
         * Gives the padded text of one column, measured from the first element of the view list,
         * or from the placeholder when the list is empty. Example: with no views, column 1 is
         * "12345678" padded to 26 characters. Header widths are computed from this when the
         * components are laid out, so they follow the first row only at that moment. A column
         * outside 0..4 returns the unpadded placeholder.
         */
        public String getColumnText(int column) {
            if (column < 0 || column >= 5) {
                return defaultText;
            }// if ... bad column
            NamedNode aNode = null;
            String buff = null;
            ListModel aModel = viewsList.getModel();
            if (null != aModel && aModel.getSize() > 0) {
                aNode = (NamedNode) aModel.getElementAt(0);
            }// if ...
            switch (column) {
            case 0: // view name
                if (null == aNode) {
                    buff = defaultText;
                } else {
                    buff = (String) aNode.getProperty("viewName");
                }// if ...
                return String.format("%-" + nameWidth + "s", buff);
            case 1: // view type
                if (null == aNode) {
                    buff = defaultText;
                } else {
                    buff = (String) aNode.getProperty("type");
                }// if ...
                return String.format("%-" + typeWidth + "s", buff);
            case 2: // view in window name
                if (null == aNode) {
                    buff = defaultText;
                } else {
                    buff = (String) aNode.getProperty("windowName");
                }// if ...
                return String.format("%-" + windowWidth + "s", buff);
            case 3: // display x axis
            case 4: // display y axis
                String[] axisName = null;
                NamedNode baseRegion = null;
                if (null != aNode) {
                    baseRegion = aNode.getChildWithName("baseRegion");
                }// if ...
                if (null != baseRegion) {
                    Object[] test = baseRegion.getProperties("axisName");
                    // A property array is cast only when its runtime type is String[]. Otherwise
                    // the axis names are treated as absent.
                    if (null != test && test instanceof String[]) {
                        axisName = (String[]) test;
                    }// if ...
                }// if ... got axisName
                // Columns 3 and 4 map to axisName[0] and axisName[1]. Fewer than two axis names
                // gives the placeholder, so the header still gets a width.
                return String.format("%-" + axisNameWidth + "s",
                        (null == axisName || axisName.length < 2 ? defaultText
                                : axisName[column - 3]));
            default: // shouldn't get here
                break;
            }// switch column
            return defaultText;
        }// getColumnText

        public int getTextWidth(String value) {
            Font font = viewsList.getFont();
            // Measures with the list's font, which the constructor sets to bold monospaced, so
            // every character has the same width.
            FontMetrics fontMetrics = getFontMetrics(font);
            return fontMetrics.stringWidth(value);
        }// getTextWidth

        public int getColumnWidth(int column) {
            String columnText = getColumnText(column);
            return getTextWidth(columnText);
        }// getColumnWidth

        public String getTextFormat() {
            return textFormat;
        }// getTextFormat

        /**
         * Follows DefaultListCellRenderer's colors and borders, but builds the text from a
         * NamedNode. Null shows as empty text and other objects use toString. A view without two
         * axis names gets blank, still padded, axis columns. A null property prints as "null"
         * under %s.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            setComponentOrientation(list.getComponentOrientation());

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setIcon(null);

            // assume typeNode is value
            if (null == value || !(value instanceof NamedNode)) {
                setText(value == null ? "" : value.toString());
            } else {
                NamedNode viewNode = (NamedNode) value;
                String type = (String) viewNode.getProperty("type");
                String viewName = (String) viewNode.getProperty("viewName");
                String windowName = (String) viewNode.getProperty("windowName");

                NamedNode baseRegion = viewNode.getChildWithName("baseRegion");
                String[] axisName = null;
                if (null != baseRegion) {
                    Object[] test = baseRegion.getProperties("axisName");
                    if (null != test && test instanceof String[]) {
                        axisName = (String[]) test;

                    }// if ...

                }// if ...
                if (null != axisName && axisName.length >= 2) {
                    setText(String.format(textFormat, viewName, type,
                            windowName, axisName[0], axisName[1]));
                } else {
                    setText(String.format(textFormat, viewName, type,
                            windowName, "", ""));
                }// if ... axisName available
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());

            Border border = null;
            if (cellHasFocus) {
                if (isSelected) {
                    border = UIManager
                            .getBorder("List.focusSelectedCellHighlightBorder");
                }
                // Falls back to the plain focus border when the look and feel defines no
                // selected-focus border.
                if (border == null) {
                    border = UIManager.getBorder("List.focusCellHighlightBorder");
                }
            } else {
                // Unfocused cells get a one-pixel empty border on every side.
                border = new EmptyBorder(1, 1, 1, 1);
            }
            setBorder(border);

            return this;
        }// getListCellRendererComponent
    }// LinkedViewsRenderer

}// LinkedPanel
