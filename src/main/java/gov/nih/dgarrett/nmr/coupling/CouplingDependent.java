package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.jecand.data.Dependent;

/**
 * Dependent for coupling constants, adding format strings for error and intensity.
 */
public class CouplingDependent extends Dependent {
    
    
    
    protected String errorFormat = "%8.4f";
    protected String intensityFormat = "%10.4f";
    
    
    
    
    /**
     * @param intensityFormat The intensityFormat to set.
     */
    public void setIntensityFormat(String intensityFormat) {
        this.intensityFormat = intensityFormat;
    }




    /**
     * @return Returns the intensityFormat.
     */
    public String getIntensityFormat() {
        return intensityFormat;
    }


    /**
     * @param errorFormat The errorFormat to set.
     */
    public void setErrorFormat(String errorFormat) {
        this.errorFormat = errorFormat;
    }


    /**
     * @return Returns the errorFormat.
     */
    public String getErrorFormat() {
        return errorFormat;
    }

    
    /**
     * @param showIntensityOnTable The showIntensityOnTable to set.
     *    Sets tableValueType to INTENSITY or NOVALUE if not showIntensityOnTable
     */
    public void setShowIntensityOnTable(boolean showIntensityOnTable) {
        // Only INTENSITY or NOVALUE is set here. The getter is true only for INTENSITY, so any
        // other type set elsewhere reads as false.
        if ( showIntensityOnTable ) tableValueType = INTENSITY;
        else tableValueType = NOVALUE; 
    }


    /**
     * @return Returns the showIntensityOnTable. True if tableValueType is Intensity.
     */
    public boolean isShowIntensityOnTable() {
        return INTENSITY.equals(tableValueType);
    }

  
    /**
     * @param showIntensityOnPlot The showIntensityOnPlot to set.
     *   Sets plotValueType to INTENSITY or NOVALUE if not showIntensityOnPlot
     */
    public void setShowIntensityOnPlot(boolean showIntensityOnPlot) {
        // Same rule as the table setting, applied to plotValueType.
        if ( showIntensityOnPlot )  plotValueType = INTENSITY;
        else  plotValueType = NOVALUE;
    }


    /**
     * @return Returns the showIntensityOnPlot. True if plotValueType is Intensity.
     */
    public boolean isShowIntensityOnPlot() {
        return INTENSITY.equals(plotValueType);
    }

}
