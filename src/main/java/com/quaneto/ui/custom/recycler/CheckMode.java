package com.quaneto.ui.custom.recycler;

/**
 * maxCount caps how many items can be checked at the same time.
 */
public enum CheckMode {

	/**
	 * don't enable item-checkable
	 */
	None(0),

	/**
	 * only keep 1 item can be checked
	 */
	Single(1),

	/**
	 * optional checked with [0, +∞) items
	 */
	Multiple(Integer.MAX_VALUE);


	CheckMode(int maxCount) {
		this.maxCount = maxCount;
	}

	private int maxCount;

	int getMaxCount() {
		return maxCount;
	}
}
