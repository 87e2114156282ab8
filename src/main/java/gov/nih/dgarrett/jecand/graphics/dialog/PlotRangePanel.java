/*
 * Edits the plot range of one axis for one plot: whether that axis scales automatically or
 * manually, plus its user origin and end values. updateContainer fills the widgets from the plot
 * component's live display region if it has one, else from a named child of the property node,
 * else from the symbol model's min/max arrays. saveProperties writes the widget values back into
 * that child node and into the display region, then writes studies out at the file node.
 * displayAxis indexes every two-element per-axis array, and setSymbolModel chooses the child
 * node's name, so both should be set before loading or saving. The checkbox turns drawing of the
 * residue cursor component on and off.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.DisplayPlotXYRegion;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolCursorComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByResIDModel;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.script.EntityViaPy;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

/**
 *   Handles the plot range settings for a single axis of a single
 *     plot display component.
 */
@SuppressWarnings("serial")
public class PlotRangePanel extends PropertyPanel implements ActionListener {
   /**
    * When set, its display region is the first source read by updateContainer and receives the
    * values written by saveProperties.
    */
   protected SymbolPlotComponent symbolPlotComp = null;
   protected SymbolCursorComponent symbolCursorComp = null;
   /**
    * Supplies fallback min/max arrays and, through its type, the name of the display-region child
    * node.
    */
   protected SymbolTableModel symbolModel = null;
   /**
    * setSymbolModel switches this to "displayRegionByResID" when the model is a
    * SymbolTableByResIDModel.
    */
   protected String displayRegionName = "displayRegionByExpValue";

   protected JLabel axisNameLabel = new JLabel("Axis");
   /**
    * UNDEFINED means no axis has been chosen. Any other value indexes two-element per-axis arrays, so it
    * must be 0 or 1.
    */
   protected int displayAxis = AxisConstants.UNDEFINED;
   /**
    * saveProperties compares the selection with RANGE_AUTO; any other selection is stored as
    * manual (false).
    */
   protected JComboBox rangeChooser = new JComboBox( new String[]{RANGE_AUTO, RANGE_MANUAL} );

   /**
    * Shows the model's minimum, formatted "%6.1f" by setSymbolModel; the initial text stays until
    * then.
    */
   protected JLabel   minRangeValue = new JLabel("Not-Set");
   /**
    * When a field's value is null, getMinUserValue falls back to 0 and getMaxUserValue falls back
    * to 100.
    */
   protected JFormattedTextField minUserValue = new JFormattedTextField();
   protected JFormattedTextField maxUserValue = new JFormattedTextField();
   protected JLabel   maxRangeValue = new JLabel("Set User Origin/End");

   /**
    * Starts selected, but addPropertyComponents and setSymbolCursorComp enable it only while a
    * cursor component is present.
    */
   protected JCheckBox showSymbolCursor = new JCheckBox("Show Residue Cursor", null, true);

   public static String RANGE_AUTO = "Automatic";
   public static String RANGE_MANUAL = "Manual";


   /**
    * Uses BoxLayout.Y_AXIS as the layout and has no property node.
    */
   public PlotRangePanel() {
      this( BoxLayout.Y_AXIS, (NamedNode)null );
   }

   /**
    * The argument goes to the superclass as the layout axis, not to displayAxis.
    */
   public PlotRangePanel( int axis ) {
      this( axis, (NamedNode)null );
   }

   public PlotRangePanel( NamedNode aNode ) {
      this( BoxLayout.Y_AXIS, aNode);
   }

   public PlotRangePanel( int axis, NamedNode aPropertyNode ) {
      super(axis, aPropertyNode);

      // Widths are set before building because addPropertyComponents sizes its rows and labels
      // from boxSize and labelSize; the label keeps the superclass height.
      this.boxSize = new Dimension(500, 16);
      this.labelSize = new Dimension(75, this.labelSize.height);
      this.showSymbolCursor.addActionListener(this);

      // symbolPlotComp is still null and displayAxis is still UNDEFINED at this point, so this call
      // returns at once.
      this.updateContainer();

      // Only an instance of exactly this class builds here; this constructor does not call
      // buildPanel for a subclass.
      if ( PlotRangePanel.class == this.getClass() )
         this.buildPanel();
   }

   protected void addPropertyComponents() {

      // Fields of this class are still null if this runs from the superclass constructor, because
      // field initializers run only after super() returns; the check skips building in that case.
      if ( null == this.axisNameLabel || null == this.minRangeValue || null == this.maxRangeValue )
         return;

      // The two text fields are 75 wide and the chooser is 110, all at label height.
      Dimension axisSize = new Dimension( 75, this.labelSize.height);
      Dimension chooserSize = new Dimension( 110, this.labelSize.height);

      // First Row
      Box aBox = Box.createHorizontalBox();
      // Setting minimum, maximum and preferred to the same size pins the row at 500x16, so
      // BoxLayout cannot stretch it.
      aBox.setMinimumSize( this.boxSize );
      aBox.setMaximumSize( this.boxSize );
      aBox.setPreferredSize( this.boxSize );

      this.axisNameLabel.setMinimumSize( this.labelSize );
      this.axisNameLabel.setMaximumSize( this.labelSize );
      this.axisNameLabel.setPreferredSize( this.labelSize );
      aBox.add( this.axisNameLabel );
      aBox.add( Box.createHorizontalStrut(8) );

      this.rangeChooser.setMinimumSize( chooserSize );
      this.rangeChooser.setMaximumSize( chooserSize );
      this.rangeChooser.setPreferredSize( chooserSize );
      aBox.add( this.rangeChooser );
      aBox.add( Box.createHorizontalStrut(8) );

      this.minRangeValue.setMinimumSize( this.labelSize );
      this.minRangeValue.setMaximumSize( this.labelSize );
      this.minRangeValue.setPreferredSize( this.labelSize );
      aBox.add( this.minRangeValue );
      aBox.add( Box.createHorizontalStrut(8) );

      this.minUserValue.setMinimumSize( axisSize );
      this.minUserValue.setMaximumSize( axisSize );
      this.minUserValue.setPreferredSize( axisSize );
      aBox.add( this.minUserValue );
      aBox.add( Box.createHorizontalStrut(4) );

      this.maxUserValue.setMinimumSize( axisSize );
      this.maxUserValue.setMaximumSize( axisSize );
      this.maxUserValue.setPreferredSize( axisSize );
      aBox.add( this.maxUserValue );
      aBox.add( Box.createHorizontalStrut(8) );

      this.maxRangeValue.setMinimumSize( this.labelSize );
      this.maxRangeValue.setMaximumSize( this.labelSize );
      this.maxRangeValue.setPreferredSize( this.labelSize );
      aBox.add( this.maxRangeValue );

      // First row order: axis label, chooser, min range label, min field, max field, max range
      // label.
      this.add( aBox );
      this.add( Box.createVerticalStrut(8) );

      // Second Row
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize( this.boxSize );
      aBox.setMaximumSize( this.boxSize );
      aBox.setPreferredSize( this.boxSize );

      aBox.add(this.showSymbolCursor);
      aBox.add( Box.createHorizontalGlue() );

      this.add( aBox );
      this.add( Box.createVerticalStrut(6) );

      // Stays disabled until setSymbolCursorComp supplies a component.
      this.showSymbolCursor.setEnabled(null != this.symbolCursorComp);
   }

   /**
    * commitEdit parses each field's text into its value.
    */
   public void commitEdits() {
      // Both fields are tried; a field that fails to parse keeps its last valid value.
      JFormattedTextField[] fields = { this.minUserValue, this.maxUserValue };
      // Both fields are tried even if the first fails, and a ParseException is printed rather than
      // thrown.
      for ( JFormattedTextField field : fields ) {
         try {
            field.commitEdit();
         } catch (ParseException pe) {
            System.out.println("PlotRangePanel.commitEdits:  Ignoring ParseException");
            System.out.println("   " + pe );
         }
      }
   }

   // Get the values for the fields.
   public void updateContainer() {
      // Loading needs a plot component, a model and a chosen axis; without all three, no widget
      // changes and the modified flag is left alone.
      if ( null == this.symbolPlotComp ||
           null == this.symbolModel ||
           AxisConstants.UNDEFINED == this.displayAxis )
         return;

      // These model arrays are used only when neither the display region nor the node supplies a
      // value.
      double[] modelMinUser = this.symbolModel.getMinUser();
      double[] modelMaxUser = this.symbolModel.getMaxUser();

      // Pull data from current display, if it exists.
      DisplayPlotXYRegion displayRegion = this.symbolPlotComp.getDisplayRegion();
      // The live display region takes priority over the stored node.
      if ( null != displayRegion ) {
         if ( displayRegion.isAutoUpdate( this.displayAxis ) )
            this.setRangeChooserValue( PlotRangePanel.RANGE_AUTO );
         else
            this.setRangeChooserValue( PlotRangePanel.RANGE_MANUAL );

         double[] minUser = displayRegion.getUserOrigin();
         double[] maxUser = displayRegion.getUserEnd();
         // Example: an origin of {0.0, 5.0} with displayAxis 1 puts 5.0 in the min field.
         if ( null != minUser )
            this.setMinUserValue( minUser[ this.displayAxis ] );
         else if ( null != modelMinUser )
            this.setMinUserValue( modelMinUser[ this.displayAxis ] );

         if ( null != maxUser )
            this.setMaxUserValue( maxUser[ this.displayAxis ] );
         else if ( null != modelMaxUser )
            this.setMaxUserValue( modelMaxUser[ this.displayAxis ] );

      } else if ( null != this.propertyNode ) {
         // Pull data from underlying node, if there.
         String  rangeValue = PlotRangePanel.RANGE_AUTO;
         // With no display region and no property node, no widget is loaded, but the modified flag
         // is still cleared below.
         NamedNode displayRegionNode = this.propertyNode.getChildWithName( this.displayRegionName );

         if ( null != displayRegionNode ) {
            // A missing array or a true entry keeps Automatic; only an explicit false selects
            // Manual.
            Boolean[] autoUpdate = (Boolean[])displayRegionNode.getProperties( "autoUpdate" );
            if ( null != autoUpdate &&
                 ! autoUpdate[ this.displayAxis ] )
               rangeValue = PlotRangePanel.RANGE_MANUAL;

            Double[] minUser = (Double[])displayRegionNode.getProperties( "userOrigin" );
            if ( null != minUser )
               this.setMinUserValue( minUser[ this.displayAxis ] );
            else if ( null != modelMinUser )
               this.setMinUserValue( modelMinUser[ this.displayAxis ] );

            Double[] maxUser = (Double[])displayRegionNode.getProperties( "userEnd" );
            if ( null != maxUser )
               this.setMaxUserValue( maxUser[ this.displayAxis ] );
            else if ( null != modelMaxUser )
               this.setMaxUserValue( modelMaxUser[ this.displayAxis ] );

         } else {
            // Nothing in propertyNode, so just use minUser/maxUser from the model.
            if ( null != modelMinUser )
               this.setMinUserValue( modelMinUser[this.displayAxis] );
            if ( null != modelMaxUser )
               this.setMaxUserValue( modelMaxUser[this.displayAxis] );
         }
         // When the node has no display-region child, this leaves the chooser on Automatic.
         this.setRangeChooserValue( rangeValue );
      }

      // Clears the modified flag so the values just loaded do not count as user edits.
      this.setModified( false );
   }

   // Write the property information back to the underlying node.
   public void saveProperties() {
      // Saving needs a node to write into and a chosen axis to index the arrays.
      if ( null == this.propertyNode || AxisConstants.UNDEFINED == this.displayAxis )
         return;

      // make sure the controls have been updated before saving.
      this.commitEdits();

      //  Update the display region node with the current settings
      //    of the various widgets.
      NamedNode displayRegionNode = this.propertyNode.getChildWithName( this.displayRegionName );
      // When the child is missing, it is created under the property node, using the parent node's
      // class.
      if ( null == displayRegionNode )
         displayRegionNode =
            this.propertyNode.createNamedNode( this.masterModel,
                                               this.displayRegionName,
                                               this.propertyNode.getParentNodeClass() );

      String[] axisName = (String[])displayRegionNode.getProperties("axisName");
      if ( null == axisName ) {
         // Default names come from the first two entries of AxisConstants.shortName.
         axisName = new String[]{ AxisConstants.shortName[0], AxisConstants.shortName[1] };
         displayRegionNode.setProperty( this.masterModel, "axisName", axisName );
      }

      Boolean[] autoUpdate = (Boolean[])displayRegionNode.getProperties("autoUpdate");
      // A missing array starts with both axes automatic; only this axis's entry is changed, so the
      // other axis keeps its stored value.
      if ( null == autoUpdate )
         autoUpdate = new Boolean[]{Boolean.TRUE, Boolean.TRUE};

      if ( PlotRangePanel.RANGE_AUTO.equals( this.getRangeChooserValue() ) )
         autoUpdate[ this.displayAxis ] = Boolean.TRUE;
      else
         autoUpdate[ this.displayAxis ] = Boolean.FALSE;
      displayRegionNode.setProperty( this.masterModel, "autoUpdate", autoUpdate );

      Double[] minUser = (Double[])displayRegionNode.getProperties("userOrigin");
      // Example: with displayAxis 0, no stored array and a min field of 2.5, this becomes {2.5,
      // 0.0}.
      if ( null == minUser )
         minUser = new Double[]{0.0, 0.0};

      minUser[ this.displayAxis ] = this.getMinUserValue();
      displayRegionNode.setProperty( this.masterModel, "userOrigin", minUser );

      Double[] maxUser = (Double[])displayRegionNode.getProperties("userEnd");
      // An uncommitted or empty max field gives 100, the same as this default.
      if ( null == maxUser )
         maxUser = new Double[]{100.0, 100.0};

      maxUser[ this.displayAxis ] = this.getMaxUserValue();
      displayRegionNode.setProperty( this.masterModel, "userEnd", maxUser );


      // Check if the plot component already has a display region.
      DisplayPlotXYRegion displayRegion = null;
      if ( null != this.symbolPlotComp )
         displayRegion = this.symbolPlotComp.getDisplayRegion();

      // If no display region, create one here.
      if ( null == displayRegion ) {
         // A new region is filled for both axes from the arrays, so the other axis gets its stored
         // or default values.
         displayRegion = new DisplayPlotXYRegion();
         for (int i=0; i<2; i++) {
            displayRegion.setAutoUpdate( i, autoUpdate[i] );
            displayRegion.setUserOrigin( i, minUser[i] );
            displayRegion.setUserEnd( i, maxUser[i] );
         }
         // With no plot component, the new region is not attached anywhere.
         if ( null != this.symbolPlotComp )
            this.symbolPlotComp.setDisplayRegion(displayRegion);

      // else, update the currently existing display region.
      } else {
         // Only this axis changes on an existing region; symbolPlotComp is non-null here because
         // the region came from it.
         displayRegion.setAutoUpdate( this.displayAxis, autoUpdate[this.displayAxis] );
         displayRegion.setUserOrigin( this.displayAxis, this.getMinUserValue() );
         displayRegion.setUserEnd( this.displayAxis, this.getMaxUserValue() );

         // Redraws the plot with the new range.
         this.symbolPlotComp.updateImageView();
      }

      super.saveProperties();


      // Write the studies out at the file level of the tree.
      NamedNode fileNode = this.masterModel.getFileNode( this.propertyNode );
      if ( null != fileNode ) {
         EntityViaPy.writeStudiesByFile( fileNode );
      }
   }



   // -- Setters//Getters --------------------------------------------------
   public void setSymbolPlotComp( SymbolPlotComponent value ) {
      this.symbolPlotComp = value;
   }
   public SymbolPlotComponent getSymbolPlotComp() {
      return this.symbolPlotComp;
   }
   /**
    * Keeps the checkbox's enabled state and selection in step with the cursor component.
    */
   public void setSymbolCursorComp( SymbolCursorComponent value ) {
      this.symbolCursorComp = value;
      this.showSymbolCursor.setEnabled( null != this.symbolCursorComp );
      if ( null != this.symbolCursorComp )
         this.showSymbolCursor.setSelected( this.symbolCursorComp.isDrawComponent() );
   }
   public SymbolCursorComponent getSymbolCursorComp() {
      return this.symbolCursorComp;
   }
   /**
    * The range labels update only if displayAxis is already set; example: a minimum of 3.14159 is
    * shown as "   3.1".
    */
   public void setSymbolModel( SymbolTableModel value ) {
      this.symbolModel = value;
      if ( null != this.symbolModel ) {
         this.displayRegionName = "displayRegionByExpValue";
         if ( this.symbolModel instanceof SymbolTableByResIDModel )
            this.displayRegionName = "displayRegionByResID";

         if ( AxisConstants.UNDEFINED != this.displayAxis ) {
            double[] minUser = this.symbolModel.getMinUser();
            double[] maxUser = this.symbolModel.getMaxUser();
            if ( null != minUser )
               this.setMinRangeValue(String.format("%6.1f", minUser[ this.displayAxis ]));
            if ( null != maxUser )
               this.setMaxRangeValue(String.format("%6.1f", maxUser[ this.displayAxis ]));
         }
      }
   }
   public SymbolTableModel getSymbolModel() {
      return this.symbolModel;
   }
   public String getDisplayRegionName() {
      return this.displayRegionName;
   }

   public void setAxisNameLabel( String value ) {
      if ( null != this.axisNameLabel )
         this.axisNameLabel.setText( value );
   }
   public String getAxisNameLabel() {
      if ( null != this.axisNameLabel )
         return this.axisNameLabel.getText();
      return null;
   }
   /**
    * Does not reload the widgets; call updateContainer afterwards to show the new axis.
    */
   public void setDisplayAxis( int value ) {
      this.displayAxis = value;
   }
   public int getDisplayAxis() {
      return this.displayAxis;
   }
      
   public void setRangeChooserValue( String value ) {
      if ( null != this.rangeChooser )
         this.rangeChooser.setSelectedItem(value);
   }
   public String getRangeChooserValue() {
      if ( null != this.rangeChooser )
         return (String)this.rangeChooser.getSelectedItem();
      // An empty string never equals RANGE_AUTO, so saveProperties treats it as manual.
      return new String("");
   }

   public void setMinRangeValue( String value ) {
      if ( null != this.minRangeValue )
         this.minRangeValue.setText( value );
   }
   public String getMinRangeValue() {
      if ( null != this.minRangeValue )
         return this.minRangeValue.getText();
      return null;
   }
   public void setMaxRangeValue( String value ) {
      if ( null != this.maxRangeValue )
         this.maxRangeValue.setText( value );
   }
   public String getMaxRangeValue() {
      if ( null != this.maxRangeValue )
         return this.maxRangeValue.getText();
      return null;
   }

   public void setMinUserValue( double value ) {
      if ( null == this.minUserValue )
         return;

      this.minUserValue.setValue( value );
   }
   /**
    * setMinUserValue boxes the double into the field, so the value can be read back as a Number.
    */
   public double getMinUserValue() {
      if ( null != this.minUserValue &&
           null != this.minUserValue.getValue() )
         return ((Number)this.minUserValue.getValue()).doubleValue();
      return 0;
   }
   public void setMaxUserValue( double value ) {
      if ( null == this.maxUserValue )
         return;

      this.maxUserValue.setValue( value );
   }
   public double getMaxUserValue() {
      if ( null != this.maxUserValue &&
           null != this.maxUserValue.getValue() )
         return ((Number)this.maxUserValue.getValue()).doubleValue();
      // Matches the default of 100 used for a new userEnd array.
      return 100;
   }


   // -- Event handlers ---------------------------------------

   public void actionPerformed( ActionEvent ae ) {
      // Events are ignored without a cursor component; the checkbox is disabled in that case
      // anyway.
      if ( null == ae || null == this.symbolCursorComp )
         return;

      Object source = ae.getSource();
      if ( source instanceof JCheckBox &&
           source == showSymbolCursor) {

         // Shows or hides the residue cursor to match the checkbox.
         this.symbolCursorComp.setDrawComponent( this.showSymbolCursor.isSelected() );
      }
   }
}
