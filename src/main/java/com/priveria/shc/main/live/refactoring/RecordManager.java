/*
 * Keeps each recording as a directory under the app's files directory, named by its start time in
 * milliseconds, and turns these into PlaybackRecord entries after checking them through
 * NBMediaManager. Directories that lack raw media or valid video are deleted as they are listed.
 * Muxing needs prepareMuxer first, to register the MuxingCallback and init the muxer with this
 * object as its event callback, and then startMuxing. The media manager's progress and finish
 * events arrive in the overrides here and are relayed to that callback.
 */
package com.priveria.shc.main.live.refactoring;

import android.content.Context;

import com.priveria.shc.main.playback.PlaybackRecord;
import com.priveria.shc.mediamanager.NBLogLevel;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.mediamanager.NBMuxingEventCallback;
import com.priveria.shc.mediamanager.NBRecordedFileInfo;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class RecordManager extends NBMuxingEventCallback {

	public interface MuxingCallback {
		void onProgress(double progress);
		void onFinished(boolean isSuccess, String filePath, double fileSize);
	}

	private static String TAG = "s";
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile RecordManager instance = null;
	private String cacheDir = "";
	private String filesDir = "";
	private NBMediaManager mediaManager = null;
	private MuxingCallback callback = null;
	private boolean muxing = false;

	private RecordManager(Context context) {
		mediaManager = NBMediaManager.getInstance();
		mediaManager.setLogLevel(NBLogLevel.NBLogLevelVerbose);
		initDirs(context);
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * the argument.
	 */
	public static RecordManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RecordManager.class) {
				if (instance == null) {
					instance = new RecordManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private void initDirs(Context context) {
		if (filesDir.isEmpty()|| cacheDir.isEmpty()) {
			filesDir = context.getFilesDir().getAbsolutePath();
			cacheDir = context.getCacheDir().getAbsolutePath();
		}
		// Runs each time the singleton is built, so .mp4 output left in the cache directory by
		// earlier muxing is passed to deleteDirectory at that point.
		AppUtils.deleteDirectory(cacheDir, false);
	}

	/**
	 * getRecordings and prepareMuxer rebuild the timestamp and the path from this numeric name.
	 * mkdir creates only this last level under the files directory.
	 */
	public String createRecordDir() {
		Calendar calendar = Calendar.getInstance();
		String recordPath = filesDir + File.separator + calendar.getTimeInMillis();
		File dir = new File(recordPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return recordPath;
	}

	public String getFilePath(String strTime) {
		return filesDir + File.separator + strTime;
	}

	/**
	 * A null remoteId returns the recordings of every device; otherwise only those whose serial
	 * equals it are returned.
	 */
	public ArrayList<PlaybackRecord> getRecordings(String remoteId) {
		ArrayList<PlaybackRecord> list = new ArrayList<PlaybackRecord>();
		String[] recordDirs;
		recordDirs = AppUtils.listDirectoryReversed(filesDir);
		if (recordDirs != null) {
			for (String recordDir : recordDirs) {
				PlaybackRecord recordFile= new PlaybackRecord();
				NBRecordedFileInfo recordFileInfo = getRecordedFileInfo(recordDir);
				// Directories with no info from the media manager are skipped but left on disk,
				// unlike the invalid ones below.
				if (recordFileInfo != null) {
					boolean hasRawMedia = hasRawMedia(recordDir);
					boolean isValidRecording = isValidRecording(recordFileInfo);
					if (hasRawMedia && isValidRecording) {
						String recordFileSerial = recordFileInfo.getSerial();
						if (remoteId == null || remoteId.equals(recordFileSerial)) {
							String recordFileName = recordFileInfo.getName();
							String thumbnailPath = filesDir + File.separator + recordDir + File.separator + "thumbnail.png";
							long timeMillis = Long.valueOf(recordDir.trim());
							recordFile.setRecordInfo(recordFileInfo);
							recordFile.setFileName(recordFileName);
							recordFile.setFilePath(thumbnailPath);
							recordFile.setTimeMillis(timeMillis);
							list.add(recordFile);
						}
					} else {
						// Deleted whatever its serial, even when it would have been filtered out
						// by remoteId.
						deletePhoneRecordFile(recordDir.trim());
					}
				}
			}
		}
		return list;
	}

	private boolean hasRawMedia(String recordDir) {
		String[] subDirs = AppUtils.listDirectoryReversed(filesDir + File.separator + recordDir);
		if (subDirs == null) {
			return false;
		}

		for (String subDir : subDirs) {
			if ("raw_media.strm".equals(subDir)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, width 1280 with duration 0 is rejected, and so is width 0 with any duration.
	 */
	private boolean isValidRecording(NBRecordedFileInfo recordFileInfo) {
		if (recordFileInfo == null) {
			return false;
		}
		long width = recordFileInfo.getVideoWidth();
		if (width <= 0) {
			return false;
		}

		double duration = recordFileInfo.getDuration();
		return duration != 0;
	}

	/**
	 * Takes a name relative to filesDir, whereas deletePhoneRecordFileDir takes a full path.
	 */
	public void deletePhoneRecordFile(String strTime) {
		AppLog.debug2(TAG, "deletePhoneRecordFile time = " + strTime);
		AppUtils.deleteDirectory(filesDir + File.separator + strTime, true);
	}

	public void deletePhoneRecordFileDir(String dirName) {
		AppLog.debug2(TAG, "deletePhoneRecordFileDir dirName = " + dirName);
		AppUtils.deleteDirectory(dirName, true);
	}

	@Override
	public void onMuxingProgress(double progress) {
		AppLog.info2(TAG, "onMuxingProgress : " + progress);
		if (callback != null) {
			callback.onProgress(progress);
		}
	}

	@Override
	public void onMuxingFinished(boolean isSuccess, String filePath, double fileSize) {
		AppLog.info2(TAG, "onMuxingFinished : " + isSuccess + ", " + filePath + ", " + fileSize);
		// Cleared before the callback runs, so isMuxing already returns false inside onFinished.
		muxing = false;
		if (callback != null) {
			callback.onFinished(isSuccess, filePath, fileSize);
		}
	}

	public NBRecordedFileInfo getRecordedFileInfo(String recordDir) {
		String inputFilePath = filesDir + File.separator + recordDir;
		return mediaManager.getRecordedFileInfo(inputFilePath);
	}

	/**
	 * The record must come from getRecordings, so that its time matches an existing directory and
	 * its record info is set. Each call replaces the registered callback.
	 */
	public void prepareMuxer(PlaybackRecord record, MuxingCallback callback) {
		long timeMillis = record.getTimeMillis();
		String deviceId = record.getRecordInfo().getSerial();
		String inputFilePath = filesDir + File.separator + timeMillis;
		String logFileName = cacheDir + File.separator + deviceId + "_" + System.currentTimeMillis() + ".mp4";

		this.callback = callback;
		mediaManager.initMuxer(inputFilePath, logFileName, this);
	}

	public void startMuxing() {
		AppLog.debug2(TAG, "startMuxing");
		// If the muxer is not ready, nothing starts and muxing keeps its previous value.
		boolean isReadyToMuxing = mediaManager.isReadyToMuxing();
		AppLog.debug2(TAG, "isReadyToMuxing : " + isReadyToMuxing);
		if (isReadyToMuxing) {
			muxing = mediaManager.startMuxing();
		}
	}

	public boolean isMuxing() {
		return muxing;
	}

	public void cancelMuxing() {
		AppLog.debug2(TAG, "cancelMuxing");
		mediaManager.cancelMuxing();
		muxing = false;
	}

	public void cleanUp() {
		mediaManager.cleanUpRecordedFileInfos();
	}
}
