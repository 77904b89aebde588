/*
 * Common base of the model classes; it adds only Serializable and a fixed version id.
 */
package com.jalrodex.kdz.model;

import java.io.Serializable;

public abstract class ModelBase<T> implements Serializable{
    private static final long serialVersionUID = -1L;
}
