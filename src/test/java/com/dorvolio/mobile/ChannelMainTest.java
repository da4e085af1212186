/*
 * Robolectric tests for the main channel screen, plus static helpers that ChannelEQTest also uses.
 * openChannel builds an activity from Channel and Tab extras and waits for the engine to sync that
 * channel. drag sends down, move and up events at a view's centre, and text reads a TextView's
 * content. Tests send desk commands with consoleLine, act on views, then wait until server values,
 * engine state or view text match.
 */
package com.dorvolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ChannelMainTest extends ServerTestBase {

    /**
     * Generic over the activity class, so the same helper opens both the main and the EQ screens.
     */
    static <T extends android.app.Activity> T openChannel(ServerTestBase test, Class<T> screen, int channel, int tab) throws Exception {
        Intent intent = new Intent(test.engine, screen).putExtra("Channel", channel).putExtra("Tab", tab);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Waiting for the sync means the screen holds desk values before the test acts on it.
        test.waitFor(() -> test.engine.chData[channel].isSynced);
        // Idling runs the UI updates posted during the sync.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags a view's content vertically by dy pixels (up when negative). */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Only y changes between events, so the drag is purely vertical.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static String text(android.app.Activity a, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * serverArgs go straight to connect, letting tests pick a user, console or clock rate.
     */
    private ActivityChannelMain open(int channel, int tab, String... serverArgs) throws Exception {
        connect(serverArgs);
        engine.prefs.edit().putBoolean("TwirlMode", false).commit();
        return openChannel(this, ActivityChannelMain.class, channel, tab);
    }

    @Test
    public void mainTabButtonsToggleTheirParameters() throws Exception {
        ActivityChannelMain ch = open(4, 0);
        assertEquals("IN 5", text(ch, R.id.lblChName));
        for (int id : new int[] { R.id.btnPhantom, R.id.btnPhase, R.id.btnToMono, R.id.btnMGA02 }) ch.findViewById(id).performClick();
        // One click each turns phantom, phase, to-mono and mute group 2 on; the to-stereo and
        // channel-on clicks turn those parameters from 1 to 0.
        ch.findViewById(R.id.btnToStereo).performClick();
        ch.findViewById(R.id.btnChanOn).performClick();
        // Only the last change is waited for; the earlier ones are then asserted directly.
        waitFor(() -> server.valueOf(ChParam.CH_ON, 4, 0) == 0);
        assertEquals(1, server.valueOf(ChParam.CH_PHANTOM, 4, 0));
        assertEquals(1, server.valueOf(ChParam.CH_PHASE, 4, 0));
        assertEquals(1, server.valueOf(ChParam.CH_TOMONOON, 4, 0));
        assertEquals(0, server.valueOf(ChParam.CH_TOSTEREOON, 4, 0));
        assertEquals(1, server.valueOf(ChParam.CH_MUTEGROUP, 4, 2));
        waitFor(() -> "OFF".equals(text(ch, R.id.btnChanOn)));
        assertEquals(R.drawable.btn_green, shadowOf(ch.findViewById(R.id.btnPhantom).getBackground()).getCreatedFromResId());
    }

    @Test
    public void knobsAndFaderSetTheirParameters() throws Exception {
        ActivityChannelMain ch = open(4, 0);
        KnobControlv2 ha = (KnobControlv2) ch.findViewById(R.id.knobHA);
        assertEquals(40, ha.getKnobValue());
        drag(ha, -50); // a quarter of 72 up
        // 40 plus a quarter of 72, which is 18, gives 58.
        waitFor(() -> server.valueOf(ChParam.CH_HA, 4, 0) == 58);
        drag(ch.findViewById(R.id.knobPan), 100); // half of 126 down
        // Half of 126 is 63, so the pan ends 63 below its start, at -63.
        waitFor(() -> server.valueOf(ChParam.CH_PAN, 4, 0) == -63);
        // The top fader follows the focused knob.
        drag(ch.findViewById(R.id.faderHParam), 0);
        // The fader is dragged far past its travel, so it stops at its top value, 1023.
        drag(ch.findViewById(R.id.faderChan), -5000);
        waitFor(() -> server.valueOf(ChParam.CH_FADER, 4, 0) == 1023);
        // A knob moved on the desk shows.
        server.consoleLine("set CH_HA 4 10");
        waitFor(() -> ha.getKnobValue() == 10);
    }

    @Test
    public void channelOnShowsMuteGroupWhenAMasterMutesIt() throws Exception {
        ActivityChannelMain ch = open(4, 0);
        // Puts the channel in mute group 1; engaging that master changes the channel-on label to
        // M-G, and releasing it restores ON.
        server.consoleLine("set CH_MUTEGROUP 4 1 1");
        server.consoleLine("mutemaster 1 1");
        waitFor(() -> "M-G".equals(text(ch, R.id.btnChanOn)));
        server.consoleLine("mutemaster 1 0");
        waitFor(() -> "ON".equals(text(ch, R.id.btnChanOn)));
    }

    @Test
    public void meterFollowsTheChannel() throws Exception {
        ActivityChannelMain ch = open(4, 0);
        BargraphControl bar = (BargraphControl) ch.findViewById(R.id.barChan);
        server.consoleLine("meter CH_METERPRE 3 0 127");
        waitFor(() -> bar.getDrawable().getLevel() == 10000);
    }

    @Test
    public void renameOffersTheNextNameOfThePreviousChannel() throws Exception {
        connect();
        // Channel index 3 comes before the opened index 4, so its name "Gtr L" leads to the
        // suggestion "Gtr R"; later index 5's "Tom 09" leads to "Tom 10" for index 6.
        server.consoleLine("name 3 Gtr L");
        server.consoleLine("name 5 Tom 09");
        ActivityChannelMain ch = openChannel(this, ActivityChannelMain.class, 4, 0);
        ch.findViewById(R.id.lblChName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Button suggestion = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Gtr R", suggestion.getText().toString());
        suggestion.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "Gtr R".equals(server.nameOf(4)));

        ch.findViewById(R.id.btnChNext).performClick();
        ch.findViewById(R.id.btnChNext).performClick();
        waitFor(() -> "IN 7".equals(text(ch, R.id.lblChName)));
        ch.findViewById(R.id.lblChName).performClick();
        assertEquals("Tom 10", ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void prevAndNextSkipChannelsTheUserCannotReach() throws Exception {
        // With this user's channel mask, Prev from IN 17 lands on IN 8 and Next returns to IN 17,
        // so the channels between them are skipped in both directions.
        ActivityChannelMain ch = open(16, 0, "--user", "admin:admin:channels=1011111111");
        ch.findViewById(R.id.btnChPrev).performClick();
        waitFor(() -> "IN 8".equals(text(ch, R.id.lblChName)));
        assertEquals("Ch 8", text(ch, R.id.lblChNum));
        ch.findViewById(R.id.btnChNext).performClick();
        waitFor(() -> "IN 17".equals(text(ch, R.id.lblChName)));
    }

    @Test
    public void channelListPicksInputsAndMixes() throws Exception {
        ActivityChannelMain ch = open(0, 0);
        // The receiver count is taken before any list opens, so the final check shows that closed
        // lists unregister.
        int listening = receivers();
        ch.findViewById(R.id.btnChList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((DialogFragment) ch.getSupportFragmentManager().findFragmentByTag("channeldialog")).getView();
        picker.findViewWithTag(10).performClick();
        waitFor(() -> "IN 11".equals(text(ch, R.id.lblChName)));

        // A long press on Prev also opens the channel list.
        ch.findViewById(R.id.btnChPrev).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = ((DialogFragment) ch.getSupportFragmentManager().findFragmentByTag("channeldialog")).getView();
        picker.findViewById(R.id.btnPickMixes).performClick();
        // Mix buttons are tagged from getChOffsetMix(), so offset + 1 picks the second mix, shown
        // as MIX 2.
        picker.findViewWithTag(engine.sysStatus.getChOffsetMix() + 1).performClick();
        waitFor(() -> "MIX 2".equals(text(ch, R.id.lblChName)));
        assertEquals(listening, receivers()); // the closed lists no longer listen
    }

    @Test
    public void fineModeAndClose() throws Exception {
        ActivityChannelMain ch = open(0, 0);
        ch.findViewById(R.id.btnChFine).performClick();
        assertTrue(engine.prefs.getBoolean("FineMode", false));
        assertEquals(R.drawable.btn_green, shadowOf(ch.findViewById(R.id.btnChFine).getBackground()).getCreatedFromResId());
        // In fine mode 50 px moves the HA knob by 0.4 of a quarter of its range.
        drag(ch.findViewById(R.id.knobHA), -50);
        // At 0.4 of 18 steps, the knob moves by about 7 instead of 18.
        waitFor(() -> server.valueOf(ChParam.CH_HA, 0, 0) == 47);
        ch.findViewById(R.id.btnChClose).performClick();
        assertTrue(ch.isFinishing());
    }

    @Test
    public void serverPushesResyncBroadcastAndChannelSelect() throws Exception {
        ActivityChannelMain ch = open(2, 0);
        // FollowCh must be on for the server's select command to switch the screen to IN 10.
        engine.prefs.edit().putBoolean("FollowCh", true).commit();
        server.consoleLine("select 9");
        waitFor(() -> "IN 10".equals(text(ch, R.id.lblChName)));

        server.consoleLine("set CH_PHASE 9 1");
        // After resync the previously shown channel is no longer synced, while the shown channel
        // index 9 syncs again and picks up the phase set just before.
        server.consoleLine("resync");
        waitFor(() -> !engine.chData[2].isSynced);
        waitFor(() -> engine.chData[9].isSynced && engine.getParamBool(ChParam.CH_PHASE, 9));

        // The broadcast text appears as the message of a progress dialog.
        server.consoleLine("broadcast Show starts in 5 minutes");
        waitFor(() -> ShadowProgressDialog.getLatestDialog() instanceof ProgressDialog
                && "Show starts in 5 minutes".equals(String.valueOf(shadowOf((ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage())));
        server.consoleLine("offline");
        // offline and online set the console status to 0 and 1.
        waitFor(() -> engine.sysStatus.getConsoleStatus() == 0);
        server.consoleLine("online");
        waitFor(() -> engine.sysStatus.getConsoleStatus() == 1);
    }

    @Test
    public void dynKnobsFollowTypeAndSampleRate() throws Exception {
        // Opens tab 1 with the server clock at 96, so the hold and decay knobs take their 96
        // variants.
        ActivityChannelMain ch = open(0, 1, "--clock", "96");
        KnobControlv2 hold = (KnobControlv2) ch.findViewById(R.id.knobDyn03);
        assertEquals(KnobControlv2.knobTypes.HoldTime96, hold.knobType);
        assertEquals(KnobControlv2.knobTypes.Decay96, ((KnobControlv2) ch.findViewById(R.id.knobDyn13)).knobType);
        assertEquals("Comp", ((Button) ch.findViewById(R.id.btnDyn1Type)).getText().toString());

        ch.findViewById(R.id.btnDyn1Type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list position and the value differ here: item 3 stores type value 6.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3); // De-Esser
        waitFor(() -> server.valueOf(ChParam.CH_DYN1TYPE, 0, 0) == 6);
        waitFor(() -> ((KnobControlv2) ch.findViewById(R.id.knobDyn11)).knobParam == ChParam.CH_DYN1RELEASE);
        // After the type change, knobDyn11 controls release and knobDyn12 is hidden.
        assertEquals(View.INVISIBLE, ch.findViewById(R.id.knobDyn12).getVisibility());
        assertEquals("De-Esser", ((Button) ch.findViewById(R.id.btnDyn1Type)).getText().toString());

        ch.findViewById(R.id.btnDyn0Type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // Ducking
        waitFor(() -> server.valueOf(ChParam.CH_DYN0TYPE, 0, 0) == 1);

        ch.findViewById(R.id.btnDyn0On).performClick();
        waitFor(() -> server.valueOf(ChParam.CH_DYN0ON, 0, 0) == 1);
        drag(ch.findViewById(R.id.knobDyn00), -100); // half of 540 up from -260
        waitFor(() -> server.valueOf(ChParam.CH_DYN0THRESHOLD, 0, 0) == 0);
    }

    @Test
    public void dynTypeListsMapToTheirValues() throws Exception {
        // Channel index 72 is a mix: its dynamics list has 4 entries, item 1 stores value 3, and
        // the dyn 0 panel is hidden.
        ActivityChannelMain ch = open(72, 1);
        ch.findViewById(R.id.btnDyn1Type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(4, list.getListView().getCount());
        shadowOf(list).clickOnItem(1); // Expand on a mix
        waitFor(() -> server.valueOf(ChParam.CH_DYN1TYPE, 72, 0) == 3);
        assertEquals(View.INVISIBLE, ch.findViewById(R.id.panelDyn0).getVisibility());
    }

    @Test
    public void tabPressLoadsTheTabIntoTheOpenScreen() throws Exception {
        connect();
        // Built without a Tab extra, so the dyn tab's views are only checked after the tab intent
        // arrives.
        org.robolectric.android.controller.ActivityController<ActivityChannelMain> screen = Robolectric.buildActivity(ActivityChannelMain.class,
                new Intent(engine, ActivityChannelMain.class).putExtra("Channel", 0)).setup();
        screen.get().findViewById(R.id.btnSideDyn).performClick();
        Intent tab = shadowOf(screen.get()).getNextStartedActivity();
        // The tab intent targets a single-top activity, so delivering it through newIntent reuses
        // the open screen instead of stacking a new one.
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP, engine.getPackageManager().getActivityInfo(tab.getComponent(), 0).launchMode);
        screen.newIntent(tab);
        assertTrue(screen.get().findViewById(R.id.barDyn1GR) != null);
    }

    @Test
    public void gainReductionMetersShow() throws Exception {
        ActivityChannelMain ch = open(0, 1);
        BargraphControl gr = (BargraphControl) ch.findViewById(R.id.barDyn1GR);
        server.consoleLine("meter CH_METERDYN1GR 0 100");
        // The gain-reduction level lives in the grlevel layer of the meter's LayerDrawable.
        waitFor(() -> ((LayerDrawable) gr.getDrawable()).findDrawableByLayerId(R.id.grlevel).getLevel() > 5000);
    }

    @Test
    public void sendsTabShowsReachableBusesAndSetsLevelOnPreAndPan() throws Exception {
        connect("--user", "admin:admin:mixes=1100000000000000");
        // With mix index 72 paired, the first strip shows its pan and its fader drives
        // CH_SENDTOMIXPAN; the bed lists only the 2 mixes that the user may reach.
        server.consoleLine("set CH_PAIR 72 1");
        waitFor(() -> engine.getParam(ChParam.CH_PAIR, 72) == 1);
        ActivityChannelMain ch = openChannel(this, ActivityChannelMain.class, 3, 3);
        SnappyRecyclerView bed = (SnappyRecyclerView) ch.findViewById(R.id.my_recycler_view);
        assertEquals(2, bed.getAdapter().getItemCount());
        FaderAdapter.FaderViewHolder pan = (FaderAdapter.FaderViewHolder) bed.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, pan.stripPan.getVisibility());
        assertEquals(ChParam.CH_SENDTOMIXPAN, pan.stripFader.faderParam);
        // Dragging far down pushes the send pan to its minimum, -63.
        drag(pan.stripFader, 5000);
        waitFor(() -> server.valueOf(ChParam.CH_SENDTOMIXPAN, 3, 0) == -63);

        server.consoleLine("set CH_PAIR 72 0");
        // Either condition shows that the unpairing has arrived; updateFaderView and an idle then
        // rebind the strip as a level fader.
        waitFor(() -> ((FaderAdapter.FaderViewHolder) bed.findViewHolderForAdapterPosition(0)).stripFader.faderParam == ChParam.CH_SENDTOMIX
                || engine.getParam(ChParam.CH_PAIR, 72) == 0);
        ((FaderAdapter) bed.getAdapter()).updateFaderView();
        shadowOf(Looper.getMainLooper()).idle();
        FaderAdapter.FaderViewHolder level = (FaderAdapter.FaderViewHolder) bed.findViewHolderForAdapterPosition(0);
        LauncherTest.dragUp(level.stripFader);
        waitFor(() -> server.valueOf(ChParam.CH_SENDTOMIX, 3, 0) == 1023);
        // The on button turns the send off, and the select button sets the send to pre.
        level.stripOn.performClick();
        waitFor(() -> server.valueOf(ChParam.CH_SENDTOMIXON, 3, 0) == 0);
        level.stripSelect.performClick();
        waitFor(() -> server.valueOf(ChParam.CH_SENDTOMIXPRE, 3, 0) == 1);
    }

    @Test
    public void sendsTabStripShowsTheOnStateOfTheMatrixItIsRecycledFor() throws Exception {
        connect("--console", "M7CL", "--user", "admin:admin:mixes=1000000000000000");
        // Matrix 0's send is turned off before the screen opens, so the first strip shows Off
        // while matrix 1's send keeps the On label once the same holder is rebound to it.
        server.consoleLine("set CH_SENDTOMIXON 3 0 0");
        ActivityChannelMain ch = openChannel(this, ActivityChannelMain.class, 3, 3);
        SnappyRecyclerView bed = (SnappyRecyclerView) ch.findViewById(R.id.my_recycler_view);
        FaderAdapter.FaderViewHolder strip = (FaderAdapter.FaderViewHolder) bed.findViewHolderForAdapterPosition(0);
        waitFor(() -> "Off".contentEquals(strip.stripOn.getText()));
        bed.getAdapter().onBindViewHolder(strip, 1); // matrix 1, whose send is on
        assertEquals("On", strip.stripOn.getText().toString());
    }
}
