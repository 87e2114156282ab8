/*
 * Chain link that swaps the X and Y axes of every ImageView in the inherited image pane. It takes
 * no state from the event, so linkActionPerformed gets null and does not use it.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.ImageView;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class SwapXYLink extends LinkedChainableAction implements
ChainableAction {

   public SwapXYLink() {

   } // constructor

   public SwapXYLink(String name) {
      super(name);
   } // constructor(String)

   public SwapXYLink(String name, ActionChain value) {
      super(name, value);
   } // constructor(String, ActionChain)

   public SwapXYLink(ActionChain value) {
      super(value);
   } // constructor(ActionChain)

   public Object extractStateData(ActionEvent ae) {

      return null;

   } // extractStateData(ActionEvent)

   public void linkActionPerformed(Object data) {

      // The inherited debugLevel gates output: this message prints at 30 or more, and the per-view
      // message at 40 or more.
      if ( debugLevel >= 30 ) System.out.println("Top of SwapXY : LinkActionPerformed");

      // With no image pane set, nothing is swapped.
      if ( null == imagePane ) return;

      Iterator imageIter = imagePane.imageViewIterator();

      while ( imageIter.hasNext() ) {

         ImageView imageView = (ImageView )imageIter.next();
         // Each view is swapped once per call, so two calls in a row restore the original axes.
         imageView.swapAxis();

         if ( debugLevel >= 40 ) System.out.println(
            "imageIter of SwapXY : LinkActionPerformed " +
            "ProjectName = " + imageView.getProjectName()
         );
      } // while imageIter

   } // linkActionPerformed(Object)

}// SwapXYLink
