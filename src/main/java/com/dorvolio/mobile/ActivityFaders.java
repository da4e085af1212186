/*
 * Shows a horizontal, snapping bed of fader strips and keeps it in step with the engine held by
 * the Global application object. setFaderMode records the layer, the mode and the bus index. It
 * then calls buildFaders, which lists the strips, builds a new adapter and refreshes the tabs and
 * labels, and syncFaders, which connects or asks the console for the data that is not yet synced.
 * A local broadcast receiver, registered only between onResume and onPause, turns engine messages
 * into full rebuilds, single-strip refreshes or meter redraws. A single progress dialog and a
 * reconnect dialog report connection and sync progress.
 */
package com.dorvolio.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvolio.mobile.Global.FaderModes;
import com.dorvolio.mobile.Global.LayerModes;
import com.dorvolio.mobile.Global.msgType;
import com.dorvolio.mobile.faderspeak.FaderSpeak;

import java.util.ArrayList;

/**
 * The launcher: a bed of fader strips for the chosen layer (FOH inputs, masters, custom list or
 * output ports) in the chosen fader mode (channel faders, sends on faders to a mix or matrix, or
 * output attenuation).
 */
public class ActivityFaders extends FragmentActivity {

    /**
     * The four public fields are the screen's view state; every rebuild reads them through
     * setFaderMode, activeBus and makeFaderMap.
     */
    public FaderModes faderMode = FaderModes.FOH;
    public LayerModes layerMode = LayerModes.FOH;
    /**
     * Kept across mode switches, because setFaderMode only overwrites it in SOF mode.
     */
    public int activeMix = 0;
    public int activeMatrix = 0;

    private Global engine;
    private SnappyRecyclerView faderBed;
    private FaderAdapter mAdapter;
    /**
     * The same list instance is refilled on each build and handed to each new adapter.
     */
    private final ArrayList<Integer> faderMap = new ArrayList<>();
    private TextView tvStatus;
    private TextView tvMode;
    /**
     * Mirrors the FineMode preference: onStart loads it and setFineMode writes it back.
     */
    private boolean fineMode = false;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faders);
        engine = (Global) getApplication();

        // Intent extras override the FOH defaults, so a caller can open the screen straight into a
        // mode or layer.
        if (getIntent().hasExtra("FaderMode")) faderMode = (FaderModes) getIntent().getSerializableExtra("FaderMode");
        if (getIntent().hasExtra("LayerMode")) layerMode = (LayerModes) getIntent().getSerializableExtra("LayerMode");

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvMode = (TextView) findViewById(R.id.tvMode);
        // All seven buttons share one listener, which tells them apart by view id.
        for (int id : new int[] { R.id.btnSideHome, R.id.btnSideSends, R.id.btnSideMuteGrp, R.id.btnSideFine, R.id.btnLayer0, R.id.btnLayerMaster, R.id.btnLayerCustom }) {
            findViewById(id).setOnClickListener(clickListener);
        }

        faderBed = (SnappyRecyclerView) findViewById(R.id.faderScrollBed);
        // The adapter sizes each strip to an eighth of the bed's width, so the bed gets a width in pixels.
        faderBed.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - findViewById(R.id.btnSideHome).getLayoutParams().width;
        // The strips are not built here; onResume builds them after onStart has loaded the
        // preferences.
        faderBed.setHasFixedSize(true);
        faderBed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void onStart() {
        // These preferences are read on every start, so changes made in the setup screen apply on
        // return.
        fineMode = engine.prefs.getBoolean("FineMode", false);
        faderBed.snapMode = engine.prefs.getInt("SnapMode", 2);
        // The flag is cleared as well as set, so turning the preference off takes effect without
        // restarting the activity.
        if (engine.prefs.getBoolean("KeepScreenOn", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so messages that arrive while another screen is
        // in front are missed; hence the full rebuild below.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.dorvolio.mobile.DATA"));
        // Builds the strips; the console, the rights or the data may have changed while another
        // screen was open.
        setFaderMode(LayerModes.NA, faderMode, activeBus());
        // This must follow setFaderMode, because setFineMode uses mAdapter, which buildFaders
        // creates.
        setFineMode(fineMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Switches the layer (unless NA) and the fader mode; index is the mix of SOF or the matrix of
     * MOF.
     */
    public void setFaderMode(LayerModes layer, FaderModes mode, int index) {
        // NA keeps the current layer, which lets a rebuild change only the mode. The layer buttons
        // pass FOH mode with index 0, and that 0 is ignored because only SOF and MOF store their
        // index.
        if (layer != LayerModes.NA) layerMode = layer;
        faderMode = mode;
        if (mode == FaderModes.SOF) activeMix = index;
        if (mode == FaderModes.MOF) activeMatrix = index;
        // The order matters: syncFaders may open a progress dialog over the strips that were just
        // rebuilt.
        buildFaders();
        syncFaders();
    }

    private void buildFaders() {
        makeFaderMap();
        // A fresh adapter is built each time, so the fader mode it was constructed with always
        // matches the current one.
        mAdapter = new FaderAdapter(engine, faderMap, faderMode);
        // Set before setAdapter so that the first bind already uses the right bus and fine mode.
        mAdapter.activeBus = activeBus();
        mAdapter.fineMode = fineMode;
        faderBed.setAdapter(mAdapter);
        // Exactly one layer tab is highlighted; in OutportAtt none of the three matches.
        findViewById(R.id.btnLayer0).setBackgroundResource(layerMode == LayerModes.FOH ? R.drawable.tab_active : R.drawable.btn_dark);
        findViewById(R.id.btnLayerMaster).setBackgroundResource(layerMode == LayerModes.Master ? R.drawable.tab_active : R.drawable.btn_dark);
        findViewById(R.id.btnLayerCustom).setBackgroundResource(layerMode == LayerModes.Custom ? R.drawable.tab_active : R.drawable.btn_dark);
        updateLabels();
    }

    /** Redraws the meters of the strips on screen. */
    private void updateMeters() {
        // Output ports have no meters.
        if (faderMode == FaderModes.OutportAtt) return;
        // Only the attached child views are walked, so strips scrolled off screen take no meter
        // work until they are bound again.
        for (int i = 0; i < faderBed.getChildCount(); i++) {
            mAdapter.bindMeter((FaderAdapter.FaderViewHolder) faderBed.getChildViewHolder(faderBed.getChildAt(i)));
        }
    }

    /** The matrix the faders send to in MOF, else the mix. */
    private int activeBus() {
        // In FOH and OutportAtt this still returns activeMix, which those modes do not use.
        return faderMode == FaderModes.MOF ? activeMatrix : activeMix;
    }

    private void makeFaderMap() {
        // The list is rebuilt from scratch, so strips never pile up across rebuilds.
        faderMap.clear();
        switch (layerMode) {
            case Master:
                // Masters are listed as mixes, then matrices, then the stereo bus, each id being
                // its section offset plus the index. For example, offsets 40, 60 and 70 with 2
                // mixes and 1 matrix would give [40, 41, 60, 70].
                for (int x = 0; x < engine.sysStatus.getMaxMix(); x++) faderMap.add(engine.sysStatus.getChOffsetMix() + x);
                for (int x = 0; x < engine.sysStatus.getMaxMatrix(); x++) faderMap.add(engine.sysStatus.getChOffsetMatrix() + x);
                faderMap.add(engine.sysStatus.getChOffsetStereo());
                break;
            case Custom:
                faderMap.addAll(engine.customMap);
                break;
            case OutportAtt:
                // Entries here are port numbers 0..maxOutport-1, not channels. The early return
                // skips the rights filter below.
                for (int port = 0; port < engine.maxOutport; port++) faderMap.add(port);
                return;
            // FOH and any other layer show the engine's channel map.
            default:
                for (int ch : engine.chMap) faderMap.add(ch);
        }
        // Channel strips only for the channels that the user's rights allow.
        for (int i = faderMap.size() - 1; i >= 0; i--) {
            if (!engine.canAccessChannel(faderMap.get(i))) faderMap.remove(i);
        }
    }

    /** Asks for what the faders show and isn't synced yet; connects first when not connected. */
    private void syncFaders() {
        // Without a connection there is nothing to sync. If auto-connect is on, a connect is
        // started, and the rebuild that follows a later SysStatus message calls this method again.
        if (!engine.isConnected()) {
            if (engine.autoConnect) {
                showDialog("Connecting...");
                engine.doConnect();
            }
            return;
        }
        // At most one bus sync is requested per call, for the bus the current mode shows. The id
        // sent is the section offset plus the index, and FOH syncs the stereo bus.
        if (faderMode == FaderModes.SOF && !engine.mixSynced[activeMix]) {
            showDialog("Syncing...");
            engine.sendReq("BUSSYNC", 0, engine.sysStatus.getChOffsetMix() + activeMix, 0);
        } else if (faderMode == FaderModes.MOF && !engine.matrixSynced[activeMatrix]) {
            showDialog("Syncing...");
            engine.sendReq("BUSSYNC", 0, engine.sysStatus.getChOffsetMatrix() + activeMatrix, 0);
        } else if (faderMode == FaderModes.FOH && !engine.mainSynced) {
            showDialog("Syncing...");
            engine.sendReq("BUSSYNC", 0, engine.sysStatus.getChOffsetStereo(), 0);
        } else if (faderMode == FaderModes.OutportAtt && !engine.outportSynced) {
            showDialog("Syncing...");
            // Output attenuation is fetched as a single general parameter request; the receiver's
            // GEN_OUT_ALL branch closes the dialog and rebuilds.
            engine.reqParam(FaderSpeak.GenParam.GEN_OUT_ALL, 0, 0);
        }
        // Mute masters are synced whatever the mode, even when the bus sync above was skipped.
        if (!engine.muteSynced) engine.sendReq("MUTEMASTERSYNC", 0, 0, 0);
    }

    private void updateLabels() {
        switch (faderMode) {
            case SOF: tvMode.setText("Sends on Fader: " + engine.getBusName(activeMix)); break;
            case MOF: tvMode.setText("Sends on Fader: " + engine.getMTXName(activeMatrix)); break;
            case OutportAtt: tvMode.setText("Output Attenuation"); break;
            // In FOH mode, the Master and Custom layers fall through to the enum name as the
            // title.
            default: tvMode.setText(layerMode == LayerModes.FOH ? "Inputs: " + engine.getBusName(-1) : layerMode.name());
        }
        if (!engine.isConnected()) tvStatus.setText("Not Connected");
        else tvStatus.setText("Connected: " + engine.sysStatus.getConsoleLabel() + (engine.sysStatus.getConsoleStatus() == 1 ? "" : " (console offline)"));
    }

    private void setFineMode(boolean newMode) {
        fineMode = newMode;
        findViewById(R.id.btnSideFine).setBackgroundResource(fineMode ? R.drawable.btn_green : R.drawable.btn_gray);
        mAdapter.setFineMode(fineMode);
        // The value is persisted so that onStart restores it on the next start.
        engine.prefs.edit().putBoolean("FineMode", fineMode).apply();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSideHome:
                    DialogMainMenu.newInstance(engine, "").show(getSupportFragmentManager(), "menu");
                    break;
                case R.id.btnSideSends:
                    // Without mix access the button does nothing, and the picker is not shown.
                    if (engine.hasMixAccess()) DialogPickMix.newInstance(engine).show(getSupportFragmentManager(), "mixdialog");
                    break;
                case R.id.btnSideMuteGrp:
                    // Requires the user's masters right; otherwise the tap is ignored.
                    if (engine.activeUser.getAccessMasters()) DialogPickMuteMaster.newInstance(engine).show(getSupportFragmentManager(), "mutedialog");
                    break;
                case R.id.btnSideFine:
                    setFineMode(!fineMode);
                    break;
                case R.id.btnLayer0:
                    // Each layer button drops any sends or output mode and returns to channel
                    // faders on that layer.
                    setFaderMode(LayerModes.FOH, FaderModes.FOH, 0);
                    break;
                case R.id.btnLayerMaster:
                    setFaderMode(LayerModes.Master, FaderModes.FOH, 0);
                    break;
                case R.id.btnLayerCustom:
                    setFaderMode(LayerModes.Custom, FaderModes.FOH, 0);
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message type travels as an ordinal. A missing extra reads as 0, the first
            // msgType.
            switch (msgType.values()[intent.getIntExtra("msgType", 0)]) {
                case Connected: case ConsoleOnline: case ConsoleOffline:
                    updateLabels();
                    break;
                case Permissions: case SysStatus:
                    // A new console layout, new rights, a resync cue or a changed custom layer.
                    hideDialog();
                    // A full rebuild with the same mode and bus re-lists strips under the new
                    // rights or layout and re-requests any sync that is still missing.
                    setFaderMode(LayerModes.NA, faderMode, activeBus());
                    break;
                case Denied:
                    hideDialog();
                    tvStatus.setText(intent.getStringExtra("msgText"));
                    break;
                case Disconnected:
                    hideDialog();
                    updateLabels();
                    // Not after a disconnect that the user chose.
                    if (engine.autoConnect) showReconnect();
                    break;
                case Fail:
                    hideDialog();
                    tvStatus.setText(intent.getStringExtra("msgText"));
                    // Unlike Disconnected, a failure always offers the reconnect dialog, even with
                    // auto-connect off.
                    showReconnect();
                    break;
                case Broadcast:
                    showDialog(intent.getStringExtra("msgText"));
                    break;
                case ChanParam:
                    int param = intent.getIntExtra("param", 0);
                    // CH_NONE closes the progress dialog and refreshes every strip.
                    if (param == FaderSpeak.ChParam.CH_NONE.ordinal()) {
                        hideDialog();
                        updateLabels();
                        mAdapter.updateFaderView();
                    } else if (param == FaderSpeak.ChParam.CH_METERPRE.ordinal() || param == FaderSpeak.ChParam.CH_METERPOST.ordinal()) {
                        updateMeters();
                    } else if (param <= FaderSpeak.ChParam.CH_TYPE.ordinal()) {
                        mAdapter.updateChannel(intent.getIntExtra("channel", 0));
                    }
                    break;
                case GenParam:
                    // The bulk output reply ends the sync begun in syncFaders. Other general
                    // parameters refresh one port in output mode, addressed by index, or else the
                    // whole bed.
                    if (intent.getIntExtra("param", 0) == FaderSpeak.GenParam.GEN_OUT_ALL.ordinal()) {
                        hideDialog();
                        setFaderMode(LayerModes.NA, faderMode, activeBus());
                    } else if (faderMode == FaderModes.OutportAtt) {
                        mAdapter.updateChannel(intent.getIntExtra("index", 0));
                    } else {
                        mAdapter.updateFaderView();
                    }
                    break;
            }
        }
    };

    public void showDialog(String text) {
        // Closing any open dialog first keeps at most one progress dialog on screen.
        hideDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        // Cancelling any progress dialog calls cancelConnect, even when the dialog shows a sync or
        // broadcast text.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                engine.cancelConnect();
            }
        });
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public void hideDialog() {
        // Safe to call with no dialog yet, as the receiver does on many messages.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showReconnect() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage("Lost Connection to Server");
        d.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showDialog("Connecting...");
                engine.doConnect();
            }
        });
        d.setNeutralButton("Setup", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(ActivityFaders.this, ActivitySetup.class));
            }
        });
        d.setNegativeButton("Stop Trying", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the flag stops syncFaders and Disconnected messages from reconnecting
                // until something sets it again.
                engine.autoConnect = false;
            }
        });
        d.show();
    }
}
