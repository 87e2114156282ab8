/*
 * Stand-in for com.quinncurtis.matpackjava.DDMat of the Quinn-Curtis MatPack
 * for Java library (commercial, not served by Maven Central): a vector of
 * doubles, here only as far as nmr.rate/nmr.relax LinearizedExponentialModel
 * use it (built from an array or empty, filled by CurveFit, read by index).
 */
package com.quinncurtis.matpackjava;

public class DDMat {

	private double[] elements;

	public DDMat() {
		elements = new double[0];
	}

	public DDMat(double[] values) {
		elements = values.clone();
	}

	public double getElement(int i) {
		return elements[i];
	}

	double[] getElements() {
		return elements;
	}

	void setElements(double[] values) {
		elements = values.clone();
	}
}
