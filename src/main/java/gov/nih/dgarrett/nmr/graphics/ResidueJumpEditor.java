/*
 * A spinner editor that, when the spinner moves to a residue id or a spin-system id, refills an
 * atom combo box. It lists that moiety's atoms that have a chemical shift in the current segment's
 * shift table and pass the atom selector. Each entry pairs the atom name with its Shift. The
 * previously chosen atom name is re-selected if it is still present, and an '*Empty*' entry with
 * no value is added when nothing qualifies. Until the segment, its shift table and the choosers
 * are set, updates return without touching the list.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.NameValueLabel;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

public class ResidueJumpEditor extends AbstractMoietyEditor implements AxisConstants,
        ChangeListener {

    /**
     * Shift tables keyed by segment name. currentShiftTable picks the one for the current segment.
     */
    protected HashMap<String,ShiftTable> shiftTables = new HashMap<String,ShiftTable>(4) ;

    protected JComboBox atomChooser = null ;
    @Override
    public String toString() {
        if (null!=study) {
            return "ResidueJumpEditor : For Study " + study.getName() ;
        } else {
            return "ResidueJumpEditor : Study Not Defined" ;
        }
    }
    
    
    public ResidueJumpEditor(JSpinner parentSpinner) {
        this(parentSpinner,(JFormattedTextField)null) ;
    }
    
    public ResidueJumpEditor(JSpinner parentSpinner, JFormattedTextField userTextField) {
        super(parentSpinner, userTextField) ;
    }



    @Override
    public String getIdType() {
        // Falls back to 'ResID' when no type chooser is set or nothing is selected. The selected
        // item must be a String.
        if (null==moietyTypeChooser) {
            return "ResID" ;
        }
        String selectedItem = (String) moietyTypeChooser.getSelectedItem() ;
        if (null==selectedItem) {
            return "ResID" ;
        }
        return selectedItem ;
    }
    
    protected AtomSelector atomSelector = null ;
    protected Segment segment = null ;
    protected JComboBox moietyTypeChooser = null ;
    /**
     * Returns the added entry whose name equals atomName (the last one if several match) or null.
     * Entries are appended to atomChooser in the moiety's iteration order.
     */
    protected NameValueLabel processMoiety(Moiety moiety,String atomName) {
        
        if (null==atomSelector) { return null ;}
        Atom atom = null ;
        Shift shift = null ;
        String name = null ;
        NameValueLabel atomItem = null ;
        NameValueLabel selectedItem = null ;
        Iterator<?> atomIter = moiety.iterator() ;
        ShiftTable shiftTable = currentShiftTable() ;
        while ((null!=atomIter) && (atomIter.hasNext())) {
            atom = (Atom) atomIter.next() ;
            name = atom.getName() ;
            shift = shiftTable.getShift(atom.getId()) ;
            // Atoms whose id yields no shift are left out.
            if ((null!=shift)&&(null!=name)&&(atomSelector.checkData(atom))) {
                atomItem = new NameValueLabel() ;
                atomItem.setName(name) ;
                atomItem.setValue(shift) ;
                atomChooser.addItem(atomItem) ;
                if (name.equals(atomName)) {
                    selectedItem = atomItem ;
                }
            }
        }
        return selectedItem ;
    }

    @Override
    protected void updateWithResID(long resID) {
        ShiftTable shiftTable = currentShiftTable() ;
        if ((null==moietyTypeChooser)||(null==moietyTypeChooser.getSelectedItem())||(null==atomChooser)||(null==shiftTable)) {return ;}
        Residue res = null ;
        if (null!=segment) { 
            // The long id is narrowed to int to index the segment.
            res = segment.get((int)resID) ; 
        }
        if (null==res) { return ; }
        
        String atomName = null ;
        // The old selection's toString text is kept as the atom name to restore after the list is
        // rebuilt.
        NameValueLabel selectedItem = (NameValueLabel) atomChooser.getSelectedItem() ;
        if (null!=selectedItem) {
            atomName = selectedItem.toString() ;
        }
        selectedItem = null ;
        atomChooser.removeAllItems() ;
        
        selectedItem = processMoiety(res,atomName) ;
        if (null!=selectedItem) {
            atomChooser.setSelectedItem(selectedItem);
        } 

        int itemCount = atomChooser.getItemCount() ;
        // Example: if none of a residue's atoms has a shift, the list stays empty, so a single
        // '*Empty*' entry with a null value is shown instead.
        if (itemCount == 0) {
            NameValueLabel atomItem = new NameValueLabel() ;
            atomItem.setName(new String("*Empty*")) ;
            atomItem.setValue(null) ;
            atomChooser.addItem(atomItem) ;
        }


    }
    
    @Override
    protected void updateWithSSID(long moietyID) {
        ShiftTable shiftTable = currentShiftTable() ;
        if ((null==atomChooser)||(null==shiftTable)) {return ;}
        // A missing study throws StudyNotSetException, but only after the chooser and shift table
        // checks pass.
        if (null==study) { throw new StudyNotSetException() ; }
        
        // Spin-system ids are resolved through the study, not the segment.
        Moiety moiety = study.getMoiety((int)moietyID) ;
        if (null==moiety) { return ; }
        
        String atomName = null ;
        NameValueLabel selectedItem = (NameValueLabel) atomChooser.getSelectedItem() ;
        if (null!=selectedItem) {
            atomName = selectedItem.toString() ;
        }
        atomChooser.removeAllItems() ;
        
        selectedItem = processMoiety(moiety,atomName) ;
        
        if (null!=selectedItem) {
            atomChooser.setSelectedItem(selectedItem);
        }

        int itemCount = atomChooser.getItemCount() ;
        if (itemCount == 0) {
            NameValueLabel atomItem = new NameValueLabel() ;
            atomItem.setName(new String("*Empty*")) ;
            atomItem.setValue(null) ;
            atomChooser.addItem(atomItem) ;
        }


    }
    
    public ShiftTable currentShiftTable() {
        if (null==segment) { return null ; }
        // Null when no segment is set or no table is stored under the segment's name.
        return getShiftTables(segment.getName()) ;
    }
    
    public void putShiftTables(String key,ShiftTable value) {
        // Null keys and tables are ignored, so a table cannot be removed this way.
        if ((null==key)||(null==value)) {
            return ;
        }
        shiftTables.put(key, value) ;
    }
    
    public ShiftTable getShiftTables(String key) {
        if ((null==key) || ! shiftTables.containsKey(key)) {
            return null ;
        }
        return shiftTables.get(key) ;
    }

    public void setSegment(Segment value) {
        segment = value ;
    }
    public Segment getSegment() {  
        return segment ;
    }
    
    
    
    public void setMoietyTypeChooser(JComboBox value) {
        moietyTypeChooser = value ;
    }
    public JComboBox getMoietyTypeChooser() { 
        return moietyTypeChooser ;
    }
    
    
    public void setAtomChooser(JComboBox value) {
        atomChooser = value ;
    }
    public JComboBox getAtomChooser() { 
        return atomChooser ;
    }
    
    
    public void setAtomSelector(AtomSelector value) {
        atomSelector = value ;
    }
    public AtomSelector getAtomSelector() { 
        return atomSelector ;
    }
    
}
