package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.MappedAction;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.MappedRegionsDisplayed;
import gov.nih.dgarrett.jecand.graphics.PaneUtilities;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;

/** This {@link Action} doesn't do the viewing itself.  It passes
    it to the {@link #actionMap} for the {@link ImagePane} that is
    the source (or owner of the source) of the Action.
    <p>
    The two maps should control the same {@link RegionsDisplayed}
*/
public abstract class DisplayXYAction
    extends AbstractAction
    implements Action
{
    /**
     * Both maps must be set before actionPerformed runs, because they are dereferenced once an
     * ImagePane is found.
     */
    protected MappedRegionsDisplayed regionsMap = null;
    protected MappedAction actionMap = null;
    protected ImagePane imagePane = null;
    protected int debugLevel = 0;


    public DisplayXYAction ()
    {}

    public DisplayXYAction (String actionName)
    {
        super(actionName);
    }


    /** Return the {@link ActionEvent} to pass to the mapped
        {@link Action} of the active {@link ImagePane}, or
        <b>null</b> if nothing is to be done.
    */
    public abstract ActionEvent getDisplayEvent(RegionsDisplayed rd);



    /**
     * Resolves the target ImagePane from the event source, looks it up by name in both maps, and
     * forwards the subclass's event to the mapped Action.
     */
    public void actionPerformed (ActionEvent object)
    {

         if (debugLevel >= 30)
        {
            System.out.println("DisplayXYAction.actionPerformed:  class is "+getClass().getName());
            System.out.println("   source is a "+ObjectFactory.className(object.getSource()));
        }
        Object source = object.getSource();
        // Any source that is not a JComponent, including null, ends the action with an exception
        // rather than a silent return.
        if (null == source || !(source instanceof JComponent))
        {
            throw new IllegalStateException("source of actionEvent must NOT be null");
        }

        // Reset on every call, so a source with no active pane leaves null here instead of the
        // pane from an earlier event.
        imagePane = null;
        if (source instanceof ImagePane)
        {
            imagePane = (ImagePane) source;
        }
        else if (source instanceof Component)
        {
            // Find the Frame for that window,
            //   then the active ImagePane in that Frame.
            JFrame frame = PaneUtilities.getFrame((Component)source);
            imagePane = PaneUtilities.activeImagePane(frame);
        }
        // No pane means nothing to display, which is not an error.
        if (null == imagePane)
            return;

        // Both maps are keyed by the pane's name; a pane missing from either map makes the action
        // a no-op.
        RegionsDisplayed rd = regionsMap.get(imagePane.getName());
        Action action = actionMap.get(imagePane.getName());

        if (null == rd || null == action)
        {
            return;
        }

        // The subclass decides the move; null means no move is possible, so the mapped Action is
        // not called.
        ActionEvent dre = getDisplayEvent(rd);
        if (null != dre )
            action.actionPerformed(dre);
    }


    public void setRegionsMap (MappedRegionsDisplayed object)
    {      this.regionsMap = object;    }


    public MappedRegionsDisplayed getRegionsMap ()
    {
         return this.regionsMap;
    }


    public void setActionMap (MappedAction object)
    {      this.actionMap = object;    }


    public MappedAction getActionMap ()
    {
         return actionMap;
    }



    public int getDebugLevel ()
    {
         return this.debugLevel;
    }


    public void setDebugLevel (int object)
    {      this.debugLevel = object;    }
}
