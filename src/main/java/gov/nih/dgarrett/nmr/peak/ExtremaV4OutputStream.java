package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.io.OutputStreamSource;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
*
* This class writes intensity, position extrema map file to an
* output stream.
*/
public class ExtremaV4OutputStream implements WithDebugLevel
{

  /**
   * Written to the header as a float, so any double precision beyond float is lost.
   */
  protected double threshold = 0;
  /**
   * Both counts are recomputed by updateCount each time a header is written, so they describe the
   * last map written.
   */
  protected int positiveCount = 0;
  protected int negativeCount = 0;
  protected OutputStreamSource streamSource = null;
  protected int debugLevel = 0;

/**
* This karnel function opens the data output stream.
*/
  protected DataOutputStream openOutputStream()
  {
    // With no stream source this returns null, and callers write nothing.
    if (null == streamSource) return null;
    OutputStream sourceOutputStream = streamSource.openOutputStream();
    // Buffering keeps each small writeFloat from reaching the underlying stream on its own.
    // Closing the stream flushes the buffer.
    BufferedOutputStream bis = new BufferedOutputStream(sourceOutputStream);
    return new DataOutputStream(bis);
  }

/**
* This kernel function writes the extrema data to an output stream.
*@param outputStream data output stream
*@param map extrema map
*/
  protected void outData(DataOutputStream outputStream, ExtremaMap map)
  {
    if (debugLevel >= 30)
    {
      System.out.println("***********************************************");
      System.out.println("****  ExtremaV4OutputStream.writeData: Top ****");
      System.out.println("***********************************************");
      System.out.println();
    }

    // A null map writes no header and no points, so writeData produces an empty stream.
    if (null == map) return;

    ExtremaPoint extrema = null;
    try
    {
      // The header must come before the point records. If it fails, no points are written.
      outHeader(outputStream, map);
    }
    catch (IOException exc)
    {
      System.out.println("Error: " + exc);
      return;
    }

    try
    {
      // Each record is one float for the intensity, then one float per position axis, with no
      // per-record length. For example, a 3D point takes 4 + 3*4 = 16 bytes.
      Iterator iter = map.iterator();
      while (iter.hasNext())
      {
        extrema = (ExtremaPoint)iter.next();
        // The intensity is narrowed from double to float.
        outputStream.writeFloat((float)extrema.getIntensity());
        IData1D position = extrema.getPosition();
        for (int axis = 0; axis < position.getDataSize(); axis++)
        {
          outputStream.writeFloat(position.floatValue(axis));
        }
      }
    }
    catch (EOFException exc){}
    catch (IOException exc)
    {
      System.out.println("Error: " + exc);
    }
    if (debugLevel >= 30)
    {
      System.out.println("***********************************************");
      System.out.println("****  ExtremaV4OutputStream.writeData: End ****");
      System.out.println("***********************************************");
    }
  }

/**
* This function writes the data to the data output stream.
*@param map extrema map
*/
  public void writeData(ExtremaMap map)
  {
    DataOutputStream outputStream = openOutputStream();
    if (null != outputStream)
    {
      outData(outputStream, map);
      try
      {
        // This close flushes the buffered bytes. Without it, the tail of the data stays in the
        // buffer.
        outputStream.close();
      }
      catch (IOException exc)
      {
        System.out.println("error: "+ exc);
      }
    }
  }

/**
* This kernel function counts the number of positive and negative
* intensity values in the map.
*@param map extrema map
*/
  protected void updateCount(ExtremaMap map)
  {
    // The counts are reset before the null check, so a null map leaves both at zero.
    positiveCount = 0;
    negativeCount = 0;
    if (null == map) return;

    ExtremaPoint pnt = null;
    Iterator iter = map.iterator();
    while (iter.hasNext())
    {
      pnt = (ExtremaPoint)iter.next();
      // A zero intensity counts as positive.
      if (pnt.getIntensity() >= 0)
      {
        ++positiveCount;
      }
      else
      {
        ++negativeCount;
      }
    }
  }

/**
* This karnel function write the extrema pnts file header
* information that preceeds the data to he output data stream.
*@param outputStream output data stream
*@param map extrema map
*/
  protected void outHeader(DataOutputStream outputStream, ExtremaMap map)
      throws IOException
    {
  if (null == map) return;

      // The header layout is float threshold, int negative count, int positive count, int format
      // tag: 16 bytes, negative before positive.
      updateCount(map);
      outputStream.writeFloat((float)threshold);
      outputStream.writeInt(negativeCount);
      outputStream.writeInt(positiveCount);
      outputStream.writeInt(ExtremaV4InputStream.V4_PNTS_FORMAT);
    }

/**
* This kernel function calls outHeader but also opens
* and closes the streams if possible.
*@param map extrema map
*/
  protected void writeHeader(ExtremaMap map)
  {
    try
    {
      // This writes only the header, with no point records.
      DataOutputStream outputStream = openOutputStream();
      if (null != outputStream)
      {
        try
        {
          outHeader(outputStream, map);
        }
        finally
        {
          outputStream.close();
        }
      }
    }
    catch (IOException exc)
    {
      System.out.println("Error: "+ exc);
    }
  }

    public void setStreamSource(OutputStreamSource value)
    {
      streamSource = value;
    }

  public OutputStreamSource setStreamSource()
  {
    return streamSource;
  }

  public boolean canWrite()
  {
    return (null != streamSource && streamSource.canWrite());
  }

    public void setThreshold(double value)
    {
      threshold = value;
    }

  public double getThreshold()
  {
    return threshold;
  }

  public int getNegativeCount()
  {
    return negativeCount;
  }

  public int getPositiveCount()
  {
    return positiveCount;
  }

  public int getDebugLevel()
  {
    return debugLevel;
  }

  public void setDebugLevel(int value)
  {
    debugLevel = value;
  }
}
