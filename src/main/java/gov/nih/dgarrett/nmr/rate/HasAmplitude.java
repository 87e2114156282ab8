/*
 * Exposes a fitted amplitude and its error; Rate checks for this interface before it reads them.
 */
package gov.nih.dgarrett.nmr.rate;

public interface HasAmplitude {
	public double getAmplitude();
	public double getAmplitudeError();
}
