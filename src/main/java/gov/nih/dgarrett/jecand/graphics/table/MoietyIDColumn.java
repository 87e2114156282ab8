/*
 * A table column that shows each moiety's id as text. It uses a C-style formatter whose default
 * "%3d" pads to at least three characters, so id 7 shows as "  7".
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public class MoietyIDColumn extends AbstractColumnValue implements ColumnValue {

   // Definition of instance variables
   //************************************************************
   protected CStyleFormat formatter = new CStyleFormat("%3d");

   // constructor
   //************************************************************
   public MoietyIDColumn() {
      setName("MoietyID");
      setValueClass(String.class);
   }
   
   // some methods
   //************************************************************
   public Object getValue(Moiety moiety) {
      if (null == moiety) return noValue;
      // A null moiety yields noValue instead of formatted text.
      return formatter.format(moiety.getId()); 
   }
 
   /**
    * Any source that is not a Moiety throws ClassCastException here.
    */
   public Object getValue(java.lang.Object source) {return getValue( (Moiety) source);}

   // accessor methods
   //************************************************************
   public void setFormatter(CStyleFormat value) {formatter = value;}
   public CStyleFormat getFormatter() {return formatter;}

   /**
    * Changes the current formatter in place, while setFormatter swaps in a different one.
    */
   public void setFormatString(String value) {formatter.setFormat(value);}
   public String getFormatString() {return formatter.getCString();}
}
