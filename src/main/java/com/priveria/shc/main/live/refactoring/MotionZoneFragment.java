/*
 * Shows up to three motion-detection zones over a camera image and reads and writes them on the
 * camera. setCameraInfo must come first, because it creates the DataHolder that every request
 * fills. refreshMotionZoneArea sends GET requests for the VA configuration and video source; on
 * success it applies flip and mirror from the relay data and reports onZoneLoaded. setZonePosition
 * then sizes the view and posts applyMotionZonePosition, which copies the stored rects into the
 * view and turns on touch editing. requestSettingsWithVa and requestSettingsWithoutVa fetch again
 * and, on success, write the view's zones into the configuration and send a SET.
 */
package com.priveria.shc.main.live.refactoring;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priveria.shc.R;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;
import com.priveria.shc.xmpp.ipc.IpcManager2;

import java.util.ArrayList;

public class MotionZoneFragment extends Fragment implements View.OnClickListener {

    private static final String logTag = "o";

    /**
     * TIME_OUT is reported from every onTimeout callback and UNKNOWN from every onError callback.
     */
    public enum ErrorType {
        TIME_OUT,
        UNKNOWN
    }

    /**
     * Implemented by the hosting Activity; onAttach stores it, and the zone view receives the same
     * instance.
     */
    public interface MotionZoneListener {
        void onZoneLoaded();
        void onResetRequested();
        void onSkipped();
        void onZoneSaved();
        void onDismissed();
        void onSetFailed();
        void setErrorHandler(ErrorType errorType);
    }

    private MotionZoneListener listener = null;
    /**
     * Replaced by setCameraInfo. It holds the latest VA configuration and relay data from GET
     * replies and is also the payload of the SET request.
     */
    private DataHolder motionZoneData = null;
    private String cameraId = null;
    private String sessionId = null;

    private MotionZoneView motionZoneView = null;
    private LinearLayout boxLayout = null;
    private Button cancelButton = null;
    private Button resetButton = null;
    private Button okButton = null;

    /**
     * Touches reach the zone view only while both flags are true. positionLoaded becomes true
     * after applyMotionZonePosition and is not reset anywhere in this class.
     */
    private boolean editable = true;
    private boolean positionLoaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the Activity.
            listener = (MotionZoneListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MotionZoneListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.motionzone, container, false);
        motionZoneView = (MotionZoneView)rootView.findViewById(R.id.MotionZoneView);
        // The zone view is wired to the host listener before any zones are loaded.
        motionZoneView.setListener(listener);
        boxLayout = (LinearLayout)rootView.findViewById(R.id.BoxLinearLayout);
        cancelButton = (Button)rootView.findViewById(R.id.CancelButton);
        resetButton = (Button)rootView.findViewById(R.id.ResetButton);
        okButton = (Button)rootView.findViewById(R.id.OkButton);

        cancelButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // The box starts hidden until showZone is called; showZone and hideZone need the view
        // created here, since boxLayout is null before that.
        hideZone();
        return rootView;
    }

    /***************************************************
     * Event Listeners
     ***************************************************/

    @Override
    public void onClick(View v) {
        // Cancel clears the view and dismisses; reset only clears the view locally; OK reports
        // onSkipped. None of the buttons sends anything to the camera.
        if (v.equals(cancelButton)) {
            clearZone();
            listener.onDismissed();
        } else if (v.equals(resetButton)) {
            clearZone();
        } else if (v.equals(okButton)) {
            listener.onSkipped();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void forwardTouchEvent(MotionEvent ev) {
        // Touches before positions are applied are dropped, so edits cannot start on an unplaced
        // view.
        if (editable && positionLoaded) {
            motionZoneView.setEvent(ev);
        }
    }

    public void setCameraInfo(String id, String sessionId) {
        // A new holder discards any configuration fetched for a previous camera.
        motionZoneData = new DataHolder();
        this.cameraId = id;
        this.sessionId = sessionId;
    }

    /***************************************************
     * Functions
     ***************************************************/


    public void clearZone() {
        // Changes only the on-screen zones; the camera keeps its configuration until a save is
        // sent.
        motionZoneView.reset();
    }


    public void refreshMotionZoneArea() {
        requestMotionZoneArea();
    }

    /**
     * With the flag set, the VA configuration is requested before the video source. Without it,
     * the save that follows onSuccess uses whatever configuration an earlier request stored; if
     * none was stored, the save logs and returns without telling the listener.
     */
    private void requestSettings(final boolean isWithVaConfiguration) {
        ArrayList<ConnectionConfig> connectionConfigList = new ArrayList<>();
        if (isWithVaConfiguration) {
            connectionConfigList.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_VA_CONFIGURATION));
        }
        connectionConfigList.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_VIDEO_SOURCE));
        IpcManager2.getInstance().send(cameraId, sessionId, connectionConfigList, null, new AcceptAllListener() {
            @Override
            public void onError(int errorCode) {
                listener.setErrorHandler(ErrorType.UNKNOWN);
            }

            @Override
            public void onTimeout() {
                listener.setErrorHandler(ErrorType.TIME_OUT);
            }

            @Override
            public void onSuccess() {
                AppLog.debug2(logTag, "motionZone setSuccess");
                saveMotionZoneArea();
            }

            @Override
            public boolean onResult(IpcVaConfigData data) {
                AppLog.debug2(logTag, "motionZone onReceiveGetCmdVa6xxx");
                motionZoneData.setIpcVaConfig(data);
                // When the fetched configuration has its data type disabled, the host gets
                // onSetFailed and this result returns false.
                if(!data.isDataTypeEnabled()) {
                    listener.onSetFailed();
                    return false;
                }
                return true;
            }

            @Override
            public boolean onResult(RelayData data) {
                AppLog.debug2(logTag, "motionZone onReceiveGetCmdVideo");
                motionZoneData.setRelayData(data);
                return true;
            }
        });
    }

    private void requestMotionZoneArea() {
        AppLog.debug2(logTag, "motionZone [getAsyncMotionZoneArea]");
        ArrayList<ConnectionConfig> connectionConfigList = new ArrayList<>();
        connectionConfigList.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_VA_CONFIGURATION));
        connectionConfigList.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_VIDEO_SOURCE));
        // Sent through IpcManager, while requestSettings uses IpcManager2.
        IpcManager.getInstance().send(cameraId, sessionId, connectionConfigList, null, new AcceptAllListener() {
            @Override
            public void onError(int errorCode) {
                AppLog.error2(logTag, "motionZone [error]");
                listener.setErrorHandler(ErrorType.UNKNOWN);
            }

            @Override
            public void onTimeout() {
                AppLog.debug2(logTag, "motionZone [onTimeout]");
                listener.setErrorHandler(ErrorType.TIME_OUT);
            }

            @Override
            public void onSuccess() {
                AppLog.debug2(logTag, "motionZone [onSuccess]");
                // Flip and mirror are applied before onZoneLoaded, so the host sees an already
                // oriented view.
                applyFlipStatus();
                listener.onZoneLoaded();
            }

            @Override
            public boolean onResult(IpcVaConfigData data) {
                AppLog.debug2(logTag, "motionZone [onReceiveGetCmdVa6xxx]");
                motionZoneData.setIpcVaConfig(data);
                return true;
            }

            @Override
            public boolean onResult(RelayData data) {
                AppLog.debug2(logTag, "motionZone [onReceiveGetCmdVideo]");
                motionZoneData.setRelayData(data);
                return true;
            }
        });
    }

    public void requestSettingsWithVa() {
        requestSettings(true);
    }

    public void requestSettingsWithoutVa() {
        requestSettings(false);
    }

    /**
     * set motion zone area.
     */
    private void saveMotionZoneArea() {
        // Example: with two zones drawn, object mode is on; slots 0 and 1 get flag 4 and the
        // view's rects; slot 2 gets flag 0 and an empty rect. With zero zones, object mode is off
        // and all three slots are cleared.
        int size = motionZoneView.getMotionZoneCount();
        IpcVaConfigData data = motionZoneData.getIpcVaConfig();
        if(data == null) {
            AppLog.error2(logTag, "[setMotionZoneArea] IPCData is Null");
            return ;
        }

        data.setObjectMode(size > 0);

        // Every one of the three slots is written, so rects from the fetched configuration that
        // are no longer drawn are overwritten.
        for (int index = 0; index < 3; index++) {
            Rect rect = new Rect(0, 0, 0, 0);
            boolean bUse = (size > index);

            data.setZoneFlag(index, bUse ? 4 : 0);
            if (bUse) {
                rect = motionZoneView.getPosition(index);
                AppLog.info2(logTag, "[setMotionZoneArea] setRect : " + rect);
            }

            data.setZoneRect(index, rect);
        }
        ArrayList<ConnectionConfig> connectionConfigList = new ArrayList<>();
        connectionConfigList.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION));
        // The whole holder is sent with the edited configuration; only success reports
        // onZoneSaved.
        IpcManager.getInstance().send(cameraId, sessionId, connectionConfigList, motionZoneData, new AcceptAllListener() {
            @Override
            public void onError(int errorCode) {
                listener.setErrorHandler(ErrorType.UNKNOWN);
            }

            @Override
            public void onTimeout() {
                listener.setErrorHandler(ErrorType.TIME_OUT);
            }

            @Override
            public void onSuccess() {
                listener.onZoneSaved();
            }
        });
    }

    public void showZone() {
        boxLayout.setVisibility(View.VISIBLE);
    }

    public void hideZone() {
        boxLayout.setVisibility(View.GONE);
    }

    public void setZonePosition(int width, int height) {
        // The image size is set first; the post queues the position step on the view's message
        // queue, so the rects are applied after that change is handled.
        motionZoneView.setImageSize(width, height);
        motionZoneView.post(new Runnable() {
            @Override
            public void run() {
                applyMotionZonePosition();
            }
        });
    }

    private void applyMotionZonePosition() {
        IpcVaConfigData data = motionZoneData.getIpcVaConfig();
        if(data == null) {
            AppLog.error2(logTag, "[setPosition] IPCData is null");
            return ;
        }

        // Null or empty rects are skipped, so unused slots draw no zone. positionLoaded is set
        // even if no slot had a rect, but an early return on missing data leaves it unchanged.
        for (int index = 0; index < 3; index++) {
            Rect rect = data.getZoneRect(index);
            AppLog.info2(logTag, "[setPosition] getArea : " + rect);
            if (rect == null || rect.isEmpty()) {
                continue;
            }

            motionZoneView.setPosition(index, rect);
        }
        positionLoaded = true;
    }

    public void setMotionZoneEnabled(boolean enabled) {
        // Changes only the stored configuration and sends nothing; it does nothing when no
        // configuration has been fetched.
        IpcVaConfigData data = motionZoneData.getIpcVaConfig();
        if(data != null) {
            data.setDataTypeEnabled(enabled);
        }
    }

    private void applyFlipStatus() {
        RelayData relayData = motionZoneData.getRelayData();
        if (relayData != null) {
            // Relay one drives flip and relay two drives mirror; when no relay data has arrived,
            // the view keeps its current orientation.
            boolean flipMode = relayData.isRelayOneEnabled();
            boolean mirrorMode = relayData.isRelayTwoEnabled();
            AppLog.debug2(logTag, "[setFlipStatus] FlipMode = " + flipMode + ", MirrorMode = " + mirrorMode);
            motionZoneView.setFlipStatus(flipMode, mirrorMode);
        }
    }
}
