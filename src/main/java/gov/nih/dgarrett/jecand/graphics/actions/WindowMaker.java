/*
 * Declares the contract for an object that builds, shows and closes a window holding a
 * PropertyPanel, with a panel created from a MasterModel. Besides the factory methods it carries
 * bean-style state: the event source, title, entity and study nodes, flags that describe the
 * entity, the option labels, and settings stored per command string. No behaviour is defined here,
 * so each implementation decides how its factory methods read that state and in which order they
 * must be called.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.Action;
import javax.swing.JOptionPane;

public interface WindowMaker {

    public WindowListener createWindowListener();

    /**
     * Variant that receives the actions for the OK and cancel choices; the same two actions can
     * also be held separately through setOkAction and setCancelAction.
     */
    public WindowListener createWindowListener(Action okAction, Action cancelAction);

    public PropertyPanel createPropertyPanel(MasterModel aModel);

    /**
     * Receives the option labels for the pane, the same String[] type that setOptions and
     * getOptions hold.
     */
    public JOptionPane createOptionPane(String[] options);

    /**
     * Receives the source object and the title, the same types that setSource and setTitle hold.
     */
    public Window createWindow(Object source, String title);

    public void showWindow();

    public void closeWindow();

    public void setPanelClassName(String value);

    public String getPanelClassName();

    public void setPropertyPanel(PropertyPanel value);

    public PropertyPanel getPropertyPanel();

    public void setEntityName(String value);

    public String getEntityName();

    public void setOptionPane(JOptionPane value);

    public JOptionPane getOptionPane();

    public void setWindow(Window value);

    public Window getWindow();

    public void setSource(Object value);

    public Object getSource();

    public boolean isWindowVisible();

    public void setWindowListener(WindowListener value);

    public WindowListener getWindowListener();

    public void setTitle(String value);

    public String getTitle();

    public void setTypeName(String value);

    public String getTypeName();

    public void setEntityNode(NamedNode value);

    public NamedNode getEntityNode();

    public void setStudyNode(NamedNode value);

    public NamedNode getStudyNode();

    public void setStudyFullFileName(String value);

    public String getStudyFullFileName();

    public void setEntityReadOnly(boolean value);

    public boolean isEntityReadOnly();

    public void setEntityAStudy(boolean value);

    public boolean isEntityAStudy();

    public void setEntityAnExperiment(boolean value);

    public boolean isEntityAnExperiment();

    public void setProjectName(String value);

    public String getProjectName();

    public void setPropertyName(String value);

    public String getPropertyName();

    public void setErrorTitle(String value);

    public String getErrorTitle();

    public void setOptions(String[] value);

    public String[] getOptions();

    /**
     * The command string is the key both for this error-check flag and for the action stored by
     * putOptionActions, so one command can carry both settings.
     */
    public void putCheckForErrors(String command, boolean checkForErrors);

    public boolean isCheckForErrors(String command);

    public void putOptionActions(String command, Action action);

    public Action getOptionActions(String command);

    public void setOkAction(Action value);

    public Action getOkAction();

    public void setCancelAction(Action value);

    public Action getCancelAction();

}
