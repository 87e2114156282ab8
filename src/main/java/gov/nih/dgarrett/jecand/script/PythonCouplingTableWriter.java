/*
 * Writes the "couplingTables" list of a Python script, with one map per table node. writeScript
 * opens the list and calls writeCouplingTableNode for each node. That method writes the table
 * name, class name and project names, and resolves each project to an experiment node through the
 * master model. It hands those nodes to writeCouplingModel, and then writeOutFile adds the
 * output-file settings. All text goes to one writer, shared with a PythonTreeNodes helper that
 * writes the individual keys and values, so setWriter must be called before writing. checkData
 * lets callers reject table nodes that lack a name, the expected type or projects.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

/**
 * PythonCouplingTableWriter writes the Python script for the CouplingTables
 * 
 */
public class PythonCouplingTableWriter extends ScriptFromNodeList implements
                                ScriptWriter<NamedNode[]>, WithDebugLevel {
    // Data Members
    protected PythonTreeNodes helper;
    /**
     * Spaces before the list header and its closing bracket; each table sits one indent increment
     * deeper.
     */
    protected int             indent = 11;

    // Constructors
    public PythonCouplingTableWriter() {
        setHelper(new PythonTreeNodes());
    }

    // ! Additional Methods
    public void writeCouplingModel(NamedNode node, NamedNode[] expNodes, String prefix)
                                    throws IOException {
        // A missing node or prefix writes nothing, so no "couplingModel" key appears.
        if (null == node || null == prefix) return;

        // Write the "couplingModel" : {\n"
        String frmt = prefix + getWidthFrmt() + " : {%n";
        writer.write(String.format(frmt, toQuoted("couplingModel")));
        String newPrefix = prefix + toSpaces(getIndentIncr());

        // Get the model and set it as the objectName
        String type = (String) node.getMetaData("type");
        // The objectName comes from the node's metadata, not its properties, with a fixed default
        // when none is set.
        if (null == type) type = "ArtsyCouplingModel";
        helper.writePythonValueInMap("objectName", type, newPrefix);

        // Get the expType
        Object typeProp = node.getProperty("expType");
        // A non-String expType is treated like a missing one and written as "Not-Set".
        if (null != typeProp && typeProp instanceof String) type = (String) typeProp;
        else type = "Not-Set";
        helper.writePythonValueInMap("setProperty.expType", type, newPrefix);

        // Get the time
        Object timeObj = node.getProperty("time");
        Double time = null;
        // Any Number is accepted; for example, an Integer 2 is written as the Double 2.0. Anything
        // else falls back to the 0.01075 default.
        if (null != timeObj && timeObj instanceof Number) {
            time = new Double(((Number) timeObj).doubleValue());
        } else time = new Double(0.01075);
        helper.writePythonValueInMap("setProperty.time", time, newPrefix);

        // Get the noise
        if (null != expNodes) {
            // This block runs only when project names were resolved to experiment nodes, so a
            // table without projects writes no noise entry.
            Double[] noise = new Double[expNodes.length];
            for (int i = 0; i < noise.length; i++) {
                // Each slot starts at the default. It is replaced by the "errorEstimate" of the
                // experiment's "NMR Data File" child only when that child exists and the value is
                // not null, so a missing child or estimate leaves 5.0e5.
                noise[i] = 5.0e5;
                if (null != expNodes[i]) {
                    NamedNode aNode = expNodes[i].getChildWithName("NMR Data File");
                    if (null != aNode) {
                        noise[i] = (Double) aNode.getProperty("errorEstimate");
                        if (null == noise[i]) noise[i] = 5.0e5;
                    }
                }
            }
            // Only the noise of the first experiment is written
            helper.writePythonValueInMap("setProperty.noise", noise[0], newPrefix);
        }
        // Write the },/n" ending
        writer.write(prefix + "},\n");
    }

    public void writeOutFile(NamedNode node, String prefix) throws IOException {
        if (null == node || null == prefix) return;

        String newPrefix = prefix + toSpaces(getIndentIncr());

        // Get the objectName
        String type = (String) node.getMetaData("type");
        if (null == type) type = "WriteCouplingTable";

        // Get the path
        String path = (String) node.getProperty("path");

        // Get the FileName
        String fileName = (String) node.getProperty("fileName");
        // Without a file name the whole "outFile" block is left out, even when a path and formats
        // are set.
        if (null == fileName || fileName.length() <= 0) return;

        // Write the "outFile" : {\n"
        String frmt = prefix + getWidthFrmt() + " : {%n";
        writer.write(String.format(frmt, toQuoted("outFile")));

        // Objectname
        helper.writePythonValueInMap("objectName", type, newPrefix);
        // File Name
        helper.writePythonPathInMap("fileName", fileName, newPrefix);
        // Path
        if (null != path) helper.writePythonPathInMap("pathName", path, newPrefix);

        // Coupling format
        String format = (String) node.getProperty("couplingFormat");
        // Each format and flag below is written only when the node holds it.
        if (null != format)
            helper.writePythonValueInMap("setProperty.couplingFormat", format, newPrefix);
        // Coupling error format
        format = (String) node.getProperty("couplingErrorFormat");
        if (null != format)
            helper
                    .writePythonValueInMap("setProperty.couplingErrorFormat", format,
                                    newPrefix);
        // ShowIntensity Column
        Boolean showColumn = (Boolean) node.getProperty("showIntensity");
        if (null != showColumn)
            helper
                    .writePythonValueInMap("setProperty.showIntensity", showColumn,
                                    newPrefix);
        // Intensity format
        format = (String) node.getProperty("intensityFormat");
        if (null != format)
            helper.writePythonValueInMap("setProperty.intensityFormat", format, newPrefix);

        // Write the },/n" ending
        writer.write(prefix + "},\n");
    }

    public void writeCouplingTableNode(NamedNode node, String prefix) throws IOException {
        if (null == node || null == prefix) return;

        // Write the Header "tableName" : "<nodename>"
        helper.writePythonHeaderMapInList("tableName", node.getName(), prefix);
        // Table contents are two spaces deeper than the table header, whatever the helper's indent
        // increment is.
        String newPrefix = prefix + toSpaces(2);
        int newIndent = indent + 2;

        // Get the table type and write the class name
        String type = (String) node.getProperty("type");
        // Unlike checkData, which rejects a missing type, this method falls back to
        // ArtsyAssignedPeaks.
        if (null == type) type = "ArtsyAssignedPeaks";
        helper.writePythonValueInMap("className", type, newPrefix);

        // Write the Project Names
        MasterModel masterModel = Main.getMasterModel();
        NamedNode[] expNodes = null;
        String[] projects = (String[]) node.getProperties("projects");
        if (null != projects && projects.length > 0) {
            expNodes = new NamedNode[projects.length];
            String frmt = newPrefix + getWidthFrmt() + " : [ ";
            String key = String.format(frmt, toQuoted("projectNames"));
            writer.write(key);
            // Later project names are indented by the length of the whole key text, so they line
            // up under the first one. With a 30-character key, each further name starts after 30
            // spaces.
            String prefix2 = toSpaces(key.length());
            for (int i = 0; i < projects.length; i++) {
                if (i > 0) writer.write(prefix2);
                // The resolved experiment nodes keep the order of the project names, so noise[0]
                // in writeCouplingModel belongs to the first project.
                expNodes[i] = masterModel.getExpNode(projects[i], node);
                writer.write(toQuoted(projects[i]));
                if (i + 1 < projects.length) writer.write(",\n");
            }
            writer.write(" ],\n");
        }

        // Write the coupling model
        NamedNode couplingModelNode = node.getChildWithName("couplingModel");
        // The coupling model and outFile children are each optional, and the coupling model is
        // written first.
        if (null != couplingModelNode) writeCouplingModel(couplingModelNode, expNodes,
                                        newPrefix);

        // Write the OutFile
        NamedNode outFileNode = node.getChildWithName("outFile");
        if (null != outFileNode) writeOutFile(outFileNode, newPrefix);

        // Write the ending
        writer.write(prefix + "}");
    }

    public void writeScript(NamedNode[] treeNodes) {
        if (null == treeNodes || 0 == treeNodes.length) return;

        // Write the list header "couplingTables"
        String prefix = toSpaces(indent);
        try {
            helper.writePythonListHeader("couplingTables", prefix);
            String newPrefix = prefix + toSpaces(getIndentIncr());
            int n;
            for (n = 0; n < treeNodes.length; n++) {
                writeCouplingTableNode(treeNodes[n], newPrefix);
                // writeCouplingTableNode ends a table without a comma, so commas are added only
                // between tables. The newline follows every table, the last one included.
                if (n + 1 < treeNodes.length) writer.write(",");
                writer.write("\n");
            }
            writer.write(prefix + "],\n");
        } catch (IOException exception) {
            // The exception is printed and swallowed, so the list may be left without its closing
            // bracket.
            System.out.println("PythonCouplingTableWriter.writeScript IOException");
            System.out.println("   exception: " + exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
            return;
        }
    }

    public boolean checkData(NamedNode propertyNode) {
        // No data to check if propertyNode is null
        if (null == propertyNode) return false;

        String name = propertyNode.getName();
        String type = (String) propertyNode.getProperty("type");
        // A node is accepted only with a non-empty name, a type exactly equal to
        // ArtsyAssignedPeaks (case included), and at least one project.
        if (null == name || null == type || 0 == name.length()) return false;
        if (!type.equals("ArtsyAssignedPeaks")) return false;
        String[] projects = (String[]) propertyNode.getProperties("projects");
        if (null == projects || projects.length <= 0) return false;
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
        // A null helper is replaced by a new one. The current writer, if any, is attached so
        // header and value lines reach the same stream as this writer.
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
