package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

public class CouplingConstant 
              implements IDataElement, Comparable, Cloneable, SelfMappable {

  protected Object key         = null;
  protected PeakPick[] peaks = null;
  protected double value         = Double.NaN;
  protected double errorEstimate = Double.NaN;
  protected AbstractCouplingModel couplingModel = null;
  protected String comment       = null;


  /**
   * Creates a single line describing the key, value and peak intensities
   * of this object.
   */
  @Override
  public String toString() {
    StringBuilder sBuff = null;
    String expType = (null == couplingModel) ? null : couplingModel.getExpType();
    if (null != expType) {
      sBuff = new StringBuilder(expType + " at key " + key);
    } else {
      sBuff = new StringBuilder("key: " + key);
    }
    sBuff.append(";  value: " + value);
    if (null != peaks) {
      sBuff.append(";  Intens: {");
      for (int i = 0; i < peaks.length; i++) {
        // An empty project slot prints as NaN, so each intensity stays at its project position.
        if (null == peaks[i]) {
          sBuff.append("NaN");
        } else {
          sBuff.append(peaks[i].getIntensity());
        }
        if (i + 1 < peaks.length) {
          sBuff.append(", ");
        }
      }
      sBuff.append("}");
    }
    return sBuff.toString() + "\n";
  }

  /**
   * Checks to see if two objects of this class are the same type
   */
  public boolean equals(CouplingConstant b) {

    // Lengths are checked here, so b.peaks[i] is always in range in the loop below.
    if (null == b ||
        (key == null && b.key != null) ||
        (key != null && b.key == null) ||
        (null != key && !key.equals(b.key)) ||
        (peaks == null && b.peaks != null) ||
        (peaks != null && b.peaks == null) ||
        (null != peaks && peaks.length != b.peaks.length) ||
        (couplingModel == null && b.couplingModel != null) ||
        (couplingModel != null && b.couplingModel == null) ||
        (null != couplingModel && !couplingModel.equals(b.couplingModel)) ||
        (comment == null && b.comment != null) ||
        (comment != null && b.comment == null) ||
        (null != comment && !comment.equals(b.comment))) {
      return false;
    }

    // Double.compare counts two NaN values as equal, so two uncomputed constants still match.
    if (0 != Double.compare(value, b.value) ||
        0 != Double.compare(errorEstimate, b.errorEstimate)) {
      return false;
    }

    if (null != peaks) {
      for (int i = 0; i < peaks.length; i++) {
        if ((peaks[i] != null && b.peaks[i] == null) ||
            (peaks[i] == null && b.peaks[i] != null) ||
            (peaks[i] != null && !peaks[i].equals(b.peaks[i]))) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Checks to see if two objects of this class are the same type
   */
  @Override
  public boolean equals(Object b) {
    if (b instanceof CouplingConstant) {
      return equals((CouplingConstant)b);
    }
    return false;
  }

  /**
   * Creates a clone object.  The peak pick array is copied, the peak picks
   * themselves are shared.
   */
  @Override
  public Object clone() {
    Object clone = null;
    try {
      clone = super.clone();
      CouplingConstant ditto = (CouplingConstant)clone;
      if (null != peaks) {
        // Only the array is copied. Adding or removing picks on the clone leaves this object's
        // array alone, while key, coupling model and comment stay shared.
        ditto.peaks = (PeakPick[])peaks.clone();
      }
    } catch (CloneNotSupportedException e) {
      // can't happen, this class is Cloneable
      throw new InternalError();
    }
    return clone;
  }

  /**
   * Constant key object using the assignment associated with this residue label
   * @param label residue label consisting of a valid resID, optionally
   *              preceded by one character
   * @param study associated with the assignment label
   */
  public static Object getKey(String label, Study study) {
    if (null == label) {
      return null;
    }
    Long labelKey = null;
    try {
      // The whole label is tried as a number first, then without its first character. "42" and
      // "A42" both give 42; "AB42" gives null.
      labelKey = Long.valueOf(label);
    } catch (NumberFormatException e) {
      labelKey = null;
    }
    if (null == labelKey && null != label && label.length() >= 2) {
      try {
        labelKey = Long.valueOf(label.substring(1));
      } catch (NumberFormatException e) {
        labelKey = null;
      }
    }
    return labelKey;
  }

  /**
   * Constant key object using the residue ID of the first assigned atom
   * that belongs to a residue of the study.
   * @param assignTable assign table representing 1 peak assignment
   */
  public static Object getKey(Table assignTable, Study study) {
    // Only a table holding exactly one row is used; any other size gives no key.
    if (null == study || null == assignTable || 1 != assignTable.size()) {
      return null;
    }
    Row assignRow = assignTable.getFirstRow();
    if (null == assignRow) {
      return null;
    }
    Iterator iter = assignRow.columnNames().iterator();
    // Columns are scanned in the order columnNames() returns them. The first atom whose residue is
    // found in the study and has a defined ID supplies the key.
    while (iter.hasNext()) {
      String axisName = (String)iter.next();
      Object assignObj = assignRow.get(axisName);
      if (null != assignObj && assignObj instanceof Atom) {
        Atom atom = (Atom)assignObj;
        Residue res = study.getResidue(atom);
        if (null == res) {
          continue;
        }
        long resID = res.getResID();
        // Integer.MIN_VALUE marks an undefined residue ID
        if (resID != Integer.MIN_VALUE) {
          return Long.valueOf(resID);
        }
      }
    }
    return null;
  }

  /**
   * Constant key object using the assignment of the peak pick, or its label
   * when the assignment gives no key.
   * @param peakPick pick used in the assignment and label
   */
  public static Object getKey(PeakPick peakPick, Study study) {
    if (null == peakPick) {
      return null;
    }
    // The assignment wins; the label is used only when the assignment yields no key.
    Object key = getKey(peakPick.getAssignment(), study);
    if (null == key) {
      key = getKey(peakPick.getLabel(), study);
    }
    return key;
  }

  /**
   * Sets the constant which, identifies this data record, key object.
   * @param value identifier of this item
   */
  public void setKey(Object value) {
    key = value;
  }
 
  /**
   * Obtains the constant which, identifies this data record, key object.
   * @return identifier of this item
   */
  @Override
  public Object getKey() {
    return key;
  }
 
  /**
   * Obtains the scalar coupling values present in this object
   * @return calculated value present in the data Model
   * @see AbstractCouplingModel#calculateValue
  */
  public double getValue() {
    return value;
  }

  /**
   * Obtains the scalar coupling values error estimate
   * @return computed error in the scalar coupling value present in the data Model
   * @see AbstractCouplingModel#calculateValue
  */
  public double getErrorEstimate() {
    return errorEstimate;
  }


  /**
   * Assigns comment to the CouplingConstant object
   * @param value comment to apply to this coupling
   */
  public void setComment(String value) {
    comment = value;
  }

  /**
   * Obtains the comment of this object
   * @return The comment associated with the CouplingConstant object
   */
  public String getComment() {
    return comment;
  }

  /**
   * Sets the coupling model that maps the spectrum picks to their role in the
   * calculation of the coupling constant.  Existing peaks are discarded.
   *
   * @see AbstractCouplingModel
   */

  public void setCouplingModel(AbstractCouplingModel value) {
    couplingModel = value;
    // Stored picks are dropped because their positions belong to the previous model's project map.
    // Setting a null model keeps them.
    if (null != peaks && null != couplingModel) {
      peaks = null;
      this.value = Double.NaN;
      errorEstimate = Double.NaN;
    }
  }

  /**
   * Obtains the coupling model used to calculate this element coupling constants
   *
   * @see AbstractCouplingModel
   */

  public AbstractCouplingModel getCouplingModel() {
    return couplingModel;
  }

  /**
   * Internal method to update value estimates based on the current coupling
   * model, projects, and spectral picks used to calculate the coupling value
   */

  protected void updateValueAndErrorEstimate() {
    value = Double.NaN;
    errorEstimate = Double.NaN;
    if (null == couplingModel || null == peaks) {
      return;
    }
    // Only non-null slots count. The model is not called until the array holds at least
    // getMinDataSize() picks; until then value and error stay NaN.
    int numbPeaks = getPeaksCount();
    if (numbPeaks >= couplingModel.getMinDataSize()) {
      value = couplingModel.calculateValue(peaks);
      errorEstimate = couplingModel.getErrorEstimate();
    }
  }

  /**
   * Gets the actual number of peaks used in the calculation of the scalar
   * coupling constant.  Note that the total number of peaks used <b>may</b> be
   * less than the number in the spectral picks array.
   *
   * @return actual peak picks present in the peaks array
   */

  public int getPeaksCount() {
    if (null == peaks) {
      return 0;
    } else {
      int count = 0;
      for (int i = 0; i < peaks.length; i++) {
        if (null != peaks[i]) {
          count++;
        }
      }
      return count;
    }
  }

  /**
   * Adds spectral picks to the array used to identify the spectral picks used
   * in this assignment.
   *
   * @param peakPick peak pick to include in the assignment
   */
  public void addPeak(PeakPick peakPick) {
    if (null == peakPick) {
      return;
    }
    if (null == couplingModel) {
      throw new NullPointerException("couplingModel can not be null");
    }
    // The pick's project must be mapped in the model, otherwise getProjectMap throws.
    int pos = couplingModel.getProjectMap(peakPick.getProjectName());
    if (null == peaks) {
      // The array is sized once from the model's dataSize. A later pick for the same project
      // replaces the earlier one.
      peaks = new PeakPick[couplingModel.getDataSize()];
    }
    peaks[pos] = peakPick;
    updateValueAndErrorEstimate();
  }

  /**
   * Gets peak at the specified index of the list.  This index corresponds the project
   * map established by the coupling coupling model.
   * @param i       Index of the project map
   * @return peak pick associated with the mapping value or null if the mapping is
   *         not present.
   */
  public PeakPick getPeaks(int i) {
    if (null == peaks || i < 0 || i >= peaks.length) {
      return null;
    }
    return peaks[i];
  }

  /**
   * Returns the internal array of PeakPick used in the calculation of the scalar
   * coupling constant.  Note that the actual number of picks used <b>may</b> be
   * less than the number in the spectral picks array.
   *
   * @return spectral picks
   *
   * @see getPeaksCount
   * @see AbstractCouplingModel
   */

  public PeakPick[] getPeaks() {
    return peaks;
  }

  /**
   * Removes a peak pick in the internal peak pick array used to identify the spectral picks used
   * in this assignment.
   *
   * @param peakPick peak pick to remove from the assignment
   */
  public void removePeak(PeakPick peakPick) {
    if (null == peakPick || null == peaks ||
        null == couplingModel) {
      return;
    }
    // This clears whatever pick sits at the project's position, even if it is a different object
    // from peakPick.
    int pos = couplingModel.getProjectMap(peakPick.getProjectName());
    peaks[pos] = null;
    updateValueAndErrorEstimate();
  }

  /**
   * Removes all the peak picks from the assignment (peak pick array)
   * specification.
   */
  public void clearPeaks() {
    if (null == peaks) {
      return;
    }
    // The array keeps its length so later addPeak calls reuse it.
    for (int i = 0; i < peaks.length; i++) {
      peaks[i] = null;
    }
    value = Double.NaN;
    errorEstimate = Double.NaN;
  }

  public int compareTo(CouplingConstant b) {
    int cmpr;
    // A Comparable key decides the order alone. value, errorEstimate and comment only order
    // constants whose key is not Comparable. A null comment sorts after a non-null one.
    if (key instanceof Comparable) {
      return ((Comparable)key).compareTo(b.key);
    } else {
      cmpr = Double.compare(value, b.value);
      if (cmpr != 0) {
        return cmpr;
      }
      cmpr = Double.compare(errorEstimate, b.errorEstimate);
      if (cmpr != 0) {
        return cmpr;
      }
      if (null != comment && null != b.comment) {
        cmpr = comment.compareTo(b.comment);
        if (cmpr != 0) {
          return cmpr;
        }
      } else if(null != comment && null == b.comment) {
        return -1;
      } else if (null == comment && null != b.comment) {
        return 1;
      }
    }
    return 0;
  }

  @Override
  public int compareTo(Object b) {
    // Any argument that is not a CouplingConstant throws ClassCastException.
    return compareTo((CouplingConstant)b);
  }

}
