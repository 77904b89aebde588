package com.quaneto.tools.data;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 键值对
 * <p>
 * Key-value pair. Both fields are final, but the objects they point to may be mutable.
 */
public class KeyValuePair<Key, Value> implements Serializable {

    private static final long serialVersionUID = 3874916524081637283L;

    public final Key key;
    public final Value value;

    public KeyValuePair(Key key, Value value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A later pair with the same key replaces an earlier one.
     */
    @SafeVarargs
    public static <Key, Value> Map<Key, Value> convert2Map(KeyValuePair<Key, Value>... kvs) {
        Map<Key, Value> map = new ArrayMap<>();
        for (KeyValuePair<Key, Value> kv : kvs) {
            map.put(kv.key, kv.value);
        }
        return map;
    }

    /**
     * Splits the pairs into two lists in the same order, so index i of keys belongs with index i
     * of values.
     */
    @SafeVarargs
    public static <Key, Value> KeyValuePair<List<Key>, List<Value>> slip(KeyValuePair<Key, Value>... kvs) {
        List<Key> keys = new ArrayList<>(kvs.length);
        List<Value> values = new ArrayList<>(kvs.length);
        for (KeyValuePair<Key, Value> kv : kvs) {
            keys.add(kv.key);
            values.add(kv.value);
        }
        return new KeyValuePair<>(keys, values);
    }

    /**
     * Pairs keys and values by index; the shorter list sets the length.
     */
    public static <Key, Value> List<KeyValuePair<Key, Value>> wrapper2List(List<Key> keys, List<Value> values) {
        int size = Math.min(keys.size(), values.size());
        List<KeyValuePair<Key, Value>> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new KeyValuePair<>(keys.get(i), values.get(i)));
        }
        return list;
    }
}
