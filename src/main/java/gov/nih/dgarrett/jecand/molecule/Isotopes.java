/*
 * Isotopes maps element symbols to isotope names at three levels: element-wide defaults, per
 * residue number and atom type, and per residue number and atom name. Every instance starts with
 * defaults for H, C, N, O, F, P and S. The other constructors then override or extend these. The
 * put and remove methods ignore a null key or value, and the getters return null for a null key.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.utility.NestedHashtable;

import java.util.HashMap;
import java.util.Map;

/** Specifies the isotopes to be used for various specific atoms of an
    Assembly.

    Usage Notes: smart defaults are pre-filled.

    Note:  pre-filled members can be removed.

    Note:  Use the putDefault/getDefault/removeDefault; putByResidue/getByResidue/removeByResidue; putByAtom/getByAtom/removeByAtom methods. **/
public class Isotopes {
    protected HashMap<String, String> defaults = new HashMap<String, String>(10);
    /**
     * Keyed first by residue number, then by atom type.
     */
    protected NestedHashtable byResidue = new NestedHashtable();
    /**
     * Keyed first by residue number, then by atom name.
     */
    protected NestedHashtable byAtom = new NestedHashtable();

    /**
     * Shared presets; each starts from the standard defaults with only the named elements
     * relabelled, so N15LABELLED maps N to 15N and keeps C at 12C.
     */
    public static final Isotopes N15LABELLED = new Isotopes("N", "15N");
    public static final Isotopes C13LABELLED = new Isotopes("C", "13C");
    public static final Isotopes N15C13LABELLED =
        new Isotopes(new String[] {"N", "C"}, new String[] {"15N", "13C"});

    public Isotopes () {
        defaults.put("H", "1H");
        defaults.put("C", "12C");
        defaults.put("N", "14N");
        defaults.put("O", "16O");
        defaults.put("F", "19F");
        defaults.put("P", "31P");
        defaults.put("S", "32S");
    }

    /**
     * Entries in the given map replace the matching prefilled defaults; a null map leaves just the
     * prefilled ones.
     */
    public Isotopes (Map<String, String> initDefaults) {
        this();
        if (null != initDefaults) {
            defaults.putAll(initDefaults);
        }
    }

    public Isotopes (String atomType, String isotope) {
        this();
        if ((null != atomType) &&
            (null != isotope)) {
            defaults.put(atomType, isotope);
        }
    }

    /**
     * Pairs the arrays by index; if either is null or their lengths differ, no pair is applied and
     * only the prefilled defaults remain.
     */
    public Isotopes (String[] atomType, String[] isotope) {
        this();
        if ((null != atomType) &&
            (null != isotope) &&
            (atomType.length == isotope.length)) {
            for (int i = 0; i < atomType.length; i++) {
                defaults.put(atomType[i],isotope[i]);
            }
        }
    }

    /**
     * Instances are equal when all three tables match; the size checks only shortcut the equals
     * calls.
     */
    public boolean equals (Isotopes other) {
        if (null == other) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if ((defaults.size() == other.defaults.size()) &&
            (defaults.equals(other.defaults))) {
            if ((byResidue.size() == other.byResidue.size()) &&
                (byResidue.equals(other.byResidue))) {
                if ((byAtom.size() == other.byAtom.size()) &&
                    (byAtom.equals(other.byAtom))) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public boolean equals (Object other) {
        if (other instanceof Isotopes) {
            return equals((Isotopes)other);
        }
        else {
            return false;
        }
    }

    /**
     * Uses only defaults, which equal instances share, so hashCode stays consistent with equals.
     */
    public int hashCode () {
        return defaults.hashCode();
    }

    public void putDefault (String atomType, String isotopeName) {
        if ((null == atomType) ||
            (null == isotopeName)) {
            return;
        }
        defaults.put(atomType, isotopeName);
    }

    public String getDefault (String atomType) {
        if (null == atomType) {
            return null;
        }
        return defaults.get(atomType);
    }

    public void removeDefault (String atomType) {
        if (null == atomType) {
            return;
        }
        defaults.remove(atomType);
    }

    /**
     * Residue IDs are boxed to Integer keys; unlike atomType, any int, including negatives, is
     * accepted.
     */
    public void putByResidue (int resID, String atomType, String isotopeName) {
        if ((null == atomType) ||
            (null == isotopeName)) {
            return;
        }
        byResidue.put2Keys(new Integer(resID), atomType, isotopeName);
    }


    public String getByResidue (int resID, String atomType) {
        if (null == atomType) {
            return null;
        }
        return (String) byResidue.get2Keys(new Integer(resID), atomType);
    }

    public void removeByResidue (int resID, String atomType) {
        if (null == atomType){
            return;
        }
        byResidue.remove2Keys(new Integer(resID), atomType);
    }

    /**
     * Same shape as putByResidue, but the inner key is a specific atom name rather than an element
     * type.
     */
    public void putByAtom (int resID, String atomName, String isotopeName) {
        if ((null == atomName) ||
            (null == isotopeName)) {
            return;
        }
        byAtom.put2Keys(new Integer(resID), atomName, isotopeName);
    }

    public String getByAtom (int resID, String atomName) {
        if (null == atomName) {
            return null;
        }
        return (String) byAtom.get2Keys(new Integer(resID), atomName);
    }
    
    public void removeByAtom (int resID, String atomName) {
        if (null == atomName){
            return;
        }
        byAtom.remove2Keys(new Integer(resID), atomName);
    }
}
