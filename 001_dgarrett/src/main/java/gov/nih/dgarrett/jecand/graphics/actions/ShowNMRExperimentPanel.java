/*
 * Opens a non-modal editor window for the NMR experiment held in treeNode, or brings an already
 * open window for it to the front. actionPerformed builds the window through a NonModalWindowMaker
 * using the inherited init and create steps. createWindowListener wires OK and Cancel actions into
 * the maker's listener. On OK the edited properties are saved, an experiments change is fired on
 * the master model, and a button that launched the editor is relabelled with the entity name.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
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

public class ShowNMRExperimentPanel extends EditEntityAction
    implements Action, WithNamedNode {

    /**
     * Node of the experiment to edit; actionPerformed does nothing while it is null.
     */
    protected NamedNode treeNode = null;
    /**
     * Passed to the property panel before the window is shown; defaults to true.
     */
    protected boolean standAlone = true;

    public ShowNMRExperimentPanel() {
	super();
    }

    public ShowNMRExperimentPanel(String name) {
	super(name);
    }

    /** create a window listener that closes the window, saves the
	properties and fires an experiments change on ok, and closes
	the window on cancel
    */
    public static NonModalWindowListener createWindowListener(WindowMaker windowMaker, Object source,
							      MasterModel masterModel) {
	// Either null guard returns null, and actionPerformed then skips showing the window.
	if(null == windowMaker) {
	    return null;
	}

	PropertyPanel propPanel = windowMaker.getPropertyPanel();
	if(null == propPanel) {
	    return null;
	}

	NamedNode entityNode = windowMaker.getEntityNode();
	NamedNode fileNode = null;
	if(null != masterModel) {
	    fileNode = masterModel.getFileNode(entityNode);
	}
	// The anonymous actions capture windowMaker, propPanel, entityNode and masterModel, so those
	// must stay effectively final.
	Action okAction = new AbstractAction(){
		public void actionPerformed(ActionEvent ee) {

		    windowMaker.closeWindow();
		    
		    propPanel.saveProperties();
		    
		    // Saving comes before the experiments change event, so listeners of that event see the
		    // saved values.
		    NamedNode studyNode =  masterModel.getRootStudyNode(entityNode);

		    masterModel.fireExperimentsChanged(MasterModel.EXPERIMENTS, entityNode, studyNode);

		    // update the button label and save the enclosing box
		    if(source instanceof AbstractButton) {
			((AbstractButton)source).setText(entityNode.getName());
			// Only a button source is relabelled and has its enclosing GuiBox saved; other sources
			// get just the property save and the event.
			GuiBox gb = AGuiBox.parentGuiBox((Component)source);
			if(null != gb) {
			    gb.saveProperties();
			}
		    }
		}
	    };
	Action cancelAction = new AbstractAction(){
		public void actionPerformed(ActionEvent ee) {
		    windowMaker.closeWindow();
		}
	    };

	// actionPerformed uses the result only as a null check before it shows the window.
	NonModalWindowListener windowListener = (NonModalWindowListener)
	    windowMaker.createWindowListener(okAction, cancelAction);

	return windowListener;
    }
    

    public void actionPerformed(ActionEvent ee) {

	Object source = ee.getSource();

	MasterModel masterModel = Main.getMasterModel();
	
	if(null == treeNode || null == masterModel) {
	    return;
	}

	String fileName = null;
	String projectName = masterModel.getProjectName(treeNode);
	// Defaults come from the 'nmrExp' subtype of the experiments defaults.
	NamedNode defaultsNode =
	    masterModel.getDefaultsSubType(MasterModel.EXPERIMENTS, "nmrExp");

	// look for an active window for the entity of that name
        // for this window maker, if found activate it and return
	WindowMaker windowMaker = getActiveWindowMaker(treeNode, defaultsNode);
	// A found maker whose window is null falls through, and a fresh maker is built instead.
	if(null != windowMaker) {
	    Window window = windowMaker.getWindow();
	    if(null != window) {
		// move it to the top
		AGuiBox.visibleOnTop(window);
		return;
	    }
	}

	windowMaker = new NonModalWindowMaker();

	windowMaker = initShowEntityTypePanel(windowMaker, treeNode, defaultsNode);
	if(null != windowMaker) {
	    String title = createFrameTitle(false, true,
					    MasterModel.EXPERIMENTS,
					    windowMaker.getEntityName());
	    windowMaker.setTitle(title);
	}
	// Each build step may return null; later steps guard on that, and the window is shown only
	// when both the maker and the listener exist.
	windowMaker = createEntityTypePanel(windowMaker, source);

	PropertyPanel pp = null;
	if(null != windowMaker) {
	    pp = windowMaker.getPropertyPanel();
	}
	if(null != pp) {
	    pp.setStandAlone(standAlone);
	}

	NonModalWindowListener windowListener =
	    createWindowListener(windowMaker, source, masterModel);
	if(null != windowListener && null != windowMaker) {
	    windowMaker.showWindow();
	}

	
    }

    /** method of WithNamedNode
     */
    public void setTreeNode(NamedNode treeNode) {
	this.treeNode = treeNode;
    }
    public NamedNode getTreeNode() {
	return treeNode;
    }

    public void setStandAlone(boolean standAlone) {
	this.standAlone = standAlone;
    }
    public boolean isStandAlone() {
	return standAlone;
    }


    
}
