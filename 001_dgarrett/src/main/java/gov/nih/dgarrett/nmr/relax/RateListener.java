/*
 * Keeps a RateTable in step with peak picks by grouping each peak into a Rate row under the Long
 * key that Rate.getKey derives from the peak and the study. The listener registers itself on every
 * peak it takes in. addTable creates a row for a new key or appends the peak to the existing row.
 * removeTable detaches the peak and drops a row left empty, and updateTable moves a peak from the
 * row of its previous key to that of its current one. Assignment, intensity and label changes on a
 * peak arrive through propertyChange and go to updateTable, while other events fall through to the
 * superclass.
 */
package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.AbstractPeakListener;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RateListener extends AbstractPeakListener implements PropertyChangeListener, WithDebugLevel {
	
	/**
	 * The table whose rate server holds the Rate rows; getTargetDataServer is the only method here
	 * that checks it for null, so it must be set before any peak is added, removed or updated.
	 */
	protected RateTable rateTable = null;
	/**
	 * Passed to every Rate.getKey call, so keys computed when adding and when removing a peak
	 * agree only while the same study stays set.
	 */
	protected Study study = null;
	
	public RateListener() {
	}
	
	/**
	 *  for a RateListener return rateTable's rateServer
	 */
	@Override
	protected DataServer getTargetDataServer() {
		// Without a table there is no server, so null is returned instead of failing.
		if (null == rateTable) return null;
		return this.rateTable.getRateServer();
	}

	@Override
	protected void addTable(PeakPick peakPick, boolean newAssignForPPM) {
		if (debugLevel >= 30) { 
			System.out.println();
			System.out.println("RateListener.addTable(PeakPick)");
			if (null != peakPick) {
				System.out.println("   projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:       " + peakPick.getID());
				System.out.println("   assignment:    " + peakPick.getAssignment());
				System.out.println("   label:         " + peakPick.getLabel());
			}
		}
		if (null == peakPick) return;
		// Peaks without a project name are neither keyed nor watched.
		if (null == peakPick.getProjectName()) return;
		// The listener is attached before the key check, so a peak whose assignment yields no Long
		// key is still watched and can join a row once a later change gives it one.
		peakPick.addPropertyChangeListener(this);
		
		Object key = Rate.getKey(peakPick, study);
		if ( null == key) return;
		if (!(key instanceof Long)) return;
		
		// Example: two peaks that both yield key 12L end up in one Rate row; the first creates the
		// row and the second takes the else branch.
		Rate rate = rateTable.getRate((Long)key);
		if (null == rate) {
			if (debugLevel >= 30) {
				System.out.println("   Created new rate for key: " + key);
			}
			rate = new Rate();
			// A new row takes the table's current rate model, so rows created after the table's
			// model changes use the new model while older rows keep theirs.
			rate.setRateModel(rateTable.getRateModel());
			rate.setKey(key);
			rate.addPeak(peakPick);
			rateTable.addRate(rate);
			
		} else {
			// The row leaves the server while its peak list changes and is put back afterwards, so
			// the server receives the row again with the peak included.
			rateTable.removeRate(rate);
			rate.addPeak(peakPick);
			rateTable.addRate(rate);
			if (debugLevel >= 30) {
				System.out.println("   ReUsed rate for key:      " + key);
			}
		}
	}

	/**
	 * Reverses addTable: the listener is removed first, then the peak leaves the row of its
	 * current key, and a row left with zero peaks is deleted from the server. The key is computed
	 * from the peak as it is now, so a peak whose assignment has already changed goes through
	 * updateTable instead.
	 */
	@Override
	protected void removeTable(PeakPick peakPick) {
		if (debugLevel >= 30) {
			System.out.println("RateListener.removeTable(PeakPick)");
			System.out.println("  key:           " + Rate.getKey(peakPick, this.study) ); 
			if (null == peakPick) {
				System.out.println("  peakPick:      null");
			} else {
				System.out.println("  projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:      " + peakPick.getID());
			}
		}
		if (null == peakPick) return;
		peakPick.removePropertyChangeListener(this);
		
		Object key = Rate.getKey(peakPick, study);
		if ( null == key) return;
		if (!(key instanceof Long)) return;
		
		Rate rate = rateTable.getRate((Long)key);
		if (null != rate) {
			rate.removePeak(peakPick);
			if (0 == rate.getPeaksCount() ) {
				this.rateTable.removeRate(rate);
			}
		}
	}

	/**
	 *  removes the peak from the rate of its old key, then adds it again
	 *      under its current key
	 */
	protected void updateTable(PeakPick peakPick, Object oldValue ) {
		if (debugLevel >= 30) {
			System.out.println();
			System.out.println("RateListener.updateTable(PeakPick,Object)");
			if (null == peakPick) {
				System.out.println("   peakPick:      null");
			} else {
				System.out.println("   projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:       " + peakPick.getID());
			}
		}
		if (null == peakPick) return;
		
		// A Table is treated as the old assignment and a String as the old label; null or any
		// other type leaves no old key, and the peak is only re-added.
		Object oldKey = null;
		if (oldValue instanceof Table) {
			oldKey = Rate.getKey((Table)oldValue, study);
		} else if (oldValue instanceof String) {
			oldKey = Rate.getKey((String)oldValue, study);
		}
		
		// The listener is removed before the peak is re-added, since adding a peak registers the
		// listener on it again.
		peakPick.removePropertyChangeListener(this);
		if (debugLevel >= 30) {
			System.out.println("   oldKey is a: " + ObjectFactory.className(oldKey));
			System.out.println("   oldKey is:   " + oldKey);
		}
		if ((null != oldKey) && (oldKey instanceof Long)) {
			Rate rate = rateTable.getRate((Long)oldKey);
			if (null != rate) {
				rate.removePeak(peakPick);
				// As in removeTable, a row emptied by the move is deleted so that no zero-peak
				// rows remain.
				if (0 == rate.getPeaksCount() ) {
					this.rateTable.removeRate(rate);
				}
			}
		}	
		// The peak is handed back through addTable to be filed under its current key, even when no
		// old key was found.
		addTable(peakPick);
		if (debugLevel >= 30) {
			System.out.println();
			System.out.println("RateListener.updateTable(PeakPick,Table)");
			System.out.println("   After rate.removePeak and addTable");
		}
	}
	
	
	/**
	 * Each handled event returns without reaching the superclass. Example: an assignment change
	 * away from a Table with no key passes the peak's label as the old value, so the peak first
	 * leaves the row it was filed under by label. An intensity change passes its old value
	 * unchanged.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent propEvent) {
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();
		Object oldValue = propEvent.getOldValue();
		Object newValue = propEvent.getNewValue();
		if (debugLevel >= 30) {
			System.out.println("RateListener.propertyChange: propName " + propName);
			System.out.println("   sourceObj " + sourceObj.getClass().getName());
			System.out.println("   oldValue is a " + ObjectFactory.className(oldValue));
			System.out.println("   oldValue is " + oldValue);
		}
		if ((sourceObj instanceof PeakPick) 
				&& (	 (propName.equals("assignment"))
		    		  || (propName.equals("intensity"))
		    		  || (propName.equals("label"))
		    	   )
		   ) {
			PeakPick peak = (PeakPick)sourceObj;
			Object updateOld = oldValue;
			// A peak whose assignment gives a key is keyed by it, so its old label names no row of
			// it; a peak whose old assignment gave no key was keyed by its label until now.
			if (propName.equals("label") && (null != Rate.getKey(peak.getAssignment(), study))) {
				updateOld = null;
			} else if (propName.equals("assignment")
					&& !((oldValue instanceof Table) && (null != Rate.getKey((Table)oldValue, study)))) {
				updateOld = peak.getLabel();
			}
			updateTable(peak, updateOld);
			return;
		}

		super.propertyChange(propEvent);	
	}

	
	/**
	 * Only the reference is replaced; rows already filed in a previous table are not moved.
	 */
	public void setRateTable(RateTable value) {
		this.rateTable = value;
	}
	public RateTable getRateTable() {
		return rateTable;
	}

	public void setStudy(Study value) {
		this.study = value;
	}

	public Study getStudy() {
		return study;
	}
}
