package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

/**
 * Builds an editor for a <code>JSpinner</code> that works with
 * either residue IDs or spin system IDs.
 */
public class MoietyChooserEditor extends AbstractMoietyEditor 
											implements AxisConstants, ChangeListener {


	/**
	 * Defaults to residue mode, so getIdType returns "ResID" until this is set false.
	 */
	protected boolean forResidueSpinner = true; // Is this a spinner for SSIDs or ResIDs

	/**
	 * Builds a new MoietyChooserEditor for residue spinners.  
	 */
	public MoietyChooserEditor(JSpinner parentSpinner) {
		// The cast picks the two-argument constructor, so the editor is built with no user text
		// field.
		this(parentSpinner, (JFormattedTextField) null);
	}

	/**
	 * Builds a new MoietyChooserEditor.  
	 */
	public MoietyChooserEditor(JSpinner parentSpinner, JFormattedTextField userTextField) {
		super(parentSpinner, userTextField);
	}

	/**
	 * Returns a description naming the study of this Editor. 
	 */
	public String toString() {
		if (null != study)
			return "MoietyChooserEditor : For Study " + study.getName();
		else return "MoietyChooserEditor : Study Not Defined";
	}

 	

	/**
	 * Is this MoietyChooserEditor meant to work with a spinner for selecting ResidueIDs 
	 * ('ResID') or SpinSystemIDs ('SSID')?  
     */
	public String getIdType() {
		// Returns exactly one of two literals, "ResID" or "SSID".
		if (forResidueSpinner) return "ResID";
		else return "SSID";
	}

	/**
	 * Does nothing.
	 * @param newID	residue ID
	 */
	protected void updateWithResID(long newID) {
	}

	/**
	 * Does nothing.
	 * @param moietyID	spin system ID
	 */
	protected void updateWithSSID(long moietyID) {
	}

	public void setForResidueSpinner(boolean newValue) { this.forResidueSpinner = newValue; }

	public boolean isForResidueSpinner() { return this.forResidueSpinner; }

}
