/*
 * Handles the reply to a schedule and camera-time query for MediaLive and decides whether live
 * video may continue. The two onResult overloads save the schedule and system info into
 * cameraSession, and onSuccess reads the schedule back. If the camera state is OUT_OF_SIGHT,
 * onSuccess disables the schedule and sends a privacy-mode set command before evaluating;
 * otherwise it evaluates at once. applyPrivacyMode compares the schedule with the camera's clock
 * and firmware version, then either stops the player and shows a dialog or calls
 * afterCheckSchedule. Every timeout or error, on either request, also goes to afterCheckSchedule.
 */
package com.priveria.shc.main.live;

import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This listens for the schedule and camera-time query. The onResult methods store the results in
 * the session, and onSuccess then decides how live view proceeds.
 */
class PrivacyModeCallback extends AcceptAllListener {

    /**
     * The live screen whose session, ids, player and dialogs every callback here reads or drives.
     */
    final MediaLive mediaLive;

    PrivacyModeCallback(MediaLive mediaLive) {
        this.mediaLive = mediaLive;
    }

    @Override
    public void onSuccess() {
        // 홈캠이 커맨드를 수신한 경우
        AppLog.debug2(MediaLive.TAG, "[requestGetPrivacyModeAndTimeZone] onSuccess");

        // 프라이버시 모드 체크
        CameraOffScheduleData schedule = mediaLive.cameraSession.getGroupInfo();

        CameraOffScheduleData.CameraState privacyModeForCalendar = schedule.getCameraState();
        ArrayList<ConnectionConfig> commands = new ArrayList<>();

        // OUT_OF_SIGHT first pushes a privacy-mode setting to the camera, and the status is
        // evaluated only once that command reports success.
        if (privacyModeForCalendar == CameraOffScheduleData.CameraState.OUT_OF_SIGHT) {
            schedule.setEnabled(false);

            // 프라이버시 모드 설정을 카메라로 전달
            commands.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
            // A separate listener handles the second command's outcome apart from the first query.
            // When its reply arrives it re-reads the schedule from the session instead of reusing
            // the outer local.
            IpcManager.getInstance().send(mediaLive.deviceId, mediaLive.cameraId, commands, mediaLive.cameraSession, new AcceptAllListener() {
                @Override
                public void onSuccess() {
                    // 홈캠이 커맨드를 수신한 경우
                    AppLog.debug2(MediaLive.TAG, "[requestGetPrivacyModeAndTimeZone] onSuccess");

                    CameraOffScheduleData schedule = mediaLive.cameraSession.getGroupInfo();
                    applyPrivacyMode(schedule);
                }

                @Override
                public void onTimeout() {
                    AppLog.debug2(MediaLive.TAG, "[requestGetPrivacyModeAndTimeZone] onTimeout");
                    mediaLive.afterCheckSchedule();
                }

                @Override
                public void onError(int percent) {
                    AppLog.debug2(MediaLive.TAG, "[requestGetPrivacyModeAndTimeZone] error");
                    mediaLive.afterCheckSchedule();
                }
            });
        } else {
            applyPrivacyMode(schedule);
        }
    }

    @Override
    public void onTimeout() {
        // A failed query does not block live view: it takes the same path as a NORMAL status.
        AppLog.debug2(MediaLive.TAG, "[requestGetPrivacyModeAndTimeZone] onTimeout");
        mediaLive.afterCheckSchedule();
    }

    @Override
    public void onError(int percent) {
        AppLog.debug2(MediaLive.TAG, "[requestGetPrivacyModeAndTimeZone] error");
        mediaLive.afterCheckSchedule();
    }

    @Override
    public boolean onResult(CameraOffScheduleData result) {
        // onSuccess reads the schedule from the session, not from a field, so it depends on this
        // store.
        mediaLive.cameraSession.setGroupInfo(result);
        AppLog.debug2(MediaLive.TAG, "[onReceiveGetSchedule]======================");
        AppLog.debug2(MediaLive.TAG, " * PrivacyMode: " + result.getCameraState());
        AppLog.debug2(MediaLive.TAG, " * isResume   : " + result.isManualOverride());
        AppLog.debug2(MediaLive.TAG, " * isEnable   : " + result.isEnabled());
        AppLog.debug2(MediaLive.TAG, " * Schedule   : " + Arrays.deepToString(result.getSchedule()));
        AppLog.debug2(MediaLive.TAG, "============================================ ");
        return true;
    }

    @Override
    public boolean onResult(SystemInfo result) {
        AppLog.debug2(MediaLive.TAG, "[requestGetPrivacyModeAndTimeZone] onReceiveGetCmdDateTime");
        // Stored for applyPrivacyMode, which converts it into a calendar of the camera's time.
        mediaLive.cameraSession.setServerInfo(result);
        return true;
    }

    /**
     * Maps the schedule's status at the camera's current time to an action. A camera-off status
     * stops the player and shows the matching dialog, NORMAL continues, and an unsupported
     * firmware version falls back to the calendar-only status.
     */
    private void applyPrivacyMode(CameraOffScheduleData schedule) {
        GregorianCalendar gregorianCalendar = AppUtils.getCalendarFromCameraTime(mediaLive.cameraSession.getServerInfo());
        // The result is kept on mediaLive.cameraInfo as well as driving the switch below.
        mediaLive.cameraInfo = schedule.getStatus(gregorianCalendar, mediaLive.deviceManager.getFirmwareVersion(mediaLive.deviceId));

        switch (mediaLive.cameraInfo) {
            // A manual camera-off stops video, as do the schedule-driven states below.
            case MANUAL_CAMERA_OFF:
                mediaLive.stopPlayer();
                mediaLive.showManualPrivacyModeDialog();
                break;

            case MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF:
                mediaLive.stopPlayer();
                mediaLive.showManualPrivacyModeDialog();
                break;

            case CAMERA_OFF:
                mediaLive.stopPlayer();
                mediaLive.showCameraOffPrivacyModeDialog(false);
                break;

            case NORMAL:
                mediaLive.afterCheckSchedule();
                break;

            case NOT_SUPPORTED_FIRMWARE_VERSION:
                // With unsupported firmware only the calendar status is used, so only CAMERA_OFF
                // stops video; every other status, including the manual ones, continues to
                // afterCheckSchedule.
                CameraOffScheduleData.CameraOffStatus status = schedule.getStatusForCalendar(gregorianCalendar);

                switch (status) {
                    case MANUAL_CAMERA_OFF:
                    case MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF:
                    case NOT_SUPPORTED_FIRMWARE_VERSION:
                    case NORMAL:
                        mediaLive.afterCheckSchedule();
                        break;

                    case CAMERA_OFF:
                        mediaLive.stopPlayer();
                        mediaLive.showCameraOffPrivacyModeDialog(false);
                        break;
                }
                break;
        }
    }
}
