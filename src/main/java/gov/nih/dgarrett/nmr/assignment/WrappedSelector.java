/*
 * Decides which shift data items belong to one named axis selection and carries the WrapConvert
 * used for that axis. checkData resolves a Shift to its Atom through the first get-tap of the atom
 * server and lets the AtomSelector judge that atom. Both the atom selector and the atom server
 * must therefore be set before anything can pass. The setters report changes through a
 * property-change manager that exists only once a listener is added. Clone, equals and hashCode
 * all rest on the name, the atom selector and the converter.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapMap;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.reference.WrapConvert;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.event.SwingPropertyChangeSupport;

public class WrappedSelector
    implements IDataSelector, AxisConstants, Cloneable {

    protected String name
       = null;
    protected AtomSelector atomSelector
       = null;
    /**
     * Stored and returned by reference, unlike atomSelector, so callers such as WrappedShifts work
     * with this same converter object.
     */
    protected WrapConvert wrapConvert
       = null;
    /**
     * Source of atoms; its tap 0 from getTapsForGet must be a DataTapMap that maps shift ids to
     * atoms.
     */
    protected DataServer atomServer
       = null;

    /**
     * Created lazily by addPropertyChangeListener and null until then, so events fired by setters
     * before any listener exists, the constructor's included, go nowhere.
     */
    protected SwingPropertyChangeSupport changeManager
        = null;

    //**************************************************
    // Constructor
    //**************************************************

    public WrappedSelector() {
    } // end Constructor

    public WrappedSelector( String name, AtomSelector atomSelector, 
            WrapConvert wrapConvert ) {
        setName( name );
        setAtomSelector( atomSelector );
        setWrapConvert( wrapConvert );
    } // end Constructor

    //**************************************************
    // compatibleDataTap
    //**************************************************

    public boolean compatibleDataTap(
        IDataTap value ) {

        // A null tap, an empty tap, or a tap whose first element is a Shift or WrappedShift is
        // accepted; later elements are never examined.
        boolean isOK
            = true;

        if ( null != value ) {
            IDataElement dataElement = null;
            for ( Iterator<IDataElement> iter = value.iterator() ; 
                    iter.hasNext() ;  ) {
                dataElement = iter.next();
                break; // Only take first one
            }
            if ( null != dataElement ) {
                if ( ( dataElement instanceof Shift ) 
                        || ( dataElement instanceof WrappedShift ) ) {
                    // Yes, have correct apple
                }
                else {
                    isOK = false; // Sorry, NO Apples WANTED
                }
            }
        } // end value OK

        return isOK;
    } // end compatibleDataTap

    //**************************************************
    // checkData
    //**************************************************

    public boolean checkData(
        Shift test ) {

        if ( null == test ) {
            return false;
        }
        if ( null == atomSelector || null == atomServer ) {
            return false;
        }
        // The cast throws ClassCastException if tap 0 is some other kind of tap.
        DataTapMap dataTap
            = (DataTapMap)atomServer.getTapsForGet( 0 );
        if ( null == dataTap ) {
            return false;
        }
        // The atom is null when the id is absent from the map; atomSelector.checkData then decides
        // what a null atom means.
        Atom atom
            = (Atom)dataTap.get( test.getId() );
        return atomSelector.checkData( atom );
    } // end checkData

    public boolean checkData(
        Object test ) {

         // null and every non-Shift object, including WrappedShift, which does not extend Shift,
         // are rejected.
         if ( test instanceof Shift ) {
            return checkData( (Shift)test );
         }
         else {
             return false;
         }
    } // end checkData

    //**************************************************
    // toString
    //**************************************************

    public String toString() {

        // Null fields print as the text null, and no separator is put between the two parts.
        String value
            = "WrappedSelector:\n" 
            + atomSelector
            + wrapConvert;

        return value;
    } // end toString
    
    //**************************************************
    // Clone
    //**************************************************
    
    public Object clone() {
        // atomSelector and wrapConvert are deep-copied, so the clone can change them without
        // affecting this one. name and atomServer are copied by reference; changeManager is reset,
        // so the clone does not notify this one's listeners.
        try {
            WrappedSelector newWrappedSelector
                = (WrappedSelector)super.clone();
            newWrappedSelector.changeManager = null;
            if ( null != this.atomSelector ) {
                newWrappedSelector.atomSelector
                    = (AtomSelector)this.atomSelector.clone();
            }
            if ( null != this.wrapConvert ) {
                newWrappedSelector.wrapConvert
                    = (WrapConvert)this.wrapConvert.clone();
            }
            return newWrappedSelector;
        }
        catch ( CloneNotSupportedException e ) {
            // Unreachable: the class implements Cloneable, so Object.clone does not throw here.
            throw new InternalError();
        }
    } // end Clone
    
    //**************************************************
    // begin equals
    //**************************************************

    public int hashCode() {

        final int MULT = 31;

        // Null fields are skipped rather than folded in as 0. Example: name null, atomSelector
        // hash 5 and wrapConvert null give 0 * 31 + 5 = 5. The same three fields feed equals, so
        // selectors equal under equals hash alike as long as AtomSelector and WrapConvert keep
        // hashCode consistent with their own equals.
        int h = ( null == name ) ? 0 : name.hashCode();

        int hCode;
        if ( null != this.atomSelector ) {
            hCode = this.atomSelector.hashCode();
            h = (h*MULT) + hCode;
        }
        if ( null != this.wrapConvert ) {
            hCode = this.wrapConvert.hashCode();
            h = (h*MULT) + hCode;
        }
        return h;
    } // end hashCode

    public boolean equalsByHashCode( Object obj ) {

        if ( this == obj ) return true;

        if ( (obj == null) || !(obj instanceof WrappedSelector) ) {
            return false;
        }

        // Only hash codes are compared, so this is a looser test than equals: different selectors
        // whose hashes coincide also return true.
        return this.hashCode() == obj.hashCode();
    } // end equalsByHashCode

    public boolean equals( Object obj ) {

        if ( this == obj ) return true;
        if ( (obj == null) || !(obj instanceof WrappedSelector) ) {
            return false;
        }

        WrappedSelector b
            = (WrappedSelector)obj;

        // A null field matches only a null field in b.
        return Objects.equals( this.name, b.name )
            && Objects.equals( this.atomSelector, b.atomSelector )
            && Objects.equals( this.wrapConvert, b.wrapConvert );
    } // end equals

    /**
     * Always false: no selector is reported as a subset of another.
     */
    public boolean isSubset( Object obj ) {

        return false;
    } // end isSubset

    //**************************************************
    // getName
    //**************************************************

    public String getName() {
        return this.name;
    } // end getName

    //**************************************************
    // setName
    //**************************************************

    public void setName(
        String value ) {

        String oldValue
            = this.name;

        this.name
            = value;
        // Listeners that filter by property name must match the strings passed to
        // firePropertyChange exactly, including their case.
        firePropertyChange( "SetName", oldValue, value );

        return;
    } // end setName

    //**************************************************
    // getAtomSelector
    //**************************************************

    public AtomSelector getAtomSelector() {
        if ( null == this.atomSelector ) {
            return null;
        }
        // Each call returns a fresh copy, so changing the result never changes this selector's
        // criteria.
        return (AtomSelector)this.atomSelector.clone();
    } // end getAtomSelector

    //**************************************************
    // setAtomSelector
    //**************************************************

    public void setAtomSelector(
        AtomSelector value ) {

        AtomSelector oldValue
            = this.atomSelector;

        // A copy is stored so later changes to the caller's object do not affect this selector,
        // while the event reports the caller's object, not the stored copy, as the new value.
        this.atomSelector
            = ( null == value ) ? null : (AtomSelector)value.clone();
        firePropertyChange( "SetAtomSelector", oldValue, value );

        return;
    } // end setAtomSelector

    //**************************************************
    // getWrapConvert
    //**************************************************

    public WrapConvert getWrapConvert() {
        return this.wrapConvert;
    } // end getWrapConvert

    //**************************************************
    // setWrapConvert
    //**************************************************

    public void setWrapConvert(
        WrapConvert value ) {

        WrapConvert oldValue
            = this.wrapConvert;

        // Stored as given, without copying, so the caller and this selector share one converter.
        this.wrapConvert
            = value;
        firePropertyChange( "setWrapConvert", oldValue, value );

        return;
    } // end setWrapConvert

    //**************************************************
    // getAtomServer
    //**************************************************

    public DataServer getAtomServer() {
        return this.atomServer;
    } // end getAtomServer

    //**************************************************
    // setAtomServer
    //**************************************************

    public void setAtomServer( DataServer value ) {

        DataServer oldValue
            = this.atomServer;

        this.atomServer
            = value;
        firePropertyChange( "setAtomServer", oldValue, value );

        return;
    } // end setAtomServer
    
    //**************************************************
    // firePropertyChange
    //**************************************************

    protected void firePropertyChange(
        String name,
        Object oldVal,
        Object newVal ) {

        // Does nothing until a listener has been registered.
        if ( changeManager != null ) {
            changeManager.firePropertyChange( name, oldVal, newVal );
        }
        return;
    } // end firePropertyChange

    //**************************************************
    // addPropertyChangeListener
    //**************************************************

    public synchronized void addPropertyChangeListener(
        PropertyChangeListener listener ) {

        // Synchronized so two first registrations cannot each create a manager and lose one
        // listener.
        if ( changeManager == null ) {
            changeManager = new SwingPropertyChangeSupport( this );
        }
        changeManager.addPropertyChangeListener( listener );
        return;
    } // end addPropertyChangeListener

    //**************************************************
    // removePropertyChangeListener
    //**************************************************

    public synchronized void removePropertyChangeListener(
        PropertyChangeListener listener ) {

        if ( changeManager != null ) {
            changeManager.removePropertyChangeListener( listener );
        }
        return;
    } // end removePropertyChangeListener
    
} // end WrappedSelector
