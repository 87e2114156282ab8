package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.nmr.graphics.CursorMark;

/** 
Draws a line across the contour surface to cursor focus on a residue ID.
@see SymbolTableModel
 */

public class SymbolResIDCursor extends CursorMark
implements AxisConstants {

    protected Residue residue = null;
    protected Study study = null;

    public SymbolResIDCursor() {
        // The default constructor passes AXIS_Y to the superclass.
        this(AXIS_Y);
    }

    public SymbolResIDCursor(int axisDisplayAt) {
        super(axisDisplayAt);
        // Whatever axis was passed in, the cursor ends up positioned on AXIS_X.
        setAxisDisplayAt(AXIS_X);
        residue = null;
    }

    public void clear() {
        study = null;
        residue = null;
        // Restores the axes the constructor leaves in place: along AXIS_Y, at AXIS_X.
        axisDisplayAlong = AXIS_Y;
        axisDisplayAt = AXIS_X;
        imageView = null;
        contourSelect = null;
        parent = null;
        clearTag();
    }

    public void updateDisplayPosition() {
        if(null == imageView) {
            return;
        }
        if(null == residue) {
            return;
        }
        double usrValue = residue.getResID();
        // The residue ID is a user-unit coordinate on the current axis. It is rounded to the
        // nearest whole pixel.
        double pixel = imageView.valueUser2Pixel(usrValue, axisDisplayAt);
        setDisplayPosition((int) Math.round(pixel));
    }

    protected void swapAxis() {
        if(axisDisplayAt == AXIS_X) {
            setAxisDisplayAt(AXIS_Y);
        }
        else {
            setAxisDisplayAt(AXIS_X);
        }
        // The position must be recomputed because the same residue ID maps to a different pixel on
        // the other axis.
        updateDisplayPosition();
    }

    protected void updateTag() {
        if(null == study) {
            // A missing study is an error here rather than a silent return, so setStudy must be
            // called before setResidue.
            throw new StudyNotSetException();
        }
        if(null == residue) {
            return;
        }
        String tagString = study.residueName(residue);
        setTag(tagString);
    }

    /** Public here, so the SymbolCursorComponent that pools these cursors can set itself as parent. */
    public void setParent(ImageComponent value) {
        super.setParent(value);
    }

    public void setResidue(Residue value) {
        // The position is updated before the tag. A null residue keeps the old position and tag,
        // but updateTag still needs the study.
        residue = value;
        updateDisplayPosition();
        updateTag();
    }

    public Residue getResidue() {
        return residue;
    }

    public void setStudy(Study value) {
        study = value;
    }

    public Study getStudy() {
        return study;
    }
}
