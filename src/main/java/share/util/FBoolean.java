/*
 * Holds one mutable boolean, false until set, that callers share by reference and change through
 * set.
 */
package share.util;

public class FBoolean {
    boolean m_bValue = false;

    public FBoolean() {
    }

    public FBoolean(boolean b) {
        m_bValue = b;
    }

    public boolean get() {
        return m_bValue;
    }

    public void set(boolean b) {
        m_bValue = b;
    }
}
