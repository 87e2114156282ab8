package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.assignment.actions.CloneAutoAssignResults;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Lists the filters of the assigner chain picked in ruleChooser, one row each: an on/off checkbox,
 * a name, and a radio button showing the size of that filter's results table. A filter is any
 * action placed directly before a CloneAutoAssignResults in the chain.
 */
public class AssignerFilterPanel extends PropertyPanel implements ItemListener {
	
	protected       PeakPick     clonePeak         = null;
	protected       ActionChain[]   assigners        = null;
	protected 		int          assignerIndx      = -1;

	protected       ChainableAction[]          assignFilters     = null;
	protected       Table[]       results   = null;
	protected       int          resultsIndx       = -1;
	
	// boolean to indicate that panel needs to be rebuilt next time Components updated.
	protected boolean rebuildPanel = true;
	
	// External Components
	protected JLabel            ruleLabel        = new JLabel ("Assigner Rule");
	protected FixedWidthComboBox     ruleChooser        = new FixedWidthComboBox(15, new String[0]);
	
	// Labels (Column Labels)
	protected JLabel          enabledColumnLabel        = new JLabel ("On");
	protected JLabel          filterColumnLabel         = new JLabel ("Filter Name");
	protected JLabel          resultsColumnLabel        = new JLabel ("Results");
	
	// AutoAssignPeak Filters Components, one per entry of assignFilters
    protected JCheckBox[]   enabledChooser     = null;
   protected JLabel[]       filterNameLabel    = null;
   protected JRadioButton[]   resultsButton      = null;
   protected ButtonGroup      resultsButtonGroup = new ButtonGroup();

	public AssignerFilterPanel() {
		this ( BoxLayout.Y_AXIS, (NamedNode)null );
	}
	public AssignerFilterPanel(int axis) {
		this ( axis, (NamedNode)null );
	}
	public AssignerFilterPanel ( NamedNode propertyNode ) {
		this ( BoxLayout.Y_AXIS, propertyNode );
	}
	public AssignerFilterPanel ( int axis, NamedNode propertyNode ) {
		super ( axis, propertyNode );	
		
		ruleChooser.addItemListener(this);

		boxSize = new Dimension ( 200, 16 );
		
	}

	/**
	 * True only when every per-row array is non-null, non-empty and as long as assignFilters.
	 * addPropertyComponents draws nothing otherwise.
	 */
	public boolean componentsExists() {
		if ( null != assigners && null != clonePeak &&
			 null != assignFilters && 0 != assignFilters.length   &&
			 null != results && 0 != results.length   &&
			 null != filterNameLabel && 0 != filterNameLabel.length   &&
			 null != enabledChooser && 0 != enabledChooser.length   &&
			 null != resultsButton && 0 != resultsButton.length   &&
			 assignFilters.length == results.length &&
			 assignFilters.length == filterNameLabel.length &&
			 assignFilters.length == enabledChooser.length &&
			 assignFilters.length == resultsButton.length ) {

			 return true;

		}

		return false;

	}


	protected void addPropertyComponents() {
		
		if ( !componentsExists() ) {

			return;

		}


		Dimension boxRowSize;
		Dimension enabledSize  = new Dimension ( 30, labelSize.height );
		Dimension filterSize   = new Dimension ( 280, labelSize.height );		
		Dimension resultsSize  = new Dimension ( 50, labelSize.height );		

		// Dynamically calculate the required box size
		int rowWidth =  2 * horizontalOffset +  enabledSize.width + filterSize.width + resultsSize.width;
		boxRowSize  = new Dimension ( rowWidth, labelSize.height );

		// Box size is large enough for a row of the panel
		boxSize = new Dimension ( rowWidth, labelSize.height );
		
		//
		// AssignerRule Chooser
		//
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize ( boxSize );
		aBox.setMaximumSize ( boxSize );
		aBox.setPreferredSize ( boxSize );
		aBox.add ( ruleLabel );
		aBox.add ( Box.createHorizontalStrut ( horizontalOffset ));
		aBox.add ( ruleChooser );			
		aBox.add ( Box.createHorizontalStrut ( horizontalOffset ));
		add ( aBox );				
		
		add ( Box.createVerticalStrut ( 6 ) );
		
		//
		// Column Labels
		//
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize ( boxSize );
		aBox.setMaximumSize ( boxSize );
		aBox.setPreferredSize ( boxSize );

		// Enable checkbox column label
		enabledColumnLabel.setMinimumSize ( enabledSize );
		enabledColumnLabel.setMaximumSize ( enabledSize );		
		enabledColumnLabel.setPreferredSize ( enabledSize );		
		aBox.add ( enabledColumnLabel );
		



		aBox.add ( Box.createHorizontalStrut ( horizontalOffset ));

		// AssignFilter name column
		filterColumnLabel.setMinimumSize ( filterSize );
		filterColumnLabel.setMaximumSize ( filterSize );
		filterColumnLabel.setPreferredSize ( filterSize );
		aBox.add ( filterColumnLabel );



		aBox.add ( Box.createHorizontalStrut ( horizontalOffset ));

		// Results column label
		resultsColumnLabel.setMinimumSize ( resultsSize );
		resultsColumnLabel.setMaximumSize ( resultsSize );
		resultsColumnLabel.setPreferredSize ( resultsSize );
		aBox.add ( resultsColumnLabel );



		add ( aBox );


		add ( Box.createVerticalStrut ( 6 ) );

		//
		// Filter Components
		//
		
		Box   scrollView      = Box.createVerticalBox();
		
		for ( int i = 0 ; i < enabledChooser.length ; i++ ) {

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize ( boxRowSize );
			aBox.setMaximumSize ( boxRowSize );
			aBox.setPreferredSize ( boxRowSize );

			// Enable Checkbox
			enabledChooser[i].setMinimumSize ( enabledSize );
			enabledChooser[i].setMaximumSize ( enabledSize );
			enabledChooser[i].setPreferredSize ( enabledSize );
			aBox.add ( Box.createHorizontalStrut ( 0 ));
			aBox.add ( enabledChooser[i]  );			

			aBox.add ( Box.createHorizontalStrut ( horizontalOffset ));

			// Filter Name
			filterNameLabel[i].setMinimumSize ( filterSize );
			filterNameLabel[i].setMaximumSize ( filterSize );
			filterNameLabel[i].setPreferredSize ( filterSize );
			aBox.add ( filterNameLabel[i] );


			aBox.add ( Box.createHorizontalStrut ( horizontalOffset ));

			// Results button
			resultsButton[i].setMinimumSize ( resultsSize );
			resultsButton[i].setMaximumSize ( resultsSize );
			resultsButton[i].setPreferredSize ( resultsSize );										
			aBox.add ( resultsButton[i] );

			aBox.add ( Box.createHorizontalGlue() );

			scrollView.add ( aBox );
			scrollView.add ( Box.createVerticalStrut ( 6 ) );

		}



		//
		// Box to fit of the auto assign filter table plus some of the clonePeakPanel
		//
		Dimension minScrollSize = new Dimension (  boxSize.width + 20, 12*(8 + boxSize.height ) ) ;
		Dimension maxScrollSize = new Dimension (  boxSize.width + 20, 12*(8 + boxSize.height ) ) ;
		JScrollPane scrollPane = new JScrollPane ( scrollView );


		// Rows have a fixed width, so only vertical scrolling is allowed.
		scrollPane.setHorizontalScrollBarPolicy ( 	JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		scrollPane.setMinimumSize ( minScrollSize );	
		add ( scrollPane ); 
		add ( Box.createVerticalStrut ( 6 ) );

		// Cleared here, so later updates that reuse the rows skip buildPanel.
		rebuildPanel = false;

	}






	public void updateContainer() {

		if ( null == propertyNode ) {

			return;

		}

		setModified(false);


	}


	public void saveProperties() {

		if ( null == propertyNode ) {

			return;

		}

		super.saveProperties();

	}

	/**
	 * Replaces the entries with one per assigner and selects the first if nothing is selected. The label uses
	 * the first non-null experiment name, e.g. "X" gives "X Assigner ".
	 */
	protected void initRuleChooser() {

		if ( null == assigners || 0 == assigners.length ) {

			return;

		}

		if ( null == ruleChooser ) {

			ruleChooser = new FixedWidthComboBox();

		}

		ruleChooser.removeAllItems();

		String       assignExpName = null;
		String       expName       = null;

		//
		// Get the list of assign rules
		//
		for ( int i = 0 ; i < assigners.length ; i++ ) {

			Object ruleName = assigners[i].getValue ( "AssignRuleName" ); 
			ruleChooser.addItem ( ruleName );

			expName = (String) assigners[i].getValue ( "AssignExpName" ); 
			if ( null != expName && null == assignExpName ) {

				assignExpName = expName + " Assigner ";

			}

		}

		if ( null != assignExpName ) {

			ruleLabel.setText ( assignExpName );

		}
		else {

			ruleLabel.setText ( "Assigner Rule" );

		}

		if ( ruleChooser.getItemCount() > 0 && ruleChooser.getSelectedIndex() < 0 ) {

			ruleChooser.setSelectedIndex ( 0 );

		}



	}

	/**
	 * Recomputes the selected chain's filters and results. Only assignerIndx, assignFilters and
	 * results are reset first, so any early return leaves the old row components in place.
	 */
	protected void updateAssignFilters() {

		//
		// Reset panel parameters
		//
		results = null;
		assignerIndx       = -1;
		assignFilters      = null;


		//
		// Sanity Check
		//
		if ( null == assigners || assigners.length < 1 ) {

			return;

		}


		//
		// Get the selected assigner
		// 
		assignerIndx = 0;
		if ( null != ruleChooser ) {

			assignerIndx = ruleChooser.getSelectedIndex();

		}

		// A missing or empty chain leaves assignFilters null, which hides the rows.
		if ( assignerIndx < 0 || assignerIndx >= assigners.length || null == assigners[assignerIndx] || 0 == assigners[assignerIndx].size() ) {
		

			return;

		}


		//
		// Extract each of the AutoAssignPeak Filters
		// into a single array for the additional setup
		// for its display in the GUI
		//

		// ActionLink preceding the CloneAutoAssignResults action 
        ChainableAction          prevAction = null;

		// Temporary ArrayList to hold the AutoAssignPeak filters
		ArrayList<ChainableAction>  filters  = new ArrayList<ChainableAction>(30);

		// An action counts as a filter only when the next action in the chain is a
		// CloneAutoAssignResults. The results array is taken from the first such action only, and
		// every filter indexes into it.
		Iterator iter = assigners[assignerIndx].iterator();
		while ( iter.hasNext() ) {

			ChainableAction test = (ChainableAction)iter.next();

			if ( null != prevAction && test instanceof CloneAutoAssignResults ) {

				// AutoAssignPeak Filter
				filters.add( prevAction );

				// ActionLink containing the result
				if ( null == results ) {

					results = ((CloneAutoAssignResults)test).getResults();

				}

			}

			prevAction = test;

		}



		//
		// Sanity check to ensure that the filter and results
		// match up correctly.
		//
		if ( 0 == filters.size() || null == results ||  ( results.length != filters.size() ) ) {

			return;

		}


		//
		// Convert the ArrayList to an array
		//
		assignFilters = filters.toArray ( new ChainableAction[filters.size()] );

		// If the row components already match the filter count, they are reused with new values
		// and the panel is not rebuilt.
		if ( null != enabledChooser && null != filterNameLabel && null != resultsButton && 
	 		enabledChooser.length == assignFilters.length &&
	 		filterNameLabel.length == assignFilters.length &&
	 		resultsButton.length == assignFilters.length ) {

			// Update existing filter components
			String      nameText;
			boolean isOn;
			for ( int i = 0 ; i < assignFilters.length ; i++ ) {
		
				// Clear All results
				results[i] = null;
				
				if ( null != assignFilters[i] ) {
					
					if ( assignFilters[i] instanceof AbstractAssignerLink ) {
						
						isOn = ((AbstractAssignerLink)assignFilters[i]).isFilterOn();
						
					}
					else {
						
						isOn = assignFilters[i].isLinkEnabled();
						
					}

					enabledChooser[i].setSelected( isOn );

					nameText = String.format( "%1d. %s", i+1, assignFilters[i].toString() );
				}
				else {

					nameText = String.format( "%1d. null", i+1 );

				}

				filterNameLabel[i].setText ( nameText );

				// Results button value gets updated by updateResults()

			}

			if ( assignFilters.length > 0 ) {

				// Selecting a button notifies itemStateChanged, which moves resultsIndx to the
				// last row. If that button was already selected, no event fires and resultsIndx
				// stays as it was.
				resultsButton[assignFilters.length-1].setSelected ( true );

			}


			return;

		}

		//
		// Create new components
		//
		rebuildPanel = true;
		enabledChooser = new JCheckBox[assignFilters.length];
		filterNameLabel = new JLabel[assignFilters.length];

		// Remove each ButtonModel to ensure that old button grp is not used.
		if ( null != resultsButton ) {

			for ( int i = 0 ; i < resultsButton.length ; i++ ) {

				resultsButtonGroup.remove( resultsButton[i] );

			}

		}

		// Create the new results buttons
		resultsButton = new JRadioButton[assignFilters.length];
		resultsIndx = assignFilters.length-1;


		// Create and populate new AutoAssignPeak Filters components for display
		String      nameText;
		for ( int i = 0 ; i < assignFilters.length ; i++ ) {
		
			// Clear All results
			results[i] = null;

			enabledChooser[i] = new JCheckBox(  );

			if ( null != assignFilters[i] ) {
				
				boolean isOn;
				
				if ( assignFilters[i] instanceof AbstractAssignerLink ) {
					
					isOn = ((AbstractAssignerLink)assignFilters[i]).isFilterOn();
					
				}
				else {
					
					isOn = assignFilters[i].isLinkEnabled();
					
				}

				enabledChooser[i].setSelected( isOn );

				nameText = String.format( "%1d. %s", i+1, assignFilters[i].toString() );
			}
			else {

				nameText = String.format( "%1d. null", i+1 );

			}

			enabledChooser[i].addItemListener(this);

			filterNameLabel[i] = new JLabel( nameText );

			resultsButton[i] = new JRadioButton();
			resultsButton[i].addItemListener(this);
			resultsButtonGroup.add( resultsButton[i] );

			// Results button value gets updated by updateResults()

		}

		if ( assignFilters.length > 0 ) {

			resultsButton[assignFilters.length-1].setSelected ( true );

		}

	}





	/**
	 * Reruns the selected assigner on the clone peak so that every filter's table is refilled.
	 */
	public void runAssignFilter() {

		//
		// Sanity Check
		//
		if ( null == assigners || null == clonePeak || assignerIndx < 0 || 
		     assignerIndx >= assigners.length || null == results || null == assigners[assignerIndx] ) {

			return;

		}


		//
		// Initialize PeakPick variables
		// This is a clone peak, not the main peak
		//
		clonePeak.initAutoAssignment ( assigners.length );
		clonePeak.initWrapConvert ( clonePeak.getPosition().getDataSize() );


		//
		// Set variables for this experiment properly
		//
		clonePeak.setAssignerIndx( assignerIndx );
		

		//
		// Requery the assigner
		//
		ActionEvent actionEvent = new ActionEvent ( clonePeak, ActionEvent.ACTION_PERFORMED, "AssignPeak" );
		assigners[assignerIndx].actionPerformed ( actionEvent );	

		// Reselect this assigner, because it may have been changed
		// by querying the assigner
		clonePeak.setAssignerIndx( assignerIndx );


		//
		// Update the PeaPick's auto-assignment
		//
		updatePeakAutoAssign();

	}


	//
	// Set the clonePeak's autoAssignments to the table from the current results
	// User manually selected the table from (ResultsIndx).
	//
	protected void updatePeakAutoAssign() {

		//
		// Sanity Check
		//
		if ( null == results || null == clonePeak || assignerIndx < 0 || 
		     assignerIndx >= assigners.length  || resultsIndx < 0 || 
			 resultsIndx >= results.length  ) {

			return;

		}

		//
		// Update the PeakPick's auto-assignment
		//
		clonePeak.setAutoAssignment( assignerIndx, results[resultsIndx] );

	}

	/**
	 * Requeries, then labels each results button with its table's row count.
	 */
	public void updateResults() {

		//
		// Sanity Check
		//
		if ( null == resultsButton || null == results || results.length != resultsButton.length ||
		     null == clonePeak || null == assigners || assignerIndx < 0 || assignerIndx >= assigners.length ) {

			return;

		}	

		//
		// Requery the assigner to get all of its results
		//
		runAssignFilter();

		//
		// Update the button names to the current auto-assignment results
		//
		int          size;
		for ( int i = 0 ; i < results.length ; i++ ) {

			size = ( null == results[i] ) ? 0 : results[i].size();
			resultsButton[i].setText( String.valueOf( size )  );
			
		}
	

	}
 







	/**
	 * A null peak is stored, but nothing is requeried.
	 */
	public void setClonePeak( PeakPick value ) {
		clonePeak = value;
		if ( null == value )  return;
		

		// Requery the assigner for the new peak
		updateResults();
		updatePeakAutoAssign();

		// Passing null as the old value makes the event fire even when results is the same array
		// as before.
		firePropertyChange( "results", null, results );

		if ( rebuildPanel ) {

			buildPanel();

		}
	}

	public PeakPick getClonePeak() {
		return clonePeak;
	}

	/**
	 * The order matters: the chooser must be filled before updateAssignFilters reads its
	 * selection, and the results must exist before the peak's auto-assignment is set.
	 */
	public void setAssigners( ActionChain[] value ) {
		assigners = value;
		
		// Update the table
		initRuleChooser();
		updateAssignFilters();
		updateResults();
		updatePeakAutoAssign();
		firePropertyChange( "results", null, results );

		if ( rebuildPanel ) {

			buildPanel();

		}


	}

	public ActionChain[] getAssigners() {
		return assigners;
	}

	public Table[] getResults() {
		return results;
	}

	public Table getResults( int i ) {
		if ( null == results || i < 0 || i >= results.length ) {

			return null;

		}

		return results[i];

	}

	/**
	 * Returns the table of the selected results button, or null. It assumes resultsButton is at
	 * least as long as results.
	 */
	public Table getSelectedResults() {
		if ( null == results ) {

			return null;

		}

		for ( int indx = 0 ; indx < results.length ; indx++ ) {

			if ( resultsButton[indx].isSelected() ) {

				return results[indx];

			}

		}
			

		return null;

	}

	public void setEnabledColumnLabelText ( String value ) {
		enabledColumnLabel.setText( value );
	}

	public String getEnabledColumnLabelText ( ) {
		return enabledColumnLabel.getText( );
	}
	public void setFilterColumnLabelText ( String value ) {
		filterColumnLabel.setText( value );
	}

	public String getFilterColumnLabelText ( ) {
		return filterColumnLabel.getText( );
	}
	public void setResultsColumnLabelText ( String value ) {
		resultsColumnLabel.setText( value );
	}

	public String getResultsColumnLabelText ( ) {
		return resultsColumnLabel.getText( );
	}

	public int getFilterSize(  ) {

		if ( null == assignFilters ) return 0;

		return assignFilters.length;

	}

	/**
	 * Returns the row of a checkbox or results button, or -1 for anything else. It has a side
	 * effect: a results button also becomes the current resultsIndx. It assumes resultsButton is
	 * at least as long as enabledChooser.
	 */
	protected int getSourceIndx( Object source ) {

		if ( null == enabledChooser || null == resultsButton || !( source instanceof AbstractButton ) ) {

			return -1;

		}


		for ( int i = 0 ; i < enabledChooser.length ; i++ ) {

			if ( source == enabledChooser[i] ) {

				return i;

			} 
			else if ( source == resultsButton[i] ) {

				resultsIndx = i;
				return i;

			}

		}

		return -1;


	}


	
	
	// Handle ItemEvents (rule chooser, check boxes and results buttons)
	public void itemStateChanged(ItemEvent itemEvent) {

		// listenerMuted suppresses reactions while values are pushed in programmatically.
		if ( listenerMuted || null == itemEvent) return;


		Object source = itemEvent.getSource();
		if ( null == source ) return;

		//
		// AssignRule combobox
		//
		if ( source == ruleChooser ) {

			updateAssignFilters();
			updateResults();
			updatePeakAutoAssign();
			firePropertyChange( "results", null, results );

			if ( rebuildPanel ) {

				buildPanel();
	
			}
	
			setModified( true );		
				

		}
		//
		// Filter checkbox button or results button
		//
		else {
			
			// For a results button this call also moves resultsIndx to that row, which
			// updatePeakAutoAssign then reads.
			int indx = getSourceIndx( source );
			if ( -1 == indx || null == assignFilters ) return;

			ChainableAction filter = assignFilters[indx];

			//
			// Filter on button
			//
			if ( enabledChooser[indx] == source ) {


				// Toggles the filter itself, then requeries so that the counts reflect the change.
				boolean isOn = enabledChooser[indx].isSelected();

				if ( filter instanceof AbstractAssignerLink ) {
					
					((AbstractAssignerLink)filter).setFilterOn( isOn );

				}
				else {
					
					filter.setLinkEnabled( isOn );

				}

				updateResults();
				setModified( true );								
				

			}


			// Update the PeaPick's auto-assignment on the basis of whichever results button
			// was checked.
			updatePeakAutoAssign();


			firePropertyChange( "results", null, results );


		}

	}
	


}
