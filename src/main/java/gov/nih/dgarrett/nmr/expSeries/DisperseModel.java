/*
 * Series model whose values are rates from intensity decay. Each later intensity is compared with
 * the first, and the natural log of the ratio is negated and scaled by invDeltaT. setDeltaTime
 * keeps deltaTime and invDeltaT together, and equality adds deltaTime to the inherited comparison.
 * toString lists the independent values either as a table of projects or as a plain list.
 */
package gov.nih.dgarrett.nmr.expSeries;

public  class DisperseModel
       extends SeriesModel {


	protected double 		deltaTime 				=  Double.NaN;
	/**
	 * Set only by setDeltaTime and NaN until then, which makes every calculated rate NaN.
	 */
	protected double 		invDeltaT =   Double.NaN;

	/** default constructor */ 
	public                  DisperseModel() {
		super();
	}


	/**
	   @param refIntensity --  intensity for first member
	   @param intensity --  intensity for additional members.
	 */
	public double       calculateValue(double refIntensity,double intensity) {
		// Example with invDeltaT 10, refIntensity 100 and intensity 50: -10 · ln(0.5) ≈ 6.93. A
		// zero intensity gives positive infinity, and a negative ratio gives NaN.
		return (-1.0 * invDeltaT * Math.log(intensity / refIntensity));
	}

	public double[]     calculateValue(double[] intensities) {
		if ((null == intensities) || (0 == intensities.length)) {
			return null;
		}
		// n intensities give n-1 rates, each measured against intensities[0]; a single intensity
		// gives an empty array.
		double[]   rates = new double[intensities.length - 1];
		for(int i=1;i<intensities.length;i++) {
			rates[i-1] = calculateValue(intensities[0],intensities[i]);
		}
		return rates;
	}

	public String toString() {
		StringBuilder  sBuff   = new StringBuilder(this.getClass().getName());

		if (null != this.expType) {
			sBuff.append(" " + expType + ":\n");
		}
		else {
			sBuff.append(":\n");
		}

		int count    = 0;
		String nameUnits = null;
		String format    = null;
		double[] values  = null;
		if (null != independent) {
			count    = independent.getCount();
			format   = independent.getFormat();
			values   = independent.getValues();
			nameUnits = independent.getNameUnits();
		}


		String[]	projectNames = getProjects();


		/* print convention that uses a table listing of the projects */
		if ((null != values) && (null != projectNames) && (null != format)
			&& (projectNames.length > 0) && (projectNames.length == count) ) {

			// Turns the value format into a string format of the same width for the header, e.g.
			// "%8.3f" becomes "%8s".
			String hdrX  = format.replaceFirst("\\.[0-9]+[egfd]","s");
			String hdrFormat = "   %3s %-16s "+hdrX+"%n";
			String frmt      = "   %3d %-16s "+format+" %n";

			sBuff.append(String.format(hdrFormat,"Exp #","Project-Name",nameUnits));
			for(int i=0;i<projectNames.length;i++) {
				sBuff.append(String.format(frmt,i+1,projectNames[i],values[i]));
			}
		}
		else {
			// Fallback when the table form cannot be used, for example when the project count
			// differs from the count of independent values.
			sBuff.append("   " + nameUnits + ": ");
			if (null == values) {
				sBuff.append("Undefined");
			}
			else { for(int i=0;i<count;i++) {
				sBuff.append(null != format ? String.format(format,values[i]) : String.valueOf(values[i]));
				if (i + 1 < count) {
					sBuff.append(", ");
				}
			}}
			sBuff.append("\n");

			if ((null != projectNames) && (projectNames.length > 0)) {
				sBuff.append("   Projects:\n");
				for(int i=0;i<projectNames.length;i++) {
					sBuff.append("      " + projectNames[i] + 
						" At Pos: " + projectMap.get(projectNames[i]) + "\n");
				}
			}
			else {
				sBuff.append("   Projects: Undefined\n");
			}
		}

		return sBuff.toString();
	}

	public boolean equals(DisperseModel b) {
		if (this == b) { return true; }
		if (!super.equals(b)) {
			return false;
		}
		// Double.compare treats NaN as equal to NaN, so two models with no deltaTime set compare
		// equal. invDeltaT is derived from deltaTime and is not compared.
		if (0 != Double.compare(deltaTime,b.deltaTime)) {
			return false;
		}
		return true;
	}

	public boolean equals(Object b) {
		if (b instanceof DisperseModel) {
			return equals((DisperseModel)b);
		}
		return false;
	}

	public void setDeltaTime(double value) {
		deltaTime = value;
		invDeltaT = inverse(deltaTime);
	}
	public double getDeltaTime() {
		return this.deltaTime;
	}
}
