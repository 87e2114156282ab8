/*
 * A write-only data tap that saves a map of Gamma2 values as a text table. putData stores the map
 * in lastDataList and calls writeFile. putDataFile then reads lastDataList, takes the model from
 * its first entry and gets the column formats from that model's DeltaRateDependent. It writes a
 * header, VARS and FORMAT lines, column titles and one row per Gamma2. isDataAvailable,
 * getDataFile and openSharedChannel show that reading and shared channels are not offered.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.io.DataTapTextFile;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.deltaRate.AbstractDeltaRateModel;
import gov.nih.dgarrett.nmr.deltaRate.DeltaRateDependent;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.rate.Rate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;

public class WriteGamma2Table extends DataTapTextFile
                                 implements IDataTap {

    protected transient IDataSelector   lastDataSelector = null;
    /**
     * This holds the map given to the latest putData. getSeriesModel and putDataFile read it.
     */
    protected transient DataTapTreeMap  lastDataList     = null;
    protected           Comparator<Gamma2>      comparator    = null;
    protected           Study               study        = null;

    public WriteGamma2Table() { this( (String)null, (String)null ); }
    public WriteGamma2Table( String file ) { this( (String)null, file ); }
    public WriteGamma2Table( String directory, String filename ) {
        setFile( directory, filename );
    }


    @Override
    protected void updateFile() {
        return;
    }

    public boolean isDataAvailable( IDataSelector dataSelector ) {
        return false;
    }

    public boolean putData( IDataElements dataValues ) {
        // Other IDataElements types are refused with false and nothing is written.
        if ( dataValues instanceof DataTapTreeMap ) {
            return putData( (DataTapTreeMap)dataValues );
        } else {
            return false;
        }
    }

    public boolean putData( DataTapTreeMap dataValues ) {
        if ( dataValues == null ) { throw new NullPointerException( "dataValues can NOT be null" ); }

        // A missing file is reported with whatever path parts exist. For example, pathName "dir"
        // and fileName "g.txt" give "dir/g.txt" with a "/" separator.
        if ( null == file ) {
            StringBuffer    sBuff = new StringBuffer( 30 );

            if ( null != pathName ) { sBuff.append( pathName + File.separator ); }
            if ( null != fileName ) { sBuff.append( fileName );  }
            throw new FileNotSetException( "putData: (null == file) "
                                           + sBuff.toString() );
        }

        System.out.println( "nmr.assignment.WriteGamma2Table.putData:  saving File " + fileName );

        // The map must be stored before writeFile so that the output step sees it.
        lastDataList = dataValues;

        return writeFile();
    }

    @Override
    protected void openSharedChannel() throws IOException, FileNotFoundException {
        throw new UnsupportedOperationException( "Class does does support Shared Channel to File " + file.getPath() );
    }


    @Override
    protected void getDataFile() throws IOException { return; }


    /**
     * Returns the model of the first entry, so all entries are taken to share one model. If
     * firstKey is null, it falls back to the first non-null value the iterator yields. An empty
     * map, or one with no non-null values, gives null.
     */
    protected SeriesModel getSeriesModel() {
        if (    ( null == lastDataList )
             || ( 0 == lastDataList.size() ) ) {
            return null;
        }

        Object                  key         = null;
        Iterator<DerivedValue>  iter        = null;
        DerivedValue            preValue    = null;

        key = lastDataList.firstKey();
        if ( null == key ) {
            iter = lastDataList.iterator();

            while ( (null == preValue) && iter.hasNext() )
                preValue = iter.next();
        } else {
            preValue = (DerivedValue) lastDataList.get( key );
        }
        if ( null == preValue ) {
            return null;
        }

        // putDataFile casts this result to AbstractDeltaRateModel, so any other model type raises
        // ClassCastException there.
        return (SeriesModel) preValue.getDataModel();
    }

    /**
     * Writes the generic header, then the model class name and comment when a model exists. A
     * blank line ends the header.
     */
    private void putHeader( BufferedWriter    w,
                            String            identifier,
                            String            prefix,
                            AbstractDeltaRateModel preModel ) throws IOException {
        putGenericHeader( w, identifier, prefix );

        if ( null != preModel ) {
            w.write( prefix + "PRE Model Class Name:  " + ObjectFactory.className( preModel ) );
            w.newLine();
            w.write( prefix + "Comment:\t" + preModel.getComment() );
            w.newLine();
        }
        w.newLine();
    }


    @Override
    protected void putDataFile() throws IOException {
        // An empty map, a missing model or a missing dependent writes nothing, not even the
        // header.
        if (    ( null == lastDataList )
             || ( 0 == lastDataList.size() ) ) {
            return;
        }

        AbstractDeltaRateModel        preModel            = (AbstractDeltaRateModel) getSeriesModel();
        if ( null == preModel ) {
            return;
        }

        DeltaRateDependent          deltaRateDependent  = (DeltaRateDependent) preModel.getDependent();
        if ( null == deltaRateDependent ) {
            return;
        }

        Gamma2                      gamma2    = null;
        Object                      key                 = null;
        Iterator<Gamma2>            iter                = null;


        putHeader( bw, "# Gamma2 Table", "#     ", preModel );

        boolean     showRate    = deltaRateDependent.isShowRateOnTable();
        String      rateFormat  = deltaRateDependent.getRateFormat();
        String      errorFormat = deltaRateDependent.getErrorFormat();
        String      gamma2Format  = deltaRateDependent.getFormat();

        Rate[]      rates = null;

        // Turns a numeric format into a string one of the same width, so the titles line up with
        // the data. For example, "%8.3f" becomes "%8s".
        String      hdrDeltaRate = gamma2Format.replaceFirst( "\\.[0-9]+[egfd]", "s" ),
                    hdrError  = errorFormat.replaceFirst( "\\.[0-9]+[egfd]", "s" );
        StringBuilder   hdr2 = new StringBuilder( String.format( "#%4s " + hdrDeltaRate + " " + hdrError,
                                                                 "Key",
                                                                 "Value",
                                                                 "Error") );
        String      frmtBase       = " %4s " + gamma2Format  + " " + errorFormat,
                    frmtErrorBase  = " %4s "  + hdrDeltaRate + " " + hdrError;
        // The VARS and FORMAT lines name and format the columns. The four rate columns are added
        // only when showRate is set, matching the rows below.
        StringBuilder   gdbVars = new StringBuilder( "VARS   KEY Gamma2 ERROR" );
        StringBuilder   gdbFormat = new StringBuilder( "FORMAT %4d " + gamma2Format  + " " + errorFormat );
        if ( showRate ) {
            String      hdrRate = rateFormat.replaceFirst( "\\.[0-9]+[egfd]", "s" );

            hdr2.append( String.format( " " + hdrRate + " " + hdrError + " " + hdrRate + " " + hdrError,
                                        "R2(Dia)",
                                        "Err(Dia)",
                                        "R2(Para)",
                                        "Err(Para)" ) );
            gdbVars.append( " R2_DIA R2_DIA_ERR R2_PARA R2_PARA_ERR" );
            gdbFormat.append( " " + rateFormat  + " " + errorFormat  + " " + rateFormat  + " " + errorFormat );
        }

        bw.write( gdbVars.toString() );
        bw.newLine();
        bw.write( gdbFormat.toString() );
        bw.newLine();
        bw.newLine();
        bw.write( hdr2.toString() );
        bw.newLine();

        iter = lastDataList.iterator();
        while ( iter.hasNext() ) {
            gamma2 = iter.next();
            // Each key must be non-null, because it is printed with toString().
            key = gamma2.getKey();

            rates = gamma2.getRates();
            // A row is written only for a two-element rates array with at least one rate set. A
            // missing rate prints as NaN through getDiaRate or getParaRate.
            if (    ( null != rates )
                 && ( rates.length == 2 )
                 && (    ( null != rates[0] )
                      || ( null != rates[1] )
                    ) ) {
                bw.write( String.format( frmtBase,
                                         key.toString(),
                                         gamma2.getValue(),
                                         gamma2.getErrorEstimate() ) );
                if ( showRate ) {
                    bw.write( " " );
                    bw.write( String.format( rateFormat,  gamma2.getDiaRate() ) );
                    bw.write( " " );
                    bw.write( String.format( errorFormat, gamma2.getDiaRateError() ) );
                    bw.write( " " );
                    bw.write( String.format( rateFormat,  gamma2.getParaRate() ) );
                    bw.write( " " );
                    bw.write( String.format( errorFormat, gamma2.getParaRateError() ) );
                }
                bw.newLine();
            }
        }
        bw.newLine();
    }



    @Override
    protected void initObject() {
        // Clearing the saved selector and map after the parent's reset stops a reinitialised
        // object from writing stale data.
        super.initObject();
        lastDataSelector    = null;
        lastDataList        = null;
    }

    public Study getStudy() { return study; }
    public void setStudy( Study value ) { study = value; }

    public void setComparator( Comparator<Gamma2> value ) { comparator = value; }
    public Comparator getComparator() { return comparator; }

}
