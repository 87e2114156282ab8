/*
 * A write-only data tap that receives a DataTapTreeMap of ProfilePeaks, remembers it in
 * lastDataList and writes it out as a text table. putData checks that a file is set, stores the
 * list and then calls writeFile. The putDataFile override builds the content in order: a
 * '#'-prefixed header taken from the SeriesModel of the first profile, VARS and FORMAT lines that
 * describe the columns, the independent values, the column labels, and one row per profile. Which
 * columns appear depends on the Dependent's table and init value types. Reading, data availability
 * and shared channels are not offered. initObject clears the remembered data.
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

  /**
   * Property: The last data selector; cleared by initObject().
   */
  protected transient IDataSelector lastDataSelector = null;

  /**
   * Property: The datalist last passed to putData().
   */
  protected transient DataTapTreeMap lastDataList = null;

  protected Comparator<ProfilePeaks> comparator = null;
  protected Study study = null;

  public WriteProfileTable() {
    this((String) null, (String) null);
  }

  public WriteProfileTable(String file) {
    this((String) null, file);
  }

  public WriteProfileTable(String directory, String filename) {
    this.setFile(directory, filename);
  }

  @Override
  protected void updateFile() {
  }

  /**
   * isDataAvailable: this write-only DataTap never has data available.
   * 
   * @param dataSelector
   *          IDataSelector
   * @return boolean always false
   */
  @Override
  public boolean isDataAvailable(IDataSelector dataSelector) {
    return false;
  }

  /**
   * 
   * putData: the data must be in the form of a DataTapTreeMap; it is then
   * handled the same as putData(DataTapTreeMap dataValues).
   * 
   * @param dataValues
   *          IDataElement
   * @return boolean false if dataValues is not a DataTapTreeMap
   */
  @Override
  public boolean putData(IDataElements dataValues) {
    // instanceof is false for null, so a null argument returns false here, while the typed
    // overload throws.
    if (dataValues instanceof DataTapTreeMap) {
      return putData((DataTapTreeMap) dataValues);
    }
    return false;
  }

  /**
   * putData: store the datalist and write it to the file.
   * 
   * 
   * @param dataValues
   *          DataTapTreeMap datalist provided by profile model
   * @return boolean
   */
  public boolean putData(DataTapTreeMap dataValues) {
    if (dataValues == null) {
      throw new NullPointerException("dataValues can NOT be null");
    }

    // The path text is assembled only for the exception message; either part may be absent.
    if (null == file) {
      StringBuffer sBuff = new StringBuffer(30);
      if (null != pathName)
        sBuff.append(pathName + File.separator);
      if (null != fileName)
        sBuff.append(fileName);

      throw new FileNotSetException("putData: (null == file) " + sBuff.toString());
    }

    System.out.println("nmr.assignment.WriteProfileTable.putData:  saving File " + fileName);
    // The list must be stored before writeFile, because putDataFile and getSeriesModel read
    // lastDataList rather than taking a parameter.
    this.lastDataList = dataValues;
    return writeFile();
  }

  @Override
  protected void openSharedChannel() throws IOException, FileNotFoundException {

    throw new UnsupportedOperationException(
        "Class does does support Shared Channel to File " + file.getPath());
  }

  /**
   * getDataFile: reading is not supported; does nothing.
   * 
   */
  @Override
  protected void getDataFile() throws IOException {
  }

  protected SeriesModel getSeriesModel() {
    ProfilePeaks profile = null;
    if (null == lastDataList || 0 == lastDataList.size())
      return null;
    // Normally the model comes from the profile under the first key. When that key is null, the
    // loop instead takes the first non-null profile in iteration order.
    Object key = lastDataList.firstKey();
    if (null == key) {
      // take the first non-null profile
      Iterator<ProfilePeaks> iter = lastDataList.iterator();
      while (null == profile && iter.hasNext()) {
        profile = iter.next();
      };
    } else {
      profile = (ProfilePeaks) this.lastDataList.get(key);
    }

    if (null == profile) {
      return null;
    }

    // Throws ClassCastException if the profile's data model is not a SeriesModel.
    return (SeriesModel) profile.getDataModel();
  }

  private void putHeader(BufferedWriter bw, String identifier, String prefix,
      SeriesModel seriesModel) throws IOException {

    String[] projectNames = null;
    Independent independent = null;
    double[] values;

    // put a standard generalized header
    putGenericHeader(bw, identifier, prefix);

    // Without a model, only the generic header and two blank lines are written.
    if (null == seriesModel) {
      bw.newLine();
      bw.newLine();
      return;
    }
    String expType = seriesModel.getExpType();
    if (null == expType) {
      // A missing experiment type is reported as the study panel's default series type.
      expType = ExpSeriesStudyPanel.SERIES_TYPE;
    }
    bw.write(prefix + "Exp. Type:\t" + expType);
    bw.newLine();
    bw.write(prefix + "ProfilePeaks Model Class:  " + ObjectFactory.className(seriesModel));
    bw.newLine();
    bw.write(prefix + "Comment:\t" + seriesModel.getComment());
    bw.newLine();

    independent = seriesModel.getIndependent();
    if (null == independent) {
      bw.newLine();
      bw.newLine();
      return;
    }

    // Get and write the data values of the seriesModel
    String indFormat = independent.getFormat();
    values = independent.getValues();
    String nameUnits = independent.getNameUnits();
    projectNames = seriesModel.getProjects();

    // The numbered table needs exactly one project name per independent value. Otherwise the
    // values go on one comma-separated line, followed by the list of project names.
    if (null != values && values.length > 0 && null != projectNames && projectNames.length > 0
        && projectNames.length == values.length) {
      // Turns the value format into a string format of the same width for the header cell;
      // "%12.6g" becomes "%12s".
      String hdrInd = indFormat.replaceFirst("\\.[0-9]+[egfd]", "s");

      String hdrFormat = "   %3s %-25s " + hdrInd + "%n";
      String frmt = "   %3d %-25s " + indFormat + " %n";

      bw.write(String.format(hdrFormat, "Exp", "   Project-Name", nameUnits));
      for (int i = 0; i < projectNames.length; i++) {
        bw.write(String.format(frmt, i + 1, projectNames[i], values[i]));
      }
    } else {
      bw.write("   " + nameUnits + ": ");
      if (null == values) {
        bw.write("Undefined");
      } else {
        for (int i = 0; i < values.length; i++) {
          bw.write(String.format(indFormat, values[i]));
          if (i + 1 < values.length) {
            bw.write(", ");
          }
        }
      }
      bw.newLine();

      if (null != projectNames && projectNames.length > 0) {
        bw.write("   Project-Names:");
        bw.newLine();
        for (int i = 0; i < projectNames.length; i++) {
          // The position written here is the array index, not a projectMap lookup.
          bw.write("      " + projectNames[i] + " At Pos: " + i);
          bw.newLine();
        }
      } else {
        bw.write("   Projects: Undefined");
      }
      bw.newLine();
    }

    bw.newLine();
    bw.newLine();
  }

  @Override
  protected void putDataFile() throws IOException {
    // With no stored data, nothing at all is written, not even the header.
    if (null == lastDataList || 0 == lastDataList.size()) {
      return;
    }

    SeriesModel seriesModel = getSeriesModel(); //ProfilePeak's IDataModel
    if (null == seriesModel) {
      return;
    }
    putHeader(bw, "# ProfilePeaks Table", "#     ", seriesModel);

    Dependent dependent = seriesModel.getDependent();
    Independent independent = seriesModel.getIndependent();
    // Without a dependent or independent, the file ends after the header.
    if (null == dependent || null == independent) {
      return;
    }
    Iterator<ProfilePeaks> iter = lastDataList.iterator();

    //VARS    KEY value0  value1...
    //FORMAT  %4d %12.6g %12.6g ...
    //key io i1 i2 i3 i4 ...
    String frmtBase = " %4s ";
    // The VARS and FORMAT lines list the columns in row order: the key, then the optional initial
    // intensity, then one entry per experiment value.
    StringBuilder gdbVars = new StringBuilder("VARS   KEY ");
    StringBuilder gdbFormat = new StringBuilder("FORMAT %4d ");
    String hdr2Frmt = "#%4s ";
    int dataCount = independent.getCount();
    ProfilePeaks profile;
    Object key;
    double[] yValues;
    double value = Double.NaN, initValue = Double.NaN;
    PeakPick peaks[] = null;

    String nameUnits = independent.getNameUnits();

    StringBuilder hdr2 = new StringBuilder(String.format(hdr2Frmt, "Key"));
    // intensity format * row of values
    String expFormat = dependent.getFormat();
    String initFormat = dependent.getInitFormat();
    String indVal = "";

    // a NOVALUE type suppresses output of that value
    String expValueType = dependent.getTableValueType();
    String initValueType = dependent.getInitValueType();
    // Only the INTENSITY init type has a declared column. A null or NOVALUE table type turns its
    // columns off; RATIO and RATE only change the column labels and names.
    boolean showInitValue = (null != initValueType && Dependent.INTENSITY.equals(initValueType)) ? true
        : false, showExpValue = (null != expValueType && !Dependent.NOVALUE.equals(expValueType))
        ? true
        : false, showExpRatio = (null != expValueType && expValueType
        .equals(Dependent.INTENS_RATIO)) ? true : false, showExpRate = (null != expValueType && expValueType
        .equals(Dependent.RATE)) ? true : false;

    // The width-preserving header format for the initial value column; this line needs a non-null
    // init format.
    String hdrInitFrmt = initFormat.replaceFirst("\\.[0-9]+[egfd]", "s");

    // Initial value column
    if (showInitValue) {
      String gdbIntens = null;

      if (initValueType.equals(Dependent.INTENSITY)) {
        gdbVars.append(" INTENSITY_0");
        gdbFormat.append(" " + initFormat);
        hdr2.append(String.format(hdrInitFrmt, "Io "));
      }
    }// showInitValue

    int valueStart = 0;
    // For a RATE table, the first independent point gets no column label or listed value. With
    // dataCount 5, the labels run R(2) to R(5).
    if (showExpRate) {
      valueStart = 1;
    }
    String hdrExpFrmt = expFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
    if (showExpValue) {
      String gdbIntens = null, hdrIntens = null, intensHdr = null;

      if (showExpRatio) {
        gdbIntens = " INTENS_RATIO_%1d";
        hdrIntens = " I(%1d)/Io";
      } else if (showExpRate) {
        gdbIntens = " Rate_%1d";
        hdrIntens = " R(%1d)";
      } else {
        gdbIntens = " INTENSITY_%1d";
        hdrIntens = " I(%1d)";
      }

      for (int i = valueStart; i < dataCount; i++) {
        // Column numbers are 1-based, so i = 0 gives INTENSITY_1 or INTENS_RATIO_1.
        indVal = String.format(gdbIntens, i + 1);
        gdbVars.append(indVal);

        gdbFormat.append(" " + expFormat);

        intensHdr = String.format(hdrIntens, i + 1);
        hdr2.append(String.format(hdrExpFrmt, intensHdr));
        // Separates labels, but none is added after the last one.
        if (i + 1 < dataCount) {
          hdr2.append(" ");
        }
      }

    }

    // Column Headers of Independent Table Values Displayed at top of Table
    bw.write(gdbVars.toString());
    bw.newLine();
    bw.write(gdbFormat.toString());
    bw.newLine();
    bw.newLine();

    // ProfilePeaks's Independent Table Values
    if (showInitValue || showExpValue) {
      double[] values = independent.getValues();
      // The hdr2Frmt format puts a '#' before this line, so it reads as a comment line.
      bw.write(String.format(hdr2Frmt, nameUnits + ": "));
      if (null == values) {
        bw.write("Undefined");
      } else {
        if (showInitValue) {
          // The initial-intensity column is paired with the first independent value.
          bw.write(String.format(initFormat, values[0]));
          bw.write("  ");
        }
        if (showExpValue) {
          for (int i = valueStart; i < values.length; i++) {
            bw.write(String.format(expFormat, values[i]));
            if (i + 1 < values.length) {
              bw.write("  ");
            }
          }
        }
      }
      bw.newLine();
    }

    // Column Labels at top of Table
    bw.write(hdr2.toString());
    bw.newLine();

    // One table row per profile
    while (iter.hasNext()) {
      profile = iter.next();

      key = profile.getKey();

      // Profiles that return no values for the table type produce no row at all.
      yValues = profile.getUserValues(expValueType);
      peaks = profile.getPeaks();

      if (null != yValues) {
        bw.write(String.format(frmtBase, key.toString()));

        // The initial column shows the intensity of the profile's first peak, or NaN when that
        // peak is missing.
        if (null == peaks[0]) {
          initValue = Double.NaN;
        } else {
          initValue = peaks[0].getIntensity();
        }
        if (showInitValue) {
          bw.write(" ");
          bw.write(String.format(initFormat, initValue));
        }
        if (showExpValue) {
          // The number of row values comes from the length of yValues, not from dataCount or
          // valueStart.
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
    // Calls the parent first, then drops the remembered selector and data list so the next write
    // starts clean.
    super.initObject();
    lastDataSelector = null;
    lastDataList = null;
  }

  public Study getStudy() {
    return study;
  }

  public void setStudy(Study value) {
    this.study = value;
  }

  public void setComparator(Comparator<ProfilePeaks> value) {
    this.comparator = value;
  }

  public Comparator getComparator() {
    return this.comparator;
  }
}
