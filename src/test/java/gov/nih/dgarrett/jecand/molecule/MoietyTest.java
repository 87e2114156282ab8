package gov.nih.dgarrett.jecand.molecule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoietyTest {

	/** Removing an atom from a moiety that does not hold it leaves the atom where it is. */
	@Test
	public void removeOfAnotherMoietysAtomKeepsIt() {
		Moiety a = new Moiety();
		a.setId(a.getUniqueID());
		Moiety b = new Moiety();
		b.setId(b.getUniqueID());
		Atom atom = new Atom();
		atom.setName("CA");
		a.add(atom);

		b.remove(atom);

		assertEquals(a.getId(), atom.getMoietyID());
		assertTrue(a.contains(atom));
	}

	/** A moiety without a comment sorts before an equal one with a comment, from either side. */
	@Test
	public void nullCommentSortsFirst() {
		Moiety plain = new Moiety();
		plain.setId(plain.getUniqueID());
		Moiety noted = new Moiety();
		noted.setId(plain.getId());
		noted.setComment("ligand");

		assertTrue(plain.compareTo(noted) < 0);
		assertTrue(noted.compareTo(plain) > 0);
	}
}
