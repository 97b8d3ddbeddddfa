/*
 * Builds JDK thread pools and Netty wheel timers whose threads are named by a Guava
 * ThreadFactoryBuilder name format; the methods differ only in the kind of pool they create. The
 * pattern is a String.format template whose %d gets a per-factory counter, so "job-%d" names
 * threads job-0, job-1 and so on. No daemon flag is set, so the Guava builder gives non-daemon
 * threads, and a pool must be shut down before the JVM can exit.
 */
package share.threading;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.util.HashedWheelTimer;

public class ExecutorUtil {

	//cached thread pool
	public static ExecutorService newCachedThreadPoolExecutor(
			String pattern) {
		// Creates threads on demand, reuses idle ones and has no upper limit on thread count.
		return Executors
				.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat(
						pattern)
						.build());
	}

	//fixed thread pool
	public static ExecutorService newFixedThreadPoolExecutor(int num,
			String pattern) {
		// Exactly num threads; extra tasks wait in an unbounded queue.
		return Executors.newFixedThreadPool(num, new ThreadFactoryBuilder()
				.setNameFormat(pattern)
				.build());
	}

	public static ScheduledExecutorService newScheduledExecutor(int size,
			String pattern) {
		return Executors.newScheduledThreadPool(size, new ThreadFactoryBuilder()
				.setNameFormat(pattern)
				.build());
	}

	public static ExecutorService newSingleThreadExecutor(String pattern) {
		return Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
				.setNameFormat(pattern)
				.build());
	}

	public static ScheduledExecutorService newSingleThreadScheduledExecutor(
			String pattern) {
		return Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder()
				.setNameFormat(pattern)
				.build());
	}

	public static HashedWheelTimer newTimer(String pattern) {
		
		// Uses Netty's default tick duration and wheel size.
		return new HashedWheelTimer(new ThreadFactoryBuilder()
				.setNameFormat(pattern)
				.build());
	}

	public static HashedWheelTimer newTimer(String pattern, int nTicksPerWheel) {
		// Ticks every 100 ms, so a timeout can fire up to about one tick late; 512 ticks make one
		// wheel round 51.2 s.
		return new HashedWheelTimer(
				new ThreadFactoryBuilder().setNameFormat(pattern)
				.build()
				, 100, TimeUnit.MILLISECONDS, nTicksPerWheel);
	}
}
