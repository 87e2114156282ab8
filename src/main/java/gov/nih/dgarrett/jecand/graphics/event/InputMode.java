package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.utility.KeyGen;
import gov.nih.dgarrett.jecand.utility.KeyedStack;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * InputModes group the mouse and keyboard mappings (represented by
 * {@link EventMap}s) by mode name, on top of a {@link KeyedStack} of modes.
 * Whenever the current mode changes, the matching EventMap is installed on
 * every registered ImagePane.
 */
public class InputMode extends KeyedStack implements KeyGen, WithDebugLevel {

	/**
	 * Panes are updated in the order they were registered.
	 */
	private List imagePanes = new LinkedList();

	private Hashtable eventMap = new Hashtable(30);

	private FocusMouseListener focusMouseListener = null;

	protected int debugLevel = 0;

	/**
	 * Creates an InputMode without a base mode.
	 */
	public InputMode() {

	}

	/**
	 * @param baseMode
	 *            the base mode passed to the underlying {@link KeyedStack}.
	 */
	public InputMode(String baseMode) {
		super(baseMode);
	}

	/**
	 * Installs the EventMap of the mode now returned by getKey() on the focus listener and on
	 * every registered ImagePane. For each pane the steps run in this order: push active
	 * components, pop active components, clear the overlay, then set the map.
	 */
	protected void updateEventMap(String actionName,
			boolean pushActiveComponents, boolean popActiveComponents,
			boolean clearOverlay) {        

		String modeName = getKey();
		EventMap eventMap = getEventMap(modeName);
		
		// A missing map is only logged and does not stop the update. Each pane, and the focus
		// listener, then receives null in place of the previous map.
		if (eventMap == null) {
			System.out.println(
					"InputMode@updateEventMap Unable to get EventMap");
			System.out.println("\twith actionName " + actionName
					+ " for modeName " + modeName);
		}
		
		if (debugLevel >= 10) { 
			System.out.println("InputMode@updateEventMap action " + actionName +
					" set Mode " + modeName); 
		}

		if (focusMouseListener != null) {
			//Note:  if the eventMap isn't found, this will set the 
			// FocusMouseListener's mappedMouseListener to NULL!
			focusMouseListener.setMappedMouseListener(
					eventMap == null ? null : eventMap.getMappedMouseListener());
		}

		ImagePane imagePane = null;

		Iterator iter = imagePanes.iterator();

		while (iter.hasNext()) {

			if (debugLevel >= 20) {
				System.out.println("InputMode@updateEventMap imagePaneIter");
			}

			imagePane = (ImagePane) iter.next();

			if (pushActiveComponents) {
				imagePane.pushActiveComponents();
			}

			if (popActiveComponents) {
				imagePane.popActiveComponents();
			}
			
			if (clearOverlay) {
				imagePane.clearOverlay();
			}

			imagePane.setEventMap(eventMap);

		} // while (iter.hasNext())

		if (debugLevel >= 10) { System.out.println(
				"InputMode@updateEventMap at Bottom\n"); }

	}

	/**
	 * Same as {@link #pushIfEnabled(String, boolean)} without clearing the
	 * overlay.
	 */
	@Override
	public boolean pushIfEnabled(String actionName) {

		return pushIfEnabled(actionName, false);

	}
	

	/**
	 * Pushes the mode if {@link KeyedStack#pushIfEnabled(String)} allows it,
	 * then pushes each ImagePane's active components and installs the new
	 * mode's EventMap.
	 * 
	 * @return false if the push was not allowed.
	 */
	public boolean pushIfEnabled(String actionName, boolean clearOverlayOnPush) {
        
		if (debugLevel >= 10) { 
			System.out.println("InputMode@pushIfEnabled at Top for " + actionName);
	        System.out.println("   clearOverlayOnPush= " + 
	        		Boolean.toString(clearOverlayOnPush));
	        System.out.println("   pushKeys.containsKey(key): " + 
	        		pushKeys.containsKey(actionName));
	        System.out.println("   pushKeys.get(key): " + 
	        		pushKeys.get(actionName));
	        System.out.println("   getKey(): " + getKey());
			 
		} // if (debugLevel >= 10)
		
		// The stack push must happen first, so that getKey() inside updateEventMap returns the new
		// mode. If the push is refused, no pane is touched.
		if (!super.pushIfEnabled(actionName))
			return false;

		updateEventMap(actionName, true, false, clearOverlayOnPush);

		return true;

	}

	/**
	 * Pops the mode if {@link KeyedStack#popIfEnabled(String)} allows it,
	 * then pops each ImagePane's active components and installs the EventMap
	 * of the mode now on top.
	 * 
	 * @return false if the pop was not allowed.
	 */
	@Override
	public boolean popIfEnabled(String actionName) {

		if (debugLevel >= 10) { 
			System.out.println("InputMode@popIfEnabled at Top for " + actionName);
	        System.out.println("   popKeys.containsKey(key): " + 
	        		popKeys.containsKey(actionName));
			
		}
		
		// As with push, the stack is popped first so updateEventMap installs the map of the mode
		// now on top. A refused pop leaves the panes unchanged.
		if (!super.popIfEnabled(actionName))
			return false;

		updateEventMap(actionName, false, true, false);

		return true;

	}

	public void setBaseMode(String value) {
		setBaseString(value);
		// Reinstalls the map for whatever getKey() returns after the change. Pane components are
		// neither pushed nor popped.
		updateEventMap("setBaseMode", false, false, false);
	}

	public String getBaseMode() {
		return getBaseString();
	}

	/**
	 * Adds the parameter ImagePane to an internal list for reference.
	 * {@link #updateEventMap(String, boolean, boolean, boolean)} will call
	 * ImagePane's {@link ImagePane#setEventMap(EventMap)} method for each
	 * registered ImagePane.
	 * 
	 * @param value the ImagePane to register; ignored if null or already registered.
	 * @see #removeImagePane(ImagePane)
	 */
	public void addImagePane(ImagePane value) {
		// Duplicates are skipped so that one update never pushes or pops the same pane's
		// components twice.
		if (value == null || imagePanes.contains(value))
			return;
		imagePanes.add(value);
	}

	public void removeImagePane(ImagePane value) {
		if (value == null)
			return;
		imagePanes.remove(value);
	}

	/**
	 * Gets the EventMap for the specified EventMap mode name.
	 * @param modeName the EventMap mode name.
	 * @return the EventMap for the specified EventMap mode name. If there is no EventMap 
	 * for the specified modeName, returns NULL.
	 * 
	 * @see #putEventMap(String, EventMap)
	 */
	public EventMap getEventMap(String modeName) {
		// Hashtable throws NullPointerException on a null key, so a null name returns null here
		// instead.
		if (modeName == null)
			return null;
		
		if (debugLevel >= 5) { 
			System.out.println(
					"InputMode@getEventMap: Looking for modeName " + modeName);
		}
		
		return (EventMap) eventMap.get(modeName); 
	}

	/**
	 * Stores EventMaps in easily-referenced modes.
	 * <br>Calling this with a {@code value}  of {@code NULL} is the same as
	 * calling {@link #removeEventMap(String)}.
	 * 
	 * @param modeName the mode name to reference the EventMap by.
	 * @param value the EventMap for the valued mode name.
	 */
	public void putEventMap(String modeName, EventMap value) {
		// Hashtable accepts neither null keys nor null values. A null name is ignored, and a null
		// map is turned into a removal.
		if (modeName == null)
			return;
		if (value == null)
			removeEventMap(modeName);
		else
			eventMap.put(modeName, value);
	}

	/**
	 * @param modeName the mode name of the EventMap to be removed.
	 * @see #putEventMap(String, EventMap)
	 */
	public void removeEventMap(String modeName) {
		if (modeName != null)
			eventMap.remove(modeName);
	}

	public FocusMouseListener getFocusMouseListener() {
		return focusMouseListener;
	}

	public void setFocusMouseListener(FocusMouseListener value) {
		focusMouseListener = value;
	}

	/**
	 * @return the debugging level; higher values print more diagnostics.
	 */
	@Override
	public int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * @param value the debugging level; higher values print more diagnostics.
	 */
	@Override
	public void setDebugLevel(int value) {
		debugLevel = value;
	}

}
