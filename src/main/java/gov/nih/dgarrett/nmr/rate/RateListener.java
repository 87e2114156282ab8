/*
 * Plugs Rate into ProfileListener by making its profile factory create Rate objects, so each
 * profile it builds is a Rate.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.expSeries.ProfileListener;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;

import java.beans.PropertyChangeListener;

public class RateListener extends ProfileListener implements PropertyChangeListener, WithDebugLevel {
	
	protected ProfilePeaks newProfilePeaks() { return new Rate(); }

}
