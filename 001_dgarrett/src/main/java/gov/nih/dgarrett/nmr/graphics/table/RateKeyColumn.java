package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.NameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.relax.Rate;

/** Gets the key for a Rate for display in a table.  If a Study
*  and segment are provided, then segment and residue names are
*  displayed instead of numeric ID's.
*/
public class RateKeyColumn extends AbstractColumnValue implements  ColumnValue {

  /**
   * When false, keys are always shown as their plain text.
   */
  protected boolean keyResID = true;

  protected NameFormat nameFormat = null;

  protected Study study = null;

  protected Segment segment = null;

  public RateKeyColumn () {
    setName ("Key");
    setValueClass (String.class);
  }
  
  /** Get the key of a Rate, as a residue name where possible */
  public Object getValue (Rate rate) {
    // A null rate or a null key shows the no-value text.
    if (null == rate) return noValue;
    
    Object key = rate.getKey ();
        
    if (null == key) return noValue;

    // A key becomes a residue name only if all of these hold: keyResID is set, the key is a Long,
    // a segment is set, and either a name format or a study is set. Otherwise the key's own text
    // is shown.
    if (!keyResID
        ||
        !(key instanceof Long)
        ||
        null == segment 
        ||
        (null == nameFormat 
            &&
         null == study 
         ) 
        ) 
      return key.toString (); 

    // Narrowed to int: only the low 32 bits are kept, so 4294967301 (2^32 + 5) looks up residue 5.
    int resID = ((Long) key).intValue();
    Residue residue = segment.get (resID);
    // An ID with no residue in the segment falls back to the key text.
    if (null == residue) 
      return key.toString ();

    // The name format takes precedence over the study when both are set.
    if (null != nameFormat) return nameFormat.format (residue);

    else if (null != study) return study.residueName (residue);

    else return noValue;

  }

  
  /**
* @see gov.nih.dgarrett.jecand.graphics.table.ColumnValue#getValue(java.lang.Object)
*/
  public Object getValue (Object source) {
    // A source that is not a Rate throws ClassCastException.
    return getValue ((Rate)source);
  }
  
  
  public Study getStudy () {
    return study;
  }

  public void setStudy (Study value) {
    study = value;
  }

  public void setNameFormat (NameFormat value) {
    nameFormat = value;
  }

  public NameFormat getNameFormat () {
    return nameFormat;
  }

  public void setSegment (Segment value) {
    segment = value;
  }

  public Segment getSegment () {
    return segment;
  }

  public void setKeyResID (boolean value) {
    keyResID = value;
  }

  public boolean isKeyResID () {
    return keyResID;
  }

}
