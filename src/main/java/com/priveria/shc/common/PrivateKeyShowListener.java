/*
 * Runs when the private key dialog appears: it centres the dialog's message view if there is one,
 * clears the key field and, 300 ms later, asks the system to show the soft keyboard for that field
 * through ShowKeyboardTask.
 */
package com.priveria.shc.common;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

class PrivateKeyShowListener implements DialogInterface.OnShowListener {

    final BaseActivity baseActivity;
    final EditText keyEditText;

    PrivateKeyShowListener(BaseActivity baseactivity, EditText privatekeyEditText) {
        baseActivity = baseactivity;
        keyEditText = privatekeyEditText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        BaseActivity actvity;
        actvity = baseActivity;
        // Reads the activity's current privateKeyDialog field, so it acts on whichever key dialog
        // is stored there.
        TextView textView = (TextView) actvity.privateKeyDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
        }

        keyEditText.setText("");
        // The Handler is bound to the thread that runs onShow; the keyboard request is posted 300
        // ms later instead of being made inside the show callback.
        new Handler().postDelayed(new ShowKeyboardTask(this), 300);
    }
}
