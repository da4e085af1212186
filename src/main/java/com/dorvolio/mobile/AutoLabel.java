/*
 * Custom view that draws two horizontally centered strings: a label near the top and a second
 * string on the bottom edge. onMeasure takes the width from the parent's spec and shrinks the
 * lower string's font until a sample string fits. It sets the label font to three quarters of that
 * size and derives the label baseline and the view height from the label font. The setters only
 * store text or color and invalidate, so later draws reuse those measured sizes.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AutoLabel extends View {
	private int topLine = 10;
	private String labelText;
	private String underText;
	private Paint paintFG;
	private Paint paintUnder;
	private int lastHeight = -1;
	private int textSize = 40;

	public AutoLabel(Context context) {
		super(context);
		initView();
	}

	public AutoLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AutoLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		paintFG = new Paint();
		paintFG.setAntiAlias(true);
		paintFG.setColor(Color.WHITE);
		paintFG.setTextSize(40);
		paintFG.setTextAlign(Paint.Align.CENTER);
		paintUnder = new Paint();
		paintUnder.setAntiAlias(true);
		paintUnder.setColor(Color.WHITE);
		paintUnder.setTextSize(40);
		paintUnder.setTextAlign(Paint.Align.CENTER);
		labelText = "";
		underText = "WWWWWW";
	}

	public void setText(String text) {
		labelText = text;
		invalidate();
	}

	public void setTextUnder(String text) {
		underText = text;
		invalidate();
	}

	public void setTextColor(int color) {
		paintFG.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = 100;

		// Get the specs we're given. Don't bother with the height
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		Log.d("LABEL", String.format("Width %s: %d", widthMode, widthSize));
		Log.d("LABEL", String.format("Height %s: %d", heightMode, heightSize));

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = Math.min(desiredWidth, widthSize);
		} else {
			// Be whatever you want
			width = desiredWidth;
		}

		// Shrink the text until the sample string fits the width
		textSize = 80;
		paintUnder.setTextSize(textSize);
		// With a width of 0 or less, no size ever fits, so the loop stops at the floor of 12.
		while (paintUnder.measureText("WWWWqyjW") >= width) {
			if (textSize <= 12)
				break;
			textSize--;
			paintUnder.setTextSize(textSize);
		}
		// Example: a lower font of 40 gives a label font of 30.
		paintFG.setTextSize(Math.max(textSize * 0.75f, 8));
		Rect paintBounds = new Rect();
		// Only the first three characters, WWW, are measured; their height h puts the label
		// baseline at h + 1 and makes the view 3h tall, so h = 20 gives a baseline of 21 and a
		// height of 60.
		paintFG.getTextBounds("WWWW", 0, 3, paintBounds);
		topLine = paintBounds.height() + 1;

		// MUST CALL THIS
		int height = 3 * paintBounds.height();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The lower string's baseline is one pixel above the bottom edge, and the label's baseline
		// is topLine; both are centered on the view's midline.
		canvas.drawText(underText, getWidth() / 2.0f, getHeight() - 1,
				paintUnder);
		canvas.drawText(labelText, getWidth() / 2.0f, topLine, paintFG);
	}
}
