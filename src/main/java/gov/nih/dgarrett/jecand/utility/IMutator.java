package gov.nih.dgarrett.jecand.utility;

/**
 * Callers use the returned object; the interface does not say whether it is the argument itself.
 */
public interface IMutator {
	/** single use mutation facility */
	public Object mutate(Object mutable);
}
