package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.expSeries.ProfileListener;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;

import java.beans.PropertyChangeListener;

/** Listen to the peak container and automatically 
* update the rate table. 
*
*<p>  This listener creates one Rate for each unique
*   key in the observed PeakPicks.
*<p>
*See Also: PeakPick, PeakContainer, DataModel, RateTable
*/

public class RateListener extends ProfileListener implements 
                                   PropertyChangeListener, WithDebugLevel{

	/**
	 * Factory hook, so each new key in the observed peaks gets a Rate that refits as peaks are
	 * added or removed.
	 */
	protected ProfilePeaks newProfilePeaks(){ return new Rate(); }
}
