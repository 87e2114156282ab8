/*
 * Lazily loads atom coordinates from fixed-column PDB-style text into a map keyed by atom id. The
 * first call to size, contains, get or iterator runs getData, which opens a reader from
 * readerSource, parses ATOM records in readData and marks the data as read. Each atom line is
 * resolved to an Atom through the segment, the residue number and the atom name, optionally
 * filtered by atomSelector, and stored with put. When pseudo atoms are enabled, each stored
 * coordinate also feeds a running average for its pseudo atom, and those averages are added after
 * the file ends. Setters other than setDebugLevel, and changes to the map, notify listeners
 * through a change manager that is created on first use.
 */
package gov.nih.dgarrett.jecand.structure;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.io.ReaderSource;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.PseudoAtom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Sample;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Iterator;

public class PDBAtomReader implements CoordinatesMap, WithDebugLevel{

  /**
   * Maps a Long key taken from Coordinates.getKey to the Coordinates; after a read it holds both
   * real atoms and averaged pseudo atoms.
   */
  protected HashMap coordinates      = new HashMap();
  protected AtomSelector atomSelector  = null;
  protected boolean createPseudoAtoms  = true;
  /**
   * Working map from a Long pseudo-atom id to its AverageCoordinates, rebuilt on every readData
   * call.
   */
  protected HashMap pseudoMap        = new HashMap();
  /**
   * Set only at the end of readData; while it is false, each query method calls getData first.
   */
  protected boolean dataReadOK         = false;
  protected ReaderSource readerSource  = null;
  /**
   * The one segment that getPDBSegment returns for every line; when it is null, readData skips
   * every atom line.
   */
  protected Segment segment          = null;

  protected Sample sample = null;
  protected Study study = null;

  protected int debugLevel = 0;
  /**
   * Created by the first addPropertyChangeListener call; transient, so Java serialization leaves
   * it out.
   */
  protected transient PropertyChangeNoDuplicate changeManager = null;

  /**
   * Ignores the line and returns the configured segment, which may be null.
   */
  protected Segment getPDBSegment(String line){
    if(null != segment){ return segment; }
    return null;
  }

  /**
   * Wraps the source's reader in a LineNumberReader so readData can read line by line; returns
   * null when no source is set.
   */
  protected LineNumberReader openReader(){
    if(null == readerSource){ return null; }
    return new LineNumberReader(readerSource.openReader());
  }

  /**
   * Adds coord to the running average of the pseudo atom that the residue's monomer maps atomName
   * to. When pseudo atoms are enabled, study must be set, and the residue must hold an atom named
   * after the pseudo atom, because that atom's id keys the average.
   */
  protected void updatePseudoAtomAverage(
      Residue residue, String atomName, Coordinates coord){
    if(!createPseudoAtoms || null==residue || null==atomName){ return; }

    Monomer monomer = study.getMonomer(residue);
    if(debugLevel>=30){
      System.out.println("PDBAtomReader.updatePseudoAtomAverage: ");
      System.out.println("   resID: "+residue.getResID());
      System.out.println("   atomName: "+atomName);
      System.out.println("   monomer is: "+(null==monomer?"Null":monomer.getFullName()));
      System.out.println("   coord is: "+coord);
    }
    if(null != monomer && monomer.containsPseudoAtom(atomName)){
      PseudoAtom pseudoAtom = monomer.getPseudoAtom(atomName);
      String pseudoAtomName = pseudoAtom.getName();
      Atom pseudo = residue.getSpecificAtom(pseudoAtomName);
      if(debugLevel>=30){
        System.out.println("   pseudoAtomName: "+pseudoAtomName);
      }

      // Do average for the pseudoatoms
      long id = pseudo.getId();
      // Keying by the pseudo atom's id makes every real atom that maps to the same pseudo atom
      // feed a single AverageCoordinates entry.
      Long key = new Long(id);
      AverageCoordinates pseudoAverage =
        (AverageCoordinates)pseudoMap.get(key);
      if(null != pseudoAverage){
        if(debugLevel>=30){
          System.out.println("   Old pseudoAverage w/ id: "+id);
          System.out.println("   pseudoAverage: "+pseudoAverage);
        }
      }else{
        pseudoAverage = new AverageCoordinates(id);
        pseudoMap.put(key, pseudoAverage);
        if(debugLevel>=30){
          System.out.println("   New pseudoAverage w/ id: "+id);
          System.out.println("   pseudoAverage: "+pseudoAverage);
        }
      }
      pseudoAverage.put(coord);
    }
  }

  protected void readData(LineNumberReader reader){

    if(debugLevel>=10){
      System.out.println("**************************************");
      System.out.println("****  PDBAtomReader.readData: Top ****");
      System.out.println("**************************************");
      System.out.println("   study:           "+study);
      System.out.println("   segment.size():  "+(null==segment?"Null":""+segment.size()));
      System.out.println();
    }

    // Both maps are emptied first, so a new read replaces earlier data instead of merging with it
    // or with old pseudo averages.
    pseudoMap.clear();
    coordinates.clear();
    String line = null;
    try{
      while((line = reader.readLine()) != null){
        if(debugLevel>=30){
          System.out.println("   line: "+line);
          System.out.println("   line.length(): "+line.length());
          if(line.length()>=6){
            System.out.println("   token: |"+line.substring(0, 6).trim()+"|");
          }
        }
        // make sure the line is long enough to contain an atom line and
        // that this is an atom line
        if(line.length() >= 54 &&
           "ATOM".equals(line.substring(0, 6).trim())){
          // Zero-based fixed slices: atom name from index 12 to 15, residue name from 17 to 19
          // (used only in debug output), residue number from 22 to 25.
          String atomName = line.substring(12, 16).trim();
          String resName = line.substring(17, 20).trim();
          String resIDName = line.substring(22, 26).trim();
          if(debugLevel>=50){
            System.out.println("   resIDName: "+resIDName);
          }
          // A blank or non-numeric residue field throws NumberFormatException. Only IOException is
          // caught below, so this ends readData and getData, and the finally block in getData
          // still closes the reader.
          int resID = Integer.parseInt(resIDName);

          Segment pdbSegment = getPDBSegment(line);
          if(debugLevel>=30){
            System.out.println("   "+resName+" "+resID+" "+atomName);
          }
          if(null == pdbSegment){
            if(debugLevel>=50){
              System.out.println("   pdbSegment is null");
            }
            continue;
          }
          Residue residue = pdbSegment.get(resID);
          if(null == residue){
            if(debugLevel>=50){
              System.out.println("   residue is null");
            }
            continue;
          }
          Atom atom = residue.getSpecificAtom(atomName);
          // Atoms missing from the residue are skipped; with no selector, every atom found is
          // kept.
          if(null != atom &&
             (null==atomSelector ? true : atomSelector.checkData(atom))){
            // The coordinate takes the atom's id, so put stores it under that atom. X, Y and Z
            // come from indexes 30–37, 38–45 and 46–53, and a bad number throws as above.
            Coordinates coord = new Coordinates(atom.getId());
            coord.setX(Double.parseDouble(line.substring(30,38).trim()));
            coord.setY(Double.parseDouble(line.substring(38,46).trim()));
            coord.setZ(Double.parseDouble(line.substring(46,54).trim()));
            if(debugLevel>=30){
              System.out.println("   coord is: "+coord);
            }
            put(coord);

            // Do pseudo atoms
            updatePseudoAtomAverage(residue, atomName, coord);
          }else if(debugLevel>=50){
            if(null==atom){ System.out.println("   atom is null");
            }
          }
        }
      }
    }catch(IOException e){ System.out.println("Error: "+e); }

    // Now need to add pseudos to coordinates map
    Iterator iter = pseudoMap.keySet().iterator();
    while(iter.hasNext()){
      Long key = (Long)iter.next();
      AverageCoordinates pseudoAverage =
        (AverageCoordinates)pseudoMap.get(key);
      // Only pseudo atoms averaged from more than one coordinate are added; a pseudo atom fed by a
      // single atom gets no entry.
      if(null != pseudoAverage && pseudoAverage.size() > 1){
        Coordinates coord = pseudoAverage.getAverage();
        put(coord);
      }
    }

    if(debugLevel>=10){
      System.out.println("**************************************");
      System.out.println("****  PDBAtomReader.readData: End ****");
      System.out.println("****  Numb Coordinates: "+coordinates.size());
      System.out.println("**************************************");
    }
    // Also reached after an IOException or a file with no matching lines, so the data counts as
    // read and is not fetched again.
    dataReadOK = true;
  }

  /**
   * Does nothing when canRead is false, which leaves dataReadOK false so the next query tries
   * again.
   */
  protected void getData(){
    if(debugLevel>=30){
      System.out.println("PDBAtomReader.getData:");
      System.out.println("   canRead():        "+canRead());
      System.out.println("   readerSource is a "+
                         ObjectFactory.className(readerSource));
    }
    if(!canRead()){ return; }
    LineNumberReader reader = openReader();
    if(null != reader){
      try{
        readData(reader);
      }finally{
        // Now close the reader
        try{
          // Runs in finally, so the reader is closed even when readData throws.
          reader.close();
        }catch(IOException e){ System.out.println("error: "+e); }
      }
    }
  }

  public boolean canRead(){
    return null != readerSource && readerSource.canRead();
  }

  public void setAtomSelector(AtomSelector value){
    AtomSelector oldValue = atomSelector;
    atomSelector = value;
    firePropertyChange("atomSelector", oldValue, value);
  }

  public AtomSelector getAtomSelector(){
    return atomSelector;
  }

  public void setCreatePseudoAtoms(boolean value){
    // Listeners receive this event as "setCreatePseudoAtoms", and the other setters below also use
    // a "set" prefix, unlike "atomSelector" above; listeners must match these exact names.
    Boolean oldValue = new Boolean(createPseudoAtoms);
    createPseudoAtoms = value;
    firePropertyChange("setCreatePseudoAtoms", oldValue, new Boolean(value));
  }

  public boolean isCreatePseudoAtoms(){
    return createPseudoAtoms;
  }

  public void setReaderSource(ReaderSource value){
    if(debugLevel>=30){
      System.out.println("PDBAtomReader.setReaderSource:");
      System.out.println("   value is:    "+value);
    }
    ReaderSource oldValue = readerSource;
    readerSource = value;
    firePropertyChange("setReaderSource", oldValue, value);
  }

  public ReaderSource getReaderSource(){ return readerSource; }

  public void setSample(Sample value){
    Sample oldValue = sample;
    sample = value;
    firePropertyChange("setSample", oldValue, value);
  }

  public Sample getSample(){
    return sample;
  }

  public void setStudy(Study value){
    Study oldValue = study;
    study = value;
    firePropertyChange("setStudy", oldValue, value);
  }

  public Study getStudy(){
    return study;
  }

  public void setSegment(Segment value){
    Segment oldValue = segment;
    segment = value;
    firePropertyChange("setSegment", oldValue, value);
  }

  public Segment getSegment(){
    return segment;
  }

  /**
   * Null is ignored, and an unassigned id throws CoordinatesNotSetException. An entry with the
   * same key is replaced, and the "put" event always reports a null old value.
   */
  public void put(Coordinates value){
    if(null == value){ return; }
    if(WithUniqueID.UNASSIGNED == value.getId()){
      throw new CoordinatesNotSetException("id not set");
    }
    Long key = (Long)value.getKey();
    coordinates.put(key, value);
    firePropertyChange("put", null, value);
  }

  public int size(){
    if(!dataReadOK){ getData(); }
    return coordinates.size();
  }

  public boolean contains(long id){
    if(debugLevel>=30){
      System.out.println("PDBAtomReader.contains:");
      System.out.println("   id:         "+id);
      System.out.println("   dataReadOK: "+dataReadOK);
    }
    // An unassigned id returns false at once, without triggering a load.
    if(WithUniqueID.UNASSIGNED == id){ return false; }
    if(!dataReadOK){ getData(); }
    return coordinates.containsKey(new Long(id));
  }

  public boolean contains(Coordinates value){
    if(null == value){ return false; }
    if(!dataReadOK){ getData(); }
    return coordinates.containsKey((Long)value.getKey());
  }

  public Coordinates get(long key){
    if(debugLevel>30){
      System.out.println("PDBAtomReader.get:  key is: "+key);
    }
    if(!dataReadOK){ getData(); }
    return (Coordinates)coordinates.get(new Long(key));
  }

  /**
   * Leaves dataReadOK unchanged, so after a finished read the map stays empty until put adds
   * entries; it does not reload.
   */
  public void clear(){
    coordinates.clear();
    firePropertyChange("clear", null, null);
  }

  /**
   * Goes through contains, so it may trigger the lazy load first; the event fires only when an
   * entry was actually present.
   */
  public void remove(Coordinates value){
    if(null == value){ return; }
    if(contains(value)){
      coordinates.remove(value.getKey());
      firePropertyChange("remove", value, null);
    }
  }

  /**
   * Does not trigger a load; before a read nothing is found and no event fires.
   */
  public void remove(long id){
    Coordinates valueRemoved =
      (Coordinates)coordinates.remove(new Long(id));
    if(null != valueRemoved){
      firePropertyChange("remove", valueRemoved, null);
    }
  }

  public Iterator iterator(){
    if(!dataReadOK){ getData(); }
    return new ValuesIterator();
  }

  /**
   * Walks the live values of coordinates. remove goes through the map's own iterator and fires a
   * "remove" event, then clears lastObj so a second remove without a next call throws.
   */
  private class ValuesIterator implements Iterator{
    private Iterator iter = null;
    private Object lastObj = null;

    public ValuesIterator(){
      iter = coordinates.values().iterator();
    }

    public boolean hasNext(){
      if(null == iter){ return false; }
      return iter.hasNext();
    }

    public Object next(){
      if(null == iter){ return null; }
      lastObj = iter.next();
      return lastObj;
    }

    public void remove(){
      if(null == iter){
        throw new IllegalStateException(
          "coordinates.entrySet() not initialized");
      }
      if(null == lastObj){
        throw new IllegalStateException(
          "Must call next() before each remove()");
      }
      iter.remove();
      firePropertyChange("remove", lastObj, null);
      lastObj = null;
    }
  }

  public int getDebugLevel(){ return debugLevel; }
  public void setDebugLevel(int value){ debugLevel = value; }

  /**
   * Does nothing until a listener has been added, because changeManager stays null until then.
   */
  protected void firePropertyChange(String name, Object oldVal, Object newVal){
    if(changeManager != null){
      changeManager.firePropertyChange(name, oldVal, newVal);
    }
  }

  /**
   * Synchronized so that concurrent first registrations cannot create two change managers.
   */
  public synchronized void addPropertyChangeListener(
      PropertyChangeListener listener) {
    if(changeManager == null){
      changeManager = new PropertyChangeNoDuplicate(this);
    }
    changeManager.addPropertyChangeListener(listener);
  }


  public synchronized void removePropertyChangeListener(
      PropertyChangeListener listener) {
    if(changeManager != null){
      changeManager.removePropertyChangeListener(listener);
    }
  }

  /**
   * Returns an empty array, never null, when no listener was ever added.
   */
  public PropertyChangeListener[] getPropertyChangeListeners(){
    if(changeManager != null){
      return changeManager.getPropertyChangeListeners();
    }else{ return new PropertyChangeListener[]{}; }
  }
}
