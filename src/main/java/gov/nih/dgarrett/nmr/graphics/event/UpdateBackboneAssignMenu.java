package gov.nih.dgarrett.nmr.graphics.event;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.MoietyShiftsMatch;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftPair;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.WrappedShifts;
import gov.nih.dgarrett.nmr.assignment.actions.AssignBackboneResidue;
import gov.nih.dgarrett.nmr.assignment.actions.RemoveMoiety;
import gov.nih.dgarrett.nmr.graphics.actions.ShowAdjacentMoiety;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Update the popup menu for the BackboneAssign.
 */
public class UpdateBackboneAssignMenu implements PopupMenuListener {

   /**
    * used for finding if the unassigned shifts match those for a given
    * residue.
    */
   protected BackboneAssignMap backboneAssignMap = null;
   
   /**
    * whether information should be shown for residue or moiety
    */
   protected boolean resIDButton = false;
   
   /**
    * The popup menu being listened to and updated.
    */
   protected JPopupMenu popupMenu = null;
   
   /**
    * term appended to menus indicating number of columns matched by a particular
    * residue.
    */
   protected String matchMenuSuffix = " Columns Matched";
   
   /**
    * Begin of name of popup menu with undo option
    */
   protected String undoPrefix = "Undo ";
   
   /**
    * Action for removing the current moiety
    */
   protected RemoveMoiety deleteMoietyAction = new RemoveMoiety("Delete #");
   
   /**
    * Begin of name of popup menu with delete option
    */
   protected String deleteMoietyPrefix = "Delete #";
   
   /**
    * Performs the Backbone Assignment.
    */
   protected AssignBackboneResidue assignBackboneAction = null;

   /** 
    * whether main strip is sequence strip or not.
    */
   protected boolean usingSeqStrip = true;
   
   /**
    * Text for sub menu of menu to do sequence jump to previous strip SS-IDs that match
    */
   protected String prevStripJumpText    = "   Find Prev SS-ID";
   
   /**
    * Text for sub menu of menu to do sequence jump to next strip SS-IDs that match
    */
   protected String nextStripJumpText    = "   Find Next SS-ID";
   
   /**
    * Action for showing previous moiety
    */
   protected ShowAdjacentMoiety showPrevMoiety = null;

   /**
    * Action for showing next moiety
    */
   protected ShowAdjacentMoiety showNextMoiety = null;
   
   /**
    * Menu for showing previous monomer ResTypes
    */
   protected String prevResTypesText = "Prev ResTypes";

   /**
    * Menu for showing current monomer ResTypes
    */
   protected String curResTypesText = "Cur ResTypes";
   
   /**
    * Object for accessing and updating various objects in this study
    */
   protected Study study = null;
   
   public UpdateBackboneAssignMenu () {
      
      super();
      
      initObject();
      
   }
   
   /**
    * Must be called by every constructor.
    */
   protected void initObject () {

      // The action is created here so the setters can forward the map and study to it.
      assignBackboneAction = new AssignBackboneResidue();
      
   }
   
   /**
    * Get the unassigned shifts of the given atom that lie within errorRange of ppm.
    * @param ppm target ppm
    * @param atomName name of the atom whose shifts are searched
    * @param errorRange allowed deviation from ppm
    * @return list of shifts found
    */
   public List<Shift> findShifts (double ppm, String atomName, double errorRange) {
      
      // The empty list returned here cannot be modified, unlike the lists from the other paths, so
      // callers must not add to the result.
      if (null == backboneAssignMap || null == atomName) return Collections.emptyList();
      
      WrappedShifts wrappedShifts = backboneAssignMap.getAtomShiftMap(atomName);
   
      if (null == wrappedShifts) {
         return new ArrayList<Shift>(0);
      }

      // This returns shifts within errorRange of ppm on either side, e.g. 120.0 with 0.2 covers
      // 119.8 to 120.2.
      Set<Shift> shifts = wrappedShifts.getShiftsInRange(ppm, errorRange);
      
      return new ArrayList<Shift>(shifts);
      
   }
   
   /**
    * Called when finding shifts for a particular residue.  Will update the
    *    list of moieties matched for the residue ...
    * @param moietiesMatched list of moieties matched
    * @param ppmTarget target ppm for atom
    * @param originMoiety the resID being considered
    * @param shiftsFound shifts found that are similar to the target ppm
    * @param menuEnabled whether menu item for this residue should be enabled
    */
   protected void updateMoietyMapForResidue (Map<Long, MoietyShiftsMatch> moietiesMatched, double ppmTarget, 
                                             Moiety originMoiety, List<Shift> shiftsFound, boolean menuEnabled) {
     
      for (Shift shift : shiftsFound) {
         
         Atom atom = study.getAtom(shift.getId());
         if (null == atom) continue;
         
         Moiety moiety = study.getMoiety(atom);

         // For example, an ID of 42 gives "#42".
         String moietyName = String.format("#%1d", Long.valueOf(moiety.getId()));         
         
        
         Long moietyID = Long.valueOf(moiety.getId());
         MoietyShiftsMatch moietyMatch = moietiesMatched.get(moietyID);
         if (null == moietyMatch) {
            // menuEnabled is applied only when the entry is first created. Later shifts for the
            // same moiety only add to its sum of squares.
            moietyMatch = new MoietyShiftsMatch(moiety);
            moietiesMatched.put(moietyID, moietyMatch);

            // must explicitly set whether this residue should be enabled
            moietyMatch.setMenuEnabled(menuEnabled);
            
            Residue residue = backboneAssignMap.getResidue(moietyID.longValue());
            String resName;
            if (null != residue) {
               resName =  study.residueName(residue);
               // set the color of the moiety match
               Color textColor = backboneAssignMap.getAssignConfidence(residue.getResID ());
               moietyMatch.setTextColor(textColor);
               
            } else {
               // Unassigned moieties get a dash placeholder instead of a residue name. The name is
               // then padded by "%-4s (%6s)" so the labels line up.
               resName = "  -   ";
               
            }
            // set the name and text for the residue label
            moietyMatch.setName(String.format("%-4s (%6s)", resName, moietyName));
            
            // originMoiety must be a Residue here, since it is cast. The command is "clickedResID
            // matchedMoietyID".
            moietyMatch.setActionCommand(((Residue)originMoiety).getResID() + 
                                         " " + moietyID.toString());

         }
         double ppmFound = shift.getPpm();

         double diffSquared = (ppmTarget - ppmFound)*(ppmTarget - ppmFound);
       
         moietyMatch.addSumSquare(diffSquared);  
         
      } // end loop over shifts found
      
   }
   
   /**
    * Update the map of moieties matched by the target shift.
    * @param moietiesMatched map of moieties matched
    * @param targetShift shift of the moiety being considered (!= null)
    * @param originMoiety the moiety being considered
    * @param shiftsFound shifts found in unassigned data for this moiety.
    * @param resOffset offset applied to the resID of each match
    * @param forSeqMoiety whether the matches are for a sequential strip jump
    */
   protected void updateMoietyMapForMoiety (Map<Long, MoietyShiftsMatch> moietiesMatched, Shift targetShift, 
                                            Moiety originMoiety, List<Shift> shiftsFound, int resOffset, boolean forSeqMoiety) {

      if (null == moietiesMatched || null == targetShift) return;
      
      double ppmTarget = targetShift.getPpm();

      // This is a sentinel for "no moiety assigned to the residue". It is reassigned on every pass
      // that takes the in-range branch, and it is only read when that branch found a residue.
      long assignedMoietyID = Integer.MIN_VALUE;
      
      Segment segment = backboneAssignMap.getSegment();
      int firstResID = segment.getFirstResID();
      int lastResID = segment.getLastResID();
      
      // for each match that was found
      for (Shift shift : shiftsFound) {
                  
         Atom atom = study.getAtom(shift.getId());
         if (null == atom) continue;
         
         Moiety moiety = study.getMoiety(atom);
           
         // found match must be within the segment being assigned
         int resID = backboneAssignMap.getResID(moiety.getId());
         
         Residue residue;
         Monomer monomer;
         // Integer.MIN_VALUE from getResID marks a moiety with no residue assigned. A match is
         // kept as a residue only if its resID moved by resOffset lies in [firstResID, lastResID].
         // For example, resID 10 with resOffset 1 maps to residue 11 only when 11 is inside the
         // segment.
         if (Integer.MIN_VALUE != resID && 
             (resID+resOffset >= firstResID) && (resID+resOffset <= lastResID)) {            
            
            // the residue is within the segment range
            resID += resOffset;
            residue = backboneAssignMap.getResidue(resID);
            assignedMoietyID = backboneAssignMap.getMoietyID(resID);
            monomer = study.getMonomer(residue);
            
         } else {
            residue = null;
            monomer = null;
         }
         
         // set to be the residue (if found) or moiety
         Moiety wrappedMoiety;
         if (null != residue) wrappedMoiety = residue;
         else wrappedMoiety = moiety;

         // retrieve any previous moiety match
         Long moietyID = Long.valueOf(wrappedMoiety.getId());
         MoietyShiftsMatch moietyMatch = moietiesMatched.get(moietyID);

         // if no existing moiety match initialize
         if (null == moietyMatch) {
            moietyMatch = new MoietyShiftsMatch(wrappedMoiety);
            moietiesMatched.put(moietyID, moietyMatch);

            if (null != residue) {

               String resName = study.residueName(residue);
               // set the color of the moiety match
               Color textColor = backboneAssignMap.getAssignConfidence(residue.getResID());
               moietyMatch.setTextColor(textColor);
               
               String moietyName;
               if (Integer.MIN_VALUE == assignedMoietyID) {
                  moietyName = "  -  ";                  
               } else {
                  moietyName = String.format("#%1d", Long.valueOf(assignedMoietyID));
               }
               
               // The command is "resID originMoietyID", e.g. "11 42", and it is handed to the menu
               // item built for assignBackboneAction.
               moietyMatch.setName(String.format("%-4s (%-6s)", resName, moietyName));

               // action to take: assign residue to this atom for this residue
               moietyMatch.setActionCommand(residue.getResID() + " " + originMoiety.getId());
               
               // check if proline => disable if it is
               if (null != monomer) {
                  // Residues whose monomer char code is "P" cannot be matched this way, so their
                  // entries stay visible but disabled.
                  if (monomer.getCharCode ().equals ("P")) {
                     moietyMatch.setMenuEnabled(false);
                  }
               }

            } else {
               // there is no existing residue for this moiety
               moietyMatch.setName("- (#" + moietyID.toString() + ")");
               // A moiety outside the segment has nothing to assign to, so its entry is disabled
               // and carries no command, unless the forSeqMoiety branch below overrides both.
               moietyMatch.setActionCommand(null);

               moietyMatch.setMenuEnabled(false);
            }
            
            // For strip jumps the command becomes "originMoietyID matchedMoietyID" and the item is
            // always enabled. This overrides the proline and no-residue disabling above.
            if (forSeqMoiety) {
               // action to take: delete this atom from the current moiety and add it to the
               // resulting moiety
               moietyMatch.setActionCommand(originMoiety.getId()+" "+moiety.getId());
               moietyMatch.setMenuEnabled (true);
            }
            
         }
         
         double ppmFound = shift.getPpm();

         // The squared ppm difference is accumulated per match, e.g. a target of 120.5 and a found
         // value of 120.3 add 0.04. The matching shift pair is recorded with it.
         double diffSquared = (ppmTarget - ppmFound)*(ppmTarget - ppmFound);
       
         moietyMatch.addSumSquare(diffSquared, new ShiftPair(targetShift, shift));
         
      } // end loop over shifts found
              
   }

   
   /**
    * Given the map of moieties matched, update the menu that
    *    describes this.
    * @param button
    * @param moietiesMatched
    */
   protected void setBackboneAssignMenuItems (ButtonPopup button, 
                                              Map<Long, MoietyShiftsMatch> moietiesMatched) {

      if (null == button) return;
      if (null == moietiesMatched || 0 == moietiesMatched.size()) return;
      
      final int MAX_COUNT = 64;
      
      // set up array of arrays of moieties matched, by number matched
      ArrayList<MoietyShiftsMatch>[] moietiesByCount = new ArrayList [MAX_COUNT];
      for (int i = 1; i < moietiesByCount.length; i++) {
         moietiesByCount[i] = new ArrayList<MoietyShiftsMatch>(MAX_COUNT);
      }
      
      moietiesByCount[0] = null;
      
      // sort the moiety matches by count
      // for each moiety match
      for (MoietyShiftsMatch moietyMatch : moietiesMatched.values()) {
         
         int count = moietyMatch.getCount();
         moietyMatch.calcRms(true);
         // The count is used directly as the bucket index, so every match reaching this method
         // must have a count from 1 to 63; bucket 0 is left null and bucket 64 does not exist.
         moietiesByCount[count].add(moietyMatch);

      } // end loop over moieties matched

      // get the component of the popup menu that shows the results of the matching
      JPopupMenu popupMenu = button.getPopupMenu();
      
      // for each array of moieties match with a given count -- from highest 
      //    number of matches to least
      for (int i = moietiesByCount.length - 1; i > 0; i--) {
         
         // if there are entries with this count
         if (0 != moietiesByCount[i].size()) {
            
            // The menu name carries the count and the suffix, e.g. 3 gives "   3 Columns Matched".
            // clearMatchesMenu recognises and removes these submenus by that suffix.
            String menuName = "   " + String.valueOf(i) + this.matchMenuSuffix;                     

            // generate a new sub menu for these
            JMenu subMenu = new JMenu(menuName);
            popupMenu.add(subMenu);
            
            // sort the arrays of this count
            java.util.Collections.sort(moietiesByCount[i]);
            
            // for each moiety 
            for (Object obj : moietiesByCount[i]) {
               
               MoietyShiftsMatch moietyMatch = (MoietyShiftsMatch)obj;
               
               JMenuItem menuItem = new JMenuItem(this.assignBackboneAction);               
               menuItem.setActionCommand(moietyMatch.getActionCommand());
               menuItem.setEnabled(moietyMatch.isMenuEnabled());
               menuItem.setText(moietyMatch.getName());
               
               Color textColor = moietyMatch.getTextColor();
               if (null != textColor)
                  menuItem.setForeground(textColor);
               
               subMenu.add(menuItem);               
               
            } // end loop over moieties in a particular count

         } // end if moieties with a given count               
         
      } // end loop over moieties by count, from highest to lowest

      
   }   
   
   /**
    * Add to menu items for jumping to matching shifts in previous or next strip.
    * @param button the current popup button
    * @param prevMoieties list of matching moieties in previous strip
    * @param nextMoieties list of matching moieties in next strip
    */
   protected void setSeqJumpMenuItems (ButtonPopup button, Map<Long, MoietyShiftsMatch> prevMoieties, 
                                       Map<Long, MoietyShiftsMatch> nextMoieties) {

      if (null == button) return;

      if (null == this.popupMenu) return;
      
      if ((null == prevMoieties || 0 == prevMoieties.size()) && 
          (null == nextMoieties || 0 == nextMoieties.size())) return;
      
      final int MAX_COUNT = 64;
      
      // set up array of arrays of moieties matched, by number matched
      ArrayList<MoietyShiftsMatch> [] prevByCount = new ArrayList[MAX_COUNT];
      // These use the same bucket layout as setBackboneAssignMenuItems: index 0 is null and counts
      // 1 to 63 are kept.
      ArrayList<MoietyShiftsMatch>[] nextByCount = new ArrayList[MAX_COUNT];
      for (int i = 1; i < prevByCount.length; i++) {
         prevByCount[i] = new ArrayList<MoietyShiftsMatch>(MAX_COUNT);
         nextByCount[i] = new ArrayList<MoietyShiftsMatch>(MAX_COUNT);
      }
      
      prevByCount[0] = null;
      nextByCount[0] = null;
      
      // sort the moiety matches by count
      // for each moiety match
      int maxPrevCount = 0;
      int maxNextCount = 0;
      for (MoietyShiftsMatch moietyMatch : prevMoieties.values()) {
         
         int count = moietyMatch.getCount();
         if (count > maxPrevCount) maxPrevCount = count;
         
         // calculate the rms but probably will not sort by it.
         moietyMatch.calcRms(false);
         prevByCount[count].add(moietyMatch);
         
      } // end loop over moieties matched
      
      // This caps the loop start at the last bucket index (63).
      if (maxPrevCount >= prevByCount.length) maxPrevCount = prevByCount.length-1;
  
      for (MoietyShiftsMatch moietyMatch : nextMoieties.values()) {
         
         int count = moietyMatch.getCount();
         if (count > maxNextCount) maxNextCount = count;
         
         // calculate the rms but probably will not sort by it.
         moietyMatch.calcRms(false);
         nextByCount[count].add(moietyMatch);
         
      } // end loop over moieties matched

      if (maxNextCount >= nextByCount.length) maxNextCount = nextByCount.length-1;

      // find place in popup menu to add previous strip jump
      
      JMenu nextMoietyMenu = null;
      JMenu prevMoietyMenu = null;
      
      int sz = popupMenu.getComponentCount();
      for (int i = sz - 1; i >= 0; i--) {

         Component comp = popupMenu.getComponent(i);
         if (comp instanceof JMenu) {
            
            JMenu menu = (JMenu)comp;
            if (menu.getText ().equals (nextStripJumpText)) nextMoietyMenu = (JMenu)comp;
            if (menu.getText ().equals (prevStripJumpText)) prevMoietyMenu = (JMenu)comp;
            
         }
      
      } // end loop over current popup menus, to find where to add next strip jump.

      
      if (null != prevMoietyMenu) {

         int totalFound = 0;
         
         prevMoietyMenu.removeAll();
         // The jump submenus are found by exact text and rebuilt from empty each time.
         // clearMatchesMenu does not touch them because their text lacks matchMenuSuffix.
         prevMoietyMenu.setEnabled (true);

         // from highest number found to lowest run
         for (int i = maxPrevCount; i > 0; i--) {

            // Each count missing between the highest count found and 1 still gets a separator, so
            // a gap in the counts shows as a gap in the menu.
            if (0 == prevByCount[i].size()) {
               prevMoietyMenu.addSeparator();
            } else {
               totalFound += prevByCount[i].size();
               
               java.util.Collections.sort(prevByCount[i]);
  
               // for each moiety in a given count 
               for (Object obj : prevByCount[i]) {
               
                  MoietyShiftsMatch moietyMatch = (MoietyShiftsMatch)obj;
                  
                  // create the menu item and set its characteristics               
                  JMenuItem menuItem = new JMenuItem(this.showPrevMoiety);               
                  menuItem.setActionCommand(moietyMatch.getActionCommand());
                  menuItem.setEnabled(moietyMatch.isMenuEnabled());
                  menuItem.setText(moietyMatch.getName());
                
                  // The match is stored on the item so the ShowAdjacentMoiety action can read it
                  // back under this key.
                  menuItem.putClientProperty("MoietyShiftsMatch",moietyMatch);
                  
                  Color textColor = moietyMatch.getTextColor();
                  if (null != textColor)
                     menuItem.setForeground(textColor);
                  
                  // add to current menu
                  prevMoietyMenu.add(menuItem);               
                  
               } // end loop over moieties in a particular count
               
               // add a separator between neighboring runs of matches.
               if (i-1 > 0) {
                  // This separates one count's run from the next lower count. No separator follows
                  // the run for count 1.
                  prevMoietyMenu.addSeparator();
               }   
               
            }
                     
         } // end loop over moieties by count, from highest to lowest

         // The submenu stays in the popup but is disabled when no match of any count was listed.
         if (0 == totalFound) prevMoietyMenu.setEnabled(false);
      }

      if (null != nextMoietyMenu) {

         int totalFound = 0;
         
         nextMoietyMenu.removeAll ();
         nextMoietyMenu.setEnabled (true);

         // from highest number found to lowest run
         for (int i = maxNextCount; i > 0; i--) {

            if (0 == nextByCount[i].size()) {
               nextMoietyMenu.addSeparator();
            } else {
               totalFound += nextByCount[i].size();
               
               java.util.Collections.sort(nextByCount[i]);
  
               // for each moiety in a given count 
               for (Object obj : nextByCount[i]) {
               
                  MoietyShiftsMatch moietyMatch = (MoietyShiftsMatch)obj;
                  
                  // create the menu item and set its characteristics               
                  JMenuItem menuItem = new JMenuItem(this.showNextMoiety);               
                  menuItem.setActionCommand(moietyMatch.getActionCommand());
                  menuItem.setEnabled(moietyMatch.isMenuEnabled());
                  menuItem.setText(moietyMatch.getName());
                   
                  menuItem.putClientProperty("MoietyShiftsMatch", moietyMatch);
                  
                  Color textColor = moietyMatch.getTextColor();
                  if (null != textColor)
                     menuItem.setForeground(textColor);
                  
                  // add to current menu
                  nextMoietyMenu.add(menuItem);               
                  
               } // end loop over moieties in a particular count
               
               // add a separator between neighboring runs of matches.
               if (i-1 > 0) {
                  nextMoietyMenu.addSeparator();
               }   
               
            }
                     
         } // end loop over moieties by count, from highest to lowest

         if (0 == totalFound) nextMoietyMenu.setEnabled(false);
         
      }

   }
   
   
   /**
    * Set whether the delete moiety menu can be selected, and if so, update its
    * text and action command.
    * @param moiety who to update to
    */
   public void updateDeleteMoietyMenu (Moiety moiety) {
      
      if (null == this.popupMenu || null == backboneAssignMap) return;

      JMenuItem deleteMenu = null;
      
      int sz = this.popupMenu.getComponentCount();
      // The search stops at the last item whose text starts with the prefix.
      for (int i = sz - 1; null == deleteMenu && i >= 0; i--) {
         
         Component comp = this.popupMenu.getComponent(i);
         if (comp instanceof JMenuItem && 
               ((JMenuItem)comp).getText().startsWith(this.deleteMoietyPrefix)) {
            deleteMenu = (JMenuItem)comp;
         }
         
      } // end loop over current popup menus, to find the delete menu
      
      
      if (null != deleteMenu) {
         
         // setAction resets the item's text and action command from the action, so the text and
         // command must be set after it. The action is built with the same "Delete #" text as
         // deleteMoietyPrefix, so the item still starts with the prefix and can be found again.
         deleteMenu.setAction(this.deleteMoietyAction);
         
         if (null == moiety) {
            deleteMenu.setText(this.deleteMoietyPrefix);            
         } else {
            deleteMenu.setText(this.deleteMoietyPrefix + moiety.getId());    
            deleteMenu.setActionCommand(String.valueOf(moiety.getId()));
         }

         // isAllowed is given the moiety, which may be null, and decides whether the item is
         // enabled.
         deleteMenu.setEnabled(this.deleteMoietyAction.isAllowed (moiety));
         
      }
   
   }
   
   /**
    * Update menu indicating name and whether undo action available.
    * @param undoAction current undo action.
    */
   public void updateUndoMenu (ActionChain undoAction) {

      if (null == this.popupMenu || null == backboneAssignMap) return;

      JMenuItem undoMenu = null;
      
      int sz = this.popupMenu.getComponentCount();
      for (int i = sz - 1; null == undoMenu && i >= 0; i--) {
         
         Component comp = this.popupMenu.getComponent(i);
         if (comp instanceof JMenuItem && 
             ((JMenuItem)comp).getText().startsWith(this.undoPrefix)) {
            undoMenu = (JMenuItem)comp;
         }
         
      } // end loop over current popup menus, to find the undo menu
      
      
      if (null != undoMenu) {
         
         // setAction replaces the item's text with the action's name. Whatever text is set here
         // must keep starting with undoPrefix, or the next search for the undo item will not find
         // it.
         undoMenu.setAction(undoAction);
         
         // set the menu's text, using the action's name
         if (null == undoAction) {
            // With no undo action, the bare prefix is restored so the item can still be located on
            // the next update.
            undoMenu.setText(this.undoPrefix);            
         } else {
            // "Name" is the key of Action.NAME. Only the action's own name is used here, so it
            // must begin with undoPrefix for this item to stay findable.
            undoMenu.setText((String)undoAction.getValue("Name"));
         }
         
         if (null != undoAction && undoAction.isAllowed()) {
            undoMenu.setEnabled(true);
         } else {
            undoMenu.setEnabled(false);
         }
         
      }
      
   }   
   
   
   /**
    * Update menu indicating name and whether undo action available.
    * @param resID current resID
    */
   public void updateUndoMenu (int resID) {
      
      if (null == this.popupMenu || null == backboneAssignMap) return;
      
      // The int overload boxes to Integer and the long overload boxes to Long, so the map is
      // looked up with different key types. A moiety ID must be passed as a long to reach the
      // moiety overload.
      Integer key = Integer.valueOf(resID);
      ActionChain undoAction = backboneAssignMap.getUndoActions(key);

      updateUndoMenu(undoAction);

   }   

   /**
    * Update menu indicating name and whether undo action available.
    * @param moietyID current moietyID
    */
   public void updateUndoMenu (long moietyID) {
      
      if (null == this.popupMenu || null == backboneAssignMap) return;
      
      Long key = Long.valueOf(moietyID);
      ActionChain undoAction = backboneAssignMap.getUndoActions(key);

      updateUndoMenu(undoAction);

   }   

   /**
    * Update menu indicating the resType of the current moiety
    * @param moietyID current moiety
    */
   public void updateResTypesMenu (long moietyID) {
      
      if (null == this.popupMenu || null == backboneAssignMap) return;

      JMenu curResTypeMenu = null;
      JMenu prevResTypeMenu = null;
      
      int sz = popupMenu.getComponentCount();
      for (int i = sz - 1; i >= 0; i--) {

         Component comp = popupMenu.getComponent(i);
         if (comp instanceof JMenu) {
            
            JMenu menu = (JMenu)comp;
            if (menu.getText ().equals (curResTypesText)) curResTypeMenu = (JMenu)comp;
            if (menu.getText ().equals (prevResTypesText)) prevResTypeMenu = (JMenu)comp;
            
         }
      
      } // end loop over current popup menus, to find the resType menus.

      List<Monomer> resTypes = null;
      
      if (null != curResTypeMenu) {
         // Old entries are removed before refilling. The menu is disabled when there are no res
         // types.
         curResTypeMenu.removeAll();
         resTypes = backboneAssignMap.getCurResTypes(moietyID);
         if (null != resTypes && 0 != resTypes.size()) {
            
            curResTypeMenu.setEnabled (true);
            
            for (Monomer monomer : resTypes) {
               curResTypeMenu.add(new JMenuItem(monomer.getShortName()));
            }
            
         } else {
            curResTypeMenu.setEnabled (false);            
         }
         
      }

      if (null != prevResTypeMenu) {
         prevResTypeMenu.removeAll();
         
         resTypes = backboneAssignMap.getPrevResTypes(moietyID);
         if (null != resTypes && 0 != resTypes.size()) {

            prevResTypeMenu.setEnabled(true);
            for (Monomer monomer : resTypes) {
               prevResTypeMenu.add(new JMenuItem(monomer.getShortName()));               
            }
            
         } else {
            prevResTypeMenu.setEnabled(false);
         }
      }   
      
   }
   
   
   /**
    * Find the moieties matched for this button that was clicked.
    * @param button button that was clicked.
    */
   protected HashMap<Long, MoietyShiftsMatch> findMoietiesMatchedForResidue (ButtonPopup button) {
   
      HashMap<Long, MoietyShiftsMatch> moietiesMatched = new HashMap<Long, MoietyShiftsMatch>(16);

      if (null == button || null == backboneAssignMap) return moietiesMatched;
      
      // get the resID that was clicked
      String resName = button.getText();
      
      if (null == resName || 2 > resName.length()) return moietiesMatched;
      
      String buff = null;
      int resID;
      
      try {
         // The first character of the button text is skipped and the rest is parsed, e.g. "A12"
         // gives 12. Text shorter than 2 characters was already rejected.
         buff = resName.substring (1);
         resID = Integer.parseInt (buff);
      } catch (NumberFormatException exception) {
         System.out.println ("UpdateBackboneAssignMenu.findMoietiesMatchedForResidue:  ");
         System.out.println ("   Unable to get resID via parseInt from: "+buff);
         System.out.println ("--------------------------------");                  
         exception.printStackTrace ();
         return moietiesMatched;
      }
      
      this.updateUndoMenu(resID);
      
      // get the corresponding residue
      Residue residueClicked = backboneAssignMap.getResidue(resID);
      
      ShiftTable unassignedTable = backboneAssignMap.getUnassignedTable();
      
      Moiety prevMoiety;
      List<String> curAtomsForPrev;
      List<String> curAtomsForNext;
      
      // default to being able to change moiety
      boolean menuEnabled = true;

      // check if proline => disable if it is
      Monomer monomer = study.getMonomer (residueClicked);
      // If the clicked residue is a proline ("P"), every match built for it is disabled.
      if (null != monomer) {
         if (monomer.getCharCode ().equals ("P")) {
            menuEnabled = false;
         }
      }

      // for each of the atoms being assigned at the prior resID
      prevMoiety = backboneAssignMap.getMoiety(resID-1);
      curAtomsForPrev = backboneAssignMap.getCurAtomsForPrev();
      
      if (null != prevMoiety && null != curAtomsForPrev && curAtomsForPrev.size() > 0) {

         // for each of the atoms being assigned at the prior resID
         for (String atomName : curAtomsForPrev) {

            // The atom is looked up in the previous residue's moiety under its name there. The
            // error range and the unassigned shifts are searched under the current atom name.
            String atomNameInPrev = backboneAssignMap.nameInPrevMoiety(atomName);
            
            double errorRange = backboneAssignMap.getMaxError(atomName);

            Atom atom = prevMoiety.getSpecificAtom(atomNameInPrev, null);
            if (null == atom) continue;

            Shift shift = unassignedTable.getShift(atom.getId());
            if (null == shift) continue;

            List<Shift> shifts = this.findShifts(shift.getPpm (), atomName, errorRange);   
            
            this.updateMoietyMapForResidue(moietiesMatched, shift.getPpm(), residueClicked, shifts, menuEnabled);
            
         }
      }
      
      // now, for each of the atoms being assigned at the next resID
      int resOffset[] = new int[1];
      resOffset[0] = -1;
      
      Moiety nextMoiety = backboneAssignMap.getMoiety(resID+1);
      curAtomsForNext = backboneAssignMap.getCurAtomsForNext();
      
      if (null != nextMoiety && null != curAtomsForNext && curAtomsForNext.size() > 0) {

         // for each of the atoms being assigned at the next resID
         for (String atomName : curAtomsForNext) {

            String atomNameInNext = backboneAssignMap.nameInNextMoiety(atomName);
            
            double errorRange = backboneAssignMap.getMaxError(atomNameInNext);

            // An offset of -1 is passed to the next residue's moiety, as an int array holding the
            // single value.
            Atom atom = nextMoiety.getSpecificAtom (atomName, resOffset);
            if (null == atom) continue;

            Shift shift = unassignedTable.getShift(atom.getId());
            if (null == shift) continue;

            List<Shift> shifts = this.findShifts(shift.getPpm (), atomName, errorRange);                     
               
            this.updateMoietyMapForResidue(moietiesMatched, shift.getPpm(), residueClicked,
                                           shifts, menuEnabled);
            
         }
      }

      return moietiesMatched;
      
   }
   
   
   /**
    * Find the moieties matched for this button that was clicked.
    * @param button button that was clicked.
    */
   protected HashMap<Long, MoietyShiftsMatch> findMoietiesMatchedForMoiety (ButtonPopup button,
      HashMap<Long, MoietyShiftsMatch> prevMoieties, HashMap<Long, MoietyShiftsMatch> nextMoieties) {
   
      // The callers' output maps are emptied first so entries from an earlier popup never survive
      // into this one.
      if (null != prevMoieties) prevMoieties.clear();
      if (null != nextMoieties) nextMoieties.clear();
      
      HashMap<Long, MoietyShiftsMatch> moietiesMatched = new HashMap<Long, MoietyShiftsMatch>(16);

      if (null == button || null == backboneAssignMap) return moietiesMatched;
      
      // get the moietyID that was clicked
      String moietyName = button.getText();
      
      if (null == moietyName || 2 > moietyName.length()) return moietiesMatched;
      
      String buff = null;
      long moietyID;
      
      try {
         buff = moietyName.substring (1);
         moietyID = Long.parseLong (buff);
      } catch (NumberFormatException exception) {
         System.out.println ("UpdateBackboneAssignMenu.findMoietiesMatchedForMoiety:  ");
         System.out.println ("   Unable to get moietyID via parseInt from: "+buff);
         System.out.println ("--------------------------------");                  
         exception.printStackTrace ();
         return moietiesMatched;
      }
      
      this.updateUndoMenu(moietyID);
      this.updateResTypesMenu(moietyID);

      // get the corresponding moiety
      Moiety moietyClicked = study.getMoiety(moietyID);

      // This runs before the null check, so a missing moiety still resets the delete item to the
      // bare prefix and lets the action decide whether it is enabled.
      this.updateDeleteMoietyMenu(moietyClicked);
      
      if (null == moietyClicked) return moietiesMatched;
      
      ShiftTable unassignedTable = backboneAssignMap.getUnassignedTable();
      
      // now search for coupled matches to the prevStrip; the atoms of the previous
      //    residue are looked up in the clicked moiety with an offset of -1
      int resOffset[] = new int[1];
      // The clicked moiety's atoms for the previous residue are looked up with an offset of -1.
      resOffset[0] = -1;

      List<String> curAtomsForPrev;
      List<String> curAtomsForNext;
      
      // for each of the atoms being assigned at the prior resID
      curAtomsForPrev = backboneAssignMap.getCurAtomsForPrev();

      for (String atomName : curAtomsForPrev) {
         
         String atomNameInPrev = backboneAssignMap.nameInPrevMoiety(atomName);
         
         double errorRange = backboneAssignMap.getMaxError(atomName);

         Atom atom = moietyClicked.getSpecificAtom(atomNameInPrev, resOffset);
         if (null == atom) continue;

         Shift shift = unassignedTable.getShift(atom.getId());
         if (null == shift) continue;

         List<Shift> shifts = this.findShifts(shift.getPpm(), atomNameInPrev, errorRange);            
         
         // The clicked moiety would sit one residue after each matched one, so an offset of 1 maps
         // a match to the residue the clicked moiety would take. With offset 0 and forSeqMoiety,
         // the same shifts fill the previous-strip jump list.
         this.updateMoietyMapForMoiety (moietiesMatched, shift, moietyClicked, shifts, 1, false);
         this.updateMoietyMapForMoiety (prevMoieties, shift, moietyClicked, shifts, 0, true);
         
      }
   
      // for each of the atoms being assigned at the next resID
      curAtomsForNext = backboneAssignMap.getCurAtomsForNext();
      
      for (String atomName : curAtomsForNext) {

         String atomNameInNext = backboneAssignMap.nameInNextMoiety(atomName);
         
         double errorRange = backboneAssignMap.getMaxError(atomNameInNext);

         // the atom belongs to the clicked moiety itself, so no offset is used
         Atom atom = moietyClicked.getSpecificAtom(atomName, null);
         if (null == atom) continue;

         Shift shift = unassignedTable.getShift(atom.getId());
         if (null == shift) continue;

         List<Shift> shifts = this.findShifts(shift.getPpm(), atomNameInNext, errorRange);                     
         
         // Here the clicked moiety would sit one residue before each match, hence the offset of
         // -1. The jump list again uses offset 0.
         this.updateMoietyMapForMoiety (moietiesMatched, shift, moietyClicked, shifts, -1, false);
         this.updateMoietyMapForMoiety (nextMoieties, shift, moietyClicked, shifts, 0, true);
         
      }

      return moietiesMatched;
      
   }
   
   /**
    * Called by a popup menu before it is made visible.
    */
   @Override
   public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
   
      // This is cleared first so that, for an unsupported source, every helper that checks
      // this.popupMenu does nothing.
      this.popupMenu = null;
      Object source = event.getSource();
      if (null == source || !(source instanceof JPopupMenu) || null == backboneAssignMap) return;

      this.popupMenu = (JPopupMenu)source;
      
      // get the button that is the invoker
      ButtonPopup button = (ButtonPopup)this.popupMenu.getInvoker();
      
      // The invoker is cast to ButtonPopup, so this listener must only be attached to popups
      // opened from a ButtonPopup.
      HashMap<Long, MoietyShiftsMatch> moietiesMatched;
      
      if (this.resIDButton) {
         
         moietiesMatched = this.findMoietiesMatchedForResidue(button);
         
         
      } else {
         
         HashMap<Long, MoietyShiftsMatch> prevMoieties = null;
         HashMap<Long, MoietyShiftsMatch> nextMoieties = null;

         // if not using the sequential strip, then don't need to get the prevMoietiesMatched
         //   and nextMoietiesMatched
         if (this.usingSeqStrip) {  
            
            prevMoieties = new HashMap<Long, MoietyShiftsMatch>(16);
            nextMoieties = new HashMap<Long, MoietyShiftsMatch>(16);
            moietiesMatched = this.findMoietiesMatchedForMoiety(button, prevMoieties, nextMoieties);
            
            // The jump submenus are refreshed before the match submenus are appended to the popup.
            this.setSeqJumpMenuItems(button, prevMoieties, nextMoieties);
            
         } else {  
            moietiesMatched = this.findMoietiesMatchedForMoiety(button,null,null);
         }   
         
      }

      // The match submenus are appended at the end of the popup on each showing and removed again
      // when it closes.
      this.setBackboneAssignMenuItems(button, moietiesMatched);
      
      return;

   }
   
   
   /**
    * Clear menu items from the menu.
    */
   protected void clearMatchesMenu () {
      
      if (null == this.popupMenu) return;      
      
      // remove any old items, loop from end to beginning since items are removed
      int sz = this.popupMenu.getComponentCount();
      // The loop runs from the end because each removal shifts the indexes of the components after
      // it.
      for (int i = sz - 1; i >= 0; i--) {

         Component comp = this.popupMenu.getComponent(i);
         // JMenu extends JMenuItem, so this removes the "N Columns Matched" submenus added in
         // setBackboneAssignMenuItems. Their names must keep ending with matchMenuSuffix or they
         // pile up on each showing.
         if (comp instanceof JMenuItem && 
               ((JMenuItem)comp).getText().endsWith(this.matchMenuSuffix)) {
            this.popupMenu.remove(i);
         }
      
      }
      
   }   
   
   /**
    * Called by a popup menu after it has become invisible.
    */
   @Override
   public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
      
      this.clearMatchesMenu();
      
      this.popupMenu = null;
      
   }

   /**
    * Called by a popup menu after it has been cancelled.
    */
   @Override
   public void popupMenuCanceled(PopupMenuEvent event) {
      
      // Repeating the clear after a cancel does no harm: once popupMenu is null, clearMatchesMenu
      // returns at once.
      this.clearMatchesMenu();
      
      this.popupMenu = null;
   }

   
   /**
    * Set the BackboneAssignMap associated with this object.
    * @param value
    */
   public void setBackboneAssignMap (BackboneAssignMap value) {
      this.backboneAssignMap = value;
      
      // Both actions share this map. assignBackboneAction must not be null at this point.
      assignBackboneAction.setBackboneAssignMap(backboneAssignMap);
      deleteMoietyAction.setBackboneAssignMap(backboneAssignMap);
   }
   
   /**
    * Get the BackboneAssignMap associated with this object.
    * @return BackboneAssignMap for this object.
    */
   public BackboneAssignMap getBackboneAssignMap () {
      return backboneAssignMap;
   }
   
   /**
    * Set whether focused on showing calculations for a resID (true) 
    * or a given moiety (false).
    * @param value
    */
   public void setResIDButton (boolean value) {
      this.resIDButton = value; 
   }
   
   /**
    * Get whether focused on showing shifts for a given resID (true)
    * or a given moiety (false) 
    * @return boolean indicating whether residue assign button.
    */
   public boolean isResIDButton () {
      return this.resIDButton;
   }
   
   /**
    * Set the Study the result of these calculations is to be performed on.
    * @param value  the current Study (typically, the top Study)
    */
   public void setStudy(Study value) {
      
      this.study = value;
      
      if (null != assignBackboneAction && null != study) {
         assignBackboneAction.setStudy(study);
      }
      
      // The delete action always receives the study, even when it is null, unlike the assign
      // action above.
      deleteMoietyAction.setStudy(this.study);
      
   }

   /**
    * Get the Study used by this object.
    * @return Study used by this object.
    */
   public Study getStudy() {
      return study;
   }

   /**
    * Set the AssignBackboneResidue object to use for assignment.
    * @param value
    */
   public void setAssignBackboneAction (AssignBackboneResidue value) {
      
      this.assignBackboneAction = value;
      
      // An action that already has a study keeps its own.
      if (null != assignBackboneAction && null != this.study && 
          null == assignBackboneAction.getStudy()) {
         
         assignBackboneAction.setStudy(this.study);
         
      }
      
   }

   /**
    * Get the AssignBackboneResidue object to use for assignment.
    * @return AssignBackboneResidue object
    */
   public AssignBackboneResidue getAssignBackboneAction () {
      return this.assignBackboneAction;
   }

   public void setUsingSeqStrip(boolean usingSeqStrip) {
      this.usingSeqStrip = usingSeqStrip;
   }

   public boolean isUsingSeqStrip() {
      return usingSeqStrip;
   }

   /**
    * @param showPrevMoiety
    */
   public void setShowPrevMoiety(ShowAdjacentMoiety showPrevMoiety) {
      this.showPrevMoiety = showPrevMoiety;
   }

   /**
    * @return showPrevMoiety
    */
   public ShowAdjacentMoiety getShowPrevMoiety() {
      return showPrevMoiety;
   }

   /**
    * @param showNextMoiety
    */
   public void setShowNextMoiety(ShowAdjacentMoiety showNextMoiety) {
      this.showNextMoiety = showNextMoiety;
   }

   /**
    * @return showNextMoiety
    */
   public ShowAdjacentMoiety getShowNextMoiety() {
      return showNextMoiety;
   }
   
   
}
