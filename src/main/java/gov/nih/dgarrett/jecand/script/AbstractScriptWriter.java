/*
 * Base for writers that emit a script, for a given value of type T or from their own state, to a
 * configured Writer. Subclasses share a name, the output writer, an indent width (three by
 * default), a written flag and a debug level. Two static helpers build padding and double-quoted
 * strings.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.Writer;

public abstract class AbstractScriptWriter<T> implements ScriptWriter<T>,  WithDebugLevel {
	
	public abstract void writeScript(T value);
	public abstract void writeScript();
	
	protected String name = null;
	
	protected Writer writer = null;
	
	protected int indent = 3;
	
	/*
	 * only meant to be used by a single client, who is responsible for resetting
	 */
	protected boolean scriptWritten = false;
	
	protected int debugLevel = 0;
	

	/**
	 * Builds padding from a width-only format. For example, 3 gives "%3s" applied to one space,
	 * which yields three spaces. Zero or a negative width returns at once.
	 */
	public static String toSpaces(int indent) {
		if(indent <= 0){
			return "";
		}
		String frmt = new String("%" + indent + "s");
		return String.format(frmt, " ");
	}

	public static String toQuoted(String value) {
		return "\"" + value + "\"";
	}

	
	
	public void setName(String value){
		name = value;
	}
	
	public String getName(){
		return name;
	}
	
	
	public void setWriter(Writer value){
		writer = value;
	}
	
	public Writer getWriter(){
		return writer;
	}
	
	
	public void setIndent(int value){
		indent = value;
	}
	
	public int setIndent(){
		return indent;
	}
	
	
	public boolean isScriptWritten() {
		return scriptWritten;
	}


	/**
	 * The single client that relies on the flag resets it here before writing again.
	 */
	public void clearScriptWritten() {
		this.scriptWritten = false;
	}

	
	public int getDebugLevel(){
        return debugLevel;
    }
	
	public void setDebugLevel(int value){
        debugLevel = value;
    }

}
