/*
 * Base for script writers of type T: it holds the output name, the Writer, the indent width and
 * the debug level behind the ScriptWriter and WithDebugLevel accessors, and leaves both
 * writeScript forms to subclasses. It also has static helpers for padding and quoting text.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.Writer;

public abstract class AbstractScriptWriter<T> implements ScriptWriter<T>, WithDebugLevel {

	/*============================================================================
	 * Variables																	
	 *============================================================================
	 */	
	protected String name = null;
	protected Writer writer = null;
	/**
	 * Indent width in spaces, 3 unless setIndent changes it.
	 */
	protected int indent = 3;
	protected int debugLevel = 0;
	
	/*============================================================================
	 * Abstract Methods																
	 *============================================================================
	 */	
		
	@Override
	public abstract void writeScript(final T object);
	@Override
	public abstract void writeScript();
	
	/*============================================================================
	 * Static Methods																
	 *============================================================================
	 */	

	public static String toSpaces(final int indent) {
		// A zero or negative width yields an empty string rather than a bad format string.
		if (indent <= 0) return "";

		// The width goes into a format spec that right-pads one space, so indent 3 builds "%3s"
		// and returns three spaces.
		String frmt = new String("%" + indent + "s");
		return String.format(frmt, " ");
	}

	public static String toQuoted(final String value) {
		// Wraps value in double quotes as it is; a null value becomes the text "null" between the
		// quotes.
		return  "\"" + value + "\"";
	}

	/*============================================================================
	 * Interface Methods															
	 *============================================================================
	 */	
	@Override //from interface ScriptWriter
	public void setName(final String value) { name = value; }

	@Override //from interface ScriptWriter
	public String getName() { return name; }

	@Override //from interface ScriptWriter
	public void setWriter(final Writer value) { writer = value; }
	
	@Override //from interface ScriptWriter
	public Writer getWriter() { return writer; }
	
	@Override //from interface ScriptWriter
	public void setIndent(final int value) { indent = value; }
	
	/**
	 * Returns the current indent width.
	 */
	@Override //from interface ScriptWriter
	public int setIndent() { return indent; }
	
	@Override //from interface WithDebugLevel
	public int getDebugLevel( ) { return debugLevel; }

	@Override //from interface WithDebugLevel
	public void setDebugLevel( final int value ) { debugLevel = value; }
}
