/*
 * Abstract Swing panel that edits a model's results-file settings and output formats, all stored
 * on an "outFile" child node of propertyNode. updateContainer copies the stored formats, chooser
 * selections and file location from that node into the widgets, then validates and rebuilds the
 * layout. saveProperties writes the format and chooser values back before the parent saves. The
 * results file is picked through a ShowPanel action on outFileButton; its OK handler rereads path
 * and fileName from the node and refreshes the button. identifyBadSettings checks that file and
 * feeds the error dialog methods, while subclasses supply initChoosers and exportInitialize.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.script.PythonProfileTableWriter;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  This abstract class defines properties for a Model of
 *  a given type (see modelTypeName).
*/
public abstract class ModelPanel extends PropertyPanel implements ConfirmSettings {


    /**
     *   true after properties have been exported to the model tree.
     */
    protected boolean propertiesSaved = false;

    /**
     *   A node to be linked by some derived classes that need it.
     */
    protected NamedNode linkedNode = null;

    /**
     *   A string set in the derived class which identifies the model type.
     */
    protected String modelTypeName = "GenericSeries";


    /**
     * Study and model rows pair a name label with a value label; setStudyValue and setModelValue
     * replace the "Undefined" text, and addPropertyComponents gives each name label the shared
     * labelSize.
     */
    protected JLabel studyLabel = new JLabel("Study");
    protected JLabel studyValue = new JLabel("Undefined");
    protected JLabel modelLabel = new JLabel("Model");
    protected JLabel modelValue = new JLabel("Undefined");

    /**
     * Shows the chosen results file and opens the chooser once updateOutFileButtonAction has
     * attached a ShowPanel action; updateOutFileButton rewrites its text, and validation colours
     * it red or black.
     */
    protected JButton outFileButton = new JButton("Click to Set");

    /**
     * Results file currently shown by the panel. It stays null until importOutFile, exportOutFile
     * or the chooser's OK handler sets it, and identifyBadSettings(false) tests this value instead
     * of rebuilding one from the node.
     */
    protected File outFile;


    /**
     *  This is the default name for the results file when created.
     */
    protected String defFileName = null;

    /**
     *  A name identifying the Series being exported.
     */
    protected String seriesKey = null;

    /**
     * Value row widgets: a label, C-style formats for the value and its error, and choosers for
     * the Xipp and File columns. Each chooser starts with only Dependent.NOVALUE until a subclass
     * loads choices through the set...Chooser methods.
     */
    protected JLabel valueLabel = new JLabel("Derived Value");
    /**
     * These defaults survive a load only when the outFile node lacks the matching property,
     * because importModelFormat falls back to the field's current text.
     */
    protected JTextField valueFormat = new JTextField("%8.4f");
    protected JTextField errorFormat = new JTextField("%8.4f");
    protected FixedWidthComboBox valueXippChooser = new FixedWidthComboBox( 14, new String []{Dependent.NOVALUE});
    protected FixedWidthComboBox valueFileChooser = new FixedWidthComboBox( 14, new String []{Dependent.NOVALUE});

    /**
     * The source row has a single format field, with no error column, plus its own Xipp and File
     * choosers.
     */
    protected JLabel sourceLabel = new JLabel("Source Value");
    protected JTextField sourceFormat = new JTextField("%10.4g");
    protected FixedWidthComboBox sourceXippChooser = new FixedWidthComboBox( 14, new String []{Dependent.NOVALUE});
    protected FixedWidthComboBox sourceFileChooser = new FixedWidthComboBox( 14, new String []{Dependent.NOVALUE});



    // -----------------------------------------------------------------------
    /**
     *   Creates a ModelPanel for the default axis (BoxLayout.Y_AXIS).
     */
    public ModelPanel() {
        // Y_AXIS is used when no axis is given, and the panel starts with no property node.
        this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    /**
     * Uses the given axis and starts with no property node.
     */
    public ModelPanel(int whichAx) {
        this(whichAx, (NamedNode) null);
    }



    /**
     * Uses Y_AXIS with the given property node.
     */
    public ModelPanel(NamedNode node) {
        this(BoxLayout.Y_AXIS, node);
    }

    /**
     * After the parent constructor runs, rows are fixed at 600 by 16 and labels widened to 140
     * while keeping the inherited label height; every row built by the add...Line methods uses
     * these two sizes.
     */
    public ModelPanel(int whichAx, NamedNode node) {
        super(whichAx, node);
        boxSize    = new Dimension (600, 16);
        labelSize  = new Dimension (140, labelSize.height);
    }



    /**
     *   This should be defined by all 'ModelPanels' and called where the profile choosers and model gui choosers are
     *   initialized.
     */
    protected abstract void initChoosers();




    /**
     *  Updates the text in the outFileButton.
     */
    protected void updateOutFileButton() {
        // Trace output appears only at debug level 30 or higher.
        if (debugLevel >= 30) {
            System.out.println("ModelPanel.updateOutFileButton:");
            System.out.println("   defFileName:     " + defFileName);
        }
        // With no file yet, the button shows the default name if one is known and the prompt text
        // otherwise; the early return keeps the code below from touching a null outFile.
        if (null == outFile) {
            if (null != defFileName) {
                outFileButton.setText(defFileName);
            }
            else {
                outFileButton.setText("Click to Set");
            }
            return;
        }
        // Only the last folder and the file name are shown, so a file /data/run1/out.txt shows
        // "run1/out.txt", while a bare "out.txt" with no parent shows just "out.txt".
        String parentName = null;
        File fileParent = outFile.getParentFile();
        if (null != fileParent) {
            parentName = fileParent.getName();
        }
        if (null != parentName) {
            outFileButton.setText(parentName + "/" + outFile.getName());
        }
        else {
            outFileButton.setText(outFile.getName());
        }
    }


    /**
     *  Updates the Action on the outFileButton which brings up a ShowPanel window with a
     *  FileChooserPanel.  This just sets the action.  outFileButton.setText() is called
     *  where outFile and/or defFileName are updated.
     */
    protected void updateOutFileButtonAction() {
        if (debugLevel >= 30) {
            System.out.println("ModelPanel.updateOutFileButtonAction: ");
            System.out.println("   defFileName:     " + defFileName);
        }
        // Guards against a null button; the field initializer normally sets it.
        if (null == outFileButton) {
            return;
        }
        // The chooser action is created only on the first call. Later calls reuse it and only
        // rebind its tree node and master model, so switching property nodes does not stack new
        // actions on the button.
        Action action = outFileButton.getAction();
        outFileButton.setEnabled(true);

        if (null == action) {
            // The new action is labelled with the button's text at this moment and opens the
            // chooser panel named by its class string.
            ShowPanel showPanel = new ShowPanel(outFileButton.getText());
            showPanel.setTitle("Results Table File Chooser");
            showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.ResultsTableChooser");
            outFileButton.setAction(showPanel);
            if (debugLevel >= 30) {
                System.out.println("   Created New showPanel is a: " + ObjectFactory.className(showPanel));
                System.out.println("   outFileButton text:  " + outFileButton.getText());

            }
            // Runs after the chooser may have written path and fileName into the outFile node.
            // Events from anything other than a FileChooserPanel, or a missing outFile node, are
            // ignored.
            showPanel.setOkAction(new AbstractAction() {
                /**
                 *   Causes updates to outFile and outFileButton based
                 *   on information that the FileChooserPanel may
                 *   have changed in the model.
                 */
                @Override
                public void actionPerformed(ActionEvent event) {
                    NamedNode outFileNode = propertyNode.getChildWithName("outFile");
                    Object source = event.getSource();
                    if (null != outFileNode && source instanceof FileChooserPanel) {
                        String path     = (String) outFileNode.getProperty("path");
                        String fileName = (String) outFileNode.getProperty("fileName");
                        // Without a fileName, outFile keeps its previous value, but the button
                        // text and validation below are still refreshed.
                        if (null != fileName) {
                            if (null != path) {
                                outFile = new File(path, fileName);
                            }
                            else {
                                outFile = new File(fileName);
                            }
                        }
                        updateOutFileButton();
                        // Passing false makes validation test the outFile just built here rather
                        // than rebuilding one from the node.
                        identifyBadSettings(false);
                    }
                }
            });
            // Lets the binding step below configure the newly created action too.
            action = showPanel;
        }


        if (debugLevel >= 30) {
            System.out.println("   propertyNode path:   " + AbstractNode.getTreePath(propertyNode));
        }


        // Points the chooser at the current outFile node and master model. If the node has no
        // outFile child yet, the chooser keeps whatever node it was given earlier.
        if (null != propertyNode && action instanceof ShowPanel) {
            NamedNode outFileNode = propertyNode.getChildWithName("outFile");
            ShowPanel showPanel = (ShowPanel) action;
            if (null != outFileNode) {
                showPanel.setTreeNode(outFileNode);
            }
            if (null != masterModel) {
                showPanel.setMasterModel(masterModel);
            }
        }
    }



    /**
     * Adds the "Model" row; horizontal glue keeps the label and value pushed to the left within
     * the fixed-width box.
     */
    protected void addModelLine() {

        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        modelLabel.setMinimumSize(labelSize);
        modelLabel.setMaximumSize(labelSize);
        modelLabel.setPreferredSize(labelSize);
        aBox.add(modelLabel);
        aBox.add(Box.createHorizontalStrut(indent));
        aBox.add(modelValue);

        aBox.add(Box.createHorizontalGlue());

        add(aBox);
        add(Box.createVerticalStrut(6));
    }


    /**
     * Adds the "Results File" row, holding a fresh label and the shared outFileButton.
     */
    protected void addOutFileLine() {

        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        JLabel aLabel = new JLabel("Results File");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(indent));
        aBox.add(outFileButton);

        aBox.add(Box.createHorizontalGlue());

        add(aBox);
        add(Box.createVerticalStrut(6));
    }



    /**
     * Builds two header rows that line up with the value rows. The leading offset, indent +
     * labelSize.width + horizontalOffset, equals the strut, label and strut that start
     * addFirstValueLine.
     */
    protected void addColumnHeaders(Dimension textSize,
    int columnOffset, int showOffset, Dimension xfSize) {
        int offset = indent + labelSize.width + horizontalOffset;
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(offset));

        // The first header spans both format fields and the gap between them; with textSize width
        // 70 and columnOffset 16 that is 2 * 70 + 16 = 156.
        Dimension hdrSize = new Dimension(2 * textSize.width + columnOffset, textSize.height);

        JLabel aLabel = new JLabel("C-Style Format");
        aLabel.setMinimumSize(hdrSize);
        aLabel.setMaximumSize(hdrSize);
        aLabel.setPreferredSize(hdrSize);
        aLabel.setHorizontalAlignment(JLabel.CENTER);

        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));

        // The second header spans both choosers and their gap; with xfSize width 134 and
        // showOffset 6 that is 2 * 134 + 6 = 274.
        hdrSize = new Dimension(2 * xfSize.width + showOffset, xfSize.height);

        aLabel = new JLabel("Show Values In");
        aLabel.setMinimumSize(hdrSize);
        aLabel.setMaximumSize(hdrSize);
        aLabel.setPreferredSize(hdrSize);
        aLabel.setHorizontalAlignment(JLabel.CENTER);
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(4));

        // The second header row names each column, and each label takes the same width as the
        // field below it.
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(offset));

        aLabel = new JLabel("Value");
        aLabel.setMinimumSize(textSize);
        aLabel.setMaximumSize(textSize);
        aLabel.setPreferredSize(textSize);
        aBox.add(aLabel);

        aBox.add(Box.createHorizontalStrut(columnOffset));

        aLabel = new JLabel("Error");
        aLabel.setMinimumSize(textSize);
        aLabel.setMaximumSize(textSize);
        aLabel.setPreferredSize(textSize);
        aBox.add(aLabel);

        aBox.add(Box.createHorizontalStrut(horizontalOffset));

        aLabel = new JLabel("Xipp");
        aLabel.setMinimumSize(xfSize);
        aLabel.setMaximumSize(xfSize);
        aLabel.setPreferredSize(xfSize);
        aLabel.setHorizontalAlignment(JLabel.CENTER);
        aBox.add(aLabel);

        aBox.add(Box.createHorizontalStrut(showOffset));

        aLabel = new JLabel("File");
        aLabel.setMinimumSize(xfSize);
        aLabel.setMaximumSize(xfSize);
        aLabel.setPreferredSize(xfSize);
        aLabel.setHorizontalAlignment(JLabel.CENTER);
        aBox.add(aLabel);

        aBox.add(Box.createHorizontalGlue());


        add(aBox);
        add(Box.createVerticalStrut(4));
    }



    /**
     * Adds the value row: label, value and error format fields, then the Xipp and File choosers,
     * each sized to the widths that addColumnHeaders used.
     */
    protected void addFirstValueLine(
    Dimension textSize, int columnOffset, int showOffset, Dimension xyChooserSize) {
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent));

        valueLabel.setMinimumSize(labelSize);
        valueLabel.setMaximumSize(labelSize);
        valueLabel.setPreferredSize(labelSize);
        aBox.add(valueLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));

        valueFormat.setMinimumSize(textSize);
        valueFormat.setMaximumSize(textSize);
        valueFormat.setPreferredSize(textSize);
        aBox.add(valueFormat);
        aBox.add(Box.createHorizontalStrut(columnOffset));

        errorFormat.setMinimumSize(textSize);
        errorFormat.setMaximumSize(textSize);
        errorFormat.setPreferredSize(textSize);
        aBox.add(errorFormat);
        aBox.add(Box.createHorizontalStrut(columnOffset));

        valueXippChooser.setMinimumSize(xyChooserSize);
        valueXippChooser.setMaximumSize(xyChooserSize);
        valueXippChooser.setPreferredSize(xyChooserSize);
        aBox.add(valueXippChooser);
        aBox.add(Box.createHorizontalStrut(showOffset));

        valueFileChooser.setMinimumSize(xyChooserSize);
        valueFileChooser.setMaximumSize(xyChooserSize);
        valueFileChooser.setPreferredSize(xyChooserSize);
        aBox.add(valueFileChooser);

        aBox.add(Box.createHorizontalGlue());


        add(aBox);
        add(Box.createVerticalStrut(4));
    }

    /**
     * Adds the source row, which has one format field and the same two choosers as the value row.
     */
    protected void addSourceLine(Dimension textSize,
    int columnOffset, int showOffset, Dimension xyChooserSize) {
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent));

        sourceLabel.setMinimumSize(labelSize);
        sourceLabel.setMaximumSize(labelSize);
        sourceLabel.setPreferredSize(labelSize);
        aBox.add(sourceLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));

        sourceFormat.setMinimumSize(textSize);
        sourceFormat.setMaximumSize(textSize);
        sourceFormat.setPreferredSize(textSize);
        aBox.add(sourceFormat);
        // Skips the error column so the choosers sit under the value row's choosers: 2 *
        // columnOffset + textSize.width = 2 * 16 + 70 = 102.
        aBox.add(Box.createHorizontalStrut(2 * columnOffset + textSize.width));

        sourceXippChooser.setMinimumSize(xyChooserSize);
        sourceXippChooser.setMaximumSize(xyChooserSize);
        sourceXippChooser.setPreferredSize(xyChooserSize);
        aBox.add(sourceXippChooser);
        aBox.add(Box.createHorizontalStrut(showOffset));

        sourceFileChooser.setMinimumSize(xyChooserSize);
        sourceFileChooser.setMaximumSize(xyChooserSize);
        sourceFileChooser.setPreferredSize(xyChooserSize);
        aBox.add(sourceFileChooser);
        aBox.add(Box.createHorizontalGlue());


        add(aBox);
        add(Box.createVerticalStrut(4));
    }






    // -----------------------------------------------------------------------
    /**
     *   Add content that reflects the current property  nodeGroup to this container.
     *   This should be implemented in all children.
     *
     */
    @Override
    protected void addPropertyComponents() {

        // Fields set by initializers are still null if this runs from a superclass constructor, so
        // nothing is added until every row widget exists.
        if (null == studyLabel   || null == studyValue ||
        null == modelLabel   || null == modelValue ||
        null == valueLabel   || null == valueFormat  || null == errorFormat ||
        null == valueXippChooser || null == valueFileChooser ||
        null == sourceLabel  || null == sourceFormat ||
        null == sourceXippChooser || null == sourceFileChooser) {
            return;
        }

        // Layout constants shared by the header, value and source rows: a 16-pixel gap between
        // format fields, a 6-pixel gap between choosers, and format fields 70 wide.
        int columnOffset = 16;
        int showOffset = 6;
        Dimension textSize = new Dimension(70, labelSize.height);


        // Each chooser is the label width less showOffset, 140 - 6 = 134 with the constructor's
        // label size.
        Dimension xyChooserSize = new Dimension(labelSize.width - showOffset,
        labelSize.height);

        // The warning row is added only when the inherited warning label has text; it is drawn red
        // and centred between two glues.
        String warningText = warningLabel.getText();
        Box aBox;
        if (null != warningText && warningText.length() > 0) {
            add(Box.createVerticalStrut(2));
            aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
            warningLabel.setForeground(Color.red);
            aBox.add(Box.createHorizontalGlue());
            aBox.add(warningLabel);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);
            add(Box.createVerticalStrut(4));
        }


        // The study row is built inline. Rows are then added top to bottom: study, model, results
        // file, two headers, value and source.
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        studyLabel.setMinimumSize(labelSize);
        studyLabel.setMaximumSize(labelSize);
        studyLabel.setPreferredSize(labelSize);
        aBox.add(studyLabel);
        aBox.add(Box.createHorizontalStrut(indent));
        aBox.add(studyValue);
        add(aBox);
        add(Box.createVerticalStrut(6));

        addModelLine();
        addOutFileLine();
        addColumnHeaders(textSize, columnOffset, showOffset, xyChooserSize);
        addFirstValueLine(textSize, columnOffset, showOffset, xyChooserSize);
        addSourceLine(textSize, columnOffset, showOffset, xyChooserSize);


    }




    /**
     *  Copies properties nodes into the values of the components.
     */
    @Override
    public void updateContainer() {
        // With no property node there is nothing to read from.
        if (null == propertyNode) {
            return;
        }
        if (debugLevel >= 30) {
            System.out.println("ModelPanel.updateContainer");
        }

        // Formats and the file are read into the widgets first. The modified flag is then cleared
        // so the loaded values count as unchanged, validation recolours the button, and the panel
        // is rebuilt last.
        importModelFormat();
        importOutFile();
        setModified(false);
        identifyBadSettings(false);
        buildPanel();

        if (debugLevel >= 30) {
            System.out.println("   Bottom of ModelPanel.updateContainer");
        }
    }



    /**
     *  Initializes the displayRegionByResID, then calls exportInitialize() to create and
     *  initialize nodes (like parameterGroups) to contain needed properties
     *  if propertiesSaved is still false.
     */
    public void ensurePropertiesSaved() {
        // The display region is initialised on every call, but exportInitialize runs only while
        // propertiesSaved is false and both a master model and a property node are set.
        initDisplayRegionByResID();
        if (!propertiesSaved && null != masterModel && null != propertyNode) {
            exportInitialize();
            return;
        }
    }


    /**
     *   Copies values of the components into the properties node, and then
     *   calls parent's saveProperties().
     *
     */
    @Override
    public void saveProperties() {
        // With no property node there is nothing to write to, and propertiesSaved stays unchanged.
        if (null == propertyNode) {
            return;
        }
        // Formats go into the node before the parent save so they are included in it;
        // propertiesSaved is set only after both steps.
        exportModelFormat();
        super.saveProperties();
        propertiesSaved = true;
    }




    /**
     *   Initializes the displayRegionByResID with axis name info and autoupdate where
     *   only the y axis is auto-updated.
     *   Will do nothing if the linked node, its
     *      model, or useResIDValues is not set.
     */
    protected void initDisplayRegionByResID() {
        // Needs both the property node and a linked node, because the region is read from one and
        // stored under the other.
        if (null == propertyNode || null == linkedNode) {
            return;
        }
        NamedNode seriesModel = propertyNode.getChildWithName("seriesModel");
        if (null == seriesModel) {
            return;
        }
        // Only series that use residue-ID values get a region; the flag defaults to false when
        // absent.
        boolean useResIDValues = seriesModel.getBooleanProperty("useResIDValues", false);
        if (!useResIDValues) {
            return;
        }
        // The X end defaults to 100; a stored maxResID of 250 gives 250 + 1 = 251 instead.
        double maxX = 100.0;
        Integer iBuff = (Integer) seriesModel.getProperty("maxResID");
        if (null != iBuff) {
            maxX = iBuff.doubleValue() + 1;
        }


        // A missing region node is created under linkedNode, using the property node's parent node
        // class.
        NamedNode displayRegion = linkedNode.getChildWithName("displayRegionByResID");
        if (null == displayRegion) {
            displayRegion =
            linkedNode.createNamedNode(masterModel, "displayRegionByResID", propertyNode.getParentNodeClass());
        }


        // Each region property is written only when absent, so values already stored, such as
        // user-adjusted ranges, are kept. Axis names take the first two entries of
        // AxisConstants.shortName.
        String[] axisName = (String[]) displayRegion.getProperties("axisName");
        if (null == axisName) {
            axisName = new String[]{AxisConstants.shortName[0], AxisConstants.shortName[1]};
            displayRegion.setProperty(masterModel, "axisName", axisName);
        }

        Boolean[] autoUpdate = (Boolean[]) displayRegion.getProperties("autoUpdate");
        if (null == autoUpdate) {
            // Default to no autoupdate for X, but autoupdate for Y
            autoUpdate = new Boolean[]{Boolean.FALSE, Boolean.TRUE};
            displayRegion.setProperty(masterModel, "autoUpdate", autoUpdate);
        }

        Double[] minUser = (Double[]) displayRegion.getProperties("userOrigin");
        if (null == minUser) {
            // Default to origin at 0,0
            minUser = new Double[]{0.0, 0.0};
            displayRegion.setProperty(masterModel, "userOrigin", minUser);
        }

        Double[] maxUser = (Double[]) displayRegion.getProperties("userEnd");
        if (null == maxUser) {
            // Default to going to maxResID + 1 and to 100
            maxUser = new Double[]{maxX, 100.0};
            displayRegion.setProperty(masterModel, "userEnd", maxUser);
        }



    }


    /**
     *   To be implemented by the subclass.
     */
    protected abstract void exportInitialize();



    /**
     * Copies format and show-column settings from the outFile node into the widgets. Any property
     * that is missing leaves the widget's current value in place, for example the "%8.4f" default.
     */
    protected void importModelFormat() {
        if (null == propertyNode) {
            return;
        }


        // Creates the outFile child when missing, so later reads, exports and the chooser action
        // all find a node.
        NamedNode outFileNode = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            outFileNode = propertyNode.createNamedNode(masterModel,
            "outFile", propertyNode.getParentNodeClass(), false);
        }

        String format = (String) outFileNode.getProperty("valueFormat");
        if (null == format) {
            format = getValueFormat();
        }
        setValueFormat(format);

        format = (String) outFileNode.getProperty("valueErrorFormat");
        if (null == format) {
            format = getErrorFormat();
        }
        setErrorFormat(format);

        format = (String) outFileNode.getProperty("sourceFormat");
        if (null == format) {
            format = getSourceFormat();
        }
        setSourceFormat(format);

        // Show-column values are applied as chooser selections, under the same keys that
        // exportModelFormat writes.
        String showColumn = (String) outFileNode.getProperty("showXippValue");
        if (null == showColumn) {
            showColumn = getValueXippText();
        }
        setValueXippText(showColumn);



        showColumn = (String) outFileNode.getProperty("showFileValue");
        if (null == showColumn) {
            showColumn = getValueFileText();
        }
        setValueFileText(showColumn);



        showColumn = (String) outFileNode.getProperty("showXippSource");
        if (null == showColumn) {
            showColumn = getSourceXippText();
        }
        setSourceXippText(showColumn);




        showColumn = (String) outFileNode.getProperty("showFileSource");
        if (null == showColumn) {
            showColumn = getSourceFileText();
        }
        setSourceFileText(showColumn);


    }


    /**
     *  Exports 'show' columnn and format values to results file properties.
     */
    protected void exportModelFormat() {
        // Writes nothing without a property node.
        if (null == propertyNode) {
            return;
        }


        NamedNode outFileNode = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            outFileNode = propertyNode.createNamedNode(masterModel,
            "outFile", propertyNode.getParentNodeClass(), false);
        }

        // All seven values are written on every call, under the keys importModelFormat reads;
        // renaming a key on one side only would break the round trip.
        outFileNode.setProperty(masterModel, "valueFormat", getValueFormat());
        outFileNode.setProperty(masterModel, "valueErrorFormat", getErrorFormat());
        outFileNode.setProperty(masterModel, "sourceFormat", getSourceFormat());
        outFileNode.setProperty(masterModel, "showXippValue", getValueXippText());
        outFileNode.setProperty(masterModel, "showFileValue", getValueFileText());
        outFileNode.setProperty(masterModel, "showXippSource", getSourceXippText());
        outFileNode.setProperty(masterModel, "showFileSource", getSourceFileText());


    }


    /**
     *  Builds the results file from the 'outFile' node under propertyNode, falling back
     *  to defFileName in the working directory when no fileName is stored.
     */
    protected static File importOutFile(NamedNode propertyNode, String defFileName, String seriesKey) {
        // Any null argument gives null, which identifyBadSettings reports as an undefined results
        // file.
        if (null == propertyNode || null == defFileName || null == seriesKey) {
            return null;
        }

        NamedNode outFileNode = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            // Being static, this uses the application master model from Main rather than the
            // panel's own.
            MasterModel mm = Main.getMasterModel();
            outFileNode = propertyNode.createNamedNode(mm,
            "outFile", propertyNode.getParentNodeClass(), false);
        }

        // The type metadata is replaced on every call with the writer name derived from seriesKey.
        String outFileType = PythonProfileTableWriter.getWriterPyName(seriesKey);

        outFileNode.putMetaData("type", outFileType);

        String path = (String) outFileNode.getProperty("path");
        String fileName = (String) outFileNode.getProperty("fileName");
        // An absent or empty fileName means the default name in the JVM working directory, and any
        // stored path is then ignored; defFileName "results.txt" with user.dir /home/run gives
        // /home/run/results.txt.
        if (null == fileName || 0 == fileName.length()) {
            path     = System.getProperty("user.dir");
            fileName = defFileName;
        }
        File newFile = null;
        // An empty path is treated like an absent one, so the result is a bare relative file.
        if (null != path && path.length() > 0) {
            newFile = new File(path, fileName);
        }
        else {
            newFile = new File(fileName);
        }
        return newFile;

    }


    /**
     * Skips when any of the three inputs is null, so outFile and the button keep their previous
     * state until defFileName and seriesKey have both been set.
     */
    protected void importOutFile() {
        if (debugLevel >= 30) {
            System.out.println("ModelPanel.importOutFile:");
            System.out.println("   propertyNode path:    " + AbstractNode.getTreePath(propertyNode));
            System.out.println("   defFileName:           " + defFileName);
            System.out.println("   seriesKey:           " + seriesKey);
        }
        if (null == propertyNode || null == defFileName || null == seriesKey) {
            return;
        }
        outFile = importOutFile(propertyNode, defFileName, seriesKey);
        updateOutFileButton();
    }



    /**
     * Resolves outFile the way importOutFile does, then writes its parent and name back to the
     * node so a defaulted file is stored explicitly.
     */
    protected void exportOutFile() {
        if (debugLevel >= 20) {
            System.out.println("ModelPanel.exportOutFile:");
            System.out.println("   propertyNode path:    " + AbstractNode.getTreePath(propertyNode));
            System.out.println("   defFileName:           " + defFileName);
            System.out.println("   seriesKey:           " + seriesKey);
        }
        if (null == propertyNode || null == defFileName || null == seriesKey) {
            return;
        }


        NamedNode outFileNode = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            outFileNode = propertyNode.createNamedNode(masterModel,
            "outFile", propertyNode.getParentNodeClass(), false);
        }

        String path = (String) outFileNode.getProperty("path");
        String fileName = (String) outFileNode.getProperty("fileName");

        if (null == fileName || 0 == fileName.length()) {
            path     = System.getProperty("user.dir");
            fileName = defFileName;
        }


        // Only a null path is checked here, so a stored empty path is still passed to File(path,
        // fileName).
        if (null != path) {
            outFile = new File(path, fileName);
        }
        else {
            outFile = new File(fileName);
        }
        updateOutFileButton();

        // The type metadata is filled only when absent, whereas importOutFile always replaces it.
        String type = (String) outFileNode.getMetaData("type");

        if (null == type || type.length() == 0) {
            type = PythonProfileTableWriter.getWriterPyName(seriesKey);
            outFileNode.putMetaData("type",type);
        }


        // getParent is null for a bare file name, so in that case the stored path becomes null.
        outFileNode.setProperty(masterModel, "path", outFile.getParent());
        outFileNode.setProperty(masterModel, "fileName", outFile.getName());


    }



    public void setLinkedNode(NamedNode node) {
        linkedNode = node;
    }

    public NamedNode getLinkedNode() {
        return linkedNode;
    }

    /**
     * Both this setter and setMasterModel re-run updateOutFileButtonAction, keeping the chooser
     * bound to the current node and model.
     */
    @Override
    public void setPropertyNode(NamedNode node) {
        super.setPropertyNode(node);
        if (debugLevel >= 30) {
            System.out.println("ModelPanel.setPropertyNode");
        }
        updateOutFileButtonAction();
    }

    @Override
    public void setMasterModel(MasterModel model) {
        super.setMasterModel(model);
        if (debugLevel >= 30) {
            System.out.println("ModelPanel.setMasterModel");
        }
        updateOutFileButtonAction();
    }

    /**
     * Becomes true after the first saveProperties with a property node; ensurePropertiesSaved
     * checks it.
     */
    public boolean isPropertiesSaved() {
        return propertiesSaved;
    }

    public void setStudyValue(String name) {
        studyValue.setText(name);
    }
    public String getStudyValue() {
        return studyValue.getText();
    }

    public void setModelValue(String name) {
        modelValue.setText(name);
    }
    public String getModelValue() {
        return modelValue.getText();
    }

    public String getModelTypeName() {
        return modelTypeName;
    }

    public File getOutFile() {
        return outFile;
    }


    /**
     * Setting the default name or the series key re-imports the file; the button changes only once
     * propertyNode, defFileName and seriesKey are all non-null.
     */
    public void setDefFileName(String buff) {
        defFileName = buff;
        importOutFile();
    }

    public String getDefFileName() {
        return defFileName;
    }


    /**
     *  Sets the name identifying the derived parameter or variable, and re-imports
     *  the results file.
     */
    public void setSeriesKey(String buff) {
        seriesKey = buff;
        importOutFile();
    }

    public String getSeriesKey() {
        return seriesKey;
    }



    public void setValueLabel(String name) {
        valueLabel.setText(name);
    }
    public String getValueLabel() {
        return valueLabel.getText();
    }

    public void setValueFormat(String name) {
        valueFormat.setText(name);
    }
    public String getValueFormat() {
        return valueFormat.getText();
    }


    public void setErrorFormat(String name) {
        errorFormat.setText(name);
    }
    public String getErrorFormat() {
        return errorFormat.getText();
    }



    public void setSourceLabel(String name) {
        sourceLabel.setText(name);
    }
    public String getSourceLabel() {
        return sourceLabel.getText();
    }

    public void setSourceFormat(String name) {
        sourceFormat.setText(name);
    }
    public String getSourceFormat() {
        return sourceFormat.getText();
    }


    /**
     * Chooser items are Strings, so the getters cast the current selection, which is null when the
     * chooser has nothing selected.
     */
    public void setValueXippText(String name) {
        if (debugLevel >= 20) {
            System.out.println("ModelPanel.setValueXippText:   value= " + name);
        }
        valueXippChooser.setSelectedItem(name);
    }
    public String getValueXippText() {
        if (debugLevel >= 20) {
            System.out.println("ModelPanel.getValueXippText:   value= " + valueXippChooser.getSelectedItem());
        }
        return (String) valueXippChooser.getSelectedItem();
    }

    public void clearValueXippChooser() {
        valueXippChooser.removeAllItems();
    }

    public void addValueXippChooser(String item) {
        valueXippChooser.addItem(item);
    }


    /**
     *   Causes the choices for the 'Show In' choices for the Value row (under column 'Xipp') to be changed
     *   to the array passed in.
     */
    public void setValueXippChooser(String[] items) {
        // Clears first, so a null array leaves the chooser with no items at all.
        clearValueXippChooser();
        if (null == items) {
            return;
        }
        for (String item : items) {
            addValueXippChooser(item);
        }
    }


    public void setValueFileText(String name) {
        valueFileChooser.setSelectedItem(name);
    }
    public String getValueFileText() {
        return (String) valueFileChooser.getSelectedItem();
    }

    public void clearValueFileChooser() {
        valueFileChooser.removeAllItems();
    }

    public void addValueFileChooser(String item) {
        valueFileChooser.addItem(item);
    }


    /**
     *   Causes the choices for the 'Show In' choices for the Value row (under column 'File') to be changed
     *   to the array passed in.
     */
    public void setValueFileChooser(String[] items) {
        // Same replace-all rule as the Xipp chooser: clear, then add each item in order.
        clearValueFileChooser();
        if (null == items) {
            return;
        }
        for (String item : items) {
            addValueFileChooser(item);
        }
    }




    public void setSourceXippText(String name) {
        sourceXippChooser.setSelectedItem(name);
    }
    public String getSourceXippText() {
        return (String) sourceXippChooser.getSelectedItem();
    }

    public void clearSourceXippChooser() {
        sourceXippChooser.removeAllItems();
    }

    public void addSourceXippChooser(String item) {
        sourceXippChooser.addItem(item);
    }


    /**
     *   Causes the choices for the 'Show In' choices for the Source row (under column 'Xipp') to be changed
     *   to the array passed in.
     */
    public void setSourceXippChooser(String[] items) {
        // Replaces the source Xipp choices; a null array leaves the chooser empty.
        clearSourceXippChooser();
        if (null == items) {
            return;
        }
        for (String item : items) {
            addSourceXippChooser(item);
        }
    }



    public void setSourceFileText(String name) {
        sourceFileChooser.setSelectedItem(name);
    }
    public String getSourceFileText() {
        return (String) sourceFileChooser.getSelectedItem();
    }

    public void clearSourceFileChooser() {
        sourceFileChooser.removeAllItems();
    }

    public void addSourceFileChooser(String item) {
        sourceFileChooser.addItem(item);
    }


    /**
     *   Causes the choices for the 'Show In' choices for the Source row (under column 'File') to be changed
     *   to the array passed in.
     */
    public void setSourceFileChooser(String[] items) {
        // Replaces the source File choices; a null array leaves the chooser empty.
        clearSourceFileChooser();
        if (null == items) {
            return;
        }
        for (String item : items) {
            addSourceFileChooser(item);
        }
    }








    // -----------------------------------------------------------------------------------
    //                                                                          ConfirmSettings interface
    // -----------------------------------------------------------------------------------
    @Override
    public void clearSettingsMarkups() {
        // Black is the normal colour; only identifyBadSettings turns the button red.
        if (null == outFileButton) {
            return;
        }
        outFileButton.setForeground(Color.black);
    }


    @Override
    public String identifyBadSettings() {
        // The no-argument form always validates from the property node.
        return identifyBadSettings(true);
    }

    @Override
    public String identifyBadSettings(boolean usePropertyNode) {
        // Markups are reset first, so a passing check leaves the button black, and each failure
        // found below turns it red.
        clearSettingsMarkups();
        if (null == outFileButton || null == propertyNode) {
            return null;
        }

        boolean badSettings = false;
        StringBuilder details = new StringBuilder();
        // Builds an HTML message for the dialog; it is returned only when at least one problem is
        // found, and null means everything passed.
        details.append("<html>Problem with Model Properties for Series<br>");

        // ------------------------------------------------------------------------------------------------------
        // outfile testing
        // ------------------------------------------------------------------------------------------------------
        File testFile = null;
        String path = null;
        String fileName = null;
        // With usePropertyNode false and an outFile present, the in-panel file is tested.
        // Otherwise a file is rebuilt from the node, which also creates the outFile node if needed
        // and sets its type metadata.
        if (!usePropertyNode && null != outFile) {
            testFile = outFile;
        }
        else {
            testFile = importOutFile(propertyNode, defFileName, seriesKey);
        }
        if (null == testFile) {
            badSettings = true;
            outFileButton.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;Undefined 'Results File' for Panel:<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + this.getClass().getName());
            details.append("&nbsp;&nbsp;&nbsp;outFile is null");
        }
        else if (testFile.isDirectory()) {
            badSettings = true;
            outFileButton.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;Can not use a Directory for the 'Results File'<br>");
            details.append("&nbsp;&nbsp;&nbsp;'Results File' set to:<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + testFile.getPath());
        }
        else {
            // The parent must be an existing readable directory. A file with no parent, such as a
            // bare "out.txt", is reported as having a missing path.
            path = testFile.getParent();
            fileName = testFile.getName();
            if (null != path && 0 != path.length()) {
                File pathFile = null;
                try {
                    pathFile = new File(path);
                } catch (RuntimeException exception) {
                    pathFile = null;
                }
                if (null == pathFile || !pathFile.canRead() || !pathFile.isDirectory()) {
                    badSettings = true;
                    outFileButton.setForeground(Color.red);
                    details.append("&nbsp;&nbsp;&nbsp;'Results File' path must exist as a directory and be readable<br>");
                    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbspValue is: " + path + "<br>");
                }
            }

            else {
                badSettings = true;
                outFileButton.setForeground(Color.red);
                details.append("&nbsp;&nbsp;&nbsp;'Results File' path is Missing<br>");
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + testFile.getPath());
            }

            // An existing file must be writable, while a file that does not exist yet passes this
            // check.
            if (null != fileName && 0 != fileName.length()) {
                File aFile = null;
                try {
                    aFile = new File(path, fileName);
                } catch (RuntimeException exception) {
                    aFile = null;
                }
                if (null == aFile) {
                    badSettings = true;
                    outFileButton.setForeground(Color.red);
                    details.append("&nbsp;&nbsp;&nbsp;'Results File' Can not create File from:<br>");
                    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;path: " + path + "<br>");
                    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileName: " + fileName + "<br>");
                }
                else if (aFile.exists() && !aFile.canWrite()) {
                    badSettings = true;
                    outFileButton.setForeground(Color.red);
                    details.append("&nbsp;&nbsp;&nbsp;'Results File' File exists but is not writable:<br>");
                    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;path: " + path + "<br>");
                    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileName: " + fileName + "<br>");
                }
            }
            else {
                badSettings = true;
                outFileButton.setForeground(Color.red);
                details.append("&nbsp;&nbsp;&nbsp;'Results File' fileName is Missing<br>");
            }
        }
        // The closing tag is added only to a message that will be returned.
        if (badSettings) {
            details.append("</html>");
            return details.toString();
        }
        return null;
    }



    /**
     *
     * @return          true if identifyBadSettings finds a problem (its details are
     *                  placed in errorNotice), and false otherwise
     */
    @Override
    public boolean errorInUserValues() {
        // Marks any error found as ignorable, then keeps the message as the only entry in
        // errorNotice for showErrorPanel to show.
        errorIgnorable = true;
        String buff = identifyBadSettings(true);
        if (null != buff) {
            errorNotice.clear();
            errorNotice.add(buff);
            return true;
        }
        return false;
    }


    /**
     *
     * @return  0.  if user selects 'Fix'
     *         -1.  if errorNotice holds no text
     *          1.  otherwise
     */
    @Override
    public int showErrorPanel(Object source, String frameTitle, String[] options, Object defaultOption) {
        // Shows the first stored message; when no frame title is given, a default title is used.
        String text = errorNotice.get(0);
        if (null == text) {
            return -1;
        }
        if (null == frameTitle) {
            frameTitle = "Missing/Invalid Model Data";
        }
        if (AGuiBox.questionReturnsOK(text, frameTitle, options, "Fix", null)) {
            return 0;
        }
        return 1;
    }



    /**
     *
     * @return  true if all is okay (ie, identifyBadSettings()
     *                  returns null).  Otherwise, throw up
     *                  a dialog with details and return false
     *                  if the user chooses 'Fix', true if 'Ignore'.
     */
    @Override
    public boolean checkSettingsOK() {
        // Always validates from the property node. The dialog is 500 by 240 and offers "Fix" and
        // "Ignore"; choosing "Fix" makes this method return false.
        String text = identifyBadSettings(true);
        if (null == text) {
            return true;
        }

        String[] options = {"Fix", "Ignore"};
        String title = "Missing/Invalid Model Data";
        Dimension compSize = new Dimension(500, 240);
        if (AGuiBox.questionReturnsOK(text, title, options, "Fix", null, true, 25, compSize)) {
            return false;
        }
        return true;
    }




}
