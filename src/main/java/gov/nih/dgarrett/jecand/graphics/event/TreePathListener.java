/*
 * Abstract TreeModelListener bound to one TreePath. For node changes, insertions and removals, it
 * tests whether the event's path lies at or below that path. Each of those three handlers returns
 * early on a null event, on an unset path, or on an event path outside the subtree.
 * treeStructureChanged checks only for a null event. The path is set with setTreePath; while it is
 * null, the node handlers return at once.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tree model listener bound to one TreePath.
 */
public abstract class TreePathListener
    implements TreeModelListener
{
    /**
     * The root of the watched subtree; null until setTreePath is called.
     */
    protected TreePath treePath = null;

    /* (non-Javadoc)
     * @see javax.swing.event.TreeModelListener#treeNodesChanged(javax.swing.event.TreeModelEvent)
     */
    public void treeNodesChanged(TreeModelEvent treeEvent) {
        if(  null == treeEvent ) {
             return;
        }
        if(  null == this.treePath ) {
            return;
        }
        // Is the event a descendant of treePath?
        TreePath eventPath = treeEvent.getTreePath();
        // isDescendant is true when the event path equals treePath or extends it. For example,
        // treePath [root, a] accepts [root, a] and [root, a, b] but rejects [root, c].
        if(  !this.treePath.isDescendant( eventPath ) ) {
            return;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event.TreeModelEvent)
     */
    public void treeNodesInserted(TreeModelEvent treeEvent) {
        if(  null == treeEvent ) {
             return;
        }
        if(  null == this.treePath ) {
            return;
        }
        // Is the event a descendant of treePath?
        TreePath eventPath = treeEvent.getTreePath();
        if(  !this.treePath.isDescendant( eventPath ) ) {
            return;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TreeModelListener#treeNodesRemoved(javax.swing.event.TreeModelEvent)
     */
    public void treeNodesRemoved(TreeModelEvent treeEvent) {
        if(  null == treeEvent ) {
             return;
        }
        if(  null == this.treePath ) {
            return;
        }
        // Is the event a descendant of treePath?
        TreePath eventPath = treeEvent.getTreePath();
        if(  !this.treePath.isDescendant( eventPath ) ) {
            return;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
     */
    public void treeStructureChanged(TreeModelEvent treeEvent) {
        if(  null == treeEvent ) {
             return;
        }
    }

    public void setTreePath( TreePath value ) {
        this.treePath = value;
    }

    public TreePath getTreePath() {
        return treePath;
    }

}
