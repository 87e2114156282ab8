package gov.nih.dgarrett.jecand.actions;

/********************************************************************************
 * Interface for Objects which carry an assigner index.
 *
 ********************************************************************************/

public interface WithAssignerIndx {
   // methods
   /** Set the assigner index */
   void setAssignerIndx(int indx);

   /** Assigner index */
   int getAssignerIndx();
}
