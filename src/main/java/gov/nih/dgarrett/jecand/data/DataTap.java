package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * DataTap is an Abstract base class for all buckets, sets, lists, etc 
 *    that are used for data caching.
 * 
 */
abstract public class DataTap implements IDataTap, Cloneable, WithDebugLevel {

	///////////////////////////////
	// SELECTION DIMENSION SUPPORT
	protected int category=UNASSIGNED;            // normally categories are used.
	protected String name=null;
	protected int relativeAccess=9000;  // default relative access
	
	protected boolean useAsCache=false;
	protected boolean modified=false;
	
	protected PropertyChangeListener changeListener=null;
	
	protected int debugLevel=0;
	
	/**
	 * @return String representation of DataTap  
	 */
	public String toString() {
		// The text shows the name, or UNDEFINED when no name is set, then the relative access and
		// the two flags.
		return toDataTapString();
	}
	
	public String toDataTapString() {
		StringBuffer sBuff = new StringBuffer(30);
		if(name != null) sBuff.append(name);
		else sBuff.append("UNDEFINED");
		sBuff.append("[" + relativeAccess);
		sBuff.append(",useAsCache(" + useAsCache + ")");
		sBuff.append(",modified(" + modified + ")");
		sBuff.append("]");
		return(sBuff.toString());
	}

	/**
	 * This is a shallow copy, so the clone shares the change listener and any collection fields a
	 * subclass holds.
	 */
	public Object clone() {
		try {
			DataTap dataTap = (DataTap) super.clone();
			return dataTap;
		} 
		catch (CloneNotSupportedException e) {
			// DataTap implements Cloneable, so super.clone() cannot throw here.
			throw new InternalError();
		}
	}
	
	/**
	 * @see gov.nih.dgarrett.jecand.data.IDataTap#putData(gov.nih.dgarrett.jecand.data.IDataTap)
	 */
	public boolean putData(IDataTap sourceTap) {
		// Returns false, without throwing, when the source is null, reports no data, or returns
		// null elements.
		if(null == sourceTap) return false;
		if(!sourceTap.isDataAvailable()) return false;
		IDataElements dataElements = sourceTap.getData();
		if(null == dataElements) return false;
		// Holds the source element set's lock for the whole copy, so writers that lock the same
		// object cannot change it partway through.
		synchronized(dataElements) {
			return putData(dataElements);
		}		
	}
	
	public void setCategory(int value) {
		// The category must be a valid index into RELATIVE_ACCESS, and CAT_NAME is read at the
		// same index.
		if(value < 0 || value >= RELATIVE_ACCESS.length) {
			throw new IllegalArgumentException("DataTap.setCategory: "+value);
		}
		category = value;
		// This replaces any name or relative access set earlier, so call setName after setCategory
		// to keep a custom name.
		name = CAT_NAME[category];
		relativeAccess = RELATIVE_ACCESS[category];
    }

	/**
	 * @return Returns the category.
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * @param value The name to set.
	 */
	public void setName(String value) {
		this.name = value;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param value The relativeAccess to set.
	 */
	public void setRelativeAccess(int value) {
		this.relativeAccess = value;
	}
	/**
	 * @return Returns the relativeAccess.
	 */
	public int getRelativeAccess() {
		return relativeAccess;
	}
	
	public boolean isUseAsCache() {
		return useAsCache;
	}

	public void setUseAsCache(boolean value) {
		useAsCache = value;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean value) {
		modified = value;
	}
	
	/**
	 * @param value
	 * assign change listener to all existing items
	 */
	public void setChangeListener(PropertyChangeListener value) {
		// The listener is stored first because updateChangeListener does nothing while the field
		// is null. Passing null clears only the field and leaves listeners already attached to
		// elements.
		changeListener=value;
		Object dataObject=null;
		Iterator iter=iterator();
		while(iter.hasNext()) {
			dataObject=iter.next();
			if(dataObject instanceof BoundDataElement) {
				updateChangeListener((BoundDataElement)dataObject);
			}
		}
	}
	
	/**
	 * @return change listener
	 */
	public PropertyChangeListener getChangeListener() {
		return changeListener;
	}
	
	protected void updateChangeListener(IDataElement dataValue) {
		if(null == changeListener) return;
		if(null == dataValue) return;
		if(!(dataValue instanceof BoundDataElement)) return;
		BoundDataElement boundData=(BoundDataElement) dataValue;
		PropertyChangeListener[] listeners=boundData.getPropertyChangeListeners();
        // Returns early if the listener is already registered, so calling this repeatedly never
        // makes an element fire the same listener twice.
        if(null != listeners && listeners.length > 0) {           
	        for(int i=0; i<listeners.length; i++) {
	          if(changeListener == listeners[i]) return;
	        }
        }
        boundData.addPropertyChangeListener(changeListener);
	}

	/**
	 * @return int debug level for this object 
	 */
	public int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * @param value -- set debug level for this object
	 */
	public void setDebugLevel(int value) {
		debugLevel=value;
	}

}  // end DataTap class
