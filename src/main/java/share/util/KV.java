package share.util;

/**
 * Key - Value pair
 * 
 *
 * @param <K>
 * @param <V>
 */
public class KV<K,V> {
	/**
	 * Either field may be null. toString prints, for example, "K=a V=1".
	 */
	K m_k;
	V m_v;
	
	public KV(K k, V v){
		m_k = k;
		m_v = v;
	}
	
	public K k(){
		return m_k;
	}
	
	public String toString(){
		return "K="+m_k+ " V="+m_v;
	}
	
	public V v(){
		return m_v;
	}
}
