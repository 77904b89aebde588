/*
 * Five named network connectivity states, declared as plain constants with no data.
 */
package com.quaneto.tools;

public enum  NetworkState {
    NONE, UNAVAILABLE, WIFI, ISP, TERRIBLE
}
