package gov.nih.dgarrett.jecand.io;

import java.io.InputStream;

/**
 * Implementations signal that no stream can be opened by returning null, not by throwing.
 */
public interface InputStreamSource {
	
	/**
     * Build an InputStream to this InputStreamSource.
     * 
     * @return An InputStream if InputStream can be opened, otherwise null
     **/
	abstract InputStream openInputStream();

	/**
     * See if InputStream can be built and is readable
     * 
     * @return true if stream can be read, otherwise false
     **/
	abstract boolean canRead();

}
