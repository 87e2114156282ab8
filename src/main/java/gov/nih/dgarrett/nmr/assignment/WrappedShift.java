/*
 * Pairs a Shift with the ppm it takes after conversion by a WrapConvert and the wrap count of that
 * conversion, so shifts can be stored and sorted by converted position. Instances order by
 * converted ppm, then by the underlying Shift, then by wrap count. equals and hashCode are built
 * on the same ppm and wrap count.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.reference.WrapConvert;

public class WrappedShift
    implements IDataElement, Comparable {

    protected Shift shift
        = null;
    /**
     * NaN until set, and it stays NaN when the converting constructor gets a null shift or
     * converter.
     */
    protected double ppm
        = Double.NaN;
    protected int wrapCount
        = 0;

    //**************************************************
    // Constructor
    //**************************************************

    public WrappedShift() {
        this( (Shift)null, Double.NaN, 0 );
    } // end Constructor

    public WrappedShift( Shift shift, WrapConvert wrapConvert ) {
        setShift( shift );
        if ( null != wrapConvert && null != shift ) {
            // If either argument is null, ppm stays NaN and wrapCount stays 0. The wrap count is
            // read after the ppm conversion, in the same order findSign in WrappedPeakExpectedSign
            // uses.
            setPpm( wrapConvert.convertValue( shift.getPpm() ) );
            setWrapCount( wrapConvert.getWrapCount() );
        }
    } // end Constructor

    public WrappedShift( Shift shift, double ppm, int wrapCount ) {
        setShift( shift );
        if ( ppm != Double.NaN ) {
            setPpm( ppm );
        }
        setWrapCount( wrapCount );
    } // end Constructor

    //**************************************************
    // begin equals
    //**************************************************

    public boolean equals(
        WrappedShift b ) {

        if ( null == b ) {
            return false;
        }
        if ( wrapCount != b.wrapCount ) {
            return false;
        }
        // One shift set and the other unset means unequal; if both are set they are compared
        // below, and if both are unset only ppm and wrapCount decide.
        if ( shift == null ) {
            if ( b.shift != null ) {
                return false;
            }
        }
        else { // shift != null
            if ( b.shift == null ) {
                return false;
            }
        }

        Double aTest
           = new Double( ppm );
        Double bTest
           = new Double( b.ppm );
        // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, so two
        // default instances count as equal, which == on the doubles would not give.
        boolean areEquals
           = 0 == aTest.compareTo( bTest );
        if ( shift != null ) {
            areEquals = areEquals
                     && shift.equals( b.shift );
        }
        return areEquals;
    } // end equals

    public boolean equals(
        Object b ) {

        if ( b instanceof WrappedShift ) {
            return equals( (WrappedShift)b );
        }
        else {
            return false;
        }
    } // end equals

    public int hashCode() {
        // Built from ppm, wrapCount and whether shift is set, so equal objects hash alike.
        long bits
            = Double.doubleToLongBits( ppm );
        int result
            = (int)( bits ^ ( bits >>> 32 ) );
        result = 31 * result + wrapCount;
        result = 31 * result + ( null == shift ? 0 : 1 );
        return result;
    } // end hashCode

    //**************************************************
    // setShift
    //**************************************************

    public void setShift(
        Shift value ) {

        this.shift
            = value;
    } // end setShift

    //**************************************************
    // getShift
    //**************************************************

    public Shift getShift() {
        return this.shift;
    } // end getShift

    //**************************************************
    // setPpm
    //**************************************************

    public void setPpm(
        double value ) {

        this.ppm
            = value;
    } // end setPpm

    //**************************************************
    // getPpm
    //**************************************************

    public double getPpm() {
        return this.ppm;
    } // end getPpm

    //**************************************************
    // setWrapCount
    //**************************************************

    public void setWrapCount(
        int value ) {

        this.wrapCount
            = value;
    } // end setWrapCount

    //**************************************************
    // getWrapCount
    //**************************************************

    public int getWrapCount() {
        return this.wrapCount;
    } // end getWrapCount

    //**************************************************
    // Comparable
    //**************************************************

    public int compareTo(
        WrappedShift b ) {

        Double aTest
           = new Double( this.ppm );
        Double bTest
           = new Double( b.ppm );
        // Double.compareTo places NaN above every number, so instances never converted sort after
        // all converted ones.
        int value
           = aTest.compareTo( bTest );
        if ( value != 0 ) {
            return value;
        }
        if ( null != this.shift && null != b.shift ) {
            value
              = this.shift.compareTo( b.shift );
            if ( value != 0 ) {
                return value;
            }
        }
        else {
            // At equal ppm, a set shift sorts before an unset one.
            if ( null != this.shift && null == b.shift ) {
                return -1;
            }
            if ( null == this.shift && null != b.shift ) {
                return 1;
            }
        }

        if ( wrapCount != b.wrapCount ) {
            if ( wrapCount < b.wrapCount ) {
                return -1;
            }
            else {
                return 1;
            }
        }
        return 0;
    } // end compareTo

    public int compareTo(
        Object b ) {
        // Throws ClassCastException for any other type; a null argument fails on b.ppm with
        // NullPointerException.
        return compareTo( (WrappedShift)b );
    } // end compareTo

} // end WrappedShift
