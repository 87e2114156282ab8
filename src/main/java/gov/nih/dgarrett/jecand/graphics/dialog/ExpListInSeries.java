/*
 * Lists the experiments linked to one experiment group and adds a numeric series-value field to
 * each row. The values are stored as a "values" array on a "seriesModel" node, found under the
 * group's entry in the study's series-table property. updateCachedNodes locates that table parent,
 * updateContainer loads stored values into the fields, and saveProperties commits typed text and
 * then writes the fields back. The row layout is built once inside a scroll pane sized to the
 * screen, with each row holding the inherited left columns, the value field and the inherited
 * right columns. identifyBadSettings wraps any superclass errors in an HTML message that explains
 * the Fix and Ignore choices.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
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
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Experiment list for a single Exp Group
 *   Widget Components in Panel 
 *    1 Exp Group
 *    N Exps - Assigned to Exp Group, each with a series value
  */
public class ExpListInSeries  extends LinkedExpListPanel
                              implements ConfirmSettings {

    // Scrollable view limited to the screen size
    protected Box scrollView = Box.createVerticalBox();
    /**
     * A non-null value shows the layout has been built, and addPropertyComponents then skips
     * building it again.
     */
    protected JScrollPane scrollPane = null;
    protected Dimension  maxScrollSize = null;

    // Exp Series Tables Propertys under Study
    protected NamedNode tableParentNode = null;
    /**
     * setPropertyTableName can change this name, but the change only takes effect at the next
     * updateCachedNodes.
     */
    protected String propertyTableName = MasterModel.EXPSERIESTABLES;

    protected boolean showValueColumn = false;
    
    // Big Table Columns
    protected JLabel valuesLabel = new JLabel("Series(#)");
    
    /**
     * There is one field per entry in dataNodes, and componentsExists requires the two lengths to
     * match.
     */
    protected JFormattedTextField[] valueFields = null;

    public ExpListInSeries() {
        this ( BoxLayout.Y_AXIS, null);
    } // End Constructor
    
    
    public ExpListInSeries(int layout) {
        this ( layout, null);
    } // End Constructor
    
    public ExpListInSeries(NamedNode propertyNode) {
        this ( BoxLayout.Y_AXIS, propertyNode);
    } // End Constructor
    
    public ExpListInSeries(int layout, NamedNode propertyNode) {
        super (layout, propertyNode);
        
        interpolateEnabled = false;
        displayPropertyButtons = false;
        setInitDisplayData(true);
        
        // Every header row and table row uses this 600-by-16 box.
        boxSize = new Dimension(600, 16);
    } // End Constructor

    @Override
    public void buildPanel() {
        addPropertyComponents();
        validate();
    }

    //Exp Panel Columns
    //  Left table components
    //  Series value (JFormattedTextField)
    //  Right table components
    
    @Override
    protected void addPropertyComponents() {
        // Add Scroll if Exceeds Limit Rows

        if ( ! componentsExists()){
            return;
        }

        final int outerColumn = 75;
        final int midColumn   = boxSize.width - (2*outerColumn) - 12;

        // The scroll layout is built only on the first call that finds components, so later calls
        // do not resize it even if the row count changes.
        if ( null == scrollPane) {
            scrollPane = new JScrollPane( scrollView );

            // Limit rows to fit the screen height, at least 6
            final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // For example, on a 1080-pixel-high screen with a row step of 20 (rowSpacer 4 plus
            // height 16), 1050 / 20 gives 52 by integer division, minus 5 gives 47 rows; any
            // result below 6 is raised to 6.
            int maxRows = ( screenSize.height - 30) / (rowSpacer + boxSize.height) - 5;
            if ( maxRows < 6)
                maxRows = 6;

            // Show all rows when there are 8 up to maxRows,
            // otherwise cap viewRows at maxRows
            if ( null != dataButtons
                  && dataButtons.length <= maxRows
                  && dataButtons.length >= 8) {
                // With maxRows 47, ten experiments give viewRows 10. Five experiments leave
                // viewRows as it was, unless it exceeds 47. Sixty experiments cap viewRows at 47.
                viewRows = dataButtons.length;
            } else if ( viewRows > maxRows) {
                viewRows = maxRows;
            }

            // The viewport is at least tall enough for viewRows rows and grows to at most maxRows
            // rows, after which the rows scroll.
            final Dimension minSize = new Dimension(boxSize.width, ( rowSpacer + boxSize.height) * ( viewRows ));
            final Dimension maxSize = new Dimension(boxSize.width, ( rowSpacer + boxSize.height) * ( maxRows ));

            // Runs only after scrollPane exists, because initPropertyComponents returns early
            // while it is null.
            initPropertyComponents();

            final JViewport viewPort = scrollPane.getViewport();
            viewPort.setMinimumSize(minSize);
            viewPort.setMaximumSize(maxSize);

        }

    }  // End addPropertyComponents


    @Override
    public boolean componentsExists() {
        // The value fields are also required, sized to dataNodes, because each row indexes
        // valueFields by the row's position.
        return super.componentsExists()
               &&     null != valueFields
               && dataNodes.length == valueFields.length;
    }



    @Override
    protected Box addTopHeaderComponents(JComponent container, Box aBox, final int moleculeIndent) {
        // The given box is added as it is, and returning null tells the caller there is no top
        // header box to continue.
        container.add(aBox);
        return null;
    }

    @Override
    protected void addHeaderComponents( final JComponent container,
                                        final Dimension columnSize,
                                        final Dimension displaySize,
                                        final Dimension commentSize,
                                        final int moleculeIndent) {
        // Header row: left header, series value label, right header

        if ( ! componentsExists()){
            return;
        }

        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize); 

        final Dimension valueSize   = new Dimension(60,labelSize.height);

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);        

        // The header is assembled in the same column order as each table row: left headers, the
        // series label, then right headers.
        aBox = addLeftHeaderComponents( container, aBox, columnSize, displaySize );

        valuesLabel.setMinimumSize(valueSize);
        valuesLabel.setMaximumSize(valueSize);
        valuesLabel.setPreferredSize(valueSize);
        aBox.add( valuesLabel);
        aBox.add (Box.createHorizontalStrut(2* horizontalOffset));

        aBox = addRightHeaderComponents( container, aBox, columnSize, displaySize, commentSize, moleculeIndent );

        add (new JSeparator(SwingConstants.HORIZONTAL));
    }

    protected void initPropertyComponents() {
        
        if ( null == scrollPane) {
            return;
        }

        final Dimension columnSize  = new Dimension(120,labelSize.height);
        final Dimension valueSize   = new Dimension(80,labelSize.height);
        final Dimension displaySize = new Dimension(40,columnSize.height);
        // Taking columnSize width 120, the comment column is 3 × 120 plus one horizontalOffset, so
        // 360 + horizontalOffset wide.
        final Dimension commentSize = new Dimension( 3 * columnSize.width + horizontalOffset, columnSize.height );

        // Header Indent right-Shift by DataStrings            
        final int moleculeIndent = columnSize.width
                                   + ( 5 * horizontalOffset )
                                   + valueSize.width 
                                   + displaySize.width;

        // moleculeIndent adds 120 + 80 + 40 = 240 to five horizontalOffsets, so the right-hand
        // header lines up with the row columns.
        addHeaderComponents( this, columnSize, displaySize,commentSize, moleculeIndent );
        
        // Rows go into scrollView rather than this panel, so only the rows scroll; the header
        // stays fixed above them.
        for ( int i=0; i < dataButtons.length; i++) {
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize); 
            
            aBox = addLeftTableComponents( scrollView, aBox, i, columnSize, displaySize );
            
            valueFields[i].setHorizontalAlignment(JTextField.RIGHT);
            valueFields[i].setMinimumSize(valueSize);
            valueFields[i].setMaximumSize(valueSize);
            valueFields[i].setPreferredSize(valueSize);
            aBox.add( valueFields[i]);
            aBox.add (Box.createHorizontalStrut(2* horizontalOffset));
            
            aBox = addRightTableComponents( scrollView, aBox, i, columnSize, commentSize, moleculeIndent );
        } // End for ( i= -- ) datanodes

        // The scroll pane is added after the header, so it appears below it in the panel's layout.
        add( scrollPane );
    } // End initPropertyComponents



    @Override
    protected void updateCachedNodes() {

      // The table parent is found by walking file node → study → "Properties" → table name. If any
      // link is missing the method returns early, tableParentNode keeps its previous value, and
      // while it is null the import and export methods do nothing.
      if ( null == propertyNode) return;
      super.updateCachedNodes();

      final NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
      if ( null == studyNode) return;
      
      final NamedNode propertiesNode = studyNode.getChildWithName("Properties");
      if ( null == propertiesNode) return;

      tableParentNode = propertiesNode.getChildWithName(propertyTableName);

    } // End updateCachedNames


    @Override
    public void updateContainer() {
       if ( null == propertyNode) return;
       
       // The superclass update runs first so that dataNodes and the value fields are in place
       // before values are imported. Marking the panel unmodified afterwards keeps loading from
       // counting as an edit.
       super.updateContainer();
       importValues();
       setModified(false);
    } // End updateContainer 

    /**
     * Commits typed text into each field's value. Empty fields are skipped and keep their last
     * value. Every field is tried; a field whose text does not parse is shown again with its last
     * committed value, which is what callers then read, and the user is signalled.
     */
    public void commitEdits() {
        if ( null == valueFields) return;
            // Only commit fields that contain text
            for (int i=0; i < valueFields.length; i++) {
                if ( null != valueFields[i]) {
                    String text = valueFields[i].getText();
                    // A blank field is not committed, so it keeps whatever value it last held.
                    if ( null != text && text.length() > 0) {
                        try {
                            valueFields[i].commitEdit();
                        } catch ( Exception e) {
                            // A parse failure is reported on standard output and does not stop the
                            // remaining fields from being committed.
                            System.out.println ( "ExpListInSeries.commitEdits:  Ignoring ParseException");
                            System.out.println("   " + e);
                            valueFields[i].setValue(valueFields[i].getValue());
                            UIManager.getLookAndFeel().provideErrorFeedback(valueFields[i]);
                        }
                    }
                }
            }


    }

    @Override
    public void saveProperties() {
       if ( null == propertyNode) return;
       // Typed text is committed before saving and exporting, so values typed but not yet
       // committed are included in what is written.
       commitEdits();
       super.saveProperties();
       exportValues();
       setModified(false);
    } // End saveProperties
    
    /**
     *  Called As needed, Creates Component Arrays of Correct Size
     *  Derived classes should call super.checkCreateComponents
     */
    @Override
    protected void checkCreateComponents ( int dataCount) {
        // Fields are recreated only when the row count changes; with the same count the existing
        // fields and their values are kept.
        super.checkCreateComponents(dataCount);

        if ( null == valueFields
              || valueFields.length != dataCount) {
            valueFields = new JFormattedTextField[dataCount];
            for ( int i=0; i < dataCount; i++) {
                // Each field gets its own format with one to two decimals and grouping, for
                // example 1234.5 displays as "1,234.5" and 2 as "2.0".
                final DecimalFormat numbFormat = new DecimalFormat("#,##0.0#");
                valueFields[i] = new JFormattedTextField( numbFormat);
            }
        }
    }

    protected void importValues() {
        // Get Property Value
        // set Field Values to
        // (Missing Value = 0)
        if ( null == tableParentNode
              || null == propertyNode
              || 0 == dataNodes.length
              || null == valueFields
              || dataNodes.length != valueFields.length  ) {
             return;
        }

        // The table entry is named after the experiment group when one is set and has a name;
        // otherwise the property node's name is used.
        String linkedName = propertyNode.getName();
        String groupName = null;
        if ( null != expGroupNode) {
            groupName = expGroupNode.getName();
        }
        if ( null == groupName) {
            groupName = linkedName;
        }

        NamedNode seriesTableNode = tableParentNode.getChildWithName(groupName);
        if ( null == seriesTableNode) {
            // Import also creates the table entry and its seriesModel child when they are missing,
            // so loading can add nodes to the tree.
            seriesTableNode = tableParentNode.createNamedNode(masterModel, groupName, propertyNode.getParentNodeClass(), true);
        }

        NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");
        if ( null == seriesModel) {
            seriesModel = seriesTableNode.createNamedNode(masterModel, "seriesModel", propertyNode.getParentNodeClass(), false);
        }

        final Object[] valueArr = seriesModel.getProperties("values");

        // Missing or non-numeric entries show as 0; for example, stored values [1.5, "x"] with
        // three rows give 1.5, 0 and 0.
        for (int i=0; i < dataNodes.length; i++) {
            double value = 0;
            if ( null != valueArr
                  && i < valueArr.length
                  && valueArr[i] instanceof Number
                  && null != valueArr[i]) {
                value = ((Number) valueArr[i]).doubleValue();
            }
            valueFields[i].setValue(value);
        }
    } // End importValues

    protected void exportValues() {
        // Get Field Values
        // set Property Values to
        // (Missing Value = 0)
        if ( null == tableParentNode
              || null == propertyNode
              || 0 == dataNodes.length
              || null == valueFields
              || dataNodes.length != valueFields.length  ) {
            return;
        }

        // One Double is written per row, and a field holding no number is written as 0.0, so the
        // whole stored array is replaced and sized to the current rows.
        final Double[] value = new Double[dataNodes.length];
        for (int i=0; i < dataNodes.length; i++) {
            final Object obj = valueFields[i].getValue();
            if ( null != obj
                  && obj instanceof Number) {
                value[i] = ((Number) obj).doubleValue();
            } else {
                value[i] = 0.;
            }
        }

        String linkedName = propertyNode.getName();
        String groupName = null;
        if ( null != expGroupNode) {
            groupName = expGroupNode.getName();
        }
        if ( null == groupName) {
            groupName = linkedName;
        }

        NamedNode seriesTableNode = tableParentNode.getChildWithName(groupName);
        if ( null == seriesTableNode) {
            seriesTableNode = tableParentNode.createNamedNode(masterModel, groupName, propertyNode.getParentNodeClass(), true);
        }

        NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");
        if ( null == seriesModel) {
            seriesModel = seriesTableNode.createNamedNode(masterModel, "seriesModel", propertyNode.getParentNodeClass(), false);
        }

        // The array is written with Double as its element type, and importValues reads it back as
        // Numbers.
        seriesModel.setProperty( masterModel, "values", value , Double.class);

    } // End exportValues


    public void setValuesLabelText(String value) {
        valuesLabel.setText(value);
    }

    public String getValuesLabelText() {
         return valuesLabel.getText();
     }

     /**
      *  Allow Varied Name alias "customTables", etc
      * @param value
      */
    public void setPropertyTableName( String value) {
        // Lets the same panel read a differently named table property, as the comment above notes.
        propertyTableName = value;
    }

    public String getPropertyTableName() {
        return propertyTableName ;
    }


    @Override
    public String identifyBadSettings( boolean usePropertyNode ) {
        // ConfirmSettings interface called before saving Properties
        // Call super checking NamedNode properties
        // Returned message Indicates Error, and Details   
        clearSettingsMarkups();
        
        // Marks left over from the previous check are cleared first, so only problems found in
        // this run are highlighted.
        boolean badSettings = false;
        final StringBuilder details = new StringBuilder();

        // The heading is always built but is returned only when the superclass reports a problem;
        // otherwise the method returns null.
        details.append( "<html><b>Problem(s) in 1 or more NMR Exps in Series </b><br><br>" );

        String buff = super.identifyBadSettings(usePropertyNode);
        if ( null != buff) {
            badSettings = true;
            details.append ( buff);
            details.append ( "<br>");
        }

        // When the superclass reports a problem, its message is followed by instructions for the
        // Fix and Ignore choices and the HTML is closed.
        if ( badSettings) {
            details.append ( "Select <b>Fix</b> to re-show Panel Edit Experiment Series<br>");
            details.append ( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fix Properties highlighted in Red<br>");
            details.append ( "<br>Select <b>Ignore</b> to Save properties with Errors<br>");
            details.append ( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Some NMR Experiments may NOT Show with current Settings<br>");
            details.append ( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit All Exps later and Fix Settings");
            details.append ( "</html>");
            return details.toString();
        }
        return null;
      
    } // End identifyBadSettings
    
    


    
} // End ExpListInSeries Class
