/*
 * Writes profile-table tree nodes as Python-style nested lists and dictionaries through a Writer.
 * writeScript opens a "profileTables" list and calls writeProfileTableNode for each node, which
 * writes the class name and project names and then calls writeSeriesModel and writeOutFile with a
 * deeper prefix. Single map entries and list headers are written by a PythonTreeNodes helper, so
 * setWriter and setHelper hand it the same Writer to keep its lines in order with the braces
 * written here. Indentation is a string of spaces that grows by the helper's indent increment at
 * each nesting level.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.dialog.ExpSeriesStudyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

public class PythonProfileTableWriter extends ScriptFromNodeList implements
		ScriptWriter<NamedNode[]>, WithDebugLevel {
	/**
	 * Writes the individual map entries and list headers; its indent increment and width format
	 * are also read through this class's getters and setters.
	 */
	protected PythonTreeNodes helper;
	/**
	 * Number of spaces before the outer "profileTables" list header.
	 */
	protected int indent=11;
	
	public PythonProfileTableWriter() {
		setHelper(new PythonTreeNodes());
	}
  /**
   * Writes the "seriesModel" map only when the table node has a child of that name, filling a
   * default for every missing property so that the output always has one independent and one
   * dependent entry in its properties list.
   */
  public void writeSeriesModel(NamedNode tableNode,
                               NamedNode[] expNodes,
                               String prefix)
  throws IOException
  {
    if(null == tableNode || null == prefix)return;
    
    NamedNode modelNode=tableNode.getChildWithName("seriesModel");
    if(null==modelNode)return;
    // Pads the quoted key with the helper's width format and opens a map with a platform line
    // separator, e.g. a width of %-20s gives the key padded to 20 characters followed by " : {".
    final String frmt=prefix + getWidthFrmt()+" : {%n";
    writer.write(String.format(frmt, toQuoted("seriesModel")));
    final String newPrefix=prefix + toSpaces(getIndentIncr());

    String seriesType=(String)tableNode.getProperty("seriesType");
    if(null == seriesType)seriesType=ExpSeriesStudyPanel.SERIES_TYPE;
    String seriesSubType=(String)tableNode.getProperty("seriesSubType");
    if(null == seriesSubType)seriesSubType=ExpSeriesStudyPanel.GENERIC;
    
    String type=(String)modelNode.getMetaData("type");
    if(null == type)type="SeriesModel";
    helper.writePythonValueInMap("objectName", type, newPrefix);
    
    // A String expType on the model node wins; otherwise the table's seriesSubType is used, which
    // is never null here because of the default set just above.
    Object typeProp=modelNode.getProperty("expType");
    if(null != typeProp && typeProp instanceof String)
    	type=(String)typeProp;
    else if(null != seriesSubType)type=seriesSubType;
    helper.writePythonValueInMap("setProperty.expType", type, newPrefix);
    
    Double deltaTime=(Double)modelNode.getProperty("deltaTime");
    // Used when the model has no deltaTime property.
    if(null == deltaTime)deltaTime=new Double(0.033);
    helper.writePythonValueInMap("setProperty.deltaTime", deltaTime, newPrefix);
    
    helper.writePythonListHeader("properties", newPrefix);
    String headerPrefix=newPrefix + toSpaces(getIndentIncr());
    // Entries inside each list element map sit two spaces deeper than the element's header line.
    final String newPrefix2=headerPrefix + "  ";
    helper.writePythonHeaderMapInList("name", "independent", headerPrefix);
    helper.writePythonValueInMap("objectName", "Independent", newPrefix2);
    helper.writePythonValueInMap("setProperty.name", seriesType, newPrefix2);
    String valueUnits=(String)tableNode.getProperty("valueUnits");
    if(null == valueUnits)valueUnits="#";
    helper.writePythonValueInMap("setProperty.units", valueUnits, newPrefix2);
    // The number format follows the series type: TAU gives %7.1f, TIME gives %6.3f and any other
    // type gives %3.0f.
    if(seriesType.equals(ExpSeriesStudyPanel.TAU))
    {
    	helper.writePythonValueInMap("setProperty.format", "%7.1f", newPrefix2);
    }
    else if(seriesType.equals(ExpSeriesStudyPanel.TIME))
    {
    	helper.writePythonValueInMap("setProperty.format", "%6.3f", newPrefix2);
    }
    else
    {
    	helper.writePythonValueInMap("setProperty.format", "%3.0f", newPrefix2);
    }
    // Each stored value becomes a Double, and a null or non-numeric element becomes NaN so the
    // list keeps its length, e.g. {1, "x", 2.5} is written as 1.0, NaN, 2.5. With no "values"
    // property the entry is left out.
    Object[] valueObj=modelNode.getProperties("values");
    Double[] values=null;
    if(null != valueObj)
    {      
      values=new Double[valueObj.length];
      for(int i=0; i<valueObj.length; i++)
      {
        double value;
        if(null != valueObj[i] && valueObj[i] instanceof Number)
        {
          value=((Number)valueObj[i]).doubleValue();
        }
        else
        {
          value=Double.NaN;
        }
        values[i]=value;
      }
      helper.writePythonValueInMap("setProperty.values", values, true, newPrefix2);
    }
    // Closes the independent map opened by the header above.
    writer.write(headerPrefix + "},\n");
    
    NamedNode outFileNode=tableNode.getChildWithName("outFile");
    helper.writePythonHeaderMapInList("name", "dependent", headerPrefix);
    helper.writePythonValueInMap("objectName", "Dependent", newPrefix2);
   
    String plotValueType=null, tableValueType=null, initFormat=null, valueFormat=null, initValueType=null;
    // Formats and value types come from the "outFile" child when present; each one still missing
    // afterwards gets a default below.
    if(null != outFileNode)
    {
    	initValueType=(String)outFileNode.getProperty("showFileInitValue");
    	tableValueType=(String)outFileNode.getProperty("showFileExpValue");
    	plotValueType=(String)outFileNode.getProperty("showXippExpValue");
    	initFormat=(String)outFileNode.getProperty("initValueFormat");
    	valueFormat=(String)outFileNode.getProperty("expValueFormat");
    }
    if(null == initValueType)initValueType=Dependent.NOVALUE;
    if(null == tableValueType)tableValueType=Dependent.NOVALUE;
    if(null == plotValueType)plotValueType=Dependent.NOVALUE;
    if(null == initFormat)initFormat="%10.4e";
    if(null == valueFormat)valueFormat="%8.4f";
    helper.writePythonValueInMap("setProperty.initValueType", initValueType, newPrefix2);
    helper.writePythonValueInMap("setProperty.tableValueType", tableValueType, newPrefix2);
    helper.writePythonValueInMap("setProperty.plotValueType", plotValueType, newPrefix2);   
    helper.writePythonValueInMap("setProperty.initFormat", initFormat, newPrefix2);
    helper.writePythonValueInMap("setProperty.format", valueFormat, newPrefix2);
    writer.write(headerPrefix + "},\n");
    
    // Closes the properties list; the closing brace of the seriesModel map is written after it.
    writer.write(newPrefix + "]");
    if(null != expNodes)
    {
      Double[] errorEstimate=new Double[expNodes.length];
      for(int i=0; i<errorEstimate.length; i++)
      {
        errorEstimate[i]=500000.0;
        if(null != expNodes[i])
        {
          NamedNode aNode=expNodes[i].getChildWithName("NMR Data File");
          if(null != aNode)
          {
            errorEstimate[i]=(Double)aNode.getProperty("errorEstimate");
            if(null == errorEstimate[i])errorEstimate[i]=500000.0;
          }
        }
      }
    }
    // Closes the seriesModel map opened at the start of this method.
    writer.write(prefix + "},\n");
    
  }
	/**
	 * Writes nothing, not even the "outFile" key, when fileName is null or empty; pathName is
	 * written only if a path is set.
	 */
	public void writeOutFile(NamedNode node, String prefix)
	throws IOException {
		if(null == node || null == prefix)return;
		final String newPrefix=prefix+toSpaces(getIndentIncr());
		String type=(String)node.getMetaData("type");
		if(null == type)type="WriteProfileTable";
		String path=(String)node.getProperty("path");
		String fileName=(String)node.getProperty("fileName");
		if(null == fileName || fileName.length() <= 0)return;
		final String frmt=prefix + getWidthFrmt()+" : {%n";
		writer.write(String.format(frmt, toQuoted("outFile")));
		helper.writePythonValueInMap("objectName", type, newPrefix);
		helper.writePythonPathInMap("fileName", fileName, newPrefix);
		if(null != path)helper.writePythonPathInMap("pathName", path, newPrefix);
		writer.write(prefix + "},\n");
	}
  /**
   * Writes one table as a map headed by its tableName entry: class name, then an inline list of
   * project names, then seriesModel and outFile. It ends with a bare closing brace, so the caller
   * supplies the separating comma and newline.
   */
  public void writeProfileTableNode(NamedNode node, String prefix)
  throws IOException
  {
    if(null == node || null == prefix)return;
    MasterModel masterModel=Main.getMasterModel();
    helper.writePythonHeaderMapInList("tableName", node.getName(), prefix);
    final String newPrefix=prefix + toSpaces(2); 
    final int newIndent=indent + 2;
        
    String type=(String)node.getProperty("type");
    if(null == type)type="ExpSeriesAssignedPeaks";
    helper.writePythonValueInMap("className", type, newPrefix);
   
    NamedNode[] expNodes=null;
    // Later project names are padded with as many spaces as the key text, so they line up under
    // the first name; e.g. a key text of 26 characters puts each following name at column 26. The
    // list ends with " ],".
    String[] projects=(String[])node.getProperties("projects");
    if(null != projects && projects.length > 0)
    {
      expNodes=new NamedNode[projects.length];
      final String frmt=newPrefix +getWidthFrmt() + " : [ ";
      String key=String.format(frmt,toQuoted("projectNames"));
      writer.write(key);
      final String prefix2=toSpaces(key.length());
      for(int i=0; i<projects.length; i++)
      {
        if(i>0)writer.write(prefix2);
        // The matching experiment node for each project is looked up and passed to
        // writeSeriesModel.
        expNodes[i]=masterModel.getExpNode(projects[i], node);
        writer.write(toQuoted(projects[i]));
        if(i+1 < projects.length)writer.write(",\n");
        else  writer.write(" ],\n");
      }
    }        
    ///////// Write seriesModel
    writeSeriesModel(node, expNodes, newPrefix);
    ////////// Write outFile
    NamedNode outFileNode=node.getChildWithName("outFile");
    if(null != outFileNode)
    {
    	writeOutFile(outFileNode, newPrefix);
    }
    writer.write(prefix + "}");
  }
  /**
   * A null or empty array writes nothing, not even the list header.
   */
  public void writeScript(NamedNode[] treeNodes)
  {
    if(null == treeNodes || 0 == treeNodes.length)return;
    final String prefix=toSpaces(indent);
    try {   
      helper.writePythonListHeader("profileTables", prefix);
      final String newPrefix=prefix + toSpaces(getIndentIncr());
      for(int n=0; n<treeNodes.length; n++)
      {
        writeProfileTableNode(treeNodes[n], newPrefix);
        // A comma is written between tables only, never after the last one.
        if(n + 1 < treeNodes.length) {
          writer.write(",");
        }
        writer.write("\n");
      }
      writer.write(prefix + "],\n");
    }
    catch(IOException exception)
    {
      System.out.println("PythonProfileTableWriter.writeScript IOException");
      System.out.println("   exception: " + exception);
      System.out.println("Stack Trace: ");
      exception.printStackTrace(System.out);
    }
  }
  /**
   * Accepts only a node with a non-empty name, type "ExpSeriesAssignedPeaks" and at least one
   * project.
   */
  public boolean checkData(NamedNode propertyNode)
  {
    if( null == propertyNode )return false;
    String name=propertyNode.getName();
    String type=(String)propertyNode.getProperty("type");
    if(name == null || null == type || 0==name.length() )return false;
    if(! type.equals("ExpSeriesAssignedPeaks"))return false;
    String[] projects=(String[])propertyNode.getProperties("projects");
    return (null != projects && projects.length > 0);
  }
  // overridable -- ////////////////////////////////////////////////////////
  public void setWriter(Writer value)
  {
  	// The helper has to write to the same Writer as this class, or its entries would land in a
  	// different stream than the braces.
  	super.setWriter(value);
  	helper.setWriter(value);
  }
  // helper
	
  public PythonTreeNodes getHelper() {
		return helper;
	}
	public void setHelper(PythonTreeNodes value) {
		// A null helper is replaced with a new one; the Writer is passed on only if it is already
		// set, otherwise setWriter does it later.
		if(null == value)value=new PythonTreeNodes();
		helper = value;
		if(null != writer)helper.setWriter(writer);
	}
  /**
   * Indent increment and width format live in the helper, so both writers indent and pad alike.
   */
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
    indent=value;
  }  
  /**
   * Returns the indent used by writeScript for the outer prefix.
   */
  public int setIndent()
  {
    return indent;
  }
}
