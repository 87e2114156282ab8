/*
 * Static helpers, with no instances, that parse PCK and ASG peak files. The asgExtract methods
 * each rewind a tokenized ASG line, scan for a one-character marker from PippV4Constants, and
 * parse the value that follows it; they return a default when the marker is absent. The header
 * helpers work on "DATA" lines. readDimCount consumes lines up to the DATA DIMCOUNT line, and
 * readRefParams continues from there, reading one DATA axis line per dimension into a new
 * RefParams through setV4FileAxisConvert. checkReference compares one axis line against existing
 * RefParams within a tolerance.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.matrix.Axis;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.Linear1ToMany;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.ExponentialFormat;
import gov.nih.dgarrett.jecand.utility.ParsedLine;
import gov.nih.dgarrett.nmr.reference.Conventions;

import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParsePosition;
import java.util.ArrayList;

public class PippV4
   implements PippV4Constants {

    private PippV4() { }

   /** ***********************************************************************
    * Internal routine to extract peak pick id number from string
    * parsed:  parsed string work from
    * 
    * return:		id number in asg file
    */

    protected static int asgExtractID(ParsedLine parsed) {
         int value = 0;
	
        // initListPos rewinds the token cursor, so the extract methods can be called in any order
        // on the same line. A marker standing alone means the next token holds the value minus its
        // last character. A marker glued to the value keeps the text between the marker and the
        // last two characters. Returns 0 when no token starts with the marker; unparsable text
        // throws NumberFormatException.
        parsed.initListPos();
	
	while (parsed.hasNext() && !parsed.startsWith(asgPkPickIDKey)) {
	    parsed.next();
          }
	if (parsed.hasNext() && parsed.startsWith(asgPkPickIDKey)) {
	    Integer vInt;
	    if (parsed.equals(asgPkPickIDKey)) {
		parsed.next();
                String subString = parsed.substring(0,parsed.length() - 1);
		vInt =  new Integer(subString);
              }
	    else {
                String subString = parsed.substring(1,parsed.length() - 2);
		vInt =  new Integer(subString);
              }
	    value = vInt.intValue();
          }
	
	return value; 		
      }
	

   /** ***********************************************************************
    * Internal routine to extract peak position from asg file
    * 
    * parsed:   parsed string work from
    * dimCount:	number of dimensions
    * returns:	position of peak read
    */

    protected static IData1D asgExtractPosition(ParsedLine parsed,
                                                int dimCount,
                                                AbstractConvert[] ppm2Point) {

	// Returns null when no token starts with the open-peak marker. The first coordinate is cut out
	// like the ID; each of the next dimCount-1 tokens loses only its last character. Every ppm
	// value is converted to points with ppm2Point[axis], which must hold dimCount converters.
	IData1D data1D = null;
	double[] value  = new double[dimCount];

	parsed.initListPos();
	while (parsed.hasNext()  &&  !parsed.startsWith(asgPeakOpenKey)) {
	    parsed.next();
          }
	if (parsed.hasNext()  &&  parsed.startsWith(asgPeakOpenKey)) {

	    Double vDouble;

	    if (parsed.equals(asgPeakOpenKey)) {
		parsed.next();
                String subString = parsed.substring(0,parsed.length() - 1);
		vDouble = new Double(subString);
              }
	    else {
                String subString = parsed.substring(1,parsed.length() - 2);
		vDouble = new Double(subString);
              }
	    value[0] = ppm2Point[0].convertValue(vDouble.doubleValue());


	    for (int axis=1;  axis<dimCount;  axis++) {
		parsed.next();
                String subString = parsed.substring(0,parsed.length() - 1);
		vDouble = new Double(subString);
		value[axis] = ppm2Point[axis].convertValue(vDouble.doubleValue());
              }

	    data1D = new DoubleData1D();
	    data1D.setDataValue(value);
          }

	return data1D;
      }
	

   /** ***********************************************************************
    * Internal routine to extract slice offset value from asg file
    * 
    * parsed:   parsed string work from
    * 
    * returns:	slice offset value read
    */
	
    protected static int asgExtractSliceOffset(ParsedLine parsed) {

	// Uses the same standalone-or-glued token rule as asgExtractID with the slice-offset marker,
	// and returns 0 when it is absent.
	int value = 0;

	parsed.initListPos();
	while (parsed.hasNext()  &&  !parsed.startsWith(asgSliceOffsetKey)) {
	    parsed.next();
          }
	if (parsed.hasNext()  &&  parsed.startsWith(asgSliceOffsetKey)) {
	    Integer vInt;
	    if (parsed.equals(asgSliceOffsetKey)) {
		parsed.next();
                String subString = parsed.substring(0,parsed.length() - 1);
		vInt = new Integer(subString);
              }
	    else {
                String subString = parsed.substring(1,parsed.length() - 2);
		vInt = new Integer(subString);
              }
	    value = vInt.intValue();
          }

	return value;
      }

	

   /** ***********************************************************************
    * Internal routine to extract intensity value from asg file
    * 
    * parsed:  parsed string workimg from
    * 
    * returns:	intesity of peak read
    */

    protected static double asgExtractIntensity(ParsedLine parsed) {
	// The value is parsed with ExponentialFormat from position 0 rather than Double parsing. The
	// result is 0 when the intensity marker is absent.
	ExponentialFormat expFormat = new ExponentialFormat();

	double value = 0;

	parsed.initListPos();
	while (parsed.hasNext()  &&  !parsed.startsWith(asgIntensKey)) {
	    parsed.next();
          }
	if (parsed.hasNext()  &&  parsed.startsWith(asgIntensKey)) {
	    Double vDouble;
	    if (parsed.equals(asgIntensKey)) {
		parsed.next();
                String subString = parsed.substring(0,parsed.length() - 1);
		vDouble = 
                   (Double) expFormat.parse(subString,new ParsePosition(0));
              }
	    else {
                String subString = parsed.substring(1,parsed.length() - 2);
		vDouble = 
                   (Double) expFormat.parse(subString,new ParsePosition(0));
              }
	    value = vDouble.doubleValue();
          }

	return value;
      }

	

   /** ***********************************************************************
    *  Internal routine to extract assignment from asg file
    * 
    * return:		the assignemnt read
    */
    protected static String asgExtractLabel(ParsedLine parsed) {
	// The label lies between the open and close markers and may span tokens; strt skips the open
	// marker when it is glued to text. A first token that ends with the close marker gives a
	// one-token label, for example "<HN>" gives "HN", while ">" or "<>" alone gives null.
	StringBuffer value = null;
	int strt = 0;

	parsed.initListPos();
	while (parsed.hasNext()  &&  !parsed.startsWith(asgAssignOpenKey)) {
	    parsed.next();
          }
	if (parsed.hasNext()  &&  parsed.startsWith(asgAssignOpenKey)) {
	    if (parsed.equals(asgAssignOpenKey)) {
		parsed.next(); strt = 0;
              }
	    else {
		strt = 1;
              }
	    if (parsed.endsWith(asgAssignClosedKey)) {
		// If were at the end of that string, check token
		if (   parsed.equals(asgAssignClosedKey)
		    || parsed.equals(asgAssignOpenKey
                                        + asgAssignClosedKey))  {
		    return null;
                  }
		else {
                    return parsed.substring(strt,parsed.length() - 1);
                  }
              }

	    // Tokens are joined with single spaces up to one ending in the close marker, whose text
	    // before the marker is appended. For example, "<ALA" "12" "HN>" gives "ALA 12 HN". A lone
	    // ">" token adds nothing. The method returns null when no open marker is found.
	    value = new StringBuffer(parsed.substring(strt));
	    parsed.next();
	    while (parsed.hasNext()
		   && !parsed.endsWith(asgAssignClosedKey)) {
		value.append(" " + parsed.getString());
		parsed.next();
              }
	    if (    parsed.hasNext()
		 && parsed.endsWith(asgAssignClosedKey)){
		if (!parsed.equals(asgAssignClosedKey)) {
		    value.append(" "
                                 + parsed.substring(0,parsed.length()-1));
                  }
              }
	    return value.toString();
          }
	return null;
      }
	
    /** ***********************************************************************
      * returns true if this data begins the dimension count data line
       */            
       
     protected static boolean isDataDimCount(ParsedLine parsed) {
        // Requires at least three tokens so that extractDimCount can read the count from token 2.
        if (parsed.size() >= 3 &&
	    parsed.equals(0,DATA_KEY) &&
            parsed.equals(1,DIMCOUNT_KEY)) {         					  
	     return true;
	   }
        return false;
     }
       
       
 /** ***********************************************************************
  * Check that the DIMCOUNT in the input parameters agrees with 
  * DIMCOUNT in the file
  */            
  protected static void checkDimCount(ParsedLine parsed,
                                      int dimCount) {
    // Throws RuntimeException on a mismatch; a non-numeric count throws NumberFormatException
    // first.
    int fileDimCount = extractDimCount(parsed);
    if (fileDimCount != dimCount) {
       throw new RuntimeException("DimCount does NOT match, parsed= " 
                                          + parsed.toString());
     }
   }

 /** ***********************************************************************
  * Read the dimension count from the input file
  */            
  protected static int readDimCount(LineNumberReader reader) throws IOException {
    ParsedLine parsed = null;
    String sBuff; 
    // Consumes lines from the reader, leaving it just past the DIMCOUNT line so readRefParams can
    // read the axis lines next. Returns 0 at end of stream.
    while ((sBuff = reader.readLine()) != null &&
           (parsed = new ParsedLine(sBuff)) != null) { 
      if (isDataDimCount(parsed)) {
          return extractDimCount(parsed);
       }
    }
    return 0;
  }


 /** ***********************************************************************
  * Extract the dimension count from the string
  */            
  protected static int extractDimCount(ParsedLine parsed) {
    return Integer.parseInt(parsed.getString(2));
   }


 /** ***********************************************************************
    * returns true if this data line begins an axis block
   */
    
   protected static boolean isDataAxis(ParsedLine parsed) {
     // An axis line has "DATA", an axis name known to Axis.name2Axis, and then size, sweep width,
     // spectrometer frequency and first Hz in tokens 2 to 5, so it needs at least six tokens.
     if (parsed != null &&
	  parsed.size() >= 6 &&
	  parsed.equals(0,DATA_KEY)     && 	
	  Axis.name2Axis(parsed.getString(1)) != -1) {
	   return true;
        }
     return false;
   }

   /** ***********************************************************************
     * Check the axis parameters for match between input and peak pick file 
     * parameters.  Note an error if we abort, we still don't return true
     * or false.  We exit via a runtime exception.
   */

  protected static boolean checkReference(ParsedLine parsed,
                                          RefParams refParams,
                                          double maxTolerance,
                                          String fileName,
                                          ArrayList<String> asgRefErrors,
                                          boolean abortOnError) {

     // Each mismatch adds an HTML table row (axis, item, file value, reference value) to
     // asgRefErrors and clears the result, or throws RuntimeException with a text message when
     // abortOnError is set. An unknown axis or unparsable number always adds a row and returns
     // false, even with abortOnError.
     CStyleFormat valueFormat = new CStyleFormat("%9.3f");
	
     int axis = Axis.name2Axis(parsed.getString(1));
     if (axis == -1) {
       asgRefErrors.add("<tr><td>UNKNOWN</td><td>Axis</td><td>**</td><td>**</td></tr>");
	return false;
      }
       
     boolean retValue = true;
     int size = 0;
     double sweepWidth = 1.0d;
     double spectrometerFreq = 1.0d;
     double firstHz = 0.0d;
       
     try {
       size = getV4FileDataSize(parsed);
       sweepWidth = getV4FileDataSW(parsed);
       spectrometerFreq = getV4FileDataSF(parsed);
       firstHz = getV4FileDataFirstHz(parsed);
     } catch(NumberFormatException e) {     
       asgRefErrors.add("<tr><td align='center'>"+shortName[axis]+"</td>" +
                  "<td align='center'>NumberFormatException</td>" + 
                  "<td align='center'>**</td><td align='center'>**</td></tr>");
      return false;
     }

     // Size must match exactly, whereas the Hz quantities below allow maxTolerance. For example,
     // with 0.020, a file sweep width of 8000.015 against 8000.000 passes and 8000.030 fails.
     if (size != refParams.getSize(axis)) {
        String buff = new 
                   String("checkReference on "
                          + fileName
                          +"("
                          +shortName[axis]
                          +"): size {"
                          + size
                          + "} does NOT "
                          + "match Reference {"
                          + refParams.getSize(axis)
                          + "}");
        if (abortOnError) {
          throw new RuntimeException(buff);
        }
          asgRefErrors.add("<tr><td align='center'>"+shortName[axis]+"</td>" +
           "<td align='center'>Size</td>" +
           "<td align='center'>" + size + "</td>" +
           "<td align='center'>" + refParams.getSize(axis) + "</td></tr>")
           ;
          retValue = false;
     	}


      // Sweep width is checked against the points-to-Hz range width and first Hz against its
      // offset. Both checks are skipped when refParams has no such converter for the axis.
      Linear1ToMany pts2Hz = (Linear1ToMany)
        refParams.getConvert("Pts", "Hz", axis);
      if (pts2Hz != null) {
  	  double refSweepWidth = pts2Hz.getRangeWidth();
	  if (Math.abs(sweepWidth - refSweepWidth)  >  maxTolerance) {
            String buff = new
                            String("checkReference on "
                                        + fileName
					+ "(" 
					+ shortName[axis] 
					+ "): SweepWidth {"
					+ valueFormat.format(sweepWidth)
					+ "} does NOT "
                                        + "match Reference {"
					+ valueFormat.format(refSweepWidth)
					+ "}");

             if (abortOnError) {
               throw new RuntimeException(buff);
             }
              asgRefErrors.add("<tr>" +
                        "<td align='center'>" + shortName[axis] + "</td>" +
			"<td align='center'>Sweep Width</td>"+
                        "<td align='center'>" +
                        valueFormat.format(sweepWidth) + "</td>"+
                        "<td align='center'>" 
                        + valueFormat.format(refSweepWidth)
                        + "</td></tr>");
  
              retValue = false;
	    }
	   double refFirstHz = pts2Hz.getOffset();
       if (Math.abs(firstHz - refFirstHz) > maxTolerance) {
          String buff = new String("checkReference on " 
                                   + fileName
		   		   + "("
				   + shortName[axis] 
				   + "): First-Hz {"
				   + valueFormat.format(firstHz)
  		 		   + "} does NOT " 
                                   + "match Reference {"
				   + valueFormat.format(refFirstHz)
				   + "}");
          if (abortOnError) {
             throw new RuntimeException(buff);
          }
           asgRefErrors.add("<tr><td align='center'>"
                      + shortName[axis]
		      + "</td><td align='center'>" 
                      + "First Hz</td>"
		      + "<td align='center'>"
		      + valueFormat .format( firstHz) + "</td>"
		      + "<td align='center'>" 
                      + valueFormat.format(refFirstHz)
                      + "</td></tr>");
              retValue = false;
            }
         }

      // Spectrometer frequency is compared with the slope of the PPM-to-Hz converter, and the
      // check is skipped when that converter is absent.
      Linear1To1 ppm2Hz = (Linear1To1)
	     refParams.getConvert("PPM","Hz",axis);
      if (ppm2Hz != null) {

         double refSpectFreq = ppm2Hz.getSlope();
         if (Math.abs(spectrometerFreq - refSpectFreq) > maxTolerance) {
            String buff = new String("checkReference on "
                                  + fileName
				  + "(" 
				  + shortName[axis] 
				  + "): Spectrometer Frequency {"
                                  + valueFormat.format(spectrometerFreq)
  				  + "} does NOT "
                                  + "match Reference {"
				  + valueFormat.format(refSpectFreq)
				  + "}");
           if (abortOnError) {
			throw new RuntimeException(buff);
           }
           asgRefErrors.add("<tr><td align='center'>"
                 + shortName[axis]
                 + "</td><td align='center'>" 
                 + "Spect. Freq.</td>"
   		 + "<td align='center'>" 
                 + valueFormat.format(spectrometerFreq) + "</td>"
		 + "<td align='center'>" 
                 + valueFormat .format( refSpectFreq )
                 + "</td></tr>");
            retValue = false;
         	}
             }
		
     
     // Without abort, every check runs, so all mismatches on the axis are recorded before false is
     // returned.
     return retValue;
               
     }
 
 /** ***********************************************************************
  * Set the axis parameters from the input parameter line passed in. 
  * Returns false if the axis or its values cannot be read.
  */

  protected static boolean setV4FileAxisConvert(ParsedLine parsed,
                                              String fileName,
                                              RefParams fileRefParams) {
             
     // On an unknown axis or an unparsable value, the method prints the file name and line to
     // standard error and returns false without touching fileRefParams.
     int axis = Axis.name2Axis(parsed.getString(1));

     if (axis == -1) {
        System.err.println("PippV4.setV4FileAxisConvert: " + fileName);
        System.err.println("     Unable to get axis from");
        System.err.println("     " + parsed);
	return false;
      }
      
      int size = 0;
      double sweepWidth = 1.0d;
      double spectrometerFreq = 1.0d;
      double firstHz = 0.0d;
      try {
         size = getV4FileDataSize(parsed);
         sweepWidth = getV4FileDataSW(parsed);
         spectrometerFreq = getV4FileDataSF(parsed);
         firstHz = getV4FileDataFirstHz(parsed);
      } catch(NumberFormatException e) {     
          System.err.println("PippV4.setV4FileAxisConvert: " + fileName);
          System.err.println("     " + e.getClass().getName() +
                                  ": " + e.getMessage());
          System.err.println("     " + parsed);
          return false;
       }

       // The axis data is in points, with PPM as the default user unit; Conventions.setRefParams
       // builds the conversions from size, sweep width, frequency and first Hz.
       fileRefParams.setDataUnits("Points",axis);
       fileRefParams.setDataAbbrev("Pts",axis);
       fileRefParams.setDefUsrUnits("PPM",axis);
       Conventions.setRefParams(fileRefParams,axis,size,sweepWidth,
                                spectrometerFreq,firstHz);
       return true;
        
  }
   
 /** ********************************************************************
  *  internal routine to get reference info from PCK file
  * return: the reference info if retrieved, otherwise null
  *
  */
    protected static
        RefParams readRefParams(LineNumberReader reader,
                                     String fileName) throws IOException {
	// Returns null when no dimension count is found, when an axis line fails to parse, or when the
	// file ends before dimCount axis lines are read. For example, DIMCOUNT 3 followed by only two
	// DATA axis lines gives null. Lines that are not axis lines are skipped, and each axis index
	// comes from the line's axis name rather than its order.
	int dimCount = readDimCount(reader);
        if (dimCount == 0) {
	   return null;
         }
	int convertCount = 0;
	boolean isOK = true; 
	RefParams fileRefParams = new RefParams(dimCount);

	ParsedLine parsed = null;
	String sBuff;
	while (   isOK
               && convertCount < dimCount
       	       && (sBuff = reader.readLine()) != null
	       && (parsed = new ParsedLine(sBuff)) != null) {
	   if (isDataAxis(parsed)) {
		isOK = setV4FileAxisConvert(parsed,fileName,fileRefParams); 
		convertCount++;
              }
          } 	
	if (isOK && convertCount == dimCount) {
	   return fileRefParams;
         }
        else {
	   return null;
         }
       	
       }
 /** ***********************************************************************
   * Get the size value from input file 
  */      

 
       protected static int getV4FileDataSize(ParsedLine parsed)
                                 throws NumberFormatException {
	  // Tokens 2 to 5 follow "DATA" and the axis name. NumberFormatException from these getters is
	  // caught by checkReference and setV4FileAxisConvert.
	  return Integer.parseInt(parsed.getString(2));
        }
 /** ***********************************************************************
   * Get the sweepWidth value from input file 
  */      
       protected static double getV4FileDataSW(ParsedLine parsed)
                                throws NumberFormatException {
	   return Double.parseDouble(parsed.getString(3));
       }

 /** ***********************************************************************
   * Get the Spectrometer Frequency value from input file 
  */      
       protected static double getV4FileDataSF(ParsedLine parsed)
                             throws NumberFormatException {
	   return Double.parseDouble(parsed.getString(4));
        }


 /** ***********************************************************************
   * Get the first Hz value from input file 
  */      
 
       
     protected static double getV4FileDataFirstHz(ParsedLine parsed) 
                              throws NumberFormatException {
	    return Double.parseDouble(parsed.getString(5));
         }

      }  // end PippV4 class
