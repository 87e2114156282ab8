package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.nmr.graphics.ResidueJumpEditor;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpFormatter;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpSpinner;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a group of JSpinners in sync: when one of them changes, the others
 * are set to its value.
 */
public class LinkedSpinners implements ChangeListener {
    
	protected LinkedList spinners;
     
    
    public LinkedSpinners() {
    	spinners = new LinkedList();
    }
    
    /**
     * When an event is triggered on one of the Spinners, update the other Spinners in the list.
     * <p>Special care is taken for the ResidueJumpSpinners.  The additional complication is 
     * because of different units--e.g. you type "-5" or "5" in a non-residue spinner,
     * their units match up, but if you type "Val28" or "28" in a ResidueJumpSpinner,
     * their units are different, because "Val28" is in "Idunits", while "28" [or "-5"] is in 
     * whatever units the other spinners are in.  This is handled by syncing
     * idUnitsEntered, and also setValue()-ing the new value.
     *       
     * @param e the ChangeEvent
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        
        // The cast assumes the event source is a JSpinner. Changes from spinners not in the group
        // are ignored.
        JSpinner source = (JSpinner) e.getSource();
        
        if (!contains(source))
            return;

        boolean isResidSpinner = source instanceof ResidueJumpSpinner;
        
        ResidueJumpEditor srcEditor, trgtEditor = null;
        JFormattedTextField trgtFTF, srcFTF = null;
        ResidueJumpFormatter srcFrmt = null, trgtFrmt = null;
        
        // The source's formatter is read only for a ResidueJumpSpinner. Its idUnitsEntered flag is
        // copied to each target before setValue, so the target reads the value in the same units.
        if (isResidSpinner) {
            srcEditor = (ResidueJumpEditor) source.getEditor();
            srcFTF = srcEditor.getTextField();
            srcFrmt = (ResidueJumpFormatter) srcFTF.getFormatter();
        }
        
        Object sourceValue = source.getValue(), value;
        JSpinner spinner;
            
        // The source itself is in the list, but its value equals itself, so it is skipped. A
        // setValue on a target fires that target's change back here, and the equality test stops
        // the cascade once all values match.
        for (Iterator iter = spinners.iterator(); iter.hasNext();) {
            
            spinner = (JSpinner) iter.next();
            
            value = spinner.getValue();
            
            if (null == spinner)
            	continue;

            if (spinner instanceof ResidueJumpSpinner &&
                source instanceof ResidueJumpSpinner) {
            }
            
            // sourceValue must be non-null, or equals() throws.
            if (!sourceValue.equals(value)) {
                // When both the source and the target are ResidueJumpSpinners, the target's
                // idUnitsEntered flag is synced.
                if (isResidSpinner && spinner instanceof ResidueJumpSpinner) {
                    trgtEditor = (ResidueJumpEditor) spinner.getEditor();
                    trgtFTF = trgtEditor.getTextField();
                    trgtFrmt = (ResidueJumpFormatter) trgtFTF.getFormatter();
                    trgtFrmt.setIdUnitsEntered(srcFrmt.getIdUnitsEntered());
                }
                spinner.setValue(sourceValue);
            }
            
        } //for loop
        
    }

    
    public boolean contains(JSpinner value) { 
    	return (null != value && spinners.contains(value)); 
    }
    
    public void add(JSpinner value) {
        if (null == value || contains(value))
            return;
        spinners.add(value);
        value.addChangeListener(this);
    }
    
    public JSpinner get(int i) { 
    	return (JSpinner) spinners.get(i); 
    }
    
    public boolean remove(JSpinner value) {
        if (!contains(value))
            return false;
        value.removeChangeListener(this);
        return spinners.remove(value);
    }    
    
    public boolean remove(int i) {
        JSpinner value = (JSpinner) spinners.remove(i);
        if (null != value)
            value.removeChangeListener(this);
        return (null != value);
    }
    
    public int size() { 
    	return spinners.size(); 
    }
    
}
