package share.threading;

public class JobMark {

	/**true means is busy, doing jobs*/
	volatile boolean m_bUsing = false;
	/**true means need next run*/
	volatile boolean m_bAgain = false;
	Thread m_usingThread;

	/**
	 * Consumes one pending request; with none, releases the mark so the caller's loop ends.
	 */
	public synchronized boolean checkAgain() {

		boolean bAgain = false;
		if(m_bAgain) {
			m_bAgain = false;
			bAgain = true;
		}else {
			m_bUsing = false;
		}

		return bAgain;
	}
	
	public synchronized boolean checkUsing() {

		// The owning thread gets true again; other threads get false, leaving m_bAgain set for the
		// owner.
		boolean bUsing = true;
		if(m_bUsing) {
			m_bAgain = true;
			/**
			 * In multi-threading scenario, preventing more threads to run\run again
			 * */
			if(m_usingThread != Thread.currentThread()) {
				bUsing = false;
			}
		}else {
			m_usingThread = Thread.currentThread();
			m_bUsing = true;
		}
		
		return bUsing;
	}

	public synchronized boolean isRunning() {
		return m_bUsing;
	}
}
