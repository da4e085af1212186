/*
 * Robolectric tests for the channel EQ screen, run against the test server from ServerTestBase.
 * Each test connects, opens ActivityChannelEQ on tab 2 through ChannelMainTest.openChannel, then
 * drives the graph, faders, buttons and menus with touches and clicks. Results are checked by
 * waiting until server parameter values or on-screen text reach the expected values, since changes
 * travel through the server asynchronously.
 */
package com.dorvolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ChannelEQTest extends ServerTestBase {

    /**
     * commit() writes the TwirlMode preference synchronously, so it is in place before the screen
     * is built.
     */
    private ActivityChannelEQ open(int channel) throws Exception {
        connect();
        engine.prefs.edit().putBoolean("TwirlMode", false).commit();
        return ChannelMainTest.openChannel(this, ActivityChannelEQ.class, channel, 2);
    }

    /**
     * Opens the tools popup, then calls its item listener directly with the chosen item. Idling
     * the main looper afterwards runs any work that the item posted, such as showing a confirm
     * dialog.
     */
    private void tool(ActivityChannelEQ eq, int item) {
        eq.findViewById(R.id.btnTools).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = popup.getMenu().findItem(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingABandInTheGraphSetsIt() throws Exception {
        ActivityChannelEQ eq = open(0);
        ViewParamEQ graph = (ViewParamEQ) eq.findViewById(R.id.viewPEQ);
        graph.recalcPoints();
        float w = graph.getWidth(), h = graph.getHeight();
        float x = (w - 1) / 120f * (72 - 4), y = h / 2f; // band 2 at step 72, 0 dB
        long t = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move goes 12 steps right and a quarter of the height up, so band 2 moves from step
        // 72 to 72 + 12 = 84 (checked below) and its gain shows +10.0.
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + w / 121f * 12, y - h / 4f, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + w / 121f * 12, y - h / 4f, 0));
        waitFor(() -> server.valueOf(ChParam.CH_EQ2G, 0, 0) == 100);
        assertEquals(84, server.valueOf(ChParam.CH_EQ2F, 0, 0));
        waitFor(() -> "+10.0".equals(ChannelMainTest.text(eq, R.id.tvPEQ2G)));
    }

    @Test
    public void aDeskFrequencyMoveKeepsAFilterBandsSwitchInTheGraph() throws Exception {
        connect();
        // Bands 1 and 4 are set to type 2 with their HPF and LPF switches on before the screen
        // opens. The test then expects a frequency change from the desk to leave peqG at 1 for
        // both bands.
        for (String line : new String[] { "set CH_EQ1TYPE 0 2", "set CH_EQ1HPFON 0 1", "set CH_EQ4TYPE 0 2", "set CH_EQ4LPFON 0 1" }) server.consoleLine(line);
        ActivityChannelEQ eq = ChannelMainTest.openChannel(this, ActivityChannelEQ.class, 0, 2);
        ViewParamEQ graph = (ViewParamEQ) eq.findViewById(R.id.viewPEQ);
        server.consoleLine("set CH_EQ1F 0 50");
        server.consoleLine("set CH_EQ4F 0 100");
        waitFor(() -> graph.peqF[0] == 50 && graph.peqF[3] == 100);
        assertEquals(1, graph.peqG[0]);
        assertEquals(1, graph.peqG[3]);
    }

    @Test
    public void bandFadersSetTheSelectedBand() throws Exception {
        ActivityChannelEQ eq = open(0);
        // Selecting band 3 by its name points the shared gain and frequency faders at that band.
        eq.findViewById(R.id.tvPEQ3Name).performClick();
        LauncherTest.dragUp((FaderControl) eq.findViewById(R.id.faderPEQG));
        waitFor(() -> server.valueOf(ChParam.CH_EQ3G, 0, 0) == 180);
        FaderControlH f = (FaderControlH) eq.findViewById(R.id.faderPEQF);
        long t = SystemClock.uptimeMillis();
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A move of ten fader widths overshoots the range, so the frequency settles at its top
        // value, 124, shown as 20k.
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + 10 * f.getWidth(), 10, 0));
        waitFor(() -> server.valueOf(ChParam.CH_EQ3F, 0, 0) == 124);
        waitFor(() -> "20k".equals(ChannelMainTest.text(eq, R.id.tvPEQ3F)));
    }

    @Test
    public void levelMeterShowsAnInputsPreMeter() throws Exception {
        ActivityChannelEQ eq = open(2);
        BargraphControl bar = (BargraphControl) eq.findViewById(R.id.barChan);
        server.consoleLine("meter CH_METERPRE 2 127");
        // A full-scale meter value of 127 gives drawable level 10000, the top of the Drawable
        // level range.
        waitFor(() -> bar.getDrawable().getLevel() == 10000);
    }

    @Test
    public void hpfAttenuatorAndEqOn() throws Exception {
        ActivityChannelEQ eq = open(0);
        eq.findViewById(R.id.btnPEQHPF).performClick();
        waitFor(() -> server.valueOf(ChParam.CH_EQHPFON, 0, 0) == 1);
        ChannelMainTest.drag(eq.findViewById(R.id.knobPEQHPF), -100); // half of 4..63 up from 28
        waitFor(() -> server.valueOf(ChParam.CH_EQHPFFREQ, 0, 0) == 58);
        ChannelMainTest.drag(eq.findViewById(R.id.knobPEQAtt), 50); // a quarter of -960..240 down
        waitFor(() -> server.valueOf(ChParam.CH_EQATT, 0, 0) == -300);
        eq.findViewById(R.id.btnPEQOn).performClick();
        waitFor(() -> server.valueOf(ChParam.CH_EQON, 0, 0) == 0);
    }

    @Test
    public void bandTypePickers() throws Exception {
        ActivityChannelEQ eq = open(0);
        eq.findViewById(R.id.btnPEQ1Type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 2 of band 1's type list sets type value 2, shown as HPF; item 0 of band 4's list
        // sets value 0, shown as Peak.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        waitFor(() -> "HPF".equals(ChannelMainTest.text(eq, R.id.btnPEQ1Type)));
        assertEquals(2, server.valueOf(ChParam.CH_EQ1TYPE, 0, 0));
        eq.findViewById(R.id.btnPEQ4Type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        waitFor(() -> "Peak".equals(ChannelMainTest.text(eq, R.id.btnPEQ4Type)));
        assertEquals(0, server.valueOf(ChParam.CH_EQ4TYPE, 0, 0));
    }

    @Test
    public void flattenAfterConfirming() throws Exception {
        connect();
        // A nonzero gain and the HPF switch are set first, so that flattening has something to
        // reset.
        server.consoleLine("set CH_EQ2G 0 60");
        server.consoleLine("set CH_EQHPFON 0 1");
        ActivityChannelEQ eq = ChannelMainTest.openChannel(this, ActivityChannelEQ.class, 0, 2);
        tool(eq, R.id.btnPEQFlat);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper must run before the server values
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> server.valueOf(ChParam.CH_EQ2G, 0, 0) == 0 && server.valueOf(ChParam.CH_EQHPFON, 0, 0) == 0);
        waitFor(() -> "+0.0".equals(ChannelMainTest.text(eq, R.id.tvPEQ2G)));
    }

    @Test
    public void copyAndPasteToAnotherChannel() throws Exception {
        connect();
        server.consoleLine("set CH_EQ2G 0 60");
        server.consoleLine("set CH_EQ3F 0 100");
        ActivityChannelEQ eq = ChannelMainTest.openChannel(this, ActivityChannelEQ.class, 0, 2);
        // Copies channel 1's EQ, steps to IN 2 and pastes, so channel index 1 must end with the
        // same band 2 gain and band 3 frequency.
        tool(eq, R.id.btnPEQCopy);
        eq.findViewById(R.id.btnChNext).performClick();
        waitFor(() -> "IN 2".equals(ChannelMainTest.text(eq, R.id.lblChName)));
        tool(eq, R.id.btnPEQPaste);
        waitFor(() -> server.valueOf(ChParam.CH_EQ2G, 1, 0) == 60 && server.valueOf(ChParam.CH_EQ3F, 1, 0) == 100);

        // The channel list dialog is found by its fragment tag, and its buttons are tagged with
        // zero-based channel indexes, so tag 5 opens IN 6.
        eq.findViewById(R.id.btnChList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) eq.getSupportFragmentManager().findFragmentByTag("channeldialog")).getView().findViewWithTag(5).performClick();
        waitFor(() -> "IN 6".equals(ChannelMainTest.text(eq, R.id.lblChName)));
    }

    @Test
    public void zoomHidesTheFaders() throws Exception {
        ActivityChannelEQ eq = open(0);
        // Zooming hides the gain fader and the side panel and labels the button "-"; a second
        // click shows the fader again.
        eq.findViewById(R.id.btnZoom).performClick();
        assertEquals(View.GONE, eq.findViewById(R.id.faderPEQG).getVisibility());
        assertEquals(View.GONE, eq.findViewById(R.id.panelPEQL).getVisibility());
        assertEquals("-", ChannelMainTest.text(eq, R.id.btnZoom));
        eq.findViewById(R.id.btnZoom).performClick();
        assertEquals(View.VISIBLE, eq.findViewById(R.id.faderPEQG).getVisibility());
    }
}
