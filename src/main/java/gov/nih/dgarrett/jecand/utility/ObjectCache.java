package gov.nih.dgarrett.jecand.utility;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.util.Hashtable;
import java.util.Stack;

import javax.swing.JTree;

/**
 * Objects that need to dynamically appear in the tables created by the application are to be stored int this table object. This imposes a structure of how these objects are to be kept and maintained to ensure consistently in these non-static objects is maintained.
 */
public final class ObjectCache {
  /**  We use a NestedHashtable as a backing store for all the objects that need to be maintained for this application run.
   */
  private static NestedHashtable backingStore = new NestedHashtable();

  /**
   * As each different object is adding to the backing store, here is a map where its different unique keys are located.
   */
  private static Hashtable objectKeys = new Hashtable();

  /**
   * Levels in use are 30 for key list traces, 40 for object key registration and 50 for variable
   * access.
   */
  protected static int debugLevel = 0;

  private static JTree propertyTree = null;
  private static NamedNode startNode = null;
  
  /**
   * Default constructor (private to ensure singleton pattern). Cannot create this object.
   */
  private ObjectCache() {
  } // Guarantees that ObjectCache can't be created (i.e., is monostate).

  public static void setPropertyTree(JTree value) {
    propertyTree = value;
  }

  public static JTree getPropertyTree() {
    return propertyTree;
  }

  public static void setStartNode(NamedNode value) {
    startNode = value;
  }
  
  public static NamedNode getStartNode() {
    return startNode;
  }

  /**
   * Resolution order is an entry in valueMap first, then a "useVariable." reference, otherwise the
   * token itself is the key. Values found either way are cast to String, so they must be Strings.
   */
  protected static String process1TokenKey(String token, Hashtable valueMap) {
    if (null == token) {
      return null;
    }

    if ((null != valueMap) && (valueMap.containsKey(token))) {
      return (String) valueMap.get(token);
    }
    if (token.startsWith("useVariable.") == true) {
      String scope = null;
      // 12 is the length of "useVariable.". Only the first dot after it splits scope from name.
      // "useVariable.run.dir.x" gives scope "run" and name "dir.x", while "useVariable.dir" gives
      // no scope.
      String varName = token.substring(12);
      int index = varName.indexOf(".");
      if (-1 != index) {
        scope = varName.substring(0, index);
        varName = varName.substring(index + 1);
      }
      // An unknown variable leaves the whole token, prefix included, as the literal key.
      if (ObjectCache.containsVariable(scope, varName) == true) {
        return (String) ObjectCache.getVariable(scope, varName);
      }
    }
    return token;
  }

  /**
   * One null entry discards the whole list, so callers get null rather than a partial path. The
   * backing store treats a null list as not found.
   */
  protected static String[] processTokenKeys(String[] tokenList, Hashtable valueMap) {
    if (null == tokenList) {
      return null;
    }
    String[] keyList = new String[tokenList.length];
    for (int i = 0; i < tokenList.length; i++) {
      keyList[i] = process1TokenKey(tokenList[i], valueMap);
      if (null == keyList[i]) {
        return null;
      }
    }
    return keyList;
  }

  /**
   * Sets the value of a variable that does not have to be spcified on the command line. value must non-null.
   */
  public static void setGlobalVariable(String scope, String varName, Object value) {

    if ((null == varName) || (null == value)) {
      return;
    }
    if (debugLevel >= 50) {
      System.out.println("ObjectCache.setGlobalVariable: scope= " + scope + "  varName= " + varName);
      if (value instanceof String) {
        System.out.println("   value= " + (String) value);
      } else {
        System.out.println("   value= " + (value.toString()));
      }
      System.out.println("   value is a:  " + ObjectFactory.className(value));
    }
    // A null scope stores under GlobalVars[varName] and a named scope under
    // GlobalVars[scope][varName]. Both share one level, so a scope name equal to an unscoped
    // variable name makes one replace the other.
    if (scope == null) {
      backingStore.put2Keys("GlobalVars", varName, value);
    } else {
      backingStore.put3Keys("GlobalVars", scope, varName, value);
    }
  }

  public static void removeGlobalVariable(String scope, String varName) {
    if ((null == varName) && (null == scope)) {
      return;
    }
    if (debugLevel >= 50) {
      System.out.println("ObjectCache.removeGlobalVariable: scope= " + scope + "  varName= " + varName);
    }
    if (scope == null) {
      backingStore.remove2Keys("GlobalVars", varName);
    } else {
      backingStore.remove3Keys("GlobalVars", scope, varName);
    }
  }

  /**
   * Retrieves the value of a variable that does not have to be specified on the command line.
   */
  public static Object getGlobalVariable(String scope, String varName) {
    if (null == varName) {
      return null;
    }
    if (debugLevel >= 50) {
      System.out.println("ObjectCache.getGlobalVariable: ");
      System.out.println("     scope= " + scope);
      System.out.println("     varName= " + varName);
    }

    Object value = null;
    if (scope == null) {
      value = backingStore.get2Keys("GlobalVars", varName);
    } else {
      value = backingStore.get3Keys("GlobalVars", scope, varName);
    }
    if (debugLevel >= 50) {
      System.out.println("ObjectCache.getGlobalVariable: scope= " + scope + "  varName= " + varName);
      System.out.println("   value= " + String.valueOf(value));
      System.out.println("   value is a:  " + ObjectFactory.className(value));
    }

    return value;
  }

  /**
   * Determines if a vatiable exists or not.
   */
  public static boolean containsGlobalVariable(String scope, String varName) {
    if (null == varName) {
      return false;
    }
    if (null == scope) {
      return backingStore.contains2Keys("GlobalVars", varName);
    } else {
      return backingStore.contains3Keys("GlobalVars", scope, varName);
    }
  }

  /**
   * Pushes a StackVariable onto its stack list. A stack variable is one that 
   * can have multiple values being passed into it. Each push to this variable 
   * indicates another variable being passed into it.
   */
  public static void pushStackVariable(String scope, String varName, Object value) {
    if (null == varName || value == null) {
      return;
    }
    if (debugLevel >= 50) {
      System.out.println("ObjectCache.pushStackVariable: scope= " + scope + "  varName= " + varName);
      if (value instanceof String) {
        System.out.println("   value= " + (String) value);
      }
    }
    // Stacks are created on first push and kept in a separate "StackVars" branch, so a global and
    // a stack with the same name do not collide.
    Stack stackVar = null;
    if (null == scope) {
      stackVar = (Stack) backingStore.get2Keys("StackVars", varName);
      if (null == stackVar) {
        stackVar = new Stack();
        backingStore.put2Keys("StackVars", varName, stackVar);
      }
    } else {
      stackVar = (Stack) backingStore.get3Keys("StackVars", scope, varName);
      if (null == stackVar) {
        stackVar = new Stack();
        backingStore.put3Keys("StackVars", scope, varName, stackVar);
      }
    }
    stackVar.push(value);
  }

  /**
   * Pops the top most Stack value off the list.
   */
  public static Object popStackVariable(String scope, String varName) {
    if (null == varName) {
      return null;
    }
    if (debugLevel >= 50) {
      System.out.println("ObjectCache.popStackVariable: ");
      System.out.println("     scope= " + scope);
      System.out.println("     varName= " + varName);
    }
    Stack stackVar = null;
    if (null == scope) {
      stackVar = (Stack) backingStore.get2Keys("StackVars", varName);
    } else {
      stackVar = (Stack) backingStore.get3Keys("StackVars", scope, varName);
    }
    // A missing or empty stack yields null. Popping the last value leaves the empty stack stored.
    if ((null == stackVar) || (true == stackVar.empty())) {
      return null;
    }
    return stackVar.pop();
  }

  /**
   * Returns a reference to the top most element in the Stack
   */
  public static Object peekStackVariable(String scope, String varName) {
    if (null == varName) {
      return null;
    }
    if (debugLevel >= 50) {
      System.out.println("ObjectCache.peekStackVariable: ");
      System.out.println("     scope= " + scope);
      System.out.println("     varName= " + varName);
    }
    Stack stackVar = null;
    if (null == scope) {
      stackVar = (Stack) backingStore.get2Keys("StackVars", varName);
    } else {
      stackVar = (Stack) backingStore.get3Keys("StackVars", scope, varName);
    }
    if ((null == stackVar) || (true == stackVar.empty())) {
      return null;
    }
    return stackVar.peek();
  }

  /**
   * Determines if the variable is in the stack hash.
   */
  public static boolean containsStackVariable(String scope, String varName) {
    if (null == varName) {
      return false;
    }
    if (debugLevel >= 50) {
      System.out.println("ObjectCache.containsStackVariable: ");
      System.out.println("     scope= " + scope);
      System.out.println("     varName= " + varName);
    }
    Stack stackVar = null;
    if (null == scope) {
      stackVar = (Stack) backingStore.get2Keys("StackVars", varName);
    } else {
      stackVar = (Stack) backingStore.get3Keys("StackVars", scope, varName);
    }
    // An empty stack counts as absent, which lets getVariable fall back to the global value.
    if ((null == stackVar) || (true == stackVar.empty())) {
      return false;
    }
    return true;
  }
   
  /** 
   * Returns the value of a variable stored somewhere in the backingStore.
   * A Stack has priority over the global variables and the top most Stack object
   * is returned.
   */
  public static Object getVariable(String scope, String varName) {
    if (null == varName) {
      return null;
    }
    // This peeks rather than pops, so reading a variable never consumes a stack value.
    if (ObjectCache.containsStackVariable(scope, varName) == true) {
      return ObjectCache.peekStackVariable(scope, varName);
    } else {
      return ObjectCache.getGlobalVariable(scope, varName);
    }
  }
  
  /**
   * Determines if a variable is in the backingStore.
   */
  public static boolean containsVariable(String scope, String varName) {
    if (null == varName) {
      return false;
    }
    if (ObjectCache.containsStackVariable(scope, varName) == true) {
      return true;
    }
    return ObjectCache.containsGlobalVariable(scope, varName);
  }

  /**
   * Allows a one way binding to be created between objectName and its various key elements, as described in objectKeys table (see above). Next time this objectName is called, we default all its elements to these values.
   */
  public static void putObjectKey(String objectName, String[] tokenList) {
    if ((null == tokenList) || (null == objectName)) {
      return;
    }
    if (debugLevel >= 40) {
      System.out.println("ObjectCache.putObjectKey  objectName= " + objectName);
      System.out.print("   tokenList = [ ");
      for (int i = 0; i < tokenList.length; i++) {
        if (i != 0) {
          System.out.print(", ");
        }
        System.out.print(tokenList[i]);
      }
      System.out.println(" ]");
    }
    // The caller's array is stored as is, so later changes to it change the keys used for
    // objectName.
    objectKeys.put(objectName, tokenList);
  }

  /**
   * Returns a key list for the objectName as registered in the objectKeys table.
   */
  public static String[] getObjectKey(String objectName) {
    if ((null == objectName) || (objectKeys.containsKey(objectName) == false)) {
      return null;
    }
    return (String[]) objectKeys.get(objectName);
  }

  /**
   * Returns true if the object is registered in the objectKeys table.
   */
  public static boolean containsObjectKey(String objectName) {
    if (null == objectName) {
      return false;
    }
    if (debugLevel >= 40) {
      System.out.println("ObjectCache.containsObjectKey  objectName= " + objectName);
      System.out.println("   containsKey(objectName): " + objectKeys.containsKey(objectName));
    }
    return objectKeys.containsKey(objectName);
  }

  /**
   * Allows a specified object to be stored in the backingStore under the key list
   * registered for objectName.
   */
  public static void put(String objectName, Object value, Hashtable valueMap) {
    if (null == objectName || null == value) {
      return;
    }

    // Unregistered names throw here, while containsKey returns false for them instead.
    if (ObjectCache.containsObjectKey(objectName) == false) {
      throw (new IllegalStateException("Missing objectName in objectKeys.\nMust call putObjectKey w/ " + objectName));
    }
    // Keys are resolved on every call, so the same objectName addresses different entries for
    // different valueMap contents.
    String[] keyList = ObjectCache.processTokenKeys(getObjectKey(objectName), valueMap);

    if (debugLevel >= 30) {
      System.out.println("ObjectCache.put: objectName= " + objectName + " thisObjectName= " + (null == valueMap ? null : (String) valueMap.get("thisObjectName")));
      System.out.print("ObjectCache.put: keyList = [ ");
      for (int i = 0; (null != keyList) && (i < keyList.length); i++) {
        if (i != 0) {
          System.out.print(", ");
        }
        System.out.print(keyList[i]);
      }
      System.out.println(" ]");
    }
    // A null key list stores nothing.
    backingStore.putAllKeys(keyList, value);
  }

  /**
   * Gets an object from the backingStore of this class.
   */
  public static Object get(String objectName, Hashtable valueMap) {
    if (null == objectName) {
      return null;
    }
    if (true == ObjectCache.containsObjectKey(objectName) ) {
      String[] keyList = ObjectCache.processTokenKeys(getObjectKey(objectName), valueMap);
      if (debugLevel >= 30) {
        System.out.println("ObjectCache.get  objectName= " + objectName);
        if (null == keyList) {
          System.out.println("ObjectCache.get: keyList= null");
        } else {
          System.out.print("ObjectCache.get: keyList = [ ");
          for (int i = 0; i < keyList.length; i++) {
            if (i != 0) {
              System.out.print(", ");
            }
            System.out.print(keyList[i]);
          }
          System.out.println(" ]");
        }
      }
      return backingStore.getAllKeys(keyList);
    }
    throw (new IllegalStateException("Missing objectName in objectKeys.\nMust call putObjectKey w/ " + objectName));
  }

  /**
   * Removes an object from the backingStore of this class.
   */
  public static Object remove(String objectName, Hashtable valueMap) {
    if (null == objectName) {
      return null;
    }
    if (ObjectCache.containsObjectKey(objectName) == false) {
      throw (new IllegalStateException("Missing objectName in objectKeys.\nMust call putObjectKey w/ " + objectName));
    }
    String[] keyList = ObjectCache.processTokenKeys(getObjectKey(objectName), valueMap);
    if (debugLevel >= 30) {
      System.out.println("ObjectCache.remove  objectName= " + objectName);
      if (null == keyList) {
        System.out.println("ObjectCache.remove: keyList= null");
      } else {
        System.out.print("ObjectCache.remove: keyList = [ ");
        for (int i = 0; i < keyList.length; i++) {
          if (i != 0) {
            System.out.print(", ");
          }
          System.out.print(keyList[i]);
        }
        System.out.println(" ]");
      }
    }

    return backingStore.removeAllKeys(keyList);
  }

  /**
   * Returns true if the listed object has been stored in the hash table.
   */
  public static boolean containsKey(String objectName, Hashtable valueMap) {
    if ((null == objectName) || (containsObjectKey(objectName) == false)) {
      return false;
    }

    String[] keyList = ObjectCache.processTokenKeys(getObjectKey(objectName), valueMap);
    return backingStore.containsAllKeys(keyList);
  }

  /**
   * Removes all the objects matching the list of keys in its purge list from the backingStore.
   */
  public static void purgeObjects(String[] purgeKeys) {
    if (null == purgeKeys || 0 == purgeKeys.length) {
      return;
    }

    // Each purge key removes a whole top-level branch. For example, "GlobalVars" drops every
    // global variable in one step.
    for (String key : purgeKeys) {
      backingStore.remove(key);
    }
  }

  /**
   * Returns the current debug level.
   */
  public static int getDebugLevel() {
    return debugLevel;
  }

  /**
   * Sets the degbug level. Higher values imply more debug information to be displayed.
   */
  public static void setDebugLevel(int value) {
    ObjectCache.debugLevel = value;

    // Kept in step so the backing store traces at the same level.
    backingStore.setDebugLevel(debugLevel);
  }

}
