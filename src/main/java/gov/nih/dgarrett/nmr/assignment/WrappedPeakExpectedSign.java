/*
 * Computes the expected sign of a peak from how often each of its atoms' shifts was wrapped by a
 * per-column WrapConvert. Converters are registered by column name through put. findSign walks
 * those columns and takes the atom the caller supplied for each. It looks up that atom's shift in
 * the shift table, converts the ppm, and multiplies the running sign by -1 for each odd wrap
 * count. setShiftTable must be called before findSign, which throws otherwise.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.matrix.ExpectedSign;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WrappedPeakExpectedSign
    implements ExpectedSign, WithDebugLevel {

    /**
     * Keys are column names, and values must be WrapConvert objects because findSign casts them,
     * although put accepts any non-null Object.
     */
    protected HashMap map
       = new HashMap( 5 );
    protected ShiftTable shiftTable
       = null;
    /**
     * Starting sign that the per-column factors multiply into; when no column matches, it is
     * returned unchanged.
     */
    protected int baseSign
       = 1;

    protected int debugLevel
       = 0;

    //**************************************************
    // findSign
    //**************************************************

    protected int wrapSign( int wrapCount ) {
        // Java's % keeps the sign of the dividend, so -3 % 2 is -1 and negative odd counts also
        // give -1; only even counts, 0 and -2 included, give 1.
        if ( 0 == wrapCount % 2 ) {
            return 1;
        }
        return -1;
    } // end wrapSign

    public int findSign( Map atoms ) {
        if ( debugLevel >= 30 ) {
            System.out.println( "*****" );
            System.out.println( "WrappedPeakExpectedSign.findSign: At Top"  );
        }
        if ( null == shiftTable ) {
            throw new NullPointerException( "shiftTable can NOT be null" );
        }
        int sign = baseSign;
        String columnName = null;
        WrapConvert wrapConvert = null;
        Atom atom = null;
        Shift shift = null;
        // HashMap order is unspecified, but the result is a product of ±1 factors, so order cannot
        // change it. Example: baseSign 1 with wrap counts 1 and 3 gives -1 * -1 = 1, while counts
        // 1 and 2 give -1.
        for ( Iterator iter = map.keySet().iterator() ; iter.hasNext() ; ) {
            columnName = (String)iter.next();
            // Columns the caller did not supply are skipped; a supplied column's value must be a
            // non-null Atom, since getId is called on it.
            if ( atoms.containsKey( columnName ) ) {
                wrapConvert = (WrapConvert)map.get( columnName );
                atom = (Atom)atoms.get( columnName );
                shift = shiftTable.getShift( atom.getId() );
                // An atom with no shift in the table contributes no factor.
                if ( null != shift ) {
                    // Have a convertedPPM, use its sign in calculation
                    wrapConvert.convertValue( shift.getPpm() );
                    // The wrap count is read only after convertValue has been given this atom's
                    // ppm; the converted value itself is not used.
                    sign *= wrapSign( wrapConvert.getWrapCount() );
                }

            } // end found
        } // end for
        return sign;
    } // end findSign

    //**************************************************
    // Map-like access, using inner HashMap
    //**************************************************

    public boolean containsKey( String test ) {
        if ( null == test ) {
            return false;
        }
        return map.containsKey( test );
    } // end containsKey

    public Object get( String key ) {
        if ( null == key ) {
            return null;
        }
        return map.get( key );
    } // end get

    public void put( String axisName, Object value ) {
        if ( null == axisName || null == value ) {
            return;
        }
        map.put( axisName, value );
        return;
    } // end put

    public void remove( String axisName ) {
        if ( null == axisName ) {
            return;
        }
        map.remove( axisName );
        return;
    } // end remove

    public void clear() {
        map.clear();
    } // end clear

    public Iterator keyIterator() {
        return map.keySet().iterator();
    } // end keyIterator

    public ShiftTable getShiftTable() {
        return this.shiftTable;
    } // end getShiftTable

    public void setShiftTable( ShiftTable value ) {
        this.shiftTable = value;
    } // end setShiftTable

    public int getBaseSign() {
        return this.baseSign;
    } // end getBaseSign

    public void setBaseSign( int value ) {
        this.baseSign = value;
    } // end setBaseSign

    public int getDebugLevel() {
        return this.debugLevel;
    } // end getDebugLevel

    public void setDebugLevel( int value ) {
        this.debugLevel = value;
    } // end setDebugLevel

}
