package gov.nih.dgarrett.jecand.io;

import java.io.Reader;

/**
 * Implementations return null, not an exception, when no Reader opens.
 */
public interface ReaderSource {
	
	/**
     * Build a Reader to this ReaderSource.
     * 
     * @return A Reader if Reader can be opened, otherwise null
     **/
	abstract Reader openReader();

	/**
     * See if Reader can be opened
     * 
     * @return true if data can be read from the Reader, otherwise false
     **/
	abstract boolean canRead();

}
