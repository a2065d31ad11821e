/*
 * Runs an NBRenderingEngine on an OpenGL ES 2 surface to show video channels as pages, with a
 * loading spinner, zoom box, zoom-scale text and touch gestures. The GL thread builds the engine
 * in onSurfaceCreated from the channels added so far and sizes its viewport in onSurfaceChanged.
 * onDrawFrame hands the engine to each RenderingController every frame, and a queued event clears
 * it when the surface is destroyed. UI-thread settings are cached in fields so a newly built
 * engine picks them up. Engine page events, long presses and viewport changes are forwarded to the
 * registered listeners.
 */
package com.priveria.shc.main.live.refactoring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.mediamanager.NBBitmap;
import com.priveria.shc.mediamanager.NBColor;
import com.priveria.shc.mediamanager.NBLayoutOriginType;
import com.priveria.shc.mediamanager.NBOverlayLayout;
import com.priveria.shc.mediamanager.NBRendererEventCallback;
import com.priveria.shc.mediamanager.NBRenderingEngine;
import com.priveria.shc.mediamanager.NBRenderingType;
import com.priveria.shc.mediamanager.NBTextAlignment;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView
 */
public class SHCGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    private final static String LOG_TAG = SHCGLSurfaceView.class.getSimpleName();

    /**
     * A controller's position in this list is the channel index passed to the engine and
     * controllers; addChannel skips duplicates.
     */
    private ArrayList<RenderingController> channels;

    /**
     * Created on the GL thread in onSurfaceCreated and set back to null by the event queued in
     * surfaceDestroyed. Public methods null-check it because they can be called before the surface
     * exists or after it is gone.
     */
    private NBRenderingEngine renderingEngine;
    private NBRenderingType renderingType = NBRenderingType.NBRenderingTypeSingle;
    /**
     * aspectFit and visiblePage are cached here so onSurfaceCreated can apply them to an engine
     * built after they were set.
     */
    private boolean aspectFit = false;
    private long visiblePage = 0;
    private Point screenSize;
    private ScaleGestureDetector scaleDetector;
    private boolean scaleGestureEnabled = false;
    private GestureDetectorCompat gestureDetector;
    /**
     * The same Rect instance is reused and passed to the listener, so a listener that keeps the
     * reference sees later updates.
     */
    private Rect viewport = new Rect();
    private ViewportChangeListener viewportListener;

    private NBOverlayLayout zoomBoxLayout;
    private NBOverlayLayout zoomScaleTextLayout;

    public SHCGLSurfaceView(Context context) {
        this(context, null);
    }

    public SHCGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        channels = new ArrayList<RenderingController>();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        screenSize = AppUtils.getDisplaySize(context);

        // The client version must be set before setRenderer. setRenderer starts the GL thread,
        // which calls this class's Renderer methods.
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    /**
     * Receives the viewport computed in onSurfaceChanged, on the GL thread.
     */
    public interface ViewportChangeListener
    {
        void onViewportChanged(Rect viewport);
    }

    public void setViewportChangeListener(ViewportChangeListener viewportChangeListener) {
        this.viewportListener = viewportChangeListener;
    }

    public interface SHCCallback
    {
        void onPageChanged2(long scrollPage);
        void onPageScrollEnd2(long scrollPage);
        void onScrollBegin();
        void onLongPress2(int channelIndex);
    }

    private SHCCallback callback;

    public void setSHCGLSurfaceViewCallback(SHCCallback callback) {
        this.callback = callback;
    }

    /**
     * Relays engine scroll and page events to callback; until setSHCGLSurfaceViewCallback is
     * called, events are only logged.
     */
    private NBRendererEventCallback rendererCallback = new NBRendererEventCallback()
    {
        public void onPageScrollBegin() {
            AppLog.info2(LOG_TAG, "onPageScrollBegin");
            if (callback != null) {
                callback.onScrollBegin();
            }
        }
        public void onPageChanged(long long1) {
            AppLog.info2(LOG_TAG, "onPageChanged : " + long1);
            if (callback != null) {
                callback.onPageChanged2(long1);
            }
        }
        public void onPageScrollEnd(long long1) {
            AppLog.info2(LOG_TAG, "onPageScrollEnd");
            if (callback != null) {
                callback.onPageScrollEnd2(long1);
            }
        }
    };

    public void setAspectFit(boolean enable) {
        this.aspectFit = enable;
        if (renderingEngine != null) {
            renderingEngine.setAspectFitCenter(enable);
        }
    }

    /**
     * The index is kept even when no engine exists; onSurfaceCreated reapplies it through the
     * one-argument overload.
     */
    public void setVisiblePage(long pageIndex) {
        this.visiblePage = pageIndex;
        if (renderingEngine != null) {
            renderingEngine.setVisiblePage(pageIndex, true);
        }
    }

    /**
     * Both overlays are repositioned with the converted y plus half their height, the same formula
     * the setup methods use with 10. This runs on the caller's thread, unlike setZoomBoxVisible,
     * and does nothing until setupZoomBox and setupZoomScaleText have run.
     */
    public void updateZoomLayoutPosition(int channelIndex, int y) {
        if (renderingEngine == null || zoomBoxLayout == null || zoomScaleTextLayout == null) {
            return;
        }
        int zoomBox_h = (int) zoomBoxLayout.getHeight();
        zoomBoxLayout.setY(AppUtils.toPixels(getContext(), y) + (zoomBox_h / 2));
        renderingEngine.updateZoomBoxLayout(channelIndex, zoomBoxLayout);

        int zoomText_h = (int) zoomScaleTextLayout.getHeight();
        zoomScaleTextLayout.setY(AppUtils.toPixels(getContext(), y) + (zoomText_h / 2));
        renderingEngine.updateZoomScaleTextLayout(channelIndex, zoomScaleTextLayout);
    }

    public void setZoomBoxVisible(final int channelIndex, final boolean visible) {
        // The change is queued to the GL thread, and the null check runs there because the engine
        // may be gone by the time the event runs.
        queueEvent(new Runnable() {
            public void run() {
                if (renderingEngine == null) {
                    return;
                }
                if (visible) {
                    renderingEngine.showZoomBox(channelIndex);
                } else {
                    renderingEngine.hideZoomBox(channelIndex);
                }
            }
        });
    }

    public void resetTransform() {
        if (renderingEngine != null) {
            renderingEngine.resetTransform();
        }
    }

    public boolean isScaled() {
        if (renderingEngine != null) {
            return renderingEngine.isScaled();
        }
        return false;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the change since the previous scale event, so the engine receives
            // incremental factors around the current focus point.
            float factor = detector.getScaleFactor();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            if (renderingEngine != null) {
                renderingEngine.setScale(factor, focusX, focusY);
            }
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (renderingEngine != null) {
                // onScroll distances are the previous position minus the current one. Negating
                // them moves content with the finger: a 12 px move right gives distanceX -12 and a
                // translation of +12.
                renderingEngine.setTranslation(-distanceX, -distanceY);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (renderingEngine != null) {
                final float cx = e.getX();
                final float cy = e.getY();
                final int channelIndex = renderingEngine.getChannelIndexFromLocation(cx, cy);
                AppLog.info2(LOG_TAG, "[onLongPress] channelIndex = " + channelIndex);
                // A negative index means the press hit no channel, so no callback is made.
                if (channelIndex >= 0) {
                    if (callback != null) {
                        callback.onLongPress2(channelIndex);
                    }
                }
            }
        }
    }

    public void setScaleGestureEnabled(boolean enable) {
        scaleGestureEnabled = enable;
    }

    public void addChannel(RenderingController controller) {
        if (channels.contains(controller) == false) {
            channels.add(controller);
        }
    }

    /**
     * The owner must route touch events here. The scale detector is fed only while enabled (off by
     * default), and the gesture detector always. On up or cancel the engine is told both gestures
     * finished.
     */
    public void handleTouch(MotionEvent event) {
        if (scaleGestureEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (renderingEngine != null) {
                renderingEngine.onTranslationFinished();
                renderingEngine.onScaleFinished();
            }
        }
    }

    private byte[] toRgbaBytes(Bitmap bitmap) {
        // rowBytes times height holds every row including any padding; copyPixelsToBuffer writes
        // the raw pixel bytes in the bitmap's own config.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private void setupSpinner() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
        // The spinner side is one fifth of the shorter screen edge; 1080 x 1920 gives 216 px,
        // centred on (0, 0).
        int minSize = Math.min(screenSize.x, screenSize.y) / 5;

        NBOverlayLayout layout = new NBOverlayLayout();
        layout.setX(0);
        layout.setY(0);
        layout.setWidth(minSize);
        layout.setHeight(minSize);
        layout.setOriginType(NBLayoutOriginType.NBLayoutOriginCenter);

        byte[] bytes = toRgbaBytes(bitmap);
        NBBitmap nbBitmap = new NBBitmap(bytes, bitmap.getWidth(), bitmap.getHeight());
        renderingEngine.setSpinnerData(nbBitmap, layout);
        // The pixels were already copied into nbBitmap, so the decoded bitmap can be recycled
        // here.
        AppUtils.recycleBitmap(bitmap);
    }

    private void setupZoomBox() {
        zoomBoxLayout = new NBOverlayLayout();
        zoomBoxLayout.setWidth(AppUtils.toPixels(getContext(), 96));
        zoomBoxLayout.setHeight(AppUtils.toPixels(getContext(), 54));
        zoomBoxLayout.setX(AppUtils.toPixels(getContext(), 55));
        int zoomBox_h = (int) zoomBoxLayout.getHeight();
        // The y position is the converted 10 plus half the box height, with a lower-left origin;
        // updateZoomLayoutPosition reuses this formula.
        zoomBoxLayout.setY(AppUtils.toPixels(getContext(), 10) + (zoomBox_h / 2));
        zoomBoxLayout.setOriginType(NBLayoutOriginType.NBLayoutOriginLowerLeft);
        renderingEngine.setZoomBoxLayout(zoomBoxLayout);
        NBColor cornflexboler = new NBColor(1, 1, 1, 1);
        NBColor yellow = new NBColor(1, 1, 0, 1);
        renderingEngine.setZoomBoxColor(cornflexboler, yellow);
    }

    private void setupZoomScaleText() {

        final char[] numbers = new char[] {'.', 'x', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

        // Make Fill Paint for Text
        Paint paint = new Paint();
        paint.setTextSize(AppUtils.toPixels(getContext(), 15));
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);

        // Make Stroke Paint for Text
        Paint paint2 = new Paint();
        paint2.setTextSize(AppUtils.toPixels(getContext(), 15));
        paint2.setAntiAlias(true);
        paint2.setColor(Color.BLACK);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2);
        paint2.setTextAlign(Paint.Align.CENTER);
        paint2.setTypeface(Typeface.DEFAULT);

        // The widest and tallest glyph across all twelve characters set one cell size, so every
        // glyph bitmap has the same dimensions.
        int base_w = 0;
        int base_h = 0;
        for (char c : numbers) {
            int w = LabelAtlas.measureTextWidth(String.valueOf(c), paint);
            int h = LabelAtlas.measureLineHeight(paint);
            base_w = Math.max(base_w, w);
            base_h = Math.max(base_h, h);
        }

        for (char c : numbers) {
            LabelAtlas label = new LabelAtlas(base_w, base_h);
            // Each character is drawn with the white fill paint and the black stroke paint, then
            // registered with the engine under that character.
            label.drawLabel(String.valueOf(c), paint, paint2);
            Bitmap bitmap = label.getBitmap();
            NBBitmap nbBitmap = new NBBitmap(toRgbaBytes(bitmap), bitmap.getWidth(), bitmap.getHeight());
            renderingEngine.addZoomScaleTextRgbData(c, nbBitmap);
            AppUtils.recycleBitmap(bitmap);
        }

        // The layout is four glyph cells wide, enough for a four-character label such as 1.5x.
        int max_digit_count = 4;
        zoomScaleTextLayout = new NBOverlayLayout();
        zoomScaleTextLayout.setWidth(base_w * max_digit_count);
        zoomScaleTextLayout.setHeight(base_h);
        zoomScaleTextLayout.setX(AppUtils.toPixels(getContext(), 130));
        int zoomText_h = (int) zoomScaleTextLayout.getHeight();
        zoomScaleTextLayout.setY(AppUtils.toPixels(getContext(), 10) + (zoomText_h / 2));
        zoomScaleTextLayout.setOriginType(NBLayoutOriginType.NBLayoutOriginLowerLeft);
        renderingEngine.setZoomScaleTextLayout(zoomScaleTextLayout, NBTextAlignment.NBTextAlignmentLeft);
    }

    /**
     * Builds a 640 x 360 bitmap, filled black with a 2 px black outline, used only as an engine
     * constructor argument.
     */
    private NBBitmap createZoomBoxBitmap() {
        final int bitmapWidth = 640;
        final int bitmapHeight = 360;

        Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);

        // Make Stroke Paint for Rect
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        canvas.drawRect(rect, paint);

        NBBitmap nbBitmap = new NBBitmap(toRgbaBytes(bitmap), bitmap.getWidth(), bitmap.getHeight());
        return nbBitmap;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AppLog.info2(LOG_TAG, "onSurfaceCreated");

        // Init RenderingEngine
        int channelCount = channels.size();
        // The engine is sized with the channel count at this moment. This method runs again when
        // the GL context is recreated, which builds a fresh engine.
        renderingEngine = new NBRenderingEngine(channelCount, renderingType, createZoomBoxBitmap(), rendererCallback);
        renderingEngine.setPageCirculation(false);
        renderingEngine.setAspectFitCenter(aspectFit);
        renderingEngine.setVisiblePage(visiblePage);

        for (int i=0; i < channelCount; i++) {
            RenderingController controller = channels.get(i);
            controller.setRenderingEngineType(i, renderingEngine, renderingType);
        }

        // These setup steps call renderingEngine directly, so they must follow its construction.
        setupSpinner();
        setupZoomBox();
        setupZoomScaleText();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int channelCount = channels.size();
        // With no channels nothing is rendered, and a debug line is logged every frame.
        if (channelCount < 1) {
            AppLog.debug2(LOG_TAG, "[onDrawFrame] channelCount = " + channelCount);
            return;
        }
        for (int i=0; i < channelCount; i++) {
            // The engine is handed over every frame, so controllers pick up a rebuilt engine
            // without extra wiring.
            RenderingController controller = channels.get(i);
            controller.setRenderingEngine(i, renderingEngine);
        }
        renderingEngine.render();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        AppLog.info2(LOG_TAG, "onSurfaceChanged : " + width + " x " + height);

        renderingEngine.setScreenSize(width, height);

        // In landscape the viewport covers the whole surface.
        if (width > height) { // Horizontal Screen
            viewport.set(0, 0, width, height);
        } else {
            // Calculate viewport rect for video source profile
            int currentPage = (int) renderingEngine.getVisiblePage();
            // The visible page selects the controller whose video size sets the aspect ratio. An
            // out-of-range page or a missing or zero-sized profile falls back to 16:9.
            RenderingController controller = (currentPage >= 0 && currentPage < channels.size()) ? channels.get(currentPage) : null;
            ProfileInfo profile = controller != null ? controller.getLiveView() : null;
            final int profileWidth = profile != null ? profile.getVideoWidth() : 0;
            final int profileHeight = profile != null ? profile.getVideoHeight() : 0;
            AppLog.info2(LOG_TAG, "[setViewportFrame] video profile size : " + profileWidth + " x " + profileHeight);
            int w = profileWidth, h = profileHeight;
            if (w <= 0 || h <= 0) {
                AppLog.warn2(LOG_TAG, "[setViewportFrame] video profile size warning : " + w + " x " + h);
                w = 16; h = 9;
            }

            // Height follows the video aspect at full width: 1920 x 1080 video on a 1080 px wide
            // surface gives 1080 * 1080 / 1920 = 607 px.
            int viewportHeight = h * width / w;
            int statusBarHeight = AppPreferences.getStatusBarHeight(getContext());
            int liveViewTopMarginNotFullscreen = AppUtils.toPixels(getContext(), 42);

            viewport.set(0+0, 0+0, width+0, viewportHeight+0);
            // The viewport is moved down by the status bar height plus the converted 42, with its
            // size unchanged.
            viewport.offset(0, statusBarHeight + liveViewTopMarginNotFullscreen);
        }

        renderingEngine.setViewportFrame(viewport.left, viewport.top, viewport.width(), viewport.height());

        if (viewportListener != null) {
            viewportListener.onViewportChanged(viewport);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.info2(LOG_TAG, "surfaceDestroyed");
        // Clearing is queued to the GL thread before the superclass handles surface loss. Nulling
        // the engine turns later calls into no-ops until the surface is created again.
        queueEvent(new Runnable() {
            public void run() {
                if (renderingEngine != null) {
                    renderingEngine.clear();
                    renderingEngine = null;
                }
            }
        });
        super.surfaceDestroyed(holder);
    }

}
