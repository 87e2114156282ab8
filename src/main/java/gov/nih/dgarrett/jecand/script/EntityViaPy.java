/*
 * Builds, reads, writes and shows study trees made of NamedNode objects. Study skeletons are
 * Python classes, named in the model's "Studies" defaults, that InterpreterFactory turns into Java
 * nodes. Single-experiment studies are derived either from a data file read through FDRealFile or
 * from one experiment of an existing study, copying the properties it uses. Studies persist as XML
 * through one shared XStream set up at class load; the read and write pair uses the ".xipp" suffix
 * and the "path" and "fileName" metadata. showStudy backs up a study and hands its tree to
 * InterpreterFactory, and the window helpers map Python frame objects back to AWT windows.
 */
package gov.nih.dgarrett.jecand.script;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import gov.nih.dgarrett.jecand.actions.JarBackup;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.ListPropertyNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.MapPropertyNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.MapSKeyConverter;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.SinglePropertyNode_V1;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.WithStudy;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

import org.python.core.PyObject;

public class EntityViaPy {
    

    /**
     * Built once at class load by initXStream and shared by every read and write here.
     * createFromXML warns and persistToXML skips writing when it is null.
     */
    protected static XStream xstream = initXStream();

    /**
     * Assigned as a side effect of initXStream, which runs from the initializer of xstream above.
     * This field has no initializer of its own, so that assignment is not overwritten afterwards.
     */
    protected static Converter bamConverter;
    
    public static MapSKeyConverter mapSKeyConverter = new MapSKeyConverter();
    
    
    /**
     * Applies XStream's default security and also permits types under the gov.nih.dgarrett package
     * tree. It then gives each tree node class a short element name and its own converter, so
     * study files use those names. The BackboneAssignMap converter instance is kept in
     * bamConverter so setStudy can reach the same registered object later.
     */
    protected static XStream initXStream() {
        final XStream xstream = new XStream(new DomDriver());
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] { "gov.nih.dgarrett.**" });
        xstream.alias("ParentNode_V1", ParentNode_V1.class);
        xstream.registerConverter(new ParentNode_V1.XMLConverter());
        xstream.alias("SinglePropertyNode_V1", SinglePropertyNode_V1.class);
        xstream.registerConverter(new SinglePropertyNode_V1.XMLConverter());
        xstream.alias("ListPropertyNode_V1", ListPropertyNode_V1.class);
        xstream.registerConverter(new ListPropertyNode_V1.XMLConverter());
        xstream.alias("MapPropertyNode_V1", MapPropertyNode_V1.class);
        xstream.registerConverter(new MapPropertyNode_V1.XMLConverter());

        
        
        xstream.alias("BackboneAssignMap", BackboneAssignMap.class);
        bamConverter = new BackboneAssignMap.XMLConverter();
        xstream.registerConverter(bamConverter);

        return xstream;
    }
    
    
    /**
     * Keys are kept as they are. Each value becomes an AWT Window by taking the object's "frame"
     * value through InterpreterFactory.get and converting that with InterpreterFactory.toJava.
     */
    public static HashMap<String, Window> getWindowsMap(HashMap<String, PyObject> framesPy) {

        final HashMap<String, Window> windows = new HashMap();

        /*
         * Get Frames map and convert to Windows
         */
        for (final String frameName : framesPy.keySet()) {

            /*
             * Convert the frame back to a AWT object
             */
            final PyObject framePyObj = framesPy.get(frameName);
            final PyObject pyObj = InterpreterFactory.get("frame", framePyObj);
            final Window aWindow = (Window) InterpreterFactory
                    .toJava(Window.class, pyObj);

            windows.put(frameName, aWindow);
        }

        return windows;
    }

    
    /**
     * Returns the study node's "framesPyMap" property as stored. Only a null node yields a new
     * empty map.
     */
    public static HashMap<String, PyObject> getFramesPyMap(NamedNode activeStudyNode) {

        if (null == activeStudyNode) {
            return new HashMap(0);
        }
        
        final HashMap<String, PyObject> framesPy = activeStudyNode
                .getPropertyMap("framesPyMap");

        return framesPy;
    }

    

    
    /**
     * Combines the two methods above: it reads "framesPyMap" and converts each frame to a Window.
     * A null node gives an empty map without touching the property.
     */
    public static HashMap<String, Window> getWindowsMap(NamedNode activeStudyNode) {

        if (null == activeStudyNode) {
            return new HashMap(0);
        }

        /*
         * Get Frames map
         */
        final HashMap<String, PyObject> framesPy = getFramesPyMap(activeStudyNode);

        return getWindowsMap(framesPy);
    }

    

    /**
     * Does nothing unless both arguments are given and the model accepts the file's study node.
     * The steps run in order: back up with JarBackup, build a JTree rooted at the file node,
     * select the Experiments node, and store the tree and start node in ObjectCache.
     * InterpreterFactory then creates the study objects with windows that dispose on close.
     */
    public static void showStudy(NamedNode fileNode, MasterModel masterModel){
    
        if( null == fileNode  ||  null == masterModel){
            return;
        }
        
        
        NamedNode studyNode = masterModel.fileNodeToStudyNode(fileNode);
        
        if(! masterModel.checkValidStudyPanel(studyNode)){
            return;
        }
        
        
        final  JarBackup jarBackup = new JarBackup();
        
        /*
         * JarBackup arguments
         */
    
        jarBackup.setFileNode(fileNode);
        jarBackup.setUseRelative(true);
        jarBackup.setUseCommonBase(true);
        ActionEvent actionEvent = new ActionEvent(fileNode, ActionEvent.ACTION_PERFORMED, "S");
    
        // The backup runs synchronously with the file node as event source, before any study
        // objects are created.
        jarBackup.actionPerformed(actionEvent);
        
        final JTree jTree = new JTree(fileNode);
        
        
        NamedNode startNode = masterModel.fileNodeToExperimentsNode(fileNode);
        
        NamedNode experimentsNode = null;
    
        if (null != fileNode) {
            experimentsNode = masterModel.fileNodeToExperimentsNode(fileNode);
            
            if( null != experimentsNode){
                startNode = experimentsNode;
            }
        }
        
        if(null == startNode ){
            return;
        }
        
        TreePath treePath = AbstractNode.getTreePath(startNode );
        jTree.setSelectionPath(treePath);
        
        
        ObjectCache.setPropertyTree(jTree);
        ObjectCache.setStartNode(startNode);
        
        final int closeOperation = WindowConstants.DISPOSE_ON_CLOSE;
    
        // Names come from the file node's metadata. Without a "fileName" entry the node's own name
        // is used, while a missing "path" stays null.
        String studyFilePath = null;
        if( fileNode.hasMetaData("path")){
        	studyFilePath = (String) fileNode.getMetaData("path");
        }
        	
        String studyFileName = null;
        if( fileNode.hasMetaData("fileName")){
        	studyFileName = (String) fileNode.getMetaData("fileName");
        }
        
        if( null == studyFileName){
        	studyFileName = fileNode.getName(); 
        }
        	
        
        InterpreterFactory.createStudyObjects(jTree, fileNode , closeOperation, 
        		studyFilePath, studyFileName, "Main");
        
    }
    
    
    /**
     * Makes a new study that holds a copy of one experiment of an existing study. It reads the
     * data file from the experiment's "NMR Data File" child and builds a fresh single-experiment
     * study from it. It then swaps the template experiment for a clone of expNode and copies every
     * property and linked group the clone's children refer to. A null experiment gives null.
     */
    public static NamedNode createSingleExpFileNode(NamedNode expNode, MasterModel masterModel) throws FileNotFoundException{
        
        NamedNode fileNode = null;
        
        if(null == expNode   ){
            return fileNode;
        }
        
        NamedNode nmrDataNode = expNode.getChildWithName("NMR Data File");
        
        String path = (String) nmrDataNode.getProperty("path");
        String fileName = (String) nmrDataNode.getProperty("fileName");
        
        fileNode = createSingleExpFileNode(path, fileName, masterModel);

        // The new study carries the folder and file name of the study it comes from, so showing
        // it records it as a shown study and its backups hold that study's file. It is shown as
        // that study's experiment (InterpreterFactory.getStudyFullName), apart from the study.
        NamedNode fromFileNode = masterModel.getFileNode(expNode);
        // The new study takes the source study's "path" and "fileName" metadata plus the
        // experiment's name.
        fileNode.putMetaData("path", fromFileNode.getMetaData("path"));
        fileNode.putMetaData("fileName", fromFileNode.getMetaData("fileName"));
        fileNode.putMetaData("experimentName", expNode.getName());
    
        // The template's first experiment is removed and the clone is appended under the same
        // parent, so the new study holds the copy in its place.
        NamedNode aNode = masterModel.getFirstExpNode(fileNode);
        NamedNode parent = (NamedNode) aNode.getParent();
        
        aNode.removeFromParent(null);
        
        NamedNode expClone = (NamedNode) expNode.clone();
        
        parent.appendNode(null, expClone);
        
        
        // The clone's root study is looked up only after the clone is appended. That makes
        // studyClone the new study rather than the source.
        NamedNode studyNode = masterModel.getRootStudyNode(expNode);
        NamedNode studyClone = masterModel.getRootStudyNode(expClone);
        aNode = null;
        
        
        
        String expTypeName;
        String propTypeName;
        String propName;
        NamedNode propClone;
        NamedNode propNode;
        
        // Each child of the cloned experiment names an experiment type and carries a "name"
        // property. The type maps to a property type, and the name selects the property in the
        // source study. Children that are not NamedNodes, or that lack a mapped type or a name,
        // are skipped.
        Enumeration enu = expClone.children();
        
        while(enu.hasMoreElements() ){
            Object obj = enu.nextElement();
            
            if( null == obj ||  !(obj instanceof NamedNode)){
                continue;
            }
            
            aNode = (NamedNode) obj;
            
            expTypeName = aNode.getName();
            
           propTypeName = masterModel.expTypeNameToPropertyTypeName(expTypeName);
           propName = (String) aNode.getProperty("name");
           
           if(null == propTypeName  ||  null == propName ){
               continue;
               
           }
           
           propClone = null;
           
           // Linked groups are found by name alone and added with addLinked. Other types are found
           // by name and property type and added with addProperty. A name missing from the source
           // study adds nothing.
           if( "Linked".equals(expTypeName)){
               
               propNode = masterModel.getLinkedNode(propName, studyNode);
               
               if(null != propNode){
                propClone = (NamedNode) propNode.clone();
               
                // The template study may already hold a linked group of this name (e.g. the one
                // of a single-experiment study); the experiment's own group replaces it.
                NamedNode templateLinked = masterModel.getLinkedNode(propName, studyClone);
                if(null != templateLinked){
                    templateLinked.removeFromParent();
                }
                masterModel.addLinked(propName, propClone, studyClone);
               }
               
           }else{
               propNode = masterModel.getPropertyNode(propName, propTypeName,  studyNode);
               
              if(null != propNode){
                propClone = (NamedNode) propNode.clone();
                masterModel.addProperty(propName, propClone,  propTypeName, studyClone);
              }
           }
        }
            
        
        return fileNode;
     }
    
    
    /**
     * Ensures expNode has "NMR Data File" and "Peak-Pick" children, creating any that are absent
     * from the node's parent class. It points them at the data file and at an .ASG file named
     * after it. Returns the file's dimension count, or 0 when expNode or pipeFileName is null. A
     * null pipePath is stored as ".".
     */
    public static int  createDefaultExpProperties(NamedNode expNode,  String pipePath, String pipeFileName, MasterModel masterModel) throws FileNotFoundException{
               
        if(null == expNode   ||  null == pipeFileName){
            return 0;
        }

        
   
        NamedNode dataFileNode = expNode.getChildWithName("NMR Data File");
        
        if(null == dataFileNode ){
            dataFileNode = expNode.createNamedNode(masterModel, "NMR Data File", expNode.getParentNodeClass(), false);
        }
        
        dataFileNode.setProperty(null, "fileName", pipeFileName);
        
        if(null != pipePath){
            dataFileNode.setProperty(null, "path", pipePath);
        }else{
            dataFileNode.setProperty(null, "path", ".");
        }
        
        // The data file is opened to learn its dimension count and the path, file name and prefix
        // it reports.
        final FDRealFile fdFile = new FDRealFile(pipePath, pipeFileName);
        
        NamedNode peakPickNode = expNode.getChildWithName("Peak-Pick");
        
        if( null == peakPickNode ){
            peakPickNode = expNode.createNamedNode(masterModel,"Peak-Pick", expNode.getParentNodeClass(), false);
        }
        
        int dimCount = 0;
        
        if( null != fdFile){
            dimCount = fdFile.getDimCount();
            
            String pathName = fdFile.getPath();
            String fileName = fdFile.getFileName();
            
            // Strips a leading folder from the reported file name. For example, path "/data" and
            // name "/data/hsqc.ft2" give "hsqc.ft2". A path of one character or less is never
            // stripped.
            if(null != fileName && null != pathName && pathName.length() > 1  &&  fileName.startsWith(pathName)){
                
                if( pathName.endsWith("/")){
                    fileName = fileName.substring(pathName.length());
                }else{
                    fileName = fileName.substring(pathName.length() + 1);
                }
            }
            final String prefixName = fdFile.getPrefixName();
            
            String asgFileName = null;
            
            
            
            
            // With a prefix, the .ASG name comes from its last name element, so "/data/hsqc" gives
            // "hsqc.ASG". Otherwise the file name loses a four-character ".ft3", ".DAT" or ".ft2"
            // suffix ("hsqc.ft2" gives "hsqc.ASG"); other names just get ".ASG" appended. With
            // neither a prefix nor a name it is "peakPick.ASG".
            if(null != prefixName){
                
                File aFile = new File(prefixName);
                
                if(null != aFile)
                   asgFileName = aFile.getName() + ".ASG";
                else{
                   asgFileName = prefixName + ".ASG";
                }
            }else if(null != fileName){
                
                if(fileName.endsWith(".ft3") || fileName.endsWith(".DAT") || fileName.endsWith(".ft2") ){
                    
                    asgFileName = fileName.substring(0, fileName.length()-4) + ".ASG";
                }else{
                   asgFileName = fileName + ".ASG";
                }
            }else{
                
                asgFileName = "peakPick.ASG";
            }
            peakPickNode.setProperty(null, "fileName", asgFileName);
            
            // The peak-pick file goes in the data file's reported folder, or "." when none is
            // reported.
            if(null != pathName){
                peakPickNode.setProperty(null, "path", pathName);
            }else{
                peakPickNode.setProperty(null, "path", ".");
            }
        }
        
        return dimCount;
        
        
     }

        /**
         * Builds a study from the "1" subtype of the "Studies" defaults and fills its first
         * experiment from the data file. When the file has dimensions and an "Assigner" child
         * exists, it sets up a generic assigner for that many axes. Returns null when the name is
         * null, the template cannot be built, or the template has no experiment.
         */
        public static NamedNode createSingleExpFileNode(String pipePath, String pipeFileName, MasterModel masterModel) throws FileNotFoundException{
    
        if(null == pipeFileName ){
            return null;
        }
        
        final String subType = "1";
        
        final NamedNode pipeFileNode =
               createStudiesByFile( (String) null, subType, masterModel );
         
        
        if(null == pipeFileNode   ){
            return null;
        }
        
        final NamedNode dataNode = masterModel.getFirstExpNode(pipeFileNode );
        
        if(null == dataNode){ 
            return null;
        }

        
        final int dimCount = createDefaultExpProperties(dataNode, pipePath, pipeFileName, masterModel);
  
        
        
        final NamedNode assignerNode = dataNode.getChildWithName("Assigner");
        
        
        if(dimCount > 0  &&  null != assignerNode){
            assignerNode.setProperty(null, "useAssignments", Boolean.FALSE);
            
            // For example, a three-dimensional file gives type "Generic_3D" and the first three
            // entries of AxisConstants.shortName as axis order. Each axis gets format "%7.4f" and
            // error range 0.3. shortName must hold at least dimCount entries.
            String assignType = String.format("Generic_%1dD", dimCount);
            
            assignerNode.putMetaData("type", assignType);
            
            String [] axisOrder = new String[dimCount];
            final HashMap<String, Object> axisFormat = new HashMap<String, Object>();
            HashMap<String, Object> errorRange = new HashMap<String, Object>();
            
            for(int axis=0;  axis < dimCount; axis++){
                axisOrder[axis] = AxisConstants.shortName[axis];
                
                axisFormat.put(axisOrder[axis], "%7.4f");
                errorRange.put(axisOrder[axis], 0.3);
            }
            
            assignerNode.setProperty(null, "linkedProject", (String) null);
            assignerNode.setProperty(null, "axisOrder", axisOrder);
            assignerNode.setProperty(null, "errorRange", errorRange);
            
            
            // Plane and table axes are both set to X and Y whatever the dimension count.
            final String [] axisOnPlane = { "X", "Y"};
            
            assignerNode.setProperty(null, "axisOnPlane",  axisOnPlane);
            assignerNode.setProperty(null, "axisOnTable",  axisOnPlane);
            assignerNode.setProperty(null, "axisFormatString", axisFormat);
        }
  
       
            
            

        return pipeFileNode;
    }
    
    
    /**
     * A null object name defaults to "entityNode". The node is renamed to the file name without
     * its folder and with every ".py" removed, e.g. "/data/study.py" becomes "study".
     */
    public static NamedNode createNodeFromPython(String pythonFileName,
            String pyObjectName) {

        if (null == pythonFileName) {
            return null;
        }
        
        if(null == pyObjectName){
            pyObjectName = "entityNode";
        }
        
        final NamedNode aNode = (NamedNode) InterpreterFactory
                .createJavaFromPythonFile(pythonFileName, pyObjectName,
                        NamedNode.class, "Main");

        if (null != aNode) {
            // Like a study read from a file, the node carries the .py file's folder and name, so
            // showing it records it as a shown study and its backups hold that file.
            File pythonFile = new File(pythonFileName).getAbsoluteFile();
            String javaObjectName = pythonFile.getName().replace(".py", "");
            aNode.setName(javaObjectName);
            // The folder comes from the absolute form, so a relative name such as "study.py"
            // records the working directory as its path.
            aNode.putMetaData("path", pythonFile.getParent());
            aNode.putMetaData("fileName", pythonFile.getName());
        }

        return aNode;
    }
    
    
    /**
     * Instantiates the named Python class through InterpreterFactory under the object name
     * "entityNode", passing nodeName, and returns it as a NamedNode. createStudiesByFile builds
     * its study, experiments and properties templates this way.
     */
    public static NamedNode createEntityNode(String nodeName, String entityNodePyClass) {

        final NamedNode aNode = (NamedNode) InterpreterFactory
                .createJavaFromPython(entityNodePyClass, "entityNode",
                        NamedNode.class, nodeName, "Main");

        return aNode;
    }
     
    
    
    /**
     * Assembles an empty study from the model's "Studies" defaults for subType. It starts from a
     * "ConfigDefaultNodes" node, extends its Experiments node with the "expNodePyClass" template,
     * and replaces its Properties node with one built from "propNodePyClass". Returns null when
     * subType or the model is null, the subtype has no defaults, or they lack "panelClassName".
     */
    public static NamedNode createStudiesByFile(String nodeName, String subType, MasterModel masterModel) {
        
        if(null == subType  || null == masterModel ){
            return null;
        }
         
        /*
         * Get template node from masterModel
         */
        
        final NamedNode defaultNode = masterModel.getDefaultsSubType("Studies", subType);
        
        if(null == defaultNode){
            return null;
        }
        
        final String templateName        = (String) defaultNode.getProperty("templateName");
        final String queryPanelName      = (String) defaultNode.getProperty("panelClassName");
        final String expNodeClass        = (String) defaultNode.getProperty("expNodePyClass");
        final String propNodeClass       = (String) defaultNode.getProperty("propNodePyClass");
        
        if(null == queryPanelName){
            return null;
        }
        
        
        NamedNode entityNode = createEntityNode(nodeName, "ConfigDefaultNodes");
    
        final String entityName = System.getProperty("user.dir");
        
        // Any nodeName handed to createEntityNode is replaced here, e.g. subtype "1" gives
        // "1Config".
        entityNode.setName(subType + "Config");
        entityNode.putMetaData("templatePanelClassName", queryPanelName);
        
        entityNode.putMetaData("templateName", templateName);
        entityNode.putMetaData("shortTemplateName", subType);
        
        /*
         * Insert Experiments node
         */
        final NamedNode experimentsNode = masterModel.fileNodeToExperimentsNode(entityNode);
        
        final NamedNode expTemplateNode = createEntityNode(null, expNodeClass);
        
        if( null != expTemplateNode  &&  null != experimentsNode){
            
            // A template named "Experiments" replaces the study's whole Experiments child. Any
            // other template is appended as its last child.
            if("Experiments".equals(expTemplateNode.getName())){
               NamedNode studyNode = (NamedNode) experimentsNode.getParent();
               studyNode.clearProperty(null, "Experiments");
               studyNode.appendNode(null, expTemplateNode);
               
            }else{
                experimentsNode.insert(expTemplateNode, experimentsNode.getChildCount());
            }
        }
        
        /*
         * Replace Properties node
         */
        final NamedNode propTemplateNode = createEntityNode("Properties", propNodeClass);
        final NamedNode studyNode = masterModel.fileNodeToStudyNode(entityNode);
        
        // When no study node is found, the properties template stays unattached.
        if(null != studyNode ){
            NamedNode oldNode = studyNode.getChildWithName("Properties");
            
            if(null != oldNode ){
                oldNode.removeFromParent();
                oldNode.setName(null);
            }
            
           studyNode.insert(propTemplateNode, studyNode.getChildCount());
        }
        
           
        return entityNode;
    }
    
    // Caller responsible for appending and removing node
    public static Object createFromXML(String path, String fileName, String objectName) {

        // Reads one object from an XML file with the shared XStream. Every failure before parsing
        // shows a warning naming objectName and returns null: no XStream, null name, missing
        // folder, or a file that is absent, unreadable, a directory or cannot be opened. A null or
        // empty path opens fileName relative to the working directory. Parse errors are not caught
        // here, but the stream is closed either way.
        if (null == xstream) {

            final String title = "XippError [130706] Unable to read file: " + path
                    + "/" + fileName;
            final String text = "xstream is null";
            AGuiBox.warningPanel(text, title, null);
            return null;
        }

        if (null == fileName) {
        
            final String title = "Unable to read " + objectName;
            final String text = "Filename is null: ";
            AGuiBox.warningPanel(text, title, null);
            return null;
        }

        File xmlFile = null;

        if (path != null && path.length() > 0) {

            final File pathFile = new File(path);

            if (!pathFile.exists()) {

                final String title = "Directory Missing: Unable to read "
                        + objectName;
                final String text = "Missing Dir: " + path;
                AGuiBox.warningPanel(text, title, null);
                return null;
            }

            xmlFile = new File(path, fileName);

        } else {
            xmlFile = new File(fileName);
        }

        if (null == xmlFile  ||  !xmlFile.exists() || !xmlFile.canRead() || xmlFile.isDirectory()) {
     
            final String title = "Unable to read " + objectName + " file: " + path
                    + "/" + fileName;
            final String text = "Confirm file exists, is readable and not a directory";
            AGuiBox.warningPanel(text, title, null);
            return null;
        }

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(xmlFile);
        } catch (final FileNotFoundException e) {

            final String title = "Unable to read " + objectName + " from file "
                    + xmlFile.getName();
            final String text = "FileNotFoundException was thrown";
            AGuiBox.warningPanel(text, title, null);
            return null;
        }

        try {
            return xstream.fromXML(inputStream);
        } finally {
            try { inputStream.close(); } catch (IOException e) { }
        }
    }

 
    // Caller responsible for appending and removing node
    public static NamedNode readStudiesByFile(File studyFile, MasterModel masterModel) throws FileNotFoundException{
    
        // Reads a study written by writeStudiesByFile. A null file shows a warning and returns
        // null. Content that is not a NamedNode also gives null, without a warning of its own.
        if(null == studyFile  ){
           
            final String title = "Unable to read Study";
            final String text = "studyFile is null: ";
            AGuiBox.warningPanel(text, title, null);
            return null;
        }
    
    
        NamedNode fileNode = null;
        
        String fileName = studyFile.getName();
        String path = studyFile.getParent();
        
        // An empty or "." parent is dropped so createFromXML opens the bare file name, which
        // resolves against the working directory.
        if ( null != path  && (path.length() == 0  ||  (path.length() == 1  && path.equals(".")  ))  ) {
            path = null;
        }
        
        String fileNodeName = fileName;
        
        Object obj = null;
        obj = createFromXML(path, fileName, "Study");
        
        if( null != obj && obj instanceof NamedNode) {
            fileNode = (NamedNode) obj;
            
            // A ".xml" or ".xipp" ending is removed from the node name regardless of case, e.g.
            // "Run1.XIPP" becomes "Run1". Other names are kept whole.
            if(fileName.toLowerCase().endsWith(".xml")){
                fileNodeName = fileName.substring(0, fileName.length() - 4);
            }
            
            if(fileName.toLowerCase().endsWith(".xipp")){
                fileNodeName = fileName.substring(0, fileName.length() - 5);
            }
            
            fileNode.setName(fileNodeName);
            
            // The metadata takes the parent exactly as given, so a "." parent is recorded even
            // though reading dropped it. A file with no parent gets no "path" entry.
            path = studyFile.getParent();
            
            if( null != fileName  &&  fileName.length() > 0){
               
                fileNode.putMetaData("fileName", fileName);
            }
            
            if( null != path  &&  path.length() > 0){
                
                fileNode.putMetaData("path", path);
                
            }
        }
        
        return fileNode;
     }

  
  
    
    
    // Caller responsible to set fileNode metadata
    public static File persistToXML(String path, String fileName, String objectName, Object obj) {

        // Writes obj as XML with the shared XStream and returns the file, or null on failure. A
        // missing folder is created only if the user agrees. The folder counts as present when
        // mkdirs succeeds or it already is a directory. A null or empty path writes fileName
        // relative to the working directory.
        File xmlFile = null;

        if (null != path  &&  path.length() > 0) {

            File pathFile = new File(path);
            boolean pathOK = pathFile.exists();
            
            if (! pathOK) {

               final String title = "Create Missing Directory to persist " + objectName + "?"   ; 
               final String text = "Create Dir: " + path;
               
               if(AGuiBox.questionReturnsOK(text, title, null)) {
                   try {
                     pathOK = pathFile.mkdirs() || pathFile.isDirectory();
                   }catch(SecurityException e) {
                     pathOK = false;
                   }
               }
            }
            
            if( ! pathOK){
                final String title = "Directory Missing: Unable to write "
                        + objectName;
                final String text = "Missing Dir: " + path;
                AGuiBox.warningPanel(text, title, null);
                return null;
            }

            xmlFile = new File(path, fileName);

        } else {
            xmlFile = new File(fileName);
        }

        FileOutputStream outputSteam = null;

        try {
            // Opening the stream creates the file or truncates an existing one.
            outputSteam = new FileOutputStream(xmlFile);
        } catch (final FileNotFoundException e) {

            final String title = "FileNotFoundException: Unable to write "
                    + objectName;
            final String text = "Filename: " + xmlFile.getPath();
            AGuiBox.warningPanel(text, title, null);
            return null;
        }catch (final SecurityException e) {

            final String title = "SecurityException: Unable to write "
                    + objectName;
            final String text = "Filename: " + xmlFile.getPath();
            AGuiBox.warningPanel(text, title, null);
            return null;
            
        }
        try {
            // Null is returned without writing when xstream is null or the target is a directory.
            // The stream is closed in every case.
            if (null != xstream && null != xmlFile && !xmlFile.isDirectory()) {
                xstream.toXML(obj, outputSteam);
                return xmlFile;

            }
        } finally {
            try { outputSteam.close(); } catch (IOException e) { }
        }
        
        return null;
    }

    
    
    // Caller responsible to set fileNode metadata
    public static File writeStudiesByFile(NamedNode fileNode) {

        // Writes the study as its node name plus ".xipp" into the folder named by its "path"
        // metadata; readStudiesByFile strips that suffix off again. For example, node "Run1" with
        // path "/data" goes to "/data/Run1.xipp". Without a path the file lands relative to the
        // working directory.
        if (null == fileNode) {
            return null;
        }
        
        File studyFile = null;
        
        String fileName = fileNode.getName() + ".xipp";
        String path = (String) fileNode.getMetaData("path");
                
        return persistToXML(path, fileName, "Study", fileNode);
     }

    
  
    public static Converter getBamConverter() {
        return bamConverter;
    }
    
    /**
     * Hands the study to the shared BackboneAssignMap converter when it implements WithStudy, and
     * does nothing otherwise. The converter is shared, so the study applies to every later
     * conversion through xstream.
     */
    public static void setStudy(Study study) {
       if(bamConverter instanceof WithStudy){
    	   ((WithStudy) bamConverter).setStudy(study);
       }
    }

}
