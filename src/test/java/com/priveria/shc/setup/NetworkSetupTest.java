/*
 * Opens NetworkSetup for LOFT, checks the scanned network names in list order, joins the WEP
 * network after a too-short key keeps OK disabled, then turns Wi-Fi off and checks that it is
 * still off after reopening.
 */
package com.priveria.shc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.main.setup.NetworkSetup;
import com.priveria.shc.main.setup.NetworkSetupComplete;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NetworkSetup: the camera's scan list, joining a secured network (key length checked), Wi-Fi off saved. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSetupTest {

    @Test
    public void joinsANetworkAndTurnsWifiOff() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("networkLayout");
        assertTrue(p.phone.top() instanceof NetworkSetup);
        ListView list = (ListView) p.phone.find("Network_layout_list");
        List<String> names = new ArrayList<>();
        // getChildCount counts only the rows laid out, which here covers all three networks.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.Network_list_ssid_text)).getText().toString());
        }
        assertEquals(List.of("HomeNet", "Cafe", "Neighbour"), names);

        p.item("Network_layout_list", 2); // WEP: a key of 5 to 26 characters
        // "abc" has 3 characters, below the 5 a WEP key needs, so OK stays disabled; "wepk1" has 5
        // and passes.
        p.run("type xmlNetworkApEditText abc");
        assertFalse(p.phone.find("xmlNetworkApOKBtn").isEnabled());
        p.run("type xmlNetworkApEditText wepk1", "click xmlNetworkApOKBtn", "wait 8");
        assertTrue(p.phone.top() instanceof NetworkSetupComplete);
        // Nine bytes from offset 0x40 of record 0x3F1 are read, the length of "Neighbour".
        assertEquals("Neighbour", new String(SetupPhone.record(SetupPhone.LOFT, 0x3F1), 0x40, 9));
        assertTrue(p.text("tvNetworkComplete").contains("joined Neighbour"));

        p.run("click btnOk", "wait 2").open("networkLayout");
        assertTrue(p.checked("Network_layout_CheckBox"));
        p.run("click Network_layout_CheckBox", "wait 6");
        // Unchecking saves at once: byte 0x2A9 of record 0x3F0 becomes 0 without an apply.
        assertEquals(0, SetupPhone.record(SetupPhone.LOFT, 0x3F0)[0x2A9]);
        p.run("back", "wait 2").open("networkLayout");
        assertFalse(p.checked("Network_layout_CheckBox"));
    }
}
