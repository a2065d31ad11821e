package com.priveria.shc.account;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.priveria.shc.Start;

/** The account tests' steps on the phone (Start): the words a dialog shows, a login, a dialog's OK. */
final class Phone {
    private Phone() {
    }

    /** All the texts of the dialog on top, joined by "|" ("" when none is showing). */
    static String dialogText(Start phone) {
        Dialog d = phone.dialog();
        StringBuilder s = new StringBuilder();
        if (d != null) collect(d.getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        if (v instanceof TextView && ((TextView) v).length() > 0 && v.isShown()) s.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
    }

    /** Logs in from the Login screen; the mobile-data warning is answered OK (and "don't ask again" when told). */
    static void login(Start phone, String id, String password, boolean remember, boolean auto, boolean dontAskData) throws Exception {
        phone.command("type et_id " + id);
        phone.command("type et_pwd " + password);
        if (remember) phone.command("click chk_save_info");
        if (auto) phone.command("click chk_auto_login");
        phone.command("click btn_login");
        if (dontAskData) phone.command("click xmlMainCheck3GCheckBox");
        phone.command("click xmlMainCheck3GCheckOKBtn");
        phone.command("wait 4");
    }
}
