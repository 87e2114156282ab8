package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

// <editor-fold defaultstate="collapsed" desc=" Description ">
/** Displays a propertiesPanel in a dialog with an OK and a cancel button.
 *  A new object is created for each call. It will then set the
 *  tree node (NamedNode) and the masterModel in the propertiesPanel
 *  created.
 */// </editor-fold>
public class ShowPanel extends AbstractAction implements WithNamedNode, WithMasterModel{

    // Bean Properties:      
    // ------- -----------------------------------------

    /** the name of a panel class to be presented. Must extend PropertyPanel and
     *  have setMasterModel and setPropertyNode implemented. Required. 
     */
    protected String panelClassName  = null;
    /** the title for the panel to be displayed. Required. */
    protected String title           = null;
    
    // ------- Optional Parameters Passed to panel on creation.
    // ------- -----------------------------------------
    /** decription of the treeNode to set in the propertiesPanel.    */    
    protected NamedNode  treeNode    = null;
    /** decription of the masterModel to set in the propertiesPanel. */    
    protected MasterModel masterModel = null;
    /** decription of the projectName to set in the propertiesPanel. */
    protected String projectName     = null;   
    /** set true to call panel.errorInUserValues on the panel. */
    protected boolean checkPanelForErrors = false;
    /** displayed if errorInUserValues returns a true value.  Optional */
    protected String errorTitle      = "Error(s) from previous Panel";
  
    /** the action to be performed when the user hits OK with no errors.*/
    protected Action okAction        = null;
    
    /** Creates a new instance of the ShowPanel action. */
    public ShowPanel() {
        super();
    }

    /**  Creates a new instance of the ShowPanel action. 
     * @param name the name of the action.
     */
    public ShowPanel(String name) {
        super(name);
    }

    /**     
     *  Called when the action is performed.
     * @param actionEvent passed in by JComponent calling this action.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        if ((null == title) || (null == panelClassName)){
            return;  //The required informaton is missing.
        }
 
        // A new panel is built on every call, so no values carry over between invocations. The
        // named class must extend PropertyPanel or the cast fails.
        PropertyPanel propertyPanel =(PropertyPanel)ObjectFactory.newInstance(panelClassName);        
        initPropertyPanel(propertyPanel, actionEvent);     
        
        JRootPane rootPane = null;
        // When the source is a component, the dialog is placed over its window. Otherwise the
        // parent is null and JOptionPane uses its default frame.
        if ((null != source) && (source instanceof JComponent)){
            rootPane = ((JComponent)source).getRootPane();
        }
        
        boolean showQueryPanel = true;
        // The same panel is shown again, with the user's entries kept, until the user cancels,
        // accepts with no errors, or chooses to ignore the errors.
        while (showQueryPanel) {
            int option = JOptionPane.showConfirmDialog(rootPane, propertyPanel,
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.DEFAULT_OPTION);
            // -1 is CLOSED_OPTION, from closing the window, and is treated as cancel. In that case
            // saveProperties is never called.
            if ((-1 == option) || (JOptionPane.CANCEL_OPTION == option) ||
                (JOptionPane.NO_OPTION == option)) {
                // The user canceled the dialog. Do nothing.
                return;
            } else {
                // User hit OK. Check if there are errors and if user
                // wishes to correct errors. . .
                if (checkPanelForErrors && propertyPanel.errorInUserValues()) {
                    String[] options = null;
                    // Ignoring errors is offered only when the panel allows it. With only "Fix
                    // Errors", index 1 cannot be chosen, so the user must fix the values or
                    // cancel.
                    if (propertyPanel.isErrorIgnorable()) {
                        options = new String[]{"Fix Errors", "Ignore Errors"};
                    } else {
                        options = new String[]{"Fix Errors"};
                    }
                    int optionSelected = propertyPanel.showErrorPanel(source, errorTitle,
                                                                       options,
                                                                       "Fix Errors");
                    // Index 1 is "Ignore Errors". Any other result shows the main dialog again.
                    if (1 == optionSelected) {
                        showQueryPanel = false;
                    }
                } else {
                    // No error. . .  
                    showQueryPanel = false;
                }
            }
        }
       
        // Reached only after OK, either with no errors or with the errors ignored.
        propertyPanel.saveProperties();      
        
        if (null != okAction){
            // The panel becomes the event source, so okAction receives the panel rather than the
            // original component. The ID and command are copied from the original event.
            ActionEvent panelEvent = new ActionEvent(propertyPanel,
                    actionEvent.getID(), actionEvent.getActionCommand());
            okAction.actionPerformed(panelEvent);
        }
        return;        
    }

    /**
     * Called by actionPerformed.
     * @param propertyPanel the control panel to be called
     * @param actionEvent the passed on action event.
     */
    protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent actionEvent){    
        if (null == propertyPanel){
            return;
        }
        
        // Each value is passed only when it is set, so the panel keeps its own values for the
        // rest.
        if (null != treeNode){
            propertyPanel.setPropertyNode(treeNode);
        } 
       
        if (null != masterModel){
            propertyPanel.setMasterModel(masterModel);
        }
        
        // The project name is passed only to panels that implement WithProjectName; for other
        // panels it is not used.
        if ((null != projectName) && (propertyPanel instanceof WithProjectName)){
            ((WithProjectName)propertyPanel).setProjectName(projectName);
        }
        
        return;
    }

   /** Setter for property Class Name of the queryPanel the class should extend 
     * gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel 
     * (calls to setPropertyNode and
     * setMasterModal are issued by this Action) 
     * @param value Property queryPanelClassName.
     */
    public void setPanelClassName(String value) {
        this.panelClassName = value;
    }
    /** Getter for property queryPanelClassName.
     * @return Value of property Class Name of the queryPanel.
     */
    public String getPanelClassName() {
        return this.panelClassName;
    }

    /** Setter for property title.
     * @param value New value of property title.
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /** Getter for property title.
     * @return Value of property title.
     */
    public String getTitle() {
        return this.title;
    }
    
    
    /** For compliance with WithNamedNode interface. */
    public void setTreeNode(NamedNode value){       
        this.treeNode = value;       
    }
    /** For compliance with WithNamedNode interface. */
    public NamedNode getTreeNode(){
        return this.treeNode;
    }
    
    
    
    /** Setter for property masterModel.
     * @param value New value of property masterModel.
     */
    public void setMasterModel(MasterModel value) {
        this.masterModel = value;
    }

    /** Getter for property masterModel.
     * @return Value of property masterModel.
     */
    public MasterModel getMasterModel() {
        return this.masterModel;
    }

    /** Setter for property checkPanelForErrors.
     * @param value New value of property checkPanelForErrors.
     */
    public void setCheckPanelForErrors(boolean value) {
        this.checkPanelForErrors = value;
    }

    /** Getter for property checkPanelForErrors.
     * @return Value of property checkPanelForErrors.
     */
    public boolean isCheckPanelForErrors() {
        return this.checkPanelForErrors;
    }

    /** Setter for property errorTitle.
     * @param value New value of property errorTitle.
     */
    public void setErrorTitle(String value) {
        this.errorTitle = value;
    }

    /** Getter for property errorTitle.
     * @return Value of property errorTitle.
     */
    public String getErrorTitle() {
        return this.errorTitle;
    }

    /** Setter for property okAction.
     * @param value New value of property okAction.
     */
    public void setOkAction(Action value) {
        this.okAction = value;
    }

    /** Getter for property okAction.
     * @return Value of property okAction.
     */
    public Action setOkAction() {
        return this.okAction;
    }

    /**
     *  The name of the current project.
     */
    public void setProjectName(String value) {
        this.projectName = value;
    }

    /**
     *  The name of the current project.
     */
    public String getProjectName() {
        return this.projectName;
    }  
    
    
    
}
