/*
 * Lets the user draw, move and resize up to three rectangular zones over a video image by touch,
 * and converts them to and from a 1920x1080 reference frame. The host forwards touches to
 * setEvent. A down either picks an existing area through checkTouchArea and swapIndex (a corner to
 * resize, the inside to move) or starts a new one in slot count; moves go to moveArea; an up
 * enlarges small areas with compensateArea and commits a new one by raising count. Areas live in
 * four parallel arrays in view pixels, and order decides which is drawn on top. setListener builds
 * the paints, so it must run before drawing, and setImageSize and onSizeChanged keep the scale
 * factors used by setPosition and getPosition current.
 */
package com.priveria.shc.main.live.refactoring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment.MotionZoneListener;

public class MotionZoneView extends View{
	private static final String TAG = MotionZoneView.class.getSimpleName();

	/**
	 * One paint per area slot, indexed like lefts; all three arrays stay null until setListener
	 * calls initPaints.
	 */
	private Paint[] strokePaints = null;
	private Paint[] fillPaints = null;
	private Paint[] handlePaints = null;

	/**
	 * Told through onResetRequested when a down outside every area arrives while three areas
	 * already exist.
	 */
	private MotionZoneListener listener = null;

	private enum FlipMode {
		FLIP_NORMAL,
		FLIP_WIDTH,
		FLIP_HEIGHT,
		FLIP_WIDTH_HEIGHT,
	};
	/**
	 * Set by setFlipStatus and applied by flipRect only when areas pass through setPosition or
	 * getPosition; touches and drawing use unflipped view pixels.
	 */
	private FlipMode flipMode = FlipMode.FLIP_NORMAL;
	
	/**
	 * Slot i is stroked and gets its handles in strokeColors[i], whatever its place in order.
	 */
	private int[] strokeColors = {	Color.RED,
	                               	0xFF00BEFF,
	                               	0xFFFFBB00};
	
	/**
	 * Each carries 0x40 in its alpha byte, so a filled area stays translucent over the image.
	 */
	private int[] fillColors = {	0x40FF0000, 
								    0x4000BEFF,
								    0x40FFBB00};

	// Drawing order of the areas; the last entry is the one touched most recently
	private int[] order = {0, 1, 2};
	/**
	 * Edges of each slot in view pixels; a slot with all four at zero counts as empty.
	 */
	private float[] lefts = new float[3];
	private float[] tops = new float[3];
	private float[] rights = new float[3];
	private float[] bottoms = new float[3];

	/**
	 * Last touch point; moveArea takes each move's delta from it and then overwrites it.
	 */
	private float lastX = -1;
	private float lastY = -1;
	/**
	 * Number of committed areas, and also the slot in which a newly drawn area is built; touch
	 * handling never raises it past 3.
	 */
	private int count = 0;
	/**
	 * Defaults until setImageSize and onSizeChanged report real sizes; scaleX and scaleY are only
	 * recomputed from these by updateScreenRate.
	 */
	private int imageWidth = 640;
	private int imageHeight = 360;
	private int screenWidth = 1920;
	private int screenHeight = 1080;
	/**
	 * Position in order, not a slot index, of the area picked on the last down; -1 while a new
	 * area is being drawn.
	 */
	private int targetIndex = -1;

	/**
	 * Image pixels per view pixel on each axis.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	// 0 = left, 1 = right
	private int horizontalAnchor = -1;
	// 2 = top, 3 = bottom
	private int verticalAnchor = -1;

	/**
	 * True when the down hit a corner handle (resize), false when it hit the inside (move).
	 */
	private boolean isChangeArea = false;
	/**
	 * Stops new drawing until reset clears it.
	 */
	private boolean maxReached = false;
	/**
	 * Set by the first down and not cleared here, so it only filters ups and moves that arrive
	 * before any down.
	 */
	private boolean touching = false;
	

	public MotionZoneView(Context context) {
		this(context, null);
	}

	public MotionZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(MotionZoneListener listener){
		this.listener = listener;
		// Paints are created here, so this call must come before the view first draws an area.
		initPaints();
	}
	
	public void setEvent(MotionEvent event){
		// Only single-finger gestures are handled; a multi-touch event is dropped before it
		// changes any state.
		if(event.getPointerCount() > 1){
			AppLog.error2(TAG, "[setEvent] support only one touch event, PointerCount = " + event.getPointerCount());
			return;
		}
		
		AppLog.debug2(TAG, "event.getAction()=" + event.getAction() + ", (" + event.getX() + ", " + event.getY() + ")");
		int action = event.getAction();
		
		try {
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				touching = true;
				lastX = event.getX();
				lastY = event.getY();
				// Sets targetIndex, the anchors and isChangeArea on a hit, and reorders areas so
				// the hit one is last.
				boolean isTouchThisView = checkTouchArea(event);
				if (!isTouchThisView) {
					// A miss starts a new area in slot count as a zero-size rect at the touch
					// point, unless all three slots are used.
					if (count >= 3) {
						maxReached = true;
						listener.onResetRequested();
					} else {
						lefts[count] = lastX;
						tops[count] = lastY;
						rights[count] = lastX;
						bottoms[count] = lastY;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				AppLog.debug2(TAG, "MotionEvent.ACTION_UP mROICount = " + count);
				if(!touching){
					break;
				}
				
				// Enlarges the area just edited: the picked one, or the new one in slot count.
				int compensateTarget = (targetIndex >= 0) ? order[targetIndex] : count;
				compensateArea(compensateTarget);

				// A new area is committed only if its slot now has a nonzero edge; compensateArea
				// has already grown a tap without drag to the minimum size, so a tap commits too.
				// After editing an existing area, slot count is still empty and count stays the
				// same.
				if (!maxReached && count < 3) {
					boolean isValidArea = (lefts[count] != 0) || (tops[count] != 0) || (rights[count] != 0)
							|| (bottoms[count] != 0);
					if (isValidArea) {
						AppLog.debug2(TAG, "MotionEvent.ACTION_UP mROICount 2 = " + count);
						count++;
					}
				}

				horizontalAnchor = -1;
				verticalAnchor = -1;
				targetIndex = -1;
				
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if(!touching){
					break;
				}

				moveArea(event);
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		// Redraws after every event, even one that changed nothing.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawAreas(canvas);
	}

	private void drawAreas(Canvas canvas) {
		AppLog.info2(TAG, "[drawArea] count : " + count);
		
		// Walks order positions 0 through count, so the area under construction in order[count] is
		// drawn as well; later positions paint over earlier ones, putting the most recently picked
		// area on top.
		for (int i = 0; i <= count; ++i) {
			if(i >= 3){
				return ;
			}
			
			int index = order[i];
			// Skips slots with no positive edge, such as a new slot before its first move.
			if(lefts[index] <= 0 && tops[index] <= 0 && rights[index] <= 0 && bottoms[index] <= 0){
				continue;
			}
			
			// Truncation to whole pixels is for drawing only; the stored floats are unchanged.
			Rect position = new Rect();
			position.left = (int)lefts[index];
			position.top = (int)tops[index];
			position.right = (int)rights[index];
			position.bottom = (int)bottoms[index];
			canvas.drawRect(position, fillPaints[index]);
			canvas.drawRect(position, strokePaints[index]);
			drawHandles(canvas, position, index);
		}
	}
	
	private void initPaints(){
		strokePaints = new Paint[3];
		fillPaints = new Paint[3];
		handlePaints = new Paint[3];
		
		for(int i = 0 ; i < 3; i++){
	        strokePaints[i] = new Paint();
	        strokePaints[i].setAntiAlias(true);
	        strokePaints[i].setColor(strokeColors[i]);
	        strokePaints[i].setStyle(Style.STROKE);
	        strokePaints[i].setStrokeWidth(4);
	        
	        fillPaints[i] = new Paint();
	        fillPaints[i].setAntiAlias(true);
	        fillPaints[i].setColor(fillColors[i]);
	        fillPaints[i].setStyle(Style.FILL_AND_STROKE);
	        fillPaints[i].setStrokeWidth(2);
	        
	        handlePaints[i] = new Paint();
	        handlePaints[i].setAntiAlias(true);
	        handlePaints[i].setColor(strokeColors[i]);
	        handlePaints[i].setStyle(Style.FILL_AND_STROKE);
	        handlePaints[i].setStrokeWidth(10);
		}
	}
	
	public void reset(){
		// Empties every slot and restores the default order; paints, listener, sizes and flip mode
		// are kept.
		horizontalAnchor = -1;
		verticalAnchor = -1;
		order = new int[]{0, 1, 2};
		lefts = new float[3];
		tops = new float[3];
		rights = new float[3];
		bottoms = new float[3];
		count = 0;
		maxReached = false;
		targetIndex = -1;
		
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int previousW, int previousH) {
		// Stored areas stay in view pixels and are not rescaled here.
		screenWidth = w;
		screenHeight = h;
		
		AppLog.debug2(TAG, "[onSizeChanged] width = " + w + ", height = " + h);
		
		updateScreenRate();
	}
	
	private void updateScreenRate(){
		AppLog.debug2(TAG, "[updateScreenRate]");
		
		try{
			// Example: a 640x360 image in a 1280x720 view gives scaleX = scaleY = 0.5.
			scaleX = (float) imageWidth/(float)screenWidth;
			scaleY = (float) imageHeight/(float)screenHeight;
		}catch(Exception e){
			AppLog.logException(TAG, e);
		}

		invalidate();
	}
	
	public void setImageSize(int width, int height){
		imageWidth = width;
		imageHeight = height;
		
		AppLog.debug2(TAG, "[setImageSize] width = " + imageWidth + ", height = " + imageHeight);
		
		updateScreenRate();
	}
	
	public void setPosition(final int index, Rect position){
		AppLog.info2(TAG, "[setPosition] index : " + index + ", " + position);
		
		// Converts the caller's Rect in place from the reference frame to view pixels, then flips
		// it; with a 960x540 view, left 400 becomes 200.
		position.left = convertCoordinate(position.left, scaleX, false);
		position.top = convertCoordinate(position.top, scaleY, false);
		position.right = convertCoordinate(position.right, scaleX, false);
		position.bottom = convertCoordinate(position.bottom, scaleY, false);
		
		position = flipRect(position);
		
		lefts[index] = position.left;
		rights[index] = position.right;
		tops[index] = position.top;
		bottoms[index] = position.bottom;

		// count rises by one on every call, whatever index is passed.
		count++;

		invalidate();
	}
	
	private Rect flipRect(Rect position){
		// Mirrors in view pixels and mutates the Rect it returns; mirroring twice restores the
		// input, so setPosition and getPosition undo each other. Example: view width 1000, left
		// 100 and right 300 become left 700 and right 900.
		if(flipMode.equals(FlipMode.FLIP_NORMAL)){
			return position;
		}
		
		if(flipMode.equals(FlipMode.FLIP_WIDTH) || flipMode.equals(FlipMode.FLIP_WIDTH_HEIGHT)){
			float temp = position.left;
			position.left = (int)(screenWidth - position.right);
			position.right = (int)(screenWidth - temp);
		}
		
		if(flipMode.equals(FlipMode.FLIP_HEIGHT) || flipMode.equals(FlipMode.FLIP_WIDTH_HEIGHT)){
			float temp = position.top;
			position.top = (int)(screenHeight - position.bottom);
			position.bottom = (int)(screenHeight - temp);
		}
		
		return position;
	}

	public int getMotionZoneCount() {
		return count;
	}

	public Rect getPosition(final int index) {
		// Reverses setPosition: unflips in view pixels, then scales to the reference frame,
		// keeping right and bottom within the last pixel column and row.
		Rect position = new Rect((int) lefts[index], (int) tops[index], (int) rights[index], (int) bottoms[index]);
		position = flipRect(position);
		
		position.left = convertCoordinate(position.left, scaleX, true);
		position.top = convertCoordinate(position.top, scaleY, true);
		position.right = Math.min(convertCoordinate(position.right, scaleX, true), 1919);
		position.bottom = Math.min(convertCoordinate(position.bottom, scaleY, true), 1079);
		
		return position;
	}
	
	// Enlarges an area to a minimum size in 1920x1080 coordinates
	private void compensateArea(int i){
		// Works in the reference frame, so the 24-unit minimum width and height do not depend on
		// view size.
		int left = convertCoordinate(lefts[i], scaleX, true);
		int right = convertCoordinate(rights[i], scaleX, true);
		int top = convertCoordinate(tops[i], scaleY, true);
		int bottom = convertCoordinate(bottoms[i], scaleY, true);
		int edgeArea = 12;

		AppLog.debug2(TAG, "before compensateArea convert 1920x1080 index = " + i + ", left = " + left + ", right = " + right + ", top = "
				+ top + ", bottom = " + bottom);

		boolean isChanged = false;
		// Too narrow: grow to at least 24 units, pinning to the edge when near one. Example: left
		// 5 and right 10 give toLeftMargin 7, so right becomes 29 and left 0; left 100 and right
		// 100 become 88 to 124.
		if ((right - left) < (edgeArea * 2)) {
			int toLeftMargin = edgeArea - left;
			int toRightMargin = edgeArea - (1920 - right);
			if (toLeftMargin > 0) {
				int sign = edgeArea + toLeftMargin;
				right += sign;
				left = 0;
			} else if (toRightMargin > 0) {
				int sign = edgeArea + toRightMargin;
				left -= sign;
				right = 1920;
			} else {
				left -= edgeArea;
				right += edgeArea;
			}

			isChanged = true;
		}

		// Same rule on the vertical axis, against 1080.
		if ((bottom - top) < (edgeArea * 2)) {
			int edgeTop = edgeArea - top;
			int edgeBottom = edgeArea - (1080 - bottom);
			if (edgeTop > 0) {
				int sign = edgeArea + edgeTop;
				bottom += sign;
				top = 0;
			} else if (edgeBottom > 0) {
				int sign = edgeArea + edgeBottom;
				top -= sign;
				bottom = 1080;
			} else {
				top -= edgeArea;
				bottom += edgeArea;
			}

			isChanged = true;
		}

		// Written back only when something grew, so unchanged areas skip a round trip through
		// integer truncation.
		if (isChanged) {
			lefts[i] = convertCoordinate(left, scaleX, false);
			rights[i] = convertCoordinate(right, scaleX, false);
			tops[i] = convertCoordinate(top, scaleY, false);
			bottoms[i] = convertCoordinate(bottom, scaleY, false);
		}
		
		AppLog.debug2(TAG, "after compensateArea convert 1920x1080 index = " + i + ", left = " + left + ", right = " + right + ", top = "
				+ top + ", bottom = " + bottom);
	}

	private boolean checkTouchArea(MotionEvent event) {
		// Clears the previous pick first, so a miss leaves targetIndex at -1 and a new area is
		// drawn.
		isChangeArea = false;
		targetIndex = -1;

		boolean isTouchThisView = false;

		float x = event.getX();
		float y = event.getY();

		// Corner hit zone: within 20 dp on each axis, a square around each corner.
		int marginOfRect = (int) AppUtils.dpToPx(20, getContext());

		// Later positions overwrite earlier hits, so the topmost area under the finger wins;
		// within one area corners beat the inside, in the order left-top, right-top, left-bottom,
		// right-bottom.
		for (int i = 0; i <= count; ++i) {
			if(i == 3){
				break;
			}
			
			int index = order[i];

			boolean isEmptyArea = (lefts[index] == 0 && rights[index] == 0 && tops[index] == 0 && bottoms[index] == 0);

			boolean isLeftTop = (marginOfRect >= (int) Math.abs(lefts[index] - x) && marginOfRect >= (int) Math
					.abs(tops[index] - y));
			boolean isRigthTop = (marginOfRect >= (int) Math.abs(rights[index] - x) && marginOfRect >= (int) Math
					.abs(tops[index] - y));
			boolean isLeftBottom = (marginOfRect >= (int) Math.abs(lefts[index] - x) && marginOfRect >= (int) Math
					.abs(bottoms[index] - y));
			boolean isRigthBottom = (marginOfRect >= (int) Math.abs(rights[index] - x) && marginOfRect >= (int) Math
					.abs(bottoms[index] - y));

			// Strict comparisons, so a touch on an edge away from the corners hits nothing.
			boolean isInnerBox = ((x - lefts[index]) > 0 && (rights[index] - x) > 0 && (y - tops[index]) > 0 && (bottoms[index] - y) > 0);

			AppLog.info2(TAG, "x = " + x + ", y = " + y);
			AppLog.info2(TAG, "mLeft[" + index + "] = " + lefts[index] + ", mRight[" + index + "] =" + rights[index] + ", mTop["
					+ index + "] =" + tops[index] + ", mBottom[" + index + "] =" + bottoms[index]);
			AppLog.info2(TAG, "checkROITouchArea i = " + index + ", isLeftTop = " + isLeftTop + ", isRigthTop = " + isRigthTop
					+ ", isLeftBottom = " + isLeftBottom + ", isRigthBottom = " + isRigthBottom + ", isInnerBox = " + isInnerBox);

			if (!isEmptyArea) {
				if (isLeftTop || isRigthTop || isLeftBottom || isRigthBottom) {
					isTouchThisView = true;
					if (isLeftTop) {
						// The anchors name the two edges of the touched corner, which then follow
						// the finger.
						horizontalAnchor = 0;
						verticalAnchor = 2;
					} else if (isRigthTop) {
						horizontalAnchor = 1;
						verticalAnchor = 2;
					} else if (isLeftBottom) {
						horizontalAnchor = 0;
						verticalAnchor = 3;
					} else if (isRigthBottom) {
						horizontalAnchor = 1;
						verticalAnchor = 3;
					}

					isChangeArea = true;
					targetIndex = i;
					AppLog.info2(TAG, "isChangeArea = " + isChangeArea + ", mTargetPoint = " + targetIndex);
					
				} else if (isInnerBox) {
					isTouchThisView = true;
					isChangeArea = false;
					targetIndex = i;
					AppLog.info2(TAG, "isInnerBox isChangeArea = " + isChangeArea + ", mTargetPoint = " + targetIndex);
				}
			}
		}

		// Moving the hit area to the end of order also rewrites targetIndex to its new position.
		if (isTouchThisView) {
			swapIndex(targetIndex);
		}

		return isTouchThisView;
	}

	// Moves the touched area to the end of the drawing order
	private void swapIndex(int targetPoint) {
		// Already last among committed areas, so there is nothing to reorder.
		if (targetPoint == count - 1) {
			targetIndex = targetPoint;
			return;
		}

		// Entries after targetPoint shift down one and the picked entry goes to count-1. Example:
		// count 3, order {0,1,2} and targetPoint 0 give {1,2,0}.
		int[] temp = new int[count];
		temp[count - 1] = order[targetPoint];

		for (int i = (count - 1); i >= 0; --i) {
			if (i > targetPoint) {
				temp[i - 1] = order[i];
			} else if (i < targetPoint) {
				temp[i] = order[i];
			}

			AppLog.debug2(TAG, "swapIndex tempOrder[" + i + "] = " + temp[i]);
		}

		// Positions at or past count revert to their own slot number, so the next new area is
		// drawn from slot count.
		for (int i = 0; i < 3; ++i) {
			if (i >= count) {
				order[i] = i;
			} else {
				order[i] = temp[i];
			}
			AppLog.debug2(TAG, "swapIndex mOrderingArea[" + i + "] = " + order[i]);
		}

		targetIndex = count - 1;
	}

	private void drawHandles(Canvas canvas, Rect position, int index) {
		// Handles sit on the four corners with a 10 dp radius, half the 20 dp hit margin used by
		// checkTouchArea.
		float radius = AppUtils.dpToPx(10, getContext());
		canvas.drawCircle(position.left, position.top, radius, handlePaints[index]);
		canvas.drawCircle(position.right, position.top, radius, handlePaints[index]);
		canvas.drawCircle(position.left, position.bottom, radius, handlePaints[index]);
		canvas.drawCircle(position.right, position.bottom, radius, handlePaints[index]);
	}

	// Converts between screen coordinates and 1920x1080 coordinates
	private int convertCoordinate(float value, float scale, boolean isToOriginal) {
		// On the x axis the factors reduce to 1920/viewWidth: a 640x360 image in a 960x540 view
		// gives scaleX 2/3 and fixedScale 3, so x 300 maps to 600.
		int baseWidth = 1920;
		float fixedScale = (float) baseWidth / imageWidth;

		// The y axis reuses the width-based factor, so y maps by 1080/viewHeight only for a 16:9
		// image; other shapes are logged and still converted.
		if (fixedScale != (1080f / imageHeight)) {
			AppLog.error2(TAG, "profile ERROR mImageWidth = " + imageWidth + ", mImageHeight = " + imageHeight);
		}

		if (isToOriginal) {
			return (int) (value * scale * fixedScale);
		} else {
			return (int) (value / fixedScale / scale);
		}
	}

	private void moveArea(MotionEvent event) {
		// With all slots used and nothing picked, there is no slot to draw into.
		if (maxReached && targetIndex < 0) {
			return;
		}

		int index;
		if (targetIndex >= 0) {
			index = order[targetIndex];
		} else {
			// No pick: the move extends the new area in slot count.
			index = count;
		}

		float eventX = event.getX();
		float eventY = event.getY();

		// lastX and lastY advance even when the step below is rejected, so a rejected step is
		// lost.
		float offsetX = lastX - eventX;
		float offsetY = lastY - eventY;

		float changingLeft = (lefts[index] - offsetX);
		float changingRight = (rights[index] - offsetX);

		float changingTop = (tops[index] - offsetY);
		float changingBottom = (bottoms[index] - offsetY);

		lastX = eventX;
		lastY = eventY;

		// Move mode shifts the whole rectangle, and a step that would put any edge on or past the
		// view border is dropped. Example: left 5 and a 10-pixel move left give changingLeft -5,
		// so nothing moves.
		if (targetIndex >= 0 && !isChangeArea) {
			if (changingLeft <= 0 || changingRight >= screenWidth || changingTop <= 0 || changingBottom >= screenHeight) {
				return;
			}

			lefts[index] = changingLeft;
			rights[index] = changingRight;
			tops[index] = changingTop;
			bottoms[index] = changingBottom;
		} else {
			if (eventX == lefts[index] && eventX == rights[index]) {
				lefts[index] = eventX;
				rights[index] = eventX;
			} else if (eventX < lefts[index] && eventX < rights[index]) {
				if (horizontalAnchor == 1) {
					rights[index] = lefts[index];
				}
				lefts[index] = eventX;
				horizontalAnchor = 0;
			} else if (eventX > lefts[index] && eventX < rights[index]) {
				// Finger inside the span: only the anchored edge follows, and with no anchor this
				// axis is unchanged.
				switch (horizontalAnchor) {
				case 0:
					lefts[index] = eventX;
					break;
				case 1:
					rights[index] = eventX;
					break;
				}
			} else if (eventX > lefts[index] && eventX > rights[index]) {
				if (horizontalAnchor == 0) {
					lefts[index] = rights[index];
				}
				rights[index] = eventX;
				horizontalAnchor = 1;
			}

			// Same rules on the vertical axis.
			if (eventY == tops[index] && eventY == bottoms[index]) {
				tops[index] = eventY;
				bottoms[index] = eventY;
			} else if (eventY < tops[index] && eventY < bottoms[index]) {
				if (verticalAnchor == 3) {
					bottoms[index] = tops[index];
				}

				tops[index] = eventY;
				verticalAnchor = 2;
			} else if (eventY > tops[index] && eventY < bottoms[index]) {
				switch (verticalAnchor) {
				case 2:
					tops[index] = eventY;
					break;
				case 3:
					bottoms[index] = eventY;
					break;
				}
			} else if (eventY > tops[index] && eventY > bottoms[index]) {
				if (verticalAnchor == 2) {
					tops[index] = bottoms[index];
				}
				bottoms[index] = eventY;
				verticalAnchor = 3;
			}

			// Restores left <= right if the steps above left the edges crossed.
			if (lefts[index] > rights[index]) {
				AppLog.error2(TAG, "mouse move swap mLeft[" + index + "] = " + lefts[index] + ", mRight[" + index + "] = "
						+ rights[index]);
				float temp = lefts[index];
				lefts[index] = rights[index];
				rights[index] = temp;
			}

			if (tops[index] > bottoms[index]) {
				AppLog.error2(TAG, "mouse move swap mTop[" + index + "] = " + tops[index] + ", mBottom[" + index + "] = "
						+ bottoms[index]);
				float temp = tops[index];
				tops[index] = bottoms[index];
				bottoms[index] = temp;
			}

			// Only the right and bottom edges are clamped, to the view size, and the test uses the
			// shifted box rather than the new edges.
			if (changingLeft <= 0 || changingRight >= screenWidth || changingTop <= 0 || changingBottom >= screenHeight) {
				if (changingBottom >= screenHeight) {
					bottoms[index] = screenHeight;
				}

				if (changingRight >= screenWidth) {
					rights[index] = screenWidth;
				}
			}
		}
	}
	
	public void setFlipStatus(boolean isFlipMode, boolean isMirrorMode) {
		AppLog.debug2(TAG, "[setFlipStatus] FlipMode = " + isFlipMode + ", MirrorMode = " + isMirrorMode);
		// Mirror alone flips horizontally, flip alone vertically, and both together turn the areas
		// by 180 degrees.
		flipMode = (!isFlipMode && !isMirrorMode) ? FlipMode.FLIP_NORMAL : 
					(!isFlipMode &&  isMirrorMode)? FlipMode.FLIP_WIDTH  : 
					(isFlipMode && !isMirrorMode) ? FlipMode.FLIP_HEIGHT : 
					(isFlipMode &&  isMirrorMode) ? FlipMode.FLIP_WIDTH_HEIGHT : null;
	}
}
