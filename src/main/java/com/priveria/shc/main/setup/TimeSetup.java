/*
 * Lets the user read and change a camera's time zone and daylight-saving setting, and shows the
 * camera's clock advancing once a second. onCreate reads the camera JID, key and model from the
 * intent, picks one of three zone table sets by model and fills the spinner. It then builds an
 * IpcRequestManager whose XmppListenerHub feeds receiveListener and whose status codes reach
 * commandCallback. A GET of CMD_DATETIME fills the shared DataHolder cache. receiveListener then
 * moves the spinner and DST box to the camera's values, and commandCallback stamps the time of
 * success so a Timer can redraw the clock from the cached packet. Saving writes the chosen index,
 * POSIX rule and DST flag into the cached packet and sends a SET followed by a GET.
 */
package com.priveria.shc.main.setup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.CustomSpinner;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.Packet.Action;
import com.priveria.shc.data.config.Packet.Command;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks itself only for the save button and the DST row, which onSkipped tags with their
 * own view ids so onClick can switch on the tag.
 */
public class TimeSetup extends BaseActivity implements View.OnClickListener
{
	private final String logTag = TimeSetup.class.getSimpleName();
	/**
	 * Created during construction on the main thread, so runnables posted to it from the timer's
	 * background thread run on the UI thread, where views may be touched.
	 */
	private final Handler uiHandler = new Handler();
	
	private CustomSpinner timeZoneSpinner;
	private CheckBox      dstCheckBox;
	
	/**
	 * Zone index and DST flag last reported by the camera in receiveListener; hasSettingChanged
	 * compares the current UI against them to decide whether a save is needed.
	 */
	private int savedZoneIndex = 0;
	private boolean  savedDst  = false;

	/**
	 * Position of the last spinner event handled; -1 means none yet, so the first event always
	 * gets past the equal-position early return in the listener.
	 */
	private int lastSpinnerPosition = -1;
	
	private String modelName = "";
	
	private Button cancelButton = null;
	
	/**
	 * Spinner positions, into zoneNamesSnh1010, for which the DST option is disabled; each model's
	 * id, name and rule arrays belong together and are indexed by the same spinner position.
	 */
	public final static int[] timeZoneIdsSnh1010 =
		{0, 2, 3, 9, 10, 11, 15, 16, 17, 22, 24, 28, 30, 32, 34, 35, 36, 40, 
			50, 51, 52, 53, 56, 59, 60, 61, 62, 64, 65, 66, 67, 68, 70, 72, 
			74, 75, 77, 78, 79, 80, 81, 82, 84, 87, 90, 91, 95, 96
	};
	/**
	 * Same role as timeZoneIdsSnh1010 but for zoneNamesDefault; an id here must match the position
	 * of its name in that array, so inserting a name shifts the meaning of every later id.
	 */
	public final static int[] timeZoneIdsDefault=
		{0, 1, 2, 8, 9, 10, 14, 16, 21, 23, 24, 28, 30, 32, 34, 36, 
			41, 44, 49, 52, 53, 54, 55, 56, 58, 59, 
			61, 62, 63, 64, 65, 66, 67, 68, 69, 70,
			71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
			81, 82, 83, 84, 85, 88, 90, 91, 92, 93, 95, 97, 99
	};
	
    /**
     * Used for the V6414-family models together with zoneNamesV6414 and posixRulesV6414.
     */
    public final static int[] timeZoneIdsV6414 =
		{0, 1, 2, 8, 9, 10, 14, 16, 21, 23, 24, 28, 30, 32, 34, 36, 
			41, 44, 48, 50, 53, 54, 55, 56, 57, 59, 
			60, 62, 63, 64, 65, 66, 67, 68, 69, 70,
			71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
			81, 82, 83, 84, 85, 86, 89, 91, 92, 93, 94, 96, 98, 100
	};

   /**
    * Spinner labels for the SNH-1010 family; position i is the index sent as the flag and the key
    * into posixRulesSnh1010.
    */
   public final static CharSequence[] zoneNamesSnh1010 = {
		"(GMT-12:00) International Date Line West",
		"(GMT-11:00) Samoa",
		"(GMT-11:00) Coordinated Universal Time-11",
		"(GMT-10:00) Hawaii",
		"(GMT-09:00) Alaska",
		"(GMT-08:00) Pacific Time (US & Canada)",
		"(GMT-08:00) Baja California",
		"(GMT-07:00) Chihuahua, La Paz, Mazatlan",
		"(GMT-07:00) Mountain Time (US & Canada)",
		"(GMT-07:00) Arizona", 
		"(GMT-06:00) Saskatchewan",
		"(GMT-06:00) Central America",
		"(GMT-06:00) Central Time (US & Canada)",
		"(GMT-06:00) Guadalajara, Mexico City, Monterrey",
		"(GMT-05:00) Eastern Time (US & Canada)",
		"(GMT-05:00) Bogota, Lima, Quito",
		"(GMT-05:00) Indiana (East)",
		"(GMT-04:30) Caracas",
		"(GMT-04:00) Atlantic Time (Canada)",
		"(GMT-04:00) Cuiaba",
		"(GMT-04:00) Santiago",
		"(GMT-04:00) Asuncion",
		"(GMT-04:00) Georgetown, La Paz, Manaus, San Juan",
		"(GMT-03:30) Newfoundland",
		"(GMT-03:00) Buenos Aires",
		"(GMT-03:00) Brasilia",
		"(GMT-03:00) Greenland",
		"(GMT-03:00) Montevideo",
		"(GMT-03:00) Cayenne, Fortaleza",
		"(GMT-02:00) Mid-Atlantic",
		"(GMT-02:00) Coordinated Universal Time-02",
		"(GMT-01:00) Azores",
		"(GMT-01:00) Cape Verde Is.",
		"(GMT) Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London",
		"(GMT) Monrovia, Reykjavik",
		"(GMT) Casablanca",
		"(GMT) Coordinated Universal Time",
		"(GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague",
		"(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb",
		"(GMT+01:00) Brussels, Copenhagen, Madrid, Paris",
		"(GMT+01:00) West Central Africa",
		"(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna", 
		"(GMT+02:00) Minsk", 
		"(GMT+02:00) Cairo",
		"(GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius",
		"(GMT+02:00) Athens, Bucharest, Istanbul",
		"(GMT+02:00) Jerusalem", 
		"(GMT+02:00) Amman",
		"(GMT+02:00) Beirut",
		"(GMT+02:00) Windhoek",
		"(GMT+02:00) Harare, Pretoria",
		"(GMT+03:00) Kuwait, Riyadh",
		"(GMT+03:00) Baghdad",
		"(GMT+03:00) Nairobi",
		"(GMT+03:00) Moscow, St. Petersburg, Volgograd",
		"(GMT+03:30) Tehran",
		"(GMT+04:00) Abu Dhabi, Muscat",
		"(GMT+04:00) Yerevan",
		"(GMT+04:00) Baku",
		"(GMT+04:00) Caucasus Standard Time",
		"(GMT+04:00) Tbilisi",
		"(GMT+04:00) Port Louis",
		"(GMT+04:30) Kabul",
		"(GMT+05:00) Ekaterinburg",
		"(GMT+05:00) Islamabad, Karachi",
		"(GMT+05:00) Tashkent",
		"(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi",
		"(GMT+05:30) Sri Jayawardenepura",
		"(GMT+05:45) Kathmandu",
		"(GMT+06:00) Dhaka",
		"(GMT+06:00) Astana",
		"(GMT+06:00) Novosibirsk",
		"(GMT+06:30) Yangon (Rangoon)",
		"(GMT+07:00) Krasnoyarsk",
		"(GMT+07:00) Bangkok, Hanoi, Jakarta",
		"(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi",
		"(GMT+08:00) Irkutsk",
		"(GMT+08:00) Kuala Lumpur, Singapore",
		"(GMT+08:00) Taipei",
		"(GMT+08:00) Ulaanbaatar",
		"(GMT+08:00) Perth",
		"(GMT+09:00) Seoul",
		"(GMT+09:00) Osaka, Sapporo, Tokyo",
		"(GMT+09:00) Yakutsk",
		"(GMT+09:30) Darwin",
		"(GMT+09:30) Adelaide",
		"(GMT+10:00) Canberra, Melbourne, Sydney",
		"(GMT+10:00) Brisbane",
		"(GMT+10:00) Hobart",
		"(GMT+10:00) Vladivostok",
		"(GMT+10:00) Guam, Port Moresby",
		"(GMT+11:00) Magadan, Solomon Is., New Caledonia",
		"(GMT+12:00) Fiji",
		"(GMT+12:00) Petropavlovsk-Kamchatsky",
		"(GMT+12:00) Auckland, Wellington",
		"(GMT+12:00) Coordinated Universal Time+12",
		"(GMT+13:00) Nuku'alofa"
   };

   /**
    * Entries follow POSIX TZ syntax, where the offset counts hours west of GMT, so "STWT-9" pairs
    * with a "(GMT+09:00)" name; ",Mm.w.d/time" gives month, week (5 = last) and weekday (0 =
    * Sunday) of each DST change.
    */
   public final static CharSequence[] posixRulesSnh1010 = {
		"STWT12", //-12:00
		"STWT11STWST,M9.5.0/0,M4.1.0/0", //UTC-11
		"STWT11", //UTC-11
		"STWT10", //-10:00
		"STWT9STWST,M3.2.0,M11.1.0", //Alaska (US & Canada)
		"STWT8STWST,M3.2.0,M11.1.0",
		"STWT8STWST,M4.1.0,M10.5.0",
		"STWT7STWST,M4.1.0,M10.5.0",
		"STWT7STWST,M3.2.0,M11.1.0",
		"STWT7", //Arizona
		"STWT6", //Saskatchewan
		"STWT6", //Central America
		"STWT6STWST,M3.2.0,M11.1.0", //Central Time (US & Canada)
		"STWT6STWST,M4.1.0,M10.5.0", //Guadalajara, Mexico City, Monterrey
		"STWT5STWST,M3.2.0,M11.1.0", //Eastern Time (US & Canada)
		"STWT5", //Bogota, Lima, Quito#
		"STWT5", //Indiana (East) #
		"STWT4:30", //Caracas #
		"STWT4STWST,M3.2.0,M11.1.0", //Atlantic Time (Canada) #
		"STWT4STWST,M10.3.0/0,M2.3.0/0",
		"STWT4STWST,M10.2.0/0,M3.2.0/0",
		"STWT4STWST,M10.3.0/0,M3.2.0/0",
		"STWT4", //La Paz, Manaus, San Juan #
		"STWT3:30STWST,M3.2.0/0:1,M11.1.0/0:1", //Newfoundland   #
		"STWT3",
		"STWT3STWST,M10.3.0/0,M2.3.0/0",
		"STWT3STWST,M3.5.6/22,M10.5.6/23",
		"STWT3STWST,M10.1.0,M3.2.0", //Montevideo
		"STWT3", //Cayenne, Fortaleza
		"STWT2STWST,M3.5.0,M9.5.0", //Mid-Atlantic
		"STWT2", //UTC-02
		"STWT1STWST,M3.5.0,M10.5.0/3",
		"STWT1",
		"STWT0STWST,M3.5.0/1,M10.5.0",
		"STWT0",
		"STWT0",
		"STWT0",
		"STWT-1STWST,M3.5.0,M10.5.0/3",
		"STWT-1STWST,M3.5.0,M10.5.0/3",//Sarajevo, Skopje, Warsaw, Zagreb
		"STWT-1STWST,M3.5.0,M10.5.0/3",
		"STWT-1",// West Central Africa
		"STWT-1STWST,M3.5.0,M10.5.0/3",// Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna
		"STWT-2STWST,M3.5.0,M10.5.0/3",// Minsk
		"STWT-2STWST,M4.5.5/0,M9.5.4/23:59:59",// Cairo
		"STWT-2STWST,M3.5.0/3,M10.5.0/4",// Helsinki
		"STWT-2STWST,M3.5.0/3,M10.5.0/4",// Athens
		"STWT-2STWST,M3.5.5,M9.2.0",// Jerusalem
		"STWT-2STWST,M3.5.4/23:59:59,M10.5.5/1",// Amman
		"STWT-2STWST,M3.5.0/0,M10.5.0/0",// Beirut
		"STWT-2STWST-3,M4.1.0,M9.1.0",// Windhoek
		"STWT-2",// Harare,Pretotira
		"STWT-3",
		"STWT-3",
		"STWT-3",
		"STWT-3STWST,M3.5.0,M10.5.0/3", //Moscow, St. Petersburg, Volgograd
		"STWT-3:30STWST,M3.3.0/0,M9.3.2/0", //Tehran
		"STWT-4",
		"STWT-4STWST,M3.5.0,M10.5.0/3", //Yerevan
		"STWT-4STWST,M3.5.0/4,M10.5.0/5", //Baku
		"STWT-4",
		"STWT-4",
		"STWT-4",
		"STWT-4:30",//Kabul
		"STWT-5STWST,M3.5.0,M10.5.0/3",//Ekaterinburg
		"STWT-5",// Islamabad,Karachi
		"STWT-5", // Tashkent
		"STWT-5:30",// Chennai,Kolkata,Mumbai,New DeliX
		"STWT-5:30",//Sri Jayawardenepura
		"STWT-5:45",//Kathmandu
		"STWT-6STWST,M3.5.3/22:59,M10.5.0/23:59",//Dhaka
		"STWT-6",//Astana
		"STWT-6STWST,M3.5.0,M10.5.0/3",//Novosibirsk
		"STWT-6:30",//Yangon (Rangoon)
		"STWT-7STWST,M3.5.0,M10.5.0/3",//krasnoyarsk
		"STWT-7",//Bangkok,Hanoi,Jakarta
		"STWT-8",//Beijing,Chongqing,Hong Kong,Urumqi
		"STWT-8STWST,M3.5.0,M10.5.0/3",//Irkutsk
		"STWT-8",//Kuala Lumpu, Singapore
		"STWT-8",//Taipei
		"STWT-8",//Ulataan Bataar
		"STWT-8",//Perth
		"STWT-9", //Seoul
		"STWT-9",
		"STWT-9STWST,M3.5.0,M10.5.0/3", //Yakutsk
		"STWT-9:30",//Darwin
		"STWT-9:30STWST,M10.1.0,M4.1.0/3", // Adelide
		"STWT-10STWST,M10.1.0,M4.1.0/3",//Canberra, Melbourne,Sydney
		"STWT-10",//Brisbane   
		"STWT-10STWST,M10.1.0,M4.1.0/3", //Hobart 
		"STWT-10STWST,M3.5.0,M10.5.0/3", //Vladivostok
		"STWT-10",//Guam, Port Moresby
		"STWT-11", //Magadan
		"STWT-12STWST,M11.5.0,M4.5.0/3", //Fiji
		"STWT-12STWST,M3.5.0,M10.5.0/3", //Petropavlovsk-Kamchatsky
		"STWT-12STWST,M9.5.0,M4.1.0/3", //Auckland, Wellington
		"STWT-12",//+12
		"STWT-13",
		""

   };
   
	/**
	 * Labels for models without a dedicated table, paired by position with posixRulesDefault and
	 * timeZoneIdsDefault.
	 */
	public final static CharSequence[] zoneNamesDefault={
		"(GMT-12:00) International Date Line West",
		"(GMT-11:00) Coordinated Universal Time -11",
		"(GMT-10:00) Hawaii",
		"(GMT-09:00) Alaska",
		"(GMT-08:00) Pacific Time (USA & Canada)",
		"(GMT-08:00) Baja California",
		"(GMT-07:00) Chihuahua",
		"(GMT-07:00) Mountain Time(USA & Canada)",
		"(GMT-07:00) Arizona",
		"(GMT-06:00) Saskatchewan",
		"(GMT-06:00) Central America",
		"(GMT-06:00) Central Time (USA & Canada)",
		"(GMT-06:00) Guadalajara",
		"(GMT-05:00) Eastern Time (USA & Canada)",
		"(GMT-05:00) Bogota",
		"(GMT-05:00) Indiana (East)",
		"(GMT-04:30) Caracas",
		"(GMT-04:00) Atlantic Time(Canada)",
		"(GMT-04:00) Cuiaba",
		"(GMT-04:00) Santiago",
		"(GMT-04:00) Asuncion",
		"(GMT-04:00) Georgetown",
		"(GMT-03:30) Newfoundland",
		"(GMT-03:00) Buenos Aires",
		"(GMT-03:00) Salbador",
		"(GMT-03:00) Brasilia",
		"(GMT-03:00) Greenland",
		"(GMT-03:00) Montevideo",
		"(GMT-03:00) Cayenne",
		"(GMT-02:00) Mid-Atlantic",
		"(GMT-02:00) Coordinated Universal Time -02",
		"(GMT-01:00) Azores",
		"(GMT-01:00) Cape Verde Is.",
		"(GMT) Greenwich Mean Time",
		"(GMT) Monrovia",
		"(GMT) Casablanca",
		"(GMT) Coordinated Universal Time",
		"(GMT+01:00) Belgrade",
		"(GMT+01:00) Sarajevo",
		"(GMT+01:00) Windhoek",
		"(GMT+01:00) Brussels",
		"(GMT+01:00) West Central Africa",
		"(GMT+01:00) Amsterdam",
		"(GMT+02:00) East Europe",
		"(GMT+02:00) Cairo",
		"(GMT+02:00) Helsinki",
		"(GMT+02:00) Athens",
		"(GMT+02:00) Jerusalem",
		"(GMT+02:00) Beirut",
		"(GMT+02:00) Harare",
		"(GMT+02:00) Damascus",
		"(GMT+02:00) Istanbul",
		"(GMT+03:00) Kuwait",
		"(GMT+03:00) Baghdad",
		"(GMT+03:00) Nairobi",
		"(GMT+03:00) Amman",
		"(GMT+03:00) Kaliningrad",
		"(GMT+03:30) Tehran",
		"(GMT+04:00) Abu Dhabi",
		"(GMT+04:00) Yerevan",
		"(GMT+04:00) Baku",
		"(GMT+04:00) Tbilisi",
		"(GMT+04:00) Port Louis",
		"(GMT+04:00) Moscow ",
		"(GMT+04:30) Kabul",		
		//+5:00h
		"(GMT+05:00) Islamabad",
		"(GMT+05:00) Tashkent",

		"(GMT+05:30) Chennai",	//  New Delhi, Mumbai, Kolkata, Bangalore....
		"(GMT+05:30) Sri Jayawardenepura", //  [Sri Jayawardenepura  - Colombo]
		"(GMT+05:45) Kathmandu",
		"(GMT+06:00) Dhaka",
		"(GMT+06:00) Astana",
		"(GMT+06:00) Ekaterinburg",
		"(GMT+06:30) Yangon (Rangoon)",
		"(GMT+07:00) Novosibirsk ",
		"(GMT+07:00) Bangkok",
		"(GMT+08:00) Beijing",
		"(GMT+08:00) Krasnoyarsk",
		"(GMT+08:00) Kuala Lumpur",
		"(GMT+08:00) Taipei",
		"(GMT+08:00) Ulaanbaatar",
		"(GMT+08:00) Perth",
		"(GMT+09:00) Seoul",
		"(GMT+09:00) Irkutsk",
		"(GMT+09:00) Osaka",
		"(GMT+09:30) Darwin",
		"(GMT+09:30) Adelaide",
		"(GMT+10:00) Canberra",
		"(GMT+10:00) Brisbane",
		"(GMT+10:00) Hobart",
		"(GMT+10:00) Guam",
		"(GMT+10:00) Yakutsk",
		"(GMT+11:00) Solomon Island",
		"(GMT+11:00) Vladivostok",
		"(GMT+12:00) Fiji",
		"(GMT+12:00) Magadan",
		"(GMT+12:00) Auckland",// Wellington
		"(GMT+12:00) Coordinated Universal Time +12",
		"(GMT+13:00) Samoa",
		"(GMT+13:00) Nukualofa"

	};
	
	/**
	 * Rule strings for the default models; unlike the SNH-1010 table they mostly spell out
	 * transition times, e.g. /2 and /2:0:0 for 02:00, which POSIX also assumes when the time is
	 * omitted.
	 */
	public final static CharSequence[] posixRulesDefault = { 
			"STWT12", //-12:00
			"STWT11", //UTC-11
			"STWT10", //-10:00
			"STWT9STWST,M3.2.0/2,M11.1.0/2:0:0", //Alaska (US & Canada)
			"STWT8STWST,M3.2.0/2,M11.1.0/2:0:0",
			"STWT8STWST,M4.1.0/2,M10.5.0/2:0:0",
			"STWT7STWST,M4.1.0/2,M10.5.0/2:0:0",
			"STWT7STWST,M3.2.0/2,M11.1.0/2:0:0",
			"STWT7", //Arizona
			"STWT6", //Saskatchewan
			"STWT6", //Central America
			"STWT6STWST,M3.2.0/2,M11.1.0/2:0:0", //Central Time (US & Canada)
			"STWT6STWST,M4.1.0/2,M10.5.0/2:0:0", //Guadalajara, Mexico City, Monterrey
			"STWT5STWST,M3.2.0/2,M11.1.0/2:0:0", //Eastern Time (US & Canada)
			"STWT5", //Bogota, Lima, Quito#
			"STWT5STWST,M3.2.0/2,M11.1.0/2:0:0",  //Indiana (East) #
			"STWT4:30", //Caracas #
			"STWT4STWST,M3.2.0/2,M11.1.0/2:0:0",
			"STWT4STWST,M10.3.6/23:59:59,M2.3.6/23:59:59",
			"STWT4STWST,M10.2.6/23:59:59,M3.2.6/23:59:59",
			"STWT4STWST,M10.1.6/23:59:59,M4.2.6/23:59:59", //Asuncion #
			"STWT4", //Georgetown #
			//Newfoundland Standard Time  -3:30
			"STWT3:30STWST,M3.2.0/2,M11.1.0/2:0:0",
			"STWT3",
			"STWT3",
			"STWT3STWST,M10.3.6/23:59:59,M2.3.6/23:59:59",
			"STWT3STWST,M3.5.6/22,M10.5.6/23:0:0",
			"STWT3STWST,M10.1.0/2,M3.2.0/2:0:0", //Montevideo (GMT-3:00) 
			"STWT3", //Cayenne: Fortaleza
			"STWT2STWST,M3.5.0/2,M9.5.0/2:0:0", //Mid-Atlantic #
			"STWT2", //UTC-02
			"STWT1STWST,M3.5.6/23:59:59,M10.5.0/1:0:0", //Azores #
			"STWT1", //Cape Verde Islands (GMT-1:00)
			"STWT0STWST,M3.5.0/1,M10.5.0/2:0:0", //Dublin, Edinburgh. London #
			"STWT0", //Monrovia, Reykjavik #
			"STWT0STWST,M4.5.0/2,M9.5.0/3:0:0", //Casablanca #
			"STWT0", //Coordinated Universal Time #
			"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0", //Bratislava,Budapest, Ljubljana, Prague:
			"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0", //Belgrade,Sarajevo, Skopje, Warsaw, Zagreb
			"STWT-1STWST,M9.1.0/2,M4.1.0/2:0:0", //Windhoek#
			"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0", //Brussels, Madrid, Paris#
			"STWT-1", //West Central Africa#
			"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0",//Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna
			"STWT-2STWST,M3.5.0/2,M10.5.0/3:0:0", //E. Europe #
			"STWT-2",
			"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
			"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
			"STWT-2STWST,M3.5.5/2,M9.2.0/2:0:0",
			"STWT-2STWST,M3.5.6/23:59:59,M10.5.6/23:59:59",
			"STWT-2",
			"STWT-2STWST,M4.1.4/23:59:59,M10.5.4/23:59:59", // Syria
			"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
			"STWT-3",
			"STWT-3",
			"STWT-3",//Nairobi
			"STWT-3",
			"STWT-3",
			"STWT-3:30STWST,M3.3.6/23:59:59,M9.3.1/23:59:59", //Tehran
			"STWT-4",
			"STWT-4",
			"STWT-4STWST,M3.5.0/4,M10.5.0/5:0:0",
			"STWT-4",
			"STWT-4",
			"STWT-4",
			"STWT-4:30",//Kabul
			"STWT-5", //Islamabad
			"STWT-5", // Tashkent
			"STWT-5:30",// Chennai,Kolkata,Mumbai,New DeliX
			"STWT-5:30",//Sri Jayawardenepura
			"STWT-5:45",//Kathmandu
			"STWT-6", //Dhaka
			"STWT-6",
			"STWT-6", //Yekaterinburg
			"STWT-6:30",//Yangon (Rangoon)
			"STWT-7",//Novosibirsk
			"STWT-7", //Bangkok
			"STWT-8",//Beijing
			"STWT-8", //Krasnoyarsk
			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-9", //Seoul
			"STWT-9", //Irkutsk
			"STWT-9", //Ssaka
			"STWT-9:30",//Darwin
			"STWT-9:30STWST,M10.1.0/2,M4.1.0/3:0:0", // Adelide
			"STWT-10STWST,M10.1.0/2,M4.1.0/3:0:0",//Canberra
			"STWT-10", //Brisbane
			"STWT-10STWST,M10.1.0/2,M4.1.0/3:0:0", //Hobart
			"STWT-10",//Guam
			"STWT-10", //Yakutsk
			"STWT-11",//Solomon Is.
			"STWT-11", //Vladivostok
			"STWT-12STWST,M10.4.0/2,M1.3.0/3:0:0", //Fiji
			"STWT-12", //Magadan
			"STWT-12STWST,M9.5.0/2,M4.1.0/3:0:0", //Auckland
			"STWT-12",//+12
			"STWT-13STWST,M9.4.6/23:59:59,M4.1.0/1:0:0", //Samoa
			"STWT-13",//Nuku'alofa
			""
	};
	
   /**
    * Sends request lists for this camera; onSetup builds it only while it is null.
    */
   private IpcRequestManager dataSender = null;
   /**
    * Cache holding the last SystemInfo from the camera; saveZoneSettings edits it in place before
    * sending, and onDestroy clears it.
    */
   private DataHolder cameraStore = null;
   /**
    * Last request list sent, kept so isAuthenticated can resend the same commands when the manager
    * still reports them pending.
    */
   private ArrayList<ConnectionConfig> pendingCommands = null;
   
	private Activity activity = null;
	/**
	 * Passed to setDialogListener before each request; onDone tells the user the camera is not
	 * connected and leaves for MainTab.
	 */
	private SimpleCallback cameraNotConnectedHandler = new SimpleCallback() {
		@Override
		public void onDone() {
			ToastHelper.makeText(getApplicationContext(), 
					 getResources().getString(R.string.Camera_Not_Connected), 
					Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
		}
	};

   private TextView dateTimeText;
   private LinearLayout dstLayout;

	private String defaultTimeZone = "GMT";

	private TextView titleText;
	
	private Timer clockTimer;
	private TimerTask clockTask;
	
	/**
	 * Both come from the intent extras and are handed back to CameraSetup on back press; jid also
	 * keys the roster lookups and the request manager.
	 */
	private String privateKey = null;
	private String jid = null;
	
	/**
	 * Spinner position last applied by applyZoneSelection; the save button sends it.
	 */
	private int selectedZoneIndex = 0;
	/**
	 * Wall-clock millis of the last status-1 result in commandCallback, -1 before any;
	 * onZoneLoaded adds the time elapsed since then to the cached camera time.
	 */
	private long lastSetTimeMillis=-1;
	
	/**
	 * False until onZoneLoaded first runs; while false, applyZoneSelection copies the camera's DST
	 * flag into the checkbox and the spinner listener does not reset it.
	 */
	private boolean dateTimeDisplayed = false;
	
	// zone indexes without daylight saving time; the DST option is disabled for them
	private int []  validZoneIndexes = null;
	private CharSequence[] currentZoneNames = null;
	private CharSequence[] currentPosixRules = null;
	
	/**
	 * Set when the code itself moves the spinner, so the next selection event is handled as a load
	 * rather than a user choice and keeps the DST box as it is.
	 */
	private boolean ignoreSpinnerEvent = false;
	
	/**
	 * Status callback from the request manager; only code 1 is handled, every other code is
	 * ignored.
	 */
	CodeCallback commandCallback = new CodeCallback(){
		@Override
		public void onCode(int status) {
			switch (status) {
			case 1:
				try {
				
				// No toast on the first success, which answers the initial GET; later successes
				// follow a save.
				if ( lastSetTimeMillis!= -1 )
				{
					ToastHelper.makeText(getApplicationContext(), 
						getResources().getString(R.string.Change_saved), 
							Toast.LENGTH_SHORT).show();
				}
			
				// Restarts the elapsed-time base: the cached packet now holds fresh camera time,
				// so the clock counts forward from this moment.
				lastSetTimeMillis = Calendar.getInstance().getTimeInMillis();	
				
				onZoneLoaded();
				getHostActivity();
				
				
				}catch (Exception e) {
					AppLog.logException(logTag, e);
				}
				break;
			}
		}
	};
	
	/**
	 * Receives the date-time reply; only filter 1 is handled.
	 */
	private XmppListenerHub.ClipListener receiveListener = new XmppListenerHub.ClipListener() {
		@Override
		public void onEvent(int filter, SystemInfo packet) {
			AppLog.debug2(logTag, "[nReceiveCmdDateTime] filter = " + filter );
			switch (filter) {
			case 1:
				try{
					if(packet != null)
					{
						// Cached before the UI is updated so onZoneLoaded, the spinner listener
						// and saveZoneSettings all read this packet.
						cameraStore.setServerInfo(packet);
						
						// The packet's flag carries the zone index (a spinner position) and its
						// type carries the DST state, 1 meaning on.
						int selection = packet.getFlag();
						int  type = packet.getType();

						// If the spinner will move, setSelection fires onItemSelected and the flag
						// marks that event as not a user change; if it stays put the listener
						// returns early, so the flag is cleared rather than left set for the next
						// real user pick.
						ignoreSpinnerEvent = selection != lastSpinnerPosition;
						
						AppLog.debug2(logTag, "[Spinner] selection = " + selection );
						
						timeZoneSpinner.setSelection(selection);
						savedZoneIndex = selection;
						
						//(2) Daylight Saving Time
						savedDst = type == 1;
						dstCheckBox.setChecked(savedDst);
					}else {
						// A null reply is treated as a lost camera.
						ToastHelper.makeText(getApplicationContext() ,
								getResources().getString(R.string.Camera_Not_Connected), 
								Toast.LENGTH_SHORT).show();
						navigateTo(MainTab.class, null);
					}
				}catch(Exception e){
					AppLog.logException(logTag, e);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: onSkipped must create the tables and views before onSetFailed attaches
		// the spinner listener, and onSetup must build dataSender before requestDateTime uses it.
		super.onCreate(savedInstanceState);
		
		this.activity = this;
		setContentView(R.layout.time_setup);
		//(0) init getIntent() : model, jid, privateKey
		onDismissed();		
		//(1) init {validZones, names, rules, UIs}
		onSkipped();
		//(2) event controller
		onSetFailed();
		onSetup();
		
		// Only a camera in the roster with a known model is queried; otherwise the not-connected
		// handler is just registered with the base class.
		if (deviceManager.isRosterEntry(jid) && ! AppUtils.isUnknownModel(modelName))
		{
			requestDateTime();
		}
		else
		{
			setDialogListener(cameraNotConnectedHandler);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Does not call super; it always navigates to CameraSetup with the same JID and key this
		// screen received.
		Bundle bundle = new Bundle();
		bundle.putString("JID",jid);
		bundle.putString("privateKey", privateKey);
		navigateTo(CameraSetup.class, bundle);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarted on every resume because onStop cancels the timer.
		startClockTimer();
		
		// While the spinner reports losing window focus, user event popups are disabled; they are
		// re-enabled when focus returns, and onPause removes this listener.
		timeZoneSpinner.setOnWindowFocusChanged(new CustomSpinner.FocusListener() {

			@Override
			public void onFocusLost() {
				AppLog.debug2(logTag, "Event Popup disable");
				EventPopupManager.getInstance().setUserPopupEnabled(false);
			}

			@Override
			public void onFocusGained() {
				AppLog.debug2(logTag, "Event Popup enable");
				EventPopupManager.getInstance().setUserPopupEnabled(true);
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		timeZoneSpinner.setOnWindowFocusChanged(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the cache this screen created in onSetup.
		if (cameraStore != null)
		{
			cameraStore.clear();
			cameraStore = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Stops the once-a-second redraw while the screen is not visible.
		if(clockTimer != null)
			clockTimer.cancel();
	}
	
	@Override
	public void onClick(View v) {
		// Tags are the Integer view ids set in onSkipped.
		Integer tag = (Integer)v.getTag();
		switch (tag) {
		case R.id.Time_Setup_layout_04_Button:		
			// A save is only attempted with a network connection and a real change; an unchanged
			// setting just shows a toast.
			if (! NetworkUtil.isNetworkConnected())
			{
				ToastHelper.makeText(getApplicationContext(), 
			   			 getResources().getString(R.string.Network_Disconnected), 
			   			  Toast.LENGTH_SHORT).show();
			}
			else
			{
				boolean bChanged = hasSettingChanged();
				if(bChanged){
					// Sends the current spinner position and checkbox state; savedZoneIndex and
					// savedDst change only when the camera's reply reaches receiveListener.
					saveZoneSettings(selectedZoneIndex, dstCheckBox.isChecked());	
				}
				else
					ToastHelper.makeText(activity, 
						getString(R.string.Not_changed_item), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.Time_Setup_layout_03:
			// Tapping anywhere on the DST row toggles the checkbox; applyZoneSelection disables
			// the row together with the box.
			boolean nSelected = dstCheckBox.isChecked();
			dstCheckBox.setChecked(!nSelected);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Reads the camera's private key, JID and model from the intent.
	 */
	private void onDismissed()
	{
		// Cleared so the first selection event and the first clock draw treat the camera's values
		// as loaded ones.
		dateTimeDisplayed = false;
		
		Bundle budle = getIntent().getExtras();
		// Without extras, jid and privateKey stay null and modelName stays empty, so the default
		// tables are used and onSetup returns early.
		if(budle != null)
		{
			privateKey = budle.getString("privateKey");
			jid = budle.getString("JID");
			// The model name is looked up by JID in the device manager, not taken from the intent;
			// onSkipped picks the tables from it.
			modelName = deviceManager.getModelName2(jid);
		}
	}


	/**
	* 	(0) Init. Spinner 
	 */
	private void onSkipped()
	{
		try {
			//(1) init {validZones, names, rules, UIs}
			switch(AppUtils.getModelType(modelName)) 
			{
				// The model type selects the three arrays used for the rest of the screen; any
				// model not listed gets the default set.
				case MODEL_SNH_1010N:
				case MODEL_SNH_1011N:
				case MODEL_SNH_1011NV:
				
					validZoneIndexes = timeZoneIdsSnh1010;
					currentZoneNames = zoneNamesSnh1010;
					currentPosixRules = posixRulesSnh1010;
					break;
				case MODEL_SNH_V6414BN:
				case MODEL_SNH_V6430BN:
				case MODEL_SNH_C6417BN:
				case MODEL_SNH_V6410PN:
					
					validZoneIndexes = timeZoneIdsV6414;
					currentZoneNames = zoneNamesV6414;
					currentPosixRules = posixRulesV6414;
					break;
				default:
					validZoneIndexes = timeZoneIdsDefault;
					currentZoneNames = zoneNamesDefault;
					currentPosixRules = posixRulesDefault;
					break;
			}
			//(2) init UIs
			titleText = (TextView)findViewById(R.id.Time_Setup_layout_03_Title_Text);
			
			dateTimeText =(TextView)findViewById(R.id.Time_Setup_layout_01_Body_Text);
			timeZoneSpinner = (CustomSpinner)findViewById(R.id.Time_Setup_layout_02_Spinner);
			dstCheckBox = (CheckBox)findViewById(R.id.Time_Setup_layout_03_CheckBox);
			
			Button saveButton = (Button)findViewById(R.id.Time_Setup_layout_04_Button);
						
			dstLayout = (LinearLayout)findViewById(R.id.Time_Setup_layout_03);
			dstLayout.setOnClickListener(this);
			
			saveButton.setOnClickListener(this);
			
			saveButton.setTag(R.id.Time_Setup_layout_04_Button);
			dstLayout.setTag(R.id.Time_Setup_layout_03);
			
					
			AppLog.debug2(logTag, "init()");

			// Spinner positions map one-to-one onto currentZoneNames, so a position is also the
			// index into currentPosixRules.
			ArrayAdapter<CharSequence> zoneAdapter
					= new ArrayAdapter<CharSequence>
					(this, android.R.layout.simple_spinner_item, 
						currentZoneNames);
			zoneAdapter.setDropDownViewResource(R.layout.mutiline_spinner_dropdown_item);
			
			// Set before setAdapter so the selection event the adapter causes is handled as a load
			// and keeps the DST box.
			ignoreSpinnerEvent = true;
			
			timeZoneSpinner.setAdapter(zoneAdapter);
			
			cancelButton = (Button)findViewById(R.id.btn_cancel);
			// Cancel finishes the screen without saving anything.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
			
			
		}catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}
	
	private void onSetFailed()
	{
		// Each new position re-evaluates whether DST is allowed; a repeat of the last position is
		// ignored.
		timeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				AppLog.debug2(logTag, "pos = " + pos);
				
				if (lastSpinnerPosition == pos)
					return;
				
				// The camera's DST flag, 0 when nothing is cached yet.
				int tzDst = 0;
				if(cameraStore != null && cameraStore.getServerInfo()!= null)
					tzDst = cameraStore.getServerInfo().getType();
				
				// a user change resets DST; the first event after loading keeps it
				if (dateTimeDisplayed && ! ignoreSpinnerEvent)
				{
					dstCheckBox.setChecked(false);
				}
				else
				{
					ignoreSpinnerEvent = false;
				}
				// Example: after the clock has drawn, the user moves the spinner from 13 to 14;
				// the box is unchecked, then applyZoneSelection(14, ...) enables or disables it
				// according to the model's id list.
				applyZoneSelection(pos, "" + tzDst);
				
				lastSpinnerPosition = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				AppLog.debug2(logTag, "onNothingSelected()");
			}
			
		});
	}

	/**
	 * (1) Init. Connection
	 */
	@Override
	protected void onSetup()
	{
		// Without a JID neither the cache nor the request manager is built.
		if ( AppUtils.isEmpty2(jid) )
			return;
		
		if (cameraStore == null) {
			cameraStore = new DataHolder();
		}

		// Built once; the listener hub routes replies to receiveListener and the manager reports
		// status codes to commandCallback.
		if (dataSender == null) {
			XmppListenerHub rosterhub = new XmppListenerHub();
			rosterhub.setClipListener(receiveListener);
			dataSender = new IpcRequestManager(commandCallback, rosterhub, this, jid);
		}	
		
	}
	/**
	 * Enables or disables the DST controls for a position and, before the first clock draw, copies
	 * the camera's DST flag into the box.
	 */
	private void applyZoneSelection(int pos, String tzDst)
	{
		try {
			selectedZoneIndex = pos;
			
			// DST is available only for zones not in the list
			boolean valid = true; 
			// Linear scan of the model's id list; with the default tables, position 2 is listed,
			// so DST is disabled and the title greyed, while position 3 is not listed and keeps
			// DST enabled.
			for(int zoneIdIter : validZoneIndexes)
			{
				if (zoneIdIter == pos) 
				{
					valid = false;
					break;
				}
			}
			
			AppLog.debug2(logTag, "valid = " + valid);
			//enabled check
			dstCheckBox.setEnabled(valid);
			dstLayout.setEnabled(valid);
			
			if (valid)
			{
				//UI
				titleText.setTextColor(Color.WHITE);
				
				// Only before onZoneLoaded has run; afterwards the box keeps whatever the user or
				// receiveListener last set.
				if (!dateTimeDisplayed)
				{
					boolean isDst = false;
					// Example: camera type 1 arrives as "1" and the box is checked; "0" unchecks
					// it.
					isDst = tzDst.trim().equals("1");
					dstCheckBox.setChecked(isDst);
				}
			}
			else
			{
				//UI
				titleText.setTextColor(Color.GRAY);
			}
			
		}catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	/**
	 * Shows the camera's date and time, advanced by the time elapsed since the last successful request.
	 */
	private void onZoneLoaded() 
	{
		try {
			if (dateTimeText != null)
			{
				// The camera's date parts are read from getIpAddress through getRtspPort, in the
				// order year, month 1-12, day, hour, minute, second, as this packet stores them.
				SystemInfo packet1 = cameraStore.getServerInfo();
				if(packet1!=null)
				{
					int year = 	packet1.getIpAddress();
					int month = packet1.getSubnetMask();
					int day =	packet1.getGateway();	
					int hour =	packet1.getDnsServer();
					int minute =	packet1.getHttpPort();
					int second =	packet1.getRtspPort();
					// GregorianCalendar months start at 0, so a reported month of 1 becomes 0 here
					// and the +1 below restores it.
					GregorianCalendar calendar = new GregorianCalendar(year, month-1, day, hour, minute, second);
					
					long nowMillis = Calendar.getInstance().getTimeInMillis();
					// Example: if the last success was 5000 ms ago, 5000 ms are added, so a cached
					// 10:59:58 shows as 11:00:03; before any success the cached time is shown
					// unchanged.
					if ( lastSetTimeMillis!= -1 )
					{
						long diff = nowMillis - lastSetTimeMillis;
						long tobe =  calendar.getTimeInMillis() + diff;
						calendar.setTimeInMillis(tobe);
					}
					//update new time...
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH)+ 1;
					day = calendar.get(Calendar.DAY_OF_MONTH);
					hour = calendar.get(Calendar.HOUR_OF_DAY);
					minute = calendar.get(Calendar.MINUTE);
					second = calendar.get(Calendar.SECOND);

					//(1) update Date & Time
					String datetString = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d",
							year, month, day, hour, minute, second);
					
					dateTimeText.setText(datetString);
				}
			}
			
			// Set even when no packet is cached, so after the first timer tick the spinner
			// listener treats later selections as user changes.
			dateTimeDisplayed = true;

		}catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	/**
	 * Called on the Timer thread; it only posts the redraw to uiHandler so that onZoneLoaded
	 * touches views on the UI thread.
	 */
	protected void onLoaded()
	{
		try{
			final Runnable uiUpdater = new Runnable() {
	    		public void run() {
	    			onZoneLoaded();
	    		}
	     	};
	     	
	     	uiHandler.post(uiUpdater);
     	
		}catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}
	
	private void startClockTimer() {
		try{
			// A cancelled Timer cannot schedule again, so a new Timer and task are created on each
			// start.
			if (clockTimer != null)
				clockTimer.cancel();
			clockTask = new TimerTask() {
				public void run() {
					onLoaded();
				}
			};
			
	    	clockTimer = new Timer();
	    	
	    	// First run immediately, then every 1000 ms until onStop cancels it.
	    	clockTimer.schedule(clockTask, 0, 1000);
	    	
		}catch (Exception e) {
			AppLog.logException(logTag, e);
		}
    }
	
	/**
	 * Labels for the V6414-family models; positions match posixRulesV6414 and timeZoneIdsV6414.
	 */
	public final static CharSequence[] zoneNamesV6414 ={

		"(GMT-12:00) International Date Line West",
		"(GMT-11:00) Coordinated Universal Time -11",
		"(GMT-10:00) Hawaii",
		"(GMT-09:00) Alaska",
		"(GMT-08:00) Pacific Time (USA & Canada)",
		"(GMT-08:00) Baja California",
		"(GMT-07:00) Chihuahua",
		"(GMT-07:00) Mountain Time(USA & Canada)",
		"(GMT-07:00) Arizona",
		"(GMT-06:00) Saskatchewan",
		"(GMT-06:00) Central America",
		"(GMT-06:00) Central Time (USA & Canada)",
		"(GMT-06:00) Guadalajara",
		"(GMT-05:00) Eastern Time (USA & Canada)",
		"(GMT-05:00) Bogota",
		"(GMT-05:00) Indiana (East)",
		"(GMT-04:30) Caracas",
		"(GMT-04:00) Atlantic Time(Canada)",
		"(GMT-04:00) Cuiaba",
		"(GMT-04:00) Santiago",
		"(GMT-04:00) Asuncion",
		"(GMT-04:00) Georgetown",
		"(GMT-03:30) Newfoundland",
		"(GMT-03:00) Buenos Aires",
		"(GMT-03:00) Salbador",
		"(GMT-03:00) Brasilia",
		"(GMT-03:00) Greenland",
		"(GMT-03:00) Montevideo",
		"(GMT-03:00) Cayenne",
		"(GMT-02:00) Mid-Atlantic",
		"(GMT-02:00) Coordinated Universal Time -02",
		"(GMT-01:00) Azores",
		"(GMT-01:00) Cape Verde Is.",
		"(GMT) Greenwich Mean Time",
		"(GMT) Monrovia",
		"(GMT) Casablanca",
		"(GMT) Coordinated Universal Time",
		"(GMT+01:00) Belgrade",
		"(GMT+01:00) Sarajevo",
		"(GMT+01:00) Windhoek",
		"(GMT+01:00) Brussels",
		"(GMT+01:00) West Central Africa",
		"(GMT+01:00) Amsterdam",
		"(GMT+02:00) East Europe",
		"(GMT+02:00) Cairo",
		"(GMT+02:00) Helsinki",
		"(GMT+02:00) Athens",
		"(GMT+02:00) Jerusalem",
		"(GMT+02:00) Tripoli",
		"(GMT+02:00) Beirut",
		"(GMT+02:00) Harare",
		"(GMT+02:00) Damascus",
		"(GMT+02:00) Istanbul",
		"(GMT+03:00) Kuwait",
		"(GMT+03:00) Baghdad",
		"(GMT+03:00) Nairobi",
		"(GMT+03:00) Amman",
		"(GMT+03:00) Kaliningrad",
		"(GMT+03:30) Tehran",
		"(GMT+04:00) Abu Dhabi",
		"(GMT+04:00) Yerevan",
		"(GMT+04:00) Baku",
		"(GMT+04:00) Tbilisi",
		"(GMT+04:00) Port Louis",
		"(GMT+04:00) Moscow ",
		"(GMT+04:30) Kabul",		
		"(GMT+05:00) Islamabad",
		"(GMT+05:00) Tashkent",
		"(GMT+05:30) Chennai",
		"(GMT+05:30) Sri Jayawardenepura",
		"(GMT+05:45) Kathmandu",
		"(GMT+06:00) Dhaka",
		"(GMT+06:00) Astana",
		"(GMT+06:00) Ekaterinburg",
		"(GMT+06:30) Yangon (Rangoon)",
		"(GMT+07:00) Novosibirsk ",
		"(GMT+07:00) Bangkok",
		"(GMT+08:00) Beijing",
		"(GMT+08:00) Krasnoyarsk",
		"(GMT+08:00) Kuala Lumpur",
		"(GMT+08:00) Taipei",
		"(GMT+08:00) Ulaanbaatar",
		"(GMT+08:00) Perth",
		"(GMT+09:00) Seoul",
		"(GMT+09:00) Irkutsk",
		"(GMT+09:00) Osaka",
		"(GMT+09:30) Darwin",
		"(GMT+09:30) Adelaide",
		"(GMT+10:00) Canberra",
		"(GMT+10:00) Brisbane",
		"(GMT+10:00) Hobart",
		"(GMT+10:00) Guam",
		"(GMT+10:00) Yakutsk",
		"(GMT+11:00) Solomon Island",
		"(GMT+11:00) Vladivostok",
		"(GMT+12:00) Fiji",
		"(GMT+12:00) Magadan",
		"(GMT+12:00) Auckland",// Wellington
		"(GMT+12:00) Coordinated Universal Time +12",
		"(GMT+13:00) Samoa",
		"(GMT+13:00) Nukualofa"
	};
	
	/**
	 * Rules for the V6414 family, lined up with zoneNamesV6414 by position; like the other rule
	 * arrays it ends with an empty entry after the last zone.
	 */
	public final static CharSequence[] posixRulesV6414= { 
			"STWT12", //-12:00
			"STWT11", //UTC-11
			"STWT10", //-10:00
			"STWT9STWST,M3.2.0/2,M11.1.0/2:0:0", //Alaska (US & Canada)
			"STWT8STWST,M3.2.0/2,M11.1.0/2:0:0",
			"STWT8STWST,M4.1.0/2,M10.5.0/2:0:0",
			"STWT7STWST,M4.1.0/2,M10.5.0/2:0:0",
			"STWT7STWST,M3.2.0/2,M11.1.0/2:0:0",
			"STWT7", //Arizona
			"STWT6", //Saskatchewan
			"STWT6", //Central America
			"STWT6STWST,M3.2.0/2,M11.1.0/2:0:0", //Central Time (US & Canada)
			"STWT6STWST,M4.1.0/2,M10.5.0/2:0:0", //Guadalajara, Mexico City, Monterrey
			"STWT5STWST,M3.2.0/2,M11.1.0/2:0:0", //Eastern Time (US & Canada)
			"STWT5", //Bogota, Lima, Quito#
			"STWT5STWST,M3.2.0/2,M11.1.0/2:0:0",  //Indiana (East) #
			"STWT4:30", //Caracas #
			"STWT4STWST,M3.2.0/2,M11.1.0/2:0:0",
			"STWT4STWST,M10.3.6/23:59:59,M2.3.6/23:59:59",
			"STWT4STWST,M10.2.6/23:59:59,M3.2.6/23:59:59",
			"STWT4STWST,M10.1.6/23:59:59,M4.2.6/23:59:59", //Asuncion #
			"STWT4", //Georgetown #
			//Newfoundland Standard Time  -3:30
			"STWT3:30STWST,M3.2.0/2,M11.1.0/2:0:0",
			"STWT3",
			"STWT3",
			"STWT3STWST,M10.3.6/23:59:59,M2.4.6/23:59:59",
			"STWT3STWST,M3.5.6/22,M10.5.6/23:0:0",
			"STWT3STWST,M10.1.0/2,M3.2.0/2:0:0", //Montevideo (GMT-3:00) 
			"STWT3", //Cayenne: Fortaleza
			"STWT2STWST,M3.5.0/2,M9.5.0/2:0:0", //Mid-Atlantic #
			"STWT2", //UTC-02
			"STWT1STWST,M3.5.6/23:59:59,M10.5.0/1:0:0", //Azores #
			"STWT1", //Cape Verde Islands (GMT-1:00)
			"STWT0STWST,M3.5.0/1,M10.5.0/2:0:0", //Dublin, Edinburgh. London #
			"STWT0", //Monrovia, Reykjavik #
			"STWT0STWST,M3.5.0/2,M10.5.0/3:0:0", //Casablanca #
			"STWT0", //Coordinated Universal Time #
			"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0", //Bratislava,Budapest, Ljubljana, Prague:
			"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0", //Belgrade,Sarajevo, Skopje, Warsaw, Zagreb
			"STWT-1STWST,M9.1.0/2,M4.1.0/2:0:0", //Windhoek#
			"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0", //Brussels, Madrid, Paris#
			"STWT-1", //West Central Africa#
			"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0",//Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna
			"STWT-2STWST,M3.5.0/2,M10.5.0/3:0:0", //E. Europe #
			"STWT-2",
			"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
			"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
			"STWT-2STWST,M3.5.5/2,M10.5.0/2:0:0",
			"STWT-2",
			"STWT-2STWST,M3.5.6/23:59:59,M10.5.6/23:59:59",
			"STWT-2",
			"STWT-2STWST,M4.1.4/23:59:59,M10.5.4/23:59:59", // Syria
			"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
			"STWT-3",
			"STWT-3",
			"STWT-3",//Nairobi
			"STWT-3",
			"STWT-3",
			"STWT-3:30STWST,M3.3.6/23:59:59,M9.3.1/23:59:59", //Tehran
			"STWT-4",
			"STWT-4",
			"STWT-4STWST,M3.5.0/4,M10.5.0/5:0:0",
			"STWT-4",
			"STWT-4",
			"STWT-4",
			"STWT-4:30",//Kabul
			"STWT-5", //Islamabad
			"STWT-5", // Tashkent
			"STWT-5:30",// Chennai,Kolkata,Mumbai,New DeliX
			"STWT-5:30",//Sri Jayawardenepura
			"STWT-5:45",//Kathmandu
			"STWT-6", //Dhaka
			"STWT-6",
			"STWT-6", //Yekaterinburg
			"STWT-6:30",//Yangon (Rangoon)
			"STWT-7",//Novosibirsk
			"STWT-7", //Bangkok
			"STWT-8",//Beijing
			"STWT-8", //Krasnoyarsk
			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-9", //Seoul
			"STWT-9", //Irkutsk
			"STWT-9", //Ssaka
			"STWT-9:30",//Darwin
			"STWT-9:30STWST,M10.1.0/2,M4.1.0/3:0:0", // Adelide
			"STWT-10STWST,M10.1.0/2,M4.1.0/3:0:0",//Canberra
			"STWT-10", //Brisbane
			"STWT-10STWST,M10.1.0/2,M4.1.0/3:0:0", //Hobart
			"STWT-10",//Guam
			"STWT-10", //Yakutsk
			"STWT-11",//Solomon Is.
			"STWT-11", //Vladivostok
			"STWT-12STWST,M10.4.0/2,M1.3.0/3:0:0", //Fiji
			"STWT-12", //Magadan
			"STWT-12STWST,M9.5.0/2,M4.1.0/3:0:0", //Auckland
			"STWT-12",//+12
			"STWT-13STWST,M9.4.6/23:59:59,M4.1.0/1:0:0", //Samoa
			"STWT-13",//Nuku'alofa
			""
	};
		
	/**
	 * Compares the checkbox and last spinner position with the values the camera last reported.
	 * Example: camera said zone 14 without DST; choosing 14 again with the box off returns false,
	 * checking the box returns true. Exceptions are logged and count as unchanged.
	 */
	private boolean hasSettingChanged()
	{
		try {
			
			boolean isDst = dstCheckBox.isChecked();
			if (isDst != savedDst)
				return true;
			
			if (savedZoneIndex != lastSpinnerPosition)
				return true;	
		}catch (Exception e)
		{
			AppLog.logException(logTag, e);
		}
		return false;
		
	}

	/**
	 * Registers the not-connected handler, then sends a single GET of CMD_DATETIME; the list is
	 * kept in pendingCommands so isAuthenticated can resend it.
	 */
	private void requestDateTime() {
		
		setDialogListener(cameraNotConnectedHandler);
		ArrayList<ConnectionConfig> request = new ArrayList<ConnectionConfig>();
		ConnectionConfig config = new ConnectionConfig(Action.ACTION_GET,Command.CMD_DATETIME);
		request.add(config);
		
		pendingCommands = request;
		dataSender.requestStart2(pendingCommands, cameraStore);
	}
	
	private void saveZoneSettings(int selectedIndex, boolean useDst) {
		
		setDialogListener(cameraNotConnectedHandler);
		
		try {
			SystemInfo packet1 = cameraStore.getServerInfo();
			if (packet1 != null) {
				// Writes the choice into the cached packet: flag is the position, label is that
				// position's POSIX rule, and type is 1 or 0 for DST.
				packet1.setFlag(selectedIndex);
				String posix = currentPosixRules[selectedIndex].toString();
				packet1.setLabel(posix);
				packet1.setType(useDst ? 1 : 0);
			} else {
				// Without a cached packet there is nothing to send back, so the user is told the
				// camera is not connected and leaves for MainTab.
				ToastHelper.makeTextFromResource(getApplicationContext(), 
						R.string.Camera_Not_Connected, 
						Toast.LENGTH_LONG).show();
				navigateTo(MainTab.class, null);
				return;
			}
			
			ArrayList<ConnectionConfig> request = new ArrayList<ConnectionConfig>();
			// The SET is queued before the GET in one list passed along with cameraStore, which
			// now holds the edited packet; the GET's reply then goes through receiveListener to
			// refresh the saved values.
			ConnectionConfig config1 = new ConnectionConfig(Action.ACTION_SET,
					Command.CMD_DATETIME);
			ConnectionConfig config2 = new ConnectionConfig(Action.ACTION_GET,
					Command.CMD_DATETIME);
			
			request.add(config1);
			request.add(config2);
			
			pendingCommands = request;
			dataSender.requestStart2(pendingCommands, cameraStore);

		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}
	
	/**
	 * Ready means a request manager exists and the cache holds a packet.
	 */
	private boolean isCameraReady() {

		if (dataSender == null)
			return false;

		if (cameraStore == null
			|| cameraStore.getServerInfo()== null) {
			return false;
		}

		return true;
	}
		
	@Override
	public boolean isAuthenticated() {
		// Base-class hook: it leaves for RootActivity when the activity stack has no root and its
		// top is not excluded, re-requests date and time when nothing is cached, and resends
		// pendingCommands when the manager still has pending commands. It returns true only when
		// none of these apply.
		super.isAuthenticated();

		ActivityStack stack = ActivityStack.getInstance();
		if (!stack.isTopInExcludedList() && !stack.hasRootActivity2()) {	
			getHostActivity();
			AppLog.info2(logTag, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");

			Bundle bundle = new Bundle();
			// Same bundle as the one built in isConnected.
			bundle.putInt("wizardType", 10000);				
			bundle.putInt("flag", 104);			
			navigateTo(RootActivity.class, bundle);
			return false;		
		}

		if (!isCameraReady()) { 
			requestDateTime();
			return false;
		}
		if (dataSender != null && dataSender.hasPendingCommands()) 
		{
			setDialogListener(cameraNotConnectedHandler);
			dataSender.requestStart2(pendingCommands, cameraStore);
			return false;
		}
		return true;
	}

	@Override
	public boolean isConnected() {
		// Returns true when it has navigated away to RootActivity, either for a missing root
		// activity or for a camera absent from the roster or of unknown model; otherwise false.
		AppLog.debug2(logTag, "[onRosterUpdated]");
	
		ActivityStack stack = ActivityStack.getInstance();
		if (!stack.isTopInExcludedList() && !stack.hasRootActivity2()) {	
			getHostActivity();
			AppLog.info2(logTag, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");

			Bundle bundle = new Bundle();
			bundle.putInt("wizardType", 10000);				
			bundle.putInt("flag", 104);			
			navigateTo(RootActivity.class, bundle);		
			return true;
		}
			
		// The model may have been unknown at creation, so it is looked up again by JID.
		if (AppUtils.isEmpty2(modelName))			
			modelName = deviceManager.getModelName2(jid);
		

		if (! deviceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(modelName) ) {
			
			AppLog.debug2(logTag, "[onRosterUpdated] isExistJid = " + deviceManager.isRosterEntry(jid) );
			AppLog.debug2(logTag, "[onRosterUpdated] isUnknownModel = " + AppUtils.isUnknownModel(modelName) );

			getHostActivity();
			ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();

			Bundle bundle = new Bundle();
			bundle.putInt("wizardType", 10000);				
			bundle.putInt("flag", 104);			
			navigateTo(RootActivity.class, bundle);
			return true;
		} else {
			
			// With no request still pending, the base-class getHostActivity call is made here.
			if(dataSender == null || !dataSender.hasPendingCommands()){						
				getHostActivity();			
			}
			return false;
		}
	}


}
