/*
 * Peak file reader whose positions are given in points. The constructors only record the file
 * location. Setting reference parameters then sizes one converter pair per axis, an Identity
 * labelled Pts in each direction, before the axis mapping is updated.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.Identity;
import gov.nih.dgarrett.jecand.reference.RefParams;

public class PippPCKFileInPts extends PippPCKPeakFile
                                   implements PeakPickDataTap, PippV4Constants
{
  public PippPCKFileInPts(){ this( (String)null, (String)null ); }
  public PippPCKFileInPts( String file ){ this( (String)null, file ); }
  public PippPCKFileInPts( String directory, String filename )
  {
    super();
    this.setFile(directory,filename);
  }

  //------------------------------------------------------------------------
  public void setRefParams( RefParams value )
  {
    refParams = value;

    // With null parameters, dimCount and the converters keep their earlier values.
    if( refParams==null ){ return; }

    dimCount = refParams.getDimCount();

    updateColumnValues();

    // init DataConverts
    ppm2Point = new AbstractConvert[dimCount];
    point2PPM = new AbstractConvert[dimCount];

    for( int axis=0; axis<dimCount; axis++ ){
      ppm2Point[axis] = new Identity( "Pts" );
      point2PPM[axis] = new Identity( "Pts" );
    }

    updateAxisFile2Matrix();
  }
}
