package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.Row;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Determines the position of a matrix element of interest based on the symmetry of element positive or negative values within 
 * ranges around a position.
 * 
 * <ul>
 * <li> If the SymmetryFilter's "addResults" is true then the ExtremaMap returned by getResults is attached to the row with the key of "symmetry".
 * </ul> 
 * 
 */
public interface SymmetryLocator {
    /**
     * Clears the unobserved range before a new position element is examined.
     */
    public void clearUnobservedRange();
    /**
     * SymmetryFilter calls this for each row right after clearUnobservedRange.
     */
    public void updateUnobservedPosition(Row position);
    /**
     * SymmetryFilter calls this after findSymmetry. The row passes only if getResultsSize() is
     * then positive.
     */
    public void filterSymmetryBySign(Row position);
    
    /**
     * SymmetryFilter calls this once per doFilter, before any row is examined.
     */
    public void initPositionRange(IData1D position);
    
    /**
     * Finds the symmetry within the given position ranges.
     * 
     * @param posRanges
     */
    public void findSymmetry(ArrayList[] posRanges);
    public void findSymmetry();
    public void findAllSymmetry();
    public void findSymmetry(IData1D position);
    
    //******************************************************************
    //****************ExtremaMap records and get methods****************
    //******************************************************************
    /**
     * Returns the "results" map.
     * @return
     */
    public ExtremaMap getResults();
    
    /**
     * When the filter is active, a value above zero after filterSymmetryBySign means the current
     * row passes.
     */
    public int getResultsSize();    
    
    public ArrayList[] getRangesForAssign();
    public ArrayList getRangesForAssign(int dimIndex);
    
    public ArrayList[] getRangesForAll();
    public ArrayList getRangesForAll(int dimIndex);    
    
    
    public void setObservedRefParams(RefParams value);
    public RefParams getObservedRefParams();
    
    
    public void setExtremaRefParams(RefParams value);
    public RefParams getExtremaRefParams();
        

    //******************************************************************
    //****************Handle Axis In Symmetry***************************
    //******************************************************************
    public boolean containsAxisInSymmetry(String columnName);
    public void addAxisInSymmetry(String columnName1, String columnName2);
    /**
     * SymmetryFilter casts each element to String and expects it to name a column of the filtered
     * table.
     */
    public Collection getAxisInSymmetry();
    public void removeAxisInSymmetry(String columnName1, String columnName2);
    public void clearAxisInSymmetry();    
}
