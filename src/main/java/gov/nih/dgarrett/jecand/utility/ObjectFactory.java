/*
 * Static reflection helpers that read, write, add and map JavaBean-style properties by name, call
 * static or instance methods by name, build objects from class names or text, and clone arrays
 * element by element. A property name is turned into an accessor name by adding a get, is, set,
 * add or put prefix. methodName2Method searches the public methods for the most specific one whose
 * parameters accept the requested signature, using signatureIsAssignable. convertJythonArgs then
 * adjusts arguments meant for boolean parameters before Method.invoke. Most failures print a
 * warning to System.out and give back null or nothing instead of throwing, and the shared
 * debugLevel field turns on more tracing as it rises.
 */
package gov.nih.dgarrett.jecand.utility;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.swing.AbstractAction;

/** Static utilities for general object transformation
 *
 */
public final class ObjectFactory
{
  /** define the array types */
  public static Class BooleanArrayClass = (new Boolean[] {false, true}).getClass();
  /**
   * The array length in each expression does not matter; only the runtime class is kept, so these
   * fields equal Object[].class, String[].class, double[].class and so on.
   */
  public static Class ObjectArrayClass = (new Object[100]).getClass();
  public static Class StringArrayClass = (new String[100]).getClass();
  public static Class DoubleArrayClass = (new double[100]).getClass();
  public static Class FloatArrayClass = (new float[100]).getClass();
  public static Class IntArrayClass = (new int[100]).getClass();
  public static Class LongArrayClass = (new long[100]).getClass();

  /** Define the module exported types */
  public static Class DoubleClass = double.class;
  /**
   * These hold the primitive class objects such as double.class, not the wrapper classes such as
   * Double.class, so they suit lookups for methods with primitive parameters.
   */
  public static Class FloatClass = float.class;
  public static Class LongClass = long.class;
  public static Class IntClass = int.class;
  public static Class ShortClass = short.class;
  public static Class BooleanClass = boolean.class;
  public static Class NamedNodeClass = NamedNode.class;
  public static Class ParentNodeClass = ParentNode_V1.class;

  /**
   * Shared by every caller because it is static; 0 prints nothing extra, 30 traces method lookups
   * and calls, 40 adds property and signature details, 50 adds conversions and return values, and
   * 60 marks each invoke.
   */
  protected static int debugLevel = 0;

  private ObjectFactory ()
  {
    //  instantiation is not allowed
  }

  /** translate integer into alphabetic identifier
   * 
   * @param id
   * @return
   */
  public static String id2ABC(int id) {
  	// The letter comes from id modulo 26 added to 65, the code of 'A'. For id of 26 or more, the
  	// quotient id/26 is appended: 0 gives "A", 25 gives "Z", 27 gives 'B' plus 1, so "B1", and 52
  	// gives "A2".
  	int intChar = id%26 + 65;
  	if ( id >= 26 )
  		return String.valueOf(Character.toChars(intChar)) + id/26;
  	return String.valueOf(Character.toChars(intChar));
  }
  
  /** check for primitive classes, including boolean, int, char, ...
   *
   * @param c
   * @return
   */
  public static boolean isPrimitiveOrWrapper(Class c) {
    // A null class counts as primitive here and returns true. Besides the primitive classes, only
    // the eight wrappers listed match, so String and other immutable types return false.
    return (
        ( null == c ) ||
        ( c.isPrimitive() ) ||
        ( c.equals( Boolean.class ) ) ||
        ( c.equals( Integer.class ) ) ||
        ( c.equals( Character.class ) ) ||
        ( c.equals( Byte.class ) ) ||
        ( c.equals( Short.class ) ) ||
        ( c.equals( Double.class ) ) ||
        ( c.equals( Long.class ) ) ||
        ( c.equals( Float.class ) ) );
  }

  public static Integer incrementInteger( Integer i ) {
    // A null Integer is treated as zero, so the result is 1. The sum is boxed by autoboxing, and
    // Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
    if ( null == i )
      return 1;
    return 1 + i.intValue();
  }

  public static Integer decrementInteger( Integer i ) {
    // A null Integer is treated as zero, so the result is -1.
    if ( null == i )
      return -1;
    return i.intValue() - 1;
  }

  public static String property2MethodName( String action , String propertyName ) {
    // Only the first character is upper-cased, so ("set", "color") gives "setColor". An empty
    // propertyName makes substring(0,1) throw StringIndexOutOfBoundsException, and a null one
    // throws NullPointerException.
    String capFirstChar = propertyName.substring(0,1).toUpperCase();
    return action + capFirstChar + propertyName.substring(1);
  }

  /**
   * ("size", true) gives "getSize" and ("size", false) gives "putSize". A null name yields the
   * bare "get" or "put", which names a bean's own keyed accessor.
   */
  public static String mappedProperty2MethodName( String propertyName , boolean isGet ) {
    String action = "put";
    if ( isGet )
      action = "get";
    if ( null == propertyName )
      return action;
    String capFirstChar = propertyName.substring(0,1).toUpperCase();
    return action + capFirstChar + propertyName.substring(1);
  }

  /**
   * aSignature holds a candidate method's parameter types and bSignature the requested types. A
   * null array counts as empty, so null and empty match each other, and the lengths must be equal.
   * Each position passes if the parameter type is assignable from the requested type, or if the
   * pair is one of the listed boxed or primitive pairs. For example, a long parameter accepts a
   * requested Integer.
   */
  public static boolean signatureIsAssignable( Class[] aSignature , Class[] bSignature ) {
    int aLength = ((null == aSignature) ? 0 : aSignature.length);
    int bLength = ((null == bSignature) ? 0 : bSignature.length);
    if ( aLength != bLength )
      return false;
    if ( 0 == aLength )
      return true;
    boolean isAssignable = true;
    // The loop condition stops at the first position that fails, and that false value is what gets
    // returned.
    for (int i=0; i<aLength && isAssignable; i++ ) {
      isAssignable = (aSignature[i].isAssignableFrom(bSignature[i]) || 
        ( aSignature[i] == Boolean.class && bSignature[i] == Boolean.TYPE ) ||
        ( aSignature[i] == Boolean.TYPE && bSignature[i] == Boolean.class ) ||
        ( aSignature[i] == Long.class && bSignature[i] == Long.TYPE ) ||
        ( aSignature[i] == Long.TYPE && bSignature[i] == Long.class ) ||
        ( aSignature[i] == Double.class && bSignature[i] == Double.TYPE ) ||
        ( aSignature[i] == Double.TYPE && bSignature[i] == Double.class ) ||
        ( aSignature[i] == Float.class && bSignature[i] == Float.TYPE ) ||
        ( aSignature[i] == Float.TYPE && bSignature[i] == Float.class ) ||
        ( aSignature[i] == Integer.class && bSignature[i] == Integer.TYPE ) ||
        ( aSignature[i] == Long.TYPE && bSignature[i] == Integer.class ) ||
        ( aSignature[i] == Integer.class && bSignature[i] == Long.TYPE ) ||
        ( aSignature[i] == Integer.TYPE && bSignature[i] == Integer.class ) );
    } // end of loop over signature components for this test
    return isAssignable;
  }
  
  /**
   * methodName and beanClass must not be null, since both are dereferenced without a check. Only
   * public methods are seen, inherited ones included, because getMethods is used.
   */
  public static Method methodName2Method( String methodName , Class beanClass, Class[] signature ) {
    Method beanMethod = null;
    Method[] allMethods = null;

    try {
      allMethods = beanClass.getMethods();
    } // end of try block
    catch ( SecurityException se ) {
      System.out.println("Warning SecurityException :  in Class " + beanClass );
      System.out.println("   " + se );
      return null;
    } // end of catchblock for a SecurityException
    // A null requested signature is treated as zero parameters, both by signatureIsAssignable and
    // by the warning loops below.
    int signatureLength = 0;
    if ( null != signature )
      signatureLength = signature.length;
    int numMethods = 0;
    if ( null != allMethods )
      numMethods = allMethods.length;
    if ( debugLevel >= 30 )
      System.out.println("ObjectFactory.methodName2Method:  methodName= " + methodName );
    Class[] methodSignature = null;
    Class[] testSignature = null;

    // Each public method with the exact name is tested, and the winner is the candidate kept under
    // the rule below.
    for (int i=0; i<numMethods; i++ ) {
      if ( methodName.equals( allMethods[i].getName() ) ) {
        testSignature = allMethods[i].getParameterTypes();
        if ( debugLevel >= 40 ) {
          System.out.println("    Check methodName= " + allMethods[i].getName() );
          System.out.println("      # Args= " + ((testSignature == null)?0:testSignature.length) );
        } // end of debug block
        // keep the most specific method whose parameters accept the requested signature
        boolean match = signatureIsAssignable( testSignature , signature ) &&
            ( (null == methodSignature) || signatureIsAssignable( methodSignature , testSignature ) );
        // Suppose a class has setValue(Object) and setValue(String) and the request is {String}.
        // If Object comes first, String then replaces it, because Object accepts String. If String
        // comes first, Object is rejected, because String does not accept Object. Either way
        // setValue(String) wins. A later candidate with an identical signature also replaces the
        // earlier one.
        if ( match ) {
          beanMethod = allMethods[i];
          methodSignature = testSignature;
          if ( debugLevel >= 40 )
            System.out.println("      Setting beanMethod to " + beanMethod.getName() );
        }
      } // end of if a match on method name
    } // end of loop over methods in this class
    // Throwing and catching NoSuchMethodException here sends the not-found case into one reporting
    // block that prints the requested signature and a stack trace, then returns null.
    try {
      if ( null == beanMethod )
        throw new NoSuchMethodException();
    } // end of try block
    catch ( NoSuchMethodException nsme ) {
      System.out.println("Warning NoSuchMethodException : " + methodName + " in Class " + beanClass );
      if ( null == signature )
        System.out.println("   with signature= null");
      else {
        System.out.println("   with signature:");
        for (int i=0; i<signatureLength; i++ )
          System.out.println("                   " + signature[i]);
      } //end of else caustion that the method signature was not null
      System.out.println("Stack Trace:");
      nsme.printStackTrace(System.out);
      return null;
    } // end of catch block for NoSuchMethodException
    if ( debugLevel >= 40 ) {
      System.out.println("Found methodName= " + methodName + " in Class " + beanClass );
      System.out.println("   with beanMethod= " + beanMethod );
      if ( null == signature )
        System.out.println("   with signature= null");
      else {
        System.out.println("   with signature:");
        for (int i=0; i<signatureLength; i++ )
          System.out.println("                   " + signature[i]);
      } //end of else caustion that the method signature was not null
    } // end of verbose debugging block
    return beanMethod;
  } // end of method:  methodName2Method

  /**
   * An argument passes through unchanged when it is null, when no type is known, or when it
   * already is an instance of the type. isInstance is false for primitive classes such as
   * boolean.class. For a Boolean or boolean target, only an argument equal to Integer 0 becomes
   * FALSE, and any other value reaching that branch becomes TRUE.
   */
  protected static Object convertJythonArgument( Object arg , Class signature ) {
    if ( ( arg == null ) || ( signature == null ) || signature.isInstance(arg) )
      return arg;
    /* Check for attempts to invoke methods using Jython with boolean values */
    if ( ( signature == Boolean.class ) || ( signature == Boolean.TYPE ) ) {
      if ( debugLevel >= 50 )
        System.out.println("ObjectFactory.convertJythonArgument: arg= " + arg );
      if ( arg.equals( new Integer(0) ) )
        return Boolean.FALSE;
      else
        return Boolean.TRUE;
    }
    return arg;
  }

  /**
   * The original array comes back untouched when either array is null or the signature is shorter
   * than the arguments. Otherwise a new array is filled, so the caller's array is not changed. Any
   * signature entries beyond args.length are ignored.
   */
  protected static Object[] convertJythonArgs( Object[] args , Class[] signature ) {
    if ( ( args == null ) || ( signature == null ) ||
      ( signature.length < args.length) )
      return args;
    Object[] convertedArgs = new Object[ args.length ];
    for (int i=0; i<args.length; i++)
        convertedArgs[i] = convertJythonArgument( args[i] , signature[i] );
    return convertedArgs;
  } // end of method:  convertJythonArgs

  /**
   * Calls the public no-argument getter "get" plus the capitalised name, so "width" calls
   * getWidth(). Null is returned for a null bean or name and for every failure, so a null result
   * does not show whether the getter is missing or just returned null.
   */
  public static Object getProperty(String propertyName, Object bean)
  {
    if ( ( bean == null ) || ( propertyName == null ) )
      return null;

  	if ( debugLevel >= 40 ) {
      System.out.println("ObjectFactory.getProperty: ");
      System.out.println("     propName= " + propertyName );
    }
  
    Class beanClass = bean.getClass();
    String methodName = property2MethodName( "get" , propertyName );
  
    Method propMethod = null;
    // getMethod needs an exact public match with no parameters; unlike the setters, no
    // assignability search through methodName2Method is made.
    try
    { propMethod = beanClass.getMethod( methodName , new Class[ 0 ] ); }
    catch ( NoSuchMethodException nsme )
    {
      System.out.println("Warning NoSuchMethodException : " + methodName + " in Class " + beanClass );
      System.out.println("Stack Trace:");
      nsme.printStackTrace(System.out);
      return null;
    }
    catch ( SecurityException se )
    {
      System.out.println("Warning SecurityException :  in Class " + beanClass );
      System.out.println("   " + se );
      return null;
    }
  
  	if ( debugLevel >= 40 )
  	  System.out.println("     methodName= " + propMethod.getName() );

    Object property = null;
    try {
      // A getter with a primitive return type comes back boxed by Method.invoke, for example an
      // int as an Integer.
      property = propMethod.invoke(bean);
  	}
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  in Class " + beanClass );
      System.out.println("   " + iae );
      return null;
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  in Class " + beanClass );
      System.out.println("   " + iae );
      return null;
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getCause();
      System.out.println("Warning InvocationTargetException :  in Class " + beanClass );
      System.out.println(" Caused by:\n    " + cause);
      System.out.println(" With Message:\n    " + cause.getMessage());
      if ( null != cause )
        cause.printStackTrace(System.out);
      return null;
    }
  
    if ( debugLevel >= 40 ) {
      System.out.println("     beanName= " + beanClass.getName() );
      if ( property != null ) {
        Class propClass = property.getClass();
  		System.out.println("     propertyName= " + propClass.getName() );
      if ( property instanceof String )
  			System.out.println("     property= " + property );
  	  }
    }
    return property;
  }

  /**
   * Tries "is" plus the capitalised name first, then falls back to "get" plus the name, so
   * "visible" finds isVisible() or else getVisible(). If the method returns anything other than a
   * Boolean or boolean, the cast throws ClassCastException, which is not caught here.
   */
  public static Boolean isProperty(String propertyName, Object bean)
  {
    if ( ( bean == null ) || ( propertyName == null ) )
      return null;

    if ( debugLevel >= 40 ) {
      System.out.println("ObjectFactory.getProperty: ");
      System.out.println("     propName= " + propertyName );
    }
  
    Class beanClass = bean.getClass();
    String methodName = property2MethodName( "is" , propertyName );

    Method propMethod = null;
    try
    { propMethod = beanClass.getMethod( methodName , new Class[ 0 ] ); }
    catch ( NoSuchMethodException nsme )
    {
      // Only when the "is" form is missing is the "get" form tried. Null comes back only if both
      // are absent, and both names are printed.
      String methodName2 = property2MethodName( "get" , propertyName );
      try {
          propMethod = beanClass.getMethod( methodName2 , new Class[ 0 ] );
      } // end of try block for getX
      catch ( NoSuchMethodException nsme2 )
      {
        System.out.println("Warning NoSuchMethodException : " + methodName + " in Class " + beanClass );
        System.out.println("Warning NoSuchMethodException : " + methodName2 + " in Class " + beanClass );
        System.out.println("Stack Trace:");
        nsme.printStackTrace(System.out);
        return null;
      } // end of catch block for getX
    } // end of catchblock for a NoSuchMethod
    catch ( SecurityException se )
    {
      System.out.println("Warning SecurityException :  in Class " + beanClass );
      System.out.println("   " + se );
      return null;
    } // end of catchblock for a SecurityException

  	if ( debugLevel >= 40 )
  	  System.out.println("     methodName= " + propMethod.getName() );

    Boolean property = null;
    try {
      property = (Boolean)propMethod.invoke(bean);
  	} // end of try block for method argument injection and invocation
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
      return null;
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
      return null;
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getCause();
      System.out.println("Warning InvocationTargetException :  in Class " + beanClass );
      System.out.println(" Caused by:\n    " + cause);
      System.out.println(" With Message:\n    " + cause.getMessage());
      if ( null != cause )
        cause.printStackTrace(System.out);
      return null;
    }

    if ( debugLevel >= 40 ) {
      System.out.println("     beanName= " + beanClass.getName() );
      if ( property != null ) {
        Class propClass = property.getClass();
  		  System.out.println("     propertyName= " + propClass.getName() );
  			System.out.println("     property= " + property.toString() );
  	  }
    }
    return property;
  } // end Of method:  isProperty

  /**
   * With no signature given, the lookup uses the runtime class of property.
   */
  public static void setProperty(String propertyName, Object bean, Object property)
  {
    setProperty(propertyName, bean, property, (Class)null );
  }

  /**
   * A null property returns without doing anything. Passing a signature lets a caller aim at a
   * primitive or supertype parameter: setProperty("visible", bean, Integer 1, boolean.class) finds
   * setVisible(boolean), and the conversion turns 1 into TRUE.
   */
  public static void setProperty(String propertyName, Object bean, Object property, Class signature )
  {
    if ( ( bean == null ) || ( propertyName == null ) || ( property == null ) )
      return;

    Class beanClass = bean.getClass();
    Class[] propertyClass = null;
    if ( null != property ) {
      if ( null != signature )
        propertyClass = new Class[ ] { signature };
      else
        propertyClass = new Class[ ] { property.getClass() };
    } // end of guard condition that the property object exists
    String methodName = property2MethodName("set", propertyName);

    if ( debugLevel >= 40 ) {
      System.out.println("ObjectFactory.setProperty: propertyName= " + propertyName);
      System.out.println("   property=      " + property.toString() );
      System.out.println("   property is a: " + className(property) );
      System.out.println("   bean is a:     " + className(bean) );
    }

    Method propMethod = null;
    // methodName2Method has already printed a warning when nothing matched, so this only returns
    // quietly.
    if ( null == ( propMethod = methodName2Method( methodName , beanClass, propertyClass ) ) )
      return;

  	if ( debugLevel >= 40 ) {
      System.out.println("ObjectFactory.setProperty:  propertyName= " + propertyName);
      System.out.println("   property is a " + className(property) );
  }

    Object[] propertyArgs = new Object[1];
    propertyArgs[0] = property;
    // Conversion happens after lookup and is checked against the same declared class, so an
    // integer argument for a boolean parameter reaches invoke as a Boolean.
    if ( null != propertyClass )
      propertyArgs = convertJythonArgs( propertyArgs , propertyClass );
 
    try {
      if ( debugLevel >= 60 )
        System.out.println("ObjectFactory.setProperty: Invoking " + methodName );
      // The method is void, so invocation failures are printed and swallowed; the caller gets no
      // sign that the setter did not run.
      propMethod.invoke(bean, propertyArgs);
      if ( debugLevel >= 60 )
        System.out.println("ObjectFactory.setProperty: Invoked " + methodName );
  	} // end of try block for method argument injection and invocation
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getCause();
      System.out.println("Warning InvocationTargetException :  in Class " + beanClass );
      System.out.println(" Caused by:\n    " + cause);
      System.out.println(" With Message:\n    " + cause.getMessage());
			System.out.println(" propMethod= " + propMethod );
			System.out.println(" bean= " + bean );
			System.out.println(" property is a " + className(property) );
      if ( null != cause )
        cause.printStackTrace(System.out);
    }
  } // end of method:  setProperty

  /**
   * With no signature given, the lookup uses the runtime class of property.
   */
  public static void addListProperty(String propertyName, Object bean, Object property)
  {
    addListProperty(propertyName, bean, property, (Class)null );
  }
  
  /**
   * Works like setProperty but calls "add" plus the capitalised name, so ("child", bean, node)
   * calls addChild(node). A null bean, name or property returns without doing anything.
   */
  public static void addListProperty(String propertyName, Object bean, Object property, Class signature )
  {
    if ( ( bean == null ) || ( propertyName == null ) || ( property == null ) )
      return;
    Class beanClass = bean.getClass();
    Class[] propertyClass = null;
    if ( null != signature )
      propertyClass = new Class[ ] { signature };
    else
      propertyClass = new Class[ ] { property.getClass() };
    String methodName = property2MethodName("add", propertyName);
    if ( debugLevel >= 40 ) {
      System.out.println("ObjectFactory.addListProperty: propertyName= " + propertyName);
      System.out.println("   property=      " + property.toString() );
      System.out.println("   property is a: " + className(property) );
      System.out.println("   bean is a:     " + className(bean) );
    }
    Method propMethod = null;
    // methodName2Method has already printed a warning when nothing matched, so this only returns
    // quietly.
    if ( null == ( propMethod = methodName2Method( methodName , beanClass, propertyClass ) ) )
      return;

  	if ( debugLevel >= 40 ) {
      System.out.println("ObjectFactory.addListProperty:  propertyName= " + propertyName);
      System.out.println("   property is a " + className(property) );
  }
    Object[] propertyArgs = new Object[1];
    propertyArgs[0] = property;
    if ( null != propertyClass )
      propertyArgs = convertJythonArgs( propertyArgs , propertyClass );
    try {
      if ( debugLevel >= 60 )
        System.out.println("ObjectFactory.addListProperty: Invoking " + methodName );
      // Failures below are printed and swallowed, as in setProperty.
      propMethod.invoke(bean, propertyArgs);
      if ( debugLevel >= 60 )
        System.out.println("ObjectFactory.addListProperty: Invoked " + methodName );
  	} // end of try block for method argument injection and invocation
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getCause();
      System.out.println("Warning InvocationTargetException :  in Class " + beanClass );
      System.out.println(" Caused by:\n    " + cause);
      System.out.println(" With Message:\n    " + cause.getMessage());
			System.out.println(" propMethod= " + propMethod );
			System.out.println(" bean= " + bean );
			System.out.println(" property is a " + className(property) );
      if ( null != cause )
        cause.printStackTrace(System.out);
    }
  } // end of method:  addListProperty

  /**
   * Calls "get" plus the capitalised name with a single key argument, so ("color", "fg", bean)
   * calls getColor("fg"). The lookup asks for a String parameter, so the method must take a String
   * or a supertype such as Object. The key itself is passed unconverted.
   */
  public static Object getMappedProperty(String propertyName, Object key, Object bean)
  {
    if ( ( bean == null ) || ( propertyName == null ) )
      return null;

    if ( debugLevel >= 40 ) {
      System.out.println("ObjectFactory.getMappedProperty: ");
      System.out.println("     propName=   " + propertyName );
      System.out.println("     key=        " + key );
    }

    Class beanClass = bean.getClass();
    // propertyName cannot be null here, because of the guard above, so the bare "get" form of
    // mappedProperty2MethodName is not reached from this method.
    String methodName = mappedProperty2MethodName( propertyName , true );
    if ( debugLevel >= 40 )
  	  System.out.println("     methodName= " + methodName );
    Class[] signature = { String.class };
    Method propMethod = null;
    if ( null == ( propMethod = methodName2Method( methodName , beanClass , signature ) ) )
      return null;
  	if ( debugLevel >= 40 )
  	  System.out.println("     methodName= " + propMethod.getName() );
    Object[] args = new Object[1];
    args[0] = key;
    Object property = null;
    try {
      property = propMethod.invoke(bean,args);
  	}
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
      return null;
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
      return null;
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getCause();
      System.out.println("Warning InvocationTargetException :  in Class " + beanClass );
      System.out.println(" Caused by:\n    " + cause);
      System.out.println(" With Message:\n    " + cause.getMessage());
      if ( null != cause )
        cause.printStackTrace(System.out);
      return null;
    }
    if ( debugLevel >= 40 ) {
      System.out.println("     beanName= " + beanClass.getName() );
      if ( property != null ) {
        Class propClass = property.getClass();
  		  System.out.println("     propertyName= " + propClass.getName() );
      if ( property instanceof String )
  			System.out.println("     property= " + property );
  	  }
    }
    return property;
  } // end of method:  getMappedProperty

  public static void setMappedProperty(String propertyName, Object key, Object bean, Object property)
  {
    // property must not be null in this overload, since its class is read before the delegate's
    // null check.
    Class[] signature = { String.class , property.getClass() };
    setMappedProperty( propertyName , key , bean , property , signature );
  }

  public static void setMappedProperty(String propertyName, Object keyObj, Object bean, Object property,
      Class[] signature )
  {
    // A null bean, name, key or property returns without doing anything.
    if ( ( null == bean ) || ( null == propertyName ) || ( null == keyObj ) || ( null == property ) )
      return;
    Object key = keyObj;
    // A String key of the form "useVariable.scope.name" or "useVariable.name" is replaced by the
    // value ObjectCache holds under that scope and name, if it has one; otherwise the literal text
    // stays as the key. "useVariable.run.count" gives scope "run" and name "count", while
    // "useVariable.count" passes a null scope.
    if ( keyObj instanceof String ) {
      final String variHeader = "useVariable.";
      String keyToken = (String)keyObj;
      if ( keyToken.startsWith( variHeader ) ) {
        String[] splitValue = keyToken.split( "\\." );
        String scope = null;
        String varName = null;
        // Any part count other than 3 takes the second part as the name, so "useVariable.a.b.c"
        // looks up "a". A bare "useVariable." splits into one part and throws
        // ArrayIndexOutOfBoundsException.
        if ( splitValue.length == 3 ) {
          scope = splitValue[1];
          varName = splitValue[2];
        } else
          varName = splitValue[1];
        if ( ObjectCache.containsVariable( scope , varName ) )
          key = ObjectCache.getVariable( scope , varName );
      } // end of guard condition:  key starts with the variable prefix
    } // end of block translate variable names to actual values as needed

    Class beanClass = bean.getClass();
    Class[] propertyClass = null;
    // Without a signature, the key's runtime class is used, and that key may already be the value
    // substituted from ObjectCache rather than the original text.
    if ( null != property ) {
      if ( null != signature )
        propertyClass = signature;
      else
        propertyClass = new Class[] { key.getClass() , property.getClass() };
    } // end of guard condition that the property object exists
    // The prefix is "put", so ("color", ...) looks for putColor(key, value).
    String methodName = mappedProperty2MethodName( propertyName , false );

    if ( debugLevel >= 40 ) {
      if ( null == propertyClass )
        System.out.println("ObjectFactory.setMappedProperty:  propertyClass= null");
      else
        System.out.println("ObjectFactory.setMappedProperty:  propertyClass[0]= " + propertyClass[0] );
    } // end of verbose debugging block

    Method propMethod = null;
    if ( null == ( propMethod = methodName2Method( methodName , beanClass, propertyClass ) ) )
      return;

    if ( debugLevel >= 40 ) {
      System.out.println("ObjectFactory.setMappedProperty:  propertyName= " + propertyName);
      System.out.println("   property= " + property);
  }
    // The key placed here is the possibly substituted one, not the original keyObj.
    Object[] propertyArgs = new Object[] { key , property };
    if ( null != propertyClass )
      propertyArgs = convertJythonArgs( propertyArgs , propertyClass );
    try {
      if ( debugLevel >= 60 )
        System.out.println("ObjectFactory.setMappedProperty: Invoking " + methodName );
      propMethod.invoke(bean, propertyArgs);
      if ( debugLevel >= 60 )
        System.out.println("ObjectFactory.setMappedProperty: Invoked " + methodName );
  	}
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getCause();
      System.out.println("Warning InvocationTargetException :  in Class " + beanClass );
      System.out.println(" Caused by:\n    " + cause);
      System.out.println(" With Message:\n    " + cause.getMessage());
			System.out.println(" propMethod= " + propMethod );
			System.out.println(" bean= " + bean );
			System.out.println(" key= " + key );
			System.out.println(" property is a " + className(property) );
      if ( null != cause )
        cause.printStackTrace(System.out);
    }
  } // end of method:  setMappedProperty

  /**
   * The method named must be static, because invoke gets a null target. A null args array invokes
   * with no arguments, and the lookup still requires the signature to match.
   */
  public static Object callStaticMethod(String methodName, Object[] args, Class[] signature, Class beanClass )
  {
    if ( ( beanClass == null ) || ( methodName == null ) )
      return null;
    Method staticMethod = null;
    if ( null == ( staticMethod = methodName2Method( methodName , beanClass, signature ) ) )
      return null;
    // Arguments are converted against the same signature used for the lookup, so boolean
    // parameters accept integer values.
    Object[] convertedArgs = convertJythonArgs( args , signature );
    Object methodReturn = null;
    try {
      methodReturn = staticMethod.invoke(null , convertedArgs );
  	}
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
      return null;
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
      return null;
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getCause();
      System.out.println("Warning InvocationTargetException :  in Class " + beanClass );
      System.out.println(" Caused by:\n    " + cause);
      System.out.println(" With Message:\n    " + cause.getMessage());
      if ( null != cause )
        cause.printStackTrace(System.out);
      return null;
    }
    return methodReturn;
  } // end of method:  callStaticMethod

  /** instance analog of callStaticMethod
   *
   * @param methodName
   * @param args
   * @param signature
   * @param bean
   * @return
   */
  public static Object callMethod(String methodName, Object[] args, Class[] signature, Object bean )
  {
    // Works like callStaticMethod but invokes on bean, and returns null both for a void method and
    // for any failure.
    if ( ( bean == null ) || ( methodName == null ) )
      return null;
    if ( debugLevel >= 30 ) {
      int size = (args==null)?0:args.length;
      System.out.println("ObjectFactory.callMethod: " + methodName +
          " w/ " + size + " args" );
      if ( ( size > 0 ) && ( debugLevel >= 40 ) )
        for (int i=0; i<size; i++ )
          System.out.println("   args[" + i + "]= " + args[i]);
      if ( null == signature )
        System.out.println("     signature is null");
      else
        System.out.println("     signature.length= " + signature.length );
    } // end of verbose debugging block
    // The bean's runtime class is searched, so public methods declared by a subclass are found
    // even when the caller holds a supertype reference.
    Class beanClass = bean.getClass();
    Method instanceMethod = null;
    if ( null == ( instanceMethod = methodName2Method( methodName , beanClass, signature ) ) )
      return null;
    Object[] convertedArgs = convertJythonArgs( args , signature );
    Object methodReturn = null;
    try {
      methodReturn = instanceMethod.invoke(bean , convertedArgs );
  	}
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
      return null;
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  in Class " + beanClass );
      System.out.println("   " + iae );
      iae.printStackTrace(System.out);
      return null;
    }
    catch ( InvocationTargetException ite )
    {
      Throwable cause = ite.getCause();
      System.out.println("Warning InvocationTargetException :  in Class " + beanClass );
      System.out.println(" Caused by:\n    " + cause);
      System.out.println(" With Message:\n    " + cause.getMessage());
      if ( null != cause )
        cause.printStackTrace(System.out);
      return null;
    }
    if ( debugLevel >= 50 ) {
      System.out.println("ObjectFactory.callMethod: methodReturn is: ");
      System.out.println("   " + methodReturn );
    }
    return methodReturn;
  }

  /**
   * Class.forName loads and initialises the class through this class's loader. Only
   * ClassNotFoundException is caught; it prints a warning and gives null.
   */
  public static Class classForName(String className)
  {
    if ( className == null )
      return null;
    Class classObj = null;
    try
    { classObj = Class.forName( className ); }
    catch ( ClassNotFoundException cnfe )
    {
      System.out.println("Warning ClassNotFoundException :  for name " + className );
      System.out.println("   " + cnfe );
      return null;
    }
    return classObj;
  } // end of function classForName

  public static <T> T newInstance( String className )
  {
    // An unknown name makes classForName return null, and the delegate then returns null without a
    // second warning.
    T newObj = newInstance( classForName(className) );
    return newObj;
  }

  /**
   * Class.newInstance needs an accessible no-argument constructor and passes on any exception that
   * constructor throws. The unchecked cast to T means a wrong type only shows up as
   * ClassCastException at the caller's assignment.
   */
  public static <T> T newInstance( Class classObj )
  {
    if ( null == classObj )
       return null;
    String className = classObj.getName();
    T newObj = null;
    try
    { newObj = (T)classObj.newInstance(); }
    catch ( InstantiationException ie )
    {
      System.out.println("Warning InstantiationException :  for name " + className );
      System.out.println("   " + ie );
      return null;
    }
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  for name " + className );
      System.out.println("   " + iae );
      return null;
    }
    return newObj;
  }
  
  /**
   * A null or empty signature goes to the no-argument path and ignores args. Otherwise args must
   * have exactly one entry per signature entry. getConstructor needs an exact public match, with
   * no assignability search as for methods. For example, ("java.lang.Integer", {"42"},
   * {String.class}) builds 42.
   */
  public static <T> T newInstance( String className, Object[] args, Class[] signature )
  {
    if ( className == null )
      return null;
    if ( ( null == signature ) || ( 0 == signature.length ) )
      return newInstance( className );
    Class classObj = classForName( className );
    if ( ( null == classObj ) || ( null == args ) || ( args.length != signature.length ) )
      return null;
    Constructor constr = null;
    try
    { constr = classObj.getConstructor( signature ); }
    catch ( NoSuchMethodException nsme )
    {
      System.out.println("Warning NoSuchMethodException :  for name " + className );
      System.out.print("   With signature:  ");
      for (int i=0; i<signature.length; i++ ) {
        System.out.print( signature[i].getName() );
        if ( (i + 1) < signature.length )
          System.out.print(", ");
      } // end of loop over signature components
      System.out.println();
      System.out.println("   " + nsme );
      return null;
    } // end of catch block for NoSuchMethodException
    T newObj = null;
    try
    {
      // Arguments pass to the constructor as given, with no boolean conversion, and an exception
      // thrown inside the constructor arrives wrapped in InvocationTargetException.
      newObj = (T)constr.newInstance( args );
    }
    catch ( InstantiationException ie )
    {
      System.out.println("Warning InstantiationException :  for name " + className );
      System.out.print("   With args:  ");
      for (int i=0; i<args.length; i++ ) {
        System.out.print( args[i] );
        if ( (i + 1) < args.length )
          System.out.print(", ");
      } // end of loop over constructor arguments
      System.out.println();
      System.out.println("   " + ie );
      return null;
    }
    catch ( IllegalAccessException iae )
    {
      System.out.println("Warning IllegalAccessException :  for name " + className );
      System.out.print("   With args:  ");
      for (int i=0; i<args.length; i++ ) {
        System.out.print( args[i] );
        if ( (i + 1) < args.length )
          System.out.print(", ");
      } // end of loop over constructor arguments
      System.out.println();
      System.out.println("   " + iae );
      return null;
    }
    catch ( IllegalArgumentException iae )
    {
      System.out.println("Warning IllegalArgumentException :  for name " + className );
      System.out.print("   With args:  ");
      for (int i=0; i<args.length; i++ ) {
        System.out.print( args[i] );
        if ( (i + 1) < args.length )
          System.out.print(", ");
      } // end of loop over constructor arguments
      System.out.println();
      System.out.println("   " + iae );
      return null;
    }
    catch ( InvocationTargetException ite )
    {
      System.out.println("Warning IllegalAccessException :  for name " + className );
      System.out.print("   With args:  ");
      for (int i=0; i<args.length; i++ ) {
        System.out.print( args[i] );
        if ( (i + 1) < args.length )
          System.out.print(", ");
      } // end of loop over constructor arguments
      System.out.println();
      System.out.println("   " + ite );
      return null;
    }
    return newObj;
  }

  /** Builds a value of class c from its text, as stored in a value attribute.
   *  A Character is the first character of s, so an empty s throws
   *  StringIndexOutOfBoundsException. Any other class goes through its public
   *  String constructor, with null returned (and a warning printed) if that fails.
   *
   * @param c the value class, not null
   * @param s the value text
   * @return the new value
   */
  public static Object valueFromString( Class c, String s )
  {
    if ( Character.class == c )
      return Character.valueOf( s.charAt( 0 ) );
    // The class is reached by name through classForName, so a primitive class such as int.class,
    // whose name "int" Class.forName cannot load, yields null with a warning, while Integer.class
    // with "42" builds 42.
    return newInstance( c.getName(), new Object[] {s}, new Class[] {String.class} );
  }

  /** Technique for creating a clone of this action
   *  Abstract Action and constructors can be changed based on the
   *  Java Language model, so properties must be copied into an
   *  new object
   *
   */
  public static AbstractAction cloneAction(AbstractAction action)
  {
    if ( null == action )
      return null;
    AbstractAction aClone = null;
    try
    {
      Class actionClass = action.getClass();
      // The runtime class needs a public no-argument constructor. Any failure, here or while
      // copying, is printed, and whatever aClone holds at that point is returned, which may be
      // null or partly filled.
      aClone = (AbstractAction)actionClass.newInstance();
      aClone.setEnabled( action.isEnabled() );
      // Only the enabled flag and the stored key/value pairs are copied; listeners registered on
      // the original are not carried over. Values are shared between the two actions, not cloned.
      Object[] keys = action.getKeys();
      if ( null != keys ) {
        for ( int i=0; i<keys.length; i++) {
          String key = (String)keys[i];
          aClone.putValue( key , action.getValue( key ) );
        }
      } // end of guard condition needed to determine whether to copy keys
    }
    catch (Exception e)
    { e.printStackTrace(); }
    return aClone;
  } // end of method:  cloneAction

  public static Object[] deepArrayClone( Object[] value )
  {
    if ( null == value )
      return null;
    // Starting from a shallow clone keeps the array's runtime component type. An element that
    // cannot be cloned stays a reference shared with the source array, and null elements stay
    // null.
    Object[] dest = value.clone();
    for (int i=0; i<value.length; i++ )
      if ( null != value[i] ) {
        // Actions are copied through cloneAction, since their state is kept in key/value pairs.
        if ( value[i] instanceof AbstractAction )
          dest[i] = cloneAction( (AbstractAction)(value[i]) );
        else {
          Class valueClass =  value[i].getClass();
          try {
            // Object.clone is protected, so getMethod finds a clone method only when the element's
            // class declares a public one. Otherwise NoSuchMethodException is printed and the
            // element stays shared.
            Method cloneMethod = valueClass.getMethod( "clone" );
            if ( null != cloneMethod ) {
              int modifiers = cloneMethod.getModifiers();
              if ( Modifier.isPublic( modifiers ) )
                dest[i] = cloneMethod.invoke( value[i] );
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } // end of loop over array
    return dest;
  } // end of method:  deepArrayClone

  public static String className( Object obj ) {
    // Gives the text "null" instead of throwing, so the debug lines above can print the class of a
    // null value.
    if ( null == obj )
      return "null";
    return obj.getClass().getName();
  }

  public static String simpleClassName( Object obj ) {
    // Gives the text "null" for a null object; otherwise the simple name without its package.
    if ( null == obj )
      return "null";
    return obj.getClass().getSimpleName();
  }

  public static int getDebugLevel() {
    return debugLevel;
  }

  /**
   * The field is static, so a new level affects every later call from any caller in the process.
   */
  public static void setDebugLevel(int value) {
    debugLevel = value;
  }
} // end of class:  ObjectFactory
