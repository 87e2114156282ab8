/*
 * Profile listener whose only change is that each new profile it creates is a CouplingConstant, so
 * those profiles compute coupling values as peaks are added.
 */
package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.expSeries.ProfileListener;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;

import java.beans.PropertyChangeListener;

public class CouplingConstantListener extends ProfileListener implements 
        PropertyChangeListener, WithDebugLevel {


    
    protected ProfilePeaks newProfilePeaks() {
        return (ProfilePeaks) (new CouplingConstant());
    }


}
