/*
 * Creates, reuses, moves or copies PeakPick entries in a peak server from the position that
 * PeakLink.linkActionPerformed computes. linkActionPerformed runs the superclass first, then picks
 * one path. With loadPeak it puts the nearest peak into the shared move buffer. With movePeak or
 * copyPeak it moves a buffered peak or copies one to the new position. Otherwise it either updates
 * and reports an existing peak found within excludeWidth, or adds a new peak and passes it to the
 * assigner. setRefine should run before clicks, since it sets the contour source that every
 * created or moved peak receives.
 */
package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.contour.ContourLevelSelector;
import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ContourAveragedPosition;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaSelect;
import gov.nih.dgarrett.jecand.matrix.ExtremaSelectByWidth;
import gov.nih.dgarrett.jecand.matrix.LocateInterpolate;
import gov.nih.dgarrett.jecand.matrix.OptimizedPoint;
import gov.nih.dgarrett.jecand.matrix.SurroundingElements;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;

/**
 * A PeakLink designed for peak picking and assignment.
 * It can also be used with several additional properties
 * to move or copy PeakPicks from one location to another.
 * Movement can also occur between peak lists.
 */

public class AddPeakLink extends PeakLink implements ChainableAction, Cloneable, AxisConstants
{
   // Conditionally linked
   protected Action assigner = null;

   /**
    * Found by setRefine from the refine object. When non-null, its selected contours and maximum
    * contour level are copied onto each peak this link creates or moves.
    */
   protected ContourAveragedPosition positionByContours = null;

   /**
    * linkActionPerformed tests loadPeak before movePeak and copyPeak, so loadPeak wins when more
    * than one flag is set.
    */
   protected boolean loadPeak = false;
   protected boolean movePeak = false;
   protected boolean copyPeak = false;

   /**
    * Search window around the click used by loadNearestPeak; its width is filled in by
    * updateLoadWidth.
    */
   protected ExtremaSelectByWidth loadWidth = new ExtremaSelectByWidth();


   // Constructors

   public AddPeakLink()
   {
      super();
      // Each constructor gives loadWidth empty width and center data, so it holds non-null data
      // before updateLoadWidth or any search runs.
      loadWidth.setPositionWidth(new DoubleData1D());
      loadWidth.setPositionCenter(new DoubleData1D());
   }

   public AddPeakLink(ActionChain value)
   {
      super(value);
      loadWidth.setPositionWidth(new DoubleData1D());
      loadWidth.setPositionCenter(new DoubleData1D());
   }

   public AddPeakLink(String name)
   {
      super(name);
      loadWidth.setPositionWidth(new DoubleData1D());
      loadWidth.setPositionCenter(new DoubleData1D());
   }

   public AddPeakLink(String name, ActionChain value)
   {
      super(name, value);
      loadWidth.setPositionWidth(new DoubleData1D());
      loadWidth.setPositionCenter(new DoubleData1D());
   }



   /**
    * Sets the width on each of the dimCount axes to four times defExcludeWidthInPoints, so a value
    * of 3 gives 12 per axis; refParams is not read.
    */
   protected void updateLoadWidth(RefParams refParams)
   {
      if (debugLevel >= 30) {
         System.out.println("AddPeakLink.updateLoadWidth:  ");
      }
      double[] width = new double[dimCount];
      for (int i = 0; i < dimCount; ++i) {
         width[i] = 4.0 * defExcludeWidthInPoints;
         if (debugLevel >= 30) {
            System.out.println("   width[" + i + "]= " + width[i]);
         }
      }
      loadWidth.setPositionWidth(width);
      if (debugLevel >= 30) {
         System.out.println("   loadWidth= " + loadWidth);
      }
   }



   /**
    * A buffer holding exactly one peak returns that peak whatever its project. Otherwise the
    * action chain is walked in order, and the first peak buffered under a PeakLink's project name
    * is returned; with no chain or no match the result is null.
    */
   protected PeakPick getPeakToCopy()
   {
      PeakPick peakPick = null;
      // A single buffered peak is copied directly
      if (1 == movePeakBuffer.size()) {
         PeakPick[] peaks = movePeakBuffer.getPeaks();
         peakPick = peaks[0];
      }
      else {
         if (null == actionChain) {
            return null;
         }
         String linkedProject = null;
         ChainableAction link = null;
         Iterator iter = actionChain.iterator();
         while ( (null == peakPick) && iter.hasNext()) {
            link = (ChainableAction) iter.next();
            if (link instanceof PeakLink) {
               linkedProject = ((PeakLink) link).getProjectName();
               peakPick = movePeakBuffer.getPeaks(linkedProject);
            }
         }
      }
      return peakPick;
   }


   /**
    * Looks up the nearest peak inside loadWidth around dataPosition and buffers it under this
    * link's project name; when none is found nothing is put.
    */
   protected void loadNearestPeak()
   {
      if (null == movePeakBuffer) {
         return;
      }
      PeakPick peakPick = locateNearestPeak(dataPosition, loadWidth);
      if (debugLevel >= 30) {
         System.out.println("AddPeakLink.loadNearestPeak:");
         System.out.println("   nearest Peak is: " + (null == peakPick ? "null" : String.valueOf(peakPick.getID())));
      }
      if (null != peakPick) {
         movePeakBuffer.putPeaks(projectName, peakPick);
      }
   }




   /**
    * Returns without effect when there is no buffer or it is empty.
    */
   protected void moveOrCopyPeakPick(Object data)
   {
      if (null == movePeakBuffer) {
         return;
      }
      if (0 == movePeakBuffer.size()) {
         return;
      }

      IData1D data1D = new DoubleData1D();
      // The peak gets its own copy of the coordinate array rather than the link's dataPosition
      // array.
      data1D.setDataValue( (double[]) dataPosition.clone());
      IContourCollection selectedContours = null;
      ContourLevelSelector contourSelector = null;
      if (null != positionByContours) {
         selectedContours = positionByContours.getSelectedContours();
         contourSelector = positionByContours.getContourSelector();
      }

      // A peak buffered under this project is deleted from the server, given the current position,
      // intensity, project, display point and contours, and put back afterwards.
      PeakPick peakPick = movePeakBuffer.getPeaks(projectName);
      if (null != peakPick) {
         peakServer.deleteData(peakPick);
         peakPick.setPosition(data1D);
         peakPick.setIntensity(intensity);
         peakPick.setProjectName(projectName);
         peakPick.setPointOnDisplay(pointOnDisplay);
         if (null != selectedContours) {
            peakPick.setSelectedContours(selectedContours);
         }
         if (null != contourSelector) {
            peakPick.setMaxContourLevel(contourSelector.getMaxContourLevel());
         }
         peakServer.putData(peakPick);
      }
      else if (copyPeak) {
         boolean createPeak = true;
         // With refine set, any peak already inside excludeWidth around the click blocks the copy;
         // without refine a copy is made whenever a source peak exists.
         if (null != refine) {
            // Check if Peak exists within WithinWidth already
            excludeWidth.setPositionCenter(dataPosition);
            ExtremaMap peaksFound = (ExtremaMap) peakServer.getData(
               excludeWidth);
            if (null != peaksFound) {
               if ( !peaksFound.isEmpty()) {
                  createPeak = false;
               }
            }
         }
         PeakPick linkedPeak = getPeakToCopy();
         if (createPeak && (null != linkedPeak)) {
            // The source ID is kept unless a peak with that ID already exists; for example, if ID
            // 7 is taken the copy gets getMinUniqueID() instead.
            int peakID = linkedPeak.getID();
            // Check for an existing peak with the same ID, in which case
            // a unique ID must be generated
            ExtremaSelect selector = new ExtremaSelect();
            selector.setIDFilter(peakID, peakID);
            ExtremaMap extremaMap = (ExtremaMap) peakServer.getData(selector);
            if ( (null != extremaMap) && (extremaMap.size() > 0)) {
               peakID = peakServer.getMinUniqueID();
            }
            peakPick = new PeakPick(peakID, data1D, intensity, (String) null);
            peakPick.setProjectName(projectName);
            peakPick.setPointOnDisplay(pointOnDisplay);
            if (null != selectedContours) {
               peakPick.setSelectedContours(selectedContours);
            }
            if (null != contourSelector) {
               peakPick.setMaxContourLevel(contourSelector.getMaxContourLevel());
            }
            // The source assignment table is carried over when present, and only otherwise its
            // label.
            Table prevAssign = linkedPeak.getAssignment();
            if (null != prevAssign) {
               peakPick.setAssignment(prevAssign);
            }
            else {
               String prevLabel = linkedPeak.getLabel();
               if (null != prevLabel) {
                  peakPick.setLabel(prevLabel);
               }
            }
            peakServer.putData(peakPick);
         }
      }
   }


   // linkActionPerformed
   public void linkActionPerformed(Object data)
   {
      super.linkActionPerformed(data);
      // Contour data is read before the mode checks because the new-peak path at the end needs it.
      ContourLevelSelector contourSelector = null;
      IContourCollection selectedContours = null;
      if (null != positionByContours) {
         selectedContours = positionByContours.getSelectedContours();
         contourSelector = positionByContours.getContourSelector();
      }
      if (debugLevel >= 20) {
         System.out.println("AddPeakLink:  After super.linkActionPerformed");
         System.out.println("   dataPosition is " + dataPosition);
      }
      // Nothing is done without a position from the superclass.
      if (null == dataPosition) {
         return;
      }
      if (loadPeak) {
         loadNearestPeak();
         return;
      }
      if (movePeak || copyPeak) {
         moveOrCopyPeakPick(data);
         return;
      }
      // The ID is fetched up front but is only used if the method falls through to creating a new
      // peak.
      int pkID = peakServer.getMinUniqueID();
      if (debugLevel >= 20) {
         System.out.println("   Next Unique pkID= " + pkID);
         System.out.println("   excludeWidth= " + excludeWidth);
      }
      // With refine set, a click near an existing peak reuses that peak instead of adding another
      // one inside excludeWidth.
      if (null != refine) {
         // Check if Peak exists within WithinWidth already
         excludeWidth.setPositionCenter(dataPosition);
         ExtremaMap peaksFound = (ExtremaMap) peakServer.getData(excludeWidth);
         if (debugLevel >= 10) {
            peaksFoundDebug(peaksFound, excludeWidth);
         }
         if (null != peaksFound) {
            if ( !peaksFound.isEmpty()) {
               PeakPick closestPeak = getClosestPeak(peaksFound);
               // The assigner runs only when the closest peak's auto-assignment is null or empty.
               // The snapshot is taken before the assigner gets the peak as the event source, so
               // updateData receives the prior state together with the current object.
               if (null != assigner
                   && (null != closestPeak)
                   && ( (null == closestPeak.getAutoAssignment()) || (0 == closestPeak.getAutoAssignment().size()))) {
                  // There is an assignment tool
                  PeakPick oldPeak = (PeakPick) closestPeak.clone();
                  ActionEvent peakPickAE = new ActionEvent(closestPeak, ActionEvent.ACTION_PERFORMED, "AssignPeak");
                  assigner.actionPerformed(peakPickAE);
                  if (debugLevel >= 30) {
                     System.out.println("   PeakServer update:  oldPeak[id:" + ((null == oldPeak) ? "Null" : String.valueOf(oldPeak.getID())) + "]  --> closestPeak[id:" + ((null == closestPeak) ? "Null" : String.valueOf(closestPeak.getID())) + "]");
                     peakServer.setDebugLevel(30);
                  }
                  peakServer.updateData(oldPeak, closestPeak);
                  if (debugLevel >= 30) {
                     peakServer.setDebugLevel(0);
                  }
               }
               else {
                  if (debugLevel >= 30) {
                     System.out.println("   PeakServer update:  closetsPeak[id:"
                                        + ( (null == closestPeak) ? "Null" : String.valueOf(
                        closestPeak.getID())) + "]");
                     peakServer.setDebugLevel(30);
                  }
                  // Without assignment, the same object is passed as both the old and the new
                  // value.
                  peakServer.updateData(closestPeak, closestPeak);
                  if (debugLevel >= 30) {
                     peakServer.setDebugLevel(0);
                  }
               }
               // After reporting, the method returns so no new peak is added near an existing one.
               fireReportPeak(closestPeak);
               return;
            }
         }
      }
      // Add new peak such as:
      // 		no refine
      // 		refine fails peaksFound
      IData1D data1D = new DoubleData1D();
      data1D.setDataValue( (double[]) dataPosition.clone());
      PeakPick peakPick = new PeakPick(pkID, data1D, intensity, (String) null);
      peakPick.setProjectName(projectName);
      peakPick.setPointOnDisplay(pointOnDisplay);
      if (null != selectedContours) {
         peakPick.setSelectedContours(selectedContours);
      }
      if (null != contourSelector) {
         peakPick.setMaxContourLevel(contourSelector.getMaxContourLevel());
      }
      // The assigner sees the new peak before putData, so any assignment it sets is stored with
      // the peak.
      if (null != assigner) {
         ActionEvent peakPickAE = new ActionEvent(peakPick, ActionEvent.ACTION_PERFORMED, "AssignPeak");
         assigner.actionPerformed(peakPickAE);
      }
      Table autoAssign = peakPick.getAutoAssignment();
      // The result of putData only affects debug output.
      boolean putOK = peakServer.putData(peakPick);
      autoAssign = peakPick.getAutoAssignment();
      if (debugLevel >= 20) {
         System.out.print("AddPeakLink.linkActionPerformed: ");
         if (putOK) {
            System.out.println("Added Peak:");
         }
         else {
            System.out.println("Failed to add Peak:");
         }
         System.out.println("   " + peakPick);
      }
   }





   /**
    * Adds no copying of its own beyond PeakLink.clone.
    */
   public Object clone()
   {
      AddPeakLink peakLink = (AddPeakLink) super.clone();
      return peakLink;
   }


   /**
    * Clears positionByContours and then sets it when refine is a ContourAveragedPosition, or a
    * LocateInterpolate whose interpolator is one; any other refiner leaves it null.
    */
   public void setRefine(OptimizedPoint value)
   {
      super.setRefine(value);
      positionByContours = null;
      if (null == refine) {
         return;
      }
      // Reset contour stuff
      if (refine instanceof ContourAveragedPosition) {
         positionByContours = (ContourAveragedPosition) refine;
      }
      else if (refine instanceof LocateInterpolate) {
         LocateInterpolate refiner = (LocateInterpolate) refine;
         if (refiner.getInterpolate() instanceof ContourAveragedPosition) {
            positionByContours = (ContourAveragedPosition) refiner.
               getInterpolate();
         }
      }
   }

   public void setAssigner(Action value)
   {
      if (debugLevel >= 80) {
         System.out.println("AddPeakLink.setAssigner: value= " + value);
      }
      assigner = value;
   }

   public Action getAssigner()
   {
      return assigner;
   }

   public ContourAveragedPosition getPositionByContours()
   {
      return positionByContours;
   }


   /**
    * Returns null for a null or empty map and the only entry for a single peak. Otherwise it
    * returns the peak with the smallest distance to dataPosition, keeping the first one seen when
    * distances tie.
    */
   protected PeakPick getClosestPeak(ExtremaMap peaksFound)
   {
      if ( (null == peaksFound) || peaksFound.isEmpty()) {
         return null;
      }
      Iterator iter = peaksFound.values().iterator();
      PeakPick peakPick = null;
      // Don't bother if only one peak
      if (1 == peaksFound.size()) {
         return (PeakPick) iter.next();
      }
      double closestValue = Double.MAX_VALUE;
      PeakPick closest = null;
      while (iter.hasNext()) {
         peakPick = (PeakPick) iter.next();
         double value = peakPick.distance(dataPosition);
         if (value < closestValue) {
            closestValue = value;
            closest = peakPick;
         }
      }
      return closest;
   }



   /**
    * The load width is recalculated only when refParams is present; a null value prints a message
    * and leaves loadWidth unchanged.
    */
   public void setSurroundingElements(SurroundingElements value)
   {
      super.setSurroundingElements(value);
      if (null != surroundingElements) {
         RefParams refParams = surroundingElements.getRefParams();
         if (null == refParams) {
            System.out.println(
               "AddPeakLink.setSurroundingElements: refParams is null");
         }
         else {
            updateLoadWidth(refParams);
         }
      }
   }



   public void setLoadPeak(boolean value)
   {
      loadPeak = value;
   }

   public boolean isLoadPeak()
   {
      return loadPeak;
   }



   /**
    * Moving applies only to a peak buffered under this link's project; copyPeak covers the case
    * where none is buffered.
    */
   public void setMovePeak(boolean value)
   {
      movePeak = value;
   }

   public boolean isMovePeak()
   {
      return movePeak;
   }



   public void setCopyPeak(boolean value)
   {
      copyPeak = value;
   }

   public boolean isCopyPeak()
   {
      return copyPeak;
   }


}
