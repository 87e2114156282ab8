/*
 * Refreshes slot ruleID: it updates the property values, runs that slot's target action with the
 * stored event, then updates the components. It does nothing without a filled slot.
 */
package gov.nih.dgarrett.jecand.rule;

import java.awt.event.ActionEvent;

public class ResetPropertyRuleSet extends AbstractRuleSet implements Rule, Cloneable {

	public ResetPropertyRuleSet() { }
	
	/** Use your own naming convention */
	public ResetPropertyRuleSet(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		if(null==propertyCache) {
			return;
		}
	if(null != propertyCache && ruleID >= 0 && ruleID < propertyCache.length && null != propertyCache[ruleID]) {
    propertyCache[ruleID].updateAllValues();  
    // A missing target action is skipped, and the components are still updated.
    if(null != targetAction && ruleID >= 0 && ruleID < targetAction.length && null != targetAction[ruleID]) {     
      targetAction[ruleID].actionPerformed(targetActionEvent);
    }
    propertyCache[ruleID].updateAllComponents();
  }
	}

}
