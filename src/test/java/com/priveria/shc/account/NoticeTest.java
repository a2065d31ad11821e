/*
 * Checks the notice dialog shown at launch. Notices added to WebStandIn with rising ids are paged
 * by swiping the dialog's web view, and ticking the hide box records the newest id, so later
 * starts skip the dialog until a notice with a higher id is added. Each new Start stands for the
 * next launch within the same test.
 */
package com.priveria.shc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.priveria.shc.Start;
import com.priveria.standin.StandIns;
import com.priveria.standin.WebStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices: Intro fetches Notification2.stw, Login shows them (paged), "do not show again" is kept until a newer notice comes. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @After
    public void clear() throws Exception {
        StandIns.start().notices.clear();
    }

    private static String title(Start phone) {
        return ((TextView) phone.find("noticeTitle")).getText().toString();
    }

    /**
     * Makes a left swipe: down at x=300 and up at x=40 within 100 ms, a 260-pixel move to the
     * left.
     */
    private static void swipeLeft(Start phone) {
        android.view.View web = phone.find("noticeWebview");
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 110, 0));
    }

    @Test
    public void noticesShowAtLoginUntilHidden() throws Exception {
        WebStandIn web = StandIns.start();
        web.notices.add(new WebStandIn.Notice(3, "<b>Service update</b>", "<p>Sunday 02:00-03:00</p>"));
        web.notices.add(new WebStandIn.Notice(5, "New app version", "<p>2.90</p>"));
        Start phone = new Start();
        phone.launch();
        // The title is shown without its <b> markup.
        assertEquals("Service update", title(phone));
        swipeLeft(phone);
        assertEquals("New app version", title(phone));
        swipeLeft(phone); // the last page stays
        assertEquals("New app version", title(phone));
        phone.command("click invisibleNoticeCheckbox");
        phone.command("click underButton");
        assertNull(phone.dialog());

        Start next = new Start(); // the next start: nothing newer than 5
        next.launch();
        assertNull(next.dialog());
        // Finding et_id confirms that Login shows instead of the dialog.
        next.find("et_id");

        web.notices.add(new WebStandIn.Notice(6, "Camera offline", "<p>...</p>"));
        Start later = new Start();
        later.launch();
        assertNotNull(later.dialog());
        // The dialog opens again at the first notice, id 3, not at the newer id 6.
        assertEquals("Service update", title(later));
        later.command("click underButton"); // NoticeManager (one per process) skips while a dialog of its own shows
    }

    @Test
    public void closedWithoutHidingShowsAgain() throws Exception {
        StandIns.start().notices.add(new WebStandIn.Notice(1, "Welcome", "<p>hello</p>"));
        Start phone = new Start();
        phone.launch();
        // Closing without ticking the hide box records nothing, so the same notice appears at the
        // next launch.
        phone.command("click underButton");
        assertNull(phone.dialog());
        Start next = new Start();
        next.launch();
        assertEquals("Welcome", title(next));
    }
}
