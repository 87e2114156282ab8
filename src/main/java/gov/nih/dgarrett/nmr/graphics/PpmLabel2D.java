/*
 * A 2D plot mark placed by chemical-shift values. For each of the two display axes it stores a
 * center and a half-width keyed by axis name, converts them to pixels through the attached image
 * view, and draws a crosshair, a box and an optional text tag. Each paint recomputes the positions
 * first. Nothing is drawn unless both display axes have an origin and a width. setImageView also
 * caches the view's reference parameters, which updateDisplayPosition needs to map axis names to
 * matrix axes.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ILabel2D;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;

public class PpmLabel2D extends Mark implements ILabel2D, AxisConstants {
	 
	 /**
	  * Pixel center per display axis. Its slots are written only for axes that resolve, so they
	  * can still hold values from an earlier update.
	  */
	 protected int[] displayCenter = new int[2] ;
	 protected RefParams refParams = null ;
	 
	 /**
	  * Pixel gap between the box and the tag. A negative value puts the tag above the box top; a
	  * positive value puts it below the box bottom.
	  */
	 protected int tagOffset = -16 ;

	 /**
	  * Center value per axis name; ppmWidth holds the matching half-width. The box spans from
	  * origin minus width to origin plus width.
	  */
	 protected HashMap<String,Double> ppmOrigin = new HashMap<String, Double>() ;
	 
	 protected HashMap<String,Double> ppmWidth = new HashMap<String, Double>() ;
	 
	 public PpmLabel2D() {
		 super() ;
		 foreground = Color.red ;
	 }
	 
	 public void clear() {
		 ppmWidth.clear() ;
		 ppmOrigin.clear() ;
		 imageView = null ;
		 parent = null ;
		 clearTag() ;
	 }

	 protected boolean updateDisplayPosition() {
	    	if ((null==imageView) || (null == refParams)) {
	    		return false ;
	    	}
	    	if (null == ppmOrigin) {
	    		return false ;
	    	}
	    	if (0==ppmOrigin.size()) {
	    		return false ;
	    	}
	    	
			// Both axes start at -1 so that any axis skipped in the loop below is caught by the
			// check after it.
			for (int i = 0 ; i < 2 ; i++) {
				displayEnd[i] = -1  ;
				displayOrigin[i] = -1  ;
			}
			
			for (int displayAxis = 0 ; displayAxis < 2; displayAxis++) {
				String axisName = imageView.getAxisOnPlane(displayAxis) ;
				if (null==axisName) {
					continue ;
				}
				 
				int matrixAxis = refParams.getAxis(axisName) ;
				if (!imageView.isOnDisplay(matrixAxis)) { 
					continue ; 
				} 
			
				Double dbl = ppmOrigin.get(axisName) ;
				if (null==dbl) {
					continue ;
				}
				double origin = dbl ;
				dbl = ppmWidth.get(axisName) ;
				if (null==dbl) {
					continue ;
				}
				double width = dbl ;
				
				int displayPnt = (int) Math.round(imageView.valueUser2Pixel(origin,displayAxis)) ;
	
				displayCenter[displayAxis] = displayPnt ;
				   
				displayPnt = (int) Math.round(imageView.valueUser2Pixel(origin-width,displayAxis)) ;
				displayOrigin[displayAxis] = displayPnt ;
				
				displayPnt = (int) Math.round(imageView.valueUser2Pixel(origin+width,displayAxis)) ;
				displayEnd[displayAxis] = displayPnt ;
			}
			for (int i = 0 ; i < 2 ; i++) {
				if ((-1==displayEnd[i]) || (-1==displayOrigin[i])) {
					return false ;
				}
				// Example: origin 8.0 and width 0.1 give ends 7.9 and 8.1. If the view maps 7.9 to
				// pixel 120 and 8.1 to pixel 100, this swap yields origin 100 and end 120.
				if (displayOrigin[i] > displayEnd[i]) {
					int displayPnt = displayEnd[i] ;
					displayEnd[i] = displayOrigin[i] ;
					displayOrigin[i] = displayPnt ;
				}
			}
	    	
	    	return true ;
	    }
		
		@Override
		public int[] getDisplayBoxCenter(int[] boxWidth) {
			if (null==boxWidth) {
				return null ;
			}
			
			int[] tagCenter = new int[2] ;
			tagCenter[0] = displayCenter[0] ;
			// Example with tagOffset -16, box height 20 and box top 100: the tag center y is 100 -
			// 16 - 10 = 74, just above the box, and x follows the box center.
			if (tagOffset > 0 ) {
				tagCenter[1] = displayEnd[1]+tagOffset+boxWidth[1]/2 ;
			} else {
				tagCenter[1] = displayOrigin[1]+tagOffset-boxWidth[1]/2 ;
			}
			return tagCenter ;
		}
		
		@Override
	    public void paintMark(Graphics g,boolean drawTag) {
			if ((null==g) || (null==imageView)) {return ;}

            g.setColor(foreground);
            
			// The vertical line is extended by tagOffset toward the tag so that it reaches it.
			if (tagOffset > 0 ) {
	            g.drawLine(displayCenter[0],displayOrigin[1],displayCenter[0],displayEnd[1]+tagOffset) ;
			} else {
	            g.drawLine(displayCenter[0],displayOrigin[1]+tagOffset,displayCenter[0],displayEnd[1]) ;
			}
	        g.drawLine(displayOrigin[0],displayCenter[1],displayEnd[0],displayCenter[1]) ;
	        g.drawRect(displayOrigin[0],displayOrigin[1],displayEnd[0]-displayOrigin[0],displayEnd[1]-displayOrigin[1]) ;
	        
			if (drawTag) {
				paintDisplayTag(g) ;
			}
	    }
		
		@Override
	    public void paintMyComponent(Graphics g) {
	    	paintMyComponent(g,true) ;
	    }
	    
		@Override
	    public void paintMyComponent(Graphics g,boolean drawTag) {
			// Positions are refreshed on every paint so the mark follows view changes. If any axis
			// lacks data, nothing is drawn.
			if (!updateDisplayPosition()) {
				return ;
			}
	        
			setTagBoxWidth(g) ;
			
			paintMark(g,drawTag) ;
	    }
         

		@Override
	    public void setImageView(ImageView value) {
	    	super.setImageView(value) ;
	    	if (null!=imageView) {
	    		refParams = imageView.getRefParams() ;
	    	}
	    }
				
	    
		   public void setTagOffset(int value) {
			   tagOffset = value ;
		   }
		   public int getTagOffset() {
			   return tagOffset ;
		   }
			
         
		
		
		
		public void putPpmOrigin(String axisName,double value) {
			// Null names and NaN values are ignored, so an earlier value for that axis is kept.
			if ((null==axisName)||(Double.isNaN(value))) {
				return ;
			}
			ppmOrigin.put(axisName,value) ;
		}
	   public double getPpmOrigin(String axisName) {
		   if (null==axisName) {
			   return Double.NaN ;
		   }
		   Double dbl = ppmOrigin.get(axisName) ;
		   if (null==dbl) {
			   return Double.NaN ;
		   }
		   return dbl ;
	   }
	   
	   public void putPpmWidth(String axisName,double value) {
			if ((null==axisName)||(Double.isNaN(value))) {
				return ;
			}
			ppmWidth.put(axisName,value) ;
		}
	   public double getPpmWidth(String axisName) {
		   if (null==axisName) {
			   return Double.NaN ;
		   }
		   Double dbl = ppmWidth.get(axisName) ;
		   if (null==dbl) {
			   return Double.NaN ;
		   }
		   return dbl ;
	   }
	   @Override
		public String getText() {
			return tag ;
		}

		@Override
		public int[] getDisplayPosition(ImageView imageView) {
			// Ignores both its argument and the update result. Callers get the live displayCenter
			// array, which later updates overwrite.
			updateDisplayPosition() ;
			return displayCenter ;
		}
		
		
		
	 
}
