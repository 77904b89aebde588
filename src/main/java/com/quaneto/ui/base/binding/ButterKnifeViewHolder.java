/*
 * Binds a recycler view holder's ButterKnife fields to its item view in the constructor, right
 * after the base holder is built.
 */
package com.quaneto.ui.base.binding;

import android.view.View;

import butterknife.ButterKnife;

import com.quaneto.ui.custom.recycler.CheckableViewHolder;

public abstract class ButterKnifeViewHolder<ITEM> extends CheckableViewHolder<ITEM> {
    public ButterKnifeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
