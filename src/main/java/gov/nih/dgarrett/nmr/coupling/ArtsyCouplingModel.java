package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.nmr.peak.PeakPick;

/**
 * Two-peak model: peaks[0] is the reference and peaks[1] the attenuated data, as toString labels
 * them.
 */
public class ArtsyCouplingModel extends AbstractCouplingModel {
    
    
    public ArtsyCouplingModel() {
        minDataSize = 2;
    }
    

    
    public double calculateValue(PeakPick[] peaks) {
        // Results are reset first, so a rejected input leaves NaN rather than the previous value.
        errorEstimate = Double.NaN;
        value = Double.NaN;
        
        if ( null == peaks  || 
                Double.isNaN(time) || 
               peaks.length < minDataSize || 
             null == peaks[0] || null == peaks[1] ) return Double.NaN;
        
        double ratio = peaks[1].getIntensity() / peaks[0].getIntensity();
        // value = -2/(pi t) * acos(r/2). For r = 1, acos(0.5) = pi/3, so value = -2/(3t); with t =
        // 0.01 that is about -66.67. A ratio outside [-2, 2], including one from a zero reference
        // intensity, gives NaN.
        value = (-2 / (Math.PI * time)) * Math.acos(ratio / 2);
        
        double ratioSquared = ratio * ratio;
        // Grows without bound as the ratio nears 2. For r = 1 it is 2/3.
        double errorRatio = (1 + ratioSquared) / (4 - ratioSquared);
        
        //  The following uses noise to approximiate error.  The intensity
        //    had an error proportional to noise/I1 with some safetly factor.
        //    The error is factored into intensity as well as the denominator
        //    of the equation.
        //  Consequently, there is some factor n**2 involved here and should on
        //    order of only a few percent as long as n is a ^^small^^ ratio.
        //  The value error approximation is then the error from the top scaled
        //    by the error from the bottom of the equation for value.
        //
        double fractionNoise = noise/Math.abs(peaks[0].getIntensity());
        // With noise still NaN, the error is NaN while the value is still computed.
        errorEstimate = 2 * (fractionNoise / (Math.PI * time)) *
                        Math.sqrt( errorRatio);
        
        return value;
    }
     
   
    
    public String toString() {
	 StringBuilder  sBuff = new StringBuilder(getClass().getName());
	    
        if ( null != expType )  sBuff.append(" "+expType+":"+"\n");
        else sBuff.append(":\n");
        
        sBuff.append("   Time(mS):   "+time+"\n");
        sBuff.append("   Noise:      "+noise+"\n");
        
        // Each project is placed at its index from projectMap, and only positions 0 and 1 are
        // printed.
        String[] projectKeys = projectMap.keySet().toArray(new String[0]);
        int size = projectKeys.length;
        if ( size < minDataSize ) {
            sBuff.append("Missing Projects.  Requires at least " +
                    minDataSize+ " projects\n");
            return sBuff.toString();
        }
        String[] projects = new String[size];
        for (int i=0; i < size; i++)  projects[i] = null;
        
        for (int i=0; i < size; i++) {
            Integer pos = projectMap.get(projectKeys[i]);
            projects[pos.intValue()] = projectKeys[i];
        }
        
        sBuff.append("   Projects Defining Coupling Constant: \n");
        sBuff.append("      Reference Data:   "+projects[0]+"\n");
        sBuff.append("      Attenuated Data:  "+projects[1]+"\n");
        
        
	    return sBuff.toString();
	}
	

    /** Gives name of equation constructed model is based upon
     * @return the model name
     */
    public static String getModelName() {
        return "ArtsyCouplingModel";
    }
    
    
    public boolean equals( ArtsyCouplingModel b) {
        // A null b fails the base check before b.time is read. Two NaN times count as equal.
        if ( ! super.equals( (AbstractCouplingModel) b) )  return false;
        
        if ( Double.isNaN(time) && ! Double.isNaN(b.time) ||
                Double.isNaN(b.time) && ! Double.isNaN(time) 
              ) return false;
           else if ( ! Double.isNaN(time) &&
                       0 != Double.valueOf(time).compareTo(Double.valueOf(b.time)) ) {
               return false;
           }   
        
        return true;
    }

    /**
     * Routes to the typed overload; anything else, null included, is unequal.
     */
    public boolean equals(Object b) {
        if ( b instanceof ArtsyCouplingModel )
            return equals( (ArtsyCouplingModel) b);
        else return false;
    }

}
