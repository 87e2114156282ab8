/*
 * Swing action that asks for a study name in a modal OK/Cancel dialog, starting from the stored
 * name or "Undefined". On OK it saves the panel and asks the master model from Main to rename the
 * study for the study node tied to treeNode, when a real name was stored. For a button trigger it
 * also passes the new name to an enclosing StudyConfigurationPanel. dialogCancelled records the
 * outcome of the last dialog for callers to read.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.StudyConfigurationPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.StudyNamePanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowStudyNamePanel extends AbstractAction implements
Action, WithMasterModel, WithNamedNode {

   protected String studyName = null;
   protected NamedNode treeNode = null;
   protected MasterModel masterModel = null;
   /**
    * True until a dialog is accepted; it is reset to true at the start of each trigger, so after a
    * close or Cancel it reads true.
    */
   protected boolean dialogCancelled = true;

   public ShowStudyNamePanel() {
   } // constructor()

   public ShowStudyNamePanel(String name) {
      super(name);
   } // constructor(String)

   public void actionPerformed(ActionEvent actionEvent) {

      Object source = actionEvent.getSource();

      // A null name is replaced by "Undefined" and kept in the field, so the rename step below is
      // skipped on later triggers too, until setStudyName is called.
      if ( null == studyName ) studyName = "Undefined";
      StudyNamePanel queryPanel = new StudyNamePanel(studyName);

      JRootPane rootPane = null;
      if ( (null != source) && (source instanceof JComponent) ) {
         rootPane = ((JComponent )source).getRootPane();
      }// if

      // Set before the dialog so that every early return below leaves it true.
      dialogCancelled = true;
      int option = JOptionPane.showConfirmDialog(rootPane, queryPanel,
         "Study Name Dialog. . .",
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

      if ( (JOptionPane.CLOSED_OPTION == option) || (JOptionPane.NO_OPTION == option)
          || (JOptionPane.CANCEL_OPTION == option) ) return;

      // accepted
      dialogCancelled = false;

      queryPanel.saveProperties();

      // Read after saveProperties so the value reflects what the panel saved.
      String newStudyName = queryPanel.getStudyValueText();
      MasterModel masterModel = Main.getMasterModel();
      // The rename runs only when Main supplies a model and the old name is not the "Undefined"
      // placeholder; this local model is the one from Main.
      if ( (null != masterModel) && (null != studyName) && (!studyName.equals("Undefined")) ) {
         // When no root study node is found and treeNode is a file node, the study node is derived
         // from the file node instead.
         NamedNode studyNode = masterModel.getRootStudyNode(treeNode);
         if ( (null == studyNode) && (masterModel.isFileNode(treeNode)) ) {
            studyNode = masterModel.fileNodeToStudyNode(treeNode);
         }
         masterModel.changeStudy(studyName, newStudyName, studyNode);
      }// if

      if ( source instanceof AbstractButton ) {
         GuiBox parent = AGuiBox.parentGuiBox((Component )source);
         // instanceof already excludes null; only a StudyConfigurationPanel parent is given the
         // new name, and other GuiBox types are left alone.
         if ( (null != parent) && (parent instanceof StudyConfigurationPanel) ) {
            ((StudyConfigurationPanel )parent).setStudyName(queryPanel.getStudyValueText());
         }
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

   public void setDialogCancelled(boolean value) {
      dialogCancelled = value;
   }// setDialogCancelled(boolean)

   public boolean isDialogCancelled() {
      return dialogCancelled;
   }// isDialogCancelled()

   public void setStudyName(String value) {
      studyName = value;
   }// setStudyName(String)

   public String getStudyName() {
      return studyName;
   }// getStudyName()

}// ShowStudyNamePanel
