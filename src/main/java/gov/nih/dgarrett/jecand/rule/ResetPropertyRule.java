package gov.nih.dgarrett.jecand.rule;

import java.awt.event.ActionEvent;

/**
 * Does a three step process, in the following specified order.
 * 1) Updates all property values of the propertyCache.
 * 2) Performs a targetAction.actionPerformed(...);
 * 3) Updates all components of the propertyCache.
 * 
 */
public class ResetPropertyRule extends AbstractRule implements Rule, Cloneable {

	public ResetPropertyRule() { }
	
	/** Use your own naming convention */
	public ResetPropertyRule(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		if(null==propertyCache) {
			return;
		}
		// Values are updated before the target action so it sees them, and components after it so
		// they show its result.
		propertyCache.updateAllValues();
		if(null!=targetAction) {
  		targetAction.actionPerformed(targetActionEvent);
    }
		propertyCache.updateAllComponents();
	}
}
