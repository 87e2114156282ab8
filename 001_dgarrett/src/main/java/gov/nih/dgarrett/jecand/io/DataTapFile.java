package gov.nih.dgarrett.jecand.io;

import gov.nih.dgarrett.jecand.data.DataTap;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;

/**
 * Abstract Class base for implementation of IDataTap for File data Sources.
 */
public abstract class DataTapFile  extends DataTap implements IDataTap {
	/**java.io.File object representing the file*/
	protected File file = null;
	
	/**Flag marking the file as read-only*/
	protected boolean readOnly = false;
	
	/**Returned java.nio.channels.FileChannel targeting file*/
	protected FileChannel fileChannel = null;
	
	/**Instances of java.nio.channels.FileLock used for mutual exclusion*/
	protected FileLock fileLock = null;
	
	/**java.nio.ByteBuffer used for I/O to the channel*/
	protected ByteBuffer buffer = null;
	
	/**
	 * Flag indicating whether the contents of buffer has been modified and not yet synchronized
	 * with the underlying file
	 **/
	protected boolean modifiedInMemory = false;
	
	/**Flag indicating whether it is preferable to keep the file open.*/
	protected boolean keapOpen = false;
	
	/**Underlying File name */
	protected String fileName = null;
	
	/**Underlying File path */
	protected String pathName = null;

	/**Simple Constructor */
	public DataTapFile() {
		// Every constructor sets the same category, so all file taps share it.
		setCategory(2);
	}
	
	/**
	 * Constructor used for setting fileName.
	 * @param fileName
     */
	public DataTapFile(String fileName) {
		// setFile calls the overridable initObject before a subclass's own field initializers have
		// run; those initializers then reset the subclass fields.
		setFile(fileName);
		setCategory(2);
	}
	
	/**
	 * Constructor used for setting the File.
	 * @param fileValue
     */
	public DataTapFile(File fileValue) {
		setFile(fileValue);
		setCategory(2);
	}

	/**
	 * Constructor used for setting pathName and fileName.
	 * @param dir
	 * @param fileName
     */
	public DataTapFile(String dir, String fileName) {
		setFile(dir, fileName);
		setCategory(2);
	}
	
	/**
	 * Common method called to set Path and file down to subclass.
	 */
	abstract protected void updateFile();
	
	
	/**
	 * Open the channel.  This method will allow other readers.
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	abstract protected void openSharedChannel() throws IOException, FileNotFoundException;
	
	/**
	 * Open the channel for writing.
	 * 
	 * @throws FileNotFoundException
	 */
	abstract protected void openExclusiveChannel() throws FileNotFoundException;
	
	/**
	 * Load the file through the fileChannel into the memory representation.
	 */
	abstract protected void getDataFile() throws IOException;
	
	
	/**
	 * Save memory representation to file through the fileChannel.
	 */
	abstract protected void putDataFile() throws IOException;
	
	/**
	 * Close the channel and any associated resources.
	 * 
	 */
	abstract protected void closeChannel();
	
	/**
	 * Read the file into the memory representation.
	 * Calls updateFile() first to ensure path/file names are set properly.
	 * Unless kept open, any locks are released and channels closed afterwards.
	 */
	public boolean readFile() {
		// Failures are printed to stderr and returned as false, never thrown as checked
		// exceptions.
		boolean isOK = true;
		try {
			// Runs first so a subclass can set file, fileName or pathName before any channel is
			// opened.
			updateFile();
			// A channel left open by an earlier keep-open call is reused rather than reopened.
			if (file != null && fileChannel == null) {
				openSharedChannel();
			}
			if (file == null) {
				System.err.println("DataTapFile@readFile: file == null");
				System.err.println("   class:    "+ObjectFactory.className(this));
				System.err.println("   pathName: "+pathName);
				System.err.println("   fileName: "+fileName);
				isOK = false;
			} else if (fileChannel == null) {
				System.err.println("DataTapFile@readFile: unable to open fileChannel to "+file);
				System.err.println("   class:    "+ObjectFactory.className(this));
				System.err.println("   pathName: "+pathName);
				System.err.println("   fileName: "+fileName);
				isOK = false;
			} else {
				// Reached only when both file and fileChannel are set.
				getDataFile();
			}

		} catch (FileNotFoundException e) {
			isOK = false;
			System.err.println("File Not Found: "+file);
			System.err.println("   class:    "+ObjectFactory.className(this));
			System.err.println("   pathName: "+pathName);
			System.err.println("   fileName: "+fileName);
			e.printStackTrace();
		} catch (IOException e) {
			isOK = false;
			System.err.println("IOException with File: "+file);
			System.err.println("   class:    "+ObjectFactory.className(this));
			System.err.println("   pathName: "+pathName);
			System.err.println("   fileName: "+fileName);
			e.printStackTrace();
		} finally {
			// Runs on success and on failure. With keep-open set, the channel and lock stay in
			// place for the next call.
			if (!keapOpen) {
				if(fileLock != null) {
					try {
						fileLock.release();
					} catch (IOException e) {}
					fileLock = null;
				}
				if (fileChannel != null) {
					closeChannel();
				}
			}
		
		}
		
		return isOK;
	}
	
	/**
	 * Write the memory representation to the file.
	 * Calls updateFile() first to ensure path/file names are set properly.
	 * Unless kept open, the channel is closed afterwards.
	 */
	public boolean writeFile() {
		boolean isOK = true;
		try {
			updateFile();
			// Checked before opening, so no output file is created when file is unset.
			if (file == null) {
				System.err.println("DataTapFile@writeFile: file == null");
				System.err.println("   class:    "+ObjectFactory.className(this));
				System.err.println("   pathName: "+pathName);
				System.err.println("   fileName: "+fileName);
				isOK = false;
			} else {
				if (fileChannel == null) {
					openExclusiveChannel();
				}
				// openExclusiveChannel may return without opening a channel, for example when
				// read-only; this is reported as false.
				if (fileChannel == null) {
					System.err.println("DataTapFile@readFile: unable to open fileChannel to "+file);
					System.err.println("   class:    "+ObjectFactory.className(this));
					System.err.println("   pathName: "+pathName);
					System.err.println("   fileName: "+fileName);
					isOK = false;
				} else {
					putDataFile();
				}
			}

		} catch (FileNotFoundException e) {
			isOK = false;
			System.err.println("File Not Found: "+file);
			System.err.println("   class:    "+ObjectFactory.className(this));
			System.err.println("   pathName: "+pathName);
			System.err.println("   fileName: "+fileName);
			e.printStackTrace();
		} catch (IOException e) {
			isOK = false;
			System.err.println("IOException with File: "+file);
			System.err.println("   class:    "+ObjectFactory.className(this));
			System.err.println("   pathName: "+pathName);
			System.err.println("   fileName: "+fileName);
			e.printStackTrace();
		} finally {
			// Only the channel is closed here. The lock is not touched, and with keep-open set the
			// channel stays open for further writes.
			if (!keapOpen) {
				if(fileChannel != null) {
					closeChannel();
				}
			}
		
		}
		
		return isOK;
	}
	
	/**
	 * Initialize the file and java.nio objects (fileChannel, fileLock, and buffer),
	 * set them to null, and clear the keep open flag.
	 */
	protected void initObject() {
		/*If there is an open File channel, close it cleanly*/
		if (keapOpen) {
			// Only a keep-open tap can still hold a channel; otherwise readFile and writeFile have
			// already closed it.
			if(fileLock != null) {try {fileLock.release();} catch (IOException e) {}}
			if (fileChannel != null) closeChannel();
		}
		// References are dropped unconditionally, so the next read or write opens a new channel.
		file = null;
		fileChannel = null;
		fileLock = null;
		buffer = null;
		keapOpen = false;
	}
	
	public void setFile(File value) {
		initObject();
		// Only file is replaced; fileName and pathName keep their previous values.
		file = value;
		
	}
	
	/**
	 * Passed File to open
	 * @param fileName
	 */
	public void setFile(String fileName) {
		initObject();
		this.fileName = fileName;
		// A null name leaves file null, so readFile and writeFile then return false.
		if (fileName != null) {
			this.file = new File(fileName);
		}
	}
	
	/**
	 * Passed Path and File to be used to open the file
	 * @param dir
	 * @param fileName
	 */
	public void setFile(String dir, String fileName) {
		initObject();
		this.fileName = fileName;
		pathName = dir;
		// If both are null, file stays null. If only one is given, it is used as the whole path.
		if(dir == null && fileName == null) {
			return;
		} else if ((dir == null) && (fileName != null)) {
			file = new File(fileName);
		} else if ((dir != null) && (fileName == null)) {
			file = new File(dir);
		} else {
			file = new File(dir,fileName);
		}
	}
	
	/**
	 * Return the File to be used
	 * @return
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * Set flag to keep channels and locks open.
	 * @param value - boolean value to keep channels open
	 */
	public void setKeepOpen(boolean value) {
		keapOpen = value;
	}
	
	/**
	 * Returns boolean to see if channels are to be kept open.
	 * @return
	 */
	public boolean isKeepOpen() {
		return keapOpen;
	}
	
	/**
	 * Set flag to mark the file as read-only
	 * @param value - boolean value for read-only
	 */
	public void setReadOnly(boolean value) {
		readOnly = value;
	}
	
	/**
	 * returns boolean to see if its read only
	 * @return
	 */
	public boolean isReadOnly() {
		return readOnly;
	}
	
	/**
	 * Return path of file
	 * @return
	 */
	public String getPath() {
		if (file != null) {
			return file.getPath();
		} else {
			return null;
		}
	}
	
	/**
	 * Return parent path of file.
	 * @return
	 */
	public String getParent() {
		if (file != null) {
			return file.getParent();
		} else {
			return null;
		}
	}
	
	/**
	 * Return the time the file was last modified
	 * @return
	 */
	public long lastModified() {
		// 0 when no file is set, which is also what File.lastModified returns for a missing file.
		if (file != null) {
			return file.lastModified();
		} else {
			return 0;
		}
	}
	
	/**
	 * Return raw File name, no path
	 * @return
	 */
	public String getName() {
		if (file != null) {
			return file.getName();
		} else {
			return null;
		}
	}
	
	/**
	 * Return boolean if the path for the file is absolute
	 * @return
	 */
	public boolean isAbsolute() {
		if (file != null) {
			return file.isAbsolute();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns boolean is the file is directory
	 * @return
	 */
	public boolean isDirectory() {
		if (file != null) {
			return file.isDirectory();
		} else {
			return false;
		}
	}
	/**
	 * Returns boolean is the file is a normal file
	 * @return
	 */
	public boolean isFile() {
		if (file != null) {
			return file.isFile();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns boolean is the file is Hidden
	 * @return
	 */
	public boolean isHidden() {
		if (file != null) {
			return file.isHidden();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns boolean is the file is readable
	 * @return
	 */
	public boolean canRead() {
		if (file != null) {
			return file.canRead();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns boolean is the file is writeable
	 * @return
	 */
	public boolean canWrite() {
		if (file != null) {
			return file.canWrite();
		} else {
			return false;
		}
	}

	/**
	 * The base file tap keeps no elements: clear does nothing and deletes report false.
	 */
	public void clear() {
		
	}

	public boolean deleteData(IDataElement dataValue) {
		return false;
	}

	public boolean deleteData(IDataElements dataValues) {
		return false;
	}

	/**
	 * There are no elements to iterate, so both forms return an empty iterator.
	 */
	public Iterator iterator() {
		return new EmptyIterator();
	}

	public Iterator iterator(IDataSelector dataSelector) {
		return new EmptyIterator();
	}
	
}
