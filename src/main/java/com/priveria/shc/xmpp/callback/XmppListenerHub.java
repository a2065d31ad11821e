/*
 * Registry holding at most one listener of each nested interface type, filled by setters and read
 * back by getters. Each slot starts null, and a setter simply overwrites it. Registering a second
 * listener of a type replaces the first rather than adding to it, and passing null clears the
 * slot. Nothing here invokes the listeners: code holding the hub fetches one through its getter,
 * must check it for null, then calls its method with a status code and, for most types, one data
 * object. No locking or volatile fields are used, so this class does not order a set on one thread
 * against a get on another.
 */
package com.priveria.shc.xmpp.callback;

import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.EnableData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.ModelUserAccountData;
import com.priveria.shc.data.config.MotionDetectionData;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.ScheduleData;
import com.priveria.shc.data.config.UserAccountData;

public class XmppListenerHub 
{
	/**
	 * Every slot is a plain field that defaults to null. None is final, so each can be replaced or
	 * cleared at any time through its setter.
	 */
	private CameraListener cameraListener;
	private PresetListener presetListener;
	private TrackInfoListener trackInfoListener;
	private TrackListener trackListener;
	private AlarmListener alarmListener;
	
	private GroupListener groupListener;
	private ViewListener viewListener;
	private DetailListener detailListener;
	private ReplyListener replyListener;
	private EntryListener entryListener;
	
	private QueryListener queryListener;
	private SearchListener searchListener;
	private SettingListener settingListener;
	private StateListener stateListener;
	private ModeListener modeListener;
	private RequestListener requestListener;
	private LoginListener loginListener;
	
	private ClipListener clipListener;
	private PlayListener playListener;
	private MediaListener mediaListener;
	private FileListener fileListener;
	private ResetListener resetListener;
	
	private LogListener logListener;
	private DataListener dataListener;
	
	private InfoListener infoListener;
	private ChangeListener changeListener;
	private UpdateListener updateListener;
	private ConfigListener configListener;
	private ReportListener reportListener;
	private EventListener eventListener;
	private ItemListener itemListener;
	private ListListener listListener;
	
	private ConnectListener connectListener;
	private IdleListener idleListener;
	private SessionEndListener sessionEndListener;
	private SessionListener sessionListener;
	
	private StatusListener statusListener;
	private RecordListener recordListener;
	private NoticeListener noticeListener;
	private ChannelListener channelListener;
	private SyncListener syncListener;
	private AckListener ackListener;
	private PayloadListener payloadListener;
	
	/**
	 * These are per-instance final fields, not static constants, so reading them needs a hub
	 * object rather than the class name.
	 */
	public final int STATE_IDLE = 0;
	public final int STATE_ACTIVE = 1;
	
	//setters
	public void setCameraListener(CameraListener listener) {
		// Overwrites the slot; an earlier listener is dropped, not chained, so getCameraListener
		// afterwards returns only this one. The other setters below follow the same pattern.
		cameraListener = listener;
	}

	public void setPresetListener(PresetListener listener) {
		presetListener = listener;
	}

	public void setTrackInfoListener(TrackInfoListener listener) {
		trackInfoListener = listener;
	}

	public void setTrackListener(TrackListener listener) {
		trackListener = listener;
	}

	public void setAlarmListener(AlarmListener listener) {
		alarmListener = listener;
	}

	public void setGroupListener(GroupListener listener) {
		groupListener = listener;
	}

	public void setViewListener(ViewListener listener) {
		viewListener = listener;
	}

	public void setDetailListener(DetailListener listener) {
		detailListener = listener;
	}

	public void setReplyListener(ReplyListener listener) {
		replyListener = listener;
	}

	public void setEntryListener(EntryListener listener) {
		entryListener = listener;
	}

	public void setQueryListener(QueryListener listener) {
		queryListener = listener;
	}

	public void setSearchListener(SearchListener listener) {
		searchListener = listener;
	}

	public void setSettingListener(SettingListener listener) {
		settingListener = listener;
	}

	public void setStateListener(StateListener listener) {
		stateListener = listener;
	}

	public void setModeListener(ModeListener listener) {
		modeListener = listener;
	}

	public void setRequestListener(RequestListener listener) {
		requestListener = listener;
	}

	public void setLoginListener(LoginListener listener) {
		// The login slot is the only one whose interface has two methods, so whatever is passed
		// here must implement both onLogin and onInfo.
		loginListener = listener;
	}

	public void setClipListener(ClipListener listener) {
		clipListener = listener;
	}

	public void setPlayListener(PlayListener listener) {
		playListener = listener;
	}

	public void setMediaListener(MediaListener listener) {
		mediaListener = listener;
	}

	public void setFileListener(FileListener listener) {
		fileListener = listener;
	}

	public void setResetListener(ResetListener listener) {
		// ResetListener has no data parameter, so its implementer receives only the status code.
		resetListener = listener;
	}

	public void setLogListener(LogListener listener) {
		logListener = listener;
	}

	public void setDataListener(DataListener listener) {
		dataListener = listener;
	}

	public void setInfoListener(InfoListener listener) {
		infoListener = listener;
	}

	public void setUpdateListener(UpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * The change slot takes the same AddressData payload as the view slot but is a separate type,
	 * so one object can fill both only by implementing both interfaces.
	 */
	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	public void setConfigListener(ConfigListener listener) {
		configListener = listener;
	}

	public void setReportListener(ReportListener listener) {
		reportListener = listener;
	}

	public void setEventListener(EventListener listener) {
		eventListener = listener;
	}

	public void setItemListener(ItemListener listener) {
		itemListener = listener;
	}

	public void setListListener(ListListener listener) {
		listListener = listener;
	}

	/**
	 * ConnectListener and IdleListener, set here and in the next setter, both take just a status
	 * code.
	 */
	public void setConnectListener(ConnectListener listener) {
		connectListener = listener;
	}

	public void setIdleListener(IdleListener listener) {
		idleListener = listener;
	}

	/**
	 * The session-end and session slots both deliver PlaybackTimelineData, yet they are separate
	 * fields and can be set independently.
	 */
	public void setSessionEndListener(SessionEndListener listener) {
		sessionEndListener = listener;
	}

	public void setSessionListener(SessionListener listener) {
		sessionListener = listener;
	}

	public void setStatusListener(StatusListener listener) {
		statusListener = listener;
	}

	public void setRecordListener(RecordListener listener) {
		recordListener = listener;
	}

	public void setNoticeListener(NoticeListener listener) {
		noticeListener = listener;
	}

	public void setChannelListener(ChannelListener listener) {
		channelListener = listener;
	}

	public void setSyncListener(SyncListener listener) {
		syncListener = listener;
	}

	public void setAckListener(AckListener listener) {
		ackListener = listener;
	}

	public void setPayloadListener(PayloadListener listener) {
		payloadListener = listener;
	}

	//getters
	public CameraListener getCameraListener() {
		// Returns null until setCameraListener has run with a non-null value, so a caller must
		// check the result before invoking onEvent. The other getters behave the same way.
		return cameraListener;
	}

	public PresetListener getPresetListener() {
		return presetListener;
	}

	public TrackInfoListener getTrackInfoListener() {
		return trackInfoListener;
	}

	public TrackListener getTrackListener() {
		return trackListener;
	}

	public AlarmListener getAlarmListener() {
		return alarmListener;
	}

	public GroupListener getGroupListener() {
		return groupListener;
	}

	public ViewListener getViewListener() {
		return viewListener;
	}

	public DetailListener getDetailListener() {
		return detailListener;
	}

	public ReplyListener getReplyListener() {
		return replyListener;
	}

	public EntryListener getEntryListener() {
		return entryListener;
	}

	public QueryListener getQueryListener() {
		return queryListener;
	}

	public SearchListener getSearchListener() {
		return searchListener;
	}

	public SettingListener getSettingListener() {
		return settingListener;
	}

	public StateListener getStateListener() {
		return stateListener;
	}

	public ModeListener getModeListener() {
		return modeListener;
	}

	public RequestListener getRequestListener() {
		return requestListener;
	}
	
	/**
	 * Returns the two-method login listener; a caller holding it may invoke either onLogin or
	 * onInfo.
	 */
	public LoginListener getLoginListener() {
		return loginListener;
	}

	public ClipListener getClipListener() {
		return clipListener;
	}

	public PlayListener getPlayListener() {
		return playListener;
	}

	public MediaListener getMediaListener() {
		return mediaListener;
	}

	public FileListener getFileListener() {
		return fileListener;
	}

	/**
	 * May return null like the rest; when present, its onEvent takes only the status code.
	 */
	public ResetListener getResetListener() {
		return resetListener;
	}

	public LogListener getLogListener() {
		return logListener;
	}

	public DataListener getDataListener() {
		return dataListener;
	}

	public InfoListener getInfoListener() {
		return infoListener;
	}

	public UpdateListener getUpdateListener() {
		return updateListener;
	}

	public ChangeListener getChangeListener() {
		return changeListener;
	}

	public ConfigListener getConfigListener() {
		return configListener;
	}

	public ReportListener getReportListener() {
		return reportListener;
	}

	public EventListener getEventListener() {
		return eventListener;
	}

	public ItemListener getItemListener() {
		return itemListener;
	}

	public ListListener getListListener() {
		return listListener;
	}

	public ConnectListener getConnectListener() {
		return connectListener;
	}

	public IdleListener getIdleListener() {
		return idleListener;
	}

	/**
	 * The session-end and session getters return distinct slots, even though both interfaces
	 * declare the same onEvent signature.
	 */
	public SessionEndListener getSessionEndListener() {
		return sessionEndListener;
	}

	public SessionListener getSessionListener() {
		return sessionListener;
	}

	public StatusListener getStatusListener() {
		return statusListener;
	}

	public RecordListener getRecordListener() {
		return recordListener;
	}

	public NoticeListener getNoticeListener() {
		return noticeListener;
	}

	public ChannelListener getChannelListener() {
		return channelListener;
	}

	public SyncListener getSyncListener() {
		return syncListener;
	}

	public AckListener getAckListener() {
		return ackListener;
	}

	public PayloadListener getPayloadListener() {
		// Like each getter, this only reads the field and never creates a default listener.
		return payloadListener;
	}
		
	/**
	 * Each interface below except LoginListener declares exactly one abstract method, so it can be
	 * implemented with a lambda or method reference. Most pair an int status code with one data
	 * object.
	 */
	public interface CameraListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.VolumeData entity);
	}
	
	public interface PresetListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.MediaConfigurationData entity);
	}
	
	/**
	 * Each slot's entity type is fixed by its interface: MotionDetectionData here and
	 * IpcVaConfigData in TrackListener. The compiler therefore rejects a listener written for the
	 * wrong payload.
	 */
	public interface TrackInfoListener {
		void onEvent(int statusCode, MotionDetectionData entity);
	}
	
	public interface TrackListener {
		void onEvent(int statusCode, IpcVaConfigData entity);
	}
	
	public interface AlarmListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.ValueSettings entity);
	}
	
	public interface GroupListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.EnableFlag entity);
	}
	
	/**
	 * Same shape as ChangeListener; both take AddressData, but Java treats the two interfaces as
	 * unrelated types.
	 */
	public interface ViewListener {
		void onEvent(int statusCode, AddressData entity);
	}
	
	public interface DetailListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.BoolFlag entity);
	}
	
	public interface ReplyListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.LargeTextBlock entity);
	}
	
	public interface EntryListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.LongText entity);
	}
	
	public interface QueryListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.TextConfigData entity);
	}
	
	public interface SearchListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.DeviceIdentityData entity);
	}
	
	public interface SettingListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.AccountData entity);
	}
	
	/**
	 * StateListener gets UserAccountData, while ModeListener next gets ModelUserAccountData; these
	 * are different imported types.
	 */
	public interface StateListener {
		void onEvent(int statusCode, UserAccountData entity);
	}
	
	public interface ModeListener {
		void onEvent(int statusCode, ModelUserAccountData entity);
	}
	
	/**
	 * The only onEvent here with an extra String, placed between the status code and the LabelData
	 * entity.
	 */
	public interface RequestListener {
		void onEvent(int statusCode, String s, LabelData entity);
	}
	
	/**
	 * Having two abstract methods makes this not a functional interface, so it cannot be written
	 * as a lambda. onLogin passes a user name, a status code and a boolean flag; onInfo passes a
	 * user name and a UserPasswordData.
	 */
	public interface LoginListener {
		void onLogin(String username, int statusCode, boolean isLogin);
		void onInfo(String username, com.priveria.shc.data.config.UserPasswordData entity);
	}
	
	public interface ClipListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.SystemInfo entity);
	}
	
	public interface PlayListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.DualFlagData entity);
	}
	
	public interface MediaListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.SettingsBlockB entity);
	}
	
	public interface FileListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.BoolSetting entity);
	}
	
	/**
	 * No entity parameter; like ConnectListener and IdleListener, only the status code is passed.
	 */
	public interface ResetListener {
		void onEvent(int statusCode);
	}
	
	public interface LogListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.CameraSettingsData entity);
	}
	
	public interface DataListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.AudioData entity);
	}
		
	/**
	 * RelayData is imported at the top rather than written fully qualified; both forms name the
	 * same class.
	 */
	public interface InfoListener {
		void onEvent(int statusCode, RelayData entity);
	}
	
	/**
	 * Identical signature to ViewListener, but kept as its own type with its own slot.
	 */
	public interface ChangeListener {
		void onEvent(int statusCode, AddressData entity);
	}
	
	public interface UpdateListener {
		void onEvent(int statusCode, EnableData entity);
	}
	
	public interface ConfigListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.NetworkConfigurationData entity);
	}
	
	public interface ReportListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.SystemInfoData entity);
	}
	
	public interface EventListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.NetworkDot11StatusData entity);
	}
	
	public interface ItemListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.DeviceName entity);
	}
	
	public interface ListListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.VideoFormatData entity);
	}
	
	/**
	 * Status code only, the same shape as IdleListener and ResetListener.
	 */
	public interface ConnectListener {
		void onEvent(int statusCode);
	}
	
	public interface IdleListener {
		void onEvent(int statusCode);
	}
	
	/**
	 * Shares the PlaybackTimelineData payload with SessionListener; the two differ only by type.
	 */
	public interface SessionEndListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.PlaybackTimelineData entity);
	}
	
	public interface SessionListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.PlaybackTimelineData entity);
	}
	
	public interface StatusListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.BooleanList entity);
	}
	
	public interface RecordListener {
		void onEvent(int statusCode, ScheduleData entity);
	}
	
	public interface NoticeListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.StringListData entity);
	}
	
	public interface ChannelListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.ToggleSetting entity);
	}
	
	/**
	 * The entity is a ProfileConfigManager object, passed like any other data argument.
	 */
	public interface SyncListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.ProfileConfigManager entity);
	}
	
	public interface AckListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.FlagBlockData entity);
	}
	
	/**
	 * Like the others, this interface is nested and implicitly static, so outside code names it as
	 * XmppListenerHub.PayloadListener.
	 */
	public interface PayloadListener {
		void onEvent(int statusCode, com.priveria.shc.data.config.LocationInfo entity);
	}	
}
