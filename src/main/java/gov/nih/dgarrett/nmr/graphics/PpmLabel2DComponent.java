/*
 * Keeps a set of PpmLabel2D marks keyed by tag name and paints them all in one color, clipped to
 * the drawn image area. Callers first set a half-width per axis name with putPpmWidth. putPpm or
 * addPpm then place a label's center on an axis and copy that axis's width into the label. If an
 * axis's width was never set, the NaN width is ignored by the label, which then lacks a width on
 * that axis and is not drawn.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.HashMap;

public class PpmLabel2DComponent extends ImageComponent implements AxisConstants {
	private Color foreground ;
	/**
	 * Labels by tag name. putPpm shrinks this map to a single entry, while addPpm adds to it.
	 */
	protected HashMap<String,PpmLabel2D> ppmLabelMap = new HashMap<String,PpmLabel2D>() ;
	
	/**
	 * Half-width per axis name. It is copied into a label only when putPpm or addPpm touches that
	 * axis, so later changes do not reach existing labels.
	 */
	protected HashMap<String,Double> ppmWidth = new HashMap<String, Double>() ;
	

	
    public PpmLabel2DComponent() {
        super() ;
        foreground = Color.red ;
        setBackground(Color.black);
      }

   protected void setClip(Graphics g) {
	   Insets margin = imageView.getMargin() ;
	   int width = imageView.getWidthDrawn() ;
	   int height = imageView.getHeightDrawn() ;
	   // The clip starts at the margins and spans only the drawn image size, so any mark outside
	   // the plot is cut off.
	   g.clipRect(margin.left, margin.top, width, height) ;
   }

	@Override
	public void paintMyComponent(Graphics g) {
		if ((null==g)||(0==ppmLabelMap.size())||(null==ppmWidth)) {
			return ;
		}
        g.setColor(foreground);
        
        setClip(g);
		for (String tagName : ppmLabelMap.keySet()) {
			PpmLabel2D ppmLabel = ppmLabelMap.get(tagName) ;
			if (null==ppmLabel) {
				continue ;
			}
			// Pushes the current color into each label so that setForeground takes effect on the
			// next paint.
			ppmLabel.setForeground(foreground) ;
			ppmLabel.paintMyComponent(g,true) ;
		}			
}
	
	public void clearLabels() {
		ppmLabelMap.clear() ;
		ImagePane imagePane = null ;
		if (null != imageView) {
			imagePane = imageView.getParentPane() ;
		}
		if (null==imagePane) {return ;}
		// The pane's buffer is invalidated before the repaint so that the removed labels
		// disappear.
		imagePane.invalidateBuffer() ;
		imagePane.repaint() ;
	}
	
	   @Override
	   public void setForeground(Color value) {
		   foreground = value ;
	   }
	   @Override
	   public Color getForeground() {
		   return foreground ;
	   }
	   
		public PpmLabel2D getPpmLabel(String tagName) {
			if (null==tagName) {
				return null ;
			}
			return ppmLabelMap.get(tagName) ;
		}

		public void putPpm(String tagName,String axisName,double value) {
			if ((null==axisName)||(null==imageView)||(null==tagName)||(Double.isNaN(value))) {
				return ;
			}
			RefParams refParams = imageView.getRefParams() ;
			if (null==refParams) {
				return ;
			}
			PpmLabel2D ppmLabel = ppmLabelMap.get(tagName) ;
	        if (null==ppmLabel) {
		         ppmLabel = new PpmLabel2D() ;
	        }
	        // Every other tag is dropped. An existing label for this tag is reused, so its values
	        // on other axes remain.
	        ppmLabelMap.clear();
	        ppmLabelMap.put(tagName, ppmLabel) ;
	        
	        ppmLabel.putPpmOrigin(axisName, value) ;
	        
	        ppmLabel.putPpmWidth(axisName, getPpmWidth(axisName)) ;
	        
			ppmLabel.setImageView(imageView) ;
			ppmLabel.setForeground(foreground) ;
			ppmLabel.setParent(this) ;
			ppmLabel.setTag(tagName) ;
		}

		public void addPpm(String tagName,String axisName,double value) {
			if ((null==axisName)||(null==imageView)||(null==tagName)||(Double.isNaN(value))) {
				return ;
			}
			RefParams refParams = imageView.getRefParams() ;
			if (null==refParams) {
				return ;
			}
			PpmLabel2D ppmLabel = ppmLabelMap.get(tagName) ;
	        if (null==ppmLabel) {
		         ppmLabel = new PpmLabel2D() ;
		         ppmLabelMap.put(tagName, ppmLabel) ;
	        }
	        ppmLabel.putPpmOrigin(axisName, value) ;

	        ppmLabel.putPpmWidth(axisName, getPpmWidth(axisName)) ;

			ppmLabel.setImageView(imageView) ;
			ppmLabel.setForeground(foreground) ;
			ppmLabel.setParent(this) ;
			ppmLabel.setTag(tagName) ;
		}
		
		
		
		public void putPpmWidth(String key,double value) {
			if (null==key) {
				return ;
			}
			ppmWidth.put(key, value) ;
		}
		public double getPpmWidth(String key) {
			if (null==key) {
				return Double.NaN ;
			}
			Double value = ppmWidth.get(key) ;
			if (null==value) {
				return Double.NaN ;
			}
			
			return value ;
		}
}
