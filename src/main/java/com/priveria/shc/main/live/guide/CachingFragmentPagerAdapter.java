package com.priveria.shc.main.live.guide;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.t;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter that keeps the instantiated fragments by position.
 */
public abstract class CachingFragmentPagerAdapter extends t {
    /**
     * Holds only the fragments currently instantiated, keyed by pager position. Entries are added
     * on creation and removed before destroy.
     */
    private SparseArray<i> cachedFragments;

    public CachingFragmentPagerAdapter(n fm) {
        super(fm);
        this.cachedFragments = new SparseArray<i>();
    }

    @Override
    public Object a(ViewGroup container, int position) {
        i fragment = (i) super.a(container, position);
        this.cachedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        this.cachedFragments.remove(position);
        super.a(container, position, object);
    }
}
