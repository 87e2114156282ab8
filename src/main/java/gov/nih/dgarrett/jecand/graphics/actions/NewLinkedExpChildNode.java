/*
 * Adds a linked group child, together with its first experiment node, under the current config
 * tree node. actionPerformed asks for the group name, child type and experiment name. It then
 * builds a Python script with createPythonScript and runs it in the inherited interpreter, which
 * produces the Java node. The node is appended to the inherited tree node through the master model
 * and, when a tree is set, selected.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.NameQueryPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.NewChildQueryPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithChildType;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTree;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.python.core.PyObject;

public class NewLinkedExpChildNode extends ConfigNewChild implements Action, WithTree, WithMasterModel, WithNamedNode {
	protected JTree tree = null;

	public NewLinkedExpChildNode() {
		super();
	}

	public NewLinkedExpChildNode( String name ) {
		super( name );
	}

	@Override
	public void actionPerformed( ActionEvent actionEvent ) {
		System.out.println( "NewLinkedExpChildNode.actionPerformed: " );
		System.out.println( "   treeNode is: " + treeNode );

		// Only nodes implementing WithChildType can map the chosen type to a class name, so any
		// other node ends the action silently.
		if ((null == treeNode) || !(treeNode instanceof WithChildType ) ) {
			return;
		}

		Box box = Box.createVerticalBox();
		NewChildQueryPanel linkedGroup = new NewChildQueryPanel( treeNode );
		linkedGroup.setNameLabelText( "Linked Group Name" );
		box.add( linkedGroup );
		box.add( Box.createVerticalStrut( 5 ) );

		NameQueryPanel expName = new NameQueryPanel();
		expName.setNameLabelText( "First Exp Name" );
		expName.setTitleLabelText( "" );
		box.add( expName );

		JRootPane rootPane = null;
		Object source = actionEvent.getSource();
		if ((null != source) && (source instanceof JComponent)) {
			rootPane = ((JComponent) source).getRootPane();
		}

		if (null == masterModel) {
			System.out.println( "NewLinkedExpChildNode.actionPerformed: Missing masterModel" );
			return;
		}
		System.out.println( "NewLinkedExpChildNode.actionPerformed: " );
		System.out.println( "   source is:  " + ObjectFactory.className(source) );
		System.out.println( "   treeNode is: " + (( null == treeNode ) ? "null" : treeNode.toString() ) );
		System.out.println( "   source is a:   " + ObjectFactory.className(source) );

		int option = JOptionPane.showConfirmDialog(
				rootPane,
				box,
				"New Linked Group . . .",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
    	// Cancel or close leaves the model untouched.
    	if ( (JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option) || (JOptionPane.CLOSED_OPTION == option) ) {
			return;
		}

    	String childName = linkedGroup.getChildName();
    	String typeName = linkedGroup.getDialogPanels();
    	String firstExpName = expName.getName();

    	// The type string returned by the query panel picks the class name for the new child.
    	String className = ((WithChildType) treeNode).getChildType( typeName );
    	String pyScript = createPythonScript( childName, className, firstExpName );

        // The script binds childNodePyObj, and the Java node is read from its javaObject
        // attribute.
        interp.exec( pyScript );

        PyObject childNodePyObj = InterpreterFactory.get( "childNodePyObj", interp );
        PyObject pyObj = InterpreterFactory.get( "javaObject", childNodePyObj );
        NamedNode childNode = (NamedNode) InterpreterFactory.toJava( NamedNode.class, pyObj );

        if ( null != childNode ) {
			// Inserting at the current child count appends the node as the last child.
			masterModel.insertNodeInto( childNode, treeNode, treeNode.getChildCount() );
			// The type name is stored as metadata on the new node, after it has been inserted.
			childNode.putMetaData( "type", typeName );

			// show the new node
	        if ( null != tree ) {
	          TreeNode[] pathToChild = childNode.getPath();
	          TreePath childPath = new TreePath( pathToChild );

	          tree.setSelectionPath( childPath );
	        }
		}
	}

	/**
	 * The %n tokens become platform line separators, and the three %s slots are filled in order
	 * with the class name, the group name and the first experiment name. The user's text goes in
	 * as format arguments, so a % in a name is not read as format syntax.
	 */
	public String createPythonScript( String childName, String className, String firstExpName ) {
		StringBuffer sBuff = new StringBuffer( 80 );

		sBuff.append( "import nmr.object as object%n" );
		sBuff.append( "import nmr.gui as gui%n" );
		sBuff.append( "import nmr.configTree as configTree%n" );
		sBuff.append( "%n" );
		// This line is a Python comment and does nothing when run.
		sBuff.append( "# import gov.nih.dgarrett.jecand.utility.ObjectCache as ObjectCache" );
		sBuff.append( "%n" );
		sBuff.append( "userData = {%n" );
		sBuff.append( "      \"className\"           : \"%s\",%n" );
		sBuff.append( "      \"setProperty.name\"    : \"%s\",%n" );
		sBuff.append( "      \"nodes\"               : [%n" );
		// The nested entry becomes the first experiment node, named with the value entered in the
		// dialog.
		sBuff.append( "         { \"className\"           : \"StudyExpNameNode\",%n" );
		sBuff.append( "           \"setProperty.name\"    : \"%s\",%n" );
		sBuff.append( "         },%n" );
		sBuff.append( "      ],%n" );
		sBuff.append( "   }%n" );
		sBuff.append( "%n" );
		sBuff.append( "childNodePyObj = gui.createFromPyMap( userData )%n" );
		return String.format( sBuff.toString(), className, escapePy( childName ), escapePy( firstExpName ) );
	}

	// Escapes a value for use inside a double-quoted Python string literal
	private static String escapePy( String value ) {
		if ( null == value ) {
			return null;
		}
		// Backslashes are doubled first, so that the backslashes added by the later replacements
		// are not doubled again. For example, a"b becomes a\"b, and a line break becomes \n.
		return value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ).replace( "\n", "\\n" ).replace( "\r", "\\r" );
	}

	// WithTree
	@Override
   public void setTree( JTree value ) {
		// When this stays null, a new child is still inserted but is not selected.
		this.tree = value;
	}

	@Override
    public JTree getTree() {
		return tree;
	}
}
