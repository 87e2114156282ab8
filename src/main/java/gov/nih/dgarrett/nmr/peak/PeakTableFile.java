/*
 * Reads and writes peak-pick tables as text files, converting each peak's per-axis PPM position
 * into matrix point coordinates through reference parameters. setRefParams must be called before
 * reading or writing, because it fixes the dimension count, lets the subclass set its column
 * indices, builds the per-axis PPM and point converters and remaps file axes to matrix axes.
 * getData(PeakPickSelect) checks the file, makes a fresh in-memory peak list and calls the
 * inherited readFile. getDataFile parses each valid line into a PeakPick and adds it to that list.
 * putData makes a list current and calls writeFile, and putDataFile writes a header and then each
 * peak through subclass hooks.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.io.DataTapTextFile;
import gov.nih.dgarrett.jecand.io.FileNotNormalException;
import gov.nih.dgarrett.jecand.io.FileNotReadException;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.io.FileUnreadableException;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaMemoryTap;
import gov.nih.dgarrett.jecand.matrix.ExtremaPositionComparator;
import gov.nih.dgarrett.jecand.molecule.NameFormat;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.RefParamsNotSetException;
import gov.nih.dgarrett.jecand.reference.WithRefParams;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ExponentialFormat;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Comparator;
import java.util.Iterator;

public abstract class PeakTableFile extends DataTapTextFile implements PeakPickDataTap, WithRefParams, AxisConstants {
	protected NameFormat peakFormat = null;
	protected int dimCount = 0;
	protected PeakPickSelect lastDataSelector = null;
	protected ExtremaMemoryTap lastDataList = null;
	protected Comparator comparator = null;
	protected String projectName = null;

	protected RefParams refParams = null;
	protected AbstractConvert[] ppm2Point = null;
	protected AbstractConvert[] point2PPM = null;
	
	protected String[] axisOrderInFile = null;
	/**
	 * Identity mapping for up to eight axes: file column axis i goes to matrix axis i until both
	 * axisOrderInFile and refParams are set.
	 */
	protected int[] axisFile2Matrix = new int[] {	0, 1, 2, 3,
	                                                 4, 5, 6, 7	};
	
	/**
	 * isValidPeakLine needs strictly more tokens than this, so the default of 3 means a peak line
	 * has at least four tokens.
	 */
	protected int requiredColumns = 3;
	protected boolean showLabel = false;
	/**
	 * Integer.MIN_VALUE marks a column as absent, and subclasses set real indices in
	 * updateColumnValues. The extract methods treat any negative or out-of-range column as missing
	 * and fall back to a default.
	 */
	protected int idColumn = Integer.MIN_VALUE;
	protected String idFormat = "%4d"; // NOT " %4d", but "%4d"
	protected int positionColumn = Integer.MIN_VALUE;
	/**
	 * One printf-style format per position axis, indexed by axis; five entries by default.
	 */
	protected String[] positionFormat = {"%9.4f", "%9.4f", "%9.4f", "%9.4f", "%9.4f"};
	protected int intensityColumn = Integer.MIN_VALUE;
	protected String intensFormat = "%+8.2e";
	protected int labelColumn = Integer.MIN_VALUE;
	protected String labelFormat = "%10s";

	public PeakTableFile() {
	    this((String)null, (String)null);
	}

	public PeakTableFile(String file) {
	    this((String)null, file);
	}

	public PeakTableFile(String directory, String filename) {
		setFile(directory, filename);
	}
	
	//
	// -- Abstract Methods --
	//
	
	protected abstract void updatePeak(PeakPick peakPick, ParsedLine parsed);
	protected abstract void updateColumnValues();
	protected abstract String extractLabel(ParsedLine parsed, int column);
	protected abstract void putHeader(BufferedWriter bw) throws IOException;
	protected abstract void putPeakPick(BufferedWriter bw, PeakPick peakPick) throws IOException;
	
	
	protected void confirmRefParams() {
		if (refParams == null) {
			throw new RefParamsNotSetException(
			        "Required to convert Peak PPM to Points");
		}
	}
	
	/**
	 * Rejects null lines, lines with too few tokens, and lines whose first token starts with "#",
	 * "DATA", "VARS" or "FORMAT".
	 */
	public boolean isValidPeakLine(ParsedLine parsed) {
		if (    (null != parsed) && 
				(parsed.size() > requiredColumns) &&
				(! parsed.startsWith(0, "#")) &&
				(! parsed.startsWith(0, "DATA")) &&
				(! parsed.startsWith(0, "VARS")) &&
				(! parsed.startsWith(0, "FORMAT")) ) {
			return true;
		}
		return false;
	}
	
	protected void updateFile() {
		// No Preprocessing
	}
	
	/**
	 * Rebuilds the map only when refParams and axisOrderInFile are both set and the order names at
	 * least dimCount axes; otherwise the old map stays. For example, with file order {"H","N"} and
	 * refParams placing N on axis 0 and H on axis 1, the map becomes {1,0}. The array grows only
	 * if it is shorter than dimCount, so entries past dimCount keep their old values.
	 */
	public void updateAxisFile2Matrix() {
		if ((null != refParams) && (null != axisOrderInFile)) {
			if (axisOrderInFile.length >= dimCount) {
				if (axisFile2Matrix.length < dimCount) {
					axisFile2Matrix = new int[dimCount];
				}
				
				for (int fileAxis=0; fileAxis<dimCount; fileAxis++) {
					int axis = refParams.getAxis(axisOrderInFile[fileAxis]);
					axisFile2Matrix[fileAxis] = axis;
				}
			}
		}
	}
	
	public IDataElements getData() {
	    throw new UnsupportedOperationException
	        ("Backing Store not available from File");
	}
	
	public IDataElements getData(IDataSelector dataSelector) {
		if (debugLevel >= 30) {
		    System.out.println("PeakTableFile.getData(IDataSelector): At Top");
		}

		if (dataSelector instanceof PeakPickSelect) {
			return (IDataElements)getData((PeakPickSelect)dataSelector);
		}
		return null;
	}

	/**
	 * Returns the peaks read from the file, or throws if the file is not set, is not a normal
	 * readable file, or cannot be read.
	 */
	public ExtremaMap getData(PeakPickSelect dataSelector) {
		if (debugLevel >= 30) {
		    System.out.println("PeakTableFile.getData(PeakPickSelect): At Top");
		}

		
		if (file == null) {
		    throw new FileNotSetException("PeakTableFile.getData");
		}
		// A missing file is first written as an empty list through putData, so that the checks
		// below can pass. This needs refParams, which putData also requires.
		if (! file.exists()) {
		    if (refParams == null) {
		        throw new RefParamsNotSetException(
		                      "PeakTableFile " + file.toString() + 
		                      " does not exist and refParams not set");

		    }
		    
			if (debugLevel >= 40) {
			    System.out.println("   File Does Not Exist");
	        	System.out.println("   Created New Empty ExtremaMemoryTap");
		    }

			putData(new ExtremaMemoryTap());
		}

		if (! file.isFile()) {
		    throw new FileNotNormalException(file.toString());
		}

		if (! file.canRead()) {
		    throw new FileUnreadableException(file.toString());
		}
		
		// The selector is recorded and the old list is dropped before confirmRefParams, so a
		// failure leaves no stale list behind.
		lastDataSelector = dataSelector;
		lastDataList = null;
		confirmRefParams();

    	// The comparator is built lazily from dimCount, so it depends on setRefParams having run
    	// first.
    	if (comparator == null) {
    		comparator = new ExtremaPositionComparator(dimCount-1);
    	}
		
		if (debugLevel >= 30) {
		    System.out.println("PeakTableFile.getData: Before lastDataList");
		}

    	// getDataFile adds each parsed peak to this list, which is bound to the caller's selector
    	// and ordered by the comparator.
    	lastDataList = new ExtremaMemoryTap(dataSelector, comparator);

    	if (debugLevel >= 30) {
		    System.out.println("PeakTableFile.getData: Before call readFile()");
		}

    	if (readFile()) {
    		return lastDataList;
    	}
    	throw new FileNotReadException(file.toString());
	}

	
	/**
	 * A plain ExtremaMap is copied into a new selector-less ExtremaMemoryTap before writing. Any
	 * other type is ignored and returns false.
	 */
	public boolean putData(IDataElements dataValues) {
		if (dataValues instanceof ExtremaMemoryTap) {
			return putData((ExtremaMemoryTap)dataValues);
		}
		else if (dataValues instanceof ExtremaMap) {
			if (comparator == null) {
				comparator = new ExtremaPositionComparator(dimCount-1);
			}
			lastDataList = new ExtremaMemoryTap((IDataSelector)null, comparator);
			lastDataList.putAll((ExtremaMap)dataValues);
			return putData(lastDataList);
		}
		return false;
	}
	
	/**
	 * Returns false without writing when the file is read-only. Otherwise a null list, missing
	 * refParams or an unset file throws before any write.
	 */
	public boolean putData(ExtremaMemoryTap dataValues) {
		if (readOnly) {
			return false;
		}
		if (dataValues == null) {
			throw new NullPointerException("dataValues can NOT be null");
		}
		if (refParams == null) {
			throw new NullPointerException("refParams can NOT be null");
		}

		if (file == null) {
		    throw new FileNotSetException("PeakTableFile.putData: " + file);
		}
		
		// The list becomes current so that putDataFile writes it.
		lastDataList = dataValues;

		boolean writtenOK = writeFile();

		return writtenOK;
	}
	
	public void setComparator(Comparator value) {
		comparator = value;
	}
	
	public Comparator getComparator() {
		return comparator;
	}
	
	/**
	 * The order of steps matters: dimCount must be set before updateColumnValues and before the
	 * converter arrays are sized, and the axis map is rebuilt last. A null value clears refParams
	 * but leaves dimCount and the converters unchanged.
	 */
	public void setRefParams(RefParams value) {
		refParams = value;
		if (refParams == null) {
			return;
		}

		dimCount = refParams.getDimCount();
		
		updateColumnValues();
		
		ppm2Point = new AbstractConvert[dimCount];
		point2PPM = new AbstractConvert[dimCount];
		for (int axis=0; axis<dimCount; axis++) {
			// ppm2Point and point2PPM are indexed by matrix axis, not by file axis.
			ppm2Point[axis] = refParams.getConvert("PPM", "Pts", axis);
			point2PPM[axis] = refParams.getConvert("Pts", "PPM", axis);
		}
		
		updateAxisFile2Matrix();
		
	}

	public RefParams getRefParams() {
	    return refParams;
	}

	public void setAxisOrderInFile(String[]value) {
		axisOrderInFile = value;
		// A null order restores the identity map, and the following update then does nothing.
		if (null == value) {
			axisFile2Matrix = new int[] {	0, 1, 2, 3,
		                 					4, 5, 6, 7	};
		}
		updateAxisFile2Matrix();
	}
	
	public String[] getAxisOrderInFile() {
		return axisOrderInFile;
	}
	
	
	protected void getDataFile() throws IOException {
		if (refParams == null) {
			throw new RefParamsNotSetException("PeakTableFile.getDataFile");
		}
		
		if (debugLevel >= 30) {
		    System.out.println("PeakTableFile.getDataFile: project: " + projectName);
		    System.out.println("   file.toString() is: " + file.toString());
			System.out.println("   position= " + fileChannel.position() +
						   					  ";  fileSize= " + fileChannel.size());
		}
		
		String sBuff = null;
		ParsedLine parsed = null;
		// Reads lines from the base class's reader until end of input, skipping any line that
		// isValidPeakLine rejects.
		while (	((sBuff = lnr.readLine()) != null) && 
				((parsed = new ParsedLine(sBuff)) != null) ) {

			if (isValidPeakLine(parsed)) {
				// The label is read first because peakFormat also parses it into an assignment
				// table. A parse failure or an empty table leaves the peak unassigned.
				String label = extractLabel(parsed, labelColumn);
				PeakPick peakPick = new PeakPick(	extractID(parsed, idColumn),
													extractPosition(parsed, positionColumn),
													extractIntensity(parsed, intensityColumn),
													label);
				peakPick.setProjectName(projectName);
				Table assign = null;
				if (null != peakFormat) {
				    try {
				        assign = (Table)peakFormat.parseObject(label);
				    }
				    catch(ParseException e) {
				        assign = null;
				    }
				}
				if ((null != assign) && (0 != assign.size())) {
					peakPick.setAssignmentUnBound(assign);
				}

				// The subclass hook runs after the generic fields are filled, so it can override
				// them or add to them.
				updatePeak(peakPick, parsed);
				lastDataList.add(peakPick);
			}
		}

		if (debugLevel >= 30) {
		    System.out.println("   position= " + fileChannel.position() + 
		                       ";  fileSize= " + fileChannel.size());
		}

	}	
	
	/**
	 * For each file axis, reads the token at columnStart plus fileAxis and stores it at the mapped
	 * matrix axis, converted by that axis's ppm2Point. For example, with columnStart 1, dimCount 2
	 * and map {1,0}, the token in column 1 goes through ppm2Point[1] into value[1], and column 2
	 * goes into value[0]. Missing columns give NaN.
	 */
	protected IData1D extractPosition(ParsedLine parsed, int columnStart) {
		Double vDouble = null;
		IData1D data1D = null;
		
		double[] value = new double[dimCount];
		for (int fileAxis=0; fileAxis<dimCount; fileAxis++) {
			int column = columnStart + fileAxis;
			int axis = axisFile2Matrix[fileAxis];
			if ((column >= 0) && (column < parsed.size())) {
				vDouble = Double.valueOf(parsed.getString(column));
				value[axis] = ppm2Point[axis].convertValue((vDouble));
			}
			else {
				value[axis] = Double.NaN;
			}
		}

		data1D = new DoubleData1D();
		data1D.setDataValue(value);
		return data1D;
	}
	
	/**
	 * With no ID column, the list's getMinUniqueID supplies the ID, so lastDataList must already
	 * exist.
	 */
	protected int extractID(ParsedLine parsed, int column) {
		int value = 0;
		if ((column >= 0) && (column < parsed.size())) {
			value = Integer.valueOf(parsed.getString(column)).intValue();
		}
		else {
			value = lastDataList.getMinUniqueID();
		}
		return value;
	}

	protected double extractIntensity(ParsedLine parsed, int column) {
	    ExponentialFormat expFormat = new ExponentialFormat();
		double value = 0.0;
		Double vDouble = null;
		if ((column >= 0) && (column < parsed.size())) {
			// ExponentialFormat parses the token from its first character.
			vDouble = (Double)expFormat.parse(parsed.getString(intensityColumn), new ParsePosition(0));
			value = vDouble.doubleValue();
		}
		else {
			// Without an intensity column, every peak gets this fixed intensity.
			value = 123400.0;
		}
		
		return value;
	}

	/**
	 * Writes through the base class's writer: the header first, then each peak in the list's
	 * iteration order. It clears modifiedInMemory afterwards.
	 */
	protected void putDataFile() throws IOException {
		if (readOnly) {
			return;
		}
		putHeader(bw);
		
        Iterator iter = lastDataList.iterator();
        while(iter.hasNext()) {
        	putPeakPick(bw, (PeakPick)iter.next());
		}
		
		modifiedInMemory = false;
		
	}
	
	protected void initObject() {
	    // The base initialisation runs first, then the current selector and list are cleared.
	    super.initObject();
	    
        // ** Set variables to good initial values
        lastDataSelector = null;
        lastDataList = null;

	}
	
	
	//
	// -- Get Set Methods --
	//

	public void setPeakFormat(NameFormat value) {
		peakFormat = value;
	}
	
	public NameFormat getPeakFormat() {
		return peakFormat;
	}

	public void setShowLabel(boolean value) {
	    showLabel = value;
	}
	
	public boolean isShowLabel() {
	    return showLabel;
	}
	
	public void setProjectName(String value) {
		projectName = value;
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public int getIdColumn() {
		return idColumn;
	}
	
	public void setIdFormat(String value) {
		idFormat = value;
	}
	
	public String getIdFormat() {
		return idFormat;
	}
	
	public int getPositionColumn() {
		return positionColumn;
	}

	public void setPositionFormat(String[] value) {
		positionFormat = value;
	}
	
	/**
	 * indx must lie within the positionFormat array, which has five entries by default.
	 */
	public void setPositionFormat(int indx, String value) {
		positionFormat[indx] = value;
	}
	
	public String[] getPositionFormat() {
		return positionFormat;
	}
	
	public String getPositionFormat(int indx) {
		return positionFormat[indx];
	}
	
	public int setIntensityColumn() {
		return intensityColumn;
	}
	
	public void setIntensFormat(String value) {
		intensFormat = value;
	}
	
	public String getIntensFormat() {
		return intensFormat;
	}
	
	public int getLabelColumn() {
		return labelColumn;
	}
	
	public void setLabelFormat(String value) {
		labelFormat = value;
	}
	
	public String getLabelFormat() {
		return labelFormat;
	}
}
