/*
 * Builds a Swing form for CAPP peak-fitting settings and moves those settings between the form and
 * a property tree node. When a node is set, readProperties copies its properties into the
 * controls, using defaults for missing ones, while listener events are muted. saveProperties
 * commits the formatted fields and writes every setting back to the node through the master model.
 * A nested ContourLevelPanel shares the same node, saves its own contour settings and supplies the
 * sign filter written here. The peak-file button opens a PeakFileChooser through a ShowPanel
 * action, and that action's OK handler feeds the chosen file back into the form.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * The controls hold the working copy of the settings. Every getter reads a control, not the node,
 * so edits reach the node only when saveProperties runs, and node changes reach the form only
 * through readProperties.
 */
public class CappPanel extends PropertyPanel
{

   /**
    * Handed to the PeakFileChooser each time the peak-file dialog is opened, but only when it is
    * not null.
    */
   protected RefParams refParams = null;

   /**
    * Shows the projectName property. readProperties puts "Unknown" here when the property is
    * missing or not a String, and saveProperties writes this text back as projectName.
    */
   protected JLabel projectNameLabel = new JLabel("Unknown");

   protected JButton editScriptButton = new JButton("Edit Script Template");
   protected JButton viewScriptButton = new JButton("View Runnable Script");

   protected JCheckBox showProcessPanel = 
               new JCheckBox("Show Capp Process Panel");

   /**
    * Holds the scriptFileName property. readProperties replaces this initial text with the stored
    * name, or with unknownExp_Capp.com when none is stored.
    */
   protected JTextField scriptFileName = new JTextField("capp.com");

   protected JLabel peakLabel = new JLabel("Peak File");

   /**
    * Null until a file is built from the node's path and fileName, or chosen in the peak-file
    * dialog. While it is set, saveProperties writes its path as resultsFileName.
    */
   protected File peakPickFile = null;
   /**
    * Opens the peak-file dialog through the action attached in updateButtonActions. Its text shows
    * the chosen file's name, or a prompt when no file is known.
    */
   protected JButton peakButton = new JButton("Click to Select");

   protected JCheckBox appendResults =
         new JCheckBox("Append Results to File");
   protected JCheckBox assignPeaks =
               new JCheckBox("Assign Peaks using Xipp");
   /**
    * Decides whether the assignPeaks box is enabled. It starts false, so the box stays disabled
    * until setAllowAssignPeaks(true) is called.
    */
   protected boolean allowAssignPeaks = false;
   protected JCheckBox writeSIM_RMS =
               new JCheckBox("Write Fitting Details to SIM_RMS");
   

   /**
    * Shares this panel's property node once updatePropertyPanelNodes runs. It saves its own
    * contour properties, and it supplies the sign filter that saveProperties turns into
    * positiveOnly and negativeOnly.
    */
   protected ContourLevelPanel contourLevelPanel = 
                                          new ContourLevelPanel();

   /**
    * Spinner for minContourLevels. It starts at 3 and steps by 1 within the range 1 to 12.
    */
   protected JSpinner minLevelChooser = new JSpinner(
                   new SpinnerNumberModel(3,1,12,1));

   /**
    * Each button's model carries an action command set in initButtons, and getSignFilter returns
    * the command of the selected button.
    */
   protected JRadioButton allPeaksButton = new JRadioButton("All");
   protected JRadioButton positiveButton = new JRadioButton("Positive");
   protected JRadioButton negativeButton = new JRadioButton("Negative");
   protected ButtonGroup peakButtonGroup = new ButtonGroup();

   /**
    * Choice between allSlices and rangeSlices. Picking the range enables the two slice spinners,
    * either through itemStateChanged or through setSliceFilter.
    */
   protected JRadioButton allSlicesButton = new JRadioButton("All");
   protected JRadioButton rangeSliceButton =
                              new JRadioButton("Selected Range");
   protected ButtonGroup sliceButtonGroup = new ButtonGroup();
   
   /**
    * Slice numbers start at 1. The upper bound of 512 on both spinners is replaced by the
    * maxSlices property when readProperties finds one.
    */
   protected JSpinner firstSliceChooser = new JSpinner(
                   new SpinnerNumberModel(1,1,512,1));
   protected JSpinner lastSliceChooser = new JSpinner(
                   new SpinnerNumberModel(512,1,512,1));

   /**
    * Index 0 heads the left column of the two-column rows and index 1 heads the right column.
    * These match index 0 and 1 of the PPM and radius field arrays.
    */
   protected JLabel[] axisNameLabel = {new JLabel("X-Axis"),
			                           new JLabel("Y-Axis")};

   protected JLabel xyRangeLabel = new JLabel("XY Range Limits");

   protected JLabel minPPMLabel = new JLabel("Min (PPM)");
   /**
    * Created in initFormattedTextFields, and null until then, so componentsExists reports false
    * before that call. The array has two entries, one per axis column.
    */
   protected JFormattedTextField[] minRangePPMField = null;

   protected JLabel maxPPMLabel = new JLabel("Max (PPM)");
   protected JFormattedTextField[] maxRangePPMField = null;

   protected JLabel ellipseLabel = new JLabel("Ellipse Fitting");

   protected JLabel minRadiusLabel = new JLabel("Min Radius (Hz)");
   protected JFormattedTextField[] minRadiusHzField = null;

   protected JLabel maxRadiusLabel = new JLabel("Max Radius (Hz)");
   protected JFormattedTextField[] maxRadiusHzField = null;

   protected JLabel minRadiusRatioLabel = 
                          new JLabel("Min Radius Ratio (RX/RY)");
   protected JFormattedTextField minRadiusRatioField = null;

   protected JLabel maxRadiusRatioLabel =
                          new JLabel("Max Radius Ratio (RX/RY)");
   protected JFormattedTextField maxRadiusRatioField = null;

   protected JLabel maxRMSFitLabel = 
                          new JLabel("Max RMS in Fit");
   protected JFormattedTextField maxRMSFitField = null;

   protected JLabel maxCircumDevLabel = 
                          new JLabel("Max Circumference Dev");
   protected JFormattedTextField maxCircumDevField = null;



   /**
    * Construct a panel to capp parameters with default orientation.
    * The panel is not associated with any tree node.
    */
   public CappPanel()
   {
      // A null node leaves componentsExists false. readProperties and the layout therefore do
      // nothing until setPropertyNode supplies a node.
      this(BoxLayout.Y_AXIS,(NamedNode)null);
   }  // end constructor


   /**
    * Construct a panel to input and display capp parameters with 
    * the given orientation.
    *
    * @param axis the orientation of the top level box
    */
   public CappPanel(int axis)
   { 
      this(axis,(NamedNode)null);
   }  // end constructor


   /**
    * Construct a panel to input and display capp parameters for
    * the given capp property tree node.  The default orientation
    * is used for the top level box.
    *
    * @param propertyNode 
    *        the capp property node used to store parameters
    */
   public CappPanel(NamedNode propertyNode)
   {
      this(BoxLayout.Y_AXIS,propertyNode);
   }  // end constructor


   /**
    * Construct a panel to input and display capp parameters for
    * the given capp property tree node and the given orientation.
    *
    * @param axis the orientation of the top level box
    *
    * @param propertyNode
    *        the capp property node used to store parameters
    */
   public CappPanel(int axis, NamedNode propertyNode)
   {
      // The superclass constructor runs before this class's field initializers. If it calls
      // methods overridden here, those methods find the components still null and return early at
      // their null checks.
      super(axis,propertyNode);

      // patch the contour labels
      contourLevelPanel.setThresholdLabel(new JLabel("Min Thresh"));
      contourLevelPanel.setMultiplierLabel(new JLabel("Multiplier"));

      // The radio groups are formed before updateContainer, so selecting one slice button during
      // the read deselects the other.
      initButtons();

      // These give a label column of 130 by 16 and rows of 500 by 16. updateDimensions passes them
      // to the contour panel, and the layout built later reads them.
      labelSize = new Dimension(130,16);
      boxSize = new Dimension(500,16);

      updateDimensions();

      // Must come before updateContainer. Until these fields exist, componentsExists is false and
      // readProperties returns at once.
      initFormattedTextFields();
     
      // pass the capp property node to ContourLevelPanel
      updatePropertyPanelNodes();

      // update component display values with the property 
      // values
      updateButtonActions();
      // Loads the node into the controls with listeners muted and clears the modified flag, so a
      // newly built panel starts unmodified.
      updateContainer();

      // Runs after updateContainer, so the box ends unchecked. Because allowAssignPeaks is still
      // false here, the box is also disabled.
      setAssignPeaks(false);

      // Only an instance of exactly this class has its layout built by this constructor. A
      // subclass instance is not built here.
      if (CappPanel.class == this.getClass())
         buildPanel();
   }  // end constructor


   /**
    * Puts the radio buttons into their groups and gives each model the action command the getters
    * report. It then sets the starting state: All peaks, All slices, and both slice spinners
    * disabled.
    */
   protected void initButtons()
   {
      peakButtonGroup.add(allPeaksButton);
      allPeaksButton.getModel().setActionCommand("allPeaks");

      peakButtonGroup.add(positiveButton);
      positiveButton.getModel().setActionCommand("positive");

      peakButtonGroup.add(negativeButton);
      negativeButton.getModel().setActionCommand("negative");

      allPeaksButton.setSelected(true);

      sliceButtonGroup.add(allSlicesButton);
      allSlicesButton.getModel().setActionCommand("allSlices");

      sliceButtonGroup.add(rangeSliceButton);
      rangeSliceButton.getModel().setActionCommand("rangeSlices");

      allSlicesButton.setSelected(true);

      firstSliceChooser.setEnabled(false);
      lastSliceChooser.setEnabled(false);

      // Only the two slice buttons notify itemStateChanged, which toggles the spinners. No
      // listener is added to the peak-sign buttons.
      allSlicesButton.addItemListener(this);
      rangeSliceButton.addItemListener(this);

      // The script buttons are disabled here.
      editScriptButton.setEnabled(false);
      viewScriptButton.setEnabled(false);
   }  // end initButtons


   /**
    * Every field parses and formats with the pattern 0.00. A stored value of 3.14159 therefore
    * shows as 3.14, and once the field is committed its value becomes 3.14.
    */
   protected void initFormattedTextFields()
   {

      minRangePPMField = new JFormattedTextField[2];
      maxRangePPMField = new JFormattedTextField[2];
      minRadiusHzField = new JFormattedTextField[2];
      maxRadiusHzField = new JFormattedTextField[2];

      for (int i=0; i < 2; i++)
      {
         minRangePPMField[i] = 
                  new JFormattedTextField(new DecimalFormat("0.00"));
         maxRangePPMField[i] = 
                  new JFormattedTextField(new DecimalFormat("0.00"));
         minRadiusHzField[i] = 
                  new JFormattedTextField(new DecimalFormat("0.00"));
         maxRadiusHzField[i] = 
                  new JFormattedTextField(new DecimalFormat("0.00"));
      }  // end for

      minRadiusRatioField = 
                  new JFormattedTextField(new DecimalFormat("0.00"));
      maxRadiusRatioField = 
                  new JFormattedTextField(new DecimalFormat("0.00"));

      maxRMSFitField = 
                  new JFormattedTextField(new DecimalFormat("0.00"));
      maxCircumDevField = 
                  new JFormattedTextField(new DecimalFormat("0.00"));
   }  // end initFormattedTextFields


   /**
    * Adds rows from top to bottom, each a fixed-size horizontal box followed by a vertical strut.
    * The order is project name, property file name and options, peak file and its options, contour
    * levels, slice range, the two-column XY range and ellipse radius rows, and then the one-column
    * fit limits. Nothing is added when componentsExists is false, for example when there is no
    * node.
    */
   protected void addPropertyComponents()
   {
      if (! componentsExists()) return;

      int i;
      // A wider 170-pixel label column, used by the one-column rows that have longer labels.
      Dimension onColLabelSize =  new Dimension(170,labelSize.height);
      Dimension fileNameSize = new Dimension(400,labelSize.height);
      Dimension axisSize = new Dimension(100,labelSize.height);
      Dimension levelSize = new Dimension(80,labelSize.height);

      // With a label width of 130 this is 130 - 170 + 3 + 50 = 13. The single field then starts
      // 183 pixels after the indent, which is 53 pixels past the end of the 130-pixel label
      // column. Any label width below 117 makes the sum negative, and the offset falls back to 6.
      int oneColOffset = labelSize.width - onColLabelSize.width +
                         3 + axisSize.width/2;
      if (oneColOffset < 0)
         oneColOffset = 6;

      Box aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      JLabel aLabel = new JLabel("Project Name");

      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);

      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aBox.add(projectNameLabel);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(8));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = new JLabel("CAPP Property File");
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      // Option rows are indented under their heading; the heading rows are not indented.
      aBox.add(Box.createHorizontalStrut(indent));
      aLabel = new JLabel("File Name");
      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      scriptFileName.setMinimumSize(fileNameSize);
      scriptFileName.setMaximumSize(fileNameSize);
      scriptFileName.setPreferredSize(fileNameSize);
      aBox.add(scriptFileName);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(showProcessPanel);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      // add edit script and view script buttons
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);

      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(editScriptButton);
      aBox.add(Box.createHorizontalStrut(8));
      aBox.add(viewScriptButton);

      aBox.add(Box.createHorizontalGlue());

      this.add(aBox);
      this.add(Box.createVerticalStrut(8));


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
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(assignPeaks);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      // Indented 24 pixels beyond the option rows, so the note sits under the assign-peaks box.
      aBox.add(Box.createHorizontalStrut(indent+24));
      JLabel readWarning = new JLabel(
                       "Must immediately Read Peak File " +
                       "for Peaks to be Assigned");
      aBox.add(readWarning);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(appendResults);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(writeSIM_RMS);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(8));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = new JLabel("Contour Level");
      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);

      aBox.add(aLabel);
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      // This row's box gets no fixed size, so the contour panel's own sizes, set through
      // updateDimensions, govern its width.
      aBox.add(Box.createHorizontalStrut(2*indent));
      aBox.add(contourLevelPanel);
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = new JLabel("Min # Levels");
      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      minLevelChooser.setMinimumSize(levelSize);
      minLevelChooser.setMaximumSize(levelSize);
      minLevelChooser.setPreferredSize(levelSize);
      aBox.add(minLevelChooser);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(8));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = new JLabel("Slices");
      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);
      // The label comes before the radio buttons, and the two spinners follow the range button.
      // Both spinners are enabled only while the range button is selected.
      aLabel.setHorizontalAlignment(SwingConstants.LEFT);

      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aBox.add(allSlicesButton);
      aBox.add(Box.createHorizontalStrut(8));
      aBox.add(rangeSliceButton);
      aBox.add(Box.createHorizontalStrut(4));
      aBox.add(firstSliceChooser);
      aBox.add(Box.createHorizontalStrut(4));
      aBox.add(lastSliceChooser);
      aBox.add(Box.createHorizontalGlue());

      this.add(aBox);
      this.add(Box.createVerticalStrut(8));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);

      // Header row for the two axis columns. Each column is 100 pixels wide with a 6-pixel gap
      // between them, matching the field rows below.
      int offset = labelSize.width + horizontalOffset;
      aBox.add(Box.createHorizontalStrut(offset));

      for (i=0; i < 2; i++)
      {
         axisNameLabel[i].setMinimumSize(axisSize);
         axisNameLabel[i].setMaximumSize(axisSize);
         axisNameLabel[i].setPreferredSize(axisSize);
         axisNameLabel[i].setHorizontalAlignment(SwingConstants.CENTER);
         aBox.add(axisNameLabel[i]);
         // A gap is added only between columns, never after the last one.
         if (i+1 < 2)
            aBox.add(Box.createHorizontalStrut(6));
      }  // end of for i

      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aBox.add(xyRangeLabel);
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      minPPMLabel.setMinimumSize(labelSize);
      minPPMLabel.setMaximumSize(labelSize);
      minPPMLabel.setPreferredSize(labelSize);
      minPPMLabel.setHorizontalAlignment(SwingConstants.LEFT);

      // This row and the ones after it indent, put the label in the 130-pixel column and add
      // horizontalOffset, so their fields line up in the two axis columns.
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(minPPMLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));

      for (i=0; i < 2; i++)
      {
         minRangePPMField[i].setMinimumSize(axisSize);
         minRangePPMField[i].setMaximumSize(axisSize);
         minRangePPMField[i].setPreferredSize(axisSize);
         aBox.add(minRangePPMField[i]);
         if (i+1 < 2)
            aBox.add(Box.createHorizontalStrut(6));
      }  // end of for i

      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      maxPPMLabel.setMinimumSize(labelSize);
      maxPPMLabel.setMaximumSize(labelSize);
      maxPPMLabel.setPreferredSize(labelSize);
      maxPPMLabel.setHorizontalAlignment(SwingConstants.LEFT);

      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(maxPPMLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      for (i=0; i < 2; i++)
      {
         maxRangePPMField[i].setMinimumSize(axisSize);
         maxRangePPMField[i].setMaximumSize(axisSize);
         maxRangePPMField[i].setPreferredSize(axisSize);
         aBox.add(maxRangePPMField[i]);
         if (i+1 < 2)
            aBox.add(Box.createHorizontalStrut(6));
      }  // end of for i

      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aBox.add(ellipseLabel);
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));


      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      minRadiusLabel.setMinimumSize(labelSize);
      minRadiusLabel.setMaximumSize(labelSize);
      minRadiusLabel.setPreferredSize(labelSize);
      minRadiusLabel.setHorizontalAlignment(SwingConstants.LEFT);

      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(minRadiusLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      for (i=0; i < 2; i++)
      {
         minRadiusHzField[i].setMinimumSize(axisSize);
         minRadiusHzField[i].setMaximumSize(axisSize);
         minRadiusHzField[i].setPreferredSize(axisSize);
         aBox.add(minRadiusHzField[i]);
         if (i+1 < 2)
            aBox.add(Box.createHorizontalStrut(6));
      }  // end of for i

      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      maxRadiusLabel.setMinimumSize(labelSize);
      maxRadiusLabel.setMaximumSize(labelSize);
      maxRadiusLabel.setPreferredSize(labelSize);
      maxRadiusLabel.setHorizontalAlignment(SwingConstants.LEFT);

      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(maxRadiusLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      for (i=0; i < 2; i++)
      {
         maxRadiusHzField[i].setMinimumSize(axisSize);
         maxRadiusHzField[i].setMaximumSize(axisSize);
         maxRadiusHzField[i].setPreferredSize(axisSize);
         aBox.add(maxRadiusHzField[i]);
         if (i+1 < 2)
            aBox.add(Box.createHorizontalStrut(6));
      }  // end of for i

      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      // The separator spans both axis columns and the gap between them: 2 * 100 + 6 = 206 pixels.
      // It is offset by indent, label width and horizontalOffset, the same start as the radius
      // fields above it.
      int sepWidth = 2*axisSize.width + 6;
      Dimension sepDim = new Dimension(sepWidth,2); 

      int sepOffset = indent + labelSize.width + horizontalOffset;
      // add separator
      aBox.add(Box.createHorizontalStrut(sepOffset));
      JSeparator jSep = new JSeparator(SwingConstants.HORIZONTAL);
      jSep.setMinimumSize(sepDim);
      jSep.setMaximumSize(sepDim);
      jSep.setPreferredSize(sepDim);
      aBox.add(jSep);

      this.add(aBox);
      this.add(Box.createVerticalStrut(3));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      // The one-column rows use the 170-pixel label and oneColOffset in place of the 130-pixel
      // label and horizontalOffset.
      minRadiusRatioLabel.setMinimumSize(onColLabelSize);
      minRadiusRatioLabel.setMaximumSize(onColLabelSize);
      minRadiusRatioLabel.setPreferredSize(onColLabelSize);
      minRadiusRatioLabel.setHorizontalAlignment(SwingConstants.LEFT);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(minRadiusRatioLabel);
      aBox.add(Box.createHorizontalStrut(oneColOffset));
      minRadiusRatioField.setMinimumSize(axisSize);
      minRadiusRatioField.setMaximumSize(axisSize);
      minRadiusRatioField.setPreferredSize(axisSize);
      aBox.add(minRadiusRatioField);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      maxRadiusRatioLabel.setMinimumSize(onColLabelSize);
      maxRadiusRatioLabel.setMaximumSize(onColLabelSize);
      maxRadiusRatioLabel.setPreferredSize(onColLabelSize);
      maxRadiusRatioLabel.setHorizontalAlignment(SwingConstants.LEFT);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(maxRadiusRatioLabel);
      aBox.add(Box.createHorizontalStrut(oneColOffset));
      maxRadiusRatioField.setMinimumSize(axisSize);
      maxRadiusRatioField.setMaximumSize(axisSize);
      maxRadiusRatioField.setPreferredSize(axisSize);
      aBox.add(maxRadiusRatioField);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));


      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      maxRMSFitLabel.setMinimumSize(onColLabelSize);
      maxRMSFitLabel.setMaximumSize(onColLabelSize);
      maxRMSFitLabel.setPreferredSize(onColLabelSize);
      maxRMSFitLabel.setHorizontalAlignment(SwingConstants.LEFT);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(maxRMSFitLabel);
      aBox.add(Box.createHorizontalStrut(oneColOffset));
      maxRMSFitField.setMinimumSize(axisSize);
      maxRMSFitField.setMaximumSize(axisSize);
      maxRMSFitField.setPreferredSize(axisSize);
      aBox.add(maxRMSFitField);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(6));

      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      maxCircumDevLabel.setMinimumSize(onColLabelSize);
      maxCircumDevLabel.setMaximumSize(onColLabelSize);
      maxCircumDevLabel.setPreferredSize(onColLabelSize);
      maxCircumDevLabel.setHorizontalAlignment(SwingConstants.LEFT);
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.add(maxCircumDevLabel);
      aBox.add(Box.createHorizontalStrut(oneColOffset));
      maxCircumDevField.setMinimumSize(axisSize);
      maxCircumDevField.setMaximumSize(axisSize);
      maxCircumDevField.setPreferredSize(axisSize);
      aBox.add(maxCircumDevField);
      aBox.add(Box.createHorizontalGlue());
      this.add(aBox);
      this.add(Box.createVerticalStrut(8));

   }  // end addPropertyComponents


   /**
    * Passes this panel's box and label sizes to the contour panel so its rows match. It returns
    * early while contourLevelPanel is still null.
    */
   protected void updateDimensions()
   {
      if (null == contourLevelPanel) return;

      contourLevelPanel.setBoxSize(boxSize);
      contourLevelPanel.setLabelSize(labelSize);
   }  // end of updateDimensions


   /**
    * Puts the contour panel in non-stand-alone mode and gives it this panel's node, so both panels
    * read and write the same node. It does nothing without a node or a contour panel.
    */
   protected void updatePropertyPanelNodes()
   {
      if (null == propertyNode) return;
      if (null == contourLevelPanel) return;

      contourLevelPanel.setStandAlone(false);
      contourLevelPanel.setPropertyNode(propertyNode);

   }  // end of updatePropertyPanelNodes


   /**
    * Copies the node into the controls and refreshes the contour panel, then marks the panel
    * unmodified.
    */
   public void updateContainer()
   {
      // While listenerMuted is true, itemStateChanged ignores the radio selections made by
      // readProperties. setSliceFilter therefore sets the spinners' enabled state itself.
      listenerMuted = true;
      readProperties();

      if (null != contourLevelPanel)
         contourLevelPanel.updateContainer();

      // Values that were just loaded count as unmodified.
      setModified(false);
      listenerMuted = false;
   }  // end of updateContainer


   /**
    * Attaches the peak-file action to peakButton on the first call made with a node. Every call
    * then refreshes the action's title, project name, tree node, master model and panel class.
    * Without a node or button it does nothing.
    */
   protected void updateButtonActions()
   {
      if (null == peakButton) return;
      if (null == propertyNode) return;

      String text = null;
      Action action = null;

      action = peakButton.getAction();

      if (null == action)
      {
         // Created only once. Later calls find this action already on the button and go straight
         // to refreshing its settings below.
         ShowPanel showPanel = 
                 new ShowPeakFileChooser(
                            peakButton.getText());

         // setAction replaces the button text with the action's name. The current text, which may
         // be a file name, is saved first and put back afterwards.
         text = peakButton.getText();
         peakButton.setAction(showPanel);
         peakButton.setText(text);
         // When the dialog's OK fires, the file selected in the chooser panel becomes the peak
         // pick file, and the button shows its name.
         showPanel.setOkAction(new AbstractAction() 
         {
            public void actionPerformed(ActionEvent actionEvent)
            {
               Object source = actionEvent.getSource();
               // A file is taken only when the event source is a FileChooserPanel; events from any
               // other source are ignored.
               if (source instanceof FileChooserPanel)
               {
                  setPeakPickFile(
                     ((FileChooserPanel)source).getSelectedFile());
               }
            }
         }  // end actionPerformed class
         );

         action = showPanel;
      }  // end if null == action

      if (action instanceof ShowPanel)
      {
         // Refreshed on every call so the dialog reflects the current node, project name and
         // master model. readProperties and setPropertyNode both call this method.
         String projectName = getProjectName(propertyNode);
         ShowPanel showPanel = (ShowPanel)action;
         showPanel.setTitle("CAPP Peak Pick File");
         showPanel.setErrorTitle(
                      "Error(s) Selecting CAPP Peak-Pick File");
         showPanel.setProjectName(projectName);
         showPanel.setTreeNode(propertyNode);

         // A null master model leaves whatever model the action already had in place.
         if (null != masterModel)
            showPanel.setMasterModel(masterModel);

         // The dialog checks its panel for errors, and the class named here is the panel it
         // creates.
         showPanel.setCheckPanelForErrors(true);
         showPanel.setPanelClassName(
                   "gov.nih.dgarrett.jecand.graphics.dialog."+
                   "PeakFileChooser");
      }  // end if action is ShowPanel
   }  // end of updateButtonActions


   /**
    * True only when a node is set and the project label and every formatted field or field array
    * exist. readProperties, saveProperties, commitEdits and the layout all return early when it is
    * false.
    */
   public boolean componentsExists()
   {
      if (null != propertyNode &&
          null != projectNameLabel &&
          null != minRangePPMField && null != maxRangePPMField &&
          null != minRadiusHzField && null != maxRadiusHzField &&
          null != minRadiusRatioField && 
          null != maxRadiusRatioField && 
          null != maxRMSFitField && null != maxCircumDevField)
         return true; 

      return false;
   }  // end componentsExists


   /**
    * Parses the typed text of each formatted field into that field's value, so the getters return
    * what the user typed. This reparses untouched fields too, so each stored value is rounded to
    * two decimals.
    */
   public void commitEdits()
   {
      if (! componentsExists()) return;

      // Every field is tried; a field that fails to parse keeps its last valid value, which is
      // what saveProperties then writes.
      JFormattedTextField[] fields = { minRadiusRatioField, maxRadiusRatioField,
         maxRMSFitField, maxCircumDevField,
         minRangePPMField[0], maxRangePPMField[0], minRadiusHzField[0], maxRadiusHzField[0],
         minRangePPMField[1], maxRangePPMField[1], minRadiusHzField[1], maxRadiusHzField[1] };
      for (JFormattedTextField field : fields)
      {
         try
         {
            field.commitEdit();
         }
         catch (ParseException e)
         { 
            // A parse failure is printed and the loop goes on to the next field.
            System.out.println(
                "CappPanel.commitEdits:  Ignoring ParseException");
            System.out.println("   " + e);
         }  // end of catch
      }  // end for


   }  // end of commitEdits



   /**
    * Writes every setting shown in the form to the node through the master model, then lets the
    * contour panel and the superclass save. It does nothing when componentsExists is false.
    */
   public void saveProperties()
   {
      if (! componentsExists()) return;

      // Must run before the getters below, or typed text that was not yet committed would be left
      // out of the save.
      commitEdits();

      propertyNode.setProperty(masterModel,
                               "projectName",getProjectNameText());

      // resultsFileName comes from the chosen peak file. Failing that, it comes from the node's
      // path and fileName: a path of /data and a fileName of run1.pck give /data/run1.pck with a
      // Unix separator. A fileName alone is used as it stands, and with no fileName a placeholder
      // is written.
      File file = getPeakPickFile();

      if (null != file)
         propertyNode.setProperty(masterModel,
                "resultsFileName",file.getPath());
      else
      {
         // attempt to set resultsFileName from original input
         // file
         String path = (String)propertyNode.getProperty("path");
         String fileName = (String)propertyNode.getProperty("fileName");

         if (null != fileName)
         {
            if (null != path)
            {
               propertyNode.setProperty(masterModel,
                      "resultsFileName",
                      path+File.separator+fileName);
            }
            else
            {
               propertyNode.setProperty(masterModel,
                      "resultsFileName",fileName);
            }
         }
         else
         {
            propertyNode.setProperty(masterModel,
                "resultsFileName",
                "Click_to_Set");
         }  // end if fileName
         
      }  // end if file was found 

      // showProcessPanel and assignPeaks are stored as Boolean values, while appendResults and
      // writeSIM_RMS use Integer 1 or 0.
      propertyNode.setProperty(masterModel,
                "showProcessPanel",(Boolean)isShowProcessPanel());

      propertyNode.setProperty(masterModel,
                "scriptFileName",getScriptFileName());

      if (isAppendResults())
         propertyNode.setProperty(masterModel,
                "appendResults",new Integer(1));
      else
         propertyNode.setProperty(masterModel,
                "appendResults",new Integer(0));

      propertyNode.setProperty(masterModel,
                "assignPeaks",(Boolean)isAssignPeaks());

      // writeOnlyPicked is always written as the opposite of writeSIM_RMS: 1 and 0 when the box is
      // checked, 0 and 1 when it is not.
      if (isWriteSIM_RMS())
      {
         propertyNode.setProperty(masterModel,
                "writeSIM_RMS",new Integer(1));
         propertyNode.setProperty(masterModel,
                "writeOnlyPicked",new Integer(0));
      }
      else
      {
         propertyNode.setProperty(masterModel,
                "writeSIM_RMS",new Integer(0));
         propertyNode.setProperty(masterModel,
                "writeOnlyPicked",new Integer(1));
      }  // end if isWriteSIM_RMS

      // save contour levels only dialog
      if (null != contourLevelPanel)
         contourLevelPanel.saveProperties();

      // Written after the contour panel has saved its own properties.
      propertyNode.setProperty(masterModel,
                "minContourLevels",getMinContourLevels());

      // Maps the contour panel's sign filter to two flags. "positive" gives positiveOnly 1 and
      // negativeOnly 0. Any other value that is not "all", such as "Negative", gives 0 and 1. Both
      // null and "all" set both flags to 1.
      String signFilter = contourLevelPanel.getSignFilter();

      if (null != signFilter && ! signFilter.equalsIgnoreCase("all"))
      {
         if (signFilter.equalsIgnoreCase("positive"))
         {
            propertyNode.setProperty(masterModel,
                      "positiveOnly",new Integer(1));
            propertyNode.setProperty(masterModel,
                      "negativeOnly",new Integer(0));
         }
         else
         {
            propertyNode.setProperty(masterModel,
                      "positiveOnly",new Integer(0));
            propertyNode.setProperty(masterModel,
                      "negativeOnly",new Integer(1));
         }  // end if positive
      }
      else
      {
         propertyNode.setProperty(masterModel,
                   "positiveOnly",new Integer(1));
         propertyNode.setProperty(masterModel,
                   "negativeOnly",new Integer(1));
      }  // end if signFilter is not all


      propertyNode.setProperty(masterModel,
                "sliceFilter",getSliceFilter());

      // With All slices selected, the range written is 1 up to the last spinner's maximum; the
      // spinners' own values are not used. The maximum is 512 unless readProperties applied
      // maxSlices, so a maxSlices of 200 gives a lastSlice of 200.
      if (allSlicesButton.isSelected())
      {
         SpinnerNumberModel numberModel = 
            (SpinnerNumberModel)lastSliceChooser.getModel();

         Integer intObj = (Integer)numberModel.getMaximum();

         propertyNode.setProperty(masterModel,
                   "firstSlice",new Integer(1));
         propertyNode.setProperty(masterModel,
                   "lastSlice",new Integer(intObj.intValue()));
      }
      else
      {
         // A selected range is written exactly as the two spinners hold it.
         propertyNode.setProperty(masterModel,
                   "firstSlice",new Integer(getFirstSlice()));
         propertyNode.setProperty(masterModel,
                   "lastSlice",new Integer(getLastSlice()));
      }  // end if allSlicesButton was selected


      // The array properties are passed with their element class. In getMaxRadiusHz and the
      // similar getters an empty field gives a null entry.
      propertyNode.setProperty(masterModel,
                "axisName",getAxisNameText(),
                String.class);

      propertyNode.setProperty(masterModel,
                "minRangePPM",getMinRangePPM(),
                Double.class);

      propertyNode.setProperty(masterModel,
                "maxRangePPM",getMaxRangePPM(),
                Double.class);

      propertyNode.setProperty(masterModel,
                "minRadiusHz",getMinRadiusHz(),
                Double.class);

      propertyNode.setProperty(masterModel,
                "maxRadiusHz",getMaxRadiusHz(),
                Double.class);

      // These scalar getters return null when their field has no value, and that null is passed on
      // to the node unchanged.
      propertyNode.setProperty(masterModel,
                "minRadiusRatio",getMinRadiusRatio());

      propertyNode.setProperty(masterModel,
                "maxRadiusRatio",getMaxRadiusRatio());

      propertyNode.setProperty(masterModel,
                "maxRMSFit",getMaxRMSFit());

      propertyNode.setProperty(masterModel,
                "maxCircumferenceDev",getMaxCircumDev());

      // dateCreated is overwritten with the current time on every save, not only the first one.
      Date dateCreated = new Date();

      propertyNode.setProperty(masterModel,
                "dateCreated",dateCreated.toString());

      // The superclass save runs last, after all of this panel's properties are on the node.
      super.saveProperties();

   }  // end of saveProperties


   /**
    * Only ShowPeakFileChooser reads this value, each time the peak-file dialog opens.
    */
   public void setRefParams(RefParams value)
   {
      refParams = value;
   }  // end of setRefParams


   public RefParams getRefParams() { return refParams; }


   /**
    * Reloads the form from the new node, refreshes the peak-file action, and then hands the node
    * to the contour panel. A null node returns right after the superclass call, so the controls
    * keep the values they had.
    */
   public void setPropertyNode(NamedNode value)
   {
      super.setPropertyNode(value);
      if (null == value) return;
      
      updateContainer();
      updateButtonActions();
      updatePropertyPanelNodes();
  
   }  // end of setPropertyNode


   /**
    * Also forwards the model to the contour panel. The peak-file action picks up the model only
    * the next time updateButtonActions runs.
    */
   public void setMasterModel(MasterModel value)
   {
      super.setMasterModel(value);
      if (null != contourLevelPanel)
         contourLevelPanel.setMasterModel(value);
   }  // end of setMasterModel


   /**
    * The superclass stores the size, and updateDimensions then copies it to the contour panel.
    */
   public void setBoxSize(Dimension value)
   {
      super.setBoxSize(value);
      updateDimensions();
   }  // end of setBoxSize


   /**
    * The superclass stores the size, and updateDimensions then copies it to the contour panel.
    */
   public void setLabelSize(Dimension value)
   {
      super.setLabelSize(value);
      updateDimensions();
   }  // end of setLabelSize


   /**
    * A null value is ignored and the previous text stays, so readProperties passes "Unknown"
    * itself when needed.
    */
   public void setProjectNameText(String value)
   {
      if (null == value || null == projectNameLabel) return;
      projectNameLabel.setText(value);
   }  // end of setProjectNameText


   public String getProjectNameText()
   {
      if (null == projectNameLabel) return null;
      return projectNameLabel.getText();
   }  // end of getProjectNameText


   public void setShowProcessPanel(boolean value)
   {
      if (null == showProcessPanel) return;

      showProcessPanel.setSelected(value);
   }  // end of setShowProcessPanel


   /**
    * Reports true when the checkbox is absent, the same default readProperties uses when the
    * property is missing.
    */
   public boolean isShowProcessPanel()
   { 
      if (null == showProcessPanel) return true;
      return showProcessPanel.isSelected(); 
   }  // end of isShowProcessPanel


   public void setScriptFileName(String value)
   {
      if (null == value || null == scriptFileName) return;
      scriptFileName.setText(value);
   }  // end of setScriptFileName


   public String getScriptFileName()
   {
      if (null == scriptFileName) return null;
      return scriptFileName.getText();
   }  // end of getScriptFileName


   /**
    * The button shows only the file's name, so a file at /data/run1.pck shows as run1.pck. A null
    * value leaves the previous text in place, so readProperties resets the text itself.
    */
   public void setPeakPickFile(File value)
   {
      peakPickFile = value;
      if (null != peakPickFile)
         peakButton.setText(peakPickFile.getName());
   }  // end of setPeakPickFile


   public File getPeakPickFile() { return peakPickFile; }


   public void setAppendResults(boolean value)
   {
      if (null == appendResults) return;
      appendResults.setSelected(value);
   }  // end of setAppendResults


   public boolean isAppendResults()
   {
      if (null == appendResults) return false;
      return appendResults.isSelected();
   }  // end of isAppendResults


   /**
    * Sets the check and then reapplies allowAssignPeaks to the enabled state, so the box can be
    * checked while it stays disabled.
    */
   public void setAssignPeaks(boolean value)
   { 
      if (null == assignPeaks) return;
      assignPeaks.setSelected(value); 
      assignPeaks.setEnabled(allowAssignPeaks);
   }  // end of setAssignPeaks


   public boolean isAssignPeaks()
   { 
      if (null == assignPeaks) return false;
      return assignPeaks.isSelected(); 
   }  // end of isAssignPeaks


   /**
    * Stores the flag and immediately enables or disables the box to match.
    */
   public void setAllowAssignPeaks(boolean value)
   {
      allowAssignPeaks = value;
      if (null != assignPeaks)
         assignPeaks.setEnabled(allowAssignPeaks);
   }  // end of setAllowAssignPeaks


   public boolean isAllowAssignPeaks()
   { return allowAssignPeaks; }


   public void setWriteSIM_RMS(boolean value)
   {
      if (null == writeSIM_RMS) return;
      writeSIM_RMS.setSelected(value);
   }  // end of setWriteSIM_RMS


   public boolean isWriteSIM_RMS()
   { 
      if (null == writeSIM_RMS) return false;
      return writeSIM_RMS.isSelected(); 
   }  // end of isWriteSIM_RMS


   /**
    * Prints the value, then selects the matching button, ignoring case. "positive" and "negative"
    * select their buttons; any other value, and null, selects All.
    */
   public void setSignFilter(String value)
   {
      if (null == positiveButton || null == negativeButton ||
          null == allPeaksButton) return;

      System.out.println("CappPanel.setSignFilter:  value: " +
                          value);
      if (null != value)
      {
         if (value.equalsIgnoreCase("positive"))
            positiveButton.setSelected(true);
         else if (value.equalsIgnoreCase("negative"))
            negativeButton.setSelected(true);
         else
            allPeaksButton.setSelected(true);
      }
      else
       allPeaksButton.setSelected(true);

   }  // end of setSignFilter


   /**
    * Returns the selected button's action command, which is allPeaks, positive or negative, or
    * "all" when nothing is selected.
    */
   public String getSignFilter()
   {
      ButtonModel selectedModel = null;

      if (null != peakButtonGroup)
         selectedModel = peakButtonGroup.getSelection();

      if (null == selectedModel)
         return "all";

      return selectedModel.getActionCommand();
   }  // end of getSignFilter


   public void setMinContourLevels(int value)
   {
      if (null == minLevelChooser) return;
      minLevelChooser.setValue(value);
   }  // end of setMinContourLevels


   /**
    * Returns 1 when the spinner is absent or holds something that is not a Number.
    */
   public int getMinContourLevels()
   {
      if (null == minLevelChooser) return 1;

      Object obj = minLevelChooser.getValue();
      if (obj instanceof Number)
         return ((Number)obj).intValue();

      return 1;
   }  // end of getMinContourLevels


   /**
    * Only "rangeSlices", in any case, selects the range button; null or any other value selects
    * All. The spinners are then enabled to match the selection, because item events are ignored
    * while the listener is muted.
    */
   public void setSliceFilter(String value)
   {
      if (null == allSlicesButton || null == rangeSliceButton ||
          null == firstSliceChooser || null == lastSliceChooser) 
         return;

      if (null != value && value.equalsIgnoreCase("rangeSlices"))
         rangeSliceButton.setSelected(true);
      else
         allSlicesButton.setSelected(true);

      firstSliceChooser.setEnabled(rangeSliceButton.isSelected());
      lastSliceChooser.setEnabled(rangeSliceButton.isSelected());

   }  // end of setSliceFilter


   public String getSliceFilter()
   {
      ButtonModel selectedModel = null;

      if (null != sliceButtonGroup)
         selectedModel = sliceButtonGroup.getSelection();

      if (null == selectedModel)
         return "allSlices";

      return selectedModel.getActionCommand();
   }  // end of getSliceFilter


   public void setFirstSlice(int value)
   {
      if (null == firstSliceChooser) return;
      firstSliceChooser.setValue(value);
   }  // end of setFirstSlice


   /**
    * Returns 1 when the spinner is absent or holds something that is not a Number.
    */
   public int getFirstSlice()
   {
      if (null == firstSliceChooser) return 1;

      Object obj = firstSliceChooser.getValue();
      if (obj instanceof Number)
         return ((Number)obj).intValue();

      return 1;
   }  // end of getFirstSlice


   public void setLastSlice(int value)
   {
      if (null == lastSliceChooser) return;
      lastSliceChooser.setValue(value);
   }  // end of setLastSlice


   /**
    * Returns 512 when the spinner is absent or holds something that is not a Number, matching the
    * spinner's initial bound.
    */
   public int getLastSlice()
   {
      if (null == lastSliceChooser) return 512;

      Object obj = lastSliceChooser.getValue();
      if (obj instanceof Number)
         return ((Number)obj).intValue();

      return 512;
   }  // end of getLastSlice


   /**
    * Reads indices 0 and 1, so the array needs at least two entries; any further entries are
    * ignored.
    */
   public void setAxisNameText(String[] value)
   {
      if (null == value || null == axisNameLabel) return;

      for (int i=0; i < 2; i++)
         axisNameLabel[i].setText(value[i]);

   }  // end of setAxisNameText


   /**
    * Returns two entries, the left column's header first and then the right column's header.
    */
   public String[] getAxisNameText()
   {
      if (null == axisNameLabel) return new String[0];

      String[] values = new String[2];

      for (int i=0; i < 2; i++)
      {
         values[i] = axisNameLabel[i].getText();
      }  // end for

      return values;
   }  // end of getAxisNameText


   /**
    * Reads indices 0 and 1, so the array needs at least two entries. A null entry clears that
    * field's value.
    */
   public void setMinRangePPM(Double[] value)
   {
      if (null == value || null == minRangePPMField) return;

      for (int i=0; i < 2; i++)
         minRangePPMField[i].setValue(value[i]);

   }  // end of setMinRangePPM
         

   /**
    * An empty field gives a null entry.
    */
   public Double[] getMinRangePPM()
   {
      if (null == minRangePPMField) return new Double[0];

      Double[] values = new Double[2];

      for (int i=0; i < 2; i++)
      {
         // DecimalFormat parsing can give a Long, so a typed 5 becomes Long 5. The value is
         // therefore read as a Number and converted to Double.
         Number num = (Number)minRangePPMField[i].getValue();
         values[i] = (null == num) ? null : num.doubleValue();
      }  // end for

      return values;
   }  // end of getMinRangePPM


   public void setMaxRangePPM(Double[] value)
   {
      if (null == maxRangePPMField || null == value) return;

      for (int i=0; i < 2; i++)
         maxRangePPMField[i].setValue(value[i]);

   }  // end of setMaxRangePPM
         

   /**
    * Returns two entries in column order. An entry is null when its field has no value.
    */
   public Double[] getMaxRangePPM()
   {
      if (null == maxRangePPMField) return new Double[0];

      Double[] values = new Double[2];

      for (int i=0; i < 2; i++)
      {
         Number num = (Number)maxRangePPMField[i].getValue();
         values[i] = (null == num) ? null : num.doubleValue();
      }  // end for

      return values;
   }  // end of getMaxRangePPM


   /**
    * Reads indices 0 and 1, so the array needs at least two entries. A null entry clears that
    * field's value.
    */
   public void setMinRadiusHz(Double[] value)
   {
      if (null == minRadiusHzField || null == value) return;

      for (int i=0; i < 2; i++)
         minRadiusHzField[i].setValue(value[i]);

   }  // end of setMinRadiusHz
         

   /**
    * Returns two entries in column order. An entry is null when its field has no value.
    */
   public Double[] getMinRadiusHz()
   {
      if (null == minRadiusHzField) return new Double[0];

      Double[] values = new Double[2];

      for (int i=0; i < 2; i++)
      {
         Number num = (Number)minRadiusHzField[i].getValue();
         values[i] = (null == num) ? null : num.doubleValue();
      }  // end for

      return values;
   }  // end of getMinRadiusHz


   public void setMaxRadiusHz(Double[] value)
   {
      if (null == maxRadiusHzField || null == value) return;

      for (int i=0; i < 2; i++)
         maxRadiusHzField[i].setValue(value[i]);

   }  // end of setMaxRadiusHz
         

   /**
    * Returns two entries in column order. An entry is null when its field has no value.
    */
   public Double[] getMaxRadiusHz()
   {
      if (null == maxRadiusHzField) return new Double[0];

      Double[] values = new Double[2];

      for (int i=0; i < 2; i++)
      {
         Number num = (Number)maxRadiusHzField[i].getValue();
         values[i] = (null == num) ? null : num.doubleValue();
      }  // end for

      return values;
   }  // end of getMaxRadiusHz


   /**
    * A null value is ignored, so the field keeps its previous value.
    */
   public void setMinRadiusRatio(Double value)
   {
      if (null == minRadiusRatioField || null == value) return;
      minRadiusRatioField.setValue(value);
   }  // end of setMinRadiusRatio


   /**
    * Returns null when the field is absent or has no value; otherwise it converts the Number,
    * which may be a Long after parsing.
    */
   public Double getMinRadiusRatio()
   {
      if (null == minRadiusRatioField) return null;

      Number num = (Number)minRadiusRatioField.getValue();
      if (null == num) return null;
      return num.doubleValue();

   }  // end of getMinRadiusRatio


   public void setMaxRadiusRatio(Double value)
   {
      if (null == maxRadiusRatioField || null == value) return;
      maxRadiusRatioField.setValue(value);
   }  // end of setMaxRadiusRatio


   public Double getMaxRadiusRatio()
   {
      if (null == maxRadiusRatioField) return null;

      Number num = (Number)maxRadiusRatioField.getValue();
      if (null == num) return null;
      return num.doubleValue();

   }  // end of getMaxRadiusRatio


   /**
    * A null value is ignored; readProperties supplies 10.0 when the property is missing.
    */
   public void setMaxRMSFit(Double value)
   {
      if (null == maxRMSFitField || null == value) return;
      maxRMSFitField.setValue(value);
   }  // end of setMaxRMSFit


   public Double getMaxRMSFit()
   {
      if (null == maxRMSFitField) return null;

      Number num = (Number)maxRMSFitField.getValue();
      if (null == num) return null;
      return num.doubleValue();

   }  // end of getMaxRMSFit


   /**
    * A null value is ignored; readProperties supplies 20.0 when the property is missing.
    */
   public void setMaxCircumDev(Double value)
   {
      if (null == maxCircumDevField || null == value) return;
      maxCircumDevField.setValue(value);
   }  // end of setMaxCircumDev


   public Double getMaxCircumDev()
   {
      if (null == maxCircumDevField) return null;

      Number num = (Number)maxCircumDevField.getValue();
      if (null == num) return null;
      return num.doubleValue();

   }  // end of getMaxCircumDev


   /**
    * Enables the slice spinners only while the range button is selected. Once the superclass
    * handler has run, nothing else happens while the listener is muted.
    */
   public void itemStateChanged(ItemEvent itemEvent)
   {
      super.itemStateChanged(itemEvent);
      if (listenerMuted || null == itemEvent ||
          null == firstSliceChooser || null == lastSliceChooser) return;

      Object sourceObj = itemEvent.getSource();

      if (sourceObj == allSlicesButton || sourceObj == rangeSliceButton)
      {
         // The event's state is not examined; only its source is. ButtonGroup fires the old
         // button's deselection before the new button's selection, so the final state follows the
         // newly selected button.
         boolean chooserEnabled = sourceObj == rangeSliceButton;
         firstSliceChooser.setEnabled(chooserEnabled);
         lastSliceChooser.setEnabled(chooserEnabled);
      }  // end if all or range slices were pressed

   }  // end of itemStateChanged


   /**
    * Copies each property into its control and falls back to defaults for missing or mistyped
    * values. It ends by refreshing the peak-file action. It does nothing when componentsExists is
    * false.
    */
   public void readProperties()
   {
      if (! componentsExists()) return;

      Object obj = propertyNode.getProperty("projectName");

      if (null != obj && obj instanceof String)
         setProjectNameText((String)obj);
      else
         setProjectNameText("Unknown");
      obj = propertyNode.getProperty("showProcessPanel");

      if (null != obj && obj instanceof Boolean)
         setShowProcessPanel((Boolean)obj);
      else
         setShowProcessPanel(true);

      obj = propertyNode.getProperty("scriptFileName");

      if (null != obj && obj instanceof String)
         setScriptFileName((String)obj);
      else
         setScriptFileName("unknownExp_Capp.com");

      // A null path gives new File(null, fileName), which is the file name alone. With no fileName
      // the peak file field is cleared and the button text is reset.
      String path = (String)propertyNode.getProperty("path");
      // When fileName is absent, the peak file is cleared and the button shows a prompt.
      String fileName = (String)propertyNode.getProperty("fileName");
      if (null != fileName)
         setPeakPickFile(new File(path,fileName));
      else
      {
         setPeakPickFile(null);
         peakButton.setText("Click to Set");
      }

      obj = propertyNode.getProperty("appendResults");

      if (null != obj && obj instanceof Integer)
      {
         // Only an Integer equal to 1 checks the box, so a stored 0 or 2 leaves it unchecked.
         setAppendResults(obj.equals(new Integer(1)));
      }
      else
         setAppendResults(false);

      obj = propertyNode.getProperty("assignPeaks");

      // Accepts either an Integer 1 or a Boolean, and saveProperties writes a Boolean. Any other
      // type leaves the box unchecked.
      if (null != obj && obj instanceof Integer)
         setAssignPeaks(obj.equals(new Integer(1)));
      else if (obj instanceof Boolean)
         setAssignPeaks(((Boolean)obj).booleanValue());
      else
         setAssignPeaks(false);

      obj = propertyNode.getProperty("writeSIM_RMS");

      if (null != obj && obj instanceof Integer)
         setWriteSIM_RMS(obj.equals(new Integer(1)));
      else
         setWriteSIM_RMS(false);


      // The default of 3 matches the spinner's starting value.
      obj = propertyNode.getProperty("minContourLevels");

      if (null != obj && obj instanceof Integer)
         setMinContourLevels(((Integer)obj).intValue());
      else
         setMinContourLevels(new Integer(3));

      obj = propertyNode.getProperty("sliceFilter");
      if (null != obj && obj instanceof String)
         setSliceFilter((String)obj);
      else
         setSliceFilter("allSlices");

      // firstSlice and lastSlice are read whatever the slice filter is, so the spinners keep the
      // saved range even while disabled.
      obj = propertyNode.getProperty("firstSlice");
      if (null != obj && obj instanceof Integer)
         setFirstSlice(((Integer)obj).intValue());
      else
         setFirstSlice(new Integer(1));

      obj = propertyNode.getProperty("lastSlice");
      if (null != obj && obj instanceof Integer)
         setLastSlice(((Integer)obj).intValue());
      else
         setLastSlice(new Integer(512));

      // Applied after the slice values above, and only the spinners' maximum changes. With All
      // slices selected, saveProperties writes this maximum as lastSlice.
      obj = propertyNode.getProperty("maxSlices");
      if (null != obj && obj instanceof Integer)
      {
         SpinnerNumberModel numberModel = 
            (SpinnerNumberModel)firstSliceChooser.getModel();

         numberModel.setMaximum((Integer)obj);

         numberModel = (SpinnerNumberModel)lastSliceChooser.getModel();

         numberModel.setMaximum((Integer)obj);
      }  // end if maxSlices was found

      // Applied only when the stored array's runtime type is String[]; any other array leaves the
      // headers unchanged.
      Object[] objArr = propertyNode.getProperties("axisName");

      if (null != objArr && objArr instanceof String[])
         setAxisNameText((String[])objArr);

      // Applied when non-empty. These are cast to Double[] with no type test, and their setters
      // read two entries.
      objArr = propertyNode.getProperties("minRangePPM");

      if (null != objArr && objArr.length > 0)
         setMinRangePPM((Double[])objArr);

      objArr = propertyNode.getProperties("maxRangePPM");

      if (null != objArr && objArr.length > 0)
         setMaxRangePPM((Double[])objArr);

      objArr = propertyNode.getProperties("minRadiusHz");

      if (null != objArr && objArr.length > 0)
         setMinRadiusHz((Double[])objArr);

      objArr = propertyNode.getProperties("maxRadiusHz");

      if (null != objArr && objArr.length > 0)
         setMaxRadiusHz((Double[])objArr);

      // There is no default for the radius ratios, so a missing value leaves the field as it was.
      obj = propertyNode.getProperty("minRadiusRatio");

      if (null != obj && obj instanceof Double)
         setMinRadiusRatio((Double)obj);

      obj = propertyNode.getProperty("maxRadiusRatio");

      if (null != obj && obj instanceof Double)
         setMaxRadiusRatio((Double)obj);

      obj = propertyNode.getProperty("maxRMSFit");

      if (null != obj && obj instanceof Double)
         setMaxRMSFit((Double)obj);
      else
         setMaxRMSFit(10.0);

      obj = propertyNode.getProperty("maxCircumferenceDev");

      if (null != obj && obj instanceof Double)
         setMaxCircumDev((Double)obj);
      else
         setMaxCircumDev(20.0);

      // Refreshes the peak-file action with the node and project name that were just read.
      updateButtonActions();
   }  // end readProperties



   /**
    * An inner class, so it reaches this panel's refParams and node when the dialog opens.
    */
   protected class ShowPeakFileChooser extends ShowPanel
   {

      /**
       * Both constructors set the class of the panel that the action creates.
       */
      public ShowPeakFileChooser()
      {
         super();
         setPanelClassName(
               "gov.nih.dgarrett."    +
               "jecand.graphics."     +
               "dialog.PeakFileChooser");
      }  // end of default constructor


      public ShowPeakFileChooser(String name)
      {
         super(name);
         setPanelClassName(
               "gov.nih.dgarrett."    +
               "jecand.graphics."     +
               "dialog.PeakFileChooser");
      }  // end of constructor with name


      /**
       * After the superclass has prepared the dialog panel, this passes refParams, limits the
       * format chooser to two formats, and preselects the node's path and fileName. It preselects
       * those rather than peakPickFile.
       */
      protected void initPropertyPanel(PropertyPanel propertyPanel,
                                       ActionEvent actionEvent)
      {
         super.initPropertyPanel(propertyPanel,actionEvent);

         if (null == propertyPanel) return;

         // The panel is cast to PeakFileChooser, the class set as the panel class name.
         PeakFileChooser peakFileChooser = 
            (PeakFileChooser)propertyPanel;

         if (null != CappPanel.this.refParams)
            peakFileChooser.setRefParams(CappPanel.this.refParams);

         // The chooser offers only the PIPP_ASG_LABEL and PIPP_PCK_LABEL formats.
         String[] cappFormats = 
         {
            PeakFileChooser.PIPP_ASG_LABEL,
            PeakFileChooser.PIPP_PCK_LABEL
         };

         peakFileChooser.initFormatChooser(cappFormats);

         if (null == CappPanel.this.propertyNode) return;

         String path = 
            (String)CappPanel.this.propertyNode.getProperty("path");
         String fileName = 
            (String)CappPanel.this.propertyNode.getProperty("fileName");

         // A null path gives a File made from the file name alone.
         if (null != fileName)
            peakFileChooser.setSelectedFile(
                    new File(path,fileName));

      } // end of initPropertyPanel

   }   // end of ShowPeakFileChooser class 



}  // end CappPanel class
