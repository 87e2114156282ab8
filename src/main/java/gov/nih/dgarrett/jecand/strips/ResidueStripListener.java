/*
 * Passes residue and moiety selection events on to a list of AbstractStrips. propertyChange turns
 * the event's new value into an object: an Integer residue id is looked up in segment and a Long
 * moiety id in study. updateStrips then hands that object to every attached strips object in list
 * order and fires "updateStrips" to its own listeners. A non-null study or segment set here goes
 * to every strips object already attached and to each one added later. Until the first listener is
 * added there is no change manager, and events fired before then reach no one.
 */
package gov.nih.dgarrett.jecand.strips;

import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.event.MoietyChangeEvent;
import gov.nih.dgarrett.jecand.molecule.event.ResidueChangeEvent;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * ResidueStripListener listens for residue and moiety change events and updates all attached strips
 */
public class ResidueStripListener implements PropertyChangeListener, WithDebugLevel {

  /** attached strips */
  protected ArrayList strips = new ArrayList( 12 );
  protected Moiety moiety = null;
  /** attached study */
  protected Study study = null;
  /** attached segment */
  protected Segment segment = null;
  /** manages property change listeners */
  protected SwingPropertyChangeSupport changeManager = null;
  /** show debugging messages */
  protected int debugLevel = 0;



  //=======================================================================
  // Shift access
  //=======================================================================
  /**
   * update every attached strip from obj, then notify listeners
   */
  public void updateStrips( Object obj ) {

    if( debugLevel >= 30 ) {
      System.out.println( "ResidueStripListener.updateStrips" );
      System.out.println( "   isEmpty:    " + isEmpty() );
      System.out.println( "       obj:    " + obj );
    }

    // With no strips attached or a null obj, nothing is updated and no event is fired.
    if( isEmpty() || null == obj ) {
      return;
    }

    // Each strips object casts obj itself. An exception from one stops the remaining updates and
    // the event.
    for( Iterator iter = iterator(); iter.hasNext(); ) {
      ( ( AbstractStrips ) iter.next() ).updateStrips( obj );
    }

    firePropertyChange( "updateStrips", null, null );
  }


  /**
   * Is strips empty
   */
  public boolean isEmpty() {
    return strips.isEmpty();
  }

  /**
   * return the size of strips
   */
  public int size() {
    return strips.size();
  }


  //=======================================================================
  // Strip management
  //=======================================================================
  /**
   * empty all strip data
   */
  public void clear() {

    // This only detaches the strips objects; their own strip data is left untouched.
    strips.clear();

    firePropertyChange( "clear", null, null );
  }


  public void add( AbstractStrips value ) {

    if( debugLevel >= 30 ) {
      System.out.println( "ResidueStripListener.add  value: " + value );
    }

    // ArrayList.add always returns true, so the same strips object can be attached twice and is
    // then updated twice per event. A null study or segment is not pushed, so the added object
    // keeps its own.
    if( strips.add( value ) ) {
      if( null != study ) {
        value.setStudy( study );
      }
      if( null != segment ) {
        value.setSegment( segment );
      }

      firePropertyChange( "add", null, null );
    }


  }


  /** return an iterator for the strip list */
  public Iterator iterator() {

    if( debugLevel >= 30 ) {
      System.out.println( "ResidueStripListener.iterator" );
      System.out.println( "   isEmpty:    " + isEmpty() );
    }

    return strips.iterator();
  }


  /**
   * attach study
   */
  public void setStudy( Study value ) {

    // A null study is stored but not pushed, so the attached strips keep their previous study.
    study = value;

    if( null != study ) {
      for( Iterator iter = iterator(); iter.hasNext(); ) {
        ( ( AbstractStrips ) iter.next() ).setStudy( study );
      }
    }
  }


  /**
   * return the study
   */
  public Study getStudy() {
    return study;
  }


  /**
   * attach segment
   */
  public void setSegment( Segment value ) {

    // As with setStudy, a null segment is stored here but the strips keep their own.
    segment = value;

    if( null != segment ) {
      for( Iterator iter = iterator(); iter.hasNext(); ) {
        ( ( AbstractStrips ) iter.next() ).setSegment( segment );
      }
    }
  }


  /**
   * return the segment
   */
  public Segment getSegment() {
    return segment;
  }



  //=======================================================================
  // Listener functions
  //=======================================================================
  /**
    * respond to property changes
    */
  @Override
  public void propertyChange( PropertyChangeEvent propEvent ) {

    // The source is only used for debug output.
    Object sourceObj = propEvent.getSource();

    String propName = propEvent.getPropertyName();
    Object newValue = propEvent.getNewValue();

    if( debugLevel >= 30 ) {
      System.out.println( "ResidueStripListener.propertyChange:  " + propName );
      System.out.println( "   sourceClass.name= " + sourceObj.getClass().getName() );
      System.out.println( "   propName=         " + propName );
    }

    // A ResidueChangeEvent must carry an Integer residue id, or the cast throws. The event is
    // ignored while no segment is attached, and a null residue makes updateStrips return without
    // changes.
    if( propEvent instanceof ResidueChangeEvent ) {
      if( null == segment ) {
        return;
      }

      int resID = ( ( Integer ) newValue ).intValue();
      Residue residue = null;

      if( null != segment ) {
        residue = segment.get( resID );
      }

      updateStrips( residue );
    }

    else if( propEvent instanceof MoietyChangeEvent ) {
      // A MoietyChangeEvent must carry a Long moiety id that is resolved through study. Events of
      // any other type fall through and are ignored.
      if( null == study ) {
        return;
      }

      long moietyID = ( ( Long ) newValue ).longValue();
      Moiety moiety = study.getMoiety( moietyID );

      updateStrips( moiety );
    }
  }

  //======================================================================
  /**
   * fire a PropertyChangeEvent.  This is relaied to all PropertyChangeListeners
   */
  protected void firePropertyChange( String name, Object oldVal, Object newVal ) {

    if( debugLevel >= 30 ) {
      System.out.println( "ResidueStripListener.firePropertyChange: " + name );
    }

    // changeManager stays null until addPropertyChangeListener runs, so earlier events are
    // dropped.
    if( changeManager != null ) {
      changeManager.firePropertyChange( name, oldVal, newVal );
    }
  }


  /**
   * add a PropertyChangeListener
   */
  public synchronized void addPropertyChangeListener( PropertyChangeListener listener ) {

    if( changeManager == null ) {
      // It is created lazily under the object's lock, so concurrent first registrations share one
      // manager.
      changeManager = new SwingPropertyChangeSupport( this );
    }

    changeManager.addPropertyChangeListener( listener );
  }


  /**
   * remove a PropertyChangeListener
   */
  public synchronized void removePropertyChangeListener( PropertyChangeListener listener ) {

    if( changeManager != null ) {
      changeManager.removePropertyChangeListener( listener );
    }
  }


  //-----------------------------------------------------------------
  //-----------------------------------------------------------------
  @Override
  public int getDebugLevel() {
    return this.debugLevel;
  }


  @Override
  public void setDebugLevel( int value ) {
    // A level of 30 or more turns on the console traces in updateStrips, add, iterator,
    // propertyChange and firePropertyChange.
    this.debugLevel = value;
  }
}
