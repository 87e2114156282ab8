package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.actions.WithAssignerIndx;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Class that chains a set of assigners for PeakPicks
 *    The assignPeak() methods will call each assigner in sequence
 *    Before calling the next assigner it will check for a non-empty AutoAssignment
 *    From the PeakPick, it can be controlled to assign all that apply (doAll=true)
 *    or to stop after a non-empty AutoAssignment is made
 *
 */
public class AssignPeakPick extends AbstractAction implements Action, WithDebugLevel {
	
	protected ArrayList<Action>   assigners = new ArrayList<Action>(4);
	protected boolean             doAll = false;
	protected int                 delayAction = 0;
	protected int                 debugLevel = 0;

	public AssignPeakPick(){
	}
	public AssignPeakPick(String  name){
		super(name);
	}
	
	/**
	 *  Method to run one assigner on the peak
	 * 
	 * @param assignerIndx  The assigner index that knows how to assign this peak
	 * @param actionEvent  The ActionEvent, getSource() should be the PeakPick
	 */
	public void assignPeak(
						int  assignerIndx,
		  		  ActionEvent  actionEvent
	  		  ){
		// Bad events or an out of range index are ignored quietly.
		if(   (null == actionEvent)
		        || (null == assigners)
		        || !(actionEvent.getSource() instanceof PeakPick)
		        || (0 == assigners.size())
		        || (assignerIndx < 0 )
		        || (assignerIndx >= assigners.size())){
		    return;
		}

		PeakPick  peakPick = (PeakPick)actionEvent.getSource();
		
		Action  assigner = assigners.get(assignerIndx);
		
		assigner.actionPerformed(actionEvent);
		
		Table  autoAssign = peakPick.getAutoAssignment(assignerIndx);

		// A non-empty result marks the peak with this assigner, whether or not the assigner set
		// the index itself.
		if((null != autoAssign) && (autoAssign.size() > 0)){
			// XXXX HACK to make sure it is set even if assigner does not setAssignerIndx
			peakPick.setAssignerIndx(assignerIndx);
	    }
  		
	}
	
	/**
	 *  Method to run one assigner on the peak
	 * 
	 *  @param assignerIndx   The assigner index that knows how to assign this peak
	 *  @param peakPick       The peak to assign
	 */
	public void assignPeak(
						int  assignerIndx,
					PeakPick  peakPick
   	  		  ){

		// This overload makes its own event, with the peak as source and "AssignPeak" as command.
		if(   (null == peakPick)
		        || (null == assigners)
		        || (0 == assigners.size())
		        || (assignerIndx < 0 )
		        || (assignerIndx >= assigners.size())){
		    return;
		}
		
		Action  assigner = assigners.get(assignerIndx);
		if(null == assigner){
			return;
		}
		ActionEvent  actionEvent = new ActionEvent(peakPick, ActionEvent.ACTION_PERFORMED, "AssignPeak");

		assigner.actionPerformed(actionEvent);
		
		Table  autoAssign = peakPick.getAutoAssignment(assignerIndx);

		if((null != autoAssign) && (autoAssign.size() > 0)){
			// XXXX HACK to make sure it is set even if assigner does not setAssignerIndx
			peakPick.setAssignerIndx(assignerIndx);
	    }

		if(debugLevel >= 40){
			System.out.println("AssignPeakPick.assignPeak: "+getValue(Action.NAME));
			System.out.println("   assigner["+assignerIndx+"]:  "+assigner.getValue(Action.NAME));
			System.out.println("   autoAssign.size:   "
					            + (null==autoAssign?"null":autoAssign.size()));
		}
		
	}
		/**
 * 
 * @param actionEvent  The ActionEvent to assign;
 *                   ActionEvent.getSource() should be PeakPick to assign
 */
	public void assignPeak(ActionEvent  actionEvent){
		
		// The source is cast without a check, so callers must pass a PeakPick. actionPerformed()
		// checks this first.
		if(   (null == actionEvent)
		        || (null == assigners)
		        || (0 == assigners.size()) ){
		    return;
		}

		PeakPick  peakPick  = (PeakPick)actionEvent.getSource();
		
		// One auto assignment slot per assigner. This must run before any assigner fills its slot.
		peakPick.initAutoAssignment(assigners.size());

		peakPick.initWrapConvert(peakPick.getPosition().getDataSize());
		
		if(debugLevel >= 30){
			System.out.println("AssignPeakPick.assignPeak(PeakPick): projectName is "+peakPick.getProjectName());
			System.out.println("   peakID is: "+peakPick.getID());
			System.out.println("   assigners.size(): "+assigners.size());
			System.out.println("   doAll: "+doAll);
		}

	  // Get assignment candidates
        for(int assignerIndx=0; assignerIndx < assigners.size(); assignerIndx++){

        	assignPeak(assignerIndx, actionEvent);
			
			// With doAll false, the first assigner that gives a non-empty table ends the run. With
			// 3 assigners and a hit from the second, the third never runs.
			if(!doAll){
        
				Table  autoAssign = peakPick.getAutoAssignment(assignerIndx);
				if((null != autoAssign) && (autoAssign.size() > 0)){
					return;
	            }

			}
		}

	}

	/**
	 * Method to check that the source of actionEvent is a PeakPick
	 *            otherwise return
	 *            
	 *            Optionally waits delayAction mSec, then assigns the PeakPick
	 */
	public void actionPerformed(ActionEvent  actionEvent){
		
		if(   (null == actionEvent)
		        || (null == assigners)
		        || !(actionEvent.getSource() instanceof PeakPick)
		        || (0 == assigners.size()) ){
		    return;
		}

		// Blocks the calling thread. An interrupt ends the wait early, and assignment still runs.
		if(delayAction > 0){

			try{
				System.out.println("AssignPeakPick.actionPerformed: "+getValue(Action.NAME));
				System.out.println("   delayAction "+delayAction);
				Thread.sleep(delayAction);

			}catch (InterruptedException  exception){
			}
		}
		
		assignPeak(actionEvent);
	}
	
	
	/**
	 * Gives the assigner and every link of a chain the same index, so all of them use the same
	 * slot. Every element of a chain must be a ChainableAction or the cast throws.
	 */
	protected void updateAssignerIndx(int  assignerIndx, Action  assigner){

		if(null == assigner){
			return;
		}
			if(assigner instanceof WithAssignerIndx){
	    			((WithAssignerIndx)assigner).setAssignerIndx(assignerIndx);
			}
			// Update also links possiblility
			if(assigner instanceof ActionChain){

				Iterator  iter = ((ActionChain)assigner).iterator();
				while(iter.hasNext()){
					ChainableAction  link = (ChainableAction)iter.next();
					
					if(link instanceof WithAssignerIndx){
					    ((WithAssignerIndx)link).setAssignerIndx(assignerIndx);
					}
				}
		}
	}

	public void iterator(){
		this.assigners.iterator();
	}
	public int size(){
		return assigners.size();
	}
	public void clear(){
		this.assigners.clear();
	}
	public void add(Action  value){

		if(debugLevel >= 40){
			System.out.println("AssignPeakPick.addAssigner: value= "+value);
		}
		
		if(null != value){

			// The index is the list size before the append, so the third add gets 2. A null value
			// is skipped and uses no index.
			int  assignerIndx = assigners.size();

			if(debugLevel >= 40){
				System.out.println("   assignerIndx:   "+assignerIndx);
			}


			assigners.add(value);
			
			updateAssignerIndx(assignerIndx, value);
		}
	}
	public Action get(int indx){
		if( (indx < 0) || (indx >= assigners.size())){
			return null;
		}
		return assigners.get(indx);
	}
	public boolean isDoAll(){
		return doAll;
	}
	public void setDoAll(boolean value){
		doAll = value;
	}
    public int getDelayAction(){
        return  delayAction;
    }
    public void setDelayAction(int  value){
        delayAction = value;
    }
	public int getDebugLevel(){
		return debugLevel;
	}
	public void setDebugLevel(int value){
		this.debugLevel = value;
	}
}
