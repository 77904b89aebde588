/*
 * Wraps one class, and optionally an instance, for reflective calls. Either constructor fixes the
 * target class, but only the instance constructor sets a target, which invoke requires;
 * invokeStatic calls with no receiver. Both invoke paths split the typed arguments into a type
 * array and a value array and look up the method through findMethod.
 */
package com.quaneto.tools.reflect;

import com.quaneto.tools.data.KeyValuePair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Reflector {

    private static final Class<?>[] EMPTY_TYPES = {};
    private final String className;
    private Object target;
    private final ClassLoader classLoader;
    private Class<?> targetClass;

    public Reflector(Object target) { // 一般用于实例反射
        this.target = target;
        this.targetClass = target.getClass();
        this.className = targetClass.getCanonicalName();
        this.classLoader = targetClass.getClassLoader();
    }

    public Reflector(String className) {
        this(className, Thread.currentThread().getContextClassLoader());
    }

    /**
     * If loading fails, an IllegalArgumentException carrying the cause is thrown.
     */
    public Reflector(String className, ClassLoader classLoader) {
        this.className = className;
        this.classLoader = classLoader;
        try
        {
            // Passing true runs the class's static initializers during loading.
            targetClass = Class.forName(this.className, true, this.classLoader);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot load class: " + this.className, e);
        }

    }

    private Method findMethod(String name, Class<?>... parameterTypes)
    {
        // 自身及父类中方法查找
        Method method = null;
        // Walks from the class up through its superclasses over declared methods of any
        // visibility, opening the found one with setAccessible; types must match exactly, so
        // Object.class finds m(Object) but not m(String).
        Class<?> find = targetClass;
        while (find != null)
        {
            try
            {
                method = find.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible())
                    method.setAccessible(true);
                break;
            } catch (NoSuchMethodException e) {
                find = find.getSuperclass();
            }
        }

        if (method != null)
            return method;

        // 接口中方法查找
        for (Class<?> clazz : targetClass.getInterfaces()) {
            try {
                method = clazz.getMethod(name, parameterTypes);
                break;
            } catch (NoSuchMethodException e) {
                continue;
            }
        }
        return method;
    }

    private void checkTarget()
    {
        // Only the instance constructor sets target, so a Reflector built from a class name always
        // fails here.
        if (target == null)
            throw new IllegalStateException("please call newInstance() first.");
    }

    @SafeVarargs
    public final <T> T invoke(String name, KeyValuePair<Class<?>, Object>... parameters)
            throws IllegalAccessException, InvocationTargetException
    {
        checkTarget();
        KeyValuePair<List<Class<?>>, List<Object>> pair = KeyValuePair.slip(parameters);
        return (T) findMethod(name, pair.key.toArray(new Class[parameters.length])).invoke(target, pair.value.toArray());
    }

    @SafeVarargs
    public final <T> T invokeStatic(String name, KeyValuePair<Class<?>, Object>... parameters)
            throws IllegalAccessException, InvocationTargetException
    {
        KeyValuePair<List<Class<?>>, List<Object>> pair = KeyValuePair.slip(parameters);
        // The result is cast to whatever type the caller assigns it to, e.g. boolean in
        // LeakCanaryBridge; a mismatch fails at the call site with ClassCastException.
        return (T) findMethod(name, pair.key.toArray(new Class[parameters.length])).invoke(null, pair.value.toArray());
    }
}
