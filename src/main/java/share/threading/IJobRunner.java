/*
 * Callback to which JobList hands each drained batch of queued elements, in the order they were
 * added.
 */
package share.threading;

public interface IJobRunner<E> {
	
	public void run(E [] objs);
}
