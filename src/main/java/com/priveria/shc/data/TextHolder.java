package com.priveria.shc.data;

public class TextHolder {
	public String primary = "";
	
	public String secondary = "";
	public String tertiary = "";
	public String quaternary = "";
}
