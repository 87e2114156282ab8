package gov.nih.dgarrett.jecand.io;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.data.NoDataElements;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.Channels;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A way of writing and reading data to disk in a generic source/sink.
 */
public abstract class DataTapTextFile extends DataTapFile implements IDataTap {

    /** The Input stream. */
    private FileInputStream fis = null;

    /** The Output stream. */
    private FileOutputStream fos = null;

    /** The text reader. */
    protected LineNumberReader lnr = null;

    /** The text writer. */
    protected BufferedWriter bw = null;

    /** The character set name. */
    protected String charSetName = "UTF-8";

    /** Set when closing fails to flush the writer's buffered text. */
    private boolean closeFailed = false;

    /** The date format. */
    protected DateFormat dateFormat;

    {
        // An instance initializer runs before any constructor body, so the format exists before
        // setFile is called. It uses a full date, a long time and US conventions.
        dateFormat = DateFormat.getDateTimeInstance(
            DateFormat.FULL,
            DateFormat.LONG,
            Locale.US);
    }

    /**
     * Instantiates a new data tap text file.
     */
    public DataTapTextFile() {
        // Both parts null leave no file set until setFile is called.
        this((String) null, (String) null);
    }

    /**
     * Constructs a new DataTapTextFile from a file name.
     *
     * @param file the file name
     */
    public DataTapTextFile(final String file) {
        this((String) null, file);
    }

    /**
     * Constructs a new DataTapTextFile from file path and name
     * parts.
     *
     * @param directory The directory part of the pathname of the
     *        file, or null if the file is to created in the current
     *        user directory.
     * @param filename The name part of the pathname of the file, or
     *        null if only a directory is to be specified.
     */
    public DataTapTextFile(final String directory, final String filename) {
        // The superclass no-arg constructor sets the category before this call, and the field
        // initializers have already run.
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
        // The selector is ignored. The file must be set, readable and a regular file.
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
     * Open a Shared FileChannel to the File and initialize the line
     * reader.
     *
     * @throws IOException Signals that an I/O exception has
     *         occurred.
     * @throws FileNotFoundException the file not found exception
     */
    @Override
    protected void openSharedChannel()
    throws IOException, FileNotFoundException {

        // The stream is kept in a field so that initObject can clear it.
        fis = new FileInputStream(file);
        fileChannel = fis.getChannel();
        // Channels.newReader throws UnsupportedCharsetException for an unknown charSetName.
        // readFile does not catch it, but its finally block still runs.
        Reader channelReader = Channels.newReader(fileChannel, charSetName);
        // LineNumberReader counts lines as they are read, so subclasses can report positions.
        lnr = new LineNumberReader(channelReader);
    }

    /**
     * Open an Exclusive channel.
     *
     * @throws FileNotFoundException the file not found exception
     */
    @Override
    protected void openExclusiveChannel()
    throws FileNotFoundException {

        // Read-only mode returns with no channel, and writeFile then returns false.
        if (readOnly) {
            return;
        }

        // An existing file is truncated to zero length when it is opened here.
        fos = new FileOutputStream(file);
        fileChannel = fos.getChannel();
        Writer channelWriter = Channels.newWriter(fileChannel, charSetName);
        // Output is buffered, so text reaches the file only on flush or when bw is closed.
        bw = new BufferedWriter(channelWriter);
    }

    /**
     * Write file from data map, false also when the text buffered at the close is not written.
     *
     * @return True, if successful
     */
    @Override
    public boolean writeFile() {
        closeFailed = false;
        // closeChannel runs inside super.writeFile, so its flag is read after it.
        return super.writeFile() && !closeFailed;
    }

    /**
     * Closes an open channel and its readers and writers.
     */
    @Override
    protected void closeChannel() {
        // bw is flushed and closed first so its buffered text goes through the still-open channel.
        // Closing the channel first would make that flush fail, and the text would be lost.
        try {
            if (null != bw) {
                bw.flush();
            }
        } catch (IOException e) {
            closeFailed = true;
        }
        closeIO(bw);
        closeIO(fileChannel);
        closeIO(fos);
        bw = null;
        fileChannel = null;
        fos = null;

        // Text files do not use the byte buffer, but it is cleared for consistency with the shared
        // state.
        buffer = null;
    }

    /**
     * Put generic header.
     *
     * @param w The Writer
     * @param identifier The descriptive text for the generic header
     * @param prefix The text prefix for each line of the generic
     *        header
     *
     * @throws IOException Signals that an I/O exception has
     *         occurred.
     */
    protected void putGenericHeader(
        final BufferedWriter w,
        final String identifier,
        final String prefix)
    throws IOException {
        // The short form defaults to false, so the full header is written.
        putGenericHeader(
            w, identifier, prefix, false);
    }

    /**
     * Put long or short generic header.
     *
     * @param w The Writer
     * @param identifier The descriptive text for the generic header
     * @param prefix The text prefix for each line of the generic
     *        header
     * @param minHeader The flag to control a long or short header
     *
     * @throws IOException Signals that an I/O exception has
     *         occurred.
     */
    protected void putGenericHeader(
        final BufferedWriter w,
        final String identifier,
        final String prefix,
        final boolean minHeader)
    throws IOException {
        // This requires a file to be set. For example, "Data" and a.txt give "Data,  File: a.txt".
        w.write(identifier + ",  File: " + file.getName());
        w.newLine();

        if (!minHeader) {
            // The canonical parent resolves relative names. getCanonicalFile may throw an
            // IOException, which propagates to the caller.
            w.write(prefix + "Path:\t" + file.getCanonicalFile().getParent());
            w.newLine();
            w.write(prefix + "User:\t" + System.getProperty("user.name"));
            w.newLine();
            w.write(prefix + "Date:\t" + dateFormat.format(new Date()));
            w.newLine();
        }
        // A blank line ends the header in both forms: 2 lines for the short form and 5 for the
        // long form.
        w.newLine();
    }

    /**
     * Initializes or clears the object data.
     */
    @Override
    protected void initObject() {
        // The superclass runs first so that open channels are closed before the text handles are
        // dropped.
        super.initObject();

        fis = null;
        fos = null;
        lnr = null;
        bw = null;
    }

    /**
     * Sets the character set name to read the file. If no name is set
     * the default is UTF-8.   If reading Ascii files, then Latin1 may
     * be a good choice for setting this value.
     *
     * @param value The new character set name
     */
    public void setCharSetName(final String value) {
        // The new name applies only to the next channel opened; an open reader or writer keeps its
        // charset.
        charSetName = value;
    }

    /**
     * Gets the character set name to read the file. If no name is set
     * the default is UTF-8.   If reading Ascii files, then Latin1 may
     * be a good choice for setting.
     *
     * @return The character set name, where the default value is
     *         UTF-8.
     */
    public String getCharSetName() {
        return charSetName;
    }

    /**
     * Sets the date format for file creation.
     *
     * @param value The new date format using Java DateFormat class.
     */
    public void setDateFormat(final DateFormat value) {
        // The value must be non-null whenever a long header is written.
        dateFormat = value;
    }

    /**
     * Gets the date format for file creation.
     *
     * @return The date format using Java DateFormat class.
     */
    public DateFormat getDateFormat() {
        return dateFormat;
    }
}
