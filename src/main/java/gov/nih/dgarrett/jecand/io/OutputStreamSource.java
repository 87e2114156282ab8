package gov.nih.dgarrett.jecand.io;

import java.io.OutputStream;

/**
 * Implementations signal that no stream can be opened by returning null, not by throwing.
 */
public interface OutputStreamSource {
	
	/**
     * Build an OutputStream to this OutputStreamSource.
     * 
     * @return An OutputStream if OutputStream can be opened, otherwise null
     **/
	abstract OutputStream openOutputStream();

	/**
     * See if OutputStream can be built and is writable
     * 
     * @return true if stream can be written, otherwise false
     **/
	abstract boolean canWrite();

}
