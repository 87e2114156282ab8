/*
 * Stand-in for com.quinncurtis.matpackjava.CurveFit of the Quinn-Curtis MatPack
 * for Java library (commercial, not served by Maven Central), with only what
 * nmr.rate/nmr.relax LinearizedExponentialModel call: the linearized
 * exponential fit y = A*exp(b*x), done as a least-squares line through
 * (x, ln y) by commons-math3 SimpleRegression, and the standard deviations of
 * the coefficients.
 */
package com.quinncurtis.matpackjava;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class CurveFit {

	private DDMat x;
	private DDMat y;
	private DDMat coefficientDev = new DDMat();

	public CurveFit(DDMat x, DDMat y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Fits y = A*exp(b*x) by a straight line ln(y) = ln(A) + b*x.
	 * coefficients receives {A, b}; getCoefficientDev then gives their standard
	 * deviations {sd(A), sd(b)}, sd(A) = A*sd(ln A). A non-positive y gives NaN
	 * results, fewer than three points NaN deviations.
	 */
	public void exponentialSolve(DDMat coefficients, RegStats stats) {
		double[] xs = x.getElements();
		double[] ys = y.getElements();
		SimpleRegression regression = new SimpleRegression(true);
		for (int i = 0; i < xs.length; i++) {
			regression.addData(xs[i], Math.log(ys[i]));
		}
		double amplitude = Math.exp(regression.getIntercept());
		coefficients.setElements(new double[] {amplitude, regression.getSlope()});
		coefficientDev.setElements(new double[] {
			amplitude*regression.getInterceptStdErr(), regression.getSlopeStdErr()});
	}

	public DDMat getCoefficientDev() {
		return coefficientDev;
	}
}
