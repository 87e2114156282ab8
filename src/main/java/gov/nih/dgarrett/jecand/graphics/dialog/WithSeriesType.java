package gov.nih.dgarrett.jecand.graphics.dialog;

/**
 * Gives access to a series type, sub-type and value units, all as strings.
 */
public interface WithSeriesType {
    
    /** Set the seriesType
     */
    public void setSeriesType(String type);
    
    
    /** Get the seriesType
     */
    public String getSeriesType();
    
    /** Set the seriesSubType
     */
    public void setSeriesSubType(String type);
    
    
    /** Get the seriesSubType
     */
    public String getSeriesSubType();
    
    
    /** Set the valueUnits
     */
    public void setValueUnits(String units);
    
    
    /** Get the valueUnits
     */
    public String getValueUnits();
}
