/*
 * Meter view that shows either the barmeter image or the grmeter image with a side arrow, as
 * chosen by setMeterType. The one-argument setMeter quantizes a raw value into one of 18 bar
 * steps. The three-argument setMeter sets two grmeter layers and places the arrow. Images change
 * through Drawable levels on the 0 to 10000 scale, and a level is set only when the computed value
 * differs from the cached reading. calcArrow turns the stored arrow fraction into pixel bounds and
 * runs again on every size change.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BargraphControl extends ImageView {
	/**
	 * Loaded only outside the layout editor; it stays null in edit mode, and each use checks for
	 * that.
	 */
	private Drawable arrow;
	private int lastValue = 0;
	private int lastGRValue = 0;
	private double arrowPos;
	private double arrowPixel;
	private double lastArrow = 0;
	private int meterType = 0;

	public BargraphControl(Context context) {
		super(context);
		initView();
	}

	public BargraphControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BargraphControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setAdjustViewBounds(true);
		if (!isInEditMode()) {
			arrow = getResources().getDrawable(R.drawable.meter_arrow);
		}
	}

	public void setMeterType(int type) {
		// The new image's layers start at level 0, so the cached readings start there too.
		lastValue = 0;
		lastGRValue = 0;
		if (type == 1) {
			meterType = 1;
			setImageResource(R.drawable.grmeter);
		} else {
			meterType = 0;
			setImageResource(R.drawable.barmeter);
		}
	}

	public void setMeter(int value) {
		int LEDSegment = 0;
		if (meterType == 0) {
			// Example: 0x50 lies between 0x4F and 0x57, so it gives segment 5 and level 5 / 17 ×
			// 10000 = 2941.
			if (value < 0x1F) {
				LEDSegment = 0;
			}
			else if (value < 0x33) {
				LEDSegment = 1;
			}
			else if (value < 0x3F) {
				LEDSegment = 2;
			}
			else if (value < 0x47) {
				LEDSegment = 3;
			}
			else if (value < 0x4F) {
				LEDSegment = 4;
			}
			else if (value < 0x57) {
				LEDSegment = 5;
			}
			else if (value < 0x5F) {
				LEDSegment = 6;
			}
			else if (value < 0x67) {
				LEDSegment = 7;
			}
			else if (value < 0x6B) {
				LEDSegment = 8;
			}
			else if (value < 0x6F) {
				LEDSegment = 9;
			}
			else if (value < 0x71) {
				LEDSegment = 10;
			}
			else if (value < 0x73) {
				LEDSegment = 11;
			}
			else if (value < 0x77) {
				LEDSegment = 12;
			}
			else if (value < 0x79) {
				LEDSegment = 13;
			}
			else if (value < 0x7B) {
				LEDSegment = 14;
			}
			else if (value < 0x7E) {
				LEDSegment = 15;
			}
			else if (value < 0x7F) {
				LEDSegment = 16;
			}
			else {
				LEDSegment = 17;
			}
			if (LEDSegment != lastValue) {
				int percent = (int)((((float)LEDSegment) / 17.0f) * 10000.0f);
				if (getDrawable() != null)
					getDrawable().setLevel(percent);
			}
		}
		lastValue = LEDSegment;
	}

	public void setMeter(int signal, int gr, int point) {
		if (meterType == 1) {
					
		int GRSegment;
		int LEDSegment;
		
		// A gr of 0x7E or above gives 0, and below 0x3F gives 10000. Between them, linear pieces
		// meet at 5000 (0x6F) and 8200 (0x57), so gr 0x76 gives 700 + 8/15 × 4300 = 2993.
		if ( gr >= 0x7E) GRSegment =     0;
		else if ( gr >= 0x6F) GRSegment =   700+(int)(((double)(0x7E - gr) / 15.0) * 4300);
		else if ( gr >= 0x57) GRSegment =  5000+(int)(((double)(0x6F - gr) / 24.0) * 3200);
		else if ( gr >= 0x3F) GRSegment =  8200+(int)(((double)(0x57 - gr) / 24.0) * 1600);
		else GRSegment = 10000;
		if( GRSegment != lastGRValue ) {
			if (getDrawable() != null)
				((LayerDrawable)getDrawable()).findDrawableByLayerId(R.id.grlevel).setLevel( GRSegment );
			lastGRValue = GRSegment;
		}

		// A signal below 0x3F gives 0, and 0x7F or above gives 9900. The pieces pass 1800 at 0x57
		// and 5000 at 0x6F, so signal 0x63 gives 1800 + 12/24 × 3200 = 3400.
		if( signal < 0x3F ) LEDSegment =     0;
		else if( signal < 0x57 ) LEDSegment =   200+(int)(((double)(signal - 0x3F) / 24.0) * 1600);
		else if( signal < 0x6F ) LEDSegment =  1800+(int)(((double)(signal - 0x57) / 24.0) * 3200);
		else if( signal < 0x7F ) LEDSegment =  5000+(int)(((double)(signal - 0x6F) / 15.0) * 4300);
		else LEDSegment = 9900;
		if( LEDSegment != lastValue ) {			
			if (getDrawable() != null)
				((LayerDrawable)getDrawable()).findDrawableByLayerId(R.id.siglevel).setLevel( LEDSegment );
			lastValue = LEDSegment;
		} 
		
		// point becomes a fraction of the height: 0 or above gives 0.07, -120 gives 0.5, -300
		// gives 0.82 and below -420 gives 0.95; for example, -60 gives 0.5 × 0.43 + 0.07 = 0.285.
		if (point < -420) {
			arrowPos = 0.95;
		} else if (point < -300) {
			arrowPos = 0.82 + ((-(((point + 300) / 120.0f)) * 0.11));
		} else if (point < -120) {
			arrowPos = 0.5 + ((-(((point + 120) / 180.0f)) * 0.32));
		} else if (point < 0) {
			arrowPos = ((-(point / 120.0f)) * 0.43) + 0.07;
		} else {
			arrowPos = 0.07;
		}
		calcArrow();
		}
	}

	private void calcArrow() {
		// The arrow is a square 15% of the view width, flush with the right edge and centered on
		// arrowPos × height; until a point is set, arrowPos is 0, which places it at the top.
		arrowPixel = Math.round(arrowPos * getHeight());
		float arrowWidth = getWidth() * 0.15f;
		if (arrow != null)
			arrow.setBounds((int)(getWidth() - arrowWidth),
					(int)(arrowPixel - (arrowWidth / 2.0f)),
					getWidth(),
					(int)(arrowPixel + (arrowWidth / 2.0f)));
		lastArrow = arrowPixel;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		calcArrow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    // The arrow is drawn over the image only for meter type 1.
	    if (arrow != null && meterType == 1)
			arrow.draw(canvas);
	}

}
