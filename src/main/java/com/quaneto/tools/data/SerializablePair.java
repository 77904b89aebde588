/*
 * Key/value pair whose two parts are both Serializable, with helpers that turn several pairs into
 * a map or into two parallel lists.
 */
package com.quaneto.tools.data;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class SerializablePair<Key extends Serializable, Value extends Serializable> extends KeyValuePair<Key, Value> {

    private static final long serialVersionUID = 6568687317562779553L;

    public SerializablePair(Key key, Value value) {
        super(key, value);
    }

    @SafeVarargs
    public static <Key extends Serializable, Value extends Serializable> Map<Key, Value> convert2Map(SerializablePair<Key, Value>... kvs) {
        // Pairs are put in argument order, so a repeated key keeps the last value.
        Map<Key, Value> map = new ArrayMap<>();
        for (SerializablePair<Key, Value> kv : kvs) {
            map.put(kv.key, kv.value);
        }
        return map;
    }

    /**
     * Splits the pairs into key and value lists of equal length, where index i of each list comes
     * from the i-th pair; no pairs gives two empty lists.
     */
    public static <Key extends Serializable, Value extends Serializable> SerializablePair<ArrayList<Key>, ArrayList<Value>> slip(SerializablePair<Key, Value>... kvs) {
        ArrayList<Key> keys = new ArrayList<>(kvs.length);
        ArrayList<Value> values = new ArrayList<>(kvs.length);
        for (SerializablePair<Key, Value> kv : kvs) {
            keys.add(kv.key);
            values.add(kv.value);
        }
        return new SerializablePair<>(keys, values);
    }
}
