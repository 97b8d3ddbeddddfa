package share.threading;

import share.log.FLog;

public class FJob {
	/**
	 * Wraps job so that an exception it throws is logged and goes no further; a scheduled job then
	 * keeps its schedule instead of being cancelled by the executor.
	 */
	public static Runnable getProtectJob(final Runnable job) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					job.run();
				} catch (Exception e) {
					FLog.error("FJob: job " + job + " threw", e);
				}
			}
		};
	}
}
