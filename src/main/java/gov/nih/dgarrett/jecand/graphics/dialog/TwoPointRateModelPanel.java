/*
 * Property panel for a two-point rate model: the constructors set the model type label, fill the
 * value and source choosers, and then rebuild the container. exportInitialize runs only once a
 * property node, master model, default file name and series key are all present. It then finds or
 * creates an "outFile" child node, gives it a writer type and calls exportOutFile. Finally it
 * fills in any missing number formats and display choices and marks the properties as saved.
 * Values already on the node are kept; only absent ones get defaults.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import javax.swing.BoxLayout;

public class TwoPointRateModelPanel extends RateModelPanel {
    
    public TwoPointRateModelPanel() {
        // Defaults to a vertical box layout with no property node.
        this( BoxLayout.Y_AXIS, (NamedNode)null);
    }
    
    public TwoPointRateModelPanel(int dimension) {
        this( dimension, (NamedNode)null);
    }
    
    public TwoPointRateModelPanel(NamedNode pn) {
        this( BoxLayout.Y_AXIS, pn);
    }
    
    /**
     * The order matters: the type label and chooser entries are set after the superclass is built,
     * and updateContainer runs last so the layout is built from them.
     */
    public TwoPointRateModelPanel(int dimension, NamedNode pn) {
        super(dimension, pn);
        modelTypeName = "Two-Point Rate";
        initChoosers();
        updateContainer();
    }
    
    
    /** Set up the value and source choosers with their allowed entries
     *  and defaults.
     */
    @Override
    protected void initChoosers() {
        // Both value choosers allow only RATE, the xipp source allows only NOVALUE, and the file
        // source is offered NOVALUE or INTENSITY, with INTENSITY as the default.
        String[] s1 = {Dependent.NOVALUE};
        String[] s2 = {Dependent.RATE};
        String[] s3 = {Dependent.NOVALUE, Dependent.RATE};
        setValueXippChooser(s2);
        setValueXippText(Dependent.RATE);
        
        setValueFileChooser(s2);
        setValueFileText(Dependent.RATE);
        
        setSourceXippChooser(s1);
        setSourceXippText(Dependent.NOVALUE);
        
        // Replaces the earlier list, so the file source chooser offers NOVALUE and INTENSITY but
        // not RATE.
        s3 = new String[] {Dependent.NOVALUE, Dependent.INTENSITY };
        setSourceFileChooser(s3);
        setSourceFileText(Dependent.INTENSITY);
        
    }
    
    /** If all needed properties have been defined, set up the outFile
     *  node with its type and default formats for export.
     */
    @Override
    protected void exportInitialize() {
        // Debug output appears at level 20 or above and is printed before the checks below, so a
        // missing field still shows up as null.
        if (debugLevel>=20) {
            System.out.println("TwoPointRateModelPanel.exportInitialize:");
            System.out.println("   propertyNode path:    "+AbstractNode.getTreePath(propertyNode));
            System.out.println("   defFileName:           "+defFileName);
            System.out.println("   seriesKey:           "+seriesKey);
            
        }
        // If any of these four is missing, the method returns without touching the node and leaves
        // propertiesSaved unchanged.
        if (null==propertyNode) return;
        if (null==masterModel) return;
        if (null==defFileName) return;
        if (null==seriesKey) return;
        // An existing outFile child is reused; otherwise one is created under the master model
        // with the parent's node class.
        NamedNode outFileNode = propertyNode.getChildWithName( "outFile" );
        if ( null==outFileNode ) { 
            System.out.println("   Creating outFileNode");
            // Make it.
            outFileNode = propertyNode.createNamedNode(masterModel, "outFile",
                propertyNode.getParentNodeClass(), false);
            
            
        }
        // Make sure we specify a type.
        String type = (String)outFileNode.getMetaData("type");
        // A type already set is kept; only a null or empty type gets the WriteTwoPointRateTable
        // default.
        if ( null==type || 0==type.length() ) 
            outFileNode.putMetaData("type", "WriteTwoPointRateTable");

        
        // Runs after the type is in place and before the format defaults below are filled in.
        exportOutFile();
            
        
        // Values default to width 10 and error columns to width 8, both with four decimals; a
        // format is set only when the node has none, so user choices survive.
        String format = (String)outFileNode.getProperty("valueFormat");
        if ( null==format )
            outFileNode.setProperty(masterModel, "valueFormat", "%10.4f");
        
        format = (String)outFileNode.getProperty("valueErrorFormat");
        if ( null==format )
            outFileNode.setProperty(masterModel, "valueErrorFormat", "%8.4f");
        
        format = (String)outFileNode.getProperty("amplitudeFormat");
        if ( null==format )
            outFileNode.setProperty(masterModel, "amplitudeFormat", "%10.4f");
        
        format = (String)outFileNode.getProperty("amplitudeErrorFormat");
        if ( null==format )
            outFileNode.setProperty(masterModel, "amplitudeErrorFormat", "%8.4f");
        
        
        
        format = (String)outFileNode.getProperty("amplitudeFormat");
        if ( null==format )
            outFileNode.setProperty(masterModel, "amplitudeFormat", "%10.4f");
        
        format = (String)outFileNode.getProperty("amplitudeErrorFormat");
        if ( null==format )
            outFileNode.setProperty(masterModel, "amplitudeErrorFormat", "%8.4f");
        
        
        
        // Each missing show setting takes the current chooser text; for example, showFileSource
        // becomes INTENSITY unless the user changed that chooser.
        String showType = (String)outFileNode.getProperty("showXippValue");
        if ( null==showType )
            outFileNode.setProperty(masterModel, "showXippValue", getValueXippText() );
        
        showType = (String)outFileNode.getProperty("showFileValue");
        if ( null==showType )
            outFileNode.setProperty(masterModel, "showFileValue", getValueFileText() );
        
        showType = (String)outFileNode.getProperty("showXippSource");
        if ( null==showType )
            outFileNode.setProperty(masterModel, "showXippSource", getSourceXippText() );
        
        showType = (String)outFileNode.getProperty("showFileSource");
        if ( null==showType )
            outFileNode.setProperty(masterModel, "showFileSource", getSourceFileText() );
        
        
        // Reached only when all four required fields were present.
        propertiesSaved = true;
    }
    
}
