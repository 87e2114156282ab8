/*
 * Swing action that opens, or brings forward, a non-modal window holding a slice-comparison jump
 * panel with a frequency spinner, a residue spinner, a moiety-type chooser and an atom chooser.
 * actionPerformed first looks for an existing window maker stored under the master model's active
 * node, along the child path "Editing", then the type name, then the project name. If that maker
 * already has a window, the window is raised and nothing new is built. Otherwise a new
 * NonModalWindowMaker passes through initWindowMaker, createWindow and createWindowListener in
 * that order. The values set through the setters beforehand are handed to the formatters and
 * editors that createWindow builds.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.NameValueLabel;
import gov.nih.dgarrett.jecand.graphics.actions.NonModalWindowMaker;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.FrequencySliceEditor;
import gov.nih.dgarrett.nmr.graphics.FrequencySliceFormatter;
import gov.nih.dgarrett.nmr.graphics.FrequencySliceSpinner;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpEditor;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpFormatter;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpSpinner;
import gov.nih.dgarrett.nmr.graphics.UpdateSliceCmprPosition;
import gov.nih.dgarrett.nmr.graphics.dialog.SliceCmprJumpPanel;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class ShowSliceCmprJumpPanel extends AbstractAction implements Action {
   /**
    * Supplies the starting z slice and the set-slice action, and receives the built panel under
    * the project name; when null, the frequency spinner starts at 1 and no state-changed action is
    * wired.
    */
   protected UpdateSliceCmprPosition updateSliceCmprPos = null;
   /**
    * Last key of the lookup path for an existing window; while it is null, getActiveWindowMaker
    * returns null and each trigger builds a new window.
    */
   protected String projectName = null;
   protected String typeName = null;
   protected Study study = null;
   protected RefParams refParams = null;
   protected Segment segment = null;
   /**
    * Shift tables keyed by molecule name, copied one by one into the residue editor when a window
    * is built.
    */
   protected HashMap<String,ShiftTable> shiftTables 
      = new HashMap<String,ShiftTable>(4);
   protected AtomSelector atomSelector = null;
   protected String axisName = null;
   protected String displayGroup = null;
   /**
    * Read once when the action is constructed; initWindowMaker and createWindow return null when
    * it is null.
    */
   protected MasterModel masterModel = Main.getMasterModel();

   public ShowSliceCmprJumpPanel() {
      super();
      // The type name is the middle node of the lookup path in getActiveWindowMaker and is also
      // passed to the window maker.
      setTypeName("SliceCmprJumpPanel");
   }
   
   public ShowSliceCmprJumpPanel(String name) {
      super(name);
      setTypeName("SliceCmprJumpPanel");
   }
    
   /**
    * Returns null if the type or project name is unset, if any node along the path is missing, or
    * if the final node has no "windowMaker" property.
    */
   public WindowMaker getActiveWindowMaker() {
      if (null == typeName || null == projectName) {return null;}
      final String entityTypeName = typeName;
      final NamedNode activeNode = masterModel.getActiveNode();
      final NamedNode activeEditNode = activeNode.getChildWithName(
         "Editing"
      );
      if (null == activeEditNode) {return null;}
      final NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);
      if (null == typeNode) {return null;}

      final NamedNode editingNode = typeNode.getChildWithName(projectName);
      if (null == editingNode) {return null;}
      
      final WindowMaker windowMaker 
         = (WindowMaker)editingNode.getProperty("windowMaker");
      
      return windowMaker;
   }
         
   /**
    * Marks the entity as neither a study nor an experiment and stores the project name, which may
    * still be null, as the study file name; returns null without changes when its inputs are
    * missing.
    */
   public WindowMaker initWindowMaker(WindowMaker windowMaker) {
      if (
         null == windowMaker
         || null == typeName 
         || null == masterModel
      ) {return null;}

      windowMaker.setEntityAStudy(false);
      windowMaker.setEntityAnExperiment(false);
      windowMaker.setStudyFullFileName(projectName);
      windowMaker.setTypeName(typeName);
      windowMaker.setPropertyName("SliceCmprJumpPanel");
      windowMaker.setEntityNode(null);
      // Names the same panel class that createWindow instantiates and installs directly as the
      // property panel.
      final String className = "gov.nih.dgarrett.nmr.graphics.dialog." 
         + "SliceCmprJumpPanel";
      windowMaker.setPanelClassName(className);
      final String frameTitle = createFrameTitle(windowMaker);
      windowMaker.setTitle(frameTitle);
      return windowMaker;
   }

   /**
    * The 'Dismiss' option action closes the window.
    */
   public NonModalWindowListener createWindowListener(
      final WindowMaker windowMaker
      , final String typeName
      , final Object actionSource
      , final MasterModel masterModel
   ) {
      // initWindowMaker or createWindow may already have returned null, and returning null here
      // stops actionPerformed from showing a window.
      if (null == windowMaker) {return null;}
      
      final Action dismissAction = new AbstractAction() {
         public void actionPerformed(ActionEvent actionEvent) {
            windowMaker.closeWindow();
         }
      };
      
      // The option key "Dismiss" must match the button label passed to createOptionPane in
      // createWindow, so that the button triggers the action that closes the window.
      final NonModalWindowListener windowListener 
         = (NonModalWindowListener)windowMaker.createWindowListener();
      windowMaker.putOptionActions(
         "Dismiss"
         , dismissAction
      );
      return windowListener;
   }

   /**
      * Create frame title.
   */
   public String createFrameTitle(WindowMaker windowMaker) {
      // With no project name the title is "Select Compare Slice"; otherwise the short form of the
      // project name replaces "Compare", giving "Select <short name> Slice".
      final StringBuilder buff = new StringBuilder("Select ");
      if (null != projectName) {
         final String shortName = ProjectName.relativeName(1, projectName);
         buff.append(shortName);
      } else {
         buff.append("Compare");
      }
      buff.append(" Slice");
      return buff.toString();
   }
   
   protected FrequencySliceSpinner newPpmSpinner() {
      final SpinnerNumberModel model = new SpinnerNumberModel();
      // The spinner shows one more than the updater's slice index, so an index of 0 appears as 1;
      // without an updater or project name it shows 1.
      int zSlice = 1;
      if (null != updateSliceCmprPos && null != projectName) {
         zSlice = 1 + updateSliceCmprPos.getZSlice(projectName);
      }
      model.setValue(zSlice);
      
      final FrequencySliceSpinner ppmSpinner 
         = new FrequencySliceSpinner(model);
      return ppmSpinner;
   }
      
   /**
    * The residue spinner starts at 1 with a step of 1, and the display group is copied in only
    * here, when the spinner is created.
    */
   protected ResidueJumpSpinner newResSpinner() {
         // SSID Spinner
      final SpinnerNumberModel model = new SpinnerNumberModel();
      model.setStepSize(1);
      model.setValue(1);
      final ResidueJumpSpinner resSpinner = new ResidueJumpSpinner(model);
      resSpinner.setDisplayGroup(displayGroup);
      return resSpinner;
   }
   
   protected void updatePpmSpinner(
      Font font
      , final FixedWidthComboBox atomChooser
      , FrequencySliceSpinner ppmSpinner
      , ResidueJumpSpinner resSpinner
   ) {
      ppmSpinner.setFont(font);
      final FrequencySliceFormatter formatter 
      = new FrequencySliceFormatter();
      // An axis name that is null or empty falls back to axis ID 2 for the formatter.
      if (null != axisName && axisName.length() > 0) {
         formatter.setAxisName(axisName);
      } else {
         formatter.setAxisID(2);
      }
      // The reference parameters may be null here if setRefParams was never called.
      formatter.setRefParams(refParams);
      final JFormattedTextField textField = new JFormattedTextField(formatter); 
      textField.setColumns(8);
      textField.setHorizontalAlignment(SwingConstants.LEFT);
      textField.setFont(font);
      final FrequencySliceEditor editor = new FrequencySliceEditor(
         ppmSpinner
         , textField
      );
      editor.setFont(font);
      ppmSpinner.setEditor(editor);
      editor.setProjectName(projectName);
      // Without an updater, edits in the spinner fire no set-slice action.
      if (null != updateSliceCmprPos) {
         final Action action = updateSliceCmprPos.getSetSlice(projectName);
         editor.setStateChangedAction(action);
      }
      // Links the frequency formatter to the residue spinner built just before, which is why both
      // spinners are created before either update method runs.
      formatter.setResidueJumpSpinner(resSpinner);
      // Called only after the custom editor has been installed on the spinner.
      ppmSpinner.setModelStepSize();
      // Each selection in the atom chooser notifies the frequency spinner as an ActionListener.
      atomChooser.addActionListener(ppmSpinner);
   }
   
   protected void updateResSpinner(
      Font font
      , ResidueJumpSpinner resSpinner
      , JComboBox moietyTypeChooser
      , FixedWidthComboBox atomChooser
   ) {
      resSpinner.setFont(font);
      
      // ResID is added first, so an empty JComboBox makes it the initial selection.
      moietyTypeChooser.addItem("ResID");
      moietyTypeChooser.addItem("SSID");
            
      final ResidueJumpFormatter formatter 
         = new ResidueJumpFormatter();       
      formatter.setStudy(study);
      
      formatter.setMoietyTypeChooser(moietyTypeChooser);

      formatter.setSegment(segment);
            
      final JFormattedTextField textField = new JFormattedTextField(formatter);
      textField.setColumns(6);
      textField.setHorizontalAlignment(SwingConstants.LEFT);
      textField.setFont(font);
      final ResidueJumpEditor editor = new ResidueJumpEditor(
         resSpinner
         , textField
      );
      editor.setFont(font);
      editor.setStudy(study);
      editor.setSegment(segment);
      editor.setAtomSelector(atomSelector);
      editor.setAtomChooser(atomChooser);
      // Only the tables present when the window is built reach the editor; tables added with
      // putShiftTables later do not.
      for (String moleculeName: shiftTables.keySet()) {
         editor.putShiftTables(
            moleculeName
            , shiftTables.get(moleculeName)
         );
      }
      resSpinner.setEditor(editor);
      editor.setMoietyTypeChooser(moietyTypeChooser);   
   }
   
   /**
    * Builds the panel and its controls, creates a single-button option pane and the JFrame window;
    * returns null without building anything when its inputs are missing.
    */
   public WindowMaker createWindow(
      WindowMaker windowMaker
      , String typeName
      , Object actionSource
   ) {
      if (null == windowMaker || null == typeName) {return null;}
      if (null == masterModel) {return null;}
      
      final SliceCmprJumpPanel symJumpPanel = new SliceCmprJumpPanel();
      // Registers the panel under the project name so the updater can reach this window.
      if (null != updateSliceCmprPos) {
         updateSliceCmprPos.putJumpPanel(projectName, symJumpPanel);
      }
      windowMaker.setPropertyPanel(symJumpPanel);
      symJumpPanel.setMasterModel(masterModel);
      symJumpPanel.setUpdateSliceCmprPos(updateSliceCmprPos);
      
      // Get default font
      Font font = new Font("Dialog", Font.PLAIN, Integer.valueOf(12));
      
      // Frequency Spinner
      FrequencySliceSpinner ppmSpinner = newPpmSpinner();
      // Residue ID Spinner
      ResidueJumpSpinner resSpinner = newResSpinner();
      
      JComboBox moietyTypeChooser = new JComboBox();
      
      // The atom chooser starts with an empty list and a fixed width of 6.
      final FixedWidthComboBox atomChooser 
         = new FixedWidthComboBox(6, NameValueLabel.EmptyList);
      atomChooser.setFont(font);
      moietyTypeChooser.setFont(font);
      
      updatePpmSpinner(font, atomChooser, ppmSpinner, resSpinner);
      
      updateResSpinner(font, resSpinner, moietyTypeChooser, atomChooser);
      
      // A null axis name gives a label with no text.
      symJumpPanel.setPpmSpinnerLabel(new JLabel(axisName));
      symJumpPanel.setPpmSpinner(ppmSpinner);
      symJumpPanel.setMoietyTypeChooser(moietyTypeChooser);
      symJumpPanel.setResSpinner(resSpinner);
      symJumpPanel.setAtomChooser(atomChooser);      
      
      // A single "Dismiss" button; its label is the key under which createWindowListener registers
      // the closing action.
      windowMaker.createOptionPane(new String[] {
         "Dismiss"
      });
      // The window is created as a JFrame, with the action source passed along.
      windowMaker.createWindow(actionSource, JFrame.class.getName());
      
      return windowMaker;
   }

   /**
    * Show the jump panel window, bringing an existing one to the top
    * or creating it if necessary.
    */
   public void actionPerformed(ActionEvent actionEvent) {
      final Object actionSource = actionEvent.getSource();
      // With no type name the action does nothing.
      if (null == typeName) {return;}
      
      WindowMaker windowMaker = getActiveWindowMaker();
      
      Window aWindow = null;
      if (null != windowMaker) {
         aWindow = windowMaker.getWindow();
         if (null != aWindow) {
            // Raising the existing window and returning keeps repeated triggers from opening a
            // second window for the same project.
            AGuiBox.visibleOnTop(aWindow);
            return;
         }
      }
      
      windowMaker = new NonModalWindowMaker();
      
      windowMaker = initWindowMaker(windowMaker);
      windowMaker = createWindow(windowMaker, typeName, actionSource);
      final NonModalWindowListener windowListener = createWindowListener(
         windowMaker
         , typeName
         , actionSource
         , masterModel
      );

      // The window is shown only when every step returned a non-null result.
      if (null != windowListener && null != windowMaker) {
         windowMaker.showWindow();
      }
   }
   
   public void setUpdateSliceCmprPos(UpdateSliceCmprPosition value) {
      updateSliceCmprPos = value;
   }

   public UpdateSliceCmprPosition getUpdateSliceCmprPos() {
      return updateSliceCmprPos;
   }
   
   public void setProjectName(String value) {
      projectName = value;
   }

   public String getProjectName() {
      return projectName;
   }
   
   public void setTypeName(String value) {
      typeName = value;
   }

   public String getTypeName() {
      return typeName;
   }
   
   public void setStudy(Study value) {
      study = value;
   }

   public Study getStudy() {
      return study;
   }
   
   public void setRefParams(RefParams value) {
      refParams = value;
   }

   public RefParams getRefParams() {
      return refParams;
   }
   
   public void setSegment(Segment value) {
      segment = value;
   }

   public Segment getSegment() {
      return segment;
   }
   
   public void putShiftTables(String key, ShiftTable value) {
      // Null keys or tables are ignored, and a repeated key replaces the earlier table.
      if (null == key || null == value) {return;}
      
      shiftTables.put(key, value);
   }

   public ShiftTable getShiftTables(String key) {
      // Returns null for a null key or one that was never stored.
      if (null == key || !shiftTables.containsKey(key)) {return null;}
      
      return shiftTables.get(key);
   }
   
   public void setAtomSelector(AtomSelector value) {
      atomSelector = value;
   }

   public AtomSelector getAtomSelector() {
      return atomSelector;
   }
   
   public void setAxisName(String value) {
      axisName = value;
   }

   public String getAxisName() {
      return axisName;
   }
   
   /**
    * Read only when a residue spinner is created, so changing it does not affect a window that is
    * already open.
    */
   public void setDisplayGroup(String value) {
      displayGroup = value;
   }

   public String getDisplayGroup() {
      return displayGroup;
   }

}
