package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the "structures" list. Each structure appears once for every molecule registered for it.
 */
public class PythonStructureWriter extends ScriptFromNodeList  implements ScriptWriter<NamedNode[]>, WithDebugLevel {

	protected PythonTreeNodes helper;

	protected int indent = 11;	
	protected HashMap<String, List<String>> moleculeNames = new HashMap<String, List<String>>(); // all of the molecules associated with each structure

	public PythonStructureWriter() {
		setHelper(new PythonTreeNodes());
	}
	

	// print the file path and range portion of a structure. 
	public void writeStructureFileRange(NamedNode node, String prefix) 
	throws IOException
	{
		if (null == node || null == prefix)
			return;

		//   pathName : "<path>",
		//   fileName : "<file>",
		//   start : <start>,
		//   size : <size>,
		helper.writePythonPathInMap("pathName", (String)node.getProperty("path"), prefix);
		helper.writePythonPathInMap("fileName", (String)node.getProperty("fileName"), prefix);

		
		// start and size are passed on as they are, including null.
		Integer temp = (Integer)node.getProperty("start");
		helper.writePythonValueInMap("start", temp, prefix);
		temp = (Integer)node.getProperty("size");
		 helper.writePythonValueInMap("size", temp, prefix);		
	}


	/**
	 * writes one map entry for each molecule associated with this structure
	 */
	public void writeStructureNode(NamedNode node, String prefix) 
	throws IOException
	{		
		String structureName = node.getName();
		// putMoleculeName must have been called for this structure name first. The list is looked
		// up by the node's name.
		List<String> list = moleculeNames.get(structureName);
		// write all combinations: structure x molecule
		// all mapped to same structure instance and its file
		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String moleculeName = iter.next();
			// the key format is "structureName@moleculeName"
			helper.writePythonHeaderMapInList("structureName", 
					structureName + "@" + moleculeName, prefix);

			String newPrefix = prefix + toSpaces(2);
			int newIndent = indent + 2;

			helper.writePythonValueInMap("className", (String)node.getProperty("type"), newPrefix);
			helper.writePythonValueInMap("moleculeName", moleculeName, newPrefix);
			
			// file info
			writeStructureFileRange(node, newPrefix);
			
			writer.write(prefix + "}");			
			// Entries for one structure are joined by ",\n". The last is left open so writeScript
			// adds the separator between structures.
			if (iter.hasNext())
				writer.write(",\n");
			// the caller is responsible for writng the last element
		}
	}

		
	/**
	 * the separator after each structure is written here; the last one gets none
	 */
	public void writeScript(NamedNode[] treeNodes) {
		if (null == treeNodes || 0==treeNodes.length)
			return;		
		String prefix = toSpaces(indent);					
		
		try {
			helper.writePythonListHeader("structures", prefix);
			
			String newPrefix = prefix + toSpaces(getIndentIncr());
			for(int n=0; n<treeNodes.length; ++n) {
				writeStructureNode(treeNodes[n], newPrefix);
				
				// write the last character boilerplate	
				if (n+1 < treeNodes.length)
					writer.write(",");
				writer.write("\n");
			}			
			writer.write(prefix + "],\n");
		}
		catch (IOException exception)
		{
			System.out.println("PythonStructureWriter.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);			
			throw new RuntimeException("PythonStructureWriter.writeScript failed", exception);
		}
		scriptWritten = true;		
	}
			
	
	public boolean checkData(NamedNode propertyNode) {
		if (null == propertyNode)
			return false;

		String name = propertyNode.getName();
		String type = (String)propertyNode.getProperty("type");
		String fileName = (String)propertyNode.getProperty("fileName");

		// only the node's fields are checked, not the file itself
		if (null != name && null != type && null!=fileName &&
				0 != fileName.length() && 0 != name.length()) 
			return true; 
		return false;			
	}

	/**
	 * @param value the writer to set
	 */
	public void setWriter(Writer value) {
		super.setWriter(value);
		helper.setWriter(value);
	}


	/**
	 * @return the helper
	 */
	public PythonTreeNodes getHelper() {
		return helper;
	}
	/**
	 * @param value the helper to set
	 */
	public void setHelper(PythonTreeNodes value) {
		if (null == value)
			value = new PythonTreeNodes();
		helper = value;
		if (null != writer)
			helper.setWriter(writer);
	}


	/**
	 * @return the indentIncr
	 */
	public int getIndentIncr() {
		return helper.getIndentIncr();
	}
	/**
	 * @param value the indentIncr to set
	 */
	public void setIndentIncr(int value) {
		helper.setIndentIncr(value);
    }


	/**
	 * @return the widthFrmt
	 */
	public String getWidthFrmt() {
		return helper.getWidthFrmt();
    }
	/**
	 * @param value the widthFrmt to set
	 */
	public void setWidthFrmt(String value) {
		helper.setWidthFrmt(value);
    }


	/**
	 * @param value the indent to set
	 */
	public void setIndent(int value) {
		this.indent = value;
	}


	/**
	 * @return the indent
	 */
	public int setIndent() {
		return this.indent;
	}


	/**
	 * @param structureName the structure the molecule belongs to
	 * @param moleculeName the molecule to add
	 */
	public void putMoleculeName(String structureName, String moleculeName) {
		if (null == structureName || null == moleculeName)
			return;
		List<String> list = moleculeNames.get(structureName);
		if (null == list) {
			list = new ArrayList<String>();
			moleculeNames.put(structureName, list);
		}
		// Duplicates are kept, so adding the same pair twice writes it twice. Molecules are
		// written in the order they were added.
		list.add(moleculeName);		
	}
	
	
}
