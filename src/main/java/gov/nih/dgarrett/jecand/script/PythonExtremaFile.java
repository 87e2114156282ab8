package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes an "extrema" sub-map for an Extrema node, and nothing when the node is not enabled.
 */
public class PythonExtremaFile extends ScriptFromTreeNode implements ScriptWriter<NamedNode>, WithDebugLevel {
	//
	//  Data members.
	//

	protected PythonTreeNodes  helper;

	protected int        indent = 11;


	//
	//  PUBLIC Method Declarations
	//


	/**
	 *  Default Constructor for PythonExtremaFile.
	 */
public PythonExtremaFile() {
	setHelper(new PythonTreeNodes());
	}// Default Constructor


	/**
	 *  Output extrema parameters when enabled.
	 *  @param treeNode
	 */
public void writeScript(NamedNode treeNode) {
	if (null == treeNode)
		return;
		
	Boolean enabled = (Boolean) treeNode.getProperty("enabled");
	// A missing flag counts as disabled. Returning here leaves scriptWritten unchanged.
	if (null == enabled || !enabled) // not enabled
		return;
	
	String prefix = toSpaces(indent);
	
	try {		
		// The header uses the helper's width format for the quoted key, followed by " : {".
		String frmt = prefix + helper.getWidthFrmt() + " : {%n";
		writer.write( String.format(frmt, toQuoted("extrema")) );
		
		String newPrefix = prefix + toSpaces(helper.getIndentIncr());

    Double thresh = (Double) treeNode.getProperty("threshold");
    helper.writePythonValueInMap("threshold", thresh, newPrefix);

    String filePath = (String) treeNode.getProperty("path");
    helper.writePythonPathInMap("pathName",  filePath, newPrefix);

    String fileName = (String) treeNode.getProperty("fileName");
		helper.writePythonPathInMap("fileName", fileName, newPrefix);
		
		// The map is closed with a trailing comma, so later entries can follow it.
		writer.write(prefix + "},\n");
		}
		catch(IOException exception) {
	    
			System.out.println("PythonExtremaFile.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);
			scriptWritten = false;
			return;
		
	    }  
	
			// Set only when the whole map was written.
			scriptWritten = true;
			}// writeScript(TreeNode)	


	/**
	 *  checkData() - Check that all required data are provided in the given treeNode.
	 *  @param propertyNode
	 *  @return boolean
	 */
public boolean checkData(NamedNode propertyNode) {
	if (null == propertyNode)
		return false;

	Boolean enabled = (Boolean) propertyNode.getProperty("enabled");
	// A disabled or unflagged node needs no further data.
	if (null == enabled || !enabled)  // Flag defined and TRUE ?
		return true;

	Double thresh = (Double) propertyNode.getProperty("threshold");
	if (null == thresh)  // A specified threshold value ?
		return false;

	String fileName = (String) propertyNode.getProperty("fileName");
		if (null == fileName || 0 == fileName.length())
			return false;  // no extrema file specified
		String path = (String) propertyNode.getProperty("path");
		// A null path makes File use the file name alone.
		File file = new File(path, fileName);
		// A file that does not exist yet is accepted. An existing one must be a readable regular
		// file.
		if (file.exists()) {  // A specified extrema file exists.
			return file.isFile() && file.canRead();
			}
	return true;
	}// checkData()


	//
	//   Accessing Method Declarations
	//

public void setWriter(Writer value) {
	super.setWriter(value);
	helper.setWriter(value);
	}// setWriter()


public PythonTreeNodes getHelper() {
	return helper;
	}// getHelper()
public void setHelper(PythonTreeNodes value) {
	if (null == value) 
		value = new  PythonTreeNodes();
	helper = value;
	if (null != writer)
		helper.setWriter(writer);
	}// setHelper()
	

public int  getIndentIncr() {
	return helper.getIndentIncr();
	}// getIndentIncr() 
public void setIndentIncr(int value) {
	helper.setIndentIncr(value);
	}// setIndentIncr()

public String  getWidthFrmt() {
	return helper.getWidthFrmt();
	}// getWidthFrmt() 
public void setWidthFrmt(String value) {
	helper.setWidthFrmt(value);
	}// setWidthFrmt()


public void setIndent(int value) {
	indent = value;
	}// setIndent()
public int setIndent() {
	return indent;
	}// setIndent()


}// PythonExtremaFile{} Class
