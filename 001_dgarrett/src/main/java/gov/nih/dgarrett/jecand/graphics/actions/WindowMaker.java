package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.Action;
import javax.swing.JOptionPane;

/** The interface WindowMaker defines the standard interface for a class
 * that makes windows for actions.  This windows include standard features
 * for an OK, cancel and help buttong, and window close handling.
 */
public interface WindowMaker  {

   /**
    * Listener for the window-close handling that windows from this maker include.
    */
   public WindowListener createWindowListener();

   /**
    * Form that takes the OK and cancel actions explicitly instead of relying on the ones set by
    * setOkAction and setCancelAction.
    */
   public WindowListener createWindowListener(Action okAction,Action cancelAction);

   /**
    * Builds a property panel from the given model. This is distinct from setPropertyPanel, which
    * stores one already made.
    */
   public PropertyPanel  createPropertyPanel(MasterModel masterModel);

   /**
    * The array names the choices the pane offers, one entry per option string.
    */
   public JOptionPane createOptionPane(String[] options);

   /**
    * parentUI is typed Object, so the owner's type is not checked here. windowName names the
    * window being created.
    */
   public Window createWindow(Object parentUI,String windowName);

   /**
    * Takes no argument, so it acts on whatever window this maker currently holds.
    */
   public void showWindow();

   /**
    * Like showWindow, acts on the held window rather than one passed in.
    */
   public void closeWindow();


   /** 
    * @param panelClassName the panelClassName to set
    * @see #getPanelClassName
    */
   public void setPanelClassName(String panelClassName);

   /** 
    * @return the panelClassName
    * @see #setPanelClassName
    */
   public String getPanelClassName(); 

   /** 
    * @param propertyPanel the propertyPanel to set
    * @see #getPropertyPanel
    */
   public void setPropertyPanel(PropertyPanel propertyPanel);

   /** 
    * @return the propertyPanel
    * @see #setPropertyPanel
    */
   public PropertyPanel getPropertyPanel(); 

   /** 
    * @param entityName the entityName to set
    * @see #getEntityName
    */
   public void setEntityName(String entityName);

   /** 
    * @return the entityName
    * @see #setEntityName
    */
   public String getEntityName(); 

   /** 
    * @param optionPane the optionPane to set
    * @see #getOptionPane
    */
   public void setOptionPane(JOptionPane optionPane); 

   /** 
    * @return the optionPane
    * @see #setOptionPane
    */
   public JOptionPane getOptionPane() ;

   /** 
    * @param window the window to set
    * @see #getWindow
    */
   public void setWindow(Window window);

   /** 
    * @return the window
    * @see #setWindow
    */
   public Window getWindow();

   /** 
    * @param windowListener the windowListener to set
    * @see #getWindowListener
    */
   public void setWindowListener(WindowListener windowListener); 

   /** 
    * @return the windowListener
    * @see #setWindowListener
    */
   public WindowListener getWindowListener() ;

   /** 
    * @param title the title to set
    * @see #getTitle
    */
   public void setTitle(String title);

   /** 
    * @return the title
    * @see #setTitle
    */
   public String getTitle();

   /** 
    * @param typeName the typeName to set
    * @see #getTypeName
    */
   public void setTypeName(String typeName);

   /** 
    * @return the typeName
    * @see #setTypeName
    */
   public String getTypeName();

   /** 
    * @param entityNode the entityNode to set
    * @see #getEntityNode
    */
   public void setEntityNode(NamedNode entityNode); 

   /** 
    * @return the entityNode
    * @see #setEntityNode
    */
   public NamedNode getEntityNode(); 

   /** 
    * @param studyNode the studyNode to set
    * @see #getStudyNode
    */
   public void setStudyNode(NamedNode studyNode); 

   /** 
    * @return the studyNode
    * @see #setStudyNode
    */
   public NamedNode getStudyNode();

   /** 
    * @param studyFullFileName the studyFullFileName to set
    * @see #getStudyFullFileName
    */
   public void setStudyFullFileName(String studyFullFileName);

   /** 
    * @return the studyFullFileName
    * @see #setStudyFullFileName
    */
   public String getStudyFullFileName(); 

   /** 
    * @param entityReadOnly the entityReadOnly to set
    * @see #isEntityReadOnly
    */
   public void setEntityReadOnly(boolean entityReadOnly); 

   /** 
    * @return the entityReadOnly
    * @see #setEntityReadOnly
    */
   public boolean isEntityReadOnly();

   /** 
    * @param entityAStudy the entityAStudy to set
    * @see #isEntityAStudy
    */
   public void setEntityAStudy(boolean entityAStudy); 

   /** 
    * @return the entityAStudy
    * @see #setEntityAStudy
    */
   public boolean isEntityAStudy(); 

   /** 
    * @param entityAnExperiment the entityAnExperiment to set
    * @see #isEntityAnExperiment
    */
   public void setEntityAnExperiment(boolean entityAnExperiment); 

   /** 
    * @return the entityAnExperiment
    * @see #setEntityAnExperiment
    */
   public boolean isEntityAnExperiment();

   /** 
    * @param projectName the projectName to set
    * @see #getProjectName
    */
   public void setProjectName(String projectName); 

   /** 
    * @return the projectName
    * @see #setProjectName
    */
   public String getProjectName(); 

   /** 
    * @param propertyName the propertyName to set
    * @see #getPropertyName
    */
   public void setPropertyName(String propertyName); 

   /** 
    * @return the propertyName
    * @see #setPropertyName
    */
   public String getPropertyName(); 

   /** 
    * @param errorTitle the errorTitle to set
    * @see #getErrorTitle
    */
   public void setErrorTitle(String errorTitle); 

   /** 
    * @return the errorTitle
    * @see #setErrorTitle
    */
   public String getErrorTitle(); 

   /** 
    * @param options the options to set
    * @see #getOptions
    */
   public void setOptions(String[] options);

   /** 
    * @return the options
    * @see #setOptions
    */
   public String[] getOptions(); 

   /**
    * Keyed by option name, so each option can carry its own error-check setting.
    */
   public void putCheckForErrors(String optionName, boolean checkForErrors);

   /**
    * Reads back the flag stored by putCheckForErrors for that option name.
    */
   public boolean isCheckForErrors(String optionName); 

   /**
    * One Action per option name. Named put, not set, because entries are keyed rather than a
    * single value.
    */
   public void putOptionActions(String optionName, Action action);

   /**
    * Despite the plural name, returns the single Action registered for that option name.
    */
   public Action getOptionActions(String optionName); 

   /** 
    * @param okAction the okAction to set
    * @see #getOkAction
    */
   public void setOkAction(Action okAction); 

   /** 
    * @return the okAction
    * @see #setOkAction
    */
   public Action getOkAction(); 

   /** 
    * @param cancelAction the cancelAction to set
    * @see #getCancelAction
    */
   public void setCancelAction(Action cancelAction); 

   /** 
    * @return the cancelAction
    * @see #setCancelAction
    */
   public Action getCancelAction(); 


}
