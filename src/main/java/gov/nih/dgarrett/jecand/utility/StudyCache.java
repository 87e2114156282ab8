/*
 * Holds one study's state. It has a nested store of objects addressed by key paths and a registry
 * of token lists per objectName. Variables live in the same store under the first keys
 * "GlobalVars" and "StackVars". Each variable name, optionally under a scope, can have a single
 * global value and a stack of values, and lookups prefer the top of a non-empty stack over the
 * global value. Tokens of the form "useVariable.scope.name" or "useVariable.name" are replaced
 * with a variable's value when key paths are built, so stored locations can depend on current
 * variables. setStudy relies on this to file the Study under a key built from the study's name.
 */
package gov.nih.dgarrett.jecand.utility;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.util.Hashtable;
import java.util.Stack;

public class StudyCache
{
	protected String							 fullName = null;
	protected Study                              study = null;
	protected NestedHashtable                    backingStore;  // key1 = thisObjectType
																// key2 = objectName
																// key3 = studyPropertyName (optional)
	protected Hashtable<String, String[]>        studyKeys;
	/**
	 * Thresholds: 30 or more traces put, get and remove; 40 or more traces key registration; 50 or
	 * more traces variable access.
	 */
	protected int                                debugLevel = 0;
	protected NamedNode                          startNode = null;

	/**
	 * The maps must exist before clear() runs, and clear() resets fullName to null, so setFullName
	 * has to come after it for the name to stick.
	 */
	public StudyCache(String fullName)
	{
		backingStore = new NestedHashtable();
		studyKeys    = new Hashtable<String, String[]>();
		clear();

		setFullName(fullName);
	}

	/**
	 * Empties both the store and the key registry, dropping all variables and stored objects.
	 * fullName, study and startNode are kept.
	 */
	public void initMaps()
	{
		backingStore.clear();
		studyKeys.clear();
	}

	/**
	 * initMaps has already emptied the store, so study can be dropped directly without the cleanup
	 * that setStudy performs.
	 */
	public void clear()
	{
		initMaps();
		fullName = null;
		study = null;
		startNode = null;
	}

	/**
	 * Unlike the SharedCache version, an undefined variable leaves the token unchanged rather than
	 * failing. A valueMap entry still takes precedence over everything else.
	 */
	protected String process1TokenKey(String token, Hashtable valueMap)
	{
		if (null == token)
			return null;
 
		// check to see if token is in the valueMap
		//   can be used to override study properties
		if ((null != valueMap) && valueMap.containsKey(token))
			return (String) valueMap.get(token);

		if (token.startsWith("useVariable."))
		{
			// 12 is the length of "useVariable.", so "useVariable.Property.studyName" gives
			// varName "Property.studyName".
			String varName = token.substring(12);
			String scope = null;
			// Only the first dot separates scope from name. "Property.studyName" gives scope
			// "Property" and name "studyName", while "a.b.c" gives scope "a" and name "b.c". With
			// no dot, scope stays null.
			int    index = varName.indexOf(".");
			if (-1 != index)
			{
				scope = varName.substring(0, index);
	    		varName = varName.substring(index+1);
			}

			// see if it is a Variable in ste StudyCache
			if (containsVariable(scope, varName))
				return (String) getVariable(scope, varName);
		}

		// Reached both for plain tokens and for undefined variables. A defined variable's value
		// must be a String, or the cast above fails.
		return token;
	}

	/**
	 * Resolves each token in order. A single null result makes the whole result null.
	 */
	protected String[] processTokenKeys(String tokenList[], Hashtable valueMap)
	{
		if (null == tokenList)
			return null;

		// process each of the tokens
		String           keyList[] = new String[tokenList.length];

		for (int i=0; i<tokenList.length; ++i)
		{
			keyList[i] = process1TokenKey(tokenList[i], valueMap);

			if (null == keyList[i])
				return null;
		}
		return keyList;
	}

	//Variable names that approximate visual programming language
	public void setGlobalVariable(String scope, String varName, Object value)
	{
		// Null names or values are ignored, so a global can't be set to null; removeGlobalVariable
		// clears one instead.
		if (null == varName || null == value)
			return;

		if (debugLevel >= 50)
		{
			System.out.println("StudyCache.setGlobalVariable: scope= " + scope +
							   "  varName= " + varName);
			if (value instanceof String)
			{
				System.out.println("   value= " + (String) value);
			}
			else
				System.out.println("   value= " + value.toString());
			System.out.println("   value is a:  " + ObjectFactory.className(value));
		}

		// A null scope stores the value at GlobalVars/varName; otherwise it goes to
		// GlobalVars/scope/varName.
		if (scope == null)
		{
			backingStore.put2Keys("GlobalVars", varName, value);
		}
		else
		{
			backingStore.put3Keys("GlobalVars", scope, varName, value);
		}
	}

	public void removeGlobalVariable(String scope, String varName)
	{
		// Returns early only when both arguments are null. A null varName with a non-null scope
		// still goes on to remove3Keys.
		if (varName == null && scope == null)
			return;

		if (debugLevel >= 50)
			System.out.println("StudyCache.removeGlobalVariable: scope= " + scope +
							                            "  varName= " + varName);

		if (scope == null)
		{
			backingStore.remove2Keys("GlobalVars", varName);
		}
		else
		{
			backingStore.remove3Keys("GlobalVars", scope, varName);
		}
	}

	/**
	 * Reads only the global value and ignores any stack of the same name. getVariable is the
	 * method that applies stack precedence.
	 */
	public Object getGlobalVariable(String scope, String varName)
	{
		if (null == varName)
			return null;

		if (debugLevel >= 50)
		{
			System.out.println("StudyCache.getGlobalVariable: ");
			System.out.println("     scope= " + scope);
			System.out.println("     varName= " + varName);
		}

		Object value = null;
		if (scope == null)
		{
			value = backingStore.get2Keys("GlobalVars", varName);
		}
		else
		{
			value = backingStore.get3Keys("GlobalVars", scope, varName);
		}

		if (debugLevel >= 50)
		{
			System.out.println("StudyCache.getGlobalVariable: scope= " + scope +
							   "  varName= " + varName);
			System.out.println("   value= " + value);
			System.out.println("   value is a:  " + ObjectFactory.className(value));
		}
		return value;
	}

	public boolean containsGlobalVariable(String scope, String varName)
	{
		if (varName == null)
			return false;

		if (scope == null)
		{
			return backingStore.contains2Keys("GlobalVars", varName);
		}
		else
		{
			return backingStore.contains3Keys("GlobalVars", scope, varName);
		}
	}

	/**
	 * Each name gets its own java.util.Stack under StackVars, created on the first push. Until
	 * popped, a pushed value shadows any global of the same name in getVariable.
	 */
	public void pushStackVariable(String scope, String varName, Object value)
	{
		if (null == varName || null == value)
			return;

		if (debugLevel >= 50)
		{
			System.out.println("StudyCache.pushStackVariable: scope= " + scope +
							   "  varName= " + varName);
			if (value instanceof String)
			{
				System.out.println("   value= " + (String) value);
			}
		}

		Stack stackVar = null;
		if (scope == null)
		{
			stackVar = (Stack) backingStore.get2Keys("StackVars", varName);
			if (null == stackVar)
			{
				// if stackVar did not exist, create it
				stackVar = new Stack();

				// store stackVar
				backingStore.put2Keys("StackVars", varName, stackVar);
			}
		}
		else
		{
			stackVar = (Stack) backingStore.get3Keys("StackVars", scope, varName);
			if (null == stackVar)
			{
				// if stackVar did not exist, create it
				stackVar = new Stack();

				// store stackVar
				backingStore.put3Keys("StackVars", scope, varName, stackVar);
			}
		}
		stackVar.push(value);
	}

	/**
	 * Returns null for an unknown or empty stack instead of throwing EmptyStackException. The
	 * empty Stack object stays in the store after the last pop.
	 */
	public Object popStackVariable(String scope, String varName)
	{
		if (null == varName)
			return null;

		if (debugLevel >= 50)
		{
			System.out.println("StudyCache.popStackVariable: ");
			System.out.println("     scope= " + scope);
			System.out.println("     varName= " + varName);
		}

		Stack stackVar = null;
		if (scope == null)
		{
			stackVar = (Stack) backingStore.get2Keys("StackVars", varName);
		}
		else
		{
			stackVar = (Stack) backingStore.get3Keys("StackVars", scope, varName);
		}

		if ((null == stackVar) || stackVar.empty())
			return null;

		return stackVar.pop();
	}

	/**
	 * Reads the top without removing it, returning null when the stack is missing or empty.
	 */
	public Object peekStackVariable(String scope, String varName)
	{
		if (null == varName)
			return null;

		if (debugLevel >= 50)
		{
			System.out.println("StudyCache.peekStackVariable: ");
			System.out.println("     scope= " + scope);
			System.out.println("     varName= " + varName);
		}

		Stack stackVar = null;
		if (scope == null)
		{
			stackVar = (Stack) backingStore.get2Keys("StackVars", varName);
		}
		else
		{
			stackVar = (Stack) backingStore.get3Keys("StackVars", scope, varName);
		}
		if ((null == stackVar) || stackVar.empty())
			return null;

		return stackVar.peek();
	}

	/**
	 * An emptied stack counts as absent, so after the last pop getVariable falls back to the
	 * global value.
	 */
	public boolean containsStackVariable(String scope, String varName)
	{
		if (varName == null)
			return false;

		if (debugLevel >= 50)
		{
			System.out.println("StudyCache.containsStackVariable: ");
			System.out.println("     scope= " + scope);
			System.out.println("     varName= " + varName);
		}

		Stack stackVar = null;
		if (scope == null)
		{
			stackVar = (Stack) backingStore.get2Keys("StackVars", varName);
		}
		else
		{
			stackVar = (Stack) backingStore.get3Keys("StackVars", scope, varName);
		}
		return (null != stackVar) && !stackVar.empty();
	}

	/**
	 * The top of the stack wins over the global value. After setGlobalVariable(null, "n", "a") and
	 * pushStackVariable(null, "n", "b"), this returns "b" until "b" is popped, then "a".
	 */
	public Object getVariable(String scope, String varName)
	{
		if (null == varName)
			return null;

		if (containsStackVariable(scope, varName))
			return peekStackVariable(scope, varName);

		return getGlobalVariable(scope, varName);
	}

	/**
	 * Uses the same precedence as getVariable: a non-empty stack, then the global value.
	 */
	public boolean containsVariable(String scope, String varName)
	{
		if (varName == null)
			return false;

		if (containsStackVariable(scope, varName))
			return true;

		return containsGlobalVariable(scope, varName);
	}

	//Object get/put approximate relational database calls
    public void putStudyKey(String objectName, String tokenList[])
    {
		// Registers or replaces objectName's token list; null arguments are ignored. The
		// registration must exist before put, get or remove is used for that name.
		if ((null == tokenList) || (null == objectName))
			return;

		if (debugLevel >= 40)
		{
    		System.out.println("StudyCache.putStudyKey  objectName= " + objectName);
			System.out.print("   tokenList = [ ");
			for (int i=0; i<tokenList.length; ++i)
			{
				if (0 != i)
					System.out.print(", ");
				System.out.print(tokenList[i]);
			}
			System.out.println(" ]");
		}

		studyKeys.put(objectName, tokenList);		
	}

	public String[] getStudyKey(String objectName)
	{
		if ((null != objectName) && studyKeys.containsKey(objectName))
			return studyKeys.get(objectName);

		return null;
	}

	public boolean containsStudyKey(String objectName)
    {
		if (null == objectName)
			return false;

		if (debugLevel >= 40)
		{
    		System.out.println("StudyCache.containsStudyKey  objectName= " + objectName);
    		System.out.println("   containsKey(objectName): " + studyKeys.containsKey(objectName));
		}
		return studyKeys.containsKey(objectName);
	}

    // exposed if put() to allow use of custom tokenized objectName
    public void put(String  objectName, Object value, Hashtable valueMap)
    {
		// A null objectName or value is silently ignored. An unregistered objectName throws
		// IllegalStateException.
		if ((null == objectName) || (null == value))
			return;

		if (!containsStudyKey(objectName))
			throw new IllegalStateException("Missing objectName in studyKeys.\n" +
											"Must call putStudyKey w/ " + objectName);

        // process each of the tokens
		String[] tokenList = studyKeys.get(objectName);
		String  keyList[] = processTokenKeys(tokenList, valueMap);

		if (debugLevel >= 30)
		{
           	System.out.println("StudyCache.put: objectName= " + objectName +
							   " thisObjectName= " + ((null == valueMap) ? null : (String)valueMap.get("thisObjectName")));
			System.out.print("StudyCache.put: keyList = [ ");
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

	/**
	 * With no valueMap, tokens resolve only through variables or stand as literal keys.
	 */
	public Object get(String objectName)
    {
		return get(objectName, (Hashtable) null);
	}

    /**
     * Finds a value only if the tokens resolve to the same keys as when it was put, so any
     * variables named in the token list must still hold the same values.
     */
    public Object get(String objectName, Hashtable valueMap)
    {
		if (null == objectName)
			return null;

		if (!containsStudyKey(objectName))
			throw new IllegalStateException("Missing objectName in studyKeys.\n" +
											"Must call putStudyKey w/ " + objectName);

        // process each of the tokens
		String[] tokenList = studyKeys.get(objectName);
        String  keyList[] = processTokenKeys(tokenList, valueMap);

		if (debugLevel >= 30)
		{
			System.out.println("StudyCache.get  objectName= " + objectName);
			if (null == keyList)
			{
				System.out.println("StudyCache.get: keyList= null");
			}
			else
			{
				System.out.print("StudyCache.get: keyList = [ ");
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

    /**
     * Builds the key path exactly as get does and removes the entry there, returning what the
     * backing store returns.
     */
    public Object remove(String objectName, Hashtable valueMap)
    {
		if (null == objectName)
			return null;

		if (!containsStudyKey(objectName))
			throw new IllegalStateException("Missing objectName in studyKeys.\n" +
											"Must call putStudyKey w/ " + objectName);

        // process each of the tokens
		String[] tokenList = studyKeys.get(objectName);
        String  keyList[] = processTokenKeys(tokenList, valueMap);

		if (debugLevel >= 30)
		{
			System.out.println("StudyCache.remove  objectName= " + objectName);
			if (null == keyList)
			{
				System.out.println("StudyCache.remove: keyList= null");
			}
			else
			{
				System.out.print("StudyCache.remove: keyList = [ ");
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

    public boolean containsKey(String objectName, Hashtable valueMap)
    {
		// A null or unregistered objectName yields false here instead of throwing.
		if ((null != objectName) && containsStudyKey(objectName))
		{
			// process each of the tokens
			String[] tokenList = studyKeys.get(objectName);
        	String  keyList[] = processTokenKeys(tokenList,  valueMap);
        	return backingStore.containsAllKeys(keyList);
		}
		else
    	{
        	return false;
    	}
    }

	public void setFullName(String value)
	{
		fullName = value;
	}

	public String getFullName()
	{
		return fullName;
	}

    /**
     * The study's name is held in the global Property.studyName variable only during each put or
     * remove, so the token "useVariable.Property.studyName" resolves to it. For a study named
     * "S1", the Study is filed at StudyProperties/S1/Study. Any earlier global Property.studyName
     * is removed along the way.
     */
    public void setStudy(Study value)
    {
		if ((null != study) && (null != study.getName()))
		{
			setGlobalVariable("Property", "studyName", study.getName());
			if (containsStudyKey("Study"))
			{
				// The removal must happen while the variable still names the old study; otherwise
				// the key path would point at the wrong entry.
				remove("Study", (Hashtable) null);

		        studyKeys.remove("Study");
			}
			removeGlobalVariable("Property", "studyName");

		}
		// With a null or unnamed value, nothing is filed, but the field below is still replaced.
		if ((null != value) && (null != value.getName()))
		{
			setGlobalVariable("Property", "studyName", value.getName());
			String[] key = {"StudyProperties", "useVariable.Property.studyName", "Study"};
			if (!containsStudyKey("Study"))
				putStudyKey("Study", key);
			put("Study", value, (Hashtable)null);
			removeGlobalVariable("Property", "studyName");
		}
    	study = value;
	}

    public Study getStudy()
    {
        return study;
	}

	public void setStartNode(NamedNode value)
	{
		startNode = value;
	}

	public NamedNode getStartNode()
	{
		return startNode;
	}

	public int getDebugLevel()
	{
		return debugLevel;
	}

	/**
	 * The level is also passed to the backing store, so its tracing follows the same setting.
	 */
	public void setDebugLevel(int value)
	{
		debugLevel = value;
		backingStore.setDebugLevel(value);
	}
}
