/*
 * Shows, for one named axis, the atom assigned to a peak, formatted by the PolymerNameFormat
 * registered for the peak's project. The peak's assignment Table may hold several rows, so
 * makeSingleAtom first merges their atoms for that axis into one Atom or an AmbiguousAtom, and
 * getValue then formats the result.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

public class PeakPickAxisAssignment extends PeakPickSiadAssign implements ColumnValue {

   /**
    * Column key read from each assignment Row; while it is null, makeSingleAtom returns null and
    * the cell shows noValue.
    */
   protected String axisName = null;

   public PeakPickAxisAssignment() {
      super();
      setValueClass(String.class);
   }

   /**
    * Example: rows with atoms A, A, B keep A first, skip the equal second A, then wrap A and B in
    * a new AmbiguousAtom. Null atoms are skipped, and an empty table returns null.
    */
   protected Atom makeSingleAtom(Table assign) {

      if (null == assign || null == axisName) {
         return null;
      } else {
         Row row = null;
         Atom atom = null;

         if (1 == assign.size()) {
            row = assign.getFirstRow();
            return (Atom) row.get(axisName);
         } else {

            Atom curAtom = null;
            AmbiguousAtom ambig = null;
            Iterator iter;

            iter = assign.iterator();
            while (iter.hasNext()) {
               row = (Row) iter.next();
               atom = (Atom) row.get(axisName);
               if (null != atom && !atom.equals(curAtom)) {
                  if (null == curAtom) {
                     curAtom = atom;
                     continue;

                  } else {
                     if (curAtom instanceof AmbiguousAtom) {
                        ambig = (AmbiguousAtom) curAtom;

                     } else {
                        ambig = new AmbiguousAtom();
                        //  put the previous atom on the list
                        ambig.addAtom(curAtom);
                        curAtom = ambig;
                     }

                     ambig.addAtom(atom);
                  }
               }
            }

            return curAtom;
         }
      }
   }

   public Object getValue(PeakPick peakPick) {

      Atom atom = makeSingleAtom(peakPick.getAssignment());
      // The cell falls back to noValue when there is no atom, no project name, or no formatter for
      // that project. It also does so when the formatter is not a PolymerNameFormat or the label
      // is "<null>".
      if (null == atom) return noValue;

      String projectName = peakPick.getProjectName();
      if (null == projectName || !nameFormat.containsKey(projectName) ) {
         return noValue;
      }
      Object formatter = nameFormat.get(projectName);
      if (null == formatter) return noValue;

      //  we need to insert the ability to have other formatters
      //      other than just polymers

      String label = null;
      if (formatter instanceof PolymerNameFormat) {
         label = ((PolymerNameFormat) formatter).format(atom);
      }

      if (null == label || label.equals("<null>")) return noValue;
      return label;
   }

   public void setAxisName(String value) {
      axisName = value;
      // Names the column "<axis>-Assign", but only if no name was set before.
      if (null == name) setName(value + "-Assign");
   }

   public String getAxisName() {
      return axisName;
   }

}
