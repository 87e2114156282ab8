package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.nmr.rate.RateTable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Derived table of delta rates keyed like the source rates. It also holds the RateTables by
 * element name and the series model used to pair reference and test.
 */
public class DeltaRateTable<T extends AbstractDeltaRate> extends gov.nih.dgarrett.jecand.derived.DerivedTable<AbstractDeltaRate> {
  /** AbstractDeltaRateModel to relate elements between rateTable ref and test */
  protected AbstractDeltaRateModel seriesModel = null;

  /** table of the RateTables by element name*/
  protected HashMap<String, RateTable> rateTables = null;

  
  
  public DeltaRateTable(){
    super();
    rateTables = new HashMap<String, RateTable>(4);
  }
  
  @Override
  public void printTable(){
    System.out.println("# DeltaRate Table for : "+name);
    System.out.println("# Key   Value    Sigma   refRate  testRate  ");
    if (null==dataServer) {return;}
    Iterator iter = dataServer.iterator();
    DeltaRate deltaRate = null;
    double value = Double.NaN;
    double rrate = Double.NaN;
    double trate = Double.NaN;
    double sigma = Double.NaN;
    Object key = null;
    while (iter.hasNext()){
      // Every entry is cast to DeltaRate, so this printout needs entries made by the default
      // newDeltaRate. A null key would throw at toString.
      deltaRate = (DeltaRate)iter.next();
      key = deltaRate.getKey();
      value = deltaRate.getValue();
      sigma = deltaRate.getErrorEstimate();
      rrate = deltaRate.getRefRate();
      trate = deltaRate.getTestRate();
      System.out.printf("  %5s %7.4f %7.5f  %7.5f  %7.5f",key.toString(),value,sigma, rrate,trate);
      System.out.println();
    }
    System.out.println();
  }

   /** This is a factory for creating new deltaRate objects;
    * it can be overridden in a subclass
    */
  public AbstractDeltaRate newDeltaRate(){
    return new DeltaRate();
  }

  /** Get the deltaRate for the specified key in the table
   * @param key the key for the data specified
   */
  @Override
  public T getData(Object key){
    // This is an unchecked cast, so a stored value that is not a T fails only where the caller
    // uses it as T.
    T deltaRate = (T)super.getData(key);
    return deltaRate;
  }

  /** AbstractDeltaRateModel to relate elements between rateTable ref and test */
  public void setSeriesModel(AbstractDeltaRateModel value){
    this.seriesModel = value;
  }
  /** get the AbstractDeltaRateModel to relate elements between rateTable ref and test */
  public AbstractDeltaRateModel getSeriesModel(){
    return this.seriesModel;
  }

  /** get the elementID based on the abstractRateName from the RateTable */
  public int getElementID(String key){
    // This throws instead of returning a default id, so the series model must be set before
    // element ids are asked for.
    if (null==this.seriesModel){throw new NullPointerException("seriesModel can not be null");}
    return this.seriesModel.getProjectMap(key);
  }

  /**
   * Put the RateTable.  The table is stored by the element name associated with this data.
   */
  public void putRateTables(String key, RateTable value){
    if(null==key){return;}
    // Putting null under a name removes the table stored there.
    if (null==value){
      removeRateTables(key);
      return;
    }
    rateTables.put(key, value);
  }

  /**
   * Remove the RateTable stored under the given element name.
   */
  public void removeRateTables(String key){
    if(null==key){return;}
    // This only forgets the table; delta rates built from it are untouched.
    RateTable value = rateTables.remove(key);
  }

  /** Remove all the Rate tables that belong to the DeltaRateTable*/
  public void clearRateTables(){
    rateTables.clear();
  }

  /**
   * Get the RateTable stored under the given element name.
   */
  public RateTable getRateTable(String key){
    if (null==key){return null;}
    RateTable value = rateTables.get(key);
    return value;
  }

  /** getRateTables    */
  public RateTable[] getRateTables(){
    // Returns an empty array, never null, when no tables are held.
    if (null==rateTables){return new RateTable[0];}
    Collection<RateTable> values =  rateTables.values();
    RateTable[] rates = values.toArray(new RateTable[values.size()]);
    return rates;
  }



}
