/*
 * Maps each key to an ArrayList of distinct values inside a ConcurrentHashMap. put creates the
 * list on first use and skips a value the list already contains by equals. Because
 * ConcurrentHashMap rejects null keys, get, put and containsKey throw NullPointerException on a
 * null key.
 */
package com.renvivex.clvlib.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类似 key~List 映射的MAp
 *
 * <p> 同一 key 下不重复添加相同的 value
 *
 * @param <K> 代表Key
 * @param <V> 代表 List 中的元素
 *
 */
public class MultiValueMap<K, V> {

    private Map<K, List<V>> map;

    public MultiValueMap() {
        this(0);
    }

    public MultiValueMap(int i) {
        map = new ConcurrentHashMap<>(i);
    }

    public List<V> get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }

        if (!containsEntry(key, value)) {
            values.add(value);
        }
    }

    /**
     * 从所有 key 的列表中移除该 value
     *
     * @param value 要移除的 value
     * @return 有任一非空列表不含该 value 时返回 false
     */
    public boolean removeValue(V value) {
        // Starts true, so an empty map returns true, and each list loses at most one equal
        // element. Example: with a:[x] and b:[y], removeValue(x) removes x from a but returns
        // false because b lacked it.
        boolean results = true;
        Set<Map.Entry<K, List<V>>> entries = map.entrySet();
        for (Map.Entry<K, List<V>> entry : entries) {
            List<V> v = entry.getValue();
            if (v != null) {
                if (!v.remove(value)) {
                    results = false;
                }
            }
        }
        return results;
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public boolean containsEntry(K key, V value) {
        List<V> list = map.get(key);
        if (null != list) {
            return list.contains(value);
        }
        return false;
    }

}
