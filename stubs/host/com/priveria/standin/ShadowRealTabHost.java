/*
 * Host fix for Robolectric: its own TabActivity and TabHost stand-ins keep the tab specs but show no tab
 * strip and start no tab activity. These shadows replace them and implement nothing, so the platform's
 * TabActivity and TabHost run as on a phone (MainTab's tab strip). The tabs' activities, which the platform
 * starts through ActivityThread, are started by Robolectric here, as children of the tab activity.
 */
package com.priveria.standin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
    /** The platform's ActivityGroup, which keeps its tabs' activities. */
    @Implements(ActivityGroup.class)
    public static class ShadowRealActivityGroup extends ShadowActivity {
    }

    /** The platform's TabActivity, for the platform's TabHost. */
    @Implements(TabActivity.class)
    public static class ShadowRealTabActivity extends ShadowRealActivityGroup {
    }

    /** The platform's TabSpec, which makes the tab's indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }

    /** Starts a tab's activity once, created and resumed as a child of the tab activity, and gives its window. */
    @Implements(LocalActivityManager.class)
    public static class ShadowTabActivityManager {
        @RealObject
        private LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private String current;
        /** Whether the current tab's activity was paused with the tab activity. */
        private boolean paused;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> c = started.get(id);
            if (c == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                c = Robolectric.buildActivity(type, intent);
                Shadows.shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
                c.create().start().postCreate(null).resume();
                started.put(id, c);
            }
            current = id;
            return c.get().getWindow();
        }

        /** The tab activity's pause and resume reach its current tab's activity, as LocalActivityManager does on a phone. */
        @Implementation
        protected void dispatchPause(boolean finishing) {
            ActivityController<? extends Activity> c = started.get(current);
            if (c != null && !paused) c.pause();
            paused = c != null;
        }

        @Implementation
        protected void dispatchResume() {
            ActivityController<? extends Activity> c = started.get(current);
            if (c != null && paused) c.resume();
            paused = false;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return getActivity(current);
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = started.get(id);
            return c == null ? null : c.get();
        }
    }
}
