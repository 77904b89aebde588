/*
 * Lets a holder ask its adapter to rebind it at its current position.
 */
package com.quaneto.ui.custom.recycler;

interface HolderBinder<ITEM, HOLDER extends CheckableViewHolder<ITEM>> {
  void bind(HOLDER holder);
}
