package gov.nih.dgarrett.jecand.utility;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Values may themselves be Hashtables, addressed by a key path: every key but the last picks a
 * nested table, and the last picks the value. Hashtable rejects null keys and values with
 * NullPointerException.
 */
public class NestedHashtable extends Hashtable implements Map, Cloneable, Serializable {

	//-----------------------------------------------------------------//
	//Constructors
	//-----------------------------------------------------------------//
	/**Construct an empty NestedHashTable.
	 * 
	 */
	public NestedHashtable() {
		super();
	}
	/**Construct a NestedHashTable with the specified initial capacity.
	 *  
	 * @param initCapacity
	 */
	public NestedHashtable(int initCapacity) {
		super(initCapacity);
	}
	/**Construct a Hashtable with the specified initial capacity and the specified
	 * load factor.
	 *  
	 * @param initCapacity capacity to initialize the hash table.
	 * @param loadFactor load factor to assign to the hash table.
	 */
	public NestedHashtable(int initCapacity, float loadFactor) {
		super(initCapacity, loadFactor);
	}
	/**Construct a Hashtable on contents of map
	 *  
	 * @param map map with which to initialize the hash table.
	 */
	public NestedHashtable(Map map) {
		super(map);
	}

	//-----------------------------------------------------------------//
	//Hash Utilities
	//-----------------------------------------------------------------//

	protected Hashtable getNestedTable(Object key, Hashtable table) {

		Object val = table.get(key);
		// A value at the key that is not a Hashtable counts as no nested table.
		if ((null != val) && (val instanceof Hashtable)) {
			return (Hashtable)val;
		}
		return null;
	}

	// Follows all keys but the last one and returns the innermost table, or null.
	protected Hashtable getInnerNestedTable(Object[] keys) {
		// Hashtable.get(null) would throw, so a null first key returns null here; keys after the
		// first are not checked and a null one throws.
		if ((null == keys) || (0 == keys.length) || (null == keys[0])) {
			return null;
		}
		if (debugLevel >= 30) {
			System.out.println("NestedHashtable.getInnerNestedTable keys Found= ");
		}
		if (1 == keys.length) {
			return this;
		}

		Object val = this.get(keys[0]);
		// For {a, b, c} this returns this[a][b], and the caller handles c. For the single key {a}
		// this table itself is returned above, so callers look up a here.
		for (int i = 1;i < keys.length-1;i++) {
			if ((null == val) || !(val instanceof Hashtable)) {
				return null;
			}
			if (debugLevel >= 30) {
				// Prints the key that led to the current table.
				System.out.println("   " + keys[i-1]);
			}
			val = ((Hashtable)val).get(keys[i]);
		}
		if ((null != val) && (val instanceof Hashtable)) {
			if (debugLevel >= 30) {
				System.out.println("   " + keys[keys.length - 2]);
			}
			return (Hashtable)val;
		}
		return null;
	}

	//-----------------------------------------------------------------//
	//Contains Methods
	//-----------------------------------------------------------------//

	/**Check for a two entry hash for both keys
	 * @param key1 first key
	 * @param key2 second key
	 * @return true if the two keys are in the hash table
	 */
	public boolean contains2Keys(Object key1, Object key2) {
		// Unlike the remove and put forms, there is no null guard, so a null key1 or key2 throws.
		Hashtable table = getNestedTable(key1, this);
		if (null == table) {
			return false;
		}
		return table.containsKey(key2);	
	}

	/**Check for a three entry hash for all keys
	 * @param key1 first key
	 * @param key2 second key
	 * @param key3 third key
	 * @return true if the three keys are in the hash table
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

	/**Check for a two or more key nested hash keys
	 * @param keys First two or more keys in a constructed hash.
	 * @return true if the all the keys are in a nested structure of hash tables.
	 */
	public boolean containsAllKeys(Object[] keys) {
		Hashtable table = getInnerNestedTable(keys);
		if (null == table) {
			return false;
		}
		// Hashtable holds no null values, so this equals getAllKeys(keys) != null.
		return table.containsKey(keys[keys.length - 1]);
	}

	//-----------------------------------------------------------------//
	//Get Methods
	//-----------------------------------------------------------------//

	/**Get for a two entry hash for both keys
	 * @param key1 first key
	 * @param key2 second key
	 * @return object stored on a hash using key1 and key2.
	 */
	public Object get2Keys(Object key1, Object key2) {
		Hashtable table = getNestedTable(key1, this);
		if (null == table) {
			return null;
		}
		return table.get(key2);	
	}

	/**Get for a three entry hash for all keys
	 * @param key1 first key
	 * @param key2 second key
	 * @param key3 third key
	 * @return object stored on a hash using key1, key2 and key3.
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

		// Debug output only; it does an extra lookup with the same result.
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

	/**Get Method for key nested hash keys
	 * @param keys First two or more keys in a constructed hash.
	 * @return object stored in the nested structure of hash tables, or null.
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
		return table.get(keys[keys.length-1]);
	}
	
	//-----------------------------------------------------------------//
	//Remove Methods
	//-----------------------------------------------------------------//

	/**Remove Method for the two entry hash for both keys
	 * @param key1 first key
	 * @param key2 second key
	 * @return object stored on a hash using key1 and key2.
	 */
	public Object remove2Keys(Object key1, Object key2) {
		// Null keys return null instead of throwing, so null also means nothing was removed.
		if ((null== key1) || (null== key2)) {
			return null;
		}
		Hashtable table = getNestedTable(key1, this);
		if (null == table) {
			return null;
		}
		// Removing the last entry leaves an empty inner table under key1.
		return table.remove(key2);	
	}

	/**Remove Method for a three entry hash for all keys
	 * @param key1 first key
	 * @param key2 second key
	 * @param key3 third key
	 * @return object stored on a hash using the three keys
	 */
	public Object remove3Keys(Object key1, Object key2, Object key3) {
		if ((null== key1) || (null== key2) || (null== key3)) {
			return null;
		}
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

	/**Remove Method for nested hash keys
	 * 
	 * @param keys First two or more keys in a constructed hash.
	 * @return object stored in the hash structure.
	 */
	public Object removeAllKeys(Object[] keys) {
		if (null == keys) {
			return null;
		}
		Hashtable table = getInnerNestedTable(keys);
		if (null == table) {
			return null;
		}

		if (debugLevel >= 30) {
			System.out.println("NestedHashtable.removeAllKeys  Innermost table found");
		}
		return table.remove(keys[keys.length-1]);
	}

	//-----------------------------------------------------------------//
	//Put Methods
	//-----------------------------------------------------------------//

	/**Put Method for two entry hash keys
	 *  
	 * @param key1 first key
	 * @param key2 second key for hash
	 * @param value Value for hash
	 * @return previous object stored in that hash position
	 */
	public Object put2Keys(Object key1, Object key2, Object value) {
		if ((null== key1) || (null== key2)) {
			return null;
		}

		Hashtable table = getNestedTable(key1, this);
		if (null == table) {
			// Any non-table value already stored at key1 is overwritten by the new table.
			table = new Hashtable();
			this.put(key1, table);
		}
		return table.put(key2,value);	
	}

	/**Put Method for three entry hash keys
	 *  
	 * @param key1 first key
	 * @param key2 second key for hash
	 * @param key3 third key for hash
	 * @param value Value for hash
	 * @return previous object stored in that hash position
	 */
	public Object put3Keys(Object key1, Object key2, Object key3, Object value) {
		if ((null== key1) || (null== key2) || (null== key3)) {
			return null;
		}

		Hashtable table1 = getNestedTable(key1, this);
		if (null == table1) {
			// As in put2Keys, non-table values at key1 or key2 are overwritten by new tables.
			table1 = new Hashtable();
			this.put(key1, table1);
		}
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


	/**Put Method for nested hash keys; missing layers are inserted into the table structure.
	 * 
	 * @param keys First two or more keys in a constructed hash.
	 * @param value Value to store in hash table.
	 * @return previous object stored in that hash position
	 */
	public Object putAllKeys(Object[] keys, Object value) {
		// With the single key {a}, the value is stored at this[a].
		if ((null == keys) || (0 == keys.length) || (null == keys[0])) {
			return null;
		}

		// Fast path when every intermediate table already exists.
		Hashtable table = getInnerNestedTable(keys);
		if (null == table) {

			Hashtable innerTable = null;
			table = this;
			// Builds the missing chain. For {a, b, c} on an empty table it creates this[a] and
			// this[a][b], then stores c there. Non-table values along the path are overwritten.
			for (int i = 0; i < keys.length - 1; i++) {
				innerTable = getNestedTable(keys[i], table);
				if (null == innerTable) {
					innerTable = new Hashtable();
					table.put(keys[i], innerTable);
				}
				table = innerTable;
			}
		}
		return table.put(keys[keys.length-1],value);

	}

	//-----------------------------------------------------------------//
	//utilities
	//-----------------------------------------------------------------//
	//Debug Property
	protected int debugLevel = 0;

	/**method to return debugLevel
	 * @return debugLevel should error or other messages be printed?
	 */
	public int getDebugLevel() {
		return debugLevel;
	}
	/**method to set debugLevel
	 * @param value  Should error and other messages be printed?
	 */
	public void setDebugLevel(int value) {
		// The methods here print tracing at levels 30 and 50 and above.
		debugLevel = value;
	}

	//-----------------------------------------------------------------//
}
