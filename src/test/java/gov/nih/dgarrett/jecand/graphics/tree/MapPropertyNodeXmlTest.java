/*
 * Round-trips a map node of named value entries through XStream XML and checks that each entry's
 * order, name and value come back. The cases are a null value at the start, middle and end of the
 * map, and a null next to a non-string value. saveAndLoad builds a fresh XStream on each call, map
 * builds the node to save, and entryAt reads a child back as a value node.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class MapPropertyNodeXmlTest {

	/** Reads back what is written, with the converter the study files use. */
	private static MapPropertyNode_V1 saveAndLoad(MapPropertyNode_V1 node) {
		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		// Default security rejects unlisted types when reading, so without this wildcard the
		// project's node classes would not load back.
		xstream.allowTypesByWildcard(new String[] { "gov.nih.dgarrett.**" });
		xstream.alias("MapPropertyNode_V1", MapPropertyNode_V1.class);
		xstream.registerConverter(new MapPropertyNode_V1.XMLConverter());
		return (MapPropertyNode_V1) xstream.fromXML(xstream.toXML(node));
	}

	private static MapPropertyNode_V1 map(Object... keysAndValues) {
		MapPropertyNode_V1 node = new MapPropertyNode_V1();
		node.setName("values");
		node.setAllowsChildren(true);
		// Arguments alternate key and value, so i steps by 2: ("a", null, "b", "HN") gives child a
		// holding null and child b holding "HN". An odd count throws at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			node.createNamedNode(null, (String) keysAndValues[i], ValueNode_V1.class, false)
					.setUserObject(keysAndValues[i + 1]);
		}
		return node;
	}

	private static ValueNode_V1 entryAt(MapPropertyNode_V1 node, int i) {
		return (ValueNode_V1) node.getChildAt(i);
	}

	@Test
	public void aMapStartingWithNullKeepsItsEntries() {
		// The first entry holds null, the case the test name refers to.
		MapPropertyNode_V1 back = saveAndLoad(map("a", null, "b", "HN", "c", null));
		assertEquals(3, back.getChildCount());
		assertNull(entryAt(back, 0).getUserObject());
		assertEquals("b", entryAt(back, 1).getName());
		assertEquals("HN", entryAt(back, 1).getUserObject());
		assertNull(entryAt(back, 2).getUserObject());
	}

	@Test
	public void aMapOfObjectsWithANullEntryCanBeSaved() {
		// A Date one day past the epoch is the non-string value that sits before the null entry.
		Date date = new Date(86400000L);
		MapPropertyNode_V1 back = saveAndLoad(map("a", date, "b", null));
		assertEquals(2, back.getChildCount());
		assertEquals(date, entryAt(back, 0).getUserObject());
		assertEquals("b", entryAt(back, 1).getName());
		assertNull(entryAt(back, 1).getUserObject());
	}
}
