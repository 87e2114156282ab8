package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.graphics.event.InputMode;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
* ImageComponent is a base class for components that render information
* onto an ImagePane, either directly to the screen or into the image buffer
* of its ImageView. Subclasses supply the drawing in paintMyComponent.
* 
* @see ImagePane
* @see ImageView
*/

public abstract class ImageComponent extends JComponent implements 
        AxisConstants, WithDebugLevel {

    //==================================================
    
    /**
    * The component is only drawn if 'drawComponent' is true and the
    * component is enabled (and, when it is in an overlay, the parent
    * ImagePane draws its overlay).
    */
    protected boolean   drawComponent = true;
    
	/**
	 * When true, willDrawComponent also requires the parent ImagePane to be drawing its overlay.
	 */
	protected boolean inOverlay = false;		// Draw in an overlay in ImagePane

	protected ImageView imageView = null;
	
	/**
	 * useBuffer draws into the ImageView's graphics buffer instead of the screen; copyBuffer then
	 * copies that buffer to the screen.
	 */
	protected boolean useBuffer;		
	protected boolean copyBuffer;
    /**
     * While true, paintComponent does not redraw into the buffer; only invalidateBuffer makes the
     * next paint redraw it.
     */
    protected boolean validBuffer = false;

    /**
    * The input mode associated with this component.
    */
    protected InputMode    inputMode = null;

    /**
    * The parent of the start node in the object cache, or null when there
    * is no start node.
    */
    protected NamedNode studyNode = null;
    
    // ===================================================
    /**
    * The current debug level for this object: 0 -- no messages, higher
    * values print more messages.
    */
    protected int debugLevel = 0;

    // ===================================================

	public ImageComponent() {
		// A component may be built without an ImageView, but one must be set with setImageView
		// before it is painted while drawable, or paintComponent throws IllegalStateException.
		this(null);
	}

	public ImageComponent(ImageView imageView) {
		// This component does not take the keyboard focus
		setFocusable(false);
        // Not opaque: the ImagePane underneath shows through
        setOpaque(false);
        setVisible(true);
		
		// What goes where in the hierachy
		inOverlay = false;
		drawComponent = true;

		// other stuff
		useBuffer = false;
		copyBuffer = false;
        // studyNode comes from whatever start node ObjectCache holds at construction; it is not
        // refreshed later.
        initStudyNode();
		
        this.imageView = imageView;
    }

	// ====================================================
	/**
	 * The default paint method (called by Swing infrastructure from within
	 * JComponent
	 * 
	 * @param g
	 *            Graphics used to draw information unto the ImageComponent --
	 *            through 'ImagePane'
	 */
	public void paintComponent(Graphics g) {
		if (debugLevel >= 20) {
			System.out.println("--------------------------------------------");
			System.out.println("ImageComponent.paintComponent: "
					+ ObjectFactory.className(this));
			System.out.println("   willDrawComponent()= " + willDrawComponent());
			System.out.println("   copyBuffer=  " + copyBuffer);
			System.out.println("   validBuffer= " + validBuffer);
		}

		// A hidden component can still show its earlier buffered drawing when copyBuffer is set,
		// without calling paintMyComponent.
		if (!willDrawComponent()) {
			// Don't draw component, but
			if (copyBuffer && (null != imageView)) {
				if (debugLevel >= 30) {
					System.out.println("   Copy image buffer to screen");
					System.out.println("============================================");
				}
				g.drawImage(imageView.getImageBuffer(), 0, 0, null);
			}
			return; // *** Don't paintMyComponent ****
		}

		/* Before we paint, make sure that there is a shared image 
		 * large enough for the ImageComponent to draw to, when the 
		 * buffer is used
		 */
		ImagePane parent = (ImagePane) getParent();
		if (debugLevel >= 30) {
		    System.out.println("   Redrawing ");
			if (null != parent) {
				if (null != parent.getName()) {
					System.out.println("     parent.getName()= "+parent.getName());
				}
				System.out.println("     parent.isUseSharedImage()= "+parent.isUseSharedImage());
			}
		}

		// This check comes after the hidden path, so a hidden component with no ImageView returns
		// quietly instead of throwing.
		if (null == imageView) {
			throw 
					new IllegalStateException(
							"ImageComponent@paintComponent imageView must not be null");
		}

		// The image MUST be large enough to draw on!
		int g_height = getHeight();
		int g_width = getWidth();
		// A null buffer for this size leads the parent to create a new shared image at the
		// component's current width and height.
		if ((null != parent) && useBuffer && parent.isUseSharedImage()) {
			Image img = imageView.getImageBuffer(g_width, g_height);
			if (null == img) {
				Image imgBuffer = parent.createImage(g_width, g_height);
				parent.setSharedImage(imgBuffer);
				if (debugLevel >= 20) {
					System.out.println("ImageComponent@paintComponent: Called parent.setSharedImage");
					System.out.println("     g_height= " + g_height);
					System.out.println("     g_width=  " + g_width);
					Image spaceImage = imageView.getImageBuffer();
					if (null != spaceImage) {
						System.out.println("     Image height= " 
								+ spaceImage.getHeight(null));
						System.out.println("     Image width= " 
								+ spaceImage.getWidth(null));
					}
				}
			}
		}

        // Draw into an image buffer, if there is one ------------------------
        if (useBuffer && (imageView.getGraphicsBuffer() != null)) {
            if (!validBuffer) {
                if (debugLevel >= 30) {
                    System.out.println("ImageComponent@paintComponent: ");
                	System.out.println("     Painting to image buffer");
                    System.out.println("============================================");
                }
                // Marked valid before drawing, so later paints reuse the buffer until
                // invalidateBuffer is called.
                validBuffer = true;
                // Call the parent paintComponent on the buffer graphics
                super.paintComponent(imageView.getGraphicsBuffer());
                // Then the subclass drawing
                paintMyComponent(imageView.getGraphicsBuffer());
            }
            // Now, display the 'copy buffer'
            if (copyBuffer) {
				if (debugLevel >= 30) {
					System.out.println("ImageComponent@paintComponent: ");
				    System.out.println("     Copy image buffer to screen");
					System.out.println("============================================");
				}
				g.drawImage(imageView.getImageBuffer(), 0, 0, null);
			}
        } else { // Direct draw into component graphics
			if (debugLevel >= 30) {
				System.out.println("ImageComponent@paintComponent: ");
				System.out.println("     Painting directly to screen");
				System.out.println("============================================");
			}

            // The component isn't opaque, so super.paintComponent does not fill the background
            super.paintComponent(g);
            
			// This is the actual ('my') stuff to draw
			paintMyComponent(g);
		}
	} //end paintComponent

    // -------- ABSTRACT METHODS -----------------------------------------------
	/**
	 * paintMyComponent draws the subclass specific content. It is called
	 * from ImageComponent.paintComponent.
     *
	 * @param g
	 *            -  Graphics context port
	 */
    public abstract void paintMyComponent(Graphics g);
	
	/**
	 * Set a new ImageView
	 * @param value
	 */
	public void setImageView(ImageView value) {
		imageView = value;
	}
	
	/**
	 * Intercept a set Bounds event to register a new size with the
	 * ImageView, if there is one.
	 * 
	 * @see java.awt.Component#setBounds(int, int, int, int)
	 */
	public void setBounds(int x, int y, int width, int height) {
		if (debugLevel > 20) {
			System.out.println("ImageComponent.setBounds: ");
			System.out.println("   this is a:   "+ObjectFactory.className(this));
			System.out.println("   [x, y]: ["+x+", "+y+"]");
			System.out.println("   [w, h]: ["+width+", "+height+"]");
		}
		// Let the parent do its thing, as well 
		super.setBounds(x, y, width, height);
		
		// Only pass on the size when there is an ImageView and a
		//    non-empty area
		if (null != imageView
				&& (width > 0)
				&& (height > 0)
				) {
			imageView.setDisplayBounds(width, height);
		}
	}
	
	/**
	 * Return the imageView that this class is marking up
	 * @return imageView that this class is marking up
	 */
	public ImageView getImageView() {
		return imageView;
	}


	// ====================================================
	public void validateBuffer() {
		validBuffer = true;
	} //end validateBuffer

	// ====================================================
	/**
	 * Invalidate the image buffer so it is anew for the next paintComponent
	 * request. This should be called when state changes which would call for a
	 * "fresh" drawing to appear on the screen.
	 */
	public void invalidateBuffer() {
		validBuffer = false;
	} //end invalidateBuffer

	public boolean isValidBuffer() {
		return validBuffer;
	}

    // ====================================================
    /**
    * willDrawComponent returns true when this component will be drawn:
    * it must be drawable and enabled, and when it is in an overlay, the
    * parent ImagePane (if any) must be drawing its overlay.
    */    
	public boolean willDrawComponent() {
		if (debugLevel >= 40) {
			System.out.println("ImageComponent.willDrawComponent: "
					+ "Class: " + getClass().getName());
			System.out.println("   drawComponent: "+drawComponent
				+"  isEnabled(): "+isEnabled()+"  inOverlay: "+inOverlay);
		}
        
        // Are we active?
        if (drawComponent && isEnabled()) {
			// An overlay component with no parent is still drawn.
			if (inOverlay) {
				// Is the layer for drawing this thing an overlay
	        	ImagePane parent = (ImagePane) getParent();
				if (debugLevel >= 40) {
					if (null == parent) {
						System.out.println("   parent= null");
					} else {
						System.out.println("   parent.getName()= "+parent.getName());
						System.out.println("   parent.isDrawOverlay() = "+parent.isDrawOverlay());
					}
				}
				if (null != parent) {
	    			return parent.isDrawOverlay();
				}
			}
			return true;
        }
        return false;
    } //end willDrawComponent

    // ====================================================
    /**
    * Control whether this component may be drawn onto the observable
    * canvas.
    *
    * @param value new drawComponent value.
    */
    public void setDrawComponent(boolean value) {
    	// Only a real change invalidates the parent's buffer and queues a repaint; setting the
    	// same value does nothing.
    	if (value != drawComponent) {
	        ImagePane parent = (ImagePane) getParent ();
	        if (null != parent) {
	          parent.invalidateBuffer ();
	          parent.repaint (0, 0, 0, getWidth (), getHeight ());
	        }
			drawComponent = value;
		}
    } //end setDrawComponent

	/**
	 * Return the boolean drawComponent --- draw if true
	 * 
	 * @return drawComponent value.
	 */
	public boolean isDrawComponent() {
		return drawComponent;
	} //end isDrawComponent

	/**
	 * Set whether this component is drawn in the overlay of the ImagePane.
	 */
	public void setInOverlay(boolean value) {
		inOverlay = value;
	} //end setInOverlay

	public boolean isInOverlay() {
		return inOverlay;
	}

	// ====================================================
	/**
	 * Control whether this component is painted into the image buffer.
	 * 
	 * @param value
	 *            - true to paint into the image buffer
	 */
	public void setUseBuffer(boolean value) {
		if (value != useBuffer) {
			ImagePane parent = (ImagePane) getParent();
			// The flag changes even when there is no parent; the repaint is skipped in that case.
			useBuffer = value;

			// Return, rather than crash, if there is no immediate parent
			if (null == parent) {
				return;
			}

			// The parent's buffer is invalidated only when a graphics buffer exists; the repaint
			// below happens either way.
			if (imageView != null && imageView.getGraphicsBuffer() != null) {
				// Only need to worry about the graphics buffer
				parent.invalidateBuffer();
			}
			parent.repaint(0, 0, 0, getWidth(), getHeight());
		}
	} //end setUseBuffer

	/**
	 * Get the useBuffer value
	 * 
	 * @return true means that paintComponent paints into the buffer, then copies
	 *         from there (rather than painting directly)
	 */
	public boolean isUseBuffer() {
		return useBuffer;
	} //end isUseBuffer

	// ====================================================
	/**
	 * Set the copyBuffer value so that pictures just in the image buffer will be
	 * copied to the screen. You can use this to copy markups without going to the
	 * overhead of painting features, too.
	 * 
	 * @param value
	 */
	public void setCopyBuffer(boolean value) {
		// No repaint is requested; the change takes effect on the next paint.
		copyBuffer = value;
	} //end setCopyBuffer

	/**
	 * Get value of copyBuffer
	 * 
	 * @return true means that an image buffer will be copied to the canvas
	 */
	public boolean isCopyBuffer() {
		return copyBuffer;
	} //end isCopyBuffer
	
	// ----------------------------------------------------------------
	/**
	 * Set the input mode of this component
	 * 
	 * @param value
	 *            The InputMode for this component
	 */
	public void setInputMode(InputMode value) {
		inputMode = value;
	} //end setInputMode

	// ----------------------------------------------------------------
	/**
	 * Provide a read-only access to inputMode
	 */
	public InputMode getInputMode() {
		return inputMode;
	}


    // ====================================================
    /**
    * Set studyNode to the parent of the start node held in the
    * ObjectCache. If there is no start node, studyNode is left unchanged.
    */
    protected void initStudyNode() {
		if (debugLevel >= 30) {
			System.out.println("ImageComponent.updateTreeNode: ");
			System.out.println("   this is a:   "+ObjectFactory.className(this));
		}

        // Find studyNode ...
        NamedNode startNode = ObjectCache.getStartNode();
		if (debugLevel >= 30) {
			System.out.println("   startNode path:    "+AbstractNode.getTreePath(startNode));
		}

        // With no start node, studyNode keeps its previous value, which is null during
        // construction.
        if (null == startNode) {
            return;
        }

        // The start node's parent must be a NamedNode, or this cast throws ClassCastException.
        studyNode = (NamedNode)startNode.getParent();
		if (debugLevel >= 30) {
			System.out.println("   studyNode path:        "+AbstractNode.getTreePath(studyNode));
		}
    } //end initStudyNode
    
    // ====================================================
    /**
    * Return the study node of this component.
    *
    * @return a value of studyNode; may be null
    */
    public NamedNode getStudyNode() {
        return studyNode;
    } //end getStudyNode

	/**
	 * @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#getDebugLevel()
	 */
	public int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#setDebugLevel(int)
	 */
	public void setDebugLevel(int value) {
		debugLevel = value;
	} // end setDebugLevel


} //end ImageComponent class
