/*
 * Keeps a ProfileTable of ProfilePeaks groups in step with peak picks. Each added peak is filed
 * under a key computed from the peak and the study. A removed peak leaves its group, and a group
 * is dropped once it is empty. The listener also watches each peak it files: when a peak's
 * assignment, intensity or label changes, the old value gives the old key, and the peak is taken
 * out of that group and filed again under its current key. profileTable must be set before peaks
 * with usable keys arrive.
 */
package gov.nih.dgarrett.nmr.expSeries;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.AbstractPeakListener;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public  class ProfileListener
		extends AbstractPeakListener
        implements  PropertyChangeListener,
        WithDebugLevel {

    /**
     * Holds the profiles. addTable, removeTable and updateTable use it without a null check once a
     * key is accepted, so it must be set before peaks arrive.
     */
    protected ProfileTable 		profileTable 			=    null;
	/**
	 * Passed to ProfilePeaks.getKey with every peak or old value, so the same study must be in
	 * place when a peak is added and when it is removed, or the keys will not match.
	 */
	protected Study 			study 					=    null;


	/**
	 * Returns null instead of failing when no table has been set yet.
	 */
	protected DataServer        getTargetDataServer() {
		if (null == profileTable) { 
			return null;
		}
		return profileTable.getDataServer();
	}


	protected void  addTable(PeakPick peakPick,boolean newAssignForPPM) {
		if (debugLevel >= 30) {
			System.out.println();
			System.out.println("ProfileListener.addTable(PeakPick)");
			if (null != peakPick) {
				System.out.println("   projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:       " + peakPick.getID());
				System.out.println("   assignment:    " + peakPick.getAssignment());
				System.out.println("   label:         " + peakPick.getLabel());
			}
		}
		if ((null == peakPick)      ||
			(null == peakPick.getProjectName())       ) { return; }
		// The listener is registered before the key is checked, so a peak whose key is rejected
		// below still reports later changes to propertyChange.
		peakPick.addPropertyChangeListener(this);

		Object		key    = ProfilePeaks.getKey(peakPick,study);
		// Only Long and String keys are accepted; any other key leaves the peak outside every
		// profile.
		if ((null == key)  ||
			!((key instanceof Long) || (key instanceof String))) {
			return;
		}

		ProfilePeaks profile = profileTable.getData(key);
		// The first peak for a key creates the profile. The profile takes the table's series
		// model, the key and the peak before it enters the table.
		if (null == profile) {
			if (debugLevel >= 30) {
				System.out.println("   Created new profile for key: " + key);
			}
			profile = new ProfilePeaks();
			profile.setDataModel(profileTable.getSeriesModel());
			profile.setKey(key);
			profile.addPeak(peakPick);
			profileTable.addValue(profile);
		}
		else {
			profile.addPeak(peakPick);
			if (debugLevel >= 30) {
				System.out.println("   ReUsed profile for key:      " + key);
				System.out.println("   key is a:      " + key.getClass().getName());
			}
		}
	}


	protected void removeTable(PeakPick peakPick) {
		if (debugLevel >= 30) {
			System.out.println("ProfileListener.removeTable(PeakPick)");
			System.out.println("  key:           " + ProfilePeaks.getKey(peakPick,study));
			if (null == peakPick) {
				System.out.println("  peakPick:      null");
			}
			else {
				System.out.println("  projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:      " + peakPick.getID());
			}
		}
		if (null == peakPick) { return; }
		// Deregistering comes before the key check, so changes to this peak stop arriving even
		// when its key is rejected.
		peakPick.removePropertyChangeListener(this);

		Object		key    = ProfilePeaks.getKey(peakPick,study);
		if ((null == key)  ||
			!((key instanceof Long) || (key instanceof String))) {
				return;
		}
		ProfilePeaks      profile  = profileTable.getData(key);
		// A peak whose profile is already gone is ignored. When the last peak leaves a profile,
		// the profile is dropped from the table.
		if (null != profile) {
			profile.removePeak(peakPick);
			/* remove empty profiles */
			if (0 == profile.getPeaksCount()) {
				profileTable.removeValue(profile);
			}
		}
	}

	protected void updateTable(PeakPick peakPick,Object oldValue) {
		if (debugLevel >= 30) {
			System.out.println();
			System.out.println("ProfileListener.updateTable(PeakPick,Object)");
			if (null == peakPick) {
				System.out.println("   peakPick:      null");
			}
			else {
				System.out.println("   projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:       " + peakPick.getID());
			}
		}
		if (null == peakPick) { return; }

		// The old key comes from the value before the change. A Table is keyed as for a peak, and
		// a String goes through DerivedValue. Any other old value, null included, skips removal,
		// and the peak is only filed again.
		Object		oldKey = null;
		if (oldValue instanceof Table) {
			oldKey = ProfilePeaks.getKey((Table)oldValue,study);
		}
		else if (oldValue instanceof String) {
			oldKey = DerivedValue.getKey((String)oldValue);
		}

		// The peak is detached and taken out of its old profile first, then filed again under its
		// current key below.
		peakPick.removePropertyChangeListener(this);
		if (debugLevel >= 30) {
			System.out.println("   oldKey is a: " + ObjectFactory.className(oldKey));
			System.out.println("   oldKey is:   " + oldKey);
		}
		ProfilePeaks      profile  = null;
		if ((null != oldKey)  &&
			(((oldKey instanceof Long) || (oldKey instanceof String)))) {
			profile  = profileTable.getData(oldKey);
			if (null != profile) {
				profile.removePeak(peakPick);
				/* remove empty profiles */
				if (0 == profile.getPeaksCount()) {
					profileTable.removeValue(profile);
				}
			}
		}

		/* Restore property change listener */
		addTable(peakPick);
		if (debugLevel >= 30) {
			System.out.println();
			System.out.println("ProfileListener.updateTable(PeakPick,Table)");
			System.out.println("   After profile.removePeak and addTable");
		}
	}

	public  void    propertyChange(PropertyChangeEvent propEvent) {
		Object sourceObj = propEvent.getSource();
		String propName  = propEvent.getPropertyName();
		Object  oldValue = propEvent.getOldValue();
		propEvent.getNewValue();

		if (debugLevel >= 30) {
			System.out.println("ProfileListener.propertyChange: propName " + propName);
			System.out.println("   sourceObj " + sourceObj.getClass().getName());
			System.out.println("   oldValue is a " + ObjectFactory.className(oldValue));
			System.out.println("   oldValue is " + oldValue);
		}
		// Only assignment, intensity and label changes on a PeakPick lead to refiling; every other
		// event goes to the inherited handler. propName must be non-null.
		if (   (sourceObj instanceof PeakPick)   &&
			(propName.equals("assignment") || 
			propName.equals("intensity")  ||
			propName.equals("label")   )) {
			updateTable((PeakPick)sourceObj,oldValue);
		}
		else {
			super.propertyChange(propEvent);
		}
	}

	public void setProfileTable(ProfileTable value) {
		this.profileTable = value;
	}
	public ProfileTable getProfileTable() {
		return this.profileTable;
	}

	public void setStudy(Study value) {
		this.study = value;
	}
	public Study getStudy() {
		return this.study;
	}
}
