/*
 * For slot ruleID, calls resetAllTargets, then updateAllValues, then updateAllComponents. The
 * incoming event is unused, and a missing array, an empty slot or an out-of-range ruleID does
 * nothing.
 */
package gov.nih.dgarrett.jecand.rule;

import java.awt.event.ActionEvent;

public class ResetTargetRuleSet extends AbstractRuleSet implements Rule, Cloneable {

	public ResetTargetRuleSet() { }
	
	/** Use your own naming convention */
	public ResetTargetRuleSet(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		if(null != propertyCache && ruleID >= 0 && ruleID < propertyCache.length && null != propertyCache[ruleID]) { 
  		propertyCache[ruleID].resetAllTargets();
  		propertyCache[ruleID].updateAllValues();
  		propertyCache[ruleID].updateAllComponents();
    }
	}
}
