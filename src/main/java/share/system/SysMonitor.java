/*
 * Samples JVM CPU load, heap use and deadlocked threads on a daemon Timer and writes them to the
 * logger. Each sample is also passed to an optional SystemLoadingHandler on a separate single
 * daemon thread. start() schedules its three tasks only when debug logging is on, and the CPU and
 * memory checks return early otherwise. m_dCPU and m_nUseMemory keep the highest values seen, so a
 * log line appears only for a new peak, while the handler gets every sample. m_SetLocked remembers
 * deadlocked thread IDs so each thread is dumped once.
 */
package share.system;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

public class SysMonitor{

	/**
	 * Periods are in milliseconds, as Timer.schedule expects: CPU and memory every 10 s, deadlocks
	 * every 1 s, heartbeat every 5 min.
	 */
	protected static final int		CPU_CHECK_PERIOD	=10000;
	protected static final int		DEADLOCK_CHECK_PERIOD=1000;
	/**
	 * Number of stack frames fetched for each deadlocked thread.
	 */
	protected static final int		MAX_CHECK_DEPTH	=30;
	protected static final int		MEMORY_CHECK_PERIOD	=10000;
	protected static final int		MONITOR_CHECK_PERIOD=300000;
	protected static final String	m_strLine			="--------------------";

	/**
	 * Passing true makes the timer thread a daemon, so the monitor never keeps the JVM alive.
	 */
	protected final Timer	m_threadCheck	=new Timer("System Monitor",true);
	/**
	 * Handler callbacks run on this single thread, so a slow handler cannot delay the timer's
	 * checks, and callbacks arrive in submission order.
	 */
	protected ExecutorService m_scheduler	=Executors.newSingleThreadExecutor(new ThreadFactory(){
		@Override
		public Thread newThread(Runnable r){
			Thread t=new Thread(r,"System Monitor");
			t.setDaemon(true);
			return t;
		}
	});
	protected boolean		m_bStop			=false;

	protected final MemoryMXBean	m_memoryBean	=ManagementFactory.getMemoryMXBean();
	protected final ThreadMXBean	m_threadBean	=ManagementFactory.getThreadMXBean();
	protected final				java.lang.management.OperatingSystemMXBean m_sysBean
								=ManagementFactory.getOperatingSystemMXBean();
	protected final com.sun.management.OperatingSystemMXBean m_sunBean
		=ManagementFactory.getPlatformMXBean(com.sun.management.OperatingSystemMXBean.class);

	/**
	 * Only the deadlock timer task reads and writes this set, so every access happens on the one
	 * timer thread.
	 */
	protected HashSet<Long>	m_SetLocked=new HashSet<Long>();

	protected Runtime		m_runtime	=Runtime.getRuntime();
	/**
	 * Peak used memory in MB and peak CPU load; they only grow.
	 */
	protected long			m_nUseMemory=0;
	protected double		m_dCPU=0;

	private final Logger log;

	public SysMonitor(Logger log) {
		this.log = log;
	}

	public SysMonitor(Logger log, SystemLoadingHandler handler) {
		this.log = log;
		m_handler = handler;
	}

	/**
	 * The handler receives every sample, but a log line appears only for a new peak; samples 0.2,
	 * 0.5, 0.3 log 0.2 and 0.5.
	 */
	protected void displayCPU(){
		if(!log.isDebugEnabled()) return;

		double dCPU = getCPULoad();
		if(m_handler != null) {
			m_scheduler.submit(new CPU(dCPU));
		}

		if(dCPU>m_dCPU){
			m_dCPU=dCPU;
			String s=String.format("[CPU] use=[%f] processors=[%d]",m_dCPU,m_sysBean.getAvailableProcessors());
			log.debug(s);
		}
	}

	protected void displayLockedThread(long lID){
		log.debug(String.format("%s %s %s",m_strLine,"Locked Thread",m_strLine));
		// Dumps the thread's stack at debug level and the whole ThreadInfo at trace level.
		ThreadInfo ti=m_threadBean.getThreadInfo(lID,MAX_CHECK_DEPTH);
		log.trace(ti);
		StackTraceElement[] st=ti.getStackTrace();
		for(StackTraceElement ste:st)
			log.debug("\t"+ste);
	}

	protected void displayMemory(){
		if(!log.isDebugEnabled()) return;

		// Used memory is total minus free, each already truncated to MB; 512 total and 200 free
		// give 312.
		long lTotalMem		=getTotalMemory()-getFreeMemory();
		long lMaxMem		=getMaxMemory();
		if(m_handler != null) {
			// MEM receives (max, used), which reach onMemoryCheck as lTotal and lUse.
			m_scheduler.submit(new MEM(lMaxMem,lTotalMem));
		}
		
		if(lTotalMem>m_nUseMemory){
			m_nUseMemory=lTotalMem;
			String s=String.format("[Memory] use=[%dm] max=[%dm]"
					,m_nUseMemory
					,lMaxMem
					);
			log.debug(s);
		}

	}

	public long[] findDeadlockedThreads(){
		return m_threadBean.findDeadlockedThreads();
	}

	public double getCPULoad(){
		// The com.sun bean reports process CPU load as a fraction from 0.0 to 1.0, or a negative
		// value when it is unavailable.
		return m_sunBean.getProcessCpuLoad();
	}

	public long getFreeMemory(){
		// Integer division truncates, so 1,572,864 bytes reads as 1 MB.
		return m_runtime.freeMemory()/1024/1024;
	}

	public long getMaxMemory(){
		return m_runtime.maxMemory()/1024/1024;
	}

	/**
	 * Adds heap and non-heap used bytes before converting, so rounding happens once on the sum.
	 */
	public long getProcessMemory(){
		MemoryUsage mu	=m_memoryBean.getHeapMemoryUsage();
		long l1			=mu.getUsed();
		mu				=m_memoryBean.getNonHeapMemoryUsage();
		long l2			=mu.getUsed();

		return (l1+l2)/1024/1024;
	}

	public long getTotalMemory(){
		return m_runtime.totalMemory()/1024/1024;
	}

	protected SystemLoadingHandler m_handler = null;
	
	/**檢查鎖住和記憶體用量*/
	public void start(){
		// When log.isDebugEnabled() is false nothing is scheduled at all.
		if(!log.isDebugEnabled()) {
			return;
		}

		m_threadCheck.schedule(new TimerTask(){
			@Override
			public void run(){
				// findDeadlockedThreads returns null when no thread is deadlocked, hence the null
				// check.
				long alThreadIds[]=m_threadBean.findDeadlockedThreads();
				if(alThreadIds!=null&&alThreadIds.length>0){
					for(long lID:alThreadIds){
						if(!m_SetLocked.contains(lID)){
							m_SetLocked.add(lID);
							displayLockedThread(lID);
						}
					}
				}
			}
		},10,DEADLOCK_CHECK_PERIOD);

		m_threadCheck.schedule(new TimerTask(){
			@Override
			public void run(){
				displayCPU();
				displayMemory();
			}
		},10,CPU_CHECK_PERIOD);
		
		m_threadCheck.schedule(new TimerTask(){
			@Override
			public void run(){
				String s="monitoring..."+Calendar.getInstance().getTime().toString();
				log.debug(s);
			}
		},10,MONITOR_CHECK_PERIOD);
	}
	
	private class MEM implements Runnable {
		long m_lTotal;
		long m_lUse;

		public MEM(long lTotal, long lUse) {
			m_lTotal = lTotal;
			m_lUse = lUse;
		}

		public void run() {
			// Checks m_handler again when the task runs on the executor thread.
			if(m_handler != null) m_handler.onMemoryCheck(m_lTotal, m_lUse);
		}
	}

	private class CPU implements Runnable {
		double m_dCPU;

		public CPU(double dCPU) {
			m_dCPU = dCPU;
		}

		public void run() {
			if(m_handler != null) m_handler.onCPUCheck(m_dCPU);
		}
	}
}
