package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

/********************************************************************************
 * Basic implementation of AbstractChainableAction and ActionChain.
 *
 ********************************************************************************/

public class SimpleActionChain extends AbstractChainableAction implements ActionChain, ChainableAction, WithDebugLevel {
   /** Collected ChainableAction objects */
   protected LinkedList<ChainableAction> links = null;

   /** Start with no Name. */
   public SimpleActionChain(){
      super();
      links = new LinkedList<ChainableAction>();
   }
   /** Start with the given Name. */
   public SimpleActionChain(String name){
      super(name);
      links = new LinkedList<ChainableAction>();
   }

   /**
    * True when all linked actions are allowed.
    */
   public boolean isAllowed(){
      // ALL must be allowed
      ChainableAction link = null;
      // Stops at the first disallowed link; an empty chain counts as allowed.
      Iterator<ChainableAction> iter = links.iterator();
      while (iter.hasNext()){
         link = iter.next();
         if (! link.isAllowed()){
            return false;
         }
      }
      return true;
   }

   /**
    * Extract State Data and perform all linked actions.
    */
   public void actionPerformed(ActionEvent ae){
      Object stateData = extractStateData(ae);
      // A null fromLink skips no link, so every enabled link gets the event source.
      iterateActionPerformed(stateData, (ChainableAction)null);
   }

   /**
    * Iterate through linked actions, except for the one given, and use
    * the given data for actionPerformed. The given data is from an
    * action, not like the more general extractStateData(ActionEvent) from
    * actionPerformed.
    */
   public void iterateActionPerformed(Object data, ChainableAction fromLink){
      long startTime = 0L;
      long elapsedTime = 0L;

      if (debugLevel >= 10){
         System.out.println("SimpleActionChain@iterateActionPerformed: name " + (String)getValue(NAME));
         System.out.println("   Number of Links " + links.size());
         System.out.println(" Link   Time (mS)");
      }

      ChainableAction link = null;
      Iterator iter = links.iterator();
      while (iter.hasNext()){
         link = (ChainableAction)iter.next();
         // Identity comparison, so only that exact instance is skipped; an equal but distinct link
         // still runs. Disabled links are passed over without being timed or logged.
         if ((link.isLinkEnabled()) && (link != fromLink)){
            if (debugLevel >= 10){
               // Timing is taken only at debug level 10 or above; otherwise startTime stays 0 and
               // no time is printed.
               startTime = System.currentTimeMillis();
            }
            link.linkActionPerformed(data);
            if (debugLevel >= 10){
               elapsedTime = System.currentTimeMillis() - startTime;
               System.out.print(" " + (String)link.getValue(NAME));
               System.out.println("\t" + elapsedTime);
            }
         }
      }

      return;
   }

   // methods to match full collection
   /** Collection size */
   public int size(){ return links.size(); }
   /** Collection is empty? */
   public boolean isEmpty(){ return links.isEmpty(); }
   /** Collection contains value? */
   public boolean contains(ChainableAction value){ return links.contains(value); }
   /** Collection iterator */
   public Iterator iterator(){ return links.iterator(); }
   /** Add value to collection */
   public boolean add(ChainableAction value){ return links.add(value); }
   /** Add value to head of collection */
   public void addFirst(ChainableAction value){ links.addFirst(value); }
   /** Remove value from collection */
   public boolean remove(ChainableAction value){ return links.remove(value); }

   /** Does nothing; the chain runs its links through iterateActionPerformed */
   public void linkActionPerformed(Object data){}

    /**
    * Simply use getSource() and let the client code handle it.
    */
   public Object extractStateData(ActionEvent ae){
      // The state data is the event source itself; a null event throws here.
      return ae.getSource();
   }
}
