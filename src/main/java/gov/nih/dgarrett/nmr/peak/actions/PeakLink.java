package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.actions.AbstractChainableAction;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.PointOnDisplay;
import gov.nih.dgarrett.jecand.graphics.VectorOnDisplay;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaSelectByWidth;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.matrix.IMatrixElements;
import gov.nih.dgarrett.jecand.matrix.OptimizedPoint;
import gov.nih.dgarrett.jecand.matrix.SurroundingElements;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.strips.StripElement;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.graphics.MovePeakBuffer;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.event.PeakPickEvent;
import gov.nih.dgarrett.nmr.peak.event.PeakPickListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 Implements the AbstractChainableAction for moving between a current user selected 
 position and a data position.
 <br>
 This class builds on AbstractChainableAction to provide common functionality for adding,
 and moving peak positions. It works with the SurroundingElements class to provide access
 to the current data matrix. Refinement of positions is done within this data matrix.
 <br>
 Prior to using PeakLink, the setSurroundingElements() method must be called with a 
 SurroundingElements object.
 <br>
 When getting a chain update, the <code>extractStateData()</code> method is called. 
 <code>extractStateData()</code> returns one of the following, or null
 <ul>
 	<li> <code>gov.nih.dgarrett.jecand.graphics.PointOnDisplay</code>
 	<li> <code>gov.nih.dgarrett.jecand.graphics.VectorOnDisplay</code>
 </ul>
 <br>
 Upon instantiation, a default <code>gov.nih.dgarrett.jecand.matrix.ExtremaSelectByWidth</code>
 is created. This object defines the region in which peak picks will be located in 
 N-dimensional space.
 <br>
 <hr>
 Accepts:
 <ul>
 	<li> VectorOnDisplay
 	<ul>
 	  <li> Creates a PointOnDisplay object from a clone of the VectorOnDisplay origin at 
 	  the user position of the vector at the fraction offset.
 	</ul>
 	<li> PointOnDisplay
 	<ul>
 	  <li> Uses the passed in PointOnDisplay object. If propogateOptimizedPosition is set,
 	  it is updated with the optimized position.
 	</ul>
 </ul>
 <hr>
 Use:
 <ul>
	<li> Generates a PeakPickEvent with a PeakPick object for listeners.
	<li> In order for this class to work, it needs a SurroundingElements object. This 
	contains a set of actual matrix data to look at.
	<li> This object does not cause the point to be drawn, it will only update 
	the PointOnDisplay object supplied.
</ul>
@see PeakPick
@see PeakPickEvent
*/
public class PeakLink 
	extends AbstractChainableAction 
	implements ChainableAction, Cloneable, AxisConstants
{	
	/** Parameters and objects used for optimization */
	protected OptimizedPoint refine = null;
	/**
	 Defines the location in the matrix of the currently selected plane.
	 Used to check that a user position is within the contoured range.
	*/
	protected ContourPlaneSelect contourSelector = null;
	
	/**
	 * Passed to the point and vector when reading their user positions.
	 */
	protected ImageView imageView = null;  
	protected String projectName = null;
	
	protected MovePeakBuffer movePeakBuffer = null; 
	
	/**
	 Takes a fraction offset from start, 0.0 to end, 1.0. Defines an offset fraction
	 along the line of the vector. This can be used to adjust position between ends of a
	 vector before a location search.
	*/
	protected double fractionOffset = 0.0;
	
	/** Single matrix to attach all elements that need a matrix */
	protected SurroundingElements surroundingElements = null;
	/** Single matrix dimension count to attach anything that needs dimension count */
	protected int dimCount = 0;
	
	/**
	 Location of position in the displayed image. In data units.
	*/
	protected double[] dataPosition = null;
	
	/** Location of the point being looked at. Image position in user units */
	protected PointOnDisplay pointOnDisplay = null;
	/**
	 * When true, point events get their PointOnDisplay moved to the optimized data position.
	 */
	protected boolean propogateOptimizedPosition = false;
	
	/** Data intensity at the data position in the actual data matrix. */
	protected double intensity = 0.0;
	
	/**
	 * Negative means unset; the contour minimum threshold is then used during refinement.
	 */
	protected double threshold = -1.0;
	protected ContourParams contourParams = null;
	
	/** 
	 Defines an 2D/3D/4D mask through the matrix from which to look for peaks in.
	 This is an extrema server, so uses ExtremaMap as a return object.
	*/
	protected ExtremaServer peakServer = null;
	/** 
	 Selection used to look for peaks near a position based on a width test. 
	 That is the width of the area to look in, in points.
	*/
	protected ExtremaSelectByWidth excludeWidth = new ExtremaSelectByWidth();
	/** Default search exclusion width in points */
	protected double defExcludeWidthInPoints = 0.50;

	protected ArrayList<PeakPickListener> listeners = new ArrayList<PeakPickListener>();

	//Constructors:
	public PeakLink( )
	{
		super( );
		// excludeWidth starts with empty width and center data until setSurroundingElements()
		// sizes the width.
		excludeWidth.setPositionWidth( new DoubleData1D() );
		excludeWidth.setPositionCenter( new DoubleData1D() );
	}
	
	public PeakLink( ActionChain destinations ) 
	{
		super( destinations );
		excludeWidth.setPositionWidth( new DoubleData1D() );
		excludeWidth.setPositionCenter( new DoubleData1D() );
	}
	
	public PeakLink( String name ) 
	{
		super( name );
		excludeWidth.setPositionWidth( new DoubleData1D() );
		excludeWidth.setPositionCenter( new DoubleData1D() );
	}
	
	public PeakLink( String name, ActionChain destinations ) 
	{
		super( name, destinations );
		excludeWidth.setPositionWidth( new DoubleData1D() );
		excludeWidth.setPositionCenter( new DoubleData1D() );
	}
	
	/**
	 Set the default exclusion width, defExcludeWidthInPoints, for each of the dimCount 
	 dimensions.
	 @param refParams
	*/
	protected void updateExcludeWidth( RefParams refParams )
	{
		if( debugLevel >= 30 )
			System.out.println( "PeakLink.updateExcludeWidth:  " );
		
		// Example: dimCount 3 gives a search width of {0.5, 0.5, 0.5} points. refParams is not
		// read here.
		double[] width = new double[ dimCount ];
		for( int i = 0; i < dimCount; i++ )
		{
			width[i] = defExcludeWidthInPoints;
			if( debugLevel >= 30 )
				System.out.println( "   width[" + i + "]= " + width[i] );
		}
		excludeWidth.setPositionWidth( width );
		
		if( debugLevel >= 30 )
			System.out.println( "   excludeWidth= " + excludeWidth );
	}
	
	/**
	 Returns the event source if it is a PointOnDisplay or a VectorOnDisplay. 
	 Otherwise, or if the event is null, returns null.
	*/
	@Override
	public Object extractStateData( ActionEvent ae )
	{
		if( debugLevel >= 10 )
			System.out.println( "PeakLink.extractStateData:   At Top" );
		
		if( null == ae )
			return null;
		
		Object obj = ((null == ae) ? null : ae.getSource() );

		if( obj instanceof gov.nih.dgarrett.jecand.graphics.PointOnDisplay )
			return( (PointOnDisplay) obj );
		
		if( obj instanceof gov.nih.dgarrett.jecand.graphics.VectorOnDisplay )
			return( (VectorOnDisplay) obj );
		
		return( null );
	}
	
	protected void peaksFoundDebug( ExtremaMap peaksFound, ExtremaSelectByWidth maxWidth )
	{
		System.out.println( "PeakLink.peaksFoundDebug: peaksFound.size(): " + peaksFound.size() );
		System.out.println( "   maxWidth: " + maxWidth );

		if( peaksFound.size() > 0 )
		{
			Object firstKey = peaksFound.firstKey();
			// Values in the ExtremaMap are cast to PeakPick.
			PeakPick peakPick = (PeakPick) peaksFound.get( firstKey );
			System.out.println( "   First PeakID is: " + peakPick.getID() + "  With Position: " );
			System.out.print( "      { ");
			IData1D pos = peakPick.getPosition();
			for( int i = 0; i < dimCount; i++ )
				{
					System.out.print( pos.doubleValue( i ) );
					if( (i+1) < dimCount )
						System.out.print( ", ");
				}
			System.out.println( " }" );
		}
	}
	
	/**
	 Looks for the nearest peak to the location. If one is found, returns it. 
	 Else returns null.
	 
	 @param optimalPos is used to define center of the search area
	 @return a PeakPick that represents the nearest peak. If none are found, null.
	*/
	protected PeakPick locateNearestPeak( double[] optimalPos )
	{
		return( locateNearestPeak( optimalPos, excludeWidth ) );
	}
	
	protected PeakPick locateNearestPeak( double[] optimalPos, ExtremaSelectByWidth maxWidth )
	{
		// This sets the center on the passed selector itself, so the shared excludeWidth keeps the
		// last searched center.
		maxWidth.setPositionCenter( optimalPos );
		
		// peakServer must be set before this is called.
		ExtremaMap peaksFound = peakServer.getData( maxWidth ); 

		if( debugLevel >= 10 )
			peaksFoundDebug( peaksFound, maxWidth );
		
		if( peaksFound.isEmpty() )
			//No peak found at location, then done
			return( null );

		//Find nearest point to optimalPos
		double nearestDistance = Double.MAX_VALUE;
		PeakPick nearestPeak = null;
		PeakPick peak = null;
		Iterator iter = peaksFound.values().iterator();
		while( iter.hasNext() )
		{
			double distance = 0.0;
			peak = (PeakPick) iter.next();
			IData1D pos = peak.getPosition();
			//Distance  = sum( i, (optimalPos_i - peakCenter_i)^2 )
			for( int axis = 0; axis < dimCount; axis++ )
			{
				double delta = optimalPos[axis] - pos.doubleValue( axis );
				distance += delta * delta;
			}
			if( distance < nearestDistance )
			{
				nearestDistance = distance;
				nearestPeak = peak;
			}
		}
		return( nearestPeak );
	}

	/**
	 Assumes that what is in surroundingElements corresponds to this display position.
	 From user position, the data position is updated. This does not update the point 
	 on display.
	 
	 The data position is optimized if Refine object is valid. If the optimized intensity
	 is below threshold, dataPosition is set to null.
	 
	 @param userPosition represents the location in user units to optimize with.
	 @param axisName is an array of strings that correspond to what each element in userPosition means
	*/
	public void updatePosition( double[] userPosition, String[] axisName )
	{
		if( debugLevel >= 30 )
		{
			System.out.println( "PeakLink.updatePosition: " );
			System.out.println( String.format( "   %6s  %8s", "Axis", "userPosition" ) );
			for( int i = 0; i < axisName.length; i++ )
			{
					System.out.println( String.format( "   %6s  %8.2f", axisName[i], userPosition[i] ) );
			}
		}
		
		// Reset first so every early return leaves no position and zero intensity from an earlier
		// call.
		dataPosition = null;
		intensity = 0.0;
		if( (null == userPosition) || (null == axisName) || (userPosition.length != axisName.length) )
			return;
		
		
		if( debugLevel >= 80 )
		{
			System.out.println( "   surroundingElements is: " + surroundingElements );
			System.out.println( "   contourSelector is " + contourSelector );
		}

		if( (null == surroundingElements) || (null == contourSelector ) )
			return;

		RefParams refParams = surroundingElements.getRefParams();
		if( null == refParams )
			return;
		
		if( debugLevel >= 80 )
		{
			System.out.println("PeakLink.updatePosition: " );
			System.out.println("         refParams is: " + refParams );
			System.out.println("   contourSelector is: " + contourSelector );
		}
		
		IMatrixElements volume = null;
		AbstractConvert convert = null;

		// Get contour range: [ contourStart, contourEnd ]
		int contourEnd = 0;
		double[] initDataPos = new double[dimCount];
		int[] cntrStart = contourSelector.getStart();
		int[] cntrSize = contourSelector.getSize();

		if( debugLevel >= 80 )
		{
			System.out.println("PeakLink.updatePosition: cntrStart & cntrSize" );
			System.out.println( "   cntrStart = [ " + cntrStart[ 0 ] + ", " + cntrStart[ 1 ] + ", " + cntrStart[ 2 ] + "]");
			System.out.println( "    cntrSize = [ " + cntrSize[ 0 ] + ", " + cntrSize[ 1 ] + ", " + cntrSize[ 2 ] + "]");
		}

		// Out of contoured range. Don't do the rest.
		// Use local storage to avoid problems with
		// maintaining a valid dataPosition in updateDataPosition().
		for( int axis = 0; axis < dimCount; axis++ )
		{
			// Axes that are not displayed take the start of the contoured range. Only the two
			// displayed axes below are replaced from the user position.
			initDataPos[ axis ] = cntrStart[ axis ];
		}
		// Only the two displayed axes come from the user position
		for( int dispAxis = 0; dispAxis < 2; dispAxis++ )
		{
			// axisName and userPosition must hold at least two entries, the two displayed axes in
			// display order.
			String displayAxisName = axisName[dispAxis];
			
			int axis = refParams.getAxis( displayAxisName );
			
			convert = refParams.getUser2Data( axis );
			// The range check includes both ends. Example: cntrStart 10 and cntrSize 20 accept
			// data positions 10.0 through 30.0.
			initDataPos[axis] = convert.convertValue( userPosition[dispAxis] );

			// Outside Contours, ignore. Just return to end of PointAction chain.
			if (
			    ( initDataPos[ axis ] < cntrStart[ axis ] ) ||
			    ( initDataPos[ axis ] > ( cntrStart[ axis ] + cntrSize[ axis ] ) )
			   )
			{
				if( debugLevel >= 50 )
				{
					System.out.println("PeakLink.updatePosition: Outside Contours");
					if( contourSelector.getElementRange() instanceof StripElement )
					{
						StripElement strE = (StripElement) contourSelector.getElementRange();
						System.out.println( "   For Strip positionID: " + strE.getPositionID() );
					}

					System.out.println( "   For axisName: " + displayAxisName );
					System.out.println( "   userPosition: " + userPosition[dispAxis]);
					System.out.println( "   dataPosition: " + initDataPos[axis]);
					contourEnd = cntrStart[ axis ] + cntrSize[ axis ];
					System.out.println( "   contourRange: [ " + cntrStart[ axis ] + ", " + contourEnd + " ]");
				}
				// Returns with dataPosition null and intensity 0.0, as reset at the top of the
				// method.
				return;
			}
		}
		
		// Must come before getElements(), so the returned volume surrounds this position.
		surroundingElements.setDataPosition( initDataPos );
		volume = surroundingElements.getElements();

		if( debugLevel >= 40 )
		{
			System.out.println("PeakLink.updatePosition: ");
			System.out.println("   contourSelector is: " + contourSelector );
			if( contourSelector.getElementRange() instanceof StripElement )
			{
				StripElement strE = (StripElement) contourSelector.getElementRange();
				System.out.println( "   For Strip positionID: " + strE.getPositionID() );
			}
			System.out.print( "   initDataPos: [ ");
			for( int jjj = 0; jjj < dimCount; jjj++ )
				{
					System.out.print( initDataPos[ jjj ] );
					if( (jjj+1) < dimCount )
						System.out.print( ", ");
				}
			System.out.println( " ]");
			System.out.println(  );
		}

		if( debugLevel >= 30 )
		{
			System.out.println( "PeakLink.updatePosition: Threhsold Test" );
			if( this instanceof AddPeakLink ) 
				System.out.println( "   projectName " + ((AddPeakLink)this).getProjectName() );
			System.out.println( "   intensity is " + volume.doubleValueByRID( volume.toRangeID( initDataPos ) ) );
			System.out.println( "   threshold:    " + threshold );
			System.out.println( "   contourParams.getMinThreshold:  " + ((null == contourParams ) ? "Null" : contourParams.getMinThreshold()) );
		}
		
		// Local copies keep the contourParams fallback from overwriting the threshold field. The
		// 128 defaults are never zero, so the sign tests cannot reject anything unless
		// contourParams supplies the level counts.
		double thresh = threshold;
		int maxPosLevel = 128;
		int maxNegLevel = 128;
		if( null == refine )
		{
			dataPosition = initDataPos;
			intensity = volume.doubleValueByRID( volume.toRangeID( dataPosition ) );
		}
		else
		{
			// The refined position becomes dataPosition while initDataPos stays unchanged.
			dataPosition = refine.optimizePosition( initDataPos, volume );

			if( debugLevel >= 30 )
			{
				System.out.print( "   initDataPos: [ ");
				for( int jjj = 0; jjj < dimCount; jjj++ )
					{
						System.out.print( initDataPos[ jjj ] );
						if( (jjj+1) < dimCount )
							System.out.print( ", ");
					}
				System.out.println( " ]");
				System.out.println(  );
				
				System.out.print( "   dataPosition: [ ");
				for( int jjj = 0; jjj < dimCount; jjj++ )
					{
						System.out.print( dataPosition[ jjj ] );
						if( (jjj+1) < dimCount )
							System.out.print( ", ");
					}
				System.out.println( " ]");
				System.out.println(  );
			}

			intensity = volume.doubleValueByRID( volume.toRangeID( dataPosition ) );
			// A negative threshold means none was set, so the contour minimum and level counts are
			// used. The threshold test runs only when refine is set; with a null refine every
			// in-range position is kept.
			if ( (thresh < 0.0) && (null != contourParams) )
			{
				thresh = contourParams.getMinThreshold(); 
				maxPosLevel = contourParams.getMaxPositiveLevel();
				maxNegLevel = contourParams.getMaxNegativeLevel();
			}

			// Below Threshold, Set Volume To null.
			if( (Math.abs(intensity) < thresh) || 
			     (intensity > 0.0 ) && (0 == maxPosLevel) ||
			     (intensity < 0.0 ) && (0 == maxNegLevel) )
			{
				volume = null;
				intensity = 0.0;
				dataPosition = null;
			}
		}
		if( debugLevel >= 40 )
		{
			System.out.println("   thresh is " + thresh );
		}
	}

	/**
	 Use the dataPosition to update the pointOnDisplay location. pointOnDisplay
	 is updated with this.dataPosition
	 @see updateDataPosition()
	*/
	public void updatePointOnDisplay()
	{
		if( ( null == pointOnDisplay ) ||
		    ( null == dataPosition ) ||
		    ( null == surroundingElements ) )
			return;
			
		String[] axisName = pointOnDisplay.getAxisName();

		// The pointOnDisplay has to be moved to the data position
	    RefParams refParams = surroundingElements.getRefParams();
	    
	    
		if( debugLevel >= 30 )
		{
			System.out.println( "PeakLink.updatePosition: " );
			System.out.println( String.format( "   %6s  %8s", "Axis", "dataPos." ) );
			for( int i = 0; i < dataPosition.length; i++ )
			{
				String dispAxisName = "Perp";
				if( i == refParams.getAxis( axisName[0] ) )
					dispAxisName = axisName[0];
				else
					if( i == refParams.getAxis( axisName[1] ) )
						dispAxisName = axisName[1];

				System.out.println( String.format( "   %6s  %8.2f", dispAxisName, dataPosition[i] ) );
			}
		}

		
		// Only two displayed axes are handled, and dataPosition must cover all dimCount axes.
		if( (null == dataPosition) || (null == axisName) || (2 != axisName.length) || (dataPosition.length != dimCount ) )
			return;
		
		
		if( debugLevel >= 80 )
		{
			System.out.println("PeakLink.updatePointOnDisplay: " );
			System.out.println("         refParams is: " + refParams );
		}
		
		AbstractConvert convert = null;

		double[] userDispPosition = new double[ 2 ];
		// Only the two displayed axes are converted back to user units; the perpendicular
		// positions are not carried to the point.
		for( int dispAxis = 0; dispAxis < 2; dispAxis++ )
		{
			String displayAxisName = axisName[ dispAxis ];
			
			int axis = refParams.getAxis( displayAxisName );
		    
			convert = refParams.getData2User( axis );
			userDispPosition[ dispAxis ] = convert.convertValue( dataPosition[axis] ); 
		}
		pointOnDisplay.setUserPosition( userDispPosition );
	}

	///////////////////////////////////////////////////////
	// An event has been delivered via
	// the action chain.
	///////////////////////////////////////////////////////
	@Override
	public void linkActionPerformed( Object data)
	{
		if( debugLevel >= 30 )
		{
			System.out.println( "PeakLink.linkActionPerformed: " );
			System.out.println( "   data is a:      " + ObjectFactory.className( data ) );
			System.out.println( "   fractionOffset: " + fractionOffset );
		}
		
		// Only points and vectors are handled; anything else is ignored.
		if ( ( data == null ) || ((!(data instanceof PointOnDisplay)) && (!(data instanceof VectorOnDisplay))) )
		{
			return;
		}
			
		if( debugLevel >= 80 )
		{
			System.out.println( "   surroundingElements is: " + surroundingElements );
			System.out.println( "   contourSelector is " + contourSelector );
		}

		// Returns without change unless all three are set.
		if( (null == surroundingElements) || (null == peakServer ) || (null == contourSelector ) )
			return;
		
		
		// Now get an updated position based on the new data position. 
		// The data position gets updated
		{
			
			String[] axisName = null;
			double[] userPosition = null;
			surroundingElements.getRefParams();

			if( data instanceof PointOnDisplay )
			{
				////////////////////
				// A point event
				pointOnDisplay = (PointOnDisplay) data; // this is the initial PointOnDisplay
				axisName = pointOnDisplay.getAxisName();
				userPosition = pointOnDisplay.getUserPosition( imageView );
			}
			else // data is a VectorOnDisplay
			{
				////////////////////
				// A vector event
				VectorOnDisplay vectorOnDisplay = (VectorOnDisplay) data; 
				axisName = vectorOnDisplay.getAxisName();
				// fractionOffset 0.0 is the vector start and 1.0 its end. Example: 0.5 takes the
				// midpoint.
				userPosition = vectorOnDisplay.getUserPosition( fractionOffset, imageView );

				// Create a new PointOnDisplay at the user position
				pointOnDisplay = (PointOnDisplay) vectorOnDisplay.getOrigin().clone();
				pointOnDisplay.setUserPosition( userPosition );
			}

			updatePosition( userPosition, axisName );

			// Only point events get the optimized position written back. The point built from a
			// vector keeps the unrefined user position.
			if( (propogateOptimizedPosition) && (data instanceof PointOnDisplay ) ) 
				updatePointOnDisplay();
			
		}
	}

	@Override
	public Object clone()
	{
		PeakLink peakLink = (PeakLink) super.clone();
		
		// dataPosition gets its own array, so later updates on one copy do not change the other.
		if( null != this.dataPosition )
			peakLink.dataPosition = this.dataPosition.clone();
		// The copy gets its own listener list and search selector.
		peakLink.listeners = new ArrayList<PeakPickListener>( this.listeners );
		peakLink.excludeWidth = (ExtremaSelectByWidth) excludeWidth.clone();
		return( peakLink );
	}

	public void setRefine(OptimizedPoint pRefine)
	{
		refine = pRefine;
	}

	public OptimizedPoint getRefine()
	{
		return this.refine;
	}

	public void setSurroundingElements( SurroundingElements pSurroundingElements )
	{
		// Stored before the checks. A null refParams keeps the earlier dimCount and search width.
		surroundingElements = pSurroundingElements;

		if( null == surroundingElements )
			return;
		
		RefParams refParams = surroundingElements.getRefParams();
		if( null == refParams )
		{
			System.out.println("PeakLink.setSurroundingElements: refParams is null" );
			return;
		}
		
        //Get actual dimension count for this data matrix.
		this.dimCount = refParams.getDimCount();

		// Now that we have a count, go ahead and update a default
		// search width.
		updateExcludeWidth( refParams );
	}

	public SurroundingElements getSurroundingElements()
	{
		return surroundingElements;
	}

	public int getDimCount()
	{
		return dimCount;
	}

	public double[] getDataPosition()
	{
		return dataPosition;
	}

	public void setPointOnDisplay(PointOnDisplay pPointAction)
	{
		this.pointOnDisplay = pPointAction;
	}

	public PointOnDisplay getPointOnDisplay()
	{
		return this.pointOnDisplay;
	}

	// Update the data reference to the user position.
	public void updateDataPosition( double[] userPosition )
	{
		if( (null == userPosition) || (null == surroundingElements) )
			return;
		
		RefParams refParams = surroundingElements.getRefParams();
		
		// Unlike updatePosition(), this takes a user position for every one of the dimCount axes.
		if( (null == refParams) || (dimCount != userPosition.length) )
			return;
		
		// The existing array is reused when its length fits, so an array returned earlier by
		// getDataPosition() changes with it.
		if( (null == dataPosition) || (dataPosition.length != dimCount) )
			this.dataPosition = new double[dimCount];
		
		AbstractConvert convert = null;
		for( int axis = 0; axis < dimCount; axis++ )
		{
			convert = refParams.getUser2Data( axis );
			this.dataPosition[ axis ] = convert.convertValue( userPosition[ axis ] );
		}
		// Must come before getElements(), so the intensity is read from data around the new
		// position.
		surroundingElements.setDataPosition( this.dataPosition );
		
		IMatrixElements volume = surroundingElements.getElements();
		intensity = volume.doubleValueByRID( volume.toRangeID( dataPosition ) );
	}

	public double[] getUserPosition()
	{
		if( ( null == dataPosition ) ||
			( null == pointOnDisplay ) ||
			( null == surroundingElements ) )
				return( null );
		
	    RefParams refParams = surroundingElements.getRefParams();
		
		AbstractConvert convert = null;
		// Converts all dimCount axes, not only the two displayed ones.
		double[] userPosition = new double[dimCount];
		for( int axis = 0; axis < dimCount; axis++ )
		{
			convert = refParams.getData2User( axis );
			userPosition[ axis ] = convert.convertValue( dataPosition[ axis ] );
		}
		return( userPosition );
	}

	public void setPeakServer(ExtremaServer pPeakServer)
	{
		this.peakServer = pPeakServer;
	}

	public ExtremaServer getPeakServer()
	{
		return (this.peakServer);
	}

	public void setContourSelector( ContourPlaneSelect pContourSelector )
	{
		this.contourSelector = pContourSelector;
	}

	public ContourPlaneSelect getContourSelector()
	{
		return this.contourSelector;
	}

	public void setContourParams( ContourParams pContourParams )
	{
		this.contourParams = pContourParams;
	}

	public ContourParams getContourParams()
	{
		return this.contourParams;
	}

	public double getIntensity()
	{
		return this.intensity;
	}

	public void setThreshold( double pThreshold )
	{
		this.threshold = pThreshold;
	}

	public double getThreshold()
	{
		return this.threshold;
	}

	public void setImageView( ImageView pImageView )
	{
		this.imageView = pImageView;
	}

	public ImageView getImageView()
	{
		return this.imageView;
	}

	public void setProjectName( String pProjectName )
	{
		this.projectName = pProjectName;
	}

	public String getProjectName()
	{
		return this.projectName;
	}

	public void setMovePeakBuffer( MovePeakBuffer pMovePeakBuffer )
	{
		this.movePeakBuffer = pMovePeakBuffer;
	}

	public MovePeakBuffer getMovePeakBuffer()
	{
		return movePeakBuffer;
	}

	public void setFractionOffset(double pFractionOffset)
	{
		fractionOffset = pFractionOffset;
	}

	public double getFractionOffset()
	{
		return fractionOffset;
	}

	public void setPropogateOptimizedPosition(
			boolean pPropogateOptimizedPosition)
	{
		this.propogateOptimizedPosition = pPropogateOptimizedPosition;
	}

	public boolean isPropogateOptimizedPosition()
	{
		return propogateOptimizedPosition;
	}

	/** 
	 Add a PeakPickListener to this PeakLink. Duplicates are 
	 allowed.
	*/
	public void addPeakPickListener( PeakPickListener listener )
	{
		listeners.add( listener );
	}
		
	/** 
	 Remove a PeakPickListener from this PeakLink. Removes the first 
	 instance of the listener 
	*/
	public void removePeakPickListener( PeakPickListener listener )
	{
		// ArrayList.remove matches by equals() and removes only the first match.
		listeners.remove( listener );
	}
		
    /**
	 Fire a PeakPickEvent, reportPeak, to all listeners
     *
     * @param peakPick is the PeakPick that is reporting an update
     * */
    public void fireReportPeak( PeakPick peakPick )
	{
		if( 0 == listeners.size() )
			return;

		// One event object is shared by all listeners. A listener added twice receives it twice.
		PeakPickEvent evt = new PeakPickEvent( this, peakPick );
		// Listeners must not add or remove listeners from reportPeak(), since the for-each loop
		// over an ArrayList fails on changes made during iteration.
		for ( PeakPickListener listener : listeners )
		{
			listener.reportPeak( evt );
		}
	}

} /*END CLASS*/
