/*
 * Closes a configured JFrame the way a window close would, or else ends the program.
 * actionPerformed first calls windowClosing on each of the frame's listeners with a synthetic
 * event. It then hides the frame, and also disposes it, when the frame's default close operation
 * asks for that. Otherwise, and whenever no frame is set, it calls System.exit(0). At debug level
 * 5 or above it prints the frame, the event source and whether the source's window is that frame.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/** Closes the {@link JFrame}, notifying its window listeners.
    If there is no frame, or the frame is not hidden or disposed
    on close, the program exits.
*/
public class Exit
    extends AbstractAction
    implements WithDebugLevel
{
    protected JFrame frame = null;
    protected int debugLevel = 0;



    public Exit ()
    {}

    public Exit (String actionName)
    {
        super(actionName);
    }


    public void actionPerformed(ActionEvent object)
    {
          if (this.debugLevel >= 5)
        {
            System.out.println
                ("Exit@actionPerformed: Action.NAME= " +(String ) getValue(NAME));
            System.out.println("   frame:   "+frame);
            Window window = null;
            Object source = object.getSource();
            if (source instanceof Component)
                window = SwingUtilities.getWindowAncestor((Component ) source);

            System.out.println
                ("   source is a: "+ObjectFactory.className(source));
            System.out.println("   aWindow: "+window);
            System.out.println("   (frame == aWindow): "+(frame == window));
        }

        WindowListener[] listeners = null;
        if (null == frame)
            ;
        else
        {
            listeners = frame.getWindowListeners();

            // The event is built by hand and delivered straight to each listener rather than
            // posted to the event queue. All listeners therefore run before the close operation is
            // checked.
            WindowEvent windowEvent
                = new WindowEvent
                    (frame, WindowEvent.WINDOW_CLOSING, (Window ) null, 0,0);
            for (int i=0; i < listeners.length; i++)
                listeners[i].windowClosing(windowEvent);
            int defaultCloseOperation
                = frame.getDefaultCloseOperation();
            // Only hide and dispose keep the program running. DO_NOTHING_ON_CLOSE and
            // EXIT_ON_CLOSE both fall through to System.exit(0).
            if ((defaultCloseOperation== WindowConstants.HIDE_ON_CLOSE)
                || (defaultCloseOperation== WindowConstants.DISPOSE_ON_CLOSE))
            {
                frame.setVisible(false);
                if (defaultCloseOperation== WindowConstants.DISPOSE_ON_CLOSE)
                    frame.dispose();
 
                return;
            }

        }
        // Status 0 is used both when no frame is set and when the close operation does not hide or
        // dispose.
        System.exit(0);
    }


    public JFrame getFrame ()
    {
         return this.frame;
    }

    /**
     * The frame set here is the one closed; with none set, the action always exits.
     */
    public void setFrame (javax.swing.JFrame object)
    {      this.frame = object;    }

    public int getDebugLevel ()
    {
         return this.debugLevel;
    }


    public void setDebugLevel (int object)
    {      this.debugLevel = object;    }

}
