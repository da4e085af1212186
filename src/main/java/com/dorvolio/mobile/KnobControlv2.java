/*
 * Draws a knob as a filled circle with a 270-degree value arc, and turns it by a vertical drag or,
 * in twirl mode, by circling the centre. Each move goes through moveTo, which snaps to the step
 * grid, clamps to the range and calls the listener only on a real change. The static tables and
 * valueText format values by type for knobs and both fader classes, and the static onStep is the
 * snapping rule that those faders share.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;

/**
 * A rotary knob bound to a channel parameter. It shows its value as text by its type and turns by
 * a vertical drag, or by a circular drag in twirl mode.
 */
public class KnobControlv2 extends View {

    /** In the order of the knobType attr's values. */
    public enum knobTypes { Linear, Fader, OnOff, HA, Pan, Q, HoldTime44, HoldTime48, Decay44, Decay48, Ratio, ExpanderGain, CompanderGain, Knee, KneeWidth, Range, MS, Freq, GEQ, Div10, Div100,
        HoldTime88, HoldTime96, Decay88, Decay96 }

    /**
     * onKnobFocus is called on each touch down. onKnobChange is called only when moveTo changes
     * the value.
     */
    public interface KnobListener {
        void onKnobFocus(KnobControlv2 v);
        void onKnobChange(KnobControlv2 v);
    }

    /**
     * The label of each EQ frequency step 0..124: the preferred numbers of forty steps a decade
     * (about twelve an octave), step 4 is 20 Hz and step 124 is 20 kHz.
     */
    public static final String[] freqMap = new String[125];

    /**
     * The forty mantissas of one decade, which the static block scales by powers of ten.
     */
    private static final double[] preferredNumbers = { 1.00, 1.06, 1.12, 1.18, 1.25, 1.32, 1.40, 1.50, 1.60, 1.70, 1.80, 1.90, 2.00, 2.12, 2.24, 2.36, 2.50, 2.65, 2.80, 3.00,
            3.15, 3.35, 3.55, 3.75, 4.00, 4.25, 4.50, 4.75, 5.00, 5.30, 5.60, 6.00, 6.30, 6.70, 7.10, 7.50, 8.00, 8.50, 9.00, 9.50 };

    /** Q steps 0..40 run from 10 down to 0.1, twenty steps a decade; 41..44 are the shapes. */
    private static final String[] qShapes = { "L.SHLF", "H.SHLF", "LPF", "HPF" };

    /**
     * Indexed directly by the Ratio value; out-of-range values are clamped to the first or last
     * entry.
     */
    private static final String[] ratioMap = { "1.0", "1.1", "1.3", "1.5", "1.7", "2.0", "2.5", "3.0", "3.5", "4.0", "5.0", "6.0", "8.0", "10", "20", "oo" };

    static {
        for (int step = 0; step < freqMap.length; step++) {
            // The offset of 8 starts the table at 16 Hz. Step 4 gives n = 12, so 2.00 * 10^(0 + 1)
            // = 20 Hz; step 124 gives n = 132, so 2.00 * 10^(3 + 1) = 20000, which prints as
            // "20k".
            int n = step + 8;
            double hz = preferredNumbers[n % 40] * Math.pow(10, n / 40 + 1);
            // Values from 1000 up print in kHz with two decimals, and lower ones in Hz with one,
            // with trailing zeros trimmed.
            freqMap[step] = (hz >= 1000) ? trimZeros(String.format("%.2f", hz / 1000)) + "k" : trimZeros(String.format("%.1f", hz));
        }
    }

    private static String trimZeros(String number) {
        // Drops trailing zeros and a bare point: "16.0" becomes "16", "1.25" stays, and "20.00"
        // becomes "20".
        return number.replaceAll("\\.?0+$", "");
    }

    public ChParam knobParam = ChParam.CH_NONE;
    public float knobMin = 0;
    public float knobMax = 100;
    public float knobStep = 1;
    public knobTypes knobType = knobTypes.Linear;
    public String labelTop = "";
    public String labelBottom = "";
    /**
     * Twirl mode is on by default, so a knob turns by circling unless a caller clears this flag.
     */
    public boolean twirlMode = true;
    public int Channel;

    /**
     * Changed only through setValue and moveTo; the public min, max and step fields bound it.
     */
    private float knobValue = 0;
    private float knobRatio = 1f;
    private boolean isHilighted = false;
    private KnobListener knobListener;

    /**
     * startValue is the unsnapped running value during a drag, startY the last Y for vertical
     * drags, and lastAngle the last finger angle for twirl mode.
     */
    private float startValue;
    private float startY;
    private double lastAngle;

    private final Paint paintBed = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectKnob = new RectF();

    public KnobControlv2(Context context) {
        super(context);
        initControl(null);
    }

    public KnobControlv2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(attrs);
    }

    public KnobControlv2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl(attrs);
    }

    private void initControl(AttributeSet attrs) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        paintBed.setARGB(255, 48, 48, 52);
        paintArc.setStyle(Style.STROKE);
        paintArc.setStrokeWidth(6f);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(14f);
        paintText.setTextAlign(Align.CENTER);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.KnobControlv2);
            // Both enums are indexed by the attr integers, and a missing attr reads as index 0.
            knobParam = ChParam.values()[a.getInt(R.styleable.KnobControlv2_channelParam, 0)];
            knobType = knobTypes.values()[a.getInt(R.styleable.KnobControlv2_knobType, 0)];
            if (a.getString(R.styleable.KnobControlv2_knobTop) != null) labelTop = a.getString(R.styleable.KnobControlv2_knobTop);
            if (a.getString(R.styleable.KnobControlv2_knobBottom) != null) labelBottom = a.getString(R.styleable.KnobControlv2_knobBottom);
            a.recycle();
        }
    }

    /** The label of a Q step. */
    public static String getQ(int step) {
        // Steps above 40 name the filter shapes, and anything from 44 up shows the last shape.
        if (step > 40) return qShapes[Math.min(step, 44) - 41];
        // 10 * 10^(-step/20): step 0 gives 10.00, step 20 gives 1.00, and step 40 gives 0.10.
        // Negative steps count as 0.
        return String.format("%.2f", 10.0 * Math.pow(10.0, -Math.max(step, 0) / 20.0));
    }

    /** Milliseconds of a hold (0..215) or decay (0..159) step at 48 kHz, scaled to the rate. */
    private static String timeText(double ms48, double rate) {
        // The time is scaled by 48/rate: 10 ms at 48 kHz becomes about 10.88 ms at 44.1 kHz. From
        // 1000 ms up it prints in seconds.
        double ms = ms48 * 48.0 / rate;
        return (ms >= 1000) ? String.format("%.2f s", ms / 1000.0) : String.format("%.2f ms", ms);
    }

    /** The text of a value shown by a knob or fader of the given type. */
    public static String valueText(knobTypes type, int value) {
        switch (type) {
            case Fader: return FaderControl.faderText(value);
            case OnOff: return value != 0 ? "ON" : "OFF";
            case HA: return String.format("%d dB", value - 62);
            case Pan: return value == 0 ? "C" : (value < 0 ? "L" + (-value) : "R" + value);
            case Q: return getQ(value);
            case HoldTime44: case HoldTime48: case HoldTime88: case HoldTime96:
                // An exponential curve from 0.02 ms at step 0 to 2130 ms at step 215 (2.13 s at 48
                // kHz).
                return timeText(0.02 * Math.pow(2130.0 / 0.02, value / 215.0), rateOf(type));
            case Decay44: case Decay48: case Decay88: case Decay96:
                // An exponential curve from 5 ms at step 0 to 42300 ms at step 159 (42.30 s at 48
                // kHz).
                return timeText(5.0 * Math.pow(42300.0 / 5.0, value / 159.0), rateOf(type));
            case Ratio: return ratioMap[Math.max(0, Math.min(value, ratioMap.length - 1))] + ":1";
            case ExpanderGain: return String.format("%.1f dB", value / 10.0);
            // Offset by 180, so 180 shows as 0.0 dB and 0 shows as -18.0 dB.
            case CompanderGain: return String.format("%.1f dB", (value - 180) / 10.0);
            case Knee: return value == 0 ? "Hard" : Integer.toString(value);
            // Offset by 1, so value 0 shows as 1 dB.
            case KneeWidth: return String.format("%d dB", value + 1);
            case Range: return String.format("%d dB", value);
            case MS: return String.format("%d ms", value);
            case Freq: return freqMap[Math.max(0, Math.min(value, freqMap.length - 1))] + "Hz";
            case GEQ: case Div10: return String.format("%.1f", value / 10.0);
            case Div100: return String.format("%.2f", value / 100.0);
            default: return Integer.toString(value);
        }
    }

    private static double rateOf(knobTypes type) {
        String name = type.name();
        // The rate comes from the last two characters of the type name, so "48" and any other
        // ending mean 48 kHz.
        switch (name.substring(name.length() - 2)) {
            case "44": return 44.1;
            case "88": return 88.2;
            case "96": return 96.0;
            default: return 48.0;
        }
    }

    public void setKnobListener(KnobListener listener) {
        knobListener = listener;
    }

    public void setKnobMinMax(float min, float max, float step) {
        knobMin = min;
        knobMax = max;
        knobStep = step;
        invalidate();
    }

    public void setKnobType(knobTypes type) {
        knobType = type;
        invalidate();
    }

    public void setValue(float value) {
        knobValue = value;
        invalidate();
    }

    public float getValue() {
        return knobValue;
    }

    public int getKnobValue() {
        return Math.round(knobValue);
    }

    public void setHilighted(boolean hilighted) {
        isHilighted = hilighted;
        invalidate();
    }

    /** Fine mode: a drag moves the value by this share of its normal amount. */
    public void setKnobRatio(float ratio) {
        knobRatio = ratio;
    }

    /** The nearest value on the grid of steps from min; a step of 0 or less counts as 1. */
    static float onStep(float value, float min, float step) {
        // A step of 0 or less is replaced with 1, which avoids a division by zero. For example,
        // 12.4 with min 0 and step 5 gives round(2.48) * 5 = 10.
        if (step <= 0) step = 1;
        return min + Math.round((value - min) / step) * step;
    }

    /** Sets a new value within the range, on the step, and tells the listener when it changed. */
    private void moveTo(float value) {
        // The value is snapped before it is clamped, so a max that is off the grid is still
        // reachable.
        value = onStep(value, knobMin, knobStep);
        value = Math.max(knobMin, Math.min(knobMax, value));
        if (value != knobValue) {
            knobValue = value;
            invalidate();
            if (knobListener != null) knobListener.onKnobChange(this);
        }
    }

    private double angleOf(MotionEvent event) {
        // The angle in radians of the touch around the view's centre, from -pi to pi.
        return Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // The drag continues from the current value, so a touch without movement leaves it
                // unchanged.
                startValue = knobValue;
                startY = event.getY();
                lastAngle = angleOf(event);
                if (knobListener != null) knobListener.onKnobFocus(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (twirlMode) {
                    // A full turn of the finger around the centre sweeps the whole range.
                    double angle = angleOf(event);
                    double delta = angle - lastAngle;
                    // Wrapping keeps the step small as the finger crosses the -pi/pi seam. For
                    // example, going from 3.1 to -3.1 gives -6.2, which becomes about +0.08 rad
                    // instead of almost a full reverse turn.
                    if (delta > Math.PI) delta -= 2 * Math.PI;
                    if (delta < -Math.PI) delta += 2 * Math.PI;
                    lastAngle = angle;
                    startValue += (float) (delta / (2 * Math.PI)) * (knobMax - knobMin) * knobRatio;
                } else {
                    // Dragging up by 200 px sweeps the whole range.
                    startValue -= (event.getY() - startY) / 200f * (knobMax - knobMin) * knobRatio;
                    // The reference moves on each event, so each move adds only its own distance.
                    startY = event.getY();
                }
                moveTo(startValue);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Unlike the faders, the knob sends no focus-lost call on release.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // 18 px above and below are kept for the top and bottom labels, and the knob is the
        // largest circle that fits the rest.
        float size = Math.min(w, h - 36f);
        rectKnob.set((w - size) / 2f + 4f, 18f + 4f, (w + size) / 2f - 4f, 18f + size - 4f);
        paintBed.setColor(isHilighted ? Color.rgb(0, 90, 160) : Color.rgb(48, 48, 52));
        canvas.drawOval(rectKnob, paintBed);
        float share = knobMax > knobMin ? (knobValue - knobMin) / (knobMax - knobMin) : 0;
        paintArc.setColor(Color.rgb(255, 160, 0));
        // The arc starts at 135 degrees, lower left on Android's clockwise scale from three
        // o'clock, and sweeps up to 270 degrees, so half the range ends at the top.
        canvas.drawArc(rectKnob, 135f, 270f * share, false, paintArc);
        canvas.drawText(labelTop, w / 2f, 14f, paintText);
        canvas.drawText(valueText(knobType, getKnobValue()), w / 2f, rectKnob.centerY() + 5f, paintText);
        canvas.drawText(labelBottom, w / 2f, h - 4f, paintText);
    }
}
