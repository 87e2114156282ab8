/*
 * A table column that shows a residue's name. A NameFormat, when set, takes precedence over the
 * study's own residue naming. With neither set, or for a moiety that is not a Residue, the cell
 * gets noValue.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.NameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;

public class ResidueNameColumn extends AbstractColumnValue implements ColumnValue {

   // Definition of instance variables
   //************************************************************
   protected NameFormat nameFormat = null;
   protected Study study = null;

   // constructor
   //************************************************************
   public ResidueNameColumn() {
      setName("Residue");
      setValueClass(String.class);
   }

   
   // some methods
   //************************************************************
   public Object getValue(Moiety moiety) {
      // Non-residue moieties share the same empty result as null.
      if (null == moiety || !(moiety instanceof Residue)) return noValue;

      if (null != nameFormat) return nameFormat.format( (Residue) moiety);
      if (null != study) return study.residueName( (Residue) moiety);

      return noValue;
   }

   /**
    * Non-Moiety sources throw ClassCastException at this cast.
    */
   public Object getValue(java.lang.Object source) {return getValue( (Moiety) source);}

   // accessor methods
   //************************************************************
   public Study getStudy() {return study;}
   public void setStudy(Study value) {study = value;}

   public void setNameFormat(NameFormat value) {nameFormat = value;}
   public NameFormat getNameFormat() {return nameFormat;}
}
