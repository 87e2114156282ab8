package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

/**
 * PythonPeakAutoSaver Writes out a declaration of a AutoSave object.
 */
public class PythonPeakAutoSaver extends ScriptFromTreeNode 
  implements ScriptWriter<NamedNode>, WithDebugLevel {
	
	/**writes translated python formatted strings**/
  protected PythonTreeNodes helper;
  protected int indent = 11;
 
 /**
  * PythonPeakAutoSaver() Default constructor
  */
  public PythonPeakAutoSaver ( ) {
    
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
    	
    	//blob
    	String frmt = prefix + helper.getWidthFrmt() + " : {%n";
      // Opens the "peakAutoSaver" map. The key is padded by the helper's width format.
      writer.write( String.format( frmt, toQuoted("peakAutoSaver") ) );
      String newPrefix = prefix + toSpaces( helper.getIndentIncr( ) );
      	
      //saveFrequency
      int saveFrequency = 3*60;  //default to 3 minutes
      Integer saveFreqInt = (Integer)treeNode.getProperty("saveFrequency");
      if (null != saveFreqInt) {
      	saveFrequency = 60 * saveFreqInt;
      }
      // Anything of one minute or less, including zero and negatives, is clamped to 60 seconds.
      if (saveFrequency <= 60) {
      	saveFrequency = 60; //lower limit
      }
      // Written as an expression so that the script's value is in milliseconds, e.g. "300*1000".
      String saveString = String.valueOf(saveFrequency) + "*1000";
      helper.writePythonValueInMap( "setProperty.saveFrequency", saveString, false, newPrefix );
      writer.write(newPrefix + "           # saveFrequency units are mS");  //note on the units of the value
      helper.writeLineSeparator();
      
      //outFiles
      NamedNode[] outFiles = treeNode.getPropertiesAsNodes("outFiles");
      // A null or empty outFiles writes no list at all.
      if (null != outFiles && outFiles.length > 0) {
      	
      	helper.writePythonListHeader( "outFiles" , newPrefix);	
	    	
	    	String prefix3 = newPrefix + toSpaces( 3 );
	    	for( int i = 0; i < outFiles.length; i++ ) {
	    		NamedNode outFileNode = outFiles[i];
	    		// Only the last element is written without a trailing comma.
	    		boolean notLast = (i+1 < outFiles.length); //decide whether this is the last element, which gets no comma
	    		writeOutFile( outFileNode, notLast, prefix3 );
	    	}
	    	
	    	// Closes the list opened by writePythonListHeader.
	    	writer.write(newPrefix + "]," ); //close outFiles array
	    	helper.writeLineSeparator();
	    	
    	}//End outFiles
      
      // Closes the "peakAutoSaver" map.
      writer.write( prefix + "}," );
      helper.writeLineSeparator(); //close blob
    	
    } catch (IOException exception){
      System.out.println("PythonPeakAutoSaver.writeScript IOException");
      System.out.println("   exception: "+exception);
      System.out.println("Stack Trace: ");
      exception.printStackTrace( System.out );    
    
    }//end try
    
  }//writeScript
  
  /**
   * writeOutFile(outFileNode) Writes an output PeakFile using the information from NamedNode outFileNode.
   * Create a blob
   * @param outFileNode the tree node with the data to write
   * @param notLast true if another element follows, so a comma is written
   * @param prefix the prefix for the written lines
   */
  protected void writeOutFile(NamedNode outFileNode, boolean notLast, String prefix) throws IOException {
  
  	// A null node writes nothing, not even its closing brace.
  	if( null == outFileNode ) {
  		return;
    }
  	
  	String formatName = "PippASGPeakFile";
  	String formatFullName = (String)outFileNode.getProperty("fileFormat");
    if (null != formatFullName) {
    	
    	// Keeps the last dotted segment, e.g. "a.b.SparkyPeakListFile" becomes
    	// "SparkyPeakListFile". A name without a dot keeps the default PippASGPeakFile.
    	String[] parsed = formatFullName.split("\\."); //splits on fullName to grab brief name
    	if (parsed.length > 1) {
    		formatName = parsed[parsed.length-1]; 
    	}
    }
  	
  	//write a header
  	helper.writePythonHeaderMapInList( "objectName", formatName,  prefix);
    String newPrefix = prefix + toSpaces( 2 );
	  helper.writePythonPathInMap( "pathName", (String)outFileNode.getProperty( "path" ), newPrefix);
	  helper.writePythonPathInMap( "fileName", (String)outFileNode.getProperty( "fileName" ), newPrefix);
	  // showLabel is written for every format except PippASGPeakFile, and defaults to true.
	  if ( !formatName.equals("PippASGPeakFile") ) {
	  	//showLabel
	  	boolean showLabel = outFileNode.getBooleanProperty( "showLabel", true );	  	
	  	helper.writePythonValueInMap( "setProperty.showLabel", Boolean.valueOf(showLabel), newPrefix );
	  }
	  
	  //axisOrderInFile
	  String[] axisOrder = (String[])outFileNode.getProperties("axisOrder");
	  if (null != axisOrder) {
	  	// Axis order is written only with at least two axes, and only for the PCK and Sparky
	  	// formats.
	  	if (axisOrder.length >= 2) {
		  	if (formatName.equals("PippPCKPeakFile") || formatName.equals("SparkyPeakListFile")) {
		  		helper.writePythonValueInMap( "setProperty.axisOrderInFile", axisOrder, true, newPrefix );
		  	}
	  	}
    }
	  
	  if (notLast) {
    	writer.write(prefix + "},\n");
    } else {
    	writer.write(prefix + "}\n"); //write last element
    } 
	  
	  helper.writeLineSeparator();
  }

  
  /**
   * checkData(propertyNode) Checks whether the data from propertyNode are complete.
   * @param propertyNode The tree node with the data to check.
   * @return True always
   */
  @Override
  public boolean checkData(NamedNode propertyNode) {
  	
  	// Accepts any node, including null, since every value has a default or is optional.
  	return true;
    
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
