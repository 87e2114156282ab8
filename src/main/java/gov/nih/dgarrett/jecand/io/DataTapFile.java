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
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;

/**
 * A way of writing and reading data to disk in a generic
 * source/sink.
 *
 * The following settings may be useful:
 * dir&lt;br>
 * fileName&lt;br>
 * keepOpen (true)&lt;br>
 * readOnly (false)&lt;br>
 */
public abstract class DataTapFile extends DataTap
    implements IDataTap {

    /** The File. */
    protected File file = null;

    /** The flag to indicate the file is read only. */
    protected boolean readOnly = false;

    /** The file channel associated with the file, or null if the
     * file is not open. */
    protected FileChannel fileChannel = null;

    /** The file lock associated with the file, or null if the file is
     * not open or locked. */
    protected FileLock fileLock = null;

    /** The byte buffer. */
    protected ByteBuffer buffer = null;

    /** The flag to indicate the data was modified in memory. */
    protected boolean modifiedInMemory = false;

    /** The flag to indicate the file/channel is kept open. */
    protected boolean keapOpen = false;

    /** The file name. */
    protected String fileName = null;

    /** The path name. */
    protected String pathName = null;

    /**
     * Instantiates a new data tap file.
     */
    public DataTapFile() {
        // Every constructor assigns the same category, and it does so after any setFile call.
        setCategory(DISK_CACHE);
    }

    /**
     * Instantiates a new data tap file.
     *
     * @param fileName the file name
     */
    public DataTapFile(final String fileName) {
        // setFile runs initObject, which resets the channel, lock, buffer and keep-open flag
        // before the new file is stored.
        setFile(fileName);
        setCategory(DISK_CACHE);
    }

    /**
     * Instantiates a new data tap file.
     *
     * @param fileValue the file value
     */
    public DataTapFile(final File fileValue) {
        setFile(fileValue);
        setCategory(DISK_CACHE);
    }

    /**
     * Instantiates a new data tap file.
     *
     * @param dir the dir
     * @param fileName the file name
     */
    public DataTapFile(final String dir, final String fileName) {
        setFile(dir, fileName);
        setCategory(DISK_CACHE);
    }

    /**
     * Updates file information from related file object. This
     * function typically reports error to stderr rather than the
     * standard exception mechanism.
     */
    protected abstract void updateFile();

    /**
     * Open a Shared FileChannel to the File and initialize the byte
     * buffer.
     *
     * @throws IOException Signals that an I/O exception has
     *         occurred.
     * @throws FileNotFoundException the file not found exception
     */
    protected abstract void openSharedChannel()
    throws IOException, FileNotFoundException;

    /**
     * Open an Exclusive channel.
     *
     * @throws FileNotFoundException the file not found exception
     */
    protected abstract void openExclusiveChannel()
    throws FileNotFoundException;

    /**
     * Gets all data elements from file.   This
     * function provide the data directly from the file and
     * is directed by fileChannel.
     *
     * @throws IOException Signals that an I/O exception has
     *         occurred.
     */
    protected abstract void getDataFile()
    throws IOException;

    /**
     * Put all data elements from the list to the a file.  This
     * function directs data to the file and
     * is directed by fileChannel.
     *
     * @throws IOException Signals that an I/O exception has
     *         occurred.
     */
    protected abstract void putDataFile()
    throws IOException;

    /**
     * Closes an open channel and its readers and writers.
     */
    protected abstract void closeChannel();

    /**
     * Closes an input stream that is assigned to a FileChannel.   The
     * host closure of the channel is skipped.
     *
     * @param io the Input Stream to close
     */
    public void closeIO(final InputStream io) {

        // Null is accepted so that close paths can pass handles that were never opened.
        if (null == io) {
            return;
        }

        try {
            // A failure is printed to stderr and not rethrown, so a sequence of closeIO calls
            // continues with the next handle.
            io.close();
        } catch (IOException e) {
            System.err.println("IOException closing InputStream: ");
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Closes an output stream that is assigned to a FileChannel.  The
     * host closure of the channel is skipped.
     *
     * @param io the Output Stream to close
     */
    public void closeIO(final OutputStream io) {

        if (null == io) {
            return;
        }

        try {
            io.close();
        } catch (IOException e) {
            System.err.println("IOException closing OutputStream: ");
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Closes a File Channel as host channel.
     *
     * @param io the file channel to close
     */
    public void closeIO(final FileChannel io) {

        if (null == io) {
            return;
        }

        try {
            // An IOException from close is reported together with the path and name parts, to
            // identify which tap failed.
            io.close();
        } catch (IOException e) {
            System.err.println("IOException closing FileChannel: ");
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Closes a Reader as host reader.
     *
     * @param io the reader to close
     */
    public void closeIO(final Reader io) {

        if (null == io) {
            return;
        }

        try {
            io.close();
        } catch (IOException e) {
            System.err.println("IOException closing Reader: ");
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Closes a Writer as host writer.
     *
     * @param io the writer to close
     */
    public void closeIO(final Writer io) {

        if (null == io) {
            return;
        }

        try {
            io.close();
        } catch (IOException e) {
            System.err.println("IOException closing Writer: ");
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Copies the file to memory from the disk memory map.
     *
     * @return True, if successful
     *
     * Returns flag to indicate success of the operation.
     */
    public boolean readFile() {
        // The result starts as success, and every failure path below sets it to false before
        // returning.
        boolean isOK = true;

        try {

            // updateFile runs first so a subclass can refresh file information before any channel
            // is opened.
            updateFile();

            // allow file provided by derived classes
            if (null != file && null == fileChannel) {
                // A channel is opened only when none exists. This reuses a channel supplied by a
                // subclass or one left open by keep-open mode.
                openSharedChannel();
            }

            if (null == file) {
                System.err.println("DataTapFile@readFile: file == null");
                System.err.println("   class:    " + ObjectFactory.className(this));
                System.err.println("   pathName: " + pathName);
                System.err.println("   fileName: " + fileName);
                isOK = false;
                return isOK;
            }

            // This catches an open attempt that completed without producing a channel.
            if (null == fileChannel) {
                System.err.println(
                    "DataTapFile@readFile: unable to open fileChannel to " + file);
                System.err.println("   class:    " + ObjectFactory.className(this));
                System.err.println("   pathName: " + pathName);
                System.err.println("   fileName: " + fileName);
                isOK = false;
                return isOK;
            }

            // getDataFile reads through the channel or buffer opened above.
            getDataFile();

        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass; the
            // reverse order would not compile.
            isOK = false;
            System.err.println("File Not Found: " + file);
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        } catch (IOException e) {
            isOK = false;
            System.err.println("IOException with File: " + file);
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early returns above and on unchecked exceptions.
            // With keep-open set, the lock and channel are left for the next call to reuse.
            if (!keapOpen) {
                if (null != fileLock) {
                    try {
                        // A release failure is ignored, and the lock reference is cleared either
                        // way.
                        fileLock.release();
                    } catch (IOException e) {
                        // do not report error
                    }
                    fileLock = null;
                }
                if (null != fileChannel) {
                    // closeChannel nulls fileChannel, so the next call reopens the file.
                    closeChannel();
                }
            }
        }

        return isOK;
    }

    /**
     * Write file from data map.
     *
     * @return True, if successful
     *
     * Returns flag to indicate success of the operation.
     */
    public boolean writeFile() {

        // The same pattern as readFile, except that here the file is checked for null before any
        // channel is opened.
        boolean isOK = true;


        try {

            updateFile();

            if (null == file) {
                System.err.println("DataTapFile@writeFile: file == null");
                System.err.println("   class:    " + ObjectFactory.className(this));
                System.err.println("   pathName: " + pathName);
                System.err.println("   fileName: " + fileName);
                isOK = false;
                return isOK;
            }

            // allow file provided by derived classes
            if (null == fileChannel) {
                // This opens for writing. A read-only tap comes back with no channel, and the
                // check below then returns false.
                openExclusiveChannel();
            }

            if (null == fileChannel) {
                System.err.println(
                    "DataTapFile@readFile: unable to open fileChannel to " + file);
                System.err.println("   class:    " + ObjectFactory.className(this));
                System.err.println("   pathName: " + pathName);
                System.err.println("   fileName: " + fileName);
                isOK = false;
                return isOK;
            }

            // putDataFile writes through the channel opened above.
            putDataFile();

        } catch (FileNotFoundException e) {
            isOK = false;
            System.err.println("File Not Found: " + file);
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        } catch (IOException e) {
            isOK = false;
            System.err.println("IOException with File: " + file);
            System.err.println("   class:    " + ObjectFactory.className(this));
            System.err.println("   pathName: " + pathName);
            System.err.println("   fileName: " + fileName);
            e.printStackTrace();
        } finally {
            // Only the channel is closed here; fileLock is left as it is.
            if (!keapOpen) {
                if (null != fileChannel) {
                    closeChannel();
                }
            }
        }

        return isOK;
    }

    /**
     * Initializes or clears the object data.
     */
    protected void initObject() {

        // Resources are closed here only in keep-open mode. Otherwise readFile and writeFile have
        // already closed them.
        if (keapOpen) {
            if (null != fileLock) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    // do not report error
                }
            }

            if (null != fileChannel) {
                closeChannel();
            }
        }

        file = null;
        fileChannel = null;
        fileLock = null;
        buffer = null;
        // Keep-open is reset, so setKeepOpen must be called after setFile to take effect.
        keapOpen = false;
    }

    /**
     * Sets the file backing the storage and query operations.
     *
     * @param value The new file
     */
    public void setFile(final File value) {
        initObject();
        file = value;
    }

    /**
     * Sets the filePath backing the storage and query operations.
     *
     * @param fileName The new filePath string
     */
    public void setFile(final String fileName) {
        initObject();
        // The name is stored even when it is null. pathName is left unchanged by this variant.
        this.fileName = fileName;
        if (null != fileName) {
            file = new File(fileName);
        }
    }

    /**
     * Sets the file backing the storage and query operations from
     * directory and file name parts.
     *
     * @param dir The directory part of the pathname of the file, or
     *        null if the file is to created in the current user
     *        directory.
     * @param fileName The name part of the pathname of the file, or
     *        null if only a directory is to be specified.
     */
    public void setFile(final String dir, final String fileName) {
        initObject();
        this.fileName = fileName;
        this.pathName = dir;
        // When both parts are null, file stays null, because initObject has already cleared it.
        if (null == dir && null == fileName) {
            return;
        }

        // A directory alone names the directory itself. With both parts given, the name resolves
        // under the directory.
        if (null == dir && null != fileName) {
            file = new File(fileName);
        } else if (null != dir && null == fileName) {
            file = new File(dir);
        } else {
            file = new File(dir, fileName);
        }
    }

    /**
     * Getter method.
     *
     * @return the file, or null if not yet set
     */
    public File getFile() {
        return file;
    }

    /**
     * Sets the flag indicating the file channel is kept open after a
     * read or write operation.
     *
     * @param value The new keep open state
     */
    public void setKeepOpen(final boolean value) {
        // The flag is read when a readFile or writeFile call ends, and every setFile resets it to
        // false.
        keapOpen = value;
    }

    /**
     * Accessor method for the flag indicating the file channel is
     * kept open after a read or write operation.
     *
     * @return true if the channel will be kept open after read and
     *         write operations
     */
    public boolean isKeepOpen() {
        return keapOpen;
    }

    /**
     * Turns off writing to the file.
     *
     * @param value The new read only state
     */
    public void setReadOnly(final boolean value) {
        // Only openExclusiveChannel consults this flag, so reading is unaffected.
        readOnly = value;
    }

    /**
     * Access to read only mode of the file.
     *
     * @return true if the file is read only, false if the file is a
     *         read and write file.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return the path as a String, or a null if file is not set.
     */
    public String getPath() {
        // These pass-throughs return null, false or 0L when no file is set, instead of throwing.
        if (null != file) {
            return file.getPath();
        }
        return null;
    }

    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return the parent path as a String, or a null if file is not
     *         set.
     */
    public String getParent() {
        if (null != file) {
            return file.getParent();
        }
        return null;
    }

    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return the time that the file denoted by this abstract pathname
     *         was last modified, measured in milliseconds since the
     *         epoch (00:00:00 GMT, January 1, 1970), or 0L if the file
     *         does not exist or if an I/O error occurs
     */
    public long lastModified() {
        if (null != file) {
            // A 0L result here cannot be told apart from a file that does not exist.
            return file.lastModified();
        }
        return 0L;
    }

    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return the name of the file or directory denoted by this file
     *         object
     */
    @Override
    public String getName() {
        if (null != file) {
            return file.getName();
        }
        return null;
    }

    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return true if this abstract pathname is absolute
     */
    public boolean isAbsolute() {
        if (null != file) {
            return file.isAbsolute();
        }
        return false;
    }

    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return true if and only if the file denoted by this abstract
     *         pathname exists and is a directory; false otherwise
     */
    public boolean isDirectory() {
        if (null != file) {
            return file.isDirectory();
        }
        return false;
    }

    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return true if and only if the file denoted by this abstract
     *         pathname exists and is a normal file; false otherwise
     */
    public boolean isFile() {
        if (null != file) {
            return file.isFile();
        }
        return false;
    }


    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return true if and only if the file denoted by this abstract
     *         pathname is hidden according to the conventions of the
     *         underlying platform
     */
    public boolean isHidden() {
        if (null != file) {
            return file.isHidden();
        }
        return false;
    }

    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return true if and only if the file specified by this abstract
     *         pathname exists and can be read by the application;
     *         false otherwise
     */
    public boolean canRead() {
        if (null != file) {
            return file.canRead();
        }
        return false;
    }


    /**
     * Pass-through method to mimic File Class public methods.
     *
     * @return true if and only if the file system actually contains a
     *         file denoted by this abstract pathname and the
     *         application is allowed to write to the file; false
     *         otherwise.
     */
    public boolean canWrite() {
        if (null != file) {
            return file.canWrite();
        }
        return false;
    }

    /**
     * Does nothing for a file source/sink.
     */
    @Override
    public void clear() {
        // No in-memory data is held at this level, so there is nothing to clear.
        return;
    }

    /**
     * Delete a single data element from a source/sink.
     *
     * @param dataValue The data value.
     * @return The boolean outcome of the function.
     */
    @Override
    public boolean deleteData(final IDataElement dataValue) {
        // Deletion is not supported here; both variants always return false.
        return false;
    }

    /**
     * Delete a multiple data elements from a source/sink.
     *
     * @param dataValues The data values.
     * @return The boolean outcome of the function.
     */
    @Override
    public boolean deleteData(final IDataElements dataValues) {
        return false;
    }

    /**
     * Gets an iterator to scanning all elements from a source/sink.
     *
     * @return An iterator to scanning all elements from a
     *         source/sink.
     */
    @Override
    public Iterator iterator() {
        // The iterator is always empty; data is moved only by readFile and writeFile.
        return new EmptyIterator<>();
    }

    /**
     * Gets an iterator to scan a select set of elements from a
     * source/sink.
     *
     * @param dataSelector An instance of a data selector
     *        implementation specifying the condition of the data
     *        elements to be returned.
     * @return An iterator to scan a select set of elements from a
     *         source/sink.
     */
    @Override
    public Iterator iterator(final IDataSelector dataSelector) {
        return new EmptyIterator<>();
    }
}
