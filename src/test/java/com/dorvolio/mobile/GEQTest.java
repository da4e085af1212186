/*
 * Tests the graphic-EQ screen against the test server. They cover band faders, the On, Link, Fine
 * and Flat buttons, the rack picker with its band counter, menu access by user rights, and rack
 * patch names. open() connects, starts ActivityGEQ and waits for rack 0 and GEQ 0 to sync. band()
 * scrolls the 31-item list to one band and forces a measure and layout so that band's view holder
 * exists. Button state is checked through the drawable resource each background was created from.
 */
package com.dorvolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolio.mobile.faderspeak.FaderSpeak.GEQParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GEQTest extends ServerTestBase {

    private ActivityGEQ open() throws Exception {
        connect();
        ActivityGEQ geq = Robolectric.buildActivity(ActivityGEQ.class).setup().get();
        waitFor(() -> engine.rackData[0].isSynced && engine.geqData[0].isSynced);
        return geq;
    }

    private FaderControl band(ActivityGEQ geq, int band) {
        SnappyRecyclerView bed = (SnappyRecyclerView) geq.findViewById(R.id.faderSnapView);
        // The list recycles its views, so the band is scrolled into view and laid out again before
        // its holder is read. A position off screen would give null.
        bed.scrollToPosition(band);
        bed.measure(View.MeasureSpec.makeMeasureSpec(bed.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bed.getHeight(), View.MeasureSpec.EXACTLY));
        bed.layout(bed.getLeft(), bed.getTop(), bed.getRight(), bed.getBottom());
        return ((GEQFaderAdapter.FaderViewHolder) bed.findViewHolderForAdapterPosition(band)).stripFader;
    }

    private int background(ActivityGEQ geq, int id) {
        return shadowOf(geq.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String text(ActivityGEQ geq, int id) {
        return ((TextView) geq.findViewById(id)).getText().toString();
    }

    @Test
    public void bandMoveSetsTheBandAndAConsoleMoveShows() throws Exception {
        ActivityGEQ geq = open();
        assertEquals(31, ((SnappyRecyclerView) geq.findViewById(R.id.faderSnapView)).getAdapter().getItemCount());
        LauncherTest.dragUp(band(geq, 0));
        // The drag is checked three times: on the server, in the engine's copy and on the fader.
        // It ends at the band's top, 150.
        waitFor(() -> server.geqBand(0, 0) == 150);
        waitFor(() -> engine.geqData[0].GEQBand[0] == 150);
        assertEquals(150, band(geq, 0).getFaderValue());

        // A change made on the console side must reach band 20's fader.
        server.consoleLine("geq 0 20 -35");
        waitFor(() -> band(geq, 20).getFaderValue() == -35);
    }

    @Test
    public void onLinkFineAndFlat() throws Exception {
        ActivityGEQ geq = open();
        geq.findViewById(R.id.btnGEQOn).performClick();
        waitFor(() -> background(geq, R.id.btnGEQOn) == R.drawable.btn_gray);
        geq.findViewById(R.id.btnGEQLink).performClick();
        waitFor(() -> background(geq, R.id.btnGEQLink) == R.drawable.btn_green && engine.getParam(GEQParam.GEQ_LINK, 0, 0) == 1);
        geq.findViewById(R.id.btnGEQFine).performClick();
        assertEquals(R.drawable.btn_green, background(geq, R.id.btnGEQFine));
        // Fine mode lives in preferences, not on the server.
        assertTrue(engine.prefs.getBoolean("FineMode", false));

        server.consoleLine("geq 0 3 60");
        server.consoleLine("geq 0 4 -60");
        waitFor(() -> engine.geqData[0].GEQBand[4] == -60);
        FaderControl band3 = band(geq, 3);
        // A down and up on band 3 selects it, so Flat zeroes only that band and band 4 keeps -60.
        band3.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        band3.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        geq.findViewById(R.id.btnGEQFlat).performClick();
        waitFor(() -> server.geqBand(0, 3) == 0);
        assertEquals(-60, server.geqBand(0, 4));

        // A long press asks for confirmation first. Accepting it flattens the other bands too, as
        // band 4 shows.
        geq.findViewById(R.id.btnGEQFlat).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> server.geqBand(0, 4) == 0);
    }

    @Test
    public void rackPickerSwitchesToADualRackWithItsBandCounter() throws Exception {
        ActivityGEQ geq = open();
        assertEquals("Rack 1: Mx 1", text(geq, R.id.tvGEQLabel));
        assertEquals(View.INVISIBLE, geq.findViewById(R.id.tvGEQCount).getVisibility());
        geq.findViewById(R.id.btnGEQRack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((DialogFragment) geq.getSupportFragmentManager().findFragmentByTag("rackdialog")).getView();
        // Picker buttons are tagged by rack slot. Tag 1 is Rack 2A and tag 9 is Rack 2B, matching
        // geqData[9] below.
        Button rack2b = (Button) picker.findViewWithTag(9);
        assertEquals("Rack 2B\nMx 3", rack2b.getText().toString());
        assertEquals("Rack 2A\nMx 2", ((Button) picker.findViewWithTag(1)).getText().toString());
        rack2b.performClick();
        waitFor(() -> engine.geqData[9].isSynced);
        assertEquals("Rack 2B: Mx 3", text(geq, R.id.tvGEQLabel));
        // A dual rack allows 15 raised bands, and the counter shows how many remain.
        assertEquals("15 Bands Avail", text(geq, R.id.tvGEQCount));

        geq.findViewById(R.id.btnGEQLink).performClick();
        waitFor(() -> engine.getParam(GEQParam.GEQ_LINKLR, 9, 0) == 1);
        // With L/R linked, 14 raised bands leave one, shown in yellow. The fifteenth leaves none,
        // shown in red, and the server keeps a sixteenth band at 0.
        for (int b = 0; b < 14; b++) server.consoleLine("geq 9 " + b + " 10");
        waitFor(() -> "1 Band Avail".equals(text(geq, R.id.tvGEQCount)));
        assertEquals(Color.YELLOW, ((TextView) geq.findViewById(R.id.tvGEQCount)).getCurrentTextColor());
        server.consoleLine("geq 9 14 10");
        server.consoleLine("geq 9 15 10"); // a sixteenth band stays flat
        waitFor(() -> "NO Bands Avail".equals(text(geq, R.id.tvGEQCount)));
        assertEquals(0, server.geqBand(9, 15));
        assertEquals(Color.RED, ((TextView) geq.findViewById(R.id.tvGEQCount)).getCurrentTextColor());
    }

    @Test
    public void menuOpensTheGeqOnlyWithRackAccess() throws Exception {
        // rack=0 gives this user no rack rights. The menu hides the GEQ button, and clicking it
        // starts no activity.
        connect("--user", "admin:admin:rack=0");
        ActivityFaders activity = LauncherTest.launch(new android.content.Intent(engine, ActivityFaders.class));
        activity.findViewById(R.id.btnSideHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menu")).getView();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.btnMMGEQ).getVisibility());
        menu.findViewById(R.id.btnMMGEQ).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anM7clRackOnAnInsertInShowsThatChannel() throws Exception {
        connect("--console", "M7CL");
        // On this console an insert patch names a channel: patch 79 gives channel index 0 and
        // patch 100 gives index 21.
        engine.setRack(false, 0, 79, 1);
        assertEquals(engine.chData[0].chName, engine.getRackPatchStr(0));
        engine.setRack(false, 0, 100, 1);
        assertEquals(engine.chData[21].chName, engine.getRackPatchStr(0));
    }
}
