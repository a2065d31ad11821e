/*
 * Adapts a list of NetworkItem to rows that show an SSID in the item's text color, a PSK icon and
 * a signal icon, all taken from the item. getItem returns the SSID string rather than the
 * NetworkItem, so callers of getItem receive only the network name.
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

public class NetworkListAdapter extends BaseAdapter {
	/**
	 * Package-private; the shown code uses it only to obtain the layout inflater.
	 */
	Context context;

	private final ArrayList<NetworkItem> mNetwork;
	private final LayoutInflater mInflater;
	private final int mLayout;
	
	public NetworkListAdapter(Context ctx, int layout, ArrayList<NetworkItem> network) {
		context = ctx;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNetwork = network;
		mLayout = layout;
	}
	

	public int getCount() {
		return mNetwork.size();
	}
	
	public Object getItem(int position) {
		return getSsid(position);
	}
	public long getItemId(int position) {
		return position;
	}

	public String getSsid(int position) {
		return mNetwork.get(position).getSsid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled in full, since the text, the color and both icons are set on
		// every call.
		if(convertView == null)
			convertView = mInflater.inflate(mLayout, parent, false);

		final NetworkItem item = mNetwork.get(position);

		TextView networkText = (TextView)convertView.findViewById(R.id.Network_list_ssid_text);
		ImageView networkPskImage = (ImageView)convertView.findViewById(R.id.Network_list_psk_image);
		ImageView networkSignalImage = (ImageView)convertView.findViewById(R.id.Network_list_signal_image);

		networkText.setText(item.getSsid());
		networkText.setTextColor(item.getTextColor());
		// getPskIcon and getSignalIcon must return valid drawable resource ids, because
		// setImageResource receives them unchecked.
		networkPskImage.setImageResource(item.getPskIcon());
		networkSignalImage.setImageResource(item.getSignalIcon());
		
		return convertView;
	}



}
