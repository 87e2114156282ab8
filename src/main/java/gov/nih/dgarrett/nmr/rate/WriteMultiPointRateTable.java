/*
 * Writes a text table of multi-point relaxation rates, with one row for each rate whose peak count
 * reaches the model's minimum. putData stores the incoming map in lastDataList and calls the
 * inherited writeFile. putDataFile reads that stored map, the series model and its RateDependent,
 * and writes through the shared bw writer. The output runs in this order: the generic header and
 * model lines from putHeader, a VARS line and a FORMAT line, an optional row of times, the column
 * header, and then the data rows. Header widths are kept by turning each numeric format into a
 * string format of the same width.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.expSeries.WriteProfileTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class WriteMultiPointRateTable extends WriteProfileTable 
                                     implements IDataTap {


 //--------------------- Constructors --------------------------

  /**
   *  Constructor.
   */
  public WriteMultiPointRateTable() {
    this((String) null, (String) null);
  }

  /**
   *  Constructor.
   */
  public WriteMultiPointRateTable(String file) {
    this((String) null, file);
  }

  /**
   *  Constructor.
   */
  public WriteMultiPointRateTable(String directory, String filename) {
    // Every constructor ends here, and a null directory or filename is passed to setFile as is. If
    // setFile leaves file null, putData later throws FileNotSetException instead of writing.
    this.setFile(directory, filename);
  }



  //----------------- IDataTap Methods ------------------------

  @Override
  public boolean putData(DataTapTreeMap dataValues) {
    if (dataValues == null) {
      throw new NullPointerException("dataValues can NOT be null");
    }

    // The message rebuilds the intended path from whichever of pathName and fileName are set, so
    // it is empty when neither is set.
    if (null == file) {
      StringBuffer sBuff = new StringBuffer(30);
      if (null != this.pathName) {
        sBuff.append(pathName + File.separator);
      }

      if (null != this.fileName) {
        sBuff.append(fileName);
      }
      
      
      throw new FileNotSetException(
        "putData: (null == file) " + sBuff.toString());
    }

    System.out.println("nmr.assignment.WriteMultiPointRateTable.putData:  saving File " 
                       + this.fileName);
    // putDataFile reads its rows from lastDataList rather than from a parameter, so the map has to
    // be stored before writeFile runs.
    lastDataList = dataValues;
    return writeFile();
  }

  //------------------- Protected Methods --------------------------

  
  
  private void putHeader(BufferedWriter w,
		                 String identifier,
		                 String prefix,
		                 MultiPointRateModel rateModel) throws IOException {


	    // Model lines are written only for a non-null model, but the two blank lines at the end
	    // are written either way.
	    this.putGenericHeader(w, identifier, prefix);

	    if (null != rateModel) {

	      String expType = rateModel.getExpType();
	      if (null == expType) {
	        expType = "T1";
	      }
	      w.write(prefix + "Exp. Type:\t" + expType);
	      w.newLine();

	      w.write(prefix + "Rate Model Class:  " + ObjectFactory.className(rateModel));
	      w.newLine();
          
	      // Linearized fits get a warning banner so that their rates are not read as
	      // exponential-fit results.
	      if (rateModel instanceof LinearizedExponentialModel) {
	        w.write(prefix + "****************************************************************");
	        w.newLine();
	        w.write(prefix + "*** Warning Rate values from this model are an approximation ***");
	        w.newLine();
	        w.write(prefix + "*** Use as initial guesses to an Exponential fitting routine ***");
	        w.newLine();
	        w.write(prefix + "*** Do NOT publish these values                              ***");
	        w.newLine();
	        w.write(prefix + "****************************************************************");
	        w.newLine();
	      }
          
	      w.write(prefix + "Comment:\t" + rateModel.getComment());
	      w.newLine();

	      String timeFormat = rateModel.getTimeFormat();
	      double[] time = rateModel.getTime();
	      String[] projectNames = rateModel.getProjects();
	      
	      
	      
	      // The aligned table is used only when times and project names both exist and pair up one
	      // to one; otherwise each is listed separately below.
	      if (null != time && time.length > 0 &&
	    	  null != projectNames && projectNames.length > 0 &&
	    	  projectNames.length == time.length) {

	    	  // header column keeps the numeric format's width, printed as a string
	    	  String hdrTime = timeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
	          // Example: a time format of "%10.4f" gives a header column of "%10s", so "Time(S)"
	          // fills the same ten characters as the numbers beneath it.
	          String hdrFormat = "   %3s %-16s " + hdrTime + "%n";
	          String frmt = "   %3d %-16s " + timeFormat + " %n";
	    	  
	          w.write(String.format(hdrFormat, "Exp #", "Project-Name", "Time(S)"));
	    	  
	    	  for (int i=0; i < projectNames.length; i++) {

	    		  w.write(String.format(frmt,i+1, projectNames[i],time[i]));
	    		  
	    	  }
	    	  
	    	  
	    	  
	    	  
	      } else {
	    	  // In the fallback layout the times go on one comma-separated line, or "Undefined"
	    	  // when the array is null; an empty array leaves nothing after the label.
	    	  w.write("   Time(S): ");
	    	  if (null == time) {
	    		  w.write("Undefined");
	    	  } else {
	    		  for (int i=0; i < time.length; i++) {
	    			  w.write(String.format(timeFormat,time[i]));
	    			  if (i+1 < time.length) {
	    				w.write(", ");  
	    			  }
	    		  }
	    	  }
	    	  w.newLine();
	    	  
	    	  if (null != projectNames && projectNames.length > 0) {
		    	  w.write("   Project-Names:");
		    	  w.newLine();
		    	  for (int i=0; i < projectNames.length; i++) {
		    		  // Positions here are zero-based, unlike the one-based "Exp #" column of the
		    		  // aligned table.
		    		  w.write("      " + projectNames[i] + " At Pos: " + i);
		    		  w.newLine();
		    	  }
	    	  } else {
	    		  w.write("   Projects: Undefined");
	    	  }
	    	  w.newLine();

	      }
	    }
	    w.newLine();
	    w.newLine();
	  }



  @Override
  protected void putDataFile() throws IOException {

    // This method writes nothing when there are no stored rates, no series model or no dependent.
    if (null == this.lastDataList || 0 == lastDataList.size()) {
    	
      return;
    }


    SeriesModel seriesModel = getSeriesModel();
    
    if (null == seriesModel) {
    	return;
    }
    
    // The series model must be a MultiPointRateModel and its dependent a RateDependent; any other
    // type makes these casts throw ClassCastException.
    MultiPointRateModel rateModel = (MultiPointRateModel) seriesModel;
    RateDependent rateDependent = (RateDependent) rateModel.getDependent();
    
    if (null == rateDependent) {
    	return;
    }
    
    String rateFormat = rateDependent.getFormat();
    String amplitudeFormat = rateDependent.getAmplitudeFormat();
    String rateErrorFormat = rateDependent.getRateErrorFormat();
    String amplitudeErrorFormat = rateDependent.getAmplitudeErrorFormat();
    boolean showIntensity = rateDependent.isShowIntensityOnTable();
    String intensityFormat = rateDependent.getIntensityFormat();

    this.putHeader(this.bw,
                   "# Rate Table",
                   "#     ",
                   rateModel);


    // dataSize sets how many intensity columns the VARS, FORMAT and header lines declare.
    // minDataSize is the fewest peaks a rate needs in order to be written.
    int dataSize = 0;
    int minDataSize = 10000;
    if(null != rateModel) {
  	  dataSize = rateModel.getDataSize();
  	  minDataSize = rateModel.getMinDataSize();
    }
    
    
    String expType = rateModel.getExpType();
    if (null == expType) {
      expType = "T1";
    }

    PeakPick[] peaks = null;

    // header columns keep the numeric formats' widths, printed as strings
    String hdrRate = rateFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
    String hdrAmp = amplitudeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
    String hdrRateError = rateErrorFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
    String hdrAmpError =  amplitudeErrorFormat.replaceFirst("\\.[0-9]+[egfd]", "s");

    // The header starts with "#%4s" where the rows start with " %4s", so both key columns take
    // five characters and the header still reads as a comment line.
    String hdr2Frmt = "#%4s " + hdrRate + " " + hdrRateError + " " 
    		          + hdrAmp + " " + " " + hdrAmpError;
    StringBuilder hdr2 = new StringBuilder(String.format(hdr2Frmt, "Key", "Rate", "Error", "I(Eq)", "Error"));

    String frmtBase = " %4s " + rateFormat + " " + rateErrorFormat + " " +
    		          amplitudeFormat +  " " + amplitudeErrorFormat;

    // The VARS line names every column and the FORMAT line gives the matching formats. The key is
    // declared here as %4d, but the data rows print it with %4s.
    StringBuilder gdbVars = new StringBuilder("VARS   KEY RATE ERROR AMPLITUDE ERROR");
    StringBuilder gdbFormat = new StringBuilder("FORMAT %4d " + rateFormat + " " + rateErrorFormat + " " + 
    		                    amplitudeFormat +  " " + amplitudeErrorFormat);


    String hdrIntensFrmt = intensityFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
    
    // Example: with intensities shown and a dataSize of 3, the code adds INTENSITY_1 to
    // INTENSITY_3, three intensity formats, and the headers I(1) to I(3), each header padded to
    // the intensity format's width.
    if (showIntensity) {
    	
  	  String gdbIntens = " INTENSITY_%1d";
  	  String hdrIntens = " I(%1d)";
  	  String intensHdr = null;
  	  
  	  for (int i=0; i < dataSize; i++) {
  		gdbVars.append(String.format(gdbIntens,i+1));
  		gdbFormat.append(" " + intensityFormat);  		
  	    intensHdr = String.format(hdrIntens,i+1);
    	hdr2.append(String.format(hdrIntensFrmt, intensHdr));
    	if (i + 1 < dataSize) {
    	  hdr2.append(" ");
    	}  
      }
    }

	this.bw.write(gdbVars.toString());
	this.bw.newLine();
	this.bw.write(gdbFormat.toString());
	this.bw.newLine();
	this.bw.newLine();

    if (showIntensity) {

      double[] time = rateModel.getTime();
      String timeFormat = rateModel.getTimeFormat();

      // Blank strings fill the first four header slots and "Time(S):  " fills the amplitude-error
      // slot, so the times that follow line up over the intensity columns.
      this.bw.write(String.format(hdr2Frmt," "," "," "," ","Time(S):  "));

      if (null == time) {
    	  this.bw.write("Undefined");
      } else {
    	  for (int i=0; i < time.length; i++) {
    		  this.bw.write(String.format(timeFormat,time[i]));
    		  if (i + 1 < time.length) {
    			  this.bw.write("  ");
    		  }
    	  }
      }
      this.bw.newLine();
    }

    double value;
    
    int peaksCount = 0;
    
	this.bw.write(hdr2.toString());
	this.bw.newLine();
	      
	// Rows follow the iteration order of the stored map.
	Iterator<Rate> iter = lastDataList.iterator();
    Rate rate;
    while(iter.hasNext()) {
    	
      rate = iter.next();
      Object key = rate.getKey();
      peaks = rate.getPeaks();
      peaksCount = rate.getPeaksCount();
      // Rates with no peak array, or with fewer peaks than minDataSize, are skipped without
      // writing anything.
      if (null == peaks || peaksCount < minDataSize) {
    	  continue;
      } else {
      value = rate.getValue();

      this.bw.write(String.format(frmtBase, key.toString(),
                                  value, rate.getErrorEstimate(),
                                  rate.getAmplitude(), rate.getAmplitudeError()) );
	  if (showIntensity) {
		   
	    	// One intensity is written for each entry of this rate's peaks array. A null entry
	    	// prints as NaN in the intensity format, so later columns keep their positions.
	    	for (int i=0; i < peaks.length; i++) {

		    	this.bw.write(" ");
	    		if (null != peaks && null != peaks[i]) {
	    			this.bw.write(String.format(intensityFormat,peaks[i].getIntensity()));
	    		} else {
	    			this.bw.write(String.format(intensityFormat,Double.NaN));
	    		}
	      }
	  }
	  
	  this.bw.newLine();
      }
    } // while(iter.hasNext())
    
	this.bw.newLine();
	return;
  } // putDataFile


}
