/*
 * Turns the pages of a ViewPager into fragments that subclasses supply through getItem. Adds and
 * removes made while the pager instantiates and destroys pages go into one FragmentTransaction.
 * The first such call opens it, and finishUpdate commits it, so the pager must bracket its calls
 * with startUpdate and finishUpdate. Each new page starts with its menu and user-visible hint
 * turned off. setPrimaryItem moves both flags to the current page, which it keeps in
 * currentFragment.
 */
package com.quaneto.ui.custom.pager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * @Description: for pager
 */
abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; it is null between updates.
     */
    private FragmentTransaction transaction = null;
    /**
     * Page whose menu and user hint are currently on; it is null until setPrimaryItem first runs.
     */
    private Fragment currentFragment = null;

    BaseFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    // Start of an update: the container needs a view id.
    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added by container id, so a container without an id cannot host pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    // Creates the page.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // open a transaction if none is pending
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // create fragment
        Fragment f = getItem(position);
        // Only the primary page may show its menu or count as visible; setPrimaryItem turns these
        // back on for it.
        f.setMenuVisibility(false);
        f.setUserVisibleHint(false);
        // A fragment that is already added only needs its view put back if the container lost it.
        // Otherwise it is queued for adding, tagged with its toString value.
        if (f.isAdded()) {
            if (f.getView() != null && container.indexOfChild(f.getView()) < 0) {
                container.addView(f.getView());
            }
        } else {
            transaction.add(container.getId(), f, f.toString());
        }
        return f;
    }

    // Destroys the page.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        if (f.isAdded()) {
            // The view is detached at once; the fragment itself is removed only when the
            // transaction commits in finishUpdate.
            if (f.getView() != null && f.getView().getParent() == container) {
                container.removeView(f.getView());
            }
            transaction.remove(f);
        }
    }

    // End of an update: commits the pending transaction.
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            try {
                // State loss is allowed so that a commit after the host saved its state does not
                // throw. Any error is logged, and the transaction is dropped either way.
                transaction.commitAllowingStateLoss();
            } catch (Throwable th) {
                Log.e("FragmentPagerAdapter", Log.getStackTraceString(th));
            }
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only when that view is the fragment's own root view; a null object
        // never matches.
        return object != null && ((Fragment) object).getView() == view;
    }

    // No state is saved.
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    // Marks the given page as the current one.
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The flags change only when the page changes, so repeated calls for the same page do
        // nothing.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }
}
