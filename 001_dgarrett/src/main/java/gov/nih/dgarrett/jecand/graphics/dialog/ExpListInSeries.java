/*
 * A Swing panel, built on a linked experiment list, that adds one right-aligned numeric field to
 * each data row for that experiment's series value. The field sits between the parent's left and
 * right row components, and all rows scroll inside a vertical box. Values live under the study's
 * "Properties" node, then a child named by propertyTableName, then a child named after the
 * experiment group (or the linked property node), then a "seriesModel" node's "values" property.
 * updateCachedNodes resolves that table node, updateContainer loads the fields, and saveProperties
 * commits typed text before the parent save and the export. The fields must match dataNodes in
 * count, or componentsExists fails and nothing is laid out.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ExpListInSeries extends LinkedExpListPanel implements ConfirmSettings {
	/**
	 * Holds one horizontal box per data row; it is wrapped by scrollPane, which is created once on
	 * the first successful layout.
	 */
	protected Box scrollView = Box.createVerticalBox();
	protected JScrollPane scrollPane = null;
	protected Dimension maxScrollSize = null;
	
	/**
	 * Set by updateCachedNodes; while null, importValues and exportValues do nothing.
	 */
	protected NamedNode	tableParentNode = null;
	/**
	 * Must be set before updateCachedNodes runs, or tableParentNode is never resolved.
	 */
	protected String	propertyTableName = null;
	
	protected boolean	showValueColumn = false;
	protected JLabel		valuesLabel = new JLabel("Series(#)");
	/**
	 * One field per data node, created by checkCreateComponents; row i's field shows the series
	 * value for dataNodes[i].
	 */
	protected JFormattedTextField valueFields[] = null;
	
	public ExpListInSeries() {
		this( BoxLayout.Y_AXIS, (NamedNode)null );
	}
	public ExpListInSeries(int axis) {
		this( axis, (NamedNode)null );
	}
	public ExpListInSeries(NamedNode node) {
		this( BoxLayout.Y_AXIS, node );
	}
	
	/**
	 * Row boxes are 600 wide and 16 high; interpolation and the property buttons are switched off
	 * for this panel.
	 */
	public ExpListInSeries(int axis, NamedNode node) {
		super( axis, node );
		interpolateEnabled = false;
		displayPropertyButtons = false;
		setInitDisplayData(true);
		boxSize = new Dimension( 600, 16 );
	}

	public void buildPanel() {
		addPropertyComponents();
		validate();
	}
	
	/**
	 * Layout happens once: later calls find scrollPane set and skip everything, so rows added
	 * afterwards are not laid out here.
	 */
	protected void addPropertyComponents() {
		if( !componentsExists() ) return;
		
		
		int outerColumn = 75;
        int midColumn = boxSize.width - (2 * outerColumn) - 12;
		if( null == scrollPane ) {
			viewRows = 8;
			scrollPane = new JScrollPane(scrollView);
			
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	        
	        // Fits rows to the screen: with a 1080-high screen and, say, rowSpacer 4, (1050 / 20)
	        // - 5 = 47, which the cap reduces to 25.
	        int maxRows = (screenSize.height - 30) / (rowSpacer + boxSize.height) - 5;
	        if( maxRows > 25 )
	            maxRows = 25;
	        
	        // The visible row count is the data row count clamped to the range 6..maxRows; 3 rows
	        // gives 6, and 40 rows gives 25 when maxRows is 25.
	        viewRows = dataButtons.length;
	        if( null != dataButtons ) {
	            if( dataButtons.length <= maxRows )
	                viewRows = dataButtons.length;
	        }
		     else
		         viewRows = 8;
		    
		        
		    if( viewRows > maxRows )
		        viewRows = maxRows;
            if( viewRows < 6 ) viewRows = 6;
	        
	        // Minimum and maximum are equal, so the viewport height is fixed; 10 rows with
	        // rowSpacer 4 gives 20 * 10 - 5 = 195.
	        Dimension minSize = new Dimension( (boxSize.width), (rowSpacer + boxSize.height) * viewRows - 5);
	        Dimension maxSize = new Dimension( (boxSize.width), (rowSpacer + boxSize.height) * viewRows - 5);
			
			// Must follow the scrollPane assignment, because initPropertyComponents returns at
			// once while scrollPane is null.
			initPropertyComponents();
			
			JViewport viewPort = scrollPane.getViewport();
			
			viewPort.setMinimumSize(minSize);
		    viewPort.setMaximumSize(maxSize);
		    viewPort.setPreferredSize(maxSize);
					
		}
		
		
	}
	
	/**
	 * The parent's checks must pass and there must also be exactly one value field per data node.
	 */
	public boolean componentsExists() {
		return( super.componentsExists() 
				&& null != valueFields
				&& dataNodes.length == valueFields.length);
	}
	
	/**
	 * Adds the given box to the container and returns null rather than a new box.
	 */
	protected Box addTopHeaderComponents(JComponent container, Box aBox, int moleculeIndent) {
		container.add(aBox);
		return null;
	}	
	
	protected void addHeaderComponents(JComponent container, Dimension columnSize, Dimension displaySize, Dimension commentSize, int moleculeIndent) {
		if( !componentsExists() ) return;
		
		Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        
        Dimension valueSize = new Dimension( 80, labelSize.height );

        // The header follows the same column order as each row: parent left columns, the 80-wide
        // series label, a 2 * horizontalOffset gap, then parent right columns. This keeps the
        // header aligned with the fields below it.
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
		aBox = addLeftHeaderComponents(container, aBox, columnSize, displaySize);
		
		valuesLabel.setMinimumSize(valueSize);
		valuesLabel.setMaximumSize(valueSize);
		valuesLabel.setPreferredSize(valueSize);
    	aBox.add(valuesLabel);
    	aBox.add( Box.createHorizontalStrut( (2 * horizontalOffset) ) );
		
        aBox = addRightHeaderComponents(container, aBox, columnSize, displaySize, commentSize, moleculeIndent);
        // The separator goes on this panel, not the scroll view, so it stays fixed between the
        // header and the scrolling rows.
        add(new JSeparator(SwingConstants.HORIZONTAL));
	}
	
	protected void initPropertyComponents() {
		if( null == scrollPane ) return;
		
		Dimension columnSize = new Dimension( 120, labelSize.height );
		Dimension valueSize = new Dimension( 80, labelSize.height );
        Dimension displaySize = new Dimension( 40, columnSize.height );
        Dimension commentSize = new Dimension( (3 * columnSize.width) + horizontalOffset, columnSize.height);
        
        // Indent past the name, value and display columns; with horizontalOffset 5 this is 120 +
        // 25 + 80 + 40 = 265.
        int moleculeIndent = columnSize.width + (5 * horizontalOffset) + valueSize.width + displaySize.width;

        addHeaderComponents(this, columnSize, displaySize, commentSize, moleculeIndent);
        
		// Rows go into scrollView, while the header went onto this panel, so only the rows scroll.
		for( int i=0; i < dataButtons.length; i++ ) {
			
			Box aBox = Box.createHorizontalBox();
	        aBox.setMinimumSize(boxSize);
	        aBox.setMaximumSize(boxSize);
	        aBox.setPreferredSize(boxSize);
	        
	        aBox = addLeftTableComponents(scrollView, aBox, i, columnSize, displaySize);
	        
        	valueFields[i].setHorizontalAlignment(SwingConstants.RIGHT);
	        valueFields[i].setMinimumSize(valueSize);
	        valueFields[i].setMaximumSize(valueSize);
	        valueFields[i].setPreferredSize(valueSize);
	        aBox.add(valueFields[i]);
	    	aBox.add( Box.createHorizontalStrut( (2 * horizontalOffset) ) );
	        
	        aBox = addRightTableComponents(scrollView, aBox, i, columnSize, commentSize, moleculeIndent);
		}
		
		// Added after the header, so the scrolling rows appear beneath it.
		add(scrollPane);
	}
	
	/**
	 * Each missing link in the study, Properties, table chain returns early and leaves any earlier
	 * tableParentNode in place.
	 */
	protected void updateCachedNodes() {
		if( null == propertyNode ) return;
		
		super.updateCachedNodes(); 
		NamedNode studyNode = masterModel.fileNodeToStudyNode( filesNode );
		if( null == studyNode ) return;
		
		NamedNode propertiesNode = studyNode.getChildWithName("Properties");
    	if( null == propertiesNode || null == propertyTableName ) return;
    	
		tableParentNode = propertiesNode.getChildWithName( propertyTableName ); 
		
	}
	
    public void updateContainer() {
    	if( null == propertyNode ) return;
    	
    	super.updateContainer();
    	// Loads the stored values after the parent refresh; clearing the modified flag keeps the
    	// load itself from counting as a user edit.
    	importValues();
    	setModified( false );
	}

    public void commitEdits() {
    	if( null == valueFields ) return;
    	
     	// Every field is tried; a field whose text does not parse is shown again with its last
     	// committed value, which is what callers then read, and the user is signalled.
	     	// this forces commit of all edit fields to model
	     	// to keep bad text out of model
	     	for( int i=0; i < valueFields.length; i++ ) {
    	    	if( null == valueFields[i] ) 
    	    		continue;
    	    	
    	    	String text = valueFields[i].getText();
    	    	// Empty fields are not committed, so they keep whatever value they last held.
    	    	if( null == text || text.length() <= 0 ) continue;
    	    		
    	    	try {
    	    		valueFields[i].commitEdit();
    	    	} catch( Exception e ) {
    	    		System.out.println( "ExpListInSeries.commitEdits:  Ignoring ParseException" );
    	    		System.out.println( "   " + e );
    	    		// Resetting to the current value replaces the rejected text with the last
    	    		// committed number.
    	    		valueFields[i].setValue( valueFields[i].getValue() );
    	    		UIManager.getLookAndFeel().provideErrorFeedback( valueFields[i] );
    	    	}
    		}
	}
    
    public void saveProperties() {
    	if( null == propertyNode ) return;
    	
    	// Commits first so that exportValues reads what the user typed rather than stale values.
    	commitEdits();
    	
    	super.saveProperties();
    	exportValues();
    	setModified( false );
   	}
    
    protected void checkCreateComponents(int dataCount) {
    	super.checkCreateComponents(dataCount);
    	
    	// Fields are replaced only when the count changes, and replacing them drops their values.
    	// The format shows at most two decimals, at least one: 1234.5 displays as "1,234.5" and 2
    	// as "2.0".
    	if( null == valueFields || valueFields.length != dataCount ) {
	    	valueFields = new JFormattedTextField[dataCount];
	    	for( int i=0; i < dataCount; i++ ) {
	    		DecimalFormat numbFormat = new DecimalFormat("#,##0.0#");
	    		valueFields[i] = new JFormattedTextField(numbFormat);
	    	}
    	}
    }
    
	protected void importValues() {
		if( null == tableParentNode || null == propertyNode 
			    || 0 == dataNodes.length  
			    || null == valueFields || dataNodes.length != valueFields.length ) return;
    	
		String linkedName = propertyNode.getName();
		String groupName = null;
		if( null != expGroupNode ) groupName = expGroupNode.getName();
		// Without an experiment group, the linked property node's name keys the series table;
		// exportValues uses the same rule so both reach the same node.
		if( null == groupName ) groupName = linkedName;
		
		NamedNode seriesTableNode = tableParentNode.getChildWithName(groupName); 
	    if( null == seriesTableNode ) {
	    	// Reading also creates the table and seriesModel nodes when they are absent.
	    	seriesTableNode = tableParentNode.createNamedNode(masterModel, groupName, propertyNode.getParentNodeClass(), true);
	    }

	    NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");
	    if( null == seriesModel ) 
	    	seriesModel = seriesTableNode.createNamedNode(masterModel, "seriesModel", propertyNode.getParentNodeClass(), false );
	
	    double value;
	    Object valueArr[] = seriesModel.getProperties("values");
	    
		// Entries that are missing or not numbers show as 0.0; a stored array of length 2 with 5
		// rows leaves rows 2 to 4 at 0.0.
		for( int i=0; i < dataNodes.length; i++ ) {
			if( null != valueArr && i < valueArr.length 
					&& valueArr[i] instanceof Number && null != valueArr[i] )
				value = ((Number)valueArr[i]).doubleValue();
			else value = 0.0;
			
			valueFields[i].setValue( value );
		}
	}

	protected void exportValues() {
		if( null == tableParentNode || null == propertyNode 
			    || 0 == dataNodes.length  
			    || null == valueFields || dataNodes.length != valueFields.length ) return;
		
		// Every row gets an entry, and a field with no numeric value is saved as 0.0, so the
		// stored array always has one value per data node.
		Double value[] = new Double[dataNodes.length];
		
		for( int i=0; i < dataNodes.length; i++ ) {
			Object obj = valueFields[i].getValue();
			if( null != obj && obj instanceof Number ) {
					value[i] = ((Number)obj).doubleValue();
			} else value[i] = 0.0;
		}

		String linkedName = propertyNode.getName();
		String groupName = null;
		if( null != expGroupNode ) groupName = expGroupNode.getName();
		if( null == groupName ) groupName = linkedName;
		
		NamedNode seriesTableNode = tableParentNode.getChildWithName(groupName); 
	    if( null == seriesTableNode ) {
	    	seriesTableNode = tableParentNode.createNamedNode(masterModel, groupName, propertyNode.getParentNodeClass(), true);
	    }

	    NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");
	    if( null == seriesModel ) 
	    	seriesModel = seriesTableNode.createNamedNode(masterModel, "seriesModel", propertyNode.getParentNodeClass(), false );
	
    	// Replaces the whole "values" array in one call rather than updating single entries.
    	seriesModel.setProperty(masterModel, "values", value, Double.class);
	}
	
	public void setValuesLabelText(String text) {
		valuesLabel.setText(text);
	}
	
	public String getValuesLabelText() {
		return( valuesLabel.getText() );
	}
	
	public void setPropertyTableName(String name) {
		// Takes effect only at the next updateCachedNodes.
		propertyTableName  = name;
	}
	
	public String getPropertyTableName() {
		return( propertyTableName );
	}
	
	/**
	 * Returns null when the parent finds no problem; otherwise it returns an HTML message that
	 * wraps the parent's text with instructions for Fix and Ignore. Earlier markups are cleared
	 * first so only the current check's problems are marked.
	 */
	public String identifyBadSettings(boolean usePropertyNode) {
		clearSettingsMarkups();

		boolean badSettings = false;
		StringBuilder details = new StringBuilder();
		details.append( "<html><b>Problem(s) in 1 or more NMR Exps in Series </b><br><br>" );
		
		String buff = super.identifyBadSettings(usePropertyNode);
		if( null != buff ) {
			badSettings = true;
			details.append( buff );
			details.append( "<br>" );
		}

		if( badSettings ) {
			details.append( "Select <b>Fix</b> to re-show Panel Edit Experiment Series<br>");
			details.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fix Properties highlighted in Red<br>") ;
			
			details.append( "<br>Select <b>Ignore</b> to Save properties with Errors<br>");
			details.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Some NMR Experiments may NOT Show with current Settings<br>");
			details.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit All Exps later and Fix Settings");
			details.append( "</html>" );
			return( details.toString() ); 
		}
		
		return( null );
	}

}
