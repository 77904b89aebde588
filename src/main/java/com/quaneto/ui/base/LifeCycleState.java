/*
 * Names six activity lifecycle stages, declared from Create to Destroy.
 */
package com.quaneto.ui.base;

/**
 * 生命周期状态
 */
enum LifeCycleState {
    Create,
    Start,
    Resume,
    Pause,
    Stop,
    Destroy,
}
