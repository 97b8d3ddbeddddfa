/*
 * Comparison callback with the same single method as ICompare, returning an int.
 */
package share.util.intf;

public interface ISort<E> {
	public int compare(E e1, E e2);
}
