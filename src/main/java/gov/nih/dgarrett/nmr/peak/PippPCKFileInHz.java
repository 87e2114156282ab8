/*
 * Reads a peak file whose positions are in hertz. setRefParams takes the dimension count from the
 * reference parameters, refreshes the column values, builds hertz-to-point converters for each
 * axis, then updates the file-to-matrix axis mapping.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;

public class PippPCKFileInHz extends PippPCKPeakFile
                                  implements PeakPickDataTap, PippV4Constants
{
  public PippPCKFileInHz(){ this( (String)null, (String)null ); }
  public PippPCKFileInHz( String file ){ this( (String)null, file ); }
  public PippPCKFileInHz( String directory, String filename )
  {
    super();
    this.setFile(directory,filename);
  }

  //------------------------------------------------------------------------
  public void setRefParams( RefParams value )
  {
    // A null value clears refParams but keeps the previous dimCount and converters.
    refParams = value;

    if( refParams==null ){ return; }

    dimCount = refParams.getDimCount();

    updateColumnValues();

    // init DataConverts
    ppm2Point = new AbstractConvert[dimCount];
    point2PPM = new AbstractConvert[dimCount];

    for( int axis=0; axis<dimCount; axis++ ){
      // Despite their names, ppm2Point holds the hertz-to-points converters for each axis and
      // point2PPM holds the reverse.
      ppm2Point[axis] = refParams.getConvert(
                  "Hz",
                  "Pts",axis);
      point2PPM[axis] = refParams.getConvert(
                  "Pts",
                  "Hz",axis);
    }

    // This runs only after both converter arrays hold an entry for every axis.
    updateAxisFile2Matrix();
  }
}
