/*
 * Contract for writers that render a source of type T as script text on a Writer, given directly
 * or from a stored source.
 */
package gov.nih.dgarrett.jecand.script;

import java.io.Writer;

public interface ScriptWriter<T>
{
public void writeScript(final T treeNodes);

public void writeScript();

@SuppressWarnings("ucd")
public void setName(final String name);

public String getName();

public void setWriter(final Writer writer);

public Writer getWriter();

public void setSource(final T source);

public T getSource();

public void setIndent(final int value);

public int setIndent();
}
