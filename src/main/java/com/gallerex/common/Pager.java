/*
 * Tracks a paging window. setRange stores position and limit and sets hasMore to position < limit,
 * so setRange(30, 100) gives true and setRange(100, 100) gives false. setLength, which the
 * constructor calls with 30, also calls reset, clearing position and limit and setting hasMore to
 * true.
 */
package com.gallerex.common;

public class Pager {
    protected int position;
    protected int length;
    protected int limit;
    protected boolean hasMore;

    protected final int defaultLength = 30;

    public Pager() {
        setLength(defaultLength);
    }

    public int getPosition() {
        return position;
    }

    public void setLength(int length) {
        this.length = length;
        reset();
    }

    public void setRange(int position, int limit) {
        this.position = position;
        this.limit = limit;
        hasMore = position < limit;
    }

    public int getLength() {
        return length;
    }

    public void reset() {
        hasMore = true;
        position = 0;
        limit = 0;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
