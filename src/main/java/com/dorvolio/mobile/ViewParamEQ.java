/*
 * Draws a parametric equaliser response curve for four bands plus an optional high-pass filter,
 * and lets the user edit those bands by touch. recalcPoints samples 121 frequency steps and asks
 * calcGainAt for each band's gain at every step, using a lookup table loaded from a raw resource.
 * It sums the gains and renders curve, grid and handles into an offscreen bitmap that onDraw
 * copies to the screen. Dragging moves the nearest handle's frequency and gain, a two-finger pinch
 * changes its Q, and each change is reported through ScreenListener. The curve is rebuilt only
 * while freshData is set, which setPEQ, redraw and size changes do.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ViewParamEQ extends View {

    /**
     * Touch position and the selected band's frequency, gain and Q at the moment a drag or pinch
     * begins; moves are applied as offsets from these rather than accumulated step by step.
     */
    private float startX, startY;
    private int startF;
    private int startG;
    private int startQ;
    /**
     * Index of the handle last touched: 0 to 3 for the bands, 4 for the high-pass handle; it also
     * picks the highlight colour when handles are drawn.
     */
    public int nearEQ;
    private float startDist;

    /**
     * Callbacks to the owner: onScreenClick fires on touch-down, onScreenChange on touch-down and
     * on every move, so the owner can read the public band arrays after each edit.
     */
    public interface ScreenListener {

        void onScreenClick(View v);

        void onScreenChange(View v);

    }

    ScreenListener screenListener = null;

    private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            OnScreenClick(v);
        }
    };

    /**
     * Response lookup table, filled from the meterdata raw resource and indexed by calcGainAt;
     * entries are unsigned bytes read as tenths of a dB.
     */
    private byte meterData[] = new byte[16384];

    /**
     * When true, drag and pinch deltas are scaled down so each finger movement changes values more
     * slowly.
     */
    public boolean fineMode = false;

    // This is the current touch mode
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * NONE until a touch-down lands near a handle (DRAG) or a second finger goes down on a band
     * (ZOOM); reset when any finger lifts or the gesture is cancelled.
     */
    int moveMode = NONE;

    /**
     * Per-band settings: Q as a row index 0 to 40 (41 to 44 select shelf and filter shapes in
     * calcGainAt), frequency as a step 4 to 124 across the plot, and gain in tenths of a dB, e.g.
     * 60 is +6 dB.
     */
    public int[] peqQ = new int[4];
    public int[] peqF = new int[4];
    public int[] peqG = new int[4];
    public boolean peqOn = true;
    public boolean peqHPFOn = false;
    public int peqHPFFreq = 0;
    /**
     * Shape of band 1 and band 4: 0 is the peaking curve, 1 a shelf (low for band 1, high for band
     * 4), 2 a filter (high-pass for band 1, low-pass for band 4) switched by peq1HPFOn or
     * peq4LPFOn.
     */
    public int peq1Type = 0;
    public int peq4Type = 0;
    public boolean peq1HPFOn = false;
    public boolean peq4LPFOn = false;
    /**
     * When false the fifth (high-pass) handle is neither hit-tested nor drawn.
     */
    public boolean showHPF = true;

    private Path pathEq = new Path();

    private ArrayList<Point> plots = new ArrayList<Point>();
    /**
     * Screen positions of the five handles, updated by recalcPoints and hit-tested on touch-down.
     */
    private Point eqPoints[] = new Point[5];
    private float baseLine = 0;

    /**
     * Written by setPEQ and redraw, which use postInvalidate and so can be called off the UI
     * thread; cleared in recalcPoints once the cache has been repainted.
     */
    private volatile boolean freshData = true;
    private Canvas canvasCache;
    private Bitmap bmCache;

    private Paint pPointer = new Paint();

    public ViewParamEQ(Context context) {
        this(context, null);
    }

    public ViewParamEQ(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewParamEQ(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pPointer.setAntiAlias(true);
        pPointer.setStrokeCap(Paint.Cap.ROUND);

        eqPoints[0] = new Point();
        eqPoints[1] = new Point();
        eqPoints[2] = new Point();
        eqPoints[3] = new Point();
        eqPoints[4] = new Point();

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        setOnClickListener(onClickListener);

        // Reads the 16384-byte table once per view; an IOException is printed and construction
        // carries on.
        InputStream meterDataIS = getResources().openRawResource(R.raw.meterdata);
        try {
            meterDataIS.read(meterData, 0, 16384);
            meterDataIS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setScreenListener(ScreenListener listener) {
        this.screenListener = listener;
    }

    /**
     * Called directly on touch-down as well as by the click listener; also takes focus.
     */
    private void OnScreenClick(View v) {
        if (this.screenListener != null) {
            this.screenListener.onScreenClick(v);
        }
        this.requestFocus();
    }

    private void OnScreenChange(View v) {
        if (this.screenListener != null) {
            this.screenListener.onScreenChange(v);
        } else {
            Log.d("SCREEN", "Knob has no listener.");
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        this.invalidate();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Replaces the offscreen bitmap with one of the new size and marks it stale, so the next
     * onDraw repaints the curve at the new scale; zero sizes keep the old cache.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if ((w > 0) && (h > 0)) {
            bmCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvasCache = new Canvas(bmCache);
            freshData = true;
        }
    }

    /**
     * Returns one band's gain in dB at plot step SampleFreq for a band set at step Freq. Q 0 to 40
     * gives a peaking curve, 41 low shelf, 42 high shelf, 43 low-pass, 44 high-pass; Gain is
     * ignored for 43 and 44. Values come from meterData, keyed by the step distance between the
     * two frequencies.
     */
    private float calcGainAt(float Gain, float Q, float Freq, int SampleFreq) {

        int intQ = Math.round(Q);
        int intFreq = Math.round(Freq);

        if (intQ < 0)
            intQ = 0;

        if (intQ == 41) {

            // Low Shelf
            if (Gain == 0)
                Gain = 0;
            else {
                // Shelf rows hold the response for 6, 12 and 18 dB; the gain is interpolated
                // between the row at or below it and the row above, with index 0 meaning flat.
                // Example: 9 dB gives loGainIdx 1 and hiGainIdx 2, halfway between the 6 and 12 dB
                // rows.
                int loGainIdx = (int) Math.abs(Gain) / 6;
                if (loGainIdx > 3)
                    loGainIdx = 3;
                int hiGainIdx = (loGainIdx >= 3) ? 3 : loGainIdx + 1;
                float loGain = 0;
                float hiGain = 0;
                // The entry index is the step distance offset by 68, so the corner frequency
                // itself reads entry 68. Indexes at or below 0 lie far below the corner and keep
                // the full gain; 124 or more lie far above it and give 0 dB.
                if ((SampleFreq - intFreq + 68) > 0) {
                    if ((SampleFreq - intFreq + 68) >= 124)
                        Gain = 0;
                    else {
                        if (loGainIdx > 0) {
                            loGain = (meterData[(loGainIdx - 1) * 124
                                    + (SampleFreq - intFreq + 68) + 15251] & 0xFF) / 10.0f;
                        }
                        if (hiGainIdx > 0) {
                            hiGain = (meterData[(hiGainIdx - 1) * 124
                                    + (SampleFreq - intFreq + 68) + 15251] & 0xFF) / 10.0f;
                        }
                        // Linear interpolation with the sign of the requested gain restored, so
                        // cuts mirror boosts.
                        Gain = Math.signum(Gain)
                                * ((hiGain - loGain) * (Math.abs(Gain) - loGainIdx * 6.0f) / 6.0f + loGain);
                    }
                }
            }

        } else if (intQ == 42) {

            // High shelf
            if (Gain == 0)
                Gain = 0;
            else {
                int loGainIdx = (int) Math.abs(Gain) / 6;
                if (loGainIdx > 3)
                    loGainIdx = 3;
                int hiGainIdx = (loGainIdx >= 3) ? 3 : loGainIdx + 1;
                float loGain = 0;
                float hiGain = 0;
                // Mirror of the low shelf: distance is measured the other way, so steps far above
                // the corner keep the full gain and steps far below give 0 dB.
                if ((intFreq - SampleFreq + 68) > 0) {
                    if ((intFreq - SampleFreq + 68) >= 124)
                        Gain = 0;
                    else {
                        if (loGainIdx > 0) {
                            loGain = (meterData[(loGainIdx - 1) * 124
                                    + (intFreq - SampleFreq + 68) + 15251] & 0xFF) / 10.0f;
                        }
                        if (hiGainIdx > 0) {
                            hiGain = (meterData[(hiGainIdx - 1) * 124
                                    + (intFreq - SampleFreq + 68) + 15251] & 0xFF) / 10.0f;
                        }
                        Gain = Math.signum(Gain)
                                * ((hiGain - loGain) * (Math.abs(Gain) - loGainIdx * 6.0f) / 6.0f + loGain);
                    }
                }
            }

        } else if (intQ == 43) {

            // Low pass
            if ((intFreq - SampleFreq + 68) <= 0) {
                Gain = -60;
            } else if ((intFreq - SampleFreq + 68) >= 124) {
                Gain = 0;
            } else {
                // Filter entries are two bytes each, high byte first, from offset 15624, holding
                // attenuation in tenths of a dB; bytes 1 and 44 would give -(256 + 44) / 10 = -30
                // dB. Outside the table the result is -60 dB in the stop band or 0 dB in the pass
                // band.
                float hiByte = (meterData[(intFreq - SampleFreq + 68) * 2 + 15624] & 0xFF);
                float loByte = (meterData[(intFreq - SampleFreq + 68) * 2 + 15624 + 1] & 0xFF);
                Gain = -(256.0f * hiByte + loByte) / 10.0f;
            }

        } else if (intQ == 44) {

            // high pass
            if ((SampleFreq - intFreq + 68) <= 0) {
                // Reversed distance, so steps below the corner fall into the -60 dB stop band.
                Gain = -60;
            } else if ((SampleFreq - intFreq + 68) >= 124) {
                Gain = 0;
            } else {
                float hiByte = (meterData[(SampleFreq - intFreq + 68) * 2 + 15624] & 0xFF);
                float loByte = (meterData[(SampleFreq - intFreq + 68) * 2 + 15624 + 1] & 0xFF);
                Gain = -(256.0f * hiByte + loByte) / 10.0f;
            }

        } else {

            // Regular Q

            if (Gain == 0)
                Gain = 0;
            else {
                // Peaking curves are tabulated only up to 18 dB, so larger boosts or cuts are
                // clamped.
                if (Math.abs(Gain) > 18.0f)
                    Gain = Math.signum(Gain) * 18.0f;

                // Multiples of 6 read one row directly: each gain level is a block of 5084 = 41 ×
                // 124 bytes, one 124-entry row per Q index, indexed by absolute step distance.
                // Example: 12 dB, Q 10, distance 3 reads entry 5084 + 1240 + 3.
                if (Gain % 6 == 0)
                    Gain = Math.signum(Gain)
                            * (meterData[((int) Math.abs(Gain) / 6 - 1) * 5084 + intQ * 124
                                    + Math.abs(intFreq - SampleFreq)] & 0xFF) / 10.0f;
                else {
                    // Other gains interpolate between neighbouring 6 dB rows as the shelves do;
                    // below 6 dB the lower row counts as flat, so 3 dB is half the 6 dB curve.
                    int loGainIdx = (int) Math.abs(Gain) / 6;
                    if (loGainIdx > 3)
                        loGainIdx = 3;
                    int hiGainIdx = (loGainIdx >= 3) ? 3 : loGainIdx + 1;
                    float loGain = 0;
                    float hiGain = 0;
                    if (loGainIdx > 0) {
                        loGain = (meterData[(loGainIdx - 1) * 5084 + intQ * 124
                                + Math.abs(intFreq - SampleFreq)] & 0xFF) / 10.0f;
                    }
                    if (hiGainIdx > 0) {
                        hiGain = (meterData[(hiGainIdx - 1) * 5084 + intQ * 124
                                + Math.abs(intFreq - SampleFreq)] & 0xFF) / 10.0f;
                    }
                    Gain = Math.signum(Gain)
                            * ((hiGain - loGain) * (Math.abs(Gain) - loGainIdx * 6.0f) / 6.0f + loGain);
                }
            }
        }

        return Gain;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under AT_MOST and EXACTLY the view takes the full size offered, with width at least 100
        // px; UNSPECIFIED keeps the View default.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else if (widthMode == MeasureSpec.AT_MOST) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            if (parentWidth < 1)
                parentWidth = 100;
            setMeasuredDimension(parentWidth, parentHeight);

        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            if (parentWidth < 1)
                parentWidth = 100;
            setMeasuredDimension(parentWidth, parentHeight);

        }
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ((getWidth() < 1) || (getHeight() < 1))
            return;

        // Covers a draw that arrives before onSizeChanged has built the cache.
        if (canvasCache == null) {
            bmCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvasCache = new Canvas(bmCache);
        }

        // Without freshData the previous bitmap is shown again unchanged.
        if (freshData) {
            recalcPoints();
        }

        if (bmCache != null) {
            canvas.drawBitmap(bmCache, 0, 0, pPointer);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                setPressed(true);

                // Only handles within 900 px are considered; nearEQ keeps its old value if none is
                // closer.
                float minDistance = 900;

                for (int p = 0; p < (showHPF ? 5 : 4); p++) {
                    float eqDistance = (float) Math.sqrt(Math.pow(eqPoints[p].x - event.getX(), 2)
                            + Math.pow(eqPoints[p].y - event.getY(), 2));
                    if (eqDistance < minDistance) {
                        minDistance = eqDistance;
                        nearEQ = p;
                    }
                }

                // A drag starts only when the nearest handle is within 100 dp; a farther touch
                // still updates nearEQ for highlighting but moves nothing.
                if (minDistance < 100.0f * getResources().getDisplayMetrics().density + 0.5f) {
                    startX = event.getX();
                    startY = event.getY();
                    // The high-pass handle has no gain or Q, so only its frequency is recorded.
                    if (nearEQ < 4) {
                        startQ = peqQ[nearEQ];
                        startF = peqF[nearEQ];
                        startG = peqG[nearEQ];
                    } else {
                        startF = peqHPFFreq;
                    }
                    moveMode = DRAG;
                }

                OnScreenClick(this);
                OnScreenChange(this);

                trackTouchEvent(event);

                invalidate();

                break;
            case MotionEvent.ACTION_MOVE:
                if (moveMode == DRAG) {


                    double dX = event.getX() - startX;
                    // The 121 frequency steps span the view width. Example: width 605 px and a 50
                    // px drag right gives 10 steps, or 2 in fine mode.
                    double dF = (121.0 / getWidth()) * dX;

                    int newF = startF + (int) Math.round(dF * (fineMode ? 0.2 : 1.0));

                    if (newF > 124)
                        newF = 124;
                    if (newF < 4)
                        newF = 4;

                    if (nearEQ < 4)
                        peqF[nearEQ] = newF;
                    else
                        peqHPFFreq = newF;


                    // Vertical movement maps 40 dB over the full height, then scales to tenths of
                    // a dB. Example: height 400 px and a 50 px drag up gives 50 tenths, +5 dB; the
                    // result is clamped to ±18 dB.
                    double dY = (startY - event.getY()) * (40.0 / getHeight());
                    dY = dY * 10.0;

                    int newG = startG + (int) Math.round(dY * (fineMode ? 0.2 : 1.0));

                    if (newG > 180)
                        newG = 180;
                    if (newG < -180)
                        newG = -180;

                    // Filter-type handles toggle instead of changing gain: a drag of more than 60
                    // tenths up (unaffected by fine mode) stores 0 or turns the filter off, down
                    // stores 1 or turns it on; smaller drags change nothing.
                    if ((nearEQ == 0) && (peq1Type == 2)) {
                        if (Math.round(dY) > 60)
                            peqG[nearEQ] = 0;
                        else if (Math.round(dY) < -60)
                            peqG[nearEQ] = 1;
                    } else if ((nearEQ == 3) && (peq4Type == 2)) {
                        if (Math.round(dY) > 60)
                            peqG[nearEQ] = 0;
                        else if (Math.round(dY) < -60)
                            peqG[nearEQ] = 1;
                    } else if (nearEQ == 4) {
                        if (Math.round(dY) > 60)
                            peqHPFOn = false;
                        else if (Math.round(dY) < -60)
                            peqHPFOn = true;
                    } else
                        peqG[nearEQ] = newG;
                } else if (moveMode == ZOOM) {
                    // Pinch changes Q only on peaking bands; shelves and filters ignore it.
                    if (((nearEQ == 0) && (peq1Type == 0)) || (nearEQ == 1) || (nearEQ == 2)
                            || ((nearEQ == 3) && (peq4Type == 0))) {

                        // Fingers have moved, see if they've moved closer or further apart
                        float newDist = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2)
                                + Math.pow(event.getY(0) - event.getY(1), 2));


                        float dQ = newDist - startDist;

                        // Q rises as the fingers spread: 100 px of extra spread adds round(7.5) =
                        // 8 steps, or round(3.5) = 4 in fine mode, clamped to 0 to 40.
                        int newQ = startQ
                                + Math.round(dQ * (fineMode ? (3.5f / 100.0f) : (7.5f / 100.0f)));

                        if (newQ < 0)
                            newQ = 0;
                        if (newQ > 40)
                            newQ = 40;

                        peqQ[nearEQ] = newQ;
                    }
                }
                OnScreenChange(this);

                trackTouchEvent(event);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                // Lifting any finger, even the second of a pinch, ends the gesture; a new
                // touch-down is needed to drag again.
                moveMode = NONE;

                trackTouchEvent(event);

                setPressed(false);

                invalidate();

                break;
            case MotionEvent.ACTION_CANCEL:

                moveMode = NONE;

                setPressed(false);

                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // track the start distance between these two fingers
                if (nearEQ < 4) {
                    // A second finger starts a pinch on the selected band, measured between
                    // pointers 0 and 1; the high-pass handle has no Q and is skipped.
                    startDist = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2)
                            + Math.pow(event.getY(0) - event.getY(1), 2));

                    startQ = peqQ[nearEQ];

                    moveMode = ZOOM;
                }
                break;

        }

        return true;
    }

    private void trackTouchEvent(MotionEvent event) {

    }

    /**
     * Sets one band (idx 0 to 3, same units as the arrays) and schedules a repaint; postInvalidate
     * allows calling from a non-UI thread.
     */
    public void setPEQ(int idx, int q, int freq, int gain) {

        peqQ[idx] = q;
        peqF[idx] = freq;
        peqG[idx] = gain;

        freshData = true;

        postInvalidate();
    }

    public void redraw() {
        freshData = true;

        postInvalidate();
    }

    public void recalcPoints() {

        // Nothing is drawn until a cache bitmap exists; freshData stays set so the next onDraw
        // tries again.
        if (canvasCache == null)
            return;

        freshData = false;

        float gain[] = new float[5];
        baseLine = getHeight() / 2.0f;
        int freq = 0;

        pathEq.rewind();

        plots.clear();

        // Samples the plot steps 4 to 124; at each one every band's gain is computed, summed and
        // turned into a point.
        for (freq = 4; freq <= 124; freq++) {

            // gain is a fresh array per call, so a disabled high-pass contributes 0.
            if (peqHPFOn) {
                // HPF gain
                gain[4] = calcGainAt(0, 44, peqHPFFreq, freq);
            }

            // Band 1 type 0 only draws Q rows below 41, otherwise it contributes 0; types 1 and 2
            // force Q 41 or 44.
            if (peq1Type == 0) {
                // Band 1 gain
                if (peqQ[0] < 41)
                    gain[0] = calcGainAt(peqG[0] / 10.0f, peqQ[0], peqF[0], freq);
            } else if (peq1Type == 1) {
                // Band 1 gain
                gain[0] = calcGainAt(peqG[0] / 10.0f, 41, peqF[0], freq);
            } else if (peq1Type == 2) {
                // Band 1 gain
                if (peq1HPFOn)
                    gain[0] = calcGainAt(peqG[0] / 10.0f, 44, peqF[0], freq);
                else
                    gain[0] = 0;
            }

            gain[1] = calcGainAt(peqG[1] / 10.0f, peqQ[1], peqF[1], freq);
            gain[2] = calcGainAt(peqG[2] / 10.0f, peqQ[2], peqF[2], freq);

            if (peq4Type == 0) {
                // Band 4 gain
                gain[3] = calcGainAt(peqG[3] / 10.0f, peqQ[3], peqF[3], freq);
            } else if (peq4Type == 1) {
                // Band 4 gain
                gain[3] = calcGainAt(peqG[3] / 10.0f, 42, peqF[3], freq);
            } else if (peq4Type == 2) {
                // Band 4 gain
                if (peq4LPFOn)
                    gain[3] = calcGainAt(0, 43, peqF[3], freq);
                else
                    gain[3] = 0;
            }

            float newGain = gain[0] + gain[1] + gain[2] + gain[3] + gain[4];
            // The vertical scale runs from +20 dB at the top to -20 dB at the bottom. Example:
            // height 400 and a total of +6 dB gives 400 - round(0.65 × 400) = 140.
            float yPos = getHeight()
                    - Math.round(((20.0f + newGain) / 40.0f) * (getHeight()));

            // x spreads steps 4 to 124 over 0 to width-1, so step 64 lands in the middle.
            plots.add(new Point(Math.round((((float) getWidth() - 1) / 120.0f) * ((float) freq - 4)),
                    (int) yPos));

            for (int p = 0; p < 4; p++) {
                if (peqF[p] == freq) {
                    eqPoints[p].x = plots.get(freq - 4).x;

                    // Handle x follows the curve but y shows the band's own gain, not the sum;
                    // filter handles sit at 0.275 of the height from the bottom, the -9 dB level.
                    // A handle whose frequency is outside 4 to 124 keeps its previous position.
                    if ((p == 0) && (peq1Type == 2))
                        eqPoints[p].y = getHeight() - Math.round(0.275f * (getHeight()));
                    else if ((p == 3) && (peq4Type == 2))
                        eqPoints[p].y = getHeight() - Math.round(0.275f * (getHeight()));
                    else
                        eqPoints[p].y = getHeight()
                                - Math.round(((20.0f + (peqG[p] * 0.1f)) / 40.0f) * (getHeight()));
                }
            }

            if (peqHPFFreq == freq) {
                eqPoints[4].x = plots.get(freq - 4).x;
                eqPoints[4].y = getHeight() - Math.round(0.275f * (getHeight()));
            }
        }

        // add the start and end points
        pathEq.moveTo(0, baseLine);
        // The outline starts and ends on the 0 dB line so the fill closes against it.
        for (Point plot : plots) {
            pathEq.lineTo(plot.x, plot.y);
        }
        pathEq.lineTo(getWidth(), baseLine);

        // Repaints the whole cache: black background, border and 0 dB line.
        canvasCache.drawARGB(255, 0, 0, 0);

        pPointer.setStrokeWidth(1f);
        pPointer.setStyle(Paint.Style.STROKE);
        pPointer.setColor(0xff999999);

        canvasCache.drawRect(1, 1, getWidth() - 1, getHeight() - 1, pPointer);

        canvasCache.drawLine(0, baseLine, getWidth(), baseLine, pPointer);
        pPointer.setColor(0xff666699);
        // Grid lines at fractions of baseLine match 6 dB steps: 0.7 × h/2 = 0.35 h is where (20 +
        // 6)/40 of the height puts +6 dB, and 1.3, 1.6 and 1.9 mirror the lines for cuts.
        canvasCache.drawLine(0, baseLine * 0.1f, getWidth(), baseLine * 0.1f, pPointer);
        canvasCache.drawLine(0, baseLine * 0.4f, getWidth(), baseLine * 0.4f, pPointer);
        canvasCache.drawLine(0, baseLine * 0.7f, getWidth(), baseLine * 0.7f, pPointer);
        canvasCache.drawLine(0, baseLine * 1.3f, getWidth(), baseLine * 1.3f, pPointer);
        canvasCache.drawLine(0, baseLine * 1.6f, getWidth(), baseLine * 1.6f, pPointer);
        canvasCache.drawLine(0, baseLine * 1.9f, getWidth(), baseLine * 1.9f, pPointer);

        canvasCache.drawLine(getWidth() * 0.23f, 0, getWidth() * 0.23f, baseLine * 2, pPointer);
        canvasCache.drawLine(getWidth() * 0.565f, 0, getWidth() * 0.565f, baseLine * 2, pPointer);
        canvasCache.drawLine(getWidth() * 0.895f, 0, getWidth() * 0.895f, baseLine * 2, pPointer);

        pPointer.setTextSize(8);
        pPointer.setColor(0xffcccccc);
        canvasCache.drawText("+6", 2, baseLine * 0.7f + 8, pPointer);
        canvasCache.drawText("+12", 2, baseLine * 0.4f + 8, pPointer);
        canvasCache.drawText("+18", 2, baseLine * 0.1f + 8, pPointer);
        canvasCache.drawText("-6", 2, baseLine * 1.3f - 1, pPointer);
        canvasCache.drawText("-12", 2, baseLine * 1.6f - 1, pPointer);
        canvasCache.drawText("-18", 2, baseLine * 1.9f - 1, pPointer);

        pPointer.setStrokeWidth(2f);

        if (peqOn)
            pPointer.setColor(0xff00ff00);
        else
            pPointer.setColor(0xffb0c4de);
        pPointer.setStyle(Paint.Style.FILL);
        canvasCache.drawPath(pathEq, pPointer);

        // The selected handle gets a highlight colour, other bands one colour and the high-pass
        // handle another.
        for (int p = 0; p < (showHPF ? 5 : 4); p++) {
            if (p == nearEQ)
                pPointer.setColor(0xbbffff00);
            else if (p < 4)
                pPointer.setColor(0xbb6666ff);
            else
                pPointer.setColor(0xbbff6666);

            canvasCache.drawCircle(eqPoints[p].x, eqPoints[p].y, 10, pPointer);
        }
    }
}
