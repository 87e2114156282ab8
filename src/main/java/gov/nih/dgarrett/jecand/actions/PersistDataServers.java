package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;

/********************************************************************************
 * Action to persist the data of all registered data servers.
 *
 ********************************************************************************/

public class PersistDataServers extends AbstractAction implements Action, WithDebugLevel {
   /** Dataservers to persist through actionPerformed */
   protected LinkedList<DataServer> dataServers = new LinkedList<DataServer>();
   /** Debug level */
   protected int debugLevel = 0;

   /** Start with no Name */
   public PersistDataServers(){
      super();
   }

   /** Start with the given Name */
   public PersistDataServers(String name){
      super(name);
   }

   /** Ask each data server to persist its data. */
   public void actionPerformed(ActionEvent ae){
      // Header lines print only at debug level 20 or above, matching the per-server lines printed
      // below.
      if (debugLevel >= 20){
         System.out.println("PersistDataServers.actionPerformed: ");
         System.out.println("   dataServers.size() is " + dataServers.size());
         System.out.println("       Name               persistOK");
      }
      // Runs every registered server in insertion order; a false result does not stop the loop and
      // is only reported when debugLevel is 20 or more. An exception from persistData ends the
      // loop for the remaining servers.
      Iterator iter = dataServers.iterator();
      boolean persistOK;
      DataServer dataServer;

      while (iter.hasNext()){
         dataServer = (DataServer)iter.next();
         persistOK = dataServer.persistData();
         if (debugLevel >= 20){
            System.out.println("      " + dataServer.getName() + " " + persistOK);
         }
      }
   }

   // methods to match collection
   /** Collection size */
   public int size(){ return dataServers.size(); }
   /** Collection is empty? */
   public boolean isEmpty(){ return dataServers.isEmpty(); }
   /** Collection contains value? */
   public boolean contains(DataServer value){ return dataServers.contains(value); }
   /** Collection iterator */
   public Iterator iterator(){ return dataServers.iterator(); }
   /** Add value to collection */
   public boolean add(DataServer value){ return dataServers.add(value); }
   /** Remove value from collection */
   public boolean remove(DataServer value){ return dataServers.remove(value); }

   // methods for WithDebugLevel
   /** Debug level */
   public int getDebugLevel(){ return debugLevel; }
   /** Specify the debug level */
   public void setDebugLevel(int value){ debugLevel = value; }
}
