/*
 * Swing action that opens a non-modal dialog listing processes for the master model's active node.
 * On each trigger it finds or creates a "Processes" child under the active node and a "byID" child
 * under that. It then hands the Processes node and the model to a new ProcessListPanel and wraps
 * the panel in a JOptionPane inside a JDialog. Listeners dispose the dialog when the pane's value
 * changes and then set the panel's refresh timer to -1. The model and Processes node found on the
 * last trigger stay in fields for the getters.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ProcessListPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;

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
import javax.swing.JTree;

public class ShowProcessListPanel extends AbstractAction implements Action {

   /**
    * Processes node found or created on the last trigger that got past the early returns; null
    * before then.
    */
   protected NamedNode treeNode = null;
   protected MasterModel masterModel = null;
   protected NamedNode byIDNode = null;
   protected ProcessListPanel dialogPanel = null;

   public ShowProcessListPanel() {

   } // constructor()

   public ShowProcessListPanel(String name) {
      super(name);

   } // constructor(String)

   public void actionPerformed(ActionEvent actionEvent) {

      // Each check below returns silently, so a disabled action or a missing cached property tree
      // or start node opens no dialog and leaves the fields as they were.
      if ( ! isEnabled() ) return;
      JTree propertyTree = ObjectCache.getPropertyTree();
      NamedNode startNode = ObjectCache.getStartNode();

      if ( null == propertyTree ) return;
      if ( null == startNode ) return;


      masterModel = Main.getMasterModel();
      if ( null == masterModel ) return;

      NamedNode activeNode = masterModel.getActiveNode();
      // An existing child named Processes is reused, and one is created only when none exists, so
      // repeated triggers do not add duplicates.
      treeNode = activeNode.getChildWithName("Processes");
      if ( null == treeNode ) treeNode = activeNode.createNamedNode(
         masterModel,
         "Processes",
         activeNode.getParentNodeClass(),
         false
       );

      // Same find-or-create step for the byID child, so after this the active node always has a
      // Processes node holding a byID node.
      byIDNode = treeNode.getChildWithName("byID");
      if ( null == byIDNode ) byIDNode = treeNode.createNamedNode(
         masterModel,
         "byID",
         activeNode.getParentNodeClass(),
         false
       );

      ProcessListPanel procListPanel = new ProcessListPanel();
      procListPanel.setMasterModel(masterModel);
      procListPanel.setPropertyNode(treeNode);

      JComponent sourceComponent = null;
      JRootPane rootPane = null;
      Object source = actionEvent.getSource();
      if ( ( null != source ) && ( source instanceof JComponent ) ) {
         sourceComponent = (JComponent )source;
         rootPane = ((JComponent )source).getRootPane();
      }// if

      String title = null;
      // Uses the Processes node's title property when it is set; otherwise the fixed default
      // title.
      if ( null != treeNode ) title = (String )treeNode.getProperty("title");
      if ( null == title ) title = "XIPP Process List";

      JOptionPane optionPane = new JOptionPane(
         procListPanel,
         JOptionPane.PLAIN_MESSAGE,
         JOptionPane.DEFAULT_OPTION
       );

       Frame rootFrame = JOptionPane.getRootFrame();
       // The false argument makes the dialog non-modal, so setVisible below returns at once and
       // this method ends while the dialog stays open.
       final JDialog dialog = new JDialog(rootFrame, title, false);
       dialog.setContentPane(optionPane);
       dialog.setComponentOrientation(optionPane.getComponentOrientation());
       // Closing from the window frame or pressing OK disposes the dialog.
       dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
       dialog.pack();
       // rootPane is null when the event source is not a JComponent; setLocationRelativeTo(null)
       // then centres the dialog on the screen.
       dialog.setLocationRelativeTo(rootPane);

       WindowAdapter adapter = new WindowAdapter() {
          private boolean gotFocus = false;
          public void windowClosing(WindowEvent we) {
             // A frame close sets the pane's value to null, which fires the VALUE_PROPERTY change
             // that the listener below turns into dispose plus timer stop.
             optionPane.setValue(null);
          } // windowClosing(WindowEvent)

          public void windowGainedFocus(WindowEvent we) {
             // Once window gets focus, set initial focus
             if (!gotFocus) {
                // gotFocus limits this to the first focus gain, so later returns to the window do
                // not move focus back to the initial value.
                optionPane.selectInitialValue();
                gotFocus = true;
              }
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

              // Any value change while the dialog is shown disposes it. The panel's refresh timer
              // is set to -1 separately.
              if (dialog.isVisible()
               && (e.getSource() == optionPane)
               && (prop.equals(JOptionPane.VALUE_PROPERTY)) ) {
                  dialog.dispose();
                  procListPanel.setRefreshTimer(-1);
              } // if

           }// propertyChanged
        });

        dialog.setVisible(true);

   } // actionPerformed(ActionEvent)

   /**
    * Returns the Processes node from the last completed trigger, or null if none has run yet.
    */
   public NamedNode getTreeNode() {
      return treeNode;
   }// getTreeNode()

   public MasterModel getMasterModel() {
      return masterModel;
   } // getMasterModel()

}// class ShowProcessListPanel
