package com.priveria.shc.main.live.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.priveria.shc.R;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * GUIDE 화면을 구성하는 ViewPager Adapter
 * 
 */
public class GuidePagerAdapter extends CachingFragmentPagerAdapter {

	private static final String TAG = "a";

	// 정렬된 버튼 ID를 담는 ArrayList
	private ArrayList<MediaLive.ButtonId> menuItems = new ArrayList<MediaLive.ButtonId>();

	// 하단의 버튼들을 담고 있는 PAGE의 기본 개수
	private int defaultPageCount = 3;

	// PT를 지원하는 모델인지 확인
	private boolean isPt = false;

	// Outdoor 모델인지 확인
	private boolean outdoor = false;

	// 현재 모델명
	private String modelName;

	// 펌웨어버전
	private String firmwareVersion;

	// 가로/세로 모드 변경을 알리는 listener
	private OrientationListener orientationListener = null;

	// 모델에 대한 videoQuality
	private ProfileInfo.VideoQuality videoQuality;

	// 마지막 Fragment에서 포함될 확인 checkbox listener
	private NotShowAgainListener zoomListener = null;

	// instantiateItem으로 생성된 Fragment를 position별로 보관
	private HashMap<Integer, Fragment> shownFragments = new HashMap<Integer, Fragment>();

	public void setOrientationListener(OrientationListener listener) {
		orientationListener = listener;
	}

	public void setOutdoor(boolean outdoor) {
		// The field is kept so that pages built later by getItem get the same flag.
		this.outdoor = outdoor;
		// GuideFragment에 outdoor 여부를 전달
		for(Fragment fragment : shownFragments.values()) {
			if(fragment instanceof GuideFragment) {
				((GuideFragment)fragment).setOutdoor(outdoor);
			}
		}
	}

	public void setZoomListener(NotShowAgainListener listener) {
		zoomListener = listener;
	}

	/**
	 * @param isPt : PT가 있으면 true
	 * @param pager : Page 수에 맞춰 OffscreenPageLimit을 지정할 ViewPager
	 * @param menuHashMap : 키는 ButtonId, 값은 ButtonId에 해당하는 ImageView에 대한 HashMap.
	 *                      이 HashMap에 지정된 ButtonId 중 Drawable이 있는 것들만 Guide로 보여진다.
	 */
	public void setupPages(boolean isPt, ViewPager pager, HashMap<MediaLive.ButtonId, ImageView> menuHashMap) {
		// This must be set before the page count is read, because PT adds one page before the zoom
		// page.
		this.isPt = isPt;

		AppLog.debug2(TAG, "[GuidePagerAdapter] isPT: " + isPt);

		// drawable이 등록된 버튼 ID만 ArrayList에 저장한다.
		for(MediaLive.ButtonId key : menuHashMap.keySet()) {
			// Buttons without a drawable, such as INFO, NEXT and PREV, are never shown in the
			// guide.
			if(getDrawableId(key) != null) {
				menuItems.add(key);
			}
		}

		// 버튼 ID들을 지정된 순서대로 정렬한다.
		Collections.sort(menuItems, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareItems((MediaLive.ButtonId)lhs, (MediaLive.ButtonId)rhs);
			}

			// Sorts ascending by getSortOrder. Collections.sort is stable, so buttons with equal
			// order keep the HashMap iteration order, which is not fixed.
			public int compareItems(MediaLive.ButtonId buttonId1, MediaLive.ButtonId buttonId2) {
				int order1 = getSortOrder(buttonId1);
				int order2 = getSortOrder(buttonId2);
				if(order1 > order2) {
					return 1;
				} else if(order1 == order2) {
					return 0;
				} else {
					return -1;
				}
			}
		});

		// 정렬된 순서를 기반으로 새로운 ArrayList에 Drawable ID를 채움
		ViewParent currentViewParent = null;
		int pageIndex = 0;

		// Page indexes come out non-decreasing. They start at 0 and rise by one each time the
		// parent changes, in sort order.
		for(MediaLive.ButtonId buttonId : menuItems) {
			drawableIds.add(getDrawableId(buttonId));

			if(currentViewParent == null) {
				// Every ImageView in menuHashMap must have a parent here.
				currentViewParent = menuHashMap.get(buttonId).getParent();
			} else {
				// 버튼이 위치한 부모 레이아웃이 바뀌면 다음 Page로 넘어감
				ViewParent parent = menuHashMap.get(buttonId).getParent();
				if(!parent.equals(currentViewParent)) {
					pageIndex++;
					currentViewParent = parent;
				}
			}

			pageIndexes.add(pageIndex);
		}
		AppLog.debug2(TAG, "Guide Page Limit : " + (pageIndex + 1));
		// The limit equals the number of button pages. For example, page indexes 0,0,1,1,2 give a
		// limit of 3, and with no buttons the limit is 1.
		pager.setOffscreenPageLimit(pageIndex + 1);
	}

	// 위의 menuItems와 같은 index에 있는 Item들끼리 한쌍
	private ArrayList<Integer> drawableIds = new ArrayList<Integer>();

	// pageIndexes와 menuItems index가 1:1 대응됨
	// 예를 들어 각 페이지마다 3개 버튼씩 포함되어 있다고 하면,
	// PageIndex = 0, 0, 0, 1, 1, 1, ..., N - 1, N - 1, N - 1라고 할 수 있다.
	private ArrayList<Integer> pageIndexes = new ArrayList<Integer>();

	/**
	 * 생성자
	 */
	public GuidePagerAdapter(FragmentManager fragmentManager, String modelName, String firmware, ProfileInfo.VideoQuality videoQuality) {
		super(fragmentManager);

		this.modelName = modelName;
		this.firmwareVersion = firmware;
		this.videoQuality = videoQuality;
	}

	// 전체 Page 수
	@Override
	public int getCount() {
		return computePageCount();
	}

	// position에 해당하는 Fragment 생성
	@Override
	public Fragment getItem(int position) {

		// Pages run as button pages, then the PT page if isPt, then the zoom page last. With 3
		// button pages and PT, positions 0-2 are buttons, 3 is PT and 4 is zoom.
		AppLog.debug2(TAG, "[getItem] position: " + position);

		// Fragment가 동적 생성될 경우 하단의 버튼 위치에 따라, 혹은 PT 지원여부에 따라 버튼 Guide가 포함될 수 있도록 한다.
		if(position == computePageCount() - 1) {
			AppLog.debug2(TAG, "[getItem] zoom fragment");

			ZoomGuideFragment fragment = ZoomGuideFragment.newInstance(modelName);
			fragment.setOrientationListener(orientationListener);
			fragment.setZoomListener(zoomListener);
			return fragment;
		} else if(isPt && position == computePageCount() - 2){
			AppLog.debug2(TAG, "[getItem] pt fragment");

			PtGuideFragment fragment = PtGuideFragment.newInstance(firmwareVersion);
			fragment.setOrientationListener(orientationListener);
			return fragment;
		} else {
			// 각 페이지에 해당하는 index들을 가져옴
			int start = -1;
			int end = 0;
			// Because pageIndexes is non-decreasing, a page's buttons form one run. start is the
			// first index of that run and end is one past its last. For 0,0,1,1,1 and position 1,
			// start is 2 and end is 5.
			for(int i = 0; i < pageIndexes.size(); i++) {
				if(pageIndexes.get(i) == position) {
					if(start == -1) {
						start = end = i; 
					}
					end++;
				}
			}

			// A page with no buttons, such as a default page when setupPages added nothing, gets
			// empty lists.
			if(start == -1) {
				start = 0;
				end = 0;
			}

			// The sublists are copied into new ArrayLists before being put in the fragment
			// arguments.
			GuideFragment fragment = GuideFragment.newInstance(new ArrayList<MediaLive.ButtonId>(menuItems.subList(start, end)), new ArrayList<Integer>(drawableIds.subList(start, end)), outdoor);
			fragment.setOrientationListener(orientationListener);

			AppLog.debug2(TAG, "Fragment getItem position : " + position);
			return fragment;
		}
	}

	/**
	 * Delegates to CachingFragmentPagerAdapter, which records the fragment by position.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if(item instanceof Fragment) {
			shownFragments.put(position, (Fragment)item);
		}
		return item;
	}

	/**
	 * Returns null for buttons that have no guide image, and a null result keeps the button out of
	 * the guide.
	 */
	private Integer getDrawableId(MediaLive.ButtonId id) {
		Integer result = null;

		switch(id) {
		case VQ:
			// With no quality set, the low quality image is used.
			if(videoQuality != null) {
				switch(videoQuality) {
				case HIGH:
					result = R.drawable.live_profile_high_normal;
					break;
				case MID:
					result = R.drawable.live_profile_mid_normal;
					break;
				case LOW:
					result = R.drawable.live_profile_low_normal;
					break;
				}
			} else {
				result = R.drawable.live_profile_low_normal;
			}
			break;
		case CAPTURE:
			result = R.drawable.s_live_capture;
			break;
		case RECORD:
			result = R.drawable.live_sd_rec_normal;
			break;
		case PHONE_RECORD:
			result = R.drawable.live_phone_rec;
			break;
		case IR_LED:
			result = R.drawable.s_live_irled;
			break;
		case FLIP:
			result = R.drawable.s_live_flip;
			break;
		case BRIGHTNESS:
			result = R.drawable.s_live_brightness;
			break;
		case TWO_WAY:
			result = R.drawable.s_live_2way;
			break;
		case MUSIC:
			result = R.drawable.s_live_music;
			break;
		case VOICE_PLAY:
			result = R.drawable.live_voice_normal;
			break;
		case ROI:
			result = R.drawable.s_live_roi;
			break;
		case INFO:
		case NEXT:
		case PREV:
		default:
			break;
		}
		return result;
	}

	/**
	 * Lower values come first: PHONE_RECORD, RECORD, CAPTURE, IR_LED, TWO_WAY, VQ, MUSIC,
	 * BRIGHTNESS, FLIP, ROI, VOICE_PLAY. INFO, NEXT and PREV never reach the sort because they
	 * have no drawable.
	 */
	private int getSortOrder(MediaLive.ButtonId buttonId) {
		switch(buttonId) {
		case VQ:
			// 6 순서
			return 6;
		case CAPTURE:
			// 3 순서
			return 3;
		case RECORD:
			// 2 순서
			return 2;
		case PHONE_RECORD:
			// 1 순서
			return 1;
		case IR_LED:
			// 4 순서
			return 4;
		case FLIP:
			// 9 순서
			return 9;
		case BRIGHTNESS:
			// 8 순서
			return 8;
		case ROI:
			// 10 순서
			return 10;
		case TWO_WAY:
			// 5 순서
			return 5;
		case MUSIC:
			// 7 순서
			return 7;
		case VOICE_PLAY:
			// 11 순서
			return 11;
		case INFO:
		case NEXT:
		case PREV:
			return 12;
		default:
			return 13;
		}
	}

	/**
	 * 현재 하단 버튼들 구성에 따른 GUIDE에 들어갈 fragment 개수
	 */
	private int computePageCount() {
		// Until setupPages adds a button, the count is 3 button pages. Otherwise it is the last
		// page index plus one. For example, indexes ending in 2 give 3, the zoom page makes 4, and
		// PT makes 5.
		int count = defaultPageCount;

		// GuideFragment에 해당하는 Page 수
		if(pageIndexes.size() != 0) {
			count = pageIndexes.get(pageIndexes.size() - 1) + 1;
		}

		// ZoomGuideFragment에 해당하는 Page 수
		count++;

		// PT가 있다면
		if(isPt) {
			count++;
		}

		return count;
	}

	/**
	 * 가로/세로 모드를 감지할 Callback
	 * 
	 */
	public interface OrientationListener {
		public void onOrientationChanged(int orientation);
	}

	/**
	 * 다시나타내지않기 여부 Callback
	 * 다시나타내지않기 여부 판단은 ZoomGuideFragment에서 함
	 * 
	 */
	public interface NotShowAgainListener {
		public void onNotShowAgainChanged(boolean result);
	}
}
