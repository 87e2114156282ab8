/*
 * Fills a table column, for any moiety that is not a residue, with the formatted ppm of the
 * matching shift in the backbone assign map's unassigned table. The match uses a test atom built
 * from the column name: "NAME" sets only its name, and "NAME:o1|o2" also sets residue offsets. A
 * value is shown only when exactly one atom matches; in every other case the column's noValue is
 * returned.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

public class ShiftPPMInBAM extends ShiftPPMColumn implements ColumnValue {
   
   protected Atom testAtom = null;
   protected BackboneAssignMap backboneAssignMap = null;
   protected Study study = null;
  
   public ShiftPPMInBAM() { 
      super();
      setValueClass(String.class);
   }
   
   public Object getValue(Moiety moiety) {
      if (null == testAtom || null == moiety || null == name || null == backboneAssignMap)
         return noValue;
      
      // Residue rows get no value in this column.
      if (moiety instanceof Residue)  {
         return noValue;
      } 
      
      ShiftTable unassigned = backboneAssignMap.getUnassignedTable();
      if (null == unassigned) { 
         return noValue;
      }
      
      Atom[] assignedAtoms = unassigned.assignedAtoms(testAtom, moiety);
      // No match or several matches give noValue, so a ppm appears only when the choice is
      // unambiguous.
      if (null != assignedAtoms && 1 == assignedAtoms.length && null != assignedAtoms[0]) { 
         Shift shift = unassigned.getShift(assignedAtoms[0].getId());
         if (null == shift)
            return noValue;
         return formatter.format(shift.getPpm());
      } 
      
      return noValue;
   }
   
   
   
   public Object getValue(Object source) {
      if (!(source instanceof Moiety))
         return noValue;
      return getValue( (Moiety) source );
   }
   
   public void setName(String value) {
      this.name = value;
      if (null == name) {
         this.testAtom = null;
         return;
      }
      
      // For example, "CA:-1|0" gives test atom CA with offsets {-1, 0}, while "CA" leaves the
      // offsets unset. A name with more than one colon also leaves them unset. A non-integer
      // offset makes parseInt throw NumberFormatException.
      String[] colSplit = name.split(":");
      testAtom = new UnassignedAtom();
      testAtom.setName( colSplit[0]);
      
      if ( 2 == colSplit.length ) { 
         String[] pipeSplit = colSplit[1].split("\\|");
         int[] resOffset = new int[pipeSplit.length];
         for (int i=0; i<pipeSplit.length; i++) { 
            resOffset[i] = Integer.parseInt(pipeSplit[i]);
         }
         ((UnassignedAtom)testAtom).setResOffset(resOffset);
      }
   }

   
   public Atom getTestAtom() {
      return testAtom;
   }

   public void setStudy(Study value) {
      this.study = value;
   }


   public Study getStudy() {
      return study;
   }


   public void setBackboneAssignMap(BackboneAssignMap value) {
      this.backboneAssignMap = value;
   }


   public BackboneAssignMap getBackboneAssignMap() {
      return backboneAssignMap;
   }
}
