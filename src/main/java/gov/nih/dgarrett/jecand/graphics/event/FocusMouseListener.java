/*
 * Forwards mouse events to an optional MappedMouseListener, and gives keyboard focus to an
 * ImagePane when the pointer enters it. Every handler ignores a null event and forwards nothing
 * while no delegate is set. Drag and move events reach the delegate only when it reports interest
 * in motion. mouseMoved also records the last pointer position, which getMousePos returns.
 * debugLevel gates console tracing at thresholds of 20 and 50.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * A component that is to have focus and receive keystrokes should have this
 * FocusMouseListener attached to it.
 * <br>Further there is a MappedMouseListener attached to the FocusMouseListener.
 */
public class FocusMouseListener extends MouseInputAdapter implements WithDebugLevel {
    
    /**
     * Last x and y from mouseMoved, in the event source's coordinates; getMousePos hands out this
     * same array, so holders see later updates and can change it. Drags do not update it.
     */
    private int[] mousePos = {0,0};
    private MappedMouseListener mappedMouseListener = null;
    protected int debugLevel = 0;
    
    // *************************************************************************
    public int[] getMousePos() {
	return mousePos;
    }
    
    // *************************************************************************
    public void setMappedMouseListener( MappedMouseListener listener ) {
	// Level 20 and above traces setting the listener and clicks; tracing of presses and entries
	// needs 50.
	if( debugLevel >= 20 ) {
	    System.out.println( "FocusMouseListener@setMappedMouseListener" );
	}
	// A null listener is ignored, so once a delegate is set this method cannot clear it.
	if( listener == null ) {
	    return;
	}
	if( debugLevel >= 20 ) {
	    System.out.println( "   listener= " + listener );
	}
	mappedMouseListener = listener;
    }
    
    // *************************************************************************
    public MappedMouseListener getMappedMouseListener() {
	return mappedMouseListener;
    }
    
    // *************************************************************************
    public void mouseClicked( MouseEvent e ) {
	if( debugLevel >= 20 ) {
	    System.out.println( "FocusMouseListener@mouseClicked: e= " + e );
	}
	if( e == null ) {
	    return;
	}
	if( debugLevel >= 20 ) {
	    System.out.println( "FocusMouseListener@mouseClicked: mappedMouseListener= " + mappedMouseListener );
	}
	if( mappedMouseListener != null ) {
	    mappedMouseListener.mouseClicked( e );
	}
    }
    
    // *************************************************************************
    public void mousePressed( MouseEvent e ) {
	if( debugLevel >= 50 ) {
	    System.out.print( "FocusMouseListener@mousePressed: e= " + e );
	}
	if( e == null ) {
	    return;
	}
	if( mappedMouseListener != null ) {
	    mappedMouseListener.mousePressed( e );
	}
    }
    
    // *************************************************************************
    public void mouseReleased( MouseEvent e ) {
	if( e == null ) {
	    return;
	}
	if( mappedMouseListener != null ) {
	    mappedMouseListener.mouseReleased( e );
	}
    }
    
    // *************************************************************************
    public void mouseEntered( MouseEvent e ) {
	if( debugLevel >= 50 ) {
	    System.out.print( "FocusMouseListener@mouseEntered: e= " + e );
	}
	if( e == null ) {
	    return;
	}
	Component c = e.getComponent();
	// Focus is requested only for an ImagePane, so its keystrokes arrive without a click; the
	// boolean result is only logged.
	if( c != null && c instanceof ImagePane ) {
	    boolean isOK = c.requestFocusInWindow();
	    if( debugLevel >= 50 ) {
		System.out.println( "   Focus isOK= " + isOK );
		System.out.println( "       For lp= " + c );
		System.out.println( );
	    }
	}
	if( debugLevel >= 50 ) {
	    System.out.println( "   NO Focus" );
	    System.out.println( "       For Component= " + c );
	    System.out.println( );
	}
	if( mappedMouseListener != null ) {
	    mappedMouseListener.mouseEntered( e );
	}
    }
    
    // *************************************************************************
    public void mouseExited( MouseEvent e ) {
	if( e == null ) {
	    return;
	}
	if( mappedMouseListener != null ) {
	    mappedMouseListener.mouseExited( e );
	}
    }
    
    // *************************************************************************
    public void mouseDragged( MouseEvent e ) {
	if( e == null ) {
	    return;
	}
	// Drag events reach the delegate only when it reports interest in motion.
	if( mappedMouseListener != null && mappedMouseListener.isInterestedInMotion() ) {
	    mappedMouseListener.mouseDragged( e );
	}
    }
    
    // *************************************************************************
    public void mouseMoved( MouseEvent e ) {
	if( e == null ) {
	    return;
	}
	// The position is stored before the interest check, so it stays current even when no delegate
	// wants motion.
	mousePos[0] = e.getX();
	mousePos[1] = e.getY();
	if( mappedMouseListener != null && mappedMouseListener.isInterestedInMotion() ) {
	    mappedMouseListener.mouseMoved( e );
	}
    }
    
   // *************************************************************************
    public int getDebugLevel() {
	return debugLevel;
    }
    // *************************************************************************
    public void setDebugLevel( int value ) {
	debugLevel = value;
    }
}
