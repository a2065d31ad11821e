/*
 * Loads a whole audio file into memory when constructed, then on run replays it to the inherited
 * listener in 8000-byte chunks spaced about 500 ms apart. Each chunk is a new array, so a listener
 * may keep it. Each exit path reports onReadingEnded: UNKNOWN if the file could not be loaded or
 * an exception occurs, END_READING when the data runs out, and BY_USER when the inherited stopped
 * flag ends the loop or an interrupt arrives after it was set.
 */
package com.priveria.shc.main.live.refactoring;

import com.priveria.shc.util.AppLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * Audio File Reader Runnable
 */
public class FileReaderThread extends AudioReadingThread
{
    private final static String LOG_TAG = "a";

    /**
     * These timing fields are used only inside run, to subtract the listener's own time from the
     * pacing delay.
     */
    private long chunkStartTime = 0;
    private long chunkEndTime = 0;
    private long sleepMillis = 0;
    private byte[] fileData = null;

    public FileReaderThread(File file) {
        // The file is read on the constructing thread; fileData stays null when the file is null,
        // missing or cannot be opened.
        fileData = readFileBytes(file);
    }

    @Override
    public void run() {

        if (fileData == null) {
            if (listener != null) {
                listener.onReadingEnded(ReadEndReason.UNKNOWN); // Read End with Unknown
            }
            return;
        }

        final int bufferSize = 8000;
        int bytesCopiedOffset = 0;
        int bytesNeedToCopy = fileData.length;

        try {
            while (stopped == false && bytesCopiedOffset < bytesNeedToCopy) {

                // A trailing partial chunk is never delivered. 20000 bytes yields two chunks and
                // END_READING. A length that is an exact multiple of 8000 leaves the loop normally
                // and reports END_READING.
                if (bytesCopiedOffset + bufferSize > bytesNeedToCopy) {
                    stopped = true;
                    if (listener != null) {
                        listener.onReadingEnded(ReadEndReason.END_READING); // End-Reading
                    }
                    return;
                }

                byte[] buffer = new byte[bufferSize];
                System.arraycopy(fileData, bytesCopiedOffset, buffer, 0, bufferSize);

                chunkStartTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAudioData(buffer);
                }
                chunkEndTime = System.currentTimeMillis();

                // The listener call time is subtracted so chunks start about 500 ms apart. A 120
                // ms callback gives a 380 ms sleep; a 600 ms callback is clamped to 1 ms. In the
                // 8000 Hz 16-bit mono format AudioPlayer.start sets up, 8000 bytes play for 500
                // ms.
                sleepMillis = 500 - (chunkEndTime - chunkStartTime);
                if (sleepMillis <= 0) {
                    sleepMillis = 1;
                }
                Thread.sleep(sleepMillis);

                bytesCopiedOffset += bufferSize;
            }

            if (listener != null) {
                // stopped can only be true here if it was set from outside, because the
                // partial-chunk path returns before reaching this line.
                listener.onReadingEnded(stopped ? ReadEndReason.BY_USER : ReadEndReason.END_READING);
            }
        }
        catch (InterruptedException e) {
            AppLog.logException(LOG_TAG, e);
            if (listener != null) {
                listener.onReadingEnded(stopped ? ReadEndReason.BY_USER : ReadEndReason.UNKNOWN);
            }
        }
        catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
            if (listener != null) {
                listener.onReadingEnded(ReadEndReason.UNKNOWN);
            }
        }
    }

    /**
     * Returns null for a null or missing file, or when opening throws. If reading throws after
     * allocation, the allocated array is returned as it stands.
     */
    private byte[] readFileBytes(File file) {
        if (file == null) {
            return null;
        }
        if (file.exists() == false) {
            return null;
        }
        AppLog.info2(LOG_TAG, "[readFile] " + file.getAbsolutePath());

        byte[] bfile = null;
        try {
            FileInputStream fin = new FileInputStream(file);
            try {
                // The array is sized from file.length() cast to int and filled by a single read
                // call.
                bfile = new byte[(int) file.length()];
                fin.read(bfile);
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
        return bfile;
    }

}
