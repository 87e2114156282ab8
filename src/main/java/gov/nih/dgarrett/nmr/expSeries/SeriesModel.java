/*
 * Extends DataModel with an experiment type label. toString lays out the independent values
 * against the project names, as a table when the counts match and as a list otherwise. Equality
 * compares the independent, the experiment type and the project-name-to-position map. hashCode
 * uses only the experiment type and the project names, so equal models always hash equal. inverse
 * is a helper that turns a non-finite reciprocal into NaN.
 */
package gov.nih.dgarrett.nmr.expSeries;

import gov.nih.dgarrett.jecand.derived.DataModel;

public class SeriesModel extends DataModel {

	protected String expType = null;
	
	public String toString() {
		StringBuilder sBuff = new StringBuilder(this.getClass().getName());
        
        if (null != expType)  sBuff.append(" " + expType + ":\n");
        else                  sBuff.append(":\n");

        int count = 0;
        String nameUnits = null;
        String format = null;
        double[] values = null;
        if (null != independent) {
            count = independent.getCount();
            format = independent.getFormat();
            values = independent.getValues();
            nameUnits = independent.getNameUnits();
        }
        String[] projectNames = getProjects();
        // The table layout needs values, names and a format, and the number of project names must
        // equal the independent's count; otherwise the list layout is used.
        if ((null != values) &&(null != projectNames) && (null != format) &&
             (projectNames.length > 0) &&
             (projectNames.length == count)
           ) {
	            // Swaps the numeric conversion for a string one of the same width so the column
	            // heading lines up; for example, "%8.2f" becomes "%8s".
	            String hdrX = format.replaceFirst("\\.[0-9]+[egfd]", "s");           
	            String hdrFormat = "   %3s %-16s " + hdrX + "%n";
	            String frmt = "   %3d %-16s " + format + " %n";
              
	                sBuff.append(String.format(hdrFormat, "Exp #", "Project-Name", nameUnits));
	                for(int i=0; i < projectNames.length; i++) {
	                	sBuff.append(String.format(frmt, i+1, projectNames[i], values[i]));
	                }
	      }
	      else { // Projects or values can not be determied.
	            sBuff.append("   " + nameUnits + ": "); //$NON-NLS-1$ //$NON-NLS-2$

                if (null == values) sBuff.append("Undefined");
                else {
                    // Reads the first count entries of values, so values must hold at least count
                    // entries. Without a format, String.valueOf is used instead.
                    for(int i=0; i < count; i++) {
                        sBuff.append(null != format ? String.format(format, values[i]) : String.valueOf(values[i]));
                        if ((i+1) < count) {
                        	sBuff.append(", ");
                }
            }
                }
                sBuff.append("\n");
	
            if ((null != projectNames) && (projectNames.length > 0)) {
            	sBuff.append("   Projects:\n");
                for(int i=0; i < projectNames.length; i++) {
                	// Each project is listed with its position from projectMap, not its index in
                	// the names array.
                	sBuff.append("      " + projectNames[i] + " At Pos: " +
                                           projectMap.get(projectNames[i]) + "\n");
                }
            }
            else {
            	sBuff.append("   Projects: Undefined\n");
            }
	      }    
        return sBuff.toString();
    }
	

	public boolean equals(SeriesModel b) {
		if (this == b) return true;
		// Cheap checks come first: null, the independent, the experiment type and the map size.
		// Only then are the project positions compared.
		if ((null == b) ||
		    ( (null == independent) && (null != b.independent) ) || 
             ( (null != independent) && (null == b.independent) ) ||
			 ( (null != independent) && (!independent.equals(b.independent)) ) ||
			 ( (null == expType) && (null != b.expType) ) ||
			 ( (null != expType) && (null == b.expType) ) ||
			 ( (null != expType) && (!expType.equals(b.expType) ) ) ||
			 ( projectMap.size() != b.projectMap.size() )
		   ) return false;
		
		Integer aPos;
		Integer bPos;
		String[] projectKeys = projectMap.keySet().toArray(new String[0]);
		// Each project must map to the same non-null position in both models; {p1:0, p2:1} and
		// {p1:1, p2:0} are unequal even though they hold the same names.
		for(int i=0; i < projectKeys.length; i++) {
			if (!(b.projectMap.containsKey(projectKeys[i]))) return false;
			aPos = projectMap.get(projectKeys[i]);
			bPos = b.projectMap.get(projectKeys[i]);
			if ((null == aPos) || (null == bPos) || (!aPos.equals(bPos))) return false;
		}
		return true;
	}
	
	@Override
	public boolean equals(Object o) {
		return (o instanceof SeriesModel) && equals((SeriesModel) o);
	}

	@Override
	public int hashCode() {
		// Leaves out the independent and the positions that equals also checks, so unequal models
		// may share a hash but equal ones always match.
		int h = (null == expType) ? 0 : expType.hashCode();
		if (null != projectMap) h = 31 * h + projectMap.keySet().hashCode();
		return h;
	}

	public void setExpType(String value) {
		expType = value;
	}
	
	public String getExpType() {
		return expType;
	}

	/**
	 * @return 1/t, or NaN when that is not finite: t is NaN, zero, or so small that 1/t overflows.
	 */
	protected static double inverse(double t) {
		double inv = 1.0 / t;
		return Double.isInfinite(inv) ? Double.NaN : inv;
	}
	
}
