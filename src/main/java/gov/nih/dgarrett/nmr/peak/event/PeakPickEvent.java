/*
 * An event that carries a source object and an optional PeakPick, which can be read with
 * getPeakPick and replaced with setPeakPick.
 */
package gov.nih.dgarrett.nmr.peak.event;

import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.WithPeakPick;

import java.util.EventObject;

public class PeakPickEvent extends EventObject implements WithPeakPick {
    
    /**
     * property peakPick; <BR>
     **/
    protected PeakPick peakPick = null;

    public PeakPickEvent( Object src ) {
      // The cast selects the two-argument constructor, which leaves peakPick null.
      this( src, (PeakPick)null );
    }
    
    public PeakPickEvent( Object source, PeakPick value ) {
	// EventObject rejects a null source with IllegalArgumentException.
	super( source );
	this.peakPick = value;
    }
    
    public PeakPick getPeakPick()  {
	return( this.peakPick );
    }
    public void setPeakPick( PeakPick value ) {
	this.peakPick = value;
    }
    
}
