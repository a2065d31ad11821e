/*
 * Listener interfaces NoticeManager reports to: load finished, and dialog dismissed or skipped.
 */
package com.priveria.shc.notice;

public class NoticeCallbacks {

	public interface LoadListener {
		void onLoaded();
	}

	public interface NoticeListener {
		void onDismissed();
		void onSkipped();
	}

}
