package com.quaneto.ui.custom.recycler;

/**
 * Adds nothing; the adapter passes holders to it from onRecycleItem.
 */
final class RecycleCallback extends android.support.v7.widget.a.a {
}
