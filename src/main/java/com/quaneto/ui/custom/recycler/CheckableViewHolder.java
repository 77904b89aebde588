/*
 * Holds the item and adapter position last passed to bind. Each getter first passes this holder to
 * the attached binder, so attachAdapter must run before either getter is called.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CheckableViewHolder<ITEM> extends RecyclerView.ViewHolder {

    private HolderBinder<ITEM, CheckableViewHolder<ITEM>> adapter;
    protected final Context appContext;
    private ITEM item;
    private int position;

    public CheckableViewHolder(View itemView) {
        super(itemView);
        appContext = itemView.getContext().getApplicationContext();
    }

    public int getItemPosition() {
        adapter.bind(this);
        return position;
    }

    public ITEM getItem() {
        adapter.bind(this);
        return item;
    }

    /**
     * RecyclerView reports -1, its NO_POSITION value, when the holder is not tied to an adapter
     * position.
     */
    public boolean isBound(){
        return getAdapterPosition() != -1;
    }

    /*package*/ void bind(final int position, final ITEM item){
        this.item = item;
        this.position = position;
    }

    /*package*/ void attachAdapter(HolderBinder<ITEM, CheckableViewHolder<ITEM>> adapter){
        this.adapter = adapter;
    }

}
