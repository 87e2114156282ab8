/*
 * Builds a Swing study panel with one row per linked group, each row holding group, view, model,
 * molecule and assign-table buttons above its experiment list panel, all scrolled beneath a fixed
 * header. checkCreateComponents sizes the per-row arrays to the data count, and
 * addPropertyComponents lays them out in rows. updatePropertyButtonActions attaches a ShowPanel
 * action to each model button, aimed at a rate table node under the cached "Rate Tables" node. The
 * "sameView" checkbox is read from and written to metadata on that node. updateCachedNodes has to
 * run first, since these steps and importProjects return or skip work while rateTablesNode is
 * null.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/** Study setup window that holds a collection of experiments panels, includes
 *	internal data objects for order of series and groups as well as controls
 *	for overall project properties including directories for templates
 *	and assign tables
 */
public class RelaxationStudyPanel extends LinkedGroupListPanel implements
	PropertyChangeListener, ItemListener	{
	
	/**
	 * Child named "Rate Tables" of propertiesNode, looked up again by updateCachedNodes; it stays
	 * null when propertiesNode is null or has no such child.
	 */
	protected NamedNode rateTablesNode = null;
	
	protected JLabel modelLabel = new JLabel("Model");
	
	/**
	 * One button per group row; componentsExists requires its length to match groupNodes, and
	 * checkCreateComponents replaces the whole array when the row count changes.
	 */
	protected JButton [] modelPanelButton = null;
	
	/**
	 * Its state is saved as boolean metadata "sameView" on rateTablesNode.
	 */
	protected JCheckBox sameView = new JCheckBox("Same View");
	
	/**	Default Constructor create an empty panel
	 */
	public RelaxationStudyPanel()	{
		this( BoxLayout.Y_AXIS, (NamedNode) null );
	}
	
	/**	Construct an empty panel along the specified axis
	 */
	public RelaxationStudyPanel( int axis )	{
		this(axis, (NamedNode) null );
	}
	
	public RelaxationStudyPanel( NamedNode propertyNode )	{
		this(BoxLayout.Y_AXIS, propertyNode );
	}
	
	public RelaxationStudyPanel(int axis, NamedNode propertyNode)	{
		super( axis, propertyNode );
		sameView.addItemListener(this);
		// Runs again now that sameView exists, so the checkbox starts unselected and disabled.
		setDefaultActions();
	}
	
	protected void setDefaultActions()	{
		// Field initializers run only after the super constructor returns, so any overridden call
		// made from it sees sameView as null; this guard skips the work in that case.
		if (null == sameView) return;
		super.setDefaultActions();
		sameView.setSelected( false );
		sameView.setEnabled(false);
	}
	
	public boolean componentsExists()	{
		if (!super.componentsExists()) return false;
		if (null == sameView) return false;
		if (null == modelPanelButton) return false;
		// Rows are matched by index, so a model button array of a different length than groupNodes
		// counts as not built.
		if (groupNodes.length != modelPanelButton.length) return false;
		return true;
	}
	
	protected void updatePropertyButtonActions()	{
		if (!componentsExists()) return;

		NamedNode rateTableNode;
		String linkedName, tableName;
		int i;
		
		// checkCreateComponents creates moleculeButtons and modelPanelButton with the same
		// dataCount, so both arrays share this row index.
		for (i=0; i<moleculeButtons.length; i++)	{
			ShowPanel showPanel = (ShowPanel)
				modelPanelButton[i].getAction();
			// An action is built only once per button, and an existing one is kept; with no rate
			// tables node the button is left without an action.
			if (null == showPanel && null != rateTablesNode)	{
				// Create Action
				showPanel = new ShowPanel(modelPanelButton[i].getText() );
				linkedName = groupNodes[i].getName();
				NamedNode dataNode = null;
				int expSize = expListPanels[i].getDataSize();
				int expID = 0;
				// Finds the first non-null data node in the row's experiment list; for example, if
				// getDataNode gives null, null, X, the loop stops after three steps with X, and
				// with zero items dataNode stays null.
				while (expID<expSize && null == dataNode)	{
					dataNode = expListPanels[i].getDataNode(expID);
					expID++;
				}
				tableName = ExpSeriesStudyPanel.bestTableName(dataNode,
					MasterModel.RATETABLES, null, linkedName, masterModel);
				showPanel.setPanelClassName(
					"gov.nih.dgarrett.jecand.graphics.dialog.RelaxModelPanel");
				showPanel.setTitle("Relax Model Properties Rate File "+tableName);
				// Reuses the rate table child with that name, or creates one under the rate tables
				// node.
				rateTableNode = rateTablesNode.getChildWithName(tableName);
				if (null == rateTableNode)
					rateTableNode = rateTablesNode.createNamedNode(masterModel,
						tableName, propertyNode.getParentNodeClass(), false);
				// The node is initialized before the action is given it, so the panel it opens
				// gets a prepared node.
				RelaxModelPanel.exportInitialize( masterModel, rateTableNode );
				showPanel.setTreeNode( rateTableNode );
				showPanel.setMasterModel( masterModel );
				modelPanelButton[i].setAction( showPanel );
				// setAction reconfigures the button from the action, so the label is set
				// afterward.
				modelPanelButton[i].setText( "Edit Model" );
			}	// Create the ShowPanel action for modelPanelButton[i]
		}	// For each modelPanelButton
		// The model actions are in place before the superclass updates its own property buttons.
		super.updatePropertyButtonActions();
	}
	
	/**	Overrides super class to include the sameView checkbox
	 */
	protected void addHeaderComponents( JComponent container,
	Dimension columnSize, Dimension displaySize, int moleculeIndent )	{
		// The first header row, with the three checkboxes, appears only when property buttons are
		// shown.
		if (!componentsExists()) return;
		if (displayPropertyButtons)	{
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut( moleculeIndent ));
			aBox.add( Box.createHorizontalStrut( 12 ) );
			aBox.add( sameView );
			aBox.add( Box.createHorizontalStrut( 20 ) );
			aBox.add( useProperties );
			aBox.add( Box.createHorizontalStrut( 12 ) );
			aBox.add( sameProperties );
			container.add(aBox);
			container.add(Box.createVerticalStrut(6));
		}

		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		groupNameLabel.setMinimumSize(columnSize);
		groupNameLabel.setMaximumSize(columnSize);
		groupNameLabel.setPreferredSize(columnSize);
		aBox.add(groupNameLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		viewLabel.setMinimumSize(columnSize);
		viewLabel.setMaximumSize(columnSize);
		viewLabel.setPreferredSize(columnSize);
		aBox.add(viewLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		// Matches the extra gap in addTableComponents so header labels line up with row buttons.
		aBox.add( Box.createHorizontalStrut(2*horizontalOffset) );
		if (displayPropertyButtons)	{
			modelLabel.setMinimumSize(columnSize);
			modelLabel.setMaximumSize(columnSize);
			modelLabel.setPreferredSize(columnSize);
			aBox.add(modelLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			moleculeLabel.setMinimumSize(columnSize);
			moleculeLabel.setMaximumSize(columnSize);
			moleculeLabel.setPreferredSize(columnSize);
			aBox.add(moleculeLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			assignTableLabel.setMinimumSize(columnSize);
			assignTableLabel.setMaximumSize(columnSize);
			assignTableLabel.setPreferredSize(columnSize);
			aBox.add(assignTableLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			// The column header row is added only with property buttons shown; otherwise the
			// labels are sized but not placed.
			container.add(aBox);
			container.add(Box.createVerticalStrut(4));
		}
		container.add(Box.createVerticalStrut(6));
		container.add(new JSeparator(JSeparator.HORIZONTAL));
		container.add(Box.createVerticalStrut(6));
	}
	
	/**
	 * Lays out one group row; the button row is added to the container only when property buttons
	 * are shown, while the experiment list always goes on its own box.
	 */
	protected void addTableComponents( JComponent container, Box rowBox,
	int rowID, Dimension columnSize, Dimension displaySize, int moleculeIndent)	{
		groupButtons[rowID].setMinimumSize(columnSize);
		groupButtons[rowID].setMaximumSize(columnSize);
		groupButtons[rowID].setPreferredSize(columnSize);
		rowBox.add(groupButtons[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		viewPanelButton[rowID].setMinimumSize(columnSize);
		viewPanelButton[rowID].setMaximumSize(columnSize);
		viewPanelButton[rowID].setPreferredSize(columnSize);
		rowBox.add(viewPanelButton[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		rowBox.add( Box.createHorizontalStrut(2*horizontalOffset) );
		if (displayPropertyButtons)	{
			modelPanelButton[rowID].setMinimumSize(columnSize);
			modelPanelButton[rowID].setMaximumSize(columnSize);
			modelPanelButton[rowID].setPreferredSize(columnSize);
			rowBox.add(modelPanelButton[rowID]);
			rowBox.add(Box.createHorizontalStrut(horizontalOffset));
			moleculeButtons[rowID].setMinimumSize(columnSize);
			moleculeButtons[rowID].setMaximumSize(columnSize);
			moleculeButtons[rowID].setPreferredSize(columnSize);
			rowBox.add(moleculeButtons[rowID]);
			rowBox.add(Box.createHorizontalStrut(horizontalOffset));
			assignTableButtons[rowID].setMinimumSize(columnSize);
			assignTableButtons[rowID].setMaximumSize(columnSize);
			assignTableButtons[rowID].setPreferredSize(columnSize);
			rowBox.add(assignTableButtons[rowID]);
			rowBox.add(Box.createHorizontalStrut(horizontalOffset));
			container.add(rowBox);
		}
		// A fresh box holds the experiment list, indented by three indents beneath the buttons.
		rowBox = Box.createHorizontalBox();
		rowBox.add(Box.createHorizontalStrut(3*indent));
		rowBox.add(expListPanels[rowID]);
		container.add(rowBox);
		container.add(Box.createVerticalStrut(horizontalOffset));
		container.add(new JSeparator(JSeparator.HORIZONTAL));
		container.add(Box.createVerticalStrut(6));
	}
	
	protected void addPropertyComponents()	{
		if (!componentsExists()) return;
		// Every column is 120 wide and label height; with horizontalOffset 10, moleculeIndent
		// becomes 130.
		Dimension columnSize = new Dimension(120, labelSize.height);
		Dimension displaySize = new Dimension(80, columnSize.height);
		int moleculeIndent;
		moleculeIndent = columnSize.width + horizontalOffset;
		
		// Warning Label
		String warningText = warningLabel.getText();
		// The red warning row is added only when the label has text.
		if (null != warningText && warningText.length() > 0)	{
			add(Box.createVerticalStrut(2));
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			warningLabel.setForeground( Color.red );
			aBox.add(Box.createHorizontalGlue());
			aBox.add(warningLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));
		}
		
		// Configuration File Section
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		configFileButton.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(configFileButton);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(configFileField);
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Study Properties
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

		// Locked Horizontal Header
		addHeaderComponents( this, columnSize, displaySize, moleculeIndent );
		
		// Scrollable Series and Groups
		Box scrollView = Box.createVerticalBox();
		// The scroll height is a number of row heights plus 8 each; with boxSize.height 20 it
		// ranges from 140 up to 840, and the preferred size is the maximum.
		Dimension minScrollSize = new Dimension( boxSize.width,
			5*(8+boxSize.height) );
		Dimension maxScrollSize = new Dimension(boxSize.width,
			30*(8+boxSize.height));
		// One row per group button, each drawn into the scrolled box.
		for (int i=0; i<groupButtons.length; i++)	{
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			addTableComponents( scrollView, aBox,
				i, columnSize, displaySize, moleculeIndent );
		}
		JScrollPane scrollPane = new JScrollPane( scrollView );
		// Rows are sized to boxSize.width, so only vertical scrolling is used.
		scrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
		scrollPane.setPreferredSize(maxScrollSize);
		add(scrollPane);
		add(Box.createVerticalStrut(6));
	}
	
	protected void updateCachedNodes()	{
		// Cleared first, so a node from an earlier tree is not kept when propertiesNode is now
		// null.
		rateTablesNode = null;
		super.updateCachedNodes();
		if (null == propertiesNode) return;
		rateTablesNode = propertiesNode.getChildWithName("Rate Tables");
	}
	
	/** Test for number of components in our current experiments list
	 *	and adjust the configuration if necessary
	 */
	protected void checkCreateComponents( int dataCount )	{
		int i;
		// Each array is rebuilt only when it is missing or its length differs from dataCount; a
		// rebuild drops the old buttons and any actions they held.
		if (null == groupButtons || groupButtons.length != dataCount)	{
			groupButtons = new JButton [dataCount];
			for (i=0; i<dataCount; i++) groupButtons[i] = new JButton();
		}
		if (null == viewPanelButton ||viewPanelButton.length != dataCount) {
				viewPanelButton = new JButton[dataCount];
				for (i=0; i<dataCount; i++)	viewPanelButton[i] = new JButton();
		}
		if (null == expListPanels || expListPanels.length != dataCount) {
				expListPanels = new RelaxExpListPanel[dataCount];
				for (i=0; i<dataCount; i++)	{
					expListPanels[i] = new RelaxExpListPanel();
					// The panel listens to every new experiment list for property changes.
					expListPanels[i].addPropertyChangeListener(this);
				}
				// Dimensions are updated only when the experiment lists are rebuilt.
				updateDimensions();
		}
		if (null == modelPanelButton ||
		modelPanelButton.length != dataCount)	{
			modelPanelButton = new JButton[dataCount];
			for (i=0; i<dataCount; i++)	{
				modelPanelButton[i] = new JButton();
				modelPanelButton[i].setEnabled(true);
			}
		}
		if (null == moleculeButtons ||
		moleculeButtons.length != dataCount)	{
			moleculeButtons = new JButton[dataCount];
			for (i=0; i<dataCount; i++)	moleculeButtons[i] = new JButton();
		}
		if (null == assignTableButtons ||
		assignTableButtons.length != dataCount)	{
			assignTableButtons = new JButton[dataCount];
			for (i=0; i<dataCount; i++)	assignTableButtons[i] = new JButton();
		}
		if (null == structureButtons ||
		structureButtons.length != dataCount)	{
			structureButtons = new JButton[dataCount];
			for (i=0; i<dataCount; i++)	structureButtons[i] = new JButton();
		}
	}
	
	protected void importProperties()	{
		super.importProperties();
		// The superclass import runs first; the checkbox is set only once components and the rate
		// tables node exist, with false when no metadata is stored.
		if (!componentsExists()) return;
		if (null == rateTablesNode) return;
		boolean value;
		value = rateTablesNode.getBooleanMetaData( "sameView", false );
		sameView.setSelected(value);
	}
	
	protected void exportProperties()	{
		super.exportProperties();
		// Without a rate tables node the checkbox state is not saved.
		if (null == rateTablesNode) return;
		rateTablesNode.putMetaData( "sameView", sameView.isSelected() );
	}
	
	protected void importProjects()	{
		// Every cached node and a non-empty group array are needed; any missing one ends the
		// import with no changes.
		if (null == propertyNode) return;
		if (null == experimentsNode) return;
		if (null == groupNodes) return;
		if (0 == groupNodes.length) return;
		if (null == linkedParentNode) return;
		if (null == rateTablesNode) return;
		
		int g;
		int dataCount;
		for (g=dataCount=0; g<groupNodes.length; g++)	{
			// Refills each group slot from the child at the same index of linkedParentNode; the
			// array length itself is not changed.
			groupNodes[g] = (NamedNode) linkedParentNode.getChildAt(g);
			if (null != groupNodes[g])	{
				String linkedName = groupNodes[g].getName();
				String [] projectNames = findProjects( linkedName );
				// The list passed with true is stored as "projects" on the group, on each of its
				// window views and on its rate table node.
				String [] definedProjectNames = findProjects(linkedName, true);
				dataCount = projectNames.length;
				groupNodes[g].setProperty( masterModel, "projects",
					definedProjectNames );
				NamedNode windowViews =
					groupNodes[g].getChildWithName("windowViews");
				int viewsCount = windowViews.getChildCount();
				for (int i=0; i<viewsCount; i++)	{
					NamedNode viewsNode = (NamedNode)
						windowViews.getChildAt(i);
					viewsNode.setProperty( masterModel, "projects",
						definedProjectNames);
				}
				
				NamedNode dataNode = null;
				int expSize = expListPanels[g].getDataSize();
				int expID = 0;
				// Same first-non-null data node search as in updatePropertyButtonActions, so both
				// pick the same table name.
				while (expID<expSize && null == dataNode)	{
					dataNode = expListPanels[g].getDataNode(expID);
					expID++;
				}
				String tableName = ExpSeriesStudyPanel.bestTableName(dataNode,
					MasterModel.RATETABLES, null, linkedName, masterModel);
				NamedNode rateTableNode = rateTablesNode.getChildWithName(
					tableName);
				// A missing rate table node is created only when a table name was found; otherwise
				// no node gets the projects list.
				if (null == rateTableNode && null != tableName)	{
					rateTableNode = rateTablesNode.createNamedNode(
						masterModel,tableName,
						propertyNode.getParentNodeClass(), false);
				}
				if (null != rateTableNode)	rateTableNode.setProperty( masterModel,
					"projects", definedProjectNames );
			}
		}
	}
	
	public void setModelLabelText( String value )	{
		modelLabel.setText( value );
	}
	
	public String getModelLabelText()	{
		return modelLabel.getText();
	}
	
	protected void updateEditView( int i )	{
		if (null == viewPanelButton) return;
		if (i<0) return;
		if (null == sameView) return;
		if (i >= viewPanelButton.length) return;
		if (null == viewPanelButton[i]) return;
		if (null == expListPanels) return;
		if (i >= expListPanels.length) return;
		boolean enabled = false;
		boolean useSameView = sameView.isSelected();
		// Row 0 can always edit its view, and other rows only when sameView is selected; in both
		// cases the row needs valid data, so with sameView off row 2 stays disabled.
		enabled = (0==i || useSameView) && expListPanels[i].isValidData();
		viewPanelButton[i].setEnabled( enabled );
		return;
	}
	
	public void itemStateChanged( ItemEvent itemEvent )	{
		// Events are ignored while the listener is muted or before useProperties exists.
		if (listenerMuted) return;
		if (null==itemEvent) return;
		if (null==useProperties) return;
		Object source = itemEvent.getSource();
		// The two property checkboxes refresh the property buttons, and a sameView toggle goes to
		// the no-argument updateEditView.
		if (source==useProperties || source==sameProperties) {
			updatePropertyButtons();
		} else if (source==sameView)	{
			updateEditView();
		}
		// Any event that gets past the guards marks the study modified, whatever its source.
		setModified(true);
	}
}
