/*
 * Keeps process-wide static state: a nested store of objects addressed by key paths, a registry
 * that maps each objectName to a token list describing its key path, and a map from study names to
 * Study objects. Callers first register a token list with putSharedKey. After that, put, get,
 * remove and containsKey turn the list into concrete keys, resolving "useVariable." tokens through
 * a StudyCache, before they touch the nested store. A current StudyCache is held statically and is
 * used whenever a caller passes null, so it must be set, by value or by study name, before any
 * call whose tokens use variables.
 */
package gov.nih.dgarrett.jecand.utility;

import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;

import java.util.Hashtable;

import javax.swing.JTree;

public final class SharedCache
{
	/**
	 * Each value stored by put sits at the key path produced from its objectName's registered
	 * token list.
	 */
	protected static      NestedHashtable        backingStore = new NestedHashtable(); // key1 = thisObjectType
																	// key2 = objectName
																	// key3 = studyPropertyName (optional)
	protected static      Hashtable<String, String[]>        sharedKeys = new Hashtable<String, String[]>();
	protected static      Hashtable<String, Study>           studyMap = new Hashtable<String, Study>(6);  // Given a studyName 
                                                                          // get that study's properties cache
	protected static      StudyCache	           studyCache = null;
	/**
	 * Thresholds used here: 30 or more traces the key lists of put, get and remove, and 40 or more
	 * traces shared-key registration and lookup.
	 */
	protected static      int                    debugLevel = 0;

	private static JTree propertyTree = null;

	/**
	 * The constructor is private because the class holds only static state and is never
	 * instantiated.
	 */
	private SharedCache()
	{
	}

	/**
	 * Resolves one token to a concrete key. A valueMap entry for the token wins and must be a
	 * String, or the cast fails. Next, tokens starting with "useVariable." go to the StudyCache,
	 * and any other token is returned unchanged. For example, with valueMap {"thisObjectName" ->
	 * "C1"}, the token "thisObjectName" yields "C1", while "Atom" yields "Atom".
	 */
	protected static String process1TokenKey(String token, Hashtable valueMap, StudyCache studyCache2Use)
	{
		if (null == token)
			return null;
 
		// check to see if token is in the valueMap
		//   can be used to override study properties
		if ((null != valueMap) && valueMap.containsKey(token))
			return (String) valueMap.get(token);

		// check the token, getting the StudyCache if needed
		if (null == studyCache2Use)
		{
			// use the default studyCache
			studyCache2Use = studyCache;
		}

		// Variable tokens need a StudyCache. If neither the argument nor the static default is
		// set, this throws StudyCacheNotSetException rather than returning the raw token.
		if (token.startsWith("useVariable."))
		{
			// see if it is a Variable in ste StudyCache
			if (null == studyCache2Use)
				throw new StudyCacheNotSetException("studyCache is required to process token:  " + token);
			// The StudyCache returns the token unchanged when no such variable is defined.
			return studyCache2Use.process1TokenKey(token, valueMap);
		}

		// otherwise, it is just a String
		return token;
	}

	/**
	 * Maps each token through process1TokenKey into a new array of the same length, so the depth
	 * of the key path equals the number of registered tokens.
	 */
	protected static String[] processTokenKeys(String[] tokenList, Hashtable valueMap, StudyCache studyCache2Use)
	{
		if (null == tokenList)
			return null;

		// get or set the StudyCache
		if (null == studyCache2Use)
		{
			// use the default studyCache
			studyCache2Use = studyCache;
		}
	
		// process each of the tokens
		String           keyList[] = new String[tokenList.length];


		for (int i=0; i<tokenList.length; ++i)
		{
			keyList[i] = process1TokenKey(tokenList[i], valueMap, studyCache2Use);

			// A null result, such as one from a null token, aborts the whole list, and null is
			// returned to the caller.
			if (null == keyList[i])
				return null;
		}

		return keyList;
	}

    /**
     * Registers or replaces the token list that defines where objectName's values are stored. The
     * array reference itself is kept, so changing it later changes the key path. Null arguments
     * are ignored.
     */
    public static void putSharedKey(String objectName, String tokenList[])
    {
		if ((null == tokenList) || (null == objectName))
			return;

		if (debugLevel >= 40)
		{
    		System.out.println("SharedCache.putSharedKey  objectName= " + objectName);
			System.out.print("   tokenList = [ ");
			for (int i=0; i<tokenList.length; ++i)
			{
				if (0 != i)
					System.out.print(", ");
				System.out.print(tokenList[i]);
			}
			System.out.println(" ]");
		}

		sharedKeys.put(objectName, tokenList);
	}

	public static String[] getSharedKey(String objectName)
	{
		if ((null != objectName) && sharedKeys.containsKey(objectName))
			return sharedKeys.get(objectName);

		return null;
	}

	public static boolean containsSharedKey(String objectName)
    {
		if (null == objectName)
			return false;

		if (getDebugLevel() >= 40)
		{
    		System.out.println("SharedCache.containsSharedKey  objectName= " + objectName);
    		System.out.println("   containsKey(objectName): " + sharedKeys.containsKey(objectName));
		}
		return sharedKeys.containsKey(objectName);
	}

    // exposed if put() to allow use of custom tokenized objectName
    public static void put(String  objectName, Object value, Hashtable valueMap)
    {
        // With no StudyCache passed, the static default is used for variable tokens.
        put(objectName, value, valueMap, (StudyCache) null);
    }

    public static void put(String objectName, Object value, StudyCache studyCache2Use)
    {
        put(objectName, value, (Hashtable) null, studyCache2Use);
    }

    /**
     * A null objectName or value is silently ignored. An unregistered objectName throws
     * IllegalStateException, so putSharedKey must be called first.
     */
    public static void put(String objectName, Object value, Hashtable valueMap, StudyCache studyCache2Use)
    {
		if ((null == objectName) || (null == value))
			return;

		if (!containsSharedKey(objectName))
			throw new IllegalStateException("Missing objectName in sharedKeys.\n" +
											"Must call putSharedKey w/ " + objectName);

        // process each of the tokens
		if (null == studyCache2Use)
			studyCache2Use = studyCache;	

        String  keyList[] = processTokenKeys(sharedKeys.get(objectName), valueMap, studyCache2Use);

		if (debugLevel >= 30)
		{
           	System.out.println("SharedCache.put: objectName= " + objectName +
							   " thisObjectName= " + ((null == valueMap) ? null : (String)valueMap.get("thisObjectName")));
			System.out.print("SharedCache.put: keyList = [ ");
			for (int i=0; (null != keyList) && (i<keyList.length); ++i)
			{
				if (0 != i)
					System.out.print(", ");
				System.out.print(keyList[i]);
			}
			System.out.println(" ]");
		}

        backingStore.putAllKeys(keyList, value);
    }

	public static Object get(String objectName, Hashtable valueMap)
	{
		return get(objectName, valueMap, (StudyCache) null);
    }

	public static Object get(String      objectName, StudyCache studyCache2Use)
	{
		return get(objectName, (Hashtable) null, studyCache2Use);
	}

	/**
	 * Mirrors put, so a value is found only if the tokens resolve to the same keys as at put time.
	 * For example, with tokens ["Atom", "thisObjectName"], a put with thisObjectName -> "C1"
	 * stores under Atom/C1, and a get with thisObjectName -> "C2" looks under Atom/C2 instead.
	 */
	public static Object get(String      objectName,
								 Hashtable   valueMap,
								 StudyCache studyCache2Use)
	{
		if (null == objectName)
			return null;

		if (!containsSharedKey(objectName))
			throw new IllegalStateException("Missing objectName in sharedKeys.\n" +
											"Must call putSharedKey w/ " + objectName);

        // process each of the tokens
		if (null == studyCache2Use)
			studyCache2Use = studyCache;	

        String  keyList[] = processTokenKeys(sharedKeys.get(objectName), valueMap, studyCache2Use);

		if (debugLevel >= 30)
		{
			System.out.println("SharedCache.get  objectName= " + objectName);
			if (null == keyList)
			{
				System.out.println("SharedCache.get: keyList= null");
			}
			else
			{
				System.out.print("SharedCache.get: keyList = [ ");
				for (int i=0; i<keyList.length; ++i)
				{
					if (0 != i)
						System.out.print(", ");
					System.out.print(keyList[i]);
				}
				System.out.println(" ]");
			}
		}

        return backingStore.getAllKeys(keyList);
	}

	public static Object remove(String  objectName, Hashtable valueMap)
	{
		return remove(objectName, valueMap, (StudyCache) null);
	}

	public static Object remove(String objectName, StudyCache studyCache2Use)
	{
		return remove(objectName, (Hashtable) null, studyCache2Use);
	}

	/**
	 * Builds the key path exactly as get does and removes the entry there, returning what the
	 * backing store returns.
	 */
	public static Object remove(String      objectName,
								 Hashtable   valueMap,
								 StudyCache studyCache2Use)
	{
		if (null == objectName)
			return null;

		if (!containsSharedKey(objectName))
			throw new IllegalStateException("Missing objectName in sharedKeys.\n" +
											"Must call putSharedKey w/ " + objectName);

        // process each of the tokens
		if (null == studyCache2Use)
			studyCache2Use = studyCache;	

        String  keyList[] = processTokenKeys(sharedKeys.get(objectName), valueMap, studyCache2Use);

		if (debugLevel >= 30)
		{
			System.out.println("SharedCache.remove  objectName= " + objectName);
			if (null == keyList)
			{
				System.out.println("SharedCache.remove: keyList= null");
			}
			else
			{
				System.out.print("SharedCache.remove: keyList = [ ");
				for (int i=0; i<keyList.length; ++i)
				{
					if (0 != i)
						System.out.print(", ");
					System.out.print(keyList[i]);
				}
				System.out.println(" ]");
			}
		}

        return backingStore.removeAllKeys(keyList);
	}

    public static boolean containsKey(String  objectName, Hashtable valueMap)
    {
		return containsKey(objectName, valueMap, (StudyCache) null);
    }

	public static boolean containsKey(String	 objectName, StudyCache studyCache2Use)
	{
		return containsKey(objectName, (Hashtable) null, studyCache2Use);
	}

	/**
	 * Unlike put, get and remove, a null or unregistered objectName yields false here instead of
	 * throwing.
	 */
	public static boolean containsKey(String objectName, 
                                                  Hashtable  valueMap,
                                                  StudyCache studyCache2Use)
    {
		if ((null != objectName) && containsSharedKey(objectName))
		{
			// process each of the tokens
			if (null == studyCache2Use)
				studyCache2Use = studyCache;

        	String  keyList[] = processTokenKeys(sharedKeys.get(objectName), valueMap, studyCache2Use);
        	return backingStore.containsAllKeys(keyList);
		}
		else
    	{
        	return false;
    	}
    }

	/**
	 * Each key goes straight to the backing store's remove with no token resolution. A null or
	 * empty array does nothing.
	 */
	public static void purgeObjects(String purgeKeys[])
	{
		if ((null == purgeKeys) || (0 == purgeKeys.length))
			return;

		for (String key : purgeKeys)
			backingStore.remove(key);
	}

	public static boolean containsStudy(String studyFullName)
	{
		return (null != getStudy(studyFullName));
	}

	/**
	 * A null value unregisters the study instead of storing null, which Hashtable would reject.
	 */
	public static void putStudy(String studyFullName, Study value)
	{
		if (null == studyFullName)
			return;
		if (null == value)
		{
			if (studyMap.containsKey(studyFullName))
				studyMap.remove(studyFullName);
		}
		else
		{
			studyMap.put(studyFullName, value);
		}
	}

	public static Study getStudy(String studyFullName)
	{
		if ((null == studyFullName) || !studyMap.containsKey(studyFullName))
			return null;

		return studyMap.get(studyFullName);
	}

	public static void setStudyCache(StudyCache value)
	{
		studyCache = value;
	}

	/**
	 * Looks up the study's own cache without changing the static default. Returns null when the
	 * name is unknown.
	 */
	public static StudyCache getStudyCache(String studyFullName)
	{
		Study study = getStudy(studyFullName);

		if (null == study)
			return null;

		return study.getStudyCache();
	}

	/**
	 * Unlike getStudyCache(String), a null or unknown name throws StudyNotSetException, and the
	 * current default is left unchanged.
	 */
	public static void setStudyCache(String studyFullName)
	{
		if (null == studyFullName)
			throw new StudyNotSetException("Can Not get Study from null studyFullName");

		Study study = getStudy(studyFullName);

		if (null == study)
			throw new StudyNotSetException("Can Not get Study from " + studyFullName);

		studyCache = study.getStudyCache();
	}

	/**
	 * After this, any variable token used without an explicit StudyCache throws
	 * StudyCacheNotSetException.
	 */
	public static void clearStudyCache()
	{
		studyCache = null;
	}

	public static StudyCache getStudyCache()
	{
		return studyCache;
	}

	public static void setPropertyTree(JTree value)
	{
		propertyTree = value;
	}

	public static JTree getPropertyTree()
	{
		return propertyTree;
	}

	public static int getDebugLevel()
	{
		return debugLevel;
	}

	/**
	 * The level is also passed to the backing store, so its tracing follows the same setting.
	 */
	public static void setDebugLevel(int value)
	{
		debugLevel = value;
		backingStore.setDebugLevel(value);
	}
}
