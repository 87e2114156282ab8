/*
 * Stores each plane of a multidimensional contour set in its own binary file, and the contour
 * settings in one two-line text parameter file, in the same directory. Points are kept in Hz on
 * disk and converted to and from point coordinates with refParams converters. refParams must be
 * set first. Contour parameters come from setContourParams or are read from disk on demand, and
 * both steps rebuild the plane file-name pattern. getData and putData record the requested plane
 * in lastContourSelect and lastContourList before the inherited readFile and writeFile. updateFile
 * names the plane file, getDataFile decodes it and putDataFile encodes it.
 */
package gov.nih.dgarrett.nmr.contour;

import gov.nih.dgarrett.jecand.contour.Contour1D;
import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.contour.ContourParamsNotSetException;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.contour.ContourStaticList;
import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.contour.IContourSource;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.io.DataTapBinaryFile;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.primitive.FloatPoint1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.RefParamsNotSetException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.FloatBuffer;
import java.util.Iterator;

/**
 * Reads and writes contour planes from/to V4 contour files.
 *
 * Each file with the exception of the Parameter file, contains
 *   only a single plane of contour data.
 *
 * Contour points are stored as Hz pairs, each contour followed by a 333333.3 marker
 *   and a flag value holding the level, whether it is closed and its sign.
 */
public class V4ContourFile
extends DataTapBinaryFile
implements AxisConstants, IContourSource {
// Data Fields
	protected ContourParams contourParams = null;
	/**
	 * Supplies the dimension count, axis sizes and Hz/point converters; most methods throw or
	 * return early while it is null.
	 */
	protected RefParams refParams = null;
	/**
	 * Indices of the two contoured dimensions, {0,1} unless set; every other dimension is
	 * perpendicular and numbers the plane files.
	 */
	protected int[] contourAxis;
	/**
	 * path is the directory. For two dimensions fileName is baseFormatName itself; otherwise it is
	 * prefixName plus formatted plane numbers plus suffixName.
	 */
	protected String path, prefixName, suffixName, fileName, baseFormatName;
	/**
	 * One formatter per perpendicular dimension, paired by index with the order getPerpMatrixID
	 * returns; null for two dimensions.
	 */
	protected CStyleFormat[] planeFileFormat;
	/**
	 * The plane currently being read or written; updateFile names the file from it, so it must be
	 * set before the inherited read or write runs.
	 */
	protected ContourPlaneSelect lastContourSelect = null;
	/**
	 * Filled by getDataFile on read, supplied by the caller on write; updateBufferLength sizes the
	 * buffer from it.
	 */
	protected IContourCollection lastContourList = null;
	/**
	 * clearDiskCacheLater records a clear requested before refParams existed; setRefParams carries
	 * it out.
	 */
	protected boolean fixV4Contours=false,clearDiskCacheLater=false;

// Methods
	public V4ContourFile( String directory, String _baseFormatName) {
		super();
		// A usable base name is required because it is either the whole file name or the
		// plane-number pattern.
		if( _baseFormatName == null || _baseFormatName.length() == 0)
			throw new IllegalArgumentException("V4ContourFile: baseFormatName Must not be null or empty");
		useAsCache = true;
		contourParams = null;
		setCategory( DISK_CACHE);
		setName( "V4ContourFile");
		path = directory;
		setBaseFormatName( _baseFormatName);
		// Defaults to contouring the first two dimensions.
		contourAxis = new int[]{0,1};
		fileLength = -1;
	}


/**
 * To clear the disk files associated with this V4Contour file
 * 
 * WARNING THIS REMOVES ALL DATA FROM THE DISK
 * 
 * Will not clear any odd disk file on disk.
 */
	public void clearDiskCache() {
		// Without refParams the number of planes and the file names cannot be worked out, so the
		// clear is postponed until setRefParams.
		if(null==refParams) {// Must hold off for now :(
			clearDiskCacheLater=true;
			return;
		}
		clearDiskCacheLater=false;
		// perpIterator walks the perpendicular planes; each pass derives a file name from eRange,
		// sets the file and deletes it.
		ElementRange eRange = new ElementRange( contourAxis, refParams.getSize());
		Iterator iter = eRange.perpIterator();
		while( iter.hasNext()) {
			iter.next();
			setFileName( eRange);
			setFile( path, fileName);
			if( debugLevel >= 30)
				System.out.println( "V4ContourFile.clearDiskCache:  Deleting " + path + "/" + fileName);
			// File.canWrite is false for a missing file, so planes never written are skipped
			// without error.
			if( file.canWrite())
				file.delete();
		}
		// Deletes the Parameter File
		File f = getContourParamsFile();
		if( f.canWrite())
			f.delete();
	}


	public void setContourParams( ContourParams value) {
		// A null argument is ignored and leaves the current parameters unchanged.
		if( value == null) return;
		boolean mustWriteParams = false;
		// readContourParams also assigns the contourParams field, which the clone below then
		// replaces.
		if( paramsExistsOnDisk()) {
			contourParams = readContourParams();
			if( ! value.areSimilar( contourParams)) {
				// clearDiskCache also deletes the parameter file; without that, writeContourParams
				// would throw because the file already exists.
				clearDiskCache(); // Looks like param file exists but cache files should be cleared.
				mustWriteParams = true;
			}
		} else
			mustWriteParams = true;
		// A clone, so later changes to the caller's object do not reach this file's settings.
		contourParams = (ContourParams) value.clone();
		// The name pattern can only be built once contourParams is non-null.
		updateFileNameFormat();
		// Writes only when no file existed or its settings differed, so a matching file on disk is
		// left alone.
		if( mustWriteParams)
			writeContourParams();
	}


	public boolean paramsExistsOnDisk() {
		File f = getContourParamsFile();
		// A null file, because refParams is not set, counts as absent.
		return (null != f) && f.exists();
	}


	public String toString() {
		StringBuffer sBuff = new StringBuffer( 60);
		if( name == null)
			sBuff.append( "UNDEFINED");
		else
			sBuff.append( name);
		// Prints the contoured axis names, then either the single file name or the prefix and
		// suffix that surround plane numbers.
		sBuff.append( "(" + shortName[contourAxis[0]] + "," + shortName[contourAxis[1]]
				+ "):  path = " + path);
		if( prefixName == null && suffixName == null)
			sBuff.append( ";  fileName = " + fileName);
		else
			sBuff.append( ";  prefixName = " + prefixName + ";  suffixName = "
					+ suffixName);
		return sBuff.toString();
	}


	public IDataElements getData( IDataSelector dataSelectorObj) {
		// Any selector other than a ContourPlaneSelect throws ClassCastException here.
		return (IDataElements) getData( (ContourPlaneSelect) dataSelectorObj);
	}


	/**
	 * Passed a ContourPlaneSelect which selects a plane of contours.
	 * Reads the plane's file and returns its contours, or null if the read failed.
	 */
	public IContourCollection getData( ContourPlaneSelect contourSelect) {
		// Stored before the checks, because updateFile and getDataFile read the selection rather
		// than an argument.
		lastContourSelect = contourSelect;
		lastContourList = null;
		if( null == refParams) throw new RefParamsNotSetException();
		// Parameters are loaded from disk the first time they are needed; with no parameter file
		// the read cannot go ahead.
		if( null == contourParams) {
			File f = getContourParamsFile();
			if( null != f && f.exists())
				setContourParams( readContourParams());
			else throw new ContourParamsNotSetException();
		}
		// The inherited read fills lastContourList through getDataFile; a failed read gives null.
		if( readFile()) return lastContourList;
		else return (IContourCollection) null;
	}


	public IDataElements getData() {
		// Contours exist only as per-plane files, so there is no in-memory store to return.
		throw new UnsupportedOperationException( "Backing Store not available from File");
	}


//	The V4 Program used to put contours in quadrents apart from each other by whole spectrum widths -- NOT good

/**
 * Method changes contour coordinates which are shifted wrong by the V4 bug
 *   - normal coordinates are not changed
 *
 * Algorithm detects if contour contains a part of which is located in the first quarter
 *   of the spectrum and a part of which is in the last quarter.
 *   - If is does, then the coordinates in the less populated of the two quarters are moved
 *     by a whole spectrum width, so the contour is drawn consecutively.
 */
	protected void doFixV4Contours( Contour1D data) {
		// Counts, per axis, how many points fall in the lowest quarter and in the highest quarter
		// of that axis size; the axis sizes are in points, matching the converted data.
		int pnt, size, xFirstQuarterFound=0, xLastQuarterFound=0, yFirstQuarterFound=0, yLastQuarterFound=0;
		double xValue, yValue;
		double xSize = (double)refParams.getSize( contourAxis[0]);
		double xFirstQuarter = xSize/4d, xLastQuarter = 3d * xFirstQuarter;
		double ySize = (double)refParams.getSize( contourAxis[1]);
		double yFirstQuarter = ySize/4d, yLastQuarter = 3d * yFirstQuarter;

		size = data.getContour1DLength();
		data.getLevel();

		for( pnt = 0; pnt < size; pnt++) {
			xValue = data.doubleValue( pnt , 0);
			if( xValue < xFirstQuarter) xFirstQuarterFound++;
			else if( xValue > xLastQuarter) xLastQuarterFound++;

			yValue = data.doubleValue( pnt , 1);
			if( yValue < yFirstQuarter) yFirstQuarterFound++;
			else if( yValue > yLastQuarter) yLastQuarterFound++;
		}

		// A contour that straddles neither axis is returned unchanged.
		if((xFirstQuarterFound == 0 || xLastQuarterFound == 0) && (yFirstQuarterFound == 0
				|| yLastQuarterFound == 0)) return;
		double xOffset=0d;
		boolean xOffsetLastQuarter = false, xOffsetFirstQuarter=false;
		// The side with fewer points moves. Example: xSize 1024 gives quarters 256 and 768; 3
		// points below 256 and 10 above 768 shift the 3 low points by +1024. Equal counts shift
		// the high side by -1024.
		if( xFirstQuarterFound != 0 && xLastQuarterFound != 0) { // Determine offset
			if( xFirstQuarterFound < xLastQuarterFound) {
				xOffset = xSize;
				xOffsetFirstQuarter = true;
			} else {
				xOffset = -1d * xSize;
				xOffsetLastQuarter = true;
			}
		}
		double yOffset=0d;
		boolean yOffsetLastQuarter = false, yOffsetFirstQuarter=false;
		if( yFirstQuarterFound != 0 && yLastQuarterFound != 0) { // Offset there
			if( yFirstQuarterFound < yLastQuarterFound) {
				yOffset = ySize;
				yOffsetFirstQuarter = true;
			} else {
				yOffset = -1d * ySize;
				yOffsetLastQuarter = true;									
			}
		}

		// The second pass shifts only points still in the chosen quarter, so points in the middle
		// half never move.
		for( pnt = 0; pnt < size; pnt++) {
			xValue = data.doubleValue( pnt , 0);
			if(( xOffsetFirstQuarter && xValue < xFirstQuarter)
			   || ( xOffsetLastQuarter && xValue > xLastQuarter))
				data.setDataValue( (float) (xValue + xOffset) ,pnt , 0); // Time to MOD
			yValue = data.doubleValue( pnt , 1);
			if(( yOffsetFirstQuarter && yValue < yFirstQuarter)
			   || ( yOffsetLastQuarter && yValue > yLastQuarter))
				data.setDataValue( (float) (yValue + yOffset) ,pnt , 1); // Time to MOD
		}
	}


	/**
	 * Decodes a plane buffer: x,y Hz float pairs, then the 333333.3 marker, then a flag float. The
	 * sign of the flag gives the sign of the contour, and its size is 100*(level+1), plus 1 for
	 * closed or 2 for open, as putDataFile writes it.
	 */
	protected void getDataFile()
	throws IOException {
		int pnt, contourLength, temp, lvl;
		float fTemp, contourFlags;
		int cntrX = lastContourSelect.getContourAxis( 0);
		int cntrY = lastContourSelect.getContourAxis( 1);

		// Per-sign tallies with 128 slots, filled in the counting pass and handed to
		// ContourStaticList.
		int maxPositive = 128, maxNegative = 128;
		int[] posLevel = new int[maxPositive], negLevel = new int[ maxNegative];
		// Determine contour level counts
		FloatBuffer fBuff = buffer.asFloatBuffer();
		// The first pass only counts contours by sign and by the hundreds part of their flag, so
		// the list can be sized before any contour is built.
		while( fBuff.hasRemaining()) {
			fTemp = fBuff.get();
			// The marker is compared with a 0.1 tolerance because a float cannot hold 333333.3
			// exactly.
			if( Math.abs( fTemp - 333333.3) <= 0.1) {
				contourFlags = fBuff.get();
				lvl = Math.abs( (int) (contourFlags / 100.0));
				if( contourFlags > 0f) posLevel[ lvl]++;
				else negLevel[ lvl]++;
			}
		}
		// Back to the start for the decoding pass.
		fBuff.rewind();

		lastContourList = new ContourStaticList( lastContourSelect,
				posLevel, negLevel);
		// Converters follow the selection's axes, because the file holds Hz values.
		AbstractConvert hz2ptsX = refParams.getConvert( "Hz", "Pts", cntrX);
		AbstractConvert hz2ptsY = refParams.getConvert( "Hz", "Pts", cntrY);
		if( hz2ptsX == null) throw new NullPointerException(
				"V4ContourFile: Failed getConvert( Hz, Pts, cntrX)");
		if( hz2ptsY == null) throw new NullPointerException(
				"V4ContourFile: Failed getConvert( Hz, Pts, CNtrY)");
		while( fBuff.hasRemaining()) {
			contourLength = 0;

			// determine contour length up to the 333333.3 marker
			fBuff.mark();
			// Each pass reads an x value, and unless it is the marker, also skips its y; the loop
			// ends having consumed the marker.
			while( fBuff.hasRemaining() && Math.abs( fBuff.get() - 333333.3) > 0.1) {
				contourLength++;
				fBuff.get();
			}

			contourFlags = fBuff.get();
			// Decoding example: flag -302 gives |(int)-3.02| - 1 = level 2, negative, and 302 -
			// 300 = 2, so open; 301 would be closed.
			lvl = Math.abs( (int) (contourFlags / 100.0)) -1;
			boolean isPositive = contourFlags > 0.0;
			temp = Math.abs( (int) contourFlags);
			boolean isClosed = temp - 100 * (lvl+1) == 1;
			// Recreate Contour
			Contour1D data = new Contour1D( new FloatPoint1D( contourLength, 2), lvl,
					isPositive, isClosed);
			// Returns to the marked start to read the pairs into the new contour.
			fBuff.reset();
			for( pnt = 0; pnt < contourLength; pnt++) {
				fTemp = (float) hz2ptsX.convertValue( fBuff.get());
				data.setDataValue( fTemp, pnt, 0);
				fTemp = (float) hz2ptsY.convertValue( fBuff.get());
				data.setDataValue( fTemp, pnt, 1);
			}

			// Steps past the marker and flag again so the next pass starts at the next contour.
			fTemp = fBuff.get(); // Skip 333333.3 str
			temp = (int) fBuff.get(); // Skip contour flags

			// The quarter repair runs on point coordinates, after conversion.
			if( fixV4Contours) doFixV4Contours( data);

			lastContourList.add( data);
		}
	}
	
	protected void updateBufferLength() {
		if( null == lastContourList) {
			// Reads use a fixed 2048-byte buffer because no contour list exists yet to size from.
			bufferLength = 2048;
		} else {
			int longestLength = lastContourList.getLongestLength() + 2;
			// Each x,y point is two 4-byte floats, 8 bytes; the two extra units leave room for the
			// marker and flag floats. Example: longest 100 gives 816 bytes.
			bufferLength = 8 * longestLength;
		}
	}

	public boolean putData( IDataElements dataValues) {
		// Any value other than an IContourCollection throws ClassCastException here.
		return putData( (IContourCollection) dataValues);
	}


	public boolean putData( IContourCollection contourList) {
		if (contourList == null) {
			System.err.println( "V4ContourFile.putData: contourList == null");
			return false;
		}
		lastContourList = contourList;
		// The plane to write comes from the collection's own selector, which updateFile uses to
		// name the file.
		lastContourSelect = contourList.getContourSelector();
		if( null == refParams) throw new RefParamsNotSetException();
		// The inherited write calls back into putDataFile to produce the bytes.
		return writeFile();
	}

	protected void putDataFile()
	throws IOException {
		Contour1D aContour = null;

		// Writing converts with the contourAxis field, whereas reading takes its axes from the
		// selection.
		AbstractConvert pts2hzX = refParams.getConvert( "Pts", "Hz", contourAxis[0]);
		AbstractConvert pts2hzY = refParams.getConvert( "Pts", "Hz", contourAxis[1]);
		if( pts2hzX == null) throw new NullPointerException(
				"V4ContourFile: Failed getConvert( Pts, Hz, CntrX)");
		if( pts2hzY == null) throw new NullPointerException(
				"V4ContourFile: Failed getConvert( Pts, Hz, CntrY)");

		Iterator iterator = lastContourList.iteratorV4();
		while( iterator.hasNext()) {
			// The buffer is cleared for each contour, so it must hold one whole contour at a time,
			// as updateBufferLength provides.
			buffer.clear();

			aContour = (Contour1D) iterator.next();

			int i, size = aContour.getContour1DLength();
			float temp;

			for( i = 0; i < size; i++) {
				temp = (float) pts2hzX.convertValue( aContour.floatValue( i, 0)); // force a float
				buffer.putFloat( temp);
				temp = (float) pts2hzY.convertValue( aContour.floatValue( i, 1)); // force a float
				buffer.putFloat( temp);
			}
			buffer.putFloat( 333333.3f);
			// Encoding example: a level-2 closed contour gives 300 + 1 = 301; level-2 open and
			// negative gives -302.
			temp = 100*(1 + aContour.getLevel());
			if( aContour.getIsClosed()) temp++; //1
			else temp += 2f; //2
			if( ! aContour.getIsPositive()) temp = -1f * temp;
			buffer.putFloat( temp);

			// flip limits the write to the bytes just put.
			buffer.flip();
			fileChannel.write( buffer);
		}
		modified = true; //force a flush of the data
	}


	public boolean isDataAvailable( IDataSelector dataSelectorObj) {
		// Any selector other than a ContourPlaneSelect throws ClassCastException here.
		ContourPlaneSelect contourSelect = (ContourPlaneSelect) dataSelectorObj;
		if( null == refParams) return false;
		if( null == contourSelect) return false;
		File f = null;
		// As a side effect this overwrites the fileName field; for two dimensions it stays
		// baseFormatName.
		setFileName( contourSelect.getElementRange());
		if( null == fileName) return false;
		if( path == null) f = new File( fileName);
		else f = new File( path, fileName);
		if( f != null && f.exists()) return true;
		return false;
	}


	public IDataParam getDataParams() {
		if( contourParams == null) {
			// Parameters are read lazily. If none can be read, setContourParams ignores the null
			// and the method returns null.
			if( null == refParams) throw new RefParamsNotSetException();
			setContourParams( readContourParams());
		}
		if( debugLevel >= 30) {
			System.out.println( "V4ContourFile.getDataParams:  contourParams is: ");
			System.out.println( "    " + contourParams);
		}
		if( contourParams == null) return (IDataParam) null;
		else return(IDataParam) contourParams.clone();
	}


	/**
	 * Based on .XY .AB etc file extension on supplied path
	 */
	private int[] getContouredAxis() {
		// Works from the directory name alone, not the contourAxis field; the later matching
		// extension wins, and anything else gives {0,1}. Example: a path ending ".YA" gives {1,3}.
		int[] cntrAxis = new int[2];
			cntrAxis[0] = 0;
			cntrAxis[1] = 1;
		if( null != path) {
			if( path.endsWith( ".XZ")) {
				cntrAxis[0] = 0; // X axis
				cntrAxis[1] = 2; // Z axis
			}
			if( path.endsWith( ".YZ")) {
				cntrAxis[0] = 1; // Y axis
				cntrAxis[1] = 2; // Z axis
			}
			if( path.endsWith( ".XA")) {
				cntrAxis[0] = 0; // X axis
				cntrAxis[1] = 3; // A axis
			}
			if( path.endsWith( ".YA")) {
				cntrAxis[0] = 1; // Y axis
				cntrAxis[1] = 3; // A axis
			}
			if( path.endsWith( ".ZA")) {
				cntrAxis[0] = 2; // Z axis
				cntrAxis[1] = 3; // A axis
			}
			if( path.endsWith( ".XB")) {
				cntrAxis[0] = 0; // X axis
				cntrAxis[1] = 4; // B axis
			}
			if( path.endsWith( ".YB")) {
				cntrAxis[0] = 1; // Y axis
				cntrAxis[1] = 4; 
			}
			if( path.endsWith( ".ZB")) {
				cntrAxis[0] = 2; // Z axis
				cntrAxis[1] = 4; // B axis
			}
			if( path.endsWith( ".AB")) {
				cntrAxis[0] = 3; // A axis
				cntrAxis[1] = 4;
			}
		}
		return cntrAxis;
	}


	/**
	 * Read the file with the ContourParams
	 *
	 * Returns null if the file is missing or a line is missing or empty.
	 * On an I/O error the default values are used.
	 */
	 private ContourParams readContourParams() {
		// The first line holds the threshold, the level separation, then Hz limits for each axis
		// as end then start. The second line holds two 0/1 flags for positive-only and
		// negative-only.
		File f = getContourParamsFile();
		FileReader fir = null;
		LineNumberReader lnr = null;
		int[] cntrAxis = getContouredAxis();
		// Cleared first, so the early returns for a missing line also leave the field null.
		contourParams = (ContourParams) null;
		int dimCount = refParams.getDimCount();
		String paramName;
		// A two-dimensional set has its own named parameter file; higher dimensions share a single
		// one per directory.
		if( dimCount == 2) paramName = baseFormatName + "_PRMS";
		else paramName = "CNTR_PRMS";

		if( f != null && f.exists()) {
			double[] cntrStart = new double[2];
			double[] cntrEnd = new double[2];
			// These defaults are what the constructor below receives if an I/O error stops
			// parsing.
			double thresh = 530.1998d, levelSep=1.3d;
			int maxPosLevel = 128, maxNegLevel = 128; //when no load on error
			AbstractConvert[] hz2pts = new AbstractConvert[2];
			hz2pts[0] = refParams.getConvert( "Hz", "Pts", cntrAxis[0]);
			hz2pts[1] = refParams.getConvert( "Hz", "Pts", cntrAxis[1]);
			if( hz2pts[0] == null) throw new NullPointerException(
					"V4ContourFile: Failed getConvert( Hz, Pts, CntrX)");
			if( hz2pts[1] == null) throw new NullPointerException(
					"V4ContourFile: Failed getConvert( Hz, Pts, CntrY)");

			try {
				fir = new FileReader( f);
				double hzValue;
				lnr = new LineNumberReader( fir);
				String inLine;

				if( (inLine = lnr.readLine()) != null && inLine.length() > 0) {
					// This code will not break if there are extra parms on the line (read col by col)
					ParsedLine parsed = new ParsedLine( inLine);
					// Text that does not parse as a number throws NumberFormatException, which
					// this method does not catch.
					thresh = new Double( parsed.getString(0)).doubleValue();
					levelSep = new Double( parsed.getString(1)).doubleValue();

					hzValue = new Double( parsed.getString(2)).doubleValue();
					cntrEnd[0] = hz2pts[0].convertValue( hzValue);
					hzValue = new Double( parsed.getString(3)).doubleValue();
					cntrStart[0] = hz2pts[0].convertValue( hzValue);
					hzValue = new Double( parsed.getString(4)).doubleValue();
					cntrEnd[1] = hz2pts[1].convertValue( hzValue);
					hzValue = new Double( parsed.getString(5)).doubleValue();
					cntrStart[1] = hz2pts[1].convertValue( hzValue);
				} else {
					contourParams = null;
					return contourParams;
				}
				if( (inLine = lnr.readLine()) != null && inLine.length() > 0) {
					// This code will not break if there are extra parms on the line (read col by col)
					ParsedLine parsed1 = new ParsedLine( inLine);
					int temp = new Integer( parsed1.getString(0)).intValue();
					boolean usePosContours = temp == 1;
					temp = new Integer( parsed1.getString(1)).intValue();
					boolean useNegContours = temp == 1;
					// Positive only drops negative levels and negative only drops positive levels;
					// both or neither keep 128 of each.
					if( usePosContours && !useNegContours) maxNegLevel = 0;
					if( ! usePosContours && useNegContours) maxPosLevel = 0;
				} else {
					contourParams = null;
					return contourParams;
				}

			} catch( IOException e) {
				System.out.println( e.getClass().getName() + ": " + e.getMessage());
				System.out.println( "V4ContourFile: " + paramName + " I/O Exception");
			} finally {
				try { if( lnr != null)
					lnr.close();
				} catch( IOException ex) {}
				try { if( fir != null)
					fir.close();
				} catch( IOException ex) {}
			}		
			contourParams = new ContourParams( cntrStart, cntrEnd, thresh, levelSep, 1,
					maxPosLevel, maxNegLevel);
		} else {
			System.err.println( "Warning File Not Found: " + paramName);
			return (ContourParams) null;
		}
		return contourParams;
	 }


	/**
	 * Sets the contour parameters; returns false if none are set afterwards.
	 */
	public boolean putDataParams( IDataParam dtlParams) {
		// A non-ContourParams argument throws ClassCastException; a null argument leaves any
		// earlier parameters and returns by their presence.
		setContourParams( (ContourParams) dtlParams);
		if( contourParams == null) return false;
		else return true;
	}


	/**
	 * Writes the contour parameters to the parameter file, which must not exist yet.
	 */
	public void writeContourParams() {
		if( null == refParams) throw new RefParamsNotSetException();
		if( null == contourParams) throw new ContourParamsNotSetException();
		File f = getContourParamsFile();
		FileWriter fw = null;

		String paramName;
		int dimCount = refParams.getDimCount();
		if( dimCount == 2) paramName = baseFormatName + "_PRMS";
		else paramName = "CNTR_PRMS";
		// Existing parameters are never overwritten here; setContourParams clears the directory
		// before calling this for changed settings.
		if( f.exists()) throw new IllegalStateException(
				"V4ContourFile: Can NOT putParams when param file " + paramName + " already exists");
		// A path for non X/Y contour axes must carry the matching axis extension
		if( path != null && (contourAxis[0] != 0 || contourAxis[1] != 1)) {
			String endTest = "." + shortName[contourAxis[0]] + shortName[contourAxis[1]];
			if( ! path.endsWith( endTest))
				throw new IllegalArgumentException(
						"V4ContourFile: path, " + path + ", must end with " + endTest);
		}
		File dirFile = f.getParentFile();
		// Missing parent directories are created so the first write into a new directory works.
		if( dirFile != null && ! dirFile.exists()) dirFile.mkdirs();

		double[] cntrStart = new double[2];
		double[] cntrEnd = new double[2];
		int isPosOnly = 0, isNegOnly = 0, maxPosLevel = 128, maxNegLevel = 128;
		AbstractConvert[] pts2hz = new AbstractConvert[2];
		pts2hz[0] = refParams.getConvert( "Pts", "Hz", contourAxis[0]);
		pts2hz[1] = refParams.getConvert( "Pts", "Hz", contourAxis[1]);
		if( pts2hz[0] == null) throw new NullPointerException(
				"V4ContourFile: Failed getConvert( Pts, Hz, CntrX)");
		if( pts2hz[1] == null) throw new NullPointerException(
				"V4ContourFile: Failed getConvert( Pts, Hz, CntrY)");
		try {
			fw = new FileWriter( f);
			CStyleFormat oneDecimal = new CStyleFormat( "%1.1f");
			CStyleFormat threeDecimals = new CStyleFormat( "%1.3f");
			CStyleFormat intFormat = new CStyleFormat( "%1d");
			// The first Hz value for each axis comes from the end limit, matching
			// readContourParams, which stores the first value into cntrEnd.
			cntrStart[0] = pts2hz[0].convertValue( contourParams.getEnd( 0));
			cntrStart[1] = pts2hz[1].convertValue( contourParams.getEnd( 1));
			cntrEnd[0] = pts2hz[0].convertValue( contourParams.getStart( 0));
			cntrEnd[1] = pts2hz[1].convertValue( contourParams.getStart( 1));

			fw.write( "  " + oneDecimal.format( contourParams.getMinThreshold())
					+ "  " + threeDecimals.format( contourParams.getLevelSeperator()) + "   "
					+ threeDecimals.format( cntrStart[0]) 
					+ "  " + threeDecimals.format( cntrEnd[0]) + "   "
					+ threeDecimals.format( cntrStart[1]) + "  "
					+ threeDecimals.format( cntrEnd[1]) + "\n");

			// No positive levels is written as negative only, and no negative levels as positive
			// only; the reader turns these back into zero maxima.
			if( contourParams.getMaxPositiveLevel() == 0) isNegOnly = 1;
			if( contourParams.getMaxNegativeLevel() == 0) isPosOnly = 1;

			fw.write( "     " + intFormat.format( isPosOnly)
					+ "   " + intFormat.format( isNegOnly) + "\n");

		} catch( IOException e) {
			System.out.println( e.getClass().getName() + ": " + e.getMessage());
			System.out.println( "V4ContourFile: " + paramName + " I/O Exception");
			try { if( fw != null)
				fw.close();
			} catch( IOException ex) {}
			// A partly written file is removed, so the existence check does not block a later
			// attempt.
			f.delete();
			throw new IllegalStateException(
					"V4ContourFile: Can NOT write param file " + paramName, e);
		} finally {
			try { if( fw != null)
				fw.close();
			} catch( IOException ex) {}
		}
	}


	/**
	 * Returns null without refParams, because the file name depends on the dimension count.
	 */
	private File getContourParamsFile() {
		if( refParams == null) {
				if( debugLevel >= 30)
					System.out.println( "V4ContourFile.getContourParamsFile: refParams is null");
				return null;
			}
		File f = null;
		String paramName;
		int dimCount = refParams.getDimCount();
		if( dimCount == 2) paramName = baseFormatName + "_PRMS";
		else paramName = "CNTR_PRMS";
		if( path == null) f = new File( paramName);
		else f = new File( path, paramName);
		return f;
	}


	public boolean isDataParamsAvailable() {
		if( debugLevel >= 30)
			System.out.println( "V4ContourFile.isDataParamsAvailable:  Returns ");
		// Parameters already in memory count as available without checking the disk.
		if( null != contourParams) {
			if( debugLevel >= 30)
				System.out.println( "   true");
			return true;
		}
		File f = getContourParamsFile();
		boolean fileExists = (null != f) && f.exists();
		if( debugLevel >= 30) {
			System.out.println( "   " + fileExists);
			System.out.println( "   For path " + (f == null ? null : f.getPath()));
		}
		return fileExists;
	}


	public long getFileLength() { return fileLength;
	}

	/**
	 * The array is stored without rebuilding the name pattern; set it before refParams and contour
	 * parameters so the formats match these axes.
	 */
	public void setContourAxis( int[] value) { contourAxis = value;
	}
	public void setBaseFormatName( String value) {
		baseFormatName = value;
		updateFileNameFormat();
	}
	public String getBaseFormatName() { return baseFormatName;
	}

	/**
	 * Rebuilding the pattern needs refParams, and so does any clear postponed by clearDiskCache.
	 */
	public void setRefParams( RefParams value) {
		refParams = value;
		updateFileNameFormat();
		if(clearDiskCacheLater) clearDiskCache();
	}
	public RefParams getRefParams() { return refParams;
	}

	public int getYContourAxis() { return contourAxis[1];
	}
	public void setPath( String value) { path = value; // Directory
	}
	public void appendPath( String value) { // Directory
		if( value == null) return;
		// Segments are joined with the platform separator; a null value is ignored.
		if( path == null) path = value;
		else path = new String( path + File.separator + value);
	}
	public String getPath() { return path; // Directory
	}
	public String getFileName() { return fileName;
	}
	public String getPrefixName() { return prefixName;
	}
	public String getSuffixName() { return suffixName;
	}
	public CStyleFormat[] getPlaneFileFormat() { return planeFileFormat;
	}


	/**
	 * Builds the plane file name format from baseFormatName and the refParams dimCount
	 * - sets fileName, prefixName, suffixName and planeFileFormat
	 * - each %d or %i in baseFormatName stands for one plane number
	 */
	private void updateFileNameFormat() {
		// Nothing happens until refParams, contour parameters and a base name are all present,
		// which is why several setters call this.
		if( null == refParams || null == contourParams || null == baseFormatName) return;
		int size, dimCount = refParams.getDimCount();

		if( dimCount == 2) {
			fileName = baseFormatName;
			prefixName = null;
			suffixName = null;
			planeFileFormat = null;
			return;
		}
		int endPos, startPos, countDim=0, prefEnd = -1, suffStart = -1;
		size = baseFormatName.length();
		// The first scan counts %...d or %...i conversions, records where the first '%' sits as
		// the prefix end, and records the position after the last conversion letter as the suffix
		// start.
		for( startPos = 0; startPos < size; startPos++) {
			if( baseFormatName.charAt(startPos) == '%') {
				if( prefEnd == -1) prefEnd=startPos;
				startPos++;
				while( startPos < size && baseFormatName.charAt(startPos) != 'd' && baseFormatName.charAt(startPos) != 'i')
					startPos++;
				if( startPos < size && (baseFormatName.charAt(startPos) == 'd' || baseFormatName.charAt(startPos) == 'i')) {
					suffStart = startPos+1;
					countDim++;
				}
			}
		}

		// With no conversions, file names are baseFormatName + plane number + ".CNTR". Three
		// dimensions pad to three digits, or to the digit count above 999: size 1024 gives 1 + 3 =
		// 4 digits, "%04d". Higher dimensions always use each size's digit count: size 64 gives
		// "%02d".
		if( countDim == 0) {
			int[] refSize = refParams.getSize();
			int jindex, i;
			int[] perpMatrixID = getPerpMatrixID();
			CStyleFormat sf = new CStyleFormat( "%1d");
			suffixName = new String( ".CNTR");
			prefixName = baseFormatName;
			if( dimCount == 3) {
				planeFileFormat = new CStyleFormat[ 1];
				size = refSize[perpMatrixID[0]];

				if( size > 999) {
					jindex = 1 + (int) ( Math.log( size) / Math.log(10));
					planeFileFormat[0] = new CStyleFormat( "%0" + sf.format( jindex) + "d");
				} else planeFileFormat[0] = new CStyleFormat( "%03d");
			}
			if( dimCount > 3) {
				planeFileFormat = new CStyleFormat[ perpMatrixID.length];
				for( i = 0; i < perpMatrixID.length; i++) {
					size = refSize[perpMatrixID[i]];
					jindex = 1 + (int) ( Math.log( size) / Math.log(10));
					planeFileFormat[i] = new CStyleFormat( "%0" + sf.format( jindex) + "d");
				}
			}
		} else {
			// The pattern must carry exactly one conversion per perpendicular dimension.
			if( countDim != dimCount - 2)
				throw new IllegalArgumentException( "V4ContourFile: Not enough %d in " + baseFormatName + " for a dimCount of " + dimCount);

			if( prefEnd != -1) {
				if(prefEnd == 0) prefixName = new String("");
				else prefixName = baseFormatName.substring( 0, prefEnd);
				if( suffStart > 0 && suffStart <= size) suffixName = baseFormatName.substring( suffStart);
				else suffixName = new String("");
			}
			planeFileFormat = new CStyleFormat[ countDim];
			countDim=0;

			// The second scan turns each conversion into its own formatter, in the order it
			// appears in the name.
			for( startPos = 0; startPos < size; startPos++) {
				if( baseFormatName.charAt(startPos) == '%') {
					endPos=startPos+1;
					while( endPos < size && baseFormatName.charAt(endPos) != 'd'
							&& baseFormatName.charAt(endPos) != 'i') endPos++;
					if( endPos < size && (baseFormatName.charAt(endPos) == 'd' || baseFormatName.charAt(endPos) == 'i')) {
						planeFileFormat[countDim] = new CStyleFormat( baseFormatName.substring( startPos, endPos + 1));
						countDim++;
						startPos = endPos;
					}
				}
			}
		}
	}


	private void setFileName( ElementRange elementRange) {

		if( null == refParams) {
			fileName = null;
			return;
		}

		int dimCount = refParams.getDimCount();
		// Two-dimensional sets keep baseFormatName as the file name, so there is nothing to build.
		if( dimCount == 2 || planeFileFormat == null) return;
		int[] matrixID = elementRange.getStart();
		int[] perpMatrixID = getPerpMatrixID();
		int[] perpPlaneID = new int[ perpMatrixID.length];
		for( int i = 0; i < perpMatrixID.length; i++)
			perpPlaneID[i] = 1 + matrixID[perpMatrixID[i]];

		StringBuffer buff;
		if( prefixName != null) buff = new StringBuffer( prefixName);
		else buff = new StringBuffer( 64);
		for( int i = 0; i < perpPlaneID.length; i++)
			buff.append( planeFileFormat[i].format( perpPlaneID[i]));
		if( suffixName != null) buff.append( suffixName);
		fileName = buff.toString();
	}


	protected void updateFile() {
		updateBufferLength();
		// The buffer is sized before the file is named and set.
		setFileName( lastContourSelect.getElementRange());
		if( debugLevel >= 20) System.out.println( "V4ContourFile.updateFile: path= " + path + "   fileName = " + fileName);
		// Without refParams fileName is null and no file is set.
		if( null != fileName) setFile( path, fileName);
			return;
	}


	/**
	 * magically constructs a array of matrixIDs for matricies which are not the contoured axis
	 *   based on the contourAxis and the refParams dimCount.
	 */
	private int[] getPerpMatrixID() {
		// Perpendicular axes are listed from the highest index down. Example: four dimensions with
		// axes {0,2} give {3,1}, so the first conversion in a name numbers axis 3.
		int dimCount = refParams.getDimCount();
		int[] perpID = new int[dimCount - 2];
		for( int axis = dimCount - 1, j = 0; axis >= 0; axis--)
			if( axis != contourAxis[0] && axis != contourAxis[1]) {
				perpID[j] = axis;
				j++;
			}
		return perpID;
	}


// The V4 Program used to put contours in quadrents apart from each other by whole spectrum widths -- NOT good
	public void setFixV4Contours(boolean value) {
		// Affects only contours decoded by later reads; stored files are unchanged.
		fixV4Contours = value;
	}


	public boolean isFixV4Contours() {
		return fixV4Contours;
	}

}
