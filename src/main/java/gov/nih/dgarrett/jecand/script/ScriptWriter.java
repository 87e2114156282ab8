package gov.nih.dgarrett.jecand.script;

import java.io.Writer;

/**This interface is followed by utility classes to write functioning python
 * tree structures.
 *
 * @param <T> Type of object that this Writer can process
 */	
public interface ScriptWriter<T> {

	//-----------------------------------------------------------------//
	//Public Methods
	//-----------------------------------------------------------------//

	/**Write out a functioning python node structure for all entries in the tree.
	 * 
	 * @param source tree for which a functioning python script should be built.
	 */
	void writeScript(T source);

	/**Write out a functioning python node structure for all entries in the tree.  
	 * Assumes tree for which a functioning python script should be built has 
	 * already been set.
	 */
	void writeScript();

	//-----------------------------------------------------------------//
	//Properties
	//-----------------------------------------------------------------//

	/**set Name for this object
	 * @param name name this object should be be assigned
	 */
	void setName(String name);

	/**getter for this object's name
	 * @return name for this object
	 */
	String getName();

	/**setter for python script writer
	 * @param writer  script writer to set
	 */
	void setWriter(Writer writer);

	/**getter for the writer that this object uses
	 * @return writer that this object uses
	 */
	Writer getWriter();

	/**setter for the source object for which a script should be written
	 * @param source source to set
	 */
	void setSource(T source);

	/**getter for the source object for which this object will be building a script
	 * @return source that this writer will generate a script for.
	 */
	T getSource();

	/**setter for initial indent for script
	 * @param value indent to achieve
	 */
	void setIndent(int value);

	/**getter for initial indent for script
	 * @return indent for new scripts
	 */
	int setIndent();

	/**return value scriptWritten
	 * @return value scriptWritten.  True if the writer has already written its script
	 */
	boolean isScriptWritten();

	/**Clear the scriptWritten state.
	 */
	void clearScriptWritten();
}
