/*
 * Holds four descriptive strings for one camera, each null until its setter runs; the model name
 * and serial number can be read back, while the camera name and address have only setters.
 */
package com.priveria.shc.main.wizard;

public class CameraInfo {
	private String cameraName = null;
	private String modelName = null;
	private String address = null;
	private String serialNo = null;
	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
}
