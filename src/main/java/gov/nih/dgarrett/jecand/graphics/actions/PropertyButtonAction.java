/*
 * Opens a modal OK/Cancel dialog built by a PropertyRow for one tree node, saves edits when the
 * user confirms, and refreshes the label of the button that was pressed. It also builds a small
 * Python script text from a format template. The row, node and master model are set through
 * setters, and all three must be present before the action does anything.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyRow;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

/**
 * Uses a propertyRow to Query the user for input.
 */

public class PropertyButtonAction extends AbstractAction implements Action,
                  WithMasterModel, WithNamedNode {

	protected PropertyRow propertyRow = null;

	protected NamedNode treeNode = null;
	
	protected MasterModel masterModel = null;

	// Constructors
	public PropertyButtonAction() {
	}

	public PropertyButtonAction(String name) {
		super(name);
	}

   public void actionPerformed( ActionEvent actionEvent ) {

	   if ( null == propertyRow
	              || null == masterModel
				  || null == treeNode       ) {
		   return;
	   }

	   // The row supplies the dialog body; if that component also accepts a master model, it
	   // receives this action's model before display.
	   JComponent queryMessage
	                  = propertyRow.createQueryMessage(
	                                    treeNode  );
	   if ( queryMessage instanceof WithMasterModel ) {
		   ((WithMasterModel)queryMessage).setMasterModel(
		                                           masterModel );
	   }

	   String name = this.propertyRow.getName();
	   JRootPane rootPane = null;
	   Object source = actionEvent.getSource();
	   if ( null != source
			   && source instanceof JComponent ) {
		   rootPane = ((JComponent)source).getRootPane();
	   }

	   int option = JOptionPane.showConfirmDialog( rootPane,
				   queryMessage, name,
				   JOptionPane.OK_CANCEL_OPTION,    
				   JOptionPane.PLAIN_MESSAGE  );

	   // Any answer other than OK or YES, including closing the dialog, returns without saving.
	   if ( JOptionPane.OK_OPTION != option
			   && JOptionPane.YES_OPTION != option ) {
		   return;
	   }
	   
	   // Only a PropertyPanel body is saved; other query components are shown but nothing is
	   // written back.
	   if ( queryMessage instanceof PropertyPanel ){
		   // Save the edited properties
		   PropertyPanel propertyPanel = 
		                 (PropertyPanel)queryMessage;
		   propertyPanel.saveProperties();
	   }
	   
	   // Reset button text
	   if ( null != source
			   && source instanceof AbstractButton  ) {
		   AbstractButton button = (AbstractButton)source;
		   
		   // The label is rebuilt from the node after saving so the button shows the new value.
		   String text =
			   propertyRow.createLabelText( treeNode );
		   button.setText( text );
	   }
	   

   }

   /**
    * Template slots are filled in order, className first and then childName. For className "Peak"
    * and childName "p1", the map lines read "className" : "Peak" and "setProperty.name" : "p1". %n
    * becomes the platform line separator; the ObjectCache import line has no %n of its own and is
    * ended by the following "%n" append.
    */
   public String createPythonScript( 
                        String childName, String className) {
      StringBuffer sBuff = new StringBuffer( 80 );
      sBuff.append(
         "import nmr.object as object%n");
      sBuff.append(
         "import nmr.gui as gui%n");
      sBuff.append(
         "%n");
      sBuff.append(
         "import gov.nih.dgarrett.jecand.utility.ObjectCache as ObjectCache");
      sBuff.append(
         "%n");
      sBuff.append(
         "userData = {%n");
      sBuff.append(
         "      \"className\"           : \"%s\",%n");
      sBuff.append(
         "      \"setProperty.name\"    : \"%s\",%n");
      sBuff.append(
         "   }%n");
      sBuff.append(
         "%n");
      sBuff.append(
         "childNodePyObj = gui.createFromPyMap( userData )%n");

      return String.format( sBuff.toString(),
             className, childName );
   }

	public void setTreeNode(NamedNode value) {
		treeNode = value;
	}
	public NamedNode getTreeNode() {
		return treeNode;
	}

	public void setMasterModel(MasterModel value) {
	     masterModel = value;	     
	}

	public MasterModel getMasterModel() {
		return masterModel;
	}


	public void setPropertyRow(PropertyRow propertyRow) {
		this.propertyRow = propertyRow;
	}
	public PropertyRow getPropertyRow() {
		return propertyRow;
	}


}
