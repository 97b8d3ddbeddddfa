/*
 * Holds key-value pairs in memory in a ConcurrentHashMap, guarding single-key changes and reads
 * with the write and read sides of an FLock. When key caching is on, an ArrayList keeps keys in
 * insertion order and is changed under the write lock together with the map. keys then returns
 * them in that order. add refuses duplicates and update inserts or replaces. kvs and the filtered
 * keys read the map outside the lock.
 */
package share.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import share.util.intf.IFilter;
import share.util.intf.IKVFilter;
import share.util.intf.IMapper;

/**
 * 資料容器(離開此行程後就消失的那種)
 * Thread-Safe
 * 
 */
public class DataMgr<K, V> {
	FLock m_lock = new FLock(true);
	ConcurrentHashMap<K, V> m_hm = new ConcurrentHashMap<K, V>();
	ArrayList<K> m_lstKeyCache = null;
	
	/**
	 * Demo run: after update and remove, keys gives a1 and b1, and the filter keeps only a1, whose
	 * value starts with "a".
	 */
	public static void main(String[] _args) {
		DataMgr<String, String> dm = new DataMgr<String, String>(false);
		dm.add("a1", "a1-v");
		dm.add("a2", "a2-v");
		dm.add("b1", "b1-v");
		dm.update("a1", "a-v2");
		dm.remove("a2");
		
		for(String s : dm.keys(String.class)) {
			System.err.println("s=" + s);
		}
		for(String s : dm.keys(String.class, new IKVFilter<String, String>() {
			@Override
			public boolean isOK(String k, String v) {
				return v.startsWith("a");
			}
		})) {
			System.err.println("s2=" + s);
		}
		
		for(KV<String, String> kv : dm.kvs())System.out.println("kv=" + kv);
		
		ArrayList<String> lst = new ArrayList<String>();
		lst.add("a1");
		String[] sArray = new String[2];
		lst.toArray(sArray);
		System.err.println(sArray.length);
		
		System.err.println(dm.size());
		
		return;
	}
	
	public DataMgr(boolean _bCacheKeys) {
		if (_bCacheKeys) {
			m_lstKeyCache = new ArrayList<K>();
		}
	}
	
	/**
	 * A key that already has a value throws DataMgrException and leaves the map and cache
	 * unchanged.
	 */
	public void add(K _k, V _v) {
		m_lock.writeLock();
		try {
			if (m_hm.get(_k) != null)
				throw new DataMgrException("Key [" + _k
						+ "] already exists before add!");
			m_hm.put(_k, _v);
			if (m_lstKeyCache != null)
				m_lstKeyCache.add(_k);
		} finally {
			m_lock.writeUnlock();
		}
	}
	
	public V get(K _k) {
		m_lock.readLock();
		try {
			return m_hm.get(_k);
		} finally {
			m_lock.readUnlock();
		}
	}
	
	@SuppressWarnings("unchecked")
	public K[] keys(Class<K> _clz){
		m_lock.readLock();
		try {
			if (m_lstKeyCache != null) {
				return ArrayUtil.<K> toArray(_clz, m_lstKeyCache);
			} else {
				Set<K> set = m_hm.keySet();
				K[] key = (K[]) Array.newInstance(_clz, set.size());
				key = set.toArray(key);
				return key;
			}
		} finally {
			m_lock.readUnlock();
		}
	}
	
	/**
	 * The keys are taken under the read lock, but values are looked up afterwards without it, so a
	 * key removed in between reaches the filter with a null value.
	 */
	public K[] keys(final Class<K> _clz, final IKVFilter<K, V> _filter){
		K[] keys = keys(_clz);
		return ArrayUtil.filter(keys, new IFilter<K>() {
			@Override
			public boolean isOK(K _k) {
				return _filter.isOK(_k, m_hm.get(_k));
			}
		}, _clz);
	}
	
	/**
	 * @return KV<K, V>[]
	 */
	public KV<K, V>[] kvs() {
		// Builds KV pairs from the map's entry set without taking m_lock, so it sees the map as it
		// is during iteration.
		@SuppressWarnings("unchecked")
		Class<Map.Entry<K, V>> entryClz = (Class<Map.Entry<K, V>>)(Class<?>)Map.Entry.class;
		Set<Map.Entry<K,V>> entrySet = m_hm.entrySet();
		@SuppressWarnings("unchecked")
		Map.Entry<K,V>[] entryArray = (Map.Entry<K,V>[])Array.newInstance(entryClz, entrySet.size());
		
		IMapper<Map.Entry<K, V>, KV<K, V>> mapper = new IMapper<Map.Entry<K, V>, KV<K, V>>() {
			@Override
			public KV<K, V> map(Map.Entry<K, V> _t) {
				return new KV<K, V>(_t.getKey(), _t.getValue());
			}
		};
		KV<K, V>[] kvArray = ArrayUtil.map2(entrySet.toArray(entryArray), mapper, (Class<KV<K, V>>) (Class<?>) KV.class);
		
		return kvArray;
	}
	
	/**
	 * Returns the removed value or null; the cache is only touched when something was removed.
	 */
	public V remove(K _k) {
		V result = null;
		m_lock.writeLock();
		try {
			result = m_hm.remove(_k);
			if (result != null && m_lstKeyCache != null)
				m_lstKeyCache.remove(_k);
		} finally {
			m_lock.writeUnlock();
		}
		return result;
	}
	
	public int size() {
		m_lock.readLock();
		try {
			return m_hm.size();
		} finally {
			m_lock.readUnlock();
		}
	}
	
	/**
	 * 若Key存在就Update，若不存在則Add
	 * 
	 * @param _k
	 * @param _v
	 */
	public void update(K _k, V _v) {
		// The key enters the cache only when it had no value before, so later updates keep its
		// original position.
		m_lock.writeLock();
		try {
			boolean bNew = m_hm.get(_k) == null;
			m_hm.put(_k, _v);
			if (bNew) {
				if (m_lstKeyCache != null)
					m_lstKeyCache.add(_k);
			}
		} finally {
			m_lock.writeUnlock();
		}
	}
}
