package com.quaneto.ui.custom.player;

/**
 * @Description: video caching state
 *
 */
public enum CacheState {
    /**
     * Declaration order fixes each constant's ordinal; reordering changes ordinal().
     */
    CACHE_IDLE,
    CACHE_START,
    CACHE_CACHING,
    CACHE_ERROR,
    CACHE_COMPLETE
}
