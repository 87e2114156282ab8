package gov.nih.dgarrett.jecand.data;

/**
 *  A data server is an interface to an IDataTap.  Things it should be able to do are.
 *  <ul>
 *  <li> persist its data</li>
 *  <li> manage the taps data is copied from and to</li>
 *  <li> set its name (as seen by caches and RMI Servers)
 *  <li> use an auto saver</li>
 *  </ul>
 */
public interface IDataServer extends IDataTap {
    
    /**
     * Persists the data of this server.
     * @see IDataTap
     */
    boolean persistData();
    
    /**
     *  @return the dataTap to use with putTaps.  This will be a subclass of IDataTap.
     */
    IDataTap getLastDataTap();
    
    /**
     *  Clears the Taps that define where data can be copied from
     *  @see addTapsForGet
     */
    void clearTapsForGet();
    
    /**
     *  Adds a tap that defines where data can be copied from
     *  @param dataTap a tap to get data from when needed
     *  @see clearTapsForGet
     */
    void addTapsForGet(IDataTap dataTap);
    
    /**
     * clears the Taps that define where data will be copied to.
     * This allows putting data in a (set of) permanent store(s).
     * It can be cleard so that data will not be copied anywhere.
     * @see addTapsForPut
     */
    void clearTapsForPut();
    
    /**
     * adds a Tap that defines where data will be copied to.
     * This allows putting data in as many permanant stores as needed.
     * @see clearTapsForPut
     */
    void addTapsForPut(IDataTap dataTap);
    
    /**
     *  Sets the name of this server.
     *  @param name the name of this server.
     */
    void setName(String name);

    /**
     *  @return the name of this server.
     */
    String getName();
    
    
    /**
     *  Sets the auto saver used by this server.
     *  @param autoSaver the auto saver to use.
     */
    void setAutoSaver(IAutoSaver autoSaver);

    /**
     *  @return the auto saver used by this server.
     */
    IAutoSaver getAutoSaver();
}
