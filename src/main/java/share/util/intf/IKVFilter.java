/*
 * Predicate over a key and value pair, answering whether the pair passes.
 */
package share.util.intf;

public interface IKVFilter<K, V> {
	public boolean isOK(K k, V v);
}
