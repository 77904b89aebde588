/*
 * Receives a long-pressed data item together with its data position.
 */
package com.quaneto.ui.custom.recycler;

public interface ItemLongClickListener<ITEM> {

  void onItemLongClick(ITEM data, int position);
}
