/*
 * Writes a table of relaxation rates to a file. putData checks that a target file is set, keeps
 * the given map in lastDataList and returns the result of the inherited writeFile. putDataFile
 * writes through the inherited writer bw and needs lastDataList plus a series model that is an
 * AbstractRateModel with a RateDependent. It takes every number format from that dependent and
 * writes a header with the experiment type, times and project names. It then writes a VARS/FORMAT
 * descriptor pair, a column header built from the same formats, and one row for each Rate that has
 * enough peaks.
 */
package gov.nih.dgarrett.nmr.relax;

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

public class WriteRateTable extends WriteProfileTable implements IDataTap
{

   public WriteRateTable()
   {
      // With both parts null no file is set, so putData throws FileNotSetException until a file is
      // given.
      this((String) null, (String) null);
   }

   public WriteRateTable(String file)
   {
      this((String) null, file);
   }

   public WriteRateTable(String directory, String filename)
   {
      setFile(directory, filename);
   }

   @Override
   public boolean putData(DataTapTreeMap dataValues)
   {
      // The null check on dataValues runs before the file check, so a null map gives
      // NullPointerException even when no file is set.
      if (dataValues == null)
      {
         throw new java.lang.NullPointerException("dataValues can NOT be null");
      }
      if (null == file)
      {
         // Joins whichever path pieces are known, only for the exception message; pathName "/data"
         // and fileName "r.txt" give "/data" plus the separator plus "r.txt".
         StringBuffer sBuff = new StringBuffer(30);
         if (null != pathName)
         {
            sBuff.append(pathName + File.separator);
         }
         if (null != fileName)
         {
            sBuff.append(fileName);
         }
         throw new FileNotSetException("putData: (null == file) "
            + sBuff.toString());
      }

      System.out.println("nmr.assignment.WriteRateTable.putData:  saving File "
         + fileName);

      // putDataFile reads the rows from lastDataList.
      lastDataList = dataValues;
      return writeFile();
   }

   /**
    * Writes the generic header and, only when a model is given, its type, class, comment and time
    * layout; it ends with two blank lines in every case.
    */
   private void putHeader(BufferedWriter w, String identifier, String prefix,
      AbstractRateModel rateModel) throws IOException
   {
      putGenericHeader(w, identifier, prefix);
      if (null != rateModel)
      {
         String expType = rateModel.getExpType();
         if (null == expType)
         {
            // A model with no experiment type is labelled T1, the same default putDataFile uses.
            expType = "T1"; // default
         }
         w.write(prefix + "Exp. Type:\t" + expType);
         w.newLine();
         w.write(prefix + "Rate Model Class:  "
            + ObjectFactory.className(rateModel));
         w.newLine();
         // Only the linearized model gets the banner saying its rates are approximate.
         if (rateModel instanceof LinearizedExponentialModel)
         {
            w
                  .write(prefix
                     + "****************************************************************");
            w.newLine();
            w
                  .write(prefix
                     + "*** Warning Rate values from this model are an approximation ***");
            w.newLine();
            w
                  .write(prefix
                     + "*** Use as initial guesses to an Exponential fitting routine ***");
            w.newLine();
            w
                  .write(prefix
                     + "*** Do NOT publish these values                              ***");
            w.newLine();
            w
                  .write(prefix
                     + "****************************************************************");
            w.newLine();
         }
         w.write(prefix + "Comment:\t" + rateModel.getComment());
         w.newLine();

         String timeFormat = rateModel.getTimeFormat();
         double[] time = rateModel.getTime();
         String[] projectNames = rateModel.getProjects();

         // The aligned table is used only when both arrays are non-empty and the same length; any
         // other case falls through to the plain listing below.
         if ((null != time) &&
            (time.length > 0) &&
            (null != projectNames) &&
            (projectNames.length > 0) &&
            (projectNames.length == time.length))
         {
            // Nice simultaneous table
            String hdrTime = timeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
            // The time title column reuses timeFormat with its precision and conversion turned
            // into "s", so "%10.3f" becomes "%10s" and "Time(S)" gets the same width as the
            // values.
            String hdrFormat = "   %3s %-16s " + hdrTime + "%n";
            String frmt = "   %3d %-16s " + timeFormat + " %n";
            w.write(String.format(hdrFormat, "Exp #", "Project-Name", "Time(S)"));
            for (int i = 0; i < projectNames.length; i++)
            {
               // Experiments are numbered from 1 in this table.
               w.write(String.format(frmt, Integer.valueOf(i + 1),
                  projectNames[i], Double.valueOf(time[i])));
            }
         }
         else
         {
            // Dysfunctional file like state
            w.write("   Time(S): ");
            // A null time array prints "Undefined"; an empty one leaves the label with nothing
            // after it.
            if (null == time)
            {
               w.write("Undefined");
            }
            else
            {
               for (int i = 0; i < time.length; i++)
               {
                  w.write(String.format(timeFormat, Double.valueOf(time[i])));
                  if (i + 1 < time.length)
                  {
                     w.write(", ");
                  }
               }
            }
            w.newLine();
            if (null != projectNames && projectNames.length > 0)
            {
               w.write("   Project-Names:");
               w.newLine();
               for (int i = 0; i < projectNames.length; i++)
               {
                  // Positions here count from 0, unlike the 1-based numbers in the aligned table.
                  w.write("      " + projectNames[i] + " At Pos: " + i);
                  w.newLine();
               }
            }
            else
            {
               // This line gets no newline of its own; the newLine after the branch ends it.
               w.write("   Projects: Undefined");
            }
            w.newLine();
         }
      }
      w.newLine();
      w.newLine();
   }

   @Override
   protected void putDataFile() throws IOException
   {
      // Any of these early returns leaves the file without this header or table.
      if ((null == lastDataList) || (0 == lastDataList.size()))
      {
         return;
      }
      // The cast throws ClassCastException if the series model is not an AbstractRateModel.
      AbstractRateModel rateModel = (AbstractRateModel) getSeriesModel();
      if (null == rateModel)
      {
         return;
      }
      RateDependent rateDependent = (RateDependent) rateModel.getDependent();
      if (null == rateDependent)
      {
         return;
      }

      String rateFormat = rateDependent.getFormat();
      String amplitudeFormat = rateDependent.getAmplitudeFormat();
      String rateErrorFormat = rateDependent.getRateErrorFormat();
      String amplitudeErrorFormat = rateDependent.getAmplitudeErrorFormat();
      boolean showIntensity = rateDependent.isShowIntensity();
      // Intensities are printed with the rate format, not a separate intensity format.
      String intensityFormat = rateDependent.getFormat();

      putHeader(bw, "# Rate Table", "#     ", rateModel);

      int dataSize = 0;
      int minDataSize = 10000;
      if (null != rateModel)
      {
         // minDataSize is the peak count a Rate must reach before its row is written.
         dataSize = rateModel.getDataSize();
         minDataSize = rateModel.getMinDataSize();
      }

      String expType = rateModel.getExpType();
      if (null == expType)
      {
         expType = "T1"; // default
      }

      PeakPick[] peaks = null;

      // Same width trick as the header: each value format becomes a string format of equal width
      // for its column title.
      String hdrRate = rateFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
      String hdrAmp = amplitudeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
      String hdrRateError = rateErrorFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
      String hdrAmpError = amplitudeErrorFormat.replaceFirst("\\.[0-9]+[egfd]",
         "s");

      // The column header starts with "#" and a 4-wide key, matching the leading space and 4-wide
      // key of each data row, so titles line up over values.
      String hdr2Frmt = "#%4s " + hdrRate + " " + hdrRateError + " " + hdrAmp +
         " " + hdrAmpError;
      StringBuilder hdr2 = new StringBuilder(String.format(hdr2Frmt, "Key",
         "Rate", "Error", "I(Eq)", "Error"));

      String frmtBase = " %4s " + rateFormat + " " + rateErrorFormat + " " +
         amplitudeFormat + " " + amplitudeErrorFormat;
      // GDB data table for rates
      StringBuilder gdbVars = new StringBuilder(
         "VARS   KEY RATE ERROR AMPLITUDE ERROR");
      StringBuilder gdbFormat = new StringBuilder(
         "FORMAT %4d " + rateFormat + " " + rateErrorFormat + " " +
            amplitudeFormat + " " + amplitudeErrorFormat);

      String hdrIntensFrmt = intensityFormat.replaceFirst("\\.[0-9]+[egfd]",
         "s");

      if (showIntensity)
      {
         String gdbIntens = " INTENSITY_%1d";
         String hdrIntens = " I(%1d)";
         String intensHdr = null;
         hdr2.append(" ");
         // One variable, format and title is added per data point; dataSize 3 gives INTENSITY_1
         // INTENSITY_2 INTENSITY_3 and titles I(1) I(2) I(3).
         for (int i = 0; i < dataSize; i++)
         {
            gdbVars.append(String.format(gdbIntens, Integer.valueOf(i + 1)));
            gdbFormat.append(" " + intensityFormat);
            intensHdr = String.format(hdrIntens, Integer.valueOf(i + 1));
            hdr2.append(String.format(hdrIntensFrmt, intensHdr));
            if (i + 1 < dataSize)
            {
               hdr2.append(" ");
            }
         }
      }

      // The VARS and FORMAT lines come before the column header, followed by one blank line.
      bw.write(gdbVars.toString());
      bw.newLine();
      bw.write(gdbFormat.toString());
      bw.newLine();
      bw.newLine();

      if (showIntensity)
      {
         double[] time = rateModel.getTime();
         String timeFormat = rateModel.getTimeFormat();
         // Blank arguments pad the key, rate, error and amplitude columns and put "Time(S):  " in
         // the last error column, so the times sit above the intensity columns.
         bw.write(String.format(hdr2Frmt, " ", " ", " ", " ", "Time(S):  ") + " ");
         if (null == time)
         {
            bw.write("Undefined");
         }
         else
         {
            for (int i = 0; i < time.length; i++)
            {
               bw.write(String.format(timeFormat, Double.valueOf(time[i])));
               if (i + 1 < time.length)
               {
                  bw.write("  ");
               }
            }
         }
         bw.newLine();
      }

      int peaksCount = 0;

      bw.write(hdr2.toString());
      bw.newLine();

      Iterator<Rate> iter = lastDataList.iterator();
      while (iter.hasNext())
      {
         Rate rate = iter.next();
         Object key = rate.getKey();
         peaks = rate.getPeaks();
         peaksCount = rate.getPeaksCount();
         // Rates with no peaks or fewer than minDataSize counted peaks are left out of the table.
         if ((null != peaks) && (peaksCount >= minDataSize))
         {
            double value = rate.getValue();
            bw.write(String.format(frmtBase, key.toString(),
               Double.valueOf(value), Double.valueOf(rate.getErrorEstimate()),
               Double.valueOf(rate.getAmplitude()),
               Double.valueOf(rate.getAmplitudeError())));
            if (showIntensity)
            {
               // This loop runs over peaks.length, not dataSize, and a missing peak is printed as
               // NaN in the intensity format so the columns stay aligned.
               for (int i = 0; i < peaks.length; i++)
               {
                  bw.write(" ");
                  if ((null == peaks) || (null == peaks[i]))
                  {
                     bw.write(String.format(intensityFormat,
                        Double.valueOf(Double.NaN)));
                  }
                  else
                  {
                     bw.write(String.format(intensityFormat,
                        Double.valueOf(peaks[i].getIntensity())));
                  }
               } // for
            }
            bw.newLine();
         }
      } // while (iter.hasNext())

      // A blank line ends the table.
      bw.newLine();

   } // end putDataFile

} // end WriteRateTable
