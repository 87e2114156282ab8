/*
 * Reads a text peak-pick table into two arrays of PkPickRcd, split by the sign of each peak's
 * intensity, and keeps per-axis minimum and maximum positions for each list and for both together.
 * Loading makes two passes over one marked reader. The first pass counts peaks and reads DIMCOUNT
 * so the arrays can be sized exactly. The second pass parses peak rows, slice markers and DATA
 * axis lines through the ASG2* and is*Rcd helpers, which each scan a ParsedLine's tokens for a key
 * character. Afterwards, callers either index the lists directly or walk them with the
 * init/hasMore/get/next cursor methods.
 */
package gov.nih.dgarrett.nmr.pcktable;

import gov.nih.dgarrett.jecand.utility.ExponentialFormat;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.lang.reflect.Array;
import java.text.ParsePosition;

public class PkPickTable {

  /**
   * Axis count from the DATA DIMCOUNT line. Every per-axis array is sized from it, and
   * ASG2PPMValue refuses to parse positions while it is 0.
   */
  public int dimCount = 0;

  /**
   * Cursor indexes for the list walk. The no-argument getters read posPks[curPos] and
   * negPks[curNeg] with no bounds check, so callers test hasMoreInPosList or hasMoreInNegList
   * first.
   */
  public int curPos;
  public int curNeg;
  /**
   * posPks holds peaks whose intensity is above 0.0. negPks holds all the rest, including zero
   * intensity and rows without a ^ field, which ASG2Intensity reports as 0.0.
   */
  public PkPickRcd[] negPks;
  public PkPickRcd[] posPks;
  /**
   * Each bound starts at plus or minus Float.MAX_VALUE so the first peak replaces it; an axis of a
   * list with no positioned peaks keeps those sentinels.
   */
  public double[] negMin;
  public double[] negMax;
  public double[] posMin;
  public double[] posMax;
  public double[] allMin;
  public double[] allMax;

  /**
   * Indexed by axis as ASG2AxisReference assigns it: X=0, Y=1, Z=2, A=3.
   */
  int[] nPoints;       // Number of Points
  double[] sweepWidth; // In Hz
  double[] baseFreq;   // Base Frequency (ie 600 Mhz)
  double[] firstHz;    // Pos of first point in Hz

  /**
   * File length in bytes, used as the mark read-ahead limit so the reader can rewind after reading
   * the whole file once.
   */
  int fl_size;

  String directory;
  public String filename;

  /**
   * Keys are matched with startsWith or endsWith on a token, so a key may stand alone as its own
   * token or be joined to its value, as in "#12,".
   */
  static final String asg3DSliceOpenKey = "[";
  static final String asg3DSliceClosedKey = "]";
  static final String asg4DSliceOpenKey = "{";
  static final String asg4DSliceClosedKey = "}";
  static final String asgPeakOpenKey = "(";
  static final String asgPeakClosedKey = ")";
  static final String asgPkPickIDKey = "#";
  static final String asgAssignOpenKey = "<";
  static final String asgAssignClosedKey = ">";
  static final String asgIntensKey = "^";
  static final String asgSliceOffsetKey = "@";

  static final String asgDataKey = "DATA";
  static final String asgDimCountKey = "DIMCOUNT";
  static final String asgXAxisKey = "X_AXIS";
  static final String asgYAxisKey = "Y_AXIS";
  static final String asgZAxisKey = "Z_AXIS";
  static final String asgAAxisKey = "A_AXIS";

  double origin_x = -432.431;        // Origin of the spectra (Hz)
  double width_x  = 6024.096;        // Sweep Width expressed in (Hz)
  double origin_y = -198.161;        // Origin of the spectra (Hz)
  double width_y  = 5555.556;        // Sweep Width expressed in (Hz)



  public PkPickTable () {
    this(null, null);
  }

  public PkPickTable (String filename) {
    this(null, filename);
  }

  /**
   * A null or empty filename leaves an empty table: dimCount is 0 and every array is null.
   */
  public PkPickTable (String directory, String filename) {
    dimCount = 0;
    if (filename == null || filename.length() == 0) {
      return;
    }
    loadPkPickTable(directory, filename);
  }


  /**
   * A file that does not exist only prints a warning and returns before any array is allocated.
   * DIMCOUNT can appear anywhere in the file because the first pass reads it before sizing; the
   * last nonzero count wins.
   */
  public void loadPkPickTable (String directory, String filename) {
    int curZSlice = 0;
    int curASlice = 0;
    int dataAxisRead = 0;
    int posCntr = 0;
    int negCntr = 0;
    FileReader fir = null;
    LineNumberReader lnr = null;

    this.filename = filename;
    this.directory = directory;
    try {
      File f = new File (directory, filename);
      if (f == null || ! f.exists()) {
        System.err.println("Warning File Not Found: " + filename);
        return;
      }
      fir = new FileReader(f);
      lnr = new LineNumberReader (fir);
      fl_size = (int) f.length();
      // The limit exceeds the whole file, so reset() can still return to the start after the first
      // loop reaches end of file.
      lnr.mark(fl_size + 10);
      String inLine = null;
      while ( (inLine = lnr.readLine()) != null) {
        ParsedLine parsed = new ParsedLine(inLine);
        // The sign test here must match the one in the second pass, or posPks or negPks would be
        // indexed past its counted length.
        if (isPeakRcd(parsed)) {
          if (ASG2Intensity(parsed) > 0.0) {
            posCntr++;
          } else {
            negCntr++;
          }
        } else {
          int tmp = 0;
          if ( (tmp = ASG2DimCount(parsed)) != 0) {
            dimCount = tmp;
          }
        }
      }
      // If reset fails, the second loop starts at end of file and reads nothing, so the peak
      // arrays stay full of nulls.
      try {
        lnr.reset();
      } catch (IOException e) {
        System.out.println("Error unable to reset file " + f + "\n");
      }
      posMin = new double[dimCount];
      posMax = new double[dimCount];
      negMin = new double[dimCount];
      negMax = new double[dimCount];
      allMin = new double[dimCount];
      allMax = new double[dimCount];
      int axis;

      for (axis = 0; axis < dimCount; axis++) {
        posMin[axis] = Float.MAX_VALUE;
        posMax[axis] = -Float.MAX_VALUE;
        negMin[axis] = Float.MAX_VALUE;
        negMax[axis] = -Float.MAX_VALUE;
      }
      nPoints = new int[dimCount];
      sweepWidth = new double[dimCount];
      baseFreq = new double[dimCount];
      firstHz = new double[dimCount];
      negPks = new PkPickRcd[negCntr];
      posPks = new PkPickRcd[posCntr];
      // The counters are reused as write indices into the arrays just sized from them.
      posCntr = 0;
      negCntr = 0;
      while ( (inLine = lnr.readLine()) != null) {
        ParsedLine parsed = new ParsedLine(inLine);
        if (isPeakRcd(parsed)) {
          double intens = ASG2Intensity(parsed);
          double[] hzValue = ASG2PPMValue(parsed);
          // Positions are scaled only when the DATA axis lines read so far equal dimCount exactly.
          // A peak before the axis lines, or after an extra one, keeps raw values. Example: 8.25
          // with baseFreq 600 becomes 4950.
          if (hzValue != null && dataAxisRead > 0 && dataAxisRead == dimCount) {
            for (axis = 0; axis < dimCount; axis++) {
              hzValue[axis] *= baseFreq[axis];
            }
          }
          if (intens > 0.0) {
            posPks[posCntr] = new PkPickRcd(
                ASG2PkID(parsed),
                hzValue,
                intens,
                curZSlice,
                curASlice,
                ASG2SliceOffset(parsed)
                );
            posPks[posCntr].setAssign(ASG2Assign(parsed));
            posCntr++;
            // A null position from ASG2PPMValue skips the bound update, so such peaks never affect
            // posMin or posMax.
            for (axis = 0; hzValue != null && axis < dimCount; axis++) {
              if (hzValue[axis] < posMin[axis]) {
                posMin[axis] = hzValue[axis];
              }
              if (hzValue[axis] > posMax[axis]) {
                posMax[axis] = hzValue[axis];
              }
            }
          } else {
            negPks[negCntr] = new PkPickRcd(
                ASG2PkID(parsed),
                hzValue,
                intens,
                curZSlice,
                curASlice,
                ASG2SliceOffset(parsed)
                );
            negPks[negCntr].setAssign(ASG2Assign(parsed));
            negCntr++;
            for (axis = 0; hzValue != null && axis < dimCount; axis++) {
              if (hzValue[axis] < negMin[axis]) {
                negMin[axis] = hzValue[axis];
              }
              if (hzValue[axis] > negMax[axis]) {
                negMax[axis] = hzValue[axis];
              }
            }
          }
        } else if (is3DSliceRcd(parsed)) {
          curZSlice = ASG2ZSlice(parsed);
        } else if (is4DSliceRcd(parsed)) {
          curASlice = ASG2ASlice(parsed);
        } else if (isDataAxis(parsed)) {
          ASG2AxisReference(parsed);
          // Counts every axis line, duplicates included; the scaling test above depends on this
          // count.
          dataAxisRead++;
        }
      }
    } catch (IOException e) {
      System.out.println(e.getClass().getName() + ": " + e.getMessage());
      System.out.println("PkPickTable: " + filename + " I/O Exception");
    } finally {
      try {
        if (lnr != null) {
          lnr.close();
        }
      } catch (IOException e) {
      }
      try {
        if (fir != null) {
          fir.close();
        }
      } catch (IOException e) {
      }
    }

    // Merges the two lists per axis. Example: posMin 100 and negMin still at the Float.MAX_VALUE
    // sentinel gives allMin 100. With both lists empty, the sentinel remains.
    for (int axis = 0; axis < dimCount; axis++) {
      if (posMin[axis] < negMin[axis]) {
        allMin[axis] = posMin[axis];
      } else {
        allMin[axis] = negMin[axis];
      }
      if (posMax[axis] > negMax[axis]) {
        allMax[axis] = posMax[axis];
      } else {
        allMax[axis] = negMax[axis];
      }
    }

  }

  /**
   * Equals the count from the first pass, even if reset failed and the entries are null.
   */
  public int getPosSize() {
    return Array.getLength(posPks);
  }

  public int getNegSize() {
    return Array.getLength(negPks);
  }

  public PkPickRcd getPosPkPickRcd() {
    return posPks[curPos];
  }

  public PkPickRcd getPosPkPickRcd(int id) {
    return posPks[id];
  }

  public PkPickRcd getNegPkPickRcd() {
    return negPks[curNeg];
  }

  public PkPickRcd getNegPkPickRcd(int id) {
    return negPks[id];
  }

  public int getDimCount() {
    return dimCount;
  }

  public void initPosList() {
    curPos = 0;
  }

  public void nextPosElement() {
    curPos ++;
  }

  public boolean hasMoreInPosList() {
    return (curPos < Array.getLength(posPks));
  }

  public void initNegList() {
    curNeg = 0;
  }

  public void nextNegElement() {
    curNeg ++;
  }

  public boolean hasMoreInNegList() {
    return (curNeg < Array.getLength(negPks));
  }


  //############################################################
  // PEAK ROWS                                               #
  //############################################################

  // Peak row rules
  //
  // ( x, y, z )   #id,   <assignment>   ^intensity   @sliceOffset
  //

  public  double[] ASG2PPMValue (ParsedLine pl) {  //Parse the peak position values
    // Needs DIMCOUNT first, since the result array has one slot per axis.
    if (dimCount == 0) {
      System.out.println(
          "PkPickTable:ASG2Intensity() Can Not Extract Frequency before " +
          "DIMCOUNT defined");
      return null;
    }
    Double hzDouble[] = new Double[dimCount];
    double[] value  = new double[dimCount];
    pl.initListPos();
    // Skips to the first token starting with "(". If none is found, the all-zero array is
    // returned.
    while (pl.hasNext() && ! pl.startsWith(asgPeakOpenKey)) {
      pl.next();
    }
    if (pl.hasNext() && pl.startsWith(asgPeakOpenKey)) {
      try {
        // Either "(" stands alone and the value is the next token, or the value follows "(" in the
        // same token. Each axis token loses its last character, so "(8.25," "120.5," "45.1)"
        // yields {8.25, 120.5, 45.1}.
        if (pl.equals(asgPeakOpenKey)) {
          pl.next();
          hzDouble[0] = new Double(pl.substring(0, pl.length()-1));
        } else {
          hzDouble[0] = new Double(pl.substring(1, pl.length()-1));
        }
        value[0] = hzDouble[0].doubleValue();
        for (int axis = 1; axis < dimCount; axis ++) {
          pl.next();
          hzDouble[axis] = new Double(pl.substring(0, pl.length()-1));
          value[axis] = hzDouble[axis].doubleValue();
        }
      } catch (java.lang.NumberFormatException e) {
        System.out.println(
            e.getClass().getName() + ": " + e.getMessage());
        System.out.println("PkPickTable:ASG2Intensity() NumberFormatException");
        // One unparsable axis discards the whole position and returns null.
        return null;
      }
    }
    return value;
  }

  /**
   * Returns 0 when no token starts with "#" or the number does not parse. "#12," and "#" "12,"
   * both give 12, because the token's last character is dropped.
   */
  public int ASG2PkID (ParsedLine pl) {
    Integer value  = 0;
    pl.initListPos();
    while (pl.hasNext() && ! pl.startsWith(asgPkPickIDKey)) {
      pl.next();
    }
    if (pl.hasNext() && pl.startsWith(asgPkPickIDKey)) {
      try {
        if (pl.equals(asgPkPickIDKey)) {
          pl.next();
          value  = new Integer(pl.substring(0, pl.length()-1));
        } else {
          value  = new Integer(pl.substring(1, pl.length()-1));
        }
      } catch (java.lang.NumberFormatException e) {
        System.out.println(
            e.getClass().getName() + ": " + e.getMessage());
        System.out.println("PkPickTable:ASG2PkID() NumberFormatException");
      }
    }
    return value.intValue();
  }


  /**
   * Same token rules as ASG2PkID with the "@" key; 0 when absent or unparsable.
   */
  public int ASG2SliceOffset (ParsedLine pl) {
    Integer value  = 0;
    pl.initListPos();
    while (pl.hasNext() && ! pl.startsWith(asgSliceOffsetKey)) {
      pl.next();
    }
    if (pl.hasNext() && pl.startsWith(asgSliceOffsetKey)) {
      try {
        if (pl.equals(asgSliceOffsetKey)) {
          pl.next();
          value  = new Integer(pl.substring(0, pl.length()-1));
        } else {
          value  = new Integer(pl.substring(1, pl.length()-1));
        }
      } catch (java.lang.NumberFormatException e) {
        System.out.println(
            e.getClass().getName() + ": " + e.getMessage());
        System.out.println("PkPickTable:ASG2SliceOffset() NumberFormatException");
      }
    }
    return value.intValue();
  }

  /**
   * The ^ value, with its last character dropped, goes to ExponentialFormat.parse from position 0.
   * A null result leaves 0.0, which the loader files as negative.
   */
  public double ASG2Intensity (ParsedLine pl) {
    ExponentialFormat expFormat = new ExponentialFormat();
    Double intensDouble;
    double value  = 0.0;
    pl.initListPos();
    while (pl.hasNext() && ! pl.startsWith(asgIntensKey)) {
      pl.next();
    }
    if (pl.hasNext() && pl.startsWith(asgIntensKey)) {
      try {
        String subString;
        if (pl.equals(asgIntensKey)) {
          pl.next();
          subString = pl.substring(0, pl.length()-1);
          intensDouble = (Double)expFormat.parse(subString,
              new ParsePosition(0));
        } else {
          subString = pl.substring(1, pl.length()-1);
          intensDouble = (Double)expFormat.parse(subString,
              new ParsePosition(0));
        }
        if (intensDouble != null) {
          value = intensDouble.doubleValue();
        }
      } catch (java.lang.NumberFormatException e) {
        System.out.println(
            e.getClass().getName() + ": " + e.getMessage());
        System.out.println(
          "PkPickTable:ASG2Intensity() NumberFormatException");
      }
    }
    return value;
  }



  //############################################################

  // DATA DIMCOUNT <count>
  public int ASG2DimCount (ParsedLine pl) {
    // "DATA DIMCOUNT 3" returns 3. Any other line returns 0, which the loader reads as not a
    // DIMCOUNT line.
    if (pl.size() > 0) {
      if (pl.equals(0, asgDataKey) && pl.equals(1, asgDimCountKey)) {
        return new Integer(pl.getString(2)).intValue();
      }
    }
    return 0;
  }

  public boolean isDataAxis(ParsedLine pl) {
    // Six tokens are needed: DATA, the axis name, and the four numbers ASG2AxisReference reads.
    if (pl == null || pl.size() < 6) {
      return false;
    }
    return (pl.equals(0, asgDataKey) &&
        (pl.equals(1, asgXAxisKey)
         || pl.equals(1, asgYAxisKey)
         || pl.equals(1, asgZAxisKey)
         || pl.equals(1, asgAAxisKey)
    ));
  }

  // DATA <axis> <nPoints> <sweepWidth> <baseFreq> <firstHz>
  public void ASG2AxisReference (ParsedLine pl) {
    // The axis index must be below dimCount, since the per-axis arrays are sized from it.
    int axis;
    if (pl.equals(1, asgXAxisKey)) {
      axis = 0;
    } else if (pl.equals(1, asgYAxisKey)) {
      axis = 1;
    } else if (pl.equals(1, asgZAxisKey)) {
      axis = 2;
    } else if (pl.equals(1, asgAAxisKey)) {
      axis = 3;
    } else {
      return;
    }
    // Two next() calls after initListPos leave the cursor on the third token, nPoints.
    pl.initListPos();
    pl.next();
    pl.next();
    try {
      // A value that will not parse is reported and keeps its default.
      nPoints[axis] = new Integer(pl.getString()).intValue();
      pl.next();
    } catch (java.lang.NumberFormatException e) {
      System.out.println(
          e.getClass().getName() + ": " + e.getMessage());
      System.out.println(
          "PkPickTable:ASG2AxisReference() NumberFormatException");
      System.out.println("   "+pl);
    }
    // Each next() runs only after a successful parse, so a failed field leaves the cursor on the
    // same token and the following field parses it. sweepWidth and baseFreq are set to 1 first, so
    // a failure leaves a scale of 1.
    sweepWidth[axis] = 1;
    try {
      sweepWidth[axis] = new Double(pl.getString()).doubleValue();
      pl.next();
    } catch (java.lang.NumberFormatException e) {
      System.out.println(
          e.getClass().getName() + ": " + e.getMessage());
      System.out.println(
          "PkPickTable:ASG2AxisReference() NumberFormatException");
      System.out.println("   "+pl);
    }
    baseFreq[axis] = 1;
    try {
      baseFreq[axis] = new Double(pl.getString()).doubleValue();
      pl.next();
    } catch (java.lang.NumberFormatException e) {
      System.out.println(
          e.getClass().getName() + ": " + e.getMessage());
      System.out.println(
          "PkPickTable:ASG2AxisReference() NumberFormatException");
      System.out.println("   "+pl);
    }
    // firstHz has no default assignment, so a failed parse keeps its earlier value, 0 after
    // allocation.
    try {
      firstHz[axis] = new Double(pl.getString()).doubleValue();
      pl.next();
    } catch (java.lang.NumberFormatException e) {
      System.out.println(
          e.getClass().getName() + ": " + e.getMessage());
      System.out.println(
          "PkPickTable:ASG2AxisReference() NumberFormatException");
      System.out.println("   "+pl);
    }
  }

  /**
   * Joins the tokens between "<" and ">" with single spaces. "<HN>" gives "HN". "<H1" "N2>" gives
   * "H1 N2". "<>" or "<" ">" gives null, as does a row without "<".
   */
  public String ASG2Assign (ParsedLine pl) {
    StringBuffer value = null;
    int strt = 0;
    pl.initListPos();
    while (pl.hasNext() && ! pl.startsWith(asgAssignOpenKey)) {
      pl.next();
    }
    if (pl.hasNext() && pl.startsWith(asgAssignOpenKey)) {
      // A lone "<" starts the text at the next token. Otherwise strt skips the "<" joined to the
      // first word.
      if (pl.equals(asgAssignOpenKey)) {
        strt = 0;
        pl.next();
      } else {
        strt = 1;
      }
      // A single token holds the whole assignment, so only the closing ">" is cut.
      if (pl.endsWith(asgAssignClosedKey)) {
        if (pl.equals(asgAssignClosedKey) || pl.equals(asgAssignOpenKey +
              asgAssignClosedKey)) {
          return null;
        } else {
          return pl.substring(strt, pl.length()-1);
        }
      } else {
        value = new StringBuffer(pl.substring(strt));
        pl.next();
        // Middle tokens are appended whole. The closing token is appended without its ">", and a
        // lone ">" adds nothing.
        while (pl.hasNext() && ! pl.endsWith(asgAssignClosedKey)) {
          value.append(" " + pl.getString());
          pl.next();
        }
        if (pl.hasNext() && pl.endsWith(asgAssignClosedKey)) {
          if (! pl.equals(asgAssignClosedKey)) {
            value.append(" " + pl.substring(0, pl.length()-1));
          }
        }
        return value.toString();
      }
    }
    return null;
  }


  /**
   * The first token must start with "(" and the last must end with ")".
   */
  public boolean isPeakRcd (ParsedLine pl) {
    if (pl.size() > 0) {
      return (pl.startsWith(0, asgPeakOpenKey) &&
              pl.endsWith(pl.size()-1, asgPeakClosedKey));
    } else return false;
  }

  // [ <zSlice> ]
  public boolean is3DSliceRcd (ParsedLine pl) {
    if (pl.size() > 0) {
      return pl.startsWith(0, asg3DSliceOpenKey)
         && pl.endsWith(pl.size() - 1, asg3DSliceClosedKey);
    } else {
      return false;
    }
  }
  /**
   * Token 0 must be exactly "[" and token 2 exactly "]", so "[ 5 ]" gives 5. "[5]" passes
   * is3DSliceRcd but gives 0 here.
   */
  public int ASG2ZSlice (ParsedLine pl) {
    if (pl.size() > 0) {
      if (pl.equals(0, asg3DSliceOpenKey) && pl.equals(2,
            asg3DSliceClosedKey)) {
        return new Integer(pl.getString(1)).intValue();
      }
    }
    return 0;
  }

  // { <aSlice> }
  public boolean is4DSliceRcd (ParsedLine pl) {
    if (pl.size() > 0) {
      return pl.startsWith(0, asg4DSliceOpenKey)
         && pl.endsWith(pl.size() - 1, asg4DSliceClosedKey);
    } else {
      return false;
    }
  }

  /**
   * Same rule with braces: "{ 2 }" gives 2, while "{2}" is accepted as a slice row but gives 0.
   */
  public int ASG2ASlice (ParsedLine pl) {
    if (pl.size() > 0) {
      if (pl.equals(0, asg4DSliceOpenKey) &&
          pl.equals(2 , asg4DSliceClosedKey)) {
        return new Integer(pl.getString(1)).intValue();
      }
    }
    return 0;
  }

}
