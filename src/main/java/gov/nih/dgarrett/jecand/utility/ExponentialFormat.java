package gov.nih.dgarrett.jecand.utility;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Class that formats numbers in Exponential format, e.g. 1.234e+567
 */

public class ExponentialFormat extends NumberFormat {
	/**
	 * Taken from the wrapped parser, so the minus sign, separator, zero digit, NaN and infinity
	 * follow its locale.
	 */
	DecimalFormatSymbols symbols;

	DecimalFormat parser;

	char expChar = 'e';

	// no arg constructor 
	public ExponentialFormat() {
		this(new DecimalFormat());
	}

	// constructor
	public ExponentialFormat (DecimalFormat format) {
		// The given DecimalFormat is used as is, not copied. Its grouping is turned off here, and
		// format() changes its minimum fraction digits.
		parser = format;
		expChar = 'e';
		symbols = format.getDecimalFormatSymbols();
		parser.setGroupingUsed(false);
	}

	/* (non-Javadoc)
	 * @see java.text.NumberFormat#format(double, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	@Override
	public StringBuffer format(
		double number, StringBuffer toAppendTo, FieldPosition pos
	) {
		if (Double.isNaN(number)) {
			toAppendTo.append(symbols.getNaN());
			return toAppendTo;
		} else if (number < 0) {
			toAppendTo.append(symbols.getMinusSign());
			number = -number;
		}

		if (Double.isInfinite(number)) {
			toAppendTo.append(symbols.getInfinity());
		} else {
			//check fraction and integer digit counts
			int maxFractionDigits = getMaximumFractionDigits();
			if (maxFractionDigits <= 0) {
				maxFractionDigits = 1;
			}
			int maxIntegerDigits = getMaximumIntegerDigits();
			if (maxIntegerDigits <= 0) {
				maxIntegerDigits = 1;
			}
			int minIntegerDigits = getMinimumIntegerDigits();
			// Clamped to 1, so at least one integer digit and one fraction digit always show. For
			// example, zero gives "0.0e+000".
			if (minIntegerDigits <= 0) {
				minIntegerDigits = 1;
			}
			int minFractionDigits = this.getMinimumFractionDigits();
			if(minFractionDigits<=0) {
				minFractionDigits = 1;
			}

			// first special case that displays decimal zeros
			if(number==0.0) {
				for(int i=0;i<minIntegerDigits;++i) {
					toAppendTo.append(symbols.getZeroDigit());
				}
				toAppendTo.append(symbols.getDecimalSeparator());
				for(int i=0;i<minFractionDigits;++i) {
					toAppendTo.append(symbols.getZeroDigit());
				}
				toAppendTo.append(expChar+"+000");
			} else {
				//compute exponent
				double exponent = Math.floor(Math.log10(number));
				//compute mantisa
				double normalized = number / Math.pow(10, exponent);
				// fix problem if integer digits need to be > 1
				for (int i = 1; i < minIntegerDigits; ++i) {
					// Each extra integer digit shifts one digit left and lowers the exponent. With
					// 2 digits, 1500 becomes 15.0e+2 instead of 1.5e+3.
					normalized *= 10;
					--exponent;
				}
				parser.setMaximumFractionDigits(maxFractionDigits);
				parser.setMinimumFractionDigits(minFractionDigits);
				// convert mantisa to string
				parser.format(normalized, toAppendTo, pos);
				toAppendTo.append(expChar);
				// append exponent
				if (exponent >= 0) {
					toAppendTo.append('+');
				}
				toAppendTo.append((int) exponent);
			}
		}

		return toAppendTo;
	}

	/* (non-Javadoc)
	 * @see java.text.NumberFormat#format(long, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	@Override
	public StringBuffer format(
		long number, StringBuffer toAppendTo, FieldPosition pos
	) {
		if (number < 0) {
			toAppendTo.append(symbols.getMinusSign());
			number = -number;
		}

		//check fraction and integer digit counts
		int maxFractionDigits = getMaximumFractionDigits();
		if (maxFractionDigits <= 0) {
			maxFractionDigits = 1;
		}
		int maxIntegerDigits = getMaximumIntegerDigits();
		if (maxIntegerDigits <= 0) {
			maxIntegerDigits = 1;
		}
		int minIntegerDigits = getMinimumIntegerDigits();
		if (minIntegerDigits <= 0) {
			minIntegerDigits = 1;
		}
		int minFractionDigits = getMinimumFractionDigits();
		if(minFractionDigits<=0) {
			minFractionDigits=1;
		}

		// first special case that displays decimal zeros
		if(number==0) {
			for(int i=0;i<minIntegerDigits;++i) {
				toAppendTo.append(symbols.getZeroDigit());
			}
			toAppendTo.append(symbols.getDecimalSeparator());
			for(int i=0;i<minFractionDigits;++i) {
				toAppendTo.append(symbols.getZeroDigit());
			}
			toAppendTo.append(expChar+"+000");
		} else {
			//compute exponent
			BigDecimal rounded = new BigDecimal(number).round(
				new MathContext(minIntegerDigits + maxFractionDigits, parser.getRoundingMode())
			);
			int exponent = rounded.precision() - rounded.scale() - 1;
			// fix problem if integer digits need to be > 1
			exponent = exponent - (minIntegerDigits - 1);
			// pad digits with zeros to fill integer and fraction fields
			String digits = rounded.unscaledValue().toString();
			// Right-padding with zeros keeps the substrings in range. For example, 5 becomes
			// "5000" and gives 5.000e0.
			while (digits.length() < (minIntegerDigits + maxFractionDigits)) {
				digits = digits + '0';
			}
			String integerField = digits.substring(0, minIntegerDigits);
			String fractionField = digits.substring(
				minIntegerDigits, minIntegerDigits + maxFractionDigits
			);
			// build the string
			toAppendTo.append(integerField);
			toAppendTo.append(symbols.getDecimalSeparator());
			toAppendTo.append(fractionField);
			toAppendTo.append(expChar);
			// append exponent
			if (exponent > 0) {
				toAppendTo.append('+');
			}
			toAppendTo.append(exponent);
		}

		return toAppendTo;
	}

	/* (non-Javadoc)
	 * @see java.text.NumberFormat#parse(java.lang.String, java.text.ParsePosition)
	 */
	@Override
	public Number parse(String text, ParsePosition parsePosition) {
		int oldIndex = parsePosition.getIndex();
		try {
			double result;
			// Skipped because the parser's default positive prefix is empty.
			if (text.charAt(oldIndex) == '+') {
				parsePosition.setIndex(oldIndex + 1);
			}
			result = parser.parse(text, parsePosition).doubleValue();
			// parse exponent
			char upperExpChar = Character.toUpperCase(expChar);
			// The marker is matched case-insensitively right after the mantissa. For example,
			// "1.5E+3" parses to 1500.0.
			int eposition = parsePosition.getIndex();
			if (eposition < text.length() && Character.toUpperCase(text.charAt(eposition)) == upperExpChar) {
				parsePosition.setIndex(eposition + 1);
				if (text.charAt(parsePosition.getIndex()) == '+') {
					parsePosition.setIndex(parsePosition.getIndex() + 1);
				}
				int exponent = parser.parse(text, parsePosition).intValue();
				result *= Math.pow(10, exponent);
			}
			return new Double(result);
		} catch (Exception e) {
			parsePosition.setIndex(oldIndex);
			return null;
		}
	}


	/** Set exponent character */
	public void setExpChar(char value) {
		if (this != null) {
			expChar = value;
		}
	}

	/** Get exponent character */
	public char getExpChar() {
		if (this != null) {
			return expChar;
		}
		return 'e';
	}

	// following are override methods that implement equality and such

	/** clone Object */
	@Override
	public Object clone() {
		ExponentialFormat theClone = (ExponentialFormat) super.clone();
		// Clones get their own parser, because format() changes the parser's minimum fraction
		// digits.
		theClone.parser = (DecimalFormat) parser.clone();
		theClone.symbols = theClone.parser.getDecimalFormatSymbols();
		return theClone;
	}

	/** test for value equality */
	@Override
	public boolean equals(Object o) {
		// NumberFormat.equals returns false for a different class, so the cast below cannot fail.
		if (!super.equals(o)) {
			return false;
		}
		ExponentialFormat other = (ExponentialFormat) o;
		other.symbols = other.parser.getDecimalFormatSymbols();
		if (!parser.equals(other.parser)) {
			return false;
		}
		if (!symbols.equals(other.symbols)) {
			return false;
		}
		return true;
	}

	/** hashcode */
	@Override
	public int hashCode() {
		return super.hashCode() * 31 + parser.getNegativePrefix().hashCode();
	}

}
