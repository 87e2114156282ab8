/*
 * Assigns a residue to a non-Residue moiety in a BackboneAssignMap and records an undo chain for
 * the change. The static assignMoiety does the work: it looks for an earlier assignment of the
 * residue and of the moiety, builds an HTML warning, and builds one undo chain that removes the
 * new link and restores the earlier ones. If the user cancels the warning, nothing changes.
 * actionPerformed parses a "resID moietyID" command, looks up the residue and moiety, and passes
 * them to assignMoiety together with the instance's map, study and warning setting.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.SimpleActionChain;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 *   Class to assign a residue to a moiety through BackboneAssignMap
 *         and provide undo actions via BackboneAssignMap
 *   The moiety can NOT be a Residue
 *
 */
public class AssignBackboneResidue extends AbstractAction implements Action, WithDebugLevel {
    /**
     * Map that holds the residue-to-moiety links; actionPerformed does nothing while it is null.
     */
    protected BackboneAssignMap backboneAssignMap = null;
    /**
     * Study used for residue names and for looking up the moiety by ID in actionPerformed.
     */
    protected Study study = null;
    /**
     * Passed on to assignMoiety; when true, earlier assignments are overwritten without asking the
     * user.
     */
    protected boolean disableWarningPanel = false;
    protected int debugLevel = 0;

    public AssignBackboneResidue() {
        super();
    }
    public AssignBackboneResidue(String name) {
        super(name);
    }

   /**
    *   Static method to assign a residue to a moiety and register the undo actions
    *
    *   @param  residue  The Residue to Assign
    *
    *   @param  moiety  The Moiety to Assign
    *
    *   @param  disableWarningPanel  if true the warning panel will NOT be shown
    *
    *   @param  study  The Study being assigned
    *
    *   @param  backboneAssignMap  The BackboneAssignMap
    *
    *   @return  true    Assignments were accepted
    *            false   Assignments were rejected
    */
    public static boolean assignMoiety(
            Residue  residue,
            Moiety   moiety,
            boolean  disableWarningPanel,
            Study    study,
            BackboneAssignMap  backboneAssignMap
            ){

        // Each null check returns false before the map or the undo chain is touched.
        if(null == backboneAssignMap){
            return  false;
        }
        if(null == residue){
            return  false;
        }
        if(null == moiety){
            return  false;
        }

        int     resID = residue.getResID();
        long  moietyID = moiety.getId();

        // A Residue may not stand in as a moiety: the problem is printed with a stack trace and
        // false is returned, leaving the map unchanged.
        if(moiety instanceof Residue){

        	System.out.println       ("AssignBackboneResidue.assignMoiety:  ");
        	System.out.println       ("   Can NOT use moietyID that is a Residue");
            System.out.println       ("   #"+moietyID+" is Residue "+study.residueName((Residue) moiety));
            System.out.println       ("--------------------------------");

            Throwable throwable = new Throwable("#"+moietyID+" can NOT be used "
            		+ " for backbone assignments since it is Residue "
            		+study.residueName((Residue) moiety));
            throwable.printStackTrace(System.out);

            return false;
        }


        // One undo chain is built, and is later stored under both the residue and the moiety key.
        String  name =  "Undo Assign "+study.residueName(residue)+" - #"+moietyID;
        ActionChain  undoAction = new SimpleActionChain(name);
        undoAction.setEnabled(true);

        UnassignBackResLink          undoAssignLink;

        // Check for earlier assignments of ResID and/or MoietyID
        //    limit search to 1 link max for each

        long  assignedMoietyID = -1;
        // The -1 and null values mean that no earlier link was found; the steps below check for
        // them to decide which restore links to add.
        Residue  assignedResidue = null;

        boolean        showWarningPanel = false;
        StringBuilder  buff             = new StringBuilder("<html>");

        if(backboneAssignMap.isResIDAssigned(resID)){

            // The panel is needed only if a link will be overwritten and the caller has not turned
            // the warning off.
            showWarningPanel = !disableWarningPanel;

            assignedMoietyID = backboneAssignMap.getMoietyID(resID);

            buff.append(  "Warning "+study.residueName(residue)+" is assigned to #"+assignedMoietyID);
            buff.append("<br>");
        }

        if(backboneAssignMap.isMoietyIDAssigned(moietyID)){

            showWarningPanel = !disableWarningPanel;

            assignedResidue = backboneAssignMap.getResidue(moietyID);

            buff.append(  "Warning #"+moietyID+" is assigned to "+study.residueName(assignedResidue));
            buff.append("<br>");
        }


        buff.append("<br>");
        buff.append(  "Click  OK  to:<br>");

        // Numbers the steps listed in the dialog. With both earlier links present the list reads 1
        // unassign residue's old moiety, 2 unassign moiety's old residue, 3 assign.
        int  indx = 0;
        if(-1 != assignedMoietyID){
            indx++;
            buff.append(  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+indx+
            				". Unassign "+study.residueName(residue)+" -- #"
                            +assignedMoietyID+"<br>");

            // When undone, this restores the residue's earlier moiety; setAllowResIDAssigned(true)
            // is set because the residue will still be assigned at that moment.
            AssignBackResUndoLink  link = new AssignBackResUndoLink("Assign_ResID");
            link.setBackboneAssignMap(backboneAssignMap);
            link.setStudy(study);
            link.setResID(resID);
            link.setAllowResIDAssigned(true);
            link.setMoietyID(assignedMoietyID);

            undoAction.addFirst(link);
        }

        if(null != assignedResidue){
            indx++;
            buff.append(  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+indx+
            				". Unassign "+study.residueName(assignedResidue)+" -- #"
                            +moietyID+"<br>");

            // When undone, this restores the moiety's earlier residue, allowing the moiety to be
            // already assigned.
            AssignBackResUndoLink  link   = new AssignBackResUndoLink("Assign_MoietyID");
            link.setBackboneAssignMap(backboneAssignMap);
            link.setStudy(study);
            link.setResID(assignedResidue.getResID());
            link.setMoietyID(moietyID);
            link.setAllowMoietyIDAssigned(true);

            undoAction.addFirst(link);
        }

     // add first link
        indx++;
        buff.append(    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+indx+
        				". Assign "+study.residueName(residue)+" -- #"
                            +moietyID+"<br>");

        // This link removes the new pairing. It is added with addFirst after the restore links, so
        // it sits ahead of them in the chain.
        undoAssignLink  = new UnassignBackResLink("Unassign_Res");
        undoAssignLink.setBackboneAssignMap(backboneAssignMap);
        undoAssignLink.setResID(resID);
        undoAssignLink.setMoietyID(moietyID);

        undoAction.addFirst(undoAssignLink);


        buff.append("<br>");
        buff.append(  "Click  CANCEL  to abort; NO assignment changes<br>");
        buff.append("</html>");


        if(showWarningPanel){
            final  String  title = "Warning Previous Assignments to be changed";
            // Cancel returns false before any map change, so the earlier assignments stay as they
            // were.
            if(!AGuiBox.questionReturnsOK(buff.toString(), title, null)){
                return false;
            }
        }

        // The assignment and both undo registrations are done inside one
        // setBulkEdit(true)/setBulkEdit(false) span.
        backboneAssignMap.setBulkEdit(true);

        backboneAssignMap.assignResID(resID, moietyID, true);

        // The same chain is stored under both keys, so undo can be found from the residue or from
        // the moiety.
        backboneAssignMap.putUndoActions(resID,    undoAction);
        backboneAssignMap.putUndoActions(moietyID, undoAction);

        backboneAssignMap.setBulkEdit(false);

        return true;
    }

    public void actionPerformed(ActionEvent  actionEvent){

        if(null == actionEvent){
            return;
        }
        if(null == backboneAssignMap){
            return;
        }

        // The expected command is two space-separated tokens, residue ID then moiety ID, e.g. "12
        // 345"; a "-" token leaves that ID at Integer.MIN_VALUE.
        String  actionCommand = actionEvent.getActionCommand();

        if(null == actionCommand){
            return;
        }

        // Parse actionCommand for key
        String[] splitAction =  actionCommand.split(" ");
        // Anything other than exactly two tokens, such as "12" or "12 345 6", is printed as an
        // error and ignored.
        if(  2 != splitAction.length){
            System.out.println       ("AssignBackboneResidue.actionPerformed:  ");
            System.out.println       ("   actionCommand must have exactly 2 int values");
            System.out.println       ("   actionCommand is: '"+actionCommand+"'");
            System.out.println       ("--------------------------------");

            new Exception().printStackTrace();

            return;
        }

        int   resID   = Integer.MIN_VALUE;
        // Integer.MIN_VALUE is the sentinel for "-" here too, even though moietyID is a long.
        long  moietyID = Integer.MIN_VALUE;

        if(!splitAction[0].equals("-")){
            try {
                resID = Integer.parseInt(splitAction[0]);

            } catch (NumberFormatException exception) {

                System.out.println       ("AssignBackboneResidue.actionPerformed:  ");
                System.out.println       ("   Unable to get resID via parseInt from: "+splitAction[0]);
                System.out.println       ("--------------------------------");

                exception.printStackTrace();

                return;
            }
        }
        if(!splitAction[1].equals("-")){
            try {
                moietyID = Long.parseLong(splitAction[1]);

            } catch (NumberFormatException exception) {

                System.out.println       ("AssignBackboneResidue.actionPerformed:  ");
                System.out.println       ("   Unable to get moietyID via parseInt from: "+splitAction[1]);
                System.out.println       ("--------------------------------");

                exception.printStackTrace();

                return;
            }
        }

        // Check for a NO'OP
        if((resID   ==  backboneAssignMap.getResID(moietyID))
         &&(moietyID ==  backboneAssignMap.getMoietyID(resID))){
            return;
        }

        Residue  residue = null;
        // With a "-" residue token, residue stays null and assignMoiety returns false at its null
        // check.
        if(Integer.MIN_VALUE != resID){
            residue = backboneAssignMap.getResidue(resID);
        }

        assignMoiety(residue, study.getMoiety(moietyID), disableWarningPanel, study, backboneAssignMap);
    }


    public void setBackboneAssignMap(BackboneAssignMap  value){
        this.backboneAssignMap = value;
    }
    public BackboneAssignMap getBackboneAssignMap(){
        return backboneAssignMap;
    }

    public void setStudy(Study  value){
        this.study = value;
    }
    public Study getStudy(){
        return this.study;
    }

    public int getDebugLevel(){
        return  debugLevel;
    }
    public void setDebugLevel(int  value){
        debugLevel = value;
    }
}
