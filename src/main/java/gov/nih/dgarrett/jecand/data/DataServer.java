/*
 * DataServer stands between callers and two ordered lists of data taps: one list to read from and
 * one list to write to. A read goes through the read taps in order until one yields data, and the
 * result is then copied into caching taps that lacked it. Each put, delete or parameter change
 * goes to every write tap. When a tap accepts a change, the inherited modified flag is set and a
 * property-change event fires, unless bulk edit is on. lastDataTap records the tap that most
 * recently answered or accepted. The iterators wrap results so that a removal fires deleteData,
 * and an optional mutator transforms elements as they are read. persistData tries the auto-saver
 * first, then the file taps among the write taps, then the file taps among the read taps.
 */
package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.io.DataTapFile;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.IMutator;
import gov.nih.dgarrett.jecand.utility.MutatingIterator;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;

/**This is a class for data source, destination, or both.  In object-oriented jargon,
 * it is known as a Mediator
 */

public class DataServer extends  DataTap
    implements IDataServer, IDataTap {
  /**
   * Shown by toDataTapString and getShortName; a null name prints as "UNDEFINED" in the string
   * form.
   */
  String name = null;
  /**
   * While true, puts, deletes and updates still reach the taps, but no putData, deleteData or
   * updateData event is fired.
   */
  protected boolean bulkEdit = false;
  /**
   * Kept in ascending relative-access order by addTapsForGet, so the cheapest tap is asked first.
   * The constructor creates it empty, so the null checks elsewhere only matter if a subclass
   * replaces it with null.
   */
  protected List<IDataTap> tapsForGet = null;
  protected List<IDataTap> tapsForPut = null;
  /**
   * Overwritten by reads, availability checks, puts and deletes. After a loop over the write taps
   * it holds the last tap that accepted the change, not the first.
   */
  protected IDataTap lastDataTap = null;
  /**
   * When non-null, both iterator methods wrap their results in a MutatingIterator that uses this
   * mutator.
   */
  protected IMutator mutator = null;
  /**
   * One daemon timer is shared by every DataServer and handed to each auto-saver, so all scheduled
   * saves run on one background thread.
   */
  protected static final Timer saveTimer = new Timer(true);
  protected IAutoSaver autoSaver = null;
  /**
   * Created on the first addPropertyChangeListener; while it is null, firePropertyChange does
   * nothing.
   */
  protected PropertyChangeNoDuplicate changeManager = null;
  /**
   * Trace output to System.out starts at levels 20, 30 and 40, depending on the method.
   */
  protected int debugLevel = 0;

  /**
   * initDataTaps must run here so that the add, clear and get-by-index methods never see null
   * lists. The inherited useAsCache flag is cleared for this server.
   */
  public DataServer() {
    super();
    setCategory(DATA_SERVER);
    initDataTaps();
    useAsCache = false;
  }

  /**
   * Runs the full selector read, so it can also fill caching taps and move lastDataTap as a side
   * effect.
   */
  public int size(IDataSelector dataSelector) {
    IDataElements dataSelected =  getData(dataSelector);
    if (dataSelected == null) {
      return 0;
    }
    else {
      return dataSelected.size();
    }
  }

  /**
   * Reads by selector, stopping at the first read tap that reports data available. A tap is
   * checked for selector compatibility before its availability is checked, so an incompatible tap
   * placed before the answering tap aborts the whole read with InvalidDataTapDataSelector. Taps
   * after the answering tap are not checked.
   */
  public IDataElements getData(IDataSelector dataSelector) {
    if (debugLevel >= 30) {
      System.out.println("DataServer.getData(IDataSelector): At Top");
      System.out.println("   tapsForGet is a " + ObjectFactory.className(tapsForGet));
      System.out.println("   dataSelector:   " + dataSelector);
    }
    if (tapsForGet == null) {
      return null;
    }
    IDataTap aTap = null;
    IDataElements dataSelected = null;
    Iterator iterator = tapsForGet.iterator();
    // The loop ends only when a non-null result arrives, so a tap that claims availability but
    // returns null lets the search go on to the next tap.
    for ( ; (dataSelected == null) && iterator.hasNext() ; ) {
      aTap = (IDataTap) iterator.next();
      if (! dataSelector.compatibleDataTap(aTap)) {
        throw new InvalidDataTapDataSelector(
            "IDataTap class: " + ObjectFactory.className(aTap) +
            " IDataSelector class: " + ObjectFactory.className(dataSelector) );
      }
      if (debugLevel >= 30) {
        System.out.println("   aTap.name is: " + aTap.getName());
        System.out.println("   aTap is a     " + ObjectFactory.className(aTap));
        System.out.println("   isDataAvailable(): " + aTap.isDataAvailable(dataSelector));
        if (aTap instanceof DataTapMap) {
          System.out.println("   aTap.size():       " + (((DataTapMap)aTap).size()));
        }
      }
      if (aTap.isDataAvailable(dataSelector)) {
        lastDataTap = aTap;
        // At this level, every tap reached must implement WithDebugLevel because the cast is
        // unchecked. The tap's level is forced to 30 and then set to 0, not back to its former
        // value.
        if (debugLevel >= 30) {
          System.out.println("   Just before aTap.getData() ");
          ((WithDebugLevel) aTap).setDebugLevel(30);
        }
        dataSelected = aTap.getData(dataSelector);
        if (debugLevel >= 30) {
          ((WithDebugLevel) aTap).setDebugLevel(0);
        }
      }
    }
    // put this down in the caching taps
    // condition is that it was found somehow
    // and that  data was not previously available there

    if (dataSelected != null) {
      // Fills caches after a hit. For example, with read taps [memory cache, file], where only the
      // file holds the data: the file becomes lastDataTap and the result is put into the memory
      // cache. The source tap and taps that already hold the data are skipped.
      iterator = tapsForGet.iterator();
      while (iterator.hasNext()) {
        aTap = (IDataTap) iterator.next();
        if ( (aTap != lastDataTap) && aTap.isUseAsCache() &&
            !aTap.isDataAvailable(dataSelector)) {
          // Calls the tap directly rather than this.putData, so the copy fires no event and leaves
          // this server's modified flag alone.
          aTap.putData(dataSelected);
        }
      }
    }
    if (debugLevel >= 30) {
      System.out.println("DataServer.getData(IDataSelector): At Bottom");
      System.out.println("   dataSelected is a " + ObjectFactory.className(dataSelected));
    }

    return dataSelected;
  }

  /**
   * Returns an EmptyIterator when nothing is found. With a mutator, an IMutatingSelector is first
   * unwrapped to its raw selector, because the taps hold unmutated data; the mutator is applied to
   * each element as the iterator returns it.
   */
  public Iterator iterator(IDataSelector dataSelector) {
    IDataElements dataElements = null;
    if (mutator == null) {
      dataElements = getData(dataSelector);
      if (dataElements == null) {
        return new EmptyIterator();
      }
      else {
        return new  PropChangeIterator(
            dataElements.iterator() );
      }
    }
    else {
      IDataSelector rawSelector = null;
      if (dataSelector instanceof IMutatingSelector) {
        rawSelector = ( (IMutatingSelector) dataSelector).getRawDataSelector();
      }
      else {
        rawSelector = dataSelector;
      }
      dataElements = getData(rawSelector);
      if (dataElements == null) {
        return new EmptyIterator();
      }
      else {
        // PropChangeIterator sits inside the MutatingIterator, so it sees the raw elements from
        // the tap.
        Iterator propChangeIterator =  new PropChangeIterator(
            dataElements.iterator());
        Iterator mutatingIterator =
          new MutatingIterator(propChangeIterator, mutator);
        return mutatingIterator;
      }
    }
  }

  /**
   * Same wrapping as the selector version, but it reads through getData(), which does no
   * compatibility check and no cache filling.
   */
  public Iterator iterator() {
    IDataElements dataElements = getData();
    if (dataElements == null) {
      return new EmptyIterator();
    }
    else {

      if (mutator == null) {

        return new PropChangeIterator(
            dataElements.iterator());

      }
      else {

        Iterator propChangeIterator =  new PropChangeIterator(
            dataElements.iterator());
        Iterator mutatingIterator =
          new MutatingIterator(propChangeIterator, mutator);
        return mutatingIterator;
      }
    }
  }

  /**
   * @return the same text as toDataTapString()
   */
  public String toString() {
    return toDataTapString();
  }

  /**
   * Example: a server named "peaks" with read tap A and write tap B yields "peaks{\n     A;\n
   * B;\n }". The ";\n" after the read taps is always written; the ";" after the write taps appears
   * only when that list is non-empty.
   */
  public String toDataTapString() {
    StringBuffer sBuff = new StringBuffer(30);
    if (name != null) {
      sBuff.append(name);
    }
    else {
      sBuff.append("UNDEFINED");
    }
    if ((tapsForGet == null) && (tapsForPut == null)) {
      sBuff.append("{ UNDEFINED }");
    }
    else {
      IDataTap aTap = null;
      Iterator iter = null;
      sBuff.append("{\n");
      if ((tapsForGet != null) && (tapsForGet.size() != 0)) {

        for (iter = tapsForGet.iterator(); iter.hasNext(); ) {
          aTap = (IDataTap) iter.next();
          sBuff.append("     " + aTap.toDataTapString());
          if (iter.hasNext()) {
            sBuff.append(",\n");
          }
        }
      }
      sBuff.append(";\n");
      if ((tapsForPut != null) && (tapsForPut.size() != 0)) {
        for (iter = tapsForPut.iterator(); iter.hasNext(); ) {
          aTap = (IDataTap) iter.next();
          sBuff.append("     " + aTap.toDataTapString());
          if (iter.hasNext()) {
            sBuff.append(",\n");
          }
        }
        sBuff.append(";");
      }
      sBuff.append("\n }");
    }
    return sBuff.toString();
  }

  /**
   * Cascade in order through the dataTaps given as <B>getTap</B> objects
   * looking for the data.
   *
   * @return the data of the first tap that has data available, or null
   *
   */
  public IDataElements getData() {
    if (tapsForGet == null) {
      System.out.println("DataServer.getData(): 'tapsForGet == null'");
      return null;
    }

    IDataTap aTap = null;
    IDataElements dataSelected = null;
    for (Iterator iterator = tapsForGet.iterator() ; (dataSelected == null) && iterator.hasNext() ; ) {
      aTap = (IDataTap) iterator.next();
      if (aTap.isDataAvailable()) {
        lastDataTap = aTap;
        dataSelected = aTap.getData();
      }
    }
    return dataSelected;
  }

  /**
   * Costs a full read through getData().
   */
  public int size() {
    IDataElements dataSelected =  getData();
    if (dataSelected == null) {
      return 0;
    }
    else {
      return dataSelected.size();
    }
  }

  /**
   * Returns true if any destination was written. Every candidate file is tried; the loops do not
   * stop at the first success.
   */
  public boolean persistData() {
    boolean persistOK = false;

    // prefer the auto-save technique
    if (null != autoSaver) {
      IDataTap tapForGet = autoSaver.getTapForGet();
      ArrayList<IDataTap> tapForPut = autoSaver.getTapForPutList();
      // With auto-saver destinations, the auto-saver's source tap is put into each one. Only when
      // there are none, and the source is a file tap, is that file written directly.
      if (null != tapForGet && null != tapForPut && tapForPut.size() > 0) {
        for (IDataTap outputTap: tapForPut) {
          if (outputTap.putData(tapForGet) ) { persistOK = true; } // good destination
        }
      }
      else if (null != tapForGet &&
               tapForGet instanceof DataTapFile) {
        if (((DataTapFile) tapForGet).writeFile()) {  // else if just this 1
          persistOK = true;
        }
      }
    }

    // try:  some possible defaults
    if (!persistOK && tapsForPut != null) {
      IDataTap aTap = null;
      for (Iterator iterator = tapsForPut.iterator() ; iterator.hasNext() ; ) {
        aTap = (IDataTap) iterator.next();
        if (aTap instanceof  DataTapFile) {
          if (((DataTapFile) aTap).writeFile()) {
            persistOK = true;
          }
        }
      }
      if (!persistOK) {
        for (Iterator iterator = tapsForGet.iterator() ; iterator.hasNext() ; ) {
          aTap = (IDataTap) iterator.next();
          if (aTap instanceof  DataTapFile) {
            if (((DataTapFile) aTap).writeFile()) {
              persistOK = true;
            }
          }
        }
      }
      else {
        return persistOK;
      }
    }
    else {
      return persistOK;
    }

    return persistOK;
  }

  /**
   * Writes without firing events; the public callers decide which event to fire. A WithUniqueID
   * element without an id gets one before any tap sees it, so every write tap stores the same id.
   * Returns true if at least one tap accepted; null input or a null list gives false.
   */
  protected boolean doPutData(IDataElement dataValue) {
    if ((tapsForPut != null) && (dataValue != null)) {
      if (debugLevel >= 40) {
        System.out.println("DataServer.doPutData: tapsForPut.size()= " + tapsForPut.size());
      }
      if (  dataValue instanceof WithUniqueID
            && !((WithUniqueID) dataValue).idIsSet()) {
        WithUniqueID dataUniqueID = (WithUniqueID) dataValue;
        dataUniqueID.setId(dataUniqueID.getUniqueID());
        if (debugLevel >= 30) {
          System.out.println("DataServer.doPutData: dataValue.getId()= " + dataUniqueID.getId());
        }
      }
      IDataTap aTap = null;
      boolean putOK = false;
      for (Iterator iterator = tapsForPut.iterator() ; iterator.hasNext() ; ) {
        aTap = (IDataTap) iterator.next();
        if (debugLevel >= 40) {
          System.out.println("DataServer.doPutData: aTap=      " + aTap);
          System.out.println("DataServer.doPutData: dataValue= " + dataValue);
        }
        if (aTap.putData(dataValue)) {
          lastDataTap = aTap;
          putOK = true;
          modified = true;
        }
      }
      if (debugLevel >= 30) {
        System.out.println("DataServer.doPutData: putOK= " + putOK);
      }
      return putOK;
    }
    else {
      return false;
    }
  }

  /**
   * Fires putData with a null old value and the element as the new value, only after a successful
   * write outside bulk edit.
   */
  public boolean putData(IDataElement dataValue) {
    boolean putOK = doPutData(dataValue);
    if (putOK && !bulkEdit) {
      firePropertyChange("putData", null, dataValue);
    }
    return putOK;
  }

  /**
   * Collection form: no unique ids are assigned here, unlike the single-element path. One putData
   * event covers the whole collection.
   */
  public boolean putData(IDataElements dataValues) {
    if ((tapsForPut != null) && (dataValues != null)) {
      IDataTap aTap = null;
      boolean putOK = false;
      for (Iterator iterator = tapsForPut.iterator(); iterator.hasNext(); ) {
        aTap = (IDataTap) iterator.next();
        if (aTap.putData(dataValues)) {
          lastDataTap = aTap;
          putOK = true;
          modified = true;
        }
      }
      if (putOK && !bulkEdit) {
        firePropertyChange("putData", null, dataValues);
      }
      return putOK;
    }
    else {
      return false;
    }
  }

  /**
   * Clears only the write taps. No event is fired and the modified flag is not touched.
   */
  public void clear() {
    if (tapsForPut == null) { return; }
    for (Iterator iterator = tapsForPut.iterator(); iterator.hasNext(); ) {
      IDataTap aTap = (IDataTap) iterator.next();
      aTap.clear();
    }
  }

  /**
   * Removes from every write tap without firing events; returns true if at least one tap removed
   * the element.
   */
  protected boolean doDeleteData(IDataElement dataValue) {
    if ((tapsForPut != null) && (dataValue != null)) {
      if (debugLevel >= 20) {
        System.out.println("DataServer.doDeleteData: tapsForPut.size()= " + tapsForPut.size());
      }
      IDataTap aTap = null;
      boolean deleteOK = false;
      for (Iterator iterator = tapsForPut.iterator(); iterator.hasNext(); ) {
        aTap = (IDataTap) iterator.next();
        if (aTap.deleteData(dataValue)) {
          lastDataTap = aTap;
          deleteOK = true;
          modified = true;
        }
      }
      return deleteOK;
    }
    else {
      return false;
    }
  }

  /**
   * Fires deleteData with the element as the old value and null as the new value, unless bulk edit
   * is on.
   */
  public boolean deleteData(IDataElement dataValue) {
    if (debugLevel >= 20) {
      System.out.println("DataServer.deleteData: ");
      System.out.println("   dataValue is a:     " + ObjectFactory.className(dataValue) );
    }
    boolean deleteOK = doDeleteData(dataValue);
    if (debugLevel >= 20) {
      System.out.println("   deleteOK:           " + deleteOK );
      System.out.println("   bulkEdit:           " + bulkEdit );
    }
    if (deleteOK && !bulkEdit) {
      if (debugLevel >= 20) {
        System.out.println("   About to firePropertyChange('deleteData' , , ," );
      }
      firePropertyChange("deleteData", dataValue, null);
    }
    return deleteOK;
  }

  /**
   * Collection form: one deleteData event covers the whole collection.
   */
  public boolean deleteData(IDataElements dataValues) {
    if ((tapsForPut != null) && (dataValues != null)) {
      IDataTap aTap = null;
      boolean deleteOK = false;
      for (Iterator iterator = tapsForPut.iterator(); iterator.hasNext(); ) {
        aTap = (IDataTap) iterator.next();
        if (aTap.deleteData(dataValues)) {
          lastDataTap = aTap;
          deleteOK = true;
          modified = true;
        }
      }
      if (deleteOK && !bulkEdit) {
        firePropertyChange("deleteData", dataValues, null);
      }
      return deleteOK;
    }
    else {
      return false;
    }
  }

  /**
   * Deletes the old element and then puts the new one, and fires at most one event. Both succeed
   * gives updateData(old, new); only the delete gives deleteData; only the put gives putData;
   * neither gives no event. Using the do methods keeps a replacement from producing two events.
   */
  public void updateData(IDataElement oldDataElement, IDataElement newDataElement) {
    boolean deleteOK = doDeleteData(oldDataElement);
    boolean putOK = doPutData(newDataElement);
    if (deleteOK && !putOK && !bulkEdit) {
      if (debugLevel >= 30) {
        System.out.println("DataServer.updateData:  firing 'deleteData'");
      }
      firePropertyChange("deleteData", oldDataElement, null);
    }
    if (!deleteOK && putOK && !bulkEdit) {
      if (debugLevel >= 30) {
        System.out.println("DataServer.updateData:  firing 'putData'");
      }
      firePropertyChange("putData", null, newDataElement);
    }
    if (deleteOK && putOK && !bulkEdit) {
      if (debugLevel >= 30) {
        System.out.println("DataServer.updateData:  firing 'updateData'");
        System.out.println("   oldDataElement is a "+ ObjectFactory.className(oldDataElement));
        System.out.println("   newDataElement is a "+ ObjectFactory.className(newDataElement));
        System.out.println("   oldDataElement.equals(newDataElement): "
                        +  oldDataElement.equals(newDataElement));
        if (oldDataElement instanceof gov.nih.dgarrett.nmr.peak.PeakPick) {
          System.out.println("   old Assignment: "
                          + ((gov.nih.dgarrett.nmr.peak.PeakPick) oldDataElement).getAssignment());
          System.out.println("   old assignerIndx: "
                          + ((gov.nih.dgarrett.nmr.peak.PeakPick) oldDataElement).getAssignerIndx());
        }
        if (newDataElement instanceof gov.nih.dgarrett.nmr.peak.PeakPick) {
          System.out.println("   new Assignment: "
                          + ((gov.nih.dgarrett.nmr.peak.PeakPick) newDataElement).getAssignment());
          System.out.println("   new assignerIndx: "
                          + ((gov.nih.dgarrett.nmr.peak.PeakPick) newDataElement).getAssignerIndx());
        }
      }
      firePropertyChange("updateData", oldDataElement, newDataElement);
    }
  }

  /**
   * Stops at the first read tap that has the data and records it as lastDataTap. A null selector
   * yields false, and compatibility is not checked here.
   */
  public boolean isDataAvailable(IDataSelector dataSelector) {
    if ((tapsForGet != null) && (dataSelector != null)) {
      IDataTap aTap = null;
      for (Iterator iterator = tapsForGet.iterator(); iterator.hasNext(); ) {
        aTap = (IDataTap) iterator.next();
        if (aTap.isDataAvailable(dataSelector)) {
          lastDataTap = aTap;
          return true;
        }
      }
      return false;
    }
    else {
      return false;
    }
  }

  public boolean isDataAvailable() {
    if (tapsForGet == null) {
      return false;
    }
    IDataTap aTap = null;
    for (Iterator iterator = tapsForGet.iterator(); iterator.hasNext(); ) {
      aTap = (IDataTap) iterator.next();
      if (aTap.isDataAvailable()) {
        lastDataTap = aTap;
        return true;
      }
    }
    return false;
  }

  /**
   * Takes the parameters from the first read tap that has them, then copies them to the write
   * taps. When no tap has parameters, null is returned and putDataParams(null) does nothing.
   */
  public IDataParam getDataParams() {
    if (tapsForGet == null) {
      return null;
    }
    IDataTap aTap = null;
    IDataParam paramSelected = null;
    for (Iterator iterator = tapsForGet.iterator() ; (paramSelected == null) && iterator.hasNext() ; ) {
      aTap = (IDataTap) iterator.next();
      if (aTap.isDataParamsAvailable()) {
        paramSelected = aTap.getDataParams();
      }
    }
    // copy the params found to the taps for put
    putDataParams(paramSelected);
    return paramSelected;
  }

  /**
   * Skips write taps whose current parameters already equal the new ones, so those taps are not
   * rewritten and do not mark the server modified. equals is called on the new value, so a tap
   * that returns null parameters still gets written.
   */
  public boolean putDataParams(IDataParam paramValues) {
    if ((tapsForPut != null) && (paramValues != null)) {
      IDataTap aTap = null;
      IDataParam dataParams = null;
      boolean putOK = false;
      for (Iterator iterator = tapsForPut.iterator(); iterator.hasNext(); ) {
        aTap = (IDataTap) iterator.next();
        dataParams = aTap.getDataParams();
        if (!paramValues.equals(dataParams)) {
          if (aTap.putDataParams(paramValues)) {
            lastDataTap = aTap;
            putOK = true;
            modified = true;
          }
        }
      }
      return putOK;
    }
    else {
      return false;
    }
  }

  public boolean isDataParamsAvailable() {
    if (tapsForGet == null) {
      return false;
    }
    IDataTap aTap = null;
    for (Iterator iterator = tapsForGet.iterator(); iterator.hasNext(); ) {
      aTap = (IDataTap) iterator.next();
      if (aTap.isDataParamsAvailable()) {
        lastDataTap = aTap;
        return true;
      }
    }
    return false;
  }

  public IDataTap getLastDataTap() {
    return lastDataTap;
  }

  public void clearTapsForGet() {
    tapsForGet.clear();
  }

  /**
   * An index outside 0..size-1 returns null instead of throwing.
   */
  public IDataTap getTapsForGet(int indx) {
    if (indx >= 0 && indx < tapsForGet.size()) {
      return (tapsForGet.get(indx));
    }
    else {
      return null;
    }
  }

  /**
   * Inserts in ascending relative-access order. A tap with the same access as existing ones goes
   * after them, because the comparison is strict. The same object is never added twice.
   */
  public void addTapsForGet(IDataTap dataTap) {
    if (dataTap == null) { return; }
    // keep the list ordered by relative access, without duplicates
    for (ListIterator iterator = tapsForGet.listIterator() ; iterator.hasNext() ; ) {
      IDataTap aTap = (IDataTap)iterator.next();
      if (aTap == dataTap) {
        return;
      }
      else if (dataTap.getRelativeAccess()
               < aTap.getRelativeAccess()) {
        // Steps back over the element just returned, so add places the new tap before it. For
        // example, with accesses [1,5], adding 3 passes 1, stops at 5, steps back, and gives
        // [1,3,5].
        if (iterator.hasPrevious())
          aTap = (IDataTap)iterator.previous();
        iterator.add(dataTap);
        return;
      }
    }
    tapsForGet.add(dataTap);
  }

  public void clearTapsForPut() {
    tapsForPut.clear();
  }

  public void addTapsForPut(IDataTap dataTap) {
    if (dataTap == null) { return; }
    // keep the list ordered by relative access, without duplicates
    for (ListIterator iterator = tapsForPut.listIterator(); iterator.hasNext() ; ) {
      IDataTap aTap = (IDataTap)iterator.next();
      if (aTap == dataTap) {
        return;
      }
      else if (dataTap.getRelativeAccess()
               < aTap.getRelativeAccess()) {
        // step back one so the new tap goes before this one
        if ( iterator.hasPrevious()) aTap = (IDataTap)iterator.previous();
        // Same insertion as addTapsForGet; the step back happens before this add.
        iterator.add(dataTap);
        return;
      }
    }
    tapsForPut.add(dataTap);
  }

  private void initDataTaps() {
    tapsForGet = new LinkedList<IDataTap>();
    tapsForPut = new LinkedList<IDataTap>();
  }

  public void setName(String value) {
    name = value;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the text after the last "/", so "data/peaks.txt" gives "peaks.txt". A name without "/"
   * is returned whole, and null stays null.
   */
  public String getShortName() {
    if (null == name) return name;
    int indx = name.lastIndexOf("/");
    if (-1 == indx) return name;
    else return name.substring(indx+1);
  }

  /** To be used to stop change events while a bulk edit performed
   * @param value -- false is normal mode
   */
  public void setBulkEdit(boolean value) {
    if (value == bulkEdit) { return; }
    bulkEdit = value;
    try {
      firePropertyChange("bulkEdit", !bulkEdit, bulkEdit);
    }
    catch(BulkEditFailedException e) {
      // well turn it off
      bulkEdit = false;
      System.out.println("Warning bulkEdit failed in DataServer: " + name);
      System.out.println("bulkEdit set to false in this dataServer");
      System.out.println("Stack Trace:");
      e.printStackTrace(System.out);
    }
  }

  public boolean isBulkEdit() {
    return bulkEdit;
  }

  public void setMutator(IMutator value) {
    mutator = value;
  }

  public IMutator getMutator() {
    return mutator;
  }

  /**
   * The value must be non-null, because the shared save timer is handed to it at once.
   */
  public void setAutoSaver(IAutoSaver value) {
    autoSaver = value;
    autoSaver.setTimer(saveTimer);
  }

  public IAutoSaver getAutoSaver() {
    return autoSaver;
  }

  public int getDebugLevel() {
    return debugLevel;
  }

  public void setDebugLevel(int value) {
    debugLevel = value;
  }


  /**
   * The name parameter hides the name field inside this method. With no listeners registered,
   * nothing happens.
   */
  protected void firePropertyChange(String name, Object oldVal, Object newVal) {
    if (changeManager != null)
      changeManager.firePropertyChange(name, oldVal, newVal);
  }

  /**
   * Synchronized so that two threads adding the first listener cannot create two change managers.
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    if (changeManager == null)
      changeManager = new PropertyChangeNoDuplicate(this);
    changeManager.addPropertyChangeListener(listener);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if (changeManager != null)
      changeManager.removePropertyChangeListener(listener);
  }

  /** Iterator that fires a 'deleteData' change when an element is removed
   */
  private class PropChangeIterator implements Iterator {
    /**
     * Holds the element last returned by next, so remove can report it; it is reset to null after
     * each removal.
     */
    Object lastObject = null;
    Iterator dataTapIterator = null;
    private PropChangeIterator(Iterator iter) {
      dataTapIterator = iter;
    }
    public boolean hasNext() {
      return dataTapIterator.hasNext();
    }
    public Object next() {
      lastObject = dataTapIterator.next();
      return lastObject;
    }
    /**
     * Removes through the tap's own iterator and then fires deleteData. This event is not held
     * back by bulk edit, unlike deleteData.
     */
    public void remove() {
      dataTapIterator.remove();
      firePropertyChange("deleteData", lastObject, null);
      lastObject = null;
    }
  }
}
