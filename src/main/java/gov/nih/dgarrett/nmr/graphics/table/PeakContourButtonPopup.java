package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.contour.Contour1D;
import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.contour.ContourServer;
import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredIcon;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.LabelButtonComponent;
import gov.nih.dgarrett.jecand.graphics.PointOnDisplay;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValueTableModel;
import gov.nih.dgarrett.jecand.matrix.Axis;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.property.DynamicIntArray;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.nmr.graphics.Contour2DComponent;
import gov.nih.dgarrett.nmr.graphics.PeakIDLabel2D;
import gov.nih.dgarrett.nmr.graphics.Scale2DComponent;
import gov.nih.dgarrett.nmr.graphics.choices.ContourLevelMenu;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.reference.ScreenReference;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.OverlayLayout;

/**
 * Manage all of the information required to display a small contour plot
 * for viewing the current peak and selecting contour levels to create a
 * refined peak position
 * 
 *   Because this object can be shared by many different tables or different
 *   columns within a table, extra care must be taken for updateComponent
 *   methods.  They are passed both the peak that will be displayed as well
 *   as the ButtonPopup component that will display it.
 * 
 * Because this is a shared resource between different tables/columns and other 
 * components the settings maintained here for displaying the peaks (RefParams, 
 * ContourServer, Rules etc.) are stored and retrieved based on the projectName 
 * of the spectrum being referenced.
 */

public class PeakContourButtonPopup
           extends ButtonPopupColumnValue
        implements ColumnValue, PropertyChangeListener, 
                   Cloneable, AxisConstants { 
	
// Variables Section 	************************************************************************
    	
	protected boolean showProjectName  = false;
	protected boolean centerOnPeak     = false;
	protected int     relativeNameCount = 1;
	
	/**
	 * Display settings are kept per project name, because one instance serves several tables and
	 * columns.
	 */
	protected HashMap<String,RefParams>         refParams         = new HashMap<String,RefParams> ( 6);
	protected HashMap<String,ContourServer>     contourServer     = new HashMap<String,ContourServer> ( 6);
	protected HashMap<String,Rule>              levelRule         = new HashMap<String,Rule> ( 6);
	protected HashMap<String,RegionsDisplayed>  regionsDisplayed  = new HashMap<String,RegionsDisplayed>  ( 6);
	protected HashMap<String,Color>             posColor          = new HashMap<String,Color> (6);
	protected HashMap<String,Color>             negColor          = new HashMap<String,Color> (6);
	/**
	 * Widths are keyed by axis display name, not by project. They give the user-unit span of the
	 * contour window on that axis.
	 */
	protected HashMap<String,Double>            userWidth         = new HashMap<String,Double> (16);
	
	/**
	 * These bounds are applied to every ButtonPopup that updateComponent configures.
	 */
	protected Dimension minimumSize = new Dimension(110,110);
	protected Dimension maximumSize = new Dimension(140,140);
	
	
// Constructors Section	************************************************************************

	/**
	 * Standard Constructor
	 * --------------------
	 */
	public PeakContourButtonPopup( ) {

		super();
		
		// Built-in window widths per axis display name. setUserWidth may replace or add entries.
		userWidth.put("X",new Double(.2));
		userWidth.put("Y",new Double(.4));
		userWidth.put("H1", new Double( .20 ));
		userWidth.put("H2", new Double( .20 ));
		userWidth.put("H{C1}", new Double( .40 ));
		userWidth.put("H{C2}", new Double( .40 ));
		userWidth.put("HN", new Double( .10 ));
		userWidth.put("N", new Double( .80 ));
		userWidth.put("N*", new Double( .80 ));
		userWidth.put("HAHB", new Double( .20 ));
		userWidth.put("H*", new Double( .20 ));
		userWidth.put("H{C}*",  new Double( .20 ));
		userWidth.put("C", new Double( .20 ));
		userWidth.put("C*",  new Double(1.40));
		userWidth.put("C{H}*",  new Double(1.60));
		userWidth.put("C1{H}",  new Double(1.60));
		userWidth.put("C2{H}",  new Double(0.80));
		userWidth.put("CACB", new Double(1.40));
		
	}	

// Methods Section 	************************************************************************
	
 	// getKey - returns the string form of the given value that will be used to store
 	//          the associated information about that object.  This method is operative
 	//          only when the given object is a PeakPick data object.
 	//
 	@Override protected String getKey( final Object data ) {
 		
 		// Every per-project map is keyed by this value. A source that is not a PeakPick yields
 		// null, and all of the getters return null for a null key.
 		if ( data instanceof PeakPick ) {
 			return ((PeakPick)data).getProjectName();
 		}
 		return null;
 	}
 	
 	
 	// updateSelectedContours - given the menu component and the peakPick data object,
 	//                          update the currently selected contour levels in the 
 	//                          supplied menu with the associateed data object. Note
 	//                          it is assumed that the current menu will be initialized
 	//                          with all of the possible contours before this is called.
 	//
 	protected void updateSelectedContours( final ContourLevelMenu   menu, 
 			                               final PeakPick          peakPick ) {
 		
 		if (null==menu || null==peakPick) { return; }
 		
 		// Every level is cleared first, so a level the peak no longer selects is unchecked.
 		for (int lvl=0; lvl < menu.getItemCount(); lvl++) { menu.setSelected( lvl, false ); }

 		final IContourCollection cntrCollect = peakPick.getSelectedContours(); 
 		if (null==cntrCollect) { return; }  // Nothing to do since there are no selected contours.

 		// Each contour's level is marked selected in the menu.
 		final int[] selectedLevels = new int[cntrCollect.size()];
 		final Iterator<Contour1D> iter = cntrCollect.iterator();
 		
 		while ( iter.hasNext() ) {
 			final Contour1D contour = iter.next();
 			menu.setSelected( contour.getLevel(), true );
 		}
 		
 	}

 	
 	// updateContourLevelMenu - given ALL of the pieces required to update the contour
 	//                          menu, update that menu, supplied as newMenu. Note that
 	//                          the menu is reset if it is currently in use and any
 	//                          previous state is thus forgotten.
 	//
 	protected void updateContourLevelMenu( final ContourLevelMenu       newMenu,
 			                               final ContourLevelMenu       defMenu,
 			                               final ButtonPopup            buttonPopup,  
							               final ColumnValue            managedColumn, 
							               final PeakPick               peakPick ) {
 		
 		final String actionCommand = defMenu.getActionCommand();
 		// The key is the peak's project name. It selects the rule that seeds this menu.
 		final String key = getKey( peakPick );
 		
					 			
		// Any earlier items and state in newMenu are discarded. The early returns below can
		// therefore leave the menu empty apart from its label.
		newMenu.removeAll();
			
		// **** Copy the label onto the new menu.
		newMenu.setText( defMenu.getText() );
			
		
		final Rule defLevelRule = getLevelRule(key);	
		// With no rule for the project, the menu keeps only its label.
		if (null==defLevelRule) { return; }
		// The rule stored for the project is shared by every menu for that project. The target
		// event and cache changes below are made on this clone.
		final Rule newLevelRule = (Rule)defLevelRule.clone();
			
		
		final DynamicPropertyCache levelPropertyCache = newLevelRule.getPropertyCache();
			
		
		DynamicIntArray selectLevels = null;
		boolean isPositive = false;
		// Only a strictly positive intensity uses the positive levels. Zero and negative
		// intensities both use selectNegativeLevels.
		if (peakPick.getIntensity() > 0.0) {
			isPositive = true;
			selectLevels = (DynamicIntArray)levelPropertyCache.get("selectPositiveLevels");
		} else {
			isPositive = false;
			selectLevels = (DynamicIntArray)levelPropertyCache.get("selectNegativeLevels");
		}
			
		// A rule whose cache lacks the array for this sign leaves the menu empty.
		if (null==selectLevels) { return; }
			
			
		final int maxLevels = peakPick.getMaxContourLevel();
		
		// ** Set the ActionEvent for those actions that update the peak picks in the 
		//    same data object.
		final ActionEvent actionEvent = new ActionEvent( peakPick, 
				                                         ActionEvent.ACTION_PERFORMED, 
				                                         "toggle_Level" );
		
		newLevelRule.setTargetActionEvent( actionEvent );
		

		selectLevels.updatePreviousValue();
		selectLevels.updateValue();
			
		// After clearing, the cache holds just the chosen level array under the single name
		// "selectLevels". The menu then sees the same property name whatever the sign of the peak.
		levelPropertyCache.clear();
		selectLevels.setName("selectLevels");
		levelPropertyCache.put(selectLevels );
			
		newMenu.setRule( newLevelRule );
		
		// The levels must exist before updateSelectedContours marks any of them as selected.
		newMenu.initLevels( maxLevels );
		
		// ** Set with contours that have been previously selected.
		updateSelectedContours( newMenu, peakPick );
		
		// **** Restore the current action command that may be used to locate its
		//      parent menu item when using popups.
		newMenu.setActionCommand( defMenu.getActionCommand() );
		
		
 	}
 	
 	
 	// updateMenuChoices - directs the processing of this column to the method
 	//                     that updates the given menu component.
 	//                     Only ContourLevelMenu components for a PeakPick source
 	//                     are updated here.
 	//
 	@Override protected void updateMenuChoices( final JComponent newMenuComp, 
 			                               final JComponent defMenuComp,
  			                               final ButtonPopup buttonPopup,  
 							               final ColumnValue managedColumn, 
 							               final Object      source ) {
 		
 		// Only a PeakPick source with both menus of type ContourLevelMenu is acted on. Any other
 		// combination returns without a change.
 		if ( null==newMenuComp || null==defMenuComp || null==source ) { return; }
 		
 		if (!(source instanceof PeakPick)) { return; }
 	
 		if ( newMenuComp instanceof ContourLevelMenu && 
 			 defMenuComp instanceof ContourLevelMenu ) {
 			updateContourLevelMenu((ContourLevelMenu)newMenuComp, 
 					               (ContourLevelMenu)defMenuComp, 
 					               buttonPopup, managedColumn, (PeakPick)source );
 		}
 		
 	}
 	
 	

	// newContourSelect - creates a ContourSelect object used to define
	//                    the contour plot select to display around the 
	//                    current peak position.
 	//
	protected ContourPlaneSelect newContourSelect( final PeakPick   peakPick, 
			                                       final RefParams  curRefParams, 
							                       final String[]   displayName, 
							                       final int        matrixX,
							                       final int        matrixY ) {
				
				final IData1D pos = peakPick.getPosition();

				final double xUserWidth = this.getUserWidth( displayName[0] );
				final double yUserWidth = this.getUserWidth( displayName[1] );
				
				final double[] userCenter = new double[2];
				
				if ( this.debugLevel >= 30 ) {
					System.out.println("PeakContourButtonPopup.newContourSelect: peak ID "+peakPick.getID() );
					System.out.println("   projectName = "+ peakPick.getProjectName() );
					System.out.println("   displayName["+matrixX+"]: "+ displayName[0]);
					System.out.println("   displayName["+matrixY+"]: "+ displayName[1]);
					System.out.println("   centerOnPeak:                 "+ this.centerOnPeak);
					System.out.println("   pointOnDisplay:               "+ peakPick.getPointOnDisplay());
					System.out.println("   refParams = "+ curRefParams);
				}
			

				/**
				 *  NOTE: Whenever possible the data object displayed by the PointOnDisplay 
				 *  object should be retrieved rather than an externally generated version.
				 *  -------------------------------------------------------------------------
				 */
				final PointOnDisplay pointOnDisplay = peakPick.getPointOnDisplay();

				// ** Center on the peak position itself when requested or when
				//    there is no displayed point to center on.
				//
				if ( this.centerOnPeak || null == pointOnDisplay ) {
					
					// The peak position is in data points and is converted to user units, so that
					// the widths, also in user units, can be added to it.
					AbstractConvert data2User = curRefParams.getData2User(matrixX);
					userCenter[0] = data2User.convertValue( pos.doubleValue( matrixX ) );

					data2User     = curRefParams.getData2User(matrixY);
					userCenter[1] = data2User.convertValue( pos.doubleValue( matrixY ) );
				} else {

					// NOTE:
					//  The user positions of the displayed point are mapped onto the
					//  order of the given display names.
					final int[] map = pointOnDisplay.mapAxis( displayName );
					userCenter[0] = pointOnDisplay.getUserPosition( map[0] );
					userCenter[1] = pointOnDisplay.getUserPosition( map[1] );
				}
				
				if ( this.debugLevel >= 30 ) {
					System.out.printf("   userCenter:         [%6.4f,%6.4f]\n",userCenter[0],userCenter[1]);
				}
				
				final String projectName = peakPick.getProjectName();
				
				final AbstractConvert    xUser2Data      = curRefParams.getUser2Data( matrixX );
				final AbstractConvert    yUser2Data      = curRefParams.getUser2Data( matrixY );
		
				// ** Start with Contour Start, half a user width above the center.
				final double[] contourStart = { xUser2Data.convertValueNoFold(userCenter[0] + (0.5 * xUserWidth)), 
						                        yUser2Data.convertValueNoFold(userCenter[1] + (0.5 * yUserWidth)) };
				
				// Worked example: if the converted start is 100.4 and the end is 120.7 (or the
				// reverse), start is floor(100.4) = 100 and size is 1 + ceil(|20.3|) = 22 points,
				// whichever way the user-to-data conversion runs.
				// ** End with Contour End, half a user width below the center.
				final double[] contourEnd   = { xUser2Data.convertValueNoFold(userCenter[0] - (0.5 * xUserWidth)), 
												yUser2Data.convertValueNoFold(userCenter[1] - (0.5 * yUserWidth)) };

				final int[]    start        = { (int)Math.floor(Math.min(contourStart[0], contourEnd[0])), 
												(int)Math.floor(Math.min(contourStart[1], contourEnd[1])) };
					
				final int[]    size         = { 1 + (int)Math.ceil(Math.abs(contourEnd[0]-contourStart[0])),
						                        1 + (int)Math.ceil(Math.abs(contourEnd[1]-contourStart[1])) }; 
				
				// Establish the range to display plus associated values.
				final ElementRange eRange        = new ElementRange( new int[] { matrixX, matrixY }, 
						                                             start, size, curRefParams.getSize() );

				final ContourPlaneSelect contourSelect = new ContourPlaneSelect( eRange, 
						                                                         contourStart, 
						                                                         contourEnd );
					
				if (this.debugLevel >= 40 ) {
					System.out.printf("   contourRange[X]:    [%6.4f,%6.4f]\n", contourStart[0], contourEnd[0]);
					System.out.printf("   contourRange[Y]:    [%6.4f,%6.4f]\n", contourStart[1], contourEnd[1]);
					System.out.println("   contourSelect:     "+contourSelect);
				}
		
		
				
				// ** Set initial settings for all dimensions that are not one of
				//    the matrixAxis coordinates for the display.
				int perpStart;
				final int dimCount = curRefParams.getDimCount();      // Number of dimensions in datafile dimensionality
				for (int axis=0; axis < dimCount; axis++) {
					if (axis!=matrixX && axis!=matrixY) {
						final AbstractConvert realConv = curRefParams.getUser2Data( axis );
		
						// Every axis not shown in the plot is pinned to the peak's own plane,
						// rounded to the nearest point. For example, a position of 12.6 selects
						// plane 13.
						perpStart = (int)Math.round(pos.doubleValue(axis));
						contourSelect.setStart(perpStart,axis);
					}
				}
				return contourSelect;
			
			}
	
	// updateButtonIcon - the image  icon which is drawn on the button face.
	//                    This will be drawn on the current table.
	//
	protected void updateButtonIcon( final ButtonPopup buttonPopup, 
							         final PeakPick   peakPick ) {
		
				
		final String projectName = peakPick.getProjectName();
		
		boolean swapImageView = false;
		
		// **** Use an ImageLayeredIcon to display all components
		final ImageLayeredIcon iconImage = new ImageLayeredIcon();
		// The icon components are stacked by OverlayLayout so each one paints over the others on
		// the same area.
		iconImage.setSize( new Dimension(65,80) );
		iconImage.setName( projectName );
		iconImage.setUseSharedImage( true );
		iconImage.setLayout( new OverlayLayout( iconImage ) );   // Needs overlay so all components can see each other.
		
		// **** Each ImageView is associated with a specific inputImage.
		final ImageView imageView = new ImageView();
		imageView.setProjectName( projectName );
		
		// The ImageView and newContourSelect both dereference this RefParams. A RefParams must
		// therefore be registered for the peak's project before an icon is built.
		final RefParams curRefParams = this.getRefParams( projectName );
		imageView.setRefParams(   curRefParams );
		
		
		// Axes 0 and 1 are the default. They are replaced by the axes of the project's current
		// displayed region when one exists, so the icon matches the main contour view.
		int matrixX = 0;
		int matrixY = 1;
			
		// ** Set up style for peak axes and default axis layout
		String[] displayName = new String[] {Axis.shortName[matrixX], Axis.shortName[matrixY]};

		// ** Set display name and displayed axes to those used to display the contour plot previously
		final String key = this.getKey( peakPick );
		final RegionsDisplayed keyRegionsDisplayed = this.getRegionsDisplayed( key );
		if (null != keyRegionsDisplayed) {
				final DisplayRegion currentRegion = keyRegionsDisplayed.currentRegion();
				if (null!=currentRegion) {
					matrixX = curRefParams.getAxis( currentRegion.getAxisName(0) );
					matrixY = curRefParams.getAxis( currentRegion.getAxisName(1) );
					displayName[0] = currentRegion.getAxisName(0);
					displayName[1] = currentRegion.getAxisName(1);
				}
		}
					
		// ** Force axes to be in same orientation as in the RefParams
		if (matrixY < matrixX) {
			final int  temp1 = matrixX;
			matrixX = matrixY;
			matrixY = temp1;
			final String  temp2 = displayName[0];
			displayName[0] = displayName[1];
			displayName[1] = temp2;
 			swapImageView = true;
		}
	
		// ** Set Contour Select
		final ContourPlaneSelect cntrSelect = this.newContourSelect( peakPick,
				                                                     curRefParams, 
		                                                             displayName, 
                                                                     matrixX, matrixY );
		
		
		final ScreenReference[] displayRef;
		// When swapped, the screen references are built in display order rather than matrix order.
		// The first screen axis then takes the bounds of select axis 1, and the second takes those
		// of axis 0.
		if (swapImageView) {
			displayRef    = new ScreenReference[] { new ScreenReference( curRefParams.getDimRefParams( matrixY ) ),
								                    new ScreenReference( curRefParams.getDimRefParams( matrixX ) ) };
			displayRef[0].setDataBounds( cntrSelect.getContourStart(1), cntrSelect.getContourEnd(1) );
			displayRef[1].setDataBounds( cntrSelect.getContourStart(0), cntrSelect.getContourEnd(0) );
		} else {
			displayRef    = new ScreenReference[] { new ScreenReference( curRefParams.getDimRefParams( matrixX ) ),
					                                new ScreenReference( curRefParams.getDimRefParams( matrixY ) ) };
			displayRef[0].setDataBounds( cntrSelect.getContourStart(0), cntrSelect.getContourEnd(0) );
			displayRef[1].setDataBounds( cntrSelect.getContourStart(1), cntrSelect.getContourEnd(1) );
		}
		imageView.setDisplayReference( displayRef );

		imageView.setAxisOnPlane(displayName[0], 0);
		imageView.setAxisOnPlane(displayName[1], 1);
		// Only after both axis names are placed is the map swapped, so the view matches the
		// displayRef order set above.
		if (swapImageView) { imageView.swapMapAxis();}


		
		iconImage.putImageView( projectName, imageView );

		
		// ******************************************
		if (this.debugLevel >=30) {
			System.out.println("PeakContourButtonPopup.updateButtonIcon: ");
			System.out.println("   cntrSelect.getContourAxis: "+cntrSelect.getContourAxis(0)+", "+cntrSelect.getContourAxis(1));
			final ContourParams cntrParams = this.getContourServer( projectName ).getContourParams();
			System.out.println("   imageView.getContourAxis: "+imageView.getContourAxis(0)+", "+imageView.getContourAxis(1));
			System.out.println("   matrixAxis: ["+matrixX+", "+matrixY+"]");
			System.out.println("   swapImageView: "+swapImageView);
			System.out.println("   cntrSelect is: "+cntrSelect);
			System.out.println("   contourParams: "+cntrParams);
		}
		// ********************************************
		
		
		// ***** Contour2DComponent with contours and optional selected contours.
		final Contour2DComponent contourComponent = new Contour2DComponent();
		
		// Contours are drawn on the buffer layer, the peak label on the label layer and the scale
		// on the base layer.
		contourComponent.setContourServer( this.getContourServer(projectName) );
		contourComponent.setContourSelect(cntrSelect);
		contourComponent.setSelectedContours( peakPick.getSelectedContours() );
		contourComponent.setDrawComponent(true);
		contourComponent.setUseBuffer(true);
		
		Color color = this.getPosColor( projectName );
		// A project with no colour stored keeps the component's own positive and negative colours.
		if (null != color ) { contourComponent.setPosColor( color );}
		
		color = this.getNegColor( projectName );
		if (null != color ) { contourComponent.setNegColor( color ); }
		
		iconImage.addComponent(contourComponent, imageView, ImagePane.BUFFER_LAYER );
		
		// **** The PeakID label displayed on the contour plot
		final PeakIDLabel2D label2D = new PeakIDLabel2D( peakPick );
		final LabelButtonComponent labelComponent = new LabelButtonComponent( label2D );
		labelComponent.setDrawComponent( true );
		labelComponent.setInOverlay(true);
		
		iconImage.addComponent( labelComponent, imageView, ImagePane.LABEL_LAYER );
		
		final Scale2DComponent scaleComponent = new Scale2DComponent();
		scaleComponent.setDrawComponent(true);
		scaleComponent.setUseBuffer(true);
		
		// Scales are turned off by default.
		scaleComponent.setDrawXScale(false);
		scaleComponent.setDrawYScale(false);   
		
		iconImage.addComponent( scaleComponent, imageView, ImagePane.BASE_LAYER );
		
		buttonPopup.setIcon(iconImage);
		iconImage.setParentComponent( buttonPopup );
		
		if (this.showProjectName) {
			// With the project name shown, a 16-pixel top margin leaves room for the header text
			// above the plot.
			contourComponent.setHeaderText( ProjectName.relativeName( this.relativeNameCount, projectName ) );
			contourComponent.setHeaderColor( new Color(0xEE0000) );
			imageView.setMargin( new Insets( 16, 2, 2, 2) );
		}
		
	}

	
 	// updateComponent - given the ButtonPopup and the PeakPick whose contours are to be
 	//                   displayed, update the component used to display that data.  The
 	//                   PeakPick is used because it has information that helps identify
 	//                   the contour plots as well as the selected contours in the
 	//                   ContourLevelMenu of the popup.
 	//
 	//                   Nothing is done when buttonPopup or peakPick is null.
 	//
 	public void updateComponent( final ButtonPopup buttonPopup, 
 			                     final PeakPick    peakPick ) {
 		
 		if (this.debugLevel >=30) {
 			System.out.println("PeakContourButtonPopup.updateComponent   At Top");
			System.out.println("   buttonPopup is a "+ObjectFactory.className(buttonPopup) );
			System.out.println("   peakPick.id    "+(null==peakPick ? "Null" : peakPick.getID()) );
 			System.out.println("   table is a     "+ObjectFactory.className(this.table) );
 		}
 		
 		
	 	// The debug output above runs before this null check, so it must tolerate a null peakPick.
	 	if ( null==buttonPopup || null==peakPick ) { return; }
	 	
	    // ** Handle general button popup display items 
	 	buttonPopup.setUseButtonFace( false );
	 	buttonPopup.setMinimumSize( this.minimumSize );
	 	buttonPopup.setMaximumSize( this.maximumSize );
	 	// The icon is built first, then the action listener and the menu items are set for the
	 	// same peak.
	 	updateButtonIcon( buttonPopup, peakPick );
	 	updateActionListener(  buttonPopup, peakPick );
	 	updateMenuItems( buttonPopup, peakPick );
	 	
	 	// The display component is the current component that renders the
	 	// buttonPopup display in the table.  It may not be available in all cases.
	 	JComponent displayComponent = null;
	 	// Without an attached table there is no rendered cell, and null is passed on as the
	 	// display component.
	 	if (null != this.table) {
	 		final ColumnValueTableModel dataModel = getDataModel();
	 		final int row = dataModel.getRowAt( peakPick );
	 		final int col    = this.getColumnIndex();
	 		displayComponent = (JComponent)this.table.getComponentAt( row, col );
	 		if (this.debugLevel >= 40 ) {
		 		System.out.printf("   Row: %2d    Col: %2d\n", row, col );
		 		System.out.println("   displayComponent is a:   "+ObjectFactory.className(displayComponent));
	 		}
	 	}
	 	
	 	if (this.debugLevel >= 40 ) { System.out.println("   {PCBP.updateComponent} B4 Calling updateDisplayComponent"); }
	 	updateDisplayComponent( buttonPopup, displayComponent );
	 	
	 		 	
	}
	
 	
 	/**
 	 * A source that is not a PeakPick is ignored here without further action.
 	 */
 	@Override public void updateComponent( final ButtonPopup buttonPopup,
			                     final Object      source ) {
 		
 		if ( source instanceof PeakPick ) {
 			updateComponent( buttonPopup, (PeakPick)source );
 		}
 	}
	
 	
 	/**
 	 *  updateComponent - public method to update the display component of this object
 	 *                    with the given ButtonPopup and delegate to the updateComponent
 	 *                    method that is suited to the supplied source data object.
 	 */
 	@Override public void updateComponent( final Component component,
			                     final Object    source ) {

 		if ( null != component && null != source  && component instanceof ButtonPopup ) {
 			// **** Option for allowing a generic data source to be submitted as long as
 			//      a generic updateComponent method is defined in the parent class
 			if (! (source instanceof PeakPick) ) {
 				super.updateComponent( (ButtonPopup)component, source );
 				return;
 			}
 				
 			updateComponent( (ButtonPopup)component, (PeakPick)source );
 		}

 	 }
	
	
 	// propertyChange - receives and processes property change events.
 	//                  The property change event may have been generated by
 	//                  a change to the data object targetted by the ActionEvents 
 	//                  that are generated when making choices in the ContourLevelMenu 
 	//                  that is a component of the buttonPopup component.  It may also
 	//                  be within the data source for this column from a change made
 	//                  by some other component in the GUI interface.  
 	//
 	@Override public void propertyChange( final PropertyChangeEvent propEvent ) {

 		final Object source   = propEvent.getSource();
 		final String propName = propEvent.getPropertyName();
 		final Object oldValue = propEvent.getOldValue();
 		final Object newValue = propEvent.getNewValue();
 		
	 	if (this.debugLevel >=30) { 
	 		System.out.println();
	 		System.out.println( " ***************** ");
	 		System.out.println("PeakContourButtonPopup.propertyChange: propName "+propName);
	 		System.out.println("   source "+ObjectFactory.className(source) );
	 	}
 		
	 	
 		// Only "selectedContours" and "maxContourLevel" changes from a PeakPick are handled, and
 		// only while a table is attached. All other events are ignored.
 		if ( null!= source && null != this.table && source instanceof PeakPick &&
 			 ( propName.equals( "selectedContours" ) || propName.equals( "maxContourLevel" ) ) ) {
	 		
 			final PeakPick peakPick = (PeakPick)source;
 			
 			final int row = this.dataModel.getRowAt( peakPick );
 			// A peak with no row in the table is no longer displayed here. This listener is
 			// removed so the peak stops sending events.
 			if (row<0 || row >= this.table.getRowCount()) {
 				// ** A no longer valid peak pick
 				peakPick.removePropertyChangeListener(this);
 				return;
 			}
 			
 			final int column = this.getColumnIndex();
 			if (column<0 || column >= this.table.getColumnCount()) {
 				// ** Not a valid table column
 				return;
 			}
 			
 			final Component comp = this.table.getComponentAt(row,column);
 			if (null != comp  && comp instanceof ButtonPopup ) {
 				

 				final JPopupMenu popupMenu = ((ButtonPopup)comp).getPopupMenu();
 				if (null == popupMenu) { return; }
 				
 				ContourLevelMenu contourLevelMenu = null;
 				final Component[] comps = popupMenu.getComponents();
 				// Only the first ContourLevelMenu found in the popup is updated.
 				for (int i=0; null == contourLevelMenu && i < comps.length; i++) {
 					if (comps[i] instanceof ContourLevelMenu ) {
 						contourLevelMenu = (ContourLevelMenu)comps[i];
 					}
 				}
 				if (null == contourLevelMenu) { return; }
 				
 				
 				// A new maximum changes the set of levels, so the menu is rebuilt before the
 				// selections are reapplied.
 				if ( propName.equals( "maxContourLevel" ) ) {
 					contourLevelMenu.initLevels( peakPick.getMaxContourLevel() );
 				}
 				
 				
 				// **** This is the primary means by which the selected contour levels
 				//      in the popup menu are updated.
 				//
 				updateSelectedContours( contourLevelMenu, peakPick );
 			}
 		}
 		
 	}

	
// Getter and Setter Methods Section	********************************************************
 
	public void setRefParams( final String    projectName,
			                  final RefParams value ) {
		// A null value is stored as given. A null project name is ignored.
		if ( null != projectName ) { this.refParams.put(projectName,value); }
	}

	
	public RefParams getRefParams( final String projectName ) {
		if (null != projectName && this.refParams.containsKey(projectName)) {
			return this.refParams.get(projectName);
		}
		return null;
	}
	
	

	public void setContourServer( final String         projectName,
			                      final ContourServer  value  ) {
		if ( null != projectName ) { this.contourServer.put(projectName,value); }
	}

	
	public ContourServer getContourServer( final String projectName ) {
		if ( null != projectName && this.contourServer.containsKey( projectName ) ) {
			return this.contourServer.get(projectName);
		}
		return null;
	}
	
	
	public void setLevelRule(final String key, final Rule value) {
		// Null keys and null values are both ignored, so a stored rule cannot be cleared through
		// this setter.
		if ( null != key && null != value ) { this.levelRule.put(key,value); }
	}

	
	public Rule getLevelRule(final String key ) {
		if (null==key ) { return null; }
		return this.levelRule.get(key);  // Can be null.
	}
	

	public void setShowProjectName(final boolean value) {
		this.showProjectName=value;
	}
	
	public boolean getShowProjectName( ) {
		return this.showProjectName;
	}
			
	
	public void setCenterOnPeak(final boolean value) {
		this.centerOnPeak = value;
	}
	
	public boolean getCenterOnPeak( ) {
		return this.centerOnPeak ;
	}

	
	public void setRelativeNameCount(final int value) {
		this.relativeNameCount = value;
	}
	
	
	public int getRelativeNameCount( ) {
		return this.relativeNameCount;
	}
	
	public void setRegionsDisplayed( final String key, 
			                         final RegionsDisplayed value) {
		if ( null!=key && null!=value ) {
			this.regionsDisplayed.put(key,value);
		}
	}

	
	public RegionsDisplayed getRegionsDisplayed(final String key) {
		if (null==key) { return null; }
		return this.regionsDisplayed.get(key);  // Can be null.
	}

	public void setPosColor( final String key,
                              final Color value) {
		if ( null != key && null!=value ) {
			this.posColor.put(key,value);
		}
	}
	
	public Color getPosColor( final String key ) {
		if ( null == key ) { return null; }
		return this.posColor.get(key); // Can be null.
	}

	public void setNegColor( final String key,
                             final Color value ) {
		if ( null != key && null!=value ) {
			this.negColor.put(key,value);
		}
	}
	
	public Color getNegColor( final String key ) {
		if ( null == key ) { return null; }
		return this.negColor.get( key ); // Can be null.
	}
	
	
	
	public void setUserWidth(final String key, 
			                 final double value) {
		// Any double is stored, including NaN or a negative value.
		if (null!=key) {
			this.userWidth.put(key,new Double(value));
		}
	}
	
	public double getUserWidth( final String key ) {
		// NaN, not a default width, is returned for a null key or an axis name that has no entry.
		if (null==key ) { return Double.NaN; }
		final Double value = this.userWidth.get(key);
		if (null==value) { return Double.NaN; }
		return value.doubleValue();
	}
	
	
	public void setMinimumSize( final Dimension value ) {
		this.minimumSize=value;
	}
	
	public Dimension getMinimumSize( ) {
		return this.minimumSize;
	}
	
	public void setMaximumSize( final Dimension value ) {
		this.maximumSize=value;
	}
	
	public Dimension getMaximumSize( ) {
		return this.maximumSize;
	}
}
