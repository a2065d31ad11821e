/*
 * Keeps one app-wide stack of activity simple names, so other code can ask which screen is on top
 * and whether RootActivity is underneath. recordActivity adds a name the first time it is seen.
 * When an already recorded screen comes back, it pops everything above that name. Intro and
 * NotificationHandleActivity are never recorded, so a notification handler reading the top sees
 * the screen beneath it. Only creation of the instance is synchronized; the stack itself is used
 * without locking.
 */
package com.priveria.shc.main.push;

import com.priveria.shc.common.RootActivity;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.main.intro.Intro;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.Stack;

public class ActivityStack {
	private static final String LOG_TAG = "a";
	
	/**
	 * Volatile is needed for the double-checked locking in getInstance, so that another thread
	 * never sees a half-built instance.
	 */
	private static volatile ActivityStack instance = null;
	
	private Stack<String> stack = null;
	
	private ActivityStack() {
		// do not allow creating multiple instances.
		this.stack = new Stack<String>();
	}
	
	public static ActivityStack getInstance() {
		if(instance == null) {
            synchronized (ActivityStack.class) {
                if(instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
	}
	
	/**
	 * Names are compared by simple name only. Example: with [RootActivity, MainTab, CameraHome],
	 * recording MainTab pops CameraHome and leaves [RootActivity, MainTab]; recording a new
	 * Settings screen then pushes it on top.
	 */
	public void recordActivity(Class<?> activityClass) {
		if (activityClass.equals(Intro.class)) {
			return;
		}
		
		if (activityClass.equals(NotificationHandleActivity.class)) {
			return;
		}
		
		String currentActivityName = activityClass.getSimpleName();
		if (this.stack.isEmpty()) {
			this.stack.push(currentActivityName);
		} else if (this.stack.contains(currentActivityName)) {
			// Because contains was true, the loop always reaches the matching name before the
			// stack empties.
			while (!this.stack.isEmpty()) {
				if (this.stack.peek().equals(currentActivityName)) {
					break;
				} else {
					this.stack.pop();
				}
			}
		} else {
			this.stack.push(currentActivityName);
		}
		AppLog.debug2(LOG_TAG, "Activity stack = " + this.stack.toString());
		
		return;
	}
	
	public void clear() {
		this.stack.clear();
	}

	public boolean isTopActivity(String activityName) {
		String topActivity = getTopActivity();
		if (AppUtils.isEmpty2(topActivity)) return false;
		return topActivity.equals(activityName);
	}
	
	public boolean isTopInExcludedList() {
		String top = getTopActivity();
		
		// An empty stack counts as excluded.
		if (top == null) return true;
		
		for (Class<?> activityClass : AppConfig.pushActivities) {
			if (top.equals(activityClass.getSimpleName())) {
				return true;
			}
		}
		
		return false;
	}
	
	public void pushActivity(String activityName) {
		this.stack.push(activityName);
		AppLog.debug2(LOG_TAG, "Activity stack = " + this.stack.toString());
	}

	// True unless Login directly follows RootActivity in the stack.
	public boolean isRootWithoutLogin() {
		if (this.stack.isEmpty()) {
			return true;
		}
		
		if (this.stack.indexOf(RootActivity.class.getSimpleName()) == -1) {
			return true;
		}
		
		// indexOf finds the first occurrence. Example: [RootActivity, Login] gives index 0, and
		// Login sits at 1, so the result is false.
		int index = this.stack.indexOf(RootActivity.class.getSimpleName());
		if (this.stack.indexOf(Login.class.getSimpleName()) == (index + 1)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true only when RootActivity is recorded and at least one other entry exists;
	 * [RootActivity] alone gives false. When RootActivity is absent, the stack is also cleared as
	 * a side effect.
	 */
	public boolean hasRootActivity2() {
		AppLog.debug2(LOG_TAG, "hasRootActivity()");
		boolean hasRoot = false;
		if (this.stack.isEmpty()) {
			AppLog.debug2(LOG_TAG, "; list is empty.");
		} else if (this.stack.indexOf(RootActivity.class.getSimpleName()) == -1) {
			AppLog.debug2(LOG_TAG, "; list does not have RootActivity class.");
			this.stack.clear();
		} else {
			if (this.stack.size() == 1) {
				AppLog.debug2(LOG_TAG, "; list size is 1.");
			} else {
				hasRoot = true;
				AppLog.debug2(LOG_TAG, "; RootActivity exist.");
			}
		}
		return hasRoot;
	}
	
	public int getSize() {
		return this.stack.size();
	}
	
	public String getTopActivity() {
		// Returns null instead of letting peek throw on an empty stack.
		return this.stack.isEmpty() ? null : this.stack.peek();
	}
}
