/*
 * A BigDecimal whose only changed behaviour is toString, which returns the value formatted as
 * currency by TextFormatter using the value's own scale. The constructors pass straight to
 * BigDecimal's. Arithmetic results are plain BigDecimal, so they lose this formatting.
 */
package hr.taltalix.common.data;

import hr.taltalix.common.utilities.TextFormatter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * Dummy subclass of BigDecimal that just changes toString() method
 */

@Deprecated
public class FormattedBigDecimal extends BigDecimal {


	public FormattedBigDecimal(BigDecimal val) {
		// Copies the unscaled value and the scale, so 12.50 (unscaled 1250, scale 2) keeps its two
		// decimals for currency formatting.
		super(val.unscaledValue(), val.scale());
	}

	public FormattedBigDecimal(char[] in) {
		super(in);
	}

	public FormattedBigDecimal(char[] in, MathContext mc) {
		super(in, mc);

	}

	public FormattedBigDecimal(char[] in, int offset, int len) {
		super(in, offset, len);
	}

	public FormattedBigDecimal(char[] in, int offset, int len, MathContext mc) {
		super(in, offset, len, mc);
	}

	public FormattedBigDecimal(BigInteger unscaledVal, int scale) {
		super(unscaledVal, scale);
	}

	public FormattedBigDecimal(BigInteger unscaledVal, int scale, MathContext mc) {
		super(unscaledVal, scale, mc);
	}

	public FormattedBigDecimal(BigInteger val) {
		super(val);
	}

	public FormattedBigDecimal(BigInteger val, MathContext mc) {
		super(val, mc);
	}

	public FormattedBigDecimal(double val) {
		super(val);
	}

	public FormattedBigDecimal(double val, MathContext mc) {
		super(val, mc);
	}

	public FormattedBigDecimal(int val) {
		super(val);
	}

	public FormattedBigDecimal(int val, MathContext mc) {
		super(val, mc);
	}

	public FormattedBigDecimal(long val) {
		super(val);
	}

	public FormattedBigDecimal(long val, MathContext mc) {
		super(val, mc);
	}

	public FormattedBigDecimal(String val) {
		super(val);
	}

	public FormattedBigDecimal(String val, MathContext mc) {
		super(val, mc);
	}

	@Override
	public String toString() {
		// The value is first rebuilt as a plain BigDecimal from the unformatted super.toString
		// text, so the formatter receives an ordinary BigDecimal.
		return TextFormatter.getCurrency(new BigDecimal(super.toString()), this.scale());
	}
}
