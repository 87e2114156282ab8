/*
 * Reads a binary extrema file of big-endian values from an InputStreamSource into an ExtremaMap.
 * The file starts with a header of one float threshold followed by three ints: the negative count,
 * the positive count and the format. Records follow until end of stream, each holding one float
 * intensity and dimCount position floats. Header getters read the header lazily through their own
 * stream. readData reads the header again and then keeps the records whose absolute intensity
 * reaches the threshold.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.io.InputStreamSource;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.FloatData1D;
import gov.nih.dgarrett.jecand.utility.UnsupportedFormatException;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ExtremaV4InputStream implements WithDebugLevel {
  protected boolean dataReadOK = false;
  protected boolean headerReadOK = false;
  protected InputStreamSource streamSource = null;

  /**
   * Must be set to at least 1 before readData, or inData throws IllegalStateException.
   */
  protected int dimCount = -1;

  /**
   * Stays Float.MAX_VALUE until a header is read, so readData(map) would then keep only records at
   * or above that magnitude.
   */
  protected double threshold = Float.MAX_VALUE;
  protected transient String projectName = null;

  protected int positiveCount = 0;
  protected int negativeCount = 0;
  protected int format        = -1;

  protected int debugLevel  = 0;

  /**
   * The only format code inData accepts; any other makes it throw UnsupportedFormatException.
   */
  public static int V4_PNTS_FORMAT = 1;

  protected DataInputStream openInputStream() {
    if (null == streamSource) return null;
    InputStream sourceInputStream = streamSource.openInputStream();
    BufferedInputStream bis = new BufferedInputStream(sourceInputStream);
    return new DataInputStream(bis);
  } // open


  protected void inData(DataInputStream inputStream, ExtremaMap map,
                        double desiredThreshold) {
    if (debugLevel >= 10) {
      System.out.println("*******************************************");
      System.out.println("****  ExtremaV4InputStream.inData: Top ****");
      System.out.println("*******************************************");
      System.out.println();
    } // if debugLevel

    if (null == map) return;
    if (dimCount < 1) throw new IllegalStateException("Bad dimCount: " + dimCount);

    try {
      // The records follow the header in the same stream, so the header is read again here, which
      // also refreshes the header fields.
      inHeader(inputStream);
      if (V4_PNTS_FORMAT != format) {
        throw new UnsupportedFormatException("Extrema V4 format: " + format);
      } // if wrong format
    } // try
    catch (IOException e) {
      System.out.println("Error: " + e);
      return;
    }
  
    int axis = 0;
    ExtremaPoint extrema = null;
    try {
      for (;;) {
        // With dimCount 2, each record is 12 bytes: the intensity followed by two position floats.
        double intensity = inputStream.readFloat();
        FloatData1D position  = new FloatData1D(dimCount);
        for (axis = 0; axis < dimCount; axis ++) {
          position.setDataValue(inputStream.readFloat(), axis);
        } // for axis


        // Both signs pass the threshold. With desiredThreshold 1000, an intensity of -1500 is kept
        // and 800 is dropped.
        if (Math.abs(intensity) >= desiredThreshold) {
          extrema = new ExtremaPoint();
          extrema.setIntensity(intensity);
          extrema.setPosition(position);
          // The ID is taken from the map before the point is added to it.
          extrema.setID(map.getMinUniqueID());
          extrema.setProjectName(projectName);

          if (debugLevel >= 10) {
            System.out.print(" " + extrema.getID() + ' ' + extrema.getIntensity() + "   ");
            for (axis = 0; axis < dimCount; axis ++) {
              System.out.print(position.floatValue(axis));
              if (axis+1 < dimCount) System.out.print(", ");
            } // for axis
            System.out.println();
          } // if debugLevel

          map.add(extrema);
        } // if Math.abs
      } // for(;;)
    } // try
    catch (EOFException e) {
      // End of stream is the normal end of the loop. A record cut short is dropped, because a
      // point is added only after all of its floats have been read.
      dataReadOK = true;
    } // catch EOFException
    catch (IOException e) {
      // Any other read error leaves dataReadOK false, and points added before the error stay in
      // the map.
      System.out.println("Error: " + e);
    } // catch IOException

    if (debugLevel >= 30) {
      System.out.println("*******************************************");
      System.out.println("****  ExtremaV4InputStream.inData: End ****");
      System.out.println("*******************************************");
    } // if debugLevel
  } // in


  public void readData(ExtremaMap map) {
    readData(map, getThreshold());
  } // readData(map)

  /**
   * Does nothing when the source cannot read. The stream is closed after inData returns.
   */
  public void readData(ExtremaMap map, double desiredThreshold) {
    if (!canRead()) return;
    DataInputStream inputStream = openInputStream();

    if (null != inputStream) {
      inData(inputStream, map, desiredThreshold);
      try { inputStream.close(); }
      catch (IOException e) { System.out.println("error: " + e); }
    } // if not null
  } // readData(map, threshold)

  
  protected void inHeader(DataInputStream inputStream) throws IOException {
    threshold     = inputStream.readFloat();
    negativeCount = inputStream.readInt();
    positiveCount = inputStream.readInt();
    format        = inputStream.readInt();
    headerReadOK  = true;
  } // inHeader


  /**
   * Uses its own stream, which is closed in the finally block. A failed read leaves headerReadOK
   * false, so the next getter tries again.
   */
  protected void readHeader() {
    if (!canRead()) return;
    DataInputStream inputStream = null;
    try {
      inputStream = openInputStream();
      if (null != inputStream) {
        inHeader(inputStream);
      } // if not null
    } // try
    catch (IOException e) {
      System.out.println("Error: " + e);
    } // catch
    finally {
      if (null != inputStream) {
        try { inputStream.close(); }
        catch (IOException e) { System.out.println("Error: " + e); }
      } // if not null
    } // finally
  } // readHeader


  public void setStreamSource(InputStreamSource value) {
    streamSource = value;
  } // setStreamSource

  public InputStreamSource setStreamSource() {
    return streamSource;
  } // setStreamSource()


  public void setDimCount(int value) {
    dimCount = value;
  } // setDimCount

  public int getDimCount() {
    return dimCount;
  } // getDimCount


  public boolean canRead() {
    return (null != streamSource && streamSource.canRead());
  } // canRead


  /**
   * Reads the header on first use. If the source cannot be read, it returns Float.MAX_VALUE.
   */
  public double getThreshold() {
    if (!headerReadOK) readHeader();
    return threshold;
  } // getThreshold


  public void setProjectName(String value) {
    projectName = value;
  } // setProjectName

  public String getProjectName() {
    return projectName;
  } // getProjectName


  public int getNegativeCount() {
    if (!headerReadOK) readHeader();
    return negativeCount;
  } // getNegativeCount


  public int getPositiveCount() {
    if (!headerReadOK) readHeader();
    return positiveCount;
  } // getPositiveCount


  public int getFormat() {
    if (!headerReadOK) readHeader();
    return format;
  } // getFormat


  public int getDebugLevel() {
    return debugLevel;
  } // getDebugLevel

  public void setDebugLevel(int value) {
    debugLevel = value;
  } // setDebugLevel

} // ExtremaV4InputStream
