/*
 * Receives, through setters, fully linked tree nodes and partially linked names, each grouped by
 * key, plus a PythonTreeNodes helper.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.util.HashMap;
import java.util.List;

public interface LinkedPropertyWriter
{
   void setFullyLinked( HashMap<String,List<NamedNode>> fullyLinked );

   void setPartiallyLinked( HashMap<String,List<String>> partiallyLinked );

   void setHelper( PythonTreeNodes helper );
}
