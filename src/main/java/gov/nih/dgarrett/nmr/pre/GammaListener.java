/*
 * Delta rate listener that accepts only a GammaTable: any other value, including null, throws
 * IllegalArgumentException, so unlike the parent the table can never be cleared to null.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.jecand.derived.DerivedTableListener;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.deltaRate.DeltaRateListener;
import gov.nih.dgarrett.nmr.deltaRate.DeltaRateTable;

public class GammaListener extends DeltaRateListener
                              implements DerivedTableListener, WithDebugLevel
{
  // set and get delta rate table --------------------------------------------
  //
  public void setDeltaRateTable( DeltaRateTable value )
  {
    if( null!=value && value instanceof GammaTable ){

      if(debugLevel>=30){
        System.out.println("GammaListener.setDeltaRateTable:");
        System.out.println("   value is a:   "+ObjectFactory.className(value));
      }

      // The field is set here directly instead of through the parent's setter.
      deltaRateTable = value;

    }else{

      throw new IllegalArgumentException("value must be GammaTable");

    }
  }
}
