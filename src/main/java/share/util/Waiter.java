package share.util;

public class Waiter<T> {
	private T			m_obj;
	private boolean	m_bComplete;
	
	public Waiter() {
		m_obj			= null;
		m_bComplete	= false;
	}
	public synchronized T getObject() {
		return m_obj;
	}
	public synchronized boolean isComplete() {
		return m_bComplete;
	}
	public synchronized void setObject(T obj) {
		m_obj			= obj;
		m_bComplete	= true;
		notifyAll();
	}
	public synchronized T waitObject() {
		return waitObject(0);
	}
	/**
	 * Zero waits until setObject is called; otherwise gives up after millsec. An interrupt also
	 * ends the wait and stays set. Returns whatever is held, possibly null.
	 */
	public synchronized T waitObject(int millsec) {
		long startTime = System.currentTimeMillis();
		while (!m_bComplete) {
			try {
				if (millsec == 0) {
					wait(100);
				} else {
					// Recomputed on each pass because wait can wake early.
					long waitTime = millsec - (System.currentTimeMillis() - startTime);
					if (waitTime <= 0) break;
					wait(waitTime);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return m_obj;
	}
}
