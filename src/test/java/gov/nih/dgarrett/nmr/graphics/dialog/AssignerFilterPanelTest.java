package gov.nih.dgarrett.nmr.graphics.dialog;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.SimpleActionChain;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.assignment.actions.CloneAutoAssignResults;

import org.junit.Test;

/** The filter list of the assignment detail dialog. */
public class AssignerFilterPanelTest {

	private static SimpleActionChain chain(String rule, boolean withFilter) {
		SimpleActionChain chain = new SimpleActionChain(rule);
		chain.putValue("AssignRuleName", rule);
		if (withFilter) {
			chain.add(new CloneAutoAssignResults("filter"));
			CloneAutoAssignResults clone = new CloneAutoAssignResults("clone");
			clone.setResults(new Table[1]);
			chain.add(clone);
		}
		return chain;
	}

	/** After switching to a rule with no filters, a click on a row left from the earlier rule
	 *  does nothing. */
	@Test
	public void leftoverRowAfterRuleWithoutFilters() {
		AssignerFilterPanel panel = new AssignerFilterPanel();
		panel.setAssigners(new ActionChain[] {chain("Backbone", true), chain("Empty", false)});
		assertEquals(1, panel.getFilterSize());
		panel.ruleChooser.setSelectedIndex(1);
		assertEquals(0, panel.getFilterSize());
		panel.enabledChooser[0].doClick();
		assertEquals(0, panel.getFilterSize());
	}
}
