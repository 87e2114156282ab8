/*
 * Writes profile-assignment table nodes from the study tree into the output script as indented
 * Python-style maps and lists. writeScript() reorders the source nodes and passes them to
 * writeScript(NamedNode[]), which opens a "profileTables" list and calls writeProfileTableNode
 * once per table. Each table entry gets a className, then either reference/test table names or a
 * projectNames list, then a "seriesModel" map and an optional "outFile" map. writeSeriesModel
 * picks one of four model writers by series subtype, and static name maps keyed by subtype or by
 * series2Key supply the default Python object names. Braces written here and entries written by
 * the PythonTreeNodes helper go to one stream, so setWriter keeps both on the same Writer.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.dialog.ExpSeriesStudyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.tree.TreeNode;

/**
 * This class writes out the 
 * information from the JeCand
 * profile assignment table nodes into
 * the output script as indented
 * Python maps and lists.
 */
public class PythonProfileTableWriter extends ScriptFromNodeList
implements ScriptWriter<NamedNode[]>, WithDebugLevel {

    /**
     * Constructor, sets only the helper.
     */
    public PythonProfileTableWriter() {
	super();

	// Installs a fresh helper. setHelper also hands the helper any writer the superclass already
	// holds, so the helper and this class start out writing to the same stream.
	setHelper(new PythonTreeNodes());

    } // end of constructor
	
	// -----------------------------------------------

    public static String series2Key(String seriesType, String seriesSubType) {

	// The key joins the two parts with "_&_" and writes "Null" for a missing part, so ("A", null)
	// gives "A_&_Null". When both parts are null the key stays null, and every getter below treats
	// a null key as not found and returns its default.
	String retVal = null;
	if( null != seriesType && null != seriesSubType ) {
	    retVal = seriesType + "_&_" + seriesSubType;
	} else if( null != seriesType && null == seriesSubType ) {
	    retVal = seriesType + "_&_" + "Null";
	} else if( null == seriesType && null != seriesSubType ) {
	    retVal = "Null" + "_&_" + seriesSubType;
	}
	
	return retVal;
    }
	
    /**
     * Fallback class name returned by getAssignPyName for a null subtype or one that has no entry
     * in the map.
     */
    public static final String DEF_ASSIGN_PY_NAME = "AssignedProfileTable";
    /**
     * Keyed by the bare seriesSubType, not by series2Key. The map is public, static and mutable,
     * so a change made through any instance affects every writer.
     */
    public static HashMap<String, String> assignPyNameMap = new HashMap<String, String>();
    
    /**
     * Also used by checkData, which accepts a table only when its "type" property equals the name
     * returned here for the table's subtype.
     */
    public static String getAssignPyName(String key) {
	
	if( null != key && assignPyNameMap.containsKey(key) ) {
	    return assignPyNameMap.get(key);
	}
	return DEF_ASSIGN_PY_NAME;

    }

    static {
	// The three rate subtypes share one class name, and any subtype not listed here, such as
	// DISPERSE, falls back to DEF_ASSIGN_PY_NAME.
	assignPyNameMap.put(ExpSeriesStudyPanel.PRE, "AssignedGamma2Table");
	assignPyNameMap.put(ExpSeriesStudyPanel.RATE_T1, "AssignedRateTable");
	assignPyNameMap.put(ExpSeriesStudyPanel.RATE_T2, "AssignedRateTable");
	assignPyNameMap.put(ExpSeriesStudyPanel.RATE_T1P, "AssignedRateTable");
	assignPyNameMap.put(ExpSeriesStudyPanel.DELTA_R2, "AssignedDeltaRateTable");
	assignPyNameMap.put(ExpSeriesStudyPanel.ARTSY, "AssignedCouplingConstantTable");
    }
    
    
    /**
     * Fallback output-file writer name. It is also the value stored for the TAU/DISPERSE pair, so
     * that pair and every unmapped pair resolve to the same name.
     */
    public static final String DEF_WRITER_PY_NAME = "WriteProfileTable";
    /**
     * Keyed by series2Key(seriesType, seriesSubType). A pair stored here matches only when both
     * parts match exactly.
     */
    public static HashMap<String, String> writerPyNameMap = new HashMap<String, String>();
	
    /**
     * Builds the combined key, so a null type or subtype is looked up as "Null" and a pair of
     * nulls falls to the default.
     */
    public static String getWriterPyName(String seriesType, String seriesSubType) {
	String key = series2Key(seriesType, seriesSubType);
	return getWriterPyName(key);
    }

    public static String getWriterPyName(String key) {
	
	// A null key or an unknown key returns DEF_WRITER_PY_NAME rather than null, so writeOutFile
	// always has an object name.
	if( null != key && writerPyNameMap.containsKey(key) ) {
	    return writerPyNameMap.get(key);
	}
	return DEF_WRITER_PY_NAME;

    }

    static {
	// For the same subtype, the TIME and TWOPOINT series types choose different writers for the
	// rate subtypes but the same writer for DELTA_R2 and PRE. ARTSY is mapped only under TWOPOINT.
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TAU, ExpSeriesStudyPanel.DISPERSE), "WriteProfileTable");
	
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.RATE_T1), "WriteMultiPointRateTable");
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.RATE_T2), "WriteMultiPointRateTable");
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.RATE_T1P), "WriteMultiPointRateTable");

	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.DELTA_R2), "WriteDeltaRateTable");
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.PRE), "WriteGamma2Table");
	
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T1), "WriteTwoPointRateTable");
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T2), "WriteTwoPointRateTable");
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T1P), "WriteTwoPointRateTable");
	
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.DELTA_R2), "WriteDeltaRateTable");
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.PRE), "WriteGamma2Table");
	writerPyNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.ARTSY), "WriteCouplingConstantTable");
    }
    
    /**
     * HashMaps for seriesType and seriesSubType to specify python script object names.
     */
    public static HashMap<String, String> seriesModelNameMap = new HashMap<String, String>();
    
    /**
     * Returned by getSeriesModelName when a type/subtype pair has no entry, for example any pair
     * whose subtype is GENERIC.
     */
    public static final String DEF_SERIES_MODEL_NAME = "GenericSeriesModel";
    
    /**
     * Converts the pair to a series2Key key first, so the lookup gives the same result as calling
     * the String overload with that key.
     */
    public static String getSeriesModelName(String seriesType, String seriesSubType) {
	String key = series2Key(seriesType, seriesSubType);
	return getSeriesModelName(key);
    }

    public static String getSeriesModelName(String key) {
	
	if( null != key && seriesModelNameMap.containsKey(key) ) {
	    return seriesModelNameMap.get(key);
	}
	return DEF_SERIES_MODEL_NAME;

    }
    
    static {
	// The same subtype maps to different models under TIME and TWOPOINT for the rate subtypes.
	// DELTA_R2 and PRE map to SimpleDeltaRateModel under both series types.
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TAU, ExpSeriesStudyPanel.DISPERSE), "DisperseModel");
	
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.RATE_T1), "LinearizedExponentialModel");
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.RATE_T2), "LinearizedExponentialModel");
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.RATE_T1P), "LinearizedExponentialModel");

	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.DELTA_R2), "SimpleDeltaRateModel");
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.PRE), "SimpleDeltaRateModel");
	
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T1), "TwoPointRateModel");
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T2), "TwoPointRateModel");
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T1P), "TwoPointRateModel");
	
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.DELTA_R2), "SimpleDeltaRateModel");
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.PRE), "SimpleDeltaRateModel");
	seriesModelNameMap.put(series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.ARTSY), "ArtsyCouplingModel");
    }

    /**
     * Writes the body of the "seriesModel" map for subtypes not handled by the other model
     * writers. writeSeriesModel has already written the opening key and writes the closing brace.
     * The body holds objectName, expType, deltaTime for TAU/DISPERSE only, and a "properties" list
     * with an independent map and a dependent map.
     */
    public void writeProfileModel(NamedNode tableNode, 
	    NamedNode[] expNodes, String prefix) throws IOException {

	if( null == tableNode || null == prefix) return;

	// A missing seriesType falls back to SERIES_TYPE and a missing subtype falls back to GENERIC,
	// so the later string comparisons never see null.
	String seriesType = (String) tableNode.getProperty("seriesType");
	if(null == seriesType) {
	    seriesType = ExpSeriesStudyPanel.SERIES_TYPE;
	}

	String seriesSubType = (String) tableNode.getProperty("seriesSubType");
	if(null == seriesSubType) {
	    seriesSubType = ExpSeriesStudyPanel.GENERIC;
	}

	NamedNode modelNode = tableNode.getChildWithName("seriesModel");
	if(null == modelNode) return;
	if(null == seriesType) return;
	if(null == seriesSubType) return;


	String type = null;

	// Entries of the seriesModel map sit one indent step deeper than the key line written at
	// prefix.
	String newPrefix = prefix + toSpaces(getIndentIncr());

	// Metadata "type" on the model node overrides the name map. For example, a TAU/DISPERSE table
	// without that metadata gets "DisperseModel".
	type = (String) modelNode.getMetaData("type");
	if(null == type) type = getSeriesModelName(seriesType, seriesSubType);
	helper.writePythonValueInMap("objectName",
		type, newPrefix);

	// A String "expType" property wins. Otherwise the subtype is used, which is never null here
	// because of the default set above.
	Object typeProp = modelNode.getProperty("expType");
	if(null != typeProp && typeProp instanceof String) {
	    type = (String) typeProp;
	} else if( null != seriesSubType ) {
	    type = seriesSubType;
	}
	helper.writePythonValueInMap("setProperty.expType",
		type, newPrefix);

	// Only the TAU/DISPERSE pair gets a deltaTime entry, with 0.033 used when the model node has
	// none. A non-Double property value would fail the cast.
	if( seriesType.equals(ExpSeriesStudyPanel.TAU) && 
		seriesSubType.equals(ExpSeriesStudyPanel.DISPERSE)){
	    Double deltaTime = (Double) modelNode.getProperty("deltaTime");
	    if( null == deltaTime ) deltaTime = new Double(0.033);
	    helper.writePythonValueInMap("setProperty.deltaTime",
		    deltaTime, newPrefix);
	}


	// Opens the "properties" list. Each map inside it is closed by hand with "},", and the list
	// itself is closed with "]" after the dependent map.
	helper.writePythonListHeader("properties",
		newPrefix);

	// headerPrefix places each list element one step deeper than the list header. newPrefix2 adds
	// two more spaces for the members of that element's map.
	String headerPrefix = newPrefix + toSpaces(getIndentIncr());
	String newPrefix2 = headerPrefix + "  ";

	helper.writePythonHeaderMapInList("name",
		"independent", headerPrefix);

	helper.writePythonValueInMap("objectName", 
		"Independent",
		newPrefix2);
	helper.writePythonValueInMap("setProperty.name", 
		seriesType,
		newPrefix2);

	// Units fall back to "#" when the table node has no "valueUnits" property.
	String valueUnits = (String) tableNode.getProperty("valueUnits");
	if(null == valueUnits) valueUnits = "#";
	helper.writePythonValueInMap("setProperty.units", 
		valueUnits,
		newPrefix2);
	// The number format of the independent values depends only on the series type: "%7.1f" for
	// TAU, "%6.3f" for TIME and "%3.0f" for anything else.
	if(seriesType.equals(ExpSeriesStudyPanel.TAU)) {
	    helper.writePythonValueInMap("setProperty.format",
		    "%7.1f",
		    newPrefix2);
	} else if(seriesType.equals(ExpSeriesStudyPanel.TIME)) {
	    helper.writePythonValueInMap("setProperty.format",
		    "%6.3f",
		    newPrefix2);
	} else {
	    helper.writePythonValueInMap("setProperty.format",
		    "%3.0f",
		    newPrefix2);
	}
	
	 // Each entry becomes a Double. Null or non-Number entries become NaN, so the array keeps its
	 // length and positions; for example [1, "x", 2.5] becomes [1.0, NaN, 2.5].
	 Object[] valueObj = modelNode.getProperties("values");
	Double[] values = null;
	if( null != valueObj) {
	    values = new Double[valueObj.length];
	    for(int i = 0; i < valueObj.length; i++) {
		double value;
		if(null != valueObj[i] && valueObj[i] instanceof Number) {
		    value = ((Number) valueObj[i]).doubleValue();
		} else {
		    value = Double.NaN;
		}
		values[i] = value;
	    }
	}


	// The values entry is left out entirely when the model node has no "values" property.
	if(null != values) {
	    helper.writePythonValueInMap("setProperty.values", 
		values, true,
		newPrefix2);
	}

	// Closes the independent map so that the dependent map follows it as the next list element.
	writer.write(headerPrefix + "},\n");

	NamedNode outFileNode = tableNode.getChildWithName("outFile");

	helper.writePythonHeaderMapInList("name",
		"dependent", headerPrefix);

	helper.writePythonValueInMap("objectName", 
		"Dependent",
		newPrefix2);
	String plotValueType = null;
	String tableValueType = null;
	String initFormat = null;
	String valueFormat = null;
	String initValueType = null;

	// With no outFile child, every value type falls back to Dependent.NOVALUE, initFormat to
	// "%10.4e" and valueFormat to "%8.4f". The same fallback applies to each property missing from
	// an existing outFile node.
	if(null != outFileNode) {
	    initValueType = (String) outFileNode.getProperty("showFileInitValue");
	    tableValueType = (String) outFileNode.getProperty("showFileValue");
	    plotValueType = (String) outFileNode.getProperty("showXippValue");
	    initFormat = (String) outFileNode.getProperty("initValueFormat");
	    valueFormat = (String) outFileNode.getProperty("valueFormat");
	}
	if(null == initValueType) {
	    initValueType = gov.nih.dgarrett.jecand.data.Dependent.NOVALUE;
	}
	if(null == tableValueType) {
	    tableValueType = gov.nih.dgarrett.jecand.data.Dependent.NOVALUE;
	}
	if(null == plotValueType) {
	    plotValueType = gov.nih.dgarrett.jecand.data.Dependent.NOVALUE;
	}
	if(null == initFormat) {
	    initFormat = "%10.4e";
	}
	if(null == valueFormat) {
	    valueFormat = "%8.4f";
	}

	helper.writePythonValueInMap("setProperty.initValueType", 
		initValueType,
		newPrefix2);
	
	helper.writePythonValueInMap("setProperty.tableValueType", 
		tableValueType,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.plotValueType", 
		plotValueType,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.initFormat", 
		initFormat,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.format", 
		valueFormat,
		newPrefix2);

	writer.write(headerPrefix + "},\n");

	writer.write(newPrefix + "]\n");

	// Each entry starts at 500000. and takes the errorEstimate of the project's "NMR Data File"
	// child when both the child and the property exist. A null experiment node or a missing child
	// keeps the fallback.
	if(null != expNodes) {
	    Double[] errorEstimate = new Double[expNodes.length];
	    for(int i = 0; i < errorEstimate.length; i++) {
		errorEstimate[i] = 500000.;
		if(null != expNodes[i]) {
		    NamedNode aNode = expNodes[i].getChildWithName("NMR Data File");
		    if(null != aNode) {
			errorEstimate[i] = (Double) aNode.getProperty("errorEstimate");
			if(null == errorEstimate[i]) {			    
			    errorEstimate[i] = 500000.;
			}
		    }
		}
	    }

	}
    }

    /**
     * This method writes out the
     * series model that is associated with the profile table.
     * @param tableNode	NamedNode subtree
     * @param expNodes	NamedNode array if present
     * @param prefix		String to be prepended to each line
     * @throws IOException	from Writer class
     */
    public void writeCouplingModel(NamedNode tableNode, 
	    NamedNode[] expNodes, String prefix) throws IOException {

	// Defaults to TWOPOINT/ARTSY, so with no explicit type or subtype the name map gives
	// "ArtsyCouplingModel".
	if( null == tableNode || null == prefix) return;

	String seriesType = (String) tableNode.getProperty("seriesType");
	if(null == seriesType) {
	    seriesType = ExpSeriesStudyPanel.TWOPOINT;
	}

	String seriesSubType = (String) tableNode.getProperty("seriesSubType");
	if(null == seriesSubType) {
	    seriesSubType = ExpSeriesStudyPanel.ARTSY;
	}

	NamedNode modelNode = tableNode.getChildWithName("seriesModel");
	if(null == modelNode) return;
	if(null == seriesType) return;
	if(null == seriesSubType) return;


	String type = null;

	String newPrefix = prefix + toSpaces(getIndentIncr());

	type = (String) modelNode.getMetaData("type");
	if(null == type) type = getSeriesModelName(seriesType, seriesSubType);
	helper.writePythonValueInMap("objectName",
		type, newPrefix);

	// Unlike writeProfileModel, there is no subtype fallback here: expType is "Not-Set" unless the
	// model has a String "expType".
	Object typeProp = modelNode.getProperty("expType");
	if(null != typeProp && typeProp instanceof String) {
	    type = (String) typeProp;
	} else {
	    type = "Not-Set";
	}
	helper.writePythonValueInMap("setProperty.expType",
		type, newPrefix);

	// Any Number is accepted and converted to Double, with 0.01075 used otherwise. The value is
	// written under the key "setProperty.time", not "deltaTime".
	Object timeObj = modelNode.getProperty("deltaTime");
	Double time = null;
	if(null != timeObj && timeObj instanceof Number) {
	    time = new Double(((Number) timeObj).doubleValue());
	} else {
	    time = new Double(0.01075);
	}
	helper.writePythonValueInMap("setProperty.time", 
		time,
		newPrefix);
	
	// The noise array is filled by the same rule as the error estimates, but only noise[0], the
	// first project's value, is written. writeProfileTableNode passes a non-null array only when
	// there is at least one project.
	if(null != expNodes) {
	    Double[] noise = new Double[expNodes.length];
	    for(int i = 0; i < noise.length; i++) {
		noise[i] = 500000.;
		if(null != expNodes[i]) {
		    NamedNode aNode = expNodes[i].getChildWithName("NMR Data File");
		    if(null != aNode) {
			noise[i] = (Double) aNode.getProperty("errorEstimate");
			if(null == noise[i]) {			    
			    noise[i] = 500000.;
			}
		    }
		}
	    }

	    helper.writePythonValueInMap("setProperty.noise", 
		    noise[0],
		    newPrefix);
	}


	helper.writePythonListHeader("properties",
		newPrefix);

	String headerPrefix = newPrefix + toSpaces(getIndentIncr());
	String newPrefix2 = headerPrefix + "  ";

	helper.writePythonHeaderMapInList("name",
		"independent", headerPrefix);

	helper.writePythonValueInMap("objectName", 
		"Independent",
		newPrefix2);
	// The independent axis here is always formatted "%4.0f". It carries a residue-ID range rather
	// than series values.
	helper.writePythonValueInMap("setProperty.format",
		"%4.0f",
		newPrefix2);

	// The range defaults to 1..259 and is read only when the model has a "useResIDValues"
	// property. When that property exists it must hold a non-null Boolean, because booleanValue()
	// is called on it.
	Integer minResID = new Integer(1);
	Integer maxResID = new Integer(259);
	boolean useResIDValues = false;
	if(modelNode.hasProperty("useResIDValues")) {
	    Boolean bVal = (Boolean) modelNode.getProperty("useResIDValues");
	    useResIDValues = bVal.booleanValue();
	    Integer iVal = (Integer) modelNode.getProperty("minResID");
	    if( null != iVal) minResID = iVal;
	    iVal = (Integer) modelNode.getProperty("maxResID");
	    if( null != iVal) maxResID = iVal;
	}
	// When the flag is true, the range is written as a two-element list [min, max].
	if( useResIDValues )
	    helper.writePythonValueInMap("setProperty.resIDValues",
		    new Integer[]{minResID, maxResID}, true,
		    newPrefix2);


	writer.write(headerPrefix + "},\n");

	NamedNode outFileNode = tableNode.getChildWithName("outFile");

	helper.writePythonHeaderMapInList("name",
		"dependent", headerPrefix);

	helper.writePythonValueInMap("objectName", 
		"CouplingDependent",
		newPrefix2);
	// These defaults apply only when there is no outFile child. With an outFile node, each missing
	// property gets its own fallback, and for tableValueType that fallback is "Rate" rather than
	// "Coupling".
	String intensFormat = "%10.4g";
	String errorFormat = "%8.4f";
	String couplingFormat = "%10.4f";
	String plotValueType = "Coupling";
	String tableValueType = "Coupling";
	String tableSourceType = "Intensity";
	String plotSourceType = "Intensity";
	Boolean showRate = Boolean.TRUE;
	Boolean showTableIntens = Boolean.TRUE;
	Boolean showPlotIntens = Boolean.TRUE;
	String format = "%10.4e";
	
	
	if(null != outFileNode) {
	    plotValueType = (String) outFileNode.getProperty("showXippValue");
	    if(null == plotValueType) {
		plotValueType = "Coupling";
	    }	    

	    tableValueType = (String) outFileNode.getProperty("showFileValue");
	    if(null == tableValueType) {
		tableValueType = "Rate";
	    }	    

	    couplingFormat = (String) outFileNode.getProperty("valueFormat");
	    if(null == couplingFormat) {
		couplingFormat = "%10.4f";
	    }	    

	    errorFormat = (String) outFileNode.getProperty("valueErrorFormat");
	    if(null == errorFormat) {
		errorFormat = "%8.4f";
	    }	    

	    plotSourceType = (String) outFileNode.getProperty("showXippSource");
	    if(null == plotSourceType) {
		plotSourceType = "Intensity";
	    }	    
	    // The flag is true only for an exact, case-sensitive "Intensity" source. For example, a
	    // "Coupling" source gives false.
	    showPlotIntens = new Boolean(plotSourceType.equals("Intensity"));

	    tableSourceType = (String) outFileNode.getProperty("showFileSource");
	    if(null == tableSourceType) {
		tableSourceType = "Intensity";
	    }	    
	    // Same rule for the table side: any table source other than "Intensity" turns the table
	    // intensity column off.
	    showTableIntens = new Boolean(tableSourceType.equals("Intensity"));

	    intensFormat = (String) outFileNode.getProperty("sourceFormat");
	    if(null == intensFormat) {
		intensFormat = "%10.4g";
	    }	    
	}
	
	helper.writePythonValueInMap("setProperty.plotValueType", 
		plotValueType,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.tableValueType", 
		tableValueType,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.plotValueType", 
		plotValueType,
		newPrefix2);

	// The coupling value format is written under the generic "format" key. Errors and intensities
	// get their own keys below.
	helper.writePythonValueInMap("setProperty.format", 
		couplingFormat,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.errorFormat", 
		errorFormat,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.showIntensityOnTable", 
		showTableIntens,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.showIntensityOnPlot", 
		showPlotIntens,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.intensityFormat", 
		intensFormat,
		newPrefix2);

	// Closes the dependent map, and the next line closes the properties list. The caller then
	// closes the seriesModel map.
	writer.write(headerPrefix + "},\n");

	writer.write(newPrefix + "]\n");
    }
    /**
     * This method writes out the
     * series model that is associated with the profile table.
     * @param tableNode	NamedNode subtree
     * @param expNodes	NamedNode array if present
     * @param prefix		String to be prepended to each line
     * @throws IOException	from Writer class
     */
    public void writeRateModel(NamedNode tableNode, 
	    NamedNode[] expNodes, String prefix) throws IOException {

	// Defaults to TIME/RATE_T1. For a table with neither property this means a multi-point time
	// series using the eight built-in times below.
	if( null == tableNode || null == prefix) return;

	String seriesType = (String) tableNode.getProperty("seriesType");
	if(null == seriesType) {
	    seriesType = ExpSeriesStudyPanel.TIME;
	}

	String seriesSubType = (String) tableNode.getProperty("seriesSubType");
	if(null == seriesSubType) {
	    seriesSubType = ExpSeriesStudyPanel.RATE_T1;
	}

	NamedNode modelNode = tableNode.getChildWithName("seriesModel");
	if(null == modelNode) return;
	if(null == seriesType) return;
	if(null == seriesSubType) return;

	// The residue-ID settings are read before anything is written because they are used twice: in
	// the independent map and in the optional seriesModelByResID block after the main model.
	boolean plotResIDValues = false;
	Integer minResID = new Integer(1);
	Integer maxResID = new Integer(259);
	if( modelNode.hasProperty("useResIDValues") ) {
	    Boolean bVal = (Boolean) modelNode.getProperty("useResIDValues");
	    plotResIDValues = bVal.booleanValue();
	    Integer iVal = (Integer) modelNode.getProperty("minResID");
	    if( null != iVal) minResID = iVal;
	    iVal = (Integer) modelNode.getProperty("maxResID");
	    if( null != iVal) maxResID = iVal;
	}

	String newPrefix = prefix + toSpaces(getIndentIncr());

	// objectName is kept in its own variable because the seriesModelByResID block writes the same
	// name again.
	String objectName = (String) modelNode.getMetaData("type");
	if(null == objectName) objectName = getSeriesModelName(seriesType, seriesSubType);
	helper.writePythonValueInMap("objectName",
		objectName, newPrefix);

	String expType = "Not-Set";
	// expType is the model node's own seriesSubType property, else the table's (where the study
	// panels keep it), and is "Not-Set" when neither is a String.
	Object typeProp = modelNode.getProperty("seriesSubType");
	if(!(typeProp instanceof String)) typeProp = tableNode.getProperty("seriesSubType");
	if(null != typeProp && typeProp instanceof String) {
	    expType = (String) typeProp;
	}

	helper.writePythonValueInMap("setProperty.expType",
		expType, newPrefix);

	Double[] time = null;
	String timeUnits = "S";
	boolean multiPoint = false;

	// Only TIME series carry a list of times. Without a "values" property, eight built-in times
	// are used.
	if(seriesType.equals(ExpSeriesStudyPanel.TIME)) {
	    Object timeObj[] = modelNode.getProperties("values");
	    if( null == timeObj ) {
		Double[] defValues = {0.016, 0.128, 0.288, 0.48, 0.72, 0.96, 1.2,
			1.4}; 
		time = defValues;
	    } else {
		// When the unit metadata is "mS" in any case, values are divided by 1000, so 250 becomes
		// 0.25. Any other unit leaves values as given, and non-Number entries become NaN.
		timeUnits = (String) modelNode.getMetaData("unitSelector");
		if(null == timeUnits) timeUnits = "S";
		double perS = 1.;
		if(timeUnits.equalsIgnoreCase("mS")) perS = 1000;
		time = new Double[timeObj.length];
		for(int i = 0; i < timeObj.length; i++) {
		    double value;
		    if(null != timeObj[i] && timeObj[i] instanceof Number) {
			value = ((Number) timeObj[i]).doubleValue()/perS;
		    } else {
			value = Double.NaN;
		    }
		    time[i] = value;
		}
	    }
	    // time is always set in this branch, so multiPoint is true for every TIME series and false
	    // for every other type.
	    if(null != time) multiPoint = true;
	} else if(seriesType.equals(ExpSeriesStudyPanel.TWOPOINT)) {
	    // The later checks overwrite the earlier ones, so "deltaTime" takes precedence over
	    // "refDeltaTime", which takes precedence over "diaDeltaTime". The entry is written only if
	    // one of them is present.
	    Double deltaTime = null;
	    if(modelNode.hasProperty("diaDeltaTime")) {
		deltaTime = (Double) modelNode.getProperty("diaDeltaTime");
	    }
	    if(modelNode.hasProperty("refDeltaTime")) {
		deltaTime = (Double) modelNode.getProperty("refDeltaTime");
	    }
	    if(modelNode.hasProperty("deltaTime")) {
		deltaTime = (Double) modelNode.getProperty("deltaTime");
	    }
	    if(null != deltaTime) {
		helper.writePythonValueInMap("setProperty.deltaTime", 
			deltaTime, newPrefix);
	    }
	    // One error estimate per project, defaulting to 500000. when the project has no "NMR Data
	    // File" child or no estimate. The whole array is written as errorInPeaks.
	    if(null != expNodes) {
		Double[] errorEstimate = new Double[expNodes.length];
		for(int i = 0; i < errorEstimate.length; i++) {
		    errorEstimate[i] = 500000.;
		    if(null != expNodes[i]) {
			NamedNode aNode = expNodes[i].getChildWithName("NMR Data File");
			if(null != aNode) {
			    errorEstimate[i] = (Double) aNode.getProperty("errorEstimate");
			    if(null == errorEstimate[i]) {			    
				errorEstimate[i] = 500000.;
			    }
			}
		    }
		}

		helper.writePythonValueInMap("setProperty.errorInPeaks", errorEstimate,
			true, newPrefix);
	    }
	}



	helper.writePythonListHeader("properties",
		newPrefix);

	String headerPrefix = newPrefix + toSpaces(getIndentIncr());
	String newPrefix2 = headerPrefix + "  ";

	helper.writePythonHeaderMapInList("name",
		"independent", headerPrefix);

	helper.writePythonValueInMap("objectName", 
		"Independent",
		newPrefix2);
	// A multi-point series describes its independent axis as Time with units, format and values.
	// Otherwise the axis is formatted as residue IDs, with the range added only when
	// plotResIDValues is set.
	if(multiPoint) { 
	    helper.writePythonValueInMap("setProperty.name", 
		    "Time",
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.units", 
		    timeUnits,
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.format", 
		    "%6.3f",
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.values", time, true,
		    newPrefix2);
	} else {
	    helper.writePythonValueInMap("setProperty.format", 
		    "%4.0f",
		    newPrefix2);
	    if( plotResIDValues) {
		helper.writePythonValueInMap("setProperty.format",
			"%4.0f",
			newPrefix2);
		helper.writePythonValueInMap("setProperty.resIDValues",
			new Integer[]{minResID, maxResID},
			true,
			newPrefix2);
	    }
	}

	writer.write(headerPrefix + "},\n");

	NamedNode outFileNode = tableNode.getChildWithName("outFile");

	helper.writePythonHeaderMapInList("name",
		"dependent", headerPrefix);

	helper.writePythonValueInMap("objectName", 
		"RateDependent",
		newPrefix2);

	// These defaults hold only without an outFile child. When one exists, a missing showXippValue
	// falls back to "Intensity" instead of "Rate", and a missing sourceFormat falls back to
	// "%10.4g" instead of "%10.4e".
	String intensFormat = "%10.4e";
	String valueFormat = "%8.4f";
	String errorFormat = "%8.4f";
	String ampFormat = "%10.4f";
	String ampErrorFormat = "%8.4f";
	Boolean showTableIntens = Boolean.TRUE;
	Boolean showPlotIntens = Boolean.TRUE;
	
	String plotValueType = "Rate";
	String tableValueType = "Rate";
	String tableSourceType = "Intensity";
	String plotSourceType = "Intensity";

	if(null != outFileNode) {
	    valueFormat = (String) outFileNode.getProperty("valueFormat");
	    if(null == valueFormat) valueFormat = "%8.4f";

	    errorFormat = (String) outFileNode.getProperty("valueErrorFormat");
	    if(null == errorFormat) errorFormat = "%8.4f";

	    ampFormat = (String) outFileNode.getProperty("amplitudeFormat");
	    if(null == ampFormat) ampFormat = "%10.4f";

	    ampErrorFormat = (String) outFileNode.getProperty("amplitudeErrorFormat");
	    if(null == ampErrorFormat) ampErrorFormat = "%8.4f";

	    plotValueType = (String) outFileNode.getProperty("showXippValue");
	    if(null == plotValueType) {
		plotValueType = "Intensity";
	    }

	    tableValueType = (String) outFileNode.getProperty("showFileValue");
	    if(null == tableValueType) {
		tableValueType = "Rate";
	    }


	    plotSourceType = (String) outFileNode.getProperty("showXippSource");
	    if(null == plotSourceType) {
		plotSourceType = "Intensity";
	    }
	    // Plot and table intensity flags are true only for an exact "Intensity" source string.
	    showPlotIntens = new Boolean(plotSourceType.equals("Intensity"));

	    tableSourceType = (String) outFileNode.getProperty("showFileSource");
	    if(null == tableSourceType) {
		tableSourceType = "Intensity";
	    }	    
	    showTableIntens = new Boolean(tableSourceType.equals("Intensity"));

	    intensFormat = (String) outFileNode.getProperty("sourceFormat");
	    if(null == intensFormat) {
		intensFormat = "%10.4g";
	    }	    
	}

	// For multi-point series the plot type written is the source type (for example "Intensity");
	// for other series it is the value type.
	if(multiPoint) {
	    helper.writePythonValueInMap("setProperty.plotValueType", 
		    plotSourceType,
		    newPrefix2);
	} else {
	    helper.writePythonValueInMap("setProperty.plotValueType", 
		    plotValueType,
		    newPrefix2);
	}

	helper.writePythonValueInMap("setProperty.tableValueType", 
		tableValueType,
		newPrefix2);
	helper.writePythonValueInMap("setProperty.format", 
		valueFormat,
		newPrefix2);
	helper.writePythonValueInMap("setProperty.rateErrorFormat", 
		errorFormat,
		newPrefix2);
	
	helper.writePythonValueInMap("setProperty.amplitudeFormat", 
		ampFormat,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.amplitudeErrorFormat", 
		ampErrorFormat,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.showIntensityOnTable", 
		showTableIntens,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.showIntensityOnPlot", 
		showPlotIntens,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.intensityFormat", 
		intensFormat,
		newPrefix2);

	writer.write(headerPrefix + "},\n");

	writer.write(newPrefix + "]\n");
	
	// The residue-ID model is suppressed for delta-rate component tables and for TWOPOINT series.
	// The property defaults to false when absent, so the block runs only for TIME series with
	// useResIDValues set.
	boolean deltaRateComponent = tableNode.getBooleanProperty("deltaRateComponent", false);
	if(deltaRateComponent || seriesType.equals(ExpSeriesStudyPanel.TWOPOINT)) {
	    plotResIDValues = false;
	}
	if(plotResIDValues) {

	    // Closes the main "seriesModel" map and opens a sibling "seriesModelByResID" map at the
	    // same level. writeSeriesModel's final "}," then closes this second map instead of the
	    // first.
	    writer.write(prefix + "},\n");

	    String frmt = prefix + getWidthFrmt() + " : {%n";
	    writer.write(String.format(frmt, toQuoted("seriesModelByResID")));

	    helper.writePythonValueInMap("objectName",
		    objectName, newPrefix);

	    // The extra modelType entry is what tells the two model maps apart, since both carry the
	    // same objectName and expType.
	    helper.writePythonValueInMap("modelType",
		    "seriesModelByResID", newPrefix);

	    helper.writePythonValueInMap("setProperty.expType",
		    expType, newPrefix);
	    
	    helper.writePythonListHeader("properties",
		    newPrefix);

	    helper.writePythonHeaderMapInList("name",
		    "independent", headerPrefix);

	    helper.writePythonValueInMap("objectName", 
		    "Independent",
		    newPrefix2);
	    helper.writePythonValueInMap("setProperty.format", 
		    "%4.0f",
		    newPrefix2);
	    // This independent map carries only the residue-ID range, not time values, so its
	    // dependent map always uses plotValueType rather than the source type.
	    helper.writePythonValueInMap("setProperty.resIDValues", 
		    new Integer[]{minResID, maxResID}, true,
		    newPrefix2);
	    writer.write(headerPrefix + "},\n");


	    helper.writePythonHeaderMapInList("name",
		    "dependent", headerPrefix);

	    helper.writePythonValueInMap("objectName", 
		    "RateDependent",
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.plotValueType", 
		    plotValueType,
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.tableValueType", 
		    tableValueType,
		    newPrefix2);
	    helper.writePythonValueInMap("setProperty.format", 
		    valueFormat,
		    newPrefix2);
	    helper.writePythonValueInMap("setProperty.rateErrorFormat", 
		    errorFormat,
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.amplitudeFormat", 
		    ampFormat,
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.amplitudeErrorFormat", 
		    ampErrorFormat,
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.showIntensityOnTable", 
		    showTableIntens,
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.showIntensityOnPlot", 
		    showPlotIntens,
		    newPrefix2);

	    helper.writePythonValueInMap("setProperty.intensityFormat", 
		    intensFormat,
		    newPrefix2);

	    writer.write(headerPrefix + "},\n");

	    writer.write(newPrefix + "]\n");

	}

    }
    /**
     * This method writes out the
     * series model that is associated with the profile table.
     * @param tableNode	NamedNode subtree
     * @param expNodes	NamedNode array if present
     * @param prefix		String to be prepended to each line
     * @throws IOException	from Writer class
     */
    public void writeDeltaRateModel(NamedNode tableNode, 
	    NamedNode[] expNodes, String prefix) throws IOException {

	// Defaults to TIME/DELTA_R2. With no name metadata, the map gives "SimpleDeltaRateModel".
	if( null == tableNode || null == prefix) return;

	String seriesType = (String) tableNode.getProperty("seriesType");
	if(null == seriesType) {
	    seriesType = ExpSeriesStudyPanel.TIME;
	}

	String seriesSubType = (String) tableNode.getProperty("seriesSubType");
	if(null == seriesSubType) {
	    seriesSubType = ExpSeriesStudyPanel.DELTA_R2;
	}

	NamedNode modelNode = tableNode.getChildWithName("seriesModel");
	if(null == modelNode) return;
	if(null == seriesType) return;
	if(null == seriesSubType) return;


	String newPrefix = prefix + toSpaces(getIndentIncr());

	String type = (String) modelNode.getMetaData("type");
	if(null == type) type = getSeriesModelName(seriesType, seriesSubType);
	helper.writePythonValueInMap("objectName",
		type, newPrefix);

	// The comment entry is written only when the model node has "comment" metadata.
	type = (String) modelNode.getMetaData("comment");
	if(null != type) helper.writePythonValueInMap("setProperty.comment",
		(String) modelNode.getMetaData("comment"), newPrefix);

	// Without a "calcDeltaRate" property, a subtype equal to the literal "PRE" defaults to
	// PARA_MINUS_DIA and any other subtype defaults to REF_MINUS_TEST.
	Boolean calcRefMinusTest = Boolean.TRUE;
	String calcValueType = (String) modelNode.getProperty("calcDeltaRate");
	if(null == calcValueType) {
	    if (seriesSubType.equals("PRE")) {
		calcValueType = gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel.PARA_MINUS_DIA;
	    } else {
		calcValueType = gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel.REF_MINUS_TEST;
	    }
	}
	// True for REF_MINUS_TEST or DIA_MINUS_PARA and false for anything else. For example, the
	// default chosen for a "PRE" subtype yields false.
	calcRefMinusTest = new Boolean(
		calcValueType.equals(gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel.REF_MINUS_TEST) ||
		calcValueType.equals(gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel.DIA_MINUS_PARA)
	);

	helper.writePythonValueInMap("setProperty.calcRefMinusTest",
		calcRefMinusTest, newPrefix);

	helper.writePythonListHeader("properties",
		newPrefix);

	String headerPrefix = newPrefix + toSpaces(getIndentIncr());
	String newPrefix2 = headerPrefix + "  ";

	helper.writePythonHeaderMapInList("name",
		"independent", headerPrefix);

	helper.writePythonValueInMap("objectName", 
		"Independent",
		newPrefix2);
	helper.writePythonValueInMap("setProperty.format", 
		"%4.0f",
		newPrefix2);
	// Same residue-ID rule as the other writers: default range 1..259, read only when
	// "useResIDValues" exists, and written only when that flag is true.
	Integer minResID = new Integer(1);
	Integer maxResID = new Integer(259);
	Integer iVal;
	boolean useResIDValues = false;
	if(modelNode.hasProperty("useResIDValues")) {
	    Boolean bVal = (Boolean) modelNode.getProperty("useResIDValues");
	    useResIDValues = bVal.booleanValue();
	    iVal = (Integer) modelNode.getProperty("minResID");
	    if( null != iVal) minResID = iVal;
	    iVal = (Integer) modelNode.getProperty("maxResID");
	    if( null != iVal) maxResID = iVal;
	}
	if( useResIDValues )
	    helper.writePythonValueInMap("setProperty.resIDValues",
		    new Integer[]{minResID, maxResID}, true,
		    newPrefix2);

	writer.write(headerPrefix + "},\n");



	NamedNode outFileNode = tableNode.getChildWithName("outFile");

	helper.writePythonHeaderMapInList("name",
		"dependent", headerPrefix);

	helper.writePythonValueInMap("objectName", 
		"DeltaRateDependent",
		newPrefix2);

	// Without an outFile child, these defaults leave all four show flags true. With an outFile
	// node, a missing sourceFormat falls back to "%10.4f", not "%8.4f".
	String rateFormat = "%8.4f";
	String errorFormat = "%8.4f";
	String deltaRateFormat = "%10.4f";
	
	String plotValueType = "deltaRate";
	String tableValueType = "deltaRate";
	String tableSourceType = "Rate";
	String plotSourceType = "Rate";

	Boolean showTableDeltaRate = Boolean.TRUE;
	Boolean showPlotDeltaRate = Boolean.TRUE;
	Boolean showTableRate = Boolean.TRUE;
	Boolean showPlotRate = Boolean.TRUE;
	String format = "%10.4e";
	
	
	if(null != outFileNode) {
	    deltaRateFormat = (String) outFileNode.getProperty("valueFormat");
	    if(null == deltaRateFormat) {
		deltaRateFormat = "%10.4f";
	    }	    

	    errorFormat = (String) outFileNode.getProperty("valueErrorFormat");
	    if(null == errorFormat) {
		errorFormat = "%8.4f";
	    }	    

	    rateFormat = (String) outFileNode.getProperty("sourceFormat");
	    if(null == rateFormat) {
		rateFormat = "%10.4f";
	    }	    

	    plotValueType = (String) outFileNode.getProperty("showXippValue");
	    if(null == plotValueType) {
		plotValueType = "deltaRate";
	    }	    
	    // Each show flag compares its type string exactly. For example, a showXippSource of
	    // "Intensity" makes showPlotRate false, and a showFileValue other than "deltaRate" hides
	    // the delta rate in the table.
	    showPlotDeltaRate = new Boolean(plotValueType.equals("deltaRate"));

	    tableValueType = (String) outFileNode.getProperty("showFileValue");
	    if(null == tableValueType) {
		tableValueType = "deltaRate";
	    }	    
	    showTableDeltaRate = new Boolean(tableValueType.equals("deltaRate"));

	    plotSourceType = (String) outFileNode.getProperty("showXippSource");
	    if(null == plotSourceType) {
		plotSourceType = "Rate";
	    }	    
	    showPlotRate = new Boolean(plotSourceType.equals("Rate"));

	    tableSourceType = (String) outFileNode.getProperty("showFileSource");
	    if(null == tableSourceType) {
		tableSourceType = "Rate";
	    }	    
	    showTableRate = new Boolean(tableSourceType.equals("Rate"));

	}
	
	helper.writePythonValueInMap("setProperty.format", 
		deltaRateFormat,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.errorFormat", 
		errorFormat,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.rateFormat", 
		rateFormat,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.showDeltaRateOnTable", 
		showTableDeltaRate,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.showDeltaRateOnPlot", 
		showPlotDeltaRate,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.showRateOnTable", 
		showTableRate,
		newPrefix2);

	helper.writePythonValueInMap("setProperty.showRateOnPlot", 
		showPlotRate,
		newPrefix2);

	writer.write(headerPrefix + "},\n");

	writer.write(newPrefix + "]\n");
    }

    /**
     * This method writes out the
     * series model that is associated with the profile table.
     * @param tableNode	NamedNode subtree
     * @param expNodes	NamedNode array if present
     * @param prefix		String to be prepended to each line
     * @throws IOException	from Writer class
     */
    public void writeSeriesModel(NamedNode tableNode, 
	    NamedNode[] expNodes, String prefix) throws IOException {

	// The seriesModel child is checked here, before the key is written, so an opening brace is
	// never written without the body and closing brace.
	if( null == tableNode || null == prefix) return;
	
	NamedNode modelNode = tableNode.getChildWithName("seriesModel");
	if(null == modelNode) return;
	
	// The key is padded through the helper's width format so that it lines up with keys the helper
	// writes.
	String frmt = prefix + getWidthFrmt() + " : {%n";
	writer.write(String.format(frmt, toQuoted("seriesModel")));

	String seriesSubType = (String) tableNode.getProperty("seriesSubType");
	if(null == seriesSubType) {
	    seriesSubType = ExpSeriesStudyPanel.GENERIC;
	}
	// Dispatch uses the subtype only. ARTSY goes to the coupling writer, PRE and DELTA_R2 to the
	// delta-rate writer, and the three rate subtypes to the rate writer. GENERIC and any other
	// subtype go to writeProfileModel.
	if( seriesSubType.equals(ExpSeriesStudyPanel.ARTSY)) {
	    writeCouplingModel(tableNode, expNodes, prefix);
	} else if( seriesSubType.equals(ExpSeriesStudyPanel.PRE) || 
		seriesSubType.equals(ExpSeriesStudyPanel.DELTA_R2)) {
	    writeDeltaRateModel(tableNode, expNodes, prefix);
	} else if( seriesSubType.equals(ExpSeriesStudyPanel.RATE_T1) || 
		seriesSubType.equals(ExpSeriesStudyPanel.RATE_T1P) || 
		seriesSubType.equals(ExpSeriesStudyPanel.RATE_T2)) {
	    writeRateModel(tableNode, expNodes, prefix);
	} else {
	    writeProfileModel(tableNode, expNodes, prefix);
	}

	// Closes whichever model map was opened last. For the rate writer this may be the
	// seriesModelByResID map.
	writer.write(prefix + "},\n");


    }
    
    /**
     * Writes an "outFile" map only when the node has a non-empty fileName, and writes pathName
     * only when a path is present. The object name comes from "type" metadata or the writer map;
     * for example, TIME/RATE_T2 gives "WriteMultiPointRateTable" and an unmapped pair gives
     * "WriteProfileTable".
     */
    public void writeOutFile(NamedNode node, String seriesType, String seriesSubType, String prefix)
    throws IOException {
	
	if(null == node || null == prefix) return;

	String newPrefix = prefix + toSpaces(getIndentIncr());

	String type = (String) node.getMetaData("type");
	if(null == type) type = getWriterPyName(seriesType, seriesSubType);

	String path = (String) node.getProperty("path");
	String fileName = (String) node.getProperty("fileName");

	if(null != fileName && fileName.length() > 0) {
	    String frmt = prefix + getWidthFrmt() + " : {%n";
	    writer.write(String.format(frmt, toQuoted("outFile")));
	    helper.writePythonValueInMap("objectName", 
		    type,
		    newPrefix);
	    helper.writePythonPathInMap("fileName",
		    fileName,
		    newPrefix);
	    if(null != path) {
		helper.writePythonPathInMap("pathName",
			path,
			newPrefix);
	    }

	    writer.write(prefix + "},\n");
	}
    }
    
    /**
     * Writes one element of the profileTables list. The closing "}" is written without a comma or
     * newline because writeScript(NamedNode[]) adds the separator.
     */
    public void writeProfileTableNode(NamedNode tableNode, String prefix) 
    throws IOException {

	if(null == tableNode || null == prefix) return;

	String seriesType = (String) tableNode.getProperty("seriesType");
	String seriesSubType = (String) tableNode.getProperty("seriesSubType");

	helper.writePythonHeaderMapInList("tableName",
		tableNode.getName(),
		prefix);

	// Contents of a table map are indented a fixed two spaces past the header, not by
	// getIndentIncr().
	String newPrefix = prefix + toSpaces(2);

	int newIndent = indent + 2;

	String type = (String) tableNode.getProperty("type");
	// When the table has no "type" property, the class name comes from the subtype alone via
	// getAssignPyName.
	if(null == type) type = getAssignPyName(seriesSubType);
	helper.writePythonValueInMap("className",
		type, newPrefix);

	boolean writeProjects = true;
	// The series list depends on propertiesNode and seriesListName, which writeScript(NamedNode[])
	// sets, so this method relies on being called through it. With at least two names, DELTA_R2
	// and PRE tables write the first two names as table references and skip projects.
	String[] seriesList = PythonWindowsWriter.getSeriesList(propertiesNode, seriesListName);
	if(null != seriesList && seriesList.length >= 2) {
	    if(ExpSeriesStudyPanel.DELTA_R2.equals(seriesSubType)) {
		helper.writePythonValueInMap("refTableName", seriesList[0],
			newPrefix);
		helper.writePythonValueInMap("testTableName", seriesList[1],
			newPrefix);
		writeProjects = false;
	    } else if(ExpSeriesStudyPanel.PRE.equals(seriesSubType)) {
		helper.writePythonValueInMap("diaTableName", seriesList[0],
			newPrefix);
		helper.writePythonValueInMap("paraTableName", seriesList[1],
			newPrefix);
		writeProjects = false;
	    }
	}

	// expNodes stays null when projects are skipped or absent. The model writers then leave out
	// their per-project error entries.
	NamedNode[] expNodes = null;
	String[] projects = (String[]) tableNode.getProperties("projects");
	
	if( writeProjects && null != projects  && projects.length > 0) {

	    expNodes = new NamedNode[projects.length];

	    // The first project name follows "[ " on the key line. Later names are preceded by spaces
	    // equal to the key's length so that they line up under the first.
	    String frmt = newPrefix + getWidthFrmt() + " : [ ";
	    String key = String.format(frmt, toQuoted("projectNames"));
	    writer.write(key);
	    String prefix2 = toSpaces(key.length());
	    for(int i = 0; i < projects.length; i++) {
		if(i > 0) writer.write(prefix2);
		// Each project is resolved to its experiment node for the model writers. The lookup may
		// return null, which those writers treat with their 500000. fallback.
		expNodes[i] = masterModel.getExpNode(projects[i], tableNode);
		writer.write(toQuoted(projects[i]));
		if(i + 1 < projects.length) writer.write(",\n");
	    }

	    writer.write(" ],\n");

	}

	// The model and outFile maps are written at the same depth as className, inside this table's
	// map.
	writeSeriesModel(tableNode, expNodes, newPrefix);
	
	NamedNode outFileNode = tableNode.getChildWithName("outFile");
	if(null != outFileNode) {
	    writeOutFile(outFileNode, seriesType, seriesSubType, newPrefix);
	}

	writer.write(prefix + "}");

    }

    /**
     * This method writes out the source profile tableNodes into the writer.
     */
    @Override
    public void writeScript() {

	// Nothing is written when there is no source or no writer. Each node whose parent is not a
	// NamedNode, or whose parent has a null name, is left out of the output.
	if(null == source || null == writer) return;
	
	// delta rate and gamma2 tables are written after all other tables
	
	ArrayList<NamedNode> deltaNodes = new ArrayList<NamedNode>(4);
	ArrayList<NamedNode> allNodes = new ArrayList<NamedNode>(4);
	
	for(NamedNode aNode : source) {
	    String parentName = null;
	    TreeNode parent = aNode.getParent();
	    if(null != parent && parent instanceof NamedNode) {
		parentName = ((NamedNode) parent).getName();
	    }
	    if(null != parentName) {
		if(parentName.equals(MasterModel.DELTARATETABLES)
			|| parentName.equals(MasterModel.GAMMA2TABLES)) {
		    deltaNodes.add(aNode);
		} else {
		    allNodes.add(aNode);
		}
	    }
	}
	

	// Appending the delta group keeps the original relative order within each group while placing
	// delta-rate and gamma2 tables last.
	allNodes.addAll(deltaNodes);

	int sz = allNodes.size();
	

	NamedNode[] sortSource = allNodes.toArray(new NamedNode[sz]);
	writeScript(sortSource);
    }

    /**
     * This method writes out the given profile tableNodes into the writer.
     * @param treeNodes		array of profile table NamedNode subtrees
     */
    @Override
    public void writeScript(NamedNode[] treeNodes) {
	
	// An empty or null array writes nothing and leaves scriptWritten unchanged.
	if(null == treeNodes || 0 == treeNodes.length) return;

	// Both fields are reset on every call so that a properties node from an earlier call cannot
	// leak into this one. The value is null when no table's root study has a "Properties" child.
	seriesListName = null;
	propertiesNode = getPropertiesNode(treeNodes);
	if(null != propertiesNode) {
	    seriesListName = (String) propertiesNode.getMetaData("seriesListName");
	}

	// The list header is indented by the indent field, which defaults to 11 spaces; table elements
	// sit one indent step deeper.
	String prefix = toSpaces(indent);


	try {

	    helper.writePythonListHeader("profileTables",
		    prefix);

	    String newPrefix = prefix + toSpaces(getIndentIncr());

	    for(int n = 0; n < treeNodes.length; n++) {
		writeProfileTableNode(treeNodes[n],
			newPrefix);
		// A comma goes between table elements but not after the last one; the list itself is
		// closed with "],".
		if(n + 1 < treeNodes.length) writer.write(",");
		writer.write("\n");
	    }
	    writer.write (prefix + "],\n");

	} catch( IOException exception ) {
	    // The exception is printed to standard output and not rethrown, so callers learn of a
	    // failure only through scriptWritten.
	    System.out.println("PythonProfileTableWriter.writeScript IOException");
	    System.out.println("   exception: " + exception);
	    System.out.println("Stack Trace: ");
	    exception.printStackTrace(System.out);
	    return;
	}
	// This flag is not set when an IOException was caught, so a partial output does not count as
	// written.
	scriptWritten = true;

    }

    /**
     * This method checks the data in the node
     * to see if it seems to be in the correct format.
     * @param  propertyNode NamedNode tested before writing
     * @return boolean indicates if data is acceptable
     */
    @Override
    public boolean checkData(NamedNode propertyNode) {

	// A table passes only with a non-empty name, "type" and "seriesSubType" properties, a type
	// equal to getAssignPyName(subtype), and at least one project. For example, a RATE_T2 table
	// must have type "AssignedRateTable".
	if(null == propertyNode) return false;

	String name = propertyNode.getName();
	String type = (String) propertyNode.getProperty("type");
	String seriesSubType = (String) propertyNode.getProperty("seriesSubType");
	if(null == name || 0 == name.length() ||
		null == type ||
		null == seriesSubType) {
	    return false;

	}
	// checkData is stricter than writeProfileTableNode, which would fill in a missing type from
	// the map instead of rejecting the table.
	if(!type.equals(getAssignPyName(seriesSubType))) return false;

	String[] projects = (String[]) propertyNode.getProperties("projects");
	if(null == projects  || 0 == projects.length) {
	    return false;
	}

	return true;

    }

    /**
     * This method overrides setWriter
     * to also set the helper's writer to the same value.
     * @param value Writer of script output
     */
    @Override
    public void setWriter(Writer value) {
	// This class writes braces and list text directly while the helper writes entries, so both
	// must share one Writer for the output to interleave in order.
	super.setWriter(value);
	helper.setWriter(value);
    }

    // ----------------------------------------------	
    // start of helper property

    /**
     * This is an object that writes
     * Python elements to the output stream.
     *
     */
    protected PythonTreeNodes helper;
    public PythonTreeNodes getHelper() {
	return helper;
    }

    /**
     * set value of helper
     * and give it the current writer, if one is set
     */
    public void setHelper(PythonTreeNodes value) {

	// A null argument is replaced by a fresh helper, so helper is never null. The delegating
	// getters and setters below depend on that.
	if(null == value) value = new PythonTreeNodes();
	helper = value;


	// When a writer is already set, the new helper receives it at once; otherwise setWriter hands
	// it over later.
	if(null != writer) helper.setWriter(writer);

    }

    // ----------------------------------------------	
    // start of indentation property


    /**
     * value of one step indentation
     */
    public int getIndentIncr() {
	// The indent step and the label width format are stored in the helper, so setting them here
	// changes the helper's own entry layout too.
	return helper.getIndentIncr();
    }
    public void setIndentIncr(int value) {
	helper.setIndentIncr(value);	
    }

    /**
     * format for label
     */
    public String getWidthFrmt() {
	return helper.getWidthFrmt();
    }
    public void setWidthFrmt(String value) {
	helper.setWidthFrmt(value);
    }

    /**
     * Number of spaces before the "profileTables" header line; it has no effect until the next
     * writeScript call.
     */
    protected int indent = 11;
    @Override
    public void setIndent(int value) {	indent = value; }
    public int getIndent() { return indent; }

    // ----------------------------------------------	
    // start of properties node useage properties

    protected MasterModel masterModel = Main.getMasterModel();

    /**
     * Set by writeScript(NamedNode[]) and read by writeProfileTableNode to find the series list
     * for delta-rate and PRE tables.
     */
    protected NamedNode propertiesNode = null;

    protected String seriesListName = null;

    /**
     * Walks the tables in order and returns the "Properties" child of the first root study node
     * that has one. The loop stops at the first hit and returns null if none is found.
     */
    protected NamedNode getPropertiesNode(NamedNode[] treeNodes) {
	NamedNode testNode = null;
	NamedNode studyNode = null;
	for(int i = 0; null == testNode && i < treeNodes.length; i++) {
	    studyNode = masterModel.getRootStudyNode(treeNodes[i]);
	    if(null != studyNode) {
		testNode = studyNode.getChildWithName("Properties");
	    }
	}
	return testNode;
    }

} // end of class PythonProfileTableWriter
