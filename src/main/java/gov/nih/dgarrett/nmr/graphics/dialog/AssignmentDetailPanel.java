/*
 * Combines three child views of one cloned peak: a selected-assignment panel, an
 * AssignerFilterPanel, and a results component built by a NewAssignResultsPanel factory. Setting
 * the peak passes it to each child and registers this panel as a listener on both the peak and the
 * filter panel. When the filter panel fires "results", the results component is recreated from the
 * factory. When the peak fires "assignment", the selected panel refreshes. The rebuildPanel flag
 * marks a replaced results component, so methods that check it call buildPanel only then.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;

public class AssignmentDetailPanel extends PropertyPanel implements ItemListener, PropertyChangeListener {
	
	protected       PeakPick                clonePeak      = null;

	protected       boolean                      useSplitPane      =     false;


	protected       SelectedAssignmentPanel      selectedPanel     = null;

	protected       AssignerFilterPanel          filterPanel       = null;

	protected       NewAssignResultsPanel        newAssignResults  = null;

	protected       JComponent                   resultsPanel      = null;

	protected boolean rebuildPanel = true;

	public AssignmentDetailPanel() {
		this ( BoxLayout.Y_AXIS, (NamedNode)null );
	}
	public AssignmentDetailPanel(int axis) {
		this ( axis, (NamedNode)null );
	}
	public AssignmentDetailPanel ( NamedNode propertyNode ) {
		this ( BoxLayout.Y_AXIS, propertyNode );
	}
	public AssignmentDetailPanel ( int axis, NamedNode propertyNode ) {
		super ( axis, propertyNode );	

		boxSize  = new Dimension ( 800, 16 );

		// When the instance is a subclass, no build happens in this constructor, so building is
		// left to later setter calls or the subclass.
		if ( this.getClass() == AssignmentDetailPanel.class ) {

			buildPanel();

		}

	}

	/*
	
	Make sure that each contained panel has the proper Dimensions.
	
	*/
	protected void updateDimensions() {

		// Sanity check
		if ( null == selectedPanel || null == filterPanel || null == resultsPanel ) {

			// Sizes are pushed only once all three child panels exist. Until then, the children
			// keep their own sizes.
			return;

		}
		
		selectedPanel.setBoxSize ( boxSize );
		filterPanel.setBoxSize ( boxSize );

		selectedPanel.setLabelSize ( labelSize );
		filterPanel.setLabelSize ( labelSize );

		// May not be a PropertyPanel, so only do if it is a PropertyPanel
		if ( resultsPanel instanceof PropertyPanel ) {

			((PropertyPanel)resultsPanel).setBoxSize ( boxSize );
			((PropertyPanel)resultsPanel).setLabelSize ( labelSize );

		}

	}
	
	protected void addPropertyComponents() {

		// Sanity check
		if ( null == selectedPanel || null == filterPanel || null == resultsPanel ) {

			// Nothing is laid out until all three children exist. rebuildPanel then stays true, so
			// the next setter that checks it builds again.
			return;

		}

		if ( useSplitPane ) {

			// Places the filter panel on the left and the results on the right. This pair sits
			// below selectedPanel in the vertical split, and a resize weight of 0.5 shares extra
			// space evenly between the sides.
			JSplitPane lowerSplit = new JSplitPane ( JSplitPane.HORIZONTAL_SPLIT, false, filterPanel, resultsPanel ) ;
			lowerSplit.setOneTouchExpandable ( true );
			lowerSplit.setDividerLocation ( 300 );
			lowerSplit.setResizeWeight ( 0.5 );

			JSplitPane upperSplit = new JSplitPane ( JSplitPane.VERTICAL_SPLIT, false, selectedPanel, lowerSplit ) ;
			upperSplit.setOneTouchExpandable ( true );
			upperSplit.setDividerLocation ( 300 );
			upperSplit.setResizeWeight ( 0.5 );

			add ( upperSplit );


		}
		else {

			add ( selectedPanel );
			add ( Box.createVerticalStrut ( 6 ) );
	
			add ( new JSeparator ( JSeparator.HORIZONTAL ) );
			add ( Box.createVerticalStrut ( 6 ) );
	
			Box aBox = Box.createHorizontalBox();
			aBox.add ( filterPanel );
			aBox.add ( Box.createHorizontalStrut ( 6 ) );
			aBox.add ( new JSeparator ( JSeparator.VERTICAL ) );
			aBox.add ( Box.createHorizontalStrut ( 6 ) );
	
			aBox.add ( resultsPanel );
	
			add ( aBox );

		}



		

		
		add ( Box.createVerticalStrut ( 6 ) );
		
		rebuildPanel = false;


	}











	public void updateContainer() {

		// The flag is raised while the children refresh and is cleared only after
		// setModified(false), so the reset runs with listenerMuted set.
		listenerMuted = true;


		if ( null != selectedPanel ) {

			selectedPanel.updateContainer();

		}

		if ( null != filterPanel ) {

			filterPanel.updateContainer();

		}

		setModified(false);

		listenerMuted = false;

	}


	public void saveProperties() {

		if ( null != selectedPanel ) {

			selectedPanel.saveProperties();

		}

		if ( null != filterPanel ) {

			filterPanel.saveProperties();

		}

		if ( null != resultsPanel && resultsPanel instanceof PropertyPanel ) {

			((PropertyPanel)resultsPanel).saveProperties();

		}


		super.saveProperties();

	}

	//
	// Update the resultsPanel's view of the filterPanel property
	//
	protected void updateResultsPanel() {

		// Sanity check
		if ( null == newAssignResults || null == filterPanel || null == clonePeak ) {

			return;

		}

		// Each call makes a fresh results component. The old one stays in the layout until
		// buildPanel runs, which the rebuildPanel flag set below triggers in the callers.
		resultsPanel = newAssignResults.newComponent( clonePeak );

		Dimension minSize = new Dimension ( 500, 100 );
		Dimension maxSize = new Dimension ( 700, 300 );
		Dimension prefSize = new Dimension ( 550, 250 );

		resultsPanel.setMinimumSize( minSize );
		resultsPanel.setMaximumSize( maxSize );
		resultsPanel.setPreferredSize( prefSize );

		rebuildPanel = true;

	}




	public void setClonePeak( PeakPick value ) {

		// Detach from the old peak first, so its "assignment" events stop reaching propertyChange.
		// A null value then leaves this panel with no peak and no listener, while the children
		// keep their previous peak.
		if ( null != clonePeak ) {

			clonePeak.removePropertyChangeListener( this );

		}

		clonePeak = value;

		if ( null == value )  return;

		if ( null != selectedPanel ) {

			selectedPanel.setClonePeak ( clonePeak );

		}

		if ( null != filterPanel ) {

			filterPanel.setClonePeak ( clonePeak );

		}


		// filterPanel.setClonePeak has already fired "results" to propertyChange with clonePeak
		// set, so the results component can be created there and again by updateResultsPanel
		// below.
		clonePeak.addPropertyChangeListener( this );

		updateContainer();
		updateResultsPanel();

		if ( rebuildPanel ) {

			buildPanel();
	
		}



	}

	public PeakPick getClonePeak() {
		return clonePeak;
	}


	//
	// Set the selectedPanel panel displaying details on the clonePeak
	// for the selected assignment
	//
	public void setSelectedPanel( SelectedAssignmentPanel value ) {
		selectedPanel = value;
		if ( null == selectedPanel ) {

			return;

		}

		if ( null != clonePeak ) {

			selectedPanel.setClonePeak ( clonePeak );

		}

		buildPanel();


	}

	public SelectedAssignmentPanel getSelectedPanel() {
		return selectedPanel;
	}

	//
	// Set the filterPanel panel that is used to select which
	// assignment rule and which assignment method are used
	// and their table results
	//
	public void setFilterPanel( AssignerFilterPanel value ) {

		if ( null != filterPanel ) {

			filterPanel.removePropertyChangeListener( this );

		}

		filterPanel = value;
		if ( null == filterPanel ) {

			return;

		}

		// Registered before setClonePeak, so the "results" event that the filter panel fires for
		// the peak reaches propertyChange.
		filterPanel.addPropertyChangeListener( this );

		if ( null != clonePeak ) {

			filterPanel.setClonePeak ( clonePeak );

		}

		if ( null != newAssignResults ) {

			// Either setter links the factory to the filter panel when the other is already
			// present, so the two setters may be called in any order.
			newAssignResults.setFilterPanel ( filterPanel );

		}


		buildPanel();


	}

	public AssignerFilterPanel getFilterPanel() {
		return filterPanel;
	}

	//
	// Set the newAssignResults factory that is used to create
	// the component displaying the filterPanel's results.
	//
	public void setNewAssignResults( NewAssignResultsPanel value ) {
		newAssignResults = value;
		if ( null == newAssignResults ) {

			return;

		}

		if ( null != filterPanel ) {

			newAssignResults.setFilterPanel ( filterPanel );

		}

		// updateResultsPanel changes nothing until filterPanel and clonePeak are also set, so
		// rebuildPanel keeps its earlier value in that case.
		updateResultsPanel();

		if ( rebuildPanel ) {

			buildPanel();
	
		}




	}

	public NewAssignResultsPanel getNewAssignResults() {
		return newAssignResults;
	}

	//
	// Return the component displaying the results
	//
	public JComponent getResultsPanel() {

		return resultsPanel;

	}

	/*
	
	Whether to lay out the contained panels in split panes
	
	*/
	public void setUseSplitPane( boolean value ) {
		
		// An unchanged value returns early and skips a needless rebuild.
		if ( value == useSplitPane ) {

			return;

		}

		useSplitPane = value;

		buildPanel();

	}
	public boolean isUseSplitPane() {
		return useSplitPane;
	}



	public void propertyChange( PropertyChangeEvent event ) {

		if ( null == event ) {

			return;

		}

		Object source = event.getSource();
		String name = event.getPropertyName(); 
		if ( null == source || null == name ) {

			return;

		}

		//
		// filterPanel changed the resultsPanel to display
		//
		if ( source == filterPanel && name.equals( "results" ) ) {

			// For example, picking another rule in the filter panel fires "results"; a new results
			// component is made here and the layout is rebuilt.
			updateResultsPanel();
			if ( rebuildPanel ) {

				buildPanel();

			}


		}
		//
		// Assignment selection has changed
		//
		else if ( null != selectedPanel && source instanceof PeakPick && name.equals( "assignment" ) ) {

			// Any PeakPick source passes this test, but only clonePeak has this panel registered
			// as a listener.
			selectedPanel.updateContainer();

		}

	}




}
