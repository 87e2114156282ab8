package gov.nih.dgarrett.nmr.graphics;

/**
 * Builds a new MoietyChooserFormatter customized for use with a 
 * <code>MoietyChooserSpinner</code>.  
 */
public class MoietyChooserFormatter extends AbstractMoietyFormatter {

	protected boolean forResidueSpinner = true;		// Works like MoietyChooserEditor variable. 

	/**
	 * Returns the type of ID this formatter will decode:  either "SSID" or "ResID"
	 */
	public String getIdType() {
		if (forResidueSpinner) return "ResID";
		else return "SSID";
	}

	/**
	 * Looks at the input <code>String</code> and tries to find an 
	 * ID that might represent a spin system id.  If an ID is found, 
	 * then this method returns true, and the ID is stored in <code>idValue</code>. 
	 */
	public boolean isSpinSystemID(String trialID) {

		// The prefixed spin-system form is accepted in either mode. lookingAt anchors only at the
		// start, so trailing text is ignored. Group 2 is parsed with Long.valueOf, which throws if
		// it cannot be read as a long.
		matcher = this.spinSystemPattern.matcher(trialID);
        if (matcher.lookingAt()) { idValue = Long.valueOf(matcher.group(2)); return true; }

		/**
		 * If this formatter is working with SSIDs, search for an isolated ID also. 
		 */
		if ("SSID".equals(this.getIdType())) {
			// A bare number counts as a spin system ID only in SSID mode.
			matcher = idPattern.matcher(trialID);
   		    if (matcher.lookingAt()) { idValue = Long.valueOf(matcher.group()); return true; }
		}
		// On a false return, idValue keeps whatever it held before.
		return false;
	}
	
	/**
	 * Looks at the input <code>String</code> and tries to find an 
	 * ID that is a resID.  If an ID is found, 
	 * then this method returns true, and the ID is stored in <code>idValue</code>. 
	 */
	public boolean isResID(String trialID) {

		matcher = resIDPattern.matcher(trialID);
        if (matcher.lookingAt()) { idValue = Long.valueOf(matcher.group(2)); return true; }

		/**
		 * If this formatter is working with ResIDs, search for an isolated ID also. 
		 */
		if ("ResID".equals(this.getIdType())) {
			// A bare number counts as a residue ID only in ResID mode, which is the default.
			matcher = idPattern.matcher(trialID);
   		    if (matcher.lookingAt()) { idValue = Long.valueOf(matcher.group()); return true; }
		}
		return false;
	}

	public void setForResidueSpinner(boolean newValue) { this.forResidueSpinner = newValue; }

	public boolean isForResidueSpinner() { return this.forResidueSpinner; }

}
