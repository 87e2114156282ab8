package gov.nih.dgarrett.jecand.io;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * OutputStream implementation to send String data to a Document
 */
public class DocumentOutputStream extends OutputStream {
	
	/**Instance of Document to get bytes!*/
	protected Document document = null;
	
	/**Flag set when closed.  All writes will be ignored */
	protected boolean closed = false;
	
	/**String name of Character set to use.*/
	protected String charSetName = "ISO-8859-1";

	/**Constructor */
	public DocumentOutputStream(Document value) {
		document = value;
	}
	
	/**
	 * Append a single byte to the document as a character.
	 * @param i
	 * @throws IOException
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int i) throws IOException {
		// Writes after close are dropped silently instead of touching the released document.
		if (closed) return;
		try {
			// Keeps the low 8 bits and maps each byte straight to a char 0..255, ignoring
			// charSetName; for example 0x1FF becomes 0xFF.
			i = i & 0x00FF;
			document.insertString(document.getLength(), new String(""+ (char)i), null);
		} catch (BadLocationException e) {
			System.out.println("DocumentOutputStream.write:  Bad Location");
			System.out.println("   "+e);
			e.printStackTrace(System.out);
		}
	}
	/**
	 * Append bytes to the document, decoded with charSetName.
	 * @param byteBuff
	 * @param off
	 * @param len
	 * @throws IOException
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] byteBuff, int off, int len) throws IOException {
		// Null buffers and out-of-range offsets are ignored rather than raising an exception.
		if ((closed) || (null == byteBuff) || 
				(off < 0) || ((off+len) > byteBuff.length))  return;
		// Unlike write(int), this path decodes with charSetName.
		String buff = new String(byteBuff, off, len, charSetName); 
		try {
			document.insertString(document.getLength(), buff, null);
		} catch (BadLocationException e) {
			System.out.println("DocumentOutputStream.write:  Bad Location");
			System.out.println("   "+e);
			e.printStackTrace(System.out);
		}
	}

	
	/**
	 * close stream
	 * @see java.io.OutputStream#close()
	 */
	public void close() {
		// The document reference is released, and the stream cannot be reopened.
		document = null;
		closed = true;
	}
	
	/**
	 * whether closed or not
	 * @return
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * @param value
	 */
	public void setCharSetName(String value) {
		charSetName = value;
	}

	/**
	 * @return
	 */
	public String getCharSetName() {
		return charSetName;
	}

}
