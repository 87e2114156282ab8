/*
 * Writes an "extrema" map (threshold, pathName, fileName) from an extrema tree node into the
 * script and validates that node's data. A node whose "enabled" property is missing or false is
 * skipped by writeScript and passes checkData. Output goes to the writer that setWriter shares
 * with the helper.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class PythonExtremaFile extends ScriptFromTreeNode implements ScriptWriter<NamedNode>, WithDebugLevel {
    protected PythonTreeNodes helper;
    /**
     * Default indent of 11 spaces for the "extrema" key line.
     */
    protected int indent = 11;

    public PythonExtremaFile() {setHelper(new PythonTreeNodes());}

    @Override
    public void writeScript(NamedNode treeNode) {
        if (null == treeNode) return;
        
        Boolean enabled = (Boolean) treeNode.getProperty("enabled");
        if (null == enabled || !enabled) return;
        
        String prefix = toSpaces(indent);
        
        try {
            // The helper's width format pads the quoted key, followed by " : {" and the platform
            // line separator from %n.
            String frmt = prefix+helper.getWidthFrmt()+" : {%n";
            writer.write(String.format(frmt, toQuoted("extrema")));

            String newPrefix = prefix + toSpaces(helper.getIndentIncr());
            Double thresh = (Double) treeNode.getProperty("threshold");
            helper.writePythonValueInMap("threshold", thresh, newPrefix);
            helper.writePythonPathInMap("pathName", (String) treeNode.getProperty("path"), newPrefix);
            helper.writePythonPathInMap("fileName", (String) treeNode.getProperty("fileName"), newPrefix);
            
            // The map closes with "},\n" so further entries can follow directly.
            writer.write(prefix+"},\n");
        } catch (IOException exception) {
            System.out.println("PythonExtremaFile.writeScript IOException");
            System.out.println("   exception: " + exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
        }
    }
    
    @Override
    public boolean checkData(NamedNode propertyNode) {
        if (null == propertyNode) return false;
        
        Boolean enabled = (Boolean) propertyNode.getProperty("enabled");
        if (null == enabled || !enabled) return true;
        
        Double thresh = (Double) propertyNode.getProperty("threshold");
        if (null == thresh) return false;
        
        String fileName = (String) propertyNode.getProperty("fileName");
        if (null == fileName || 0 == fileName.length()) return false;
        
        String path = (String) propertyNode.getProperty("path");
        
        File file = new File(path, fileName);
        if (!file.exists()) return true;
        return file.isFile() && file.canRead();
    }

    @Override
    public void setWriter(Writer value) {super.setWriter(value); helper.setWriter(value);}
    public PythonTreeNodes getHelper() {return helper;}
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
