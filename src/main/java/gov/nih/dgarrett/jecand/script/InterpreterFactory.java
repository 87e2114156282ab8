/*
 * Builds and caches named Jython interpreters and uses them to run generated Python scripts that
 * create GUI objects, then pulls the resulting Java objects back out. getPython initializes the
 * shared Python system state once and keeps one interpreter per name in a static table, so later
 * scripts see variables left by earlier ones. Each create method clears its result variable, runs
 * a script, then reads that variable and its javaObject attribute. Shown studies are recorded as
 * nodes under Studies / Shown of the master model's active node, keyed by the same full study name
 * used for ObjectCache lookups.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;

import java.awt.Window;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.python.core.PyDictionary;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyStringMap;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

final public class InterpreterFactory
{
    /**
     * Set by the first initializeSystemState call of either form; every later call then returns at
     * once, whatever properties or argv it is given.
     */
    private static boolean stateInitialized = false;
    /**
     * Interpreters by name, shared by all callers for the life of the process; getPython adds
     * entries and nothing here removes them, so one name keeps yielding the same interpreter and
     * namespace.
     */
    protected static Hashtable<String, PythonInterpreter> interpreters = new Hashtable<String, PythonInterpreter>(12);

    /**
     * Initializes the Python system state with its default settings, at most once per process.
     */
    public static void initializeSystemState()
    {
        if( stateInitialized ) return;

        stateInitialized = true;

        PySystemState.initialize();
    }

    /**
     * Shares the same one-time guard as the no-argument form, so these properties and argv take
     * effect only if this is the first initialization.
     */
    public static void initializeSystemState( Properties preProperties, Properties postProperties, String[] argv )
    {
        if( stateInitialized ) return;

        stateInitialized = true;

        PySystemState.initialize( preProperties, postProperties, argv );
    }


    /**
     * Uses the JVM system properties as pre-properties and a one-element argv holding an empty
     * string.
     */
    public static PythonInterpreter getPython( String name )
    {
        String[] argv = {""};

        return getPython( name, System.getProperties(), (Properties)null, argv );
    }

    public static PythonInterpreter getPython( String name, String[] argv )
    {
        return getPython( name, System.getProperties(), (Properties)null, argv );
    }

    public static PythonInterpreter getPython( String name, Properties preProperties, String[] argv  )
    {
        return getPython( name, preProperties, (Properties)null, argv );
    }

    /**
     * A known name returns the cached interpreter, and the properties and argv are then ignored.
     * Otherwise the system state is initialized (a no-op after the first time) and a new
     * interpreter is built with its own PySystemState and an empty namespace, then cached under
     * the name.
     */
    public static PythonInterpreter getPython( String name, Properties preProperties, Properties postProperties, String[] argv  )
    {
        if( null == name ) { throw new NullPointerException( "Interpreter name can not be null" ); }
        if( interpreters.containsKey( name ) ) return interpreters.get(name);

        initializeSystemState( preProperties, postProperties, argv );

        PySystemState sys = new PySystemState();
        // Puts the current working directory first on this interpreter's module search path.
        sys.path.insert( 0, new PyString(".") );

        PyStringMap dict = new PyStringMap(16);
        PythonInterpreter interp = new PythonInterpreter( dict, sys );

        interpreters.put( name, interp );

        return interp;
    }



    /**
     * When the interpreter's locals are a PyStringMap or a Map, the answer comes from them alone,
     * so a missing key there gives false with no fallback. Only other locals types, or null
     * locals, fall back to interp.get, which counts the key as present when it yields a non-null
     * value.
     */
    public static boolean containsKey( String key, PythonInterpreter interp )
    {
       if( null == key || null == interp  ) return false;

       PyObject pyObj = interp.getLocals();

       if( null != pyObj )
       {
         if( pyObj instanceof PyStringMap )
         {
            // PyStringMap keys are looked up as PyString, so the Java string is wrapped first.
            return ((PyStringMap)pyObj).has_key( new PyString(key) );
         }
         else if( pyObj instanceof Map )
         {
            return ((Map)pyObj).containsKey( key );
         }
       }

       pyObj = interp.get( key );

       return ( null != pyObj );
    }


    /**
     * True when the attribute lookup on the Python object finds a value; __findattr__ gives null
     * for a missing attribute rather than throwing.
     */
    public static boolean containsKey( String key, PyObject pyObj )
    {
       if( null == key || null == pyObj ) return false;

       PyObject value = pyObj.__findattr__( key );

       return ( null != value );
    }

    /**
     * Retrieve a value
     *
     * @param key name of the variable to retrieve
     * @param interp interpreter holding the variable
     * @return the value from the Python namespace
     */
    public static PyObject get( String key, PythonInterpreter interp )
    {
       if( null == key || null == interp ) return null;

       return interp.get( key );
    }

    /**
     * Retrieve a variable as a specific java type
     *
     * @param key name of the variable to retrieve
     * @param interp interpreter holding the variable
     * @param aClass type of the underlying java class to retrieve
     * @return the PyObject, converted as aClass
     */
    public static Object get( String key, PythonInterpreter interp, Class aClass )
    {
       if( null == key || null == interp ) return null;

       return interp.get( key, aClass );
    }

    /**
     * Retrieve a pyObject attribute
     */
    public static PyObject get( String key, PyObject pyObj )
    {
       if( null == key || null == pyObj ) return null;

       return pyObj.__findattr__( key );
    }

    public static Object toJava( Class aClass, PyObject pyObj )
    {
       if( null == pyObj ) return null;

       // Map targets need key and value classes, so this form refuses them and names the
       // four-argument form in its message.
       if( aClass == HashMap.class || aClass == Hashtable.class )
       {
          throw new RuntimeException( "Syntax Error:  calling method should use toJava(Class, PyObject, Class, Class) " );
       }

       return pyObj.__tojava__(aClass);
    }

    /**
     * Converts a Python dict or string map into a new HashMap or Hashtable, converting each key to
     * keyClass and each value to valueClass. Any other pairing of object and target class goes
     * straight to __tojava__.
     */
    public static Object toJava( Class aClass, PyObject pyObj, Class keyClass, Class valueClass )
    {
       if( null == pyObj ) return null;

       if
       (
             ( ( pyObj instanceof PyDictionary ) || ( pyObj instanceof PyStringMap ) )
          && ( ( aClass == HashMap.class ) || ( aClass == Hashtable.class ) )
       )
       {
          PyList keys = null;
          PyList values = null;

          if( pyObj instanceof PyDictionary )
          {
             keys = ((PyDictionary)pyObj).keys();
             values = (PyList) pyObj.invoke("values");
          }
          else
          {
             keys = ((PyStringMap)pyObj).keys();
             values = ((PyStringMap)pyObj).values();
          }

          // Keys and values are read as two separate lists and paired by index, which relies on
          // both lists coming from the same mapping in the same order; e.g. keys ['a','b'] with
          // values [1,2] give a->1 and b->2.
          int size = keys.__len__();
          Map map = null;

          if( aClass == HashMap.class )
          {
             map = new HashMap( size );
          }
          else
          {
             map = new Hashtable(size);
          }

          for( int i=0; i<size; i++ )
          {
             PyObject pyKey = keys.__finditem__(i);
             PyObject pyValue = values.__finditem__(i);

             // A pair whose key or value is missing at that index is skipped, so the map can end
             // up with fewer than size entries.
             if( null != pyKey && null != pyValue )
             {
                Object key = pyKey.__tojava__(keyClass);
                Object value = pyValue.__tojava__(valueClass);

                map.put( key, value );
             }
          }
          return map;
       }

       return pyObj.__tojava__(aClass);
    }

    /**
     * A null key or interpreter makes the call do nothing; the value itself is not checked.
     */
    public static void set( String key, PyObject pyObj, PythonInterpreter interp )
    {
       if( null != key && null != interp )
       {
          interp.set( key, pyObj );
       }
    }

    public static void set( String key, Object obj, PythonInterpreter interp )
    {
       if( null != key && null != interp )
       {
          interp.set( key, obj );
       }
    }

    /**
     * Establish an attribute
     */
    public static void set( String key, PyObject value, PyObject pyObj )
    {
       if( null != key && null != pyObj )
       {
          pyObj.__setattr__( key, value );
       }
    }

    /**
     * Generate a Python command that must be execed to create the PyMap
     * that can then be used to create the Java GUI object.
     */
    public static String createFromPyMap( String className, String pyObjName )
    {
       return createFromPyMap( (String)null, className, pyObjName );
    }

    /**
     * Returns Python source built as a String.format template: each %n becomes a line separator,
     * the first %s takes the class name and the second %s the variable that receives the created
     * object. When a name is given, a setProperty.name entry is added to userData.
     */
    public static String createFromPyMap( String name, String className, String pyObjName )
    {
       StringBuffer sBuff = new StringBuffer(80);

       sBuff.append( "import nmr.object as object%n" );
       sBuff.append( "import nmr.gui as gui%n" );
       sBuff.append( "import nmr.configTree as configTree%n" );
       sBuff.append( "%n" );
       // This text has no %n of its own, so the Python comment ends at the %n appended next.
       sBuff.append( "# import gov.nih.dgarrett.jecand.utility.ObjectCache as ObjectCache" );
       sBuff.append( "%n" );
       sBuff.append( "userData = {%n" );

       sBuff.append( "        \"className\"           : \"%s\",%n" );

       if( null != name )
       {
          // The name is spliced into the format template itself, so each % is doubled to survive
          // String.format; e.g. name "50%" is written as "50%%" and comes out as "50%".
          sBuff.append( "      \"setProperty.name\"    : \"" + name.replace( "%", "%%" ) + "\",%n" );
       }

       sBuff.append( "   }%n" );
       sBuff.append( "%n" );
       sBuff.append( "%s = gui.createFromPyMap( userData )%n" );

       return String.format( sBuff.toString(), className, pyObjName );
    }


    /**
     * Generate a Python command that must be execed to create the PyMap
     * that can then be used to create the Java GUI object.
     */
    public static String createRunScript( String className, int closeOperation )
    {
       // A null class name selects ExecScriptWriter.
       if( null == className ) className = "ExecScriptWriter";

       StringBuffer sBuff = new StringBuffer(80);

       sBuff.append( "import nmr.object as object%n" );
       sBuff.append( "import nmr.gui as gui%n" );
       sBuff.append( "%n" );
       // Format arguments are passed as closeOperation then className, matching the order of this
       // %1d and the %s below.
       sBuff.append( "object.setGlobalVariable( \"Gui\", \"closeOperation\", %1d)%n" );
       sBuff.append( "%n" );
       sBuff.append( "userData = {%n" );
       sBuff.append( "      \"className\"           : \"%s\",%n" );
       // tree, studyFilePath, studyFileName and studyFullName are bare Python names, so all four
       // must already be set in the interpreter before the script is executed; createStudyObjects
       // sets them.
       sBuff.append( "      \"__tree\"              : tree,%n" );
       sBuff.append( "      \"__studyFilePath\"     : studyFilePath,%n" );
       sBuff.append( "      \"__studyFileName\"     : studyFileName,%n" );
       sBuff.append( "      \"__studyFullName\"     : studyFullName,%n" );
       sBuff.append( "   }%n" );
       sBuff.append( "%n" );
       sBuff.append( "childNodePyObj = gui.createFromPyMap( userData )%n" );

       return String.format( sBuff.toString(), closeOperation, className );
    }


    /**
     * Generate a Python command that must be execed to create the PyMap
     * that can then be used to create the Java GUI object.
     */
    public static String createConfigWindowScript( String windowName )
    {
       StringBuffer sBuff = new StringBuffer(80);

       // The user.name system property fills the studyName entry, while windowName fills the name
       // entry.
       String userName = System.getProperty( "user.name" );

       sBuff.append( "import java.awt.Point as Point%n" );
       sBuff.append( "import nmr.object as object%n" );
       sBuff.append( "import nmr.gui as gui%n" );
       sBuff.append( "import nmr.configTree as configTree%n" );
       sBuff.append( "%n" );
       sBuff.append( "# import gov.nih.dgarrett.jecand.utility.ObjectCache as ObjectCache" );

       sBuff.append( "%n" );
       sBuff.append( "userData = {%n" );

       sBuff.append( "        \"className\"           : \"FrameWithMenu\",%n" );
       sBuff.append( "        \"name\"                : \"%s\",%n" );
       sBuff.append( "        \"studyName\"           : \"%s\",%n" );
       sBuff.append( "        \"setProperty.location\" : Point(200,0),%n" );
       sBuff.append( "        \"enabled\"             : 1,%n" );
       sBuff.append( "%n" );
       sBuff.append( "        \"menuBar\"             : {%n" );
       sBuff.append( "           \"className\"          : \"ConfigMenuBar\",%n" );
       sBuff.append( "           \"parentVarName\"      : \"menuBar\",%n" );
       sBuff.append( "        },%n" );
       sBuff.append( "%n" );
       sBuff.append( "        \"contentPane\"         : {%n" );
       sBuff.append( "           \"className\"          : \"ConfigFrameContent\",%n" );
       sBuff.append( "        },%n" );
       sBuff.append( "%n" );
       sBuff.append( "   }%n" );
       sBuff.append( "%n" );
       sBuff.append( "framePyObj = gui.createFromPyMap( userData )%n" );
       sBuff.append( "%n" );
       // Called on the object that createFromPyMap returned, within the same exec.
       sBuff.append( "framePyObj.updateConfigActions()%n" );

       return String.format( sBuff.toString(), windowName, userName );
    }


    public static Object createJavaFromPython( String pyClassName )
    {
       // Defaults to the variable tempObject, result type Object and the interpreter named Main.
       return createJavaFromPython( pyClassName, "tempObject", Object.class, "Main" );
    }


    public static Object createJavaFromPython( String pyClassName, String pyObjectName )
    {
       return createJavaFromPython( pyClassName, pyObjectName, Object.class, "Main" );
    }


    public static Object createJavaFromPython
    (
       String pyClassName, String pyObjectName,
       Class javaClass, String interpreterName
    )
    {
       return createJavaFromPython( pyClassName, pyObjectName, javaClass, (String)null, interpreterName );
    }


    public static Object createJavaFromPython
    (
       String pyClassName, String pyObjectName,
       Class javaClass, String javaObjectName, String interpreterName
    )
    {
       // Fetching the interpreter creates and caches it under this name if it does not exist yet.
       PythonInterpreter interp = getPython( interpreterName );

       if( null == pyClassName || null == pyObjectName || null == javaClass || null == interp ) return null;

       String pyName = pyObjectName.intern();

       set( pyName, (Object)null,  interp );

       // The result variable was cleared just before, so a value left by an earlier run in this
       // shared namespace is not mistaken for the object this script creates.
       String pyScript = createFromPyMap( javaObjectName, pyClassName, pyName );

       interp.exec( pyScript );

       PyObject pyObj = get( pyName, interp );

       if( null == pyObj )
       {
          throw new NullPointerException
          (
             "Python Interpreter unable to create " + pyName +
             "\nExecuted Python Script:\n" + pyScript + "\n"
          );
       }

       // The Python object must expose its Java object as the javaObject attribute; a missing one
       // throws here, whereas createJavaFromPythonFile returns null.
       PyObject javaObj = get( "javaObject", pyObj );

       if( null == javaObj )
       {
          throw new NullPointerException
          (
             "Interpreter Unable to get 'javaObject' for pyObj " + pyName +
             "\nExecuted Python Script:\n" + pyScript + "\n" +
             "\nCheck Python class " + pyClassName + "\n"
          );
       }

       return toJava( javaClass, javaObj );
    }



    /**
     * Works like createJavaFromPython but runs an existing script file, which must itself assign
     * the created object to pyObjectName.
     */
    public static Object createJavaFromPythonFile
    (
       String pyFileName, String pyObjectName,
       Class javaClass, String interpreterName
    )
    {
       PythonInterpreter interp = getPython( interpreterName );

       if( null == pyFileName || null == pyObjectName || null == javaClass || null == interp ) return null;

       String pyName = pyObjectName.intern();

       set( pyName, (Object)null,  interp );

       // As in createJavaFromPython, the variable was cleared before this run, so only the file's
       // own assignment counts.
       interp.execfile( pyFileName );

       PyObject pyObj = get( pyName, interp );

       if( null == pyObj )
       {
          throw new NullPointerException
          (
             "Python Interpreter unable to create " + pyName +
             "\nExecuted Python File:\n" + pyFileName + "\n"
          );
       }

       PyObject javaObj = get( "javaObject", pyObj );

       if( null == javaObj )
       {
          // This is potentially a user error (typo in the Python code) so
          // don't throw an exception.  Let the calling code report the error.
          return null;
       }

       return toJava( javaClass, javaObj );
    }


    /**
     * The name a shown study is known by: its file's full name, e.g. "/data/s1.xml" on Unix. A
     * one-experiment study (Show on an experiment) carries the file of its study and adds its
     * experiment, e.g. "/data/s1.xml (Exp2)", so that it is shown apart from that study.
     */
    public static String getStudyFullName( NamedNode fileNode, String studyFilePath, String studyFileName )
    {
       String studyFullName = studyFilePath + File.separator + studyFileName;

       if( ( null != fileNode ) && fileNode.hasMetaData( "experimentName" ) ) studyFullName += " (" + fileNode.getMetaData( "experimentName" ) + ")";

       return studyFullName;
    }


    /**
     * Joins path and name only, without the experiment suffix that getStudyFullName adds, so this
     * finds only studies whose file node has no experimentName metadata.
     */
    public static NamedNode getShownStudyNode( String studyFilePath, String studyFileName )
    {
       if( ( null == studyFilePath ) || ( null == studyFileName ) ) return null;

       return getShownStudyNode( studyFilePath + File.separator + studyFileName );
    }


    /**
     * Looks up the path Studies / Shown / studyFullName (see getStudyFullName) under the active
     * node. Any missing level gives null.
     */
    public static NamedNode getShownStudyNode( String studyFullName )
    {
       MasterModel masterModel = Main.getMasterModel();

       if( null == masterModel ) return null;

       // Precondition: the master model has an active node.
       NamedNode activeNode = masterModel.getActiveNode();

       // search for studies node
       NamedNode studiesNode = activeNode.getChildWithName( "Studies" );
       if( null == studiesNode ) return null;

       // search for shown node
       NamedNode shownNode = studiesNode.getChildWithName( "Shown" );
       if( null == shownNode ) return null;

       // search for study node
       return shownNode.getChildWithName( studyFullName );
    }


    /**
     * Add the framesMap to the tree node
     */
    public static void createShownStudyNode
    (
       NamedNode fileNode, String studyFilePath, String studyFileName, String studyName,
       HashMap<String,PyObject> framesPy
    )
    {
       MasterModel masterModel = Main.getMasterModel();

       // Nothing is recorded when the model, path, file name or frames map is missing, or when the
       // map is empty.
       if( ( null == masterModel ) || ( null == studyFilePath ) || ( null == studyFileName ) || ( null == framesPy ) || ( 0 == framesPy.size() ) ) return;

       // A null study name appears as "-" in the display name.
       if( null == studyName ) studyName = "-";

       String indexStudyName = studyFileName + " (" + studyName + ")";
       // The node is named by the full name so that getShownStudyNode can find it. The display
       // name is kept in the "name" property, e.g. "s1.xml (-)" when there is no study name.
       String studyFullName = getStudyFullName( fileNode, studyFilePath, studyFileName );

       NamedNode activeNode = masterModel.getActiveNode();

       // search for studies node
       NamedNode studiesNode = activeNode.getChildWithName( "Studies" );
       // Studies and Shown are created on first use, each with the active node's parent node
       // class.
       if( null == studiesNode ) { studiesNode = activeNode.createNamedNode( masterModel, "Studies", activeNode.getParentNodeClass() ); }

       // search for shown node
       NamedNode shownNode = studiesNode.getChildWithName( "Shown" );
       if( null == shownNode ) { shownNode = studiesNode.createNamedNode( masterModel, "Shown", activeNode.getParentNodeClass() ); }

       // create new study child node for updated study
       NamedNode myNode = shownNode.createNamedNode( masterModel, studyFullName, activeNode.getParentNodeClass() );

       // A new study node is created on every call, even if one with this full name already exists
       // under Shown; createStudyObjects avoids a duplicate by looking up getShownStudyNode first.
       // The casts select the setProperty overload that takes a DefaultTreeModel and an Object
       // value.
       myNode.setProperty( (DefaultTreeModel)masterModel, "framesPyMap", (Object)framesPy );

       // 'state', 'name', 'startTime', 'startDate'
       myNode.setProperty( masterModel, "state", "Running" );

       // The file node is kept as metadata on the study node, not as a property.
       myNode.putMetaData( "fileNode", fileNode );

       myNode.setProperty( masterModel, "name", indexStudyName );
       // startTime holds epoch milliseconds; startDate holds the Date.toString text of the current
       // time.
       myNode.setProperty( masterModel, "startTime", System.currentTimeMillis() );
       myNode.setProperty( masterModel, "startDate", new Date().toString() );
    }


    /**
     * Shows a study. If it already has a node under Studies / Shown, its windows are brought to
     * the front and nothing is created. Otherwise the run script builds the study's frames in the
     * named interpreter, and a new node records them.
     */
    public static void createStudyObjects
    (
       JTree jTree, NamedNode fileNode, int closeOperation, String studyFilePath, String studyFileName, String interpreterName
    )
    {
       // This must be built the same way as in createShownStudyNode, or the ObjectCache and tree
       // lookups will not match. A study not recorded (no path) is never found.
       String studyFullName = getStudyFullName( fileNode, studyFilePath, studyFileName );

       NamedNode shownStudyNode = getShownStudyNode( studyFullName );

       if( null != shownStudyNode )
       {
          HashMap<String,Window> windows = EntityViaPy.getWindowsMap( shownStudyNode );

          // Study already shown: bring its windows to the front
          for( final String frameName: windows.keySet() )
          {
             final Window aWindow = windows.get( frameName );

             AGuiBox.visibleOnTop( aWindow );
          }
          return;
       }

       PythonInterpreter interp = getPython( interpreterName );
       MasterModel masterModel = Main.getMasterModel();

       // The tree, interpreter and model are checked only on this branch, because an already shown
       // study needs none of them.
       if( null == jTree || null == interp || null == masterModel ) return;

       // Execute Script needs jTree and interp
       set( "tree", jTree, interp );
       set( "studyFilePath", studyFilePath, interp );
       set( "studyFileName", studyFileName, interp );
       set( "studyFullName", studyFullName, interp );

       String pyScript = createRunScript( "ExecScriptWriter", closeOperation );

       interp.exec( pyScript );

       // Extract Java framesMap that now contains frames
       @SuppressWarnings("unchecked")
       HashMap<String,PyObject> framesPy = (HashMap<String,PyObject>)ObjectCache.getGlobalVariable( "FramesPy", studyFullName );
       // The script is expected to have stored FramesPy and RootStudyName in ObjectCache under
       // studyFullName. If FramesPy is absent or empty, createShownStudyNode records nothing, and
       // the study will not be found as shown on the next call.
       String studyName = (String)ObjectCache.getGlobalVariable( "RootStudyName", studyFullName );
       if( null == studyName ) studyName = "-";

       // Add FRAMES_MAP to this tree node
       createShownStudyNode( fileNode, studyFilePath, studyFileName, studyName, framesPy );
    }


    /**
     * Runs the config window script in the named interpreter and returns the object it assigns to
     * framePyObj, throwing with the script text when that variable is still empty.
     */
    public static PyObject createConfigFramePyObj( String interpreterName )
    {
       PythonInterpreter interp = getPython( interpreterName );

       if( null == interp )
       {
          throw new NullPointerException
          (
             "Missing interpreter " + interpreterName +
             "\n" + "Unable to create Config Frame " +
             "\n" + "Can not execute Python Script:\n"
          );
       }

       String pyScript = createConfigWindowScript( "xippConfig" );

       set( "framePyObj", (Object)null, interp );

       interp.exec( pyScript );

       PyObject framePyObj = get( "framePyObj", interp );

       if( null == framePyObj )
       {
          throw new NullPointerException( "Embedded Python unable to create framePyObj\nExecuted Python Script:\n" + pyScript + "\n" );
       }

       return framePyObj;
    }


    /**
     * Follows the attribute chain contentPanePyObj, contentPyObj, configTreePanelPyObj, jtree from
     * the frame object, and any missing link gives null. The interpreter is only fetched, and
     * created if new, then null-checked.
     */
    public static JTree getJTree( PyObject framePyObj, String interpreterName )
    {
       PythonInterpreter interp = getPython( interpreterName );

       if( null == framePyObj   || null == interp ) return null;

       PyObject configPyObj = get( "contentPanePyObj", framePyObj );
       if( null == configPyObj ) return null;

       PyObject contentPyObj = get( "contentPyObj", configPyObj );
       if( null == contentPyObj ) return null;

       PyObject treePanelPyObj = get( "configTreePanelPyObj", contentPyObj );
       if( null == treePanelPyObj ) return null;

       PyObject jTreePyObj = get( "jtree", treePanelPyObj );
       if( null == jTreePyObj ) return null;

       JTree jTree = (JTree)toJava( JTree.class, jTreePyObj );

       return jTree;
    }


    /**
     * Follows the same chain as getJTree but ends at treeModel; a model that is not a MasterModel
     * gives null.
     */
    public static MasterModel getTreeModel( PyObject framePyObj, String interpreterName )
    {
       PythonInterpreter interp = getPython( interpreterName );

       if( null == framePyObj   || null == interp ) return null;

       PyObject configPyObj = get( "contentPanePyObj", framePyObj );
       if( null == configPyObj ) return null;

       PyObject contentPyObj = get( "contentPyObj", configPyObj );
       if( null == contentPyObj ) return null;

       PyObject treePanelPyObj = get( "configTreePanelPyObj", contentPyObj );
       if( null == treePanelPyObj ) return null;

       PyObject treeModelPyObj = get( "treeModel", treePanelPyObj );
       if( null == treeModelPyObj ) return null;

       TreeModel treeModel = (TreeModel)toJava( TreeModel.class, treeModelPyObj );

       if( null != treeModel && treeModel instanceof MasterModel )
       {
          return (MasterModel)treeModel;
       }
       else
       {
          return null;
       }
     }
}
