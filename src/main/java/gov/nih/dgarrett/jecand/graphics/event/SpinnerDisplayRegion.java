/*
 * Keeps a window of fixed width along one named axis, centred on a spinner's numeric value. On
 * each spinner change it checks that the pane's default view is small enough along that axis and
 * converts the value through the optional wrap converter. It then writes a user range of userWidth
 * around the value into the display region and pushes the resulting data bounds into every image
 * view of the pane. The region comes from the shared RegionsDisplayed stack: a change made at its
 * top clones the base region and pushes it, and later changes edit that pushed region in place.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.DisplayStripRegion;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;
import gov.nih.dgarrett.jecand.graphics.StripComponent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpinnerDisplayRegion 
		implements ChangeListener, AxisConstants, WithDebugLevel {
	
	/**
	 * Axis this listener moves; it must match one of the default view's two plane axes and one of
	 * the display region's two axis names.
	 */
	protected String axisName = null;
	protected RegionsDisplayed regionsDisplayed = null;
	protected ImagePane imagePane = null;
	protected WrapConvert wrapConvert = null;
	
	/**
	 * Total span of the user range placed around the spinner value, half on each side.
	 */
	protected double userWidth = 1.4;
	/**
	 * Largest on-screen size along the axis, in the view's width or height, at which spinner
	 * changes are applied; larger views ignore the spinner.
	 */
	protected int maxDisplayWidth = 300;
	
	/**
	 * Values of 30 or more print diagnostics to standard output in checkCondition and
	 * updateImagePane.
	 */
	protected int debugLevel = 0;
	
	public SpinnerDisplayRegion() {}
	//--------------------------------
	 public boolean checkCondition() {
		 if(debugLevel >= 30) {
			 System.out.println("SpinnerDisplayRegion.checkCondition: ");
			 System.out.println("   imagePane        = " + imagePane);
			 System.out.println("   wrapConvert      = " + wrapConvert);
			 System.out.println("   regionsDisplayed = " + regionsDisplayed);
			 System.out.println("   axisName         = " + axisName);
		 } // end if
		 // All three of these must be set; wrapConvert is optional and is not checked.
		 if( (null == imagePane) ||
		     (null == regionsDisplayed) ||
		     (null == axisName) ) {
			 return false;
		 } // end if(fail the condition check)
		 // only process if the displayed size along the axis is limited
		 ImageView imageView = imagePane.getDefaultImageView();
		 if(debugLevel >= 30) {
			 System.out.println("   imageView        = " + imageView);
		 } // end if
		 if(null == imageView) { return false; }
		 String [] axisOnPlane = imageView.getAxisOnPlane();
		 // -99 marks that the axis lies on neither plane axis; it stays so when axisName matches
		 // neither entry, and the check then fails.
		 int displayWidth = -99;
		 // The first plane axis is measured by the view's width, the second by its height.
		 if( axisName.equals(axisOnPlane[0]) ) {
			 displayWidth = imageView.getWidth();
		 } else if( axisName.equals(axisOnPlane[1]) ) {
			 displayWidth = imageView.getHeight();
		 } // end if
		 if(debugLevel >= 30) {
			 System.out.println("   displayWidth     = " + displayWidth);
			 System.out.println("   maxDisplayWidth  = " + maxDisplayWidth);
		 } // end if
		 
		 // Example: with maxDisplayWidth 300, a view 250 wide on this axis passes and one 400 wide
		 // fails.
		 if( (-99 == displayWidth) ||
		     (displayWidth > maxDisplayWidth) ) {
			 return false;
		 } // end if(do not pass condition)
		 
		 return true;
	 } // end checkCondition()
	//--------------------------------
	
	protected void updateImagePane(DisplayRegion displayRegion) {
		if(debugLevel >= 30) {
			 System.out.println("SpinnerDisplayRegion.updateImagePane: displayRegion= " + displayRegion);
			 System.out.println("   imagePane= " + imagePane);
		} // end if
		if(null == displayRegion) { return; }
		
		int [] map = null;
		ImageView imageView = null;
		// In stateChanged this runs only after checkCondition has passed, so imagePane is set
		// here.
		Iterator imageIter = imagePane.imageViewIterator();
		if(debugLevel >= 30) {
			 System.out.println("   imageIter= " + imageIter);
		} // end if
		while( imageIter.hasNext() ) {
			imageView = (ImageView) imageIter.next();
			if(debugLevel >= 30) {
				 System.out.println("     imageView.projectName= " + imageView.getProjectName());
			} // end if
			// Each view gets its own axis mapping from its plane axes, so views with different
			// orientations receive bounds in their own axis order.
			map = displayRegion.mapAxis(imageView.getAxisOnPlane());
			double [] newOrigin = displayRegion.getDataOrigin(imageView, map);
			double [] newEnd = displayRegion.getDataEnd(imageView, map);
			imageView.setDataBounds(newOrigin, newEnd);
			if(debugLevel >= 30) {
				 System.out.print  ("           map= [ " + map[0] );
				 System.out.println(", " + map[1]    + " ]");
				 System.out.print  ("     newOrigin= [ " + newOrigin[0] );
				 System.out.println(", " + newOrigin[1] + " ]");
				 System.out.print  ("        newEnd= [ " + newEnd[0] );
				 System.out.println(", " + newEnd[1]    + " ]");
			} // end if
		} // end while

		// Strip regions also carry a zoom fraction, which is copied to every direct StripComponent
		// child of the pane; nested children are not searched.
		if(displayRegion instanceof DisplayStripRegion) {
			DisplayStripRegion stripRegion = (DisplayStripRegion)displayRegion; 
 
			StripComponent stripComponent = null;
			Component [] components = imagePane.getComponents();
			for(int i = 0; i < components.length; ++i) {
				if(components[i] instanceof StripComponent) {
					stripComponent = (StripComponent) components[i];
					stripComponent.setFractionZoom(stripRegion.getFractionZoom());
				} // end if
			} // end for(i)
		} // end if(adjust strip component)
	} // end updateImagePane(displayRegion)
	//--------------------------------
	public void stateChanged(ChangeEvent e) {
		 // limit the display range size
		if(!checkCondition()) { return; }

		// Only JSpinner sources holding a Number value are handled; anything else leaves the
		// region unchanged.
		Object sourceObj = e.getSource();
		
		if( (null == sourceObj) ||
		    (!(sourceObj instanceof JSpinner)) ) { return; }
		 
		// Get source value
		 JSpinner ppmSpinner = (JSpinner) sourceObj;
		 Object sourceValue = ppmSpinner.getValue();
		 if(!(sourceValue instanceof Number)) { return; }
		 double ppmValue = ( (Number) sourceValue ).doubleValue();
		 // Without a WrapConvert the raw spinner value is used.
		 if(null != wrapConvert) {
			 ppmValue = wrapConvert.convertValue(ppmValue);
		 } // end if(have a WrapConvert)

		 
		 // Get Display Region	
		 DisplayRegion displayRegion = null;		
		 // At the top of the stack the base region is cloned and pushed, so the base itself stays
		 // unchanged; otherwise the current region is edited in place.
		 if(regionsDisplayed.atTop()) {
			 DisplayRegion baseRegion = regionsDisplayed.getBaseRegion();
			 displayRegion = (DisplayRegion) baseRegion.clone();
			 regionsDisplayed.push(displayRegion);
		 } else {
			 displayRegion = regionsDisplayed.currentRegion();
		 } // end if(way to get the display region)
		 //--------------------------------

		 int mappedDisplayAxis = UNDEFINED;


		 // Finds which of the region's two axes is this listener's axis.
		 if(axisName.equals(displayRegion.getAxisName(0))) {
			 mappedDisplayAxis = 0;
		 } else if(axisName.equals(displayRegion.getAxisName(1))) {
			 mappedDisplayAxis = 1;
		 } // end if
		 double [] userEnd    = displayRegion.getUserEnd();
		 double [] userOrigin = displayRegion.getUserOrigin();
		 // End is set below the value and origin above it, so origin exceeds end: a value of 4.7
		 // with userWidth 1.4 gives end 4.0 and origin 5.4.
		 userEnd[mappedDisplayAxis] = ppmValue - 0.5*userWidth;
		 userOrigin[mappedDisplayAxis] = ppmValue + 0.5*userWidth;
		 // The edited arrays are written back through the setters before the views are updated.
		 displayRegion.setUserEnd(userEnd);
		 displayRegion.setUserOrigin(userOrigin);

		 updateImagePane(displayRegion);
	} // end stateChanged(e)
	//--------------------------------
	public String getAxisName() { return axisName; } 
	public void setAxisName(String value) { axisName = value; } 

	public RegionsDisplayed getRegionsDisplayed() { return regionsDisplayed; } 
	public void setRegionsDisplayed(RegionsDisplayed value) { regionsDisplayed = value; }  

	public ImagePane getImagePane() { return imagePane; } 
	public void setImagePane(ImagePane value) { imagePane = value; }  
	
	public WrapConvert getWrapConvert() { return wrapConvert; } 
	public void setWrapConvert(WrapConvert value) { wrapConvert = value; } 

	public double getUserWidth() { return userWidth; } 
	public void setUserWidth(double value) { userWidth = value; } 

	public int getMaxDisplayWidth() { return maxDisplayWidth; } 
	public void setMaxDisplayWidth(int value) { maxDisplayWidth = value; } 
	//--------------------------------
	public int getDebugLevel() { return debugLevel; } 
	public void setDebugLevel(int value) { debugLevel = value; } 
	//--------------------------------
} // end class SpinnerDisplayRegion
