package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.reference.Linear1To1;

import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.text.NumberFormat;

/**
 * Paints the background, an optional frame around the drawn area and a tick scale for each axis.
 * Tic spacing comes from the screen resolution, so about ticPerCm tics fall in each physical
 * centimetre.
 */
public class Scale2DComponent extends ImageComponent implements
        java.beans.PropertyChangeListener, gov.nih.dgarrett.jecand.matrix.AxisConstants {
    /*----------------------------------------
     * InstanceFields
     *----------------------------------------*/
    private double pixelPerCm;
    protected double[] ticPerCm; //tics per cm
    protected boolean drawContourBox = true;
    protected boolean drawXScale = true;
    protected boolean drawYScale = true;
    /**
     * Candidate tic spacings in user units, in ascending order. getStandardSpace relies on this
     * order and returns the last entry for anything larger.
     */
    public static final double[] STANDARD_SPACING = {0.01, 0.02, 0.05, 0.1, 0.25, 0.5, 1.0, 2.0, 5.0, 10.0, 25.0, 50.0, 100.0, 250.0, 500.0, 1000.0, 2500.0, 5000.0, 10000.0};

    /*----------------------------------------
     * Constructors
     *----------------------------------------*/
    public Scale2DComponent(){
        Toolkit toolKit = Toolkit.getDefaultToolkit();
        // Screen dots per inch divided by 2.54 gives pixels per centimetre; 96 dpi gives about
        // 37.8.
        pixelPerCm = toolKit.getScreenResolution() / 2.54;
        ticPerCm = new double[]{1.0, 1.0}; //default

        setBackground(java.awt.Color.black);
        setForeground(new java.awt.Color(245, 222, 179)); //Attach background and foreground
    } //constructor


    public void paintMyComponent(java.awt.Graphics g){

        if(debugLevel >= 30){
            System.out.println("Scale2DComponent.paintMyComponent: At Top");
        }
        if(g == null){
            return;
        }

        int g_height = getHeight();
        int g_width = getWidth();

        if(debugLevel >= 30){
            System.out.println("Scale2DComponent.paintMyComponent: ");
            System.out.println("   g_height= " + g_height);
            System.out.println("   g_width= " + g_width);
        }

        //Create
        NumberFormat sclFormat = NumberFormat.getNumberInstance();
        // Labels get one or two fraction digits, so 1 prints as 1.0 and 0.25 as 0.25. The default
        // locale decides separators and grouping.
        sclFormat.setMaximumFractionDigits(2);
        sclFormat.setMinimumFractionDigits(1);

        //Get Axis
        imageView.getMapAxis();
        FontMetrics fm = g.getFontMetrics();

        //DrawBackground
        g.setClip(0, 0, g_width, g_height);
        g.setColor(getBackground());
        g.fillRect(0, 0, g_width, g_height);   //clear Graphics screen

        g.setColor(getForeground()); //reset foreground
        //User to pixel mapping
        Linear1To1[] user2Pixel = (Linear1To1[]) imageView.getUser2Pixel();

        double[] pixelPerUnit = new double[2];
        // The absolute value is taken because an axis whose values fall as pixels grow has a
        // negative slope, and spacing needs only the magnitude.
        pixelPerUnit[0] = Math.abs(user2Pixel[0].getSlope());
        pixelPerUnit[1] = Math.abs(user2Pixel[1].getSlope());

        java.awt.Insets margin = imageView.getMargin();
        int widthDrawn = imageView.getWidthDrawn();
        int heightDrawn = imageView.getHeightDrawn();
        if(drawContourBox){
            g.drawRect(margin.left, margin.top, widthDrawn, heightDrawn);
        }

        if(debugLevel >= 20){
            System.out.println("Scale2DComponent@paintMyComponent: ");
            if(debugLevel >= 60){
                System.out.println("   g_height= " + g_height);
                System.out.println("   g_width= " + g_width);
                System.out.println("   heightDrawn= " + heightDrawn);
                System.out.println("   widthDrawn= " + widthDrawn);
                System.out.println("   margin.top= " + margin.top);
                System.out.println("   margin.bottom= " + margin.bottom);
                System.out.println("   margin.left= " + margin.left);
                System.out.println("   margin.right= " + margin.right);
            }
        }


        if(debugLevel >= 60){
            System.out.println("   imageView= " + imageView);
        }
        // A margin of exactly 1 on all four sides leaves no room for scales. Only the background
        // and, if enabled, the frame are drawn.
        if((1 == margin.left) && (1 == margin.right) && (1 == margin.top) && (1 == margin.bottom)){
            if(debugLevel >= 30){
                System.out.println("   Only Drawing Background");
            }
            return;
        }

        /*  Independent of Axis are ScaleX and ScaleY */
        double[] ticSpace = new double[2]; // tic Space in Units (ppm | hz)
        // pixelPerCm / (pixelPerUnit * ticPerCm) is the user-unit step that puts ticPerCm tics in
        // one centimetre, rounded up to a standard spacing. With 37.8 px/cm, 100 px per unit and 1
        // tic/cm the raw step is 0.378, so 0.5 is used. A zero slope or a zero ticPerCm makes the
        // step infinite and gives the largest spacing, 10000.
        ticSpace[0] = getStandardSpace(pixelPerCm / (pixelPerUnit[0] * ticPerCm[0]));
        ticSpace[1] = getStandardSpace(pixelPerCm / (pixelPerUnit[1] * ticPerCm[1]));

        /*Linear Scaling */
        double[] scaleOrigin = new double[2]; //origin in user units
        double[] scaleEnd = new double[2]; //end in user units
        double[] scaleStart = new double[2]; //first tic in user units
        double[] scaleStop = new double[2]; //last value in user units
        double value;

        for(int axis = 0; axis < 2; axis++){
            scaleOrigin[axis] = imageView.valueData2User(imageView.getDataOrigin(axis), axis);
            scaleEnd[axis] = imageView.valueData2User(imageView.getDataEnd(axis), axis);

            // Tics always run upward from the smaller value to the larger, so an axis whose end
            // lies below its origin starts from its end.
            if(scaleEnd[axis] < scaleOrigin[axis]){
                scaleStart[axis] = getStandardStart(scaleEnd[axis], ticSpace[axis]);
                scaleStop[axis] = scaleOrigin[axis];
            }else{
                scaleStart[axis] = getStandardStart(scaleOrigin[axis], ticSpace[axis]);
                scaleStop[axis] = scaleEnd[axis];
            }
        } //for axis

        /* Do X-Axis First */
        String sclLabel = null;
        if(drawXScale){
            // The x scale sits on the pixel row of the y origin, with labels below its 10-pixel
            // downward ticks.
            value = scaleOrigin[1];

            //Account for Margin and User Scale to Pixel
            int pxl_y = (int) imageView.valueUser2Pixel(value, 1);
            if(!drawContourBox){
                g.drawLine(margin.left, pxl_y, margin.left + widthDrawn, pxl_y);
            }

            value = scaleStart[0];
            // The bound is inclusive, so a tic landing exactly on scaleStop is drawn.
            while(value <= scaleStop[0]){
                //Account for Margin and User Scale to Pixel
                int pxl_x = (int) imageView.valueUser2Pixel(value, 0);

                //x-axis is in ppm, pxl_y is top. Text falls below the line
                sclLabel = sclFormat.format(value);
                // Centres the label on the tick. The baseline is the tick end plus the ascent, so
                // the text starts where the tick ends.
                g.drawString(sclLabel, pxl_x - fm.stringWidth(sclLabel) / 2,
                        pxl_y + 10 + fm.getAscent());

                //Stroke
                g.drawLine(pxl_x, pxl_y, pxl_x, pxl_y + 10);

                value += ticSpace[0];
            } //while(value)

        } //if(drawXScale)

        /* Do Y-Axis Second*/
        if(drawYScale){

            // The y scale sits on the pixel column of the x end value, with ticks and labels to
            // its right.
            value = scaleEnd[0];

            //Account for Margin and User Scale to Pixel
            int pxl_x = (int) imageView.valueUser2Pixel(value, 0);
            if(! drawContourBox){
                g.drawLine(pxl_x, margin.top, pxl_x, margin.top + heightDrawn);
            }

            value = scaleStart[1];
            while(value <= scaleStop[1]){
                //Account for Margin and User Scale to Pixel
                int pxl_y = (int) imageView.valueUser2Pixel(value, 1);

                //Height
                sclLabel = sclFormat.format(value);
                // The label starts 4 pixels past the 10-pixel tick. Lowering the baseline by half
                // the ascent puts the tick about midway up the text.
                g.drawString(sclLabel, pxl_x + 10 + 4,
                        pxl_y + fm.getAscent() / 2);

                //Stroke
                g.drawLine(pxl_x, pxl_y, pxl_x + 10, pxl_y);

                value += ticSpace[1];
            } //while(value)

        } //if(drawYScale)

    } //paintMyComponent
    /*----------------------------------------
     * functions
     *----------------------------------------*/

    /** 
     * Set ImageView. Removes Listener from old ImageView and adds this as Listener to new ImageView.
     * Invokes ImageComponent.setImageView()
     * 
     * @param ImageView value
     */
    public void setImageView(ImageView value){
        ImageView oldVal = getImageView();

        if(oldVal != null && value != null){
            oldVal.removePropertyChangeListener(this);
        }

        //Exit if ImageView is null
        if(value == null){
            return;
        }

        super.setImageView(value);

        // This registration is what lets a SwapAxis event from the view reach propertyChange.
        value.addPropertyChangeListener(this);
    } //setImageView

    /** Returns smallest standardSpace not less than 'key', or the largest one if none is
     * uses STANDARD_SPACING
     * 
     * @param double key
     * @returns double
     */
    private double getStandardSpace(double key){
        int i = 0;
        // size is the last index, so the scan stops there and any key above 5000 returns 10000. A
        // key equal to a spacing keeps that spacing: 0.5 gives 0.5, while 0.51 gives 1.0.
        int size = STANDARD_SPACING.length - 1;
        while(i < size &&
                key > STANDARD_SPACING[i]){
            i++;
        } //while
        return STANDARD_SPACING[i];
    } //getStandardSpace

    /**
     * Return the Standard starting position for an axis.
     * @param double dataOrigin
     * @param double standardSpace
     * @returns double 
     * 
     */
    private double getStandardStart(double dataOrigin, double standardSpace){
        // The cast truncates toward zero, which already lands at or above a negative origin. A
        // positive origin gets one more step. Origin 3.2 with space 0.5 gives 6, then 7, so the
        // start is 3.5. Origin -3.2 gives -6, so the start is -3.0.
        long iTemp = (long) (dataOrigin / standardSpace);
        if(dataOrigin > 0) iTemp += 1;
        double standardStart = standardSpace * iTemp;
        return standardStart;
    } //getStandardStart

    /**
     * Sets tic spacing in small tics per cm;
     * 
     * @param double[] value
     */
    public void setTicPerCm(double[] value){
        // Copies are made in both directions, so callers cannot change the spacing from outside. A
        // null argument throws NullPointerException. Index 0 is x and 1 is y, and both must exist.
        ticPerCm = value.clone();
    } //setTicPerCM

    /**
     * Return tic spacing in small tics per cm;
     * 
     * @return double[]
     */
    public double[] getTicPerCm(){
        return ticPerCm.clone();
    } //getTicPerCm

    /**
     * Sets whether Scale component will draw a box around the contour.
     * alternatively, only draws the xScale, yScale or both xScale and yScale
     * 
     * @param boolean value
     */
    public void setDrawContourBox(boolean value){
        drawContourBox = value;
    } //setDrawContourBox

    /**
     * Returns whether Scale component will draw a box around the contour.
     * @return boolean
     * 
     */
    public boolean isDrawContourBox(){
        return drawContourBox;
    } //isDrawContourBox

    /**
     * Sets whether to draw X Scale.
     * 
     * @param boolean value
     */
    public void setDrawXScale(boolean value){
        drawXScale = value;
    } //setDrawXScale

    /**
     * Returns whether to draw X Scale.
     * @return boolean
     * 
     */
    public boolean isDrawXScale(){
        return drawXScale;
    } //isDrawXScale

    /**
     * Sets whether to draw Y Scale.
     * 
     * @param boolean value
     */
    public void setDrawYScale(boolean value){
        drawYScale = value;
    } //setDrawYScale

    /**
     * Returns whether to draw Y Scale.
     * @return boolean
     * 
     */
    public boolean isDrawYScale(){
        return drawYScale;
    } //isDrawYScale

    /**
     *  Swap axis; in this case swap X-Y
     */
    protected void swapAxis(){
        // Called on a SwapAxis event, so each scale's on/off flag moves with its axis.
        boolean tmp = drawXScale;
        this.drawXScale = drawYScale;
        this.drawYScale = tmp;
    }

    /**
     * propertyChange(PropertyChangeEvent)
     * Listens to value changes.
     * 
     * @param event - constructed from the object whose value changes.
     */
    public void propertyChange(java.beans.PropertyChangeEvent event){
        String name = event.getPropertyName();
        Object source = event.getSource();

        // Only a SwapAxis event from the attached view is acted on. Other events and other sources
        // are ignored.
        if(source == imageView && name.equals("SwapAxis")){
            swapAxis();
            return;
        }

    } //propertyChange
} //Scale2DComponent
