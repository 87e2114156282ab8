/*
 * Swing action that opens a non-modal dialog showing a ProcessPanel for a node and master model
 * set beforehand through the setters. It looks nothing up itself: whatever treeNode and
 * masterModel hold, null included, goes straight to the panel. The panel sits in a JOptionPane
 * inside a JDialog. A frame close sets the pane's value, and any value change while the dialog is
 * visible disposes the dialog and sets the panel's refresh timer to -1.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ProcessPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowProcessPanel extends AbstractAction implements
Action, WithMasterModel, WithNamedNode {

   /**
    * Node the panel shows; its title property, when set, also names the dialog.
    */
   protected NamedNode treeNode = null;
   protected MasterModel masterModel = null;

   public ShowProcessPanel() {

   } // constructor()

   public ShowProcessPanel(String name) {
      super(name);

   } // constructor(String)

   public void actionPerformed(ActionEvent actionEvent) {

      // A disabled action opens nothing.
      if ( ! isEnabled() ) return;

      // A new panel and dialog are built on every trigger, so two triggers open two independent
      // dialogs.
      ProcessPanel processPanel = new ProcessPanel();
      processPanel.setMasterModel(masterModel);
      processPanel.setPropertyNode(treeNode);

      JComponent sourceComponent = null;
      JRootPane rootPane = null;
      Object source = actionEvent.getSource();
      if ( ( null != source ) && (source instanceof JComponent) ) {
         sourceComponent = (JComponent )source;
         rootPane = ((JComponent )source).getRootPane();
      }// if

      String title = null;
      if ( null != treeNode ) title = (String )treeNode.getProperty("title");
      // Falls back to the default title when no node is set or the node has no title property.
      if ( null == title ) title = "Process Details";

      JOptionPane optionPane = new JOptionPane(
         processPanel,
         JOptionPane.PLAIN_MESSAGE,
         JOptionPane.DEFAULT_OPTION
       );

       Frame rootFrame = JOptionPane.getRootFrame();
       // The false argument makes the dialog non-modal, so this method returns while the dialog
       // stays open.
       final JDialog dialog = new JDialog(rootFrame, title, false);
       dialog.setContentPane(optionPane);
       dialog.setComponentOrientation(optionPane.getComponentOrientation());
       // A frame close or OK disposes the dialog.
       dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
       dialog.pack();
       // A non-JComponent source leaves rootPane null, which centres the dialog on the screen.
       dialog.setLocationRelativeTo(rootPane);


       WindowAdapter adapter = new WindowAdapter() {
          private boolean gotFocus = false;
          public void windowClosing(WindowEvent we) {
             // Setting the value to null turns a frame close into the VALUE_PROPERTY change
             // handled below.
             optionPane.setValue(null);
          } // windowClosing(WindowEvent)

          public void windowGainedFocus(WindowEvent we) {
             // Once window gets focus, set initial focus
             if ( ! gotFocus ) {
                // gotFocus makes this run only on the first focus gain.
                optionPane.selectInitialValue();
                gotFocus = true;
             } // if
           } // windowGainedFocus(WindowEvent)
        };
        dialog.addWindowListener(adapter);
        dialog.addWindowFocusListener(adapter);

        dialog.addComponentListener(new ComponentAdapter() {
           public void componentShown(ComponentEvent ce) {
         // reset value to ensure propertyChange will be called when
         // user press the same button next time
              optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
           } // componentShown
        });

        // register action for property changes
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
           public void propertyChange(PropertyChangeEvent e) {
              String prop = e.getPropertyName();

              // Reacts only while the dialog is visible, so the reset to UNINITIALIZED_VALUE when
              // the dialog is shown does not dispose it again.
              if ( ( dialog.isVisible() ) &&
                   ( e.getSource() == optionPane )
                   && ( prop.equals(JOptionPane.VALUE_PROPERTY) ) ) {
                  dialog.dispose();
                  // The timer is stopped only after dispose, and only through this listener.
                  processPanel.setRefreshTimer(-1);
              } // if

           }// propertyChanged
        });
        dialog.setVisible(true);

   } // actionPerformed(ActionEvent)

   /**
    * Read only when actionPerformed runs, so this must be set before the action fires.
    */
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

}// class ShowProcessPanel
