/*
 * Holds one notice: a plain-text title, an HTML body, a numeric index used to remember what was
 * read, and an error flag. NoticeManager fills it from JSON and NoticeDialog reads it. Defaults
 * are empty strings, 0 and false.
 */
package com.priveria.shc.notice;

import java.util.Locale;

public class NoticeItem {

	private String title = "", body = "";
	private int index = 0;
	private boolean error = false;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public int getIndex() {
		return index;
	}

	public boolean getError() {
		return error;
	}

	@Override
	public String toString() {
		// Used in debug logs. Title and body are inserted as they are, and the output has no
		// surrounding braces.
		return String.format(Locale.getDefault(), "\"title\":\"%s\",\"body\":\"%s\",\"idx\":%d,\"error\":%b", title, body, index, error);
	}

}
