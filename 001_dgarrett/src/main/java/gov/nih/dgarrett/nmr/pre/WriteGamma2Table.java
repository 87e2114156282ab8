/*
 * Writes a tab-style text table of Gamma2 results, one row per entry of a DataTapTreeMap, to the
 * file set through the constructors. A caller passes the map to putData, which keeps it in
 * lastDataList and calls the inherited writeFile. putDataFile then writes to the inherited writer
 * bw: a header built from the PRE model of the first entry, a VARS line and a FORMAT line, the
 * column labels, and the data rows. The showRate and showIntensity flags and the format strings
 * are read at write time, so set them before calling putData.
 */
package gov.nih.dgarrett.nmr.pre;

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

/**
 * Acts only as an output tap: reads report no data and shared channels are refused.
 */
public class WriteGamma2Table extends DataTapTextFile implements
		IDataTap {
	
	/**
	 * Each format must hold a single floating-point conversion with a precision part such as .4,
	 * because the header labels are made by rewriting that part to %s.
	 */
	protected String gamma2Format = "%10.4f";
	protected String errorFormat = "%8.4f";
	
	protected boolean showRate = false;
	protected String rateFormat = "%8.4f";
	
	protected boolean showIntensity = true;
	protected String intensityFormat = "%10.4g";
	
	
	private IDataSelector lastDataSelector = null;
	/**
	 * Set by putData and read by getAbstractModel and putDataFile; it holds the map from the most
	 * recent write.
	 */
	private DataTapTreeMap lastDataList = null;
	
	private Comparator<Gamma2> comparator = null;
	
	protected Study study = null;

	public WriteGamma2Table() {
		this((String)null,(String)null);
	}

	public WriteGamma2Table(String absolutePathAndFileName) {
		this((String)null,absolutePathAndFileName);
	}
	
	/**
	 * Either part may be null; a null file is only reported when putData is called.
	 */
	public WriteGamma2Table(String pathName, String fileName) {
		setFile(pathName,fileName);
	}

	/**
	 * No-op, because this tap keeps no file state to refresh.
	 */
	@Override
	protected void updateFile() {
	}

	@Override
	public boolean isDataAvailable(IDataSelector dataSelector) {
		// Always false, so no caller can read data back through this tap.
		return false;
	}

	@Override
	public boolean putData(IDataElements dataValues) {
		// Any other element type is refused with false and nothing is written.
		if (dataValues instanceof DataTapTreeMap) {
		  return putData((DataTapTreeMap) dataValues);
		}
		return false;
	}
	
	public boolean  putData(DataTapTreeMap dataValues) {
		if (dataValues == null)
		    throw new NullPointerException("dataValues can NOT be null");

		// A missing file is reported with whatever path and name parts were set, for example
		// "/data" + separator + "g2.tab".
		if (null == file) {
		    StringBuffer sBuff = new StringBuffer(30);
		    if (null != pathName) sBuff.append(pathName+File.separator);
		    if (null != fileName) sBuff.append(fileName);
		    throw new FileNotSetException("putData: (null == file) "+
				  sBuff.toString());
		}

		System.out.println("nmr.assignment.WriteGamma2Table.putData:  saving File "+
					   fileName);
		// Must be stored before writeFile, since putDataFile reads the rows from this field rather
		// than from an argument.
		this.lastDataList = dataValues;
		return writeFile();
	}

	@Override
	protected void openSharedChannel() throws IOException, FileNotFoundException {
		// Always throws, so this tap supports only the plain file writer.
		throw new UnsupportedOperationException(
				"Class does does support Shared Channel to File "+
				file.getPath());
	}

	@Override
	protected void getDataFile() throws IOException {
		// Does nothing

	}
	
	/**
	 * Returns the PRE model of the first entry only. When the first key is null it takes the first
	 * non-null value from the iterator instead. An empty or missing map, or all-null values, gives
	 * null.
	 */
	protected AbstractModel getAbstractModel() {
		if ((null != lastDataList) && (0 != lastDataList.size())) {
			Gamma2 gamma = null;
			Object key = lastDataList.firstKey();
			if (null == key) {
				Iterator<Gamma2> iter = lastDataList.iterator();
				while (null == gamma && iter.hasNext()) gamma = iter.next();
			} else {
			    gamma = (Gamma2) lastDataList.get(key);
			}
			if (null == gamma) return null;
			return gamma.getPreModel();
		}
		return null;
	}
	
	/**
	 * Writes the generic header lines, then the model settings and one error-estimate line per
	 * project, each line starting with prefix so the whole block reads as comments.
	 */
	private void putHeader(BufferedWriter w, String identifier, String prefix, AbstractModel preModel) throws IOException {
		putGenericHeader(w, identifier, prefix);
		if (null != preModel) {
			w.write(prefix+"PRE Model Class Name:  "+ObjectFactory.className(preModel));
			w.newLine();
			w.write(prefix+"Comment:\t"+preModel.getComment());
			w.newLine();
			w.write(prefix+"sameDeltaTime:\t"+preModel.isSameDeltaTime());
			w.newLine();
			w.write(prefix+"diaDeltaTime:\t"+preModel.getDiaDeltaTime());
			w.newLine();
			w.write(prefix+"paraDeltaTime:\t"+preModel.getParaDeltaTime());
			w.newLine();
			String[] projects = preModel.getProjects();
			String[] descr = {"Dia(t1)",
					   "Dia(t2)",
					   "Para(t1)",
					   "Para(t2)"};
			String hdFrmt = prefix+"%-32s %-11s %14s";
			// Column widths are 32, 11 and 14 characters, and the header line uses the same widths
			// so the labels line up with the values.
			String frmt = prefix+"%-32s %-11s %14.5g";
			w.write(String.format(hdFrmt,"ProjectName","Description","ErrorEstimate"));
			w.newLine();
			for (int i=0; i<projects.length; i++) {
				// The project at index i is labelled with descr[i], so the first four projects are
				// Dia(t1), Dia(t2), Para(t1) and Para(t2) in that order.
				w.write(String.format(frmt, projects[i],descr[i], preModel.getErrorEstimate(i)));
				w.newLine();
			}
		}
		// The two blank lines are written even when preModel is null, so the data block always
		// starts after a gap.
		w.newLine();
		w.newLine();	
	}

	@Override
	protected void putDataFile() throws IOException {
		// With no data, nothing is written at all, not even the header.
		if ((null == lastDataList) || (0 == lastDataList.size())) return ;
		
		AbstractModel preModel = getAbstractModel();
		
		// Write header:
		this.putHeader(bw, "# Gamma2 Table", "#     ", preModel);
		PeakPick[] peaks = null;
		// Turns a value format into a label format of the same width. For example, "%10.4f"
		// becomes "%10s" and "%8.4f" becomes "%8s", so "Value" and "Error" right-align over their
		// numbers.
		String hdrGamma = gamma2Format.replaceFirst("\\.[0-9]+[egfd]", "s");
		String hdrError = errorFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
		// write column header row:
		StringBuilder hdr2 = new StringBuilder(
		        String.format("#%4s "+hdrGamma+" "+hdrError
		        ,"Key","Value","Error"));
		
		// The key is printed with %s through toString, so keys of any type fit the 4-wide column.
		final String frmtBase = " %4s "+gamma2Format+" "+errorFormat;
		final String frmtErrorBase = " %4s "+hdrGamma+" "+hdrError;
		// VARS and FORMAT lines written before the column header row
		StringBuilder gdbVars = new StringBuilder("VARS   KEY GAMMA2 ERROR");
		StringBuilder gdbFormat = new StringBuilder("FORMAT %4d "+gamma2Format+" "+errorFormat);
		
		// Adds four rate columns. The rate errors reuse errorFormat rather than rateFormat.
		if (showRate) {
			String hdrRate = rateFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
			hdr2.append(String.format(" "+hdrRate+" "+hdrError+" "+hdrRate+" "+hdrError
			        ,"R2(Dia)","Err(Dia)","R2(Para)","Err(Para)"));
			gdbVars.append(" R2_DIA R2_DIA_ERR R2_PARA R2_PARA_ERR");
			gdbFormat.append(" "+rateFormat+" "+errorFormat+" "+rateFormat+" "+errorFormat);
		}
		if (showIntensity) {
			String hdrIntens = intensityFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
			if (null != preModel) preModel.getDataSize();
			String frmt = " "+hdrIntens+" "+hdrIntens+" "+hdrIntens+" "+hdrIntens;
			hdr2.append(String.format(frmt,"Dia(t1)","Dia(t2)","Para(t1)","Para(t2)"));
			gdbVars.append(" DIA_t1 DIA_t2 PARA_t1 PARA_t2");
			gdbFormat.append(" "+intensityFormat+" "+intensityFormat+" "+intensityFormat+" "+intensityFormat);
		}
		// The order is: VARS, FORMAT, a blank line, then the "#"-prefixed label row.
		bw.write(gdbVars.toString());
		bw.newLine();
		bw.write(gdbFormat.toString());
		bw.newLine();
		// resume standard column label:
		bw.newLine();
		bw.write(hdr2.toString());
		bw.newLine();
		
		Gamma2 gamma2;
		Object key;
		Iterator<Gamma2> iter = lastDataList.iterator();
		while (iter.hasNext()) {
			gamma2 = iter.next();
			key = gamma2.getKey();
			peaks = gamma2.getPeaks();
			// A row is skipped when there are no peaks, fewer than four, or all of the first four
			// are null. A row with some null peaks is still written.
			if ((null == peaks) || (peaks.length < 4) ||    // Neither rates nor intensities will be printed
				(
					(null == peaks[0]) &&
					(null == peaks[1]) &&
					(null == peaks[2]) &&
					(null == peaks[3])
				)
			)
			{
				continue;
			}
			
		    bw.write(
		    		String.format(frmtBase,
		    		  key.toString(),
		    		  gamma2.getValue(),
		    		  gamma2.getErrorEstimate()
		    		)
		    );
		    if (showRate) {
		    	bw.write(" ");
		    	// These values use the same column order as the labels: dia rate, dia error, para
		    	// rate, para error.
		    	bw.write(String.format(rateFormat,gamma2.getDiaRate()));
		    	bw.write(" ");
		    	bw.write(String.format(errorFormat, gamma2.getDiaRateError()));
		    	bw.write(" ");
		    	bw.write(String.format(rateFormat,gamma2.getParaRate()));
		    	bw.write(" ");
		    	bw.write(String.format(errorFormat, gamma2.getParaRateError()));
		    }
		    if (showIntensity) {
		    	int i=0;
		    	// Writes one intensity column per array entry. A null peak prints NaN, so the
		    	// columns stay aligned.
		    	for (i=0; i<peaks.length; i++){
		    		bw.write(" ");
		    		if ((null  != peaks) && (null != peaks[i])) {
		    		    bw.write(String.format(intensityFormat,peaks[i].getIntensity()));
		    		} else {
		    			bw.write(String.format(intensityFormat,Double.NaN));
		    		}
		    	}
		    }
		    bw.newLine();
		}
		// A trailing blank line ends the table block.
		bw.newLine();
	}

	@Override
	protected void initObject() {
		super.initObject();
	}

	public void setShowRate(boolean showRate) {
		// Takes effect on the next putData, since putDataFile reads the flag then.
		this.showRate = showRate;
	}

	public boolean isShowRate() {
		return showRate;
	}

	public void setShowIntensity(boolean showIntensity) {
		this.showIntensity = showIntensity;
	}

	public boolean isShowIntensity() {
		return showIntensity;
	}

	public Study getStudy() {
		return study;
	}

	public void setStudy(Study study) {
		this.study = study;
	}

	/**
	 * Changing a format also changes the header label widths, because putDataFile derives them
	 * from it.
	 */
	public void setGamma2Format(String gamma2Format) {
		this.gamma2Format = gamma2Format;
	}

	public String getGamma2Format() {
		return gamma2Format;
	}

	public void setErrorFormat(String errorFormat) {
		this.errorFormat = errorFormat;
	}

	public String getErrorFormat() {
		return errorFormat;
	}

	public void setRateFormat(String rateFormat) {
		this.rateFormat = rateFormat;
	}

	public String getRateFormat() {
		return rateFormat;
	}

	public void setIntensityFormat(String intensityFormat) {
		this.intensityFormat = intensityFormat;
	}

	public String getIntensityFormat() {
		return intensityFormat;
	}

	public void setComparator(Comparator<Gamma2> comparator) {
		this.comparator = comparator;
	}

	public Comparator getComparator() {
		return comparator;
	}
}
