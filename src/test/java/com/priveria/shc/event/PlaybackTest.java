/*
 * Starts on the camera's home screen opened by EventListTest.cameraHome() and drives SD-card
 * playback: picking a day in the calendar grid, reading the records PlayBackTimeLineActivity keeps
 * in its static timeLineDataList, and playing a range in SDCardPlaybackActivity. The test checks
 * those requests on the camera's recordings.played list and its CameraRtspServer. Because
 * timeLineDataList is static and singletons persist, one test clears it first and leavePlayback()
 * backs out of any running playback after each test. phone.waitFor polls a condition until it
 * holds or its limit runs out, and the assertions after it then check the state.
 */
package com.priveria.shc.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.main.playback.PlayBackTimeLineActivity;
import com.priveria.shc.main.playback.SDCardPlaybackActivity;
import com.priveria.standin.CameraRtspServer;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.XmppStandIn;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SD playback from the camera's home screen: the recording calendar, a day's timeline, a clip played over RTSP. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Start phone;

    /** The app's singletons outlive a test: a playback still running is ended (back), as the next test plays again. */
    @org.junit.After
    public void leavePlayback() throws Exception {
        // Presses back at most three times and stops as soon as playback is no longer on top.
        for (int i = 0; i < 3 && phone != null && phone.top() instanceof SDCardPlaybackActivity; i++) phone.command("back");
        if (phone != null) phone.command("wait 3");
    }

    @Test
    public void calendarDayTimelineAndPlay() throws Exception {
        phone = EventListTest.cameraHome();
        CameraStandIn camera = XmppStandIn.get().camera(EventListTest.JID);
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        // Two manual recordings today, at 01:00 and 02:00, so the timeline should hold exactly two
        // records.
        camera.recordings.add(today.atTime(1, 0, 0), today.atTime(1, 2, 0), "manual");
        camera.recordings.add(today.atTime(2, 0, 0), today.atTime(2, 1, 0), "manual");
        phone.command("click playBackButton");
        phone.command("wait 4");
        GridView grid = (GridView) phone.find("calendarGridView");
        int first = 0; // the cell of this month's 1st
        while (!((TextView) grid.getChildAt(first).findViewById(R.id.Day_TextView)).getText().toString().equals("1")) first++;
        // The cell of a day is the 1st's cell plus the day minus one; with the 1st in cell 3, the
        // 15th is cell 17.
        phone.command("item calendarGridView " + (first + today.getDayOfMonth() - 1));
        phone.command("wait 3");
        phone.command("click typeButton");
        // Row 0 of the type list is manual recording, the only kind recorded today.
        phone.command("item voicePlayListView 0"); // manual recording, the only kind today
        phone.waitFor(() -> phone.top() instanceof PlayBackTimeLineActivity && PlayBackTimeLineActivity.timeLineDataList.size() == 2, 15);
        assertTrue(phone.top() instanceof PlayBackTimeLineActivity);
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), ((TextView) phone.find("currentDateTextView")).getText());
        // The first record's start time is shown.
        assertEquals("01:00:00", ((TextView) phone.find("eventTimeTextView")).getText());
        assertEquals(2, PlayBackTimeLineActivity.timeLineDataList.size());

        // a new search (another day's continuous recording) shows that day's records only
        Intent other = new Intent(phone.top(), PlayBackTimeLineActivity.class).putExtra("JID", EventListTest.JID)
                .putExtra("privateKey", "key1234").putExtra("extrasEventStatus", 0).putExtra("extrasEventTotalDataCount", 1)
                .putExtra("extrasDate", yesterday.getYear() + "." + (yesterday.getMonthValue() - 1) + "." + yesterday.getDayOfMonth());
        // onNewIntent is not public, so reflection delivers the second search to the running
        // activity; in the intent above, extrasDate uses a zero-based month (getMonthValue() - 1).
        Method onNewIntent = PlayBackTimeLineActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(phone.top(), other);
        phone.waitFor(() -> PlayBackTimeLineActivity.timeLineDataList.size() == 1, 15);
        assertEquals(1, PlayBackTimeLineActivity.timeLineDataList.size());
        // The earlier search's two records are replaced by that day's single one, starting at
        // 10:00.
        assertEquals("10:00:00", ((TextView) phone.find("eventTimeTextView")).getText());

        phone.command("click playImageButton");
        phone.waitFor(() -> phone.top() instanceof SDCardPlaybackActivity, 15);
        assertTrue(phone.top() instanceof SDCardPlaybackActivity);
        String day = yesterday.format(DateTimeFormatter.BASIC_ISO_DATE);
        // Start and end are sent in basic ISO form with "T" and "Z"; the end is five minutes after
        // the start.
        assertEquals(day + "T100000Z", phone.top().getIntent().getStringExtra("playbackStartTime"));
        assertEquals(day + "T100500Z", phone.top().getIntent().getStringExtra("playbackEndTime"));
    }

    static String message(Start phone) {
        // Reads the message of the dialog now shown through phone.dialog().
        return ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String last(java.util.List<String> list) {
        // Throws when the list is empty, which is when the camera was asked to play nothing.
        return list.get(list.size() - 1);
    }

    @Test
    public void eventRowPlaysItsSdRangeWithPauseSeekAndEnd() throws Exception {
        PlayBackTimeLineActivity.timeLineDataList = null; // as the timeline's back press leaves it: no timeline before the event list
        phone = EventListTest.cameraHome();
        CameraStandIn camera = XmppStandIn.get().camera(EventListTest.JID);
        phone.command("click xmlSMHistoryBtn");
        phone.command("wait 8");
        phone.command("item event_time_listview 0 long"); // an SD clip cannot be deleted: it says so
        assertEquals(phone.top().getString(R.string.no_delete_sd_event), message(phone));
        // Dismisses the dialog before the play button on the same row is used.
        phone.command("click android:id/button2");
        ((ListView) phone.find("event_time_listview")).getChildAt(0).findViewById(R.id.sd_imagebutton).performClick(); // 09:30:10~09:30:40
        phone.command("wait 4");
        assertTrue(phone.top() instanceof SDCardPlaybackActivity);
        String day = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The camera received the clip's exact range as a clock span, start to end.
        assertEquals("clock=" + day + "T093010Z-" + day + "T093040Z", last(camera.recordings.played));
        assertEquals("30 s", "09:30:40", ((TextView) phone.find("endTimeTextView")).getText());
        SeekBar bar = (SeekBar) phone.find("playBackSeekbar");
        // Progress above zero shows the clip is playing.
        assertTrue(bar.getProgress() > 0);

        // pause: the camera's stream is torn down; play: it goes on from where it stood
        int plays = CameraRtspServer.of(camera).plays.get();
        // Pause sends TEARDOWN for the recording stream.
        phone.command("click pauseAndPlayCheckBox");
        phone.command("wait 2");
        assertTrue(CameraRtspServer.of(camera).lastRequest.get("TEARDOWN").contains("/recording/play.smp"));
        phone.command("click pauseAndPlayCheckBox");
        phone.command("wait 3");
        // Resuming makes exactly one new PLAY.
        assertEquals(plays + 1, CameraRtspServer.of(camera).plays.get());
        // The resumed range starts at a second from 11 to 19, after where it paused, and keeps the
        // same end.
        assertTrue(last(camera.recordings.played), last(camera.recordings.played).matches("clock=" + day + "T09301[1-9]Z-" + day + "T093040Z"));

        // a seek to 90 % plays the last 3 seconds; at the end, with no timeline, it says so
        bar.setProgress(900);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly; 900
        // here lands 27 s into the 30 s clip, giving 09:30:37.
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.command("wait 3");
        assertEquals("clock=" + day + "T093037Z-" + day + "T093040Z", last(camera.recordings.played));
        phone.command("wait 4");
        // After the last 3 seconds the clip ends, and with timeLineDataList null the finish dialog
        // appears.
        assertEquals(phone.top().getString(R.string.playback_finish), message(phone));
    }

    @Test
    public void aRangeTheCameraHasNotRecordedFails() throws Exception {
        phone = EventListTest.cameraHome();
        // Nothing is recorded two days ago from 03:00 to 03:01.
        String day = LocalDate.now().minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE);
        phone.top().startActivity(new Intent(phone.top(), SDCardPlaybackActivity.class).putExtra("JID", EventListTest.JID)
                .putExtra("privateKey", "key1234").putExtra("playbackStartTime", day + "T030000Z").putExtra("playbackEndTime", day + "T030100Z"));
        phone.command("wait 4");
        // The PLAY for that range still reaches the camera; the app then reports Disconnected.
        assertTrue(CameraRtspServer.of(XmppStandIn.get().camera(EventListTest.JID)).lastRequest.get("PLAY").contains("/recording/play.smp"));
        assertEquals(phone.top().getString(R.string.Disconnected), message(phone));
    }
}
