/*
 * A callback interface that receives each PeakPickEvent through reportPeak.
 */
package gov.nih.dgarrett.nmr.peak.event;

import java.util.EventListener;

public interface PeakPickListener extends EventListener {
    public void reportPeak ( PeakPickEvent e );
}
