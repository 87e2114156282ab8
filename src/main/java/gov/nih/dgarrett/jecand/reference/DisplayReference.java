package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/** A class to define and contain references/bounds for a one-dimensional display and to
 * defines conversions between pixels, data points and user values.
 */
public abstract class DisplayReference implements Cloneable{
	protected double dataOrigin;		// First data point that is included in
										// the display.
	protected double dataEnd;			// Last data point that is included in 
										// the display.
	protected double displayOrigin;		// Location in pixels of first data point.
	protected double displayEnd;		// Location in pixels of last data point.
	protected int displayAxisAlong;		// Axis to display along.
	protected String userUnits  = null; // Units in which the user deals with things.
	protected String dataUnits  = null; // Units for data from the SpectraGroup 
										// or matrix.

										 
	private IUnitsConvert refUnits  = null; // Units in which the data axis's are stored.
	protected AbstractConvert data2User = null;  // Converts between data and user units.
	protected AbstractConvert user2Data = null;  // Converts between user and data units.
	protected Linear1To1 data2Pixel = null;  // Converts data value to pixel location.
	protected Linear1To1 user2Pixel = null;  // Converts user value to pixel location.
	protected Linear1To1 pixel2Data = null;  // Converts pixel location to data value.
	
	/** Create an uninitialized display reference.
	 */
	public DisplayReference(){
		// Passing null picks the branch that sets up "Native" units with one identity converter.
		this( (IUnitsConvert) null );
	}
	
	/** Create a display reference with initial bounds.
	 */
	public DisplayReference(IUnitsConvert refUnits){

		this.refUnits = refUnits;
		
		// With reference units, the starting units, converters and dataEnd all come from refUnits.
		if( refUnits != null ){
			this.dataUnits = refUnits.getDataUnits();
			this.userUnits = refUnits.getDefUsrUnits();
			this.data2User = refUnits.getData2User();
			this.user2Data = refUnits.getUser2Data();
			this.dataEnd   = refUnits.getRefRange();
		}else{
			// Without reference units, data and user units are both "Native", and one Identity
			// instance serves both directions. dataEnd stays 0.
			String defDataUnits = "Native";
			AbstractConvert identity = new Identity(defDataUnits);
			this.dataUnits = defDataUnits;
			this.userUnits = defDataUnits;
			this.data2User = identity;
			this.user2Data = identity;
		}

		// dataOrigin always starts at 0. The display spans pixels 10 to 90 until bounds are set.
		this.dataOrigin  =  0;
		this.displayOrigin   = 10;
		this.displayEnd      = 90;		
		// The pixel converters start with slope 1 and offset 0. They stay that way until a setter
		// here rebuilds them through the subclass methods.
		this.data2Pixel = new Linear1To1(this.dataUnits, "Pxl");
		this.user2Pixel = new Linear1To1(this.userUnits, "Pxl");
		this.pixel2Data = new Linear1To1("Pxl", this.dataUnits);
	}
	/** toString.
	 */
	public String toString(){
		CStyleFormat cs = new CStyleFormat("%4.1f");
		StringBuffer sBuff = new StringBuffer();
		// displayAxisAlong indexes AxisConstants.longName, so it must be a valid index for that
		// array.
		sBuff.append( 
			AxisConstants.longName[displayAxisAlong] +" "+
			" Pxl ["+ cs.format(displayOrigin) +
			","+ cs.format(displayEnd) +"];  Data ["+
				cs.format(dataOrigin) +
			","+ cs.format(dataEnd) +"]\n" );		
		sBuff.append("   RefUnits: "+refUnits)	;
		return sBuff.toString();
	} // end toString().
	
	/** Clone.
	 */
	public Object clone(){
		try{
			// super.clone is shallow. Each converter is cloned below so the copy can be changed
			// without changing this object.
			DisplayReference dispRef = (DisplayReference)super.clone();
			if( null != refUnits ) 	dispRef.refUnits = (IUnitsConvert)  refUnits.clone();
			if( null != data2User )	dispRef.data2User = (AbstractConvert) data2User.clone();
			if( null != user2Data )	dispRef.user2Data = (AbstractConvert) user2Data.clone();
			if( null != data2Pixel )dispRef.data2Pixel = (Linear1To1) data2Pixel.clone();
			if( null != user2Pixel )dispRef.user2Pixel = (Linear1To1) user2Pixel.clone();
			if( null != pixel2Data )dispRef.pixel2Data = (Linear1To1) pixel2Data.clone();
			return dispRef;
		}catch(CloneNotSupportedException e){
		    // This class implements Cloneable, so this branch is not expected to run.
		    throw new InternalError();
		}
	}
		
	/** Set the range of the data in native x,y,z,... units.
	 */
	public void setDataBounds(double newOrigin, double newEnd){
		dataOrigin = newOrigin;
		dataEnd    = newEnd;
		// Any change to the data or display bounds rebuilds all three pixel converters.
		setData2Pixel();
		setUser2Pixel();
		setPixel2Data();
	}
	
	/** Set data origin to new origin.
	 */
	public void setDataOrigin(double value){
		dataOrigin = value;
		setData2Pixel();
		setUser2Pixel();
		setPixel2Data();
	}
	
	/** Get data origin.
	 */
	public double getDataOrigin(){
		return dataOrigin;
	}
	
	/** Get data end.
	 */
	public double getDataEnd(){
		return dataEnd;
	}
	
	/** Set data end to new data value.
	 */
	public void setDataEnd(double value){
		dataEnd = value;
		setData2Pixel();
		setUser2Pixel();
		setPixel2Data();
	}
	
	/** Set the range of the display in pixels.
	 */
	public void setDisplayBounds(double newOrigin, double newEnd){
		displayOrigin = newOrigin;
		displayEnd    = newEnd;
		setData2Pixel();
		setUser2Pixel();
		setPixel2Data();
	}
	
	/** Set display origin to new pixel value.
	 */
	public void setDisplayOrigin(double value){
		displayOrigin = value;
		setData2Pixel();
		setUser2Pixel();
		setPixel2Data();
	}
	
	/** Get display origin.
	 */
	public double getDisplayOrigin(){
		return displayOrigin;
	}
	
	/** Get display end.
	 */
	public double getDisplayEnd(){
		return displayEnd;
	}



	
	/** Set displayAxisAlong to new axis.
	 */
	public void setDisplayAxisAlong(int value){
		// Changing the axis also rebuilds the pixel converters.
		displayAxisAlong = value;
		setData2Pixel();
		setUser2Pixel();
		setPixel2Data();
	}

	/** Get axisFrom from the reference units.
	 */
	public int getAxisFrom(){
		// Throws NullPointerException when no reference units were given.
		return refUnits.getAxisFrom();
	}

	
	/** Get displayAxisAlong in terms of constants from AxisConstants.
	 */
	public int getDisplayAxisAlong(){
		return displayAxisAlong;
	}
	
	
	
	/** Set displayEnd pixel to a new value.
	 */
	public void setDisplayEnd(double value){
		displayEnd = value;
		setData2Pixel();
		setUser2Pixel();
		setPixel2Data();
	}

	
	/** Set units for data value.
	 */
	public void setRefUnits(IUnitsConvert value){
		// dataUnits and userUnits are kept unless the new refUnits has no converter between them,
		// in which case both are taken from the new refUnits. Converters are then looked up with
		// the held units, and unit converters are rebuilt before pixel converters.
		refUnits = value;
		if( value != null && dataUnits != null && userUnits != null &&
			( value.getConvert(dataUnits, userUnits) == null ||
			  value.getConvert(userUnits, dataUnits) == null ) ){
			dataUnits = value.getDataUnits();
			userUnits = value.getDefUsrUnits();
		}
		setData2User();
		setUser2Data();
		setData2Pixel();
		setUser2Pixel();
		setPixel2Data();
	}
	
	/** Get units for data value.
	 */
	public IUnitsConvert getRefUnits(){
		return refUnits;
	}

	
	/** Set units for user.
	 */
	public void setUserUnits(String value){
		// Only the converters that involve user units are rebuilt here.
		userUnits = value;
		setData2User();
		setUser2Data();
		setUser2Pixel();
	}
	
	/** Get units for user.
	 */
	public String getUserUnits(){
		return userUnits;
	}


	
	/** Set data to user up converter based on refUnits, dataUnits, and userUnits.
	 */
	private void setData2User(){
		// With no refUnits the current converter is kept, such as the identity set in the
		// constructor.
		if( refUnits == null || userUnits == null )return;
		
		data2User = refUnits.getConvert(dataUnits, userUnits);
		
		return;
	}
	
	
	
	/** Set user to data down converter based on refUnits, dataUnits and userUnits.
	 */
	private void setUser2Data(){
		if( refUnits == null || dataUnits == null )return;
		
		user2Data = refUnits.getConvert(userUnits, dataUnits);
		
		return;
	}

	/** Set data to pixel up converter based on bounds of data and display.
	 */
	protected abstract void setData2Pixel();
	
	/** Set user to pixel up converter based on bounds of data and display.
	 */
	protected abstract void setUser2Pixel();

	/** Set pixel to data down converter based on bounds of data and display.
	 */
	protected abstract void setPixel2Data();

	/** Get their data to user converter.
	 */
	public AbstractConvert getData2User(){
		return data2User;
	}
	
	
	/** Get their user to data converter.
	 */
	public AbstractConvert getUser2Data(){
		return user2Data;
	}

	
	
	/** Get their data to pixel converter.
	 */
	public AbstractConvert getData2Pixel(){
		return data2Pixel;
	}
	
	
	/** Get their user to pixel converter.
	 */
	public AbstractConvert getUser2Pixel(){
		return user2Pixel;
	}
	
	
	/** Get their pixel to data converter.
	 */
	public AbstractConvert getPixel2Data(){
		return pixel2Data;
	}
	
	/** Convert data value to user.
	 */
	public double valueData2User( double value ){
		return data2User.convertValue(value);
	}
	
	
	/** Convert user value to data.
	 */
	public double valueUser2Data( double value ){
		// User-to-data and user-to-pixel use the no-fold conversion, so user values are never
		// wrapped. Data-to-user uses convertValue, which a wrapping converter may fold.
		return user2Data.convertValueNoFold(value);
	}
	
	/** Convert data value to pixel.
	 */
	public double valueData2Pixel( double value ){
		return data2Pixel.convertValue(value);
	}
	
	
	/** Convert user value to pixel.
	 */
	public double valueUser2Pixel( double value ){
		return user2Pixel.convertValueNoFold(value);
	}
	
	/** Convert pixel value to data.
	 */
	public double valuePixel2Data( double value ){
		return pixel2Data.convertValue(value);
	}
	
	/** Convert pixel value to user.
	 */
	public double valuePixel2User( double value ){
		// Pixel to user goes through data units, so it picks up any wrapping that data2User does.
		double dataValue = pixel2Data.convertValue(value);
		
		return data2User.convertValue(dataValue);
	}
}
