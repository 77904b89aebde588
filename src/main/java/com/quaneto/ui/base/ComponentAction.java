package com.quaneto.ui.base;

/**
 * 组件方法
 */
public interface ComponentAction<Component extends UiHost> {
    /**
     * 执行
     */
    void onExecute(Component component);
}
