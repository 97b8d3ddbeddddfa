/*
 * Pairs a scheduled pool that only tracks time with a job executor that does the work. Scheduled
 * tasks just submit the real job to m_jobExecutor, so long jobs never hold up the timer threads.
 * Each job passes through FJob.getProtectJob before it reaches the job executor, whether it is
 * submitted directly or through a scheduled task.
 */
package share.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduleSubmiter {

	ScheduledExecutorService m_schExcutor;
	public ExecutorService m_jobExecutor;
	
	public ScheduleSubmiter(int nPoolSize, String strThreadName, String strCachedPoolThreadName) {
		this(nPoolSize, strThreadName, ExecutorUtil.newCachedThreadPoolExecutor(strCachedPoolThreadName));
	}
	
	public ScheduleSubmiter(int nPoolSize, String strThreadName, ExecutorService jobExcutor) {
		
		m_schExcutor = ExecutorUtil.newScheduledExecutor(nPoolSize, strThreadName);
		m_jobExecutor = jobExcutor;
	}

	public ScheduleSubmiter(ScheduledExecutorService schExcutor, String strCachedPoolThreadName) {
		
		m_schExcutor = schExcutor;
		m_jobExecutor = ExecutorUtil.newCachedThreadPoolExecutor(strCachedPoolThreadName);
	}
	
	public ScheduledFuture<?> schedule(Runnable job, int nBufferTime, TimeUnit timeunit) {
		
		Runnable r = submitJob(job);
		// nBufferTime delays only the submission; the job then waits in the job executor's queue,
		// so a busy executor adds further delay.
		return m_schExcutor.schedule(r, nBufferTime, timeunit);
	}
	
	public ScheduledFuture<?> scheduleAtFixedRate(Runnable job, int nInitDelay, int nPeriod
			, TimeUnit timeunit) {

		// Each period submits a new run, so if the job executor has several threads, runs overlap
		// when one lasts longer than nPeriod.
		return m_schExcutor.scheduleAtFixedRate(submitJob(job), nInitDelay, nPeriod, timeunit);
	}
	
	public void submit(Runnable job) {
		m_jobExecutor.submit(FJob.getProtectJob(job));
	}
	
	/**
	 * Wraps the job at each run, so each submission gets its own wrapped job.
	 */
	Runnable submitJob(final Runnable job) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				m_jobExecutor.submit(FJob.getProtectJob(job));
			}
		};
		return r;
	}
}
