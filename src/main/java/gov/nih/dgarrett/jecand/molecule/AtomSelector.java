/*
 * Decides whether an atom matches a set of filters: regular expressions on its name(s), segment
 * IDs, moiety IDs, residue IDs and residue offsets. checkData reads plain, ambiguous and
 * unassigned atoms and looks up their residue through the Study, so setStudy must come before any
 * check that gets past the name filters. The array setters fire property change events through a
 * support object that exists only after a listener is added. clone, equals, hashCode and isSubset
 * compare the same six filter arrays; floatingResOffset and study take no part in equals or
 * hashCode.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Implementation of the IDataSelector pattern for Atoms.
 * Handles ambiguous and unassigned atoms and selection by name,
 * moiety, segment, residue and residue offset.
 *
 */


public class AtomSelector implements IDataSelector, Cloneable {

    /**
     * Regular expressions that must match a whole atom name, since checkData uses Pattern.matches;
     * "H" does not pass "HA", but "H.*" does.
     */
    protected String nameInclude[] = null;
    /**
     * Compiled forms of nameInclude, one per entry, rebuilt by setNameInclude; transient, so they
     * are not serialized.
     */
    protected transient Pattern nameIncludePattern[] = null;
    protected String nameExclude[] = null;
    protected transient Pattern nameExcludePattern[] = null;

    /**
     * Offsets added to residue IDs when matching; checkData treats null as {0}.
     */
    protected int resOffset[] = null;
    /**
     * When true and neither resID nor moietyID is set, checkData compares atom and filter offsets
     * position by position.
     */
    protected boolean floatingResOffset = false;
    /**
     * getResOffset returns this very array, not a copy, whenever no offset is set.
     */
    public static int[] DEFAULT_RES_OFFSET = {0};

    protected int resID[] = null;
    protected long moietyID[] = null;
    protected long segmentID[] = null;

    /**
     * Supplies the residue of each atom tested; checkData throws StudyNotSetException if it is
     * null when reached.
     */
    protected Study study = null;

    /**
     * Created on the first addPropertyChangeListener call; while null, firePropertyChange does
     * nothing.
     */
    protected SwingPropertyChangeSupport changeManager = null;


    /**
     * Compares the first element in the DataTap to the Data Class of the Selector
     * in order to check the tap.
     *
     * @param dataTap IDataTap
     * @return boolean
     */
    public boolean compatibleDataTap(gov.nih.dgarrett.jecand.data.IDataTap dataTap) {
        // A null tap, an empty tap or a null first element all count as compatible; only the first
        // element is checked.
        boolean isOK = true;
        if (null != dataTap) {
            IDataElement dataElement = null;
            Iterator<IDataElement> iter = dataTap.iterator();
            if (iter.hasNext()) {
                dataElement = iter.next();
            }
            if (null != dataElement) {
                isOK = dataElement instanceof Atom;
            }
        }
        return isOK;
    }

    /**
     * Tries to match the filtering conditions.
     * A name or segment condition that is null always passes;
     * with both moietyID and resID null the residue conditions pass too.
     * @param test the atom to check
     * @return true if the atom passes the filter
     */
    public boolean checkData(Atom test) {
        if (null == test) {
            return false;
        }
        else {
            // An unassigned atom may carry a list of possible names and an ambiguous atom several
            // names, so every filter below is tried against each name.
            String testName[] = null;
            if (test instanceof UnassignedAtom) {
                testName = ((UnassignedAtom)test).getNameList();
            }
            else if (test instanceof AmbiguousAtom) {
                testName = ((AmbiguousAtom)test).getAtomNames();
            }
            else {
                testName = new String[]{test.getName()};
            }
            // An atom with no usable first name never passes, whatever the filters are.
            if (null == testName || 0==testName.length || null == testName[0]) {
                return false;
            }
            else {
                // Filter by name
                if (null != nameInclude) {
                    // Include passes if any name matches any pattern; exclude fails if any name
                    // matches any pattern.
                    boolean isFound = false;
                    for (int t=0; !isFound && t<testName.length; t++) {
                        for (int n=0; !isFound && n<nameInclude.length; n++) {
                            isFound = Pattern.matches( nameInclude[n], testName[t] );
                        }
                    }
                    if (!isFound) {
                        return false;
                    }
                }
                if (null != nameExclude) {
                    for (int t=0; t<testName.length; t++) {
                        for (int n=0; n<nameExclude.length; n++) {
                            if (Pattern.matches( nameExclude[n], testName[t] ) ) {
                                return false;
                            }
                        }
                    }
                }

                // Filter by segmentID
                if (null == study) {
                    throw new StudyNotSetException();
                }
                // A null residue fails a segment or residue-ID filter, but can still pass on
                // moiety ID alone.
                Residue testResidue = study.getResidue( test );
                if (null != segmentID) {
                    if (null == testResidue) {
                        return false;
                    }
                    else {
                        boolean isFound = false;
                        long testSegmentID = testResidue.getSegmentID();
                        for (int f=0; !isFound && f<segmentID.length; f++) {
                            isFound = testSegmentID == segmentID[f];
                        }
                        if (!isFound) {
                            return false;
                        }
                    }
                }

                // The moietyID and resID conditions are alternatives:
                // passing either one is enough

                boolean passedResFilter = ((null == moietyID) && (null == resID));
                // Only unassigned atoms carry their own offsets; every other atom is treated as
                // offset {0}.
                int testResOffset[] = null;
                if ((test instanceof UnassignedAtom)) {
                    testResOffset = ((UnassignedAtom)test).getResOffset();
                }
                // Atoms without resOffsets are taken as a res offset of 0
                if (null == testResOffset) {
                    testResOffset = new int[]{0};
                }
                int filterResOffset[] = resOffset;
                if (null == filterResOffset) {
                    filterResOffset = new int[]{0};
                }
                // Filter by moietyID + resOffset in combination
                long testID = 0;
                if (null != moietyID) {
                    testID = test.getMoietyID();
                    for (int i=0; !passedResFilter && i<moietyID.length; i++) {
                        passedResFilter = (testID == moietyID[i]);
                    }
                    if (passedResFilter) {
                        passedResFilter = false;
                        for (int t=0; t<testResOffset.length && !passedResFilter; t++) {
                            for (int f=0; f<filterResOffset.length && !passedResFilter; f++) {
                                passedResFilter = (testResOffset[t] == filterResOffset[f]);
                            }
                        }
                    }
                }
                // Filter by resID + resOffset in combination
                if (!passedResFilter) {
                    if (null != resID) {
                        if (null == testResidue) {
                            return false;
                        }
                        else {
                            int filterResID = 0;
                            int testBaseResID = testResidue.getResID();
                            for (int t=0; t<testResOffset.length && !passedResFilter; t++) {
                                testID = testBaseResID + testResOffset[t];
                                for (int fr=0; !passedResFilter && fr<resID.length; fr++) {
                                    for (int fo=0; !passedResFilter && fo<filterResOffset.length; fo++) {
                                        filterResID = resID[fr] + filterResOffset[fo];
                                        passedResFilter = (testID == filterResID);
                                    }
                                }
                            }
                        }
                    }
                }

                // Floating resOffset: not tied to any residue,
                // the offsets are compared position by position
                if (floatingResOffset && null==resID && null==moietyID) {
                    if (testResOffset.length == filterResOffset.length) {
                        passedResFilter = false;
                        for (int i=0; !passedResFilter && i<testResOffset.length; i++) {
                            passedResFilter = (testResOffset[i] == filterResOffset[i]);
                        }
                    }
                }



                return passedResFilter;

            }
        }
    }

    /**
     * Cast an Object to Atom and call that method
     * If not an Atom, then fail.
     * @param test Object
     * @return boolean
     */
    public boolean checkData(Object test) {
        // Any non-Atom input, including null, fails rather than throwing.
        if (test instanceof Atom) {
            return checkData(((Atom)test));
        }
        else {
            return false;
        }
    }


    public String toString() {
        return "AtomSelector:\n" + this.propToString();
    }

    /**
     * Prints one line per filter in a fixed order, such as "resID: [ 3, 4 ]", with empty brackets
     * for a null array; study and floatingResOffset are not printed.
     */
    public String propToString() {
        StringBuffer sBuff = new StringBuffer("nameInclude: [ ");
        if (null != nameInclude) {
            for (int i=0; i<nameInclude.length; i++) {
                sBuff.append( nameInclude[i] );
                if (i+1 < nameInclude.length) {
                    sBuff.append(", ");
                }
            }
        }
        sBuff.append(" ]\n");

        sBuff.append("nameExclude: [ ");
        if (null != nameExclude) {
            for (int i=0; i<nameExclude.length; i++) {
                sBuff.append( nameExclude[i] );
                if (i+1 < nameExclude.length) {
                    sBuff.append(", ");
                }
            }
        }
        sBuff.append(" ]\n");

        sBuff.append("segmentID: [ ");
        if (null != segmentID) {
            for (int i=0; i<segmentID.length; i++) {
                sBuff.append( segmentID[i] );
                if (i+1 < segmentID.length) {
                    sBuff.append(", ");
                }
            }
        }
        sBuff.append(" ]\n");

        sBuff.append("moietyID: [ ");
        if (null != moietyID) {
            for (int i=0; i<moietyID.length; i++) {
                sBuff.append( moietyID[i] );
                if (i+1 < moietyID.length) {
                    sBuff.append(", ");
                }
            }
        }
        sBuff.append(" ]\n");

        sBuff.append("resID: [ ");
        if (null != resID) {
            for (int i=0; i<resID.length; i++) {
                sBuff.append( resID[i] );
                if (i+1 < resID.length) {
                    sBuff.append(", ");
                }
            }
        }
        sBuff.append(" ]\n");

        sBuff.append("resOffset: [ ");
        if (null != resOffset) {
            for (int i=0; i<resOffset.length; i++) {
                sBuff.append( resOffset[i] );
                if (i+1 < resOffset.length) {
                    sBuff.append(", ");
                }
            }
        }
        sBuff.append(" ]\n");

        return sBuff.toString();
    }


    public Object clone() {
        try {
            // super.clone shares study and the compiled Pattern arrays with the original; the
            // clone starts with no listeners, and only the filter arrays below get their own copies.
            AtomSelector newSelect = (AtomSelector) super.clone();
            newSelect.changeManager = null;
            if (nameInclude != null) {
                newSelect.nameInclude = nameInclude.clone();
            }
            if (nameExclude != null) {
                newSelect.nameExclude = nameExclude.clone();
            }
            if (resID != null) {
                newSelect.resID = resID.clone();
            }
            if (resOffset != null) {
                newSelect.resOffset = resOffset.clone();
            }
            if (moietyID != null) {
                newSelect.moietyID = moietyID.clone();
            }
            if (segmentID != null) {
                newSelect.segmentID = segmentID.clone();
            }
            return newSelect;
        }
        catch (CloneNotSupportedException e) {
            // this should never happen since we are cloneable
            throw new InternalError();
        }
    }

    /**
     * Folds the six arrays in a fixed order with multiplier 31, so a null array and an empty one
     * hash alike. Long IDs are cast to int, keeping their low 32 bits.
     */
    public int hashCode() {
        final int MULT = 31;
        int h = 0;

        if (null != nameInclude) {
            for (int i=0; i<nameInclude.length; i++) {
                h = h*MULT + nameInclude[i].hashCode();
            }
        }
        if (null != nameExclude) {
            for (int i=0; i<nameExclude.length; i++) {
                h = MULT*h + nameExclude[i].hashCode();
            }
        }
        if (null != segmentID) {
            for (int i=0; i<segmentID.length; i++) {
                h = MULT*h + (int)segmentID[i];
            }
        }
        if (null != resID) {
            for (int i=0; i<resID.length; i++) {
                h = MULT*h + resID[i];
            }
        }
        if (null != moietyID) {
            for (int i=0; i<moietyID.length; i++) {
                h = MULT*h + (int)moietyID[i];
            }
        }
        if (null != resOffset) {
            for (int i=0; i<resOffset.length; i++) {
                h = MULT*h + resOffset[i];
            }
        }
        return h;
    }

    /**
     * Compares the six arrays element by element and in order, so {1,2} and {2,1} differ.
     * floatingResOffset and study are ignored.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || !(obj instanceof AtomSelector)) {
            return false;
        }

        AtomSelector atomSelect = (AtomSelector)obj;
        // The name arrays must be both null or both set before the lengths are compared below.
        if ((null != nameInclude && null == atomSelect.nameInclude)
                || (null == nameInclude && null != atomSelect.nameInclude)
                || (null != nameExclude && null == atomSelect.nameExclude)
                || (null == nameExclude && null != atomSelect.nameExclude)) {
            return false;
        }
        // Only the case where this side is null is rejected here; the case where only the other
        // side is null is caught by the null checks in the loops below.
        if ((null == resID && null != atomSelect.resID)
                || (null == moietyID && null != atomSelect.moietyID)
                || (null == resOffset && null != atomSelect.resOffset)
                || (null == segmentID && null != atomSelect.segmentID)) {
            return false;
        }
        if (null != nameInclude) {
            if (nameInclude.length != atomSelect.nameInclude.length) {
                return false;
            }
            for (int i=0; i<nameInclude.length; i++) {
                if (!nameInclude[i].equals(atomSelect.nameInclude[i])) {
                    return false;
                }
            }
        }
        if (null != nameExclude) {
            if (nameExclude.length != atomSelect.nameExclude.length) {
                return false;
            }
            for (int i=0; i<nameExclude.length; i++) {
                if (!nameExclude[i].equals(atomSelect.nameExclude[i])) {
                    return false;
                }
            }
        }
        if (null != resID) {
            if (null == atomSelect.resID || resID.length != atomSelect.resID.length) {
                return false;
            }
            for (int i=0; i<resID.length; i++) {
                if (resID[i] != atomSelect.resID[i]) {
                    return false;
                }
            }
        }
        if (null != moietyID) {
            if (null == atomSelect.moietyID || moietyID.length != atomSelect.moietyID.length) {
                return false;
            }
            for (int i=0; i<moietyID.length; i++) {
                if (moietyID[i] != atomSelect.moietyID[i]) {
                    return false;
                }
            }
        }
        if (null != resOffset) {
            if (null == atomSelect.resOffset || resOffset.length != atomSelect.resOffset.length) {
                return false;
            }
            for (int i=0; i<resOffset.length; i++) {
                if (resOffset[i] != atomSelect.resOffset[i]) {
                    return false;
                }
            }
        }
        if (null != segmentID) {
            if (null == atomSelect.segmentID || segmentID.length != atomSelect.segmentID.length) {
                return false;
            }
            for (int i=0; i<segmentID.length; i++) {
                if (segmentID[i] != atomSelect.segmentID[i]) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True when every value in this selector appears in obj's matching array, with order ignored.
     * Example: resID {3} is a subset of {1,3}, but {4} is not. A name included here must also not
     * be excluded by obj. For the ID and offset arrays the test runs only when both sides are set.
     */
    public boolean isSubset(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || !(obj instanceof AtomSelector)) {
            return false;
        }

        boolean isFound = false;
        AtomSelector fullSelect = (AtomSelector)obj;
        if (null==nameInclude && null!=fullSelect.nameInclude) {
            return false;
        }
        if (null==nameExclude && null!=fullSelect.nameExclude) {
            return false;
        }

        if (null!=nameInclude && null!=fullSelect.nameInclude) {
            for (int i=0; i<nameInclude.length; i++) {
                isFound = false;
                for (int full=0; !isFound && full<fullSelect.nameInclude.length; full++) {
                    isFound = nameInclude[i].equals( fullSelect.nameInclude[full] );
                }
                if (!isFound) {
                    return false;
                }
                if (null!=fullSelect.nameExclude) {
                    for (int full=0; full<fullSelect.nameExclude.length; full++) {
                        if (nameInclude[i].equals( fullSelect.nameExclude[full] ) ) {
                            return false;
                        }
                    }
                }
            }
        }
        if (null!=resID && null!=fullSelect.resID) {
            for (int i=0; i<resID.length; i++) {
                isFound = false;
                for (int full=0; !isFound && full<fullSelect.resID.length; full++) {
                    isFound = resID[i] == fullSelect.resID[full];
                }
                if (!isFound) {
                    return false;
                }
            }
        }
        if (null!=moietyID && null!=fullSelect.moietyID) {
            for (int i=0; i<moietyID.length; i++) {
                isFound = false;
                for (int full=0; !isFound && full<fullSelect.moietyID.length; full++) {
                    isFound = moietyID[i] == fullSelect.moietyID[full];
                }
                if (!isFound) {
                    return false;
                }
            }
        }
        if (null!=resOffset && null!=fullSelect.resOffset) {
            for (int i=0; i<resOffset.length; i++) {
                isFound = false;
                for (int full=0; !isFound && full<fullSelect.resOffset.length; full++) {
                    isFound = resOffset[i] == fullSelect.resOffset[full];
                }
                if (!isFound) {
                    return false;
                }
            }
        }
        if (null!=segmentID && null!=fullSelect.segmentID) {
            for (int i=0; i<segmentID.length; i++) {
                isFound = false;
                for (int full=0; !isFound && full<fullSelect.segmentID.length; full++) {
                    isFound = segmentID[i] == fullSelect.segmentID[full];
                }
                if (!isFound) {
                    return false;
                }
            }
        }

        return true;
    }




    /**
     * Gets the whole nameInclude Array
     * @return String[]
     */
    public String[] getNameInclude() {
        // Returns the stored array itself, so changing it changes the filter without an event.
        return this.nameInclude;
    }
    /**
     * Gets just one item on the IncludeArray
     * @param indx int
     * @return String
     */
    public String getNameInclude(int indx) {
        // An index at or beyond the length gives null; a negative index reaches the array access,
        // which throws.
        if (null != nameInclude && indx < nameInclude.length) {
            return nameInclude[indx];
        }
        else {
            return null;
        }
    }

    /**
     * get the whole excludeArray
     * @return String[]
     */
    public String[] getNameExclude() {
        return this.nameExclude;
    }
    /**
     * Gets just one item on the Exclude Array
     * @param indx int
     * @return String
     */
    public String getNameExclude(int indx) {
        if (null != nameExclude && indx < nameExclude.length) {
            return nameExclude[indx];
        }
        else {
            return null;
        }
    }

    /**
     * Sets both name filters to null directly and fires no property change, unlike the setters.
     */
    public void clearNameFilter() {
        this.nameInclude = null;
        this.nameExclude = null;
    }
    public void setNameInclude(String value) {
        // Wraps the single pattern in a one-element array so both forms share the same compile and
        // event path.
        String[] valueArray = {value};
        this.setNameInclude(valueArray);
    }
    /**
     * Keeps the caller's array rather than a copy. The field is replaced before compiling, so an
     * invalid regex throws PatternSyntaxException with nameInclude already changed.
     */
    public void setNameInclude(String value[]) {
        String oldValue[] = this.nameInclude;
        this.nameInclude = value;
        if (null != value) {
            this.nameIncludePattern = new Pattern[ this.nameInclude.length ];
            for (int i=0; i<nameInclude.length; i++) {
                nameIncludePattern[i] = Pattern.compile( nameInclude[i] );
            }
        }
        else {
            this.nameIncludePattern = null;
        }
        this.firePropertyChange("SetNameInclude", oldValue, value);
    }
    public void setNameExclude(String value) {
        String[] valueArray = {value};
        this.setNameExclude(valueArray);
    }
    public void setNameExclude(String value[]) {
        String oldValue[] = this.nameExclude;
        this.nameExclude = value;
        if (null != value) {
            this.nameExcludePattern = new Pattern[ this.nameExclude.length ];
            for (int i=0; i<nameExclude.length; i++) {
                nameExcludePattern[i] = Pattern.compile( nameExclude[i] );
            }
        }
        else {
            this.nameExcludePattern = null;
        }
        this.firePropertyChange("SetNameExlude", oldValue, value);
    }

    /**
     * Parses "names:offsets" with "|" between items. For example, "HA|HB:-1|0" sets nameInclude
     * {"HA","HB"} and resOffset {-1,0}. With no colon, only the names are set. With more than one
     * colon, the offsets are ignored. A null or empty value changes nothing. A non-numeric offset
     * throws NumberFormatException after the names are already set.
     */
    public void setSiadInclude(String value) {
        if (null != value && 0 != value.length()) {
            String[] colonSplit = value.split(":");
            String[] sourceNames = (colonSplit[0]).split("\\|");
            this.setNameInclude(sourceNames);
            if (colonSplit.length == 2) {
                String[] offsetBuff = colonSplit[1].split("\\|");
                int[] offsetValue = new int[ offsetBuff.length ];
                for (int i=0; i<offsetBuff.length; i++) {
                    offsetValue[i] = Integer.parseInt( offsetBuff[i] );
                }
                this.setResOffset( offsetValue );
            }
        }
    }

    /**
     * Builds the string setSiadInclude reads. Offsets are written only if at least one is
     * non-zero, so names {"HA"} with offsets {0} give just "HA", while {"HA","HB"} with {-1,0}
     * give "HA|HB:-1|0".
     */
    public String getSiadInclude() {
        StringBuffer sBuff = new StringBuffer(20);
        if (null != nameInclude && nameInclude.length>0) {
            for (int i=0; i<nameInclude.length; i++) {
                sBuff.append( nameInclude[i] );
                if (i+1 < nameInclude.length) {
                    sBuff.append("|");
                }
            }
        }
        if (null != resOffset && resOffset.length>0) {
            boolean doResOffset = false;
            for (int i=0; i<resOffset.length && !doResOffset; i++) {
                doResOffset = ( 0 != resOffset[i] );
            }
            if (doResOffset) {
                sBuff.append(":");
                for (int i=0; i<resOffset.length; i++) {
                    sBuff.append( resOffset[i] );
                    if (i+1 < resOffset.length) {
                        sBuff.append("|");
                    }
                }
            }
        }
        return sBuff.toString();
    }

    /**
     * Numeric filters are copied in and out, so callers cannot change them in place.
     */
    public long[] getSegmentID() {
        return (null == segmentID) ? null : this.segmentID.clone();
    }
    public void clearSegmentIDFilter() {
        this.setSegmentID(null);
    }
    public void setSegmentID(long[] values) {
        long[] oldValues = this.segmentID;
        if (values == null) {
            this.segmentID = null;
        }
        else {
            this.segmentID = values.clone();
        }
        // The event carries the caller's array as the new value, not the stored copy.
        this.firePropertyChange("SetSegmentID", oldValues, values);
    }

    public int[] getResID() {
        return (null == resID) ? null : this.resID.clone();
    }
    public void clearResIDFilter() {
        this.setResID(null);
    }
    public void setResID(int[] values) {
        int[] oldValues = this.resID;
        if (values == null) {
            this.resID = null;
        }
        else {
            this.resID = values.clone();
        }
        this.firePropertyChange("SetResID", oldValues, values);
    }

    public long[] getMoietyID() {
        return (null == moietyID) ? null : this.moietyID.clone();
    }
    public void clearMoietyIDFilter() {
        this.setMoietyID(null);
    }
    public void setMoietyID(long[] values) {
        long[] oldValues = this.moietyID;
        if (values == null) {
            this.moietyID = null;
        }
        else {
            this.moietyID = values.clone();
        }
        this.firePropertyChange("SetMoietyID", oldValues, values);
    }

    /**
     * With no offset set, returns DEFAULT_RES_OFFSET; otherwise a copy.
     */
    public int[] getResOffset() {
        if ( null == resOffset ) {
            return DEFAULT_RES_OFFSET;
        }
        else {
            return this.resOffset.clone();
        }
    }
    /**
     * Unlike the array getter, this throws when no offset is set rather than using the default.
     */
    public int getResOffset(int axis) {
        if ( null == resOffset ) {
            throw new NullPointerException( "on resOffset with axis: " + axis );
        }
        else if ( axis >= 0 && axis < resOffset.length ) {
            return resOffset[axis];
        }
        else {
            throw new ArrayIndexOutOfBoundsException( "on resOffset with axis: " + axis );
        }
    }
    public void clearResOffsetFilter() {
        this.setResOffset(null);
    }
    public void setResOffset(int[] values) {
        int[] oldValues = this.resOffset;
        if (values == null) {
            this.resOffset = null;
        }
        else {
            this.resOffset = values.clone();
        }
        this.firePropertyChange("SetResOffset", oldValues, values);
    }
    /**
     * Changes the stored array in place and fires no property change event.
     */
    public void setResOffset(int axis, int value) {
        if ( null == resOffset ) {
            throw new NullPointerException( "on resOffset with axis: " + axis );
        }
        else if ( axis >= 0 && axis < resOffset.length ) {
            resOffset[axis] = value;
        }
        else {
            throw new ArrayIndexOutOfBoundsException( "on resOffset with axis: " + axis );
        }
    }

    /**
     * Fires no property change event.
     */
    public void setFloatingResOffset(boolean value) {
        floatingResOffset = value;
    }

    public boolean isFloatingResOffset() {
        return floatingResOffset;
    }


    /**
     * Resets the five filters but keeps floatingResOffset and study. The name filters clear
     * silently; the other four go through their setters and fire one event each.
     */
    public void clear() {
        this.clearNameFilter();
        this.clearMoietyIDFilter();
        this.clearResIDFilter();
        this.clearResOffsetFilter();
        this.clearSegmentIDFilter();
    }

    /**
     * @return the study
     */
    public Study getStudy() {
        return study;
    }

    /**
     * @param value the study to set
     */
    public void setStudy(Study value) {
        Study oldValue = this.study;
        this.study = value;
        this.firePropertyChange("SetStudy", oldValue, value);
    }

    /**
     * Events go only to listeners added through addPropertyChangeListener, so before the first one
     * is added every change is silent.
     */
    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
        if (changeManager != null) {
            changeManager.firePropertyChange( name, oldVal, newVal );
        }
    }
    /**
     * Synchronized so two threads cannot each create a separate support object on the first call.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager == null) {
            changeManager = new SwingPropertyChangeSupport(this);
        }
        changeManager.addPropertyChangeListener( listener );
    }
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager != null) {
            changeManager.removePropertyChangeListener( listener );
        }
    }
}
