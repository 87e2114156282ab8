package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;

/**
 * A formatter that displays number values with printf style formats
 * and translates back and forth between ppm values and data slice
 * numbers.  Residue and spin system identifiers in the user text are
 * passed to a <code>ResidueJumpSpinner</code> supplied by the user.
 */

public class FrequencySliceFormatter
	extends JFormattedTextField.AbstractFormatter
	implements AxisConstants {
	protected RefParams refParams = null;
	/**
	 * -99 means "no axis set". isBadAxisID accepts it, and FrequencySliceSpinner.setModelStepSize
	 * skips it.
	 */
	protected int axisID = -99;
	protected String axisName = null;
	protected ResidueJumpSpinner residueJumpSpinner = null;
	
	/**
	 * Used to format the ppm value for display.
	 */
	protected CStyleFormat ppmFormat = new CStyleFormat("%6.2f");
	/**
	 * Formats the slice number shown in parentheses.
	 */
	protected CStyleFormat sliceFormat = new CStyleFormat("%d");
	/**
	 * If true, the slice number is appended to the ppm value,
	 * formatted like "6.23(25)".
	 */
	protected boolean showSlice = true;
	/**
	 * The PPM value, or initial guess at PPM value,
	 * stored with high precision and used for round
	 * trip formatting.
	 */
	protected double ppmValue = 0.;
	/**
	 * The slice, or best known estimate of index into
	 * the data slice array, at least 1, in units of points.
	 */
	protected long sliceValue = 0;
	
	/**
	 * Each is* test leaves its matcher here. stringToValue calls matcher.end() right after a test
	 * returns true, so no other test may run in between.
	 */
	protected Matcher matcher = null;
	/** Matches a ppm value */
	public static Pattern ppmPattern = Pattern.compile( "\\s*[+-]?[.0-9]+" );
	/** Matches a slice number */
	public static Pattern slicePattern = Pattern.compile( "[0-9]+" );
	/** Matches a spin system signature */
	public static Pattern spinSystemPattern = Pattern.compile( "#[0-9]+" );
	/** Matches a residue signature */
	public static Pattern resIDPattern = Pattern.compile( "[a-zA-Z][0-9]+" );
	/** Matches a peak ID signature */
	public static Pattern pkIDPattern = Pattern.compile( "`[0-9]+" );

	//------------------------------------------------------------------
	// PATTERN MATCHING
	//------------------------------------------------------------------
	public boolean isPPM(String userText) {
		matcher = ppmPattern.matcher(userText);
		
		// Text is ppm when it starts with a number and either contains a period anywhere or ends
		// in p, P, ppm or PPM. "6.23(25)" gives ppm 6.23, "25p" gives ppm 25, and "25" is not ppm.
		boolean hasPeriod = -1 != userText.indexOf(".");
		if ((matcher.lookingAt()) &&
			 (hasPeriod ||
			  userText.endsWith("p") ||
			  userText.endsWith("P") ||
			  userText.endsWith("ppm") ||
			  userText.endsWith("PPM"))){
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isSlice(String userText) {
		// A slice number is plain leading digits, and only counts when the text is not ppm.
		return isSlice(userText, !isPPM(userText));
	}
	
	public boolean isSlice(String userText, boolean isNotPPM) {
		matcher = slicePattern.matcher(userText);
		if (isNotPPM && matcher.lookingAt()){
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isSpinSystem(String userText) {
		matcher = spinSystemPattern.matcher(userText);
		if (matcher.lookingAt()){
			return true;
		}
		else {
			return false;
		}
	}	

	public boolean isResID(String userText) {
		matcher = resIDPattern.matcher(userText);
		if (matcher.lookingAt()){
			return true;
		}
		else {
			return false;
		}
	}	

	//------------------------------------------------------------------
	// TRANSLATION
	//------------------------------------------------------------------
	/**
	 * Set sliceValue to the slice nearest userPPM and
	 * ppmValue to the ppm of that slice.
	 */
	protected void setSlicePPM(double userPPM){
		AbstractConvert user2Data = refParams.getUser2Data(axisID);
		// Slices are 1-based, while the converters use 0-based data indices. For example, a data
		// index of 24.6 rounds to 25, giving slice 26. The ppm is then recomputed from index 25,
		// so ppmValue is snapped to that slice.
		sliceValue = 1 + Math.round(user2Data.convertValue(userPPM));
		AbstractConvert data2user = refParams.getData2User(axisID);
		ppmValue = data2user.convertValue(sliceValue-1);
	}
	
	/**
	 * Format value with the ppm format and, if showSlice is set,
	 * the slice format.
	 * The <code>value</code> must be a <code>Double</code>,
	 * <code>Float</code>, <code>Long</code> or <code>Integer</code>.
	 */
	public String valueToString(Object value) {
		// Gives null when there is no value or no refParams.
		if ((null == value) || (null == refParams)) {
			return null;
		}
		if ((value instanceof Double) || (value instanceof Float)) {
			if (value instanceof Double)
				setSlicePPM(((Double)value).doubleValue());
			else
				setSlicePPM(((Float)value).doubleValue());
		}
		else if ((value instanceof Integer) || (value instanceof Long)) {
			// An integer value is a slice number. It is converted to ppm, then passed through
			// setSlicePPM so sliceValue and ppmValue agree.
			long slice = 0;
			if (value instanceof Long) slice = ((Long)value).longValue();
			else slice = ((Integer)value).longValue();
			AbstractConvert data2user = refParams.getData2User(axisID);
			double ppm = data2user.convertValue(slice-1);
			setSlicePPM(ppm);
		}
		else {
			throw new IllegalArgumentException("value must be Double or Integer");
		}
		
		String newText = null;
		// With the default formats the text looks like "6.23(25)". That text parses back as ppm
		// 6.23 because it contains a period.
		if (showSlice) {
			newText = new String(ppmFormat.format(ppmValue) +
								 "(" + sliceFormat.format(sliceValue) +
								 ")");
		}
		else {
			newText = new String(ppmFormat.format(ppmValue));
		}
		
		return newText;
	}
	
	/**
	 * Converts text holding a ppm value or a slice number into
	 * a ppm value; residue and spin system identifiers are passed
	 * to the residueJumpSpinner and give null.
	 */
	public Object stringToValue(String text) throws ParseException {
		if (null == text) return null;
		String textValue = null;
		Object newValue = null;
		
		// The ppm test must come first because "25.0" also starts with digits. isSlice(text, true)
		// skips repeating that test.
		if (isPPM(text)) {
			textValue = text.substring(0, matcher.end());
			double userPPM = Double.valueOf(textValue).doubleValue();
			setSlicePPM(userPPM);
			newValue = new Double(ppmValue);
		}
		else if (isSlice(text, true)) {
			textValue = text.substring(0, matcher.end());
			// The typed slice is used as given, with no rounding or range check.
			sliceValue = Long.valueOf(textValue).longValue();
			AbstractConvert data2user = refParams.getData2User(axisID);
			ppmValue = data2user.convertValue(sliceValue-1);
			newValue = new Double(ppmValue);
		}
		else if (isResID(text)) {
			// A letter followed by digits, such as "A25", is a residue ID. Only the matched prefix
			// is passed on, and the result stays null.
			textValue = text.substring(0, matcher.end());
			
			if (null != residueJumpSpinner){
				residueJumpSpinner.setInputText(textValue);
			}
			else {
				// residueJumpSpinner property not set
				System.out.println("FrequencySliceFormatter.propertyChange:");
				System.out.println("   Missing property: residueJumpSpinner");
				System.out.println("   Can Not process a Residue ID Jump");
				System.out.println("   inputText: " + text);
			}
		}
		else if (isSpinSystem(text)) {
			// A "#" followed by digits, such as "#12", is a spin system.
			textValue = text.substring(0, matcher.end());
			
			if (null != residueJumpSpinner){
				residueJumpSpinner.setInputText(textValue);
			}
			else {
				// residueJumpSpinner property not set
				System.out.println("FrequencySliceFormatter.propertyChange:");
				System.out.println("   Missing property: residueJumpSpinner");
				System.out.println("   Can Not process a Residue ID Jump");
				System.out.println("   inputText: " + text);
			}
		}
		
		// The result is null for residue or spin system text and for text that matches no pattern.
		// It is a Double for ppm or slice text.
		return newValue;
	}

	public double getPPMValue(){
		return ppmValue ;
	}
	public long getSliceValue(){
		return sliceValue ;
	}
	
	//------------------------------------------------------------------
	// java beans stuff
	//------------------------------------------------------------------
	protected boolean isBadAxisID(){
		// Bad means negative but not -99, or, once refParams is known, not below its dimension
		// count.
		if (((axisID != -99) &&
			 (axisID < 0)) ||
			((null != refParams) &&
			 (axisID >= refParams.getDimCount()))) return true;
		return false;
	}
	
	public void setRefParams(RefParams value){
		refParams = value;
		if ((null != axisName)&&(null != refParams)){
			// The name is resolved whenever both refParams and axisName are set, so the two
			// setters may be called in either order.
			axisID = refParams.getAxis(axisName);
			if (isBadAxisID()) {
				throw new IllegalStateException("axisName not in RefParams: " + axisName);
			}
		}
	}
	public RefParams getRefParams(){
		return refParams;
	}
	
	public void setAxisID(int value){
		axisID = value;
		// Without refParams, only negative IDs other than -99 are rejected.
		if (isBadAxisID()) {
			throw new IllegalStateException("axisID out of range: " + axisID);
		}
	}
	public int getAxisID(){
		return axisID;
	}
	
	public void setAxisName(String value){
		axisName = value;
		if ((null != axisName)&&(null != refParams)){
			axisID = refParams.getAxis(axisName);
			if (isBadAxisID()) {
				throw new IllegalStateException("axisName not in RefParams: " + axisName);
			}
		}
	}
	public String getAxisName(){
		return axisName;
	}
	
	
	/*
	 * If this property is set, then residue and spin system identifiers
	 * found in the user text are passed to the
	 * <code>ResidueJumpSpinner</code>.
	 */
	public void setResidueJumpSpinner(ResidueJumpSpinner value){
		residueJumpSpinner = value;
	}
	public ResidueJumpSpinner getResidueJumpSpinner(){
		return residueJumpSpinner;
	}

	public void setPpmFormat(String value){
		ppmFormat = new CStyleFormat(value);
	}
	public String getPpmFormat(){
		return ppmFormat.toString();
	}
	
	public void setSliceFormat(String value){
		sliceFormat = new CStyleFormat(value);
	}
	public String getSliceFormat(){
		return sliceFormat.toString();
	}
	
	public void setShowSlice(boolean value){
		showSlice = value;
	}
	public boolean isShowSlice(){
		return showSlice;
	}
}
