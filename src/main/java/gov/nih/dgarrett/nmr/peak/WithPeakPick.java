/*
 * Declares getter and setter access to a single PeakPick.
 */
package gov.nih.dgarrett.nmr.peak;

public interface WithPeakPick {

    void setPeakPick(PeakPick peakPick);
    PeakPick getPeakPick();
    
}
