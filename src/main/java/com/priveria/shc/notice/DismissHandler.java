/*
 * Callback that NoticeDialog invokes with its Dialog when the bottom button is pressed.
 */
package com.priveria.shc.notice;

import android.content.DialogInterface;

public interface DismissHandler {
	void onDismiss(DialogInterface dialog);
}
