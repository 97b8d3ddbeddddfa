/*
 * Runs jobs again and again with a fixed delay on a named scheduled pool, passing each job through
 * FJob.getProtectJob before it is scheduled.
 */
package share.threading;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FScheduler {
	
	ScheduledExecutorService m_sch;
	
	public FScheduler(int nPoolSize, String strThreadName) {
		
		m_sch = ExecutorUtil.newScheduledExecutor(nPoolSize, strThreadName);
	}
	
	public ScheduledFuture<?> scheduleAtFixedDelay(final Runnable job, int nInitialDelay, int nDelay
			, TimeUnit timeunit) {

		Runnable r = FJob.getProtectJob(job);
		// The delay runs from the end of one run to the start of the next, so a slow run pushes
		// the following runs back.
		return m_sch.scheduleWithFixedDelay(r, nInitialDelay, nDelay, timeunit);
	}
}
