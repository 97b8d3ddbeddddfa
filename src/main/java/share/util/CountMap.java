/*
 * Keeps an integer counter per key that can be thread-safely incremented and decremented within
 * bounds. Entries are created and removed while synchronized on the CountMap instance, and each
 * count change locks only its own element. Counts for different keys therefore change
 * independently. incCount notices when an entry was removed and replaces it. Keys can optionally
 * be tracked in creation order.
 */
package share.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CountMap<E> {
	ConcurrentHashMap<E, CountElement> m_hm = new ConcurrentHashMap<E, CountElement>();
	ArrayList<E> m_lstKeyCache = null;
	
	public CountMap(boolean _bCacheKeys) {
		if (_bCacheKeys) {
			m_lstKeyCache = new ArrayList<E>();
		}
	}
	
	/**
	 * Creating an element and adding its key to the cache happen under the same lock as remove, so
	 * the map and the cache stay in step.
	 */
	private synchronized CountElement getElement(E _e, boolean _bCreate) {
		CountElement ce = m_hm.get(_e);
		if(ce == null && _bCreate) {
			ce = new CountElement();
			if(m_lstKeyCache != null)m_lstKeyCache.add(_e);
			m_hm.put(_e, ce);
		}
		 
		return ce;
	}
	
	/**
	 * 遞減計數，若Count為Integer.MIN_VALUE則中斷
	 * @param _e
	 */
	public void decCount(E _e) {
		decCount(_e, Integer.MIN_VALUE, false);
	}
	
	/**
	 * Decrements only while the count is above min and reports whether it did; with bRemoveAtMin
	 * the entry is removed once it reaches min. A missing key is not created and gives false.
	 */
	public boolean decCount(E _e, int min, boolean bRemoveAtMin) {
		boolean rt = false;
		
		CountElement ce = getElement(_e, false);
		if(ce != null) {
			synchronized(ce) {
				if(ce.m_nCount > min) {
					ce.m_nCount--;
					if(bRemoveAtMin) {
						if(ce.m_nCount == min)remove(_e);
					}
					rt = true;
				}
			}
		}
		
		return rt;
	}
	
	/**
	 * A missing key reads as 0.
	 */
	public int getCount(E _e) {
		CountElement ce = getElement(_e, false);
		return ce != null ? ce.m_nCount : 0;
	}
	
	/**
	 * 遞增計數
	 * @param _e
	 */
	public void incCount(E _e) {
		incCount(_e, Integer.MAX_VALUE);
	}
	
	/**
	 * Increments up to max, e.g. with max 2, three calls leave 2 and the third returns false. If
	 * the element was removed between lookup and locking, the loop retries so the increment lands
	 * on the live entry.
	 */
	public boolean incCount(E _e, int max) {
		boolean rt = true;
		while(true) {
			CountElement ce = getElement(_e, true);
			synchronized(ce) {
				if(m_hm.get(_e) != ce)continue;
				if(ce.m_nCount < max)ce.m_nCount++;
				else rt = false;
			}
			
			return rt;
		}
	}
	
	/**
	 * With the cache, keys come in creation order; otherwise they come in the map's own order.
	 */
	@SuppressWarnings("unchecked")
	public E[] keys(Class<E> _clz) {
		Object[] rt;
		if(m_lstKeyCache	!= null) {
			synchronized(this) {
				rt = ArrayUtil.toArray(_clz, m_lstKeyCache);
			}
		}
		else {
			synchronized(this) {
				Set<E> set = m_hm.keySet();
				rt = set.toArray((E[])Array.newInstance(_clz, set.size()));
			}
		}
		
		return (E[])rt;
	}
	
	public synchronized void remove(E _e) {
		m_hm.remove(_e);
		if(m_lstKeyCache != null)m_lstKeyCache.remove(_e);
	}
	
	/**
	 * Counter that starts at 0; volatile lets getCount read it without the element lock.
	 */
	class CountElement {
		volatile int m_nCount;
		{
			m_nCount = 0;
		}
	}
}
