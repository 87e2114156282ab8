/*
 * Moves ppm cursors on PpmCursor2DComponent strip views to a picked peak position. It extends
 * UpdateSliceCmprPosition by storing, per key, the name of an "axis at" axis whose cursor is set
 * on its own rather than from the peak. setOrigin converts the peak's position on each other
 * displayed axis to ppm with the project's RefParams and sends it to one strip, or to every linked
 * strip. setAxisAtPpm sets the axis-at cursor the same way. isValid needs setOrigin and
 * setAxisAtPpm to have run, plus the inherited validZ flag.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;
import java.util.Iterator;

public class UpdateSeqStripPosition extends UpdateSliceCmprPosition {
/***
 * Update a set of PpmCursor2DComponent to show ppm cursors at a picked peak position.
 ***/
   protected boolean validAxisAt  = false;
   /**
    * Map key to axis-at name, filled only by the seven-argument putMapValues.
    */
   protected HashMap <String, String> axisAtMap = new HashMap <String, String> (4);

	////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////

   public UpdateSeqStripPosition () {
      super ();
   }

	////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////

   protected void updateSliceCmprOrigin (ImageComponent imageComponent,
                                         HashMap <String, Double> sliceCmprOrigin, boolean addPpmCursor) {
      // Only PpmCursor2DComponent targets are updated; any other component is ignored. Each axis
      // in the origin map gets addPpm or putPpm depending on addPpmCursor.
      if (null == sliceCmprOrigin || null == imageComponent ||
          !(imageComponent instanceof PpmCursor2DComponent)) {
         return;
      }
      PpmCursor2DComponent seqComponent = (PpmCursor2DComponent) imageComponent;
      String axisName;
      for (Iterator it = sliceCmprOrigin.keySet ().iterator (); it.hasNext ();) {
         axisName = (String) it.next ();
         if (addPpmCursor) {
            seqComponent.addPpm (axisName, sliceCmprOrigin.get (axisName).doubleValue ());
         } else {
            seqComponent.putPpm (axisName, sliceCmprOrigin.get (axisName).doubleValue ());
         }
      }
   }

   public boolean isValid () {
      return validXY && validAxisAt && validZ;
   }

   public void setOrigin (PeakPick peakPick, String seqExtremaName) {
      setOrigin (peakPick, seqExtremaName, false);
   }

   public void setOrigin (PeakPick peakPick, String seqExtremaName, boolean addPpmCursor) {
      if (null == peakPick || null == seqExtremaName ||
          0 == sliceCmprCompMap.size ()) {
         return;
      }
      String projectName = peakPick.getProjectName ();
      // The peak's project must map to a strip project, or nothing changes.
      String seqProject = getSliceCmprProjectName (projectName);
      if (null == seqProject) {
         return;
      }
      IData1D peakPos = peakPick.getPosition ();
      int axisAt = getAxisAt (seqProject);
      RefParams refParams = refParamsMap.get (seqProject);
      PpmCursor2DComponent seqComponent =
         (PpmCursor2DComponent) sliceCmprCompMap.get (seqExtremaName);
      // Stops when the peak has no position, the project has no RefParams, no strip is registered
      // under seqExtremaName, or the axis-at index is -1 or -99 (getAxisAt's "unknown").
      if ((null == peakPos) || (null == refParams) ||
          (null == seqComponent) || (-1 == axisAt) || (-99 == axisAt)) {
         return;
      }
      PeakPick origPeak = peakPickMap.get (seqProject);
      // Records this peak as the latest pick for the strip project before any cursor is moved.
      peakPickMap.put (seqProject, peakPick);

      HashMap <String, Double> sliceCmprOrigin = new HashMap <String, Double> (4);
      ImageView     imageView = seqComponent.getImageView ();
      String  []    axisOnPlane = imageView.getAxisOnPlane ();
      int           axis;
      AbstractConvert data2User = null;
      double        ppm = 0;
      // Skips the axis-at axis so its cursor keeps its own ppm. For example, with plane axes {H,
      // N} and N as the axis at, only H is converted from data position to ppm and sent.
      for (String axisName: axisOnPlane) {
         axis = refParams.getAxis (axisName);
         if (axis != axisAt) {
            data2User = refParams.getData2User (axis);
            ppm = data2User.convertValue (peakPos.doubleValue (axis));
            sliceCmprOrigin.put (axisName, ppm);
         }
      }
      // An unlinked strip gets the new origin alone; a linked one spreads it to every linked
      // strip, itself included.
      boolean projLinked = isLinked (seqExtremaName);
      if (!projLinked) {
         setSliceCmprOrigin (seqExtremaName, sliceCmprOrigin, addPpmCursor);
      } else {
         for (String aProject: sliceCmprCompMap.keySet ()) {
            projLinked = isLinked (aProject);
            if (projLinked) {
               setSliceCmprOrigin (aProject, sliceCmprOrigin, addPpmCursor);
            }
         }
      }
      validXY = true;
   }

   public void clearPpmCursors () {
      // Clears cursors on every PpmCursor2DComponent registered, whatever its project.
      PpmCursor2DComponent seqComp = null;
      for (ImageComponent comp: sliceCmprCompMap.values ()) {
         if (comp instanceof PpmCursor2DComponent) {
            seqComp = (PpmCursor2DComponent) comp;
            seqComp.clearCursors ();
         }
      }
   }

   /**
    * Puts the ppm on the axis-at cursor of one strip; a project with no axis-at name or no
    * component is skipped.
    */
   public void setPpmCursorAxisAt (String seqProject, double ppm) {
      if (null == seqProject || 0 == sliceCmprCompMap.size ()) {
         return;
      }
      String axisAtName = getAxisAtName (seqProject);
      PpmCursor2DComponent ppm2DComp = (PpmCursor2DComponent)
         sliceCmprCompMap.get (seqProject);
      if (null == axisAtName || null == ppm2DComp) {
         return;
      }
      ppm2DComp.putPpm (axisAtName, ppm);
   }

   /**
    * Returns NaN when the project, its axis-at name, its component or that cursor is missing.
    */
   public double getAxisAtPpm (String seqProject) {
      if (null == seqProject) {
         return Double.NaN;
      }
      String axisAtName = getAxisAtName (seqProject);
      PpmCursor2DComponent ppm2DComp = (PpmCursor2DComponent)
         sliceCmprCompMap.get (seqProject);
      if (null == axisAtName || null == ppm2DComp) {
         return Double.NaN;
      }
      PpmCursor ppmCursor = ppm2DComp.getPpmCursor (axisAtName);
      if (null == ppmCursor) {
         return Double.NaN;
      }
      return ppmCursor.getPpm ();
   }

   /**
    * Follows the same linking rule as setOrigin. validAxisAt is set true whether or not any cursor
    * was found.
    */
   public void setAxisAtPpm (double ppm, String seqExtremaName) {
      if (0 == sliceCmprCompMap.size ()) {
         return;
      }
      boolean projLinked = isLinked (seqExtremaName);
      if (!projLinked) {
         setPpmCursorAxisAt (seqExtremaName, ppm);
      } else {
         for (String seqProject: sliceCmprCompMap.keySet ()) {
            projLinked = isLinked (seqProject);
            if (projLinked) {
               setPpmCursorAxisAt (seqProject, ppm);
            }
         }
      }
      validAxisAt = true;
   }

	////////////////////////////////////////////////////////////
	// Accessor Methods
	////////////////////////////////////////////////////////////

   public void putMapValues (String key, String projectName,
		               Contour2DComponent contourComponent,
		               ImageComponent sliceCmprComp,
		               RefParams refParams,
		               Integer axisSlice) {
      // Always throws, so every entry must be registered through the overload that also takes an
      // axis-at name.
      throw new IllegalStateException ("Can NOT call UpdateSeqStripPosition.putMapValues with only axisSlice") ;
   }
   public void putMapValues (String key, String projectName,
		               Contour2DComponent contourComponent,
		               ImageComponent sliceCmprComp,
		               RefParams refParams,
		               Integer axisSlice,
		               String axisAtName) {
      // Every argument except axisAtName is required; a null axisAtName is stored, and getAxisAt
      // then returns -99 for that key.
      if (null == key ||
	  null == projectName ||
	  null == contourComponent ||
	  null == sliceCmprComp ||
	  null == refParams ||
          null == axisSlice) {
	 return;
      }
      axisAtMap.put (key, axisAtName);
      super.putMapValues (key, projectName, contourComponent, sliceCmprComp, refParams, axisSlice);
   }

   public String getAxisAtName (String seqProject) {
      if (null == seqProject) {
         return null;
      }
      return axisAtMap.get (seqProject);
   }
   /**
    * Gives -99 for a null project, a project with no axis-at name or one without RefParams;
    * otherwise the RefParams axis index for the axis-at name.
    */
   public int getAxisAt (String seqProject) {
      if (null == seqProject) {
         return -99;
      }
      RefParams refParams = getRefParams (seqProject);
      String axisAtName = axisAtMap.get (seqProject);
      if ((null == axisAtName) || (null == refParams)) {
         return -99;
      }
      return refParams.getAxis (axisAtName);
   }

}
