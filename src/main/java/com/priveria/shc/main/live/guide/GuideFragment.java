/*
 * Shows one guide page of up to six icon-and-text slots, filled from a list of button ids and a
 * list of drawable resource ids paired by index. newInstance stores both lists and the outdoor
 * flag in the fragment arguments, onCreate reads them back into fields, and onCreateView inflates
 * the layout and fills one slot per item. setOutdoor can change the outdoor note later, both in
 * the arguments and in a view that already exists. Configuration changes are passed on to the
 * orientation listener.
 */
package com.priveria.shc.main.live.guide;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.main.live.MediaLive;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ViewPager에 들어갈 Page Class
 * 프로그래밍적으로 Layout을 설정함
 * 
 */
public class GuideFragment extends Fragment {
	
	// 현재 Page에 보여질 버튼 ID와 Drawable ID
	private ArrayList<MediaLive.ButtonId> menuItems = null;
	/**
	 * Entry i is the image for menuItems entry i, so both lists must have the same order and
	 * length.
	 */
	private ArrayList<Integer> drawableIds = null;
	
	// Outdoor에 대한 설명이 포함되있을 경우 확인
	private boolean outdoor = false;
	
	// 가로/세로 모드 변경을 알리는 listener
 	private GuidePagerAdapter.OrientationListener orientationListener = null;
 	/**
 	 * The listener lives only in a field, not in the arguments, so a fragment recreated by the
 	 * system has no listener until this is called again.
 	 */
 	public void setOrientationListener(GuidePagerAdapter.OrientationListener listener) {
 		orientationListener = listener;
 	}
 	
 	// 외부에서 Outdoor 여부를 지정한다.
 	public void setOutdoor(boolean outdoor) {
 		this.outdoor = outdoor;
 		// The value is also kept in the arguments so onCreate and recreation read it back.
 		if(getArguments() != null) {
 			// Arguments exist whenever the fragment came from newInstance, which always calls
 			// setArguments.
 			getArguments().putBoolean("bundle_outdoor", outdoor);
 		}
 		// Before the view exists onCreateView applies it.
 		if(rootView != null) {
 			((TextView)rootView.findViewById(R.id.tvOutdoorDescription)).setVisibility(outdoor ? View.VISIBLE : View.GONE);
 		}
 	}
	
	/**
	 * Null until onCreateView runs, which is why setOutdoor checks it before touching the view.
	 */
	private View rootView;
	
	// Create Fragment Instance
	public static GuideFragment newInstance(ArrayList<MediaLive.ButtonId> menuItems, ArrayList<Integer> drawableIds, boolean outdoor) {
		// The lists and the flag travel in the arguments and are read back in onCreate, not set
		// on fields directly.
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		
		// The keys must match those read in onCreate; the second key holds a list even though its
		// name says map.
		args.putSerializable("bundle_bottom_menu_list", (Serializable)menuItems);
		args.putSerializable("bundle_bottom_menu_drawable_id_map", (Serializable)drawableIds);
		args.putBoolean("bundle_outdoor", outdoor);

		fragment.setArguments(args);
		return fragment;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		Object obj1 = args.getSerializable("bundle_bottom_menu_list");
		Object obj2 = args.getSerializable("bundle_bottom_menu_drawable_id_map");
		// getBoolean gives false when the key is absent.
		outdoor = args.getBoolean("bundle_outdoor");
		
		// The instanceof checks leave a field null when its argument is missing, and a null
		// menuItems makes onCreateView skip filling the slots.
		if(obj1 instanceof ArrayList) {
			menuItems = (ArrayList<MediaLive.ButtonId>)obj1;
		}
		
		if(obj2 instanceof ArrayList) {
			drawableIds = (ArrayList<Integer>)obj2;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(orientationListener != null) {
			// The orientation passed on is one of the Configuration.ORIENTATION_* values.
			orientationListener.onOrientationChanged(newConfig.orientation);
		}
	}
	
	// Create Fragment View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.live_guide_fragment, container, false);
		
		// With no items the inflated layout is returned as is, and the outdoor note keeps the
		// visibility the layout gives it.
		if(menuItems != null) {
			// A slot is made visible only when an item reaches it, so slots past the list size
			// keep the visibility set in the layout.
			ViewGroup layout_1 = (ViewGroup)rootView.findViewById(R.id.firstGuide);
			ViewGroup layout_2 = (ViewGroup)rootView.findViewById(R.id.secondGuide);
			ViewGroup layout_3 = (ViewGroup)rootView.findViewById(R.id.thirdGuide);
			ViewGroup layout_4 = (ViewGroup)rootView.findViewById(R.id.fourthGuide);
			ViewGroup layout_5 = (ViewGroup)rootView.findViewById(R.id.fifthGuide);
			ViewGroup layout_6 = (ViewGroup)rootView.findViewById(R.id.sixthGuide);
			
			ImageView imageView_1 = (ImageView)rootView.findViewById(R.id.ivFirstGuide);
			ImageView imageView_2 = (ImageView)rootView.findViewById(R.id.ivSecondGuide);
			ImageView imageView_3 = (ImageView)rootView.findViewById(R.id.ivThirdGuide);
			ImageView imageView_4 = (ImageView)rootView.findViewById(R.id.ivFourthGuide);
			ImageView imageView_5 = (ImageView)rootView.findViewById(R.id.ivFifthGuide);
			ImageView imageView_6 = (ImageView)rootView.findViewById(R.id.ivSixthGuide);
			
			TextView textView_1 = (TextView)rootView.findViewById(R.id.tvFirstGuide);
			TextView textView_2 = (TextView)rootView.findViewById(R.id.tvSecondGuide);
			TextView textView_3 = (TextView)rootView.findViewById(R.id.tvThirdGuide);
			TextView textView_4 = (TextView)rootView.findViewById(R.id.tvFourthGuide);
			TextView textView_5 = (TextView)rootView.findViewById(R.id.tvFifthGuide);
			TextView textView_6 = (TextView)rootView.findViewById(R.id.tvSixthGuide);
			
			for(int i = 0; i < menuItems.size(); i++) {
				MediaLive.ButtonId id = menuItems.get(i);
				// Assumes drawableIds has at least as many entries as menuItems, because both are
				// read with the same index.
				Integer resId = drawableIds.get(i);
				
				ImageView targetImageView = null;
				// i == 0 일때 1번째 ImageView 및 TextView에 해당
				TextView textView = null;
				// Example: a list of four items fills slots 1 to 4. An index of 6 or more matches
				// no case, so the views stay null and that item is not shown.
				switch(i) {
				case 0:
					layout_1.setVisibility(View.VISIBLE);
					targetImageView = imageView_1;
					textView = textView_1;
					break;
				case 1:
					layout_2.setVisibility(View.VISIBLE);
					targetImageView = imageView_2;
					textView = textView_2;
					break;
				case 2:
					layout_3.setVisibility(View.VISIBLE);
					targetImageView = imageView_3;
					textView = textView_3;
					break;
				case 3:
					layout_4.setVisibility(View.VISIBLE);
					targetImageView = imageView_4;
					textView = textView_4;
					break;
				case 4:
					layout_5.setVisibility(View.VISIBLE);
					targetImageView = imageView_5;
					textView = textView_5;
					break;
				case 5:
					layout_6.setVisibility(View.VISIBLE);
					targetImageView = imageView_6;
					textView = textView_6;
					break;
				}
				
				// Image 교체
				if(targetImageView != null) {
					targetImageView.setImageResource(resId);
				}
				
				// 문구 교체
				if(textView != null) {
					// Ids that getGuideText does not handle give null, which leaves this text view
					// empty.
					textView.setText(getGuideText(id));
				}
			}
			
			// 적용
			((TextView)rootView.findViewById(R.id.tvOutdoorDescription)).setVisibility(outdoor ? View.VISIBLE : View.GONE);
		}
		
		return rootView;
	}

	/**
	 * Maps each button id to its guide string resource; any id without a case returns null.
	 */
	private String getGuideText(MediaLive.ButtonId buttonId) {
		String text = null;
		
		switch(buttonId) {
		case VQ:
			text = getString(R.string.live_guide_video_quality);
			break;
		case CAPTURE:
			text = getString(R.string.live_guide_capture);
			break;
		case RECORD:
			text = getString(R.string.live_guide_sd_recording);
			break;
		case PHONE_RECORD:
			text = getString(R.string.live_guide_phone_recording);
			break;
		case IR_LED:
			text = getString(R.string.live_guide_night_vision);
			break;
		case FLIP:
			text = getString(R.string.live_guide_flip_mirror);
			break;
		case BRIGHTNESS:
			text = getString(R.string.live_guide_brightness);
			break;
		case TWO_WAY:
			text = getString(R.string.live_guide_twoway);
			break;
		case MUSIC:
			text = getString(R.string.live_guide_music_play);
			break;
		case VOICE_PLAY:
			text = getString(R.string.live_guide_voice_recording);
			break;
		case ROI:
			text = getString(R.string.live_guide_motion_zone);
			break;
		}
		
		return text;
	}
}
