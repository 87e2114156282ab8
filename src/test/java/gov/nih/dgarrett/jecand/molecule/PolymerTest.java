/*
 * Adds a monomer known by full name, short name and one-letter code, then removes it by its ID. It
 * checks that none of the three names still finds it and that the monomer's polymer ID reads
 * Integer.MIN_VALUE afterwards.
 */
package gov.nih.dgarrett.jecand.molecule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A monomer removed from a polymer is no longer found by its names. */
public class PolymerTest {

	@Test
	public void removedMonomerIsNotFoundByName() {
		Polymer polymer = new Polymer();
		polymer.setId(polymer.getUniqueID());
		Monomer monomer = new Monomer();
		monomer.setFullName("Alanine");
		monomer.setShortName("ALA");
		monomer.setCharCode("A");
		polymer.add(monomer);

		polymer.remove(monomer.getId());

		assertNull(polymer.get("Alanine"));
		assertFalse(polymer.contains("ALA"));
		assertNull(polymer.toFullName("A"));
		assertEquals(Integer.MIN_VALUE, monomer.getPolymerID());
	}
}
