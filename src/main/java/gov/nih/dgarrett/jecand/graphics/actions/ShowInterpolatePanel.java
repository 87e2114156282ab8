/*
 * Shows a modal OK/Cancel dialog around a property panel created by reflection from
 * panelClassName, which defaults to PeakInterpolatePanel. When the created panel is a
 * PeakInterpolatePanel, it is told whether to cover all projects or only projectName. The
 * inherited tree node and master model are passed on when set. After OK the panel saves its
 * properties, and the inherited okAction, if any, receives a new event whose source is the panel.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpolatePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowInterpolatePanel extends ShowPanel implements WithNamedNode, WithMasterModel {

    protected NamedNode [] viewNodes = null;
    protected boolean forAllProjects = true;
    protected String projectName = null;

    public ShowInterpolatePanel() {
	super();
	panelClassName = "gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpolatePanel";
    }

    public ShowInterpolatePanel(String name) {
	super(name);
	panelClassName = "gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpolatePanel";
    }

    public void actionPerformed(ActionEvent ee) {
	Object source = ee.getSource();

	// Without a title or a panel class name no dialog is built.
	if(null == title || null == panelClassName) {
	    return;
	}
	
	PropertyPanel qp = (PropertyPanel)ObjectFactory.newInstance(panelClassName);

	if(qp instanceof PeakInterpolatePanel) {
	    ((PeakInterpolatePanel)qp).setForAllProjects(forAllProjects);
	    // When the panel covers all projects its project name is set to null, so a name left in
	    // projectName does not reach it.
	    if(! forAllProjects) {
		((PeakInterpolatePanel)qp).setProjectName(projectName);
	    }
	    else {
		((PeakInterpolatePanel)qp).setProjectName(null);
	    }
	}
	
	if(null != treeNode){
	    qp.setPropertyNode(treeNode);
	}
	if(null != masterModel) {
	   qp.setMasterModel(masterModel);
	}

	JRootPane rootpane = null;
	// A null root pane lets JOptionPane fall back to its default frame.
	if(null != source && source instanceof JComponent) {
	    rootpane = ((JComponent)source).getRootPane();
	}
	
	int result = JOptionPane.showConfirmDialog(rootpane, qp, title,
						   JOptionPane.OK_CANCEL_OPTION,
						   JOptionPane.PLAIN_MESSAGE);
	
	if(JOptionPane.CANCEL_OPTION == result ||
	   JOptionPane.NO_OPTION == result ||
	   JOptionPane.CLOSED_OPTION == result) {
	    // dialog cancelled
	    return;
	}
	
	qp.saveProperties();

	if(null != okAction) {
	    // The forwarded event keeps the original event id but carries a null command string.
	    ActionEvent aea = new ActionEvent(qp, ee.getID(), null);
	    okAction.actionPerformed(aea);
	}
    }

    public void setViewNodes(NamedNode [] in) {
	viewNodes = in;
    }
    public NamedNode [] getViewNodes(){
	return viewNodes;
    }

    public void setForAllProjects(boolean in) {
	forAllProjects = in;
    }
    public boolean isForAllProjets(){
	return forAllProjects;
    }

    public void setProjectName(String in) {
	projectName = in;
    }
    public String getProjectName(){
	return projectName;
    }
    
}
