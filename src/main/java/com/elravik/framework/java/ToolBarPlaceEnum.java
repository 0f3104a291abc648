package com.elravik.framework.java;

/**
 * Where a channel's floating toolbar is shown.
 */
public enum ToolBarPlaceEnum {
	/**
	 * Its place value is 1; the ordinal would be 0.
	 */
	kToolBarTopLeft(1);

	private final int mPlace;

	private ToolBarPlaceEnum(int place) {
		mPlace = place;
	}

	public int getPlace() {
		return mPlace;
	}
}
