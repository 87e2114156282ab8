package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *  Atom which stands for a set of possible atoms when the
 *  assignment is ambiguous.
 *
 */

public class AmbiguousAtom extends Atom implements BoundDataElement, SelfMappable, WithUniqueID, Comparable {
  protected ArrayList<Atom> atoms;
  /**
   * Transient and derived from the size of atoms. It is recomputed on every change made through
   * setAtoms, addAtom and removeAtom.
   */
  protected transient boolean ambiguous = false;


  /**
  * Class constructor which takes no arguments and calls the
  * AmbiguousAtom(long, Atom[]) constructor.
  */

  public AmbiguousAtom() {
    // The same default moiety ID Atom uses, which equals Integer.MIN_VALUE widened to long. A null
    // list leaves the set empty, because setAtoms returns early on null.
    this(UNASSIGNED, null);
  }


  /**
  * Class constructor which takes two arguments.
  * @param newMoietyID Designates the moiety to which the atom belongs
  * @param newAtomList Atoms making up the ambiguous set
  */

  public AmbiguousAtom(long newMoietyID, Atom[] newAtomList) {
    super();
    // The list must exist before setAtoms runs, since setAtoms clones it for the change event.
    // While the Atom constructor runs, atoms is still null.
    atoms = new ArrayList<Atom>(4);
    this.setMoietyID(newMoietyID);
    this.setAtoms(newAtomList);
  }

  /**
  * @return The number of atoms in the set.
  */
  public int size() {
    return atoms.size();
  }


  /**
   * Joins the names of all atoms in the set with "|".
   * @return String Combined name
   */
  public String getAmbiguousName() {
    StringBuffer sBuff = new StringBuffer(16);
    Iterator iter = atoms.iterator();
    Atom atom = null;
    while (iter.hasNext()) {
      atom = (Atom) iter.next();
      if (sBuff.length() > 0) {
        sBuff.append("|");
      }
      sBuff.append(atom.getName());
    }
    return sBuff.toString();
  }

  /**
   * Returns the explicit name if set, otherwise the combined name of the set.
   * @return String Name, or null if neither exists
   */
  public String getName() {
    // An explicit name takes priority. Otherwise members named "HB2" and "HB3" give "HB2|HB3". An
    // empty set gives null rather than "".
    String superName = super.getName();
    if (null != superName) {
      return superName;
    }
    if (0 == atoms.size()) {
      return null;
    }
    return getAmbiguousName();
  }


  /**
   * Method which compares the criteria and returns a boolean
   * @param b Atom to be tested against this one
   * @return boolean Result of comparison
   */

  public boolean equals (AmbiguousAtom b) {
    if (null == b) {
      return false;
    }
    if (ambiguous != b.ambiguous) {
      return false;
    }
    if (atoms == null) {
      if (b.atoms != null) {
        return false;
      }
    }
    if (b.atoms == null) {
      if (atoms != null) {
        return false;
      }
    }
    // Resolves to Atom.equals(Atom), which compares the stored name field and not the derived "|"
    // name.
    if (!super.equals(b)) {
      return false;
    }
    if (atoms != null)  {
      // ArrayList.equals depends on order, so the same members in a different order are not equal.
      if (!atoms.equals(b.atoms)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Method which checks equals for atoms only
   * @param b Atom to be tested against this one
   * @return boolean Result of comparison
   */

  public boolean equals (Atom b) {
    if (b instanceof AmbiguousAtom) {
      return equals((AmbiguousAtom) b);
    }
    else {
      return false;
    }
  }


  /**
   * Method which checks equals for objects of unknown type
   * @param b Object to be tested against this one
   * @return boolean Result of comparison
   */

  public boolean equals (Object b) {
    if (b instanceof AmbiguousAtom) {
      return equals((AmbiguousAtom) b);
    }
    else {
      return false;
    }
  }


  /**
   * Method which returns an iterator across all atoms
   * @return Iterator
   */


  public Iterator iterator() {
    return atoms.iterator();
  }


  /**
   * Method which returns the bonds for the ambiguous atom
   * @return Atom[] Bonds for all the atoms in the ambiguous set
   */

  public Atom[] getBonds() {
    // Bonds set directly on this atom replace the union of the members' bonds, even when that
    // explicit list is empty.
    if (null != bonds) {
      return super.getBonds();
    }
    Atom[] bondedAtoms = null;
    Atom possibleAtom = null;
    ArrayList<Atom> combined = new ArrayList<Atom>(8);
    Iterator<Atom> atomIter = atoms.iterator();
    while (atomIter.hasNext()) {
      possibleAtom = atomIter.next();
      bondedAtoms = possibleAtom.getBonds();
      // Members whose bonds were never set are skipped. The result is an empty array, never null,
      // which differs from Atom.getBonds.
      if (null == bondedAtoms) {
        continue;
      }
      for (int i = 0; i < bondedAtoms.length; i++) {
        // Removes duplicates using equals, so an atom bonded to two members appears once.
        if (!combined.contains(bondedAtoms[i])) {
          combined.add(bondedAtoms[i]);
        }
      }
    }
    return combined.toArray(new Atom[combined.size()]);
  }


  /**
   * Method which tests whether atoms in the set bond to a specific atom
   * @param test Atom to be tested against set
   * @return boolean True if any atom bonds
   */

  public boolean containsBond(Atom test) {
    if (null != bonds) {
      return super.containsBond(test);
    }
    Atom[] bondedAtoms = null;
    Atom possibleAtom = null;
    Iterator atomIter = atoms.iterator();
    while (atomIter.hasNext()) {
      possibleAtom = (Atom) atomIter.next();
      if (possibleAtom.containsBond(test)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Method which returns an atom from the set if it is the only
   * one matching the assignment.
   * @return    Atom The atom that best matches the constraints applied
   */

  public Atom getAssignedAtom() {
    // Returns null for both an empty set and a set with several members.
    if (atoms.size() == 1) {
      return atoms.get(0);
    }
    else {
      return null;
    }
  }


  /**
  * Accessor for the Atom array. Checks data types for correctness.
  * @param value Atomic data elements to be inserted
  */
  public void setAtoms(Atom[] value) {
    if (null == value) {
      return;
    }
    // Copies the old contents because atoms is cleared and refilled in place, and the event needs
    // the previous members.
    ArrayList oldValue = (ArrayList) atoms.clone();
    atoms.clear();
    for (int i=0; i < value.length; i++) {
      // Only instances of exactly Atom are kept. Subclasses, including AmbiguousAtom, are silently
      // dropped, so sets cannot nest. Null entries are skipped.
      if ((null != value[i])&&(value[i].getClass() == Atom.class )) {
        atoms.add(value[i]);
      }
    }
    updateAmbiguous();
    this.firePropertyChange("setAtoms", oldValue, atoms);
  }



  /**
  * Adds a plain Atom to the set; other types are ignored.
  * @param value Atom to be added
  */
  public void addAtom(Atom value) {
    if ((null != value)&&(value.getClass() == Atom.class )) {
      atoms.add(value);
      updateAmbiguous();
      this.firePropertyChange("addAtom", (Atom) null, value);
    }
  }



  public void removeAtom(Atom value) {
    if (atoms.contains(value)) {
      atoms.remove(value);
      updateAmbiguous();
      this.firePropertyChange("removeAtom", value, (Atom) null);
    }
  }



  public String[] getAtomNames() {
    String[] atomNames = new String[atoms.size()];
    Atom atom;
    for (int i=0; i < atoms.size(); i++) {
      atom = atoms.get(i);
      atomNames[i] = atom.getName();
    }
    return atomNames;
  }



  /**
  * Accessor for the Atomic data array.
  * @return    Atom[] Array of atomic data objects in the set
  */

  public Atom[] getAtoms() {
    // Returns a new array, so changes to it do not alter the set.
    return atoms.toArray(new Atom[atoms.size()]);
  }



  public Atom getAtoms(int i) {
    return atoms.get(i);
  }


  public boolean isAmbiguous() {
    return ambiguous;
  }



  /**
  * The atom is ambiguous when the set holds more than one atom.
  */
  protected void updateAmbiguous() {

    // Zero or one member does not count as ambiguous.
    ambiguous = ((null != atoms) && (atoms.size() > 1));
  }


  /**
   * Method which compares one AmbiguousAtom
   * to another. It looks first for differences
   * in the superclass data. If that
   * returns 0, then it looks for differences
   * in the ambiguous set. Differences are returned
   * as appropriate for Comparable objects.
   * @param b Object to be tested against this one
   * @return int Result from comparison, -, 0, or +
   */

  public int compareTo (AmbiguousAtom b) {
    int result = super.compareTo((Atom) b);
    int aLength = 0;
    int bLength = 0;
    Atom atom;
    if (0 != result) {
      return result;
    }
    // A shorter set sorts before a longer one regardless of its contents. Only sets of equal size
    // are compared member by member, in list order.
    if (atoms != b.atoms) {
      // different lists: compare the sizes first,
      // and if those are equivalent, then
      // check the atoms inside
      aLength = atoms.size();
      bLength = b.atoms.size();
      if (aLength != bLength) {
        // they're not the same length
        if (aLength < bLength) {
          return -1;
        }
        return +1;
      }
      int atomCompare = 0;
      // they're the same length, so now compare each
      // atom in the set
      for (int i=0; i< aLength; i++) {
        atom = atoms.get(i);
        atomCompare = atom.compareTo(b.atoms.get(i));
        if (0 != atomCompare) {
          return atomCompare;
        }
      }
    }
    // This tie-break is reached only when the superclass data and the member lists compare equal.
    if (ambiguous != b.ambiguous) {
      // false before true
      if (!ambiguous) {
        return -1;
      }
      return +1;
    }
    return 0;
  }

  /**
   * Method which compares one Object
   * to another. It calls the compareTo method
   * specific to AmbiguousAtom, or to Atom for other atoms.
   * @param b Object to be tested against this one
   * @return int Result from comparison, -, 0, or +
  */

  public int compareTo (Object b) {
    if (b instanceof AmbiguousAtom) {
      return this.compareTo((AmbiguousAtom) b);
    }
    else {
      // A plain Atom is compared only on Atom fields. A non-Atom argument throws
      // ClassCastException.
      return super.compareTo((Atom) b);
    }
  }

}
