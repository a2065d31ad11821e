/*
 * Maps a buffer to five 128-byte string slots starting at offset 4, so slot n begins at 4 + 128n.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppUtils;

import java.util.ArrayList;

public class StringListData extends Packet {
	private static final FieldSpec[] stringSlots = {FieldSpec.of(4, 128),
		FieldSpec.of(132, 128),
		FieldSpec.of(260, 128),
		FieldSpec.of(388, 128),
		FieldSpec.of(516, 128)
	};
	
	public StringListData(byte[] data) {
		setData(data);
	}
	
	public ArrayList<String> getStrings() {
		ArrayList<String> strings = new ArrayList<String>();
		
		// Empty slots are skipped, so a returned index can differ from its slot number.
		for (FieldSpec spec : stringSlots) {
			String str = readString(spec);

			if(!AppUtils.isEmpty2(str)){
				strings.add(str);
			}
		}
		
		return strings;
	}
	
	
	public void setStrings(ArrayList<String> newStrings) {
		int stringLen;
		
		if(newStrings == null){
			stringLen = 0;
		}else{
			stringLen = newStrings.size();
		}
		
		// Entries past the fifth are dropped, and unused slots, or all five for a null list, are
		// written as "".
		for(int i=0; i<stringSlots.length; i++){
			String str = "";
			
			if(i < stringLen){
				str = newStrings.get(i);
			}
			
			writeString(stringSlots[i], str);
		}
	}
}
