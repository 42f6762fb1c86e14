/*
 * Wraps an int of permission bits; each constant is a distinct power of two, so a value is their
 * sum, e.g. 49 is READ + CHECKOUT + CHECKIN. Each can method tests one bit, and only PRINT can be
 * changed after construction.
 */
package com.torretro.dms.security;

/**
 * A set of permission bits on an object.
 */
public class ACL {

	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int CREATE = 4;
	public static final int DELETE = 8;
	public static final int CHECKOUT = 16;
	public static final int CHECKIN = 32;
	public static final int PRINT = 64;

	private int value;

	public ACL(int value) {
		this.value = value;
	}

	public int getACLValue() {
		return value;
	}

	private boolean has(int bit) {
		return (value & bit) != 0;
	}

	public boolean canRead() {
		return has(READ);
	}

	public boolean canWrite() {
		return has(WRITE);
	}

	public boolean canCreate() {
		return has(CREATE);
	}

	public boolean canDelete() {
		return has(DELETE);
	}

	public boolean canCheckout() {
		return has(CHECKOUT);
	}

	public boolean canCheckin() {
		return has(CHECKIN);
	}

	public boolean canPrint() {
		return has(PRINT);
	}

	public void setPrint(boolean print) {
		// Sets or clears only the PRINT bit: value 65 with false becomes 1, value 1 with true
		// becomes 65.
		value = print ? value | PRINT : value & ~PRINT;
	}
}
