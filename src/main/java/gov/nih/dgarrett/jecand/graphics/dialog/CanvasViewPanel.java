/*
 * A Swing property panel that edits one canvas view's settings stored on a NamedNode: whether the
 * view is shown, its window name, residue-jump auto zoom, the peak interpolation choice and a
 * nested view region. updateContainer loads node properties and metadata into the widgets with
 * listeners muted, and saveProperties writes them back, handing region settings to the
 * ViewRegionPanel child. The show-view checkbox drives the enabled state of the other widgets.
 * setPropertyNode rewires the interpolate button's ShowPanel action and the region's node and
 * project list whenever the node changes.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Builds on PropertyPanel and uses its inherited boxSize, labelSize, horizontalOffset, indent,
 * listenerMuted and masterModel state.
 */
public class CanvasViewPanel extends PropertyPanel
{
	/** <p>Whether to show or hide the canvas view</p> */
	protected JCheckBox				showView				= new JCheckBox("Show View");
	/** <p>The label for the window name</p> */
	protected JLabel				windowLabel				= new JLabel("Window Name");
	/** <p>The label showing the window name</p> */
	protected JLabel				windowNameLabel			= new JLabel("Canvas");
	/** <p>Whether to enable the auto zoom residue jump feature</p> */
	protected JCheckBox				autoZoom				= new JCheckBox("Enable Residue Jump AutoZoom");
	/** <p>The label for the button for selecting a peak interpolate option</p> */
	protected JLabel				interpolateLabel			= new JLabel("Peak Interpolate");
	/** <p>The button for invoking a panel for selecting a peak interpolate option</p> */
	protected JButton				interpolateButton		= new JButton("3 Point Parabola");
	/** <p>The panel for the view region</p> */
	protected ViewRegionPanel		viewRegion				= new ViewRegionPanel();
	
	public CanvasViewPanel()
	{
		// Defaults are a vertical box and no property node.
		this(BoxLayout.Y_AXIS,(NamedNode)null);
	}
	
	public CanvasViewPanel(int axis)
	{
		this(axis,(NamedNode)null);
	}
	
	public CanvasViewPanel(NamedNode propertyNode)
	{
		this(BoxLayout.Y_AXIS,propertyNode);
	}
	
	/**
	 * Field initializers run before this body, so the widgets exist when the update calls load
	 * them. buildPanel runs here only for an exact CanvasViewPanel, because a subclass's own field
	 * initializers have not run yet at this point.
	 */
	public CanvasViewPanel(int axis,NamedNode propertyNode)
	{
		super(axis,propertyNode);
		
		// The 32 pixel indent is the left strut on every row except show view, and it is taken off
		// the region's width in updateDimensions.
		this.indent = 32;
		this.viewRegion.setStripView(false);
		
		this.showView.addItemListener(this);
		this.updateDimensions();
		this.updateContainer();
		this.updateViewRegion();
		
		if(CanvasViewPanel.class==this.getClass())
			this.buildPanel();
	}
	
	protected void addPropertyComponents()
	{
		// Returns without adding anything if any of these fields is still null, as they would be
		// if called before this class's field initializers run.
		if(null==this.windowLabel || null==this.windowNameLabel || null==this.showView || null==this.viewRegion)
			return;
		
		Box aBox;
		// A 6 pixel gap separates the rows; the last row is followed by a 9 pixel strut instead.
		int spaceSize = 6;
		
		// Show view
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		aBox.add(this.showView);
		aBox.add(Box.createHorizontalGlue());
		this.add(aBox);
		this.add(Box.createVerticalStrut(spaceSize));
				
		// Window chooser
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		this.windowLabel.setMinimumSize(this.labelSize);
		this.windowLabel.setMaximumSize(this.labelSize);
		this.windowLabel.setPreferredSize(this.labelSize);
		aBox.add(Box.createHorizontalStrut(this.indent));
		aBox.add(this.windowLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		this.windowNameLabel.setMinimumSize(this.titleSize);
		this.windowNameLabel.setMaximumSize(this.titleSize);
		this.windowNameLabel.setPreferredSize(this.titleSize);
		aBox.add(this.windowNameLabel);
		this.add(aBox);
		this.add(Box.createVerticalStrut(spaceSize));
		
		// Auto zoom
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		aBox.add(Box.createHorizontalStrut(this.indent));
		aBox.add(this.autoZoom);
		aBox.add(Box.createHorizontalGlue());
		this.add(aBox);
		this.add(Box.createVerticalStrut(spaceSize));
		
		// Peak interpolate
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		aBox.add(Box.createHorizontalStrut(this.indent));
		this.interpolateLabel.setMinimumSize(this.labelSize);
		this.interpolateLabel.setMaximumSize(this.labelSize);
		this.interpolateLabel.setPreferredSize(this.labelSize);
		aBox.add(this.interpolateLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		aBox.add(this.interpolateButton);
		aBox.add(Box.createHorizontalGlue());
		this.add(aBox);
		this.add(Box.createVerticalStrut(spaceSize));
				
		// view region
		aBox = Box.createHorizontalBox();
		aBox.add(Box.createHorizontalStrut(this.indent));
		aBox.add(this.viewRegion);
		this.add(aBox);
		this.add(Box.createVerticalStrut(9));
		
		return;
	}

	protected void updateDimensions()
	{
		if(null==this.viewRegion || null==this.boxSize)
			return;
		
		// The region sits after the indent strut, so its width is reduced by it: a 400x24 box with
		// indent 32 gives 368x24, and the region's right edge lines up with the other rows.
		Dimension childPropBoxSize = new Dimension(this.boxSize.width-this.indent,this.boxSize.height);
		this.viewRegion.setBoxSize(childPropBoxSize);
		this.viewRegion.setLabelSize(this.labelSize);
	}
	
	/**
	 * <p>Synchronize this panel with its associated property node</p>
	 */
	public void updateContainer()
	{
		if(null==this.propertyNode || null==this.showView || null==this.windowNameLabel || null==this.viewRegion)
			return;
		
		// Muting makes itemStateChanged ignore the setSelected calls below, and setModified(false)
		// at the end marks the freshly loaded state as unmodified.
		this.listenerMuted = true;
		String viewName = (String)this.propertyNode.getProperty("viewName");
		if(null!=viewName && 0!=viewName.length())
			this.showView.setText("Show View:  " + viewName);
		else
			this.showView.setText("Show View");
		// Missing metadata defaults to true, so a view with no "enabled" entry is shown.
		boolean viewEnabled = this.propertyNode.getBooleanMetaData("enabled",true);
		this.showView.setSelected(viewEnabled);
		
		this.setWindowNameText((String)this.propertyNode.getProperty("windowName"));
		boolean autoZoomEnabled = this.propertyNode.getBooleanMetaData("autoZoomEnabled",true);
		this.autoZoom.setSelected(autoZoomEnabled);
		String peakInterpolater = (String)this.propertyNode.getProperty("peakInterpolater");
		// A null or unknown value falls back to "3 Point Parabola", so the button only ever shows
		// one of the two known names.
		if(null==peakInterpolater || (!peakInterpolater.equals("3 Point Parabola") && !peakInterpolater.equals("Contour Average")))
			peakInterpolater = "3 Point Parabola";
		this.interpolateButton.setText(peakInterpolater);
		this.viewRegion.updateContainer();
		
		// The enabled state is applied directly here because the muted listener will not do it.
		this.setEnabled(this.showView.isSelected());
		this.updateButtonActions();
		
		this.setModified(false);
		this.listenerMuted = false;
	}
	
	protected void exportShowView()
	{
		if(null==this.propertyNode || null==this.viewRegion)
			return;
		
		// The flag is written to this node and to a sibling named viewName plus "@Table", e.g.
		// "HSQC" gives "HSQC@Table"; the sibling is skipped if viewName is null, there is no
		// parent, or no such child exists.
		Boolean isEnabled = new Boolean(this.showView.isSelected());
		this.propertyNode.putMetaData("enabled",isEnabled);
		String viewAtTable = null;
		String viewName = (String)this.propertyNode.getProperty("viewName");
		if(null!=viewName)
			viewAtTable = viewName + "@Table";
		NamedNode viewAtTableNode = null;
		NamedNode aNode = (NamedNode)this.propertyNode.getParent();
		if(null!=viewAtTable && null!=aNode)
			viewAtTableNode = aNode.getChildWithName(viewAtTable);
		if(null!=viewAtTableNode)
			viewAtTableNode.putMetaData("enabled",isEnabled);
	}
	
	public void saveProperties()
	{
		if(null==this.propertyNode || null==this.viewRegion || null==this.autoZoom)
			return;
		
		// Region settings are saved first, then the show-view and auto zoom metadata, and finally
		// the superclass's own properties.
		this.viewRegion.saveProperties();
		this.exportShowView();
		this.propertyNode.putMetaData("autoZoomEnabled",this.autoZoom.isSelected());
		super.saveProperties();
	}
	
	protected void updateButtonActions()
	{
		if(null==this.propertyNode || null==this.interpolateButton)
			return;
		
		Action action = null;
		
		// The ShowPanel action is created only on the first call; later calls reuse it and only
		// refresh its panel class, title, node and master model.
		action = this.interpolateButton.getAction();
		if(null==action)
		{
			ShowPanel showPanel = new ShowPanel(this.interpolateButton.getText());
			this.interpolateButton.setAction(showPanel);
			// When the dialog is confirmed, the chosen value is copied from the
			// PeakInterpolatePanel into the button text.
			showPanel.setOkAction(new AbstractAction()
			{
				public void actionPerformed(ActionEvent actionEvent)
				{
					Object source = actionEvent.getSource();
					// Events from any other source are ignored and leave the button text
					// unchanged.
					if(source instanceof PeakInterpolatePanel)
					{
						PeakInterpolatePanel interpolatePanel = (PeakInterpolatePanel)source;
						CanvasViewPanel.this.interpolateButton.setText(interpolatePanel.getInterpolateChooserValue());
					}
				}
			});
			action = showPanel;
		}
		
		if(action instanceof ShowPanel)
		{
			ShowPanel showPanel = (ShowPanel)action;
			showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpolatePanel");
			showPanel.setTitle("Peak Pick Options");
		}
		if(action instanceof WithNamedNode)
			((WithNamedNode)action).setTreeNode(this.propertyNode);
		// The master model is passed on only once one has been set.
		if(null!=this.masterModel && action instanceof WithMasterModel)
			((WithMasterModel)action).setMasterModel(this.masterModel);
	}
	
	protected void updateViewRegion()
	{
		if(null==this.propertyNode || null==this.viewRegion)
			return;
			
		// The region edits the "baseRegion" child; if there is none, the region keeps whatever
		// node it had before.
		NamedNode baseRegionNode = this.propertyNode.getChildWithName("baseRegion");
		if(null!=baseRegionNode)
			this.viewRegion.setPropertyNode(baseRegionNode);
		
		NamedNode parentNode = (NamedNode)this.propertyNode.getParent();
		// The project list comes from the grandparent's "projects" property; without a grandparent
		// or with a null list, the region's projects are left as they were.
		NamedNode linkedNode = (null!=parentNode) ? (NamedNode)parentNode.getParent() : null;
		if(null!=linkedNode)
		{
			String[] projects = (String[])linkedNode.getProperties("projects");
			if(null!=projects)
				this.viewRegion.setProjects(projects);
		}
	}
	
	public void setPropertyNode(NamedNode value)
	{
		// The superclass stores the new node first, so the action and region are rewired against
		// it.
		super.setPropertyNode(value);		
		this.updateButtonActions();
		this.updateViewRegion();
	}
	
	public void setBoxSize(Dimension value)
	{
		super.setBoxSize(value);
		this.updateDimensions();
	}
	
	public void setLabelSize(Dimension value)
	{
		super.setLabelSize(value);
		this.updateDimensions();
	}
	
	/**
	 * Disabling cascades to every editing widget and the region, so a hidden view cannot be
	 * edited.
	 */
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);
		this.windowLabel.setEnabled(value);
		this.windowNameLabel.setEnabled(value);
		this.autoZoom.setEnabled(value);
		this.interpolateLabel.setEnabled(value);
		this.interpolateButton.setEnabled(value);
		this.viewRegion.setEnabled(value);
	}

	public void setWindowNameText(String value)
	{
		if(null==this.windowNameLabel)
			return;
		this.windowNameLabel.setText(value);
	}
	
	public String getWindowNameText()
	{
		if(null==this.windowNameLabel)
			return null;
		return this.windowNameLabel.getText();
	}
	
	public void setStripView(boolean value)
	{
		if(null==this.viewRegion)
			return;
		this.viewRegion.setStripView(value);
	}
	
	public boolean isStripView()
	{
		if(null==this.viewRegion)
			return false;
		return this.viewRegion.isStripView();
	}
	
	public void itemStateChanged(ItemEvent itemEvent)
	{
		super.itemStateChanged(itemEvent);
		if(this.listenerMuted || null==itemEvent || null==this.showView)
			return;
		Object sourceObj = itemEvent.getSource();
		if(sourceObj==this.showView)
		{
			// Runs after the superclass handler and is skipped while updateContainer has listeners
			// muted; setEnabled is called only when the checkbox and the panel disagree, which
			// avoids a redundant cascade.
			if(this.showView.isSelected()!=this.isEnabled())
				this.setEnabled(this.showView.isSelected());
		}
	}
}
