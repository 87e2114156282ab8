/*
 * Swing action that lets the user pick and edit the structure shared by one or more experiment
 * nodes. Each node must have a "Structure" child. The first node's structure name selects an entry
 * under the Structures properties node that the master model finds for that node. A
 * StructuresFilePanel topped by a ChooseTypedPropertyPanel is shown in a modal OK/Cancel dialog.
 * On OK the panel saves, and the name then held by the first node's Structure child is copied to
 * every node's Structure child and, for a button source, to the button's text.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ChooseTypedPropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.StructuresFilePanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.MissingTreeNodeException;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.tree.TreePath;

public class ShowStructureChooser extends AbstractAction implements
WithTreeNodeArray, WithMasterModel {

   protected NamedNode[] treeNodes = null;
   protected MasterModel masterModel = null;

   public ShowStructureChooser() {

   } // constructor()

   public ShowStructureChooser(String name) {
      super(name);

   } // constructor(String)

   public void actionPerformed(ActionEvent actionEvent) {

      Object source = actionEvent.getSource();
      // Returns quietly when no array is set or its first entry is null.
      if ( ( null == treeNodes ) || ( null == treeNodes[0] ) ) return;

      // All nodes are checked before any dialog opens, so one missing Structure child throws
      // MissingTreeNodeException naming that node's path and nothing is changed.
      for ( int i = 0; i < treeNodes.length; i++ ) {
         if ( null == treeNodes[i].getChildWithName("Structure") ) {
            TreePath treePath = new TreePath(treeNodes[i].getPath());
            throw new MissingTreeNodeException(
               "No 'Structure' node under path: " + treePath.toString()
             );
         }// if
      }// for i

      NamedNode structureNode = treeNodes[0].getChildWithName("Structure");
      String structureName = (String )structureNode.getProperty("name");

      // Uses masterModel to map the first node to its Structures properties node; a null result
      // throws with the first node's path.
      NamedNode structuresNode = masterModel.expNodeToPropertiesNode(treeNodes[0], "Structures");
      if ( null == structuresNode ) {
         TreePath treePath = new TreePath(treeNodes[0].getPath());
         throw new MissingTreeNodeException(
            "No 'Structures' node from path: " + treePath.toString()
          );
      }// if

      // childNode is null when no entry has that name; it is still passed to the panel and the
      // chooser as the current selection.
      NamedNode childNode = structuresNode.getChildWithName(structureName);

      StructuresFilePanel queryPanel = new StructuresFilePanel(childNode);

      // The panel edits the first node's Structure child, which is why the name is read from it
      // again after saving.
      queryPanel.setExpPropertyNode(structureNode);
      if ( null != masterModel ) queryPanel.setMasterModel(masterModel);
      queryPanel.setParentNode(structuresNode);

      ChooseTypedPropertyPanel chooser = new ChooseTypedPropertyPanel(queryPanel);
      chooser.setNameLabelText("Structure Name");
      chooser.setSelectedItem(childNode);
      chooser.setSeparator(new JSeparator(JSeparator.HORIZONTAL));
      queryPanel.setTopComponent(chooser);

      JRootPane rootPane = null;
      if ( ( null != source ) && ( source instanceof JComponent ) ) {
         rootPane = ((JComponent )source).getRootPane();
      }// if

      int option = JOptionPane.showConfirmDialog(rootPane, queryPanel,
         "Experiment Template. . .",
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

      if ( (JOptionPane.CLOSED_OPTION == option) ||
           (JOptionPane.NO_OPTION == option) ||
           (JOptionPane.CANCEL_OPTION == option) ) return;

      // accepted
      queryPanel.saveProperties();

      // The name is read again after the save, and every node's Structure child then gets that
      // same name through the master model, so all nodes stay in step.
      structureName = (String )structureNode.getProperty("name");
      for ( int i = 0; i < treeNodes.length; i++ ) {
         structureNode = treeNodes[i].getChildWithName("Structure");
         structureNode.setProperty(masterModel, "name", structureName);
      }// for i

      if ( source instanceof AbstractButton ) ((AbstractButton )source).setText(structureName);

   } // actionPerformed(ActionEvent)

   /**
    * Stores a shallow copy, so later changes to the caller's array do not reach this action; a
    * null argument is ignored and keeps the old array.
    */
   public void setTreeNodes(NamedNode[] value) {
      if ( null == value ) return;
      treeNodes = value.clone();
   } // setTreeNodes(NamedNode[])

   /**
    * Writes into the stored array, so an array must already be set and i must be within its
    * length; a null value is ignored.
    */
   public void setTreeNodes(int i, NamedNode value) {
      if ( null == value ) return;
      treeNodes[i] = value;
   } // setTreeNodes(int, NamedNode)

   public NamedNode[] getTreeNodes() {
      return treeNodes;
   } // getTreeNodes()

   /**
    * Returns null when no array is set; otherwise i must be within the array's length.
    */
   public NamedNode getTreeNodes(int i) {
      if ( null == treeNodes ) return null;
      return treeNodes[i];
   } // getTreeNodes(int)

   public void setMasterModel(MasterModel value) {
      masterModel = value;
   }// setMasterModel(MasterModel)

   public MasterModel getMasterModel() {
      return masterModel;
   } // getMasterModel()

}// class ShowStructureChooser
