package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.graphics.table.ExtremaIntensity;
import gov.nih.dgarrett.jecand.graphics.table.ExtremaPosition;
import gov.nih.dgarrett.jecand.matrix.ExtremaLocator;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.MissingAxisNameException;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* Locates the strip of extrema adjacent to an observed peak. The
* <code>adjacentLocator</code> is searched around the <code>observedPeak's</code>
* position on the <code>observedAxisName</code> axis. <P>
*
* When confirmation is used, every candidate found by the <code>adjacentLocator</code>
* is tested with a second (confirmation) search, centered on the candidate along the
* <code>stripAxisNames</code> axes and on the other extrema found by the
* <code>observedLocator</code> along the <code>observedAxisName</code> axis. Only the
* candidates whose confirmation search returns 1 or more extrema are added to this list.
* Without confirmation, all results of the <code>adjacentLocator</code> are added.
*/
public class SingleOffsetStripList extends ArrayList<ExtremaPoint> implements SeqStripList,
	Cloneable, WithDebugLevel{

/**
* Creates a copy of this <code>SingleOffsetStripList</code> using <code>Object</code>'s clone method.
* The elements in the <code>ArrayList</code> are not cloned (i.e., only the references to the elements are duplicated).
* The strip axis names, the locators, the value maps and the observed peak are cloned.
*
* @return the cloned <code>ArrayList</code>.
*/
@Override
public Object clone(){
	// super.clone shares every field. The arrays, locators, maps and peak are then copied, so
	// searches on the twin do not change this object's locators. The Double map values are
	// immutable, so sharing them is harmless.
	SingleOffsetStripList twin = (SingleOffsetStripList)super.clone();
	if (null != stripAxisNames)
	  {twin.stripAxisNames = stripAxisNames.clone();}
	if (null != observedLocator)
	  {twin.observedLocator = (ExtremaLocator)observedLocator.clone();}
	if (null != adjacentLocator)
	  {twin.adjacentLocator = (ExtremaLocator)adjacentLocator.clone();}
	if (null != ppmErrorMap)
	  {twin.ppmErrorMap = (HashMap)ppmErrorMap.clone();}
	if (null != minValueMap)
	  {twin.minValueMap = (HashMap)minValueMap.clone();}
	if (null != maxValueMap)
	  {twin.maxValueMap = (HashMap)maxValueMap.clone();}
	if (null != observedPeak)
	  {twin.observedPeak = (PeakPick)observedPeak.clone();}
	return twin;}
  
protected String observedAxisName = null;

protected String[] stripAxisNames = null;

protected ExtremaLocator observedLocator = null;

protected ExtremaLocator adjacentLocator = null;

protected boolean useConfirmation = true;

protected HashMap<String,Double> ppmErrorMap = new HashMap<String,Double>(5);

protected HashMap<String,Double> minValueMap = new HashMap<String,Double>(5);

protected HashMap<String,Double> maxValueMap = new HashMap<String,Double>(5);

protected PeakPick observedPeak = null;

protected String identKey = "Default";

protected int debugLevel = 0;

/**
* Copies the <code>ppmErrorMap</code>, <code>minValueMap</code> and <code>maxValueMap</code> values
* into the <code>locator</code>'s error ranges, minimum values and maximum values.
* If the <code>locator</code> is not defined, does nothing.
*
* @param locator an <code>ExtremaLocator</code>
*/
protected void updateLocatorLimits(ExtremaLocator locator){
	if (null == locator)
	  {return;}

	// Applies the stored limits to a locator supplied after they were put. Empty maps leave the
	// locator unchanged.
	Iterator iter = ppmErrorMap.keySet().iterator();
	while (iter.hasNext())
	  {
	  String axisName = (String)iter.next();
	  Double valueInPPM = ppmErrorMap.get(axisName);
	  locator.setErrorRange(axisName,valueInPPM);
	  }

	iter = minValueMap.keySet().iterator();
	while (iter.hasNext())
	  {
	  String axisName = (String)iter.next();
	  Double valueInPPM = minValueMap.get(axisName);
	  locator.setMinValue(axisName,valueInPPM);}

	iter = maxValueMap.keySet().iterator();
	while (iter.hasNext())
	  {
	  String axisName = (String)iter.next();
	  Double valueInPPM = maxValueMap.get(axisName);
	  locator.setMaxValue(axisName,valueInPPM);}
	}

  
/**
 * Converts a position in points to PPM on the named axis using the observedLocator's reference
 * parameters. Returns NaN when the axis name, the position, the observedLocator, its RefParams or
 * the converter is missing.
 */
protected double toPPM(String axisName, IData1D position){
	return toPPM(axisName, position, observedLocator);}

/**
 * Converts a position in points to PPM on the named axis using the given locator's reference
 * parameters. Returns NaN when any of them is missing.
 */
private double toPPM(String axisName, IData1D position, ExtremaLocator locator){
	if ( ( null == axisName ) || ( null == position ) || ( null == locator ) )
	  {return Double.NaN;}
	RefParams refParams = locator.getRefParams();
	if (null == refParams)
	  {return Double.NaN;}
	int axisID = refParams.getAxis(axisName);
	AbstractConvert data2User = refParams.getData2User(axisID);
	if (null == data2User)
	  {return Double.NaN;}
	return data2User.convertValue(position.doubleValue(axisID));}
  
/**
* Updates the ranges of the <code>observedLocator</code> on the <code>stripAxisNames</code> axes to be centered
* about the <code>observedPeak's</code> position.
*/
protected void updateObservedLocator(){
	if (debugLevel >= 40)
	  {
	  System.out.println("SingleOffsetStripList.updateObservedLocator:");
	  System.out.println("   stripAxisNames:    " + stripAxisNames);
	  }
	
	if (   ( null == observedLocator )
		|| ( null == stripAxisNames ) )
	  {return; }

	IData1D position = observedPeak.getPosition();
	 
	// Resets the ranges before re-centering on the strip axes for the current peak.
	observedLocator.initRanges();
	for (int i = 0; i < stripAxisNames.length; i++)
	  {
	  String axisName = stripAxisNames[i];
	  double valueInPPM = toPPM(axisName,position);
	  observedLocator.updateRangesByCenter(axisName,valueInPPM,true);}
	}
  
/**
* Sets the initial ranges of the confirmation <code>locator</code>. The <code>observedLocator's</code>
* results are searched for the extrema closest to the <code>observedPeak</code> that lies within the
* error range of the <code>observedAxisName</code> axis; the ranges on the <code>observedAxisName</code>
* axis are then centered around all the other extrema.
*
* @param locator an <code>ExtremaLocator</code>
* @throws MissingAxisNameException if the observed axis or its error range is unknown
*/
protected void initConfirmationRanges(ExtremaLocator locator){
	if (null == locator)
	  {return;}

	int observedAxisID = observedLocator.getAxis(observedAxisName);
	double[] observedPosition = observedPeak.getPosition().doubleValue();

	// update confirmationLocator on observed axisName
	locator.initRanges();
	// The observed axis starts with no range, so only the ranges centered in the loop below
	// restrict it.
	locator.clearRange(observedAxisName);
	
	// The locator has already been reset by initRanges and clearRange when either exception is
	// thrown, so the caller must not reuse it after a failure.
	if (-99 == observedAxisID)
	  {throw new MissingAxisNameException("Missing Axis Name: " + observedAxisName);}
	  
	double errorRange = getPpmErrorMap(observedAxisName);
 	if (Double.isNaN(errorRange))
	  {throw new MissingAxisNameException("ppmErrorMap Missing axisName " + observedAxisName);}
	
	// The error range is given in PPM, but positions are compared below in points, so it is
	// converted to a width in points on the observed axis first.
	double maxDeviation = observedLocator.widthToPoints(errorRange,observedAxisName);
	
  double distance = Double.MAX_VALUE;
  ExtremaPoint observedExtrema = null;
  Iterator iter = observedLocator.getResults().iterator();
	while (iter.hasNext())
	  {
		ExtremaPoint test = (ExtremaPoint)iter.next();
		//compare distance
		IData1D testPosition = test.getPosition();
		// observed is in points, not PPM;
		double deviation = Math.abs(testPosition.doubleValue(observedAxisID) - observedPosition[observedAxisID]);
		// Written as a negated test so a NaN deviation is skipped as well. If no extremum lies
		// within the error range, observedExtrema stays null and every extremum becomes a
		// confirmation center below.
		if (!(deviation <= maxDeviation))
		  {continue;}
		
		double testDistance = test.distance(observedPosition);
		// Strict less-than keeps the first of equally distant extrema. Distance uses the full
		// position, not just the observed axis.
		if (testDistance < distance)
		  {
		  observedExtrema = test;
		  distance = testDistance;
		  }
		}
  if (debugLevel >= 40)
	  {
	  System.out.println("SingleOffsetStripList.initConfirmationRanges");
	  System.out.println("   observedAxisName: " + observedAxisName);
	  System.out.println("   errorRange (PPM): " + errorRange);
	  System.out.println("   errorRange (Pts): " + maxDeviation);
	  }  

	
	// for all extrema in observedLocator other than the one closest to observedPeak
  iter = observedLocator.getResults().iterator();
	while (iter.hasNext())
	  {
		ExtremaPoint test = (ExtremaPoint)iter.next();
		// Skipping the extremum matched to the observed peak keeps the peak itself from serving as
		// its own confirmation.
		if (test == observedExtrema)
	    {continue;}
		IData1D position = test.getPosition();
		if (debugLevel >= 40)
	    {
	    double observed = position.doubleValue(observedAxisID);
	    System.out.println("   observed (Pts):   " + observed);
	    }  
	    double valueInPPM = toPPM(observedAxisName,position);
		// Passed false for each remaining extremum, unlike the true used on the strip axes, so
		// that the observed-axis ranges follow all the other extrema.
		locator.updateRangesByCenter(observedAxisName,valueInPPM,false);
		}
	}

/**
* Centers the ranges of the confirmation <code>locator</code> on the <code>stripAxisNames</code> axes
* about the <code>position</code>, keeping the ranges already set on the other axes.
*
* @param position an <code>IData1D</code>
* @param locator an <code>ExtremaLocator</code>
*/
protected void updateConfirmationRanges(IData1D position, ExtremaLocator locator){
	// Only the strip axes are re-centered on the candidate; ranges already set on the observed
	// axis are kept.
	if (   ( null == locator )
	    || ( null == stripAxisNames )
	    || ( null == position ) )
	  {return;}

	for (int i = 0; i < stripAxisNames.length; i++)
	  {
	  String axisName = stripAxisNames[i];
	  double valueInPPM = toPPM(axisName,position,locator);
	  locator.updateRangesByCenter(axisName,valueInPPM,true);}
	}
  
/**
* Searches the <code>adjacentLocator</code> around the <code>observedPeak's</code> position on the
* <code>observedAxisName</code> axis and adds the found extrema to this list. When confirmation is
* used, only the extrema whose confirmation search finds 1 or more extrema are added.
*/
protected void findStrip(){
	if (debugLevel >= 30)
	  {
	  System.out.println("SingleOffsetStripList.findStrip():");
	  System.out.println("   identKey:                " + identKey);
	  System.out.println("   observedPeak:            " + observedPeak);
	  System.out.println("      projectName:          " + observedPeak.getProjectName());
	  System.out.println("   observedLocator:  " + observedLocator);
	  System.out.println("   adjacentLocator:  " + adjacentLocator);
	  System.out.println("   maxErrorMap by axisName");
	  Iterator iter = ppmErrorMap.keySet().iterator();
	  while (iter.hasNext())
		  {
	    String axisName = (String)iter.next();
	    System.out.println("   " + axisName + "   " + getPpmErrorMap(axisName));
		  }
	  }
	// With no peak or no adjacentLocator nothing is searched, so after updateResults the list
	// stays empty.
	if (   ( null == observedPeak )
    || ( null == adjacentLocator ) )
	  {return;}
	 
	// set error ranges
  if (debugLevel >= 30)
    {
    System.out.println();
    System.out.println("**** Checking adjacentLocator ****");
    }

	// Ranges are reset before centering, so ranges from a previous observed peak do not carry
	// over. Without an observedLocator, the adjacentLocator's reference converts the peak position.
	adjacentLocator.initRanges();
	double valueInPPM = toPPM(observedAxisName,observedPeak.getPosition(),
		(null == observedLocator) ? adjacentLocator : observedLocator);
	adjacentLocator.updateRangesByCenter(observedAxisName,valueInPPM,true);
	adjacentLocator.findExtrema();
	
	if (   ( null != observedLocator )
	    && useConfirmation )
	  {
	
  if (debugLevel >= 30)
    {
    System.out.println();
    System.out.println("**** Checking observedLocator ****");
    }

	 updateObservedLocator();
   observedLocator.findExtrema();
	 if (debugLevel >= 30)
	   {
	   System.out.println("   useConfirmation:        " + useConfirmation);
	   System.out.println("   observed Extrema size: " + observedLocator.getResultsSize());
	   System.out.println("   adjacent Extrema size: " + adjacentLocator.getResultsSize());
	   }
	   
	 // The confirmation search runs on a clone, so the adjacentLocator results being iterated
	 // below stay unchanged, while the clone keeps its limits.
	 ExtremaLocator confirmationLocator = (ExtremaLocator)adjacentLocator.clone();
   // Observed-axis ranges are set once here; each candidate then only re-centers the strip axes.
   initConfirmationRanges(confirmationLocator);
   
   Iterator iter = adjacentLocator.getResults().iterator();

   while (iter.hasNext())
    {
    ExtremaPoint extrema = (ExtremaPoint)iter.next();
    updateConfirmationRanges(extrema.getPosition(),confirmationLocator);

    if (debugLevel >= 60)
      {
      System.out.println();
      System.out.println("**** Checking confirmationLocator ****");
      System.out.println("   On Slice:  " + Math.round(extrema.getPosition().doubleValue(2) + 1));
      System.out.println("   Intensity: " + extrema.getIntensity());
      }
    confirmationLocator.findExtrema();
    if (debugLevel >= 60)
      {
	    System.out.println("   confirmation Results size: " + confirmationLocator.getResultsSize());
      System.out.println("   Confirming Extrema:");
      ExtremaPosition position = new ExtremaPosition();
      position.putRefParams(confirmationLocator.getProjectName(),confirmationLocator.getRefParams());
      ExtremaIntensity intens = new ExtremaIntensity();
      Iterator iter2 = confirmationLocator.getResults().iterator();
      while (iter2.hasNext())
         {
         ExtremaPoint confirm = (ExtremaPoint)iter2.next();
         System.out.print("  " + Math.round(extrema.getPosition().doubleValue(2) + 1));
         int dimCount = confirm.getPosition().getDataSize();
         for (int axis = 0; axis < dimCount; axis++)
           {
           position.setAxis(axis);
           System.out.print(position.getValue(confirm));
           if (axis + 1 < dimCount)
             {System.out.print("  ");}
           }
         System.out.println("  " + intens.getValue(confirm));
         }
     }

		// A candidate is kept only when its confirmation search finds at least one extremum.
		if (confirmationLocator.getResultsSize() >= 1)
			{add(extrema);}
    }
		
	  	
	 if (debugLevel >= 30)
	   {System.out.println("   size(): " + size());}
		return;
		}
		
	else
	  {
	  // if not using confirmation
	  if (debugLevel >= 30)
	    {
	    System.out.println("   useConfirmation:   " + useConfirmation);
	    System.out.println("   results Size:      " + adjacentLocator.getResultsSize());
	    }
	    
	  // Without confirmation, or with no observedLocator, every adjacent extremum is added
	  // unfiltered.
	  addAll(adjacentLocator.getResults().values());
	  return;
	  }
	}

/**
* Clears this list and searches the strip again.
*/
@Override
public void updateResults(){
	// Clearing first keeps a repeated search from adding the same extrema twice.
	clear();
	findStrip();}

/**
* sets the name of the Observed Peak Axis
*
* @param value a <code>String</code>
*/
@Override
public void setObservedAxisName(String value){
	observedAxisName = value;}

@Override
public String getObservedAxisName(){
	return observedAxisName;}

/**
* sets the name(s) of the strip's axes.
*
* @param value a <code>String[]</code>
*/
@Override
public void setStripAxisName(String[] value){
	// value must not be null. The array is copied so later changes by the caller do not affect
	// this list.
	stripAxisNames = value.clone();}
	
@Override
public String[] getStripAxisName(){
	if (null == stripAxisNames)
	  {return null;}
	// Returns a copy so callers cannot change the stored names.
	return stripAxisNames.clone();}
	
@Override
public void setObservedLocator(ExtremaLocator value) {
  observedLocator = value;
  // Limits put before the locator was set are applied to it here.
  updateLocatorLimits(observedLocator);}
  
@Override
public ExtremaLocator getObservedLocator() {
  return observedLocator;}
  
/**
* sets the Locator for finding the adjacent strip peaks.
*
* @param value an <code>ExtremaLocator</code>
*/
@Override
public void setSeqStripLocator(ExtremaLocator value){
	adjacentLocator = value;
	// Limits put before the locator was set are applied to it here.
	updateLocatorLimits(adjacentLocator);}
  
/**
* returns the Locator for finding the adjacent strip peaks.
*
* @return an <code>ExtremaLocator</code>
*/
@Override
public ExtremaLocator getSeqStripLocator(){
  return adjacentLocator;}

/**
* sets whether peaks nearby in the observedAxisName axis should be used to confirm a putative strip peak.
*
* @param value a <code>boolean</code>
*/
public void setUseConfirmation(boolean value){
	// Takes effect on the next updateResults; the current contents are not recomputed.
	useConfirmation = value;
	}
	
public void setUseConfirmation(Boolean value){
  // value must not be null.
  setUseConfirmation(value.booleanValue());}
	
public boolean isUseConfirmation(){
	return useConfirmation;}

@Override
public void clearPpmErrorMap() {
  ppmErrorMap.clear();}

public void putPpmErrorMap(String key, Double value) {
  // A null value is ignored, so the existing entry is kept.
  if (null != value)
    {putPpmErrorMap(key, value.doubleValue());}}
	
@Override
public void putPpmErrorMap(String key, double value) {
  if (debugLevel >= 30)
	  {
	  System.out.println("SingleOffsetStripList.putPpmErrorMap");
	  System.out.println("   key        " + key);
	  System.out.println("   value      " + value);
	  }
  if (null != key) {
    // Stored so later locators get the value too, and pushed at once to the locators already set.
    // A null key is ignored.
    ppmErrorMap.put(key, new Double(value));
    if (null != observedLocator) {
      observedLocator.setErrorRange(key, value);}
    if (null != adjacentLocator) {
      adjacentLocator.setErrorRange(key, value);}}}

@Override
public double getPpmErrorMap(String key) {
	if ( ( null != key )
		&& ppmErrorMap.containsKey(key) )
    {return ppmErrorMap.get(key).doubleValue();}
  // NaN marks a missing axis; initConfirmationRanges depends on this.
  return Double.NaN;}

public Map getMinValueMap() {
  // Returns the live map. Entries changed through it reach a locator only when updateLocatorLimits
  // later runs for that locator.
  return minValueMap;}

public void clearMinValueMap() {
  minValueMap.clear();}

public void putMinValueMap(String key, double value) {
  if (null != key) {
    // A null key is ignored. Otherwise the value is stored and pushed to both locators that are
    // set.
    minValueMap.put(key, new Double(value));
    if (null != observedLocator) {
      observedLocator.setMinValue(key, value);}
    if (null != adjacentLocator) {
      adjacentLocator.setMinValue(key, value);}
    if (debugLevel >= 20)
	    {
	    System.out.println("SingleOffsetStripList.putMinValueMap");
	    System.out.println("   key:   " + key);
	    System.out.println("   value: " + value);
	    }
	  }}

public double getMinValueMap(String key) {
	if ( ( null != key )
		&& minValueMap.containsKey(key) )
    {return minValueMap.get(key).doubleValue();}
  return Double.NaN;}

public Map getMaxValueMap() {
  // Returns the live map. Entries changed through it reach a locator only when updateLocatorLimits
  // later runs for that locator.
  return maxValueMap;}

public void clearMaxValueMap() {
  maxValueMap.clear();}

public void putMaxValueMap(String key, double value) {
  if (null != key) {
    // A null key is ignored. Otherwise the value is stored and pushed to both locators that are
    // set.
    maxValueMap.put(key, new Double(value));
    if (null != observedLocator) {
      observedLocator.setMaxValue(key, value);}
    if (null != adjacentLocator) {
      adjacentLocator.setMaxValue(key, value);}}}

public double getMaxValueMap(String key) {
	if ( ( null != key )
		&& maxValueMap.containsKey(key) )
    {return maxValueMap.get(key).doubleValue();}
  return Double.NaN;}

/**
* Sets the Observed Peak against which the strip is being tested and,
* if it is not null, updates the results.
*
* @param value a <code>PeakPick</code>
*/
@Override
public void setObservedPeak(PeakPick value)
  {
  observedPeak = value;
  // A null peak skips the search and leaves the previous results in the list.
  if (null == value)
    {return;}
  updateResults();}

/**
* Returns the Observed Peak against which the strip is being tested. 
*
* @return a <code>PeakPick</code>
*/
@Override
public PeakPick getObservedPeak()
  {return observedPeak;}

@Override
public int getDebugLevel(){
  return debugLevel;}
  
@Override
public void setDebugLevel(int value){
	debugLevel = value;}

@Override
public void setIdentKey(String value) {
	identKey = value;}

@Override
public String getIdentKey() {
	return identKey;}

}
