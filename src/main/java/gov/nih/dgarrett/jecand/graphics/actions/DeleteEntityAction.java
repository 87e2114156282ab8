/*
 * Deletes the study, experiment or other property selected in an index tree once the user
 * confirms. actionPerformed reads the selection through the tree's IndexModel and the shared
 * MasterModel, and refuses to delete a study that is running or open in an edit window. Otherwise
 * it calls the matching delete method on MasterModel. A property whose values are still present in
 * affected studies is kept, and createUnableToDeletePanel with createUnableToDeleteWL build a
 * non-modal window listing the files that use it. Experiment and property deletions write the file
 * back out when the model returns a deleted node.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.FilesAffectedByChange;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTree;

public class DeleteEntityAction extends AbstractAction  implements Action, WithIndexTree {
	
	/**
	 * Tree whose selection is deleted; set through setIndexTree, and its model is cast to
	 * IndexModel.
	 */
	protected JTree indexTree = null;

	/** Invokes super. */
	public DeleteEntityAction() {
		super();
	}
	
	/**  
	 * 
	 * @param name The name of the action, used in the GUI.
	 */
	public DeleteEntityAction( String name) {
		super(name);
	}
					
	/**
	 * Creates the Panel to Display if the property can NOT be deleted.
	 * 
	 * @param windowMaker The windows maker.
	 * @param values The nodes which still use the property.
	 * @param expPropTypeName The displayed type name of the property.
	 * @param actionSource The source of the action.
	 *
	 * @return The windowMaker.
	 */
	public static WindowMaker
	createUnableToDeletePanel(final WindowMaker  windowMaker,
								 final List<NamedNode>     values,
								 final String       expPropTypeName,
								 final Object       actionSource) {
				
		if ( null == windowMaker ) {
			return null;
		}
		
		// Read from Main rather than passed in; the loop below dereferences it, so a model must
		// exist when the panel is built.
		final MasterModel masterModel = Main.getMasterModel();

        final String       	   propertyName     = windowMaker.getPropertyName();        
        final String           frameName        = 
        	                                      "Unable to Delete " + expPropTypeName + " " + propertyName; 
		
		/*
		 * Create the content Panel for the window.
		 */
		FilesAffectedByChange queryPanel = new FilesAffectedByChange();
		// The list panel is registered as the window maker's property panel before the window is
		// created.
		windowMaker.setPropertyPanel( queryPanel);
		
		queryPanel.setTitle     ( "Can NOT Delete " + expPropTypeName + " " + propertyName		);
		queryPanel.setListHeader( propertyName + " is required by Studies/Files: "      );		
		queryPanel.setShowName  ( false);
		
		NamedNode           fileNode;
		
		// Each study still using the property is listed by the name of its file.
		for ( NamedNode studyNode : values) {									
			fileNode = masterModel.getFileNode( studyNode);
			
			queryPanel.modelAdd( fileNode.getName() );
		}
		
		// Dismiss is the only option, and the window is created as a JFrame for the action's
		// source.
		windowMaker.createOptionPane( new String [] { "Dismiss"});
		windowMaker.createWindow( actionSource, JFrame.class.getName());

		return windowMaker;
	}
	
	/**
	 * Creates the window listener for the Panel shown if the property can NOT be deleted.
	 * 
	 * @param windowMaker The windows maker.
	 *
	 * @return The window listener.
	 */
	public static NonModalWindowListener
	createUnableToDeleteWL(final WindowMaker  windowMaker) {
		
		if ( null == windowMaker ) {
			return null;
		}
		
		// Set up the Dismiss Button.
		final Action dismissAction = new AbstractAction() {		
			public void actionPerformed(ActionEvent actionEvent) {
				windowMaker.closeWindow();
			}
		};
		
		NonModalWindowListener windowListener;
		// The listener is created without actions; Dismiss is then registered by name, and all it
		// does is close the window.
		windowListener = (NonModalWindowListener)windowMaker.createWindowListener();

		windowMaker.setOptions( new String [] { "Dismiss" });
		windowMaker.putOptionActions( "Dismiss", dismissAction);
		
		return windowListener;
	}	
	
	/**
	 * Deletes the selected item.
	 * 
	 * @param actionEvent The actionEvent which called this method.
	 */	
	public void actionPerformed(ActionEvent actionEvent) {
		if ( null == indexTree) {
			return;
		}
        
		final IndexModel  indexModel  = (IndexModel)indexTree.getModel();
		final NamedNode   propertyNode            = IndexModel.selectedNode( indexTree);
		
		final MasterModel masterModel = Main.getMasterModel();			
		if ( null == indexModel  ||  null == propertyNode  ||  null == masterModel) {
			return;
		}        
        final NamedNode entityNode   = indexModel.getEntityNode( propertyNode);        
        final NamedNode studyNode    = masterModel.getRootStudyNode( entityNode);        
		
		final String projectName = masterModel.getProjectName( entityNode);          
		final String propertyName           = indexModel.getPropertyName(propertyNode);
        final NamedNode entityTypeNode       = indexModel.getEntityTypeNode(propertyNode);          
        final NamedNode fileNode             = masterModel.getFileNode( entityNode);   
        final String    propertyType        = (null != entityTypeNode) ? entityTypeNode.getName() : null;
       
        // A missing file node also stops the action, since the study branch reads the file's name
        // and path and the other branches write the file back.
        if ( null == entityNode  ||  null == entityTypeNode  
		     || null == fileNode 
		     ||  null == entityTypeNode.getName() 
			 ||  (null == propertyName  &&  null == projectName)) {
			return;
		}
		
		final String entityTypeName            = entityTypeNode.getName();
		final boolean isStudyEntity     = indexModel.isStudiesNode( entityTypeNode);
		final boolean isExperimentEntity= (null != projectName  &&  indexModel.isExperimentsNode(entityTypeNode));
		// Type name shown in titles, converted from the tree's entity type name by the model.
		final String expPropTypeName            = masterModel.propertyTypeNameToExpTypeName(entityTypeName);
			
		List<NamedNode>         refNodes             = indexModel.getRefNodesAffected( propertyNode);
		List<NamedNode>         entityNodes          = indexModel.getEntityNodesAffected( propertyNode);
		String              studyFileName        = null;
		String              studyFilePath        = null;
		String              studyFullName        = null;	
		
		// Only a property referenced by exactly one node is handled; otherwise nothing happens.
		if ( 1 != refNodes.size() ) {
			return;
		}
		
		String question = null;
		String frameName;

		String entityName;
		String [] projectPath= null;
		
		/*
		 * Build the confirmation question.
		 */
		if ( isStudyEntity) {						
			studyFileName   = fileNode.getName();
			// The directory comes from the file's "path" metadata, and the full name built from it
			// keys the edit-window lookup below.
			studyFilePath   = (String)fileNode.getMetaData("path");
			studyFullName   = studyFilePath + File.separator + studyFileName;
			frameName    = "Delete Study " + propertyNode.getName();
		
			/*
			 *  Make sure study is NOT being used or viewed      
			 */
		    Window aWindow = null;		
		    HashMap<String, Window> windows      = null;	
		    // A study that is running cannot be deleted. Its windows are brought forward and the
		    // action stops before the question is asked. It is shown under its file's name (.xipp),
		    // one of its experiments shown alone under that name and the experiment's
		    // (InterpreterFactory.getStudyFullName).
		    String shownName = InterpreterFactory.getStudyFullName( fileNode, studyFilePath, (String)fileNode.getMetaData("fileName") );
		    NamedNode shownStudyNode = InterpreterFactory.getShownStudyNode( shownName );
		    for ( NamedNode expNode : masterModel.getProjectsInStudy( studyNode ) ) {
		    	if ( null == shownStudyNode ) {
		    		shownStudyNode = InterpreterFactory.getShownStudyNode( shownName + " (" + expNode.getName() + ")" );
		    	}
		    }
		    if ( null != shownStudyNode) {
		    	windows = EntityViaPy.getWindowsMap(shownStudyNode);
		    }
		    
		    // A windows map means the study is running: a warning is shown, every window in the
		    // map is raised, and the action returns without asking.
		    if (null != windows) {
		    	
		    	String text = "<html>Can NOT delete running Study:&nbsp;&nbsp;<b>" + studyFileName + "</b><br>"
				  + "Study windows will be brought to foreground for inspection</html>";
		    	
		    	AGuiBox.warningPanel( text, "Unable to " + frameName, actionEvent.getSource());
		    	
		    	for (String windowName : windows.keySet() ) {
		    		aWindow = windows.get( windowName);		    		
		    		AGuiBox.visibleOnTop( aWindow);
		    	}
		    	return;
		    }
			
			// A study open in an edit panel, found by the STUDIES key and its full name, also
			// blocks deletion, and that panel is raised instead.
			WindowMaker windowMaker = AbstractWindowMaker.getActiveWindowMaker(MasterModel.STUDIES, studyFullName ); 
			
			if ( null != windowMaker) {
				aWindow = windowMaker.getWindow();				
			}
			
			if ( null != aWindow) {
		    	String text = "<html>Can NOT delete Study being Editing:&nbsp;&nbsp;<b>" + studyFileName + "</b><br>"
				  + "Edit Panel will be brought to foreground for inspection</html>";
				AGuiBox.warningPanel( text, "Unable to " + frameName, actionEvent.getSource());
				AGuiBox.visibleOnTop( aWindow);
			    return;				
			}

			// The question names the .xipp file, with its directory when the path metadata is
			// present.
			if ( null != studyFilePath ) {
			   question = 
			   "<html><center>OK to Delete File</center><center>" + studyFilePath + File.separator
				+ studyFileName + ".xipp</center></html>"; 			   	
			}
			else {
			   question = "<html><center>OK to Delete File</center><center>" + studyFileName + ".xipp</center></html>";			   	
			}
			
		}
		
		else if (isExperimentEntity) {
			entityName = projectName;		
			projectPath = projectName.split( "\\/");
			
			if ( null != projectName  &&  !projectName.equals ("<Undefined>")) {
				frameName  = "Delete Experiment " + projectName;
			}
			else {
				frameName  = "Delete Selected Experiment ";
			}
		
			// Experiment and property questions reuse the frame title, which falls back to
			// "Selected" wording when the name is missing or "<Undefined>".
			question  =	"OK to " + frameName;			
		}
		
		else {
			entityName  = propertyName;
			
			if ( null != propertyName  && 0 < propertyName.length()
				 && !propertyName.equals ("<Undefined>")) {

				frameName =  "Delete " + expPropTypeName + " " + propertyName;
			}
			else {
				frameName =  "Delete Selected " + expPropTypeName;
			}
	
   		    question = "OK to " + frameName;			
		}	
	    
		JRootPane rootPane = null;
		Object    source   = actionEvent.getSource();
		
		if ( null != source &&  source instanceof JComponent) {
			rootPane = ((JComponent)source).getRootPane();		
		}
		
		NamedNode nodeDeleted = null;
    	NonModalWindowListener windowListener = null;
    	// Nothing is deleted unless the user answers OK.
    	if ( AGuiBox.questionReturnsOK(question, frameName, rootPane ) ) {		   
		    if ( isStudyEntity ) {				   
			    nodeDeleted = masterModel.deleteStudy( studyNode);		   			
		    }
		    
		    else if ( isExperimentEntity ) {			   
			    nodeDeleted = masterModel.deleteProject( projectName, studyNode);		   		
			    
				if ( null != nodeDeleted) {
					// The file is rewritten only when the model returned a deleted node.
					EntityViaPy.writeStudiesByFile(fileNode);
				}			    
		    }
		    
		    else {
		    	List<NamedNode> studyNodes  = indexModel.getStudyNodesAffected( propertyNode);
			    // Values of this property in the affected studies decide the outcome. With none,
			    // the property is removed from the root study. With any, deletion is refused and
			    // the studies' files are listed.
			    List<NamedNode> valueNodes  = masterModel.getValueNodesForProperty( propertyName, propertyType,  studyNodes);
			    
			    if ( 0 == valueNodes.size() ) {
				    nodeDeleted = masterModel.deleteProperty( propertyName, propertyType, studyNode);		   						    
					if ( null != nodeDeleted) {
						EntityViaPy.writeStudiesByFile(fileNode);
					}			    
			    }
			    
		        else {  
		        	
		    		WindowMaker windowMaker = new NonModalWindowMaker();
		    
		    		NamedNode defaultSubType = indexModel.getDefaultSubType(propertyNode);
		    		// The window maker is set up on the entity before createUnableToDeletePanel
		    		// reads its property name for the titles.
		    		windowMaker = EditEntityAction.initShowEntityTypePanel( windowMaker, entityNode, defaultSubType);
		    		
		    		windowMaker   = createUnableToDeletePanel( windowMaker,  valueNodes, expPropTypeName, source);	       		        	
	        		windowListener =  createUnableToDeleteWL( windowMaker);
				    	
	        		// The refusal window is shown only when both the panel and its listener were
	        		// built.
	        		if (null != windowListener  &&  null != windowMaker) {
	        			windowMaker.showWindow();
	        		}
		        }
		    }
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
