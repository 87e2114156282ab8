package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * PythonPeakPickFile Writes out a declaration of an PippASGPeakFile* or descendant.
 * Expected data
 *  <Peak Pick File format tree node>
 *  ---fileFormat
 *  ---fileName
 *  ---path 
 */
public class PythonPeakPickFile extends ScriptFromTreeNode 
  implements ScriptWriter<NamedNode>, WithDebugLevel {

  /**writes translated python formatted strings**/
  protected PythonTreeNodes helper;
  protected int indent = 11;
 
 /**
  * PythonPeakPickFile() Default constructor
  */
  public PythonPeakPickFile ( ) {
    
    super( );
    setHelper( new PythonTreeNodes() );
    
  }
  
  /**
   * writeScript(treeNode) Writes a Python data.
   * @param treeNode the tree node with the data to write
   */
  @Override
  public void writeScript(NamedNode treeNode) {
  	
  	if (null == treeNode) {
      return;
    }
  	
  	String prefix = toSpaces(indent);
   
    try {
      
    	//write a header
    	String formatName = "PippASGPeakFile";
    	String formatFullName = (String)treeNode.getProperty("fileFormat");
      if (null != formatFullName) {
      	
      	String[] parsed = formatFullName.split("\\."); //splits on fullName to grab brief name
      	if (parsed.length > 1) {
      		formatName = parsed[parsed.length-1]; 
      	}
      }
    	helper.writePythonHeaderMapInList( "objectName", formatName,  prefix);
      String newPrefix = prefix + toSpaces( 2 );
	    helper.writePythonPathInMap( "pathName", (String)treeNode.getProperty( "path" ), newPrefix);
	    helper.writePythonPathInMap( "fileName", (String)treeNode.getProperty( "fileName" ), newPrefix);
	    if ( !formatName.equals("PippASGPeakFile") ) {
	    	//showLabel
	    	boolean showLabel = treeNode.getBooleanProperty( "showLabel", true );	  	
	    	helper.writePythonValueInMap( "setProperty.showLabel", Boolean.valueOf(showLabel), newPrefix );
	    }
	    
	    //readOnly
	    boolean readOnly = treeNode.getBooleanProperty( "readOnly", false);
	    // readOnly is written only when true, so a missing entry stands for false.
	    if ( readOnly ) {  //default to false
		  	helper.writePythonValueInMap( "setProperty.readOnly", Boolean.TRUE, newPrefix );
	    }
	    //varName
	    helper.writePythonValueInMap( "varName", "peakInputFile", newPrefix );
	    
	    //axisOrderInFile
	    String[] axisOrder = (String[])treeNode.getProperties("axisOrder");
	    if (null != axisOrder) {
	    	if (axisOrder.length >= 2) {
		    	// Axis order needs at least two axes and applies only to the PCK and Sparky
		    	// formats.
		    	if (formatName.equals("PippPCKPeakFile") || formatName.equals("SparkyPeakListFile")) {
		    		helper.writePythonValueInMap( "setProperty.axisOrderInFile", axisOrder, true, newPrefix );
		    	}
	    	}
      }
	    
	  // The trailing comma makes this entry one element of an enclosing list.
	  writer.write( prefix + "},\n" );
	  
    } catch (IOException exception){
      System.out.println("PythonPeakPickFile.writeScript IOException");
      System.out.println("   exception: "+exception);
      System.out.println("Stack Trace: ");
      exception.printStackTrace( System.out );    
    
    }//end try
    
  }//writeScript
  
  /**
   * checkData(propertyNode) Checks whether the data from propertyNode are complete.
   * @param propertyNode The tree node with the data to check.
   * @return True if the tree node has all of the information required to write a Python dataNode
   * Notice: A file of that name that is already on disk must be a readable file
   */
  @Override
  public boolean checkData(NamedNode propertyNode) {
    
    if (null == propertyNode) {
      return false;
    }
    
    // Unlike the NMR data file, the name is used as is, with no index substitution.
    String fileName = (String)propertyNode.getProperty("fileName");
    if (null == fileName || 0 == fileName.length()) { 
      return false;
    }
    String path = (String)propertyNode.getProperty("path");
    File file = new File(path, fileName);
    // An existing path must be a readable regular file, so a directory of that name fails. A
    // missing file passes because it may be created as output.
    if (file.exists()) {
    	return file.isFile() && file.canRead(); //weak test, but probably ok...
    }
    
    //A file doesnt exist with that name yet.
    return true; //it should be OK to use this filename for an output
  }
  
  @Override
  public void setWriter( Writer value ) {
  
    super.setWriter( value );
    helper.setWriter( value );
  }
  
  public PythonTreeNodes getHelper() { return helper; }
  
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
