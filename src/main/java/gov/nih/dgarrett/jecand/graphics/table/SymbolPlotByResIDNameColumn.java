/*
 * Supplies a table column titled "Group" whose cell value is the text of the row object itself,
 * typed as String. setDataModel accepts only a SymbolTableByResIDModel; null clears the model.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByResIDModel;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

public class SymbolPlotByResIDNameColumn extends AbstractColumnValue
        implements ColumnValue {
    protected Study study = null;


    public SymbolPlotByResIDNameColumn() {
        setName( "Group" );
        setValueClass( String.class );
    }


    @Override
    public Object getValue( Object source ) {
        // A null row object gives a null cell. Any other object gives its toString result.
        if ( null == source ) return null;
        return source.toString();
    }


    @Override
    public void setDataModel( ColumnValueTableModel value ) {
        if ( null == value ) {
            dataModel = null;
            return;
        }

        // Any other model type is refused with an IllegalArgumentException that names the class it
        // was given.
        if ( !( value instanceof SymbolTableByResIDModel ) ) {
            String className = ObjectFactory.className( value );
            throw new IllegalArgumentException( "dataModel is a "
                + className + " instead of a SymbolTableByResIDModel" );
        }

        dataModel = value;
    }


    public Study getStudy() {
        return study;
    }


    public void setStudy( Study value ) {
        study = value;
    }
}
