package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** Abstract taskTimer class for task performed at timed intervals (possibly
 *  with user interaction.
 *
 * This abstract class provides a timerTask for application-specific
 * save actions.
 * <p>
 * Subclass this class to create either a Fixed Frequency saver or an
 * Idle Time saver.
 */

public abstract class AutoSaver extends TimerTask
       implements IAutoSaver, Runnable, WithDebugLevel
  {
    /**
     * Entry 0 is the primary destination, used by the single-tap getter and setter.
     */
    protected ArrayList<IDataTap> tapForPut = new ArrayList<IDataTap>(3);
    protected IDataTap tapForGet = null;
    /**
     * This counts failed rounds in a row, because any successful round resets failedSaves.
     */
    protected int maxFailedSaves = 5;
    protected int failedSaves = 0;
    protected boolean skipTask = false;
    protected Timer timer = null;
    protected int debugLevel = 0;

    public AutoSaver ()
       {
       }

    public AutoSaver (IDataTap tapForPut, IDataTap tapForGet)
       {
         setTapForPut (tapForPut);
         setTapForGet (tapForGet);
       }

    /** Cancel the task and drop the get and put data taps. */
    public boolean cancel ()
       {
         // A new list replaces the old one, so a list taken earlier from getTapForPutList keeps
         // its taps. A later run sees an empty list and does nothing.
         boolean taskCancelled = super.cancel();
         tapForPut = new ArrayList<IDataTap>(3);
         tapForGet = null;
         return taskCancelled;
       }

    /** Set the first destination for a copy of source data. */
    public void setTapForPut (IDataTap value)
       {
         // Replaces entry 0 without shifting the others, or adds it when the list is empty.
         if (0 == tapForPut.size())
             tapForPut.add (value);
         else
             tapForPut.set (0, value);
       }

   /** Set a destination for a copy of source data.  An index <= 0 inserts
    *  at the front, an index past the end appends.
    */

    public void setTapForPut (int indx, IDataTap value)
       {
         // An index of zero or less inserts and shifts the others back; an index in range
         // overwrites that entry.
         if (indx <= 0)
             tapForPut.add (0, value);
         else if (indx >= tapForPut.size())
             tapForPut.add (value);
         else
             tapForPut.set (indx, value);
       }

    public void addTapForPut (IDataTap value)
       {  tapForPut.add (value);  }

    public IDataTap getTapForPut ()
       {
         if (tapForPut.size() == 0)
             return null;
         return tapForPut.get (0);
       }

    /**
     * Returns the live list, so changes made to it change where the saver writes.
     */
    public ArrayList<IDataTap> getTapForPutList ()
       {  return tapForPut;  }

    public IDataTap getTapForPut (int indx)
       {
         // An index out of range returns null instead of throwing.
         if (indx < 0 || indx >= tapForPut.size())
             return null;
         return tapForPut.get (indx);
       }

    public void setTapForGet (IDataTap value)
       {
         tapForGet = value;
         if (debugLevel >= 40)
             System.out.println ("AutoSaver.setTapForGet: tapForGet is " + tapForGet);
       }

    public IDataTap getTapForGet ()
       {  return tapForGet;  }

   /** How many times can a put action fail before a FailedAutoSaveException
     *  is thrown? Default is 5.
   */

    public void setMaxFailedSaves (int value)
       {  maxFailedSaves = value;  }

    public int getMaxFailedSaves ()
       {  return maxFailedSaves;  }

    public void setSkipTask (boolean value)
       {  skipTask = value;  }

    public boolean getSkipTask ()
       {  return skipTask;  }

    public void setTimer (Timer value)
       {  timer = value;  }

    public Timer getTimer ()
       {  return timer;  }

    public int getDebugLevel ()
       {  return debugLevel;  }

    public void setDebugLevel (int value)
       {  debugLevel = value;  }
  }
