/*
 * Mutable pair of an on/off flag, false until set, and a text that stays null until setText is
 * called.
 */
package com.priveria.shc.data;

public class FlaggedText {
	private boolean enabled = false;
	private String text;
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
