package gov.nih.dgarrett.nmr.nmrpipe;

import gov.nih.dgarrett.jecand.data.DataTap;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.io.ChannelRandomAccessFile;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.Data1D;
import gov.nih.dgarrett.jecand.matrix.Data2D;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.IMatrixElements;
import gov.nih.dgarrett.jecand.matrix.Volume;
import gov.nih.dgarrett.jecand.matrix.WrappableRange;
import gov.nih.dgarrett.jecand.primitive.FloatData1D;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.TupleOffset;
import gov.nih.dgarrett.nmr.reference.Conventions;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * Reads NMRPipe data files whose contents are stored as real
 * floating point values.
 */
public class FDRealFile extends DataTap implements IDataTap, FDConstants, AxisConstants {

	private int             dimCount;		// dimensioncount for file I/O

	private TupleOffset     byteOffset;

	private File            file;			// Most recently accessed file object
	private boolean			oneFile;       	// True if only one file
	private boolean			isReadable;		// Most recently accessed file
	private boolean			isWritable;		// Most recently accessed file

    protected ChannelRandomAccessFile dataInput = null;
	protected int    buffSize=DEFAULT_BUFFER_SIZE;

	// The following variables are used for generating file names based on filestructure
	private String		path;
	private String		baseFormatName;

	private String		fileName;		 // The file name as of the last call to setFilePointer()
	private String		prefixName;
	private String		suffixName;		     // The part of the name after the last format designator
	private CStyleFormat[] planeFileFormat;

	private RefParams	refParams = null;

	private FDHeader header;

	public static final int DEFAULT_BUFFER_SIZE = 32768;

	public FDRealFile() {
		this((String)null,(String)null,DEFAULT_BUFFER_SIZE);
	}

	public FDRealFile(String _baseFormatName) {
		this((String)null,_baseFormatName,DEFAULT_BUFFER_SIZE);
	}
	
	public FDRealFile(String _baseFormatName, int _buffSize) {
		this((String)null,_baseFormatName,_buffSize);
	}
	
	public FDRealFile(String _path, String _baseFormatName) {
		this(_path,_baseFormatName,DEFAULT_BUFFER_SIZE);
	}

	/*
	 *   
	 * @param _path is the directory part of the file designator
	 * @param _baseFormatName is the rest of the file desginator
	 */
	public FDRealFile(String _path, String _baseFormatName, int _buffSize) {
		super();
		dataInput = null;
		byteOffset = null;
		buffSize=_buffSize;
		// Each setter re-reads the header. setPath returns early while baseFormatName is still
		// null, so the read happens in setBaseFormatName.
		setPath(_path);
		setBaseFormatName(_baseFormatName);
		setCategory(DISK_CACHE);
		setName("FDRealFile");
	}

	public static RefParams fileRefParams(String path, String fileName) {
		if ( null == fileName ) {
			return( null );
		}

		FDRealFile pipeFile = null;
		try {
			// A missing, unreadable or directory path, or any exception while reading, yields
			// null.
			File aFile = new File(path, fileName);
			if ( null == aFile || aFile.exists() == false
				|| aFile.isDirectory() == true
				|| aFile.canRead() == false ) {
				return(null);
			}
			// The constructor reads the header, so the parameters are available right after
			// construction.
			pipeFile = new FDRealFile(path, fileName);
		} catch (Exception e) {
			return( null );
		}
		if ( null != pipeFile ) {
			return(RefParams)(pipeFile.getDataParams());
		} else {
			return(null);
		}
	}

	public static RefParams firstFileRefParams(String path, String fileSetName) {
		if ( null == fileSetName ) {
			return( null );
		}
		// Every designator, up to five, is filled with plane 1 to name the first file of the set.
		String fileName = String.format(fileSetName, 
			Integer.valueOf(1), 
			Integer.valueOf(1), 
			Integer.valueOf(1), 
			Integer.valueOf(1), 
			Integer.valueOf(1)); 
		return fileRefParams(path, fileName);
	}

	public static FDHeader fileFDHeader(String path, String fileName) {
		if ( null == fileName ) {
			return( null );
		}

		FDRealFile pipeFile = null;
		try {
			File aFile = new File(path, fileName);
			if ( null == aFile || aFile.exists() == false
				|| aFile.isDirectory() == true
				|| aFile.canRead() == false ) {
				return(null);
			}
			pipeFile = new FDRealFile(path, fileName);
		} catch (Exception e) {
			return(null);
		}
		if ( null != pipeFile ) {
			return pipeFile.getHeader();
		} else {
			return(null);
		}
	}

	public static FDHeader firstFileFDHeader(String path, String fileSetName) {
		if ( null == fileSetName ) {
			return( null );
		}
		String fileName = String.format(fileSetName, 
			Integer.valueOf(1), 
			Integer.valueOf(1), 
			Integer.valueOf(1), 
			Integer.valueOf(1), 
			Integer.valueOf(1)); 
		return fileFDHeader(path, fileName);
	}

	/*
	 * updateNameFormat - Call this when basePath or formatString have been changed
	 * to properly setup arrays and numbers for calcFilePosition.
	 * 
	 * To accomplish this, must evaluate the string to see if it contains
	 * any format designators (indicated by presence of 'd' or 'i' after a '%').
	 * For each format found, create a CStyleFormat for that element.
	 */
	private void updateNameFormat() {

		if ( baseFormatName == null ) {
			return;
		}

		int countDim = 0;
		int prefEnd = -1;
		int suffStart = -1;
		// The prefix is the text before the first '%' and the suffix is the text after the last
		// designator ending in 'd' or 'i'. With "test%03d.ft" and path "/data", the prefix is
		// "/data/test", one format is "%03d" and the suffix is ".ft". A '%' with no later 'd' or
		// 'i' is not counted.
		int size = baseFormatName.length();
		int startPos = 0;
		while (startPos < size) {
			if (baseFormatName.charAt(startPos) == '%') {
				if (prefEnd == -1) {
					prefEnd = startPos;
				}
				startPos++;
				while ((startPos < size) && (baseFormatName.charAt(startPos) != 'd')
					&& (baseFormatName.charAt(startPos) != 'i')) {

					startPos++;
				}

				if (startPos < size && (baseFormatName.charAt(startPos) == 'd' || baseFormatName.charAt(startPos) == 'i')) {
					suffStart = startPos + 1;
					countDim++;
				}
			}
			startPos++;
		}

		// If there were no format strings, don't allocate array.
		prefixName = null;
		suffixName = null;
		if (countDim == 0) {
			setOneFile(true);
			if ( path != null ) {
				fileName = path + File.separator + baseFormatName;
			} else {
				fileName = baseFormatName;
			}
			planeFileFormat = null;
			return;
		}

		// Save the rest of the string after adding path to beginning.
		if (prefEnd != -1) {
			if (path != null) {
				// The path and a separator start the prefix.
				if (prefEnd == 0) {
					// Name starts with a format designator
					prefixName = path + File.separator;
				} else {
					// Name specifies only relative path
					prefixName = path + File.separator + baseFormatName.substring(0, prefEnd);
				}
			} else {
				if (prefEnd == 0) {
					// Name specifies full path
					prefixName = new String("");
				} else {
					// Name specifies only relative path
					prefixName = baseFormatName.substring(0, prefEnd);
				}
			}

			if (suffStart > 0 && suffStart <= size) {
				suffixName = baseFormatName.substring(suffStart);
			} else {
				suffixName = new String("");
			}
		}

		// Now we know how many chunks, so allocate the arrays
		setOneFile(false);
		// One format per designator; getFileNameForFormat expects plnId to have this length.
		planeFileFormat = new CStyleFormat[countDim];

		// Then fill the arrays by defining the position of the dynamic elements
		startPos = 0;
		countDim = 0;
		while (startPos < size) {
			if (baseFormatName.charAt(startPos) == '%') {
				// Found a new dynamic element, so create a new format element
				int endPos = startPos + 1;
				while ((endPos < size) && (baseFormatName.charAt(endPos) != 'd')
					&& (baseFormatName.charAt(endPos) != 'i')) {
					endPos++;
				}

				if (endPos < size && (baseFormatName.charAt(endPos) == 'd' || baseFormatName.charAt(endPos) == 'i')) {
					planeFileFormat[countDim] = new CStyleFormat(baseFormatName.substring(startPos, endPos + 1));
					countDim++;
					// Scanning resumes after the designator so its characters are not scanned
					// again.
					startPos = endPos;
				}
			}
			startPos++;
		}
	}

	public IDataParam getDataParams() {
		if (debugLevel >= 30) {
			System.out.println("FDRealFile: refParams is " + refParams);
		}
		return refParams;
	}

	/*
	 * readDataParams - a private method to read information from header file
	 * and fill in refParams structure.
	 */
	private void readDataParams() {
		int axis;
		int[] dataSize;
		String domain;
		double sw, sf, firstHz;
		File headerFile;
		String curFileName;

		// Without a usable name, refParams stays null and isDataParamsAvailable reports false.
		if ((fileName == null || !getOneFile()) 
		    && (prefixName == null || suffixName == null || planeFileFormat == null)) {
			return;
		}
		
		if (getOneFile()) {
			curFileName = fileName;
		} else {
			// Use the first plane file for the header
			int plnId[] = new int[planeFileFormat.length];
			for (axis = 0; axis < planeFileFormat.length; axis++) {
				plnId[axis] = 1;
			}
			curFileName = getFileNameForFormat(plnId);
		}

		// Create a file object for the header file
		headerFile = new File(curFileName);

		// Ensure file is readable
		if (!headerFile.canRead()) {
			System.err.println("**********");
			System.err.println("** Warning in FDRealFile.  Unable to read file " + curFileName);
			System.err.println("** nmrPipe file may not exist or is unreadable");
			System.err.println("**********");
			// Header, refParams and byteOffset keep their earlier values when the file cannot be
			// read.
			return;
		}

		//Read information from header
		header = new FDHeader(curFileName);


		double zOBS = -99.9;
		String label = null;
		// cheap way to see if file is 2D or 3D
		dimCount = header.getIntParm(FDDIMCOUNT);
		boolean pseudo3D = false;
		int pseudoCount = 0;
		if ( 3 == dimCount ) {
			label = header.getParmStr(NDLABEL, header.toAxis(2));

			zOBS = header.getParm(NDOBS, header.toAxis(2));

			// A Z axis labelled "ID" with an observe frequency of 1 marks a pseudo 3D set
			if (	null != label 
					&& label.equals("ID") 
					&& Math.abs(1.0-zOBS) <= 0.001) {
				// A pseudo 3D set is described with two axes; the Z size is kept as pseudoCount
				// instead.
				dimCount = 2;
				pseudo3D = true;
				pseudoCount = header.getIntParm(NDSIZE, header.toAxis(2));
			}
		}
		refParams = new RefParams(dimCount);
		if ( pseudo3D ) {
			refParams.setPseudo3D(pseudo3D);
			refParams.setPseudoCount(pseudoCount);

		}

		dataSize = new int[dimCount];

		for (axis = 0; axis < dimCount; axis++) {

			// Find out if axis is frequency or time
			domain = header.getParmStr(NDFTFLAG, header.toAxis(axis));

			dataSize[axis] = header.getIntParm(NDSIZE, header.toAxis(axis));

			if (domain.equals("Freq")) {
				refParams.setDataUnits("Points",axis);
				refParams.setDataAbbrev("Pts",axis);
				refParams.setDefUsrUnits("PPM",axis);
			}
			if (domain.equals("Time")) {
				refParams.setDataUnits("Seconds",axis);
				refParams.setDataAbbrev("Sec",axis);
				refParams.setDefUsrUnits("mSeconds",axis);
			}
			if (dataSize[axis] > 0) {
				// Fill RefParams structure for current axis with information from
				// the header file
				label = header.getParmStr(NDLABEL, header.toAxis(axis));
				if ( null == label ) {
					label = shortName[axis]+"_AXIS";
				}

				sw = header.getParm(NDSW, header.toAxis(axis));
				sf = header.getParm(NDOBS, header.toAxis(axis));

				// Calculate the Hz offset of first point in file.
				firstHz = header.getParm(NDORIG, header.toAxis(axis)) + 
					sw * (dataSize[axis] - 1) / dataSize[axis];
				Conventions.setRefParams(refParams, axis, dataSize[axis], sw, sf, firstHz);
				refParams.setLabel(label,axis);
			}
			
		}
		// The element size of 4 matches the 4-byte floats read by readFloat; offsets follow
		// dataSize in axis order.
		byteOffset = new TupleOffset(dataSize, 4);
	}

	/**
	 * The file is read-only; every put and delete reports false.
	 */
	public boolean putDataParams(IDataParam paramValues) {
		return false;
	}
	
	public IDataElements getData(IDataSelector dataSelector) {
		return getData((ElementRange)dataSelector);
	}

	/**
	 * Element iteration is not supported; the iterators are always empty.
	 */
	public Iterator iterator() {
		return new EmptyIterator<>();
	}

	public Iterator iterator(IDataSelector dataSelector) {
		return new EmptyIterator<>();
	}

	
	/**
	 *
	 * @param elementRange contains the ranges that are being selected. X-axis does NOT wrap.
	 */
	private boolean readXNotWrapped(IMatrixElements data, ElementRange elementRange)
	throws IOException {
		int[] matrixID = null;
		// **** X-AXIS SELECTION NONWRAPPED CASE ****

		// The X-axis is of nonzero length and selects either all
		// points or just a range that does not cross the boundary
		// of the X-axis.  Use readFloat in this case.

		int xReadSize = 1;
		// When X is not the range axis, each iterated ID is read as one point.
		if (data.getXRangeAxis() == 0) {
			xReadSize = data.getXSize();	//Number of points to read in X coordinate
			if ( xReadSize == 0 ) {
				//There are no X-dimension element in this selection!
				return false;
			}
		}

		// For each point in selected range
		Iterator rangeIter = data.rangeIterator();
		while (rangeIter.hasNext()) {
			matrixID = (int[])rangeIter.next();
			setFilePointer(matrixID);
			data.readFloat(dataInput, matrixID, xReadSize);
		}
		return true;
	}

    /**
     *
     * @param elementRange contains the ranges being selected. X-axis WRAPS.
     */

	private boolean readXIsWrapped(IMatrixElements data, WrappableRange elementRange)
	throws IOException {
		int[] matrixID = null;
		// **** X-AXIS SELECTION within WRAPPED CASE ****

		// We know that the selection along X is not empty, but it may
		// wrap around the boundary.  Here we have to break the read
		// into two pieces.

		int xWrappedSize=elementRange.getWrappedSize(0);
		int xSizeAtEnd = elementRange.getSize(0) - xWrappedSize;

		Iterator rangeIter = data.rangeIterator();
		while (rangeIter.hasNext()) {
			matrixID = (int[])rangeIter.next();
			setFilePointer(matrixID);
			data.readFloat(dataInput, matrixID, xSizeAtEnd);
			// The first read runs from the start index to the end of the X axis. This reset sends
			// the remainder to point 0. For a selection of 10 with 3 wrapped, 7 points come from
			// the end and 3 from the start.
			matrixID[0] = 0;
			setFilePointer(matrixID);
			data.readFloat(dataInput, matrixID, xWrappedSize);
		}
		return true;
	}

	/**
	 * getData - Read the portions of the NMRPipe file defined by elementRange parameter
	 *
	 * @param elementRange is an object that indicates which points
	 *                     are to be read
	 * @return The data read, or null if
	 * 		   some problem arose.
	 */
	public IMatrixElements getData(ElementRange elementRange) {

		int rangeCount = elementRange.getRangeCount(); 

		IMatrixElements data = null;
		if ( rangeCount == 1 ) {
			// One range gives Data1D, two give Data2D, and any other count gives a Volume.
			data = new Data1D(new FloatData1D(0), elementRange,debugLevel);
		} else if ( rangeCount == 2 ) {
			data = new Data2D(new FloatData1D(0), elementRange,debugLevel);
		} else {
			data = new Volume(new FloatData1D(0), elementRange,debugLevel);
		}
		boolean isFound = true;

		try {
			// The split read is used only when X is the range axis and part of it actually wraps.
			if ( data.getXRangeAxis() == 0 
				&& elementRange instanceof WrappableRange 
				&& ((WrappableRange)elementRange).getWrappedSize(0) > 0 ) {
				isFound = readXIsWrapped(data,(WrappableRange)elementRange);
			} else {
				isFound = readXNotWrapped(data,elementRange);
			}
		} catch (IOException e) {
			System.out.println(e.getClass().getName()+ ": " + e.getMessage());
			System.out.println("FDRealFile: "+fileName+ " I/O Exception");
			isFound = false;
		} catch (IllegalArgumentException e) {
			isFound = false;
			System.out.println("IllegalArgumentException thrown in ");
			System.out.println("   FDRealFile.getData()");
			System.out.println("   fileName:            "+fileName);
			System.out.println();
			System.out.println("   Ensure the correct NMR Data File was selected");
			System.out.println("   For 3D Exp. Must select 3D fileSetName");
			System.out.println("      Example:  select test%03d.ft NOT test001.ft");
			System.out.println("   For 2D Exp. Must select specific 2D plane");
			System.out.println("      Example:  select test001.ft NOT test%03d.ft");
			System.out.println();
			System.out.println("Stack Trace:");
			e.printStackTrace(System.out);
		} finally {
			// Try to close selected file and free the resources.
			try {
				if (dataInput != null) {
					dataInput.close();
				}
				dataInput = null;
			} catch (IOException ioError) {
			}
		}

		// Callers get null after any I/O or argument error, never a partly filled result.
		if ( isFound ) {
			return data;
		} else {
			return null;
		}
	}

	public IDataElements getData() {
		return null;
	}

	public boolean putData(IDataElement dataValues) {
		return false;
	}

	public boolean putData(IDataElements dataValues) {
		return false;
	}

	public boolean deleteData(IDataElement dataValues) {
		return false;
	}

	public boolean deleteData(IDataElements dataValues) {
		return false;
	}

	public void clear() {
	}

	
	/*
	 * getFileNameForFormat - returns a filename for the specified coordinates
	 * as referenced by plane numbers as opposed to in matrix coordinates
	 * @param plnId are the plane numbers of the file to return the name for
	 */
	private String getFileNameForFormat(int[] plnId) {

		if (oneFile) {
			return fileName;
		}
		if (planeFileFormat == null) {
			return null;
		}
		// Concatenate prefixName + all planeFileFormat id strings + suffixName
		StringBuffer buff;
		if (prefixName != null) {
			buff = new StringBuffer(prefixName);
		} else {
			buff = new StringBuffer(64);
		}
		for (int i = 0; i < plnId.length; i++) {
			buff.append(planeFileFormat[i].format(plnId[i]));
		}
		if (suffixName != null) {
			buff.append(suffixName);
		}
		return buff.toString();
	}

	
	/*
	 * getFileNameForMatrix - returns a filename for the specified coordinates
	 * 
	 * @param matrixID The coordinates in the matrix in question
	 */
	private String getFileNameForMatrix(int[] matrixID) {

		// Two-dimensional data lives in a single file, so the name of the file already in use is
		// reused.
		if ( dimCount == 2 ) {
			return fileName;
		}

		int plnId[] = new int[dimCount-2];
		int p = 0;
		for (int axis = dimCount-1; axis >= 2; axis--) {
			// Plane numbers are 1-based and the modulo wraps coordinates past the axis size. For
			// size 64, ID 5 gives plane 6 and ID 64 gives plane 1. The highest axis fills
			// plnId[0], so the first designator in the name follows the last axis.
			plnId[p] = 1 + (matrixID[axis])%refParams.getSize(axis);
			p++;
		}
		return getFileNameForFormat(plnId);
	}

	/*
	 * calcFilePosition - returns the byte offset in the file of the point
	 * specified by matrixID
	 */
	private long calcFilePosition(int[] matrixID) {

		long offset;

		// Skip the header
		offset = 2048L;
		if ( oneFile ) {
			offset += byteOffset.getElementOffset(matrixID, dimCount);
		} else {
			// With one file per plane, only the first two axes give the position inside a file;
			// the higher axes choose the file instead.
			offset += byteOffset.getElementOffset(matrixID, 2);
		}
		
		return offset;
	}

	/*
	 * setFilePointer - set file pointer to the position corresponding to the coordinates
	 * specified in the matrixID parameter
	 * 
	 * @param matrixID coordinates in the matrix
	 */
	private void setFilePointer(int[] matrixID) throws IOException {
		long offset;

		String newFile;
		if (oneFile) {
			newFile = fileName;
		} else {
			newFile = getFileNameForMatrix(matrixID);
		}
		
		// The file is reopened only when the target name changes, so fileName always names the
		// file dataInput has open. The byte order from the header is applied on every open.
		if (dataInput == null || !newFile.equals(fileName)) {
			if (dataInput != null) {
				dataInput.close();
			}
			// A buffSize of zero or less falls back to the constructor without an explicit buffer
			// size.
			if ( buffSize > 0 ) {
				dataInput = new ChannelRandomAccessFile(newFile, "r",buffSize);
			} else {
				dataInput = new ChannelRandomAccessFile(newFile, "r");
			}
			dataInput.setByteOrder(header.getByteOrder());
			fileName = newFile;
		}

		// Find file position for the matrixID point
		offset = calcFilePosition(matrixID);

		// Skip to the correct position of the new matrixID point
		dataInput.seek(offset);
	}

	private boolean isFilePointerAvailable(int[] matrixID) {
		// The existence check runs only when the file differs from the one last checked.
		String newFileName = null;
		if (oneFile) {
			newFileName = fileName;
		} else {
			newFileName = getFileNameForMatrix(matrixID);
		}
		if ( null == newFileName ) {
			 return false;
		}
		File newFile = new File(newFileName);
		if (file == null || !file.equals(newFile)) {
			 if ( newFile.exists() && newFile.canRead() ) {
				file = newFile; // save file object for possible future checks
				return true;
			 } 
		} else {
			 return true;
		}
		return false;
	}

	public boolean isDataAvailable(IDataSelector dataSelector) {
		// A selector that is not an ElementRange throws ClassCastException.
		ElementRange elementRange = (ElementRange)dataSelector;
		boolean isFound = true;
		int[] matrixID = null;
		Iterator rangeIter = elementRange.rangeIterator();
		while(rangeIter.hasNext()) {
			matrixID = (int[])rangeIter.next();
			if(!isFilePointerAvailable(matrixID)) {
				return(false);
			}
		}
		return(true);
	}

	public boolean isDataAvailable() {
		return false;
	}

	public boolean isDataParamsAvailable() {
		if (debugLevel >= 30) {
			System.out.println("FDRealFile.isDataParamsAvailable: returns "+(refParams != null));
		}
		return( refParams != null );
	}  
	
	public void setBaseFormatName(String value) {
		baseFormatName = value;
		updateNameFormat();
		readDataParams(); // baseFormatName may have been set after path so we must re-read.
	}

	public String getBaseFormatName() {
		return(baseFormatName);
	}

	// Accessors for path
	public void setPath(String value) {
		path = value;
		updateNameFormat();
		readDataParams(); // path may have been set after baseFormatName so we must re-read.
	}

	public void appendPath(String value) {
		if ( value == null ) {
			return;
		}
		if ( path == null ) {
			path = value;
		} else {
			path = path + File.separator + value;
		}
		updateNameFormat();
		readDataParams(); // path may have been set after baseFormatName so we must re-read.
	}

	public String getPath() {
		return(path);
	}
	public String getFileName() {
		return(fileName);
	}

	public String getPrefixName() {
		return(prefixName);
	}

	private void setOneFile(boolean value) {
		oneFile = value;
	}

	public boolean getOneFile() {
		return(oneFile);
	}

	public FDHeader getHeader() {
		return(header);
	}
	
	public int getDimCount() {
		return(dimCount);
	}
	
}
