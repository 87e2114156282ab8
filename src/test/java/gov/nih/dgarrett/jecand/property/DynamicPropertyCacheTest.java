/*
 * Builds a TransientUpdateRule over a cache of two dynamic properties aimed at a Refiner. The
 * first test checks that values set on the rule reach the refiner only while its target action
 * runs, after which the refiner's own values return. The second checks that a cloned rule's
 * properties can be retargeted and updated without touching the original rule's target. cache()
 * supplies the shared setup for both.
 */
package gov.nih.dgarrett.jecand.property;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.rule.TransientUpdateRule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.junit.Test;

public class DynamicPropertyCacheTest {

	/** Stands for a refiner whose settings a popup changes for one action. */
	public static class Refiner {
		/**
		 * The defaults 0.5 and null are what the first test expects back after the action ends.
		 */
		private double center = 0.5;
		private int[] levels = null;
		public double getCenter() { return center; }
		public void setCenter(double value) { center = value; }
		public int[] getLevels() { return levels; }
		public void setLevels(int[] value) { levels = value; }
	}

	private static DynamicPropertyCache cache(Refiner target) {
		DynamicDoubleProperty center = new DynamicDoubleProperty();
		center.setName("center");
		// The cache is looked up by name ("center", "selectLevels"), while propertyName must match
		// Refiner's getter and setter pair, e.g. "levels" for getLevels and setLevels.
		center.setPropertyName("center");
		center.setTarget(target);
		DynamicIntArray levels = new DynamicIntArray();
		levels.setName("selectLevels");
		levels.setPropertyName("levels");
		levels.setTarget(target);
		DynamicPropertyCache cache = new DynamicPropertyCache();
		cache.put(center);
		cache.put(levels);
		return cache;
	}

	@Test
	public void transientRuleAppliesValuesOnlyWhileTheActionRuns() {
		final Refiner refiner = new Refiner();
		// One-element arrays let the anonymous action record what it saw, since captured locals
		// must be final.
		final double[] seenCenter = new double[1];
		final int[][] seenLevels = new int[1][];
		TransientUpdateRule rule = new TransientUpdateRule();
		rule.setPropertyCache(cache(refiner));
		rule.setTargetAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				seenCenter[0] = refiner.getCenter();
				seenLevels[0] = refiner.getLevels();
			}
		});

		// A Long 1 is given to a double property and is seen as 1.0 at the assertion below, so the
		// update converts the number.
		rule.updateValue("center", Long.valueOf(1));
		((DynamicIntArray) rule.getPropertyCache().get("selectLevels")).setValue(new int[] {1, 3});
		// Values are pushed into the refiner only for this call, which is what the next four
		// assertions check.
		rule.actionPerformed(null);

		assertEquals(1.0, seenCenter[0], 0.0);
		assertArrayEquals(new int[] {1, 3}, seenLevels[0]);
		assertEquals(0.5, refiner.getCenter(), 0.0);
		assertNull(refiner.getLevels());
	}

	@Test
	public void clonedRuleRedirectsItsOwnPropertiesOnly() {
		Refiner first = new Refiner();
		Refiner second = new Refiner();
		TransientUpdateRule rule = new TransientUpdateRule();
		rule.setPropertyCache(cache(first));

		Rule copy = (Rule) rule.clone();
		// Every property of the copy is pointed at the second refiner.
		for (DynamicProperty property : copy.getPropertyCache()) {
			property.setTarget(second);
		}
		copy.updateValue("center", Double.valueOf(0.25));
		// Pushing the values changes only second: first keeps 0.5, and the original rule's
		// property still targets first, so the copy did not share its properties.
		copy.getPropertyCache().updateAllTargets();

		assertEquals(0.25, second.getCenter(), 0.0);
		assertEquals(0.5, first.getCenter(), 0.0);
		assertSame(first, rule.getPropertyCache().get("center").getTarget());
		assertEquals(2, copy.getPropertyCache().size());
	}
}
