/*
 * A horizontal counterpart of FaderControl: touch drags move a drag value, which is clamped to
 * min..max, snapped with KnobControlv2.onStep, and reported only when the snapped value changes.
 * The value text comes from KnobControlv2.valueText through the matching knob type. The thumb
 * turns blue when highlighted, and side labels sit in 60 px margins at each end.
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

/**
 * The horizontal fader at the top of the channel and EQ screens: a horizontal drag moves the value
 * within min..max by step, scaled by the fader ratio in fine mode.
 */
public class FaderControlH extends View {

    /** In the same order as KnobControlv2.knobTypes: the screens map one to the other by ordinal. */
    public enum faderTypes { Linear, Fader, OnOff, HA, Pan, Q, HoldTime44, HoldTime48, Decay44, Decay48, Ratio, ExpanderGain, CompanderGain, Knee, KneeWidth, Range, MS, Freq, GEQ, Div10, Div100,
        HoldTime88, HoldTime96, Decay88, Decay96 }

    /**
     * onFaderFocus is called with true on down and false on up or cancel. onFaderChange is called
     * only when the snapped value changes.
     */
    public interface FaderListenerH {
        void onFaderFocus(FaderControlH v, boolean isFocused);
        void onFaderChange(FaderControlH v);
    }

    private float faderMin = 0;
    /**
     * The default range 0..10 applies until setFaderMinMax is called.
     */
    private float faderMax = 10;
    private float faderStep = 1;
    private float faderValue = 0;
    private float faderRatio = 1f;
    private faderTypes faderType = faderTypes.Linear;
    private boolean isHilighted = false;
    private String labelTop = "";
    private String labelLeft = "";
    private String labelRight = "";
    private FaderListenerH faderListener;
    private float dragValue;
    private float lastX;

    private final Paint paintTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public FaderControlH(Context context) {
        super(context);
        initControl(null);
    }

    public FaderControlH(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(attrs);
    }

    public FaderControlH(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl(attrs);
    }

    private void initControl(AttributeSet attrs) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        paintTrack.setColor(Color.BLACK);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(14f);
        paintText.setTextAlign(Align.CENTER);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FaderControlH);
            // A missing faderType attr reads as 0, which is Linear.
            faderType = faderTypes.values()[a.getInt(R.styleable.FaderControlH_faderType, 0)];
            if (a.getString(R.styleable.FaderControlH_labelLeft) != null) labelLeft = a.getString(R.styleable.FaderControlH_labelLeft);
            if (a.getString(R.styleable.FaderControlH_labelRight) != null) labelRight = a.getString(R.styleable.FaderControlH_labelRight);
            a.recycle();
        }
    }

    public void setFaderListener(FaderListenerH listener) {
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
        faderValue = value;
        invalidate();
    }

    public int getFaderValue() {
        return Math.round(faderValue);
    }

    public void setLabelTop(String label) {
        labelTop = label;
        invalidate();
    }

    public void setHilighted(boolean hilighted) {
        isHilighted = hilighted;
        invalidate();
    }

    /** Fine mode: a drag moves the value by this share of its normal amount. */
    public void setFaderRatio(float ratio) {
        faderRatio = ratio;
    }

    /** The track leaves 60 px at each end for the side labels. */
    private float trackLength() {
        // The floor of 1 avoids division by zero before the view has a width.
        return Math.max(1f, getWidth() - 120f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from intercepting the horizontal drag while the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragValue = faderValue;
                lastX = event.getX();
                if (faderListener != null) faderListener.onFaderFocus(this, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right raises the value. For example, a 420 px width gives a 300 px
                // track, so 30 px to the right on 0..10 adds 1.0, or 0.25 with a fine ratio of
                // 0.25.
                dragValue += (event.getX() - lastX) / trackLength() * (faderMax - faderMin) * faderRatio;
                lastX = event.getX();
                // dragValue is clamped but not snapped, so fractions of a step carry over between
                // moves.
                dragValue = Math.max(faderMin, Math.min(faderMax, dragValue));
                float value = KnobControlv2.onStep(dragValue, faderMin, faderStep);
                // Comparing the snapped value keeps the listener from being called for motion
                // within one step.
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
        float mid = h * 0.6f;
        rect.set(60f, mid - 3f, 60f + trackLength(), mid + 3f);
        canvas.drawRect(rect, paintTrack);
        // A zero or inverted range pins the thumb to the left end.
        float share = faderMax > faderMin ? (faderValue - faderMin) / (faderMax - faderMin) : 0;
        float x = 60f + trackLength() * share;
        paintThumb.setColor(isHilighted ? Color.rgb(0, 140, 255) : Color.rgb(220, 220, 220));
        rect.set(x - 10f, mid - 14f, x + 10f, mid + 14f);
        canvas.drawRoundRect(rect, 4f, 4f, paintThumb);
        // This works because faderTypes and knobTypes list the same names in the same order;
        // adding a type to one enum alone would shift this mapping.
        String value = KnobControlv2.valueText(KnobControlv2.knobTypes.values()[faderType.ordinal()], getFaderValue());
        canvas.drawText(labelTop + " " + value, w / 2f, 16f, paintText);
        canvas.drawText(labelLeft, 30f, mid + 5f, paintText);
        canvas.drawText(labelRight, w - 30f, mid + 5f, paintText);
    }
}
