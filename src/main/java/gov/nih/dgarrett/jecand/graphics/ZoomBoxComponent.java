package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**Zoom box drawn over an ImageView. The box follows the mouse,
 grows on a left click and shrinks on a right click, and its
 bounds can be applied to the ImageView as the new data bounds.
*/
public class ZoomBoxComponent extends ImageComponent implements AxisConstants{
	//used when the zoom is restricted to a single axis
	protected int displayAxis = UNDEFINED;
//Listeners
	MouseMotionListener mouseMotionListener=null;
	MouseListener mouseListener=null;

	/**
	 * Index 0 is x and 1 is y. center and width are pixels, and percent is the fraction of the
	 * drawn area.
	 */
	int[] center;
	int[] width;
	double[] percent;

	/**
	 * A negative prevFullPercent entry means there is no saved size for toggleFullSize to restore.
	 */
	double[] prevFullPercent;
	int[] prevFullCenter;
	//width drawn
	int widthDrawn;
	int heightDrawn;

	
	public ZoomBoxComponent(){
		setOpaque(false);
		setVisible(true);
		useBuffer = false;
		// Clicks are ignored until initParams sets this.
		drawComponent = false;

		center = new int[2];
		prevFullCenter = new int[] { 777,777 };
		width = new int[2];
		percent = new double[2];
		prevFullPercent = new double[] { -1d, -1d };
		this.setBackground(Color.black);
		this.setForeground(new Color(245, 222, 179));//wheat colored
		
	}
	
	@Override
	public void paintMyComponent(Graphics g){
		if(g == null)return;
		Insets margin = imageView.getMargin();
		// Clipping to the drawn area inside the margins keeps the box out of the margin.
		g.setClip(margin.left, margin.top, widthDrawn, heightDrawn);
		// The rectangle is centred on center: center 100 and width 40 span pixels 80 to 120.
		g.drawRect(center[0] - width[0]/2, center[1] - width[1]/2 , width[0], width[1]);
	}

	public boolean initParams( MouseEvent e ){
		
		// Each start resets the box to 10% of the drawn size at the mouse position and drops any
		// saved full size.
		drawComponent = true;
		percent[0] = 0.1d;
		percent[1] = 0.1d;
		center[0] = e.getX();
		center[1] = e.getY();
		setBoxSize();
		
		prevFullPercent[0] = -1d;
		prevFullPercent[1] = -1d;

		return true;
	}

	
	public void setDisplayAxis(int value){
		displayAxis = value;
	}

	public int getDisplayAxis(){
		return displayAxis;
	}

	public void setCenterX( int value ){
		center[0] = value;
	}
	
	public int getCenterX(){
		return center[0];
	}
	
	public void setCenterY( int value ){
		center[1] = value;
	}
	
	public int getCenterY(){
		return center[1];
	}

//---------Originpointmethods
	public double getPixelOrigin(int axis){
		Insets margin = imageView.getMargin();
		// The zoomBox origin is tested against the origin of the displayed values: the data set
		// origin may not be less than the display origin, as this would allow data points to be
		// plotted in the margin.
		if( axis == 0){
			double zoomOrigin = center[axis] - width[axis]/2d;
			double displayOrigin = margin.left;
			return (zoomOrigin < displayOrigin) ? displayOrigin : zoomOrigin;
		}else{
			// On y the origin is the lower edge, center plus half the width, because pixel y grows
			// downward, and it may not lie below the drawn area.
			double zoomOrigin = center[axis] + width[axis]/2d;
			double displayOrigin = getHeight() - margin.bottom;
			return (zoomOrigin > displayOrigin) ? displayOrigin : zoomOrigin;
		}
	}

	public double getPixelEnd(int axis){
		Insets margin = imageView.getMargin();
		
		// The end is clamped to the end of the displayed area; on y the upper edge to its top.
		if( axis == 0){
			double zoomEnd = center[axis] + width[axis]/2d;
			double displayEnd = getWidth()  - margin.right;
			return (zoomEnd > displayEnd) ? displayEnd : zoomEnd;
		}else{
			double zoomEnd = center[axis] - width[axis]/2d;
			double displayEnd = margin.top;
			return (zoomEnd < displayEnd) ? displayEnd : zoomEnd;
		}
	}

	public void setBoxSize(){
		widthDrawn = imageView.getWidthDrawn();
		heightDrawn = imageView.getHeightDrawn();
			//use the drawn, not the total panel width
		width[0] = (int)(percent[0]*widthDrawn);
		width[1] = (int)(percent[1]*heightDrawn);
	}
	
	
	private double incrementBoxSize( double currentPercent){
		// The step grows with the size: 0.01 up to 0.06, 0.02 up to 0.09, 0.05 up to 0.29, then
		// 0.1 up to 0.99, so 0.1 becomes 0.15. Values above 0.99 or at most 0 stay unchanged.
		if(currentPercent > 0.0 &&
		   currentPercent <= 0.06 ){
			return currentPercent + 0.01d;
		}else if(currentPercent > 0.06 &&
			 currentPercent <= 0.09 ){
			return currentPercent + 0.02;
		}else if( currentPercent > 0.09 &&
			 currentPercent <= 0.29 ){
			return currentPercent + 0.05d;
		}else if( currentPercent > 0.29 &&
			 currentPercent <= 0.99 ){
			return currentPercent + 0.1;
		}else{
			return currentPercent;
		}
	}
	
	public void increaseBoxSize(){
		// Axis 0 or 1 limits the resize to that axis, and any other value, such as the initial
		// UNDEFINED, resizes both. Any resize discards the saved full size.
		if( displayAxis == 0 ||
		    displayAxis == 1 ){
			prevFullPercent[displayAxis] = -1d;
			percent[displayAxis]=incrementBoxSize(percent[displayAxis]);
		}else{
			prevFullPercent[0] = -1d;
			prevFullPercent[1] = -1d;
			
			percent[0] = incrementBoxSize(percent[0]);
			percent[1] = incrementBoxSize(percent[1]);
		}
		//redo the pixels of the box
		setBoxSize();
	}

	private double decrementBoxSize( double currentPercent){
		// Values at or below 0.01 stay unchanged, so the box never shrinks to zero. Full size 1.0
		// steps down to 0.9.
		if(currentPercent > 0.01d  &&
			 currentPercent <= 0.06d ){
			return currentPercent - 0.01d;
		}else if(currentPercent > 0.06d &&
			 currentPercent <= 0.09d ){
			return currentPercent - 0.02d;
		}else if( currentPercent > 0.09d &&
			 currentPercent <= 0.29d ){
			return currentPercent - 0.05d;
		}else if( currentPercent > 0.29d &&
			 currentPercent <= 1.3d ){
			return currentPercent - 0.1d;
		}else{
			return currentPercent;
		}
	}
	
	public void decreaseBoxSize(){
		if( displayAxis == 0 ||
		    displayAxis == 1 ){
			prevFullPercent[displayAxis] = -1d;
			percent[displayAxis] = decrementBoxSize(percent[displayAxis]);
		}else{
			prevFullPercent[0] = -1d;
			prevFullPercent[1] = -1d;
			
			percent[0] = decrementBoxSize(percent[0]);
			percent[1] = decrementBoxSize(percent[1]);
			
		}
		//redo the pixels of the box
		setBoxSize();
	}
	
	protected int getDisplayCenter(int dispAxis){
		if( null == imageView || (
		  dispAxis !=0 &&
		  dispAxis !=1 ) ){
			return -1;
		}
		
		int value = -2;
		Insets margin = imageView.getMargin();
		if( 0 == dispAxis){
			// The division is integer: widthDrawn 301 and margin.left 10 give 160.
			value = Math.round( imageView.getWidthDrawn()/2 ) + margin.left;	
		}else{
			value = Math.round( imageView.getHeightDrawn()/2 ) + margin.top;	
		}
		return value;
	}
	public void toggleFullSize(int dispAxis) {
		// Axes other than 0 and 1 are ignored.
		if( 0 !=dispAxis && 1 != dispAxis){ return; }
        
        // The first call saves the center and percent and fills the axis, centred on the display.
        // The next call restores them, but only when the saved percent is above 0.01.
        if( percent[ dispAxis ] <= 0.99 ){
        	//toggle to full size, and save the current size
        	prevFullCenter[dispAxis] = center[dispAxis];
        	//center at the display center
        	center[dispAxis] = getDisplayCenter(dispAxis);
        	prevFullPercent[ dispAxis ] = percent[ dispAxis ];
        	percent[ dispAxis ] = 1d;
        	setBoxSize();
        }else if(percent[ dispAxis ] > 0.99 &&
        		prevFullPercent[ dispAxis ] > 0.01d ){
        	//toggle from full size to the size before the full size
        	center[dispAxis] = prevFullCenter[dispAxis];
        	percent[ dispAxis ] = prevFullPercent[ dispAxis ];
            prevFullPercent[ dispAxis ] = -777d;
           prevFullPercent[ dispAxis ] = -1d;
           setBoxSize();
        }
		
	}

	//sets the data bounds of the given ImageView
	//from the current pixel bounds of the box
	public void setDisplayZoom(ImageView imageView ){
		double[] newOrigin = new double[2];
		double[] newEnd = new double[2];
		// The box's clamped pixel bounds are converted with the view passed in, not with the
		// field.
		newOrigin[0] = imageView.valuePixel2Data( getPixelOrigin(0),0 );
		newEnd[0]	= imageView.valuePixel2Data( getPixelEnd(0),0 );
			//y direction is flopped
		newOrigin[1] = imageView.valuePixel2Data( getPixelOrigin(1),1);
		newEnd[1] = imageView.valuePixel2Data( getPixelEnd(1),1 );
		imageView.setDataBounds(newOrigin, newEnd);

	}
		
		
	/**given the current box size, get origin in user units */
	public double[] getZoomOriginInUser(){
		if( imageView == null){ return null; } 
		double zoomOrigin[] = new double[2];
		for( int axis=0; axis < 2; axis++ ){
			double dataUnits = imageView.valuePixel2Data( getPixelOrigin(axis),axis );
			zoomOrigin[axis] = imageView.valueData2User( dataUnits, axis );
		}
		return zoomOrigin;
	}
		
	public double[] getZoomEndInUser(){
		if( imageView == null){ return null; } 
		double zoomEnd[] = new double[2];
		for( int axis=0; axis < 2; axis++ ){
			double dataUnits = imageView.valuePixel2Data( getPixelEnd(axis),axis );
			zoomEnd[axis] = imageView.valueData2User( dataUnits, axis );
		}
		return zoomEnd;
	}

	public double getPercent(int axis){
		return percent[axis];
	}

//-----------------Listener classes
	public MouseMotionListener getMouseMotionListener(){
		if(mouseMotionListener == null){
			mouseMotionListener = new MouseMoveEvents();
		}
		return mouseMotionListener;
	}

	public MouseListener getMouseListener(){
		if(mouseListener == null){
			mouseListener = new MouseClickEvents();
		}
		return mouseListener;
	}

	private class MouseMoveEvents extends MouseMotionAdapter{
		@Override
		public void mouseMoved(MouseEvent e){
			setCenterX(e.getX());
			setCenterY(e.getY());
			repaint();
		}
	}

	private class MouseClickEvents extends MouseAdapter{
		EventQueue eventQueue = null;
	
		public MouseClickEvents(){
			eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		}
		@Override
		public void mouseClicked(MouseEvent e){
			// Clicks before initParams are ignored.
			if(!drawComponent)return;

			if(SwingUtilities.isLeftMouseButton(e)){
				increaseBoxSize();
				repaint();
			}else if(SwingUtilities.isRightMouseButton(e)){
				decreaseBoxSize();
				repaint();
			}
		}
	}
}
