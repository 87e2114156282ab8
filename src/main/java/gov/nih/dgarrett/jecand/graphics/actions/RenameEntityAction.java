/*
 * Renames whatever entity is selected in the index tree: a study, an experiment (project) or a
 * property. It reads the selection's context from the index and master models and asks for a new
 * name in a FilesAffectedByChange dialog that lists the affected studies or files. It prompts
 * again until the name is unique or the user cancels, and applies the change through the model
 * matching the entity kind. It then rewrites every study file that owns an affected entity node.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.FilesAffectedByChange;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTree;

public class RenameEntityAction extends AbstractAction
                  implements Action, WithIndexTree
{

	protected JTree indexTree = null;

	// Constructors
	public RenameEntityAction() {
	}

	public RenameEntityAction(String name) {
		super( name );
	}

	public void actionPerformed( ActionEvent actionEvent ) {

		if ( null == indexTree ) {
			return;
		}

		MasterModel masterModel = Main.getMasterModel();

		IndexModel indexModel = (IndexModel)
		                 indexTree.getModel();
		NamedNode selectedNode = IndexModel.selectedNode(
		                                     indexTree );
		if ( null == indexModel 
		                 || null == selectedNode 
		                 || null == masterModel   ) {
			return;
		}
		
	    String propertyName  = 
		        indexModel.getPropertyName( 
                                selectedNode  );
        NamedNode entityNode = 
		         indexModel.getEntityNode( 
                                selectedNode  );
		String projectName = 
		         masterModel.getProjectName( 
		                        entityNode  );
		                        
	 	NamedNode studyNode = 
		           masterModel.getRootStudyNode(
					                 entityNode );
   		NamedNode entityTypeNode =  
		            indexModel.getEntityTypeNode( 
                                 selectedNode   );
		NamedNode fromFileNode =  
		            masterModel.getFileNode( 
                               entityNode    );

		// The action does nothing unless there is an entity node and a named entity type node, and
		// at least one of property name or project name is known.
		if ( null == entityNode
				|| null == entityTypeNode 
				|| null == entityTypeNode.getName() 
				|| (null == propertyName 
				        && null == projectName)  ) {
			return;
		}
		String entityTypeName
		        = entityTypeNode.getName();
		// The kind is chosen in order study, experiment, property. A node counts as an experiment
		// only when it has a project name and its type node is the experiments node; anything else
		// that is not a study, including an experiment with no project name, is handled as a
		// property.
		boolean isStudyEntity 
		        = indexModel.isStudiesNode(
		                        entityTypeNode       );
		boolean isExperimentEntity
		        = null != projectName 
		             && indexModel.isExperimentsNode(
		                              entityTypeNode );
		String expPropType 
		        = masterModel.propertyTypeNameToExpTypeName(
		                                       entityTypeName );

        List<NamedNode> list = indexModel.getRefNodesAffected(
		                                        selectedNode );

        List<NamedNode> entityNodes = indexModel.getEntityNodesAffected(
	                                            selectedNode );

        // Check Selected Node is registered with indexNode
        if ( 1 != list.size() ) {
            return;
        }

		// Final configuration of TitleName and listHeader
        String[] projectPath = null;
   		String frameName;
		String queryTitle;
		String entityName;
   		String listHeader;

		if ( isStudyEntity ) {
		    entityName = null != fromFileNode
		                     ? fromFileNode.getName() : null;
		    if ( null != fromFileNode ) {
		    	frameName = "Rename Study " +
		    	                  fromFileNode.getName();
		    } else {
			   frameName = "Rename Selected Study";
		    }
		    queryTitle = frameName + " To ";
		} else if ( isExperimentEntity )  {

            entityName = projectName;
            // isExperimentEntity is only true when projectName is non-null, so split always has a
            // string here.
            projectPath = projectName.split( "\\/" );

		    if ( null != projectName
		            && !projectName.equals("<Undefined>") ) {
		    	frameName = "Rename Experiment " +
 		    	                        projectName;
		    } else {
			    frameName = "Rename Selected Experiment ";
		    }
		    queryTitle = frameName + " To ";
		} else {
            entityName = propertyName;
			if ( null != propertyName
					&& propertyName.length() > 0
		            && !propertyName.equals("<Undefined>") ) {
				frameName = "Rename " + expPropType +
				                        " " + propertyName;
			} else {
				frameName = "Rename Selected " +
				                           expPropType;
			}
            queryTitle = frameName + " To ";
		}
		// entityName is the current name shown in the header and later compared with the new name;
		// for a study without a file node it is null.
		listHeader = "Studies/Files which use "
		                   + entityName;

        FilesAffectedByChange queryPanel =
                    new FilesAffectedByChange();
        queryPanel.setShowName( true       );
        queryPanel.setTitle( queryTitle    );
        queryPanel.setListHeader( listHeader );

        for ( NamedNode aNode : list ) {
	        queryPanel.modelAdd( aNode.getName() );
        }

	    JRootPane rootPane = null;
	    Object source = actionEvent
		                     .getSource();
	    if ( null != source &&
	             source instanceof JComponent ) {
		    rootPane =
		           ((JComponent)source)
		                         .getRootPane();
	    }

	    // Loop until a unique name is given or
	    //      the dialog is cancelled
        int failedCount = 0;
        StringBuilder buff = null;
        String newName = null;
        boolean badChildName = true;
        // Each pass shows the same panel again. The uniqueness test depends on the kind: the file
        // name across the model for studies, the full project path within the study for
        // experiments, and the property name of this type within the study otherwise.
        while ( badChildName )  {

            // Display Dialog
	        int option = JOptionPane.showConfirmDialog(
			       rootPane, queryPanel, frameName,
				   JOptionPane.OK_CANCEL_OPTION,    
				  JOptionPane.PLAIN_MESSAGE      );

	        if ( JOptionPane.OK_OPTION !=
		                             option
			          && JOptionPane.YES_OPTION !=
				                         option )	{
			    return;
	        }

            newName = queryPanel.getName();
		    if ( isStudyEntity ) {

                // Error Check and Save Name
                badChildName =
                   masterModel.containsFileName(
                                       newName         );
            } else if ( isExperimentEntity ) {

                // Error Check and Save Name
                buff = new StringBuilder( 32 );
                // Rebuilds the candidate path from every segment of the old path except the last,
                // plus the new name; old "run1/day2/scanA" and new "scanB" give "run1/day2/scanB".
                // buff keeps this value after the loop for changeProject.
                for ( int i = 0; i < (projectPath.length - 1); i++ ) {
                	buff.append( projectPath[ i ] + "/" );
                }
                buff.append( newName );

                badChildName =
                   masterModel.containsProject(
                                       buff.toString(),
		                              studyNode );
            } else {

                // Error Check and Save Name
                badChildName =
                   masterModel.containsProperty(
                              newName, entityTypeName,
		                              studyNode   );
	        }
	        // The warning text is set once, on the first rejected name; later rejections leave it
	        // as it is.
	        if ( badChildName && 1 == ++failedCount ) {
                queryPanel.setWarningLabelText(
		                "Name Must be Unique"      );
	        }
        }

        // Entering the current name ends the action without changing or saving anything.
        if ( newName.equals( entityName ) ) {
           return;
        }

		// Studies are renamed through their root study node, experiments by replacing the old
		// project path with the rebuilt one, and properties across every affected entity node.
		if ( isStudyEntity ) {
            masterModel.changeFileName(
                                newName, studyNode   );
        } else if ( isExperimentEntity ) {
            masterModel.changeProject( projectName, 
                        buff.toString(),
		                studyNode                     );
        } else {
            indexModel.changeProperty( propertyName, 
                                newName, entityTypeName,
				               entityNodes             );
        }

        // Collects each distinct file node owning an affected entity, using equals to spot
        // duplicates, so every file is written once even when it holds many renamed entities.
        List<NamedNode> masterFileNodes = new ArrayList<>(
                                                    16 );
        for ( NamedNode aNode : entityNodes ) {
             NamedNode masterFileNode
                    = masterModel.getFileNode(
                                                   aNode );
             if (!masterFileNodes.contains(
                                 masterFileNode ))  {
                 masterFileNodes.add(masterFileNode);
             }
        }

        // Save Files to disk
        for ( NamedNode aNode : masterFileNodes ) {

            EntityViaPy.writeStudiesByFile(aNode);
        }

	}

	// Setters and Getters
	public void setIndexTree(JTree indexTree) {
		this.indexTree = indexTree;
	}
	public JTree getIndexTree() {
		return indexTree;
	}

}
