/*
 * Carries the state of one trace or cursor mark, and the mouse position that moved it, from the
 * pane where it changed to the links that update its copies. Each instance draws a linkID from a
 * static counter, unless create builds it from an existing mark, in which case it takes that
 * mark's ID so linked marks can find each other. A caller sets the command code or mark
 * parameters. update then fills userPosition and axis names from an event and an image view, and
 * updateAxisNameAt picks the name of the axis the mark sits at.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.graphics.CursorMark;
import gov.nih.dgarrett.nmr.graphics.LinearMark;
import gov.nih.dgarrett.nmr.graphics.PerpTrace;
import gov.nih.dgarrett.nmr.graphics.PlaneTrace;
import gov.nih.dgarrett.nmr.graphics.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * Stores data from a Mark.
 */
public class MarkData
implements  AxisConstants {

    // ==================================================================
    // Public data
    // ==================================================================

    /** A user specified command code. */
    public int commandCode = NOT_A_COMMAND;

    /** A user specified string. */
    public String actionCommand = null;

    /** Mouse position in user units. */
    public double userPosition[];

    /** Axis names, by matrix axis. */
    public String axisName[] = null;

    /** Axis name of "user position". */
    public String axisNameAt = null;

    /** Mark.isCursorMark for mark that produced this instance. */
    public boolean isCursorMark = false;

    /** Mark.isPlaneTrace for mark that produced this instance. */
    public boolean isPlaneTrace = false;

    /** Mark.isPerpTrace for mark that produced this instance. */
    public boolean isPerpTrace = false;

    /** If issuing command, reset perpTrace to nearest extrema. */
    public boolean findLocalExtrema = true;

    /** If issuing command, set new traceScale. */
    public boolean traceScaleSet = false;

    /** If issuing command, set new traceScale to this value. */
    public double traceScale = 1;

    /** Mark.matrixAxisAt for mark that produced this instance. */
    public int matrixAxisAt = 1;

    /** Mark.matrixAxisAlong for mark that produced this instance. */
    public int matrixAxisAlong = 0;

    /** Range list, a single element array holding matrixAxisAlong. */
    public int rangeList[] = null;

    /** Mark.displayAxisAt for mark that produced this instance. */
    public int displayAxisAt = 1;


    // Identifies traces and cursors on each display of the same trace/cursor.
    protected long linkID = 0;

    // Counter used to generate linkID.
    protected static long linkIDCounter = 0;


    // Configure as needed
    public static String PLANE_TRACE_SELECTOR = "PlaneTraceSelector";
    /**
     * MarkActionLink compares these strings with equals against actionCommand to choose a handler.
     */
    public static String PERP_TRACE_SELECTOR = "PerpTraceSelector";
    public static String CURSOR_MARK_SELECTOR = "CursorMarkSelector";
    public static String TRACE_SCALE = "TraceScale";


    /** NOT_A_COMMAND = -999. */
    public static final int NOT_A_COMMAND = -999;

    /**
     * Trace codes 0 to 6 double as matrix axis indices in setCommandCode.
     */
    public static final int X_TRACE = 0;
    public static final int Y_TRACE = X_TRACE +1;
    public static final int Z_TRACE = Y_TRACE +1;
    public static final int A_TRACE = Z_TRACE +1;
    public static final int B_TRACE = A_TRACE +1;
    public static final int C_TRACE = B_TRACE +1;
    public static final int D_TRACE = C_TRACE +1;

    /**
     * The H and V codes start at 100 and 200, well clear of axis codes 0 to 6.
     */
    public static final int H_TRACE = 100;
    public static final int V_TRACE = H_TRACE +1;
    public static final int H_CURSOR = 200;
    public static final int V_CURSOR = H_CURSOR +1;


    // ==================================================================
    // Constructors
    // ==================================================================

    public MarkData() {
         // The counter is static and shared by all instances, so the first MarkData made this way
         // gets linkID 1, the next 2, and so on.
         this.linkIDCounter++;
         this.linkID = this.linkIDCounter;
    }

    /**
     * With false, linkID stays 0 and the counter is untouched, for callers that copy an ID from an
     * existing mark.
     */
    protected MarkData( boolean incrementCounter) {
       if ( incrementCounter) {
            this.linkIDCounter++;
            this.linkID = this.linkIDCounter;
       }
    }

    /**
     * Takes the pane from the event source and uses its default view; any other source throws
     * IllegalStateException.
     */
    public void update( ActionEvent action) {
        Object source = action.getSource();
        if ( ! ( source instanceof ImagePane)) {
            throw new IllegalStateException(
               "actioneEvent.getSource() must be an ImagePane"
            );
        }

        ImagePane imagePane = (ImagePane) source;
        ImageView imageView = imagePane.getDefaultImageView();
        update( action, imagePane, imageView);
    }

    /**
     * Same as above, but with a view chosen by the caller.
     */
    public void update( ActionEvent action, ImageView imageView) {
        Object source = action.getSource();
        if ( ! ( source instanceof ImagePane)) {
            throw new IllegalStateException(
               "actioneEvent.getSource() must be an ImagePane"
            );
        }

        ImagePane imagePane = (ImagePane) source;
        update( action, imagePane, imageView);
    }

    /**
     * A MouseActionEvent supplies the position and the Control key state. Other events fall back
     * to the pane's stored mouse position and leave findLocalExtrema as it was.
     */
    public void update( ActionEvent action, ImagePane imagePane,
    ImageView imageView) {
        if ( null == imagePane || null == imageView) {
            throw new NullPointerException(
            "imagePane and/or imageView is null");
        }

        int mousePos[] = null;
        if ( action instanceof MouseActionEvent) {
           MouseEvent mouse = ((MouseActionEvent) action).getMouseEvent();
            mousePos = new int[ 2];
            mousePos[0] = mouse.getX();
            mousePos[1] = mouse.getY();

            if ( mouse.isControlDown()) {
               this.findLocalExtrema = false;
            } else {
               this.findLocalExtrema = true;
            }

        } else {
           mousePos = imagePane.getMousePos();
        }
        // Pixel coordinates are converted to user units through the given view.
        this.userPosition =
            imagePane.getDisplayPositionInUserUnits( mousePos, imageView);

        this.axisName = imageView.getAxisName();

        // Must come after axisName is set, since updateAxisNameAt indexes it.
        this.updateAxisNameAt( imageView);
    }

    /**
     * Picks the axis the mark sits at. For H codes that is the view's second display axis, and for
     * V codes the first; otherwise it is whichever display axis is not matrixAxisAlong, defaulting
     * to the second. For example, if the view shows matrix axes 2 and 0 and matrixAxisAlong is 0,
     * axisNameAt becomes axisName[2]. A null view leaves it unchanged.
     */
    public void updateAxisNameAt( ImageView imageView) {
        if ( imageView == null) {
            return;
        }

        if ( this.commandCode == H_TRACE || this.commandCode == H_CURSOR) {
            this.axisNameAt = this.axisName[ imageView.getMatrixAxis( 1)];
        } else if ( this.commandCode == V_TRACE
        || this.commandCode == V_CURSOR) {
            this.axisNameAt = this.axisName[ imageView.getMatrixAxis( 0)];
        } else if ( imageView.getMatrixAxis( 0) == this.matrixAxisAlong) {
            this.axisNameAt = this.axisName[ imageView.getMatrixAxis( 1)];
        } else if ( imageView.getMatrixAxis( 1) == this.matrixAxisAlong) {
            this.axisNameAt = this.axisName[ imageView.getMatrixAxis( 0)];
        } else {
            this.axisNameAt = this.axisName[ imageView.getMatrixAxis( 1)];
        }
    }

    /**
     * Built from a mark, the instance reuses that mark's linkID instead of drawing a new one, so
     * links match marks already on screen. With a null mark it gets a fresh ID and default axis
     * fields.
     */
    public static MarkData create( LinearMark mark, String actionCommand) {

        MarkData markData = null;

        if ( null != mark) {

            markData = new MarkData( false);
            markData.setAxisParams( mark);
            markData.linkID  = mark.getLinkID();

        } else {
            markData = new MarkData( true);
        }

        markData.actionCommand = actionCommand;

        return markData;
    }

    /**
     * Derives the flags and axes from commandCode and the view. H codes run along the view's first
     * display axis and sit at the second, and V codes the reverse. Axis codes give a plane trace
     * when matrixAxisAlong is shown in the view and a perp trace otherwise. For example, X_TRACE
     * with matrixAxisAlong 0 on a view showing axes 1 then 0 gives a plane trace with
     * displayAxisAt 0 and matrixAxisAt 1.
     */
    public void setAxisParams( ImageView imageView) {

        // Flags are reset first, so a null view leaves all three false.
        this.isCursorMark = false;
        this.isPlaneTrace = false;
        this.isPerpTrace = false;

        if ( imageView == null) {
            return;
        }

        if ( this.commandCode == H_TRACE || this.commandCode == H_CURSOR
        || this.commandCode == V_TRACE || this.commandCode == V_CURSOR) {
            if ( this.commandCode == H_TRACE
            || this.commandCode == H_CURSOR) {
                if ( this.commandCode == H_TRACE) {
                    this.isPlaneTrace = true;
                } else {
                    this.isCursorMark = true;
                }
                this.displayAxisAt = 1;
                this.matrixAxisAlong = imageView.getMatrixAxis( 0);
                this.matrixAxisAt = imageView.getMatrixAxis( 1);
            }

            if ( this.commandCode == V_TRACE
            || this.commandCode == V_CURSOR) {
                if ( this.commandCode == V_TRACE) {
                    this.isPlaneTrace = true;
                } else {
                    this.isCursorMark = true;
                }
                this.displayAxisAt = 0;
                this.matrixAxisAlong = imageView.getMatrixAxis( 1);
                this.matrixAxisAt = imageView.getMatrixAxis( 0);
            }

        } else if ( this.commandCode == X_TRACE
        || this.commandCode == Y_TRACE
        || this.commandCode == Z_TRACE
        || this.commandCode == A_TRACE
        || this.commandCode == B_TRACE
        || this.commandCode == C_TRACE
        || this.commandCode == D_TRACE) {
            this.displayAxisAt = 1;
            if ( imageView.isOnDisplay( this.matrixAxisAlong)
            && imageView.getMatrixAxis( 0) == this.matrixAxisAlong) {
                this.isPlaneTrace = true;
                this.matrixAxisAt = imageView.getMatrixAxis( 1);
            } else if ( imageView.isOnDisplay( this.matrixAxisAlong)
            && imageView.getMatrixAxis( 1) == this.matrixAxisAlong) {
                this.isPlaneTrace = true;
                this.displayAxisAt = 0;
                this.matrixAxisAt = imageView.getMatrixAxis( 0);
            } else {
                this.isPerpTrace = true;
                this.matrixAxisAt = -1;
            }
        }

        // rangeList holds only the along axis; when matrixAxisAlong is -1, any earlier rangeList
        // is kept as it was.
        if ( this.matrixAxisAlong != -1) {
           this.rangeList = new int[ 1];
           this.rangeList[0] = this.matrixAxisAlong;
        }

    }

    /**
     * Copies the flags and axes from an existing mark by type checks. matrixAxisAt is set to -1,
     * and traceScale is taken only from plane or perp traces, which are cast to Trace.
     */
    public void setAxisParams( LinearMark mark) {

        this.isCursorMark = false;
        this.isPlaneTrace = false;
        this.isPerpTrace = false;

        if ( mark == null) {
            return;
        }

        this.matrixAxisAt = -1;
        this.isCursorMark = (mark instanceof CursorMark);
        this.isPlaneTrace = (mark instanceof PlaneTrace);
        this.isPerpTrace = (mark instanceof PerpTrace);

        this.displayAxisAt = mark.getAxisDisplayAt();
        this.matrixAxisAlong = mark.getMatrixAxisAlong();

        if ( this.matrixAxisAlong != -1) {
           this.rangeList = new int[ 1];
           this.rangeList[0] = this.matrixAxisAlong;
        }

        if ( this.isPlaneTrace || this.isPerpTrace) {
            this.traceScale = ((Trace) mark).getScale();
        }
    }

    /**
     * Valid values are 0 through 6 and H_TRACE, V_TRACE,
     * H_CURSOR and V_CURSOR as supplied by this class.
     */
    public void setCommandCode( int newValue, ImageView imageView) {
        // Resets matrixAxisAlong to -1 so non-axis codes leave it unset; values outside the
        // accepted set become NOT_A_COMMAND.
        this.matrixAxisAlong = -1;
        if ( ( newValue >= X_TRACE && newValue <= D_TRACE)
        || newValue == H_TRACE || newValue == V_TRACE
        || newValue == H_CURSOR || newValue == V_CURSOR) {
            this.commandCode = newValue;
        } else {
            this.commandCode = NOT_A_COMMAND;
        }


        // For axis codes the code is first taken as the matrix axis itself; dimCount defaults to
        // code plus one when the view has no reference parameters.
        if ( null != imageView && ( newValue >= X_TRACE && newValue <= D_TRACE)) {
            this.matrixAxisAlong = newValue;
            int dimCount = newValue +1;
            if ( null != imageView.getRefParams()) {
               dimCount = imageView.getRefParams().getDimCount();
            }

            // If that axis is displayed, it is remapped to the (dimCount minus code)-th axis that
            // is not displayed, counting from axis 0. For example, with 3 dimensions showing axes
            // 1 and 2, Z_TRACE (2) gives a target of 1, so the first hidden axis, 0, is taken. If
            // too few axes are hidden, the code's own axis is kept.
            if ( imageView.isOnDisplay( this.matrixAxisAlong)
            && this.matrixAxisAlong < dimCount) {
               final int perpTarget = dimCount - this.matrixAxisAlong;
               int perpCounter = 0;
               for ( int axis = 0; axis < dimCount && perpCounter < perpTarget;
               axis++) {
                  if ( ! imageView.isOnDisplay( axis)) {
                     ++perpCounter;
                  }
                  if ( perpCounter >= perpTarget) {
                     this.matrixAxisAlong = axis;
                  }
               }
            }
        }
    }

    /**
     * Returns "Not Defined" when none of the three mark flags is set. Otherwise it lists the first
     * two user coordinates, the codes and axes, and the extrema and scale fields only for the mark
     * types that use them.
     */
    public String toString() {
        CStyleFormat f = new CStyleFormat( "%5.2f");
        CStyleFormat e = new CStyleFormat( "%7.2e");
        StringBuffer sBuff = new StringBuffer( 60);

        if ( this.isCursorMark) {
            sBuff.append( "Cursor At ");
        } else if ( this.isPlaneTrace) {
            sBuff.append( "Plane  At ");
        } else if ( this.isPerpTrace) {
            sBuff.append( "Perp   At ");
        } else {
            return "Not Defined";
        }


        if ( this.userPosition != null) {
            sBuff.append(
               "[" + f.format( this.userPosition[0])
               + ", " + f.format( this.userPosition[1]) + "] "
            );
        } else {
            sBuff.append( "[Undefined] ");
        }

        sBuff.append( " commandCode " + this.commandCode + " ");

        if ( this.actionCommand != null) {
            sBuff.append( " action= " + this.actionCommand + " ");
        }

        sBuff.append( "\n      matrixAxisAt " + this.matrixAxisAt
           + "  matrixAxisAlong " + this.matrixAxisAlong
           + "  displayAxisAt " + this.displayAxisAt
           + " ");

        if ( this.isPerpTrace) {
            sBuff.append( " findLocal "
               + String.valueOf( this.findLocalExtrema) + " ");
        }

        if ( this.isPlaneTrace || this.isPerpTrace) {
            sBuff.append( " isScaleSet "
               + String.valueOf( this.traceScaleSet)
               + "  traceScale " + e.format( this.traceScale));
        }

        return sBuff.toString();
    }

    // ==================================================================
    // Public methods
    // ==================================================================


    public long getLinkIDCounter() {
        // Returns the static counter shared by all instances, which is the last ID handed out.
        return this.linkIDCounter;
    }

    public long getLinkID() {
        return this.linkID;
    }

}
