package gov.nih.dgarrett.jecand.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Static helpers that open or write text files. Every failure is printed to System.out and shows
 * up as a null return or a silent return, never as an exception.
 */
public class TextFiles {

  /**
   * Default charset for the overloads without one. It maps chars 0-255 one-to-one to single bytes.
   */
  static public Charset LATIN1 = Charset.forName("ISO-8859-1");

  public static void writeNewFile(String fileName, String text) {
    // The cast selects the four-argument overload. A null path makes new File(null, fileName)
    // resolve fileName on its own.
    writeNewFile((String)null, fileName, text, LATIN1);
  }

  public static void writeNewFile(String path, String fileName, String text) {
    writeNewFile(path, fileName, text, LATIN1);
  }

  public static void writeNewFile(String path, String fileName, 
                                  String text, Charset charSet) {

    // Null input writes nothing and prints nothing.
    if ((null == fileName) || (null == text)  || (null == charSet)) {
      return;
    }

    // Charset.encode replaces characters it cannot map, so text outside the charset is written
    // with replacement bytes, not rejected.
    ByteBuffer bb = charSet.encode(text);

    FileOutputStream outStream = null;
    try {
      // FileOutputStream truncates an existing file of the same name.
      outStream = new FileOutputStream(new File(path, fileName));
    } catch (IOException e) {
      System.out.println("TextFiles.writeNewFile:");
      System.out.println("   path:       " + path);
      System.out.println("   fileName:   " + fileName);
      e.printStackTrace(System.out);
      return;
    }
    if (null == outStream) {
      return;
    }
    FileChannel channel = outStream.getChannel();

    try {
      channel.write(bb);
    } catch (IOException e) {
      System.out.println("TextFiles.writeNewFile:");
      System.out.println("   bb:   " + bb);
      e.printStackTrace(System.out);
      try {
        outStream.close();
      } catch (IOException e2) {
        e2.printStackTrace(System.out);
      }
      return;
    }

    try {
      // Closing the channel obtained from getChannel also closes its stream; the second close then
      // has nothing to do.
      channel.close();
      outStream.close();
    } catch (IOException e) {
      System.out.println("TextFiles.writeNewFile:");
      System.out.println("   Unable to close");
      e.printStackTrace(System.out);
      return;
    }
  }

  public static BufferedWriter newBufferedWriter(String fileName) {
    return newBufferedWriter((String)null, fileName, LATIN1);
  }

  public static BufferedWriter newBufferedWriter(String path, String fileName) {
    return newBufferedWriter(path, fileName, LATIN1);
  }

  public static BufferedWriter newBufferedWriter(String path, String fileName, 
                                                 Charset charSet) {
    if ((null == fileName) || (null == charSet)) {
      return null;
    }

    FileOutputStream outStream = null;
    FileChannel channel = null;
    Writer channelWriter = null;
    try {
      outStream = new FileOutputStream(new File(path, fileName));
      channel = outStream.getChannel();
      // An encoder from newEncoder reports unmappable characters, so unlike writeNewFile the
      // writer throws on them. -1 leaves the buffer size to the library.
      channelWriter = Channels.newWriter(channel, charSet.newEncoder(), -1);
    } catch (IOException e) {
      System.out.println("TextFiles.writeNewFile:");
      System.out.println("   path:       " + path);
      System.out.println("   fileName:   " + fileName);
      e.printStackTrace(System.out);
      return null;
    }
    if (null == outStream) {
      return null;
    }

    // The caller owns the writer and must close it, or buffered text is never flushed.
    return new BufferedWriter(channelWriter);
  }

  /**
   * A close failure is printed and swallowed.
   */
  protected void closeBufferedWriter(BufferedWriter bw) {
    if (null == bw) {
      return;
    }
    try {
      bw.close();
    } catch (IOException e) {
      System.out.println("TextFiles.closeBufferedWriter:");
      System.out.println("   Unable to close");
      e.printStackTrace(System.out);
      return;
    }
  }


  /** Create a file reader.
   *
   *  The text file is open using the ISO-8859-1 character set.
   *
   *  @param fileName     The filename for the file to be open.
   */
  public static LineNumberReader newLineNumberReader(String fileName) {
    return newLineNumberReader((String)null, fileName, LATIN1);
  }

  /** Create a file reader.
   *
   *  The text file is open using the ISO-8859-1 character set.
   *
   *  @param path         The directory where the file is located. If this is
   *                      <Code>null</Code>, the file is assumed to be in the
   *                      current directory.
   *  @param fileName     The filename for the file to be open.
   */
  public static LineNumberReader newLineNumberReader(String path, 
                                                     String fileName) {
    return newLineNumberReader(path, fileName, LATIN1);
  }

  /** Create a file reader.
   *
   *  @param path         The directory where the file is located. If this is
   *                      <Code>null</Code>, the file is assumed to be in the
   *                      current directory.
   *  @param fileName     The filename for the file to be open.
   *  @param charSet      Definition of the character encoding used in the file.
   */
  public static LineNumberReader newLineNumberReader(String path, 
                                                     String fileName,
                                                     Charset charSet) {
    if ((null == fileName) || (null == charSet)) {
      return null;
    }

    FileInputStream inStream = null;
    FileChannel channel = null;
    Reader channelReader = null;
    try {
      inStream = new FileInputStream(new File(path, fileName));
      channel = inStream.getChannel();
      // With ISO-8859-1 every byte value decodes, so the reporting decoder never sees malformed
      // input; other charsets may throw while reading.
      channelReader = Channels.newReader(channel, charSet.newDecoder(), -1);
    } catch (IOException e) {
      System.out.println("TextFiles.newLineNumberReader:");
      System.out.println("   path:       " + path);
      System.out.println("   fileName:   " + fileName);
      e.printStackTrace(System.out);
      return null;
    }
    if (null == inStream) {
      return null;
    }

    // The caller owns the reader and must close it to release the file.
    return new LineNumberReader(channelReader);
  }

  /** Close a <Code>LineNumberReader</Code>.
   *
   *  This does not check if the reader allows multiple
   *  <Code>close()</Code> calls.
   *
   *  @param lnr       the <Code>LineNumberReader</Code> to close
   */
  protected void closeLineNumberReader(LineNumberReader lnr) {
    if (null == lnr) {
      return;
    }
    try {
      lnr.close();
    } catch (IOException e) {
      System.out.println("TextFiles.closeLineNumberReader:");
      System.out.println("   Unable to close");
      e.printStackTrace(System.out);
      return;
    }

  }



//TextFiles class
}
