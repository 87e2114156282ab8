package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.nmr.rate.Rate;
import gov.nih.dgarrett.nmr.rate.RateTable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps a DeltaRateTable in step with RateTables registered by group name. Each Rate is merged
 * into the delta rate that shares its key, and add, remove and element-update events from those
 * tables are forwarded to that delta rate.
 */
public class DeltaRateListener implements gov.nih.dgarrett.jecand.derived.DerivedTableListener, gov.nih.dgarrett.jecand.utility.WithDebugLevel{
  /** the rateTables this listener is registered with*/
  protected HashMap<String, RateTable> rateTables = null;
  protected DeltaRateTable deltaRateTable = null;

  protected int debugLevel = 0;

  public DeltaRateListener(){
    super();
    rateTables = new HashMap<String, RateTable>(4);
  }

  /** Put the RateTable(s) into this object*/
  public void putRateTables(String groupName, RateTable value){
    if (debugLevel >= 30){
      System.out.println("DeltaRateListener.putRateTables:");
      System.out.println("   groupName:        "+groupName);
      System.out.println("   A elementCount:   "+((null==deltaRateTable)? 0: deltaRateTable.getElementCount()));
      System.out.println("   value is a:       "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(value));
    }
    // A null group name is ignored. A null table removes whatever is stored under that name, so
    // putting null acts as a remove.
    if (null==groupName){return;}
    if (null==value){
      removeRateTables(groupName);
      return;
    }
    // The table is stored and listened to even when no delta table is set. Its existing rates are
    // merged only when both the delta table and its series model are present.
    // A group name already registered is first removed, so its rates and listener do not linger.
    removeRateTables(groupName);
    rateTables.put(groupName, value);
    value.addDerivedTableListener(this);
    if (null==deltaRateTable){return;}
    AbstractDeltaRateModel rateModel = deltaRateTable.getSeriesModel();
    if(null==rateModel){return;}
    gov.nih.dgarrett.jecand.data.DataServer dataServer = value.getDataServer();
    Iterator<Rate> iter = dataServer.iterator();
    Rate rate;
    Object key;
    AbstractDeltaRate deltaRate = null;
    // Each rate is added to the delta rate with the same key. A new delta rate is created, keyed
    // and added the first time a key is seen.
    while ( iter.hasNext()){
      rate = iter.next();
      key = rate.getKey();
      deltaRate = deltaRateTable.getData(key);
      if (null==deltaRate){
        deltaRate = deltaRateTable.newDeltaRate();
        deltaRate.setKey(key);
        deltaRate.setDataModel(rateModel);
        deltaRateTable.addValue(deltaRate);
      }
      deltaRate.addRate(rate);
    }
  }

  public void removeRateTables(String groupName){
    if(null==groupName){return;}
    // The listener is detached even without a delta table. Rates are taken only out of delta rates
    // that already exist, and a delta rate left with no rates stays in the table.
    RateTable value = rateTables.remove(groupName);
    if(null!=value){
      value.removeDerivedTableListener(this);
      if (null==deltaRateTable){return;}
      // remove the table's rates from the matching deltaRates
      gov.nih.dgarrett.jecand.data.DataServer dataServer = value.getDataServer();
      Iterator<Rate> iter = dataServer.iterator();
      Rate rate = null;
      AbstractDeltaRate deltaRate = null;
      Object key = null;
      while ( iter.hasNext()){
        rate = iter.next();
        key = rate.getKey();
        deltaRate = deltaRateTable.getData(key);
        if (null!=deltaRate){
          deltaRate.removeRate(rate);
        }
      }
    }
  }

  public void clearRateTables(){
    // Only the listeners are detached; delta rates built from these tables are left as they are.
    for (RateTable value : rateTables.values()){
      if (null!=value){
        value.removeDerivedTableListener(this);
      }
    }
    rateTables.clear();
  }

  /** Get the RateTable(s)*/
  public RateTable getRateTable(String groupName){
    if (null==groupName){return null;}
    RateTable existingTables =  this.rateTables.get(groupName);
    return existingTables;
  }

  /** Set the DeltaRateTable*/
  public void setDeltaRateTable(DeltaRateTable value){
    deltaRateTable = value;
  }
  /** Get the DeltaRateTable*/
  public DeltaRateTable getDeltaRateTable(){
    return deltaRateTable;
  }

  /** Set the debugLevel for this object*/
  @Override
  public void setDebugLevel(int value){
    debugLevel = value;
  }
  /** return the current debugLevel for this object*/
  @Override
  public int getDebugLevel(){
    return debugLevel;
  }

  /** This function is called when a Rate value is added to the rateTable*/
  @Override
  public void addedValue(gov.nih.dgarrett.jecand.derived.DerivedTableEvent tableEvent){
    Object sourceObj = tableEvent.getSource();
    gov.nih.dgarrett.jecand.derived.DerivedValue derivedValue = tableEvent.getDerivedValue();
    if (debugLevel >=30){
      System.out.println("DeltaRateListener.addedValue");
      System.out.println("   sourceObj is a "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(sourceObj));
      System.out.println("   derivedValue key   "+((null==derivedValue)? "Null": derivedValue.getKey()));
      if (null!=sourceObj && sourceObj instanceof RateTable){
        System.out.println("   sourceObj.name: "+((RateTable)sourceObj).getName());
      }
    }
    // Events are ignored unless a delta table is set, the value is a Rate and the source is one of
    // the registered tables. The source is matched with equals against the map's values.
    if (null==derivedValue || null==deltaRateTable){return;}
    if (!(derivedValue instanceof Rate)){return;}
    if (!(sourceObj instanceof RateTable)){return;}
    if (!(rateTables.containsValue((RateTable)sourceObj))){return;}
    // Valid add element
    // Get the reference to the Rate that changed.
    Rate rate = (Rate)derivedValue;
    
    Object key = rate.getKey();
    if (null==key){return;}
  
    AbstractDeltaRate deltaRate = deltaRateTable.getData(key);
    // The first rate for a key creates the delta rate. Later rates are added through the table by
    // key.
    if (null==deltaRate){
      deltaRate = deltaRateTable.newDeltaRate();
      deltaRate.setKey(key);
      deltaRate.setDataModel(deltaRateTable.getSeriesModel());
      deltaRate.addElement(rate);
      deltaRateTable.addValue(deltaRate);
    } else {
      deltaRateTable.addElement(key, rate);
    }

  }

  /** This function is called when a Rate value is removed from the rateTable*/
  @Override
  public void removedValue(gov.nih.dgarrett.jecand.derived.DerivedTableEvent tableEvent){
    Object sourceObj = tableEvent.getSource();
    gov.nih.dgarrett.jecand.derived.DerivedValue derivedValue = tableEvent.getDerivedValue();
    if (debugLevel >=30){
      System.out.println("DeltaRateListener.removedValue");
      System.out.println("   sourceObj is a "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(sourceObj));
      System.out.println("   derivedValue key   "+((null==derivedValue)? "Null": derivedValue.getKey()));
      if (null!=sourceObj && sourceObj instanceof RateTable){
        System.out.println("   sourceObj.name: "+((RateTable)sourceObj).getName());
      }
    }
    if (null==derivedValue || null==deltaRateTable){return;}
    if (!(derivedValue instanceof Rate)){return;}
    if (!(sourceObj instanceof RateTable)){return;}
    if (!(rateTables.containsValue((RateTable)sourceObj))){return;}
    // Valid Event
    // Get the reference to the Rate that changed.
    Rate rate = (Rate)derivedValue;
  
    Object key = rate.getKey();
    if (null==key){return;}
    // Removal is delegated to the table by key; a rate with a null key is skipped above.
    deltaRateTable.removeElement(key, rate);
  }

  /** Function is called when this deltaRateTables in changed due to having the underlying rateTable updated*/
  protected void rateTableElementUpdated(gov.nih.dgarrett.jecand.derived.DerivedTableEvent tableEvent){
    Object sourceObj = tableEvent.getSource();
    gov.nih.dgarrett.jecand.derived.DerivedValue derivedValue = tableEvent.getDerivedValue();
    if (debugLevel >=30){
      System.out.println("DeltaRateListener.rateTableElementUpdated");
      System.out.println("   sourceObj is a "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(sourceObj));
      System.out.println("   derivedValue key   "+((null==derivedValue)? "Null": derivedValue.getKey()));
      if (null!=sourceObj && sourceObj instanceof RateTable){
        System.out.println("   sourceObj.name: "+((RateTable)sourceObj).getName());
      }
    }
    if (null==derivedValue || null==deltaRateTable){return;}
    if (!(derivedValue instanceof Rate)){return;}
    if (!(sourceObj instanceof RateTable)){return;}
    if (!(rateTables.containsValue((RateTable)sourceObj))){return;}
    // Valid Event
    // Get the reference to the Rate that changed.
    Rate rate = (Rate)derivedValue;
  
    Object key = rate.getKey();

    if (null==key){return;}
  
    AbstractDeltaRate deltaRate = deltaRateTable.getData(key);
    if (null!=deltaRate){
      deltaRate.updateValueAndErrorEstimate();
    }
  }
  /** This function is called when a Rate value is updated in the rateTable*/
  @Override
    public void addedElement(gov.nih.dgarrett.jecand.derived.DerivedTableEvent tableEvent){
    if (debugLevel >=30){
      System.out.println("DeltaRateListener.addedElement");
    }
    rateTableElementUpdated(tableEvent);
  }

  @Override
    public void removedElement(gov.nih.dgarrett.jecand.derived.DerivedTableEvent tableEvent){
    if (debugLevel >=30){
      System.out.println("DeltaRateListener.removedElement");
    }
    rateTableElementUpdated(tableEvent);
  }

}
