/*
 * Called with an item, its position and its checked flag.
 */
package com.quaneto.ui.custom.recycler;

public interface SelectionListener<ITEM> {
  void onSelectionChanged(ITEM item, int position, boolean checked);
}
