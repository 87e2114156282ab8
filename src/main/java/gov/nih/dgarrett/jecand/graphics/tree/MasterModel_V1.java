package gov.nih.dgarrett.jecand.graphics.tree;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.dialog.ConfirmSettings;
import gov.nih.dgarrett.jecand.graphics.dialog.ExpSeriesStudyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.NMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.XippPanel;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.python.core.PyObject;

/**
 * Holds no fields of its own. Every query reads the tree held by the MasterModel superclass
 * through getRoot, and every change passes this model to the node methods createNamedNode,
 * appendNode, removeFromParent and clearProperty. Node roles are recognised only by names and
 * depth, never by class, so renaming a container such as Experiments, Properties or Studies breaks
 * the lookups throughout this class.
 */
public class MasterModel_V1 extends MasterModel {
    
    /**
     * Hands the root to the superclass. A null root is accepted here, because getFilesNode and
     * initDefaults install a fresh ParentNode_V1 root when none is present.
     */
    public MasterModel_V1(NamedNode inRootNode) {
        super(inRootNode);
    }
    
    /**
     * Returns the Active child of the root and creates it with Node_V1.PARENT_NODE_CLASS on the
     * first request, so this getter can add a node to the tree. Only a null root yields null;
     * unlike getFilesNode, it does not install a new root. The counting and window lookup methods
     * below all start from this node.
     */
    @Override
    public NamedNode getActiveNode() {
        NamedNode rootNode = (NamedNode)getRoot();
        if (null == rootNode) { return null; }
        NamedNode activeNode = rootNode.getChildWithName("Active");
        if (null == activeNode) {
            activeNode = rootNode.createNamedNode(this, "Active", Node_V1.PARENT_NODE_CLASS);
        }  
        return activeNode;
    }

    /**
     * True only for a node named Files whose parent is the current root, compared by identity with
     * getRoot. A Files node deeper in the tree is rejected, and so is a detached one whose parent
     * is null while a root exists.
     */
    @Override
    public boolean isFilesNode(NamedNode aNode) {
        if (null == aNode) { return false; }
        NamedNode rootNode = (NamedNode)getRoot();
        NamedNode parentNode = (NamedNode)(aNode.getParent());
        return "Files".equals(aNode.getName()) && parentNode == rootNode;
    }

    /**
     * Never returns null. A missing root, or one that is not a NamedNode, is replaced by a new
     * ParentNode_V1 root before the lookup, and a missing Files child is created. Because of this,
     * callers that look read-only, such as containsFileName, getRootStudyNodes and
     * getFirstGroupNode, can restructure an empty model.
     */
    @Override
    public NamedNode getFilesNode() { 
        Object root = getRoot();
        if (null == root || !(root instanceof NamedNode)) {
            root = new ParentNode_V1();
            setRoot((TreeNode)root);
        }
        NamedNode rootNode = (NamedNode)root;
        NamedNode filesNode = rootNode.getChildWithName("Files");
        if (null == filesNode) {
            filesNode = rootNode.createNamedNode(this, "Files", ParentNode_V1.class);
        }  
        return filesNode; 
    }
    
    /**
     * A file node is recognised by owning a Studies child and by either being the root itself or
     * sitting directly under a node named Files. Since && binds tighter than ||, the parent test
     * is evaluated only when the node is not the root.
     */
    @Override
    public boolean isFileNode(NamedNode node) {
        if (null == node) { return false; }
        NamedNode studiesNode = node.getChildWithName("Studies");
        return null != studiesNode 
                && (node.isRoot() || null != node.getParent() 
                        && "Files".equals(((NamedNode)(node.getParent())).getName()));
    }
    
    /**
     * Names are stored under Files without the .xipp extension, so a trailing .xipp of five
     * characters is cut first: study1.xipp is looked up as study1. Any other name is matched
     * exactly as given, including case.
     */
    @Override
    public boolean containsFileName(String name) {
        if (null == name) { return false; }
        if (name.endsWith(".xipp")) { 
            name = name.substring(0, name.length()-5);
        }
        NamedNode filesNode = getFilesNode();
        return null != filesNode.getChildWithName(name);
    }
    
    /**
     * An experiment node is any node whose grandparent is named Experiments, that is, a child of a
     * group under a study's Experiments node. The level test of at least 2 ensures the grandparent
     * exists before the chained getParent calls. A group node fails, because Experiments is its
     * parent rather than its grandparent.
     */
    @Override
    public boolean isExperimentNode(NamedNode node) {
        if (null == node || node.getLevel() < 2) { return false; }
        NamedNode expsNode = (NamedNode)node.getParent().getParent();
        return null != expsNode && "Experiments".equals(expsNode.getName());
    }
    
    /**
     * Asks the application's master model from Main, not necessarily this instance, whether
     * expNode is an experiment. The Assigner child's axisOrder must be a non-empty array in which
     * no entry is null, empty or equal to undefined in any letter case. For example, {"H","N"}
     * passes, while {"H","Undefined"} fails at the second entry and the loop stops there.
     */
    @Override
    public boolean isValidAxisOrder(NamedNode expNode) {
        MasterModel masterModel = Main.getMasterModel();
        if(!masterModel.isExperimentNode(expNode)) {
            return false;
        }
        
        NamedNode assignerNode = expNode.getChildWithName("Assigner");
        if(null == assignerNode) {
            return false;
        }
        
        String[] axisOrder = (String[])assignerNode.getProperties("axisOrder");
        boolean isDefined = null != axisOrder && axisOrder.length > 0;
        for(int i=0; isDefined && i < axisOrder.length; i++) {
            if (null == axisOrder[i] 
                    || axisOrder[i].length() <= 0 
                    || axisOrder[i].equalsIgnoreCase("undefined")) {
                isDefined = false;
            }
        }
        return isDefined;
    }
    
    /**
     * Returns false at the first failed step, so a missing data file node, a blank name, an
     * unreadable first file and a size mismatch all give the same answer. No message is shown to
     * the user here.
     */
    public boolean isValidDataFile(NamedNode expNode) {
        // The data file must be readable and its size must match the axis order
        if (null == expNode || !isExperimentNode(expNode)) { return false; }
        NamedNode dataFileNode = expNode.getChildWithName("NMR Data File");
        if (null == dataFileNode) { return false; }
        String path = (String)dataFileNode.getProperty("path");
        String fileName = (String)dataFileNode.getProperty("fileName");
        if (null == path || null == fileName 
                || 0 == path.length() || 0 == fileName.length()) { return false; }
        File aFile = null;
        try {
            // fileName is a format pattern for a numbered series of files. Formatting it with 1
            // for each of up to five indices names the first file; for example, a pattern
            // test%03d.ft yields test001.ft. A malformed pattern throws an IllegalFormatException,
            // which is a RuntimeException, and that case is then treated as an unreadable file.
            String testFile = String.format(fileName, 1, 1, 1, 1, 1);
            aFile = new File(path, testFile);
        } catch (RuntimeException exception) {aFile = null;}
        if (null == aFile || ! aFile.canRead()) { return false; }
        // -1 is passed when there is no Assigner or no axisOrder. Otherwise the required count is
        // the number of axis names, for example 3 for {"H","N","C"}.
        int requiredDimCount = -1;
        String[] axisNames = null;
        NamedNode assignerNode = expNode.getChildWithName("Assigner");
        if (null != assignerNode) {
            axisNames = (String[])assignerNode.getProperties("axisOrder");
            if (null != axisNames) { requiredDimCount = axisNames.length; }
        }
        // identifyBadNMRFileSize returns a message string when the files do not fit the dimension
        // count, so a null result is the only valid outcome.
        String buff = NMRExperimentPanel.identifyBadNMRFileSize(path, fileName, requiredDimCount);
        return null == buff;
    }
    
    /**
     * The peak-pick file is treated as an output. Its directory must exist, be readable and be a
     * directory, while the file itself may be absent; if it already exists it must be writable. A
     * blank path or fileName fails before the file system is touched.
     */
    public boolean isValidPeakFile(NamedNode expNode) {
        if (null == expNode || !isExperimentNode(expNode)) { return false; }
        NamedNode peakFileNode = expNode.getChildWithName("Peak-Pick");
        if (null == peakFileNode) { return false; }
        String path = (String)peakFileNode.getProperty("path");
        String fileName = (String)peakFileNode.getProperty("fileName");
        if (null == path || null == fileName
                || 0 == path.length() || 0 == fileName.length()) { return false; }
        File pathFile = null;
        try { pathFile = new File(path); } catch (RuntimeException exception) {pathFile = null;}
        if (null == pathFile || !pathFile.canRead() || !pathFile.isDirectory()) { return false; }
        File aFile = null;
        try { aFile = new File(path, fileName); } catch (RuntimeException exception) {aFile = null;}
        if (null == aFile) { return false; }
        return !aFile.exists() || aFile.canWrite();
    }
    
    /**
     * A disabled Extrema node is valid without further checks, and only a Boolean true counts as
     * enabled; an absent flag or a value of another type counts as disabled. When enabled,
     * threshold must be a Number above zero, and the output file follows the same rules as in
     * isValidPeakFile. A missing Extrema child fails before the flag is read.
     */
    public boolean isValidExtremaFile(NamedNode expNode) {
        if (null == expNode || !isExperimentNode(expNode)) { return false; }
        NamedNode propertyNode = expNode.getChildWithName("Extrema");
        if (null == propertyNode) { return false; }
        boolean enabled = false;
        Object obj = propertyNode.getProperty("enabled");
        if (obj instanceof Boolean) { enabled = ((Boolean)obj).booleanValue(); }
        if (!enabled) { return true; }
        double level = -1.0;
        obj = propertyNode.getProperty("threshold");
        if (null == obj || !(obj instanceof Number)) { return false; }
        level = ((Number)obj).doubleValue();
        if (level <= 0.0) { return false; }
        String path = (String)propertyNode.getProperty("path");
        String fileName = (String)propertyNode.getProperty("fileName");
        if (null == path || null == fileName
                || 0 == path.length() || 0 == fileName.length()) { return false; }
        File pathFile = null;
        try { pathFile = new File(path); } catch (RuntimeException exception) {pathFile = null;}
        if (null == pathFile || !pathFile.canRead() || !pathFile.isDirectory()) { return false; }
        File aFile = null;
        try { aFile = new File(path, fileName); } catch (RuntimeException exception) {aFile = null;}
        if (null == aFile) { return false; }
        return !aFile.exists() || aFile.canWrite();
    }
    
    /**
     * Both threshold and multiplier must be Numbers strictly above zero. For example, a threshold
     * of 1.0e5 with a multiplier of 1.2 passes, while a multiplier of 0 fails. isValidContourLevel
     * applies the same rule to a bare property node.
     */
    public boolean isValidContourNode(NamedNode expNode) {
        if (null == expNode || !isExperimentNode(expNode)) { return false; }
        NamedNode propertyNode = expNode.getChildWithName("Contours");
        if (null == propertyNode) { return false; }
        double level = -1.0, multiplier = -1.0;
        Object obj = propertyNode.getProperty("threshold");
        if (null == obj || !(obj instanceof Number)) { return false; }
        level = ((Number)obj).doubleValue();
        if (level <= 0.0) { return false; }
        obj = propertyNode.getProperty("multiplier");
        if (null == obj || !(obj instanceof Number)) { return false; }
        multiplier = ((Number)obj).doubleValue();
        if (multiplier <= 0.0) { return false; }
        return true;
    }
        
    /**
     * Same as the two-argument form with the display check switched on, so experiments whose
     * displayEnabled metadata is false or absent count as valid.
     */
    @Override
    public boolean isValidExperimentNode(NamedNode expNode) { 
        return isValidExperimentNode(expNode, true);
    }
    
    /**
     * When checkDisplayEnabled is true and the displayEnabled metadata is false or absent, true is
     * returned without any file checks. Otherwise the sub-checks are joined with && with the data
     * file first, so evaluation stops at the first failure and the later checks, with their file
     * system access, are skipped.
     */
    @Override
    public boolean isValidExperimentNode(NamedNode expNode, 
                                         boolean checkDisplayEnabled) {
        if (null == expNode || !isExperimentNode(expNode)) { return false; }
        if (checkDisplayEnabled) {
            boolean displayEnabled = expNode.getBooleanMetaData("displayEnabled", false);
            if(!displayEnabled) {
                return true; // Not checking Validity when display not required
            }
        }
        
        return isValidDataFile(expNode) && isValidPeakFile(expNode)
            && isValidExtremaFile(expNode) && isValidContourNode(expNode) 
            && isValidAxisOrder(expNode); 
    }
    
    /**
     * Uses the mode in which one valid experiment is enough.
     */
    @Override
    public boolean isValidExperimentGroup(NamedNode groupNode) {        
        return isValidExperimentGroup(groupNode, false);
    }
    
    /**
     * The group must sit directly under a node named Experiments. Each child is checked with the
     * display check on, so hidden experiments count as valid. For an empty group the loop never
     * runs and the return value is checkAllExpNodes itself: true in the all-must-pass mode, false
     * in the any-one mode.
     */
    @Override
    public boolean isValidExperimentGroup(NamedNode groupNode,
                                          boolean checkAllExpNodes) {
        // Must have at least one Valid Exp Node
        //     if checkAllExpNodes then all must be valid
        if (null == groupNode) { return false; }
        NamedNode parent = (NamedNode)groupNode.getParent();
        if (null == parent || !"Experiments".equals(parent.getName())) { return false; }
        boolean isValid = false;
        List<NamedNode> expNodes = groupNode.getChildren();
        for (NamedNode expNode : expNodes) {
            isValid = isValidExperimentNode(expNode);
            if (checkAllExpNodes) {
                if (!isValid) { return false; }
            } else {
                if (isValid) { return true; }
            }
        }
        return checkAllExpNodes;
    }
    
    /**
     * The study is found from the linked node's own path, and each entry of projects is resolved
     * as a study/group/experiment path within that study. The display flag is ignored here because
     * false is passed, so one hidden but well-formed experiment is enough. A name that no longer
     * resolves gives a null node, which isValidExperimentNode rejects.
     */
    @Override
    public boolean isValidLinkedGroup(NamedNode linkedNode) {
        // The linkedNode must be fully linked (contain "windowViews") and
        //   list at least one valid project under "projects"
        NamedNode studyNode = getRootStudyNode(linkedNode);
        if (null == studyNode || !isFullyLinkedNode(linkedNode)) { return false; }
        String[] projects = (String[])linkedNode.getProperties("projects");
        if (null == projects || 0 == projects.length) { return false; }
        for (String projectName : projects) {
            NamedNode expNode = getExpNode(projectName, studyNode);
            if (isValidExperimentNode(expNode, false)) { return true; }
        }
        return false;
    }
    
    /**
     * Every axis name must be set, meaning not null, empty, Undefined or Click to Set, compared
     * with exact case unlike isValidAxisOrder. An empty axisName array passes this test.
     * userOrigin and userEnd must hold exactly two values, and each axis must span more than 0.1
     * in either direction.
     */
    @Override
    public boolean isValidViewRegion(NamedNode propertyNode) {
        if (null == propertyNode) { return false; }
        String[] axisName = (String[])propertyNode.getProperties("axisName");
        if (null == axisName) { return false; }
        for (int i=0; i<axisName.length; i++) {
            if (null == axisName[i] || 0 == axisName[i].length()
                    || axisName[i].equals("Undefined") 
                    || axisName[i].equals("Click to Set")) { return false; }
        }
        Double[] dblOrigin = (Double[])propertyNode.getProperties("userOrigin");
        Double[] dblEnd = (Double[])propertyNode.getProperties("userEnd");
        if (null == dblOrigin || dblOrigin.length != 2
                || null == dblEnd || dblEnd.length != 2) { return false; }
        double[] usrOrigin = new double[2];
        double[] usrEnd = new double[2];
        for (int i=0; i<2; i++) {
            usrOrigin[i] = dblOrigin[i]; usrEnd[i] = dblEnd[i];
        }
        // Origin 8.0 with end 8.05 spans 0.05 and fails, while origin 120.0 with end 105.0 spans
        // 15.0 and passes, since the absolute difference is used.
        for (int i=0; i<2; i++) {
            double range = Math.abs(usrEnd[i] - usrOrigin[i]);
            if (range <= 0.1) { return false; }
        }
        return true;
    }
    
    @Override
    public boolean isValidContourLevel(NamedNode propertyNode) {
        if (null == propertyNode) { return false; }
        Object obj = propertyNode.getProperty("threshold");
        if (null == obj || !(obj instanceof Number)) { return false; }
        double level = ((Number)obj).doubleValue();
        obj = propertyNode.getProperty("multiplier");
        if (null == obj || !(obj instanceof Number)) { return false; }
        double multiplier = ((Number)obj).doubleValue();
        if (level <= 0.0 || multiplier <= 0.0) { return false; }
        return true;
    }
    
    /**
     * The steps run in a fixed order, and the first failure returns false: experiment files, peak
     * files, linked view region, contours, then study properties. Properties are only checked when
     * the study's Properties node has useProperties metadata set to true, but a missing Properties
     * node fails either way.
     */
    @Override
    public boolean isValidExperimentSeries(NamedNode seriesTableNode) {
        // Checks the experiment and peak file formats, the linked view region,
        //   the contour levels and, when used, the study properties
        if (null == seriesTableNode) { return false; }
        // Both bounds start at -1, so a missing or non-numeric seriesStart and seriesEnd compare
        // equal and fail the start-before-end test below. For example, start 1 with end 10 passes,
        // while start 5 with end 5 fails.
        int seriesEnd = -1, seriesStart = -1;
        File filePath = null;
        String fileNameFormat = null;
        
        String buff = (String)seriesTableNode.getProperty("expPath");
        if (null != buff) { 
            try { filePath = new File(buff); } catch (RuntimeException exception) {filePath = null;}
        }
        fileNameFormat = (String)seriesTableNode.getProperty("expNameFormat");
        Object obj = seriesTableNode.getProperty("seriesStart");
        if (null != obj && obj instanceof Number) { seriesStart = ((Number)obj).intValue(); }
        obj = seriesTableNode.getProperty("seriesEnd");
        if (null != obj && obj instanceof Number) { seriesEnd = ((Number)obj).intValue(); }

        File fileName = null;
        if (null != fileNameFormat) { 
            // As in isValidDataFile, the name format is expanded with ones to name the first file
            // of the series. If filePath is null, new File uses the formatted name alone, but the
            // directory test just below rejects that case.
            try { fileName = new File(filePath, String.format(fileNameFormat, 1, 1, 1, 1, 1)); } catch (RuntimeException exception) {fileName = null;}        
        }
        if (null == filePath 
                || !filePath.canRead() || !filePath.isDirectory()
                || null == fileName || !fileName.canRead() 
                || seriesStart >= seriesEnd) { return false; }
        
        // The locals are reset so that values left over from the experiment checks cannot satisfy
        // the peak checks when peakPath or peakNameFormat is missing.
        filePath = null;
        fileNameFormat = null;
        buff = (String)seriesTableNode.getProperty("peakPath");
        if (null != buff) { 
            try { filePath = new File(buff); } catch (RuntimeException exception) { filePath = null; }
        }
        fileNameFormat = (String)seriesTableNode.getProperty("peakNameFormat");
        fileName = null;
        if (null != fileNameFormat) { 
            try { fileName = new File(filePath, String.format(fileNameFormat, 1, 1, 1, 1, 1)); } catch (RuntimeException exception) { fileName = null; }
        }
        if (null == filePath 
            || !filePath.canRead() || !filePath.isDirectory()) { return false; }
        // Unlike the first experiment file, the first peak file may be missing; it only has to be
        // readable if it already exists.
        if (null == fileName || fileName.exists() && !fileName.canRead()) { return false; }
        
        // The linked group is looked up by the series table node's own name, and its canvas view
        // by that name plus @Canvas. For example, a table named Series1 needs
        // Linked/Series1/windowViews/Series1@Canvas with a valid baseRegion child, and then a
        // Contours child of the table with a positive threshold and multiplier.
        String linkedName = seriesTableNode.getName();
        NamedNode studyNode = getRootStudyNode(seriesTableNode);
        if (null == linkedName || null == studyNode) { return false; }
        NamedNode linkedNode = getLinkedNode(linkedName, studyNode);
        if (null == linkedNode) { return false; }
        NamedNode windowViews = linkedNode.getChildWithName("windowViews");
        if (null == windowViews) { return false; }
        String viewName = linkedNode.getName()+"@Canvas";
        NamedNode viewNode = windowViews.getChildWithName(viewName);
        if (null == viewNode) { return false; }  
        NamedNode baseRegionNode = viewNode.getChildWithName("baseRegion");
        if (!isValidViewRegion(baseRegionNode)) { return false; }
        NamedNode contourNode = seriesTableNode.getChildWithName("Contours");
        if (!isValidContourLevel(contourNode)) { return false; }
        
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) { return false; }
        boolean useProps = propertiesNode.getBooleanMetaData("useProperties", false);
        if (!useProps) { return true; }
        
        // With properties in use, the group under Experiments that has the table's name supplies
        // its first child. That experiment's references for the MOLECULES and ASSIGNTABLES
        // property types must name valid entries in the study. Only this first experiment is
        // consulted; the others in the group are not checked here.
        NamedNode groupNode = getGroupNode(seriesTableNode.getName(), studyNode);
        if (null == groupNode) { return false; }
        NamedNode firstExp = (NamedNode)groupNode.getChildAt(0);
        if (null == firstExp) { return false; }
        String moleculeName = expNameToPropertyName(firstExp, MOLECULES);
        String assignTableName = expNameToPropertyName(firstExp, ASSIGNTABLES);
        
        if (!isValidProperty(moleculeName, MOLECULES, studyNode)) { return false; }
        if (!isValidProperty(assignTableName, ASSIGNTABLES, studyNode)) { return false; }
                
        return true;
    }
    
    /**
     * Reads the validatedStudy metadata from the file node above aNode, so every study under one
     * file shares a single flag. Absent metadata, or no file node, gives false.
     */
    @Override
    public boolean isValidatedStudy(NamedNode aNode) {
        NamedNode fileNode = getFileNode(aNode);
        if (null == fileNode) { return false; }
        return fileNode.getBooleanMetaData("validatedStudy", false);
            
    }
    
    /**
     * Returns null when nothing is wrong or when no checking panel is built, and otherwise an HTML
     * message. The panel class is named by the file node's templatePanelClassName metadata and
     * created through ObjectFactory. The panel then receives the file node, this model and, if it
     * implements the matching interfaces, the first group under Experiments and the first linked
     * group, before identifyBadSettings(true) produces its text.
     */
    @Override
    public String identifyBadStudyPanel(NamedNode studyNode) {
        NamedNode fileNode = getFileNode(studyNode);
        StringBuilder details = new StringBuilder();
        // A node that is not a study, or that has no file node, gets this fixed HTML explanation
        // instead of a panel check. This text keeps the Fix and Ignore wording, because the
        // replacements below apply only to panel messages.
        if (null == studyNode || null == fileNode || !isStudyNode(studyNode)) {
            details.append("<html><b>Problems with Settings for selected Study </b><br><br>");
            details.append("&nbsp;&nbsp;&nbsp;Unable to find Study<br>");
            details.append("Select <b>Fix</b> and Edit Study Panel<br>");
            details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings");
            details.append("</html>");
            return details.toString();
        }
        String className = (String)fileNode.getMetaData("templatePanelClassName");
        PropertyPanel propertyPanel = null;
        propertyPanel = (PropertyPanel)ObjectFactory.newInstance(className);
        if (null == propertyPanel) { return null; }
        // A panel that cannot confirm its settings is treated as having nothing to report, so the
        // study passes.
        if (! (propertyPanel instanceof ConfirmSettings)) { return null; }
        propertyPanel.setPropertyNode(fileNode);
        propertyPanel.setMasterModel(this);
        if (propertyPanel instanceof WithGroupNode) {
            NamedNode groupNode = null;
            NamedNode expsNode = fileNodeToExperimentsNode(fileNode);
            if (null != expsNode) { groupNode = (NamedNode)expsNode.getChildAt(0); }
            if (null != groupNode) { 
                ((WithGroupNode)propertyPanel).setGroupNode(groupNode);
            } 
        }
        if (propertyPanel instanceof WithLinkedNode) {
            NamedNode linkedNode = null, linkedParent = null, graphicsNode = null;
            NamedNode propertiesNode = studyNode.getChildWithName("Properties");
            if (null != propertiesNode) { graphicsNode = propertiesNode.getChildWithName("Graphics"); }
            if (null != graphicsNode) { linkedParent = graphicsNode.getChildWithName("Linked"); }
            if (null != linkedParent) {linkedNode = (NamedNode)linkedParent.getChildAt(0);}
            if (null != linkedNode) { ((WithLinkedNode)propertyPanel).setLinkedNode(linkedNode); }
        }
        String buff = ((ConfirmSettings)propertyPanel).identifyBadSettings(true);
        String studyByFile = fileNode.getName() +" ("+ studyNode.getName() +")";
        // The panel's wording names Fix and Ignore buttons. These replacements turn them into the
        // Cancel and Show choices offered by checkValidStudyPanel and name the study, where
        // studyByFile reads, for example, myFile (Study1). Replacements are plain substring
        // matches, so any text the panel phrases differently is left as it is.
        if (null != buff) { 
            buff = buff.replace("<b>Fix</b>", "<b>Cancel</b>");
            buff = buff.replace("<b>Ignore</b>", "<b>Show</b>");
            buff = buff.replace("to re-show and Edit Study Panel", "and then <b>Edit</b> for &nbsp;&nbsp;'"+ studyByFile +"'");
            buff = buff.replace("to Save properties", "to show Xipp");
            buff = buff.replace("To 'Show' must Edit Study later and Fix Settings", "Check Log File&nbsp;&nbsp;'xippOutput.log'&nbsp;&nbsp;for Errors");
        }
        return buff;
    }
    
    /**
     * Returns true at once when identifyBadStudyPanel finds nothing. Otherwise the message is
     * shown in a 600 by 336 question dialog with the options Cancel and Show. When
     * AGuiBox.questionReturnsOK reports true this method returns false, and any other answer
     * returns true. A null or non-study node returns false without showing a dialog.
     */
    @Override
    public boolean checkValidStudyPanel(NamedNode studyNode) {
        if (null != studyNode && isStudyNode(studyNode)) {
            String text = identifyBadStudyPanel(studyNode);
            if (null == text) { return true; }
            NamedNode fileNode = getFileNode(studyNode);
            StringBuilder title = new StringBuilder("Problem(s) with  ");
            if (null != fileNode) {
                title.append( "'"+ fileNode.getName() +" ("+ studyNode.getName() +")'" );
            } else { title.append( "Study " +studyNode.getName() ); }
            String[] options = {"Cancel", "Show"};
            Dimension compSize = new Dimension(600, 336);
            if (AGuiBox.questionReturnsOK(text, title.toString(), options, "Cancel", 
                                          null, true, 30, compSize)) {
                return false;
            } else { return true; }            
        }
        return false;
    }
    
    /**
     * Performs the same test without any dialog. A study is valid only when identifyBadStudyPanel
     * returns null, which also happens when the panel class does not implement ConfirmSettings.
     */
    @Override
    public boolean isValidStudyPanel(NamedNode studyNode) {
        if (null != studyNode && isStudyNode(studyNode)) {
            String buff = identifyBadStudyPanel(studyNode);
            return null == buff;
        }
        return false;
    }
    
    /**
     * A study is a node at depth one or more, directly under a node named Studies, that owns both
     * an Experiments child and a Properties child. The child count of at least two is a quick
     * reject before the name lookups. Several methods below rely on this test to guarantee that a
     * Properties child exists.
     */
    @Override
    public boolean isStudyNode(NamedNode node) {
        if (null == node || node.getLevel() < 1 || node.getChildCount() < 2) { return false; }
        NamedNode parentNode = (NamedNode)node.getParent();
        return null != parentNode && "Studies".equals(parentNode.getName())
            && null != node.getChildWithName("Experiments")
            && null != node.getChildWithName("Properties");
    }
    
    /**
     * The node must have a windowViews child and sit at Properties/Graphics/Linked/<node>. A depth
     * of three or more ensures those three ancestors can exist before they are walked upward one
     * at a time.
     */
    @Override
    public boolean isFullyLinkedNode(NamedNode node) {
        if (null == node || node.getLevel() < 3) { return false; }
        NamedNode childNode = node.getChildWithName("windowViews");
        NamedNode parentNode = (NamedNode)node.getParent();
        if (null == childNode || null == parentNode
                || !"Linked".equals(parentNode.getName())) { return false; }
        parentNode = (NamedNode)parentNode.getParent();
        if (null == parentNode || !"Graphics".equals(parentNode.getName())) { return false; }
        parentNode = (NamedNode)parentNode.getParent();
        return null != parentNode && "Properties".equals(parentNode.getName());
    }
    
    /**
     * The path from the root must be exactly eight nodes long: root, Files, file, Studies, study,
     * Properties, type, property. Only positions 1, 3 and 5 are checked by name, so any names may
     * fill the other positions. root/Files/f/Studies/S/Properties/Molecules/ubq passes, while the
     * Molecules type node itself has seven nodes on its path and fails.
     */
    public boolean isPropertyNode(NamedNode aNode) {
        // Check that path to root contains treeNodes: Properties, .*, .*, Studies, Files
        if (null == aNode) { return false; } 
        TreeNode path[] = aNode.getPath();
        boolean isPropNode = (path.length == 8 && null != path[1] && path[1] instanceof NamedNode
                && "Files".equals(((NamedNode)path[1]).getName()) && null != path[3] 
                && path[3] instanceof NamedNode && "Studies".equals(((NamedNode)path[3]).getName())
                && null != path[5] && path[5] instanceof NamedNode 
                && "Properties".equals(((NamedNode)path[5]).getName()));
        return isPropNode;
    }
    
    /**
     * Accepts either a property node or a node whose user object is one, and returns the property
     * node. A null argument is returned unchanged, and any other node gives null. isSameEntity
     * relies on this so that both forms compare alike.
     */
    @Override
    public NamedNode toPropertyNode( NamedNode aNode ) { 
        if (null == aNode || isPropertyNode(aNode)) { return aNode; }
        Object obj = aNode.getUserObject();
        if (null != obj && obj instanceof NamedNode && isPropertyNode((NamedNode)obj)) {
            return (NamedNode)obj; }
        return null;        
    }
    
    /**
     * Values are compared with equals, and two missing values count as the same, while a missing
     * value never matches a present one. A null property name or a null node gives false.
     */
    @Override
    public boolean isSameProperty (
            String propName, NamedNode propNode1, NamedNode propNode2
    ) {
        if (null == propName || null == propNode1 || null == propNode2) { return false; }
        Object property1 = propNode1.getProperty(propName);
        Object property2 = propNode2.getProperty(propName);
        return null == property1 ? null == property2 : property1.equals(property2);
    }
    
    /**
     * Compares list-valued properties element by element and in order, with a null entry matching
     * only a null entry. Unlike isSameProperty, two absent lists do not match, and lists of
     * different length fail at once. For example, {A,B} against {B,A} fails on the first element.
     */
    @Override
    public boolean isSameProperties (
            String propName, NamedNode propNode1, NamedNode propNode2
    ) {
        if (null == propName || null == propNode1 || null == propNode2) { return false; }
        Object[] prop1 = propNode1.getProperties(propName);
        Object[] prop2 = propNode2.getProperties(propName);
        if (null == prop1 || null == prop2 || prop1.length != prop2.length) { return false; }
        for (int i=0; i<prop1.length; i++) {
            if (null == prop1[i] && null != prop2[i] || null != prop1[i] && null == prop2[i]
                    ||     null != prop1[i] && !prop1[i].equals(prop2[i])) { return false; }
        }
        return true;
    }
    
    /**
     * Paths must be either both present or both absent, and both file names must be present. An
     * empty path is treated as no directory, which gives a bare file name. The two Files are
     * compared with File.equals, which compares pathnames without touching the disk, so a relative
     * and an absolute name for the same file do not match.
     */
    @Override
    public boolean isSameFile (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        if (null == propNode1 || null == propNode2) { return false; }
        String path1 = (String)propNode1.getProperty("path");
        String fileName1 = (String)propNode1.getProperty("fileName");
        String path2 = (String)propNode2.getProperty("path");
        String fileName2 = (String)propNode2.getProperty("fileName");
        if ((  null == path1 && null != path2 || null != path1 && null == path2
                || null == fileName1 || null == fileName2)) { return false; }
        File file1 = null, file2 = null;
        if (null != path1 && 0 != path1.length()) {
            file1 = new File(path1, fileName1);
        } else {
            file1 = new File(fileName1);
        }
        if (null != path2 && 0 != path2.length()) {
            file2 = new File(path2, fileName2);
        } else {
            file2 = new File(fileName2);
        }
        return file1.equals(file2);
    }
    
    /**
     * Each side may be an experiment node with an NMR Data File child, or a node whose user object
     * is such an experiment. The data file node found for each side is handed to isSameFile, which
     * rejects a side where none was found.
     */
    @Override
    public boolean isSameDataFile ( 
            NamedNode node1, NamedNode node2
    ) {  
        if (null == node1 || null == node2) { return false; }
        NamedNode dataNode1 = node1.getChildWithName("NMR Data File");
        if (null == dataNode1) {
            Object obj = node1.getUserObject();
            if (null != obj && obj instanceof NamedNode) {
                dataNode1 = ((NamedNode)obj).getChildWithName("NMR Data File");
            }
        }
        NamedNode dataNode2 = node2.getChildWithName("NMR Data File");
        if (null == dataNode2) {
            Object obj = node2.getUserObject();
            if (null != obj && obj instanceof NamedNode) {
                dataNode2 = ((NamedNode)obj).getChildWithName("NMR Data File");
            }
        }
        return isSameFile(dataNode1, dataNode2);
    }
    
    /**
     * Joins the sequence segments, then deletes every backslash, vertical bar and whitespace
     * character, so layout differences in the stored sequence do not matter. For example, the
     * segments {"MKV| L", "AA"} become MKVLAA. Types must be equal and both sequence lists
     * present. Neither node is checked for null here; isSameEntity passes only non-null nodes.
     */
    protected boolean isSameMolecule (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        String seq1 = null;
        String type1 = (String)propNode1.getProperty("type");
        String[] sequenceArr = (String[])propNode1.getProperties("sequence");
        if (null == type1 || null == sequenceArr) { return false; }
        StringBuilder sBuff = new StringBuilder(256);
        for (String segment : sequenceArr) { sBuff.append(segment); }
        seq1 = sBuff.toString().replaceAll("[\\\\|\\s]", "");
              
        String seq2 = null;
        String type2 = (String)propNode2.getProperty("type");
        sequenceArr = (String[])propNode2.getProperties("sequence");
        if (null == type2 || null == sequenceArr) { return false; }
        sBuff = new StringBuilder(256);
        for (String segment : sequenceArr) { sBuff.append(segment); }
        seq2 = sBuff.toString().replaceAll("[\\\\|\\s]", "");
        
        return null != seq1 && null != seq2 && type1.equals(type2) && seq1.equals(seq2);
    }
    
    /**
     * Tables must share a type, and what is compared depends on that type: FromV4File compares the
     * path and fileName pair, AverageAssignedPeak compares the projectNames list, and
     * HybridAssignTable compares the tableNames list. Any other type, or a missing type, never
     * matches.
     */
    protected boolean isSameAssignTable (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        String type1 = (String)propNode1.getProperty("type");
        String type2 = (String)propNode2.getProperty("type");
        if (null == type1 || null == type2 || !type1.equals(type2)) { return false; }
        if ("FromV4File".equals(type1)) {
            return isSameFile(propNode1, propNode2);
        } else if ("AverageAssignedPeak".equals(type1)) { 
            return isSameProperties("projectNames", propNode1, propNode2);
        } else if ("HybridAssignTable".equals(type1)) {
            return isSameProperties("tableNames", propNode1, propNode2);
        }
        return false;
    }
    
    /**
     * Two structure entries match when type, path, fileName, start and size are each equal or each
     * absent. The path is compared as stored text, not through isSameFile.
     */
    protected boolean isSameStructures (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        return isSameProperty("type", propNode1, propNode2)
                && isSameProperty("path", propNode1, propNode2)
                && isSameProperty("fileName", propNode1, propNode2)
                && isSameProperty("start", propNode1, propNode2)
                && isSameProperty("size", propNode1, propNode2);
    }
    
    /**
     * Series type and subtype are compared only when at least one of the four values is set. In
     * that case all four must be present and pairwise equal, both seriesModel children must exist
     * with names, and only the ExpSeriesStudyPanel.TWOPOINT series type can match. Any other
     * series type returns false. The table type and projects list are read from the table nodes,
     * and the two delta times from the seriesModel children.
     */
    protected boolean isSameGamma2Table (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        boolean useSeriesType = true;
        String seriesType1 = (String)propNode1.getProperty("seriesType");
        String seriesType2 = (String)propNode2.getProperty("seriesType");
        String seriesSubType1 = (String)propNode1.getProperty("seriesSubType");
        String seriesSubType2 = (String)propNode2.getProperty("seriesSubType");
        if (null == seriesType1 && null == seriesSubType1
                && null == seriesType2 && null == seriesSubType2) {
            useSeriesType = false;
        }
        
        NamedNode modelNode1 = propNode1.getChildWithName("seriesModel");
        NamedNode modelNode2 = propNode2.getChildWithName("seriesModel");
        if (useSeriesType) {
            if (null == seriesType1 || null == seriesType2
                    || null == seriesSubType1 || null == seriesSubType2
                    || !seriesType1.equals(seriesType2)
                    || !seriesSubType1.equals(seriesSubType2)
                    || null == modelNode1 || null == modelNode2
                    || null == modelNode1.getName() || null == modelNode2.getName()
                ) { return false; }
            if (seriesType1.equals(ExpSeriesStudyPanel.TWOPOINT)) {
                return isSameProperty("type", propNode1, propNode2)
                    && isSameProperty("diaDeltaTime", modelNode1, modelNode2)
                    && isSameProperty("paraDeltaTime", modelNode1, modelNode2)
                    && isSameProperties("projects", propNode1, propNode2);
            } else {
                return false;
            }
        } else {
            // Here a missing seriesModel child is not checked first, but isSameProperty returns
            // false for a null node, so the tables then do not match.
            return isSameProperty("type", propNode1, propNode2)
                && isSameProperty("diaDeltaTime", modelNode1, modelNode2)
                && isSameProperty("paraDeltaTime", modelNode1, modelNode2)
                && isSameProperties("projects", propNode1, propNode2);
        }
    }
    
    /**
     * Follows the same series-type rule as isSameGamma2Table. Here, however, expType,
     * functionalForm, time and the projects list are all read from the seriesModel children, and
     * only the table type comes from the table nodes.
     */
    protected boolean isSameRateTable (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        boolean useSeriesType = true;
        String seriesType1 = (String)propNode1.getProperty("seriesType");
        String seriesType2 = (String)propNode2.getProperty("seriesType");
        String seriesSubType1 = (String)propNode1.getProperty("seriesSubType");
        String seriesSubType2 = (String)propNode2.getProperty("seriesSubType");
        if (null == seriesType1 && null == seriesSubType1
                && null == seriesType2 && null == seriesSubType2) {
            useSeriesType = false;
        }  
        
        NamedNode modelNode1 = propNode1.getChildWithName("seriesModel");
        NamedNode modelNode2 = propNode2.getChildWithName("seriesModel");
        if (useSeriesType) {
            if ( null == seriesType1 || null == seriesType2
                    || null == seriesSubType1 || null == seriesSubType2
                    || !seriesType1.equals(seriesType2)
                    || !seriesSubType1.equals(seriesSubType2)
                    || null == modelNode1 || null == modelNode2
                    || null == modelNode1.getName() || null == modelNode2.getName()
                ) { return false; }
            if (seriesType1.equals(ExpSeriesStudyPanel.TWOPOINT)) {
                return isSameProperty("type", propNode1, propNode2)
                    && isSameProperty("expType", modelNode1, modelNode2)
                    && isSameProperty("functionalForm", modelNode1, modelNode2)
                    && isSameProperty("time", modelNode1, modelNode2)
                    && isSameProperties("projects", modelNode1, modelNode2);
            } else {
                return false;
            }
        } else {
            return isSameProperty("type", propNode1, propNode2)
                && isSameProperty("expType", modelNode1, modelNode2)
                && isSameProperty("functionalForm", modelNode1, modelNode2)
                && isSameProperty("time", modelNode1, modelNode2)
                && isSameProperties("projects", modelNode1, modelNode2);
        }
    }
    
    /**
     * Uses the same series-type rule as isSameGamma2Table. The model fields compared are
     * refDeltaTime and testDeltaTime, and the projects list is read from the table nodes.
     */
    protected boolean isSameDeltaRateTable (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        boolean useSeriesType = true;
        String seriesType1 = (String)propNode1.getProperty("seriesType");
        String seriesType2 = (String)propNode2.getProperty("seriesType");
        String seriesSubType1 = (String)propNode1.getProperty("seriesSubType");
        String seriesSubType2 = (String)propNode2.getProperty("seriesSubType");
        if (null == seriesType1 && null == seriesSubType1
                && null == seriesType2 && null == seriesSubType2) {
            useSeriesType = false;
        }  
        
        NamedNode modelNode1 = propNode1.getChildWithName("seriesModel");
        NamedNode modelNode2 = propNode2.getChildWithName("seriesModel");
        if (useSeriesType) {
            if (null == seriesType1 || null == seriesType2
                    || null == seriesSubType1 || null == seriesSubType2
                    || !seriesType1.equals(seriesType2)
                    || !seriesSubType1.equals(seriesSubType2)
                    || null == modelNode1 || null == modelNode2
                    || null == modelNode1.getName() || null == modelNode2.getName()
                ) { return false; }
            if (seriesType1.equals(ExpSeriesStudyPanel.TWOPOINT)) {
                return isSameProperty("type", propNode1, propNode2)
                    && isSameProperty("refDeltaTime", modelNode1, modelNode2)
                    && isSameProperty("testDeltaTime", modelNode1, modelNode2)
                    && isSameProperties("projects", propNode1, propNode2);
            } else {
                return false;
            }
        } else {
            return isSameProperty("type", propNode1, propNode2)
                    && isSameProperty("refDeltaTime", modelNode1, modelNode2)
                    && isSameProperty("testDeltaTime", modelNode1, modelNode2)
                    && isSameProperties("projects", propNode1, propNode2);
        }
    }
    
    /**
     * Applies no series-type test. Both seriesModel children must exist with names, and then the
     * table type, the model's time and the table's projects list must all match.
     */
    protected boolean isSameCouplingTable (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        NamedNode modelNode1 = propNode1.getChildWithName("seriesModel");
        NamedNode modelNode2 = propNode2.getChildWithName("seriesModel");
        if (null == modelNode1 || null == modelNode2
                || null == modelNode1.getName() || null == modelNode2.getName()
            ) { return false; }
        return isSameProperty("type", propNode1, propNode2)
            && isSameProperty("time", modelNode1, modelNode2)
            && isSameProperties("projects", propNode1, propNode2);
    }
    
    /**
     * Both seriesModel children must exist with names. The type comes from the table nodes, while
     * expType, functionalForm, tau and the projects list come from the model nodes.
     */
    protected boolean isSameExpSeriesTablele (
            NamedNode propNode1, NamedNode propNode2
    ) {  
        NamedNode modelNode1 = propNode1.getChildWithName("seriesModel");
        NamedNode modelNode2 = propNode2.getChildWithName("seriesModel");
        if (null == modelNode1 || null == modelNode2
                || null == modelNode1.getName() || null == modelNode2.getName()
            ) { return false; }
        return isSameProperty("type", propNode1, propNode2)
            && isSameProperty("expType", modelNode1, modelNode2)
            && isSameProperty("functionalForm", modelNode1, modelNode2)
            && isSameProperty("tau", modelNode1, modelNode2)
            && isSameProperties("projects", modelNode1, modelNode2);
    }
    
    /**
     * Both nodes are first reduced to property nodes and must carry the same name; only then does
     * the entity type pick the comparison. An unknown entity type, a node that neither is nor
     * wraps a property node, or differing names all give false. Two entries with equal content but
     * different names therefore never count as the same.
     */
    @Override
    public boolean isSameEntity (
            String entityType, NamedNode node1, NamedNode node2
    ) {
        if (null == entityType || null == node1 || null == node2) { return false; }
        NamedNode propNode1 = toPropertyNode(node1);
        NamedNode propNode2 = toPropertyNode(node2);
        if (null == propNode1 || null == propNode2
                || null == propNode1.getName()
                || !propNode1.getName().equals(propNode2.getName())
            ) { return false; }
        if (EXPERIMENTS.equals(entityType)) {
            return isSameDataFile(propNode1, propNode2);
        } else if (MOLECULES.equals(entityType)) {
            return isSameMolecule(propNode1, propNode2);
        } else if (ASSIGNTABLES.equals(entityType)) {
            return isSameAssignTable(propNode1, propNode2);
        } else if (STRUCTURES.equals(entityType)) {
            return isSameStructures(propNode1, propNode2);
        } else if (GAMMA2TABLES.equals(entityType)) {
            return isSameGamma2Table(propNode1, propNode2);
        } else if (RATETABLES.equals(entityType)) {
            return isSameRateTable(propNode1, propNode2);
        } else if (DELTARATETABLES.equals(entityType)) {
            return isSameDeltaRateTable(propNode1, propNode2);
        } else if (COUPLINGTABLES.equals(entityType)) {
            return isSameCouplingTable(propNode1, propNode2);
        } else if (EXPSERIESTABLES.equals(entityType)) {
            return isSameExpSeriesTablele(propNode1, propNode2);
        } else {
            return false;
        }
    }
    
    /**
     * Walks the path from the root and, once the Studies node has been passed, joins with / the
     * names of nodes whose inProjectName metadata is true, skipping any node named Experiments.
     * The result is <Undefined> unless an Experiments node lies on the path and at least one name
     * was collected. For root/Files/f/Studies/S/Experiments/G/E, with S, G and E flagged, the
     * result is S/G/E.
     */
    @Override
    public String getProjectName(NamedNode aNode) { 
        if (null == aNode) { return "<Undefined>"; }
        TreeNode[] pathToNode = aNode.getPath();
        StringBuffer projectName = new StringBuffer();
        boolean studiesFound = false, experimentsFound = false;
        for (int i=0; i<pathToNode.length; i++) {
            String nodeName = ((NamedNode)pathToNode[i]).getName();
            Object metaObj = ((NamedNode)pathToNode[i]).getMetaData("inProjectName");
            if (studiesFound && null != metaObj && (Boolean)metaObj
                    && !"Experiments".equals(nodeName)) {
                if (projectName.length()>0) { projectName.append("/"); }
                projectName.append(nodeName);
            }
            if ("Studies".equals(nodeName)) { studiesFound=true; }
            if ("Experiments".equals(nodeName)) { experimentsFound=true; }
        }
        return experimentsFound && 0 != projectName.length()
                    ? projectName.toString() : "<Undefined>";
    }

    /**
     * Counts the children of Active/Studies/Shown and gives zero when either container is missing.
     * getActiveNode creates the Active node if needed.
     */
    @Override
    public int countStudiesShown() {
        int count = 0;
        NamedNode activeNode = getActiveNode();
        NamedNode studiesNode = activeNode.getChildWithName("Studies");
        if (null != studiesNode) {
            NamedNode shownNode = studiesNode.getChildWithName("Shown");
            if (null != shownNode) {
                count += shownNode.getChildCount();
            }
        }
        return count;
    }
    
    /**
     * Under Active/Editing each child groups the entities of one type, so the total is the sum of
     * their child counts. For example, two type groups holding 2 and 3 entities give 5.
     */
    @Override
    public int countEditingEntities() {
        int count = 0;
        NamedNode activeNode = getActiveNode();
        NamedNode editingNode = activeNode.getChildWithName("Editing");
        if (null != editingNode) { 
            Enumeration<NamedNode> enu = (Enumeration) editingNode.children();
            while (enu.hasMoreElements()) {
                NamedNode entityTypeNode = enu.nextElement();
                if (null != entityTypeNode) {
                    count += entityTypeNode.getChildCount();
                }
            }
        }
        return count;
    }
    
    /**
     * Adds one for the main panel from Main when it exists and is visible, on top of the shown
     * studies and the edited entities.
     */
    @Override
    public int countActiveEntities() {
        int count = countStudiesShown() + countEditingEntities();
        XippPanel xippPanel = Main.getXippPanel();
        if (null != Main.getXippPanel() && xippPanel.isVisible()) {
            count++;
        }
        return count;
    }
    
    /**
     * Each shown study keeps a framesPyMap property map of Python frame objects. EntityViaPy
     * converts that map to Windows, and the first study that owns a window identical (==) to
     * aWindow is returned. Studies without the map are skipped.
     */
    @Override
    public NamedNode windowToActiveStudy(Window aWindow) {        
        if (null == aWindow) { return null; }
        NamedNode activeNode = getActiveNode();
        NamedNode studiesNode = activeNode.getChildWithName("Studies");
        if (null == studiesNode) { return null; }
        NamedNode shownNode = studiesNode.getChildWithName("Shown");
        if (null == shownNode) { return null; }
        Enumeration<NamedNode> enu = (Enumeration) shownNode.children();  
        while (enu.hasMoreElements()) {
            NamedNode aNode = enu.nextElement();
            HashMap<String, PyObject> framesPyMap = aNode.<PyObject>getPropertyMap("framesPyMap");
            if (null != framesPyMap) {
                HashMap<String, Window> windowsMap = EntityViaPy.getWindowsMap(framesPyMap);
                for (String frameName : windowsMap.keySet()) {
                    Window test = windowsMap.get(frameName);
                    if (test == aWindow) { return aNode; }
                }
            } 
        }
        return null;
    }
    
    /**
     * Searches the entities under Active/Editing/<type> for one whose windowMaker property
     * produces the identical window. Nodes without a windowMaker are skipped.
     */
    @Override
    public NamedNode windowToActiveEdit(Window aWindow) {        
        if (null == aWindow) { return null; }
        NamedNode activeNode = getActiveNode();
        NamedNode activeEditNode = activeNode.getChildWithName("Editing");
        if (null == activeEditNode) { return null; }
        Enumeration<NamedNode> enuTypeName = (Enumeration) activeEditNode.children();
        while (enuTypeName.hasMoreElements()) {
            NamedNode typeNameNode = enuTypeName.nextElement();
            Enumeration<NamedNode> enu = (Enumeration) typeNameNode.children();        
            while (enu.hasMoreElements()) {
                NamedNode aNode = enu.nextElement();
                WindowMaker windowMaker = (WindowMaker)aNode.getProperty("windowMaker");
                if (null != windowMaker) {
                    Window test = windowMaker.getWindow();
                    if (test == aWindow) { return aNode; }
                } 
            }
        }
        return null;
    }
    
    /**
     * Shown studies are searched before edited entities, so a window registered in both places is
     * reported as the study.
     */
    public NamedNode windowToActiveEntity(Window aWindow) {        
        if (null == aWindow) { return null; }
        NamedNode aNode = windowToActiveStudy(aWindow);
        if (null != aNode) { return aNode; }
        return windowToActiveEdit(aWindow);
    }
    
    /**
     * Scans the children of the file's Studies node in order and returns the Experiments child of
     * the first study that has one. The loop condition stops the scan as soon as one is found.
     */
    @Override
    public NamedNode fileNodeToExperimentsNode(NamedNode fileNode) {
        if (null == fileNode) { return null; }
        NamedNode studiesNode = fileNode.getChildWithName("Studies");
        if (null == studiesNode) { return null; }
        NamedNode expNode = null;
        int size = studiesNode.getChildCount();
        for (int i=0; null == expNode && i<size; ++i) {
            TreeNode testNode = studiesNode.getChildAt(i);
            if (null != testNode && testNode instanceof NamedNode) {
                expNode = ((NamedNode)testNode).getChildWithName("Experiments");
            }
        }
        return expNode;
    }
    
    /**
     * The study is recovered as the parent of that Experiments node, so a study without an
     * Experiments child is never returned.
     */
    @Override
    public NamedNode fileNodeToStudyNode(NamedNode fileNode) {
        NamedNode expNode = fileNodeToExperimentsNode(fileNode);
        if (null == expNode) { return null; }
        return (NamedNode)expNode.getParent();
    }
    
    /**
     * Walks the path from the root downward and returns the first node that passes isStudyNode,
     * which may be aNode itself. Returns null when no node on the path qualifies.
     */
    @Override
    public NamedNode getRootStudyNode (
            NamedNode aNode
    ) { 
        if (null == aNode) { return null; }
        TreeNode[] path = aNode.getPath();
        for (TreeNode node : path) {
            if (node instanceof NamedNode && isStudyNode((NamedNode)node)) {
                return (NamedNode)node;
            }
        }
        return null;
    }
    
    /**
     * Adds to the caller's nodeList every value node in a HybridAssignTable's tableNames list
     * whose user object equals propertyName, so references held by hybrid tables are included.
     * Entries with no children are skipped, and any null argument leaves the list unchanged.
     */
    @Override
    public void appendAssignValueNodes (
            List<NamedNode> nodeList, 
            String propertyName, 
            String propertyType, 
            NamedNode studyNode
    ) {
        if (null == propertyName || null == propertyType
                || null == studyNode || null == nodeList) { return; }
        NamedNode assignTablesNode = studyNodeToPropertiesNode(studyNode,
                                                               propertyType);
        if (null == assignTablesNode) { return; }
        Enumeration enu = assignTablesNode.children();
        while (enu.hasMoreElements()) {
            TreeNode aNode = (TreeNode)enu.nextElement();
            if (null == aNode || aNode.getChildCount() < 1
                    || !(aNode instanceof NamedNode)) { continue; }
            NamedNode node = (NamedNode)aNode;
            NamedNode[] valueNodes = node.getPropertiesAsNodes("tableNames");
            if (null != valueNodes
                    && "HybridAssignTable".equals(node.getProperty("type"))) {
                for (int i=0; i<valueNodes.length; i++) {
                    if (propertyName.equals(valueNodes[i].getUserObject())) {
                        nodeList.add(valueNodes[i]); 
                    }
                }

            }
        }
        return;
    }
    
    /**
     * Rebuilds the Defaults subtree. Any existing Defaults entry of the root is cleared first,
     * then a new node is built through EntityViaPy from the DefaultsMasterModelNode class and
     * appended. If creation fails, a warning dialog is shown and the root is left without
     * Defaults, so the Defaults lookups below return null or empty results.
     */
    @Override
    public void initDefaults() {
        NamedNode root = (NamedNode)getRoot();
        if (null == root) {
            root = new ParentNode_V1();
            setRoot(root);
        }
        root.clearProperty(this, "Defaults");
        NamedNode defaultsNode = EntityViaPy.createEntityNode("Defaults", 
                                                                         "DefaultsMasterModelNode");
        if (null == defaultsNode) { 
            String title = "Program Error: Unable to create 'Defaults' ";
            String text =  "MasterModel_V1.initDefaults():  defaultsNode is null";
            AGuiBox.warningPanel(text, title, null);
            return;
        }
        root.appendNode(this, defaultsNode);
    }
    
    /**
     * Studies and experiments are recognised directly. Any other node is typed by its parent's
     * name, but only in two layouts: Defaults/xipp/<type>/<node> or Defaults/user/<type>/<node>,
     * and Studies/<study>/Properties/<type>/<node>. For .../Studies/S/Properties/Molecules/ubq the
     * result is Molecules. A path shorter than four nodes, or any other layout, gives null.
     */
    @Override
    public String getEntityTypeName(NamedNode node) {
        if (null == node) { return null; }
        if (isStudyNode(node)) {
            return STUDIESBYFILE;
        } else if (isExperimentNode(node)) {
            return EXPERIMENTS;
        } else {            
            TreeNode[] path = node.getPath();
            int sz = path.length;
            if ( path.length<4 || null == path[sz-2] || !(path[sz-2] instanceof NamedNode)
                    || null == path[sz-3] || !(path[sz-3] instanceof NamedNode)
                    || null == path[sz-4] || !(path[sz-4] instanceof NamedNode)
                ) { return null; }
            String typeName = ((NamedNode)path[sz-2]).getName();
            String grandName = ((NamedNode)path[sz-3]).getName();
            String greatGrandName = ((NamedNode)path[sz-4]).getName();
            String greatgreatGrandName = null;
            if (sz>=5 && null != path[sz-5] && path[sz-5] instanceof NamedNode) { 
                greatgreatGrandName = ((NamedNode)path[sz-5]).getName();
            }
            if (("Defaults".equals(greatGrandName) 
                    && ("xipp".equals(grandName) || "user".equals(grandName)))
                || ("Studies".equals(greatgreatGrandName)
                && "Properties".equals(grandName))
               ) {
                return typeName;
            } else {
                return null;
            }
        }  
    }

    /**
     * Reads Defaults/version without creating anything. Returns null before initDefaults has run,
     * or when the root is not a NamedNode.
     */
    @Override
    public NamedNode getDefaultsVersion() {
        Object root = getRoot();
        if (null == root || !(root instanceof NamedNode)) { return null; }
        NamedNode defaultsNode = ((NamedNode)root).getChildWithName("Defaults");
        if (null == defaultsNode) { return null; }
        NamedNode versionNode = defaultsNode.getChildWithName("version");
        return versionNode;
    }
    
    /**
     * Reads Defaults/paths under the same rules as getDefaultsVersion.
     */
    @Override
    public NamedNode getDefaultsPaths() {
        Object root = getRoot();
        if (null == root || !(root instanceof NamedNode)) { return null; }
        NamedNode defaultsNode = ((NamedNode)root).getChildWithName("Defaults");
        if (null == defaultsNode) { return null; }
        NamedNode pathsNode = defaultsNode.getChildWithName("paths");
        return pathsNode;
    }

    /**
     * Any entity type that begins with Studies is looked up under the single Studies entry, so
     * Studies-based variants share their defaults. The path is
     * Defaults/xipp/<entityType>/<subType>, and a missing node at any step gives null.
     */
    @Override
    public NamedNode getDefaultsSubType(String entityType, String subType) {
        Object root = getRoot();
        if (null == entityType || null == root || !(root instanceof NamedNode)) { return null; }
        NamedNode defaultsNode = ((NamedNode)root).getChildWithName("Defaults");
        if (null == defaultsNode) { return null; }
        if (entityType.startsWith("Studies")) { entityType = "Studies"; }
        NamedNode xippDefaults = defaultsNode.getChildWithName("xipp");
        if (null == xippDefaults) { return null; }
        NamedNode entityNode = xippDefaults.getChildWithName(entityType);
        if (null == entityNode) { return null; }
        return entityNode.getChildWithName(subType);
    }
    
    /**
     * Returns the xipp defaults entries listed under the entity type, using the same Studies
     * prefix rule. The result from Arrays.asList is fixed-size and backed by the node array, so
     * callers must copy it before adding or removing entries. The empty results are ordinary
     * ArrayLists.
     */
    @Override
    public List<NamedNode> getDefaultsSubTypes(String entityType) {
        Object root = getRoot();
        if (null == entityType || null == root || !(root instanceof NamedNode)) {
            return new ArrayList<NamedNode>(0);
        }
        NamedNode defaultsNode = ((NamedNode)root).getChildWithName("Defaults");
        if (null == defaultsNode) { return new ArrayList<NamedNode>(0); }
        if (entityType.startsWith("Studies")) { entityType = "Studies"; }
        NamedNode xippDefaults = defaultsNode.getChildWithName("xipp");
        if (null == xippDefaults) { return new ArrayList<NamedNode>(0); }
        NamedNode[] nodes = xippDefaults.getPropertiesAsNodes(entityType);
        if (null == nodes) { return new ArrayList<NamedNode>(0); }
        return Arrays.asList(nodes);
    }
    
    /**
     * Reads the named list property, such as projects or activeProjects, from Linked/<linkedName>
     * in the study. The same fixed-size Arrays.asList rule applies to the result.
     */
    @Override
    public List<String> getProjectsInLinked(String linkedName, String listName,
                                            NamedNode studyNode) {
        if (null == studyNode || null == linkedName || null == listName) { return new ArrayList<String>(0); }
        NamedNode linkedNode = getLinkedNode(linkedName, studyNode);
        if (null == linkedNode) { return new ArrayList<String>(0); }
        String[] projects = (String[])linkedNode.getProperties(listName);
        if (null == projects) { return new ArrayList<String>(0); }
        return Arrays.asList(projects);
    }
    
    /**
     * Maps the plural property type to the singular child name that experiments use, for example
     * Molecules to Molecule; an unknown type gives an empty list. Every node under Experiments
     * that has children is tested, and it is collected when that child's name property equals
     * propertyName.
     */
    @Override
    public List<NamedNode> getProjectsWithProperty(String propertyName,
                                                   String propertyType,
                                                   NamedNode studyNode) {
        if (null == propertyName || null == propertyType || null == studyNode) {
            return new ArrayList<NamedNode>(0);
        }
        String expPropType = propertyTypeNameToExpTypeName(propertyType);
        NamedNode expsNode = studyNode.getChildWithName("Experiments");
        if (null == expsNode || null == expPropType) {
            return new ArrayList<NamedNode>(0);
        }
        // Get list of all experiment nodes using the named property
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode expNode = null, propertyNode = null;
        Enumeration enu = expsNode.depthFirstEnumeration();
        while (enu.hasMoreElements()) {
            TreeNode aNode = (TreeNode) enu.nextElement();
            if (null == aNode || aNode. getChildCount() < 1 || !(aNode instanceof NamedNode)) {
                continue;
            }
            expNode = (NamedNode)aNode;
            propertyNode = expNode.getChildWithName(expPropType);
            if (null != propertyNode && propertyName.equals(propertyNode.getProperty("name"))) {
                nodeList.add(expNode);
            }
        }
        return nodeList;
    }
    
    /**
     * Requires a non-empty name, a non-empty sequence string and a type from the fixed set
     * Protein, DNA, DNA_Protein, RNA and RNA_Protein. The type comparison is case-sensitive.
     */
    @Override
    public boolean isValidMoleculeNode(NamedNode propNode) {
        if (null == propNode) { return false; }
        String name = propNode.getName();
        String type = (String)propNode.getProperty("type");
        String sequence = (String)propNode.getProperty("sequence");
        if (name == null || null == type || null == sequence
            || 0 == name.length() || 0 == sequence.length()) { return false; }
        boolean returnValue = type.equals("Protein") 
                || type.equals("DNA") || type.equals("DNA_Protein")
                || type.equals("RNA") || type.equals("RNA_Protein");
        return returnValue;
    }
    
    /**
     * Only the types FromV4File, AverageAssignedPeak and HybridAssignTable are accepted, along
     * with a non-empty name. Two optional file checks follow, one for the assign file and one for
     * the backbone assign map, and each applies only when its enable flag is set.
     */
    @Override
    public boolean isValidAssignTableNode(NamedNode propNode) {
        if (null == propNode) { return false; }
        String name = propNode.getName();
        String type = (String)propNode.getProperty("type");
        if (name == null || null == type || 0 == name.length()) { return false; }
        NamedNode bamNode = propNode.getChildWithName("backboneAssignMap");
        if (!type.equals("FromV4File") 
                && !type.equals("AverageAssignedPeak")
                && !type.equals("HybridAssignTable")) { return false; }
        boolean defaultCheckAssignTable = false;
        // File based tables are checked by default and keep the file on propNode,
        //   other tables keep it on the "outFile" child
        NamedNode assignFileNode = null;
        // For FromV4File the type ends with File, so the file is read as input and checked by
        // default unless enableOutFile is set to false. For the other two types the check is off
        // unless enableOutFile is true.
        if (type.endsWith("File")) { 
            defaultCheckAssignTable = true;
            assignFileNode = propNode;
        } else {
            assignFileNode = propNode.getChildWithName("outFile"); }
        String bamPath = null, assignPath = null;
        String bamFileName = null, assignFileName = null;
        boolean checkBAMTable = false, checkAssignTable=false;
        if (null != bamNode) {
            bamPath = (String)bamNode.getProperty("path");
            bamFileName = (String)bamNode.getProperty("fileName");
            checkBAMTable = bamNode.getBooleanProperty("useTable", false);
        }
        if (null != assignFileNode) {
            assignPath = (String)assignFileNode.getProperty("path");
            assignFileName = (String)assignFileNode.getProperty("fileName");
            checkAssignTable
                = propNode.getBooleanProperty("enableOutFile", 
                                              defaultCheckAssignTable);
        }
        // An input table must already be readable. An output table needs a readable directory and,
        // if the file already exists, write access.
        if (checkAssignTable) {
            if (null == assignPath || 0 == assignPath.length()) {
                return false;
            }
            File pathFile = null;
            try { pathFile = new File(assignPath); } catch (RuntimeException exception) {pathFile = null;}
            if (null == pathFile || !pathFile.canRead() || !pathFile.isDirectory()) { return false; }
            if (type.endsWith("File")) {
                if (null == assignFileName || 0 == assignFileName.length()) { return false; }
                File aFile = null;
                try { aFile = new File(assignPath, assignFileName); } catch (RuntimeException exception) {aFile = null;}
                if (null == aFile || !aFile.canRead()) { return false; }            
            } else {
                if (null == assignFileName || 0 == assignFileName.length()) { return false; }
                File aFile = null;
                try { aFile = new File(assignPath, assignFileName); } catch (RuntimeException exception) {aFile = null;}
                if (null == aFile) { return false; }
                if (aFile.exists() && !aFile.canWrite()) { return false; }
            }
        }           
        // The backbone assign map is checked only when its useTable flag is true. It then follows
        // the output rule: a readable directory, a non-empty name, and write access if the file
        // exists.
        if (checkBAMTable) {
            if (null == bamPath || 0 == bamPath.length()) { return false; }
            File pathFile = null;
            try { pathFile = new File(bamPath); } catch (RuntimeException exception) {pathFile = null;}
            if (null == pathFile || !pathFile.canRead() || !pathFile.isDirectory()) { return false; }
            if (null == bamFileName || 0 == bamFileName.length()) { return false; }
            File aFile = null;
            try { aFile = new File(bamPath, bamFileName); } catch (RuntimeException exception) {aFile = null;}
            if (null == aFile) { return false; }
            if (aFile.exists() && !aFile.canWrite()) { return false; }
        }
        return true;
    }
    
    /**
     * Looks up Properties/<propertyType>/<propName> in the study and lets isValidPropertyNode
     * judge it. A missing entry reaches that call as null.
     */
    @Override
    public boolean isValidProperty(
            String propName, String propertyType, NamedNode studyNode
    ) {
        if (null == propName || null == propertyType || null == studyNode) {
            return false;
        }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) { return false; }
        NamedNode propTypeNode = propertiesNode.getChildWithName(propertyType);
        if (null == propTypeNode) { return false; }
        NamedNode propNode = propTypeNode.getChildWithName(propName);
        return isValidPropertyNode(propNode, propertyType);
    }
    
    /**
     * Returns an empty list unless the study's Properties node has useProperties metadata set to
     * true. Otherwise it collects displayed experiments whose Linked child names linkedName and
     * for which isValidExpProperty fails for propertyType. Experiments with display off are never
     * reported. expPropType is used here only to reject unknown property types.
     */
    @Override
    public List<NamedNode> expMissingProperty(String linkedName, 
                                              String propertyType,
                                              NamedNode studyNode) {
        if (null == propertyType || null == studyNode || null == linkedName) {
            return new ArrayList<NamedNode>(0);
        }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode
                || !propertiesNode.getBooleanMetaData("useProperties", false)) {
            return new ArrayList<NamedNode>(0);
        }
        String expPropType = propertyTypeNameToExpTypeName(propertyType);
        NamedNode expsNode = studyNode.getChildWithName("Experiments");
        if (null == expsNode || null == expPropType) {
            return new ArrayList<NamedNode>(0);
        }
        // Get list of displayed experiments of the linked group missing the property
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode expNode = null;
        Enumeration enu = expsNode.depthFirstEnumeration();
        while (enu.hasMoreElements()) {
            TreeNode aNode = (TreeNode) enu.nextElement();
            if (null == aNode || aNode.getChildCount() < 1 
                    || !(aNode instanceof NamedNode)) { continue; }
            expNode = (NamedNode)aNode;
            boolean displayEnabled = expNode.getBooleanMetaData("displayEnabled",
                                                                false);
            if(!displayEnabled) { continue; }
            NamedNode linkedNode = expNode.getChildWithName("Linked");
            if (null == linkedNode) { continue; }
            String expLinkedName = (String)linkedNode.getProperty("name");
            if ( null != expLinkedName && expLinkedName.equals(linkedName) 
                 &&!isValidExpProperty(expNode, propertyType, studyNode)) {
                nodeList.add(expNode);
            }
        }
        return nodeList;
    }
    
    /**
     * Applies the same idea to the whole study: it collects displayed experiments that pass
     * isValidExperimentNode yet fail isValidExpProperty. Experiments that fail their own checks
     * are left out of the list.
     */
    @Override
    public List<NamedNode> expMissingProperty(String propertyType, 
                                              NamedNode studyNode) {
        if (null == propertyType || null == studyNode) { return new ArrayList<NamedNode>(0); }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode
                || !propertiesNode.getBooleanMetaData("useProperties", false)) {
            return new ArrayList<NamedNode>(0);
        }
        String expPropType = propertyTypeNameToExpTypeName(propertyType);
        NamedNode expsNode = studyNode.getChildWithName("Experiments");
        if (null == expsNode || null == expPropType) {
            return new ArrayList<NamedNode>(0);
        }
        // Get list of displayed, valid experiments missing the property
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode expNode = null;
        Enumeration enu = expsNode.depthFirstEnumeration();
        while (enu.hasMoreElements()) {
            TreeNode aNode = (TreeNode) enu.nextElement();
            if (aNode.getChildCount() < 1 || !(aNode instanceof NamedNode)) { continue; }
            expNode = (NamedNode)aNode;
            if (null != expNode 
                    && expNode.getBooleanMetaData("displayEnabled", false)
                    && isValidExperimentNode(expNode)
                    && !isValidExpProperty(expNode, propertyType, studyNode)
                ) {
                nodeList.add(expNode);
            }
        }
        return nodeList;
    }
    
    /**
     * Collects every study node under every file, in tree order. getFilesNode may create the root
     * or the Files node first, after which the empty-list check returns at once.
     */
    @Override
    public List<NamedNode> getRootStudyNodes() { 
        NamedNode filesNode = getFilesNode();
        if (null == filesNode || 0 == filesNode.getChildCount()) { return new ArrayList<NamedNode>(0); } 
        Enumeration filesEnu = filesNode.children();
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        while (filesEnu.hasMoreElements()) {
            TreeNode node = (TreeNode)filesEnu.nextElement();
            if (null == node || !(node instanceof NamedNode)) { continue; }
            NamedNode studiesNode = ((NamedNode)node).getChildWithName("Studies");
            if (null == studiesNode)  { continue; } 
            Enumeration studiesEnu = studiesNode.children();
            while (studiesEnu.hasMoreElements()) {
                node = (TreeNode)studiesEnu.nextElement();
                if (null == node || !(node instanceof NamedNode)) { continue; }
                nodeList.add((NamedNode)node);
            }
        }
        return nodeList;
    }
    
    /**
     * Collects, in depth-first order, the nodes under Experiments that have at least five
     * children, one of them an NMR Data File child. The child count is a cheap filter before the
     * name lookup.
     */
    @Override
    public List<NamedNode> getProjectsInStudy(NamedNode studyNode) {
        if (null == studyNode) { return new ArrayList<NamedNode>(0); }
        NamedNode expsNode = studyNode.getChildWithName("Experiments");
        if (null == expsNode) { return new ArrayList<NamedNode>(0); }
        // Get list of all experiment nodes with an NMR data file in study
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode expNode = null;
        Enumeration enu = expsNode.depthFirstEnumeration();
        while (enu.hasMoreElements()) {
            TreeNode aNode = (TreeNode) enu.nextElement();
            if (null != aNode && aNode.getChildCount() >= 5
                && aNode instanceof NamedNode) { 
                expNode = (NamedNode)aNode;
                NamedNode testNode = expNode.getChildWithName("NMR Data File");
                if (null != testNode) {
                    nodeList.add(expNode); }
            }
        }
        return nodeList;
    }
    
    /**
     * Returns the direct children of Properties/<propertyType> in tree order, for example every
     * molecule entry when the type is Molecules.
     */
    @Override
    public List<NamedNode> getPropertiesInStudy(String propertyType, NamedNode studyNode) {
        if (null == propertyType || null == studyNode) { return new ArrayList<NamedNode>(0); }
        NamedNode propTypeNode = studyNodeToPropertiesNode(studyNode, propertyType);
        if (null == propTypeNode) { return new ArrayList<NamedNode>(0); }
        // Get list of all propertyType Nodes in study
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode propNode = null;
        Enumeration enu = propTypeNode.children();
        while (enu.hasMoreElements()) {
            TreeNode aNode = (TreeNode) enu.nextElement();
            if (null != aNode && aNode instanceof NamedNode) { 
                propNode = (NamedNode)aNode;
                nodeList.add(propNode);
            }
        }
        return nodeList;
    }
    
    /**
     * Finds references to a named property inside the study's experiments. It matches nodes named
     * with the singular type, such as Molecule, whose name property equals propertyName, and each
     * contributes the first child of its name child. For Assign Tables, the hybrid table
     * references from appendAssignValueNodes are added as well.
     */
    @Override
    public List<NamedNode> getValueNodesForProperty (
            String propertyName, String propertyType, NamedNode studyNode
    ) {
        if (null == propertyName || null == propertyType || null == studyNode) {
            return new ArrayList<NamedNode>(0);
        }
        String expPropType = propertyTypeNameToExpTypeName(propertyType);
        NamedNode expsNode = studyNode.getChildWithName("Experiments");
        if (null == expsNode || null == expPropType) {
            return new ArrayList<NamedNode>(0);
        }
        // Get list of all value nodes naming the property in study
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode expNode = null, propertyNode = null;
        Enumeration enu = expsNode.depthFirstEnumeration();
        while (enu.hasMoreElements()) {
            TreeNode aNode = (TreeNode) enu.nextElement();
            if (null != aNode && aNode.getChildCount() >= 1
                && aNode instanceof NamedNode) { 
                expNode = (NamedNode)aNode;
                if (expPropType.equals(expNode.getName())
                        && propertyName.equals(expNode.getProperty("name"))) {
                    propertyNode = expNode.getChildWithName("name");
                    if (null != propertyNode && propertyNode.getChildCount() > 0) {
                        nodeList.add((NamedNode)propertyNode.getChildAt(0));
                    }
                }
            }
        }
        if ("Assign Tables".equals(propertyType)) {
            appendAssignValueNodes(nodeList, propertyName, propertyType, 
                                   studyNode);
        }
        return nodeList;
    }
    
    /**
     * Concatenates the single-study results for each entry that passes isStudyNode. Other entries
     * are skipped without notice.
     */
    @Override 
    public List<NamedNode> getValueNodesForProperty (
            String propertyName, String propertyType, List<NamedNode> studyNodes
    ) {
        if (null == propertyName || null == propertyType 
                || null == studyNodes || 0 == studyNodes.size()) {
            return new ArrayList<NamedNode>(0);
        }
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        for (NamedNode studyNode : studyNodes) {
            if (isStudyNode(studyNode)) {
                nodeList.addAll(getValueNodesForProperty(propertyName,
                                                         propertyType, 
                                                         studyNode));
            }
        }
        return nodeList;
    }
    
    /**
     * Gathers value nodes that name projectName from three places: Assigner linkedProject values
     * under Experiments, projectNames lists of AverageAssignedPeak tables under Assign Tables, and
     * the projects and activeProjects lists of linked groups and their windowViews.
     * deleteProjectImpl removes every node returned, so any new place that stores project names
     * needs a scan here too.
     */
    @Override
    public List<NamedNode> getValueNodesForProject(String projectName,
                                                   NamedNode studyNode) {
        if (null == projectName || null == studyNode) {
            return new ArrayList<NamedNode>(0);
        }
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode propertyNode = null;
        // Scan though experiments linkedProject
        NamedNode expsNode = studyNode.getChildWithName("Experiments");
        if (null != expsNode) {
            Enumeration enu = expsNode.depthFirstEnumeration();
            while (enu.hasMoreElements()) {
                TreeNode aNode = (TreeNode) enu.nextElement();
                if (null != aNode && aNode.getChildCount() >= 1
                    && aNode instanceof NamedNode) { 
                    NamedNode node = (NamedNode)aNode;
                    // Only Assigner nodes are inspected, and their linkedProject property must
                    // equal the full project path exactly, for example S/G/E.
                    if ("Assigner".equals(node.getName())
                        && projectName.equals(node.getProperty("linkedProject"))) {
                        propertyNode = node.getChildWithName("linkedProject");
                        if (null != propertyNode && propertyNode.getChildCount() > 0) {
                            nodeList.add((NamedNode)propertyNode.getChildAt(0));
                        }
                    }
                }
            }
        }
        // Scan through Assign Tables projectNames
        NamedNode linkedNode = null, assignTablesNode = null;
        NamedNode propsNode = studyNode.getChildWithName("Properties");
        if (null != propsNode) {
            assignTablesNode = propsNode.getChildWithName("Assign Tables");
            NamedNode graphicsNode = propsNode.getChildWithName("Graphics");
            if (null != graphicsNode) {
                linkedNode = graphicsNode.getChildWithName("Linked");
            }
        }
        if (null != assignTablesNode) {
            Enumeration enu = assignTablesNode.depthFirstEnumeration();
            while (enu.hasMoreElements()) {
                TreeNode aNode = (TreeNode) enu.nextElement();
                if (null != aNode && aNode.getChildCount() >= 1
                    && aNode instanceof NamedNode) { 
                    NamedNode node = (NamedNode)aNode;
                    String type = (String)node.getProperty("type");
                    if (null != type && type.equals("AverageAssignedPeak")) {
                        NamedNode[] valueNodes = node.getPropertiesAsNodes("projectNames");
                        if (null != valueNodes && 0 != valueNodes.length) {
                            for (NamedNode valueNode : valueNodes) {
                                if (null != valueNode
                                        && projectName.equals(valueNode.getUserObject()))
                                {
                                    nodeList.add(valueNode);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Scan through graphics projects
        if (null != linkedNode) {
            Enumeration enu = linkedNode.depthFirstEnumeration();
            while (enu.hasMoreElements()) {
                TreeNode aNode = (TreeNode) enu.nextElement();
                if (null != aNode && aNode.getChildCount() >= 1
                    && aNode instanceof NamedNode) { 
                    NamedNode node = (NamedNode)aNode;
                    NamedNode[] valueNodes = node.getPropertiesAsNodes("projects");
                    if (null != valueNodes && 0 != valueNodes.length) {
                        for (NamedNode valueNode : valueNodes) {
                            if (null != valueNode
                                && projectName.equals(valueNode.getUserObject()))
                            {
                                nodeList.add(valueNode);
                            }
                        }
                    }
                    valueNodes = node.getPropertiesAsNodes("activeProjects");
                    if (null != valueNodes && 0 != valueNodes.length) {
                        for (NamedNode valueNode : valueNodes) {
                            if (null != valueNode
                                && projectName.equals(valueNode.getUserObject())) 
                            {
                                nodeList.add(valueNode);
                            }
                        }
                    }
                    // Each node that has a windowViews child also has that subtree scanned for its
                    // own projects and activeProjects lists.
                    NamedNode windowViewsNode 
                        = node.getChildWithName("windowViews");
                    if (null == windowViewsNode) { continue; }
                    Enumeration enu2 = windowViewsNode.depthFirstEnumeration();
                    while (enu2.hasMoreElements()) {
                        aNode = (TreeNode) enu2.nextElement();
                        if (null != aNode && aNode.getChildCount() >= 1
                            && aNode instanceof NamedNode) { 
                            node = (NamedNode)aNode;
                            valueNodes = node.getPropertiesAsNodes("projects");
                            if (null != valueNodes && 0 != valueNodes.length) {
                                for (NamedNode valueNode : valueNodes) {
                                    if (null != valueNode
                                        && projectName.equals(valueNode.getUserObject())) 
                                    {
                                        nodeList.add(valueNode);
                                    }
                                }
                            }
                            valueNodes = node.getPropertiesAsNodes("activeProjects");
                            if (null != valueNodes && 0 != valueNodes.length) {
                                for (NamedNode valueNode : valueNodes) {
                                    if (null != valueNode
                                        && projectName.equals(valueNode.getUserObject()))
                                    {
                                        nodeList.add(valueNode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return nodeList;
    }
    
    /**
     * Returns the per-project entries kept under Linked/.../windowViews/.../peakRefine/byProject.
     * These are the children of a byProject node whose name equals projectName and that have
     * children of their own.
     */
    @Override
    public List<NamedNode> getNamedNodesForProject(String projectName,
                                                   NamedNode studyNode) {
        if (null == projectName || null == studyNode) {
            return new ArrayList<NamedNode>(0);
        }
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode linkedNode = null;
        NamedNode propsNode = studyNode.getChildWithName("Properties");
        if (null != propsNode) {
            NamedNode graphicsNode = propsNode.getChildWithName("Graphics");
            if (null != graphicsNode) {
                linkedNode = graphicsNode.getChildWithName("Linked");
            }
        }
        // Scan through peakRefine -> byProject -> namedNode
        if (null != linkedNode) {
            Enumeration enu = linkedNode.depthFirstEnumeration();
            while (enu.hasMoreElements()) {
                TreeNode aNode = (TreeNode) enu.nextElement();
                if (null != aNode && aNode.getChildCount() >= 1
                    && aNode instanceof NamedNode) { 
                    NamedNode node = (NamedNode)aNode;
                    NamedNode windowViewsNode 
                        = node.getChildWithName("windowViews");
                    if (null == windowViewsNode) { continue; }
                    Enumeration enu2 = windowViewsNode.depthFirstEnumeration();
                    while (enu2.hasMoreElements()) {
                        aNode = (TreeNode) enu2.nextElement();
                        if (null != aNode && aNode.getChildCount() >= 1
                            && aNode instanceof NamedNode) { 
                            node = (NamedNode)aNode;
                            NamedNode peakRefineNode 
                                = node.getChildWithName("peakRefine");
                            if (null == peakRefineNode) { continue; }
                            NamedNode byProjectNode
                                = peakRefineNode.getChildWithName("byProject");
                            if (null == byProjectNode) { continue; }
                            Enumeration enu3 = byProjectNode.children();
                            while (enu3.hasMoreElements()) {
                                aNode = (TreeNode)enu3.nextElement();
                                if (null == aNode || aNode.getChildCount() < 1
                                        || !(aNode instanceof NamedNode)) { continue; }
                                NamedNode namedNode = (NamedNode)aNode;
                                if (null != namedNode && projectName.equals(namedNode.getName())) {
                                    nodeList.add(namedNode);
                                }
                            }
                        }
                    }
                }
            }
        }
        return nodeList;
    }
    
    /**
     * Runs the same three scans as getValueNodesForProject but matches by prefix, which finds
     * references to any project whose path starts with studyPrefix. The prefix is compared as raw
     * text, so S1 also matches S10/G/E, while S1/ does not.
     */
    @Override
    public List<NamedNode> getValueNodesForStudyPrefix (
            String studyPrefix, NamedNode studyNode 
    ) {
        if (null == studyPrefix || null == studyNode) {
            return new ArrayList<NamedNode>(0);
        }
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        NamedNode propertyNode = null;
        // Scan though experiments linkedProject
        NamedNode expsNode = studyNode.getChildWithName("Experiments");
        if (null != expsNode) {
            Enumeration enu = expsNode.depthFirstEnumeration();
            while (enu.hasMoreElements()) {
                TreeNode aNode = (TreeNode) enu.nextElement();
                if (null != aNode && aNode.getChildCount() >= 1
                    && aNode instanceof NamedNode) { 
                    NamedNode node = (NamedNode)aNode;
                    if (!"Assigner".equals(node.getName())) { continue; }
                    Object obj = node.getProperty("linkedProject");
                    if (null != obj && obj instanceof String 
                        && ((String)obj).startsWith(studyPrefix)) {
                        propertyNode = node.getChildWithName("linkedProject");
                        if (null != propertyNode && propertyNode.getChildCount() > 0) {
                            nodeList.add((NamedNode)propertyNode.getChildAt(0));
                        }
                    }
                }
            }
        }
        // Scan through Assign Tables projectNames
        NamedNode linkedNode = null, assignTablesNode = null;
        NamedNode propsNode = studyNode.getChildWithName("Properties");
        if (null != propsNode) {
            assignTablesNode = propsNode.getChildWithName("Assign Tables");
            NamedNode graphicsNode = propsNode.getChildWithName("Graphics");
            if (null != graphicsNode) {
                linkedNode = graphicsNode.getChildWithName("Linked");
            }
        }
        if (null != assignTablesNode) {
            Enumeration enu = assignTablesNode.depthFirstEnumeration();
            while (enu.hasMoreElements()) {
                TreeNode aNode = (TreeNode) enu.nextElement();
                if (null != aNode && aNode.getChildCount() >= 1
                    && aNode instanceof NamedNode) { 
                    NamedNode node = (NamedNode)aNode;
                    String type = (String)node.getProperty("type");
                    if (null != type && type.equals("AverageAssignedPeak")) {
                        NamedNode[] valueNodes = node.getPropertiesAsNodes("projectNames");
                        if (null != valueNodes && 0 != valueNodes.length) {
                            for (NamedNode valueNode : valueNodes) {
                                if (null != valueNode) {
                                    Object obj = valueNode.getUserObject();
                                    if (null != obj && obj instanceof String) {
                                        if (((String)obj).startsWith(studyPrefix)) {
                                            nodeList.add(valueNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Scan through graphics projects
        if (null != linkedNode) {
            Enumeration enu = linkedNode.depthFirstEnumeration();
            while (enu.hasMoreElements()) {
                TreeNode aNode = (TreeNode) enu.nextElement();
                if (null != aNode && aNode.getChildCount() >= 1
                    && aNode instanceof NamedNode) { 
                    NamedNode node = (NamedNode)aNode;
                    NamedNode[] valueNodes = node.getPropertiesAsNodes("projects");
                    if (null != valueNodes && 0 != valueNodes.length) {
                        for (NamedNode valueNode : valueNodes) {
                            if (null != valueNode) {
                                Object obj = valueNode.getUserObject();
                                if (null != obj && obj instanceof String
                                        && ((String)obj).startsWith(studyPrefix)) {
                                    nodeList.add(valueNode);
                                }
                            }
                        }
                    }
                    valueNodes = node.getPropertiesAsNodes("activeProjects");
                    if (null != valueNodes && 0 != valueNodes.length) {
                        for (NamedNode valueNode : valueNodes) {
                            if (null != valueNode) {
                                Object obj = valueNode.getUserObject();
                                if (null != obj && obj instanceof String
                                        && ((String)obj).startsWith(studyPrefix))
                                {
                                    nodeList.add(valueNode);
                                }
                            }
                        }
                    }
                    NamedNode windowViewsNode 
                        = node.getChildWithName("windowViews");
                    if (null == windowViewsNode) { continue; }
                    Enumeration enu2 = windowViewsNode.depthFirstEnumeration();
                    while (enu2.hasMoreElements()) {
                        TreeNode aNode2 = (TreeNode) enu2.nextElement();
                        if (null != aNode2 && aNode2.getChildCount() >= 1
                            && aNode2 instanceof NamedNode) { 
                            NamedNode node2 = (NamedNode)aNode2;
                            valueNodes = node2.getPropertiesAsNodes("projects");
                            if (null != valueNodes && 0 != valueNodes.length) {
                                for (NamedNode valueNode : valueNodes) {
                                    if (null != valueNode) {
                                        Object obj = valueNode.getUserObject();
                                        if (null != obj && obj instanceof String
                                                && ((String)obj).startsWith(studyPrefix))
                                        {
                                            nodeList.add(valueNode);
                                        }
                                    }
                                }
                            }
                            valueNodes = node2.getPropertiesAsNodes("activeProjects");
                            if (null != valueNodes && 0 != valueNodes.length) {
                                for (NamedNode valueNode : valueNodes) {
                                    if (null != valueNode) {
                                        Object obj = valueNode.getUserObject();
                                        if (null != obj && obj instanceof String
                                                && ((String)obj).startsWith(studyPrefix))
                                        {
                                            nodeList.add(valueNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } 
        }        
        return nodeList;
    }
    
    /**
     * Collects, in depth-first order, every node in the study that has a non-empty String path
     * property and a child named fileName. Nodes without children are skipped before the property
     * is read.
     */
    @Override
    public List<NamedNode> getNodesWithPath(NamedNode studyNode) {
        if (null == studyNode ) { return new ArrayList<NamedNode>(0); }
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        Enumeration enu = studyNode.depthFirstEnumeration();
        NamedNode node;
        while (enu.hasMoreElements()) {
            TreeNode aNode = (TreeNode) enu.nextElement();
            if (null != aNode && aNode.getChildCount() >= 1
                && aNode instanceof NamedNode)
            { 
                node = (NamedNode)aNode;
                Object obj = node.getProperty("path");
                if (null != obj && obj instanceof String) {
                    String pathName = (String)obj;
                    if (pathName.length() > 0
                            && null != node.getChildWithName("fileName"))
                    {
                        nodeList.add(node);
                    }
                }
            }
        }
        return nodeList;
    }
    
    /**
     * Splits studyName on / and requires the first part to equal this study's name. The result
     * starts with the study, then follows the remaining parts down from Experiments, adding each
     * found node that has no NMR Data File property. For example, S/G/E, where E holds a data
     * file, gives {S, G}. The walk stops at the first missing part.
     */
    @Override
    public NamedNode[] getStudyNodesByDepth(String studyName,NamedNode studyNode)
    {
        if (null == studyName || !isStudyNode(studyNode)) {
            return new NamedNode[0];
        }
        
        String[] projectPath = studyName.split("/");
        if(null == projectPath 
                || null == projectPath[0] 
                || !projectPath[0].equals(studyNode.getName()))
        {
            return new NamedNode[0];
        }
        
        ArrayList<NamedNode> list = new ArrayList<NamedNode>(3);
        list.add(studyNode);
        NamedNode aNode = studyNode.getChildWithName("Experiments");
        for(int i = 1; null != aNode && i < projectPath.length; i++) {
            aNode = aNode.getChildWithName(projectPath[i]);
            if(null != projectPath[i] && null != aNode 
                    && !aNode.hasProperty("NMR Data File"))
            {
                list.add(aNode);
            }
        }
        return list.toArray(new NamedNode[list.size()]);
    }
    
    /**
     * Returns the first child of the first Experiments node found in the file.
     */
    @Override
    public NamedNode getFirstGroupNode(NamedNode fileNode) {
        if (null == fileNode) { return null; }
        NamedNode expsNode = fileNodeToExperimentsNode(fileNode);
        if (null == expsNode) { return null; }
        return (NamedNode)expsNode.getChildAt(0);
    }
    
    /**
     * Uses the first file under Files; getFilesNode may create the missing tree parts first.
     */
    @Override
    public NamedNode getFirstGroupNode() {
        NamedNode filesNode = getFilesNode();
        if (null == filesNode) { return null; }
        NamedNode fileNode = (NamedNode)filesNode.getChildAt(0);
        return getFirstGroupNode(fileNode);
    }
    
    /**
     * Goes up from aNode to its file, then down to the first child of the first group. When a file
     * holds several studies, that experiment need not belong to the same study as aNode.
     */
    @Override
    public NamedNode getFirstExpNode (
            NamedNode aNode
    ) { 
        if (null == aNode) { return null; }
        NamedNode fileNode = getFileNode(aNode);
        if (null == fileNode) { return null; }
        NamedNode expsNode = fileNodeToExperimentsNode(fileNode);
        if (null == expsNode) { return null; }
        NamedNode groupNode = (NamedNode)expsNode.getChildAt(0);
        if (null == groupNode) { return null; }
        return (NamedNode)groupNode.getChildAt(0);
    }
    
    /**
     * projectPath[0] must equal the study name, and the remaining parts are followed child by
     * child from Experiments; any missing part yields null. A path of just the study name returns
     * the Experiments node itself, and S/G returns the group rather than an experiment.
     */
    @Override
    public NamedNode studyNodeToExpNode (
            String[] projectPath, NamedNode studyNode 
    ) { 
        if (null == studyNode || null == projectPath || projectPath.length == 0
                || null == projectPath[0]
                || !projectPath[0].equals(studyNode.getName())
            ) { return null; }
        int i=1;
        NamedNode expNode = studyNode.getChildWithName("Experiments"),
                  testNode = null;
        while (null != expNode && i<projectPath.length) {
            testNode = expNode.getChildWithName(projectPath[i]);
            expNode = testNode;
            ++i;
        }
        return expNode;
    }
    
    /**
     * A project name has the form study/group/.../experiment. When aNode is a study it is used
     * directly. Otherwise the study is found by name under the Studies node of aNode's file, so
     * any node within the file works as the anchor.
     */
    @Override
    public NamedNode getExpNode(
            String projectName, NamedNode aNode 
    ) { 
        if (null == projectName) { 
            return null;
        }
        String[] projectPath = projectName.split("/");
        if (null == projectPath || null == projectPath[0]) {
            return null;
        }
        if (isStudyNode(aNode)) {
            return studyNodeToExpNode(projectPath, aNode);
        }
        NamedNode fileNode = getFileNode(aNode);
        if (null == fileNode || null == projectName) { return null; }
        NamedNode studiesNode = fileNode.getChildWithName("Studies");
        if (null == studiesNode) { return null; }        
        if (null != projectPath && null != projectPath[0]) {
            NamedNode studyNode = studiesNode.getChildWithName(projectPath[0]);
            return studyNodeToExpNode(projectPath, studyNode);
        } else { return null; }    
    }
    
    /**
     * Only the last path part is stripped, using the first prefix in cmprPrefixes order that it
     * starts with. For example, S/G/cmp_E with the prefixes {cmp_} is retried as S/G/E. When the
     * name is found on the first try, or no prefix matches, that first result (or null) stands.
     */
    @Override
    public NamedNode getExpNode (
            String projectName, NamedNode aNode, String[] cmprPrefixes
    ) { 
        // When not found, retry with the experiment name stripped of a matching prefix
        if (null == projectName) { return null; }
        NamedNode expNode = getExpNode(projectName, aNode);
        if (null == expNode && null != cmprPrefixes && 0 != cmprPrefixes.length) {
            String[] projectPath = projectName.split("/");
            String expName = projectPath[projectPath.length-1];
            if (null == expName) { return null; }
            String cmprPrefix = null;
            for (int i=0; null == cmprPrefix && i<cmprPrefixes.length; i++) {
                if (expName.startsWith(cmprPrefixes[i])) { cmprPrefix = cmprPrefixes[i]; }
            }
            if (null == cmprPrefix) { return null; }
            String newExp = expName.substring( cmprPrefix.length() );
            StringBuilder existingProject = new StringBuilder(projectName.length());
            for (int i=0; i<projectPath.length-1; i++) {
                existingProject.append(projectPath[i] +"/");
            }
            existingProject.append(newExp);
            NamedNode existingNode = getExpNode(existingProject.toString(), aNode);
            return existingNode;
        } else {
            return expNode;
        }
    }
    
    /**
     * A file node returns itself. Otherwise the file is the parent of the nearest ancestor named
     * Studies, as located by findParentWithName.
     */
    @Override
    public NamedNode getFileNode(NamedNode aNode) {
        if (null == aNode || isFileNode(aNode)) { return aNode; }
        NamedNode studiesNode = aNode.findParentWithName("Studies");
        if (null != studiesNode) {
            return (NamedNode)studiesNode.getParent();
        }
        return null;
    }
    
    /**
     * Lists the names of the study's property type nodes in child order, leaving out Graphics and
     * nameless entries.
     */
    @Override
    public List<String> getPropertyTypes(NamedNode studyNode) {
        if (null == studyNode) { return new ArrayList<String>(0); }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode || 0 == propertiesNode.getChildCount()) {
            return new ArrayList<String>(0);
        }
        int childCount = propertiesNode.getChildCount();
        ArrayList<String> buff = new ArrayList<String>(childCount);
        MutableTreeNode childNode = null;
        for (int id=0; id<childCount; id++) {
            childNode = (MutableTreeNode)propertiesNode.getChildAt(id);
            String name = null;
            if (null == childNode || !(childNode instanceof NamedNode)
                    || null == (name = ((NamedNode)childNode).getName())
                    || name.equals("Graphics") || name.length() <= 0) { continue; }
            buff.add(name);
        }
        return buff;
    }
    
    @Override
    public NamedNode studyNodeToPropertiesNode(NamedNode studyNode,
                                               String propertyType) {
        if (null == studyNode || null == propertyType) { return null; }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) { return null; }
        return propertiesNode.getChildWithName(propertyType);
    }
    
    /**
     * If the node already is Properties/<propertyType>, it is returned as it is. Otherwise the
     * path is searched from the node upward for an entry whose string form is Experiments, and the
     * node just above it is taken as the study. A node outside any study gives null through
     * studyNodeToPropertiesNode.
     */
    @Override
    public NamedNode expNodeToPropertiesNode(NamedNode treeNode,
                                             String propertyType) {
        if (null == treeNode || null == propertyType) { return null; }
        NamedNode parent = (NamedNode)treeNode.getParent();
        if ( null != parent 
                && "Properties".equals(parent.getName())
                && propertyType.equals(treeNode.getName())) {
            return treeNode;
        }
        NamedNode studyNode = null;
        TreeNode[] pathToNode =  treeNode.getPath();
        int depth=pathToNode.length-1;
        while (depth>0 && null == studyNode) {
            if ("Experiments".equals(pathToNode[depth].toString()) && depth>0
                    && pathToNode[depth-1] instanceof NamedNode) {
                studyNode = (NamedNode)(pathToNode[depth-1]);
            }
            --depth;
        }
        return studyNodeToPropertiesNode(studyNode, propertyType);
    }  
    
    /**
     * Maps a plural property type to the child name used inside experiments, with Graphics mapping
     * to Linked. expTypeNameToPropertyTypeName below is its exact inverse, so the two tables must
     * be edited together. Unknown names give null.
     */
    @Override
    public String propertyTypeNameToExpTypeName(String propertyType) {
        if ("Molecules".equals(propertyType)) {
            return "Molecule";
        } else if ("Assign Tables".equals(propertyType)) {
            return "Assign Table";
        } else if ("Gamma2 Tables".equals(propertyType)) {
            return "Gamma2 Table";
        } else if ("DeltaRate Tables".equals(propertyType)) {
            return "DeltaRate Table";
        } else if ("Rate Tables".equals(propertyType)) {
            return "Rate Table";
        } else if ("Coupling Tables".equals(propertyType)) {
            return "Coupling Table";
        } else if ("Exp Series Tables".equals(propertyType)) {
            return "Exp Series Table";
        } else if ("Structures".equals(propertyType)) {
            return "Structure";
        } else if ("Graphics".equals(propertyType)) {
            return    "Linked";
        } else {
            return null;
        }
    }
    
    /**
     * Inverse of the mapping above; unknown names give null.
     */
    @Override
    public String expTypeNameToPropertyTypeName(String expTypeName) {
        if ("Molecule".equals(expTypeName)) {
            return "Molecules";
        } else if ("Assign Table".equals(expTypeName)) {
            return "Assign Tables";
        } else if ("Gamma2 Table".equals(expTypeName)) {
            return "Gamma2 Tables";
        } else if ("DeltaRate Table".equals(expTypeName)) {
            return "DeltaRate Tables";
        } else if ("Rate Table".equals(expTypeName)) {
            return "Rate Tables";
        } else if ("Coupling Table".equals(expTypeName)) {
            return "Coupling Tables";
        } else if ("Exp Series Table".equals(expTypeName)) {
            return "Exp Series Tables";
        } else if ("Structure".equals(expTypeName)) {
            return "Structures";
        } else if ("Linked".equals(expTypeName)) {
            return "Graphics";
        } else {
            return null;
        }
    }
    
    /**
     * isStudyNode guarantees a Properties child, so it is dereferenced here without a null check.
     */
    @Override
    public NamedNode getPropertyNode(String propertyName,String propertyType,
                                     NamedNode studyNode) {
        if (!isStudyNode(studyNode)) { return null; }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        NamedNode propTypeNode = propertiesNode.getChildWithName(propertyType);
        if (null == propTypeNode) { return null; }
        return propTypeNode.getChildWithName(propertyName);
    }
    
    /**
     * Adds a property named propertyName under Properties/<propertyType> and creates the type node
     * if needed. A name already present throws DuplicatePropertyException, so an existing entry is
     * never replaced. A supplied newNode is renamed to propertyName before it is appended; with
     * none, an empty ParentNode_V1 is created. A null argument or a non-study node gives null.
     */
    @Override
    protected NamedNode addPropertyImpl(
            String propertyName, NamedNode newNode, 
            String propertyType,  NamedNode studyNode
    ) {
        if (null == propertyName || null == propertyType || null == studyNode) {
            return null;
        }
        if (!isStudyNode(studyNode)) { return null; }
        if ( null != getPropertyNode(propertyName, propertyType, 
                                     studyNode ) ) {
            throw new DuplicatePropertyException("propertyType: "+ propertyType
                +";  propertyName: "+propertyName+";  studyName: "+studyNode.getName());
        }
        NamedNode propertiesNode =
            studyNode.getChildWithName("Properties");
        NamedNode propTypeNode = 
            propertiesNode.getChildWithName(propertyType);
        if (null == propTypeNode) {
            propTypeNode =
                propertiesNode.createNamedNode(this, propertyType,
                                               ParentNode_V1.class);
        }
        if (null != newNode) {
            newNode.setName(propertyName);
            propTypeNode.appendNode(this, newNode);
        } else {
            newNode = propTypeNode.createNamedNode(this, propertyName, 
                                                   ParentNode_V1.class);
        }
        return newNode;
    }
    
    /**
     * Looks up Properties/<tableTypeName>/<tableName> directly, without checking that
     * tableTypeName is one of the table types.
     */
    @Override
    public NamedNode getTableNode (
            String tableTypeName, String tableName, NamedNode studyNode
    ) { 
        if ( !isStudyNode(studyNode) ) { return null; }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) { return null; }
        NamedNode tableTypeNode = propertiesNode.getChildWithName(tableTypeName);
        if (null == tableTypeNode) { return null; }
        return tableTypeNode.getChildWithName(tableName);
    }
    
    /**
     * Every type in TABLE_TYPES is tried and the first hit is kept. A second hit ends the search
     * with null, so a name resolves only when exactly one table type holds it.
     */
    @Override
    public NamedNode getTableNode(String tableName, NamedNode studyNode) {
        // Returns null when the table name is found under more than one table type
        if ( !isStudyNode(studyNode) ) { return null; }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) { return null; }
        NamedNode found = null, tableNode = null;
        for (String tableTypeName : TABLE_TYPES) {
            found = getTableNode( tableTypeName, tableName, studyNode );
            if (null == found) { continue; }
            if (null != tableNode) { return null; }
            tableNode = found;
        }
        return tableNode;
    }
   
    /**
     * Returns Properties/Graphics/Linked of the study, the parent of every linked group, or null
     * when any step is missing.
     */
    @Override
    public NamedNode getLinkedNode(NamedNode studyNode) {
        if ( !isStudyNode(studyNode) ) { return null; }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) { return null; }
        NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
        if (null == graphicsNode) { return null; }
        return graphicsNode.getChildWithName("Linked");
    }
   
    @Override
    public NamedNode getLinkedNode(String linkedName, NamedNode studyNode) {
        if ( null == linkedName || !isStudyNode(studyNode) ) { return null; }
        NamedNode linkedParent = getLinkedNode(studyNode);
        if (null == linkedParent) { return null; }
        return linkedParent.getChildWithName(linkedName);
    }
    
    /**
     * Creates any missing Properties, Graphics and Linked containers before adding the group, and
     * throws DuplicatePropertyException when a linked group with that name already exists. As in
     * addPropertyImpl, a supplied node is renamed and appended; otherwise a new empty node is
     * made.
     */
    @Override
    protected NamedNode addLinkedImpl(String linkedName, NamedNode linkedNode, 
                                      NamedNode studyNode) { 
        if ( null == linkedName || null == studyNode ) { return null; }
        if ( !isStudyNode(studyNode) ) { return null; }
        if ( null != getLinkedNode(linkedName, studyNode ) ) {
            throw new DuplicatePropertyException("linkedName: "+ linkedName
                +";  studyName: "+studyNode.getName());
        }
        NamedNode linkedParent = getLinkedNode(studyNode);
        if (null == linkedParent) {
            NamedNode propertiesNode = studyNode.getChildWithName("Properties");
            if (null == propertiesNode) { propertiesNode 
                = studyNode.createNamedNode(this, "Properties", ParentNode_V1.class); }
            NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
            if (null == graphicsNode) { graphicsNode
                = propertiesNode.createNamedNode(this, "Graphics", ParentNode_V1.class); }
            linkedParent = graphicsNode.getChildWithName("Linked");
            if (null == linkedParent) { linkedParent
                = graphicsNode.createNamedNode(this, "Linked", ParentNode_V1.class); }            
        }
        if (null != linkedNode) {
            linkedNode.setName(linkedName);
            linkedParent.appendNode(this, linkedNode);
        } else {
            linkedNode = linkedParent.createNamedNode(this, linkedName,
                                                      ParentNode_V1.class);
        }
        return linkedNode; 
    }
    
    /**
     * Project names have the form study/group/.../experiment. A name that already resolves throws
     * DuplicateProjectException, and a study with no Studies ancestor throws
     * MissingTreeNodeException.
     */
    @Override
    protected NamedNode addProjectImpl(String projectName, NamedNode newNode,
                                       NamedNode studyNode) {
        if (null == projectName || null == studyNode) { return null; }
        if (!isStudyNode(studyNode)) { return null; }
        if  (null != getExpNode(projectName, studyNode) )   {
            throw new DuplicateProjectException(";  projectName: "+ projectName
                +";  studyName: "+studyNode.getName());
        }
        // The first part names a study under the Studies node above studyNode, so a project can be
        // added to a sibling study. A missing study is created with a Properties node holding
        // empty Molecules, Assign Tables, Structures and Graphics entries, and its Experiments
        // node is created just below.
        NamedNode studiesNode = studyNode.findParentWithName("Studies");
        if (null == studiesNode) { 
            throw new MissingTreeNodeException("No parent 'Studies"
                +"' from node: "+ studyNode.getTreePath().toString());
        }
        String[] projectPath = projectName.split("/");
        if (null == projectPath || null == projectPath[0]) { return null; }
        NamedNode expNode = studiesNode.getChildWithName(projectPath[0]),
                  aNode = null;
        if (null == expNode) {
            expNode = studiesNode.createNamedNode(this, projectPath[0], 
                                                  ParentNode_V1.class);
            NamedNode props = expNode.createNamedNode(this, "Properties", 
                                                      ParentNode_V1.class);
            props.createNamedNode(this, "Molecules", ParentNode_V1.class);
            props.createNamedNode(this, "Assign Tables", ParentNode_V1.class);
            props.createNamedNode(this, "Structures", ParentNode_V1.class); 
            props.createNamedNode(this, "Graphics", ParentNode_V1.class);
        }
        aNode = expNode.getChildWithName("Experiments");
        if (null == aNode) { 
            aNode = expNode.createNamedNode(this, "Experiments", ParentNode_V1.class);
        } 
        expNode = aNode;
        // Intermediate parts are created as needed. For S/G/E, expID is 2, the loop runs once for
        // G, and E is attached under G. For S/E, expID is 1, the loop does not run, and E goes
        // straight under Experiments.
        int i = 1, expID = projectPath.length - 1;
        for (; null != expNode && i<expID; expNode=aNode, i++) {
            aNode = expNode.getChildWithName( projectPath[i] );
            if (null == aNode) { 
                aNode = expNode.createNamedNode(this, projectPath[i],
                                                ParentNode_V1.class);
            }
        }
        // Any child already holding the final name is cleared before the supplied node is renamed
        // and appended. Without a supplied node, a new empty node is created.
        if (null != newNode) {
            expNode.clearProperty(this, projectPath[expID]);
            newNode.setName(projectPath[expID]);
            expNode.appendNode(this, newNode);
        } else {
            newNode = expNode.createNamedNode(this, projectPath[expID],
                                              ParentNode_V1.class);
        }
        return newNode;
    }
    
    /**
     * Only detaches the node and returns it. propertyType is not consulted, and references to the
     * property elsewhere in the study are left in place.
     */
    @Override
    protected NamedNode deletePropertyImpl (
            NamedNode propertyNode, String propertyType, NamedNode studyNode
    ) { 
        // Delete the propertyNode from the studyNode
        if (null == propertyNode || null == studyNode) { return null; }
        propertyNode.removeFromParent(this);
        return propertyNode;
    }
    
    /**
     * The project name is computed before anything is removed, because getProjectName walks the
     * node's path to the root, and detaching would cut that path. Every value node that names the
     * project, as found by getValueNodesForProject, is removed first, then the experiment itself.
     * A node without a project name is left untouched, and null is returned.
     */
    @Override
    protected NamedNode deleteProjectImpl(NamedNode expNode, 
                                          NamedNode studyNode) {
        if(null == expNode 
                || null == studyNode) 
        {
            return null;
        }
        
        String name = getProjectName(expNode);
        if(null == name || name.equals("<Undefined>")) {
            return null;
        }
        
        List<NamedNode> nodeList = getValueNodesForProject(name, studyNode);
        for(NamedNode node : nodeList) {
            node.removeFromParent(this);
        }
        
        expNode.removeFromParent(this);
        return expNode;
    }
    
    /**
     * A node carrying NMR Data File, Peak-Pick or Contours is handled as a single experiment
     * through deleteProjectImpl. Any other node removes its whole file node from the tree and
     * deletes the matching .xipp file on disk. The result of File.delete is not checked, and the
     * returned node is the file node, not the study.
     */
    @Override
    protected NamedNode deleteStudyImpl(NamedNode studyNode) {
        if(null == studyNode) {
            return null;
        }
        
        if(studyNode.hasProperty("NMR Data File")
                || studyNode.hasProperty("Peak-Pick")
                || studyNode.hasProperty("Contours"))
        {
            return deleteProjectImpl(studyNode, getRootStudyNode(studyNode));
        } else {
            File file = null;
            NamedNode fileNode = getFileNode(studyNode);
            if(null != fileNode) {
                String fileName = null;
                String nodeName = fileNode.getName();

                // A node named f becomes f.xipp, and f.xipp stays as it is. The file is placed in
                // the directory from the file node's path metadata, or resolved against the
                // working directory when that metadata is absent.
                String path = (String)fileNode.getMetaData("path");
                if (null != nodeName && 0 != nodeName.length()) {
                    if (nodeName.endsWith(".xipp")) {
                        fileName = nodeName;
                    } else {
                        fileName = nodeName + ".xipp";
                    }
                }
                if (null != fileName) {
                    if (null != path) {
                        file = new File( path, fileName );
                    } else {
                        file = new File( fileName );}
                }
                fileNode.removeFromParent(this);
            }
            if(null != file) {
                file.delete();
            }
            
            return fileNode;
        }
    }

    /**
     * Returns the parent of expNode, without checking that expNode is an experiment.
     */
    @Override
    public NamedNode expNodeToGroupNode(NamedNode expNode) {
        if (null == expNode) { return null; }
        return (NamedNode)expNode.getParent();
    }
    
    /**
     * Returns Experiments/<groupName> in the study, or null when either is missing.
     */
    @Override
    public NamedNode getGroupNode(String groupName, NamedNode studyNode) {
        if ( null == groupName || null == studyNode ) { return null; }
        NamedNode experimentsNode = studyNode.getChildWithName("Experiments");
        if (null == experimentsNode) { return null; } 
        return experimentsNode.getChildWithName(groupName);
    }
    
    /**
     * Resolves an experiment's reference to a shared property. For propertyType Molecules, the
     * experiment's Molecule child names an entry, say ubq, and the result is the study's
     * Properties/Molecules/ubq. Returns null if either part is missing.
     */
    @Override
    public NamedNode expNodeToPropertyNode(NamedNode expNode,
                                           String propertyType) {
        if ( null == expNode || null == propertyType ) { return null; }
        NamedNode propertyTypeNode = expNodeToPropertiesNode(expNode, propertyType);
        if (null == propertyTypeNode) { return null; }
        String propertyName = expNameToPropertyName(expNode, propertyType);
        return propertyTypeNode.getChildWithName(propertyName);
    }

    /**
     * Reads the name property of the experiment's child for the singular type, for example
     * Molecule for Molecules. Returns null if the type is unknown or the child is missing.
     */
    @Override
    public String expNameToPropertyName(NamedNode expNode,
                                        String propertyType) {
        if (null == expNode || null == propertyType) { return null; }
        String expPropertyType = propertyTypeNameToExpTypeName(propertyType);
        if (null == expPropertyType) { return null; }
        NamedNode propertyNode = expNode.getChildWithName(expPropertyType); 
        if (null == propertyNode) { return null; }
        return (String)propertyNode.getProperty("name");        
    }

    @Override
    public NamedNode propNodeToPropertyTypeNode(NamedNode propNode) {
        if (null == propNode) { return null; }
        return (NamedNode) propNode.getParent();
    }
        
    /**
     * Uses the first study of the first file. Unlike the plain lookups, it creates Properties and
     * the type node when they are missing, so the result is non-null whenever such a study exists.
     */
    @Override
    public NamedNode getFirstPropertyTypeNode(String entityTypeName) {
        if ( null == entityTypeName ) { return null; }
        NamedNode filesNode = getFilesNode();
        if (null == filesNode) { return null; }
        NamedNode fileNode = (NamedNode)filesNode.getChildAt(0);
        if (null == fileNode) { return null; }
        NamedNode studyNode = fileNodeToStudyNode(fileNode);
        if (null == studyNode) { return null; }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) { 
            propertiesNode =studyNode.createNamedNode(this, "Properties",ParentNode_V1.class);
        }
        NamedNode typeNode = propertiesNode.getChildWithName(entityTypeName);
        if (null == typeNode) { 
            typeNode = propertiesNode.createNamedNode(this, entityTypeName,ParentNode_V1.class);
        }
        return typeNode;
    }
    
    /**
     * Studies types are built by EntityViaPy.createStudiesByFile from the subtype alone. Every
     * other type needs a defaults entry at Defaults/xipp/<entityType>/<subType> whose
     * entityNodePyClass property names the class to build, and the new node is tagged with the
     * subtype as type metadata. Until initDefaults has run, this returns null for every
     * non-Studies type.
     */
    @Override
    public NamedNode createEntity (
            String nodeName, String entityType, String subType
    ) {
        if (null == entityType || null == subType) { return null; }
        if (entityType.startsWith("Studies")) {
            return EntityViaPy.createStudiesByFile(nodeName, subType, this);
        }
        NamedNode defaultNode = getDefaultsSubType(entityType,  subType);
        if (null == defaultNode) { return null; }
        String entityClassName = (String)defaultNode.getProperty("entityNodePyClass");
        if (null == entityClassName) { return null; }
        NamedNode entityNode = EntityViaPy.createEntityNode(nodeName, entityClassName);
        if (null != entityNode) {
            entityNode.putMetaData("type", subType);
        }
        return entityNode;
    }

}
