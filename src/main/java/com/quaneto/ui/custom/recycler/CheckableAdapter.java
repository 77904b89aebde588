/*
 * Keeps a set of checked item positions alongside the adapter's items and tells listeners when a
 * position is checked or unchecked. Every check change goes through updateCheck. It applies the
 * check mode, the cap and the selection filter, then calls this adapter's own onSelectionChanged
 * and then each registered observer. The insert and remove overrides shift the stored positions so
 * they keep pointing at the same items. Positions keep their check order, which Single mode uses
 * to drop the oldest check.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;

import com.quaneto.tools.data.ValueBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class CheckableAdapter<ITEM, VH extends CheckableViewHolder<ITEM>> extends BaseItemAdapter<ITEM, VH> implements SelectionFilter<ITEM>, SelectionListener<ITEM> {

    private final List<SelectionListener<ITEM>> observers;
    /**
     * Checked positions in the order they were checked; the boxes are changed in place when items
     * are inserted or removed before them.
     */
    private final LinkedHashSet<ValueBox<Integer>> checkedPositions;
    private CheckMode checkMode;
    private SelectionFilter<ITEM> interceptor;
    private int maxCount;

    public  CheckableAdapter(Context context) {
        super(context);
        checkMode = CheckMode.Multiple;
        maxCount = checkMode.getMaxCount();
        checkedPositions = new LinkedHashSet<ValueBox<Integer>>();
        observers = new ArrayList<SelectionListener<ITEM>>();
    }

    /**
     * Returns 1 when the position really changed state. It returns 0 when the position was already
     * in that state, the cap was reached, the filter refused or the uncheck was blocked. With
     * force false, Single mode refuses unchecking, so only uncheckAll can clear its one check.
     */
    private int updateCheck(int position, boolean toCheck, boolean force){
        final ValueBox<Integer> target = ValueBox.of(position);
        checkPositions(position);
        final ITEM value = getItem(position);

        int result = 0;
        do {
            if(toCheck){
                if (CheckMode.Single != checkMode) {
                    // multiple selection
                    if (getCheckedCount() >= maxCount) {
                        // reach max selected count
                        break;
                    }
                }

                // multiple or single selection
                if ((result = checkedPositions.contains(target) ? 0 : 1) > 0){
                    // accept new value
                    if(interceptor != null ? !interceptor.accept(value, position, true) : !accept(value, position, true)){
                        // The filter said no, so result falls back to 0 and nothing is added or
                        // reported.
                        result--;
                    }
                    if(result > 0){
                        checkedPositions.add(target);
                    }
                    // Single mode example: with {3} checked, checking 5 first gives {3, 5}. The
                    // oldest entry, 3, is then removed, so listeners hear 3 unchecked before they
                    // hear 5 checked below.
                    if(CheckMode.Single == checkMode) {
                        // deal only one value from origin selection in single mode
                        if(getCheckedCount() > 1) {
                            final int key = getCheckedPositions().get(0);
                            if (checkedPositions.remove(ValueBox.of(key))) {
                                CheckableAdapter.this.onSelectionChanged(getItem(key), key, false);
                                for(final SelectionListener<ITEM> listener : observers){
                                    listener.onSelectionChanged(getItem(key), key, false);
                                }
                            }
                        }
                    }
                }
            } else {
                if(!force && CheckMode.Single == checkMode){
                    break;
                }
                // The position counts as changed only when it is found checked and the filter lets
                // it leave the set.
                if((result = checkedPositions.contains(target) ? 1 : 0) > 0) {
                    // Unlike the check branch, the filter's answer is not negated here: true lets
                    // the position leave the set.
                    if(interceptor != null ? interceptor.accept(value, position, false) : accept(value, position, false)){
                        checkedPositions.remove(target);
                    } else {
                        result--;
                    }
                }
            }
        } while (false);

        // The adapter's own hook runs before the observers, which run in the order they were
        // added.
        if(result > 0) {
            CheckableAdapter.this.onSelectionChanged(value, position, toCheck);
            for(final SelectionListener<ITEM> listener : observers){
                listener.onSelectionChanged(value, position, toCheck);
            }
        }
        return result;
    }

    public final int checkPosition(int position){
        return setChecked(position, true);
    }

    public final int setChecked(int position, boolean isChecked) {
        return updateCheck(position, isChecked, false);
    }

    public final boolean isChecked(int position) {
        return checkedPositions.contains(ValueBox.of(position));
    }

    protected void onItemCheckBound(VH holder, ITEM item, int position, boolean isChecked){}

    /**
     * Default filter, used when no interceptor is set: it logs and returns false, which refuses
     * every check and every uncheck until a subclass overrides it.
     */
    @Override
    public boolean accept(ITEM value, int position, boolean toCheck) {
        logger.debug("onItemCheckChange---> position: " + position + "; checked: " + toCheck);
        return false;
    }

    /**
     * Redraws the row, then hands the holder found at that position to onItemCheckBound together
     * with the new state.
     */
    @Override
    public void onSelectionChanged(ITEM value, int position, boolean isChecked) {
        logger.debug("onItemCheckChanged---> position: " + position + "; checked: " + isChecked);
        notifyItemChanged(position);
        final VH holder = findHolderByPosition(position);
        onItemCheckBound(holder, value, position, isChecked);
    }

    @Override
    public final BaseItemAdapter addItem(int position, ITEM data) {
        final int originItemCount = getDataCount();
        super.addItem(position, data);

        // Shifts only when the base class really grew; for example, checks {2, 5} with an item
        // inserted at 3 become {2, 6}.
        if((getDataCount() > originItemCount) && !checkedPositions.isEmpty()){
            for(ValueBox<Integer> origin : checkedPositions){
                if(origin.getValue() >= position){
                    origin.setValue(origin.getValue() + 1);
                }
            }
        }
        return this;
    }

    @Override
    public final BaseItemAdapter addItems(int position, List<ITEM> data) {
        final int oldCount = getDataCount();
        super.addItems(position, data);

        // Positions at or after the insert point move by the number of items actually added:
        // inserting 3 items at 1 turns checks {0, 4} into {0, 7}.
        final int delta = getDataCount() - oldCount;
        if(delta > 0 && !checkedPositions.isEmpty()){
            for(ValueBox<Integer> origin : checkedPositions){
                if(origin.getValue() >= position){
                    origin.setValue(origin.getValue() + delta);
                }
            }
        }
        return this;
    }

    @Override
    protected void bindItemAt(VH holder, ITEM data, int position) {}

    @Override
    public final void removeAt(int removePos) {
        // The removed position is dropped first and only later ones shift down, so checks {2, 5}
        // with 2 removed become {4}.
        if(!checkedPositions.isEmpty()){
            checkedPositions.remove(ValueBox.of(removePos));
            for(ValueBox<Integer> origin : checkedPositions){
                if(origin.getValue() > removePos){
                    origin.setValue(origin.getValue() - 1);
                }
            }
        }
        super.removeAt(removePos);
    }

    @Override
    public final void clearItems() {
        checkedPositions.clear();
        super.clearItems();
    }

    public final int checkIndexOf(ITEM item){
        return checkPosition(indexOfItem(item));
    }

    public final int getCheckedCount(){
        return checkedPositions.size();
    }

    /**
     * Returns an unmodifiable snapshot in check order, so a caller such as uncheckAll can change
     * the set while walking the list.
     */
    public final List<Integer> getCheckedPositions() {
        if (getCheckedCount() <= 0) {
            return Collections.emptyList();
        }
        final List<Integer> result = new ArrayList<Integer>(getCheckedCount());
        for(ValueBox<Integer> position : checkedPositions){
            result.add(position.getValue());
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Only the mode and the cap change; positions already checked stay checked, even past a new
     * lower cap.
     */
    public final void setCheckMode(CheckMode mode, int maxSelectCount){
        checkMode = mode;
        if(CheckMode.Multiple == mode){
            maxCount = maxSelectCount;
        } else {
            maxCount = mode.getMaxCount();
        }
    }

    public final void addObserver(SelectionListener<ITEM> observer){
        observers.add(observer);
    }

    /**
     * Uses force so Single mode can be cleared too, and returns how many positions the filter let
     * go.
     */
    public final int uncheckAll(){
        int result = 0;
        final List<Integer> positions = getCheckedPositions();
        for(int origin : positions){
            result += updateCheck(origin, false, true);
        }
        return result;
    }

}
