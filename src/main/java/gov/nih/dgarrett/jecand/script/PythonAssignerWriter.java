package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * 
 * Writes out the assigner section of a python configuration script.
 *
 */
public class PythonAssignerWriter extends ScriptFromTreeNode  implements ScriptWriter<NamedNode>, WithDebugLevel {

  protected PythonTreeNodes helper;
  protected int indent       = 11;

  
  
  
  public PythonAssignerWriter () {
    setHelper (new PythonTreeNodes ());
  }


  /**
   * write the distance filter parameters to the script
   * 
   * @param maxDistance    maximum distance for the filter
   * @param prefix         prefix to write of each line (for indent)
   * @throws IOException   in the case of problems writing. 
   */
  public void writeDistanceFilter (Double maxDistance, String prefix) throws IOException {
    // A null distance writes nothing.
    if (null == maxDistance) {
      return;
    }
    
    String frmt    = prefix + helper.getWidthFrmt () + " : {%n";

    String key     = String.format (frmt, toQuoted ("distanceFilter"));

    writer.write (key);

    String newPrefix = prefix + toSpaces (helper.getIndentIncr ());

    helper.writePythonListHeader ("properties", newPrefix);

    // Each property map sits two spaces under the list header, and its fields two spaces deeper.
    String prefix1 = newPrefix + toSpaces (2);
    String prefix2 = prefix1   + toSpaces (2);

    helper.writePythonHeaderMapInList ("name", "maxDistance", prefix1);
    helper.writePythonValueInMap      ("value", maxDistance, prefix2);
    helper.writePythonValueInMap      ("dynamicProperty.double", "maxDistance", prefix2);
    writer.write (prefix1 + "},");
    helper.writeLineSeparator ();
    
    helper.writePythonHeaderMapInList ("name", "minDistance", prefix1);
    // The minimum distance and minimum accept count are fixed at 0.0 and 1. Only maxDistance comes
    // from the node.
    helper.writePythonValueInMap      ("value", "0.0", false,  prefix2);
    helper.writePythonValueInMap      ("dynamicProperty.double", "minDistance", prefix2);
    writer.write (prefix1 + "},");
    helper.writeLineSeparator ();
    
    helper.writePythonHeaderMapInList ("name", "minCountAccept", prefix1);
    helper.writePythonValueInMap      ("value", "1", false,  prefix2);
    writer.write (prefix1 + "},");
    helper.writeLineSeparator ();
    
    writer.write (newPrefix + "],");
    helper.writeLineSeparator ();
    
    // The block ends with "},", so the caller needs no separator after it.
    writer.write (prefix + "},");
    helper.writeLineSeparator ();
  }

  
  /**
   * write out the python script for the assigner
   * 
   * @param    treeNode     the bottom node of the pair of tree nodes at the bottom of the tree
   */
  @Override
  public void writeScript (NamedNode  treeNode) {

    if (null == treeNode  ||  0 == treeNode.getChildCount ()) {
      return;
    }

    String type = (String) treeNode.getMetaData ("type");
    String name = treeNode.getName ();

    // "None" and "Click to Set" are placeholder types, so no assigner block is written for them.
    if (null == name  ||  null == type  ||  type.equals ("None")  ||  type.equals ("Click to Set")) {
      return;
    }
    
    Boolean   useAssignments = (Boolean) treeNode.getProperty ("useAssignments");
    
    // A missing useAssignments property counts as false here, as in checkData, and is written as "1" or "0".
    if (null == useAssignments) {
      useAssignments = Boolean.valueOf (false);
    }

    MasterModel   masterModel = Main.getMasterModel ();
    String        tableName   = null;
    String        moleculeName  = null;
    String        structureName = null;
    
    NamedNode expNode = (NamedNode) treeNode.getParent ();
    
    // With no parent experiment node, the table, molecule and structure names stay null and those
    // entries are left out.
    if (null != expNode) {
      moleculeName  = masterModel.expNameToPropertyName (expNode, "Molecules");
      tableName     = masterModel.expNameToPropertyName (expNode, "Assign Tables");
      structureName = masterModel.expNameToPropertyName (expNode, "Structures");
    }
    

    String  prefix = toSpaces (indent);

    try {


      // Write the assigner
      //////////////////////////
      
      
      String frmt    = prefix + helper.getWidthFrmt () + " : {%n";

      String key     = String.format (frmt, toQuoted ("assigner"));

      writer.write (key);

      String newPrefix = prefix + toSpaces (helper.getIndentIncr ());

      helper.writePythonValueInMap ("className", type, newPrefix); 
      
      if (null != tableName) {
        if (null != moleculeName) {
          // The table name is qualified with the molecule, in the same "table@molecule" form the
          // assign table writer uses for its entries.
          helper.writePythonValueInMap ("tableName", tableName + "@" + moleculeName, newPrefix); 
        } else {
          helper.writePythonValueInMap ("tableName", tableName, newPrefix);
        }
      }

      if (null != structureName) {
        if (null != moleculeName) {
          helper.writePythonValueInMap ("structureName", structureName + "@" + moleculeName, newPrefix); 
        } else {
          helper.writePythonValueInMap ("structureName", structureName, newPrefix);
        }
      }
      
      Integer baseSign = (Integer) treeNode.getProperty ("baseSign");
      if (null != baseSign) {
        helper.writePythonValueInMap ("baseSign", baseSign, newPrefix);
      }
      
      String []  axisOrder = (String []) treeNode.getProperties ("axisOrder");
      helper.writePythonValueInMap ("axisName", axisOrder, true, newPrefix);
      if (useAssignments.booleanValue ()) {
        helper.writePythonValueInMap ("useAssignments", "1", false, newPrefix);
      } else {
        helper.writePythonValueInMap ("useAssignments", "0", false, newPrefix);
      }
      
      // Write out the linkedName if the project of the same name is a display project
      String  linkedName  = (String) treeNode.getProperty ("linkedProject");
      // Empty or placeholder linked names are never written.
      boolean writeLinkedName = null != linkedName  &&  linkedName.length () > 0  &&  !linkedName.equals ("None")  &&  !linkedName.equals ("Click to Set");
      
      if (writeLinkedName) {
        NamedNode         linkedNode   = masterModel.getExpNode (linkedName, expNode);
        
        // A linked project is written only if its experiment node is found. An absent
        // displayEnabled flag counts as true here.
        writeLinkedName = null != linkedNode  &&  linkedNode.getBooleanMetaData ("displayEnabled", true);
      }
      
      if (writeLinkedName) {
        helper.writePythonValueInMap ("linkedProjectName", linkedName, newPrefix);
      }
      
      Double maxDistance = (Double) treeNode.getProperty ("maxDistance");
      if (null != maxDistance) {
        writeDistanceFilter (maxDistance, newPrefix);
      }
      
      
      boolean residueAtomFilterEnabled = treeNode.getBooleanMetaData ("residueAtomFilterEnabled");
      boolean residueRangeEnabled      = treeNode.getBooleanMetaData ("residueRangeEnabled");
      
      // Residue start and end maps are written only when both the filter and the range flags are
      // set.
      if (residueAtomFilterEnabled  &&  residueRangeEnabled) {
        HashMap<String, Object> resStart = treeNode.getPropertyMap ("resStart");
        
        if (null != resStart) {
          helper.writePythonMapInMap ("resStart", treeNode.getPropertyMap ("resStart"), newPrefix);
        }
        
        
        HashMap<String, Object> resEnd = treeNode.getPropertyMap ("resEnd");
        if (null != resEnd) {
          helper.writePythonMapInMap ("resEnd", treeNode.getPropertyMap ("resEnd"), newPrefix);
        }
      }
      
      
      // errorRange is always written, with no flag check.
      helper.writePythonMapInMap ("errorRange", treeNode.getPropertyMap ("errorRange"), newPrefix);
 
      writer.write (prefix + "},");
      helper.writeLineSeparator ();
      // Set last in the try block, so it is true only when no IOException was caught.
      scriptWritten = true;
    } catch (IOException exception) {
      System.out.println ("PythonAssignerWriter.writeScript IOException");
      System.out.println ("   exception: " + exception);
      System.out.println ("Stack Trace: ");
      exception.printStackTrace (System.out);
    }
    return;
  }

  
  /**
   * Returns true when there is nothing to check: no children, or useAssignments false or absent.
   * Otherwise the axis order on the parent experiment must be defined.
   */
  @Override
  public boolean checkData (NamedNode treeNode) {

    if (null == treeNode  ||  0 == treeNode.getChildCount ()) {
      return true;
    }
    
    boolean useAssignments = treeNode.getBooleanProperty ("useAssignments", false);
    
    if (!useAssignments) {
      return true;
    }
    
    String type  = (String) treeNode.getMetaData ("type");
    String name = treeNode.getName ();

    // Placeholder and Generic types turn useAssignments off on the node itself, then pass the
    // check.
    if (null == type  ||  type.equals ("None")  ||  type.equals ("Click to Set")  ||  type.startsWith ("Generic")) {
      treeNode.setProperty (Main.getMasterModel (), "useAssignments", Boolean.FALSE);
      return true;
    }

    
    
    NamedNode expNode = (NamedNode) treeNode.getParent ();
    
    return PropertyPanel.isAxisOrderDefined (expNode);
  }

  
  
  //       Getters and Setters
  //       *******************
  
  @Override
  public void setWriter (Writer  writer) {
    super.setWriter (writer);
    this.helper.setWriter (writer);
  }
  
  
  
  
  /**
   * Getter for the value
   * @return    returns the helper value
   */
  public PythonTreeNodes getHelper () {
    return helper;
  }


  /**
   * Setter for the value
   * @param value    helper will be set to this value
   */
  public void setHelper (PythonTreeNodes value) {
    if (null == value) {
      value  = new PythonTreeNodes ();
    }

    helper = value;

    if (null != writer) {
      helper.setWriter (writer);
    }
  }



  /**
   * getter for teh indent increment property 
   * @return  indent increment value
   */
  public int getIndentIncr () {
    return helper.getIndentIncr ();
  }


  /**
   * setter for the indent increment property 
   * @param   value an indent increment to set
   */
  public void setIndentIncr (int value) {
    helper.setIndentIncr (value);
  }


  /**
   * getter for teh value for the key portion of key value pair
   * @return  format to use when writing out the string
   */
  public String getWidthFrmt () {
    return helper.getWidthFrmt ();
  }


  /**
   * Setter for the width format
   * @param value    width format to set
   * 
   */
  public void setWidthFrmt (String value) {
    helper.setWidthFrmt (value);
  }

  /**
   * setter for teh indent property 
   * 
   * @param value  indent
   */
  @Override
  public void setIndent (int value) {
    indent = value;
  }


  /**
   * getter for the intent property
   * @return indent value for the script
   */
  @Override
  public int setIndent () {
    return indent;
  }
  
  
}
