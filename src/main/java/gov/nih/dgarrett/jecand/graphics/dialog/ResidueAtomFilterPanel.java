package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;

/**
 * <p>Title: ResidueAtomFilterPanel </p>
 * <p>Description: This panel is used to define a residue and atom filter.
 * For each observed axis it holds a first and last residue for the residue
 * range filter and a button for the atom/residue type selection.  The
 * settings are read from and stored in the model node for this panel. </p>
 *
 */
public class ResidueAtomFilterPanel extends PropertyPanel {

    // Observed axis table read from the model node
    protected HashMap<String, Object> observedAxis = null;
    // Atom types read from the model node
    protected HashMap<String, Object> atomType = null;
    // Molecules node of the experiment this panel belongs to
    protected NamedNode moleculeNode = null;
    // Concatenated sequence of the molecule, or null if none is found
    protected String sequence = null;
    // Polymer type of the molecule, defaults to protein
    protected String polymerType = "Protein";

    // Start and end residue of the residue range filter for each axis
    protected JCheckBox residueRange = new JCheckBox("By Residue Range");
    protected JLabel resStartLabel = new JLabel("First Residue");
    protected JLabel resEndLabel = new JLabel("Last Residue");
    /**
     * The per-axis arrays stay null until updateCachedState finds an observedAxis map on the
     * property node.
     */
    protected JLabel[] axisNameLabel = null;
    protected JSpinner[] resStartSpinner = null;
    protected JSpinner[] resEndSpinner = null;

    // Allows the atom type to be selected
    protected JCheckBox atomResidueType = new JCheckBox("By Atom/Residue Range");
    // Defines options for how to include particular atoms
    protected JButton[] atomResidueTypeButton = null;

    public ResidueAtomFilterPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    public ResidueAtomFilterPanel(int axis) {
        this(axis, (NamedNode) null);
    }

    public ResidueAtomFilterPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }

    /**
     * Field initializers, including the explicit nulls for the per-axis arrays, run only after
     * super returns. Any overridden method called during super(...) sees even residueRange as
     * null, which the null guards in this class allow for.
     */
    public ResidueAtomFilterPanel(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        boxSize = new Dimension(600, 16);
        residueRange.addItemListener(this);
        atomResidueType.addItemListener(this);
        residueRange.setSelected(false);
        atomResidueType.setSelected(false);
        atomResidueType.setEnabled(false);
        // The per-axis arrays are still null here, so these two calls return at once;
        // updateContainer applies them once a property node supplies the axes.
        updateResidStartEnd();
        updateAtomResidType();
        updateContainer();
        // If this is the base class, build the panel
        // if not, building will happen in the child class
        if (ResidueAtomFilterPanel.class == this.getClass()) {
            buildPanel();
        }
    }

    /**
     * Adds components specific to defining the residue atom filter
     */
    @Override
    protected void addPropertyComponents() {
        // Nothing is drawn until updateCachedState has found an observedAxis map. The spinner and
        // button arrays are not tested because they are always created together with
        // axisNameLabel, at the same length.
        if ((null == axisNameLabel) || (null == residueRange) || (null == resStartLabel) ||
            (null == resEndLabel)) {
            return;
        }
        // Define spacings and sizes

        // Build a project line
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        JLabel aLabel = new JLabel("Project");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        aLabel = new JLabel(getProjectName());
        aLabel.setMinimumSize(titleSize);
        aLabel.setMaximumSize(titleSize);
        aLabel.setPreferredSize(titleSize);
        aBox.add(aLabel);
        add(aBox);
        add(Box.createVerticalStrut(18));

        // Create the line with dimension names
        Dimension axisSize = new Dimension(120, labelSize.height);
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        // Matches the start of the spinner rows (2 * indent strut, label, horizontalOffset strut)
        // so each axis name sits over its column; e.g. indent 10, label width 140 and offset 5
        // give 165.
        int offset = (2 * indent) + labelSize.width + horizontalOffset;
        aBox.add(Box.createHorizontalStrut(offset));
        for (int axis = 0; axis < axisNameLabel.length; axis++) {
            axisNameLabel[axis].setMinimumSize(axisSize);
            axisNameLabel[axis].setMaximumSize(axisSize);
            axisNameLabel[axis].setPreferredSize(axisSize);
            axisNameLabel[axis].setHorizontalAlignment(SwingConstants.CENTER);
            aBox.add(axisNameLabel[axis]);
            if ((axis + 1) < axisNameLabel.length) {
                aBox.add(Box.createHorizontalStrut(6));
            }
        }
        add(aBox);
        add(Box.createVerticalStrut(6));

        // Create the by residue range line
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        residueRange.setMinimumSize(titleSize);
        residueRange.setMaximumSize(titleSize);
        residueRange.setPreferredSize(titleSize);
        aBox.add(residueRange);
        add(aBox);
        add(Box.createVerticalStrut(6));

        // Create the first residue line
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        resStartLabel.setMinimumSize(labelSize);
        resStartLabel.setMaximumSize(labelSize);
        resStartLabel.setPreferredSize(labelSize);
        resStartLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(Box.createHorizontalStrut(2 * indent));
        aBox.add(resStartLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        for (int axis = 0; axis < resStartSpinner.length; axis++) {
            resStartSpinner[axis].setMinimumSize(axisSize);
            resStartSpinner[axis].setMaximumSize(axisSize);
            resStartSpinner[axis].setPreferredSize(axisSize);
            aBox.add(resStartSpinner[axis]);
            if ((axis + 1) < resStartSpinner.length) {
                aBox.add(Box.createHorizontalStrut(6));
            }
        }
        add(aBox);
        add(Box.createVerticalStrut(6));

        // Create the last residue line
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        resEndLabel.setMinimumSize(labelSize);
        resEndLabel.setMaximumSize(labelSize);
        resEndLabel.setPreferredSize(labelSize);
        resEndLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(Box.createHorizontalStrut(2 * indent));
        aBox.add(resEndLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        for (int axis = 0; axis < resEndSpinner.length; axis++) {
            resEndSpinner[axis].setMinimumSize(axisSize);
            resEndSpinner[axis].setMaximumSize(axisSize);
            resEndSpinner[axis].setPreferredSize(axisSize);
            aBox.add(resEndSpinner[axis]);
            if ((axis + 1) < resEndSpinner.length) {
                aBox.add(Box.createHorizontalStrut(6));
            }
        }
        add(aBox);
        add(Box.createVerticalStrut(18));

        // Create the by atom/residue type line
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        atomResidueType.setMinimumSize(labelSize);
        atomResidueType.setMaximumSize(labelSize);
        atomResidueType.setPreferredSize(labelSize);
        atomResidueType.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(atomResidueType);
        // The checkbox of labelSize width plus this strut reaches the same x as the offset of the
        // axis name row, keeping the buttons under their axis names.
        aBox.add(Box.createHorizontalStrut((2 * indent) + horizontalOffset));
        for (int axis = 0; axis < atomResidueTypeButton.length; axis++) {
            atomResidueTypeButton[axis].setMinimumSize(axisSize);
            atomResidueTypeButton[axis].setMaximumSize(axisSize);
            atomResidueTypeButton[axis].setPreferredSize(axisSize);
            aBox.add(atomResidueTypeButton[axis]);
            if ((axis + 1) < atomResidueTypeButton.length) {
                aBox.add(Box.createHorizontalStrut(6));
            }
        }
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));
    }

    protected void updateCachedState() {
        // Reset cached references into the model
        moleculeNode = null;
        sequence = null;
        polymerType = null;
        // Return immediately if no propertyNode is defined
        if (null == propertyNode) {
            return;
        }
        // Get data for local storage
        observedAxis = propertyNode.getPropertyMap("observedAxis");
        atomType = propertyNode.getPropertyMap("atomType");
        // Create components, these are only created if
        // observedAxis is found
        if (null != observedAxis) {
            // Get or build local cached copy of axis names
            if ((null == axisNameLabel) || (observedAxis.size() !=
                                            axisNameLabel.length)) {
                // Using a new array, regenerate the components
                axisNameLabel = new JLabel[observedAxis.size()];
                for (int i = 0; i < axisNameLabel.length; i++) {
                    axisNameLabel[i] = new JLabel();
                }
            }
            // Label order, and so column order, follows the map's key iteration order.
            Set<String> axisSet = observedAxis.keySet();
            int j = 0;
            Iterator<String> iter = axisSet.iterator();
            while (iter.hasNext()) {
                axisNameLabel[j].setText(iter.next());
                j++;
            }
            // Get or build local cached copy of first residue spinners
            if ((null == resStartSpinner) ||
                (axisNameLabel.length != resStartSpinner.length)) {
                // Using a new array, regenerate the components
                resStartSpinner = new JSpinner[axisNameLabel.length];
                for (int i = 0; i < axisNameLabel.length; i++) {
                    // Start spinners run 0 to 999 beginning at 0, end spinners the same range
                    // beginning at 999, so a fresh axis covers the whole range.
                    SpinnerNumberModel spinnerModel = new SpinnerNumberModel(Integer.valueOf(0),
                        Integer.valueOf(0), Integer.valueOf(999), Integer.valueOf(1));
                    resStartSpinner[i] = new JSpinner(spinnerModel);
                }
            }
            // Get or build local cached copy of last residue spinners
            if ((null == resEndSpinner) ||
                (axisNameLabel.length != resEndSpinner.length)) {
                // Using a new array, regenerate the components
                resEndSpinner = new JSpinner[axisNameLabel.length];
                for (int i = 0; i < axisNameLabel.length; i++) {
                    SpinnerNumberModel spinnerModel = new SpinnerNumberModel(Integer.valueOf(999),
                        Integer.valueOf(0), Integer.valueOf(999), Integer.valueOf(1));
                    resEndSpinner[i] = new JSpinner(spinnerModel);
                }
            }
            // Get or build local cached copy of atom residue type buttons
            if ((null == atomResidueTypeButton) ||
                (axisNameLabel.length != atomResidueTypeButton.length)) {
                // Using a new array, regenerate the components
                atomResidueTypeButton = new JButton[axisNameLabel.length];
                for (int i = 0; i < axisNameLabel.length; i++) {
                    atomResidueTypeButton[i] = new JButton("All Atoms");
                }
            }
        } else {
            axisNameLabel = null;
            resStartSpinner = null;
            resEndSpinner = null;
            atomResidueTypeButton = null;
        }
        // Update the state of several cached elements of the gui for this node
        updateResidStartEnd();
        updateAtomResidType();
        // Get a reference to the molecule node for this project,
        // return if it is not valid
        NamedNode expNode = (NamedNode) propertyNode.getParent();
        moleculeNode = masterModel.expNodeToPropertyNode(expNode,
                "Molecules");
        if (null == moleculeNode) {
            return;
        }
        polymerType = (String) moleculeNode.getMetaData("type");
        if (null == polymerType) {
            // Default to protein when no polymer type is set
            polymerType = "Protein";
        }
        // Concatenate the sequence groups of this molecule,
        // removing backslashes, bars and whitespace
        String[] sequenceByGroup = (String[]) moleculeNode.getProperties(
                "sequence");
        if (null == sequenceByGroup) {
            return;
        }
        StringBuilder sBuff = new StringBuilder(512);
        for (int i = 0; i < sequenceByGroup.length; i++) {
            if (null != sequenceByGroup[i]) {
                // E.g. groups "AC|D" and "E F" give "ACDEF", so both spinner maxima become 6.
                sBuff.append(sequenceByGroup[i].replaceAll("[\\\\|\\s]", ""));
            }
        }
        sequence = sBuff.toString();
        // Set maximum for spinners based on sequence length
        if ((null != sequence) && (null != axisNameLabel)) {
            for (int i = 0; i < axisNameLabel.length; i++) {
                SpinnerNumberModel spinnerModel = (SpinnerNumberModel) resStartSpinner[
                        i].getModel();
                // setMaximum does not clamp the current value, so an end spinner may keep 999 from
                // its initial value.
                spinnerModel.setMaximum(sequence.length()+1);
                spinnerModel = (SpinnerNumberModel) resEndSpinner[i].getModel();
                spinnerModel.setMaximum(sequence.length()+1);
            }
        }
    }

    /**
     * Used to set displayed settings from the propertyNode information
     */
    @Override
    public void updateContainer() {
        if ((null == propertyNode) || (null == residueRange) ||
            (null == resStartLabel) || (null == resEndLabel)) {
            return;
        }
        // Muted so the checkbox changes made by importResidueRange skip the enable updates in
        // itemStateChanged; the flag is cleared only after loading ends.
        listenerMuted = true;
        updateCachedState();
        // Now import the residue range information from the
        // model node for this panel.
        importResidueRange();
        updateResidStartEnd();
        updateAtomResidType();
        // Mark the panel as not modified after loading
        setModified(false);
        listenerMuted = false;
    }

    /**
     * Saves the options selected in this panel to the model node with which
     * this is associated.
     */
    @Override
    public void saveProperties() {
        if (null == propertyNode) {
            return;
        }
        // Update cached state
        updateCachedState();
        // Export the residue range for this model
        exportResidueRange();
        // Let the parent class save its properties
        super.saveProperties();
    }

    protected void importResidueRange() {
        if ((null == propertyNode) || (null == residueRange) ||
            (null == axisNameLabel) || (null == resStartSpinner) ||
            (null == resEndSpinner)) {
            return;
        }
        residueRange.setSelected(propertyNode.getBooleanMetaData(
                "residueRangeEnabled"));
        // Get the start and end maps
        HashMap<String, Object> resStart = propertyNode.getPropertyMap(
                "resStart");
        HashMap<String, Object> resEnd = propertyNode.
                                         getPropertyMap("resEnd");
        // For each set of start and end labels, set their initial values.
        // Set range values from a corresponding property, or set it to default
        // values of 0 to 999
        for (int i = 0; i < axisNameLabel.length; i++) {
            String axisName = axisNameLabel[i].getText();
            // Spinner values are keyed by axis label text, the same keys exportResidueRange
            // writes; a stored value that is not an Integer makes the cast throw.
            if ((null != resStart) && (resStart.containsKey(axisName))) {
                resStartSpinner[i].setValue((Integer) resStart.get(axisName));
            } else {
                resStartSpinner[i].setValue(0);
            }
            if ((null != resEnd) && (resEnd.containsKey(axisName))) {
                resEndSpinner[i].setValue((Integer) resEnd.get(axisName));
            } else {
                resEndSpinner[i].setValue(999);
            }
        }
        atomResidueType.setSelected(propertyNode.getBooleanMetaData(
                "atomResidueTypeEnabled"));
    }

    protected void exportResidueRange() {
        if ((null == propertyNode) || (null == axisNameLabel) ||
            (null == resStartSpinner) || (null == resEndSpinner)) {
            return;
        }
        propertyNode.putMetaData("residueRangeEnabled",
                                 residueRange.isSelected());
        // Build the start and end maps
        HashMap<String, Integer> resStart = new HashMap<String, Integer>();
        HashMap<String, Integer> resEnd = new HashMap<String, Integer>();
        for (int i = 0; i < axisNameLabel.length; i++) {
            // Insert values into the maps
            String axisName = axisNameLabel[i].getText();
            // Values are read as Number and stored as Integer, the type importResidueRange casts
            // back to.
            Integer value = ((Number) resStartSpinner[i].getValue()).intValue();
            resStart.put(axisName, value);
            value = ((Number) resEndSpinner[i].getValue()).intValue();
            resEnd.put(axisName, value);
        }
        // Update the project tree
        propertyNode.setProperty((DefaultTreeModel) masterModel, "resStart",
                                 (Object) resStart);
        propertyNode.setProperty((DefaultTreeModel) masterModel, "resEnd",
                                 (Object) resEnd);
        propertyNode.putMetaData("atomResidueTypeEnabled",
                                 atomResidueType.isSelected());
    }

    /**
     * Updates the selected model node (propertyNode).
     *
     * @param value NamedNode
     */
    @Override
    public void setPropertyNode(NamedNode value) {
        // updateContainer must come before buildPanel so the panel is built from the per-axis
        // components that call may just have replaced.
        super.setPropertyNode(value);
        updateContainer();
        buildPanel();
    }

    /**
     * Enables and disables the panel
     *
     * @param value boolean
     */
    @Override
    public void setEnabled(boolean value) {
        boolean oldValue = isEnabled();
        super.setEnabled(value);
        // Children change only when the panel's own state or the atom/residue checkbox differs;
        // enabling turns on the spinners and buttons only where their checkbox is selected.
        if ((oldValue != value) || (atomResidueType.isEnabled() != value)) {
            residueRange.setEnabled(value);
            resStartLabel.setEnabled(value && residueRange.isSelected());
            resEndLabel.setEnabled(value && residueRange.isSelected());
            atomResidueType.setEnabled(value);
            if (null != axisNameLabel) {
                for (int axis = 0; axis < axisNameLabel.length; axis++) {
                    axisNameLabel[axis].setEnabled(value);
                    resStartSpinner[axis].setEnabled(value && residueRange.isSelected());
                    resEndSpinner[axis].setEnabled(value && residueRange.isSelected());
                    atomResidueTypeButton[axis].setEnabled(value && atomResidueType.isSelected());
                }
            }
        }
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        super.itemStateChanged(itemEvent);
        // If listeners are muted (to avoid updating with calls by method)
        // or the itemevent is null or the labels are not generated yet
        // do not respond to calls to this method
        if (listenerMuted || (null == itemEvent) || (null == resStartLabel) ||
            (null == resEndLabel)) {
            return;
        }
        // Check which checkbox was the source of the event
        Object sourceObj = itemEvent.getSource();
        // Sources are compared by identity; events from other sources get only the superclass
        // handling.
        if (sourceObj == residueRange) {
            updateResidStartEnd();
        }
        if (sourceObj == atomResidueType) {
            updateAtomResidType();
        }
    }

    /**
     * Enables the residue start and end spinners based on the state of
     * the residue range checkbox
     */
    public void updateResidStartEnd() {
        if ((null == residueRange) || (null == resStartSpinner) ||
            (null == resEndSpinner)) {
            return;
        }
        // The labels follow the checkbox too, so they grey out with the spinners.
        boolean enabled = residueRange.isSelected();
        resStartLabel.setEnabled(enabled);
        resEndLabel.setEnabled(enabled);
        for (int axis = 0; axis < axisNameLabel.length; axis++) {
            resStartSpinner[axis].setEnabled(enabled);
            resEndSpinner[axis].setEnabled(enabled);
        }
    }

    /**
     * Enables the atom/residue type buttons based on the state of a checkbox.
     */
    public void updateAtomResidType() {
        // Only the buttons follow the checkbox; the checkbox's own enabled state is set by the
        // constructor and setEnabled.
        if ((null == atomResidueType) || (null == atomResidueTypeButton)) {
            return;
        }
        boolean enabled = atomResidueType.isSelected();
        for (int axis = 0; axis < axisNameLabel.length; axis++) {
            atomResidueTypeButton[axis].setEnabled(enabled);
        }
    }

}
