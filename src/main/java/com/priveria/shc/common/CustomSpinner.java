/*
 * Spinner that reports window focus changes to an optional listener registered with
 * setOnWindowFocusChanged, calling onFocusGained or onFocusLost before Spinner handles the event.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner{
	private FocusListener focusListener = null;
	
	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public CustomSpinner(Context context) {
        super(context);
    }
	
	public void setOnWindowFocusChanged(FocusListener listener) {
		focusListener = listener;
	}
	
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		if (focusListener != null) {
			if (hasFocus) {
				focusListener.onFocusGained();
			} else {
				focusListener.onFocusLost();
			}
		}
		// This runs after the callback on both paths, so Spinner still receives every focus change
		// whether or not a listener is set.
		super.dispatchWindowFocusChanged(hasFocus);
	}
	
	public interface FocusListener {
		public void onFocusLost();
		public void onFocusGained();
	}
	
}
