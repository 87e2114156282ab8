/*
 * Dispatches mouse events in two stages. Each handler first passes the event to its registered
 * listeners in insertion order, stopping as soon as one consumes it. Then, if the event is still
 * unconsumed, it builds a MouseStroke from the event, looks up an action name in a stroke-to-name
 * table, and runs the Action of that name from the source component's ActionMap. Press, release,
 * click, enter and exit go to the MouseListener list, while drag and move go to the
 * MouseMotionListener list. A motion-interest flag is kept in step with both the motion listeners
 * and the motion strokes in the table; groupName is only stored and returned.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

/**
 * Forwards mouse events to registered listeners and maps MouseStrokes to
 * actions in the source component's ActionMap.
 */
public class MappedMouseListener extends MouseInputAdapter implements WithDebugLevel {
    
    protected LinkedList mouseListeners;
    
    protected LinkedList mouseMotionListeners;
    
    /**
     * Maps MouseStroke keys to action names. The names are resolved against the ActionMap of
     * whichever JComponent fires the event, so one table can serve several components.
     */
    protected Hashtable inputMap;
    
	private String groupName;
	
	/**
	 * True when any motion listener is registered or any stroke in inputMap is a move or drag.
	 * Additions set it at once, while removals rebuild it through updateInterestedInMotion.
	 */
	private boolean interestedInMotion;
    
    protected int debugLevel;
    
    
    public MappedMouseListener() {
    	this((String) null);
    }

    public MappedMouseListener(String gName) {
        mouseListeners = new LinkedList();
        mouseMotionListeners = new LinkedList();
        inputMap = new Hashtable();
        groupName = gName;
        interestedInMotion = false;
        debugLevel = 0;
    }
    
    private boolean strokeIsMotion(MouseStroke mouseStroke) {
    	int eventCode = mouseStroke.getEventCode();
    	return (eventCode == MouseEvent.MOUSE_MOVED ||
    			eventCode == MouseEvent.MOUSE_DRAGGED);
    }

    /**
     * Recomputes the flag from scratch. A non-empty motion listener list alone makes it true;
     * otherwise the keys are scanned until a MOUSE_MOVED or MOUSE_DRAGGED stroke is found. A null
     * or empty table leaves it false.
     */
    private void updateInterestedInMotion() {

    	interestedInMotion = false;

    	if (null != mouseMotionListeners && !mouseMotionListeners.isEmpty()) {
        	interestedInMotion = true;
        	return;
        } else if (null == inputMap || inputMap.isEmpty()) {
        	return;
        }
        
    	Enumeration keyEnum = inputMap.keys();
        
    	while (keyEnum.hasMoreElements()) {
    		if (strokeIsMotion((MouseStroke) keyEnum.nextElement())) {
    			interestedInMotion = true;
    			return;
        	}
    	}
    	
    }
    
    /**
     * A null stroke or name is ignored, and putting an existing stroke replaces its action name.
     * The flag is only ever set here, never cleared, because adding or replacing a key cannot
     * remove a motion stroke.
     */
    public void put(MouseStroke mouseStroke, String actionName) {
        if (null == mouseStroke || null == actionName) return;
        
        inputMap.put(mouseStroke, actionName);
        mouseStroke.getEventCode();
        
        if (strokeIsMotion(mouseStroke)) {
        	interestedInMotion = true;
        }

    } 
    
    public String get(MouseStroke mouseStroke) {
        if (null == mouseStroke || !inputMap.containsKey(mouseStroke))
            return null;
        return (String) inputMap.get(mouseStroke);
    } 
    
    /**
     * The flag is rebuilt because the removed stroke may have been the last motion stroke.
     */
    public void remove(MouseStroke mouseStroke) {
        if (null == mouseStroke || !inputMap.containsKey(mouseStroke))
            return;
        inputMap.remove(mouseStroke);
        updateInterestedInMotion();
    } 
    
    /**
     * There is no duplicate check, so a listener added twice receives each event twice, and
     * removeMouseListener takes out only one occurrence.
     */
    public void addMouseListener(MouseListener listener) {
        if (listener == null)
            return;
        mouseListeners.add(listener);
    }
    
    public MouseListener getMouseListener(int i) {
        return (MouseListener) mouseListeners.get(i);
    }
    
    /**
     * Returns a new array, so callers can change it without affecting the list.
     */
    public MouseListener[] getMouseListeners() {
    	return (MouseListener[]) mouseListeners.toArray(new MouseListener[0]);
    }
    
    public void removeMouseListener(MouseListener listener) {
        if (listener == null)
            return;
        mouseListeners.remove(listener);
    }
    
    public void addMouseMotionListener(MouseMotionListener listener) {
        if (listener == null)
            return;
        mouseMotionListeners.add(listener);
        interestedInMotion = true;
    }
    
    public MouseMotionListener getMouseMotionListener(int i) {
        return (MouseMotionListener) mouseMotionListeners.get(i);
    }
    
    public MouseMotionListener[] getMouseMotionListeners() {
    	return (MouseMotionListener[]) mouseMotionListeners.toArray(new MouseMotionListener[0]);
    }
    
    public void removeMouseMotionListener(MouseMotionListener listener) {
        if (listener == null)
            return;
        mouseMotionListeners.remove(listener);
        updateInterestedInMotion();
    }
        

    
    /**
     * Runs after the listeners in every handler, so a listener that consumes the event stops the
     * mapped action through the early return below. matchButtonState is true for click, press,
     * release and drag, and false for enter, exit and move. It is handed to MouseStroke when the
     * lookup stroke is built.
     */
    private void mapEventToAction(MouseEvent e, boolean matchButtonState,
    		                      String command) {
    	if (debugLevel >= 60) {
    		System.out.println(
    				"MappedMouseListener@mapEventToAction at (1)");
    		System.out.println(
    				"   matchButtonState is " + matchButtonState);

    	} 
    	
    	if (e.isConsumed() || inputMap == null)
    		return;
    	
    	Object source = e.getSource();
    	// Events from a non-JComponent source have no ActionMap, so they reach only the listeners.
    	if (!(source instanceof JComponent)) return;
    	
    	ActionMap actionMap = ((JComponent) source).getActionMap();
    	
    	MouseStroke mouseStroke = MouseStroke.getMouseStrokeForEvent(e, 
    			matchButtonState);
    	
    	if (debugLevel >= 60) {    	
    		System.out.println(
    				"MappedMouseListener@mapEventToAction at (2)");
    		System.out.println(
    				"   mouseStroke is " + mouseStroke);
    	}
    	
    	String actionName = (String) inputMap.get(mouseStroke);
    	
    	// If no stroke matches, or no action is bound under that name in this component, the event
    	// is left unhandled without any error.
    	if (actionName == null)
    		return;
    	
    	Action action = actionMap.get(actionName);
    	
    	if (action == null)
    		return;
    	
    	// The new event carries the name of the handler that fired as its command, for example
    	// "mouseDragged" or "mousePressed".
    	MouseActionEvent actionEvent = new MouseActionEvent(e, command);
    	
    	if (debugLevel >= 60) {
    		System.out.println("MappedMouseListener@mapEventToAction at (3)");
    		System.out.println("   actionEvent is " + actionEvent);
    	}
    	
    	action.actionPerformed(actionEvent);
    	
    }
    

    public boolean isInterestedInMotion() {
    	return interestedInMotion;
    }


    @Override
    public void mouseClicked(MouseEvent e) {
    	if (e == null)
    		return;
        if (!mouseListeners.isEmpty()) {
            Iterator iter = mouseListeners.iterator();
            // The loop stops at the first listener that consumes the event; later listeners are
            // skipped, and mapEventToAction then returns without running an action.
            while (!e.isConsumed() && iter.hasNext()) {
                ((MouseListener) iter.next()).mouseClicked(e);
            }
        }
        
        mapEventToAction(e, true, "mouseClicked");
        
    }

    @Override
    public void mousePressed(MouseEvent e) {
    	if (e == null)
    		return;
        if (!mouseListeners.isEmpty()) {
            Iterator iter = mouseListeners.iterator();
            while (!e.isConsumed() && iter.hasNext()) {
                ((MouseListener) iter.next()).mousePressed(e);
            }
        }
        
        mapEventToAction(e, true, "mousePressed");
        
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    	if (e == null)
    		return;
        if (!mouseListeners.isEmpty()) {
            Iterator iter = mouseListeners.iterator();
            while (!e.isConsumed() && iter.hasNext()) {
                ((MouseListener) iter.next()).mouseReleased(e);
            }
        }
        
        mapEventToAction(e, true, "mouseReleased");
        
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    	if (e == null)
    		return;
        if (!mouseListeners.isEmpty()) {
            Iterator iter = mouseListeners.iterator();
            while (!e.isConsumed() && iter.hasNext()) {
                ((MouseListener) iter.next()).mouseEntered(e);
            }
        }
        
        mapEventToAction(e, false, "mouseEntered");
        
    }

    @Override
    public void mouseExited(MouseEvent e) {
    	if (e == null)
    		return;
        if (!mouseListeners.isEmpty()) {
            Iterator iter = mouseListeners.iterator();
            while (!e.isConsumed() && iter.hasNext()) {
                ((MouseListener) iter.next()).mouseExited(e);
            }
        }
        
        mapEventToAction(e, false, "mouseExited");
        
    }
    
    /**
     * {@inheritDoc}
     * @param e 
     * @see javax.swing.event.MouseInputListener#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseDragged(MouseEvent e) {
    	if (e == null)
    		return;
        // Drag and move events reach only the motion listener list, never mouseListeners.
        if (!mouseMotionListeners.isEmpty()) {
            Iterator iter = mouseMotionListeners.iterator();
            while (!e.isConsumed() && iter.hasNext()) {
                ((MouseMotionListener) iter.next()).mouseDragged(e);
            }
        }
                
        mapEventToAction(e, true, "mouseDragged");
        
    }
    
    /**
     * {@inheritDoc}
     * @param e 
     * @see javax.swing.event.MouseInputListener#mouseMoved(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseMoved(MouseEvent e) {
    	if (e == null)
    		return;
        if (!mouseMotionListeners.isEmpty()) {
            Iterator iter = mouseMotionListeners.iterator();
            while (!e.isConsumed() && iter.hasNext()) {
                ((MouseMotionListener) iter.next()).mouseMoved(e);
            }
        }
                
        mapEventToAction(e, false, "mouseMoved");
        
    }


	public void setGroupName(String value) {
		groupName = value;
	}
    
	public String getGroupName() {
		return groupName;
	}
	

    @Override
    public int getDebugLevel() {
    	return debugLevel;
    }
    
    @Override
    public void setDebugLevel(int value) {
    	debugLevel = value;
    }
    
}
