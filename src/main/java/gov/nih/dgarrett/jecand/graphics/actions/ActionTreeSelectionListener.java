/*
 * Acts as one Swing action whose behavior follows the selection in a tree: on each selection
 * change it picks, by the selected node's dialog name, an action from a map or else a default,
 * hands it the node, tree and master model when it accepts them, and copies its enabled state and
 * sets a tooltip. actionPerformed forwards to that chosen action only while enabled. The map and
 * default must be filled before selections arrive for them to be picked.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithDialogName;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTree;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/** This object observes a tree for selection events and maintains the properties for the Action. During the selection process the
 *  appropriate action for the tree node is set to perform the action button event.
 */
public class ActionTreeSelectionListener extends AbstractAction implements Action, Cloneable, TreeSelectionListener
{
    /**
     * Actions keyed by dialog name; putNodeActions ignores null keys and null actions.
     */
    protected HashMap<String, Action> nodeActions;
    protected Action selectedAction = null;
    protected Action defaultAction = null;
    /**
     * The tooltip is built as pre text, then node text, then post text, skipping any that is null.
     */
    protected String preToolTipText = null;
    protected String postToolTipText = null;

    public ActionTreeSelectionListener()
    {
        super();
        nodeActions = new HashMap<String, Action>(6);
    }

    public ActionTreeSelectionListener(String actionName)
    {
        super(actionName);
        nodeActions = new HashMap<String, Action>(6);
        // This constructor starts disabled until a selection enables it; the no-argument one keeps
        // AbstractAction's default of enabled.
        enabled = false;
    } //end ActionTreeSelectionListener(actionName)

    protected void updateToolTipText(String nodeName)
    {
        // The tooltip is left unchanged only when all three parts are null; e.g. pre "Open" and
        // node text " for Study1" give "Open for Study1".
        if (null == nodeName && null == preToolTipText && null == postToolTipText)
        {
            return;
        }
        StringBuffer sBuff = new StringBuffer(40);
        if (null != preToolTipText)
        {
            sBuff.append(preToolTipText);
        }
        if (null != nodeName)
        {
            sBuff.append(nodeName);
        }
        if (null != postToolTipText)
        {
            sBuff.append(postToolTipText);
        }
        putValue(Action.SHORT_DESCRIPTION, sBuff.toString());
    } //end updateToolTipText()

    protected void updateSelection(JTree tree, NamedNode treeNode)
    {
        // Nodes without a dialog name disable the action and put "disabled" between the pre and
        // post texts.
        if (null == treeNode || !(treeNode instanceof WithDialogName))
        {
            setEnabled(false);
            updateToolTipText("disabled");
            return;
        } //end if

        if (null == (((WithDialogName) treeNode).getDialogName()))
        {
            setEnabled(false);
            updateToolTipText("disabled");
            return;
        } //end if

        String dialogName = ((WithDialogName) treeNode).getDialogName();

        selectedAction = nodeActions.get(dialogName);

        // An unmapped dialog name falls back to the default action, which may also be null.
        if (null == selectedAction)
        {
            selectedAction = defaultAction;
        } //end if

        if (null == selectedAction)
        {
            // no action to execute
            setEnabled(false);
            updateToolTipText(" is disabled");
            return;
        } //end if

        // The chosen action gets its context before this listener copies its enabled state.
        if (selectedAction instanceof WithNamedNode)
        {
            ((WithNamedNode) selectedAction).setTreeNode(treeNode);
        } //end if

        if (null != tree && selectedAction instanceof WithTree)
        {
            ((WithTree) selectedAction).setTree(tree);
        } //end if

        if (selectedAction instanceof WithMasterModel)
        {
            MasterModel masterModel = Main.getMasterModel();
            ((WithMasterModel) selectedAction).setMasterModel(masterModel);
        } //end if

        // A disabled target also disables this action.
        setEnabled(selectedAction.isEnabled());
        updateToolTipText(" for " + treeNode.getName());
    } //end updateSelection()


///////////////////
// required methods for a TreeSelectionListener

    public void valueChanged(TreeSelectionEvent selectionEvent)
    {
        if (null == selectionEvent)
        {
            return;
        } //end if

        JTree tree = null;
        Object obj = selectionEvent.getSource();

        if (obj instanceof JTree)
        {
            tree = (JTree) obj;
        } //end if

        NamedNode selectedNode = null;

        // A cleared selection has no lead path, so the node stays null and the action is disabled.
        TreePath treePath = selectionEvent.getNewLeadSelectionPath();

        if (null != treePath)
        {
            // The cast expects every node in the tree to be a NamedNode.
            selectedNode = (NamedNode) treePath.getLastPathComponent();
        } //end if

        updateSelection(tree, selectedNode);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        // When disabled or with no chosen target the event is dropped.
        if (enabled && null != selectedAction)
        {
            selectedAction.actionPerformed(actionEvent);
        } //end if

    } //end actionPerformed()

    ////////
    // Attribute assessor methods.

    public void setPreToolTipText(String value)
    {
        this.preToolTipText = value;
    } //end setPreToolTipText()

    public String getPreToolTipText()
    {
        return (this.preToolTipText);
    } //end getPreToolTipText()

    public void setPostToolTipText(String value)
    {
        this.postToolTipText = value;
    } //end setPostToolTipText()

    public String getPostToolTipText()
    {
        return (this.postToolTipText);
    } //end getPostToolTipText()

    public void putNodeActions(String key, Action value)
    {
        if (null == key || null == value)
        {
            return;
        } //end if

        nodeActions.put(key, value);
    } //end putNodeActions()


    public Action getNodeActions(String key)
    {
        // Null or unknown keys give null.
        if (null == key || !nodeActions.containsKey(key))
        {
            return null;
        } //end if

        return (nodeActions.get(key));
    } //end getNodeActions()


    public Action getSelectedAction()
    {
        return (selectedAction);
    } //end getSelectedAction()


    public Action getDefaultAction()
    {
        return (defaultAction);
    } //end getDefaultAction()


    public void setDefaultAction(Action value)
    {
        defaultAction = value;
    } //end setDefaultAction()


} //end ActionTreeSelectionListener()
