/*
 * Swing action that moves a contour plane selection to a new position along one non-contour axis,
 * then redraws an image pane. The event source carries the position: an Integer is used directly
 * as a data index, and a Double is converted from user units through refParams. axisID uses -99 to
 * mean unset. Its setters normalise it and throw IllegalStateException when it is negative other
 * than -99, not below the dimension count, or a contour axis. actionPerformed does nothing until
 * contourSelect, refParams and an axis are all set.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SetCanvasSlice extends AbstractAction
{
	protected ContourPlaneSelect contourSelect = null;
	protected RefParams refParams = null;
	protected int axisID = -99;
	protected ImagePane imagePane = null;
	// ------------------------------------------------------
	public SetCanvasSlice() { super(); }
	// -------------------------------------------------------
	public SetCanvasSlice(String name) { super(name); }
	
	// --------------------- A C T I O N   M E T H O D S ----------------------
	@Override
	 public void actionPerformed(ActionEvent event)
	{
		if (null == event) return;
		Object source = event.getSource();
		if (null == source) return;
		
		if (null == contourSelect) return;
		if (null == refParams) return;
		if (-99 == axisID) return;
		
		// Any other source type is ignored.
		if ((source instanceof Double) || (source instanceof Integer))
		{
			int newSlice = 0;
			if (source instanceof Integer)
			{
				newSlice = (int) ((Integer)source)*1;
			}
			else
			{
				AbstractConvert user2Data = refParams.getUser2Data(axisID);
				double userValue = ((Double)source)*1.0;
				// The converted value is rounded to the nearest index, so 4.6 becomes slice 5.
				newSlice = (int) Math.round(user2Data.convertValue(userValue));
			}

            contourSelect.setStart(newSlice, axisID);
            if (null != imagePane)
            {
            	// The buffer is invalidated before the repaint so the image is rebuilt from the
            	// new plane instead of the cached one.
            	imagePane.invalidateBuffer();
            	imagePane.repaint();
            }
		}
	}
	
	//------------------------------
	
	protected boolean isBadAxisID()
	{
		if ((-99 != axisID) && (axisID < 0)) return true; // negative only allowed as -99.
		if (null != refParams)
		{
			// Checks are applied only for the objects already set, so setters can run in any
			// order.
			if (axisID >= refParams.getDimCount()) return true; // never allowed.
		}
		if (null != contourSelect)
		{
			if (contourSelect.isContourAxis(axisID)) return true; // never allowed.
		}
		
		return false;
		
	}
	
	//---------------------------------------------------------
	
	public void setContourSelect(ContourPlaneSelect value) 
	{ 
		contourSelect = value; 
		
		// An unset axis is filled in automatically when the element range has exactly one
		// perpendicular axis.
		if ((null != contourSelect) && (-99 == axisID))
		{
			ElementRange eRange = contourSelect.getElementRange();
			if (1 == eRange.getPerpCount())
				axisID = eRange.getPerpAxis(0);
		}
		// No normalisation happens here, so an axis that is a contour axis of the new selection
		// throws.
		if (isBadAxisID()) throw new IllegalStateException("axisID out of range: " + axisID);
	}
	public ContourPlaneSelect getContourSelect() { return contourSelect; }
	//---------------------------------------------------------
	public void setRefParams(RefParams value) 
	{
		refParams = value; 
		// Out-of-range ids fall back to -99 first, so only a contour axis can still fail;
		// diagnostics are printed before the exception.
		if (axisID < 0) axisID = -99;
		if (null != refParams) if (axisID >= refParams.getDimCount()) axisID = -99;
		
		if (isBadAxisID()) 
		{
			System.out.println("SetCanvasSlice.setRefParams: ");
			System.out.println("   axisID:         " + axisID);
			System.out.println("   refParams       " + refParams);
			if (null == contourSelect)
			{
				System.out.println("   contourSelect   null");
			}
			else
			{
				System.out.println("   contourSelect: " + contourSelect);
				System.out.println("   isContourAxis  " + contourSelect.isContourAxis(axisID));
			}
			throw new IllegalStateException("axisID out of range: " + axisID);
		}
	}
	public RefParams getRefParams() { return refParams; }
	//---------------------------------------------------------
	public void setAxisID(int value) 
	{ 
		axisID = value; 
		// Example: -5, or any id not below the dimension count, becomes -99, so the throw only
		// happens when the id names a contour axis.
		if (axisID < 0) axisID = -99;
		if (null != refParams) if (axisID >= refParams.getDimCount()) axisID = -99;
		if (isBadAxisID()) throw new IllegalStateException("axisID out of range: " + axisID);
	}
	public int getAxisID() { return axisID; }
    //-----------------------------------------------------------
	public ImagePane getImagePane() { return imagePane; }
	public void setImagePane(ImagePane value)
	{
		imagePane = value;
	}
}
