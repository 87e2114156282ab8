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

/**
 * Implementation of IDataTap to store data to File data Sources.
 */
public abstract class DataTapTextFile extends DataTapFile implements IDataTap {
	
	/**
	 * Stream behind fileChannel while it is open for reading.
	 */
	private FileInputStream fis = null;
	
	/**
	 * Stream behind fileChannel while it is open for writing; closeChannel closes it.
	 */
	private FileOutputStream fos = null;
	
	/**Returned LineNumberReader when file is opened  */
	protected LineNumberReader lnr = null;
	
	/**Returned BufferedWriter when file is opened for writing   */
	protected BufferedWriter bw = null;
	
	/**Simple java Name used for reading and writing to the file (such as "ISO-8859-1") */
	protected String charSetName = "ISO-8859-1";
	
	/**Defined DateFormat used for ease of reading */
	protected DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG);

	/** Set when closing fails, so the buffered text may not have been written */
	private boolean closeFailed = false;

	/**
	 * Simple Constructor 
     */
	public DataTapTextFile() {
		// Chains to the two-argument constructor, so setFile runs after this class's field
		// initializers.
		this(null,null);
	}
	
	/**
	 * Constructor used for setting fileName.
	 * @param file
     */
	public DataTapTextFile(String file) {
		this(null,file);
	}
	
	/**
	 * Constructor used for setting fileName and parent path.
	 * @param directory
	 * @param file
     */
	public DataTapTextFile(String directory, String file) {
		setFile(directory, file);
	}

	@Override
	public IDataElements getData() {
		// Elements are not served through getData; subclasses read the file through lnr.
		return new NoDataElements();
	}

	@Override
	public IDataElements getData(IDataSelector dataSelector) {
		return new NoDataElements();
	}

	@Override
	public boolean isDataAvailable() {
		// Only the selector form checks the file; this form always reports false.
		return false;
	}

	@Override
	public boolean isDataAvailable(IDataSelector dataSelector) {
		// True only for an existing, readable, regular file. The selector itself is not consulted.
		if((file == null) || (!file.canRead()) || (!file.isFile())) {
			return false;
		}
		return true;
	}
	@Override
	public IDataParam getDataParams() {
		return (IDataParam)null;
	}

	@Override
	public boolean putDataParams(IDataParam paramValues) {
		return false;
	}

	@Override
	public boolean isDataParamsAvailable() {
		return false;
	}

	@Override
	public boolean putData(IDataElement dataValue) {
		// Single elements cannot be written. This throws instead of returning false, unlike
		// putDataParams.
		throw new UnsupportedOperationException("Can not store 1 data element to File");
	}

	@Override
	protected void openSharedChannel() throws IOException, FileNotFoundException {
		// A missing file throws FileNotFoundException, which readFile reports as false.
		fis = new FileInputStream(file);
		//Get File Channel
		fileChannel = fis.getChannel();
	    //Get the Reader
	    Reader channelReader = Channels.newReader(fileChannel, charSetName);
	    // charSetName decodes every line. An unsupported name throws an unchecked
	    // UnsupportedCharsetException from Channels.newReader.
	    lnr = new LineNumberReader(channelReader);
	}
	
	@Override
	protected void openExclusiveChannel() throws FileNotFoundException {
		// When read-only, fileChannel stays null, so writeFile returns false and leaves the file
		// untouched.
		if (readOnly) return;
		// Opening without append truncates any existing file before anything is written.
		fos = new FileOutputStream(file);
		//Get File Channel
		fileChannel = fos.getChannel();
		//Get the Writer 
		Writer channelWriter = Channels.newWriter(fileChannel, charSetName);
		bw = new BufferedWriter(channelWriter);
	}

	/**
	 * Write the memory representation to the file; false also when closing it fails.
	 */
	@Override
	public boolean writeFile() {
		closeFailed = false;
		// closeChannel runs inside super.writeFile, so its flag is read after it.
		return super.writeFile() && !closeFailed;
	}

	@Override
	protected void closeChannel() {
		try {
			// bw is closed first so its buffered text is flushed through the channel before the
			// channel closes.
			if (bw != null) {
				bw.close();
			}
			if (fileChannel != null) {
				fileChannel.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) { closeFailed = true; }
		// Cleared even when a close failed, so the next call opens fresh objects.
		bw = null;
		fileChannel = null;
		fos = null;
	}
	
	/**
	 * Write a header record to file.
	 * @param w - Writer opened to the file
	 * @param identifier - String identifier to distinguish which file this is  (such as 'Author, Inc.')
	 * @param prefix -String identifier to flag the current  and other comment lines (such as '#')
	 * @throws IOException
	 */
	protected void putGenericHeader(BufferedWriter w, String identifier, String prefix) throws IOException {
		putGenericHeader(w, identifier, prefix, false);
	}

	
	/**
	 * Write a header record to file.
	 * @param w - Writer opened to the file
	 * @param identifier - String identifier to distinguish which file this is  (such as 'Author, Inc.')
	 * @param prefix -String identifier to flag the current  and other comment lines (such as '#')
	 * @param minHeader - if true, only the identifier line is written
	 * @throws IOException
	 */
	protected void putGenericHeader(BufferedWriter w, String identifier, String prefix, boolean minHeader) throws IOException {
		// The first line carries no prefix; only the following lines do.
		w.write(identifier+",  File: "+file.getName());
		w.newLine();
		if(!minHeader) {
			// The canonical parent gives a full directory even for a relative file name, and it
			// can throw IOException.
			w.write(prefix+"Path:\t"+file.getCanonicalFile().getParent());
			w.newLine();
			w.write(prefix+"User:\t"+System.getProperty("user.name"));
			w.newLine();
			w.write(prefix+"Date:\t"+dateFormat.format(new Date()));
			w.newLine();
		}
		// A blank line always ends the header. With identifier "X", a minimal header for a.txt is
		// "X,  File: a.txt" followed by an empty line.
		w.newLine();
	}
	
	/**
	 * Initialize the java.io objects
	 * and set them to null.
	 */
	protected void initObject() {
		// super runs first so closeChannel can still use bw and fos before they are cleared here.
		super.initObject();
		fis = null;
		fos = null;
		lnr = null;
		bw = null;
	}

	public void setCharSetName(String value) {
		// Takes effect on the next open; a reader or writer that is already open keeps its
		// charset.
		charSetName = value;
	}
	
	public  String getCharSetName() {
		return charSetName;
	}
	
	public void setDateFormat(DateFormat value) {
		dateFormat = value;
	}
	
	public  DateFormat getDateFormat() {
		return dateFormat;
	}
}
