/*
 * Keeps a local list of data elements drawn from a DataServer through an IDataSelector, refilling
 * it lazily the first time it is iterated or indexed after being marked stale. Callers can also
 * put and delete elements directly; puts are filtered by the selector and preceded by pruning
 * against the count limits. As a property change listener it relays server puts and deletes, and
 * rebuilds the list when a contour plane start, an image view's XY bounds or the selector itself
 * changes. Every change to the list is announced to its own listeners through a Swing change
 * support that is created when the first listener registers.
 */
package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.Axis;
import gov.nih.dgarrett.jecand.matrix.ExtremaSelect;
import gov.nih.dgarrett.jecand.matrix.SliceSelector;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.SwingPropertyChangeSupport;

public class CachedDataElements 
    implements IDataElements,  PropertyChangeListener, PropertyChangeNotifier, WithDebugLevel
{
    // varibles
    protected  IDataSelector dataSelector = null;
    protected  DataServer dataServer = null;
    protected  boolean insertTop = false;
    /**
     * Element order depends on insertTop: newest first when it is true, newest last otherwise. The
     * capacity of 64 is only an initial size, not a limit.
     */
    private ArrayList dataCache = new ArrayList(64);
    /**
     * True means the next iterator or getDataAt call must rebuild the list from the server. It is
     * cleared by updateDataCache and by any successful put, and set again by clear.
     */
    private boolean callUpdate = true;
    protected  boolean linkedDisplayXY = true;
    protected  String name = null;
    protected  SwingPropertyChangeSupport changeManager = null;
    /**
     * Zero turns pruning off; otherwise pruning runs before each put once the list holds at least
     * this many elements.
     */
    protected  int maxElementCount = 0;
    /**
     * Zero means pruning empties the list entirely; the setter stores the absolute value, so a
     * negative count is never kept here.
     */
    protected  int keepElementCount = 0;
    protected  int debugLevel = 0;

    // --------------------------------------------------------------------
    //      Protected Functions
    // --------------------------------------------------------------------
    protected  boolean doDeleteData(IDataElement dataElement) {
        // ArrayList.remove matches by equals and drops only the first match, unlike
        // indexOfByReference, which compares identity.
        return dataCache.remove(dataElement);
    }
    
    // --------------------------------------------------------------------
    protected  void updateDataCache() {
        // Without both a selector and a server, the list and the stale flag are left untouched, so
        // every later read tries again.
        if(null == dataSelector || null == dataServer) return;
        // The flag is cleared before the server query, so a null result leaves an empty list that
        // is treated as current, and no event is fired.
        callUpdate = false;
        dataCache.clear();
        IDataElements dataElements = dataServer.getData(dataSelector);
        if(null == dataElements) return;
        Iterator iter = dataElements.iterator();
        while(iter.hasNext()) dataCache.add(iter.next());
        if(debugLevel >= 30) {
            System.out.println("CachedDataElements.updateDataCache");
            System.out.println("   Added " + dataElements.size() + " dataElements");
        }
        // Old and new values are both null, so listeners must reread the whole list.
        firePropertyChange("updateDataCache", null, null);
    }

    // --------------------------------------------------------------------
    protected  void pruneDataCache() {
        // Example: max 100, keep 20, size 100 gives maxClear 80, leaving 20. Because pruning runs
        // before the insert, a single put then leaves 21. If keep is at least the size, maxClear
        // is zero or negative and nothing is removed.
        if(0 == maxElementCount) return;
        if(dataCache.size() < maxElementCount) return;
        // 1. dataCache.size() >= maxElementCount
        if(0 == keepElementCount) {
            // 2. keepElementCount == 0 and dataCache.size() >= maxElementCount
            dataCache.clear();
        }
        else {
            // 3. keepElementCount != 0 and dataCache.size() >= maxElementCount
            int maxClear = dataCache.size() - keepElementCount;
            // With insertTop the oldest elements sit at the end, so trimming from the end and
            // trimming from the front both discard the oldest.
            if(insertTop) {
                for(int i=0; i<maxClear; ++i) {
                    dataCache.remove(dataCache.size()-1);
                }
            }
            else {
                for(int i=0; i<maxClear; ++i) {
                    dataCache.remove(0);
                }
            }
        }
        return;
}
    
    protected  boolean doPutData(IDataElement dataElement) {
        // With no selector every element is accepted.
        if(null != dataSelector) {
            // have selector, test by it
            if(!dataSelector.checkData(dataElement)) return false;
        }
        if(insertTop) {
            // add(int, Object) returns nothing, so success is reported explicitly here.
            dataCache.add(0, dataElement);
            return true;
        }
        else {
            return dataCache.add(dataElement);
        }
    }
    


    // --------------------------------------------------------------------
    //      IDataElements methods
    // --------------------------------------------------------------------
    public Object[] toArray() {
        // Does not trigger the lazy rebuild, so it may return an empty array before the first
        // iterator or getDataAt call; size behaves the same way.
        return dataCache.toArray();
    }
    public Iterator iterator() {
        if(callUpdate)updateDataCache();
        return dataCache.iterator();
    }
    public void clear() {
        // An already empty list returns without marking itself stale or firing an event.
        if(0 == dataCache.size()) return;
        dataCache.clear();
        // Marks the list stale, so the next read refills it from the server.
        callUpdate = true;
        firePropertyChange("clear", null, null);
    }
    public Object getDataAt(int indx) {
        if(callUpdate)updateDataCache();
        // Out-of-range indices give null rather than an exception.
        if(indx < 0 || indx >= dataCache.size())return null;
        return dataCache.get(indx);
    }
    /**
     * Compares by identity and does not refresh a stale list.
     */
    public int indexOfByReference(IDataElement dataElement) {
        if(null == dataElement) return -1;
        int indx = 0;
        Iterator iter = dataCache.iterator();
        while(iter.hasNext()) {
            Object obj = iter.next();
            if(dataElement == obj) return indx;
            ++indx;
        }
        return -1;
    }
    public boolean deleteData(IDataElement dataElement) {
        if(0 == dataCache.size() || dataElement == null) return false;
        boolean modified = doDeleteData(dataElement);
        if(modified) {
            firePropertyChange("deleteData", dataElement, null);
        }
        return modified;
    }
    public boolean deleteData(IDataElements dataValues) {
        if(null == dataCache || dataValues == null) return false;
        boolean modified = false;
        IDataElement dataElement = null;
        Iterator iter = dataValues.iterator();
        while(iter.hasNext()) {
            dataElement = (IDataElement)iter.next();
            // Every element is tried even after a miss; the event carries the whole input
            // collection, including elements that were not present.
            if(doDeleteData(dataElement)) modified = true;
        }
        if(modified) {
            firePropertyChange("deleteData", dataValues, null);
        }
        return modified;
    }
    public boolean deleteData(Object dataValues) {
        if(null == dataValues) return false;
        if(dataValues instanceof IDataElements) {
            return deleteData((IDataElements)dataValues);
        }
        if(dataValues instanceof IDataElement) {
            return deleteData((IDataElement)dataValues);
        }
        // Any other type is rejected by throwing ClassCastException with the class name.
        String className = dataValues.getClass().getName();
        throw new ClassCastException(className +
            " Must be IDataElement or IDataElements");
    }
    public boolean putData(IDataElement dataElement) {
        if(debugLevel >= 40) {
            System.out.println("CachedDataElements.putData(IDataElement) At top");
        }
        if(dataElement == null) return false;
        if(debugLevel >= 40) {
            System.out.println("CachedDataElements.putData(IDataElement)");
        }
        pruneDataCache();
        boolean modified = doPutData(dataElement);
        if(modified) {
            firePropertyChange("putData", null, dataElement);
            // Marks the list current, so a later read does not replace the directly added elements
            // by requerying the server. A rejected put leaves the flag as it was.
            callUpdate = false;
        }
        return modified;
    }
    public boolean putData(IDataElements dataValues) {
        if(null == dataCache || dataValues == null) return false;
        if(debugLevel >= 40) {
            System.out.println("CachedDataElements.putData(IDataElements)");
        }
        // Pruning runs once before the whole batch, so a large batch can leave the list above
        // maxElementCount.
        pruneDataCache();
        boolean modified = false;
        IDataElement dataElement = null;
        Iterator iter = dataValues.iterator();
        while(iter.hasNext()) {
            dataElement = (IDataElement)iter.next();
            // Each element is filtered on its own, and any member that is not an IDataElement
            // throws ClassCastException at the cast.
            if(doPutData(dataElement)) {
                modified = true;
            }
        }
        if(modified) {
            // The event carries the entire input collection, even if only some of its elements
            // passed the selector.
            firePropertyChange("putData", null, dataValues);
            callUpdate = false;
        }
        return modified;
    }
    public boolean putData(Object dataValues) {
        if(null == dataValues) return false;
        if(dataValues instanceof IDataElements) {
            return putData((IDataElements)dataValues);
        }
        if(dataValues instanceof IDataElement) {
            return putData((IDataElement)dataValues);
        }
        String className = dataValues.getClass().getName();
        throw new ClassCastException(className +
            " Must be IDataElement or IDataElements");
    }
    public int size() {
        return dataCache.size();
    }
    
    
    // --------------------------------------------------------------------
    //      Public Methods
    // --------------------------------------------------------------------
    public void setDataSelector(IDataSelector value) {
        // Replacing the selector neither rebuilds the list nor marks it stale.
        dataSelector = value;
    }
    public IDataSelector getDataSelector() {
        return dataSelector;
    }
    public void setDataServer(DataServer value) {
        // remove any pre-existing listener
        if(null != dataServer)dataServer.removePropertyChangeListener(this);
        dataServer = value;
        if(debugLevel >= 30) {
            System.out.println("CachedDataElements.setDataServer: ");
            System.out.println("   this: " + this);
            System.out.println("   dataServer: " + dataServer);
        }
        if(null != dataServer) dataServer.addPropertyChangeListener(this);
    }
    public DataServer getDataServer() {
        return dataServer;
    }
    public void setInsertTop(boolean value) {
        insertTop = value;
    }
    public boolean isInsertTop() {
        return insertTop;
    }
    public void setName(String value) {
        name = value;
    }
    public String getName() {
        return name;
    }
    public void setMaxElementCount(int value) {
        maxElementCount = value;
    }
    public int getMaxElementCount() {
        return maxElementCount;
    }
    public void setKeepElementCount(int value) {
        keepElementCount = Math.abs(value);
    }
    public int getKeepElementCount() {
        return keepElementCount;
    }
    // --------------------------------------------------------------------
    protected void updateSelectorXYBounds(ImageView imageView) {
	if(!linkedDisplayXY)return;
	if(debugLevel >= 30) {
	    System.out.println("CachedDataElements.updateSelectorXYBounds ");
	}
	RefParams refParams = imageView.getRefParams();
	// propertyChange calls this only after checking that the selector is an ExtremaSelect, so this
	// cast holds on that path.
	ExtremaSelect peakSelector = (ExtremaSelect)dataSelector;
	IData1D minPosition = peakSelector.getPositionMin();
	if(null == minPosition) {
	    // When no bounds exist yet, a fresh vector sized to the reference dimension count is used.
	    minPosition = new DoubleData1D(refParams.getDimCount());
	    if(debugLevel >= 30) {
		System.out.println("   Created new PositionMin");
	    }
	}
	IData1D maxPosition = peakSelector.getPositionMax();
	if(null == maxPosition) {
	    maxPosition = new DoubleData1D(refParams.getDimCount());
	    if(debugLevel >= 30) {
		System.out.println("   Created new PositionMin");
	    }
	}
	int axis=0;
	// Only display axes 0 and 1 are mapped to matrix axes; bounds on other matrix axes keep their
	// current values.
	for(int displayAxis=0; displayAxis<=1; ++displayAxis) {
	    axis = imageView.getMatrixAxis(displayAxis);
	    minPosition.setDataValue(imageView.getDataOrigin(displayAxis),
		axis);
	    maxPosition.setDataValue(imageView.getDataEnd(displayAxis), axis);
	    if(debugLevel >= 30) {
		System.out.println("   imageView SetDataBounds");
		System.out.println("   projectName: " + imageView.getProjectName());
		System.out.println("   displayAxis: " + displayAxis);
		System.out.println("   matrixAxis:  " + axis);
		System.out.println("   dataOrigin:  " + imageView.getDataOrigin(displayAxis));
		System.out.println("   dataEnd:     " + imageView.getDataEnd(displayAxis));
	    }
	}
	peakSelector.setPositionFilter(minPosition, maxPosition);
	if(debugLevel >= 30) {
	    System.out.println("   minPosition:  " + minPosition);
	    System.out.println("   maxPosition:  " + maxPosition);
	    System.out.println("   peakSelector: " + peakSelector);
	}
	// The list is rebuilt at once so it reflects the new position filter.
	updateDataCache();
    }
    
    // --------------------------------------------------------------------
    //  Implements PropertyChangeListener
    // --------------------------------------------------------------------
    public void propertyChange(PropertyChangeEvent propEvent) {
        Object sourceObj = propEvent.getSource();
        String propName = propEvent.getPropertyName();
        Object oldValue = propEvent.getOldValue();
        Object newValue = propEvent.getNewValue();
        if(debugLevel >= 30) {
            System.out.println("CachedDataElements.propertyChange:  " + propName);
            System.out.println("   sourceClass.name= " + sourceObj.getClass().getName());
        }

        if(sourceObj instanceof DataServer) {
            if(propName.equals("putData")) {
                // Server puts and deletes go through the normal put and delete paths, so they are
                // filtered, pruned and announced again to this object's listeners.
                putData(newValue);
            }
            else if(propName.equals("deleteData")) {
                deleteData(oldValue);
            }
        }
        else if(sourceObj instanceof ContourPlaneSelect
            && dataSelector instanceof SliceSelector) {
            if(propName.startsWith("setStart")) {
                SliceSelector sliceSelector = (SliceSelector)dataSelector;
                // The axis comes from the last character of the property name, so "setStartY"
                // passes "Y" to Axis.name2Axis. newValue must be an Integer.
                final int axis = Axis.name2Axis(propName.substring(propName.length()-1));
                final int newStart = ((Integer)newValue).intValue();
                final int oldStart = sliceSelector.getStart(axis);
                // The list is rebuilt only when the start actually moves, which avoids needless
                // server queries on repeated events.
                if(newStart != oldStart) {
                    sliceSelector.setStart(newStart, axis);
                    updateDataCache();
                    if(debugLevel >= 10) {
                        System.out.println("CachedDataElements.propertyChange: updateCache");
                    }
                }
            }
        }
	else if(sourceObj instanceof ImageView
	    && null != dataSelector
	    && dataSelector instanceof ExtremaSelect
	    && propName.equals("SetDataBounds"))
	{
	    updateSelectorXYBounds((ImageView)sourceObj);
        }    
	else if(sourceObj == dataSelector) {
	    if(debugLevel >= 30) {
		System.out.println("CachedDataElements.propertyChange:");
		System.out.println("   'sourceObj == dataSelector' ");
	    }
	    updateDataCache();
	}
    }
    
    
    // --------------------------------------------------------------------
    //  Implements PropertyChangeNotifier
    // --------------------------------------------------------------------
    protected void firePropertyChange(final String name, 
        final Object oldVal, final Object newVal) 
    {
	if(debugLevel >= 30) {
	    System.out.println("CachedDataElements.firePropertyChange: " + name);
	    System.out.println("   this: " + this);
	}
	// Until a listener has registered there is no change support, and events are dropped.
	if(changeManager != null) {
	    if(debugLevel >= 30) {
		System.out.println("CachedDataElements.firePropertyChange: changeManager != null");
	    }
	    changeManager.firePropertyChange(name, oldVal, newVal);
	}
    }
    // --------------------------------------------------------------------
    public synchronized void addPropertyChangeListener(
         PropertyChangeListener listener) 
    {
         if (changeManager == null) {
             // The support is created lazily with this object as its source. The method is
             // synchronized, so concurrent first registrations share one instance.
             changeManager = new SwingPropertyChangeSupport(this);
         }
         changeManager.addPropertyChangeListener(listener);
    }
    public synchronized void removePropertyChangeListener(
         PropertyChangeListener listener) {
         if(changeManager != null) {
             changeManager.removePropertyChangeListener(listener);
         }
    }
    
    // --------------------------------------------------------------------
    public boolean isLinkedDisplayXY() {
	return linkedDisplayXY;
    }
    public void setLinkedDisplayXY(boolean value) {
	linkedDisplayXY = value;
	// This message prints at every debug level.
	System.out.println("CachedDataElements.setLinkedDisplayXY: value " + value);
    }
    
    
    // --------------------------------------------------------------------
    //  Implements WithDebugLevel
    // --------------------------------------------------------------------
    public int getDebugLevel() {
        return debugLevel;
    }
    public void setDebugLevel(int value) {
        // The levels checked in this code are 10, 30 and 40; higher values print more trace
        // output.
        debugLevel = value;
    }

}
