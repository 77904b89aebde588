/*
 * Holds three maps from host class to a countdown counter and an action. The register methods fill
 * them, and dispatch (primary and secondary) or dispatchTertiary drain them. Each resolve call
 * first ages its map. It then returns the action for the host's class while that entry's counter
 * is still positive, and removes the entry otherwise. Counters are mutable ValueBox instances
 * updated in place, and no method synchronizes access to the plain HashMaps.
 */
package com.quaneto.ui.base;

import com.quaneto.tools.data.KeyValuePair;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件注册表
 */
final class ComponentRegistry {
    /**
     * 主要
     */
    private final Map<Class<? extends UiHost>, KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>>> primaryHandlers = new HashMap<>();
    /**
     * 次要
     */
    private final Map<Class<? extends UiHost>, KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>>> secondaryHandlers = new HashMap<>();
    /**
     * 第三
     */
    private final Map<Class<? extends UiHost>, KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>>> tertiaryHandlers = new HashMap<>();

    /**
     * 解决
     */
    private ComponentAction resolvePrimary(Class<? extends UiHost> target) {
        // Every entry for a different class loses 1, and the target's own counter is untouched.
        // Example: A registered with priority 2, followed by resolves for hosts B and C, leaves A
        // at 0, so A's next resolve removes it and returns null.
        for (Class<? extends UiHost> key : primaryHandlers.keySet()) {
            if (!key.equals(target)) {
                KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>> pair = primaryHandlers.get(key);
                pair.key.setValue(pair.key.getValue() - 1);
            }
        }
        KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>> pair = primaryHandlers.get(target);
        if (pair != null) {
            // Entries whose counter reaches 0 or below stay in the map until their own class is
            // resolved or removed.
            if (pair.key.getValue() > 0) {
                return pair.value;
            } else {
                removePrimary(target);
            }
        }
        return null;
    }

    /**
     * 解决
     */
    private ComponentAction resolveSecondary(Class<? extends UiHost> target) {
        for (Class<? extends UiHost> key : secondaryHandlers.keySet()) {
            if (!key.equals(target)) {
                KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>> pair = secondaryHandlers.get(key);
                pair.key.setValue(pair.key.getValue() - 1);
            }
        }
        KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>> pair = secondaryHandlers.get(target);
        if (pair != null) {
            if (pair.key.getValue() > 0) {
                return pair.value;
            } else {
                removeSecondary(target);
            }
        }
        return null;
    }

    /**
     * 解决
     */
    private ComponentAction resolveTertiary(Class<? extends UiHost> target) {
        for (Class<? extends UiHost> key : tertiaryHandlers.keySet()) {
            if (!key.equals(target)) {
                KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>> pair = tertiaryHandlers.get(key);
                pair.key.setValue(pair.key.getValue() - 1);
            }
        }
        KeyValuePair<com.quaneto.tools.data.ValueBox<Integer>, ComponentAction<? extends UiHost>> pair = tertiaryHandlers.get(target);
        if (pair != null) {
            if (pair.key.getValue() > 0) {
                return pair.value;
            } else {
                removeTertiary(target);
            }
        }
        return null;
    }

    /**
     * 清除短暂
     * @return int
     */
    int clearTransient() {
        // Primary entries survive; the count returned is the number of secondary plus tertiary
        // entries dropped, for example 2 + 1 = 3.
        int total = secondaryHandlers.size() + tertiaryHandlers.size();
        secondaryHandlers.clear();
        tertiaryHandlers.clear();
        return total;
    }

    /**
     * 删除次要
     */
    void removeSecondary(Class<? extends UiHost> cls) {
        secondaryHandlers.remove(cls);
    }

    /**
     * 注册主要
     */
    <Component extends UiHost> void registerPrimary(Class<Component> cls, ComponentAction<Component> componentAction, int priority) {
        // Registering a class again replaces its entry and restarts its counter at the new
        // priority.
        primaryHandlers.put(cls, new KeyValuePair<>(com.quaneto.tools.data.ValueBox.of(priority), componentAction));
    }

    /**
     * 分派
     * @param componentHost 组件主机
     * @param removePrimary 执行后删除次要
     * @return boolean
     */
    boolean dispatch(UiHost componentHost, boolean removePrimary) {
        // A live primary action runs first and is always removed afterwards, so it fires at most
        // once; it does not affect the return value.
        ComponentAction action = resolvePrimary(componentHost.getClass());
        if (action != null) {
            action.onExecute(componentHost);
            removePrimary(componentHost.getClass());
        }

        // Only the secondary lookup decides the result: true when a secondary action ran, and that
        // entry is removed only when the flag is set.
        action = resolveSecondary(componentHost.getClass());
        if (action != null) {
            action.onExecute(componentHost);
            if (removePrimary) {
                removeSecondary(componentHost.getClass());
            }
            return true;
        }

        return false;
    }

    /**
     * 删除第三
     */
    void removeTertiary(Class<? extends UiHost> cls) {
        tertiaryHandlers.remove(cls);
    }

    /**
     * 注册次要
     */
    <Component extends UiHost> void registerSecondary(Class<Component> cls, ComponentAction<Component> componentAction, int priority) {
        secondaryHandlers.put(cls, new KeyValuePair<>(com.quaneto.tools.data.ValueBox.of(priority), componentAction));
    }

    /**
     * 分派第三
     * @param componentHost 组件主机
     * @param removePrimary 执行后删除第三
     * @return boolean
     */
    boolean dispatchTertiary(UiHost componentHost, boolean removePrimary) {
        // The same countdown lookup on the tertiary map alone; the flag decides whether the entry
        // is removed after it runs.
        ComponentAction action = resolveTertiary(componentHost.getClass());
        if (action != null) {
            action.onExecute(componentHost);
            if (removePrimary) {
                removeTertiary(componentHost.getClass());
            }
            return true;
        }
        return false;
    }

    /**
     * 删除主要
     */
    void removePrimary(Class<? extends UiHost> cls) {
        primaryHandlers.remove(cls);
    }
}
