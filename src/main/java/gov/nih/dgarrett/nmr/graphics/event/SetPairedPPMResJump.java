package gov.nih.dgarrett.nmr.graphics.event;

import gov.nih.dgarrett.jecand.actions.UpdatePairedComponent;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpEditor;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpFormatter;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpSpinner;
import gov.nih.dgarrett.nmr.graphics.UpdatePpmLabel2DComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * On each residue jump, looks up the shift of every named paired spinner at offset -1, 0 or +1.
 * Found shifts fill and select the spinner. Missing ones deselect its toggle button and are
 * recorded in missingShifts until the user reselects it.
 */
public class SetPairedPPMResJump implements ChangeListener, ActionListener {
	
	protected UpdatePairedComponent updateSpinners=null;
	protected HashMap<String, UpdatePpmLabel2DComponent> updatePpmLabelMap=
		new HashMap<String, UpdatePpmLabel2DComponent>(4);
	/**
	 * Becomes true only once at least one toggle button exists. Until then stateChanged keeps
	 * retrying the registration.
	 */
	private boolean listenersSet=false;
	protected HashMap<String, AbstractButton> missingShifts=
		new HashMap<String, AbstractButton>(4);
	protected Study study=null;
	protected ShiftTable shiftTable=null;
	
	public SetPairedPPMResJump() {
		super();
	}
	
	protected void updateActionListener(UpdatePairedComponent oldValue, UpdatePairedComponent newValue)
	{
		String key=null;
		AbstractButton aButton=null;
		
		// Listeners come off the old component before going onto the new one. Setting the same
		// component twice still leaves a single registration.
		if ( null != oldValue ) {
			Set<String> keys=oldValue.keySet();
			for ( Iterator<String> iter=keys.iterator(); iter.hasNext(); ) {
				key=iter.next();
				aButton=oldValue.getToggleActive(key);
			    if ( null != aButton )
			    	aButton.removeActionListener(this);
			} // end for
		} // end if
		
		if ( null != newValue ) {
			Set<String> keys=newValue.keySet();
			for ( Iterator<String> iter=keys.iterator(); iter.hasNext(); ) {
				key=iter.next();
				aButton=newValue.getToggleActive(key);
			    if ( null != aButton ) {
			    	aButton.addActionListener(this);
			        listenersSet=true;
			    } // end if
			} // end for
		} // end if
	} // end updateActionListener(UpdatePairedComponent, UpdatePairedComponent)
	
	public void stateChanged(ChangeEvent e) {
		
		if ( ( null == this.updateSpinners ) ||
			 ( null == this.study ) ||
			 ( null == this.shiftTable ) ) return;
		
		if ( ! (e.getSource() instanceof ResidueJumpSpinner) ) return;
		
		ResidueJumpEditor resEditor=null;
		ResidueJumpFormatter resFormatter=null;
		
		ResidueJumpSpinner resSpinner=(ResidueJumpSpinner)e.getSource();
        
        Object value=resSpinner.getValue();

        resEditor=(ResidueJumpEditor)resSpinner.getEditor();
        if ( null == resEditor ) return;
        
        JFormattedTextField textField=resEditor.getTextField();
        if ( null == textField ) return;
        
        resFormatter=(ResidueJumpFormatter)textField.getFormatter();
        if ( null == resFormatter ) return;
        
        // Registers lazily when the spinners had no toggle buttons at the time they were set.
        if ( ! listenersSet ) updateActionListener(null, this.updateSpinners);
        
        // Get either the next Moiety if managed by SSID or the next Residue if managed by ResID
        Moiety moiety=null;
        Segment segment=null;
        Moiety baseMoiety=null;
        Residue baseResidue=null;
		// "SSID" means the spinner value is a moiety id. Otherwise it is a residue number within
		// the shift table's segment.
		if ( resFormatter.getIdUnitsEntered().equals("SSID") ) {
			moiety=study.getMoiety(((Number)value).longValue());
			baseMoiety=moiety;
		} else {
			segment=study.getSegment(shiftTable.getSegmentID());
			if ( null != segment ) baseResidue=segment.get(((Number)value).intValue());
			baseMoiety=baseResidue;
		} // end if-else
		
		// Stop if the moiety or the residue lookup found nothing.
		if (( null == moiety ) &&
			( ( null == baseResidue ) || ( null == segment ) ) ) return;

		int resOffset=0;
		String expName=null;
		String atomName=null;
		
		// Loop over the relative named paired spinners
		Set<String> keys=null;
		boolean usingProjectName=true;
		keys=this.updatePpmLabelMap.keySet();
		// Prefer the label map's keys, which are reduced by relativeName. With no label updaters,
		// fall back to the spinner keys unchanged.
		if ( (null == keys) || (0 == keys.size()) ) {
		    usingProjectName=false;
		    keys=updateSpinners.keySet	(); 
		} // endif-then
		UpdatePpmLabel2DComponent updatePpmLabel=null;
		for ( Iterator<String> iter=keys.iterator(); iter.hasNext(); ) {
			expName=iter.next();
			
            if ( usingProjectName ) {
				updatePpmLabel=updatePpmLabelMap.get(expName);
            	expName=ProjectName.relativeName(1,expName);
            } else {
            	updatePpmLabel=null;
            } // end if-else
			
			// Get the Moiety defined by the residue related to this name
			
			if ( expName.endsWith(":-1") ) {
				// The suffix picks the neighbouring residue and is cut off the atom name. Example:
				// "CA:-1" gives atom "CA", offset -1.
				resOffset=-1;
				atomName=expName.substring(0, expName.length()-3);
			} else if ( expName.endsWith(":+1") ) {
				resOffset=1;
				atomName=expName.substring(0, expName.length()-3);
			} else {
				resOffset=0;
				atomName=expName;
			} // end if
			
			Atom atom=null;
            Shift shift=null;
			if ( (null != segment) && ( null != baseResidue ) ) {
			    // Residue path: the neighbour is found by ResID plus offset (none past the segment's
			    // ends). The SSID path instead passes the offset to getSpecificAtom.
			    moiety=segment.get(baseResidue.getResID()+resOffset);
			    if ( null != moiety ) atom=moiety.getSpecificAtom(atomName, null);
			} else if ( 0 != resOffset ) {
				atom=moiety.getSpecificAtom(atomName, new int[] {resOffset});
			} else {
				atom=moiety.getSpecificAtom(atomName, null);
			} // end if-then-else	
            
			if ( null != atom ) shift=this.shiftTable.getShift(atom.getId());
            if ( null != shift ) {
            	// A found shift fills the spinner. Otherwise the spinner is deactivated and
            	// recorded as missing.
            	setPairedSpinner(expName, shift.getPpm() );
            	if ( null != updatePpmLabel ) updatePpmLabel.addPpmLabelFor(baseMoiety, false);
            } else {
            	clearPairedSpinner(expName);
			} // end if
            
		} // end for
		
	} // end stateChanged(ChangeEvent)
	
	public void actionPerformed(ActionEvent actionEvent)
	{
	       Object source=actionEvent.getSource();
	       AbstractButton button=null;
	       String key=null;
	       
		if ( actionEvent == null) return;
		
	       // Only interested in AbstractButton events
	       if ( ! ( source instanceof AbstractButton ) ) return;

	       button=(AbstractButton) actionEvent.getSource();
	       key=ProjectName.relativeName(1,actionEvent.getActionCommand());

	       // A missing entry is forgotten only when the user selects the exact button that was
	       // recorded for that key.
	       if ( null == key || ! missingShifts.containsKey(key) ||
	            ! button.isSelected() || ( button != missingShifts.get(key) ) ) return;
	       
	       missingShifts.remove(key);
	}
	
	/**
	 * Set the paired spinner for a key and reactivate it if it was missing.
	 * @param key the spinner key
	 * @param ppm the ppm value to set
	 */
	public void setPairedSpinner(String key, double ppm) {
		
		if ( null == key ) return;
		
		updateSpinners.setSpinner(key, ppm);
		
		// Restoring a shift reselects the button and clears its missing state.
		if (missingShifts.containsKey(key)) {
			AbstractButton aButton=updateSpinners.getToggleActive(key);
			aButton.setSelected(true);
			missingShifts.remove(key);
		} // end if
		
	} // end setPairedSpinner(String, double)
	
	/**
	 * Deactivate the paired spinner for a key and record it as missing.
	 * @param key the spinner key
	 */
	public void clearPairedSpinner(String key) {
		
		if ( null == key ) return;
		
		AbstractButton aButton=updateSpinners.getToggleActive(key);
		if ( null != aButton ) {
			aButton.setSelected(false);
			// The first button recorded for a key is kept.
			if ( ! missingShifts.containsKey(key)) missingShifts.put(key,aButton);
		} // end if
		
	} // end clearPairedSpinner(String)
	
	/**
	 * @param updateSpinners the updateSpinners to set
	 */
	public void setUpdateSpinners(UpdatePairedComponent updateSpinners) {
		UpdatePairedComponent oldValue=this.updateSpinners;
		this.updateSpinners = updateSpinners;
		// Moves this listener's registration from the old component's buttons to the new one's.
		updateActionListener(oldValue, this.updateSpinners);
	}

	/**
	 * @return the updateSpinners
	 */
	public UpdatePairedComponent getUpdateSpinners() {
		return updateSpinners;
	}
	
	/**
	 * Add a ppm label updater for a key; null keys or values are ignored.
	 */
	public void putUpdatePpmLabelMap(String key, UpdatePpmLabel2DComponent value) {
		
		if ( (null == key) || (null == value) ) return;
		
		updatePpmLabelMap.put(key, value);
		
		return;
	} // end putUpdatePpmLabelMap(String, UpdatePpmLabel2DComponent)
	
	/**
	 * Get the ppm label updater for a key.
	 */
	public UpdatePpmLabel2DComponent getUpdatePpmLabelMap(String key) {
		
		if ( null == key ) return null;
		
		return updatePpmLabelMap.get(key);
		
	} // end getUpdatePpmLabelMap(String)
	
	/**
	 * Is the key recorded as a missing shift?
	 */
	public boolean containsMissingShifts(String key) {
	
		if ( null == key ) return false;
		
		return missingShifts.containsKey(key);
		
	} // end containsMissingShifts(String)
	
	/**
	 * Record a missing shift button for a key; null keys or values are ignored.
	 */
	public void putMissingShifts(String key, AbstractButton value) {
		
		if ( (null == key) || (null == value) ) return;
		
		missingShifts.put(key, value);
		
	} // end putMissingShifts(String, AbstractButton)
	
	/**
	 * Get the missing shift button for a key.
	 */
	public AbstractButton getMissingShifts(String key) {
		
		if ( null == key ) return null;
		
		return missingShifts.get(key);
		
	} // end getMissingShifts(String)
	
	/**
	 * @param study the study to set
	 */
	public void setStudy(Study study) {
		this.study = study;
	}
	
	/**
	 * @return the study
	 */
	public Study getStudy() {
		return study;
	}
	
	/**
	 * @param shiftTable the shiftTable to set
	 */
	public void setShiftTable(ShiftTable shiftTable) {
		this.shiftTable = shiftTable;
	}
	
	/**
	 * @return the shiftTable
	 */
	public ShiftTable getShiftTable() {
		return shiftTable;
	}
	
}
