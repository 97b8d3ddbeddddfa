/*
 * Callback that compares two values of one type, returning an int.
 */
package share.util.intf;

public interface ICompare<E> {
	public int compare(E e1, E e2);
}
