/*
 * Writes the "linked" list of a Python script from linked-group data. The list holds fully linked
 * groups (project maps plus displayed regions), partially linked groups (lists of linked names)
 * and an optional subset view taken from the top-level series-of-series node. writeScript drives
 * the order: list header, subset view, each fully linked entry, each partially linked entry, then
 * the closing bracket. fullyLinked and partiallyLinked must be set first or nothing is written,
 * and linkedNode must be set before any regions are written. Brackets written here and keys
 * written by the PythonTreeNodes helper go to the same Writer, and missing axis names or display
 * limits are derived from the groups' project nodes.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.SeriesOfSeriesPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 *	Writes 'linked' for python script
 * 
 */
public class PythonLinkedGroupWriter extends ScriptFromNodeList implements ScriptWriter<NamedNode[]>, LinkedPropertyWriter,
  WithDebugLevel {
  /**
   * Maps a group name to its project nodes. Its keys drive the fully linked entries, and the first
   * node of a list supplies the default axis names; setFullyLinked ignores null, so once set it
   * stays non-null.
   */
  protected HashMap<String, List<NamedNode>> fullyLinked = null;
  /**
   * Maps a group name to the names it links; writePartiallyLinked skips any name that is also a
   * key of fullyLinked.
   */
  protected HashMap<String, List<String>> partiallyLinked = null;
  /**
   * Parent node whose child named after a group holds that group's stored windowViews.
   */
  protected NamedNode linkedNode = null;
  protected PythonTreeNodes helper;
  /**
   * Spaces before the outer "linked" header; changed through setIndent.
   */
  protected int indent = 6;

  /**
   * Installs a helper before any writer is given; setWriter later hands the same writer to both.
   */
  public PythonLinkedGroupWriter() {
    super();
    setHelper(new PythonTreeNodes());
  }

  /**
   * True only for a non-null node whose "useSubsetView" metadata is true; missing metadata counts
   * as false.
   */
  public static boolean usingSubsetView(NamedNode sosNode) {
    if (null == sosNode) {
      return false;
    }
    return sosNode.getBooleanMetaData("useSubsetView", false);
  }

  /**
   * Writes one "baseRegion" map with className, axis names, user origin and user end, deriving
   * whatever the node lacks. Nothing is written when linkedName is null.
   */
  public void writeBaseRegion(String linkedName, NamedNode baseRegion, boolean usingStrips, String prefix)
    throws IOException {
    if (null == linkedName) {
      return;
    }
    // Keys inside the map sit two spaces past the map's opening line.
    String newPrefix = prefix + "  ";
    helper.writePythonHeaderMapInList("name", "baseRegion", prefix);
    if (usingStrips) {
      helper.writePythonValueInMap("className", "DisplayStripRegion", newPrefix);
    } else {
      helper.writePythonValueInMap("className", "Display2DRegion", newPrefix);
    }
    String nameAt = null;
    String nameAlong = null;
    String[] axisName = null;
    Double[] userOrigin = null;
    Double[] userEnd = null;
    // With a null baseRegion, as writeDefaultView passes, every value stays null and all of them
    // are derived.
    if (null != baseRegion) {
      axisName = (String[]) baseRegion.getProperties("axisName");
      userEnd = (Double[]) baseRegion.getProperties("userEnd");
      userOrigin = (Double[]) baseRegion.getProperties("userOrigin");
      if (usingStrips) {
        nameAt = (String) baseRegion.getProperty("nameAt");
        nameAlong = (String) baseRegion.getProperty("nameAlong");
      }
    }
    // With no stored axis names, defaultAxisName throws NullPointerException unless fullyLinked
    // has a non-empty entry for linkedName whose first project has an Assigner with axisOnPlane.
    // Default views and subset views rely on this as well. A view region saved without axes
    // (LinkedViewPanel stores {null, null} when no axis was chosen) counts as no stored names.
    if ((null == axisName) || (axisName.length < 2) || (null == axisName[0]) || (null == axisName[1])) {
      axisName = defaultAxisName(linkedName);
    }
    // Stored nameAt and nameAlong win; otherwise the strip uses axis 0 and axis 1 of the axis
    // names.
    if (usingStrips) {
      if (null == nameAt) {
        helper.writePythonValueInMap("setProperty.nameAt", axisName[0], newPrefix);
      } else {
        helper.writePythonValueInMap("setProperty.nameAt", nameAt, newPrefix);
      }
      if (null == nameAlong) {
        helper.writePythonValueInMap("setProperty.nameAlong", axisName[1], newPrefix);
      } else {
        helper.writePythonValueInMap("setProperty.nameAlong", nameAlong, newPrefix);
      }
    }
    helper.writePythonValueInMap("setProperty.axisName", axisName, true, newPrefix);
    // Null or empty arrays are replaced by two null slots so updateUserOriginEnd can fill both
    // display axes. Either array being null or empty, or holding an unset (null) slot, sends the
    // code down this path.
    if ((null == userOrigin) || (null == userEnd) || (0 == userOrigin.length) || (0 == userEnd.length)
        || java.util.Arrays.asList(userOrigin).contains(null) || java.util.Arrays.asList(userEnd).contains(null)) {
      // Only a missing or empty array is replaced, so a stored array such as {4.5, null} keeps 4.5
      // and updateUserOriginEnd fills just slot 1.
      if ((null == userOrigin) || (0 == userOrigin.length)) {
        userOrigin = new Double[] { null, null };
      }
      if ((null == userEnd) || (0 == userEnd.length)) {
        userEnd = new Double[] { null, null };
      }
      // Fills the arrays in place; the filled values are what the next two lines write.
      updateUserOriginEnd(userOrigin, userEnd, axisName, linkedName);
    }
    helper.writePythonValueInMap("setProperty.userOrigin", userOrigin, true, newPrefix);
    helper.writePythonValueInMap("setProperty.userEnd", userEnd, true, newPrefix);
    // Each region map ends with a comma so it can be followed by another list element.
    writer.write(prefix + "},");
    helper.writeLineSeparator();
  }

  /**
   * Writes a RegionsDisplayed map for one stored view, holding a properties list with a single
   * base region. A view with no viewName, no windowName, or windowName "Table" writes nothing.
   */
  public void writeWindowView(String linkedName, NamedNode viewNode, String prefix) throws IOException {
    if ((null == viewNode) || (null == linkedName)) {
      return;
    }
    String newPrefix = prefix + "  ";
    String viewName = (String) viewNode.getProperty("viewName");
    if (null == viewName) {
      return;
    }
    String windowName = (String) viewNode.getProperty("windowName");
    if ((null != windowName) && (!windowName.equals("Table"))) {
      helper.writePythonHeaderMapInList("viewName", viewName, prefix);
      helper.writePythonValueInMap("className", "RegionsDisplayed", newPrefix);
      helper.writePythonListHeader("properties", newPrefix);
      NamedNode baseRegion = viewNode.getChildWithName("baseRegion");
      String canvasClassName = (String) viewNode.getProperty("type");
      // Only canvas type ToolBarStripsSequenceView gives a strip region; any other or missing type
      // gives a 2D region.
      boolean usingStrips = (null != canvasClassName) && canvasClassName.equals("ToolBarStripsSequenceView");
      // The base region is indented one helper increment inside the properties list.
      writeBaseRegion(linkedName, baseRegion, usingStrips, newPrefix + toSpaces(getIndentIncr()));
      writer.write(newPrefix + "]");
      helper.writeLineSeparator();
      writer.write(prefix + "},");
      helper.writeLineSeparator();
    }
  }

  /**
   * Same shape as writeWindowView but with no stored region, so the base region is fully derived
   * from fullyLinked and is always 2D.
   */
  public void writeDefaultView(String viewName, String linkedName, String prefix) throws IOException {
    if (null == linkedName) {
      return;
    }
    String newPrefix = prefix + "  ";
    String prefix1 = newPrefix + toSpaces(getIndentIncr());
    String prefix2 = prefix1 + "  ";
    helper.writePythonHeaderMapInList("viewName", viewName, prefix);
    helper.writePythonValueInMap("className", "RegionsDisplayed", newPrefix);
    helper.writePythonListHeader("properties", newPrefix);
    writeBaseRegion(linkedName, (NamedNode) null, false, newPrefix + toSpaces(getIndentIncr()));
    writer.write(newPrefix + "]");
    helper.writeLineSeparator();
    writer.write(prefix + "},");
    helper.writeLineSeparator();
  }

  /**
   * Writes the regionsDisplayed list for a group. When linkedNode has no child for the group, or
   * that child has no windowViews children, a single default view is written; otherwise each
   * enabled view is written.
   */
  public void writeRegionsDisplayed(String linkedName, String prefix) throws IOException {
    if (null == linkedName) {
      return;
    }
    String newPrefix = prefix + toSpaces(2);
    helper.writePythonListHeader("regionsDisplayed", prefix);
    NamedNode windowViews = null;
    NamedNode viewNode = null;
    // linkedNode is dereferenced here without a check, so it must have been set through
    // setLinkedNode.
    NamedNode linked = linkedNode.getChildWithName(linkedName);
    boolean isEnabled = true;
    if (null != linked) {
      windowViews = linked.getChildWithName("windowViews");
    }
    if ((null == windowViews) || (0 == windowViews.getChildCount())) {
      String viewName = linkedName;
      // The default view uses the text after the last slash, e.g. "study/groupA" gives "groupA"; a
      // name without a slash is used whole.
      int indx = linkedName.lastIndexOf("/");
      if (-1 != indx) {
        viewName = linkedName.substring(indx + 1);
      }
      writeDefaultView(viewName, linkedName, newPrefix);
    } else {
      for (Enumeration enu = windowViews.children(); enu.hasMoreElements();) {
        viewNode = (NamedNode) enu.nextElement();
        // Views lacking "enabled" metadata count as enabled and are written.
        isEnabled = viewNode.getBooleanMetaData("enabled", true);
        if (isEnabled) {
          writeWindowView(linkedName, viewNode, newPrefix);
        }
      }
    }
    writer.write(prefix + "]");
    helper.writeLineSeparator();

  }

  /**
   * Writes the subset view as a Fully linked entry named by subsetViewName, listing each project
   * as visible, then its regions. Nothing is written if the name or the projects are missing, or
   * the project array is empty.
   */
  public void writeSubsetViewLinked(NamedNode sosNode, String prefix) throws IOException {
    if (null == sosNode) {
      return;
    }
    String[] projects = (String[]) sosNode.getProperties("projects");
    String subsetViewName = (String) sosNode.getProperty("subsetViewName");
    if ((null == subsetViewName) || (null == projects) || (0 == projects.length)) {
      return;
    }
    String newPrefix = prefix + toSpaces(2);
    helper.writePythonHeaderMapInList("name", subsetViewName, prefix);
    helper.writePythonValueInMap("className", "Fully", newPrefix);
    helper.writePythonListHeader("projects", newPrefix);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());
    String prefix2 = prefix1 + toSpaces(2);
    int i = 0;
    for (i = 0; i < projects.length; i++) {
      helper.writePythonHeaderMapInList("projectName", projects[i], prefix1);
      helper.writePythonValueInMap("visible", Integer.valueOf(1), prefix2);
      writer.write(prefix1 + "}");
      // Commas go between project maps only; with three projects, the first two get one and the
      // last none.
      if (i + 1 < projects.length) {
        writer.write(",");
      }
      helper.writeLineSeparator();
    }
    writer.write(newPrefix + "],");
    helper.writeLineSeparator();
    // Regions are looked up under the node's own name, so derived axes and limits need a
    // fullyLinked entry with that name.
    writeRegionsDisplayed(sosNode.getName(), newPrefix);
    writer.write(prefix + "},");
    helper.writeLineSeparator();
  }

  /**
   * Writes one Fully linked entry: every project as a visible map, optional hidden "Sym-" and
   * "Seq-" companions, and visible paired-jump aliases, then the group's regions. Nothing is
   * written when the group has no project nodes.
   */
  public void writeFullyLinked(String linkedName, String studyNamePrepend, String prefix) throws IOException {
    if (null == linkedName) {
      return;
    }
    List<NamedNode> projectNodes = fullyLinked.get(linkedName);
    if ((null == projectNodes) || (0 == projectNodes.size())) {
      return;
    }
    String newPrefix = prefix + toSpaces(2);
    helper.writePythonHeaderMapInList("name", linkedName, prefix);
    helper.writePythonValueInMap("className", "Fully", newPrefix);
    Iterator<NamedNode> iter = projectNodes.iterator();
    NamedNode node = null;
    helper.writePythonListHeader("projects", newPrefix);
    String prefix1 = newPrefix + toSpaces(getIndentIncr());
    String prefix2 = prefix1 + toSpaces(2);
    while (iter.hasNext()) {
      node = iter.next();
      String projectName = PropertyPanel.getProjectName(node);
      helper.writePythonHeaderMapInList("projectName", projectName, prefix1);
      helper.writePythonValueInMap("visible", Integer.valueOf(1), prefix2);
      writer.write(prefix1 + "}");
      // A companion follows the project's closing brace in the same list, so a comma and new line
      // are written before it, and it is written with visible 0.
      if (PythonExperimentalDataWriter.expUsingSliceCmpr(node, "usesSymmetry", true)) {
        writer.write(",");
        helper.writeLineSeparator();
        String sliceCmprProjectName = PythonExperimentalDataWriter.prependSliceCmprType(projectName, "Sym-");
        helper.writePythonHeaderMapInList("projectName", sliceCmprProjectName, prefix1);
        helper.writePythonValueInMap("visible", Integer.valueOf(0), prefix2);
        writer.write(prefix1 + "}");
      }
      if (PythonExperimentalDataWriter.expUsingSliceCmpr(node, "usesSeqStrip", true)) {
        writer.write(",");
        helper.writeLineSeparator();
        String sliceCmprProjectName = PythonExperimentalDataWriter.prependSliceCmprType(projectName, "Seq-");
        helper.writePythonHeaderMapInList("projectName", sliceCmprProjectName, prefix1);
        helper.writePythonValueInMap("visible", Integer.valueOf(0), prefix2);
        writer.write(prefix1 + "}");
      }
      if (PythonExperimentalDataWriter.expUsingSliceCmpr(node, "usesPairedJump", false)) {
        String[] aliasNames = null;
        NamedNode assignerNode = node.getChildWithName("Assigner");
        if (null != assignerNode) {
          aliasNames = (String[]) assignerNode.getProperties("pairedJumpAliasNames");
        }
        // Each alias becomes projectName + "/" + alias, e.g. project "p1" with alias "A" gives
        // "p1/A", written as visible.
        if (null != aliasNames) {
          for (String aliasName : aliasNames) {
            writer.write(",");
            helper.writeLineSeparator();
            String aliasProjectName = projectName + "/" + aliasName;
            helper.writePythonHeaderMapInList("projectName", aliasProjectName, prefix1);
            helper.writePythonValueInMap("visible", Integer.valueOf(1), prefix2);
            writer.write(prefix1 + "}");
          }
        }
      }
      // The comma after a project's last map is written only when more projects follow.
      if (iter.hasNext()) {
        writer.write(",");
      }
      helper.writeLineSeparator();
    }
    // The projects list closes with "]," because regionsDisplayed follows in the same map.
    writer.write(newPrefix + "],");
    helper.writeLineSeparator();
    writeRegionsDisplayed(linkedName, newPrefix);
    writer.write(prefix + "},");
    helper.writeLineSeparator();

  }

  /**
   * Returns true only when an entry was written; it is false for a null name, a name also in
   * fullyLinked, or no linked names. writeScript uses the result to decide on the trailing comma.
   */
  public boolean writePartiallyLinked(String linkedName, String subsetViewName, String studyNamePrepend, String prefix)
    throws IOException {
    if (null == linkedName) {
      return false;
    }
    if (fullyLinked.containsKey(linkedName)) {
      return false;
    }
    List<String> linkedNames = partiallyLinked.get(linkedName);
    if ((null == linkedNames) || (0 == linkedNames.size())) {
      return false;
    }
    if (null != subsetViewName) {
      // This appends to the list held in partiallyLinked itself, so the subset view name remains
      // in that list after the call.
      linkedNames.add(subsetViewName);
    }
    String newPrefix = prefix + toSpaces(2);
    helper.writePythonHeaderMapInList("name", linkedName, prefix);
    helper.writePythonValueInMap("className", "Partially", newPrefix);
    // The quoted key is padded with the helper's width format and followed by " : [ ".
    String frmt = newPrefix + getWidthFrmt() + " : [ ";
    String key = String.format(frmt, toQuoted("linkedNames"));
    writer.write(key);
    // Continuation lines are indented by the whole key length so each name lines up under the
    // first.
    String prefix1 = toSpaces(key.length());
    Iterator<String> iter = linkedNames.iterator();
    String scanName = null;
    while (iter.hasNext()) {
      scanName = iter.next();
      writer.write(toQuoted(scanName));
      if (iter.hasNext()) {
        writer.write(",");
        helper.writeLineSeparator();
        writer.write(prefix1);
      }
    }
    helper.writeLineSeparator();
    // Since key ends with " : [ ", writing key.length() - 3 spaces then " ]" puts the closing
    // bracket in the same column as the opening one.
    writer.write(toSpaces(key.length() - 3));
    writer.write(" ],");
    helper.writeLineSeparator();
    // No trailing comma is written here; writeScript adds the comma after each written entry.
    writer.write(prefix + "}");
    return true;
  }

  /**
   * Writes the whole "linked" list. Nothing is written for a null or empty array or unset maps,
   * and only the first tree node is used, to find the file node and the top-level series-of-series
   * node.
   */
  @Override
  public void writeScript(NamedNode[] treeNodes) {
    if ((null == treeNodes) || (0 == treeNodes.length)) {
      return;
    }
    if ((null == fullyLinked) || (null == partiallyLinked)) {
      return;
    }
    MasterModel masterModel = Main.getMasterModel();
    NamedNode fileNode = masterModel.getFileNode(treeNodes[0]);

    String studyFileName = null;
    String studyFilePath = null;
    String studyNamePrepend = null;
    studyFileName = fileNode.getName();
    // With path metadata the prefix is "{path/name}", e.g. "/data" and "s.fid" give
    // "{/data/s.fid}"; otherwise it is "{name}".
    if (fileNode.hasMetaData("path")) {
      studyFilePath = (String) fileNode.getMetaData("path");
      studyNamePrepend = "{" + studyFilePath + "/" + studyFileName + "}";
    } else {
      studyNamePrepend = "{" + studyFileName + "}";
    }
    String subsetViewName = null;
    NamedNode sosNode = SeriesOfSeriesPanel.findTopLevelSOSNode(treeNodes[0], masterModel);
    boolean useSubsetView = usingSubsetView(sosNode);
    // The subset view name is taken only when the node asks for a subset view; each partially
    // linked list then gets it appended.
    if (useSubsetView) {
      subsetViewName = (String) sosNode.getProperty("subsetViewName");
    }
    String prefix = toSpaces(indent);

    try {
      helper.writePythonListHeader("linked", prefix);
      // Entries sit one helper increment inside the "linked" header.
      String newPrefix = prefix + toSpaces(helper.getIndentIncr());
      String linkedName = null;
      if (useSubsetView && (null != sosNode)) {
        writeSubsetViewLinked(sosNode, newPrefix);
      }
      Iterator<String> iter = fullyLinked.keySet().iterator();
      while (iter.hasNext()) {
        linkedName = iter.next();
        writeFullyLinked(linkedName, studyNamePrepend, newPrefix);
      }
      // Fully linked entries already end with "},", so this separator ends the line before the
      // partially linked entries start.
      helper.writeLineSeparator();
      iter = partiallyLinked.keySet().iterator();
      while (iter.hasNext()) {
        linkedName = iter.next();
        // Each key gets a line separator even when nothing was written for it, but a comma only
        // when an entry was.
        if (writePartiallyLinked(linkedName, subsetViewName, studyNamePrepend, newPrefix)) {
          writer.write(",");
        }
        helper.writeLineSeparator();
      }
      writer.write(prefix + "],");
      helper.writeLineSeparator();
      helper.writeLineSeparator();
    } catch (IOException exception) {
      System.out.println("PythonLinkedGroupWriter.writeScript IOException");
      System.out.println("   exception: " + exception);
      System.out.println("Stack Trace: ");
      exception.printStackTrace(System.out);
      return;
    }
    // This is set only when no IOException occurred while writing.
    scriptWritten = true;
  }

  /**
   * Every node is accepted.
   */
  @Override
  public boolean checkData(NamedNode treeNode) {
    return true;
  }

  /**
   * Returns the first project's Assigner "axisOnPlane" array as it is stored. Each missing step
   * throws NullPointerException naming the group, and the array's length is not checked although
   * callers read slots 0 and 1.
   */
  protected String[] defaultAxisName(String linkedName) {
    if (null == linkedName) {
      throw new NullPointerException("linkedName can NOT be null");
    }
    List<NamedNode> projectNodes = fullyLinked.get(linkedName);
    if ((null == projectNodes) || (0 == projectNodes.size())) {
      throw new NullPointerException("Missing projectNodes for linkedName: " + linkedName);
    }
    NamedNode projectNode = projectNodes.get(0);
    if (null == projectNode) {
      throw new NullPointerException("Null first projectNode for linkedName: " + linkedName);
    }
    NamedNode assignerNode = projectNode.getChildWithName("Assigner");
    if (null == assignerNode) {
      throw new NullPointerException("Missing 'Assigner' for linkedName: " + linkedName);
    }
    String[] axisOnPlane = (String[]) assignerNode.getProperties("axisOnPlane");
    if (null == axisOnPlane) {
      throw new NullPointerException("Missing 'axisOnPlane' for linkedName: " + linkedName);
    }
    return axisOnPlane;
  }

  /**
   * Returns the position of axisName in the project's Assigner "axisOrder", e.g. {"H","N","C"}
   * with "N" gives 1; the first match wins, and -99 marks any missing piece or no match.
   */
  protected int getMatrixAxis(NamedNode projectNode, String axisName) {
    if ((null == projectNode) || (null == axisName)) {
      return -99;
    }
    int i;
    NamedNode assignerNode = projectNode.getChildWithName("Assigner");
    if (null == assignerNode) {
      return -99;
    }
    String[] axisOrder = (String[]) assignerNode.getProperties("axisOrder");
    if (null == axisOrder) {
      return -99;
    }
    for (i = 0; i < axisOrder.length; i++) {
      if (axisName.equals(axisOrder[i])) {
        return i;
      }
    }
    return -99;
  }

  /**
   * Fills the null slots of both arrays from the group's NMR data files: the origin takes the
   * largest first-point value and the end the smallest last-point value over all projects. It
   * returns early when all four slots are set, and throws when an array is null or the group has
   * no projects.
   */
  protected void updateUserOriginEnd(Double[] originResult, Double[] endResult, String[] axisNames, String linkedName) {
    if (null == endResult) {
      throw new NullPointerException("endResult can NOT be null");
    }
    if (null == originResult) {
      throw new NullPointerException("originResult can NOT be null");
    }
    // Only slots 0 and 1 are checked, matching the two display axes.
    if ((null != originResult[0]) && (null != originResult[1]) && (null != endResult[0]) && (null != endResult[1])) {
      return;
    }

    if (null == linkedName) {
      throw new NullPointerException("linkedName can NOT be null");
    }
    List<NamedNode> projectNodes = fullyLinked.get(linkedName);
    if ((null == projectNodes) || (0 == projectNodes.size())) {
      throw new NullPointerException("Missing projectNodes for linkedName: " + linkedName);
    }

    RefParams refParams = null;
    double[] userEnd = new double[2];
    double[] userOrigin = new double[2];
    for (int displayAxis = 0; displayAxis < 2; displayAxis++) {
      // The origin starts at -Double.MAX_VALUE and the end at Double.MAX_VALUE. Any display axis
      // that no project could resolve keeps these starting values, and they are what gets written.
      userOrigin[displayAxis] = -Double.MAX_VALUE;
      userEnd[displayAxis] = Double.MAX_VALUE;
    }

    String path = null;
    String fileName = null;
    NamedNode dataFileNode = null;
    FDRealFile pipeFile = null;

    Iterator<NamedNode> iter = projectNodes.iterator();
    NamedNode projectNode = null;
    while (iter.hasNext()) {
      projectNode = iter.next();
      if (null == projectNode) {
        continue;
      }
      PropertyPanel.getProjectName(projectNode);
      // Projects without an "NMR Data File" child or without a fileName are skipped; path is
      // passed on as read, possibly null.
      dataFileNode = projectNode.getChildWithName("NMR Data File");
      if (null == dataFileNode) {
        continue;
      }
      path = (String) dataFileNode.getProperty("path");
      fileName = (String) dataFileNode.getProperty("fileName");
      if (null == fileName) {
        continue;
      }
      pipeFile = new FDRealFile(path, fileName);
      // The data parameters come from the file named by path and fileName, so each remaining
      // project opens its own file.
      refParams = (RefParams) pipeFile.getDataParams();

      AbstractConvert conv = null;
      int matrixAxis = -99;
      double ppmFirst = 0;
      double ppmLast = 0;
      for (int displayAxis = 0; displayAxis < 2; displayAxis++) {
        matrixAxis = getMatrixAxis(projectNode, axisNames[displayAxis]);
        // A display axis whose name is not in this project's axisOrder is left unchanged by this
        // project.
        if (-99 == matrixAxis) {
          continue;
        }
        conv = refParams.getData2User(matrixAxis);
        // Point 0 and the last point, size - 1 (e.g. 1023 for 1024 points), are converted to user
        // units through the axis's data-to-user converter.
        ppmFirst = conv.convertValue(0.0);
        ppmLast = conv.convertValue(refParams.getSize(matrixAxis) - 1);

        // Example: firsts 10.0 and 9.0 give origin 10.0, and lasts 0.5 and 1.0 give end 0.5.
        if (ppmFirst > userOrigin[displayAxis]) {
          userOrigin[displayAxis] = ppmFirst;
        }
        if (ppmLast < userEnd[displayAxis]) {
          userEnd[displayAxis] = ppmLast;
        }

      }
    }
    // Only null slots are overwritten, so stored values survive; results go into the caller's
    // arrays.
    for (int axis = 0; axis < 2; axis++) {
      if (null == originResult[axis]) {
        originResult[axis] = userOrigin[axis];
      }
      if (null == endResult[axis]) {
        endResult[axis] = userEnd[axis];
      }
    }
    return;
  }

  /**
   * Both need the same writer because this class writes brackets and commas directly while the
   * helper writes keys and values.
   */
  @Override
  public void setWriter(Writer value) {
    super.setWriter(value);
    helper.setWriter(value);
  }

  public PythonTreeNodes getHelper() {
    return helper;
  }

  /**
   * A null helper is replaced by a new one, and an existing writer is passed on so the new helper
   * writes to the same stream.
   */
  @Override
  public void setHelper(PythonTreeNodes value) {
    if (null == value) {
      value = new PythonTreeNodes();
    }
    helper = value;
    if (null != writer) {
      helper.setWriter(writer);
    }
  }

  public int getIndentIncr() {
    return helper.getIndentIncr();
  }

  public void setIndentIncr(int value) {
    helper.setIndentIncr(value);
  }

  public String getWidthFrmt() {
    return helper.getWidthFrmt();
  }

  public void setWidthFrmt(String value) {
    helper.setWidthFrmt(value);
  }

  @Override
  public void setIndent(int value) {
    indent = value;
  }

  /**
   * This no-argument setIndent returns the current indent.
   */
  @Override
  public int setIndent() {
    return indent;
  }

  /**
   * Null is ignored and the previous map is kept.
   */
  @Override
  public void setFullyLinked(HashMap<String, List<NamedNode>> value) {
    if (null == value) {
      return;
    }
    fullyLinked = value;
  }

  /**
   * Null is ignored and the previous map is kept.
   */
  @Override
  public void setPartiallyLinked(HashMap<String, List<String>> value) {
    if (null == value) {
      return;
    }
    partiallyLinked = value;

  }

  /**
   * Null is ignored and the previous node is kept.
   */
  public void setLinkedNode(NamedNode value) {
    if (null == value) {
      return;
    }
    linkedNode = value;
  }

  public NamedNode getLinkedNode() {
    return linkedNode;
  }
}
