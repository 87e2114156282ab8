package gov.nih.dgarrett.jecand.data;

import java.util.ArrayList;
import java.util.Timer;

/**
 *  Automatically saves data from one server to another.
 */
public interface IAutoSaver extends Runnable {
    /**
     * As a Runnable, each save pass can run on the timer held by setTimer and getTimer. After
     * getMaxFailedSaves failures in a row, the process quits.
     */
    abstract boolean cancel();
    
    /**
     * @param tap The tap to save the data in.  Any type is acceptable.
     *         No check is made to determine if this type is valid.  The class
     *         using this will need to know what is acceptable
     *         and may not work against a wrong tap type.
     */
    abstract void setTapForPut(IDataTap tap);

    /**
     * Sets the tap to save the data in at the given index.<br>
     *
     * @param index the index (starting with 0) to set the tap for.
     * @param tap The tap to save the data in.  Any type is acceptable.
     *         No check is made to determine if this type is valid.  The class
     *         using this will need to know what is acceptable
     *         and may not work against a wrong tap type.
     */
    abstract void setTapForPut(int index, IDataTap tap);
    
    /**
     * Registers a further destination tap. getTapForPutList returns every tap registered this way,
     * while getTapForPut(index) reads a single one.
     */
    abstract void addTapForPut(IDataTap tap);
    
    /**
     * If multiple Taps are registered for the DataTap put.  This will return
     * that list of taps.
     */
    abstract ArrayList<IDataTap> getTapForPutList();
    
    /**
     * return the tap set with setTapForPut()
     * @see setTapForPut
     */
    abstract IDataTap getTapForPut();

    /**
     * return the tap set with setTapForPut() at the index
     * @see setTapForPut
     */
    abstract IDataTap getTapForPut(int index);
    
    /**
     * Sets the tap to get the data to be saved.
     *
     * @param tap The tap to get the data from.
     */
    abstract void setTapForGet(IDataTap tap);
    
    /**
     * return the tap set with setTapForGet()
     * @see setTapForGet
     */
    abstract IDataTap getTapForGet();
    
    /**
     * After this number of failures in a row sending data.  This process quits.
     */
    abstract void setMaxFailedSaves(int maxFailedSaves);
    
    /**
     * After this number of failures in a row sending data.  This process quits.
     */
    abstract int getMaxFailedSaves();
    
    /**
     * If set to True, the next send data task will be skipped.  Any just after a skip the value will reset.
     */
    abstract void setSkipTask(boolean skipTask);
    
    /**
     * If set to True, the next send data task will be skipped.  Any just after a skip the value will reset.
     */
    abstract boolean getSkipTask();
    
    /** Sets the timer related to this task */
    abstract void setTimer(Timer timer);
    
    /** Gets the timer related to this task */
    abstract Timer getTimer();
}
