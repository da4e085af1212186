/*
 * Unit tests for the custom views, run on a Robolectric activity. They cover vertical and
 * horizontal faders, knob value text and drags, XML attribute parsing, the repeat-click listener,
 * the scroll view's lock mode, label sizing, bargraph drawing, ScaleLayout placement and the EQ
 * graph. Each view is built in code and given a known size with layout(). It is then fed synthetic
 * MotionEvents from touch(), so expected values follow from pixel distances. Tests in NATIVE
 * graphics mode draw into a Bitmap and read pixels back.
 */
package com.dorvolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity as the
     * Context for its views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Down time and meta state are 0; only the action and position matter to these controls.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A fader 480 px high in a parent, so its track is 400 px. */
    private FaderControl placedFader() {
        FrameLayout parent = new FrameLayout(activity);
        FaderControl fader = new FaderControl(activity);
        parent.addView(fader);
        fader.layout(0, 0, 60, 480);
        return fader;
    }

    @Test
    public void faderDragMovesByStepWithinRangeAndFineModeMovesLess() {
        FaderControl fader = placedFader();
        final List<String> calls = new ArrayList<>();
        fader.setFaderListener(new FaderControl.FaderListener() {
            public void onFaderFocus(FaderControl v, boolean isFocused) { calls.add("focus " + isFocused); }
            public void onFaderChange(FaderControl v) { calls.add("change " + v.getFaderValue()); }
            public void onFaderScroll(FaderControl v, boolean down) { }
            public void onFaderDoubleClick(FaderControl v) { }
        });
        // A range of 300 over the 400 px track gives 0.75 per pixel, with values rounded to the
        // nearest multiple of 5. So 11 px gives 8.25, which rounds to 10.
        fader.setFaderMinMax(-150, 150, 5);
        fader.setValue(0);
        fader.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 300));
        fader.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 289)); // 11 px up: 8.25 -> step 10
        assertEquals(10, fader.getFaderValue());
        // The value is clamped at the maximum however far the finger goes.
        fader.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, -900)); // far past the top
        assertEquals(150, fader.getFaderValue());
        fader.onTouchEvent(touch(MotionEvent.ACTION_UP, 30, -900));
        // The listener order is focus true on down, one change per move, and focus false on up.
        assertEquals("[focus true, change 10, change 150, focus false]", calls.toString());

        fader.setValue(0);
        // A ratio of 0.4 scales the drag: 100 px gives 75 in normal mode, and 75 times 0.4 is 30.
        fader.setFaderRatio(0.4f);
        fader.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 300));
        fader.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 200)); // 100 px: 75 in normal mode
        assertEquals(30, fader.getFaderValue());
    }

    @Test
    public void horizontalFaderDragMovesItsValue() {
        FrameLayout parent = new FrameLayout(activity);
        FaderControlH fader = new FaderControlH(activity);
        parent.addView(fader);
        // A range of 40 over the 400 px track is 0.1 per pixel, so moving 100 px left lowers 20 to
        // 10.
        fader.layout(0, 0, 520, 60); // a 400 px track
        fader.setFaderMinMax(0, 40, 1);
        fader.setValue(20);
        fader.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 260, 30));
        fader.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 30));
        assertEquals(10, fader.getFaderValue());
    }

    @Test
    public void knobShowsItsValueByType() {
        // valueText is static, so formatting per knob type is tested without a view.
        assertEquals("-oo", KnobControlv2.valueText(KnobControlv2.knobTypes.Fader, 0));
        assertEquals("0.00", KnobControlv2.valueText(KnobControlv2.knobTypes.Fader, 823));
        assertEquals("L63", KnobControlv2.valueText(KnobControlv2.knobTypes.Pan, -63));
        assertEquals("C", KnobControlv2.valueText(KnobControlv2.knobTypes.Pan, 0));
        assertEquals("-26.0", KnobControlv2.valueText(KnobControlv2.knobTypes.Div10, -260));
        assertEquals("1kHz", KnobControlv2.valueText(KnobControlv2.knobTypes.Freq, 72));
        // freqMap turns steps into labels: step 4 reads 20 and step 124 reads 20k.
        assertEquals("20", KnobControlv2.freqMap[4]);
        assertEquals("21.2", KnobControlv2.freqMap[5]);
        assertEquals("20k", KnobControlv2.freqMap[124]);
        assertEquals("4.0:1", KnobControlv2.valueText(KnobControlv2.knobTypes.Ratio, 9));
        // getQ labels fall as the step rises, and step 44 reads HPF rather than a number.
        assertEquals("10.00", KnobControlv2.getQ(0));
        assertEquals("0.10", KnobControlv2.getQ(40));
        assertEquals("HPF", KnobControlv2.getQ(44));
        // Hold and decay times shorten as the sample rate rises.
        assertNotEquals(KnobControlv2.valueText(KnobControlv2.knobTypes.Decay48, 80), KnobControlv2.valueText(KnobControlv2.knobTypes.Decay96, 80));
        assertEquals("OFF", KnobControlv2.valueText(KnobControlv2.knobTypes.OnOff, 0));
    }

    @Test
    public void knobDragsVerticallyOrByTwirling() {
        FrameLayout parent = new FrameLayout(activity);
        KnobControlv2 knob = new KnobControlv2(activity);
        parent.addView(knob);
        knob.layout(0, 0, 100, 100);
        // A range of -63 to 63 spans 126. A 50 px drag on a 100 px knob is a quarter of that,
        // 31.5, which lands on 32.
        knob.setKnobMinMax(-63, 63, 1);
        knob.twirlMode = false;
        knob.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 0)); // 50 px up: a quarter of 126
        assertEquals(32, knob.getKnobValue());

        knob.setValue(0);
        // In twirl mode the angle swept about the centre drives the value. Going from the right
        // edge (100, 50) to the bottom (50, 100) is 90 degrees clockwise, again a quarter of 126.
        knob.twirlMode = true;
        knob.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50)); // right of the centre
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100)); // a quarter turn clockwise
        assertEquals(32, knob.getKnobValue());
    }

    @Test
    public void channelParamAttrNamesTheParameter() {
        // Enum-valued attributes are given by name and must resolve to ChParam and knobTypes
        // values in the constructors.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.channelParam, "CH_MUTEGROUP")
                .addAttribute(R.attr.paramIndex, "5")
                .build();
        MagicButton button = new MagicButton(activity, attrs);
        assertEquals(ChParam.CH_MUTEGROUP, button.buttonParam);
        assertEquals(5, button.paramIndex);

        AttributeSet knobAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.channelParam, "CH_DYN1THRESHOLD")
                .addAttribute(R.attr.knobType, "Div10")
                .addAttribute(R.attr.knobTop, "Thresh")
                .build();
        KnobControlv2 knob = new KnobControlv2(activity, knobAttrs);
        assertEquals(ChParam.CH_DYN1THRESHOLD, knob.knobParam);
        assertEquals(KnobControlv2.knobTypes.Div10, knob.knobType);
        assertEquals("Thresh", knob.labelTop);
    }

    @Test
    public void repeatListenerClicksWhileHeld() {
        final int[] clicks = {0};
        View button = new View(activity);
        // The first delay is 400 ms and repeats follow every 100 ms. The down event clicks once at
        // once.
        RepeatListener listener = new RepeatListener(400, 100, new View.OnClickListener() {
            public void onClick(View v) { clicks[0]++; }
        });
        listener.onTouch(button, touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(1, clicks[0]);
        ShadowLooper.idleMainLooper(650, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(4, clicks[0]); // at 400, 500 and 600 ms
        listener.onTouch(button, touch(MotionEvent.ACTION_UP, 1, 1));
        // After the up event no more clicks fire, so holding is what keeps the repeat going.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(4, clicks[0]);
    }

    @Test
    public void faderScrollViewInLockModeTakesNoTouch() {
        FaderScrollView scroll = new FaderScrollView(activity);
        scroll.addView(new View(activity), 2000, 100);
        scroll.layout(0, 0, 400, 100);
        // With snapMode 0 the view declines the down event; with mode 1 it accepts it.
        scroll.snapMode = 0;
        assertFalse(scroll.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        scroll.snapMode = 1;
        assertTrue(scroll.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoLabelShrinksItsTextToTheWidth() {
        AutoLabel wide = new AutoLabel(activity);
        AutoLabel narrow = new AutoLabel(activity);
        // Both labels get the same 500 px height. The narrow one must measure shorter, because its
        // text is shrunk to fit 60 px.
        wide.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        narrow.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(800, wide.getMeasuredWidth());
        assertTrue(narrow.getMeasuredHeight() < wide.getMeasuredHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bargraphLightsItsTopSegmentOnlyAtFullLevel() {
        BargraphControlv1 bar = new BargraphControlv1(activity);
        bar.layout(0, 0, 40, 330);
        Bitmap bitmap = Bitmap.createBitmap(40, 330, Bitmap.Config.ARGB_8888);
        bar.setMeter(0);
        bar.draw(new Canvas(bitmap));
        // Pixel (30, 9) lies in the top segment. Its red channel must rise between level 0 and
        // level 127.
        int dark = bitmap.getPixel(30, 9);
        bar.setMeter(127);
        bar.draw(new Canvas(bitmap));
        int lit = bitmap.getPixel(30, 9);
        // Bits 16 to 23 of an ARGB int hold red.
        assertTrue(((lit >> 16) & 0xff) > ((dark >> 16) & 0xff));
    }

    @Test
    public void scaleLayoutPlacesItsChildFromItsOwnTop() {
        ScaleLayout frame = new ScaleLayout(activity);
        View child = new View(activity);
        frame.addView(child, 100, 200);
        frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // The frame sits 50 px down, but its child is placed relative to the frame. Top is 0 and
        // bottom is 200, and left is 100, which centres 100 px in 300.
        frame.layout(0, 50, 300, 250);
        assertEquals(100, child.getLeft());
        assertEquals(0, child.getTop());
        assertEquals(200, child.getBottom());
    }

    /** An EQ graph 605 x 400 px, its bands at 0 dB on steps 36, 72, 96 and 112, the HPF on 28. */
    private ViewParamEQ placedGraph() {
        FrameLayout parent = new FrameLayout(activity);
        ViewParamEQ graph = new ViewParamEQ(activity);
        parent.addView(graph);
        graph.layout(0, 0, 605, 400);
        int[] steps = { 36, 72, 96, 112 };
        // Each band gets its frequency step from steps and a gain of 0. recalcPoints then computes
        // the handle positions that the touch tests aim at.
        for (int band = 0; band < 4; band++) graph.setPEQ(band, 23, steps[band], 0);
        graph.peqHPFFreq = 28;
        graph.recalcPoints();
        return graph;
    }

    @Test
    public void eqGraphTouchAfterACancelledDragMovesNoBand() {
        ViewParamEQ graph = placedGraph();
        // The x of band 2's handle is the 604 px width split over 120 steps, counted from step 4:
        // about 408 px.
        float band2 = 604 / 120f * (72 - 4);
        graph.onTouchEvent(touch(MotionEvent.ACTION_DOWN, band2, 200));
        graph.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, band2, 200));
        // With the first drag cancelled, a new down far from every handle must select no band. The
        // move therefore leaves band 2 at step 72 and 0 gain.
        graph.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 390)); // over 100 px from every handle
        graph.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 390));
        assertEquals(72, graph.peqF[1]);
        assertEquals(0, graph.peqG[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eqGraphDrawsItsCurveAgainAfterAResize() {
        ViewParamEQ graph = placedGraph();
        // Shrinking the layout replaces the cached bitmap, and the next draw must still paint the
        // curve into it.
        graph.layout(0, 0, 300, 200);
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(shot));
        // An alpha of 0 would mean the pixel was never painted.
        assertNotEquals(0, shot.getPixel(150, 20) >>> 24); // not the new cache's empty pixels
    }
}
