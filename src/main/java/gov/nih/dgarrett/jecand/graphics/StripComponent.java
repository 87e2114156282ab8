/*
 * An abstract image component that draws a set of strips as child image components, one per strip
 * name, each given its own ImageView. The margins of that view place the strip in a slot along the
 * canvas, and its data bounds cover the strip's range. An "updateStrips" property change stores
 * the strips object that sent it and rebuilds. clear moves the old components to a pool, then
 * newComponent, supplied by subclasses, makes one component per contour selection. updateImageView
 * gives each component a view shared per position key through the parent ImagePane. Resizing, zoom
 * changes and a "SwapAxis" change from the main view recompute slot sizes through setDisplayBounds
 * and repaint the parent.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.strips.AbstractStrips;
import gov.nih.dgarrett.jecand.strips.ContourStripSelect;
import gov.nih.dgarrett.jecand.strips.StripElement;

import java.awt.Color;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public abstract
class StripComponent extends ImageComponent
    implements
        PropertyChangeListener,
        AxisConstants {

    //--- association variables -------------------------------------
    protected HashMap componentStrips = new HashMap(8);
    /**
     * clear pushes each displaced component here, null entries included.
     */
    protected Stack poolStrips = new Stack();
    /**
     * Set from the source of an "updateStrips" property change; several methods return early while
     * it is null.
     */
    protected
        AbstractStrips strips = null;


    //--- control variables -----------------------------------------
    protected boolean positionBySequence = true;
    protected Color posColor, negColor;
    /**
     * Recomputed in setDisplayBounds from minWidth, fractionZoom and the drawn canvas size, so it
     * can end up smaller than minWidth.
     */
    protected int stripWidth = 8;  //-- pixels width
    protected int minWidth =   8;  //-- pixels width.
    protected int minSeparation = 4;  //-- pixels width
    /**
     * Divides minWidth in setDisplayBounds, so 0.5 doubles the strip width and 2.0 halves it.
     */
    double fractionZoom = 1.0;

    //--- construction ----------------------------------------------
    public StripComponent() {
        super();
        posColor = new Color(245, 222, 179);
        negColor = new Color(255, 0, 255);
    }


    //--- working methods ------------------------------------------
    //--- 0 if strips run along the X display axis, 1 along Y, -1 otherwise
    public
    int getOrientation() {
        if (debugLevel >= 30) {
            System.out.println("StripComponent.getOrientation: +++ At Top +++");
        }

        // Returns -1 as well when the strips, the main view or the along-axis name is missing.
        if ((null == strips) || (null == imageView) ||
            (null == strips.getAxisNameAlong())) {
            return -1;
        }

        String strAlong = strips.getAxisNameAlong();

        if (debugLevel >= 30) {
            System.out.println("   axisNameAlong: " + strAlong);
            System.out.println("      X axisName: " + imageView.getAxisOnPlane(0));
            System.out.println("      Y axisName: " + imageView.getAxisOnPlane(1));
        }

        if (strAlong.equals(imageView.getAxisOnPlane(0))) {
            return 0;
        }
        else if (strAlong.equals(imageView.getAxisOnPlane(1))) {
            return 1;
        }
        else {
            return -1;
        }
    }


    //--- accesor methods ------------------------------------------
    //set
    public void setImageView(ImageView value) {
        // The listener is removed from the old view first so its property changes stop reaching
        // this component. A null value only detaches and returns without calling super, so the old
        // view stays set.
        ImageView oldVal = this.getImageView();
        if (null != oldVal) {
            oldVal.removePropertyChangeListener(this);
        }

        if (null == value) {
            return;
        }

        super.setImageView(value);
        // Registration makes "SwapAxis" changes from the new view reach propertyChange.
        value.addPropertyChangeListener(this);
    }


    /**
     * Subclasses build the component that draws one strip from its contour selection.
     */
    protected abstract ImageComponent
        newComponent(IDataSelector contourSelect);


    public void clear() {
        if (debugLevel >= 30) {
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out.println("StripComponent.clear: " + "projectName= " +
                               strips.getProjectName());
            System.out.println("   Numb of Old Strips " + componentStrips.size());
            System.out.println("   Numb of New Strips " + strips.size());
        }

        ImageComponent tmpComponent = null;
        // Every current component, null values included, is moved to the pool before the map is
        // emptied.
        for (Iterator iter = componentStrips.values().iterator();
             iter.hasNext();
             )
        {
            tmpComponent = (ImageComponent) iter.next();
            poolStrips.push(tmpComponent);
        }

        componentStrips.clear();
    }



    public void updateCanvas() {
        // The parent must be an ImagePane when present; with no parent nothing is redrawn.
        ImagePane parentCanvas = (ImagePane)(this.getParent());
        if (null != parentCanvas) {
            if (debugLevel >= 30) {
                System.out.println("**** invalidate and repaint ***");
            }
            parentCanvas.invalidateBuffer();
            parentCanvas.repaint();
        }
    }


    //override in order to set widths all contour matrices when this strip is resized
    public void setBounds(int x, int y, int width, int height) {
        if (debugLevel >= 20) {
            System.out.println("StripComponent.setBounds: ");
            System.out.println("   [x, y]: [" + x + ", " + y + "]");
            System.out.println("   [w, h]: [" + width + ", " + height +"]");
        }


        // Bounds are applied first, then each strip view is sized and the slot layout recomputed.
        super.setBounds(x, y, width, height);


        if (null == strips) {
            return;
        }

        String stripName = null;
        ImageView stripImageView = null;
        ImageComponent tmpComponent = null;
        // Walks the strips' own names, skipping names that have no component or a null one.
        for (Iterator iter = strips.namesIterator();
             iter.hasNext(); )
        {
            stripName = (String) (iter.next());

            tmpComponent = (ImageComponent) componentStrips.get(stripName);
            if (null == tmpComponent) {
                continue;
            }

            stripImageView = tmpComponent.getImageView();
            // Each strip view gets the full width and height; updateStripWidth below then narrows
            // it to its slot through margins.
            stripImageView.setDisplayBounds(width, height);
        }

        this.updateStripWidth();
    }



    protected void setDisplayBounds(
        ImageView imageView,
        String stripName,
        AbstractStrips strips
        )
    {
        if (debugLevel >= 20) {
            System.out.println("StripComponent.setDisplayBounds: **** AT TOP ***");
            System.out.println("   stripName: " + stripName);
        }

        // The number of slots equals the number of strips.
        int nbrPositions = strips.size();
        StripElement stripRange = strips.getStripElement(stripName);

        if (null == stripRange) {
            return;
        }

        int keyID = stripRange.getPositionID();
        int orientation = this.getOrientation();

        if (debugLevel >= 30) {
            System.out.println("    positionID: " + keyID);
            System.out.println("   orientation: " + orientation);
        }

        // Leaves the margins untouched when orientation is unknown, sequencing is off, a view is
        // missing, or the position ID is outside [0, nbrPositions).
        if ((-1 == orientation) ||
            !positionBySequence || (null == this.imageView) ||
            (null == imageView) || (nbrPositions < 1) || (keyID < 0) ||
            (keyID >= nbrPositions))
        {
            return;
        }


        // Strips running along Y (orientation 1) are laid side by side across the drawn width;
        // strips along X are stacked over the drawn height.
        int canvasDim = (1 == orientation)
                        ? this.imageView.getWidthDrawn()
                        : this.imageView.getHeightDrawn();
        // The strip's margins start from the main view's margins and gain slot offsets below.
        Insets margin = this.imageView.getMargin();

        if (debugLevel >= 20) {
            System.out.println("    positionBySequence: " + positionBySequence);
            System.out.println("    fullWidthDrawn: " + canvasDim);
            System.out.println("    margin: " + margin);
        }

        //---- Consider that last strip is minWidth wide
        //---- Compute separation as fun of this minWidth
        stripWidth = (int)Math.round(minWidth / this.fractionZoom);

        // Spreads the space left after all strips over the gaps: canvas 200, 5 strips of width 16
        // give (200 - 80) / 4 = 30. A single strip has no gap to compute, so minSeparation is
        // used.
        int computeSeparation = (nbrPositions > 1)
                                ? ((canvasDim - nbrPositions * stripWidth) / (nbrPositions - 1))
                                : minSeparation;

        // When the strips do not fit, the gap is pinned to minSeparation and the width shrinks:
        // canvas 60, 5 strips of 16 give a gap of -5, so the width becomes (60 - 16) / 5 = 8 with
        // integer division and the gap becomes 4.
        if (computeSeparation < minSeparation) {
            stripWidth = (canvasDim - (nbrPositions - 1) * minSeparation) / nbrPositions;
            computeSeparation = minSeparation;
        }

        //---- set margins so the strip is drawn in the slot of its position.
        if (0 == orientation) {
            // Slot keyID is pushed past keyID earlier slots and clear of the later ones: with 5
            // slots, width 16 and gap 30, keyID 2 adds 92 before it and 92 after it.
            margin.top += keyID * (stripWidth + computeSeparation);
            margin.bottom += (nbrPositions - keyID - 1) * (stripWidth + computeSeparation);
        }
        else {
            margin.left += keyID * (stripWidth + computeSeparation);
            margin.right += (nbrPositions - keyID - 1) * (stripWidth + computeSeparation);
        }

        imageView.setMargin(margin);

        if (debugLevel >= 20) {
            System.out.println("StripComponent.setDisplayBounds: margin is: ");
            System.out.println("   left: " + margin.left +
                               ",  right: " + margin.right);
            System.out.println("    top: " + margin.top +
                               ", bottom: " + margin.bottom);
            System.out.println("   widthDrawn: " + imageView.getWidthDrawn());
            System.out.println("   heightDrawn: " + imageView.getHeightDrawn());
            System.out.println("   size: " + nbrPositions);
        }

        return;
    }


    /**
     * For each display plane, the matrix axis shown there picks the strip's start and start plus
     * size on that axis.
     */
    protected void setDataBounds(
        ImageView imageView,
        StripElement stripRange
        )
    {
        if ((null == imageView) || (null == stripRange)) {
            return;
        }


        int axisID = 0;
        double[] originCoor = new double[2];
        double[] endCoor = new double[2];


        //--- set data bounds
        for (int tmpPlane = 0; tmpPlane < 2; tmpPlane++) {
            // Looking up the matrix axis per plane keeps the ranges right when the view's axes are
            // swapped.
            axisID = imageView.getMatrixAxis(tmpPlane);

            originCoor[tmpPlane] = stripRange.getStart(axisID);
            endCoor[tmpPlane] = originCoor[tmpPlane] + stripRange.getSize(axisID);
        }


        if (debugLevel >= 30) {
            System.out.println("StripComponent.setDataBounds: ");
            System.out.println("   origin[X]: " + originCoor[0] + ", end[X]: " +
                               endCoor[0]);
            System.out.println("   origin[Y]: " + originCoor[1] + ", end[Y]: " +
                               endCoor[1]);
        }


        //--- setDataBounds
        imageView.setDataBounds(originCoor, endCoor);
        return;
    }


    /**
     * First points the component and its strip element at the main view. When sequencing applies,
     * it fetches the view registered in the parent under the strip's position key, or clones one
     * from the main view. That view then gets slot margins and data bounds, and both objects are
     * pointed at it.
     */
    protected
    void updateImageView(
        ImageComponent component,
        String stripName,
        AbstractStrips strips
        )
    {
        if ((null == component) || (null == imageView)) {
            return;
        }


        //-- retrieve running and start location to this strip
        StripElement stripRange = strips.getStripElement(stripName);
        if (null != stripRange) {
            stripRange.setImageView(this.imageView);
        }

        component.setImageView(this.imageView);

        int keyID = -1;
        ImagePane myParent = (ImagePane)this.getParent();

        // keyID is assigned inside this test; without an element, a parent or sequencing, or with
        // a negative position ID, the component stays on the main view.
        if ((null == stripRange) || (null == myParent) || !positionBySequence ||
            ((keyID = stripRange.getPositionID()) < 0)) {
            return;
        }


        String strPlane = stripRange.getPositionKey();
        ImageView stripImageView = myParent.getImageView(strPlane);


        if (null == stripImageView) {
            // The first strip with a given position key creates and registers the clone; later
            // strips with the same key reuse it.
            stripImageView = (ImageView)imageView.clone();
            myParent.putImageView(strPlane, stripImageView);
        }
        else if (debugLevel >= 40) {
            System.out.println("StripComponent.updateImageView: key= " +
                               strPlane);
            System.out.println("   ReUsed ImageView from ImagePane");
        }

        setDisplayBounds(stripImageView, stripName, strips);
        setDataBounds(stripImageView, stripRange);


        component.setImageView(stripImageView);
        stripRange.setImageView(stripImageView);
    }


    /**
     * Reapplies slot margins to each existing strip view and repaints; data bounds are left as
     * they are.
     */
    public void updateStripWidth() {
        if ((null == strips) || strips.isEmpty()) {
            return;
        }

        if (debugLevel >= 30) {
            System.out.println("*************************************************");
            System.out.println(
                "StripComponent.updateStripWidth: " + "projectName= " +
                strips.getProjectName());
            System.out.println(
                "StripComponent.updateStripWidth: " + "strip Size= " +
                strips.size());
            System.out.println("   this " + this);
        }

        String stripName = null;
        ImageView stripImageView = null;
        ImageComponent tmpComponent = null;
        for (Iterator iter = strips.namesIterator();
             iter.hasNext(); )
        {
            stripName = (String) (iter.next());

            tmpComponent = (ImageComponent) componentStrips.get(stripName);
            if (null == tmpComponent) {
                continue;
            }
            stripImageView = tmpComponent.getImageView();

            // This is the per-position view when updateImageView assigned one, otherwise the main
            // view; with sequencing off setDisplayBounds returns before touching any margins.
            setDisplayBounds(stripImageView, stripName, strips);
        }

        this.updateCanvas();
    }


    //--- rebuild the strip components ------------------------------
    public void updateStrips(
        AbstractStrips strips)
    {
        // Clearing comes first, so a null or empty strips argument leaves no components at all.
        this.clear();

        if ((null == strips) || strips.isEmpty()) {
            return;
        }

        if (debugLevel >= 30) {
            System.out.println("*************************************************");
            System.out.println(
                "StripComponent.updateStrips: " + "projectName= " +
                strips.getProjectName());
            System.out.println(
                "StripComponent.updateStrips: " + "strip Size= " +
                strips.size());
            System.out.println("   this " + this);
        }


        String stripName = null;
        ContourStripSelect contourSelect = null;
        ImageComponent tmpComponent = null;

        //--- start new construction
        for (Iterator iter = strips.namesIterator();
             iter.hasNext(); )
        {
            stripName = (String) iter.next();
            contourSelect = strips.getContourSelect(stripName);

            // A strip without a contour selection is still recorded, with null, so get returns
            // null for it and the layout loops skip it.
            if (null == contourSelect) {
                tmpComponent = null;
            }
            else {
                tmpComponent = newComponent(contourSelect);
                updateImageView(tmpComponent, stripName, strips);
            }

            if (debugLevel >= 30) {
                System.out.println("     Adding stripName: " + stripName);
            }
            this.componentStrips.put(stripName, tmpComponent);
        }

        if (debugLevel >= 30) {
            System.out.println("StripComponent.updateStrips: size= " +
                               this.componentStrips.size());
        }

        return;
    }


     //--- accessor methods ------------------------------------------
     public ImageComponent get(String name) {
         // Returns null for a null name, an unknown name, or a strip recorded without a component.
         if (null == name) {
             return null;
         }
         else {
             return (ImageComponent) componentStrips.get(name);
         }
     }

     //set
     public void setPosColor(Color value) {
         posColor = value;
     }

     //get
     public Color getPosColor() {
         return posColor;
     }


     //set
     public void setNegColor(Color value) {
         negColor = value;
    }

    //get
    public Color getNegColor() {
        return negColor;
    }

    //set
    public void setMinWidth(int value) {
        // Takes effect at the next resize, zoom change or updateStripWidth call, as does
        // setMinSeparation.
        minWidth = value;
    }

    //get
    public int getStripWidth() {
        return stripWidth;
    }

    //get
    public int getMinWidth() {
        return minWidth;
    }

    //set
    public void setMinSeparation(int value) {
        minSeparation = value;
    }

    //get
    public int getMinSeparation() {
        return minSeparation;
    }

    //set
    public void setFractionZoom(double value) {
        fractionZoom = value;
        // A zoom change relays the strips out and repaints at once.
        this.updateStripWidth();
    }

    //get
    public double getFractionZoom() {
        return fractionZoom;
    }

    //set
    public void setPositionBySequence(boolean value) {
        // Turning sequencing on from off rebuilds every component so each can get a per-position
        // view; any other change only relays out the existing views.
        boolean rebuild = value && !positionBySequence;
        positionBySequence = value;
        if (rebuild) {
            this.updateStrips(strips);
            this.updateCanvas();
        }
        else {
            this.updateStripWidth();
        }
    }
    //get
    public boolean getPositionBySequence() {
        return positionBySequence;
    }


    //--- implementation of PropertyChangeListener ------------------
    public void propertyChange(PropertyChangeEvent propEvent) {
        Object sourceObj = propEvent.getSource();
        String propName = propEvent.getPropertyName();


        // The event source becomes the new strips object and must be an AbstractStrips.
        if (propName.equals("updateStrips")) {
            strips = (AbstractStrips)sourceObj;

            if (debugLevel >= 30) {
                System.out.println("StripComponent.propertyChange:  strips" +
                                   strips);
                if (null != strips) {
                    System.out.println("   projectName " +
                                       strips.getProjectName());
                }
            }

            updateStrips((AbstractStrips)sourceObj);
            this.updateCanvas();
        }

        // A swap changes which plane holds the along-axis, and so the orientation, so the slots
        // are recomputed; only "SwapAxis" events from the main view count.
        if ((sourceObj == this.imageView) && propName.equals("SwapAxis")) {
            this.updateStripWidth();
            this.updateCanvas();
        }
    }
}
