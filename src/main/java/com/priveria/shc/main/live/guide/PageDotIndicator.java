/*
 * Keeps a row of page dots, one per pager page, and adds it to a root view with a bottom margin
 * scaled to the screen height. updateDots reuses the same container across calls with the same
 * context. It trims or adds dots to match the adapter's page count and marks the selected page in
 * blue and the others in gray. Tapping a dot moves the pager to that dot's page. The return value
 * is the index that was marked, or -1 when no indicator is shown.
 */
package com.priveria.shc.main.live.guide;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priveria.shc.R;
import com.priveria.shc.util.AppUtils;

/**
 * ViewPager를 이루고 있는 Dot Indicator (Page들을 나타내는 작은 원들)
 * 
 */
public class PageDotIndicator {
	
	/**
	 * Kept between calls; a call with a different context drops the old container and starts a new
	 * one.
	 */
	private Context context = null;
	private LinearLayout dotContainer = null;  
	private ViewPager viewPager = null;
	
	/**
	 * Dot을 업데이트한다.
	 * @param selectedPageNumber : 선택된 Dot에 대한 원하는 position 값 (지정하지 않으려면 -1을 넣어주면 된다)
	 * @return 현재 선택된 Page index를 반환 (-1반환시에는 Dot Indicator가 생성되지 않음)
	 */
	public int updateDots(Context context, ViewGroup rootView, ViewPager viewPager, int selectedPageNumber) {

		// A null context changes nothing and reports no indicator.
		if(context == null) return -1;
		
		int maxPageCount = viewPager.getAdapter().getCount();
		
		// A single page needs no dots, so any existing row is detached and emptied.
		if(maxPageCount == 1) {
			if(dotContainer != null) {
				rootView.removeView(dotContainer);
				dotContainer.removeAllViews();
				dotContainer = null;
			}
			return -1;
		}
		
		// The pager is stored only here, so later calls with the same context keep using this
		// pager for getCurrentItem and for dot taps.
		if(this.context != context) {
			dotContainer = null;
			this.context = context;
			this.viewPager = viewPager;
		}
		
		if(dotContainer == null) {
			dotContainer = new LinearLayout(context);  
			dotContainer.setOrientation(LinearLayout.HORIZONTAL);  
			dotContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			dotContainer.setVisibility(View.VISIBLE);
		}
		
		// Detached before the re-add at the end, because adding a view that already has a parent
		// throws IllegalStateException.
		rootView.removeView(dotContainer);
		
		int numberOfChild = dotContainer.getChildCount();
		if(numberOfChild > maxPageCount) {
			int count2 = numberOfChild - maxPageCount;
			// Example: 5 dots and 3 pages gives count2 = 2, so two views are removed from index 3,
			// leaving dots 0 to 2, and the value returned becomes 0.
			dotContainer.removeViewsInLayout(numberOfChild - count2, count2);
			selectedPageNumber = 0;
		} else if(numberOfChild < maxPageCount) {
			if(selectedPageNumber == -1) {
				// -1 means the caller chose nothing, so the pager's current page is used.
				selectedPageNumber = this.viewPager.getCurrentItem();
			}
			
			for(int i = 0; i < numberOfChild; i++) {
				setDotState(i, i == selectedPageNumber);
			}
			
			int count2 = maxPageCount - numberOfChild;
			for(int i = 0; i < count2; i++) {
				boolean isSelected = (numberOfChild + i) == selectedPageNumber;
				
				// Example: 2 existing dots and 4 pages add dots tagged 2 and 3, and an existing
				// dot is re-marked only if it is the selected one.
				LinearLayout dotLayout = createDot(numberOfChild + i, isSelected);
				dotContainer.addView(dotLayout);
			}
		} else {
			if(selectedPageNumber == -1) {
				selectedPageNumber = this.viewPager.getCurrentItem();
			}
			
			for(int i = 0; i < numberOfChild; i++) {
				boolean isSelected = i == selectedPageNumber;
				setDotState(i, isSelected);
			}
		}

		// The bottom margin is a fraction of the screen height from AppUtils: 0.145 in landscape
		// and 0.16 otherwise.
		int screenHeight = 0;
		Configuration config = context.getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenHeight = AppUtils.getScreenHeightScaled(context, 0.145f);
		} else {
			screenHeight = AppUtils.getScreenHeightScaled(context, 0.16f);
		}
		
		// The container fills the root, and its bottom-centre gravity together with the margin
		// puts the dots at the bottom.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.bottomMargin = screenHeight;
		rootView.addView(dotContainer, params);
		
		return selectedPageNumber;
	}
	
	/**
	 * Uses -1, so the dot for the pager's current page is marked.
	 */
	public int updateDots(Context context, ViewGroup rootView, ViewPager viewPager) {
		return updateDots(context, rootView, viewPager, -1);
	}
	
	private LinearLayout createDot(int pageNumber, boolean selected) {
		LinearLayout dotLayout = new LinearLayout(context);
		ImageView dotImageView = new ImageView(context);
		
		// 선택된 Item이면 BLUE DOT
		if(selected) {
			dotImageView.setBackgroundResource(R.drawable.live_guide_dot_b);
		// 아니면 GRAY DOT
		} else {
			dotImageView.setBackgroundResource(R.drawable.live_guide_dot_g);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in raw pixels, not dp.
		params.setMargins(15, 10, 15, 10);
		dotImageView.setLayoutParams(params);
		
		// The page number is stored in the tag so the touch handler can read it back.
		dotLayout.setTag(pageNumber);
		dotLayout.addView(dotImageView);
		dotLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                // Moves the page only when the finger lifts inside the dot's own drawing rect, so
                // a touch that slides off the dot does nothing.
                case MotionEvent.ACTION_UP:
                    int x=(int) event.getX();
                    int y=(int) event.getY();
                    Rect r=new Rect();
                    v.getDrawingRect(r);
                    if(r.contains(x, y)) {
                    	int index = (Integer)v.getTag();
                        viewPager.setCurrentItem(index);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                	// Returning true on ACTION_DOWN is what makes the later ACTION_UP of the same
                	// gesture reach this listener.
                	return true;
                }
                return false;
			}
		});
		return dotLayout;
	}
	
	private void setDotState(int pageNumber, boolean selected) {
		// getChildAt gives null for an index outside the row, and that index is skipped; child 0
		// is the ImageView added in createDot.
		ViewGroup dotLayout = (ViewGroup)dotContainer.getChildAt(pageNumber);
		if(dotLayout != null) {
			if(selected) {
				dotLayout.getChildAt(0).setBackgroundResource(R.drawable.live_guide_dot_b);
			} else {
				dotLayout.getChildAt(0).setBackgroundResource(R.drawable.live_guide_dot_g);
			}
			dotLayout.invalidate();
		}
	}
}
