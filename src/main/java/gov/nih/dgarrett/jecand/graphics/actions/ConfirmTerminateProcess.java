/*
 * Asks the user to confirm stopping a running process, and on confirmation stops it and marks its
 * tree node as terminated. The Execute comes from setExecutable, or from setTreeNode when the
 * node's "execute" property holds one. actionPerformed shows an OK/Cancel dialog, calls stop only
 * after OK, then records "state" and "endTime" on the node through masterModel. dialogCancelled
 * lets the caller find out afterwards how the last confirmation ended.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.Execute;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

/**
 * Confirm with user terminate a process.
 * <p>
 * 
 */
public class ConfirmTerminateProcess extends AbstractAction implements Action,
    WithMasterModel, WithNamedNode {

    /*********************
     * Attributes
     ********************/

    protected NamedNode treeNode = null;

    protected MasterModel masterModel = null;

    /**
     * setTreeNode replaces this only when the node's "execute" property is an Execute; otherwise
     * an earlier value, including one given through setExecutable, stays.
     */
    protected Execute   executable = null;

    /**
     * Starts true. When actionPerformed returns early because there is no executable, this keeps
     * whatever value it had from the previous run.
     */
    protected boolean   dialogCancelled = true;


    /*********************
     * Methods
     ********************/

    /**
     * Constructor
     */
    public ConfirmTerminateProcess() {
    }


    /**
     * Constructor
     */
    public ConfirmTerminateProcess( final String name ) {
        super(name);
    }


    public void actionPerformed( final ActionEvent actionEvent ) {

        final Object source = actionEvent.getSource();

        System.out.println("ConfirmTerminateProcess.actionPerformed: ");
        System.out.println("   treeNode path:   " +
                AbstractNode.getTreePath(treeNode));
        System.out.println("   source is a:     " + ObjectFactory.className(source));
        System.out.println("   executable.name: " + ( null == executable ? "Null" : executable.getName()));
        // With no process to stop, no dialog is shown and nothing changes.
        if ( null == executable ) {
            return;
        }

        JRootPane rootPane = null;
        if ( null != source && source instanceof JComponent ) {
            rootPane = ((JComponent) source).getRootPane();
        }

        // Reset before the dialog, so every way out other than OK leaves it true.
        dialogCancelled = true;
        final JLabel queryLabel =
                new JLabel("Stop Process " + executable.getName() + "?");

        final int option =
                JOptionPane.showConfirmDialog(rootPane, queryLabel,
                        "Terminate Process . . .",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if ( JOptionPane.CANCEL_OPTION == option ||
                JOptionPane.CLOSED_OPTION == option ||
                JOptionPane.NO_OPTION == option ) {

            return;
        }

        dialogCancelled = false;
        // Stop is called only after OK. The node is marked terminated after this call returns.
        executable.stop();

        if ( null != treeNode) {
            // Both updates go through masterModel, which may be null if none was set. endTime is
            // the current time in milliseconds since the epoch, boxed as a Long.
            treeNode.setProperty(masterModel, "state", "Terminated");
            treeNode.setProperty(masterModel, "endTime", Long.valueOf(System.currentTimeMillis()));
        }
    }


    /**
     * Implement WithNamedNode
     */
    public void setTreeNode( final NamedNode value ) {
        treeNode = value;

        if ( null != treeNode ) {
            final Object obj = treeNode.getProperty("execute");
            // A missing property or one of another type leaves executable unchanged.
            if ( null != obj && obj instanceof Execute ) {
                executable = (Execute) obj;
            }
        }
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
     * Set by actionPerformed
     * <p>
     * Was the confirm dialog cancelled?
     */
    public void setDialogCancelled( final boolean value ) {
        // Lets a caller preset the flag. Each confirmed dialog run overwrites it.
        dialogCancelled = value;
    }


    /**
     * Set by actionPerformed
     * <p>
     * Was the confirm dialog cancelled?
     */
    public boolean isDialogCancelled() {
        return dialogCancelled;
    }


    public void setExecutable( final Execute value ) {
        executable = value;
    }


    public Execute getExecutable() {
        return executable;
    }

}
