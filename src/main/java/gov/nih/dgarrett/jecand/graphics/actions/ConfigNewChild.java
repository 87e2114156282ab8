/*
 * Lets the user name and type a new child of the current tree node, then builds that child and
 * attaches it to the tree. setTreeNode stores the parent and, through updateEnabled, enables the
 * action only for nodes that have a dialog name and child types. actionPerformed loops on a
 * NewChildQueryPanel dialog until it gets a name no sibling already uses. It then maps the chosen
 * type to a class name through the parent and runs a short Python script, built by
 * createPythonScript, in this action's interpreter. The resulting NamedNode is filed under the
 * study node through masterModel, or appended directly when there is no model.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.NewChildQueryPanel;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithChildType;
import gov.nih.dgarrett.jecand.graphics.tree.WithDialogName;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Configuration entity, set up initial new child properties.
 * <p>
 * Queries user to determine the name of the new child node.
 * <p>
 * Queries user to select the new child type.
 * <p>
 * Adds new child named node to <code>treeNode</code> in 
 * <code>masterModel</code>.
 * 
 */
public class ConfigNewChild extends AbstractAction implements Action,
    WithMasterModel, WithNamedNode {

    /*********************
     * Attributes
     ********************/

    protected NamedNode treeNode = null;

    /**
     * Taken from Main when the action is built; setMasterModel can replace it. When it is null,
     * the new child is appended straight to treeNode instead of going through the model.
     */
    protected MasterModel masterModel = Main.getMasterModel();

    protected PythonInterpreter interp = null;

    protected NamedNode newChildNode = null;

    protected String defaultType = null;


    /*********************
     * Methods
     ********************/

    /**
     * Constructor
     */
    public ConfigNewChild() {

        // The constructor fetches this interpreter, and actionPerformed runs each generated script
        // in it.
        interp = InterpreterFactory.getPython("ConfigSetup");
    }


    /**
     * Constructor
     */
    public ConfigNewChild( final String name ) {
        super(name);

        interp = InterpreterFactory.getPython("ConfigSetup");
    }


    public void actionPerformed( final ActionEvent actionEvent ) {

        System.out.println("ConfigNewChild.actionPerformed: ");
        System.out.println("   treeNode path:    " +
                AbstractNode.getTreePath(treeNode));

        // Cleared first, so after a cancel or an unusable treeNode, getNewChildNode returns null
        // rather than a child from an earlier run.
        newChildNode = null;
        // The parent must implement WithChildType, because its getChildType call below turns the
        // chosen type into a class name.
        if ( null == treeNode || !(treeNode instanceof WithChildType) ) {
            return;
        }

        final NewChildQueryPanel queryMessage =
                new NewChildQueryPanel(treeNode);
        if ( null != defaultType ) {
            queryMessage.setDialogPanels(defaultType);
        }
        JRootPane rootPane = null;
        final Object source = actionEvent.getSource();
        if ( null != source && source instanceof JComponent ) {
            rootPane = ((JComponent) source).getRootPane();
        }

        // failedCount only controls the warning label, which is set on the first rejected name;
        // later rejections just show the dialog again.
        int option = -1;
        int failedCount = 0;
        String origName = null;
        String childName = null;
        NamedNode existingChild = null;
        boolean badChildName = true;
        while (badChildName) {
            option =
                    JOptionPane.showConfirmDialog(rootPane, queryMessage,
                            "New Child . . .", JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE);
            // Only OK goes on. Cancel, closing the window (CLOSED_OPTION) and NO_OPTION all leave
            // without building anything.
            if ( JOptionPane.CANCEL_OPTION == option ||
                    JOptionPane.CLOSED_OPTION == option ||
                    JOptionPane.NO_OPTION == option ) {

                return;
            }

            childName = queryMessage.getChildName();
            existingChild = treeNode.getChildWithName(childName);
            // A name is rejected when it is null or when a sibling already has it; the same panel
            // is shown again, so the user's other choices stay in place.
            if ( null == childName || null != existingChild ) {
                failedCount++;
                badChildName = true;

                if ( 1 == failedCount ) {
                    queryMessage.setWarningLabelText("Name Must be Unique");
                    origName = childName;
                }
            }
            else {
                badChildName = false;
                // badChildName is now false, so continue ends the loop.
                continue;
            }
        }

        // The parent's own name chooses where the child is filed: the value "Linked" takes the
        // addLinked branch, and any other value goes through addProperty.
        final String entityTypeName = treeNode.getName();

        final String typeName = queryMessage.getDialogPanels();
        final String className =
           ((WithChildType)treeNode).getChildType(typeName);
        final String  pyScript =
            createPythonScript(childName, className);

        System.out.println("   childName:     " + childName);
        System.out.println("   entityTypeName: " + entityTypeName);
        System.out.println("   typeName:      " + typeName);
        System.out.println("   className:     " + className);
        System.out.println("   pyScript:");
        System.out.println(pyScript);
        // The script assigns childNodePyObj. The next lines look that variable up in the
        // interpreter, take its javaObject attribute and convert it to a NamedNode.
        interp.exec(pyScript);
        final PyObject childNodePyObj =
            InterpreterFactory.get("childNodePyObj", interp);
        final PyObject pyObj =
            InterpreterFactory.get("javaObject", childNodePyObj);
        newChildNode =
            (NamedNode)InterpreterFactory.toJava(NamedNode.class, pyObj);
        System.out.println("   newChildNode path:    " +
                AbstractNode.getTreePath(newChildNode));

        NamedNode childAdded = null;
        if ( null != newChildNode ) {
            // Stores the chosen type on the child under the metadata key "type".
            newChildNode.putMetaData("type", typeName);
            if ( null != masterModel ) {
                // Finds the study node above treeNode; both branches below file the child under
                // it.
                NamedNode studyNode =
                   masterModel.getRootStudyNode(treeNode);
                System.out.println("   studyNode path:       " +
                        AbstractNode.getTreePath(studyNode));
                // A linked group goes under Graphics/Linked, as EntityViaPy adds the linked groups.
                if ( "Linked".equals(entityTypeName) ) {
                    childAdded =
                        masterModel.addLinked(childName, newChildNode, studyNode);
                }
                else {
                    childAdded =
                        masterModel.addProperty(childName, newChildNode,
                            entityTypeName, studyNode);
                }
            }
            else {
                // With no master model, the child is appended directly under the selected parent.
                treeNode.appendNode(masterModel, newChildNode);
            }
        }
        System.out.println("   After addnewChildNode path:    " +
            AbstractNode.getTreePath(newChildNode));
    }


    /**
     * Create python script for adding a child node 
     */
    public String createPythonScript( final String childName, final String className ) {

        // The buffer is a String.format pattern: each %n becomes a line separator and the two %s
        // slots take the class name and then the child name.
        final StringBuffer sBuff = new StringBuffer(80);
        sBuff.append("import nmr.object as object%n");
        sBuff.append("import nmr.gui as gui%n");
        sBuff.append("%n");
        sBuff.append("import gov.nih.dgarrett.jecand.utility.ObjectCache as ObjectCache");
        sBuff.append("%n");
        sBuff.append("userData = {%n");
        sBuff.append("      \"className\"           : \"%s\",%n");
        sBuff.append("      \"setProperty.name\"    : \"%s\",%n");
        sBuff.append("   }%n");
        sBuff.append("%n");
        sBuff.append("childNodePyObj = gui.createFromPyMap( userData )%n");

        // The names go in as format arguments, so a % in a name is not read as a format code.
        // pyStringContent escapes them for a double-quoted literal; for example a name like
        // my"node is written as my\"node.
        return String.format(sBuff.toString(), pyStringContent(className),
                pyStringContent(childName));
    }


    /**
     * Escape text for use inside a double quoted python string literal.
     */
    private static String pyStringContent( final String value ) {
        // With null input the result is null; String.format would then write it into the script as
        // the word null.
        if ( null == value ) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            // A backslash is doubled first, so the escapes added for the characters below are not
            // escaped a second time.
            if ( '\\' == c ) {
                sb.append("\\\\");
            } else if ( '"' == c ) {
                sb.append("\\\"");
            } else if ( '\'' == c ) {
                sb.append("\\'");
            } else if ( '\n' == c ) {
                sb.append("\\n");
            } else if ( '\r' == c ) {
                sb.append("\\r");
            } else if ( c < 0x20 || 0x7f == c ) {
                // Other control characters and DEL become two-digit hex escapes; for example a tab
                // (0x09) becomes \x09.
                sb.append(String.format("\\x%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Update enabled. 
     * <p>
     * Enabled true if
     * <code>treeNode.getDialogName</code> is not null and
     * <code>treeNode.getChildTypeSize</code> is not
     * <code>0</code>.
     */
    protected void updateEnabled() {

        if ( null != treeNode && treeNode instanceof WithChildType &&
                treeNode instanceof WithDialogName ) {

            if ( null != ((WithDialogName) treeNode).getDialogName() &&
                    0 != ((WithChildType) treeNode).getChildTypeSize() ) {
                setEnabled(true);
                return;
            }
            // The node has both interfaces, but it lacks a dialog name or has no child types.
            setEnabled(false);
            return;
        }
        else {
            //  Disabled if treeNode has no child types or dialog name
            setEnabled(false);
            return;
        }
    }


    /**
     * Implement WithNamedNode
     */
    public void setTreeNode( final NamedNode value ) {
        treeNode = value;
        // Enablement is worked out again on every change of node. Changing the master model does
        // not affect it.
        updateEnabled();
    }

    /**
     * Implement WithNamedNode
     */
    public NamedNode getTreeNode() {
        return treeNode;
    }


    /**
     * Implement WithMasterModel
     */
    public void setMasterModel( final MasterModel value ) {
        masterModel = value;
    }

    /**
     * Implement WithMasterModel
     */
    public MasterModel getMasterModel() {
        return masterModel;
    }


    /**
     * Get the newChildNode created  by this Action
     */
    public NamedNode getNewChildNode() {
        return newChildNode;
    }


    /**
     * Set a default <code>newChildDialogName</code> to be initially displayed in
     * the <code>NewChildQueryPanel</code>.
     */
    public void setDefaultType( final String value ) {
        // Applied to the query panel at the start of each actionPerformed, but only when it is not
        // null.
        defaultType = value;
    }


    /**
     * Get a default <code>newChildDialogName</code> to be initially displayed in
     * the <code>NewChildQueryPanel</code>.
     */
    public String getDefaultType() {
        return defaultType;
    }
}
