/*
 * A Rule variant that holds parallel arrays of property caches and target actions and works on one
 * slot at a time, chosen by ruleID. The single-valued Rule methods read and write slot ruleID,
 * while the array and indexed methods reach any slot. One target event is shared by all slots. The
 * arrays must be installed with the array setters before the single-valued setters have any
 * effect. Subclasses supply actionPerformed for the selected slot.
 */
package gov.nih.dgarrett.jecand.rule;

import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class AbstractRuleSet extends AbstractAction implements Rule, WithDebugLevel, Cloneable {
	
// ===============================
//           Variables
// ===============================
	
	protected		DynamicPropertyCache[]				propertyCache 			= null;				
	/**
	 * Indexed by ruleID like propertyCache. The two arrays may differ in length, so each access
	 * checks its own bounds.
	 */
	protected		Action[]         							targetAction				= null;		
	protected		ActionEvent       						targetActionEvent 	= null;
  /**
   * Selects the slot. setRuleID does not range-check it, but the single-valued accessors do.
   */
  protected   int                       ruleID              = 0;
	protected		int			 											debugLevel					= 0;

// ===============================
//          Constructor
// ===============================
	
	public AbstractRuleSet() { }
	
	public AbstractRuleSet(String name) {
		super(name);
	}
	
//=====================================
//            Basic Methods
//=====================================	
	
	public Object clone() {
		try {
			AbstractRuleSet aClone = (AbstractRuleSet)super.clone();
			// The clone's cache array comes from ObjectFactory.deepArrayClone. The action array is
			// copied by Java array clone, so the new array holds the same Action objects.
			aClone.propertyCache 			= (DynamicPropertyCache[]) ObjectFactory.deepArrayClone( propertyCache );					
			if(null != targetAction) {
			  aClone.targetAction				= targetAction.clone();               
			}
			return aClone;
		} catch(java.lang.CloneNotSupportedException excp) {
			throw new InternalError();
		}
	}

	// =================================================
	//                Update Methods
	// ================================================

	/**
	 * Updates the matching property in the cache set.
	 * This method searches the cache set for a property
	 * with the 'propertyKey' and sets its' value to
	 * 'value'.
	 */
	public void updateValue(String propertyKey, Object value)  {
		if(null == propertyCache || null == propertyKey || null == value) return;
		// Unlike getPropertyCache, this indexes directly, so ruleID must be within the array and
		// its slot filled. Unknown keys are ignored.
		DynamicProperty dynamicProperty = propertyCache[ruleID].get(propertyKey);
		if(null!=dynamicProperty) {
			dynamicProperty.setValue(value);
		}
	}

// =====================================
//       AbstractRuleSet methods
// =====================================
	
	public DynamicPropertyCache getPropertyCache() {
		if(null != propertyCache && ruleID >= 0 && ruleID < propertyCache.length) {
			return propertyCache[ruleID];
		} else {
			return null;
    }
	}
	public void setPropertyCache(DynamicPropertyCache value) {
	  // With no array set or ruleID out of range, the value is dropped rather than stored.
	  if(null != propertyCache && ruleID >= 0 && ruleID < propertyCache.length) {
      propertyCache[ruleID] = value;
    }
	}
	
	public Action getTargetAction() {
  	if(null != targetAction && ruleID >= 0 && ruleID < targetAction.length) {
    	return targetAction[ruleID];
    } else {
      return null;
    }
	}
	public void setTargetAction(Action value) {
	  if(null != targetAction && ruleID >= 0 && ruleID < targetAction.length) {
  		targetAction[ruleID] = value;
    }
	}
		
	public ActionEvent getTargetActionEvent() {
		// One event serves the target action of every slot.
		return targetActionEvent;
	}
	
	public void setTargetActionEvent(ActionEvent value) {
		targetActionEvent = value;
	}
	
// ==========================================
//         PropertyCache[] Management
// =========================================
	
	public void setPropertyCache(DynamicPropertyCache[] value) {
		// Stores the caller's array itself, so later changes made through either side are shared.
		propertyCache = value;
	}
	
	public void setPropertyCache(int indx, DynamicPropertyCache value) {
		// The indexed accessors do no checks, so a missing array or a bad index throws.
		propertyCache[indx] = value;
	}
	
	public DynamicPropertyCache getPropertyCache(int indx) {
		return propertyCache[indx];
	}
	
	public DynamicPropertyCache[] getPropertyCacheArray() {
		return propertyCache;
	}
	
// ========================================
//             TargetAction[] Management
// ========================================
	
	public void setTargetAction(Action[] value) {
		targetAction = value;
	}
	
	public void setTargetAction(int indx, Action value) {
		targetAction[indx] = value;
	}
	
	public Action[] getTargetActionArray() {
		return targetAction;
	}
	
	public Action getTargetAction(int indx) {
		return targetAction[indx];
	}
	
// ========================================
//             Set/Get Methods
// ========================================

	public int getRuleID() {
	  return ruleID;
	}
	
	public void setRuleID(int value) {
	  ruleID = value;
	}
	
	/** Parent - {@link WithDebugLevel} */
	public int getDebugLevel() {
		return debugLevel;
	}
	
	/** Parent - {@link WithDebugLevel} */
	public void setDebugLevel(int value) {
		debugLevel = value;
	}

}
