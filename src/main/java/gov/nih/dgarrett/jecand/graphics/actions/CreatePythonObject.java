/*
 * Runs a short Python script in the "ConfigSetup" interpreter that builds an object from a class
 * name, after optionally setting a global variable. The tree, class name and variable triple come
 * in through the setters. actionPerformed generates the script with createPythonScript, executes
 * it and stores the resulting childNodePyObj in childPyObj for getChildPyObj.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.script.InterpreterFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTree;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Creates a Python object and stores in specific Python variable.
 * 
 */
public class CreatePythonObject extends AbstractAction  implements Action {

	protected JTree  tree = null;

	protected String className = null;
	
	/**
	 * Scope, name and value of an optional global; the setGlobalVariable line is written only when
	 * all three are non-null.
	 */
	protected String varScope = null;
	protected String varName  = null;	
	Object           varValue = null;
	
	protected PythonInterpreter interp = null;
	
	protected PyObject childPyObj = null;
	
	public CreatePythonObject() {
		super();
		interp   = InterpreterFactory.getPython( "ConfigSetup");
	}
		
	public CreatePythonObject(String name) {
		super(name);
		interp   = InterpreterFactory.getPython( "ConfigSetup");
	}	
			
	/**
	 * Performs the action. Runs a Python script which creates an object of the
	 * class className and keeps it in childPyObj.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent actionEvent) {
							
	    // Cleared first, so a run that stops early leaves null rather than the previous object.
	    childPyObj = null;   											
		if ( null == tree  ||  null == className ) {
			return;
		}
		
		if ( null != tree ) {
			// The generated script refers to the Python name tree, so the tree is bound in the
			// interpreter before execution.
			InterpreterFactory.set("tree", tree, interp);
		}
		
		String pyScript = createPythonScript( className);
		interp.exec( pyScript);
		
		childPyObj = InterpreterFactory.get("childNodePyObj", interp);
	}
	
	public String createPythonScript(String className) {
	
		StringBuffer sBuff = new StringBuffer( 80);		
		
		// The whole text is one format string: each %n becomes a line separator, and the single %s
		// is filled with className at the end.
		sBuff.append( "import nmr.object as object%n");
		sBuff.append( "import nmr.gui as gui%n");
		sBuff.append( "%n");
		
		if ( null != varScope  &&  null != varName  &&  null != varValue) {
	       String frmt = "object.setGlobalVariable( \"%s\", \"%s\", %s)%n";
	       // The variable line is formatted at once, and any percent sign left in it is doubled so
	       // the final String.format prints it literally instead of reading it as a format code.
	       sBuff.append( String.format( frmt, varScope, varName, varValue.toString()).replace( "%", "%%") );
	       sBuff.append( "%n");
		}
		
		sBuff.append( "userData = {%n");
		sBuff.append( "      \"className\"           : \"%s\",%n");
		// The __tree entry is added to userData only when a tree is set.
		if ( null != tree ) {
			sBuff.append( "      \"__tree\"              : tree,%n");
		}
		sBuff.append( "   }%n");
		sBuff.append( "%n");

		sBuff.append( "childNodePyObj = gui.createFromPyMap( userData )%n");
			
		return String.format( sBuff.toString(), className );
	}
	
	public void   setTree(JTree value) {
		tree = value;
	}
	
	public JTree  getTree() {
		return   tree;
	}	
	
	public void   setClassName(String value) {
		className = value;
	}
	
	public String getClassName() {
		return   className;
	}	
	
	public void     setChildPyObj( PyObject value ) {
		childPyObj = value;
	}
	
	public PyObject getChildPyObj() {
		return   childPyObj;
	}	
	
	public void setName(String value) {
		this.putValue( Action.NAME, value);
	}
	
	public String getName() {
		return (String)getValue( Action.NAME);
	}	

	public void setVarScope(String value) {
		varScope = value;
	}
	
	public String getVarScope() {
		return varScope;
	}	
	
	public void setVarName(String value) {
		varName = value;
	}
	
	public String getVarName() {
		return varName;
	}				
	
	public void setVarValue( Object value) {
		varValue = value;
	}
	
	public Object getVarValue() {
		return varValue;
	}			
}
