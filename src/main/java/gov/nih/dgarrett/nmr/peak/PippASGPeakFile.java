/*
 * Reads and writes PIPP-style peak assignment tables. Each peak is a parenthesized line, and for
 * 3D and 4D data the peaks are grouped under bracketed Z-slice and braced A-slice markers. To
 * read, getData(PeakPickSelect) validates the file and loads reference parameters from it if none
 * are set, which also fixes dimCount and the per-axis PPM/point converters. It then creates
 * lastDataList, and the line parser in getDataFile adds every peak to that list. To write, putData
 * stores the peaks in lastDataList and putDataFile writes a header, the reference parameters and
 * then the peaks slice by slice, converting point positions back to PPM. refParams must be set
 * before any peak is parsed or written.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.io.DataTapTextFile;
import gov.nih.dgarrett.jecand.io.FileNotNormalException;
import gov.nih.dgarrett.jecand.io.FileNotReadException;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.io.FileUnreadableException;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaMemoryTap;
import gov.nih.dgarrett.jecand.matrix.ExtremaPositionComparator;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.RefParamsNotSetException;
import gov.nih.dgarrett.jecand.reference.WithRefParams;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/*************************************************************************************
 * This class reads and writes nmrPipe
 * <em><em>PIPP</em> Style ASG (Assignment Table)</em>
 * Files.
 *
 */
public class PippASGPeakFile extends DataTapTextFile implements PeakPickDataTap, WithRefParams,
                                                                PippV4Constants
{
    /**
     * Number of spectral axes; assigned only in setRefParams, so it stays 0 until reference
     * parameters arrive.
     */
    private int dimCount = 0;
    private PeakPickSelect lastDataSelector = null;
    /**
     * Shared between reading and writing: the parser adds peaks here, and putDataFile writes
     * whatever this holds.
     */
    private ExtremaMemoryTap lastDataList = null;
    /**
     * Created on demand as an ExtremaPositionComparator on axis dimCount - 1 unless supplied
     * through setComparator.
     */
    private java.util.Comparator comparator = null;
    protected String projectName = null;

    private RefParams refParams = null;
    private boolean abortOnReferenceError = false;
    /**
     * Per-axis converters from PPM to points, indexed by axis and rebuilt by setRefParams; used
     * when parsing peak positions.
     */
    AbstractConvert ppm2Point[] = null;
    /**
     * Per-axis converters from points to PPM; used when writing peak positions.
     */
    AbstractConvert point2PPM[] = null;
    /**
     * Largest reference difference passed to PippV4.checkReference when comparing the file's axis
     * headers with refParams.
     */
    private double maxTolerance = 0.02;
    /**
     * Passed to putGenericHeader to choose the shorter header form.
     */
    private boolean minHeader = false;

    /**
     * File name with any .ASG or .PCK suffix removed; setFile always appends .ASG to it.
     */
    private String baseFileName = null;

    /**
     * Passing two nulls leaves the file unset until setFile is called again.
     */
    public PippASGPeakFile() {this((String)null, (String)null); }
    /**
     * A single argument is treated as the file name, with no directory.
     */
    public PippASGPeakFile(String file) {this((String)null, file); }
    public PippASGPeakFile(String directory, String filename) {

        setFile(directory, filename);
    }

    protected void updateFile() {
    }
    /**Not supported: data is only read from the File through a selector.
     *
     * @throws UnsupportedOperationException Always, because we only use getData
     * with dataSelector to show we are reading data from the File not just
     * using our cached BackingStore.
     */
    public IDataElements getData() {
        throw new UnsupportedOperationException(
                                                "Backing Store not available from File");
    }
    /**Gets selected data from the file as IDataElements.
     *
     * @param dataSelector Must be a PeakPickSelect to read any data.
     * @return The data selected, or null if dataSelector is not a PeakPickSelect.
     */
    public IDataElements getData(IDataSelector dataSelector) {
        if (debugLevel >= 30 ) {
            System.out.println("PippASGPeakFile.getData(IDataSelector): At Top");
        }
        // Only a PeakPickSelect can read data; any other selector type gives null rather than an
        // exception.
        if (dataSelector instanceof PeakPickSelect) {
            return (IDataElements)getData((PeakPickSelect) dataSelector);
        }
        return null;
    }

    /**Reads all the data defined by the PeakPickSelect from the File.
     * If the File does not exist an empty peak list is written first.
     *
     * @param dataSelector Selects the peaks to be read.
     * @return The peaks read from the File.
     *
     * @throws FileNotReadException If the File could not be read.
     */
    public ExtremaMap getData(PeakPickSelect dataSelector) {
        if (debugLevel >= 30) {
            System.out.println("PippASGPeakFile.getData(PeakPickSelect): At Top");
        }
        if (null == file) {
            throw new FileNotSetException("PippASGPeakFile.getData");
        }

        // A missing file is created by writing an empty peak list, which is why refParams is
        // needed here: putData throws without it.
        if (!file.exists()) {
            if (null == refParams) {
                throw new RefParamsNotSetException("PippASGPeakFile "+file.toString()+
                                                   " does not exist and refParams not set");
            }
            if (debugLevel >= 40) {
                System.out.println("   File Does Not Exist");
                System.out.println("   Created New Empty ExtremaMemoryTap");
            }
            // If the object is read-only this write returns false, the file stays missing, and the
            // isFile check below then throws FileNotNormalException.
            putData( new ExtremaMemoryTap() );
        }
        if (!file.isFile()) {
            throw new FileNotNormalException(file.toString());
        }
        if (!file.canRead()) {
            throw new FileUnreadableException(file.toString());
        }

        // lastDataList is cleared before parsing so a failed read leaves no stale peaks behind.
        lastDataSelector = dataSelector;
        lastDataList = null;


        // Reading the reference from the file also sets dimCount and the per-axis converters. On
        // IOException the error is printed and FileNotReadException is thrown.
        if (null == refParams) {
            try {
                this.openSharedChannel();

                // Setting the reference from the file also sizes the converter arrays and
                // dimCount, which the comparator and the parser both depend on.
                setRefParams(PippV4.readRefParams(lnr, file.toString()) );
            } catch (IOException e) {
                System.err.println("IOException with File: "+file);
                e.printStackTrace();
                throw new FileNotReadException(file.toString());
            } finally {
                this.closeChannel();
            }
        }

        if (null == comparator) {
            // For example, with 3D data the comparator orders on axis index 2.
            comparator = new ExtremaPositionComparator(dimCount - 1);
        }

        if (debugLevel >= 30) {
            System.out.println("PippASGPeakFile.getData: Before lastDataList");
        }
        // The parser adds peaks to this list, so it must exist before the file is read.
        lastDataList = new ExtremaMemoryTap(dataSelector, comparator);

        //This reads from the file -- not the backing store
        if ( readFile() )  return lastDataList;

        //If readFile() = false
        throw new FileNotReadException(file.toString());
    }

    /**Writes the data to the File.
     *
     * @param dataValues expected to be a ExtremaMemoryTap or a ExtremaMap
     * @return true on success, false if the data could not be written
     * or is of another type
     */
    public boolean putData(IDataElements dataValues) {
        if (dataValues instanceof ExtremaMemoryTap) {
            return putData((ExtremaMemoryTap)dataValues);
        } else if (dataValues instanceof ExtremaMap) {
            if (null ==  comparator) {
                comparator = new ExtremaPositionComparator(dimCount - 1);
            }
            // A plain ExtremaMap is copied into a new memory tap with no selector, so it can be
            // written in the comparator's order.
            lastDataList = new ExtremaMemoryTap( (IDataSelector) null, comparator);
            lastDataList.putAll( (ExtremaMap) dataValues);
            return putData( lastDataList);
        }
        return false;
    }

    /**Creates an NMR ASG (Assignment) Table
     *
     * @param dataValues List of peaks to be put on file.
     * lastDataList is set equal to dataValues, then all the peaks
     * are put on file.
     * @return boolean true on success, false on failure
     * @see PeakPick
     * @see ExtremaMap
     */
    public boolean putData( ExtremaMemoryTap dataValues) {
        // Read-only mode returns false before any argument checks, so null input is not reported
        // in that mode.
        if (readOnly) return false;

        if (null == dataValues) {
            throw new NullPointerException("dataValues can NOT be null");
        }
        if (null == refParams) {
            throw new NullPointerException("refParams can NOT be null");
        }
        if (null == file) {
            throw new FileNotSetException("PippASGPeakFile.putData: "+file);
        }
        // putDataFile writes from lastDataList, so the list must be stored before writeFile runs.
        lastDataList = dataValues;
        boolean asgWrittenOK = writeFile();

        return asgWrittenOK;
    }
    public void setComparator( java.util.Comparator value ) {
        comparator = value;
    }
    public java.util.Comparator getComparator() {
        return comparator;
    }

    /**
     * A null value clears refParams but leaves dimCount and the converter arrays from the previous
     * reference in place.
     */
    public void setRefParams( RefParams value ) {
        refParams = value;
        if (null == refParams) {
            return;
        }
        // For example, a 3D reference gives two arrays of length 3, each holding one converter per
        // axis.
        dimCount = refParams.getDimCount();
        ppm2Point = new AbstractConvert[dimCount];
        point2PPM = new AbstractConvert[dimCount];
        for (int axis = 0; axis < dimCount; axis++) {
            ppm2Point[axis] = refParams.getConvert("PPM", "Pts", axis);
            point2PPM[axis] = refParams.getConvert("Pts", "PPM", axis);
        }
    }
    public RefParams getRefParams() { return refParams; }

    public void setMaxTolerance( double value) { maxTolerance = value; }
    public double getMaxTolerance() { return maxTolerance; }
    /**
     * Parses the open file one line at a time, dispatching each line by its shape: peak records, Z
     * and A slice markers, axis reference lines and the dimension-count line.
     */
    protected void getDataFile() throws IOException {

        // Slice numbers are 1-based as written in the file; 1 is the default before any marker has
        // been read.
        int curZSlice = 1;
        int curASlice = 1;

        String sBuff = null;
        ParsedLine parsed = null;
        int bitSize = 1;
        java.util.BitSet sliceVisited = null;
        java.util.ArrayList<String> asgRefErrors = new java.util.ArrayList<String>(4);


        if (null == refParams) {
            throw new RefParamsNotSetException("PippASGPeakFile.getDataFile");
        }

        //Estimating how much space we need to track visited slices
        bitSize = 8;
        if (dimCount == 3) bitSize = refParams.getSize(2);
        if (dimCount == 4) bitSize = refParams.getSize(2) * refParams.getSize(3);
        sliceVisited = new java.util.BitSet( bitSize);

        if (debugLevel >= 30) {
            System.out.println("PippASGPeakFile.getDataFile: project: "+projectName);
            System.out.println("   dimCount= "+dimCount);
            System.out.println("   baseFileName is: "+baseFileName);
            System.out.println("   position= "+fileChannel.position()+
                               ";  fileSize= "+fileChannel.size() );
        }

        // A new ParsedLine is never null, so only the end of input stops this loop.
        while ( ( (null != (sBuff = lnr.readLine())) ) &&
                (null != (parsed = new ParsedLine(sBuff)))
                ) {

            if (debugLevel >= 50) {System.out.println("sBuff="+sBuff);}

            // Peak records are tested first. Z markers are recognised only when dimCount > 2, and
            // A markers only when dimCount > 3.
            if (isPeakRcd(parsed)) {

                setPeakPick(parsed);

            } else if (isZSliceRcd(parsed)) {
                // The current A slice is passed along, so in a 4D file an A marker must come
                // before the Z markers that belong to it.
                curZSlice = getZSlice(parsed, sliceVisited, curASlice);

            } else if (isASliceRcd(parsed)) {
                curASlice = getASlice(parsed);

            } else if (PippV4.isDataAxis(parsed)) {
                // Reference mismatches are added as table rows to asgRefErrors, so all of them can
                // be reported together after parsing.
                PippV4.checkReference(parsed, refParams, maxTolerance, file.toString(), asgRefErrors,
                                      abortOnReferenceError);

            } else if (PippV4.isDataDimCount(parsed)) {
                // Compares the file's declared dimension count with the dimCount taken from
                // refParams.
                PippV4.checkDimCount(parsed, dimCount);

            }



        }

        // Any mismatch produces one HTML warning listing every difference; the peaks have already
        // been read using refParams.
        if (0 != asgRefErrors.size()) {
            StringBuilder buff = new StringBuilder(
                "<html><b>Warning Reference difference(s) detected</b><br><br>"+
                "Between Peak Pick File and Exp nmrPipe data file<br>This can happen if you reprocess your NMR Data<br>"+
                "Peak Pick File:<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp"+
                file.toString()+" <br><br>"+
                "<table border='1'  align='center' cellpadding='3' cellspacing='3'>"+
                "<tr><th>Axis</th><th>Property</th>"+
                "<th>Peak Ref</th>"+
                "<th>Exp Ref</th></tr>"
                );

            for (String text: asgRefErrors) {
                buff.append(text);
            }
            buff.append("</table><br><br>");
            buff.append("Click <b>Dismiss</b> to read Peaks from Peak File with Reference defined by nmrPipe File<br>");

            String title = "Different Reference in Peak Pick File";
            String option = "Dismiss";

            AGuiBox.warningPanel( buff.toString(), title, option, null, true, -1, null);
        }

        if (debugLevel >= 30) System.out.println("   position= "+fileChannel.position()+
                                                 ";  fileSize= "+fileChannel.size() );
    }

    /**
     * Builds a PeakPick from one record; the position is converted from PPM to points with
     * ppm2Point before it is stored.
     */
    private void setPeakPick(ParsedLine parsed) {
        int id = PippV4.asgExtractID(parsed);
        double intens = PippV4.asgExtractIntensity(parsed);
        String label = PippV4.asgExtractLabel(parsed);
        IData1D position = PippV4.asgExtractPosition(parsed, dimCount, ppm2Point);
        PeakPick peakPick = new PeakPick(id, position, intens, label);
        peakPick.setProjectName(projectName);
        int sliceOffset = PippV4.asgExtractSliceOffset(parsed);

        // Only offsets of -2, -1, 1 and 2 become a status; any other value leaves the PeakPick's
        // default status.
        switch (sliceOffset) {
            case -2:
                peakPick.setStatus( -2);
                break;
            case -1:
                peakPick.setStatus( -1);
                break;
            case 1:
                peakPick.setStatus( 1);
                break;
            case 2:
                peakPick.setStatus( 2);
                break;
        }

        lastDataList.add(peakPick);
    }
    /**
     * A peak record is any line whose first token starts with "(" and whose last token ends with
     * ")".
     */
    private boolean isPeakRcd(ParsedLine parsed) {
        if (parsed.size() > 0) {
            return (parsed.startsWith(0, "(") &&
                    parsed.endsWith(parsed.size() - 1, ")"));
        }
        return false;
    }

    /**Calculates a 0 based slice ID from the Z and A slice numbers.
     */
    private int getSliceID(int zSlice, int aSlice) {

        int sliceID = 0;
        //0 based
        if (dimCount >= 3) sliceID += zSlice - 1;
        if (dimCount == 4) sliceID += refParams.getSize(2) * (aSlice - 1);

        return sliceID;
    }

    private void removePeaksOnSlice(int zSlice, int aSlice) {
        //Removes all peaks on slice when a duplicate slice is detected.
            int [] strt = {0, 0};
            // The range covers the whole XY plane so that every peak on the chosen slice is
            // matched.
            int [] end = {refParams.getSize(0), refParams.getSize(1)};
            ElementRange eRange = new ElementRange( xyRangeList, strt, end, refParams.getSize() );

            SlicePeakSelect rmSelector = new SlicePeakSelect( eRange );
            // Axis 2 and axis 3 are narrowed to the slice only when the slice number is within the
            // axis size.
            if ( (dimCount > 2) && (zSlice >= 1) && (zSlice <= refParams.getSize(2))) {
                rmSelector.setStart( zSlice - 1, 2 );
            }
            if ( (dimCount > 3) && (aSlice >= 1) && (aSlice <= refParams.getSize(3))) {
                rmSelector.setStart( aSlice - 1, 3 );
            }
            PeakPick peakPick = null;
            // Removal goes through the iterator so the list can be changed safely while it is
            // being walked.
            Iterator iter = lastDataList.iterator();
            while ( iter.hasNext()) {
                peakPick = (PeakPick)iter.next();
                if (rmSelector.checkData( peakPick) ) {
                    iter.remove();
                }
            }
    }

    private boolean isZSliceRcd(ParsedLine parsed) {
        if ((dimCount > 2) && (parsed.size() > 0)) {
            return (parsed.startsWith(0, "[") &&
                    parsed.endsWith(parsed.size() - 1, "]"));
        }
        return false;
    }
    /**
     * Accepts four token layouts of a Z marker: "[5]", "[ 5 ]", "[5 ]" and "[ 5]". A number that
     * does not parse throws NumberFormatException.
     */
    private int getZSlice(ParsedLine parsed, java.util.BitSet sliceVisited, int asgCurASlice) {
        boolean parsedOK = false;
        int newZSlice = 0;

        if ( (parsed.size() == 1) &&
             parsed.startsWith(0, "[") &&
             parsed.endsWith(0, "]")) {

            parsedOK = true;
            int size = parsed.length(0);
            // For a single token such as "[12]", the text between the brackets is taken, giving
            // 12.
            newZSlice = new Integer(parsed.substring(0, 1, size - 1));

        } else if ( (parsed.size() == 3) &&
                    parsed.equals(0, "[") &&
                    parsed.equals(2, "]")) {
            parsedOK = true;
            newZSlice = new Integer(parsed.getString(1));

        } else if ( (parsed.size() == 2) &&
                    parsed.startsWith(0, "[") &&
                    parsed.equals(1, "]")) {
            parsedOK = true;
            int size = parsed.length(0);
            newZSlice = new Integer(parsed.substring(0, 1, size));

        } else if ( (parsed.size() == 2) &&
                    parsed.equals(0, "[") &&
                    parsed.endsWith(1, "]")) {
            parsedOK = true;
            int size = parsed.length(1);
            newZSlice = new Integer(parsed.substring(1, 0, size - 1));

        }
        // If this slice was already visited, its earlier peaks are dropped, so the last block for
        // a repeated slice replaces the earlier ones.
        if (parsedOK) {
            int sliceID = getSliceID( newZSlice, asgCurASlice);

            if (sliceVisited.get(sliceID)) {
                removePeaksOnSlice(newZSlice, asgCurASlice);
            }
            sliceVisited.set(sliceID);
            return newZSlice;
        }

        // An unrecognised layout returns 0 and marks no slice as visited.
        return 0;
    }

    private boolean isASliceRcd(ParsedLine parsed) {
        if ((dimCount > 3) && (parsed.size() > 0)) {
            return (parsed.startsWith(0, "{") &&
                    parsed.endsWith(parsed.size() - 1, "}"));
        }
        return false;
    }
    /**
     * Parses A markers in the same four layouts as getZSlice, but without tracking visited slices
     * or removing duplicates.
     */
    private int getASlice(ParsedLine parsed) {
        boolean parsedOK = false;
        int newASlice = 0;

        if ( (parsed.size() == 1) &&
             parsed.startsWith(0, "{") &&
             parsed.endsWith(0, "}")) {

            parsedOK = true;
            int size = parsed.length(0);
            newASlice = new Integer(parsed.substring(0, 1, size - 1));

        } else if ( (parsed.size() == 3) &&
                    parsed.equals(0, "{") &&
                    parsed.equals(2, "}")) {
            parsedOK = true;
            newASlice = new Integer(parsed.getString(1));

        } else if ( (parsed.size() == 2) &&
                    parsed.startsWith(0, "{") &&
                    parsed.equals(1, "}")) {
            parsedOK = true;
            int size = parsed.length(0);
            newASlice = new Integer(parsed.substring(0, 1, size));

        } else if ( (parsed.size() == 2) &&
                    parsed.equals(0, "{") &&
                    parsed.endsWith(1, "}")) {
            parsedOK = true;
            int size = parsed.length(1);
            newASlice = new Integer(parsed.substring(1, 0, size - 1));

        }
        if (parsedOK) {
            return newASlice;
        }
        return 0;
    }

    protected void putDataFile() throws IOException {
        // Returns quietly, writing nothing, when read-only or when no writer is open.
        if (readOnly) return;
        if (null == bw) return;

        putGenericHeader(bw, "# Peak Pick Table", "#     ", minHeader);
        bw.write("#");  bw.newLine();
        bw.write("# Input Parameters:");  bw.newLine();

        String refParamsPrefix = new String("     DATA  ");
        // Writes the reference parameters with the "DATA" prefix; getData later uses these lines
        // to rebuild refParams and to check the reference.
        bw.write(refParams.headerString(refParamsPrefix));
        bw.write("#");  bw.newLine();
        putASGFile( bw, lastDataList, refParams);

        // Clears the unsaved-changes flag only after the whole table has been written.
        modifiedInMemory = false;
    }

    /**
     * Writes one slice block: a Z marker when dimCount > 2, then one line per peak in the form (
     * ppm, ppm; # id; <label> ^ intensity; @ offset; ).
     */
    private void putSliceASG( BufferedWriter w, Iterator iter, int[] matrixID, int dimCount) throws IOException {
        // An empty slice writes nothing, not even its Z marker.
        if ( (null == iter) || (!iter.hasNext()) ) return;

        if ((dimCount > 2) && (null != matrixID) ) {
            w.write("   [ "+asgSliceID.format(matrixID[2] + 1)+" ]" );
            w.newLine();
        }
        double temp = 0.;
        String label = null;
        IData1D position = null;
        int status = 0;
        while (iter.hasNext()) {
            PeakPick peakPick = (PeakPick)iter.next();
            position = peakPick.getPosition();

            w.write("      (");
            for (int axis = 0; axis < dimCount; axis++) {
                temp = point2PPM[axis].convertValue(position.doubleValue(axis));
                w.write(" "+asgFreq.format(temp));
                if (axis + 1 < dimCount) w.write(",");
            }
            w.write("; # "+asgPkID.format(peakPick.getID())+"; ");

            label = peakPick.getLabel();
            // The label and its angle brackets are left out when the label is null or empty.
            if ( (null != label) && (label.length() > 0) ) {
                w.write("<"+label+"> ");
            }
            w.write("^ "+asgIntens.format(peakPick.getIntensity())+"; ");
            status = peakPick.getStatus();
            // A slice offset is written only for statuses ±1 and ±2, the same values setPeakPick
            // turns back into a status.
            if ( ( ( status == 1) ||
                   ( status == -1) ||
                   ( status == 2) ||
                   ( status == -2)  ) ) {
                w.write("@ "+asgSliceOffset.format(status)+"; ");
            }
            w.write( ")");
            w.newLine();
        }
    }
    /**
     * Writes 2D tables straight from the list. For 3D and 4D it first groups the peaks by slice
     * ID, then visits the slices in the selector's order and writes each group.
     */
    private void putASGFile( BufferedWriter w, ExtremaMemoryTap lastDataList, RefParams refParams) throws IOException {
        int dimCount = refParams.getDimCount();
        int zSlice = 0;
        int aSlice = 0;
        Integer sliceID = null;

        int initCapicity = 32;
        java.util.HashMap peaksBySlice = null;
        java.util.LinkedList peakList = null;

        if (dimCount == 2) {
            putSliceASG( w, lastDataList.iterator(), null, dimCount);
            return;
        }

        if (dimCount == 3) initCapicity = refParams.getSize(2);
        // For 4D the initial map capacity is one eighth of the slice count, which assumes most
        // slices hold no peaks.
        if (dimCount == 4) initCapicity = (refParams.getSize(2) * refParams.getSize(3)) / 8;
        peaksBySlice = new java.util.HashMap(initCapicity);

        PeakPick peak = null;
        IData1D position = null;
        Iterator pkIter = lastDataList.iterator();
        while (pkIter.hasNext()) {
            peak = (PeakPick)pkIter.next();
            position = peak.getPosition();

            // Positions are point indices starting at 0, so for example an axis-2 value of 4.6
            // rounds to 5, giving Z slice 6 and slice ID 5.
            zSlice = 1 +    Math.round(position.floatValue(2));
            // For 3D aSlice stays 0, which getSliceID ignores.
            if (dimCount >= 4) aSlice = 1 + Math.round( position.floatValue(3));

            sliceID = new Integer( getSliceID(zSlice, aSlice) );
            peakList = (java.util.LinkedList)peaksBySlice.get(sliceID);
            if (peakList == null) {
                peakList = new java.util.LinkedList();
                peaksBySlice.put(sliceID, peakList);
            }
            peakList.addLast(peak);
        }

        // Starting at -1 ensures the first A marker is always written for 4D; for 3D curA + 1 is
        // 0, which getSliceID ignores.
        int curA = -1;
        int curZ = -1;

        SlicePeakSelect sliceSelect = new SlicePeakSelect( new ElementRange(xyRangeList, refParams.getSize()) );
        java.util.Iterator perpIter = sliceSelect.perpIterator();
        int [] matrixID = null;

        while (perpIter.hasNext()) {
            matrixID = (int[])perpIter.next();
            // An A marker is written only when the A index changes, so all Z slices that share it
            // sit under one marker.
            if ( (dimCount > 3) && (curA != sliceSelect.getStart(3)) )  {
                curA = sliceSelect.getStart(3);
                w.write(" {  "+asgSliceID.format(curA + 1)+" }");
                w.newLine();
            }
            curZ = sliceSelect.getStart(2);
            // Slice IDs are built from the same 1-based numbers used when grouping, so the map
            // lookups match.
            sliceID = new Integer( getSliceID(curZ + 1, curA + 1));
            peakList = (java.util.LinkedList)peaksBySlice.get(sliceID);
            if (null != peakList) {
                putSliceASG( w, peakList.iterator(), matrixID, dimCount);
            }
        }
    }
    /**
     * Clears the cached name, selector and peak list along with the inherited state, so a new file
     * starts empty.
     */
    protected void initObject() {
        super.initObject();
        baseFileName = null;
        lastDataSelector = null;
        lastDataList = null;
    }

    /** Sets file
     */
    public void setFile(String dir, String fileName) {
        // Reset first so no peaks or names from a previous file remain; with both arguments null
        // the file stays unset.
        initObject();
        if ( (dir == null) && (fileName == null) ) return;

        //If only one arg
        if ((dir != null) && (fileName == null)) {
            fileName = dir;
            dir = null;
        }
        // The suffix is always replaced by .ASG. For example, "peaks.PCK" becomes "peaks.ASG",
        // "peaks" becomes "peaks.ASG" and "peaks.txt" becomes "peaks.txt.ASG".
        if ( !(fileName.endsWith(".ASG")) && !(fileName.endsWith(".PCK"))) {
            baseFileName = fileName;
        } else { //strip off the .ASG/.PCK from fileName

            int indx = 0;
            if (fileName.endsWith(".ASG")) {
                indx = fileName.lastIndexOf(".ASG");
            } else if (fileName.endsWith(".PCK")) {
                indx = fileName.lastIndexOf(".PCK");
            }
            baseFileName = fileName.substring(0, indx);

        }
        String asgName = new String(baseFileName + ".ASG");
        if (dir == null) {
            file = new File(asgName);
        } else {
            file = new File(dir, asgName);
        }
    }
    public void setMinHeader(boolean value) { minHeader = value; }
    public boolean isMinHeader() { return minHeader; }

    public void setAbortOnReferenceError( boolean value ) {
        abortOnReferenceError = value;
    }
    public boolean isAbortOnReferenceError() {return abortOnReferenceError; }
    public void setProjectName(String value) { projectName = value; }
    public String getProjectName() { return projectName; }


}
