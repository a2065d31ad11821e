/*
 * Wraps a native rendering engine held by its address and forwards each public call to
 * MediaManagerJNI, sending that address together with the wrapper itself. Arguments are unpacked
 * into raw values: enum-like types become their swigValue() int, and wrapper objects become their
 * address from getCPtr plus the object. The public constructor creates the native engine and owns
 * it; delete(), or finalize() as a fallback, frees it once and zeroes the address. Overlays such
 * as the spinner, relay icon, relay time text and zoom box are configured through set and add
 * methods and are shown or hidden per channel index by separate calls.
 */
package com.priveria.shc.mediamanager;

public class NBRenderingEngine {
  /**
   * Address of the native engine; 0 means there is none or it has been released.
   */
  private transient long nativePtr;
  /**
   * True only while this wrapper must free the native engine; the constructor sets it and delete()
   * clears it before freeing.
   */
  protected transient boolean ownsMemory;

  /**
   * Wraps an existing address without allocating anything; cMemoryOwn decides whether delete()
   * will free it, so false leaves freeing to another holder.
   */
  protected NBRenderingEngine(long cPtr, boolean cMemoryOwn) {
    ownsMemory = cMemoryOwn;
    nativePtr = cPtr;
  }

  /**
   * Lets other wrappers pass an engine as a raw address; a null reference maps to 0 instead of
   * throwing.
   */
  protected static long getCPtr(NBRenderingEngine obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @Override
  protected void finalize() {
    // Covers wrappers that were never deleted explicitly; because delete() zeroes the address,
    // running it after an explicit delete() does nothing.
    delete();
  }

  /**
   * Synchronized so two threads, or an explicit call racing the finalizer, cannot both reach the
   * native free.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (ownsMemory) {
        // Ownership is cleared before the native free, so even if that call throws, a later
        // delete() only zeroes the address and does not free the engine again.
        ownsMemory = false;
        MediaManagerJNI.delete_NBRenderingEngine(nativePtr);
      }
      // A non-owning wrapper only forgets the address here, and the native engine stays alive.
      nativePtr = 0;
    }
  }

  /**
   * Creates a native engine and takes ownership of it. renderingType must not be null because
   * swigValue() is called on it, while a null spinnerBitmap or rendererEventCallback is sent as
   * address 0 by getCPtr.
   */
  public NBRenderingEngine(long context, NBRenderingType renderingType, NBBitmap spinnerBitmap, NBRendererEventCallback rendererEventCallback) {
    this(MediaManagerJNI.new_NBRenderingEngine(context, renderingType.swigValue(), NBBitmap.getCPtr(spinnerBitmap), spinnerBitmap, NBRendererEventCallback.getCPtr(rendererEventCallback), rendererEventCallback), true);
  }

  public void clear() {
    // Like every instance method here, this sends nativePtr as it stands, so after delete() the
    // native side receives 0.
    MediaManagerJNI.NBRenderingEngine_clear(nativePtr, this);
  }

  public void setViewportFrame(int x, int y, int width, int height) {
    MediaManagerJNI.NBRenderingEngine_setViewportFrame(nativePtr, this, x, y, width, height);
  }

  public void setScreenSize(int width, int height) {
    MediaManagerJNI.NBRenderingEngine_setScreenSize(nativePtr, this, width, height);
  }

  public void setRenderingType(NBRenderingType renderingType) {
    MediaManagerJNI.NBRenderingEngine_setRenderingType(nativePtr, this, renderingType.swigValue());
  }

  public void setBackgroundColor(NBColor backgroundColor) {
    MediaManagerJNI.NBRenderingEngine_setBackgroundColor(nativePtr, this, NBColor.getCPtr(backgroundColor), backgroundColor);
  }

  public void render() {
    MediaManagerJNI.NBRenderingEngine_render(nativePtr, this);
  }

  public long getVisiblePage() {
    return MediaManagerJNI.NBRenderingEngine_getVisiblePage(nativePtr, this);
  }

  public void setVisiblePage(long visiblePage, boolean processInfinitePage) {
    // The two overloads map to two separate native entry points; this one passes
    // processInfinitePage explicitly.
    MediaManagerJNI.NBRenderingEngine_setVisiblePage__SWIG_0(nativePtr, this, visiblePage, processInfinitePage);
  }

  public void setVisiblePage(long visiblePage) {
    // Calls the native one-argument variant, so processInfinitePage is left to that side.
    MediaManagerJNI.NBRenderingEngine_setVisiblePage__SWIG_1(nativePtr, this, visiblePage);
  }

  public int getChannelIndexFromLocation(float x, float y) {
    return MediaManagerJNI.NBRenderingEngine_getChannelIndexFromLocation(nativePtr, this, x, y);
  }

  /**
   * Static and needs no engine address, so channel sizes can be computed before any engine exists;
   * renderingType is reduced to its int, e.g. NBRenderingTypeMulti2x2 sends 2.
   */
  public static int calculatedChannelWidth(int width, NBRenderingType renderingType) {
    return MediaManagerJNI.NBRenderingEngine_calculatedChannelWidth(width, renderingType.swigValue());
  }

  public static int calculatedChannelHeight(int height, NBRenderingType renderingType) {
    return MediaManagerJNI.NBRenderingEngine_calculatedChannelHeight(height, renderingType.swigValue());
  }

  public float getWidthHeightRatio(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_getWidthHeightRatio(nativePtr, this, channelIndex);
  }

  /**
   * The int result comes straight from the native side and is not checked here; the same holds for
   * the other int-returning frame and overlay methods.
   */
  public int setDimmed(int channelIndex, boolean state) {
    return MediaManagerJNI.NBRenderingEngine_setDimmed(nativePtr, this, channelIndex, state);
  }

  public void setPageCirculation(boolean value) {
    MediaManagerJNI.NBRenderingEngine_setPageCirculation(nativePtr, this, value);
  }

  public void setAspectFitCenter(boolean value) {
    MediaManagerJNI.NBRenderingEngine_setAspectFitCenter(nativePtr, this, value);
  }

  public void setScale(float value, float centerX, float centerY) {
    MediaManagerJNI.NBRenderingEngine_setScale(nativePtr, this, value, centerX, centerY);
  }

  public void onScaleFinished() {
    MediaManagerJNI.NBRenderingEngine_onScaleFinished(nativePtr, this);
  }

  public void setTranslation(float tx, float ty) {
    MediaManagerJNI.NBRenderingEngine_setTranslation(nativePtr, this, tx, ty);
  }

  public void onTranslationFinished() {
    MediaManagerJNI.NBRenderingEngine_onTranslationFinished(nativePtr, this);
  }

  public void resetTransform() {
    MediaManagerJNI.NBRenderingEngine_resetTransform(nativePtr, this);
  }

  public boolean isScaled() {
    return MediaManagerJNI.NBRenderingEngine_isScaled(nativePtr, this);
  }

  public int updateMediaManagerFrame(int channelIndex, String filePath, double position) {
    return MediaManagerJNI.NBRenderingEngine_updateMediaManagerFrame(nativePtr, this, channelIndex, filePath, position);
  }

  public int updateRgbFrame(int channelIndex, NBBitmap bitmap) {
    // Passes the bitmap both as its address and as the object; a null bitmap becomes address 0.
    return MediaManagerJNI.NBRenderingEngine_updateRgbFrame(nativePtr, this, channelIndex, NBBitmap.getCPtr(bitmap), bitmap);
  }

  public int updateDefaultBackgroundFrame() {
    return MediaManagerJNI.NBRenderingEngine_updateDefaultBackgroundFrame(nativePtr, this);
  }

  public int showTitle(int channelIndex, NBBitmap bitmap, NBOverlayLayout overlayLayout) {
    return MediaManagerJNI.NBRenderingEngine_showTitle(nativePtr, this, channelIndex, NBBitmap.getCPtr(bitmap), bitmap, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout);
  }

  public int hideTitle(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_hideTitle(nativePtr, this, channelIndex);
  }

  public int showMessage(int channelIndex, NBBitmap bitmap, NBOverlayLayout overlayLayout) {
    return MediaManagerJNI.NBRenderingEngine_showMessage(nativePtr, this, channelIndex, NBBitmap.getCPtr(bitmap), bitmap, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout);
  }

  public int hideMessage(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_hideMessage(nativePtr, this, channelIndex);
  }

  public void setSpinnerData(NBBitmap bitmap, NBOverlayLayout overlayLayout) {
    MediaManagerJNI.NBRenderingEngine_setSpinnerData(nativePtr, this, NBBitmap.getCPtr(bitmap), bitmap, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout);
  }

  public int showSpinner(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_showSpinner(nativePtr, this, channelIndex);
  }

  public int hideSpinner(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_hideSpinner(nativePtr, this, channelIndex);
  }

  public void setRelayIconData(NBBitmap bitmap, NBOverlayLayout overlayLayout) {
    MediaManagerJNI.NBRenderingEngine_setRelayIconData(nativePtr, this, NBBitmap.getCPtr(bitmap), bitmap, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout);
  }

  public int showRelayIcon(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_showRelayIcon(nativePtr, this, channelIndex);
  }

  public int hideRelayIcon(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_hideRelayIcon(nativePtr, this, channelIndex);
  }

  /**
   * Each call pairs one char with a bitmap for the relay time text; no Java-side map is kept, so
   * repeated characters are handled only by the native side.
   */
  public void addRelayTimeCharRgbData(char character, NBBitmap bitmap) {
    MediaManagerJNI.NBRenderingEngine_addRelayTimeCharRgbData(nativePtr, this, character, NBBitmap.getCPtr(bitmap), bitmap);
  }

  public void setRelayTimeTextLayout(NBOverlayLayout overlayLayout) {
    MediaManagerJNI.NBRenderingEngine_setRelayTimeTextLayout(nativePtr, this, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout);
  }

  public void setRelayTimeTextAlignment(NBTextAlignment textAlignment) {
    MediaManagerJNI.NBRenderingEngine_setRelayTimeTextAlignment(nativePtr, this, textAlignment.swigValue());
  }

  public void updateRelayTimeText(int bitmapSize, String str) {
    MediaManagerJNI.NBRenderingEngine_updateRelayTimeText(nativePtr, this, bitmapSize, str);
  }

  public void showRelayTimeText(int channelIndex) {
    MediaManagerJNI.NBRenderingEngine_showRelayTimeText(nativePtr, this, channelIndex);
  }

  public void hideRelayTimeText(int channelIndex) {
    MediaManagerJNI.NBRenderingEngine_hideRelayTimeText(nativePtr, this, channelIndex);
  }

  public void setZoomBoxLayout(NBOverlayLayout overlayLayout) {
    MediaManagerJNI.NBRenderingEngine_setZoomBoxLayout(nativePtr, this, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout);
  }

  public void setZoomBoxColor(NBColor color, NBColor backgroundColor) {
    MediaManagerJNI.NBRenderingEngine_setZoomBoxColor(nativePtr, this, NBColor.getCPtr(color), color, NBColor.getCPtr(backgroundColor), backgroundColor);
  }

  public void setZoomScaleTextLayout(NBOverlayLayout overlayLayout, NBTextAlignment textAlignment) {
    // textAlignment must not be null, since its swigValue() is read before the native call.
    MediaManagerJNI.NBRenderingEngine_setZoomScaleTextLayout(nativePtr, this, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout, textAlignment.swigValue());
  }

  public void addZoomScaleTextRgbData(char character, NBBitmap bitmap) {
    // Same per-character pairing as addRelayTimeCharRgbData, but for the zoom scale text.
    MediaManagerJNI.NBRenderingEngine_addZoomScaleTextRgbData(nativePtr, this, character, NBBitmap.getCPtr(bitmap), bitmap);
  }

  public int showZoomBox(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_showZoomBox(nativePtr, this, channelIndex);
  }

  public int hideZoomBox(int channelIndex) {
    return MediaManagerJNI.NBRenderingEngine_hideZoomBox(nativePtr, this, channelIndex);
  }

  public int updateZoomBoxLayout(int channelIndex, NBOverlayLayout overlayLayout) {
    return MediaManagerJNI.NBRenderingEngine_updateZoomBoxLayout(nativePtr, this, channelIndex, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout);
  }

  public int updateZoomScaleTextLayout(int channelIndex, NBOverlayLayout overlayLayout) {
    return MediaManagerJNI.NBRenderingEngine_updateZoomScaleTextLayout(nativePtr, this, channelIndex, NBOverlayLayout.getCPtr(overlayLayout), overlayLayout);
  }

  public boolean createBuffers() {
    // Returns the native success flag unchanged; destroyBuffers below returns nothing to check.
    return MediaManagerJNI.NBRenderingEngine_createBuffers(nativePtr, this);
  }

  public void destroyBuffers() {
    MediaManagerJNI.NBRenderingEngine_destroyBuffers(nativePtr, this);
  }

}
