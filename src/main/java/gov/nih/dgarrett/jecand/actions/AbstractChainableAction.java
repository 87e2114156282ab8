/*
 * Base Swing action for one link in an action chain. On an event it turns the event into state
 * data and runs its own step. Then, if it is attached to a chain and enabled, it hands the same
 * data to the chain with itself as caller. setActionChain keeps chain membership and the enabled
 * flag in step.
 */
package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class AbstractChainableAction extends AbstractAction implements ChainableAction, Cloneable, WithDebugLevel {

  protected boolean linkEnabled = true;

  protected int debugLevel = 0;

  public AbstractChainableAction() {
    super();
  }

  public AbstractChainableAction(String name){
    super(name);
  }

  public AbstractChainableAction(String name, ActionChain value) {
    super(name);
    setActionChain(value);
  }

  public AbstractChainableAction(ActionChain value) {
    setActionChain(value);
  }

  public void actionPerformed(ActionEvent ae) {
    Object data = extractStateData(ae);
    linkActionPerformed(data);
    if ( debugLevel >= 5 ){
      System.out.println("AbstractChainableAction@actionPerformed: name " + (String)getValue("Name"));
      System.out.println("   actionChainExists " + (actionChain != null) + " linkEnabled " + linkEnabled );
      System.out.println("   data is a:        " + ObjectFactory.className(data));
    }
    if ( actionChain != null && linkEnabled ){
      actionChain.iterateActionPerformed(data, (ChainableAction)this );
    }
  }

  /**
   * The copy is shallow: the clone refers to the same chain but is not added to it.
   */
  public Object clone() {
    try {
      AbstractChainableAction link = (AbstractChainableAction)super.clone();
      return link;
    } catch ( CloneNotSupportedException e ) {
      throw new InternalError();
    }
  }

  public boolean isAllowed(){
    return true;
  }

  public boolean isLinkEnabled(){
    return linkEnabled;
  }

  public void setLinkEnabled( boolean value ){
    linkEnabled = value;
    if ( debugLevel >= 30 ) System.out.println("AbstractChainableAction.setLinkEnabled  value:  " + value );
  }

  protected ActionChain actionChain = null;

  public ActionChain getActionChain(){
    return actionChain;
  }

  public void setActionChain( ActionChain value ){
    // Leaving a chain disables the link and joining one enables it, so passing null after having
    // had a chain leaves the link disabled.
    if ( actionChain != null ){
      actionChain.remove(this);
      linkEnabled = false;
    }
    actionChain = value;
    if ( actionChain != null ){
      actionChain.add( (ChainableAction)this );
      linkEnabled = true;
    }
  }

  public int getDebugLevel(){
      return debugLevel;
    }

  public void setDebugLevel(int value){
      debugLevel = value;
    }

}
