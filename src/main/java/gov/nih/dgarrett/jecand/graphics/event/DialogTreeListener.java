/*
 * Watches a tree's selection, its model changes and an optional toggle button, and for the
 * selected node builds a dialog component through a Python interpreter. The component goes into
 * one side of a split pane or into a container panel. A selection, a model event at or under the
 * current selection, and a change of the toggle all end in updateDialogPanel. That method clears
 * the panel, picks a dialog class name from the node or from the script-panel setting, and passes
 * it to createDialogPanel. createDialogPanel binds tree, model, path and node into the
 * interpreter, runs a generated script and takes the component the script yields. The tree is
 * learned from the first selection event, and model events are ignored until then.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithDialogName;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

// ********************** DialogTreeListener ************************************
// This event listener should be attached to the tree to receive events about
// tree nodes being clicked on.  This listener then displays the appropriate
// dialog panel.

public class DialogTreeListener implements ItemListener, TreeModelListener, TreeSelectionListener {
    
    /**
     * Taken from the source of the latest selection event; the model-event handlers do nothing
     * while it is null.
     */
    protected JTree tree = null;
    /**
     * Path whose last component is the node whose dialog is shown.
     */
    protected TreePath treePath = null;
    
    /**
     * When a split pane is set, the built component replaces its right side (or its left when
     * useRightComponent is false) instead of going into dialogPanel.
     */
    protected JSplitPane parentSplitPane = null;
    protected boolean useRightComponent = true;


    /**
     * Container that is cleared and refilled on each update; updateDialogPanel does nothing while
     * it is null.
     */
    protected JComponent dialogPanel = null;

    /**
     * Toggle that, while selected, switches the shown dialog to a script panel.
     */
    protected AbstractButton viewScript = null;
    /**
     * Fallback class name used when the node has no String "scriptPanelName" metadata.
     */
    protected String scriptPanelName = "RunScriptPanel";
    
    protected PythonInterpreter interp = null;
    
    // --------------------------------------------------------------------------
    public DialogTreeListener() {
	// A single interpreter, fetched under the name "ConfigSetup", serves every build made by this
	// listener.
	interp = InterpreterFactory.getPython( "ConfigSetup" );
    }
    
    // --------------------------------------------------------------------------
    protected String pythonCreateScript( String className ) {
	// Builds the script as a format string: each %n becomes the platform line separator, and the
	// single %s takes the class name, so for "RunScriptPanel" the dict entry reads "className" :
	// "RunScriptPanel". The names treeModel, treePath, treeNode and tree must be bound in the
	// interpreter before the script runs.
	StringBuffer sBuff = new StringBuffer( 80 );
	sBuff.append( "import nmr.object as object%n" );
	sBuff.append( "import nmr.gui as gui%n" );
	sBuff.append( "%n" );
	sBuff.append( "import gov.nih.dgarrett.jecand.utility.ObjectCache as ObjectCache" );
	sBuff.append( "%n" );
	sBuff.append( "userData = {%n" );
	sBuff.append( "      \"className\"           : \"%s\",%n" ); 
	sBuff.append( "      \"__treeModel\"         : treeModel,%n" );
	sBuff.append( "      \"__treePath\"         : treePath,%n" );
	sBuff.append( "      \"__treeNode\"          : treeNode,%n" );
	sBuff.append( "      \"__tree\"              : tree,%n" );
	sBuff.append( "   }%n" );
	sBuff.append( "%n" );
	sBuff.append( "childNodePyObj = gui.createFromPyMap( userData )%n" );
	return String.format( sBuff.toString(), className );
    }
    
    // --------------------------------------------------------------------------
    protected void createDialogPanel( String className, TreeNode treeNode ) {
	// Needs a class name, a tree and somewhere to put the result; a split pane alone is enough,
	// even without dialogPanel.
	if( null == className || null == tree || (null == dialogPanel && null == parentSplitPane) ) {
	    return;
	}
	String pyScript = pythonCreateScript( className );

	// The application's master model is used first; failing that, the tree's model is cast, which
	// throws if that model is not a MasterModel.
	MasterModel masterModel = Main.getMasterModel();
	// masterModel is referenced by scripts used to construct EntityPanel containing
	// nodes
	InterpreterFactory.set( "tree", tree, interp );
	if( null == masterModel && null != tree ) {
	    masterModel = (MasterModel) tree.getModel();
	}
	if( null != masterModel ) {
	    InterpreterFactory.set( "treeModel", masterModel, interp );
	}
	// Path and node are bound only when present, so a null leaves any earlier binding in the
	// shared interpreter in place.
	if( null != treePath ) {
	    InterpreterFactory.set( "treePath", treePath, interp );
	}
	if( null != treeNode ) {
	    InterpreterFactory.set( "treeNode", treeNode, interp );
	}
	// Runs the script, reads childNodePyObj back and then its javaObject attribute, converting
	// that to a Component; a result that is not a Component is dropped without being shown.
	interp.exec( pyScript );
	PyObject childNodePyObj = InterpreterFactory.get( "childNodePyObj", interp );
	PyObject pyObj = InterpreterFactory.get( "javaObject", childNodePyObj );
	Object javaObject = InterpreterFactory.toJava( java.awt.Component.class, pyObj );
	if( null != javaObject && javaObject instanceof java.awt.Component ) {
	    if( null != parentSplitPane ) {
		if( useRightComponent ) {
		    parentSplitPane.setRightComponent( (java.awt.Component) javaObject );
		} else {
		    parentSplitPane.setLeftComponent( (java.awt.Component) javaObject );
		}
	    } else {
		dialogPanel.add( (java.awt.Component) javaObject );
	    }
	}
    }
    
    // --------------------------------------------------------------------------
    protected void updateDialogPanel() {
	// Needs a panel, a path and a tree; otherwise nothing is cleared.
	if( null == dialogPanel || null == treePath || null == tree ) {
	    return;
	}
	Object test = treePath.getLastPathComponent();
	// The panel is emptied before the node is examined, so each early return below leaves it
	// blank.
	dialogPanel.removeAll();
	NamedNode treeNode = null;
	String dialogName = null;

	if( null != test && test instanceof NamedNode ) {
	    treeNode = (NamedNode) test;
	}

	if( null == treeNode ) {
	    dialogPanel.revalidate();
	    dialogPanel.repaint();
	    return;
	}

	// Normal case: the node names its own dialog; a node without WithDialogName gets none unless
	// the script toggle is on.
	if( treeNode instanceof WithDialogName ) {
	    dialogName = ((WithDialogName) treeNode).getDialogName();
	}
	
	// A selected toggle overrides that name with the node's "scriptPanelName" metadata when it is
	// a String, else with this listener's scriptPanelName, "RunScriptPanel" by default.
	if( null != viewScript && viewScript.isSelected() ) {
	    test = treeNode.getMetaData( "scriptPanelName" );
	    if( null != test && test instanceof String ) {
		dialogName = (String) test;
	    } else {
		dialogName = scriptPanelName;
	    }
	}

	if( null == dialogName ) {
	    // Shown empty: the cleared panel is repainted.
	    dialogPanel.revalidate();
	    dialogPanel.repaint();
	    return;
	}

	createDialogPanel( dialogName, treeNode );
	// revalidate lays out the new child and repaint draws it.
	dialogPanel.revalidate();
	dialogPanel.repaint();
    }
    
    // **************************************************************************
    public void valueChanged( final TreeSelectionEvent treeEvent ) {
	// Records the source tree, which the model-event handlers need later, then shows the dialog
	// for the event's path.
	if( null == treeEvent ) {
	    return;
	}
	Object source = treeEvent.getSource();
	if( null == source || !(source instanceof JTree) ) {
	    return;
	}

	tree = (JTree) source;
	TreePath treePath = treeEvent.getPath();
	setTreePath( treePath );
    }

    // **************************************************************************
    public void itemStateChanged( final ItemEvent itemEvent ) {
	// Rebuilds only for the registered toggle and only after a path has been set; selecting and
	// deselecting both trigger it.
	if( null == treePath || null == itemEvent || null == viewScript ) {
	    return;
	}

	Object sourceObj = itemEvent.getSource();
	if( sourceObj == viewScript ) {
	    updateDialogPanel();
	}
    }
    
    // ==========================================================================
    public void treeNodesChanged( final TreeModelEvent treeEvent ) {
	// Rebuilds only when the event path is the selection or lies beneath it (isDescendant is true
	// when the event path extends the selection path); the shown path then becomes the event's
	// path, not the selection path.
	if( null == treeEvent || null == tree ) {
	    return;
	}
	TreePath treePath = treeEvent.getTreePath();
	TreePath selectionPath = tree.getSelectionPath();
	if( null == selectionPath ) {
	    return;
	}
	if( selectionPath.equals( treePath) || selectionPath.isDescendant( treePath ) ) {
	    setTreePath( treePath );
	}
    }
    
    // ==========================================================================
    public void treeNodesInserted( final TreeModelEvent treeEvent ) {
	// Same rule as treeNodesChanged.
	if( null == treeEvent || null == tree ) {
	    return;
	}
	TreePath treePath = treeEvent.getTreePath();
	TreePath selectionPath = tree.getSelectionPath();
	if( null == selectionPath ) {
	    return;
	}
	if( selectionPath.equals( treePath) || selectionPath.isDescendant( treePath ) ) {
	    setTreePath( treePath );
	}
    }
    
    // ==========================================================================
    public void treeNodesRemoved( final TreeModelEvent treeEvent ) {
	// Same rule as treeNodesChanged.
	if( null == treeEvent || null == tree ) {
	    return;
	}
	TreePath treePath = treeEvent.getTreePath();
	TreePath selectionPath = tree.getSelectionPath();
	if( null == selectionPath ) {
	    return;
	}
	if( selectionPath.equals( treePath) || selectionPath.isDescendant( treePath ) ) {
	    setTreePath( treePath );
	}
    }
    
    // ==========================================================================
    public void treeStructureChanged( final TreeModelEvent treeEvent ) {
	// Same rule as treeNodesChanged.
	if( null == treeEvent || null == tree ) {
	    return;
	}
	TreePath treePath = treeEvent.getTreePath();
	TreePath selectionPath = tree.getSelectionPath();
	if( null == selectionPath ) {
	    return;
	}
	if( selectionPath.equals( treePath) || selectionPath.isDescendant( treePath ) ) {
	    setTreePath( treePath );
	}
    }
    
    // **************************************************************************
    public void setTreePath( TreePath value ) {
	// Every path change rebuilds at once; a null path is stored, but the panel is left as it was.
	treePath = value;
	updateDialogPanel();
    }
    // **************************************************************************
    public TreePath getTreePath() {
	return treePath;
    }
    
    // **************************************************************************
    public void setDialogPanel( JComponent value ) {
	// Setting the panel does not trigger a rebuild; the next path change fills it.
	dialogPanel = value;
    }
    // **************************************************************************
    public JComponent getDialogPanel() {
	return dialogPanel;
    }
    
    // **************************************************************************
    public void setParentSplitPane( JSplitPane value ) {
	parentSplitPane = value;
    }
    // **************************************************************************
    public JSplitPane getParentSplitPane() {
	return parentSplitPane;
    }
    
    // **************************************************************************
    public void setUseRightComponent( boolean value ) {
	useRightComponent = value;
    }
    // **************************************************************************
    public boolean getUseRightComponent() {
	return useRightComponent;
    }
    
    // **************************************************************************
    public void setViewScript( AbstractButton value ) {
	/* Only one viewScript per DialogTreeListener */
	if( null != viewScript ) {
	    // Detaches from the old button first so it no longer triggers rebuilds, then listens to
	    // the new one; null just detaches.
	    viewScript.removeItemListener( this );
	}
	viewScript = value;
	if( null != viewScript ) {
	    viewScript.addItemListener( this );
	}
    }
    // **************************************************************************
    public AbstractButton getViewScript() {
	return viewScript;
    }
    
    // **************************************************************************
    public void setScriptPanelName( String value ) {
	scriptPanelName = value;
    }
    // **************************************************************************
    public String getScriptPanelName() {
	return scriptPanelName;
    }
    
}
