package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes one NMRPipeFile map as an element of a list in the script.
 */
public class PythonNMRDataFile extends ScriptFromTreeNode  implements ScriptWriter<NamedNode>, WithDebugLevel {
	
	protected PythonTreeNodes helper;
	protected int indent = 11;
	
	public PythonNMRDataFile() {
		setHelper(new PythonTreeNodes());
	}
	
	/** 
	 * this writes one of these nodes to the pippp script file
	 */
	public void writeScript(NamedNode treeNode) {
		if (null == treeNode)
			return;
		
		String prefix = toSpaces(indent);		
		try {			
			// objectName : {
			helper.writePythonHeaderMapInList("objectName", "NMRPipeFile", prefix);

			String newPrefix = prefix + toSpaces(2);
			helper.writePythonPathInMap("pathName", (String)treeNode.getProperty("path"), newPrefix);
			helper.writePythonPathInMap("fileName", (String)treeNode.getProperty("fileName"), newPrefix);
			// The element always ends with a comma; it is never treated as the last one.
			writer.write(prefix + "},\n");
			scriptWritten = true;
		}
		catch (IOException exception)
		{
			System.out.println("PythonNMRDataFile.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);			
		}	
	}
	
	// the file name is a format string; check that the file for index 1 is readable
	public boolean checkData(NamedNode propertyNode) {
		if (null == propertyNode)
			return false;		
		String fileFormat = (String)propertyNode.getProperty("fileName");
		if (null == fileFormat || 0 == fileFormat.length())
			return false;
		// Up to five specifiers are filled with 1 and any extra arguments are ignored. For
		// example, "data%03d.ft2" becomes "data001.ft2".
		String fileName = String.format(fileFormat, 1, 1, 1, 1, 1);
		String path = (String)propertyNode.getProperty("path");
		// A null path makes the name resolve against the working directory.
		File file =  new File(path, fileName);
		return (file.isFile() && file.canRead());		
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
		this.helper = value;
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

}
