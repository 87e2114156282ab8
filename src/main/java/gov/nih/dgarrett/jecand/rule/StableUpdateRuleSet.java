/*
 * For slot ruleID, calls updateAllTargets and then runs that slot's target action with the stored
 * event. Values and components are not updated, and missing slots or actions are skipped.
 */
package gov.nih.dgarrett.jecand.rule;

import java.awt.event.ActionEvent;

public class StableUpdateRuleSet extends AbstractRuleSet implements Rule, Cloneable {

	public StableUpdateRuleSet() {  };
	
	/** Use your own naming convention */
	public StableUpdateRuleSet(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent actionEvent) {
	if(null != propertyCache && ruleID >= 0 && ruleID < propertyCache.length && null != propertyCache[ruleID]) { 
  		propertyCache[ruleID].updateAllTargets();
  		if(null != targetAction && ruleID >= 0 && ruleID < targetAction.length && null != targetAction[ruleID]) {
    		targetAction[ruleID].actionPerformed(targetActionEvent);
      }
    }
	}
}
