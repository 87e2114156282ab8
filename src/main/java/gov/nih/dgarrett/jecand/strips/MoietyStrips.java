/*
 * Builds the strips for one moiety, with each strip centred on a shift. getStripTable makes one
 * column of shifts for each axis in atomSelectors, filled from shiftTable for the moiety's atoms
 * that pass that axis's selector, and then runs bondFilter over the table for each bonded axis
 * pair. updateStrips clears the old strips, builds that table and turns each row into a
 * StripElement and a ContourStripSelect for its rectangle. Both are stored under one unique strip
 * name, and the order is kept in names. axisNameAt, axisNameAlong, atomSelectors, refParams, study
 * and shiftTable must all be set before updateStrips does anything.
 */
package gov.nih.dgarrett.jecand.strips;

import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectColumn;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.Shift;

import java.util.Iterator;
import java.util.Set;

/**
 * MoietyStrips is an extension to AbstractStrips that is used to get the shifts for a single moiety.
 */
public class MoietyStrips extends AbstractStrips implements WithDebugLevel {

  /** moiety to build the strips from */
  protected Moiety moiety = null;


  //=======================================================================
  // Shift access
  //=======================================================================
  /**
   * find all the shifts in a single moiety for all atoms that pass the atomSelectors
   */
  public CompositeTable getStripTable( Moiety moiety ) {

    if( debugLevel >= 30 ) {
      System.out.println( "MoietyStrips.getStripTable" );
      System.out.println( "   axisNameAt:    " + axisNameAt );
      System.out.println( "   axisNameAlong: " + axisNameAlong );
      System.out.println( "   atomSelectors: " + atomSelectors );
      System.out.println( "   moiety:        " + moiety );
      System.out.println( "   refParams:     " + refParams );
      System.out.println( "   study:         " + study );
      System.out.println( "   shiftTable:    " + shiftTable );
    }

    CompositeTable table = new CompositeTable();

    // If any required setting is missing, an empty table is returned rather than null, so
    // updateStrips still iterates safely and simply builds no strips.
    if( null != axisNameAt && null != atomSelectors && null != axisNameAlong && null != refParams && null != study && null != shiftTable && null != moiety ) {

      Object[] shifts = null;
      Iterator iter = null;
      String axisName = null;
      AtomSelector atomSelector = null;

      // Each key of atomSelectors is an axis name and becomes a column name; because this is a
      // HashMap key set, the column order is not the order of putAtomSelectors calls.
      Set axisNameSet = atomSelectors.keySet();

      if( null != axisNameSet ) {
        for( iter = axisNameSet.iterator(); iter.hasNext(); ) {

          axisName = ( String ) iter.next();
          atomSelector = ( AtomSelector ) atomSelectors.get( axisName );

          // Atoms that pass the selector but have no shift in shiftTable are skipped, so a column
          // holds only the shifts found and may be empty.
          shifts = findShifts( atomSelector, moiety );

          if( null != shifts ) {
            table.add( new ObjectColumn( axisName, shifts ) );
          }
        }
      }

      // The doFilter result is not assigned, so each bonded pair from -> to acts only through the
      // table passed in, one pair after another in key-set order.
      Set keySet = bonded.keySet();

      if( null != keySet ) {

        String axisNameFrom = null;
        String axisNameTo = null;

        for( iter = keySet.iterator(); iter.hasNext(); ) {

          axisNameFrom = ( String ) iter.next();
          axisNameTo = ( String ) bonded.get( axisNameFrom );

          bondFilter.doFilter( table, axisNameFrom, axisNameTo );
        }
      }
      return table;
    }

    return table;
  }


  //=======================================================================
  // StripElement  and ContourStripSelect management
  //=======================================================================
  /**
   * make a new StripElement and load it from the table
   */
  public StripElement newStripElement( Row shifts ) {

    // A null or column-less row gives a blank strip of the current width, with no shift positions
    // loaded.
    if( null == shifts || 0 == shifts.width() ) {
      return StripElement.getBlankStrip( refParams.getAxis( axisNameAlong ), refParams.getAxis( axisNameAt ), width );
    }

    StripElement stripElement = new StripElement( refParams.getAxis( axisNameAlong ), refParams.getAxis( axisNameAt ), width, refParams.getSize() );

    stripElement.setRow( shifts );

    Shift shift = null;
    double positionInPPM = 0.0;
    int positionInPts = 0;
    int axis = 0;
    AbstractConvert convert = null;

    //load the strip element from shifts
    for( Iterator iter = shifts.columnNames().iterator(); iter.hasNext(); ) {

      // Column names are axis names and their values are cast to Shift. Each ppm value goes
      // through that axis's user-to-data converter and is rounded to the nearest point, so a
      // converted 511.6 becomes 512.
      final String axisName = ( String ) iter.next();
      shift = ( Shift ) shifts.get( axisName );

      positionInPPM = shift.getPpm();
      axis = refParams.getAxis( axisName );
      convert = refParams.getUser2Data( axis );
      positionInPts = ( int ) Math.round( convert.convertValue( positionInPPM ) );

      // The shift on axisNameAt fixes the strip centre, and every other column sets the start on
      // its own axis.
      if( axisNameAt.equals( axisName ) ) {
        stripElement.setCenter( positionInPts );
      } else {
        stripElement.setStart( positionInPts, axis );
      }
    }

    return stripElement;
  }


  /**
   * construct a ContourStripSelect from StripElement.
   */
  public ContourStripSelect newContourStripSelect( StripElement stripElement ) {

    if( null == stripElement ) {
      return null;
    }

    // The rectangle is in data points on RIDs 0 and 1, with end = start + size; a start of 500 and
    // a size of 8 give an end of 508.
    final double[] start = {
      stripElement.getStartByRID( 0 ), stripElement.getStartByRID( 1 )
    };
    final double[] end = {
      ( double ) stripElement.getStartByRID( 0 ) + stripElement.getSizeByRID( 0 ), ( double ) stripElement.getStartByRID( 1 ) + stripElement.getSizeByRID( 1 )
    };
    return new ContourStripSelect( stripElement, start, end );
  }



  /**
   * rebuild the strips from the given moiety, one strip for each row of shifts
   */
  @Override
  public void updateStrips( Object obj ) {

    if( debugLevel >= 30 ) {
      System.out.println( "MoietyStrips.updateStrips" );
      System.out.println( "   axisNameAt:    " + axisNameAt );
      System.out.println( "   axisNameAlong: " + axisNameAlong );
      System.out.println( "   atomSelectors: " + atomSelectors );
      System.out.println( "   refParams:     " + refParams );
      System.out.println( "   study:         " + study );
      System.out.println( "   shiftTable:    " + shiftTable );
    }

    // If a setting is missing or obj is null, the method returns before clear(), so the previous
    // strips stay. obj must be a Moiety or the cast below throws.
    if( null == axisNameAt || null == atomSelectors || null == axisNameAlong || null == refParams || null == study || null == shiftTable || null == obj ) {
      return;
    }

    moiety = ( Moiety ) obj;

    // clear() fires "clear", so listeners see that event before the "updateStrips" event at the
    // end.
    clear();

    //get a table of strips from the moiety
    CompositeTable table = getStripTable( moiety );

    // positionID only advances for strips that are kept, so kept strips are numbered 0, 1, 2 in
    // table row order.
    int positionID = 0;
    Row row = null;
    String stripName = null;
    StripElement stripElement = null;

    //turn the table into a list of StripElements & ContourStripSelects
    for( Iterator rowIter = table.iterator(); rowIter.hasNext(); ) {

      row = ( Row ) rowIter.next();

      //get the protein stripName
      stripName = getStripName( row );
      //add this row to the strip
      stripElement = newStripElement( row );

      // Names are made unique against the strips already stored, so two rows on atom HA with only
      // atom names shown become "HA" and "HA_1".
      if( null != stripName && null != stripElement ) {
        stripElement.setPositionID( positionID );
        positionID++;

        // names, stripElements and contourSelects share one key, and only names records the order.
        names.add( stripName );
        stripElements.put( stripName, stripElement );
        contourSelects.put( stripName, newContourStripSelect( stripElement ) );
      }
    }


    if( debugLevel >= 30 ) {
      System.out.println( "   Just Before firePropertyChange" );
      System.out.println( "   stripElements.size() " + stripElements.size() );
    }

    // This is fired even when the table had no rows and no strips were made.
    firePropertyChange( "updateStrips", null, null );
  }


  /**
   * Returns the moiety from the last updateStrips call that passed its checks, and null before any
   * such call.
   */
  public Moiety getMoiety() {
    return this.moiety;
  }
}
