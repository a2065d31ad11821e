/*
 * Public mutable string fields, each starting empty rather than null.
 */
package com.priveria.shc.data;

public class TextHolder {
	public String name = "";
	
	public String major = "";
	public String minor = "";
	public String date = "";
}
