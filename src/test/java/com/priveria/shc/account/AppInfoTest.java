/*
 * Checks the app's info tab by driving Start with text commands under Robolectric. Board posts
 * given set ages in WebStandIn decide which "new" badge shows. Each board row must open
 * WebViewActivity at a boardList.do URL built from the board type and the Language_Id string. The
 * guide dialog must hand the chosen PDF to DownloadManager, read back through
 * ShadowDownloadManager, or show an error when no downloads screen exists. Each test logs in and
 * switches to tab 2, and clear() resets boards and login afterwards.
 */
package com.priveria.shc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.tab.WebViewActivity;
import com.priveria.standin.StandIns;
import com.priveria.standin.WebStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** The info tab (AppInfo): "new" badges from mobile/boardNewChk.do, the help and notice boards in WebViewActivity, the user guide download. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    @After
    public void clear() throws Exception {
        // Empties the boards posted during the test, so later tests start without them.
        StandIns.start().boards.clear();
        LoginManager.getInstance().logout();
    }

    /**
     * Opens a board row and returns the URL its WebView last loaded; pressing back afterwards
     * returns to the info tab, so calls can follow one another.
     */
    private static String openedBoard(Start phone, String row) throws Exception {
        phone.command("click " + row);
        assertTrue(phone.top() instanceof WebViewActivity);
        // The WebView is expected as the first child of the activity's content frame.
        WebView web = (WebView) ((ViewGroup) phone.top().findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        phone.command("back");
        return url;
    }

    @Test
    public void infoTabShowsNewBoardsAndOpensThem() throws Exception {
        WebStandIn web = StandIns.start();
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        web.boards.post("mobile_notice", "Maintenance", "Sunday night", System.currentTimeMillis() - day);
        web.boards.post("mobile_help", "Adding a camera", "Press +", System.currentTimeMillis() - 30 * day);
        Start phone = new Start();
        phone.launch();
        Phone.login(phone, "demouser1", "Demo!pass2", false, false, false);
        phone.command("tab 2");
        // The notice posted one day ago shows its badge, while the help post from 30 days ago does
        // not.
        assertEquals(View.VISIBLE, phone.find("notificationNewImageView").getVisibility());
        assertEquals(View.GONE, phone.find("helpNewImageView").getVisibility());
        String lang = phone.top().getString(R.string.Language_Id);
        String base = "https://www.camera-service.example/web/mobile/boardList.do?boardType=";
        assertEquals(base + "mobile_help&country=" + lang, openedBoard(phone, "infoHelpLayout"));
        assertEquals(base + "mobile_notice&country=" + lang, openedBoard(phone, "infoNotificationLayout"));
    }

    /** The guide chosen in the dialog, handed to the phone's DownloadManager; its URL, and where it is saved. */
    private static String[] downloaded(Start phone, String choice) throws Exception {
        phone.command("click infoHelpGuideLayout");
        assertFalse(phone.find("popupOKButton").isEnabled()); // nothing chosen yet
        phone.command("click " + choice);
        phone.command("click popupOKButton");
        assertEquals(null, phone.dialog());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) phone.top().getSystemService(DownloadManager.class));
        // The newest request is read, so the second call in a test sees its own download rather
        // than the first one.
        DownloadManager.Request r = downloads.getRequest(downloads.getRequestCount() - 1);
        return new String[] {shadowOf(r).getUri().toString(), shadowOf(r).getDestination().getPath()};
    }

    @Test
    public void userGuideDownloadsTheChosenGuide() throws Exception {
        Start phone = new Start();
        phone.launch();
        Phone.login(phone, "demouser1", "Demo!pass2", false, false, false);
        phone.command("tab 2");
        String[] guide = downloaded(phone, "popupRadioSecond");
        assertEquals("https://www.camera-service.example/web/guide/help_guide.pdf", guide[0]);
        // The path is passed as the failure message, so a mismatch shows where the file would have
        // gone.
        assertTrue(guide[1], guide[1].endsWith("/Download/SmartCam Help_Guide.pdf"));
        // The first radio choice selects the _pt guide and the second the plain one.
        assertEquals("https://www.camera-service.example/web/guide/help_guide_pt.pdf", downloaded(phone, "popupRadioFirst")[0]);

        shadowOf(phone.top().getPackageManager()).removeActivity(Start.DOWNLOADS); // a phone without the downloads screen
        phone.command("click infoHelpGuideLayout");
        // dialogText joins visible texts with "|", so this checks that the error message is the
        // first text shown.
        assertTrue(Phone.dialogText(phone).startsWith(phone.top().getString(R.string.app_info_user_manual_error_message) + "|"));
    }
}
