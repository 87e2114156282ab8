/*
 * Edits peak-refinement interpolation settings, stored in a tree of NamedNode objects, through a
 * Swing form. The form holds two sizes for a matrix volume selector, an interpolation method for
 * the initial and the ensuing experiments with contour-average parameters, and an average-position
 * flag. updateContainer reads values from the property node and any view nodes into the widgets,
 * and saveProperties writes the widget values back into each node; both first call
 * updateCachedNodes to point the cached child nodes at the node being handled, creating missing
 * children. addPropertyComponents lays out the rows, and item events from the two choosers enable
 * or disable the count and center fields. Static helpers read or create the same child nodes
 * without a panel and build a display name for the chosen interpolators.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class PeakInterpSeriesPanel extends PropertyPanel {
    
    /**
     * Extra nodes handled after the property node; updateContainer loads each in turn and
     * saveProperties writes the same widget values into every one.
     */
    protected NamedNode[] viewNodes;
    /**
     * Only stored and returned by its accessors; nothing else in this class reads it.
     */
    protected boolean forAllProjects;
    /**
     * Children of whichever node updateCachedNodes was last given; the import and export methods
     * read and write through these rather than through the node itself.
     */
    protected NamedNode initInterpNode = null, ensuingInterpNode = null, volumeSelectorNode = null;
    protected JLabel headerLabel, nameLabel, matrixVolumeLabel;
    protected JLabel sizeOnPlaneLabel;
    protected JSpinner sizeOnPlaneChooser;
    protected JLabel sizePerpLabel;
    protected JSpinner sizePerpChooser;
    protected JLabel initExpLabel, ensuingExpLabel, interpolateLabel, numSelectedLabel, centerOfSelectionLabel;
    protected JFormattedTextField initCenterOfSelection, ensuingCenterOfSelection;
    protected FixedWidthComboBox initInterpChooser, ensuingInterpChooser;
    protected JSpinner initNumSelected, ensuingNumSelected;
    protected JCheckBox useAveragePosition;
    
    public PeakInterpSeriesPanel () {
        this(BoxLayout.Y_AXIS, null);
    }
    
    public PeakInterpSeriesPanel (int axis) {
        this(axis, null);
    }
    
    public PeakInterpSeriesPanel (NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }
    
    public PeakInterpSeriesPanel (int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        
        viewNodes = null;
        forAllProjects = true;
        
        headerLabel = new JLabel("Project Name");
        nameLabel = new JLabel();
        matrixVolumeLabel = new JLabel("MatrixVolumeSelector");
        sizeOnPlaneLabel = new JLabel("sizeOnPlane");
        // Spinner range 8 to 512 with default 48; importVolumeSelector applies the same bounds
        // when it validates stored values.
        sizeOnPlaneChooser = new JSpinner(new SpinnerNumberModel(48, 8, 512, 1));
        sizePerpLabel = new JLabel("sizePerpindicular");
        // Spinner range 3 to 128 with default 8; importVolumeSelector falls back to 3, not 8, for
        // missing or out-of-range stored values.
        sizePerpChooser = new JSpinner(new SpinnerNumberModel(8, 3, 128, 1));
        
        initExpLabel = new JLabel("Initial Exp.");
        ensuingExpLabel = new JLabel("Ensuing Exp.");
        
        interpolateLabel = new JLabel("Interpolation");
        // The three item strings here are compared literally in importInterpolate,
        // exportInterpolate and updateContourAverageComponents, so renaming one means changing
        // every comparison.
        initInterpChooser = new FixedWidthComboBox(20, new String[] {"3 Point Parabola", "Contour Average", "Same Position"});
        ensuingInterpChooser = new FixedWidthComboBox(20, new String[] {"3 Point Parabola", "Contour Average", "Same Position"});
        
        numSelectedLabel = new JLabel("# Levels Selected");
        // Range 1 to 999, matching the bounds importInterpolate enforces before setting these
        // spinners.
        initNumSelected = new JSpinner(new SpinnerNumberModel(3, 1, 999, 1));
        ensuingNumSelected = new JSpinner(new SpinnerNumberModel(3, 1, 999, 1));
        
        centerOfSelectionLabel = new JLabel("Center of Selection");
        // Starts as a Double so the field edits a number; the import and export methods keep the
        // value within 0 to 1, falling back to 0.5.
        initCenterOfSelection = new JFormattedTextField(Double.valueOf(0.5d));
        ensuingCenterOfSelection = new JFormattedTextField(Double.valueOf(0.5d));
        
        useAveragePosition = new JCheckBox("Average Interpolation in Series for PeakPicks");
        
        
        
        boxSize = new Dimension(600, 16);
        
        // Widens labels to 150 while keeping the inherited height; chooser, spinner and center
        // fields reuse this size, so the two value columns are 150 wide.
        labelSize = new Dimension(150, labelSize.height);
        
        // Selection changes on these choosers reach itemStateChanged, which updates which count and
        // center fields are enabled.
        initInterpChooser.addItemListener(this);
        ensuingInterpChooser.addItemListener(this);
        
        
        // Default checked; importInterpolate also treats a missing stored flag as true, so a fresh
        // node shows the box ticked.
        useAveragePosition.setSelected(true);
        
        
        // Loads any node values and sets the enabled state of the contour-average fields before
        // the panel is first built.
        updateContainer();
        
        // Builds only when the object is exactly this class, so a subclass can finish its own
        // constructor before building.
        if (PeakInterpSeriesPanel.class == getClass()) buildPanel();
    }
    
    @Override
    protected void addPropertyComponents() {
        // Returns early while these components are still null, which they are until this class's
        // constructor has created them.
        if (
            (null == interpolateLabel) ||
            (null == initInterpChooser) ||
            (null == headerLabel) || (null == nameLabel)
        ) return;
        
        // Gap between the initial and ensuing columns in every two-column row.
        int columnOffset = 16;
        
        
        Dimension propertySize = new Dimension(50, 16);
        
        // Indented labels are narrowed by the indent so indent plus label still equals 150,
        // keeping the value columns lined up with the unindented rows.
        Dimension indentLabelSz = new Dimension(labelSize.width - indent, 16);
        
        Box aBox;
        
        aBox = Box.createHorizontalBox();    // MatrixVolumeSelector
        aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
        matrixVolumeLabel.setMinimumSize(titleSize); matrixVolumeLabel.setMaximumSize(titleSize); matrixVolumeLabel.setPreferredSize(titleSize);
        aBox.add(matrixVolumeLabel); add(aBox);
        add(Box.createVerticalStrut(6));
        
        aBox = Box.createHorizontalBox();    // sizeOnPlane
        aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
        sizeOnPlaneLabel.setMinimumSize(labelSize); sizeOnPlaneLabel.setMaximumSize(labelSize); sizeOnPlaneLabel.setPreferredSize(labelSize);
        // The size rows are indented by twice the indent, set off under the volume selector title.
        aBox.add(Box.createHorizontalStrut(2 * indent)); aBox.add(sizeOnPlaneLabel); aBox.add(Box.createHorizontalStrut(horizontalOffset));
        sizeOnPlaneChooser.setMinimumSize(propertySize); sizeOnPlaneChooser.setMaximumSize(propertySize); sizeOnPlaneChooser.setPreferredSize(propertySize);
        aBox.add(sizeOnPlaneChooser); add(aBox);
        add(Box.createVerticalStrut(6));
        
        aBox = Box.createHorizontalBox();    // sizePerp
        aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
        sizePerpLabel.setMinimumSize(labelSize); sizePerpLabel.setMaximumSize(labelSize); sizePerpLabel.setPreferredSize(labelSize);
        aBox.add(Box.createHorizontalStrut(2 * indent)); aBox.add(sizePerpLabel); aBox.add(Box.createHorizontalStrut(horizontalOffset));
        sizePerpChooser.setMinimumSize(propertySize); sizePerpChooser.setMaximumSize(propertySize); sizePerpChooser.setPreferredSize(propertySize);
        aBox.add(sizePerpChooser); add(aBox);
        add(Box.createVerticalStrut(10));
        add(new JSeparator(JSeparator.HORIZONTAL));
        add(Box.createVerticalStrut(10));
        
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
        // Empty space of label width plus horizontalOffset so the two column headers sit above the
        // choosers in the rows below.
        aBox.add(Box.createHorizontalStrut(labelSize.width + horizontalOffset));
        initExpLabel.setMinimumSize(labelSize); initExpLabel.setMaximumSize(labelSize); initExpLabel.setPreferredSize(labelSize);
        aBox.add(initExpLabel); aBox.add(Box.createHorizontalStrut(columnOffset));
        ensuingExpLabel.setMinimumSize(labelSize); ensuingExpLabel.setMaximumSize(labelSize); ensuingExpLabel.setPreferredSize(labelSize);
        aBox.add(ensuingExpLabel);
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();    // Interpolation
        aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
        interpolateLabel.setMinimumSize(labelSize); interpolateLabel.setMaximumSize(labelSize); interpolateLabel.setPreferredSize(labelSize);
        aBox.add(interpolateLabel); aBox.add(Box.createHorizontalStrut(horizontalOffset));
        initInterpChooser.setMinimumSize(labelSize); initInterpChooser.setMaximumSize(labelSize); initInterpChooser.setPreferredSize(labelSize);
        aBox.add(initInterpChooser); aBox.add(Box.createHorizontalStrut(columnOffset));
        ensuingInterpChooser.setMinimumSize(labelSize); ensuingInterpChooser.setMaximumSize(labelSize); ensuingInterpChooser.setPreferredSize(labelSize);
        aBox.add(ensuingInterpChooser);
        add(aBox);
        add(Box.createVerticalStrut(6));
        
        aBox = Box.createHorizontalBox();    // numSelectedLabel
        aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
        numSelectedLabel.setMinimumSize(indentLabelSz); numSelectedLabel.setMaximumSize(indentLabelSz); numSelectedLabel.setPreferredSize(indentLabelSz);
        aBox.add(Box.createHorizontalStrut(indent)); aBox.add(numSelectedLabel); aBox.add(Box.createHorizontalStrut(horizontalOffset));
        initNumSelected.setMinimumSize(labelSize); initNumSelected.setMaximumSize(labelSize); initNumSelected.setPreferredSize(labelSize);
        aBox.add(initNumSelected); aBox.add(Box.createHorizontalStrut(columnOffset));
        ensuingNumSelected.setMinimumSize(labelSize); ensuingNumSelected.setMaximumSize(labelSize); ensuingNumSelected.setPreferredSize(labelSize);
        aBox.add(ensuingNumSelected);
        add(aBox);
        add(Box.createVerticalStrut(6));
        
        aBox = Box.createHorizontalBox();    // centerOfSelectionLabel
        aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
        centerOfSelectionLabel.setMinimumSize(indentLabelSz); centerOfSelectionLabel.setMaximumSize(indentLabelSz); centerOfSelectionLabel.setPreferredSize(indentLabelSz);
        aBox.add(Box.createHorizontalStrut(indent)); aBox.add(centerOfSelectionLabel); aBox.add(Box.createHorizontalStrut(horizontalOffset));
        initCenterOfSelection.setMinimumSize(labelSize); initCenterOfSelection.setMaximumSize(labelSize); initCenterOfSelection.setPreferredSize(labelSize); initCenterOfSelection.setHorizontalAlignment(JTextField.RIGHT);
        aBox.add(initCenterOfSelection); aBox.add(Box.createHorizontalStrut(columnOffset));
        ensuingCenterOfSelection.setMinimumSize(labelSize); ensuingCenterOfSelection.setMaximumSize(labelSize); ensuingCenterOfSelection.setPreferredSize(labelSize); ensuingCenterOfSelection.setHorizontalAlignment(JTextField.RIGHT);
        aBox.add(ensuingCenterOfSelection);
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();    // useAveragePosition
        aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
        aBox.add(useAveragePosition); aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(12));
    }
    
    /**
     * Resets all three cached nodes to null first, so a null viewNode leaves them null and both
     * export methods then return without writing.
     */
    protected void updateCachedNodes(NamedNode viewNode) {
        initInterpNode = null;
        ensuingInterpNode = null;
        volumeSelectorNode = null;
        if (null == viewNode) return;
        
        NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
        // Each missing child is created rather than skipped, so loading or saving a node builds
        // the path peakRefine/forAllProjects/matrixVolumeSelector, plus initialInterpolate and
        // ensuingInterpolate under peakRefine.
        if (null == peakRefineNode) peakRefineNode = viewNode.createNamedNode(masterModel, "peakRefine", viewNode.getParentNodeClass(), false);
        NamedNode forAllNode = peakRefineNode.getChildWithName("forAllProjects");
        if (null == forAllNode) forAllNode = peakRefineNode.createNamedNode(masterModel, "forAllProjects", viewNode.getParentNodeClass(), false);
        volumeSelectorNode = forAllNode.getChildWithName("matrixVolumeSelector");
        if (null == volumeSelectorNode) volumeSelectorNode = forAllNode.createNamedNode(masterModel, "matrixVolumeSelector", viewNode.getParentNodeClass(), false);
        
        initInterpNode = peakRefineNode.getChildWithName("initialInterpolate");
        if (null == initInterpNode) initInterpNode = peakRefineNode.createNamedNode(masterModel, "initialInterpolate", viewNode.getParentNodeClass(), false);
        ensuingInterpNode = peakRefineNode.getChildWithName("ensuingInterpolate");
        if (null == ensuingInterpNode) ensuingInterpNode = peakRefineNode.createNamedNode(masterModel, "ensuingInterpolate", viewNode.getParentNodeClass(), false);
    }
    
    @Override
    public void updateContainer() { 
        // Returns early while the labels are still null, which they are until this class's
        // constructor has created them.
        if ((null == headerLabel) || (null == nameLabel)) return;
        
        // While muted, itemStateChanged skips its enable update for the chooser changes made by
        // the imports; the enable state is computed once at the end instead.
        listenerMuted = true;
        
        if (null != propertyNode) {
            updateCachedNodes(propertyNode);
            importVolumeSelector(propertyNode);
            importInterpolate(propertyNode);
        }
        // Each view node overwrites the widgets in turn, so with view nodes present the form shows
        // the last one's values; with three view nodes, the third node's settings are what appear.
        if (null != viewNodes) for (int i = 0; i < viewNodes.length; i++) {
            updateCachedNodes(viewNodes[i]);
            importVolumeSelector(viewNodes[i]);
            importInterpolate(viewNodes[i]);
        }
        
        updateContourAverageComponents();
        
        // Resets the modified state once all values are loaded.
        setModified(false);
        listenerMuted = false;
    }

    
    @Override
    public void saveProperties() {
        // With neither a property node nor view nodes there is nothing to save.
        if ((null == propertyNode) && (null == viewNodes)) return;
        
        // The cached nodes are retargeted before each export, so every node, the property node and
        // then each view node, receives the current widget values.
        if (null != propertyNode) {
            updateCachedNodes(propertyNode);
            exportVolumeSelector();
            exportInterpolate();
        }
        if (null != viewNodes) for (int i = 0; i < viewNodes.length; i++) {
            updateCachedNodes(viewNodes[i]);
            exportVolumeSelector();
            exportInterpolate();
        }
        
        // The superclass save runs only after every node has been written.
        super.saveProperties();
    }

    
    protected void importVolumeSelector(NamedNode viewNode) {
        Integer sizeOnPlane = null;
        // A flat MatrixVolumeSelector.sizeOnPlane property on the view node is read first, but
        // whenever a volume selector node is cached its sizeOnPlane property replaces that value.
        if (null != viewNode) if (viewNode.hasProperty("MatrixVolumeSelector.sizeOnPlane")) sizeOnPlane = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizeOnPlane");
        if (null != volumeSelectorNode) sizeOnPlane = (Integer) volumeSelectorNode.getProperty("sizeOnPlane");
        // Missing or out-of-range values fall back to 48; for example, a stored 600 is above 512
        // and shows as 48.
        if ((null == sizeOnPlane) || (sizeOnPlane < 8) || (sizeOnPlane > 512)) sizeOnPlane = Integer.valueOf(48);
        sizeOnPlaneChooser.setValue(sizeOnPlane);
        
        Integer sizePerp = null;
        if (null != viewNode) if (viewNode.hasProperty("MatrixVolumeSelector.sizePerp")) sizePerp = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizePerp");
        if (null != volumeSelectorNode) sizePerp = (Integer) volumeSelectorNode.getProperty("sizePerp");
        // The fallback here is 3, the spinner's minimum; a stored 200 exceeds 128 and shows as 3.
        if ((null == sizePerp) || (sizePerp < 3) || (sizePerp > 128)) sizePerp = Integer.valueOf(3);
        sizePerpChooser.setValue(sizePerp);
    }
    
    
    protected void exportVolumeSelector() {
        // Nothing is written unless updateCachedNodes has set a volume selector node.
        if (null == volumeSelectorNode) return;
        
        Integer sizeOnPlane = (Integer) sizeOnPlaneChooser.getValue();
        volumeSelectorNode.setProperty(masterModel, "sizeOnPlane", sizeOnPlane);
        
        Integer sizePerp = (Integer) sizePerpChooser.getValue();
        volumeSelectorNode.setProperty(masterModel, "sizePerp", sizePerp);
        
    }
    
    
    protected void importInterpolate(NamedNode viewNode) {
        if (
            (null == initInterpChooser) || (null == ensuingInterpChooser)
            || (null == initNumSelected) || (null == initCenterOfSelection)
        ) return;
        
        String name = null, oldValue = null;
        
        // Reads the name from the initial interpolate node when it has one; a null node or missing
        // property leaves name null and so picks the fallback below.
        if ((null == name) && (null != initInterpNode)) if (initInterpNode.hasProperty("name")) name = (String) initInterpNode.getProperty("name");
        // Both choosers accept the three names they offer; anything else falls back to "3 Point
        // Parabola".
        if ((null == name) || !(name.equals("3 Point Parabola") || name.equals("Same Position") || name.equals("Contour Average"))) name = "3 Point Parabola";
        oldValue = (String) initInterpChooser.getSelectedItem();
        // Sets the selection only when it differs, avoiding an item event when the value is
        // unchanged.
        if ((null == oldValue) || !oldValue.equals(name)) initInterpChooser.setSelectedItem(name);
        
        // If the ensuing node has no name property, name still holds the initial chooser's value,
        // so the ensuing chooser shows the same method.
        if (null != ensuingInterpNode) if (ensuingInterpNode.hasProperty("name")) name = (String) ensuingInterpNode.getProperty("name");
        if ((null == name) || !(name.equals("3 Point Parabola") || name.equals("Same Position") || name.equals("Contour Average"))) name = "3 Point Parabola";
        oldValue = (String) ensuingInterpChooser.getSelectedItem();
        if ((null == oldValue) || !oldValue.equals(name)) ensuingInterpChooser.setSelectedItem(name);
        
        Integer numbSel = null;
        if ((null == numbSel) && (null != initInterpNode)) if (initInterpNode.hasProperty("numberSelected")) numbSel = (Integer) initInterpNode.getProperty("numberSelected");
        if ((null == numbSel) || (numbSel < 1) || (numbSel > 999)) numbSel = 3;
        initNumSelected.setValue(numbSel);
        
        // As with the name, a missing ensuing count reuses the value just set for the initial
        // spinner.
        if (null != ensuingInterpNode) if (ensuingInterpNode.hasProperty("numberSelected")) numbSel = (Integer) ensuingInterpNode.getProperty("numberSelected");
        if ((null == numbSel) || (numbSel < 1) || (numbSel > 999)) numbSel = 3;
        ensuingNumSelected.setValue(numbSel);
        
        Double centerSel = null;
        if ((null == centerSel) && (null != initInterpNode)) if (initInterpNode.hasProperty("centerOfSelection")) centerSel = (Double) initInterpNode.getProperty("centerOfSelection");
        // Values outside 0 to 1 fall back to 0.5; for example, a stored 1.2 shows as 0.5.
        if ((null == centerSel) || (centerSel < 0d) || (centerSel > 1d)) centerSel = 0.5d;
        initCenterOfSelection.setValue(centerSel);
        
        // A missing ensuing center reuses the initial center just set.
        if (null != ensuingInterpNode) if (ensuingInterpNode.hasProperty("centerOfSelection")) centerSel = (Double) ensuingInterpNode.getProperty("centerOfSelection");
        if ((null == centerSel) || (centerSel < 0d) || (centerSel > 1d)) centerSel = 0.5d;
        ensuingCenterOfSelection.setValue(centerSel);
        
        Boolean useAve = null;        
        // The flag is kept only on the initial interpolate node; nothing is read from the ensuing
        // node.
        if ((null == useAve) && (null != initInterpNode)) if (initInterpNode.hasProperty("useAveragePosition")) useAve = (Boolean) initInterpNode.getProperty("useAveragePosition");
        if (null != useAve) {
            setUseAveragePosition(useAve.booleanValue());
        } else {
            setUseAveragePosition(true);
        }
        
    }
    
    
    /**
     * Requires both cached nodes and all widgets; otherwise nothing is written.
     */
    protected void exportInterpolate() {
        if (
            (null == initInterpNode) || (null == ensuingInterpNode)
            || (null == initInterpChooser) || (null == ensuingInterpChooser)
            || (null == initNumSelected) || (null == ensuingNumSelected)
            || (null == initCenterOfSelection) || (null == ensuingCenterOfSelection)
        ) return;
        
        String name = (String) initInterpChooser.getSelectedItem();
        initInterpNode.setProperty(masterModel, "name", name);
        // Count and center are stored only for Contour Average; for other methods they are
        // removed, so the node keeps no stale parameters.
        if (name.equals("Contour Average")) {
            Integer numbSel = (Integer) initNumSelected.getValue();
            initInterpNode.setProperty(masterModel, "numberSelected", numbSel);
            Double centerSel = ((Number) initCenterOfSelection.getValue()).doubleValue();
            // Clamps a center outside 0 to 1 to 0.5 before storing; for example, a typed 1.5 is
            // saved as 0.5.
            if ((null == centerSel) || (centerSel < 0d) || (centerSel > 1d)) centerSel = 0.5d;
            initInterpNode.setProperty(masterModel, "centerOfSelection", centerSel);
        } else {
            initInterpNode.clearProperty(masterModel, "numberSelected");
            initInterpNode.clearProperty(masterModel, "centerOfSelection");
        }
        
        name = (String) ensuingInterpChooser.getSelectedItem();
        ensuingInterpNode.setProperty(masterModel, "name", name);
        if (name.equals("Contour Average")) {
            Integer numbSel = (Integer) ensuingNumSelected.getValue();
            ensuingInterpNode.setProperty(masterModel, "numberSelected", numbSel);
            Double centerSel = ((Number) ensuingCenterOfSelection.getValue()).doubleValue();
            if ((null == centerSel) || (centerSel < 0d) || (centerSel > 1d)) centerSel = 0.5d;
            ensuingInterpNode.setProperty(masterModel, "centerOfSelection", centerSel);
        } else {
            ensuingInterpNode.clearProperty(masterModel, "numberSelected");
            ensuingInterpNode.clearProperty(masterModel, "centerOfSelection");
        }
        
        // Written once, to the initial interpolate node, which is where importInterpolate and the
        // static isUseAveragePosition read it.
        initInterpNode.setProperty(masterModel, "useAveragePosition", Boolean.valueOf(isUseAveragePosition()));
        
    }
    
    
// ----- Class methods -----

    public static boolean isInterpDefined(NamedNode viewNode) {
        // Only looks up children and never creates them, unlike the getInit and getEnsuing
        // helpers; true only when both interpolate nodes exist under peakRefine.
        if (null == viewNode) return false;    // Invalid viewNode
        Main.getMasterModel();
        NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
        if (null == peakRefineNode) return false;
        NamedNode initInterpNode = peakRefineNode.getChildWithName("initialInterpolate");
        NamedNode ensuingInterpNode = peakRefineNode.getChildWithName("ensuingInterpolate");
        return ((null != initInterpNode) && (null != ensuingInterpNode));
    }
    
    public static NamedNode getInitInterpNode(NamedNode viewNode) {
        return getInitInterpNode(viewNode, "3 Point Parabola");
    }
    /**
     * Returns the existing initial interpolate node, creating peakRefine and the node when
     * missing; interpName is stored as the name only on creation, so an existing name is never
     * overwritten.
     */
    public static NamedNode getInitInterpNode(NamedNode viewNode, String interpName) {
        NamedNode initInterpNode = null;
        if (null == viewNode) return null;    // Invalid viewNode
        MasterModel mmm = Main.getMasterModel();
        
        NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
        if (null == peakRefineNode) peakRefineNode = viewNode.createNamedNode(mmm, "peakRefine", viewNode.getParentNodeClass(), false);
        initInterpNode = peakRefineNode.getChildWithName("initialInterpolate");
        if (null == initInterpNode) {
            initInterpNode = peakRefineNode.createNamedNode(mmm, "initialInterpolate", viewNode.getParentNodeClass(), false);
            if (null != interpName) initInterpNode.setProperty(mmm, "name", interpName);
        }
        return initInterpNode;
    }
    public static NamedNode getEnsuingInterpNode(NamedNode viewNode) {
        return getEnsuingInterpNode(viewNode, "3 Point Parabola");
    }
    /**
     * Same as getInitInterpNode but for the ensuingInterpolate child; the default overload names a
     * newly created node 3 Point Parabola.
     */
    public static NamedNode getEnsuingInterpNode(NamedNode viewNode, String interpName) {
        NamedNode ensuingInterpNode = null;
        if (null == viewNode) return null;    // Invalid viewNode
        MasterModel mmm = Main.getMasterModel();
        
        NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
        if (null == peakRefineNode) peakRefineNode = viewNode.createNamedNode(mmm, "peakRefine", viewNode.getParentNodeClass(), false);
        ensuingInterpNode = peakRefineNode.getChildWithName("ensuingInterpolate");
        if (null == ensuingInterpNode) {
            ensuingInterpNode = peakRefineNode.createNamedNode(mmm, "ensuingInterpolate", viewNode.getParentNodeClass(), false);
            if (null != interpName) ensuingInterpNode.setProperty(mmm, "name", interpName);
        }
        return ensuingInterpNode;
    }
    
    /**
     * Calls getInitInterpNode, so asking for the flag can create the peakRefine and
     * initialInterpolate nodes; a null node or a missing property gives true.
     */
    public static boolean isUseAveragePosition(NamedNode viewNode) {
        if (null == viewNode) return true;    // Invalid viewNode
        
        NamedNode initInterpNode = getInitInterpNode(viewNode);
        Boolean useAve = Boolean.TRUE;
        if (null != initInterpNode) if (initInterpNode.hasProperty("useAveragePosition")) useAve = (Boolean) initInterpNode.getProperty("useAveragePosition");
        
        return useAve.booleanValue();
    }


    /**
     * Can create the interpolate nodes through getInitInterpNode, and a newly created one carries
     * the 3 Point Parabola name, so the result is null only for a null viewNode or a node without
     * a name.
     */
    public static String getInitInterpolatorName(NamedNode viewNode) {
        if (null == viewNode) return null;    // Invalid viewNode
        String name = null;
        
        NamedNode initInterpNode = getInitInterpNode(viewNode);
        if (null != initInterpNode) name = (String) initInterpNode.getProperty("name");
        
        return name;
    }
    
    
    public static String getEnsuingInterpolatorName(NamedNode viewNode) {
        if (null == viewNode) return null;    // Invalid viewNode
        String name = null;
        
        NamedNode ensuingInterpNode = getEnsuingInterpNode(viewNode);
        if (null != ensuingInterpNode) name = (String) ensuingInterpNode.getProperty("name");
        
        return name;
    }
    
    
    /**
     * Builds a label such as Average { Contour Average  --  Same Position }; the ensuing name is
     * added after the dashes only when it is non-null and differs from the initial name, so two 3
     * Point Parabola entries with averaging off give just 3 Point Parabola.
     */
    public static String getInterpolatorName(NamedNode viewNode) {
        StringBuilder name = new StringBuilder(40);
        boolean useAvePos = isUseAveragePosition(viewNode);
        if (useAvePos) name.append("Average { ");
        
        String initInterpName = getInitInterpolatorName(viewNode);
        String ensuingInterpName = getEnsuingInterpolatorName(viewNode);
        
        // A missing initial name is shown as four question marks.
        if (null != initInterpName) name.append(initInterpName); else name.append("????");
        if ((null  != ensuingInterpName) && !ensuingInterpName.equals(initInterpName)) {
            name.append("  --  ");
            if (null != ensuingInterpName) name.append(ensuingInterpName); else name.append("????");
        }        
        
        if (useAvePos) name.append(" }");
        
        return name.toString();
    }
    
    
    
// ----- Set and Get methods -----
    
    public String getInterpolatorName() {
        StringBuilder name = new StringBuilder(40);
        boolean useAvePos = isUseAveragePosition();
        if (useAvePos) name.append("Average { ");
        
        String initInterpName = getInitInterpChooserValue();
        String ensuingInterpName = getEnsuingInterpChooserValue();
        
        if (null != initInterpName) name.append(initInterpName); else name.append("????");
        if ((null  != ensuingInterpName) && !ensuingInterpName.equals(initInterpName)) {
            name.append("  --  ");
            if (null != ensuingInterpName) name.append(ensuingInterpName); else name.append("????");
        }
        
        if (useAvePos) name.append(" }");
        
        return name.toString();
    }
    
    @Override
    public void setPropertyNode(NamedNode value) {
        // Reloads the widgets from the new node and then rebuilds the panel layout.
        super.setPropertyNode(value);
        updateContainer();
        buildPanel();
    }
    /**
     * Only stores the array; the widgets show these nodes after the next updateContainer, and
     * saveProperties writes to them.
     */
    public void setViewNodes(NamedNode[] value) {
        viewNodes = value;
    }
    public NamedNode[] getViewNodes() {
        return viewNodes;
    }

    public void setForAllProjects(boolean value) {
        forAllProjects = value;
    }
    public boolean isForAllProjets() {
        return forAllProjects;
    }
    
    public void setHeaderLabelText(String value) {
        headerLabel.setText(value);
    }
    public String getHeaderLabelText() {
        return headerLabel.getText();
    }
    
    public void setNameLabelText(String value) {
        nameLabel.setText(value);
    }
    public String getNameLabelText() {
        return nameLabel.getText();
    }
    

    public String getInitInterpChooserValue() {
        // Returns the default method name when the chooser does not exist yet.
        if (null == initInterpChooser) return "3 Point Parabola";
        return (String) initInterpChooser.getSelectedItem();
    }
    public void setInitInterpChooserValue(String value) {
        if (null == value) return;
        if (null != initInterpChooser) initInterpChooser.setSelectedItem(value);
    }

    public String getEnsuingInterpChooserValue() {
        if (null == ensuingInterpChooser) return "3 Point Parabola";
        return (String) ensuingInterpChooser.getSelectedItem();
    }
    public void setEnsuingInterpChooserValue(String value) {
        if (null == value) return;
        if (null != ensuingInterpChooser) ensuingInterpChooser.setSelectedItem(value);
    }
    
    
    /**
     * Ignored while the checkbox is null; while it is null, isUseAveragePosition reports false.
     */
    public void setUseAveragePosition(boolean value) {
        if (null != useAveragePosition) useAveragePosition.setSelected(value);
    }
    public boolean isUseAveragePosition() {
        if (null != useAveragePosition) return useAveragePosition.isSelected();
        return false;
    }
    
    
    /**
     * Enables each column's count and center fields only when that column's chooser is on Contour
     * Average; the shared row labels are enabled if either column is, so with initial Contour
     * Average and ensuing Same Position the labels and initial fields are enabled and the ensuing
     * fields are disabled.
     */
    protected void updateContourAverageComponents() {
        if (
            (null == initInterpChooser)
            || (null == ensuingInterpChooser)
        ) return;
        
        String initValue = (String) initInterpChooser.getSelectedItem();
        boolean initEnabled = (null != initValue) && initValue.equals("Contour Average");
        String ensuingValue = (String) ensuingInterpChooser.getSelectedItem();
        boolean ensuingEnabled = (null != ensuingValue) && ensuingValue.equals("Contour Average");
        boolean labelEnabled = initEnabled || ensuingEnabled;
        
        numSelectedLabel.setEnabled(labelEnabled); centerOfSelectionLabel.setEnabled(labelEnabled);
        
        initNumSelected.setEnabled(initEnabled); initCenterOfSelection.setEnabled(initEnabled);
        ensuingNumSelected.setEnabled(ensuingEnabled); ensuingCenterOfSelection.setEnabled(ensuingEnabled);
    }
    
    
    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        // The superclass handler runs for every event, even while muted; only the enable update
        // below is skipped.
        super.itemStateChanged(itemEvent);
        if (listenerMuted || (null == itemEvent)) return;
        Object sourceObj = itemEvent.getSource();
        if ((sourceObj == initInterpChooser) || (sourceObj == ensuingInterpChooser)) updateContourAverageComponents();
    }
    
}
