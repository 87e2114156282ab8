package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.util.Timer;

/** AutoFixedSaver class
 * <p>
 * This class runs a fixed frequency TimerTask that saves the data of
 * tapForGet to the put data taps while tapForGet is modified.
 */

public class AutoFixedSaver extends AutoSaver
       implements IAutoSaver, Runnable
  {
    /**
     * 10*60*1000 = 600,000 ms, which is 10 minutes. The value is read only when setTimer schedules
     * the task, so a later change does not alter a running schedule.
     */
    protected long saveFrequency = 10*60*1000;

    /** Construct an AutoSaver that does not contain targets
     * for the get and put data taps.  
     */
    public AutoFixedSaver ()
       {
       }

    public AutoFixedSaver (IDataTap tapForPut, IDataTap tapForGet)
       {
         super (tapForPut, tapForGet);
       }

   /** Set the time between AutoSaves in (Milliseconds).
     * The default frequency is 10 minutes = 600,000 ms. 
    */

    public void setSaveFrequency (long value)
       {  saveFrequency = value;  }

   /** Get the time between AutoSaves in (Milliseconds).
     * The default frequency is 10 minutes = 600,000 ms.  <br>
    */

    public long getSaveFrequency ()
       {  return saveFrequency;  }

   /** Link AutoSaver to the java.util.Timer in which it will run.
    *  If val is not 'null', schedule save activity at fixed frequency.
    **/

    public void setTimer (Timer val)
      {
        if (debugLevel > 30)
            System.out
                  .println("AutoFixedSaver.setTimer:  calling timer.schedule");
        
        // The timer is stored first so the null check below sees the new value; a null timer
        // leaves the task unscheduled. A TimerTask can be scheduled only once, so a second
        // non-null timer makes schedule throw IllegalStateException.
        super.setTimer (val);
        if (null != timer)
            timer.schedule (this, saveFrequency, saveFrequency);
      }

    /** Executed by the Timer.  Unless 'skipTask' is set, saves tapForGet
      * to every put data tap when tapForGet is modified.
     **/
     public void run ()
        {
           // The debug output allows an empty put list and a null tapForGet.
           if (debugLevel >= 20)
             {
                System.out.println("AutoFixedSaver.run:  top of method");
                System.out.println("   skipTask:        " + skipTask);
                System.out.println("   saveFrequency    " + saveFrequency);
                System.out.println("  tapForPut.get(0) is a "
                                      + ObjectFactory.className(
                                          tapForPut.size() > 0 ? tapForPut.get(0) : null));
                System.out.println("  tapForGet is a "
                                      + ObjectFactory.className(tapForGet));
                if (tapForGet != null)
                  {  System.out.println ("   tapForGet.isModified() "
                                            + tapForGet.isModified());  }
                IDataTap firstTapForPut = null;
                if (tapForPut.size() > 0)
                  {  firstTapForPut = tapForPut.get(0); }
                if (firstTapForPut != null)
                  {  System.out.println 
                      ("   firstTapForPut.isModified() "
                                    + firstTapForPut.isModified());  }
             }
           // When nothing is modified or there is no tap, the round does nothing and failedSaves
           // is left unchanged.
           if ( !skipTask && 0 != tapForPut.size()
                   && null != tapForGet && tapForGet.isModified() )
              {
                boolean putDataOK;
                if (debugLevel >= 20)
                    System.out.print ("AutoFixedSaver.run:  Saving data ");
                putDataOK = false;

                // Every put tap is tried, even after an earlier one succeeds. One success is
                // enough to count the whole round as saved.
                for (IDataTap outputTap : tapForPut)
                 {
                   if (outputTap.putData (tapForGet))
                     { outputTap.setModified (false);
                       putDataOK = true;
                       failedSaves = 0;
                       if (debugLevel >= 20)
                           System.out.println ("is OK");
                     }
                 }

                // The source is marked unmodified only if at least one tap accepted the data. Taps
                // that failed keep their own modified flags.
                if (putDataOK)
                   { failedSaves = 0;
                     tapForGet.setModified (false);
                   }
                else
                  { failedSaves++;
                    if (debugLevel >= 20)
                        System.out.println ("failed.  failedSaves= "
                                                + failedSaves);
                    // After maxFailedSaves failed rounds in a row, the task is cancelled, which
                    // also drops the taps, and then the exception is thrown. An exception leaving
                    // run ends the java.util.Timer thread.
                    if (failedSaves >= maxFailedSaves)
                      {
                        this.cancel();
                        throw new FailedAutoSaveException();
                      }
                  }
               }
        }
  }
