/*
 * Generic RecyclerView adapter that keeps a list of items plus an optional footer item placed
 * after them, and can switch from the live list to a separate filtered list. While filteredItems
 * is non-empty, item reads and writes go to it and no change notifications are sent. Otherwise
 * changes go to the synchronized items list, and each notifyItem* call is followed by setFooter so
 * the footer key moves back to the last position. Subclasses supply layouts, holders and binding
 * through the abstract hooks, and bindViewHolder wires the click handlers, handling the footer
 * position apart from data rows. beginFilter moves the live items into the filtered list, and
 * endFilter appends them back.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.log.Logger;
import com.quaneto.ui.util.inflate.InflaterHelper;
import com.quaneto.ui.util.inflate.ViewInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseItemAdapter<ITEM, VH extends CheckableViewHolder<ITEM>> extends
    RecyclerView.Adapter {

  protected final Logger logger = Logger.forObject(this);
  protected final Context context;
  private final ViewInflater inflater;
  private final HolderBinder<ITEM, CheckableViewHolder<ITEM>> holderBinder;
  private RecyclerView recyclerView;
  /**
   * Positions that isEnabled reports as disabled; bindViewHolder passes the result to
   * itemView.setEnabled for data rows.
   */
  private LinkedHashSet<Integer> disabledPositions;
  /**
   * Weak keys let holders the RecyclerView drops be garbage collected; the value is the holder's
   * view type, and findHolderByPosition scans the keys.
   */
  private final Map<VH, Integer> holderPositions;
  private List<ItemClickListener<ITEM>> clickListeners;
  private List<ItemLongClickListener<ITEM>> longClickListeners;
  /**
   * Footer-only listeners, used by the footer branch of bindViewHolder instead of the
   * clickListeners and longClickListeners lists.
   */
  private ItemClickListener<ITEM> itemClickListener;
  private ItemLongClickListener<ITEM> itemLongClickListener;
  private final List<ITEM> items;
  /**
   * Cap on the data count; the add, append and set methods silently drop items beyond it.
   */
  private int maxItems = Integer.MAX_VALUE;
  /**
   * Its emptiness is the mode switch: once it becomes empty, including through clearItems or
   * removeAt, every method goes back to items.
   */
  private final List<ITEM> filteredItems;
  private RecycleCallback recycleCallback;
  /**
   * The key is the footer's adapter position, or -1 when there is none; the value is the footer
   * item, or null when there is none.
   */
  private KeyValuePair<Integer, ITEM> footer = new KeyValuePair<>(-1, null);


  public BaseItemAdapter(Context context) {
    // Keeps the application context, so the adapter does not hold on to the context it was given.
    this.context = context.getApplicationContext();
    inflater = InflaterHelper.getInflater(context);
    // Rebinds a holder from its live adapter position, skipping -1. Inside a RecyclerViewWrapper
    // the real header count is subtracted, e.g. adapter position 5 with 2 headers binds data item
    // 3.
    holderBinder = new HolderBinder<ITEM, CheckableViewHolder<ITEM>>() {
      @Override
      public void bind(CheckableViewHolder<ITEM> holder) {
        if (holder.getAdapterPosition() != -1) {
          int p;
          if (recyclerView instanceof RecyclerViewWrapper) {
            p = holder.getAdapterPosition() - ((RecyclerViewWrapper) recyclerView).getRealHeaderCount();
          } else {
            p = holder.getAdapterPosition();
          }
          holder.bind(p, getItem(p));
        }
      }
    };
    disabledPositions = new LinkedHashSet<>();
    holderPositions = new WeakHashMap<>();
    clickListeners = new ArrayList<>();
    longClickListeners = new ArrayList<>();
    items = Collections.synchronizedList(new ArrayList<ITEM>());
    filteredItems = new ArrayList<>();
  }

  /**
   * Replaces the entry in the active list; only the unfiltered path calls notifyItemChanged. An
   * out-of-range position throws from List.set.
   */
  public final BaseItemAdapter setItem(final int position, final ITEM item) {
    if(filteredItems.isEmpty()){
      items.set(position, item);
      notifyItemChanged(position);
    }else{
      filteredItems.set(position, item);
    }
    return this;
  }

  /**
   * Checks against getDataCount, which excludes the footer, and throws IllegalArgumentException
   * naming the first bad position and the size.
   */
  void checkPositions(int... positions) {
    final int size = getDataCount();
    for (int position : positions) {
      if (position < 0 || position >= size) {
        throw new IllegalArgumentException("checked position " + position
            + "; size " + size);
      }
    }
  }

  /**
   * Runs from the data-row long-click handler in bindViewHolder, and passes the holder to
   * recycleCallback when one is set.
   */
  protected void onRecycleItem(VH holder, ITEM data, int position) {
    if (recycleCallback != null) {
      recycleCallback.a(holder);
    }
  }

  /**
   * True returns a new ArrayList copy of the active list; false returns a read-only view that
   * still shows later changes.
   */
  public final List<ITEM> getItems(boolean newArray) {
    ArrayList<ITEM> dataCopy = newArray ? new ArrayList<ITEM>(!filteredItems.isEmpty()?filteredItems:items)
        : null;
    if (newArray) {
      return dataCopy;
    }
    return Collections.unmodifiableList(!filteredItems.isEmpty()?filteredItems:items);
  }

  public int getDataCount() {
    return (!filteredItems.isEmpty()?filteredItems:items).size();
  }

  public BaseItemAdapter addItem(int location, final ITEM item) {
    if (getDataCount() < maxItems) {
      if(filteredItems.isEmpty()){
        items.add(location, item);
        notifyItemInserted(location);
        setFooter(footer.value);
      }else{
        filteredItems.add(location, item);
      }
    }
    return this;
  }

  public final BaseItemAdapter appendItem(final ITEM item) {
    if (getDataCount() < maxItems) {
      if(filteredItems.isEmpty()){
        items.add(item);
        notifyItemInserted(getDataCount() - 1);
        setFooter(footer.value);
      }else{
        filteredItems.add(item);
      }
    }
    return this;
  }

  /**
   * The caller's list must be modifiable: remove(null) takes out only the first null. Example:
   * maxItems 10, 7 present, 5 passed in, so subList(0, 3) keeps three.
   */
  public BaseItemAdapter addItems(int location, List<ITEM> items) {
    if (maxItems == getDataCount()) {
      return this;
    }
    items.remove(null);
    if (items.size() + getDataCount() > maxItems) {
      items = items.subList(0, maxItems - getDataCount());
    }
    if(filteredItems.isEmpty()){
      this.items.addAll(location, items);
      notifyItemRangeInserted(location, items.size());
      setFooter(footer.value);
    }else{
      filteredItems.addAll(location, items);
    }
    return this;
  }

  /**
   * Drops the first null from the caller's list, then keeps at most maxItems elements from its
   * start.
   */
  public final BaseItemAdapter setItems(List<ITEM> items) {
    items.remove(null);
    if(filteredItems.isEmpty()){
      this.items.clear();
      this.items.addAll(items.subList(0, maxItems > items.size() ? items.size() : maxItems));
      notifyDataSetChanged();
      setFooter(footer.value);
    }else{
      filteredItems.clear();
      filteredItems.addAll(items.subList(0, maxItems > items.size() ? items.size() : maxItems));
    }
    return this;
  }


  /**
   * Hook run on a footer click, before itemClickListener.
   */
  protected void onBindItem(final VH holder, final ITEM item) {

  }

  /**
   * Hook run on a footer long click, before itemLongClickListener.
   */
  protected void onFooterLongClick(final VH holder, final ITEM item) {

  }

  /**
   * Subclass binding for data rows, called last in bindViewHolder after both click handlers are
   * set.
   */
  protected abstract void bindItemAt(VH holder, ITEM item, int position);

  /**
   * Hook run on a data-row click, before the registered clickListeners.
   */
  protected void onBindItemAt(final VH holder, ITEM item, int position) {

  }


  protected abstract VH createHolder(final View view, final int viewType);

  /**
   * Used only when getItemLayout returns 0; the default returns null.
   */
  protected View createView(int viewType) {
    return null;
  }

  protected abstract int getItemLayout(int viewType);

  /**
   * The returned key becomes the view type; the footer position gets -2, and null falls back to
   * the default type.
   */
  protected KeyValuePair<Integer, Integer> getOverrideType(int position) {
    if (isFooterPosition(position)) {
      return new KeyValuePair<>(
          -2,
          1
      );
    }
    return null;
  }

  public VH createCheckableHolder(ViewGroup parent, int viewType) {
    // Stores the parent so holderBinder can read the wrapper's header count.
    recyclerView = (RecyclerView) parent;
    View view;
    if (getItemLayout(viewType) != 0) {
      view = inflater.createView2(getClass().getSimpleName(), getItemLayout(viewType), parent,
          false, null);
    } else {
      view = createView(viewType);
    }
    VH viewHolder = createHolder(view, viewType);
    holderPositions.put(
        viewHolder,
        viewType
    );
    viewHolder.attachAdapter(
        holderBinder
    );
    return viewHolder;
  }

  @Override
  public int getItemCount() {
    // Counts items and not filteredItems, plus one when a footer value is set.
    return items.size() + (footer.value != null ? 1 : 0);
  }


  @Override
  public final int getItemViewType(int position) {
    KeyValuePair<Integer, Integer> pair = getOverrideType(position);
    return pair != null ? pair.key : super.getItemViewType(position);
  }

  @Override
  public long getItemId(int position) {
    // Uses the position as the id, so an item's id changes when it moves.
    return position;
  }



  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createCheckableHolder(parent, viewType);
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((VH) holder, position);
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    onViewRecycled((VH) holder);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    onViewAttachedToWindow((VH) holder);
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    onViewDetachedFromWindow((VH) holder);
  }

  /**
   * Throws for any position outside the data range, so the footer position must not reach this;
   * bindViewHolder returns before calling it for the footer.
   */
  public boolean isEnabled(int position) {
    checkPositions(position);
    return !disabledPositions.contains(position);
  }

  public final void addItemClickListener(ItemClickListener<ITEM> listener) {
    clickListeners.add(listener);
  }

  public void onViewAttachedToWindow(VH holder) {
    super.onViewAttachedToWindow(holder);
  }

  public void onViewDetachedFromWindow(VH holder) {
    super.onViewDetachedFromWindow(holder);
  }

  public void onViewRecycled(VH holder) {
    super.onViewRecycled(holder);
    logger.debug("onViewRecycled");
  }

  /**
   * The footer path binds, sets the footer handlers, calls onBindHeader and returns, so it skips
   * isEnabled and bindItemAt. The handlers read holder.getItem and getItemPosition at click time,
   * so they follow any later rebinding.
   */
  public void bindViewHolder(final VH holder, final int position) {
    final ITEM item = getItem(position);
    holder.bind(position, item);
    if (isFooterPosition(position)) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          onBindItem(holder, holder.getItem());
          if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.getItem(), holder.getItemPosition());
          }
        }
      });
      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View view) {
          onFooterLongClick(holder, holder.getItem());
          if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(holder.getItem(), holder.getItemPosition());
          }
          return true;
        }
      });
      onBindHeader(holder,item,position);
      return;
    }
    holder.itemView.setEnabled(isEnabled(position));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBindItemAt(holder, holder.getItem(), holder.getItemPosition());
        Iterator<ItemClickListener<ITEM>> iterator = clickListeners.iterator();
        while (iterator.hasNext()) {
          ItemClickListener<ITEM> i = iterator.next();
          i.onItemClick(holder.getItem(), holder.getItemPosition());
        }
      }
    });
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        onRecycleItem(holder, holder.getItem(), holder.getItemPosition());
        Iterator<ItemLongClickListener<ITEM>> iterator = longClickListeners.iterator();
        while (iterator.hasNext()) {
          ItemLongClickListener<ITEM> i = iterator.next();
          i.onItemLongClick(holder.getItem(), holder.getItemPosition());
        }
        return true;
      }
    });
    bindItemAt(holder, item, position);
  }


  /**
   * Example: with 4 items and 3 appended, size is 4, so notifyItemRangeInserted(4, 3) covers
   * exactly the new rows.
   */
  public final BaseItemAdapter appendItems(List<ITEM> items) {
    if (maxItems == getDataCount()) {
      return this;
    }
    items.remove(null);
    if (items.size() + getDataCount() > maxItems) {
      items = items.subList(0, maxItems - getDataCount());
    }
    int size = getDataCount();
    if(filteredItems.isEmpty()){
      this.items.addAll(items);
      notifyItemRangeInserted(size, items.size());
      setFooter(footer.value);
    }else{
      filteredItems.addAll(items);
    }
    return this;
  }

  /**
   * Linear scan over the holders still reachable; only holders reporting isBound are matched.
   */
  protected final VH findHolderByPosition(int position) {
    for (VH v : holderPositions.keySet()) {
      if (v.isBound() && v.getItemPosition() == position) {
        return v;
      }
    }
    return null;
  }

  public final ITEM getItem(int position) {
    // Checked first because the footer key lies past the end of the data list.
    if (isFooterPosition(position)) {
      return footer.value;
    }
    return (filteredItems.isEmpty()?items:filteredItems).get(position);
  }

  /**
   * Returns early when the footer value is unchanged and already last, or both are null. Adding a
   * footer: the key is getItemCount() read while the value is still null, e.g. 3 items gives key
   * 3. Replacing one recomputes the key as the last position, e.g. 4 items and key 3 becomes key
   * 4. Removing one resets to -1 first, so getItemCount() then equals the old footer index passed
   * to notifyItemRemoved.
   */
  public void setFooter(ITEM footer) {
    if (this.footer.value == footer &&
        (this.footer.value == null || this.footer.key == getItemCount() - 1)) {
      return;
    }
    if (this.footer.value == null) {
      this.footer = new KeyValuePair<>(getItemCount(), footer);
      notifyItemInserted(getItemCount() - 1);
    } else if (footer != null) {
      int oldKey = this.footer.key;
      this.footer = new KeyValuePair<>(getItemCount() - 1, footer);
      if (oldKey == -1 || oldKey == this.footer.key) {
        notifyItemChanged(this.footer.key);
      } else {
        notifyItemChanged(this.footer.key);
      }
    } else {
      this.footer = new KeyValuePair<>(-1, null);
      notifyItemRemoved(getItemCount());
    }
  }

  public boolean isEmpty2() {
    // True only when both lists are empty.
    return items.isEmpty() && filteredItems.isEmpty();
  }

  public void removeItem(ITEM item) {
    // indexOf uses equals. For an absent item the index is -1: the unfiltered path throws
    // IllegalArgumentException and the filtered path throws IndexOutOfBoundsException.
    removeAt((filteredItems.isEmpty()?items:filteredItems).indexOf(item));
  }

  /**
   * The unfiltered path clears and notifies, then setFooter moves the footer to position 0. The
   * filtered path only clears, which ends filter mode.
   */
  public void clearItems() {
    if(filteredItems.isEmpty()){
      int size = getDataCount();
      items.clear();
      notifyItemRangeRemoved(0, size);
      notifyDataSetChanged();
      setFooter(footer.value);
    }else{
      filteredItems.clear();
    }
  }

  //过滤
  public final void beginFilter(){
    // Does nothing when both lists are empty. clearItems must run while filteredItems is still
    // empty, so it takes the notifying branch before the copy moves over.
    if(!isEmpty2()){
      List<ITEM> filtered = new ArrayList<>(items);
      clearItems();
      filteredItems.addAll(filtered);
    }
  }

  public final void endFilter(){
    // Clears the filtered list first so appendItems takes the unfiltered branch and notifies;
    // maxItems still limits how many come back.
    if(!filteredItems.isEmpty()){
      List<ITEM> restored = new ArrayList<>(filteredItems);
      filteredItems.clear();
      appendItems(restored);
    }
  }

  public boolean isFooterPosition(int position) {
    // With no footer the key is -1, which no valid position matches.
    return position == footer.key;
  }

  public void removeAt(int position) {
    if(filteredItems.isEmpty()){
      checkPositions(position);
      items.remove(position);
      notifyItemRemoved(position);
      setFooter(footer.value);
    }else{
      filteredItems.remove(position);
    }
  }

  public final int indexOfItem(ITEM item){
    // Compares references, so the footer item maps to the slot just after the data. A null
    // argument while there is no footer also returns getDataCount().
    if(item == footer.value){
      return getDataCount();
    }
    return (filteredItems.isEmpty()?items:filteredItems).indexOf(item);
  }

  /**
   * Hook called only on the footer path of bindViewHolder, after the footer handlers are set.
   */
  protected void onBindHeader(VH holder, ITEM item, int position){}
}
