package gov.nih.dgarrett.jecand.strips;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.MissingAxisNameException;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.TableFilter;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.BondFilterOnShift;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * AbstractStrips is an "abstract" class that sets up the formatting options for making strips but doesn't actually make the strips.
 */
public abstract class AbstractStrips implements WithDebugLevel {

  /** strip names in the order they were added */
  protected LinkedList names = new LinkedList();
  /** list of StripElements.  One strip for each atom on the moiety */
  protected HashMap stripElements = new HashMap(8);
  /** list of ContourStripSelects.  One select for each atom on the moiety */
  protected HashMap contourSelects = new HashMap(8);
  /** the number of elements in the strip */
  protected int width = 8;
  /** final = entry we are at in the strip = row tag in shifts = rid */
  protected String axisNameAt = "Y";
  /** axis we are moving along = column tag in shifts = rid */
  protected String axisNameAlong = "X";
  /** atom selectors keyed by axis name */
  protected HashMap atomSelectors = new HashMap(5);
  /** bonded axes, keyed by the axis bonded from */
  protected HashMap bonded = new HashMap(3);
  /** filter applied to the strip table for each pair of bonded axes */
  protected TableFilter bondFilter = null;
  /** parameters needed to constuct references for each axis */
  protected RefParams refParams = null;
  /** attached study */
  protected Study study = null;
  /** attached shift table */
  protected ShiftTable shiftTable = null;
  /** just the name of the project */
  protected String projectName = null;
  /**
   * Formats a moiety's sequence position for strip names. It is created only by setStudy, so it
   * stays null until a non-null study is attached.
   */
  protected PolymerNameFormat frmt = null;
  /**
   * When true, strip names start with the moiety's sequence position.
   */
  protected boolean showSequencePosition = false;
  /**
   * When true, strip names include the atom name.
   */
  protected boolean showAtomName = true;
  /** attached segment */
  protected Segment segment = null;
  /** used to send property change events. */
  protected PropertyChangeNoDuplicate changeManager = null;
  /** show debugging messages */
  protected int debugLevel = 0;



  //=======================================================================
  // Shift access
  //=======================================================================
  abstract public void updateStrips( Object obj );

  /**
   * get all atoms from the moiety that pass the atomSelector
   */
  public Object[] findAtoms( AtomSelector atomSelector, Moiety moiety ) {

    // Debug output is printed only at level 30 or above.
    if( debugLevel >= 30 ) {
      System.out.println( "AbstractStrips.findAtoms" );
      System.out.println( "   moiety:        " + moiety );
      System.out.println( "   axisNameAt:    " + axisNameAt );
      System.out.println( "   axisNameAlong: " + axisNameAlong );
      System.out.println( "   atomSelector:  " + atomSelector );
      System.out.println( "   refParams:     " + refParams );
      System.out.println( "   study:         " + study );
      System.out.println( "   shiftTable:    " + shiftTable );
    }

    // A null selector or moiety gives null instead of an empty array, so callers must check for
    // null.
    if( null == atomSelector || null == moiety ) {
      return null;
    }

    Atom atom = null;
    ArrayList atoms = new ArrayList( 16 );

    // Atoms are kept in the moiety's iteration order. Each element of the returned Object[] is an
    // Atom.
    for( Iterator iter = moiety.iterator(); iter.hasNext(); ) {

      atom = ( Atom ) iter.next();

      if( atomSelector.checkData( atom ) ) {
        atoms.add( atom );
      }
    }

    return atoms.toArray();
  }


  /**
   * Like findAtoms, but returns the Shift of each selected atom instead. Atoms with no shift in
   * shiftTable are dropped, so the result can be shorter than findAtoms for the same input.
   */
  public Object[] findShifts( AtomSelector atomSelector, Moiety moiety ) {

    if( debugLevel >= 30 ) {
      System.out.println( "AbstractStrips.findShifts" );
      System.out.println( "   moiety:        " + moiety );
      System.out.println( "   axisNameAt:    " + axisNameAt );
      System.out.println( "   axisNameAlong: " + axisNameAlong );
      System.out.println( "   atomSelector:  " + atomSelector );
      System.out.println( "   refParams:     " + refParams );
      System.out.println( "   study:         " + study );
      System.out.println( "   shiftTable:    " + shiftTable );
    }

    // Also null while no shiftTable is attached.
    if( null == shiftTable || null == atomSelector || null == moiety ) {
      return null;
    }

    Atom atom = null;
    Shift shift = null;
    ArrayList shifts = new ArrayList( 16 );

    for( Iterator iter = moiety.iterator(); iter.hasNext(); ) {

      atom = ( Atom ) iter.next();

      if( atomSelector.checkData( atom ) ) {
        // Shifts are looked up by atom id.
        shift = shiftTable.getShift( atom.getId() );

        if( null != shift ) {
          shifts.add( shift );
        }
      }
    }

    return shifts.toArray();
  }



  //=======================================================================
  // Strip management
  //=======================================================================

  /**
   * take a string and if the string is not in the list, return it otheriwse add a suffix to the string so it is fully unique.
   */
  public String makeUniqueStripName( String test ) {

    // A non-empty name that is not yet a key of stripElements is returned unchanged. A name is not
    // reserved until it is put in stripElements, so two calls before adding return the same name.
    if( null != test && test.length() > 0 ) {
      if( !stripElements.containsKey( test ) ) {
        return test;
      }
    }

    // Suffixes start at 1 and count up until a name is free. If "HA" and "HA_1" are taken, the
    // result is "HA_2". A null or empty test gives bare numbers "1", "2" and so on.
    int suffix = 1;
    String stripName = null;

    if( null != test && test.length() > 0 ) {
      stripName = new String( test + "_" + suffix );
    } else {
      stripName = String.valueOf( suffix );
    }

    while( stripElements.containsKey( stripName ) ) {

      suffix++;

      if( null != test && test.length() > 0 ) {
        stripName = new String( test + "_" + suffix );
      } else {
        stripName = String.valueOf( suffix );
      }
    }

    return stripName;
  }


  /**
   *  given a moiety, make a unique stripName
   */
  public String getStripName( Moiety moiety ) {

    // A null moiety gives "Blank", "Blank_1" and so on.
    if( null == moiety ) {
      return makeUniqueStripName( "Blank" );
    }

    // The name holds only the sequence position. With showSequencePosition false it stays empty,
    // so the name falls back to a bare number.
    StringBuffer sBuff = new StringBuffer( 10 );

    //append the sequence position of the moiety
    if( showSequencePosition ) {
      sBuff.append( frmt.format( moiety ) );
    }

    return makeUniqueStripName( sBuff.toString() );
  }


  /**
   * given an atom, make a unique stripName
   */
  public String getStripName( Atom atom ) {

    if( null == atom ) {
      return makeUniqueStripName( "Blank" );
    }

    // Needs an attached study to find the atom's moiety for the sequence position.
    Moiety moiety = study.getMoiety( atom );

    StringBuffer sBuff = new StringBuffer( 10 );

    //append the sequence position of the moiety
    if( showSequencePosition ) {
      sBuff.append( frmt.format( moiety ) );

      if( showAtomName ) {
        // The dot separates the two parts only when both the position and the atom name are shown.
        sBuff.append( "." );
      }
    }
    //append atom name
    if( showAtomName && null != atom ) {
      sBuff.append( atom.getName() );
    }

    return makeUniqueStripName( sBuff.toString() );
  }


  /**
   * Names the strip after the atom whose Shift is in the axisNameAt column. A null row, or one
   * without that column, gives "Blank".
   */
  public String getStripName( Row shifts ) {

    if( null == shifts || !shifts.containsColumn( axisNameAt ) ) {
      return makeUniqueStripName( "Blank" );
    }

    Shift shift = ( Shift ) shifts.get( axisNameAt );
    Atom atom = study.getAtom( shift.getId() );

    return getStripName( atom );
  }


  /**
   * Is stripElements empty
   */
  public boolean isEmpty() {
    return stripElements.isEmpty();
  }

  /**
   * return the size of stripElements
   */
  public int size() {
    return stripElements.size();
  }


  /**
   * return the strip names in the order they were added
   */
  public Iterator namesIterator() {
    return names.iterator();
  }


  /**
   * return the StripElement with the given key (stripName)
   */
  public StripElement getStripElement( String key ) {

    if( stripElements.isEmpty() ) {
      return null;
    }

    return ( StripElement ) stripElements.get( key );
  }


  /**
   * return the ContourStripSelect with the given key (stripName)
   */
  public ContourStripSelect getContourSelect( String key ) {

    if( contourSelects.isEmpty() ) {
      return null;
    }

    return ( ContourStripSelect ) contourSelects.get( key );
  }


  /**
   * empty all strip data
   */
  public void clear() {

    // All three collections are emptied together, so names, stripElements and contourSelects keep
    // the same keys. Listeners are told afterwards.
    names.clear();
    contourSelects.clear();
    stripElements.clear();

    firePropertyChange( "clear", null, null );
  }



  //=======================================================================
  // Axis formatting
  //=======================================================================
  /**
   * check if refParams is not null, check the setting
   *
   * @throws MissingAxisNameException the axisName is not found in RefParams
   */
  protected void checkAxisNames() {

    // Axis names are not checked until refParams is attached; setRefParams runs this check again.
    if( null == refParams ) {
      return;
    }

    if( null == axisNameAt ) {
      throw new NullPointerException( "axisNameAt can not be null" );
    }

    if( null == axisNameAlong ) {
      throw new NullPointerException( "axisNameAlong can not be null" );
    }

    // "X" and "Y" are always accepted. Any other name must be known to refParams, and a result of
    // -99 means it was not found.
    if( !axisNameAt.equals( "X" ) && !axisNameAt.equals( "Y" ) && -99 == refParams.getAxis( axisNameAt ) ) {
      throw new MissingAxisNameException( "axisNameAt: " + axisNameAt + " Not in RefParams" );
    }

    if( !axisNameAlong.equals( "X" ) && !axisNameAlong.equals( "Y" ) && -99 == refParams.getAxis( axisNameAlong ) ) {
      throw new MissingAxisNameException( "axisNameAlong: " + axisNameAlong + " Not in RefParams" );
    }
  }


  /**
   * set the number of elements in the strip
   */
  public void setWidth( int value ) {
    width = value;
  }

  /**
   * get the number of elements in the strip
   */
  public int getWidth() {
    return width;
  }

  /**
   * final = entry we are at in the strip = row tag in shifts = rid
   */
  public void setAxisNameAt( String value ) {
    // The value is stored before the check, so it stays in place if the check throws.
    axisNameAt = value;
    checkAxisNames();
  }

  /**
   * final = entry we are at in the strip = row tag in shifts = rid
   */
  public String getAxisNameAt() {
    return axisNameAt;
  }

  /**
   * axis we are moving along = column tag in shifts = rid
   */
  public void setAxisNameAlong( String value ) {

    axisNameAlong = value;
    checkAxisNames();
  }

  /**
   * axis we are moving along = column tag in shifts = rid
   */
  public String getAxisNameAlong() {
    return axisNameAlong;
  }

  /**
   * add atomSelector to the list,  atomSelectors are replaced if axisName match.
   */
  public void putAtomSelectors( String axisName, AtomSelector value ) {
    // Null keys or selectors are ignored and leave any existing entry unchanged.
    if( null == axisName || null == value ) {
      return;
    }

    atomSelectors.put( axisName, value );
  }

  /**
   * return the atomSelector associated with the given axisName
   */
  public AtomSelector getAtomSelectors( String axisName ) {

    if( null == axisName ) {
      return null;
    }

    return ( AtomSelector ) atomSelectors.get( axisName );
  }


  /**
   * specify the the two axes are bonded to each other.
   */
  public void putBonded( String axisNameFrom, String axisNameTo ) {
    // Each "from" axis has one partner, and a second put for it replaces the first.
    bonded.put( axisNameFrom, axisNameTo );
  }


  /**
   * return the name of the axis that is bonded
   */
  public String getBonded( String axisName ) {

    if( null == axisName ) {
      return null;
    }

    return ( String ) bonded.get( axisName );
  }


  /**
   * are the two axes bonded.
   */
  public boolean isBonded( String axisNameFrom, String axisNameTo ) {

    if( null == axisNameFrom || null == axisNameTo ) {
      return false;
    }

    // Direction does not matter: true if either name was put as the "from" axis of the other.
    return axisNameTo.equals( ( String ) bonded.get( axisNameFrom ) ) || axisNameFrom.equals( ( String ) bonded.get( axisNameTo ) );
  }


  /**
   * attach RefParams
   */
  public void setRefParams( RefParams value ) {
    // After attaching, the current axis names are checked against the new refParams. A null value
    // turns checking off.
    refParams = value;
    checkAxisNames();
  }

  /**
   * return the RefParams
   */
  public RefParams getRefParams() {
    return refParams;
  }

  /**
   * attach study
   */
  public void setStudy( Study value ) {

    study = value;

    if( null != study ) {

      // A new formatter is built each time a non-null study is attached. A null study leaves the
      // previous formatter and filter in place.
      frmt = new PolymerNameFormat();
      frmt.setStudy( study );

      // A default filter is made only when none is set. The cast below requires bondFilter to be a
      // BondFilterOnShift whenever a non-null study is attached.
      if( null == bondFilter ) {
        bondFilter = new BondFilterOnShift();
      }
      ( ( BondFilterOnShift ) bondFilter ).setStudy( study );
    }
  }

  /**
   * return the study
   */
  public Study getStudy() {
    return study;
  }

  /**
   * attach shiftTable
   */
  public void setShiftTable( ShiftTable value ) {
    shiftTable = value;
  }

  /**
   * return the shiftTable
   */
  public ShiftTable getShiftTable() {
    return shiftTable;
  }

  /**
   * attach segment
   */
  public void setSegment( Segment value ) {
    segment = value;
  }

  /**
   * return the segment
   */
  public Segment getSegment() {
    return segment;
  }

  /**
   * attach projectName
   */
  public void setProjectName( String value ) {
    projectName = value;
  }

  /**
   * return the projectName
   */
  public String getProjectName() {
    return projectName;
  }

  public void setShowSequencePosition( boolean value ) {
    showSequencePosition = value;
  }

  public boolean isShowSequencePosition() {
    return showSequencePosition;
  }

  public void setShowAtomName( boolean value ) {
    showAtomName = value;
  }

  public boolean isShowAtomName() {
    return showAtomName;
  }



  //=======================================================================
  // Listener functions
  //=======================================================================

  /**
   * fire a PropertyChangeEvent.  This is relaied to all PropertyChangeListeners
   */
  protected void firePropertyChange( String name, Object oldVal, Object newVal ) {

    if( debugLevel >= 30 ) {
      System.out.println( "AbstractStrips.firePropertyChange: " + name );
    }

    // With no listener ever added there is no manager, and the event is dropped.
    if( changeManager != null ) {
      changeManager.firePropertyChange( name, oldVal, newVal );
    }
  }


  /**
   * add a PropertyChangeListener
   */
  public synchronized void addPropertyChangeListener( PropertyChangeListener listener ) {

    // The manager is created on the first listener.
    if( changeManager == null ) {
      changeManager = new PropertyChangeNoDuplicate( this );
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
    this.debugLevel = value;
  }
}
