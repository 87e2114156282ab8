/*
 * Edits one NMR experiment held as a tree node: its data file and error estimate, its name and
 * comment, peak interpolation, the peak-pick file with its auto-saver, and embedded assigner,
 * contour-level and extrema sub-panels. setPropertyNode resolves the experiment node.
 * updateCachedState then finds or creates the "NMR Data File" and "Peak-Pick" child nodes and
 * collects the linked canvas views, and updatePropertyPanelNodes hands other child nodes to the
 * sub-panels. updateContainer loads stored values into the widgets, and updateButtonActions wires
 * the chooser dialogs that edit the child nodes. saveProperties writes everything back and moves
 * the project when study or name changed. identifyBadSettings builds an HTML report and marks bad
 * fields red, and checkSettingsOK asks the user to fix or ignore the reported problems.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.ShowInterpolatePanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.WithRefParams;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.graphics.dialog.AutoPeakSaverPanel;
import gov.nih.dgarrett.nmr.nmrpipe.FDConstants;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Fields are shared between this panel and its inner show-panel actions: the dialogs read
 * refParams, nmrDataNode and peakFileNode directly when they open, so those must be current before
 * a button is pressed.
 */
public class NMRExperimentPanel extends StudyConfigurationPanel 
   implements PropertyChangeListener, ConfirmSettings, ItemListener, WithGroupNode, WithMasterModel
{
   
   
   
   /**
    * Canvas views of the linked window group. Stays null when any step of the Graphics, Linked,
    * group name, windowViews chain is missing, and a null value makes updateButtonActions skip all
    * button wiring.
    */
   protected NamedNode[] viewNodes = null;
   /**
    * File node that owns the experiment, set in setPropertyNode and looked up again in
    * saveProperties.
    */
   protected NamedNode filesNode = null;
   /**
    * Passed to the interpolate dialog and to the interpolator lookup; updateCachedState resets it
    * to false on every call, so the initial true lasts only until the first refresh.
    */
   protected boolean forAllProjects = true;
   /**
    * Holds the experiment's "comment" metadata, loaded by importComment and written by
    * exportComment.
    */
   protected JTextField comment = new JTextField();
   protected JTextField expNameField = new JTextField(16);
   protected JLabel nmrDataLabel = new JLabel("NMR Data File");
   /**
    * Child node named "NMR Data File" holding path, fileName and errorEstimate; created on demand
    * in updateCachedState.
    */
   protected NamedNode nmrDataNode = null;
   /**
    * Reference parameters read from the chosen data file, null until a readable file is loaded.
    * While it is null, both peak buttons stay disabled and identifyBadSettings stops after its
    * first check.
    */
   protected RefParams refParams = null;
   protected JButton nmrDataButton = new JButton("Click to Select");
   protected JLabel errorEstimateLabel = new JLabel("Error Estimate");
   /**
    * Parses with the default locale's number format, so its value is a Long, a Double, or null
    * when the field is empty.
    */
   protected JFormattedTextField errorEstimateField = new JFormattedTextField(NumberFormat.getInstance());
   
   
   /**
    * The constructor and updateEnabled cast this to PeakAssignerPanel without checking, so any
    * replacement set through setExpTypePanel must be one for those paths to work.
    */
   protected PropertyPanel expTypePanel = new PeakAssignerPanel();
   protected JLabel interpolateLabel = new JLabel("Peak Interpolate");
   /**
    * The button text doubles as the chosen interpolator name; after importInterpolator it is one
    * of "3 Point Parabola", "Same Position" or "Contour Average".
    */
   protected JButton interpolateButton = new JButton("3 Point Parabola");
   protected JLabel peakLabel = new JLabel("Peak File");
   /**
    * Child node named "Peak-Pick" with path, fileName, readOnly and fileFormat properties and an
    * optional "autoSaver" child.
    */
   protected NamedNode peakFileNode = null;
   /**
    * Current peak-pick file, changed through setPeakPickFile so that the button text and
    * auto-saver state follow it.
    */
   protected File peakPickFile = null;
   protected JButton peakButton = new JButton("Click to Select");
   protected JButton peakAutoSaver = new JButton("Auto-Saver");
   /**
    * The constructor casts this to ContourLevelPanel and links the extrema panel to it, so both
    * defaults must keep these concrete types.
    */
   protected PropertyPanel contourLevelPanel = new ContourLevelPanel();
   protected PropertyPanel extremaPanel = new ExtremaPanel();
    
   
   
   
   
   /**
    * Vertical layout with no node; setMasterModel and then setPropertyNode must be called before
    * the panel shows any experiment.
    */
   public NMRExperimentPanel()
   { this(BoxLayout.Y_AXIS, (NamedNode)null); }
   
   
   
   
   
   public NMRExperimentPanel(int axis)
   { this(axis, (NamedNode)null); }
   
   
   
   
   public NMRExperimentPanel(NamedNode propertyNode)
   { this(BoxLayout.Y_AXIS, propertyNode); }
   
   
   
   
   public NMRExperimentPanel(int axis, NamedNode propertyNode)
   {
      // Field initializers run only after this call returns, so any override reached from the
      // superclass constructor sees this class's fields as null; the null guards at the top of the
      // update methods cover that case.
      super(axis, propertyNode);

      
      
      
      standAlone = false;
      updatePropertyPanelNodes();
      ((ContourLevelPanel)contourLevelPanel).setThresholdLabel(new JLabel("Level"));
      ((ContourLevelPanel)contourLevelPanel).setMultiplierLabel(new JLabel("Multiplier"));
      ((ExtremaPanel)extremaPanel).setContourLevelPanel((ContourLevelPanel)contourLevelPanel);
      ((ExtremaPanel)extremaPanel).setThresholdLabel(new JLabel("Level"));
      ((ExtremaPanel)extremaPanel).setPathLabel(new JLabel("Path"));
      ((ExtremaPanel)extremaPanel).setNameLabel(new JLabel("File Name"));
      ((ExtremaPanel)extremaPanel).setEnabledText("Use Extrema");
      
      // Property changes from the assigner reach propertyChange, and the axis-order listener feeds
      // itemStateChanged; both only recompute which peak buttons are enabled.
      expTypePanel.addPropertyChangeListener(this);
      ((PeakAssignerPanel)expTypePanel).setAxisOrderListener(this);
      
      
      // Layout metrics shared by every row: indent is the strut before nested panels, boxSize
      // fixes each row at 600 by 16 pixels, and labels get a width of 130 at the inherited height.
      indent = 32;
      boxSize = new Dimension(600, 16);
      labelSize = new Dimension(130, labelSize.height);
      
      // Pushes the new row and label sizes into the three sub-panels before they are built.
      updateDimensions();
      
      
      // updateButtonActions depends on the nodes and views that updateCachedState fills, so cached
      // state comes first; updateContainer then loads values into the wired widgets.
      updatePropertyPanelNodes();
      updateCachedState();
      updateButtonActions();
      updateContainer();
      
      // Only an exact NMRExperimentPanel builds its widgets here; a subclass is left to build
      // after its own constructor has run and its fields are set.
      if(NMRExperimentPanel.class == getClass()) { buildPanel(); }
   }
   
   
   
   
   /**
    * Adds the "Exp. Name" row: a fixed-size label, the indent strut and the name field, followed
    * by a 12 pixel gap.
    */
   protected void addExpNameField()
   {
      Box aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
      
      JLabel aLabel = new JLabel("Exp. Name");
         aLabel.setMinimumSize(labelSize);
         aLabel.setMaximumSize(labelSize);
         aLabel.setPreferredSize(labelSize);
      aBox.add(aLabel);
      
      aBox.add(Box.createHorizontalStrut(indent));
      
      
      aBox.add(expNameField);
      
      add(aBox);
      add(Box.createVerticalStrut(12));
   }
   
   
   
   
   /**
    * Adds the assigner panel on its own row, shifted right by the indent and followed by a 12
    * pixel gap.
    */
   protected void addExpTypePanel()
   {
      Box aBox;
      
      aBox = Box.createHorizontalBox();
         aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(expTypePanel);
      add(aBox);
      add(Box.createVerticalStrut(12));
   }
   
   
   
   
   /**
    * Adds a "Contour Level" heading row, then the contour panel indented on a row of its own.
    */
   protected void addContourLevelPanel()
   {
      Box aBox;
      
      aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
      JLabel aLabel = new JLabel("Contour Level");
         aLabel.setMinimumSize(labelSize);
         aLabel.setMaximumSize(labelSize);
         aLabel.setPreferredSize(labelSize);
      aBox.add(aLabel);
      add(aBox);
      add(Box.createVerticalStrut(6));
      
      aBox = Box.createHorizontalBox();
         aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(contourLevelPanel);
      add(aBox);
      add(Box.createVerticalStrut(12));
   }
   
   
   
   
   /**
    * The extrema panel goes in without indent or heading row; its own labels were set in the
    * constructor.
    */
   protected void addExtremaPanel()
   {
      Box aBox;
      
      aBox = Box.createHorizontalBox();
      aBox.add(extremaPanel);
      add(aBox);
      add(Box.createVerticalStrut(12));
   }
   
   
   
   
   /**
    * Builds every row from top to bottom: warning, study chooser, comment, name, data file with
    * error estimate, assigner, interpolation, peak file with auto-saver, contours, extrema and a
    * separator. Adds nothing while any of the listed widgets is still null.
    */
   protected void addPropertyComponents()
   {
      if(
         null == studyChooser || 
         null == studyValue || 
         null == comment || 
         null == nmrDataButton || 
         null == expTypePanel || 
         null == peakButton || 
         null == peakAutoSaver
      ) { return; }
      
      Box aBox;
      
      Dimension errorSize = new Dimension(800, labelSize.height);
      
      add(Box.createVerticalStrut(2));
      
      aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         // The warning text is drawn in red and centered between two glues.
         warningLabel.setForeground(Color.red);
      aBox.add(Box.createHorizontalGlue());
      aBox.add(warningLabel);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(4));
      
      aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         // The study chooser takes the label width so the study value lines up with the controls
         // in the other rows.
         studyChooser.setMinimumSize(labelSize);
         studyChooser.setMaximumSize(labelSize);
         studyChooser.setPreferredSize(labelSize);
      aBox.add(studyChooser);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(studyValue);
      add(aBox);
      add(Box.createVerticalStrut(6));
      
      aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
      JLabel aLabel = new JLabel("Comment");
         aLabel.setMinimumSize(labelSize);
         aLabel.setMaximumSize(labelSize);
         aLabel.setPreferredSize(labelSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      // The comment appears as a label holding the text at build time; later changes to the
      // comment field do not update this label.
      aLabel = new JLabel(comment.getText());
         aLabel.setHorizontalAlignment(SwingConstants.LEFT);
      aBox.add(aLabel);
      add(aBox);
      add(Box.createVerticalStrut(12));
      
      
      
      
      
      
      
      addExpNameField();
      
      aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         nmrDataLabel.setMinimumSize(labelSize);
         nmrDataLabel.setMaximumSize(labelSize);
         nmrDataLabel.setPreferredSize(labelSize);
      aBox.add(nmrDataLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aBox.add(nmrDataButton);
      aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));
      aBox.add(errorEstimateLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      // The error estimate field is fixed at 100 pixels wide so that the row stays within boxSize.
      errorSize = new Dimension(100, labelSize.height);
         errorEstimateField.setMinimumSize(errorSize);
         errorEstimateField.setMaximumSize(errorSize);
         errorEstimateField.setPreferredSize(errorSize);
      aBox.add(errorEstimateField);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(6));
      
      addExpTypePanel();
      
      aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         interpolateLabel.setMinimumSize(labelSize);
         interpolateLabel.setMaximumSize(labelSize);
         interpolateLabel.setPreferredSize(labelSize);
      aBox.add(interpolateLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aBox.add(interpolateButton);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(6));
      
      aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         peakLabel.setMinimumSize(labelSize);
         peakLabel.setMaximumSize(labelSize);
         peakLabel.setPreferredSize(labelSize);
      aBox.add(peakLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aBox.add(peakButton);
      aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));
      aBox.add(peakAutoSaver);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(6));
      
      addContourLevelPanel();
      
      addExtremaPanel();
      
      add(new JSeparator(JSeparator.HORIZONTAL));
      add(Box.createVerticalStrut(6));
   }
   
   
   
   
   /**
    * Copies the panel's row and label sizes into each sub-panel. Does nothing until all three
    * exist, so the setters may call it at any point in construction.
    */
   protected void updateDimensions()
   {
      if(
         null == expTypePanel || 
         null == contourLevelPanel || 
         null == extremaPanel
      ) { return; }
      
      
      expTypePanel.setBoxSize(boxSize);
      contourLevelPanel.setBoxSize(boxSize);
      extremaPanel.setBoxSize(boxSize);
      expTypePanel.setLabelSize(labelSize);
      contourLevelPanel.setLabelSize(labelSize);
      extremaPanel.setLabelSize(labelSize);
   }
   
   
   
   
   protected void updateCachedState()
   {
      // Cleared first so that an early return below leaves nulls rather than values kept from a
      // previous experiment node.
      viewNodes = null;
      peakFileNode = null;
      nmrDataNode = null;
      forAllProjects = false;
      
      if(null == propertyNode) { return; }
      
      nmrDataNode = propertyNode.getChildWithName("NMR Data File");
      
      // Created when absent, so after this method the data and peak nodes both exist whenever
      // propertyNode does.
      if(null == nmrDataNode)
      { nmrDataNode = propertyNode.createNamedNode(masterModel, "NMR Data File", propertyNode.getParentNodeClass(), false); }
      
      peakFileNode = propertyNode.getChildWithName("Peak-Pick");
      
      if(null == peakFileNode)
      { peakFileNode = propertyNode.createNamedNode(masterModel, "Peak-Pick", propertyNode.getParentNodeClass(), false); }
      
      String linkedName = null;
      // The experiment's optional "Linked" child names the linked window group; "Default" is used
      // when that child or its name is missing.
      NamedNode linkedExpNode = propertyNode.getChildWithName("Linked");
      
      if(null != linkedExpNode)
      { linkedName = (String)linkedExpNode.getProperty("name"); }
      
      if(null == linkedName)
      { linkedName = "Default"; }
      
      
      
      // Walks Graphics, then Linked, then the group name, then windowViews; any missing step
      // returns with viewNodes still null.
      NamedNode graphicsNode = masterModel.expNodeToPropertiesNode(propertyNode, "Graphics");
      
      if(null == graphicsNode) { return; }
      
      NamedNode linkedParentNode = graphicsNode.getChildWithName("Linked");
      
      if(null == linkedParentNode) { return; }
      
      NamedNode linkedNode = linkedParentNode.getChildWithName(linkedName);
      
      if(null == linkedNode) { return; }
      
      NamedNode windowViews = linkedNode.getChildWithName("windowViews");
      
      if(null == windowViews) { return; }
      
      viewNodes = canvasViewNodes(windowViews);
   }
   
   
   
   
   /** The canvas views among the window views of a linked group (the study editor sees the same). */
   protected static NamedNode[] canvasViewNodes(NamedNode windowViews)
   {
      // A view is kept when its window name contains "canvas" in any case, or when its type lacks
      // "table". Example: type "TableView" with window "Canvas 2" is kept, type "TableView" with
      // no window name is dropped, and a view with neither property is dropped.
      ArrayList<NamedNode> canvasViews = new ArrayList<NamedNode>(5);
      Enumeration<NamedNode> enu = (Enumeration) windowViews.children();
      
      while(enu.hasMoreElements())
      {
         NamedNode viewNode = enu.nextElement();
         String viewType = (String)viewNode.getProperty("type");
         String windowName = (String)viewNode.getProperty("windowName");
         
         if(
            (null != windowName && windowName.toLowerCase().contains("canvas")) || 
            (null != viewType && ! viewType.toLowerCase().contains("table"))
         )
         { canvasViews.add(viewNode); }
      }
      
      return canvasViews.toArray(new NamedNode[canvasViews.size()]);
   }
   
   
   
   
   /**
    * Binds the sub-panels to the "Assigner", "Contours" and "Extrema" children. A missing child
    * leaves that panel's previous node in place, but every existing panel is still marked as not
    * stand-alone.
    */
   protected void updatePropertyPanelNodes()
   {
      if(null == propertyNode) { return; }
      
      NamedNode aNode;
      
      aNode = propertyNode.getChildWithName("Assigner");
      
      if(null != expTypePanel)
      { 
         expTypePanel.setStandAlone(false);
         
         if(null != aNode)
         { expTypePanel.setPropertyNode(aNode); }
      }
      
      aNode = propertyNode.getChildWithName("Contours");
      
      if(null != contourLevelPanel)
      { 
         contourLevelPanel.setStandAlone(false);
         
         if(null != aNode)
         { contourLevelPanel.setPropertyNode(aNode); }
      }
      
      aNode = propertyNode.getChildWithName("Extrema");
      
      if(null != extremaPanel)
      { 
         extremaPanel.setStandAlone(false);
         
         if(null != aNode)
         { extremaPanel.setPropertyNode(aNode); }
      }
   }
   
   
   
   
   /**
    * Derives defaults from the chosen data file: a peak-pick file and, while extrema are off, the
    * extrema output. Needs both path and fileName.
    */
   protected void updateFromDataFile()
   {
      if(null == nmrDataNode || null == peakButton) { return; }
      
      String path = (String)nmrDataNode.getProperty("path");
      String fileName = (String)nmrDataNode.getProperty("fileName");
      
      if(null == path || null == fileName) { return; }
      
      String baseName = null;
      
      // base name ends before the first '%' or the last '.'
      int percIndex = fileName.indexOf('%');
      int dotIndex = fileName.lastIndexOf('.');
      
      // Examples: "hsqc.ft2" gives "hsqc"; "test%03d.ft3" gives "test"; "a.b%03d" has its dot
      // before the '%' and gives "a"; "plain", with neither character, stays "plain".
      if(-1 == percIndex && -1 == dotIndex) { baseName = fileName; }
      else if(-1 != percIndex && (-1 == dotIndex || dotIndex >= percIndex))
      {
         if(-1 == dotIndex || percIndex < dotIndex)
         { baseName = fileName.substring(0, percIndex); }
      }
      else
      { baseName = fileName.substring(0, dotIndex); }
      
      // A default "<base>.ASG" beside the data is proposed only when no peak file is set yet, and
      // it is stored in the peak node as writable, with readOnly false.
      if(null == peakPickFile && null != peakFileNode)
      {
         if(null != baseName) { setPeakPickFile(new File(path, baseName + ".ASG")); }
         
         if(null != peakPickFile)
         {
            peakFileNode.setProperty(masterModel, "path", peakPickFile.getParent());
            peakFileNode.setProperty(masterModel, "fileName", peakPickFile.getName());
            peakFileNode.setProperty(masterModel, "readOnly", false);
         }
      }
      
      
      
      
      // While the extrema panel is disabled, its path and file name are reset to the data
      // directory and "<base>.XTRMA" and saved at once; an enabled panel keeps its own values.
      if(
         null != extremaPanel && 
         ! extremaPanel.isEnabled() && 
         extremaPanel instanceof ExtremaPanel
      )
      { 
         ExtremaPanel xtrmaPanel = (ExtremaPanel)extremaPanel;
         
         xtrmaPanel.setPathName(path);
         xtrmaPanel.setFileName(baseName + ".XTRMA");
         xtrmaPanel.saveProperties();
      }
      
   }
   
   
   
   
   /**
    * Installs each button's show-panel action on first use, when getAction is null, and
    * reconfigures title, project, tree node and model on every call. Makes no change until all
    * listed widgets, both cached nodes and viewNodes are set.
    */
   protected void updateButtonActions()
   {
      if(
         null == interpolateButton || 
         null == peakButton || 
         null == peakFileNode || 
         null == peakAutoSaver || 
         null == nmrDataButton || 
         null == nmrDataNode || 
         null == viewNodes
      ) { return; }
      
      
      Action action = null;
      ShowPanel showPanel;
      String text = null;
      String projectName = null;
      
      action = nmrDataButton.getAction();
      
      if(null == action)
      {
         // setAction copies the action's name onto the button, so the text read beforehand is put
         // back right after.
         showPanel = new ShowDataFileChooser(nmrDataButton.getText());
            text = nmrDataButton.getText();
         nmrDataButton.setAction(showPanel);
         nmrDataButton.setText(text);
         // The OK handler reads path and file name from nmrDataNode, the tree node the chooser
         // panel is bound to, then reloads the reference parameters.
         showPanel.setOkAction(
            new AbstractAction()
            {
               public void actionPerformed(ActionEvent actionEvent)
               {
                  Object source = actionEvent.getSource();
                  
                  if(source instanceof FileChooserPanel)
                  {
                     String path = (String)nmrDataNode.getProperty("path");
                     String fileName = (String)nmrDataNode.getProperty("fileName");
                     
                     refParams = FDRealFile.fileRefParams(path, fileName);
                     
                     // If both readers return null, refParams stays null, and the updateEnabled
                     // call below then disables both peak buttons.
                     if(null == refParams)
                     { refParams = FDRealFile.firstFileRefParams(path, fileName); }
                     
                     if(
                        null != refParams && 
                        null != expTypePanel && 
                        expTypePanel instanceof WithRefParams
                     )
                     { ((WithRefParams)expTypePanel).setRefParams(refParams); }
                     
                     nmrDataButton.setText(fileName);
                     updateFromDataFile();
                  }
                  
                  // Runs for any source, so enable state and red markings refresh after every OK;
                  // identifyBadSettings is called here only for its markings, and its report is
                  // dropped.
                  updateEnabled();
                  identifyBadSettings(false);
               }
            }
         );
         
         action = showPanel;
      }
      
      if(action instanceof ShowPanel)
      {
         projectName = getProjectName(propertyNode);
         showPanel = (ShowPanel)action;
         
         showPanel.setTitle("NMR Data File Chooser");
         showPanel.setErrorTitle("Error(s) Selecting NMR Data File");
         showPanel.setProjectName(projectName);
         showPanel.setTreeNode(nmrDataNode);
         
         if(null != masterModel)
         { showPanel.setMasterModel(masterModel); }
         
         showPanel.setCheckPanelForErrors(true);
         // The dialog panel is named by class name; this repeats the name the ShowDataFileChooser
         // constructor already set.
         showPanel.setPanelClassName("gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser");
      }
      
      
      action = interpolateButton.getAction();
      
      if(null == action)
      {
         showPanel = new ShowInterpolatePanel(interpolateButton.getText());
            text = interpolateButton.getText();
         interpolateButton.setAction(showPanel);
         interpolateButton.setText(text);
         showPanel.setOkAction(
            new AbstractAction()
            {
               public void actionPerformed(ActionEvent actionEvent)
               {
                  Object source = actionEvent.getSource();
                  
                  if(source instanceof PeakInterpolatePanel)
                  {
                     // The button text becomes the chosen interpolator name, which
                     // importInterpolator later checks against the three known names.
                     interpolateButton.setText(((PeakInterpolatePanel)source).getInterpolateChooserValue());
                  }
               }
            }
         );
         
         action = showPanel;
      }
      
      if(action instanceof ShowInterpolatePanel)
      {
         projectName = getProjectName(propertyNode);
         
         ShowInterpolatePanel interpolatePanel = (ShowInterpolatePanel)action;
         
         interpolatePanel.setTitle("Peak Pick Options");
         // The project name is passed only for per-project settings; with forAllProjects the
         // dialog gets no project.
         interpolatePanel.setForAllProjects(forAllProjects);
         
         if( ! forAllProjects)
         { interpolatePanel.setProjectName(projectName); }
         
         
         // More than one canvas view goes to the dialog as a list and exactly one as its tree
         // node. None clears both, so a view from an earlier experiment is not kept.
         if(viewNodes.length > 1)
         { interpolatePanel.setViewNodes(viewNodes); }
         else if(viewNodes.length == 1)
         { interpolatePanel.setTreeNode(viewNodes[0]); }
         else
         {
            interpolatePanel.setViewNodes(null);
            interpolatePanel.setTreeNode(null);
         }
      }
      
      // At this point action is the interpolate button's action, so only that action gets the
      // model here; the other show panels get it inside their own blocks.
      if(null != masterModel && action instanceof WithMasterModel)
      { ((WithMasterModel)action).setMasterModel(masterModel); }
      
      
      action = peakButton.getAction();
      
      if(null == action)
      {
         showPanel = new ShowPeakFileChooser(peakButton.getText());
            text = peakButton.getText();
         peakButton.setAction(showPanel);
         peakButton.setText(text);
         showPanel.setOkAction(
            new AbstractAction()
            {
               public void actionPerformed(ActionEvent actionEvent)
               {
                  Object source = actionEvent.getSource();
                  
                  if(source instanceof FileChooserPanel)
                  {
                     // Only a FileChooserPanel source sets the peak file, but enable state is
                     // refreshed either way.
                     setPeakPickFile(((FileChooserPanel)source).getSelectedFile());
                  }
                  
                  updateEnabled();
               }
            }
         );
         
         action = showPanel;
      }
      
      if(action instanceof ShowPanel)
      {
         projectName = getProjectName(propertyNode);
         showPanel = (ShowPanel)action;
         
         showPanel.setTitle("Peak Pick File");
         showPanel.setErrorTitle("Error(s) Selecting Peak-Pick File");
         showPanel.setProjectName(projectName);
         showPanel.setTreeNode(peakFileNode);
         
         if(null != masterModel)
         { showPanel.setMasterModel(masterModel); }
         
         showPanel.setCheckPanelForErrors(true);
         showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser");
      }
      
      
      // The auto-saver action is created without a name, so the button text is set explicitly
      // after setAction.
      action = peakAutoSaver.getAction();
      
      if(null == action)
      {
         showPanel = new ShowPeakAutoSaver();
         peakAutoSaver.setAction(showPanel);
         peakAutoSaver.setText("Auto-Saver");
         
         action = showPanel;
      }
      
      if(action instanceof ShowPanel)
      {
         projectName = getProjectName(propertyNode);
         showPanel = (ShowPanel)action;
         
         showPanel.setTitle("Peak Auto-Saver");
         showPanel.setProjectName(projectName);
         
         NamedNode peakAutoSaverNode = null;
         
         // May be null here; ShowPeakAutoSaver creates the "autoSaver" child when its dialog
         // opens.
         peakAutoSaverNode = peakFileNode.getChildWithName("autoSaver");
         
         showPanel.setTreeNode(peakAutoSaverNode);
         
         if(null != masterModel)
         { showPanel.setMasterModel(masterModel); }
         
         // Unlike the two file choosers, the auto-saver dialog is not checked for errors on OK.
         showPanel.setCheckPanelForErrors(false);
         showPanel.setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.AutoPeakSaverPanel");
      }
   }
   
   
   
   
   /**
    * Shows on the button the interpolator saved for the first canvas view. Any value other than
    * the three known names, including null, becomes "3 Point Parabola". Skipped when the button is
    * disabled or no view exists.
    */
   protected void importInterpolator()
   {
      if( ! isInterpolateEnabled()) { return; }
      
      if(
         null == viewNodes || 
         0 == viewNodes.length || 
         null == viewNodes[0]
      ) { return; }
      
      String projectName = getProjectName(propertyNode);
      
      String value = PeakInterpolatePanel.getInterpolatorName(viewNodes[0], forAllProjects, projectName);
      
      if(
         null == value || 
         ( 
            ! value.equals("3 Point Parabola") && 
            ! value.equals("Same Position") && 
            ! value.equals("Contour Average")
         )
      )
      { value = "3 Point Parabola"; }
      
      interpolateButton.setText(value);
      // Rewires the buttons so that the interpolate dialog gets the current views and project.
      updateButtonActions();
   }
   
   
   
   
   /**
    * Shows the stored file name and reloads refParams from the data file. refParams is reassigned
    * even when the reload fails, so parameters from an earlier experiment are cleared.
    */
   protected void importNMRDataFile()
   {
      if(
         null == nmrDataNode || 
         null == nmrDataButton
      ) { return; }
      
      String path = (String)nmrDataNode.getProperty("path");
      String fileName = (String)nmrDataNode.getProperty("fileName");
      
      if(null != fileName)
      { nmrDataButton.setText(fileName); }
      
      refParams = FDRealFile.fileRefParams(path, fileName);
      
      if(null == refParams)
      { refParams = FDRealFile.firstFileRefParams(path, fileName); }
      
      if(
         null != refParams && 
         null != expTypePanel && 
         expTypePanel instanceof WithRefParams
      )
      { ((WithRefParams)expTypePanel).setRefParams(refParams); }
   }
   
   
   
   
   protected void importPeakFile()
   {
      if(
         null == propertyNode || 
         null == peakFileNode || 
         null == peakButton
      ) { return; }
      
      String path = (String)peakFileNode.getProperty("path");
      String fileName = (String)peakFileNode.getProperty("fileName");
      
      // With a null path, the File is built from the file name alone, relative to the working
      // directory.
      if(null != fileName)
      { setPeakPickFile(new File(path, fileName)); }
      
      // Rewires the buttons so the peak chooser and auto-saver use the current peak node.
      updateButtonActions();
   }
   
   
   
   
   /**
    * Recomputes which peak buttons are enabled from the assigner's axis order, refParams, the peak
    * node's readOnly flag and the current peak file.
    */
   protected void updateEnabled()
   {
      boolean axisOrderOK = true;
      String[] axisOrder = null;
      PeakAssignerPanel assignerPanel = (PeakAssignerPanel)expTypePanel;
      
      if(null == assignerPanel)
      { axisOrderOK = false; }
      else
      { axisOrder = assignerPanel.getAxisOrder(); }
      
      if(null == axisOrder)
      { axisOrderOK = false; }
      else
      { 
         // Every axis must be named and not "Undefined"; one bad entry disables both peak buttons.
         // Example: {"H", "N", "Undefined"} disables them, while a null order does the same.
         for(String axisName : axisOrder)
         {
            if(null == axisName || axisName.equals("Undefined"))
            { axisOrderOK = false; }
         }
      }
      
      
      peakButton.setEnabled(axisOrderOK && null != refParams);
      
      boolean readOnly = false;
      
      if(null != peakFileNode)
      { readOnly = peakFileNode.getBooleanProperty("readOnly", false); }
      
      // Besides a valid axis order and refParams, the auto-saver needs a peak node whose readOnly
      // flag is false and a chosen peak file.
      peakAutoSaver.setEnabled(axisOrderOK && ! readOnly && null != refParams && null != peakPickFile);
   }
   
   
   
   
   public void updateContainer()
   {
      if(
         null == propertyNode || 
         null == expNameField || 
         null == expTypePanel || 
         null == contourLevelPanel || 
         null == extremaPanel
      ) { return; }
      
      // Muted so that combo-box events fired while values are loaded do not reach
      // itemStateChanged.
      listenerMuted = true;
      
      updateStudyNameValue();
      importComment();
      setExpNameFieldText(propertyNode.getName());
      // The data file loads before the sub-panels refresh, so the assigner already holds the new
      // refParams.
      importNMRDataFile();
      expTypePanel.updateContainer();
      contourLevelPanel.updateContainer();
      extremaPanel.updateContainer();
      importInterpolator();
      // The peak file loads last; setPeakPickFile may enable the auto-saver, and updateEnabled
      // below then applies the full set of conditions.
      importPeakFile();
      
      if(null != nmrDataNode)
      { setErrorEstimateFieldValue((Double)nmrDataNode.getProperty("errorEstimate")); }
      
      updateEnabled();
      
      // Loading is not an edit, so the modified flag is cleared; identifyBadSettings(false) then
      // colours bad fields red without showing a report.
      setModified(false);
      identifyBadSettings(false);
      listenerMuted = false;
   }
   
   
   
   
   /**
    * Writes the comment, paired-jump flags, name, sub-panels and error estimate back to the tree,
    * then lets the superclass save its own properties last.
    */
   public void saveProperties()
   {
      if(
         null == propertyNode || 
         null == expNameField || 
         null == expTypePanel || 
         null == contourLevelPanel || 
         null == extremaPanel
      ) { return; }
      
      filesNode = masterModel.getFileNode(propertyNode);
      exportComment();
      exportPairedJump();
      
      String origProjectName = masterModel.getProjectName(propertyNode);
      // Example: study "Ubq" and name "HSQC" give "Ubq/HSQC". If the stored project name differs,
      // the project is moved under the root study node; otherwise only the node is renamed.
      String newProjectName = getStudyName() + "/" + getExpNameFieldText();
      
      if(null != origProjectName && null != newProjectName && ! origProjectName.equals(newProjectName))
      { masterModel.changeProject(origProjectName, newProjectName, masterModel.getRootStudyNode(propertyNode)); }
      else
      { propertyNode.setName(getExpNameFieldText()); }
      
      expTypePanel.saveProperties();
      contourLevelPanel.saveProperties();
      extremaPanel.saveProperties();
      
      // An empty error estimate field is saved as 0.0 by getErrorEstimateFieldValue.
      if(null != nmrDataNode)
      { nmrDataNode.setProperty(masterModel, "errorEstimate", getErrorEstimateFieldValue()); }
      
      super.saveProperties();
   }
   
   
   
   
   protected void importComment()
   {
      if(null == propertyNode) { return; }
      
      comment.setText((String)propertyNode.getMetaData("comment"));
   }
   
   
   
   
   protected void exportPairedJump()
   {
      if(
         null == propertyNode || 
         null == expTypePanel
      ) { return; }
      
      // False unless a paired-jump view is found among the linked canvas views; with viewNodes
      // null the loop below runs over an empty array.
      boolean usingPairedJump = false;
      
      // If several paired-jump views exist, the enabled flag of the last one decides; a view
      // without the flag is shown (as the writers take it).
      for(NamedNode viewNode : (null == viewNodes ? new NamedNode[0] : viewNodes))
      { 
         String type = (String)viewNode.getProperty("type");
         
         if(null != type && type.equals("ToolBarPairedJump2DView"))
         { usingPairedJump = viewNode.getBooleanMetaData("enabled", true); }
      }
      
      // All three flags are written only for an assigner panel; updatePairedJump runs on it before
      // its strip and symmetry flags are read.
      if(expTypePanel instanceof PeakAssignerPanel)
      {
         ((PeakAssignerPanel)expTypePanel).updatePairedJump();
         propertyNode.putMetaData("usesPairedJump", usingPairedJump);
         // Sequential strips (with extrema) where the assigner type names the strip axis.
         propertyNode.putMetaData("usesSeqStrip", ((PeakAssignerPanel)expTypePanel).pyAssignProps.isUsingSeqStrip());
         // Symmetry peaks (with extrema) for a type whose symmetry peaks exchange two axes.
         propertyNode.putMetaData("usesSymmetry", ((PeakAssignerPanel)expTypePanel).pyAssignProps.isUsingSymmetry());
      }
   }
   
   
   
   
   protected void exportComment()
   {
      if(null == propertyNode) { return; }
      
      propertyNode.putMetaData("comment", comment.getText());
   }
   
   
   
   
   /**
    * Accepts a file node or an experiment node and refreshes the whole panel; a null value changes
    * nothing and any other node type throws IllegalStateException.
    */
   public void setPropertyNode(NamedNode value)
   {
      if(null == value) { return; }
      
      // masterModel is used here without a null check, so setMasterModel must come first.
      if(masterModel.isFileNode(value))
      {
         // For a file node, propertyNode is cleared and the experiment becomes the first child of
         // groupNode, which defaults to the first child of the file's experiments node. Example:
         // file, then experiments, then group A, then exp 1 selects exp 1.
         filesNode = value;
         propertyNode = null;
      
         NamedNode dataNode = null;
         NamedNode expsNode = masterModel.fileNodeToExperimentsNode(filesNode);
      
         if(null == groupNode && null != expsNode)
         { groupNode = (NamedNode)expsNode.getChildAt(0); }
      
         if(null != groupNode)
         { dataNode = (NamedNode)groupNode.getChildAt(0); }
      
         // Without a data node the method returns here, leaving propertyNode null and skipping the
         // refresh.
         if(null == dataNode) { return; }
         
         super.setPropertyNode(dataNode);
      }
      else if(masterModel.isExperimentNode(value))
      {
         super.setPropertyNode(value);
         filesNode = masterModel.getFileNode(propertyNode);
      }
      else
      { throw new IllegalStateException("value must be filesNode or experimentNode: " + value.getTreePath()); }
      
      // The order matters: cached state creates the child nodes and views, the sub-panels get
      // their nodes, widgets load, and the buttons are then wired with the new nodes.
      updateCachedState();
      updatePropertyPanelNodes();
      updateContainer();
      updateButtonActions();
   }
   
   
   
   
   /**
    * Each sub-panel and each show-panel action keeps its own model reference, so the model is
    * passed down and the buttons are rewired.
    */
   public void setMasterModel(MasterModel value)
   {
      super.setMasterModel(value);
      expTypePanel.setMasterModel(value);
      contourLevelPanel.setMasterModel(value);
      extremaPanel.setMasterModel(value);
      updateButtonActions();
   }
   
   
   
   
   public void setBoxSize(Dimension value)
   {
      super.setBoxSize(value);
      updateDimensions();
   }
   
   
   
   
   public void setLabelSize(Dimension value)
   {
      super.setLabelSize(value);
      updateDimensions();
   }
   
   
   
   
   public void setExpNameFieldText(String value)
   {
      if(null == expNameField) { return; }
      
      expNameField.setText(value);
   }
   
   
   
   
   public String getExpNameFieldText()
   {
      if(null == expNameField) { return null; }
      
      return expNameField.getText();
   }
   
   
   
   
   /**
    * An empty field reads as 0.0, not null. A parsed Long or Double is converted, so "2.5" gives
    * 2.5 and "3" gives 3.0.
    */
   public Double getErrorEstimateFieldValue()
   {
      if(null == errorEstimateField) { return null; }
      
      Number value = (Number)errorEstimateField.getValue();
      
      if(null == value) { return 0.0; }
      
      return value.doubleValue();
   }
   
   
   
   
   public void setErrorEstimateFieldValue(Double value)
   {
      if(null == errorEstimateField) { return; }
      
      errorEstimateField.setValue(value);
   }
   
   
   
   
   /**
    * Moves the axis-order listener from the old assigner to the new one so that itemStateChanged
    * follows the panel in use. Nothing is added to the layout here.
    */
   public void setExpTypePanel(PropertyPanel value)
   {
      if(null != expTypePanel && expTypePanel instanceof PeakAssignerPanel)
      { ((PeakAssignerPanel)expTypePanel).removeAxisOrderListener(this); }
      
      expTypePanel = value;
      
      if(null != expTypePanel && expTypePanel instanceof PeakAssignerPanel)
      { ((PeakAssignerPanel)expTypePanel).setAxisOrderListener(this); }
      
      updateDimensions();
   }
   
   
   
   
   public PropertyPanel getExpTypePanel()
   { return expTypePanel; }
   
   
   
   
   /**
    * A null file disables the auto-saver and leaves the button text as it was; a non-null file
    * shows its name and enables the auto-saver until updateEnabled applies its other conditions.
    */
   public void setPeakPickFile(File value)
   {
      peakPickFile = value;
      
      if(null != peakPickFile)
      {
         peakButton.setText(peakPickFile.getName());
         peakAutoSaver.setEnabled(true);
      }
      else
      { peakAutoSaver.setEnabled(false); }
   }
   
   
   
   
   public File getPeakPickFile()
   { return peakPickFile; }
   
   
   
   
   public boolean isInterpolateEnabled()
   { return interpolateButton.isEnabled(); }
   
   
   
   
   public void setInterpolateEnabled(boolean value)
   { interpolateButton.setEnabled(value); }
   
   
   
   
   public String getInterpolateText()
   { return interpolateButton.getText(); }
   
   
   
   
   public void setInterpolateText(String value)
   { interpolateButton.setText(value); }
   
   
   
   
   public void setContourLevelPanel(PropertyPanel value)
   {
      contourLevelPanel = value;
      updateDimensions();
   }
   
   
   
   
   public PropertyPanel getContourLevelPanel()
   { return contourLevelPanel; }
   
   
   
   
   public void setExtremaPanel(PropertyPanel value)
   {
      extremaPanel = value;
      updateDimensions();
   }
   
   
   
   
   public PropertyPanel getExtremaPanel()
   { return extremaPanel; }
   
   
   
   
   /**
    * Only combo-box events recompute enable state, and none do while updateContainer has the
    * listener muted.
    */
   public void itemStateChanged(ItemEvent itemEvent)
   {
      if(listenerMuted || null == itemEvent) { return; }
      
      Object source = itemEvent.getSource();
      
      if(source instanceof JComboBox)
      {
         updateEnabled();
      }
   }
   
   
   
   
   /**
    * Only an "experimentTypeName" change coming from the assigner recomputes enable state.
    */
   public void propertyChange(PropertyChangeEvent event)
   {
      if(null == event) { return; }
      
      Object source = event.getSource();
      String name = event.getPropertyName();
      
      if(null == name) { return; }
      
      if(source == expTypePanel && name.equals("experimentTypeName"))
      { updateEnabled(); }
   }
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   /**
    * Show-panel action for the peak-pick file dialog. Before the dialog appears it passes in the
    * data's reference parameters, the axis names and order, and the current peak file.
    */
   protected class ShowPeakFileChooser extends ShowPanel
   {
      public ShowPeakFileChooser()
      { setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser"); }
      
      
      
      public ShowPeakFileChooser(String name)
      { 
         super(name); 
         setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser");
      }
      
      
      
      protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent actionEvent)
      {
         // The superclass setup runs first; the rest applies only when the assigner is a
         // PeakAssignerPanel.
         super.initPropertyPanel(propertyPanel, actionEvent);
         
         if(
            null == propertyPanel || 
            null == expTypePanel || 
            ! (expTypePanel instanceof PeakAssignerPanel)
         ) { return; }
         
         
         
         // The configured panel class builds a PeakFileChooser, so this cast holds for dialogs
         // created by this action.
         PeakFileChooser peakFileChooser = (PeakFileChooser)propertyPanel;
         
         
         if(null != refParams)
         { peakFileChooser.setRefParams(refParams); }
         
         
         String[] axisOrder = null;
         PeakAssignerPanel assignerPanel = (PeakAssignerPanel)expTypePanel;
         
         // The saved order is read from the experiment node, not from treeNode, whenever a tree
         // node is set; the assigner's live order is used when none is saved.
         if(null != treeNode)
         { axisOrder = (String[])NMRExperimentPanel.this.propertyNode.getProperties("axisOrder"); }
         
         if(null == axisOrder)
         { axisOrder = assignerPanel.getAxisOrder(); }
         
         peakFileChooser.initAxisOrderChooser(assignerPanel.getAxisNames(), axisOrder);
         
         
         if(null != peakFileNode)
         {
            String path = (String)peakFileNode.getProperty("path");
            String fileName = (String)peakFileNode.getProperty("fileName");
            
            // The stored peak file is preselected so the dialog opens on the current choice.
            if(null != fileName)
            { peakFileChooser.setSelectedFile(new File(path, fileName)); }
         }
         
         
         if(
            null != propertyPanel && 
            propertyPanel instanceof FileChooserPanel
         )
         { 
            FileChooserPanel fileChooser = (FileChooserPanel)propertyPanel;
            
            // Resets the chooser to its default filter each time the dialog opens.
            fileChooser.setFileFilter(fileChooser.getDefaultFileFilter());
         }
      }
   }
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   /**
    * Show-panel action for the peak auto-saver. It makes sure the "autoSaver" node exists and
    * seeds default output files before the superclass binds the dialog to that node.
    */
   protected class ShowPeakAutoSaver extends ShowPanel
   {
      public ShowPeakAutoSaver()
      { setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.AutoPeakSaverPanel"); }
      
      
      
      public ShowPeakAutoSaver(String name)
      { 
         super(name);
         setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser");
      }
      
      
      
      protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent actionEvent)
      {
         // Without a peak node nothing happens at all, not even the superclass setup.
         if(null == peakFileNode) { return; }
         
         if(null == treeNode)
         { treeNode = peakFileNode.getChildWithName("autoSaver"); }
         
         // Created under the peak node with the experiment's node class, so the dialog always has
         // a node to edit.
         if(null == treeNode)
         { treeNode = peakFileNode.createNamedNode(masterModel, "autoSaver", NMRExperimentPanel.this.propertyNode.getParentNodeClass(), false); }
         
         
         NamedNode[] outFiles = treeNode.getPropertiesAsNodes("outFiles");
         boolean readOnly = peakFileNode.getBooleanProperty("readOnly", false);
         
         // Outputs are seeded only for a writable peak file with no outputs yet; existing outputs
         // are never replaced.
         if( ! readOnly && (null == outFiles || 0 == outFiles.length))
         {
            String format = (String)peakFileNode.getProperty("fileFormat");
            
            // A peak node with no format is given the PIPP ASG format, and it is stored back on
            // the node.
            if(null == format)
            {
               format = PeakFileChooser.getFormatClassName(PeakFileChooser.PIPP_ASG_LABEL);
               peakFileNode.setProperty(masterModel, "fileFormat", format);
            }
            
            
            
            // The first output is a clone of the peak node itself, with the same path, file name
            // and format.
            NamedNode defOutNode = (NamedNode)peakFileNode.clone();
            
            if(null != format && format.equals(PeakFileChooser.getFormatClassName(PeakFileChooser.PIPP_ASG_LABEL)))
            {
               String asgFileName = (String)peakFileNode.getProperty("fileName");
               String pckFileName = null;
               
               // Example: "run.ASG" gives "run.PCK", while "run.asg" gives "run.asg.PCK"; the
               // match is case-sensitive and only at the end of the name.
               if(asgFileName.endsWith(".ASG"))
               { pckFileName = asgFileName.replaceFirst("\\.ASG$", ".PCK"); }
               else
               { pckFileName = asgFileName + ".PCK"; }
               
               NamedNode pckOutNode = (NamedNode)ObjectFactory.newInstance(peakFileNode.getParentNodeClass());
               
               pckOutNode.setProperty(masterModel, "path", peakFileNode.getProperty("path"));
               pckOutNode.setProperty(masterModel, "fileName", pckFileName);
               
               pckOutNode.setProperty(
                  masterModel, 
                  "fileFormat", 
                  PeakFileChooser.getFormatClassName(PeakFileChooser.PIPP_PCK_LABEL)
               );
               
               // An ASG input gets two outputs: the ASG copy and a PCK file in the same directory.
               outFiles = new NamedNode[]{defOutNode, pckOutNode};
            }
            else
            { outFiles = new NamedNode[]{defOutNode}; }
            
            // Stored before the superclass setup runs, so the auto-saver panel loads these
            // outputs.
            treeNode.setProperty(masterModel, "outFiles", outFiles);
         }
         
         
         super.initPropertyPanel(propertyPanel, actionEvent);
         
         if(
            null == propertyPanel || 
            null == expTypePanel || 
            ! (expTypePanel instanceof PeakAssignerPanel)
         ) { return; }
         
         
         
         // The panel class set by the no-argument constructor builds an AutoPeakSaverPanel, which
         // is the constructor updateButtonActions uses.
         AutoPeakSaverPanel autoSaverPanel = (AutoPeakSaverPanel)propertyPanel;
         
         
         if(null != refParams)
         { autoSaverPanel.setRefParams(refParams); }
         
         
         if(null != peakFileNode)
         {
            String name = (String)peakFileNode.getProperty("fileName");
            
            if(null != name)
            { autoSaverPanel.setInputFileName(name); }
            
            String typeName = null;
            String fullClassName = (String)peakFileNode.getProperty("fileFormat");
            
            // The format is stored as a full class name and shown to the panel by its short name.
            if(null != fullClassName)
            { typeName = PeakFileChooser.getFormatShortName(fullClassName); }
            
            if(null != typeName)
            { autoSaverPanel.setInputTypeName(typeName); }
         }
         
         
         String[] axisOrder = null;
         PeakAssignerPanel assignerPanel = (PeakAssignerPanel)expTypePanel;
         
         // The same order lookup as the peak chooser: the experiment node's saved order, or else
         // the assigner's live order.
         if(null != treeNode)
         { axisOrder = (String[])NMRExperimentPanel.this.propertyNode.getProperties("axisOrder"); }
         
         if(null == axisOrder)
         { axisOrder = assignerPanel.getAxisOrder(); }
         
         autoSaverPanel.setAxisNames(assignerPanel.getAxisNames());
         autoSaverPanel.setAxisOrderInData(axisOrder);
      }
   }
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   /**
    * Show-panel action for the NMR data file dialog, opened on the data node and with the
    * chooser's default filter.
    */
   protected class ShowDataFileChooser extends ShowPanel
   {
      public ShowDataFileChooser()
      { setPanelClassName("gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser"); }
      
      
      
      public ShowDataFileChooser(String name)
      { 
         super(name); 
         setPanelClassName("gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser");
      }
      
      
      
      protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent actionEvent)
      {
         // Falls back to nmrDataNode when no tree node is set, so the superclass binds the dialog
         // to it.
         if(null == treeNode && null != nmrDataNode)
         { treeNode = nmrDataNode; }
         
         super.initPropertyPanel(propertyPanel, actionEvent);
         
         if(
            null != propertyPanel && 
            propertyPanel instanceof FileChooserPanel
         )
         { 
            FileChooserPanel fileChooser = (FileChooserPanel)propertyPanel;
            
            fileChooser.setFileFilter(fileChooser.getDefaultFileFilter());
         }
      }
   }
   
   
   
   /**
    * Yes/no form of the first data-file checks in identifyBadSettings: it needs refParams, a
    * readable directory and a readable first file. Example: "test%03d.ft3" is checked as
    * "test001.ft3".
    */
   public boolean isDataFileSetected()
   {
      if(null == nmrDataNode || null == refParams) { return false; }
      
      String path = (String)nmrDataNode.getProperty("path");
      String fileName = (String)nmrDataNode.getProperty("fileName");
      
      if(null == path || 0 == path.length()) { return false; }
      
      File pathFile = null;
      
      try
      { pathFile = new File(path); }
      catch(RuntimeException exception)
      { pathFile = null; }
      
      if(null == pathFile || ! pathFile.canRead() || ! pathFile.isDirectory())
      { return false; }
      
      
      if(null == fileName || 0 == fileName.length())
      { return false; }
      
      File aFile = null;
      
      try
      {
         // String.format fills every numeric field with 1 and ignores unused arguments, so a plain
         // name passes through unchanged. A malformed template throws, which is caught and counted
         // as no file.
         String testFile = String.format(fileName, 1, 1, 1, 1, 1);
         aFile = new File(path, testFile);
      }
      catch(RuntimeException exception)
      { aFile = null; }
      
      if(null != aFile && aFile.canRead()) { return true; }
      
      return false;
   }
   
   
   
   
   
   
   /**
    * Resets the two file buttons to black and asks each sub-panel that supports it to clear its
    * own markings.
    */
   public void clearSettingsMarkups()
   {
      if(null == nmrDataButton || null == peakButton) { return; }
      
      nmrDataButton.setForeground(Color.black);
      peakButton.setForeground(Color.black);
      
      if(
         null != contourLevelPanel && 
         contourLevelPanel instanceof ConfirmSettings
      )
      { ((ConfirmSettings)contourLevelPanel).clearSettingsMarkups(); }
      
      if(
         null != extremaPanel && 
         extremaPanel instanceof ConfirmSettings
      )
      { ((ConfirmSettings)extremaPanel).clearSettingsMarkups(); }
      
      if(
         null != expTypePanel && 
         expTypePanel instanceof ConfirmSettings
      )
      { ((ConfirmSettings)expTypePanel).clearSettingsMarkups(); }
   }
   
   
   
   
   /**
    * Checks the data file against the number of dimensions the assigner expects. Returns an HTML
    * fragment describing the first problem found, or null when the checks pass or cannot run.
    */
   public static String identifyBadNMRFileSize(String path, String fileName, int requiredDimCount)
   {
      // Only 2, 3 and 4 are checked; -1, used when no axis order is saved, and any other count
      // give no report.
      if(null == fileName || requiredDimCount < 2 || requiredDimCount > 4)
      { return null; }
      
      
      
      RefParams refParams = FDRealFile.fileRefParams(path, fileName);
      
      if(null == refParams)
      { refParams = FDRealFile.firstFileRefParams(path, fileName); }
      
      // Without readable reference parameters there is nothing to compare, so no problem is
      // reported.
      if(null == refParams) { return null; }
      
      
      
      int dimCount = refParams.getDimCount();
      int zSize = 0;
      long singleFileSz = -1;
      
      if(null != refParams)
      {
         singleFileSz = 1;
         
         // zSize is the plane count of a true 3D set; pseudo-3D and 2D data leave it 0, and the
         // plane loop below then checks nothing.
         if(dimCount >= 3 && ! refParams.isPseudo3D())
         { zSize = refParams.getSize(2); }
         
         for(int axis = 0; axis < dimCount; axis++)
         { singleFileSz *= refParams.getSize(axis); }
         
         // Expected bytes for one file are 4 times the sum of FDConstants.FDATASIZE and the
         // product of all axis sizes. Example: 1024 by 512 points gives 524288, so the expected
         // size is 4 * (FDATASIZE + 524288).
         singleFileSz = 4 * (FDConstants.FDATASIZE + singleFileSz);
      }
      
      StringBuilder details = new StringBuilder();
      
      
      // Fewer dimensions than expected fail at once; more dimensions than expected are allowed
      // through.
      if(dimCount < requiredDimCount)
      {
         details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' DimCount &lt; Expected DimCount<br>");
         details.append("&nbsp;&nbsp;&nbsp;2D NMR Data File<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Path: " + path + "<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;File: " + fileName + "<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;File DimCount: " + dimCount + "<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Expected DimCount: " + requiredDimCount + "<br><br>");
         
         return details.toString();
      }
      
      
      int percentStart = fileName.indexOf("%");
      // A '%' at position 0 is not counted as a template.
      boolean hasPercent = percentStart > 0 && percentStart < fileName.length();
      boolean is3DFileSet = false;
      boolean is4DFileSet = false;
      boolean isSeriesFileSet = false;
      
      
      if(hasPercent)
      {
         String atPercent = fileName.substring(percentStart);
         
         // "%03d" marks a 3D plane set and "%02d%03d" or "%03d%02d" a 4D set; "%03d%02d" sets both
         // flags. Otherwise a single digit between '%' and the first 'd' marks a series: "%4d"
         // counts, "%04d" does not.
         is3DFileSet = atPercent.startsWith("%03d");
         is4DFileSet = atPercent.startsWith("%02d%03d") || atPercent.startsWith("%03d%02d");
         
         if( ! is3DFileSet && ! is4DFileSet)
         {
            int firstD = atPercent.indexOf("d");
            
            if(firstD > 0)
            {
               String formatStr = atPercent.substring(1, firstD);
               
               isSeriesFileSet = formatStr.matches("\\d");
            }
         }
      }
      
      
      
      // For 2D data any file-set template fails; otherwise the actual length must equal the
      // expected size, and an unreadable file counts as 0 bytes.
      if(2 == requiredDimCount)
      {
         
         if(is3DFileSet || is4DFileSet || isSeriesFileSet)
         {
            details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' does not match expected DimCount <br>");
            details.append("&nbsp;&nbsp;&nbsp;Problem using ");
            
            if(is3DFileSet)
            { details.append("3D File Set Name with 2D Data<br>"); }
            else if(is4DFileSet)
            { details.append("4D File Set Name with 2D Data<br>"); }
            else if(isSeriesFileSet)
            { details.append("Series File Set Name with 2D Data<br>"); }
            
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Path:&nbsp;&nbsp;" + path + "<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;File:&nbsp;&nbsp;" + fileName + "<br>");
            details.append("<br>");
            details.append("&nbsp;&nbsp;&nbsp;Expected DimCount: " + requiredDimCount + "<br>");
            
            return details.toString();
         }
         
         
         File aFile = new File(path, fileName);
            long fileSize = 0;
         
         if(null != aFile && aFile.canRead())
         { fileSize = aFile.length(); }
         
         if(fileSize != singleFileSz)
         {
            details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' size does not match Expected Size<br>");
            details.append("&nbsp;&nbsp;&nbsp;2D NMR Data File<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Path:&nbsp;&nbsp;" + path + "<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;File:&nbsp;&nbsp;" + fileName + "<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Expected Size(bytes):&nbsp;&nbsp;&nbsp;" + singleFileSz + "<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Found Size(bytes):&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + fileSize + "<br>");
            details.append("<br>");
            
            return details.toString();
         }
         
         
         // 2D File Size matches
         return null;
      }
      else if(3 == requiredDimCount)
      {
         // A 3D name without a plane or series template is taken as one file and checked by size;
         // a template is checked plane by plane.
         if( ! is3DFileSet && ! isSeriesFileSet)
         {
            
            File aFile = new File(path, fileName);
               long fileSize = 0;
            
            if(null != aFile && aFile.canRead())
            { fileSize =  aFile.length(); }
            
            if(fileSize != singleFileSz)
            {
               details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' size does not match Expected Size DimCount <br>");
               details.append("&nbsp;&nbsp;&nbsp;Expected 3D NMR Data File<br>");
               details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Path:&nbsp;&nbsp; " + path + "<br>");
               details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;File:&nbsp;&nbsp;&nbsp;&nbsp; " + fileName + "<br>");
               details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Expected Size(bytes):&nbsp;&nbsp; " + singleFileSz + "<br>");
               details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Found Size(bytes):&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + fileSize + "<br>");
               details.append("<br>");
               
               return details.toString();
            }
         }
         else
         {
            File aFile = null;
            String testFile = null;
            List<String> missingFiles = new ArrayList<String>(16);
            
            // Example: zSize 3 with "p%03d.ft2" checks p001.ft2, p002.ft2 and p003.ft2 and lists
            // each unreadable one.
            for(int i = 1; i <= zSize; i++)
            {
               testFile = fileName;
               
               try
               {
                  testFile = String.format(fileName, i);
                  aFile = new File(path, testFile);
               }
               catch(RuntimeException exception)
               { aFile = null; }
               
               if(null == aFile || ! aFile.canRead())
               { missingFiles.add(testFile); }
            }
            
            if(missingFiles.size() > 0)
            {
               details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' has missing or unreadable files <br>");
               details.append("&nbsp;&nbsp;&nbsp;Expected 3D NMR Data File in 2D Planes<br>");
               details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Path: " + path + "<br>");
               details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Missing Files:<br>");
               
               for(String lostFile : missingFiles)
               { details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + lostFile + "<br>"); }
               
               details.append("<br>");
               
               return details.toString();
            }
         }
            
         
         return null;
      }
      
      
      // 4D data passes once its dimension count is met; no file size or plane checks are made for
      // it.
      return null;
   }
   
   
   
   
   /**
    * Checks against the values stored in the nodes.
    */
   public String identifyBadSettings()
   { return identifyBadSettings(true); }
   
   
   
   
   /**
    * Builds an HTML report of every problem with the data file, the peak file and the sub-panels,
    * marking bad buttons red; returns null when nothing is wrong or a required widget or node is
    * missing.
    */
   public String identifyBadSettings(boolean usePropertyNode)
   {
      // Markings are cleared first so that only this run's problems stay red.
      clearSettingsMarkups();
      
      if(
         null == nmrDataButton || 
         null == peakButton || 
         null == contourLevelPanel || 
         null == extremaPanel || 
         null == expTypePanel || 
         null == propertyNode
      ) { return null; }
      
      
      boolean badSettings = false;
      StringBuilder details = new StringBuilder();
      
      details.append("<html><b>Problem(s) in Experiment Properties</b><br>");
      
      String projectName = getProjectName(propertyNode);
      
      if(null != projectName)
      { details.append("&nbsp;&nbsp;&nbsp;Project:&nbsp;&nbsp;" + projectName + "<br>"); }
      
      details.append("<br>");
      
      
      // A missing data node or missing parameters end the check at once, with only this message in
      // the report.
      if(null == nmrDataNode || null == refParams)
      { 
         nmrDataButton.setForeground(Color.red);
         details.append("&nbsp;&nbsp;&nbsp;Missing NMR Data for Project<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + propertyNode.getTreePath() + "<br>");
         details.append("<br></html>");
         return details.toString();
      }
      
      
      String path = (String)nmrDataNode.getProperty("path");
      String fileName = (String)nmrDataNode.getProperty("fileName");
      
      if(null == path || 0 == path.length())
      {
         badSettings = true;
         nmrDataButton.setForeground(Color.red);
         details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' path is Missing<br>");
         details.append("<br>");
      }
      else
      {
         File pathFile = null;
         
         try
         { pathFile = new File(path); }
         catch(RuntimeException exception)
         { pathFile = null; }
         
         if(null == pathFile || ! pathFile.canRead() || ! pathFile.isDirectory())
         { 
            badSettings = true;
            nmrDataButton.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' path must exist as a directory and be readable<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbspValue is: " + path + "<br>");
            details.append("<br>");
         }
      }
      
      
      if(null == fileName || 0 == fileName.length())
      {
         badSettings = true;
         nmrDataButton.setForeground(Color.red);
         details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' fileName is Missing<br>");
         details.append("<br>");
      }
      else
      {
         File aFile = null;
         
         try
         {
            String testFile = String.format(fileName, 1, 1, 1, 1, 1);
            aFile = new File(path, testFile);
         }
         catch(RuntimeException exception)
         { aFile = null; }
         
         if(null == aFile || ! aFile.canRead())
         { 
            badSettings = true;
            nmrDataButton.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;'NMR Data File' does not exist or is not readable <br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbspValue is: " + (null == aFile ? fileName : aFile.getAbsolutePath()) + "<br>");
            details.append("<br>");
         }
         
         
         // The dimension check runs only when path and file passed; the expected count is the
         // length of the assigner's saved axis order, or -1 when none is saved.
         if( ! badSettings)
         {
            int requiredDimCount = -1;
            String[] axisNames = null;
            NamedNode assignerNode = propertyNode.getChildWithName("Assigner");
            
            if(null != assignerNode)
            { 
               axisNames = (String[])assignerNode.getProperties("axisOrder");
               
               if(null != axisNames)
               { requiredDimCount = axisNames.length; }
            }
            
            
            
            String buff = identifyBadNMRFileSize(path, fileName, requiredDimCount);
            
            if(null != buff)
            {
               badSettings = true;
               nmrDataButton.setForeground(Color.red);
               details.append(buff);
            }
         }
      }
      
      
      // Data file problems end the report here; the peak file and sub-panels are checked only once
      // the data file is sound.
      if(badSettings)
      {
         details.append("Select <b>Fix</b> to re-show and Edit NMR Experiment<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fix Properties highlighted in Red<br>");
         details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;NMR Experiment may NOT Show with the current Settings<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit NMR Exp. later and Fix Settings");
         details.append("</html>");
         return details.toString();
      }
      
      
      
      
      
      
      if(null == peakFileNode)
      {
         badSettings = true;
         peakButton.setForeground(Color.red);
         details.append("&nbsp;&nbsp;&nbsp;Missing 'Peak-Pick' for propertyNode:<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + propertyNode.getTreePath() + "<br>");
         details.append("<br>");
         
         path = null;
         fileName = null;
      }
      else
      {
         path = (String)peakFileNode.getProperty("path");
         fileName = (String)peakFileNode.getProperty("fileName");
      }
      
      
      if(null == path || 0 == path.length())
      {
         badSettings = true;
         peakButton.setForeground(Color.red);
         details.append("&nbsp;&nbsp;&nbsp;'Peak-Pick' path is Missing<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + peakFileNode.getTreePath() + "<br>");
         details.append("<br>");
      }
      else
      {
         File pathFile = null;
         
         try
         { pathFile = new File(path); }
         catch(RuntimeException exception)
         { pathFile = null; }
         
         if(null == pathFile || ! pathFile.canRead() || ! pathFile.isDirectory())
         { 
            badSettings = true;
            peakButton.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;'Peak-Pick' path must exist as a directory and be readable<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbspValue is: " + path + "<br>");
            details.append("<br>");
         }
      }
      
      
      if(null == fileName || 0 == fileName.length())
      {
         badSettings = true;
         peakButton.setForeground(Color.red);
         details.append("&nbsp;&nbsp;&nbsp;'Peak-Pick' fileName is Missing<br>");
         details.append("<br>");
      }
      else
      {
         File aFile = null;
         
         try
         { aFile = new File(path, fileName); }
         catch(RuntimeException exception)
         { aFile = null; }
         
         if(null == aFile)
         { 
            badSettings = true;
            peakButton.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;'Peak-Pick' Can not create File from:<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;path: " + path + "<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileName: " + fileName + "<br>");
            details.append("<br>");
         }
         else if(aFile.exists() && ! aFile.canWrite())
         { 
            badSettings = true;
            peakButton.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;'Peak-Pick' File exists but is not writable:<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;path: " + path + "<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileName: " + fileName + "<br>");
            details.append("<br>");
         }
      }
      
      
      
      
      // Each sub-panel that confirms settings adds its own HTML fragment, and any fragment makes
      // the result bad.
      if(contourLevelPanel instanceof ConfirmSettings)
      {
         ConfirmSettings confirmSettings = (ConfirmSettings)contourLevelPanel;
         String buff = confirmSettings.identifyBadSettings(usePropertyNode);
         
         if(null != buff)
         {
            details.append(buff);
            badSettings = true;
         }
      }
      
      
      
      
      if(extremaPanel instanceof ConfirmSettings)
      {
         ConfirmSettings confirmSettings = (ConfirmSettings)extremaPanel;
         String buff = confirmSettings.identifyBadSettings(usePropertyNode);
         
         if(null != buff)
         {
            details.append(buff);
            badSettings = true;
         }
      }
      
      
      
      
      if(expTypePanel instanceof ConfirmSettings)
      {
         ConfirmSettings confirmSettings = (ConfirmSettings)expTypePanel;
         String buff = confirmSettings.identifyBadSettings(usePropertyNode);
         
         if(null != buff)
         {
            details.append(buff);
            badSettings = true;
         }
      }
      
      
      
      
      
      if(badSettings)
      {
         details.append("Select <b>Fix</b> to re-show and Edit NMR Experiment<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted in Red<br>");
         details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;NMR Experiment may NOT Show with the current Settings<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit NMR Exp. later and Fix Settings<br>");
         details.append("</html>");
         return details.toString();
      }
      
      
      
      
      // No problems found.
      return null;
   }
   
   
   
   
   /**
    * Returns true when nothing is wrong. Otherwise the report is shown with "Fix" and "Ignore"; a
    * true answer from the dialog gives false here, so the caller keeps the panel open, and any
    * other answer accepts the settings with their problems.
    */
   public boolean checkSettingsOK()
   {
      String text = identifyBadSettings(true);
      
      if(null == text) { return true; }
         
      String title = "Missing/Invalid NMR Data";
      String[] options = new String[]{"Fix", "Ignore"};
      Dimension compSize = new Dimension(600, 216);
      
      if(AGuiBox.questionReturnsOK(text, title, options, "Fix", null, true, 30, compSize))
      { return false; }
      else
      { return true; }
   }
}
