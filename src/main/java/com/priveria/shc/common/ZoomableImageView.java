/*
 * Shows a bitmap fitted and centred in the view, lets the user pinch-zoom between minZoom and
 * maxZoom and drag the zoomed image, and reports single taps in bitmap coordinates. onMeasure
 * builds the fit matrix and computes the margins and pan limits that the touch listener and
 * ScaleListener share. The touch listener passes each event to the scale detector and clamps drags
 * on axes where the zoomed image is larger than the view, so its edges stay at or beyond the view
 * edges. Both write one shared Matrix. zoomScale is relative to the fit, so 1 is the fitted size.
 * setImageBitmap must run before measurement, because the fit ratios divide by the bitmap size.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
	
	private ScaleGestureDetector scaleDetector;
	private Matrix matrix = new Matrix();
	/**
	 * 0 means no finger, 1 a single-finger drag, 2 a second finger or a pinch in progress.
	 */
	private int touchMode = 0;
	private PointF lastTouchPoint = new PointF();
	private PointF startTouchPoint = new PointF();
	private float minZoom = 1f;												// 영상 줌 축소 범위 (1배 이하 불가)
	private float maxZoom = 4f;												// 영상 줌 확대 범위 (4배)
	private float zoomScale = 1f;
	private float viewWidth, viewHeight;									// ImageView 크기
	private float deltaX = 0, deltaY = 0;
	/**
	 * Zoomed size of the fitted image, used to decide which axes may pan.
	 */
	private float scaledWidth = 0, scaledHeight = 0;
	private float imageWidth, imageHeight;									// 원본이미지 크기 (calculate)
	private float offsetX, offsetY;											// 이미지 여백값 (calculate)
	private float baseImageWidth, baseImageHeight;							// 여백을 제외한 이미지 크기 (calculate)
	/**
	 * How far left or up the image may be translated, equal to zoomScale times the fitted size
	 * minus the view size; this is negative when the zoomed image is smaller than the view on that
	 * axis.
	 */
	private float maxTranslateX, maxTranslateY;
	/**
	 * Reused buffer for reading the matrix's nine values.
	 */
	private float[] matrixValues;
	
	private PointSelectListener itemClickListener = null;					// 지정 영상선택 이벤트 핸들러
	
	
	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(matrix);
		// MATRIX scale type makes the ImageView draw with the matrix passed to setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Each event goes to the scale detector first, so a pinch updates zoomScale and
				// touchMode before the pan logic reads them.
				scaleDetector.onTouchEvent(motionEvent);

				matrix.getValues(matrixValues);

				float zoomedImageX = matrixValues[Matrix.MTRANS_X];
				float zoomedImageY = matrixValues[Matrix.MTRANS_Y];

				PointF currentTouchPoint = new PointF(motionEvent.getX(), motionEvent.getY());

				switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
					startTouchPoint.set(lastTouchPoint);
					touchMode = 1;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
					startTouchPoint.set(lastTouchPoint);
					touchMode = 2;
					break;

				case MotionEvent.ACTION_MOVE:
					// Drags pan only with two fingers down or, with one finger, when zoomed past
					// the fitted size.
					if ((touchMode == 2) || (touchMode == 1 && (zoomScale > minZoom))) {
						deltaX = currentTouchPoint.x - lastTouchPoint.x;
						deltaY = currentTouchPoint.y - lastTouchPoint.y;

						scaledWidth = Math.round(baseImageWidth * zoomScale);
						scaledHeight = Math.round(baseImageHeight * zoomScale);

						// An axis where the zoomed image is smaller than the view cannot move;
						// otherwise its translation stays between 0 and -maxTranslate. Example:
						// with a 1080x1920 view, a 2000x1000 image and zoom 2, scaledHeight 1080
						// is below 1920, so deltaY is 0 and X stays between 0 and -1080.
						if (scaledWidth < viewWidth) {
							// x축 이동제한
							deltaX = 0;
							if (zoomedImageY + deltaY > 0) {
								deltaY = -zoomedImageY;
							} else if ((zoomedImageY + deltaY) < -maxTranslateY) {
								deltaY = -(zoomedImageY + maxTranslateY);
							}
						} else if (scaledHeight < viewHeight) {
							// y축 이동제한
							deltaY = 0;
							if (zoomedImageX + deltaX > 0) {
								deltaX = -zoomedImageX;
							} else if ((zoomedImageX + deltaX) < -maxTranslateX) {
								deltaX = -(zoomedImageX + maxTranslateX);
							}
						} else {
							if (zoomedImageX + deltaX > 0) {
								deltaX = -zoomedImageX;
							} else if ((zoomedImageX + deltaX) < -maxTranslateX) {
								deltaX = -(zoomedImageX + maxTranslateX);
							}

							if (zoomedImageY + deltaY > 0) {
								deltaY = -zoomedImageY;
							} else if ((zoomedImageY + deltaY) < -maxTranslateY) {
								deltaY = -(zoomedImageY + maxTranslateY);
							}
						}
						matrix.postTranslate(deltaX, deltaY);
						// Moving the last point only after a pan keeps the deltas incremental.
						lastTouchPoint.set(currentTouchPoint.x, currentTouchPoint.y);
					}
					break;

				case MotionEvent.ACTION_UP:
					float x = motionEvent.getX();
					float y = motionEvent.getY();

					float[] values = new float[9];
					matrix.getValues(values);

					float transX = values[Matrix.MTRANS_X];
					float transY = values[Matrix.MTRANS_Y];
					float scaleX = values[Matrix.MSCALE_X];
					float scaleY = values[Matrix.MSCALE_Y];

					// Inverts scale and translation; with scale 0.54 and transX 0, a tap at x 270
					// maps to bitmap x 500.
					float screenX = (x / scaleX) - (transX / scaleX);
					float screenY = (y / scaleY) - (transY / scaleY);

					touchMode = 0;

					// A release within 10 px of the start point on both axes counts as a tap;
					// ACTION_POINTER_DOWN also resets that start point.
					int moveX = (int) Math.abs(currentTouchPoint.x - startTouchPoint.x);
					int moveY = (int) Math.abs(currentTouchPoint.y - startTouchPoint.y);

					if (moveX < 10 && moveY < 10 && itemClickListener != null) {
						// 선택한 포인트의 이미지 기준 좌표 전달
						itemClickListener.onPointSelected(screenX, screenY);
					}

					// 100% 보기 위치변경
					if (zoomScale <= minZoom) {
						// setScale replaces the whole matrix, dropping any pan; the fit scale and
						// centring offsets are then applied again.
						float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
						float scale2 = scale;

						matrix.setScale(scale, scale2);
						matrix.postTranslate(offsetX, offsetY);
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 0;
					break;
				}
				// Reapplies the matrix on every event, publishing changes made here and by
				// ScaleListener.
				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}


	public void setOnItemClickListener(PointSelectListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap is ignored, keeping the previous image and its recorded size.
		if (bm != null) {
			super.setImageBitmap(bm);
			imageWidth = (float)bm.getWidth();
			imageHeight = (float)bm.getHeight();
		}
	}

	public void setMaxZoom(float x) {
		// Takes effect at the next pinch; the current zoom is not clamped to the new value.
		maxZoom = x;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = (float)MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = (float)MeasureSpec.getSize(heightMeasureSpec);

		// Fit-inside ratio: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, a
		// 1080x540 image, offsetY 690 and offsetX 0.
		float ratioW = viewWidth / imageWidth;
		float ratioH = viewHeight / imageHeight;
		float bestRatio = Math.min(ratioW, ratioH);

		matrix.setScale(bestRatio, bestRatio);
		setImageMatrix(matrix);
		// Every measure pass resets zoom and pan to the fitted view.
		zoomScale = 1f;

		offsetY = viewHeight - (imageHeight * bestRatio);
		offsetX = viewWidth - (bestRatio * imageWidth);

		offsetY /= 2;
		offsetX /= 2;

		matrix.postTranslate(offsetX, offsetY);

		// Fitted image size in view pixels; zoomScale multiplies this size.
		baseImageWidth = viewWidth - (offsetX * 2);
		baseImageHeight = viewHeight - (offsetY * 2);

		// Works out to zoomScale * baseImageWidth - viewWidth, so it is 0 at zoom 1 on the axis
		// the image fills.
		maxTranslateX = (viewWidth * zoomScale) - viewWidth - ((offsetX * 2) * zoomScale);
		maxTranslateY = (viewHeight * zoomScale) - viewHeight - ((offsetY * 2) * zoomScale);

		setImageMatrix(matrix);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			touchMode = 2;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = detector.getScaleFactor();
			float origScale = zoomScale;

			zoomScale *= mScaleFactor;

			// A clamped zoom recomputes the factor so the matrix stays in step with zoomScale; for
			// example, 3.5 times 1.5 gives 5.25, which is capped to 4 with a factor of 4/3.5,
			// about 1.14.
			if (zoomScale > maxZoom) {
				zoomScale = maxZoom;
				mScaleFactor = maxZoom / origScale;
			} else if (zoomScale < minZoom) {
				zoomScale = minZoom;
				mScaleFactor = minZoom / origScale;
			}

			// The pan limits follow the new zoom before the matrix is corrected below.
			maxTranslateX = (viewWidth * zoomScale) - viewWidth - ((offsetX * 2) * zoomScale);
			maxTranslateY = (viewHeight * zoomScale) - viewHeight - ((offsetY * 2) * zoomScale);

			// While the zoomed image fails to fill the view on some axis, scaling pivots on the
			// view centre; once it fills both axes, scaling pivots on the pinch focus.
			if (baseImageWidth * zoomScale <= viewWidth || baseImageHeight * zoomScale <= viewHeight) {
				matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);

				// Shrinking can pull an edge inside the view, so the translation is brought back
				// within 0 to -maxTranslate: only Y is corrected when the width is below the view,
				// otherwise only X.
				if (mScaleFactor < 1) {
					matrix.getValues(matrixValues);

					float x = matrixValues[Matrix.MTRANS_X];
					float y = matrixValues[Matrix.MTRANS_Y];

					if (mScaleFactor < 1) {
						if (Math.round(baseImageWidth * zoomScale) < viewWidth) {
							if (y < -maxTranslateY) {
								matrix.postTranslate(0, -(y + maxTranslateY));
							} else if (y > 0) {
								matrix.postTranslate(0, -y);
							}
						} else {
							if (x < -maxTranslateX) {
								matrix.postTranslate(-(x + maxTranslateX), 0);
							} else if (x > 0) {
								matrix.postTranslate(-x, 0);
							}
						}
					}
				}
			} else {
				matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

				matrix.getValues(matrixValues);

				float x = matrixValues[Matrix.MTRANS_X];
				float y = matrixValues[Matrix.MTRANS_Y];

				// Scaling up about a focus inside the view moves the edges outward, so only a
				// shrink needs both axes clamped.
				if (mScaleFactor < 1f) {
					if (x < -maxTranslateX) {
						matrix.postTranslate(-(x + maxTranslateX), 0);
					} else if (x > 0) {
						matrix.postTranslate(-x, 0);
					}

					if (y < -maxTranslateY) {
						matrix.postTranslate(0, -(y + maxTranslateY));
					} else if (y > 0) {
						matrix.postTranslate(0, -y);
					}
				}
			}
			return true;
		}
	}
}
