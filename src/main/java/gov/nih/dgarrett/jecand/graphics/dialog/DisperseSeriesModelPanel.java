/*
 * Sets up the series-model panel for the "Disperse Series" type. Every constructor ends in the
 * two-argument one, which sets row and label sizes and labels, fills the dependent-value choosers
 * with fixed option lists and defaults, and then refreshes the display. exportInitialize prepares
 * the "outFile" child of the property node before saving, creating that child when it is missing.
 * It writes defaults only into settings that are still absent, but always resets the two source
 * settings to no value.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.BoxLayout;

public class DisperseSeriesModelPanel extends  SeriesModelPanel {

    public DisperseSeriesModelPanel() {
        this ( BoxLayout.Y_AXIS, null);
    } // End Constructor
    
    
    public DisperseSeriesModelPanel(int layout) {
        this ( layout, null);
    } // End Constructor
    
    public DisperseSeriesModelPanel(NamedNode propertyNode) {
        this ( BoxLayout.Y_AXIS, propertyNode);
    } // End Constructor
    
    public DisperseSeriesModelPanel(int layout, NamedNode propertyNode) {
        super (layout, propertyNode);
        
        boxSize = new Dimension(620, 16);
        // Only the label width changes to 140; the height inherited from the superclass is kept.
        labelSize = new Dimension(140, labelSize.height);
        
        setValueLabel ("Value");
        setInitValueLabel ("Init. Value");
        
        modelTypeName = "Disperse Series";
        
        // Chooser options and default texts are set here, after sizes and labels and before
        // updateContainer refreshes the panel.
        initChoosers();
        
        updateContainer();
    } // End Constructor

    @Override
    protected void initChoosers() {
        // Both source choosers offer only the no-value entry, so this model type never shows a
        // source value.
        final String[] none        = { Dependent.NOVALUE };
        final String[] noneIntens  = { Dependent.NOVALUE, Dependent.INTENSITY };
        final String[] rateIntens  = { Dependent.RATE, Dependent.INTENSITY, Dependent.INTENS_RATIO };
        final String[] noneRateIntens  = { Dependent.NOVALUE , Dependent.RATE, Dependent.INTENSITY, Dependent.INTENS_RATIO };
        
        // The initial-value file column may show nothing or intensity and defaults to intensity;
        // the value columns default to rate and intensity ratio.
        setInitValueFileChooser(noneIntens) ;
        setInitValueFileText(Dependent.INTENSITY);
        
        setValueXippChooser( rateIntens );  
        setValueXippText( Dependent.RATE);
        
        setValueFileChooser( noneRateIntens );
        setValueFileText(Dependent.INTENS_RATIO);
        
        setSourceXippChooser( none );
        setSourceXippText( Dependent.NOVALUE);
        
        setSourceFileChooser( none );
        setSourceFileText( Dependent.NOVALUE);
    }

    /*
     *  Adds Saved Properties for This Model and its outFile sub node
     */        
    @Override
    protected void exportInitialize() {

        // With no property node or master model there is nowhere to write, so the method returns
        // and propertiesSaved keeps its old value.
        if ( null == propertyNode
              || null == masterModel){
            return;
        }

        // The output settings live on a child named "outFile", which is reused when present and
        // created otherwise.
        NamedNode outFileNode = propertyNode.getChildWithName("outFile");
        if ( null == outFileNode) {
            outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
        }

        String type = (String) outFileNode.getMetaData("type");

        // A null or empty type falls back to WriteProfileTable, while a type that is already set
        // is left alone.
        if ( null == type
              || type.length() == 0) {
            outFileNode.putMetaData("type","WriteProfileTable");
        }

        // exportOutFile runs after the type is settled and before the defaults below are filled
        // in.
        exportOutFile();

        // Both number formats are written only when absent, so a format the user has already
        // chosen survives every save.
        String format = (String) outFileNode.getProperty("valueFormat");
        if ( null == format) {
            outFileNode.setProperty(masterModel, "valueFormat","%10.4e");
        }

        format = (String) outFileNode.getProperty("initValueFormat");
        if ( null == format) {
            outFileNode.setProperty(masterModel, "initValueFormat","%10.4e");
        }

        // Missing show settings are seeded from the current chooser texts, for example "Rate" text
        // when the Xipp value chooser is still at its default.
        String showType = (String) outFileNode.getProperty("showXippValue");
        if ( null == showType) {
            outFileNode.setProperty(masterModel, "showXippValue", getValueXippText() );
        }

        showType = (String) outFileNode.getProperty("showFileValue");
        if ( null == showType) {
            outFileNode.setProperty(masterModel, "showFileValue", getValueFileText() );
        }

        showType = (String) outFileNode.getProperty("showFileInitValue");
        if ( null == showType) {
            outFileNode.setProperty(masterModel, "showFileInitValue", getInitValueFileText() );
        }
        // Unlike the settings above, both source settings are overwritten on every call, matching
        // choosers that offer only no value.
        outFileNode.setProperty(masterModel, "showXippSource", Dependent.NOVALUE );
        outFileNode.setProperty(masterModel, "showFileSource", Dependent.NOVALUE );

        propertiesSaved = true;
    }
    
   
} // End DisperseSeriesModelPanel Class
