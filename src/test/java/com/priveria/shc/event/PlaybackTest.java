package com.priveria.shc.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.main.playback.PlayBackTimeLineActivity;
import com.priveria.shc.main.playback.SDCardPlaybackActivity;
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
    @Test
    public void calendarDayTimelineAndPlay() throws Exception {
        Start phone = EventListTest.cameraHome();
        CameraStandIn camera = XmppStandIn.get().camera(EventListTest.JID);
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        camera.recordings.add(today.atTime(1, 0, 0), today.atTime(1, 2, 0), "manual");
        camera.recordings.add(today.atTime(2, 0, 0), today.atTime(2, 1, 0), "manual");
        phone.command("click playBackButton");
        phone.command("wait 4");
        GridView grid = (GridView) phone.find("calendarGridView");
        int first = 0; // the cell of this month's 1st
        while (!((TextView) grid.getChildAt(first).findViewById(R.id.Day_TextView)).getText().toString().equals("1")) first++;
        phone.command("item calendarGridView " + (first + today.getDayOfMonth() - 1));
        phone.command("wait 3");
        phone.command("click typeButton");
        phone.command("item voicePlayListView 0"); // manual recording, the only kind today
        phone.command("wait 4");
        assertTrue(phone.top() instanceof PlayBackTimeLineActivity);
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), ((TextView) phone.find("currentDateTextView")).getText());
        assertEquals("01:00:00", ((TextView) phone.find("eventTimeTextView")).getText());
        assertEquals(2, PlayBackTimeLineActivity.timeLineDataList.size());

        // a new search (another day's continuous recording) shows that day's records only
        Intent other = new Intent(phone.top(), PlayBackTimeLineActivity.class).putExtra("JID", EventListTest.JID)
                .putExtra("privateKey", "key1234").putExtra("extrasEventStatus", 0).putExtra("extrasEventTotalDataCount", 1)
                .putExtra("extrasDate", yesterday.getYear() + "." + (yesterday.getMonthValue() - 1) + "." + yesterday.getDayOfMonth());
        Method onNewIntent = PlayBackTimeLineActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(phone.top(), other);
        phone.command("wait 4");
        assertEquals(1, PlayBackTimeLineActivity.timeLineDataList.size());
        assertEquals("10:00:00", ((TextView) phone.find("eventTimeTextView")).getText());

        phone.command("click playImageButton");
        phone.command("wait 4");
        assertTrue(phone.top() instanceof SDCardPlaybackActivity);
        String day = yesterday.format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(day + "T100000Z", phone.top().getIntent().getStringExtra("playbackStartTime"));
        assertEquals(day + "T100500Z", phone.top().getIntent().getStringExtra("playbackEndTime"));
    }
}
