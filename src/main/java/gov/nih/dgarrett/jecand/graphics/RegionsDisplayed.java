package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;

import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * state flags that represent the regions displayed.
 * The history is a list of regions, with <code>index</code> indicating
 * how far we are down the list.
 * <p>
 * Note - has a linked list of imagePanes whose position
 * we manage. <code>size()</code> and <code>get(int index)</code>
 * refer to this list of imagePanes.
*/
public class RegionsDisplayed {

    /**
     * the base region, which is set once in the constructor or by the user
     */
    protected gov.nih.dgarrett.jecand.graphics.DisplayRegion baseRegion = null;

    /**
     * the list of prior view history.
     */
    protected Vector history = new Vector(20, 6);

    /**
     * the index down the history,
     * -1 is the top view, which equals <code>baseRegion</code>
     * 0 is the view that was in effect the next time down, ...
     */
    protected int index = -1;

    /**
     * pointer to the ImagePanes who use this RegionsDisplayed.
     */
    protected LinkedList imagePanes = new LinkedList();

    /**
     * the name of this view.
     */
    protected String viewName = null;

    /**
     * the name used to pick the other views this is linked to.
     */
    protected String linkedName = null;

    /**
     * a list of other state flags this regionsDisplayed should store.
     */
    private Hashtable presets = new Hashtable(30);

    /**
     * This is created with the first listener. Until then firePropertyChange does nothing.
     */
    protected PropertyChangeNoDuplicate changeManager = null;

    /**
     * fyi, having an empty constructor will default baseRegion to null
     */
    public RegionsDisplayed() { }

    public RegionsDisplayed(DisplayRegion newBaseRegion) {
        setBaseRegion(newBaseRegion);
    }

    public void push(DisplayRegion threeDRegion) {
        push(threeDRegion, true);
    }

    /**
     * push the regions displayed on the region history-list, and set this as
     * the current region.
     */
    public void push(DisplayRegion threeDRegion, boolean fireChangeEvent) {
        // The slot after index is overwritten, and later entries are kept. For example, with
        // history [A,B,C] at index 0, pushing D gives [A,D,C] at index 1, and downRegion can still
        // reach C.
        index++;
        // index moves one step at a time and never passes the last entry, so add is only reached
        // when index equals size.
        if (index >= history.size()) history.add(threeDRegion);
        else history.set(index, threeDRegion);
        if (fireChangeEvent) firePropertyChange("push", null, null);
    }

    /**
     * move the regions displayed up one level and return the parent.
     */
    public DisplayRegion pop() {
        // From index 0 or -1 this returns to the base region. The event fires even when already at
        // the top.
        if (index <= 0) {
            index = -1;
            firePropertyChange("pop", null, null);
            return baseRegion;
        }
        index--;
        firePropertyChange("pop", null, null);
        return (DisplayRegion) history.elementAt(index);
    }

    /**
     * move up one level (not above the first history entry) and store the given
     * region at that level.
     */
    public DisplayRegion pop(DisplayRegion threeDRegion) {
        return pop(threeDRegion, true);
    }

    /**
     * move up one level (not above the first history entry) and store the given
     * region at that level.
     */
    public DisplayRegion pop(DisplayRegion threeDRegion, boolean fireChangeEvent) {
        // Unlike pop(), this stops at index 0 and never goes back to the base region.
        if (index <= 0) index = 0;
        else index--;
        // add is only reached when the history is empty.
        if (index >= history.size()) history.add(threeDRegion);
        else history.set(index, threeDRegion);
        if (fireChangeEvent) firePropertyChange("pop", null, null);
        return threeDRegion;
    }

    /**
     * anchor up the index to the first history entry and store the given region there.
     */
    public void resetIndex(DisplayRegion threeDRegion) {
        resetIndex(threeDRegion, true);
    }

    public void resetIndex(DisplayRegion threeDRegion, boolean fireChangeEvent) {
        // This keeps the history after slot 0. resetIndex() instead goes back to the base region
        // at -1 and stores nothing.
        index = 0;
        if (index >= history.size()) history.add(threeDRegion);
        else history.set(index, threeDRegion);
        if (fireChangeEvent) firePropertyChange("resetIndex", null, null);
    }

    /**
     * move the regions displayed down one level.
     * If the history doesn't have any children, this method will return
     * the current region.
     * @return  the current region after this call.
     * There is no error checking.
     */
    public DisplayRegion downRegion() {
        // At the bottom the index stays put, but the event is still fired.
        if (index + 1 < history.size()) index++;
        firePropertyChange("downRegion", null, null);
        return currentRegion();
    }

    /**
     * return the current region we are in (not necessarily the bottom of the history),
     * but the region that is currently displayed.
     */
    public DisplayRegion currentRegion() {
        // Index -1 means the base region, which is null after the empty constructor.
        if (index < 0) return baseRegion;
        else return (DisplayRegion) history.elementAt(index);
    }

    public void resetIndex() {
        index = -1;
        firePropertyChange("resetIndex", null, null);
    }

    /**
     * is the user at the top (base) of the history list?
     */
    public boolean atTop() {
        return index < 0;
    }

    /**
     * is the user at the end (bottom) of the history list?
     */
    public boolean atBottom() {
        // This is also true at the top when the history is empty.
        return index + 1 >= history.size();
    }

    /**
     * set the base region, which is the region the user started in
     */
    public void setBaseRegion(DisplayRegion input) {
        baseRegion = input;
        // From the constructor no listener exists yet, so nothing is fired.
        firePropertyChange("setBaseRegion", null, null);
    }

    /**
     * get the base region, which is the region the user started in
     */
    public DisplayRegion getBaseRegion() {
        return baseRegion;
    }


    /**
     * true if the ImagePane passed in is among the list
     */
    public boolean contains(ImagePane o) {
        if (null == o) return false;
        return imagePanes.contains(o);
    }

    /**
     * adds the ImagePane to the list if it is not already there.
     */
    public void add(ImagePane o) {
        // Duplicates are found with equals, through LinkedList.contains.
        if (null == o || contains(o)) return;
        imagePanes.add(o);
    }

    /**
     * returns the ImagePane at index i in the list.
     */
    public ImagePane get(int i) {
        return (ImagePane) imagePanes.get(i);
    }

    /**
     * note, that there is no error detection ... if it is not there, it is not dealt with.
     */
    public boolean remove(ImagePane o) {
        if (!contains(o)) return false;
        return imagePanes.remove(o);
    }

    /**
     * remove the one at that index, or throws IndexOutOfBoundsException
     */
    public boolean remove(int i) {
        ImagePane o = (ImagePane) imagePanes.remove(i);
        // add never stores null, so this is true whenever an element was removed.
        return null != o ? true : false;
    }

    public int size() {
        return imagePanes.size();
    }

    public Iterator iterator() {
        return imagePanes.iterator();
    }


    public void setViewName(String name) {
        this.viewName = name;
    }

    public String getViewName() {
        return viewName;
    }

    public void setLinkedName(String name) {
        this.linkedName = name;
    }

    public String getLinkedName() {
        return linkedName;
    }

    /**
     * set preset flags. The contract is just like a hash table.
     * If this is called with a key that is not in the list, the flag is
     * added to the list.  If it is called with a key in the list, the flag
     * is reset to the new value.  If set to null, it is removed from the Hashtable.
     * A null key is ignored.
     * <p>
     * synchronization is done on the preset hashtable
     * <p>
     * see also getPresets(Object) and removePresets.
     */
    public void putPresets(Object key, DisplayRegion newFlags) {
        if (key==null) return;
        // A null value removes the key instead of storing it, since Hashtable rejects null values.
        if (newFlags==null) removePresets(key);
        else presets.put(key, newFlags);
    }

    /**
     * @see putPresets for more information.
     * synchronization is done on the preset hashtable
     */
    public DisplayRegion getPresets(Object key) {
        if (key==null) return null;
        return (DisplayRegion)presets.get(key);
    }

    /**
     * remove the state flags for this key
     * synchronization is done on the preset hashtable
     */
    public void removePresets(Object key) {
        if (key!=null) presets.remove(key);
    }

    /**
     * Every event here carries null old and new values, so listeners can use only the property
     * name.
     */
    protected void firePropertyChange(String property,  Object oldObject, Object newObject) {
        if (changeManager != null) changeManager.firePropertyChange(property, oldObject, newObject);
    }
    /**
     * This is synchronized so two threads adding the first listeners cannot create two managers.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager == null) {
            changeManager = new PropertyChangeNoDuplicate(this);
        }
        changeManager.addPropertyChangeListener(listener);
    }
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager != null) {
            changeManager.removePropertyChangeListener(listener);
        }
    }
    
}
