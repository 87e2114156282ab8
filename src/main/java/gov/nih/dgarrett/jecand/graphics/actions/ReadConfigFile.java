/*
 * Lets the user pick a Python file, runs it in the "ConfigSetup" interpreter, and adds the Java
 * node it builds to the master model as a study. The script must leave a variable rootNode whose
 * javaObject attribute converts to a NamedNode. After adding it, the first experiment of the new
 * file is expanded and selected in the tree set through setJTree.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.io.SuffixFileFilter;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class ReadConfigFile extends AbstractAction
                               implements Action
 {

	protected JTree jTree = null;


    /**
     * Both constructors fetch the interpreter under the name "ConfigSetup"; every file this action
     * reads is executed in it.
     */
    protected PythonInterpreter interp = null;

	// Constructors
	public ReadConfigFile() {
		super("Read");

		interp = InterpreterFactory.getPython(
		                 "ConfigSetup"        );
	}

	public ReadConfigFile(String name) {
		super( name );

		interp = InterpreterFactory.getPython(
		                 "ConfigSetup"        );
	}

   public void actionPerformed( ActionEvent actionEvent ) {


	   // The chooser starts in the JVM's working directory and offers only .py files by default.
	   String currentDir = System.getProperty("user.dir");
	   JFileChooser chooser = 
	                    new JFileChooser( currentDir );
	 
 	   SuffixFileFilter fileFilter = new SuffixFileFilter(
	                             new String[] { ".py" },
						 "Python Files (*.py)" );
	   chooser.setFileFilter( fileFilter );

	   JRootPane rootPane = null;
	   Object source = actionEvent.getSource();
	   if ( null != source
			   && source instanceof JComponent ) {
		   rootPane = ((JComponent)source).getRootPane();
	   }
	   int option =
		   chooser.showOpenDialog(rootPane);
	   if ( JFileChooser.APPROVE_OPTION != option ) {
		   return;
	   }

	   // The tree and model are checked only after the user approves a file, so a misconfigured
	   // action still shows the chooser.
	   if ( null == jTree ) {
		   System.out.println(
				 "ReadConfigFile.actionPerformed:" +
			                 " Missing jTree"         );
		   return;
	   }

	   MasterModel masterModel = Main.getMasterModel();
	   if ( null == masterModel ) {
		   System.out.println(
				"ReadConfigFile.actionPerformed:" +
		                 " masterModel is null"    );
		   return;
	   }

	   File file = chooser.getSelectedFile();
	   if ( null == file ) {
		   System.out.println(
				"ReadConfigFile.actionPerformed:" +
		                 " file is null"           );
		   return;
	   }

	   NamedNode filesNode = 
	             masterModel.getFilesNode();
	   if ( null == filesNode ) {
		   System.out.println(
				"ReadConfigFile.actionPerformed:" +
		               " Missing filesNode"        );
		   return;
	   }

	   String name = null;
      String fileName = file.getName();
      String pathName = file.getPath();
      // If no child of the files node has the short file name, that name is used. Otherwise the
      // file is refused either way: with the "already Read" message when a child also has the full
      // path as its name, and with the "already read in" message when none does. For example,
      // reading /a/x.py when x.py is already loaded is refused even if it came from another
      // folder.
      NamedNode childNode = filesNode.getChildWithName(
                                         fileName );
      if ( null == childNode ) {
         name = fileName;
      } else {
         childNode = filesNode.getChildWithName(
                                            pathName );
         if ( null != childNode ) {
            name = fileName;
         }
      }
      if ( null != childNode ) {
         System.out.println(
             "ReadConfigFile.actionPerformed:" +
              " file already Read"  );
         System.out.println(
              "   Short name: " + fileName         );
         System.out.println(
              "   Full name:  " + pathName         );
         return;
      }
	   if ( null == name ) {
	 	   System.out.println(
	 	       "ReadConfigFile.actionPerformed:" +
		          " file already read in"            );
		   return;
	   }
   
      // Exceptions thrown by the script propagate out of actionPerformed.
      interp.execfile( pathName );

	   PyObject treePyObj = InterpreterFactory.get(
							                    "rootNode", interp );
	   if ( null == treePyObj ) {
	    System.out.println(
         "Warning Unable to get 'rootNode'" );
		   return;
	   }

	   PyObject pyObj = InterpreterFactory.get(
							                    "javaObject", treePyObj );
	   NamedNode fileNode = (NamedNode)
		           InterpreterFactory.toJava( NamedNode.class, 
	                                             pyObj );
	   if ( null == fileNode ) {
	     System.out.println(
          "Warning Unable to convert PyObject into Java");
		   return;
	   }
      // The node takes the short file name, the same name the duplicate check compares against.
      fileNode.setName( fileName );

      masterModel.addStudy( fileNode );

      NamedNode experimentsNode =
                   masterModel.fileNodeToExperimentsNode(
                                        fileNode         );
      // Only the first child of the experiments node is expanded and selected; a file with no
      // experiments leaves the tree selection unchanged.
      if ( null != experimentsNode 
                 && 0 != experimentsNode.getChildCount() ) {
         TreePath treePath = AbstractNode.getTreePath(
                (NamedNode)experimentsNode.getChildAt( 0 ));
         if ( null != treePath )	{
		      jTree.expandPath( treePath );
            jTree.setSelectionPath( treePath );
         }
      }

   }


	// Setters and Getters
	public void setJTree(JTree jTree) {
		this.jTree = jTree;
	}
	public JTree getJTree() {
		return jTree;
	}

}
