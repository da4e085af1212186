/*
 * Tests the main fader screen, ActivityFaders, against the test server. They cover launching from
 * the launcher intent, strips following console values and user rights, paging, status text,
 * sends-on-fader modes, mute groups, pickers, the main menu and the reconnect dialog.
 * launchFromManifest resolves the launcher activity, starts it and waits for engine.mainSynced, so
 * tests start from a synced console. strip() forces a layout of the recycler so a strip's view
 * holder can be read. Dialog fragments are looked up by tag after the main looper is idled.
 */
package com.dorvolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GenParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LauncherTest extends ServerTestBase {

    /**
     * Shared with other tests: builds the activity through its whole setup for the given intent.
     */
    static ActivityFaders launch(Intent intent) {
        return Robolectric.buildActivity(ActivityFaders.class, intent).setup().get();
    }

    private ActivityFaders launchFromManifest() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(engine.getPackageName());
        List<ResolveInfo> found = engine.getPackageManager().queryIntentActivities(main, 0);
        // The query confirms that the manifest marks ActivityFaders as the launcher entry, and
        // that entry is then started.
        assertEquals(ActivityFaders.class.getName(), found.get(0).activityInfo.name);
        ActivityFaders activity = launch(main.setClassName(engine, found.get(0).activityInfo.name));
        waitFor(() -> engine.mainSynced);
        return activity;
    }

    static FaderAdapter.FaderViewHolder strip(ActivityFaders activity, int position) {
        SnappyRecyclerView bed = (SnappyRecyclerView) activity.findViewById(R.id.faderScrollBed);
        // Measuring and laying out again at the current size makes the recycler bind its visible
        // positions. A position off screen still returns null.
        bed.measure(View.MeasureSpec.makeMeasureSpec(bed.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bed.getHeight(), View.MeasureSpec.EXACTLY));
        bed.layout(bed.getLeft(), bed.getTop(), bed.getRight(), bed.getBottom());
        return (FaderAdapter.FaderViewHolder) bed.findViewHolderForAdapterPosition(position);
    }

    /** Drags a fader up by its whole track, so it ends at its top. */
    static void dragUp(FaderControl fader) {
        long t = SystemClock.uptimeMillis();
        // The down lands 5 px above the bottom, and the move goes three heights above the top.
        // Clamping therefore leaves the fader at its maximum whatever its height.
        fader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fader.getHeight() - 5, 0));
        fader.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 5, -fader.getHeight() * 3, 0));
        fader.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, -fader.getHeight() * 3, 0));
    }

    private View dialogView(ActivityFaders activity, String tag) {
        // Idling first lets the fragment transaction from the click run, so the fragment and its
        // view exist.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Depth-first search for the first Button whose tag equals the given Integer. It returns null
     * when none matches.
     */
    private Button buttonTagged(View root, int tag) {
        if (root instanceof Button && Integer.valueOf(tag).equals(root.getTag())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = buttonTagged(((ViewGroup) root).getChildAt(i), tag);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void launcherShowsChannelFadersAndAMoveSetsTheFader() throws Exception {
        startServer();
        // The value is set before launch, so the first sync carries 500 to strip 1.
        server.consoleLine("set CH_FADER 1 500");
        ActivityFaders activity = launchFromManifest();
        assertTrue(((TextView) activity.findViewById(R.id.tvStatus)).getText().toString().startsWith("Connected"));
        FaderAdapter.FaderViewHolder strip = strip(activity, 1);
        assertEquals(500, strip.stripFader.getFaderValue());
        assertEquals("IN 2", engine.chData[1].chName);
        dragUp(strip(activity, 0).stripFader);
        // A full drag up must reach 1023 on the server.
        waitFor(() -> server.valueOf(ChParam.CH_FADER, 0, 0) == 1023);

        // The On button turns the channel off, shown as CH_ON 0 on the server.
        strip(activity, 0).stripOn.performClick();
        waitFor(() -> server.valueOf(ChParam.CH_ON, 0, 0) == 0);
        server.consoleLine("set CH_FADER 1 300");
        // A later console change must also reach the strip, not just the first sync.
        waitFor(() -> strip(activity, 1).stripFader.getFaderValue() == 300);
    }

    @Test
    public void stripsFollowTheUsersRights() throws Exception {
        startServer("--user", "admin:admin:channels=1000000000,mixes=0,matrices=0,main=0");
        ActivityFaders activity = launchFromManifest();
        SnappyRecyclerView bed = (SnappyRecyclerView) activity.findViewById(R.id.faderScrollBed);
        // With these rights the input layer still lists 8 strips but hides strip 0's fader and On
        // button. The master layer lists none.
        assertEquals(8, bed.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, strip(activity, 0).stripFader.getVisibility());
        assertEquals(View.INVISIBLE, strip(activity, 0).stripOn.getVisibility());
        activity.findViewById(R.id.btnLayerMaster).performClick();
        assertEquals(0, bed.getAdapter().getItemCount());
    }

    @Test
    public void stripMetersFollowTheConsoleUnlessMetersAreOff() throws Exception {
        startServer();
        ActivityFaders activity = launchFromManifest();
        server.consoleLine("meter CH_METERPRE 0 100 90");
        // The strip must take the console's level of 90 and show its meter while UseMeters is on.
        waitFor(() -> strip(activity, 1).stripFader.meter == 90 && strip(activity, 1).stripFader.showMeter);
        engine.prefs.edit().putBoolean("UseMeters", false).commit();
        // The same meter line after UseMeters is cleared must hide the meter.
        server.consoleLine("meter CH_METERPRE 0 100 90");
        waitFor(() -> !strip(activity, 1).stripFader.showMeter);
    }

    @Test
    public void snapAlwaysPagesByAScreenOfStrips() throws Exception {
        engine.prefs.edit().putInt("SnapMode", 3).commit();
        ActivityFaders activity = launch(new Intent(engine, ActivityFaders.class));
        SnappyRecyclerView bed = (SnappyRecyclerView) activity.findViewById(R.id.faderScrollBed);
        // This call only forces the first layout, so the recycler has children to scroll.
        strip(activity, 0);
        long t = SystemClock.uptimeMillis();
        // A 500 px swipe to the left in 100 ms, followed by 3 s of looper time for the snap, must
        // leave strip 8 first in view.
        bed.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        bed.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(8, ((android.support.v7.widget.LinearLayoutManager) bed.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void loginWhileTheConsoleIsOfflineSaysSo() throws Exception {
        startServer();
        server.consoleLine("offline");
        ActivityFaders activity = launchFromManifest();
        // The status text adds a note that the console is offline after the console name.
        assertEquals("Connected: LS9 (console offline)", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void aNewConsoleStatusMakesTheLauncherSyncAgain() throws Exception {
        startServer();
        launchFromManifest();
        events.clear();
        // A fresh STATUS answer must start a new sync that fills the channel names again.
        engine.sendReq("STATUS", 0, 0, 0);
        waitFor(() -> hasEvent(Global.msgType.SysStatus));
        waitFor(() -> engine.mainSynced && "IN 1".equals(engine.chData[0].chName));
    }

    @Test
    public void resumedLauncherShowsTheConsoleConnectedMeanwhile() throws Exception {
        startServer();
        org.robolectric.android.controller.ActivityController<ActivityFaders> launcher =
                Robolectric.buildActivity(ActivityFaders.class, new Intent(engine, ActivityFaders.class)).setup();
        waitFor(() -> engine.mainSynced);
        // The launcher is paused while the connection moves to another console. On resume it must
        // rebuild for that console's 56 strips and its status.
        launcher.pause();
        engine.doDisconnect();
        server.stop();
        events.clear();
        connect("--console", "M7CL");
        launcher.resume();
        assertEquals(56, ((SnappyRecyclerView) launcher.get().findViewById(R.id.faderScrollBed)).getAdapter().getItemCount());
        assertEquals("Connected: M7CL", ((TextView) launcher.get().findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void selectOpensTheChannelScreen() throws Exception {
        startServer();
        ActivityFaders activity = launchFromManifest();
        strip(activity, 2).stripSelect.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChannelMain.class.getName(), started.getComponent().getClassName());
        // The selected strip's position is passed to the channel screen as the Channel extra.
        assertEquals(2, started.getIntExtra("Channel", -1));
    }

    @Test
    public void sendsOnFaderForAMixAndAMatrix() throws Exception {
        startServer();
        server.consoleLine("set CH_SENDTOMIX 0 2 600");
        server.consoleLine("set CH_SENDTOMATRIX 1 0 250");
        ActivityFaders activity = launchFromManifest();
        activity.findViewById(R.id.btnSideSends).performClick();
        // Mix buttons are tagged with the mix channel offset plus the mix index, so offset + 2
        // picks MIX 3.
        buttonTagged(dialogView(activity, "mixdialog"), engine.sysStatus.getChOffsetMix() + 2).performClick();
        assertEquals(Global.FaderModes.SOF, activity.faderMode);
        assertEquals(2, activity.activeMix);
        waitFor(() -> engine.mixSynced[2]);
        assertEquals("Sends on Fader: MIX 3", ((TextView) activity.findViewById(R.id.tvMode)).getText().toString());
        // In this mode strip 0 shows channel 0's send to mix 2. A drag changes that send and
        // leaves the channel fader at 0.
        assertEquals(600, strip(activity, 0).stripFader.getFaderValue());
        dragUp(strip(activity, 0).stripFader);
        waitFor(() -> server.valueOf(ChParam.CH_SENDTOMIX, 0, 2) == 1023);
        assertEquals(0, server.valueOf(ChParam.CH_FADER, 0, 0));

        activity.findViewById(R.id.btnSideSends).performClick();
        // The matrix offset with no index picks the first matrix. Strip 1 then shows channel 1's
        // send to it, and On toggles that send.
        buttonTagged(dialogView(activity, "mixdialog"), engine.sysStatus.getChOffsetMatrix()).performClick();
        assertEquals(Global.FaderModes.MOF, activity.faderMode);
        waitFor(() -> engine.matrixSynced[0]);
        assertEquals(250, strip(activity, 1).stripFader.getFaderValue());
        strip(activity, 1).stripOn.performClick();
        waitFor(() -> server.valueOf(ChParam.CH_SENDTOMATRIXON, 1, 0) == 0);
    }

    @Test
    public void muteMastersToggleAndTurnRed() throws Exception {
        startServer();
        ActivityFaders activity = launchFromManifest();
        // Channel 0 is put in mute group 0 first, so engaging that master must change its On
        // button to read M-G.
        server.consoleLine("set CH_MUTEGROUP 0 0 1");
        activity.findViewById(R.id.btnSideMuteGrp).performClick();
        View dialog = dialogView(activity, "mutedialog");
        Button mute1 = (Button) dialog.findViewById(R.id.btnMix01);
        mute1.performClick();
        // The mute master is set on the server, and then the button turns red.
        waitFor(() -> server.generalValue(GenParam.GEN_MUTEMASTER, 0) == 1);
        waitFor(() -> shadowOf(mute1.getBackground()).getCreatedFromResId() == R.drawable.btn_red);
        waitFor(() -> "M-G".contentEquals(strip(activity, 0).stripOn.getText()));
    }

    @Test
    public void closedPickersNoLongerListen() throws Exception {
        startServer();
        ActivityFaders activity = launchFromManifest();
        // receivers() is read before any picker opens. Opening and closing each picker must bring
        // it back to this count.
        int listening = receivers();
        activity.findViewById(R.id.btnSideSends).performClick();
        dialogView(activity, "mixdialog");
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("mixdialog")).dismiss();
        activity.findViewById(R.id.btnSideMuteGrp).performClick();
        dialogView(activity, "mutedialog").findViewById(R.id.btnMMCancel).performClick();
        activity.findViewById(R.id.btnSideHome).performClick();
        dialogView(activity, "menu").findViewById(R.id.btnMMCustom).performClick();
        dialogView(activity, "channeldialog").findViewById(R.id.btnPickCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listening, receivers());
    }

    @Test
    public void customLayerPickerChangesTheCustomLayer() throws Exception {
        startServer();
        ActivityFaders activity = launchFromManifest();
        activity.findViewById(R.id.btnSideHome).performClick();
        dialogView(activity, "menu").findViewById(R.id.btnMMCustom).performClick();
        View picker = dialogView(activity, "channeldialog");
        buttonTagged(picker, 5).performClick(); // add channel 6
        buttonTagged(picker, 0).performClick(); // remove channel 1
        picker.findViewById(R.id.btnPickCancel).performClick();
        // The layer is stored as 0-based channel indices, each followed by a comma. Index 0 is
        // gone and 5 is added, so strip 3 shows channel 5.
        assertEquals("1,2,3,5,8,9,10,11,", engine.prefs.getString("CustomLayer", ""));
        activity.findViewById(R.id.btnLayerCustom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.tab_active, shadowOf(activity.findViewById(R.id.btnLayerCustom).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_dark, shadowOf(activity.findViewById(R.id.btnLayer0).getBackground()).getCreatedFromResId());
        assertEquals(8, ((SnappyRecyclerView) activity.findViewById(R.id.faderScrollBed)).getAdapter().getItemCount());
        assertEquals(5, strip(activity, 3).stripFader.Channel);
    }

    @Test
    public void mainMenuOutputOpensOutputFaders() throws Exception {
        startServer();
        ActivityFaders activity = launchFromManifest();
        activity.findViewById(R.id.btnSideHome).performClick();
        dialogView(activity, "menu").findViewById(R.id.btnMMOutput).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityFaders outputs = launch(started);
        assertEquals(Global.FaderModes.OutportAtt, outputs.faderMode);
        // Output attenuation mode syncs the output ports separately. The strip is awaited too,
        // because the list fills only after that sync.
        waitFor(() -> engine.outportSynced && strip(outputs, 0) != null);
        assertEquals(50, engine.maxOutport);
        assertEquals("Omni 1", engine.OutPortData[0].hardname);
        dragUp(strip(outputs, 0).stripFader);
        // A drag to the top sets port 0's attenuation to 24 on the server.
        waitFor(() -> server.generalValue(GenParam.GEN_OUT_ATT, 0) == 24);
    }

    @Test
    public void mainMenuConnectSetupAndGeqOpenWhatTheyName() throws Exception {
        startServer();
        ActivityFaders activity = launchFromManifest();
        activity.findViewById(R.id.btnSideHome).performClick();
        Button connect = (Button) dialogView(activity, "menu").findViewById(R.id.btnMMConnect);
        assertEquals("Disconnect", connect.getText().toString());
        connect.performClick();
        // Disconnecting takes effect at once, and the Disconnected event follows. A chosen
        // disconnect must not raise the lost-connection dialog.
        assertFalse(engine.isConnected());
        waitFor(() -> hasEvent(Global.msgType.Disconnected));
        assertNotEquals("Lost Connection to Server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.findViewById(R.id.btnSideHome).performClick();
        dialogView(activity, "menu").findViewById(R.id.btnMMSetup).performClick();
        assertEquals(ActivitySetup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnSideHome).performClick();
        dialogView(activity, "menu").findViewById(R.id.btnMMGEQ).performClick();
        assertEquals(ActivityGEQ.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnSideHome).performClick();
        Button reconnect = (Button) dialogView(activity, "menu").findViewById(R.id.btnMMConnect);
        // Once disconnected, the same menu button reads Connect and reconnects.
        assertEquals("Connect", reconnect.getText().toString());
        reconnect.performClick();
        waitFor(() -> engine.isConnected());
    }

    @Test
    public void withNoServerConfiguredTheReconnectDialogOffersSetup() throws Exception {
        ActivityFaders activity = launch(new Intent(engine, ActivityFaders.class));
        waitFor(() -> hasEvent(Global.msgType.Fail));
        // With no host configured the launch fails, the Fail text becomes the status, and the
        // reconnect dialog appears.
        assertEquals("No Server Configured!", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Lost Connection to Server", shadowOf(dialog).getMessage().toString());
        events.clear();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Try Again
        shadowOf(Looper.getMainLooper()).idle();
        // Try Again retries and fails again, since the host is still empty.
        waitFor(() -> hasEvent(Global.msgType.Fail));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Stop Trying
        shadowOf(Looper.getMainLooper()).idle();
        // Stop Trying must clear autoConnect, so no further attempts follow.
        assertFalse(engine.autoConnect);
        // showReconnect opens the dialog again, and its neutral button must start the setup
        // screen.
        activity.showReconnect();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivitySetup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
