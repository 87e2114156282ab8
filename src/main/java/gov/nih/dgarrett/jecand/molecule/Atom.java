package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 *  Atom class for Atomic data - atoms bound to positional data
 *
 */

public class Atom extends UniqueIDSupport implements BoundDataElement, SelfMappable, WithUniqueID, Comparable {
  protected String name = null;
  protected long moietyID = UNASSIGNED;
  /**
   * Null means bonds were never set, which is distinct from an empty list. getBonds then returns
   * null, and AmbiguousAtom falls back to combining its members' bonds.
   */
  protected transient ArrayList<Atom> bonds = null;
  /**
   * Created lazily by the first addPropertyChangeListener call. Until then, firePropertyChange
   * does nothing.
   */
  protected transient SwingPropertyChangeSupport changeManager = null;
  protected String comment = null;

  /**
  * Class constructor which takes no arguments and calls the Atom(long, String)
  * constructor.
  */

  public Atom() {
    this(UNASSIGNED, null);
  }


  /**
  * Class constructor which takes two arguments.
  * @param newMoietyID Designates the moiety to which the atom belongs
  * @param newName Atomic data name
  */

  public Atom(long newMoietyID, String newName) {
    super();
    this.setMoietyID(newMoietyID);
    this.setName(newName);
  }

  /**
   * This method tests for equality in a way that does not allocate
   * an object - for memory usage purposes.
   * @param bName String The name being compared
   * @param bMoietyID int The moiety ID being compared
   * @return boolean True if both objects have the same fields
   */

  public boolean equals (String bName, int bMoietyID) {
    // The int ID is widened, so 5 matches a stored moietyID of 5L.
    return equals(bName, (long) bMoietyID);
  }


  /**
   * This method tests for equality in a way that does not allocate
   * an object - for memory usage purposes.
   * @param bName String The name being compared
   * @param bMoietyID long The moiety ID being compared
   * @return boolean True if both objects have the same fields
   */

  public boolean equals (String bName, long bMoietyID) {
    // Uses getName(), so for an AmbiguousAtom without an explicit name the "|" joined name is
    // compared.
    String aName = this.getName();
    if (moietyID != bMoietyID) {
      return false;
    }
    if (aName == null) {
      if (bName != null) {
        return false;
      }
    }
    if (bName == null) {
      if (aName != null) {
        return false;
      }
    }
    if (aName != null) {
      if (!aName.equals(bName)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Method which compares the criteria and returns a boolean
   * @param b Atom to be tested against this one
   * @return boolean Result of comparison
   */

  public boolean equals (Atom b) {
    if (null == b) {
      return false;
    }
    if (moietyID != b.moietyID) {
      return false;
    }
    // The null checks come first so that the later equals calls only run when both sides are
    // non-null.
    if (name == null) {
      if (b.name != null) {
        return false;
      }
    }
    if (b.name == null) {
      if (name != null) {
        return false;
      }
    }
    if (comment == null) {
      if (b.comment != null) {
        return false;
      }
    }
    if (b.comment == null) {
      if (comment != null) {
        return false;
      }
    }
    if (!super.equals(b)) {
      return false;
    }
    if (name != null) {
      if (!name.equals(b.name)) {
        return false;
      }
    }
    if (comment != null) {
      if (!comment.equals(b.comment)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Method which checks equals for objects of unknown type
   * @param b Object to be tested against this one
   * @return boolean Result of comparison
   */

  public boolean equals (Object b) {
    if (b instanceof Atom) {
      return equals((Atom) b);
    }
    else {
      return false;
    }
  }


  /**
  * Accesor for the data which associates the atom to its parent moiety
  * @param value    long The prime key for the parent moiety
  */

  public void setMoietyID(long value) {
    Long oldValue = new Long(moietyID);
    moietyID = value;
    firePropertyChange("moietyID", oldValue, new Long(value));
  }


  /**
  * Accesor for the data which associates the atom to its parent moiety
  * @return  long The prime key for the parent moiety
  */

  public long getMoietyID() {
    return moietyID;
  }


  /**
  * Accesor for the atomic data name.
  * @param value String value for atomic data names
  */

  public void setName(String value) {
    String oldValue = name;
    name = value;
    firePropertyChange("name", oldValue, name);
  }


  /**
  * Accessor for the atomic data name.
  * @return    String Value of atomic data name
  */
  public String getName() {
    return name;
  }


  /**
  * Accessor for the Bonds array. Null entries are skipped.
  * @param value Bonded atomic data elements to be inserted
  */
  public void setBonds(Atom[] value) {
    // A null argument leaves existing bonds unchanged. An empty array clears them but leaves the
    // list non-null, so getBonds returns an empty array.
    if (null == value) {
      return;
    }
    ArrayList<Atom> oldValue = (null == bonds) ? null : new ArrayList<Atom>(bonds);
    if (null == bonds) {
      bonds = new ArrayList<Atom>(4);
    }
    else {
      bonds.clear();
    }
    for (int i=0; i <value.length; i++) {
      if (null != value[i]) {
        bonds.add(value[i]);
      }
    }
    firePropertyChange("setBonds", oldValue, bonds);
  }


  /**
  * Adds a bond relation to the Atom
  * @param value Atom which it bonds to.
  */

  public void addBond(Atom value) {
    if (null == value) {
      return;
    }
    if (null == bonds) {
      bonds = new ArrayList<Atom>(4);
    }
    // Duplicates, judged by equals, are ignored and fire no event. The bond is one-directional:
    // the other atom's list is not updated.
    if (!bonds.contains(value)) {
      bonds.add(value);
      firePropertyChange("addBond", (Atom) null, value);
    }
  }


  /**
  * Adds a bond relation to the Atom for each atom in the array
  * @param values Atom array which it bonds to.
  */
  public void addBonds(Atom[] values) {
    if (values == null) {
      return;
    }
    for (int i=0; i<values.length; i++) {
      addBond(values[i]);
    }
  }


  /**
  * Removes a bond relation to the atom
  * @param value Atom which it bonds to.
  */

  public void removeBond(Atom value) {
    if (null == bonds) {
      return;
    }
    if (bonds.contains(value)) {
      // Removes only the first element equal to value.
      bonds.remove(value);
      firePropertyChange("removeBond", value, (Atom) null);
    }
  }


  /**
  * Returns an array containing all of the atoms
  * which the atom bonds to.
  * @return    Atom[] Array of Atom objects which the atom bonds to, or null if no bonds were set.
  */

   public Atom[] getBonds() {
     // Returns null rather than an empty array when bonds were never set.
     if (null == bonds) {
       return null;
     }
     return bonds.toArray(new Atom[bonds.size()]);
   }


  /**
   * Method which tests whether atoms bond
   * @param test Atom to be tested against this one
   * @return boolean True if this bonds to that
   */

  public boolean containsBond(Atom test) {
    if (null == bonds) {
      return false;
    }
    return bonds.contains(test);
  }


  /**
  * Accesor for the comments fields on Atoms.
  * @param value String comment
  */

  public void setComment(String value) {
    String oldValue = comment;
    comment = value;
    firePropertyChange("comment", oldValue, value);
  }


  /**
  * Accessor for the comment field.
  * @return    String comment.
  */

  public String getComment() {
    return comment;
  }


  /**
   * Method which compares one Atom
   * to another. It uses the superclass comparison first,
   * then the moiety ID, and then checks the atom name
   * against the other atom's name.
   * Additional comparisons use comments.
   * Differences are returned
   * as appropriate for Comparable objects.
   * @param b Object to be tested against this one
   * @return int Result from comparison, -, 0, or +
   */

   public int compareTo (Atom b) {
     // The order of keys is the superclass comparison, then moiety ID, then name, then comment.
     int result = super.compareTo(b);
     if (0 != result) {
       return result;
     }
     if (moietyID != b.moietyID) {
       // Compares explicitly rather than subtracting. The long difference of, for example,
       // -2147483648 and 2147483647 would overflow an int cast and give the wrong sign.
       if (moietyID > b.moietyID) {
         return 1;
       }
       return -1;
     }
     int value = 0;
     // A non-null name sorts first, so "CA" against null gives -1.
     if ((null != name) && (null != b.name)) {
       value = name.compareTo(b.name);
       if (value != 0) {
         return value;
       }  
     }
     // a non-null name sorts before a null one
     else if ((null != name) && (null == b.name)) {
       return -1;
     }
     else if ((null == name) && (null != b.name)) {
       return 1;
     }
     // names are equal or both null, so keep comparing
     value = 0;
     if ((null != comment) && (null != b.comment)) {
       value = comment.compareTo(b.comment);
       if (value != 0) {
         return value;
       }  
     }
     // a non-null comment sorts before a null one
     else if ((null != comment) && (null == b.comment)) {
       return -1;
     }
     else if ((null == comment) && (null != b.comment)) {
       return 1;
     }
     return 0;
  }

  /**
   * Method which compares one Object
   * to another. It calls the compareTo method
   * specific to Objects of Atom type.
   * @param b Object to be tested against this one
   * @return int Result from comparison, -, 0, or +
   */

  public int compareTo (Object b) {
    // A non-Atom argument throws ClassCastException.
    return this.compareTo((Atom) b);
  }


  protected void firePropertyChange(String name, Object oldVal, Object newVal) {
    if (changeManager != null) {
      changeManager.firePropertyChange(name, oldVal, newVal);
    }
  }


  /**
   * Synchronized so that two threads registering at once cannot each create a separate support
   * object and lose a listener.
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    if (changeManager == null) {
      // Built with the single-argument constructor, so events are delivered on the thread that
      // makes the change, not forced onto the Swing event thread.
      changeManager = new SwingPropertyChangeSupport(this);
    }
    changeManager.addPropertyChangeListener(listener);
  }


  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if (changeManager != null) {
      changeManager.removePropertyChangeListener(listener);
    }
  }


  public PropertyChangeListener[] getPropertyChangeListeners() {
    if (changeManager != null) {
      return changeManager.getPropertyChangeListeners();
    }
    else {
      // Returns an empty array, never null, when no listener was ever added.
      return new PropertyChangeListener[0];
    }
  }

}
