/*
 * Holds the metadata of one recorded file in a native struct: name, serial, user, video and audio
 * codec settings, duration and start and end timestamps. Every get or set goes straight through
 * MediaManagerJNI, so nothing is cached in Java and each read reflects the native field at that
 * moment. The public constructor allocates an owned native instance. The protected one wraps an
 * existing address, and cMemoryOwn decides whether delete frees it. delete, also reached from
 * finalize, frees an owned struct at most once and then zeroes the address, after which every
 * accessor passes 0 to native code.
 */
package com.priveria.shc.mediamanager;

public class NBRecordedFileInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing native struct; pass cMemoryOwn false when another owner will free it, or the
   * struct is deleted along with this wrapper.
   */
  protected NBRecordedFileInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns the raw address for passing this struct to other JNI calls, or 0 for null.
   */
  protected static long getCPtr(NBRecordedFileInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Only the first call on an owning wrapper reaches the native delete; later calls and non-owning
   * wrappers just clear swigCPtr.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaManagerJNI.delete_NBRecordedFileInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setName(String value) {
    MediaManagerJNI.NBRecordedFileInfo_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return MediaManagerJNI.NBRecordedFileInfo_name_get(swigCPtr, this);
  }

  public void setSerial(String value) {
    MediaManagerJNI.NBRecordedFileInfo_serial_set(swigCPtr, this, value);
  }

  public String getSerial() {
    return MediaManagerJNI.NBRecordedFileInfo_serial_get(swigCPtr, this);
  }

  public void setUser(String value) {
    MediaManagerJNI.NBRecordedFileInfo_user_set(swigCPtr, this, value);
  }

  public String getUser() {
    return MediaManagerJNI.NBRecordedFileInfo_user_get(swigCPtr, this);
  }

  /**
   * Codec identifiers are Java ints, while the size, rate and channel fields below use long.
   */
  public void setVideoCodecId(int value) {
    MediaManagerJNI.NBRecordedFileInfo_videoCodecId_set(swigCPtr, this, value);
  }

  public int getVideoCodecId() {
    return MediaManagerJNI.NBRecordedFileInfo_videoCodecId_get(swigCPtr, this);
  }

  /**
   * Width and height are exchanged with native code as Java longs.
   */
  public void setVideoWidth(long value) {
    MediaManagerJNI.NBRecordedFileInfo_videoWidth_set(swigCPtr, this, value);
  }

  public long getVideoWidth() {
    return MediaManagerJNI.NBRecordedFileInfo_videoWidth_get(swigCPtr, this);
  }

  public void setVideoHeight(long value) {
    MediaManagerJNI.NBRecordedFileInfo_videoHeight_set(swigCPtr, this, value);
  }

  public long getVideoHeight() {
    return MediaManagerJNI.NBRecordedFileInfo_videoHeight_get(swigCPtr, this);
  }

  public void setVideoFrameRate(long value) {
    MediaManagerJNI.NBRecordedFileInfo_videoFrameRate_set(swigCPtr, this, value);
  }

  public long getVideoFrameRate() {
    return MediaManagerJNI.NBRecordedFileInfo_videoFrameRate_get(swigCPtr, this);
  }

  /**
   * Clock rate is kept separately from the frame rate above.
   */
  public void setVideoClockRate(long value) {
    MediaManagerJNI.NBRecordedFileInfo_videoClockRate_set(swigCPtr, this, value);
  }

  public long getVideoClockRate() {
    return MediaManagerJNI.NBRecordedFileInfo_videoClockRate_get(swigCPtr, this);
  }

  public void setVideoBitRate(long value) {
    MediaManagerJNI.NBRecordedFileInfo_videoBitRate_set(swigCPtr, this, value);
  }

  public long getVideoBitRate() {
    return MediaManagerJNI.NBRecordedFileInfo_videoBitRate_get(swigCPtr, this);
  }

  public void setAudioCodecId(int value) {
    MediaManagerJNI.NBRecordedFileInfo_audioCodecId_set(swigCPtr, this, value);
  }

  public int getAudioCodecId() {
    return MediaManagerJNI.NBRecordedFileInfo_audioCodecId_get(swigCPtr, this);
  }

  public void setAudioSamplingRate(long value) {
    MediaManagerJNI.NBRecordedFileInfo_audioSamplingRate_set(swigCPtr, this, value);
  }

  public long getAudioSamplingRate() {
    return MediaManagerJNI.NBRecordedFileInfo_audioSamplingRate_get(swigCPtr, this);
  }

  public void setAudioChannels(long value) {
    MediaManagerJNI.NBRecordedFileInfo_audioChannels_set(swigCPtr, this, value);
  }

  public long getAudioChannels() {
    return MediaManagerJNI.NBRecordedFileInfo_audioChannels_get(swigCPtr, this);
  }

  public void setAudioBitRate(long value) {
    MediaManagerJNI.NBRecordedFileInfo_audioBitRate_set(swigCPtr, this, value);
  }

  public long getAudioBitRate() {
    return MediaManagerJNI.NBRecordedFileInfo_audioBitRate_get(swigCPtr, this);
  }

  /**
   * Duration is a double, whereas the start and end timestamps below are longs.
   */
  public void setDuration(double value) {
    MediaManagerJNI.NBRecordedFileInfo_duration_set(swigCPtr, this, value);
  }

  public double getDuration() {
    return MediaManagerJNI.NBRecordedFileInfo_duration_get(swigCPtr, this);
  }

  public void setStartTimestamp(long value) {
    MediaManagerJNI.NBRecordedFileInfo_startTimestamp_set(swigCPtr, this, value);
  }

  public long getStartTimestamp() {
    return MediaManagerJNI.NBRecordedFileInfo_startTimestamp_get(swigCPtr, this);
  }

  /**
   * Stored independently of startTimestamp and duration; nothing here keeps the three consistent.
   */
  public void setEndTimestamp(long value) {
    MediaManagerJNI.NBRecordedFileInfo_endTimestamp_set(swigCPtr, this, value);
  }

  public long getEndTimestamp() {
    return MediaManagerJNI.NBRecordedFileInfo_endTimestamp_get(swigCPtr, this);
  }

  /**
   * Creates a new native struct that this wrapper owns and frees on delete.
   */
  public NBRecordedFileInfo() {
    this(MediaManagerJNI.new_NBRecordedFileInfo(), true);
  }

}
