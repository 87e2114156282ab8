package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * Writes the "windows" section of a Python script.<p>
 *
 */
public class PythonWindowsWriter extends ScriptFromNodeList
implements ScriptWriter<NamedNode[]>, LinkedPropertyWriter, WithDebugLevel {

  /**
   * Handle on "Main.getMasterModel()"
   */
  protected MasterModel masterModel
        = Main.getMasterModel();

  /**
   * List of NamedNodes fully linked together
   */
  protected HashMap<String, List<NamedNode>> fullyLinked
        = null;

  /**
   * Axis names used by experiments, recorded in a list
   */
  protected ArrayList<String> axisObserved
        = new ArrayList<String>();

  /**
   * Maximum dimension used by any experiment
   */
  protected int maxDimCount
        = 0;

  /**
   * List of NamedNodes partially linked together
   */
  protected HashMap<String, List<String>> partiallyLinked
        =  null;

  /**
   * Mappings from fully linked names to the
   * respective partially linked names
   */
  protected HashMap<String, String> fully2Partially
        = new HashMap<String, String>();

 /**
   * Mapping from the window view's name to the
   * corresponding "bottom" link name when the
   * view is a "Full2DSplitCanvas".
   */
  HashMap<String, String> windowView2BottomPanel
        = new HashMap<String, String>();


  /**
   * Mappings from window name to the linked views
   */
  protected HashMap<String, List<String>> windowViews
        = new HashMap<String, List<String>>();

  /**
   * The "Windows:" Node
   */
  protected NamedNode windowsNode
        = null;

  /**
   * "volumeSelector" Node
   */
  protected NamedNode volumeSelectorNode
        = null;

  /**
   * "forAllProjects" Node
   */
  protected NamedNode forAllNode
        = null;

  /**
   * "byProject" Node
   */
  protected NamedNode byProjectNode
        = null;

  /**
   * Name of the study expanded by the script into the
   *  "study class" variable
   */
  protected String studyName
        = null;

  /**
   * The "Linked" Node
   */
  protected NamedNode linkedNode
        = null;

  /**
   * String appended to the window titles and canvas frame names
   */
  protected String titleAppend
        = null;

  /**
   * The Python Tree Node Helper
   */
  protected PythonTreeNodes helper;

  /**
   * The default indent amount
   */
  protected int indent
        = 6;

  /**
   * Constructor
   */
  public PythonWindowsWriter() {
    setHelper(new PythonTreeNodes());
  }

  /**
   * Writes the "peakPosition" list of a table view: one map per axis of the group's Assigner, each
   * with its format string and PPM units.
   */
  public void writeDefaultPeakPosition(
        String linkedName,
        String prefix
  ) throws IOException {


      // A null linked name writes nothing. Otherwise getAssignerNode and the two assigner lookups
      // throw NullPointerException when the group's first experiment, its Assigner, "axisOnTable"
      // or "axisFormatString" is missing. That exception propagates out of this method.
      if (null == linkedName) {
        return;
      }
      
      // get assigner
      NamedNode assignerNode
          = getAssignerNode(linkedName);
      if (null == assignerNode) {
        return;
      }

      // get axisOnTable
      String[] axisOnTable
            = assignerAxisOnTable(assignerNode, linkedName);

      // get axisFormatString
      HashMap<String, String> axisFormatString
            = assignerAxisFormatString(assignerNode, linkedName);

      if (
        (null == axisOnTable) ||
        (null == axisFormatString)
      ) {
        return;
      }

      // update the maximum index axis used on tables
      if (axisOnTable.length > maxDimCount) {
        maxDimCount = axisOnTable.length;
      }


      String axisFormat = null;

      String newPrefix = prefix
        + toSpaces(getIndentIncr());

      String prefix1 = newPrefix
        + toSpaces(2);


      helper.writePythonListHeader("peakPosition", prefix);

      // write out the axis node with formatting
      //   Axis List: [ H N ]
      //
      // "peakPosition" : [
      //   { "setProperty.name" : "H",
      //     "setProperty.formatString" : "%.3f",
      //     "setProperty.units": PPM" },
      //    { "setProperty.name" : "N",
      //     "setProperty.formatString" : "%.2f",
      //     "setProperty.units": PPM" },
      // ],

      for (int i = 0; i < axisOnTable.length; i++) {

        // update "axisObserved" list
        if (! axisObserved.contains(axisOnTable[i])) {
          axisObserved.add(axisOnTable[i]);
        }

        axisFormat = axisFormatString.get(axisOnTable[i]);

        helper.writePythonHeaderMapInList(
          "setProperty.name",
          axisOnTable[i],
          newPrefix);

        helper.writePythonValueInMap(
          "setProperty.formatString",
          axisFormatString.get(axisOnTable[i]),
          prefix1);

        // Assuming using PPM units
        helper.writePythonValueInMap(
          "setProperty.units",
          "PPM",
          prefix1);


        // Each axis map is closed here, with a comma after every map except the last. Example: two
        // axes give "}," then "}".
        writer.write(newPrefix + "}");
        if (i+1 < axisOnTable.length) {
          writer.write(",");
        }
        helper.writeLineSeparator();
      }

      writer.write(prefix + "],");
      helper.writeLineSeparator();
    }



  /**
   * Writes the "ContourAverage" for interpolate
   */
  public void writeContourAverage(
        NamedNode viewNode,
        NamedNode interpNode,
        String windowName,
        String interpolateScope,
        String prefix4
  ) throws IOException {

      // Writes one block keyed by interpolateScope, which is either "interpolateForAllProjects" or
      // a project name from writeContourAveByProject.
      if (
        (null == viewNode) ||
        (null == windowName)
      ) {
        return;
      }

      // determine the numberSelected value
      Integer numbSel = null;
      // The interpolate node's own "numberSelected" wins. The view's "interpolatedNumberSelected"
      // is used only when the node is absent or lacks that property. Either value must be an
      // Integer, or the cast fails.
      if (
        (null != interpNode) &&
          interpNode.hasProperty("numberSelected")
      ) {
        numbSel = (Integer) interpNode.getProperty("numberSelected");
      }
      if (null == numbSel) {
        if (viewNode.hasProperty("interpolatedNumberSelected")) {
          numbSel = (Integer) viewNode.getProperty("interpolatedNumberSelected");
        }
      }
      // A value outside 1..999, or none at all, falls back to 3. Example: 0 or 1000 becomes 3,
      // while 999 is kept.
      if (
        (null == numbSel) ||
        (numbSel < 1) ||
        (numbSel > 999)
      ) {
        numbSel = 3;
      }


      // determine the centerOfSelection
      Double centerSel = null;
      if (
        (null != interpNode) &&
        interpNode.hasProperty("centerOfSelection")
      ) {
        centerSel = (Double) interpNode.getProperty("centerOfSelection");
      }
      if (null == centerSel) {
        if (viewNode.hasProperty("interpolateCenterOfSelection")) {
          centerSel = (Double) viewNode.getProperty("interpolateCenterOfSelection");
        }
      }
      // centerOfSelection is a fraction within 0.0..1.0 inclusive; a value outside that range, or
      // a missing one, becomes 0.5.
      if (
        (null == centerSel) ||
        (centerSel < 0.0) ||
        (centerSel > 1.0)
      ) {
        centerSel = 0.5;
      }




      // Defines interpolator Object used by refine
      // "interpolateForAllProjects" : {
      //    "className" : "ContourAverageInterpolater",
      //    "objectName" : "ContourAveragedPosition",
      //    "properties" : [
      //                             {
      //       "name" : "contourSelector",
      //       "properties" : [
      //                                 {
      //         "objectName" : "ContourLevelSelector",
      //         "properties" : [
      //                                       {
      //           "name" : "maxWidthSelected",
      //           "value" : 5,
      //           "dynamicProperty.int" : [ "maxWidthSelected_",
      //                                       "useVariable.Property.projectName"
      //                                     ]
      //         },
      //                                       {
      //           "name" : "centerOfSelection",
      //           "value" : 0.5,
      //           "dynamicProperty.double" : [ "centerOfSelection_",
      //                                       "useVariable.Property.projectName"
      //                                     ]
      //         }
      //                                     ]
      //       }
      //                               ]
      //     }
      //                             ]
      // },

      writer.write(prefix4
        + "# Defines interpolate Object used by refine");
      helper.writeLineSeparator();

      String frmt = prefix4 + getWidthFrmt() +  " : {";
      // getWidthFrmt supplies the format spec that takes the quoted key; the same pattern opens
      // every keyed block in this class.
      writer.write( String.format(frmt, toQuoted(interpolateScope)));
      helper.writeLineSeparator();

      String prefix5 = prefix4 + toSpaces(helper.getIndentIncr());
      helper.writePythonValueInMap(
        "objectName",
        "ContourAveragedPosition",
        prefix5);
      helper.writePythonValueInMap(
        "className",
        "ContourAverageInterpolater",
        prefix5);

      // Each nested level below adds two spaces; only prefix5 uses the helper's indent step.
      String prefix6 = prefix5 + toSpaces(2);
      String prefix7 = prefix6 + toSpaces(2);

      helper.writePythonListHeader("properties", prefix5);
      helper.writePythonHeaderMapInList(
        "name",
        "contourSelector",
        prefix6);

        helper.writePythonValueInMap(
          "objectName",
          "ContourLevelSelector",
          prefix7);

        String prefix8 = prefix7 + toSpaces(2);
        String prefix9 = prefix8 + toSpaces(2);

        helper.writePythonListHeader("properties", prefix7);

        helper.writePythonHeaderMapInList(
          "name",
          "maxWidthSelected",
          prefix8);

          helper.writePythonValueInMap(
            "value",
            numbSel,
            prefix9);

          //  "dynamicProperty.int" : [ "maxWidthSelected_",
          helper.writePythonValueInMap(
            "dynamicProperty.int",
            // assume project name is a Java variable name
            "[ \"maxWidthSelected_\"",
            false,
            prefix9);

          //    "useVariable.Property.projectName"],
          writer.write( prefix9 + toSpaces(18)
            + "\"useVariable.Property.projectName\" ],"
          );
          helper.writeLineSeparator();

        // end
        writer.write(prefix8 + "},");
        helper.writeLineSeparator();

        // next property line
        helper.writePythonHeaderMapInList(
          "name",
          "centerOfSelection",
          prefix8);

          helper.writePythonValueInMap(
            "value",
            centerSel,
            prefix9);

          //  "dynamicProperty.double" : [ "centerOfSelection_",
          helper.writePythonValueInMap(
            "dynamicProperty.double",
            // assume project name is a Java variable name
            "[ \"centerOfSelection_\"",
            false,
            prefix9);

          //    "useVariable.Property.projectName"],
          writer.write( prefix9 + toSpaces(18)
            + "\"useVariable.Property.projectName\" ],"
          );
          helper.writeLineSeparator();

        // end
        writer.write(prefix8 + "},");
        helper.writeLineSeparator();

        // next property line
        helper.writePythonHeaderMapInList(
          "name",
          "selectPositiveLevels",
          prefix8);

          helper.writePythonValueInMap(
            "value",
            "None",
            false,
            prefix9);

          //  "dynamicArray.int" : [ "selectPositiveLevels_",
          helper.writePythonValueInMap(
            "dynamicArray.int",
            // assume project name is a Java variable name
            "[ \"selectPositiveLevels_\"",
            false,
            prefix9);

          //    "useVariable.Property.projectName"],
          writer.write( prefix9 + toSpaces(18)
            + "\"useVariable.Property.projectName\" ],"
          );

          helper.writeLineSeparator();

        // end
        writer.write(prefix8 + "},");
        helper.writeLineSeparator();

        // next property line
        helper.writePythonHeaderMapInList(
          "name",
          "selectNegativeLevels",
          prefix8);

          helper.writePythonValueInMap(
            "value",
            "None",
            false,
            prefix9);

          //  "dynamicArray.int" : [ "selectNegativeLevels_",
          helper.writePythonValueInMap(
            "dynamicArray.int",
            // assume project name is a Java variable name
            "[ \"selectNegativeLevels_\"",
            false,
            prefix9);

          //    "useVariable.Property.projectName"],
          writer.write( prefix9 + toSpaces(18)
            + "\"useVariable.Property.projectName\" ],"
          );

          helper.writeLineSeparator();

        // end
        writer.write(prefix8 + "},");
        helper.writeLineSeparator();


        writer.write(prefix7 + "]," );
        helper.writeLineSeparator();


      writer.write(prefix6 + "},");  // end of contourSelector
      helper.writeLineSeparator();

      writer.write(prefix5 + "],");  // end of properties
      helper.writeLineSeparator();

      writer.write(prefix4 + "}, # end for 'interpolate'");
      helper.writeLineSeparator();


    }


  /**
   * Writes the "propogateByProject"
   */
  public void writePropogateByProject(
    String[] projects,
    boolean[] useSamePosition,
    String prefix
  ) throws IOException {

      // The two arrays are parallel; a null array or a length mismatch writes nothing, not even
      // the header.
      if (
        (null == projects) ||
        (null == useSamePosition) ||
        (projects.length != useSamePosition.length)
      ) {
        return;
      }

      // Propogate By Project

      // "propogateByProject": {
      //  "project-1" : true,
      //},

      writer.write(prefix
          + "# Defines propogateByProject for projects i-1 to samePosition");
      helper.writeLineSeparator();

      String frmt = prefix + getWidthFrmt() +  " : {";
      writer.write( String.format(frmt, toQuoted("propogateByProject")));
      helper.writeLineSeparator();

      String prefix2 = prefix + toSpaces(helper.getIndentIncr());

      // Stops one short of the end, because entry i is written for the project that comes before a
      // same-position project. Example: projects [a, b, c] with useSamePosition [false, true,
      // false] writes only "a" : True.
      for (int i = 0; i < (projects.length -1); i++) {

        // project i propagates to project i+1 when that one uses samePosition
        if (useSamePosition[i+1]) {
          helper.writePythonValueInMap(
            projects[i],
            Boolean.TRUE,
            prefix2);
        }

      }

      writer.write(prefix + "}, # end for 'propogateByProject'");
      helper.writeLineSeparator();
  }


  /**
   * Writes the "refineByProject"
   */
  public void writeRefineSamePos(
    String[] projects,
    boolean[] useSamePosition,
    String prefix
  ) throws IOException {


      if (
        (null == projects) ||
        (null == useSamePosition) ||
        (projects.length != useSamePosition.length)
      ) {
        return;
      }

      // Refine by Project
      //"refineByProject": {
      //  "1" : None,
      //},

      writer.write(prefix
          + "# Defines samePosition w/ refine as None for each project");
      helper.writeLineSeparator();

      String frmt = prefix + getWidthFrmt() +  " : {";
      writer.write( String.format(frmt, toQuoted("refineByProject")));
      helper.writeLineSeparator();

      String prefix2 = prefix + toSpaces(helper.getIndentIncr());

      // Assume the first project used for samePosition
      // does not need to be included
      for (int i = 1; i < projects.length; i++) {

        if (useSamePosition[i]) {
          helper.writePythonValueInMap(
            projects[i],
            "None",
            false,
            prefix2);

        }

      }

      writer.write(prefix + "}, # end for 'refineByProject'");
      helper.writeLineSeparator();
  }


  /**
   * Writes the "interpolateByProject"
   * for the projects using a contour average
   */
  public void writeContourAveByProject(
    NamedNode viewNode,
    String windowName,
    String[] projects,
    boolean[] useContourAverage,
    String prefix
  ) throws IOException {


      if (
        (null == projects) ||
        (null == useContourAverage) ||
        (projects.length != useContourAverage.length)
      ) {
        return;
      }

      writer.write(prefix
          + "# Defines samePosition w/ refine as None for each project");
      helper.writeLineSeparator();

      String frmt = prefix + getWidthFrmt() +  " : {";
      writer.write( String.format(frmt, toQuoted("interpolateByProject")));
      helper.writeLineSeparator();

      String prefix2 = prefix + toSpaces(helper.getIndentIncr());

      // Use all the projects
      NamedNode interpNode  = null;
      NamedNode forProjectNode = null;
      // Each flagged project gets its own contour-average block, keyed by the project name in
      // place of "interpolateForAllProjects".
      for (int i = 0; i < projects.length; i++) {

        if (useContourAverage[i]) {

          forProjectNode = null;
          if (null != byProjectNode) {
            forProjectNode
                = byProjectNode.getChildWithName(projects[i]);
          }

          if (null != byProjectNode) {
            interpNode = forProjectNode.getChildWithName("interpolate");
          }
          //  "1" : { "interpolate" : {
          //      "name" : "contour average",
          //      "numberSelected" : 5,
          //      "centerOfSelection" : 0.5
          //    }
          //  },

          writeContourAverage(
            viewNode,
            interpNode,
            windowName,
            projects[i],
            prefix2
          );
        }

      }

      writer.write(prefix + "}, # end for 'interpolateByProject'");
      helper.writeLineSeparator();
  }




  /**
   * Write the Interpolator for the given peak refine.
   */
  public void writeInterpolator(
    NamedNode viewNode,
    String windowName,
    String prefix
  ) throws IOException {

    if (
      (null == viewNode) ||
      (null == windowName)
    ) {
      return;
    }


    // Interpolator

    // "interpolate": {
    //   "name": "3 point parabola",
    //   "sameForProjects" : false,
    //   "numberSelected" : 3
    //   details...
    //  }
    //},


    // determine the interpolate mode
    // if no forAllNode available check the view properties
    // for the peakInterpolater value

    String interpName = null;
    NamedNode interpNode = null;
    // forAllNode also comes from isInterpolatorRequired. The interpolate node found here is handed
    // to writeContourAverage, so its numberSelected and centerOfSelection take precedence over the
    // view's properties.
    if (null != forAllNode) {
      interpNode = forAllNode.getChildWithName("interpolate");
      if (null != interpNode) {
        interpName =  (String) interpNode.getProperty("name");
      }
    }

    // The view's "peakInterpolater" property is only a fallback, used when forAllProjects names no
    // method.
    if (null == interpName) {
      interpName =  (String) viewNode.getProperty("peakInterpolater");
    }


    if (null != interpName) {
      // Only "contour average", in any case, writes a for-all block; other names add nothing here.
      if (
        interpName.toLowerCase().equals("contour average")
      ) {
        writeContourAverage(
          viewNode,
          interpNode,
          windowName,
          "interpolateForAllProjects",
          prefix);
      }
    }

    // Next check the "byProject" section
    if (null != byProjectNode) {

      // determine which projects use "same position"
      // or "contour average"

      boolean[] useSamePosition = null;
      boolean[] useContourAverage = null;

      boolean requireSamePosition = false;
      boolean requireContourAverage = false;

      String[] projects = (String[])
          viewNode.getProperties("projects");
      if (null != projects) {

        useSamePosition = new boolean[projects.length];
        useContourAverage = new boolean[projects.length];
        for (int i = 0; i < projects.length; i++) {
          useSamePosition[i] = false;
          useContourAverage[i] = false;
        }

        NamedNode forProjectNode = null;

        // check each projects property
        for (int i = 0; i < projects.length; i++) {

          interpNode = null;
          interpName = null;

          forProjectNode  = byProjectNode.getChildWithName(projects[i]);

          if (null != forProjectNode) {
            interpNode = forProjectNode.getChildWithName("interpolate");
          }

          if (null != interpNode) {
            interpName = (String) interpNode.getProperty("name");
          }

          if (null != interpName) {

            // "same position" is ignored for the first project, since no earlier project exists to
            // take the position from; its flag stays false.
            if (
              (i > 0) &&
              (interpName.toLowerCase().equals("same position"))
            ) {
              requireSamePosition = true;
              useSamePosition[i] = true;
            }
            else
            if (
              interpName.toLowerCase().equals("contour average")
            ) {
              requireContourAverage = true;
              useContourAverage[i] = true;
            }

          }

        }

        // Both sections come from the same flags. propogateByProject marks the project before each
        // same-position project, and refineByProject lists the same-position projects themselves.
        if (requireSamePosition) {
          writePropogateByProject(projects, useSamePosition, prefix);
          writeRefineSamePos(projects, useSamePosition, prefix);
        }

        if (requireContourAverage) {
          writeContourAveByProject(
            viewNode,
            windowName,
            projects, useContourAverage, prefix);
        }


      }

    }

  }


  /**
   * Write the "ViewEventsActions"
   * of a "Full2DCanvas"
   */
  public void writeViewEventsActions(
    NamedNode viewNode,
    String linkedName,
    String windowName,
    String parentVarName,
    boolean requiresInterpolator,
    Integer sizeOnPlane,
    Integer sizePerp,
    boolean singleExperiment,
    String prefix
  ) throws IOException {

      // Writes one Full2DCanvas entry whose objects are the view, the events and the actions, in
      // that order. The sizes and the interpolator belong to Full2DActions, so its closing brace
      // is written only after them.
      if (
        (null == viewNode) ||
        (null == windowName)
      ) {
        return;
      }

      // { "Full2DCanvas" : {
      //    "parentVarName" : "canvasSplitPane.topCanvas",
      //    "objects" : [
      //      { "Full2DView" : {
      //         "parentVarName" : "canvas"
      //        }
      //      },
      //      { "Full2DEvents" : {
      //         "parentVarName" : "events"
      //        }
      //      },
      //      { "Full2DActions" : {
      //         "parentVarName" : "actions"
      //        }
      //      }
      //    ]
      //}

      String prefix2 = prefix + toSpaces(2);

      String prefix3;
      String prefix4;

      helper.writePythonHeaderMapInList(
        "className",
        "Full2DCanvas",
        prefix);

      helper.writePythonValueInMap(
        "parentVarName",
        parentVarName,
        prefix2
      );

      // Split canvas halves pass a "useVariable." reference here; the single canvas passes null,
      // and then no linkedName is written.
      if (null != linkedName) {
        helper.writePythonValueInMap(
          "linkedName",
          linkedName,
          prefix2
        );
      }

      prefix3 = prefix2 + toSpaces(helper.getIndentIncr());
      prefix4 = prefix3 + toSpaces(2);

      helper.writePythonListHeader("objects", prefix2);

      helper.writePythonHeaderMapInList("className", "Full2DView", prefix3);
      helper.writePythonValueInMap("parentVarName", "canvas", prefix4);
      writer.write(prefix3 + "},");
      helper.writeLineSeparator();

      helper.writePythonHeaderMapInList("className", "Full2DEvents", prefix3);
      helper.writePythonValueInMap("parentVarName", "events", prefix4);
      writer.write(prefix3 + "},");
      helper.writeLineSeparator();

      helper.writePythonHeaderMapInList("className", "Full2DActions", prefix3);
      helper.writePythonValueInMap("parentVarName", "actions", prefix4);

      if (null != sizePerp) {
        helper.writePythonValueInMap("sizePerp", sizePerp, prefix4);
      }
      if (null != sizeOnPlane) {
        helper.writePythonValueInMap("sizeOnPlane", sizeOnPlane, prefix4);
      }


      // Write interpolator for this plot
      if (requiresInterpolator) {
        // writeInterpolator relies on the node fields set by the caller's earlier
        // isInterpolatorRequired call for this view.
        writeInterpolator(
          viewNode,
          windowName,
          prefix4
        );
      }

      // END OF Full2DActions
      writer.write(prefix3 + "}, # end for 'Full2DActions'");
      helper.writeLineSeparator();

      writer.write(prefix2 + "],");
      helper.writeLineSeparator();

      writer.write(prefix + "}, # end for 'className' : 'Full2DCanvas'");
      helper.writeLineSeparator();
    }

  /**
   * Returns if the interpolator section is required
   * for this view
   */
  protected boolean isInterpolatorRequired(
    NamedNode viewNode
  ) {
    // reset all the private node references
    forAllNode = null;
    byProjectNode = null;
    volumeSelectorNode = null;

    // This method also sets forAllNode, byProjectNode and volumeSelectorNode for the given view.
    // writeInterpolator and the size lookups in writeWindowContent and writeDefaultContent read
    // these fields afterwards. Call it for a view before any of them, or they see the nodes of the
    // previous view; a null view leaves all three null.
    if (null == viewNode) {
      return false;
    }

    NamedNode interpolateNode = null;

    // Check projects for survey
    String[] projects = (String[])
      viewNode.getProperties("projects");

    NamedNode peakRefineNode
      = viewNode.getChildWithName("peakRefine");

    if (null != peakRefineNode) {

      // The fields are assigned before any of the early returns below. So a true result from the
      // first check still leaves byProjectNode and volumeSelectorNode set for the caller.
      forAllNode = peakRefineNode.getChildWithName("forAllProjects");
      byProjectNode = peakRefineNode.getChildWithName("byProject");

      // first check if some interpolation is expected
      if (null != forAllNode) {
        interpolateNode = forAllNode.getChildWithName("interpolate");
        volumeSelectorNode = forAllNode.getChildWithName("matrixVolumeSelector");
      }

      // A forAllProjects interpolate child counts only when it names its method.
      if (
        (null != interpolateNode) &&
          interpolateNode.hasProperty("name")
      ) {
        return true;
      }

      // check matrixVolumeSelector second
      if (
        (null != volumeSelectorNode) &&
        volumeSelectorNode.hasProperty("sizePerp") &&
        volumeSelectorNode.hasProperty("sizeOnPlane")
      ) {

        return true;
      }

      // check for "byProject" sections
      if (
        (null != projects) &&
        (projects.length > 0) &&
        (null != byProjectNode)
      ) {

        interpolateNode = null;
        NamedNode forProjectNode = null;
        for (int i = 0; i < projects.length; i++) {

          forProjectNode  = byProjectNode.getChildWithName(projects[i]);

          if (null != forProjectNode) {
            interpolateNode = forProjectNode.getChildWithName("interpolate");
          }

          if (null != interpolateNode) {
            return true;
          }
        }
      }
    }


    // Look for the "peakInterpolater" other than
    //    "3 point parabola" (the default)
    String peakInterpolater =
      (String) viewNode.getProperty("peakInterpolater");
    if (null != peakInterpolater) {
      if (!peakInterpolater.toLowerCase().equals("3 point parabola")) {
        return true;
      }
    }

    // otherwise no interpolator required
    return false;
  }


  /**
   * Write the projects as a Python list under the given header name,
   * two entries per line
   */
  public void writeProjectNames(
    String listHeaderName,
    String[] projects,
    String prefix

  ) throws IOException {

    // write the projects
    //        projectNames: ["project A", "project B", ... ],

    // adjust spacing based on header length
    String newPrefix = prefix + toSpaces(31);

    // Expects a non-empty array. The list is closed with " ]," only after its last entry, and a
    // null array throws. After every second entry the line breaks, and the next line starts 31
    // spaces past prefix. Example: three names put two on the header line and the third, followed
    // by " ],", on the next.
    String frmt = prefix + getWidthFrmt() +  " : [";
    writer.write(
      String.format(frmt, toQuoted(listHeaderName))
    );

    int indx = 0;
    while ( indx < projects.length) {

      writer.write( toQuoted( projects[indx] ));

      // indx is incremented before the test, so here it counts the entries already written; an
      // even count means this line already holds two.
      if ( ++indx < projects.length) {

        writer.write(",");

        // Put every even entry on a new line.
        if (0 == (indx % 2)) {
          helper.writeLineSeparator();
          writer.write(newPrefix);
        }
      }
      else {
        writer.write(" ],");
        helper.writeLineSeparator();
      }
    }

  }


  /**
   * Write a view for a linkedName
   */
  public void writeWindowContent(
    NamedNode viewNode,
    String linkedName,   // assumed to be fully qualified for a small Canvas
    String windowName,
    boolean singleExperiment,
    String prefix
  ) throws IOException {

      // Writes one view entry of a window. fully2Partially must already be filled by
      // updateLinkedWindows; otherwise every view falls back to its fully linked name.
      if (
        (null == viewNode) ||
        (null == linkedName) ||
        (null == windowName)
      ) {
        return;
      }


      // Write if and only if the viewNode has
      // a viewName and className

      String viewName
        = (String) viewNode.getProperty("viewName");
      String className
        = (String) viewNode.getProperty("type");

      // A view lacking "viewName" or "type" is skipped without any output.
      if (
        (null == className) ||
        (null == viewName)
      ) {
        return;
      }

      // Get the Study Node (only used if the className
      // is a "Full2DSplitCanvas"
      NamedNode studyNode
            = masterModel.getRootStudyNode(viewNode);

      // Need to determine a partial linked name
      // for this view.  When not found,
      // use the fully qualified linked name.

      String partiallyLinkedName
        = fully2Partially.get(linkedName);
      // Example: if fully2Partially maps "g/HN" to "g" and viewName is "Peaks", the name below is
      // "g.Peaks"; with no mapping it is "g/HN.Peaks".
      if (null == partiallyLinkedName) {
        partiallyLinkedName = linkedName;
      }

      // form the name from the partially linked name
      String name = partiallyLinkedName + "."
        + viewName;

      boolean usingSplitCanvas
            = className.equals("Full2DSplitCanvas");

      Integer sizePerp = null;
      Integer sizeOnPlane = null;
      // Must run before the volumeSelectorNode read below, because isInterpolatorRequired
      // reassigns that field for this view.
      boolean requiresInterpolator
            = isInterpolatorRequired(viewNode);
      // Sizes come from the matrix volume selector under peakRefine/forAllProjects whenever that
      // node exists, even if it lacks the sizes. The view's "MatrixVolumeSelector." properties are
      // used only when the node is absent.
      if (null != volumeSelectorNode) {
        sizePerp = (Integer) volumeSelectorNode.getProperty("sizePerp");
        sizeOnPlane = (Integer) volumeSelectorNode.getProperty("sizeOnPlane");
      }
      else {

        sizePerp = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizePerp");
        sizeOnPlane = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizeOnPlane");
        
      }


      // Auto zoom is read from metadata, not properties, and defaults to true.
      boolean autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled",true);

      // Use "panel" to know when to write
      // the bottom view of a Full2DSplitCanvas
      String bottomLinkedName = null;
      String panel  = (String) viewNode.getProperty("panel");
      // A split canvas is written once, from its top or left view. Bottom and Right views return
      // here because updateLinkedWindows stored their linked name in windowView2BottomPanel under
      // the view node's name. The top view looks its partner up by its own node name, so both
      // halves need the same node name. A top view with no recorded partner writes nothing.
      if (usingSplitCanvas) {
        if (
          (panel != null) &&
          (   panel.equals("Bottom") ||
          panel.equals("Right"))
        ) {
          // only write splitcanvas type which define the
          // top and bottom of plot
          return;
        }
        bottomLinkedName
              = windowView2BottomPanel.get(viewNode.getName());
        if (null == bottomLinkedName) {
          return;
        }
      }

      String newPrefix = prefix + toSpaces(2);
      String prefix1, prefix2;

      helper.writePythonHeaderMapInList("className", className, prefix);

      if (usingSplitCanvas) {

        Integer location = (Integer) viewNode.getProperty("dividerLocation");
        if (null != location) {
          helper.writePythonValueInMap("setVariable.dividerLocation", location, newPrefix);
        }

        Integer orientation = (Integer) viewNode.getProperty("dividerOrientation");
        if (null != orientation) {
          helper.writePythonValueInMap("setVariable.orientation", orientation, newPrefix);
        }

        // The entry's linkedName is the partial name, while each half gets its own fully linked
        // name through setVariable. The "useVariable.top/bottom.linkedName" references written
        // later read those names back.
        helper.writePythonValueInMap("linkedName", partiallyLinkedName, newPrefix);
        helper.writePythonValueInMap("setVariable.top.linkedName", linkedName, newPrefix);
        helper.writePythonValueInMap("setVariable.bottom.linkedName", bottomLinkedName, newPrefix);

        // skip closing bracket till processing ends
      }
      else {
        helper.writePythonValueInMap("name", name, newPrefix);
        helper.writePythonValueInMap("linkedName", linkedName, newPrefix);
      }

      helper.writePythonValueInMap("viewName", viewName, newPrefix);

      helper.writePythonValueInMap("setVariable.Gui.resJumpAutoZoom", Boolean.valueOf(autoZoomEnabled), newPrefix);


      // With "allProjects" true, no project list is written at all.
      boolean allProjects = viewNode.getBooleanProperty("allProjects", false);
      if (! allProjects) {

        String[] bottomProjects = null;
        String[] topProjects = null;

        String[] activeProjects
          = (String[]) viewNode.getProperties("activeProjects");

        boolean usingAliasProjects
          = viewNode.getBooleanProperty("usingAliasProjects", false);
        String[]aliasProjects
          = (String[]) viewNode.getProperties("aliasProjects");

        // Alias projects take precedence over active projects and are always written as a single
        // "projectNames", even for a split canvas.
        if ((usingAliasProjects) && (null != aliasProjects)) {
          // write out aliasProjects
          writeProjectNames("projectNames", aliasProjects, newPrefix);
        }
        else
        if (null != activeProjects) {

          // Handle legacy sequential strips
          // by determining whether experiment
          // uses a Seq strip

          NamedNode expNode = null;
          String seqProjectName = null;
          List<String> projects
            = new ArrayList<String>(12);
          // Each active project is followed by its "Seq-" variant when its experiment uses a
          // sequential strip. Example: [p1, p2] with only p1 using one becomes p1, the name
          // prependSliceCmprType returns for p1, then p2.
          for (int indx = 0; indx < activeProjects.length; indx++) {

            projects.add(activeProjects[indx]);

            // check if need to prepend the "Seq-"
            // to the projectName
            expNode = masterModel.getExpNode(activeProjects[indx], viewNode);

            if (
              (null != expNode) &&
              (PythonExperimentalDataWriter.expUsingSliceCmpr(
                expNode,"usesSeqStrip", true))
            ) {
              seqProjectName = PythonExperimentalDataWriter.prependSliceCmprType(
                activeProjects[indx], "Seq-");
            }
            else {
              seqProjectName = null;
            }


            if (null != seqProjectName) {
              // write the sequential strip
              projects.add(seqProjectName);
            }

          }  // end for each active project name


          activeProjects
            = (String[]) projects.toArray(
              new String[projects.size()]);


          // The bottom half's projects come from the linked group of bottomLinkedName, not from
          // this view; the top half gets the expanded active list.
          if (usingSplitCanvas) {
            List<String> proj
                  = masterModel.getProjectsInLinked(bottomLinkedName,"projects",studyNode);
            bottomProjects = (String[]) proj.toArray(new String[proj.size()]);
            // write out topProjects
            writeProjectNames(
              "setVariable.top.projectNames",
              activeProjects, newPrefix);
            // write out bottomProjects
            writeProjectNames("setVariable.bottom.projectNames",
              bottomProjects, newPrefix);
          }
          else {
            writeProjectNames("projectNames", activeProjects, newPrefix);
          }
        }

      }

      // if an interpolator is required or
      // if a matrix volume size is given then
      //   if using splitCanvas write the split pane objects
      //   otherwise write the canvas and its toolbar
      //
      if (
        (requiresInterpolator) ||
        (null != sizeOnPlane) ||
        (null != sizePerp)
      ) {

        // An objects block is written only when an interpolator or a matrix volume size is
        // present.
        prefix1 = newPrefix + toSpaces(helper.getIndentIncr());
        prefix2 = prefix1 + toSpaces(2);


        // The split canvas gets a SplitPane holding a top and a bottom Full2DCanvas, followed by a
        // Full3DToolBar.
        if (usingSplitCanvas) {

          writer.write(prefix
            + "# Defines objects in Full2DSplitCanvas");
          helper.writeLineSeparator();

          helper.writePythonListHeader("objects", prefix);

              helper.writePythonHeaderMapInList(
                "className", "SplitPane", prefix1);
              helper.writePythonValueInMap(
                "objectName", "SplitPane", prefix2);
              helper.writePythonValueInMap(
                "parentVarName", "canvasSplitPane", prefix2);

              helper.writePythonValueInMap(
                "setProperty.orientation",
                "useVariable.orientation",
                prefix2);


              helper.writePythonValueInMap(
                "setProperty.oneTouchExpandable",
                "Boolean(1)",
                false,
                prefix2);

              // use the divider location
              helper.writePythonValueInMap(
                "setProperty.dividerLocation",
                "useVariable.dividerLocation",
                prefix2);

              // write the top and bottom canvas

              String prefix3 = prefix2 + toSpaces(helper.getIndentIncr());

              helper.writePythonListHeader("objects", prefix2);

              writeViewEventsActions(
                viewNode,
                "useVariable.top.linkedName",
                windowName,
                "topCanvas",
                requiresInterpolator,
                sizeOnPlane,
                sizePerp,
                singleExperiment,
                prefix3
              );

              writeViewEventsActions(
                viewNode,
                "useVariable.bottom.linkedName",
                windowName,
                "bottomCanvas",
                requiresInterpolator,
                sizeOnPlane,
                sizePerp,
                singleExperiment,
                prefix3
              );

            // END OF for "objects" in canvasSplitPane
            writer.write(prefix2 + "], # end for 'objects' in canvasSplitPane");
            helper.writeLineSeparator();


            // "useVarName.topCanvas" and "useVarName.bottomCanvas" refer to the parentVarName
            // values passed to writeViewEventsActions above. Renaming one side requires renaming
            // the other.
            helper.writePythonValueInMap(
              "topComponent",
              "useVarName.topCanvas",
              prefix2);

            helper.writePythonValueInMap(
              "bottomComponent",
              "useVarName.bottomCanvas",
              prefix2);

            // write the next "Full3DToolBar"
            writer.write(prefix1 + "},");
            helper.writeLineSeparator();

            helper.writePythonHeaderMapInList("className", "Full3DToolBar", prefix1);
            helper.writePythonValueInMap("parentVarName", "toolBar", prefix2);


            // END OF Full3DToolBar
            writer.write(prefix1 + "},");
            helper.writeLineSeparator();

            // END OF canvas "objects"
            writer.write(prefix + "], # end for 'objects' in Full2DSplitCanvas");
            helper.writeLineSeparator();

        } // end for usingSplitCanvas
        else {

          // Not using a SplitCanvas but still
          // need to write 'objects'
          helper.writePythonListHeader("objects", newPrefix);

          writeViewEventsActions(
            viewNode,
            null,  // name
            windowName,
            "canvas",  // parentVarName
            requiresInterpolator,
            sizeOnPlane,
            sizePerp,
            singleExperiment,
            prefix1
          );

          // A script for exactly one experiment uses SingleExpToolBar; otherwise Full3DToolBar is
          // used.
          if (singleExperiment) {
            helper.writePythonHeaderMapInList(
              "className", "SingleExpToolBar", prefix1);
          }
          else {
            helper.writePythonHeaderMapInList(
              "className", "Full3DToolBar", prefix1);
          }

          helper.writePythonValueInMap(
            "parentVarName", "toolBar", prefix2);


          // END OF toolbar
          writer.write(prefix1 + "},");
          helper.writeLineSeparator();

          // END OF szMatrix "objects"
          writer.write(newPrefix + "], # end 'objects' in ToolBarFull2DView");
          helper.writeLineSeparator();

        } // end for not using splitCanvas

      }


      // Any window whose name starts with "Table", such as "Table2", gets a grid and a
      // peakPosition list. Writing that list also raises maxDimCount and fills axisObserved for
      // the Name-PeakPick table.
      if (windowName.startsWith("Table")) {
        helper.writePythonValueInMap(
          "showGrid",
          "Boolean(1)",
          false,
          newPrefix);
        writeDefaultPeakPosition(linkedName, newPrefix);
      }

      // close each mapping entry with a line separator
      writer.write(prefix + "},");
      helper.writeLineSeparator();

    }


  /**
   * Return the defaultViewNode for the given linked name if
   * one exists.  Otherwise, return null.
   */
  protected NamedNode defaultCanvasViewNode(
    String linkedName
  ) {


    if (null == linkedName) {
      return null;
    }

    // get first experiment
    NamedNode expNode = null;
    // The default view is reached through the group's first experiment only; a missing or empty
    // group gives null.
    List<NamedNode> expList = fullyLinked.get(linkedName);
    if (null != expList && (expList.size() > 0)) {
      expNode = expList.get(0);
    }
    if (null == expNode) {
      return null;
    }


    // Use its file node to locate the Study Node
    // for defaultViewNode
    //   Canvas:
    //  <path>Studies.Default.properties.Graphics.Linked.Default.windowViews.ViewPeaks@Canvas</path>
    //   Table:
    //    <path>Studies.Default.properties.Graphics.Linked.Default.windowViews.ViewPeaks@Table</path>
    //

    NamedNode filesNode = masterModel.getFileNode(expNode);
    if (null == filesNode) {
      return null;
    }

    NamedNode studiesNode
        = filesNode.getChildWithName("Studies");

    // get first study
    NamedNode studyNode
      = (NamedNode) studiesNode.getFirstChild();
    if (null == studyNode) {
      return null;
    }

    NamedNode propertiesNode
      = studyNode.getChildWithName("Properties");

    NamedNode graphicsNode
      = propertiesNode.getChildWithName("Graphics");

    NamedNode linkedNode
      = graphicsNode.getChildWithName("Linked");

    NamedNode defaultNode
      = linkedNode.getChildWithName("Default");

    if (null == defaultNode) {
      return null;
    }

    NamedNode windowViews
      = defaultNode.getChildWithName("windowViews");

    return windowViews.getChildWithName("ViewPeaks@Canvas");
  }


  /**
   * Write a default view for a linkedName
   */
  public void writeDefaultContent(
    String viewName,
    String linkedName,   // assumed to be fully qualified for a small Canvas
    String windowName,
    boolean singleExperiment,
    String prefix
  ) throws IOException {

    if (
      (null == viewName) ||
      (null == linkedName) ||
      (null == windowName)
    ) {
      return;
    }

    // Need to determine a partial linked name
    // for this view.  When not found,
    // use the fully qualified linked name.

    String partiallyLinkedName
      = fully2Partially.get(linkedName);
    if (null == partiallyLinkedName) {
      partiallyLinkedName = linkedName;
    }

    // form the name from the partially linked name
    String name = partiallyLinkedName + "."
      + viewName;



    Integer sizePerp = null;
    Integer sizeOnPlane = null;


    boolean autoZoomEnabled = true;

    String peakInterpolater = null;
    boolean requiresInterpolator = false;

    // Without a default view node, the entry is written with auto zoom on, no interpolator and no
    // sizes.
    NamedNode viewNode = defaultCanvasViewNode(linkedName);
    if (null != viewNode) {

      requiresInterpolator
          = isInterpolatorRequired(viewNode);

      if (null != volumeSelectorNode) {
        sizePerp = (Integer) volumeSelectorNode.getProperty("sizePerp");
        sizeOnPlane = (Integer) volumeSelectorNode.getProperty("sizeOnPlane");
      }
      else {

        sizePerp = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizePerp");
        sizeOnPlane = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizeOnPlane");

      }

      autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled", true);

    }


    String className = null;
    // Only windows whose names start with "Canvas" or "Table" get a default entry; any other
    // window writes nothing for this linked name.
    if (windowName.startsWith("Canvas")) {
      className = "ToolBarFull2DView";
    }
    else {
      if (windowName.startsWith("Table")) {
        className = "SimplePeakTable";
      }
      else {
        return;
      }
    }

    String newPrefix = prefix + toSpaces(2);
    helper.writePythonHeaderMapInList("className", className, prefix);
    helper.writePythonValueInMap("name", name, newPrefix);

    helper.writePythonValueInMap("linkedName", linkedName, newPrefix);
    helper.writePythonValueInMap("viewName", viewName, newPrefix);

    // "autoZoomEnabled" is read from the meta data of the default view
    helper.writePythonValueInMap("setVariable.Gui.resJumpAutoZoom", Boolean.valueOf(autoZoomEnabled), newPrefix);


    String prefix1 = newPrefix + toSpaces(helper.getIndentIncr());
    String prefix2 = prefix + toSpaces(2);

    // A table never gets an objects list.
    if (windowName.startsWith("Table")) {

      helper.writePythonValueInMap("showGrid", "Boolean(1)", false, newPrefix);
      writeDefaultPeakPosition(linkedName, newPrefix);
    }
    else
    if (
      (!requiresInterpolator) &&
      (null == sizeOnPlane) &&
      (null == sizePerp)
    ) {
      // NO default toolbar needed
      if (singleExperiment && windowName.startsWith("Canvas")) {

        // write the objects
        helper.writePythonListHeader("objects", newPrefix);

        // write the canvas view objects
        helper.writePythonHeaderMapInList("className", "Full2DCanvas", prefix1);
        helper.writePythonValueInMap("parentVarName", "canvas", prefix2);

        // END OF Full2DCanvas
        writer.write(prefix1 + "},");
        helper.writeLineSeparator();

        // write SingleExpToolBar
        helper.writePythonHeaderMapInList("className", "SingleExpToolBar", prefix1);
        helper.writePythonValueInMap("parentVarName", "toolBar", prefix2);


        //END OF SingleExpToolBar
        writer.write(prefix1 + "},");
        helper.writeLineSeparator();

        // END OF canvas "objects"
        writer.write(newPrefix + "],");
        helper.writeLineSeparator();

      }
    }
    else {

      // write the objects
      helper.writePythonListHeader("objects", newPrefix);

      // Reached only when a default view node was found, because without one both sizes are null
      // and requiresInterpolator is false.
      writeViewEventsActions(
        viewNode,
        null,  // name
        windowName,
        "canvas",  // parentVarName
        requiresInterpolator,
        sizeOnPlane,
        sizePerp,
        singleExperiment,
        prefix1
      );


      if (singleExperiment) {
        helper.writePythonHeaderMapInList("className", "SingleExpToolBar", prefix1);
      }
      else {
        helper.writePythonHeaderMapInList("className", "Full3DToolBar", prefix1);
      }

      helper.writePythonValueInMap("parentVarName", "toolBar", prefix2);

      // END OF SingleExpToolBar or Full3DToolBar
      writer.write(prefix1 + "},");
      helper.writeLineSeparator();

      // END OF szMatrix "objects"
      writer.write(newPrefix + "], # end 'objects' in ToolBarFull2DView");
      helper.writeLineSeparator();

    } // end for write objects if interpolator OR matrixVolume are used


    // write next view end and separator
    writer.write(prefix + "},");
    helper.writeLineSeparator();

  }


  /**
   * Write all the views found for a given window with
   * the given name
   */
  public void writeViewOnWindow(
    String linkedName,
    String windowName,
    boolean singleExperiment,
    String prefix
  ) throws IOException {


      // Requires setLinkedNode to have been called with a node.
      if (
        (null == linkedName) ||
        (null == windowName)
      ) {
        return;
      }

      NamedNode windowViews = null;
      NamedNode linked = linkedNode.getChildWithName(linkedName);
      if (null != linked) {
        windowViews = linked.getChildWithName("windowViews");
      }

      if (
        (null == windowViews) ||
        (0 == windowViews.getChildCount())
      ) {

        // write a default window view
        //  after generating a corresponding view name
        //  from the last portion of the link name.
        //
        // Use the default properties
        // whenever just a window associated
        // with the linked name but no
        // corresponding viewNode has been defined.
        String viewName = linkedName;
        // Example: "study/group/HN" gives the view name "HN"; a name without "/" is used whole.
        int indx = linkedName.lastIndexOf("/");
        // check for path component separator
        if (-1 != indx) {
          // save the last portion
          viewName
            = linkedName.substring(indx+1);
        }
        writeDefaultContent(
          viewName,
          linkedName,
          windowName,
          singleExperiment,
          prefix
        );
        return;
      }


      // write each enabled view belonging to this window

      Enumeration enu = windowViews.children();
      NamedNode viewNode = null;
      String testWindow = null;
      boolean viewEnabled = false;
      // Views are matched by their "windowName" property, so one linked group may spread its views
      // over several windows. A view whose "enabled" metadata is false is skipped; the metadata
      // defaults to true.
      while (enu.hasMoreElements()) {

        viewNode = (NamedNode) enu.nextElement();
        if (null == viewNode) {
          continue;
        }

        // Only nodes which are enabled
        viewEnabled = viewNode.getBooleanMetaData("enabled", true);

        testWindow
          = (String) viewNode.getProperty("windowName");

        // write if and only if enabled and names match
        if (
          viewEnabled &&
          (null != testWindow) &&
          testWindow.equals(windowName)
        ) {
          writeWindowContent(
            viewNode,
            linkedName,
            windowName,
            singleExperiment,
            prefix
          );
        }
      }
      // This separator is written even when no view matched.
      helper.writeLineSeparator();

    }


  /**
   * update the axis on columns for all tables
   */
  public ArrayList<String>[] updateAxisOnColumns(
    NamedNode idNode
  ) throws IOException {

      // Returns null, and so skips the whole Name-PeakPick table, when no table has raised
      // maxDimCount, or when any column "0" to maxDimCount-1 is missing or has no "axisNames".
      if (
        (null == idNode) ||
        (0 == maxDimCount)
      ) {
        return null;
      }

      String[] axisNames;

      // keep track of which axis names are on
      // each column
      ArrayList<String> axisOnColumns[]
        = new ArrayList[maxDimCount];

        for (int axis = 0; axis < maxDimCount; axis++) {
          axisOnColumns[axis]
            = new ArrayList<String>();

          // retrieve the axisNames
          String axisStr = Integer.toString(axis);
          NamedNode columnProperties
            = idNode.getChildWithName(axisStr);

          if (null == columnProperties) {
            return null;
          }

          axisNames
            = (String[]) columnProperties.getProperties("axisNames");

            if (null == axisNames) {

              // that's impossible, if there are tables
              return null;

            }

            // if current axis has not already been added to
            // axisOnColumns[axis], add them
            for (int n = 0; n < axisNames.length; n++) {

              // Keeps only names that some table shows, once each, in the column's own order.
              // Example: axisObserved [H, N, C] with column "1" listing [N, C, N, HA] gives [N,
              // C].
              if (
                (axisObserved.contains(axisNames[n])) &&
                (!axisOnColumns[axis].contains(axisNames[n]))
              ) {
                axisOnColumns[axis].add(axisNames[n]);
              }
            }

          }

          return axisOnColumns;
  }


  /**
   * Writes one map per column, with the column's axis names joined by "|". Example: [N, C] gives
   * "N|C". axisOnColumns must hold maxDimCount entries.
   */
  public void writeNamePeakPosition(
    NamedNode idNode,
    ArrayList<String> axisOnColumns[],
    String prefix
  ) throws IOException {

      if (
        (null == idNode) ||
        (null == axisOnColumns)
      ) {
        return;
      }

      // "peakPosition' : [
      //    { "setProperty.name" : "H|N",
      //      "setProperty.formatString" : "%.3f",
      //      "setProperty.units": PPM",
      //      "axisNameList": [ H N]
      //    },
      //    { "setProperty.name" : "C",
      //      "setProperty.formatString" : "%.1f",
      //      "setProperty.units": PPM",
      //      "axisNameList": [ C ]
      //    }
      //  ],


      String  newPrefix = prefix + toSpaces(2);

      String propertyStr;
      Integer propertyInt;
      StringBuilder nameBuff;

      // write out Axis nodes
      for (int axis = 0; axis < maxDimCount; axis++) {

        // get explore columnProperties for
        // "positionWidth", "positionUnits", and
        // "positionFormat"

        // retrieve the relevant columnProperties
        String axisStr = Integer.toString(axis);

        // compile all the axisNames (standard and double aliased)
        // into a string name format
        nameBuff = new StringBuilder();
        Iterator<String> iter = axisOnColumns[axis].iterator();
        while (iter.hasNext()) {
          String axisName = iter.next();
          nameBuff.append(axisName);
          if (iter.hasNext()) {
            nameBuff.append("|");
          }
        }
        helper.writePythonHeaderMapInList(
          "setProperty.name", nameBuff.toString(), prefix);

          // write all the associated axis names
          String[] axisNames
            = (String[]) (axisOnColumns[axis]).toArray(new String[axisOnColumns[axis].size()]);

          helper.writePythonValueInMap(
            "axisNameList",
            axisNames,
            false,
            newPrefix);

          NamedNode columnProperties
            = idNode.getChildWithName(axisStr);

          // A column with no properties node still gets its name and axisNameList, and is closed
          // at once.
          if (null == columnProperties) {

            // close off this axisOnColumns[axis]
            writer.write( prefix + "}");
            if ((axis + 1) < maxDimCount) {
              writer.write(",");
            }
            helper.writeLineSeparator();
            continue;

          }

          // else columnProperties found
          propertyStr = (String) columnProperties.getProperty("positionFormat");
          if (null != propertyStr) {
            helper.writePythonValueInMap(
              "setProperty.formatString",
              propertyStr,
              newPrefix);
          }

          propertyStr = (String) columnProperties.getProperty("positionUnits");
          if (null != propertyStr) {
            helper.writePythonValueInMap(
              "setProperty.units",
              propertyStr,
              newPrefix);
          }

          propertyInt = (Integer) columnProperties.getProperty("positionWidth");
          if (null != propertyInt) {
            helper.writePythonValueInMap(
              "setProperty.width",
              propertyInt,
              newPrefix);
          }

          // write the values
          writer.write( prefix + "}");
          if ((axis + 1) < maxDimCount) {
            writer.write(",");
          }
          helper.writeLineSeparator();

        }  // end for

      }


  /**
   * Writes one deviation map per column, using the column's "deviation" properties, with the same
   * comma rule as writeNamePeakPosition.
   */
  public void writeAssignDeviation(
    NamedNode idNode,
    ArrayList<String> axisOnColumns[],
    String prefix
  ) throws IOException {

      if (
        (null == idNode) ||
        (null == axisOnColumns)
      ) {
        return;
      }

      // Applies the "deviationXXX" properties to the deviations

      // "deviation" : [
      //  { "setProperty.name" : "H|N",
      //    "setProperty.formatString" : "%.3f H / %.3f N",
      //    "setProperty.units": PPM",
      //    "setProperty.width" : 8
      //  },

      String  newPrefix = prefix + toSpaces(2);

      String propertyStr;
      Integer propertyInt;

      // write out Axis nodes
      for (int axis = 0; axis < maxDimCount; axis++) {

        // retrieve the relevant columnProperties
        String axisStr = Integer.toString(axis);

        // Write out the associated axisNames
        String[] axisNames
          = (String[]) (axisOnColumns[axis]).toArray(new String[axisOnColumns[axis].size()]);

        // write the opening bracket WITHOUT to writeLineSeparator
        writer.write( prefix + "{ ");

        // The empty prefix puts "axisNameList" on the same line as the "{ " just written; the
        // remaining keys use newPrefix.
        helper.writePythonValueInMap(
          "axisNameList",
          axisNames,
          false,
          "");

        NamedNode columnProperties
          = idNode.getChildWithName(axisStr);

        if (null == columnProperties) {

          // close off this axisOnColumns[axis]
          writer.write( prefix + "}");
          if ((axis + 1) < maxDimCount) {
            writer.write(",");
          }
          helper.writeLineSeparator();
          continue;
        }


        // else columnProperties found
        propertyStr = (String) columnProperties.getProperty("deviationFormat");

        if (null != propertyStr) {

          helper.writePythonValueInMap(
            "setProperty.formatString",
            propertyStr,
            newPrefix);
        }

        propertyStr = (String) columnProperties.getProperty("deviationUnits");

        if (null != propertyStr) {

          helper.writePythonValueInMap(
            "setProperty.units",
            propertyStr,
            newPrefix);
        }

        propertyInt = (Integer) columnProperties.getProperty("deviationWidth");

        if (null != propertyInt) {

          helper.writePythonValueInMap(
            "setProperty.width",
            propertyInt,
            newPrefix);
        }

        writer.write( prefix + "}");
        if ((axis + 1) < maxDimCount) {
          writer.write(",");
        }
        helper.writeLineSeparator();

      }

    }

  /**
   * Write the Name-PeakPick CritTable (aka assignPeakTable)
   */
  public void writeNamePeakPickContent(
    NamedNode namePeakPickNode,
    String prefix

  ) throws IOException {

    if (
      (null == namePeakPickNode) ||
      (0 == maxDimCount)
    ) {
      return;
    }

    // Column properties are looked up at maxDimCount/<n>/id, where n is the current maxDimCount.
    // Example: if the widest table had 3 axes, the child "3" is used.
    NamedNode aNode
      = namePeakPickNode.getChildWithName("maxDimCount");
    if (null == aNode) {
      return;
    }

    String maxDimStr = Integer.toString(maxDimCount);
    NamedNode maxDimCountNode = aNode.getChildWithName(maxDimStr);
    if (null == maxDimCountNode) {
      return;
    }

    NamedNode idNode = maxDimCountNode.getChildWithName("id");

    ArrayList<String> axisOnColumns[]
      = updateAxisOnColumns(idNode);

    if (null == axisOnColumns) {
      return;
    }

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    // write out the table
    //        {
    //             "className" : "AssignPeakTable",
    //             "name" : "Name-PeakPick",
    //             "parentVarName" : "assignPeakTable",
    //             "linkedName": [	"Testing aaaa", "Testing bbb" ]
    //             "rowHeaderCount" : 1,
    //               "peakPosition" : [
    //                 ... list written out here
    //                   ],
    //
    //               "assignTable" : {
    //                 "maxRowSize" : 4,
    //                 "minFillerWidth" : 8,
    //                 "deviation" : [
    //                  ... list written out here
    //                   ]
    //               },
    //           }


    helper.writePythonHeaderMapInList(
      "className",
      "AssignPeakTable",
      prefix);

    helper.writePythonValueInMap(
      "name",
      "Name-PeakPick",
      newPrefix
    );

    helper.writePythonValueInMap(
        "parentVarName",
        "assignPeakTable",
        newPrefix
      );

    // The linked names follow the key order of partiallyLinked, a HashMap, so no particular order
    // is guaranteed.
    Set linked = partiallyLinked.keySet();

    helper.writePythonValueInMap(
      "linkedName",
      (String[])linked.toArray(new String[linked.size()]),
      false,
      newPrefix
    );

    helper.writePythonValueInMap(
      "rowHeaderCount",
      "1",
      false,
      newPrefix
    );

    helper.writePythonValueInMap(
      "stackRowHeader",
      "Boolean(0)",
      false,
      newPrefix
    );

    helper.writePythonValueInMap(
      "showGrid",
      "Boolean(1)",
      false,
      newPrefix
    );

    helper.writePythonValueInMap(
      "size",
      "java.awt.Dimension(550,400)",
      false,
      newPrefix
    );

    helper.writePythonListHeader("peakPosition", newPrefix);

    // write out Axis nodes
    writeNamePeakPosition(idNode, axisOnColumns, prefix1);

    // End of peakPosition
    writer.write(newPrefix + "],");
    helper.writeLineSeparator();


    // write "assignTable"
    String frmt = newPrefix + getWidthFrmt() +  " : {";
    writer.write( String.format(frmt, toQuoted("assignTable")));
    helper.writeLineSeparator();

    helper.writePythonValueInMap(
      "maxRowSize",
      "4",
      false,
      prefix1);

    helper.writePythonValueInMap(
      "minFillerWidth",
      "8",
      false,
      prefix1);

    // deviation

    helper.writePythonListHeader("deviation", prefix1);

    writeAssignDeviation(idNode, axisOnColumns, prefix1+toSpaces(2));

    writer.write(prefix1 + "]");
    helper.writeLineSeparator();

    // end of "assignTable"
    writer.write(newPrefix + "},");
    helper.writeLineSeparator();

    // end of the table
    writer.write(prefix + "},");
    helper.writeLineSeparator();


  }


  /**
   * Returns a list of the shift tables used on the
   * export data
   */
  protected String[] getAssignTablesUsed() {

    // Collects each distinct "Assign Table" name across all experiments of all fully linked
    // groups. The name gets "@" and the molecule name when the experiment has a Molecule. Example:
    // "Shifts" on molecule "ubq" gives "Shifts@ubq"; without a Molecule it stays "Shifts".
    ArrayList<String> tables = new ArrayList<String>();

    String tableName;

    Iterator<List<NamedNode>> iter
      = fullyLinked.values().iterator();

    while (iter.hasNext()) {

      // list of experiment nodes
      List<NamedNode> expList
        = iter.next();

      if ( (null == expList) || (0 == expList.size()) ) {

        continue;
      }

      Iterator<NamedNode> expIter = expList.iterator();

      while (expIter.hasNext()) {
        NamedNode expNode= expIter.next();


        if (null == expNode) {
          continue;
        }

        // search for "Assign Table" node
        NamedNode assignTableNode
              = expNode.getChildWithName("Assign Table");

        if (null == assignTableNode) {
          continue;
        }

        // check for the name
        tableName = (String) assignTableNode.getProperty("name");
        if (
          (null == tableName) ) {
          continue;
        }

        // append the molecule name to make the table key unique
        String moleculeName
          = null;

        NamedNode moleculeNode = expNode.getChildWithName("Molecule");
        if (null != moleculeNode) {
          moleculeName = (String) moleculeNode.getProperty("name");
        }

        String assignTableName;
        if (null != moleculeName) {
          assignTableName = tableName + "@" + moleculeName;
        }
        else {
          assignTableName = tableName;
        }

        // The contains check drops duplicates while keeping first-seen order.
        if (!tables.contains(assignTableName)) {
          tables.add(assignTableName);
        }

      }

    }
    return (String[]) tables.toArray(
      new String[tables.size()]);
  }

  /**
   * Returns a list of the BAM tables used on the
   * export data
   */
  protected String[] getBAMTablesUsed() {

    ArrayList<String> tables = new ArrayList<String>();

    String fileName;
    String tableName;

    Iterator<List<NamedNode>> iter
      = fullyLinked.values().iterator();

    while (iter.hasNext()) {

      // list of experiment nodes
      List<NamedNode> expList
        = iter.next();

      if ( (null == expList) || (0 == expList.size()) ) {

        continue;
      }

      Iterator<NamedNode> expIter = expList.iterator();

      while (expIter.hasNext()) {
        NamedNode expNode= expIter.next();


        if (null == expNode) {
          continue;
        }

        // search for "Assign Tables" property node
        NamedNode assignNode
              = masterModel.expNodeToPropertyNode(expNode, "Assign Tables");

        if (null == assignNode) {
          continue;
        }

        NamedNode bamNode
              = assignNode.getChildWithName("backboneAssignMap");

        if (null == bamNode) {
          continue;
        }

        // Only experiments whose backboneAssignMap has "useTable" true and a non-empty "fileName"
        // contribute. The key is formed as in getAssignTablesUsed.
        if (! bamNode.getBooleanProperty("useTable", false) ) {
          continue;
        }

        String path = (String) bamNode.getProperty("path");

        // check for BAM table file name
        fileName = (String) bamNode.getProperty("fileName");
        if (
          (null == fileName) || (0 == fileName.length())
        ) {
          continue;
        }

        // search for "Assign Table" node
        NamedNode assignTableNode
              = expNode.getChildWithName("Assign Table");

        if (null == assignTableNode) {
          continue;
        }

        // check for the name
        tableName = (String) assignTableNode.getProperty("name");
        if (
          (null == tableName) ) {
          continue;
        }

        String moleculeName
          = null;

        NamedNode moleculeNode = expNode.getChildWithName("Molecule");
        if (null != moleculeNode) {
          moleculeName = (String) moleculeNode.getProperty("name");
        }

        String assignTableName;
        if (null != moleculeName) {
          assignTableName = tableName + "@" + moleculeName;
        }
        else {
          assignTableName = tableName;
        }

        if (!tables.contains(assignTableName)) {
          tables.add(assignTableName);
        }

      }

    }
    return (String[]) tables.toArray(
      new String[tables.size()]);
  }

  /**
   * Returns a list of the gamma2 tables used on the
   * export data
   */
  protected String[] getGamma2TablesUsed() {

    ArrayList<String> tables = new ArrayList<String>();

    String tableName;

    Iterator<List<NamedNode>> iter
      = fullyLinked.values().iterator();

    while (iter.hasNext()) {

      // list of experiment nodes
      List<NamedNode> expList
        = iter.next();

      if ( (null == expList) || (0 == expList.size()) ) {

        continue;
      }

      Iterator<NamedNode> expIter = expList.iterator();

      while (expIter.hasNext()) {
        NamedNode expNode= expIter.next();


        if (null == expNode) {
          continue;
        }

        // search for "Gamma2 Table" node
        NamedNode expTableNode
              = expNode.getChildWithName("Gamma2 Table");

        if (null == expTableNode) {
          continue;
        }
        // check for the name
        tableName = (String) expTableNode.getProperty("name");
        if (
          (null == tableName) ) {
          continue;
        }

        // Unlike the assign tables, these keys are the bare table name, with no molecule suffix.
        if (!tables.contains(tableName)) {
          tables.add(tableName);
        }

      }

    }
    return (String[]) tables.toArray(
      new String[tables.size()]);
  }

  /**
   * Returns a list of the rate tables used on the
   * export data
   */
  protected String[] getRateTablesUsed() {

    ArrayList<String> tables = new ArrayList<String>();

    String tableName;

    Iterator<List<NamedNode>> iter
      = fullyLinked.values().iterator();

    while (iter.hasNext()) {

      // list of experiment nodes
      List<NamedNode> expList
        = iter.next();

      if ( (null == expList) || (0 == expList.size()) ) {

        continue;
      }

      Iterator<NamedNode> expIter = expList.iterator();

      while (expIter.hasNext()) {
        NamedNode expNode= expIter.next();


        if (null == expNode) {
          continue;
        }

        // search for "Rate Table" node
        NamedNode expTableNode
              = expNode.getChildWithName("Rate Table");

        if (null == expTableNode) {
          continue;
        }
        // check for the name
        tableName = (String) expTableNode.getProperty("name");
        if (
          (null == tableName) ) {
          continue;
        }

        if (!tables.contains(tableName)) {
          tables.add(tableName);
        }

      }

    }
    return (String[]) tables.toArray(
      new String[tables.size()]);
  }

  /**
   * Returns a list of the exp series tables used on the
   * export data
   */
  protected String[] getSeriesTablesUsed() {

    ArrayList<String> tables = new ArrayList<String>();

    String tableName;

    Iterator<List<NamedNode>> iter
      = fullyLinked.values().iterator();

    while (iter.hasNext()) {

      // list of experiment nodes
      List<NamedNode> expList
        = iter.next();

      if ( (null == expList) || (0 == expList.size()) ) {

        continue;
      }

      Iterator<NamedNode> expIter = expList.iterator();

      while (expIter.hasNext()) {
        NamedNode expNode= expIter.next();


        if (null == expNode) {
          continue;
        }

        // search for "Exp Series Table" node
        NamedNode expTableNode
              = expNode.getChildWithName("Exp Series Table");

        if (null == expTableNode) {
          continue;
        }
        // check for the name
        tableName = (String) expTableNode.getProperty("name");
        if (
          (null == tableName) ) {
          continue;
        }

        if (!tables.contains(tableName)) {
          tables.add(tableName);
        }

      }

    }
    return (String[]) tables.toArray(
      new String[tables.size()]);
  }

  /**
   * Returns a list of the coupling tables used on the
   * export data
   */
  protected String[] getCouplingTablesUsed() {

    ArrayList<String> tables = new ArrayList<String>();

    String tableName;

    Iterator<List<NamedNode>> iter
      = fullyLinked.values().iterator();

    while (iter.hasNext()) {

      // list of experiment nodes
      List<NamedNode> expList
        = iter.next();

      if ( (null == expList) || (0 == expList.size()) ) {

        continue;
      }

      Iterator<NamedNode> expIter = expList.iterator();

      while (expIter.hasNext()) {
        NamedNode expNode= expIter.next();


        if (null == expNode) {
          continue;
        }

        // search for "Coupling Table" node
        NamedNode expTableNode
              = expNode.getChildWithName("Coupling Table");

        if (null == expTableNode) {
          continue;
        }
        // check for the name
        tableName = (String) expTableNode.getProperty("name");
        if (
          (null == tableName) ) {
          continue;
        }

        if (!tables.contains(tableName)) {
          tables.add(tableName);
        }

      }

    }
    return (String[]) tables.toArray(
      new String[tables.size()]);
  }


  /**
   * Write the Assignments Tables
   * in the Name-PeakPick (aka assignTable)
   */
  public void writeAssignTables(
    String[] tableNames,
    String prefix
  ) throws IOException {
        
    if (
      (null == tableNames) ||
      (0 == tableNames.length)
    ) {
      return;
    }

    //  { "name" : "ShiftTable-TABLE-NAME",
    //    "className" : "PeakAveragedShifts",
    //    "tableName" : "TABLE-NAME",
    //    "canvasFrame" : "Canvas",
    //    "linkedName" : [ "Testing 5 - 10", "Testing 11 - 30" ],
    //  },

    String canvasFrameName = "Canvas";
    // "Canvas" plus titleAppend is the title that writeWindow gives the window named "Canvas", so
    // each table names that window as its frame.
    if (null != titleAppend) {
      canvasFrameName = "Canvas" + titleAppend;
    }

    // write all the partially linked names
    Set linked = partiallyLinked.keySet();
    // Every table lists all partially linked names, not only those of the experiments that use it.
    String[] linkedNames
      = (String[]) linked.toArray(
        new String[partiallyLinked.size()]);

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    for (int i = 0; i < tableNames.length; i++) {

      if (null == tableNames[i]) {
        continue;
      }
      // force name
      String name = "ShiftTable-" + tableNames[i];

      // The "{ " and the name share one line because the name is written with an empty prefix.
      writer.write( prefix + "{ ");

      helper.writePythonValueInMap(
        "name", name, true, "");

      helper.writePythonValueInMap(
        "className",
        "PeakAveragedShifts",
        newPrefix);

      helper.writePythonValueInMap(
        "tableName",
        tableNames[i],
        newPrefix);

      helper.writePythonValueInMap(
        "canvasFrame",
        canvasFrameName,
        newPrefix);

      // write all the associated linked names
      helper.writePythonValueInMap(
        "linkedName",
        linkedNames,
        newPrefix);

      // end of general property
      writer.write(prefix + "},");
      helper.writeLineSeparator();

    }
  }

/**
   * Write the BackboneAssignTables
   */
  public void writeBAMAssignTables(
    String[] tableNames,
    String prefix
  ) throws IOException {

    if (
      (null == tableNames) ||
      (0 == tableNames.length)
    ) {
      return;
    }

    // force the BackboneAssign tables to be created
    //
    // E.g.:
    //  <property className="BackboneAssignTable" name="BAMTable-SB- C11H12N2O">
    //      <property name="canvasFrame" type="java.lang.String" value="Canvas"/>
    //      <property name="linkedName" type="[Ljava.lang.String;">
    //         <property index="0" type="java.lang.String" value="Testing aaa"/>
    //      </property>
    //      <property name="tableName" type="java.lang.String" value="SB- C11H12N2O"/>
    //   </property>

    String canvasFrameName = "Canvas";
    if (null != titleAppend) {
      canvasFrameName = "Canvas" + titleAppend;
    }

    // write all the partially linked names
    Set linked = partiallyLinked.keySet();
    String[] linkedNames
      = (String[]) linked.toArray(
        new String[partiallyLinked.size()]);

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    for (int i = 0; i < tableNames.length; i++) {

      if (null == tableNames[i]) {
        continue;
      }
      // force name
      String name = "BAMTable-" + tableNames[i];

      writer.write( prefix + "{ ");

      helper.writePythonValueInMap(
        "name", name, true, "");

      helper.writePythonValueInMap(
        "className",
        "BackboneAssignTable",
        newPrefix);

      helper.writePythonValueInMap(
        "tableName",
        tableNames[i],
        newPrefix);

      helper.writePythonValueInMap(
        "canvasFrame",
        canvasFrameName,
        newPrefix);

      // write all the associated linked names
      helper.writePythonValueInMap(
        "linkedName",
        linkedNames,
        newPrefix);

      // end of general property
      writer.write(prefix + "},");
      helper.writeLineSeparator();

    }
  }

    /**
   * Write the Gamma2 Tables
   */
  public void writeGamma2Tables(
    String[] tableNames,
    String prefix
  ) throws IOException {

    if (
      (null == tableNames) ||
      (0 == tableNames.length)
    ) {
      return;
    }

    // {
    //    "name" : Gamma2Table-xxx
    //    "className": "Gamma2Table"
    //    "tableName": "xxx"
    //    "canvasFrame" :  "Canvas",
    //    "linkedName" : [ "a", "b", "c"],
    //    "setProperty.gamma2Format" : %".2f",
    //    "setProperty.errorFormat" : "%.6f",
    //    "showRate" : 0/1,
    //    "setProperty.rateFormat" : %".2f",
    //    "showIntensity" : 0/1,
    //    "setProperty.intensityFormat" : %".2f",
    //  }

    String canvasFrameName = "Canvas";
    if (null != titleAppend) {
      canvasFrameName = "Canvas" + titleAppend;
    }

    // write all the partially linked names
    Set linked = partiallyLinked.keySet();
    String[] linkedNames
      = (String[]) linked.toArray(
        new String[partiallyLinked.size()]);

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    // get the gamma2tables Node
    NamedNode gamma2TablesNode = null;
    NamedNode propertiesNode = null;

    if (null != windowsNode) {
      // Per-table output options live under the Properties ancestor of windowsNode, at "Gamma2
      // Tables"/<table>/outFile. If any of these nodes is absent, only the common keys are
      // written.
      propertiesNode = windowsNode.findParentWithName("Properties");
    }
    if (null != propertiesNode) {
      gamma2TablesNode = propertiesNode.getChildWithName("Gamma2 Tables");
    }

    // init outputNode
    NamedNode gammaNode = null;
    NamedNode outFileNode = null;

    String name;
    String format;
    Boolean showColumn;

    for (int i = 0; i < tableNames.length; i++) {

      if (null == tableNames[i]) {
        continue;
      }
      // force name
      name = "Gamma2Table-" + tableNames[i];

      writer.write( prefix + "{ ");

      helper.writePythonValueInMap(
        "name", name, true, "");

      helper.writePythonValueInMap(
        "className",
        "Gamma2Table",
        newPrefix);

      helper.writePythonValueInMap(
        "tableName",
        tableNames[i],
        newPrefix);

      helper.writePythonValueInMap(
        "canvasFrame",
        canvasFrameName,
        newPrefix);

      // write all the associated linked names
      helper.writePythonValueInMap(
        "linkedName",
        linkedNames,
        newPrefix);

      // Adjust format and showed columns as necessary
      outFileNode = null;
      gammaNode = null;

      if (null !=  gamma2TablesNode) {
        gammaNode = gamma2TablesNode.getChildWithName(tableNames[i]);
      }

      if (null != gammaNode) {
        outFileNode = gammaNode.getChildWithName("outFile");
      }

      if (null != outFileNode) {

        format = (String)  outFileNode.getProperty("gamma2Format");
        if (null != format) {
          helper.writePythonValueInMap(
            "setProperty.gamma2Format",
            format,
            newPrefix);
        }

        format = (String)  outFileNode.getProperty("errorFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "setProperty.errorFormat",
            format,
            newPrefix);
        }

        showColumn = (Boolean) outFileNode.getProperty("showRate");

        // Booleans are written as raw 1 or 0.
        if (null != showColumn) {
          helper.writePythonValueInMap(
            "showRate",
            (showColumn ? "1" : "0"),
            false,
            newPrefix);
        }

        // Add format as necessary
        format = (String)  outFileNode.getProperty("rateFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "setProperty.rateFormat",
            format,
            newPrefix);
        }

        showColumn = (Boolean) outFileNode.getProperty("showIntensity");

        if (null != showColumn) {
          helper.writePythonValueInMap(
            "showIntensity",
            (showColumn ? "1" : "0"),
            false,
            newPrefix);
        }

        // Add format as necessary
        format = (String)  outFileNode.getProperty("intensityFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "setProperty.intensityFormat",
            format,
            newPrefix);
        }

      }

      // end of general property
      writer.write(prefix + "},");
      helper.writeLineSeparator();

    }
  }

   /**
    * Write the RateTables
    */
  public void writeRateTables(
    String[] tableNames,
    String prefix
  ) throws IOException {

    if (
      (null == tableNames) ||
      (0 == tableNames.length)
    ) {
      return;
    }

    // {
    //    "name" : RateTable-xxxx
    //    "className": "RateTable"
    //    "tableName": "xxxx"
    //    "canvasFrame" :  "Canvas",
    //    "linkedName" : [ "a", "b", "c"],
    //    "rateFormat" : fmt,
    //    "rateErrorFormat" : fmt,
    //    "amplitudeFormat" : fmt,
    //    "amplitudeErrorFormat" : fmt,
    //    "showIntensity" : 0/1,
    //    "intensityFormat" : fmt,
    //  }

    String canvasFrameName = "Canvas";
    if (null != titleAppend) {
      canvasFrameName = "Canvas" + titleAppend;
    }


    // write all the partially linked names
    Set linked = partiallyLinked.keySet();
    String[] linkedNames
      = (String[]) linked.toArray(
        new String[partiallyLinked.size()]);

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    // get the rateTables Node
    NamedNode rateTablesNode = null;
    NamedNode propertiesNode = null;

    // Options come from "Rate Tables"/<table>/outFile under the same Properties ancestor. These
    // keys carry no "setProperty." prefix, unlike the gamma2 ones.
    if (null != windowsNode) {
      propertiesNode = windowsNode.findParentWithName("Properties");
    }
    if (null != propertiesNode) {
      rateTablesNode = propertiesNode.getChildWithName("Rate Tables");
    }

    // init outputNode
    NamedNode rateNode = null;
    NamedNode outFileNode = null;

    String name;
    String format;
    Boolean showColumn;

    for (int i = 0; i < tableNames.length; i++) {

      if (null == tableNames[i]) {
        continue;
      }

      // force name
      name = "RateTable-" + tableNames[i];

      writer.write( prefix + "{ ");

      helper.writePythonValueInMap(
        "name", name, true, "");

      helper.writePythonValueInMap(
        "className",
        "RateTable",
        newPrefix);

      helper.writePythonValueInMap(
        "tableName",
        tableNames[i],
        newPrefix);

      helper.writePythonValueInMap(
        "canvasFrame",
        canvasFrameName,
        newPrefix);

      // write all the associated linked names
      helper.writePythonValueInMap(
        "linkedName",
        linkedNames,
        newPrefix);

      // Adjust format and showed columns as necessary
      outFileNode = null;
      rateNode = null;

      if (null !=  rateTablesNode) {
        rateNode = rateTablesNode.getChildWithName(tableNames[i]);
      }

      if (null != rateNode) {
        outFileNode = rateNode.getChildWithName("outFile");
      }

      if (null != outFileNode) {

        format = (String)  outFileNode.getProperty("rateFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "rateFormat",
            format,
            newPrefix);
        }

        format = (String)  outFileNode.getProperty("rateErrorFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "rateErrorFormat",
            format,
            newPrefix);
        }

        format = (String)  outFileNode.getProperty("amplitudeFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "amplitudeFormat",
            format,
            newPrefix);
        }

        format = (String)  outFileNode.getProperty("amplitudeErrorFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "amplitudeErrorFormat",
            format,
            newPrefix);
        }

        showColumn = (Boolean) outFileNode.getProperty("showIntensity");

        if (null != showColumn) {
          helper.writePythonValueInMap(
            "showIntensity",
            (showColumn ? "1" : "0"),
            false,
            newPrefix);
        }

        // Add format as necessary
        format = (String)  outFileNode.getProperty("intensityFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "intensityFormat",
            format,
            newPrefix);
        }

      }

      // end of general property
      writer.write(prefix + "},");
      helper.writeLineSeparator();

    }
  }

  /**
   * Write Symbol Plot Canvas
   *
   *    "viewpeakplot" : {
   *      "SymbolPlotCanvas" : {
   *         "tableName" : "viewpeaktable"
   *
   */
  public void writeSymbolPlotCanvas(
    String tableName,
    NamedNode expSeriesNode,
    String prefix
  ) throws IOException {

    if (
      (null == tableName) || (null == expSeriesNode)
    ) {
      return;
    }

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    writer.write(prefix + "{ ");

    helper.writePythonValueInMap(
      "className", "SymbolPlotCanvas", "");

    helper.writePythonValueInMap(
      "parentVarName",
      "rightComponent",
      newPrefix
    );

    helper.writePythonValueInMap(
      "tableName",
      tableName,
      newPrefix
    );

    writer.write(prefix + "},");
    helper.writeLineSeparator();


  }

   /**
   * Write Symbol Table
   *
   *    "viewpeakplot" : {
   *      "SymbolTable" : {
   *         "tableName" : "viewpeaktable"
   *         "canvasFrame" : "Canvas",
   *         "linkedName" : [ "Testing aaa" ],
   *      },
   *
   */
  public void writeSymbolTable(
    String tableName,
    NamedNode expSeriesNode,
    String prefix
  ) throws IOException {

    if (
      (null == tableName) || (null == expSeriesNode)
    ) {
      return;
    }

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    // write all the partially linked names
    Set linked = partiallyLinked.keySet();
    String[] linkedNames
      = (String[]) linked.toArray(
        new String[partiallyLinked.size()]);

    String canvasFrameName = "Canvas";
    if (null != titleAppend) {
      canvasFrameName = "Canvas" + titleAppend;
    }


    writer.write(prefix + "{ ");

    helper.writePythonValueInMap(
      "className", "SymbolTable", "");


    helper.writePythonValueInMap(
      "parentVarName",
      "leftComponent",
      newPrefix
    );

    helper.writePythonValueInMap(
      "tableName",
      tableName,
      newPrefix
    );

    helper.writePythonValueInMap(
      "name",
      tableName,
      newPrefix
    );


    helper.writePythonValueInMap(
      "canvasFrame",
      canvasFrameName,
      newPrefix
    );

    // write all the associated linked names
    helper.writePythonValueInMap(
      "linkedName",
      linkedNames,
      newPrefix);

    writer.write(prefix + "},");
    helper.writeLineSeparator();


  }


  /**
   * Write the Series Table Plots
   */
  public void writeSeriesTablePlotSplit(
    String[] tableNames,
    String prefix
  ) throws IOException {

    if (
      (null == tableNames) ||
      (0 == tableNames.length)
    ) {
      return;
    }

    // { "name" : "Plot-xxx",
    //   "className" : "SeriesTablePlotSplit",
    //   "tableName" : "xxx",
    //   "canvasFrame" : "Canvas",
    //   "linkedName" : [ "a", "b" ],
    //   "setVariable.dividerLocation" : 200,
    //   "setVariable.orientation" : 0,
    //   "objects" : [
    //      { "className" : "SymbolTable", ... },
    //      { "className" : "SymbolPlotCanvas", ... },
    //   ],
    // },

    String canvasFrameName = "Canvas";
    if (null != titleAppend) {
      canvasFrameName = "Canvas" + titleAppend;
    }

    // write all the partially linked names
    Set linked = partiallyLinked.keySet();
    String[] linkedNames
      = (String[]) linked.toArray(
        new String[partiallyLinked.size()]);

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    // get the series Tables Node
    NamedNode seriesTablesNode = null;
    NamedNode propertiesNode = null;

    if (null != windowsNode) {
      propertiesNode = windowsNode.findParentWithName("Properties");
    }
    if (null != propertiesNode) {
      seriesTablesNode = propertiesNode.getChildWithName("Exp Series Tables");
    }

    // init outputNode
    NamedNode expSeriesNode = null;
    NamedNode outFileNode = null;

    String name;

    for (int i = 0; i < tableNames.length; i++) {

      if (null == tableNames[i]) {
        continue;
      }
      // force name
      name = "Plot-" + tableNames[i];

      writer.write( prefix + "{ ");

      helper.writePythonValueInMap(
        "name", name, true, "");

      helper.writePythonValueInMap(
        "className",
        "SeriesTablePlotSplit",
        newPrefix);

      helper.writePythonValueInMap(
        "tableName",
        tableNames[i],
        newPrefix);

      helper.writePythonValueInMap(
        "canvasFrame",
        canvasFrameName,
        newPrefix);

      // write all the associated linked names
      helper.writePythonValueInMap(
        "linkedName",
        linkedNames,
        newPrefix);

      // write the splits
      helper.writePythonValueInMap(
        "setVariable.dividerLocation",
        Integer.valueOf(200),
        newPrefix);

      // The divider location of 200 and orientation of 0 are the same for every series table.
      helper.writePythonValueInMap(
        "setVariable.orientation",
        Integer.valueOf(0),
        newPrefix);


      outFileNode = null;
      expSeriesNode = null;

      if (null != seriesTablesNode) {
        expSeriesNode = seriesTablesNode.getChildWithName(tableNames[i]);
      }

      // Force SymbolTable creation
      helper.writePythonListHeader("objects", newPrefix);

      // Both helpers return without output when the table has no node under "Exp Series Tables",
      // which leaves this objects list empty. The SymbolTable fills the left component and the
      // plot the right one, both with the same tableName.
      writeSymbolTable(tableNames[i], expSeriesNode, prefix1);

      // write the plot canvas for the same table
      writeSymbolPlotCanvas(tableNames[i], expSeriesNode, prefix1);

      // "objects" is last property
      writer.write(newPrefix + "],");
      helper.writeLineSeparator();

      // end of general property
      writer.write(prefix + "},");
      helper.writeLineSeparator();

    }
  }

  /**
   * Write the Coupling Tables
   */
  public void writeCouplingTables(
    String[] tableNames,
    String prefix
  ) throws IOException {

    if (
      (null == tableNames) ||
      (0 == tableNames.length)
    ) {
      return;
    }

    // <property className="CouplingTable" name="CouplingTable-Simple Table">
    //      <property name="name" type="java.lang.String" value=""/>
    //      <property name="canvasFrame" type="java.lang.String"/>
    //      <property name="linkedName" type="[Ljava.lang.String;"/>
    //      <property name="tableName" type="java.lang.String"/>
    //      <property name="showIntensity" type="java.lang.Boolean" value=""/>
    //      <property name="intensityFormat" type="java.lang.String" value=""/>
    //      <property name="couplingFormat" type="java.lang.String" value=""/>
    //      <property name="couplingErrorFormat" type="java.lang.String" value=""/>
    //   </property>

    String canvasFrameName = "Canvas";
    if (null != titleAppend) {
      canvasFrameName = "Canvas" + titleAppend;
    }

    // write all the partially linked names
    Set linked = partiallyLinked.keySet();
    String[] linkedNames
      = (String[]) linked.toArray(
        new String[partiallyLinked.size()]);

    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());

    // get the couplingTables Node
    NamedNode couplingTablesNode = null;
    NamedNode propertiesNode = null;

    if (null != windowsNode) {
      propertiesNode = windowsNode.findParentWithName("Properties");
    }
    if (null != propertiesNode) {
      couplingTablesNode = propertiesNode.getChildWithName("Coupling Tables");
    }

    // init outputNode
    NamedNode couplingNode = null;
    NamedNode outFileNode = null;

    String name;
    String format;
    Boolean showColumn;

    for (int i = 0; i < tableNames.length; i++) {

      if (null == tableNames[i]) {
        continue;
      }
      // force name
      name = "CouplingTable-" + tableNames[i];

      writer.write( prefix + "{ ");

      helper.writePythonValueInMap(
        "name", name, true, "");

      helper.writePythonValueInMap(
        "className",
        "CouplingTable",
        newPrefix);

      helper.writePythonValueInMap(
        "tableName",
        tableNames[i],
        newPrefix);

      helper.writePythonValueInMap(
        "canvasFrame",
        canvasFrameName,
        newPrefix);

      // write all the associated linked names
      helper.writePythonValueInMap(
        "linkedName",
        linkedNames,
        newPrefix);

      // Adjust format and showed columns as necessary
      outFileNode = null;
      couplingNode = null;

      if (null !=  couplingTablesNode) {
        couplingNode = couplingTablesNode.getChildWithName(tableNames[i]);
      }

      if (null != couplingNode) {
        outFileNode = couplingNode.getChildWithName("outFile");
      }

      if (null != outFileNode) {

        format = (String)  outFileNode.getProperty("couplingFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "couplingFormat",
            format,
            newPrefix);
        }

        format = (String)  outFileNode.getProperty("couplingErrorFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "couplingErrorFormat",
            format,
            newPrefix);
        }

        showColumn = (Boolean) outFileNode.getProperty("showIntensity");

        if (null != showColumn) {
          helper.writePythonValueInMap(
            "showIntensity",
            (showColumn ? "1" : "0"),
            false,
            newPrefix);
        }

        // Add format as necessary
        format = (String)  outFileNode.getProperty("intensityFormat");
        if (null != format) {
          helper.writePythonValueInMap(
            "intensityFormat",
            format,
            newPrefix);
        }

      }

      // end of general property
      writer.write(prefix + "},");
      helper.writeLineSeparator();

    }
  }
  /**
   * Write the User Tables
   */
  public void writeUserTableContent(
    String prefix
  ) throws IOException {

    // First update the list of user tables used in ALL experiments
    String[] assignTablesUsed
          = getAssignTablesUsed();
    String[] bamTablesUsed
          = getBAMTablesUsed();
    String[] gamma2TablesUsed
          = getGamma2TablesUsed();
    String[] rateTablesUsed
          = getRateTablesUsed();
    String[] seriesTablesUsed
          = getSeriesTablesUsed();
    String[] couplingTablesUsed
          = getCouplingTablesUsed();


    String newPrefix = prefix + toSpaces(2);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());


    // write all the "userTables" in a StackedPane
    helper.writePythonHeaderMapInList(
      "className",
      "StackedPane",
      prefix
    );

    // The StackedPane's parentVarName "userTables" is what writeAssignTable_NamePeakPick refers to
    // through "useVarName.userTables".
    helper.writePythonValueInMap(
      "objectName",
      "TabbedPane",    // only one stackable pane
      newPrefix
    );

    helper.writePythonValueInMap(
      "parentVarName",
      "userTables",
      newPrefix
    );

    helper.writePythonListHeader("objects", newPrefix);

    // Force the assignment tables to be created first

    // *********   Write the assignTables *********** //
    if (
      (null != assignTablesUsed) &&
      (0 != assignTablesUsed.length)
    ) {

      // Table kinds are written in a fixed order: assign, BAM, gamma2, rate, series, coupling.
      writeAssignTables(assignTablesUsed, prefix1);

    }

    // *********   Write the BAMtables *********** //
    if (
      (null != bamTablesUsed) &&
      (0 != bamTablesUsed.length)
    ) {

      writeBAMAssignTables(bamTablesUsed, prefix1);

    }

    // *********   Write the gamma2Tables *********** //
    if (
      (null != gamma2TablesUsed) &&
      (0 != gamma2TablesUsed.length)
    ) {
      writeGamma2Tables(gamma2TablesUsed, prefix1);

    }

    // *********   Write the rateTables *********** //
    if (
      (null != rateTablesUsed) &&
      (0 != rateTablesUsed.length)
    ) {
      writeRateTables(rateTablesUsed, prefix1);

    }

    // *********   Write the seriesTables *********** //
    if (
      (null != seriesTablesUsed) &&
      (0 != seriesTablesUsed.length)
    ) {
      writeSeriesTablePlotSplit(seriesTablesUsed, prefix1);

    }

    // *********   Write the couplingTables *********** //
    if (
      (null != couplingTablesUsed) &&
      (0 != couplingTablesUsed.length)
    ) {
      writeCouplingTables(couplingTablesUsed, prefix1);

    }

    // "objects" was last property inside the "userTables"
    writer.write(newPrefix + "], # end objects");
    helper.writeLineSeparator();

    // end of "userTables"
    writer.write(prefix + "},");
    helper.writeLineSeparator();

  }


  /**
   * Write a single critical table used by all windows saved in the file
   */
  public void writeAssignTable_NamePeakPick(
    NamedNode namePeakPickNode,
    String prefix
  ) throws IOException {

      // Only a node named exactly "Name-PeakPick" is written; other children of globalViews are
      // ignored.
      if (null == namePeakPickNode) {
        return;
      }

      String name = namePeakPickNode.getName();
      if (
        (null == name) ||
        (!name.equals("Name-PeakPick"))
      ) {

        return;
      }


      String newPrefix = prefix + toSpaces(2);
      String prefix1 = newPrefix + toSpaces(getIndentIncr());

      //  { "name" : "Name-PeakPick",
      //    "objectName" : "SplitPane",
      //    "className" : "SplitPane",
      //    "varName" : "javaObject",
      //    "setProperty.orientation" : JSplitPane.VERTICAL_SPLIT,
      //    "setProperty.oneTouchExpandable" : Boolean(1),
      //    "setProperty.dividerLocation" : 300,
      //    "objects" : [
      //      { "className" : "AssignPeakTable", ... },
      //      { "className" : "StackedPane", ... },
      //    ],
      //    "topComponent" : "useVarName.userTables",
      //    "bottomComponent" : "useVarName.assignPeakTable",
      //  }
      //
      // BEG writing entry for Name-PeakPick

      helper.writePythonHeaderMapInList("name", "Name-PeakPick", prefix);

      helper.writePythonValueInMap(
        "objectName",
        "SplitPane",
        newPrefix);

      helper.writePythonValueInMap(
        "className",
        "SplitPane",
        newPrefix);

      helper.writePythonValueInMap(
        "varName",
        "javaObject",
        newPrefix
      );


        helper.writePythonValueInMap(
          "setProperty.orientation",
          "JSplitPane.VERTICAL_SPLIT",
          false,
          newPrefix);

        helper.writePythonValueInMap(
          "setProperty.oneTouchExpandable",
          "Boolean(1)",
          false,
          newPrefix);

        // determine whether or not to
        // place the location at 300 or zero

        // First update the list of user tables used in ALL experiments
        String[] assignTablesUsed
              = getAssignTablesUsed();
        String[] gamma2TablesUsed
              = getGamma2TablesUsed();
        String[] rateTablesUsed
              = getRateTablesUsed();
        String[] seriesTablesUsed
              = getSeriesTablesUsed();
        String[] couplingTablesUsed
              = getCouplingTablesUsed();

        // With none of these tables the divider is set to 0, which leaves the top userTables pane
        // no height; otherwise it is set to 300. The top pane is userTables and the bottom is the
        // assign peak table, as set below.
        if (
          ((null != assignTablesUsed) && (0 != assignTablesUsed.length)) ||
          ((null != rateTablesUsed  ) && (0 != rateTablesUsed.length  )) ||
          ((null != seriesTablesUsed) && (0 != seriesTablesUsed.length)) ||
          ((null != couplingTablesUsed) && (0 != couplingTablesUsed.length)) ||
          ((null != gamma2TablesUsed) && (0 != gamma2TablesUsed.length))
        ) {

          helper.writePythonValueInMap(
            "setProperty.dividerLocation",
            "300",
            false,
            newPrefix);
        }
        else {
          helper.writePythonValueInMap(
            "setProperty.dividerLocation",
            "0",
            false,
            newPrefix);
        }


      // write all the objects for this component
      helper.writePythonListHeader("objects", newPrefix);

      // The assign peak table depends on maxDimCount and axisObserved, which only table views
      // written earlier in this script fill in. With no table written yet,
      // writeNamePeakPickContent writes nothing.
      writeNamePeakPickContent(namePeakPickNode, prefix1);

      // write out the user tables
      writeUserTableContent(prefix1);


      // end object list
      writer.write(newPrefix + "], # end objects");
      helper.writeLineSeparator();

      // set topComponents and bottomComponent as appropriate
      helper.writePythonValueInMap(
        "topComponent",
        "useVarName.userTables",
        newPrefix
      );


      helper.writePythonValueInMap(
        "bottomComponent",
        "useVarName.assignPeakTable",
        newPrefix
      );

      // entry for this canvas view
      writer.write(prefix + '}' + ",");
      helper.writeLineSeparator();


    } // end of writeAssignTable_NamePeakPick


  /**
   * Update the linked windows and
   *   partially linked to fully linked mapping
   */
  protected void updateLinkedWindows() {

    // Rebuilds windowViews and fully2Partially from fullyLinked and partiallyLinked; this must run
    // before any window is written. Requires setLinkedNode.
    windowViews.clear();
    fully2Partially.clear();

    if (0 == fullyLinked.size()) {
      return;
    }

    // update the windows associated with each
    // linked name.
    // Check for views on the fully linked windows
    // and use default windows Canvas and Table.

    String[] defaultWindows = {
      "Canvas", "Table"
    };

    String linkedName;

    Iterator<String> iter = fullyLinked.keySet().iterator();
    while (iter.hasNext()) {

      linkedName = iter.next();
      if (null == linkedName) {
        continue;
      }

      NamedNode windowViewsNode = null;
      NamedNode linked = linkedNode.getChildWithName(linkedName);
      if (null != linked) {
        windowViewsNode = linked.getChildWithName("windowViews");
      }

      // A linked group with no window views is placed in both "Canvas" and "Table", where
      // writeViewOnWindow then writes default content for it.
      if (
        (null == windowViewsNode) ||
        (0 == windowViewsNode.getChildCount())
      ) {

        // update the default windows for this linked name
        for (int i = 0; i < defaultWindows.length; i++) {
          if (null != defaultWindows[i]) {
            putWindowViews(defaultWindows[i], linkedName);
          }
        }

        // nothing else needs to be updated for this
        // linkedName
        continue;
      }


      // record the window of each view of this linked name

      Enumeration enu  = windowViewsNode.children();
      NamedNode viewNode = null;
      while (enu.hasMoreElements()) {

        viewNode = (NamedNode) enu.nextElement();

        String windowName
              = (String) viewNode.getProperty("windowName");

        if (null != windowName) {
          putWindowViews(windowName, linkedName);
        }


        // remember the bottom panel of a split canvas
        String className = (String) viewNode.getProperty("type");
        String panel     = (String) viewNode.getProperty("panel");

        // A Bottom or Right panel is keyed by its view node's name, so the top panel with the same
        // node name can find this linked name in writeWindowContent.
        if (
          (null != className) &&
          (null != panel) &&
           className.equals("Full2DSplitCanvas") &&
           (panel.equals("Bottom") || panel.equals("Right"))
        )  {

          windowView2BottomPanel.put(viewNode.getName(), linkedName);
        }
      } // end for each window's children

    }  // end for each fully linked name


    // update the partially to fully linked names
    Iterator<String> outer =  partiallyLinked.keySet().iterator();
    while (outer.hasNext()) {

      String partiallyLinkedName = outer.next();
      if (null == partiallyLinkedName) {
        continue;
      }

      List<String> linkedNames = partiallyLinked.get(partiallyLinkedName);
      if (
        (null == linkedNames) ||
        (0 == linkedNames.size())
      ) {
        continue;
      }

      iter = linkedNames.iterator();
      while (iter.hasNext()) {

        // Inverts partiallyLinked. If a fully linked name appears under several partial names, the
        // last one iterated wins.
        putFully2Partially(iter.next(), partiallyLinkedName);
      }


    }


  }

  /**
   * Write the view critTableNodes for
   * the name-PeakPick Table
   */
  public void writeGlobalViews(
    NamedNode globalViews,
    String prefix
  ) throws IOException {

    if (
      (null == globalViews) ||
      (0 == globalViews.getChildCount())
    ) {
      return;
    }


    // Write all the views found for the name peakPick
    int size = globalViews.getChildCount();

    NamedNode aNode;
    for (int i = 0; i < size; i++) {
      aNode = (NamedNode) globalViews.getChildAt(i);
      writeAssignTable_NamePeakPick(aNode, prefix);
    }

  }

  /**
   * Write the entry of a single window
   */
  public boolean writeWindow(
    String windowName,
    boolean singleExperiment,
    String prefix
  ) throws IOException {

    if (null == windowName) {
      return false;
    }


    // Requires windowsNode. A window without a node under it, or with no linked names, writes
    // nothing and returns false, so writeScript adds no comma for it.
    NamedNode windowNode = windowsNode.getChildWithName(windowName);
    List<String> linkedNames = windowViews.get(windowName);

    // ignore missing windows nodes
    if (
      (null != windowNode) &&
      (null != linkedNames) &&
      (0 != linkedNames.size())
    ) {

      // determine prefixes for 'contentPane' nodes
      String newPrefix = prefix + toSpaces(2);
      String prefix1 = newPrefix + toSpaces(getIndentIncr());



      String title = windowName;
      if (null != titleAppend) {
        title = windowName + titleAppend;
      }

      helper.writePythonHeaderMapInList("name", title, prefix);


      // get the "Window" node type
      String type = (String) windowNode.getMetaData("type");
      if (null != type) {
        helper.writePythonValueInMap("className", type, newPrefix);
      }

      if (null != studyName) {
        helper.writePythonValueInMap("studyName", studyName, newPrefix);
      }

      // first check to see that all the location integers are non-null
      Integer[] location = (Integer[])
        windowNode.getProperties("location");

      // Example: location [500, 300] gives "Point(500,300)"; a missing or short array, or a null
      // element, falls back to "Point(0,0)".
      if (
        (null != location) &&
        (location.length >= 2) &&
        (null != location[0]) &&
        (null != location[1])
      ) {
        // use a compressed format
        // "Point(500,300)", with no space after the comma
        String locationStr = "Point(" +
          location[0].toString() + ","  + location[1].toString() + ")";

        helper.writePythonValueInMap(
          "setProperty.location",
          locationStr,
          false,
          newPrefix);

      }
      else {
        // write the default location
        helper.writePythonValueInMap("setProperty.location",
          "Point(0,0)",
          false,
          newPrefix);

      }

      // write "enabled", defaulting to 1
      Integer enabled = (Integer)
          windowNode.getProperty("enabled");
      // "enabled" here is an Integer window property, not view metadata, and defaults to 1.
      if (null != enabled) {
          helper.writePythonValueInMap("enabled", enabled, newPrefix);
      }
      else {
        // write enabled True
          helper.writePythonValueInMap("enabled", Integer.valueOf(1), newPrefix);
      }


      // open the contentPane : { }

      String frmt = newPrefix + getWidthFrmt() +  " : {";
      String key = String.format(frmt, toQuoted("contentPane"));
      writer.write(key);
      helper.writeLineSeparator();

      helper.writePythonValueInMap("className", "StackedPane", prefix1);
      helper.writePythonListHeader("objects", prefix1);

      // add prefix because we opened the "objects" [
      String objectPrefix = prefix1 + toSpaces(getIndentIncr());


      // Write all the views found for this window
      Iterator<String> iter = linkedNames.iterator();
      while (iter.hasNext()) {
        writeViewOnWindow(
            iter.next(),
            windowName,
            singleExperiment,
            objectPrefix
        );
      }

      // hit the global views
      //   can have more than one view
      NamedNode globalViews
        = windowNode.getChildWithName("globalViews");
      // Global views are written after every per-linked view of this window. By then maxDimCount
      // and axisObserved already include the axes of this window's tables, which the Name-PeakPick
      // table needs.
      writeGlobalViews(globalViews, objectPrefix);

      // end of "objects"
      helper.writeLineSeparator();
      writer.write(prefix1 + ' ' + "],");
      helper.writeLineSeparator();

      // end of contentPane
      writer.write(newPrefix + ' ' + "},");
      helper.writeLineSeparator();

      // No trailing comma here; writeScript adds one between windows.
      writer.write(prefix + "}");
    }
    else {
      return false;
    }

    return true;

  }

  /**
   * Writes the "windows" list of the script:
   *
   *  "windows" : [
   *     { "name" : "Canvas",
   *       "contentPane" : { ... }
   *     },
   *     { "name" : "Table",
   *       "contentPane" : { ... }
   *     }
   *  ],
   */
  @Override
  public void writeScript( NamedNode[] treeNodes) {

    // Writes nothing unless windowsNode, both linked maps and at least one tree node are set.
    if (
      (null == windowsNode) ||
      (null == treeNodes) ||
      (0 == treeNodes.length) ||
      (null == fullyLinked) ||
      (null == partiallyLinked)
    ) {
      return;
    }

    NamedNode fileNode
      = masterModel.getFileNode(treeNodes[0]);
    String studyNamePrepend = null;
    String studyFileName = fileNode.getName();
    if ( fileNode.hasMetaData("path") ) {
      String studyFilePath
        = (String) fileNode.getMetaData("path");

      // using forward slash on a windows machine
      studyNamePrepend = "{" + studyFilePath + "/"  + studyFileName   + "}";
    }
    else {
      studyNamePrepend =  "{"  + studyFileName   + "}";
    }

    // Exactly one tree node selects the single-experiment toolbars.
    boolean singleExperiment = (1 == treeNodes.length);

    // reset the global variables

    // maxDimValue for all axis nodes
    maxDimCount = 0;

    // observed axis names list
    axisObserved.clear();

    // update windowViews and
    // reset fully2Partially mapping
    updateLinkedWindows();

    // maxDimCount and axisObserved were reset above, so tables from an earlier script cannot widen
    // the Name-PeakPick table of this one.
    boolean written = false;


    String prefix = toSpaces(indent);


    try {
      helper.writePythonListHeader("windows", prefix);

      String newPrefix = prefix + toSpaces(helper.getIndentIncr());


      Iterator<String> iter = windowViews.keySet().iterator();
      while (iter.hasNext()) {

        String windowName = iter.next();

        written = writeWindow(windowName,
          singleExperiment,
          newPrefix);

        // A comma follows only a window that was written and is not the last key; a window that
        // returns false adds nothing.
        if (
          written
          && iter.hasNext()
        ) {
          //separate smaller windows
          writer.write(",");
        }
        helper.writeLineSeparator();
      }

      helper.writeLineSeparator();
      writer.write(prefix + "],");
      helper.writeLineSeparator();
      helper.writeLineSeparator();

    }
    catch (IOException exception) {

      // The exception is reported on standard output and then rethrown unchecked, because this
      // method cannot declare IOException.
      System.out.println("PythonWindowsWriter.writeScript" + " IOException");
      System.out.println("   exception: " + exception);
      System.out.println("Stack Trace: ");
      exception.printStackTrace(System.out);
      throw new RuntimeException(exception);
    }

  }


  @Override
  public boolean checkData( NamedNode treeNode){
    // Every node is accepted.
    return true;
  }


  /**
   * Return the "Assigner" that appears as a child
   *  of the first experiment of the linked group.
   *
   *  Throws nullpointer exceptions when
   *    <> the list of project nodes is null or empty
   *    <> the first project of that list is null
   *    <> the first project of that list does not have an
   *       "Assigner"
   */
  protected NamedNode getAssignerNode(
    String linkedName
  ) {

    if (null == linkedName) {
      throw new NullPointerException("linkedName can NOT be null");
    }

    // get a node which has the "Assigner" as a child)
    List<NamedNode> projectNodes = fullyLinked.get(linkedName);

    if ((null == projectNodes) || (0 == projectNodes.size())) {

      throw new NullPointerException(
        "Missing projectNodes for linkedName: "
        + linkedName);
    }

    // Only the first experiment of the group is consulted; the Assigner of later experiments is
    // not read.
    NamedNode projectNode = projectNodes.get(0);
    if (null == projectNode) {
      throw new NullPointerException(
        "Null first projectNode for linkedName: "
        + linkedName);
    }

    NamedNode assignerNode
          = projectNode.getChildWithName("Assigner");
    if (null == assignerNode) {
      throw new NullPointerException(
        "Missing 'Assigner' for linkedName: "
        + linkedName);
    }

    return assignerNode;
  }


  /**
   * Throws NullPointerException instead of returning null when the Assigner or its "axisOnTable"
   * is missing; writeScript catches only IOException.
   */
  protected String[] assignerAxisOnTable(
      NamedNode assignerNode,
      String linkedName) {

    if (null == assignerNode) {
      throw new NullPointerException(
        "Missing 'Assigner' for linkedName: "
        + linkedName);
    }

    // type is read only for the exception message.
    String type
      = (String) assignerNode.getMetaData("type");


    String[] axisOnTable
      = (String[]) assignerNode.getProperties("axisOnTable");

    if (null == axisOnTable) {
      throw new NullPointerException(
        "Missing 'axisOnTable' in Assigner Type: "
        + type
        + " for linkedName: "
        + linkedName);
    }

    return axisOnTable;
  }


  /**
   * Same rule as assignerAxisOnTable, for the "axisFormatString" map.
   */
  protected HashMap<String, String> assignerAxisFormatString(
      NamedNode assignerNode,
      String linkedName) {

    if (null == assignerNode) {
      throw new NullPointerException(
        "Missing 'Assigner' for linkedName: "
        + linkedName);
    }

    String type
      = (String) assignerNode.getMetaData("type");


    HashMap<String, String> axisFormatString
      = assignerNode.getPropertyMap("axisFormatString");

    if (null == axisFormatString) {
      throw new NullPointerException(
        "Missing 'axisFormatString' in Assigner Type: "
        + type
        + " for linkedName: "
        + linkedName);
    }

    return axisFormatString;
  }

  /**
   * Assigns the writer to this class and its helper.
   */
  @Override
  public void setWriter(Writer value) {
    // This class writes brackets directly through writer while the helper writes keys and values.
    // Both must target the same Writer, or the pieces do not interleave.
    super.setWriter(value);
    helper.setWriter(value);
  }


  /**
   * Get method for property helper.
   */
  public PythonTreeNodes getHelper() {

    return helper;
  }


  /**
   * Change the helper for the styler.
   */
  @Override
  public void setHelper(PythonTreeNodes value) {

    // Null is replaced by a fresh helper, so helper is never null. The current writer is handed
    // over only once one is set; in the constructor none is set yet.
    if (null == value) {
      value = new PythonTreeNodes();
    }
    helper = value;

    // pass on the current writer
    if (null != writer) {
      helper.setWriter(writer);
    }

  }

  /**
   * Get the indentation spaces amount
   */
  public int getIndentIncr() {

    return helper.getIndentIncr();
  }

  /**
   * Set the indentation spaces amount
   */
  public void setIndentIncr(int value) {

    helper.setIndentIncr(value);
  }

  /**
   * Get the width column format
   */
  public String getWidthFrmt() {

    return helper.getWidthFrmt();
  }

  /**
   * Set the width column format
   */
  public void setWidthFrmt(String value) {

    helper.setWidthFrmt(value);
  }



  /**
   * Change the default indent
   */
  @Override
  public void setIndent(int value)  {
    indent = value;
  }


  /**
   * Returns the default indent
   */
  @Override
  public int setIndent() {
    // Despite its name, the no-argument form returns the indent.
    return indent;
  }

  /**
   * Sets the fully linked groups
   */
  @Override
  public void setFullyLinked( HashMap<String, List<NamedNode>> value) {
    // A null value is ignored and the previous groups are kept; while this has never been set,
    // writeScript writes nothing.
    if (null == value) {
      return;
    }
    fullyLinked = value;
  }

  /**
   * Sets the partially linked groups
   */
  @Override
  public void setPartiallyLinked( HashMap<String, List<String>> value) {
    if (null == value) {
      return;
    }
    partiallyLinked = value;
  }

  /**
   * Set the "Windows" node
   */
  public void setWindowsNode(NamedNode value) {
    if (null == value) {
      return;
    }
    windowsNode = value;
  }


  public NamedNode getWindowsNode() {
    return  windowsNode;
  }

  /**
   * Set the "Linked:" node
   */
  public void  setLinkedNode(NamedNode value) {
    if (null == value) {
      return;
    }
    linkedNode = value;
  }

  public NamedNode getLinkedNode() {
    return  linkedNode;
  }

  /**
   * Appends to "Canvas", "Table"
   */
  public String getTitleAppend() {
    return titleAppend;
  }

  public void setTitleAppend(String value) {
    titleAppend = value;
  }

  /**
   * Generic access to the storage node for windows views.
   */
  public void putWindowViews(
    String windowName,
    String linkedName
  ) {
    if (
      (null == windowName) ||
      (null == linkedName)
    ) {
      return;
    }
    // convenience variable
    List<String> list = windowViews.get(windowName);

    // Each window keeps its linked names once each, in first-put order, which is the order
    // writeWindow writes them in.
    if (null == list) {
      // add a new entry for the given window
      list = new ArrayList<String>();
      windowViews.put(windowName, list);
    }

    if (! list.contains(linkedName)) {
      list.add(linkedName);
    }

  }


  /**
   * Generic access to the storage node for fully2Partially.
   */
  public void putFully2Partially(
    String key,
    String value
  ) {
    if (
      (null == key) ||
      (null == value)
    ) {
      return;
    }

    // A later put for the same key replaces the earlier value.
    fully2Partially.put(key, value);
  }

  /**
   * Get the name of the study prepended to each item
   */
  public String getStudyName() {
    return studyName;
  }

  /**
   * Set the name of the study which will be included
   * in each of the data import scripts.
   * Typically must be enclosed in braces
   * "{ myStudy.class }"
   */
  public void  setStudyName(String value) {
    studyName = value;
  }
}
