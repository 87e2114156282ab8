/*
 * Formats Python literal syntax line by line onto a Writer: map entries with keys padded by
 * widthFrmt, lists, nested maps, file paths wrapped in os.path.normpath, and whole trees of
 * NamedNode objects. Each entry line starts with the caller's prefix of spaces and ends with a
 * comma and the line separator, so entries can follow one another inside an enclosing map or list.
 * The writers in this package call these methods in sequence and write their own brackets to the
 * same Writer between calls, so call order is text order. writeTreeNode recurses over children,
 * nesting each child map one indent increment deeper.
 */
package gov.nih.dgarrett.jecand.script;

import static gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toQuoted;
import static gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithChildType;
import gov.nih.dgarrett.jecand.graphics.tree.WithDialogName;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.TreeNode;

public class PythonTreeNodes
{
/**
 * Static defaults are read from system properties at class load; each instance copies them when it
 * is built.
 */
public static String LINE_SEPARATOR = System.getProperty("line.separator");
/**
 * Captured at construction, so later changes to LINE_SEPARATOR do not reach an existing instance.
 */
protected String lineSeparator = LINE_SEPARATOR;
public static String FILE_SEPARATOR = System.getProperty("file.separator");
/**
 * Separator used in written paths, whatever the platform.
 */
protected char fileSeparatorChar = '/';
/**
 * Each separator here other than fileSeparatorChar is rewritten to it in paths.
 */
protected char[] knownFileSepChar = {'/', '\\'};
protected Writer writer = null;
public static int INDENT_INCREMENT = 3;
/**
 * Left-justifies the quoted key in a 27-character field so the colons line up; a longer key just
 * pushes its colon right.
 */
public static String PROPERTY_NAME_WIDTH = "%-27s";
protected int indentIncr = INDENT_INCREMENT;
protected String widthFrmt = PROPERTY_NAME_WIDTH;

public PythonTreeNodes()
{
    // A null writer makes setWriter fall back to System.out.
    this((Writer)null);
}

public PythonTreeNodes(final Writer writer)
{
    setWriter(writer);
    // Resets format and increment to the static values as they stand now, which may differ from
    // those at class load.
    setWidthFrmt(PROPERTY_NAME_WIDTH);
    setIndentIncr(INDENT_INCREMENT);
}

// ========================================
//    writePythonValueInMap()
// ========================================
public void writePythonValueInMap(final String key, final String value,
    final boolean valueQuoted, final String prefix) throws IOException
{
     // With valueQuoted false the value is written as given, so it can hold a Python expression; a
     // null value prints as null.
     String frmt = prefix + this.widthFrmt + " : %s,";
     if(valueQuoted)
        this.writer.write(String.format(frmt, toQuoted(key), toQuoted(value)));
     else
        this.writer.write(String.format(frmt, toQuoted(key), value));
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final Boolean value,
    final String prefix) throws IOException
{
    String frmt = prefix + this.widthFrmt + " : %s,";
    String valueStr;
    // Writes a Boolean(1) or Boolean(0) call rather than a Python literal.
    if(value)
        valueStr = "Boolean(1)";
    else
        valueStr = "Boolean(0)";
    this.writer.write(String.format(frmt, toQuoted(key), valueStr));
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final String value,
    final String prefix) throws IOException
{
    String frmt = prefix + this.widthFrmt + " : %s,";
    this.writer.write(String.format(frmt, toQuoted(key), toQuoted(value)));
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final Integer value,
    final String prefix) throws IOException
{
    // Example: a prefix of three spaces, key size and value 5 give the three spaces, the quoted
    // key padded to 27 characters, then " : 5,". Numbers are not quoted.
    String frmt = prefix + this.widthFrmt + " : %s,";
    this.writer.write(String.format(frmt, toQuoted(key), value.toString()));
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final Double value,
    final String prefix) throws IOException
{
    String frmt = prefix + this.widthFrmt + " : %s,";
    this.writer.write(String.format(frmt, toQuoted(key), value.toString()));
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final Class value,
    final String prefix) throws IOException
{
    String frmt = prefix + this.widthFrmt + " : %s,";
    String className = null;
    // A null class is formatted as the text null.
    if(null != value)
        className = value.getName();
    this.writer.write(String.format(frmt, toQuoted(key), className));
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final Object value,
    final String prefix) throws IOException
{
    // A null value writes nothing, so the key is left out entirely.
    if(null == value)
        return;
    // Dispatch is by runtime type; any other type, such as a Long, falls to the last branch and is
    // written as a quoted string from toString.
    if(value instanceof Double) {
        writePythonValueInMap(key, (Double)value, prefix);
    } else if(value instanceof Integer) {
        writePythonValueInMap(key, (Integer)value, prefix);
    } else if(value instanceof Boolean) {
        writePythonValueInMap(key, (Boolean)value, prefix);
    } else if(value instanceof Class) {
        writePythonValueInMap(key, (Class)value, prefix);
    } else {
        writePythonValueInMap(key, value.toString(), prefix);
    }
}

public void writePythonPathInMap(final String key, String value,
    final String prefix) throws IOException
{
    // -- use the fileSeparatorChar to write common platform independent path names
    for(final char separator : this.knownFileSepChar)
    {
        if(separator != this.fileSeparatorChar)
            value = value.replace(separator, this.fileSeparatorChar);
    }
    // The path is written as a quoted string inside os.path.normpath, which puts it in the form
    // used by the platform that runs the script.
    String frmt = prefix + this.widthFrmt + " : os.path.normpath(%s),";
    this.writer.write(String.format(frmt, toQuoted(key), toQuoted(value)));
    writeLineSeparator();
}

public void writePythonMapInMap(final String propName, final Map map, final String prefix)
    throws IOException
{
    // A null or empty map writes nothing, not even the key.
    if(null == map || map.isEmpty()) return;
    final String frmt = prefix + this.widthFrmt + " : {";
    this.writer.write(String.format(frmt, toQuoted(propName)));
    writeLineSeparator();
    // -- increment the prefix for writing the contents of the map
    final String newPrefix = prefix + toSpaces(this.indentIncr);
    final Iterator iter = map.keySet().iterator();
    while(iter.hasNext()) {
        // Keys must be Strings, as the cast requires; entries come out in the map's iteration
        // order.
        final String key = (String)iter.next();
        final Object value = map.get(key);
        // Null values are skipped; the rest go through the Object overload, which picks the format
        // by type.
        if(null != value)
            writePythonValueInMap(key, value, newPrefix);
    }
    // -- closing curly bracket on separate line
    this.writer.write(prefix + "}," + this.lineSeparator);
}

// ========================================
//     String[]
// ========================================
public void writePythonValueInMap(final String key, final String[] value,
    final boolean useJarray, final String prefix) throws IOException
{
    // A null key writes nothing; a null or empty array still writes an empty list.
    if(null == key) return;
    String frmt;
    if(useJarray)
        frmt = prefix + this.widthFrmt + " : jarray.array( [ ";
    else
        frmt = prefix + this.widthFrmt + " : [ ";
    this.writer.write(String.format(frmt.toString(), toQuoted(key)));
    if(null != value && value.length > 0)
    {
        for(int i = 0; i < value.length; ++ i)
        {
            // String elements are quoted; the Double and Integer versions write theirs unquoted.
            this.writer.write(toQuoted(value[i]));
            if(i + 1 < value.length)
                this.writer.write(", ");
        }
    }
    if(useJarray)
        this.writer.write(" ], java.lang.String),");
    else
        this.writer.write(" ],");
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final String[] value,
    final String prefix) throws IOException
{
    writePythonValueInMap(key, value, false, prefix);
}

// ========================================
//     Double[]
// ========================================
public void writePythonValueInMap(final String key, final Double[] value,
    final boolean useJarray, final String prefix) throws IOException
{
    if(null == key) return;
    String frmt;
    if(useJarray)
        frmt = prefix + this.widthFrmt + " : jarray.array( [ ";
    else
        frmt = prefix + this.widthFrmt + " : [ ";
    this.writer.write(String.format(frmt.toString(), toQuoted(key)));
    if(null != value && value.length > 0)
    {
        for(int i = 0; i < value.length; ++ i)
        {
            this.writer.write(value[i].toString());
            if(i + 1 < value.length)
                this.writer.write(", ");
        }
    }
    // The quoted typecode d asks jarray.array for an array of doubles.
    if(useJarray)
        this.writer.write(" ], " + toQuoted("d") + "),");
    else
        this.writer.write(" ],");
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final Double[] value,
    final String prefix) throws IOException
{
    writePythonValueInMap(key, value, false, prefix);
}

// ========================================
//     Integer[]
// ========================================
public void writePythonValueInMap(final String key, final Integer[] value,
    final boolean useJarray, final String prefix) throws IOException
{
    if(null == key) return;
    String frmt;
    if(useJarray)
        frmt = prefix + this.widthFrmt + " : jarray.array( [ ";
    else
        frmt = prefix + this.widthFrmt + " : [ ";
    this.writer.write(String.format(frmt.toString(), toQuoted(key)));
    if(null != value && value.length > 0)
    {
        for(int i = 0; i < value.length; ++ i)
        {
            this.writer.write(value[i].toString());
            if(i + 1 < value.length)
                this.writer.write(", ");
        }
    }
    // Example: Integer values 1 and 2 with useJarray give "jarray.array( [ 1, 2 ], " followed by
    // the quoted typecode i and "),".
    if(useJarray)
        this.writer.write(" ], " + toQuoted("i") + "),");
    else
        this.writer.write(" ],");
    writeLineSeparator();
}

public void writePythonValueInMap(final String key, final Integer[] value,
    final String prefix) throws IOException
{
    writePythonValueInMap(key, value, false, prefix);
}

// ========================================
//     writePythonHeaderMapInList()
// ========================================
public void writePythonHeaderMapInList(final String propName, final String propValue,
    final String prefix) throws IOException
{
    if(null == propName || null == propValue) return;
    // Opens a map inside a list: "{ " comes before the padded key on the same line, and the caller
    // writes the closing brace.
    final String frmt = prefix + "{ " + this.widthFrmt + " : %s,";
    this.writer.write(String.format(frmt, toQuoted(propName), toQuoted(propValue)));
    writeLineSeparator();
}

public void writePythonListHeader(final String propName, final String prefix)
    throws IOException
{
    if(null == propName) return;
    // Opens a list entry; the caller writes the items and the closing "],".
    final String frmt = prefix + this.widthFrmt + " : [";
    this.writer.write(String.format(frmt, toQuoted(propName)));
    writeLineSeparator();
}

// ========================================
//    writeTreeNode()
// ========================================
protected void writeTreeNode(final NamedNode treeNode, final int indent)
    throws IOException
{
    if(null == treeNode) return;
    // Fields go out in a fixed order: name, dialogName, childTypes, metaData, userObject, then the
    // children; missing ones are skipped.
    final String prefix = toSpaces(indent);
    // -- setProperty.name
    final String name = treeNode.getName();
    if(null != name)
        writePythonValueInMap("setProperty.name", name, prefix);
    // -- setProperty.dialogName
    if(treeNode instanceof WithDialogName) {
        if(null != ((WithDialogName)treeNode).getDialogName())
            writePythonValueInMap("setProperty.dialogName",
                ((WithDialogName)treeNode).getDialogName(), prefix);
    }
    // -- childTypes
    if(treeNode instanceof WithChildType) {
        // childTypes and metaData go through writePythonMapInMap, so a null or empty map leaves no
        // entry.
        writePythonMapInMap("childTypes", ((WithChildType)treeNode).getChildType(), prefix);
    }
    // -- metaData
    writePythonMapInMap("metaData", treeNode.getMetaData(), prefix);
    // -- setProperty.userObject
    final Object userObject = treeNode.getUserObject();
    if(null != userObject)
        writePythonValueInMap("setProperty.userObject", userObject, prefix);
    // -- write the descendents of the treeNode    
    final int childCount = treeNode.getChildCount();
    // A node with no children gets no nodes list.
    if(childCount > 0) {
        String frmt = prefix + this.widthFrmt + " : [";
        this.writer.write(String.format(frmt, toQuoted("nodes")));
        writeLineSeparator();
        // Example: at indent 11 with increment 3, the nodes key sits at 11 spaces, each child's "{
        // " at 14 and its fields at 16.
        final int newIndent = indent + this.indentIncr;
        for(int child = 0; child < childCount; ++ child)
        {
            final TreeNode childNode = treeNode.getChildAt(child);
            // Children that are null or not NamedNode are skipped without a placeholder.
            if(null != childNode && childNode instanceof NamedNode)
            {
                final String newPrefix = toSpaces(newIndent);
                // Putting "{ " in the prefix makes this className line open the child's map, as
                // writePythonHeaderMapInList does.
                writePythonValueInMap("className", "PyTreeNode", newPrefix + "{ ");
                // The extra 2 lines the child's fields up past the "{ " written before className;
                // recursion goes as deep as the tree.
                writeTreeNode((NamedNode)childNode, newIndent + 2);
                // -- write the closing curly bracket for the 'left bracket'
                // -- written in front of the className entry
                this.writer.write(newPrefix + "},");
                writeLineSeparator();
            }
        }
        // -- closing bracket on separate line
        this.writer.write(prefix + "],");
        writeLineSeparator();
    }
}

public void writeLineSeparator() throws IOException
{
    // Uses the separator captured at construction.
    this.writer.write(this.lineSeparator);
}

public void setWriter(final Writer value)
{
    Writer temp = value;
    // Null falls back to a buffered writer on System.out, so text appears only once it is flushed.
    if(null == temp)
        temp = new BufferedWriter(
            new OutputStreamWriter(System.out));
    this.writer = temp;
}

public Writer getWriter()
{
    return this.writer;
}

public int getIndentIncr()
{
    return this.indentIncr;
}

public void setIndentIncr(final int value)
{
    this.indentIncr = value;
}

public String getWidthFrmt()
{
    return this.widthFrmt;
}

public void setWidthFrmt(final String value)
{
    this.widthFrmt = value;
}
}
