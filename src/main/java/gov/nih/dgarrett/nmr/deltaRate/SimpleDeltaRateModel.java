package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.nmr.rate.Rate;

/**
 * Delta rate model whose value is the plain difference of the two rates' values, with the sign set
 * by calcRefMinusTest.
 */
public class SimpleDeltaRateModel extends AbstractDeltaRateModel {

  /** boolean for (true) reference - test or (false) test - reference   */
  protected boolean calcRefMinusTest = true;
  /** for calcRefMinusTest = true*/
  public static String REF_MINUS_TEST = "Reference - Test";
  public static String DIA_MINUS_PARA = "Diamagnetic - Paramagnetic";
  /** for calcRefMinusTest = false*/
  public static String TEST_MINUS_REF = "Test - Reference";
  public static String PARA_MINUS_DIA = "Paramagnetic - Diamagnetic";

  /**
   * calculate value for this delta rate calculation with (ref - test) if 'calcRefMinusTest' is true otherwise (test - ref)
   * @param ref typically ref rate
   * @param test typically test rate
   * @return ref - test if 'calcRefMinusTest' is true otherwise (test - ref); NaN if either value is NaN
   */
  @Override
  public double calculateValue(Rate ref, Rate test){
    // Null rates throw instead of giving NaN. Only a NaN value on either side gives NaN.
    if (null==ref){throw new NullPointerException("ref can not be null");}
    if (null==test){throw new NullPointerException("test can not be null");}
    double refValue = ref.getValue();
    double testValue = test.getValue();
    if (Double.isNaN(refValue) || Double.isNaN(testValue)){return Double.NaN;}

    double value = Double.NaN;
    // For example, ref 2.0 and test 0.5 give 1.5 for ref - test and -1.5 for test - ref.
    if (calcRefMinusTest){
      value = refValue - testValue;
    } else {
      value = testValue - refValue;
    }
    return value;
  }

  @Override
  public boolean equals(Object b){
    if (b instanceof SimpleDeltaRateModel){
       return this.equals((SimpleDeltaRateModel)b);
    }
    return false;
  }

  /** set true to (calculate value with ref - test) or false for (test - ref)*/
  public void setCalcRefMinusTest(boolean value ){
    // Defaults to true, which gives ref - test.
    calcRefMinusTest = value;
  }
  /** get true to (calculate value with ref - test) or false for (test - ref)*/
  public boolean setCalcRefMinusTest(){
    return calcRefMinusTest;
  }

}
