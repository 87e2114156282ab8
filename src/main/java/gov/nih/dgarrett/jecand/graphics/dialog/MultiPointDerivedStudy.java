/*
 * Builds and drives a Swing settings panel for a multi-point derived-value study, keeping its
 * widgets in step with a tree of NamedNode properties reached through masterModel. updateContainer
 * reads the study's nodes into the widgets with listeners muted, and saveProperties writes them
 * back in a fixed order that ends with the superclass save. One data button per series is rebuilt
 * whenever the series count changes, and each button's action is bound to the series node at the
 * same index in seriesNodes. An optional subset view copies display settings from an existing
 * series canvas into new table and canvas views under the sos node. identifyBadSettings checks the
 * series tables, the subset-view choice and the model panel, turns the offending widgets red and
 * returns an HTML message, or null when nothing is wrong.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.actions.ShowSeriesPanel;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.WithDialogName;
import gov.nih.dgarrett.jecand.script.PythonExperimentalDataWriter;
import gov.nih.dgarrett.jecand.script.PythonProfileTableWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MultiPointDerivedStudy extends DerivedValueStudyPanel implements ConfirmSettings, ItemListener, ChangeListener{
	/**
	 * filesNode and experimentsNode are refreshed by updateCachedNodes from propertyNode;
	 * seriesNodes holds one child of linkedNode per seriesList entry, in the same order as the
	 * dataButton array.
	 */
	protected NamedNode filesNode=null, experimentsNode=null, seriesNodes[] = null;
	protected JCheckBox useSubsetView = new JCheckBox("Show Subset in View");
	protected JTextField subsetViewName = new JTextField("overview");
	/**
	 * The spinner is one-based (1 to 256, step 1), while the node property subsetViewExpID stores
	 * the zero-based index; importProperties and exportProperties convert between the two.
	 */
	protected JSpinner subsetViewExpID = new JSpinner(new SpinnerNumberModel(1,1,256,1));
	/**
	 * Read by ShowExpSeriesPanel.getFractionOffset, so a change through setFractionOffset reaches
	 * every action created later and any existing one that reads it again.
	 */
	protected double fractionOffset = 0;
	
	public MultiPointDerivedStudy() {
		// The defaults are a vertical box, no property node and a top-level sos node.
		this(BoxLayout.Y_AXIS, (NamedNode) null, true);
	}
	
	public MultiPointDerivedStudy(boolean sosIsTopLevel) {
		this(BoxLayout.Y_AXIS, (NamedNode) null, sosIsTopLevel);
	}
	
	public MultiPointDerivedStudy(int axis) {
		this(axis, (NamedNode) null, true);
	}
	
	public MultiPointDerivedStudy(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode, true);
	}
	
	/**
	 * The sub-type chooser and the subset widgets register this panel as their listener before
	 * updateContainer runs; updateContainer mutes listeners, so the initial load does not mark the
	 * panel modified.
	 */
	public MultiPointDerivedStudy(int axis, NamedNode propertyNode, boolean sosIsTopLevel) {
		super(axis, propertyNode, sosIsTopLevel);

		// Replaces the chooser from the superclass with the two sub-types this study offers.
		seriesSubTypeChooser = new FixedWidthComboBox(10, new String[] {ExpSeriesStudyPanel.PRE, ExpSeriesStudyPanel.DELTA_R2});
		seriesSubTypeChooser.addItemListener(this);
		useSubsetView.addItemListener(this);

		subsetViewExpID.addChangeListener(this);
		
		seriesTypeValue.setText(ExpSeriesStudyPanel.TIME);
		dataLabel = new JLabel("NMR Data");
		t0_Label = new JLabel("Exp. Series");
		setDefaultActions();

		boxSize = new Dimension(600, 16);
		// Only the width changes; the label height set by the superclass is kept.
		labelSize = new Dimension(130, labelSize.height);

		updateContainer();	// sets the buttons names based on the node
	}
	
	/**
	 * Adds one default to the superclass defaults: the subset view starts switched on.
	 */
	protected void setDefaultActions() {
		super.setDefaultActions();

		useSubsetView.setSelected(true);
	}
	
	/**
	 * Binds each data button to an action: a button with no action gets a new ShowExpSeriesPanel
	 * named by its text, or by the default text for the current series key when the text is empty.
	 * Both seriesNodes and the default texts are indexed by button position, so they are expected
	 * to be at least as long as dataButton.
	 */
	protected void updateDataButtonActions() {
		if (   (null == propertyNode)
			|| (null == seriesNodes)
			|| (null == dataButton)
			|| (0 == dataButton.length)
			) {
			return;
		}
		String buttonText = null;
		Action action = null;
		String buttonTexts[] = this.dataTextMap.get(seriesKey());
		for (int i=0; i< dataButton.length; i++) {
			buttonText = dataButton[i].getText();
			action = dataButton[i].getAction();
			if (null == action) {
				if (   (null == buttonText)
					|| (0 == buttonText.length())) {
					buttonText = buttonTexts[i];
				}
				action = new ShowExpSeriesPanel(buttonText);
				dataButton[i].setAction(action);
			}
			// Each series action is pointed at the series node at the same index, so button 0
			// opens the first entry of seriesList, button 1 the second.
			if (   (null != seriesNodes[i])
				&& (null != action)
				&& (action instanceof ShowSeriesPanel)) {
				((ShowSeriesPanel) action).setPropertyNode(seriesNodes[i]);
			}
		}
	}
	
	/**
	 * Data buttons are bound before the model button so both reflect the same cached nodes.
	 */
	protected void updateButtonActions() {
		updateDataButtonActions();
		updateModelButtonAction();		
	}
	/**
	 * Lays out rows top to bottom in a vertical box: optional warning, optional config file,
	 * study, optional sos list, comment, series type, data header, the first two data buttons, a
	 * separator, optional subset view, series model and output file. Nothing is added unless every
	 * needed widget exists and there are at least two data buttons.
	 */
	protected void addPropertyComponents() {
		if (   (null != configFileButton)
			&& (null != dataButton)
			&& (null != studyChooser)
			&& (null != studyValue)
			&& (null != comment)
			&& (dataButton.length >= 2)) {
			String warningText;
			Box aBox;
			JLabel aLabel;
			int columnOffset = 16;
			Dimension idSize = new Dimension(40, labelSize.height);
	
			warningText = warningLabel.getText();
			// The warning row is shown only when the warning label holds text, and then it is
			// drawn in red and centred between two glues.
			if (   (null != warningText)
				&& (warningText.length() > 0)) {
				this.add(Box.createVerticalStrut(2));
				aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);
		
				warningLabel.setForeground(Color.red);
				aBox.add(Box.createHorizontalGlue());
				aBox.add(warningLabel);
				aBox.add(Box.createHorizontalGlue());

				this.add(aBox);
				this.add(Box.createVerticalStrut(4));
			}
			
			// The config file row and, further down, the subset-view row both depend on
			// showConfigFile.
			if (this.showConfigFile) {
				aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);
		
				configFileButton.setHorizontalAlignment(SwingConstants.LEFT);
				aBox.add(configFileButton);
				aBox.add(Box.createHorizontalStrut(6));
		
				aBox.add(configFileField);
				this.add(aBox);
		
				this.add(Box.createVerticalStrut(6));
			}
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			studyChooser.setMinimumSize(labelSize);
			studyChooser.setMaximumSize(labelSize);
			studyChooser.setPreferredSize(labelSize);
			
			aBox.add(studyChooser);
			aBox.add(Box.createHorizontalStrut(this.indent));
			aBox.add(studyValue);

			this.add(aBox);
			this.add(Box.createVerticalStrut(6));
			
			if (showSosList) {
				aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);

				sosListLabel.setMinimumSize(labelSize);
				sosListLabel.setMaximumSize(labelSize);
				sosListLabel.setPreferredSize(labelSize);

				aBox.add(sosListLabel);
				aBox.add(Box.createHorizontalStrut(6));
				aBox.add(sosListName);
				aBox.add(Box.createHorizontalGlue());

				this.add(aBox);
				this.add(Box.createVerticalStrut(6));
			}
			
			// Each row is fixed to boxSize (600 by 16) on min, max and preferred sizes, so
			// BoxLayout does not stretch rows vertically.
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
		
			aLabel = new JLabel("Comment");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
		
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			aBox.add(comment);
		
			this.add(aBox);
			
			this.add(Box.createVerticalStrut(6));
	
			// second line
			aBox = Box.createHorizontalBox();
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
		
			seriesTypeLabel.setMinimumSize(labelSize);
			seriesTypeLabel.setMaximumSize(labelSize);
			seriesTypeLabel.setPreferredSize(labelSize);
			
			seriesTypeLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(seriesTypeLabel);
			aBox.add(Box.createHorizontalStrut(columnOffset));
		
			aBox.add(seriesTypeValue);
			aBox.add(Box.createHorizontalStrut(columnOffset));
			aBox.add(seriesSubTypeChooser);

			aBox.add(Box.createHorizontalGlue());  // Eat Up Extra space if possible
			this.add(aBox);
			
			
			this.add(Box.createVerticalStrut(6));
			
			//third line
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			dataLabel.setMinimumSize(labelSize);
			dataLabel.setMaximumSize(labelSize);
			dataLabel.setPreferredSize(labelSize);
			dataLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(dataLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			
			aBox.add(Box.createHorizontalGlue());
			aBox.add(refLabel);
			aBox.add(Box.createHorizontalStrut(3));
			aBox.add(Box.createHorizontalGlue());
			aBox.add(Box.createHorizontalStrut(3));
			aBox.add(testLabel);
			
			aBox.add(Box.createHorizontalGlue());  // Eat Up Extra space if possible
			this.add(aBox);
			this.add(Box.createVerticalStrut(4));

			//fourth line
			aBox = Box.createHorizontalBox();
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
		
			t0_Label.setMinimumSize(labelSize);
			t0_Label.setMaximumSize(labelSize);
			t0_Label.setPreferredSize(labelSize);
			t0_Label.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(t0_Label);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			
			aBox.add(Box.createHorizontalGlue());
			// Only dataButton[0] and dataButton[1] are placed here; any further buttons exist but
			// are not laid out by this method.
			aBox.add(dataButton[0]);
			aBox.add(Box.createHorizontalStrut(3));
			aBox.add(Box.createHorizontalGlue());
			aBox.add(Box.createHorizontalStrut(3));
			aBox.add(dataButton[1]);
			
			aBox.add(Box.createHorizontalGlue());  // Eat Up Extra space if possible
			this.add(aBox);

			this.add(Box.createVerticalStrut(4));

			// add a divider
			JSeparator aSeparator = new JSeparator(SwingConstants.HORIZONTAL);
			this.add(aSeparator);

			this.add(Box.createVerticalStrut(6));

			if (this.showConfigFile) {
				aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);
				
				aBox.add(useSubsetView);
				aBox.add(Box.createHorizontalStrut(4));

				subsetViewName.setMinimumSize(labelSize);
				subsetViewName.setMaximumSize(labelSize);
				subsetViewName.setPreferredSize(labelSize);
				aBox.add(subsetViewName);
				aBox.add(Box.createHorizontalStrut(4));

				aLabel = new JLabel("Using Exp ID");
				
				aBox.add(aLabel);
				aBox.add(Box.createHorizontalStrut(horizontalOffset));

				// The exp ID spinner uses a narrower, 40-pixel width than the labels.
				subsetViewExpID.setMinimumSize(idSize);
				subsetViewExpID.setMaximumSize(idSize);
				subsetViewExpID.setPreferredSize(idSize);

				aBox.add(subsetViewExpID);
				aBox.add(Box.createHorizontalGlue());
				
				this.add(aBox);
				this.add(Box.createVerticalStrut(10));
			}
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
		
			aLabel = new JLabel("Series Model");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			
			aBox.add(modelButton);
			aBox.add(Box.createHorizontalGlue());
			this.add(aBox);
			
			this.add(Box.createVerticalStrut(6));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("Results in File");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			
			aBox.add(outFileLabel);
			aBox.add(Box.createHorizontalGlue());
			this.add(aBox);

			this.add(Box.createVerticalStrut(6));
		}
	}
	
	/**
	 * After the superclass refresh, re-derives filesNode and experimentsNode, then makes
	 * seriesNodes match the sosNode's seriesList. Example: existing nodes A and B with a list of A
	 * and C: B is removed from its parent, A is looked up again and C is created under linkedNode.
	 */
	protected void updateCachedNodes() {
		super.updateCachedNodes();
		
		filesNode = masterModel.getFileNode(propertyNode);
		experimentsNode = masterModel.fileNodeToExperimentsNode(filesNode);
		if (   (null != sosNode)
			&& (null != linkedNode)) {
			String[] seriesList = (String[]) sosNode.getProperties("seriesList");
			if (   (null != seriesList)
				&& (seriesList.length > 0)) {
				String name;
				NamedNode origNodes[] = seriesNodes;
				// The array is reallocated only when its length differs; with the same length the
				// old array is reused and refilled below, after the removal pass has read it.
				if (   (null == seriesNodes)
					|| (seriesNodes.length != seriesList.length)) {
					seriesNodes = new NamedNode[seriesList.length];
				}
				if (null != origNodes) {
					name = null;
					boolean removeNode = false;
					for (int i=0; i<origNodes.length; i++) {
						int j=0;
						name = (null == origNodes[i]) ? null : origNodes[i].getName();
						// The inner loop keeps removeNode true until a list entry matches the
						// node's name; a null node or a node without a name is never removed.
						for (removeNode = (name != null); removeNode && (j< seriesList.length); j++) {
							removeNode = !name.equals(seriesList[j]);
						}
						if (removeNode) {
							origNodes[i].removeFromParent();
						}
					}
				}
				for (int i=0; i< seriesList.length; i++) {
					name = seriesList[i];
					seriesNodes[i] = linkedNode.getChildWithName(name);
					if (null == seriesNodes[i]) {
						// Missing series are created with the parent-node class of linkedNode, so
						// they sit in the tree like the existing series.
						seriesNodes[i] = linkedNode.createNamedNode(masterModel, name, linkedNode.getParentNodeClass());
						// As the templates' linked groups: its page in the config window (with Edit View).
						((WithDialogName) seriesNodes[i]).setDialogName("NodePanel");
					}
				}
			}
		}
	}

	/**
	 * Loads the widgets from the node tree; returns early while any core widget or the property
	 * node is still missing, which is the case during superclass construction.
	 */
	public void updateContainer() {
		if (   (null == propertyNode)
			|| (null == configFileButton)
			|| (null == configFileField)
			|| (null == studyChooser)
			|| (null == studyValue)
			|| (null == comment)) {
			return;
		}
		// Muting stops itemStateChanged and stateChanged from marking the panel modified while
		// values are set from the nodes.
		this.listenerMuted = true;
		this.updateCachedNodes();
		importSeries();

		this.updateCachedNodes();	// get after importSeries
		this.importConfigFile();
		this.updateStudyNameValue();
		// The series list is imported after the cached nodes are refreshed, because it rebuilds
		// the buttons and binds them to seriesNodes.
		importSeriesList();

		importOutFile();
		importProperties();

		// The load itself is not a user edit, so the modified flag is cleared before listeners are
		// unmuted and the settings are checked.
		setModified(false);
		this.listenerMuted = false;
		this.identifyBadSettings(false);
	}

	/**
	 * Writes the panel back to the nodes; does nothing without a property node and a model panel.
	 * The series list is exported before the subset view, which reads seriesList back from the sos
	 * node, and the superclass save runs last.
	 */
	public void saveProperties() {
		if (   (null == propertyNode)
			|| (null == modelPanel)) {
			return;
		}

		updateCachedNodes();
		this.exportConfigFile();
		this.exportStudyName();
		this.exportSeriesList();
		this.exportSeries();
		this.exportProjects();
		this.exportProperties();
		exportSubsetView();
		exportModel();
		modelPanel.ensurePropertiesSaved();

		super.saveProperties();
	}

	/**
	 * Replaces the data buttons only when the count changes; the new buttons have no text or
	 * action, so callers set the text and then call updateButtonActions, and buildPanel lays the
	 * panel out again for the new count.
	 */
	protected void checkCreateComponents(int seriesCount) {
		if (   (null == dataButton)
			|| (dataButton.length != seriesCount)) {
			dataButton = new JButton[seriesCount];
			// create buttons from now
			for (int i=0; i< seriesCount; i++) {
				dataButton[i] = new JButton();
			}
			buildPanel();
		}
	}

	/**
	 * For every experiment under each series group, writes the sos node's name as the name
	 * property of the experiment's child for the property type that matches the table type,
	 * creating that child when it is absent. Series without a matching group under experimentsNode
	 * are skipped.
	 */
	protected void exportStudyName() {
		if (   (null == seriesNodes)
			|| (null == sosNode)
			|| (null == experimentsNode)
				) {
				return;
		}
		String sosNodeName = sosNode.getName();
		String tableTypeName = getTableType();
		// A table type with no matching experiment type name leaves every node unchanged.
		String propTypeName = masterModel.propertyTypeNameToExpTypeName(tableTypeName);
		if (null == propTypeName) {
			return;
		}
		NamedNode aNode = null, seriesLinkedNode;
		String groupName=null;
		NamedNode groupNode=null, dataNode=null;

		for (int j=0; j< seriesNodes.length; j++) {
			seriesLinkedNode = seriesNodes[j];
			groupName = seriesLinkedNode.getName();
			groupNode=experimentsNode.getChildWithName(groupName);
			if (null == groupNode) {
				continue;
			}
			int dataCount = groupNode.getChildCount();
			for (int i=0; i< dataCount; i++) {
				dataNode = (NamedNode) groupNode.getChildAt(i);
				aNode = null;
				if (null != dataNode) {
					aNode = dataNode.getChildWithName(propTypeName);
				}
				if (   (null == aNode)
					) {	// create node corresponding to series
					aNode = dataNode.createNamedNode(masterModel, propTypeName, seriesLinkedNode.getParentNodeClass(), false);
				}
				if (null != aNode) {
					aNode.setProperty(masterModel, "name", sosNodeName);
				}
			}
		}
	}

	/**
	 * Takes the series names from the sos node's seriesList, or from the defaults for the series
	 * key when that list is missing or empty, and makes one button per name. Example: a list of
	 * three names gives three buttons labelled in list order; with no names at all the button
	 * array becomes empty.
	 */
	protected void importSeriesList() {
		String[] seriesNames;
		if (   (null != sosNode)
			&& (null != experimentsNode)) {
			seriesNames = (String[]) sosNode.getProperties("seriesList");
			if (   (null == seriesNames)
				|| (0 == seriesNames.length)) {
				seriesNames = this.dataTextMap.get(seriesKey());
			}
		} else {
			return;
		}
		int seriesCount = (null == seriesNames) ? 0 : seriesNames.length;
		this.checkCreateComponents(seriesCount);
		for (int i=0; i<seriesCount; i++) {
			dataButton[i].setText(seriesNames[i]);
		}
		this.updateButtonActions();
	}

	/**
	 * Stores the current button labels as the sos node's seriesList, in button order, so a renamed
	 * button changes which series node updateCachedNodes links on the next refresh.
	 */
	protected void exportSeriesList() {
		String[] seriesNames;
		if (   (null != sosNode)
			&& (null != experimentsNode)
			&& (null != dataButton)
			&& (0 != dataButton.length)
			) {
			int seriesCount = dataButton.length;
			seriesNames =  new String[seriesCount];
			for (int i=0; i<seriesCount; i++) {
				seriesNames[i] = dataButton[i].getText();
			}
			sosNode.setProperty(masterModel, "seriesList", seriesNames, String.class);
		}
	}
	
	/**
	 * Collects the project name of each defined experiment under each series' group, in series
	 * order then experiment order; groups not found under experimentsNode are skipped and no
	 * duplicate check is made.
	 */
	protected String[] getAllProjects() {
		if (   (null == seriesNodes)
			|| (null == sosNode)
			|| (null == experimentsNode)
				) {
				return new String[0];
		}
		NamedNode seriesLinkedNode;
		String groupName=null;
		NamedNode groupNode=null, dataNode=null;

		ArrayList<String> projects = new ArrayList<String>(64);
		for (int j=0; j< seriesNodes.length; j++) {
			seriesLinkedNode = seriesNodes[j];
			groupName = seriesLinkedNode.getName();
			groupNode=experimentsNode.getChildWithName(groupName);
			if (null == groupNode) {
				continue;
			}
			int dataCount = groupNode.getChildCount();
			for (int i=0; i< dataCount; i++) {
				dataNode = (NamedNode) groupNode.getChildAt(i);
				if (   (null != dataNode)
					&& isDefinedExperiment(dataNode)
					) {
					projects.add(masterModel.getProjectName(dataNode));
				}
			}
		}
		return projects.toArray(new String[projects.size()]);
	}
	/**
	 * Picks one experiment per group under experimentsNode, at the spinner's position, and returns
	 * its subset alias name. Example: spinner value 2 gives index 1, so the second experiment of
	 * each group is used and groups with only one experiment are skipped.
	 */
	protected String[] getSubsetViewProjects() {
		boolean usingSubsetView = isUseSubsetView();
		if (!usingSubsetView) {
			return new String[0];
		}
		if (   (null == sosNode)
			|| (null == experimentsNode)
				) {
				return new String[0];
		}
		// The spinner is one-based, hence the subtraction; a result below zero yields an empty
		// list.
		int expID = getSubsetViewExpID() - 1;
		List<NamedNode> groupNodes = experimentsNode.getChildren();
		if (   (null == groupNodes)
			|| (0 == groupNodes.size())
			|| (expID < 0)) {
			return new String[0];
		}
		ArrayList<String> projects = new ArrayList<String>(64);
		List<NamedNode> expNodes = null;
		for (NamedNode aGroupNode : groupNodes) {
			expNodes = aGroupNode.getChildren();
			if (   (null == expNodes)
				|| (expNodes.size() == 0)
				|| (expID >= expNodes.size())
				) {
				continue;
			}
			NamedNode expNode = expNodes.get(expID);
			// Only defined experiments with a non-null alias name are kept.
			String aliasName = PythonExperimentalDataWriter.toSubsetAliasName(masterModel.getProjectName(expNode));
			if (   (null != aliasName)
				&& isDefinedExperiment(expNode)
				) {
				projects.add(aliasName);
			}
		}
		return projects.toArray(new String[projects.size()]);
	}
	
	/**
	 * The sos node receives only the subset projects, which is empty when the subset view is off,
	 * while the table node receives every defined experiment's project.
	 */
	protected void exportProjects() {
		String[] subsetViewProjects = getSubsetViewProjects();
		if (null != sosNode) {
			sosNode.setProperty(masterModel, "projects", subsetViewProjects);
		}
		String[] allProjects = getAllProjects();
		if (null != tableNode) {
			tableNode.setProperty(masterModel, "projects", allProjects);
		}
	}

	/**
	 * Restores the subset-view settings from the sos node; the checkbox defaults to on when the
	 * metadata is absent, and the spinner is set last. Example: a stored index of 2 shows as 3,
	 * and no stored index shows as 1.
	 */
	protected void importProperties() {
		if (null == sosNode) return;
		boolean showSelView = sosNode.getBooleanMetaData("useSubsetView", true);
		setUseSubsetView(showSelView);
		Integer expID = (Integer) sosNode.getProperty("subsetViewExpID");
		if (null == expID) {
			expID = 1;
		} else {
			expID = 1 + expID;
		}
		String subsetViewName = (String) sosNode.getProperty("subsetViewName");
		if (null != subsetViewName) {
			setSubsetViewName(subsetViewName);
		}
		setSubsetViewExpID(expID);
	}
	
	/**
	 * Mirror of importProperties: the checkbox goes to metadata while the name and zero-based
	 * index go to properties. Example: spinner 3 is stored as 2.
	 */
	protected void exportProperties() {
		if (null == sosNode) return;
		boolean isSelected = isUseSubsetView();
		sosNode.putMetaData("useSubsetView", isSelected);
		sosNode.setProperty(masterModel, "subsetViewName", getSubsetViewName());
		Integer selectedExp = getSubsetViewExpID();
		if (null == selectedExp) {
			selectedExp = 0;
		} else {
			selectedExp = selectedExp - 1;
		}
		sosNode.setProperty(masterModel, "subsetViewExpID", selectedExp);
	}
	protected void exportSubsetView() {
		if (   (!sosNodeIsTopLevel)
			|| (null == sosNode)
			|| (null == linkedNode)) {
			return;
		}
		String seriesName, sosName = sosListName.getText();
		String[] seriesList = (String[]) sosNode.getProperties("seriesList");
		if (   (null == seriesList)
			|| (0 == seriesList.length)
			|| (null == sosName)
			) {
			return;
		}
		NamedNode canvasNode=null, linkedChild, windowViews, test;
		boolean usingSubsetView = isUseSubsetView();
		if (!usingSubsetView) {
			return;
		}
		test = null;
		NamedNode fromCanvasView = null, fromBaseRegion=null;
		for (int i=0; i< seriesList.length; i++) {
			seriesName = seriesList[i];
			// The series named like the sos list is skipped so the settings always come from one
			// of the other series.
			if (sosName.equals(seriesName)) {
				continue;
			}
			linkedChild = linkedNode.getChildWithName(seriesName);
			if (   (null != linkedChild)
				&& linkedChild.hasProperty("windowViews")) {
				windowViews = linkedChild.getChildWithName("windowViews");
				seriesName = seriesName + "@Canvas";
				canvasNode = windowViews.getChildWithName(seriesName);
				if (null != canvasNode) {
					test = canvasNode.getChildWithName("baseRegion");
					if (   (null != test)
						&& test.hasProperty("axisName")
						&& test.hasProperty("userOrigin")
						&& test.hasProperty("userEnd")) {
						fromCanvasView = canvasNode;
						fromBaseRegion = test;
						break;
					}
				}
			}
		}
		if (   (null == fromCanvasView)
			|| (null == fromBaseRegion)
			) {
			return;
		}
		String subsetViewName = getSubsetViewName();
		windowViews = sosNode.getChildWithName("windowViews");
		if (null == windowViews) {
			windowViews = sosNode.createNamedNode(masterModel, "windowViews", ParentNode_V1.class);
		}
		String[] subsetProjects = getSubsetViewProjects();
		NamedNode viewNode;
		// Views are keyed as "<subsetViewName>@Table" and "<subsetViewName>@Canvas"; with the
		// default name these are "overview@Table" and "overview@Canvas", and existing nodes with
		// those names are updated in place.
		seriesName = subsetViewName + "@Table";
		viewNode = windowViews.getChildWithName(seriesName);
		if (null == viewNode) {
			viewNode = windowViews.createNamedNode(masterModel, seriesName, ParentNode_V1.class);
		}
		// The type is written both as metadata and as a property, as is done for the canvas view
		// below.
		viewNode.putMetaData("type", "SimplePeakTable");
		viewNode.putMetaData("useBaseRegion", Boolean.FALSE);
		
		viewNode.setProperty(masterModel, "type", "SimplePeakTable");
		viewNode.setProperty(masterModel, "viewName", subsetViewName);
		viewNode.setProperty(masterModel, "windowName", "Table");
		viewNode.setProperty(masterModel, "allProjects", Boolean.TRUE);
		// Both views list the same subset projects, computed once from getSubsetViewProjects.
		viewNode.setProperty(masterModel, "projects", subsetProjects, String.class);
		
		seriesName = subsetViewName + "@Canvas";
		viewNode = windowViews.getChildWithName(seriesName);
		if (null == viewNode) {
			viewNode = windowViews.createNamedNode(masterModel, seriesName, ParentNode_V1.class);
		}
		NamedNode baseRegion = viewNode.getChildWithName("baseRegion");
		if (null == baseRegion) {
			baseRegion = viewNode.createNamedNode(masterModel, "baseRegion", ParentNode_V1.class);
		}
		
		
		viewNode.putMetaData("enabled",Boolean.TRUE);
		viewNode.putMetaData("type","ToolBarFull2DView");
		viewNode.putMetaData("stripView",Boolean.FALSE);
		viewNode.putMetaData("useBaseRegion",Boolean.TRUE);

		viewNode.setProperty(masterModel, "dialogPanelClass", "gov.nih.dgarrett.jecand.graphics.dialog.Canvas3DSplitWith2D");
		viewNode.setProperty(masterModel, "type", "ToolBarFull2DView");
		viewNode.setProperty(masterModel, "viewName", subsetViewName);
		viewNode.setProperty(masterModel, "windowName", "Canvas");
		viewNode.setProperty(masterModel, "allProjects", Boolean.TRUE);
		viewNode.setProperty(masterModel, "projects", subsetProjects, String.class);
		
		// Zoom setting comes from the source canvas, while the region flags come from its
		// baseRegion with defaults of manual off, union on and overlap off when absent.
		boolean bVal = fromCanvasView.getBooleanMetaData("autoZoomEnabled");
		viewNode.putMetaData("autoZoomEnabled", bVal);
		
		bVal = fromBaseRegion.getBooleanMetaData("manual", false);
		baseRegion.putMetaData("manual", bVal);
		bVal = fromBaseRegion.getBooleanMetaData("calcUnion", true);
		baseRegion.putMetaData("calcUnion", bVal);
		bVal = fromBaseRegion.getBooleanMetaData("calcOverlap", false);
		baseRegion.putMetaData("calcOverlap", bVal);

		String sVal;
		
		// Missing region names are written as "Undefined" rather than left unset.
		if (! fromBaseRegion.hasProperty("nameAt")) {
			sVal = "Undefined";
		} else {
			sVal = (String) fromBaseRegion.getProperty("nameAt");
		}
		baseRegion.setProperty(masterModel, "nameAt", sVal);
		
		if (! fromBaseRegion.hasProperty("nameAlong")) {
			sVal = "Undefined";
		} else {
			sVal = (String) fromBaseRegion.getProperty("nameAlong");
		}
		baseRegion.setProperty(masterModel, "nameAlong", sVal);
		
		String[] sList;
		if (! fromBaseRegion.hasProperty("axisName")) {
			sList = new String[] {"HN", "N"};
		} else {
			sList = (String[]) fromBaseRegion.getProperties("axisName");
		}
		baseRegion.setProperty(masterModel, "axisName", sList);
		
		Double[] dList;
		if (! fromBaseRegion.hasProperty("userOrigin")) {
			dList = new Double[] {12d, 135d};
		} else {
			dList = (Double[]) fromBaseRegion.getProperties("userOrigin");
		}
		baseRegion.setProperty(masterModel, "userOrigin", dList);

		if (! fromBaseRegion.hasProperty("userEnd")) {
			dList = new Double[] {5d, 100d};
		} else {
			dList = (Double[]) fromBaseRegion.getProperties("userEnd");
		}
		baseRegion.setProperty(masterModel, "userEnd", dList);
	}
	/**
	 * Gathers the distinct property nodes of the given type for defined experiments across all
	 * series groups; contains keeps each node once even when several experiments map to it.
	 * Returns an empty array when the type or any cached node is missing.
	 */
	public NamedNode[] getExpPropNodes(String propTypeName) {
		if (   (null == propTypeName)
			|| (null == seriesNodes)
			|| (null == sosNode)
			|| (null == experimentsNode)
			) {
			return new NamedNode[0];
		}
		NamedNode propNode = null, seriesLinkedNode;
		String groupName=null;
		NamedNode groupNode=null, dataNode = null;
		int dataCount;

		ArrayList<NamedNode> properties = new ArrayList<NamedNode>(64);
		for (int j=0; j< seriesNodes.length; j++) {
			seriesLinkedNode = seriesNodes[j];
			groupName = seriesLinkedNode.getName();
			groupNode=experimentsNode.getChildWithName(groupName);
			if (null == groupNode) {
				continue;
			}
			dataCount = groupNode.getChildCount();
			for (int i=0; i< dataCount; i++) {
				dataNode = (NamedNode) groupNode.getChildAt(i);
				propNode = masterModel.expNodeToPropertyNode(dataNode, propTypeName);
				if (   (null != propNode)
					&& !properties.contains(propNode)
					&& isDefinedExperiment(dataNode)
					) {
					properties.add(propNode);
				}
			}
		}
		return properties.toArray(new NamedNode[properties.size()]);
	}
	/**
	 * Stores the sub-type's Python class name as the table type and fills the seriesModel child
	 * with residue ID bounds. Example: molecule sequences of 76 and 120 residues give minResID 1
	 * and maxResID 120.
	 */
	protected void exportModel() {
		String subTypeName = this.getSeriesSubType();
		if (null == tableNode) {
			return;
		}
		// The table type is the Python class of the sub-type, as the two-point studies store it.
		String pyClassName = PythonProfileTableWriter.getAssignPyName(subTypeName);
		tableNode.putMetaData("type", pyClassName);
		tableNode.setProperty(masterModel, "type", pyClassName);
		int maxResID = 0, curMaxResID=0;
		boolean useResIDValues = false;
		// Only molecule nodes of defined experiments in the current series take part, through
		// getExpPropNodes.
		NamedNode[] molecules = getExpPropNodes("Molecules");
		NamedNode moleculeNode=null;
		String sequence;
		for (int i=0; i< molecules.length; i++) {
			moleculeNode = molecules[i];
			sequence = MoleculePanel.getSequenceOnly(moleculeNode);
			if ( (null != sequence) && (sequence.length() > 0) ) {
				curMaxResID = sequence.length();
				if (curMaxResID > maxResID) {
					maxResID = curMaxResID;
				}
				useResIDValues = true;
			}
		}
		
		NamedNode seriesModelNode;
		NamedNode containerNode = tableNode;

		seriesModelNode = containerNode.getChildWithName("seriesModel");
		if (null == seriesModelNode) {
			seriesModelNode = containerNode.createNamedNode(masterModel, "seriesModel", containerNode.getParentNodeClass(), false);
		}
		// When no molecule has a sequence, only the flag is set to false; any earlier minResID and
		// maxResID properties are left as they were.
		if (useResIDValues) {
			seriesModelNode.setProperty(masterModel, "useResIDValues", Boolean.TRUE);
			seriesModelNode.setProperty(masterModel, "minResID", Integer.valueOf(1));
			seriesModelNode.setProperty(masterModel, "maxResID", Integer.valueOf(maxResID));
		} else {
			seriesModelNode.setProperty(masterModel, "useResIDValues", Boolean.FALSE);
		}
	}
	
	/**
	 * Returns the first defined experiment found, scanning groups and then their experiments in
	 * child order, or null when there is none.
	 */
	protected NamedNode firstExpNode() {
		if (null == experimentsNode) {
			return null;
		}
		List<NamedNode> groupNodes = experimentsNode.getChildren();
		if (   (null == groupNodes)
			|| (0 == groupNodes.size())) {
			return null;
		}
		List<NamedNode> expNodes;
		for (NamedNode aGroupNode : groupNodes) {
			expNodes = aGroupNode.getChildren();
			for(NamedNode expNode : expNodes) {
				if (   (null != expNodes)
					&& isDefinedExperiment(expNode)
					) {
					return expNode;
				}
			}
		}
		return null;
	}
	
	/**
	 * The order matters: the new node must be set and the cached nodes refreshed before the model
	 * file name and button actions are derived from them, and the panel is rebuilt last.
	 */
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);
		updateCachedNodes();
		updateModelDefFileName();
		updateButtonActions();
		buildPanel();
	}
	
	public void setGroupNode(NamedNode value) {
		groupNode = null;
	}
	public void setUseSubsetView(boolean value) {
		useSubsetView.setSelected(value);
	}
	public boolean isUseSubsetView() {
		if (null == useSubsetView) {
			return false;
		}
		return useSubsetView.isSelected();
	}
	
	public void setSubsetViewName(String value) {
		subsetViewName.setText(value);
	}
	
	public String getSubsetViewName() {
		return subsetViewName.getText();
	}
	
	public void setSubsetViewExpID(int value) {
		subsetViewExpID.setValue(value);
	}
	
	/**
	 * Reads the number from the spinner model, falling back to 1 when there is no spinner or no
	 * number.
	 */
	public int getSubsetViewExpID() {
		if (null == subsetViewExpID) {
			return 1;
		}
		SpinnerNumberModel model = (SpinnerNumberModel) subsetViewExpID.getModel();
		if (   (null != model)
			&& (null != model.getNumber())) {
			return model.getNumber().intValue();
		}
		return 1;
	}
	
	public void setFractionOffset(double value) {
		fractionOffset = value;
	}
	
	public double getFractionOffset() {
		return fractionOffset;
	}
	/**
	 * Action behind each data button; it configures the experiment-series panel it opens for a
	 * time series of relaxation rates.
	 */
	protected class ShowExpSeriesPanel extends ShowSeriesPanel implements Action {
			public ShowExpSeriesPanel() {
				super();
			}
			public ShowExpSeriesPanel(String name) {
				super(name);
			}
			protected void initExpSeriesPanel(ExpSeriesStudyPanel expSeriesPanel) {
				if (null == expSeriesPanel) {
					return;
				}
				expSeriesPanel.setSoSComponent(true);
				expSeriesPanel.setDeltaRateComponent(true);
				String valueUnits = null;
				// The ARTSY sub-type uses Hz as the value unit; every other sub-type uses "/S".
				if (ExpSeriesStudyPanel.ARTSY.equals(MultiPointDerivedStudy.this.getSeriesSubType())) {
					valueUnits = "Hz";
				} else {
					valueUnits = "/S";
				}
				// The opened panel offers only the TIME series type, whose sub-types are the R1,
				// R1rho and R2 rates.
				String[] items = {ExpSeriesStudyPanel.TIME};
				expSeriesPanel.setSeriesTypeList(items);
				items = new String[]{ExpSeriesStudyPanel.RATE_T1,
									 ExpSeriesStudyPanel.RATE_T1P,
									 ExpSeriesStudyPanel.RATE_T2};
				expSeriesPanel.putSubTypeMap(ExpSeriesStudyPanel.TIME, items);
				expSeriesPanel.initDefaults(MultiPointDerivedStudy.this.getSeriesType(), ExpSeriesStudyPanel.RATE_T2, valueUnits); //TODO make RATE_T2 dynamic
				
				expSeriesPanel.setSeriesType(MultiPointDerivedStudy.this.getSeriesType());
				expSeriesPanel.setSeriesSubType("T2");
				expSeriesPanel.setValueUnits(valueUnits);
				expSeriesPanel.setTableTypeName(MasterModel.RATETABLES);
			}

			protected void updateSourcePanel() {   }
			/**
			 * Reads the enclosing panel's field at each call, so the value tracks
			 * setFractionOffset.
			 */
			protected double getFractionOffset() {
				return MultiPointDerivedStudy.this.fractionOffset;
			}
	}
	

	/**
	 * Ignores events while listeners are muted during updateContainer. Toggling the subset
	 * checkbox enables or disables its name and ID fields, and every other item change also marks
	 * the panel modified and re-checks the settings.
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
		if (   (listenerMuted)
			|| (null == itemEvent)
				) {
			return;
		}
		super.itemStateChanged(itemEvent);
		Object source = itemEvent.getSource();
		if (source == useSubsetView) {
			boolean isEnabled = useSubsetView.isSelected();
			subsetViewName.setEnabled(isEnabled);
			subsetViewExpID.setEnabled(isEnabled);
		}
		setModified(true);
		identifyBadSettings(false);
	}
	
	/**
	 * Spinner changes only re-check the settings; unlike item changes they do not set the modified
	 * flag.
	 */
	public void stateChanged(ChangeEvent changeEvent) {
		if (   (listenerMuted)
			|| (null == changeEvent)
			) {
			return;
		}
		identifyBadSettings(false);
	}

	/**
	 * Resets to black the data buttons, the subset checkbox and the spinner text that
	 * identifyBadSettings may have turned red.
	 */
	public void clearSettingsMarkups() {
		super.clearSettingsMarkups();
		if (   (null == dataButton)
			|| (null == useSubsetView)
			|| (null == subsetViewName)
			) {
			return;
		}
		for (AbstractButton button : dataButton) {
			button.setForeground(Color.black);
		}
		useSubsetView.setForeground(Color.black);
		setTextForground(subsetViewExpID, Color.black);
	}
	
	/**
	 * Returns null when nothing is wrong, otherwise an HTML message; offending widgets are turned
	 * red along the way. The check stops early when the buttons do not yet match seriesNodes in
	 * count.
	 */
	public String identifyBadSettings(boolean usePropertyNode) {
		this.clearSettingsMarkups();
		if  (   (null == dataButton)
			|| (null == useSubsetView)
			|| (null == subsetViewName)
			|| (null == seriesNodes)
			|| (0 == dataButton.length)
			|| (dataButton.length != seriesNodes.length)
			) {
			return null;		// no invalid settings
		}
		
		// Each button's series is looked up under studyNode, then Properties, then the rate-table
		// node, by the button's label.
		String tableTypeName = MasterModel.RATETABLES;
		NamedNode tableTypeNode = null;
		NamedNode propertiesNode = null;
		if (null != studyNode) {
			propertiesNode = studyNode.getChildWithName("Properties");
		}
		if (null != propertiesNode) {
			tableTypeNode = propertiesNode.getChildWithName(tableTypeName);
		}
		JButton button;
		boolean badSettings = false;
		StringBuilder details = new StringBuilder();
		details.append("<html>Problem with Multi-Point " + getSeriesSubType() + " Properties<br>");
		details.append("<br>");
		NamedNode seriesTableNode;
		for (int i=0; i< dataButton.length; i++) {
			button = dataButton[i];
			String seriesName = button.getText();
			seriesTableNode = null;
			if (null != tableTypeNode) {
				seriesTableNode = tableTypeNode.getChildWithName(seriesName);
			}
			if (! masterModel.isValidExperimentSeries(seriesTableNode)) {
				badSettings = true;
				button.setForeground(Color.red);
				details.append("Missing or Invalid '" + seriesName + " Exp. Series at seriesTableNode:<br>");
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + AbstractNode.getTreePath(seriesTableNode));
				details.append("<br><br>");
			}
		}
		// Missing series tables return at once, so the subset-view and model checks run only when
		// every series table is valid.
		if (badSettings) {
			details.append("Select <b>Fix</b> to re-show and Edit Study Panel<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>");
			details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings");
			details.append("</html>");
			return details.toString();
		}
		boolean usingSubsetView = false;
		String subsetName = null;
		int subsetID = 1;
		// With usePropertyNode the saved values on the sos node are checked, converting the stored
		// zero-based index to one-based; otherwise the current widget values are checked.
		if (   (usePropertyNode)
			&& (null != sosNode)
			) {
			usingSubsetView = sosNode.getBooleanMetaData("useSubsetView", true);
			subsetName = (String) sosNode.getProperty("subsetViewName");
			Integer expID = (Integer) sosNode.getProperty("subsetViewExpID");
			if (null != expID) {
				subsetID = expID + 1;
			}
		} else {
			usingSubsetView = isUseSubsetView();
			subsetName = getSubsetViewName();
			subsetID = getSubsetViewExpID();
		}
		if (usingSubsetView) {
			if (   (null == subsetName)
				|| (0 == subsetName.length())) {
				badSettings = true;
				useSubsetView.setForeground(Color.red);
				details.append("Missing or Invalid name for '" + "Show Subset in View" + "'<br>");
			}
			// maxExpID becomes the smallest projects count among series nodes that have projects.
			// Example: series with 4 and 6 projects give 4, so an exp ID of 5 is flagged.
			int maxExpID = -1;
			String[] projects;
			for (NamedNode seriesLinkedNode : seriesNodes) {
				projects = null;
				if (null != seriesLinkedNode) {
					projects = (String[]) seriesLinkedNode.getProperties("projects");
				}
				if (   (null != projects)
					&& ((-1 == maxExpID) || (projects.length<maxExpID))) {
					maxExpID = projects.length;
				}
			}
			if (   (subsetID < 0)
				|| (subsetID > maxExpID)) {
				badSettings = true;
				setTextForground(subsetViewExpID, Color.red);
				details.append("Invalid value '" + "Using ExpID" + "'<br>");
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Value must be less than " + maxExpID + "<br>");
			}
		}
		// The model panel's own message is appended, so one dialog reports both panels' problems.
		if (null != modelPanel) {
			String buff = modelPanel.identifyBadSettings(true);
			if (   (null != buff)
				&& buff.length() > 0) {
				badSettings = true;
				details.append(buff);
			}
		}
		if (badSettings) {
			details.append("Select <b>Fix</b> to re-show and Edit Study Panel<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Settings with Red text<br>");
			details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings<br>");
			details.append("</html>");
			return details.toString();
		} else {
			return null;
		}
	}
}
