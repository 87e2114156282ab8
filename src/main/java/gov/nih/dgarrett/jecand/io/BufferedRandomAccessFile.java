package gov.nih.dgarrett.jecand.io;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A fairly complete version of RandomAccessFile that uses a buffer to speed
 * reading and seeking.
 */
public class BufferedRandomAccessFile implements DataInput {
	/**
	 * Holds a window of the file read through raf. bis and dis read from it, and buff[0] sits at
	 * file offset buffOffset.
	 */
	private byte[] buff;

	/**
	 * Only zero versus nonzero in bytesRead is used here. Zero means nothing has been loaded yet,
	 * because a fresh bis reports the whole zero-filled buffer as available.
	 */
	private long bytesRead = 0, buffOffset;

	private RandomAccessFile raf;

	private ByteArrayInputStream bis;

	private DataInputStream dis;

	/**
	 * 16 * 1024 = 16384 bytes.
	 */
	private static final int BUFFSIZE = 16 * 1024;

	public BufferedRandomAccessFile(String name, String mode) throws IOException {
		this(name, mode, BUFFSIZE);
	}

	public BufferedRandomAccessFile(String name, String mode, int buffSize) throws IOException {
		buffOffset = 0;
		// Only read mode is accepted, and the check runs before the file is opened.
		if (!mode.equals("r")) {
			throw new IllegalArgumentException("mode must be r");
		}
		raf = new RandomAccessFile(name, mode);
		// newBuff also creates bis and dis over the new array. The first read loads it because
		// bytesRead is still zero.
		newBuff(buffSize);
	}

	public BufferedRandomAccessFile(File aFile, String mode) throws IOException {
		this(aFile, mode, BUFFSIZE);
	}

	public BufferedRandomAccessFile(File aFile, String mode, int buffSize) throws IOException {
		buffOffset = 0;
		raf = new RandomAccessFile(aFile, mode);
		if (!mode.equals("r")) {
			throw new IllegalArgumentException("mode must be r");
		}
		newBuff(buffSize);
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
		// Each field is nulled after closing, so a second close does nothing.
		if (dis != null) {
			dis.close();
			dis = null;
		}
		if (bis != null) {
			bis.close();
			bis = null;
		}
		if (raf != null) {
			raf.close();
			raf = null;
		}
		buff = null;
	}

	/**
	 * Returns the opaque file descriptor object associated with this stream.
	 * 
	 * @return the file descriptor object associated with this stream.
	 * @exception IOException
	 *              if an I/O error occurs.
	 * @see java.io.FileDescriptor
	 */
	public FileDescriptor getFD() throws IOException {
		return raf.getFD();
	}

	/**
	 * Returns the current offset in this file.
	 * 
	 * @return the offset from the beginning of the file, in bytes, at which the
	 *         next read occurs.
	 * @exception IOException
	 *              if an I/O error occurs.
	 */
	public long getFilePointer() throws IOException {
		// The position inside buff is its length minus the unread bytes. A 16384-byte buffer with
		// 16000 unread and buffOffset 32768 gives 384 + 32768 = 33152.
		int pos = buff.length - bis.available();
		return pos + buffOffset;
	}

	/**
	 * Returns the length of this file.
	 * 
	 * @return the length of this file, measured in bytes.
	 * @exception IOException
	 *              if an I/O error occurs.
	 */
	public long length() throws IOException {
		return raf.length();
	}

	/**
	 * Reads a byte of data from this file. The byte is returned as an integer in
	 * the range 0 to 255 (<code>0x00-0x0ff</code>). This method blocks if no
	 * input is yet available.
	 * <p>
	 * Although <code>RandomAccessFile</code> is not a subclass of
	 * <code>InputStream</code>, this method behaves in exactly the same way as
	 * the {@link java.io.InputStream#read()} method of <code>InputStream</code>.
	 * 
	 * @return the next byte of data, or <code>-1</code> if the end of the file
	 *         has been reached.
	 * @exception IOException
	 *              if an I/O error occurs. Not thrown if end-of-file has been
	 *              reached.
	 */
	public int read() throws IOException {
		checkBuffer(1);
		return dis.read();
	}

	/**
	 * Reads up to <code>len</code> bytes of data from this file into an array of
	 * bytes. This method blocks until at least one byte of input is available.
	 * <p>
	 * Although <code>RandomAccessFile</code> is not a subclass of
	 * <code>InputStream</code>, this method behaves in exactly the same way as
	 * the {@link java.io.InputStream#read(byte[], int, int)} method of
	 * <code>InputStream</code>.
	 * 
	 * @param b
	 *          the buffer into which the data is read.
	 * @param off
	 *          the start offset of the data.
	 * @param len
	 *          the maximum number of bytes read.
	 * @return the total number of bytes read into the buffer, or <code>-1</code>
	 *         if there is no more data because the end of the file has been
	 *         reached.
	 * @exception IOException
	 *              If the first byte cannot be read for any reason other than end
	 *              of file, or if the random access file has been closed, or if
	 *              some other I/O error occurs.
	 * @exception NullPointerException
	 *              If <code>b</code> is <code>null</code>.
	 * @exception IndexOutOfBoundsException
	 *              If <code>off</code> is negative, <code>len</code> is
	 *              negative, or <code>len</code> is greater than
	 *              <code>b.length - off</code>
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		// Only bytes held in buff can come back, so a len larger than the buffer returns fewer
		// bytes.
		checkBuffer(len);
		return dis.read(b, off, len);
	}

	/**
	 * Reads up to <code>b.length</code> bytes of data from this file into an
	 * array of bytes. This method blocks until at least one byte of input is
	 * available.
	 * <p>
	 * Although <code>RandomAccessFile</code> is not a subclass of
	 * <code>InputStream</code>, this method behaves in exactly the same way as
	 * the {@link java.io.InputStream#read(byte[])} method of <code>InputStream</code>.
	 * 
	 * @param b
	 *          the buffer into which the data is read.
	 * @return the total number of bytes read into the buffer, or <code>-1</code>
	 *         if there is no more data because the end of this file has been
	 *         reached.
	 * @exception IOException
	 *              If the first byte cannot be read for any reason other than end
	 *              of file, or if the random access file has been closed, or if
	 *              some other I/O error occurs.
	 * @exception NullPointerException
	 *              If <code>b</code> is <code>null</code>.
	 */
	public int read(byte[] b) throws IOException {
		checkBuffer(b.length);
		return dis.read(b);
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
	 * @see java.io.FilterInputStream#in
	 */
	public boolean readBoolean() throws IOException {
		checkBuffer(1);
		return dis.readBoolean();
	}

	/**
	 * See the general contract of the <code>readByte</code> method of
	 * <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained input stream.
	 * 
	 * @return the next byte of this file as a signed eight-bit
	 *         <code>byte</code>.
	 * @exception EOFException
	 *              if this file has reached the end.
	 * @exception IOException
	 *              if an I/O error occurs.
	 * @see java.io.FilterInputStream#in
	 */
	public byte readByte() throws IOException {
		checkBuffer(1);
		return dis.readByte();
	}

	/**
	 * See the general contract of the <code>readChar</code> method of
	 * <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained input stream.
	 * 
	 * @return the next two bytes of this file, interpreted as a
	 *         <code>char</code>.
	 * @exception EOFException
	 *              if this file reaches the end before reading two bytes.
	 * @exception IOException
	 *              if an I/O error occurs.
	 * @see java.io.FilterInputStream#in
	 */
	public char readChar() throws IOException {
		checkBuffer(2);
		return dis.readChar();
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
		return dis.readDouble();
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
		return dis.readFloat();
	}

	/**
	 * See the general contract of the <code>readFully</code> method of
	 * <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained input stream.
	 * 
	 * @param b
	 *          the buffer into which the data is read.
	 * @exception EOFException
	 *              if this file reaches the end before reading all the bytes.
	 * @exception IOException
	 *              if an I/O error occurs.
	 */
	public void readFully(byte[] b) throws IOException {
		// dis sees only buff, so all b.length bytes must fit in one buffer load, or readFully ends
		// with EOFException.
		checkBuffer(b.length);
		dis.readFully(b);
	}

	/**
	 * See the general contract of the <code>readFully</code> method of
	 * <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained input stream.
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
		checkBuffer(len);
		dis.readFully(b, off, len);
	}

	/**
	 * See the general contract of the <code>readInt</code> method of
	 * <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained input stream.
	 * 
	 * @return the next four bytes of this file, interpreted as an
	 *         <code>int</code>.
	 * @exception EOFException
	 *              if this file reaches the end before reading four bytes.
	 * @exception IOException
	 *              if an I/O error occurs.
	 * @see java.io.FilterInputStream#in
	 */
	public int readInt() throws IOException {
		checkBuffer(4);
		return dis.readInt();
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
		return dis.readLong();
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
		return dis.readShort();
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
	 * @see java.io.FilterInputStream#in
	 */
	public int readUnsignedByte() throws IOException {
		checkBuffer(1);
		return dis.readUnsignedByte();
	}

	/**
	 * See the general contract of the <code>readUnsignedShort</code> method of
	 * <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained input stream.
	 * 
	 * @return the next two bytes of this file, interpreted as an unsigned
	 *         16-bit integer.
	 * @exception EOFException
	 *              if this file reaches the end before reading two bytes.
	 * @exception IOException
	 *              if an I/O error occurs.
	 * @see java.io.FilterInputStream#in
	 */
	public int readUnsignedShort() throws IOException {
		checkBuffer(2);
		return dis.readUnsignedShort();
	}

	/**
	 * See the general contract of the <code>readUTF</code> method of
	 * <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained input stream.
	 * 
	 * @return a Unicode string.
	 * @exception EOFException
	 *              if this file reaches the end before reading all the bytes.
	 * @exception IOException
	 *              if an I/O error occurs.
	 * @see java.io.DataInputStream#readUTF(java.io.DataInput)
	 */
	public String readUTF() throws IOException {
		// Makes sure both length bytes are in buff before they are peeked at below.
		checkBuffer(3);
		// peek at the two length bytes to make sure the whole string is buffered
		int pos = buff.length - bis.available();
		int ch1 = buff[pos] & 0xff;
		int ch2 = buff[pos + 1] & 0xff;
		// This is the unsigned big-endian length that readUTF expects. Bytes 0x01 0x02 give 258.
		int size = ((ch1 << 8) + (ch2 << 0));
		// Two is added because the length bytes themselves are still unread.
		checkBuffer(size + 2);
		return dis.readUTF();
	}

	/**
	 * See the general contract of the <code>readLine</code> method of
	 * <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained input stream.
	 * 
	 * @return the next line of text from this file.
	 * @exception IOException
	 *              if an I/O error occurs.
	 * @see java.io.BufferedReader#readLine()
	 * @see java.io.FilterInputStream#in
	 */
	public String readLine() throws IOException {
		// refill the buffer if no line end is left in it
		int c = -1;
		boolean eol = false;

		// This scans the unread part of buff for '\n'. Before the first load the array is all
		// zeros, so nothing is found and the refill runs.
		int pos = buff.length - bis.available();
		while (!eol && (pos < buff.length)) {
			c = buff[pos];
			if (c == '\n') {
				eol = true;
			}
			pos++;
		}

		if (!eol) {
			// bis.available() can never reach more than buff.length, so this always forces
			// readIntoBuff.
			checkBuffer(buff.length + 2);
		}

		// DataInputStream.readLine ends a line at '\n', '\r' or "\r\n" and maps each byte to one
		// char.
		return dis.readLine();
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
		long relOffset = offset - buffOffset;
		// The in-buffer path needs a loaded buffer. Before the first load buff holds no file data
		// even when relOffset is in range.
		if ((relOffset >= 0) && (relOffset < buff.length) && (bytesRead != 0)) {
			// reset returns bis to position 0, since no mark is ever set. skip then moves it to
			// the target.
			bis.reset();
			bis.skip(relOffset);
		} else {
			raf.seek(offset);
			// Resetting makes available equal buff.length, which sends readIntoBuff down its
			// full-reload path so the old window is dropped.
			bis.reset();
			readIntoBuff();
		}
	}

	/**
	 * Skips over <code>n</code> bytes of input. If the target lies within the
	 * buffer the skip is done in the buffer, otherwise the file is repositioned
	 * (limited to the bounds of the file) and the buffer is refilled.
	 * 
	 * @param n
	 *          the number of bytes to be skipped.
	 * @return the number of bytes skipped within the buffer, or <code>n</code>
	 *         when the file was repositioned.
	 * @exception IOException
	 *              if an I/O error occurs.
	 */
	public int skipBytes(int n) throws IOException {
		int bytesAvailable = bis.available();
		// In this case the target lies within the unread bytes, so only bis moves.
		if (((buffOffset + n) >= 0) && (n < bytesAvailable)) {
			return (int) bis.skip(n);
		}
		long seekTo = getFilePointer() + n;
		// The target is clamped to 0..raf.length(). A pointer of 100 with n = -300 seeks to 0.
		if (seekTo < 0) {
			seekTo = 0;
		}
		if (seekTo > raf.length()) {
			seekTo = raf.length();
		}
		raf.seek(seekTo);
		// Same reset as in seek, to force a full reload at seekTo.
		bis.reset();
		readIntoBuff();
		return n;
	}

	private void checkBuffer(int size) throws IOException {
		int bytesAvailable = bis.available();
		// Refills when fewer than size bytes are unread or nothing has been loaded. Near end of
		// file the refill can still leave fewer.
		if (bytesAvailable < size || bytesRead == 0) {
			readIntoBuff();
		}
	}

	private void readIntoBuff() throws IOException {
		int bytesAvailable = bis.available();
		long len = raf.length();
		long fpos = raf.getFilePointer();

		int fileBytesAvailable = (int) (raf.length() - raf.getFilePointer());

		// A full reload happens when every byte has been consumed (available 0) or when bis was
		// reset or never read (available equals length).
		if ((bytesAvailable == 0) || (bytesAvailable == buff.length)) {
			// Near end of file buff shrinks to what is left, so raf.readFully stops at the end.
			// With 5000 bytes left the buffer becomes 5000 bytes.
			if (fileBytesAvailable < buff.length) {
				newBuff(fileBytesAvailable);
			}
			buffOffset = raf.getFilePointer();
			raf.readFully(buff);
			bytesRead += buff.length;
			// newBuff already starts a new bis at 0. This reset covers the case where buff kept
			// its size.
			bis.reset();
		} else {
			// keep the unread bytes at the start of the buffer and fill the rest
			byte[] oldBuff = buff;
			// The unread tail moves to the front and the rest is filled from the file. With 16384
			// bytes and 100 unread, bytes 16284..16383 move to 0..99 and 16284 new bytes follow.
			int copyStart = buff.length - bytesAvailable;
			int readSize = copyStart;
			if (fileBytesAvailable < copyStart) {
				// If only 50 bytes remain in the file, the buffer becomes 150 bytes and 50 are
				// read.
				newBuff(fileBytesAvailable + bytesAvailable);
				readSize = buff.length - bytesAvailable;
			}
			// oldBuff still points at the previous array when newBuff replaced buff. When it did
			// not, source and target overlap, and System.arraycopy copies as if through a
			// temporary array.
			System.arraycopy(oldBuff, copyStart, buff, 0, bytesAvailable);
			// The kept bytes lie directly before raf's pointer, so buff[0] sits bytesAvailable
			// bytes earlier.
			buffOffset = raf.getFilePointer() - bytesAvailable;
			raf.readFully(buff, bytesAvailable, readSize);
			bytesRead += readSize;
			bis.reset();
		}
	}

	/**
	 * A ByteArrayInputStream is bound to one array, so bis and dis are replaced with each new
	 * buff. The new bis starts at position 0 with every byte available.
	 */
	private void newBuff(int size) throws IOException {
		buff = new byte[size];
		if (bis != null) {
			bis.close();
		}
		if (dis != null) {
			dis.close();
		}
		bis = new ByteArrayInputStream(buff);
		dis = new DataInputStream(bis);
	}

}
