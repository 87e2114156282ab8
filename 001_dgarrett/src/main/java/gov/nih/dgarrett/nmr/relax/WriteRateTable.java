/*
 * Writes a set of Rate rows, delivered as a DataTapTreeMap, to a text file as a commented header
 * followed by a column table. putData stores the map and starts the write. putDataFile then takes
 * the rate model from one row and writes the header through putHeader, followed by a VARS line
 * naming the columns and a FORMAT line giving their printf specs. After those come an optional row
 * of time points, a heading line and one line per rate with enough peaks. The tap is write-only:
 * it reports no data as available and refuses a shared channel.
 */
package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.io.DataTapTextFile;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;

public class WriteRateTable extends DataTapTextFile implements IDataTap {
	/**
	 * These are the value formats for the rate, the amplitude and their errors. Heading widths are
	 * derived from them by replacing the precision and conversion with s, so %10.4f becomes %10s
	 * and each heading lines up with its values.
	 */
	protected String rateFormat = "%10.4f";
	protected String rateErrorFormat = "%8.4f";
	protected String amplitudeFormat = "%10.4f";
	protected String amplitudeErrorFormat = "%8.4f";
	/**
	 * When false, no intensity columns, time row or per-peak intensities are written.
	 */
	protected boolean showIntensity = true;
	protected String intensityFormat = "%10.4g";
	
	
	private IDataSelector lastDataSelector = null;
	/**
	 * The map passed to the latest putData; putDataFile and getAbstractModel read it, and
	 * initObject clears it.
	 */
	private DataTapTreeMap lastDataList = null;
	private Comparator<Rate> comparator = null;
	protected Study study = null;

	
	public WriteRateTable() {
		this((String)null, (String)null);
	}

	
	public WriteRateTable(String file) {
		this((String)null, file);
	}
	
	
	/**
	 * The shorter constructors pass a null directory, leaving only the file name.
	 */
	public WriteRateTable(String directory, String filename) {
		setFile(directory, filename);
	}
	
	
	@Override
	protected void updateFile() {
		// We don't do anything with this here
	}

	@Override
	public boolean isDataAvailable(IDataSelector dataSelector) {
		// Always false: this tap only writes and never serves a selector.
		return false;
	}

	@Override
	public boolean putData(IDataElements dataValues) {
		// Any other IDataElements type is refused with false instead of an exception.
		if (dataValues instanceof DataTapTreeMap) return putData((DataTapTreeMap)dataValues);
		return false;
	}

	public boolean putData(DataTapTreeMap dataValues) {
		if (dataValues == null)
			throw new NullPointerException("dataValues can NOT be null");
		// Without a file the write cannot start; the message rebuilds the path from pathName and
		// fileName, either of which may be absent.
		if (null == file) {
			StringBuffer sBuff = new StringBuffer(30);
			if (null != this.pathName) {
				sBuff.append( this.pathName+ File.separator);
			}
			if (null != fileName) {
				sBuff.append(fileName);
			}
			throw new FileNotSetException("putData: (null == file) " +
					sBuff.toString());
		}
		
		System.out.println("nmr.assignment.WriteRateTable.putData:  saving File "
				+ fileName);
		// Stored before writeFile runs, since the output methods read the rows from this field
		// rather than from a parameter.
		lastDataList = dataValues;
		return writeFile();
	}

	@Override
	protected void openSharedChannel() throws IOException,
			FileNotFoundException {
		throw new UnsupportedOperationException(
				"Class does does support Shared Channel to File " + file.getPath());
	}

	@Override
	protected void getDataFile() throws IOException {
		// we don't do anything with this here.
	}

	/**
	 * Get a AbstractModel for the this Rate Table
	 * if more than one model was used then the choice 
	 *    of rateModel is undefined
	 * @return known rate model
	 */
	protected AbstractModel getAbstractModel() {
		// Only one row's model is used: the row under the map's first key, or, when that key is
		// null, the first non-null row the iterator meets. Missing or empty data gives null, and
		// putDataFile then writes nothing.
		if (null == lastDataList) return null;
		if (0 == lastDataList.size()) return null;
		Rate rate = null;
		Object key = this.lastDataList.firstKey();
		if (null == key)  {
			Iterator<Rate> iter = this.lastDataList.iterator();
			while ((null == rate) && iter.hasNext()) {	
				rate = iter.next();
			}
		} else {
			rate = (Rate)this.lastDataList.get(key);
		}
		if (null == rate) return null;
		return rate.getRateModel() ;
	}
	
	private void putHeader(BufferedWriter w, String identifier, String prefix, 
			AbstractModel rateModel) throws IOException {
		putGenericHeader(w , identifier , prefix);
		if (null != rateModel) {
			String expType = rateModel.getExpType();
			// A model without an experiment type is labelled T1, both here and in putDataFile.
			if (null == expType) expType ="T1";
			w.write(prefix + "Exp. Type:\t" + expType); w.newLine();
			w.write(prefix + "Rate Model Class:  " + ObjectFactory.className(rateModel) ); w.newLine();
			// Rates from the linearized model get a boxed warning in the header.
			if (rateModel instanceof LinearizedExponentialModel) {
				w.write(prefix + "****************************************************************"); w.newLine();
				w.write(prefix + "*** Warning Rate values from this model are an approximation ***"); w.newLine();
				w.write(prefix + "*** Use as initial guesses to an Exponential fitting routine ***"); w.newLine();
				w.write(prefix + "*** Do NOT publish these values                              ***"); w.newLine();
				w.write(prefix + "****************************************************************"); w.newLine();
			}
			w.write(prefix + "Comment:\t"  + rateModel.getComment()); w.newLine();
			String timeFormat =rateModel.getTimeFormat();
			double[] time =  rateModel.getTime();
			String[] projectNames = rateModel.getProjects();
			// The aligned table needs times and project names of equal, non-zero length; otherwise
			// each is listed on its own and marked Undefined when absent. Example: three times and
			// two names give the separate listing.
			if ((null == time) || (time.length <= 0) || (null == projectNames) || (projectNames.length <= 0)
					|| (projectNames.length != time.length))  {
				w.write("   Time(S): ");
				if (null == time) {
					w.write("Undefined");
				} else {
					for (int i=0; i < time.length; i++) {
						w.write(String.format(timeFormat,time[i])); 
						if ( (i+1) < time.length ) w.write(", ");
					}					
				}
				w.newLine();
				if ((null != projectNames) && (projectNames.length > 0)) {
						w.write("   Project-Names:"); w.newLine();
						for (int i=0; i < projectNames.length; i++ ) {
							w.write("      " + projectNames[i] + " At Pos: " + i);
							w.newLine();
						}
				} else {
					w.write("   Projects: Undefined"); 
				}	
				w.newLine();
			} else {
				// Example: a time format of %8.3f becomes %8s, so the Time(S) heading takes the
				// same width as the times below it.
				String hdrTime = timeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
				String hdrFormat = "   %3s %-16s " + hdrTime + "%n";
				String frmt    = "   %3d %-16s " + timeFormat  + " %n";
				w.write(String.format(hdrFormat, "Exp #", "Project-Name", "Time(S)"));
				for (int i=0; i < projectNames.length; i++ ) {
					// Experiments are numbered from 1, with each name and time taken at the same
					// index.
					w.write(String.format(frmt, i+1, projectNames[i], time[i]));
				}
				
			}
		}
		w.newLine(); w.newLine();
	}

	
	/**
	 * Put rate table into buffered writer passed to bw
	 */
	@Override
	protected void putDataFile() throws IOException {
		// Nothing is written, not even the header, when there are no rows or no model can be
		// found.
		if (null == lastDataList) return;
		if (0 == lastDataList.size()) return;
		AbstractModel rateModel = getAbstractModel();
		if (null == rateModel) return;
		
		putHeader(bw, "# Rate Table", "#     ", rateModel);
		int dataSize = 0;
		int minDataSize = 10000;
		if (null != rateModel) {
			dataSize = rateModel.getDataSize();
			minDataSize = rateModel.getMinDataSize();
		}
		String expType = rateModel.getExpType();
		if (null == expType) expType ="T1";
		
		PeakPick[] peaks = null;
		String hdrRate = rateFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
		String hdrAmp  = amplitudeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
		String hdrRateError = rateErrorFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
		String hdrAmpError  = amplitudeErrorFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
		String hdr2Frmt = "#%4s " + hdrRate  + " " + hdrRateError +" "+ hdrAmp  + " "
				                  + " "  + hdrAmpError;
		StringBuilder hdr2 = new StringBuilder(String.format(hdr2Frmt,"Key","Rate", "Error", "I(Eq)", "Error"));
		
		String frmtBase = " %4s "     + rateFormat + " " + rateErrorFormat + " " + amplitudeFormat + " " + amplitudeErrorFormat;
		String frmtErrorBase = " %4s "             + hdrRate +  " " + hdrRateError ;
		// VARS and FORMAT list the columns and their specs in the same order. When intensities are
		// shown, they are extended by one INTENSITY_n entry and one intensity spec per data point.
		StringBuilder gdbVars = new StringBuilder("VARS   KEY RATE ERROR AMPLITUDE ERROR");
		StringBuilder gdbFormat = new StringBuilder("FORMAT %4d " + rateFormat + " " + rateErrorFormat + " " 
		                                                          + amplitudeFormat + " " + amplitudeErrorFormat);
		String hdrIntensFrmt = intensityFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
		if (showIntensity) {
			String gdbIntens = " INTENSITY_%1d";
			String hdrIntens = " I(%1d)";
			String intensHdr = null;
			// Example: a data size of 3 adds INTENSITY_1 to INTENSITY_3 to VARS and headings I(1)
			// to I(3), each padded to the width of the intensity format.
			for (int i=0; i < dataSize; i++)  {
				 gdbVars.append(String.format(gdbIntens , i+1));
				 gdbFormat.append(" " + intensityFormat);
				 intensHdr = String.format(hdrIntens, i+1);
				 hdr2.append(String.format( hdrIntensFrmt, intensHdr));
				 if ((i+1) < dataSize) hdr2.append(" ");
			}		
		}
		
		
		bw.write(gdbVars.toString()); bw.newLine();
		bw.write(gdbFormat.toString()); bw.newLine(); bw.newLine();
		
		if (showIntensity) {
			double[] time =  rateModel.getTime();
			String timeFormat = rateModel.getTimeFormat();
			// The heading format is filled with blanks so that the label Time(S): falls in the
			// last heading column; the time points follow in the model's time format, separated by
			// two spaces.
			bw.write(String.format(hdr2Frmt, 
					" " , " " , " ",      " ",     "Time(S):  "));
			if (null == time) {
				bw.write("Undefined");
			} else {
				for (int i=0; i < time.length; i++) {
					bw.write(String.format(timeFormat,time[i])); 
					if ( (i+1) < time.length ) bw.write("  ");
				}					
			}
			bw.newLine();
		}
		int peaksCount = 0;
		bw.write(hdr2.toString());
		bw.newLine();
		Rate rate;
		Iterator<Rate> iter = lastDataList.iterator();
		while (iter.hasNext()) {
			rate = iter.next();
			Object key = rate.getKey();
			peaks = rate.getPeaks();
			peaksCount = rate.getPeaksCount();
			if (null == peaks) continue;
			// Rows with fewer peaks than the model's minimum data size are left out; for example,
			// with a minimum of 3, a rate holding 2 peaks is not written.
			if (peaksCount < minDataSize) continue;
			
			double value = rate.getValue();
			// The key is printed as a string in a 4-wide field; the other values follow in the
			// order rate, rate error, amplitude, amplitude error.
			bw.write(String.format(frmtBase ,key.toString(),  value,
					                         rate.getErrorEstimate(), rate.getAmplitude(),
					                         rate.getAmplitudeError()));
			if (showIntensity) {
				for (int i=0; i< peaks.length; i++) {
					bw.write(" ");
					// An empty peak slot still takes a column, written as NaN in the intensity
					// format, so later intensities keep their positions.
					if ((null == peaks) || (null == peaks[i])) {
						bw.write(String.format(intensityFormat, Double.NaN));
						 continue;
					}
					bw.write(String.format(intensityFormat, peaks[i].getIntensity()));
				}
			}
			bw.newLine();
		}

		bw.newLine();
	}

	/**
	 * Initialize the Tap for all Operations required at the start of Instantiation
	 */
	@Override
	protected void initObject() {
		// After the superclass setup, any earlier table and selector are dropped, so nothing is
		// written until putData supplies rows.
		super.initObject();
		lastDataSelector = null;
		lastDataList = null;
	}

	public void setShowIntensity(boolean value) {
		this.showIntensity = value;
	}

	public boolean isShowIntensity() {
		return showIntensity;
	}


	public Study getStudy() {
		return study;
	}


	public void setStudy(Study value) {
		this.study = value;
	}


	public void setRateFormat(String value) {
		this.rateFormat = value;
	}


	public String getRateFormat() {
		return rateFormat;
	}


	public void setRateErrorFormat(String value) {
		this.rateErrorFormat = value;
	}


	public String getRateErrorFormat() {
		return rateErrorFormat;
	}


	public void setAmplitudeFormat(String value) {
		this.amplitudeFormat = value;
	}


	public String getAmplitudeFormat() {
		return amplitudeFormat;
	}


	public void setAmplitudeErrorFormat(String value) {
		this.amplitudeErrorFormat = value;
	}


	public String getAmplitudeErrorFormat() {
		return amplitudeErrorFormat;
	}


	public void setIntensityFormat(String value) {
		this.intensityFormat = value;
	}


	public String getIntensityFormat() {
		return intensityFormat;
	}


	public void setComparator(Comparator<Rate> value) {
		this.comparator = value;
	}


	public Comparator getComparator() {
		return comparator;
	}
}
