package gov.nih.dgarrett.nmr.nmrpipe;

import gov.nih.dgarrett.jecand.data.DataTap;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.Data1D;
import gov.nih.dgarrett.jecand.matrix.Data2D;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.IMatrixElements;
import gov.nih.dgarrett.jecand.matrix.Volume;
import gov.nih.dgarrett.jecand.primitive.FloatData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.DimRefParams;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.TupleOffset;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

/**
 * Class to provide file location, I/O and data specifics for NMRPipe's
 * Frequency Domain (FD) file format.<p>
 * 
 * The header is saved in virtual memory for quick access.
 * A <code>RandomAccessFile</code> is used for to read individual
 * matricies for single or multiple <code>MatrixElements</code>.<p>
 * 
 * If a <code>int[4]</code> is desired to be the descriptor then <1,1,1,1>.<br>
 * That would cause the first plane in a multi-plane file to be read
 * <code>int buff[]</code> should be <0,0,0,0> to avoid confusion.
 * 
 */
public class RAFFDFile extends DataTap implements IDataTap, FDConstants, AxisConstants {
	private int                dimCount;           //Number of dimensions
	private int                buffSize;           //Buffer size for RAF
	
	private TupleOffset        byteOffset;         //Helper Offset Object
	private String             dirName;            //Directory (path) where files are located
	private File               file;				   //User specified File
							   
	private String             prefixName;         //Char string before Axis formatter
	private String             suffixName;         //Char string after Axis formatter
	private String             fileName;           //Name of current file
	private boolean            oneFile;            //Single file contains all data
	private CStyleFormat[]     planeFileFormat;    //Planar 'name.integer' format

	private RefParams          refParams = null;   //Data's Param Values
	private FDHeader           header;

	private boolean            isReadable;
	private boolean            isWritable;
	private RandomAccessFile   raf;                //File access  object
	

	/**
	 * Constructor for single file format.
	 * 
	 * <code>readBuffer</code> and <code>writeBuffer</code> default sizes are used.
	 * 
	 */	
	public RAFFDFile(String baseFormatName) {
		this((String)null, baseFormatName, -1);
	}

	public RAFFDFile(String baseFormatName, int buffSize) {
		this((String)null, baseFormatName, buffSize);
	}	
	
	/**
     * Constructor for single file format.
     * 
     * <code>readBuffer</code> and <code>writeBuffer</code> default sizes are used.
     * 
     */	
	public RAFFDFile(String dirName, String baseFormatName) {
		this(dirName, baseFormatName, -1);
	}
	
	/**
	 * RAFFDFile is a UCB style NMRPipe datafile handler.
	 * 
	 * [dirName] == null, empty, or "" = current dir
	 * 
	 * <code>fname</code> should be "test%03d.fid" for files:
	 *  test000.fid, test001.fid, test002.fid, ...
	 *   
	 * @param dirName
	 * @param baseFormatName
	 */
	public RAFFDFile(String dirName, String baseFormatName, int buffSize) {
		if ((dirName == null) || (dirName.length() == 0)){
			dirName = System.getProperty("user.dir");	
		}
		
		this.dirName     = dirName;
		this.raf         = null;
		this.byteOffset  = null;
		this.buffSize    = buffSize;
		
		// With no name format, no header is read and refParams stays null, so
		// isDataParamsAvailable reports false.
		if(baseFormatName == null){
			return;
		}

		setFileNameFormat(baseFormatName);
		readDataParams();
	}
	
	/**
	 * Seperates the fileFormat String into prefix, suffix, and 
	 * indexing format String[]s.
	 * <p>
	 * 
	 * @param buff  File format String:
	 *              e.g "test%03d.fid"
	 * 
	 */
	private void setFileNameFormat(String buff) { 
	  int    startPos, endPos, size, prefEnd, suffStart, countDim;
	  
	  countDim   = 0;
	  prefEnd    = -1;  //prefix end marker
	  suffStart  = -1;  //suffix start marker
	  size       = buff.length();
	  
	  //Moves start position though string
	  for(startPos = 0; startPos < size; startPos++){
		 if(buff.charAt(startPos) == '%') {  //find percent sign marking the start of representation
			if(prefEnd == -1) {  //capture prefix
			   prefEnd = startPos;
			}

			//find representation for current axis:
			//Found either 'd' or 'i' then next char
			for(startPos++; (startPos < size); startPos++){
			   if((buff.charAt(startPos) == 'd') || (buff.charAt(startPos) == 'i')) {
	              suffStart = startPos + 1; //now points to char after 'd'
	              break;
			   }
			}
			if(startPos < size){
			   countDim++;
			}
		 }
	  }

	  prefixName = null;
	  suffixName = null;

	  // With no counted field, the whole string is the name of a single file holding all data.
	  if(countDim == 0) {  //in case of only one file
		 oneFile         = true;
		 fileName        = buff;
		 planeFileFormat = null;
		 return;
	  }
	  
      if(prefEnd != -1) { //in case of multiple files	 
		 if(prefEnd == 0) { //starts with %
		    prefixName = new String(""); //null prefix
		 }
		 else {
			prefixName = buff.substring(0, prefEnd);
		 }
	     // suffStart equal to size means the format ends with the conversion, so the suffix is
	     // empty.
	     if((suffStart > 0) && (suffStart <= size)) { //ends with non %
		    suffixName = buff.substring(suffStart);
		 }
		 else {
			suffixName = new String(""); //null suffix
		 }
	  }

   	  oneFile         = false;
   	  planeFileFormat = new CStyleFormat[countDim];

   	  startPos = 0;
   	  countDim = 0;
	  // This second pass stores each "%...d" or "%...i" field in order, for use by
	  // getFileNameForFormat.
	  while(startPos < size){ //move though string
		 if(buff.charAt(startPos) == '%') {  //find percent sign marking the start of representation
		    for(endPos = startPos + 1; endPos < size; endPos++){
		     //find representation for current axis:"Found either 'd' or 'i' then next char"
			 if((buff.charAt(endPos) == 'd') || (buff.charAt(endPos) == 'i')) {
                planeFileFormat[countDim] = new CStyleFormat(buff.substring(startPos, endPos + 1));
                countDim++;
	            startPos = endPos;
	            break;
			 }
		    }
		 }
		 startPos++;
      }
   }
	
	/** 
	 * Get the <code>IDataParam</code> object for this matrix.  It maintains
	 * consistency between this file and the data in this file.  Do NOT change
	 * the Data value backings, such as file name backings or byte offsets.
	 * <p/>
	 * DO NOT ALTER THE CONTENT UNLESS YOU KNOW WHAT YOU ARE DOING!
	 * Changing values can cause inconsistancies which could lead to 
	 * data corruption, data overwrites, and other problems!
	 *
	 * @return IDataParam Instance of the matrix data parameters
	 * 
	 */
	@Override
	public IDataParam getDataParams() {
		return refParams;
	}	
	
    /** 
     * Load Particular matrix data params file info.
     * <code>Matrix</code> can be any <code>MatrixEllement</code> type.
     */
	private void readDataParams(){
	  // Needs either a single file name or a full multi-file format; otherwise no header is read.
	  if(!((fileName != null && oneFile) || (prefixName != null && suffixName != null && planeFileFormat != null))){
	     return;
	  }

	  String curFileName;
	  if(oneFile){  //open first single file
		  curFileName = fileName;
	  }
	  else {  //open plane 1 or lowest positional values
	      // In multi-file mode the header is read from the file whose plane indices are all 1.
	      // Every plane file is taken to share its layout.
	      int[] plnId = new int[planeFileFormat.length];
		  for (int axis = 0; axis < planeFileFormat.length; axis++){
		      plnId[axis] = 1;
		  }
		  curFileName = getFileNameForFormat(plnId);
	  }

     this.header = new FDHeader(toDirPath(curFileName));
     
     // The dimension count read here sizes refParams, dataSize and the byte offsets of every later
     // read.
     this.dimCount =  header.getIntParm(FDDIMCOUNT);
     refParams = new RefParams(dimCount);
     
     int[] dataSize = new int[dimCount];
     for(int axis = 0; axis < dimCount; axis++ ){
    	 String domain = header.getParmStr(NDFTFLAG, header.toAxis(axis));
    	 dataSize[axis]    = header.getIntParm(NDSIZE, header.toAxis(axis));
    	 refParams.setDimRefParams(new DimRefParams(dataSize[axis]), axis);
    	 
    	 // Domains other than these two leave units unset for that axis.
    	 if(domain.equals("Freq")){
    		 refParams.setDataUnits("Points", axis);
    		 refParams.setDataAbbrev("Pts", axis);
    		 refParams.setDefUsrUnits("PPM", axis);
    	 }
    	 if(domain.equals("Time")){
    		 refParams.setDataUnits("Seconds", axis);
    		 refParams.setDataAbbrev("Sec", axis);
    		 refParams.setDefUsrUnits("mSeconds", axis);
    	 }
    	 
    	 // Axes of size zero get no converters, which keeps the divisions by dataSize from
    	 // dividing by zero.
    	 if(dataSize[axis] > 0){
    		
        	 double sw = header.getParm(NDSW, header.toAxis(axis));
        	 double sf = header.getParm(NDOBS, header.toAxis(axis));
        	 // The offset puts point 0 at the top of the spectral width. For example, with
        	 // sw=1000, N=1000 and a zero header value, offset=999: point 0 maps to 999 Hz and
        	 // point 999 maps to 0 Hz.
        	 double offset = header.getParm(NDORIG, header.toAxis(axis)) + sw*(dataSize[axis] - 1)/dataSize[axis];
        	 
             AbstractConvert convert = new Linear1To1("Pts",  "Hz", -1.0*sw/dataSize[axis], offset);
             refParams.addConvert(convert, axis);
             // This is the exact inverse of the Pts-to-Hz line. With the same numbers, 999 Hz
             // gives -1*999 + 999 = point 0.
             convert = new Linear1To1("Hz", "Pts", -1.0*dataSize[axis]/sw, offset*dataSize[axis]/sw);
             refParams.addConvert(convert, axis);

             // Dividing both width and offset by sf turns the Hz lines into PPM lines of the same
             // shape. With sf=500, the slope becomes -0.002 ppm per point and the offset 1.998
             // ppm.
             sw /= sf;
             offset /= sf;
             
             convert = new Linear1To1("Pts",  "PPM", -1.0*sw/dataSize[axis], offset);
             refParams.addConvert(convert, axis);
             refParams.setData2User(convert, axis);
             convert = new Linear1To1("PPM", "Pts", -1.0*dataSize[axis]/sw, offset*dataSize[axis]/sw);
             refParams.addConvert(convert, axis);
             refParams.setUser2Data(convert, axis);
    	 }
     }
     // Four bytes per element, as the samples are read as floats.
     byteOffset = new TupleOffset(dataSize, 4); //for float data
	}    
	
	/** 
	 * Set the Data Parameters for this data-source.  This method is to be used with
	 * care.  The values that are inserted need to describe the data according to
	 * the interface.  If they do not, the data cannot be accessed correctly any
	 * more.<br/>
	 * Get the data parameters outputs the actual set of index parameterizing objects
	 * in use by the data source.  When a copy is made by a viewer, always use "clone" to make
	 * the copy inorder to prevent the data-source parameters from being changed behind
	 * the back of the data-source.<br/>
	 * WARNING: Changing the parameters <B>could</B> cause serious problems and you need
	 * to be sure what you are changing.  Changes to the <code>IDataParam</code> could
	 * propagate to multiple views that share that instance!
	 * 
	 * @param paramValues <code>IDataParam</code> object for this data source.
	 * @return boolean enter operation performed actions
	 */
	@Override
	public boolean putDataParams(IDataParam paramValues){		

		return false; //Function not supported
	}
	
	/** 
	 * Get data from this matrix from a specified IDataSelector location.
	 * Returns "NULL" if data unavailable;
	 * <code>IDataSelector</code>  This single location/range data selector
	 * 
	 * @return IMatrixElements Matrix Elements
	 */
	@Override
	public IDataElements getData(IDataSelector dataSelector) {
		// Only ElementRange selectors are accepted; any other type throws ClassCastException.
		return getData((ElementRange)dataSelector);
	}
	
	/**
	 * Method: getData
	 * 
	 * @param elementRange Range of IDataElements
	 * @return IMatrixElements data matrix read
	 */
	public IMatrixElements getData(ElementRange elementRange) {
	  IMatrixElements data = null;
	  
	  // One range gives a 1D result and two give a 2D one. Three or more are all read into a
	  // Volume.
	  int rangeCount = elementRange.getRangeCount();
	  if(rangeCount == 1){
		  data = new Data1D(new FloatData1D(0), elementRange);
	  } else if(rangeCount == 2){
		  data = new Data2D(new FloatData1D(0), elementRange);
	  } else  {
		  data = new Volume(new FloatData1D(0), elementRange);
	  }

	  boolean isFound = true;
	  int[]   matrixID = null;
	  int xReadSize = 1;
	  
	  // When X is the first range axis, a whole X row is read per seek. Otherwise each seek reads
	  // one float. An empty X range returns null before any file is opened.
	  if(data.getXRangeAxis() == 0){
	    xReadSize = data.getXSize();
	    if(xReadSize == 0){
	      return null;
	    }
      }

	  try {
         Iterator rangeIter = data.rangeIterator(); //range iterator
     	 while (rangeIter.hasNext()){ //while more ranges
			 matrixID = (int[])rangeIter.next();
			 setFilePointer(matrixID);
			 data.readFloat(raf, matrixID, xReadSize);
		}
	  } catch (IOException e) {
		System.out.println(e.getClass().getName() + ": " + e.getMessage());
		System.out.println("RAFFDFile: " + fileName + " I/O Exception");
		isFound = false;
	  } finally {
		  // raf is always closed and nulled here. The next getData call therefore reopens the file
		  // in setFilePointer, even if the name is unchanged.
		  try {
            if(this.raf != null){
			   this.raf.close();
	        }
	        raf = null;
		  } catch (IOException e) {}
      }
	  
	  if(isFound){
		  return data;
	  } else {
		  return null;
	  }
	}

	/**
	 * Method: getData
	 * <P>  Getting all the data at once is not supported by this source.
	 * 
	 * @return always null
	 */
	@Override
	public IDataElements getData() {
		return null;
	}	  
	
	/**
	 * Method: iterator
	 * <P>  Generates an iterator to stream data from the source
	 * 
	 * @return Iterator iterator to get data out of source
	 */
	@Override
	public Iterator iterator() {
		return (new EmptyIterator<>());
	}
	
	/**
	 * Method: iterator
	 * <P>  Generates an iterator to stream data from the source
	 * <P>  from specified matrix in MatrixStacks
	 * 
	 * @return Iterator iterator to get data out of source
	 */
	@Override
	public Iterator iterator(IDataSelector dataSelector) {
		return (new EmptyIterator<>());
	}
	
	/**
	 * putData
	 * 
	 * Method: putData
     * Used to write a range of indexing params from specified matrix.
     * <P>Remember: if data store only supports 1D data then a 2D matrix
     * would have to be submited as a sequence of 1D matricies.
     * 
     * @return boolean success/failure
	 */
	@Override
	public boolean putData(IDataElement dataValues){
		return false;
	}
	
	/**
	 * putData
	 * 
	 * Method: putData
	 * Used to write an entire IMatrixElements object to this datastore.
	 * <P>Remember: if data store only supports 1D data then a 2D matrix
	 * would have to be submited as a sequence of 1D matricies.
	 * 
	 * @return boolean success/failure
	 */
	@Override
	public boolean putData(IDataElements dataValues){
		return false;
	}
	
	/**
     * deleteData
     * <B>Use with Extreme care!</B>
     * This method will delete copies of stored data.  There is no reasonable way to undo this
     * operation.  Be sure you want to delete data values before calling this method.  
     * This function is NOT implemented yet.
     * 
     * @param element
     * @return boolean
     */
	@Override
	public boolean deleteData(IDataElement element) {
		return false;
	}
	
	/**
     * deleteData
     * <B>Use with Extreme care!</B>
     * This method will delete copies of stored data.  There is no reasonable way to undo this
     * operation.  Be sure you want to delete data values before calling this method.  
     * This function is NOT implemented yet.
     * 
     * @param elements
     * @return boolean
     */
	@Override
	public boolean deleteData(IDataElements elements) { 
		return false;
	}
	
	/**
     * clear all data that may be in memory (ie. actual values, inprocess edits
     * or other enterings).
     * This allows the datasource to return to a raw state.
     */
	@Override
	public void clear(){
		//Nothing has to happen
	}
	
	/**
	 * Method: getFileNameForFormat
	 * 
	 * Used to construct the filename contained in each particular file.
	 * 
	 * @param plnId Runs between 1 to planesize[axis]
	 * @return File Name of file represented by index
	 */
	private String getFileNameForFormat(int[] plnId){
	  StringBuffer buff;

	  if(oneFile) {
        return fileName;
	  }
	  
	  // A null result here means no name format was set.
	  if(planeFileFormat == null){
		  return null;
	  }
	   
      if(prefixName != null) {
      	buff = new StringBuffer(prefixName);
      }	
      else {
    	buff = new StringBuffer(64);  /* since typically have no prefix */
      }

	  for(int i = 0; i < plnId.length; i++){
		  buff.append(planeFileFormat[i].format(plnId[i]));
	  }
	  if(suffixName != null) {
	  	buff.append(suffixName);
	  }
	  return buff.toString();
   }
   
   /**
	* Method: getFileNameForMatrix
	* <p>Used to construct the filename contained in each particular file.<p>
	* 
	* @return String FileName of matrix block
	*/
   private String getFileNameForMatrix(int[] matrixID){
	  int[] plnId;
	  
	  // A 2D set keeps all its data in one file, so no plane index is needed.
	  if(dimCount == 2){
	     return fileName;
	  }

	  // The name format must hold dimCount-2 conversions, since getFileNameForFormat indexes
	  // planeFileFormat by each plnId entry.
	  plnId = new int[dimCount - 2];
	  
	  int p = 0;
	  for(int axis = dimCount - 1; axis >= 2; axis--){
		  // Plane indices in file names are 1-based and taken from the highest axis down. So the
		  // first conversion in the format belongs to the last axis. For example, a 3D matrixID
		  // {0,0,4} gives plnId {5}.
		  plnId[p] = (matrixID[axis]+1);
		  p++;
	  }
	  return getFileNameForFormat(plnId);
   }

   /**
	* Method: calcFilePosition
	*
	* @return long file position in bytes from begining of file
	*/
   private long calcFilePosition(int[] matrixID){
	   // Sample data starts after a fixed 2048-byte header. In multi-file mode only the first two
	   // indices count, because each file holds a single plane; higher indices only choose the
	   // file.
	   long offset = (8*256);
	   if(oneFile){
		   offset += byteOffset.getElementOffset(matrixID, dimCount);
	   } else {
		   offset += byteOffset.getElementOffset(matrixID, 2);
	   }
	   return offset;
   }
     
   /**
	* Method: setFilePointer
	*
	*/
   private void setFilePointer(int[] matrixID) throws IOException{
	  String newFile;
	  if(oneFile){
		  newFile = fileName;
	  } else {
		  newFile = getFileNameForMatrix(matrixID);
	  }
	  
	  // The file is reopened only when the target name changes. fileName is overwritten with the
	  // plane file just opened, so in multi-file mode it always names the last file read.
	  if((raf == null) || !(newFile.equals(fileName))) {
		  if(raf != null){
		     raf.close();
		  }
		  raf = new RandomAccessFile(toDirPath(newFile), "r"); /* Open for READ only */
	      fileName = newFile;
	  }
      calcFilePosition(matrixID);
	  raf.seek(calcFilePosition(matrixID));
   }

   /**
	 * Check if current file pointer is availible for read
	 * 
	 * @return true file pointer available for read
	 *       else no read availible.
	 */
	private boolean isFilePointerAvailable(int[] matrixID) {
		String newFileName;
		if(oneFile){
			newFileName = fileName;
		} else {
			newFileName = getFileNameForMatrix(matrixID);
		}
		File newFile = new File(toDirPath(newFileName));
		
		// The last checked File is cached. A repeated request for the same file returns true
		// without testing again whether it still exists.
		if((file != null) && (file.equals(newFile))) {
			//Same file as last time
			return true;
		}  else {
			file = (newFile.exists() && newFile.canRead()) ? newFile : null;
			return(null != file);
		}
	}
	
   	/*
   	 *  Checks to see if the file exists, can be read, etc.  This allows
   	 *  matricies that have valid data to appear as if they are valid matricies.
   	 *  
   	 *  boolean: isDataAvailable
   	 *  
   	 */
	@Override
	public boolean isDataAvailable(IDataSelector dataSelector) {
		// Only ElementRange selectors are accepted; any other type throws ClassCastException.
		ElementRange elementRange = (ElementRange)dataSelector;
		boolean isFound = true;
		int[]   matrixID = null;
		
	    Iterator rangeIter = elementRange.rangeIterator(); //range iterator
	 	while (rangeIter.hasNext()){ //while more ranges
			matrixID = (int[])rangeIter.next();
			// Stops at the first matrix whose file is missing or unreadable.
			if(!isFilePointerAvailable(matrixID)){
				return false;
			}
		}
		return true;
	}
	
	//No Support for this type of operation with this data
	@Override
	public boolean isDataAvailable(){
    	return false;
    }

	//If there is data type information then there are params available
	@Override
	public boolean isDataParamsAvailable(){
		return (refParams != null);
	}

	/**
     * setOneFile defines the file storage paradigm as whether multiple files
     * or a single file is the number of files required to contain the plane
     * data.<p>  The default method is multiple files.
     * 
     * @param oneFile
     */
    private void setOneFile(boolean oneFile){
       this.oneFile = oneFile;
    }

    /**
     * getOneFile determines file format.<p>
     * True  - single file format<br>
     * Flase - multiple file format
     * 
     */
    public boolean getOneFile(){
        return oneFile;
    }
    
    public FDHeader getHeader(){
    	return this.header;
    }

	public int getDimCount() {
		return dimCount;
	}

	// Resolves a relative file name against the data directory.
	private String toDirPath(String name) {
		if (new File(name).isAbsolute()) {
			return name;
		}
		return new File(dirName, name).getPath();
	}
}
