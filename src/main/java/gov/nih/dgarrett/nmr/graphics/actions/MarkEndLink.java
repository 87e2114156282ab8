/*
 * Ends a mark session on an image pane: when the link runs, every MarkComponent on the pane stops
 * drawing and is cleared. extractStateData returns null, so linkActionPerformed works only from
 * imagePane and does nothing when the pane or its component list is null.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.actions.LinkedChainableAction;
import gov.nih.dgarrett.nmr.graphics.MarkComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class MarkEndLink extends LinkedChainableAction implements ChainableAction {
  public MarkEndLink() {
	  super();
  }
  public MarkEndLink(String name) {
	  super(name);
  }
  public MarkEndLink(ActionChain value) {
	  super(value);
  }
  public MarkEndLink(String name, ActionChain value)  {
	  super(name, value);
  }

  public Object extractStateData(ActionEvent ae) { 
	  return null;
  }
  
  public void linkActionPerformed(Object stateData) {
    if(imagePane==null) {  return;  }
    Component[] markComponents = imagePane.getComponentsWithClass(
      gov.nih.dgarrett.nmr.graphics.MarkComponent.class);
    if(markComponents==null) {  return;  }
    MarkComponent markComponent = null;
    for(int i=0;  i<markComponents.length;  i++) {
      markComponent = (MarkComponent) markComponents[i];
      // Drawing is switched off and the marks removed, so each component stays hidden and empty
      // until MarkInitLink turns drawing back on.
      markComponent.setDrawComponent(false);
      markComponent.clear();
    }
  }

}
