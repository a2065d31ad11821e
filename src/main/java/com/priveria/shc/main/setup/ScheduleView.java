/*
 * Draws an editable weekly hour grid of 25 rows by 8 columns and keeps it in step with a boolean
 * schedule indexed [hour][day]. Row 0 holds day headers, column 0 holds hour labels 00 to 23, and
 * each remaining cell stands for one entry of schedule. Callers must load data with
 * setScheduleData before the view gains window focus, because onWindowFocusChanged lays out the
 * cells and reads schedule to pick each fill. Taps, long presses and double taps toggle a cell, or
 * a whole row, column or grid from a header, and write the result back into schedule. Pinch zoom
 * and one-finger drags change zoom and offset, which onDraw clamps so the grid stays in view.
 */
package com.priveria.shc.main.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.priveria.shc.R;

import java.util.Arrays;

public class ScheduleView extends View {

	private static final String TAG = "ScheduleView";

	/**
	 * Grid cell at index row * 8 + column maps to schedule[row - 1][column - 1]. Toggles write
	 * here directly, so getScheduleData sees every edit.
	 */
	private boolean[][] schedule;

	public ScheduleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG, "[ScheduleView]");

		// Converts 14 dp to pixels by display density; at density 2 this is 28 px.
		float textSize = toPixels(14, getContext());

		whiteTextPaint = new Paint();
		whiteTextPaint.setAntiAlias(true);
		whiteTextPaint.setTextSize(textSize);
		whiteTextPaint.setColor(Color.rgb(255, 255, 255));

		redTextPaint = new Paint();
		redTextPaint.setAntiAlias(true);
		redTextPaint.setTextSize(textSize);
		redTextPaint.setColor(Color.rgb(255, 100, 100));

		// Labels are drawn at centerX minus these half widths, which centres them horizontally.
		digitHalfWidth = whiteTextPaint.measureText("00") / 2;
		sunHalfWidth = whiteTextPaint.measureText(context.getString(R.string.Sun)) / 2;
		// Ascent is negative and descent positive, so their mean is the offset of the text's
		// middle from its baseline. For example, ascent -26 and descent 7 give -9.5, so the
		// baseline lands 9.5 px below the cell centre.
		textBaseline = (whiteTextPaint.descent() + whiteTextPaint.ascent()) / 2;

		headerPaint = new Paint();
		headerPaint.setColor(Color.rgb(0, 0, 0));
		headerPaint.setStyle(Paint.Style.FILL);

		dimPaint = new Paint();
		dimPaint.setColor(0x545454);
		dimPaint.setStyle(Paint.Style.FILL);

		// Cell.isGridCell compares fills by reference, so every grid cell's fill must be exactly
		// cellPaint or selectedPaint.
		cellPaint = new Paint();
		cellPaint.setColor(Color.rgb(148, 227, 255));
		cellPaint.setStyle(Paint.Style.FILL);

		selectedPaint = new Paint();
		selectedPaint.setColor(Color.rgb(0, 171, 237));
		selectedPaint.setStyle(Paint.Style.FILL);

		gridPaint = new Paint();
		gridPaint.setColor(Color.rgb(84, 84, 84));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(toPixels(1, getContext()));

		// Creates one Cell per slot, keyed 0 to 199 in row-major order. Bounds stay empty until
		// layoutCells runs.
		cells = new SparseArray<Cell>(rowCount * columnCount);
		for (int i = 0; i < rowCount * columnCount; ++i) {
			Cell cell = new Cell();
			cell.bounds = new RectF();
			cell.setFill(cellPaint);
			cells.put(i, cell);
		}

		// Without this flag, onDraw might never be called.
		setWillNotDraw(false);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		gestureDetector = new GestureDetector(getContext(), new GestureListener());
	}

	public ScheduleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScheduleView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Each row is copied, so toggles never write into the caller's arrays. Layout needs at least
	 * 24 rows of 7, and a null array or row throws NullPointerException.
	 */
	public void setScheduleData(boolean[][] schedule) {

		Log.d(TAG, "[init]");

		this.schedule = schedule;
		this.schedule = new boolean[schedule.length][];

		int length = schedule.length;
		for (int i = 0; i < length; ++i) {
			this.schedule[i] = Arrays.copyOf(schedule[i], schedule[i].length);
		}

	}

	/**
	 * Returns the internal array itself, so a caller that changes it also changes the state of the
	 * view.
	 */
	public boolean[][] getScheduleData() {

		return schedule;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();

			// Zoom accumulates across scale events. For example, 1.8 times a factor of 1.25 gives
			// 2.25, which the clamp below reduces to 2.
			zoomX *= scaleFactor;
			zoomY *= scaleFactor;
			//允许的X轴的缩放范围在1到2之间
			zoomX = Math.max(1, Math.min(zoomX, 2));
			zoomY = Math.max(1, Math.min(zoomY, 2));//Y轴的缩放比例
			// The focus is kept so onDraw scales about the latest pinch centre.
			focusX = detector.getFocusX();
			focusY = detector.getFocusY();
			invalidate();
			return true;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = cells.size();
		canvas.save();
		Matrix mtx = canvas.getMatrix();

		// setTranslate replaces the whole matrix. The result is a scale about the focus, then a
		// shift by the view's screen position plus the accumulated pan.
		mtx.setTranslate(0, 0);
		mtx.postScale(zoomX, zoomY, focusX, focusY);
		final float offsetRight = windowLocation[0] + offsetX;
		final float offsetTop = windowLocation[1] + offsetY;
		mtx.postTranslate(offsetRight, offsetTop);
		// Indices 2 and 5 are the matrix's x and y translation.
		mtx.getValues(matrixValues);
		final float measuredWidth = getWidth();
		final float measuredHeight = getHeight();
		final float adjustRightX = windowLocation[0];
		// The x translation must stay between the screen position minus width times (zoom - 1) and
		// the screen position, so no empty space shows at either side. For example, width 400 at
		// zoom 1.5 allows 200 px of travel. Vertically, overflowHeight extends the range so the
		// part of the grid taller than the view can be scrolled into reach.
		final float adjustLeftX = windowLocation[0] - measuredWidth * (zoomX - 1);
		final float adjustTopY = windowLocation[1];
		final float adjustBottomY = windowLocation[1] - measuredHeight * (zoomY - 1) - overflowHeight;
		if (matrixValues[2] > adjustRightX) { // 右边不可到达右边界
			// The offset is corrected as well as the matrix, so a drag past an edge does not build
			// up unseen offset that would have to be undone before the grid moves back.
			offsetX += windowLocation[0] - matrixValues[2];
			mtx.postTranslate(adjustRightX - matrixValues[2], 0);
		} else if (matrixValues[2] < adjustLeftX) { // 右边不可到达左边界
			offsetX += adjustLeftX - matrixValues[2];
			mtx.postTranslate(adjustLeftX - matrixValues[2], 0);
		}
		if (matrixValues[5] > adjustTopY) { // 不可到达顶部
			offsetY += adjustTopY - matrixValues[5];
			mtx.postTranslate(0, adjustTopY - matrixValues[5]);
		} else if (matrixValues[5] < adjustBottomY) { // 不可到达底部
			offsetY += adjustBottomY - matrixValues[5];
			mtx.postTranslate(0, adjustBottomY - matrixValues[5]);
		}
		canvas.setMatrix(mtx);

		// Draws from the highest index down, so the row 0 day headers are painted last.
		for (int i = count - 1; i >= 0; i--) {
			Cell cell = cells.get(i);
			RectF bounds = cell.bounds;
			String label = cell.label;
			canvas.drawRect(bounds, cell.fill);
			canvas.drawRect(bounds, gridPaint);
			if (label != null) {
				Paint textPaint = cell.textPaint;
				float labelX = cell.labelX;
				canvas.drawText(label, bounds.centerX() - labelX, bounds.centerY() - textBaseline, textPaint);
			}
		}

		// 获取当前可见区域
		canvas.getClipBounds(clipBounds);
		// clipBounds was read while the zoomed matrix was set, so it holds the visible region in
		// grid coordinates; the tap handlers rely on this.
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// gestureDetector is the first operand of the OR, so it sees every event even while
		// scaling.
		boolean scaleInProgress = scaleDetector.onTouchEvent(event);
		boolean used = (gestureDetector.onTouchEvent(event) || scaleInProgress);
		if (used) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	// UI position

	private Rect clipBounds = new Rect();
	/**
	 * Zoom stays between 1 and 2 through ScaleListener. The offsets are pans added by onScroll and
	 * clamped in onDraw.
	 */
	private float zoomX = 1, zoomY = 1, offsetX = 0, offsetY = 0, focusX = 0, focusY = 0;

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The touch point is mapped to grid coordinates as clip origin plus x / zoom. For
			// example, clip left 100, x 300 and zoom 2 give 250. The method returns true even when
			// no cell is hit.
			float x = e.getX();
			float y = e.getY();
			int count = cells.size();
			for (int i = 0; i < count; i++) {
				Cell cell = cells.get(i);
				RectF displayedRect = cell.bounds;
				// 根据clipBounds和zoom，计算真实触屏位置
				if (displayedRect.contains(clipBounds.left + x / zoomX, clipBounds.top + y / zoomY)) {
					toggleCell(cell, i);
					invalidate();
					return true;
				}
			}
			return true;

		}

		@Override
		public void onLongPress(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			int count = cells.size();
			for (int i = 0; i < count; i++) {
				Cell cell = cells.get(i);
				RectF displayedRect = cell.bounds;
				// 根据clipBounds和zoom，计算真实触屏位置
				if (displayedRect.contains(clipBounds.left + x / zoomX, clipBounds.top + y / zoomY)) {
					toggleCell(cell, i);
					invalidate();
					break;
				}
			}
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Only the up event of the second tap acts, so it toggles once, like a single tap.
			if (e.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}

			float x = e.getX();
			float y = e.getY();
			int count = cells.size();
			for (int i = 0; i < count; i++) {
				Cell cell = cells.get(i);
				RectF displayedRect = cell.bounds;
				// 根据clipBounds和zoom，计算真实触屏位置
				if (displayedRect.contains(clipBounds.left + x / zoomX, clipBounds.top + y / zoomY)) {
					toggleCell(cell, i);
					invalidate();
					break;
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous position minus the current one, hence the negation. Drags
			// with more than one pointer are left to the scale detector.
			if (e2.getPointerCount() == 1) {
				offsetX += -distanceX;
				offsetY += -distanceY;
				invalidate();
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d(TAG, "[onMeasure]");

		// Height is fixed at 725 dp plus padding, whatever the spec offers. overflowHeight records
		// how far that exceeds the available height; for example, 1450 px against 1200 px
		// available gives 250.
		final float width = MeasureSpec.getSize(widthMeasureSpec);
		final float defaultHeight = toPixels(725, getContext());

		overflowHeight = defaultHeight - MeasureSpec.getSize(heightMeasureSpec);

		overflowHeight = overflowHeight >= 0 ? overflowHeight : 0;

		setMeasuredDimension((int) (width), (int) (getPaddingTop() + defaultHeight + getPaddingBottom()));
	}

	/**
	 * windowLocation is filled on each focus change, and matrixValues is a buffer reused by every
	 * onDraw.
	 */
	int[] windowLocation = new int[2];
	float[] matrixValues = new float[9];

	float overflowHeight = 0;

	// 窗口resume时，获取窗口当前位置
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Layout is redone on each focus change. Cell width is (width - 26.5 dp) / 7; for example,
		// 1080 px at density 3 gives (1080 - 79.5) / 7 ≈ 142.9 px. Twenty-five rows of 29 dp make
		// the 725 dp used in onMeasure.
		getLocationOnScreen(windowLocation);
		float measuredWidth = getMeasuredWidth();

		float timeColumnWidth = toPixels(26.5f, getContext());
		float gridCellWidth = (measuredWidth - timeColumnWidth) / 7;
		float rowHeight = toPixels(29, getContext());

		if (cells.size() == rowCount * columnCount) {
			layoutCells(timeColumnWidth, gridCellWidth, rowHeight);
			invalidate();
		}
	}

	// Places every cell and assigns its label and paints; row 0 holds the day names, column 0 the hours
	private void layoutCells(float timeColumnWidth, float cellWidth, float rowHeight) {
		for (int row = 0; row < rowCount; row++) {
			for (int column = 0; column < columnCount; column++) {
				int index = row * columnCount + column;
				Cell cell = cells.get(index);
				RectF bounds = cell.bounds;
				float labelX = 0;
				String label = null;
				Paint fill;
				Paint textPaint;
				if (column == 0) {
					bounds.left = 0;
					bounds.right = timeColumnWidth;
					fill = headerPaint;
					if (row != 0) {
						// The hour label is row - 1, zero-padded, so row 10 shows "09".
						label = Integer.toString(row - 1);
						if (label.length() < 2) {
							label = "0" + label;
						}
						textPaint = whiteTextPaint;
						labelX = digitHalfWidth;
					} else {
						textPaint = null;
					}
				} else {
					int day = column - 1;
					// For example, column 3 is day 2, whose left edge is 2 * cellWidth +
					// timeColumnWidth.
					bounds.left = day * cellWidth + timeColumnWidth;
					bounds.right = bounds.left + cellWidth;
					if (row == 0) {
						fill = headerPaint;
						if (column == 1) {
							textPaint = redTextPaint;
							label = getContext().getString(R.string.Sun);
							labelX = sunHalfWidth;
						} else {
							switch (column) {
								case 2:
									label = getContext().getString(R.string.Mon);
									break;
								case 3:
									label = getContext().getString(R.string.Tue);
									break;
								case 4:
									label = getContext().getString(R.string.Wed);
									break;
								case 5:
									label = getContext().getString(R.string.Thu);
									break;
								case 6:
									label = getContext().getString(R.string.Fri);
									break;
								case 7:
									label = getContext().getString(R.string.Sat);
									break;
								default:
									break;
							}
							// Every weekday label is offset by Sunday's half width rather than its
							// own.
							labelX = sunHalfWidth;
							textPaint = whiteTextPaint;
						}
					} else {
						// setFill below derives the cell's selected flag from this paint.
						fill = schedule[row - 1][day] ? selectedPaint : cellPaint;
						textPaint = null;
					}
				}
				bounds.top = row * rowHeight;
				bounds.bottom = bounds.top + rowHeight;
				cell.bounds = bounds;
				cell.label = label;
				cell.labelX = labelX;
				// headerPaint is not a grid paint, so header cells keep the selected flag they
				// already had.
				cell.setFill(fill);
				cell.textPaint = textPaint;
				cells.put(index, cell);
			}
		}
	}

	public void clearAll() {
		// Forcing the corner to selected makes toggleCell flip it to false and clear every grid
		// cell, whatever its state was before. This needs layoutCells to have made cell 0 a
		// header.
		Cell corner = cells.get(0);
		corner.selected = true;
		toggleCell(corner, 0);
		invalidate();
	}

	private void setRange(boolean selected, int day, int startHour, int endHour) {
		int column = day + 1;
		// Hours may come in either order; start 9 and end 5 both cover rows 6 to 10.
		int row = Math.min(startHour, endHour) + 1;
		int lastRow = Math.max(startHour, endHour) + 1;
		for (; row <= lastRow; row++) {
			int index = row * columnCount + column;
			Cell cell = cells.get(index);
			// toggling the opposite state leaves the cell in the requested state
			cell.selected = !selected;
			toggleCell(cell, index);
		}
	}

	/**
	 * days[0] is the Sunday column. startHour and endHour are hours 0 to 23, inclusive.
	 */
	public void setSchedule(boolean selected, boolean[] days, int startHour, int endHour) {
		int length = days.length;
		for (int day = 0; day < length; day++) {
			if (days[day]) {
				setRange(selected, day, startHour, endHour);
			}
		}
		invalidate();
	}

	// A grid cell flips alone; a header cell flips its whole row, column or (corner) the whole grid
	private void toggleCell(Cell cell, int index) {
		// Whether the cell is a grid cell or a header is decided by its fill. For a grid cell,
		// setFill updates selected before it is written to schedule.
		int[] position = toColumnRow(index);
		int column = position[0];
		int row = position[1];
		if (cell.isGridCell()) {
			if (cell.isSelected()) {
				cell.setFill(cellPaint);
			} else {
				cell.setFill(selectedPaint);
			}
			schedule[row - 1][column - 1] = cell.selected;
		} else {
			Cell header = cells.get(index);
			header.selected = !header.isSelected();
			Paint fill;
			if (header.selected) {
				fill = selectedPaint;
			} else {
				fill = cellPaint;
			}
			// Cell 0 is the corner, column 0 holds the hour headers and row 0 the day headers. For
			// an hour header, index + c stays in the same row. For a day header, index equals the
			// column, so r * 8 + index walks down that column.
			if (index == 0) {
				for (int r = 1; r < rowCount; r++) {
					for (int c = 1; c < columnCount; c++) {
						cells.get(r * columnCount + c).setFill(fill);
						schedule[r - 1][c - 1] = header.selected;
					}
				}
			} else if (column == 0) {
				for (int c = 1; c < columnCount; c++) {
					cells.get(index + c).setFill(fill);
					schedule[row - 1][c - 1] = header.selected;
				}
			} else if (row == 0) {
				for (int r = 1; r < rowCount; r++) {
					cells.get(r * columnCount + index).setFill(fill);
					schedule[r - 1][column - 1] = header.selected;
				}
			}
		}
	}

	private int[] toColumnRow(int index) {
		// For example, index 19 gives column 3 and row 2.
		return new int[]{index % columnCount, index / columnCount};
	}

	private float toPixels(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * For grid cells, selected always mirrors the fill. Header cells keep their own toggle flag,
	 * which decides whether the next tap selects or clears their cells.
	 */
	private class Cell {
		private RectF bounds;
		private String label;
		private float labelX;
		private Paint fill;
		private Paint textPaint;
		private boolean selected = false;

		public void setFill(Paint fill) {
			this.fill = fill;
			if (isGridCell()) {
				selected = fill == selectedPaint;
			}
		}

		public boolean isSelected() {
			return selected;
		}

		public boolean isGridCell() {
			return fill == cellPaint || fill == selectedPaint;
		}
	}

	// Layout constants
	private final int columnCount = 8;
	/**
	 * Twenty-four hour rows plus the header row; columnCount is seven days plus the hour column.
	 */
	private final int rowCount = 25;
	private final float timeColumnWidth = 26.5f;
	private final float headerHeight = 29;
	private final float minScale = 1.0f;
	private final float maxScale = 2.0f;
	private final float initialScale = 1.0f;
	private final float pinchScaleLimit = 2.0f;

	// Layout objects
	private final Paint whiteTextPaint;
	private final Paint redTextPaint;
	private final Paint headerPaint;
	private final Paint dimPaint;
	private final Paint cellPaint;
	private final Paint selectedPaint;
	private final Paint gridPaint;
	private final float digitHalfWidth;
	private final float sunHalfWidth;
	private final float textBaseline;

	private SparseArray<Cell> cells;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

}
