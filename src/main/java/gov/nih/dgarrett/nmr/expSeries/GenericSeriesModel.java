/*
 * Series model whose calculated values are just a copy of the intensities, with a settable data
 * size and a text dump of the experiment series. toString lists each project against its
 * independent value as a table when the project count matches the independent count. Otherwise it
 * prints the values and the project positions separately. Equality is left to SeriesModel.
 */
package gov.nih.dgarrett.nmr.expSeries;

public class GenericSeriesModel extends SeriesModel {


/**
 * Stays -1 until setDataSize is called. ProfilePeaks.addPeak sizes its peak array from
 * getDataSize(), and creating that array throws NegativeArraySizeException while the size is still
 * -1.
 */
protected int dataSize = -1;

/**************************************************
*  Don't do anything
*
*  Just return a copy of the intensities
***************************************************/
public double[] calculateValue( double[] intensities ) {
    // Null input gives null. Otherwise the result is a new array, so later changes to it leave the
    // caller's intensities untouched.
    if ( null == intensities ) {
        return null ;                                                         //===>>
        }
    double[] values = new double[intensities.length] ;
    for (int i=0 ; i<intensities.length; i++)  {
        values[i] = intensities[i] ;
        }
    return values ;
    }



@Override
public String toString() {
    StringBuilder sBuff = new StringBuilder( this.getClass().getName() ) ;
    if ( null != expType ) {
        sBuff.append( " " + expType + ":\n" ) ;
    } else {
        sBuff.append( ":\n" ) ;
        }
    int count = 0 ;
    String nameUnits = null ;
    String format = null ;
    double[] values = null ;
    if ( null != independent ) {
        count = independent.getCount() ;
        format = independent.getFormat() ;
        values = independent.getValues() ;
        nameUnits = independent.getNameUnits() ;
        }
    String[] projectNames = getProjects() ;
    // The table layout needs one independent value per project, in project order. Any mismatch, no
    // projects, or a missing format falls back to the plain listing below.
    if ( null != values  &&  null != projectNames
           &&  null != format
           &&  projectNames.length > 0
           &&  projectNames.length == count ) {
        // Turns the value format into a string format of the same width for the header, so
        // "%10.3f" becomes "%10s" and the name-and-units heading lines up over the values.
        String hdrX = format.replaceFirst( "\\.[0-9]+[egfd]", "s" ) ;
        String hdrFormat = "   %3s %-16s " + hdrX + "%n" ;
        String frmt = "   %3d %-16s " + format  + " %n" ;
        sBuff.append(String.format( hdrFormat, "Exp #", "Project-Name", nameUnits )) ;
        for (int i=0 ; i<projectNames.length ; i++)  {
            sBuff.append(String.format( frmt, i+1, projectNames[i], values[i] )) ;
            }
    } else {
        sBuff.append( "   " + nameUnits + ": " ) ;
        if ( null == values ) {
            sBuff.append( "Undefined" ) ;
        } else {
            for (int i=0 ; i<count; i++)  {
                sBuff.append( null != format ? String.format( format, values[i] ) : String.valueOf( values[i] ) ) ;
                if ( i+1 < count ) { sBuff.append( ", "); }
                }
            }
        sBuff.append( "\n" ) ;
        if ( null != projectNames  && projectNames.length > 0 ) {
            sBuff.append( "   Projects:\n");
            for (int i=0 ; i<projectNames.length; i++)  {
                sBuff.append("      " + projectNames[i] + " At Pos: " + projectMap.get(projectNames[i]) + "\n") ;
                }
        } else {
            sBuff.append( "   Projects: Undefined\n" ) ;
            }
        }
    return sBuff.toString() ;
    }




public boolean equals(GenericSeriesModel b) {
    if (this == b) { return true; }
    // Only SeriesModel's comparison decides equality; dataSize is not compared.
    if (!super.equals(b)) { return false; }
    return true ;
    }

@Override
public boolean equals(Object b) {
    // The cast selects the GenericSeriesModel overload. Passing b uncast would call this method
    // again without end.
    if ( b instanceof  GenericSeriesModel) { return equals( (GenericSeriesModel)b) ; }
    return false ;
    }

public void setDataSize( int value) {
    dataSize = value ;
    }

@Override
public int getDataSize( ) {
    return dataSize ;
    }

}
