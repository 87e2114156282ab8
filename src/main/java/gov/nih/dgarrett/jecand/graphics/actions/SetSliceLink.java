/*
 * Turns a number carried by an event into the start slice on one axis of a ContourPlaneSelect. An
 * Integer is used directly as the slice index. A Double is a user-unit value, converted through
 * the RefParams converter for the axis and rounded. The axisID value -99 marks the axis as unset.
 * The setters reset out-of-range axes to -99 and throw when the axis is a contour axis. Nothing
 * happens until contourSelect, refParams and a valid axisID are all in place.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.AbstractChainableAction;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.awt.event.ActionEvent;

public class SetSliceLink extends AbstractChainableAction
    implements ChainableAction {
    
    protected ContourPlaneSelect contourSelect = null;
    protected RefParams refParams = null;
    /**
     * -99 means unset; setters turn negative values, or values at or beyond the reference
     * dimension count, into -99.
     */
    protected int axisID = -99;
    
    public SetSliceLink() {}
    
    public SetSliceLink(String name) {
        super(name);
    }
    
    public SetSliceLink(String name, ActionChain linkedChain) {
        super(  name, linkedChain);
    }
    
    public SetSliceLink(ActionChain linkedChain) {
        super(              linkedChain);
    }
    
    /**
     * Only Double and Integer sources pass through; every other source yields null.
     */
    public Object extractStateData(ActionEvent ae) {
        // Act only if the source is a Double or an Integer
        Object source = ae.getSource();
        if (!((source instanceof Double) || (source instanceof Integer)))
            return null;
        return source;
    }
    
    public void linkActionPerformed(Object data) {
        // Check Preconditions
        if (super.debugLevel >= 20) {
            System.out.println("SetSliceLink.linkActionPerformed: ");
            System.out.println("   data:            " +data);
            System.out.println("   axisID:          " +this.axisID);
            System.out.println("   contourSelect:   " +this.contourSelect);
            System.out.println("   refParams:       " +this.refParams);
            System.out.println("      projectName:  " +((null == this.refParams) ? null : this.refParams.getProjectName()));
        }
        // Any missing collaborator, an unset axis or a non-numeric value makes the call a no-op.
        if ((null == data) || (null == this.contourSelect) ||
            (null == this.refParams) || (-99 == this.axisID) ||
            (!((data instanceof Double) || (data instanceof Integer))))
            return;
        
        // Find newSlice
        int newSlice = 0;
        if (data instanceof Integer) {
            // An Integer is taken as a slice index with no range check here.
            newSlice = ((Integer)data).intValue();
        } else {
            AbstractConvert user2Data = this.refParams.getUser2Data(this.axisID);
            double userValue = ((Double)data).doubleValue();
            double value = user2Data.convertValue(userValue);
            // Rounding follows Math.round, so a converted 12.5 becomes 13, 12.49 becomes 12 and
            // -0.5 becomes 0.
            newSlice = (int)Math.round(value);
        }
        if (super.debugLevel >=30)
            System.out.println("   newSlice:   " +newSlice);
        // Set the newSlice
        this.contourSelect.setStart(newSlice, this.axisID);
    }// end linkActionPerformed(Object data)
    
    /**
     * True for a negative axis other than -99, an axis at or beyond refParams' dimension count
     * (with 3 dims, axis 3 is bad), or an axis that contourSelect reports as a contour axis.
     */
    protected boolean isBadAxisID() {
        return ((-99  != this.axisID) &&
               (0 > this.axisID     )) ||
            ((null  != this.refParams) &&
            (axisID >= this.refParams.getDimCount())) ||
            ((null  != this.contourSelect) &&
            (contourSelect.isContourAxis(axisID)));
    }
    public void setContourSelect(ContourPlaneSelect in) { 
        this.contourSelect = in;
        // On the first set while the axis is unset, the axis is taken from the element range only
        // if it has exactly one perpendicular axis; otherwise it stays -99.
        if ((null != this.contourSelect) && (-99 == this.axisID)){
            // This is the first time the contourSelect's been set, so try to fix
            // the axisID from it's contourSelect
            ElementRange eRange = this.contourSelect.getElementRange();
            if (1 == eRange.getPerpCount())
                this.axisID = eRange.getPerpAxis(0);
        }// endif
        // If it ain't good, say so.
        if (isBadAxisID())
            throw new IllegalStateException("axisID out of range: " +this.axisID);
    }
    public ContourPlaneSelect getContourSelect() { return this.contourSelect; }
    
    public void setRefParams( RefParams in) {
        this.refParams = in;
        // Out-of-range axes are reset to -99 instead of failing; with 2 dimensions, axis 2 becomes
        // -99. After this, only the contour-axis test in isBadAxisID can still fail.
        if ((0 > this.axisID) ||
            ((null != this.refParams) && (this.axisID >= this.refParams.getDimCount())))
            this.axisID = -99;
        // Prints the state before throwing, so the conflicting axis and contourSelect appear in
        // the output.
        if (isBadAxisID()) {
            System.out.println("SetSliceLink.setRefParams: ");
            System.out.println("   axisID:         " +this.axisID);
            System.out.println("   refParams       " +this.refParams);
            if (null == this.contourSelect)
                System.out.println("   contourSelect   null");
            else {
                System.out.println("   contourSelect: " +this.contourSelect);
                System.out.println("   isContourAxis  " +this.contourSelect.isContourAxis(this.axisID));
            }
            throw new IllegalStateException("axisID out of range: " +this.axisID);
        }
    }
    public RefParams getRefParams() { return this.refParams; }
    
    public void setAxisID(int in) { 
        this.axisID = in;
        // Same reset as setRefParams: setAxisID(5) with 3 dimensions, or setAxisID(-1), quietly
        // leaves the axis unset.
        if ((0 > this.axisID) ||
            ((null != this.refParams) && (this.axisID >= this.refParams.getDimCount())))
            this.axisID = -99;
        if (isBadAxisID())
            throw new IllegalStateException("axisID out of range: " +this.axisID);
    }
    public int getAxisID() { return this.axisID; }
}
