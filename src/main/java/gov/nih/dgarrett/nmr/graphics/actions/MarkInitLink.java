/*
 * Builds display marks from a MarkData event. extractStateData passes the event source on only
 * when it is a MarkData, and linkActionPerformed then walks the MarkComponents on the image pane.
 * For each component whose view matches the mark's axis, it sets the canvasName, studyFileName and
 * projectName globals and fetches ContourSelect, MatrixServer, ContourParams and RefParams from
 * ObjectCache. It then builds an ElementRange pinned to the current planes and creates a
 * PlaneTrace, PerpTrace or CursorMark at the mark's user position. Traces are registered with the
 * contour selection and scaled, then the pane is repainted and the temporary globals removed.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.ScreenPoint;
import gov.nih.dgarrett.jecand.graphics.actions.LinkedChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.MatrixServer;
import gov.nih.dgarrett.jecand.reference.IUnitsConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.MissingObjectException;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.graphics.CursorMark;
import gov.nih.dgarrett.nmr.graphics.LinearMark;
import gov.nih.dgarrett.nmr.graphics.MarkComponent;
import gov.nih.dgarrett.nmr.graphics.PerpTrace;
import gov.nih.dgarrett.nmr.graphics.PlaneTrace;
import gov.nih.dgarrett.nmr.graphics.Trace;
import gov.nih.dgarrett.nmr.reference.ScreenReference;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

//*****************
// MarkInitLink
//*****************

public class MarkInitLink extends LinkedChainableAction implements ChainableAction,
  AxisConstants {

/**
 * Length of the matrix axis the mark runs along, read from RefParams on each matching component;
 * only read inside linkActionPerformed.
 */
private int size = 0;

// Default study file name used to set "studyFileName"
//   global variable in object cache
protected String studyFileName = null;

public MarkInitLink() {
	 super();
  }
public MarkInitLink(String name) {
	 super(name);
 }
public MarkInitLink(ActionChain value) {
	 super(value);
 }
 public MarkInitLink(String name, ActionChain value)  {
	 super(name, value);
 }

/**
 * Returns the event source unchanged when it is a MarkData and a pane is attached; otherwise it
 * returns null, and linkActionPerformed then returns at once.
 */
public Object extractStateData(ActionEvent ae) { 
  if (imagePane == null) { return null; }
  if (ae == null) { return null; }
  Object source = ae.getSource();
  if(!(source instanceof MarkData)) {
  	return null;
  }
  if(debugLevel>=30) {
    System.out.println("MarkInitLink.extractStateData:  source= "+source);
  }
  return source;
}

public void linkActionPerformed(Object data) {
  if (imagePane == null)  { return; }
  if(data == null)  { return; }
  if(!(data instanceof MarkData)) {
    return;
  }
  MarkData markData = (MarkData) data;
  Component[] markComponents = imagePane.getComponentsWithClass(
      gov.nih.dgarrett.nmr.graphics.MarkComponent.class);
  if(markComponents==null) {  return;  }

  // Set before any cache lookup; canvasName is removed again both on the early return and at the
  // end, while studyFileName is left set.
  String canvasName = imagePane.getName();      // making sure we have the correct canvasName
  ObjectCache.setGlobalVariable("Gui", "canvasName", canvasName);
  ObjectCache.setGlobalVariable("Property", "studyFileName", studyFileName);
  LinearMark mark = null;
  MarkComponent markComponent = null;
  ImageView imageView = null;
  RefParams refParams = null;
  ElementRange eRange = null;
  MatrixServer matrixServer = null;
  ContourParams contourParams = null;
  ContourPlaneSelect contourSelect = null;
 
  if(debugLevel>=30) {
    System.out.println("MarkInitLink@linkActionPerformed: Num components= "+
      markComponents.length);
    System.out.println("   markData.linkID: "+
      markData.getLinkID());
    System.out.println("   markData.axisNameAt: "+
      markData.axisNameAt);
  }

  for(int i=0;  i<markComponents.length;  i++) {
    markComponent = (MarkComponent) markComponents[i];
    // Every component's selection is cleared first; only the component at index 0 has its new mark
    // selected again further down.
    markComponent.setSelectedMark((LinearMark) null);
    imageView = markComponent.getImageView();
    // A component without a view ends the whole run after removing canvasName. Components already
    // handled keep their new marks, and no repaint is made.
    if(imageView==null) {
      ObjectCache.removeGlobalVariable("Gui", "canvasName");
      return;
    }

	// Runs before any axis field of markData is read in this pass, so those fields are set against
	// this component's view.
	markData.setAxisParams(imageView);
	
    String markAxisNameAt = markData.axisNameAt;
    String imageViewAxisNameAt = imageView.getAxisName(markData.matrixAxisAt);

    if(debugLevel>=40) {
      System.out.println("   projectName:           "+imageView.getProjectName());
      System.out.println("   markData.linkID:       "+markData.getLinkID());
      System.out.println("   markData.axisName:      [ "+markData.axisName[0]+", "+
        markData.axisName[1]+"]");
      System.out.println("   markAxisNameAt:        "+markAxisNameAt);
      System.out.println("   markData.matrixAxisAt: "+markData.matrixAxisAt);
      System.out.println("   markData.matrixAxisAlong: "+markData.matrixAxisAlong);
      System.out.println("   isOnDisplay(matrixAxisAlong): "+imageView.isOnDisplay(markData.matrixAxisAlong));
      System.out.println("   imageView.axisNameAt:  "+imageViewAxisNameAt);
    }
    // A component gets a mark when the mark has no axis name, when its along-axis is not on
    // display in this view, or when the view's name for matrixAxisAt equals the mark's. Otherwise
    // the component is skipped, apart from its cleared selection.
    if(null==markAxisNameAt||!imageView.isOnDisplay(markData.matrixAxisAlong)||markAxisNameAt.equals(imageViewAxisNameAt)) {

      String projectName = imageView.getProjectName();
      if(debugLevel>=50) {
        System.out.println("MarkInitLink@linkActionPerformed: projectName= "+projectName+"  i= "+i);
      }
      // projectName is set per component before the lookups. Any missing object throws
      // MissingObjectException, and the globals are then not removed.
      ObjectCache.setGlobalVariable("Property", "projectName", projectName);
      contourSelect = (ContourPlaneSelect)
            ObjectCache.get("ContourSelect", null);
      if(contourSelect==null) {
        throw new MissingObjectException("ContourSelect in "+projectName);
      }
      matrixServer = (MatrixServer)
            ObjectCache.get("MatrixServer", null);
      if(matrixServer==null) {
        throw new MissingObjectException("MatrixServer in "+projectName);
      }
      contourParams = (ContourParams)
            ObjectCache.get("ContourParams", null);
      if(contourParams==null) {
        throw new MissingObjectException("ContourParams in "+projectName);
      }
      refParams = (RefParams)
            ObjectCache.get("RefParams", null);
      if(refParams==null) {
        throw new MissingObjectException("RefParams in "+projectName);
      }
      // Marks are built only when commandCode is 99 or more, or when the data has more dimensions
      // than commandCode. For example, commandCode 2 on 3-D data passes (3 > 2), while commandCode
      // 3 on 3-D data skips this component.
      if( markData.commandCode >=99 || refParams.getDimCount() > markData.commandCode ) {
      size = refParams.getSize(markData.matrixAxisAlong);
  
      // The range covers the whole along-axis, from 0 to size, against the full matrix size; the
      // loop then pins each perpendicular axis to the plane currently chosen in the contour
      // selection.
      eRange = new ElementRange(markData.rangeList, new int[]{0}, new int[]{size},
        refParams.getSize());
      for(int indx=0; indx<eRange.getPerpCount(); indx++) {
        int axis = eRange.getPerpAxis(indx);
        int curPlane = contourSelect.getStart(axis);
        eRange.setStart(curPlane, axis);
      }

      ScreenPoint screenPoint = null;
      // Default threshold, replaced by the contour minimum only on the perpendicular-trace path.
      float thresh = 10000.0f;

      // mark position
      int[] pixelPos = new int[]{
         (int) Math.round(imageView.valueUser2Pixel(
           markData.userPosition[0],0)),
         (int) Math.round(imageView.valueUser2Pixel(
           markData.userPosition[1],1))};

      // create a mark of the proper type
      if(debugLevel>=20) {
        System.out.println("MarkInitLink@linkActionPerformed: before Create Mark");
		System.out.println("   "+markData);
      }
      // The flags are tested in the order plane, perpendicular, cursor, so the first one set
      // decides the mark type.
      if(markData.isPlaneTrace) {
        // The mark's pixel coordinate on displayAxisAt is converted back to a data index and
        // rounded to pick the trace along matrixAxisAt. For example, a value of 12.4 selects trace
        // 12.
        int traceNum = (int) Math.round(
          imageView.valuePixel2Data(
          pixelPos[markData.displayAxisAt], markData.displayAxisAt));
        eRange.setStart(traceNum, markData.matrixAxisAt);
        mark = new PlaneTrace(eRange, markData.displayAxisAt);
      }
      else if(markData.isPerpTrace) { 
        IUnitsConvert traceRefUnits =
          refParams.getDimRefParams(markData.matrixAxisAlong);
        PerpTrace perpTrace = new PerpTrace(eRange, 1,
            new ScreenReference(traceRefUnits));
      	mark = (LinearMark) perpTrace;
        mark.setImageView(imageView);
        // eRange is reassigned to the contour selection's range, and both displayed axes are set
        // to size 16. This range, not the one given to PerpTrace, goes to ScreenPoint with the
        // contour minimum threshold.
        eRange = contourSelect.getElementRange();
        for(int dispAxis=0; dispAxis<2; dispAxis++) {
          int axis = imageView.getMatrixAxis(dispAxis);
          eRange.setSize(16, axis);
        }
        thresh = (float) contourParams.getMinThreshold();
        screenPoint = new ScreenPoint(thresh,
          imageView, eRange, matrixServer);
        if(debugLevel>=40) {
          System.out.println("MarkInitLink.linkActionPerformed: screenPoint= "+screenPoint);
        }            	

        perpTrace.setScreenPoint(screenPoint);
        perpTrace.setPixelPoint(pixelPos);
      }
      else if(markData.isCursorMark) { 
        // A cursor needs only the display axis and the pixel coordinate along it.
        mark = new CursorMark(markData.displayAxisAt);
        ((CursorMark) mark).setSelectorPosition(pixelPos[markData.displayAxisAt]);
      }

      if(debugLevel>=10) {
        System.out.println("MarkInitLink@linkActionPerformed:  mark=>");
        System.out.println(mark);
      }
      // Link ID, addition to the component and contour wiring happen only for a non-null mark.
      if(mark!=null) {
        mark.setLinkID(markData.getLinkID());
        markComponent.addMark(mark);
        mark.setContourSelect(contourSelect);

        if(mark instanceof Trace) {
      	  Trace trace = (Trace) mark;
          contourSelect.addPropertyChangeListener((PropertyChangeListener) trace);
          // The first trace for this MarkData fits its size to the window and stores the resulting
          // scale back in markData. Traces on later components reuse that stored scale and only
          // fit to the window, so the views share one scale.
          if(markData.traceScaleSet) {
          	// setting the scale and the shift before draw occurs
          	trace.setScale(markData.traceScale);
          	trace.fitToWindow();
          }
          else {
            // mark created at first time
            trace.fitSizeToWindow();
          	markData.traceScaleSet = true;
          	markData.traceScale = trace.getScale();
          }
        }
      }
      // Only the first component's mark becomes selected; drawing is switched on for every
      // component that matched.
      if(i==0) { markComponent.setSelectedMark(mark); }
      markComponent.setDrawComponent(true);
    }
    }
  }
  if(debugLevel>=20) {
    System.out.println("MarkInitLink@linkActionPerformed: Before Repaint at Bottom");
  }

  // Repaint and global cleanup run once, after all components; projectName is removed here, while
  // studyFileName stays set.
  imagePane.repaint();
  ObjectCache.removeGlobalVariable("Gui", "canvasName");// released at bottom of linkPerformed().
  ObjectCache.removeGlobalVariable("Property", "projectName");
}

public void setStudyFileName(String value) {  studyFileName = value; }
/**
 * Despite its name, this no-argument form returns the study file name that each run publishes as a
 * global.
 */
public String setStudyFileName() {  return studyFileName; }


}
