package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.graphics.event.InputMode;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;

/**
 * ImageComponent is used with a ImagePane. 
 * These two general purpose classes allow good freedom of use. For example
 * the contents may be rotated or may be displayed over a sub area. 
 * 
 * This class handles buffered images.
 * 
 * 
 */
abstract public class ImageComponent extends JComponent 
                            implements AxisConstants, WithDebugLevel {

	/** true if this component should be redrawn. Not applicable if it's willDrawComponent is false. */
	protected boolean drawComponent = true;
	
	/** True if component is an overlay (over an image)  */
	protected boolean inOverlay = false;
	
	/** instrument providing the data */
	protected ImageView imageView = null;
	
	/** await instructions for use of image buffers */
	protected boolean useBuffer ;

	/** await instructions for use of image copy buffer */
	protected boolean copyBuffer ;
	
	/** Value of true indicates this component's parent image pane buffer is in a valid state */
	protected boolean validBuffer	= false;
	
	protected InputMode inputMode = null;
	
	/** the node for the image, used with a node panel constructor for saving and restoring. */
	protected NamedNode studyNode = null;
		
	/** 0 to suppress debug messages. See WithDebugLevel for other values */
	protected int debugLevel = 0;
	
	public ImageComponent() {
		this( (ImageView) null );
	}
	
	/**
	 * Creates an ImageComponent out of an ImageView reference
	 * @param imageView
	 */
	public ImageComponent( ImageView imageView ) {
		super();
		// Not focusable, and transparent so the component below shows through.
		setFocusable( false );
		setOpaque( false );
		setVisible( true );
		inOverlay = false;
		drawComponent = true;
		useBuffer = false;
		copyBuffer = false;
		this.imageView = imageView;
	}
	
	/**
	 * Draw the component
	 * <p><i>Note:</i> If this component isn't opaque then it must redraw it's buffer becuase
	 * it's component below will change and will have to be refreshed. 
	 */ 
	public void paintComponent(Graphics g) {
		if(debugLevel >= 20) {
			System.out.println("--------------------------------------------");
			System.out.println("ImageComponent.paintComponent: " + ObjectFactory.className(this));
			System.out.println("   willDrawComponent()= " + willDrawComponent());
			System.out.println("   copyBuffer=  " + copyBuffer);
			System.out.println("   validBuffer= " + validBuffer);
		}
		// A component that is not drawn still copies the shared buffer when copyBuffer is set, so
		// buffered content reaches the screen without repainting.
		if (!willDrawComponent()) {
			// This part deals with using buffered images
			if (copyBuffer && (null != imageView)) {
				if(debugLevel >= 30) {
					System.out.println("   Copy image buffer to screen");
					System.out.println("============================================");
				}
				g.drawImage(imageView.getImageBuffer(), 0, 0, null);
			}
			return;
		}

		// The parent is assumed to be an ImagePane; any other container fails this cast.
		ImagePane parent = (ImagePane) getParent();

		if(debugLevel >= 30) {
			System.out.println("   Redrawing ");
			if(null != parent && null != parent.getName()) {
				System.out.println("     parent.getName()= " + parent.getName());
			}
			if(null != parent) {
				System.out.println("     parent.isUseSharedImage()= " + parent.isUseSharedImage());
			}
		}

		// Checked only after willDrawComponent(), so a hidden component may have a null imageView.
		if (imageView == null)	throw new IllegalStateException(
			"ImageComponent@paintComponent imageView must not be null");
		
		int g_height = getHeight();
		int g_width = getWidth();
		
		// Check if a valid image buffer exists in the imageView
		if (parent != null) {
			// A new shared image of the current size is made only when the view has no buffer of
			// that size, e.g. after a resize to 400 x 300.
			if ((useBuffer) && (parent.isUseSharedImage())
					&& (imageView.getImageBuffer(g_width, g_height) == null)) {
				parent.setSharedImage(parent.createImage(g_width, g_height));
				
				if(debugLevel >= 20) {
					System.out
							.println("ImageComponent@paintComponent: Called parent.setSharedImage");
					System.out.println("     g_height= " + g_height );
					System.out.println("     g_width=  " + g_width);
					Image imageBuffer = imageView.getImageBuffer();
					if(null != imageBuffer) {
						System.out.println("     Image height= "
							+ imageBuffer.getHeight(null));
						System.out.println("     Image width= "
							+ imageBuffer.getWidth(null));
					}
				}
			}
		}


		// If it is using buffers and the buffer image is available then
		if ((useBuffer) && (imageView.getGraphicsBuffer() != null)) {
			// If the buffer is invalid then draw it
			if (!validBuffer) {
				if(debugLevel >= 30) {
					System.out
							.println("ImageComponent@paintComponent: ");
					System.out
							.println("     Painting to image buffer");
					System.out
							.println("============================================");
				}
				// Marked valid before painting, so later paints only copy the buffer until
				// invalidateBuffer() is called.
				validBuffer = true;
				
				// Painting goes into the buffer's Graphics, not g; the screen changes only through
				// the copy below.
				super.paintComponent(imageView.getGraphicsBuffer());
				paintMyComponent(imageView.getGraphicsBuffer());
			}

			// This part deals with using buffered images
			if (copyBuffer) {
				if(debugLevel >= 30) {
					System.out
							.println("ImageComponent@paintComponent: ");
					System.out
							.println("     Copy image buffer to screen");
					System.out
							.println("============================================");
				}

				g.drawImage(imageView.getImageBuffer(), 0, 0, null);
			}
		} else {
			if(debugLevel >= 30) {
				System.out
						.println("ImageComponent@paintComponent: ");
				System.out
						.println("     Painting directly to screen");
				System.out
						.println("============================================");
			}
			// Without a buffer, or with useBuffer off, every paint draws straight to the screen.
			super.paintComponent(g);
			paintMyComponent(g);
		}
	}
	/**
	 * Receives either the screen Graphics or the buffer's Graphics.
	 */
	abstract public void paintMyComponent(Graphics g);


	/**
	 * @param value
	 */
	public void setImageView(ImageView value) {
		imageView = value;
	}

    /**
     * Notification from the toolkit that the drawing area changed.
     * <p>
     * From the JComponent docs: All bounding methods eventually call this
     * method, so to track all of the ways that the size of the component has
     * changed one may just override this method.
     * 
     */
    public void setBounds(int x, int y, int width, int height) {
        if ( debugLevel > 20 ) {
            System.out.println( "ImageComponent.setBounds: " );
            System.out.println( "   this is a:   " + ObjectFactory.className( this ) );
            System.out.println( "   [x, y]: [" + x + ", " + y + "]" );
            System.out.println( "   [w, h]: [" + width + ", " + height + "]" );
        }
        // The view is resized only for positive sizes, so a zero or negative size during layout
        // leaves the display bounds unchanged.
        super.setBounds( x, y, width, height );

        // Check if adjustments need be made to the display
        if ( ( null != imageView ) && ( width > 0 ) && ( height > 0 ) ) {
			imageView.setDisplayBounds( width, height );
		}
    }
	
	/**
	 * Returns the ImageView if one is defined.
	 * @return ImageView
	 */
	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Tell all components the buffer is valid
	 */
	public void validateBuffer() {
		validBuffer = true;
	}

	/**
	 * Tell all components the buffer isn't valid
	 */
	public void invalidateBuffer() {
		validBuffer = false;
	}

	/**
	 * @return Value of the flag which indicates this component's parent image pane buffer is valid
	 */
	public boolean isValidBuffer() {
		return validBuffer;
	}
	
	/**
	 * This controls if redundant components are redrawn when their parent is re-displayed.
	 * This isn't applicable if the component is not visible or not enabled.
	 * @return  True if this component's parent's buffer is invalid and the component will be drawn.
	 */
	public boolean willDrawComponent(){
		if(debugLevel >= 40) {
			System.out.println("ImageComponent.willDrawComponent: Class: "	+ getClass().getName());
			System.out.println("   drawComponent: "	+ drawComponent 
				+ "  isEnabled(): " + isEnabled() 
				+ "  inOverlay: " + inOverlay);
		}
		// Disabled or switched-off components are never drawn.
		if(drawComponent 
			&& isEnabled() 
			) {
			if(inOverlay) {
				ImagePane parent = (ImagePane) getParent();
				if(debugLevel >= 40) {
					if(null == parent) {
						System.out.println("   parent= null");
					} else {
						System.out.println("   parent.getName()= "	+ parent.getName());
						System.out.println("   parent.isDrawOverlay() = "	+ parent.isDrawOverlay());
					}
				}
				// An overlay with no parent is drawn as if the parent allowed overlays.
				if(null != parent) {
					return parent.isDrawOverlay();
				}
			}
			return true;
		}
		return false;
	}

	/** Flag deciding if this component should be drawn */
	public void setDrawComponent(boolean value){
		// The parent buffer is invalidated only on a real change, so repeated calls with the same
		// value do no repainting.
		if( drawComponent != value ) {
			ImagePane parent = (ImagePane) getParent();
			if(null != parent) {
				parent.invalidateBuffer();
				parent.repaint(0L, 0, 0, getWidth(), getHeight());
			}
			drawComponent = value;
		}
	}
	public boolean isDrawComponent(){	return drawComponent;	}
	
	/**
	 * If set true then this component is considered to be an overlay.
	 * Overlays are complexly controlled by parents. 
	 * @param value
	 */
	public void setInOverlay(boolean value) {
		inOverlay = value;
	}
	public boolean isInOverlay() { return inOverlay; }

   public void setUseBuffer(boolean value){
   	if(value != useBuffer){
   		ImagePane parent = (ImagePane) getParent();
    	  useBuffer = value;
    	  // With no parent only the flag changes and nothing is repainted.
    	  if(parent == null) return;
    	  // The parent buffer is invalidated only if a buffer exists, so its next repaint redraws
    	  // it.
    	  if(imageView != null && imageView.getGraphicsBuffer() != null) {
				parent.invalidateBuffer(); //repaint buffer when switch
			}
    	  parent.repaint(0L, 0, 0, getWidth(), getHeight());
    	}
   }
   public boolean isUseBuffer(){	return useBuffer; }

   public void setCopyBuffer(boolean value){
    	  copyBuffer = value;
   }
   public boolean isCopyBuffer(){	return copyBuffer; }
   
   public void setInputMode(InputMode value){inputMode = value;}
   public InputMode getInputMode(){return inputMode;}
   
   
    /**
     * Returns a reference to the data node being displayed by this component.  
     * This is used to save and restore imageWindow's and also to identify and 
     * select components in the Components Tree.
     *
     */
    public NamedNode getStudyNode() {
    	if(debugLevel >= 30) {
			System.out.println("ImageComponent.getStudyNode: " );
			System.out.println("   this is a:   " + ObjectFactory.className(this));
			System.out.println("   imageView study:   " 
				+ (null != imageView && null != imageView.getStudy() 
				? imageView.getStudy().getStudyCache().getFullName()
					: "Null" ));
    	}
    	// Returns null when there is no view or the view has no study.
    	if(null != imageView && null != imageView.getStudy()) {
    		return imageView.getStudy().getNode();
    	}
    	return null;
    }
    public int getDebugLevel() {
		return debugLevel;
	}
    /** see WithDebugLevel for legal values for debugLevel */
	public void setDebugLevel(int value) {
		debugLevel = value;
	}
}
