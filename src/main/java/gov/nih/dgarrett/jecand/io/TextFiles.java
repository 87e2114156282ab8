/*
 * Short overloads pass a null directory and the UTF8 constant to a full version. The full version
 * builds a File from the directory and name, opens a file stream and works through its channel.
 * writeNewFile encodes, writes and closes everything in one call. The two factory methods instead
 * return a wrapped writer or reader that the caller owns and must close, either directly or
 * through the matching protected close helper.
 */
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

/*
 * Helpers for writing and reading text files through NIO file channels
 * with an explicit character set (UTF-8 unless one is given).
 * Failures are reported on System.out and signalled by returning early or null.
 */
public class TextFiles
   {
   /**
    * These shared constants let callers name a charset without a lookup; every short overload
    * below picks UTF8.
    */
   static public Charset LATIN1     = Charset.forName("ISO-8859-1");
   static public Charset UTF8       = Charset.forName("UTF-8");


   //------------------------------------------------------------------------------------------------------------

   static public void writeNewFile(String fileName, String text)
     {
     // With a null directory, File treats fileName alone as the path, relative to the working
     // directory unless it is absolute.
     writeNewFile((String) null, fileName, text, UTF8);
     return;
     }

   static public void writeNewFile(String path, String fileName, String text)
     {
     writeNewFile(path, fileName, text, UTF8);
     return;
     }

   static public void writeNewFile(String path, String fileName, String text, Charset charSet)
     {
     // A null name, text or charset returns before any file is opened. Empty text still passes and
     // produces an empty file.
     if ((null == fileName) || (null == text) || (null == charSet))
         return;

     // encode replaces characters the charset cannot map instead of failing. For example, "a€"
     // under LATIN1 becomes the two bytes for "a?".
     ByteBuffer bb = charSet.encode(text);
     FileOutputStream outStream;
     try   {
           // FileOutputStream truncates an existing file of this name, and throws here if the
           // directory is missing or not writable.
           outStream = new FileOutputStream(new File(path, fileName));
           } 
     catch (IOException e)
           {
           System.out.println("TextFiles.writeNewFile:");
           System.out.println("   path:       " + path);
           System.out.println("   fileName:   " + fileName);
           e.printStackTrace(System.out);
           return;
           }

     if (null == outStream)
         return;

     FileChannel channel = outStream.getChannel();
     try   {
           channel.write(bb);
           }
     catch (IOException e)
           {
           System.out.println("TextFiles.writeNewFile:");
           System.out.println("   bb:   " + bb);
           e.printStackTrace(System.out);
           try   {
                 // Closing the stream on this path releases the file handle, but the file may be
                 // left empty or only partly written.
                 outStream.close();
                 }
           catch (IOException e2)
                 {
                 e2.printStackTrace(System.out);
                 }
           return;
           }

     try   {
           channel.close();
           outStream.close();
           }
     catch (IOException e)
           {
           System.out.println("TextFiles.writeNewFile:");
           System.out.println("   Unable to close");
           e.printStackTrace(System.out);
           return;
           }

     return;
     }

   //------------------------------------------------------------------------------------------------------------

   static public BufferedWriter newBufferedWriter(String fileName)
     {
     return newBufferedWriter((String) null, fileName, UTF8);
     }

   static public BufferedWriter newBufferedWriter(String path, String fileName)
     {
     return newBufferedWriter(path, fileName, UTF8);
     }

   static public BufferedWriter newBufferedWriter(String path, String fileName, Charset charSet)
     {
     // A null is returned when the name or charset is missing, so callers must check the result
     // before writing.
     if ((null == fileName) || (null == charSet))
         return null;

     FileOutputStream outStream = null;
     FileChannel channel = null;
     Writer channelWriter = null;
     try   {
           outStream = new FileOutputStream(new File(path, fileName));
           channel = outStream.getChannel();
           // Unlike encode above, this encoder reports unmappable characters, so writing or
           // flushing one through the returned writer throws an IOException. The negative size
           // asks Channels for its default buffer.
           channelWriter = Channels.newWriter(channel, charSet.newEncoder(), -1);
           }
     catch (IOException e)
           {
           System.out.println("TextFiles.writeNewFile:");
           System.out.println("   path:       " + path);
           System.out.println("   fileName:   " + fileName);
           e.printStackTrace(System.out);
           return null;
           }

     if (null == outStream)
         return null;

     // Closing this BufferedWriter flushes pending text and closes the channel writer and channel
     // beneath it.
     BufferedWriter bw = new BufferedWriter(channelWriter);
     return bw;
     }

   /**
    * Null is ignored here, and a close failure is only logged. Buffered text lost while flushing
    * therefore shows only on System.out.
    */
   protected void closeBufferedWriter(BufferedWriter bw)
     {
     if (null == bw)
         return;

     try  {
          bw.close();
          }
     catch (IOException e)
           {
           System.out.println("TextFiles.closeBufferedWriter:");
           System.out.println("   Unable to close");
           e.printStackTrace(System.out);
           return;
           }

     return;
     }

   //------------------------------------------------------------------------------------------------------------



   static public LineNumberReader newLineNumberReader(String fileName)
     {
     return newLineNumberReader((String) null, fileName, UTF8);
     }

   static public LineNumberReader newLineNumberReader(String path, String fileName)
     {
     return newLineNumberReader(path, fileName, UTF8);
     }

   static public LineNumberReader newLineNumberReader( String path, String fileName, Charset charSet )
     {
     if ((null == fileName) || (null == charSet))
         return null;

     FileInputStream inStream = null;
     FileChannel channel      = null;
     Reader      channelReader = null;

     try   {
           // This throws when the file is missing or names a directory, which leads to the logged
           // null return.
           inStream = new FileInputStream(new File(path, fileName));
           channel = inStream.getChannel();
           // The decoder reports malformed input, so a byte sequence that is invalid in the
           // charset, such as a lone 0xFF under UTF8, throws from read or readLine. LATIN1 maps
           // every byte and cannot fail this way.
           channelReader = Channels.newReader(channel, charSet.newDecoder(), -1);
           }
     catch (IOException e)
           {
           System.out.println("TextFiles.newLineNumberReader:");
           System.out.println("   path:       " + path);
           System.out.println("   fileName:   " + fileName);
           e.printStackTrace(System.out);
           return null;
           }

     if (null == inStream)
         return null;

     // LineNumberReader adds its own buffering and counts lines as they are read, starting from
     // zero.
     LineNumberReader lnr = new LineNumberReader(channelReader);
     return lnr;
     }

   /**
    * This mirrors closeBufferedWriter for readers returned by newLineNumberReader, logging rather
    * than throwing on failure.
    */
   protected void closeLineNumberReader(LineNumberReader lnr)
     {
     if (null == lnr)
         return;

     try  {
          lnr.close();
          }
     catch (IOException e)
           {
           System.out.println("TextFiles.closeLineNumberReader:");
           System.out.println("   Unable to close");
           e.printStackTrace(System.out);
           return;
           }

     return;
     }

   //------------------------------------------------------------------------------------------------------------

   }
