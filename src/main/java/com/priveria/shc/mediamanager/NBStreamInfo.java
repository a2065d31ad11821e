/*
 * Wraps a native record of video and audio stream properties such as codec ids, sizes, rates and
 * channel count. Every getter and setter reads or writes the native field directly, so no value is
 * cached in Java. The public constructor allocates the record and owns it, and delete(), or
 * finalize() as a fallback, frees it once.
 */
package com.priveria.shc.mediamanager;

public class NBStreamInfo {
  /**
   * Address of the native record, zeroed by delete(); the accessors pass it without checking it.
   */
  private transient long nativePtr;
  protected transient boolean ownsMemory;

  protected NBStreamInfo(long cPtr, boolean cMemoryOwn) {
    ownsMemory = cMemoryOwn;
    nativePtr = cPtr;
  }

  protected static long getCPtr(NBStreamInfo obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
@Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (ownsMemory) {
        // Ownership is cleared before the native free, so a repeated delete() cannot free the same
        // record twice.
        ownsMemory = false;
        MediaManagerJNI.delete_NBStreamInfo(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public void setVideoCodecId(int value) {
    // Codec ids are plain ints here, with no Java-side type or range check.
    MediaManagerJNI.NBStreamInfo_videoCodecId_set(nativePtr, this, value);
  }

  public int getVideoCodecId() {
    return MediaManagerJNI.NBStreamInfo_videoCodecId_get(nativePtr, this);
  }

  public void setVideoWidth(long value) {
    // Sizes, rates and counts are passed as long and forwarded without any range check.
    MediaManagerJNI.NBStreamInfo_videoWidth_set(nativePtr, this, value);
  }

  public long getVideoWidth() {
    return MediaManagerJNI.NBStreamInfo_videoWidth_get(nativePtr, this);
  }

  public void setVideoHeight(long value) {
    MediaManagerJNI.NBStreamInfo_videoHeight_set(nativePtr, this, value);
  }

  public long getVideoHeight() {
    return MediaManagerJNI.NBStreamInfo_videoHeight_get(nativePtr, this);
  }

  public void setVideoFrameRate(long value) {
    MediaManagerJNI.NBStreamInfo_videoFrameRate_set(nativePtr, this, value);
  }

  public long getVideoFrameRate() {
    return MediaManagerJNI.NBStreamInfo_videoFrameRate_get(nativePtr, this);
  }

  public void setVideoClockRate(long value) {
    MediaManagerJNI.NBStreamInfo_videoClockRate_set(nativePtr, this, value);
  }

  public long getVideoClockRate() {
    return MediaManagerJNI.NBStreamInfo_videoClockRate_get(nativePtr, this);
  }

  public void setVideoBitRate(long value) {
    MediaManagerJNI.NBStreamInfo_videoBitRate_set(nativePtr, this, value);
  }

  public long getVideoBitRate() {
    return MediaManagerJNI.NBStreamInfo_videoBitRate_get(nativePtr, this);
  }

  public void setAudioCodecId(int value) {
    MediaManagerJNI.NBStreamInfo_audioCodecId_set(nativePtr, this, value);
  }

  public int getAudioCodecId() {
    return MediaManagerJNI.NBStreamInfo_audioCodecId_get(nativePtr, this);
  }

  public void setAudioSamplingRate(long value) {
    MediaManagerJNI.NBStreamInfo_audioSamplingRate_set(nativePtr, this, value);
  }

  public long getAudioSamplingRate() {
    return MediaManagerJNI.NBStreamInfo_audioSamplingRate_get(nativePtr, this);
  }

  public void setAudioChannels(long value) {
    MediaManagerJNI.NBStreamInfo_audioChannels_set(nativePtr, this, value);
  }

  public long getAudioChannels() {
    return MediaManagerJNI.NBStreamInfo_audioChannels_get(nativePtr, this);
  }

  public void setAudioBitRate(long value) {
    MediaManagerJNI.NBStreamInfo_audioBitRate_set(nativePtr, this, value);
  }

  public long getAudioBitRate() {
    return MediaManagerJNI.NBStreamInfo_audioBitRate_get(nativePtr, this);
  }

  public NBStreamInfo() {
    // Allocates a new native record owned by this wrapper.
    this(MediaManagerJNI.new_NBStreamInfo(), true);
  }

}
