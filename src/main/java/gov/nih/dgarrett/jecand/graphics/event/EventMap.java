/*
 * Groups keyboard and mouse bindings under an optional group name, mapping each input stroke to an
 * action name. put, get and remove route by the stroke's runtime type: a KeyStroke goes to a Swing
 * InputMap and a MouseStroke goes to a MappedMouseListener. Any other object, null included, is
 * ignored, and get returns null for it. Both stores can be replaced, and passing null to either
 * setter installs a fresh empty one, so neither is ever null.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class EventMap implements WithDebugLevel {

    /**
     * Key bindings; get casts stored values to String, so a map passed to setInputMap must hold
     * String values, or the cast fails.
     */
    protected InputMap inputMap = new InputMap();
    protected MappedMouseListener mappedMouseListener = new MappedMouseListener();
    protected String groupName = null;
    protected int debugLevel = 0;
    
    // **************************************************************************
    public EventMap() {
	this( (String) null );
    }
    
    // **************************************************************************
    public EventMap( String gName ) {
	groupName = gName;
    }
    
    // **************************************************************************
    public void put( Object inputStroke, String actionName ) {
	if( inputStroke instanceof KeyStroke ) {
	    // Replaces any earlier binding for the same key stroke; a null action name removes the
	    // binding instead.
	    inputMap.put( (KeyStroke) inputStroke, actionName );
	} else if( inputStroke instanceof MouseStroke ) {
	    mappedMouseListener.put( (MouseStroke) inputStroke, actionName );
	}
    }

    // **************************************************************************
    public String get( Object inputStroke ) {
	String value = null;
	
	if( inputStroke instanceof KeyStroke ) {
	    // InputMap.get also searches the parent map, so a stroke bound only there still resolves.
	    value = (String) inputMap.get( (KeyStroke) inputStroke );
	} else if( inputStroke instanceof MouseStroke ) {
	    value = mappedMouseListener.get( (MouseStroke) inputStroke );
	}
	return value;
    }
    
    // **************************************************************************
    public void remove( Object inputStroke ) {
	if( inputStroke instanceof KeyStroke ) {
	    // Removes the binding only from this InputMap and not from a parent, so a parent binding
	    // can still answer get afterwards.
	    inputMap.remove( (KeyStroke) inputStroke );
	} else if( inputStroke instanceof MouseStroke ) {
	    mappedMouseListener.remove( (MouseStroke) inputStroke );
	}
    }

    // **************************************************************************
    public void setInputMap( InputMap value ) {
	// Null installs an empty map, which drops all key bindings.
	if( value == null ) {
	    inputMap = new InputMap();
	} else {
	    inputMap = value;
	}
    }
    // **************************************************************************
    public InputMap getInputMap() {
	return inputMap;
    }
    
    // **************************************************************************
    public void setMappedMouseListener( MappedMouseListener value ) {
	// Null installs an empty listener, which drops all mouse bindings.
	if( value == null ) {
	    mappedMouseListener = new MappedMouseListener();
	} else {
	    mappedMouseListener = value;
	}
    }
    // **************************************************************************
    public MappedMouseListener getMappedMouseListener() {
	return mappedMouseListener;
    }
    
    // **************************************************************************
    public void setGroupName( String value ) {
	groupName = value;
    }
    // **************************************************************************
    public String getGroupName() {
	return groupName;
    }
    
    // **************************************************************************
    public int getDebugLevel() {
	return debugLevel;
    }
    // **************************************************************************
    public void setDebugLevel( int value ) {
	debugLevel = value;
    }

}
