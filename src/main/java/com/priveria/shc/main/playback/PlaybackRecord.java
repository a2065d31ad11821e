/*
 * Plain holder for one recording's time value, file name, file path and NBRecordedFileInfo.
 * Nothing is validated or derived: each getter returns exactly what its setter last stored, and
 * fields stay 0 or null until set.
 */
package com.priveria.shc.main.playback;

import com.priveria.shc.mediamanager.NBRecordedFileInfo;

public class PlaybackRecord {
    private long timeMillis;
    private String fileName;
    private String filePath;
    private NBRecordedFileInfo recordInfo;

    public NBRecordedFileInfo getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(NBRecordedFileInfo recordInfo) {
        this.recordInfo = recordInfo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public long getTimeMillis() {
        return timeMillis;
    }
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }
    public String getFileName() {
        return fileName;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
