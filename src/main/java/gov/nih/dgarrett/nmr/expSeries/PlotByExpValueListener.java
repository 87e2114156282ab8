/*
 * Keeps one plot per profile in a symbol plot component in step with derived-table events, using
 * the inherited symbolPlotComp, symbolModel and derivedTables. Each handler acts only when the
 * event's value is non-null, the component and model are set, and the table is held in
 * derivedTables. A removed value drops its plot. An added element goes through addElement, which
 * creates the plot through addValue when none exists yet and otherwise refreshes the plot's range.
 * A removed element refreshes the range of an existing plot.
 */
package gov.nih.dgarrett.nmr.expSeries;

import gov.nih.dgarrett.jecand.derived.DerivedTable;
import gov.nih.dgarrett.jecand.derived.DerivedTableEvent;
import gov.nih.dgarrett.jecand.derived.DerivedTableListener;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.derived.SymbolPlotDerivedListener;
import gov.nih.dgarrett.jecand.graphics.plotXY.Symbol;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.graphics.plotXY.ProfileSymbolPlot;

/**************************************************
*
*  This Class extends SymbolPlotDerivedListener
*  which does almost all the work for plotting values
*  in the  ProfileTable
*
***************************************************/
public class PlotByExpValueListener extends SymbolPlotDerivedListener implements DerivedTableListener {




/**
 * Gives each profile a ProfileSymbolPlot carrying the profile's key, the same key the handlers
 * below pass, with the group name, to symbolModel.getSymbolPlot.
 */
public SymbolPlot newSymbolPlot( ProfilePeaks profilePeaks ) {
    if ( null == profilePeaks ) { return null ; }
    SymbolPlot symbolPlot = new ProfileSymbolPlot( profilePeaks ) ;
    symbolPlot.setKey( profilePeaks.getKey() ) ;
    return symbolPlot ;
    }


@Override
public SymbolPlot newSymbolPlot( DerivedValue derivedValue ) {
    // Any other DerivedValue, or null, gets no plot, since instanceof is false for null.
    if ( ! (derivedValue instanceof ProfilePeaks)) { return null ; }
    return newSymbolPlot( (ProfilePeaks)derivedValue ) ;
    }


@Override
protected void updateSymbolPlot( SymbolPlot symbolPlot,
                                 DerivedValue derivedValue ) {
    if ( null == symbolPlot ) { return ; }
    // Only registers the plot with the component for automatic plotting; derivedValue is not read
    // here.
    symbolPlotComp.addAutoPlot( symbolPlot ) ;
    }






@Override
public void removedValue ( DerivedTableEvent tableEvent ) {
    Object sourceObj = tableEvent.getSource() ;
    DerivedValue derivedValue = tableEvent.getDerivedValue() ;
    // Events from tables not held in derivedTables, or arriving before the component and model are
    // set, are ignored.
    if ( null != derivedValue
            && null != symbolPlotComp
            && null != symbolModel
            && sourceObj instanceof DerivedTable
            && derivedTables.containsValue( (DerivedTable)sourceObj )) {
        Symbol symbol = null ;
        Object key = derivedValue.getKey() ;
        String groupName = derivedValue.getGroupName() ;
        SymbolPlot symbolPlot = symbolModel.getSymbolPlot( key, groupName ) ;
        // The plot leaves the component first, then its data leaves the model. Revalidate and
        // repaint then redraw the component without it.
        symbolPlotComp.remove( symbolPlot ) ;
        symbolModel.deleteData( symbolPlot ) ;
        symbolPlotComp.revalidate() ;
        symbolPlotComp.repaint() ;
    } else {
        return ;
        }
    }



/********************************************************
*  This method is intended to work with an instance of a
*  table.
*  In order to support doing a "reset", it calls addValue()
*  if there is no existing SymbolPlot for the DerivedValue
*
*  That will, in turn, call this method again, but the
*  SymbolPlot will exist the second time round....
*********************************************************/
@Override
protected void addElement( DerivedTable derivedTable,
                           DerivedValue derivedValue,
                           int elementChanged ) {
    // Same guard as the event handlers, checked on the table passed in rather than on an event
    // source.
    if ( null != derivedValue
          &&  null != symbolPlotComp
          &&  null != symbolModel
          && derivedTables.containsValue( derivedTable )) {
        if ( debugLevel >= 30 ) {
            System.out.println( "PlotByExpValueListener.addElement" ) ;
            }
        Symbol symbol = null ;
        Object key = derivedValue.getKey() ;
        String groupName = derivedValue.getGroupName() ;
        SymbolPlot symbolPlot = symbolModel.getSymbolPlot( key, groupName ) ;
        if ( null == symbolPlot ) {
            // Return straight after addValue, since the steps below would dereference the null
            // plot. The second pass through here, made once addValue has created the plot, does
            // the refresh.
            addValue( derivedValue ) ;
            return ;                                                          //===>>
            }
        if ( debugLevel >= 30 ) {
            System.out.println( "   key:               " + key ) ;
            System.out.println( "   groupName:         " + groupName ) ;
            System.out.println( "   symbolPlot is a :  " + ObjectFactory.className( symbolPlot ) ) ;
            }
        // The plot's range is refreshed for the changed element first, and the model is then
        // updated from that plot.
        symbolPlot.updateUserMinMax( elementChanged ) ;
        symbolModel.updateUserMinMax( symbolPlot ) ;
        // The image view is rebuilt only when the component asks for it; revalidate and repaint
        // run every time.
        if ( symbolPlotComp.doImageViewUpdate() ) {
            symbolPlotComp.updateImageView() ;
            }
        symbolPlotComp.revalidate() ;
        symbolPlotComp.repaint() ;
        } else {
        return ;
        }
    }





/********************************************************
*  Called AFTER an element has been added to the
*  DerivedValue.
*
*  Delegates updating the SymbolPlot to addElement()
*********************************************************/
@Override
public void addedElement( DerivedTableEvent tableEvent ) {
    Object sourceObj = tableEvent.getSource() ;
    DerivedValue derivedValue = tableEvent.getDerivedValue() ;
    int elementChanged = tableEvent.getElementChanged() ;
    if ( null != derivedValue
            && null != symbolPlotComp
            && null != symbolModel
            && sourceObj instanceof DerivedTable
            && derivedTables.containsValue( (DerivedTable)sourceObj) ) {
        // The instanceof test above allows this cast. addElement checks derivedTables again on the
        // table itself.
        DerivedTable derivedTable = (DerivedTable)sourceObj;
        addElement( derivedTable, derivedValue, elementChanged ) ;
        return ;                                                              //===>>
    } else {
        return ;
        }
    }






/********************************************************
*  Called AFTER an element has been removed from the
*  DerivedValue.
*
*  Look up the SymbolPlot for this DerivedValue
*  and update it
*********************************************************/
@Override
public void removedElement( DerivedTableEvent tableEvent ) {
    Object sourceObj = tableEvent.getSource() ;
    DerivedValue derivedValue = tableEvent.getDerivedValue() ;
    int elementChanged = tableEvent.getElementChanged() ;
    // Diagnostics print only at debugLevel 30 or above, and before the guard, so they also show
    // events that are then ignored.
    if ( debugLevel >= 30 ) {
        System.out.println( "PlotByExpValueListener.removedElement" ) ;
        System.out.println( "   sourceObj is a " + ObjectFactory.className( sourceObj ) ) ;
        System.out.println( "   symbolModel is a   " + ObjectFactory.className( symbolModel ) ) ;
        System.out.println( "   derivedValue key   " + ((null == derivedValue) ? "Null" : derivedValue.getKey())) ;
        System.out.println( "   elementChanged     " + elementChanged ) ;
        if ( null != sourceObj && sourceObj instanceof ProfileTable ) {
            System.out.println( "   sourceObj.name: " + ((ProfileTable)sourceObj).getName()) ;
            }
        }
    if ( null != derivedValue
            && null != symbolPlotComp
            && null != symbolModel
            && sourceObj instanceof DerivedTable
            && derivedTables.containsValue( (DerivedTable)sourceObj) ) {
        Symbol symbol = null ;
        Object key = derivedValue.getKey() ;
        String groupName = derivedValue.getGroupName() ;
        SymbolPlot symbolPlot = symbolModel.getSymbolPlot( key, groupName ) ;
        // Unlike addElement, a value with no plot is not added here. There is nothing to refresh,
        // so the event is dropped.
        if ( null == symbolPlot ) { return ; }
        /****************************************
        *  Update the SymbolPlot and the image
        *  AFTER the element has been Removed
        ****************************************/
        symbolPlot.updateUserMinMax( elementChanged ) ;
        symbolModel.updateUserMinMax( symbolPlot ) ;
        if ( symbolPlotComp.doImageViewUpdate() ) {
            symbolPlotComp.updateImageView() ;
            }
        symbolPlotComp.revalidate() ;
        symbolPlotComp.repaint() ;
    } else {
        return ;
        }
    }





}
