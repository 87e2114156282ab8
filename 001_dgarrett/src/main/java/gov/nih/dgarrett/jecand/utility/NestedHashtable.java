package gov.nih.dgarrett.jecand.utility;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class provides a Hashtable wrapper that automatically performs a put or get for a sequence of keys.
 */
public class NestedHashtable extends Hashtable implements Map, Cloneable, Serializable {
  /** A value that controls how much output to display when performing this class's functions. A zero value implies to display nothing.  */
  protected int debugLevel = 0;

  /**
   * Constructs a new, empty hashtable with the default capacity and load
   * factor.
   */
  public NestedHashtable() {
  }

  /**
   * Constructs a new, empty hashtable with the specified capacity, and the
   * default load factor.
   * 
   * @param initCapacity
   *          the initial capacity of this hashtable.
   */
  public NestedHashtable(int initCapacity) {
    super(initCapacity);
  }

  /**
   * Constructs a new, empty hashtable with the specified capacity and the
   * specified load factor.
   * 
   * @param initCapacity
   *          the initial capacity of this hashtable.
   * @param loadFactor
   *          the load factor of this hashtable.
   */
  public NestedHashtable(int initCapacity, float loadFactor) {
    super(initCapacity, loadFactor);
  }

  /**
   * Constructs a new hashtable with the same mappings as the given Map. The hashtable is created with a capacity of twice the number of entries in the given Map or 11 (whichever is greater), and a default load factor.
   */
  public NestedHashtable(Map map) {
    super(map);
  }

  /**
   * Retrieves an object from the specified hastable map. Normally, this objet will be a subtable map within the NestedHashtable hierarcy.
   * @param key the key of the object to retrieve.
   * @param table the NestdHashtable object to search for the key in.
   * @return the desired subtable if the works, otherwise a null result is returned.
   */
  protected Hashtable getNestedTable(Object key, Hashtable table) {
    // Any value that is not a Hashtable counts as no subtable, so a leaf stored under key reads as
    // absent here. Hashtable.get throws on a null key.
    Object val = table.get(key);
    if ((null != val) && (val instanceof Hashtable)) {
      return (Hashtable) val;
    }
    return null;
  }

  /**
   * Walks every key except the last and returns the table expected to hold the last key. It
   * returns null when any step is missing or is not a Hashtable. For keys {a, b, c} it returns
   * this.get(a).get(b), and callers apply c themselves.
   */
  protected Hashtable getInnerNestedTable(Object[] keys) {
    if ((null == keys) || (0 == keys.length) || (null == keys[0])) {
      return null;
    }
    if (debugLevel >= 30) {
      System.out.println("NestedHashtable.getInnerNestedTable keys Found= ");
    }
    if (1 == keys.length) {
      return this;
    }
    Object val = get(keys[0]);
    // Stops one short of the end because the last key names the entry, not a table.
    for (int i = 1; i < keys.length - 1; i++) {
      if ((null != val) && (val instanceof Hashtable)) {
        if (debugLevel >= 30) {
          System.out.println("   " + keys[i - 1]);
        }
        val = ((Hashtable) val).get(keys[i]);
      } else {
        return null;
      }
    }
    if ((null != val) && (val instanceof Hashtable)) {
      if (debugLevel >= 30) {
        System.out.println("   " + keys[keys.length - 2]);
      }
      return ((Hashtable) val);
    }
    return null;
  }

  /**
   * Used to determine if a sub hash map contains the input keyName. This assumes that the outermost hash map conains only "leaf-like" elements, i.e., it does not have another hash map needing to be traversed. If that case is needed, use a different method in this class.
   */
  public boolean contains2Keys(Object key1, Object key2) {
    // Only one level is descended from this table, and key2 is looked up in that subtable.
    Hashtable table = getNestedTable(key1, this);
    if (null == table) {
      return false;
    }

    return table.containsKey(key2);
  }

  /**
   * Used to determine if a sub hash map contains the input keyName. This assumes that the outermost hash map conains only "leaf-like" elements, i.e., it does not have another hash map needing to be traversed. If that case is needed, use a different method in this class.
   */
  public boolean contains3Keys(Object key1, Object key2, Object key3) {
    Hashtable table = getNestedTable(key1, this);
    if (null == table) {
      return false;
    }
    table = getNestedTable(key2, table);
    if (null == table) {
      return false;
    }
    return table.containsKey(key3);
  }

  /**
   * Used to determine if a sub hash map contains the input keyName. This assumes that the outermost hash map conains only "leaf-like" elements, i.e., it does not have another hash map needing to be traversed. If that case is needed, use a different method in this class.
   */
  public boolean containsAllKeys(Object[] keys) {
    Hashtable table = getInnerNestedTable(keys);
    if (null == table) {
      return false;
    }
    // A null or empty key array never reaches here, since getInnerNestedTable returns null for it.
    return table.containsKey(keys[keys.length - 1]);
  }

  /**
   * Returns the value to which this hashtable maps the specified key. Returns <code>null</code> if the hashtable contains no mapping for this key.
   * <p>
   * 
   * @param key
   *          a key in this hashtable.
   * @return the value to which the key is mapped in this hashtable; <code>null</code> if the key is not mapped to any value in this hashtable.
   * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
   * @see java.util.Hashtable#containsKey(java.lang.Object)
   */
  public Object get2Keys(Object key1, Object key2) {
    Hashtable table = getNestedTable(key1, this);
    if (null == table) {
      return null;
    }

    return table.get(key2);
  }

  /**
   * Returns the value to which this hashtable maps the specified key. Returns <code>null</code> if the hashtable contains no mapping for this key.
   * <p>
   * 
   * @param key
   *          a key in this hashtable.
   * @return the value to which the key is mapped in this hashtable; <code>null</code> if the key is not mapped to any value in this hashtable.
   * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
   * @see java.util.Hashtable#containsKey(java.lang.Object)
   */
  public Object get3Keys(Object key1, Object key2, Object key3) {
    Hashtable table = getNestedTable(key1, this);
    if (null == table) {
      return null;
    }
    table = getNestedTable(key2, table);
    if (null == table) {
      return null;
    }

    // The lookup is repeated only for the trace, so enabling it does not change the result.
    if (debugLevel >= 50) {
      Object obj = table.get(key3);
      if (null != obj) {
        System.out.println("NestedHashtable.get3Keys: obj.getClass() " + obj.getClass());
      } else {
        System.out.println("NestedHashtable.get3Keys: obj == null");
      }
    }
    return table.get(key3);
  }

  /**
   * Returns the value to which this hashtable maps the specified key. Returns <code>null</code> if the hashtable contains no mapping for this key.
   * <p>
   * 
   * @param key
   *          a key in this hashtable.
   * @return the value to which the key is mapped in this hashtable; <code>null</code> if the key is not mapped to any value in this hashtable.
   * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
   * @see java.util.Hashtable#containsKey(java.lang.Object)
   */
  public Object getAllKeys(Object[] keys) {
    Hashtable table = getInnerNestedTable(keys);
    if (null == table) {
      return null;
    }
    if (debugLevel >= 30) {
      System.out.println("NestedHashtable.getAllKeys  Innermost table found");
      System.out.println("   last key is " + keys[keys.length - 1]);
      System.out.println("   keys.length is " + keys.length);
      Object value = table.get(keys[keys.length - 1]);
      System.out.println("   value is a " + ObjectFactory.className(value));
    }
    return table.get(keys[keys.length - 1]);
  }

  /**
   * Removes the key (and its corresponding value) from this hashtable. This method does nothing if the key is not in the hashtable.
   * <p>
   * 
   * @param key
   *          the key that needs to be removed.
   * @return the value to which the key had been mapped prior to the call to <code>remove</code>, or <code>null</code> if the key did not have a mapping.
   * @see java.util.Hashtable#get(java.lang.Object)
   */
  public Object remove2Keys(Object key1, Object key2) {
    Hashtable table = getNestedTable(key1, this);
    if (null == table) {
      return null;
    }

    // Removing the last entry leaves the now empty subtable in place.
    return table.remove(key2);
  }

  /**
   * Removes the key (and its corresponding value) from this hashtable. This method does nothing if the key is not in the hashtable.
   * <p>
   * 
   * @param key
   *          the key that needs to be removed.
   * @return the value to which the key had been mapped prior to the call to <code>remove</code>, or <code>null</code> if the key did not have a mapping.
   * @see java.util.Hashtable#get(java.lang.Object)
   */
  public Object remove3Keys(Object key1, Object key2, Object key3) {
    Hashtable table = getNestedTable(key1, this);
    if (null == table) {
      return null;
    }
    table = getNestedTable(key2, table);
    if (null == table) {
      return null;
    }

    if (debugLevel >= 50) {
      Object obj = table.get(key3);
      if (null != obj) {
        System.out.println("NestedHashtable.get3Keys: obj.getClass() " + obj.getClass());
      } else {
        System.out.println("NestedHashtable.get3Keys: obj == null");
      }
    }
    return table.remove(key3);
  }

  /**
   * Removes the key (and its corresponding value) from this hashtable. This method does nothing if the key is not in the hashtable.
   * <p>
   * 
   * @param keys
   *          the list of keys that needs to be removed.
   * @return the value to which the key had been mapped prior to the call to <code>remove</code>, or <code>null</code> if the key did not have a mapping.
   * @see java.util.Hashtable#get(java.lang.Object)
   */
  public Object removeAllKeys(Object[] keys) {
    // A null or empty key array yields null with nothing removed.
    Hashtable table = getInnerNestedTable(keys);
    if (null == table) {
      return null;
    }

    if (debugLevel >= 30) {
      System.out.println("NestedHashtable.removeAllKeys  Innermost table found");
    }

    return table.remove(keys[keys.length - 1]);
  }

  /**
   * Maps the specified <code>key</code> to the specified <code>value</code> in this hashtable. Neither the key nor the value can be <code>null</code>.
   * <p>
   * 
   * The value can be retrieved by calling the <code>get</code> method with a key that is equal to the original key.
   * 
   * @param key
   *          the hashtable key.
   * @param value
   *          the value
   * @return the previous value in the last inner hash map of the specified key in this hashtable, or <code>null</code> if it did not have one.
   */
  public Object put2Keys(Object key1, Object key2, Object value) {
    // A missing level is created on demand. If key1 holds a non-table value, the new table
    // replaces it and the old value is lost.
    Hashtable table = getNestedTable(key1, this);
    if (null == table) {
      table = new Hashtable();
      put(key1, table);
    }
    return table.put(key2, value);
  }

  /**
   * Maps the specified <code>key</code> to the specified <code>value</code> in this hashtable. Neither the key nor the value can be <code>null</code>.
   * <p>
   * 
   * The value can be retrieved by calling the <code>get</code> method with a key that is equal to the original key.
   * 
   * @param key
   *          the hashtable key.
   * @param value
   *          the value
   * @return the previous value in the last inner hash map of the specified key in this hashtable, or <code>null</code> if it did not have one.
   */
  public Object put3Keys(Object key1, Object key2, Object key3, Object value) {
    Hashtable table1 = getNestedTable(key1, this);
    if (null == table1) {
      table1 = new Hashtable();
      put(key1, table1);
    }
    // The same rule applies one level down: a non-table value under key2 is overwritten by a fresh
    // table.
    Hashtable table2 = getNestedTable(key2, table1);
    if (null == table2) {
      table2 = new Hashtable();
      table1.put(key2, table2);
    }
    if (debugLevel >= 50) {
      System.out.println("NestedHashtable.get3Keys: value.getClass() " + value.getClass());
    }
    return table2.put(key3, value);
  }

  /**
   * Maps the specified <code>key</code> to the specified <code>value</code> in this hashtable. Neither the key nor the value can be <code>null</code>.
   * <p>
   * 
   * The value can be retrieved by calling the <code>get</code> method with a key that is equal to the original key.
   * 
   * @param keys
   *          the list of hashtable keys that traverse through the hierarchy.
   * @param value
   *          the value
   * @return the previous value in the last inner hash map of the specified key in this hashtable, or <code>null</code> if it did not have one.
   */
  public Object putAllKeys(Object[] keys, Object value) {
    // Checked here as well as in getInnerNestedTable because the rebuild loop below indexes keys
    // directly.
    if ((null == keys) || (0 == keys.length) || (null == keys[0])) {
      return null;
    }
    // Fast path: when the whole path already exists, only the final put is needed.
    Hashtable table = getInnerNestedTable(keys);
    if (null == table) { // We did not find me, so make it.
      Hashtable nestedTable = null;
      table = this;
      // Rebuilds from the top, reusing existing subtables and creating missing ones. As in
      // put3Keys, a non-table value on the path is replaced. For {a, b, c} this makes this[a] and
      // this[a][b] tables, then stores c in the last one.
      for (int i = 0; i < keys.length - 1; i++) {
        nestedTable = getNestedTable(keys[i], table);
        if (null == nestedTable) {
          nestedTable = new Hashtable();
          table.put(keys[i], nestedTable);
        }
        table = nestedTable;
      }
    }
    // Returns the previous value under the last key, or null if there was none. Hashtable.put
    // throws if value is null.
    return table.put(keys[keys.length - 1], value);
  }

  /**
   * Returns the current debug level.
   */
  public int getDebugLevel() {
    return debugLevel;
  }

  /**
   * Sets the degbug level. Higher values imply more debug information to be displayed.
   */
  public void setDebugLevel(int value) {
    this.debugLevel = value;
  }

}
