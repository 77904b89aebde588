/*
 * States of drag and refresh containers, from idle through refreshing and loading.
 */
package com.quaneto.ui.custom.draglib;

public enum State {
    Idle, Reset, Drop, Ready, Dragging, PreRefresh, Refreshing, Loading
}
