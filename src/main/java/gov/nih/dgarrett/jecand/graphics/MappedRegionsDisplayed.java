/*
 * Keeps one RegionsDisplayed per string key in a HashMap. put replaces any earlier value for the
 * same key, and get returns null for a key never stored. At debug level 30 or more, each lookup
 * prints its key and the map size.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.HashMap;

/**
    <P>description: Map of RegionsDisplayed, one for each parameter unit</P>
*/
public class MappedRegionsDisplayed implements WithDebugLevel {

  /* --------------------------------------- Variables -------------------------------- */
  protected HashMap<String, RegionsDisplayed> regionsDisplayed = new HashMap<String, RegionsDisplayed>();

  protected int debugLevel = 0;

  /* --------------------------------------- Methods -------------------------------- */
  public RegionsDisplayed get(String key) {
    if (debugLevel >= 30) {
      System.out.println("MappedRegionsDisplayed.get:   key " + key);
      System.out.println("   regionsDisplayed.size() " + regionsDisplayed.size());
    }

    // A key stored with a null value and an absent key both give null here; use containsKey to
    // tell them apart.
    if (regionsDisplayed.containsKey(key)) return regionsDisplayed.get(key);
    else return null;
  }

  public void put(String key, RegionsDisplayed value) {
    regionsDisplayed.put(key, value);
  }

  public boolean containsKey(String key) {
    return regionsDisplayed.containsKey(key);
  }

  /* --------------------------------------- WithDebugLevel -------------------------------- */
  public int getDebugLevel() { return debugLevel; }
  public void setDebugLevel(int value) { debugLevel = value; }

}
