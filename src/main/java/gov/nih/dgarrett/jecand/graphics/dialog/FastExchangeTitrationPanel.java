/*
 * Builds and runs a Swing form for a fast exchange titration study: the study's startup file,
 * study name and comment, a peak assigner sub-panel, the auto zoom and peak interpolation choices,
 * an initial view region sub-panel, and a spinner-driven list of NMR experiments. Settings live in
 * a tree of NamedNode objects. updateCachedNodes walks from the property node down to the linked
 * node and its peak view node, updateContainer copies tree values into the widgets, and
 * saveProperties writes them back through the sub-panels. The three sub-panels are created
 * together in initPropertyPanelNodes, and most methods return early until the nodes and panels
 * they need exist. identifyBadSettings and checkSettingsOK gather the problems the sub-panels
 * report into an HTML message that lets the user fix or ignore them.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.script.PyAssignProps;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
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

/**
 * Keeps linkedNode and viewNode as a cache of tree positions derived from propertyNode. It also
 * listens to its own experiment count spinner, so the experiment list grows or shrinks with it.
 */
public class FastExchangeTitrationPanel
	extends StudyConfigurationPanel
	implements ConfirmSettings, ChangeListener, WithGroupNode {
	/**
	 * The first child of the study's Properties/Graphics/Linked node. updateCachedNodes resets and
	 * recomputes it, and it is null when any step of that path is missing.
	 */
	protected NamedNode linkedNode = null;
	protected JTextField comment = new JTextField();
	/**
	 * The number of experiments wanted; stateChanged inserts or removes experiment nodes until the
	 * list size matches it.
	 */
	protected JSpinner countSpinner;
	protected PropertyPanel peakAssignerPanel;
	/**
	 * The ViewPeaks@Canvas child of the linked node's windowViews. It holds the autoZoomEnabled
	 * and peakInterpolater values and is the tree node handed to the interpolation dialog.
	 */
	protected NamedNode viewNode = null;
	protected JCheckBox autoZoom = new JCheckBox("Enable Residue Jump AutoZoom");
	protected JLabel interpolateLabel = new JLabel("Peak Interpolate");

	/**
	 * Its text shows the current interpolation method; importProperties restricts it to one of two
	 * known names, and the dialog's OK action overwrites it.
	 */
	protected JButton interpolateButton = new JButton("3 Point Parabola");

	protected PropertyPanel baseRegionPanel;
	
	/**
	 * Cast to LinkedExpListPanel throughout, so any panel stored here must be of that type.
	 */
	protected PropertyPanel expListPanel;

	
	public FastExchangeTitrationPanel() {
		this(BoxLayout.Y_AXIS);
	}
	
	public FastExchangeTitrationPanel(int axis) {
		this(axis,(NamedNode) null);
	}
	
	public FastExchangeTitrationPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS,propertyNode);
	}
	
	/**
	 * The order matters: boxSize is set before initPropertyPanelNodes so updateDimensions passes
	 * 600 by 16 to any sub-panels it builds, and updateContainer runs last so the widgets are
	 * filled only once they exist.
	 */
	public FastExchangeTitrationPanel(int axis, NamedNode propertyNode) {
		super(axis,propertyNode);
		
		setDefaultActions();

		boxSize = new Dimension(600,16);
		initPropertyPanelNodes();

		updateContainer();
	}
	
	/**
	 * Binds the config file button to a chooser that writes the selected file into
	 * configFileField.
	 */
	protected void setDefaultActions() {
		FileChooserAction chooserAction = studyFileChooser("Startup File", configFileField);
		configFileButton.setAction(chooserAction);
	}

	/**
	 * Lays out one row per setting, each fixed at boxSize, and does nothing until every required
	 * component exists. The warning row appears only when warningLabel has non-empty text.
	 */
	protected void addPropertyComponents() {

		if ((null == configFileButton) ||
			(null == peakAssignerPanel) ||
		    (null == studyChooser) ||
		    (null == comment) ||
		    (null == countSpinner) ||
		    (null == baseRegionPanel))
		    return;

		Box aBox;
		JLabel aLabel;
		String warningText = warningLabel.getText();
		if ((null != warningText) && (warningText.length() > 0)) {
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
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);	
			configFileButton.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(configFileButton);
		aBox.add(Box.createHorizontalStrut(6));
        aBox.add(configFileField);
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);	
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
		aLabel = new JLabel("Comment");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		aBox.add(comment);
		add(aBox);
		add(Box.createVerticalStrut(6));		

        add(new JSeparator(SwingConstants.HORIZONTAL));
        add(Box.createVerticalStrut(6));
        
		// The spinner is 50 wide with the label's height; min, max and preferred sizes all match,
		// so the row's glue takes the remaining width.
		Dimension textSize = new Dimension (50,labelSize.height);

		if (null != peakAssignerPanel) {
    		aBox = Box.createHorizontalBox();
    		aBox.setMinimumSize(boxSize);
    		aBox.setMaximumSize(boxSize);
    		aBox.setPreferredSize(boxSize);	
    		aLabel = new JLabel("Peak Assigner Type");
    		aBox.add(aLabel);
    		add(aBox);
    		add(Box.createVerticalStrut(4));
    		
    		aBox = Box.createHorizontalBox();
    		aBox.add(Box.createHorizontalStrut(1*indent));
    		aBox.add(peakAssignerPanel);
    		add(aBox);
    		add(Box.createVerticalStrut(4));
		}
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);	
		aBox.add(autoZoom);      
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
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
		
		if (null != baseRegionPanel) {
    		aBox = Box.createHorizontalBox();
    		aBox.setMinimumSize(boxSize);
    		aBox.setMaximumSize(boxSize);
    		aBox.setPreferredSize(boxSize);	
    		aLabel = new JLabel("Initial View Region");
    		aBox.add(aLabel);
    		add(aBox);
    		add(Box.createVerticalStrut(4));	    		

    		aBox = Box.createHorizontalBox();
    		aBox.add(Box.createHorizontalStrut(1*indent));
    		aBox.add(baseRegionPanel);
    		add(aBox);		    		
    		add(Box.createVerticalStrut(6));
		}

        add(new JSeparator(SwingConstants.HORIZONTAL));
        add(Box.createVerticalStrut(6));
        
		textSize = new Dimension (50,labelSize.height);
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);	
		aLabel = new JLabel("NMR Data Exps");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		countSpinner.setMinimumSize(textSize);
		countSpinner.setMaximumSize(textSize);
		countSpinner.setPreferredSize(textSize);
		aBox.add(countSpinner);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);		
		add(Box.createVerticalStrut(4));
		
		if (null != expListPanel) {
    		aBox = Box.createHorizontalBox();
    		aBox.add(expListPanel);
    		add(aBox);
    		add(Box.createVerticalStrut(6));
		}		
	}

	/**
	 * Clears both cached nodes first, so a failed lookup leaves them null instead of pointing into
	 * an earlier study tree. Only the first child under Linked is used.
	 */
	protected void updateCachedNodes() {
		viewNode = null;
		linkedNode = null;

		if (null == propertyNode) {
			return;
		}

		NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if (null == studyNode)
			return;

		NamedNode propertiesNode = studyNode.getChildWithName("Properties");
		if (null == propertiesNode)
			return;

		NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
		if (null == graphicsNode)
			return;

		NamedNode linkedParent = graphicsNode.getChildWithName("Linked");
		if (null != linkedParent && linkedParent.getChildCount() > 0) {
			linkedNode = (NamedNode) linkedParent.getChildAt(0);
		}
		
		if (null == linkedNode)
			return;

	    NamedNode windowViews = linkedNode.getChildWithName("windowViews");
	    if (null != windowViews)
	        viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
	}
	
	/**
	 * Requires viewNode. The first call creates a ShowPanel for the interpolate button; every call
	 * then points it at the PeakInterpolatePanel dialog, the current viewNode and the master
	 * model, so reloading a study retargets the existing action.
	 */
	protected void updateActions() {
		if ((null == propertyNode) ||
				(null == viewNode) ||
				(null == interpolateButton))
				return;
		Action action = null;
	    action = interpolateButton.getAction();
	    if (null == action) {
	        ShowPanel showPanel = new ShowPanel(interpolateButton.getText());
	        interpolateButton.setAction(showPanel);
	        // When the dialog confirms, the button text takes the chosen interpolation value; this
	        // is how the choice reaches the form.
	        showPanel.setOkAction(new AbstractAction() {
	            public void actionPerformed(ActionEvent actionEvent) {
	                Object source = actionEvent.getSource();
	                if (source instanceof PeakInterpolatePanel) {
	                    interpolateButton.setText(
	                            ((PeakInterpolatePanel)source).getInterpolateChooserValue()
	                    );
	                }
	            }
	        });
	        action = showPanel;
	    }
	    if (action instanceof ShowPanel) {
	        ShowPanel showPanel = (ShowPanel) action;
	        showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpolatePanel");
	        showPanel.setTitle("Peak Pick Options");
	    }
	    if (action instanceof WithNamedNode) {
	        ((WithNamedNode)action).setTreeNode(viewNode);
	    }
	    if ((null != masterModel) && (action instanceof WithMasterModel)) {
	        ((WithMasterModel)action).setMasterModel(masterModel);
	    }
	}
	
	/**
	 * Acts only when all three sub-panels exist, giving them the same box and label sizes as this
	 * panel.
	 */
	protected void updateDimensions() {
		if ((null == baseRegionPanel) ||
			(null == peakAssignerPanel) ||
			(null == expListPanel))
			return;
	
		baseRegionPanel.setBoxSize(boxSize);
		peakAssignerPanel.setBoxSize(boxSize);
		expListPanel.setBoxSize(boxSize);
		
		baseRegionPanel.setLabelSize(labelSize);
		peakAssignerPanel.setLabelSize(labelSize);
		expListPanel.setLabelSize(labelSize);		
	}
	
	/**
	 * Requires propertyNode and linkedNode. The experiment list is built first because the peak
	 * assigner binds to the Assigner child of its first experiment; when there is no first
	 * experiment it throws NullPointerException. The same assigner is then shared with the list.
	 */
	protected void initPropertyPanelNodes() {
		if ((null == propertyNode) ||
			(null == linkedNode))
			return;

		expListPanel = new FastExchangeExpList(propertyNode);
		expListPanel.setStandAlone(false);
		NamedNode firstNode = ((LinkedExpListPanel) expListPanel).getDataNode(0);
		if (null == firstNode)
		    throw new NullPointerException("Missing First Exp Node");
		
		peakAssignerPanel = new PeakAssignerPanel(firstNode.getChildWithName("Assigner"));
		peakAssignerPanel.setStandAlone(false);
		
		((LinkedExpListPanel) expListPanel).setSharedPeakAssigner((PeakAssignerPanel) peakAssignerPanel);
		
		// Axis names for the view region come from the assigner's PyAssignProps when it has them.
		// Otherwise an experiment type is chosen and a fresh PyAssignProps derives the axes from
		// it; with no axes and assigner text Click to Set, the type stays 15N-HSQC.
		String expType = "15N-HSQC";
		String[] axisOnPlane = null;
		PyAssignProps pyAssignProps = ((PeakAssignerPanel) peakAssignerPanel).getPyAssignProps();
		if (null != pyAssignProps) {
		    axisOnPlane = pyAssignProps.getAxisOnPlane();
		    if (null == axisOnPlane) {
    		    String assignExpType = ((PeakAssignerPanel) peakAssignerPanel).getTypeValueText();
    		    // Type text shorter than three characters, or either of the two placeholder texts,
    		    // is ignored.
    		    if ((null != assignExpType) &&
    		        (assignExpType.length() >= 3) &&
    		        (!assignExpType.equals("Click to Set")) &&
    		        (!assignExpType.equals("<Undefined>")))
    		        expType = assignExpType;
		    }
		}
		if (null == axisOnPlane) {
		    pyAssignProps = new PyAssignProps();
		    pyAssignProps.setExperimentTypeName(expType);
		    axisOnPlane = pyAssignProps.getAxisOnPlane();
		}
			
		// Recomputes viewNode here as well; the base region panel is built only when
		// ViewPeaks@Canvas has a baseRegion child.
		viewNode = null;
		NamedNode windowViews = linkedNode.getChildWithName("windowViews");
	
		if (null != windowViews) {	
			NamedNode aNode = null;
			viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
			if (null != viewNode) {
				aNode = viewNode.getChildWithName("baseRegion");
			}
			
			if (null != aNode) {
				baseRegionPanel = new ViewRegionPanel(aNode);
				baseRegionPanel.setStandAlone(false);				
			}
			if ((null != baseRegionPanel) && (null != axisOnPlane)) {
				((ViewRegionPanel) baseRegionPanel).setAxisNameChooserValue(axisOnPlane);
			}
		}

		// The old spinner stops notifying this panel before it is replaced, so only the new
		// spinner drives stateChanged.
		if (null != countSpinner)
			countSpinner.removeChangeListener(this);
		// Starts at 6 experiments, with a minimum of 2 and a step of 1.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(6,2,Integer.MAX_VALUE,1);
		countSpinner = new JSpinner(spinnerModel);
		countSpinner.addChangeListener(this);

		updateDimensions();
	}

	/**
	 * Returns early unless propertyNode, groupNode and the header widgets exist. The cached nodes
	 * are refreshed before importing, so the auto zoom and interpolation values come from the
	 * current view node.
	 */
	public void updateContainer() {
		if ((null == propertyNode) ||
			(null == configFileButton) ||
			(null == configFileField) ||
			(null == studyChooser) ||
			(null == studyValue) ||
			(null == comment) ||
			(null == groupNode)
			)
			return;

		updateCachedNodes();

		importConfigFile();
		importProperties();
		
		updateStudyNameValue();
		
		if (null != groupNode) {
			comment.setText(
				(String) groupNode.getMetaData("comment")
			);
		}
		
		if (null != peakAssignerPanel) {
			peakAssignerPanel.updateContainer();
		}
		// The spinner takes the list's size, or 6 for an empty list. If the value changes,
		// stateChanged runs: when the size matches it returns at once, and for an empty list it
		// adds six nodes named Exp-1 to Exp-6.
		int count = 0;
		if (null != expListPanel) {
			expListPanel.updateContainer();
			count = ((LinkedExpListPanel) expListPanel).getDataSize();
		}
		if (count == 0)
		    count = 6;
		
		if (null != countSpinner)
			countSpinner.setValue(count);
		
		if (null != baseRegionPanel) {
			baseRegionPanel.updateContainer();
		}

		// Marks the freshly loaded form unmodified after all widgets have been set.
		setModified(false);

	    if ((null != expListPanel) && (expListPanel instanceof FastExchangeExpList)) {
	        ((FastExchangeExpList) expListPanel).initMetaDataDisplayData(true);
	    }

        // Clears and re-runs the settings checks; the returned text is not used here.
        identifyBadSettings(false);
	}

	/**
	 * Requires propertyNode and baseRegionPanel, and also dereferences peakAssignerPanel and
	 * expListPanel, so all three sub-panels must exist. The startup file, comment, auto zoom flag
	 * and project names are written before the sub-panels save; then the region panel gets the
	 * project names and the superclass saves.
	 */
	public void saveProperties() {
		if ((null == propertyNode) ||
			(null == baseRegionPanel))
			return;
		updateCachedNodes();
		exportConfigFile();

		if (null != groupNode) {
			groupNode.putMetaData("comment",
					comment.getText()
			);
		}
		
		exportProjects();		
				
		peakAssignerPanel.saveProperties();
		expListPanel.saveProperties();
		baseRegionPanel.saveProperties();
		
        if (baseRegionPanel instanceof ViewRegionPanel) {
            ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
        }
        
		super.saveProperties();
	}
	
	protected void importConfigFile() {
		if (null == propertyNode)
			return;
		
		configFileField.setText(studyFileText(propertyNode));
	}
	
	protected void exportConfigFile() {
		if (null == propertyNode)
			return;
		
		setStudyFile(propertyNode, configFileField.getText());
	}
	
	/**
	 * Needs viewNode; auto zoom defaults to on when the flag is absent.
	 */
	protected void importProperties() {
        if ((null == viewNode) ||
            (null == propertyNode))
            return;

        boolean autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled",true);
        autoZoom.setSelected(autoZoomEnabled);

        String value = (String) viewNode.getProperty("peakInterpolater");
        // Any interpolater other than the two known names, or none at all, falls back to 3 Point
        // Parabola.
        if ((null == value) ||
            ((!value.equals("3 Point Parabola")) &&
             (!value.equals("Contour Average")))
            )
            value = "3 Point Parabola";
        interpolateButton.setText(value);

	    // Called after the button text is set, so the action is bound to the view node just read.
	    updateActions();
	}
	
	/**
	 * Stores the auto zoom flag on the view node, then applies the experiment list's project names
	 * to the views under linkedNode.
	 */
	protected void exportProjects() {
		if ((null == propertyNode) ||
			(null == expListPanel))
			return;
		
        if (null != viewNode)
            viewNode.putMetaData("autoZoomEnabled",autoZoom.isSelected());

		String[] projectNames = ((LinkedExpListPanel) expListPanel).getProjects();
    
		setProjectsOnViews(linkedNode, projectNames);
	}
	
	/**
	 * After the superclass stores the node, any missing sub-panels are built and filled. Then the
	 * experiment list and assigner are rebound to the new node, with the assigner following the
	 * first experiment's Assigner child.
	 */
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);

		updateCachedNodes();

		if ((null == baseRegionPanel) || (null == expListPanel) ||
		    (null == peakAssignerPanel)) {
			initPropertyPanelNodes();
			updateContainer();
		}

		if (null != expListPanel) {
			expListPanel.setPropertyNode(value);

		    NamedNode dataNode = ((LinkedExpListPanel) expListPanel).getDataNode(0);
		    if ((null != dataNode) && (null != peakAssignerPanel))
		        peakAssignerPanel.setPropertyNode(dataNode.getChildWithName("Assigner"));
		    
		    // Unlike updateContainer, any size below 2 becomes 6 here, matching the spinner's
		    // minimum. When the list holds one experiment, moving the spinner to 6 makes
		    // stateChanged insert Exp-1 to Exp-5 before the existing node.
		    int count = ((LinkedExpListPanel) expListPanel).getDataSize();
		    if (count < 2)
		        count = 6;
			countSpinner.setValue(count);
		}
        
        
        if (baseRegionPanel instanceof ViewRegionPanel) {
            ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
        }
        
		// Rebuilds the layout for the new node before re-running the settings checks.
		buildPanel();
        identifyBadSettings(false);
	}
	
	/**
	 * Refreshes the whole form and the region panel's project list from the new group.
	 */
	public void setGroupNode(NamedNode value) {
		super.setGroupNode(value);

		updateContainer();

		if ((null != baseRegionPanel) && (baseRegionPanel instanceof ViewRegionPanel)) {
		    ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
		}

		identifyBadSettings(false);
	}

	
	/**
	 * Gives one entry per child of groupNode, in child order, each named by the master model. It
	 * returns an empty array when there is no group or no study name.
	 */
	protected String[] getProjectNames() {
		if (null == groupNode)
			return new String[0];

		String studyName = getStudyName();
		if (null == studyName)
			return new String[0];
		
		int dataCount = groupNode.getChildCount();
		String[] projectNames = new String[dataCount];
		NamedNode dataNode = null;
		
		for (int i = 0; i < dataCount; ++i) {
			dataNode = (NamedNode) groupNode.getChildAt(i);
			projectNames[i] = masterModel.getProjectName(dataNode);
		}
		return projectNames;
	}
	
	/**
	 * Forwards the model to all three sub-panels, which must already exist.
	 */
	public void setMasterModel(MasterModel value) {
		super.setMasterModel(value);

		peakAssignerPanel.setMasterModel(value);
		baseRegionPanel.setMasterModel(value);
		
		expListPanel.setMasterModel(value);
	}
	
	/**
	 * Replaces the assigner and, when a list and property node are present, binds it to the first
	 * experiment's Assigner node.
	 */
	public void setPeakAssignerPanel(PropertyPanel value) {
		peakAssignerPanel = value;

		if (null != peakAssignerPanel) {
			peakAssignerPanel.setMasterModel(masterModel);
			peakAssignerPanel.setStandAlone(false);

	        if ((null != expListPanel) && (null != propertyNode)) {
	            NamedNode dataNode = ((LinkedExpListPanel) expListPanel).getDataNode(0);
	            if (null != dataNode)
	                peakAssignerPanel.setPropertyNode(dataNode.getChildWithName("Assigner"));
	        }
		
			updateDimensions();
		}
	}
	
	public PropertyPanel getPeakAssignerPanel() {
		return peakAssignerPanel;
	}
	
	/**
	 * Reads linkedNode without a check, so it must be set. The local viewNode below shadows the
	 * field and leaves the cached view node unchanged; the panel is rebound only when a baseRegion
	 * node is found.
	 */
	public void setBaseRegionPanel(PropertyPanel value) {
		baseRegionPanel = value;

		if (null != baseRegionPanel) {
			baseRegionPanel.setMasterModel(masterModel);
			baseRegionPanel.setStandAlone(false);

            if (baseRegionPanel instanceof ViewRegionPanel) {
                ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
            }
        
			NamedNode windowViews = linkedNode.getChildWithName("windowViews");
		
			if (null != windowViews) {	
				NamedNode aNode = null;
				NamedNode viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
				if (null != viewNode) {
					aNode = viewNode.getChildWithName("baseRegion");
				}
				
				if (null != aNode) {
					baseRegionPanel.setPropertyNode(aNode);
				}
			}
		
			updateDimensions();
		}
	}
	public PropertyPanel getBaseRegionPanel() {
		return baseRegionPanel;
	}
	
	/**
	 * Binds the new list to the current property node, which may be null.
	 */
	public void setExpListPanel(PropertyPanel value) {
		expListPanel = value;
		if (null != expListPanel) {
			expListPanel.setMasterModel(masterModel);
			expListPanel.setStandAlone(false);
			expListPanel.setPropertyNode(propertyNode);
			
			updateDimensions();
		}
	}
	public PropertyPanel getExpListPanel() {
		return expListPanel;
	}

	/**
	 * Grows or shrinks the experiment list to the spinner count, keeping the last node last. New
	 * nodes are named after the second-to-last node when there are at least two, otherwise Exp-,
	 * and go in before the last node. With six nodes whose fifth is named A and a count of 8, A.1
	 * and A.2 go in at indices 5 and 6.
	 */
	public void stateChanged(ChangeEvent event) {
		if ((null == countSpinner) || (null == event) || (null == expListPanel))
			return;

		Object sourceObj = event.getSource();
		if (sourceObj != countSpinner)
			return;

		Object value = countSpinner.getValue();
		// A non-number spinner value throws IllegalStateException naming the value's class.
		if (!(value instanceof Number))
			throw new IllegalStateException(
				"value must be a Number not a " + ObjectFactory.className(value)
			);
		
		int spinnerCount = ((Number) value).intValue();

		int dataCount = ((LinkedExpListPanel) expListPanel).getDataSize();
		if (spinnerCount == dataCount)
			return;
		
		int size = Math.abs(spinnerCount - dataCount);
				
		if (spinnerCount > dataCount) {
	        String base = "Exp-";
	        
	        NamedNode prevNode = null;
	        if (dataCount > 1)
	            prevNode = ((LinkedExpListPanel) expListPanel).getDataNode(dataCount-2);
	        
	        if (null != prevNode)
	            base = prevNode.getName() + ".";
	            
			for (int i = 0; i < size; ++i) {
			    String name = base + String.valueOf(i + 1);
				((LinkedExpListPanel) expListPanel).insertDataNode(Math.max(dataCount - 1, 0) + i,name);
			}
		} else {
			// Each removal takes the node just before the last one: going from six nodes to four
			// removes index 4, then index 3.
			for (int i = 0; i < size; ++i)
				((LinkedExpListPanel) expListPanel).removeDataNode(dataCount - i - 2);
		}
		// Revalidates so the resized list is laid out again.
		revalidate();
		repaint();
	}
	
	/**
	 * Does nothing unless all three sub-panels exist; otherwise it clears each one's markups.
	 */
	public void clearSettingsMarkups() {
		if ((null == peakAssignerPanel) || (null == baseRegionPanel) ||
		    (null == expListPanel))
			return;
		if (peakAssignerPanel instanceof ConfirmSettings)
			((ConfirmSettings) peakAssignerPanel).clearSettingsMarkups();
		if (baseRegionPanel instanceof ConfirmSettings)
			((ConfirmSettings) baseRegionPanel).clearSettingsMarkups();
		if (expListPanel instanceof ConfirmSettings)
			((ConfirmSettings) expListPanel).clearSettingsMarkups();		
	}

	
    /**
     * Checks with usePropertyNode set to true.
     */
    public String identifyBadSettings() {
        return identifyBadSettings(true);
    }
    
	/**
	 * Clears markups, then checks in two stages. First the experiment list is checked and, if it
	 * passes and a linked node exists, the master model must accept the linked group; any failure
	 * here returns the message without checking the assigner or region panels. Returns HTML naming
	 * the study file and its problems, or null when none are found.
	 */
	public String identifyBadSettings(boolean usePropertyNode) {
		clearSettingsMarkups();
		boolean badSettings = false;
		StringBuilder details = new StringBuilder();
		details.append("<html><b>Missing/Inconsistent Settings for Study " +
		        	   configFileField.getText() + "</b><br><br>");

		if ((null != expListPanel) && (expListPanel instanceof ConfirmSettings)) {
			String buff = ((ConfirmSettings) expListPanel).identifyBadSettings(usePropertyNode);
			if (null != buff) {
				badSettings = true;
				details.append(buff);
				details.append("<br>");
			}			
		}
		// Set when no valid experiments exist; it switches the advice line to defining an
		// experiment.
		boolean noValidExps = false;	
		if (!badSettings && (null != linkedNode)) {
		    if (!masterModel.isValidLinkedGroup(linkedNode)) {
		        badSettings = true;
	            noValidExps = true;
	            details.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Warning No Valid Experiments were defined<br>");
	            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Must define at least 1 NMR Experiment.<br>");
                details.append("<br>");
		    }
		}
		
		if (badSettings) {
		    details.append("Select <b>Fix</b> to re-show and Edit Study Panel<br>");
		    if (noValidExps) {
		        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;On Study Panel Click a Data Button to define an NMR Exp.<br>");
		    } else {
		        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>");
    		}		
	        details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
	        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
	        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings<br>");
			details.append("</html>");
			return details.toString();
		}
		

		if ((null != peakAssignerPanel) && (peakAssignerPanel instanceof ConfirmSettings)) {
			String buff = ((ConfirmSettings) peakAssignerPanel).identifyBadSettings(usePropertyNode);
			if (null != buff) {
				badSettings = true;
				details.append(buff);
			}			
		}
		
		if ((null != baseRegionPanel) && (baseRegionPanel instanceof ConfirmSettings)) {
			String buff = ((ConfirmSettings) baseRegionPanel).identifyBadSettings(usePropertyNode);
			if (null != buff) {
				badSettings = true;
				details.append(buff);
			}			
		}

		if (badSettings) {
		    details.append("Select <b>Fix</b> to re-show and Edit Study Panel<br>");
		    if (noValidExps) {
		        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;On Study Panel Click a Data Button to define an NMR Exp.<br>");
		    } else {
		        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>");
    		}
	        details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
	        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
	        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings<br>");
			details.append("</html>");
			return details.toString();
		}
		
		return null;
	}
	
	/**
	 * Returns true at once when there are no problems. Otherwise it asks the user, offering Fix
	 * first and as the default; a true answer from questionReturnsOK makes this return false, and
	 * any other answer returns true.
	 */
	public boolean checkSettingsOK() {
		String text = identifyBadSettings(false);
		if (null == text)
			return true;
        String title = "Study Missing Molecule and/or Assign Table";
        String[] options = { "Fix", "Ignore" };
        Dimension compSize = new Dimension(500,240);
        if (AGuiBox.questionReturnsOK(text,title,options,"Fix",null,true,25,compSize)) {
			return false;
        }
		return true;
	}
}
