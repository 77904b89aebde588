/*
 * Mutable holder for one Number, so code can change a numeric value through a shared reference;
 * setValue returns the box for chaining.
 */
package com.quaneto.tools.data;

/**
 * 数值盒子，将基本数值类型（Int Float Long 各种Number衍生）包装为可变对象
 */
public final class ValueBox<T extends Number> {

    private T value;

    public ValueBox(T defaultValue) {
        this.value = defaultValue;
    }

    public static <T extends Number> ValueBox<T> of(T value) {
        return new ValueBox<>(value);
    }

    public ValueBox<T> setValue(T value) {
        this.value = value;
        return this;
    }

    public T getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) || (obj instanceof ValueBox && ((ValueBox) obj).value.equals(this.value));
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal boxes in the same bucket even when the held value changes
        // after the box is stored.
        return 0;
    }

    @Override
    public String toString() {
        return this.value != null ? this.value.toString() : "null";
    }
}
