/*
 * Wraps a mapped value; failure means identity with the shared FAIL instance, not null.
 */
package share.util.intf;

public class MapResult<A> {
	@SuppressWarnings("rawtypes")
	public static MapResult FAIL = new MapResult();
	A m_obj;
	
	private MapResult() {}
	public MapResult(A a) {m_obj = a;}
	public A getResult() {return m_obj;}
	public boolean isFail() {return this == FAIL;}
}
