package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.event.PropertyPanelPathListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.script.PyAssignProps;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeNode;

/**
 * PropertyPanel is a centralization of some useful methods used by many property panels. Panels
 * that allow the user to modify values in the data base should 
 * extend this class.  All of the supporting methods are in this class,
 * and by placing them here any change needed can be added one time only.
 * PropertyPanel extends AGuiBox. This means AGuiBox's buildPanel 
 * method must be overridden with addPropertyComponents.
 * 
 */

public abstract class PropertyPanel extends AGuiBox  implements 
  WithMasterModel, ItemListener, DocumentListener {
  
  /**
   * When the property panel is setting up a listener, the listener
   * will attempt to sent updates back to the main program when any
   * change is made.  When values are updated the listener status
   * must be muted to prevent some components from updating the
   * value to a new text and then all the components sending out
   * their new value.  
   */
  protected boolean listenerMuted = false;
  /**
   * PropertyPanel acts as a listener. In the case where it 
   * listening to the Master Model, TreeModelListener has been extended
   * to act as a proxy for the PropertyPanel so that each 
   * panel can handle multiple types of TableModelEvent, in case
   * any given Master Model event is handled by more than one Property
   * Panel and independent event was sent for the parent and child.
   */
  protected PropertyPanelPathListener treeModelListener = null;
  /**
   * Set standAlone to false if the panel is contained in a JTabbedPanel
   * that is the "main" panel for the App.
   */
  protected boolean standAlone = true;
  /**
   * This label can be used to display a warning message.  This could be 
   * a guideline to prevent edits in development, a statement about the
   * value displayed, or any other message need.
   */
  protected JLabel warningLabel = new JLabel("");
  /**
   * For square brackets [], the horizontalOffset is the number 
   * of level of indentation the
   * panel is set away from the left edge.
   */
  protected int horizontalOffset = 4;
  /**
   * If errorIgnorable is false, then changes to the user modified values will not be accepted.
   * The class extending property panel can check for valid values in errorInUserValues method
   * each time a value is modified.  Leaving errorIgnorable set to true, by not coding an
   * errorInUserValues method will cause changes to be accepted.
   */
  protected boolean errorIgnorable = true;
  /**
   * It is good to provide feedback to the user to suggest what is wrong with the user
   * supplied values.
   */
  protected ArrayList<String> errorNotice = new ArrayList<String>(12);
  
  
  /* ******* Constructors ********* */
  /**
   * Default Constructor constructs panel with only property components listed.
   * No Titled Border or indented AssignList.
   */
  public PropertyPanel () {
    this(BoxLayout.Y_AXIS,(NamedNode)null);
  }
  
  /**
   * Default Constructor constructs panel with only property components listed.
   * No Titled Border or indented AssignList.
   * @param axis A Component of BoxLayout - X_AXIS or Y_Axis
   */
  public PropertyPanel (int axis) {
    this(axis,(NamedNode)null);
  }
    
  /**
   * Default Constructor constructs panel with only property components listed.
   * No Titled Border or indented AssignList.
   * @param propertyNode Node with all the details of the PropertyPanel
   */
  public PropertyPanel (NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS,propertyNode);
  }
  
  /**
   * Default Constructor constructs panel with only property components listed.
   * No Titled Border or indented AssignList.
   * @param axis A Component of BoxLayout - X_AXIS or Y_Axis
   * @param propertyNode Node with all the details of the PropertyPanel
   */
  public PropertyPanel (int axis, NamedNode propertyNode) {
    super(axis);
    this.boxAxis = axis;
    // setPropertyNode only runs for a real node; the constructors without a node leave it unset
    // until a caller supplies one.
    if (null != propertyNode) {
      setPropertyNode(propertyNode);      
    }
  }
  
  
  /* ************ Public Methods ************** */  
  /**
   * The panel should be build by explicitly adding the property components.
   */
  public void buildPanel() {
    // Removing everything first lets buildPanel be called again without duplicating components.
    // Each setter below relies on this.
    removeAll();
    addPropertyComponents();
  }


  /**
   * Add this method to class extending PropertyPanel and use it
   * to explicitly check the current user supplied values for invalid entries.
   * If an invalid entry is found, add a notice to errorNotice and
   * return false, otherwise return true.
   * The default return value is true and an annoying notice to customize
   * the errorInUserValues method is added to errorNotice in the 
   * log.  The log is built in errorInUserValues and it is simply coded 
   * by at the beginning and the end.
   * 
   * In the MasterModel if a user supplied call back value for 
   * fireExtendedTableCellChanged returns "false" for method reportChange 
   * the change will not be made.  For a JPanel, the user can add a 
   * call back method class, firePropertyChange(String, Object, Object) 
   * and verify the new proposed values.  Then 
   * in the master model if "false" is returned, the reportChange 
   * method will still return "true", however the change has not been 
   * made.  When reportChange returns false, Panels have explicit access
   * to commit changes immediately, while panels that are listening
   * will not be able to change a setting.  PropertyPanels that are 
   * listening to the MasterModel can use the method reportUserChanges() 
   * to create a popup listing the errors in the error notice. This
   * method is called by AssignList so there is seldom a need to use 
   * it explicitly in a PropertyPanel.
   * 
   * errorInUserValues and isErrorIgnorable are used in AssignList,
   * commitChangesToMasterModel method, to decide whether or not
   * to allow changes to user entered values. The value will be true
   * if the Gui is used to edit its self, such as changing color of panel.
   * If the Fields being edited are set by the user, then the values
   * should be checked that they are valid.
   * 
   * @return True if there is no error, otherwise False
   */
  public boolean errorInUserValues() {
    /* Leave errorIgnorable true so that AssignList.commitUserChangesToMasterModel
     * may modify user supplied values */
    errorIgnorable = true;
    /* Add annoying notification to the error log */
    errorNotice.add("Add method errorInUserValues to class");
    // Notices accumulate on every call; nothing here clears errorNotice, so repeated checks repeat
    // the message.
    errorNotice.add("   "+getClass().getName());
    errorNotice.add("to explicitly check Values for Error");
    /* return true to allow changes in values */
    return true;
  }
  
  
  /**
   * Return errorNotice values into an Error Box and
   * show the Panel for the user to see and choose
   * how to respond to the error.
   * @param source Component whose root pane centers the error panel
   * @param frameTitle Title of desired error panel
   * @param options The Buttons as an Array with Strings
   * @param defaultOption The Default Button choice.
   * @return The index of the chosen option
   */
  public int showErrorPanel(Object source, String frameTitle,  
      String[] options, Object defaultOption) {
    /* If no frame title use a default one */
    if (null==frameTitle) {
      frameTitle = "Error Panel";
    }
    /* create box containing the error messages of errorNotices */
    Box errorBox = Box.createVerticalBox();
    // One row per notice. The glue pushes each label to the left edge of its row.
    for (String text: errorNotice) {
      Box aBox = Box.createHorizontalBox();
      aBox.add(new JLabel(text));
      aBox.add(Box.createHorizontalGlue());
      errorBox.add(aBox);
    }

    /* find the rootPane in which the option Panel will be centered */
    JRootPane rootPane = null;
    // With a null or non-JComponent source, the dialog gets a null parent and JOptionPane centres
    // it on a default frame.
    if (null != source && source instanceof JComponent) {
      rootPane = ((JComponent)source).getRootPane();
    }
    
    /* ask how to respond to the user. */
    int option = JOptionPane.showOptionDialog(rootPane, errorBox, frameTitle, 
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
        (Icon)null, options, defaultOption);
    
    /* return the index of the user's choice */
    return option;
  }
  
  
  /**
   * errorInUserValues modifies this variable to control whether or not 
   * modified values will be applied to the master model.  
   * @return True Any errors are not so important so any modifications
   * can be posted, otherwise False
   */
  public boolean isErrorIgnorable() {
    return errorIgnorable;
  }

  
  /**
   * errorInUserValues should add statements to this whenever
   * user supplied values do not contain legal entries.
   * @return An ArrayList containing each reported errors
   */
  public ArrayList<String> getErrorNotice() {
    // This is the panel's own list, not a copy, so callers that add or clear entries change what
    // later error panels show.
    return errorNotice;
  }

  
  /**
   * Convenience Method when errorNotices needs to be an array
   * @return An Array of Strings containing each reported errors
   */
  public String[] getErrorNoticeArray() {
    return errorNotice.toArray(new String[errorNotice.size()]);
  }

  
  /**
   * Public method returns the Project Name associated with a 
   * given experiment node.
   * @param aNode An NMR Experiment Node
   * @return The Project Name associated with node
   */
  public static String getProjectName(NamedNode aNode) {
    if (null == aNode) {
      return "<Undefined>";
    }
    TreeNode[] pathToNode = aNode.getPath();
    StringBuffer projectName = new StringBuffer();
    boolean studiesFound = false;
    boolean experimentsFound = false;
    
    for (int i=0; i<pathToNode.length; i++) {
      // Path entries that are null or not NamedNode are skipped, so they neither add to the name
      // nor set either flag.
      if (null == pathToNode[i] || !(pathToNode[i] instanceof NamedNode)) {
        continue;
      }
      String nodeName = ((NamedNode)pathToNode[i]).getName();
      Object metaObj = ((NamedNode)pathToNode[i]).getMetaData("inProjectName");
      /* If the study is started up to but not including the experiments
       * node and the metaData is set to inProjectName, then add
       * this element to the projectName. */
      if (studiesFound && null != metaObj && ((Boolean)metaObj) &&
          !"Experiments".equals(nodeName)) {
        if (projectName.length() > 0) {
          projectName.append("/");
        }
        projectName.append(nodeName);
      } // End if (pathToNode[i] - NamedNode, isBuildingProjectName)
      // This flag is set after the append test, so the "Studies" node itself is never part of the
      // name. For example Studies/Study/Experiments/15N_HSQC, with Study and 15N_HSQC flagged,
      // gives "Study/15N_HSQC".
      if ("Studies".equals(nodeName)) {
        studiesFound = true;
      } // End if NamedNode is Studies
      if ("Experiments".equals(nodeName)) {
        experimentsFound = true;
      }
    } // End for each node in path
    // A name is only returned when the path passes through "Experiments" and at least one flagged
    // node was found. A node outside the experiments branch, or one with no flagged ancestors,
    // gives "<Undefined>".
    if (experimentsFound && 0 != projectName.length()) {
      return projectName.toString();
    }
    /* if no Experiments Found, then the  
     * if no building Project Name then the project name
     * is not defined and zero length, may be null */
    return "<Undefined>";
  }

  /**
   * Public static Method returns true if the Experiment Node
   * has valid axis names and axis order.
   * @param expNode An Experiment Node with an "Assigner" Node 
   * @return True only If axis names and axis order is defined
   */
  public static boolean isAxisOrderDefined(NamedNode expNode) {
    /* Only Permit experiment nodes */
    MasterModel masterModel = Main.getMasterModel();
    if (!masterModel.isExperimentNode(expNode)) {
      return false;
    }
    
    /* Get the saved Assigner Node. */
    NamedNode assignerNode = expNode.getChildWithName("Assigner");    
    if (null == assignerNode) {
      return false;
    }

    /* Check existing axisOrder and axisNames */
    String[] axisOrder = (String[])assignerNode.getProperties("axisOrder");
    // A null or zero-length axisOrder counts as undefined.
    boolean isDefined = null != axisOrder && axisOrder.length > 0;
    // The loop stops at the first bad entry. Any null, empty, or "undefined" entry (in any letter
    // case) makes the whole order undefined.
    for (int i=0; isDefined && i<axisOrder.length; i++) {
      isDefined = null != axisOrder[i] && axisOrder[i].length() > 0 &&
       !axisOrder[i].equalsIgnoreCase("undefined");
    }
    return isDefined;

  }
  
  /**
   * Find out if the supplied experiment node has a defined 
   * real data matrix with the assigned experiment type
   * @param expNode An Experiment Node
   * @return True if File if Defined, False if undefined
   */
  public static boolean isDefinedExperiment(NamedNode expNode) {
    MasterModel masterModel = Main.getMasterModel();
    if (!masterModel.isExperimentNode(expNode)) {
      return false;
    }

    NamedNode dataFileNode = expNode.getChildWithName("NMR Data File");
    if (null == dataFileNode) {
      return false;
    }

    /* See if the NMR data matrices actually exists  */
    String path = (String)dataFileNode.getProperty("path");
    String fileName = (String)dataFileNode.getProperty("fileName");
    if (null == fileName || 0 == fileName.length()) {
      return false;
    }
    // Create a file object and see if it exists
    File aFile = null;
    try {
      // The stored file name is a printf-style template, and every numeric placeholder gets 1 to
      // build the name of the first plane. For example "test%03d%03d.ft3" becomes
      // "test001001.ft3". Arguments beyond the placeholders are ignored, and a plain name with no
      // placeholders passes through unchanged.
      String testFile = String.format(fileName,1,1,1,1,1);
      aFile = new File(path,testFile);

    } catch (RuntimeException exception) {
      // A malformed template makes String.format throw an unchecked format exception. The file is
      // then treated as missing, so the experiment counts as undefined instead of the error
      // reaching the caller.
      aFile = null;
    }
    boolean isDefined = null != aFile && aFile.exists() &&
      aFile.canRead();
    // Both checks must hold: the first plane is readable on disk and the Assigner holds a usable
    // axis order. The file test runs first; isAxisOrderDefined checks the experiment node again on
    // its own.
    return isDefined && isAxisOrderDefined(expNode);
  }
  
  /**
   * Public static Method returns true if any Experiment Node
   * below the group node is a defined experiment.
   * @param groupNode An Experiments Group Node 
   * @return True If any experiment is Defined, False if undefined
   */
  public static boolean isDefinedExperimentGroup(NamedNode groupNode) {
    /* Get the masterModel for easy access */
    MasterModel masterModel = Main.getMasterModel();
    if (null == masterModel || null == groupNode) {
      return false;
    }
    /* Check that this is an experiment group by looking at parenthood */
    NamedNode parent = (NamedNode)groupNode.getParent();
    // Only direct children of a node named "Experiments" are accepted as groups. Anything else
    // returns false without looking at its children.
    if (null == parent || !"Experiments".equals(parent.getName())) {
      return false;
    }
    
    /* component the experiment nodes below the supplied group node,
     * and see if any of them match the supplied group */
    List<NamedNode> expNodes = groupNode.getChildren();
    for (NamedNode expNode: expNodes) {
      // One defined experiment is enough. This checks the disk for each child until a match is
      // found.
      if (isDefinedExperiment(expNode)) {
        return true;
      }    	
    }
    // No matches
    return false;
  }
  
  /**
   * Find the Projects that are associated with and experiment that matches 
   * the supplied linkedName. If there are more than one match then the
   * both are returned. If there are no matches the array is empty.
   * @param linkedName The name of the experiments used as arguements 
   * for and Experimental PPM Ruler
   * @param requireDefinedExperiment Set to true if an experiment should
   * have a named path and an existing file, otherwise the project will 
   * be rejected. 
   * @return Array listing the name of the projects associated with 
   * supplied linkedName. The array length is always a positive value.
   */
  protected String[] findProjects(String linkedName, 
      boolean requireDefinedExperiment) {
    if (null == linkedName || null == propertyNode) {
      return new String[0];
    }
    /* going to get the tree location where the experiment nodes belong
     * The experiment Node */
    NamedNode experimentsNode = 
      masterModel.fileNodeToExperimentsNode(masterModel.getFileNode(propertyNode));
    if (null==experimentsNode || 0==experimentsNode.getChildCount()) {
      return new String[0];
    }
    
    // variable for the names of each referenced experiment
    String expLinkedName;
    // variable for the each referenced experiment
    NamedNode expLinked;
    // variable containing each project that matches the linked name. 
    ArrayList<String> list = new ArrayList<String>(64);
    /* compare each experiment to the supplied variable */
    int expCount;
    int groupCount = experimentsNode.getChildCount();
    for (int g=0; g < groupCount; g++) {
      NamedNode groupNode = (NamedNode)experimentsNode.getChildAt(g);
      // A null group counts as having no experiments, so the scan continues with the next group.
      expCount = null == groupNode ? 0 : groupNode.getChildCount();
      for (int exp=0; exp < expCount; exp++) {
        // Get the experiment with the selected name.
        expLinked = null; expLinkedName = null;
        NamedNode expNode = (NamedNode)groupNode.getChildAt(exp);
        if (null != expNode) {
          expLinked = expNode.getChildWithName("Linked");
        }
        if (null != expLinked) {
          expLinkedName = (String)expLinked.getProperty("name");
        }
        /* If the linkedName supplied to the method matches the value supplied
         * in the treeNode, then the location of the project is added to
         * the list of projects. */
        if ((!requireDefinedExperiment || isDefinedExperiment(expNode)) &&
            linkedName.equals(expLinkedName)) {
          String projectName = getProjectName(expNode);
          // Several experiments in the same project can carry the same linked name, so a project
          // name can appear more than once in the result.
          list.add(projectName);
        }
      }
    }
    // The array is empty, never null, when nothing matches.
    return list.toArray(new String[list.size()]);
  }
  
  /**
   * Find the Projects that are associated with and experiment that matches 
   * the supplied linkedName. If there are more than one match then the
   * both are returned. If there are no matches the array is empty.
   * @param linkedName The name of the experiments used as arguements 
   * for and Experimental PPM Ruler
   * @return Array listing the name of the projects associated with 
   * supplied linkedName. The array length is always a positive value.
   */
  protected String[] findProjects(String linkedName) {
    if (null == linkedName || null == propertyNode) {
      return new String[0];
    }
    // Delegating with false means this overload never touches the disk; any experiment with a
    // matching linked name is reported.
    return findProjects(linkedName, false);
  }
  
  /**
   * Create an array of project names with alias names attached to each.
   * This looks at each provided project that has a defined experiment
   * and if that experiment contains an assigner node, each propertyName 
   * stored as a list of strings. Each alias names is concatenated
   * @param projects All insure that is is legal to get a tree node 
   * @param propertyName The string key for accessing property for the alias name
   * @param aliasComparator An optional comparator for sorting the alias names. Null
   *  indicates keeps an alias in the order found.
   * @param masterModel An instance of the masterModel
   * @param aNode Any node in the tree to help ensures the same tree is being used
   * @return An array of project names with alias projects attached
   */
  public static String[] createAliasProjects(String[] projects,
       String propertyName, Comparator<String> aliasComparator, MasterModel masterModel, 
       NamedNode aNode) {
    /* Excuse clause */
    if (null == projects || null == propertyName || null == aNode) {
      return new String[0];
    }

    NamedNode expNode;
    String[] aliasNames;
    NamedNode assignerNode;
    ArrayList<String> aliasProjects = new ArrayList<String>(16);
    
    /* Enumerate each supplied project */
    for (String projectName: projects) {
      /* Find the assigned node and register the perfix for the regions */ 
      expNode = masterModel.getExpNode(projectName, aNode);
      // Experiments whose "displayEnabled" metadata is missing or false are left out, as are those
      // without an Assigner or without the named property.
      if (null == expNode || 
          !expNode.getBooleanMetaData("displayEnabled",false)) {
        continue;
      }
      assignerNode = expNode.getChildWithName("Assigner");
      if (null == assignerNode) {
        continue;
      }
      aliasNames = (String[])assignerNode.getProperties(propertyName);
      if (null == aliasNames) {
        continue;
      }
      /* create Prefixes using Alias Names */
      for (String aliasName: aliasNames) {
        // Each alias is appended as one more path level. For example project "Study/15N_HSQC" with
        // aliases {"A","B"} gives "Study/15N_HSQC/A" and "Study/15N_HSQC/B".
        String aliasProjectName = projectName+"/"+aliasName;
        aliasProjects.add(aliasProjectName);
      }
    }
    
    /* Add a sort the numbers */
    int sz = aliasProjects.size();
    // With no comparator the result keeps the order of the supplied projects, and within each
    // project the stored alias order.
    if (0 < sz && null != aliasComparator) {
      Collections.sort(aliasProjects, aliasComparator);
    }
    
    // masterModel is not checked for null above, so it must be non-null whenever projects is
    // non-empty.
    return aliasProjects.toArray(new String[sz]);
  }
  
  
  /**
   * Check if there is ant relaxation data in the provided list of projects
   * @param projects The name of the projects being checked for refLabels
   * @param propertyName "isRelaxationData" "isRelaxRuleDefind"
   * @param masterModel An instance of the masterModel
   * @param aNode Any node in the tree to help ensures the same tree is being used
   * @return True if data was found in any project, else false.
   */
  public static boolean isMetaSetInProject(String[] projects, String propertyName,
      MasterModel masterModel, NamedNode aNode) {
    /* Excuse clause */
    if (null == projects || null == propertyName || null == aNode) {
      return false;
    }

    NamedNode expNode;
    
    /* Enumerate each supplied project */
    for (String projectName: projects) {
      /* Find the assigned node ensure it */ 
      expNode = masterModel.getExpNode(projectName, aNode);
      if (null == expNode) {
        continue;
      }
      // Missing metadata counts as false. The first project whose experiment has the flag set ends
      // the search.
      if (expNode.getBooleanMetaData(propertyName,false)) {
        return true;
      }
    }    
    return false;
  }
  
 
  
  /**
   * Public static method to access the reference parameters of the
   * NMR data file of an experiment.
   * @param projectNode The experiment node whose NMR data file has 
   * the refParams requested. 
   * Returns reference parameters from an NMRFile. 
   * If file not specified the return value will be null.
   * @return The RefParams Object for experiment.
   */
  public static RefParams getRefParams( NamedNode projectNode) {
    if (null == projectNode) {
      return null;
    }
    /* Locate the NMR data file */
    NamedNode dataFileNode = 
        projectNode.getChildWithName("NMR Data File");
    if (null == dataFileNode) {
      return null; 
    }

    String path = (String)dataFileNode.getProperty("path");
    String fileName =
        (String)dataFileNode.getProperty("fileName");
    if (null == fileName || fileName.length() == 0) {
      return null; 
    }
    
    /* Access a matrix in the NMR File and get the Reference Parameters */
    FDRealFile pipeFile = new FDRealFile(path, fileName);
    if (null == pipeFile) {
      return null; 
    }
    return (RefParams)pipeFile.getDataParams();
  }
  
  
  /**
   * Public method to access the reference parameters of the
   * NMR data file of the experiment of a project.
   * @param projectName The name of the project whose experiment has 
   * the refParams requested. 
   * If file not specified the return value will be null.
   * @return The RefParams Object for experiment.
   */
  public RefParams getRefParams(String projectName) {
    if (null == projectName) {
      return null;
    }
    return getRefParams(masterModel.getExpNode(projectName, this.propertyNode));
  }
  
  /**
   * Public method to create and access the assigner
   * properties for pulling peak picked results and defining the
   * axis names and axis order.  
   * @param projectName The name of the project whose experiment has 
   * the PyAssignProps requested. 
   * @return The PyAssignProps Object for expriment.
   */
  public PyAssignProps getPyAssignProps(String projectName) {
    if (null == projectName) {
      return null;
    }
    NamedNode expNode = 
      this.masterModel.getExpNode(projectName, this.propertyNode);
    return getPyAssignProps(expNode);
  }
  
  /**
   * Public method to create and access the assigner
   * properties for pulling peak picked results and defining the
   * axis names and axis order.  If the experiment does 
   * not contain a reference to the Real Data, then the  
   * reference parameters and PPM axis will not be defined.
   * @param expNode The experiment whose PyAssignProps is requested. 
   * If a null is provided, then a null PyAssignProps will be returned.
   * @return The PyAssignProps Object for expriment.
   */
  public PyAssignProps getPyAssignProps(NamedNode expNode) {
    if (null == expNode ) {
      return null;
    }
    /* Locate the appropriate Assigner */
    NamedNode assignerNode = 
        expNode.getChildWithName("Assigner");
    NamedNode dataFileNode = 
        expNode.getChildWithName("NMR Data File");
    
    String path = null;
    String fileName = null;
    RefParams refParams = null;
    if (null != dataFileNode) {
      path = (String)dataFileNode.getProperty("path");
      fileName = (String)dataFileNode.getProperty("fileName");
    }
    
    if (null != fileName) {
      // preferred method access last (or first file) and read
      // its reference parameters
      refParams = FDRealFile.fileRefParams(path, fileName);
      if (null == refParams) {
        refParams = FDRealFile.firstFileRefParams(path, fileName);
      }
    }
    // Get the name of the Experimental Type
    String expTypeName = null;
    if (null != assignerNode ) {
      expTypeName = (String)assignerNode.getMetaData("type");
    }
    // A new PyAssignProps is always returned for a non-null node, even with no Assigner or data
    // file. Those parts are simply left unset, so callers cannot use null to detect a missing
    // experiment.
    PyAssignProps pyAssignProps = new PyAssignProps();
    if (null != expTypeName && null != pyAssignProps) {
      pyAssignProps.setExperimentTypeName(expTypeName);
    }
    if (null != assignerNode && null != pyAssignProps) { 
      pyAssignProps.setPropertyNode(assignerNode);
    }
    if (null != refParams && null != pyAssignProps) {
      pyAssignProps.setRefParams(refParams);
    }
    return pyAssignProps;
  }
  
  
  /**
   * Provide the axis names for a given experiment.
   * @param projectName The project whose experiment is needed.
   * @return The Names of each axis in NMR file order
   */
  protected String[] getAxisNames(String projectName) {
    if (null == projectName) {
      return null;
    }
    PyAssignProps pyAssignProps = getPyAssignProps(projectName);
    if (null == pyAssignProps) {
      return null;
    }
    return pyAssignProps.getAxisNames();
  }
  
  
  /**
   * Fetch the axis order for matrices in a given experiment.
   * @param projectName The name of the project containing the
   * desired experiment.
   * @return The name of each axis in matrix order
   */
  protected String[] getAxisOrder(String projectName) {
    if (null == projectName) {
      return null;
    }
    /* Find the Experiment containing the matrix info */
    NamedNode assignerNode = null;
    NamedNode expNode = 
      masterModel.getExpNode(projectName, this.propertyNode);
    if (null != expNode) {
      assignerNode = expNode.getChildWithName("Assigner");
    }
    
    String expTypeName = null;
    String[] axisOrder = null;
    if (null != assignerNode) {
      axisOrder = (String[])assignerNode.getProperties("axisOrder");
      expTypeName = (String)assignerNode.getMetaData("type");      
    }
    /* Where axisOrder is not set but there is an experiment
     * type, derive the axis order from the experiment type.
     */
    if ((null == axisOrder || 0 == axisOrder.length) && 
        null != expTypeName) {
      /* Create an instance of PyAssignProps, which is capable of reading
       * the NMR format and determining the axisNames */
      PyAssignProps pyAssignProps = getPyAssignProps(projectName);
      // Deriving needs reference parameters read from the data file. Without a readable file,
      // axisOrder stays as stored, which may be null or empty.
      RefParams refParams = getRefParams(projectName);
      if (null != pyAssignProps && null != refParams) {
        pyAssignProps.setExperimentTypeName(expTypeName);
        pyAssignProps.setRefParams(refParams);
        axisOrder = pyAssignProps.getAxisOrder();
      }
    }
    return axisOrder;
  }
    

  

  /**
   * Supplied only the name of an axis and a project find the 
   * matrix dimension number. The number is 0, 1, 2, 3, ... n.
   * The following format is specified%03d%03d%03d%03d%03d for both 
   * file name arguments in ucsf and the header variable axis in the 
   * assigner node. Matrices can be 1D-5D. The axisName is
   * case sensitive.
   * @param projectName Project with target axis Name
   * @param axisName Name of target Axis
   * @return The matrix axis if it exists, otherwise UNDEFINED.
   */
  protected int getMatrixAxis(String projectName,String axisName) {
    if (null == projectName || null == axisName) {
      return AxisConstants.UNDEFINED;
    }
    /* Accessing the axisOrder property value */
    String[] axisOrder = getAxisOrder(projectName);
    if (null == axisOrder) {
      return AxisConstants.UNDEFINED;
    }
    for (int i=0; i< axisOrder.length; i++) {
      if (axisName.equals(axisOrder[i])) {
        return i;
      }
    }
    return AxisConstants.UNDEFINED;
  }
  
  
  
  
  /**
   * The getProjectName() method returns the name of the project
   * containing this properties property set.  A project is defined by
   * the location of the experiment. Experiment nodes can be at any depth
   * below the study node and the section of location included as 
   * part of the project name is defined by node meta data "inProjectName" 
   * (proxy - isBuildingProjectName).  
   * However because the Experiments Node is always part of the location
   * path it has been removed from representation even if "inProjectName"
   * is set.
   * 
   * The project name always includes a "/" to separate any 
   * new levels. If there are nodes below the experiment node,
   * these nodes are not represented in the project name.
   * 
   * For example: 
   * Study/CARTON_CARBON_H 
   * Study/ComTest/15N_HSQC
   * 
   * A missing node gives "&lt;Undefined&gt;".
   * 
   * @return Returns the name of the project or study if this
   * this panel is located at the study level or above.
   */
  public String getProjectName() {
    if (null == propertyNode) {
      return "<Undefined>";
    }
    // The project is looked up from the parent, so the panel's own node never becomes part of the
    // name.
    NamedNode parentNode = (NamedNode)propertyNode.getParent();
    if (null == parentNode) {
      return "<Undefined>";
    }
    return getProjectName(parentNode);
  }
  
  /**
   * The getAllProjectsInStudy method returns the name of all possible
   * projects listed for the requested Study.
   * 
   * @param rootStudy The node below which the projects are searched
   * @return Returns An array listing of all the legal projects
   * for the requested study.
   */
  public String[] getAllProjectsInStudy(NamedNode rootStudy) {
    if (null == rootStudy) {
      return null;
    }
    
    ArrayList<String> allProjects = new ArrayList<String>(30);
    Enumeration<NamedNode> enumerator = 
      rootStudy.metaEnumeration("inProjectName", Boolean.TRUE);
    
    // "None" is always the first entry, so a non-null study never yields an empty array.
    allProjects.add("None");
    
    /* Find all the tree nodes with the defined meta-data
     * and see which one defines a project-name - one of 
     * the permitted locations for an experiment.
     */
    while (enumerator.hasMoreElements()) {
      NamedNode aNode = enumerator.nextElement();
      Object metaValue = aNode.getMetaData("isLeafProjectName");
      // A node is listed only when the enumeration matched it on "inProjectName" true and it also
      // carries "isLeafProjectName" set to Boolean true.
      if (null != metaValue && ((Boolean)metaValue)) {
        String projectName = getProjectName(aNode);
        allProjects.add(projectName);
      }
    }
    return allProjects.toArray(new String[allProjects.size()]);
  }
  
  
  
  /**
   * The getAllProjectsInStudy method returns all possible 
   * properties names for projects that exist or could exist under 
   * the current study.
   * 
   * @return Returns An array listing of all the legal projects
   * for the current study.
   */
  public String[] getAllProjectsInStudy() {
    if (null == propertyNode) {
      return null;
    }
    TreeNode[] pathToNode = propertyNode.getPath();
    if (null == pathToNode) {
      return null;
    }
    String pathName;
    NamedNode rootStudy = null;
    /* Going to get all the nodes in the study, so find 
     * the node one element after "Studies".
     */
    for (int i=0; i<pathToNode.length && null == rootStudy; i++) {
      pathName = null;
      if (null != pathToNode[i] && pathToNode[i] instanceof NamedNode) {
          pathName = ((NamedNode)pathToNode[i]).getName();
      }
      if (null != pathName && "Studies".equals(pathName) && (i+1) < pathToNode.length 
          && null != pathToNode[i+1] && pathToNode[i+1] instanceof NamedNode) {
        rootStudy = (NamedNode)pathToNode[i+1];
      }
    }
    return getAllProjectsInStudy(rootStudy);
  }
  
  
  /**
   * The getAllProjectsInFile method returns all possible 
   * properties names for projects that exist or could exist under 
   * the "Studies" node of the current file.
   * 
   * @return Returns An array listing of all the legal projects
   * in the file.
   */
  public String[] getAllProjectsInFile() {
    if (null == propertyNode) {
      return null;
    }
    TreeNode[] pathToNode = propertyNode.getPath();
    if (null == pathToNode) {
      return null;
    }

    /* Locate the studies node */
    NamedNode studiesNode = null;
    // Unlike the per-study version, the "Studies" node itself is the search root, so projects from
    // every study in the file are listed.
    for (int i=0; i<pathToNode.length && null == studiesNode; i++ ) {
        if (null != pathToNode[i] && pathToNode[i] instanceof NamedNode 
            && ((NamedNode)pathToNode[i]).getName().equals("Studies")) {
          studiesNode = (NamedNode)pathToNode[i];
        }
    }
    return getAllProjectsInStudy(studiesNode);
  }

  
  /**
   * Public static method to colorize a JSpinner numeric value
   * @param spinner The JSpinner Object that will be colored
   * @param color The Foreground Color of the Text
   */
  public static void setTextForground(JSpinner spinner, Color color) {
    if (null == spinner || null == color) {
      return;
    }
    JComponent editor = spinner.getEditor();
    // Only JSpinner.DefaultEditor and its subclasses expose a text field. Custom editors are left
    // uncoloured.
    if (null != editor &&
        editor instanceof JSpinner.DefaultEditor) {
      JTextField textField = 
        ((JSpinner.DefaultEditor)editor).getTextField();
      if (null == textField) {
        return;
      }
      textField.setForeground(color);
    } 
  }    
  
  /**
   * PropertyPanel acts as a listener. In the case where it 
   * listening to the Master Model, TreeModelListener has been extended
   * to act as a proxy for the PropertyPanel so that each 
   * panel can handle multiple types of TableModelEvent, in case
   * any given Master Model event is handled by more than one Property
   * Panel and independent event was sent for the parent and child.
   * 
   * @param value The handler for the compound TableModel Event
   */
  public void setTreeModelListener(PropertyPanelPathListener value) {
    this.treeModelListener = value;
    // value must not be null. The back-reference lets the listener route model events to this
    // panel.
    this.treeModelListener.setPropertyPanel(this);
  }
  
  /**
   * PropertyPanel acts as a listener. In the case where it 
   * listening to the Master Model, TreeModelListener has been extended
   * to act as a proxy for the PropertyPanel so that each 
   * panel can handle multiple types of TableModelEvent, in case
   * any given Master Model event is handled by more than one Property
   * Panel and an independent event was sent for the parent and child.
   * 
   * @return The handler for the compound TableModel Event
   */
  public PropertyPanelPathListener getTreeModelListener() {
    return treeModelListener;
  }
  
  /**
   * Set standAlone to false if this panel is part of a 
   * TabbedPanel, otherwise the panel with have 
   * a border and title.
   */
  public void setStandAlone(boolean value) {
    this.standAlone = value;
    // Every setter here rebuilds the whole panel, so changing several settings rebuilds it once
    // per call.
    buildPanel();
  }
  
  /**
   * Tell if panel is standAlone or not.
   */
  public boolean isStandAlone() {
    return standAlone;
  }
  
  /**
   * Set if any a warning message to the Property Panel body.
   */
  public void setWarningLabelText(String value) {
    warningLabel.setText(value);
    buildPanel();
  }
  
  /**
   * Get the warning message that will be displayed in the panel body.
   */
  public String getWarningLabelText() {
    return warningLabel.getText();
  }
  
  /**
   * Set the indent level offset for square brackets in the panel
   */
  public void setHorizontalOffset(int value) {
    this.horizontalOffset = value;
    buildPanel();
  }
  
  /**
   * Tell the horizontal offset used to way out from the edge for the
   *  panel
   */
  public int getHorizontalOffset() {
    return horizontalOffset;
  }
  
  
  /**
   * When any Combo Box Item state changes mark this panel as modified.
   */
  public void itemStateChanged(ItemEvent itemEvent) {
    // A combo box selection change fires both a deselect and a select event; either one marks the
    // panel modified.
    setModified(true);
  }
  
  /**
   * itemChange is a general flag to say that modifications in the panel
   * have been made and should not be lost if events occur.  If 
   * modifications are made then the action event listener receives 
   * and Action Enable Flag (for itemChangeFlag).
   */
  public void insertUpdate(DocumentEvent docEvent) {
    setModified(true);
    // Panels that implement ConfirmSettings re-check their settings on every document edit, so
    // this runs on each keystroke.
    if (this instanceof ConfirmSettings) {
      ((ConfirmSettings)this).identifyBadSettings(false);
    }
  }

  /**
   * itemChange is a general flag to say that modifications in the panel
   * have been made and should not be lost if events occur.  If 
   * modifications are made then the action event listener receives 
   * and Action Enable Flag (for itemChangeFlag).
   */
  public void removeUpdate(DocumentEvent docEvent) {
    setModified(true);
    if (this instanceof ConfirmSettings) {
      ((ConfirmSettings)this).identifyBadSettings(false);
    }
  }

  /**
   * itemChange is a general flag to say that modifications in the panel
   * have been made and should not be lost if events occur.  If 
   * modifications are made then the action event listener receives 
   * and Action Enable Flag (for itemChangeFlag).
   */
  public void changedUpdate(DocumentEvent docEvent) {
    setModified(true);
    if (this instanceof ConfirmSettings) {
      ((ConfirmSettings)this).identifyBadSettings(false);
    }
  }



}
