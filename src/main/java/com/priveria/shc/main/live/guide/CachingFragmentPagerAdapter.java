/*
 * Fragment pager adapter base that records each page fragment by position when it is instantiated
 * and forgets it when the page is destroyed. Subclasses still supply getItem and getCount.
 */
package com.priveria.shc.main.live.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter that keeps the instantiated fragments by position.
 */
public abstract class CachingFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Position to fragment, holding only pages that are currently instantiated; a position missing
     * here has been destroyed or not yet created.
     */
    private SparseArray<Fragment> cachedFragments;

    public CachingFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.cachedFragments = new SparseArray<Fragment>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.cachedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.cachedFragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
