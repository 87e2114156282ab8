/*
 * A Swing action that turns peak-picking chain links on or off for one project. When it is fired
 * from a button, actionPerformed reads the button's selected state and takes the event's action
 * command as the project name. It passes both to updatePeakPickAC once for each of the six chains
 * held in the fields. That method walks the chain and sets the enabled flag on every link whose
 * name matches. Chains are supplied through the setters, and any chain left null is skipped.
 */
package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.actions.ChainableAction;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

public class SetPeakACLinkEnabled extends AbstractAction implements Action {
    protected PeakPickActionChain addPeakOptimizeAC = null;
    protected PeakPickActionChain addPeakNoOptimizeAC = null;
    protected PeakPickActionChain movePeakOptimizeAC = null;
    protected PeakPickActionChain movePeakNoOptimizeAC = null;
    protected PeakPickActionChain delPeakOptimizeAC = null;
    protected PeakPickActionChain delPeakNoOptimizeAC = null;

    public void actionPerformed(ActionEvent actionEvent) {
        // The inherited AbstractAction enabled flag gates the whole action, so a disabled action
        // ignores events.
        if (!( enabled && ( null != actionEvent ) )) { return; }

        Object                     obj       = actionEvent.getSource();
        String                     projectName    = actionEvent.getActionCommand();

        // The source must be an AbstractButton, because its selected state becomes the new link
        // state. A missing command leaves nothing to match against.
        if (    ( null == obj )
             || ( null == projectName )
             || !( obj instanceof AbstractButton ) ) {
            return;
        }

        boolean                    isSelected = ((AbstractButton) obj).isSelected();

        // The six updates do not depend on one another, so their order does not matter. A null
        // chain makes its call return at once.
        updatePeakPickAC( addPeakOptimizeAC   , isSelected, projectName );
        updatePeakPickAC( addPeakNoOptimizeAC , isSelected, projectName );
        updatePeakPickAC( movePeakOptimizeAC  , isSelected, projectName );
        updatePeakPickAC( movePeakNoOptimizeAC, isSelected, projectName );
        updatePeakPickAC( delPeakOptimizeAC   , isSelected, projectName );
        updatePeakPickAC( delPeakNoOptimizeAC , isSelected, projectName );
    }


    /**
     * updatePeakPickAC  - This method will make the action chain links within peakPickAC the same
     *                     enabled status as isEnabled.  Each action chain links are inspected to look
     *                     for a match.
     *
     * @param peakPickAC       - the action chain to check.
     * @param isEnabled        - the state to make the matches.
     * @param projectName      - the target project
     */
    protected void updatePeakPickAC(
        PeakPickActionChain peakPickAC,
        boolean isEnabled,
        String projectName) {

        if (    ( null == peakPickAC )
             || ( null == projectName ) ) { return; }


        ChainableAction                 link      = null;
        Iterator<ChainableAction>       iter      = peakPickAC.iterator();
        String                          linkName  = null;

        while ( iter.hasNext() ) {
            link = iter.next();
            // The name is reset on each pass so that a link of any other type keeps a null name.
            // projectName.equals(null) is false, so such a link is left untouched.
            linkName = null;

            // A plain PeakLink is matched by its project name. A nested PeakPickActionChain is
            // matched by its subset-view alias, and its own link flag is set as one unit.
            if ( link instanceof PeakLink )
                linkName = ( (PeakLink) link ).getProjectName();
            else if ( link instanceof PeakPickActionChain )
                linkName = ( (PeakPickActionChain) link ).getAliasNameForSubsetView();


            // The match is exact and case-sensitive. Every matching link is changed, not only the
            // first one found.
            if ( projectName.equals( linkName ) )  {
                link.setLinkEnabled( isEnabled );
            }
        }
    }


    /**
     * Each chain field stays null until its setter is called.
     */
    public PeakPickActionChain getAddPeakOptimizeAC() { return addPeakOptimizeAC; }
    public void setAddPeakOptimizeAC( PeakPickActionChain value) { addPeakOptimizeAC = value; }

    public PeakPickActionChain getAddPeakNoOptimizeAC() { return addPeakNoOptimizeAC; }
    public void setAddPeakNoOptimizeAC( PeakPickActionChain value) { addPeakNoOptimizeAC = value; }

    public PeakPickActionChain getMovePeakOptimizeAC() { return movePeakOptimizeAC; }
    public void setMovePeakOptimizeAC( PeakPickActionChain value) { movePeakOptimizeAC = value; }

    public PeakPickActionChain getMovePeakNoOptimizeAC() { return movePeakNoOptimizeAC; }
    public void setMovePeakNoOptimizeAC( PeakPickActionChain value) { movePeakNoOptimizeAC = value; }

    public PeakPickActionChain getDelPeakOptimizeAC() { return delPeakOptimizeAC; }
    public void setDelPeakOptimizeAC( PeakPickActionChain value) { delPeakOptimizeAC = value; }

    public PeakPickActionChain getDelPeakNoOptimizeAC() { return delPeakNoOptimizeAC; }
    public void setDelPeakNoOptimizeAC( PeakPickActionChain value) { delPeakNoOptimizeAC = value; }
}
