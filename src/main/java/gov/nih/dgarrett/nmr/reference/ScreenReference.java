/*
 * Screen display reference whose overrides recompute three linear maps, each as a slope and offset
 * from the data range and the display extent: data to pixel, user units to pixel, and pixel back
 * to data.
 */
package gov.nih.dgarrett.nmr.reference;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.DisplayReference;
import gov.nih.dgarrett.jecand.reference.IUnitsConvert;

public class ScreenReference extends DisplayReference implements AxisConstants, Cloneable{

	public ScreenReference(){
		this((IUnitsConvert)null);
	}
	
	public ScreenReference(IUnitsConvert refUnits){
		super(refUnits);
	}

	@Override
	public Object clone(){
		return (ScreenReference)super.clone();
	}
	
	
	//inherit docs
	@Override
	protected void setData2Pixel(){
		double size = displayEnd-displayOrigin;
		double slope = size/(dataEnd-dataOrigin);
		// E.g. data 0..1000 on display 0..500 gives slope 0.5 and offset 0, so data 200 lands at
		// pixel 100; pixel2Data below is the inverse, with slope 2.
		double offset = displayOrigin - slope*dataOrigin;
		data2Pixel.setSlope(slope);
		data2Pixel.setOffset(offset);
	}
	
	//inherit docs
	@Override
	protected void setUser2Pixel(){
		if(data2User == null)
			return;
		
		double size = displayEnd-displayOrigin;
		// The data endpoints are converted to user units first, so the map spans whatever user
		// range the data range covers; without data2User nothing is set.
		double dOrigin = valueData2User(dataOrigin);
		double dEnd = valueData2User(dataEnd);
		double slope = size/(dEnd-dOrigin);
		double offset = displayOrigin - slope*dOrigin;
		user2Pixel.setSlope(slope);
		user2Pixel.setOffset(offset);
	}
	
	//inherit docs
	@Override
	protected void setPixel2Data(){
		double size = displayEnd-displayOrigin;
		double slope = (dataEnd-dataOrigin)/size;
		double offset = dataOrigin - slope*displayOrigin;
		pixel2Data.setSlope(slope);
		pixel2Data.setOffset(offset);
	}
}
