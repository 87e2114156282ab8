/*
 * Writes one Python map, labelled "ContourParams", as an entry of a list, built from a tree node's
 * threshold, multiplier and sign filter. The helper writes the map header and the values, and this
 * class writes the closing brace itself. Both must share one Writer, which setWriter and setHelper
 * arrange. checkData reports whether the two numeric properties that writeScript reads are
 * present.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

public class PythonContourLevel extends ScriptFromTreeNode implements ScriptWriter<NamedNode>, WithDebugLevel {

    protected PythonTreeNodes helper;
    /**
     * Number of spaces before the map header; values inside the map get two more, so 11 puts them
     * at 13.
     */
    protected int indent=11;
    

    public PythonContourLevel() {
        super();
        setHelper(new PythonTreeNodes());
    }

    @Override
    public void writeScript(NamedNode treeNode) {
        // A null node writes nothing and leaves scriptWritten as it was.
        if (null == treeNode) return;
        String prefix = toSpaces(indent);

        try{
            helper.writePythonHeaderMapInList("objectName", "ContourParams", prefix);
              String newPrefix=prefix+toSpaces(2);

              // Both values are cast to Double, so a property of another type throws
              // ClassCastException; a missing property goes into the array as null.
              Double[] sourceArgs={
                  (Double)treeNode.getProperty("threshold"), 
                  (Double)treeNode.getProperty("multiplier")
              };
              helper.writePythonValueInMap("sourceArgs", sourceArgs, newPrefix);

              String signFilter=(String)treeNode.getProperty("signFilter");
              // A null or "all" filter writes no level limit; "positive" sets maxNegativeLevel to
              // "0", "negative" sets maxPositiveLevel to "0", and any other value also writes
              // nothing.
              if (null != signFilter && !signFilter.equalsIgnoreCase("all")) {
                  if (signFilter.equalsIgnoreCase("positive")) {
                      helper.writePythonValueInMap("setProperty.maxNegativeLevel", "0", false, newPrefix);
                  } else if (signFilter.equalsIgnoreCase("negative")) {
                      helper.writePythonValueInMap("setProperty.maxPositiveLevel", "0", false, newPrefix);
                  }
              }
            // Closes the map at the outer prefix; the trailing comma lets further entries follow
            // in the same list.
            writer.write(prefix+"},\n");
            // Set only when no IOException was caught below.
            scriptWritten=true;
         }catch(IOException exception){
            System.out.println("PythonContourLevel.writeScript IOException");
            System.out.println("   exception: "+exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
        }
    }

    @Override
    public boolean checkData(NamedNode propertyNode) {
        if (null==propertyNode) return false;
        // True only when both properties are non-null; a value of another type throws
        // ClassCastException rather than returning false.
        Double thresh=(Double)propertyNode.getProperty("threshold");
        Double mult=(Double)propertyNode.getProperty("multiplier");
        return null!=thresh && null!=mult;
    }

    @Override
    public void setWriter(Writer value) {
        super.setWriter(value);
        // The helper must write to the same stream, or its lines and this class's closing brace
        // would land in different outputs.
        helper.setWriter(value);
    }
    
    public PythonTreeNodes getHelper() {
        return helper;
    }

    public void setHelper(PythonTreeNodes value) {
        // A null helper is replaced, so helper is never null, and the current writer is passed on
        // so that setHelper and setWriter can be called in either order.
        if (null==value) value=new PythonTreeNodes();
        this.helper = value;
        if (null != writer) helper.setWriter(writer);
    }
    
    public int getIndentIncr() {
        return helper.getIndentIncr();
    }

    public void setIndentIncr(int value) {
        helper.setIndentIncr(value);
    }
    
    public String getWidthFrmt() {
        return helper.getWidthFrmt();
    }

    public void setWidthFrmt(String value) {
        helper.setWidthFrmt(value);
    }

    public void setIndent(int value) {
        this.indent=value;
    }

    public int setIndent() {
        return indent;
    }

}
