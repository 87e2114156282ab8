package gov.nih.dgarrett.jecand.io;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * An OutputStream that appends the written data as text to a
 * Document.
 */
public class DocumentOutputStream extends OutputStream {

   /** The document to receive the OutputStream data. */
   protected Document document = null;

   /** The flag to indicate the stream was closed. */
   protected boolean closed = false;

   /** The character set name. */
   protected String charSetName = "UTF-8";

    /**
     * Construct the stream to connect the OutputStream to the
     * Document.
     *
     * @param value The document to be associated with this class.
     */
   public DocumentOutputStream(
      final Document value) {
      document = value;
   }

   /**
    * Write a single byte of character data to the stream.  A
    * convenient, but inefficient operation.
    *
    * @param b The byte to communicate to the stream.
    *
    * @throws IOException Signals that an I/O exception has
    *         occurred.
    */
   @Override
   public void write(
      int b)
   throws IOException {
      // Writes after close are dropped silently, with no exception.
      if (closed) {
         return;
      }
      try {
         // Only the low 8 bits are kept, and the byte becomes the character with that code,
         // ignoring charSetName. For example, -61 becomes 195. A multi-byte character written one
         // byte at a time shows up as several characters.
         b &= 0x000000FF;
         document.insertString(
            document.getLength(),
            String.valueOf((char) b),
            null);
      }
      catch (BadLocationException e) {
         System.out.println("DocumentOutputStream.write:  Bad Location");
         System.out.println("   " + e);
         e.printStackTrace(System.out);
      }
   }

   /**
    * Write an array of character data to the stream.  An efficient
    * operation.
    *
    * @param byteBuff Byte array with characters to write to the
    *        document.
    * @param indx The index within the array
    * @param length The length of the data in the array
    *
    * @throws IOException Signals that an I/O exception has
    *         occurred.
    */
   @Override
   public void write(
      byte[] byteBuff,
      int indx,
      int length)
   throws IOException {
      // A null array or an out-of-range start or end is ignored instead of raising an exception.
      if (closed     ||
          null == byteBuff    ||
          indx < 0    ||
          indx + length > byteBuff.length) {
         return;
      }

      // Each call is decoded on its own, so a multi-byte character split across two calls is not
      // rejoined.
      String buff = new String(byteBuff, indx, length, charSetName);

      try {
         // Text is always appended at the current end of the document.
         document.insertString(
            document.getLength(),
            buff,
            null);
      }
      catch (BadLocationException e) {
         System.out.println("DocumentOutputStream.write:  Bad Location");
         System.out.println("   " + e);
         e.printStackTrace(System.out);
      }
   }

   /**
    * Closes an output stream that is assigned to a Document.  The
    * host closure of the channel is skipped.
    */
   @Override
   public void close() {
      // The document reference is released here, and the closed flag then turns every later write
      // into a no-op.
      document = null;
      closed = true;
   }

   /**
    * Return the substate of the stream.
    *
    * @return the closed
    */
   public boolean isClosed() {
      return closed;
   }

   /**
    * Sets the character set name used to decode the written bytes.
    * If no name is set the default is UTF-8. If writing Ascii text,
    * then Latin1 may be a good choice for setting this value.
    *
    * @param value The new character set name
    */
   public void setCharSetName(
      final String value) {
      charSetName = value;
   }

   /**
    * Gets the character set name used to decode the written bytes.
    * If no name is set the default is UTF-8. If writing Ascii text,
    * then Latin1 may be a good choice for setting.
    *
    * @return The character set name, where the default value is
    *         UTF-8.
    */
   public String getCharSetName() {
      return charSetName;
   }
}
