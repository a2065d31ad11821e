package com.priveria.shc.config;

import android.os.Environment;

import com.priveria.shc.common.RootActivity;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.event.EventListAddSd;
import com.priveria.shc.main.intro.Intro;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.login.FindAccount;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.member.AcceptingTerms;
import com.priveria.shc.main.member.AccountIntro;
import com.priveria.shc.main.member.AccountSetup;
import com.priveria.shc.main.member.TermsOfServiceActivity;
import com.priveria.shc.main.playback.PlayBackCalendarActivity;
import com.priveria.shc.main.playback.RecordedFileListActivity;
import com.priveria.shc.main.playback.RecordedFilePlaybackActivity;
import com.priveria.shc.main.playback.SDCardPlaybackActivity;
import com.priveria.shc.main.push.PushAlert;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.setup.GeneralSetupVoice;
import com.priveria.shc.main.setup.NetworkSetup;
import com.priveria.shc.main.setup.ScheduleSetup;
import com.priveria.shc.main.setup.SdCardSetup;
import com.priveria.shc.main.setup.TimeSetup;
import com.priveria.shc.main.tab.AppInfo;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.CameraList;
import com.priveria.shc.main.tab.LoginSetup;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.main.wizard.WifiDirectCameraRegistrationActivity;
import com.priveria.shc.main.wizard.WifiDirectCameraRegistrationFailActivity;
import com.priveria.shc.main.wizard.WifiDirectNetworkListActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;

/**
 * Application 설정값 및 상수 정의 
 */

public class AppConfig {

	/**
	 * Base URL (Web Server)
	 */
	public static String baseUrl = "https://www.vendor-portal.example";

	/** Web Roster Server URL */
	public static String rosterUrl = "https://sqe.vendor-portal.example/web/roster.stw";
	public static String rosterUrlBackup = "https://sqe.vendor-portal.example/web/roster.stw";

	/** Web Notification Server URL */
	public static String notificationUrl = "https://www.vendor-portal.example/web/Notification2.stw?lang=";

	/** Web login count */
	public static String loginCountDeleteUrl = baseUrl + "/web/cmm/loginCountDelete.do";

	/** Web Authentication Server URL */
	public static String authTokenUrl = baseUrl + "/web/Auth.stw?cmd=getToken";

	/** Web Regist Server URL */
	public static String registerUrl = baseUrl + "/web/scripts/ajax/ajax_regist.jsp";

	/** Web Alarm Send Server URL */
	public static String eventUrl = baseUrl + "/web/event.stw";
	/**
	 * URLs built from baseUrl are fixed when the class loads; assigning baseUrl later does not
	 * change eventUrl or this backup.
	 */
	public static String eventUrlBackup = baseUrl + "/web/event.stw";
	
	/** Web Account Server URL */
	public static String accountUrl = baseUrl + "/web/account.stw";
	
	/** Web Firmware Server URL */
	public static String firmwareUrl = baseUrl + "/web/cmm/download.do?req=firmware";
	
	/**
	 * Like the other baseUrl-derived fields, this is evaluated once at class load.
	 */
	public static String authTokenUrlBackup = baseUrl + "/web/Auth.stw?cmd=getToken";

	/** Web Help Server URL */
	public static String helpBoardUrl = baseUrl + "/web/mobile/boardList.do?boardType=mobile_help&country=%s";

	/** Web Notice Server URL (Event Notice) */
	public static String noticeBoardUrl = baseUrl + "/web/mobile/boardList.do?boardType=mobile_notice&country=%s";

	/** Web board new-post check URL */
	public static String boardNewCheckUrl = baseUrl + "/web/mobile/boardNewChk.do?country=%s";

	/**
	 * Firmware 버전 정보를 JSON 형태로 저장할 파일 경로 정의
	 */
	public static final String shcDir = Environment.getExternalStorageDirectory() + "/.SHC";
	/**
	 * Resolved once when AppConfig loads. For example, with external storage at
	 * /storage/emulated/0 the file is /storage/emulated/0/.SHC/firmwareData.json.
	 */
	public static final String firmwareDataPath = shcDir + "/firmwareData.json";

	/**
	 * WIFI Direct 카메라 등록시 Activity Stack을 관리하기 위한 클래스 목록
	 * - WIFI Direct 등록 관련 액티비티
	 */
	public static final Class<?>[] wifiActivities = {WifiOnActivity.class, WifiDirectCameraRegistrationActivity.class, 
		 											 WifiDirectNetworkListActivity.class, WifiDirectCameraRegistrationFailActivity.class, 
		 											 MediaLive.class, SDCardPlaybackActivity.class, RecordedFilePlaybackActivity.class};

	/**
	 * 초기 실행시 Activity Stack을 관리하기 위한 클래스 목록
	 * - 로그인/회원가입/약관동의 관련 액티비티
	 */
	public static final Class<?>[] introActivities = {Intro.class, Login.class, FindAccount.class, 
													  AccountSetup.class, AcceptingTerms.class, 
													  AccountIntro.class, MediaLive.class, TermsOfServiceActivity.class};

	/**
	 * 로그인 화면 이후 부터 Activity Stack을 관리하기 위한 클래스 목록 
	 * - 로그인/회원가입/약관동의 관련 액티비티
	 */
	public static final Class<?>[] loginFlowActivities = {Login.class, FindAccount.class, 
														  AccountSetup.class, AcceptingTerms.class, 
														  AccountIntro.class, TermsOfServiceActivity.class};

	/**
	 * 로그인 후 메인 화면 관련 Activity Stack을 관리하기 위한 클래스 목록
	 */
	public static final Class<?>[] mainActivities = {AppInfo.class, CameraHome.class, CameraList.class, 
		 											 CameraSetup.class, EventList.class, EventListAddSd.class, 
		 											 GeneralSetupVoice.class, LoginSetup.class, MainTab.class, 
		 											 NetworkSetup.class, RecordedFileListActivity.class, 
		 											 PlayBackCalendarActivity.class, RootActivity.class, 
		 											 ScheduleSetup.class, SdCardSetup.class, TimeSetup.class,
		 											 WifiOnActivity.class};

	/**
	 * 로그인 된 상태에서 Push Notification 호출시 클래스 목록
	 */
	public static final Class<?>[] pushActivities = {AccountIntro.class, AccountSetup.class, TermsOfServiceActivity.class, FindAccount.class, 
													 Login.class, Intro.class, RootActivity.class, PushAlert.class};

	/**
	 * 카메라 모델별 버전 정보 가져오기
	 * 
	 * @param modelName The name to model to get version
	 * 
	 * @return The version of model, or an empty string
	 */
	public static String getModelVersion(String modelName) {
		// Stays empty when getModelType returns null and for models with no case below, such as
		// MODEL_UNKNOWN and MODEL_SNH_V6431BN, which fall to default.
		String version = "";
		CameraModel cameraMoodelInstnace =  AppUtils.getModelType(modelName);
		if (cameraMoodelInstnace != null) {
			switch (cameraMoodelInstnace) {
			case MODEL_SNH_1010N:
				version = "100.0";
				break;
			case MODEL_SNH_1011N:
				version = "2.0";
				break;
			case MODEL_SNH_1011NV:
				version = "2.0";
				break;
			// These eight models share "0.0". A constant added to CameraModel without a case here
			// makes this method return an empty string for it.
			case MODEL_SNH_P6410BN:
			case MODEL_SNH_V6410PN:
			case MODEL_SNH_V6110BN:
			case MODEL_SNH_E6411BN:
			case MODEL_SNH_V6414BN:
			case MODEL_SNH_V6430BN:
			case MODEL_SNH_C6417BN:
			case MODEL_SNH_E6440BN:
				version = "0.0";
				break;
			default:
				break;
			}
		}
		return version;
	}

	/**
	 * getModelVersion switches on these constant names, so renaming one also needs the matching
	 * case changed. Min and max firmware are kept as plain strings. This enum only returns them
	 * and never compares them.
	 */
	public enum CameraModel {
		//						ModelName										Min Firmware Version			Max Firmware Version
		MODEL_UNKNOWN("UNKNOWN",						"0",							"0"),
		MODEL_SNH_1010N("SNH-1010N",					"0", 						"0"),
		MODEL_SNH_1011N("SNH-1011N",					"2.10_140101",				"2.13_150713"),
		MODEL_SNH_1011NV("SNH-1011NV",					"2.10_140101",				"2.13_150713"),
		MODEL_SNH_V6110BN("SNH-V6110BN",				"0",							"0"),
		MODEL_SNH_P6410BN("SNH-P6410BN",				"0",							"1.06_150713"),
		MODEL_SNH_V6410PN("SNH-V6410PN",				"0",							"1.06_150713"),
		MODEL_SNH_E6411BN("SNH-E6411BN",				"0",							"0"),
		MODEL_SNH_V6414BN("SNH-V6414BN",				"0",							"0"),
		MODEL_SNH_E6440BN("SNH-E6440BN",				"0",							"0"),
		MODEL_SNH_C6417BN("SNH-C6417BN",				"0",							"0"),
		MODEL_SNH_V6430BN("SNH-V6430BN",				"0",							"0"),
		MODEL_SNH_V6431BN("SNH-V6431BN",				"0",							"0"),
		;

		private String modelName;
		private String minFirmware;
		private String maxFirmware;

		private CameraModel(String modelName, String minFirmware, String maxFirmware) {
			this.modelName = modelName;
			this.minFirmware = minFirmware;
			this.maxFirmware = maxFirmware;
		}

		public String getModelName() {
			return modelName;
		}

		public String getMinFirmware() {
			return minFirmware;
		}

		public String getMaxFirmware() {
			return maxFirmware;
		}
	}
}
