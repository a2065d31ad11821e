/*
 * ViewPager whose swiping can be turned off. While pagingEnabled is false, both touch hooks return
 * false without calling ViewPager, so the pager neither intercepts nor consumes touches and they
 * reach its children. It also reports its width reduced by the page margin.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	// true if paging is enabled, false otherwise
	private boolean pagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
		return false;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Both the new and old widths lose the margin. For example, a width of 1080 with a margin
		// of 20 reaches ViewPager as 1060.
		super.onSizeChanged(w - getPageMargin(), h, oldw - getPageMargin(), oldh);
	}

	public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
