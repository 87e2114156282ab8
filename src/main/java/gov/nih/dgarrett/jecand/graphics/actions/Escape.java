package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.nmr.graphics.MovePeakBuffer;

import java.awt.event.ActionEvent;

/** Input mode action that also clears the
    {@link MovePeakBuffer}, if one is set.
*/
public class Escape
    extends AbstractInputModeAction
{
    protected MovePeakBuffer movePeakBuffer = null;

    public Escape ()
    {
        super();
    }


    public Escape (java.lang.String object)
    {
        super(object);
    }


    /** Respond to the {@link #actionPerformed(ActionEvent)} message
        by {@link MovePeakBuffer#clear(boolean)}
        , if the {@link #getMovePeakBuffer()} is not <b>null</b>.
    */
    public void actionPerformed(ActionEvent object)
    {
        super.actionPerformed(object);
        if (null!=movePeakBuffer)
            movePeakBuffer.clear(true);
    }


    /** We do not trigger anything else, so this method returns
        <b>null</b>
    */
    public ActionEvent triggeredActionEvent(ActionEvent object)
    {
        // Returning null means no follow-on action is fired.
        return null;
    }


    public void setMovePeakBuffer (gov.nih.dgarrett.nmr.graphics.MovePeakBuffer object)
    {
        this.movePeakBuffer = object;
    }


    public gov.nih.dgarrett.nmr.graphics.MovePeakBuffer getMovePeakBuffer ()
    {
         return movePeakBuffer;
    }

}
