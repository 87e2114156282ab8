/*
 * Contract for a string-keyed property store whose findSign turns a map of neighbors into an int
 * sign.
 */
package gov.nih.dgarrett.jecand.matrix;

import java.util.Iterator;
import java.util.Map;

public interface ExpectedSign
{
    public int findSign(Map neighbors);
    public boolean containsKey(String key);
    public Object get(String key);
    public void put(String key, Object value);
    public void remove(String key);
    public void clear();
    public Iterator keyIterator();
}
