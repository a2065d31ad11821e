/*
 * Keeps a per-session cache of buddy presence for the signed-in account, keyed by JID, and lets
 * callers add, remove, rename and list buddies through the CallManager singleton. Presence events
 * arrive through the inner IPresenceListener registered with LoginManager in the constructor. That
 * listener updates rosterMap on the calling thread, then packs the event into a Bundle and posts
 * it to a main-looper Handler. The Handler forwards it to the single RosterListener set by
 * setPresenceListener. Roster-wide reads and clears share a lock on Object.class, and firmware
 * versions and model names are kept in side maps beside the roster.
 */
package com.priveria.shc.common.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixbelix.smartcam.CallManager;
import com.ixbelix.smartcam.IPresenceListener;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PresenceManager {



    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String TAG = "e";
    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile PresenceManager instance = null;
    private CallManager callManager;
    private LoginManager loginManager;
    /**
     * Single UI-side receiver of forwarded presence events; the Handler logs and drops events
     * while this is null.
     */
    private RosterListener listener = null;

    //ID, RosterInfo
    private ConcurrentHashMap<String, RosterInfo> rosterMap = null;

    /**
     * Fallback model names keyed by the lowercased id exactly as passed to setModelName, with no
     * bare-JID reduction.
     */
    private HashMap<String, String> modelNames = new HashMap<String, String>();	// jid, model name

    /**
     * Keyed by lowercased bare JID, so "Cam/a" and "cam/b" share one entry.
     */
    private HashMap<String, String> firmwareVersions = new HashMap<String, String>(); // bare jid, firmware version

    /**
     * Adds a first-roster signal to IPresenceListener; it fires once the first presence arrives
     * after the roster was empty.
     */
    public interface RosterListener extends IPresenceListener{
        void onPresenceFirstReceived(String jid);
    }

    /**
     * Private so instances come only from getInstance; registering presenceListener here means
     * presence events flow into this cache from first use.
     */
    private PresenceManager() {
        callManager 		= CallManager.getSingleton();
        loginManager 		= LoginManager.getInstance();
        loginManager.setPresenceListener(presenceListener);
        rosterMap = new ConcurrentHashMap<String, RosterInfo>();
    }

    public static PresenceManager getInstance() {
        if (null == instance) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (PresenceManager.class)
            {
                if (null == instance) {
                    instance = new PresenceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 현재 로그인 세션의 presence priority 설정
     * */
    public boolean setPriority(int priority){

        // Without a live login there is no session to apply priority to, so the call is skipped
        // and reports false.
        if(loginManager.isLoggedIn()){
            AppLog.debug2(TAG, "setPriority  priority= "+priority);
            try{
                return callManager.setPriority(priority);
            }
            catch(Exception e){
                AppLog.logException(TAG, e);
                return false;
            }
        }else{
            AppLog.debug2(TAG, "setPriority fail = connection close");
        }
        return false;
    }

    /**
     * 상대방아이디 친구추가 요청
     *
     * @param jid
     *            추가할 상대방 아이디
     *
     * @return 성공시 true, 실패시 false
     */
    public boolean addBuddy(String jid){
        if(loginManager.isLoggedIn()){
            try{
                // Presence priority is raised to 50 before each add request, and the add still
                // goes ahead if that call fails.
                setPriority(50);
                AppLog.debug2(TAG, "addBuddy jid = "+jid);
                return callManager.addBuddy(jid);
            }
            catch(Exception e){
                AppLog.logException(TAG, e);
                return false;
            }
        }else{
            AppLog.debug2(TAG, "addBuddy fail = connection close");
            return false;
        }
    }

    /**
     * 상대방아이디 친구제거
     *
     * @param jid
     *            삭제할 상대방 아이디
     *
     * @return 성공시 true, 실패시 false
     */
    public boolean removeBuddy(String jid){
        // An empty or null id fails at once, before the login check.
        if(AppUtils.isEmpty2(jid)){
            AppLog.debug2(TAG, "removeBuddy jid is null@@ fail!!");
            return false;
        }


        if(loginManager.isLoggedIn()){
            AppLog.debug2(TAG, "removeBuddy jid = "+jid);
            try{
                return callManager.removeBuddy(jid);
            }
            catch(Exception e){
                AppLog.logException(TAG, e);
                return false;
            }
        }else{
            AppLog.debug2(TAG, "removeBuddy fail = connection close");
            return false;
        }
    }

    /**
     * 친구 닉네임 변경
     * @param jid 닉네임 변경된 상대의 아이디
     * @param nickName 변경할 닉네임
     * @return 성공시 true, 실패시 false
     */
    public boolean changeNickName(String jid, String nickName){
        if(loginManager.isLoggedIn()){
            AppLog.debug2(TAG, "changeNickName jid = "+jid+", nickName = "+nickName);
            try{
                return callManager.updateBuddy(jid, nickName);
            }
            catch(Exception e){
                AppLog.logException(TAG, e);
                return false;
            }
        }else{
            AppLog.debug2(TAG, "changeNickName fail = connection close");
            return false;
        }
    }

    /**
     * 내등록자 리스트 즉, 내 buddy 리스트 업데이트
     */
    public boolean refreshRosters(){
        if(loginManager.isLoggedIn()){
            AppLog.debug2(TAG, "======= refreshRosters =======");
            try{
                // Clears the local cache before requesting a fresh roster, so entries come back
                // only as new OnPresenceStatus events arrive, and the first of those is flagged
                // isFirst.
                clearRoster();
                return callManager.refreshRosters();
            }
            catch(Exception e){
                AppLog.logException(TAG, e);
                return false;
            }
        }else{
            AppLog.debug2(TAG, "refreshRosters fail = connection close");
            return false;
        }
    }

    /**
     * 등록자 현재 상태 정보를 갖는 rosterMap을 Clear시킨다.
     */
    public void clearRoster(){
        // Object.class serves as the class-wide roster lock, also taken by getFullJid and
        // buildSortedRoster, so a clear cannot interleave with those scans.
        synchronized (Object.class) {
            try{
                if(rosterMap != null){
                    rosterMap.clear();
                }
            }
            catch(Exception e){
                AppLog.logException(TAG, e);
            }
        }
    }

    /**
     * 등록자 List에 등록되었는지를 확인한다
     */
    public boolean isBuddyExist(String jid){
        // Expands a short id to a full JID, then reduces it back to a bare JID for the lookup; for
        // example "Cam1" becomes the lowercased "cam1@" + service domain.
        try{
            return isRosterEntry(getFullJid(jid));
        }
        catch(Exception e){
            AppLog.logException(TAG, e);
            return false;
        }
    }

    /**
     * full JID로부터 bare JID를 구한다. 만약에 full JID가 아닌 경우에는 bare JID만 리턴한다.
     *
     * @return bare JID
     */
    public String getBareJid(String jid)
    {
        AppLog.debug2(TAG, "getBareJid jid = "+jid);
        if(AppUtils.isEmpty2(jid)){
            return null;
        }

        // Lowercased first so the value is still normalised if the split below throws.
        String bareJid = jid.toLowerCase();

        try{
            // Keeps only the text before the first "/", for example "Cam1@host/mobile" gives
            // "cam1@host"; input with no "/" comes back whole, lowercased.
            bareJid = jid.toLowerCase().split("\\/")[0];
        }
        catch(Exception e){
            AppLog.logException(TAG, e);
        }
        return bareJid;
    }

    public boolean isRosterEntry(String _id){
        String jid = getBareJid(_id);
        AppLog.debug2(TAG, "isExistJid jid = "+_id+", bareJid = "+jid);
        try{
            boolean isExist = false;

            // Looks up by bare JID, so it finds only entries whose key was stored in that form.
            if(rosterMap.get(jid) != null){
                isExist = true;
            }
            AppLog.debug2(TAG, "isExistJid isExist= "+isExist);

            return isExist;
        }
        catch(Exception e){
            AppLog.debug2(TAG, "isExistJid isExist= "+false);
            AppLog.logException(TAG, e);
            return false;
        }
    }

    /**
     * 등록자 정보 업데이트시 이벤트 전달을 위한 리스너 등록
     * @param listener
     */
    public void setPresenceListener(RosterListener listener){
        this.listener = listener;
    }

    /**
     * 등록자 리스트 가져오기
     * @return
     */
    public synchronized ArrayList<RosterInfo> getRoster(){
        try{
            return buildSortedRoster();
        }
        catch(Exception e){
            AppLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * JID의 username 부분을 알아낸다.
     *
     * @return username
     */
    public String getUsername(String jid)
    {
        if(AppUtils.isEmpty2(jid)){
            return null;
        }
        try{
            // Returns the text before the first "@", or the whole string when there is no "@"; an
            // input of just "@" yields an empty array and so null via the catch.
            return jid.split("@")[0];
        }
        catch(Exception e){
            AppLog.logException(TAG, e);
            return null;
        }
    }

    public synchronized String getFullJid(String id) { // 클라이언트에서는 short id 사용됨 full id로 변환해서 리턴
        if(AppUtils.isEmpty2(id)){
            return null;
        }
        // Builds the default full JID by lowercasing the short id and appending the fixed service
        // domain; this is returned when no roster key matches.
        String servId = id.toLowerCase()+"@xmpp.camservice.example";

        try{
            synchronized (Object.class) {
                String tId;
                Set<String> it = rosterMap.keySet();
                // Scans every key because roster keys may carry a resource, so a match is found by
                // comparing each key's bare form with servId.
                for (Iterator ite = it.iterator(); ite.hasNext(); ) {
                    tId = (String) ite.next();
                    if (servId.equals(getBareJid(tId))) {
                        // Returns the JID held in the stored RosterInfo, which can differ in case
                        // or resource from the constructed servId.
                        return rosterMap.get(tId).getJid();
                    }
                }
            }
        }
        catch (Exception ex){
            AppLog.logException(TAG, ex);
        }
        return servId;
    }

    // 카메라 모델명 저장용
    public void setModelName(String _id, String modelName){
        AppLog.debug2(TAG, "setSystemCameraModelName  jid = "+_id+"  , modelName = "+modelName);
        // A null id or model name is ignored without any log beyond the debug line.
        if((_id != null) && (modelName != null)) {
            String key = _id.toLowerCase();
            if(modelNames == null) {
                modelNames = new HashMap<String, String>();
            }
            modelNames.put(key, modelName);
        }
    }

    /**
     * 카메라 펌웨어 버전
     *
     * */
    public String getFirmwareVersion(String jid) {
        AppLog.debug2(TAG, "getFirmwareVersion  jid = " + jid);
        if (AppUtils.isEmpty2(jid)) {
            // "0" is the sentinel for an unknown version, returned for an empty id, a missing map,
            // or an id never set.
            return "0";
        }
        String res = "0";
        // getBareJid already lowercases; a second lowercase keeps the key in the same form
        // setFirmwareVersion uses.
        String key = getBareJid(jid).toLowerCase();
        if (firmwareVersions == null) {
            firmwareVersions = new HashMap<String, String>();
            return res;
        }

        res = firmwareVersions.get(key);
        if (res == null) {
            res = "0";
        }
        return res;
    }

    public void setFirmwareVersion(String id, String version){
        AppLog.debug2(TAG, "setFirmwareVersion  jid = " + id + "  , firmwareVersion = " + version);
        // Empty ids or versions are dropped, so a stored version can be overwritten only by
        // another non-empty value.
        if((AppUtils.isEmpty2(id)) || (AppUtils.isEmpty2(version))) {
            return;
        }
        String key = getBareJid(id).toLowerCase();
        if(firmwareVersions == null) {
            firmwareVersions = new HashMap<String, String>();
        }
        firmwareVersions.put(key, version);
    }

    /**
     * 이름 얻어오기
     * @param _id
     * @return
     */
    public String getModelName2(String _id){
        AppLog.debug2(TAG, "getModelName() jid = "+_id);
        if(AppUtils.isEmpty2(_id)){
            return "";
        }
        String key = _id.toLowerCase();
        String resultModelName = "";
        // The live roster entry takes precedence; the modelNames map is consulted only when the
        // roster has no entry or its name is empty.
        RosterInfo rosterInfo = getRosterInfo(_id);

        if(rosterInfo != null){
            resultModelName = rosterInfo.getModelName();
            AppLog.debug2(TAG, "rosterInfo != null  resultModelName = "+resultModelName);
        }

        if(AppUtils.isEmpty2(resultModelName) && modelNames != null) {
            // Looked up by the lowercased raw id, not its bare form, so the id must match the one
            // given to setModelName; this can return null when neither source knows the name.
            resultModelName = modelNames.get(key);
            AppLog.debug2(TAG, "Tools.isStringNullCheck(resultModelName)  resultModelName = "+resultModelName);
        }

        return resultModelName;
    }

    /**
     * 등록자 정보로부터 1건의 RosterInfo 객체를 가져온다.
     *
     * @return 성공적으로 정보를 가져왔을 경우에는 해당 정보가 있는 RosterInfo 객체를 반환하고,
     * 그렇지 않은 경우에는 null을 반환한다.
     */
    public synchronized RosterInfo getRosterInfo(String id)
    {
        // Reduced to bare JID and lowercased, so any resource or case in id is ignored for the
        // lookup.
        String jid = getBareJid(id);

        try{
            if(!AppUtils.isEmpty2(jid) && rosterMap != null) {
                return rosterMap.get(jid);
            }
        }
        catch(Exception e){
            AppLog.logException(TAG, e);
        }

        return null;
    }

    /**
     * 등록자가 online 상태인지 확인한다 (등록되어 있고 available 일 때 true)
     */
    public boolean isOnline(String id) {
        RosterInfo info = getRosterInfo(id);
        // Unknown buddies count as offline.
        return info != null && info.isAvailable();
    }

    /**
     *  online 여부에 따라 등록자 리스트 저장함.
     *  (Online buddy 리스트와 Offline buddy 리스트를 별도로 만들어서 합친다.)
     * @return
     */
    private ArrayList<RosterInfo> buildSortedRoster()
    {

        // Partitions entries by isAvailable, sorts each half with rosterComparator, then
        // concatenates, so with nicknames "b" online, "a" offline and "a2" online the result is
        // a2, b, a.
        synchronized (Object.class) {
            ArrayList<RosterInfo> onlineBuddies = new ArrayList<RosterInfo>();
            ArrayList<RosterInfo> offlineBuddies = new ArrayList<RosterInfo>();
            ArrayList<RosterInfo> sortedRoster = new ArrayList<RosterInfo>();
            String key;
            RosterInfo data_item;
            for (Iterator it = rosterMap.keySet().iterator(); it.hasNext(); ) {
                key = (String) it.next();
                data_item = rosterMap.get(key);
                if (data_item.isAvailable()) {
                    onlineBuddies.add(data_item);
                } else {
                    offlineBuddies.add(data_item);
                }
            }
            Collections.sort(onlineBuddies, rosterComparator);
            Collections.sort(offlineBuddies, rosterComparator);
            sortedRoster.addAll(onlineBuddies);
            sortedRoster.addAll(offlineBuddies);
            return sortedRoster;
        }
    }



    /**
     * Bound to the main looper so every RosterListener callback runs on the UI thread, whichever
     * thread delivered the presence event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = null;
            switch (msg.what) {
                // 2001 is a buddy-removal event; the map was already updated in OnRemoveBuddyState
                // before this runs.
                case 2001:
                    if (PresenceManager.this.listener != null) {
                        data = msg.getData();

                        String jid = data.getString("jid");
                        String subscription = data.getString("subscription");

                        PresenceManager.this.listener.OnRemoveBuddyState(jid, subscription);
                    } else {
                        AppLog.debug2(TAG, "HANDLER_REMOVE_BUDDY_LISTENER NOT Registered");
                    }
                    break;
                case 2002:
                    if (PresenceManager.this.listener != null) {
                        data = msg.getData();

                        String jid = data.getString("jid");

                        PresenceManager.this.listener.OnRecvSubscriptionRequest(jid);
                    } else {
                        AppLog.debug2(TAG, "HANDLER_RECEIVE_SUBSCRIPTION_REQUEST_LISTENER NOT Registered");
                    }
                    break;
                case 2003:
                    if (PresenceManager.this.listener != null) {
                        data = msg.getData();

                        String jid = data.getString("jid");
                        String resources = data.getString("resources");
                        String nickName = data.getString("nickName");
                        String subScriptionState = data.getString("subScriptionState");
                        // Missing flags default to false, matching what the senders put for absent
                        // values.
                        boolean available = data.getBoolean("available", false);
                        int priority = data.getInt("priority");
                        boolean in = data.getBoolean("status", false);
                        boolean isFirst = data.getBoolean("isFirst", false);

                        // 첫번째 로스터 도착시 로스터 완성되었다고 알림
                        if(isFirst){
                            PresenceManager.this.listener.onPresenceFirstReceived(jid);
                        }

                        PresenceManager.this.listener.OnPresenceStatus(jid, resources, nickName, subScriptionState, available, priority, in);
                    } else {
                        AppLog.debug2(TAG, "HANDLER_PRESENCE_STATUS_LISTENER NOT Registered");
                    }
                    break;
                case 2004:
                    if (PresenceManager.this.listener != null) {
                        data = msg.getData();

                        String jid = data.getString("jid");
                        String subscription = data.getString("subscription");
                        PresenceManager.this.listener.OnAddBuddyState(jid, subscription);
                    } else {
                        AppLog.debug2(TAG, "HANDLER_ADD_BUDDY_STATE_LISTENER NOT Registered");
                    }
                    break;
            }
        }
    };

    /**
     * Orders by trimmed nickname with String.compareTo, which is case-sensitive, so "Zed" sorts
     * before "amy"; a null nickname would throw and make getRoster return null.
     */
    private Comparator<RosterInfo> rosterComparator = new Comparator<RosterInfo>() {
        public int compare(RosterInfo sam1, RosterInfo sam2) {
            return sam1.getNickName().trim().compareTo(sam2.getNickName().trim());
        }
    };

    private IPresenceListener presenceListener = new IPresenceListener() {

        /**
         * 등록자를 지울 때 발생한다.
         *
         * @param jid
         *
         * @param subscription
         *            "remove" 상태가 전달된다.
         */
        @Override
        public void OnRemoveBuddyState(String jid, String subscription) {
            AppLog.debug2(TAG, Thread.currentThread().getName() + " OnRemoveBuddyState jid = "+jid+", subscription : "+subscription);
            // Only the "remove" state drops the entry, keyed by lowercased bare JID; other states
            // are forwarded unchanged.
            if (subscription.equals("remove"))
            {
                String bareJid = getBareJid(jid);
                rosterMap.remove(bareJid);
            }

            Bundle data = new Bundle();

            data.putString("jid", jid);
            data.putString("subscription", subscription);

            Message msg = new Message();

            msg.setData(data);
            msg.what = 2001;

            // Cache change happens synchronously on the delivering thread; only the listener
            // notification is deferred to the main thread.
            handler.sendMessage(msg);
        }

        /**
         * 새로운 구독 요청이 있을 때 발생한다.
         *
         * @param jid
         */
        @Override
        public void OnRecvSubscriptionRequest(String jid) {
            AppLog.debug2(TAG, Thread.currentThread().getName() + " OnRecvSubscriptionRequest jid = "+jid);

            try {
                // Every incoming subscription request is approved before the listener is told, and
                // a failed approval still notifies the listener.
                callManager.approveSubscriber(jid);
            } catch(Exception e){
                AppLog.logException(TAG, e);
            }

            Bundle data = new Bundle();

            data.putString("jid", jid);

            Message msg = new Message();

            msg.setData(data);
            msg.what = 2002;

            handler.sendMessage(msg);
        }

        /**
         * 등록자들의 온라인/오프라인 상태, 메세지 등이 업데이트 될 때 발생한다.
         *
         * @param jid
         * @param resources
         * @param subScriptionState
         * @param available
         * @param priority
         * @param nickName
         * @param in
         */
        @Override
        public void OnPresenceStatus(String jid, String resources, String nickName, String subScriptionState, boolean available, int priority, boolean in) {
            AppLog.debug2(TAG, "OnPresenceStatus jid = "+jid+", resources = "+resources+", nickName = "+nickName+", subscriptionState : "+subScriptionState+", available = "+available+", priority = "+priority+", status = "+in);

            // Captured before any filtering or mutation, so it is true when the cache was empty as
            // this event arrived, even if the event is then ignored below.
            boolean isFirst = rosterMap.isEmpty();

            // Presence from the "rostersvcclient" resource is logged and dropped without caching
            // or notifying.
            if(resources != null && resources.equalsIgnoreCase("rostersvcclient")){
                AppLog.warn2(TAG, "[OnPresenceStatus] resource: rostersvcclient");
                return;
            }

            // Substring match against the logged-in bare JID skips the account's own presence,
            // including from its other resources.
            if(jid != null && jid.contains(loginManager.getBareJid())){
                AppLog.debug2(TAG, "current ID Jid return");
                return;
            }

            /* buddy_id null check, if null remove all roster */
            if(AppUtils.isEmpty2(jid)){
                AppLog.debug2(TAG, "jid is null!!!");
                if(rosterMap != null){
                    rosterMap.clear();
                }
            }
            else if(!AppUtils.isEmpty2(subScriptionState) && subScriptionState.equals("none")){
                if(rosterMap != null){
                    rosterMap.remove(jid);
                }
            }
            else{
                RosterInfo data = new RosterInfo(jid, resources, nickName, available);
                rosterMap.put(jid, data);
            }

            Bundle data = new Bundle();

            data.putString("jid", jid);
            data.putString("resources", resources);
            data.putString("nickName", nickName);
            data.putString("subScriptionState", subScriptionState);
            data.putBoolean("available", available);
            data.putInt("priority", priority);
            data.putBoolean("status", in);
            data.putBoolean("isFirst", isFirst);

            Message msg = new Message();

            msg.setData(data);
            msg.what = 2003;

            handler.sendMessage(msg);
        }

        /**
         * 자신이 등록한 아이디의 승인을 받았을 때 발생한다.
         *
         * @param jid
         */
        @Override
        public void OnAddBuddyState(String jid, String subscription) {
            AppLog.debug2(TAG, Thread.currentThread().getName() + " OnAddBuddyState jid = "+jid+", subscription : "+subscription);
            Bundle data = new Bundle();

            data.putString("jid", jid);
            data.putString("subscription", subscription);

            Message msg = new Message();

            msg.setData(data);
            msg.what = 2004;

            handler.sendMessage(msg);
        }
    };
}
