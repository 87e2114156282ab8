package gov.nih.dgarrett.jecand.graphics.event;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
 * A single mouse operation or combination of mouse operations
 *   used to perform a defined action.
 */
public class MouseStroke 
	{
	/**
	 * Interning table in which each distinct stroke, by equals and hashCode, maps to itself. Equal
	 * requests therefore share one instance. Entries are never removed.
	 */
	private static Hashtable cache = new Hashtable(100);  // initial capacity 100
	
	private long id;
	private static long uniqueID = 0; // start at 0 
	
	private int eventCode = 0;
	private int button = 0;
	private boolean matchButtonState = false;
	private int  modifiers = 0;
	
	public static final int BUTTON_DOWN_MASK = InputEvent.META_DOWN_MASK    | 
	                                           InputEvent.BUTTON1_DOWN_MASK | 
	                                           InputEvent.BUTTON2_DOWN_MASK | 
	                                           InputEvent.BUTTON3_DOWN_MASK ;
        
	
	//--------------------------------
	private MouseStroke() {}
	//--------------------------------
	private MouseStroke(int msEventCode) {
		this(msEventCode, false, 0, 0);
	} // end constructor MouseStroke(msEventCode)
	//--------------------------------
	private MouseStroke(int msEventCode, int msButton) {
		this(msEventCode, true, msButton, 0);
	} // end constructor MouseStroke(msEventCode, msButton)
	//--------------------------------
	private MouseStroke(int msEventCode, boolean msMatchButtonState, int msButton, int msModifiers) {
		eventCode = msEventCode;
		matchButtonState = msMatchButtonState;
		// The button is stored only when it must match, so otherwise it stays 0 and cannot affect
		// equals or hashCode.
		if(matchButtonState) { button = msButton; }
		modifiers = msModifiers;
		// The id counts every stroke ever constructed, including lookup keys the cache throws
		// away, so cached strokes need not have consecutive ids.
		id = uniqueID;
		uniqueID++;
	} // end constructor MouseStroke(msEventCode, msMatchButtonState, msButton, msModifiers)
	//--------------------------------
	private static synchronized MouseStroke getCachedMouseStroke(int msEventCode, boolean msMatchButtonState, 
	                                                             int msButton, int msModifiers) {
		MouseStroke testStroke = new MouseStroke(msEventCode, msMatchButtonState, msButton, msModifiers);
		MouseStroke cachedStroke = (MouseStroke) cache.get(testStroke);
		if(cachedStroke == null) {
			cachedStroke = testStroke;
			cache.put(cachedStroke, cachedStroke);
		} // end if	
		return cachedStroke;
	} // end getCachedMouseStroke(msEventCode, msMatchButtonState, msButton, msModifiers)
	//--------------------------------
	public static MouseStroke getMouseStroke(int msEventCode) {
		return getCachedMouseStroke(msEventCode, false, 0, 0);
	} // end getMouseStroke(msEventCode)
	//--------------------------------
	public static MouseStroke getMouseStroke(int msEventCode, int msButton) {
		// This form always matches on the button and never carries modifiers.
		return getCachedMouseStroke(msEventCode, true, msButton, 0);
	} // end getMouseStroke(msEventCode, msButton)
	//--------------------------------
	public static MouseStroke getMouseStroke(int msEventCode, 
	                                         boolean msMatchButtonState,
	                                         int msButton, 
	                                         int msModifiers) {
		return getCachedMouseStroke(msEventCode, msMatchButtonState, msButton, msModifiers);
	} // end getMouseStroke(msEventCode, msMatchButtonState, msButton, msModifiers)
	//--------------------------------
	public static MouseStroke getMouseStrokeForEvent(MouseEvent me) {
		// clear the button and meta down masks from the modifiers
		return getCachedMouseStroke(me.getID(), 
		                            true, 
		                            me.getButton(), 
		                            me.getModifiersEx() & 0xFFFFE2FF);
	} // end getMouseStrokeForEvent(me)
	//--------------------------------
	public static MouseStroke getMouseStrokeForEvent(MouseEvent me, boolean msMatchButtonState) {
		// clear the button and meta down masks from the modifiers
		return getCachedMouseStroke(me.getID(), 
		                            msMatchButtonState, 
		                            me.getButton(), 
		                            me.getModifiersEx() & 0xFFFFE2FF);
	} // end getMouseStrokeForEvent(me, msMatchButtonState)
	//--------------------------------
	/**
	 * @return Returns the eventCode.
	 */
	public int getEventCode() {
		return eventCode;
	} // end getEventCode()
	/**
	 * @return Returns the button.
	 */
	public int getButton() {
		return button;
	} // end getButton()

	/**
	 * Test for whether button state must match for equals test
	 * 
	 * @return true if the button state must match for equals test
	 */
	public boolean isMatchButtonState() {
		return matchButtonState;
	} // end isMatchButtonState()

	/**
	 * @return Returns the modifiers.
	 */
	public int getModifiers() {
		return modifiers;
	} // end getModifiers()
	/**
	 * @return Returns the id.
	 */
	public long getID() {
		return id;
	} // end getID()
	
	//--------------------------------
	public int hashCode() {
		// Multiplier to generate hashCode.
		int MULT = 31;
		// The button joins the hash only when matchButtonState is set, mirroring equals, so equal
		// strokes hash equally. For example, eventCode 501 with modifiers 0 gives 31 * (31 * 501)
		// = 481461.
		int h = 
		  MULT * 
		    (MULT * eventCode + modifiers);
		if(matchButtonState) { h = MULT * h + button; }
		return h;
	} // end hashCode()
	//--------------------------------
	 public boolean equals(Object obj) {  
		if (this == obj) return true;
		
		if (obj==null) return false;
		
		if (obj instanceof MouseStroke) {
		  MouseStroke that = (MouseStroke) obj;
		  // matchButtonState must agree on both sides, and the button is compared only when that
		  // shared flag is set.
		  return this.eventCode == that.eventCode && 
		           (this.modifiers    == that.modifiers) &&
		           (this.matchButtonState == that.matchButtonState) &&
		         ( (!this.matchButtonState) || (this.button   == that.button) );
		} // end if (right kind of object)
		  
		return false;
	} // end equals(obj)
	//--------------------------------
	public String toString() {
		StringBuffer sBuff = new StringBuffer("EventCode ");
		sBuff.append(eventCode);
		sBuff.append("; ");
		if(matchButtonState) {
			sBuff.append("ButtonID ");
			sBuff.append(button);
			sBuff.append("; ");
		} // end if(matchButtonState)
		sBuff.append("Modifiers ");
		sBuff.append(modifiers);
		return sBuff.toString();
	} // end toString()
	//--------------------------------
	
} // end class MouseStroke
