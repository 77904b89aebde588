/*
 * Returns whether an item, with its new position and checked flag, is accepted.
 */
package com.quaneto.ui.custom.recycler;

public interface SelectionFilter<ITEM> {
  boolean accept(ITEM item, int newPosition, boolean checked);
}
