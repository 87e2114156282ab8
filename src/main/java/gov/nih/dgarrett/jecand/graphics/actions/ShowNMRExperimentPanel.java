package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.ConfirmSettings;
import gov.nih.dgarrett.jecand.graphics.dialog.NMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

/**
Class to show a dialog to allow a selected nmr experiment to be edited.
*/
public class ShowNMRExperimentPanel extends EditEntityAction
implements Action, WithNamedNode{
/**
Tree node whose exp/nmr experiment is to be edited.  The project name used in the dialog is the
node for the entity node chosen in the tree.  The entity node is a property the tree node is to be
paired with.
*/
protected NamedNode treeNode = null;
/**
Flag that panel is to be standAlone, true means on standAlone, false if it is being shown from
parent DropDownMenu.
*/
protected boolean standAlone = true;
/**
Text to be used by interpolate button
*/
protected String interpolateText = "3 Point Parabola";
/**
Flag if interpolate button is enabled, and whether user can push it
*/
protected boolean interpolateEnabled = true;
/**
Default constructor.
*/
public ShowNMRExperimentPanel(){
	super();
	}//end of constructor
/**
Constructor with a name for the action.
<P>
@param	in_name		Name of the action that will appear in the menu.
*/
public ShowNMRExperimentPanel(String in_name){
	super(in_name);
	}
/**
Setup an non modal window listener to be a window with an embedded panel.
<P>
@param	in_windowMaker	Non modal window maker that has been initialized.
@param	in_actionSource	Action source used to determine what window is the parent.
@param	in_masterModel	Master model supplies access to supporting methods for setting properties.
@return The window listener with the panel initialized.
*/
public static NonModalWindowListener createWindowListener( final WindowMaker in_windowMaker,
		final Object in_actionSource, final MasterModel in_masterModel){
	if(null == in_windowMaker){
		return null;
		}
	final PropertyPanel propertyPanel = in_windowMaker.getPropertyPanel();
	if(null == propertyPanel){
		return null;
		}
	final NamedNode entityNode = in_windowMaker.getEntityNode();
	final NamedNode fileNode;
	if(null != in_masterModel){
		fileNode = in_masterModel.getFileNode(entityNode);
		}
	else{
		fileNode = null;
		}
	//Setup ok action
	Action okAction =
	new AbstractAction(){
		/**
		What to do when ok button is pressed.
		<P>
		@param in_actionEvent	Action event describing action performed.
		*/
		public void actionPerformed(ActionEvent in_actionEvent){
			//If window is not visible complete this action as it must have been already done
			if(! in_windowMaker.isWindowVisible()){
				return;
				}
			//Close the window first as long calculations could appear to delay the close
			in_windowMaker.closeWindow();
			//Trigger property panel to put its fields back into its internal node
			propertyPanel.saveProperties();
			//Notify that the experiments of the root study node have changed
			NamedNode studyNode = in_masterModel.getRootStudyNode(entityNode);
			// Listeners are told the experiments of the entity's root study changed before any
			// parent panel saves.
			in_masterModel.fireExperimentsChanged(MasterModel.EXPERIMENTS, entityNode,
				studyNode);
			GuiBox parent = null;
			// A parent GuiBox is looked up only when the source is a button, and it saves its own
			// properties after the relabel.
			if(in_actionSource instanceof AbstractButton){
				((AbstractButton) in_actionSource).setText(entityNode.getName());
				parent = AGuiBox.parentGuiBox((Component) in_actionSource);
				if(null != parent){
					parent.saveProperties();
					}
				}
			if((null != propertyPanel) && (propertyPanel instanceof ConfirmSettings)){
				boolean checkSettings = ((ConfirmSettings) propertyPanel).checkSettingsOK();
				if(! checkSettings){
					// Failing settings reopen the window so the user can correct them. Passing
					// settings refresh the parent's bad-setting marks instead.
					reShowWindow(in_windowMaker);
					}
				else{
					if((null != parent) && (parent instanceof ConfirmSettings)){
						((ConfirmSettings) parent).identifyBadSettings(false);
						}
					}
				return;
				}
			}//actionPerformed
		};
	//Setup cancel action
	Action cancelAction =
	new AbstractAction(){
		/**
		What to do when cancel button is pressed.
		<P>
		@param in_actionEvent	Action event describing action performed.
		*/
		public void actionPerformed(ActionEvent in_actionEvent){
			in_windowMaker.closeWindow();
			}
		};
	//Return the window listener
	NonModalWindowListener windowListener =
		(NonModalWindowListener)in_windowMaker.createWindowListener(okAction, cancelAction);
	return windowListener;
	}
/**
What to do when action is performed.
<P>
@param in_actionEvent	Action event describing action performed.
*/
@SuppressWarnings("unused")
public void actionPerformed(ActionEvent in_actionEvent){
	Object actionSource = in_actionEvent.getSource();
	MasterModel masterModel = Main.getMasterModel();
	// Both the tree node and the master model are required, otherwise no window is opened.
	if((null == treeNode) || (null == masterModel)){
		return;
		}
	String projectName = masterModel.getProjectName(treeNode);
	// The nmrExp default subtype of experiments is used both to find an open editor and to set up
	// a new one.
	NamedNode defaultSubType = masterModel.getDefaultsSubType(MasterModel.EXPERIMENTS, "nmrExp");
	NamedNode expNode = treeNode;
	String frameTitle = null;
	WindowMaker windowMaker = getActiveWindowMaker(expNode, defaultSubType);
	//If a previous instance of the dialog is open then bring it to the top.
	if(null != windowMaker){
		Window aWindow = windowMaker.getWindow();
		if(null != aWindow){
			AGuiBox.visibleOnTop(aWindow);
			return;
			}
		}
	//Otherwise make a new window maker
	windowMaker = new NonModalWindowMaker();
	//Initialize the window maker
	windowMaker = initShowEntityTypePanel(windowMaker, expNode, defaultSubType);
	if(null != windowMaker){
		// Flags mark the entity as not a study but an experiment.
		frameTitle = createFrameTitle(false, true, MasterModel.EXPERIMENTS,
			windowMaker.getEntityName());
		windowMaker.setTitle(frameTitle);
		}
	//Add entity type panel to window maker
	windowMaker = createEntityTypePanel(windowMaker, actionSource);
	PropertyPanel propertyPanel = null;
	if(null != windowMaker){
		propertyPanel = windowMaker.getPropertyPanel();
		}
	//Pass standalone mode and interpolate button settings to the property panel
	if(null != propertyPanel){
		// Standalone and interpolate settings are pushed after the panel exists and before the
		// window is shown.
		propertyPanel.setStandAlone(standAlone);
		if(propertyPanel instanceof NMRExperimentPanel){
			NMRExperimentPanel expPanel = (NMRExperimentPanel)propertyPanel;
			expPanel.setInterpolateText(interpolateText);
			expPanel.setInterpolateEnabled(interpolateEnabled);
			}
		}
	//Add listener actions to buttons
	NonModalWindowListener windowListener = createWindowListener(windowMaker,
		actionSource, masterModel);
	//If window maker was created ok, then try to show the window
	if((null != windowListener) && (null != windowMaker)){
		windowMaker.showWindow();
		}
	}
/**
Set the tree node (exp/nmrExp entity) configured for this action.
<P>
@param	in_treeNode	Tree node for setting up the EntityPanel.
*/
public void setTreeNode(NamedNode in_treeNode){
	treeNode = in_treeNode;
	}
/**
Return the tree node being associated with this menu item.
<P>
@return	Tree node for configuring the EntityPanel.
*/
public NamedNode getTreeNode(){
	return treeNode;
	}
/**
Set if the panel should be shown as if in standalone mode or not.
<P>
@param	in_value	true means standalone mode, false means shown from within another gui.
*/
public void setStandAlone(boolean in_value){
	standAlone = in_value;
	}
/**
Return if the panel should be shown as if in standalone mode or not.
<P>
@return	true means standalone mode, false means shown from within another gui.
*/
public boolean isStandAlone(){
	return standAlone;
	}
/**
Return if the interpolate button should be enabled / can be pushed.
<P>
@return	true means can be pushed.
*/
public boolean isInterpolateEnabled(){
	return interpolateEnabled;
	}
/**
Set if the interpolate button should be enabled / can be pushed.
<P>
@param	in_value	true means interpolate can be pushed by user.
*/
public void setInterpolateEnabled(boolean in_value){
	interpolateEnabled = in_value;
	}
/**
Return the text for the interpolate button, such as 3 Point Parabola
<P>
@return	Text for the interpolate button
*/
public String getInterpolateText(){
	return interpolateText;
	}
/**
Set the interpolation text, such as 3 Point Parabola
<P>
@param	in_value	Text for the interpolate button
*/
public void setInterpolateText(String in_value){
	interpolateText = in_value;
	}
//============================================================================
}//end of ShowNMRExperimentPanel class
