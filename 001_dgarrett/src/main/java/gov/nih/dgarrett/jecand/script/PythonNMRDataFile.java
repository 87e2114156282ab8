package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * PythonNMRDataFile Writes out a declaration of an NMRDataFormat or descendant.
 */
public class PythonNMRDataFile extends ScriptFromTreeNode 
  implements ScriptWriter<NamedNode>, WithDebugLevel {

  /**writes translated python formatted strings**/
  protected PythonTreeNodes helper;
  protected int indent = 11;
 
 /**
  * PythonNMRDataFile() Default constructor
  */
  public PythonNMRDataFile ( ) {
    
    super( );
    setHelper( new PythonTreeNodes() );  }
  
  /**
   * writeScript(treeNode) Writes a Python data.
   * @param treeNode the tree node with the data to write
   */
  @Override
  public void writeScript(NamedNode treeNode) {
  	
  	if (null == treeNode) {
      return;
    
    }//end if
  	
  	// Each declaration starts at this many spaces; the default of 11 fits the surrounding list in
  	// the script.
  	String prefix = toSpaces(indent);
   
    try {
    	  
    	//always written as a standard NMRPipeFile
    	helper.writePythonHeaderMapInList( "objectName", "NMRPipeFile",  prefix);
    	
    	//add attributes: path and filename
    	String newPrefix = prefix + toSpaces( 2 );
    	helper.writePythonPathInMap( "pathName", (String)treeNode.getProperty( "path" ), newPrefix);
    	helper.writePythonPathInMap( "fileName", (String)treeNode.getProperty( "fileName" ), newPrefix);
    	
    	// Closes the map opened by the header. The trailing comma is there because the entry is
    	// one element of an enclosing Python list.
    	writer.write( prefix + "},\n" );  
    	
    } catch (IOException exception){
      // Write errors are reported and swallowed, so the script may be left with a partial,
      // unclosed entry.
      System.out.println("PythonNMRDataFile.writeScript IOException");
      System.out.println("   exception: "+exception);
      System.out.println("Stack Trace: ");
      exception.printStackTrace( System.out );    
    
    }//end try
    
  }//writeScript
  
  /**
   * checkData(propertyNode) Checks whether the data from propertyNode are complete.
   * @param propertyNode The tree node with the data to check.
   * @return True if the tree node has all of the information required to write a Python dataNode.
   * Notice: The file must physically exist on the disk already (in order to write this data node)
   */
  @Override
  public boolean checkData(NamedNode propertyNode) {
    
    if (null == propertyNode) {
      return false;
    }

    //NOTE: fileName is used as a format, filled in with 1 for every index
    String fileFormat = (String)propertyNode.getProperty("fileName");
    
    if (null == fileFormat || 0 == fileFormat.length()) { 
      return false;
    }
    // fileName is a format pattern, and up to five index specifiers are filled with 1 to name the
    // first file, e.g. "test%03d.fid" becomes "test001.fid". Unused arguments are ignored. A
    // specifier that cannot take an integer makes format throw.
    String fileName = String.format(fileFormat, 1, 1, 1, 1, 1);
    String path = (String)propertyNode.getProperty("path");
    // A null path gives a File resolved from fileName alone.
    File file = new File(path, fileName);
    return file.isFile() && file.canRead();
  }
  
  @Override
  public void setWriter( Writer value ) {
  
    super.setWriter( value );
    // The helper must write to the same Writer as this object, or its lines would end up in
    // another stream.
    helper.setWriter( value );
  }
  
  public PythonTreeNodes getHelper() { return helper; }
  
  /**
   * A null helper is replaced by a new one. An already-set writer is passed on so the helper is
   * never left unbound.
   */
  public void setHelper(PythonTreeNodes value) {
  	
  	if ( null == value ) {
  		
  		value = new PythonTreeNodes( );
  	}
  	helper = value;
  	
  	if ( null != writer ) {
  		
  		helper.setWriter( writer );
  	}
  }
  
  public int getIndentIncr() { return helper.getIndentIncr(); }
  
  public void setIndentIncr( int value ) {
  	
  	helper.setIndentIncr( value );
  }
  
  public String getWidthFrmt() { return helper.getWidthFrmt(); }
  
  public void setWidthFrmt( String value ) {
  	
  	helper.setWidthFrmt( value );
  }
  
  @Override
  public void setIndent(int i) {
  	
  	indent = i;
  }

  @Override
  public int setIndent() {
  	
  	return indent;
  }
}
