/*
 * Receives a clicked data item together with its data position.
 */
package com.quaneto.ui.custom.recycler;

public interface ItemClickListener<ITEM> {
  void onItemClick(ITEM data, int position);

}
