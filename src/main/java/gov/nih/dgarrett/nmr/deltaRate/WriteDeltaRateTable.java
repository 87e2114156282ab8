/*
 * Writes delta-rate results to a text table. It only produces output: isDataAvailable is false,
 * the read hooks do nothing, and shared channels are refused. putData stores the given
 * DataTapTreeMap in lastDataList and then calls the inherited writeFile. putDataFile reads that
 * stored map and takes the model from its first entry. From that model's DeltaRateDependent it
 * takes the number formats, then writes a header, VARS and FORMAT lines, a column title line, and
 * one row per entry.
 */
package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.io.DataTapTextFile;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.rate.Rate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;

public class WriteDeltaRateTable extends DataTapTextFile implements IDataTap {
  /**
   * Transient fields are left out of Java serialization. lastDataList carries data from putData to
   * putDataFile.
   */
  transient protected IDataSelector lastDataSelector = null;
  transient protected DataTapTreeMap lastDataList = null;

  protected Comparator<DeltaRate> comparator = null;
  protected Study study = null;

  public WriteDeltaRateTable() { this((String)null, (String)null); }
  public WriteDeltaRateTable(String file) { this((String)null, file); }
  public WriteDeltaRateTable(String directory, String filename) {
    super();
    setFile(directory, filename);
  }

  protected void updateFile() {}

  /**
   * Always false, since this tap never supplies data.
   */
  public boolean isDataAvailable(IDataSelector dataSelector) { return false; }

  public boolean putData(IDataElements dataValues) {
    // Any other IDataElements type is ignored and reported as not written.
    if(dataValues instanceof DataTapTreeMap) return putData((DataTapTreeMap)dataValues);
    return false;
  }
  
  public boolean putData(DataTapTreeMap dataValues) {
    if(dataValues == null) throw new NullPointerException("dataValues can NOT be null");

    // The exception message is built from whichever of pathName and fileName are set, to show
    // which target was incomplete.
    if(null == file) {
      StringBuffer sBuff = new StringBuffer(30);
      if(null != pathName) sBuff.append(pathName + File.separator);
      if(null != fileName) sBuff.append(fileName);
      throw new FileNotSetException("putData: (null == file) " + sBuff.toString());
    }
    System.out.println("nmr.assignment.WriteDeltaRateTable.putData:  saving File " + fileName);
    // Must be stored before writeFile, because putDataFile and getSeriesModel read lastDataList.
    lastDataList = dataValues;

    return writeFile();
  }
  
  protected void openSharedChannel() throws IOException, FileNotFoundException {
    throw new UnsupportedOperationException("Class does does support Shared Channel to File " + file.getPath());
  }

  protected void getDataFile() throws IOException {}

  /**
   * Returns the model of the first entry, assuming all entries share one model. Returns null when
   * the map is empty or no entry has a value.
   */
  protected SeriesModel getSeriesModel() {
    if(null == lastDataList || 0 == lastDataList.size()) return null;

    DerivedValue derivedValue = null;
    Object key = lastDataList.firstKey();
    if(null == key) {
      // no usable first key: take the first non-null value
      java.util.Iterator<DerivedValue> iter = lastDataList.iterator();
      // The loop assigns next() and stops at the first non-null value.
      for(; null == derivedValue && iter.hasNext();
            derivedValue = iter.next());
    } else {
      derivedValue = (DerivedValue)lastDataList.get(key);
    }
    if(null == derivedValue) return null;
    
    return (SeriesModel)derivedValue.getDataModel();
  }
  
  
  private void putHeader(BufferedWriter w,
                         String identifier, String prefix,
                         AbstractDeltaRateModel deltaRateModel ) throws IOException {

    putGenericHeader(w, identifier, prefix);

    if(null != deltaRateModel) {
      w.write(prefix + "DeltaRate Model Class Name:" + "  " + ObjectFactory.className(deltaRateModel));
      w.newLine();

        w.write(prefix + "Comment:\t" + deltaRateModel.getComment());
      w.newLine();
    }
    w.newLine();
  }
  

  protected void putDataFile() throws IOException {
    if(null == lastDataList || 0 == lastDataList.size()) return;

    // A model that is not an AbstractDeltaRateModel throws ClassCastException here; a null model
    // skips writing entirely.
    AbstractDeltaRateModel deltaRateModel = (AbstractDeltaRateModel)getSeriesModel();
    if(null == deltaRateModel) return;
    
    DeltaRateDependent deltaRateDependent = (DeltaRateDependent)deltaRateModel.getDependent();
    if(null == deltaRateDependent) return;

    putHeader(bw, "# DeltaRate Table", "#     ", deltaRateModel);

    boolean showRate = deltaRateDependent.isShowRateOnTable();
    String rateFormat  = deltaRateDependent.getRateFormat();
    String errorFormat = deltaRateDependent.getErrorFormat();
    String deltaRateFormat = deltaRateDependent.getFormat();
    Rate[] rates = null;

    // Turns a numeric format into a string format of the same width so headers align with values.
    // For example, "%10.4f" becomes "%10s". Only the first match is replaced.
    String hdrDeltaRate = deltaRateFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
    String hdrError     =     errorFormat.replaceFirst("\\.[0-9]+[egfd]", "s" );
    StringBuilder hdr2  = new StringBuilder( String.format("#%4s " + hdrDeltaRate + " " + hdrError,
                                        "Key", "Value", "Error"));

    String frmtBase = " %4s " + deltaRateFormat + " " + errorFormat;
    // The VARS line names the columns and the FORMAT line gives their printf formats. The rate
    // columns are added to both only when showRate is set.
    StringBuilder gdbVars   = new StringBuilder("VARS   KEY DeltaRate ERROR");
    StringBuilder gdbFormat = new StringBuilder("FORMAT %4d " + deltaRateFormat + " " + errorFormat);

    if(showRate) {
      String hdrRate = rateFormat.replaceFirst("\\.[0-9]+[egfd]", "s");

      hdr2.append(String.format(" " + hdrRate + " " + hdrError + " " + hdrRate + " " + hdrError,
                                "R2(Ref)", "Err(Ref)", "R2(Test)", "Err(Test)"));
      gdbVars.append(" R2_REF R2_REF_ERR R2_TEST R2_TEST_ERR");
      gdbFormat.append(" " + rateFormat + " " + errorFormat + " " + rateFormat + " " + errorFormat);
    }

    bw.write(gdbVars.toString());
    bw.newLine();
    bw.write(gdbFormat.toString());
    bw.newLine();
    bw.newLine();
    bw.write(hdr2.toString());
    bw.newLine();
    
    java.util.Iterator<DeltaRate> iter = lastDataList.iterator();
    while(iter.hasNext()) {
      DeltaRate deltaRate = iter.next();
      Object key = deltaRate.getKey();
      rates = deltaRate.getRates();
      // Skips entries that have no rates array, a rates array whose length is not 2, or two null
      // rates; an entry with one rate present is still written.
      if(null == rates || rates.length != 2 || (null == rates[0] && null == rates[1])) continue;

      bw.write(String.format(frmtBase,
                             key.toString(), deltaRate.getValue(), deltaRate.getErrorEstimate()));

      // The optional columns follow the order of the VARS line: reference rate, its error, test
      // rate, its error.
      if(showRate) {
        bw.write(" ");
        bw.write(String.format(rateFormat, deltaRate.getRefRate()));
        bw.write(" ");
        bw.write(String.format(errorFormat, deltaRate.getRefRateError()));
        bw.write(" ");
        bw.write(String.format(rateFormat, deltaRate.getTestRate()));
        bw.write(" ");
        bw.write(String.format(errorFormat, deltaRate.getTestRateError()));
      }
      bw.newLine();
    }

    // A trailing blank line ends the table.
    bw.newLine();
  }

  /**
   * Clears the cached selector and data list, so a reset object cannot write stale data.
   */
  protected void initObject() {
    super.initObject();
    lastDataSelector = null;
    lastDataList     = null;
  }

  public Study getStudy() { return study; }
  public void setStudy(Study value) { this.study = value; }

  public void setComparator(Comparator<DeltaRate> value) { this.comparator = value; }
  public Comparator getComparator() { return comparator; }

}
