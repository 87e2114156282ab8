/*
 * Round-trips list nodes through XStream with the node's own converter and checks that the values
 * of their ValueNode_V1 children survive, including a leading null, a non-string object and
 * characters. Each test builds a list with list(), passes it through saveAndLoad() and reads the
 * children back with valueAt().
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class ListPropertyNodeXmlTest {

	/** Reads back what is written, with the converter the study files use. */
	private static ListPropertyNode_V1 saveAndLoad(ListPropertyNode_V1 node) {
		XStream xstream = new XStream(new DomDriver());
		// XStream's default security refuses to read types it has not been told to allow, so the
		// project's own packages are allowed by wildcard before fromXML.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "gov.nih.dgarrett.**" });
		xstream.alias("ListPropertyNode_V1", ListPropertyNode_V1.class);
		xstream.registerConverter(new ListPropertyNode_V1.XMLConverter());
		return (ListPropertyNode_V1) xstream.fromXML(xstream.toXML(node));
	}

	private static ListPropertyNode_V1 list(Object... values) {
		ListPropertyNode_V1 node = new ListPropertyNode_V1();
		node.setName("values");
		node.setAllowsChildren(true);
		for (Object value : values) {
			// A null model and name are passed; each child carries only its value.
			node.createNamedNode(null, null, ValueNode_V1.class, false).setUserObject(value);
		}
		return node;
	}

	private static Object valueAt(ListPropertyNode_V1 node, int i) {
		return ((ValueNode_V1) node.getChildAt(i)).getUserObject();
	}

	@Test
	public void aListStartingWithNullKeepsItsElements() {
		ListPropertyNode_V1 back = saveAndLoad(list(null, "HN", "CA"));
		assertEquals(3, back.getChildCount());
		assertNull(valueAt(back, 0));
		assertEquals("HN", valueAt(back, 1));
		assertEquals("CA", valueAt(back, 2));
	}

	@Test
	public void aListOfObjectsStartingWithNullKeepsItsElements() {
		// A fixed Date checks that a value which is neither a string nor null keeps both its type
		// and its value.
		Date date = new Date(86400000L);
		ListPropertyNode_V1 back = saveAndLoad(list(null, date));
		assertEquals(2, back.getChildCount());
		assertNull(valueAt(back, 0));
		assertEquals(date, valueAt(back, 1));
	}

	@Test
	public void aListOfCharactersKeepsItsElements() {
		ListPropertyNode_V1 back = saveAndLoad(list('H', 'N'));
		assertEquals(2, back.getChildCount());
		assertEquals('H', valueAt(back, 0));
		assertEquals('N', valueAt(back, 1));
	}
}
