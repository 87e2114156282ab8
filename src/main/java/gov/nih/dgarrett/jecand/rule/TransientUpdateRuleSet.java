/*
 * The rule-set form of the transient update: ruleID selects one property cache and one target
 * action from parallel arrays, and that pair goes through the same update, fire and reset steps as
 * a single rule.
 */
package gov.nih.dgarrett.jecand.rule;

import java.awt.event.ActionEvent;

public class TransientUpdateRuleSet extends AbstractRuleSet implements Rule, Cloneable {

	
	/*============================================================================
	 *  Constructors and initialization												
	 *============================================================================
	 */	
	
	public TransientUpdateRuleSet() {
		super();
	}

	public TransientUpdateRuleSet(final String name) {
		super(name);
	}


	/*============================================================================
	 *  Interface Methods														
	 *============================================================================
	 */	
	
	@Override //from interface Rule
	public void actionPerformed(final ActionEvent actionEvent) 
	{
		// A null cache array, an out-of-range ruleID or an empty slot stops the run before any
		// target changes.
		if (null == propertyCache ||  ruleID < 0 ||  ruleID >= propertyCache.length ||
			null == propertyCache[ruleID]) 
		{
			return;
		}
		propertyCache[ruleID].updateAllPreviousValues();
		propertyCache[ruleID].updateAllTargets();
		// Without a matching target action, the targets are still updated and then reset.
		if (null != targetAction && ruleID >= 0 && ruleID < targetAction.length && null != targetAction[ruleID]) {
			targetAction[ruleID].actionPerformed(targetActionEvent);
		}
		propertyCache[ruleID].resetAllTargets();
	}
}
