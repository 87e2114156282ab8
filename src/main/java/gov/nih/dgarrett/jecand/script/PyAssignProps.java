/*
 * Loads experiment-type classes defined in Jython once per JVM and exposes the chosen type's
 * settings to Java callers. A static initializer runs a script that fills a shared registry keyed
 * by each class's name. Selecting a type by name copies its attributes (flags, base sign, axis and
 * atom maps, error ranges, writer layouts, alias names) into fields and mirrors several of them
 * onto the property node. The axis order pairs the axes of the reference parameters with axis
 * names. It is recomputed whenever the type, the reference parameters or the property node
 * changes, because it needs all three.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.WithRefParams;
import gov.nih.dgarrett.jecand.utility.Main;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;

import org.python.core.Py;
import org.python.core.PyClass;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class PyAssignProps implements WithRefParams {
	protected RefParams refParams = null;
	protected NamedNode propertyNode = null;
	/**
	 * Fetched once when the object is built; every property write on propertyNode passes this
	 * model so tree listeners are notified.
	 */
	protected MasterModel masterModel = Main.getMasterModel();
	
	protected boolean usingLinkedProject = true;
	protected PyClass experimentType = null;
	protected String experimentTypeName = null;
	protected boolean usingDistanceFilter = false;
	protected boolean usingBaseSign = false;
	protected int baseSign = 1;
	protected HashMap<String, String> observedAxis = null;
	protected HashMap<String, String> unobservedAxis = null;
	protected HashMap<String, Double> errorRange = null;
	protected String[] axisOnPlane = null;
	protected HashMap<String, String> axisFormatString = null;
	
	protected HashMap<String, String> atomType = null;
	
	/**
	 * Shared by all instances and filled only during class initialization; a later entry with a
	 * duplicate name replaces the earlier one.
	 */
	protected static HashMap<String, PyClass> expTypeMap = new HashMap<String, PyClass>(24);
	/**
	 * Keyed by the atom-type strings found in atomType values; updateAxisOrder compares only
	 * magnitudes, so the negative signs do not affect ordering.
	 */
	protected static HashMap<String, Double> gyromagneticRatio = new HashMap<String, Double>(6);
	protected String[] axisOnTable = null;
	protected String[] axisOrder = null;
	protected String[] axisNames = null;
	static {
		initExpTypeMap();
		putGyromagneticRatio("H"  ,  42.576);
		putGyromagneticRatio("C"  ,  10.705);
		putGyromagneticRatio("N"  ,  -4.3156);
		putGyromagneticRatio("P"  ,  17.235);
		putGyromagneticRatio("F"  ,  40.0593);
		putGyromagneticRatio("D"  ,  6.53593);
		putGyromagneticRatio("O"  ,  -5.7716);
		putGyromagneticRatio("He" , -32.434);
	}
	/**
	 * Each class in pyClassByName is registered only if it has all five of name, description,
	 * dimCount, observedAxis and atomType; the others are skipped silently.
	 */
	protected static void initExpTypeMap() {
	  String pyScript = createPythonScript();
	  PythonInterpreter interp = InterpreterFactory.getPython("ConfigSetup");
	  interp.exec(pyScript);
    String expTypeName = null;
    PyObject pyObj = InterpreterFactory.get("pyClassByName", interp);
    // This array serves only to supply the PyClass[] runtime class to the conversion; its length
    // of 4 is not used here.
    PyClass[] pyArray = new PyClass[4];
    PyClass[] pyExps = (PyClass[]) InterpreterFactory.toJava(pyArray.getClass(), pyObj);
    if (null == pyExps) {
      return;
    }
    for (int i = 0; i < pyExps.length; i++) {
      if (null != pyExps[i]) {
        if (null != InterpreterFactory.get("name", pyExps[i]) &&
            null != InterpreterFactory.get("description", pyExps[i]) &&
            null != InterpreterFactory.get("dimCount", pyExps[i]) &&
            null != InterpreterFactory.get("observedAxis", pyExps[i]) &&
            null != InterpreterFactory.get("atomType", pyExps[i])) {
          pyObj = InterpreterFactory.get("name", pyExps[i]);
          expTypeName = (String) InterpreterFactory.toJava(String.class, pyObj);
          putExpTypeMap(expTypeName, pyExps[i]);
        }
      }
    }
  }
  /**
   * The script is written with %n and passed through String.format, which turns each %n into the
   * platform line separator, so any literal percent sign added here must be written as %%.
   */
  protected static String createPythonScript() {
    StringBuffer sBuff = new StringBuffer(80);
    sBuff.append("import jarray%n");
    sBuff.append("import org.python.core.PyClass%n");
    sBuff.append("import nmr.object as object%n");
    sBuff.append("import nmr.assign as assign%n");
    sBuff.append("%n");
    sBuff.append("%n");
    // initExpTypeMap reads back only this variable; the other two arrays are left in the
    // interpreter's namespace.
    sBuff.append("pyClassByName = jarray.array(assign.pyClassByName.values(), org.python.core.PyClass)%n");
    sBuff.append("temp = []%n");
    sBuff.append("for pyClass in assign.pyClassByName.values():%n");
    sBuff.append("   if isinstance(pyClass, assign.ExpBase):%n");
    sBuff.append("      temp.append( pyClass )%n");
    sBuff.append("assignerPyClass = jarray.array(temp, org.python.core.PyClass)%n");
    sBuff.append("%n");
    sBuff.append("temp = []%n");
    sBuff.append("for pyClass in assign.uniqueExperimentsByName.values():%n");
    sBuff.append("   if isinstance(pyClass, assign.ExpBase):%n");
    sBuff.append("      temp.append( pyClass )%n");
    sBuff.append("uniquePyClass = jarray.array(temp, org.python.core.PyClass)%n");
    sBuff.append("%n");
    return String.format(sBuff.toString());
  }
	/**
	 * Once a type is selected, a missing attribute means false, even though usingLinkedProject
	 * starts out true.
	 */
	protected void updateUsingFlags() {
	  Boolean booleanObj = null;
	  if (null == experimentType) return;
	  
	  PyObject pyObj = InterpreterFactory.get("useLinkedProject", experimentType);
    if (null == pyObj) {
      usingLinkedProject = false;
    }
    else {
      booleanObj = (Boolean) InterpreterFactory.toJava(Boolean.class, pyObj);
      usingLinkedProject = booleanObj.booleanValue();
    }
    
    pyObj = InterpreterFactory.get("useDistanceFilter", experimentType);
    if (null == pyObj) {
      usingDistanceFilter = false;
    }
    else {
      booleanObj = (Boolean) InterpreterFactory.toJava(Boolean.class, pyObj);
      usingDistanceFilter = booleanObj.booleanValue();
    }
	}
	/**
	 * Clamps the script value to -1, 0 or 1, e.g. 5 becomes 1 and -3 becomes -1; when the
	 * attribute is absent, only usingBaseSign is cleared and baseSign keeps its last value.
	 */
	protected void updateBaseSignChooser() {
    Integer baseSignObj = null;
    
    if (null == experimentType) return;
    
    PyObject pyObj = InterpreterFactory.get("baseSign", experimentType);
    if (null == pyObj) {
      usingBaseSign = false;
      return;
    }
    baseSignObj = (Integer) InterpreterFactory.toJava(Integer.class, pyObj);
    usingBaseSign = true;
    baseSign = baseSignObj.intValue();
    if (baseSign < 0) baseSign = -1;
    else if (baseSign > 0) baseSign = 1;
    else baseSign = 0;
  }
  /**
   * Needs refParams, axisNames and one name per dimension; if any of these is missing, axisOrder
   * is left as it was.
   */
  protected void updateAxisOrder() {
    if (null == refParams) return;
    if (null == axisNames) return;
    if (axisNames.length != refParams.getDimCount()) return;
    if (0 == axisNames.length) return;
    int size = axisNames.length;
    axisOrder = new String[size];
    for (int i = 0; i < size; i++) {
      axisOrder[i] = null;
    }
    double[] sf = new double[size];
    int[] axisIndx = new int[size];
    double[] gyroObs = new double[size];
    String[] nameObs = new String[size];
    boolean[] ambigObs = new boolean[size];
   
    for (int axis = 0; axis < size; axis++) {
      ambigObs[axis] = false;
      nameObs[axis] = null;
      axisIndx[axis] = -1;
      gyroObs[axis] = Double.NaN;
      sf[axis] = Double.NaN;
    }

    // sort the axes by spectrometer frequency, highest first
    int insert = -1;
    int sfSize = 0;
    int axisID = -1;
    for (int axis = 0; axis < size; axis++) {
      // getConvert must yield a Linear1To1 or null; axes with no PPM-to-Hz conversion are left
      // out, which makes sfSize smaller than size and stops the pairing below.
      Linear1To1 convert = (Linear1To1) refParams.getConvert("PPM", "Hz", axis);
      if (null == convert) continue;

      insert = sfSize;
      double spectrometerFreq = convert.getSlope();
      // Insertion sort, descending: the new value goes before the first stored value it equals or
      // exceeds, so on a tie a later axis sorts ahead of an earlier one.
      for (int inner = 0; inner < sfSize; inner++) {
        if (insert == sfSize) {
          if (spectrometerFreq >= sf[inner]) {
            insert = inner;
            break; 
          }
        }
      }
      
      for (int inner = sfSize; inner > insert; inner--) {
        sf[inner] = sf[inner-1];
        axisIndx[inner] = axisIndx[inner-1];
      }
      sf[insert] = spectrometerFreq;
      axisIndx[insert] = axis;

      sfSize++;
    }

    // sort the axis names by magnitude of gyromagnetic ratio, marking atom types that occur more than once
    int gSize = 0;
    double gyroMag = 0;
    String typeName = null;
    boolean ambig = false;
    
    // Names whose atom type is unknown or missing from the ratio table are skipped, which again
    // stops the pairing.
    for (int outer = 0; outer < size; outer++) {
      typeName = atomType.get(axisNames[outer]);
      if (null == typeName) continue;
      if (!gyromagneticRatio.containsKey(typeName)) continue;
      ambig = false;
      insert = gSize;
      gyroMag = getGyromagneticRatio(typeName);
      // No break is used here because the loop must visit every earlier entry to flag a repeated
      // atom type; the insert == gSize guard keeps the first matching slot.
      for (int inner = 0; inner < gSize; inner++) {
        if (insert == gSize) {
          if (Math.abs(gyroMag) >= Math.abs(gyroObs[inner])) {
            insert = inner;
          }
        }
        // Both the new name and every earlier name of the same atom type are marked, so for two H
        // axes neither gets an assignment.
        if (typeName.equals(atomType.get(nameObs[inner]))) {
          ambig = true;
          ambigObs[inner] = true;
        }
      }
      
      // ambigObs moves with its name so that the flags still line up after the shift.
      for (int inner = gSize; inner > insert; inner--) {
        gyroObs[inner] = gyroObs[inner-1];
        nameObs[inner] = nameObs[inner-1];
        ambigObs[inner] = ambigObs[inner-1];
      }
      gyroObs[insert] = gyroMag;
      nameObs[insert] = axisNames[outer];
      ambigObs[insert] = ambig;
      gSize++;
    }

    // Pairing runs only if every axis got a frequency and every name got a ratio.
    if (!((size == gSize) && (gSize == sfSize))) return;

    // The i-th highest-frequency axis gets the name with the i-th largest ratio. E.g. slopes
    // [60.8, 600.1, 150.9] give axisIndx [1,2,0]; names typed H, C, N sort as H, C, N (|-4.3156| <
    // 10.705); so axis 1 gets the H name, axis 2 the C name and axis 0 the N name. Axes whose name
    // is ambiguous stay null.
    for (int i = 0; i < size; i++) {
      int axis = axisIndx[i];
      if (ambigObs[i]) continue;
      
      if (null != nameObs[i]) axisOrder[axis] = nameObs[i];
    }
    
    if (null != propertyNode) {
      Object[] propAxisOrder = propertyNode.getProperties("axisOrder");
      // An order already stored on the node as Strings wins and is never overwritten here; only a
      // missing or non-String value is replaced.
      if ((null == propAxisOrder) || (0 == propAxisOrder.length) || !(propAxisOrder[0] instanceof String)) {
        propertyNode.setProperty(masterModel, "axisOrder", axisOrder, String.class);
      }
    }
    
  }
	protected void initPyProperties() {
	  int i;
	  
	  // observedAxis is reset but atomType is not, so a type without atomType keeps the previous
	  // type's map.
	  observedAxis = null;
    if (null == experimentType) return;
	  
	  PyObject pyObj = InterpreterFactory.get("atomType", experimentType);
    if (null != pyObj) {
      atomType = (HashMap) InterpreterFactory.toJava(HashMap.class, pyObj, String.class, String.class);
    }

	  pyObj = InterpreterFactory.get("observedAxis", experimentType);
	  if (null == pyObj) return;

    observedAxis = (HashMap) InterpreterFactory.toJava(HashMap.class, pyObj, String.class, String.class);
    if (null != propertyNode) {
      if (null != observedAxis) propertyNode.setProperty((DefaultTreeModel) masterModel, "observedAxis", (Object) observedAxis);
      if (null != atomType) propertyNode.setProperty((DefaultTreeModel) masterModel, "atomType", (Object) atomType);
    }
    
    i = 0;
    // Key order follows HashMap iteration, so axisNames is not in the order the script declared
    // them; updateAxisOrder does not depend on that order.
    axisNames = new String[observedAxis.size()];
    Iterator<String> iter = observedAxis.keySet().iterator();
    while (iter.hasNext()) {
      axisNames[i] = iter.next();
      i++;
    }
    
    updateAxisOrder();
	}
	/**
	 * When the type has no errorRange, the map from a previously selected type is kept.
	 */
	protected void updateErrorRange() {
	  if (null == experimentType) return;
	  
    PyObject pyObj = InterpreterFactory.get("errorRange", experimentType);
    if (null == pyObj) return;
    
    double defaultValue = 0.03;
    defaultValue = new Double(defaultValue);
    errorRange = (HashMap) InterpreterFactory.toJava(HashMap.class, pyObj, String.class, Double.class);
  }
  /**
   * sac only supplies the String[] class for conversion; absent attributes leave the earlier
   * values in place.
   */
  protected void updateWriterProperties() {
    if (null == experimentType) return;
    
    String[] sac = new String[3];
    PyObject pyObj = InterpreterFactory.get("axisOnPlane", experimentType);
    if (null != pyObj) {
      axisOnPlane = (String[]) InterpreterFactory.toJava(sac.getClass(), pyObj);
    }
    
    pyObj = InterpreterFactory.get("axisOnTable", experimentType);
    if (null != pyObj) {
      axisOnTable = (String[]) InterpreterFactory.toJava(sac.getClass(), pyObj);
    }
    
    pyObj = InterpreterFactory.get("axisFormatString", experimentType);
    if (null != pyObj) {
      axisFormatString = (HashMap) InterpreterFactory.toJava(HashMap.class, pyObj, String.class, String.class);
    }
  }
  public void updatePairedJump() {
    if (null == experimentType) return;
    
    String[] sac = new String[3];
    String[] aliasNames = null;
    PyObject pyObj = InterpreterFactory.get("pairedJumpAliasNames", experimentType);
    if (null != pyObj) {
      aliasNames = (String[]) InterpreterFactory.toJava(sac.getClass(), pyObj);
    }
    // Unlike the writer settings, a missing alias list actively clears the node property, so it
    // never carries over from a previous type.
    if (null != propertyNode) {
      if (null != aliasNames)
        propertyNode.setProperty(masterModel, "pairedJumpAliasNames", aliasNames, String.class);
      else
        propertyNode.clearProperty(masterModel, "pairedJumpAliasNames");
    }
  }
	/**
	 * Recomputes the axis order because writing it back depends on the node; a null node still
	 * recomputes but skips the write.
	 */
	public void setPropertyNode(NamedNode value) {
		NamedNode old = propertyNode;
		propertyNode = value;
    updateAxisOrder();
	}
	public NamedNode getPropertyNode() {
		return propertyNode;
	}
	/**
	 * The order depends on the dimension count and conversions, so it is rebuilt on every change.
	 */
	public void setRefParams(RefParams value) {
		refParams = value;
    updateAxisOrder();
	}
	public RefParams getRefParams() { return refParams; }
	/**
	 * An unknown or null name leaves every field unchanged except experimentType, which becomes
	 * null; the stored name and settings keep their old values.
	 */
	public void setExperimentTypeName(String value) {
		String old = experimentTypeName;
		experimentType = getExpTypeMap(value);
		if (null != experimentType) {
		  PyObject pyObj = InterpreterFactory.get("name", experimentType);
		  experimentTypeName = (String) InterpreterFactory.toJava(String.class, pyObj);
		  if (null != propertyNode) {
		    if (null != experimentTypeName) propertyNode.putMetaData("type", experimentTypeName);
		  }
		  updateUsingFlags();
		  updateBaseSignChooser();
		  // This runs updateAxisOrder, which does nothing until refParams is set; setRefParams
		  // later fills the order.
		  initPyProperties();
		  updateErrorRange();
      updatePairedJump();
      updateWriterProperties();
		}
	}
	public String getExperimentTypeName() {
		return experimentTypeName;
	}
	/**
	 * Falls back from reference parameters to axis names to axis order, and returns -1 when none
	 * is known.
	 */
	public int getDimCount() {
		if (null != refParams) return refParams.getDimCount();
		if (null != axisNames) return axisNames.length;
		if (null != axisOrder) return axisOrder.length;
		return -1;
	}
	
	/**
	 * Clones are returned so callers cannot change the stored layouts.
	 */
	public String[] getAxisOnPlane() {
    if (null == axisOnPlane) return null;
    return axisOnPlane.clone();
  }
  public String[] getAxisOnTable() {
    if (null == axisOnTable) return null;
    return axisOnTable.clone();
  }
  /**
   * Unlike the layout getters, this returns the stored array itself, which updateAxisOrder reads
   * later.
   */
  public String[] getAxisNames() {
    return axisNames;
  }
  public String[] getAxisOrder() {
    return axisOrder;
  }
  /**
   * When unset, callers get a new empty map; otherwise a read-only view that reflects later
   * replacement contents only until the field is reassigned.
   */
  public Map<String, Double> getErrorRange() {
	  if (null == errorRange) return new HashMap<String, Double>();
    return Collections.unmodifiableMap(errorRange);
  }
	public Map<String, String> getObservedAxis() {
	  if (null == observedAxis) return new HashMap<String, String>();
		return Collections.unmodifiableMap(observedAxis);
	}
	public String getObservedAxis(String key) {
		if (null == observedAxis) return null;
		if (null == key) return null;
		return observedAxis.get(key);
	}
	/**
	 * Same contract as the observed-axis getters: an empty map or a read-only view, and null for a
	 * null key or no map.
	 */
	public Map<String, String> getUnobservedAxis() {
    if (null == unobservedAxis) return new HashMap<String, String>();
    return Collections.unmodifiableMap(unobservedAxis);
  }
  public String getUnobservedAxis(String key) {
    if (null == unobservedAxis) return null;
    if (null == key) return null;
    return unobservedAxis.get(key);
  }
	public Map<String, String> getAtomType() {
    if (null == atomType) return new HashMap<String, String>();
    return Collections.unmodifiableMap(atomType);
  }
  public String getAtomType(String key) {
    if (null == atomType) return null;
    if (null == key) return null;
    return atomType.get(key);
  }
	public Map<String, String> getAxisFormatString() {
    if (null == axisFormatString) return new HashMap<String, String>();
    return Collections.unmodifiableMap(axisFormatString);
  }
  public String getAxisFormatString(String key) {
    if (null == axisFormatString) return null;
    if (null == key) return null;
    return axisFormatString.get(key);
  }
	public boolean isUsingLinkedProject() { return usingLinkedProject; }
	public boolean isUsingBaseSign() { return usingBaseSign; }
  public int getBaseSign() { return baseSign; }
  public boolean isUsingDistanceFilter() { return usingDistanceFilter; }
  /** Whether the type names the axis matched between sequential strips (seqStripAxis). */
  public boolean isUsingSeqStrip() { return (null != experimentType) && (null != InterpreterFactory.get("seqStripAxis", experimentType)); }
  /** True when the experiment type names the axes its symmetry peaks exchange (symmetryAxis). */
  public boolean isUsingSymmetry() {
    return null != experimentType && null != InterpreterFactory.get("symmetryAxis", experimentType);
  }

	public static void putExpTypeMap(String key, PyClass value) {
	  if (null == key) return;
	  if (null == value) return;
		expTypeMap.put(key, value);
	}
	/**
	 * Returns the live key set of the shared registry, not a copy.
	 */
	public static Set<String> getExpTypeKeys() {
		return expTypeMap.keySet();
	}
	public static String getName(PyClass expType) {
	  PyObject pyObj = InterpreterFactory.get("name", expType);
	  String value = (String)InterpreterFactory.toJava(String.class, pyObj);
	  return value;
	}
  public static String getDescription(PyClass expType) {
    PyObject pyObj = InterpreterFactory.get("description", expType);
    String value = (String)InterpreterFactory.toJava(String.class, pyObj);
    return value;
  }
  /**
   * Py.py2int converts the script value; a type without dimCount never reaches the registry,
   * because initExpTypeMap filters on that attribute.
   */
  public static int getDimCount(PyClass expType) {
    PyObject pyObj = InterpreterFactory.get("dimCount", expType);
    int value = Py.py2int(pyObj);
    return value;
  }
	public static PyClass getExpTypeMap(String key) {
		if (null == key) return null;
		if (expTypeMap.containsKey(key))
			return expTypeMap.get(key);
		return null;
	}
	/**
	 * Null keys and NaN values are ignored, so getGyromagneticRatio can use NaN to mean unknown.
	 */
	public static void putGyromagneticRatio(String key, double value) {
		if (null == key) return;
		if (Double.isNaN(value)) return;
		gyromagneticRatio.put(key, new Double(value));
	}
	/**
	 * Returns NaN for a null or unknown atom type; updateAxisOrder checks containsKey first, so it
	 * never sorts a NaN.
	 */
	public static double getGyromagneticRatio(String key) {
		if (null == key) return Double.NaN;
		if (gyromagneticRatio.containsKey(key))
			return gyromagneticRatio.get(key).doubleValue();
		return Double.NaN;
	}
}
