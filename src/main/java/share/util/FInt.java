package share.util;

import java.util.concurrent.atomic.AtomicInteger;

public class FInt {
    AtomicInteger m_nSeq;

    public FInt(int nValue, String strLockName) {
        m_nSeq = new AtomicInteger(nValue);
    }

    public FInt(String strLockName) {
        m_nSeq = new AtomicInteger();
    }

    /**
     * 遞減
     *
     * @return 回傳次數
     */
    public int dec() {
        return m_nSeq.decrementAndGet();
    }

    /**
     * 取得目前計數值
     *
     * @return 回傳目前計數值
     */
    public int get() {
        // Do not inc() here!!!
        return m_nSeq.get();
    }

    /**
     * 取得目前計數值 + 1
     *
     * @return 回傳次數
     */
    public int getAndNext() {
        // Returns the value before the increment.
        return m_nSeq.getAndIncrement();
    }

    /**
     * 取得目前計數值 - 1
     *
     * @return 回傳次數
     */
    public int getAndPrev() {
        // Returns the value before the decrement.
        return m_nSeq.getAndDecrement();
    }

    /**
     * 遞增
     *
     * @return 回傳目前計數值
     */
    public int inc() {
        return m_nSeq.incrementAndGet();
    }

    /**
     * 遞增
     *
     * @return 回傳目前計數值
     */
    public int next() {
        return m_nSeq.incrementAndGet();
    }

    /**
     * 遞增，如果超過 nMax，就還原為 nNewValueAfterReset
     *
     * @return 回傳目前計數值
     */
    public synchronized int nextOrClear(int nMax, int nNewValueAfterReset) {
        // nextOrClear calls are serialized, but inc, set and other calls do not take this lock.
        // Example: nMax 3, reset 1: 3 becomes 4, which is reset to 1, and 1 is returned.
        int nNewSeq = next();
        if (nNewSeq > nMax) {
            set(nNewValueAfterReset);
            nNewSeq = nNewValueAfterReset;
        }
        return nNewSeq;
    }

    /**
     * 遞減
     *
     * @return 回傳次數
     */
    public int prev() {
        return m_nSeq.decrementAndGet();
    }

    public void set(int n) {
        m_nSeq.set(n);
    }
}
