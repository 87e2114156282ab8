package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * Writes out the assign tables section of a python configuration script.
 *
 */
public class PythonAssignTableWriter extends ScriptFromNodeList  implements ScriptWriter<NamedNode []>, WithDebugLevel {

  protected PythonTreeNodes helper;
  protected int indent       = 11;
  protected HashMap<String, List<String>> moleculeNames = new HashMap<String, List<String>>(); 
  /** names of the tables written, so a table is built once though several experiments use it */
  protected Set<String> tablesWritten = new HashSet<String>();
  
  
  public PythonAssignTableWriter () {
    setHelper(new PythonTreeNodes());
  }
  

  /**
   * Writes the file location of a FromV4File table, then an optional backboneAssignMap block. Does
   * nothing if the node or prefix is null.
   */
  public void writeFromV4File (
  NamedNode     assignTableNode, 
  String        prefix
  ) throws IOException {
    if (null == assignTableNode  ||  null == prefix)  {
      return;
    }
    helper.writePythonPathInMap (
      "pathName", 
      (String) assignTableNode.getProperty ("path"),
      prefix
      );
    helper.writePythonPathInMap (
      "fileName", 
      (String) assignTableNode.getProperty ("fileName"),
      prefix
      );

    NamedNode  bamNode = assignTableNode.getChildWithName ("backboneAssignMap");
    if (null != bamNode  &&  bamNode.getBooleanProperty ("useTable", false)) {
      String path      = (String) bamNode.getProperty ("path");
      String fileName  = (String) bamNode.getProperty ("fileName");

      if (null != fileName  &&  fileName.length () > 0) {
        String frmt  = prefix + getWidthFrmt () + " : {%n";
        writer.write (String.format (frmt, toQuoted ("backboneAssignMap")));


        String newPrefix = prefix + toSpaces (getIndentIncr ());

        helper.writePythonValueInMap ("objectName", "BackboneAssignMap", newPrefix);
        helper.writePythonValueInMap ("varName", "backboneAssignMap", newPrefix);

        if (null != path) {
          helper.writePythonPathInMap ("pathName", path, newPrefix);
        }

        helper.writePythonPathInMap ("fileName", fileName, newPrefix); 

        writer.write (prefix + "},\n");
      }
    }
  }


  /**
   * 
   * get the projects that are displayed
   * 
   * @param assignTableNode       assign table node we want the project names from
   * @return                      array of the project names (or null)
   */
  protected String [] displayedProjects (NamedNode  assignTableNode) {
    // Returns null, never an empty array, when there are no project names or none of them is
    // shown. Callers test only for null.
    if (null == assignTableNode) {
      return null;
    }

    String []  projects = (String []) assignTableNode.getProperties ("projectNames");

    if (null == projects  ||  0 == projects.length) {
      return null;
    }

    MasterModel   masterModel    = Main.getMasterModel ();
    List<String>  list           = new ArrayList<String> (6);
    NamedNode     expNode        = null;

    for (String projectName : projects) {
      expNode = masterModel.getExpNode (projectName, assignTableNode);

      // A project is kept only if its experiment node exists and displayEnabled is set; an absent
      // flag counts as false.
      if (null != expNode  &&  expNode.getBooleanMetaData ("displayEnabled", false)) {
        list.add (projectName);
      }
    }

    if (0 == list.size ()) {
      return null;
    }

    return list.toArray (new String [list.size ()]);
  }

  /**
   * Write out the contents of the AverageAssignedPeak assign table node to the passed writer
   * 
   * @param assignTableNode       assign table node we want to write out
   * @param prefix                string prefix to write on each line
   **/
  public void writeAverageAssignedPeak (
  NamedNode     assignTableNode, 
  String        prefix
  ) throws IOException {
    if (null == assignTableNode  ||  null == prefix)  {
      return;
    }

    String []  projects      = displayedProjects (assignTableNode);

    if (null != projects   &&  projects.length > 0) {
      String frmt    = prefix + getWidthFrmt () + " : [ ";
      String key     = String.format (frmt, toQuoted ("projectNames"));
      writer.write (key);
      // Continuation lines are padded to the full width of the key text, so each name lines up
      // under the first. With a 30-character key, every later name gets 30 leading spaces.
      String newPrefix = toSpaces (key.length ());

      for (int i=0; i<projects.length; i++) {
        if (i > 0) {
          writer.write (newPrefix);
        }

        writer.write (toQuoted (projects [i]));  
        
        if (i + 1 < projects.length) {
          writer.write (",\n");
        }
      }
      writer.write (" ],\n");
    }
    
    // The outFile block is written unless enableOutFile is explicitly false.
    boolean enableOutFile  = assignTableNode.getBooleanProperty ("enableOutFile", true);
    NamedNode  outFileNode = assignTableNode.getChildWithName ("outFile");
    
    if (enableOutFile  &&  null != outFileNode) {
      String path      = (String) outFileNode.getProperty ("path");
      String fileName  = (String) outFileNode.getProperty ("fileName");
      
      if (null != fileName  &&  fileName.length () > 0) {
        String frmt  = prefix + getWidthFrmt () + " : {%n";
        writer.write (String.format (frmt, toQuoted ("outFile")));
        
        
        String newPrefix = prefix + toSpaces (getIndentIncr ());
        
        helper.writePythonValueInMap ("objectName", "AssignmentV4File", newPrefix);
        helper.writePythonPathInMap ("fileName", fileName, newPrefix); 
        if (null != path) {
          helper.writePythonPathInMap ("pathName", path, newPrefix);
        }
        
        writer.write (prefix + "},\n");
      }
    }

    NamedNode  bamNode = assignTableNode.getChildWithName ("backboneAssignMap");
    // The backbone map is written only when useTable is explicitly true and a non-empty file name
    // is set. The path is optional.
    if (null != bamNode  &&  bamNode.getBooleanProperty ("useTable", false)) {
      String path      = (String) bamNode.getProperty ("path");
      String fileName  = (String) bamNode.getProperty ("fileName");
      
      if (null != fileName  &&  fileName.length () > 0) {
        String frmt  = prefix + getWidthFrmt () + " : {%n";
        writer.write (String.format (frmt, toQuoted ("backboneAssignMap")));
        
        
        String newPrefix = prefix + toSpaces (getIndentIncr ());
        
        helper.writePythonValueInMap ("objectName", "BackboneAssignMap", newPrefix);
        helper.writePythonValueInMap ("varName", "backboneAssignMap", newPrefix);
        
        if (null != path) {
          helper.writePythonPathInMap ("pathName", path, newPrefix);
        }
        
        helper.writePythonPathInMap ("fileName", fileName, newPrefix); 
        
        writer.write (prefix + "},\n");
      }
    }
  }


  /**
   * Write out the contents of the HybridAssignTable assign table node to the passed writer
   * 
   * @param assignTableNode       assign table node we want to write out
   * @param moleculeName          name of the molecule the table node is in
   * @param prefix                string prefix to write on each line
   **/
  public void writeHybridAssignTable (
  NamedNode     assignTableNode, 
  String        moleculeName,
  String        prefix
  ) throws IOException {
    if (null == assignTableNode  ||  null == prefix)  {
      return;
    }

    // list of the component tables
    String [] 
    tables  = (String []) assignTableNode.getProperties ("tableNames");

    if (null != tables  &&  0 != tables.length) {
      String frmt      = prefix + getWidthFrmt () + " : [ ";
      String key       = String.format (frmt, toQuoted ("tableNames"));
      writer.write (key);
      String newPrefix = toSpaces (key.length ());
      
      for (int i=0; i<tables.length; i++) {
        if (i > 0) {
          writer.write (newPrefix);
        }
        
        // With a molecule name, component names get the same "name@molecule" form that
        // writeAssignTableNode uses for entry names.
        if (null != moleculeName) {
          writer.write (toQuoted (tables [i] + "@" + moleculeName));
        } else {
          writer.write (toQuoted (tables [i]));
        }
        
        if (i + 1 < tables.length) {
          writer.write (",\n");
        }
      }
      writer.write (" ],\n");
    }

    NamedNode  outFileNode = assignTableNode.getChildWithName ("outFile");
    if (null != outFileNode) {
      String path      = (String) outFileNode.getProperty ("path");
      String fileName  = (String) outFileNode.getProperty ("fileName");

      // An empty or missing file name writes no outFile block at all.
      if (null != fileName  &&  fileName.length () > 0) {
        String frmt  = prefix + getWidthFrmt () + " : {%n";
        writer.write (String.format (frmt, toQuoted ("outFile")));


        String newPrefix = prefix + toSpaces (getIndentIncr ());

        helper.writePythonValueInMap ("objectName", "AssignmentV4File", newPrefix);
        helper.writePythonPathInMap ("fileName", fileName, newPrefix); 
        if (null != path) {
          helper.writePythonPathInMap ("pathName", path, newPrefix);
        }

        writer.write (prefix + "},\n");
      }
    }
  }


  /**
   * Write out the contents of the assign table node to the passed writer
   * 
   * @param assignTableNode       assign table node we want to write out
   * @param prefix                string prefix to write on each line
   **/
  public void writeAssignTableNode (
  NamedNode     assignTableNode, 
  String        prefix
  ) throws IOException {
    // Writes one list entry per molecule registered for this table, each keyed "table@molecule".
    // Entries are separated by ",\n"; the caller writes the comma after the last one.
    String tableName = assignTableNode.getName ();
    
    List<String> list = moleculeNames.get (tableName);
    Iterator<String>  iter = list.iterator ();
    String            moleculeName;

    while (iter.hasNext ()) {
      moleculeName = iter.next ();

      helper.writePythonHeaderMapInList ("tableName", tableName + "@" + moleculeName, prefix);

      // Map contents sit two spaces deeper than the entry header.
      String newPrefix = prefix + toSpaces (2);
      int    newIndent = indent + 2;

      String type        = (String) assignTableNode.getProperty ("type");
      if (null == type) {
        return;
      }


      helper.writePythonValueInMap ("className", type, newPrefix); 
      helper.writePythonValueInMap ("moleculeName", moleculeName, newPrefix); 

      // Types other than these three get only className and moleculeName.
      if (type.equals ("FromV4File")) {
        writeFromV4File (assignTableNode, newPrefix);
      } else if (type.equals ("AverageAssignedPeak")) {
        writeAverageAssignedPeak (assignTableNode, newPrefix);
      } else if (type.equals ("HybridAssignTable")) {
        writeHybridAssignTable (assignTableNode, moleculeName, newPrefix);
      }

      writer.write (prefix + "}");
      if (iter.hasNext ()) {
        writer.write (",\n");
      }
    }
  }


  /**
   * Only a HybridAssignTable has supporting tables. Each component is looked up by name among the
   * siblings under the same parent. A name equal to the table's own name, with no sibling of
   * that name, or of a table already written, is skipped.
   */
  protected void writeSupportingTables (
  NamedNode   assignTableNode,
  String      prefix
  ) throws IOException {
    if (null == assignTableNode) return;

    String tableName   = assignTableNode.getName ();
    String type        = (String) assignTableNode.getProperty ("type");
    
    List<String>      list   = moleculeNames.get (tableName);

    //
    // for our types we also have to look for supporting assign tables
    //
    NamedNode        parent = (NamedNode) assignTableNode.getParent ();
    String []        tables = (String []) assignTableNode.getProperties ("tableNames");
    if (
      null != type   &&   
      null  != parent &&
      null != tables &&
      type.equals ("HybridAssignTable")
      ) {
      NamedNode   childNode  = null;
      Iterator<String>  iter = null;
      String            moleculeName;

      for (String childName : tables) {
        if (
          null == childName       || 
          childName.equals (tableName)
          ) {
          childNode = null;
        } else {
          childNode = parent.getChildWithName (childName);
        }

        if (null != childNode  &&  tablesWritten.add (childName)) {
          
          // Every molecule of the hybrid is registered for the component, so the component is
          // written once per molecule, as its hybrid refers to it.
          iter = list.iterator ();
          while (iter.hasNext ()) {
            moleculeName = iter.next ();
            putMoleculeName (childName, moleculeName);
          }
          
          writeAssignTableNode (childNode, prefix);
          writer.write ("," + helper.lineSeparator);
        }
      }
    }
  }



  /**
   * 
   * If the node is being used by a HybridAssignTable, do not wrap it in a HybridAssignTable
   * 
   * @param assignTableNode     assign table node to consider
   * @param allAssignTableNodes all of the assign table nodes
   * 
   * @return  true if the node should be wrapped in a HybridAssignTable
   */
  protected boolean wrapInHybrid (
  NamedNode    assignTableNode,
  NamedNode [] allAssignTableNodes
  ) {
    if (null == assignTableNode) {
      return false;
    }
    
    String    nodeName = assignTableNode.getName ();
    String    type     = (String) assignTableNode.getProperty ("type");
    
    // Tables without a name or type, and tables of any other type, are never wrapped.
    if (
      null == nodeName                 ||   
      null == type                     ||
      !(type.equals ("FromV4File") || type.equals ("AverageAssignedPeak"))
      ) {
      return false;
    }
    
    for (int i=0; i<allAssignTableNodes.length; i++) {
      
      if (
        null == allAssignTableNodes [i]  ||
        assignTableNode == allAssignTableNodes [i]
        ) {
        // skip
      } else if ("HybridAssignTable".equals (allAssignTableNodes [i].getProperty ("type"))) {
        
        String [] tables = (String []) allAssignTableNodes [i].getProperties ("tableNames");
        
        if (null != tables) {
          for (String tableName : tables) {
            if (nodeName.equals (tableName)) {
              return false;
            }
          }
        }
      }
    }
    
    return true;
  }
  
  /**
   * Writes out all of the assign tables as a python list.  You may have a list with one element.
   * Supporting assign tables are written out before the table that uses them.
   * 
   * @param    treeNodes   list of assign table nodes to write out
   **/
  @Override
  public void writeScript (NamedNode []  treeNodes) {

    if (null == treeNodes  ||  0 == treeNodes.length) {
      return;
    }

    NamedNode  outFile = null;
    NamedNode  hybrid  = null;
    NamedNode  parent  = null;
    
    String  prefix = toSpaces (indent);
    tablesWritten.clear ();

    try {
      helper.writePythonListHeader ("assignTables", prefix);

      String newPrefix = prefix + toSpaces (getIndentIncr ());
      for (int n=0; n < treeNodes.length; n ++) {
        // A table written already (a hybrid's component an experiment also uses) is not again.
        if (!tablesWritten.add (treeNodes [n].getName ())) {
          continue;
        }

        // Supporting tables go before the table that uses them, each followed by its own comma.
        writeSupportingTables (treeNodes [n], newPrefix);

        // Only FromV4File and AverageAssignedPeak tables not named by a HybridAssignTable are
        // wrapped. The plain table is written first under a leading-underscore name, then a clone
        // under the original name as a HybridAssignTable whose only component is the underscored
        // table.
        if (wrapInHybrid (treeNodes [n], treeNodes)) {
          // The clone is taken before the rename, so it keeps the original name. For example,
          // table "cs" gives a plain entry named "_cs" and a hybrid entry named "cs" listing
          // "_cs".
          hybrid = (NamedNode) treeNodes [n].clone ();
          
          String origName = treeNodes [n].getName ();
          // The rename must happen before the plain table is written and before the hybrid's
          // tableNames are read, because both use the node's current name.
          treeNodes [n].setName ("_" + origName);
          if (null != moleculeNames.get (origName)) {
            moleculeNames.put ("_" + origName, moleculeNames.get (origName));
          }
          
          writeAssignTableNode (treeNodes [n], newPrefix);
          // A comma always follows, because the hybrid entry is written next in the same list.
          writer.write ("," + helper.lineSeparator);
          
          // we write out the modified hybrid node later
          hybrid.setProperty (null, "type", "HybridAssignTable");
          hybrid.putMetaData ("type", "HybridAssignTable");
          hybrid.setProperty (null, "tableNames", new  String [] {treeNodes [n].getName ()}, String.class);
          
          // The new outFile child has no fileName, so writeHybridAssignTable writes no outFile
          // block for the hybrid.
          outFile = hybrid.createNamedNode (null, "outFile", hybrid.getParentNodeClass ());
          
          hybrid.clearProperty (null, "path");
          hybrid.clearProperty (null, "fileName");
          
          // The hybrid takes its data from its component table, so the file and project properties
          // copied by clone are removed.
          if (hybrid.hasProperty ("projectNames")) {
            hybrid.clearProperty (null, "projectNames");
          }

          
          writeAssignTableNode (hybrid, newPrefix);
          
          // Restore the name so later wrapInHybrid checks, which compare names with the
          // HybridAssignTable tableNames, see the real name.
          treeNodes [n].setName (origName);
        } else {
          writeAssignTableNode (treeNodes [n], newPrefix);
        }

        // Only the last entry has no trailing comma, since the list is closed by the "]," line
        // (after a last table skipped as written, a trailing comma is left, as Python allows).
        if (n + 1 < treeNodes.length)
          writer.write (",");

        writer.write (helper.lineSeparator);
      }

      writer.write (prefix + "]," + helper.lineSeparator);
      // Set last in the try block, so it is true only when no IOException was caught.
      scriptWritten = true;
    } catch (IOException exception) {
      System.out.println ("PythonAssignTableWriter.writeScript IOException");
      System.out.println ("   exception: " + exception);
      System.out.println ("Stack Trace: ");
      exception.printStackTrace (System.out);
    }
    return;
  }

  
  /**
   * For an assign table, asks the master model whether the node is valid
   *   
   * @param assignTableNode    node to consider
   * 
   * @return true if the assign table node is valid
   */
  @Override
  public boolean checkData (NamedNode assignTableNode) {
    
    if (null == assignTableNode) {
      return false;
    }
    
    MasterModel masterModel = Main.getMasterModel ();

    
    return masterModel.isValidAssignTableNode (assignTableNode);
  }

  
  //       Getters and Setters
  //       *******************
  
  @Override
  public void setWriter (Writer  writer) {
    // The helper writes to the same writer as this class, so both outputs interleave in one
    // stream.
    super.setWriter (writer);
    helper.setWriter (writer);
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
    // A null helper is replaced, so helper is never null after construction.
    if (null == value) {
      value  = new PythonTreeNodes ();
    }

    helper = value;

    // If a writer was already set, the new helper gets it too.
    if (null != writer) {
      helper.setWriter (writer);
    }
  }


  /**
   * getter for teh indent increment property 
   * @return indent increment value
   */
  public int getIndentIncr () {
    return helper.getIndentIncr ();
  }


  /**
   * setter for the indent increment property 
   * @param value indent increment to set
   */
  public void setIndentIncr (int value) {
    helper.setIndentIncr (value);
  }


  /**
   * getter for teh value for the key portion of key value pair
   * @return format to use when writing out the string
   */
  public String getWidthFrmt () {
    return helper.getWidthFrmt ();
  }


  /**
   * Setter for the width format
   * @param value    width format to set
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
  
  
  /**
   * 
   * put a molecule name in the list associated with the key (table name)
   * 
   * @param key       table name
   * @param value     molecule name we want to add
   */
  public void putMoleculeName (String key, String value) {
    // Null keys or values are ignored. Each molecule appears at most once per table, in insertion
    // order.
    if (null == key  ||  null == value) {
      return;
    }
    
    List<String> list = moleculeNames.get (key);
    
    if (null == list) {
      list = new ArrayList<String> ();
      moleculeNames.put (key, list);
    }
    
    if (!list.contains (value)) {
      list.add (value);
    }
  }
}
