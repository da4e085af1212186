/*
 * Shows and edits one console channel in one of four layouts (main, dynamics, EQ, sends), picked
 * by an integer "Tab" that matches the Tabs ordinals. onCreate or onNewIntent inflates the layout
 * and runs initControls, which binds listeners to the views it finds; syncControls then rewrites
 * every control from the Global application's parameter store for activeChannel. User input leaves
 * through engine.setParam. Console updates arrive as local broadcasts that the receiver,
 * registered only between onResume and onPause, applies to matching controls or answers with a
 * full syncControls. activeChannel, focusKnob and fineMode are shared by every listener.
 */
package com.dorvolio.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolio.mobile.Global.channelType;
import com.dorvolio.mobile.Global.msgType;
import com.dorvolio.mobile.faderspeak.FaderSpeak;
import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityChannelMain extends FragmentActivity {

    /**
     * The application object cast to Global, assigned in initControls. It holds parameter values
     * and ranges, preferences, the user's access rights and the connection, so anything touching
     * it must run after onCreate has called initControls.
     */
    private Global engine;
    private Button btnChanOn;
    /**
     * The channel's own vertical fader, given a 0..1023 range in initControls; only its listener
     * writes CH_FADER for activeChannel.
     */
    private FaderControl faderChan;
    private BargraphControl barChan;
    /**
     * Gain-reduction meters for the two dynamics sections; they are null on layouts without them,
     * so every use is null-checked.
     */
    private BargraphControl barDyn0GR;
    private BargraphControl barDyn1GR;

    /**
     * Selects the inflated layout and which tab button is lit. Its ordinal is the "Tab" integer
     * carried by intents and saved state: 0 Main, 1 Dyn, 2 EQ, 3 Sends.
     */
    private Tabs activeTab;
    /**
     * Index into engine.chData for the channel being edited; syncControls clamps it to
     * 0..chData.length-1 before using it as an index.
     */
    private int activeChannel = 0;
    /**
     * Kept only so it survives a recreation through onSaveInstanceState and onCreate.
     */
    private int activePEQ = 0;
    /**
     * Persisted under the "FineMode" preference by setFineMode; when true, faders and knobs are
     * set to a 0.40 movement ratio instead of 1.
     */
    private boolean fineMode = false;

    /**
     * Horizontal strip of send faders, created only on the Sends tab; it stays null on the other
     * tabs, which the sends code checks before use.
     */
    private SnappyRecyclerView faderBed;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Maps a strip position to the bus channel index it shows (mix offset plus mix number, or
     * matrix offset plus matrix number).
     */
    private ArrayList<Integer> faderMap;

    private ProgressDialog progressDialog;
    private TextView lblChName;
    private TextView lblChNum;

    /**
     * Both lists are rebuilt by each initControls from the current layout, so they never hold
     * views from a previously inflated layout.
     */
    private ArrayList<KnobControlv2> arrKnobs;
    private ArrayList<MagicButton> arrButtons;

    /**
     * Fixed knob slots of the dynamics layout; syncControls reassigns their parameter, range,
     * labels and type whenever the dynamics type changes.
     */
    private KnobControlv2 knobDyn00, knobDyn01, knobDyn02, knobDyn03, knobDyn04, knobDyn05;
    private KnobControlv2 knobDyn10, knobDyn11, knobDyn12, knobDyn13, knobDyn14, knobDyn15;

    /**
     * Horizontal fader that mirrors and edits whichever knob has focus, taking that knob's type,
     * range, step and label.
     */
    private FaderControlH faderParam;
    /**
     * The knob the horizontal fader currently edits; reset to the first knob with a parameter on
     * each initControls.
     */
    private KnobControlv2 focusKnob;

    float scrollStartX = 0f;
    int scrollMult = 1;
    boolean scrolling = false;

    /**
     * The declaration order is part of the contract: Tabs.values() is indexed by the "Tab" extra,
     * and the literals 1, 2 and 3 elsewhere assume this order.
     */
    private enum Tabs {
        ChannelMain, ChannelDyn, ChannelEQ, ChannelSends
    }

    /**
     * The tab is taken first from saved state, then overridden by the intent's "Tab" extra when
     * extras exist; the channel works the other way round, with saved state winning over the
     * extra. Example: launched with Channel 5, moved to channel 7, then rotated, the screen comes
     * back on channel 7.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CREATE", "onCreate...");
        getWindow().setWindowAnimations(android.R.anim.slide_in_left);

        activeTab = Tabs.ChannelMain;

        // Restore the tab from the saved state
        if(savedInstanceState != null) {
            // Each literal matches a Tabs ordinal; any other saved value leaves ChannelMain.
            if(savedInstanceState.getInt("Tab", 0) == 1) activeTab = Tabs.ChannelDyn;
            else if(savedInstanceState.getInt("Tab", 0) == 2) activeTab = Tabs.ChannelEQ;
            else if(savedInstanceState.getInt("Tab", 0) == 3) activeTab = Tabs.ChannelSends;
        }
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            Log.d("CREATE", "Reading extras from bundle...");
            activeChannel = extras.getInt("Channel", 0);
            // The extra indexes Tabs.values() directly, so only 0..3 are valid; a larger value
            // throws an ArrayIndexOutOfBoundsException.
            activeTab = Tabs.values()[extras.getInt("Tab", 0)];
        }
        // Read after the extras on purpose, so a restored channel and PEQ replace the ones from
        // the launching intent.
        if(savedInstanceState != null) {
            Log.d("CREATE", "Reading extras from savedInstanceState...");
            activeChannel = savedInstanceState.getInt("activeChannel", 0);
            activePEQ = savedInstanceState.getInt("activePEQ", 0);
        }

        // Inflate the layout depending on which tab was requested
        if(activeTab == Tabs.ChannelDyn) setContentView(R.layout.activity_channel_dyn);
        else if(activeTab == Tabs.ChannelEQ) setContentView(R.layout.activity_channel_eq);
        else if(activeTab == Tabs.ChannelSends) setContentView(R.layout.activity_channel_sends);
        else setContentView(R.layout.activity_channel_main);

        // Must follow setContentView, because initControls looks up views in the layout just
        // inflated.
        initControls();
    }

    /**
     * Writes the keys onCreate reads back: the channel, the PEQ index and the tab ordinal.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("activeChannel", activeChannel);
        savedInstanceState.putInt("activePEQ", activePEQ);
        savedInstanceState.putInt("Tab", activeTab.ordinal());
        // Call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs when this activity receives a new intent instead of being created. It swaps in the
     * requested layout and calls initControls again, which rebuilds the knob and button lists for
     * the new views. Any "Tab" value other than 1, 2 or 3 falls back to the main layout.
     */
    @Override
    protected void onNewIntent(Intent intent){
        Log.d("CREATE", "onNewIntent...");

        // Sub layouts are selected via tabs, but we've already navigated down, so just load and init
        if(intent.getIntExtra("Tab", 0) == 1) {
            setContentView(R.layout.activity_channel_dyn);
            activeTab = Tabs.ChannelDyn;
        }
        else if(intent.getIntExtra("Tab", 0) == 2) {
            setContentView(R.layout.activity_channel_eq);
            activeTab = Tabs.ChannelEQ;
        }
        else if(intent.getIntExtra("Tab", 0) == 3) {
            setContentView(R.layout.activity_channel_sends);
            activeTab = Tabs.ChannelSends;
        }
        else {
            setContentView(R.layout.activity_channel_main);
            activeTab = Tabs.ChannelMain;
        }
        initControls();

        // A recreated screen (a rotation) reads its tab from this intent.
        setIntent(intent);
        // The controls are filled in afterwards by syncControls in onResume, which runs once the
        // new intent has been handled.
        super.onNewIntent(intent);
    }

    /**
     * Relies on engine having been set by initControls in onCreate, which always runs before
     * onStart.
     */
    @Override
    protected void onStart() {
        Log.d("APP", "Starting Activity, Restoring Prefs...");
        // Only the flag is restored here; syncControls applies it to the controls through
        // setFineMode.
        fineMode = engine.prefs.getBoolean("FineMode", false);

        // KeepScreenOn is reapplied on every start, so a preference change takes effect the next
        // time the screen becomes visible.
        if(engine.prefs.getBoolean("KeepScreenOn", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d("APP", "Setting KeepScreenOn");
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d("APP", "Clearing KeepScreenOn");
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start listening for data
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.dorvolio.mobile.DATA"));
        // A progress dialog whose end came while paused is closed; syncControls opens it again
        // while the channel still needs a sync.
        hideDialog();
        // Broadcasts sent while paused were missed, so the whole screen is rebuilt from the
        // engine's current values on every resume.
        syncControls();
    }

    @Override
    protected void onPause() {
        // After this no updates reach the screen until onResume registers the receiver again and
        // resyncs.
        super.onPause();
        // Stop listening for data
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Walks the view tree depth-first and collects knobs and buttons in layout order. A view that
     * is a knob or button is not searched further, even if it contains children. The order
     * matters, since initControls gives focus to the first knob with a parameter.
     */
    private void gatherChildren(ViewGroup root) {
        for(int x = 0; x < root.getChildCount(); x++) {
            View v = root.getChildAt(x);
            if(v instanceof KnobControlv2) {
                arrKnobs.add((KnobControlv2) v);
            }
            else if(v instanceof MagicButton) {
                arrButtons.add((MagicButton) v);
            }
            else if(v instanceof ViewGroup) {
                gatherChildren((ViewGroup) v);
            }
        }
    }

    /**
     * Binds the currently inflated layout: it gathers knobs and buttons under scaledFrame, sets
     * their ranges and listeners, and looks up the fixed controls by id. Views such as btnChanOn,
     * the side tab buttons, the channel navigation buttons and both labels are used without null
     * checks, so every layout must contain them.
     */
    private void initControls() {
        engine = (Global) getApplication();

        arrKnobs = new ArrayList<>();
        arrButtons = new ArrayList<>();

        // When a layout lacks scaledFrame, no knobs or buttons are gathered and both lists stay
        // empty.
        LinearLayout root = (LinearLayout)findViewById(R.id.scaledFrame);

        // Light up the active tab button
        switch(activeTab) {
            // Only the current tab is lit; the other tab buttons keep the look set by the layout.
            case ChannelMain  : findViewById(R.id.btnSideMain).setBackgroundResource(R.drawable.tab_active); break;
            case ChannelDyn   : findViewById(R.id.btnSideDyn).setBackgroundResource(R.drawable.tab_active); break;
            case ChannelEQ    : findViewById(R.id.btnSideEQ).setBackgroundResource(R.drawable.tab_active); break;
            case ChannelSends : findViewById(R.id.btnTabSends).setBackgroundResource(R.drawable.tab_active); break;
        }

        // Connect to onscreen controls
        // Gather all the Knobs and Buttons

        Log.d("SENDS", "Gathering children...");
        if(root != null) gatherChildren(root);

        // Now run through all of our controls and do the setup
        focusKnob = null;
        for(KnobControlv2 k : arrKnobs) {
            // A slot is assigned only when its id appears in this layout, so on other tabs the
            // knobDyn fields keep whatever they held before.
            if(k.getId() == R.id.knobDyn00) knobDyn00 = k;
            if(k.getId() == R.id.knobDyn01) knobDyn01 = k;
            if(k.getId() == R.id.knobDyn02) knobDyn02 = k;
            if(k.getId() == R.id.knobDyn03) knobDyn03 = k;
            if(k.getId() == R.id.knobDyn04) knobDyn04 = k;
            if(k.getId() == R.id.knobDyn05) knobDyn05 = k;

            if(k.getId() == R.id.knobDyn10) knobDyn10 = k;
            if(k.getId() == R.id.knobDyn11) knobDyn11 = k;
            if(k.getId() == R.id.knobDyn12) knobDyn12 = k;
            if(k.getId() == R.id.knobDyn13) knobDyn13 = k;
            if(k.getId() == R.id.knobDyn14) knobDyn14 = k;
            if(k.getId() == R.id.knobDyn15) knobDyn15 = k;

            // A knob without a parameter is hidden but still gets the listener, because
            // syncControls may later give a dynamics slot a parameter and make it visible.
            if(k.knobParam == FaderSpeak.ChParam.CH_NONE) {
                k.setKnobListener(knobListener);
                k.setVisibility(View.INVISIBLE);
            }
            else {
                // Range and default come from the engine's tables keyed by the knob's parameter,
                // so each parameter is configured in one place rather than per layout.
                k.setKnobMinMax(engine.paramMin.get(k.knobParam), engine.paramMax.get(k.knobParam), engine.paramStep.get(k.knobParam));
                k.setValue(engine.paramDefault.get(k.knobParam));
                k.setKnobListener(knobListener);
                k.setVisibility(View.VISIBLE);
                // Only the first knob with a parameter, in gather order, becomes the default
                // focus.
                if(focusKnob == null) focusKnob = k; // First one defaults Focus
            }
        }

        // Buttons with a parameter share clickListener, which toggles or edits that parameter;
        // buttons bound to CH_NONE keep the listener they already have.
        for(MagicButton k : arrButtons) {
            // If the button has no parameter associated, it is custom, so don't override its listener!
            if(k.buttonParam != FaderSpeak.ChParam.CH_NONE) {
                k.setOnClickListener(clickListener);
            }
        }

        faderParam = (FaderControlH)findViewById(R.id.faderHParam);
        if(faderParam != null) {
            // A provisional 0..10 range with step 0; it is replaced as soon as a knob gains focus
            // or syncControls finishes with a focused knob.
            faderParam.setFaderMinMax(0, 10, 0);
            faderParam.setFaderListener(faderListenerH);
        }

        // The Faders
        faderChan = (FaderControl)findViewById(R.id.faderChan);
        if(faderChan != null) {
            // Full fader range 0..1023 with step 1; values are written unchanged as CH_FADER.
            faderChan.setFaderMinMax(0, 1023, 1f);
            faderChan.setFaderListener(faderListener);
        }

        btnChanOn = (Button)findViewById(R.id.btnChanOn);
        btnChanOn.setOnClickListener(clickListener);

        barChan = (BargraphControl)findViewById(R.id.barChan);

        barDyn0GR = (BargraphControl)findViewById(R.id.barDyn0GR);
        barDyn1GR = (BargraphControl)findViewById(R.id.barDyn1GR);
        // Meter type 1 is set on both dynamics meters, the only place their type is chosen.
        if(barDyn0GR != null) barDyn0GR.setMeterType(1);
        if(barDyn1GR != null) barDyn1GR.setMeterType(1);

        // All need the click listener
        findViewById(R.id.btnSideMain).setOnClickListener(clickListener);
        // The same clickListener dispatches by view id, so every navigation and tab button goes
        // through its switch.
        findViewById(R.id.btnSideDyn).setOnClickListener(clickListener);
        findViewById(R.id.btnSideEQ).setOnClickListener(clickListener);
        findViewById(R.id.btnTabSends).setOnClickListener(clickListener);

        findViewById(R.id.btnChPrev).setOnClickListener(clickListener);
        findViewById(R.id.btnChNext).setOnClickListener(clickListener);
        findViewById(R.id.btnChList).setOnClickListener(clickListener);
        findViewById(R.id.btnChFine).setOnClickListener(clickListener);
        findViewById(R.id.btnChClose).setOnClickListener(clickListener);

        // Long presses on Prev and Next open the channel picker instead of stepping one channel.
        findViewById(R.id.btnChPrev).setOnLongClickListener(longClickListener);
        findViewById(R.id.btnChNext).setOnLongClickListener(longClickListener);

        // Both label fonts are loaded from the app's assets on every initControls, that is, on
        // every layout change.
        Typeface tfChName = Typeface.createFromAsset(getAssets(), "fonts/lcdphone.ttf");
        lblChName = (TextView)findViewById(R.id.lblChName);
        lblChName.setTypeface(tfChName, Typeface.NORMAL);
        lblChName.setOnClickListener(clickListener);

        Typeface tfChNum = Typeface.createFromAsset(getAssets(), "fonts/milford_b.ttf");
        lblChNum = (TextView)findViewById(R.id.lblChNum);
        lblChNum.setTypeface(tfChNum, Typeface.NORMAL);
        lblChNum.setOnClickListener(clickListener);

        // Only the Sends tab builds a fader map and adapter; on other tabs faderMap and mAdapter
        // are left as they were.
        if(activeTab == Tabs.ChannelSends) {

            faderMap = new ArrayList<>(24);

            // Load the fader map...

            // First get all available Mixes
            for(int x = 0; x < engine.sysStatus.getMaxMix(); x++) {
                // A mix is listed only if the user may access that mix and the edited channel is
                // an Input or STIN. Example: with 4 mixes, access to mixes 0 and 2 and a mix
                // offset of 48, entries 48 and 50 are added.
                if(engine.activeUser.getAccessMix(x) && (channelType.values()[engine.getParam(ChParam.CH_TYPE, activeChannel)] == channelType.Input || channelType.values()[engine.getParam(ChParam.CH_TYPE, activeChannel)] == channelType.STIN)) {
                    faderMap.add(engine.sysStatus.getChOffsetMix() + x);
                }
            }
            // Then get all available Matrixes
            for(int x = 0; x < engine.sysStatus.getMaxMatrix(); x++) {
                // Matrices need main-mix access. For Input or STIN channels they are added only on
                // one console type; Mix and Stereo channels always get every matrix. Other channel
                // types get none.
                if(engine.activeUser.getAccessMainMix()) {
                    switch(channelType.values()[engine.getParam(ChParam.CH_TYPE, activeChannel)]) {
                        case Input:
                        case STIN:
                            if(engine.sysStatus.getConsoleType() == Global.ConsoleTypes.M7CL.ordinal()) faderMap.add(engine.sysStatus.getChOffsetMatrix() + x);
                            break;
                        case Mix: case Stereo:
                            faderMap.add(engine.sysStatus.getChOffsetMatrix() + x);
                        default: break;
                    }
                }
            }

            faderBed = (SnappyRecyclerView)findViewById(R.id.my_recycler_view);
            // The snap mode comes from the "SnapMode" preference, default 2; a stored 0 is raised
            // to 1, so the strip never runs with mode 0.
            faderBed.snapMode = engine.prefs.getInt("SnapMode", 2);
            if(faderBed.snapMode == 0) faderBed.snapMode = 1;

            faderBed.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

            // A horizontal, non-reversed layout manager lays the send strips out left to right.
            faderBed.setLayoutManager(mLayoutManager);

            // specify an adapter
            mAdapter = new FaderAdapter(engine, faderMap, Global.FaderModes.ChannelSends);
            // The adapter receives the fader map and the ChannelSends mode and builds one strip
            // per map entry.
            faderBed.setAdapter(mAdapter);
        }

        // With FollowCh on and main-mix access, the console is told which channel this screen
        // shows; setChannel repeats this on every channel change.
        if(engine.activeUser.getAccessMainMix() && engine.prefs.getBoolean("FollowCh", false))
            engine.setParam(true, FaderSpeak.GenParam.GEN_SELCHANNEL, 0,0, activeChannel);
    }

    /**
     * Turning the horizontal fader writes its value to the focused knob's parameter on
     * activeChannel. The knob itself is only redrawn when a ChanParam broadcast for that parameter
     * arrives.
     */
    FaderControlH.FaderListenerH faderListenerH = new FaderControlH.FaderListenerH() {
        public void onFaderFocus(FaderControlH v, boolean isFocused) {
            v.setHilighted(isFocused);
        }

        public void onFaderChange(FaderControlH v) {
            if(focusKnob != null && focusKnob.knobParam != ChParam.CH_NONE) engine.setParam(true, focusKnob.knobParam, activeChannel, v.getFaderValue());
        }
    };

    /**
     * Focus from the channel fader only changes its highlight. For the send strips, scrolling of
     * the fader bed is turned off while any strip fader is highlighted and back on once none is,
     * so dragging a fader does not also scroll the strip.
     */
    FaderControl.FaderListener faderListener = new FaderControl.FaderListener() {
        public void onFaderFocus(FaderControl v, boolean isFocused) {
            v.setHilighted(isFocused);
            switch(v.getId()) {
                case R.id.faderChan: break;
                default:
                    if(mAdapter != null) {
                        for(int fIdx = 0; fIdx < mAdapter.getItemCount(); fIdx++) {
                            FaderControl stripFader = getFaderControl(fIdx, R.id.stripFader);
                            if (stripFader.isHilighted) {
                                faderBed.enabled = false;
                                return;
                            }
                        }
                        faderBed.enabled = true;
                    }
                    break;
            }
        }

        // Only the channel fader writes here; other faders reaching this listener change nothing.
        public void onFaderChange(FaderControl v) {
            switch(v.getId()) {
                case R.id.faderChan:
                    engine.setParam(true, ChParam.CH_FADER, activeChannel, v.getFaderValue());
                    break;
            }
        }

        public void onFaderScroll(FaderControl v, boolean down) {
        }

        public void onFaderDoubleClick(FaderControl v) {
        }
    };

    /**
     * Moves the highlight to the touched knob and, if it has a parameter, copies its type, range,
     * step, value and label into the horizontal fader. FaderControlH.faderTypes is indexed by the
     * knob type's ordinal, so both enums must list their types in the same order.
     */
    KnobControlv2.KnobListener knobListener = new KnobControlv2.KnobListener() {
        public void onKnobFocus(KnobControlv2 v) {

            // Light up the correct knob
            if(focusKnob != null) focusKnob.setHilighted(false);

            if(v.knobParam != ChParam.CH_NONE) {
                focusKnob = v;
                v.setHilighted(true);
                //Setup the Fader, but only if we aren't bound to NONE
                faderParam.setFaderType(FaderControlH.faderTypes.values()[v.knobType.ordinal()]);
                faderParam.setFaderMinMax(v.knobMin, v.knobMax, v.knobStep);
                faderParam.setValue(v.getValue());
                faderParam.setLabelTop(v.labelTop);
            }

            // The HA and Pan knobs take focus by id and get fixed fader settings: 0..72 for HA,
            // -63..63 for Pan. They then run a full syncControls, which highlights the knob and,
            // when it has a parameter, sets the fader again from that knob.
            switch(v.getId()) {
                case R.id.knobHA:
                    focusKnob = v;
                    faderParam.setFaderType(FaderControlH.faderTypes.HA);
                    faderParam.setFaderMinMax(0, 72, 1);
                    faderParam.setValue(v.getValue());
                    faderParam.setLabelTop("HA");
                    syncControls();
                    break;
                case R.id.knobPan:
                    focusKnob = v;
                    faderParam.setFaderType(FaderControlH.faderTypes.Pan);
                    faderParam.setFaderMinMax(-63, 63, 1);
                    faderParam.setValue(v.getValue());
                    faderParam.setLabelTop("Pan");
                    syncControls();
                    break;
            }
        }

        // Writes the knob's parameter for activeChannel. The HA and Pan knobs also write CH_HA or
        // CH_PAN by id, so one of these knobs that also has a parameter sends two writes.
        @Override
        public void onKnobChange(KnobControlv2 v) {

            if(v.knobParam != ChParam.CH_NONE) engine.setParam(true, v.knobParam, activeChannel, v.getKnobValue());

            switch(v.getId()) {
                case R.id.knobHA:
                    engine.setParam(true, ChParam.CH_HA, activeChannel, v.getKnobValue());
                    break;
                case R.id.knobPan:
                    engine.setParam(true, ChParam.CH_PAN, activeChannel, v.getKnobValue());
                    break;
            }
        }

    };

    /**
     * A MagicButton is first handled by its parameter; then every view, MagicButton or not, goes
     * through the id switch, so one click can both toggle a parameter and navigate.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Check for any automatic button handling that we can do
            if(v instanceof MagicButton) {
                switch(((MagicButton) v).buttonParam) {
                    case CH_NONE:
                        break;
                    // Special multi selectable options
                    case CH_MUTEGROUP:
                        // Mute groups are indexed by the button's paramIndex, so each group button
                        // flips only its own group bit on this channel.
                        engine.setParam(true, ((MagicButton) v).buttonParam, activeChannel, ((MagicButton) v).paramIndex, !engine.getParamBool(((MagicButton) v).buttonParam, activeChannel, ((MagicButton) v).paramIndex));
                        break;
                    case CH_DYN0TYPE:
                        // The type list depends on console type; the chosen list's resource id
                        // travels with the dialog and comes back in setDynType, which maps the
                        // picked row to a stored type value.
                        if(engine.sysStatus.getConsoleType() == Global.ConsoleTypes.O1V96V2.ordinal())
                            showAlert.newInstance(R.string.dyn0TypeTitle, R.array.dyn0Type01V96V2).show(getSupportFragmentManager(), "dialog");
                        else showAlert.newInstance(R.string.dyn0TypeTitle, R.array.dyn0Type).show(getSupportFragmentManager(), "dialog");
                        break;
                    // One console type has its own list; otherwise channels that are neither Input
                    // nor STIN get the standard list, and Input or STIN channels get the input
                    // list, whose rows setDynType maps differently.
                    case CH_DYN1TYPE:
                        // O1V96V2
                        if(engine.sysStatus.getConsoleType() == Global.ConsoleTypes.O1V96V2.ordinal())
                            showAlert.newInstance(R.string.dyn1TypeTitle, R.array.dyn1Type01V96V2).show(getSupportFragmentManager(), "dialog");
                        // Anything that isn't an input gets the standard list
                        else if(channelType.values()[engine.getParam(ChParam.CH_TYPE, activeChannel)] != channelType.Input && channelType.values()[engine.getParam(ChParam.CH_TYPE, activeChannel)] != channelType.STIN) {
                            showAlert.newInstance(R.string.dyn1TypeTitle, R.array.dyn1Type).show(getSupportFragmentManager(), "dialog");
                        }
                        // Input's need some custom options
                        else showAlert.newInstance(R.string.dyn1TypeTitle, R.array.dyn1TypeInput).show(getSupportFragmentManager(), "dialog");
                        break;
                    // Any other parameter is treated as an on/off value and inverted from the
                    // engine's current state.
                    default:
                        engine.setParam(true, ((MagicButton) v).buttonParam, activeChannel, !engine.getParamBool(((MagicButton) v).buttonParam, activeChannel));
                }
            }
            switch(v.getId()) {
                // Inverts the channel's on state; the button's look is updated when the CH_ON
                // broadcast comes back.
                case R.id.btnChanOn: engine.setParam(true, ChParam.CH_ON, activeChannel, !engine.getParamBool(ChParam.CH_ON, activeChannel)); break;
                // Steps down, skipping channels the user cannot access. Example: on channel 3 with
                // channel 2 blocked and 1 allowed, the result is 1. If the walk reaches channel 0
                // without finding an accessible channel, or starts out of range, the click does
                // nothing.
                case R.id.btnChPrev:
                    int newChannel = activeChannel;
                    do {
                        if(newChannel <= 0 || newChannel >= engine.chData.length) return;
                        else newChannel--;
                    } while(!engine.canAccessChannel(newChannel));
                    setChannel(newChannel);
                    break;
                // Same walk upward; it stops with no change at the last index of chData.
                case R.id.btnChNext:
                    newChannel = activeChannel;
                    do {
                        if(newChannel < 0 || newChannel >= engine.chData.length - 1) return;
                        else newChannel++;
                    } while(!engine.canAccessChannel(newChannel));
                    setChannel(newChannel);
                    break;
                // The Main and Dyn buttons start this same class with the wanted tab and current
                // channel; both onCreate and onNewIntent read these extras.
                case R.id.btnSideMain:
                    Intent i = new Intent(v.getContext(), ActivityChannelMain.class);
                    i.putExtra("Tab", 0);
                    i.putExtra("Channel", activeChannel);
                    startActivity(i);
                    break;
                case R.id.btnSideDyn:
                    i = new Intent(v.getContext(), ActivityChannelMain.class);
                    i.putExtra("Tab", 1);
                    i.putExtra("Channel", activeChannel);
                    startActivity(i);
                    break;
                // EQ is shown by a different activity, and this one finishes so it does not stay
                // behind it.
                case R.id.btnSideEQ:
                    i = new Intent(v.getContext(), ActivityChannelEQ.class);
                    i.putExtra("Tab", 2);
                    i.putExtra("Channel", activeChannel);
                    startActivity(i);
                    finish();
                    break;
                // No intent is started when the Sends tab is already showing.
                case R.id.btnTabSends:
                    if(activeTab != Tabs.ChannelSends) {
                        i = new Intent(v.getContext(), ActivityChannelMain.class);
                        i.putExtra("Tab", 3);
                        i.putExtra("Channel", activeChannel);
                        startActivity(i);
                    }
                    break;
                case R.id.lblChName: askChannelName(); break;
                // The picker gets the current channel, the source tab and the channel's type; it
                // is cancelable by tapping outside or back.
                case R.id.btnChList:
                    DialogFragment channelPicker = DialogPickChannel.newInstance(engine);
                    channelPicker.setCancelable(true);
                    Bundle args = new Bundle();
                    args.putInt("activeChannel", activeChannel);
                    args.putString("sourceTab", "Main");
                    args.putInt("channelType", engine.getParam(ChParam.CH_TYPE, activeChannel));
                    channelPicker.setArguments(args);
                    channelPicker.show(getSupportFragmentManager(), "channeldialog");
                    break;
                case R.id.btnChClose: {
                    finish();
                    break;
                }

                // setFineMode applies the new ratio to every control and saves it.
                case R.id.btnChFine: setFineMode(!fineMode); break;
            }
        }
    };

    /**
     * Returning true consumes the long press, so the normal click handler does not also step the
     * channel.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            switch(v.getId()) {
                case R.id.btnChPrev:
                case R.id.btnChNext:
                    DialogFragment channelPicker = DialogPickChannel.newInstance(engine);
                    channelPicker.setCancelable(true);
                    Bundle args = new Bundle();
                    args.putInt("activeChannel", activeChannel);
                    args.putString("sourceTab", "Main");
                    args.putInt("channelType", engine.getParam(ChParam.CH_TYPE, activeChannel));
                    channelPicker.setArguments(args);
                    channelPicker.show(getSupportFragmentManager(), "channeldialog");
                    break;
            }

            return true;
        }
    };

    /**
     * Returns one button of the send strip at adapter position index, looked up through its view
     * holder; ids other than the five strip buttons give null. The view holder is cast directly,
     * so the position must be laid out.
     */
    private MagicButton getMagicButton(int index, int viewId) {
        MagicButton button = null;

        switch(viewId) {
            case R.id.stripSelect: button = ((FaderAdapter.FaderViewHolder) faderBed.findViewHolderForPosition(index)).stripSelect; break;
            case R.id.stripCue: button = ((FaderAdapter.FaderViewHolder) faderBed.findViewHolderForPosition(index)).stripCue; break;
            case R.id.stripUp: button = ((FaderAdapter.FaderViewHolder) faderBed.findViewHolderForPosition(index)).stripUp; break;
            case R.id.stripDown: button = ((FaderAdapter.FaderViewHolder) faderBed.findViewHolderForPosition(index)).stripDown; break;
            case R.id.stripOn: button = ((FaderAdapter.FaderViewHolder) faderBed.findViewHolderForPosition(index)).stripOn; break;
        }
        return button;
    }

    /**
     * Returns the strip fader of the send strip at the given position, or null for any other id;
     * onFaderFocus uses it to find highlighted strip faders.
     */
    private FaderControl getFaderControl(int index, int viewId) {
        FaderControl fader = null;

        switch(viewId) {
            case R.id.stripFader: fader = ((FaderAdapter.FaderViewHolder) faderBed.findViewHolderForPosition(index)).stripFader; break;
        }
        return fader;
    }

    /**
     * Returns the pan or level knob of the send strip at the given position, or null for any other
     * id.
     */
    private KnobControlv2 getKnobControlv2(int index, int viewId) {
        KnobControlv2 knob = null;

        switch(viewId) {
            case R.id.stripPan: knob = ((FaderAdapter.FaderViewHolder) faderBed.findViewHolderForPosition(index)).stripPan; break;
            case R.id.stripLevel: knob = ((FaderAdapter.FaderViewHolder) faderBed.findViewHolderForPosition(index)).stripLevel; break;
        }
        return knob;
    }

    /**
     * Refills the fader map with every mix and then every matrix, with no access filtering.
     * Example: 2 mixes at offset 48 and 1 matrix at offset 56 give [48, 49, 56].
     */
    private void makeFaderMap(Global.LayerModes mode, int page) {

        Log.d("makeFaderMap", "makeFaderMap: Master");
        faderMap.clear();

        // Mixes first, then Matrixes
        for(int x = 0; x < engine.sysStatus.getMaxMix(); x++) {
            faderMap.add(engine.sysStatus.getChOffsetMix() + x);
        }
        for(int x = 0; x < engine.sysStatus.getMaxMatrix(); x++) {
            faderMap.add(engine.sysStatus.getChOffsetMatrix() + x);
        }
    }

    /**
     * Does nothing when the channel is unchanged; otherwise it informs the console when following
     * is on and redraws the whole screen for the new channel.
     */
    public void setChannel(int newCh) {
        if(activeChannel != newCh) {
            if(engine.activeUser.getAccessMainMix() && engine.prefs.getBoolean("FollowCh", false))
                engine.setParam(true, FaderSpeak.GenParam.GEN_SELCHANNEL, 0,0, newCh);
            activeChannel = newCh;
            syncControls();
        }
    }

    /**
     * Turns a row picked in the type dialog into a stored type value. Standard dyn1 rows add 2, so
     * row 0 is 2 (Comp). The input list skips value 3: row 0 is 2, and any later row n is n + 3,
     * so row 1 is 4 and row 3 is 6. Dyn0 rows are stored as picked.
     */
    public void setDynType(int itemsId, int newType) {
        switch(itemsId) {
            case R.array.dyn0Type:
                engine.setParam(true, ChParam.CH_DYN0TYPE, activeChannel, newType); break;
            case R.array.dyn0Type01V96V2:
                engine.setParam(true, ChParam.CH_DYN0TYPE, activeChannel, newType);  break;
            case R.array.dyn1Type01V96V2:
            case R.array.dyn1Type:
                engine.setParam(true, ChParam.CH_DYN1TYPE, activeChannel, newType + 2); break;
            case R.array.dyn1TypeInput:
                if(newType == 0) engine.setParam(true, ChParam.CH_DYN1TYPE, activeChannel, 2);
                else            engine.setParam(true, ChParam.CH_DYN1TYPE, activeChannel, newType + 3); break;
        }
    }

    /**
     * The title and list ids travel in the arguments bundle, so a recreated dialog shows the same
     * list and reports the same items id.
     */
    public static class showAlert extends DialogFragment {

        int itemsId;

        public static showAlert newInstance(int titleId, int itemsId) {
            showAlert alert = new showAlert();

            Bundle args = new Bundle();
            args.putInt("title", titleId);
            args.putInt("items", itemsId);
            alert.setArguments(args);

            return alert;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt("title");
            // Kept in a field so the click listener can tell setDynType which list the row came
            // from.
            itemsId = getArguments().getInt("items");

            Dialog d = new AlertDialog.Builder(getActivity())
                    .setTitle(titleId)
                    .setItems(itemsId,
                    new android.content.DialogInterface.OnClickListener() {
                        // The host activity is cast to ActivityChannelMain, so this dialog must
                        // only be shown from this screen.
                        public void onClick(DialogInterface dialog, int which) {
                            ((ActivityChannelMain)getActivity()).setDynType(itemsId, which);
                        }
                    }).create();

            return d;
        }
    }

    /**
     * Rebuilds every visible control from the engine for activeChannel: access checks, sync
     * requests, dynamics knob layout, main-tab visibility, knob and button values, on state,
     * meters, send strips, labels, fine mode and the horizontal fader. It runs on resume, channel
     * changes and several broadcasts, so it must stay safe to call repeatedly.
     */
    private void syncControls() {
        Log.d("Channel", "syncControls");

        // The screen is closed when the user has no channel access at all or may not access this
        // channel.
        if(!engine.activeUser.getAccessChannel()) {
            finish();
        }
        if(!engine.canAccessChannel(activeChannel)) {
            finish();
        }

        // Check our Channel out of bounds
        if(activeChannel < 0) activeChannel = 0;
        if(activeChannel >= engine.chData.length) activeChannel = engine.chData.length - 1;

        // Tell the adapter which channel is active
        if(mAdapter != null) {
            ((FaderAdapter)mAdapter).setActiveChannel(activeChannel);
        }

        // If the current selected channel isn't synced, do a Sync first!
        if(!engine.chData[activeChannel].isSynced) {
            // An unsynced channel shows a progress dialog and requests a sync. A ChanParam
            // broadcast with parameter CH_NONE and value 1, or a Permissions message, later closes
            // it. If disconnected, it connects instead, but only while autoConnect is set.
            if(engine.isConnected()) {
                showDialog("Syncing...");
                engine.sendReq("CHANNELSYNC", 0, activeChannel, 0);
            }
            else if(engine.autoConnect) {
                showDialog("Connecting...");
                engine.doConnect();
            }
        }

        // This just prefetches the next/prev channels so they'll be ready for next time...
        if(activeChannel + 1 < engine.sysStatus.getChOffsetStereo() + 3 && !engine.chData[activeChannel + 1].isSynced && engine.isConnected()) engine.sendReq("CHANNELSYNC", 0, activeChannel + 1, 0);
        // Like the next-channel request just above, which stops below getChOffsetStereo() + 3,
        // this asks for the previous channel in the background. No dialog is shown for these
        // requests.
        if(activeChannel > 0 && !engine.chData[activeChannel - 1].isSynced && engine.isConnected()) engine.sendReq("CHANNELSYNC", 0, activeChannel - 1, 0);

        // OK, now sync up the selected channel

        if(engine.activeUser.getAccessMainMix()) {
            btnChanOn.setVisibility(View.VISIBLE);
            faderChan.setVisibility(View.VISIBLE);

        }
        else {
            btnChanOn.setVisibility(View.INVISIBLE);
            faderChan.setVisibility(View.INVISIBLE);
        }

        if(activeTab == Tabs.ChannelDyn) {

            // Gate/Expander (Dyn0) Knobs...
            if(engine.getType(activeChannel) == channelType.Input || engine.getType(activeChannel) == channelType.STIN) {
                // The Dyn0 slots are filled only for Input and STIN channels; other channel types
                // hide the whole Dyn0 panel. Type values 0 to 3 each set all six slots.
                switch(engine.getParam(ChParam.CH_DYN0TYPE, activeChannel)) {
                    case 0: // Gate
                        // The threshold lower bound depends on console type: -720 on one type,
                        // -540 on the others.
                        knobDyn00.knobParam = ChParam.CH_DYN0THRESHOLD; knobDyn00.knobMin = engine.sysStatus.getConsoleType() == Global.ConsoleTypes.M7CL.ordinal() ? -720 : -540; knobDyn00.knobMax = 0; knobDyn00.labelTop = getString(R.string.thresh); knobDyn00.knobType = KnobControlv2.knobTypes.Div10; knobDyn00.labelBottom = "dB"; knobDyn00.setVisibility(View.VISIBLE);
                        knobDyn01.knobParam = ChParam.CH_DYN0RANGE; knobDyn01.knobMin = -70; knobDyn01.knobMax = 0; knobDyn01.labelTop = getString(R.string.range); knobDyn01.knobType = KnobControlv2.knobTypes.Range; knobDyn01.labelBottom = "dB"; knobDyn01.setVisibility(View.VISIBLE);
                        knobDyn02.knobParam = ChParam.CH_DYN0ATTACK; knobDyn02.knobMin = 0; knobDyn02.knobMax = 120; knobDyn02.labelTop = getString(R.string.attack); knobDyn02.knobType = KnobControlv2.knobTypes.MS; knobDyn02.labelBottom = ""; knobDyn02.setVisibility(View.VISIBLE);
                        // Hold and decay knob types follow the clock speed reported by the
                        // console; for a speed other than 44, 48, 88 or 96 the knob keeps its
                        // previous type.
                        knobDyn03.knobParam = ChParam.CH_DYN0HOLD; knobDyn03.knobMin = 0; knobDyn03.knobMax = 215; knobDyn03.labelTop = getString(R.string.hold); if(engine.sysStatus.getClockSpeed() == 44) knobDyn03.knobType = KnobControlv2.knobTypes.HoldTime44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn03.knobType = KnobControlv2.knobTypes.HoldTime48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn03.knobType = KnobControlv2.knobTypes.HoldTime88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn03.knobType = KnobControlv2.knobTypes.HoldTime96;  knobDyn03.labelBottom = ""; knobDyn03.setVisibility(View.VISIBLE);
                        knobDyn04.knobParam = ChParam.CH_DYN0DECAY; knobDyn04.knobMin = 0; knobDyn04.knobMax = 159; knobDyn04.labelTop = getString(R.string.decay); if(engine.sysStatus.getClockSpeed() == 44) knobDyn04.knobType = KnobControlv2.knobTypes.Decay44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn04.knobType = KnobControlv2.knobTypes.Decay48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn04.knobType = KnobControlv2.knobTypes.Decay88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn04.knobType = KnobControlv2.knobTypes.Decay96; knobDyn04.labelBottom = ""; knobDyn04.setVisibility(View.VISIBLE);
                        // Setting CH_NONE makes the value-sync loop and the knob listener skip
                        // this slot.
                        knobDyn05.knobParam = ChParam.CH_NONE; knobDyn05.setVisibility(View.INVISIBLE);
                        break;
                    case 1: // Duck
                        knobDyn00.knobParam = ChParam.CH_DYN0THRESHOLD; knobDyn00.knobMin = -540; knobDyn00.knobMax = 0; knobDyn00.labelTop = getString(R.string.thresh); knobDyn00.knobType = KnobControlv2.knobTypes.Div10; knobDyn00.labelBottom = "dB"; knobDyn00.setVisibility(View.VISIBLE);
                        knobDyn01.knobParam = ChParam.CH_DYN0RANGE; knobDyn01.knobMin = -70; knobDyn01.knobMax = 0; knobDyn01.labelTop = getString(R.string.range); knobDyn01.knobType = KnobControlv2.knobTypes.Range; knobDyn01.labelBottom = "dB"; knobDyn01.setVisibility(View.VISIBLE);
                        knobDyn02.knobParam = ChParam.CH_DYN0ATTACK; knobDyn02.knobMin = 0; knobDyn02.knobMax = 120; knobDyn02.labelTop = getString(R.string.attack); knobDyn02.knobType = KnobControlv2.knobTypes.MS; knobDyn02.labelBottom = ""; knobDyn02.setVisibility(View.VISIBLE);
                        knobDyn03.knobParam = ChParam.CH_DYN0HOLD; knobDyn03.knobMin = 0; knobDyn03.knobMax = 215; knobDyn03.labelTop = getString(R.string.hold); if(engine.sysStatus.getClockSpeed() == 44) knobDyn03.knobType = KnobControlv2.knobTypes.HoldTime44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn03.knobType = KnobControlv2.knobTypes.HoldTime48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn03.knobType = KnobControlv2.knobTypes.HoldTime88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn03.knobType = KnobControlv2.knobTypes.HoldTime96;  knobDyn03.labelBottom = ""; knobDyn03.setVisibility(View.VISIBLE);
                        knobDyn04.knobParam = ChParam.CH_DYN0DECAY; knobDyn04.knobMin = 0; knobDyn04.knobMax = 159; knobDyn04.labelTop = getString(R.string.decay); if(engine.sysStatus.getClockSpeed() == 44) knobDyn04.knobType = KnobControlv2.knobTypes.Decay44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn04.knobType = KnobControlv2.knobTypes.Decay48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn04.knobType = KnobControlv2.knobTypes.Decay88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn04.knobType = KnobControlv2.knobTypes.Decay96; knobDyn04.labelBottom = ""; knobDyn04.setVisibility(View.VISIBLE);
                        knobDyn05.knobParam = ChParam.CH_NONE; knobDyn05.setVisibility(View.INVISIBLE);
                        break;
                    case 2: // Comp
                        // Compressor and expander replace range and hold with ratio and knee, so
                        // every slot is in use.
                        knobDyn00.knobParam = ChParam.CH_DYN0THRESHOLD; knobDyn00.knobMin = -540; knobDyn00.knobMax = 0; knobDyn00.labelTop = getString(R.string.thresh); knobDyn00.knobType = KnobControlv2.knobTypes.Div10; knobDyn00.labelBottom = "dB"; knobDyn00.setVisibility(View.VISIBLE);
                        knobDyn01.knobParam = ChParam.CH_DYN0RATIO; knobDyn01.knobMin = 0; knobDyn01.knobMax = 15; knobDyn01.labelTop = getString(R.string.ratio); knobDyn01.knobType = KnobControlv2.knobTypes.Ratio; knobDyn01.labelBottom = ""; knobDyn01.setVisibility(View.VISIBLE);
                        knobDyn02.knobParam = ChParam.CH_DYN0ATTACK; knobDyn02.knobMin = 0; knobDyn02.knobMax = 120; knobDyn02.labelTop = getString(R.string.attack); knobDyn02.knobType = KnobControlv2.knobTypes.MS; knobDyn02.labelBottom = ""; knobDyn02.setVisibility(View.VISIBLE);
                        knobDyn03.knobParam = ChParam.CH_DYN0DECAY; knobDyn03.knobMin = 0; knobDyn03.knobMax = 159; knobDyn03.labelTop = getString(R.string.release); if(engine.sysStatus.getClockSpeed() == 44) knobDyn03.knobType = KnobControlv2.knobTypes.Decay44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn03.knobType = KnobControlv2.knobTypes.Decay48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn03.knobType = KnobControlv2.knobTypes.Decay88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn03.knobType = KnobControlv2.knobTypes.Decay96; knobDyn03.labelBottom = ""; knobDyn03.setVisibility(View.VISIBLE);
                        knobDyn04.knobParam = ChParam.CH_DYN0GAIN; knobDyn04.knobMin = 0; knobDyn04.knobMax = 180; knobDyn04.labelTop = getString(R.string.outgain); knobDyn04.knobType = KnobControlv2.knobTypes.ExpanderGain; knobDyn04.labelBottom = "dB"; knobDyn04.setVisibility(View.VISIBLE);
                        knobDyn05.knobParam = ChParam.CH_DYN0KNEE; knobDyn05.knobMin = 0; knobDyn05.knobMax = 5; knobDyn05.labelTop = getString(R.string.knee); knobDyn05.knobType = KnobControlv2.knobTypes.Knee; knobDyn05.labelBottom = ""; knobDyn05.setVisibility(View.VISIBLE);
                        break;
                    case 3: // Expand
                        knobDyn00.knobParam = ChParam.CH_DYN0THRESHOLD; knobDyn00.knobMin = -540; knobDyn00.knobMax = 0; knobDyn00.labelTop = getString(R.string.thresh); knobDyn00.knobType = KnobControlv2.knobTypes.Div10; knobDyn00.labelBottom = "dB"; knobDyn00.setVisibility(View.VISIBLE);
                        knobDyn01.knobParam = ChParam.CH_DYN0RATIO; knobDyn01.knobMin = 0; knobDyn01.knobMax = 15; knobDyn01.labelTop = getString(R.string.ratio); knobDyn01.knobType = KnobControlv2.knobTypes.Ratio; knobDyn01.labelBottom = ""; knobDyn01.setVisibility(View.VISIBLE);
                        knobDyn02.knobParam = ChParam.CH_DYN0ATTACK; knobDyn02.knobMin = 0; knobDyn02.knobMax = 120; knobDyn02.labelTop = getString(R.string.attack); knobDyn02.knobType = KnobControlv2.knobTypes.MS; knobDyn02.labelBottom = ""; knobDyn02.setVisibility(View.VISIBLE);
                        knobDyn03.knobParam = ChParam.CH_DYN0DECAY; knobDyn03.knobMin = 0; knobDyn03.knobMax = 159; knobDyn03.labelTop = getString(R.string.release); if(engine.sysStatus.getClockSpeed() == 44) knobDyn03.knobType = KnobControlv2.knobTypes.Decay44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn03.knobType = KnobControlv2.knobTypes.Decay48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn03.knobType = KnobControlv2.knobTypes.Decay88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn03.knobType = KnobControlv2.knobTypes.Decay96; knobDyn03.labelBottom = ""; knobDyn03.setVisibility(View.VISIBLE);
                        knobDyn04.knobParam = ChParam.CH_DYN0GAIN; knobDyn04.knobMin = 0; knobDyn04.knobMax = 180; knobDyn04.labelTop = getString(R.string.outgain); knobDyn04.knobType = KnobControlv2.knobTypes.ExpanderGain; knobDyn04.labelBottom = ""; knobDyn04.setVisibility(View.VISIBLE);
                        knobDyn05.knobParam = ChParam.CH_DYN0KNEE; knobDyn05.knobMin = 0; knobDyn05.knobMax = 5; knobDyn05.labelTop = getString(R.string.knee); knobDyn05.knobType = KnobControlv2.knobTypes.Knee; knobDyn05.labelBottom = ""; knobDyn05.setVisibility(View.VISIBLE);
                        break;
                }
                findViewById(R.id.panelDyn0).setVisibility(View.VISIBLE);
            }
            else findViewById(R.id.panelDyn0).setVisibility(View.INVISIBLE);

            // Compressor/Limiter (Dyn1) Knobs...
            switch(engine.getParam(ChParam.CH_DYN1TYPE, activeChannel)) {
                // Only type values 2 to 6 reconfigure the Dyn1 slots; any other value leaves them
                // as they were last set.
                case 2: // Comp
                    knobDyn10.knobParam = ChParam.CH_DYN1THRESHOLD; knobDyn10.knobMin = -540; knobDyn10.knobMax = 0; knobDyn10.labelTop = getString(R.string.thresh); knobDyn10.knobType = KnobControlv2.knobTypes.Div10; knobDyn10.labelBottom = "dB"; knobDyn10.setVisibility(View.VISIBLE);
                    knobDyn11.knobParam = ChParam.CH_DYN1RATIO; knobDyn11.knobMin = 0; knobDyn11.knobMax = 15; knobDyn11.labelTop = getString(R.string.ratio); knobDyn11.knobType = KnobControlv2.knobTypes.Ratio; knobDyn11.labelBottom = ""; knobDyn11.setVisibility(View.VISIBLE);
                    knobDyn12.knobParam = ChParam.CH_DYN1ATTACK; knobDyn12.knobMin = 0; knobDyn12.knobMax = 120; knobDyn12.labelTop = getString(R.string.attack); knobDyn12.knobType = KnobControlv2.knobTypes.MS; knobDyn12.labelBottom = ""; knobDyn12.setVisibility(View.VISIBLE);
                    knobDyn13.knobParam = ChParam.CH_DYN1RELEASE; knobDyn13.knobMin = 0; knobDyn13.knobMax = 159; knobDyn13.labelTop = getString(R.string.release); if(engine.sysStatus.getClockSpeed() == 44) knobDyn13.knobType = KnobControlv2.knobTypes.Decay44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn13.knobType = KnobControlv2.knobTypes.Decay48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn13.knobType = KnobControlv2.knobTypes.Decay88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn13.knobType = KnobControlv2.knobTypes.Decay96; knobDyn13.labelBottom = ""; knobDyn13.setVisibility(View.VISIBLE);
                    knobDyn14.knobParam = ChParam.CH_DYN1GAIN; knobDyn14.knobMin = 0; knobDyn14.knobMax = 180; knobDyn14.labelTop = getString(R.string.outgain); knobDyn14.knobType = KnobControlv2.knobTypes.ExpanderGain; knobDyn14.labelBottom = "dB"; knobDyn14.setVisibility(View.VISIBLE);
                    knobDyn15.knobParam = ChParam.CH_DYN1KNEE; knobDyn15.knobMin = 0; knobDyn15.knobMax = 5; knobDyn15.labelTop = getString(R.string.knee); knobDyn15.knobType = KnobControlv2.knobTypes.Knee; knobDyn15.labelBottom = ""; knobDyn15.setVisibility(View.VISIBLE);
                    break;
                case 3: // Expand
                    knobDyn10.knobParam = ChParam.CH_DYN1THRESHOLD; knobDyn10.knobMin = -540; knobDyn10.knobMax = 0; knobDyn10.labelTop = getString(R.string.thresh); knobDyn10.knobType = KnobControlv2.knobTypes.Div10; knobDyn10.labelBottom = "dB"; knobDyn10.setVisibility(View.VISIBLE);
                    knobDyn11.knobParam = ChParam.CH_DYN1RATIO; knobDyn11.knobMin = 0; knobDyn11.knobMax = 15; knobDyn11.labelTop = getString(R.string.ratio); knobDyn11.knobType = KnobControlv2.knobTypes.Ratio; knobDyn11.labelBottom = ""; knobDyn11.setVisibility(View.VISIBLE);
                    knobDyn12.knobParam = ChParam.CH_DYN1ATTACK; knobDyn12.knobMin = 0; knobDyn12.knobMax = 120; knobDyn12.labelTop = getString(R.string.attack); knobDyn12.knobType = KnobControlv2.knobTypes.MS; knobDyn12.labelBottom = ""; knobDyn12.setVisibility(View.VISIBLE);
                    knobDyn13.knobParam = ChParam.CH_DYN1RELEASE; knobDyn13.knobMin = 0; knobDyn13.knobMax = 159; knobDyn13.labelTop = getString(R.string.release); if(engine.sysStatus.getClockSpeed() == 44) knobDyn13.knobType = KnobControlv2.knobTypes.Decay44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn13.knobType = KnobControlv2.knobTypes.Decay48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn13.knobType = KnobControlv2.knobTypes.Decay88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn13.knobType = KnobControlv2.knobTypes.Decay96; knobDyn13.labelBottom = ""; knobDyn13.setVisibility(View.VISIBLE);
                    knobDyn14.knobParam = ChParam.CH_DYN1GAIN; knobDyn14.knobMin = 0; knobDyn14.knobMax = 180; knobDyn14.labelTop = getString(R.string.outgain); knobDyn14.knobType = KnobControlv2.knobTypes.ExpanderGain; knobDyn14.labelBottom = ""; knobDyn14.setVisibility(View.VISIBLE);
                    knobDyn15.knobParam = ChParam.CH_DYN1KNEE; knobDyn15.knobMin = 0; knobDyn15.knobMax = 5; knobDyn15.labelTop = getString(R.string.knee); knobDyn15.knobType = KnobControlv2.knobTypes.Knee; knobDyn15.labelBottom = ""; knobDyn15.setVisibility(View.VISIBLE);
                    break;
                case 4: // Compander hard
                    knobDyn10.knobParam = ChParam.CH_DYN1THRESHOLD; knobDyn10.knobMin = -540; knobDyn10.knobMax = 0; knobDyn10.labelTop = getString(R.string.thresh); knobDyn10.knobType = KnobControlv2.knobTypes.Div10; knobDyn10.labelBottom = "dB"; knobDyn10.setVisibility(View.VISIBLE);
                    knobDyn11.knobParam = ChParam.CH_DYN1RATIO; knobDyn11.knobMin = 0; knobDyn11.knobMax = 15; knobDyn11.labelTop = getString(R.string.ratio); knobDyn11.knobType = KnobControlv2.knobTypes.Ratio; knobDyn11.labelBottom = ""; knobDyn11.setVisibility(View.VISIBLE);
                    knobDyn12.knobParam = ChParam.CH_DYN1ATTACK; knobDyn12.knobMin = 0; knobDyn12.knobMax = 120; knobDyn12.labelTop = getString(R.string.attack); knobDyn12.knobType = KnobControlv2.knobTypes.MS; knobDyn12.labelBottom = ""; knobDyn12.setVisibility(View.VISIBLE);
                    knobDyn13.knobParam = ChParam.CH_DYN1RELEASE; knobDyn13.knobMin = 0; knobDyn13.knobMax = 159; knobDyn13.labelTop = getString(R.string.release); if(engine.sysStatus.getClockSpeed() == 44) knobDyn13.knobType = KnobControlv2.knobTypes.Decay44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn13.knobType = KnobControlv2.knobTypes.Decay48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn13.knobType = KnobControlv2.knobTypes.Decay88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn13.knobType = KnobControlv2.knobTypes.Decay96; knobDyn13.labelBottom = ""; knobDyn13.setVisibility(View.VISIBLE);
                    knobDyn14.knobParam = ChParam.CH_DYN1GAIN; knobDyn14.knobMin = 0; knobDyn14.knobMax = 180; knobDyn14.labelTop = getString(R.string.outgain); knobDyn14.knobType = KnobControlv2.knobTypes.CompanderGain; knobDyn14.labelBottom = ""; knobDyn14.setVisibility(View.VISIBLE);
                    // The compander types reuse the knee parameter as a width control with range
                    // 0..89 and gain uses CompanderGain.
                    knobDyn15.knobParam = ChParam.CH_DYN1KNEE; knobDyn15.knobMin = 0; knobDyn15.knobMax = 89; knobDyn15.labelTop = getString(R.string.width); knobDyn15.knobType = KnobControlv2.knobTypes.KneeWidth; knobDyn15.labelBottom = ""; knobDyn15.setVisibility(View.VISIBLE);
                    break;
                case 5: // Compander soft
                    knobDyn10.knobParam = ChParam.CH_DYN1THRESHOLD; knobDyn10.knobMin = -540; knobDyn10.knobMax = 0; knobDyn10.labelTop = getString(R.string.thresh); knobDyn10.knobType = KnobControlv2.knobTypes.Div10; knobDyn10.labelBottom = "dB"; knobDyn10.setVisibility(View.VISIBLE);
                    knobDyn11.knobParam = ChParam.CH_DYN1RATIO; knobDyn11.knobMin = 0; knobDyn11.knobMax = 15; knobDyn11.labelTop = getString(R.string.ratio); knobDyn11.knobType = KnobControlv2.knobTypes.Ratio; knobDyn11.labelBottom = ""; knobDyn11.setVisibility(View.VISIBLE);
                    knobDyn12.knobParam = ChParam.CH_DYN1ATTACK; knobDyn12.knobMin = 0; knobDyn12.knobMax = 120; knobDyn12.labelTop = getString(R.string.attack); knobDyn12.knobType = KnobControlv2.knobTypes.MS; knobDyn12.labelBottom = ""; knobDyn12.setVisibility(View.VISIBLE);
                    knobDyn13.knobParam = ChParam.CH_DYN1RELEASE; knobDyn13.knobMin = 0; knobDyn13.knobMax = 159; knobDyn13.labelTop = getString(R.string.release);  if(engine.sysStatus.getClockSpeed() == 44) knobDyn13.knobType = KnobControlv2.knobTypes.Decay44; else if(engine.sysStatus.getClockSpeed() == 48) knobDyn13.knobType = KnobControlv2.knobTypes.Decay48; else if(engine.sysStatus.getClockSpeed() == 88) knobDyn13.knobType = KnobControlv2.knobTypes.Decay88; else if(engine.sysStatus.getClockSpeed() == 96) knobDyn13.knobType = KnobControlv2.knobTypes.Decay96; knobDyn13.labelBottom = ""; knobDyn13.setVisibility(View.VISIBLE);
                    knobDyn14.knobParam = ChParam.CH_DYN1GAIN; knobDyn14.knobMin = 0; knobDyn14.knobMax = 180; knobDyn14.labelTop = getString(R.string.outgain); knobDyn14.knobType = KnobControlv2.knobTypes.CompanderGain; knobDyn14.labelBottom = ""; knobDyn14.setVisibility(View.VISIBLE);
                    knobDyn15.knobParam = ChParam.CH_DYN1KNEE; knobDyn15.knobMin = 0; knobDyn15.knobMax = 89; knobDyn15.labelTop = getString(R.string.width); knobDyn15.knobType = KnobControlv2.knobTypes.KneeWidth; knobDyn15.labelBottom = ""; knobDyn15.setVisibility(View.VISIBLE);
                    break;
                case 6: // De-esser
                    knobDyn10.knobParam = ChParam.CH_DYN1THRESHOLD; knobDyn10.knobMin = -540; knobDyn10.knobMax = 0; knobDyn10.labelTop = getString(R.string.thresh); knobDyn10.knobType = KnobControlv2.knobTypes.Div10; knobDyn10.labelBottom = "dB";  knobDyn10.setVisibility(View.VISIBLE);
                    // The de-esser reuses CH_DYN1RELEASE as a frequency control with range 72..116
                    // and hides the last four slots.
                    knobDyn11.knobParam = ChParam.CH_DYN1RELEASE; knobDyn11.knobMin = 72; knobDyn11.knobMax = 116; knobDyn11.labelTop = getString(R.string.freq); knobDyn11.knobType = KnobControlv2.knobTypes.Freq; knobDyn11.labelBottom = ""; knobDyn11.setVisibility(View.VISIBLE);
                    knobDyn12.knobParam = ChParam.CH_NONE; knobDyn12.setVisibility(View.INVISIBLE);
                    knobDyn13.knobParam = ChParam.CH_NONE; knobDyn13.setVisibility(View.INVISIBLE);
                    knobDyn14.knobParam = ChParam.CH_NONE; knobDyn14.setVisibility(View.INVISIBLE);
                    knobDyn15.knobParam = ChParam.CH_NONE; knobDyn15.setVisibility(View.INVISIBLE);
                    break;
            }

        }
        // On the main tab, which controls show depends on console type and then channel type; HA,
        // phantom power and mono routing are hidden for every channel on one console type.
        if(activeTab == Tabs.ChannelMain) {
            // Main Channel View
            if(engine.sysStatus.getConsoleType() == Global.ConsoleTypes.O1V96V2.ordinal()) {
                // O1V96V2 Options...
                findViewById(R.id.knobHA).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnPhantom).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnToMono).setVisibility(View.INVISIBLE);
                switch(channelType.values()[engine.getParam(ChParam.CH_TYPE, activeChannel)]) {
                    case Input: case STIN:
                        findViewById(R.id.panelMG).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnPhase).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnToStereo).setVisibility(View.VISIBLE);
                        findViewById(R.id.knobPan).setVisibility(View.VISIBLE);
                        break;
                    case Mix: case Monitor: case None:
                        findViewById(R.id.panelMG).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhase).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnToStereo).setVisibility(View.INVISIBLE);
                        findViewById(R.id.knobPan).setVisibility(View.INVISIBLE);
                        break;
                    case Stereo:
                        findViewById(R.id.panelMG).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhase).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnToStereo).setVisibility(View.INVISIBLE);
                        findViewById(R.id.knobPan).setVisibility(View.VISIBLE);
                        break;
                    case Matrix:
                        findViewById(R.id.panelMG).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhase).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnToStereo).setVisibility(View.VISIBLE);
                        findViewById(R.id.knobPan).setVisibility(View.VISIBLE);
                        break;
                }
            }
            else {
                // Other consoles...
                findViewById(R.id.panelMG).setVisibility(View.VISIBLE);
                // On other consoles the mute group panel is always shown, and only Input and STIN
                // channels get the HA knob, phantom and phase buttons.
                switch(channelType.values()[engine.getParam(ChParam.CH_TYPE, activeChannel)]) {
                    case Mix:
                        findViewById(R.id.knobHA).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhantom).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhase).setVisibility(View.INVISIBLE);
                        findViewById(R.id.knobPan).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnToMono).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnToStereo).setVisibility(View.VISIBLE);
                        break;
                    case Input: case STIN:
                        findViewById(R.id.knobHA).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnPhantom).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnPhase).setVisibility(View.VISIBLE);
                        findViewById(R.id.knobPan).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnToMono).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnToStereo).setVisibility(View.VISIBLE);
                        break;
                    case Stereo: case Monitor: case None:
                        findViewById(R.id.knobHA).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhantom).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhase).setVisibility(View.INVISIBLE);
                        findViewById(R.id.knobPan).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnToMono).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnToStereo).setVisibility(View.INVISIBLE);
                        break;
                    case Matrix:
                        findViewById(R.id.knobHA).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhantom).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnPhase).setVisibility(View.INVISIBLE);
                        findViewById(R.id.knobPan).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnToMono).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnToStereo).setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }

        // Step through all our knobs and sync them up

        for(KnobControlv2 k : arrKnobs) {
            // Runs after the dynamics slots were reassigned, so each knob reads the parameter it
            // was just given.
            if(k.knobParam != ChParam.CH_NONE)
                k.setValue(engine.getParam(k.knobParam, activeChannel));
        }
        // Step through all our buttons and sync them up
        for(MagicButton k : arrButtons) {
            // Type buttons show the name of the stored type value 0..6; any other value leaves the
            // text unchanged. Other buttons turn green or gray from their boolean, using
            // paramIndex for indexed parameters.
            switch(k.buttonParam) {
                case CH_NONE: continue;
                case CH_DYN0TYPE: case CH_DYN1TYPE:
                    switch(engine.getParam(k.buttonParam, activeChannel)) {
                        case 0: k.setText(R.string.gate); break;
                        case 1: k.setText(R.string.duck); break;
                        case 2: k.setText(R.string.comp); break;
                        case 3: k.setText(R.string.expand); break;
                        case 4: k.setText(R.string.cmpdrh); break;
                        case 5: k.setText(R.string.cmpdrs); break;
                        case 6: k.setText(R.string.deess); break;
                    }
                    break;
                default:
                    if(engine.getParamBool(k.buttonParam, activeChannel, k.paramIndex)) k.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
                    else k.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
            }
        }

        // Channel ON
        if(engine.getParamBool(ChParam.CH_ON, activeChannel)) {
            // Check if we're mute grouped so that we light up red
            boolean groupMute = false;
            // A channel that is on is shown red as "M-G" when any active mute master covers a
            // group the channel belongs to; the fader's status is 1 only when the channel is on
            // and not group-muted.
            for(int group = 0; group < engine.muteMaster.length; group++) {
                if(engine.muteMaster[group] && engine.getParamBool(ChParam.CH_MUTEGROUP, activeChannel, group))
                    groupMute = true;
            }
            if(groupMute) {
                btnChanOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red));
                btnChanOn.setText("M-G");
                faderChan.setChStatus(0);
            }
            else {
                btnChanOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange));
                btnChanOn.setText("ON");
                faderChan.setChStatus(1);
            }
        }
        else {
            btnChanOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dark));
            btnChanOn.setText("OFF");
            faderChan.setChStatus(0);
        }

        // zero ALL the meters so they don't flash stale data when switching channels
        if(barChan != null) {
            // Meters are cleared so a new channel does not show the previous channel's levels
            // until fresh meter broadcasts arrive.
            barChan.setMeter(0);
        }

        if(barDyn0GR != null) {
            barDyn0GR.setMeter(0, 126, engine.getParam(ChParam.CH_DYN0THRESHOLD, activeChannel));
        }
        else Log.d("Channel", "Could not set DYN0 meter");
        if(barDyn1GR != null) {
            barDyn1GR.setMeter(0, 126, engine.getParam(ChParam.CH_DYN1THRESHOLD, activeChannel));
        }

        // On one console type, channels that are neither Input nor STIN use the bus fader style.
        if(engine.getConsole() == Global.ConsoleTypes.O1V96V2 && engine.getType(activeChannel) != channelType.Input && engine.getType(activeChannel) != channelType.STIN) {
            faderChan.setFaderType(FaderControl.faderTypes.BusFader);
        }
        else faderChan.setFaderType(FaderControl.faderTypes.Fader);

        faderChan.setValue(engine.getParam(ChParam.CH_FADER, activeChannel));

        int ch;
        // Each child of the send strip is checked against the fader map entry at the same index;
        // children past the end of the map are hidden too.
        if(faderBed != null && activeTab == Tabs.ChannelSends) {
            for(int fIdx = 0; fIdx < faderBed.getChildCount(); fIdx++) {

                // Start by figuring out our bus...
                if(fIdx < faderMap.size()) {
                    ch = faderMap.get(fIdx);

                    // Mix and matrix restrictions apply only when the user has a nonzero access
                    // count for that bus kind; a Stereo bus needs main-mix access. A hidden child
                    // uses GONE, so it takes no space.
                    switch (channelType.values()[engine.getParam(ChParam.CH_TYPE, ch)]) {
                        case Mix:
                            // If connected console type supports restricted access AND we don't have access to this Mix, hide it
                            if (engine.activeUser.getAccessMixCount() > 0 && !engine.activeUser.getAccessMix(ch - engine.sysStatus.getChOffsetMix()))
                                ch = -1;
                            break;

                        // Evaluate Matrix Restrictions
                        case Matrix:
                            if(engine.activeUser.getAccessMatrixCount() > 0 && !engine.activeUser.getAccessMatrix(ch - engine.sysStatus.getChOffsetMatrix()))
                                ch = -1;
                            break;

                        // Evaluate Secondary Stereo bus Restrictions
                        case Stereo:
                            if (!engine.activeUser.getAccessMainMix())
                                ch = -1;
                            break;
                    }
                }
                else ch = -1;

                // If we found a reason to hide this fader... hide it
                if(ch == -1) {
                    faderBed.getChildAt(fIdx).setVisibility(View.GONE);
                }
            }
        }

        // Update Channel Name
        lblChName.setText(String.format("%s",engine.getParamStr(ChParam.CH_NAME, activeChannel)));

        // Update channel Number
        lblChNum.setText(String.format("%s", engine.getParamStr(ChParam.CH_HARDNAME, activeChannel)));

        // Force fine mode
        setFineMode(fineMode);

        // Finalize the top slider setup with all the parameters we got from the knob when it got focus
        if(focusKnob != null) {
            // Runs setFineMode first, so the knobs of a new layout get the current ratio and the
            // setting is saved. The focused knob is then highlighted again and, if it has a
            // parameter, the horizontal fader is reloaded from it, since the dynamics code may
            // have changed its range and type.
            focusKnob.setHilighted(true);
            //Setup the Fader, but only if we aren't bound to NONE
            if(focusKnob.knobParam != ChParam.CH_NONE) {
                faderParam.setFaderType(FaderControlH.faderTypes.values()[focusKnob.knobType.ordinal()]);
                faderParam.setFaderMinMax(focusKnob.knobMin, focusKnob.knobMax, focusKnob.knobStep);
                faderParam.setValue(focusKnob.getValue());
                faderParam.setLabelTop(focusKnob.labelTop);
            }
        }
    }

    /**
     * Fine mode only changes the movement ratio, 0.40 against 1; both branches reload the fader
     * delay (default 150) and twirl mode (default true) from preferences. The mode is passed to
     * the send strip adapter and stored with apply, which writes in the background.
     */
    private void setFineMode(boolean newMode) {

        fineMode = newMode;
        if(mAdapter != null) ((FaderAdapter)mAdapter).setFineMode(fineMode);
        // Lighten up the Fine button if we're in fine mode
        if(newMode) {
            // The fine button is looked up each time and may be missing from a layout, hence the
            // null checks.
            if(findViewById(R.id.btnChFine) != null) findViewById(R.id.btnChFine).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));

            if(faderParam != null) {
                faderParam.setFaderRatio(0.40f);
            }

            if(faderChan != null) {
                faderChan.setFaderRatio(0.40f);
                faderChan.faderDelay = engine.prefs.getInt("FaderDelay", 150);
            }

            for(KnobControlv2 k : arrKnobs) {
                k.setKnobRatio(0.40f);
                k.twirlMode = engine.prefs.getBoolean("TwirlMode", true);
            }

        }
        else {
            if(findViewById(R.id.btnChFine) != null) findViewById(R.id.btnChFine).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));

            if(faderParam != null) {
                faderParam.setFaderRatio(1f);
            }
            if(faderChan != null) {
                faderChan.setFaderRatio(1f);
                faderChan.faderDelay = engine.prefs.getInt("FaderDelay", 150);
            }
            for(KnobControlv2 k : arrKnobs) {
                k.setKnobRatio(1f);
                k.twirlMode = engine.prefs.getBoolean("TwirlMode", true);
            }
        }
        SharedPreferences.Editor editor = engine.prefs.edit();
        editor.putBoolean("FineMode", fineMode);
        editor.apply();

    }


    // Handles broadcast messages from the Global engine
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Dispatches on the msgType ordinal in the intent; a missing extra reads as ordinal 0.
        @Override
        public void onReceive(Context context, Intent intent) {

            msgType msg = msgType.values()[intent.getIntExtra("msgType", 0)];
            switch(msg) {
                case Permissions:
                    // New permissions close any progress dialog and redraw, which also rechecks
                    // access and may close the screen.
                    hideDialog();
                    syncControls();
                    break;
                case Broadcast:
                    // A broadcast text replaces any open progress dialog with one showing that
                    // text.
                    showDialog(intent.getStringExtra("msgText"));
                    break;
                case Disconnected:
                    // A lost or failed connection closes the progress dialog and offers to
                    // reconnect.
                    hideDialog();
                    showReconnect();
                    break;
                case Fail:
                    hideDialog();
                    showReconnect();
                    break;
                case GenParam:
                    // A mute master change forces a full resync. GEN_SELCHANNEL carries a channel
                    // number that is followed only with FollowCh on and main-mix access.
                    if(intent.getIntExtra("param", 0) == FaderSpeak.GenParam.GEN_MUTEMASTER.ordinal())
                        syncControls();
                    // A selected channel from the console is followed only with FollowCh on and
                    // main-mix access; setChannel ignores the current channel.
                    if(intent.getIntExtra("param", 0) == FaderSpeak.GenParam.GEN_SELCHANNEL.ordinal() && engine.activeUser.getAccessMainMix() && engine.prefs.getBoolean("FollowCh", false)) {
                        setChannel(intent.getIntExtra("value", 0));
                    }
                    break;
                case SysStatus:
                    syncControls();
                    break;
                case ChanParam:
                    int ch = intent.getIntExtra("channel", 0);
                    int index = intent.getIntExtra("index", 0);
                    int value = intent.getIntExtra("value", 0);

                    // Meter messages redraw the active channel's meter from the engine regardless
                    // of their channel extra. Input and STIN show the pre-fader meter, other bus
                    // types the post meter, and type None changes nothing.
                    if(intent.getIntExtra("param", 0) == ChParam.CH_METERPRE.ordinal() || intent.getIntExtra("param", 0) == ChParam.CH_METERPOST.ordinal()) {
                        switch(channelType.values()[engine.getParam(ChParam.CH_TYPE, activeChannel)]) {
                            case Input: case STIN: // PRE
                                barChan.setMeter(engine.getParam(ChParam.CH_METERPRE, activeChannel));
                                break;

                            case Stereo: case Mix: case Matrix: case Monitor: // POST
                                barChan.setMeter(engine.getParam(ChParam.CH_METERPOST, activeChannel));
                                break;
                        }
                    }
                    else if(intent.getIntExtra("param", 0) == ChParam.CH_METERDYN0GR.ordinal())
                    {
                        if(barDyn0GR != null) {
                            barDyn0GR.setMeter(engine.getParam(ChParam.CH_METERDYN0IN, activeChannel), engine.getParam(ChParam.CH_METERDYN0GR, activeChannel), engine.getParam(ChParam.CH_DYN0THRESHOLD, activeChannel));
                        }
                    }
                    else if(intent.getIntExtra("param", 0) == ChParam.CH_METERDYN1GR.ordinal())
                    {
                        if(barDyn1GR != null) {
                            barDyn1GR.setMeter(engine.getParam(ChParam.CH_METERDYN1IN, activeChannel), engine.getParam(ChParam.CH_METERDYN1GR, activeChannel), engine.getParam(ChParam.CH_DYN1THRESHOLD, activeChannel));
                        }
                    }
                    else if(ChParam.values()[intent.getIntExtra("param", 0)] == ChParam.CH_NAME || ch == activeChannel)
                    {
                        // Other changes are applied only for the active channel, or for any
                        // channel when the parameter is CH_NAME. Knobs match by parameter ordinal
                        // and take the broadcast value directly.
                        for(KnobControlv2 k : arrKnobs) {
                            if(k.knobParam.ordinal() == intent.getIntExtra("param", 0)) k.setValue(value);
                        }
                        for(MagicButton k : arrButtons) {
                            switch(k.buttonParam) {
                                case CH_NONE: continue;
                                case CH_DYN0TYPE: case CH_DYN1TYPE:
                                    switch(engine.getParam(k.buttonParam, activeChannel)) {
                                        case 0: k.setText(R.string.gate); break;
                                        case 1: k.setText(R.string.duck); break;
                                        case 2: k.setText(R.string.comp); break;
                                        case 3: k.setText(R.string.expand); break;
                                        case 4: k.setText(R.string.cmpdrh); break;
                                        case 5: k.setText(R.string.cmpdrs); break;
                                        case 6: k.setText(R.string.deess); break;
                                    }
                                    break;
                                default:
                                    // Buttons are redrawn from the engine rather than from the
                                    // broadcast, so every button reflects the stored state after
                                    // any change.
                                    if(engine.getParamBool(k.buttonParam, activeChannel, k.paramIndex)) k.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
                                    else k.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
                            }
                        }

                        // If there is a focus knob and it is subscribed to this parameter...
                        if(focusKnob != null && focusKnob.knobParam.ordinal() == intent.getIntExtra("param", 0)) {
                            // The horizontal fader follows the change when it is editing the same
                            // parameter.
                            faderParam.setValue(value);
                        }

                        switch(ChParam.values()[intent.getIntExtra("param", 0)]) {
                            case CH_NONE:
                                // CH_NONE with value 1 is the signal that closes the progress
                                // dialog and triggers a full redraw.
                                if(value == 1) {
                                    hideDialog();
                                    syncControls();
                                }
                                break;

                            // A fader change redraws the channel fader and the first strip of the
                            // send bed.
                            case CH_FADER:
                                faderChan.setValue(value);
                                // If we're on channelSends, update our view altogether
                                if(activeTab == Tabs.ChannelSends && mAdapter != null) ((FaderAdapter)mAdapter).notifyItemChanged(0);
                                break;

                            // Same on, off and mute-group colouring as in syncControls, repeated
                            // so a single change does not need a full redraw.
                            case CH_ON: case CH_MUTEGROUP:
                                // Channel ON
                                if(engine.getParamBool(ChParam.CH_ON, activeChannel)) {
                                    // Check if we're mute grouped so that we light up red
                                    boolean groupMute = false;
                                    for(int group = 0; group < engine.muteMaster.length; group++) {
                                        if(engine.muteMaster[group] && engine.getParamBool(ChParam.CH_MUTEGROUP, activeChannel, group)) groupMute = true;
                                    }
                                    if(groupMute) {
                                        btnChanOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red));
                                        btnChanOn.setText("M-G");
                                        faderChan.setChStatus(0);
                                    }
                                    else {
                                        btnChanOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange));
                                        btnChanOn.setText("ON");
                                        faderChan.setChStatus(1);
                                    }
                                }
                                else {
                                    btnChanOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dark));
                                    btnChanOn.setText("OFF");
                                    faderChan.setChStatus(0);
                                }
                                break;
                            case CH_NAME:
                                lblChName.setText(String.format("%s",engine.getParamStr(ChParam.CH_NAME, activeChannel)));
                                // If we're on channelSends, update our view altogether
                                if(activeTab == Tabs.ChannelSends && mAdapter != null) ((FaderAdapter)mAdapter).updateFaderView();
                                break;
                            // Send changes are passed to the adapter with the channel, bus kind
                            // and bus index, so only the affected strip is refreshed.
                            case CH_SENDTOMIX: case CH_SENDTOMIXON: case CH_SENDTOMIXPRE: case CH_SENDTOMIXPAN:
                                if(activeTab == Tabs.ChannelSends && mAdapter != null) {
                                    FaderAdapter adapter = (FaderAdapter)mAdapter;
                                    adapter.updateChannel(ch, channelType.Mix, index);
                                }
                                break;
                            case CH_SENDTOMATRIX: case CH_SENDTOMATRIXON: case CH_SENDTOMATRIXPRE: case CH_SENDTOMATRIXPAN:
                                if(activeTab == Tabs.ChannelSends && mAdapter != null) {
                                    FaderAdapter adapter = (FaderAdapter)mAdapter;
                                    adapter.updateChannel(ch, channelType.Matrix, index);
                                }
                                break;
                            // A type change needs a full redraw to reassign the dynamics knobs,
                            // and then falls into the threshold case to redraw the Dyn0 meter.
                            case CH_DYN0TYPE: case CH_DYN1TYPE:
                                syncControls();
                                // fall through to refresh the Dyn0 meter
                            case CH_DYN0THRESHOLD:
                                if(barDyn0GR != null) {
                                    barDyn0GR.setMeter(engine.getParam(ChParam.CH_METERDYN0IN, activeChannel), engine.getParam(ChParam.CH_METERDYN0GR, activeChannel), engine.getParam(ChParam.CH_DYN0THRESHOLD, activeChannel));
                                }
                                break;
                            case CH_DYN1THRESHOLD:
                                if(barDyn1GR != null) {
                                    barDyn1GR.setMeter(engine.getParam(ChParam.CH_METERDYN1IN, activeChannel), engine.getParam(ChParam.CH_METERDYN1GR, activeChannel), engine.getParam(ChParam.CH_DYN1THRESHOLD, activeChannel));
                                }
                                break;
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Closes any open progress dialog first so at most one is tracked; cancelling the new one
     * cancels a connection attempt.
     */
    public void showDialog(String text) {
        hideDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                engine.cancelConnect();
            }
        });
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog only when it is showing; the field keeps the old dialog.
     */
    public void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Offers three choices: reconnect with a progress dialog, open the setup screen, or clear
     * autoConnect so syncControls stops connecting by itself.
     */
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
                startActivity(new Intent(ActivityChannelMain.this, ActivitySetup.class));
            }
        });
        d.setNegativeButton("Stop Trying", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                engine.autoConnect = false;

            }
        });
        d.show();
    }

    public void askChannelName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // Channels are shown to the user counting from 1, so index 0 appears as Ch 1.
        alert.setMessage(String.format("New Name for Ch %d", activeChannel + 1));

        final EditText input = new EditText(this);

        // Restrict length
        InputFilter[] FilterArray = new InputFilter[1];
        // Typed names are limited to 8 characters.
        FilterArray[0] = new InputFilter.LengthFilter(8);
        input.setFilters(FilterArray);


        // Prefill it with the default value
        input.setText(engine.getParamStr(ChParam.CH_NAME, activeChannel));
        // The field starts with the current name so a small edit is easy.
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                engine.setParam(true, ChParam.CH_NAME, activeChannel, value);
            }
        });

        // Make a guess at it, offer a suggestion to the user
        if(activeChannel > 0) {
            final String newName;

            // A suggestion is built only from the previous channel's name, so channel 0 gets none.
            String prevName = engine.getParamStr(ChParam.CH_NAME, activeChannel-1);
            String tmpName = "";

            // Look for trailing numbers and try to increment them
            Pattern pattern = Pattern.compile("^(.*?)(\\d+)$");
            // Trailing digits are incremented with the same zero padding. Example: "Vox09" gives
            // "Vox10" and "Tom007" gives "Tom008".
            Matcher matcher = pattern.matcher(prevName);
            if(matcher.find()) {

                // Keep the same number of digits, zero padded
                Integer digits = matcher.group(2).length();

                // The width comes from the digit count, so "%0" + 2 + "d" pads 10 to "10"; a
                // larger result, such as 99 becoming 100, just grows wider.
                tmpName = matcher.group(1) +
                          String.format("%0" + digits.toString() + "d", Integer.parseInt(matcher.group(2)) + 1);
            }
            // Easier is Left/Right pairs
            pattern = Pattern.compile("^(.*?)L$");
            // A name ending in L is checked second and wins: "Gtr L" suggests "Gtr R".
            matcher = pattern.matcher(prevName);
            if (matcher.find()) {
                tmpName = matcher.group(1) + "R";
            }

            // When neither pattern matched, the dialog has no suggestion button.
            if(tmpName.length() > 0) {
                newName = tmpName;
                alert.setNeutralButton(newName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        engine.setParam(true, ChParam.CH_NAME, activeChannel, newName);
                    }
                });
            }
        }

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }
}
