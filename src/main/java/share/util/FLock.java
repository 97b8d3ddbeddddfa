/*
 * Wraps one read-write lock whose four calls do nothing when locking is disabled at construction;
 * the flag is final, so every lock and its unlock act under the same setting.
 */
package share.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FLock {
	ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();
	final boolean m_bEnableLock;

	public FLock(boolean bEnableLock) {
		m_bEnableLock = bEnableLock;
	}

	public void readLock() {
		if (m_bEnableLock)
			m_lock.readLock().lock();
	}

	public void readUnlock() {
		// When enabled, unlocking without holding the lock throws IllegalMonitorStateException.
		if (m_bEnableLock)
			m_lock.readLock().unlock();
	}

	public void writeLock() {
		if (m_bEnableLock)
			m_lock.writeLock().lock();
	}

	public void writeUnlock() {
		if (m_bEnableLock)
			m_lock.writeLock().unlock();
	}

}
