/*
 * Serializable key/value store that keeps a HashMap as its serialized state and mirrors it in a
 * transient Bundle used for reads. Each put and remove changes both in step. checkWrapper rebuilds
 * the Bundle from the map whenever the Bundle is missing or its size differs, as after
 * deserialization, when the transient field is not restored.
 */
package com.quaneto.tools.data;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerialParams implements Serializable {

    private static final long serialVersionUID = 988111753509628019L;
    private HashMap<String, Serializable> params = new HashMap<>();
    private transient Bundle wrapper = new Bundle();

    {
        checkWrapper();
    }

    public SerialParams() {
    }

    public SerialParams(Map<String, Serializable> params) {
        this.params.putAll(params);
        checkWrapper();
    }

    /**
     * Copies every map entry into the Bundle only when the counts differ; equal counts are taken
     * to mean the two already match.
     */
    private void checkWrapper() {
        if (params == null) params = new HashMap<>();
        if (wrapper == null) wrapper = new Bundle();
        if (params.size() != wrapper.size()) {
            for (Map.Entry<String, Serializable> parma : params.entrySet()) {
                wrapper.putSerializable(parma.getKey(), parma.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Serializable> getParams() {
        // HashMap.clone is shallow, so callers get a new map that holds the same value objects.
        return (Map<String, Serializable>) params.clone();
    }


    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getSerializable(String key) {
        checkWrapper();
        if (wrapper.containsKey(key)) {
            return (T) wrapper.getSerializable(key);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getSerializable(String key, T def) {
        checkWrapper();
        // A key stored with a null value returns null here, not def.
        if (wrapper.containsKey(key)) {
            return (T) wrapper.getSerializable(key);
        }
        return def;
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getSerializable(String key, Class<T> clazz, T def) {
        checkWrapper();
        if (wrapper.containsKey(key)) {
            return (T) wrapper.getSerializable(key);
        }
        return def;
    }

    public Serializable put(String key, Serializable v) {
        checkWrapper();
        Serializable ret = params.put(key, v);
        wrapper.putSerializable(key, v);
        return ret;
    }

    public void putAll(Bundle bundle) {
        for (String key : bundle.keySet()) {
            put(key, bundle.getSerializable(key));
        }
    }
    public void putAll(Map<String, Serializable> bundle) {
        for (String key : bundle.keySet()) {
            put(key, bundle.get(key));
        }
    }


    /**
     * Removes only the first matching entry found; when several keys hold equal values, HashMap
     * order decides which one goes. Returning right after the removal avoids changing the map
     * while its key set is still being iterated.
     */
    public Serializable remove(Serializable value) {
        Serializable temp = null;
        for (String k : params.keySet()) {
            temp = params.get(k);
            if (temp == value || (temp != null && temp.equals(value))) {
                return remove(k);
            }
        }
        return null;
    }

    public Serializable remove(String key) {
        checkWrapper();
        Serializable temp = params.remove(key);
        wrapper.remove(key);
        return temp;
    }
}
