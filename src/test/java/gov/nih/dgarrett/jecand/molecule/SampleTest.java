package gov.nih.dgarrett.jecand.molecule;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A sample holds compounds as well as segments. */
public class SampleTest {

	@Test
	public void removesACompound() {
		Sample sample = new Sample();
		Compound compound = new Compound();
		sample.add(compound);
		sample.add(compound);

		sample.remove(compound.getId());

		assertFalse(sample.contains(compound));
	}
}
