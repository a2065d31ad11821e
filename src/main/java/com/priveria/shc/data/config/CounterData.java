/*
 * Four-byte packet whose setCounter writes the value into the indexField inherited from
 * PtzPresetBase.
 */
package com.priveria.shc.data.config;

public class CounterData extends PtzPresetBase {
	private final int counterSize = 4;
	
	public CounterData() {
		setData(new byte[counterSize]);
	}
	
	public void setCounter(int counter) {
		writeInt(indexField, counter);
	}
}
