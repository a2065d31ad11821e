/*
 * Plain settings bean for a name, address, port and channel; strings start empty, numbers start at
 * zero, and setters store values as given without checks.
 */
package com.priveria.shc.data.config;

public class DeviceSettings {
	private String name = "";
	private String address = "";	
	private int port = 0;
	private int channel = 0;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public int getChannel() {
		return channel;
	}
	
	public void setChannel(int channel) {
		this.channel = channel;
	}
}
