package gov.nih.dgarrett.jecand.io;

import java.io.DataInput;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * 
 * A random access file reader that reads through a
 * {@link java.nio.channels.FileChannel} and also includes the methods of
 * {@link java.io.DataInput}.
 * 
 * This class supports the primitive data reading methods of
 * {@link java.io.DataInput}. It does not support readLine() or readUTF().
 * 
 * Internally it uses a channel for reading from the underlying file, and wraps
 * the buffer with a ByteBuffer for direct reading from that buffer.
 * 
 * @see java.io.DataInput
 * @see java.io.RandomAccessFile
 * @see java.nio.channels.FileChannel
 * @see java.nio.ByteBuffer
 * 
 */
public class ChannelRandomAccessFile implements DataInput {

  /**
   * Byte array we read into. Used to create the byteBuffer
   * 
   * @see #byteBuffer
   */
  protected byte[] buff;

  /**
   * The RandomAccessFile we read from. Used to create the fileChannel
   * 
   * @see #fileChannel
   */
  protected RandomAccessFile randomAccessFile = null;

  /**
   * The FileChannel we get data from. Used to create the byteBuffer
   * 
   * @see #byteBuffer
   */
  protected FileChannel fileChannel = null;

  /**
   * The ByteBuffer that provides the primitive read methods for this reader.
   * May wrap the buffer byte array.
   * 
   * @see #buff
   */
  protected ByteBuffer byteBuffer = null;

  /**
   * The byteOrder used for reading.<br>
   * <br>
   * The default value is ByteOrder.BIG_ENDIAN.
   * 
   * @see #setByteOrder(ByteOrder)
   * @see #getByteOrder()
   */
  protected ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

  /**
   * The default buffer size for reading.<br>
   * <br>
   * The default value is 16k.
   */
  private static final int BUFFSIZE = 16 * 1024;

  /**
   * Create a new ChannelRandomAccessFile with a name and mode.
   * 
   * This constuctor creates a new ChannelRandomAccessFile with a buffer size of
   * BUFFSIZE (== 16k)
   * 
   * @see #BUFFSIZE
   * @see #ChannelRandomAccessFile(String name, String mode, int buffSize)
   * @param name
   * @param mode
   * @throws IOException
   */
  public ChannelRandomAccessFile(String name, String mode) throws IOException {
    this(name, mode, BUFFSIZE);
  }

  /**
   * Create a new ChannelRandomAccessFile with a name, mode, and buffer size.
   * 
   * @param name
   * @param mode
   * @param buffSize
   * @throws IOException
   */
  public ChannelRandomAccessFile(String name, String mode, int buffSize) throws IOException {

    // Only read mode is accepted, and the check runs before the file is opened.
    if (!mode.equals("r")) {
      throw new IllegalArgumentException("mode must be r");
    }
    randomAccessFile = new RandomAccessFile(name, mode);
    // randomAccessFile must be set first, because initializeBuffer only creates byteBuffer and
    // fileChannel when it is non-null.
    initializeBuffer(buffSize);
  }

  /**
   * Create a new ChannelRandomAccessFile with a file and mode.
   * 
   * This constuctor creates a new ChannelRandomAccessFile with a buffer size of
   * BUFFSIZE (== 16k)
   * 
   * @see #BUFFSIZE
   * @see #ChannelRandomAccessFile(File aFile, String mode, int buffSize)
   * @param aFile
   * @param mode
   * @throws IOException
   */
  public ChannelRandomAccessFile(File aFile, String mode) throws IOException {
    this(aFile, mode, BUFFSIZE);
  }

  /**
   * Create a new ChannelRandomAccessFile with a file, mode, and buffer size.
   * 
   * @param aFile
   * @param mode
   * @param buffSize
   * @throws IOException
   */
  public ChannelRandomAccessFile(File aFile, String mode, int buffSize) throws IOException {
    if (!mode.equals("r")) {
      throw new IllegalArgumentException("mode must be r");
    }
    randomAccessFile = new RandomAccessFile(aFile, mode);
    initializeBuffer(buffSize);
  }

  /**
   * The <code>close</code> method closes this random access file stream and
   * releases any system resources associated with the stream. A closed random
   * access file cannot perform input or output operations and cannot be
   * reopened.
   * <p>
   * If this file has an associated channel then the channel is closed as well.
   * 
   * @exception IOException
   *              if an I/O error occurs.
   */
  public void close() throws IOException {
    // The channel is closed before the file it came from. Nulling each field makes a second close
    // do nothing.
    if (fileChannel != null) {
      fileChannel.close();
      fileChannel = null;
    }

    if (randomAccessFile != null) {
      randomAccessFile.close();
      randomAccessFile = null;
    }

    buff = null;
    byteBuffer = null;
  }

  /**
   * See the general contract of the <code>readFully</code> method of
   * <code>DataInput</code>.
   * 
   * @param b
   *          the buffer into which the data is read.
   * @exception EOFException
   *              if this file reaches the end before reading all the bytes.
   * @exception IOException
   *              if an I/O error occurs.
   */
  public void readFully(byte[] b) throws IOException {
    readFully(b, 0, b.length);
  }

  /**
   * See the general contract of the <code>readFully</code> method of
   * <code>DataInput</code>.
   * 
   * @param b
   *          the buffer into which the data is read.
   * @param off
   *          the start offset of the data.
   * @param len
   *          the number of bytes to read.
   * @exception EOFException
   *              if this file reaches the end before reading all the bytes.
   * @exception IOException
   *              if an I/O error occurs.
   */
  public void readFully(byte[] b, int off, int len) throws IOException {
    while (len > 0) {
      int size = Math.min(len, byteBuffer.capacity());
      checkBuffer(size);
      byteBuffer.get(b, off, size);
      off += size;
      len -= size;
    }
  }

  /**
   * See the general contract of the <code>readBoolean</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the <code>boolean</code> value read.
   * @exception EOFException
   *              if this file reaches the end before reading a single byte
   * @exception IOException
   *              if an I/O error occurs.
   */
  public boolean readBoolean() throws IOException {
    checkBuffer(1);
    byte aByte = byteBuffer.get();

    // Any nonzero byte is true, as DataInput requires.
    return (aByte == 0) ? false : true;
  }

  /**
   * See the general contract of the <code>readByte</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next byte of this file as a signed eight-bit <code>byte</code>.
   * @exception EOFException
   *              if this file has reached the end.
   * @exception IOException
   *              if an I/O error occurs.
   */
  public byte readByte() throws IOException {
    checkBuffer(1);
    return byteBuffer.get();
  }

  /**
   * See the general contract of the <code>readChar</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next two bytes of this file, interpreted as a <code>char</code>
   *         .
   * @exception EOFException
   *              if this file reaches the end before reading two bytes.
   * @exception IOException
   *              if an I/O error occurs.
   */
  public char readChar() throws IOException {
    checkBuffer(2);
    // getChar and the other multi-byte getters use byteBuffer's order. After
    // setByteOrder(LITTLE_ENDIAN) they no longer match DataInput's big-endian layout.
    return byteBuffer.getChar();
  }

  /**
   * See the general contract of the <code>readDouble</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next eight bytes of this file, interpreted as a
   *         <code>double</code>.
   * @exception EOFException
   *              if this file reaches the end before reading eight bytes.
   * @exception IOException
   *              if an I/O error occurs.
   * @see java.io.DataInputStream#readLong()
   * @see java.lang.Double#longBitsToDouble(long)
   */
  public double readDouble() throws IOException {
    checkBuffer(8);
    return byteBuffer.getDouble();
  }

  /**
   * See the general contract of the <code>readFloat</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next four bytes of this file, interpreted as a
   *         <code>float</code>.
   * @exception EOFException
   *              if this file reaches the end before reading four bytes.
   * @exception IOException
   *              if an I/O error occurs.
   * @see java.io.DataInputStream#readInt()
   * @see java.lang.Float#intBitsToFloat(int)
   */
  public float readFloat() throws IOException {
    checkBuffer(4);
    return byteBuffer.getFloat();
  }

  /**
   * See the general contract of the <code>readInt</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next four bytes of this file, interpreted as an <code>int</code>
   *         .
   * @exception EOFException
   *              if this file reaches the end before reading four bytes.
   * @exception IOException
   *              if an I/O error occurs.
   * @see java.io.FilterInputStream#in
   */
  public int readInt() throws IOException {
    checkBuffer(4);
    return byteBuffer.getInt();
  }

  /**
   * See the general contract of the <code>readLong</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next eight bytes of this file, interpreted as a
   *         <code>long</code>.
   * @exception EOFException
   *              if this file reaches the end before reading eight bytes.
   * @exception IOException
   *              if an I/O error occurs.
   * @see java.io.DataInputStream#readFully(byte[],int,int)
   * @see java.io.FilterInputStream#in
   */
  public long readLong() throws IOException {
    checkBuffer(8);
    return byteBuffer.getLong();
  }

  /**
   * See the general contract of the <code>readShort</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next two bytes of this file, interpreted as a
   *         <code>short</code>.
   * @exception EOFException
   *              if this file reaches the end before reading two bytes.
   * @exception IOException
   *              if an I/O error occurs.
   * @see java.io.FilterInputStream#in
   */
  public short readShort() throws IOException {
    checkBuffer(2);
    return byteBuffer.getShort();
  }

  /**
   * Not supported.
   * 
   * @exception UnsupportedOperationException
   *              always; use a BufferedReader instead
   */
  public String readUTF() throws UnsupportedOperationException {
    throw new UnsupportedOperationException("use BufferedReader for readUTF");
  }

  /**
   * See the general contract of the <code>readUnsignedByte</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next byte of this file, interpreted as an unsigned eight-bit
   *         number.
   * @exception EOFException
   *              if this file reaches the end before reading a byte.
   * @exception IOException
   *              if an I/O error occurs.
   */
  public int readUnsignedByte() throws IOException {
    checkBuffer(1);
    // The mask turns -128..-1 into 128..255.
    int unsignedByte = byteBuffer.get() & 0xFF;
    return unsignedByte;
  }

  /**
   * See the general contract of the <code>readUnsignedShort</code> method of
   * <code>DataInput</code>.
   * <p>
   * Bytes for this operation are read from the contained input stream.
   * 
   * @return the next two bytes of this file, interpreted as an unsigned 16-bit
   *         integer.
   * @exception EOFException
   *              if this file reaches the end before reading two bytes.
   * @exception IOException
   *              if an I/O error occurs.
   * @see java.io.FilterInputStream#in
   */
  public int readUnsignedShort() throws IOException {

    checkBuffer(2);

    // The bytes are read one at a time, so byte order is applied by hand below rather than by
    // byteBuffer.
    int ch1 = byteBuffer.get() & 0xFF;
    int ch2 = byteBuffer.get() & 0xFF;

    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }

    // Bytes 0x12 0x34 give 0x1234 (4660) when big-endian and 0x3412 (13330) otherwise.
    if (byteOrder == ByteOrder.BIG_ENDIAN) {
      return ((ch1 << 8) + ch2);
    }

    return ((ch2 << 8) + ch1);
  }

  /**
   * Not supported.
   * 
   * @exception UnsupportedOperationException
   *              always; use readLine() from BufferedReader
   * @see java.io.BufferedReader#readLine()
   */
  public String readLine() throws IOException {

    throw new UnsupportedOperationException("use BufferedReader for readLine");

  }

  /**
   * Sets the file-pointer offset, measured from the beginning of this file, at
   * which the next read occurs.
   * 
   * @param offset
   *          the offset position, measured in bytes from the beginning of the
   *          file, at which to set the file pointer.
   * @exception IOException
   *              if <code>offset</code> is less than <code>0</code> or if an
   *              I/O error occurs.
   */
  public void seek(long offset) throws IOException {
    // After each reload byteBuffer holds file bytes filePointer - limit up to filePointer - 1.
    // This holds because the channel shares raf's position and flip sets limit to the bytes held.
    long bufferLimit = byteBuffer.limit();
    long filePointer = randomAccessFile.getFilePointer();

    // is there any part of the desired offset in the buffer?
    if ((offset < filePointer) && (offset >= (filePointer - bufferLimit))) {

      // A filePointer of 20000 and a limit of 16384 cover offsets 3616..19999, so offset 5000
      // becomes position 1384.
      int relativeOffset = (int) (offset - (filePointer - bufferLimit));
      byteBuffer.position(relativeOffset);

    } else {
      // Outside the buffer the file pointer moves, then clear and flip leave position and limit at
      // 0. The next read then reloads from the new offset.
      randomAccessFile.seek(offset);
      byteBuffer.clear();
      byteBuffer.flip();
    }

  }

  /**
   * Skips over <code>bytesToSkip</code> bytes by seeking relative to the
   * current read position.
   * 
   * @param bytesToSkip
   *          the number of bytes to be skipped.
   * @return <code>bytesToSkip</code>.
   * @exception IOException
   *              if an I/O error occurs.
   */
  public int skipBytes(int bytesToSkip) throws IOException {

    long bufferLimit = byteBuffer.limit();
    long bufferPosition = byteBuffer.position();
    long filePointer = randomAccessFile.getFilePointer();

    // The next unread byte is at filePointer - limit + position. For example, 20000 - 16384 + 100
    // = 3716, and skipping 50 seeks to 3766.
    long desiredOffset = (bytesToSkip + filePointer) - bufferLimit
        + bufferPosition;
    seek(desiredOffset);
    return bytesToSkip;
  }

  /**
   * If the ByteBuffer does not have enough space left to store an object of
   * size then update the buffer.
   * 
   * @param size
   *          Number of bytes needed
   * @exception IOException
   *              if this file reaches the end before reading all the bytes.
   */
  protected void checkBuffer(int size) throws IOException {

    // Does the buffer have enough bytes left?
    if (byteBuffer.remaining() < size) {
      // Near end of file a reload can still leave fewer than size bytes.
      updateBuffer();
      if (byteBuffer.remaining() < size) {
        throw new EOFException();
      }
    }
  }

  /**
   * Reads higher byte values into the buffer if possible. Also moves the
   * current contents of the buffer down to position 0.
   * 
   * @throws IOException
   *           if this file reaches the end before reading all the bytes.
   */
  protected void updateBuffer() throws IOException {

    // compact keeps the unread bytes, moving them to index 0 and leaving position just after them.
    // clear starts from an empty buffer.
    if (byteBuffer.remaining() > 0) {
      byteBuffer.compact();
    } else {
      byteBuffer.clear();
    }

    long fileBytesRemaining = fileChannel.size() - fileChannel.position();
    // This is the free space after the kept bytes.
    long bytesToRead = byteBuffer.capacity() - byteBuffer.position();

    // The limit is capped at what the file still holds. With capacity 16384, 100 kept and 5000
    // left in the file, the limit becomes 5100.
    if (bytesToRead > fileBytesRemaining) {
      byteBuffer.limit((int) (fileBytesRemaining + byteBuffer.position()));
    }

    // Reading advances the channel position and with it raf's file pointer, which seek and
    // skipBytes rely on.
    fileChannel.read(byteBuffer);
    // flip sets limit to the bytes now held and position to 0.
    byteBuffer.flip();
  }

  /**
   * Creates the buff, closes the fileChannel if it exists, creates the
   * byteBuffer, and creates a new fileChannel.
   * 
   * @param size
   *          The size of the buffer to create.
   * @throws IOException
   */
  protected void initializeBuffer(int size) throws IOException {
    buff = new byte[size];
    if (null != fileChannel) {
      fileChannel.close();
    }

    if (null != randomAccessFile) {
      // byteBuffer wraps buff, so both share the same bytes.
      byteBuffer = ByteBuffer.wrap(buff);
      // A wrapped buffer starts big-endian, so the stored order must be applied to each new one.
      byteBuffer.order(byteOrder);
      // clear then flip leaves limit at 0, an empty buffer, so the first read triggers a reload.
      byteBuffer.clear();
      byteBuffer.flip();

      // The channel shares its position with randomAccessFile.
      fileChannel = randomAccessFile.getChannel();

    }
  }

  /**
   * Will update the byteOrder, also on the byteBuffer if it exists.
   * 
   * @param value
   */
  public void setByteOrder(ByteOrder value) {
    // The order is stored as well, so a later initializeBuffer uses it.
    byteOrder = value;
    if (null != byteBuffer) {
      byteBuffer.order(byteOrder);
    }
  }

  public ByteOrder getByteOrder() {
    return byteOrder;
  }
}
