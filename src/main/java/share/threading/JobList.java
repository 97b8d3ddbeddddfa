/*
 * Buffers elements in a synchronized queue and hands them to an IJobRunner in batches on an
 * executor, so many add calls become few runner calls. add marks the list busy through m_bMark.
 * Only a call that finds it idle submits a run, either at once or after m_nDelay through a
 * ScheduleSubmiter; adds from other threads while it is busy just set its again flag. A run drains
 * the whole queue and repeats while elements keep arriving or again is set. m_bRunning stops a
 * second submitted run from draining at the same time as the first.
 */
package share.threading;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class JobList<E> {
	MyListQueue<E> m_q = new MyListQueue<E>();
	volatile JobMark m_bMark = new JobMark();
	volatile JobMark m_bRunning = new JobMark();
	
	private int m_nDelay = -1;
	private TimeUnit m_timeUnit = null;
	Executor m_exec = null;
	IJobRunner<E> m_runner;
	Class<E> m_clsElement;
	Logger m_logger;
	private ScheduleSubmiter m_scheduler;
	long m_lPrevCheck = 0;
	
	public JobList(Executor exec, IJobRunner<E> runner, Class<E> clsElement) {
		this(null, exec, runner, clsElement);
	}
	
	public JobList(Logger logger, Executor exec, IJobRunner<E> runner, Class<E> clsElement) {

		m_exec = exec;
		m_runner = runner;
		m_clsElement = clsElement;
		m_logger = logger;
	}

	public JobList(Logger logger, ScheduleSubmiter s, IJobRunner<E> runner, Class<E> clsElement) {
		// Uses the submitter only for its job executor; m_scheduler stays null, so adds always run
		// at once.
		this(logger, s.m_jobExecutor, runner, clsElement);
	}

	public JobList(Logger logger, ScheduleSubmiter s, IJobRunner<E> runner, Class<E> clsElement, int nDelay, TimeUnit t) {
		
		// m_exec stays null here, so executeNow falls back to the submitter's job executor.
		m_scheduler = s;
		m_runner = runner;
		m_clsElement = clsElement;
		m_nDelay = nDelay;
		m_timeUnit = t;
		m_logger = logger;
	}

	public JobList(ScheduleSubmiter scheduler, IJobRunner<E> runner, Class<E> clsElement) {
		this(null, scheduler, runner, clsElement);
	}

	public JobList(ScheduleSubmiter scheduler, IJobRunner<E> runner, Class<E> clsElement, int nDelay, TimeUnit t) {
		this(null, scheduler, runner, clsElement, nDelay, t);
	}

	/**
	 * Exceptions from the runner are logged and dropped, so one bad batch does not stop the drain
	 * loop or lose the busy flags.
	 */
	private void doJobs(E [] objs) {
		try {

			m_runner.run(objs);

		}catch(Throwable e) {
			if(m_logger != null) {
				m_logger.error("JobList.doJobs: cause exception: " + e);
			}
		}
	}

	private void doRun() {
		// The result is ignored. If the list is idle (as with enforeRun), this marks it busy;
		// otherwise it sets again, so realRun makes one more pass and catches elements added while
		// the run was being handed off.
		m_bMark.checkUsing();
		// A run that finds another already draining sets that run's again flag and returns; the
		// active run then loops once more.
		if(m_bRunning.checkUsing()) {
			do{
				realRun();
			}while(m_bRunning.checkAgain());
		}
	}
	
	private void realRun() {
		do {
			try {
				E [] objs = m_q.removeAll(m_clsElement);
				if(objs.length > 0) {
					doJobs(objs);
				}
			}catch(Throwable e) {
				// If nothing is left and checkAgain returns false, checkAgain has already marked
				// the list idle, so the error is swallowed.
				if(m_q.size() == 0 && !m_bMark.checkAgain()) {
					return;
				}
				throw e;
			}
		}while(m_q.size() != 0 || m_bMark.checkAgain());
	}

	public void add(E job) {
		add(job, false, null);
	}
	
	public void add(E job, boolean bLog, String strCallerName) {

		m_q.add(job);

		if(bLog && m_logger != null){
			int nQueueSize = m_q.size();
			long lNow = System.currentTimeMillis();
			// Logs at most once every 5 s, and only when 100 or more elements are waiting.
			if(nQueueSize >= 100 && lNow - m_lPrevCheck > 5 * 1000){
				m_lPrevCheck = lNow;
				m_logger.error(strCallerName + ".add " + " JobList.size: " + nQueueSize);
			}
		}

		// The thread that set the flag gets true again on a later add, so one thread adding
		// repeatedly submits several runs, which m_bRunning serializes.
		if(m_bMark.checkUsing()) {
			
			// The delay applies only with a scheduler and a positive m_nDelay; for example
			// setDelay(0) makes later adds run immediately.
			if(m_scheduler != null && m_nDelay > 0) {
				m_scheduler.schedule(getRunJob(), m_nDelay, m_timeUnit);
			}else {
				executeNow();
			}

		}else if(isExceedSize()) {
			executeNow();
		}
	}
	
	public void enforeRun() {
		executeNow();
	}
	
	/**
	 * Run the queue now on the job executor.
	 */
	void executeNow() {
		if(this.m_exec != null) {
			m_exec.execute(getRunJob());
		}else {
			if(m_scheduler.m_jobExecutor != null) {
				m_scheduler.m_jobExecutor.execute(getRunJob());
			}
		}
	}

	/**
	 * make a runnable to process the queue
	 */
	Runnable getRunJob() {
		Runnable job = new Runnable() {
				@Override
				public void run() {
					doRun();
				}
			};
		return job;
	}

	/**
	 * check MyListQueue size inside System.
	 * <br>1.if need call enforceRun to execute run procedure return true.
	 */
	boolean isExceedSize() {
		return false;
	}

	public void setDelay(int n) {
		m_nDelay = n;
	}

	public int size() {
		return m_q.size();
	}
}
