/*
 * Pairs an integer index with a label string, both fixed at construction with no setters.
 */
package com.priveria.shc.data;

public class IndexedLabel {
	private String label;
	private int index;

	public IndexedLabel(int index, String label) {
		this.index = index;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public int getIndex() {
		return index;
	}
}
