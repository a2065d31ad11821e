package com.priveria.shc.main.live.refactoring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.priveria.shc.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
   LabelAtlas packs variously-sized text labels into a single bitmap.
   You can add labels to the atlas by calling
   {@link LabelAtlas#drawLabel(String, Paint, Paint)}; the return value
   identifies the added label. The underlying {@link Bitmap} is
   obtained by calling {@link LabelAtlas#getBitmap()}.
 */
public class LabelAtlas {
  private final static String TAG = "l";
  
    private int width;
    private int height;
    
    private Bitmap bitmap;
    private Canvas canvas;
    
    /**
     * The cursor marks the next free spot in the current row. rowHeight is the tallest label
     * placed in that row.
     */
    private int cursorX = 0;
    private int cursorY = 0;
    private int rowHeight;
    
    private ArrayList<TextLabel> labels;

    public LabelAtlas(int width, int height) {
	this.width = width;
	this.height = height;
	this.labels = new ArrayList<TextLabel>();

	this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        bitmap.eraseColor(Color.TRANSPARENT);
    }
    
    public static int measureTextWidth(String text, Paint paint) {
	float textWidth = paint.measureText(text);
	return (int)Math.ceil(textWidth);
    }
    
    public static int measureLineHeight(Paint paint) {
	// Paint ascent is negative, so it is negated before rounding up. Ascent -11.2 and descent 2.9
	// give 12 + 3 = 15.
	int lineHeight = (int)Math.ceil(-paint.ascent()) + (int)Math.ceil(paint.descent());
	return lineHeight;
    }

    public int drawLabel(String text, Paint paint, Paint outlinePaint) {
      // Null text or paint still claims an index, with zero size, and draws nothing.
      boolean drawable = (text != null && paint != null);
      int ascent = 0, descent = 0, textWidth = 0;
      if (drawable) {
	ascent = (int)Math.ceil(-paint.ascent());
	descent = (int)Math.ceil(paint.descent());
	textWidth = (int)Math.ceil(paint.measureText(text));
      }
      int textHeight = ascent + descent;
	
	// Figure out the nicest rectangle to fit this label.
	int resWidth = Math.min(width, textWidth);
	int resHeight = Math.max(0, textHeight);
	resWidth = Math.max(0, resWidth);

	// Use the current cursor position as a placeholder.
	int croppedX = cursorX;
	int croppedY = cursorY;
	int croppedRowHeight = rowHeight;
	int croppedWidth = resWidth;
	int croppedHeight = resHeight;

	// Clamp the label to the texture width.
	if (resWidth > width) {
	  resWidth = width;
        }
	// The label does not fit in the current row. Add a new row.
	if ((croppedX + resWidth) > width) {
	    croppedX = 0;
	    croppedY += croppedRowHeight;
	    croppedRowHeight = 0;
	}

	// Update the row height.
	croppedRowHeight = Math.max(croppedRowHeight, resHeight);

	// If we're out of vertical space, throw up our hands.
	if ((croppedY + croppedRowHeight) > height) {
	    throw new IllegalArgumentException("Out of texture space.");
	}
	
	// Baseline is the row top plus the rounded-up ascent.
	int baseline = croppedY + ascent;   // the baseline where chars are drawn
	// Draw the label to the texture.
	if (drawable) {
	    if (outlinePaint != null) {
		canvas.drawText(text, croppedX + (width / 2), baseline, outlinePaint);
	    }
	    canvas.drawText(text, croppedX + (width / 2), baseline, paint);
	}
	
	cursorX = croppedX + resWidth;
	cursorY = croppedY;
	rowHeight = croppedRowHeight;
	
	// The crop keeps the bottom edge as y and a negative height. y 20 and height 15 give {x, 35,
	// w, -15}.
	labels.add(new TextLabel(resWidth, resHeight,
				 ascent, croppedX, croppedY + resHeight, 
				 croppedWidth, -croppedHeight));
	AppLog.info2(TAG, "label " + text + " " + labels.get(labels.size() - 1));

	// The index is the label's position in the list and stays stable, because labels are only
	// appended.
	return labels.size() - 1;
    }
    
    public Bitmap getBitmap() {
	return bitmap;
    }

  private static class TextLabel {
	
	public float width;
	public float height;
	public float baseline;
	public int[] crop;

	public TextLabel(float width, float height, float baseline,
			  int croppedX, int croppedY, int croppedWidth, int croppedHeight) {
	    this.width = width;
	    this.height = height;
	    this.baseline = baseline;
	    this.crop = new int[] {
		croppedX, croppedY,croppedWidth,croppedHeight
	    };
	}
	
	@Override
	public String toString() {
	    return "Label [width=" + width + ", height=" + height
		    + ", baseline=" + baseline + ", mCrop="
		    + Arrays.toString(crop) + "]";
	}
    }
}
