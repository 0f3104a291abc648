package com.elravik.framework.java;

/**
 * An int argument for ElraVikUser.callFunction.
 */
public class ElraVikParam {
	/**
	 * Only ints, because callFunction looks methods up with int parameters.
	 */
	private final int mIntValue;

	public ElraVikParam(int intValue) {
		mIntValue = intValue;
	}

	public int getIntValue() {
		return mIntValue;
	}
}
