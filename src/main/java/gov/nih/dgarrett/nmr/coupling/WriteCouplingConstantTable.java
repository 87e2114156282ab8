/*
 * Writes a table of coupling constants to the file set on this writer. putData checks its input
 * and the file, stores the map in lastDataList, and returns the result of the inherited writeFile.
 * putDataFile overrides the parent's data step and writes to the parent's writer bw. It writes a
 * '#'-prefixed header block with a citation and the model's settings, then VARS and FORMAT lines
 * describing the columns. After that come a column-title row and one row per coupling: key, value,
 * error and, optionally, one intensity per peak. Title widths come from the numeric formats, so
 * titles line up with the data.
 */
package gov.nih.dgarrett.nmr.coupling;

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

public class WriteCouplingConstantTable extends WriteProfileTable implements IDataTap {
    /**
     * Title of the value column in the column-title row.
     */
    protected String valueColumn = "Coupling";
    /**
     * Titles for the first intensity columns, in peak order; later columns fall back to numbered
     * titles.
     */
    protected String[] intensityColumns = {"Ref.","Atten."};
    /** Creates a new instance of WriteCouplingConstantTable */
    public WriteCouplingConstantTable() {
        // Passes nulls to setFile, so putData throws FileNotSetException for as long as file stays
        // null.
        this((String) null, (String) null);
    }

    public WriteCouplingConstantTable(String file) {
        this((String) null, file);
    }

    public WriteCouplingConstantTable(String directory, String filename) {
        super();
        // Marks the table as writable.
        readOnly = false;

        setFile(directory, filename);
    }

    /**
     * Throws NullPointerException on a null map and FileNotSetException when no file is set. That
     * message carries whichever of pathName and fileName exist. Otherwise it keeps the map and
     * returns whatever writeFile reports.
     */
    public boolean putData(DataTapTreeMap dataValues) {
        if (null == dataValues) {
            throw new NullPointerException("dataValues can NOT be null");
        }

        if (null == file) {
            StringBuffer sBuff = new StringBuffer(30);
            if (null != pathName) {
                sBuff.append(pathName + File.separator);
            }
            if (null != fileName) {
                sBuff.append(fileName);
            }
            throw new FileNotSetException("putData: (null == file) " + sBuff.toString());
        }

        System.out.println("nmr.assignment.WriteCouplingConstantTable.putData:  saving File " + fileName);

        // putDataFile reads the rows from this field, so it must be set before writeFile runs.
        this.lastDataList = dataValues;
        return writeFile();
    }

    /**
     * Writes the generic header, then the citation and, when a model is given, its type, class,
     * comment, dephasing time and project list. Every line starts with prefix so readers treat it
     * as a comment.
     */
    private void putHeader(BufferedWriter w, String identifier, String prefix, AbstractCouplingModel couplingModel) throws IOException {
        putGenericHeader(w, identifier, prefix);
        w.write(prefix + "Reference:");
        w.newLine();
        w.write(prefix + "   N.C. Fitzkee and A. Bax  J. Biol NMR (2010)");
        w.newLine();
        w.write(prefix + "        Facile measurement of 1H-15N residual dipolar couplings");
        w.newLine();
        w.write(prefix + "        in larger perdeuterated proteins.");
        w.newLine();
        w.write(prefix + "        http://dx.doi.org/10.1007/s10858-010-9441-9");
        w.newLine();
        w.newLine();
        if (null != couplingModel) {
            String expType = couplingModel.getExpType();
            if (null == expType) {
                expType = "Unknown";
            }
            w.write(prefix + "Exp. Type:\t" + expType);
            w.newLine();
            w.write(prefix + "CouplingConstant Model Class:  " + ObjectFactory.className(couplingModel));
            w.newLine();
            w.write(prefix + "Comment:\t" + couplingModel.getComment());
            w.newLine();
            String timeFormat = couplingModel.getTimeFormat();
            double time = couplingModel.getTime();
            // timeFormat must accept one double, for example "%.3f"; a mismatched format makes
            // String.format throw.
            w.write(prefix + "Dephasing Time(S):  " + String.format(timeFormat, time));
            w.newLine();

            String[] projectNames = couplingModel.getProjects();
            if ((null != projectNames) && (projectNames.length > 0)) {
                w.write(prefix + "   Project-Names:");
                w.newLine();
                for (int i = 0; i < projectNames.length; i++) {
                    // The position printed is the project's index in the model's array, the same
                    // index the data columns follow.
                    w.write(prefix + "      " + projectNames[i] + " At Pos: " + i);
                    w.newLine();
                }
            } else {
                w.write(prefix + "   Projects: Undefined");
            }
        }
        w.newLine();
        w.newLine();

    }

    @Override
    protected void putDataFile() throws IOException {
        // A null or empty map writes nothing, not even the header.
        if ((null == lastDataList) || (0 == lastDataList.size())) {
            return;
        }
        AbstractCouplingModel couplingModel = null;
        // The cast throws ClassCastException if the series model is not an AbstractCouplingModel;
        // a null model or dependent also writes nothing.
        couplingModel = (AbstractCouplingModel) getSeriesModel();
        if (null == couplingModel) {
            return;
        }
        CouplingDependent couplingDependent = null;
        couplingDependent = (CouplingDependent) couplingModel.getDependent();
        if (null == couplingDependent) {
            return;
        }

        this.putHeader(bw, "# CouplingConstant Table", "#     ", couplingModel);

        String couplingFormat = couplingDependent.getFormat();
        String couplingErrorFormat = couplingDependent.getErrorFormat();
        boolean showIntensity = couplingDependent.isShowIntensityOnTable();
        String intensityFormat = couplingDependent.getIntensityFormat();

        int dataSize = 0;
        int minDataSize = 10000;
        if (null != couplingModel) {
            dataSize = couplingModel.getDataSize();
            // minDataSize is the fewest peaks a coupling needs before its row is written.
            minDataSize = couplingModel.getMinDataSize();
        }
        String expType = couplingModel.getExpType();
        if (null == expType) {
            expType = "Coupling";
        }

        PeakPick[] peaks = null;

        // Turns a numeric format into a string format of the same width, for example "%8.4f" into
        // "%8s", so titles align with values. The formats must carry a precision such as ".4".
        // Without one, for example "%8f", nothing is replaced, and formatting a title string with
        // it throws.
        String hdrCoupling = couplingFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
        String hdrCouplingError = couplingErrorFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
        // The leading '#' takes the place of the space that starts each data row, so the key title
        // has the same four-character width.
        String hdr2Frmt = "#%4s " + hdrCoupling + " " + hdrCouplingError;

        StringBuilder hdr2 = new StringBuilder(String.format(hdr2Frmt, "Key", valueColumn, "Error"));
        String frmtBase = " %4s " + couplingFormat + " " + couplingErrorFormat;
        // gdbVars and gdbFormat build the VARS and FORMAT lines that name the columns and their
        // printf formats.
        StringBuilder gdbVars = new StringBuilder("VARS   KEY RATE ERROR");
        StringBuilder gdbFormat = new StringBuilder("FORMAT %4d " + couplingFormat + " " + couplingErrorFormat);

        String hdrIntensFrmt = intensityFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
        if (showIntensity) {
            String gdbIntens = " INTENSITY_%1d";
            // Adds one intensity column per data point, numbered from 1. The titles come from
            // intensityColumns[i]; points beyond its entries are titled with their number.
            for (int i = 0; i < dataSize; i++) {
                gdbVars.append(String.format(gdbIntens, i + 1));
                gdbFormat.append(" " + intensityFormat);
                hdr2.append(String.format(hdrIntensFrmt, (i < intensityColumns.length) ? intensityColumns[i] : "Int." + (i + 1)));
                // The separator goes only between intensity titles, so the title row has no
                // trailing space.
                if (i + 1 < dataSize) {
                    hdr2.append(" ");
                }

            }
        }
        bw.write(gdbVars.toString());
        bw.newLine();
        bw.write(gdbFormat.toString());
        bw.newLine();
        bw.newLine();

        int peaksCount = 0;

        bw.write(hdr2.toString());
        bw.newLine();
        CouplingConstant coupling;
        Iterator<CouplingConstant> iter = lastDataList.iterator();
        while (iter.hasNext()) {
            coupling = iter.next();
            Object key = coupling.getKey();

            peaks = coupling.getPeaks();
            peaksCount = coupling.getPeaksCount();
            // Skips couplings with no peak array or too few peaks. For example, with minDataSize
            // 2, a coupling with one peak is left out.
            if ((null == peaks) || (peaksCount < minDataSize)) {
                continue;
            }

            double value = coupling.getValue();

            // The key must be non-null, since toString is called on it.
            bw.write(String.format(frmtBase, key.toString(), value, coupling.getErrorEstimate()));
            if (showIntensity) {
                // Intensity columns follow this coupling's own peaks.length. A missing peak prints
                // NaN in the intensity format, so its column is still filled.
                for (int i = 0; i < peaks.length; i++) {
                    bw.write(" ");
                    if ((null != peaks) && (null != peaks[i])) {
                        bw.write(String.format(intensityFormat, peaks[i].getIntensity()));
                    }
                    else {
                        bw.write(String.format(intensityFormat, Double.NaN));
                    }
                }
            }
            bw.newLine();
        }
        bw.newLine();
    }

    public void setReadOnly(boolean value) {
        readOnly = false;
    }

    public void setValueColumn(String value) {
        valueColumn = value;
    }

    public String getValueColumn() {
        return valueColumn;
    }

    /**
     * Stores the given array itself, so later changes to it alter the titles.
     */
    public void setIntensityColumns(String[] value) {
        intensityColumns = value;
    }

    public String[] getIntensityColumns() {
        return intensityColumns;
    }
}
