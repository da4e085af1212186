/*
 * Draws and drives a vertical fader strip. From top to bottom it shows a label bar, the value
 * text, a track with a thumb, an optional level meter on the right edge, and a bottom label. Touch
 * drags move an internal drag value, which is clamped to min..max, snapped to the step grid by
 * KnobControlv2.onStep, and passed to the listener only when the snapped value changes. The static
 * faderDb and faderText convert fader positions 0..1023 to dB for the bus fader type and for the
 * knob type Fader.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;

/**
 * A vertical fader: a vertical drag moves the value within min..max by step, scaled by the fader
 * ratio in fine mode. The value shows as text by the fader type.
 */
public class FaderControl extends View {

    /** The knob types, in the same order, and BusFader. */
    public enum faderTypes { Linear, Fader, OnOff, HA, Pan, Q, HoldTime44, HoldTime48, Decay44, Decay48, Ratio, ExpanderGain, CompanderGain, Knee, KneeWidth, Range, MS, Freq, GEQ, Div10, Div100,
        HoldTime88, HoldTime96, Decay88, Decay96, BusFader }

    /**
     * onFaderFocus is called with true on touch down and false on up or cancel. onFaderChange is
     * called only when a drag changes the snapped value, and onFaderDoubleClick when two downs
     * fall within 300 ms.
     */
    public interface FaderListener {
        void onFaderFocus(FaderControl v, boolean isFocused);
        void onFaderChange(FaderControl v);
        void onFaderScroll(FaderControl v, boolean down);
        void onFaderDoubleClick(FaderControl v);
    }

    public int Channel;
    public ChParam faderParam = ChParam.CH_NONE;
    /** Milliseconds a touch must rest on the fader before a drag moves it. */
    public int faderDelay = 0;
    public boolean isHilighted = false;

    private float faderMin = 0;
    /**
     * The default range 0..1023 with step 1 matches the span that faderDb maps.
     */
    private float faderMax = 1023;
    private float faderStep = 1;
    private float faderValue = 0;
    private float faderRatio = 1f;
    private faderTypes faderType = faderTypes.Fader;
    /**
     * Only 0 greys the thumb; any other value draws it in the fader colour.
     */
    private int chStatus = 1;
    boolean showMeter = true;
    /** The meter's level on the 0-127 meter scale. */
    int meter = 0;
    private String labelTop = "";
    private String labelBottom = "";
    private FaderListener faderListener;

    /**
     * dragValue keeps the unsnapped fractions between move events, so slow drags still add up to a
     * step.
     */
    private float dragValue;
    private float lastY;
    private long downTime;
    /**
     * The time of the previous touch down, kept for double-tap detection.
     */
    private long lastDownTime;

    private final Paint paintTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLabelBG = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintMeter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public FaderControl(Context context) {
        super(context);
        initControl(null);
    }

    public FaderControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(attrs);
    }

    public FaderControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl(attrs);
    }

    private void initControl(AttributeSet attrs) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        paintTrack.setColor(Color.BLACK);
        paintLabelBG.setColor(Color.TRANSPARENT);
        paintText.setColor(Color.WHITE);
        paintMeter.setColor(Color.rgb(0, 220, 80));
        paintText.setTextSize(14f);
        paintText.setTextAlign(Align.CENTER);
        setFaderColor("ORANGE");
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FaderControl);
            // The attr's integer indexes faderTypes, and a missing attr falls back to Fader.
            faderType = faderTypes.values()[a.getInt(R.styleable.FaderControl_faderType, faderTypes.Fader.ordinal())];
            if (a.getString(R.styleable.FaderControl_labelTop) != null) labelTop = a.getString(R.styleable.FaderControl_labelTop);
            if (a.getString(R.styleable.FaderControl_labelBottom) != null) labelBottom = a.getString(R.styleable.FaderControl_labelBottom);
            a.recycle();
        }
    }

    /** dB of a fader position 0..1023, as the console's fader law runs; 0 is -oo. */
    public static float faderDb(int value) {
        // The law is piecewise linear: 3 dB per step up to 15, then 1, 0.2, 0.1 and 0.05 dB. For
        // example, 1 gives -138, 16 gives -95, 224 gives -39.9, 424 gives -19.95, and 1023 gives
        // -19.95 + 0.05 * 599 = +10. Values above 1023 are read as 1023.
        if (value <= 0) return Float.NEGATIVE_INFINITY;
        if (value <= 15) return -138f + 3f * (value - 1);
        if (value <= 33) return -95f + (value - 16);
        if (value <= 223) return -77.8f + 0.2f * (value - 34);
        if (value <= 423) return -39.9f + 0.1f * (value - 224);
        return -19.95f + 0.05f * (Math.min(value, 1023) - 424);
    }

    public static String faderText(int value) {
        // Formatted with two decimals, so 424 shows as "-19.95".
        return value <= 0 ? "-oo" : String.format("%.2f", faderDb(value));
    }

    public void setFaderListener(FaderListener listener) {
        faderListener = listener;
    }

    public void setFaderMinMax(float min, float max, float step) {
        faderMin = min;
        faderMax = max;
        faderStep = step;
        invalidate();
    }

    public void setFaderType(faderTypes type) {
        faderType = type;
        invalidate();
    }

    public void setValue(float value) {
        // Setting the value from code redraws the fader but does not call the listener.
        faderValue = value;
        invalidate();
    }

    public int getFaderValue() {
        // The float value is rounded for display and for callers, since steps may leave it
        // fractional.
        return Math.round(faderValue);
    }

    public void setHilighted(boolean hilighted) {
        isHilighted = hilighted;
        invalidate();
    }

    /** 1 shows the channel on, 0 off (the thumb turns grey). */
    public void setChStatus(int status) {
        chStatus = status;
        invalidate();
    }

    /** Fine mode: a drag moves the value by this share of its normal amount. */
    public void setFaderRatio(float ratio) {
        faderRatio = ratio;
    }

    public void setFaderColor(String color) {
        switch (color) {
            case "GREEN": paintThumb.setColor(Color.rgb(0, 190, 60)); break;
            case "BLUE": paintThumb.setColor(Color.rgb(40, 110, 230)); break;
            default: paintThumb.setColor(Color.rgb(255, 140, 0)); break;
        }
        invalidate();
    }

    public void setShowMeter(boolean show) {
        showMeter = show;
        invalidate();
    }

    public void setMeter(int level) {
        // Skipping equal levels avoids a redraw for each repeated meter message.
        if (level == meter) return;
        meter = level;
        invalidate();
    }

    public void setLabelTop(String label) {
        labelTop = label;
        // The top label also serves as the accessibility description.
        setContentDescription(label);
        invalidate();
    }

    public void setLabelBottom(String label) {
        labelBottom = label;
        invalidate();
    }

    public void setLabelColor(int color) {
        paintLabelBG.setColor(color);
        invalidate();
    }

    private String valueText() {
        // BusFader has no knobTypes counterpart, so it is handled before the ordinal lookup. The
        // other types rely on both enums listing the same names in the same order.
        if (faderType == faderTypes.BusFader) return faderText(getFaderValue());
        return KnobControlv2.valueText(KnobControlv2.knobTypes.values()[faderType.ordinal()], getFaderValue());
    }

    /** The track runs between a 40 px reserve at the top and the bottom. */
    private float trackLength() {
        // The floor of 1 keeps the drag maths from dividing by zero before layout, when the height
        // is 0.
        return Math.max(1f, getHeight() - 80f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent, such as a scrolling bed, from taking over the gesture while
                // the fader is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A down within 300 ms of the previous down counts as a double tap. The drag still
                // starts normally.
                if (event.getEventTime() - lastDownTime < 300 && faderListener != null) faderListener.onFaderDoubleClick(this);
                lastDownTime = downTime = event.getEventTime();
                dragValue = faderValue;
                lastY = event.getY();
                if (faderListener != null) faderListener.onFaderFocus(this, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when moving up, and lastY advances even during the delay, so
                // movement made while waiting is discarded instead of jumping the fader.
                float dy = lastY - event.getY();
                lastY = event.getY();
                if (event.getEventTime() - downTime < faderDelay) return true;
                // For example, a height of 380 gives a 300 px track. Moving 30 px up on 0..1023
                // adds 30 / 300 * 1023 = 102.3, and with a fine ratio of 0.25 it adds about 25.6,
                // which snaps to 26.
                dragValue += dy / trackLength() * (faderMax - faderMin) * faderRatio;
                // Clamping before snapping keeps dragValue from running past the ends, so
                // reversing a drag responds at once.
                dragValue = Math.max(faderMin, Math.min(faderMax, dragValue));
                float value = KnobControlv2.onStep(dragValue, faderMin, faderStep);
                if (value != faderValue) {
                    faderValue = value;
                    invalidate();
                    if (faderListener != null) faderListener.onFaderChange(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (faderListener != null) faderListener.onFaderFocus(this, false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        rect.set(0, 0, w, 20f);
        canvas.drawRect(rect, paintLabelBG);
        canvas.drawText(labelTop, w / 2f, 15f, paintText);
        rect.set(w / 2f - 3f, 40f, w / 2f + 3f, 40f + trackLength());
        canvas.drawRect(rect, paintTrack);
        if (showMeter) {
            canvas.drawRect(w - 8f, 40f, w - 4f, 40f + trackLength(), paintTrack);
            canvas.drawRect(w - 8f, 40f + trackLength() * (1f - Math.min(meter, 127) / 127f), w - 4f, 40f + trackLength(), paintMeter);
        }
        // A zero or inverted range draws the thumb at the bottom instead of dividing by zero.
        float share = faderMax > faderMin ? (faderValue - faderMin) / (faderMax - faderMin) : 0;
        // The share 1 puts the thumb centre at y 40, the top of the track, and 0 puts it at the
        // bottom.
        float y = 40f + trackLength() * (1f - share);
        rect.set(4f, y - 12f, w - 4f, y + 12f);
        // The thumb colour is saved and restored, because the grey for an off channel must not
        // stick to later draws.
        int thumb = paintThumb.getColor();
        if (chStatus == 0) paintThumb.setColor(Color.GRAY);
        canvas.drawRoundRect(rect, 4f, 4f, paintThumb);
        paintThumb.setColor(thumb);
        // The highlight band sits behind the value text, in the thumb colour.
        if (isHilighted) canvas.drawRect(0, 22f, w, 36f, paintThumb);
        canvas.drawText(valueText(), w / 2f, 34f, paintText);
        canvas.drawText(labelBottom, w / 2f, h - 4f, paintText);
    }
}
