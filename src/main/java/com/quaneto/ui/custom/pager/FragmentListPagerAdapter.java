/*
 * Feeds a ViewPager from a list of title and item pairs, creating one fragment per position
 * through the subclass's createFragment and caching it by position. getItem goes through
 * getOrCreateFragment, which stamps each fragment's arguments with its position under
 * "frag_position". getItemPosition reads that value back to tell the pager which pages no longer
 * exist. addItem and addItems append to the list and call notifyDataSetChanged, so the pager asks
 * again for the count and the positions. destroyItem clears the cache slot unless
 * shouldKeepFragment or the keepFragments flag keeps the page.
 */
package com.quaneto.ui.custom.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.log.Logger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description: fragment list pager
 *
 * @param <ITEM>
 * @param <Frag>
 */
public abstract class FragmentListPagerAdapter<ITEM extends Serializable, Frag extends Fragment>
        extends BaseFragmentPagerAdapter {

    protected final Logger logger = Logger.forObject(this);
    private boolean keepFragments;
    /**
     * Positions marked as removed; each mark is consumed by the first getItemPosition call that
     * sees it.
     */
    private Set<Integer> removedPositions = new HashSet<>();
    /**
     * Pager captured on the first instantiateItem; until then getCurrentPosition reports 0.
     */
    private ViewPager viewPager;
    /**
     * Fragments by position; a slot set to null makes the next getItem for that position build a
     * new fragment.
     */
    private android.support.v4.util.ArrayMap<Integer, Frag> fragmentCache =
            new android.support.v4.util.ArrayMap<>();
    private List<KeyValuePair<String, ITEM>> items = new ArrayList<>();
    private List<KeyValuePair<String, ITEM>> pendingItems =
            new ArrayList<>();


    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Number of pages.
    @Override
    public final int getCount() {
        return items.size();
    }

    // Position of a page object; -2 (no position) for removed or out-of-range pages.
    @Override
    public int getItemPosition(Object object) {
        Fragment props = ((Fragment) object);
        if (props.getArguments() != null) {
            // A fragment without arguments, or without the key (read as -1), gets the default
            // answer. Example: with 3 items, a fragment stamped with position 4 gets -2
            // (PagerAdapter.POSITION_NONE), so the pager destroys it.
            int position = props.getArguments().getInt("frag_position", -1);
            if (removedPositions.remove(position) || position >= getCount()) {
                return -2;
            }
        }
        return super.getItemPosition(object);
    }

    @Override
    public final Frag getItem(int position) {
        return getOrCreateFragment(position, false);
    }

    /**
     * creates the page.
     */
    protected abstract Frag createFragment(int position, ITEM item);

    /**
     * creates or get the page
     */
    @SuppressWarnings("unchecked")
    protected Frag getOrCreateFragment(int position, boolean cached) {
        // Throws IndexOutOfBoundsException for a position outside the list. With cached set, only
        // the cache is consulted, and null is returned for a position that is not cached.
        KeyValuePair<String, ITEM> pair = items.get(position);
        Fragment existed = fragmentCache.get(position);
        if (existed == null && !cached) {
            existed = createFragment(position, pair.value);
            fragmentCache.put(position, (Frag) existed);
        }
        if (existed != null) {
            // Arguments are created on demand so the position can be stamped even on fragments
            // built without a bundle.
            if (existed.getArguments() == null) {
                existed.setArguments(new Bundle());
            }
            existed.getArguments().putInt("frag_position", position);
        }
        return (Frag) existed;
    }

    // Page title.
    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).key;
    }

    // Creates the page and, for the current position, calls the pager's private method "e".
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        viewPager = (ViewPager) container;
        Object item = super.instantiateItem(container, position);
        // Once the current page is created, the pager's dispatchOnPageSelected is called for it.
        // The method is looked up with getDeclaredMethod and made accessible, and any failure is
        // ignored.
        if (position == getCurrentPosition()) {
            try {
                Method method = ViewPager.class
                        .getDeclaredMethod("dispatchOnPageSelected", int.class);
                method.setAccessible(true);
                method.invoke(viewPager, position);
            } catch (Exception e) {
                // ignored
            }
        }
        return item;
    }

    // Destroys the page unless it has to be kept.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A subclass keeps a page alive by returning true from shouldKeepFragment; then neither
        // the view, the fragment nor its cache slot is touched.
        if (!keepFragments) {
            if (shouldKeepFragment(position)) {
                // Fragment will be keep
                return;
            }
        }
        super.destroyItem(container, position, object);
        if (keepFragments) {
            // With keepFragments set, a fragment whose stamped position is -2 keeps its cache slot
            // after its view and fragment are removed.
            if (-2 == ((Fragment) object).getArguments().getInt(
                    "frag_position", -1)) {
                // The remain fragment, maybe be removed
                return;
            }
        }
        this.fragmentCache.put(position, null);
    }

    /**
     * add new page
     */
    public final void addItem(String title, ITEM data) {
        items.add(new KeyValuePair<String, ITEM>(title, data));
        notifyDataSetChanged();
    }

    /**
     * add all pages
     */
    public final void addItems(List<String> titles, List<ITEM> data) {
        items.addAll(KeyValuePair.wrapper2List(titles, data));
        notifyDataSetChanged();
    }

    // Finishes the update and, if set, removes every fragment held by the manager.
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // With keepFragments set, every fragment the manager holds is removed in a second
        // transaction, after the pager's own commit.
        if (keepFragments) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                transaction.remove(fragment);
            }
            // commit
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * keep fragments
     */
    protected boolean shouldKeepFragment(int position) {
        return false;
    }

    /**
     * current pager position
     */
    protected int getCurrentPosition() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }
}
