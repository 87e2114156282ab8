/*
 * Copies the study, experiment or other property selected in an index tree, then opens an edit
 * window on the copy. actionPerformed reads the selection through the tree's IndexModel and the
 * shared MasterModel, and asks in a loop for a name that is not already taken. It then calls the
 * matching copy method on MasterModel and hands the new node to EditEntityAction to build the edit
 * panel. createWindowListener wires that panel's buttons: OK saves and writes the copy's file, and
 * Cancel deletes the copy again. setIndexTree must be called first, or the action does nothing.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.FilesAffectedByChange;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class CopyEntityAction  extends AbstractAction  implements Action, WithIndexTree {
	
	/**
	 * Tree whose selection is copied; actionPerformed casts its model to IndexModel.
	 */
	protected JTree indexTree = null;
			
	public CopyEntityAction() {
		super();
	}
	
	/**  
	 * 
	 * @param name The name of the action, used in the GUI.
	 */
	public CopyEntityAction(String name) {
		super(name);
	}	
	
	/**
	 * Creates the window listener for the Panel ACTION_COPY. 
	 * 
	 * @param windowMaker The windows maker.
	 * @param entityTypeName The type name of the entity being copied.
	 * @param masterModel The model being editing.
	 * 
	 * @return The window listener if successful, null if failed.
	 */
	public static NonModalWindowListener
	createWindowListener(final WindowMaker     windowMaker,
						 final String          entityTypeName,
						 final MasterModel	   masterModel) {

		// Returns null when there is no window maker or property panel, and actionPerformed then
		// skips showing the window.
		if ( null == windowMaker) {
			return null;
		}
		
		final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
		if ( null == propertyPanel) {
			return null;
		}

		NamedNode entityNode;
		NamedNode fileNode;
		NamedNode studyNode;
		
		// Without a model all three nodes stay null and are passed on as null to the button
		// actions.
		if ( null != masterModel) {
			entityNode = windowMaker.getEntityNode();
			
			// A file node stands for its study, so it is its own file node and its study comes
			// from fileNodeToStudyNode. Any other node is resolved upward to its file and root
			// study.
			if ( masterModel.isFileNode( entityNode)) {
				fileNode  = entityNode; 
				studyNode = masterModel.fileNodeToStudyNode( entityNode); 
			}		
			else {
				fileNode  = masterModel.getFileNode( entityNode);
				studyNode = masterModel.getRootStudyNode( entityNode);
	
			}
			
		}
		
		else {
			
			fileNode  = null; 
			studyNode = null;		
			entityNode = null;
		}

		// OK keeps the copy: the window closes, the panel's edits are saved, then the whole file
		// holding the entity is written out.
		final Action okAction = new AbstractAction() {	
			public void actionPerformed(ActionEvent actionEvent) {			
				windowMaker.closeWindow();
				propertyPanel.saveProperties();
				EntityViaPy.writeStudiesByFile(fileNode);
			}
		};
		
		// Cancel removes the copied entity again through NewEntityAction.deleteEntity, so
		// abandoning the edit also abandons the copy.
		final Action cancelAction = new AbstractAction() {	
			public void actionPerformed(ActionEvent actionEvent) {
				windowMaker.closeWindow();				

				NewEntityAction.deleteEntity( masterModel, windowMaker.isEntityAStudy(),
					windowMaker.isEntityAnExperiment(), entityNode, entityTypeName, studyNode);
			}
		};
		
		NonModalWindowListener windowListener;
		windowListener = (NonModalWindowListener)windowMaker.createWindowListener( okAction, cancelAction );		

		return windowListener;		
	}
	
	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
    @SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent actionEvent) {
		if ( null == indexTree) {
			return;
		}
    	
		 final MasterModel masterModel = Main.getMasterModel();    	
    	IndexModel  indexModel = (IndexModel)indexTree.getModel();		
        NamedNode 	propertyNode         = IndexModel.selectedNode( indexTree);
        
        if  (null == indexModel  ||  null == propertyNode  ||  null == masterModel) {
        	return;
        }
        
        final String   propertyName         = indexModel.getPropertyName(propertyNode);        
        final NamedNode entityNode           = indexModel.getEntityNode(propertyNode);        
        final String   projectName          = masterModel.getProjectName( entityNode);          
        final NamedNode studyNode            = masterModel.getRootStudyNode( entityNode);       
        NamedNode       entityTypeNode       = indexModel.getEntityTypeNode(propertyNode);
                        
        NamedNode	    fromFileNode         = masterModel.getFileNode( entityNode);        
        
        // The entity must be identified by a property name or a project name; with neither, the
        // action stops.
        if ( null  == entityNode
        	 ||  null  == entityTypeNode
	         ||  null  == entityTypeNode.getName() 
    		 ||  (null  == propertyName  &&  null  == projectName)) {
			return; 
		}  
		
		final String entityTypeName             = entityTypeNode.getName();
		final boolean isStudyEntity      = indexModel.isStudiesNode( entityTypeNode);
		// An experiment is recognised only when the entity also has a project name;
		// isExperimentsNode alone is not enough.
		final boolean isExperimentEntity = (null  != projectName  &&  indexModel.isExperimentsNode(entityTypeNode));			
		final String propertyTypeName           = masterModel.propertyTypeNameToExpTypeName(entityTypeName);	
		
		List<NamedNode>  refNodes   = indexModel.getRefNodesAffected( propertyNode);
		List<NamedNode>           stuNodes  = indexModel.getEntityNodesAffected( propertyNode);
		
		// Continues only when exactly one node references the selected property; with zero or
		// several it stops without a message.
		if ( 1 != refNodes.size()) {
			return;
		}
	
		String frameName;
		String queryTitle;
		String listHeader;
		// Studies are titled by file name, experiments by project name and other properties by
		// type and name. A missing name or "<Undefined>" falls back to "Selected" wording.
		if ( isStudyEntity) {
			if ( null != fromFileNode) {
			   frameName  =  "Copy Study " + fromFileNode.getName(); 
			}
			else {
		 	   frameName  =  "Copy Selected Study"; 
			}
			
			queryTitle   = frameName + " To "; 
			listHeader   = "Studies/Files which use "
						   + (null != fromFileNode ? fromFileNode.getName() : "Selected Study");			
		}
		else if ( isExperimentEntity ) {
			if ( null != projectName  &&  !projectName.equals ("<Undefined>")) {
				frameName  = "Copy Experiment " + projectName;
			}
			else {
				frameName  = "Copy Selected Experiment ";
			}
			
			queryTitle = frameName + " To ";
			listHeader = "Studies/Files which use " + projectName;
		}
		else {
			if ( null != propertyName  &&  0 < propertyName.length()
				 &&  !propertyName.equals ("<Undefined>")) {
				frameName =  "Copy " + propertyTypeName + " " + propertyName;
			}
			else {
				frameName =  "Copy Selected " + propertyTypeName;
			}
			
			queryTitle = frameName + " To ";
			listHeader = "Studies/Files which use " + propertyName;
		}	
			
		FilesAffectedByChange queryPanel = new FilesAffectedByChange();
		queryPanel.setShowName    ( true);
		queryPanel.setTitle      ( queryTitle);
		queryPanel.setListHeader  ( listHeader );
			
		for (NamedNode aNode : refNodes) {
			queryPanel.modelAdd( aNode.getName());
		}
	
		JRootPane rootPane = null;
		Object    source   = actionEvent.getSource();		
		// The dialog is parented to the root pane of the firing component, or to no parent when
		// the source is not a Swing component.
		if ( null != source &&  source instanceof JComponent) {
			rootPane = ((JComponent)source).getRootPane();		
		}

		int failedCount = 0;
		// Query For the new name.
		StringBuilder buff = null;
		String newName = null;
		boolean badChildName = true;
		// Asks again until the name is unused. Studies are checked against file names, experiments
		// against full project paths in the study, and other properties against same-type names in
		// the study. Cancel or closing the dialog ends the action with nothing copied.
		while (badChildName) {
			int option = JOptionPane.showConfirmDialog( rootPane, queryPanel, frameName,
													    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
			if ( JOptionPane.CLOSED_OPTION == option  ||  JOptionPane.CANCEL_OPTION == option
				 ||  JOptionPane.NO_OPTION == option) {
				return;    						
			}
	    	 
			newName = queryPanel.getName();

			if (isStudyEntity) {
				badChildName = masterModel.containsFileName(newName);
			}
			
			else if (isExperimentEntity) {
				buff = new StringBuilder( 32);				
				// The new project keeps the old parent path and replaces only the last segment, so
				// "A/B/C" with the name "D" gives "A/B/D". buff is rebuilt on each pass, so
				// rejected names do not pile up.
				final String [] projectPath = projectName.split( "\\/"); 		
				for ( int i = 0; i < projectPath.length - 1; ++i ) {
					buff.append(  projectPath[ i] + "/");
				}

				buff.append( newName);				
				badChildName = masterModel.containsProject( buff.toString(), studyNode);
			}

			else {
				badChildName = masterModel.containsProperty(  newName, entityTypeName, studyNode);
			}

			if ( badChildName) {
				++failedCount;
				// The warning text is set on the first rejection only; later rejections leave the
				// same label showing.
				if ( 1 == failedCount) {
					queryPanel.setWarningLabelText("Name Must be Unique");	
				}
			}
		}

		// Entering the current name copies nothing.
		if ( newName.equals( propertyName)) {
			return;
		}

		String newPropName = newName;

		String newProjectName;
		if ( isExperimentEntity) {
			newProjectName = buff.toString();
		}
		else {
			newProjectName = null;
		}
	
		NamedNode newEntityNode;
		if ( isStudyEntity) {
			newEntityNode = masterModel.copyStudy( fromFileNode.getName(), newPropName, entityNode);
		}
		else if (isExperimentEntity) {
			newEntityNode = masterModel.copyProject( entityNode, newProjectName, studyNode);
			
		}
		else {
			newEntityNode = masterModel.copyProperty( propertyName, newPropName, entityTypeName, studyNode);
		}
		
		NamedNode oldSelectedNode = propertyNode;
		// The selection is read again after the copy. If it is now empty, the old path goes to
		// confirmSelected to recover a node for getDefaultSubType below.
		propertyNode = IndexModel.selectedNode( indexTree);
		if ( null == propertyNode )  {				
			TreePath oldSelectedPath =  AbstractNode.getTreePath( oldSelectedNode);
			propertyNode = IndexModel.confirmSelected(oldSelectedPath, indexTree);
		}

		if ( null != propertyNode ) {
			entityTypeNode = indexModel.getEntityTypeNode( propertyNode);
		}
		
		/*
		 * Show the ACTION_EDIT_ENTITY dialog.
		 */
		NonModalWindowListener windowListener;
		WindowMaker windowMaker;

		windowMaker = new NonModalWindowMaker();

		NamedNode defaultSubType = indexModel.getDefaultSubType(propertyNode);
		windowMaker = EditEntityAction.initShowEntityTypePanel( windowMaker,
				 newEntityNode, defaultSubType);
		
		if ( null != windowMaker) {
			String frameTitle = 
				EditEntityAction.createFrameTitle( windowMaker.isEntityAStudy(), 
					windowMaker.isEntityAnExperiment(), 
					entityTypeName, windowMaker.getEntityName() );
			windowMaker.setTitle( frameTitle);
		}

		// Each setup step passes null on when an earlier one failed, and the window is shown only
		// when both the panel and its listener exist.
		windowMaker =  EditEntityAction.createEntityTypePanel( windowMaker, source);

		windowListener = createWindowListener( windowMaker, entityTypeName, masterModel);		

		if ( null != windowListener && null != windowMaker) {
			windowMaker.showWindow();
		}
	}

	/*
	 * @see gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree#setIndexTree(javax.swing.JTree)
	 */
	public void setIndexTree(JTree value) {
		indexTree = value;		
	}

	/*
	 * @see gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree#getIndexTree()
	 */
	public JTree getIndexTree() {
		return indexTree;
	}
}
