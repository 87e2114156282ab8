/*
 * Provides a button-popup table column whose cells show a row's SymbolPlot as its Symbol icon,
 * with no button text. setDataModel binds a SymbolTableByResIDModel. getValue and updateComponent
 * look plots up in that model. updateMenuChoices wires popup menu buttons to the default button's
 * action. symbolModel is assigned only in setDataModel. Until then, getValue returns noValue and
 * the other two methods return without doing anything.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.graphics.actions.ToggleDrawSymbolPlotByResID;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.plotXY.Symbol;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByResIDModel;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

public class SymbolPlotByResIDSymbolColumn extends ButtonPopupColumnValue
        implements ColumnValue, Cloneable {
    protected SymbolTableByResIDModel symbolModel = null;


    @Override
    protected String getKey( Object source ) {
        // The same key is returned whatever the source is.
        return "all";
    }


    @Override
    protected void updateMenuChoices( JComponent newMenuComp,
            JComponent defMenuComp, ButtonPopup buttonPopup,
            ColumnValue managedColumn, Object source ) {
        if ( null == newMenuComp || null == defMenuComp || null == source
            || null == symbolModel ) {
            return;
        }
        if ( !( newMenuComp instanceof AbstractButton )
            || !( defMenuComp instanceof AbstractButton ) ) {
            return;
        }

        SymbolPlot symbolPlot = symbolModel.getSymbolPlot( source );
        Object key = symbolPlot.getKey();
        symbolPlot.getSymbol();

        // Only Long or String plot keys go on. For any other key, the menu button is left
        // unchanged.
        if ( null == key
            || !( key instanceof Long || key instanceof String ) ) {
            return;
        }

        Action action = ( (AbstractButton) defMenuComp ).getAction();
        if ( null == action ) return;

        AbstractButton button = (AbstractButton) newMenuComp;
        // The action is copied from the default button only when the new button has none. Swing's
        // setAction replaces the button text with the action's name, so the earlier text is saved
        // first and put back afterwards.
        if ( null == button.getAction() ) {
            String curText = button.getText();
            button.setAction( action );
            button.setText( curText );
        }

        // For the toggle action, the plot key's text becomes the button's action command. For
        // example, a Long key of 7 gives the command "7".
        if ( action instanceof ToggleDrawSymbolPlotByResID ) {
            button.setActionCommand( key.toString() );
        }
    }


    @Override
    public Object getValue( Object source ) {
        if ( null == source || null == symbolModel ) return noValue;

        SymbolPlot symbolPlot = symbolModel.getSymbolPlot( source );
        return symbolPlot;
    }


    @Override
    protected void createDefaultButtonFace() {
        // The face neither updates its text nor has true or false text, so the cell shows only the
        // icon.
        super.createDefaultButtonFace();
        buttonFace.setUpdateText( false );
        buttonFace.setTrueText( null );
        buttonFace.setFalseText( null );
    }


    @Override
    public void updateComponent( ButtonPopup buttonPopup, Object source ) {
        if ( null == buttonPopup || null == source || null == symbolModel ) {
            return;
        }

        // A SymbolPlot source contributes its key. A Long, String or Integer source is used as the
        // key directly. Any other type returns without updating. The superclass is given the key,
        // not the plot.
        Object key = null;
        if ( source instanceof SymbolPlot ) {
            key = ( (SymbolPlot) source ).getKey();
        } else if ( source instanceof Long || source instanceof String
            || source instanceof Integer ) {
            key = source;
        }
        if ( null == key ) return;
        super.updateComponent( buttonPopup, key );

        SymbolPlot symbolPlot = symbolModel.getSymbolPlot( key );
        Symbol symbol = symbolPlot.getSymbol();
        // The icon is set only when the plot has a symbol. Otherwise the icon the button already
        // has is kept.
        if ( null == symbol ) return;
        buttonPopup.setIcon( symbol );
    }


    @Override
    public void setDataModel( ColumnValueTableModel value ) {
        if ( null == value ) {
            dataModel = null;
            return;
        }

        if ( !( value instanceof SymbolTableByResIDModel ) ) {
            String className = ObjectFactory.className( value );
            throw new IllegalArgumentException( "dataModel is a "
                + className + " instead of a SymbolTableByResIDModel" );
        }

        dataModel = value;
        // The typed reference is kept so that plot lookups need no cast.
        symbolModel = (SymbolTableByResIDModel) dataModel;
    }
}
