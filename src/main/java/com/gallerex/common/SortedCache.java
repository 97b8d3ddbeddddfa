/*
 * Keeps values both in a key-to-value map and in a list ordered by an optional comparator, so
 * items can be found by key or by list position. put and remove change both structures under the
 * write lock and return an UpdateState naming the change (INSERT, UPDATE, REPLACE or DELETE) with
 * the positions involved. List positions are matched by object identity, so the map and the list
 * must hold the same instances. Reads take the read lock, and because the lock is reentrant, sort
 * and indexOfValue can run while put or remove hold the write lock.
 */
package com.gallerex.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SortedCache<K,V> {
    /**
     * When null, sort keeps insertion order and lookups fall back to equals-based indexOf.
     */
    protected Comparator<? super V> comparator;
    protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    protected ArrayList<V> items = new ArrayList<V>();
    protected HashMap<K,V> index = new HashMap<K, V>();

    @Deprecated
    public void setComparator(Comparator<? super V> comparator) {
    }

    public UpdateState<V> put(K key, V value) {
        UpdateState<V> result = new UpdateState<V>();

        try {
            lock.writeLock().lock();

            V oldValue = index.get(key);

            if (oldValue == null) {
                items.add(value);
                sort();
                // binarySearch may land on a different value that the comparator ranks equal, so the
                // position is resolved by identity.
                int pos = positionOf(value);

                result.updateMode = AppDefine.UpdateMode.INSERT;
                result.progress = pos;
                result.data = value;
            } else {
                // Overwriting the old slot before sorting means the list never holds both the old
                // and the new value for one key.
                int oldPos = positionOf(oldValue);

                if (oldPos >= 0) {
                    items.set(oldPos, value);
                    sort();

                    int newPos = positionOf(value);

                    if (oldPos == newPos) {
                        result.updateMode = AppDefine.UpdateMode.UPDATE;
                        result.progress = oldPos;
                        result.data = value;
                    } else {
                        // The value moved, so progress is its new position and total its old one;
                        // replacing b in [a, b, c] with a value ranked after c gives progress 2
                        // and total 1.
                        result.updateMode = AppDefine.UpdateMode.REPLACE;
                        result.progress = newPos;
                        result.total = oldPos;
                        result.data = value;
                    }
                } else {
                    // The map held a value the list no longer contains, so the new value is
                    // appended rather than swapped in.
                    items.add(value);
                    sort();

                    result.updateMode = AppDefine.UpdateMode.INSERT;
                    result.progress = positionOf(value);
                    result.data = value;
                }
            }

            // If an earlier step throws, this step is skipped and the exception is only printed,
            // so the returned state may be left unfilled.
            index.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }

        return result;
    }

    public UpdateState<V> remove(K key) {
        UpdateState<V> result = new UpdateState<V>();

        try {
            lock.writeLock().lock();

            V oldValue = index.remove(key);
            if (oldValue != null) {
                int pos = positionOf(oldValue);

                // When the identity search fails, pos is -1, remove(Object) drops the first
                // element equal to oldValue, and progress is reported as -1.
                if (pos >= 0 && oldValue == items.get(pos)) {
                    items.remove(pos);
                } else {
                    items.remove(oldValue);
                }

                result.updateMode = AppDefine.UpdateMode.DELETE;
                result.progress = pos;
                result.data = oldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }

        return result;
    }

    public V getAt(int position) {
        try {
            lock.readLock().lock();

            if (position < 0 || position >= items.size())
                return null;

            return items.get(position);
        } finally {
            lock.readLock().unlock();
        }
    }

    public int size() {
        try {
            lock.readLock().lock();

            return items.size();
        } finally {
            lock.readLock().unlock();
        }
    }

    public void clear() {
        try {
            lock.writeLock().lock();

            items.clear();
            index.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public ArrayList<V> values() {
        try {
            lock.readLock().lock();

            // Returns a copy so callers can iterate without holding the lock.
            return new ArrayList<V>(items);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void sort() {
        try {
            lock.writeLock().lock();

            if (comparator != null) {
                // An exception from the comparator is swallowed, which may leave the list only
                // partly sorted.
                try {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    Collections.sort(items, comparator);
                } catch (Exception e) {
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean containsKey(K key) {
        try {
            lock.readLock().lock();

            return index.containsKey(key);
        } finally {
            lock.readLock().unlock();
        }
    }

    public V get(K key) {
        try {
            lock.readLock().lock();

            return index.get(key);
        } finally {
            lock.readLock().unlock();
        }
    }

    public int indexOf(K key) {
        try {
            lock.readLock().lock();

            // A missing key gives -1; with a comparator the raw binarySearch result is returned,
            // which may be the slot of a different value that ranks equal.
            int result = -1;
            V oldValue = index.get(key);

            if (oldValue != null) {
                result = indexOfValue(oldValue);
            }

            return result;
        } finally {
            lock.readLock().unlock();
        }
    }

    protected int indexOfValue(V value) {
        try {
            lock.readLock().lock();

            return comparator != null ? Collections.binarySearch(items, value, comparator) : items.indexOf(value);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Callers must already hold the lock. The method tries binarySearch first; if that slot holds
     * a different instance, it scans the whole list by identity and returns -1 when the value is
     * absent.
     */
    private int positionOf(V value) {
        int pos = indexOfValue(value);
        if (pos >= 0 && items.get(pos) == value)
            return pos;
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) == value)
                return i;
        return -1;
    }

    public K keyAt(int position) {
        try {
            lock.readLock().lock();

            if (position < 0 || position >= items.size())
                return null;

            V value = items.get(position);

            // Scans every map entry for this exact instance, so the cost grows with the cache size
            // and the result is null if no key maps to it.
            for (Map.Entry<K,V> entry : index.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }

            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    public Set<K> keySet() {
        try {
            // Takes the write lock, which also blocks readers while the key set is copied.
            lock.writeLock().lock();

            return new HashSet<K>(index.keySet());
        } finally {
            lock.writeLock().unlock();
        }
    }
}
