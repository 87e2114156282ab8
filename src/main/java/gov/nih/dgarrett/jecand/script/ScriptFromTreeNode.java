/*
 * Base for writers whose source is a single node: setSource replaces it, and writeScript() passes
 * it to the subclass's writeScript, doing nothing until both a source and a writer are set.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

public abstract class ScriptFromTreeNode
    extends AbstractScriptWriter<NamedNode>
    implements ScriptWriter<NamedNode>, WithDebugLevel
{
protected NamedNode source = null;

abstract public void writeScript(final NamedNode treeNode);

abstract public boolean checkData(final NamedNode treeNode);

@Override
public void writeScript()
{
    if(null == this.source || null == this.writer)
        return;
    writeScript(this.source);
}

@Override
public void setSource(final NamedNode value)
{
   this.source = value;
}

@Override
public NamedNode getSource()
{
    return this.source;
}
}
