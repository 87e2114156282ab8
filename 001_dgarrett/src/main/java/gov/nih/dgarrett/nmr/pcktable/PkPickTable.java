package gov.nih.dgarrett.nmr.pcktable;

import gov.nih.dgarrett.jecand.utility.ExponentialFormat;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.lang.reflect.Array;
import java.text.ParsePosition;

/**
 * Peak list read from a text file. Peaks are split into positive-intensity and
 * non-positive-intensity records, with per-axis position ranges for each group and for both
 * together. curPos and curNeg are cursors for walking the two lists.
 */
public class PkPickTable {

    /* Class variables */
    public int dimCount = 0;
    public int curPos;
    public int curNeg;
    public PkPickRcd[] negPks;
    public PkPickRcd[] posPks;
    public double[] negMin;
    public double[] negMax;
    public double[] posMin;
    public double[] posMax;
    public double[] allMin;
    public double[] allMax;
    int[] nPoints;
    double[] sweepWidth;
    double[] baseFreq;
    double[] firstHz;
    int fl_size;
    String directory;
    public String filename;

    /* Defining keys for parsing fol file */
    static final String asg3DSliceOpenKey = "[";
    static final String asg3DSliceClosedKey = "]";
    static final String asg4DSliceOpenKey = "{";
    static final String asg4DSliceClosedKey = "}";
    static final String asgPeakOpenKey = "(";
    static final String asgPeakClosedKey = ")";
    static final String asgPkPickIDKey = "#";
    static final String asgAssignOpenKey = "<";
    static final String asgAssignClosedKey = ">";
    static final String asgIntensKey = "^";
    static final String asgSliceOffsetKey = "@";
    static final String asgDataKey = "DATA";
    static final String asgDimCountKey = "DIMCOUNT";
    static final String asgXAxisKey = "X_AXIS";
    static final String asgYAxisKey = "Y_AXIS";
    static final String asgZAxisKey = "Z_AXIS";
    static final String asgAAxisKey = "A_AXIS";
    
    double origin_x = -432.431;
    double width_x = 6024.096;
    double origin_y = -198.161;
    double width_y = 5555.556;
    
    // default null constructor method
    public PkPickTable() {
        this(null, null);
    } // end PkPickTable()

    public PkPickTable(String file) {
    	this(null, file);
    } // end PkPickTable(String)

    /**
     * A null or empty filename leaves the table unloaded: dimCount is 0 and all arrays are null,
     * so the size and cursor methods fail until loadPkPickTable is called.
     */
    public PkPickTable(String directory, String filename) {
        dimCount = 0;
        if (filename == null || filename.length() == 0) {
            return;
        } // end if

        loadPkPickTable(directory, filename);
    } // end PkPickTable(String, String)
    
    /**
     * Reads the file in two passes. The first fixes dimCount and the two peak counts so the arrays
     * can be sized exactly; the second fills them. Both passes must classify peaks with the same
     * test (intensity > 0), or a list index would run past its array.
     */
    public void loadPkPickTable(String directory, String filename) {
    	
        int curZSlice = 0;
        int curASlice = 0;
        int dataAxisRead = 0;
        int posCntr = 0;
        int negCntr = 0;
        
        FileReader fir = null;
        LineNumberReader lnr = null;

        this.filename = filename;
        this.directory = directory;
        try {
            // Use a File object to check for existance
            File f = new File(directory, filename);
            // With a null directory, File resolves the filename on its own.
            if (f == null || !f.exists()) {
                System.err.println("Warning File Not Found: " + filename);
                // Returning here skips the range merge at the end, so the range arrays stay null.
                return;
            } // end if
            
            fir = new FileReader(f);
            lnr = new LineNumberReader(fir);
            fl_size = (int) f.length();
            // The read-ahead limit must cover the whole file for reset() to rewind to the start.
            // The byte length plus 10 is enough as long as the file decodes to no more characters
            // than it has bytes.
            lnr.mark(fl_size+10);                  
            String inLine;
            
            // 1st pass gets the dimension count and the peak counts
            while ((inLine=lnr.readLine()) != null) {
            	
            	ParsedLine parsed = new ParsedLine(inLine);

                if (isPeakRcd(parsed)) {
                	
                	if (ASG2Intensity(parsed) > 0) {
                		posCntr++;
                	} else {
                		negCntr++;
                	} // end if
                	
                } else {
                	
                	int tmp;
                    // A later DIMCOUNT line replaces an earlier one. DIMCOUNT lines are not
                    // applied again in the second pass.
                    if ( (tmp=ASG2DimCount(parsed)) != 0 ) {
                        dimCount = tmp;
                    } // end if
                    
                } // end if (isPeakRcd(parsed))
            } // end while ((inLine=lnr.readLine()) != null)
            
            try {
                // If the reset fails, the second loop reads nothing, and both lists keep their
                // full size but hold only nulls.
                lnr.reset();
            } catch (IOException ex) {
                System.out.println("Error unable to reset file " + f + "\n");
            } // end try
            
            posMin = new double[dimCount];
            posMax = new double[dimCount];
            negMin = new double[dimCount];
            negMax = new double[dimCount];
            allMin = new double[dimCount];
            allMax = new double[dimCount];
            
            for (int axis = 0; axis < dimCount; axis++) {
                // These are sentinels that any real position replaces. An axis with no peaks of
                // that sign keeps ±Float.MAX_VALUE, which then loses in the merge at the end.
                posMin[axis] = Float.MAX_VALUE;
                posMax[axis] = -Float.MAX_VALUE;
                negMin[axis] = Float.MAX_VALUE;
                negMax[axis] = -Float.MAX_VALUE;
            } // end for

            nPoints = new int[dimCount];
            sweepWidth = new double[dimCount];
            baseFreq = new double[dimCount];
            firstHz = new double[dimCount];
            negPks = new PkPickRcd[negCntr];
            posPks = new PkPickRcd[posCntr];
            // The counters are reused as fill indexes for the second pass.
            posCntr = 0;
            negCntr = 0;

            // 2nd pass retrieves data
            while ((inLine=lnr.readLine()) != null) {

            	ParsedLine parsed = new ParsedLine(inLine);

                if (isPeakRcd(parsed)) {

                	double intens = ASG2Intensity(parsed);	                
                    double[] hzValue = ASG2PPMValue(parsed);
                    
                    // convert from ppm to Hz.
                    if (hzValue != null && dataAxisRead > 0 && dataAxisRead == dimCount) {
                        // Positions are scaled by the base frequency only once exactly dimCount
                        // axis lines have been read above this peak. Peaks before the axis lines,
                        // or files whose axis-line count differs from dimCount, keep their values
                        // as read. A repeated axis line counts twice.
                        for (int axis=0; axis < dimCount; axis++) {
                            hzValue[axis] *= baseFreq[axis];
                        } // end for (int axis=0; axis < dimCount; axis++)
                    } // end if (dataAxisRead > 0 && dataAxisRead == dimCount)
                    
                    if (intens > 0) {
	                    // The current Z and A slices are stamped on every following peak until the
	                    // next slice line.
	                    posPks[posCntr] = new PkPickRcd(ASG2PkID(parsed), hzValue, intens, curZSlice, curASlice, ASG2SliceOffset(parsed));
	                    posPks[posCntr].setAssign(ASG2Assign(parsed));
	                    posCntr++;
	                    for (int axis = 0; hzValue != null && axis < dimCount; axis++) {
	                        if (hzValue[axis] < posMin[axis]) {
	                            posMin[axis] = hzValue[axis];
	                        } // end if (hzValue[axis] < posMin[axis])
	                        if (hzValue[axis] > posMax[axis]) {
	                            posMax[axis] = hzValue[axis];
	                        } // end if (hzValue[axis] > posMax[axis])
	                    } // end for (int axis=0; axis < dimCount; axis++)
                    } else { 
                    	// Zero intensity, including a missing or unparsable "^" value, lands in
                    	// the negative list.
                    	negPks[negCntr] = new PkPickRcd(ASG2PkID(parsed), hzValue, intens, curZSlice, curASlice, ASG2SliceOffset(parsed));
                    	negPks[negCntr].setAssign(ASG2Assign(parsed));
                    	negCntr++;
	                    for (int axis = 0; hzValue != null && axis < dimCount; axis++) {
	                        if (hzValue[axis] < negMin[axis]) {
	                            negMin[axis] = hzValue[axis];
	                        } // end if (hzValue[axis] < negMin[axis])
	                        if (hzValue[axis] > negMax[axis]) {
	                            negMax[axis] = hzValue[axis];
	                        } // end if (hzValue[axis] > negMax[axis])
	                    } // end for (int axis=0; axis < dimCount; axis++)
                    }// end if (intens > 0)
		            
                } else {
                	// Slice and axis lines are only acted on in this pass; the first pass ignores
                	// them.
                	if (is3DSliceRcd(parsed)) {
                		curZSlice = ASG2ZSlice(parsed);
                	} else if (is4DSliceRcd(parsed)) {
                		curASlice = ASG2ASlice(parsed);
                	} else if (isDataAxis(parsed)) {
                		ASG2AxisReference(parsed);
                		dataAxisRead++;
                	} // end if (is3DSliceRcd(parsed)) 
                } // end if
                
            } // end while
            
        } // end try
        
        catch (IOException ioe) {
            System.out.println(ioe.getClass().getName() + ": " + ioe.getMessage());
            System.out.println("PkPickTable: " + filename + " I/O Exception");
        } // end catch
        
        finally {
            
            try {
                if (lnr != null) {
                    lnr.close();
                } // end if
            } catch (IOException ioe) {} // end try
            
            try {
                if (fir != null) {
                    fir.close();
                } // end if
            } catch (IOException ioe) {} // end try
            
        } // end finally
        
        // Takes the per-axis union of the two ranges. With both lists empty the result is still
        // the sentinels, with allMin above allMax.
        for (int axis=0; axis < dimCount; axis++) {
            if (posMin[axis] < negMin[axis]) {
                allMin[axis] = posMin[axis];
            } else {
                allMin[axis] = negMin[axis];
            } // end if

            if (posMax[axis] > negMax[axis]) {
                allMax[axis] = posMax[axis];
            } else {
                allMax[axis] = negMax[axis];
            } // end if
        } // end for (int axis=0; axis < dimCount; axis++)
    } // end loadPkPickTable(String, String)
    
    public int getPosSize() {
    	return(Array.getLength(posPks));
    } // end getPosSize()
    
    public int getNegSize() {
    	return(Array.getLength(negPks));
    } // end getNegSize()
    
    /**
     * Cursor access; an index past the end of the list throws. Walk the list with initPosList,
     * hasMoreInPosList and nextPosElement.
     */
    public PkPickRcd getPosPkPickRcd() {
    	return(posPks[curPos]);
    } // end getPosPkPickRcd()
    
    public PkPickRcd getPosPkPickRcd(int id) {
    	return(posPks[id]);
    } // end getPosPkPickRcd(int)
    
    public PkPickRcd getNegPkPickRcd() {
    	return(negPks[curNeg]);
    } // end getNegPkPickRecd()
    
    public PkPickRcd getNegPkPickRcd(int id) {
    	return(negPks[id]);
    } // end getNegPkPickRcd(int)
    
    public int getDimCount() {
    	return(dimCount);
    } // end getDimCount()
    
    public void initPosList() {
    	curPos = 0;
    } // end initPosList
    
    public void nextPosElement() {
    	curPos++;    	
    } // end nextPosElement()
    
    public boolean hasMoreInPosList() {
    	return ( curPos < Array.getLength(posPks) );
    } // end hasMoreInPosList()

    public void initNegList() {
    	curNeg = 0;
    } // end initNegLisst()
    
    public void nextNegElement()  {
    	curNeg++;
    } // end nextNegElement()
    
    public boolean hasMoreInNegList() {
    	return ( curNeg < Array.getLength(negPks) );
    } // end hasMoreInNegList()
    
    // extract Frequency values from ParsedLine, all values of a dimension
    // returned in an array
    public double[] ASG2PPMValue(ParsedLine pl) {

        // Returns null before dimCount is known or when a value fails to parse, and all zeros when
        // the line has no "(" token. The key may stand alone before the first value or be attached
        // to it. Each value token loses its last character, and an attached first token also loses
        // the key.
        if ( dimCount == 0 ) {
            System.out.println("PkPickTable:ASG2Intensity() Can Not Extract Frequency before DIMCOUNT defined");
            return(null);
        } // end if (dimCount == 0)

        Double[] hzDouble = new Double[dimCount];
        double[] value = new double[dimCount];
        
        pl.initListPos();

        while ( pl.hasNext() && !pl.startsWith(asgPeakOpenKey) ) {
            pl.next();
        } // end while

        if ( pl.hasNext() && pl.startsWith(asgPeakOpenKey) ) {
            try {
            	if (pl.equals(asgPeakOpenKey)) {
            		pl.next();
            		hzDouble[0] = new Double(pl.substring(0,pl.length()-1));
            	} else {
            		hzDouble[0] = new Double(pl.substring(1,pl.length()-1));            		            		
            	} // end if 
                
                value[0] = hzDouble[0].doubleValue();

                // Remaining axis values come from consecutive tokens in axis order.
                for (int axis = 1; axis < dimCount; axis++) {
                    pl.next();
                    hzDouble[axis] = new Double(pl.substring(0,pl.length()-1));
                    value[axis] = hzDouble[axis].doubleValue();
                } // end for

            } catch (NumberFormatException nfe) {
                System.out.println(nfe.getClass().getName() + ": " + nfe.getMessage());
                System.out.println("PkPickTable:ASG2Intensity() NumberFormatException");
                return(null);
            } // end try
        } // end if

        return (value);
    } // end ASG2PPMValue(ParsedLine)
    
    /**
     * Returns 0 when there is no "#" token or its value is not an integer. The key may stand alone
     * or be attached, as with the position.
     */
    public int ASG2PkID(ParsedLine pl) {
    	
        Integer valueInteger;
        int value = 0;

        pl.initListPos();
        while ( pl.hasNext() && !pl.startsWith(asgPkPickIDKey) ) {
            pl.next();
        } // end while

        if ( pl.hasNext() && pl.startsWith(asgPkPickIDKey) ) {
            try {      
            	if (pl.equals(asgPkPickIDKey)) {
            		pl.next();
            		valueInteger = new Integer(pl.substring(0,pl.length()-1));
            	} else {
            		valueInteger = new Integer(pl.substring(1,pl.length()-1));
            	} // end if (pl.equals(asgPkPickIDKey))
            	value = valueInteger.intValue();
            } catch (NumberFormatException nfe) {
                System.out.println(nfe.getClass().getName() + ": " + nfe.getMessage());
                System.out.println("PkPickTable:ASG2PkID() NumberFormatException");
            } // end try
        } // end if

        return (value);
    } // end ASG2PkID()
    
    /**
     * Uses the same key rules with "@"; returns 0 when the key is absent or the value is
     * unparsable.
     */
    public int ASG2SliceOffset(ParsedLine pl) {
    	
        Integer valueInteger;
        int value = 0;

        pl.initListPos();
        while ( pl.hasNext() && !pl.startsWith(asgSliceOffsetKey) ) {
            pl.next();
        } // end while

        if ( pl.hasNext() && pl.startsWith(asgSliceOffsetKey) ) {
            try {
            	if (pl.equals(asgSliceOffsetKey)) {
            		pl.next();
            		valueInteger = new Integer(pl.substring(0,pl.length()-1));
            	} else {
            		valueInteger = new Integer(pl.substring(1,pl.length()-1));
            	} // end if (pl.equals(asgSliceOffsetKey))
                
                value = valueInteger.intValue();
                
            } catch (NumberFormatException nfe) {
                System.out.println(nfe.getClass().getName() + ": " + nfe.getMessage());
                System.out.println("PkPickTable:ASG2SliceOffset() NumberFormatException");
            } // end try
        } // end if

        return (value);
    } // end ASG2SliceOffset()

    // extract Intensity value from ParsedLine
    public double ASG2Intensity(ParsedLine pl) {
    	
    	// Returns 0.0 when there is no "^" token or its value fails to parse, which files the peak
    	// as negative.
    	ExponentialFormat expFormat = new ExponentialFormat();
    	String subString;
        Double intensDouble;
        double value = 0.0;
        
        pl.initListPos();

        while ( pl.hasNext() && !pl.startsWith(asgIntensKey) ) {
            pl.next();
        } // end while

        if ( pl.hasNext() && pl.startsWith(asgIntensKey) ) {
            try {
            	if (pl.equals(asgIntensKey)) {
            		pl.next();
            		subString = pl.substring(0,pl.length()-1);
            		intensDouble = (Double)(expFormat.parse(subString,new ParsePosition(0)));
            	} else {
            		subString = pl.substring(1,pl.length()-1);
            		intensDouble = (Double)(expFormat.parse(subString,new ParsePosition(0)));
            	} // end if
                
                if (intensDouble != null) {
                    value = intensDouble.doubleValue();
                } // end if (intensDouble != null)
                
            } catch (NumberFormatException nfe) {
                System.out.println(nfe.getClass().getName() + ": " + nfe.getMessage());
                System.out.println("PkPickTable:ASG2Intensity() NumberFormatException");
            } // end try
        } // end if

        return (value);
    } // end ASG2Intensity(ParsedLine)

    // extract DIMCOUNT from ParsedLine
    public int ASG2DimCount(ParsedLine pl) {
        // Expects "DATA DIMCOUNT n" as the first three tokens. Any other line gives 0, which the
        // caller treats as not a DIMCOUNT line.
        if (pl.size() > 0 && pl.equals(0, asgDataKey) && pl.equals(1, asgDimCountKey)) {
            return(new Integer(pl.getString(2)).intValue());
        } // end if

        return (0);
    } // end ASG2DimCount(ParsedLine)

    // check if ParsedLine is definition of data axis (X_AXIS, Y_AXIS, ...)
    public boolean isDataAxis(ParsedLine pl) {

        // Six tokens are needed: DATA, the axis name and the four numbers that ASG2AxisReference
        // reads.
        if ( pl == null || pl.size() < 6 ) {
            return (false);
        } // end if

        if ( pl.equals(0, asgDataKey) && ( pl.equals(1, asgXAxisKey) ||
             pl.equals(1, asgYAxisKey) || pl.equals(1, asgZAxisKey) ||
             pl.equals(1, asgAAxisKey) ) ) {
            return (true);
        } // end if

        return (false);
    } // end isDataAxis(ParsedLine)

    // extract axis values from ParsedLine
    public void ASG2AxisReference(ParsedLine pl) {

        // X, Y, Z and A map to 0 to 3. The index must be below dimCount because the arrays are
        // sized by it, so an A_AXIS line needs four axes.
        int axis;
        if ( pl.equals(1, asgXAxisKey) ) {
            axis = 0;
        } else if (pl.equals(1, asgYAxisKey)) {
            axis = 1;
        } else if (pl.equals(1, asgZAxisKey)) {
            axis = 2;
        } else if (pl.equals(1, asgAAxisKey)) {
            axis = 3;
        } else {
            return;
        } // end

        // Skips DATA and the axis name. Points, sweep width, base frequency and first Hz then
        // follow in that order.
        pl.initListPos();
        pl.next();
        pl.next();
        
        try {
            nPoints[axis] = new Integer(pl.getString()).intValue();
            pl.next();

        } catch (NumberFormatException nfe) {
            System.out.println(nfe.getClass().getName() + ": " + nfe.getMessage());
            System.out.println("PkPickTable:ASG2AxisReference() NumberFormatException");
            System.out.println("   " + pl);
            // An unparsable number is reported and leaves that value at its default.
        } // end try

        sweepWidth[axis] = 1.0;
        try {
            sweepWidth[axis] = new Double(pl.getString()).doubleValue();
            pl.next();
        } catch (NumberFormatException nfe) {
            System.out.println(nfe.getClass().getName() + ": " + nfe.getMessage());
            System.out.println("PkPickTable:ASG2AxisReference() NumberFormatException");
            System.out.println("   " + pl);
        } // end try

        baseFreq[axis] = 1.0;
        try {
            baseFreq[axis] = new Double(pl.getString()).doubleValue();
            pl.next();
        } catch (NumberFormatException nfe) {
            System.out.println(nfe.getClass().getName() + ": " + nfe.getMessage());
            System.out.println("PkPickTable:ASG2AxisReference() NumberFormatException");
            System.out.println("   " + pl);
        } // end try

        try {
            firstHz[axis] = new Double(pl.getString()).doubleValue();
            pl.next();
        } catch (NumberFormatException nfe) {
            System.out.println(nfe.getClass().getName() + ": " + nfe.getMessage());
            System.out.println("PkPickTable:ASG2AxisReference() NumberFormatException");
            System.out.println("   " + pl);
        } // end try
    } // end ASG2AxisReference(ParsedLine)

    // extract Assign value from ParsedLine
    public String ASG2Assign(ParsedLine pl) {

        // Joins the tokens between "<" and ">" with single spaces; for example, "< HN 12 >" gives
        // "HN 12" and "<HN>" gives "HN". "<>", or a lone ">" right after the key, gives null. With
        // no closing key the rest of the line is taken.
        StringBuffer value = null;
        int strt = 0;

        pl.initListPos();
        while ( pl.hasNext() && !pl.startsWith(asgAssignOpenKey) ) {
            pl.next();
        } // end while

        if ( pl.hasNext() && pl.startsWith(asgAssignOpenKey) ) {
            if (pl.equals(asgAssignOpenKey)) {
            	strt = 0;
            	pl.next();
            } else {
            	strt = 1;
            } // end if
            
            if ( pl.endsWith(asgAssignClosedKey) ) {
            	if (pl.equals(asgAssignClosedKey) || pl.equals("<>")) {
            		return(null);
            	} else {
            		return(pl.substring(strt,pl.length()-1));
            	} // end if
            } // end if
            
            value = new StringBuffer(pl.substring(strt));
            pl.next();
            while ( pl.hasNext() && !pl.endsWith(asgAssignClosedKey) ) {
                value.append(" " + pl.getString());
                pl.next();
            } // end while

            if ( pl.hasNext() && pl.endsWith(asgAssignClosedKey) ) {
            	if (!pl.equals(asgAssignClosedKey)) {
            		value.append(" " + pl.substring(0,pl.length()-1));            		
            	} // end if (!pl.equals(asgAssignClosedKey))
            } // end if

            return (value.toString());
        } // end if

        return (null);
    } // end ASG2Assign(ParsedLine)

    // check if Parsed Line is a Peak Record
    public boolean isPeakRcd(ParsedLine pl) {

        // A peak line's first token starts with "(" and its last token ends with ")". The slice
        // checks below apply the same rule with their own keys.
        if ( pl.size() > 0 ) {
            return ( pl.startsWith(0, asgPeakOpenKey) && pl.endsWith(pl.size()-1, asgPeakClosedKey) );
        } // end if

        return (false);
    } // end isPeakRecd(ParsedLine)

    // check if Parsed Line is a 3D Slice Record
    public boolean is3DSliceRcd(ParsedLine pl) {
    	if ( pl.size() > 0 ) {
    		return ( pl.startsWith(0, asg3DSliceOpenKey) && pl.endsWith(pl.size()-1, asg3DSliceClosedKey) );
    	} // end if
    	return (false);
    } // end is3DSliceRcd(ParsedLine)
    
    // extract 3D Slice value from ParsedLine
    public int ASG2ZSlice(ParsedLine pl) {

        // Only the exact three-token form "[ n ]" yields n. "[5]" still counts as a slice line but
        // gives slice 0.
        if ( pl.size() > 0 && pl.equals(0, asg3DSliceOpenKey) && pl.equals(2, asg3DSliceClosedKey) ) {
            return(new Integer(pl.getString(1)).intValue());
        } // end if
        
        return (0);
    } // end ASG2ZSlice(ParsedLine)
    
    // check if Parsed Line is a 4D Slice Record
    public boolean is4DSliceRcd(ParsedLine pl) {
    	if ( pl.size() > 0 ) {
    		return ( pl.startsWith(0, asg4DSliceOpenKey) && pl.endsWith(pl.size()-1, asg4DSliceClosedKey) );
    	} // end if
    	return (false);
    } // end is4DSliceRcd(ParsedLine)
    
    // extract 4D Slice value from ParsedLine
    public int ASG2ASlice(ParsedLine pl) {
    	
        // Same rule for "{ n }": any other form of a 4D slice line gives slice 0.
        if ( pl.size() > 0 && pl.equals(0, asg4DSliceOpenKey) && pl.equals(2, asg4DSliceClosedKey) ) {
            return(new Integer(pl.getString(1)).intValue());
        } // end if
        
        return (0);
    } // end ASG2ASlice(ParsedLine)
    

} // end class PkPickTable
