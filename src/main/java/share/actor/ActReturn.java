/*
 * Holds one return value: one thread sets it and another blocks on it through a Waiter.
 */
package share.actor;

import share.util.Waiter;

public class ActReturn<T> {
	Waiter<T> m_waiter = new Waiter<>();

	public boolean isReady() {
		return m_waiter.isComplete();
	}

	public void setReturn(T t) {
		m_waiter.setObject(t);
	}

	public T waitReturn() {
		return m_waiter.waitObject();
	}
}
