package gov.nih.dgarrett.jecand.io;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.data.NoDataElements;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A way of writing and reading data to disk in a generic source/sink.
 */
public abstract class DataTapBinaryFile extends DataTapFile implements IDataTap {

    /** The length of the file. */
    protected long fileLength;

    /** The buffer I/O size. */
    protected int bufferLength = 512;

    /** The Input stream. */
    private FileInputStream fis = null;

    /** The Output stream. */
    private FileOutputStream fos = null;

    /**
     * Instantiates a new data tap binary file.
     */
    public DataTapBinaryFile() {
        // Both parts null leave no file set, so a file must be given through setFile before any
        // read or write.
        this((String) null, (String) null);
    }

    /**
     * Constructs a new DataTapBinaryFile from a file name.
     *
     * @param file the file name
     */
    public DataTapBinaryFile(final String file) {
        // A single name is taken as the file name with no directory part, so a relative name
        // resolves against the current user directory.
        this((String) null, file);
    }

    /**
     * Constructs a new DataTapBinaryFile from file path and name
     * parts.
     *
     * @param directory The directory part of the pathname of the
     *        file, or null if the file is to created in the current
     *        user directory.
     * @param filename The name part of the pathname of the file, or
     *        null if only a directory is to be specified.
     */
    public DataTapBinaryFile(final String directory, final String filename) {
        // The superclass no-arg constructor runs first and sets the category. setFile then clears
        // any open state through initObject before it assigns the file.
        setFile(directory, filename);
    }

    /**
     * Gets all data elements from a source/sink This is the
     * beginning of a souce/sink.
     *
     * @return A handle to the set of selected data elements.
     */
    @Override
    public IDataElements getData() {
        return new NoDataElements();
    }

    /**
     * Gets the data from source/sink that condition specified by
     * parameter data selector.
     *
     * @param dataSelector An instance of a data selector
     *        implementation specifying the condition of the data
     *        elements to be returned.
     * @return A handle to the set of selected data elements.
     */
    @Override
    public IDataElements getData(final IDataSelector dataSelector) {
        return new NoDataElements();
    }

    /**
     * Test that all data is available from a source/sink.
     *
     * @return The boolean result of the test, true if all data is
     *         available or false if not.
     */
    @Override
    public boolean isDataAvailable() {
        return false;
    }

    /**
     * Test that data is available from a source/sink that condition
     * specified by parameter data selector.
     *
     * @param dataSelector An instance of a data selector
     *        implementation specifying the condition of the data
     *        elements to be returned.
     * @return The boolean result of the test, true if all data is
     *         available or false if not.
     */
    @Override
    public boolean isDataAvailable(final IDataSelector dataSelector) {
        // The selector is ignored. The result is true only when a file is set, can be read, and is
        // a regular file rather than a directory.
        if (null == file || !file.canRead() || !file.isFile()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Basic fetch of parameter data associated with a source/sink.
     * This function is useful to get a data description object prior
     * to obtaining data elements.
     *
     * @return The parameter data object, or a null value if none is
     *         available.
     */
    @Override
    public IDataParam getDataParams() {
        return (IDataParam) null;
    }

    /**
     * Puts parameter data into a source/sink. Metadata is used to
     * provide a description of data elements, and can be used to
     * create a file with headers or header records. The update data
     * can be merged or blended in various ways with the existing
     * parameter data specific to the underlying data source.
     *
     * @param paramValues The paramValues to put.  Or a set of param values.
     * @return The boolean outcome of the function.
     */
    @Override
    public boolean putDataParams(final IDataParam paramValues) {
        return false;
    }

    /**
     * Test that parameter data is available from a source/sink.
     *
     * @return the result of the test, true if parameter data is
     *         available or false if no parameter data is available.
     */
    @Override
    public boolean isDataParamsAvailable() {
        return false;
    }

    /**
     * Put a single data element into a source/sink.
     *
     * @param dataValue The data value.
     * @return The boolean outcome of the function.
     */
    @Override
    public boolean putData(final IDataElement dataValue) {
        throw new java.lang.UnsupportedOperationException(
            "Can not store 1 data element to File");
    }

    /**
     * Updates the buffer I/O size.
     */
    protected abstract void updateBufferLength();

    /**
     * Open a Shared FileChannel to the File and initialize the byte
     * buffer.
     *
     * @throws IOException Signals that an I/O exception has
     *         occurred.
     * @throws FileNotFoundException the file not found exception
     */
    @Override
    protected void openSharedChannel()
    throws IOException, FileNotFoundException {

        // fileLength comes from the File, but the mapping below uses the channel size.
        fileLength = file.length();
        // The stream is kept in a field so that closeChannel can close it.
        fis = new FileInputStream(file);
        // The whole file is mapped in one piece, and FileChannel.map rejects sizes over
        // Integer.MAX_VALUE bytes, so larger files fail here with an exception.
        fileChannel = fis.getChannel();
        // Map the whole file into a read-only byte buffer
        buffer = fileChannel.map(
            FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
    }

    /**
     * Open an Exclusive channel.
     *
     * @throws FileNotFoundException the file not found exception
     */
    @Override
    protected void openExclusiveChannel()
    throws FileNotFoundException {

        // A read-only tap leaves fileChannel null, which makes writeFile report failure and return
        // false.
        if (readOnly) {
            return;
        }

        // Opening a FileOutputStream this way truncates an existing file to zero length before
        // anything is written.
        FileOutputStream fos = new FileOutputStream(file);
        fileChannel = fos.getChannel();
        // The direct buffer holds bufferLength bytes, 512 unless a subclass changes it.
        buffer = ByteBuffer.allocateDirect(bufferLength);
    }

    /**
     * Closes an open channel and its readers and writers.
     */
    @Override
    protected void closeChannel() {
        // The channel is closed before the streams. Closing an already closed stream has no
        // effect, and null handles are skipped.
        closeIO(fileChannel);
        closeIO(fis);
        closeIO(fos);
        fos = null;
        fis = null;

        // Nulling the channel makes the next readFile or writeFile open a new one, since both test
        // fileChannel for null.
        fileChannel = null;
        buffer = null;
    }
}
