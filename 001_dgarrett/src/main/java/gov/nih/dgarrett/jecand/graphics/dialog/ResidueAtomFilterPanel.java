/*
 * Builds a form that narrows a property to a residue range and an atom/residue type for each
 * observed axis, with one column of controls per axis. Axis names come from the keys of the
 * property node's "observedAxis" map. The length of the molecule's sequence caps the residue
 * spinners. updateContainer refreshes the cached state, loads the saved "resStart"/"resEnd" maps
 * and the two enable flags, and sets which controls are enabled. saveProperties refreshes the same
 * state and writes the maps back, keyed by axis name, before the superclass saves. The two
 * checkboxes, through item events, switch their rows of controls on and off.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;

public class ResidueAtomFilterPanel extends PropertyPanel {
	/**
	 * Only the keys are used; each key becomes one column, in the order the map's key set
	 * iterates.
	 */
	protected HashMap<String,Object> observedAxis = null;
	protected HashMap<String,Object> atomType = null;
	protected NamedNode moleculeNode = null;
	/**
	 * Every sequence group joined, with backslashes, pipes and whitespace removed. It stays null
	 * when no molecule node or sequence is found.
	 */
	protected String sequence = null;
	protected String polymerType = "Protein";
	
	protected JCheckBox residueRange = new JCheckBox("By Residue Range");
	protected JLabel resStartLabel = new JLabel("First Residue");
	protected JLabel resEndLabel = new JLabel("Last Residue");
	/**
	 * These four arrays are parallel and indexed by axis column. updateCachedState creates them
	 * together, so either all are null or all have the length of axisNameLabel.
	 */
	protected JLabel []axisNameLabel = null;
	protected JSpinner []resStartSpinner = null;
	protected JSpinner []resEndSpinner = null;
	
	protected JCheckBox atomResidueType = new JCheckBox("By Atom/Residue Range");
	protected JButton []atomResidueTypeButton = null;
	
		
	public ResidueAtomFilterPanel() {
		this(1,(NamedNode) null);
	}
	
	public ResidueAtomFilterPanel(int axis) {
		this(axis,(NamedNode) null);
	}
	
	public ResidueAtomFilterPanel(NamedNode propertyNode) {
		this(1,propertyNode);
	}
	
	/**
	 * The two update calls return at once until the per-axis arrays exist. buildPanel runs here
	 * only for this exact class, because a subclass's field initializers have not yet run during
	 * this constructor.
	 */
	public ResidueAtomFilterPanel(int axis,NamedNode propertyNode) {
		super(axis,propertyNode);
		boxSize = new Dimension(600,16);
		
		
		residueRange.addItemListener(this);
		residueRange.setSelected(false);
		
		atomResidueType.addItemListener(this);
		atomResidueType.setSelected(false);
		
		updateResidStartEnd();
		updateAtomResidType();
		
		updateContainer();
		if(ResidueAtomFilterPanel.class == this.getClass()) {
			buildPanel();
		}
	}
	
	
	/**
	 * Stacks six rows: the project title, axis-name headers, the residue-range checkbox,
	 * first-residue spinners, last-residue spinners, and the atom/residue checkbox with its
	 * buttons. Nothing is added while no axes are known.
	 */
	protected void addPropertyComponents() {
		if(null == axisNameLabel || null == residueRange || null == resStartLabel || null == resEndLabel) {
			return;
		}
		Dimension axisWSize = null;
		Box aBox = null;
		int offset = 0;
		//	title
			
		aBox = Box.createHorizontalBox();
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
		// Each per-axis column is 120 wide, so headers, spinners and buttons line up under each
		// other.
		axisWSize = new Dimension(120,labelSize.height);
		// axis names
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		// The headers are indented by the same amount as the spinner rows, 2*indent plus the label
		// plus horizontalOffset, so each name sits above its spinners.
		offset = 2*indent + labelSize.width + horizontalOffset;
		aBox.add(Box.createHorizontalStrut(offset));
		
		for(int axis=0; axis < axisNameLabel.length; axis++) {
			axisNameLabel[axis].setMinimumSize(axisWSize);
			axisNameLabel[axis].setMaximumSize(axisWSize);
			axisNameLabel[axis].setPreferredSize(axisWSize);
			axisNameLabel[axis].setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(axisNameLabel[axis]);
			// A gap of 6 goes between columns but not after the last one.
			if(axis+1 < axisNameLabel.length) {
				aBox.add(Box.createHorizontalStrut(6));
			}
		}
		add(aBox);
		
		add(Box.createVerticalStrut(6));
		// Residue range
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
		
		// start residue
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		resStartLabel.setMinimumSize(labelSize);
		resStartLabel.setMaximumSize(labelSize);
		resStartLabel.setPreferredSize(labelSize);
		resStartLabel.setHorizontalAlignment(SwingConstants.LEFT);
	
		aBox.add(Box.createHorizontalStrut(2*indent));
		aBox.add(resStartLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		
		for(int axis=0; axis < resStartSpinner.length; axis++) {
			resStartSpinner[axis].setMinimumSize(axisWSize);
			resStartSpinner[axis].setMaximumSize(axisWSize);
			resStartSpinner[axis].setPreferredSize(axisWSize);
			aBox.add(resStartSpinner[axis]);
			if(axis+1 < resStartSpinner.length) {
				aBox.add(Box.createHorizontalStrut(6));
			}
		}
		add(aBox);
		
		add(Box.createVerticalStrut(6));
		
		// end residue
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		resEndLabel.setMinimumSize(labelSize);
		resEndLabel.setMaximumSize(labelSize);
		resEndLabel.setPreferredSize(labelSize);
		resEndLabel.setHorizontalAlignment(SwingConstants.LEFT);
	
		aBox.add(Box.createHorizontalStrut(2*indent));
		aBox.add(resEndLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		for(int axis=0; axis < resEndSpinner.length; axis++) {
			resEndSpinner[axis].setMinimumSize(axisWSize);
			resEndSpinner[axis].setMaximumSize(axisWSize);
			resEndSpinner[axis].setPreferredSize(axisWSize);
			aBox.add(resEndSpinner[axis]);
			if(axis+1 < resEndSpinner.length) {
				aBox.add(Box.createHorizontalStrut(6));
			}
		}
		add(aBox);
		add(Box.createVerticalStrut(18));
		
		// Atom Residue Type
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		atomResidueType.setMinimumSize(labelSize);
		atomResidueType.setMaximumSize(labelSize);
		atomResidueType.setPreferredSize(labelSize);
		atomResidueType.setHorizontalAlignment(SwingConstants.LEFT);
	
		aBox.add(atomResidueType);
		// The checkbox takes labelSize here, so this strut brings the total lead to the same width
		// as the spinner rows and the buttons align with the columns.
		offset = 2*indent + horizontalOffset;
		aBox.add(Box.createHorizontalStrut(offset));
		
		for(int axis=0; axis < atomResidueTypeButton.length; axis++) {
			atomResidueTypeButton[axis].setMinimumSize(axisWSize);
			atomResidueTypeButton[axis].setMaximumSize(axisWSize);
			atomResidueTypeButton[axis].setPreferredSize(axisWSize);
			aBox.add(atomResidueTypeButton[axis]);
			if(axis+1 < atomResidueTypeButton.length) {
				aBox.add(Box.createHorizontalStrut(6));
			}
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		add(Box.createVerticalStrut(6));
	}

	
	/**
	 * Rebuilds the per-axis components only when the axis count changes. With the same count,
	 * existing spinners keep their values and labels are renamed to the current axes. The molecule fields are
	 * cleared first and stay null if no molecule node is found.
	 */
	protected void updateCachedState() {
		// These are cleared first, so an early return leaves no values from a previous node.
		// polymerType stays null unless a molecule node is found.
		moleculeNode = null;
		sequence = null;
		polymerType = null;
		if(null == propertyNode) {
			return;
		}
		observedAxis = propertyNode.getPropertyMap("observedAxis");
		atomType = propertyNode.getPropertyMap("atomType");
		
		if(null != observedAxis) {
			// Labels are recreated only when the axis count changes; otherwise the existing ones
			// are renamed below.
			if(null == axisNameLabel || observedAxis.size() != axisNameLabel.length) {
				
				axisNameLabel = new JLabel[observedAxis.size()];
				for(int i=0; i < axisNameLabel.length; i++) {
					axisNameLabel[i] = new JLabel();
				}
				
			}
			Set<String> axisSet = (Set<String>) observedAxis.keySet();
			int j=0;
			for(Iterator<String> iter = axisSet.iterator(); iter.hasNext();) {
				axisNameLabel[j].setText((String) iter.next());
				j++;
			}
			// Spinners are recreated only on a count change, so with the same count the user's
			// values are kept. Start spinners default to 0 in the range 0 to 999.
			if(null == resStartSpinner || axisNameLabel.length != resStartSpinner.length) {
				resStartSpinner = new JSpinner[axisNameLabel.length];
				SpinnerNumberModel spinnerModel = null;
				for(int i=0; i < axisNameLabel.length; i++) {
					spinnerModel = new SpinnerNumberModel(0,0,999,1);
					resStartSpinner[i] = new JSpinner(spinnerModel);
				}
			}
			// End spinners default to 999, so an unset range covers every residue up to the
			// initial maximum.
			if(null == resEndSpinner || axisNameLabel.length != resEndSpinner.length) {
				resEndSpinner = new JSpinner[axisNameLabel.length];
				SpinnerNumberModel spinnerModel = null;
				for(int i=0; i < axisNameLabel.length; i++) {
					spinnerModel = new SpinnerNumberModel(999,0,999,1);
					resEndSpinner[i] = new JSpinner(spinnerModel);
				}
			}
			if(null == atomResidueTypeButton || axisNameLabel.length != atomResidueTypeButton.length) {
				atomResidueTypeButton = new JButton[axisNameLabel.length];
				for(int i=0; i < axisNameLabel.length; i++) {
					atomResidueTypeButton[i] = new JButton("All Atoms");
				}
			}
			
		}
		
		// The parent of the property node is looked up in the master model for its "Molecules"
		// property node.
		NamedNode expNode = (NamedNode) propertyNode.getParent();
		moleculeNode = masterModel.expNodeToPropertyNode(expNode, "Molecules");
		if(null == moleculeNode) {
			return;
		}
		polymerType = (String) moleculeNode.getMetaData("type");
		if(null == polymerType) {
			polymerType = "Protein";
		}
		
		// With no sequence, the spinner maximums stay at 999.
		String []sequenceByGroup = (String []) moleculeNode.getProperties("sequence");
		if(null == sequenceByGroup) {
			return;
		}
		
		StringBuilder sBuff = new StringBuilder(512);
		
		// Null groups are skipped. For example, groups "AC|D" and "E F" give "ACDEF", of length 5.
		for(int i=0; i < sequenceByGroup.length; i++) {
			if(null != sequenceByGroup[i]) {
				sBuff.append(sequenceByGroup[i].replaceAll("[\\\\|\\s]", ""));
			}
		}
		sequence = sBuff.toString();
		
		// Both spinners in each column get a maximum of sequence length plus one, 6 in the example
		// above. Current values are not changed here.
		if(null != sequence && null != axisNameLabel) {
			SpinnerNumberModel spinnerModel = null;
			for(int i=0; i < axisNameLabel.length; i++) {
				spinnerModel = (SpinnerNumberModel) resStartSpinner[i].getModel();
				spinnerModel.setMaximum(sequence.length()+1);
				spinnerModel = (SpinnerNumberModel) resEndSpinner[i].getModel();
				spinnerModel.setMaximum(sequence.length()+1);
			}
		}
	}
	
	
	/**
	 * Item events are muted so the setSelected calls while loading do not act as user edits. The
	 * enable updates are then run directly, and the panel is marked unmodified.
	 */
	public void updateContainer() {
		if(null == propertyNode || null == residueRange || null == resStartLabel || null == resEndLabel) {
			return;
		}
		itemListenerMuted=true;
		updateCachedState();
		importResidueRange();
		updateResidStartEnd();
		updateAtomResidType();
		setModified(false);
		itemListenerMuted=false;
	}
	
	/**
	 * The cache is refreshed first so the exported maps are keyed by the current axis names.
	 */
	public void saveProperties() {
		if(null == propertyNode) {
			return;
		}
		updateCachedState();
		exportResidueRange();
		super.saveProperties();
	}
	
	/**
	 * Saved values are looked up by axis name. A missing map or key falls back to 0 or 999, the
	 * same values a new spinner starts with.
	 */
	protected void importResidueRange() {
		if(null == propertyNode || null == residueRange || null == axisNameLabel || null == resStartSpinner || null == resEndSpinner) {
			return;
		}
		residueRange.setSelected(propertyNode.getBooleanMetaData("residueRangeEnabled"));
		
		
		HashMap<String,Object> resStart = propertyNode.getPropertyMap("resStart");
		HashMap<String,Object> resEnd = propertyNode.getPropertyMap("resEnd");
		
		for(int i=0; i < axisNameLabel.length; i++) {
			String axisName = axisNameLabel[i].getText();
			Integer value = null;
			if(null != resStart && resStart.containsKey(axisName)) {
				
				value = (Integer) resStart.get(axisName);
				resStartSpinner[i].setValue(value);
			} else {
				resStartSpinner[i].setValue(0);
			}
			if(null != resEnd && resEnd.containsKey(axisName)) {
				value = (Integer) resEnd.get(axisName);
				resEndSpinner[i].setValue(value);
			} else {
				resEndSpinner[i].setValue(999);
			}
		}
		
		atomResidueType.setSelected(propertyNode.getBooleanMetaData("atomResidueTypeEnabled"));
	}
	
	/**
	 * New maps are built on each call, so an axis that no longer has a label is dropped from the
	 * stored ranges.
	 */
	protected void exportResidueRange() {
		if(null == propertyNode || null == axisNameLabel || null == resStartSpinner || null == resEndSpinner) {
			return;
		}
		propertyNode.putMetaData("residueRangeEnabled", residueRange.isSelected());
		
		
		HashMap<String,Integer> resStart = new HashMap<String,Integer>();
		HashMap<String,Integer> resEnd = new HashMap<String,Integer>();
		
		for(int i=0; i < axisNameLabel.length; i++) {
			String axisName = axisNameLabel[i].getText();
			Integer value = null;
			
			value = ((Number) resStartSpinner[i].getValue()).intValue();
			resStart.put(axisName, value);
			
			// The spinner value may be any Number; it is always stored as an Integer.
			value = (Integer) ((Number) resEndSpinner[i].getValue()).intValue();
			resEnd.put(axisName, value);
		}
		propertyNode.setProperty((DefaultTreeModel) masterModel, "resStart", (Object) resStart);
		propertyNode.setProperty((DefaultTreeModel) masterModel, "resEnd", (Object) resEnd);
		
		propertyNode.putMetaData("atomResidueTypeEnabled", atomResidueType.isSelected());
	}
	
	
	/**
	 * The layout is rebuilt after the refresh because the number of axis columns may have changed.
	 */
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);
		updateContainer();
		buildPanel();
	}
	/**
	 * Work is done only when the state actually changes. A per-axis spinner or button is enabled
	 * only when the panel is enabled and its own checkbox is selected. Axis names follow the panel
	 * alone.
	 */
	public void setEnabled(boolean value) {
		boolean oldValue = isEnabled();
		super.setEnabled(value);
		if(oldValue != value) {
			
			residueRange.setEnabled(value);
			resStartLabel.setEnabled(value && residueRange.isSelected());
			resEndLabel.setEnabled(value && residueRange.isSelected());
			
			atomResidueType.setEnabled(value);
			
			if(null != axisNameLabel) {
				for(int axis=0; axis < axisNameLabel.length; axis++) {
					axisNameLabel[axis].setEnabled(value);
					resStartSpinner[axis].setEnabled(value && residueRange.isSelected());
					resEndSpinner[axis].setEnabled(value && residueRange.isSelected());
					atomResidueTypeButton[axis].setEnabled(value && atomResidueType.isSelected());
				}
			}
		}
	}
	
	/**
	 * The superclass handles the event first. This class then skips events while loading is muted
	 * and otherwise updates only the row group whose checkbox fired.
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
		super.itemStateChanged(itemEvent);
		if(itemListenerMuted || null == itemEvent  || null == resStartLabel || null == resEndLabel) {
			return;
		}
		Object sourceObj = itemEvent.getSource();
		
		if(sourceObj == residueRange) {
			updateResidStartEnd();
		} else if(sourceObj == atomResidueType) {
			updateAtomResidType();
		}
	}
	
	
	/**
	 * Enables/ disables residue start/ end fields based on checkbox.
	 */
	public void updateResidStartEnd() {
		if(null == residueRange || null == resStartSpinner || null == resEndSpinner ) {
			return;
		}
		boolean enabled = residueRange.isSelected();
		
		resStartLabel.setEnabled(enabled);
		resEndLabel.setEnabled(enabled);
		// The loop is bounded by the label count, which matches the spinner arrays because they
		// are created together.
		for(int axis=0; axis < axisNameLabel.length; axis++) {
			resStartSpinner[axis].setEnabled(enabled);
			resEndSpinner[axis].setEnabled(enabled);
		}
		
	}
	
	/**
	 * Enables/ disables atom/residue type fields based on checkbox.
	 */
	public void updateAtomResidType() {
		// When atomResidueTypeButton is non-null, axisNameLabel is also non-null, since both are
		// created in the same branch.
		if(null == atomResidueType || null == atomResidueTypeButton ) {
			return;
		}
		boolean enabled = atomResidueType.isSelected();
		
		for(int axis=0; axis < axisNameLabel.length; axis++) {
			atomResidueTypeButton[axis].setEnabled(enabled);
		}
		
	}
	
	
}
