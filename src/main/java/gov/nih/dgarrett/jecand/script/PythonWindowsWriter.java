/*
 * Writes the window section of a generated Python-style layout script as nested maps and lists.
 * writeScript first calls updateLinkedWindows to turn the linked-group trees into the windowViews
 * map (window name to linked names) and the fully2Partially map, then writes one map per window
 * through writeWindow. Each window holds the views of its linked groups (writeViewOnWindow, then
 * writeWindowContent, or writeDefaultContent when a group has no stored views), followed by its
 * global views, whose Name-PeakPick split pane carries the assign peak table and the stacked user
 * tables and plots. State is shared across these calls: Table views raise maxDimCount and fill
 * axisObserved, which the assign peak table reads later, and isInterpolatorRequired caches one
 * view's peak-refine nodes for writeInterpolator and writeContourAveByProject. Text goes to the
 * inherited writer, either directly or through the PythonTreeNodes helper, which must share that
 * writer.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.dialog.ExpSeriesStudyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpolatePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.SeriesOfSeriesPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds configuration given through the setters (fullyLinked, partiallyLinked, windowsNode,
 * linkedNode, titleAppend, studyName) plus per-run state that writeScript resets or rebuilds.
 * writeScript returns without output until windowsNode, fullyLinked and partiallyLinked are all
 * set.
 */
public class PythonWindowsWriter extends ScriptFromNodeList implements ScriptWriter<NamedNode[]>, LinkedPropertyWriter,WithDebugLevel
{
	/**
	 * Source of the tree lookups (file, study, experiment and property nodes); taken once from
	 * Main in the constructor.
	 */
	protected MasterModel masterModel = null;
	/**
	 * Maps a fully linked name to its experiment nodes. The first node of a list stands for the
	 * whole group in getAssignerNode and defaultCanvasViewNode, while the table collectors such as
	 * getAssignTablesUsed scan every node of every list.
	 */
	protected HashMap<String, List<NamedNode>> fullyLinked = null;
	/**
	 * Distinct axis names seen in assigner axisOnTable arrays while Table views were written, in
	 * first-seen order; updateAxisOnColumns keeps only these names in the assign peak table.
	 * Cleared at the start of each writeScript.
	 */
	protected ArrayList<String> axisObserved = new ArrayList<String>();
	/**
	 * Largest axisOnTable length seen in the current writeScript run. It picks the child of the
	 * Name-PeakPick node's 'maxDimCount' node and sets how many peakPosition and deviation maps
	 * are written. Zero means no Table peak position has been written yet, and
	 * writeNamePeakPickContent then writes nothing.
	 */
	protected int maxDimCount = 0;
	/**
	 * Maps a partially linked name to the fully linked names it groups. Its keys are written as
	 * the linkedName list of every table and plot, and updateLinkedWindows builds fully2Partially
	 * from it.
	 */
	protected HashMap<String, List<String>> partiallyLinked = null;	
	/**
	 * Maps a fully linked name to the partially linked group holding it; rebuilt by
	 * updateLinkedWindows. writeWindowContent and writeDefaultContent use the group name in view
	 * names and fall back to the fully linked name when there is no entry.
	 */
	protected HashMap<String, String> fully2Partially = new HashMap<String, String>();

	
	/**
	 * Maps the node name of a Full2DSplitCanvas view in the Bottom or Right panel to the linked
	 * name owning it; filled by updateLinkedWindows. writeWindowContent looks up the top view's
	 * node name here to find the linked name of its bottom half. updateLinkedWindows adds to it
	 * but does not clear it.
	 */
	HashMap<String, String> windowView2BottomPanel = new HashMap<String,String>();
	
	
	//Keys are the window names; values are lists of linked names.
	protected HashMap<String, List<String>> windowViews = new HashMap<String, List<String>>();	
	
	/**
	 * Node whose children are the window nodes looked up by name in writeWindow. Its nearest
	 * 'Properties' ancestor supplies the series list name and the table property nodes read by the
	 * table and plot writers.
	 */
	protected NamedNode windowsNode = null;
	/**
	 * Peak-refine nodes of the view last passed to isInterpolatorRequired, which resets all five
	 * on each call. writeWindowContent and writeDefaultContent read volumeSelectorNode for the
	 * volume sizes, and writeInterpolator and writeContourAveByProject read the others, so that
	 * call must come first for the same view.
	 */
	protected NamedNode volumeSelectorNode = null;
	protected NamedNode forAllNode = null;
	/**
	 * Has one child per project name; isInterpolatorRequired sets it to null when it has no
	 * children, so an empty node counts as absent everywhere.
	 */
	protected NamedNode byProjectNode = null;
	/**
	 * The initial node serves the first project and the ensuing node every later one, and only
	 * when byProjectNode is absent.
	 */
	protected NamedNode initInterpNode = null;
	protected NamedNode ensuingInterpNode = null;
	/**
	 * When set, written as the studyName entry of every window map.
	 */
	protected String studyName = null;
	/**
	 * Has one child per linked name, fully or partially linked, each optionally holding a
	 * windowViews node. updateLinkedWindows and writeViewOnWindow dereference it, so it must be
	 * set before writeScript.
	 */
	protected NamedNode linkedNode = null;
	/**
	 * Appended both to each window title and to the 'Canvas' frame name that tables and plots
	 * refer to, so the two stay in step: 'X' gives the title 'CanvasX' for window 'Canvas' and the
	 * canvasFrame 'CanvasX'.
	 */
	protected String titleAppend = null;
	
	/**
	 * Writes the formatted keys, values and list headers. setWriter and setHelper keep it on the
	 * same Writer as the direct writer.write calls, since both kinds of output interleave in one
	 * stream.
	 */
	protected PythonTreeNodes helper;	
	/**
	 * Number of spaces before the 'windows' list header; window maps sit one indent increment
	 * deeper.
	 */
	protected int indent = 6;
	
	/**
	 * The helper is created before any writer exists, so setWriter must be called later to attach
	 * both to the same Writer.
	 */
	public PythonWindowsWriter()
	{
		masterModel = Main.getMasterModel();
		setHelper(new PythonTreeNodes());	
	}
	
	/**
	 * Writes the peakPosition list of a Table view from the Assigner of the linked group's first
	 * experiment: one map per axisOnTable entry with its name, the format string from
	 * axisFormatString and the fixed units 'PPM'. As side effects it raises maxDimCount and adds
	 * unseen axis names to axisObserved, both read later in the same run by
	 * writeNamePeakPickContent. A linked name absent from fullyLinked makes getAssignerNode throw
	 * NullPointerException; an experiment without an Assigner writes nothing.
	 */
	public void writeDefaultPeakPosition(
			String linkedName,
			String prefix)
	throws IOException
	{
		if (null == linkedName)
			return;
			
		NamedNode assignerNode = getAssignerNode(linkedName);
		if (null == assignerNode)
			return;
			
		// Both lookups throw NullPointerException when the Assigner lacks 'axisOnTable' or
		// 'axisFormatString', rather than returning null.
		String[] axisOnTable = assignerAxisOnTable(assignerNode, linkedName);
		
		HashMap<String, String> axisFormatString = assignerAxisFormatString(assignerNode, linkedName);
		
		if ((null == axisOnTable) || (null == axisFormatString)) return;
		
		// Example: an earlier table had 2 axes and this assigner lists {'1HN','15N','13C'}, so
		// maxDimCount becomes 3 and the Name-PeakPick child '3' is used later.
		if (axisOnTable.length > maxDimCount)
			maxDimCount = axisOnTable.length;
			
		String axisFormat = null;
		// Each axis map opens one indent increment deeper than the list header, and its entries
		// sit two more spaces in.
		String newPrefix = prefix + toSpaces(getIndentIncr());
		String prefix1 = newPrefix + "  ";
		
		
		//peakPosition : [
		helper.writePythonListHeader("peakPosition", prefix);
		
		for (int i=0; i<axisOnTable.length; i++)
		{
			
			// axisObserved gathers axes across all linked groups of the run, each name once.
			if (!axisObserved.contains(axisOnTable[i]))
				axisObserved.add(axisOnTable[i]);
											
			axisFormat = axisFormatString.get(axisOnTable[i]);
			
			//{ name : '1HN',
			helper.writePythonHeaderMapInList("setProperty.name", axisOnTable[i], newPrefix);
			
			//formatString : " 7.4f",
			helper.writePythonValueInMap("setProperty.formatString", axisFormatString.get(axisOnTable[i]), prefix1);
			
			//units  : "PPM",
			helper.writePythonValueInMap("setProperty.units", "PPM", prefix1);
			
			writer.write(newPrefix + "}");		
			// A comma follows every map but the last; with three axes the closers are '},', '},'
			// and '}'.
			if (i + 1 < axisOnTable.length)
				writer.write(",");	
			helper.writeLineSeparator();
		}	
		// The list ends with '],' because more entries of the view map follow.
		writer.write(prefix + "],");
		helper.writeLineSeparator();	
	}
	
	/**
	 * Writes one interpolate map, keyed by interpolateScope (a project name or
	 * 'interpolateForAllProjects'), that configures a ContourAverageInterpolater whose
	 * ContourLevelSelector has four properties, each paired with a dynamic variable tied to the
	 * project name. Values come first from interpNode, then from the view's interpolate
	 * properties, then from fixed defaults.
	 */
	public void writeContourAverage(
			NamedNode viewNode,
			NamedNode interpNode,
			String windowName,
			String interpolateScope,
			String prefix4)
	throws IOException
	{
		// interpNode may be null; the view node then supplies all values.
		if ((null == viewNode) || (null == windowName)) return;
		
		// The casts require 'numberSelected' and 'interpolatedNumberSelected' to be stored as
		// Integer and the two center properties as Double; another type throws ClassCastException.
		Integer numbSel = null;
		if ((null != interpNode) && interpNode.hasProperty("numberSelected"))
			numbSel = (Integer) interpNode.getProperty("numberSelected");
			
		if ((null == numbSel) && viewNode.hasProperty("interpolatedNumberSelected"))
			numbSel = (Integer) viewNode.getProperty("interpolatedNumberSelected");
			
		// Absent or out-of-range counts fall back to 3: 0 or 1000 gives 3, while 5 is kept.
		if ((null == numbSel) || (numbSel<1) || (numbSel>999))
			numbSel = 3;
			
		Double centerSel = null;
		if ((null != interpNode) && interpNode.hasProperty("centerOfSelection"))
			centerSel = (Double) interpNode.getProperty("centerOfSelection");
			
		if ((null == centerSel) && viewNode.hasProperty("interpolateCenterOfSelection"))
			centerSel = (Double) viewNode.getProperty("interpolateCenterOfSelection");
			
		// The center must lie in 0.0 to 1.0; 1.2, -0.1 or a missing value gives 0.5.
		if ((null == centerSel) || (centerSel<0.0) || (centerSel>1.0))
			centerSel = 0.5;
			
		//##########interpolate#############
		//# Defines interpolate Object used by refine
		writer.write(prefix4 + "# Defines interpolate Object used by refine");
		helper.writeLineSeparator();
		// The key goes through the helper's width format string, the same one the other key lines
		// here use, and is followed by ' : {'.
		String frmt = prefix4 + getWidthFrmt() + " : {";
		writer.write(String.format(frmt, toQuoted(interpolateScope)));
		helper.writeLineSeparator();	
		// Entries of the interpolate map sit one indent increment deeper than its key; the nested
		// list and maps below each step in by two spaces, as the trailing counts note.
		String prefix5 = prefix4 + toSpaces(helper.getIndentIncr());
		//objectName : 'ContourAveragedPosition',
		helper.writePythonValueInMap("objectName", "ContourAveragedPosition", prefix5);	
	
		//className  : 'ContourAverageInterpolater',
		helper.writePythonValueInMap("className", "ContourAverageInterpolater", prefix5);
		String prefix6 = prefix5 + "  ";		//  2
		String prefix7 = prefix6 + "  ";		//  4
		
		//properties : [
		helper.writePythonListHeader("properties", prefix5);
		
		//{ name  : 'contourSelector',
		helper.writePythonHeaderMapInList("name", "contourSelector", prefix6);
		
		//objectName : 'ContourLevelSelector',
		helper.writePythonValueInMap("objectName", "ContourLevelSelector", prefix7);
		
		String prefix8 = prefix7 + "  ";	//  6
		// Property maps open at prefix8 and their entries sit at prefix9. Each dynamic entry spans
		// two lines: the helper call writes the list's opening element without closing it, and a
		// direct write then adds, after 18 spaces of padding, the project-name variable and the
		// closing bracket.
		String prefix9 = prefix8 + "  ";	//  8
		
		//properties : [
		helper.writePythonListHeader("properties", prefix7);
		
		//name: 'maxWidthSelected',
		helper.writePythonHeaderMapInList("name", "maxWidthSelected", prefix8);
		
		//value: 3,
		helper.writePythonValueInMap("value", numbSel, prefix9);
		
		//dynamicProperty : [ 'maxWidthSelected_',
		helper.writePythonValueInMap("dynamicProperty.int", "[ \"maxWidthSelected_\"", false, prefix9);
		
		//projectName'],
		writer.write(prefix9 + toSpaces(18) + "\"useVariable.Property.projectName\" ],");
		helper.writeLineSeparator();
		
		// },{
		writer.write(prefix8 + "},");
		helper.writeLineSeparator();
		
		//name: 'centerOfSelection',
		helper.writePythonHeaderMapInList("name", "centerOfSelection", prefix8);
		
		//value: .5,
		helper.writePythonValueInMap("value", centerSel, prefix9);
		
		//dynamicProperty : [ 'centerOfSelection_',
		helper.writePythonValueInMap("dynamicProperty.double", "[ \"centerOfSelection_\"", false, prefix9);
		
		//projectName'],
		writer.write(prefix9 + toSpaces(18) + "\"useVariable.Property.projectName\" ],");
		helper.writeLineSeparator();
		
		//},{
		writer.write(prefix8 + "},");
		// The two level selections below start as None and use dynamicArray.int rather than the
		// single-valued dynamicProperty entries above.
		helper.writeLineSeparator();
		
		//name: 'selectPositiveLevels',
		helper.writePythonHeaderMapInList("name", "selectPositiveLevels", prefix8);
		
		//value: None,
		helper.writePythonValueInMap("value", "None", false, prefix9);
		
		//dynamicArray : [ 'selectPositiveLevels_',
		helper.writePythonValueInMap("dynamicArray.int", "[ \"selectPositiveLevels_\"", false, prefix9);
		
		//projectName'],
		writer.write(prefix9 + toSpaces(18) + "\"useVariable.Property.projectName\" ],");
		helper.writeLineSeparator();
		
		//},{
		writer.write(prefix8 + "},");
		helper.writeLineSeparator();
		
		//name: 'selectNegativeLevels',
		helper.writePythonHeaderMapInList("name", "selectNegativeLevels", prefix8);
		
		//value: None,
		helper.writePythonValueInMap("value", "None", false, prefix9);
		
		//dynamicArray : [ 'selectNegativeLevels_',
		helper.writePythonValueInMap("dynamicArray.int", "[ \"selectNegativeLevels_\"", false, prefix9);
		
		//projectName'],
		writer.write(prefix9 + toSpaces(18) + "\"useVariable.Property.projectName\" ],");
		helper.writeLineSeparator();
		
		// },
		writer.write(prefix8 + "},");
		// Closes, in reverse order of opening, the selector's property list, the contourSelector
		// map, the properties list and the interpolate map, each with a trailing comma.
		helper.writeLineSeparator();
		
		//]
		writer.write(prefix7 + "],");
		helper.writeLineSeparator(); 
		
		//},
		writer.write(prefix6 + "},");
		helper.writeLineSeparator();
		
		//			]
		writer.write(prefix5 + "],");
		helper.writeLineSeparator();
		
		//		},
		writer.write(prefix4 + "}, # end for 'interpolate'");
		helper.writeLineSeparator(); 		
	}
	
	/**
	 * Writes the propogateByProject map: a key for each project whose successor reuses its
	 * position. Example: projects {A,B,C} with useSamePosition {false,true,true} give A: True and
	 * B: True; the last project is never a key. Null or mismatched arrays write nothing, not even
	 * the map header.
	 */
	public void  writePropogateByProject(
		String[] projects,	
		boolean[] useSamePosition,	
		String prefix)
	throws IOException
	{
		if ((null==projects) || (null==useSamePosition) || (projects.length != useSamePosition.length))
			return;
		
		//# Defines propogateByProject for projects i-1 to samePosition
		writer.write(prefix + "# Defines propogateByProject for projects i-1 to samePosition");
		helper.writeLineSeparator();
		String frmt = prefix + getWidthFrmt() + " : {";
		writer.write(String.format(frmt, toQuoted("propogateByProject")));
		helper.writeLineSeparator();		
		String prefix2 = prefix + toSpaces(helper.getIndentIncr());
		
		// The loop stops one short because key i is decided by flag i+1.
		for (int i = 0; i < projects.length - 1; i++)
		{
			if (useSamePosition[i+1])
				helper.writePythonValueInMap(projects[i], Boolean.TRUE, prefix2);
		}
		
		//		},
		writer.write(prefix + "}, # end for 'propogateByProject'");
		helper.writeLineSeparator();		
	}
		
	/**
	 * Writes the refineByProject map with None for each project from index 1 on that reuses its
	 * predecessor's position; index 0 is skipped because it has no predecessor. With the example
	 * above it writes B: None and C: None.
	 */
	public void writeRefineSamePos(
		String[] projects,	
		boolean[] useSamePosition,	
		String prefix)
	throws IOException
	{
		if ((null==projects) || (null==useSamePosition) || (projects.length != useSamePosition.length))
			return;
		
		// # Defines samePosition w/ refine as None for each project
		writer.write(prefix + "# Defines samePosition w/ refine as None for each project");
		helper.writeLineSeparator();
		
		String frmt = prefix + getWidthFrmt() + " : {";
		writer.write(String.format(frmt, toQuoted("refineByProject")));
		helper.writeLineSeparator();			
		String prefix2 = prefix + toSpaces(helper.getIndentIncr());
		
		for (int i = 1; i < projects.length; i++)
		{
			if (useSamePosition[i])
				helper.writePythonValueInMap(projects[i], "None", false, prefix2);
		}
		
		writer.write(prefix + "}, # end for 'refineByProject'");
		helper.writeLineSeparator();	
	}
		
	/**
	 * Writes the interpolateByProject map with one writeContourAverage entry, keyed by project
	 * name, for each project flagged in useContourAverage. A project's interpolate node is chosen
	 * as in writeInterpolator: its 'interpolate' child under byProjectNode, otherwise
	 * initInterpNode for index 0 and ensuingInterpNode for the rest; with neither source, the view
	 * node and defaults supply the values.
	 */
	public void writeContourAveByProject(
			NamedNode viewNode,
			String windowName,
			String[] projects,
			boolean[] useContourAverage,
			String prefix)
	throws IOException
	{
		if ((null==projects) || (null==useContourAverage) || (projects.length != useContourAverage.length))
			return;
			
		//# Defines samePosition w/ refine as None for each project
		writer.write(prefix + "# Defines samePosition w/ refine as None for each project");
		helper.writeLineSeparator();		
		String frmt = prefix + getWidthFrmt() + " : {";
		writer.write(String.format(frmt, toQuoted("interpolateByProject")));
		helper.writeLineSeparator();	
		String prefix2 = prefix + toSpaces(helper.getIndentIncr());
		NamedNode interpNode = null;
		NamedNode forProjectNode = null;
		
		for (int i = 0; i < projects.length; i++)
		{
			if (useContourAverage[i])
			{
				//#####interpolation not SamePosition
				interpNode = null;
				forProjectNode = null;
				
				if (null != byProjectNode)
				{
					forProjectNode = byProjectNode.getChildWithName(projects[i]);
					if (null != forProjectNode)
						interpNode = forProjectNode.getChildWithName("interpolate");
				}
				else if ((null != initInterpNode) && (null != ensuingInterpNode))
				{
					// Reached only when both the initial and ensuing nodes exist; the first
					// project takes the initial one.
					if (0 == i)
						interpNode = initInterpNode;
					else
						interpNode = ensuingInterpNode;
				}
				writeContourAverage(viewNode, interpNode, windowName, projects[i], prefix2);
			}
		}
		
		//	},
		writer.write(prefix + "}, # end for 'interpolateByProject'");
		helper.writeLineSeparator();	
	}
	
	/**
	 * 
	 * @param viewNode
	 * @param windowName
	 * @param prefix
	 * @throws IOException
	 */
	public void writeInterpolator(		
		NamedNode viewNode,
		String windowName,
		String prefix)
	throws IOException
	{
		// Writes the interpolation entries of a Full2DActions map. The for-all interpolate name
		// decides first, falling back to the view's 'peakInterpolater' property; when it is
		// 'contour average' in any case, an interpolateForAllProjects map is written. Per-project
		// entries follow only when byProject nodes or both initial and ensuing nodes exist. The
		// cached peak-refine fields must come from isInterpolatorRequired on this same view.
		if ((null == viewNode) || (null == windowName)) return;
		
		String interpName = null;
		NamedNode interpNode = null;
		
		if (null != forAllNode)
		{
			interpNode = forAllNode.getChildWithName("interpolate");
			
			if (null != interpNode)
				interpName = (String) interpNode.getProperty("name");
		}
		if (null == interpName)
			interpName = (String) viewNode.getProperty("peakInterpolater");
		// When the name came from the view property, interpNode is null or has no name, so
		// writeContourAverage reads the view's own interpolate settings.
		if ((null != interpName) && interpName.toLowerCase().equals("contour average"))
		{
			writeContourAverage(viewNode, interpNode, windowName, "interpolateForAllProjects", prefix);
		}
		
		// An empty byProject node was already set to null by isInterpolatorRequired, so it counts
		// as absent here.
		if ((null != byProjectNode) || ((null != initInterpNode) && (null != ensuingInterpNode)))
		{
			boolean[] useSamePosition = null;
			boolean[] useContourAverage = null;
			boolean requireSamePosition = false;
			boolean requireContourAverage = false;
			
			//Mark useSamePosition[i] true where the interpolate of projects[i] is 'same position'
			//Mark useContourAverage[i] true where the interpolate of projects[i] is 'contour average'
			String[] projects = (String[]) viewNode.getProperties("projects");
			
			// Without a 'projects' property no per-project map is written.
			if (null != projects)
			{
				useSamePosition = new boolean[projects.length];
				useContourAverage = new boolean[projects.length];
				for (int i = 0; i < projects.length ; i ++)
				{
					useSamePosition[i] = false;
					useContourAverage[i] = false;
				}
				//####interpolate
				NamedNode forProjectNode = null;
				for (int i = 0; i < projects.length; i++)
				{
					interpNode = null;
					interpName = null;
					// Selects the same interpolate node as writeContourAveByProject, so the flags
					// set here match the nodes used when writing.
					if (null != byProjectNode)
					{
						forProjectNode = byProjectNode.getChildWithName(projects[i]);
						if (null != forProjectNode)
							interpNode = forProjectNode.getChildWithName("interpolate");
					}	
					else
					{
						if (0 == i)
							interpNode = initInterpNode;
						else
							interpNode = ensuingInterpNode;
					}
					if (null != interpNode)
						interpName = (String) interpNode.getProperty("name");			
					if (null != interpName)
					{
						// Example: projects {A,B,C} with initial 'Contour Average' and ensuing
						// 'Same Position' give useContourAverage {true,false,false} and
						// useSamePosition {false,true,true}. 'same position' on the first project
						// is not taken; that name is then compared with 'contour average' instead.
						if ((i > 0) && interpName.toLowerCase().equals("same position"))
						{
							requireSamePosition = true;
							useSamePosition[i] = true;
						}
						else if (interpName.toLowerCase().equals("contour average"))
						{
							requireContourAverage = true;
							useContourAverage[i] = true;
						}
					}
				}	
				// propogateByProject and refineByProject are written together from the same flags;
				// interpolateByProject follows them.
				if (requireSamePosition)
				{
					writePropogateByProject(projects, useSamePosition, prefix);
					writeRefineSamePos(projects, useSamePosition, prefix);
				}
				if (requireContourAverage)
				{
					writeContourAveByProject(viewNode, windowName, projects, useContourAverage, prefix);
				}
			}
		}
	}

	/**
	 * Writes a Full2DCanvas with its view, events and actions objects.
	 *         
	 *calls writeInterpolator()
	 */
	public void writeViewEventsActions(
		NamedNode viewNode,
		String linkedName,
		String windowName,
		String parentVarName,
		boolean useSubsetView,
		int subsetViewExpID,
		boolean requiresInterpolator,
		boolean useAveragePosition,
		Integer sizeOnPlane,
		Integer sizePerp,
		boolean singleExperiment,
		String prefix)
	throws IOException
	{
		// Writes one Full2DCanvas map with a parentVarName and an objects list holding Full2DView,
		// Full2DEvents and Full2DActions maps; the optional subset, average-position, volume-size
		// and interpolator settings all go into the Full2DActions map. The split canvas calls this
		// twice, with 'topCanvas' and 'bottomCanvas', and the plain canvas once with 'canvas'.
		if ((null == viewNode) || (null == windowName)) return;
		
		String prefix2 = prefix + "  ";
		
		//displays 'Canvas' window
		//view: { className : 'Full2DCanvas',       //name of the java class
		helper.writePythonHeaderMapInList("className", "Full2DCanvas", prefix);
		
		//parentVarName : 'canvasPane'},
		helper.writePythonValueInMap("parentVarName", parentVarName, prefix2);
		
		// A null linkedName leaves the entry out; the split canvas passes a useVariable reference
		// rather than a literal name.
		if (null != linkedName)
		{
			helper.writePythonValueInMap("linkedName", linkedName, prefix2);
		}
		// The objects sit one indent increment deeper than the canvas entries, and their own
		// entries two spaces further in.
		String prefix3 = prefix2 + toSpaces(helper.getIndentIncr());
		String prefix4 = prefix3 + "  ";
		//			objects : [ 
		helper.writePythonListHeader("objects", prefix2);
		
		//			{ className : 'Full2DView',          //name of the java class
		helper.writePythonHeaderMapInList("className", "Full2DView", prefix3);
		//parentVarName : 'canvas' },
		helper.writePythonValueInMap("parentVarName", "canvas", prefix4);
		
		//		},
		writer.write(prefix3 + "},");
		helper.writeLineSeparator();
		
		//{ className : 'Full2DEvents',        //name of the java class
		helper.writePythonHeaderMapInList("className", "Full2DEvents", prefix3);
		
		//parentVarName : 'events' },
		helper.writePythonValueInMap("parentVarName", "events", prefix4);
		
		//		},
		writer.write(prefix3 + "},");
		helper.writeLineSeparator();
		
		//{ className : 'Full2DActions',       //name of the java class
		helper.writePythonHeaderMapInList("className", "Full2DActions", prefix3);
		//parentVarName : 'actions' 
		helper.writePythonValueInMap("parentVarName", "actions", prefix4);
		
		// subsetViewExpID is written only together with useSubsetView, so the -1 passed by
		// writeDefaultContent never appears.
		if (useSubsetView)
		{
			//useSubsetView : true,
			helper.writePythonValueInMap("useSubsetView", Boolean.valueOf(useSubsetView), prefix4);
			
			//subsetViewExpID : 1          //actually numeric: sequence number in SUBSET STUDY !!!
			helper.writePythonValueInMap("subsetViewExpID", Integer.valueOf(subsetViewExpID), prefix4);
		}
		
		if (useAveragePosition)
		{
			//useAveragePosition : true,   //render scatter plot
			helper.writePythonValueInMap("useAveragePosition", Boolean.valueOf(useAveragePosition), prefix4);
		}
		
		// Null sizes are left out; both come from the matrix volume selector node or the view's
		// MatrixVolumeSelector properties.
		if (null != sizePerp)
		{
			//sizePerp : '6',              //FIXME:: default values?
			helper.writePythonValueInMap("sizePerp", sizePerp, prefix4);
		}

		if (null != sizeOnPlane)
		{
			//sizeOnPlane : '37'
			helper.writePythonValueInMap("sizeOnPlane", sizeOnPlane, prefix4);
		}
		
		// The interpolator maps are nested inside the Full2DActions map, at its entry indent.
		if (requiresInterpolator)
			writeInterpolator(viewNode, windowName, prefix4);	
		
		
		// Closes the Full2DActions map, the objects list and the canvas map, in that order.
		writer.write(prefix3 + "}, # end for 'Full2DActions'");
		helper.writeLineSeparator();	
				
		writer.write(prefix2 + "],");
		helper.writeLineSeparator();
		
		writer.write(prefix + "}, # end for 'className' : 'Full2DCanvas'");
		helper.writeLineSeparator();	
	}
	
	/**
	 * Resets and caches the peak refine nodes of viewNode.
	 * 
	 * @param viewNode
	 * @return true if an interpolator or volume selector must be written
	 */
	protected boolean isInterpolatorRequired(NamedNode viewNode)
	{
		
		// The cached nodes are cleared before anything else, including the null-view return, so
		// nodes of an earlier view never carry over.
		forAllNode = null;
		byProjectNode = null;
		initInterpNode = null;
		ensuingInterpNode = null;
		volumeSelectorNode = null;
		
		if (null == viewNode)
			return false;
			
		NamedNode interpolateNode = null;
		String[] projects = (String[]) viewNode.getProperties("projects");
		
		// Checks run in order and return at the first match: a named for-all interpolate; a volume
		// selector with both sizes; any project under byProject with an interpolate child;
		// otherwise the initial and ensuing names; last the view's 'peakInterpolater' property.
		NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
		
		if (null != peakRefineNode)
		{
			forAllNode = peakRefineNode.getChildWithName("forAllProjects");
			byProjectNode = peakRefineNode.getChildWithName("byProject");
			
			//no projectName
			if ((null != byProjectNode) && (0 == byProjectNode.getChildCount()))
				byProjectNode = null;
				
			initInterpNode = peakRefineNode.getChildWithName("initialInterpolate");
			
			ensuingInterpNode = peakRefineNode.getChildWithName("ensuingInterpolate");
			
			if (null != forAllNode)
			{
				interpolateNode = forAllNode.getChildWithName("interpolate");
				volumeSelectorNode = forAllNode.getChildWithName("matrixVolumeSelector");
			}
			
			if (null != interpolateNode)
			{
				if (interpolateNode.hasProperty("name"))
					return true;
			}
			if (null != volumeSelectorNode)
			{
				// Both sizes must be present here; writeWindowContent still writes whichever one
				// is set.
				if (volumeSelectorNode.hasProperty("sizePerp") && volumeSelectorNode.hasProperty("sizeOnPlane"))
					return true;
			}
			// When byProject exists but no listed project has an interpolate child, control falls
			// through to the view-property check at the end.
			if ((null != projects) && (projects.length > 0) && (null != byProjectNode))
			{
				//Check each forProjectNode having 'interpolate'
				interpolateNode = null;
				for (int i = 0; i < projects.length; i++)
				{
					NamedNode forProjectNode = byProjectNode.getChildWithName(projects[i]);
					
					if (null != forProjectNode)
						interpolateNode = forProjectNode.getChildWithName("interpolate");
						
					if (null != interpolateNode)
						return true;	
				}
			}	
			else if ((null != projects) && (projects.length > 0)&& (null != initInterpNode) && (null != ensuingInterpNode))
			{
				// This branch returns directly, without consulting 'peakInterpolater': true when
				// either name differs from '3 Point Parabola' (case-sensitive here). Example:
				// initial '3 Point Parabola' with ensuing 'Contour Average' gives true; initial '3
				// Point Parabola' with no ensuing name gives false.
				String initName = (String) initInterpNode.getProperty("name");
				
				String ensuingName = (String) ensuingInterpNode.getProperty("name");
				
				return (((null != initName) && !initName.equals("3 Point Parabola")) ||
					((null != ensuingName) && !ensuingName.equals("3 Point Parabola")));
			}	
		}		
		// Only a view-level interpolater other than '3 point parabola', compared lower-cased,
		// requires one; a missing property gives false.
		String peakInterpolater = (String) viewNode.getProperty("peakInterpolater");
		return (	(null != peakInterpolater) &&
					!peakInterpolater.toLowerCase().equals("3 point parabola"));
	}
	
	/**
	 * 
	 * @param allProjects
	 * @param studyNode
	 * @return the projects whose experiment node has displayEnabled set;
	 *         allProjects if it is empty or studyNode is null
	 */
	protected String[] displayedProjects(
		String[] allProjects,
		NamedNode studyNode)
	{
		// Keeps the input order and passes the 'Seq-' and 'Sym-' prefixes to getExpNode for each
		// project; a project without an experiment node is dropped, so the result can be empty
		// even when allProjects is not.
		if ((null != allProjects) && (0 != allProjects.length) && (null != studyNode))
		{
			String[] cmprPrefixes = {"Seq-", "Sym-"};
			ArrayList<String> list = new ArrayList<String>(10);
			NamedNode expNode;
			
			for (String projectName : allProjects)
			{	
				expNode = masterModel.getExpNode(projectName, studyNode, cmprPrefixes);
				if ((null != expNode) && expNode.getBooleanMetaData("displayEnabled", false))
					list.add(projectName);
			}
			return list.toArray(new String[list.size()]);
		}
		
		return allProjects;
	}
	
	/**
	 * 
	 * @param listHeaderName
	 * @param allProjects
	 * @param studyNode
	 * @param prefix
	 * @throws IOException
	 */
	public void writeProjectNames(
		String listHeaderName,
		String[] allProjects,
		NamedNode studyNode,
		String prefix)
	throws IOException
	{
		// Writes 'listHeaderName : [' followed by the quoted projects that displayedProjects
		// keeps, two per line, with continuation lines indented 31 spaces beyond prefix. Example
		// with five names: 'a','b', then 'c','d', then 'e' ],. An empty result gives '[ ],'.
		// allProjects must not be null, because projects.length is read; a null studyNode writes
		// the names unfiltered.
		String[] projects = displayedProjects(allProjects, studyNode);
	
		//FIXME??? calculate?
		String newPrefix = prefix + toSpaces(31);
		
		//			[
		String frmt = prefix + getWidthFrmt() + " : [" ;
		writer.write(String.format(frmt, toQuoted(listHeaderName)));
		
		int indx=0;
		for (indx=0; indx<projects.length; indx++)
		{
			writer.write(toQuoted(projects[indx]));
			if (indx + 1 < projects.length)
			{
				writer.write(",");
				// A break follows every second name but never the last, which takes the closing
				// bracket instead.
				if (0 == (indx+1) % 2)
				{
					helper.writeLineSeparator();
					writer.write(newPrefix);
				}
			}
			else
			{
				writer.write(" ],");
				helper.writeLineSeparator();
			}
		}
		if (0 == projects.length)
		{
			writer.write(" ],");
			helper.writeLineSeparator();
		}
	}
	
	public void writeWindowContent(
		NamedNode viewNode,
		String linkedName,
		String windowName,
		boolean singleExperiment,
		String prefix)
	throws IOException
	{
		// Writes the map for one stored view of a window: class, names, auto zoom and project
		// lists; for Canvas windows the nested canvas objects when anything needs configuring; for
		// Table windows the grid flag and peak positions. A view without a 'viewName' or 'type'
		// property writes nothing.
		if ((null == viewNode) || (null == linkedName) || (null == windowName)) return;
		
		String viewName = (String) viewNode.getProperty("viewName");
		String className = (String) viewNode.getProperty("type");
		if ((null == className) || (null == viewName)) return;
		
		NamedNode studyNode = masterModel.getRootStudyNode(viewNode);
		
		// Example: fully linked 'a' in partially linked group 'G' with view name 'ViewPeaks' gives
		// 'G.ViewPeaks'; without a group it is 'a.ViewPeaks'.
		String partiallyLinkedName = fully2Partially.get(linkedName);
		if (null == partiallyLinkedName)
			partiallyLinkedName = linkedName;
			
		String name = partiallyLinkedName + "." + viewName;
		
		//	view: { className : 'Full2DCanvas' , //or 'TableView', 'Full3DView', 'Full3DVeiw@omit
		boolean usingSplitCanvas = className.equals("Full2DSplitCanvas");
		
		// The view's grandparent, the owner of its windowViews node, is tested as a
		// series-of-series node; it is kept only in subset view and set to null otherwise.
		NamedNode sosNode = (NamedNode) viewNode.getParent().getParent();
		boolean useAveragePosition = false;
		boolean useSubsetView = PythonLinkedGroupWriter.usingSubsetView(sosNode);
		int subsetViewExpID = -1;
		if (useSubsetView)
		{
			// In subset view 'subsetViewExpID' must be present as an Integer, since unboxing a
			// null throws NullPointerException.
			int num = (Integer) sosNode.getProperty("subsetViewExpID");
			subsetViewExpID = num;
			if (sosNode.hasProperty("useAveragePosition"))
				useAveragePosition = sosNode.getBooleanProperty("useAveragePosition", false);
		}
		else
		{
			sosNode = null;
			useAveragePosition = PeakInterpolatePanel.usingAveragePosition(viewNode);
		}
		
		Integer sizePerp = null;
		Integer sizeOnPlane = null;
	
		// Must run before volumeSelectorNode is read below and before writeInterpolator runs,
		// since it refreshes the cached peak-refine nodes for this view.
		boolean requiresInterpolator = isInterpolatorRequired(viewNode);
		if (null != volumeSelectorNode)
		{
			sizePerp = (Integer) volumeSelectorNode.getProperty("sizePerp");
			sizeOnPlane = (Integer) volumeSelectorNode.getProperty("sizeOnPlane");
		}
		else
		{
			sizePerp = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizePerp");
			sizeOnPlane = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizeOnPlane");
		}
		
		// Auto zoom defaults to enabled when the view has no 'autoZoomEnabled' metadata.
		boolean autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled", true);
		
		String bottomLinkedName = null;
		String panel = (String) viewNode.getProperty("panel");
		
		// A split canvas is written once, from its top or left view: views in the Bottom or Right
		// panel return here, and a top view with no recorded bottom linked name writes nothing.
		// The lookup key is this view node's own name, which matches a bottom view node of the
		// same name recorded by updateLinkedWindows.
		if (usingSplitCanvas)
		{
			if ((panel != null) && (panel.equals("Bottom") || panel.equals("Right")))
				return;
			else
				bottomLinkedName = windowView2BottomPanel.get(viewNode.getName());
				
			if (null == bottomLinkedName)
				return;
		}
		
		String newPrefix = prefix + "  ";
		
		//{ className : 'Full2DSplitCanvas', //or 'TableView', 'Full3DView', 'Full3DVeiw@omit
		helper.writePythonHeaderMapInList("className", className, prefix);
		
		// The split canvas stores its divider settings and both linked names as variables that the
		// SplitPane and the two Full2DCanvas objects below refer to through useVariable.
		if (usingSplitCanvas)
		{
			//setVariable : {
			//dividerLocation : Gui.IntegerRef(230),
			Integer location = (Integer)viewNode.getProperty("dividerLocation");
			if (null != location)
				helper.writePythonValueInMap("setVariable.dividerLocation", location, newPrefix);
				
			//orientation : Gui.IntegerRef('Horizontal'),
			Integer orientation = (Integer)viewNode.getProperty("dividerOrientation");
			if (null != orientation)
				helper.writePythonValueInMap("setVariable.orientation", orientation, newPrefix);
				
			//top : { linkedName : ... },
			helper.writePythonValueInMap("linkedName", partiallyLinkedName, newPrefix);
			helper.writePythonValueInMap("setVariable.top.linkedName", linkedName, newPrefix);
			
			//bottom : { linkedName : ... },
			helper.writePythonValueInMap("setVariable.bottom.linkedName", bottomLinkedName, newPrefix);
		}
		else
		{
		
			//name  : 'CHARMm.ViewPeaks', //assign unique viewName. window name is not the best
			helper.writePythonValueInMap("name", name, newPrefix);
			
			// In subset view the linked name is the view name, not the series-of-series name
			// passed in.
			if (!useSubsetView)
			{
				//linkedName : 'CHARMm',
				helper.writePythonValueInMap("linkedName", linkedName, newPrefix);
			}
			else
			{
				//linkedName : 'ViewPeaks', //e.g. use original (don't include subset stuff...)
				helper.writePythonValueInMap("linkedName", viewName, newPrefix);
			}
		}
		
		//viewName    : 'ViewPeaks',
		helper.writePythonValueInMap("viewName", viewName, newPrefix);
		
		//setVariable : {
		//Gui.resJumpAutoZoom : autoZoom,                    //need from panel default: true
		helper.writePythonValueInMap("setVariable.Gui.resJumpAutoZoom", Boolean.valueOf(autoZoomEnabled), newPrefix);
		
		//TODO as a shortcut, for straight data, just put out those once visible
		// if allProjects writeProjects(allProjects) where done
		
		//FIXME:: should be handled on load (in constructor) as alias...
		//FIXME - except for elements that are added later as linked???
		boolean allProjects = viewNode.getBooleanProperty("allProjects", false);
		
		// With 'allProjects' set no projectNames list is written at all.
		if (!allProjects)
		{
			String[] bottomProjects = null;
			String[] topProjects = null;
	
			String[] activeProjects = (String[]) viewNode.getProperties("activeProjects");
			
			boolean usingAliasProjects = viewNode.getBooleanProperty("usingAliasProjects", false);
			
			String[] aliasProjects = (String[]) viewNode.getProperties("aliasProjects");
		
			// Alias projects are written unfiltered, as no study node is passed; active projects
			// are extended below and filtered by displayEnabled in writeProjectNames.
			if (usingAliasProjects && (null != aliasProjects))
			{
				//projectNames : '<randomproject>'
				writeProjectNames("projectNames", aliasProjects, null, newPrefix);					
			}
			else if (null != activeProjects)
			{
				//projectNames : ['ssn-ref_7D10.1', 'ssn-slice_6.1', 'ssn-slice_7.1', 'ssn_a.1']
				//Extends the active projects with their Seq- projects where the experiment uses them
				
				List<String> projects = new ArrayList<String>(12);
				String seqProjectName;
				NamedNode expNode;
				
				// Example: active {p1,p2} where p1's experiment uses a Seq strip becomes {p1, p1's
				// Seq- name, p2}; each Seq- name is inserted right after its source.
				for (int indx = 0; indx < activeProjects.length; indx++)
				{
					projects.add(activeProjects[indx]);
					
					expNode = masterModel.getExpNode(activeProjects[indx], viewNode);				
					if ((null != expNode) && PythonExperimentalDataWriter.expUsingSliceCmpr(expNode, "usesSeqStrip", true))
					{
						seqProjectName = PythonExperimentalDataWriter.prependSliceCmprType(activeProjects[indx], "Seq-");
					}
					else 
						seqProjectName = null;
							
					if (null != seqProjectName)
						projects.add(seqProjectName);
				}		
				
				activeProjects = projects.toArray(new String[projects.size( )]);			
				
				// The split canvas writes separate top and bottom lists; the bottom projects come
				// from the bottom linked group and are not filtered by displayEnabled, as a null
				// study node is passed.
				if (usingSplitCanvas)
				{
					List <String> proj = masterModel.getProjectsInLinked(bottomLinkedName, "projects", studyNode);
					//ArrayList proj => Array
					bottomProjects = proj.toArray(new String[proj.size()]);
					
					//writes topProjects
					//top : { projectNames : ['ssn-ref_7D10.1', 'ssn-slice_6.1', 'ssn-slice_7.1', 'ssn_a.1']
					//},
					writeProjectNames("setVariable.top.projectNames", activeProjects, studyNode, newPrefix);
				
					//bottom : { projectNames : ['ssn-ref_7D10.0', 'ssn-slice_6.0', 'ssn-slice_7.0', 'ssn_a.0']
					//}
					writeProjectNames("setVariable.bottom.projectNames", bottomProjects, null, newPrefix);
				}
				else
				{
					writeProjectNames("projectNames", activeProjects, studyNode, newPrefix);
				}
			}
		}	
						
		//if className=Full2DVeiw; write objects
		if (windowName.startsWith("Canvas") && 
			(requiresInterpolator || useSubsetView || useAveragePosition || 
			(null != sizeOnPlane) || (null != sizePerp)))
		{
			// Canvas objects are written only for windows whose name starts with 'Canvas' and only
			// when an interpolator, subset view, average position or volume size needs
			// configuring; otherwise no objects list is written.
			String prefix1 = newPrefix + toSpaces(helper.getIndentIncr());
			String prefix2 = prefix1 + "  ";
			
			// Split canvas layout: a SplitPane, whose orientation and divider location read the
			// variables set above, holding top and bottom Full2DCanvas maps, followed by a
			// Full3DToolBar.
			if (usingSplitCanvas)
			{
				//objects : [
				writer.write(prefix + "# Defines objects in Full2DSplitCanvas");
				helper.writeLineSeparator();
				helper.writePythonListHeader("objects", prefix);
				
				//className : 'SplitPane',
				helper.writePythonHeaderMapInList("className", "SplitPane", prefix1);
				
				//objectName : 'SplitPane',
				helper.writePythonValueInMap("objectName", "SplitPane", prefix2);
				
				//parentVarName : 'canvasSplitPane',
				helper.writePythonValueInMap("parentVarName", "canvasSplitPane", prefix2);
				
				//setProperty : {
				//orientation : 'useVariable.orientation',
				helper.writePythonValueInMap("setProperty.orientation", "useVariable.orientation", prefix2);
				
				//oneTouchExpandable : Boolean(1),
				helper.writePythonValueInMap("setProperty.oneTouchExpandable", "Boolean(1)", false, prefix2);
				
				//dividerLocation : 'useVariable.dividerLocation'
				helper.writePythonValueInMap("setProperty.dividerLocation", "useVariable.dividerLocation", prefix2);
				
				//},
				
				//objects : [
				String prefix3 = prefix2 + toSpaces(helper.getIndentIncr());
				helper.writePythonListHeader("objects", prefix2);
				
				//write top view
				writeViewEventsActions(	viewNode,
					"useVariable.top.linkedName",
					windowName,
					"topCanvas",
					useSubsetView,
					subsetViewExpID,
					requiresInterpolator,
					useAveragePosition,
					sizeOnPlane,
					sizePerp,
					singleExperiment,
					prefix3);
				
				//write bottom view
				writeViewEventsActions(	viewNode,
					"useVariable.bottom.linkedName",
					windowName,
					"bottomCanvas",
					useSubsetView,
					subsetViewExpID,
					requiresInterpolator,
					useAveragePosition,
					sizeOnPlane,
					sizePerp,
					singleExperiment,
					prefix3);	
					
				writer.write(prefix2 + "], # end for 'objects' in canvasSplitPane");
				helper.writeLineSeparator();
				
				//topComponent : useVarName.topCanvas,
				helper.writePythonValueInMap("topComponent", "useVarName.topCanvas", prefix2);
				
				//bottomComponent : useVarName.bottomCanvas,
				helper.writePythonValueInMap("bottomComponent", "useVarName.bottomCanvas", prefix2);				
				
				//},{
				writer.write(prefix1 + "},");
				helper.writeLineSeparator();			
				
				//className : 'Full3DToolBar',
				helper.writePythonHeaderMapInList("className", "Full3DToolBar", prefix1);
				
				//parentVarName : 'toolBar',
				helper.writePythonValueInMap("parentVarName", "toolBar", prefix2);
				
				//},
				writer.write(prefix1 + "},");
				helper.writeLineSeparator();	
			
				//],         //end for 'objects' in Full2DSplitCanvas
				writer.write(prefix + "], # end for 'objects' in Full2DSplitCanvas");
				helper.writeLineSeparator();
			}
			else
			{
			
				// Plain canvas: one Full2DCanvas map with parentVarName 'canvas', then a toolbar
				// chosen by singleExperiment.
				helper.writePythonListHeader("objects", newPrefix);
				
				writeViewEventsActions(	viewNode,
					null,
					windowName,
					"canvas",
					useSubsetView,
					subsetViewExpID,
					requiresInterpolator,
					useAveragePosition,
					sizeOnPlane,
					sizePerp,
					singleExperiment,
					prefix1);
				
				//FIXME::,  what is 'action for???
				//view events and actions should be able to be written independent of actions
				if (singleExperiment)
				{
					//className : 'SingleExpToolBar',            //name of the java class
					helper.writePythonHeaderMapInList("className", "SingleExpToolBar", prefix1);
				}
				else
				{
					//className : 'Full3DToolBar',            //name of the java class
					helper.writePythonHeaderMapInList("className", "Full3DToolBar", prefix1);
				}
				
				//parentVarName : 'toolBar'
				helper.writePythonValueInMap("parentVarName", "toolBar", prefix2);
				
				//},
				writer.write(prefix1 + "},");
				helper.writeLineSeparator();
				
				// ],          //end 'objects' in ToolBarFull2DView
				writer.write(newPrefix + "], # end 'objects' in ToolBarFull2DView");
				helper.writeLineSeparator();
			}
		}
		//table content goes here - alias for projects...
		if (windowName.startsWith("Table"))
		{
			//showGrid  : Boolean(1),
			helper.writePythonValueInMap("showGrid", "Boolean(1)", false, newPrefix);
					
			if (useSubsetView)
			{
				// The series list is looked up under the series-of-series node's nearest
				// 'Properties' ancestor, using the node's own name as the series list name;
				// sosNode is non-null here because it is cleared only outside subset view.
				NamedNode propertiesNode = sosNode.findParentWithName("Properties");
				String seriesListName = sosNode.getName();
				String[] seriesList = getSeriesList(propertiesNode, seriesListName);
				
				// In subset view the default peak position comes from the first series in the
				// list. That name must be a fully linked name, or getAssignerNode throws.
				if ((null != seriesList) && (seriesList.length > 0))
				{
					writeDefaultPeakPosition(seriesList[0], newPrefix);
				}	
			}
			else
			{
				// Writing the peak position also records this group's axes in maxDimCount and
				// axisObserved for the assign peak table.
				writeDefaultPeakPosition(linkedName, newPrefix);
			}
		}
		
		writer.write(prefix + "},");
		helper.writeLineSeparator();	
	}
	
	/**
	 * Finds the default canvas view for a linked group with no stored window views: from the
	 * group's first experiment it walks to the file node, the first study under 'Studies', then
	 * Properties, Graphics, Linked, Default and windowViews, returning the 'ViewPeaks@Canvas'
	 * child. It returns null for a null or unknown name or a missing file node, study or Default
	 * node; the other path nodes are dereferenced directly, so they must exist once the file node
	 * is found.
	 */
	protected NamedNode defaultCanvasViewNode(String linkedName)
	{
		if (null == linkedName)
			return null;
			
		NamedNode expNode = null;
		List<NamedNode> expList = fullyLinked.get(linkedName);
		if ((null != expList) && (expList.size( ) > 0))
			expNode = expList.get(0);
			
		if (null == expNode)
			return null;
			
		NamedNode filesNode = masterModel.getFileNode(expNode);
		if (null == filesNode)
			return null;
		
		NamedNode studiesNode = filesNode.getChildWithName("Studies");
		
		NamedNode studyNode = (NamedNode) studiesNode.getFirstChild();
		if (null == studyNode)
			return null;
			
		NamedNode propertiesNode = studyNode.getChildWithName("Properties");
		
		NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
		
		NamedNode linkedNode = graphicsNode.getChildWithName("Linked");

		NamedNode defaultNode = linkedNode.getChildWithName("Default");
		if (null == defaultNode)
			return null;
			
		NamedNode windowViews = defaultNode.getChildWithName("windowViews");
		
		return windowViews.getChildWithName("ViewPeaks@Canvas");
	}
	
	/**
	 * Writes a view map for a linked group with no stored window views: 'ToolBarFull2DView' for
	 * windows whose name starts with 'Canvas', 'SimplePeakTable' for 'Table' windows, and nothing
	 * for any other window. Settings come from the default canvas view node when one exists;
	 * otherwise auto zoom stays on and no interpolator, average position or volume sizes are
	 * written.
	 */
	public void writeDefaultContent(
		String viewName,
		String linkedName,
		String windowName,
		boolean singleExperiment,
		String prefix)
	throws IOException
	{
		if ((null == viewName) || (null == linkedName) || (null == windowName))
			return;
			
		String partiallyLinkedName = fully2Partially.get(linkedName);
		
		if (null == partiallyLinkedName)
			partiallyLinkedName = linkedName;
			
		String name = partiallyLinkedName + "." + viewName;
		Integer sizePerp = null;
		Integer sizeOnPlane = null;
		String peakInterpolater = null;
		boolean autoZoomEnabled = true;
		
		boolean useAveragePosition = false;
		boolean requiresInterpolator = false;
		
		// isInterpolatorRequired is called only when a default view exists; otherwise the flags
		// stay false and the sizes null, so the cached nodes are never read below.
		NamedNode viewNode = defaultCanvasViewNode(linkedName);
		if (null != viewNode)
		{	
			requiresInterpolator = isInterpolatorRequired(viewNode);
			useAveragePosition = PeakInterpolatePanel.usingAveragePosition(viewNode);
				
			if (null != volumeSelectorNode)
			{
				sizePerp = (Integer) volumeSelectorNode.getProperty("sizePerp");
				sizeOnPlane = (Integer) volumeSelectorNode.getProperty("sizeOnPlane");
			}
			else
			{
				sizePerp = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizePerp");
				sizeOnPlane = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizeOnPlane");
			}
			
			autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled", true);
		}
		
		String className = null;
		if (windowName.startsWith("Canvas"))
			className = "ToolBarFull2DView";
		else if (windowName.startsWith("Table"))
			className = "SimplePeakTable";
		else
			return;
		
		String newPrefix = prefix + "  ";
		
		//view:{ className : 'ToolBarFull2DView',
		helper.writePythonHeaderMapInList("className", className, prefix);
		
		//name        : '<linkedName>.ViewPeaks', //assign unique viewName. window name is not the best
		helper.writePythonValueInMap("name", name, newPrefix);
		
		//linkedName  : ...,
		helper.writePythonValueInMap("linkedName", linkedName, newPrefix);
		
		//viewName    : 'ViewPeaks',
		helper.writePythonValueInMap("viewName", viewName, newPrefix);
		
		//setVariable : {
		
		//Gui.resJumpAutoZoom : autoZoom,                    //need from panel default: true
		helper.writePythonValueInMap("setVariable.Gui.resJumpAutoZoom", Boolean.valueOf(autoZoomEnabled), newPrefix);
		
		//List objects here...
		String prefix1 = newPrefix + toSpaces(helper.getIndentIncr());
		String prefix2 = prefix + "  ";
		
		if (windowName.startsWith("Table"))
		{
			//showGrid  : Boolean(1),
			helper.writePythonValueInMap("showGrid", "Boolean(1)", false, newPrefix);
			// Default Table content also records its axes for the assign peak table, as
			// writeWindowContent does.
			writeDefaultPeakPosition(linkedName, newPrefix);		
		}
		else if (!requiresInterpolator && 
			(null == sizeOnPlane) && 
			(null == sizePerp))
		{
			// Nothing to configure: only a single-experiment Canvas window gets an objects list,
			// with a Full2DCanvas and a SingleExpToolBar; other windows get none.
			if (singleExperiment && windowName.startsWith("Canvas"))
			{
				//	objects : [ 
				helper.writePythonListHeader("objects", newPrefix);
				
				//	{ className : 'Full2DCanvas',
				helper.writePythonHeaderMapInList("className", "Full2DCanvas", prefix1);
				
				//parentVarName : 'canvas'
				helper.writePythonValueInMap("parentVarName", "canvas", prefix2);
				
				writer.write(prefix1 + "},");
				helper.writeLineSeparator();
				
				//	{ className : 'SingleExpToolBar',
				helper.writePythonHeaderMapInList("className", "SingleExpToolBar", prefix1);
				
				//parentVarName : 'toolBar'
				helper.writePythonValueInMap("parentVarName", "toolBar", prefix2);
				
				writer.write(prefix1 + "},");
				helper.writeLineSeparator();
				
				writer.write(newPrefix + "],");
				helper.writeLineSeparator();
			}
		}
		else
		{
			//	objects : [ 
			helper.writePythonListHeader("objects", newPrefix);
			
			// viewNode is non-null in this branch, because the interpolator flag and the sizes are
			// set only when the default view was found.
			writeViewEventsActions(	viewNode,
				null,
				windowName,
				"canvas",
				false,
				-1,
				requiresInterpolator,
				useAveragePosition,
				sizeOnPlane,
				sizePerp,
				singleExperiment,
				prefix1);
			
			if (singleExperiment)
			{
				//	{ className : 'SingleExpToolBar',		
				helper.writePythonHeaderMapInList("className", "SingleExpToolBar", prefix1);
			}
			else
			{
				//	{ className : 'Full3DToolBar',		
				helper.writePythonHeaderMapInList("className", "Full3DToolBar", prefix1);									
			}
			//parentVarName : 'toolBar'
			helper.writePythonValueInMap("parentVarName", "toolBar", prefix2);
			
			//									},
			writer.write(prefix1 + "},");
			helper.writeLineSeparator();												
			//									],          //end 'objects' in ToolBarFull2DView
			writer.write(newPrefix + "], # end 'objects' in ToolBarFull2DView");
			helper.writeLineSeparator();					
		}
		
		//},{
		writer.write(prefix + "},");
		helper.writeLineSeparator();
	}
	
	public void writeSubsetViewOnWindow(
			NamedNode sosNode,
			String windowName,
			boolean singleExperiment,
			String prefix)
	throws IOException
	{
		// Writes every enabled view of the series-of-series node whose 'windowName' equals this
		// window, passing the node's name as the linked name; views count as enabled when the
		// metadata is absent. Once the windowViews node has children, a line separator follows
		// even when no view matched.
		if ((null == sosNode) || (null == windowName))
			return;
	
		String subsetViewName = (String) sosNode.getProperty("subsetViewName");
	
		NamedNode windowViews = sosNode.getChildWithName("windowViews");
	
		if ((null == windowViews) || (0 == windowViews.getChildCount()))
			return;
	
		Enumeration enu = windowViews.children();
		NamedNode viewNode;
		boolean viewEnabled;
		String testWindow;
		while (enu.hasMoreElements())
		{
			viewNode = (NamedNode) enu.nextElement();
			if (null == viewNode)
				continue;
			viewEnabled = viewNode.getBooleanMetaData("enabled", true);
			testWindow = (String) viewNode.getProperty("windowName");
			if ((viewEnabled) && (null != testWindow) && testWindow.equals(windowName))
			{
				writeWindowContent(viewNode, sosNode.getName(), windowName,
					singleExperiment, prefix);
			}
		}
		helper.writeLineSeparator();	
	}	
	
	public void writeViewOnWindow(
		String linkedName,
		String windowName,
		boolean singleExperiment,
		String prefix)
	throws IOException
	{
		// Writes the views the linked group stores for this window, or default content when the
		// group has no windowViews node or it is empty. A group whose views all name other windows
		// writes nothing for this window, not default content.
		if ((null == linkedName) || (null == windowName))
			return;
			
		NamedNode windowViews = null;
		NamedNode linked = linkedNode.getChildWithName(linkedName);
		if (null != linked)
		{
			windowViews = linked.getChildWithName("windowViews");
		}		
		
		String viewName;
		if ((null != windowViews) && (0 != windowViews.getChildCount()))
		{
			Enumeration enu = windowViews.children();
			NamedNode viewNode;
			boolean viewEnabled;
			String testWindow;
			while (enu.hasMoreElements())
			{
				viewNode = (NamedNode) enu.nextElement();
				
				if (null == viewNode)
					continue;
				
				viewEnabled = viewNode.getBooleanMetaData("enabled", true);
				testWindow = (String) viewNode.getProperty("windowName");
					
				if ((viewEnabled) && (null != testWindow) && testWindow.equals(windowName))
				{
					viewName = (String) viewNode.getProperty("viewName");
					writeWindowContent(viewNode, linkedName, windowName, singleExperiment, prefix);
				}
			}
			helper.writeLineSeparator();
		}
		else
		{
			//No window views: use the last path element of linkedName as view name
			viewName = linkedName;
			// Example: linked name 'study/groupA' gives view name 'groupA'; a name without '/' is
			// used whole.
			int indx = linkedName.lastIndexOf("/");
			if (-1 != indx)
				viewName = linkedName.substring(indx + 1);
			writeDefaultContent(viewName, linkedName, windowName, singleExperiment, prefix);
		}
	}
	
	/**
	 * 
	 * @param idNode
	 * @return array - one ArrayList for each Dimension (axis) on table. Each
	 *   ArrayList has String Elements = name of each axis in that table Dimension.
	 *   
	 *   For each dimension determines axisOnColumn. Exludes axisNames that not observed in 
	 *   any of the assigner objects. Returns null if missing required parameters
	 * @throws IOException
	 */
	public ArrayList<String> [] updateAxisOnColumns(
		NamedNode idNode)
	throws IOException
	{
		//FIXME - broadcast error here???
		if ((null == idNode) || (0 == maxDimCount)) return null;	
		
		// Builds one list per table dimension 0..maxDimCount-1 from the id node's children named
		// '0', '1', and so on: each keeps that column's 'axisNames' in order, dropping names
		// absent from axisObserved and repeats. Example: maxDimCount 2, axisObserved {1HN,15N} and
		// column '0' axisNames {1HN,1HA,1HN} give ['1HN'] for dimension 0. Any missing column or
		// axisNames makes the whole result null.
		ArrayList<String> [] axisOnColumns = new ArrayList[maxDimCount];
		
		for (int axis = 0; axis < maxDimCount; axis++)
		{
			axisOnColumns[axis] = new ArrayList<String>();
			
			String axisStr = Integer.toString(axis);
			
			NamedNode columnProperties = idNode.getChildWithName(axisStr);
			
			if (null == columnProperties) return null;
			
			String[] axisNames = (String[]) columnProperties.getProperties("axisNames");
			if (null == axisNames) return null;
				
			for (int n=0; n < axisNames.length; n++)
			{
				//Tests axisNames[n] in axisObserved. Prevents axes that 
				//not in any assigner object being placed in the assign table
				if (	axisObserved.contains(axisNames[n]) && //axisObserved contains the distinct names 
					!axisOnColumns[axis].contains(axisNames[n]))
				{
					axisOnColumns[axis].add(axisNames[n]);
				}
			}
		}
		return axisOnColumns;
	}
	
	/**
	 * Writes one peakPosition map per table dimension. Its name joins the dimension's axis names
	 * with '|', so ['1HN','1HA'] gives '1HN|1HA', followed by the axisNameList and, when the
	 * column node exists, its format, units and width. axisOnColumns must hold at least
	 * maxDimCount lists, as updateAxisOnColumns returns.
	 */
	public void writeNamePeakPosition(
		NamedNode idNode,
		ArrayList<String> [] axisOnColumns,
		String prefix)
	throws IOException
	{
		if ((null == idNode) || (null == axisOnColumns)) return;	
		
		//	 	peakPosition                : [
		//											    {				setProperty : {
		//													name : '1HA|1HNaN|1HNbN|1HNcN|1HNdN|1HNhN|1HNmN|1HNrN' ,			//Hmmmm for name-peakpick....
		
		String newPrefix = prefix + toSpaces(2);
		
		for (int axis = 0; axis < maxDimCount; axis++)
		{
		
			String axisStr = Integer.toString(axis);		
			
			StringBuilder nameBuff = new StringBuilder();
			
			Iterator <String> iter = axisOnColumns[axis].iterator();
			
			while (iter.hasNext())
			{
				String axisName = iter.next();
				nameBuff.append(axisName);
				if (iter.hasNext())
					nameBuff.append("|");
			}
			
			//setProperty : {
			//name : '1HA|1HNaN|1HNbN|1HNcN|1HNdN|1HNhN|1HNmN|1HNrN' ,
			//FIXME:::: setproperty peakPosition?
			helper.writePythonHeaderMapInList("setProperty.name", nameBuff.toString(), prefix);
			
			
			String[] axisNames = axisOnColumns[axis].toArray(new String[axisOnColumns[axis].size()]); 
			
			//axisNameList : [ '1H','15N','N' ],
			helper.writePythonValueInMap("axisNameList", axisNames, false, newPrefix);
			
			//					formatString : ' 8.4f',
			NamedNode columnProperties = idNode.getChildWithName(axisStr);
			
			// When called from writeNamePeakPickContent every column exists, because
			// updateAxisOnColumns returns null otherwise; this branch only closes the map.
			if (null == columnProperties)
			{
				writer.write(prefix + "}");
				if (axis + 1 < maxDimCount)
					writer.write(",");
				helper.writeLineSeparator();
			
			}
			else
			{
				String propertyStr = (String) columnProperties.getProperty("positionFormat");
				if (null != propertyStr)
					helper.writePythonValueInMap("setProperty.formatString", propertyStr, newPrefix);
				
				//units : 'PPM',						
				propertyStr = (String) columnProperties.getProperty("positionUnits");
				
				if (null != propertyStr)
					helper.writePythonValueInMap("setProperty.units", propertyStr, newPrefix);
		
				//			width : '8'
				
				//FIXME:: what is this and how do we get it? not it table props
				
				Integer propertyInt = (Integer) columnProperties.getProperty("positionWidth");
				if (null != propertyInt)
					helper.writePythonValueInMap("setProperty.width", propertyInt, newPrefix);
					
				writer.write(prefix + "}");
				if (axis + 1 < maxDimCount)
					writer.write(",");
				helper.writeLineSeparator();
			}
		}		
	}
	
	/**
	 * Writes the deviation entries: per dimension a map whose axisNameList is written with an
	 * empty prefix right after the '{ ', then the column's deviation format, units and width when
	 * present. axisOnColumns follows the same rules as in writeNamePeakPosition.
	 */
	public void writeAssignDeviation(
		NamedNode idNode,
		ArrayList<String> [] axisOnColumns,
		String prefix)
	throws IOException
	{
		if ((null == idNode) || (null == axisOnColumns)) return;	

		//			deviation : [ { 
		//				  			 	setProperty : {
		//								     	name : '1H',
		
		String newPrefix = prefix + toSpaces(2);
		
		for (int axis = 0; axis < maxDimCount; axis++)
		{
			String axisStr = Integer.toString(axis);
			
			String[] axisNames = axisOnColumns[axis].toArray(new String[axisOnColumns[axis].size()]);	
			
			writer.write(prefix + "{ ");
			//axisNameList : [ "1H","15N","N" ],
			helper.writePythonValueInMap("axisNameList", axisNames, false, "");

			//FIXME:: tablecolIndex is not written - should be obtainable and Why

			// 		     	} ,
			NamedNode columnProperties = idNode.getChildWithName(axisStr);
			if (null == columnProperties)
			{
				writer.write(prefix + "}");
				if (axis + 1 < maxDimCount)
					writer.write(",");
				helper.writeLineSeparator();				
			}
			else
			{		
				String propertyStr = (String) columnProperties.getProperty("deviationFormat");
				if (null != propertyStr)
					helper.writePythonValueInMap("setProperty.formatString", propertyStr, newPrefix);
				
				//units : 'PPM',		
				propertyStr = (String) columnProperties.getProperty("deviationUnits");
				if (null != propertyStr)
					helper.writePythonValueInMap("setProperty.units", propertyStr, newPrefix);
				
				//width : '21'
				//FIXME:: what is this and how do we get it? Not in table props
				Integer propertyInt = (Integer) columnProperties.getProperty("deviationWidth");
				if (null != propertyInt)
					helper.writePythonValueInMap("setProperty.width", propertyInt, newPrefix);				

				writer.write(prefix + "}");
				if (axis + 1 < maxDimCount)
					writer.write(",");
				helper.writeLineSeparator();				
			}
		}
	}
	
	/**
	 * 
	 * @param namePeakPickNode
	 * @param prefix
	 * @throws IOException
	 *  
	 *  call writeNamePeakPosition(), writeAssignDeviation()
	 */
	public void writeNamePeakPickContent(
		NamedNode namePeakPickNode,
		String prefix)
	throws IOException
	{
		// Writes the AssignPeakTable map of the Name-PeakPick pane. Column settings live under the
		// path maxDimCount/<maxDimCount>/id of the Name-PeakPick node; with maxDimCount 3 the
		// child '3' is used. maxDimCount must already be raised by Table views written earlier in
		// this run: within a window the global views follow the linked views, but a window written
		// before any Table view may still see 0 and then writes nothing.
		if ((null == namePeakPickNode) || (0 == maxDimCount)) return;
		
		NamedNode aNode = namePeakPickNode.getChildWithName("maxDimCount");
		if (null == aNode) return;
		
		String maxDimStr = Integer.toString(maxDimCount);
		
		NamedNode maxDimCountNode = aNode.getChildWithName(maxDimStr);
		if (null == maxDimCountNode) return;
		
		NamedNode idNode = maxDimCountNode.getChildWithName("id");
	
		//ArrayList<String> is stored in ArrayList[] axisOnColumns
		ArrayList<String> [] axisOnColumns = updateAxisOnColumns(idNode);
		if (null == axisOnColumns) return;
		
		String newPrefix = prefix + toSpaces(2); 
		String prefix1 =  newPrefix + toSpaces(getIndentIncr());
	
		//globalViews : [
		
		//			{                         className : 'AssignPeakTable',    //or 'PeakPickTable', 'PeakPickList'
		helper.writePythonHeaderMapInList("className", "AssignPeakTable", prefix);
		
		//				name : 'Name-PeakPick',           //this is what you will see in window menu
		helper.writePythonValueInMap("name", "Name-PeakPick", newPrefix);

		//				  parentVarName : 'assignPeakTable',    //global variable that will hold table object
		helper.writePythonValueInMap("parentVarName", "assignPeakTable", newPrefix);

		//				  linkedName    : [ ... ], // partially linked names
		Set linked = partiallyLinked.keySet( );
		// Every partially linked group name is listed as a linked name of the table.
		helper.writePythonValueInMap("linkedName", (String[]) linked.toArray(new String[linked.size( )]), false, newPrefix);

		// 		  		  rowHeaderCount : 1,            //numbers count 
		helper.writePythonValueInMap("rowHeaderCount", "1", false, newPrefix);
				
		//				  stackRowHeader: Boolean(0),
		helper.writePythonValueInMap("stackRowHeader", "Boolean(0)", false, newPrefix);

		//				  showGrid      : Boolean(1),
		helper.writePythonValueInMap("showGrid", "Boolean(1)", false, newPrefix);		
			
		//				  size          : 'java.awt.Dimension(550,400)',
		//need scaling for several maxDimCounts? 8.2/maxDimCount???
		//FIXME:: method? not known values...
		helper.writePythonValueInMap("size", "java.awt.Dimension(550,400)", false, newPrefix);
				
		//				  peakPosition                : [[name], items ]
		helper.writePythonListHeader("peakPosition", newPrefix);

		// peakPosition entries sit one indent increment deeper than the list header.
		writeNamePeakPosition(idNode, axisOnColumns, prefix1);
		
		//		]
		writer.write(newPrefix + "],");
		helper.writeLineSeparator();
		
		//				  assignTable                 : {
		String frmt = newPrefix + getWidthFrmt() + " : {";
		writer.write(String.format(frmt, toQuoted("assignTable")));
		helper.writeLineSeparator();
	
		// The assignTable row size and filler width are fixed values.
		helper.writePythonValueInMap("maxRowSize", "4", false, prefix1);
		helper.writePythonValueInMap("minFillerWidth", "8", false, prefix1);
		
		//				  deviation                   : [
		helper.writePythonListHeader("deviation", prefix1);

		// Deviation maps sit two spaces deeper than the assignTable entries.
		writeAssignDeviation(idNode, axisOnColumns, prefix1 + "  ");
	
		// 		             ]
		
		writer.write(prefix1 + "]");
		helper.writeLineSeparator();
		
		//				      }
		
		writer.write(newPrefix + "},");		
		helper.writeLineSeparator();		
	
		
		writer.write(prefix + "},");
		helper.writeLineSeparator();	
	}
	
	/**
	 * Collects, each once, the assign table of every experiment in every fully linked group,
	 * qualified by molecule: table 'T' with molecule 'M' gives 'T@M', and plain 'T' when the
	 * experiment has no molecule name. Experiments without an 'Assign Table' child or its name are
	 * skipped; order follows the map's iteration and then each list's order.
	 */
	protected String[] getAssignTablesUsed()
	{
		ArrayList <String> tables = new ArrayList <String> ( );
		
		Iterator<List <NamedNode>> iter = fullyLinked.values().iterator();
		
		List <NamedNode> expList;
		Iterator <NamedNode> expIter;
		NamedNode expNode;
		NamedNode assignTableNode;
		String tableName;
		String moleculeName;
		String assignTableName;
		NamedNode moleculeNode;
		
		while (iter.hasNext())
		{
			expList = iter.next();
			if ((null == expList) || (0 == expList.size( )))
				continue;
			
			expIter = expList.iterator( );
			while (expIter.hasNext( ))
			{
				expNode = expIter.next( );
				if (null == expNode)
					continue;
				
				assignTableNode = expNode.getChildWithName("Assign Table");
				
				if (null == assignTableNode)
					continue;
				
				tableName = (String) assignTableNode.getProperty("name");
				if (null == tableName)
					continue;
	
				moleculeName = null;
				moleculeNode = expNode.getChildWithName("Molecule");			
				
				if (null != moleculeNode)
					moleculeName = (String) moleculeNode.getProperty("name");	
				if (null != moleculeName)
					assignTableName = tableName + "@" + moleculeName;
				else
					assignTableName = tableName;
				
				if (!tables.contains(assignTableName))
					tables.add (assignTableName);
			}
		}
		
		return tables.toArray(new String[tables.size()]);
	}
	
	/**
	 * Like getAssignTablesUsed, but an experiment counts only when its 'Assign Tables' property
	 * node has a 'backboneAssignMap' child with 'useTable' true and a non-empty 'fileName'. Names
	 * are qualified by molecule the same way.
	 */
	protected String[] getBAMTablesUsed()
	{
		ArrayList <String> tables = new ArrayList <String> ( );
		
		Iterator<List <NamedNode>> iter = fullyLinked.values().iterator();
		
		List <NamedNode> expList;
		Iterator <NamedNode> expIter;
		NamedNode expNode;
		NamedNode assignTableNode;
		String tableName;
		String moleculeName;
		String assignTableName;
		NamedNode moleculeNode;
		NamedNode assignNode;
		NamedNode bamNode;
		String path;
		String fileName;
		
		while (iter.hasNext())
		{
			expList = iter.next();
			if ((null == expList) || (0 == expList.size( )))
				continue;
			
			expIter = expList.iterator( );
			while (expIter.hasNext( ))
			{
				expNode = expIter.next( );
				if (null == expNode)
					continue;
				
				assignNode = masterModel.expNodeToPropertyNode(expNode, "Assign Tables");
				if (null == assignNode)
					continue;
					
				bamNode = assignNode.getChildWithName("backboneAssignMap");
				if ((null == bamNode) || !bamNode.getBooleanProperty("useTable", false))
					continue;
					
				path = (String) bamNode.getProperty("path");
				
				fileName = (String) bamNode.getProperty("fileName");
				
				if ((null == fileName) || (fileName.length()==0))
					continue;

				assignTableNode = expNode.getChildWithName("Assign Table");
				
				if (null == assignTableNode)
					continue;
				
				tableName = (String) assignTableNode.getProperty("name");
				if (null == tableName)
					continue;
	
				moleculeName = null;
				moleculeNode = expNode.getChildWithName("Molecule");			
				
				if (null != moleculeNode)
					moleculeName = (String) moleculeNode.getProperty("name");	
				if (null != moleculeName)
					assignTableName = tableName + "@" + moleculeName;
				else
					assignTableName = tableName;
				
				if (!tables.contains(assignTableName))
					tables.add (assignTableName);
			}
		}
		
		return tables.toArray(new String[tables.size()]);
	}
	
	/**
	 * Collects, each once, the 'Gamma2 Table' names of all experiments in all fully linked groups;
	 * no molecule qualifier is added.
	 */
	protected String[] getGamma2TablesUsed()
	{
		ArrayList <String> tables = new ArrayList <String> ( );
		
		Iterator<List <NamedNode>> iter = fullyLinked.values().iterator();
		
		List <NamedNode> expList;
		Iterator <NamedNode> expIter;
		NamedNode expNode;
		NamedNode gamma2TableNode;
		String tableName;
		
		while (iter.hasNext())
		{
			expList = iter.next();
			if ((null == expList) || (0 == expList.size( )))
				continue;
			
			expIter = expList.iterator( );
			while (expIter.hasNext( ))
			{
				expNode = expIter.next( );
				if (null == expNode)
					continue;
				
				gamma2TableNode = expNode.getChildWithName("Gamma2 Table");
				
				if (null == gamma2TableNode)
					continue;
				
				tableName = (String) gamma2TableNode.getProperty("name");
				if ((null != tableName) && !tables.contains(tableName))
					tables.add (tableName);
			}
		}
		
		return tables.toArray(new String[tables.size()]);
	}
		
	/**
	 * Example: series list {A,B}, some Gamma2 table present, and experiment rate tables named A
	 * and C give ['C']; with no Gamma2 or delta-rate table the result is ['A','C'].
	 */
	protected String[] getRateTablesUsed(String[] seriesList)
	{
		ArrayList <String> tables = new ArrayList <String> ( );
		
		ArrayList<String> alreadyUsed = new ArrayList<String> (6);
		// The Gamma2 and delta-rate plots show the tables of the series list as their child
		// tables; without them (a series of rate series) those are shown as rate tables.
		if ((null != seriesList) && ((0 != getGamma2TablesUsed().length) || (0 != getDeltaRateTablesUsed().length)))
		{
			for (String name : seriesList)
			{
				if (!alreadyUsed.contains(name))
					alreadyUsed.add (name);
			}
		}

		
		Iterator<List <NamedNode>> iter = fullyLinked.values().iterator();
		
		List <NamedNode> expList;
		Iterator <NamedNode> expIter;
		NamedNode expNode;
		NamedNode rateTableNode;
		String tableName;
		
		while (iter.hasNext())
		{
			expList = iter.next();
			if ((null == expList) || (0 == expList.size( )))
				continue;
			
			expIter = expList.iterator( );
			while (expIter.hasNext( ))
			{
				expNode = expIter.next( );
				if (null == expNode)
					continue;
				
				rateTableNode = expNode.getChildWithName("Rate Table");
				
				if (null == rateTableNode)
					continue;
				
				tableName = (String) rateTableNode.getProperty("name");
				// Tables named in the series list are left out here when the Gamma2 or delta-rate
				// plots show them, so a table listed there is not also written as a rate table.
				if ((null != tableName) && !alreadyUsed.contains(tableName) && !tables.contains(tableName))
					tables.add (tableName);
			}
		}
		
		return tables.toArray(new String[tables.size()]);
	}
	
	/**
	 * Same collection as getGamma2TablesUsed, for 'DeltaRate Table' children.
	 */
	protected String[] getDeltaRateTablesUsed()
	{
		ArrayList <String> tables = new ArrayList <String> ( );
		
		Iterator<List <NamedNode>> iter = fullyLinked.values().iterator();
		
		List <NamedNode> expList;
		Iterator <NamedNode> expIter;
		NamedNode expNode;
		NamedNode rateTableNode;
		String tableName;
		
		while (iter.hasNext())
		{
			expList = iter.next();
			if ((null == expList) || (0 == expList.size( )))
				continue;
			
			expIter = expList.iterator( );
			while (expIter.hasNext( ))
			{
				expNode = expIter.next( );
				if (null == expNode)
					continue;
				
				rateTableNode = expNode.getChildWithName("DeltaRate Table");
				
				if (null == rateTableNode)
					continue;
				
				tableName = (String) rateTableNode.getProperty("name");
				if ((null != tableName) && !tables.contains(tableName))
					tables.add (tableName);
			}
		}
		
		return tables.toArray(new String[tables.size()]);
	}
	
	/**
	 * Sorts the series table of each experiment into five buckets by seriesType and seriesSubType
	 * and returns them under fixed keys; every key is present, with null for an empty bucket, and
	 * a null or empty fullyLinked returns all five as null. Only experiments whose parent group
	 * PropertyPanel accepts as a defined experiment group take part.
	 */
	protected HashMap <String, String[]> getSeriesTablesUsed()
	{
		ArrayList <String> useTable = null;
		
		ArrayList <String> keyTables = new ArrayList <String>( );
		ArrayList <String> groupTables = new ArrayList <String>( );
		ArrayList <String> rateTables = new ArrayList <String>( ); 
		ArrayList <String> deltaRateTables = new ArrayList <String>( );
		ArrayList <String> deltaGroupTables = new ArrayList <String>( );
		HashMap <String, String[]> tablesUsed = new HashMap <String, String[]>( );
		tablesUsed.put("keySeries", null);
		tablesUsed.put("groupSeries", null);
		tablesUsed.put("rateSeries", null);
		tablesUsed.put("deltaRateSeries", null);
		tablesUsed.put("deltaGroupSeries", null);
		if ((null == fullyLinked) || (0 == fullyLinked.size( ))) return tablesUsed;
		
		Iterator<List <NamedNode>> iter = fullyLinked.values().iterator();
		
		String tableName;
		List <NamedNode> expList;
		Iterator <NamedNode> expIter;
		NamedNode expNode;
		
		NamedNode seriesTableNode;
		NamedNode groupNode = null;
		NamedNode studyNode = null;
		HashMap <String, Boolean> tableAdded = new HashMap<String, Boolean>( );
		
		String seriesType;
		String seriesSubType;
		while (iter.hasNext())
		{
			expList = iter.next();
			if ((null == expList) || (0 == expList.size( )))
				continue;
			
			expIter = expList.iterator( );
			while (expIter.hasNext( ))
			{
				expNode = expIter.next( );
				if (null == expNode)
					continue;
				
				groupNode = (NamedNode) expNode.getParent( );
				if (null == groupNode)
					continue;
				
				seriesTableNode = masterModel.expNodeToPropertyNode(expNode, MasterModel.EXPSERIESTABLES);
				
				if (null == seriesTableNode)
					continue;
				
				tableName = seriesTableNode.getName( );
				// A table already placed is skipped through tableAdded, so the first experiment
				// that meets it decides its bucket.
				if (	(null == tableName) || 
					(tableAdded.containsKey(tableName) && 
					tableAdded.get(tableName).booleanValue( ))||
					!PropertyPanel.isDefinedExperimentGroup(groupNode))
				{
					continue;
				}
				// A missing type defaults to SERIES_TYPE and a missing subtype to GENERIC, which
				// go to keySeries when they match no rule below.
				seriesType = (String) seriesTableNode.getProperty("seriesType");
				if (null == seriesType)
					seriesType = ExpSeriesStudyPanel.SERIES_TYPE;
				seriesSubType = (String) seriesTableNode.getProperty("seriesSubType");
				if (null == seriesSubType)
					seriesSubType = ExpSeriesStudyPanel.GENERIC;
				
				useTable = null;
				if ((null != seriesType) && (null != seriesSubType))
				{
					// Rules: TIME with RATE_T1, RATE_T1P or RATE_T2 goes to rateSeries; TIME with
					// DELTA_R2 to deltaRateSeries; TWOPOINT with PRE, ARTSY, RATE_T1, RATE_T1P or
					// RATE_T2 to groupSeries; TWOPOINT with DELTA_R2 to deltaGroupSeries; anything
					// else to keySeries.
					if (	 (seriesType.equals(ExpSeriesStudyPanel.TIME)) &&
						((seriesSubType.equals(ExpSeriesStudyPanel.RATE_T1)) ||
						(seriesSubType.equals(ExpSeriesStudyPanel.RATE_T1P)) ||
						(seriesSubType.equals(ExpSeriesStudyPanel.RATE_T2))))
					{
						useTable = rateTables; 
					} 
					else if ((seriesType.equals(ExpSeriesStudyPanel.TIME)) &&
						 (seriesSubType.equals(ExpSeriesStudyPanel.DELTA_R2)))
					{
						useTable = deltaRateTables;
					}
					else if ((seriesType.equals(ExpSeriesStudyPanel.TWOPOINT)) &&
						 ((seriesSubType.equals(ExpSeriesStudyPanel.PRE)) ||
						  (seriesSubType.equals(ExpSeriesStudyPanel.ARTSY)) ||
						  (seriesSubType.equals(ExpSeriesStudyPanel.RATE_T1)) ||
						  (seriesSubType.equals(ExpSeriesStudyPanel.RATE_T1P)) ||
						  (seriesSubType.equals(ExpSeriesStudyPanel.RATE_T2))))
					{
						useTable = groupTables;
					}
					else if ((seriesType.equals(ExpSeriesStudyPanel.TWOPOINT)) &&
						  (seriesSubType.equals(ExpSeriesStudyPanel.DELTA_R2)))
					{
						useTable = deltaGroupTables;
					}
				}
				else
					useTable = keyTables;	
				
				if (null == useTable)
					useTable = keyTables;
				useTable.add(tableName);
				tableAdded.put(tableName, Boolean.TRUE);
			}
		}
		
		// Buckets are copied to arrays only when non-empty, so the null put in at the start stays
		// for an empty bucket.
		int size = keyTables.size( );
		if (size > 0)
		{
			String[] arr = new String[size];
			keyTables.toArray(arr);
			tablesUsed.put("keySeries", arr);
		}
		
		size = groupTables.size( );
		if (size > 0)
		{
			String[] arr = new String[size];
			groupTables.toArray(arr);
			tablesUsed.put("groupSeries", arr);
		}
		
		size = rateTables.size( );
		if (size > 0)
		{
			String[] arr = new String[size];
			rateTables.toArray(arr);
			tablesUsed.put("rateSeries", arr);
		}	
		
		size = deltaRateTables.size( );
		if (size > 0)
		{
			String[] arr = new String[size];
			deltaRateTables.toArray(arr);
			tablesUsed.put("deltaRateSeries", arr);
		}
		
		size = deltaGroupTables.size( );
		if (size > 0)
		{
			String[] arr = new String[size];
			deltaGroupTables.toArray(arr);
			tablesUsed.put("deltaGroupSeries", arr);
		}
		
		return tablesUsed;

	}
	
	/**
	 * Collects, each once, the 'Coupling Table' names of all experiments in all fully linked
	 * groups.
	 */
	protected String[] getCouplingTablesUsed()
	{
		ArrayList <String> tables = new ArrayList <String> ( );
		
		Iterator<List <NamedNode>> iter = fullyLinked.values().iterator();
		
		List <NamedNode> expList;
		Iterator <NamedNode> expIter;
		NamedNode expNode;
		NamedNode couplingTableNode;
		String tableName;
	
		while (iter.hasNext())
		{
			expList = iter.next();
			if ((null == expList) || (0 == expList.size( )))
				continue;
			
			expIter = expList.iterator( );
			while (expIter.hasNext( ))
			{
				expNode = expIter.next( );
				
				if (null == expNode)
					continue;
				
				couplingTableNode = expNode.getChildWithName("Coupling Table");
				
				if (null == couplingTableNode)
					continue;
				
				tableName = (String) couplingTableNode.getProperty("name");
				if ((null != tableName) && !tables.contains(tableName))
					tables.add (tableName);
			}
		}
		
		return tables.toArray(new String[tables.size()]);
	}
	
	/**
	 * Returns the 'seriesList' names stored on the named child of Properties/Graphics/Linked, or
	 * null when any node on that path is missing, the list is empty, or the study file of
	 * propertiesNode has no experiments node. The names come back as stored, with no check against
	 * the experiments.
	 */
	public static String[] getSeriesList(NamedNode propertiesNode, String seriesListName)
	{
		if ((null == propertiesNode) || (null == seriesListName))
			return null;	

			
		NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
		if (null == graphicsNode)
			return null;	
			
		NamedNode linkedNode = graphicsNode.getChildWithName("Linked");
		if (null == linkedNode)
			return null;
			
		//FIXME::Hardwired to exptimelast, arbitrary w.r.t. sql approach? Add agname option to menu?
		NamedNode seriesLinkedNode = linkedNode.getChildWithName(seriesListName);
		if (null == seriesLinkedNode)
			return null;
		
		String[] names = (String[]) seriesLinkedNode.getProperties("seriesList");
		if ((null == names) || (0 == names.length))
			return null;
			
		MasterModel mm = Main.getMasterModel();
			
		NamedNode fileNode = mm.getFileNode(propertiesNode);
		
		//require an experiment
		NamedNode expsNode = mm.fileNodeToExperimentsNode(fileNode);
		
		if (null == expsNode)
			return null;
	
		return names;
	}
	
	/**
	 * Writes one PeakAveragedShifts map per non-null table name, named 'ShiftTable-' plus the
	 * table name and tied to the Canvas frame and all partially linked groups. Each map opens with
	 * '{ ' and then writes its name entry with an empty prefix right after it.
	 */
	public void writeAssignTables(
		String[] tableNames,
		String prefix)
	throws IOException
	{
		if ((null == tableNames) || (0 == tableNames.length))
			return;
				
		String canvasFrameName = "Canvas";
		if (null != titleAppend)
			canvasFrameName = "Canvas" + titleAppend;
			
		String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		
		for (int i = 0; i < tableNames.length; i++)
		{
			if (null == tableNames[i])
				continue;
			
			//shift table name
			String name = "ShiftTable-" + tableNames[i];
		
			writer.write(prefix + "{ ");
			//name : 'ShiftTable-<tableName>',
			helper.writePythonValueInMap("name", name, true, "");
			
			//className : 'PeakAveragedShifts',
			helper.writePythonValueInMap("className", "PeakAveragedShifts", newPrefix);
			
			//tableName : ...,
			helper.writePythonValueInMap("tableName", tableNames[i], newPrefix);
			
			//canvasFrame : 'Canvas',
			helper.writePythonValueInMap("canvasFrame", canvasFrameName, newPrefix);
			
			//linkedName  : [ ... ],
			helper.writePythonValueInMap("linkedName", linkedNames, newPrefix);
			
			//},{
			writer.write(prefix + "},");
			helper.writeLineSeparator();	
		}
	}
	
	/**
	 * Same layout as writeAssignTables, for BackboneAssignTable maps named 'BAMTable-' plus the
	 * table name.
	 */
	public void writeBAMAssignTables(
		String[] tableNames,
		String prefix)
	throws IOException
	{
		if ((null == tableNames) || (0 == tableNames.length))
			return;
				
		String canvasFrameName = "Canvas";
		if (null != titleAppend)
			canvasFrameName = "Canvas" + titleAppend;
			
		String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		
		for (int i = 0; i < tableNames.length; i++)
		{
			if (null == tableNames[i])
				continue;
			
			String name = "BAMTable-" + tableNames[i];
		
			writer.write(prefix + "{ ");
			//name : 'BAMTable-<tableName>',
			helper.writePythonValueInMap("name", name, true, "");
			
			//className : 'BackboneAssignTable',
			helper.writePythonValueInMap("className", "BackboneAssignTable", newPrefix);
			
			//tableName : ...,
			helper.writePythonValueInMap("tableName", tableNames[i], newPrefix);
			
			//canvasFrame : 'Canvas',
			helper.writePythonValueInMap("canvasFrame", canvasFrameName, newPrefix);
			
			//linkedName  : [ ... ],
			helper.writePythonValueInMap("linkedName", linkedNames, newPrefix);
			
			//},{
			writer.write(prefix + "},");
			helper.writeLineSeparator();	
		}
	}
	
	/**
	 * When any named table has seriesType TIME under the study's 'Rate Tables' node, the rate
	 * plots go into a vertical SplitPane named 'Plot-' plus the series list name: rate plots on
	 * top and intensity plots below, whose parentVarNames 'ratePlots' and 'intensityPlot' are the
	 * variables the topComponent and bottomComponent entries name. Otherwise only the rate plots
	 * are written, at the caller's indent.
	 */
	public void writeRatePlots(
		String[] tableNames,
		String prefix)
	throws IOException
	{
	
		if ((null == tableNames) || (0 == tableNames.length))
			return;
				
		String canvasFrameName = "Canvas";
		if (null != titleAppend)
			canvasFrameName = "Canvas" + titleAppend;
			
		String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		String newPrefix1 = prefix1 + toSpaces(2);
		String prefix2 = newPrefix1 + toSpaces(getIndentIncr());
		String newPrefix2 = prefix2 + toSpaces(2);
		
		String[] seriesList = null;

		String seriesListName = null;
		NamedNode rateTablesNode = null;
		NamedNode propertiesNode = null;
		// The study's Properties node is the nearest 'Properties' ancestor of windowsNode; without
		// it there is no series list name and no intensity plot.
		if (null != windowsNode)
			propertiesNode = windowsNode.findParentWithName("Properties");
		if (null != propertiesNode)
		{
			rateTablesNode = propertiesNode.getChildWithName("Rate Tables");
			seriesListName = (String) propertiesNode.getMetaData("seriesListName");
			seriesList = getSeriesList(propertiesNode, seriesListName);
		}
		
		NamedNode outFileNode = null;
		
		boolean usingIntensPlot = isIntensPlotRequied(tableNames, rateTablesNode);
		
		String name;
		if (usingIntensPlot)
		{
			name = "Plot-" + seriesListName;
			writer.write(prefix + "{ ");
			helper.writePythonValueInMap("name", name, true, "");
			helper.writePythonValueInMap("className", "SplitPane", newPrefix);
			helper.writePythonValueInMap("objectName", "SplitPane", newPrefix);
			helper.writePythonValueInMap("varName", "javaObject", newPrefix);
			
			//setProperty : { 
			//orientation  : JSplitPane.VERTICAL_SPLIT,
			helper.writePythonValueInMap("setProperty.orientation", "JSplitPane.VERTICAL_SPLIT", false, newPrefix);
			
			//oneTouchExpandable : 1,
			helper.writePythonValueInMap("setProperty.oneTouchExpandable", "Boolean(1)", false, newPrefix);
			
			//dividerLocation : 250 },
			helper.writePythonValueInMap("setProperty.dividerLocation", "250", false, newPrefix);
			
			helper.writePythonListHeader("objects", newPrefix);
			
			// Passing a table type name lets writeSeriesTablePlotSplit look up each table's
			// property node for the residue-ID series model key; the other calls pass null, so
			// their plots never get that key.
			writeSeriesTablePlotSplit(
				tableNames, 
				null,
				MasterModel.RATETABLES,	
				"SymbolTableByResID",
				"SymbolPlotResIDCanvas",
				"Plot-Rates",
				"ratePlots",
				"rates",
				null, //No child tables
				prefix1);
			
			// The intensity plot shows the same tables by experiment value on a SymbolPlotCanvas.
			writeSeriesTablePlotSplit(
				tableNames, 
				null,
				null,
				"SymbolTableByExpValue",
				"SymbolPlotCanvas",
				"Plot-Intens",
				"intensityPlot",
				"intensities",
				null, //No child tables
				prefix1);
	
			writer.write(newPrefix + "],  # end Plot-rate objects"); 
			helper.writeLineSeparator();
			
			
			helper.writePythonValueInMap("topComponent", "useVarName.ratePlots", newPrefix);
			helper.writePythonValueInMap("bottomComponent", "useVarName.intensityPlot", newPrefix);
			
				//},
			writer.write(prefix + "},  # end Plot-rate map");
			helper.writeLineSeparator();				
		
		}
		else
		{
			writeSeriesTablePlotSplit(
				tableNames, 
				null,
				null,	
				"SymbolTableByResID",
				"SymbolPlotResIDCanvas",
				"Plot-Rates",
				"ratePlots",
				"rates",
				null, //No child tables
				prefix);
		}	
	}
	
	
	/**
	 * Same structure as writeRatePlots for Gamma2 tables, using SymbolDeltaRateTable and the
	 * 'Gamma2 Tables' node. The series list tables serve both as the child tables of each rate
	 * plot and as the tables of the intensity plot; with no series list the intensity plot call
	 * returns without writing, because its table array is null.
	 */
	public void writeGamma2Plots(
		String[] tableNames,
		String prefix)
	throws IOException
	{
		if ((null == tableNames) || (0 == tableNames.length))
			return;
				
		String canvasFrameName = "Canvas";
		if (null != titleAppend)
			canvasFrameName = "Canvas" + titleAppend;
			
		String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		String newPrefix1 = prefix1 + toSpaces(2);
		String prefix2 = newPrefix1 + toSpaces(getIndentIncr());
		String newPrefix2 = prefix2 + toSpaces(2);
		
		String[] seriesList = null;
		
		String seriesListName = null;
		NamedNode gamma2TablesNode = null;
		NamedNode propertiesNode = null;
		
		//Not sure this should continue to be the behavior...
		if (null != windowsNode)
			propertiesNode = windowsNode.findParentWithName("Properties");
		
		if (null != propertiesNode)
		{
			gamma2TablesNode = propertiesNode.getChildWithName("Gamma2 Tables");
			seriesListName = (String) propertiesNode.getMetaData("seriesListName");
			seriesList = getSeriesList(propertiesNode, seriesListName);
		}
		
		NamedNode outFileNode = null;
		
		String[] tablesInSeries = getSeriesList(propertiesNode, seriesListName);
		
		boolean usingIntensPlot = isIntensPlotRequied(tableNames, gamma2TablesNode);
		
		String name;
		if (usingIntensPlot)
		{
			name = "Plot-" + seriesListName;
			writer.write(prefix + "{ ");
			helper.writePythonValueInMap("name", name, true, "");
			helper.writePythonValueInMap("className", "SplitPane", newPrefix);
			helper.writePythonValueInMap("objectName", "SplitPane", newPrefix);
			helper.writePythonValueInMap("varName", "javaObject", newPrefix);
			
			//setProperty : { 
			//orientation  : JSplitPane.VERTICAL_SPLIT,
			helper.writePythonValueInMap("setProperty.orientation", "JSplitPane.VERTICAL_SPLIT", false, newPrefix);
			
			//oneTouchExpandable : 1,
			helper.writePythonValueInMap("setProperty.oneTouchExpandable", "Boolean(1)", false, newPrefix);
			
			//dividerLocation : 250 },
			helper.writePythonValueInMap("setProperty.dividerLocation", "250", false, newPrefix);
			
			helper.writePythonListHeader("objects", newPrefix);
			
			writeSeriesTablePlotSplit(
				tableNames, 
				null,
				null,	
				"SymbolDeltaRateTable",
				"SymbolPlotResIDCanvas",
				"Plot-Rates",
				"ratePlots",
				"rates",
				tablesInSeries,
				prefix1);
			
			writeSeriesTablePlotSplit(
				tablesInSeries, 
				null,
				null,
				"SymbolTableByExpValue",
				"SymbolPlotCanvas",
				"Plot-Intens",
				"intensityPlot",
				"intensities",
				null, //No child tables
				prefix1);
	
			writer.write(newPrefix + "],  # end Plot-pre objects"); 
			helper.writeLineSeparator();			
			
			helper.writePythonValueInMap("topComponent", "useVarName.ratePlots", newPrefix);
			helper.writePythonValueInMap("bottomComponent", "useVarName.intensityPlot", newPrefix);		
			
			//},{
			writer.write(prefix + "},  # end Plot-pre map");
			helper.writeLineSeparator();		
		}
		else
		{
			writeSeriesTablePlotSplit(
				tableNames, 
				null,
				null,	
				"SymbolDeltaRateTable",
				"SymbolPlotResIDCanvas",
				"Plot-Rates",
				"ratePlots",
				"rates",
				tablesInSeries,
				newPrefix);
		}	
	}
	
	
	/**
	 * Same as writeGamma2Plots, deciding the intensity plot from the 'DeltaRate Tables' node.
	 */
	public void writeDeltaRatePlots(
		String[] tableNames,
		String prefix)
	throws IOException
	{
		if ((null == tableNames) || (0 == tableNames.length))
			return;
				
		String canvasFrameName = "Canvas";
		if (null != titleAppend)
			canvasFrameName = "Canvas" + titleAppend;
			
		String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		String newPrefix1 = prefix1 + toSpaces(2);
		String prefix2 = newPrefix1 + toSpaces(getIndentIncr());
		String newPrefix2 = prefix2 + toSpaces(2);
		
		String[] seriesList = null;
		
		String seriesListName = null;
		NamedNode deltaRateTablesNode = null;
		NamedNode propertiesNode = null;
		
		//Not sure this should continue to be the behavior...
		if (null != windowsNode)
			propertiesNode = windowsNode.findParentWithName("Properties");
		
		if (null != propertiesNode)
		{
			deltaRateTablesNode = propertiesNode.getChildWithName("DeltaRate Tables");
			seriesListName = (String) propertiesNode.getMetaData("seriesListName");
			seriesList = getSeriesList(propertiesNode, seriesListName);
		}
		
		NamedNode outFileNode = null;
		
		boolean usingIntensPlot = isIntensPlotRequied(tableNames, deltaRateTablesNode);
		
		String[] tablesInSeries = getSeriesList(propertiesNode, seriesListName);
		
		String name;
		if (usingIntensPlot)
		{
			name = "Plot-" + seriesListName;
			writer.write(prefix + "{ ");
			helper.writePythonValueInMap("name", name, true, "");
			helper.writePythonValueInMap("className", "SplitPane", newPrefix);
			helper.writePythonValueInMap("objectName", "SplitPane", newPrefix);
			helper.writePythonValueInMap("varName", "javaObject", newPrefix);
			
			//setProperty : { 
			//orientation  : JSplitPane.VERTICAL_SPLIT,
			helper.writePythonValueInMap("setProperty.orientation", "JSplitPane.VERTICAL_SPLIT", false, newPrefix);
			
			//oneTouchExpandable : 1,
			helper.writePythonValueInMap("setProperty.oneTouchExpandable", "Boolean(1)", false, newPrefix);
			
			//dividerLocation : 250 },
			helper.writePythonValueInMap("setProperty.dividerLocation", "250", false, newPrefix);
			
			helper.writePythonListHeader("objects", newPrefix);
			
			writeSeriesTablePlotSplit(
				tableNames, 
				null,
				null,	
				"SymbolDeltaRateTable",
				"SymbolPlotResIDCanvas",
				"Plot-Rates",
				"ratePlots",
				"rates",
				tablesInSeries,
				prefix1);
			
			writeSeriesTablePlotSplit(
				tablesInSeries, 
				null,
				null,	
				"SymbolTableByExpValue",
				"SymbolPlotCanvas",
				"Plot-Intens",
				"intensityPlot",
				"intensities",
				null, //No child tables
				prefix1);
	
			writer.write(newPrefix + "],  # end Plot-deltaRate objects"); 
			helper.writeLineSeparator();
			
			
			helper.writePythonValueInMap("topComponent", "useVarName.ratePlots", newPrefix);
			helper.writePythonValueInMap("bottomComponent", "useVarName.intensityPlot", newPrefix);
			
				//},
			writer.write(prefix + "},  # end Plot-deltaRate map");
			helper.writeLineSeparator();				
		
		}
		else
		{
			writeSeriesTablePlotSplit(
				tableNames, 
				null,
				null,	
				"SymbolDeltaRateTable",
				"SymbolPlotResIDCanvas",
				"Plot-Rates",
				"ratePlots",
				"rates",
				tablesInSeries,
				newPrefix);
		}	
	}
	
	/**
	 * Writes one RateTable map per table, named 'RateTable-' plus its name, with formats taken
	 * from the table's 'outFile' node under the study's 'Rate Tables'. A table whose outFile
	 * 'showXippValue' equals Dependent.NOVALUE is skipped entirely.
	 */
	public void writeRateTables(
		String[] tableNames,
		String prefix)
	throws IOException
	{
		if ((null == tableNames) || (0 == tableNames.length))
			return;
				
		String canvasFrameName = "Canvas";
		if (null != titleAppend)
			canvasFrameName = "Canvas" + titleAppend;
			
		String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		
		NamedNode rateTablesNode = null;
		NamedNode propertiesNode = null;
		
		if (null != windowsNode)
			propertiesNode = windowsNode.findParentWithName("Properties");
		
		if (null != propertiesNode)
			rateTablesNode = propertiesNode.getChildWithName("Rate Tables");

		
		String plotValueType = null;
		String plotSourceType = null;
		NamedNode rateNode = null;
		NamedNode outFileNode = null;
		
		for (int i=0; i<tableNames.length; i++)
		{
			if (null == tableNames[i])
				continue;
			
			outFileNode = null;
			rateNode = null;
			if (null != rateTablesNode)
			{
				rateNode = rateTablesNode.getChildWithName(tableNames[i]);
			}
			
			if (null != rateNode)
			{
				outFileNode = rateNode.getChildWithName("outFile");
			}
			
			plotValueType = null;
			if( null != outFileNode)
				plotValueType = (String) outFileNode.getProperty("showXippValue");
				
			if ((null != plotValueType) && plotValueType.equals(Dependent.NOVALUE))
		  		continue;
			
			//name: RateTable-<tableName>
			String name = "RateTable-" + tableNames[i];
		
			writer.write(prefix + "{ ");
			helper.writePythonValueInMap("name", name, true, "");	
	
			//className : 'RateTable',
			helper.writePythonValueInMap("className", "RateTable", newPrefix);
			
			//tableName : ...,
			helper.writePythonValueInMap("tableName", tableNames[i], newPrefix);
			
			//canvasFrame : 'Canvas',
			helper.writePythonValueInMap("canvasFrame", canvasFrameName, newPrefix);
			
			//linkedName  : [ ... ],
			helper.writePythonValueInMap("linkedName", linkedNames, newPrefix);
			
			if (null != outFileNode)
			{
				//go info from outfileNode like following:
				//rateFormat : ' 8.4f',
				String format = (String)outFileNode.getProperty("valueFormat");
				if (null != format)
					helper.writePythonValueInMap("rateFormat", format, newPrefix);
				
				//rateErrorFormat : ' 8.4f',
				format = (String) outFileNode.getProperty("valueErrorFormat");
				if (null != format)
					helper.writePythonValueInMap("rateErrorFormat", format, newPrefix);
					
				//amplitudeFormat : ' 8.4f',
				format = (String) outFileNode.getProperty("amplitudeFormat");
				if (null != format)
					helper.writePythonValueInMap("amplitudeFormat", format, newPrefix);
				
				//amplitudeErrorFormat : ' 8.4f',
				format = (String) outFileNode.getProperty("amplitudeErrorFormat");
				if (null != format)
					helper.writePythonValueInMap("amplitudeErrorFormat", format, newPrefix);		
					
				//showIntensity : Boolean(1),
				plotSourceType = (String)outFileNode.getProperty("showXippSource");
				// showIntensity is written as 1 when 'showXippSource' is 'Intensity' or absent,
				// and 0 for any other source.
				if (null == plotSourceType)
					plotSourceType = "Intensity";
				
				Boolean showColumn = plotSourceType.equals("Intensity");
				if (null != showColumn)
					helper.writePythonValueInMap("showIntensity", (showColumn ? "1" : "0"), false, newPrefix);
				
				//intensityFormat : ' 8.4f',
				format = (String) outFileNode.getProperty("sourceFormat");
				if (null != format)
					helper.writePythonValueInMap("intensityFormat", format, newPrefix);	
			}
		
			//	},{
			writer.write(prefix + "},");
			helper.writeLineSeparator();	
		}
	}
	
	/**
	 * Writes the plot half, parentVarName 'rightComponent', of a SeriesTablePlotSplit. An index i
	 * of -1 writes the whole tableNames array as the table list, otherwise only tableNames[i],
	 * which must be in range. Without seriesListName the series list name falls back to the
	 * plotted table, or to the first table when i is -1.
	 */
	public void writeSymbolPlotCanvas(
			String[] tableNames,
			int i,
			String seriesModelKey,
			String seriesListName,
			String pyClassName, 
			String symbolCanvasViewName,
			String prefix)
		throws IOException
		{
			if ((null == tableNames) || (0 == tableNames.length))
				return;
					
			if ((i != -1) && (null == tableNames[i]))
				return;
	
			
			String newPrefix = prefix + toSpaces(2);
			String prefix1 = newPrefix + toSpaces(getIndentIncr());
		
					
			writer.write(prefix + "{ ");			
			//className : 'SymbolPlotCanvas',
			helper.writePythonValueInMap("className", pyClassName, "");
			
			//parentVarName : 'rightComponent',
			helper.writePythonValueInMap("parentVarName", "rightComponent", newPrefix);
			
			
			if (null != seriesModelKey)
			{
				//seriesModelKey : 'seriesModelByExpValue',
				helper.writePythonValueInMap("seriesModelKey", seriesModelKey, newPrefix);
			}
			
			//unsure on array or string untill we handle resIDs...
			if (i != -1)
			{
				//tableName : 'InitR2.rates',
				helper.writePythonValueInMap("tableName", tableNames[i], newPrefix);
			}	
			else
			{
				//tableName : 'InitR2.rates',
				helper.writePythonValueInMap("tableName", tableNames, newPrefix);
			}	
				
			if (null != seriesListName)
				helper.writePythonValueInMap("seriesListName", seriesListName, newPrefix);
			else
			{
				if (i != -1)
					helper.writePythonValueInMap("seriesListName", tableNames[i], newPrefix);
				else
					helper.writePythonValueInMap("seriesListName", tableNames[0], newPrefix);
			}
			
			if (null != symbolCanvasViewName)
				helper.writePythonValueInMap("viewName", symbolCanvasViewName, newPrefix);		
			
			//},{
			writer.write(prefix + "},");
			helper.writeLineSeparator();
		}

	
	/**
	 * Writes the table half, parentVarName 'leftComponent', of a SeriesTablePlotSplit, with i
	 * meaning the same as in writeSymbolPlotCanvas; pySelfName becomes its name and childTables
	 * are written only when given.
	 */
	public void writeSymbolTable(
			String[] tableNames,
			int i,
			String pySelfName,
			String pyClassName,
			String[] childTables,
			String prefix)
		throws IOException
		{
			if ((null == tableNames) || ((i != -1) && (null == tableNames[i])))
				return;		
			
			String newPrefix = prefix + toSpaces(2);
			String prefix1 = newPrefix + toSpaces(getIndentIncr());
			
			String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);


			String canvasFrameName = "Canvas";
			if (null != titleAppend)
				canvasFrameName = "Canvas" + titleAppend;
				
			writer.write(prefix + "{ ");
			
			//className : 'SymbolTableByExpID',
			helper.writePythonValueInMap("className", pyClassName, "");
			
			//parentVarName : 'leftComponent',
			helper.writePythonValueInMap("parentVarName", "leftComponent", newPrefix);
			
			if (i != -1)
			{
				//tableName : 'ISHR0.rates',
				helper.writePythonValueInMap("tableName", tableNames[i], newPrefix);
			}
			else
			{
				//tableName : 'ISHR0.rates',
				helper.writePythonValueInMap("tableName", tableNames, newPrefix);
			}
			
			//name: 'ISHR0', 
			helper.writePythonValueInMap("name", pySelfName, newPrefix);
			
			//canvasFrame : 'Canvas',
			helper.writePythonValueInMap("canvasFrame", canvasFrameName, newPrefix);
			
			//linkedName  : [ ... ],
			helper.writePythonValueInMap("linkedName", linkedNames, newPrefix);
			
			//childTables : [{
			//name : 'ISQR0' ,
			//tableName : 'ISQR0.rates',
			//}]
			if (null != childTables)
				helper.writePythonValueInMap("childTables", childTables, false, newPrefix);
			
			//},{
			writer.write(prefix + "},");
			helper.writeLineSeparator();
		}
	
	/**
	 * Shorthand with no table type, name, parent variable, view name or child tables;
	 * writeUserTableContent uses it for key and group series.
	 */
	public void writeSeriesTablePlotSplit(
		String[] tableNames,
		String[] seriesList,
		String symbolTableClassName,
		String symbolCanvasClassName,
		String prefix)
	throws IOException
	{
		writeSeriesTablePlotSplit(
			tableNames, 
			seriesList, 
			(String)null,
			symbolTableClassName, 
			symbolCanvasClassName, 
			null,
			null,
			null,
			null, //No child tables
			prefix);	
	}
	
	/**
	 * Writes SeriesTablePlotSplit maps, each a symbol table beside a symbol plot canvas with the
	 * fixed divider location 200 and orientation 0. When the study's Properties carry a series
	 * list name and there is more than one table, all tables share one split named pySelfName or
	 * 'Plot-' plus the series list name. Otherwise each non-null table gets its own split.
	 */
	public void writeSeriesTablePlotSplit(
		String[] tableNames,
		String[] seriesList,
		String tableTypeName,
		String symbolTableClassName,
		String symbolCanvasClassName,
		String pySelfName,
		String parentVarName,
		String symbolCanvasViewName,
		String[] childTables,
		String prefix)
	throws IOException
	{
		
		if ((null == tableNames) || (0 == tableNames.length))
			return;
		
		String canvasFrameName = "Canvas";
		if (null != titleAppend)
			canvasFrameName = "Canvas" + titleAppend;
			
		String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		
		String name;
		String seriesModelKey = null;
		
		NamedNode tablesNode = null;
		NamedNode propertiesNode = null;
		NamedNode seriesTableNode = null;
		String seriesListName = null;

		if (null != windowsNode)
			propertiesNode = windowsNode.findParentWithName("Properties");
		if (null != propertiesNode)
		{
			seriesListName = (String) propertiesNode.getMetaData("seriesListName");
			if (null != tableTypeName)
				tablesNode = propertiesNode.getChildWithName(tableTypeName);
		}
		
		boolean deltaRateComponent;
		boolean useResIDValues;
		
		//If seriesListName -> single SeriesTablePlotSplit w/ multiple tables 
		//	Assuming all tables do or do not use ResIDValues 
		if ((null != seriesListName) && (tableNames.length > 1))
		{	
			if (null == pySelfName)
				name = "Plot-" + seriesListName;
			else
				name = pySelfName;
			
			writer.write(prefix + "{ ");
			
			//name: 'Plot-InitR2', 
			helper.writePythonValueInMap("name", name, true, "");
			
			//className : 'SeriesTablePlotSplit',
			helper.writePythonValueInMap("className", "SeriesTablePlotSplit", newPrefix);
			
			// parentVarName, when given, is the variable an enclosing SplitPane names as a top or
			// bottom component; seriesList is written only in this combined form.
			if (null != parentVarName)
				helper.writePythonValueInMap("parentVarName", parentVarName, newPrefix);
				
			//seriesList : [ 'ISHR0' , , 'ISQR0' , 'ISHN1' , 'ISQN1' ,   ],
			if (null != seriesList)
				helper.writePythonValueInMap("seriesList", seriesList, false, newPrefix);
				
			//write tableNames (plural)
			helper.writePythonValueInMap("tableName", tableNames, false, newPrefix);
			
			//canvasFrame : 'Canvas',
			helper.writePythonValueInMap("canvasFrame", canvasFrameName, newPrefix);
			
			//linkedName  : [ ... ],
			helper.writePythonValueInMap("linkedName", linkedNames, newPrefix);
			
			//setVariable : {
			//				dividerLocation : Gui.IntegerRef(200),
			//				orientation : Gui.IntegerRef(0)
			//			  },
			helper.writePythonValueInMap("setVariable.dividerLocation", Integer.valueOf(200), newPrefix);
			helper.writePythonValueInMap("setVariable.orientation", Integer.valueOf(0), newPrefix);
			
			//object : []
			helper.writePythonListHeader("objects", newPrefix);
			
			//add one table
			writeSymbolTable(
				tableNames,
				-1,
				seriesListName,
				symbolTableClassName,
				childTables,
				prefix1);
			
			writeSymbolPlotCanvas(
				tableNames,
				-1,
				null,
				seriesListName,
				symbolCanvasClassName,
				symbolCanvasViewName,
				prefix1);
			
			//}]
			writer.write(newPrefix + "],");
			helper.writeLineSeparator();

			//}
			writer.write(prefix + "},");
			helper.writeLineSeparator();	
		}
		else
		{	
			for (int i=0; i<tableNames.length; i++)
			{
				if (null == tableNames[i])
					continue;
				
				seriesModelKey = null;
				seriesTableNode = null;
				
				useResIDValues = false;
				deltaRateComponent = false;
				// Without a table type name tablesNode is null, so no table node is found and
				// every plot keeps the default series model key.
				if (null != tablesNode)
					seriesTableNode = tablesNode.getChildWithName(tableNames[i]);
				if (null != seriesTableNode)
				{
					deltaRateComponent = seriesTableNode.getBooleanProperty("deltaRateComponent", false);
					NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");
					if (null != seriesModel)
						useResIDValues = seriesModel.getBooleanProperty("useResIDValues", false);
				}
					
				// except on deltaRateComponent
				if (useResIDValues)
				{
					// A delta-rate component keeps the default key even when its series model uses
					// residue-ID values.
					if (!deltaRateComponent)
					{
						seriesModelKey = "seriesModelByResID";
					}
				}	
				
				// Example: tableNames {X} with pySelfName 'Plot-Rates' gives 'Plot-Rates';
				// tableNames {X,Y} without a series list name gives 'Plot-X' and 'Plot-Y' whatever
				// pySelfName is.
				if ((null == pySelfName) || (tableNames.length > 1))
					name= "Plot-" + tableNames[i];				
				else
					name = pySelfName;
				
				writer.write(prefix + "{ ");
				
				//name: 'Plot-ISHR0', 
				helper.writePythonValueInMap("name", name, true, "");
				
				//className : 'SeriesTablePlotSplit',
				helper.writePythonValueInMap("className", "SeriesTablePlotSplit", newPrefix);
				
				if (null != parentVarName)
					helper.writePythonValueInMap("parentVarName", parentVarName, newPrefix);				
				
				//tableName : 'ISHR0.rates',
				helper.writePythonValueInMap("tableName", tableNames[i], newPrefix);
				
				//canvasFrame : 'Canvas',
				helper.writePythonValueInMap("canvasFrame", canvasFrameName, newPrefix);
				
				//linkedName  : [ ... ],
				helper.writePythonValueInMap("linkedName", linkedNames, newPrefix);
				
				//setVariable : {
				//				dividerLocation : Gui.IntegerRef(200),
				//				orientation : Gui.IntegerRef(0)
				//			     },
				helper.writePythonValueInMap("setVariable.dividerLocation", Integer.valueOf(200), newPrefix);
				helper.writePythonValueInMap("setVariable.orientation", Integer.valueOf(0), newPrefix);
				
				//object : [
				helper.writePythonListHeader("objects", newPrefix);
				
				
				// The table's own name serves as its symbol table name and, for the canvas, as its
				// series list name.
				writeSymbolTable(
					tableNames,
					i,
					tableNames[i],
					symbolTableClassName,
					childTables,
					prefix1);
				
				writeSymbolPlotCanvas(
					tableNames,
					i,
					seriesModelKey,
					tableNames[i],
					symbolCanvasClassName,
					symbolCanvasViewName,
					prefix1);
				
				//		]
				writer.write(newPrefix + "],");
				helper.writeLineSeparator();
	
				
				//},{
				writer.write(prefix + "},");
				helper.writeLineSeparator();			
			}
		}
	}
	
	// Similar to writeSeriesTablePlotSplit, for coupling tables.
	public void writeCouplingTables(	
		String[] tableNames,
		String symbolTableClassName,
		String symbolCanvasClassName,
		String prefix)
	throws IOException
	{

		// Writes coupling tables as writeSeriesTablePlotSplit does, without table types or
		// residue-ID keys: one combined 'Plot-' split when a series list name exists and there are
		// several tables, otherwise one split per table named 'CouplingTable-' plus its name.
		if ((null == tableNames) || (0 == tableNames.length))
			return;
				
		String canvasFrameName = "Canvas";
		if (null != titleAppend)
			canvasFrameName = "Canvas" + titleAppend;
			
		String[] linkedNames = partiallyLinked.keySet().toArray(new String[partiallyLinked.size( )]);
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		
		String name;
		
		String[] seriesList = null;
		NamedNode seriesTablesNode = null;
		NamedNode couplingTablesNode = null;
		NamedNode propertiesNode = null;
		String seriesListName = null;

		if (null != windowsNode)
			propertiesNode = windowsNode.findParentWithName("Properties");
		if (null != propertiesNode)
		{
			couplingTablesNode = propertiesNode.getChildWithName("Coupling Tables");
			seriesListName = (String) propertiesNode.getMetaData("seriesListName");
			seriesTablesNode = propertiesNode.getChildWithName("Exp Series Tables");
			seriesList = getSeriesList(propertiesNode, seriesListName);
		}
		
		NamedNode couplingNode = null;
		NamedNode outFileNode = null;
		
		//If seriesListName -> single SeriesTablePlotSplit w/ multiple tables 
		if ((null != seriesListName) && (tableNames.length > 1))
		{	
			name = "Plot-" + seriesListName;
				
			writer.write(prefix + "{ ");
			
			//name: 'Plot-InitR2', 
			helper.writePythonValueInMap("name", name, true, "");
			
			//className : 'SeriesTablePlotSplit',
			helper.writePythonValueInMap("className", "SeriesTablePlotSplit", newPrefix);
			
			//seriesList : [ 'ISHR0' , , 'ISQR0' , 'ISHN1' , 'ISQN1' ,   ],
			if (null != seriesList)
				helper.writePythonValueInMap("seriesList", seriesList, false, newPrefix);
				
			//write tableNames (plural)
			helper.writePythonValueInMap("tableName", tableNames, false, newPrefix);
			
			//canvasFrame : 'Canvas',
			helper.writePythonValueInMap("canvasFrame", canvasFrameName, newPrefix);
			
			//linkedName  : [ ... ],
			helper.writePythonValueInMap("linkedName", linkedNames, newPrefix);
			
			//setVariable : {
			//				dividerLocation : Gui.IntegerRef(200),
			//				orientation : Gui.IntegerRef(0)
			//			  },
			helper.writePythonValueInMap("setVariable.dividerLocation", Integer.valueOf(200), newPrefix);
			helper.writePythonValueInMap("setVariable.orientation", Integer.valueOf(0), newPrefix);
			
			//object : []
			helper.writePythonListHeader("objects", newPrefix);
			
			//This needs some kind of work to know which tables, series to pair as children...
			
			//add one table
			writeSymbolTable(
				tableNames,
				-1,
				seriesListName,
				symbolTableClassName,
				null,
				prefix1);
			
			writeSymbolPlotCanvas(
				tableNames,
				-1,
				null,
				seriesListName,
				symbolCanvasClassName,
				null,
				prefix1);
			
			//]
			writer.write(newPrefix + "],");
			helper.writeLineSeparator();
			
			
			//},
			writer.write(prefix + "},");
			helper.writeLineSeparator();		
		}
		else
		{	
			for (int i=0; i<tableNames.length; i++)
			{
				if (null == tableNames[i])
					continue;
				
				name = "CouplingTable-" + tableNames[i];
				
				writer.write(prefix + "{ ");
				
				//name: 'CouplingTable-<tableName>', 
				helper.writePythonValueInMap("name", name, true, "");
				
				//className : 'SeriesTablePlotSplit',
				helper.writePythonValueInMap("className", "SeriesTablePlotSplit", newPrefix);
				
				//tableName : 'ISHR0.rates',
				helper.writePythonValueInMap("tableName", tableNames[i], newPrefix);
				
				//canvasFrame : 'Canvas',
				helper.writePythonValueInMap("canvasFrame", canvasFrameName, newPrefix);
				
				//linkedName  : [ ... ],
				helper.writePythonValueInMap("linkedName", linkedNames, newPrefix);
				
				//setVariable : {
				//				dividerLocation : Gui.IntegerRef(200),
				//				orientation : Gui.IntegerRef(0)
				//			     },
				helper.writePythonValueInMap("setVariable.dividerLocation", Integer.valueOf(200), newPrefix);
				helper.writePythonValueInMap("setVariable.orientation", Integer.valueOf(0), newPrefix);
				
				//object : [
				helper.writePythonListHeader("objects", newPrefix);
				
				
				writeSymbolTable(
					tableNames,
					i,
					tableNames[i],
					symbolTableClassName,
					null,
					prefix1);
				
				// Passing no series list name makes the canvas fall back to the table's own name.
				writeSymbolPlotCanvas(
					tableNames,
					i,
					null,
					null,
					symbolCanvasClassName,
					null,
					prefix1);
				
				//		]
				writer.write(newPrefix + "],");
				helper.writeLineSeparator();
	
				
				//},{
				writer.write(prefix + "},");
				helper.writeLineSeparator();			
			}
		}
	}
	
	/**
	 * Writes the StackedPane holding the user tables.
	 * 
	 * @param prefix
	 * @throws IOException
	 */
	public void writeUserTableContent(String prefix)
	throws IOException
	{
		// Writes the StackedPane with parentVarName 'userTables' holding every user table and plot
		// found in the fully linked groups. windowsNode must have a 'Properties' ancestor, as its
		// metadata is read directly.
		NamedNode propertiesNode = null;
		if (null != windowsNode)
			propertiesNode = windowsNode.findParentWithName("Properties");
			
		String seriesListName = (String) propertiesNode.getMetaData("seriesListName");
		
		String[] seriesList = getSeriesList(propertiesNode, seriesListName);
		
		String[] assignTablesUsed = getAssignTablesUsed();
		
		String[] bamTablesUsed = getBAMTablesUsed();
		
		String[] gamma2TablesUsed = getGamma2TablesUsed();
		String[] deltaRateTablesUsed = getDeltaRateTablesUsed();
		String[] rateTablesUsed = getRateTablesUsed(seriesList);
		HashMap<String, String[]> seriesTablesUsed = getSeriesTablesUsed();
		
		// The rate series (time series of T1, T1p or T2) are shown as the rate tables are.
		String[] rateSeries = seriesTablesUsed.get("rateSeries");
		if (null != rateSeries)
		{
			// Example: rate tables {A} and rate series {S} become {A,S}; a name present in both
			// lists appears twice.
			ArrayList<String> tables = new ArrayList<String>(Arrays.asList(rateTablesUsed));
			tables.addAll(Arrays.asList(rateSeries));
			rateTablesUsed = tables.toArray(new String[tables.size()]);
		}
		
		String[] couplingTablesUsed = getCouplingTablesUsed();

		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		
		//		{ className : 'StackedPane',
		helper.writePythonHeaderMapInList("className", "StackedPane", prefix);
				
		//objectName : 'TabbedPane',
		helper.writePythonValueInMap("objectName", "TabbedPane", newPrefix);
				
		//parentVarName : 'userTables',
		helper.writePythonValueInMap("parentVarName", "userTables", newPrefix);
				
		//objects : [
		helper.writePythonListHeader("objects", newPrefix);
		
		// Tabs are emitted in a fixed order: shift tables, BAM tables, gamma2, delta-rate and rate
		// plots (with the rate series), then key and group series, then coupling tables.
		if ((null != assignTablesUsed) && (0 != assignTablesUsed.length))
			writeAssignTables(assignTablesUsed, prefix1);
		
		if ((null != bamTablesUsed) && (0 != bamTablesUsed.length))
			writeBAMAssignTables(bamTablesUsed, prefix1);
	
		if ((null != gamma2TablesUsed) && (0 != gamma2TablesUsed.length))
			writeGamma2Plots(gamma2TablesUsed, prefix1);
			
		if ((null != deltaRateTablesUsed) && (0 != deltaRateTablesUsed.length))
			writeDeltaRatePlots(deltaRateTablesUsed, prefix1);
	
		// Rate tables get both the plots and the RateTable maps.
		if ((null != rateTablesUsed) && (0 != rateTablesUsed.length))
		{
			writeRatePlots(rateTablesUsed, prefix1);
			writeRateTables(rateTablesUsed, prefix1);
		}
	
		String[] seriesTables = seriesTablesUsed.get("keySeries");
	
		if ((null != seriesTables) && (0 != seriesTables.length))		
		{
			writeSeriesTablePlotSplit(
				seriesTables,
				seriesList,
				"SymbolTableByExpValue",
				"SymbolPlotCanvas",
				prefix1);
		}

		seriesTables = seriesTablesUsed.get("groupSeries");
		
		if ((null != seriesTables) && (0 != seriesTables.length))
		{
			writeSeriesTablePlotSplit(
				seriesTables,
				seriesList,
				"SymbolTableByResID",
				"SymbolPlotResIDCanvas",
				prefix1);
		}
		
		if ((null != couplingTablesUsed) && (0 != couplingTablesUsed.length))
			writeCouplingTables(
				couplingTablesUsed,
				"SymbolTableByResID",
				"SymbolPlotResIDCanvas",
				prefix1);
			
		//]              //end tabs
		writer.write(newPrefix + "], # end objects");
		helper.writeLineSeparator();
		
		//	}
		writer.write(prefix + "},");	
		helper.writeLineSeparator();
	}
	
	/**
	 * Totals the array lengths in the map, counting null arrays as 0: {keySeries:[a,b],
	 * groupSeries:null, rateSeries:[c]} gives 3. A null map gives 0.
	 */
	protected int sumMapArrays(HashMap <String, String[]> map)
	{
		if (null == map)
			return 0;
		
		int sum = 0;
		String[] arr;
		Collection <String[]> col = map.values( );
		for (String[] vec : col)
		{
			 arr = vec;
			 if (null != arr)
			 	sum += arr.length;
		}
		return sum;
	}
	
	/**
	 * 
	 * @param namePeakPickNode
	 * 
	 * @throws IOException 
	 */
	public void writeAssignTable_NamePeakPick(
		NamedNode namePeakPickNode,
		String prefix)
	throws IOException
	{
		// Writes the 'Name-PeakPick' global view as a vertical SplitPane whose objects are the
		// AssignPeakTable (parentVarName 'assignPeakTable') and the user tables StackedPane
		// (parentVarName 'userTables'); the topComponent and bottomComponent entries name those
		// variables. A node with any other name writes nothing. windowsNode must have a
		// 'Properties' ancestor.
		if (null == namePeakPickNode)
			return;
		
		String name = namePeakPickNode.getName( );
		if ((null == name) || !name.equals("Name-PeakPick"))
			return;
		
		//FIXME:: add to menu object title - preferably include this in datasetName from tracker
		NamedNode propertiesNode = null;
		if (null != windowsNode)
			propertiesNode = windowsNode.findParentWithName("Properties");
		String seriesListName = (String) propertiesNode.getMetaData("seriesListName");
		String[] seriesList = getSeriesList(propertiesNode, seriesListName);
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		
		//name : 'Name-PeakPick',
		helper.writePythonHeaderMapInList("name", "Name-PeakPick", prefix);
		
		//		objectName : 'SplitPane',
		helper.writePythonValueInMap("objectName", "SplitPane", newPrefix);
		
		//				  className  : 'SplitPane',
		helper.writePythonValueInMap("className", "SplitPane", newPrefix);
		
		//				  varName    : 'javaObject',                //get into binding within applyChange...
		helper.writePythonValueInMap("varName", "javaObject", newPrefix);
		
		//				  setProperty : { 
		//				  				orientation  : 'JSplitPane.VERTICAL_SPLIT',
		helper.writePythonValueInMap("setProperty.orientation", "JSplitPane.VERTICAL_SPLIT", false, newPrefix);

		//				  				oneTouchExpandable : 'Boolean(1)',
		helper.writePythonValueInMap("setProperty.oneTouchExpandable", "Boolean(1)", false, newPrefix);

		// The table collectors run here only to place the divider; writeUserTableContent runs them
		// again to write the tables.
		String[] assignTablesUsed = getAssignTablesUsed();
		
		String[] gamma2TablesUsed = getGamma2TablesUsed();

		String[] deltaRateTablesUsed = getDeltaRateTablesUsed();
		
		String[] rateTablesUsed = getRateTablesUsed(seriesList);
		
		HashMap<String, String[]> seriesTablesUsed = getSeriesTablesUsed();
		
		int sumSeriesTables = sumMapArrays(seriesTablesUsed);

		String[] couplingTablesUsed = getCouplingTablesUsed();

		// The divider opens at 300 when any assign, rate, delta-rate, series, coupling or gamma2
		// table exists, and sits at 0 otherwise. BAM tables alone do not move it.
		if (((null != assignTablesUsed) && (0 != assignTablesUsed.length)) ||
		    ((null != rateTablesUsed) && (0 != rateTablesUsed.length)) ||
		    ((null != deltaRateTablesUsed) && (0 != deltaRateTablesUsed.length)) ||
		    (0 != sumSeriesTables) ||
		    ((null != couplingTablesUsed) && (0 != couplingTablesUsed.length))||
		    ((null != gamma2TablesUsed) && (0 != gamma2TablesUsed.length))
		    )
		    //assumes no dynamic type stuff
		{
			//				  				dividerLocation : 300,
			helper.writePythonValueInMap("setProperty.dividerLocation", "300", false, newPrefix);
		}
		else
		{
			//				  				dividerLocation : 0,
			helper.writePythonValueInMap("setProperty.dividerLocation", "0", false, newPrefix);
		}
		
		//				  				objects : [
		helper.writePythonListHeader("objects", newPrefix);
		
		// The assign table is written first; it depends on maxDimCount from the Table views
		// written earlier.
		writeNamePeakPickContent(namePeakPickNode, prefix1);
		writeUserTableContent(prefix1);	

	
		//],
		writer.write(newPrefix + "], # end objects");
		helper.writeLineSeparator();				
		
		//topComponent : useVarName.userTables,
		helper.writePythonValueInMap("topComponent", "useVarName.userTables", newPrefix);
		
		//bottomComponent : useVarName.assignPeakTable
		helper.writePythonValueInMap("bottomComponent", "useVarName.assignPeakTable", newPrefix);
		
		
		//}
		writer.write(prefix + "},");
		helper.writeLineSeparator();
	}
	
	/**
	 * 
	 * windowViews stores key/value pairs of window names and lists of linked names
	 * Dynamically adds entries
	 */
	protected void updateLinkedWindows()
	{
		// Rebuilds windowViews and fully2Partially. Each fully linked group joins the window named
		// by each of its stored views and records the linked name of any Full2DSplitCanvas view in
		// the Bottom or Right panel; a group without stored views joins the default 'Canvas' and
		// 'Table' windows. Then each member of a partially linked group is mapped to the group
		// and, when fully linked, joins every window the group's own views name. An empty
		// fullyLinked returns before the partially linked groups are read.
		windowViews.clear();
		fully2Partially.clear();
		
		if (0 == fullyLinked.size( )) return;

		//should this be dynamic???
		String[] defaultWindows = { "Canvas", "Table" };
		Iterator <String> iter = fullyLinked.keySet().iterator();
		
		String linkedName;
		while (iter.hasNext( ))
		{
			linkedName = iter.next( );
			if (null == linkedName) continue;

			NamedNode windowViewsNode = null;
			NamedNode linked = linkedNode.getChildWithName(linkedName);
			
			if (null != linked)
				windowViewsNode = linked.getChildWithName("windowViews");
			
			if ((null != windowViewsNode) && (0 != windowViewsNode.getChildCount( )))
			{
				
				Enumeration enu = windowViewsNode.children();
				NamedNode viewNode;

	
				while (enu.hasMoreElements())
				{
					viewNode = (NamedNode) enu.nextElement();
					String windowName = (String) viewNode.getProperty("windowName");
					if (null != windowName)
						putWindowViews(windowName, linkedName);
					
					//Adds special case for SplitView
					String className = (String) viewNode.getProperty("type");
					String panel = (String) viewNode.getProperty("panel");
					
					if ((null != className) && (null != panel) &&   
						className.equals("Full2DSplitCanvas") && (panel.equals("Bottom") || panel.equals("Right")))
					{
						windowView2BottomPanel.put(
							viewNode.getName(),
							linkedName);
					}
				}
			}
			else
			{
				for (int i=0; i<defaultWindows.length; i++)
				{
					if (null != defaultWindows[i])
						putWindowViews(defaultWindows[i], linkedName);
				}
			}
		}
		
		Iterator<String> outer = partiallyLinked.keySet().iterator();

		String partiallyLinkedName;
		List<String> linkedNames;
		while (outer.hasNext())
		{
			partiallyLinkedName = outer.next();
			if (null == partiallyLinkedName)
				continue;
				
			// Example: group 'G' with members {a,b}, both fully linked, and a group view with
			// windowName 'Canvas' maps a and b to G and adds both to the 'Canvas' window.
			linkedNames = partiallyLinked.get(partiallyLinkedName);
			NamedNode partialNode = linkedNode.getChildWithName(partiallyLinkedName);
			NamedNode partialViews = (null == partialNode) ? null : partialNode.getChildWithName("windowViews");
			if (null != linkedNames && 0 != linkedNames.size( ))
			{
				iter = linkedNames.iterator();
				while (iter.hasNext())
				{
					linkedName = iter.next();
					putFully2Partially(linkedName, partiallyLinkedName);
					
					// The views of a partially linked group (the subset views of a series of
					// series) open their windows for the fully linked groups it links.
					Enumeration enu = ((null == partialViews) || !fullyLinked.containsKey(linkedName)) ? null : partialViews.children();
					// putWindowViews ignores a view with no window name.
					while ((null != enu) && enu.hasMoreElements())
						putWindowViews((String) ((NamedNode) enu.nextElement()).getProperty("windowName"), linkedName);
				}		
			}
		}
	}
	
	public void writeGlobalViews(
		NamedNode globalViews, 
		String prefix)
	throws IOException
	{
		// Passes each child to writeAssignTable_NamePeakPick, which writes only a child named
		// 'Name-PeakPick'.
		if ((null == globalViews) || (0==globalViews.getChildCount( )))
			return;
		
		int size = globalViews.getChildCount( );
		NamedNode aNode;
		for (int i=0; i<size; i++)
		{                         
			aNode = (NamedNode) globalViews.getChildAt(i);
			writeAssignTable_NamePeakPick(aNode, prefix);
		}
	}
	
	public boolean writeWindow (
		String windowName,
		boolean singleExperiment,
		String prefix)
	throws IOException
	{
		// Writes one window map: title (window name plus titleAppend), class from the window's
		// 'type' metadata, study name, location, enabled flag, and a contentPane StackedPane whose
		// objects are the subset views, each linked group's views and then the global views.
		// Returns false, writing nothing, when the window node or its linked names are missing,
		// which tells writeScript to add no comma.
		if (null == windowName)
			return false;
			
		// windowsNode is dereferenced here; writeScript calls this only after checking that it is
		// set.
		NamedNode windowNode = windowsNode.getChildWithName(windowName);
		List<String> linkedNames = windowViews.get(windowName);
		
		if ((null == windowNode) || (null == linkedNames) || (0 == linkedNames.size( )))
			return false;
		
		String subsetViewName = null;
		NamedNode sosNode = SeriesOfSeriesPanel.findTopLevelSOSNode(windowNode, masterModel);
		boolean useSubsetView = PythonLinkedGroupWriter.usingSubsetView(sosNode);
		if (useSubsetView)
		{
			subsetViewName = (String) sosNode.getProperty("subsetViewName");
		}
		
		String newPrefix = prefix + toSpaces(2);
		String prefix1 = newPrefix + toSpaces(getIndentIncr());
		String title = windowName;
		if (null != titleAppend)
			title = windowName + titleAppend;
			
		//window: { name      : 'CHARMm.SummaryNMR',
		helper.writePythonHeaderMapInList("name", title, prefix);
		
		
		String type = (String) windowNode.getMetaData("type");
		if (null != type)
			//className : 'Window',    // others JLynx types: 'Table', 'TableNMR'
			helper.writePythonValueInMap("className", type, newPrefix);
			
		if (null != studyName)
			//studyName : '$cns/1hA6.hcbs'
			helper.writePythonValueInMap("studyName", studyName, newPrefix);
		
		
	
		Integer [] location = (Integer [])windowNode.getProperties("location");
		// Example: location {120,45} gives Point(120,45); fewer than two values or a null one
		// gives Point(0,0).
		if ((null != location) && (location.length >= 2) && (null != location[0]) && (null != location[1]))
		{
			String locationStr = "Point(" + location[0].toString( ) + "," + location[1].toString( ) + ")";
			helper.writePythonValueInMap("setProperty.location", locationStr, false, newPrefix);
			
		}
		else
		{
			helper.writePythonValueInMap("setProperty.location", "Point(0,0)", false, newPrefix);
		}
		
		// The enabled flag defaults to 1 when the window node has none.
		Integer enabled = (Integer) windowNode.getProperty("enabled");
		if (null != enabled)
		{
			helper.writePythonValueInMap("enabled", enabled, newPrefix);
		}
		else
		{
			helper.writePythonValueInMap("enabled", Integer.valueOf(1), newPrefix);
		}
				
		//           contentPane : {
		String  frmt = newPrefix + getWidthFrmt() + " : {";
		String key = String.format(frmt, toQuoted("contentPane"));					
		writer.write(key);
		helper.writeLineSeparator();
	
		//              className   : 'StackedPane',
		helper.writePythonValueInMap("className", "StackedPane", prefix1);
		
		//              objects     : [                                       //desired components in layout order
		helper.writePythonListHeader("objects", prefix1);
		String objectPrefix = prefix1 + toSpaces(getIndentIncr());
		
		// Subset views come first, then the views of each linked group in list order.
		if (useSubsetView && (null != sosNode))
		{		
			writeSubsetViewOnWindow(sosNode, windowName, singleExperiment, objectPrefix);
		}	
		
		Iterator <String> iter = linkedNames.iterator();
		
		while (iter.hasNext( ))
		{
			//####need to filter out linkedNames for opened file...###
			//most have to be
			//if listed something for non opened file, then bug somewhere in JLynx...
			writeViewOnWindow(iter.next( ), windowName, singleExperiment, objectPrefix);
		}

		NamedNode globalViews = windowNode.getChildWithName("globalViews");
		
		// Global views are written last so that the Table views above have already raised
		// maxDimCount and filled axisObserved.
		writeGlobalViews(globalViews, objectPrefix);
			
		//              ]           
		helper.writeLineSeparator();
		writer.write(prefix1 + " ],");
		helper.writeLineSeparator();		
		
		//           }
		writer.write(newPrefix + " },");
		helper.writeLineSeparator();
		
		//       }
		writer.write(prefix + "}");
		return true;
	}
	
	/**
	 * 
	 * @param treeNodes
	 *   Must have one treeNode
	 *   
	 * (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.script.ScriptWriter#writeScript(gov.nih.dgarrett.jecand.graphics.tree.NamedNode)
	 */
	@Override
	public void writeScript(
		NamedNode[] treeNodes)
	{
		// Writes the 'windows' list for the study. Only the first tree node is used, to find the
		// file node, and exactly one tree node means singleExperiment. Nothing is written unless
		// windowsNode, fullyLinked and partiallyLinked are set; the window map is rebuilt by
		// updateLinkedWindows before any window is written.
		if ((null == windowsNode) ||
		    (null == treeNodes) ||
		    (0 == treeNodes.length) ||
		    (null == fullyLinked) ||
		    (null == partiallyLinked))
		{
			return;
		}
		
		// The first tree node must belong to a file node, whose name is read directly.
		NamedNode fileNode = masterModel.getFileNode(treeNodes[0]);
		String studyNamePrepend = null;
		
		String studyFileName = fileNode.getName();
		String studyFilePath;
		if (fileNode.hasMetaData("path"))
		{
			studyFilePath = (String)fileNode.getMetaData("path");
			studyNamePrepend = "{" + studyFilePath + "/" + studyFileName + "}";
		}
		else
		{
			studyNamePrepend = "{" + studyFileName + "}";
		}
		
		//Call here resets axisObserved
		
		boolean singleExperiment = (1 == treeNodes.length);
		// Reset here because each run gathers them again from the Table views it writes.
		maxDimCount = 0;
		axisObserved.clear();
		
		updateLinkedWindows();	
		
		boolean written = false;
		String prefix = toSpaces(indent);
		try
		{
			// Window maps are indented one indent increment inside the list.
			helper.writePythonListHeader("windows", prefix);
			String newPrefix = prefix + toSpaces(helper.getIndentIncr());
			
			// Windows come out in the HashMap's iteration order, which need not match the order
			// they were added.
			Iterator <String> iter = windowViews.keySet().iterator();
			
			while (iter.hasNext())
			{
				String windowName = iter.next();
				written = writeWindow(windowName, singleExperiment, newPrefix);
											
				// A window that returned false adds no comma, but its line separator is still
				// written.
				if (written && iter.hasNext())
					writer.write(",");
				helper.writeLineSeparator();
			}	
			
			helper.writeLineSeparator();
			writer.write(prefix + "],");	
			helper.writeLineSeparator();		
			helper.writeLineSeparator();
		}
		catch(IOException exception)
		{
			// On an IOException the message and stack trace go to standard output and the method
			// returns; callers see no exception.
			System.out.println("PythonWindowsWriter.writeScript IOException");			
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);
			return;
		}
		
		// This is not set when writing stopped on an IOException, which is only printed.
		scriptWritten = true;
	}
	
	/**
	 * Accepts every node.
	 */
	@Override
	public boolean checkData(NamedNode treeNode)
	{
		return true;
	}

	
	/**
	 * 
	 * @param linkedName
	 * @return Assigner Node
	 */
	protected NamedNode getAssignerNode(String linkedName)
	{
		// This throws NullPointerException when the name, its project list or the first project
		// is missing. It returns null when the first project has no Assigner, which
		// writeDefaultPeakPosition then skips.
		if (null == linkedName)
			throw new NullPointerException("linkedName can NOT be null");
			
		List<NamedNode> projectNodes = fullyLinked.get(linkedName);
		
		if ((null == projectNodes) || (0 == projectNodes.size( )))
		{
			throw new NullPointerException("Missing projectNodes for linkedName: " + linkedName);
		}
		
		// The group's first experiment stands for the whole group.
		NamedNode projectNode = projectNodes.get(0);
		if (null == projectNode)
			throw new NullPointerException("Null first projectNode for linkedName: " + linkedName);
			
		return projectNode.getChildWithName("Assigner");
	}
	
	protected String[] assignerAxisOnTable(
		NamedNode assignerNode,
		String linkedName)
	{
		if (null == assignerNode)
			throw new NullPointerException("Missing 'Assigner' for linkedName: " + linkedName);
					
		// The Assigner's 'type' metadata is read only for the exception message.
		String type = (String) assignerNode.getMetaData("type");
		
		String[] axisOnTable = (String[]) assignerNode.getProperties("axisOnTable");
		if (null == axisOnTable)
			throw new NullPointerException("Missing 'axisOnTable' in Assigner Type: " + type + " for linkedName: " + linkedName);
			
		return axisOnTable;	
	}
	
	protected HashMap<String, String> assignerAxisFormatString(
		NamedNode assignerNode,
		String linkedName)
	{
		if (null == assignerNode)
			throw new NullPointerException("Missing 'Assigner' for linkedName: " + linkedName);
			
		String type = (String) assignerNode.getMetaData("type");
		
		// Maps each axis name to its format string; writeDefaultPeakPosition passes a null format
		// for an axis this map does not list.
		HashMap<String, String> axisFormatString = assignerNode.getPropertyMap("axisFormatString");
	
		if (null == axisFormatString)
			throw new NullPointerException("Missing 'axisFormatString' in Assigner Type: " + type + " for linkedName: " + linkedName);
		
		return axisFormatString;	
	}
	
	/**
	 * 
	 * @param tableNames
	 * @param tablesNode - node holding a child node for each table
	 * @return true if any of the named tables has seriesType TIME
	 */
	public boolean isIntensPlotRequied(String[] tableNames, NamedNode tablesNode)
	{
		// Example: tables {A,B} where only B's node has seriesType TIME give true; a null array or
		// tables node gives false. The comparison is null-safe, so nodes without a seriesType are
		// passed over.
		if ((null ==  tableNames) || (null == tablesNode))
			return false;
		
		NamedNode tableNode;
		String seriesType;
		for (String name : tableNames)
		{
			tableNode = tablesNode.getChildWithName(name);
			if (null != tableNode)
			{
				seriesType = (String) tableNode.getProperty("seriesType");
				if (ExpSeriesStudyPanel.TIME.equals(seriesType))
					return true;
			}
		}
		return false;
	}
	
	@Override
	public void setWriter(Writer value)
	{
		// The helper gets the same Writer so its output and the direct writes interleave in one
		// stream.
		super.setWriter(value);
		helper.setWriter(value);
	}

	public PythonTreeNodes getHelper()
	{
		return helper;
	}

	@Override
	public void setHelper(PythonTreeNodes value)
	{
		//Sets default value
		if (null == value)
			value = new PythonTreeNodes();	
			
		// A helper set after the writer is attached to it at once, so setHelper and setWriter may
		// be called in either order.
		helper = value;
		if (null != writer)
			helper.setWriter(writer);	
	}
	
	public int getIndentIncr()
	{
		return helper.getIndentIncr();
	}

	public void setIndentIncr(int value)
	{
		helper.setIndentIncr(value);
	}

	public String getWidthFrmt()
	{
		return helper.getWidthFrmt();
	}
	
	public void setWidthFrmt(String value)
	{
		helper.setWidthFrmt(value);
	}
	
	@Override
	public void setIndent(int value)
	{
		indent = value;
	}
	
	/**
	 * Returns the current indent without changing it.
	 */
	@Override
	public int setIndent( )
	{
		return indent;
	}
	
	@Override
	public void setFullyLinked(HashMap<String, List<NamedNode>> value)
	{
		// A null map is ignored, so the earlier value stays; the other setters below treat null
		// the same way.
		if (null == value)
			return;
		fullyLinked = value;
	}
	
	@Override
	public void setPartiallyLinked(HashMap<String, List<String>> value)
	{
		if (null == value)
			return;
		partiallyLinked = value;
	}
	
	public void setWindowsNode(NamedNode value)
	{
		if (null == value)
			return;
		windowsNode = value;
	}
	
	public NamedNode getWindowsNode()
	{
		return windowsNode;
	}
	
	public void setLinkedNode(NamedNode value)
	{
		if (null == value)
			return;
		linkedNode = value;
	}
	
	public NamedNode getLinkedNode()
	{
		return linkedNode;
	}
	
	public String getTitleAppend() 
	{
		return titleAppend;		
	}
	
	public void setTitleAppend(String value)
	{
		titleAppend = value;
	}
	
	/**
	 * Adds linkedName to the window's list, creating the list on first use; null arguments and
	 * repeats are ignored, so each linked name appears once per window, in insertion order.
	 */
	public void putWindowViews(String windowName, String linkedName)
	{
		if ((null == windowName) || (null == linkedName))
			return;
		
		List <String> list = windowViews.get(windowName);
		if (null == list)
		{
			list = new ArrayList <String>( );
			windowViews.put(windowName, list);
		}
		
		if (!list.contains(linkedName))
			list.add(linkedName);
	}
	
	/**
	 * A later call for the same fully linked name replaces the earlier group.
	 */
	public void putFully2Partially(String key, String value)
	{
		if ((null == key) || (null == value))
			return;
		
		fully2Partially.put(key, value);
	}
	
	public String getStudyName()
	{
		return studyName;
	}
	
	public void setStudyName(String value)
	{
		studyName = value;
	}
}
