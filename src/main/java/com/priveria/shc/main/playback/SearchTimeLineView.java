/*
 * Draws a 24-hour circular dial on a SurfaceView, paints each TimeLineEntry as a wedge, and lets
 * the user drag an ArrowView hand around it to pick a time of day. A time maps to an angle as its
 * seconds of the day times about 360/86400 degrees, measured clockwise from the top, so 06:00
 * (21600 s) is about 90 degrees. Layout and the one drawn frame are built in surfaceCreated, so
 * the arrow view and data should be set before the surface exists. Dragging, setTimeAndDraw,
 * nextTime and previousTime all move the shared currentAngle and selectedIndex, and snapping
 * reports the chosen second of the day through ITimeLineCallBack.
 */
package com.priveria.shc.main.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SearchTimeLineView extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * Static, so the value set by the latest initLayout is shared by every instance of this view.
     */
    private static int ringWidth;

    private Paint outerRingPaint;
    private Paint innerDiscPaint;
    private Paint progressPaint;
    private Paint trackPaint;
    private Paint labelPaint;
    private Paint dimLabelPaint;

    /**
     * Both rectangles stay null until initLayout runs from surfaceCreated.
     */
    private RectF outerBounds;
    private RectF innerBounds;

    /**
     * True only from an ACTION_DOWN that lands on the visible arrow until the next up or other
     * ending event; it gates dragging and snapping.
     */
    private boolean touching = false;

    /**
     * Scratch values that drawing, snapping and index lookup overwrite; afterwards they hold
     * whatever entry was examined last.
     */
    private float arcStart = 0;
    private float arcSweep = 0;
    /**
     * The selected time as degrees clockwise from the top of the dial, 0 to about 360.
     */
    private float currentAngle = 0;

    private ArrayList<TimeLineEntry> timeLineData = new ArrayList<TimeLineEntry>();
    private ArrowView arrowView;

    /**
     * Index into timeLineData of the selected entry; it stays -1 until a lookup or snap selects
     * one, and nextTime and previousTime return null while it is -1.
     */
    private int selectedIndex = -1;

    private ITimeLineCallBack callback = null;

    private SurfaceHolder holder = getHolder();

    private Context context;

    public SearchTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering as the holder's callback is what makes initLayout and drawFrame run once the
        // surface exists.
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);
        this.context = context;
    }

    /**
     * Pixel sizes set in initLayout; they reserve room outside the ring for the hour labels.
     */
    private float labelSize;
    private float labelMargin;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // initLayout must come first because drawing reads the bounds and paints it creates.
        initLayout();
        drawFrame();
    }

    public void setITimeLineCallBack(ITimeLineCallBack callback) {
        this.callback = callback;
    }

    public void setTimeLineDataList(ArrayList<TimeLineEntry> timeLineDataList) {
        // Stores the caller's list object itself; selectedIndex is not reset and nothing is
        // redrawn here.
        this.timeLineData = timeLineDataList;
    }

    public void setArrowView(ArrowView arrowView) {
        this.arrowView = arrowView;
    }

    /**
     * Places the hand at the calendar's time of day; updateIndexFromTime then either selects the
     * entry containing it or moves the angle to the next entry's start (wrapping to the first).
     * The arrow is updated only after that, so it shows the snapped position. The callback fires
     * only when the time was moved. Only the arrow is invalidated; the dial is not redrawn.
     */
    public void setTimeAndDraw(GregorianCalendar calendar) {
        setTimeOnly(calendar);
        updateIndexFromTime();
        if (arrowView != null) {
            arrowView.setDegree(currentAngle);
            arrowView.invalidate();
        }
    }

    /**
     * Steps to the following entry and returns its start, without calling back. It wraps from the
     * last entry to index 0, and the >= check also recovers if the list shrank. Example: with 3
     * entries and index 2, entry 0's start is returned.
     */
    public GregorianCalendar nextTime() {
        if (selectedIndex == -1 || timeLineData.isEmpty()) {
            return null;
        }
        selectedIndex++;
        if (selectedIndex >= timeLineData.size()) selectedIndex = 0;
        TimeLineEntry entry = timeLineData.get(selectedIndex);
        setTimeOnly(entry.getStartTime());
        if (arrowView != null) {
            arrowView.setDegree(currentAngle);
            arrowView.invalidate();
        }

        return entry.getStartTime();
    }

    public GregorianCalendar previousTime() {
        if (selectedIndex == -1 || timeLineData.isEmpty()) {
            return null;
        }
        selectedIndex--;
        // Wraps from index 0 to the last entry; the range check also resets an index left over
        // from a longer list.
        if(selectedIndex < 0 || selectedIndex >= timeLineData.size()) selectedIndex = timeLineData.size() - 1;
        TimeLineEntry entry = timeLineData.get(selectedIndex);
        setTimeOnly(entry.getStartTime());
        if (arrowView != null) {
            arrowView.setDegree(currentAngle);
            arrowView.invalidate();
        }

        return entry.getStartTime();
    }

    /**
     * Only hour, minute and second count; e.g. 12:00:00 is 43200 s × 0.004166715 ≈ 180.002
     * degrees.
     */
    private void setTimeOnly(GregorianCalendar time) {
        float cur = toSeconds(time) * 0.004166715F;
        currentAngle = cur;
    }

    /**
     * Takes degrees directly, as produced by computeAngle.
     */
    private void setTimeOnly(float time) {
        currentAngle = time;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an arrow there is nothing to drag, so default handling takes the event.
        if(arrowView == null) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch colour changes on any down, but a drag starts only when the visible
                // arrow is hit.
                arrowView.setTouchColor(true);
                if(arrowView.isVisible()) {
                    if(arrowView.containsPoint(x, y)) touching = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if(touching) {
                    // The angle is measured from the dial centre, so the finger can leave the
                    // arrow and still turn it.
                    double ang = computeAngle(outerBounds.centerX(),outerBounds.centerY(), x, y);
                    setTimeOnly((float)ang);
                    arrowView.setDegree(currentAngle);
                    arrowView.invalidate();
                }
                break;

            // The default branch also catches ACTION_CANCEL and any other action, so each of them
            // ends a drag and snaps to an entry.
            case MotionEvent.ACTION_UP:
            default:
                arrowView.setTouchColor(false);
                if(touching) {
                    touching = false;
                    snapToEntry();
                }
                break;
        }

        // Consuming every event, including the down, keeps the move and up events coming to this
        // view.
        return true;
    }

    private void initLayout() {
        int w = getWidth();
        int h = getHeight();

        // The dial side is the smaller view dimension in dp, capped at 600 dp, then converted back
        // to pixels.
        int size = Math.min(Math.min(AppUtils.toDp(context, w), AppUtils.toDp(context, h)), 600);
        size = AppUtils.toPixels(context, size);

        boolean isTabletMdpi = AppUtils.isTabletMdpi(context);

        if (isTabletMdpi) {
            ringWidth = AppUtils.toPixels(context, 40);
            labelSize = AppUtils.toPixels(context, 26);
            labelMargin = AppUtils.toPixels(context, 17);
        } else {
            ringWidth = AppUtils.toPixels(context, 20);
            labelSize = AppUtils.toPixels(context, 11);
            labelMargin = AppUtils.toPixels(context, 10);
        }

        outerBounds = new RectF();
        // Each side is inset by labelSize + 2 × labelMargin to leave room for labels. On a phone
        // with a 360 × 640 dp view: size 360 dp, inset 11 + 20 = 31 dp, so the dial is 298 dp
        // across and the inner disc is 298 − 4 × 20 = 218 dp.
        outerBounds.left = w / 2 - size / 2 + (labelSize + labelMargin * 2);
        outerBounds.top = h / 2 - size / 2 + (labelSize + labelMargin * 2);
        outerBounds.right = w / 2 + size / 2 - (labelSize + labelMargin * 2);
        outerBounds.bottom = h / 2 + size / 2 - (labelSize + labelMargin * 2);

        // Both stops share one colour, so this gradient, like the grey one below, paints a solid
        // fill.
        int[] colorlist1 = { Color.BLACK, Color.BLACK };
        RadialGradient radialGradient = new RadialGradient(
                outerBounds.centerX(), outerBounds.centerY(), outerBounds.width() / 2,
                colorlist1, null, TileMode.CLAMP);

        outerRingPaint = new Paint();
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Style.FILL);
        outerRingPaint.setDither(true);
        outerRingPaint.setShader(radialGradient);

        // The disc is inset by twice ringWidth per side, so the visible black ring is 2 ×
        // ringWidth wide and wedges stay inside it.
        innerBounds = new RectF(outerBounds);
        innerBounds.left += ringWidth * 2;
        innerBounds.top += ringWidth * 2;
        innerBounds.right -= ringWidth * 2;
        innerBounds.bottom -= ringWidth * 2;

        int[] colorlist2 = { Color.rgb(63, 63, 63) ,Color.rgb(63, 63, 63)};
        RadialGradient radialGradient2 = new RadialGradient(
                innerBounds.centerX(), innerBounds.centerY(), innerBounds.width() / 2,
                colorlist2, null, TileMode.CLAMP);

        innerDiscPaint = new Paint();
        innerDiscPaint.setAntiAlias(true);
        outerRingPaint.setDither(true);
        innerDiscPaint.setStyle(Style.FILL);
        innerDiscPaint.setShader(radialGradient2);

        progressPaint = new Paint();
        progressPaint.setColor(Color.rgb(0, 144, 255));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Style.FILL);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Style.FILL);
        trackPaint.setColor(Color.rgb(0, 88, 162));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Align.CENTER);

        dimLabelPaint = new Paint();
        dimLabelPaint.setAntiAlias(true);
        dimLabelPaint.setColor(Color.rgb(121, 121, 121));
        dimLabelPaint.setTextAlign(Paint.Align.CENTER);

        if(isTabletMdpi) {
            labelPaint.setTextSize(AppUtils.toPixels(getContext(), 32));
            dimLabelPaint.setTextSize(AppUtils.toPixels(getContext(), 28));
        } else {
            labelPaint.setTextSize(AppUtils.toPixels(getContext(), 16));
            dimLabelPaint.setTextSize(AppUtils.toPixels(getContext(), 12));
        }

        // The arrow gets the dial centre, a line as long as the inner radius and ringWidth as its
        // radius. This happens only here, so an arrow set after the surface is created gets no
        // geometry.
        if(arrowView != null) {
            arrowView.setCenter(outerBounds.centerX(), outerBounds.centerY());
            arrowView.setLineLength(innerBounds.width() / 2);
            arrowView.setRadius(ringWidth);
        }
    }

    /**
     * Runs when a drag ends and moves currentAngle onto an entry start before reporting it.
     * Example: with entries 01:00–02:00 and 03:00–04:00, a release at 02:30 (37.5 degrees) snaps
     * to 03:00 (45 degrees).
     */
    private void snapToEntry() {
        int count = timeLineData.size();
        if(count == 0) return;

        TimeLineEntry entry = timeLineData.get(0);
        float startAngle = toSeconds(entry.getStartTime()) * 0.004166715F;
        float endAngle = toSeconds(entry.getEndTime()) * 0.004166715F;

        entry = timeLineData.get(count - 1);
        float last = toSeconds(entry.getEndTime()) * 0.004166715F;

        // Before the first entry's start or after the last entry's end, the hand returns to the
        // first entry. The loop below therefore sees only angles between those two positions of
        // the list.
        if(currentAngle < startAngle) {
            arcStart = startAngle;
            arcSweep = endAngle - startAngle;
            currentAngle = startAngle;
            notifyCurrent();
            return;
        }

        if(currentAngle > last) {
            arcStart = startAngle;
            arcSweep = endAngle - startAngle;
            currentAngle = startAngle;
            notifyCurrent();
            return;
        }

        // Takes, in list order, the first entry that contains the angle or starts after it, and
        // always lands on that entry's start.
        for(TimeLineEntry ent: timeLineData) {
            float start = toSeconds(ent.getStartTime()) * 0.004166715F;
            float sweep = (toSeconds(ent.getEndTime()) * 0.004166715F) - start;
            float end = start + sweep;

            if (start <= currentAngle && currentAngle <= end) {
                arcStart = start;
                arcSweep = sweep;
                currentAngle = arcStart;
                break;
            }

            if(start > currentAngle) {
                arcStart = start;
                arcSweep = sweep;
                currentAngle = arcStart;
                break;
            }

        }

        notifyCurrent();
    }

    /**
     * Seconds since midnight, 0 to 86399; null counts as midnight, and the date and milliseconds
     * never affect the angle.
     */
    private int toSeconds(GregorianCalendar time) {
        if(time == null) {
            return 0;
        } else {
            return (time.get(Calendar.HOUR_OF_DAY) * 60 * 60)
                + (time.get(Calendar.MINUTE) * 60)
                + (time.get(Calendar.SECOND));
        }
    }

    /**
     * lockCanvas can return null while the surface is not ready. The canvas is posted in finally
     * only if it was locked, so an exception while drawing still releases it.
     */
    private void drawFrame() {

        Canvas c = null;
        try {
            c = holder.lockCanvas();
            if (c != null) {
                // The dial goes first so the wedges paint on top of the grey disc.
                drawDial(c);

                long startTime = System.currentTimeMillis();
                drawEntries(c);
                long endTime = System.currentTimeMillis();
                AppLog.info2("SearchTimeLineView", "[onMyDraw] TimeLine Draw Time : " + (endTime - startTime));

            } else {
                AppLog.error2("SearchTimeLineView", "[onMyDraw] Lock canvas is null returned.");
            }
        } catch (Exception e) {
            AppLog.error2("SearchTimeLineView", "[onMyDraw] onReceiveVideo Exception : " + e);
            AppLog.logException("SearchTimeLineView", e);
        } finally {
            if (c != null) {
                holder.unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Paints each entry as a filled pie wedge on the inner disc. Canvas angles start at 3 o'clock,
     * so 90 is subtracted to put midnight at the top. The shared arcStart and arcSweep end up
     * holding the last entry's values.
     */
    private void drawEntries(Canvas canvas) {
        if (timeLineData == null) return;
        // angle per second of the day
        float do2deg = 0.004166715F;

        for (TimeLineEntry ent : timeLineData) {

            // A formatter is built per entry only for this log line.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a", Locale.US);
            AppLog.info2("SearchTimeLineView", "onDrawTimeLine start = " + df.format(ent.getStartTime().getTime()) + ", end = " + df.format(ent.getEndTime().getTime())
                    + ", resolution = " + ent.getResolution());

            arcStart = toSeconds(ent.getStartTime());
            arcSweep = toSeconds(ent.getEndTime()) -
                    toSeconds(ent.getStartTime());

            arcStart = arcStart * do2deg;

            // at least 60 seconds are drawn
            float sweep = Math.max(arcSweep, 60.0f) * do2deg;
            canvas.drawArc(innerBounds, arcStart - 90, sweep, true, progressPaint);
        }
    }

    /**
     * Fills the background grey, then draws a black disc and a smaller grey disc, which leaves the
     * ring. Eight hour labels go around it: 24, 6, 12 and 18 at the compass points in the brighter
     * paint, and the diagonal ones in the dim paint.
     */
    private void drawDial(Canvas canvas) {
        canvas.drawColor(Color.rgb(63,63,63));
        float cx = outerBounds.centerX();
        float cy = outerBounds.centerY();
        float rad = outerBounds.width() / 2;
        canvas.drawCircle(cx, cy, rad, outerRingPaint);
        canvas.drawCircle(cx, cy, rad - ringWidth * 2, innerDiscPaint);

        // rad / √2 is the horizontal and vertical offset of a point at 45 degrees on the circle;
        // e.g. rad 149 px gives d 105.
        int d = (int)((1 / Math.sqrt(2)) * rad);
        labelPaint.setTextAlign(Align.CENTER);
        canvas.drawText("24", cx, cy - rad - labelMargin, labelPaint);
        // Text is left-aligned on the right half, right-aligned on the left and centred at top and
        // bottom, so labels grow away from the ring. Adding labelSize / 2 lowers the baseline to
        // roughly centre side labels vertically.
        dimLabelPaint.setTextAlign(Align.LEFT);
        canvas.drawText("3", cx + d + labelMargin, cy - d - labelMargin, dimLabelPaint);
        labelPaint.setTextAlign(Align.LEFT);
        canvas.drawText("6", cx + rad + labelMargin, cy + labelSize / 2, labelPaint);
        dimLabelPaint.setTextAlign(Align.LEFT);
        canvas.drawText("9", cx + d + labelMargin, cy + d + labelMargin + labelSize / 2, dimLabelPaint);
        labelPaint.setTextAlign(Align.CENTER);
        canvas.drawText("12", cx, cy + rad + labelMargin + labelSize, labelPaint);

        dimLabelPaint.setTextAlign(Align.RIGHT);
        canvas.drawText("15", cx - d - labelMargin, cy + d + labelMargin + labelSize / 2, dimLabelPaint);
        labelPaint.setTextAlign(Align.RIGHT);
        canvas.drawText("18", cx - rad - labelMargin, cy + labelSize / 2, labelPaint);
        dimLabelPaint.setTextAlign(Align.RIGHT);
        canvas.drawText("21", cx - d - labelMargin, cy - d - labelMargin, dimLabelPaint);
    }

    /**
     * Searches the entries in list order. A hit sets selectedIndex without calling back and
     * returns true. An angle before an entry's start jumps to that entry and notifies, returning
     * false. Past the last entry's end it wraps to entry 0. An empty list returns true and changes
     * nothing.
     */
    private boolean updateIndexFromTime() {
        if (timeLineData == null || timeLineData.isEmpty()) return true;

        // angle per second of the day
        float do2deg = 0.004166715F;
        // dummy becomes 0 on the first iteration and never changes, so the wrap target is index 0.
        int dummy = -1;

        for (int i = 0; i < timeLineData.size(); i++) {
            if (dummy == -1)
                dummy = i;

            arcStart = toSeconds(timeLineData.get(i).getStartTime());
            arcSweep = toSeconds(timeLineData.get(i).getEndTime()) -
                    toSeconds(timeLineData.get(i).getStartTime());

            arcStart = arcStart * do2deg;
            arcSweep = arcSweep * do2deg;

            if ((arcStart <= currentAngle)
                    && currentAngle <= (arcStart + arcSweep)) {
                selectedIndex = i;
                return true;
            }
            //없는 부분 : currentAngle -> 다음 / 이전 부분으로 업데이트
            if(currentAngle < arcStart) {
                setTimeOnly(timeLineData.get(i).getStartTime());
                moveToEntry(timeLineData.get(i));

                return false;
            }
        }
        // After the loop, arcStart and arcSweep describe the last entry, so this tests for an
        // angle past its end.
        if(currentAngle > (arcStart + arcSweep)) {
            if(dummy == -1) dummy = 0;
            setTimeOnly(timeLineData.get(dummy).getStartTime());
            moveToEntry(timeLineData.get(dummy));
            return false;
        }
        return true;
    }

    /**
     * Moves the arrow, then calls setIndexAndNotify for each entry containing the angle. With
     * overlapping entries the callback fires more than once and the last match stays selected;
     * with no match there is no callback. The angle is turned back into seconds by truncating the
     * quotient.
     */
    private void notifyCurrent() {
        if (arrowView != null) {
            arrowView.setDegree(currentAngle);
            arrowView.invalidate();
        }

        int sz = timeLineData.size();
        for(int i = 0; i < sz; i++) {
            TimeLineEntry ent = timeLineData.get(i);
            float start = toSeconds(ent.getStartTime()) * 0.004166715F;
            float end = toSeconds(ent.getEndTime()) * 0.004166715F;

            if (start <= currentAngle && currentAngle <= end) {
                int time = (int)(currentAngle / 0.004166715F);
                setIndexAndNotify(i, time);
            }
        }
    }

    /**
     * indexOf compares with equals, which TimeLineEntry does not override, so it finds this exact
     * object. The reported time is that entry's start second.
     */
    private void moveToEntry(TimeLineEntry ent) {
        int index = timeLineData.indexOf(ent);
        setIndexAndNotify(index, toSeconds(ent.getStartTime()));
    }

    /**
     * Selects the entry and passes the second of the day to the callback, if one is set.
     */
    private void setIndexAndNotify(int index, int time) {
        selectedIndex = index;
        if (callback != null)
            callback.onTimeChanged(time);
    }

    public int getTimeLineIndex() {
        return selectedIndex;
    }

    /**
     * Passing dx as atan2's first argument measures from the downward axis, and 180 minus that
     * gives degrees clockwise from 12 o'clock, 0 to 360. Example: a point straight right gives
     * atan2 = 90, so 90 degrees (06:00); straight above gives 180 − 180 = 0; straight left gives
     * 180 − (−90) = 270.
     */
    private double computeAngle(float x0, float y0, float x1, float y1) {
        double dx = (x1 - x0);
        double dy = (y1 - y0);
        double c = Math.atan2(dx, dy);
        c = c * 180.0 / Math.PI;
        c = 180.0 - c;
        return c;
    }

    /**
     * Size changes neither recompute the layout nor redraw; only surfaceCreated does that.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
