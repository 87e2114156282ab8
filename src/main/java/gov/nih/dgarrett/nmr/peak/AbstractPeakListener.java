/*
 * Keeps table entries in step with the PeakPicks held by a set of DataServers, keyed by project
 * name. putDataServerMap loads each new server's peaks and then subscribes this listener to it,
 * and propertyChange routes its events. A bulkEdit event empties or refills the entries for the
 * source server. Label and assignment changes mark the project's autosaver tap modified, and
 * putData and deleteData events add or remove entries. While bulkEdit is true, all events except
 * bulkEdit ones are dropped. Subclasses supply the per-peak addTable and removeTable and the
 * target DataServer.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IAutoSaver;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.ShiftPeakListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AbstractPeakListener
   implements PropertyChangeListener, WithDebugLevel {
  /**
   * Keys are project names as returned by PeakPick.getProjectName; a key may map to null because
   * putDataServerMap stores null values.
   */
  protected HashMap<String,DataServer> dataServerMap = new HashMap<String,DataServer>(12);

  /**
   * True from a bulkEdit true event until the matching false event; while set, propertyChange
   * ignores label, assignment and data events.
   */
  protected boolean bulkEdit = false;

  protected int debugLevel = 0;

  protected void handleBulkEdit(Object sourceObj, boolean oldBulkEdit, boolean newBulkEdit) {
    if (null == sourceObj) return;
    DataServer sourceDataServer = null;
    DataServer targetDataServer = getTargetDataServer();
    // The target enters bulk edit before its entries are removed and leaves it only after they are
    // re-added at the end, so it stays in bulk mode for the whole rewrite.
    if (null != targetDataServer && newBulkEdit) targetDataServer.setBulkEdit(newBulkEdit);
    // A PeakPick source resolves to its project's server. An unmapped project leaves
    // sourceDataServer null, so only the flags change.
    if (sourceObj instanceof PeakPick) {
      String projectName = ((PeakPick)sourceObj).getProjectName();
      if (dataServerMap.containsKey(projectName)) sourceDataServer = dataServerMap.get(projectName);
    }
    else if (sourceObj instanceof DataServer) {
      sourceDataServer = (DataServer)sourceObj;
    } // else if DataServer

    // #######################
    // Remove/Add table entry:

    if (null != sourceDataServer) {
      IAutoSaver targetAutoSaver = null;
      IAutoSaver sourceAutoSaver = sourceDataServer.getAutoSaver();
      if (null != targetDataServer) targetAutoSaver = targetDataServer.getAutoSaver();

      // Both autosavers skip their task while the table is emptied or refilled, and resume
      // afterwards.
      if (null != sourceAutoSaver) sourceAutoSaver.setSkipTask(true);
      if (null != targetAutoSaver) targetAutoSaver.setSkipTask(true);

      // Starting a bulk edit removes the entry of every PeakPick in the source server; ending it
      // re-adds them all with inAccumulation true.
      if (newBulkEdit) removeTable(sourceDataServer);
      else             addTable(sourceDataServer);

      if (null != sourceAutoSaver) sourceAutoSaver.setSkipTask(false);
      if (null != targetAutoSaver) targetAutoSaver.setSkipTask(false);
    } // if sourceDataServer is not null

    // Set only after the table change, so events raised during the removal or re-add are still
    // processed.
    bulkEdit = newBulkEdit;
    if (null != targetDataServer && !newBulkEdit) targetDataServer.setBulkEdit(newBulkEdit);
  } // handleBulkEdit


  public void propertyChange(PropertyChangeEvent propEvent) {
    Object sourceObj = propEvent.getSource();
    String propName = propEvent.getPropertyName();
    Object oldValue = propEvent.getOldValue();
    Object newValue = propEvent.getNewValue();
    if (debugLevel >= 30) {
      System.out.println();
      System.out.println(" ***************** ");
      System.out.println("AbstractPeakListener.propertyChange: propName " + propName);
      System.out.println("   sourceObj " + sourceObj.getClass().getName());
    } // if debugLevel

    // ###########
    // Bulk Edit?

    if (null != propName && propName.equals("bulkEdit") &&
        null != oldValue && oldValue instanceof Boolean &&
        null != newValue && newValue instanceof Boolean) {
      // Handled and consumed here, so a bulkEdit event never reaches the checks below, even while
      // bulkEdit is true.
      handleBulkEdit(sourceObj, ((Boolean)oldValue).booleanValue(), 
                     ((Boolean)newValue).booleanValue());
      return;
    } // if bulkEdit

    if (bulkEdit) return;
    

    // #################
    // Assignment/Label:

    if (sourceObj instanceof PeakPick &&
        (propName.equals("label") || propName.equals("assignment"))) {
      // Marks the project's get tap modified; nothing happens if the mapped server, its autosaver
      // or the tap is null.
      String projectName = ((PeakPick)sourceObj).getProjectName();
      if (dataServerMap.containsKey(projectName)) {
        DataServer dataServer = dataServerMap.get(projectName);

        IAutoSaver autoSaver = (null==dataServer ? null : dataServer.getAutoSaver());

        IDataTap tapsForGet = (null==autoSaver ? null : autoSaver.getTapForGet());

        if (null != tapsForGet) tapsForGet.setModified(true);
      } // if projectName is in the map
    } // if source is PeakPick and property is label or assignment


    // ##############################
    // Remove/Add table entries:

    if (sourceObj instanceof DataServer && dataServerMap.containsValue(sourceObj)) {
      DataServer dataServer = (DataServer)sourceObj;
      // containsValue above scans the map values, so events from a server no longer in the map are
      // ignored. IDataElements is checked before PeakPick. putData adds from newValue, deleteData
      // removes from oldValue, and other property names do nothing.
      if (newValue instanceof IDataElements || oldValue instanceof IDataElements) {
        if (propName.equals("putData")) addTable((IDataElements)newValue);
        else if (propName.equals("deleteData")) removeTable((IDataElements)oldValue);
      }
      else if (newValue instanceof PeakPick || oldValue instanceof PeakPick) {
        if (propName.equals("putData")) addTable((PeakPick)newValue);
        else if (propName.equals("deleteData")) removeTable((PeakPick)oldValue);
      }
    } // if source is DataServer and server is in the map

    if (debugLevel >= 50) {
      System.out.println();
      System.out.println("AbstractPeakListener.propertyChange: Bottom");
      if (this instanceof ShiftPeakListener) {
        ((ShiftPeakListener)this).getShiftTable().printTable();
      } // debug a shift table
    } // if debugLevel
  } // propertyChange


  /**
   * Single-peak adds pass inAccumulation false; the collection and server overloads pass true for
   * each peak.
   */
  protected void addTable(PeakPick peakPick) {
    addTable(peakPick, false);
  } // addTable

  protected abstract void addTable(PeakPick peakPick, boolean inAccumulation);


  protected abstract void removeTable(PeakPick peakPick);

  protected abstract DataServer getTargetDataServer();

  /**
   * Replaces an entry by removing the old peak and adding the new one. It returns early only when
   * both are null, so one of them may still reach the subclass methods as null.
   */
  protected void updateTable(PeakPick oldValue, PeakPick newValue) {
    if (debugLevel >= 30) {
      System.out.println("AbstractPeakListener.updateTable(PeakPick,PeakPick)");
      System.out.println("   oldValue:      " + oldValue);
      if (null != oldValue) System.out.println("   peak ID:       " + oldValue.getID());
      System.out.println("   newValue:      " + newValue);
      if (null != newValue) System.out.println("   peak ID:       " + newValue.getID());
    } // if debugLevel

    if (null == oldValue && null == newValue) return;
    removeTable(oldValue);
    addTable(newValue);
  } // updateTable


  /**
   * A null collection is ignored, and elements that are not PeakPicks are skipped.
   */
  protected void addTable(IDataElements dataElements) {
    if (debugLevel >= 30) {
      System.out.println("AbstractPeakListener.addTable(IDataElements)");
      System.out.println("   dataElements is a: " + ObjectFactory.className(dataElements));
    } // if debugLevel
    if (null == dataElements) return;
    Iterator iter = dataElements.iterator();
    while (iter.hasNext()) {
      IDataElement dataElement = (IDataElement)iter.next();
      if (dataElement instanceof PeakPick) {
        addTable((PeakPick)dataElement, true);
      } // if dataElement is a PeakPick
    } // while iter.hasNext
  } // addTable(IDataElements)

  /**
   * Also used by putDataServerMap to load every peak of a newly mapped server.
   */
  protected void addTable(DataServer dataServer) {
    if (debugLevel >= 30) {
      System.out.println("AbstractPeakListener.addTable(DataServer)");
      System.out.println("   dataServer is a: " + ObjectFactory.className(dataServer));
    } // if debugLevel
    if (null == dataServer) return;
    Iterator iter = dataServer.iterator();
    while (iter.hasNext()) {
      IDataElement dataElement = (IDataElement)iter.next();
      if (dataElement instanceof PeakPick) {
        addTable((PeakPick)dataElement, true);
      } // if dataElement is a PeakPick
    } // while iter.hasNext
  } // addTable(DataServer)



  protected void removeTable(IDataElements dataElements) {
    if (debugLevel >= 30) {
      System.out.println("AbstractPeakListener.removeTable(IDataElements)");
      System.out.println("   dataElements is a: " + ObjectFactory.className(dataElements));
    } // if debugLevel
    if (null == dataElements) return;
    Iterator iter = dataElements.iterator();
    while (iter.hasNext()) {
      IDataElement dataElement = (IDataElement)iter.next();
      if (dataElement instanceof PeakPick) removeTable((PeakPick)dataElement);
    } // while iter.hasNext
  } // removeTable(IDataElements)

  protected void removeTable(DataServer dataServer) {
    if (debugLevel >= 30) {
      System.out.println("AbstractPeakListener.removeTable(DataServer)");
      System.out.println("   dataServer is a: " + ObjectFactory.className(dataServer));
    } // if debugLevel
    if (null == dataServer) return;
    Iterator iter = dataServer.iterator();
    while (iter.hasNext()) {
      IDataElement dataElement = (IDataElement)iter.next();
      if (dataElement instanceof PeakPick) removeTable((PeakPick)dataElement);
    } // while iter.hasNext
  } // removeTable(DataServer)





  public void clearDataServerMap() {
    dataServerMap.clear();
  } // clearDataServerMap  

  public boolean containsKey(String key) {
    return dataServerMap.containsKey(key);
  } // containsKey

  public Iterator keyIterator() {
    return dataServerMap.keySet().iterator();
  } // keyIterator

  /**
   * A null key is ignored, while a null value is stored and maps the key to null. Replacing a key
   * detaches this listener from the old server but leaves that server's entries in the table. The
   * new server's peaks are added before the listener is attached.
   */
  public void putDataServerMap(String key, DataServer value) {
    if (debugLevel >= 30) {
      System.out.println("AbstractPeakListener.putDataServerMap: ");
      System.out.println("   key:     " + key);
      System.out.println("   value:   " + value);
    } // if debugLevel
    if (null == key) return;

    DataServer oldValue = dataServerMap.get(key);
    if (null != oldValue) oldValue.removePropertyChangeListener(this);

    dataServerMap.put(key, value);
    if (null != value) {
      addTable(value);
      value.addPropertyChangeListener(this);
    } // if value is not null
  } // putDataServerMap

  /**
   * Removes only the map entry. The server keeps this listener and its entries stay in the table,
   * but its data events are then dropped by the containsValue check in propertyChange.
   */
  public void removeDataServerMap(String key) {
    if (null == key) return;
    dataServerMap.remove(key);
  } // removeDataServerMap

  /**
   * Returns null for a null key, an unknown key, or a key mapped to null.
   */
  public DataServer getDataServerMap(Object key) {
    if (null == key || !dataServerMap.containsKey(key)) return null;
    return dataServerMap.get(key);
  } // getDataServerMap


  public boolean isBulkEdit() {
    return bulkEdit;
  } // isBulkEdit

  public int getDebugLevel() {
    return debugLevel;
  } // getDebugLevel  

  public void setDebugLevel(int value) {
    debugLevel = value;
  } // setDebugLevel


} // AbstractPeakListener class
