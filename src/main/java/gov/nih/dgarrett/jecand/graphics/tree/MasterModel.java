/*
 * Keeps an abstract Swing tree model of studies loaded from ".xipp" files. Subclasses supply the
 * lookups, validity checks and raw add or delete steps, and this class builds rename, copy, delete
 * and load operations on top of them. Each public mutator follows the same order: null input
 * returns quietly, a missing or duplicate name throws, then an Impl or lookup method does the
 * work, and registered MasterModelListeners are told through one of three fire methods chosen by
 * what changed. The directory in path is the shared state for loading: setPath triggers
 * rebuildFiles, which clears the files node, reads each matching file through EntityViaPy and then
 * fires one studiesChanged.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.event.MasterModelEvent;
import gov.nih.dgarrett.jecand.graphics.event.MasterModelListener;
import gov.nih.dgarrett.jecand.io.SuffixFileFilter;
import gov.nih.dgarrett.jecand.script.EntityViaPy;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model whose root is a NamedNode. Rename operations update both the renamed node and every
 * value node that refers to it by name, so those references keep pointing at the right entity.
 */
public abstract class MasterModel extends DefaultTreeModel {

	/**
	 * Category labels double as the propertyType and entityType keys passed between methods and in
	 * events. isValidPropertyNode compares against MOLECULES and ASSIGNTABLES with equals, so the
	 * exact text matters.
	 */
	public static String STUDIES  				= "Studies";
	public static String STUDIESBYFILE  		= "Studies (by File)";
	public static String EXPERIMENTS 			= "Experiments";
	public static String EXP_SERIES 			= "Exp. Series";
	public static String MOLECULES  			= "Molecules";
	public static String ASSIGNTABLES  			= "Assign Tables";
	public static String STRUCTURES  				= "Structures";
	public static String GAMMA2TABLES				= "Gamma2 Tables";
	public static String DELTARATETABLES		= "DeltaRate Tables";
	public static String RATETABLES				= "Rate Tables";
	public static String COUPLINGTABLES			= "Coupling Tables";
	public static String EXPSERIESTABLES		= "Exp Series Tables";
	/**
	 * The array takes the five table strings when the class initializes, so a later assignment to
	 * one of those static fields does not change this array.
	 */
	public static String[] TABLE_TYPES		= { GAMMA2TABLES, DELTARATETABLES, RATETABLES , COUPLINGTABLES, EXPSERIESTABLES };

	
	/**
	 * Directory scanned for study files. It stays null until setPath is called, and while it is
	 * null rebuildFiles returns at once.
	 */
	protected File path = null;
	
	/**
	 * Listeners are called in the order they were added. ArrayList.add accepts duplicates, so a
	 * listener registered twice is notified twice, and remove drops only its first occurrence.
	 */
	protected ArrayList<MasterModelListener> masterModelListeners = new ArrayList<MasterModelListener>();
	
	public MasterModel(NamedNode root) {
		super(root);
		}


	/**
	 * Abstract queries and checks from here on are filled in by subclasses; the concrete methods
	 * below rely on them for every lookup by name or type.
	 */
	public 	abstract NamedNode			getActiveNode();

	public abstract boolean isFilesNode				(NamedNode node);
	public abstract NamedNode getFilesNode				();
	

	public abstract boolean isFileNode				(NamedNode node);
	public abstract boolean isStudyNode				(NamedNode node);

	public abstract boolean isExperimentNode		(NamedNode node);
	
	/**
	 * The validity checks report whether a node of the given kind is complete. The overloads with
	 * a boolean verbose flag take an extra switch that the one-argument forms do not.
	 */
	public abstract boolean isValidAxisOrder		(NamedNode node);
	public abstract boolean isValidExperimentNode	(NamedNode node);
	public abstract boolean isValidExperimentNode	(NamedNode node, boolean verbose);
	public abstract boolean isValidExperimentGroup 	(NamedNode node);
	public abstract boolean isValidExperimentGroup 	(NamedNode node, boolean verbose);
	public abstract boolean isValidLinkedGroup 		(NamedNode node);
	
	public abstract boolean isValidViewRegion		(NamedNode node);
	public abstract boolean isValidContourLevel		(NamedNode node);
	public abstract boolean isValidExperimentSeries	(NamedNode node);
	public abstract boolean isValidatedStudy		(NamedNode node);
	public abstract String identifyBadStudyPanel(NamedNode node);
	public abstract boolean checkValidStudyPanel(NamedNode node);
	public abstract boolean isValidStudyPanel(NamedNode node);
	
	public abstract boolean isValidMoleculeNode		(NamedNode node);
	public abstract boolean isValidAssignTableNode	(NamedNode node);

	
	public abstract boolean isValidProperty			(String type, String name, NamedNode studyNode);
	/**
	 * Only MOLECULES and ASSIGNTABLES have a validator wired in here. Any other type, including
	 * the table types, returns false, as does a null node or a null type.
	 */
	public boolean isValidPropertyNode	(NamedNode propNode, String propertyType) {
		if(null == propNode || null == propertyType) {
			return false;
			}
		else if(propertyType.equals(MOLECULES)) {
			return isValidMoleculeNode(propNode);
			}
		else if(propertyType.equals(ASSIGNTABLES)) {
			return isValidAssignTableNode(propNode);
			}
		else {
			return false;
			}
		}
	
	/**
	 * Follows a chain from experiment to property. It maps the property type to the experiment's
	 * child name, finds that child, reads its "name" property, looks the property up in the study
	 * by that name and validates it. The result is false at the first missing link.
	 */
	public boolean isValidExpProperty		(NamedNode expNode, String propertyType, NamedNode studyNode) {
		if(null == expNode || null == propertyType) {
			return false;
			}
		String expPropType = propertyTypeNameToExpTypeName(propertyType);
		NamedNode propertyNode = expNode.getChildWithName(expPropType);
		if(null == propertyNode) {
			return false;
			}
		String propertyName = (String) propertyNode.getProperty("name");
		NamedNode propNode = getPropertyNode(propertyName, propertyType, studyNode);
		if(null == propertyName || null == propNode) {
			return false;
			}
		else {
			return isValidPropertyNode(propNode, propertyType);
			}
		}
	
	/**
	 * Lookups that return lists are iterated directly by the concrete methods here, so
	 * implementations return an empty list rather than null when nothing matches.
	 */
	public abstract List<NamedNode> expMissingProperty	(String name, String propertyType, NamedNode studyNode);
	public abstract List<NamedNode> expMissingProperty	(String name, NamedNode studyNode);
	public abstract boolean isFullyLinkedNode		(NamedNode node);
	public abstract NamedNode getFileNode			(NamedNode node);

	public abstract List<String>  getPropertyTypes	(NamedNode studyNode);
	public abstract NamedNode getPropertyNode		(String name, String type, NamedNode studyNode);
	public abstract NamedNode getExpNode			(String name, NamedNode studyNode);
	public abstract NamedNode getExpNode			(String name, NamedNode studyNode, String[] typeNames);

	/**
	 * The two mappings convert between the category name a study uses for a property type and the
	 * child name an experiment uses for the same link; isValidExpProperty uses the first
	 * direction.
	 */
	public abstract String propertyTypeNameToExpTypeName(String name);
	public abstract String expTypeNameToPropertyTypeName(String name);

	public abstract NamedNode studyNodeToPropertiesNode(NamedNode studyNode, String propertyType);
	public abstract NamedNode expNodeToPropertiesNode(NamedNode expNode, String propertyType);
	public abstract List<NamedNode> getNodesWithPath(NamedNode studyNode);
	public abstract List<NamedNode> getValueNodesForProperty	(String name, String propertyType, NamedNode studyNode);
	public abstract List<NamedNode> getValueNodesForProperty	(String name, String propertyType, List<NamedNode> expNodeList);
	public abstract NamedNode[] getStudyNodesByDepth	(String name, NamedNode studyNode);
	public abstract List<NamedNode> getValueNodesForStudyPrefix	(String name, NamedNode studyNode);
	public abstract void appendAssignValueNodes			( List<NamedNode> nodeList, String propertyType, String from, NamedNode studyNode);
		
	// defaults methods
	public abstract void initDefaults();
	public abstract String getEntityTypeName(NamedNode node);
	public abstract NamedNode getDefaultsPaths();
	public abstract NamedNode getDefaultsVersion();
	public abstract NamedNode getDefaultsSubType(String parent, String name);
	public abstract List<NamedNode> getDefaultsSubTypes(String parent);
	
	
	public abstract List<String>  getProjectsInLinked			(String name, String Type, NamedNode studyNode);
	public abstract List<NamedNode> getProjectsWithProperty		(String name, String propertyType, NamedNode studyNode);
	public abstract List<NamedNode> getValueNodesForProject		(String name, NamedNode studyNode);
	public abstract List<NamedNode> getNamedNodesForProject		(String name, NamedNode studyNode);
	public abstract String getProjectName(NamedNode node);
	
	public abstract int countStudiesShown();
	public abstract int countEditingEntities();
	public abstract int countActiveEntities();
		
	public abstract NamedNode windowToActiveStudy(Window window);
	public abstract NamedNode windowToActiveEdit (Window window);
	public abstract NamedNode fileNodeToExperimentsNode (NamedNode expNode);
	public abstract NamedNode fileNodeToStudyNode (NamedNode expNode);
	public abstract NamedNode expNodeToGroupNode (NamedNode expNode);
	public abstract NamedNode getGroupNode (String name, NamedNode studyNode);
	public abstract NamedNode expNodeToPropertyNode (NamedNode expNode, String propertyType);
	public abstract String expNameToPropertyName (NamedNode expNode, String propertyType);
	public abstract NamedNode propNodeToPropertyTypeNode (NamedNode propertyNode);
	public abstract NamedNode getFirstPropertyTypeNode (String propertyType);
	public abstract NamedNode getFirstGroupNode (NamedNode studyNode);
	public abstract NamedNode getFirstGroupNode ();
	public abstract NamedNode getFirstExpNode (NamedNode fileNode);
	abstract public NamedNode studyNodeToExpNode (String[] expNodes, NamedNode studyNode);
	
	/**
	 * The protected Impl hooks return the node they added or removed, or null when nothing
	 * changed. The public wrappers fire a listener event only on a non-null result.
	 */
	protected abstract NamedNode addPropertyImpl (String propertyName, NamedNode propertyNode, String propertyType, NamedNode studyNode);
	public abstract NamedNode getTableNode (String tableName, String tableType, NamedNode studyNode);
	public abstract NamedNode getTableNode (String tableName, NamedNode studyNode);
	public abstract NamedNode getLinkedNode (NamedNode studyNode);
	public abstract NamedNode getLinkedNode (String linkedName, NamedNode studyNode);
	
	protected abstract NamedNode addLinkedImpl (String linkedName, NamedNode linkedNode, NamedNode studyNode);
	protected abstract NamedNode addProjectImpl (String projectName, NamedNode projectNode, NamedNode studyNode);
	
	protected abstract NamedNode deletePropertyImpl (NamedNode propNode, String propertyType, NamedNode studyNode);
	protected abstract NamedNode deleteProjectImpl (NamedNode expNode, NamedNode studyNode);
	protected abstract NamedNode deleteStudyImpl (NamedNode studyNode);
	
	public abstract List<NamedNode> getRootStudyNodes();
	public abstract List<NamedNode> getPropertiesInStudy(String propertyType, NamedNode studyNode);
	public abstract List<NamedNode> getProjectsInStudy(NamedNode studyNode);
	public abstract NamedNode getRootStudyNode(NamedNode node);
	public abstract NamedNode toPropertyNode(NamedNode node);

	public abstract boolean isSameProperty(String propertyType, NamedNode nodeA, NamedNode nodeB);
	public abstract boolean isSameProperties(String propertyType, NamedNode nodeA, NamedNode nodeB);
	public abstract boolean isSameFile(NamedNode nodeA, NamedNode nodeB);
	public abstract boolean isSameDataFile(NamedNode nodeA, NamedNode nodeB);
	public abstract boolean isSameEntity(String entityType, NamedNode nodeA, NamedNode nodeB);
	
	
	/**
	 * Builds a new entity from a file name, a user name and a project name.
	 */
	abstract public NamedNode createEntity(	String fileName, String userName, String projectName);

	
	/**
	 * With a null type, every type from getPropertyTypes is searched and the first hit wins;
	 * otherwise only one lookup is made. The change and copy methods use this both to require that
	 * the source exists and to refuse a target name that is already taken.
	 */
	public boolean		containsProperty	(String name, String type, NamedNode studyNode) {
		if(null == studyNode || null == name) {
			return false;
			}
		NamedNode aNode = null;
		if(null == type) {
			List<String> typeList = getPropertyTypes(studyNode);
			for(String typeName : typeList) {
				aNode = getPropertyNode(name, typeName, studyNode);
				if(null != aNode) {
					return true;
					}
				}
			}
		else{
			aNode = getPropertyNode(name, type, studyNode);
			if(null != aNode) {
				return true;
				}
			}
		return false;
		}

	
	/**
	 * Checks a file name rather than a name inside a study.
	 */
	public abstract boolean containsFileName	(String name);
	
	/**
	 * An empty name counts as absent even if getExpNode could match it, so callers cannot address
	 * a project with "".
	 */
	public boolean		containsProject	(String name, NamedNode studyNode) {
		if(null == studyNode || null == name || name.length() == 0) {
			return false;
			}
		NamedNode aNode = getExpNode(name, studyNode);
		if(null != aNode) {
			return true;
			}
		return false;
		}
	
	/**
	 * When startsWith is true the path is a literal prefix. Otherwise String.matches treats it as
	 * a regular expression that must match the whole stored path: "/data/.*\\.ft2" matches
	 * "/data/a/x.ft2", but "/data" does not. Nodes with no "path" property are skipped.
	 */
	public boolean		containsPath		(String path, boolean startsWith, NamedNode studyNode) {
		if(null == studyNode || null == path) {
			return false;
			}
		else{
			List<NamedNode> nodeList = getNodesWithPath(studyNode);
			if(startsWith) {
				for(NamedNode node : nodeList) {
					String pathName = (String) node.getProperty("path");
					if(null != pathName && pathName.startsWith(path)) {
						return true;
						}
					}
				}
			else{
				for(NamedNode node : nodeList) {
					String pathName = (String) node.getProperty("path");
					if(null != pathName && pathName.matches(path)) {
						return true;
						}
					}
				}
			return false;
			}
		}
	
	/**
	 * The target name must be free and the source must exist before anything is touched, so a
	 * failed rename leaves the tree unchanged. Value nodes hold the property name as their user
	 * object; they are rewritten first, then the property node itself is renamed, and one
	 * propertiesChanged event is fired with the type.
	 */
	public void			changeProperty		(String fromName, String toName, String type, NamedNode studyNode) {
		if(null == studyNode || null == fromName || null == toName) {
			return;
			}
		if(!containsProperty(fromName, type, studyNode)) {
			throw new MissingPropertyException("type: "+type+";  fromName: "+fromName+";  toName: "+toName+";  studyName: "+studyNode.getName());
			}
		if(containsProperty(toName, type, studyNode)) {
			throw new DuplicatePropertyException("type: "+type+";  fromName: "+fromName+";  toName: "+toName+";  studyName: "+studyNode.getName());
			}

		NamedNode aNode = getPropertyNode(fromName, type, studyNode);
		// Example: renaming "mol1" to "mol2" sets each referencing value node's user object from
		// "mol1" to "mol2".
		List<NamedNode> nodeList = getValueNodesForProperty(fromName, type, studyNode);
		for(NamedNode node : nodeList) {
			node.setUserObject(toName);
			}
		
		aNode.setName(toName);
		firePropertiesChanged(type, aNode, studyNode);
		}
	
	/**
	 * Value nodes take the full new name as their user object, and named nodes take it as their
	 * name. The experiment node itself keeps only the last '/' segment, so "grpA/exp2" names it
	 * "exp2".
	 */
	public void			changeProject	(String fromName, String toName, NamedNode studyNode) { // change Project
		if(null == studyNode || null == fromName || null == toName) {
			return;
			}
		if(!containsProject(fromName, studyNode)) {
			throw new MissingProjectException("fromName: "+fromName+";  toName: "+toName+";  studyName: "+studyNode.getName());
			}
		if(containsProject(toName, studyNode)) {
			throw new DuplicateProjectException("fromName: "+fromName+";  toName: "+toName+";  studyName: "+studyNode.getName());
			}

		NamedNode aNode = getExpNode(fromName, studyNode);
		List<NamedNode> nodeList = getValueNodesForProject(fromName, studyNode);
		for(NamedNode node : nodeList) {
			node.setUserObject(toName);
			}
		
		nodeList = getNamedNodesForProject(fromName, studyNode);
		for(NamedNode node : nodeList) {
			node.setName(toName);
			}
		
		// String.split drops trailing empty strings, so a toName of "/" yields an empty array. The
		// length check then skips the rename instead of indexing at -1.
		String[] toPath = toName.split("/");
		if(null != toPath && toPath.length >= 1) {
			aNode.setName(toPath[(toPath.length - 1)]);
			}
		
		fireExperimentsChanged(EXPERIMENTS, aNode, studyNode);
		}

	/**
	 * Both file names are the node name plus ".xipp". With "path" metadata they resolve inside
	 * that directory, and the user is offered the chance to create it if it is missing. Without it
	 * they resolve against the working directory. The node is renamed and the event fired only if
	 * File.renameTo succeeds; on failure the model stays as it was.
	 */
	public void			changeFileName	(String toName, NamedNode studyNode) {
		if(null == studyNode || null == toName) {
			return;
			}

		File toFile = null;
		File fromFile = null;
		NamedNode fileNode = getFileNode(studyNode);
		String toFileName = toName+".xipp";
		String fromFileName = fileNode.getName()+".xipp";
		String path = (String) fileNode.getMetaData("path");
		if(null != path && path.length() > 0) {
			File pathFile = new File(path);
			boolean pathOK = pathFile.exists();
			if(!pathOK) {
				String title = "Create Missing Directory?";
				String text  = "Create Dir: "+path;
				if(AGuiBox.questionReturnsOK(text, title, null)) {
					try{
						// mkdirs returns false when the directory already exists, for example if
						// it was created meanwhile, so an existing directory also counts as
						// success. A SecurityException is treated as failure.
						pathOK = pathFile.mkdirs() || pathFile.isDirectory();
						}
					catch(SecurityException e) {
						pathOK = false;
						}
					}
				}
			if(!pathOK) {
				String title = "Directory Missing: Unable to Rename File "+fromFileName;
				String text  = "Missing Dir: "+path;
				AGuiBox.warningPanel(text, title, null);
				return;
				}
			toFile = new File(path, toFileName);
			fromFile = new File(path, fromFileName);
			}
		else{
			toFile = new File(toFileName);
			fromFile = new File(fromFileName);
			}
		
		if(null == fromFile || null == toFile) {
			return;
			}
		else if(fromFile.renameTo(toFile)) {
			fileNode.setName(toName);
			// The study is shown and backed up by its file name. Its experiments and properties
			// are listed with the file name too, so the whole index is rebuilt.
			fileNode.putMetaData("fileName", toFileName);
			fireStudiesChanged();
			}
		}

	/**
	 * Study names are '/'-separated levels. Both names must have as many levels as
	 * getStudyNodesByDepth returns for fromName, otherwise IllegalStateException. Levels are
	 * walked from the top, prefixes are built cumulatively, and only the levels whose text changes
	 * are rewritten.
	 */
	public void			changeStudy	(String fromName, String toName, NamedNode studyNode) {  // change study
		if(null == studyNode || null == fromName || null == toName) {
			return;
			}
		if(!containsProject(fromName, studyNode)) {
			throw new MissingProjectException("fromName: "+fromName+";  toName: "+toName+";  studyName: "+studyNode.getName());
			}
		if(containsProject(toName, studyNode)) {
			throw new DuplicateProjectException("fromName: "+fromName+";  toName: "+toName+";  studyName: "+studyNode.getName());
			}

		String[] toPath = toName.split("/");
		String[] fromPath = fromName.split("/");

		NamedNode[] studyNodesByDepth = getStudyNodesByDepth(fromName, studyNode);
		if( 0 == studyNodesByDepth.length 
			|| studyNodesByDepth.length != toPath.length
			|| toPath.length != fromPath.length) {
				throw new IllegalStateException("Different number of levels in studies."
											  + "\n\t\t studyNodesByDepth.length: "+studyNodesByDepth.length
											  + "\t\t fromName: <"+fromName+">"
											  + "\n\t\t toName: <"+toName+">"
											  + "\n");
			}

		String toStudyPrefix = null;
		String fromStudyPrefix = null;
		String studyBase = null;
		// Each from-prefix is built on the already renamed base, because value nodes have been
		// rewritten by then. For "A/B/C" to "A/X/Y": level 0 is equal, so the base is "A". Level 1
		// replaces "A/B" with "A/X" and renames that node to "X". Level 2 then compares "A/X/C"
		// with "A/X/Y", matching the rewritten values.
		for(int i = 0; i < toPath.length; ++i) {
			if(i == 0) {
				toStudyPrefix = toPath[i];
				fromStudyPrefix = fromPath[i];
				}
			else{
				toStudyPrefix = studyBase+"/"+toPath[i];
				fromStudyPrefix = studyBase+"/"+fromPath[i];				
				}
			if(toStudyPrefix.equals(fromStudyPrefix)) {
				studyBase = toStudyPrefix;
				continue;
				}
			// replaceFirst changes the first occurrence of the old prefix in each value, and null
			// entries in the list are skipped.
			List<NamedNode> nodeList = getValueNodesForStudyPrefix(fromStudyPrefix, studyNode);
			for(NamedNode aNode : nodeList) {
				if(null == aNode) {
					continue;
					}
				String fromExpName = (String) aNode.getUserObject();
				// Both prefixes are taken literally, so characters such as '.', '$' or '\' in
				// study names keep their plain meaning.
				String toExpName = fromExpName.replaceFirst(Pattern.quote(fromStudyPrefix), Matcher.quoteReplacement(toStudyPrefix));
				aNode.setUserObject(toExpName);
				}
			studyBase = toStudyPrefix;
			// The study node at depth i gets only its own segment, not the whole prefix.
			studyNodesByDepth[i].setName(toPath[i]);
			}
		
		fireStudiesChanged(STUDIESBYFILE, studyNode, studyNode);
		}

	/**
	 * Rewrites stored file paths inside the study. No listener is notified here.
	 */
	public void			changePath		(String fromName, String toName, boolean startsWith, NamedNode studyNode) {
		if(null == studyNode || null == fromName || null == toName) {
			return;
			}
		List<NamedNode> nodeList = getNodesWithPath(studyNode);
		if(startsWith) {
			String newPath = null;
			for(NamedNode node : nodeList) {
				String pathName = (String) node.getProperty("path");
				// startsWith mode rewrites only the literal leading fromName, with toName as the
				// replacement. Example: "/data/a/x.ft2" with "/data/a"
				// to "/mnt/b" gives "/mnt/b/x.ft2".
				if(null != pathName && pathName.startsWith(fromName)) {
					newPath = toName + pathName.substring(fromName.length());
					node.setProperty(this, "path", newPath);
					}
				}
			}
		else{
			for(NamedNode node : nodeList) {
				String pathName = (String) node.getProperty("path");
				// In regex mode the whole stored path must match fromName, and it is replaced
				// entirely by the literal toName, not by a substitution.
				if(null != pathName && pathName.matches(fromName)) {
					node.setProperty(this, "path", toName);
					}
				}
			}
		}
	
	/**
	 * Unlike containsProperty, this requires a non-null type. The source is cloned and added under
	 * toName through addProperty, which fires the event; whether toName clashes is left to
	 * addPropertyImpl.
	 */
	public NamedNode 	copyProperty		(String fromName, String toName, String type, NamedNode studyNode) {
		if(null == studyNode || null == type || null == fromName || null == toName) {
			return null;
			}
		if(!containsProperty(fromName, type, studyNode)) {
			throw new MissingPropertyException("type: "+type+";  fromName: "+fromName+";  toName: "+toName+";  studyName: "+studyNode.getName());
			}
		NamedNode fromNode = getPropertyNode(fromName, type, studyNode);
		if(null == fromNode) {
			return null;
			}
		return addProperty(toName, (NamedNode) fromNode.clone(), type, studyNode);
		}

	/**
	 * Clones the given experiment node and adds it under toName through addProject. No existence
	 * or duplicate check is made here.
	 */
	public NamedNode 	copyProject			(NamedNode fromNode, String toName, NamedNode studyNode) { // copy Project
		if(null == studyNode || null == fromNode || null == toName) {
			return null;
			}
		return addProject(toName, (NamedNode) fromNode.clone(), studyNode);
		}

	/**
	 * Throws MissingProjectException before cloning when fromName is not found.
	 */
	public NamedNode 	copyProject			(String fromName, String toName, NamedNode studyNode) { // copy Project
		if(null == studyNode || null == fromName || null == toName) {
			return null;
			}
		if(!containsProject(fromName, studyNode)) {
			throw new MissingProjectException("fromName: "+fromName+";  toName: "+toName+";  studyName: "+studyNode.getName());
			}
		NamedNode fromNode = getExpNode(fromName, studyNode);
		return copyProject(fromNode, toName, studyNode);
		}
	
	/**
	 * Clones the whole file node of the study, renames it, and adds it through addStudy.
	 * addStudyImpl rejects a name already under the files node with a warning dialog and returns
	 * null.
	 */
	public NamedNode 	copyStudy			(String fromName, String toName, NamedNode studyNode) { // copy study
		if(null == toName || null == studyNode) {
			return null;
			}
		NamedNode fromFileNode = getFileNode(studyNode);
		NamedNode toFileNode = (NamedNode) fromFileNode.clone();
		toFileNode.setName(toName);
		// The copy is shown, backed up and written under its own file name, as a renamed study is.
		toFileNode.putMetaData("fileName", toName+".xipp");
		return addStudy(toFileNode);
		}
	
	
	/**
	 * Order: check that the property exists, refuse with DeletePropertyException when any
	 * experiment still uses it, then delete through the node overload, which fires the event.
	 */
	public NamedNode 	deleteProperty		(String name, String type, NamedNode studyNode) {
		if(null == studyNode || null == type || null == name) {
			return null;
			}
		else if(!containsProperty(name, type, studyNode)) {
			throw new MissingPropertyException(	"type: "+type
											+ 	";  name:      "+name
											+ 	";  studyName: "+studyNode.getName());
			}
		else{
			List<NamedNode> expNodes = getProjectsWithProperty(name, type, studyNode);
			if(null != expNodes && 0 != expNodes.size()) {
				throw new DeletePropertyException(	"Property used by "+expNodes.size()+" Experiments.  "
												+ 	";  type:      "+type
												+ 	";  name:      "+name
												+ 	";  studyName: "+studyNode.getName());
				}
			NamedNode propertyNode = getPropertyNode(name, type, studyNode);
			return deleteProperty(propertyNode, type, studyNode);
			}
		}
	
	/**
	 * Performs the same checks as deleteProject(String, NamedNode) but fires no event, for callers
	 * that notify on their own.
	 */
	protected NamedNode 	deleteProjectImpl		(String name, NamedNode studyNode) {
		if(null == studyNode || null == name) {
			return null;
			}
		else if(!containsProject(name, studyNode)) {
			throw new MissingProjectException(";  name:      "+name+";  studyName: "+studyNode.getName());
			}
		else{
			NamedNode expNode = getExpNode(name, studyNode);
			return deleteProjectImpl(expNode, studyNode);
			}
		}
	
	/**
	 * The event is fired with the node that deleteProjectImpl returns, and only when that node is
	 * non-null.
	 */
	public NamedNode 	deleteProject		(NamedNode expNode, NamedNode studyNode) {
		expNode = deleteProjectImpl(expNode, studyNode);
		if(null != expNode) {
			fireExperimentsChanged(EXPERIMENTS, expNode, studyNode);
			}
		return expNode;
		}
	
	public NamedNode 	deleteProject		(String name, NamedNode studyNode) {
		if(null == studyNode || null == name) {
			return null;
			}
		else if(!containsProject(name, studyNode)) {
			throw new MissingProjectException(";  name:      "+name+";  studyName: "+studyNode.getName());
			}
		else{
			NamedNode expNode = getExpNode(name, studyNode);
			return deleteProject(expNode, studyNode);
			}
		}
	
	public NamedNode 	deleteProperty		(NamedNode propertyNode, String propertyType, NamedNode studyNode) {
		propertyNode = deletePropertyImpl(propertyNode, propertyType, studyNode);
		if(null != propertyNode) {
			firePropertiesChanged(propertyType, propertyNode, studyNode);
			}
		return propertyNode;
		}
	
	
	/**
	 * A node carrying an "NMR Data File", "Peak-Pick" or "Contours" property is treated as an
	 * experiment and removed through deleteProject against its root study. Any other node is
	 * deleted as a study, followed by a studiesChanged event with no details.
	 */
	public NamedNode 	deleteStudy			(NamedNode studyNode) {
		if(null == studyNode) {
			return null;
			}
		else if(studyNode.hasProperty("NMR Data File")
			 || studyNode.hasProperty("Peak-Pick") 
			 || studyNode.hasProperty("Contours")) {
			return deleteProject(studyNode, getRootStudyNode(studyNode));
			}
		else{
			studyNode = deleteStudyImpl(studyNode);
			if(null != studyNode) {
				fireStudiesChanged();
				}
			return studyNode;
			}
		}
	
	
	/**
	 * Removes the children straight from the node without any tree or listener event; rebuildFiles
	 * fires one after reloading.
	 */
	public void clearFiles() {
		NamedNode filesNode = getFilesNode();
		filesNode.removeAllChildren();
		}
	
	
	/**
	 * A null name or a name already present among the files node's children brings up a warning
	 * dialog and returns null without changing the tree. On success the node is appended, and the
	 * result of isValidStudyPanel on its study node is stored as "validatedStudy" metadata.
	 */
	protected NamedNode addStudyImpl	(NamedNode fileNode) {
		if(null == fileNode) {
			return null;
			}
		String name = fileNode.getName();
		if(null == name) {
			String title = "NullPointerException: file/study name is not set";
			String text = "Can not create study if study name is null";
			AGuiBox.warningPanel(text, title, null);
			return null;
			}
		NamedNode parent = getFilesNode();
		if(null != parent.getChildWithName(name)) {
			String title = "DuplicateNameException: file/study name exists";
			String text = "Can not create/add Study with "+name;
			AGuiBox.warningPanel(text, title, null);
			return null;
			}
		parent.appendNode(this, fileNode);
		NamedNode studyNode  = fileNodeToStudyNode(fileNode);
		
		boolean validatedStudy = isValidStudyPanel(studyNode);
		fileNode.putMetaData("validatedStudy", validatedStudy);
		return fileNode;
		}
	/**
	 * Fires studiesChanged only when the node was actually added.
	 */
	public NamedNode addStudy			(NamedNode fileNode) {
		fileNode = addStudyImpl(fileNode);
		if(null != fileNode) {
			fireStudiesChanged();
			}
		return fileNode;
		}
	

	/**
	 * Each failure (a null or unreadable file, FileNotFoundException, or a null result from the
	 * parser) shows a warning dialog and returns null, so one bad file does not stop a caller that
	 * loops over many.
	 */
	public NamedNode addStudyImpl (File studyFile) {
		if(null == studyFile ||  !studyFile.canRead()) {
			String title = "Unable to read studyFile or create Study";
			if(null == studyFile) {
				title = "studyFile is null: Unable to read Study"; 
				}
			String text = "Problem File: "+studyFile;
			AGuiBox.warningPanel(text, title, null);
			return null;
			}
		
		NamedNode fileNode = null;
		try {
			fileNode = EntityViaPy.readStudiesByFile(studyFile, this);
			}
		catch(FileNotFoundException e) {
			String title = "FileNotFound: Unable to read Study"; 
			String text = "Missing File: "+studyFile.getPath();
			AGuiBox.warningPanel(text, title, null);
			return null;
			}
		if(null == fileNode) {
			String title = "fileNode is null: Unable to read Study"; 
			String text = "Unable to process File: "+studyFile.getPath();
			AGuiBox.warningPanel(text, title, null);
			return null;
			}
		return addStudyImpl(fileNode);
		}
	
	/**
	 * Single-file load that fires its own event, unlike the Impl form used in bulk.
	 */
	public NamedNode addStudy (File studyFile) {
		NamedNode fileNode = addStudyImpl(studyFile);
		if(null != fileNode) {
			fireStudiesChanged();
			}
		return fileNode;
		}
	
	/**
	 * When path is unusable it returns before clearing, so the studies already loaded stay. Only
	 * plain files ending ".xipp" or ".XIPP" are read. Each is added with the Impl form so no
	 * per-file event is sent, and one studiesChanged follows at the end.
	 */
	public void rebuildFiles() {
		System.out.println("MasterModel.rebuildFiles");
		System.out.println("   path:         "+path);
		if(null == path || !path.isDirectory() || !path.canRead()) {
			return;
			}
		clearFiles();
		File[] xippFiles = null;
		String[] allowed = { ".xipp", ".XIPP" };
		SuffixFileFilter filter = new SuffixFileFilter(allowed, "XIPP file(s)");
		filter.setHandleDirectory(SuffixFileFilter.REJECT_ALL_DIRECTORIES);
		xippFiles = path.listFiles(filter);
		System.out.println("   Reading File: ");
		for(int i = 0; i < xippFiles.length; ++i) {
			System.out.println("      "+xippFiles[i]);
			addStudyImpl(xippFiles[i]);
			}
		fireStudiesChanged();
		}
	
	public NamedNode addProperty		(String name, NamedNode propertyNode, String propertyType, NamedNode studyNode) { 
		propertyNode = addPropertyImpl(name, propertyNode, propertyType, studyNode);
		if(null != propertyNode) {
			firePropertiesChanged(propertyType, propertyNode, studyNode);
			}
		return propertyNode;
		}
	/**
	 * Linked nodes report through propertiesChanged with the entity type "Linked".
	 */
	public NamedNode addLinked		(String name, NamedNode linkedNode, NamedNode studyNode) { 
		linkedNode = addLinkedImpl(name, linkedNode, studyNode);
		if(null != linkedNode) {
			firePropertiesChanged("Linked", linkedNode, studyNode);
			}
		return linkedNode;
		}
	public NamedNode addProject			(String projectName, NamedNode newNode, NamedNode studyNode) {
		newNode = addProjectImpl(projectName, newNode, studyNode);
		if(null != newNode) {
			fireExperimentsChanged(EXPERIMENTS, newNode, studyNode);
			}
		return newNode;
		}

	
	/**
	 * A null value only warns and keeps the old path. File.equals compares abstract paths, so
	 * setting the same directory again does not reload, while any different value clears and
	 * rereads the files.
	 */
	public void setPath(File value) {
		if(null == value) {
			String title = "NullPointerException: path";
			String text = "MasterModel.setPath():  path can not be null";
			AGuiBox.warningPanel(text, title, null);
			return;
			}
		else if(!value.equals(path)) {
			path = value;
			rebuildFiles();
			}
		}
	
	public File getPath() {
		return path;
		}
	
	public void addMasterModelListener(MasterModelListener mml) {
		masterModelListeners.add(mml);
		}
	
	public void removeMasterModelListener(MasterModelListener mml) {
		masterModelListeners.remove(mml);
		}
	
	/**
	 * An event with all fields null signals that the whole study list may have changed.
	 */
	public void fireStudiesChanged() {
		fireStudiesChanged((String) null, (NamedNode) null, (NamedNode) null);
		}
	

	/**
	 * No event object is built when nobody listens. Every listener receives the same event, and a
	 * listener that adds or removes listeners during the callback makes the ArrayList iterator
	 * throw ConcurrentModificationException.
	 */
	public void fireStudiesChanged(String entityType, NamedNode node, NamedNode studyNode) {
		if(0 == masterModelListeners.size()) {
			return;
			}
		MasterModelEvent event = new MasterModelEvent(this, entityType, node, studyNode);
		for(MasterModelListener listener : masterModelListeners) {
			listener.studiesChanged(event);
			}
		}
	
	/**
	 * Same dispatch pattern as fireStudiesChanged, calling experimentsChanged.
	 */
	public void fireExperimentsChanged(String entityType, NamedNode node, NamedNode studyNode) {
		if(0 == masterModelListeners.size()) {
			return;
			}
		MasterModelEvent event = new MasterModelEvent(this, entityType, node, studyNode);
		for(MasterModelListener listener : masterModelListeners) {
			listener.experimentsChanged(event);
			}
		}
	
	/**
	 * Same dispatch pattern, calling propertiesChanged; entityType carries the property type or
	 * "Linked".
	 */
	public void firePropertiesChanged(String entityType, NamedNode node, NamedNode studyNode) {
		if(0 == masterModelListeners.size()) {
			return;
			}
		MasterModelEvent event = new MasterModelEvent(this, entityType, node, studyNode);
		for(MasterModelListener listener : masterModelListeners) {
			listener.propertiesChanged(event);
			}
		}
	
	}
