/*
 * Places two optional reference buttons around an image plot in a component that uses no layout
 * manager. When the view is attached, its margin is copied as a base and enlarged at the bottom
 * and right by fixed offsets, to make room for the buttons. On every resize, the x button is
 * centred under the plot area and the y button is centred beside its right edge. The plot area is
 * found from the component size minus the view's margin. The component paints nothing itself; the
 * buttons draw as its children.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;

public class AxisReferenceButtons extends ImageComponent implements AxisConstants{
    protected JButton xRefButton = null;
    protected JButton yRefButton = null;
    /**
     * Pixel gap from the bottom of the plot area to the top of the x button.
     */
    protected int xRefOffset = 32;
    /**
     * Pixel gap from the right edge of the plot area to the left of the y button.
     */
    protected int yRefOffset = 8;
    /**
     * The view's margin as it was when the view was attached, before any offsets were added; null
     * when no view is set.
     */
    protected Insets baseMargin = null;
    protected int xRefMarginOffset = 16;
    protected int yRefMarginOffset = 8;
        
    public AxisReferenceButtons(){
        super();
        // Without a layout manager, the buttons keep the sizes and places that ResizeListener
        // gives them and nothing else moves them.
        setLayout( null );
        ComponentListener resizeListener = new ResizeListener();
        addComponentListener( resizeListener );
        this.setBackground(Color.black);
        this.setForeground( new Color( 245, 222, 179 ) );
    }

    @Override
    public void paintMyComponent(Graphics g){
    }

    /**
     * Starts from a clone of baseMargin each time, so repeated calls do not add the offsets again.
     * For example, a base of top 10, left 40, bottom 30, right 20 becomes bottom 46 and right 28.
     * It returns early when there is no view or no base, or when both offsets are 0.
     */
    protected void updateImageViewMargin(){
        if( null == imageView || null == baseMargin ||
                (0 == xRefMarginOffset && 0 == yRefMarginOffset ) ){
            return;
        }
        Insets newMargin = (Insets) baseMargin.clone();
        if( 0 != xRefMarginOffset ){
            newMargin.bottom += xRefMarginOffset;
        }
        if( 0 != yRefMarginOffset ){
            newMargin.right += yRefMarginOffset;
        }
        this.imageView.setMargin( newMargin );
    }
    
    @Override
    public void setImageView( ImageView value ){
        // Cleared first, so a null value leaves no base, and later margin updates are skipped
        // until a view is given.
        baseMargin = null;
        if( value == null ) return;
        super.setImageView( value );
        if( null != imageView ){
            baseMargin = imageView.getMargin();
            updateImageViewMargin();
        }
    }

    /**
     * Adds the button as a child and refreshes the margin; the button gets its size and place only
     * at the next resize event.
     */
    public void setXRefButton( JButton value ){
        xRefButton = value;
        if( null != xRefButton ){
            updateImageViewMargin();
            add( xRefButton );
        }
    }
    public JButton getXRefButton(){ return xRefButton; }
    
    public void setYRefButton( JButton value ){
        yRefButton = value;
        if( null != yRefButton ){
            updateImageViewMargin();
            add( yRefButton );
        }
    }
    
    public JButton getYRefButton(){ return yRefButton; }
    
    protected class ResizeListener extends ComponentAdapter{
        public ResizeListener(){
            super();
        }
        
        @Override
        public void componentResized( ComponentEvent event ){
            if( debugLevel >= 30 ){
                System.out.println( "AxisReferenceButtons.componentResized" );
            }
            if( null == event || event.getSource() == null ){
                return;
            }
            if( null == imageView || null == imageView.getMargin() ){
                return;
            }
            Insets margin = imageView.getMargin();
            int[] pxlOrigin = new int[2];
            int[] pxlEnd = new int[2];
            pxlOrigin[0] = margin.left;
            pxlEnd[0] = getWidth() - margin.right;
            pxlOrigin[1] = margin.top;
            pxlEnd[1] = getHeight() - margin.bottom;
            if( debugLevel >= 40 ){
                String rangeFrmt = "Range: [%1d, %1d]";
                System.out.println( "AxisReferenceButtons.componentResized" );
                System.out.println( "   X " + String.format( rangeFrmt, pxlOrigin[0], pxlEnd[0] ) );
                System.out.println( "   Y " + String.format( rangeFrmt, pxlOrigin[1], pxlEnd[1] ) );
            }
            if( null != xRefButton ){
                // Buttons whose text starts with "ID" are 80 px wide and all others are 112,
                // always 16 px high. With a plot from x 40 to 472, mid is 256 and halfWidth is 56,
                // so the button goes at x 200, 32 px below the plot's bottom.
                if( xRefButton.getText().startsWith("ID") ){
                    xRefButton.setSize(80, 16);
                } else {
                    xRefButton.setSize(112, 16);
                }
                int halfWidth = xRefButton.getWidth() / 2;
                int mid = (pxlOrigin[0] + pxlEnd[0]) / 2;
                int pxl_y = xRefOffset + pxlEnd[1];
                int pxl_x = mid - halfWidth;
                xRefButton.setLocation( pxl_x, pxl_y );
                String frmt = "xRefButton Loc:  [%1d, %1d]";
                if( debugLevel >= 30 ){
                    System.out.println( "   xRefButton text: " + xRefButton.getText() );
                    System.out.println( "   xRefButton parent is a: " + ObjectFactory.className( xRefButton.getParent() ) );
                    System.out.println( "   xRefButton parent layout: " + xRefButton.getParent().getLayout() );
                    System.out.println( "   mid:             " + mid );
                    System.out.println( "   halfWidth:       " + halfWidth );
                    Point loc = xRefButton.getLocation();
                    System.out.println( "   Get: " + String.format( frmt, loc.x, loc.y) );
                }
            }
            if( null != yRefButton ){
                // The y button is 72 px wide when its label is "I/Io" and 48 otherwise. It sits 8
                // px right of the plot and is centred on the plot's vertical middle.
                if( "I/Io".equals(yRefButton.getLabel() ) ){
                    yRefButton.setSize(72, 16);
                } else {
                    yRefButton.setSize(48, 16);
                }
                int halfHeight = yRefButton.getHeight() / 2;
                int mid = (pxlOrigin[1] + pxlEnd[1]) / 2;
                int pxl_x = yRefOffset + pxlEnd[0];
                int pxl_y = mid - halfHeight;
                yRefButton.setLocation( pxl_x, pxl_y );
                if( debugLevel >= 30 ){
                    System.out.println( "   yRefButton text: " + yRefButton.getText() );
                    System.out.println( "   halfWidth:       " + halfHeight );
                    String frmt = "   yRefButton Loc:  [%1d, %1d]";
                    System.out.println( String.format(frmt, pxl_x, pxl_y) );
                }
            }
        }

    }
}
