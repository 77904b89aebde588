/*
 * Class-to-value KeyValuePair whose hashCode returns 0 for every instance, so all instances share
 * one hash.
 */
package com.quaneto.tools.data.bridge;

import com.quaneto.tools.data.KeyValuePair;

class BridgePair extends KeyValuePair<Class<? extends Object>, Object> {

    BridgePair(Class<? extends Object> cls, Object value) {
        super(cls, value);
    }

    @Override
    public int hashCode() {
        return 0;
    }

}
