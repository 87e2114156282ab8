/*
 * Swing action that shows a modal OK/Cancel dialog for editing one NMR experiment node through a
 * SingleExperimentPanel. Nothing happens while no node is set. On OK the panel saves its
 * properties. When the trigger is a button, the button's text becomes the node's name and the
 * enclosing GuiBox, if any, saves its properties too. Any other outcome leaves everything unsaved.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.SingleExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowSingleExperiment extends AbstractAction implements
Action, WithMasterModel, WithNamedNode {

   protected NamedNode treeNode = null;
   protected MasterModel masterModel = null;
   /**
    * Passed to the panel on each trigger; true unless changed through setStandAlone.
    */
   protected boolean standAlone = true;

   public ShowSingleExperiment() {
   } // constructor()

   public ShowSingleExperiment(String name) {
      super(name);
   } // constructor(String)

   public void actionPerformed(ActionEvent actionEvent) {

      Object source = actionEvent.getSource();
      if ( null == treeNode ) return;

      NamedNode parentNode = (NamedNode )treeNode.getParent();

      SingleExperimentPanel queryPanel = new SingleExperimentPanel(treeNode);
      // The panel's setter is skipped when no model has been set.
      if ( null != masterModel ) queryPanel.setMasterModel(masterModel);
      queryPanel.setStandAlone(standAlone);

      JRootPane rootPane = null;
      if ( (null != source) && (source instanceof JComponent) ) {
         rootPane = ((JComponent )source).getRootPane();
      }// if

      // showConfirmDialog blocks until the user answers; a null rootPane places the dialog over
      // the default frame.
      int option = JOptionPane.showConfirmDialog(rootPane, queryPanel,
         "NMR Experiment Dialog. . .",
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

      // CLOSED_OPTION is the result when the dialog is closed without a choice; like Cancel, it leaves the
      // panel unsaved.
      if ( (JOptionPane.CLOSED_OPTION == option) || (JOptionPane.NO_OPTION == option)
          || (JOptionPane.CANCEL_OPTION == option) ) return;

      // accepted
      queryPanel.saveProperties();

      // instanceof is false for null, so a null source skips this block; the text is set after
      // saving so it shows the node's name as saved.
      if ( source instanceof AbstractButton ) {
         ((AbstractButton )source).setText(treeNode.getName());
         // Saves the enclosing GuiBox as well, so the new label and node values are stored
         // together; with no enclosing box this is skipped.
         GuiBox parent = AGuiBox.parentGuiBox((Component )source);
         if ( null != parent ) parent.saveProperties();
      }// if

   } // actionPerformed(ActionEvent)

   public void setTreeNode(NamedNode value) {
      treeNode = value;
   }// setTreeNode(NamedNode)

   public NamedNode getTreeNode() {
      return treeNode;
   }// getTreeNode()

   public void setMasterModel(MasterModel value) {
      masterModel = value;
   }// setMasterModel(MasterModel)

   public MasterModel getMasterModel() {
      return masterModel;
   } // getMasterModel()

   public void setStandAlone(boolean value) {
      standAlone = value;
   } // setStandAlone(boolean)

   public boolean isStandAlone() {
      return standAlone;
   } // isStandAlone()

}// ShowSingleExperiment
