/*
 * Runnable that is also Serializable, so a task can travel inside serialized data.
 */
package com.quaneto.tools.data;

import java.io.Serializable;

public interface SerializableRunnable extends Serializable, Runnable {
}
