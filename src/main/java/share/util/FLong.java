package share.util;

import java.util.concurrent.atomic.AtomicLong;

public class FLong {
	AtomicLong m_lSeq;

	public FLong() {
		m_lSeq = new AtomicLong();
	}

	public FLong(long lValue) {
		m_lSeq = new AtomicLong(lValue);
	}

	/**
	 * 取得目前計數值
	 *
	 * @return 回傳目前計數值
	 */
	public long get() {
		// Do not inc() here!!!
		return m_lSeq.get();
	}

	/**
	 * 取得目前計數值 + 1
	 *
	 * @return 回傳次數
	 */
	public long getAndNext() {
		// Returns the value before the increment.
		return m_lSeq.getAndIncrement();
	}

	/**
	 * 取得目前計數值 - 1
	 *
	 * @return 回傳次數
	 */
	public long getAndPrev() {
		// Returns the value before the decrement.
		return m_lSeq.getAndDecrement();
	}

	/**
	 * 遞增
	 *
	 * @return 回傳目前計數值
	 */
	public long next() {
		return m_lSeq.incrementAndGet();
	}

	/**
	 * 遞增，如果大於 nMax，就還原為 nValueAfterClear
	 *
	 * @return 回傳目前計數值
	 */
	public synchronized long nextOrClear(int nMax, int nValueAfterClear) {
		// The int limits widen to long. Example: nMax 9, reset 0: 9 becomes 10, which is reset to
		// 0, and 0 is returned.
		long lNewSeq = next();
		if (lNewSeq > nMax) {
			set(nValueAfterClear);
			lNewSeq = nValueAfterClear;
		}
		return lNewSeq;
	}

	/**
	 * 遞減
	 *
	 * @return 回傳次數
	 */
	public long prev() {
		return m_lSeq.decrementAndGet();
	}

	public void set(long l) {
		m_lSeq.set(l);
	}
}
