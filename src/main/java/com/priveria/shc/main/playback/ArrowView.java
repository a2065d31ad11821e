/*
 * Draws an arrow as a line from a center point with a circle at its far end, rotated by a degree
 * value, and tests whether a point hits the circle's bounding square. Callers set center, length,
 * degree and radius through setters; none of them invalidate, so changes show at the next redraw.
 */
package com.priveria.shc.main.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {
	
	private Paint fillPaint;
	private Paint strokePaint;
	
	/**
	 * Static and shared by both paints, so fill and outline are the same color.
	 */
	private static int ARROW_COLOR = Color.rgb(0, 84, 255);	
	
	private boolean visible = true;
	
	private float centerX;
	private float centerY;
	
	private float lineLength;
	
	/**
	 * Clockwise rotation in degrees about the center; 0 points the arrow straight up.
	 */
	private float degree;
	
	private int radius;
	
	/**
	 * Construct an ArrowView, allowing you to define and inflate ui resources.
	 */
	public ArrowView(Context context, AttributeSet attrs){
		
		super(context, attrs);
		
		initPaints();
	}
	
	private void initPaints(){
		
		// paint for the arrow fill.
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(ARROW_COLOR);
		
		// paint for the arrow outline.
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(ARROW_COLOR);
	}
	
	public boolean isVisible(){
		return visible;
	}
	
	public void setCenter(float x, float y){
		centerX = x;
		centerY = y;
	}
	
	public void setLineLength(float length){
		lineLength = length;
	}
	
	public void setDegree(float deg){
		degree = deg;
	}
	
	public void setRadius(int r){
		radius = r;
	}

	public void setTouchColor(boolean pushed) {
		
	}
	
	// Tests whether the point lies in the square around the arrow's head circle.
	public boolean containsPoint(float x, float y){
		
		// Subtracting 90 makes 0 degrees point up. Example: degree 0 gives cos 0 and sin -1, so
		// the circle center is (centerX, centerY - lineLength - radius), matching onDraw; degree
		// 90 gives (centerX + lineLength + radius, centerY).
		double x1 = centerX + (lineLength + radius) * Math.cos((degree - 90) * Math.PI / 180);
		double y1 = centerY + (lineLength + radius) * Math.sin((degree - 90) * Math.PI / 180);
		
		RectF rt = new RectF();
		
		rt.left = (float)x1 - radius;
		rt.top = (float)y1 - radius;
		rt.right = (float)x1 + radius;
		rt.bottom = (float)y1 + radius;
		
		// The square's corners lie outside the drawn circle but still count as hits.
		return rt.contains(x, y);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		if (visible)		{
			// Rotating the canvas about the center lets the line and circle always be drawn
			// vertically upward.
			canvas.rotate(degree, centerX, centerY);
			// Each shape is drawn with the fill paint and again with the 1 px stroke, which
			// slightly widens the circle's edge.
			canvas.drawLine(centerX, centerY, centerX, centerY - lineLength, fillPaint);
			canvas.drawLine(centerX, centerY, centerX, centerY - lineLength, strokePaint);

			canvas.drawCircle(centerX, centerY - lineLength - radius, radius, fillPaint);
			canvas.drawCircle(centerX, centerY - lineLength - radius, radius, strokePaint);

		}
	}

}
