/*
 * Reads and writes peak tables in which each row holds an assignment label, one position per
 * dimension and then an intensity. On reading, column indices are derived from dimCount, and a
 * label may be parsed by fileFormat and rewritten with peakFormat. On writing, a header is
 * emitted, optionally followed by data-reference lines and aligned FORMAT/VARS lines. Each peak is
 * then written as a label, ppm positions in file axis order and the intensity. fileFormat's axis
 * names follow axisOrderInFile, whichever of the two setters runs last.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ParsedLine;
import gov.nih.dgarrett.nmr.assignment.SparkyNameFormat;

import java.io.BufferedWriter;
import java.io.IOException;

public class SparkyPeakListFile extends PeakTableFile implements PeakPickDataTap{
  //====================================================
  //====================FIELDS
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
  protected SparkyNameFormat fileFormat = null;
  /**
   * Adds the data-reference block to the header when refParams is also set.
   */
  protected boolean showDataHeader = false;
  /**
   * Adds the FORMAT and VARS lines from putGDBHeader to the header.
   */
  protected boolean showGDBHeader = false;
  
  //====================================================
  //================CONSTRUCTORS
  public SparkyPeakListFile(){this((String)null,(String)null);}
  public SparkyPeakListFile(String file){this((String)null,file);}
  public SparkyPeakListFile(String directory, String filename){
    setFile(directory,filename);
  }
  //====================================================
  //===================METHODS
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
  //----------File Reader methods-----
  protected void updatePeak(PeakPick peakPick, ParsedLine parsed){
    //this does not apply to this version
  }
  protected void updateColumnValues(){
    // Files of this kind have no ID column, so it is marked absent.
    idColumn            = Integer.MIN_VALUE;
    if(dimCount <= 0){
      positionColumn   = Integer.MIN_VALUE;
      intensityColumn  = Integer.MIN_VALUE;
      labelColumn      = Integer.MIN_VALUE; 
      return;
    }
    // Example: dimCount 3 gives label in column 0, positions in columns 1 to 3 and intensity in
    // column 4.
    labelColumn         = 0;
    positionColumn      = labelColumn + 1;
    intensityColumn     = positionColumn +dimCount;
    requiredColumns     = dimCount;
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
  protected String extractLabel(ParsedLine parsed, int column){
    // Rows too short for the label column give a null label.
    if(column >= parsed.size()) return null;
    String label = parsed.getString(column);
    if(null != label && null != fileFormat && null != peakFormat){
      Table assign = fileFormat.parseSparky(label);
      // If the label cannot be parsed into an assignment, the raw text is kept.
      if(null == assign || 0 == assign.size()) return label;
      label = peakFormat.format(assign);
    }
    return label;
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
  //---------File Writer methods-----
    protected void putHeader(BufferedWriter bw)throws IOException{
    putGenericHeader(bw,"# Sparky Peak Table","#     ",showLabel);
    bw.write("#     SPARKY Reference:");                          bw.newLine();
    bw.write("#       T. D. Goddard and D. G. Kneller, SPARKY 3,"); bw.newLine();
    bw.write("#             University of California, San Francisco"); bw.newLine();
    bw.write("#             http://www.cgl.ucsf.edu/home/sparky/"); bw.newLine();
    bw.write("#"); bw.newLine();
    if(showDataHeader && null != refParams){
      bw.write("# Data Reference:"); bw.newLine();
      bw.write(refParams.headerString("     DATA  "));
      bw.write("#"); bw.newLine();
    }
    if(showGDBHeader)putGDBHeader(bw);
  }
  protected void putGDBHeader(BufferedWriter bw)throws IOException{
    // Builds two parallel lines in which each field's format is turned into a string format of the
    // same width, so the names line up with the data columns.
    StringBuilder formatBuff = new StringBuilder("FORMAT ");
    StringBuilder varsBuff   = new StringBuilder("VARS   ");
    String regex = new String("(\\.[0-9]+[egfd])|([edfd])");
    String frmt = labelFormat.replaceFirst("\\.[0-9]+[egfd]","s");
    formatBuff.append(String.format(frmt,labelFormat)+" ");
    varsBuff.append(String.format(frmt,"Assign")+" ");
    String[] axisNames = null;
    if(null != fileFormat) axisNames = fileFormat.getAxisNames();
    //-------------
    double temp = 0.0;
    for(int fileAxis=0; fileAxis<dimCount; fileAxis++){
      int axis = axisFile2Matrix[fileAxis];
      // Example: "%8.3f" becomes "%8s", so the axis name is padded to width 8.
      frmt = positionFormat[axis].replaceFirst(regex,"s");
      formatBuff.append(String.format(frmt,positionFormat[axis])+" ");
      if(null != axisNames && axis < axisNames.length)
        varsBuff.append(String.format(frmt,axisNames[fileAxis])+" ");
      else varsBuff.append(String.format(frmt,shortName[axis])+" ");
    }
    // The + flag is dropped first because String.format rejects it with a string conversion.
    frmt = intensFormat.replaceFirst("%\\+","%");
    frmt = frmt.replaceFirst(regex,"s");
    formatBuff.append(String.format(frmt,intensFormat)+" ");
    varsBuff.append(String.format(frmt,"Intensity"));
    //------------
    bw.write(formatBuff.toString());bw.newLine();
    bw.write(varsBuff.toString());bw.newLine();
  }
  //~~~~~~~~~~~~~~~
  protected void putPeakPick(BufferedWriter w, PeakPick peakPick)
                                                   throws IOException{
    // Null peaks and peaks with a negative ID are skipped silently.
    if(null == peakPick) return;
    int id = peakPick.getID();
    if(id < 0) return;
    if(showDataHeader && null != refParams) bw.write("       ");
    //=======Label
    String label = null;
    // Label precedence: the formatted assignment, then the peak's own label, then the placeholder
    // chosen by dimCount.
    if(null != fileFormat && null != peakPick.getAssignment()){
      label = fileFormat.format(peakPick);
    }
    if(null == label) label = peakPick.getLabel();
    if(null == label || 0 == label.length())
                      label = SparkyNameFormat.NO_ASSIGN[dimCount];
    w.write(String.format(labelFormat,label)+" ");
    //=======Position
    IData1D position = peakPick.getPosition();
    double temp = 0.0;
    // Walks the axes in file order and maps each one to its matrix axis.
    for(int fileAxis=0;fileAxis<dimCount;fileAxis++){
      int axis = axisFile2Matrix[fileAxis];
      // Converts the point-index position on that matrix axis to ppm.
      temp = point2PPM[axis].convertValue(position.doubleValue(axis));
      w.write(String.format(positionFormat[axis],temp)+" ");
    }
    // The intensity ends the row with no trailing separator.
    w.write(String.format(intensFormat,peakPick.getIntensity()));
    w.newLine();
  }
  //====================================================
  //==================Accessor methods
  public void setAxisOrderInFile(String[] value){
    super.setAxisOrderInFile(value);
    // After the superclass stores the order, it is pushed into fileFormat so assignment axis names
    // match the file columns.
    if(null != axisOrderInFile && null != fileFormat){
      fileFormat.setAxisNames(axisOrderInFile);
    }
  }
  //~~~~~~~~~~~~~~~~~~~~~~~
  public void setFileFormat(SparkyNameFormat value){
    fileFormat = value;
    // Applies the current axis order to the new format, so setting the format after the order
    // gives the same result.
    if(null != axisOrderInFile && null != fileFormat){
      fileFormat.setAxisNames(axisOrderInFile);
    }
  }
  public SparkyNameFormat getFileFormat(){return fileFormat;}
  //~~~~~~~~~~~~~~~~~~~~~~~
  public void setShowDataHeader(boolean value){showDataHeader = value;}
  public boolean isShowDataHeader(){return showDataHeader;}
  //~~~~~~~~~~~~~~~~~~~~~~~
  public void setShowGDBHeader(boolean value){showGDBHeader = value;}
  public boolean isShowGDBHeader(){return showGDBHeader;}
  //~~~~~~~~~~~~~~~~~~~~~~~
  public void setFile(String dir, String fileName){
    initObject(); //==Do before passing up
    super.setFile(dir, fileName);
  }
  //====================================================
}
