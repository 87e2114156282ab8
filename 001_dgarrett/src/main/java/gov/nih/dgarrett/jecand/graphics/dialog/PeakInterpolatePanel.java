/*
 * Shows and saves peak-refinement settings for a set of tree nodes: the matrix volume selector's
 * on-plane and perpendicular sizes, and an interpolation method with two parameters that apply
 * only to "Contour Average". The settings live under each view node at peakRefine/forAllProjects
 * or peakRefine/byProject/<projectName>. Before each import or export, updateCachedNodes finds
 * those nodes and creates any that are missing. updateContainer reads the property node and then
 * every view node into the same components, so the last node read wins, and saveProperties writes
 * the component values back to each of them. Flat properties stored directly on a view node are
 * read as fallbacks when the tree node gives no value.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PeakInterpolatePanel extends PropertyPanel{
	/**
	 * Nodes that get the same values as propertyNode on save and are read after it on update; null
	 * means only propertyNode is used.
	 */
	protected NamedNode[] viewNodes = null;
	/**
	 * Scope switch: true stores the interpolation under forAllProjects; false needs projectName
	 * and stores it under byProject/<projectName>.
	 */
	protected boolean forAllProjects = true;
	protected String projectName = null;
	/**
	 * Filled by updateCachedNodes for whichever node is being imported or exported; left null when
	 * the scope cannot be resolved, which makes the export methods return without writing.
	 */
	protected NamedNode interpolateNode = null;
	protected NamedNode volumeSelectorNode = null;
	protected NamedNode locateNode = null;
	protected NamedNode refineNode = null;

	protected JLabel headerLabel = new JLabel("Project Name");
	protected JLabel nameLabel = new JLabel();

  protected JLabel matrixVolumeLabel = new JLabel("MatrixVolumeSelector");
  protected JLabel sizeOnPlaneLabel = new JLabel("sizeOnPlane");
  /**
   * Range 8 to 512 with default 16, the same bounds importVolumeSelector checks before setting the
   * value.
   */
  protected JSpinner sizeOnPlaneChooser = new JSpinner(new SpinnerNumberModel(16, 8, 512, 1));
  protected JLabel sizePerpLabel = new JLabel("sizePerpindicular");
  /**
   * Range 3 to 128; importVolumeSelector checks the same bounds before setting the value.
   */
  protected JSpinner sizePerpChooser = new JSpinner(new SpinnerNumberModel(8, 3, 128, 1));

	protected JLabel interpolateLabel = new JLabel("Interpolation");
	/**
	 * These item strings are compared literally in importInterpolate, exportInterpolate and
	 * updateContourAverageComponents, so renaming one means changing those comparisons too.
	 */
	protected FixedWidthComboBox interpolateChooser = new FixedWidthComboBox(20, new String[] {"3 Point Parabola", "Contour Average", "Same Position"});
	protected JLabel numSelectedLabel = new JLabel("# Levels Selected");
	/**
	 * Used only with "Contour Average"; the bounds match the check in importInterpolate.
	 */
	protected JSpinner numSelectedChooser = new JSpinner(new SpinnerNumberModel(3, 1, 999, 1));
	protected JLabel centerOfSelectionLabel = new JLabel("Center of Selection");
	/**
	 * Starts with a Double of 0.5, and import and export keep it within 0 to 1.
	 */
	protected JFormattedTextField centerOfSelectionFTF = new JFormattedTextField(Double.valueOf(.5D));

	public PeakInterpolatePanel() {
		this(1, (NamedNode)null);
	}

	public PeakInterpolatePanel(int axis) {
		this(axis, (NamedNode)null);
	}

	public PeakInterpolatePanel(NamedNode propertyNode) {
		this(1, propertyNode);
	}

	/**
	 * Field initializers run only after super() returns, so any call the superclass constructor
	 * makes into this class's overrides sees null components; the null guards in those methods
	 * make such early calls do nothing.
	 */
	public PeakInterpolatePanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		boxSize = new Dimension(400, 16);
		labelSize = new Dimension(150, labelSize.height);

		// Lets a change of method enable or disable the Contour Average fields through
		// itemStateChanged.
		interpolateChooser.addItemListener(this);
		// Repeats the load now that the components exist, filling them from propertyNode.
		updateContainer();

		// Only an exact PeakInterpolatePanel builds here, so a subclass can set up its own fields
		// first and must call buildPanel itself.
		if(PeakInterpolatePanel.class == this.getClass()) {
			buildPanel();
		}
	}

	@Override
	protected void addPropertyComponents() {
		// These fields are still null when this runs from the superclass constructor, and
		// returning early there avoids adding null components.
		if( (null == interpolateLabel) || (null == interpolateChooser) || (null == headerLabel) || (null == nameLabel)) {
			return;
		}

		new Dimension(800, labelSize.height);
		// Fixed size shared by the spinners and the text field so their columns line up.
		Dimension propertySize = new Dimension(50, 16);

		Box aBox = null;

		// Each row is a horizontal box held at boxSize, with a fixed-size label, a
		// horizontalOffset gap and the control.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		matrixVolumeLabel.setMinimumSize(titleSize);
		matrixVolumeLabel.setMaximumSize(titleSize);
		matrixVolumeLabel.setPreferredSize(titleSize);
		aBox.add(matrixVolumeLabel);
		add(aBox);

		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		sizeOnPlaneLabel.setMinimumSize(labelSize);
		sizeOnPlaneLabel.setMaximumSize(labelSize);
		sizeOnPlaneLabel.setPreferredSize(labelSize);
		// The double indent places the size rows under the MatrixVolumeSelector heading.
		aBox.add(Box.createHorizontalStrut(indent * 2));
		aBox.add(sizeOnPlaneLabel);			

		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		sizeOnPlaneChooser.setMinimumSize(propertySize);
		sizeOnPlaneChooser.setMaximumSize(propertySize);
		sizeOnPlaneChooser.setPreferredSize(propertySize);
		aBox.add(sizeOnPlaneChooser);			

		add(aBox);

		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		sizePerpLabel.setMinimumSize(labelSize);
		sizePerpLabel.setMaximumSize(labelSize);
		sizePerpLabel.setPreferredSize(labelSize);
		aBox.add(Box.createHorizontalStrut(indent * 2));
		aBox.add(sizePerpLabel);			

		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		sizePerpChooser.setMinimumSize(propertySize);
		sizePerpChooser.setMaximumSize(propertySize);
		sizePerpChooser.setPreferredSize(propertySize);
		aBox.add(sizePerpChooser);			

		add(aBox);

		///////////////////////////////////////////////////////////
		add(Box.createVerticalStrut(10));
		// Separates the volume selector rows from the interpolation rows.
		add(new JSeparator(JSeparator.HORIZONTAL));
		add(Box.createVerticalStrut(10));
		///////////////////////////////////////////////////////////

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		interpolateLabel.setMinimumSize(labelSize);
		interpolateLabel.setMaximumSize(labelSize);
		interpolateLabel.setPreferredSize(labelSize);
		aBox.add(interpolateLabel);

		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		// The combo box takes labelSize (150 wide) rather than propertySize, leaving room for the
		// method names.
		interpolateChooser.setMinimumSize(labelSize);
		interpolateChooser.setMaximumSize(labelSize);
		interpolateChooser.setPreferredSize(labelSize);
		aBox.add(interpolateChooser);

		add(aBox);

		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		numSelectedLabel.setMinimumSize(labelSize);
		numSelectedLabel.setMaximumSize(labelSize);
		numSelectedLabel.setPreferredSize(labelSize);
		// Indented to show that the count belongs to the chosen method.
		aBox.add(Box.createHorizontalStrut(indent * 2));
		aBox.add(numSelectedLabel);			

		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		numSelectedChooser.setMinimumSize(propertySize);
		numSelectedChooser.setMaximumSize(propertySize);
		numSelectedChooser.setPreferredSize(propertySize);
		aBox.add(numSelectedChooser);			

		add(aBox);

		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		centerOfSelectionLabel.setMinimumSize(labelSize);
		centerOfSelectionLabel.setMaximumSize(labelSize);
		centerOfSelectionLabel.setPreferredSize(labelSize);
		aBox.add(Box.createHorizontalStrut(2 * indent));
		aBox.add(centerOfSelectionLabel);			

		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		centerOfSelectionFTF.setMinimumSize(propertySize);
		centerOfSelectionFTF.setMaximumSize(propertySize);
		centerOfSelectionFTF.setPreferredSize(propertySize);
		centerOfSelectionFTF.setHorizontalAlignment(JFormattedTextField.RIGHT);
		
		aBox.add(centerOfSelectionFTF);			

		add(aBox);

		add(Box.createVerticalStrut(12));
	}	

	/**
	 * Clears all four cached nodes first, so an early return never leaves nodes from the previous
	 * call. It returns with them null when viewNode is null, or when the scope is byProject and
	 * projectName is null. Otherwise it gets or creates peakRefine, forAllProjects,
	 * matrixVolumeSelector and byProject, then interpolate under the chosen scope. Because missing
	 * nodes are created, even an import can add nodes to the tree. Example: forAllProjects false
	 * and projectName "P1" resolve <viewNode>/peakRefine/byProject/P1/interpolate.
	 */
	protected void updateCachedNodes(NamedNode viewNode) {
		this.interpolateNode = null;
		this.volumeSelectorNode = null;
		this.locateNode = null;
		this.refineNode = null;

		if( (null == viewNode) || ((null == projectName) && (!forAllProjects))) return;

		// cache the navigating structure to set
		//	<viewNode>/peakRefine/byProject/<projectName>/<leaf>
		//	<viewNode>/peakRefine/forAllProjects/<leaf>

		NamedNode forAllNode = null;
		NamedNode byProjectNode = null;

		NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
		if(null == peakRefineNode) peakRefineNode = viewNode.createNamedNode(masterModel, "peakRefine", viewNode.getParentNodeClass(), false);

		forAllNode = peakRefineNode.getChildWithName("forAllProjects");
		if(null == forAllNode) forAllNode = peakRefineNode.createNamedNode(masterModel, "forAllProjects", viewNode.getParentNodeClass(), false);

		// The volume selector always sits under forAllProjects, so its sizes are shared by every
		// project even in byProject scope.
		volumeSelectorNode = forAllNode.getChildWithName("matrixVolumeSelector");
		if(null == volumeSelectorNode) volumeSelectorNode = forAllNode.createNamedNode(masterModel, "matrixVolumeSelector", viewNode.getParentNodeClass(), false);

		byProjectNode = peakRefineNode.getChildWithName("byProject");
		if(null == byProjectNode) byProjectNode = peakRefineNode.createNamedNode(masterModel, "byProject", viewNode.getParentNodeClass(), false);

		if(forAllProjects) {
			// forAllProjects

			interpolateNode = forAllNode.getChildWithName("interpolate");
			if(null == interpolateNode) interpolateNode = forAllNode.createNamedNode(masterModel, "interpolate", viewNode.getParentNodeClass(), false);

		} else {
			// byProjects

			NamedNode forProjectNode = byProjectNode.getChildWithName(projectName);
			if(null == forProjectNode) forProjectNode = byProjectNode.createNamedNode(masterModel, projectName, viewNode.getParentNodeClass(), false);

			interpolateNode = forProjectNode.getChildWithName("interpolate");
			if(null == interpolateNode) interpolateNode = forProjectNode.createNamedNode(masterModel, "interpolate", viewNode.getParentNodeClass(), false);
		}		
	}

	// import properties from the property node and the assigned set of nodes into the panel components
	@Override
	public void updateContainer() {
		if( (null == headerLabel) || (null == nameLabel)) return;

		// Muting keeps the combo box selections made during import from being handled as user
		// edits; the Contour Average fields are refreshed once, explicitly, afterwards.
		itemListenerMuted = true;
		if(null != propertyNode) {
			updateCachedNodes(propertyNode);
	    importVolumeSelector(propertyNode);
			importInterpolate(propertyNode);
		}

		// Each view node is read into the same components, so with several nodes the last one's
		// values are shown.
		if(null != viewNodes) {
			for(int i = 0; i < viewNodes.length; ++i) {

				updateCachedNodes(viewNodes[i]);
	      importVolumeSelector(viewNodes[i]);
				importInterpolate(viewNodes[i]);
			}
		}
		updateContourAverageComponents();
		// Values just loaded from the nodes do not count as unsaved changes.
		setModified(false);
		itemListenerMuted = false;
	}

	// export the panel values to the property node and the assigned set of nodes 
	@Override
	public void saveProperties() {
    System.out.println("PeakInterpolatePanel.saveProperties: ");
    System.out.println("   propertyNode path: " + AbstractNode.getTreePath(propertyNode));
    System.out.println("   viewNodes.length:  " + ((null == viewNodes) ? "null" : viewNodes.length));
		// With no property node nothing is written, not even to the view nodes, and
		// super.saveProperties is skipped.
		if(null == propertyNode) return;

		if(null != propertyNode) {
			updateCachedNodes(propertyNode);
	    exportVolumeSelector();
			exportInterpolate();
		}

		// The same component values go to each view node, each through its own freshly resolved
		// cached nodes.
		if(null != viewNodes) {
			for(int i = 0; i < viewNodes.length; ++i) {
	      System.out.println("   viewNodes["+i+"] path: " + AbstractNode.getTreePath(viewNodes[i]));

				updateCachedNodes(viewNodes[i]);
	      exportVolumeSelector();
				exportInterpolate();
			}
		}

		// Runs after this panel's own values have been written.
		super.saveProperties();
	}	

  /**
   * For each size, a flat MatrixVolumeSelector.* property on the view node is read first. Whenever
   * volumeSelectorNode exists its value replaces that one, with no hasProperty check. A missing or
   * out-of-range result falls back to a default, for example a stored sizeOnPlane of 600 becomes
   * 16.
   */
  protected void importVolumeSelector(NamedNode viewNode) {
    Integer sizeOnPlane = null;
    if((null != viewNode) && (viewNode.hasProperty("MatrixVolumeSelector.sizeOnPlane"))) sizeOnPlane = (Integer)viewNode.getProperty("MatrixVolumeSelector.sizeOnPlane");
    if(null != volumeSelectorNode) sizeOnPlane = (Integer)volumeSelectorNode.getProperty("sizeOnPlane");
    if( (null == sizeOnPlane) || (sizeOnPlane < 8) || (sizeOnPlane > 512)) sizeOnPlane = 16;
    sizeOnPlaneChooser.setValue(sizeOnPlane);

    Integer sizePerp = null;
    if((null != viewNode) && (viewNode.hasProperty("MatrixVolumeSelector.sizePerp"))) sizePerp = (Integer)viewNode.getProperty("MatrixVolumeSelector.sizePerp");
    if(null != volumeSelectorNode) sizePerp  = (Integer)volumeSelectorNode.getProperty("sizePerp");
    // A missing, or out-of-range, perpendicular size, such as 200, becomes 3.
    if( (null == sizePerp) || (sizePerp < 3) || (sizePerp > 128)) sizePerp = 3;
    sizePerpChooser.setValue(sizePerp);
  }

  /**
   * Spinner values are already kept in range by their models, so they are stored without further
   * checks.
   */
  protected void exportVolumeSelector() {
    if(null == volumeSelectorNode) return;

    Integer sizeOnPlane = (Integer)sizeOnPlaneChooser.getValue();
    volumeSelectorNode.setProperty(masterModel, "sizeOnPlane", sizeOnPlane);

    Integer sizePerp = (Integer)sizePerpChooser.getValue();
    volumeSelectorNode.setProperty(masterModel, "sizePerp", sizePerp);
  }

	/**
	 * The order matches importVolumeSelector: a flat property on the view node first, then the
	 * interpolate node. Here the interpolate node wins only when it actually has the property, so
	 * a flat value survives if the tree lacks one.
	 */
	protected void importInterpolate(NamedNode viewNode) {
		if( (null == interpolateChooser) || (null == numSelectedChooser) || (null == centerOfSelectionFTF)) return;

		String name = null;
		if((null != viewNode) && (viewNode.hasProperty("peakInterpolater"))) name = (String)viewNode.getProperty("peakInterpolater");
		if(null != interpolateNode && interpolateNode.hasProperty("name")) name = (String)interpolateNode.getProperty("name");
		// Any name other than the three choices, or none at all, becomes "3 Point Parabola".
		if( (null == name) || (!name.equals("3 Point Parabola") && 
		                           (!name.equals("Same Position")) && (!name.equals("Contour Average")))) name = "3 Point Parabola";

		String oldValue = (String)interpolateChooser.getSelectedItem();
		// Selecting only on a change avoids a redundant selection when the chooser already shows
		// this name.
		if( (null == oldValue) || (!oldValue.equals(name))) interpolateChooser.setSelectedItem(name);

		Integer numbSel = null;
		if((null != viewNode) && (viewNode.hasProperty("interpolatedNumberSelected"))) numbSel = (Integer)viewNode.getProperty("interpolatedNumberSelected");
		if(null != interpolateNode && interpolateNode.hasProperty("numberSelected")) numbSel = (Integer)interpolateNode.getProperty("numberSelected");
		// A count of 0, 1000 or none becomes 3.
		if( (null == numbSel) || (numbSel < 1) || (numbSel > 999)) numbSel = 3;
    numSelectedChooser.setValue(numbSel);

		Double centerSel = null;
		if((null != viewNode) && (viewNode.hasProperty("interpolateCenterOfSelection"))) centerSel = (Double)viewNode.getProperty("interpolateCenterOfSelection");
		if(null != interpolateNode && interpolateNode.hasProperty("centerOfSelection")) centerSel = (Double)interpolateNode.getProperty("centerOfSelection");
		// A center such as 1.5, or a missing one, becomes 0.5.
		if( (null == centerSel) || (centerSel < 0.0D) || (centerSel > 1.0D)) centerSel = .5D;
    centerOfSelectionFTF.setValue(centerSel);
	}

	/**
	 * The method name is always written. Only "Contour Average" stores its count and center; any
	 * other method clears both, so no values from an earlier choice remain. Nothing is written
	 * when interpolateNode could not be resolved.
	 */
	protected void exportInterpolate() {
		if( (null == interpolateNode) || (null == interpolateChooser) || (null == numSelectedChooser) || (null == centerOfSelectionFTF)) return;

		String name = (String)interpolateChooser.getSelectedItem();
		interpolateNode.setProperty(masterModel, "name", name);

		if(name.equals("Contour Average")) {
			Integer numbSel = (Integer)numSelectedChooser.getValue();
			interpolateNode.setProperty(masterModel, "numberSelected", numbSel);

			// Reading through Number accepts whatever numeric type the formatted field holds after
			// an edit.
			double value = ((Number)centerOfSelectionFTF.getValue()).doubleValue();
			Double centerSel = (double)value;
			// A center typed outside 0 to 1, for example 1.2, is saved as 0.5.
			if( (null == centerSel) || (centerSel < 0.0D) || (centerSel > 1.0D)) centerSel = .5D;
			interpolateNode.setProperty(masterModel, "centerOfSelection", centerSel);

		} else {
			interpolateNode.clearProperty(masterModel, "numberSelected");
			interpolateNode.clearProperty(masterModel, "centerOfSelection");
		}
	}

	/**
	 * A read-only version of the lookup in updateCachedNodes that returns null instead of creating
	 * any missing node. The byProject node must exist even when the scope is forAllProjects.
	 */
	static public NamedNode getInterpolateNode(NamedNode viewNode, boolean forAllProjects, String projectName) {
		if( (null == viewNode) || ((null == projectName) && (!forAllProjects))) return null;

		NamedNode forAllNode = null;
		NamedNode byProjectNode = null;

		NamedNode interpolateNode = null;

		NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
		if(null == peakRefineNode) return null;

		byProjectNode = peakRefineNode.getChildWithName("byProject");
		if(null == byProjectNode) return null;

		forAllNode = peakRefineNode.getChildWithName("forAllProjects");

		if(forAllProjects) {
			// forAllProjects
			if(null == forAllNode) return null;

			interpolateNode = forAllNode.getChildWithName("interpolate");
			if(null == interpolateNode) return null;

		} else {
			// byProjects

			NamedNode forProjectNode = byProjectNode.getChildWithName(projectName);
			if(null == forProjectNode) return null;

			interpolateNode = forProjectNode.getChildWithName("interpolate");
			if(null == interpolateNode) return null;
		}		

		return interpolateNode;
	}

	/**
	 * Starts from the flat peakInterpolater property. If the interpolate node exists, its "name"
	 * replaces that value, with no hasProperty check. Returns null for the same bad inputs as
	 * getInterpolateNode.
	 */
	static public String getInterpolatorName(NamedNode viewNode, boolean forAllProjects, String projectName) {
		if( (null == viewNode) || ((null == projectName) && (!forAllProjects))) return null;

		String name = null;

		if((null != viewNode) && (viewNode.hasProperty("peakInterpolater"))) name = (String)viewNode.getProperty("peakInterpolater");

		NamedNode interpolateNode = getInterpolateNode(viewNode, forAllProjects, projectName);

		if(null != interpolateNode) name = (String)interpolateNode.getProperty("name");

		return name;
	}

	// set the property node to this node instance.  Import any properties from assigned nodes.
	@Override
	public void setPropertyNode(NamedNode value) {
		// The components are refilled from the new node before the panel is rebuilt.
		super.setPropertyNode(value);
		updateContainer();
		buildPanel();
	}

	// set the nodes to export/import properties to and/or from
	public void setViewNodes(NamedNode[] value) {
		// Takes effect only at the next updateContainer or saveProperties.
		viewNodes = value;
	}

	// get the nodes to export/import properties to and/or from
	public NamedNode[] getViewNodes() {
		return viewNodes;
	}

	// set true if the properties are for all projects in the study.
	public void setForAllProjects(boolean value) {
		// Takes effect only at the next updateContainer or saveProperties, which use it to choose
		// the tree path.
		forAllProjects = value;
	}

	// get true if the properties are for all projects in the study
	public boolean isForAllProjets() {
		return forAllProjects;
	}

	// set the project name if (forAllProjects == false) 
	public void setProjectName(String value) {
		// Used only when forAllProjects is false; leaving it null in that scope makes
		// updateCachedNodes resolve nothing.
		projectName = value;
	}

	// get the project name 
	@Override
	public String getProjectName() {
		return projectName;
	}

	// set the string the header label visually displays
	public void setHeaderLabelText(String value) {
		headerLabel.setText(value);
	}

	// get the string the header label visually displays
	public String getHeaderLabelText() {
		return headerLabel.getText();
	}

	// set the string the name label visually displays
	public void setNameLabelText(String value) {
		nameLabel.setText(value);
	}

	// get the string the name label visually displays
	public String getNameLabelText() {
		return nameLabel.getText();
	}

	public String getInterpolateChooserValue() {
		// Falls back to the default method name when the chooser does not exist yet.
		if(null == interpolateChooser) return "3 Point Parabola";
		return (String)interpolateChooser.getSelectedItem();
	}

	/**
	 * The count and center fields are enabled only when "Contour Average" is selected; a null
	 * selection disables them.
	 */
	protected void updateContourAverageComponents() {
		if(null == interpolateChooser) return;
		String value = (String)interpolateChooser.getSelectedItem();
		boolean enabled = (null != value && value.equals("Contour Average"));

		numSelectedLabel.setEnabled(enabled);
		numSelectedChooser.setEnabled(enabled);
		centerOfSelectionLabel.setEnabled(enabled);
		centerOfSelectionFTF.setEnabled(enabled);
	}

	////////////////////////////////////////////////////////////////
	// ItemListener Interface

	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		// The superclass is notified before the mute check, so it sees every event, including
		// those raised during import.
		super.itemStateChanged(itemEvent);
		if(itemListenerMuted || null == itemEvent) return;

		Object sourceObj = itemEvent.getSource();

		// Only the interpolation chooser needs handling here, to refresh which Contour Average
		// fields are enabled.
		if( (sourceObj == interpolateChooser)) {
			updateContourAverageComponents();
			return;
		}

	}	
}
