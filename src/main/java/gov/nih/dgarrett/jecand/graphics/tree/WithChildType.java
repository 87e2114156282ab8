/*
 * Declares access to a map from child names to type strings, which can be filled entry by entry
 * and read back singly, whole, as keys or as a count.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import java.util.Map;
import java.util.Set;

public interface WithChildType {

     public void putChildType(String key, String type);

      @SuppressWarnings("unchecked")
      public Map getChildType();


      public String getChildType(String name);


      public Set<String> getChildTypeKeys();


      public int getChildTypeSize();
}
