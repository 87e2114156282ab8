/*
 * Link in an assigner chain that extends a peak's candidate assignments across chemical bonds.
 * linkActionPerformed takes the PeakPick from the event source, gets its CompositeTable of
 * auto-assignments at assignerIndx, and replaces the table named atomFromName with one whose rows
 * also hold an atomToName atom. With filterOn, addBondedAtoms emits one row per bonded atom
 * accepted by atomSelector. Otherwise addNullColumn extends the old table. A study must be set
 * before the link runs.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class AtomsFromBond extends AbstractAssignerLink implements ChainableAction {
    /**
     * Optional filter on bonded atoms; when null, every bonded atom is accepted.
     */
    protected AtomSelector atomSelector = null;
    protected String       atomFromName = null;
    protected String       atomToName   = null;

    public AtomsFromBond() {
        super();
    }

    public AtomsFromBond(ActionChain i_nextAction) {
        super(i_nextAction);
    }

    public AtomsFromBond(String name) {
        super(name);
    }

    public AtomsFromBond(String name, ActionChain i_nextAction) {
        super(name, i_nextAction);
    }

    public String toString() {

        // The label is padded to 24 characters, e.g. "AtomsFromBond" followed by spaces and then
        // "CA -> N".
        toStringFormat = "%-24s %s";

        return String.format(toStringFormat,
                             "AtomsFromBond",
                             atomFromName + " -> " + atomToName);

    }

    public Object extractStateData(ActionEvent  ae){

        // The PeakPick to assign is expected as the event source; linkActionPerformed ignores
        // anything else.
        return ae.getSource();

    }

    /**
     * Emits one row per accepted bonded atom. Each row is a copy of rowFrom plus a one-entry row
     * named atomToName holding that atom. For example, a CA with bonds to N, C and HA, with a
     * selector that accepts only N, gives one row. A source atom with no accepted bonds gives no
     * row, which is how filtering shrinks the table.
     */
    public void addBondedAtoms(ObjectTable  results,
                                     Atom   atomFrom,
                                      Row   rowFrom){

        if(   (null == results)
           || (null == atomFrom)
           || (null == rowFrom)
           || (null == atomFrom.getName())){
            return;
       }

       PolymerNameFormat  nf = new PolymerNameFormat();
       nf.setStudy(study);

       if(debugLevel >= 30){
           System.out.println("AtomsFromBond.addBondedAtoms: atomFrom is "+nf.format(atomFrom));
           System.out.println("   atomSelector is null: "+(null==atomSelector));
       }

       Row          combined = null;
       Atom              atomTo = null;
       // A null bond array ends the method without adding anything.
       Atom[]       bondedAtoms = atomFrom.getBonds();

       if(null == bondedAtoms){
           return;
       }

       for(int i=0; i<bondedAtoms.length; i++){

           if(   (null == atomSelector)
              || (atomSelector.checkData(bondedAtoms[i]))){

               if(debugLevel >= 30){
                   System.out.println("   Bonded Atom "+nf.format(bondedAtoms[i]));
               }

             combined = new ObjectRow(rowFrom);
             combined.add(new ObjectRow(atomToName, bondedAtoms[i]));

             results.add(combined);

          }

       }

    }
    /**
     *   Replaces the atomFromName table of the peak's auto assignment
     *       with rows extended by the atoms bonded to each atomFromName atom
     *
     *   @param  data  The PeakPick to assign
     */
    public void linkActionPerformed(Object  data){

        if(debugLevel >= 20){
            System.out.println("AtomsFromBond.linkActionPerformed: At Top");
            System.out.println("   data=           "+data);
            System.out.println("   atomFromName=   "+atomFromName);
            System.out.println("   atomToName=     "+atomToName);
            System.out.println("   linkEnabled=    "+linkEnabled);
        }

        // Checked before the data test, so a missing study throws even when the data is not a
        // peak.
        if(null == study){
            throw new StudyNotSetException();
        }

        // Check for Peak
        if(   (null != data) && (data instanceof PeakPick)
           && (null != atomFromName)
           && (null != atomToName)){

            PeakPick  peak      = (PeakPick) data;

            CompositeTable  assigns = (CompositeTable)peak.getAutoAssignment(assignerIndx);
            if(null == assigns){
            	return;
            }

            Table  oldValue = assigns.get(atomFromName);
            // A missing or empty source table leaves the peak's assignments unchanged.
            if((null == oldValue) || (0 == oldValue.size())){
                return;
            }
            // With filtering off, no bond lookup is done; addNullColumn extends the existing rows
            // instead.
            if(!filterOn){
                Table  results = addNullColumn(oldValue, atomFromName, atomToName);

                // Remove then add puts the extended table into the composite in place of the old
                // one.
                assigns.remove(atomFromName);
                assigns.add(results);

                return;
            }

          long  lapTime   = System.currentTimeMillis();
          long  startTime = System.currentTimeMillis();
          long  elapsedTime = 0;

          Atom         atomTo    = null;
          Atom       atomFrom  = null;
          Row              row = null;

            // The results table uses the column names of the old table.
            ObjectTable  results = new ObjectTable(oldValue.columnNames());

            // Rows are read through the composite's iterator for atomFromName, and each row's atom
            // is taken from that column.
            Iterator  rowIter = assigns.iterator(atomFromName);
            while(rowIter.hasNext()){

              row = (Row)rowIter.next();
              atomFrom  = (Atom)row.get(atomFromName);

              addBondedAtoms(results,
                             atomFrom,
                             row);

              if(debugLevel >= 80){
                  elapsedTime = System.currentTimeMillis() - lapTime;
                  System.out.println("       *** mSec for addBondedAtoms("+atomFrom.getName()+"): "+elapsedTime);

                  lapTime = System.currentTimeMillis();
              }

          }

          if(debugLevel >= 80){
              elapsedTime = System.currentTimeMillis() - startTime;

              System.out.println("    *** mSec for addBondedAtoms(): "+elapsedTime);
              lapTime = System.currentTimeMillis();
          }

          // The old table is swapped out only after all rows are built, so an exception in
          // addBondedAtoms leaves it in place.
          assigns.remove(atomFromName);
          if(debugLevel >= 80){
              elapsedTime = System.currentTimeMillis() - lapTime;
              System.out.println("    *** mSec for assigns.remove(): "+elapsedTime);
              lapTime = System.currentTimeMillis();
          }

          assigns.add(results);
          if(debugLevel >= 80){
              elapsedTime = System.currentTimeMillis() - lapTime;
              System.out.println("    *** mSec for assigns.add(): "+elapsedTime);
              elapsedTime = System.currentTimeMillis() - startTime;
              System.out.println("    *** mSec for ALL: "+elapsedTime);
          }

          if(debugLevel >= 20){
              System.out.println("    *** oldValue.size()= "+oldValue.size());
              System.out.println("    *** results.size()=  "+results.size());
              System.out.println();
          }

        }

    }

    public void setAtomFromName(String  value){
        this.atomFromName = value;
    }
    public String getAtomFromName(){
        return  atomFromName;
    }
    public void setAtomToName(String  value){
        this.atomToName = value;
    }
    public String getAtomToName(){
        return  atomToName;
    }
    public void setAtomSelector(AtomSelector value){
        this.atomSelector = value;
        // The study is handed to the selector only if it is already set here; a selector set
        // before the study is not given it by this method.
        if((null != study) && (null != atomSelector)){
            atomSelector.setStudy(study);
        }
    }
    public AtomSelector getAtomSelector(){
        return atomSelector;
    }

    public void setFilterOn(boolean  value){
        this.filterOn = value;
    }

}
