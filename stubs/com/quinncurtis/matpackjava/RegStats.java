/*
 * Stand-in for com.quinncurtis.matpackjava.RegStats of the Quinn-Curtis MatPack
 * for Java library (commercial, not served by Maven Central). The callers
 * (nmr.rate/nmr.relax LinearizedExponentialModel) only create one and pass it
 * to CurveFit.exponentialSolve; no caller reads a statistic from it, so it
 * carries none.
 */
package com.quinncurtis.matpackjava;

public class RegStats {

	public RegStats() {
	}
}
