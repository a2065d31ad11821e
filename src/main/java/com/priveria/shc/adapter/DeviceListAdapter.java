/*
 * Adapts a replaceable list of DeviceItem to list rows that show each device's image and serial
 * number. A row is inflated from layoutResId only when the list has no recycled row to offer.
 */
package com.priveria.shc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.shc.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter
{
	private ArrayList<DeviceItem> devices;
	private final LayoutInflater inflater;

	private final int layoutResId;

	public DeviceListAdapter(Context context, int layout, ArrayList<DeviceItem> deviceList) {
		this.inflater = LayoutInflater.from(context);
		devices = deviceList;
		layoutResId = layout;
	}

	/**
	 * Replaces only the list reference; the list view changes only after notifyDataSetChanged is
	 * called.
	 */
	public void setDevices(ArrayList<DeviceItem> devices) {
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDeviceItem(position);
	}

	@Override
	public long getItemId(int index) {
		// Ids are positions, so an item's id changes when the list changes.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
			convertView = inflater.inflate(layoutResId, parent, false);

			DeviceItem item = devices.get(position);

		ImageView deviceImage = (ImageView)convertView.findViewById(R.id.xmlDeviceImage);
		TextView deviceSerial = (TextView)convertView.findViewById(R.id.xmlDeviceSerial);

		// An image id of 0 or less leaves the image view as it was inflated or recycled.
		if(item.getImageResId() > 0) {
			deviceImage.setImageResource(item.getImageResId());
		}

		// The serial is read from the wrapped device's details.
		deviceSerial.setText(item.getSerial());

        return convertView;
	}

	public DeviceItem getDeviceItem(int position){
		return devices.get(position);
	}
}
