package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.SeriesOfSeriesPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 *  The PythonExperimentalDataWriter class provides support for writing a
 *  "python" script from a series of experimentalData[] specification nodes.
 *  @see  PythonTreeNodes
 */
public class PythonExperimentalDataWriter extends PythonWriters 
			implements ScriptWriter<NamedNode[]>, WithDebugLevel {

	/**
	 * Default Constructor for PythonExperimentalDataWriter.
	 */
	public PythonExperimentalDataWriter() {
		// The constructor goes through setHelper so the helper is never null and picks up any
		// writer that is already set.
		setHelper(new PythonTreeNodes());
		}// Default Constructor



	//
	//   PUBLIC Method Declarations
	//


	/**
	 *  writeExpDataMap()
	 *  @param expNode
	 *  @param prefix
	 *  @throws IOException 
	 */
public void writeExpDataMap(NamedNode expNode, String prefix) throws IOException {
	// Null arguments write nothing, not even the closing brace. The caller's separators then sit
	// next to no entry.
	if ((null == expNode) || (null == prefix)) {
		return;  // early return
		}// finish incomplete arguments

	int propIndent = indent+5;

	// Map entries go two spaces deeper than the opening line of the map.
	String newPrefix = prefix + toSpaces(2);

		//  Just output the exp name, no need for node name at this level.
		String projectName = PropertyPanel.getProjectName(expNode);
		String expName = ProjectName.relativeName(2,projectName); // get only exp name.
		
		// Falls back to the node's own name when no relative name can be made from the project
		// name.
		if (null == expName) {
	    helper.writePythonHeaderMapInList("name", expNode.getName(),prefix);
			}
		else {
	    helper.writePythonHeaderMapInList("name", expName,prefix);
			}

    helper.writePythonValueInMap("className",  "FromV4File",  newPrefix);  
    writer.write("\n");


		//  Write out fractionOffset prior to resetting child-scriptWritten property.
	Double fractionOffset = (Double) expNode.getProperty("fractionOffset");
	if (null == fractionOffset)
		fractionOffset = 0.0;

    helper.writePythonValueInMap("fractionOffset",  fractionOffset,  newPrefix);  

	// Now output properties, but starting on sub-map level.
	clearChildScriptWritten();
	NamedNode node = null;
	boolean wroteObjects = false;
	int size = propertyNames.size();
	for (int p = 0 ; p < size ; p += 1) {
		String propertyName = propertyNames.get(p);
		
		ScriptFromTreeNode property = (ScriptFromTreeNode) properties.get(propertyName);

		// Once an NMR data file property is met, it and every later property are indented 3 more,
		// as items of the "objects" list. Order in propertyNames therefore decides what lands
		// inside the list.
		if (property instanceof PythonNMRDataFile) {
			propIndent = indent+5+3;  // incr to show as list items under "objects"
			wroteObjects = true;
		    helper.writePythonListHeader("objects",  newPrefix);
			}

		// This property's node sits under Peak-Pick as "autoSaver", not under the property's own
		// name.
		if (propertyName.equals("PeakAutoSaver")) {  // Child has different name than property.
			NamedNode peakInputNode = expNode.getChildWithName("Peak-Pick");
			if (null != peakInputNode)
				node = peakInputNode.getChildWithName("autoSaver");
			else
				node = null;
			} 
		else {
			node = expNode.getChildWithName(propertyName);
			}

		// Properties without a matching child node are skipped silently.
		if (null != node) {
			// Property writers are shared across experiments, so indent and writer are reset
			// before each use.
			property.setIndent(propIndent);
			property.setWriter(writer);
			property.writeScript(node);
			}
		}// loop through required properties

	// The list is closed only if its header was written.
	if (wroteObjects) {
		writer.write(newPrefix + "]\n");
		}
	// No comma or newline follows the brace. writeScript adds the separators between entries.
	writer.write(prefix + "}");
	}// writeExpDataMap()



	/**
	 *  writeExpDataMethod()
	 *  @param expNode
	 *  @param prefix
	 *  @throws IOException 
	 */
public void writeExpDataMethod(NamedNode expNode, String prefix) throws IOException {
	if ((null == expNode) || (null == prefix)) {
		return;  // early return
		}// finish incomplete arguments

	int propIndent = indent+5;

	String newPrefix = prefix + toSpaces(2);


		//  Just output the exp name, no need for node name at this level.
	String projectName = PropertyPanel.getProjectName(expNode);
	String expName = ProjectName.relativeName(2,projectName); // get only exp name.
	if (null == expName) {
			expName = expNode.getName();
			}

	String expPath = null;
	String expFile = null;
	String pkPath = null;
	String pkFile = null;

	// This form needs the "NMR Data File", "Peak-Pick", "Contours" and "Assigner" children. Each
	// is read here without a null check.
	NamedNode pipeNode = expNode.getChildWithName("NMR Data File");
		expPath = (String) pipeNode.getProperty("path");
		if (null == expPath)
			expPath = ".";
		expFile = (String) pipeNode.getProperty("fileName");

	NamedNode pkNode = expNode.getChildWithName("Peak-Pick");
		pkPath = (String) pkNode.getProperty("path");
		if (null == pkPath)
			pkPath = ".";
		pkFile = (String) pkNode.getProperty("fileName");

	// These defaults apply only when the Contours node lacks a threshold or multiplier.
	double cntrThresh = 800000.0, cntrMult = 1.3;
	NamedNode contourNode = expNode.getChildWithName("Contours");
	Double dBuff = (Double) contourNode.getProperty("threshold");
	if (null != dBuff)
		cntrThresh = dBuff;
	dBuff = (Double) contourNode.getProperty("multiplier");
	if (null != dBuff)
		cntrMult = dBuff;

	MasterModel masterModel = Main.getMasterModel();
	String molName = masterModel.expNameToPropertyName(expNode,"Molecules");
	String assignTableName = masterModel.expNameToPropertyName(expNode,"Assign Tables");
	// Gives "<assign table>@<molecule>" for the second call argument.
	String tableName = assignTableName + "@" + molName;

	double fractionOffset = 0.0;
	dBuff = (Double) expNode.getProperty("fractionOffset");
	if (null != dBuff)
		fractionOffset = dBuff;

	NamedNode assignerNode = expNode.getChildWithName("Assigner");
	String className = (String) assignerNode.getMetaData("type");
	if (null == className)
		className = "15N-HSQC-NoNew";

	// Two values.
	String[] names = (String[]) assignerNode.getProperties("axisOrder");
	// Missing axis names default to HN and N. The array is indexed at 0 and 1, so it needs at
	// least two entries.
	if (null == names)
		names = new String[] {"HN","N"};
	if (null == names[0])
		names[0] = "HN";
	if (null == names[1])
		names[1] = "N";

	// errors[i] pairs with names[i]. A range is taken only when the map has that axis name as a
	// key.
	double errors[] = {0.03,0.3};  // default error ranges
	HashMap<String,Double> errorMap = assignerNode.getPropertyMap("errorRange");
	if (null != errorMap) {
		for (int i = 0; i < names.length; i += 1) {
			if (errorMap.containsKey(names[i]))
				errors[i] = errorMap.get(names[i]);
			}
		}

	// The trailing arguments are written only when some value differs from its default. An offset
	// must exceed 0.001 and an error must differ by more than 0.0001. So an offset of 0.0005 gives
	// the short call, and the offset is not written.
	boolean useFullMethod =  (Math.abs(fractionOffset) > 0.001)  ||
			!className.equals("15N-HSQC-NoNew") ||
			!names[0].equals("HN") || !names[1].equals("N") ||
			(Math.abs(errors[0] - 0.03) > 0.0001) || 
			(Math.abs(errors[1] - 0.3) > 0.0001);

	String frmt = prefix + "em.get2DExpData( %s, %s,";
	writer.write( String.format(frmt,  toQuoted(expName),  toQuoted(tableName)) );
	helper.writeLineSeparator();
	frmt = prefix + "              %s, %s,";
	writer.write( String.format(frmt,  toQuoted(expPath),  toQuoted(expFile)) );
	helper.writeLineSeparator();
	// For example, 800000 and 1.3 print as "  800000.0" and " 1.3".
	frmt = prefix + "              %10.1f, %4.1f,";
	writer.write( String.format(frmt,  cntrThresh, cntrMult) );
	helper.writeLineSeparator();
	frmt = prefix + "              %s, %s";
	writer.write( String.format(frmt,  toQuoted(pkPath),    toQuoted(pkFile)) );

	if (useFullMethod) {
		writer.write(",");
		helper.writeLineSeparator();

		frmt = prefix + "              %4.2f, %s,";
		writer.write( String.format(frmt,  fractionOffset, toQuoted(className)) );
		helper.writeLineSeparator();
		frmt = prefix + "              %4s, %4s,";
		writer.write( String.format(frmt,  toQuoted(names[0]),  toQuoted(names[1])) );
		helper.writeLineSeparator();
		frmt = prefix + "              %4.2f, %4.2f";
		writer.write( String.format(frmt,  errors[0], errors[1]) );
		}
	
	// The call is closed without a trailing comma. writeScript adds separators.
	writer.write(" )");

	}// writeExpDataMethod()


	/**
	 *  expUsingSliceCmpr()
	 *  @param expNode
	 *  @param usesPropName
	 *  @param requiresExtrema
	 *  @return boolean
	 */
public static boolean expUsingSliceCmpr(NamedNode expNode, 
				String usesPropName, boolean requiresExtrema) {
	if ((null == expNode) || (null == usesPropName))
		return false;
	
	/*
	symmetry true:  <--- Metadata of the exp node. name = "usesSymmetry"
	Extrema:
	    enabled: True  <--- Property of the extrema node. name = "enabled"
	*/

	boolean usesProperty = expNode.getBooleanMetaData(usesPropName, false);

	// With requiresExtrema, a set flag counts only if the Extrema child exists and is enabled. A
	// missing Extrema node gives false.
	if (usesProperty && requiresExtrema) {  // Requires checking Extrema node.
		NamedNode extremaNode = expNode.getChildWithName("Extrema");
		if (null == extremaNode)
			return false;  // not really expected
		
		boolean extremaEnabled = extremaNode.getBooleanProperty("enabled", false);
		return extremaEnabled;  // Usage when requiresExtrema
		}// if usesPropName when requiresExtrema

	return usesProperty;  // usesPropName does not require Extrema
	}// expUsingSliceCmpr()


	/**
	 *  Place the cmprPrefix before the symmetryName.
	 *  Extract the parent study name and place in front, combine
	 *  with "/" to give a valid name for store-points.
	 *  @param projectName
	 *  @param cmprPrefix
	 *  @return String
	 */
public static String prependSliceCmprType(String projectName, String cmprPrefix) {
	if ((null == projectName) || (null == cmprPrefix))
		return null;
	String symExpName = ProjectName.relativeName(1,projectName);
	String studyName = ProjectName.parentStudyName(projectName);
	// For example, prefix "Sym-" gives "<study>/Sym-<relative name>".
	return studyName + "/" + cmprPrefix + symExpName;
	}// prependSliceCmprType()


	/**
	 *  writeAliasDataMap()
	 *  @param expNode
	 *  @param cmprType - string defining the node key for compare type, i.e. symmetryProject, etc.
	 *  @param aliasProjectName
	 *  @param prefix
	 *  @throws IOException 
	 */
public void writeAliasDataMap(NamedNode expNode, String cmprType,
				String aliasProjectName, String prefix) throws IOException {
	if ((null == expNode) || (null == prefix) || (null == aliasProjectName)) {
		return;  // early return
		}// finish incomplete arguments

	int propIndent = indent+5;

	String newPrefix = prefix + toSpaces(2);
		
	String compareProject = PropertyPanel.getProjectName(expNode);

	helper.writePythonHeaderMapInList("name", aliasProjectName, prefix);

    helper.writePythonValueInMap("className",  "AliasExisting",  newPrefix);  

	// cmprType is a key here, and its value is the compared project. The same project is also
	// written as existingProjectName.
	if (null != cmprType)
		helper.writePythonValueInMap(cmprType, compareProject, true, newPrefix);  

	helper.writePythonValueInMap("existingProjectName",  compareProject,true,  newPrefix);  
	writer.write(prefix + "}");
	}// writeAliasDataMap()


	/**
	 *  writeAliasDataMethod()
	 *  @param expNode
	 *  @param cmprType - string defining the node key for compare type, i.e. symmetryProject, etc.
	 *  @param aliasProjectName
	 *  @param prefix
	 *  @throws IOException 
	 */
public void writeAliasDataMethod(NamedNode expNode, String cmprType,
				String aliasProjectName, String prefix) throws IOException {
	if ((null == expNode) || (null == prefix) || (null == aliasProjectName))
		return;  // early return

	String existingProject = PropertyPanel.getProjectName(expNode);

	// Quoted names are right-aligned, padded to widths 10 and 20.
	String frmt = prefix + "em.getAliasData( %10s, %20s";
	writer.write( String.format(frmt,  toQuoted(aliasProjectName),  toQuoted(existingProject)) );
	
	// Unlike the map form, the optional third argument is the cmprType name itself, quoted, not
	// the project.
	if (null != cmprType) {
		frmt = ", %s";
		writer.write( String.format(frmt,  toQuoted(cmprType)) );
		}
	
	writer.write(" )");

	}// writeAliasDataMethod()


	/**
	 *  For convert an exp relative project name into a name to be
	 *  used when referencing the subset.view data. Effectively, we
	 *  switch "HM/N/HSQC" to "HM.N.HSQC" in the second part of the
	 *  name to allow easy table referencing.
	 *  @param projectName
	 *  @return String
	 */
public static String toSubsetAliasName(String projectName) {
	return toSubsetAliasName(projectName, 2);
	}// toSubsetAliasName()

		
	/**
	 *  For convert an exp relative project name into a name to be
	 *  used when referencing the subset.view data. Effectively, we
	 *  switch "HM/N/HSQC" to "HM.N.HSQC" in the second part of the
	 *  name with "SlashNode" names containing one or more slashes.
	 *  @param projectName
	 *  @return String
	 */
public static String toSubsetAliasName(String projectName, int relCount) {
	if (null == projectName)
		return null;
	// relativeName must not return null here, since replace is called on its result.
	String relName = ProjectName.relativeName(relCount, projectName);
	// Only the relative part is dotted, for example "HM/N/HSQC" becomes "HM.N.HSQC". The study
	// part keeps its slash.
	String expName = relName.replace("/", ".");
	String studyName = ProjectName.parentStudyName(projectName);
	return studyName + "/" + expName;
	}// toSubsetAliasName()


	/**
	 *  writeSubsetViewExpData()
	 *  @param expNode
	 *  @param expID
	 *  @param prefix
	 *  @param useDataMap
	 *  @throws IOException 
	 */
public void writeSubsetViewExpData(NamedNode expNode, int expID,
				String prefix, boolean useDataMap) throws IOException {
	if ((null == expNode) || (null == prefix)) {
		return;  // early return
		}// finish incomplete arguments
		
	String compareProject = PropertyPanel.getProjectName(expNode);

	String projectName = toSubsetAliasName(compareProject);
	//  Just create a two-part name for the aliasProjectName.
	String expName = ProjectName.relativeName(2, projectName);

	if (useDataMap)
		writeAliasDataMap(expNode, null, expName, prefix);
	else
		writeAliasDataMethod(expNode, null, expName, prefix);

	}// writeSubsetViewExpData()


	/**
	 *  writeSliceCmprExpData() - Present to deal with either symmetry or seqStrip.
	 *  @param expNode
	 *  @param cmprType  - The key for the cmpr project relative to the node.
	 *  @param cmprPrefix - Sym- or Seq- , also applied to the aliasProjectName.
	 *  @param prefix
	 *  @param useDataMap
	 *  @throws IOException 
	 */
public void writeSliceCmprExpData(NamedNode expNode, String cmprType, String cmprPrefix,
				String prefix, boolean useDataMap) throws IOException {
	if ((null == expNode) || (null == prefix)) {
		return;  // early return
		}// finish incomplete arguments
		
	String compareProject = PropertyPanel.getProjectName(expNode);

	//  Place the cmprPrefix before the symmetryName.
	String projectName = prependSliceCmprType(compareProject, cmprPrefix);

	//  Just create a two-part name for the aliasProjectName.
	String expName = ProjectName.relativeName(2, projectName);

	if (useDataMap)
		writeAliasDataMap(expNode, cmprType, expName, prefix);
	else
		writeAliasDataMethod(expNode, cmprType, expName, prefix);

	}// writeSliceCmprExpData()


	/**
	 *  writeScript() - Main entry point for writing script data.
	 *  @param treeNodes
	 */
public void writeScript(NamedNode[] treeNodes) {
	if ((null == writer) || (null == treeNodes) || (0 == treeNodes.length)) {
		return;  // early return
		}// finish incomplete arguments
		
	MasterModel masterModel = Main.getMasterModel();

	// The series-of-series node is found from the first node only, and applies to the whole batch.
	NamedNode sosNode = SeriesOfSeriesPanel.findTopLevelSOSNode(treeNodes[0],masterModel);
	boolean useSubsetView = PythonLinkedGroupWriter.usingSubsetView(sosNode);
	int subsetViewExpID = -1;
	if (useSubsetView) {
		// When subset view is on, this property must hold an Integer, because it is unboxed here.
		Integer num = (Integer) sosNode.getProperty("subsetViewExpID");
		subsetViewExpID = num;
		}

	try {
		int size = propertyNames.size();

		String prefix = toSpaces(indent);
	    helper.writePythonListHeader("experimentalData", prefix);  // offset already percolated by prefix

		String newPrefix = prefix + toSpaces(3);

		// Counts experiments within the current study, so subsetViewExpID is an index inside each
		// study.
		int expCounter = 0;
    String projectName = PropertyPanel.getProjectName(treeNodes[0]);
		String curStudyName = ProjectName.parentStudyName(projectName);

		//  Use data maps for fewer than 50 experiments, method calls otherwise.
		boolean useDataMap = treeNodes.length < 50;
	
		for (int n = 0; n < treeNodes.length; n += 1) {
			projectName = PropertyPanel.getProjectName(treeNodes[n]);
			String studyName = ProjectName.parentStudyName(projectName);

			// A null study name keeps the current counter. The counter resets on each change of
			// study, so nodes from one study should be adjacent.
			if ((null != studyName) && !studyName.equals(curStudyName)) {
				curStudyName = studyName;
				expCounter = 0;  // reset the subset view counter to zero.
				}// if curStudyName changes

			if (useDataMap)
				writeExpDataMap(treeNodes[n], newPrefix);
			else
				writeExpDataMethod(treeNodes[n], newPrefix);

			// Extra alias entries follow their experiment's entry. Each is preceded by ",\n"
			// because the entry writers end without a separator.
			if (useSubsetView && (expCounter == subsetViewExpID)) {  // Package the subset.view
				writer.write(",\n");
				writeSubsetViewExpData(treeNodes[n], subsetViewExpID, newPrefix, useDataMap);
				}// if processing subsetViewExpID

			if (expUsingSliceCmpr(treeNodes[n], "usesSymmetry", true)) {
				writer.write(",\n");
				writeSliceCmprExpData(treeNodes[n],
							"symmetryProject", "Sym-", newPrefix, useDataMap);
				}// if expUsingSliceCmpr()

			if (expUsingSliceCmpr(treeNodes[n], "usesSeqStrip", true)) {
				writer.write(",\n");
				writeSliceCmprExpData(treeNodes[n],
							"seqStripProject", "Seq-", newPrefix, useDataMap);
				}// if expUsingSliceCmpr()

			if (expUsingSliceCmpr(treeNodes[n], "usesPairedJump", false)) {
				String[] aliasNames = null;
				NamedNode assignerNode = treeNodes[n].getChildWithName("Assigner");
				if (null != assignerNode) {
					aliasNames = (String[]) assignerNode.getProperties("pairedJumpAliasNames");
					}// if found assignerNode

				if (null != aliasNames) {
					for (String aliasName : aliasNames) {  // mapping for pairedJump aliases
						// Alias names hang under the two-part relative name of this node's
						// project.
						String aliasProjectName = ProjectName.relativeName(2, projectName) + "/" + aliasName;
						writer.write(",\n");
						if (useDataMap)
							writeAliasDataMap(treeNodes[n], "pairedJumpProject",
									aliasProjectName, newPrefix);
						else
							writeAliasDataMethod(treeNodes[n], "pairedJumpProject",
									aliasProjectName, newPrefix);
						}// loop through aliasNames
					}// if aliasNames (pairedJump)
				}// if expUsingSliceCmpr()

			// A comma goes between experiment groups only. The last group has none.
			if ((n+1) < treeNodes.length)  // if there're more elements.
				writer.write(",");
			
			writer.write("\n");

			expCounter += 1;
			}// iterate over treeNodes
		
		writer.write(prefix + "],\n");

		}
		catch(IOException exception) {
	    
			// IO errors are reported and rethrown, so the caller does not go on with a cut script.
			System.out.println("PythonExperimentalDataWriter.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);
			throw new RuntimeException("PythonExperimentalDataWriter.writeScript IOException", exception);
	    }  
        
	scriptWritten = true;
	}// writeScript()


	/**
	 *  updateMissing()
	 *  Update the supplied set of missing property nodes by adding in any nodes
	 *  associated with the expNode but missing their basic required data.
	 *  @param missingDataNodes - list used to accumulate missing nodes.
	 *  @param expNode - node with some properties needing checking.
	 */
public boolean updateMissing(List<NamedNode> missingDataNodes, NamedNode expNode) {
	boolean missingDataInExpNode = false;

	// propertyNames as basic List
	// properties as Map by propertyName, of ScriptFromTreeNode
	
	int size = propertyNames.size();

	NamedNode propertyNode;
	Boolean missingData;
	
	for (int p = 0 ; p < size; p += 1) {
		propertyNode = null; // cleared each pass
		String propertyName = propertyNames.get(p);
		ScriptFromTreeNode property = (ScriptFromTreeNode) properties.get(propertyName);
		// Every name in propertyNames must have a registered property, or this throws.
		if (null == property)
			throw new NoSuchElementException("Missing property with name: " + propertyName);

		if (propertyName.equals("PeakAutoSaver")) {  // Child has different name than property.
			NamedNode peakInputNode = expNode.getChildWithName("Peak-Pick");
			if (null != peakInputNode)
				propertyNode = peakInputNode.getChildWithName("autoSaver");

			// Only a missing Peak-Pick or autoSaver is tolerated. Any other missing child throws
			// below.
			if (null == propertyNode)  // Unique test cases to deal with missing Peak-Pick or autoSaver.
				continue;// skip undefined autoSaver
			
			} 
		else {
			propertyNode = expNode.getChildWithName(propertyName);
			}
	
		if (null == propertyNode)
			throw new NoSuchElementException("Missing propertyNode with name: " + propertyName);

		// A node already in the list is neither rechecked nor added twice. It still marks this
		// experiment as missing data.
		missingData = missingDataNodes.contains(propertyNode);

		if (!missingData && !property.checkData(propertyNode)) {  // test fails, add to list
			missingData = true;
			missingDataNodes.add(propertyNode);
			}// if missingData

		missingDataInExpNode = missingDataInExpNode || missingData;

		}// loop through properties

	return missingDataInExpNode;
	}// updateMissing()


	/**
	 *  checkData()  - Returns true, this is always called on multiple nodes.
	 *  @param expNode
	 *  @return boolean
	 */
public boolean checkData(NamedNode expNode) {
	// Per-property checks are done through updateMissing, not here.
	return true;
	}// checkData()


	//
	//   Accessing Method Declarations
	//

public void setWriter(Writer value) {
	// Helper and writer must share one stream, because output interleaves direct writes and helper
	// writes.
	super.setWriter(value);
	helper.setWriter(value);
	}// setWriter()

public PythonTreeNodes getHelper() {
	return helper;
	}// getHelper()
public void setHelper(PythonTreeNodes value) {
	// A null helper is replaced by a fresh one, so helper is never null.
	if (null == value) 
		value = new  PythonTreeNodes();
	helper = value;
	if (null != writer)
		helper.setWriter(writer);
	}// setHelper()
	

public int  getIndentIncr() {
	return helper.getIndentIncr();
	}// getIndentIncr() 
public void setIndentIncr(int value) {
	helper.setIndentIncr(value);
	}// setIndentIncr()

public String  getWidthFrmt() {
	return helper.getWidthFrmt();
	}// getWidthFrmt() 
public void setWidthFrmt(String value) {
	helper.setWidthFrmt(value);
	}// setWidthFrmt()


	/**
	 *  Indicate the number of spaces to be added to out when constructing the prefix
	 *  needed for indenting output lines.
	 *  @param value
	 */
public void setIndent(int value) {
	indent = value;
	}// setIndent()
/**
 * Despite its name, this returns the current indent.
 */
public int setIndent() {
	return indent;
	}// setIndent()


}// PythonExperimentalDataWriter{} final
