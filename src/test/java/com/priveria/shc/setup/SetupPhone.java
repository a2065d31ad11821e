package com.priveria.shc.setup;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.priveria.shc.Start;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.standin.CameraDefaults;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.XmppStandIn;
import org.robolectric.shadows.ShadowToast;

/** The phone for the setup tests: logs in as the setup account, opens a camera's setup hub as CameraHome does. */
class SetupPhone {
    static final String NURSERY = "ZNS6410PN007070", LOFT = "ZNS6410BN009090"; // V6410PN, P6410BN
    final Start phone = new Start();

    SetupPhone() throws Exception {
        phone.launch();
        run("type et_id setupuser1", "type et_pwd Setup!pass1", "click btn_login", "click xmlMainCheck3GCheckOKBtn", "wait 4");
    }

    static CameraStandIn camera(String serial) {
        return XmppStandIn.get().cameraBySerial(serial);
    }

    static byte[] record(String serial, int command) {
        return CameraDefaults.record(camera(serial), command);
    }

    /** CameraHome of the camera (as the camera list opens it with the entered key), then its Setup button. */
    SetupPhone hub(String serial) throws Exception {
        CameraStandIn c = camera(serial);
        phone.top().startActivity(new Intent(phone.top(), CameraHome.class).putExtra("JID", c.jid()).putExtra("privateKey", c.key));
        run("wait 2", "click xmlSMCameraBtn", "wait 4");
        return this;
    }

    /** A row of the setup hub, the screen loaded. */
    SetupPhone open(String row) throws Exception {
        return run("click " + row, "wait 8");
    }

    SetupPhone run(String... commands) throws Exception {
        for (String c : commands) phone.command(c);
        return this;
    }

    void item(String list, int position) throws Exception {
        AdapterView<?> l = (AdapterView<?>) phone.find(list);
        l.performItemClick(l.getChildAt(position), position, l.getItemIdAtPosition(position));
        phone.command("wait 1");
    }

    void seek(String id, int progress) {
        ((SeekBar) phone.find(id)).setProgress(progress);
    }

    int progress(String id) {
        return ((SeekBar) phone.find(id)).getProgress();
    }

    boolean checked(String id) {
        return ((CompoundButton) phone.find(id)).isChecked();
    }

    String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
