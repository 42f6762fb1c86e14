package com.torretro.dms.ui;

/**
 * A filter operator offered in the export wizard's combo boxes. The codes are the ones
 * ExportDocumentWizard.getSQLFilter turns into SQL: 1 equals, 2 not equals, 3 contains, 4 does
 * not contain, 5 greater than, 6 less than, 7 between.
 */
public class Operator {

	private static final String[] DESCRIPTIONS = { "Equals", "Not equals", "Contains",
			"Does not contain", "Greater than", "Less than", "Between" };

	private final byte value;

	private Operator(byte value) {
		this.value = value;
	}

	/** A fresh set of the seven operators, in code order. */
	public static Operator[] getOperators() {
		Operator[] operators = new Operator[DESCRIPTIONS.length];
		for (int i = 0; i < operators.length; i++) {
			operators[i] = new Operator((byte) (i + 1));
		}
		return operators;
	}

	public byte getValue() {
		return value;
	}

	/** The description of an operator code; "" for a code outside 1-7. */
	public static String getDescription(byte value) {
		if (value < 1 || value > DESCRIPTIONS.length) {
			return "";
		}
		return DESCRIPTIONS[value - 1];
	}

	public String toString() {
		return getDescription(value);
	}
}
