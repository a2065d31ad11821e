package com.priveria.shc.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.main.event.EventListAddSd;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.standin.WebEvents;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event list of a camera, from its home screen: days from the web and the SD card, a day's web events and SD clips, a delete. */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {
    static final String JID = "zns6410bn001010@xmpp.camservice.example";

    /** Logs in and opens the camera's home screen as a notification's route (RootActivity) opens it. */
    static Start cameraHome() throws Exception {
        Start phone = new Start();
        phone.launch();
        for (String c : new String[] {"type et_id demouser1", "type et_pwd Demo!pass2", "click btn_login", "click xmlMainCheck3GCheckOKBtn", "wait 4"}) {
            phone.command(c);
        }
        phone.top().startActivity(new Intent(phone.top(), CameraHome.class).putExtra("JID", JID).putExtra("privateKey", "key1234"));
        phone.command("wait 2");
        return phone;
    }

    static List<String> texts(ListView list, int id) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(id);
            if (v != null) t.add(v.getText().toString());
        }
        return t;
    }

    @Test
    public void dayListAndEventsOfADayThenDeleteOne() throws Exception {
        Start phone = cameraHome();
        phone.command("click xmlSMHistoryBtn");
        phone.command("wait 8");
        assertTrue(phone.top() instanceof EventListAddSd);
        DateTimeFormatter md = DateTimeFormatter.ofPattern("MM.dd");
        LocalDate today = LocalDate.now();
        // the demo camera's events: yesterday and 3 days ago, newest first (web days merged with the SD card's)
        assertEquals(List.of(today.minusDays(1).format(md), today.minusDays(3).format(md)),
                texts((ListView) phone.find("event_date_listview"), R.id.date_textview));
        // yesterday: web events and their SD clips, newest first (the continuous clip is no event)
        ListView times = (ListView) phone.find("event_time_listview");
        assertEquals(List.of("09:30:10~09:30:40", "09:30:10", "08:15:00~08:15:30", "08:15:00"), texts(times, R.id.time_textview));
        int before = WebEvents.INSTANCE.events.size();
        phone.command("item event_time_listview 3 long"); // the web event at 08:15:00
        phone.command("click android:id/button2"); // "yes"
        phone.command("wait 4");
        assertEquals(before - 1, WebEvents.INSTANCE.events.size());
        assertEquals(List.of("09:30:10~09:30:40", "09:30:10", "08:15:00~08:15:30"), texts(times, R.id.time_textview));
    }

    @Test
    public void inJanuaryTheDayListReachesBackIntoDecember() throws Exception {
        Start phone = cameraHome();
        int year = LocalDate.now().getYear() + 1;
        com.priveria.standin.CameraStandIn camera = com.priveria.standin.XmppStandIn.get().camera(JID);
        camera.recordings.add(LocalDate.of(year, 1, 3).atTime(7, 0), LocalDate.of(year, 1, 3).atTime(7, 1), "motion");
        camera.recordings.add(LocalDate.of(year - 1, 12, 20).atTime(7, 0), LocalDate.of(year - 1, 12, 20).atTime(7, 1), "audio");
        // the phone's clock on 5 January: the last 30 days are two month pages, January and December of the year before
        android.os.SystemClock.setCurrentTimeMillis(java.time.LocalDateTime.of(year, 1, 5, 12, 0)
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        phone.command("click xmlSMHistoryBtn");
        phone.command("wait 8");
        List<String> days = texts((ListView) phone.find("event_date_listview"), R.id.date_textview);
        assertEquals("01.03", days.get(0));
        assertTrue(days.toString(), days.contains("12.20"));
    }
}
