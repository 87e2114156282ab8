package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Sequentially invoke WindowListener.windowClosing of all WindowListener added to frame.
 * <p>
 * Exit with 0 return code unless default window operation is dispose or hide, or if <code>frame</code> is null.
 * <p>
 * Set <code>frame</code> visibility false if default window operation is dispose or hide.
 * Also dispose object if default window operation is dispose.
 * 
 * see java.awt.event.WindowEvent
 * see java.awt.event.WindowListener
 * 
 */
public class CloseFrame extends AbstractAction implements WithDebugLevel {

    /*********************
     * Attributes
     ********************/

    protected JFrame frame = null;

    protected int debugLevel = 0;


    /*********************
     * Methods
     ********************/

    /**
     * Constructor
     */
    public CloseFrame() {
    }


    /**
     * Constructor
     */
    public CloseFrame( final String name ) {
        super(name);
    }


    /**
     * Call awt.Frame listeners windowClosing methods
     */
    public void actionPerformed( final ActionEvent actionEvent ) {

        // Debug output only. The source's window ancestor is printed to compare with frame and is
        // not used otherwise.
        if ( debugLevel >= 20 ) {
            System.out.println("CloseFrame.actionPerformed: Action.NAME= " +
                    (String) getValue(Action.NAME));
            System.out.println("   frame:   " + frame);
            Window aWindow = null;
            final Object source = actionEvent.getSource();
            if ( source instanceof Component ) {
                aWindow = SwingUtilities.getWindowAncestor(((Component) source));
            }
            System.out.println("   source is a: " + ObjectFactory.className(source));
            System.out.println("   aWindow: " + aWindow);
            System.out.println("   (frame == aWindow): " + (frame == aWindow));
        }

        WindowListener windowListeners[] = null;

        // With no frame set, no listener is called and the process exits with status 0.
        if ( null != frame ) {
            windowListeners = frame.getWindowListeners();
            // The event is handed straight to each listener on the calling thread, not posted to
            // the event queue. Listeners run in the order getWindowListeners returns them.
            final WindowEvent event = new WindowEvent(frame,
                    WindowEvent.WINDOW_CLOSING, (Window) null, 0, 0);
            for (int i = 0; i < windowListeners.length; i++) {
                windowListeners[i].windowClosing(event);
            }

            // This is read only after every listener has run, so a listener that changes the
            // default close operation decides what happens next.
            final int closeOperation = frame.getDefaultCloseOperation();
            // Every other close operation, including DO_NOTHING_ON_CLOSE and EXIT_ON_CLOSE, falls
            // through to System.exit.
            if (WindowConstants.DISPOSE_ON_CLOSE == closeOperation ||
                    WindowConstants.HIDE_ON_CLOSE == closeOperation) {
                frame.setVisible(false);
                if (WindowConstants.DISPOSE_ON_CLOSE == closeOperation) {
                    frame.dispose();
                }
                // Returning here is the only way to skip the exit below.
                return;
            }
        }

        System.exit(0);
    }


    public JFrame getFrame() {
        return frame;
    }


    public void setFrame( final JFrame value ) {
        frame = value;
    }


    /****************************
     * Implements WithDebugLevel
     ****************************/

    /**
     * DebugLevel for purposes of printing debug messages
     */
    public int getDebugLevel() {
        return debugLevel;
    }


    /**
     * DebugLevel for purposes of printing debug messages
     */
    public void setDebugLevel( final int value ) {
        debugLevel = value;
    }
}
