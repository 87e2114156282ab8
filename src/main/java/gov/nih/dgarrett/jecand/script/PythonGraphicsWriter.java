package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PythonGraphicsWriter extends PythonWriters implements ScriptWriter<NamedNode[]>,
                                                                   WithDebugLevel {  


    protected HashMap<String, List<NamedNode>>fullyLinked = new HashMap<String, List<NamedNode>>();
	protected HashMap<String, List<String>> partiallyLinked = new HashMap<String, List<String>>();
	protected NamedNode propertiesNode;
	protected NamedNode windowsNode;
    protected NamedNode  linkedNode;

	public PythonGraphicsWriter()
	{
		setHelper(new PythonTreeNodes());
	}


	protected void updateLinkedGroups(NamedNode[] treeNodes)
	{
		// The maps are cleared before the empty-input return, so groups from an earlier call never
		// carry over.
		fullyLinked.clear();
		partiallyLinked.clear();

		if ((null == treeNodes) || (0 == treeNodes.length)) return;

        MasterModel masterModel = Main.getMasterModel();
		windowsNode = null;
		linkedNode = null;
		propertiesNode = null;
        NamedNode graphicsNode = null;

		for (int i = 0; i < treeNodes.length; i++)
		{
			// The Graphics lookup repeats on later nodes until the properties, Windows and Linked
			// nodes have all been found, so a later node can replace values taken from an earlier
			// one.
			if ((null == propertiesNode) || (null == windowsNode) || (null == linkedNode)) {
				graphicsNode = masterModel.expNodeToPropertiesNode(treeNodes[i], "Graphics");
				if (null != graphicsNode) {
					propertiesNode = (NamedNode) graphicsNode.getParent();
					windowsNode = graphicsNode.getChildWithName("Windows");
					linkedNode = graphicsNode.getChildWithName("Linked");
				}
			}

			String fullyLinkedName = null;
			String projectName = PropertyPanel.getProjectName(treeNodes[i]);
			NamedNode linked= treeNodes[i].getChildWithName("Linked");
			if (null != linked) fullyLinkedName = (String) linked.getProperty("name");
			// A node without a Linked child or a "name" property is grouped under its project
			// name, so unlinked nodes each form their own group.
			if(null == fullyLinkedName) fullyLinkedName = projectName;
			putFullyLinked(fullyLinkedName, treeNodes[i]);

			String partiallyLinkedName = null;
			// The "seriesListName" metadata wins over the parent's project name, but only once
			// propertiesNode has been found.
			if(null!= propertiesNode) partiallyLinkedName = (String) propertiesNode.getMetaData("seriesListName");
			NamedNode parent = (NamedNode) treeNodes[i].getParent();
			if((null == partiallyLinkedName) && (null != parent))  partiallyLinkedName = PropertyPanel.getProjectName(parent);
			// This maps a partial group to the fully linked group names in it. For example, nodes
			// A and B linked as "L1" under parent project "P" give fullyLinked {L1: [A, B]} and
			// partiallyLinked {P: [L1]}.
			if(null != partiallyLinkedName) putPartiallyLinked(partiallyLinkedName, fullyLinkedName);
		}
	}
    /**
     * 
     * Writes the portion of the script for the specified node set. It is responsible for calling
     * the writeScript method of the elements that make up a specific script. It does this by looking up
     * each ScriptWriter element named in the propertyNames list, assigning the parameter treeNodes
     * to the source property of each of the elements and calling the writeScript method for each 
     * element.
     * 
     * @param treeNodes The list of tree nodes to be written to the script
     */
    public void writeScript(NamedNode[] treeNodes) 
    { 
        if ( null == writer) return;
        // Groups and nodes must be computed before any child writer is configured below.
        updateLinkedGroups(treeNodes);
        int size = propertyNames.size();

        
        try
        {
        	if (null != head) writer.write(head);
        	// With no nodes, head and tail are still written, with nothing between them.
        	if((null == treeNodes) || (0 == treeNodes.length)) {
            	if (null != tail) writer.write(tail);
            	return;
        	}
            clearChildScriptWritten();
            for (int p = 0; p < size; p++) 
            {
            	String propertyName = propertyNames.get(p);
                // Every name in propertyNames must have an entry in properties, or this throws.
                ScriptWriter<NamedNode[]> property = properties.get(propertyName);
                property.setSource(treeNodes);
                property.setIndent(indent);
                property.setWriter(writer);
                if(property instanceof LinkedPropertyWriter){
                	((LinkedPropertyWriter) property).setHelper(helper);
                	((LinkedPropertyWriter) property).setFullyLinked(fullyLinked);
                	((LinkedPropertyWriter) property).setPartiallyLinked(partiallyLinked);
                }
                if(property instanceof PythonWindowsWriter) {
                	// Only non-null nodes are passed on, so a writer keeps any node it was given
                	// earlier.
                	if(null != windowsNode) ((PythonWindowsWriter) property).setWindowsNode(windowsNode);
                	if(null != linkedNode) ((PythonWindowsWriter) property).setLinkedNode(linkedNode);
                }
                if((null != linkedNode) && (property instanceof PythonLinkedGroupWriter)) 
                	((PythonLinkedGroupWriter) property).setLinkedNode(linkedNode);
                property.writeScript();
            }
        	if (null != tail) writer.write(tail);
        }
        catch (IOException exception)
        {
            System.out.println("PythonGraphicsWriter.writeScript IOException");
            System.out.println("   exception: " + exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
            scriptWritten = false;
            return;
        }
        // This is not set after an IOException.
        scriptWritten = true;
    }
	

    /**
     * This method updates the list of missing data nodes if data is not available to complete the script
     * 
     * @param missingDataNodes the list to which the missing data nodes are added
     * @param expNode the source of the script the missing data is being checked.
     * 
     */
    
    public boolean updateMissing(List<NamedNode> missingDataNodes, NamedNode expNode)
    {
        // This writer never reports missing data.
        return false;
    }
    
    /**
     * This method returns true if all the data necessary to complete the script is available.
     * 
     * @param treeNode the source of the script the missing data is being checked.
     */
    
    public boolean checkData(NamedNode treeNode)
    {
        return true;
    }    
    /**
     * Set the Writer
     * 
     * @param value the Writer value to be set
     */
    
    public void setWriter(Writer value)
    {
        super.setWriter(value);
        // The helper writes to the same Writer as this object.
        helper.setWriter(value);
    }
    
    /**
     * get the helper
     * 
     * @return the helper
     */
    
    
    public PythonTreeNodes getHelper()
    {
        return helper;
    }

	
    /**
     * set the helper
     * 
     * @param value the value to be set
     */
	public void setHelper(PythonTreeNodes value)
	{
		// A null argument is replaced, so helper is never null for the delegating getters and
		// setters.
		if (null == value) value = new PythonTreeNodes();
		helper = value;
		if (null != writer) helper.setWriter(writer);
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

	public void setIndent(int value)
	{
		indent = value;
	}

	public int setIndent()
	{
		return indent;
	}
    
	public void putFullyLinked(String key, NamedNode value) 
	{
		if ( (null == key) || (null == value) ) return;
		List<NamedNode> list = fullyLinked.get(key);
		if(null == list) {
			list = new ArrayList<NamedNode>();
			fullyLinked.put(key, list);
		}
		list.add(value);
	}
	
	public void putPartiallyLinked(String key, String value) 
	{
		if ( (null == key) || (null == value) ) return;
		List<String> list  = partiallyLinked.get(key);
		if(null == list) {
			list = new ArrayList<String>();
			partiallyLinked.put(key, list);
		}
		
		// Partial groups list each fully linked name once, while fully linked lists keep every
		// node added.
		if (!list.contains(value)) list.add(value);
	}

	
}
