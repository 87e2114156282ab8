package gov.nih.dgarrett.jecand.utility;

/**
 * Common interface used for generating keys
 * */

public interface KeyGen {

	/**
	 * Get a key value
	 *
	 * return a key
	 *
	 * */

	String getKey();

}
