/*
 * Lets a layered image pane act as a Swing Icon, so that its image layers can be drawn inside a
 * button or another host component. When asked to paint, it first skips any view whose data extent
 * is too large. It then resizes itself and its ImageComponent children to the host's inner area,
 * and paints those children straight into the host's Graphics. An optional parentComponent stands
 * in for the Swing parent in getParent, createImage and repaintParent, letting the icon use its
 * host for parent lookups, off-screen images and repaints.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

public class ImageLayeredIcon extends ImageLayeredPane implements ImagePane, Icon{
    protected JComponent parentComponent = null;
    /**
     * Largest data extent, in data units on X and then Y, that paintIcon will draw; a larger
     * default view is left blank.
     */
    protected double[] maxDataToDisplay = new double[] {200,200};

    public ImageLayeredIcon(){
        this( (ImageView) null );
    }

    public ImageLayeredIcon(ImageView value){
        super(value);
    }
    
    @Override
    public void paintIcon( Component c, Graphics g, int x, int y ){
        if( debugLevel >= 30 ){
            System.out.println( "ImageLayeredIcon.paintIcon" );
            System.out.println( "   defaultImageView: " + getDefaultImageView() );
        }
        ImageView imageView = getDefaultImageView();
        if( null != imageView ){
            // Absolute extents, so reversed axes count the same. With data from 0 to 256 on X,
            // widthX is 256, which is above 200, and nothing is painted.
            double widthX = Math.abs( imageView.getDataOrigin( 0 ) - imageView.getDataEnd( 0 ) );
            double widthY = Math.abs( imageView.getDataOrigin( 1 ) - imageView.getDataEnd( 1 ) );
            if( widthX > maxDataToDisplay[0] ||
                widthY > maxDataToDisplay[1] ){
                if( debugLevel >= 30 ){
                    System.out.println( "ImageLayeredIcon.paintIcon:  width too large" );
                    System.out.println( "   widthX is " + widthX );
                    System.out.println( "   maxDataToDisplay[X] is " + maxDataToDisplay[0] );
                    System.out.println( "   widthY is " + widthY );
                    System.out.println( "   maxDataToDisplay[Y] is " + maxDataToDisplay[1] );
                }
                return;
            }
        }
        if( debugLevel > 30 ){
            System.out.println( "ImageLayeredIcon.paintIcon" );
            System.out.println( "   x= " + x + "   y= " + y );
            System.out.println( "   g_width= " + getWidth() );
            System.out.println( "   g_height= " + getHeight() );
            if( null != imageView ){
                System.out.println( "   dataRange[X]: " + imageView.getDataOrigin( 0 )
                        + ", " + imageView.getDataEnd( 0 ) );
                System.out.println( "   dataRange[Y]: " + imageView.getDataOrigin( 1 )
                        + ", " + imageView.getDataEnd( 1 ) );
            }
        }
        AbstractButton button = null;
        Dimension dim = null;
        // For a button, the inner area is its size minus its margin; for example, 120 by 90 with
        // left/right 14 and top/bottom 2 gives 92 by 86. Any other host uses its full size, and
        // with no host the pane keeps its own size.
        if( null != c && c instanceof AbstractButton ){
            button = (AbstractButton) c;
            Insets margin = button.getMargin();
            dim = new Dimension( 
                    button.getWidth() - margin.left - margin.right,
                    button.getHeight() - margin.top - margin.bottom );
            if( debugLevel >= 30 ){
                System.out.println( "   button_width=  " + button.getWidth() );
                System.out.println( "   button_height= " + button.getHeight() );
                System.out.println( "   margin.left=   " + margin.left );
                System.out.println( "   margin.right=  " + margin.right );
                System.out.println( "   margin.top=    " + margin.top );
                System.out.println( "   margin.bottom= " + margin.bottom );
                System.out.println( "   iconTextGap= " + button.getIconTextGap() );
            }
        } else if( null != c ){
            dim = new Dimension( c.getWidth(), c.getHeight() );
        } else {
            dim = new Dimension( getWidth(), getHeight() );
        }
        boolean setComponentSize = false;
        // Resizing happens only when the size changes, and the flag makes the loop resize the
        // children to match.
        if( dim.width != getWidth() || dim.height != getHeight() ){
            setSize( dim );
            setComponentSize = true;
        }
        if( debugLevel >= 30 ){
            System.out.println( "   dim.width=  " + dim.width );
            System.out.println( "   dim.height= " + dim.height );
        }
        ImageComponent imageComponent = null;
        Component[] compList = getComponents();
        // Paints from the last child to the first, so the child at index 0 is drawn last and ends
        // up on top.
        for( int i = compList.length - 1; i >= 0; i-- ){
            if( compList[i] instanceof ImageComponent ){
                imageComponent = (ImageComponent) compList[i];
                if( setComponentSize ){
                    imageComponent.setSize( dim );
                }
                imageComponent.paintComponent(g);
            }
        }
    }
    
    public void setParentComponent( JComponent value ){
        parentComponent = value;
    }
    
    public JComponent getParentComponent(){
        return parentComponent;
    }
    
    @Override
    public void putImageView( String key, ImageView value ){
        super.putImageView( key, value );
        // Every view added to the icon gets a one-pixel margin, replacing whatever margin it had,
        // so the plot fills almost the whole icon.
        value.setMargin( new Insets( 1,1,1,1 ) );
    }
    
    @Override
    public int getIconWidth(){
        return getWidth();
    }
    
    @Override
    public int getIconHeight(){
        return getHeight();
    }
    
    @Override
    public Container getParent(){
        if( debugLevel >= 40 ){
            System.out.println( "ImageLayeredIcon.getParent: parentComponent is " + ObjectFactory.className( parentComponent ) );
        }
        if( null == parentComponent ){
            return super.getParent();
        }
        return parentComponent;
    }
    
    public void repaintParent2(){
    }

    public void setMaxDataToDisplay( double[] value ){
        // Copies the first two values; a null or shorter array is ignored and the old limits stay.
        if( null != value && value.length >= 2 ){
            maxDataToDisplay[0] = value[0];
            maxDataToDisplay[1] = value[1];
        }
    }

    public void setMaxDataToDisplay( int axis, double value ){
        // Axis 0 is X and 1 is Y; any other index throws ArrayIndexOutOfBoundsException.
        maxDataToDisplay[axis] = value;
    }

    public double[] getMaxDataToDisplay(){
        // Returns a copy, so callers cannot change the limits through the array.
        return maxDataToDisplay.clone();
    }

    public double getMaxDataToDisplay( int axis ){
        return maxDataToDisplay[axis];
    }

    public void repaintParent(){
        if( debugLevel >= 30 ){
            System.out.println( "ImageLayeredIcon.repaintParent:  at Top" );
        }
        if( null != parentComponent ){
            if( debugLevel >= 30 ){
                System.out.println( "ImageLayeredIcon.repaintParent:  Calling parentComponent.repaintParent" );
            }
            parentComponent.repaint();
        }
    }

    @Override
    public Image createImage( int width, int height ){
        if( debugLevel >= 40 ){
            System.out.println( "ImageLayeredIcon.createImage: parentComponent= " + parentComponent );
            System.out.println( "   width=  " + width );
            System.out.println( "   height= " + height );
        }
        if( null == parentComponent ){
            return super.createImage( width, height );
        }
        return parentComponent.createImage( width, height );
    }

}
