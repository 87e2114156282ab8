package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.Shift;

/**
 * Cursor mark placed at a shift's ppm value and tagged with its atom name, optionally with residue
 * offsets counted from baseResID.
 */
public class ShiftCursor extends CursorMark implements PlaneSelector, gov.nih.dgarrett.jecand.matrix.AxisConstants,
        java.beans.PropertyChangeListener {

    /*----------------------------------------
     * Instance Fields
     *----------------------------------------*/
    protected Shift shift = null;
    /**
     * Integer.MIN_VALUE means no base residue, and updateTag then writes absolute tags instead of
     * residue deltas.
     */
    protected int baseResID = Integer.MIN_VALUE;
    protected Study study = null;

    /*----------------------------------------
     * Constructors
     *----------------------------------------*/
    /**
     * Default constructor; Displays Along X Axis and at Y=1. Construct ShiftCursor.baseResID = Integer.MIN_VALUE
     */
    public ShiftCursor(){
        this(1);
    } // Constructor / Default

    /**
     * Construct ShiftCursor with at 'axisDisplayAt' position.
     * @param axisDisplayAt - int 
     */
    public ShiftCursor(int axisDisplayAt){
        super(axisDisplayAt);
        this.baseResID = Integer.MIN_VALUE;
    } //Constructor

    /*----------------------------------------
     * functions
     *----------------------------------------*/

    /**
     * Clear ShiftCursor.
     * 
     * <ul>
     * <li> shift = null
     * baseResID = Integer.MIN_VALUE
     * study = null
     * axisDisplayAlong = 0
     * axisDisplayAt = 1
     * imageView = null
     * contourSelect = null
     * parent = null
     * clearTag()
     * </ul>
     * 
     */
    public void clear(){
        // Detaches the cursor from its view, so updateDisplayPosition does nothing until a view is
        // set again.
        this.shift = null;
        this.study = null;
        this.baseResID = Integer.MIN_VALUE;
        this.axisDisplayAlong = 0;
        this.axisDisplayAt = 1;
        this.imageView = null;
        this.contourSelect = null;
        this.parent = null;
        this.clearTag();
    } //clear 

    /**
     * Updates the shiftCursor's DisplayPosition from the shift's ppm value.
     */
    public void updateDisplayPosition(){
        if(null != this.imageView && null != this.shift){
            double ppmValue = this.shift.getPpm();
            // The ppm is mapped on the axisDisplayAt axis and rounded to the nearest pixel, so
            // 123.6 becomes 124 rather than 123.
            double pixel = this.imageView.valueUser2Pixel(ppmValue, this.axisDisplayAt);
            this.setDisplayPosition((int) Math.round(pixel));
        } //if
    } //updateDisplayPosition

    /**
     * swaps axis
     */
    protected void swapAxis(){
        // Any axis other than 0 becomes 0. The position is recomputed because the same ppm maps to
        // a different pixel on the other axis.
        if (this.axisDisplayAt==0) this.setAxisDisplayAt(1);
        else                        this.setAxisDisplayAt(0);        
        this.updateDisplayPosition();
    } //swapAxis
    
    /** 
     * buildTagString
     * 
     * @param atomName String
     * @param resOffset int[]
     * @return String
     */
    protected String buildTagString(String atomName, int[] resOffset){

        //NullPointerException Protection
        if(null == resOffset || (resOffset.length == 1 && 0 == resOffset[0])){
            // A single zero offset means the atom's own residue, so no suffix is added. Otherwise
            // offsets are joined with '|': CA with {-1, 1} gives CA:-1|1. Positive numbers get no
            // plus sign.
            return atomName;
        } //if

        StringBuffer sBuff = new StringBuffer();
        sBuff.append(atomName + ":");
        for(int i = 0; i < resOffset.length; i++){
            sBuff.append(resOffset[i]);
            if(i + 1 < resOffset.length){
                sBuff.append("|");
            } //if
        } //for

        return sBuff.toString();
    } //buildTagString

    protected void updateTag(){
        // A study must be set before any retagging, including the one setShift triggers.
        if(null == study){
            throw new gov.nih.dgarrett.jecand.molecule.StudyNotSetException();
        } // if

        // Relies on shift being set. An atom missing from the study leaves the previous tag in
        // place.
        gov.nih.dgarrett.jecand.molecule.Atom atom = study.getAtom(this.shift.getId());

        if(null == atom){
            return;
        } // if

        String tagString = null;
        int[] resOffset = null;

        //Build resOffset.
        if(atom instanceof gov.nih.dgarrett.jecand.molecule.UnassignedAtom){
            resOffset = ((gov.nih.dgarrett.jecand.molecule.UnassignedAtom) atom).getResOffset();
        } // if

        //Create tagString from atom name and resOffset.
        if(Integer.MIN_VALUE == this.baseResID){
            tagString = buildTagString(atom.getName(), resOffset);
        } else{  // If ResID is defined, then tag is delta.
            gov.nih.dgarrett.jecand.molecule.Residue atomRes = study.getResidue(atom);
            int atomResID = atomRes.getResID();

            //Test ResID Validity
            assert(Integer.MIN_VALUE != atomResID) : atomResID;

            // Each offset is moved by the distance from the base residue. An atom in residue 12
            // with base 10 and offsets {-1, 1} gives {1, 3}, tag N:1|3. With no offsets it gives
            // N:2, and a delta of 0 gives the bare name.
            int deltaResID = atomResID - this.baseResID;

            //DeltaResOffset
            int[] deltaResOffset = null;

            if(null == resOffset){
                deltaResOffset = new int[]{deltaResID};
            } else{
                deltaResOffset = new int[resOffset.length];

                for(int i = 0; i < resOffset.length; i++){
                    deltaResOffset[i] = deltaResID + resOffset[i];
                } //for
            } //else

            tagString = buildTagString(atom.getName(), deltaResOffset);
        } // else

        this.setTag(tagString);
    } //updateTag
    /**
     * set Shift.
     * 
     * @param shift
     */
    public void setShift(Shift value){
        // A null or equal shift is ignored and nothing is recomputed. The shift is stored and
        // positioned before updateTag, so a missing study throws only after the position has been
        // updated.
        if(null == value || value.equals(this.shift)){
            return;
        } // if

        this.shift = value;
        updateDisplayPosition();
        updateTag();
    } //setShift 

    /**
     * return shift.
     * @return Shift
     */
    public Shift getShift(){
        return this.shift;
    } //getShift 

    /**
     * Set ResID to which shift tags are relative. (ie 'T2:+1' means the atom with name 'T2' belongs to the next residue)
     * If you reset baseResID after setting this shift, the tag will not necessarily be updated.
     * 
     * @param value
     */
    public void setBaseResID(int value){
        this.baseResID = value;
    } //baseResID

    /**
     *  Return the baseResID of the shiftCursor or Integer.MIN_VALUE if it isn't defined.
     * @return int
     */
    public int getBaseResID(){
        return this.baseResID;
    } //getBaseResID 

    /**
     * setStudy
     *     
     * @param value - Study
     */
    public void setStudy(gov.nih.dgarrett.jecand.molecule.Study value){
        this.study = value;
    } //setStudy

    /**
     * getStudy to which this shift belongs.
     * @return Study
     */
    public gov.nih.dgarrett.jecand.molecule.Study getStudy(){
        return this.study;
    } //getStudy

    /**
     * propertyChange(PropertyChangeEvent)
     * 
     * Listens
     * 
     * @param event - constructed from the object whose value changes.
     */
    public void propertyChange(java.beans.PropertyChangeEvent event){
        String name = event.getPropertyName();
        Object source = event.getSource();

        //shift Cursor has to update
        if(source == this.shift){
            if(name.equals("PPM")){
                updateDisplayPosition();
                return; //We are done;
            } // if

            if(name.equals("ID")){
                updateTag();
                return; //We are done;
            } // if

        } //  if source

        //Otherwise pass up the chain
        super.propertyChange(event);
    } //propertyChange

}
