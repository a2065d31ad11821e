/*
 * Shows the pan/tilt guide page from XML. The only choice made at runtime is whether the
 * camera-off table is visible, decided from the firmware version passed through the arguments.
 * Configuration changes are passed on to the orientation listener.
 */
package com.priveria.shc.main.live.guide;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priveria.shc.R;
import com.priveria.shc.util.AppUtils;

/**
 * ViewPager에 들어갈 Page Class
 * 프로그래밍적으로 Layout을 설정하지 않고, XML만 읽어서 보여 줌
 * PT 가능 모델 Guide
 * 
 */
public class PtGuideFragment extends Fragment {
	
	// 가로/세로 모드 변경을 알리는 listener
 	private GuidePagerAdapter.OrientationListener orientationListener = null;
 	public void setOrientationListener(GuidePagerAdapter.OrientationListener listener) {
 		orientationListener = listener;
 	}
 	
 	// Create Fragment Instance
	public static PtGuideFragment newInstance(String firmwareVersion) {
		PtGuideFragment fragment = new PtGuideFragment();
		Bundle args = new Bundle();
		
		// A null version is stored as "", so onCreateView skips the version test and hides the
		// table.
		args.putString("firmwareVersion", firmwareVersion == null ? "" : firmwareVersion);
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(orientationListener != null) {
			orientationListener.onOrientationChanged(newConfig.orientation);
		}
	}
	
	// Create Fragment View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.live_guide_pt_fragment, container, false);
		
		String firmwareVersion = getArguments().getString("firmwareVersion");
		View tableCameraOffLayout = rootView.findViewById(R.id.tableCameraOff);
    	if(tableCameraOffLayout != null) {
    		// The table is shown only for a non-empty version that AppUtils.isVersionAboveOne
    		// accepts. INVISIBLE hides it but still keeps its space in the layout.
    		if(!"".equals(firmwareVersion) && AppUtils.isVersionAboveOne(firmwareVersion)) {
    			tableCameraOffLayout.setVisibility(View.VISIBLE);
    		} else {
    			tableCameraOffLayout.setVisibility(View.INVISIBLE);
    		}
    	}
		
		return rootView;
	}
}
