package gov.nih.dgarrett.jecand.rule;

import java.awt.event.ActionEvent;

/**
 * Resets all targets, then updates the property values and the components,
 * effectively reseting things.
 * 
 */
public class ResetTargetRule extends AbstractRule implements Rule, Cloneable {

	public ResetTargetRule() {};
	
	/** Use your own naming convention */
	public ResetTargetRule(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		if(null==propertyCache) {
			return;
		}
		// Targets are reset first so the value and component updates pick up the reset state. No
		// target action is run.
		propertyCache.resetAllTargets();
		propertyCache.updateAllValues();
		propertyCache.updateAllComponents();
	}
}
