/*
 * Checks the phone's recordings end to end by driving the app through Start's text commands
 * against cameras held by XmppStandIn. The first test covers a phone recording made in the live
 * view, then listed, played, exported to the gallery and deleted. The second records onto a
 * camera's SD card and backs that clip up from the playback timeline. The third backs a card range
 * up from the event history, including when the camera no longer has the clip. Tests share the
 * camera objects and phone storage, so each removes what it adds before its assertions.
 */
package com.priveria.shc.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.live.refactoring.RecordManager;
import com.priveria.shc.main.playback.RecordedFileListActivity;
import com.priveria.shc.main.playback.RecordedFilePlaybackActivity;
import com.priveria.shc.main.tab.CameraHome;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone's own recordings: made in the live view, listed from the camera's home screen, played, exported and deleted. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private Start phone;

    @Before
    public void storage() {
        // Runs before every test so the app sees mounted storage with an existing root directory
        // for recordings, thumbnails and the SmartCam export.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        Environment.getExternalStorageDirectory().mkdirs();
    }

    @After
    public void logout() throws Exception {
        // Logging out and waiting lets background work settle before the next test launches a new
        // Start against the same LoginManager singleton.
        LoginManager.getInstance().logout();
        phone.command("wait 2");
    }

    /** Logs in, records a few seconds in the live view of "Front door", and opens its home screen's phone recordings. */
    private void recordAndOpenList() throws Exception {
        phone = new Start();
        phone.launch();
        // Commands run strictly in order; the waits give the login and camera list time to load
        // before the next tap.
        for (String c : new String[] {"type et_id demouser1", "type et_pwd Demo!pass2", "click btn_login", "click xmlMainCheck3GCheckOKBtn",
            "wait 4", "item cameraListView 0", "type xmlPrivateEditText key1234", "click xmlPrivateOKBtn", "wait 6"}) {
            phone.command(c);
        }
        com.priveria.standin.CameraStandIn c = com.priveria.standin.XmppStandIn.get().cameraBySerial("ZNS6410BN001010");
        // A snapshot keyed by the camera's JID plus model exists only after a frame is decoded, so
        // recording starts only once the stream plays.
        phone.waitFor(() -> com.priveria.shc.mediamanager.NBMediaManager.getInstance().getSnapShot(c.jid() + "/" + c.model) != null, 20); // playing
        // Dismisses the guide, keeps phone recording on for about seven seconds, then backs out of
        // the live view twice.
        for (String cmd : new String[] {"click okButton", "click btnPhoneRec", "wait 7", "click btnPhoneRec", "wait 2", "back", "wait 2", "back", "wait 2"}) {
            phone.command(cmd);
        }
        // Opens the camera's home screen directly, with the JID shared with EventListTest and the
        // key used to unlock the live view.
        phone.top().startActivity(new Intent(phone.top(), CameraHome.class).putExtra("JID", EventListTest.JID).putExtra("privateKey", "key1234"));
        phone.command("wait 2");
        phone.command("click phoneRecordButton");
        // Waiting on a non-empty list, not just the activity, makes sure the assertions below see
        // the new recording.
        phone.waitFor(() -> phone.top() instanceof RecordedFileListActivity && ((ListView) phone.find("phoneRecordDataListView")).getCount() > 0, 10);
    }

    @Test
    public void phoneRecordingListedPlayedExportedAndDeleted() throws Exception {
        recordAndOpenList();
        assertTrue(phone.top() instanceof RecordedFileListActivity);
        ListView list = (ListView) phone.find("phoneRecordDataListView");
        // Exactly one row, since this test deletes its own recording at the end and so starts the
        // next run from zero.
        assertEquals(1, list.getCount());
        RecordManager records = RecordManager.getInstance(RuntimeEnvironment.getApplication());
        // RecordManager keys recordings by the lowercase serial, and a recording's time in
        // milliseconds, as a string, names its folder for getFilePath and getRecordedFileInfo.
        long made = records.getRecordings("zns6410bn001010").get(0).getTimeMillis();
        assertEquals("Front door", ((TextView) list.getChildAt(0).findViewById(R.id.nickNameTextView)).getText());
        // The expected text is formatted from the stored millis with the same pattern, so it
        // matches in any time zone.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).format(new Date(made)),
                ((TextView) list.getChildAt(0).findViewById(R.id.timeTextView)).getText());
        assertTrue(new File(records.getFilePath(String.valueOf(made)), "thumbnail.png").length() > 0);

        // a tap plays it on the phone: its length as minutes:seconds, the player runs
        phone.command("item phoneRecordDataListView 0");
        phone.command("wait 3");
        assertTrue(phone.top() instanceof RecordedFilePlaybackActivity);
        assertEquals("Front door", ((TextView) phone.find("tv_title")).getText());
        // The duration in seconds is rounded and split: 75.4 rounds to 75, which shows as 01:15.
        long seconds = Math.round(records.getRecordedFileInfo(String.valueOf(made)).getDuration());
        assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), ((TextView) phone.find("endTimeTextView")).getText());
        // A position above zero after three seconds shows playback advancing, not merely opened.
        assertTrue(((android.widget.SeekBar) phone.find("playBackSeekbar")).getProgress() > 0);
        phone.command("back");
        phone.command("wait 2");

        // "Gallery": an mp4 in the phone's SmartCam folder
        phone.command("click sendGalleryButton");
        phone.command("wait 3");
        assertEquals(phone.top().getString(R.string.success_to_save), ShadowToast.getTextOfLatestToast());
        // listFiles returns null if the folder is missing, hence the null check inside the
        // assertion.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "SmartCam").listFiles((d, n) -> n.endsWith(".mp4"));
        assertTrue(saved != null && saved.length == 1 && saved[0].getName().startsWith("zns6410bn001010_") && saved[0].length() > 0);
        // Removing the export keeps the one-file check true on the next run.
        saved[0].delete();

        // edit mode: nothing chosen, nothing to delete; a row chosen, it can be
        phone.command("click recordedFileDeleteImageButton");
        assertFalse(phone.find("btn_delete").isEnabled());
        phone.command("item phoneRecordDataListView 0");
        assertTrue(phone.find("btn_delete").isEnabled());
        phone.command("click btn_cancel");

        // long-press: "no" keeps it, "yes" deletes it from the phone
        phone.command("item phoneRecordDataListView 0 long");
        // button1, Android's positive button, keeps the recording here, as the count of 1 shows;
        // button2 deletes it.
        phone.command("click android:id/button1");
        assertEquals(1, list.getCount());
        phone.command("item phoneRecordDataListView 0 long");
        phone.command("click android:id/button2");
        assertEquals(0, list.getCount());
        // Deletion removes the recording's whole folder, thumbnail included.
        assertFalse(new File(records.getFilePath(String.valueOf(made))).exists());
        assertTrue(phone.find("empty").isShown());
    }

    /** Logs in as the owner of "Yard", a V6430 (the model with SD backup), on an account of its own, with a 4-second motion clip yesterday. */
    private com.priveria.standin.CameraStandIn backupUser() throws Exception {
        com.priveria.standin.XmppStandIn xmpp = com.priveria.standin.XmppStandIn.get();
        // The camera, account, roster entry and clip are added only while the account is missing,
        // so later calls in the same run reuse them.
        if (xmpp.account("backupuser1") == null) {
            com.priveria.standin.CameraStandIn c = xmpp.addCamera(new com.priveria.standin.CameraStandIn("ZNS6430BN011011", "SNH-V6430BN",
                    "1.30_170501", "Yard", "yard123"));
            xmpp.register("backupuser1", "Backup!pass1", "Backup User", "backup@mail.example").roster.add(c);
            // This clip, 06:00:00 to 06:00:04 yesterday, is the row the history test expects
            // first.
            java.time.LocalDateTime at = java.time.LocalDate.now().minusDays(1).atTime(6, 0, 0);
            c.recordings.add(at, at.plusSeconds(4), "motion");
        }
        phone = new Start();
        phone.launch();
        for (String c : new String[] {"type et_id backupuser1", "type et_pwd Backup!pass1", "click btn_login", "click xmlMainCheck3GCheckOKBtn", "wait 4"}) {
            phone.command(c);
        }
        return xmpp.cameraBySerial("ZNS6430BN011011");
    }

    @Test
    public void newerCameraRecordsToItsCardAndTheTimelineBacksTheClipUp() throws Exception {
        com.priveria.standin.CameraStandIn yard = backupUser();
        for (String c : new String[] {"item cameraListView 0", "type xmlPrivateEditText yard123", "click xmlPrivateOKBtn"}) {
            phone.command(c);
        }
        phone.waitFor(() -> com.priveria.shc.mediamanager.NBMediaManager.getInstance().getSnapShot(yard.jid() + "/" + yard.model) != null, 20); // playing
        phone.command("click okButton"); // the help guide
        phone.command("click btnRecord"); // the card's status is checked first: a V6430 records only on a working card
        // The button turns selected only once the camera has accepted recording.
        phone.waitFor(() -> phone.find("btnRecord").isSelected(), 15);
        assertTrue(phone.find("btnRecord").isSelected());
        phone.command("wait 5"); // a 5-second clip
        phone.command("click btnRecord");
        String finish = phone.top().getString(R.string.finish_record);
        phone.waitFor(() -> finish.equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(finish, ShadowToast.getTextOfLatestToast());
        phone.command("back");
        phone.command("wait 2");

        // Taken after recording, so it names the day the manual clip landed on.
        java.time.LocalDate today = java.time.LocalDate.now();
        phone.top().startActivity(new Intent(phone.top(), CameraHome.class).putExtra("JID", yard.jid()).putExtra("privateKey", "yard123"));
        phone.command("wait 2");
        phone.command("click playBackButton");
        phone.waitFor(() -> phone.top() instanceof com.priveria.shc.main.playback.PlayBackCalendarActivity && phone.shown("calendarGridView"), 10);
        android.widget.GridView grid = (android.widget.GridView) phone.find("calendarGridView");
        // Counts cells until the first whose day text is 1; today's cell is that index plus day
        // minus one, e.g. the 1st in cell 3 and today the 15th gives cell 17.
        int first = 0; // the cell of this month's 1st
        while (!((TextView) grid.getChildAt(first).findViewById(R.id.Day_TextView)).getText().toString().equals("1")) first++;
        phone.command("item calendarGridView " + (first + today.getDayOfMonth() - 1));
        phone.waitFor(() -> phone.find("typeButton").isEnabled(), 10);
        phone.command("click typeButton");
        phone.command("item voicePlayListView 0"); // manual recording, the only kind today
        // One timeline entry: the manual clip just made, since the motion clip lies on yesterday.
        phone.waitFor(() -> phone.top() instanceof com.priveria.shc.main.playback.PlayBackTimeLineActivity
                && com.priveria.shc.main.playback.PlayBackTimeLineActivity.timeLineDataList.size() == 1, 15);
        phone.command("click btnSdBackup");
        String success = phone.top().getString(R.string.sd_backup_download_success);
        phone.waitFor(() -> success.equals(phone.message()), 20);
        // Cleanup runs before the assertions so a failure still leaves the card without the manual
        // clip; the lock matches the other readers of these clips.
        synchronized (yard.recordings) {
            yard.recordings.clips.removeIf(c -> c.kind.equals("manual")); // the card as the other test knows it
        }
        assertEquals(success, phone.message());
        RecordManager records = RecordManager.getInstance(RuntimeEnvironment.getApplication());
        // Read before the deletions below, so its size still reflects what the backup saved.
        java.util.ArrayList<com.priveria.shc.main.playback.PlaybackRecord> backups = records.getRecordings("zns6430bn011011");
        for (com.priveria.shc.main.playback.PlaybackRecord r : backups) records.deletePhoneRecordFile(String.valueOf(r.getTimeMillis())); // the phone as the other test knows it
        assertEquals(1, backups.size());
        assertEquals("Yard", backups.get(0).getFileName());
    }

    @Test
    public void sdBackupOfARangeBecomesAPhoneRecording() throws Exception {
        backupUser();
        String jid = "zns6430bn011011@xmpp.camservice.example";
        phone.top().startActivity(new Intent(phone.top(), CameraHome.class).putExtra("JID", jid).putExtra("privateKey", "yard123"));
        phone.command("wait 2");
        phone.command("click xmlSMHistoryBtn");
        phone.command("wait 8");
        ListView times = (ListView) phone.find("event_time_listview");
        // The row shows the clip added by backupUser.
        assertEquals("06:00:00~06:00:04", ((TextView) times.getChildAt(0).findViewById(R.id.time_textview)).getText());
        times.getChildAt(0).findViewById(R.id.btnSdBackup).performClick();
        phone.command("wait 8");
        assertEquals(phone.top().getString(R.string.sd_backup_download_success),
                ((TextView) phone.dialog().findViewById(android.R.id.message)).getText());
        java.util.ArrayList<com.priveria.shc.main.playback.PlaybackRecord> backups =
                RecordManager.getInstance(RuntimeEnvironment.getApplication()).getRecordings("zns6430bn011011");
        assertEquals(1, backups.size());
        assertEquals("Yard", backups.get(0).getFileName());
        // At least 3 of the 4 seconds, leaving a second of slack.
        assertTrue(backups.get(0).getRecordInfo().getDuration() >= 3);

        // the clip is gone from the card (overwritten): the camera refuses the range, nothing is kept
        com.priveria.standin.XmppStandIn.get().camera(jid).recordings.clips.clear();
        // Closes the success dialog before the second attempt.
        phone.command("click android:id/button2");
        times.getChildAt(0).findViewById(R.id.btnSdBackup).performClick();
        phone.command("wait 4");
        // Still one: the refused range adds nothing.
        assertEquals(1, RecordManager.getInstance(RuntimeEnvironment.getApplication()).getRecordings("zns6430bn011011").size());
        // The failure is reported in a notification, not a dialog, and its text is read from the
        // extras.
        android.app.Notification note = org.robolectric.Shadows.shadowOf((android.app.NotificationManager) phone.top()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(5222);
        assertEquals(phone.top().getString(R.string.sd_backup_download_fail_basic), note.extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}
