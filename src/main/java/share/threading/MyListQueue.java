/*
 * Synchronized list that JobList uses as its pending queue; removeAll drains every element at once
 * into a typed array, in insertion order.
 */
package share.threading;

import java.lang.reflect.Array;
import java.util.ArrayList;

class MyListQueue <E>{

	ArrayList<E> m_lst = new ArrayList<E>();

	synchronized void add(E e) {
		m_lst.add(e);
	}

	synchronized E poll() {
		return m_lst.size() > 0 ? m_lst.remove(0) : null;
	}

	synchronized E [] removeAll(Class<E> clsE){
		
		// The array has exactly the list's size, so toArray fills it in place; an element that is
		// not of clsE makes toArray throw ArrayStoreException.
		E [] objs = (E [])Array.newInstance(clsE, m_lst.size());
		
		m_lst.toArray(objs);
		m_lst.clear();

		return objs;
	}

	synchronized int size() {
		return m_lst.size();
	}
}
