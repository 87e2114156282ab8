/*
 * Turns one contour-parameter tree node into a map entry of a Python script, written through a
 * PythonTreeNodes helper that shares this object's writer. checkData tells whether the node holds
 * the threshold and multiplier that writeScript reads. writeScript then writes an "objectName"
 * header of ContourParams, the two values as "sourceArgs", and an optional level limit taken from
 * the sign filter. Because setWriter passes the stream to both this object and the helper, it must
 * run before writeScript.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

/**
 * PythonContourLevel writes the Python script for the contour parameters.
 * 
 */
public class PythonContourLevel extends ScriptFromTreeNode implements ScriptWriter<NamedNode>,
                                    WithDebugLevel {
    // Data Members
    protected PythonTreeNodes helper;
    /**
     * Number of spaces before the entry's header and closing line; the values inside are written
     * two spaces deeper.
     */
    protected int             indent = 11;

    // Constructors
    public PythonContourLevel() {
        // Ensures a helper exists before setWriter tries to forward the stream to it.
        setHelper(new PythonTreeNodes());
    }

    // ! Methods from ScriptFromTreeNode
    public void writeScript(NamedNode treeNode) {
        // A null node writes nothing, not even the header.
        if (null == treeNode) return;
        String prefix = toSpaces(indent);
        try {
            helper.writePythonHeaderMapInList("objectName", "ContourParams", prefix);
            String newPrefix = prefix + toSpaces(2);
            // Get the contour threshold and multiplier
            Double[] sourceArgs = { (Double) treeNode.getProperty("threshold"),
                                    (Double) treeNode.getProperty("multiplier") };
            helper.writePythonValueInMap("sourceArgs", sourceArgs, newPrefix);
            String signFilter = (String) treeNode.getProperty("signFilter");
            // A missing or "all" sign filter adds no level limits
            if (null != signFilter && !signFilter.equalsIgnoreCase("all")) {
                // Matching ignores case, so "POSITIVE" also writes maxNegativeLevel as 0. Any
                // value other than positive, negative or all adds no property.
                if (signFilter.equalsIgnoreCase("positive")) {
                    helper.writePythonValueInMap("setProperty.maxNegativeLevel", "0", false, newPrefix);
                } else if (signFilter.equalsIgnoreCase("negative")) {
                    helper.writePythonValueInMap("setProperty.maxPositiveLevel", "0", false, newPrefix);
                }
            }
            // End with a "},\n"
            writer.write(prefix + "},\n");
        } catch (IOException exception) {
            // The exception is printed to standard output and not rethrown, so a caller cannot
            // tell that the entry may be only partly written.
            System.out.println("PythonContourLevel.writeScript IOException");
            System.out.println("   exception: " + exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
            return;
        }
    }

    public boolean checkData(NamedNode propertyNode) {
        if (null == propertyNode) return false;
        // Both values must be present for the node to count as complete; writeScript reads the
        // same two properties.
        Double thresh = (Double) propertyNode.getProperty("threshold");
        Double mult = (Double) propertyNode.getProperty("multiplier");
        if (null == thresh || null == mult) return false;
        return true;
    }

    // ! Java Bean Methods
    // Writers
    public void setWriter(Writer value) {
        super.setWriter(value);
        helper.setWriter(value);
    }

    public PythonTreeNodes getHelper() {
        return helper;
    }

    public void setHelper(PythonTreeNodes value) {
        // A null helper is replaced by a fresh one. The current writer, if one is set, is handed
        // on so both objects write to one stream.
        if (null == value) value = new PythonTreeNodes();
        helper = value;
        if (null != writer) helper.setWriter(writer);
    }

    // Indent increment from helper
    public int getIndentIncr() {
        return helper.getIndentIncr();
    }

    public void setIndentIncr(int value) {
        helper.setIndentIncr(value);
    }

    // Width format from helper
    public String getWidthFrmt() {
        return helper.getWidthFrmt();
    }

    public void setWidthFrmt(String value) {
        helper.setWidthFrmt(value);
    }

    // Indent
    public void setIndent(int value) {
        indent = value;
    }

    public int setIndent() {
        return indent;
    }
}
