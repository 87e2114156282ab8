package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.contour.ContourLevelSelector;
import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.graphics.PointOnDisplay;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ContourAveragedPosition;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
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
 * Add a peak pick or select existing peaks when the mouse button clicked on the 
 * canvas.
 *
 */
public class AddPeakLink extends PeakLink 
  implements ChainableAction, Cloneable, AxisConstants {
  /**
   * Called with the clicked peak as the event source and command "AssignPeak", after which that
   * peak is re-stored in the peak server.
   */
  protected Action assigner = null;
  protected ContourAveragedPosition positionByContours = null;
  
  protected boolean loadPeak = false;
  protected boolean movePeak = false;
  protected boolean copyPeak = false;
  
  /**
   * Search region used when loading a peak into the move buffer. It is wider than excludeWidth, so
   * a click can pick up a peak somewhat off the cursor.
   */
  protected ExtremaSelectByWidth loadWidth = new ExtremaSelectByWidth();

  public AddPeakLink() {
    // Empty position arrays so loadWidth is usable before updateLoadWidth sets real widths.
    loadWidth.setPositionWidth(new DoubleData1D());
    loadWidth.setPositionCenter(new DoubleData1D());
  }


  public AddPeakLink(ActionChain value) {
    super(value);
    
    loadWidth.setPositionWidth(new DoubleData1D());
    loadWidth.setPositionCenter(new DoubleData1D());
  }


  public AddPeakLink(String name) {
    super(name);
    
    loadWidth.setPositionWidth(new DoubleData1D());
    loadWidth.setPositionCenter(new DoubleData1D());
  }


  public AddPeakLink(String name, ActionChain value) {
    super(name, value);
    
    loadWidth.setPositionWidth(new DoubleData1D());
    loadWidth.setPositionCenter(new DoubleData1D());
  }


  protected void updateLoadWidth(RefParams refParams) {
    if (debugLevel >= 30) {
      System.out.println("AddPeakLink.updateLoadWidth:  ");
    }
    
    double width[] = new double[dimCount];
    
    // Every axis gets the same width in points. For example, with defExcludeWidthInPoints = 1.5
    // each axis spans 6 points.
    for (int i=0; i<dimCount; i++) {
      
      width[i] = 4 * defExcludeWidthInPoints;
      
      if (debugLevel >= 30) {
        System.out.println("   width[" + i + "]= " + width[i]);
      }
    }
    
    loadWidth.setPositionWidth(width);
    
    if (debugLevel >= 30) {
      System.out.println("   loadWidth= " + loadWidth);
    }
  }
  
  
  protected PeakPick getPeakToCopy() {
    PeakPick peakPick = null;
    
    // A single buffered peak is copied whatever project it was loaded from.
    if (1 == movePeakBuffer.size()) {
      PeakPick peakPicks[] = movePeakBuffer.getPeaks();
      peakPick = peakPicks[0];
    }
    else {
      // With zero or several buffered peaks, use the first PeakLink in the chain whose project has
      // a buffered peak. Returns null when no chain is set or none matches.
      if (null == actionChain) return null;
      
      String linkedProject = null;
      
      ChainableAction link = null;
      Iterator iter = actionChain.iterator();
      while (null == peakPick && iter.hasNext()) {
        link = (ChainableAction) iter.next();
        
        if (link instanceof PeakLink) {
          linkedProject = ((PeakLink) link).getProjectName();
          peakPick = movePeakBuffer.getPeaks(linkedProject);
        }
      }
    }
    
    return peakPick;
  }
  
  
  protected void loadNearestPeak() {
    if (null == movePeakBuffer) return;
    
    PeakPick peakPick = locateNearestPeak(dataPosition, loadWidth);
    
    if (debugLevel >= 30) {
      System.out.println("AddPeakLink.loadNearestPeak:");
      System.out.println("   nearest Peak is: " + (null==peakPick ? "null" : peakPick.getID()));
    }
    
    if (null != peakPick) {
      // Stored under this link's project name, which is where moveOrCopyPeakPick looks it up.
      movePeakBuffer.putPeaks(projectName, peakPick);
    }
  }


  protected void moveOrCopyPeakPick(Object data) {
    if (null == movePeakBuffer || 0 == movePeakBuffer.size()) return;
    
    IData1D position = new DoubleData1D();
    // Copied so later clicks that change dataPosition do not alter the stored peak.
    position.setDataValue(dataPosition.clone());
    
    //
    // Capture peak parameters from the contour data
    //
    IContourCollection selectedContours = null;
    ContourLevelSelector contourSelector = null;
    if (null != positionByContours) {
      selectedContours = positionByContours.getSelectedContours();
      contourSelector = positionByContours.getContourSelector();
    }
    
    //
    // Get the buffered peak for this project
    //
    PeakPick pkPick = movePeakBuffer.getPeaks(projectName);
    
    // A move takes priority over a copy whenever this project has its own buffered peak.
    if (null != pkPick) {
      // The peak is removed before its fields change and put back afterwards, rather than edited
      // while it is held by the server.
      peakServer.deleteData(pkPick);
      pkPick.setPosition(position);  
      pkPick.setIntensity(intensity);
      pkPick.setProjectName(projectName);
      pkPick.setPointOnDisplay(pointOnDisplay);
      if (null != selectedContours) {
        pkPick.setSelectedContours(selectedContours);
      }
      if (null != contourSelector) {
        pkPick.setMaxContourLevel(contourSelector.getMaxContourLevel());
      }
      peakServer.putData(pkPick);
    }
    else if (copyPeak) {
      //
      // check for peaks near by.  If none exist, then add a new peak.  
      // 
      boolean createPeak = true;
      // The nearby-peak check only runs when a refiner is set. Without one, a copy is always
      // attempted.
      if (null != refine) {
        excludeWidth.setPositionCenter(dataPosition);
        ExtremaMap peaksFound = peakServer.getData(excludeWidth);
        if (null != peaksFound && !peaksFound.isEmpty()) {
          createPeak = false;
        }
      }
      
      // A null result (nothing buffered) means no peak is created.
      PeakPick linkedPeak = getPeakToCopy();
      
      if (createPeak && null != linkedPeak) {
        int pkID = linkedPeak.getID();
        
        //
        // if the peak ID currently exists in the peak server, then
        // get a unique ID, else, reuse this peak ID
        //
        ExtremaSelect selector = new ExtremaSelect();
        selector.setIDFilter(pkID, pkID);
        ExtremaMap extremaMap = peakServer.getData(selector);
        // Keep the source peak's ID so copies across projects share it, unless this server already
        // holds that ID.
        if (null != extremaMap && extremaMap.size() > 0) {
          pkID = peakServer.getMinUniqueID();
        }

        pkPick = new PeakPick(pkID, position, intensity, (String) null);
        pkPick.setProjectName(projectName);
        pkPick.setPointOnDisplay(pointOnDisplay);
        if (null != selectedContours) {
          pkPick.setSelectedContours(selectedContours);
        }
        if (null != contourSelector) {
          pkPick.setMaxContourLevel(contourSelector.getMaxContourLevel());
        }
        
        //
        // Add the assignment, or else the label, from the peak to be copied from
        //
        Table prevAssign = linkedPeak.getAssignment();
        
        // The assignment is copied in preference to the label. The label is used only when there
        // is no assignment.
        if (null != prevAssign) {
          pkPick.setAssignment(prevAssign);
        }
        else {
          String prevLabel = linkedPeak.getLabel();
          
          if (null != prevLabel) {
            pkPick.setLabel(prevLabel);
          }
        }
        
        //
        // Add the peak to the peak server
        peakServer.putData(pkPick);
      }
    }
  }
  
  
  
  
  
  
  /**
   * Update the existing peak nearest the data position, or add a new
   * peak at the data position.
   */
  public void defaultPeakPick() {
    //
    // Select a unique peak ID
    //
    int pkID = peakServer.getMinUniqueID();
    
    boolean added;
    
    if (debugLevel >= 20) {
      System.out.println("AddPeakLink.defaultPeakPick:");
      System.out.println("   Next Unique pkID= " + pkID);
      System.out.println("   excludeWidth= " + excludeWidth);
    } 
    
    if (null != refine) {
      excludeWidth.setPositionCenter(dataPosition);
      
      //
      // Select peak data near the mouse click point
      //
      ExtremaMap peaksFound = peakServer.getData(excludeWidth);
      
      if (debugLevel >= 20) {
        peaksFoundDebug(peaksFound, excludeWidth);
      }
      
      // A click near an existing peak updates that peak instead of adding a new one.
      if (null != peaksFound && ! peaksFound.isEmpty()) {
        //
        // Get the peak pick object that is 
        // closest to the mouse click point
        //
        PeakPick closestPeak = getClosestPeak(peaksFound);
                  
        // The assigner only runs on a peak that has no auto-assignment yet, so existing
        // assignments are not redone.
        if (null != assigner && null != closestPeak && 
          (null == closestPeak.getAutoAssignment() ||
            0 == closestPeak.getAutoAssignment().size())) {
          // As a moved peak, the peak is removed before the assigner changes it and put back
          // afterwards: the peak tables find an old peak by equals, which the assigned peak no
          // longer matches, so an update would leave them a second row of it.
          peakServer.deleteData(closestPeak);
          ActionEvent peakPickAE = new ActionEvent(closestPeak, ActionEvent.ACTION_PERFORMED, "AssignPeak");
          assigner.actionPerformed(peakPickAE);
          
          if (debugLevel >= 30) {
            System.out.println("   PeakServer put:  closestPeak[id:" + (null == closestPeak ? "Null" : closestPeak.getID()) + "]");
            peakServer.setDebugLevel(30);
          }
          
          peakServer.putData(closestPeak);
          
          if (debugLevel >= 30) {
            peakServer.setDebugLevel(0);
          }
        }
        else {
          if (debugLevel >= 30) {
            System.out.println("   PeakServer update:  closetsPeak[id:" + (null == closestPeak ? "Null" : closestPeak.getID()) + "]");
            peakServer.setDebugLevel(30);
          }
          
          // An unassigned update re-stores the peak unchanged, with the same object as old and
          // new.
          peakServer.updateData(closestPeak, closestPeak);
          
          if (debugLevel >= 30) {
            peakServer.setDebugLevel(0);
          }
        }
        
        fireReportPeak(closestPeak);
        
        return;
      }
    }

    // Capture peak parameters from the contour data

    IContourCollection selectedContours = null;
    ContourLevelSelector contourSelector = null;
    if (null != positionByContours) {
      selectedContours = positionByContours.getSelectedContours();
      contourSelector = positionByContours.getContourSelector();
    }
    
    //
    // Create a peak pick object
    //
    IData1D position = new DoubleData1D();
    position.setDataValue(dataPosition.clone());
    PeakPick pkPick = new PeakPick(pkID, position, intensity, (String) null);
    pkPick.setProjectName(projectName);
    pkPick.setPointOnDisplay(pointOnDisplay);
    if (null != selectedContours) {
      pkPick.setSelectedContours(selectedContours);
    }
    if (null != contourSelector) {
      pkPick.setMaxContourLevel(contourSelector.getMaxContourLevel());
    }
    
    if (null != assigner) {
      ActionEvent peakPickAE = new ActionEvent(pkPick, ActionEvent.ACTION_PERFORMED, "AssignPeak");
      assigner.actionPerformed(peakPickAE);
    }
    
    Table autoAssign = pkPick.getAutoAssignment();
    
    //
    // Add the peak to our peak server
    //
    added = peakServer.putData(pkPick);
    
    autoAssign = pkPick.getAutoAssignment();
    
    if (debugLevel >= 20) {
      System.out.print("AddPeakLink.defaultPeakPick: ");
      if (added) {
        System.out.println("Added Peak:");
      }
      else {
        System.out.println("Failed to add Peak:");
      }
      
      System.out.println("   " + pkPick);
    }
  }


  /**
   * Add a peak at the position of an extremum (in points), for example a symmetry peak chosen in
   * a table, as a plain click there would.
   */
  public void newPeakPick(ExtremaPoint extrema) {
    if (null == extrema || null == extrema.getPosition() || null == peakServer) return;

    // Copied so that later clicks, which reuse dataPosition, never change the extremum.
    dataPosition = extrema.getPosition().doubleValue().clone();
    intensity = extrema.getIntensity();

    // The last click's point is copied and moved to the new position, so earlier peaks keep theirs.
    if (null != pointOnDisplay) {
      pointOnDisplay = (PointOnDisplay) pointOnDisplay.clone();
      updatePointOnDisplay();
    }

    defaultPeakPick();
  }


  /**
   * Load, move, copy or add a peak at the selected data position.
   */
  public void linkActionPerformed(Object data) {
    super.linkActionPerformed(data);
    
    if (debugLevel >= 20) {
      System.out.println("AddPeakLink:  After super.linkActionPerformed");
      System.out.println("   dataPosition is " + dataPosition);
    }
    
    if (null == dataPosition) return;
    
    // Modes are exclusive in this order: load, then move or copy, then add or update.
    if (loadPeak) {
      loadNearestPeak();
    }
    else if (movePeak || copyPeak) {
      moveOrCopyPeakPick(data);
    }
    else {
      defaultPeakPick();
    }
  }


  public Object clone() {
    AddPeakLink peakLink = (AddPeakLink) super.clone();
    peakLink.loadWidth = (ExtremaSelectByWidth) loadWidth.clone();
    return peakLink;
  }


  public void setRefine(OptimizedPoint value) {
    super.setRefine(value);
    // Cleared first so that switching to another refiner type leaves no contour source from the
    // previous one.
    positionByContours = null;
    
    if (null == refine) return;
    
    if (refine instanceof ContourAveragedPosition) {
      positionByContours = (ContourAveragedPosition) refine;
    }
    else if (refine instanceof LocateInterpolate) {
      LocateInterpolate refiner = (LocateInterpolate) refine;
      
      // Contour data is also taken from a ContourAveragedPosition wrapped as a LocateInterpolate's
      // interpolator.
      if (refiner.getInterpolate() instanceof ContourAveragedPosition) {
        positionByContours = (ContourAveragedPosition) refiner.getInterpolate();
      }
    }
  }


  public void setAssigner(Action value) {
    if (debugLevel >= 80) {
      System.out.println("AddPeakLink.setAssigner: value= " + value);
    }
    
    assigner = value;
  }


  public Action getAssigner() {
    return assigner;
  } 
  
  
  public ContourAveragedPosition getPositionByContours() {
    return positionByContours;
  }
  
  // Get the peak pick object that is closest to the current dataPosition
  protected PeakPick getClosestPeak(ExtremaMap peaksFound) {
    if (null == peaksFound || peaksFound.isEmpty()) {
      return null;
    }
    
    Iterator iter = peaksFound.values().iterator();
    
    //
    // For a single entry, return the only value
    //
    if (1 == peaksFound.size()) {
      return (PeakPick) iter.next();
    }
    
    double closestValue = Double.MAX_VALUE;
    PeakPick closest = null;
    
    while (iter.hasNext()) {
      PeakPick peakPick = (PeakPick) iter.next();
      double value = peakPick.distance(dataPosition);
      
      // Strict comparison: on equal distances the first peak in iteration order wins.
      if (value < closestValue) {
        closestValue = value;
        closest = peakPick;
      }
    }
    
    return closest;
  }


  public void setSurroundingElements(SurroundingElements value) {
    super.setSurroundingElements(value);
   
    if (null != surroundingElements) {
      RefParams refParams = surroundingElements.getRefParams();
      
      // Without reference parameters, loadWidth keeps its previous widths.
      if (null == refParams) {
        System.out.println("AddPeakLink.setSurroundingElements: refParams is null");
      }
      else {
        updateLoadWidth(refParams);
      }
    }
  }


  public void setLoadPeak(boolean value) {
    loadPeak = value;
  }


  public boolean isLoadPeak() {
    return loadPeak;
  }


  public void setMovePeak(boolean value) {
    movePeak = value;
  }


  public boolean isMovePeak() {
    return movePeak;
  }
  
  
  public void setCopyPeak(boolean value) {
    copyPeak = value;
  }
  
  
  public boolean isCopyPeak() {
    return copyPeak;
  }
}
