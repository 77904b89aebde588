/*
 * Holder callback called from BaseItemAdapter.onRecycleItem; method a has an empty body.
 */
package com.quaneto.ui.custom.recycler;

import android.support.v7.widget.RecyclerView;

final class RecycleCallback {
    void a(RecyclerView.ViewHolder holder) {
    }
}
