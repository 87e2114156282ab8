/*
 * Picks the monomers of a study whose expected CA and CB shift ranges contain the given chemical
 * shifts. The expected ranges come from an ExpectedRangeTable keyed by monomer and atom name.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AssignMonomerByShift
{
// Data Elements

  protected ExpectedRangeTable expectedRangeTable = null;
  protected Study              study = null;


// Methods, public

  public List<Monomer> findMonomers( double caPPM, double cbPPM, boolean allowPro )
  { boolean testCa = ! Double.isNaN( caPPM );
    boolean testCb = ! Double.isNaN( cbPPM );

    // A NaN shift skips that test. With both shifts NaN, or without a table or study, the result
    // is an empty list.
    if (    ( null == expectedRangeTable )
         || ( null == study )
         || ( ! ( testCa || testCb ) )
       )
    { return new ArrayList( 0 );
    }

    List<Monomer> list = new ArrayList( 16 );

    Iterator<Monomer> iter = study.getMonomers().iterator();
    while ( iter.hasNext() )
    { Monomer monomer = iter.next();
      // Proline is left out unless allowPro is set.
      if (   ( ! allowPro ) && ( "Proline".equals( monomer.getFullName() ) ) )
      { continue;
      }

      String key;
      ShiftRange shiftRange;
      boolean caOK = true;
      boolean cbOK = true;
      if ( testCa )
      {
        key = ExpectedRangeTable.getKey( monomer, "CA" );
        shiftRange = expectedRangeTable.getShiftRange( key );
        caOK = shiftRange.isInRange( caPPM );
      }

      if ( testCb )
      { // if GLY then skip check CB

        // Glycine passes the CB test whatever cbPPM is. For example, caPPM 45 with any cbPPM keeps
        // Glycine if its CA range holds 45.
        if ( ! "Glycine".equals( monomer.getFullName() ) )
        { key = ExpectedRangeTable.getKey( monomer, "CB" );
          shiftRange = expectedRangeTable.getShiftRange( key );
          cbOK = shiftRange.isInRange( cbPPM );
        }
      }
      
      if ( caOK && cbOK )
      { list.add( monomer );
      }
    }

    return list;
  }

  public void setExpectedRangeTable( ExpectedRangeTable value )
  { expectedRangeTable = value;
  }

  public ExpectedRangeTable getExpectedRangeTable( )
  { return expectedRangeTable;
  }

  public void setStudy( Study value )
  { study = value;
  }

  public Study getStudy( )
  { return study;
  }

}
