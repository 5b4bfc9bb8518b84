/*
 * Tracks one integer per string key and keeps the distinct values in an array, which is rebuilt
 * after every put; putting -1 removes the key instead.
 */
package ru.valdabex.avatars.pony.render;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps string keys to integer values and keeps the distinct values as an array.
 */
public class ValueIndex {
    Integer[] values = new Integer[0];
    HashMap indexByKey = new HashMap<String, Integer>();

    private synchronized void rebuildValues() {
        HashSet set = new HashSet<Integer>();
        set.addAll(indexByKey.values());
        values = (Integer[]) set.toArray(new Integer[set.size()]);
    }

    public synchronized int size() {
        return values.length;
    }

    public synchronized int get(int i) {
        // An index past the end gives -1, and the order follows the hash set, so it is not
        // guaranteed to be sorted.
        return values.length > i ? values[i] : -1;
    }

    public synchronized void put(String key, int i) {
        if (i != -1) {
            indexByKey.put(key, i);
        } else {
            indexByKey.remove(key);
        }
        rebuildValues();
    }
}
