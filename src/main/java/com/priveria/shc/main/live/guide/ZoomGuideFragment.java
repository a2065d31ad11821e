/*
 * Last guide page. It inflates the layout, picks the zoom hint text from the model name, and
 * arranges two guide blocks side by side in landscape or stacked in portrait. The OK button
 * reports the not-show-again checkbox state to the NotShowAgainListener. applyOrientation runs
 * when the view is created and on every configuration change. It changes nothing, neither the
 * layout nor the listener call, while no orientation listener is set.
 */
package com.priveria.shc.main.live.guide;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.util.AppUtils;

/**
 * ViewPager에 들어갈 Page Class
 * XML Layout을 읽어서 보여 주고, 가로/세로 모드에 맞게 배치만 바꿈
 * 
 */
public class ZoomGuideFragment extends Fragment {
	
	// 가로/세로 모드 변경을 알리는 listener
 	private GuidePagerAdapter.OrientationListener orientationListener = null;
 	public void setOrientationListener(GuidePagerAdapter.OrientationListener listener) {
 		orientationListener = listener;
 	}
 	
 	/**
 	 * The listener is read when OK is tapped, not when the view is built, so setting it later
 	 * still takes effect.
 	 */
 	private GuidePagerAdapter.NotShowAgainListener zoomListener = null;
 	
 	public void setZoomListener(GuidePagerAdapter.NotShowAgainListener listener) {
 		zoomListener = listener;
 	}
	
	public static ZoomGuideFragment newInstance(String modelName) {
		ZoomGuideFragment fragment = new ZoomGuideFragment();
		Bundle args = new Bundle();
		args.putString("modelName", modelName);
		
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
		
		// getView is null before onCreateView or after the view is destroyed, and applyOrientation
		// skips the layout work in that case.
		applyOrientation(getView(), newConfig);
	}
	
	// Create Fragment View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.live_guide_last_fragment, container, false);
		
		TextView zoomGuideTextView = (TextView)rootView.findViewById(R.id.tvSecondGuide);
		String modelName = getArguments().getString("modelName");
		// Models that AppUtils.isModelGroupB accepts get the plain move-image text; an empty model
		// name or any other model gets the zoom variant.
		if(!AppUtils.isEmpty2(modelName) && AppUtils.isModelGroupB(modelName)) {
			zoomGuideTextView.setText(getString(R.string.live_guide_move_image));
		} else {
			zoomGuideTextView.setText(getString(R.string.live_guide_move_image_in_zoom));
		}
		
		// The first layout follows the current resource configuration, so the listener is also
		// notified once each time the view is created.
		applyOrientation(rootView, rootView.getResources().getConfiguration());
		
		// Final so the click handler can read it; the checkbox state is taken when OK is pressed.
		final CheckBox notShowAgainCheckBox = (CheckBox)rootView.findViewById(R.id.notShowAgainCheckBox);
		Button okButton = (Button)rootView.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(zoomListener != null) {
					zoomListener.onNotShowAgainChanged(notShowAgainCheckBox.isChecked());
				}
			}
		});
		
		return rootView;
	}
	
	// 가로/세로 모드에 맞게 Layout을 적용
	private void applyOrientation(View rootView, Configuration config) {
		// With no listener, the whole method does nothing, so the XML arrangement is kept even
		// after rotation.
		if(orientationListener != null) {
			if(rootView != null) {
				LinearLayout containerLayout = (LinearLayout)rootView.findViewById(R.id.panTiltGuideLayout);
				ViewGroup guideLayout_1 = (ViewGroup)rootView.findViewById(R.id.firstGuideLayout);
				ViewGroup guideLayout_2 = (ViewGroup)rootView.findViewById(R.id.secondGuideLayout);
				
				if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					containerLayout.setOrientation(LinearLayout.HORIZONTAL);
					
					ViewGroup.LayoutParams params = guideLayout_1.getLayoutParams();
					// The size along the container's new direction is set to 0 and the other to
					// MATCH_PARENT; in a LinearLayout a zero size along its orientation gets its
					// space from layout_weight.
					params.width = 0;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					guideLayout_1.setLayoutParams(params);
					
					params = guideLayout_2.getLayoutParams();
					params.width = 0;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					guideLayout_2.setLayoutParams(params);
				} else {
					containerLayout.setOrientation(LinearLayout.VERTICAL);
					
					ViewGroup.LayoutParams params = guideLayout_1.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = 0;
					guideLayout_1.setLayoutParams(params);
					
					params = guideLayout_2.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = 0;
					guideLayout_2.setLayoutParams(params);
				}
			}
			
			// Called after the layout change, and also when rootView is null, so the listener
			// hears every orientation passed in here.
			orientationListener.onOrientationChanged(config.orientation);
		}
	}
}
