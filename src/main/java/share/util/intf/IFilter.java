/*
 * Predicate callback: isOK tells whether a single value is accepted.
 */
package share.util.intf;

public interface IFilter<E> {
	public boolean isOK(E e);
}
