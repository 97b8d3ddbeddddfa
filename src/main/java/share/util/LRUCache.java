/*
 * Caps a map at a maximum size and evicts the oldest entry, with every public method synchronised
 * on the cache. The map keeps insertion order, so recency is recorded only by flash, which removes
 * and re-inserts a key; get and containsKey do not refresh an entry.
 */
package share.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least Recently Used Cache Table
 * 
 * @param <K>
 * @param <V>
 */
public class LRUCache<K,V> {	
	public static class SwapHandler<K,V> extends LinkedHashMap<K,V>{
		private static final long serialVersionUID = -8100034860302167905L;
		/**
		 * Read when each SwapHandler is built, so changing it affects only later caches.
		 */
		public static int DEFAULTCAPACITY = 75;
		protected int m_nMaxCapacity = DEFAULTCAPACITY;
		
		public SwapHandler() {
			super();
		}
		public SwapHandler(final int nMaxCapacity) {
			super();
			m_nMaxCapacity = nMaxCapacity;			
		}
		
		public int getMaxCapacity() {
			return m_nMaxCapacity;
		}
		
		protected boolean removeEldestEntry(
				Map.Entry<K,V> eldest)
		{
			// LinkedHashMap calls this after each insertion and removes at most one eldest entry:
			// with capacity 2, putting a, b, c evicts a. Lowering the capacity evicts nothing
			// until the next put.
			boolean bSizeOver =  super.size() > m_nMaxCapacity;			
			return bSizeOver;
		}
		
		public void setMaxCapacity(final int nMax){
			m_nMaxCapacity = nMax;
		}
	}
	protected SwapHandler<K,V> m_handler;
	
	public LRUCache(){
		m_handler = new SwapHandler<K,V>();
	}
	
	public LRUCache(final int nMaxCapacity){
		m_handler = new SwapHandler<K,V>(nMaxCapacity);
	}
	
	public synchronized boolean containsKey(final K key){
		return m_handler.containsKey(key);
	}
	
	public synchronized void flash(final K key){
		// hit cache. flash cache item
		if(m_handler.containsKey(key)){
			// Removing first matters because re-putting an existing key keeps its old place in
			// insertion order.
			V item = m_handler.remove(key);			
			m_handler.put(key, item);
		}
	}
	
	public synchronized void flash(final K key, final V data){
		// hit cache. flash cache item
		if(m_handler.containsKey(key)){
			m_handler.remove(key);			
		}
		// A new key can evict the oldest entry.
		m_handler.put(key, data);
	}
	
	public synchronized V get(final K key){
		return m_handler.get(key);
	}	
		
	public synchronized int getMaxCapacity(){
		return m_handler.getMaxCapacity();
	}
	
	public synchronized Object[] keys(){
		
		return m_handler.keySet().toArray();
	}
	public synchronized <T> T[] keys(T[] template){
		
		return m_handler.keySet().toArray(template);
	}
	public synchronized V remove(K key) {
		return m_handler.remove(key);
	}
	
	public synchronized void setMaxCapacity(final int nMax){
		m_handler.setMaxCapacity(nMax);
	}	
	
	public synchronized int size(){
		return m_handler.size(); 
	}
	
	public synchronized <T> T[] values(T[] template){
		return m_handler.values().toArray(template);
	}
}
