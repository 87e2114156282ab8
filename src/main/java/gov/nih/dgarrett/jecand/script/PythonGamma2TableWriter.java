/*
 * Writes the "gamma2Tables" list of a Python-style script, with one map per table node holding
 * tableName, className, a projectNames list, and optional preModel and outFile submaps. Project
 * names are resolved through the master model to experiment nodes, and their "NMR Data File"
 * children supply per-project error estimates for the preModel. Output goes to the writer that
 * setWriter shares with the helper. checkData accepts only tables with a non-empty name, type
 * "TwoTimePointAssignedPeaks" and at least one project.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

public class PythonGamma2TableWriter extends ScriptFromNodeList implements ScriptWriter<NamedNode[]>, WithDebugLevel {
    protected PythonTreeNodes helper;
    protected int indent = 11;

    public PythonGamma2TableWriter() {setHelper(new PythonTreeNodes());}

    /**
     * Writes the "preModel" submap, with type defaulting to "TwoTimePointModel". When expNodes is
     * given, it adds one errorEstimate per experiment in projects order.
     */
    public void writePreModel(NamedNode node, NamedNode[] expNodes, String prefix) throws IOException {
        if (null == node || null == prefix) return;
        String frmt = prefix+getWidthFrmt()+" : {%n";
        writer.write(String.format(frmt, toQuoted("preModel")));

        String newPrefix = prefix + toSpaces(getIndentIncr());
        String type = (String) node.getMetaData("type");
        if (null == type) type = "TwoTimePointModel";
        helper.writePythonValueInMap("objectName", type, newPrefix);
        helper.writePythonValueInMap("setProperty.sameDeltaTime",
                (Boolean) node.getMetaData("sameDeltaTime"), newPrefix);
        helper.writePythonValueInMap("setProperty.diaDeltaTime",
                (Double) node.getProperty("diaDeltaTime"), newPrefix);
        helper.writePythonValueInMap("setProperty.paraDeltaTime",
                (Double) node.getProperty("paraDeltaTime"), newPrefix);
        helper.writePythonValueInMap("setProperty.comment",
                (String) node.getMetaData("comment"), newPrefix);
        
        if (null != expNodes) {            
            Double[] errorEstimate = new Double[expNodes.length];
            for (int i=0;i<errorEstimate.length;i+=1) {
                // 500000.0 is the default for an experiment lacking an NMR Data File child or an
                // errorEstimate property: three projects with the middle one lacking it give [e0,
                // 500000.0, e2].
                errorEstimate[i] = 500000.;
                NamedNode aNode = expNodes[i].getChildWithName("NMR Data File");
                if (null != aNode) {
                    errorEstimate[i] = (Double) aNode.getProperty("errorEstimate");
                    if (null == errorEstimate[i]) errorEstimate[i] = 500000.;
                }
            }
            helper.writePythonValueInMap("setProperty.errorEstimate", errorEstimate, true, newPrefix);
        }
        
        writer.write(prefix+"},\n");
    }

    /**
     * Writes the "outFile" submap, or nothing at all when fileName is missing or empty, so the key
     * then does not appear. The type defaults to "WriteGamma2Table", and each optional path,
     * format or show flag is written only when set.
     */
    public void writeOutFile(NamedNode node, String prefix) throws IOException {
        if (null == node || null == prefix) return;
        

        String newPrefix = prefix + toSpaces(getIndentIncr());
        String type = (String) node.getMetaData("type");
        if (null == type) type = "WriteGamma2Table";
        String path = (String) node.getProperty("path");
        String fileName = (String) node.getProperty("fileName");
        
        if (null == fileName || fileName.length() <= 0) return;
        
        String frmt = prefix+getWidthFrmt()+" : {%n";
        writer.write(String.format(frmt, toQuoted("outFile")));
        helper.writePythonValueInMap("objectName", type, newPrefix);
        helper.writePythonPathInMap ("fileName", fileName, newPrefix);
        if (null != path)
        helper.writePythonPathInMap ("pathName", path, newPrefix);

        String format = (String) node.getProperty("gamma2Format");
        if (null != format)
        helper.writePythonValueInMap("setProperty.gamma2Format", format, newPrefix);
        format = (String) node.getProperty("errorFormat");
        if (null != format)
        helper.writePythonValueInMap("setProperty.errorFormat", format, newPrefix);
        Boolean showColumn = (Boolean) node.getProperty("showRate");
        if (null != showColumn)
        helper.writePythonValueInMap("setProperty.showRate", showColumn, newPrefix);
        format = (String) node.getProperty("rateFormat");
        if (null != format)
        helper.writePythonValueInMap("setProperty.rateFormat", format, newPrefix);
        showColumn = (Boolean) node.getProperty("showIntensity");
        if (null != showColumn)
        helper.writePythonValueInMap("setProperty.showIntensity", showColumn, newPrefix);
        format = (String) node.getProperty("intensityFormat");
        if (null != format)
        helper.writePythonValueInMap("setProperty.intensityFormat", format, newPrefix);

        writer.write(prefix+"},\n");
    }

    /**
     * Writes one table map ending on a bare "}"; the caller adds the comma and newline.
     */
    public void writeGamma2TableNode(NamedNode node, String prefix) throws IOException {
        if (null == node || null == prefix) return;
        
        MasterModel masterModel = Main.getMasterModel();

        helper.writePythonHeaderMapInList("tableName", node.getName(), prefix);
        String newPrefix = prefix + toSpaces(2);
        // Assigned but not read below.
        int newIndent  = indent + 2;
        
        String type = (String) node.getProperty("type");
        if (null == type) type = "TwoTimePointAssignedPeaks";
        helper.writePythonValueInMap("className", type, newPrefix);

        NamedNode[] expNodes = null;
        String[] projects = (String[]) node.getProperties("projects");
        // The projectNames list is written only for a non-empty array. Without it expNodes stays
        // null, and the preModel omits errorEstimate.
        if (null != projects && projects.length > 0) {
            expNodes = new NamedNode[projects.length];
            String frmt = newPrefix+getWidthFrmt()+" : [ ";
            String key = String.format(frmt,toQuoted("projectNames"));
            writer.write(key);
            // Continuation lines are padded to the width of the key text so every project name
            // lines up under the first.
            String keyPrefix = toSpaces(key.length());
            for (int i=0;i<projects.length;i+=1) {
                if (i>0) writer.write(keyPrefix);
                // expNodes is filled in the same loop, so its indexes match projects for the
                // preModel's errorEstimate array.
                expNodes[i] = masterModel.getExpNode(projects[i], node);
                writer.write(toQuoted(projects[i]));
                if (i+1 < projects.length) writer.write(",\n");
            }
            // The last name is followed by " ],\n" instead of ",\n".
            writer.write(" ],\n");
        }
        

        
        NamedNode preModelNode = node.getChildWithName("preModel");
        if (null != preModelNode) {
            writePreModel(preModelNode, expNodes, newPrefix);
        }
        

        NamedNode outFileNode = node.getChildWithName("outFile");
        if (null != outFileNode) {
            writeOutFile(outFileNode, newPrefix);
        }
        
        writer.write(prefix+"}");
    }
    
    @Override
    public void writeScript(NamedNode[] treeNodes) {
        // Null or empty input writes no list header.
        if (null == treeNodes || 0 == treeNodes.length) return;
        
        String prefix = toSpaces(indent);
        try {
            helper.writePythonListHeader("gamma2Tables",prefix);
            String newPrefix = prefix + toSpaces(getIndentIncr());
            // Tables are separated by commas, with none after the last, and the list closes with
            // "],\n".
            for (int n=0;n<treeNodes.length;n+=1) {
                writeGamma2TableNode(treeNodes[n], newPrefix);
                if (n+1 < treeNodes.length) writer.write(",");
                writer.write("\n");
            }
            writer.write(prefix+"],\n");
        } catch (IOException exception) {
            System.out.println("PythonGamma2TableWriter.writeScript IOException");
            System.out.println("   exception: " + exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
        }
    }
    
    @Override
    public boolean checkData(NamedNode propertyNode) {
        if (null == propertyNode) return false;
        
        String name = propertyNode.getName();
        String type = (String) propertyNode.getProperty("type");
        if (null == name || null == type || 0 == name.length()) return false;
        if (!type.equals("TwoTimePointAssignedPeaks")) return false;
        String[] projects = (String[]) propertyNode.getProperties("projects");
        if (null == projects || projects.length <= 0) return false;
        return true;
    }

    @Override
    public void setWriter(Writer value) {super.setWriter(value); helper.setWriter(value);}
    public PythonTreeNodes getHelper() {return helper;}
    /**
     * A null helper is replaced with a new one, and any current writer is attached so both write
     * to the same stream.
     */
    public void setHelper(PythonTreeNodes value) {if (null==value) value = new PythonTreeNodes(); 
                                                  helper = value;  if (null!=writer) helper.setWriter(writer); }
    public int getIndentIncr() {return helper.getIndentIncr();}
    public void setIndentIncr(int value) {helper.setIndentIncr(value);}
    public String getWidthFrmt() {return helper.getWidthFrmt();}
    public void setWidthFrmt(String value) {helper.setWidthFrmt(value);}
    @Override
    public void setIndent(int value) {indent = value;}
    @Override
    public int setIndent() {return indent;}
}
