/*
 * Indexes the shifts accepted by one WrappedSelector by converted ppm so that shifts near a query
 * value can be found through sorted range views. add(Shift) filters each shift through the
 * selector, converts it with the selector's WrapConvert and stores it under a key of shift id and
 * converted ppm. remove rebuilds that key the same way. getShiftsInRange converts the query,
 * widens it by an error range and, for an aliasing converter, also searches past both window
 * edges. getAtomsInRange maps the matches to atoms through the Study, which must be set first.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.AliasWrapConvert;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class WrappedShifts {

    /**
     * Ordered by PpmComparator, optionally reversed; every range lookup takes sub-maps of this one
     * map.
     */
    protected TreeMap<PpmKey, WrappedShift>
                              wrappedShifts
        = null;
    /**
     * While this is null, add(Shift) and remove do nothing and getShiftsInRange returns an empty
     * set.
     */
    protected WrappedSelector wrappedSelector
        = null;
    /**
     * The default 0.0 makes the one-argument lookups match only shifts at exactly the converted
     * query value, since both bounds are inclusive.
     */
    protected double          maxErrorRange
        = 0.0;
    /**
     * Needed by getAtomsInRange to turn shift ids into atoms.
     */
    protected Study           study
        = null;
    protected int             debugLevel
        = 0;

    //**************************************************
    // WrappedShifts
    //**************************************************

    public WrappedShifts() {
        wrappedShifts
            = new TreeMap<PpmKey, WrappedShift>( new PpmComparator() );
    } // end Constructor

    /**
     * reverseOrder is passed to PpmComparator; updateSetInRange handles either order when it
     * builds its range view.
     */
    public WrappedShifts( boolean reverseOrder ) {
        wrappedShifts
            = new TreeMap<PpmKey, WrappedShift>(
                  new PpmComparator( reverseOrder ) );
    } // end Constructor

    public WrappedShifts( WrappedSelector wrappedSelector, 
            boolean reverseOrder ) {

        setWrappedSelector( wrappedSelector );
        wrappedShifts
            = new TreeMap<PpmKey, WrappedShift>( 
                  new PpmComparator( reverseOrder ) );
    } // end Constructor

    public WrappedShifts( WrappedSelector wrappedSelector ) {

        setWrappedSelector( wrappedSelector );
        wrappedShifts
            = new TreeMap<PpmKey, WrappedShift>( new PpmComparator() );
    } // end Constructor

    //**************************************************
    // clear
    //**************************************************

    public void clear() {

        if ( null != wrappedShifts ) {
            wrappedShifts.clear();
        }
        return;
    } // end clear

    //**************************************************
    // updateSetInRange
    //**************************************************

    protected void updateSetInRange(
        Set<Shift> matchingShifts,
        double minPPM,
        double maxPPM ) {

        // The bound keys use the smallest and largest int ids, so that at an equal ppm no id falls
        // outside them when ties are ordered by id. The upper ppm is raised by 1% of its size: 10
        // becomes 10.1 and -2 becomes -1.98.
        PpmKey minKey
            = new PpmKey( Integer.MIN_VALUE, minPPM );
        PpmKey maxKey
            = new PpmKey( Integer.MAX_VALUE, maxPPM + 0.01 * Math.abs( maxPPM ) );
        // subMap needs minKey not to come after maxKey under the map's comparator. TreeMap throws
        // IllegalArgumentException otherwise, so the keys are passed in the comparator's order.
        SortedMap shiftsInRange
            = ( wrappedShifts.comparator().compare( minKey, maxKey ) > 0 )
              ? wrappedShifts.subMap( maxKey, minKey )
              : wrappedShifts.subMap( minKey, maxKey );
        if ( debugLevel >= 30 ) {
            System.out.println();
            System.out.println( "WrappedShifts.updateSetInRange" );
            System.out.printf( "   range:          [%12.6f,%12.6f] %n",
                               minPPM, maxPPM );
            System.out.println( "   Table Size:     " + wrappedShifts.size() );
            System.out.println( "   subMap Size:    " + shiftsInRange.size() );
        }
        // The caller's set only grows, so results from several calls on one set accumulate.
        if ( 0 == shiftsInRange.size() ) {
            return;
        }
        WrappedShift wrappedShift
            = null;
        double ppm
            = 0;
        for ( Iterator iter = shiftsInRange.values().iterator() ;
                iter.hasNext() ; ) {
            wrappedShift
                = (WrappedShift)iter.next();
            ppm = wrappedShift.getPpm();
            // Check again due to round off and entry points
            if ( ppm >= minPPM && ppm <= maxPPM ) {
                // Only the Shift is kept, and a TreeSet of Shift holds it once even if several
                // slices of a wrapped search reach it.
                matchingShifts.add( wrappedShift.getShift() );
            }
        } // end for
        return;
    } // end updateSetInRange

    //**************************************************
    // size
    //**************************************************

    public int size() {

        if ( null == wrappedShifts ) {
            return 0;
        }
        else {
            return wrappedShifts.size();
        }
    } // end size

    //**************************************************
    // valuesIterator
    //**************************************************

    public Iterator<WrappedShift> valuesIterator() {

        if ( null == wrappedShifts ) {
            return new EmptyIterator<WrappedShift>();
        }
        else {
            return wrappedShifts.values().iterator();
        }
    } // end valuesIterator

    //**************************************************
    // getAtomsInRange
    //**************************************************

    public Set getAtomsInRange(
        double userValue ) {

        return this.getAtomsInRange( userValue, this.maxErrorRange );
    } // end getAtomsInRange

    //**************************************************
    // getAtomsInRange
    //**************************************************

    public Set getAtomsInRange(
        double userValue,
        double errorRange ) {

        Set<Shift> matchingShifts
            = getShiftsInRange( userValue, errorRange );
        // An empty shift set is returned directly, so study is not consulted when nothing matches.
        if ( 0 == matchingShifts.size() ) {
            // Exit shortcut
            return matchingShifts;
        }

        Atom atom
            = null;
        Shift shift
            = null;
        // TreeSet uses Atom's natural order, so Atom must be Comparable, and an atom reached
        // through several shifts appears once.
        TreeSet<Atom> matchingAtoms
            = new TreeSet<Atom>();
        for ( Iterator iter = matchingShifts.iterator() ;
                iter.hasNext() ; ) {
            shift = (Shift)iter.next();
            if ( null == shift ) {
                // Skip
            }
            else { // shift != null
                // study must be set once any match exists, since it is dereferenced here; shifts
                // whose id it does not know are left out.
                atom = this.study.getAtom( shift.getId() );
                if ( null != atom )  {
                    matchingAtoms.add( atom );
                }
            }
        } // end for

        return matchingAtoms;
    } // end getAtomsInRange

    //**************************************************
    // getShiftsInRange
    //**************************************************

    public Set getShiftsInRange(
        double userValue ) {
        return this.getShiftsInRange( userValue, this.maxErrorRange );
    } // end getShiftsInRange

    //**************************************************
    // getShiftsInRange
    //**************************************************

    public Set<Shift> getShiftsInRange(
        double userValue,
        double errorRange ) {

        // A fresh set for each call; every updateSetInRange call below adds into it.
        TreeSet<Shift> matchingShifts
            = new TreeSet<Shift>();
        if ( null == wrappedSelector || null == wrappedShifts ) {
            return matchingShifts;
        }

        // First wrap into acceptable range
        WrapConvert wrapConvert
            = wrappedSelector.getWrapConvert();
        double wrappedValue
            = wrapConvert.convertValue( userValue );
        // The accept range is centered on the converted value, not on userValue itself.
        double minAcceptPPM
            = wrappedValue - errorRange;
        double maxAcceptPPM
            = wrappedValue + errorRange;

        double width
            = wrapConvert.getWidth();
        // Window edges from center and width
        double minWindowPPM
            = wrapConvert.getCenter() - 0.5 * width;
        double maxWindowPPM
            = wrapConvert.getCenter() + 0.5 * width;

        if ( debugLevel >= 30 ) {
            System.out.println();
            System.out.println( "WrappedShifts.getShiftsInRange" );
            System.out.println( "   userValue:       " + userValue );
            System.out.println( "   errorRange:      " + errorRange );
            System.out.printf( "   acceptRange:     [%12.6f,%12.6f] %n",
                               minAcceptPPM, maxAcceptPPM );
            System.out.printf( "   windowRange:     [%12.6f,%12.6f] %n",
                               minWindowPPM, maxWindowPPM );
        }

        // See if error Range includes all possible shifts
        // Due to round off using window Size
        if ( errorRange >= 0.99 * width ) {
            updateSetInRange(
                matchingShifts,
                minWindowPPM, maxWindowPPM );
            return matchingShifts;
        }

        // check if wrapped and need to check over both boundries
        if ( wrapConvert instanceof AliasWrapConvert ) {
            // check if extends before window
            if ( minAcceptPPM < minWindowPPM ) {
                double wrappedErrorEdge
                    = wrapConvert.convertValue( minAcceptPPM );
                // Put the resulted wrapped error edge
                updateSetInRange(
                    matchingShifts,
                    wrappedErrorEdge, maxWindowPPM );
                // Now check rest before
                minAcceptPPM = minWindowPPM;
            } // end minAcceptPPM < minWindowPPM
            // Mirrors the lower edge: the overflow above the window is searched from the window's
            // bottom up to the converted edge, then the main range is cut at the top. Both edges
            // can be crossed in one call.
            if ( maxAcceptPPM > maxWindowPPM ) {
                double wrappedErrorEdge
                    = wrapConvert.convertValue( maxAcceptPPM );
                updateSetInRange(
                    matchingShifts,
                    minWindowPPM, wrappedErrorEdge );
                // Now check rest after
                maxAcceptPPM = maxWindowPPM;
            } // end maxAcceptPPM > maxWindowPPM
        } // end potentially wrapped

        // Finally, do the normal check
        updateSetInRange(
            matchingShifts,
            minAcceptPPM, maxAcceptPPM );
        if ( debugLevel >= 30 ) {
            System.out.println( "   matching Found:     "
                   + matchingShifts.size() );
        }
        return matchingShifts;
    } // end getShiftsInRange

    //**************************************************
    // add
    //**************************************************

    public void add(
        WrappedShift value ) {

        // Debug output reads wrappedShifts without a null check.
        if ( debugLevel >= 30 ) {
            System.out.println();
            System.out.println( "WrappedShifts.add(WrappedShift)" );
            System.out.println( "   SelectorName:    "
                + ( null == wrappedSelector ? null : wrappedSelector.getName() ) );
            System.out.println( "   Init Size:       " + wrappedShifts.size() );
            System.out.println( "   value:           " + value );
            if ( null != value && null != value.getShift() ) {
                Shift shift
                    = value.getShift();
                System.out.println( "   shift ID:       " + shift.getId() );
                System.out.println( "   shift PPM:      " + shift.getPpm() );
            }
        }
        // null is ignored, but a WrappedShift without a Shift is rejected because its id is needed
        // for the key.
        if ( null == value ) {
            return;
        }

        Shift shift
            = value.getShift();
        if ( null == shift ) {
            throw new IllegalStateException(
               "can NOT add WrappedShift to WrappedShifts with Shift undefined" );
        }

        // A key the comparator ranks equal to an existing one replaces that entry, so adding the
        // same shift at the same converted ppm again keeps a single entry.
        PpmKey key
            = new PpmKey( shift.getId(), value.getPpm() );
        wrappedShifts.put( key, value );
        if ( debugLevel >= 30 ) {
            System.out.println();
            System.out.println( "   Final Size:      " + wrappedShifts.size() );

            System.out.print  ( "     ShiftIds: " );
            WrappedShift wrappedShift
                = null;
            for ( Iterator<WrappedShift> shiftIter = this.valuesIterator() ;
                    shiftIter.hasNext() ; ) {
                wrappedShift
                    = shiftIter.next();
                System.out.print( wrappedShift.shift.getId() );
                if ( shiftIter.hasNext() ) {
                    System.out.print( ", " );
                }
            } // end for
            System.out.println();
        } // end DEBUG

        return;
    } // end add

    //**************************************************
    // add
    //**************************************************

    public void add(
        Shift value ) {

        if ( debugLevel >= 30 ) {
            System.out.println();
            System.out.println( "WrappedShifts.add(Shift)" );
            System.out.println( "   SelectorName:    "
                + wrappedSelector.getName() );
            System.out.println( "   value:           " + value );
            if ( null != value ) {
                System.out.println( "   value ID:        " + value.getId() );
                System.out.println(  "   Sel checkData    "
                       + wrappedSelector.checkData( value ) );
            }
        }
        // Shifts the selector rejects, and every shift while no selector is set, are dropped
        // without notice.
        if ( null != value && null != wrappedSelector ) {
            if ( wrappedSelector.checkData( value ) ) {
                WrapConvert wrapConvert
                    = wrappedSelector.getWrapConvert();
                // The shift is converted with the selector's own WrapConvert, and remove must
                // reproduce that conversion to find the entry again.
                this.add( new WrappedShift( value, wrapConvert ) );
            }
            // else is not useful for this set
        } // end Value OK
        return;
    } // end add

    //**************************************************
    // remove
    //**************************************************

    public void remove(
        Shift value ) {

        if ( null != value && null != wrappedSelector ) {
            if ( wrappedSelector.checkData( value ) ) {
                WrapConvert wrapConvert
                    = wrappedSelector.getWrapConvert();
                // The key is rebuilt from the shift's current ppm. If that ppm has changed since
                // the shift was added, or the selector no longer accepts it, the stored entry is
                // not found.
                double wrappedValue
                    = wrapConvert.convertValue( value.getPpm() );
                PpmKey key
                    = new PpmKey( value.getId(), wrappedValue );
                // The removed entry, or null when no key matched, is not used.
                WrappedShift remValue
                    = wrappedShifts.remove( key );
            }
            // else is not useful for this set
        } // end Value OK
        return;
    } // end remove

    //**************************************************
    // setWrappedSelector
    //**************************************************

    public void setWrappedSelector(
        WrappedSelector value ) {

        // Replacing the selector does not re-key shifts already stored with the previous
        // selector's converter.
        this.wrappedSelector
           = value;
    } // end setWrappedSelector

    //**************************************************
    // getWrappedSelector
    //**************************************************

    public WrappedSelector getWrappedSelector() {
        return this.wrappedSelector;
    } // end getWrappedSelector

    //**************************************************
    // setMaxErrorRange
    //**************************************************

    public void setMaxErrorRange(
        double value ) {

        this.maxErrorRange
           = value;
    } // end setMaxErrorRange

    //**************************************************
    // getMaxErrorRange
    //**************************************************

    public double getMaxErrorRange() {
        return this.maxErrorRange;
    } // end getMaxErrorRange

    //**************************************************
    // setStudy
    //**************************************************

    public void setStudy(
        Study value ) {

        this.study
           = value;
    } // end setStudy

    //**************************************************
    // getStudy
    //**************************************************

    public Study getStudy() {
        return this.study;
    } // end getStudy

    //**************************************************
    // getDebugLevel
    //**************************************************

    public int getDebugLevel() {
        return this.debugLevel;
    } // end getDebugLevel

    //**************************************************
    // setDebugLevel
    //**************************************************

    public void setDebugLevel(
        int value ) {

        this.debugLevel = value;
    } // end setDebugLevel

} // end WrappedShifts
