/*
 * Writes one tree as Python map entries: optional raw head text, className PyTreeNode and varName
 * javaObject at the indent prefix, then the node and its NamedNode descendants through
 * PythonTreeNodes.writeTreeNode, then optional raw tail text. setWriter keeps the helper on the
 * same Writer as this writer.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

public class PythonTreeNodeWriter extends ScriptFromTreeNode
    implements ScriptWriter<NamedNode>, WithDebugLevel
{
protected PythonTreeNodes helper;
/**
 * Column of the top-level entries; child maps are nested further by the helper's increment.
 */
protected int indent = 11;
/**
 * head and tail are written verbatim, with no indent or line break added, so they must carry their
 * own.
 */
protected String head = null;
protected String tail = null;


public PythonTreeNodeWriter()
{
    setHelper(new PythonTreeNodes());
}

@Override
public void writeScript(final NamedNode treeNode)
{
    // A null helper, writer or node writes nothing and reports nothing.
    if(null == this.helper || null == this.writer || null == treeNode)
        return;
    try {
        if(null != this.head)
            this.writer.write(this.head);
        final String prefix = toSpaces(this.indent);
        this.helper.writePythonValueInMap("className", "PyTreeNode", prefix);
        this.helper.writePythonValueInMap("varName", "javaObject", prefix);
        this.helper.writeTreeNode(treeNode, this.indent);
        if(null != this.tail)
            this.writer.write(this.tail);
    } catch(final IOException exception) {
        System.out.println("PythonTreeNodeWriter.writeScript IOException");
        System.out.println("   exception: " + exception);
        System.out.println("Stack Trace: ");
        exception.printStackTrace(System.out);
    }
}

@Override
public boolean checkData(final NamedNode treeNode)
{
    // Every node passes, even null; writeScript does its own null check.
    return true;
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
    if(null != this.writer)
        this.helper.setWriter(this.writer);
}

@Override
public void setIndent(final int value) {
    this.indent = value;
}

@Override
public int setIndent() {
    return this.indent;
}

public void setHead(final String value) {
    this.head = value;
}

public String getHead() {
    return this.head;
}

public void setTail(final String value) {
    this.tail = value;
}

public String getTail() {
    return this.tail;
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
}
