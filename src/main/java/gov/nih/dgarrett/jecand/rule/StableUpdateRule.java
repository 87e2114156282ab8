package gov.nih.dgarrett.jecand.rule;

import java.awt.event.ActionEvent;

/**
 * Updates all targets, then performs the target action;
 * the property values are not updated.
 * 
 */
public class StableUpdateRule extends AbstractRule implements Rule, Cloneable {

	public StableUpdateRule() {	};
	
	/** Use your own naming convention */
	public StableUpdateRule(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		if(null==propertyCache) {
			return;
		}
		// Only targets are updated. Values and components are left as they are, and the action
		// runs on the existing property state.
		propertyCache.updateAllTargets();
		if(null!=targetAction) {
  		targetAction.actionPerformed(targetActionEvent);
    }
	}
}
