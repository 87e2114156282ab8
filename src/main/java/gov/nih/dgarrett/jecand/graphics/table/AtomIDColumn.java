package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/**
 * Shows the atom ID through a formatter whose default format string is "%3d".
 */
public class AtomIDColumn extends AbstractColumnValue
   implements ColumnValue {
      
   //  attributes
   protected CStyleFormat formatter = new CStyleFormat("%3d");
   
   
   //  methods
   
   // Convenience Methods
   
   /**
    *  This object DOES NOT listen for any changes to the atom.
    *  If the atom changes, it must notify each of the listening
    *  components, by calling their updateComponent(this) method.
    */
   public Object getValue (Atom atom) {
      // A null atom shows noValue instead of a formatted ID.
      if (null == atom) {
         return noValue;
      }
      return this.formatter.format(atom.getId());
   }     
   public Object getValue (Object source) {
      // A source that is not an Atom throws ClassCastException. A null source passes the cast and
      // yields noValue.
      return getValue((Atom) source);
   }   
   
   
   // constructors
   
   public AtomIDColumn () {
      setName("AtomID");
      setValueClass(String.class);
   }
   
   // setter / getter interface
   
   public void setFormatter (CStyleFormat value) {
      this.formatter = value;
   }
   public CStyleFormat getFormatter () {
      return this.formatter;
   }
   
   /**
    *  This method only works for integers, since that is
    *  the natural atom ID, but I thought I would include it
    *  for convenience.
    */
   public void setFormatString (String value) {
      // Changes the formatter object in place. A clone shares that formatter, so the change shows
      // in both.
      this.formatter.setFormat(value);
   }
   public String getFormatString () {
      return this.formatter.getCString();
   }
   
}
