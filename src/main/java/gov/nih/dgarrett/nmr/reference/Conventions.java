package gov.nih.dgarrett.nmr.reference;

import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.Identity;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.Linear1ToMany;
import gov.nih.dgarrett.jecand.reference.LinearManyTo1;
import gov.nih.dgarrett.jecand.reference.RefParams;

public class Conventions {
	//private constructor to ensure not instatiable.
	private Conventions(){};
	
	/** Adds allowed units and conversions to refParams
	 * 
	 * @param refParams
	 * @param axis
	 * @param dataSize needed for all conversions. If == zero, then returns
	 * @param sw
	 * @param sf
	 * @param firstHz value in Hz at t=0 -- ie left most point.
	 * 
	 * Add these units to reference
	 * Pts : time domain points
	 * Hz : frequency in Hz
	 * PPM : frequency in Part Per Million 
	 * 
	 * Add these conversions
	 * From any unit to any unit
	 * 
	 */
	public static void setRefParams(RefParams refParams, int axis, int dataSize, double sw, double sf, double firstHz) {
		// Stops before any conversion is built, so no slope below is ever divided by a zero point
		// count.
		if(dataSize == 0)
			return;
		
		
		refParams.setSize(dataSize, axis);
		
		AbstractConvert convert;
		convert = new Identity("Pts");
		refParams.addConvert(convert, axis);
		convert = new Identity("Hz");
		refParams.addConvert(convert, axis);
		convert = new Identity("PPM");
		refParams.addConvert(convert, axis);
		
		//from Pts to Hz
		convert = new Linear1ToMany("Pts", "Hz", -1.0*sw/dataSize, firstHz, sw);
		// Point 0 maps to firstHz, and each later point is sw/dataSize lower. For example, sw 6000
		// Hz over 1000 points gives -6 Hz per point.
		refParams.addConvert(convert, axis);
		//from Hz to Pts 
		convert = new LinearManyTo1("Hz", "Pts", -1.0*dataSize/sw, firstHz*dataSize/sw, -0.5, dataSize);
		refParams.addConvert(convert, axis);
		
		//from Pts to PPM
		sw = sw/sf;
		// From here sw and firstHz are in PPM, so the Hz conversions must be added before this
		// rescale.
		firstHz = firstHz/sf;
		convert = new Linear1ToMany("Pts", "PPM", -1.0*sw/dataSize, firstHz, sw);
		refParams.addConvert(convert, axis);
		// The PPM pair becomes the data/user mapping, making PPM the user unit.
		refParams.setData2User(convert, axis);
		//from PPM to Points
		convert = new LinearManyTo1("PPM", "Pts", -1.0*dataSize/sw, firstHz*dataSize/sw, -0.5, dataSize);
		refParams.addConvert(convert, axis);
		refParams.setUser2Data(convert, axis);
		
		//from Hz to PPM
		convert = new Linear1To1("Hz", "PPM", 1.0/sf, 0.0);
		refParams.addConvert(convert, axis);
		//from PPM to Hz
		convert = new Linear1To1("PPM", "Hz", sf, 0.0);
		refParams.addConvert(convert, axis);
	}
}
