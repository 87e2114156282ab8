/*
 * Writes a Python list named "structures" holding one map per molecule name registered for each
 * source node's name. writeScript opens the list, writeStructureNode emits the maps one indent
 * increment deeper, and writeStructureFileRange adds the file fields to each map. This class and
 * its PythonTreeNodes helper write to the same Writer, so the brackets written here fall between
 * the helper's lines in call order. Molecule names must be registered with putMoleculeName before
 * writing.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PythonStructureWriter extends ScriptFromNodeList
    implements ScriptWriter<NamedNode[]>, WithDebugLevel
{
/**
 * Formats each key/value line; setWriter and setHelper keep its Writer the same as this writer's.
 */
protected PythonTreeNodes helper;
/**
 * Column of the list header; with the helper's default increment of 3, the maps start at 14
 * spaces.
 */
protected int indent = 11;
/**
 * Structure name to the molecule names added for it, in insertion order with duplicates kept.
 */
protected HashMap<String, List<String>> moleculeNames = new HashMap<String, List<String>>();

public PythonStructureWriter()
{
    setHelper(new PythonTreeNodes());
}

/**
 * A null node or prefix writes nothing; paths have their separators normalized by the helper.
 */
public void writeStructureFileRange(final NamedNode node, final String prefix)
    throws IOException
{
    if(null == node || null == prefix)
        return;
    this.helper.writePythonPathInMap("pathName", (String)node.getProperty("path"),
        prefix);
    this.helper.writePythonPathInMap("fileName", (String)node.getProperty("fileName"),
        prefix);
    // The casts require start and size to be Integer properties.
    Integer temp = (Integer)node.getProperty("start");
    this.helper.writePythonValueInMap("start", temp, prefix);
    temp = (Integer)node.getProperty("size");
    this.helper.writePythonValueInMap("size", temp, prefix);
}

public void writeStructureNode(final NamedNode node, final String prefix)
    throws IOException
{
     String structureName = node.getName();
     // Each molecule name yields its own map keyed name@molecule, so node A with molecules m1 and
     // m2 gives A@m1 and A@m2.
     List<String> list = moleculeNames.get(structureName);
     Iterator<String> iter = list.iterator();
     while(iter.hasNext()) {
        String moleculeName = iter.next();
        // The header puts "{ " before the first entry, so the "}" written below closes this map.
        this.helper.writePythonHeaderMapInList("structureName",
            structureName + "@" + moleculeName, prefix);
        String newPrefix = prefix + toSpaces(2);
        int newIndent = this.indent + 2;
        this.helper.writePythonValueInMap("className", (String)node.getProperty("type"),
            newPrefix);
        this.helper.writePythonValueInMap("moleculeName", moleculeName, newPrefix);
        writeStructureFileRange(node, newPrefix);
        // No line break follows the last "}", because writeScript adds the comma and newline
        // between nodes.
        this.writer.write(prefix + "}");
        if(iter.hasNext())
            this.writer.write(",\n");
    }
}

@Override
public void writeScript(final NamedNode[] treeNodes)
{
    if(null == treeNodes || 0 == treeNodes.length)
        return;
    final String prefix = toSpaces(this.indent);
    try {
        this.helper.writePythonListHeader("structures", prefix);
        final String newPrefix = prefix + toSpaces(this.getIndentIncr());
        for(int n = 0; n < treeNodes.length; ++ n)
        {
            writeStructureNode(treeNodes[n], newPrefix);
            if(n + 1 < treeNodes.length)
                this.writer.write(",");
            this.writer.write("\n");
        }
        this.writer.write(prefix + "],\n");
    } catch(final IOException exception) {
        System.out.println("PythonStructureWriter.writeScript IOException");
        System.out.println("   exception: " + exception);
        System.out.println("Stack Trace: ");
        exception.printStackTrace(System.out);
        // A failed write is printed and then rethrown unchecked, so the caller stops.
        throw new RuntimeException("PythonStructureWriter.writeScript failed", exception);
    }
}

@Override
public boolean checkData(final NamedNode node)
{
    if(null == node)
        return false;
    String name = node.getName();
    String type = (String)node.getProperty("type");
    String fileName = (String)node.getProperty("fileName");
    // name and fileName must be non-null and non-empty; type need only be non-null.
    if(null != name && null != type && null != fileName && 0 != fileName.length() &&
       0 != name.length())
    {
        return true;
    }
    return false;
}

@Override
public void setWriter(final Writer value)
{
    super.setWriter(value);
    this.helper.setWriter(value);
}

public PythonTreeNodes getHelper()
{
    return this.helper;
}

public void setHelper(PythonTreeNodes value)
{
    if(null == value)
        value = new PythonTreeNodes();
    this.helper = value;
    // A helper set later still writes to the current Writer.
    if(null != this.writer)
        this.helper.setWriter(this.writer);
}

public int getIndentIncr()
{
    return this.helper.getIndentIncr();
}

public void setIndentIncr(final int value)
{
    this.helper.setIndentIncr(value);
}

public String getWidthFrmt()
{
    return this.helper.getWidthFrmt();
}

public void setWidthFrmt(final String value)
{
    this.helper.setWidthFrmt(value);
}

@Override
public void setIndent(final int value) {
    this.indent = value;
}

@Override
public int setIndent() {
    return this.indent;
}

/**
 * Null keys or values are ignored; adding the same value twice produces a second map.
 */
public void putMoleculeName(final String key, final String value) {
    if(null == key || null == value)
        return;
    List<String> list = this.moleculeNames.get(key);
    if(null == list) {
        list = new ArrayList<String>();
        this.moleculeNames.put(key, list);
    }
    list.add(value);
}
}
