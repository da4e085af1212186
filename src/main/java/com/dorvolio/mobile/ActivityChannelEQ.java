/*
 * Runs a mixing console's channel EQ screen for one channel at a time: four parametric bands, a
 * high-pass knob and an attenuator knob, plus the channel's fader, on switch and meter. Every
 * widget reads from and writes to the shared Global engine held by the Application. User edits go
 * out through engine.setParam, and syncControls repaints the whole screen from engine state.
 * Changes coming back arrive as local broadcasts while the screen is resumed, and each one either
 * patches a single widget or calls syncControls. activePEQ decides which band or knob the shared
 * Q, frequency and gain faders drive, so it has to be set before syncControls reloads their
 * ranges.
 */
package com.dorvolio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolio.mobile.Global.channelType;
import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GenParam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the selection state: channel, selected band or knob, fine mode and fader panel visibility.
 * Listeners update that state and the engine, and the dialogs call back into public methods of
 * this class.
 */
@SuppressLint("ClickableViewAccessibility")
public class ActivityChannelEQ extends FragmentActivity {
	/**
	 * Index into engine.chData of the channel on screen. It comes from the Channel extra or from
	 * saved state, syncControls clamps it into range, and setChannel changes it.
	 */
	private int activeChannel = 0;
	/**
	 * Which control the shared faders drive: 0 to 3 are bands 1 to 4, 4 is the HPF knob and 5 is
	 * the attenuator knob. Every listener switches on this value.
	 */
	private int activePEQ = 0;
    /**
     * Loaded from the FineMode preference in onStart and applied by setFineMode, which sets fader
     * and knob ratios to 0.4 instead of 1.
     */
    private boolean fineMode=false;
	/**
	 * Flipped by the zoom button and the EQ side tab. When false, syncControls hides the faders
	 * and the left panel and aligns the PEQ panel to the right edge.
	 */
	private boolean showFaders = true;
    /**
     * The Q and frequency faders are horizontal and the gain fader is vertical. All three are
     * shared by every band, and what they write depends on activePEQ.
     */
    private FaderControlH faderQ,faderF;
    private FaderControl faderG;
  	/**
  	 * Channel level fader with a range of 0 to 1023. initControls and setFineMode check it for
  	 * null before use.
  	 */
  	private FaderControl faderChan;
  	private KnobControlv2 knobPEQHPF,knobPEQAtt;
    /**
     * The knob that is lit because it is selected (activePEQ 4 or 5). Selecting a band turns its
     * highlight off.
     */
    private KnobControlv2 focusKnob;
    
    private TextView lblChName,lblChNum,tvPEQ1Q,tvPEQ1F,tvPEQ1G,tvPEQ2Q,tvPEQ2F,tvPEQ2G,tvPEQ3Q,tvPEQ3F,tvPEQ3G,tvPEQ4Q,tvPEQ4F,tvPEQ4G;
    private Button btnPEQ1Type,btnPEQ4Type,btnPEQHPF,btnPEQOn,btnChanOn;
    private BargraphControl barChan;
	/**
	 * EQ curve view. Its public fields (nearEQ, the peqQ/peqF/peqG arrays and the filter flags)
	 * are written here, and they are read back when the user drags on the graph.
	 */
	private ViewParamEQ viewPEQ;
	/**
	 * There is at most one progress dialog at a time, because showDialog closes the previous one
	 * before creating another.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Application-wide state shared with other screens: channel data, preferences, the EQ copy
	 * buffer and the connection.
	 */
	private Global engine;
    /**
     * Time of the last tap on a band label. Together with activePEQ it detects a double tap on the
     * same band.
     */
    private long tapTime;
    float startX,startY;
    int startQ,startF,startG;
    boolean isDrag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Channel extra picks the channel on first launch. Saved state is read second, so it
		// wins on recreation.
		super.onCreate(savedInstanceState);
    	getWindow().setWindowAnimations(android.R.anim.slide_in_left);
		setContentView(R.layout.activity_channel_eq);
		Log.d("Channel","onCreate");
		Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.activeChannel = extras.getInt("Channel", 0);
			}
		if (savedInstanceState != null) {
			this.activeChannel = savedInstanceState.getInt("activeChannel",0);
			this.activePEQ = savedInstanceState.getInt("activePEQ",0);
	    }
		// Must run after setContentView. It also sets engine, which onStart reads next.
		this.initControls();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys match the ones read back in onCreate. This keeps the channel and band selection
        // across recreation, for example on rotation.
        savedInstanceState.putInt("activeChannel", this.activeChannel);
        savedInstanceState.putInt("activePEQ", this.activePEQ);
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
	protected void onStart(){
		Log.d("APP","Starting Activity, Restoring Prefs...");
		// Runs after onCreate, so engine is already set. fineMode is only stored here; it takes
		// effect when syncControls calls setFineMode during onResume.
		this.fineMode = this.engine.prefs.getBoolean("FineMode", false);
		// The keep-screen-on flag follows the preference on every start, so a settings change
		// applies when the user returns to this screen.
		if (this.engine.prefs.getBoolean("KeepScreenOn", false)) {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		Log.d("APP","Setting KeepScreenOn");
    	} else {
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		Log.d("APP","Clearing KeepScreenOn");   		
    	}
		super.onStart();
	}
	
	@Override 
    protected void onResume(){ 
		super.onResume();
		// Updates are received only while resumed. Anything that arrives during a pause is missed,
		// which is why a progress dialog left open is closed and syncControls repaints from the
		// engine's state here, opening it again while the channel still needs a sync.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.dorvolio.mobile.DATA"));
		this.hideDialog();
		this.syncControls();
   }
	@Override 
    protected void onPause(){ 
		super.onPause();
		// Must stay paired with the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
   }
	private void initControls() {
		// Must come first, because every later step here reads the engine's parameter tables.
		this.engine=(Global)getApplication();
	   	findViewById(R.id.btnSideEQ).setBackgroundResource(R.drawable.tab_active);
	   	this.viewPEQ = (ViewParamEQ)findViewById(R.id.viewPEQ);
	   	// Dragging on the graph edits the band nearest the touch (nearEQ) inside the view.
	   	// onScreenChange then copies that band's values from the view back to the engine.
	   	this.viewPEQ.setScreenListener(new ViewParamEQ.ScreenListener() {
    		@Override
    		public void onScreenClick(View v) {

    		}
    		
    		@Override
    		public void onScreenChange(View v) {
    			switch (ActivityChannelEQ.this.viewPEQ.nearEQ){
        		case 0:
        			// When band 1 is type 2 (HPF), the view's gain slot holds the filter's on
        			// flag, so it is written to CH_EQ1HPFON and Q is not sent. Example: a drag
        			// with frequency index 40 and gain slot 1 sends CH_EQ1F=40 and CH_EQ1HPFON=1.
        			if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel) ==2) {
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1F, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqF[ActivityChannelEQ.this.viewPEQ.nearEQ]);
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1HPFON, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqG[ActivityChannelEQ.this.viewPEQ.nearEQ]);
        			} else {
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1Q, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqQ[ActivityChannelEQ.this.viewPEQ.nearEQ]);
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1F, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqF[ActivityChannelEQ.this.viewPEQ.nearEQ]);
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1G, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqG[ActivityChannelEQ.this.viewPEQ.nearEQ]);        				
        			}
        			break;
        		case 1:
	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ2Q, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqQ[ActivityChannelEQ.this.viewPEQ.nearEQ]);
	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ2F, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqF[ActivityChannelEQ.this.viewPEQ.nearEQ]);
	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ2G, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqG[ActivityChannelEQ.this.viewPEQ.nearEQ]);        				
        			break;
        		case 2:
	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ3Q, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqQ[ActivityChannelEQ.this.viewPEQ.nearEQ]);
	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ3F, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqF[ActivityChannelEQ.this.viewPEQ.nearEQ]);
	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ3G, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqG[ActivityChannelEQ.this.viewPEQ.nearEQ]);        				
        			break;
        		case 3:
        			// Band 4 follows the same rule as band 1, with CH_EQ4LPFON taking the gain
        			// slot when the type is 2.
        			if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel) ==2) {
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4F, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqF[ActivityChannelEQ.this.viewPEQ.nearEQ]);
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4LPFON, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqG[ActivityChannelEQ.this.viewPEQ.nearEQ]);
        			} else {
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4Q, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqQ[ActivityChannelEQ.this.viewPEQ.nearEQ]);
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4F, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqF[ActivityChannelEQ.this.viewPEQ.nearEQ]);
    	    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4G, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqG[ActivityChannelEQ.this.viewPEQ.nearEQ]);        				
        			}
        			break;
       			case 4:
    				// nearEQ 4 is the separate HPF handle. It is written from the view's HPF
    				// frequency and on fields rather than from the band arrays.
    				ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQHPFFREQ, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqHPFFreq);
    				ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQHPFON, ActivityChannelEQ.this.activeChannel, ActivityChannelEQ.this.viewPEQ.peqHPFOn);
       			    break;
        		}
    			// The touched band becomes the selected one before the repaint, so the faders and
    			// the green labels follow the drag.
    			ActivityChannelEQ.this.activePEQ =ActivityChannelEQ.this.viewPEQ.nearEQ;
    			ActivityChannelEQ.this.syncControls();
    			return;
    		}
    	});
	   	this.knobPEQHPF = (KnobControlv2)findViewById(R.id.knobPEQHPF);
	   	this.knobPEQAtt = (KnobControlv2)findViewById(R.id.knobPEQAtt);
	   	
	   	this.knobPEQHPF.setKnobListener(this.knobListener);
	   	// Knob ranges come from the engine's per-parameter min, max and step tables.
	   	this.knobPEQHPF.setKnobMinMax(this.engine.paramMin.get(ChParam.CH_EQHPFFREQ), this.engine.paramMax.get(ChParam.CH_EQHPFFREQ), this.engine.paramStep.get(ChParam.CH_EQHPFFREQ));
	   	this.knobPEQAtt.setKnobListener(this.knobListener);
	   	this.knobPEQAtt.setKnobMinMax(this.engine.paramMin.get(ChParam.CH_EQATT), this.engine.paramMax.get(ChParam.CH_EQATT), this.engine.paramStep.get(ChParam.CH_EQATT));
	   	
        this.faderQ = (FaderControlH)findViewById(R.id.faderPEQQ);
        this.faderF = (FaderControlH)findViewById(R.id.faderPEQF);
        this.faderG = (FaderControl)findViewById(R.id.faderPEQG);

        this.faderQ.setFaderListener(this.faderListenerH);
        // The Q range is set only here, from CH_EQ1Q, so all four bands use it. syncControls
        // reloads the frequency and gain ranges for each band.
        this.faderQ.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ1Q), this.engine.paramMax.get(ChParam.CH_EQ1Q), this.engine.paramStep.get(ChParam.CH_EQ1Q));
        this.faderF.setFaderListener(this.faderListenerH);
        this.faderF.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ1F), this.engine.paramMax.get(ChParam.CH_EQ1F), this.engine.paramStep.get(ChParam.CH_EQ1F));
        this.faderG.setFaderListener(this.faderListener);
        this.faderG.setFaderType(FaderControl.faderTypes.Div10);
        // This is the starting setup for band 1 gain. syncControls changes the type and range
        // whenever the band or filter type changes.
        this.faderG.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ1G), this.engine.paramMax.get(ChParam.CH_EQ1G), this.engine.paramStep.get(ChParam.CH_EQ1G));
        this.faderG.setFaderColor("GREEN");
        
        // All of these share one click listener that switches on the view id. Prev and Next also
        // open the channel picker on a long press.
        findViewById(R.id.btnSideMain).setOnClickListener(this.clickListener);
        findViewById(R.id.btnSideDyn).setOnClickListener(this.clickListener);
        findViewById(R.id.btnSideEQ).setOnClickListener(this.clickListener);
        findViewById(R.id.btnTabSends).setOnClickListener(this.clickListener);
        findViewById(R.id.btnChPrev).setOnClickListener(this.clickListener);
        findViewById(R.id.btnChNext).setOnClickListener(this.clickListener);
        findViewById(R.id.btnChList).setOnClickListener(this.clickListener);
        findViewById(R.id.btnChFine).setOnClickListener(this.clickListener);
        findViewById(R.id.btnChClose).setOnClickListener(this.clickListener);
        findViewById(R.id.btnTools).setOnClickListener(this.clickListener);
        findViewById(R.id.btnZoom).setOnClickListener(this.clickListener);
        findViewById(R.id.btnChPrev).setOnLongClickListener(this.longClickListener);
        findViewById(R.id.btnChNext).setOnLongClickListener(this.longClickListener);
        
  		// The LCD-style font is used for the channel name and for all twelve band value labels.
  		Typeface tfChName = Typeface.createFromAsset(getAssets(),"fonts/lcdphone.ttf");
		this.lblChName = (TextView) findViewById(R.id.lblChName);
		this.lblChName.setTypeface(tfChName,Typeface.NORMAL);
		this.lblChName.setOnClickListener(this.clickListener);

		this.tvPEQ1Q = (TextView) findViewById(R.id.tvPEQ1Q);
		this.tvPEQ1F = (TextView) findViewById(R.id.tvPEQ1F);
		this.tvPEQ1G = (TextView) findViewById(R.id.tvPEQ1G);
		this.tvPEQ2Q = (TextView) findViewById(R.id.tvPEQ2Q);
		this.tvPEQ2F = (TextView) findViewById(R.id.tvPEQ2F);
		this.tvPEQ2G = (TextView) findViewById(R.id.tvPEQ2G);
		this.tvPEQ3Q = (TextView) findViewById(R.id.tvPEQ3Q);
		this.tvPEQ3F = (TextView) findViewById(R.id.tvPEQ3F);
		this.tvPEQ3G = (TextView) findViewById(R.id.tvPEQ3G);
		this.tvPEQ4Q = (TextView) findViewById(R.id.tvPEQ4Q);
		this.tvPEQ4F = (TextView) findViewById(R.id.tvPEQ4F);
		this.tvPEQ4G = (TextView) findViewById(R.id.tvPEQ4G);

  		this.tvPEQ1Q.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ1F.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ1G.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ2Q.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ2F.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ2G.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ3Q.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ3F.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ3G.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ4Q.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ4F.setTypeface(tfChName,Typeface.NORMAL);
  		this.tvPEQ4G.setTypeface(tfChName,Typeface.NORMAL);

  		// Only bands 1 and 4 get long-press handlers, which open their type pickers; bands 2 and 3
  		// have no type choice.
  		findViewById(R.id.tvPEQ1Name).setOnLongClickListener(this.longClickListener);
  		this.tvPEQ1Q.setOnLongClickListener(this.longClickListener); 
  		this.tvPEQ1F.setOnLongClickListener(this.longClickListener);
  		this.tvPEQ1G.setOnLongClickListener(this.longClickListener);

  		findViewById(R.id.tvPEQ1Name).setOnClickListener(this.clickListener);
  		this.tvPEQ1Q.setOnClickListener(this.clickListener);
  		this.tvPEQ1F.setOnClickListener(this.clickListener);
  		this.tvPEQ1G.setOnClickListener(this.clickListener);
  		
  		findViewById(R.id.tvPEQ2Name).setOnClickListener(this.clickListener);
  		this.tvPEQ2Q.setOnClickListener(this.clickListener);
  		this.tvPEQ2F.setOnClickListener(this.clickListener);
  		this.tvPEQ2G.setOnClickListener(this.clickListener);

  		findViewById(R.id.tvPEQ3Name).setOnClickListener(this.clickListener);
  		this.tvPEQ3Q.setOnClickListener(this.clickListener);
  		this.tvPEQ3F.setOnClickListener(this.clickListener);
  		this.tvPEQ3G.setOnClickListener(this.clickListener);

  		findViewById(R.id.tvPEQ4Name).setOnClickListener(this.clickListener);
  		this.tvPEQ4Q.setOnClickListener(this.clickListener);
  		this.tvPEQ4F.setOnClickListener(this.clickListener);
  		this.tvPEQ4G.setOnClickListener(this.clickListener);

  		findViewById(R.id.tvPEQ4Name).setOnLongClickListener(this.longClickListener);
  		this.tvPEQ4Q.setOnLongClickListener(this.longClickListener);
  		this.tvPEQ4F.setOnLongClickListener(this.longClickListener);
  		this.tvPEQ4G.setOnLongClickListener(this.longClickListener);

  		// A second font is used for the channel number and the four band name labels.
  		Typeface tfChNum = Typeface.createFromAsset(getAssets(),"fonts/milford_b.ttf");
		this.lblChNum = (TextView) findViewById(R.id.lblChNum);
		this.lblChNum.setTypeface(tfChNum,Typeface.NORMAL);
		this.lblChNum.setOnClickListener(this.clickListener);

  		((TextView) findViewById(R.id.tvPEQ1Name)).setTypeface(tfChNum,Typeface.NORMAL);
  		((TextView) findViewById(R.id.tvPEQ2Name)).setTypeface(tfChNum,Typeface.NORMAL);
  		((TextView) findViewById(R.id.tvPEQ3Name)).setTypeface(tfChNum,Typeface.NORMAL);
  		((TextView) findViewById(R.id.tvPEQ4Name)).setTypeface(tfChNum,Typeface.NORMAL);

  		this.btnPEQ1Type = (Button) findViewById(R.id.btnPEQ1Type);
  		this.btnPEQ4Type = (Button) findViewById(R.id.btnPEQ4Type);
  		this.btnPEQHPF = (Button) findViewById(R.id.btnPEQHPF);
  		this.btnPEQOn = (Button) findViewById(R.id.btnPEQOn);
	   	
	   	this.btnPEQ1Type.setOnClickListener(this.clickListener);
	   	this.btnPEQ4Type.setOnClickListener(this.clickListener);
	   	this.btnPEQHPF.setOnClickListener(this.clickListener);
	   	this.btnPEQOn.setOnClickListener(this.clickListener);

  		this.faderChan = (FaderControl)findViewById(R.id.faderChan);
  		// The range is fixed at 0 to 1023 here rather than read from the engine tables.
  		if (this.faderChan!=null) {
		   	this.faderChan.setFaderMinMax(0, 1023, 1f);
		   	this.faderChan.setFaderListener(this.faderListener);
  		}
	   	
	   	this.btnChanOn = (Button) findViewById(R.id.btnChanOn);
	   	this.btnChanOn.setOnClickListener(this.clickListener);

  		this.barChan = (BargraphControl)findViewById(R.id.barChan);
	}
	
	/**
	 * Selecting the same channel again does nothing. When the user has main-mix access and
	 * FollowCh is set, the console's selection is moved too. This equality check is what stops a
	 * follow notice from the console (GEN_SELCHANNEL) from bouncing back more than once.
	 */
	public void setChannel(int newCh) {
		if (this.activeChannel!=newCh) {
			if ((this.engine.activeUser.getAccessMainMix()) && (this.engine.prefs.getBoolean("FollowCh", false))) {this.engine.setParam(true, GenParam.GEN_SELCHANNEL, 0, 0, newCh);}
			this.activeChannel = newCh;
			syncControls();
		}
	}	
		
	/**
	 * Repaints everything from engine state: sync and connection, layout, band labels, fader
	 * ranges and values for activePEQ, graph, buttons and channel status. It runs after every
	 * selection change and for many incoming messages. The only things it sends are sync requests
	 * and a connect attempt, and it stores FineMode through setFineMode.
	 */
	private void syncControls() {
		// A user without channel access has the screen closed.
		if (this.engine.activeUser.getAccessChannel() == false) finish();
		// Clamps the channel into 0..chData.length-1. For example, with 64 entries, 70 becomes 63
		// and -1 becomes 0.
		if (this.activeChannel<0) this.activeChannel=0;
		if (this.activeChannel>=this.engine.chData.length) this.activeChannel=this.engine.chData.length-1;
		
		// An unsynced channel sends a CHANNELSYNC request behind a Syncing dialog. If offline with
		// autoConnect set, it shows Connecting and starts a connect. The receiver closes the
		// dialog on CH_NONE value 1, Permissions, Disconnected or Fail.
		if (this.engine.chData[this.activeChannel].isSynced==false) {
			if (this.engine.isConnected()) {
				showDialog("Syncing...");
				this.engine.sendReq("CHANNELSYNC",0,this.activeChannel,0);
			} else if (this.engine.autoConnect) {
				showDialog("Connecting...");
				this.engine.doConnect();
			}
		}
		// Neighbouring channels are requested without a dialog, and only when connected. The next
		// channel is requested only while activeChannel+1 is below getChOffsetStereo()+3; with an
		// offset of 32, that covers activeChannel up to 33.
		if (this.activeChannel+1<this.engine.sysStatus.getChOffsetStereo()+3) {
			if (this.engine.chData[this.activeChannel+1].isSynced==false) {
				if (this.engine.isConnected()) {
					this.engine.sendReq("CHANNELSYNC",0,this.activeChannel+1,0);
				}
			}
		}
		if (this.activeChannel>0) {
			if (this.engine.chData[this.activeChannel-1].isSynced==false) {
				if (this.engine.isConnected()) {
					this.engine.sendReq("CHANNELSYNC",0,this.activeChannel-1,0);
				}
			}
		}
		// With faders shown, the PEQ panel's ALIGN_PARENT_RIGHT rule is cleared (anchor 0) and the
		// left panel appears. When hidden, the rule is set with a nonzero anchor and the left
		// panel is removed.
		if (showFaders) {
			this.faderQ.setVisibility(View.VISIBLE);
			this.faderF.setVisibility(View.VISIBLE);
			this.faderG.setVisibility(View.VISIBLE);
			this.findViewById(R.id.faderChan).setVisibility(View.VISIBLE);
			this.findViewById(R.id.btnChanOn).setVisibility(View.VISIBLE);
			this.findViewById(R.id.barChan).setVisibility(View.VISIBLE);
			LayoutParams lp = (LayoutParams) this.findViewById(R.id.panelPEQ).getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			this.findViewById(R.id.panelPEQ).setLayoutParams(lp);
			this.findViewById(R.id.panelPEQL).setVisibility(View.VISIBLE);
			((Button) this.findViewById(R.id.btnZoom)).setText("+");
			// Only users with main-mix access get the channel fader and on switch. Otherwise the
			// meter bar is aligned to the parent's right edge instead.
			if (engine.activeUser.getAccessMainMix()) {
				this.btnChanOn.setVisibility(View.VISIBLE);
				this.faderChan.setVisibility(View.VISIBLE);				
				LayoutParams lp1 = (LayoutParams) this.findViewById(R.id.barChan).getLayoutParams();
				lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
				this.findViewById(R.id.barChan).setLayoutParams(lp1);
			} else {
				this.btnChanOn.setVisibility(View.GONE);
				this.faderChan.setVisibility(View.GONE);
				LayoutParams lp1 = (LayoutParams) this.findViewById(R.id.barChan).getLayoutParams();
				lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
				this.findViewById(R.id.barChan).setLayoutParams(lp1);
			}
		} else {
			this.faderQ.setVisibility(View.GONE);
			this.faderF.setVisibility(View.GONE);
			this.faderG.setVisibility(View.GONE);
			this.findViewById(R.id.faderChan).setVisibility(View.GONE);
			this.findViewById(R.id.btnChanOn).setVisibility(View.GONE);
			this.findViewById(R.id.barChan).setVisibility(View.GONE);
			LayoutParams lp = (LayoutParams) this.findViewById(R.id.panelPEQ).getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
			this.findViewById(R.id.panelPEQ).setLayoutParams(lp);
			this.findViewById(R.id.panelPEQL).setVisibility(View.GONE);
			((Button) this.findViewById(R.id.btnZoom)).setText("-");
			
		}
		
		// Gains are stored in tenths and shown with a sign, so 35 shows +3.5 and -120 shows -12.0.
		// Type 0 shows Q through getQ, type 1 shows SHELF, and type 2 shows the filter name with
		// its on flag as ON or OFF.
		if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel) == 0) {
			this.tvPEQ1G.setText(String.format("%+.1f", (float)this.engine.getParam(ChParam.CH_EQ1G, this.activeChannel)/10));
			this.tvPEQ1Q.setText(KnobControlv2.getQ(this.engine.getParam(ChParam.CH_EQ1Q, this.activeChannel)));
		} else if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel) == 1) {
			this.tvPEQ1G.setText(String.format("%+.1f", (float)this.engine.getParam(ChParam.CH_EQ1G, this.activeChannel)/10));
			this.tvPEQ1Q.setText("SHELF");
		} else if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel) == 2) {
			this.tvPEQ1G.setText((this.engine.getParam(ChParam.CH_EQ1HPFON, this.activeChannel)==1)?"ON":"OFF");
			this.tvPEQ1Q.setText("HPF");
		}
		// Frequency values are indexes into KnobControlv2.freqMap, so they have to lie within its
		// bounds.
		this.tvPEQ1F.setText(KnobControlv2.freqMap[this.engine.getParam(ChParam.CH_EQ1F, this.activeChannel)]);
		
		// Bands 2 and 3 have no type parameter and always show Q, frequency and gain.
		this.tvPEQ2Q.setText(KnobControlv2.getQ(this.engine.getParam(ChParam.CH_EQ2Q, this.activeChannel)));
		this.tvPEQ2F.setText(KnobControlv2.freqMap[this.engine.getParam(ChParam.CH_EQ2F, this.activeChannel)]);
		this.tvPEQ2G.setText(String.format("%+.1f", (float)this.engine.getParam(ChParam.CH_EQ2G, this.activeChannel)/10));
		
		this.tvPEQ3Q.setText(KnobControlv2.getQ(this.engine.getParam(ChParam.CH_EQ3Q, this.activeChannel)));
		this.tvPEQ3F.setText(KnobControlv2.freqMap[this.engine.getParam(ChParam.CH_EQ3F, this.activeChannel)]);
		this.tvPEQ3G.setText(String.format("%+.1f", (float)this.engine.getParam(ChParam.CH_EQ3G, this.activeChannel)/10));

		if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel) == 0) {
			this.tvPEQ4G.setText(String.format("%+.1f", (float)this.engine.getParam(ChParam.CH_EQ4G, this.activeChannel)/10));
			this.tvPEQ4Q.setText(KnobControlv2.getQ(this.engine.getParam(ChParam.CH_EQ4Q, this.activeChannel)));
		} else if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel) == 1) {
			this.tvPEQ4G.setText(String.format("%+.1f", (float)this.engine.getParam(ChParam.CH_EQ4G, this.activeChannel)/10));
			this.tvPEQ4Q.setText("SHELF");
		} else if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel) == 2) {
			this.tvPEQ4G.setText((this.engine.getParam(ChParam.CH_EQ4LPFON, this.activeChannel)==1)?"ON":"OFF");
			this.tvPEQ4Q.setText("LPF");
		}
		this.tvPEQ4F.setText(KnobControlv2.freqMap[this.engine.getParam(ChParam.CH_EQ4F, this.activeChannel)]);
		
		// The faders are shared, so each case reloads range and display type for the selected
		// control before setting values. The selected band's labels turn green and the rest get
		// the fixed colour for unselected labels.
		switch (this.activePEQ) {
		case 0:
		    this.faderF.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ1F), this.engine.paramMax.get(ChParam.CH_EQ1F), this.engine.paramStep.get(ChParam.CH_EQ1F));
			// With band 1 as HPF (type 2), the gain fader becomes a 0..1 on/off switch holding
			// CH_EQ1HPFON. Its ratio is 1, and setFineMode forces that again.
			if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel)==2) {
		        this.faderG.setFaderMinMax(0, 1, 1f);
		        this.faderG.setValue(this.engine.getParam(ChParam.CH_EQ1HPFON, this.activeChannel));
		        this.faderG.setFaderRatio(1f);
		        this.faderG.setFaderType(FaderControl.faderTypes.OnOff);
			} else {
		        this.faderG.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ1G), this.engine.paramMax.get(ChParam.CH_EQ1G), this.engine.paramStep.get(ChParam.CH_EQ1G));
		        this.faderG.setFaderType(FaderControl.faderTypes.Div10);
				this.faderG.setValue(this.engine.getParam(ChParam.CH_EQ1G, this.activeChannel));
			}
			this.faderQ.setValue(this.engine.getParam(ChParam.CH_EQ1Q, this.activeChannel));
			this.faderF.setValue(this.engine.getParam(ChParam.CH_EQ1F, this.activeChannel));
			// The Q fader is visible only for a peak (type 0). Shelf and filter types hide it as
			// INVISIBLE, so its space stays reserved.
			if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel)==0) {
				if (showFaders) this.faderQ.setVisibility(View.VISIBLE);
			} else {
				if (showFaders) this.faderQ.setVisibility(View.INVISIBLE);
			}
			if (showFaders) this.faderF.setVisibility(View.VISIBLE);
			if (showFaders) this.faderG.setVisibility(View.VISIBLE);
			// Picking a band turns off any lit knob. focusKnob keeps pointing to that knob, but it
			// is no longer highlighted.
			if (this.focusKnob!=null) this.focusKnob.setHilighted(false);
			this.tvPEQ1Q.setTextColor(Color.GREEN);
			this.tvPEQ1F.setTextColor(Color.GREEN);
			this.tvPEQ1G.setTextColor(Color.GREEN);
			this.tvPEQ2Q.setTextColor(-2712020);
			this.tvPEQ2F.setTextColor(-2712020);
			this.tvPEQ2G.setTextColor(-2712020);
			this.tvPEQ3Q.setTextColor(-2712020);
			this.tvPEQ3F.setTextColor(-2712020);
			this.tvPEQ3G.setTextColor(-2712020);
			this.tvPEQ4Q.setTextColor(-2712020);
			this.tvPEQ4F.setTextColor(-2712020);
			this.tvPEQ4G.setTextColor(-2712020);
			break;
		// Bands 2 and 3 have no type, so the gain fader is always Div10 with that band's own gain
		// range.
		case 1:
		    this.faderF.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ2F), this.engine.paramMax.get(ChParam.CH_EQ2F), this.engine.paramStep.get(ChParam.CH_EQ2F));
		    this.faderG.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ2G), this.engine.paramMax.get(ChParam.CH_EQ2G), this.engine.paramStep.get(ChParam.CH_EQ2G));
		    this.faderG.setFaderType(FaderControl.faderTypes.Div10);
			this.faderQ.setValue(this.engine.getParam(ChParam.CH_EQ2Q, this.activeChannel));
			this.faderF.setValue(this.engine.getParam(ChParam.CH_EQ2F, this.activeChannel));
			this.faderG.setValue(this.engine.getParam(ChParam.CH_EQ2G, this.activeChannel));
			if (showFaders) this.faderQ.setVisibility(View.VISIBLE);
			if (showFaders) this.faderF.setVisibility(View.VISIBLE);
			if (showFaders) this.faderG.setVisibility(View.VISIBLE);
			if (this.focusKnob!=null) this.focusKnob.setHilighted(false);
			this.tvPEQ1Q.setTextColor(-2712020);
			this.tvPEQ1F.setTextColor(-2712020);
			this.tvPEQ1G.setTextColor(-2712020);
			this.tvPEQ2Q.setTextColor(Color.GREEN);
			this.tvPEQ2F.setTextColor(Color.GREEN);
			this.tvPEQ2G.setTextColor(Color.GREEN);
			this.tvPEQ3Q.setTextColor(-2712020);
			this.tvPEQ3F.setTextColor(-2712020);
			this.tvPEQ3G.setTextColor(-2712020);
			this.tvPEQ4Q.setTextColor(-2712020);
			this.tvPEQ4F.setTextColor(-2712020);
			this.tvPEQ4G.setTextColor(-2712020);
			break;
		case 2:
		    this.faderF.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ3F), this.engine.paramMax.get(ChParam.CH_EQ3F), this.engine.paramStep.get(ChParam.CH_EQ3F));
		    this.faderG.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ3G), this.engine.paramMax.get(ChParam.CH_EQ3G), this.engine.paramStep.get(ChParam.CH_EQ3G));
		    this.faderG.setFaderType(FaderControl.faderTypes.Div10);
			this.faderQ.setValue(this.engine.getParam(ChParam.CH_EQ3Q, this.activeChannel));
			this.faderF.setValue(this.engine.getParam(ChParam.CH_EQ3F, this.activeChannel));
			this.faderG.setValue(this.engine.getParam(ChParam.CH_EQ3G, this.activeChannel));
			if (showFaders) this.faderQ.setVisibility(View.VISIBLE);
			if (showFaders) this.faderF.setVisibility(View.VISIBLE);
			if (showFaders) this.faderG.setVisibility(View.VISIBLE);
			if (this.focusKnob!=null) this.focusKnob.setHilighted(false);
			this.tvPEQ1Q.setTextColor(-2712020);
			this.tvPEQ1F.setTextColor(-2712020);
			this.tvPEQ1G.setTextColor(-2712020);
			this.tvPEQ2Q.setTextColor(-2712020);
			this.tvPEQ2F.setTextColor(-2712020);
			this.tvPEQ2G.setTextColor(-2712020);
			this.tvPEQ3Q.setTextColor(Color.GREEN);
			this.tvPEQ3F.setTextColor(Color.GREEN);
			this.tvPEQ3G.setTextColor(Color.GREEN);
			this.tvPEQ4Q.setTextColor(-2712020);
			this.tvPEQ4F.setTextColor(-2712020);
			this.tvPEQ4G.setTextColor(-2712020);
			break;
		// Band 4 mirrors band 1, with CH_EQ4LPFON as the on/off value for type 2.
		case 3:
		    this.faderF.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ4F), this.engine.paramMax.get(ChParam.CH_EQ4F), this.engine.paramStep.get(ChParam.CH_EQ4F));
			if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel)==2) {
		        this.faderG.setFaderMinMax(0, 1, 1f);
		        this.faderG.setValue(this.engine.getParam(ChParam.CH_EQ4LPFON, this.activeChannel));
		        this.faderG.setFaderRatio(1f);
		        this.faderG.setFaderType(FaderControl.faderTypes.OnOff);
			} else {
			    this.faderG.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQ4G), this.engine.paramMax.get(ChParam.CH_EQ4G), this.engine.paramStep.get(ChParam.CH_EQ4G));
			    this.faderG.setFaderType(FaderControl.faderTypes.Div10);
				this.faderG.setValue(this.engine.getParam(ChParam.CH_EQ4G, this.activeChannel));
			}
			this.faderQ.setValue(this.engine.getParam(ChParam.CH_EQ4Q, this.activeChannel));
			this.faderF.setValue(this.engine.getParam(ChParam.CH_EQ4F, this.activeChannel));
			if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel)==0) {
				if (showFaders) this.faderQ.setVisibility(View.VISIBLE);
			} else {
				if (showFaders) this.faderQ.setVisibility(View.INVISIBLE);
			}
			if (showFaders) this.faderF.setVisibility(View.VISIBLE);
			if (showFaders) this.faderG.setVisibility(View.VISIBLE);
			if (this.focusKnob!=null) this.focusKnob.setHilighted(false);
			this.tvPEQ1Q.setTextColor(-2712020);
			this.tvPEQ1F.setTextColor(-2712020);
			this.tvPEQ1G.setTextColor(-2712020);
			this.tvPEQ2Q.setTextColor(-2712020);
			this.tvPEQ2F.setTextColor(-2712020);
			this.tvPEQ2G.setTextColor(-2712020);
			this.tvPEQ3Q.setTextColor(-2712020);
			this.tvPEQ3F.setTextColor(-2712020);
			this.tvPEQ3G.setTextColor(-2712020);
			this.tvPEQ4Q.setTextColor(Color.GREEN);
			this.tvPEQ4F.setTextColor(Color.GREEN);
			this.tvPEQ4G.setTextColor(Color.GREEN);
			break;
		// With the HPF knob selected, only the frequency fader stays visible and drives
		// CH_EQHPFFREQ. The hidden Q and gain faders keep whatever they held before.
		case 4:
		    this.faderF.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQHPFFREQ), this.engine.paramMax.get(ChParam.CH_EQHPFFREQ), this.engine.paramStep.get(ChParam.CH_EQHPFFREQ));
		    this.faderF.setValue(this.engine.getParam(ChParam.CH_EQHPFFREQ, this.activeChannel));
			if (showFaders) this.faderQ.setVisibility(View.INVISIBLE);
			if (showFaders) this.faderF.setVisibility(View.VISIBLE);
			if (showFaders) this.faderG.setVisibility(View.INVISIBLE);
			if (this.focusKnob!=null) this.focusKnob.setHilighted(false);
			this.focusKnob = this.knobPEQHPF;
			this.knobPEQHPF.setHilighted(true);
			this.tvPEQ1Q.setTextColor(-2712020);
			this.tvPEQ1F.setTextColor(-2712020);
			this.tvPEQ1G.setTextColor(-2712020);
			this.tvPEQ2Q.setTextColor(-2712020);
			this.tvPEQ2F.setTextColor(-2712020);
			this.tvPEQ2G.setTextColor(-2712020);
			this.tvPEQ3Q.setTextColor(-2712020);
			this.tvPEQ3F.setTextColor(-2712020);
			this.tvPEQ3G.setTextColor(-2712020);
			this.tvPEQ4Q.setTextColor(-2712020);
			this.tvPEQ4F.setTextColor(-2712020);
			this.tvPEQ4G.setTextColor(-2712020);
			break;
		// With the attenuator knob selected, the gain fader takes the CH_EQATT range and value,
		// and faderF keeps the range loaded for the previous selection.
		case 5:
		    this.faderG.setFaderMinMax(this.engine.paramMin.get(ChParam.CH_EQATT), this.engine.paramMax.get(ChParam.CH_EQATT), this.engine.paramStep.get(ChParam.CH_EQATT));
		    this.faderG.setFaderType(FaderControl.faderTypes.Div10);
		    this.faderG.setValue(this.engine.getParam(ChParam.CH_EQATT, this.activeChannel));
			if (showFaders) this.faderQ.setVisibility(View.INVISIBLE);
			if (showFaders) this.faderF.setVisibility(View.INVISIBLE);
			if (showFaders) this.faderG.setVisibility(View.VISIBLE);
			if (this.focusKnob!=null) this.focusKnob.setHilighted(false);
			this.focusKnob = this.knobPEQAtt;
			this.knobPEQAtt.setHilighted(true);
			this.tvPEQ1Q.setTextColor(-2712020);
			this.tvPEQ1F.setTextColor(-2712020);
			this.tvPEQ1G.setTextColor(-2712020);
			this.tvPEQ2Q.setTextColor(-2712020);
			this.tvPEQ2F.setTextColor(-2712020);
			this.tvPEQ2G.setTextColor(-2712020);
			this.tvPEQ3Q.setTextColor(-2712020);
			this.tvPEQ3F.setTextColor(-2712020);
			this.tvPEQ3G.setTextColor(-2712020);
			this.tvPEQ4Q.setTextColor(-2712020);
			this.tvPEQ4F.setTextColor(-2712020);
			this.tvPEQ4G.setTextColor(-2712020);
			break;
		}
		// The knobs always show current values, whatever is selected.
		this.knobPEQHPF.setValue(this.engine.getParam(ChParam.CH_EQHPFFREQ, this.activeChannel));
		this.knobPEQAtt.setValue(this.engine.getParam(ChParam.CH_EQATT, this.activeChannel));
		this.lblChName.setText(String.format("%s", this.engine.getParamStr(ChParam.CH_NAME, this.activeChannel)));
		this.lblChNum.setText(String.format("%s", this.engine.getParamStr(ChParam.CH_HARDNAME, this.activeChannel)));
		// Runs on every repaint, so the ratio of an on/off gain fader is forced back to 1 after a
		// type change. It also writes the FineMode preference each time.
		this.setFineMode(this.fineMode);
		// Keeps the graph's selected band in step with one chosen from labels or knobs.
		this.viewPEQ.nearEQ=this.activePEQ;
		
		// The HPF knob, button and graph handle appear only for Input and STIN channels, and never
		// on the O1V96V2 console type.
		if ((this.engine.getConsole()!=Global.ConsoleTypes.O1V96V2) && ((this.engine.getType(this.activeChannel)==channelType.Input) || (this.engine.getType(this.activeChannel)==channelType.STIN))) {
    		this.viewPEQ.showHPF=true;
			this.knobPEQHPF.setVisibility(View.VISIBLE);
		    this.btnPEQHPF.setVisibility(View.VISIBLE);
    	} else {
    		this.viewPEQ.showHPF=false;
			this.knobPEQHPF.setVisibility(View.INVISIBLE);
		    this.btnPEQHPF.setVisibility(View.INVISIBLE);
    	}
		// The graph gets the HPF values and the band 1 and 4 types and filter flags first, then
		// each band's Q, frequency and gain slot.
		this.viewPEQ.peqHPFFreq=this.engine.getParam(ChParam.CH_EQHPFFREQ, this.activeChannel);
		this.viewPEQ.peqHPFOn=this.engine.getParamBool(ChParam.CH_EQHPFON, this.activeChannel);
		this.viewPEQ.peq1HPFOn=this.engine.getParamBool(ChParam.CH_EQ1HPFON, this.activeChannel);
		this.viewPEQ.peq1Type=this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel);
		this.viewPEQ.peq4LPFOn=this.engine.getParamBool(ChParam.CH_EQ4LPFON, this.activeChannel);
		this.viewPEQ.peq4Type=this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel);
		// As on the drag path, band 1's gain slot carries CH_EQ1HPFON when its type is 2, and band
		// 4 uses CH_EQ4LPFON in the same way.
		if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel)==2) {
			this.viewPEQ.setPEQ(0, this.engine.getParam(ChParam.CH_EQ1Q, this.activeChannel), this.engine.getParam(ChParam.CH_EQ1F, this.activeChannel),this.engine.getParam(ChParam.CH_EQ1HPFON, this.activeChannel));
		} else {
			this.viewPEQ.setPEQ(0, this.engine.getParam(ChParam.CH_EQ1Q, this.activeChannel), this.engine.getParam(ChParam.CH_EQ1F, this.activeChannel),this.engine.getParam(ChParam.CH_EQ1G, this.activeChannel));
		}
		this.viewPEQ.setPEQ(1, this.engine.getParam(ChParam.CH_EQ2Q, this.activeChannel), this.engine.getParam(ChParam.CH_EQ2F, this.activeChannel),this.engine.getParam(ChParam.CH_EQ2G, this.activeChannel));
		this.viewPEQ.setPEQ(2, this.engine.getParam(ChParam.CH_EQ3Q, this.activeChannel), this.engine.getParam(ChParam.CH_EQ3F, this.activeChannel),this.engine.getParam(ChParam.CH_EQ3G, this.activeChannel));
		if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel)==2) {
			this.viewPEQ.setPEQ(3, this.engine.getParam(ChParam.CH_EQ4Q, this.activeChannel), this.engine.getParam(ChParam.CH_EQ4F, this.activeChannel),this.engine.getParam(ChParam.CH_EQ4LPFON, this.activeChannel));
		} else {
			this.viewPEQ.setPEQ(3, this.engine.getParam(ChParam.CH_EQ4Q, this.activeChannel), this.engine.getParam(ChParam.CH_EQ4F, this.activeChannel),this.engine.getParam(ChParam.CH_EQ4G, this.activeChannel));			
		}
		if (this.engine.getParamBool(ChParam.CH_EQHPFON, this.activeChannel)) {
			this.btnPEQHPF.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_green));
		} else {
			this.btnPEQHPF.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_gray));
		}
		// The EQ on state drives both the button background and the graph's peqOn flag.
		if (this.engine.getParamBool(ChParam.CH_EQON, this.activeChannel)) {
			this.btnPEQOn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_green));
			this.viewPEQ.peqOn=true;
		} else {
			this.btnPEQOn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_gray));
			this.viewPEQ.peqOn=false;
		}
		// Type labels are 0 Peak, 1 Shelf, and 2 LPF for band 4 or HPF for band 1. Any other value
		// leaves the previous text in place.
		if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel)==0) this.btnPEQ4Type.setText("Peak");
		if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel)==1) this.btnPEQ4Type.setText("Shelf");
		if (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel)==2) this.btnPEQ4Type.setText("LPF");
		if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel)==0) this.btnPEQ1Type.setText("Peak");
		if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel)==1) this.btnPEQ1Type.setText("Shelf");
		if (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel)==2) this.btnPEQ1Type.setText("HPF");
		// A channel that is on still shows as muted (red, M-G, status 0) when any mute group with
		// its master set contains it. Example: muteMaster[2] true with the channel in group 2
		// gives M-G; with no such group it shows orange ON with status 1.
		if (this.engine.getParamBool(ChParam.CH_ON, this.activeChannel)) {
			boolean groupMute=false;
    		for (int group=0;group<this.engine.muteMaster.length;group++) {
    			if ((this.engine.muteMaster[group]==true) && (this.engine.getParamBool(ChParam.CH_MUTEGROUP,this.activeChannel,group))) {
    				groupMute=true;
    			}
			}
			if (groupMute) {
				this.btnChanOn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_red));
				this.btnChanOn.setText("M-G");
				this.faderChan.setChStatus(0);
			} else {
				this.btnChanOn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_orange));
				this.btnChanOn.setText("ON");
				this.faderChan.setChStatus(1);
			}
		} else {
			this.btnChanOn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_dark));
			this.btnChanOn.setText("OFF");
			this.faderChan.setChStatus(0);
		}
		
		// On the O1V96V2 console type, non-input channels use the BusFader display; every other
		// case uses Fader.
		if ((this.engine.getConsole()==Global.ConsoleTypes.O1V96V2) && (this.engine.getType(this.activeChannel) != channelType.Input) && (this.engine.getType(this.activeChannel)!=channelType.STIN)) {
			this.faderChan.setFaderType(FaderControl.faderTypes.BusFader);
		} else {
			this.faderChan.setFaderType(FaderControl.faderTypes.Fader);
		}
		this.faderChan.setValue(this.engine.getParam(ChParam.CH_FADER, this.activeChannel));
		// The meter is reset to zero here and refilled by meter messages in the receiver.
		if (this.barChan!=null) this.barChan.setMeter(0);
	
	}
	
    /**
     * Sets the drag ratio to 0.4 for every fader and knob in fine mode, or 1 otherwise. Both knobs
     * take the TwirlMode preference (default true), and the graph gets the flag too. apply()
     * stores the preference asynchronously.
     */
    private void setFineMode(boolean newMode) {
    	this.fineMode = newMode;
    	this.viewPEQ.fineMode=this.fineMode;
    	if (this.fineMode){
    		if (this.findViewById(R.id.btnChFine)!=null) this.findViewById(R.id.btnChFine).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_green));
    		this.faderQ.setFaderRatio(0.4f);
    		this.faderF.setFaderRatio(0.4f);
    		this.faderG.setFaderRatio(0.4f);
    		this.knobPEQHPF.setKnobRatio(0.4f);
    		this.knobPEQAtt.setKnobRatio(0.4f);
    		this.knobPEQHPF.twirlMode=this.engine.prefs.getBoolean("TwirlMode", true);
    		this.knobPEQAtt.twirlMode=this.engine.prefs.getBoolean("TwirlMode", true);
    		if (this.faderChan!=null) this.faderChan.setFaderRatio(0.4f);
    	} else {
    		if (this.findViewById(R.id.btnChFine)!=null) this.findViewById(R.id.btnChFine).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_gray));
    		this.faderQ.setFaderRatio(1f);
    		this.faderF.setFaderRatio(1f);
    		this.faderG.setFaderRatio(1f);
    		this.knobPEQHPF.setKnobRatio(1f);
    		this.knobPEQAtt.setKnobRatio(1f);
    		this.knobPEQHPF.twirlMode=this.engine.prefs.getBoolean("TwirlMode", true);
    		this.knobPEQAtt.twirlMode=this.engine.prefs.getBoolean("TwirlMode", true);
    		if (this.faderChan!=null) this.faderChan.setFaderRatio(1f);
    	}
		// An on/off gain fader (band 1 HPF or band 4 LPF selected) stays at ratio 1 in either
		// mode.
		if ((this.activePEQ==0) && (this.engine.getParam(ChParam.CH_EQ1TYPE, this.activeChannel)==2)) this.faderG.setFaderRatio(1f);
		if ((this.activePEQ==3) && (this.engine.getParam(ChParam.CH_EQ4TYPE, this.activeChannel)==2)) this.faderG.setFaderRatio(1f);
    	SharedPreferences.Editor editor = this.engine.prefs.edit();
    	editor.putBoolean("FineMode",this.fineMode);
    	editor.apply();

    }
    /**
     * One handler for every button and label, switching on view id. Engine changes go through
     * setParam, while selection changes only update local state and call syncControls.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
		@Override
	    public void onClick(View v) {
	    	Intent newActivity;
        	switch (v.getId()) {
				// The tab buttons open ActivityChannelMain with the same channel and a Tab index
				// (3 for sends, 1 for dynamics, 0 for main), then finish this screen.
				case R.id.btnTabSends:
					newActivity = new Intent(v.getContext(), ActivityChannelMain.class);
					newActivity.putExtra("Tab", 3);
					newActivity.putExtra("Channel",ActivityChannelEQ.this.activeChannel);
					startActivity(newActivity);
					finish();
					break;
				case R.id.btnSideDyn:
					newActivity = new Intent(v.getContext(), ActivityChannelMain.class);
					newActivity.putExtra("Tab", 1);
					newActivity.putExtra("Channel",ActivityChannelEQ.this.activeChannel);
					startActivity(newActivity);
					finish();
					break;
				case R.id.btnSideMain:
					newActivity = new Intent(v.getContext(), ActivityChannelMain.class);
					newActivity.putExtra("Tab", 0);
					newActivity.putExtra("Channel",ActivityChannelEQ.this.activeChannel);
					startActivity(newActivity);
					finish();
					break;
				case R.id.lblChName:
					askChannelName();
					break;
				case R.id.btnChClose:
	    			finish();
					break;
				case R.id.btnChFine:
					// The flip is stored in preferences by setFineMode.
					setFineMode(!fineMode);
	    			break;
				case R.id.btnTools:
					// The Tools popup offers flatten, copy and paste for the whole EQ of this
					// channel.
					PopupMenu popup = new PopupMenu(ActivityChannelEQ.this, v);
					popup.getMenuInflater().inflate(R.menu.peq_tools, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.btnPEQFlat:
									// Flatten asks first, and setEQFlatten runs only from the
									// dialog's Yes button.
									DialogFragment flattenFragment = showAlert.newInstance("FLATTEN");
									flattenFragment.show(getSupportFragmentManager(), "dialog");
									break;
								case R.id.btnPEQCopy:
								    // Copy stores 20 EQ values of this channel in engine.chCopy,
								    // which belongs to the application object, so a later paste
								    // can target another channel. isSynced marks the buffer as
								    // filled.
								    engine.chCopy.paramValue.put(ChParam.CH_EQ1TYPE, engine.getParam(ChParam.CH_EQ1TYPE, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ1HPFON, engine.getParam(ChParam.CH_EQ1HPFON, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ1Q, engine.getParam(ChParam.CH_EQ1Q, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ1F, engine.getParam(ChParam.CH_EQ1F, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ1G, engine.getParam(ChParam.CH_EQ1G, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ2Q, engine.getParam(ChParam.CH_EQ2Q, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ2F, engine.getParam(ChParam.CH_EQ2F, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ2G, engine.getParam(ChParam.CH_EQ2G, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ3Q, engine.getParam(ChParam.CH_EQ3Q, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ3F, engine.getParam(ChParam.CH_EQ3F, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ3G, engine.getParam(ChParam.CH_EQ3G, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ4Q, engine.getParam(ChParam.CH_EQ4Q, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ4F, engine.getParam(ChParam.CH_EQ4F, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ4G, engine.getParam(ChParam.CH_EQ4G, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ4TYPE, engine.getParam(ChParam.CH_EQ4TYPE, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQ4LPFON, engine.getParam(ChParam.CH_EQ4LPFON, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQATT, engine.getParam(ChParam.CH_EQATT, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQHPFFREQ, engine.getParam(ChParam.CH_EQHPFFREQ, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQHPFON, engine.getParam(ChParam.CH_EQHPFON, activeChannel));
								    engine.chCopy.paramValue.put(ChParam.CH_EQON, engine.getParam(ChParam.CH_EQON, activeChannel));
								    engine.chCopy.isSynced=true;			
									Toast.makeText(getApplicationContext(), "EQ Copied", Toast.LENGTH_SHORT).show();
									break;
								case R.id.btnPEQPaste:
								    // If the buffer was never filled, paste only shows a notice.
								    if (!engine.chCopy.isSynced) {
										Toast.makeText(getApplicationContext(), "Nothing to Paste", Toast.LENGTH_SHORT).show();
										break;
								    }
									// On the O1V96V2 console type, the separate HPF values are not
									// pasted and band 1 Q is skipped when the copied type is 2.
									// Elsewhere the HPF is written first, then band 1 with its
									// type before its values.
									if (engine.getConsole()==Global.ConsoleTypes.O1V96V2) {
									    engine.setParam(true, ChParam.CH_EQ1TYPE, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1TYPE));
									    engine.setParam(true, ChParam.CH_EQ1HPFON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1HPFON));
									    if (engine.chCopy.paramValue.get(ChParam.CH_EQ1TYPE)!=2) engine.setParam(true, ChParam.CH_EQ1Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1Q));
									    engine.setParam(true, ChParam.CH_EQ1F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1F));
									    engine.setParam(true, ChParam.CH_EQ1G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1G));
									} else {
									    engine.setParam(true, ChParam.CH_EQHPFFREQ, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQHPFFREQ));
									    engine.setParam(true, ChParam.CH_EQHPFON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQHPFON));
			                            engine.setParam(true, ChParam.CH_EQ1TYPE, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1TYPE));
			                            engine.setParam(true, ChParam.CH_EQ1HPFON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1HPFON));
			                            engine.setParam(true, ChParam.CH_EQ1Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1Q));
			                            engine.setParam(true, ChParam.CH_EQ1F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1F));
			                            engine.setParam(true, ChParam.CH_EQ1G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1G));
									}
									// Bands 2 to 4, the attenuator and EQ on follow in the same
									// order for both console types. Band 4's type and LPF flag
									// come after its Q, frequency and gain.
									engine.setParam(true, ChParam.CH_EQ2Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ2Q));
									engine.setParam(true, ChParam.CH_EQ2F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ2F));
									engine.setParam(true, ChParam.CH_EQ2G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ2G));
									engine.setParam(true, ChParam.CH_EQ3Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ3Q));
									engine.setParam(true, ChParam.CH_EQ3F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ3F));
									engine.setParam(true, ChParam.CH_EQ3G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ3G));
									engine.setParam(true, ChParam.CH_EQ4Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4Q));
									engine.setParam(true, ChParam.CH_EQ4F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4F));
									engine.setParam(true, ChParam.CH_EQ4G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4G));
									engine.setParam(true, ChParam.CH_EQ4TYPE, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4TYPE));
									engine.setParam(true, ChParam.CH_EQ4LPFON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4LPFON));
									engine.setParam(true, ChParam.CH_EQATT, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQATT));
									engine.setParam(true, ChParam.CH_EQON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQON));
									break;
							}
							return true;
						}
					});
					popup.show();
					break;
				case R.id.btnPEQFlat:
					// The same ids as the Tools menu entries, handled here as direct clicks.
					DialogFragment newFragment = showAlert.newInstance("FLATTEN");
                    newFragment.show(getSupportFragmentManager(), "dialog");
					break;
				case R.id.btnPEQCopy:
				    // Stores the same 20 values as the Tools menu copy.
				    engine.chCopy.paramValue.put(ChParam.CH_EQ1TYPE, engine.getParam(ChParam.CH_EQ1TYPE, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ1HPFON, engine.getParam(ChParam.CH_EQ1HPFON, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ1Q, engine.getParam(ChParam.CH_EQ1Q, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ1F, engine.getParam(ChParam.CH_EQ1F, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ1G, engine.getParam(ChParam.CH_EQ1G, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ2Q, engine.getParam(ChParam.CH_EQ2Q, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ2F, engine.getParam(ChParam.CH_EQ2F, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ2G, engine.getParam(ChParam.CH_EQ2G, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ3Q, engine.getParam(ChParam.CH_EQ3Q, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ3F, engine.getParam(ChParam.CH_EQ3F, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ3G, engine.getParam(ChParam.CH_EQ3G, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ4Q, engine.getParam(ChParam.CH_EQ4Q, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ4F, engine.getParam(ChParam.CH_EQ4F, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ4G, engine.getParam(ChParam.CH_EQ4G, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ4TYPE, engine.getParam(ChParam.CH_EQ4TYPE, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQ4LPFON, engine.getParam(ChParam.CH_EQ4LPFON, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQATT, engine.getParam(ChParam.CH_EQATT, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQHPFFREQ, engine.getParam(ChParam.CH_EQHPFFREQ, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQHPFON, engine.getParam(ChParam.CH_EQHPFON, activeChannel));
				    engine.chCopy.paramValue.put(ChParam.CH_EQON, engine.getParam(ChParam.CH_EQON, activeChannel));
				    engine.chCopy.isSynced=true;			
					Toast.makeText(getApplicationContext(), "EQ Copied", Toast.LENGTH_SHORT).show();
				// This paste writes all 20 values in one order whatever the console type, with the
				// HPF values after the attenuator.
				case R.id.btnPEQPaste:
				    if (!engine.chCopy.isSynced) {
						Toast.makeText(getApplicationContext(), "Nothing to Paste", Toast.LENGTH_SHORT).show();
				    } else {
						engine.setParam(true, ChParam.CH_EQ1TYPE, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1TYPE));
						engine.setParam(true, ChParam.CH_EQ1HPFON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1HPFON));
						engine.setParam(true, ChParam.CH_EQ1Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1Q));
						engine.setParam(true, ChParam.CH_EQ1F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1F));
						engine.setParam(true, ChParam.CH_EQ1G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ1G));
						engine.setParam(true, ChParam.CH_EQ2Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ2Q));
						engine.setParam(true, ChParam.CH_EQ2F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ2F));
						engine.setParam(true, ChParam.CH_EQ2G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ2G));
						engine.setParam(true, ChParam.CH_EQ3Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ3Q));
						engine.setParam(true, ChParam.CH_EQ3F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ3F));
						engine.setParam(true, ChParam.CH_EQ3G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ3G));
						engine.setParam(true, ChParam.CH_EQ4Q, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4Q));
						engine.setParam(true, ChParam.CH_EQ4F, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4F));
						engine.setParam(true, ChParam.CH_EQ4G, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4G));
						engine.setParam(true, ChParam.CH_EQ4TYPE, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4TYPE));
						engine.setParam(true, ChParam.CH_EQ4LPFON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQ4LPFON));
						engine.setParam(true, ChParam.CH_EQATT, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQATT));
						engine.setParam(true, ChParam.CH_EQHPFFREQ, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQHPFFREQ));
						engine.setParam(true, ChParam.CH_EQHPFON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQHPFON));
						engine.setParam(true, ChParam.CH_EQON, activeChannel, engine.chCopy.paramValue.get(ChParam.CH_EQON));
				    }
				    break;
				case R.id.btnPEQ1Type:
					// Band 1 type list: the O1V96V2 console type always gets the mix list.
					// Otherwise only channels whose CH_TYPE is Input get EQ1TYPE, and every other
					// type, STIN included, gets EQ1TYPEMIX.
					if (engine.sysStatus.getConsoleType() == Global.ConsoleTypes.O1V96V2.ordinal()) {
						DialogFragment newFragmentPEQ1Type2 = showAlert.newInstance("EQ1TYPEMIX");
						newFragmentPEQ1Type2.show(getSupportFragmentManager(), "dialog");						
					} else {
						if (engine.getParam(ChParam.CH_TYPE, activeChannel)==channelType.Input.ordinal()) {
							DialogFragment newFragmentPEQ1Type1 = showAlert.newInstance("EQ1TYPE");
							newFragmentPEQ1Type1.show(getSupportFragmentManager(), "dialog");
						} else {
							DialogFragment newFragmentPEQ1Type2 = showAlert.newInstance("EQ1TYPEMIX");
							newFragmentPEQ1Type2.show(getSupportFragmentManager(), "dialog");
						}
					}
					break;
				case R.id.btnPEQ4Type:
					// Band 4's type list is the same for every console and channel type.
					DialogFragment newFragmentPEQ4Type = showAlert.newInstance("EQ4TYPE");
					newFragmentPEQ4Type.show(getSupportFragmentManager(), "dialog");
					break;
				case R.id.tvPEQ1Q:
				case R.id.tvPEQ1F:
				case R.id.tvPEQ1G:
				case R.id.tvPEQ1Name:
					// A tap on any band 1 label selects band 1. A second tap within the system
					// double-tap timeout, while band 1 is already selected, also resets its gain
					// to 0 (+0.0). Example: taps at 1000 and 1200 ms with a 300 ms timeout reset
					// it.
					if ((ActivityChannelEQ.this.activePEQ==0) && (System.currentTimeMillis() - ActivityChannelEQ.this.tapTime <ViewConfiguration.getDoubleTapTimeout()))  {
            			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1G, ActivityChannelEQ.this.activeChannel, 0);
					}
					// tapTime is shared by all bands, but the activePEQ check stops a tap on band
					// 1 right after one on band 2 from counting as a double tap.
					ActivityChannelEQ.this.tapTime = System.currentTimeMillis();
					ActivityChannelEQ.this.activePEQ=0;
					ActivityChannelEQ.this.syncControls();
					break;
				case R.id.tvPEQ2Q:
				case R.id.tvPEQ2F:
				case R.id.tvPEQ2G:
				case R.id.tvPEQ2Name:
					if ((ActivityChannelEQ.this.activePEQ==1) && (System.currentTimeMillis() - ActivityChannelEQ.this.tapTime <ViewConfiguration.getDoubleTapTimeout()))  {
            			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ2G, ActivityChannelEQ.this.activeChannel, 0);
					}
					ActivityChannelEQ.this.tapTime = System.currentTimeMillis();
					ActivityChannelEQ.this.activePEQ=1;
					ActivityChannelEQ.this.syncControls();
					break;
				case R.id.tvPEQ3Q:
				case R.id.tvPEQ3F:
				case R.id.tvPEQ3G:
				case R.id.tvPEQ3Name:
					if ((ActivityChannelEQ.this.activePEQ==2) && (System.currentTimeMillis() - ActivityChannelEQ.this.tapTime <ViewConfiguration.getDoubleTapTimeout()))  {
            			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ3G, ActivityChannelEQ.this.activeChannel, 0);
					}
					ActivityChannelEQ.this.tapTime = System.currentTimeMillis();
					ActivityChannelEQ.this.activePEQ=2;
					ActivityChannelEQ.this.syncControls();
					break;
				case R.id.tvPEQ4Q:
				case R.id.tvPEQ4F:
				case R.id.tvPEQ4G:
				case R.id.tvPEQ4Name:
					if ((ActivityChannelEQ.this.activePEQ==3) && (System.currentTimeMillis() - ActivityChannelEQ.this.tapTime <ViewConfiguration.getDoubleTapTimeout()))  {
            			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4G, ActivityChannelEQ.this.activeChannel, 0);
					}
					ActivityChannelEQ.this.tapTime = System.currentTimeMillis();
					ActivityChannelEQ.this.activePEQ=3;
					ActivityChannelEQ.this.syncControls();
					break;
				case R.id.btnPEQHPF:
					// The toggles send the inverse of the engine's current value and do not
					// repaint here. The receiver's CH_EQHPFON, CH_EQON and CH_ON cases update the
					// screen when those messages arrive.
					engine.setParam(true, ChParam.CH_EQHPFON, activeChannel, !engine.getParamBool(ChParam.CH_EQHPFON, activeChannel));
					break;
				case R.id.btnPEQOn:
					engine.setParam(true, ChParam.CH_EQON, activeChannel, !engine.getParamBool(ChParam.CH_EQON, activeChannel));
					break;
				case R.id.btnChanOn:
					engine.setParam(true, ChParam.CH_ON, activeChannel, !engine.getParamBool(ChParam.CH_ON, activeChannel));
					break;
				case R.id.btnChPrev:
					// Walks down past channels that canAccessChannel rejects. From 0, from an
					// out-of-range index, or when no lower channel is allowed, it returns without
					// change. Example: from 5 with 4 and 3 blocked, it lands on 2.
					int newChannel=activeChannel;
					do {
						if ((newChannel<=0) || (newChannel>=engine.chData.length)) return;
						newChannel=newChannel-1;
					} while (!engine.canAccessChannel(newChannel));
					setChannel(newChannel);
					break;
				case R.id.btnChNext:
					// The same walk upward, stopping at the last index of chData.
					newChannel=activeChannel;
					do {
						if ((newChannel<0) || (newChannel>=engine.chData.length-1)) return;
						newChannel=newChannel+1;
					} while (!engine.canAccessChannel(newChannel));
					setChannel(newChannel);
					break;
				case R.id.btnZoom:
				// The zoom button and the EQ side tab both toggle the fader panel.
				case R.id.btnSideEQ:
				    showFaders = !showFaders;
			    	syncControls();
					break;
				case R.id.btnChList:	
					// The channel picker gets the current channel, the source tab and the
					// channel's type as arguments.
					DialogFragment f = DialogPickChannel.newInstance(engine);
					f.setCancelable(true);
					Bundle args = new Bundle();
					args.putInt("activeChannel", activeChannel);
					args.putString("sourceTab", "EQ");
					args.putInt("channelType", engine.getParam(ChParam.CH_TYPE, activeChannel));
					f.setArguments(args);
					f.show(getSupportFragmentManager(), "channeldialog");
					break; 
			}
	    }
     };
	    /**
	     * Long presses open the type pickers for bands 1 and 4 and the channel picker for Prev and
	     * Next. Returning true consumes every long press, so no click follows it.
	     */
	    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v) {
	        	switch (v.getId()) {
					case R.id.tvPEQ1Q:
					case R.id.tvPEQ1F:
					case R.id.tvPEQ1G:
					case R.id.tvPEQ1Name:
						if (engine.sysStatus.getConsoleType() == Global.ConsoleTypes.O1V96V2.ordinal()) {
							DialogFragment newFragmentPEQ1Type2 = showAlert.newInstance("EQ1TYPEMIX");
							newFragmentPEQ1Type2.show(getSupportFragmentManager(), "dialog");						
						} else {
							if (engine.getParam(ChParam.CH_TYPE, activeChannel)==channelType.Input.ordinal()) {
								DialogFragment newFragmentPEQ1Type1 = showAlert.newInstance("EQ1TYPE");
								newFragmentPEQ1Type1.show(getSupportFragmentManager(), "dialog");
							} else {
								DialogFragment newFragmentPEQ1Type2 = showAlert.newInstance("EQ1TYPEMIX");
								newFragmentPEQ1Type2.show(getSupportFragmentManager(), "dialog");
							}
						}
						break;
					case R.id.tvPEQ4Q:
					case R.id.tvPEQ4F:
					case R.id.tvPEQ4G:
					case R.id.tvPEQ4Name:
						DialogFragment newFragmentPEQ4Type = showAlert.newInstance("EQ4TYPE");
						newFragmentPEQ4Type.show(getSupportFragmentManager(), "dialog");
						break;
					case R.id.btnChNext:
					case R.id.btnChPrev:
				    	
			        	DialogFragment f = DialogPickChannel.newInstance(engine);
						f.setCancelable(true);
						Bundle args = new Bundle();
						args.putInt("activeChannel", activeChannel);
						args.putString("sourceTab", "EQ");
						args.putInt("channelType", engine.getParam(ChParam.CH_TYPE, activeChannel));
						f.setArguments(args);
						f.show(getSupportFragmentManager(), "channeldialog");
						break; 
		        }
	        	return true;
	        }
	    };
	    
		/**
		 * Builds a dialog from a key stored in its arguments, so the same dialog can be rebuilt
		 * when the fragment is recreated. Its callbacks cast getActivity() to ActivityChannelEQ,
		 * so it has to be shown from that activity.
		 */
		public static class showAlert extends DialogFragment {
			 public static showAlert newInstance(String which) {
				 showAlert frag = new showAlert();
		        Bundle args = new Bundle();
		        args.putString("which", which);
		        frag.setArguments(args);
		        return frag;
		    }
			@Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
				// Keys compare after toUpperCase, so case does not matter. A key that matches none
				// of them returns null, and the argument has to be present because which is
				// dereferenced.
				String which=getArguments().getString("which");
				if ("FLATTEN".equals(which.toUpperCase())) return new AlertDialog.Builder(getActivity())
		               .setTitle("Reset EQ?")
		               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int whichButton) {
		   	    	    	((ActivityChannelEQ)getActivity()).setEQFlatten();			
		                   }
		               })
		               .setNegativeButton("No", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int whichButton) {
		                   }
		               })
		               .create();
				// The chosen list position goes straight to setEQType as the type value. The array
				// order therefore has to follow the numbering used in syncControls: 0 peak, 1
				// shelf, 2 filter.
				if ("EQ1TYPE".equals(which.toUpperCase())) return new AlertDialog.Builder(getActivity())
		               .setTitle("Select EQ Type")
			        	.setItems(R.array.eq1Type, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int item) {
	                        	((ActivityChannelEQ)getActivity()).setEQType(1,item);			
	                        }
	                    })
		               .create();
				if ("EQ1TYPEMIX".equals(which.toUpperCase())) return new AlertDialog.Builder(getActivity())
			               .setTitle("Select EQ Type")
				        	.setItems(R.array.eq1TypeMix, new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int item) {
		                        	((ActivityChannelEQ)getActivity()).setEQType(1,item);			
		                        }
		                    })
			               .create();
				if ("EQ4TYPE".equals(which.toUpperCase())) return new AlertDialog.Builder(getActivity())
		               .setTitle("Select EQ Type")
			        	.setItems(R.array.eq4Type, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int item) {
	                        	((ActivityChannelEQ)getActivity()).setEQType(4,item);			
	                        }
	                    })
		               .create();
	            // Reached only for a key not listed above.
	            return null; 
				
		    }
		}
		
		/**
		 * Only eq 1 and 4 have a type, and other numbers are ignored. The screen updates when the
		 * CH_EQ1TYPE or CH_EQ4TYPE message reaches the receiver.
		 */
		public void setEQType(int eq,int newType) {
			if (eq==1) this.engine.setParam(true, ChParam.CH_EQ1TYPE, this.activeChannel, newType);
			if (eq==4) this.engine.setParam(true, ChParam.CH_EQ4TYPE, this.activeChannel, newType);
		}
		/**
		 * Sends one flatten command, then zeroes the four gains and the three filter on flags with
		 * false as the first argument, whereas every user edit in this class passes true.
		 */
		public void setEQFlatten() {
			this.engine.setParam(true, ChParam.CH_EQFLATTEN, this.activeChannel, true);
			this.engine.setParam(false, ChParam.CH_EQ1G, this.activeChannel, 0);
			this.engine.setParam(false, ChParam.CH_EQ2G, this.activeChannel, 0);
			this.engine.setParam(false, ChParam.CH_EQ3G, this.activeChannel, 0);
			this.engine.setParam(false, ChParam.CH_EQ4G, this.activeChannel, 0);
			this.engine.setParam(false, ChParam.CH_EQ1HPFON, this.activeChannel, 0);
			this.engine.setParam(false, ChParam.CH_EQ4LPFON, this.activeChannel, 0);
			this.engine.setParam(false, ChParam.CH_EQHPFON, this.activeChannel, 0);
	    }
	    
	    /**
	     * Touching a knob selects it (activePEQ 4 or 5), so the shared faders and highlights
	     * follow. Turning it sends its value straight to the engine.
	     */
	    KnobControlv2.KnobListener knobListener=new KnobControlv2.KnobListener() { 
	    	@Override
	        public void onKnobFocus(KnobControlv2 v) {
	    		switch (v.getId()) {
	    			case R.id.knobPEQHPF:
				    	ActivityChannelEQ.this.activePEQ=4;
				    	ActivityChannelEQ.this.syncControls();
	    				break;
	    			case R.id.knobPEQAtt:
				    	ActivityChannelEQ.this.activePEQ=5;
				    	ActivityChannelEQ.this.syncControls();
	    				break;
	    		}
	        } 
	        @Override 
	        public void onKnobChange(KnobControlv2 v){ 
	    		switch (v.getId()) {
	    			case R.id.knobPEQHPF:
	    				ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQHPFFREQ,ActivityChannelEQ.this.activeChannel,v.getKnobValue());
	    				break;
	    			case R.id.knobPEQAtt:
	    				ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQATT,ActivityChannelEQ.this.activeChannel,v.getKnobValue());
	    				break;
	    		}
	        } 
	    };
	    
	    /**
	     * Vertical faders: focus toggles the highlight. On a change, faderChan writes CH_FADER,
	     * and faderPEQG writes the gain, filter flag or attenuator chosen by activePEQ and the
	     * band type. At activePEQ 4 the gain fader is hidden and writes nothing.
	     */
	    FaderControl.FaderListener faderListener = new FaderControl.FaderListener() { 
	    	@Override
	        public void onFaderFocus(FaderControl v, boolean mode) {
	        	v.setHilighted(mode);
	        } 
	        @SuppressLint("DefaultLocale")
			@Override 
	        public void onFaderChange(FaderControl v){ 
	   	    	switch(v.getId()){
		    		case R.id.faderChan:
		    			// The value is in the 0 to 1023 range set in initControls.
		    			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_FADER, ActivityChannelEQ.this.activeChannel, v.getFaderValue());
		    			break;
		    		case R.id.faderPEQG:
		    			if (ActivityChannelEQ.this.activePEQ == 0) {
		    				// In filter mode (type 2), the gain fader is the 0..1 switch set up in
		    				// syncControls, so its value goes to the on flag.
		    				if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel)==2) {
		    					ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1HPFON,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    				} else {
		    					ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1G,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    				}
		    			}
		    			if (ActivityChannelEQ.this.activePEQ == 1) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ2G,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 2) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ3G,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 3) {
		    				if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel)==2) {
		    					ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4LPFON,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    				} else {
		    					ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4G,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    				}
		    			}
		    			if (ActivityChannelEQ.this.activePEQ == 5) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQATT,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			break; 
	   	    	}
	        } 
	        @Override 
	        public void onFaderDoubleClick(FaderControl v){ 
	        } 
	        @Override
	        public void onFaderScroll(FaderControl v, boolean dir) {
	        } 
	    };
	    
	    /**
	     * Horizontal faders: Q writes for bands 1 to 4 (activePEQ 0 to 3), and frequency writes
	     * for those bands and the HPF (activePEQ 4). At activePEQ 5 neither fader writes anything.
	     */
	    FaderControlH.FaderListenerH faderListenerH = new FaderControlH.FaderListenerH() { 
	    	@Override
	        public void onFaderFocus(FaderControlH v, boolean mode) {
	        	v.setHilighted(mode);
	        } 
	        @Override 
	        public void onFaderChange(FaderControlH v){ 
	   	    	switch(v.getId()){
	        		case R.id.faderPEQQ:
		    			if (ActivityChannelEQ.this.activePEQ == 0) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1Q,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 1) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ2Q,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 2) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ3Q,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 3) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4Q,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
	        			break;
		    		case R.id.faderPEQF:
		    			if (ActivityChannelEQ.this.activePEQ == 0) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ1F,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 1) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ2F,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 2) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ3F,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 3) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQ4F,ActivityChannelEQ.this.activeChannel,v.getFaderValue());
		    			if (ActivityChannelEQ.this.activePEQ == 4) ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_EQHPFFREQ, ActivityChannelEQ.this.activeChannel,v.getFaderValue());
	        			break;
	        	};
	        } 
	    };
	    
	    private BroadcastReceiver receiver = new BroadcastReceiver() {
	    	  @Override
	    	  public void onReceive(Context context, Intent intent) {
	    		// The message type arrives as an ordinal. A missing extra reads as 0, which maps
	    		// to the first constant.
	    		Global.msgType msg = Global.msgType.values()[intent.getIntExtra("msgType",0)];
	    		switch (msg) {
				case ChanParam:
					int ch = intent.getIntExtra("channel",0);
					int value = intent.getIntExtra("value", 0);
					
					// these two params only refresh the level meter of the active channel
					if ((intent.getIntExtra("param",0) == ChParam.CH_METERPRE.ordinal()) || (intent.getIntExtra("param",0) == ChParam.CH_METERPOST.ordinal())){
    		    		// Any channel's meter message repaints the active channel's bar from
    		    		// engine state. Input and STIN channels use CH_METERPRE, and output types
    		    		// use CH_METERPOST.
    		    		switch (channelType.values()[ActivityChannelEQ.this.engine.getParam(ChParam.CH_TYPE, ActivityChannelEQ.this.activeChannel)]) {
    		    			case Input:
    		    			case STIN:
    		    				ActivityChannelEQ.this.barChan.setMeter(ActivityChannelEQ.this.engine.getParam(ChParam.CH_METERPRE,activeChannel));
    		    				break;
    		    			case Mix:
    		    			case Matrix:
    		    			case Stereo:
    		    			case Monitor:
    		    				ActivityChannelEQ.this.barChan.setMeter(ActivityChannelEQ.this.engine.getParam(ChParam.CH_METERPOST,activeChannel));
    		    				break;
    		    		}

					} else if (ch==ActivityChannelEQ.this.activeChannel) {
						switch (ChParam.values()[intent.getIntExtra("param",0)]){
							// A CH_NONE message with value 1 closes the Syncing dialog and
							// repaints the channel.
							case CH_NONE:
								if (value==1) {
									hideDialog();
				    				syncControls();
								}
								break;
							case CH_NAME:
			    		  		lblChName.setText(String.format("%s", ActivityChannelEQ.this.engine.getParamStr(ChParam.CH_NAME,activeChannel)));
			    		  		break;	
							// Uses the same mute-group test as syncControls, so the two need to
							// stay in step.
							case CH_ON: 
							case CH_MUTEGROUP:
								if (ActivityChannelEQ.this.engine.getParamBool(ChParam.CH_ON,activeChannel)) {
									boolean groupMute=false;
				    				for (int group=0;group<ActivityChannelEQ.this.engine.muteMaster.length;group++) {
				    					if ((ActivityChannelEQ.this.engine.muteMaster[group]==true) && (ActivityChannelEQ.this.engine.getParamBool(ChParam.CH_MUTEGROUP,activeChannel,group))) {
				    						groupMute=true;
				    					}
									}
				    				if (groupMute) {
										ActivityChannelEQ.this.btnChanOn.setBackgroundDrawable(ActivityChannelEQ.this.getResources().getDrawable(R.drawable.btn_red));
										ActivityChannelEQ.this.btnChanOn.setText("M-G");
										ActivityChannelEQ.this.faderChan.setChStatus(0);
				    				} else {
										ActivityChannelEQ.this.btnChanOn.setBackgroundDrawable(ActivityChannelEQ.this.getResources().getDrawable(R.drawable.btn_orange));
										ActivityChannelEQ.this.btnChanOn.setText("ON");
										ActivityChannelEQ.this.faderChan.setChStatus(1);				    					
				    				}
				    			} else {
									ActivityChannelEQ.this.btnChanOn.setBackgroundDrawable(ActivityChannelEQ.this.getResources().getDrawable(R.drawable.btn_dark));
									ActivityChannelEQ.this.btnChanOn.setText("OFF");
									ActivityChannelEQ.this.faderChan.setChStatus(0);
								}
				    			break;
							case CH_FADER: 
								// Only the channel fader moves; a full repaint is not needed.
								ActivityChannelEQ.this.faderChan.setValue(value);
								break;	
							case CH_EQON:
				    			syncControls();
				    			break;
							case CH_EQHPFON: 
				    			syncControls();
				    			break;
							// The HPF frequency updates the graph, the knob and, when the HPF is
							// selected, the frequency fader, then redraws the graph without a full
							// repaint.
							case CH_EQHPFFREQ:
								ActivityChannelEQ.this.viewPEQ.peqHPFFreq=value;
				    			ActivityChannelEQ.this.knobPEQHPF.setValue(value);
				    			if (ActivityChannelEQ.this.activePEQ == 4) ActivityChannelEQ.this.faderF.setValue(value);
				    			ActivityChannelEQ.this.viewPEQ.redraw();
				    			break;
							// Type and filter flag changes affect labels, fader modes and
							// visibility, so they get the full syncControls.
							case CH_EQ1TYPE:
							case CH_EQ4TYPE:
							case CH_EQ1HPFON:
							case CH_EQ4LPFON:
								syncControls();
								break;
							// The attenuator knob is updated, and the gain fader too when the
							// attenuator is selected.
							case CH_EQATT:
								ActivityChannelEQ.this.knobPEQAtt.setValue(value);
					    		if (ActivityChannelEQ.this.activePEQ == 5) ActivityChannelEQ.this.faderG.setValue(value);
								break;
							case CH_EQ1Q: 
								// Rebuilds the band on the graph from engine values plus the new
								// one; for type 2 the gain slot is CH_EQ1HPFON. The fader moves
								// only when band 1 is selected.
								ActivityChannelEQ.this.viewPEQ.setPEQ(0, value, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1F, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel) == 2 ? ChParam.CH_EQ1HPFON : ChParam.CH_EQ1G, ActivityChannelEQ.this.activeChannel));
								if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel)==0) {
									ActivityChannelEQ.this.tvPEQ1Q.setText(KnobControlv2.getQ(value));
								} else if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel)==1) {
									ActivityChannelEQ.this.tvPEQ1Q.setText("SHELF");					
								} else {
									ActivityChannelEQ.this.tvPEQ1Q.setText("HPF");					
								}
								if (ActivityChannelEQ.this.activePEQ == 0) ActivityChannelEQ.this.faderQ.setValue(value);
								break;
							case CH_EQ1F: 
								ActivityChannelEQ.this.viewPEQ.setPEQ(0,ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1Q, ActivityChannelEQ.this.activeChannel),value,ActivityChannelEQ.this.engine.getParam(ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel) == 2 ? ChParam.CH_EQ1HPFON : ChParam.CH_EQ1G, ActivityChannelEQ.this.activeChannel));
								ActivityChannelEQ.this.tvPEQ1F.setText(KnobControlv2.freqMap[value]);
					    		if (ActivityChannelEQ.this.activePEQ == 0) ActivityChannelEQ.this.faderF.setValue(value);
								break;
							case CH_EQ1G: 
								// For type 2 only the graph changes, since the label shows ON/OFF
								// from CH_EQ1HPFON instead.
								ActivityChannelEQ.this.viewPEQ.setPEQ(0, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1Q, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1F, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel) == 2 ? ChParam.CH_EQ1HPFON : ChParam.CH_EQ1G, ActivityChannelEQ.this.activeChannel));
								if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel)==0) {
									ActivityChannelEQ.this.tvPEQ1G.setText(String.format("%+.1f", (float)value/10));
									if (ActivityChannelEQ.this.activePEQ == 0) ActivityChannelEQ.this.faderG.setValue(value);
								} else if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ1TYPE, ActivityChannelEQ.this.activeChannel)==1) {
									ActivityChannelEQ.this.tvPEQ1G.setText(String.format("%+.1f", (float)value/10));
									if (ActivityChannelEQ.this.activePEQ == 0) ActivityChannelEQ.this.faderG.setValue(value);					
								}
								break;
							case CH_EQ2Q: 
								// Bands 2 and 3 always update graph and label; the fader moves
								// only when that band is selected.
								ActivityChannelEQ.this.viewPEQ.setPEQ(1, value, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ2F, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ2G, ActivityChannelEQ.this.activeChannel));
								ActivityChannelEQ.this.tvPEQ2Q.setText(KnobControlv2.getQ(value));
								if (ActivityChannelEQ.this.activePEQ == 1) ActivityChannelEQ.this.faderQ.setValue(value);
								break;
							case CH_EQ2F: 
								ActivityChannelEQ.this.viewPEQ.setPEQ(1, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ2Q, ActivityChannelEQ.this.activeChannel), value, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ2G, ActivityChannelEQ.this.activeChannel));
								ActivityChannelEQ.this.tvPEQ2F.setText(KnobControlv2.freqMap[value]);
								if (ActivityChannelEQ.this.activePEQ == 1) ActivityChannelEQ.this.faderF.setValue(value);
								break;
							case CH_EQ2G: 
								ActivityChannelEQ.this.viewPEQ.setPEQ(1, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ2Q, ActivityChannelEQ.this.activeChannel),ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ2F, ActivityChannelEQ.this.activeChannel),value);
								ActivityChannelEQ.this.tvPEQ2G.setText(String.format("%+.1f", (float)value/10));
								if (ActivityChannelEQ.this.activePEQ == 1) ActivityChannelEQ.this.faderG.setValue(value);
								break;
							case CH_EQ3Q: 
								ActivityChannelEQ.this.viewPEQ.setPEQ(2, value, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ3F, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ3G, ActivityChannelEQ.this.activeChannel));
								ActivityChannelEQ.this.tvPEQ3Q.setText(KnobControlv2.getQ(value));
								if (ActivityChannelEQ.this.activePEQ == 2) ActivityChannelEQ.this.faderQ.setValue(value);
								break;
							case CH_EQ3F:
								ActivityChannelEQ.this.viewPEQ.setPEQ(2, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ3Q, ActivityChannelEQ.this.activeChannel), value, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ3G, ActivityChannelEQ.this.activeChannel));
								ActivityChannelEQ.this.tvPEQ3F.setText(KnobControlv2.freqMap[value]);
								if (ActivityChannelEQ.this.activePEQ == 2) ActivityChannelEQ.this.faderF.setValue(value);
								break;
							case CH_EQ3G: 
								ActivityChannelEQ.this.viewPEQ.setPEQ(2, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ3Q, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ3F, ActivityChannelEQ.this.activeChannel), value);
								ActivityChannelEQ.this.tvPEQ3G.setText(String.format("%+.1f", (float)value/10));
								if (ActivityChannelEQ.this.activePEQ == 2) ActivityChannelEQ.this.faderG.setValue(value);
								break;
							case CH_EQ4Q: 
								// Band 4 follows band 1's rules, with CH_EQ4LPFON as the gain slot
								// when its type is 2.
								ActivityChannelEQ.this.viewPEQ.setPEQ(3, value, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4F, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel) == 2 ? ChParam.CH_EQ4LPFON : ChParam.CH_EQ4G, ActivityChannelEQ.this.activeChannel));
								if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel)==0) {
									ActivityChannelEQ.this.tvPEQ4Q.setText(KnobControlv2.getQ(value));
								} else if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel)==1) {
									ActivityChannelEQ.this.tvPEQ4Q.setText("SHELF");					
								} else {
									ActivityChannelEQ.this.tvPEQ4Q.setText("LPF");					
								}
								if (ActivityChannelEQ.this.activePEQ == 3) ActivityChannelEQ.this.faderQ.setValue(value);
								break;
							case CH_EQ4F:
								ActivityChannelEQ.this.viewPEQ.setPEQ(3, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4Q, ActivityChannelEQ.this.activeChannel), value, ActivityChannelEQ.this.engine.getParam(ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel) == 2 ? ChParam.CH_EQ4LPFON : ChParam.CH_EQ4G, ActivityChannelEQ.this.activeChannel));
								ActivityChannelEQ.this.tvPEQ4F.setText(KnobControlv2.freqMap[value]);
								if (ActivityChannelEQ.this.activePEQ == 3) ActivityChannelEQ.this.faderF.setValue(value);
								break;
							case CH_EQ4G: 
								ActivityChannelEQ.this.viewPEQ.setPEQ(3, ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4Q, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4F, ActivityChannelEQ.this.activeChannel), ActivityChannelEQ.this.engine.getParam(ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel) == 2 ? ChParam.CH_EQ4LPFON : ChParam.CH_EQ4G, ActivityChannelEQ.this.activeChannel));
								if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel)==0) {
									ActivityChannelEQ.this.tvPEQ4G.setText(String.format("%+.1f", (float)value/10));
									if (ActivityChannelEQ.this.activePEQ == 3) ActivityChannelEQ.this.faderG.setValue(value);
								} else if (ActivityChannelEQ.this.engine.getParam(ChParam.CH_EQ4TYPE, ActivityChannelEQ.this.activeChannel)==1) {
									ActivityChannelEQ.this.tvPEQ4G.setText(String.format("%+.1f", (float)value/10));
									if (ActivityChannelEQ.this.activePEQ == 3) ActivityChannelEQ.this.faderG.setValue(value);
								}
								break;
    					}
    				}
    		    	break;
				case Broadcast:
					// Broadcast text is shown in a cancelable progress dialog that replaces any
					// open one.
					showDialog(intent.getStringExtra("msgText"));
					break;
				case GenParam: 
                    int genParam = intent.getIntExtra("param",0);
                    int genValue = intent.getIntExtra("value",0);
                    // A mute master change forces a full repaint from the engine's current state.
                    if (genParam==GenParam.GEN_MUTEMASTER.ordinal()) {
			    		// Also refreshes the M-G state of the on button.
			    		syncControls();    		
                    }
                    if (genParam==GenParam.GEN_SELCHANNEL.ordinal()) {
                   		// setChannel ignores the current channel, which keeps this echo from
                   		// looping.
                   		if (ActivityChannelEQ.this.engine.activeUser.getAccessMainMix() && ActivityChannelEQ.this.engine.prefs.getBoolean("FollowCh", false)) ActivityChannelEQ.this.setChannel(genValue);
                    }
					break;
				case Permissions:
			    	// A permission change repaints, and syncControls closes the screen when
			    	// channel access is gone.
			    	hideDialog();
    				syncControls();
					break;
				case Disconnected:
	    			// A lost or failed connection closes the progress dialog and offers a
	    			// reconnect.
	    			hideDialog();
					showReconnect();
					break;
				case Fail:
	    			hideDialog();
					showReconnect();
                    break;
			}
	      }
	    };
	    
		/**
		 * Cancelling the dialog, for example with the back key, cancels the engine's connection
		 * attempt. This applies to Syncing and broadcast texts as well as Connecting.
		 */
		public void showDialog(final String text) {
			hideDialog();
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
						ActivityChannelEQ.this.engine.cancelConnect();
				}
			});
			progressDialog.setMessage(text);
			progressDialog.show();
		}

		/**
		 * Does nothing if no dialog was ever created or the current one is already closed.
		 */
		public void hideDialog() {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		/**
		 * Try Again reconnects behind a Connecting dialog, and Setup opens ActivitySetup. Stop
		 * Trying clears autoConnect, so syncControls stops starting connects.
		 */
		public void showReconnect() {
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setMessage("Lost Connection to Server");
			d.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog("Connecting...");
					engine.doConnect();
				}
			});
			d.setNeutralButton("Setup", new DialogInterface.OnClickListener() {
   				@Override
   				public void onClick(DialogInterface dialog, int which) {
   		            startActivity(new Intent(ActivityChannelEQ.this , ActivitySetup.class));
   				}
   			});
			d.setNegativeButton("Stop Trying", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					engine.autoConnect=false;
				}
			});
			d.show();
		}
		
    /**
     * Rename dialog: the field is capped at 8 characters and the message shows a 1-based channel
     * number. A neutral button offers a name derived from the previous channel.
     */
    public void askChannelName()
    {
    	
        AlertDialog.Builder alert = new AlertDialog.Builder(this);        
    	alert.setMessage(String.format("New Name for Ch %d",ActivityChannelEQ.this.activeChannel + 1));
        final EditText input = new EditText(this);
        InputFilter[] FilterArray = new InputFilter[1];
        // The length filter limits only typing in the field; the suggested name is sent as it is.
        FilterArray[0] = new InputFilter.LengthFilter(8);
        input.setFilters(FilterArray);
        input.setText(ActivityChannelEQ.this.engine.getParamStr(ChParam.CH_NAME,ActivityChannelEQ.this.activeChannel));
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          String value = input.getText().toString();
    	  // The name is sent as typed; the screen shows it when the CH_NAME message reaches the
    	  // receiver.
    	  ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_NAME,ActivityChannelEQ.this.activeChannel,value);
          }
        });
        // Channel 0 has no previous channel and never gets a suggestion.
        if (ActivityChannelEQ.this.activeChannel>0) {
	        final String prevName=this.engine.getParamStr(ChParam.CH_NAME,ActivityChannelEQ.this.activeChannel-1);
	        String tmpName = "";
	        // Trailing digits are incremented and keep their width: Vox09 gives Vox10, Gtr9 gives
	        // Gtr10 and Ch99 gives Ch100.
	        Pattern pattern = Pattern.compile("^(.*?)(\\d+)$");
	        Matcher matcher = pattern.matcher(prevName);
	        if (matcher.find()) {
	        	Integer digits = matcher.group(2).length();
	        	tmpName = matcher.group(1)+String.format("%0"+digits.toString()+"d",Integer.parseInt(matcher.group(2))+1);
	        }
	        // A name ending in L suggests the same name ending in R, so Piano L gives Piano R.
	        // Such a name cannot also end in a digit, so the two rules never both match.
	        pattern = Pattern.compile("^(.*?)L$");
	        matcher = pattern.matcher(prevName);
	        if (matcher.find()) {
	        	tmpName = matcher.group(1)+"R";
	        }
	        // With no suggestion, no neutral button is added.
	        if (tmpName.length()>0) {
	        	final String newName = tmpName;
	        	alert.setNeutralButton(newName, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			ActivityChannelEQ.this.engine.setParam(true, ChParam.CH_NAME, ActivityChannelEQ.this.activeChannel, newName);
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
