package com.priveria.shc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone: runs the manifest's launcher activity (and Application) under Robolectric against the stand-ins, driven by commands on stdin. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The phone's downloads screen. */
    public static final android.content.ComponentName DOWNLOADS = new android.content.ComponentName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private int toasts, downloads;
    /** Prints each screen (the start does; the tests don't). */
    private boolean verbose;
    /** After "home": the top activity is stopped already. */
    private boolean home;

    @Test
    public void run() throws Exception {
        verbose = true;
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            if (!command(line)) return;
        }
    }

    /** Starts the stand-ins, then the manifest's launcher activity with the app's Application. */
    public void launch() throws Exception {
        com.priveria.standin.StandIns.start();
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli()); // a phone's clock shows today; Robolectric's starts in 1970
        app = RuntimeEnvironment.getApplication();
        // a phone has an ANDROID_ID; Robolectric's has none
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // and its storage
        // and its download provider, with the downloads screen that answers ACTION_VIEW_DOWNLOADS
        android.content.pm.PackageInfo provider = new android.content.pm.PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(provider);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(DOWNLOADS);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(DOWNLOADS, new android.content.IntentFilter(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        if (verbose) System.out.println("app " + app.getClass().getName() + ", launcher " + launcher.activityInfo.name);
        open(main.setClassName(app, launcher.activityInfo.name));
    }

    /** Runs one typed command and lets the app settle; false for quit. */
    public boolean command(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        if (verbose) System.out.println("> " + line.trim());
        try {
            switch (w[0]) {
                case "click": { View v = find(w[1]); while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent(); if (v.isEnabled()) v.performClick(); else System.out.println("(" + w[1] + " is disabled)"); break; } // a tap reaches the nearest clickable view, and a disabled one ignores it
                case "seek": { android.widget.SeekBar b = (android.widget.SeekBar) find(w[1]); b.setProgress(Integer.parseInt(w[2])); shadowOf(b).getOnSeekBarChangeListener().onStopTrackingTouch(b); break; } // seek <id> <n>: drag a seek bar to n
                case "press": case "release": find(w[1]).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, w[0].equals("press") ? 0 : 1, 0, 0, 0)); break; // finger down / up on a view
                case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                case "back": top().onBackPressed(); break;
                case "item": { // item <id> <n>: a tap on row n of a list (long-press: item <id> <n> long)
                    android.widget.AdapterView<?> a = (android.widget.AdapterView<?>) find(w[1]);
                    String[] n = w[2].split("\\s+");
                    int p = Integer.parseInt(n[0]);
                    if (a instanceof android.widget.Spinner) { a.setSelection(p); break; } // a spinner: choose entry n
                    View row = a.getChildAt(p - a.getFirstVisiblePosition());
                    if (n.length > 1 && a.getOnItemLongClickListener() != null) a.getOnItemLongClickListener().onItemLongClick(a, row, p, a.getItemIdAtPosition(p));
                    else if (row != null && row.hasOnClickListeners()) row.performClick(); // a row that takes its own taps
                    else a.performItemClick(row, p, a.getItemIdAtPosition(p));
                    break;
                }
                case "wifi": com.priveria.standin.WifiStandIn.join(w[1]); break; // wifi <ssid>|off: the phone joins a network
                case "scan": com.priveria.standin.WifiStandIn.inRange(line.trim().substring(4).trim().split("\\s+")); break; // scan <ssid>...: the networks a Wi-Fi scan finds
                case "radio": com.priveria.standin.WifiStandIn.radio(w[1].equals("on")); break; // radio on|off: the phone's Wi-Fi switched on or off
                case "tab": ((android.app.TabActivity) top()).getTabWidget().getChildTabViewAt(Integer.parseInt(w[1])).performClick(); break; // tab <n>: a tap on tab n's indicator
                case "page": ((android.support.v4.view.ViewPager) find(w[1])).setCurrentItem(Integer.parseInt(w[2])); break; // page <id> <n>: swipes a pager to page n
                case "drag": { String[] n = (w[1] + " " + w[2]).split("\\s+"); long t = android.os.SystemClock.uptimeMillis(); for (int a : new int[] {0, 2, 1}) top().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, a, Float.parseFloat(n[a == 0 ? 0 : 2]), Float.parseFloat(n[a == 0 ? 1 : 3]), 0)); break; } // drag x1 y1 x2 y2: a finger drawn across the screen
                case "home": stack.peek().windowFocusChanged(false).pause().stop(); home = true; break; // the home key: the app goes to the background
                case "fcm": { // fcm <key>=<value>...: an FCM data message reaches the app
                    android.os.Bundle data = new android.os.Bundle();
                    for (String kv : line.trim().substring(3).trim().split("\\s+")) data.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                    Robolectric.setupService(com.priveria.shc.main.push.fcm.MyFirebaseMessagingService.class).onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
                    break;
                }
                case "notification": { // notification <id>: shows the app's notification <id> and taps it
                    android.app.Notification n = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(w[1]));
                    System.out.println("notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
                    top().startActivity(shadowOf(n.contentIntent).getSavedIntent());
                    break;
                }
                case "show": break;
                case "wait": for (int i = Integer.parseInt(w[1]); i > 1; i--) settle(); break;
                case "quit": return false;
                default: System.out.println("? click <id> | item <id> <n> [long] | type <id> <text> | back | wifi <ssid>|off | show | wait <n> | quit");
            }
        } catch (RuntimeException e) {
            System.out.println("! " + e);
        }
        settle();
        return true;
    }

    public Activity top() { return stack.peek().get(); }

    /** True while a view with this id is on the screen. */
    public boolean shown(String name) {
        try { return find(name).isShown(); } catch (IllegalArgumentException none) { return false; }
    }

    /** Lets the app run a second at a time, at most the given seconds, until done holds (the stand-ins answer in real time). */
    public void waitFor(java.util.function.BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds && !done.getAsBoolean(); i++) command("wait 1");
    }

    /** The message of the dialog on the screen, or null while none shows one. */
    public String message() {
        return shown("android:id/message") ? ((android.widget.TextView) find("android:id/message")).getText().toString() : null;
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void open(Intent intent) throws Exception {
        // as Android does: the previous one paused, the next one started, then the previous one stopped (destroyed after a finish())
        ActivityController<? extends Activity> prev = stack.isEmpty() ? null : top().isFinishing() ? stack.pop() : home ? null : stack.peek();
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // created and started before the previous one pauses: a phone does both in a moment, Robolectric (which also
        // instruments each class on first use) takes far longer on a slow machine, which would stretch the gap between
        // the pause and the next resume that the app takes for "gone to the background" (about a second) and log out
        ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).create().start().postCreate(null);
        if (prev != null) prev.windowFocusChanged(false).pause();
        home = false;
        stack.push(next.resume().visible().topActivityResumed(true).windowFocusChanged(true)); // the top screen has the window focus, as on a phone
        if (prev != null) prev.stop();
        if (prev != null && prev.get().isFinishing()) prev.destroy();
        settle();
    }

    /** Lets a second pass (main looper and the app's threads), follows started/finished activities, prints toasts and the screen. */
    private void settle() throws Exception {
        task();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        ResolveInfo r = next == null ? null : app.getPackageManager().resolveActivity(next, 0);
        if (r != null && r.activityInfo.packageName.equals(app.getPackageName())) {
            open(new Intent(next).setClassName(app, r.activityInfo.name));
            return;
        }
        if (next != null) System.out.println("(intent for another app: " + next + ")");
        if (top().isFinishing()) { // as Android does: paused, the one below resumed, then stopped and destroyed
            ActivityController<? extends Activity> done = stack.pop().windowFocusChanged(false).pause();
            if (stack.isEmpty()) { done.stop().destroy(); System.out.println("(app closed)"); return; }
            try { // hands setResult() back to onActivityResult() if it was started for a result
                shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            } catch (RuntimeException notForResult) { }
            stack.peek().restart().resume().windowFocusChanged(true);
            done.stop().destroy();
            settle();
            return;
        }
        org.robolectric.shadows.ShadowDownloadManager dm = shadowOf((android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        if (dm.getRequestCount() > downloads) { // a request handed to the phone's DownloadManager (it downloads nothing)
            android.app.DownloadManager.Request d = dm.getRequest(downloads++);
            System.out.println("download: " + shadowOf(d).getUri() + " -> " + shadowOf(d).getDestination());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (!verbose) return;
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        print(top().getWindow().getDecorView(), "  ");
        if (dialog() != null) { System.out.println("== dialog =="); print(dialog().getWindow().getDecorView(), "  "); }
    }

    /** The app's task as ActivityManager.getRunningTasks tells it on a phone (Robolectric's has none): its first and top screens. */
    private void task() {
        if (stack.isEmpty()) return;
        android.app.ActivityManager.RunningTaskInfo t = new android.app.ActivityManager.RunningTaskInfo();
        t.baseActivity = stack.peekLast().get().getComponentName();
        t.topActivity = top().getComponentName();
        t.numActivities = stack.size();
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(t));
    }

    /** A view by id name ("go", or "android:id/button1") in the dialog on top, else in the top activity (a tab's first). */
    public View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", name.contains(":") ? null : app.getPackageName());
        Activity tab = top() instanceof android.app.ActivityGroup ? ((android.app.ActivityGroup) top()).getCurrentActivity() : null;
        View v = id == 0 ? null : dialog() != null ? dialog().findViewById(id) : tab != null ? tab.findViewById(id) : null;
        if (v == null && id != 0 && dialog() != null && tab != null) v = tab.findViewById(id); // a dialog left by a closed screen
        if (v == null && id != 0) v = top().findViewById(id);
        if (v != null && !onCurrentPage(v)) v = onScreen(top().getWindow().getDecorView(), id, v);
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews(); // popup windows, newest last
        for (int i = windows.size() - 1; v == null && id != 0 && i >= 0; i--) v = windows.get(i).isShown() ? windows.get(i).findViewById(id) : null;
        if (v == null) throw new IllegalArgumentException("no view with id " + name);
        return v;
    }

    /** The view with this id that the user sees (a pager's other pages lie off the screen), else the first. */
    private static View onScreen(View root, int id, View first) {
        Deque<View> views = new ArrayDeque<>(java.util.List.of(root));
        for (View v; (v = views.poll()) != null; ) {
            if (v.getId() == id && v.isShown() && onCurrentPage(v)) return v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        return first;
    }

    /** False for a view on a pager page other than the pager's current one (the pager slides it off the screen). */
    private static boolean onCurrentPage(View v) {
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (!(p.getParent() instanceof android.support.v4.view.ViewPager)) continue;
            try {
                java.lang.reflect.Field position = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
                position.setAccessible(true);
                if (position.getInt(p.getLayoutParams()) != ((android.support.v4.view.ViewPager) p.getParent()).getCurrentItem()) return false;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** Visible views that have an id or a text: id name, class, text (hint if empty), check state. */
    private void print(View v, String indent) {
        if (!v.isShown()) return;
        String id = v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? null : app.getResources().getResourceName(v.getId());
        if (id != null && id.startsWith(app.getPackageName() + ":id/")) id = id.substring(app.getPackageName().length() + 4);
        TextView t = v instanceof TextView ? (TextView) v : null;
        if (id != null || (t != null && t.length() > 0)) {
            StringBuilder s = new StringBuilder(indent).append(id == null ? "-" : id).append("  ").append(v.getClass().getSimpleName());
            if (t != null) s.append("  \"").append(t.getText()).append('"');
            if (t != null && t.length() == 0 && t.getHint() != null) s.append("  hint=\"").append(t.getHint()).append('"');
            if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? "  [x]" : "  [ ]");
            System.out.println(s);
            indent += "  ";
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
