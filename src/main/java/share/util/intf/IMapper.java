/*
 * Converts one value of type A into a value of type B.
 */
package share.util.intf;

public interface IMapper<A, B> {
	public B map(A a);
}
