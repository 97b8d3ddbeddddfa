/*
 * Maps a value to a MapResult, which can be the shared FAIL marker.
 */
package share.util.intf;

public interface IFilterMapper<A, B> {
	public MapResult<B> map(A a);
}
