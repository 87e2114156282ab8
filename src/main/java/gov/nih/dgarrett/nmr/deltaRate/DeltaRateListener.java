/*
 * Keeps a delta rate table in step with a set of rate tables registered under group names. Putting
 * a rate table subscribes this listener to it and, if a delta rate table is already set, merges
 * each of its rates into the delta rate with the same key, creating one when none exists. Later
 * add, remove and element events from the registered tables then add rates to, remove rates from
 * or re-estimate delta rates by key. Set the delta rate table before putting rate tables, because
 * rates already in a table are merged only when it is put.
 */
package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.derived.DerivedTableEvent;
import gov.nih.dgarrett.jecand.derived.DerivedTableListener;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.rate.Rate;
import gov.nih.dgarrett.nmr.rate.RateTable;

import java.util.HashMap;
import java.util.Iterator;

public class DeltaRateListener implements DerivedTableListener, WithDebugLevel
{
  // constructor -------------------------------------------------------------
  //
  // initialises protected variables
  //
  public DeltaRateListener()
  {
    // The 4 is only the map's starting capacity, which grows as more groups are put.
    rateTables = new HashMap<String, RateTable>(4);
    deltaRateTable = null;
    debugLevel=0;
  }

  // add and remove rate tables ----------------------------------------------
  //
  public void putRateTables(
                                   String groupName,
                                   RateTable value
                                  )
  {
    if(debugLevel>=30){
      System.out.println("DeltaRateListener.putRateTables:");
      System.out.println("   groupName:        "+groupName);
      System.out.println("   A elementCount:   "+( null==deltaRateTable ? 0 : deltaRateTable.getElementCount() ));
      System.out.println("   value is a:       "+ObjectFactory.className(value));
    }

    if( null==groupName ){ return; }

    // A group name already registered is first removed, so its rates and listener do not linger.
    removeRateTables( groupName );
    // A null table therefore works as removal of the group.
    if( null==value ){ return; }

		rateTables.put( groupName, value );
    // Subscribing is what routes this table's later adds, removes and element changes to the
    // listener methods below.
    value.addDerivedTableListener( this );

    // Without a delta rate table the group is only registered, and its current rates are not
    // merged later when a table is set.
    if( null==deltaRateTable ){ return; }

    // update the delta rate table with values from the new rate table
    AbstractDeltaRateModel rateModel = deltaRateTable.getSeriesModel();
    // New delta rates need the series model as their data model, so nothing is merged without one.
    if( null==rateModel ){ return; }

    DataServer dataServer = value.getDataServer();
    Iterator<Rate> iter = dataServer.iterator();
    while( iter.hasNext() ){
      Rate rate = iter.next();
      Object key = rate.getKey();
      AbstractDeltaRate deltaRate = deltaRateTable.getData(key);
      if( null==deltaRate ){
        // if the delta rate exists, update, otherwise create
        deltaRate = deltaRateTable.newDeltaRate();
        deltaRate.setKey(key);
        deltaRate.setDataModel( rateModel );
        deltaRateTable.addValue( deltaRate );
      }
      // Rates from different groups that share a key end up in one delta rate: two registered
      // tables each holding a rate with key K give one delta rate holding both.
      deltaRate.addRate(rate);
    }
  }
  //--------------------------------------------------------------------------
  public void removeRateTables(String groupName)
  {
    if( null==groupName ){ return; }

		// An unknown group name returns null from the map, and then nothing else happens.
		RateTable value = rateTables.remove(groupName);

    if( null!=value ){
      // Unsubscribing first stops further events from a table that is no longer registered.
      value.removeDerivedTableListener(this);

      if( null==deltaRateTable ){ return; }
      //
      // remove from the delta rate table the values from the rate table
      DataServer dataServer = value.getDataServer();
      Iterator<Rate> iter = dataServer.iterator();
      while( iter.hasNext() ){
        Rate rate = iter.next();
        Object key = rate.getKey();
        AbstractDeltaRate deltaRate = deltaRateTable.getData(key);
        // Keys with no delta rate are skipped.
        if( null!=deltaRate ){
          deltaRate.removeRate(rate);
        }
      }
    }
  }
  //--------------------------------------------------------------------------
  public void clearRateTables()
  {
    // Only unsubscribes and forgets the groups; unlike removeRateTables, it leaves the delta rate
    // table's contents as they are.
    for( HashMap.Entry<String,RateTable> entry : rateTables.entrySet() ){
      RateTable value = entry.getValue();
      if( null!=value ){
        value.removeDerivedTableListener( this );
      }
    }
    rateTables.clear();
  }

	// get rate table ----------------------------------------------------------
	//
	public RateTable getRateTable( String groupName )
  {
    if( null==groupName ){ return null; }
		return rateTables.get(groupName);
  }

  // set and get delta rate table --------------------------------------------
  //
  public void setDeltaRateTable( DeltaRateTable value )
  {
    if(debugLevel>=30){
      System.out.println("DeltaRateListener.setDeltaRateTable:");
      System.out.println("   value is a:   "+ObjectFactory.className(value));
    }

    // Replacing the table does not merge rates from tables already registered; only later puts and
    // events reach it.
    deltaRateTable = value;
  }
  //--------------------------------------------------------------------------
  public DeltaRateTable getDeltaRateTable()
  {
    return deltaRateTable;
  }

  // debug level -------------------------------------------------------------
  //
  public void setDebugLevel( int value ) { debugLevel=value; }
  public int getDebugLevel() { return debugLevel; }
  protected int debugLevel;

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------

	// hashmap of rate tables --------------------------------------------------
	//
	protected HashMap<String,RateTable> rateTables;

  // delta rate table --------------------------------------------------------
  //
  protected DeltaRateTable deltaRateTable;

  // listener methods --------------------------------------------------------
  //
  // update the delta rate table based on updates to the rate tables
  //----------------------------------------------------------------------
  public void addedValue( DerivedTableEvent tableEvent )
  {
    Object sourceObj = tableEvent.getSource();
    DerivedValue derivedValue = tableEvent.getDerivedValue();

    if(debugLevel>=30){
      System.out.println("DeltaRateListener.addedValue");
      System.out.println("   sourceObj is a "+ObjectFactory.className(sourceObj));
      System.out.println("   derivedValue key   "+
                           ( null==derivedValue ? "Null" : derivedValue.getKey() )
                        );
      if( null!=sourceObj && sourceObj instanceof RateTable ){
        System.out.println("   sourceObj.name: "+((RateTable)sourceObj).getName());
      }
    }

    // Events are dropped unless they carry a Rate from a table still registered here;
    // containsValue scans all groups, and instanceof is false on a null source.
    if( null==derivedValue || null==deltaRateTable
        || !( derivedValue instanceof Rate )
        || !( sourceObj instanceof RateTable )
        || !( rateTables.containsValue((RateTable)sourceObj) )
    ){
      return;
    }

    Rate rate = (Rate)derivedValue;
    Object key = rate.getKey();

    if( null==key ){ return; }

    AbstractDeltaRate deltaRate = deltaRateTable.getData( key );
    if(debugLevel>=30){
      System.out.println("   rate.key:         "+key);
      System.out.println("   deltaRate is a:   "+ObjectFactory.className(deltaRate));
    }
    // A new delta rate gets the rate directly before it enters the table, while an existing one is
    // reached through the table's addElement by key.
    if( null==deltaRate ){
      // if the delta rate doesn't exist, create a new one, otherwise, update
      deltaRate = deltaRateTable.newDeltaRate();
      deltaRate.setKey(key);
      deltaRate.setDataModel( deltaRateTable.getSeriesModel() );
      deltaRate.addElement( rate );
      deltaRateTable.addValue( deltaRate );
    }else{
      deltaRateTable.addElement( key, rate );
    }
    if(debugLevel>=30){
      if( null!=deltaRate ){
        System.out.println("   deltaRate:        "+deltaRate);
      }else{
        System.out.println("   deltaRate:        Null");
      }
    }
  }
  //----------------------------------------------------------------------
  public void removedValue( DerivedTableEvent tableEvent )
  {
    Object sourceObj = tableEvent.getSource();
    DerivedValue derivedValue = tableEvent.getDerivedValue();

    if(debugLevel>=30){
      System.out.println("DeltaRateListener.removedValue");
      System.out.println("   sourceObj is a "+ObjectFactory.className(sourceObj));
      System.out.println("   derivedValue key   "+
                           ( null==derivedValue ? "Null" : derivedValue.getKey() )
                        );
      if( null!=sourceObj && sourceObj instanceof RateTable ){
        System.out.println("   sourceObj.name: "+((RateTable)sourceObj).getName());
      }
    }

    if( null==derivedValue || null==deltaRateTable
        || !( derivedValue instanceof Rate )
        || !( sourceObj instanceof RateTable )
        || !( rateTables.containsValue((RateTable)sourceObj) )
    ){
      return;
    }

    Rate rate = (Rate)derivedValue;
    Object key = rate.getKey();

    if( null==key ){ return; }

    // Unlike removeRateTables, the rate is removed through the table by key rather than on the
    // delta rate itself.
    deltaRateTable.removeElement(key,rate);
  }
  //----------------------------------------------------------------------
  protected void rateTableElementUpdated( DerivedTableEvent tableEvent )
  {
    // Element changes inside a rate leave the set of rates alone and only re-run the value and
    // error estimate of the matching delta rate; its debug output starts at level 50 rather than
    // 30.
    Object sourceObj = tableEvent.getSource();
    DerivedValue derivedValue = tableEvent.getDerivedValue();

    if(debugLevel>=50){
      System.out.println("DeltaRateListener.rateTableElementUpdated");
      System.out.println("   sourceObj is a "+ObjectFactory.className(sourceObj));
      System.out.println("   derivedValue key   "+
                           ( null==derivedValue ? "Null" : derivedValue.getKey() )
                        );
      if( null!=sourceObj && sourceObj instanceof RateTable ){
        System.out.println("   sourceObj.name: "+((RateTable)sourceObj).getName());
      }
    }

    if( null==derivedValue || null==deltaRateTable
        || !( derivedValue instanceof Rate )
        || !( sourceObj instanceof RateTable )
        || !( rateTables.containsValue((RateTable)sourceObj) )
    ){
      return;
    }

    Rate rate = (Rate)derivedValue;
    Object key = rate.getKey();

    if( null==key ){ return; }

    AbstractDeltaRate deltaRate = deltaRateTable.getData( key );

    // Nothing happens when no delta rate exists for the key, for example when the rate's table was
    // put before any delta rate table was set.
    if( null!=deltaRate ){ deltaRate.updateValueAndErrorEstimate(); }

  }
  /**
   * Both element events take the same path, since either one only calls for a new estimate.
   */
  public void addedElement( DerivedTableEvent tableEvent )
  {
    if(debugLevel>=50){
      System.out.println("DeltaRateListener.addedElement");
    }

    rateTableElementUpdated( tableEvent );
  }
  public void removedElement( DerivedTableEvent tableEvent )
  {
    if(debugLevel>=50){
      System.out.println("DeltaRateListener.removedElement");
    }

    rateTableElementUpdated( tableEvent );
  }
}
