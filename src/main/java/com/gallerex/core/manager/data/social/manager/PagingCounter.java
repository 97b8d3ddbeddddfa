/*
 * Counts items added in steps, keeping a running total and a total since the last reset, and flags
 * whether the latest step spanned whole pages of pageSize.
 */
package com.gallerex.core.manager.data.social.manager;

import com.gallerex.common.AppDefine;

public class PagingCounter {

	protected int count;
	protected int sinceReset;
	protected int mark;
	protected int pageSize;
	protected boolean pageBoundary;

	public PagingCounter() {
		mark = -1;
		pageSize = AppDefine.defaultCount;
		reset();
	}

	public PagingCounter(int pageSize) {
		mark = -1;
		reset();
		this.pageSize = pageSize;
	}

	public void reset() {
		count = 0;
		sinceReset = 0;
		pageBoundary = false;
		resetMark();
	}

	public void advance(int i) {
		// Tests the step size i, not the running count: with pageSize 20, advance(20) or
		// advance(40) sets the flag, while advance(15) or advance(0) clears it; a pageSize of 0
		// makes % throw for any non-zero i.
		pageBoundary = ((i == 0) ? false : ((i % pageSize) == 0));
		sinceReset += i;
		count += i;
	}

	public boolean isPageBoundary() {
		return this.pageBoundary;
	}

	public int getCount() {
		return this.count;
	}

	public void resetMark() {
		this.mark = -1;
	}

	public int getPageSize() {
		return pageSize;
	}

}
