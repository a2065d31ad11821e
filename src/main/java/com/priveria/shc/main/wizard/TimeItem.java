/*
 * Holds one time entry made of a position, a title, a count and a summary. Title and summary start
 * as empty strings rather than null, and count starts at zero until set.
 */
package com.priveria.shc.main.wizard;

public class TimeItem {
	private int position;
	private String title = "";
	private int count;
	private String summary = "";

	public void setPosition(int position) {
		this.position = position;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
