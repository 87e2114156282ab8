/*
 * Checks that a HashMap written and read back through XStream with MapSKeyConverter keeps the text
 * "null" as a string and a real null value as a null entry.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class MapSKeyConverterTest {

	@Test
	public void theTextNullStaysTextWhileNullStaysNull() {
		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		xstream.registerConverter(new MapSKeyConverter());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("label", "null");
		map.put("missing", null);

		Map back = (Map) xstream.fromXML(xstream.toXML(map));

		assertEquals("null", back.get("label"));
		// get returns null for both a dropped key and a kept null entry, so containsKey is what
		// proves the entry survived.
		assertTrue(back.containsKey("missing"));
		assertNull(back.get("missing"));
	}
}
