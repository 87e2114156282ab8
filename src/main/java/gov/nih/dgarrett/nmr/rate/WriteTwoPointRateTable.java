/*
 * Writes a text table of two-point relaxation rates, with one row for each rate whose peak count
 * reaches the model's minimum. putData stores the incoming map in lastDataList and calls the
 * inherited writeFile. putDataFile reads that map, the series model and its RateDependent, and
 * writes through the shared bw writer. The output holds the generic header and model lines, a
 * deltaTime line, the VARS and FORMAT lines, the column header and the data rows. Each row gives
 * the key, rate, error and, optionally, one intensity per peak; no amplitudes or time list are
 * written.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.expSeries.WriteProfileTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class WriteTwoPointRateTable extends WriteProfileTable 
                                     implements IDataTap {


 //--------------------- Constructors --------------------------

  /**
   *  Constructor.
   */
  public WriteTwoPointRateTable() {
    this((String) null, (String) null);
  }

  /**
   *  Constructor.
   */
  public WriteTwoPointRateTable(String file) {
    this((String) null, file);
  }

  /**
   *  Constructor.
   */
  public WriteTwoPointRateTable(String directory, String filename) {
    // If setFile leaves file null, putData throws FileNotSetException rather than writing.
    this.setFile(directory, filename);
  }



  //----------------- IDataTap Methods ------------------------

  @Override
  public boolean putData(DataTapTreeMap dataValues) {
    if (dataValues == null) {
      throw new NullPointerException("dataValues can NOT be null");
    }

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

    System.out.println("nmr.assignment.WriteTwoPointRateTable.putData:  saving File " 
                       + this.fileName);
    // putDataFile reads its rows from lastDataList, so the map is stored before writeFile is
    // called.
    this.lastDataList = dataValues;
    return this.writeFile();
  }

  //------------------- Protected Methods --------------------------

  
  
  private void putHeader(BufferedWriter w,
		                 String identifier,
		                 String prefix,
		                 TwoPointRateModel rateModel) throws IOException {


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

	      w.write(prefix + "Comment:\t" + rateModel.getComment());
	      w.newLine();

	      String[] projectNames = rateModel.getProjects();
	      
	      
	      
	      // Projects are listed without times and numbered from 1, because this header has no time
	      // column.
	      if (null != projectNames && projectNames.length > 0) {

	    	  // The %n at the end of both formats ends each line, so this branch needs no newLine
	    	  // call.
	    	  String hdrFormat = "   %3s %-16s %n";
	          String frmt = "   %3d %-16s  %n";
	    	  
	          w.write(String.format(hdrFormat, "Exp #", "Project-Name"));
	    	  
	    	  for (int i=0; i < projectNames.length; i++) {

	    		  w.write(String.format(frmt,i+1, projectNames[i]));
	    		  
	    	  }
	    	  
	    	  
	    	  
	    	  
	      } else {
	    		  w.write("   Projects: Undefined");
    	          w.newLine();

	      }
	    }
	    w.newLine();
	    w.newLine();
	  }



  @Override
  protected void putDataFile() throws IOException {

    if (null == this.lastDataList || 0 == lastDataList.size()) {
    	
      return;
    }


    // The series model must be a TwoPointRateModel, and any other type makes this cast throw
    // ClassCastException. A null model ends the method with nothing written.
    TwoPointRateModel rateModel = (TwoPointRateModel) getSeriesModel();
    
    if (null == rateModel) {
    	return;
    }
    
    RateDependent rateDependent = (RateDependent) rateModel.getDependent();
    
    if (null == rateDependent) {
    	return;
    }
    
    String rateFormat = rateDependent.getFormat();
    String rateErrorFormat = rateDependent.getRateErrorFormat();
    boolean showIntensity = rateDependent.isShowIntensityOnTable();
    String intensityFormat = rateDependent.getIntensityFormat();

    this.putHeader(this.bw,
                   "# Rate Table",
                   "#     ",
                   rateModel);


    // dataSize sets the number of intensity columns declared in VARS, FORMAT and the header. Rates
    // with fewer peaks than minDataSize are left out below.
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
    String hdrRateError = rateErrorFormat.replaceFirst("\\.[0-9]+[egfd]", "s");

    // Example: a rate format of "%9.3e" becomes "%9s", so the "Rate" header spans nine characters
    // like the values. The leading '#' takes the place of the rows' leading space, which keeps the
    // key column aligned.
    String hdr2Frmt = "#%4s " + hdrRate + " " + hdrRateError;
    StringBuilder hdr2 = new StringBuilder(String.format(hdr2Frmt, "Key", "Rate", "Error"));

    String frmtBase = " %4s " + rateFormat + " " + rateErrorFormat;

    StringBuilder gdbVars = new StringBuilder("VARS   KEY RATE ERROR ");
    StringBuilder gdbFormat = new StringBuilder("FORMAT %4d " + rateFormat + " " + rateErrorFormat);


    String hdrIntensFrmt = intensityFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
    
    if (showIntensity) {
    	
  	  String gdbIntens = " INTENSITY_%1d";
  	  String hdrIntens = " I(%1d)";
  	  String intensHdr = null;
  	  
  	  // Example: a dataSize of 2 appends INTENSITY_1 and INTENSITY_2 to VARS, two intensity
  	  // formats to FORMAT, and the headers I(1) and I(2) to the column header.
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

	// The time between the two points is printed eight wide with four decimals; for example, 0.5
	// appears as "  0.5000".
	this.bw.write(String.format("#   deltaTime:   %8.4f",
		      	      rateModel.getDeltaTime()));
	this.bw.newLine();

	this.bw.write(gdbVars.toString());
	this.bw.newLine();
	this.bw.write(gdbFormat.toString());
	this.bw.newLine();
	this.bw.newLine();


    double value;
    
    int peaksCount = 0;
    
	this.bw.write(hdr2.toString());
	this.bw.newLine();
	      
	Iterator<Rate> iter = this.lastDataList.iterator();
    Rate rate;
    while(iter.hasNext()) {
    	
      rate = iter.next();
      Object key = rate.getKey();
      peaks = rate.getPeaks();
      peaksCount = rate.getPeaksCount();
      // Rates that lack a peak array or have too few peaks produce no row.
      if (null == peaks || peaksCount < minDataSize) {
    	  continue;
      } else {
      value = rate.getValue();

      this.bw.write(String.format(frmtBase, key.toString(),
                                  value, rate.getErrorEstimate()) );
	  if (showIntensity) {
		   
	    	// Each entry of the peaks array adds one intensity column. Null entries print NaN so
	    	// the following values stay in place.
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
