/*
 * Base for Swing actions that work on one DynamicPropertyCache. It stores the cache, an optional
 * target Action with the event to hand it, an identifying key and a debug level, and leaves
 * actionPerformed to subclasses. The key is pushed into the cache whichever of setIdentKey or
 * setPropertyCache is called first. A clone gets its own copy of the cache but shares the target
 * action and event.
 */
package gov.nih.dgarrett.jecand.rule;

import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Abstract base class for {@link Action}.
 */
public abstract class AbstractRule extends AbstractAction implements Rule, WithDebugLevel, Cloneable {

  // ===============================
  //           Variables
  // ===============================

  protected   DynamicPropertyCache      propertyCache       = null;
  /**
   * Subclasses call this action with targetActionEvent, not with the event they themselves
   * receive.
   */
  protected   Action                    targetAction        = null;
  protected   ActionEvent               targetActionEvent   = null;
  protected   String                    identKey            = null;
  protected   int                       debugLevel          = 0;

  // ===============================
  //          Constructor
  // ===============================

  public AbstractRule() {
  }

  public AbstractRule(String name) {
    super(name);
  }


  //=====================================
  //            Basic Methods
  //=====================================

  public Object clone() {
    try {
      // Object.clone copies fields shallowly, so only the cache is replaced by a clone.
      // CloneNotSupportedException cannot arise because the class is Cloneable, hence the
      // InternalError.
      AbstractRule aClone = (AbstractRule)super.clone();
      if(null != propertyCache) {
        aClone.propertyCache      = (DynamicPropertyCache) propertyCache.clone();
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
   * Updates the matching property in the cache.
   * This method searches the cache for a property
   * with the 'propertyKey' and sets its' value to
   * 'value'.
   */
  public void updateValue(String propertyKey, Object value)  {
    System.out.println("AbstractRule.updateValue");
    System.out.println("   propertyKey: " + propertyKey);

    // A null cache, key or value, or a key the cache does not hold, changes nothing. The trace
    // above still prints.
    if(null == propertyCache || null == propertyKey || null == value) return;

    DynamicProperty dynamicProperty = propertyCache.get(propertyKey);
    if(null != dynamicProperty) {
    	dynamicProperty.setValue(value);
    }
  }

  // ========================================
  //             Set/Get Methods
  // ========================================

  /** Also passes the identKey on to the new cache */
  public void setPropertyCache(DynamicPropertyCache value) {
    propertyCache = value;
    // Applies an identKey set earlier, so the two setters may be called in either order.
    if(null != propertyCache && null != identKey) {
      propertyCache.setIdentKey(identKey);
    }
  }

  public DynamicPropertyCache getPropertyCache() {
    return propertyCache;
  }

  public void setTargetAction(Action value) {
    targetAction = value;
  }

  public Action getTargetAction() {
    return targetAction;
  }

  public void setTargetActionEvent(ActionEvent value) {
    targetActionEvent = value;
  }

  public ActionEvent getTargetActionEvent() {
    return targetActionEvent;
  }
  
  /** The common property cache key prefix used to identify specific data */
  public void setIdentKey(String value) {
    identKey = value;
    // Forwarded to the current cache. If none is set yet, setPropertyCache applies it later.
    if(null != propertyCache) {
      propertyCache.setIdentKey(value);
    }
  }
  
  public String getIdentKey() {
    return identKey;
  }
  
  // -------------------
  //  WithDebugLevel
  // ------------------
  
  public int getDebugLevel() {
    return debugLevel;
  }

  public void setDebugLevel(int value) {
    debugLevel = value;
  }
}
