/*
 * Writes a set of ProfilePeaks rows to a text file as a commented header followed by a column
 * table. putData stores the given map in lastDataList and then calls writeFile. putDataFile, the
 * base class output hook, reads that map back and writes to bw. The series model of the first
 * stored profile supplies the header data, the Independent that labels columns and the Dependent
 * that selects intensities, ratios or rates. The tap only writes: isDataAvailable returns false
 * and opening a shared channel throws.
 */
package gov.nih.dgarrett.nmr.expSeries;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.data.Independent;
import gov.nih.dgarrett.jecand.graphics.dialog.ExpSeriesStudyPanel;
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

public class WriteProfileTable extends DataTapTextFile implements IDataTap {
	
	private IDataSelector lastDataSelector = null;
    /**
     * The map from the most recent putData call. getSeriesModel and putDataFile read it, and
     * initObject clears it.
     */
    private DataTapTreeMap lastDataList = null;
    
    private Comparator<ProfilePeaks> comparator = null;
        
    protected Study study = null;
    
    public WriteProfileTable() {
        this((String) null,(String) null);
    }

    public WriteProfileTable(String file) {
        this((String) null, file);
    }

    public WriteProfileTable(String directory, String filename) {
        setFile(directory, filename);
    }

	@Override
	protected void updateFile() {
	}

	@Override
	public boolean isDataAvailable(IDataSelector dataSelector) {
		return false;
	}

	@Override
	public boolean putData(IDataElements dataValues) {
        // Only a DataTapTreeMap is written; any other collection type returns false without
        // touching the file.
        if (dataValues instanceof DataTapTreeMap) {
            return putData((DataTapTreeMap) dataValues);
        }
        else return false;
	}
    
	public boolean putData(DataTapTreeMap dataValues) {
        if (dataValues == null) throw new NullPointerException("dataValues can NOT be null"); //$NON-NLS-1$
        // With no file set, the exception message names whatever path and file name parts are
        // known, to help locate the missing setting.
        if (null == file) {
            StringBuffer sBuff = new StringBuffer(30);
            if (null != pathName) sBuff.append(pathName + File.separator);
            if (null != fileName) sBuff.append(fileName);
            throw new FileNotSetException("putData: (null == file) " + sBuff.toString()); //$NON-NLS-1$
        }
        System.out.println("nmr.assignment.WriteProfileTable.putData:  saving File " + fileName);
        // The map must be stored before writeFile runs, because putDataFile reads lastDataList
        // rather than taking the data as an argument.
        lastDataList = dataValues;
		return(writeFile());
	}
    
	@Override
	protected void openSharedChannel() throws IOException, FileNotFoundException {
        throw new UnsupportedOperationException("Class does does support Shared Channel to File " + file.getPath()); //$NON-NLS-1$
	}

	@Override
	protected void getDataFile() throws IOException {
        // Not used in WriteProfileTable()

	}

    /**
     * Returns the data model of the first profile, or null for an empty map. The profile's data
     * model must be a SeriesModel, or the cast at the end throws ClassCastException.
     */
    protected SeriesModel getSeriesModel() {
        
        if ((null == lastDataList) || (0 == lastDataList.size()) ) return null;
        
        Object key;
        ProfilePeaks profile = null;

        key = lastDataList.firstKey();

        // When the first key is null, the iterator is used instead, and the first non-null profile
        // it yields is taken.
        if (null == key) {
            Iterator<ProfilePeaks> iter = lastDataList.iterator();
            while ((null == profile) && (iter.hasNext())) {
                profile = iter.next();
            }
        }
        else {
            profile = (ProfilePeaks) lastDataList.get(key);      
        }
        
        if (null == profile) return null;

        return (SeriesModel) profile.getDataModel();
    }
    
	
	/**
	 * Every exit path ends with two blank lines, so the table that follows is set apart even when
	 * the model or its independent is missing.
	 */
	private void putHeader(BufferedWriter w, String identifier, String prefix, SeriesModel seriesModel) throws IOException {
	    
        putGenericHeader(w, identifier, prefix);        
        
        if (null == seriesModel) {
            w.newLine();
            w.newLine();
            return;
        }
       
        String expType = seriesModel.getExpType();
        
        // A model with no experiment type is labelled with the panel's default series type.
        if (null == expType) expType = ExpSeriesStudyPanel.SERIES_TYPE;

        w.write(prefix + "Exp. Type:\t" + expType); //$NON-NLS-1$
        w.newLine();
        
        w.write(prefix + "ProfilePeaks Model Class:  " + ObjectFactory.className(seriesModel)); //$NON-NLS-1$
        w.newLine();

        w.write( prefix + "Comment:\t" + seriesModel.getComment()); //$NON-NLS-1$
        w.newLine();
 
        // If no independent then exit
        Independent independent = seriesModel.getIndependent();
        if (null == independent) {
            w.newLine();
            w.newLine();
            return;
        }
        
        String indFormat = independent.getFormat();
        double[] values = independent.getValues();
        String nameUnits = independent.getNameUnits();
        String[] projectNames = seriesModel.getProjects();
        
        // If independent position info exits write it out
        if ((null != values) &&(values.length > 0) &&
        	(null != projectNames) &&
        	(projectNames.length > 0) &&
        	(projectNames.length == values.length) ) {
        	
            // Turns the numeric format into a string format of the same width so the header lines
            // up with the values; for example, "%10.3f" becomes "%10s".
            String hdrInd = indFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
            
            String hdrFormat = "   %3s %-25s " + hdrInd + "%n";
            String frmt = "   %3d %-25s " + indFormat + " %n";
            
            w.write(String.format(hdrFormat, "Exp", "   Project-Name", nameUnits));

            for(int i=0; i < projectNames.length; i++) {
                // Experiments are numbered from 1, while the values and project names are read
                // from index 0.
                w.write(String.format(frmt, i+1, projectNames[i], values[i]));
            }
        }
        else {
        	// Either values or projectNames not defined. So write what we can.
            w.write("   " +  nameUnits + ": "); //$NON-NLS-1$ //$NON-NLS-2$
            
            // Fallback when values and project names are missing or differ in count: values are
            // printed comma-separated and each project name is listed with its array index.
            if (null == values) w.write("Undefined");
            else {
                for(int i=0; i < values.length; i++) {
                    w.write(String.format(indFormat, values[i]));
                    if ((i+1) < values.length) {
                        w.write(", ");
                    }
            	}
            }
            w.newLine();
            
            if ((null != projectNames) && (projectNames.length > 0)) {
                w.write("   Project-Names:");
                w.newLine();
                for(int i=0; i < projectNames.length; i++) {
                    w.write("      " + projectNames[i] + " At Pos: " + i);
                    w.newLine();
                }
            }
            else {
            	w.write("   Projects: Undefined");
            }
            w.newLine();
        }
        
        w.newLine();
        w.newLine();
    }

	@Override
	protected void putDataFile() throws IOException {
        
        // Nothing is written, not even a header, when there is no data or no series model.
        if ((null == lastDataList) || (0 == lastDataList.size()) ) return;
                
        SeriesModel seriesModel = getSeriesModel();
        if (null == seriesModel) return;
        
        putHeader(bw, "# ProfilePeaks Table","#     ", seriesModel);
        
        Dependent dependent = seriesModel.getDependent();
        Independent independent = seriesModel.getIndependent();
        
        // By this point the header has already been written, so a model without a dependent or an
        // independent produces a file with a header and no table.
        if ((null == dependent) || (null == independent)) return;
        
        // dataCount sets the number of value column names; each data row instead writes as many
        // values as getUserValues returns.
        int dataCount = independent.getCount();

        ProfilePeaks profile = null;
        PeakPick[] peaks = null;
                
        Object key;
        double value = Double.NaN;
        double  initValue = Double.NaN;
        Iterator<ProfilePeaks> iter;

        String nameUnits = independent.getNameUnits();

        String hdr2Frmt = "#%4s ";
        StringBuilder hdr2 = new StringBuilder(String.format(hdr2Frmt, "Key"));
        String frmtBase = " %4s ";

        StringBuilder gdbVars = new StringBuilder("VARS   KEY ");
        StringBuilder gdbFormat = new StringBuilder("FORMAT %4d ");

        String expFormat = dependent.getFormat();
        String initFormat = dependent.getInitFormat();
        String expValueType = dependent.getTableValueType();
        String initValueType = dependent.getInitValueType();
        
        // The Io column for initial intensity is shown only when the dependent's initial value
        // type is INTENSITY.
        boolean showInitValue = (null != initValueType) && (Dependent.INTENSITY.equals(initValueType));
        boolean showExpValue = (null != expValueType) && (!Dependent.NOVALUE.equals(expValueType));
        boolean showExpRatio = (null != expValueType) && expValueType.equals(Dependent.INTENS_RATIO);
        boolean showExpRate  = (null != expValueType) && expValueType.equals(Dependent.RATE);

        // Same width-preserving conversion as in putHeader, used for the Io column heading.
        String hdrInitFrmt = initFormat.replaceFirst("\\.[0-9]+[egfd]", "s");

        if (showInitValue) {
        	String gdbIntens = null;
            if (initValueType.equals(Dependent.INTENSITY)) {
                gdbIntens = " INTENSITY_0";
            	gdbVars.append(gdbIntens);
            	gdbFormat.append(" " + initFormat);
                hdr2.append(String.format(hdrInitFrmt, "Io "));
            }            
        }
        
        int valueStart = 0;
        // Rates skip the first experiment because getModelValues uses slot 0 as the reference.
        // With dataCount 5, the columns are Rate_2 to Rate_5, four columns, matching the four
        // values per row.
        if (showExpRate) valueStart = 1;

        String hdrExpFrmt = expFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
        if (showExpValue) {
        	String intensHdr = null; 
        	String gdbIntens;
        	String hdrIntens;        	
        	if (showExpRatio) {
                gdbIntens = " INTENS_RATIO_%1d";
                hdrIntens = " I(%1d)/Io";        		
        	}
        	else if (showExpRate) {
                gdbIntens = " Rate_%1d";
                hdrIntens = " R(%1d)";        		
        	}
        	else {
                gdbIntens = " INTENSITY_%1d";
                hdrIntens = " I(%1d)";
        	}
            // For a ratio table with dataCount 3, this adds variables INTENS_RATIO_1 to
            // INTENS_RATIO_3 and headings I(1)/Io to I(3)/Io, each with expFormat in the FORMAT
            // line.
            for(int i=valueStart; i < dataCount; i++) {
                gdbVars.append(String.format(gdbIntens, i + 1));
                gdbFormat.append(" " + expFormat);
		        intensHdr = String.format(hdrIntens, i + 1);
                hdr2.append(String.format(hdrExpFrmt, intensHdr));
                if ((i + 1) < dataCount) {
                    hdr2.append(" ");
                }
            }
        }
        bw.write(gdbVars.toString());
        bw.newLine();
        
        bw.write(gdbFormat.toString());
        bw.newLine();
        
        bw.newLine();
        
        // The line of independent values sits above the column headings: values[0] goes under Io,
        // and values from valueStart on go under the value columns.
        if (showInitValue || showExpValue) {
            double[] values = independent.getValues();
            bw.write(String.format(hdr2Frmt, nameUnits + ": "));
            if (null == values) {
                bw.write("Undefined");
            }
            else {
                if (showInitValue) {
                    bw.write(String.format(initFormat, values[0]));
                    bw.write("  ");
                }
                if (showExpValue) {
                	for(int i=valueStart; i < values.length; i++) {
                        bw.write(String.format(expFormat, values[i]));
                        if ((i + 1) < values.length) {
                            bw.write("  ");
                        }
                }
            }
            }
            bw.newLine();
        }
        
        bw.write(hdr2.toString());
        bw.newLine();
        
        iter = lastDataList.iterator();
        while (iter.hasNext()) {
            profile = iter.next();
            key = profile.getKey();

            // Rows use the same value type that chose the column names, so the headings and values
            // agree.
            double[] yValues = profile.getUserValues(expValueType);
                
            peaks = profile.getPeaks();
            // A non-null result implies the profile has a non-empty peak array, because every
            // value path in getUserValues returns null otherwise, so peaks[0] is in range.
            // Profiles without values are skipped.
            if (null != yValues) {
                bw.write(String.format(frmtBase, key.toString()));
                
                if (null == peaks[0]) initValue = Double.NaN;
                else                  initValue = peaks[0].getIntensity();
                
                if (showInitValue) {
                    bw.write(" ");
                    bw.write(String.format(initFormat, initValue));
                }
                
                if (showExpValue) {
                for (int i = 0; i < yValues.length; i++) {
                    bw.write(" ");
                            bw.write(String.format(expFormat, yValues[i]));
                }
                }
                bw.newLine();
            }
        }
        bw.newLine();
	}
    
    @Override
    protected void initObject() {
        // Resetting lastDataList means a reused writer cannot write the previous call's data
        // again.
        super.initObject();
        lastDataSelector = null;
        lastDataList = null;
    }
    
    public Study getStudy() {
    	return study;
    }
    
    public void setStudy(Study value) {
    	study = value;
    }
    
    public void setComparator(Comparator<ProfilePeaks> value) {
    	comparator = value;
    }
    
    public Comparator getComparator() {
    	return comparator;
    }
}
