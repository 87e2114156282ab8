package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Cursor;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

/**
 * Keeps track of peaks as they are being moved.
 */
public class MovePeakBuffer
					implements WithDebugLevel {

	protected ImagePane imagePane = null;
	/**
	 * Maps a String key to a PeakPick. Putting an existing key replaces the earlier peak.
	 */
	protected HashMap peaks = new HashMap();
	protected Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	/**
	 * Only a placeholder until the first put captures the pane's real cursor.
	 */
	protected Cursor origCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	protected PropertyChangeNoDuplicate changeManager = null;
	protected int debugLevel = 0;

	public String toString() {
		return "MovePeakBuffer:\n\tpeaks: " + peaks.toString();
	}

	/**
	 * Buffers a peak under the given key. On the first put after a clear,
	 * the image pane is switched to the move cursor. A null key or peak is ignored.
	 * @param key What is this PeakPick buffered as?
	 * @param peak The PeakPick to be buffered.
	 */
	public void putPeaks (String key, PeakPick peak) {

		if (this.debugLevel >= 30) {
			System.out.println("MovePeakBuffer.putPeaks:");
			System.out.println("   key:       " + key);
			System.out.println("   value:     " + peak);
			System.out.println("   imagePane: " + this.imagePane);
		}

		// Null input returns before any cursor change or event.
		if ((null == key) || (null == peak)) return;

		/**
		 * Only do this the first time after a clear. 
		 */
		if ((peaks.isEmpty()) 
			&& (null != this.imagePane)) { 

			/* remember what the cursor was before the editing */
			this.origCursor = this.imagePane.getCursor();

			if (this.debugLevel >= 30) System.out.println("   moveCursor:   " + this.moveCursor);

			/* set to editing cursor */
			this.imagePane.setCursor(this.moveCursor);
		}

		// The emptiness test runs before this put, so the cursor is captured only on the first
		// peak after a clear. Re-putting a key does not re-capture it.
		peaks.put(key, peak);
		// Old value is always null, even when the put replaced a peak under the same key.
		this.firePropertyChange("put", null, peak);
	}

	/**
	 * Returns the number of moved peaks in buffer.
	 */
	public int size() {
		return peaks.size();
	}

	/**
	 * Returns true if this MovePeakBuffer is currently empty.
	 */
	public boolean isEmpty() {
		return peaks.isEmpty();
	}

	/**
	 * Clears all values from the buffer, firing a change event per peak.
	 */
	public void clear() {
		this.clear(true);
	}

	/**
	 * Clears all values from the buffer.
	 */
	public void clear(boolean audits) {

		PeakPick[] toCheck = null;
		// Snapshot is taken before the map is emptied, because it is read from the map.
		if (audits) toCheck = this.getPeaks();

		peaks.clear();

		if (this.debugLevel >= 30) {
			System.out.println("MovePeakBuffer.clear:");
			System.out.println("   imagePane: " + this.imagePane);
		}

		/* restore the cursor from before the editing */
		if (null != this.imagePane) {
			// Restored even if the buffer was already empty, so repeated clears reapply the same
			// cursor.
			this.imagePane.setCursor(this.origCursor);
			if (this.debugLevel >= 30)
				System.out.println("   origCursor:   " + this.origCursor);
		}

		if (!audits) return;
		// notify listeners of each cleared peak
		for (int i=0; i<toCheck.length; ++i) {
			// Fired after the map is cleared, so listeners already see an empty buffer.
			this.firePropertyChange("clear", toCheck[i], null);
		}

	}

	/**
	 * Retrieves a PeakPick buffered under a particular key. 
	 */
	public PeakPick getPeaks(String key) {

		if ((null == key) || (!peaks.containsKey(key ))){
			return null;
		}

		return (PeakPick) peaks.get(key);

	}

	/**
	 * Obtains an Array of PeakPick which have been buffered. 
	 */
	public PeakPick[] getPeaks () {
		// Order follows HashMap iteration and is unspecified.
		return ((PeakPick[]) peaks.values().toArray(new PeakPick[peaks.size()]));
	}

	public void setImagePane(ImagePane tempImagePane){imagePane = tempImagePane;}
	public ImagePane getImagePane(){return imagePane;}

	public void setMoveCursor(Cursor tempMove){moveCursor = tempMove;}
	public Cursor getMoveCursor(){return moveCursor;}
	public void setOrigCursor(Cursor tempOrig){origCursor = tempOrig;}
	public Cursor getOrigCursor(){return origCursor;}


	/**
	 *********** WithDebugLevel Implementation *********
	 */

	public int getDebugLevel() {
		return this.debugLevel;
	}

	public void setDebugLevel(int level) { 
		this.debugLevel = level; 
	}


	/**
	 *********** Property change support ************
	 */

	protected void firePropertyChange(String propName, Object oldValue, Object newValue) { 
		// With no listener ever added there is no manager, and firing does nothing.
		if (changeManager != null)
			changeManager.firePropertyChange(propName, oldValue, newValue); 
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// The manager is created lazily on the first listener.
		if (changeManager == null)
			changeManager = new PropertyChangeNoDuplicate(this);
		changeManager.addPropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener (PropertyChangeListener listener) {
		if (changeManager != null)
			changeManager.removePropertyChangeListener(listener);
	}

}
