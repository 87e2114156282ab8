/*
 * Reads and writes a peak-pick table in the PCK text layout, on top of the inherited PeakTableFile
 * machinery. setFile reduces any given name to a base name and always points the file at the
 * ".PCK" form of it. confirmRefParams loads the axis reference from the file header through
 * PippV4.readRefParams. updateColumnValues maps table columns from dimCount. On output, putHeader
 * writes a commented header and a FORMAT/VARS line pair, and putPeakPick writes one row per peak
 * with slice numbers, ppm positions, intensity and an optional label.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public class PippPCKPeakFile
   extends PeakTableFile
   implements PeakPickDataTap,
	      PippV4Constants
 {
    protected boolean abortOnReferenceError = true;
    protected double maxTolerance = 0.020d;
    /**
     * Name without any ".ASG" or ".PCK" suffix; set by setFile and cleared by initObject.
     */
    protected String baseFileName = null;

    /**
     * Optional per-axis column titles for the VARS header line; axes past its length, or all axes
     * when null, fall back to shortName.
     */
    protected String[] positionColumnNames = null;
       
    /**
     * Integer.MIN_VALUE marks the column as absent; updateColumnValues sets it to 1 only for four
     * or more dimensions.
     */
    protected int aSliceColumn = Integer.MIN_VALUE;
    protected String aSliceFormat = "%3d";

    protected int zSliceColumn = Integer.MIN_VALUE;
    protected String zSliceFormat = "%4d";

    /**
     * With both names null, setFile only resets the object and no file is set.
     */
    public PippPCKPeakFile() {
       this((String) null, (String) null);
     }
       
    /**
     * A single argument is taken as the file name, resolved without a directory.
     */
    public PippPCKPeakFile(String file) {
       this((String) null, file);
     }
       
    public PippPCKPeakFile(String directory, String filename) {
       setFile(directory, filename);
     }
 		
    @Override
    protected void updatePeak(PeakPick peakPick, ParsedLine parsed)  {
      }

       
    @Override
    protected void updateColumnValues() {
	// Without dimensions there is no table layout, so every column is marked absent.
	if (dimCount <= 0) {
	   idColumn = Integer.MIN_VALUE;
	   positionColumn = Integer.MIN_VALUE;
	   intensityColumn = Integer.MIN_VALUE;
	   labelColumn = Integer.MIN_VALUE;
	   
	   aSliceColumn = Integer.MIN_VALUE;
	   zSliceColumn = Integer.MIN_VALUE;
	   
	   return;
	 }
	idColumn = 0;
	// Column 0 is the id, slice columns come next, then one position column per axis, then
	// intensity and label. For example, 2D gives positions 1..2, intensity 3, label 4; 3D gives Z
	// slice 1, positions 2..4, intensity 5, label 6; 4D gives A slice 1, Z slice 2, positions
	// 3..6, intensity 7, label 8.
	if (dimCount <= 2) {
	   positionColumn = 1;
	 } else if (dimCount == 3) {
  	   zSliceColumn = 1;
	   positionColumn = 2;
	 }

	if (dimCount >= 4) {
	   aSliceColumn = 1;
	   zSliceColumn = 2;
	   positionColumn = 3;
	 }
			
			
	intensityColumn = positionColumn + dimCount;
	labelColumn = intensityColumn + 1;
      }
       
       
       
    @Override
    protected void confirmRefParams() {
	// Reads the header only while refParams is unset. An IOException is printed rather than
	// rethrown, and the finally block closes the shared channel on either path.
	if (refParams == null)
	   try {
	      openSharedChannel();
	      setRefParams(PippV4.readRefParams(lnr, file.toString()));
	    } catch (IOException e) {
	      System.err.println("IOException with File: " + file);
	      e.printStackTrace();
	    } finally {
	      closeChannel();
	    }
       }

	
    public void setMaxTolerance(double value) {
	maxTolerance = value;
      }

    public double getMaxTolerance() {
	return maxTolerance;
      }
       
    @Override
    protected String extractLabel(ParsedLine parsed, int colStart) {
       // Builds the label from the token at colStart, plus the next token when that token starts
       // with '#' or a letter, joined by a space. For example, tokens "ALA12" "HN" give "ALA12
       // HN". Any later tokens are ignored.
       if (colStart >= parsed.size()) {
	  return null;
          }
	 

       StringBuilder sBuff = new StringBuilder(parsed.getString(colStart));
       colStart++;
       if (colStart < parsed.size()) {
	  String test = parsed.getString(colStart).substring(0, 1);
	  if (test.matches("[#a-zA-Z]")) {
	     sBuff.append(" " + parsed.getString(colStart));
	   }
	}
       // Labels beginning with "**" mean no assignment, matching the "****" that putPeakPick
       // writes for a missing label, so they read back as null.
       if  (sBuff.toString().startsWith("**")) {
	  return null;
       }
     
       
       return sBuff.toString();
     }

    @Override
    protected void putHeader(BufferedWriter bw) throws IOException {
       // Uses refParams, so it must be set before writing, for example by confirmRefParams or
       // setRefParams.
       putGenericHeader(bw,
                        "# Peak Pick Table",
	                "#     ",
	                showLabel);
       bw.write("#"); bw.newLine();
       bw.write("# Input Parameters:"); bw.newLine();
       bw.write(refParams.headerString("     DATA  "));
       bw.write("#"); bw.newLine();
       putGDBHeader(bw);
     }

    protected  void putGDBHeader(BufferedWriter bw) throws IOException {
       StringBuilder formatBuff = new StringBuilder("FORMAT ");
       StringBuilder varsBuff = new StringBuilder("VARS   ");
       // Matches a precision plus a conversion letter such as ".3f", or a bare e/d/f conversion.
       // Replacing the first match with "s" turns a numeric format into a string format of the
       // same width. For example, "%9.3f" becomes "%9s" and "%4d" becomes "%4s", so each FORMAT
       // and VARS cell lines up with its data column.
       String regex = new String("(\\.[0-9]+[egfd])|([edfd])");
       String frmt = idFormat.replaceFirst(regex,"s");
	  formatBuff.append(String.format(frmt,idFormat)+" ");
	  varsBuff.append(String.format(frmt,"PkID")+" ");

       // Slice columns come in the same order as in updateColumnValues and putPeakPick: A slice
       // for 4D and up, then Z slice.
       if (dimCount >= 3) {
	  if (dimCount >= 4) {
	    frmt = aSliceFormat.replaceFirst(regex,"s");
	    formatBuff.append(String.format(frmt,aSliceFormat)+" ");
	    varsBuff.append(String.format(frmt,"Sl.A")+" ");
	    }
         frmt = zSliceFormat.replaceFirst(regex,"s");
        formatBuff.append(String.format(frmt,zSliceFormat)+" ");
        varsBuff.append(String.format(frmt,"Sl.Z")+" ");

       }

       double temp = 0d;
       for (int axis = 0; axis < dimCount; axis++) {
	  frmt = positionFormat[axis].replaceFirst(regex,"s");
	  formatBuff.append(String.format(frmt,positionFormat[axis])+" ");
	  if (null != positionColumnNames && axis < positionColumnNames.length) {
	     varsBuff.append(String.format(frmt,positionColumnNames[axis])+" "); 
          } else {
             varsBuff.append(String.format(frmt,shortName[axis])+" ");
          }

        }

          // The '+' flag is dropped first, because Java's Formatter rejects '+' with a %s
          // conversion.
          frmt = intensFormat.replaceFirst("%\\+","%");
         frmt = frmt.replaceFirst(regex,"s");
        formatBuff.append(String.format(frmt,intensFormat)+" ");
        varsBuff.append(String.format(frmt,"Intensity")+" ");
          if (showLabel) {
             // Only a precision followed by e/g/f/d is replaced; a label format that is already a
             // string format passes through unchanged.
             frmt = labelFormat.replaceFirst("\\.[0-9]+[egfd]","s");
	    formatBuff.append(String.format(frmt,labelFormat)+" ");
	    varsBuff.append(String.format(frmt,"Assign")+" ");
          }

       bw.write(formatBuff.toString());
       bw.newLine();

       bw.write(varsBuff.toString());
       bw.newLine();



     }
       
    @Override
    protected void putPeakPick(BufferedWriter w,
                               PeakPick peakPick) throws IOException {
       // Null peaks and peaks with a negative id are skipped without writing anything.
       if (null == peakPick) {
          return;
          }

       int id = peakPick.getID();
       if (id < 0) {
	  return;
        }
		
       IData1D position = peakPick.getPosition();

       w.write("       " + String.format(idFormat,peakPick.getID()));

       if (dimCount>=3) {
	  if (dimCount >= 4) {
	     // Slice numbers are 1-based: the point coordinate is rounded and then 1 is added. For
	     // example, 0.4 gives slice 1 and 6.6 gives slice 8. Axis 3 feeds the A slice and axis 2
	     // the Z slice; the loop below still writes those axes again as ppm.
	     int slice = 1 + Math.round(position.floatValue(3));	
	w.write("   " + String.format(aSliceFormat,slice));
          }
	 int slice = 1 + Math.round(position.floatValue(2));	
	w.write("  " + String.format(zSliceFormat,slice));
        }

       double temp = 0d;
       for (int axis = 0; axis < dimCount; axis++) {
	  // Positions are stored in points and converted per axis with the inherited point2PPM
	  // converters.
	  temp = point2PPM[axis].convertValue(position.doubleValue(axis));
	  w.write("  " + String.format(positionFormat[axis],temp));
        }
       temp = peakPick.getIntensity();
       w.write("  " + String.format(intensFormat,temp));


   if (showLabel) {
     String label = peakPick.getLabel();
     if (label != null && label.length() > 0) {
       w.write(" " + String.format(labelFormat, label));
     } else {
       // An empty or missing label is written as "****" so the column is never blank, and
       // extractLabel maps it back to null.
       w.write(" " + String.format(labelFormat, "****"));
     }
   }
       w.newLine();
              
     }

    @Override
    protected void initObject() {
       // Base state is reset first, then this class's own name state.
       super.initObject();
       baseFileName = null;
     }
	

   /************************************************************************
    * *** public accessor methods
    */
    public void setPositionColumnNames(String[] value) {
         positionColumnNames = value;
       }

    public void setPositionColumnNames(int indx, String value) {
          // The array must already exist and indx must be within its range, or a runtime exception
          // results.
          positionColumnNames[indx] = value;
       }

   public String[] getPositionColumnNames() {
         return positionColumnNames;
       }

    public String getPositionColumnNames(int indx) {
          return positionColumnNames[indx];
       }


    @Override
    public  void setFile(String dir, String fileName) {
	// State is reset before any name is parsed. When only one argument is given, it is treated as
	// the file name.
	initObject();
	if (dir == null  &&  fileName == null) {
	    return;
          }
	else if (dir != null  &&  fileName == null) {
	    fileName = dir;
	    dir = null;
          }

	// The suffix test is case-sensitive. For example, "run1.ASG" gives base "run1" and file
	// "run1.PCK", "run1" gives "run1.PCK", and "run1.pck" gives "run1.pck.PCK".
	if (fileName.endsWith(".ASG") || fileName.endsWith(".PCK")) {
	   int indx = 0;
	   if ( fileName.endsWith(".ASG") ) {
	      indx = fileName.lastIndexOf(".ASG");
           }
           else if ( fileName.endsWith(".PCK") ) {
	      indx = fileName.lastIndexOf(".PCK");
           }
	   baseFileName = fileName.substring(0,indx);
        }
	else  {
	   baseFileName = fileName;
        }

	// The file always names the .PCK form, even when an .ASG name was passed in.
	String pckName = new String(baseFileName  +  ".PCK");
	if (dir == null) {
	    file = new File(pckName);
          }
	else {
	    file = new File(dir,pckName);
          }




      }

    public void setAbortOnReferenceError(boolean value) {
	abortOnReferenceError = value;
      }

    public boolean isAbortOnReferenceError() {
	return abortOnReferenceError;
      }

    public void setASliceFormat(String value) {
	aSliceFormat = value;
      }

    public String getASliceFormat() {
	return aSliceFormat;
      }

    public void setZSliceFormat(String value) {
	zSliceFormat = value;
      }

    public String getZSliceFormat() {
	return zSliceFormat;
      }


        
  }
