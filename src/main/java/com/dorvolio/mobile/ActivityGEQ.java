/*
 * Screen for viewing and editing one rack's graphic EQ, with 31 band faders in a horizontal
 * snapping list and buttons for on, link, fine mode, flatten and rack choice. All values are read
 * and written through the shared Global application object (getParam/setParam), and changes from
 * elsewhere arrive as local "com.dorvolio.mobile.DATA" broadcasts while the screen is resumed.
 * syncControls is the central refresh: it checks rack access, asks for a sync or a connection,
 * maps the rack to its slot, repaints the buttons and label and recounts bands. countBands depends
 * on rackSlot, which only syncControls sets. activeRack survives recreation through the saved
 * state, and fine mode and keep-screen-on come from preferences.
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
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvolio.mobile.faderspeak.FaderSpeak.GEQParam;

import java.util.ArrayList;

public class ActivityGEQ extends FragmentActivity {
	Global engine;
	
	/**
	 * Rack index used for every getParam/setParam call; values above 7 are the B side of slot
	 * activeRack - 8.
	 */
	private int activeRack = 0;
	/**
	 * Index into engine.rackData, derived from activeRack in syncControls; it stays 0 until
	 * syncControls first runs.
	 */
	private int rackSlot = 0;
	private Button btnGEQOn;
	private Button btnGEQFine;
	private Button btnGEQRack;
	private Button btnGEQLink;
	private TextView tvGEQLabel;
	private TextView tvGEQCount;
	private boolean fineMode = false;
    RelativeLayout faderBedGEQ;
    SeekBar scrollGEQ;
    private ProgressDialog progressDialog;
    private SnappyRecyclerView faderBed;
	private ArrayList<Integer> faderMap;
	private RecyclerView.LayoutManager mLayoutManager;
	
	private GEQFaderAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geq);
		if (savedInstanceState != null) {
			// Only the rack choice is restored; fine mode is reloaded from preferences in onStart.
			activeRack = savedInstanceState.getInt("activeRack", 0);
		}
		// initControls also assigns engine, which onStart reads, so it must run here before the
		// first onStart.
		initControls();
	}
			
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("activeRack", activeRack);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	protected void onStart()
	{
		Log.d("APP", "Starting Activity, Restoring Prefs...");
		// Loaded before onResume, whose syncControls passes this value to setFineMode.
		fineMode = engine.prefs.getBoolean("FineMode", false);
		if (engine.prefs.getBoolean("KeepScreenOn", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.d("APP", "Setting KeepScreenOn");
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.d("APP", "Clearing KeepScreenOn");
		}		
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The receiver is registered only between onResume and onPause, so updates arriving while
		// the screen is hidden are dropped. A progress dialog left open is closed, and
		// syncControls then rebuilds the state on return.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.dorvolio.mobile.DATA"));
		hideDialog();
		syncControls();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);		
	}
	
	void initControls()
	{
		engine = (Global)getApplication();
		btnGEQOn = (Button)findViewById(R.id.btnGEQOn);
		btnGEQOn.setOnClickListener(clickListener);
		btnGEQFine = (Button)findViewById(R.id.btnGEQFine);
		btnGEQFine.setOnClickListener(clickListener);
		btnGEQRack = (Button)findViewById(R.id.btnGEQRack);
		btnGEQRack.setOnClickListener(clickListener);
		Button btnGEQFlat = (Button)findViewById(R.id.btnGEQFlat);
		btnGEQFlat.setOnClickListener(clickListener);
		btnGEQFlat.setOnLongClickListener(longClickListener);
		btnGEQLink = (Button)findViewById(R.id.btnGEQLink);
		btnGEQLink.setOnClickListener(clickListener);
		Button btnGEQClose = (Button)findViewById(R.id.btnGEQClose);
		btnGEQClose.setOnClickListener(clickListener);
		tvGEQLabel = (TextView)findViewById(R.id.tvGEQLabel);
		tvGEQCount = (TextView)findViewById(R.id.tvGEQCount);
		
		faderMap = new ArrayList<>(24);
		// One entry per band, holding band indices 0 through 30; the list grows past its initial
		// capacity of 24.
		for (int x=0; x<31; x++) {
			faderMap.add(x);
		}
		
		faderBed = (SnappyRecyclerView)findViewById(R.id.faderSnapView);
		faderBed.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		faderBed.setLayoutManager(mLayoutManager);

		
		mAdapter = new GEQFaderAdapter(engine, faderMap, Global.FaderModes.NA);
		faderBed.setAdapter(mAdapter);
		
		// A stored snap mode of 0 is replaced by 1 below, so the fader bed always gets a non-zero
		// mode; the default is 2.
		faderBed.snapMode = engine.prefs.getInt("SnapMode", 2);
		if (faderBed.snapMode == 0) faderBed.snapMode = 1;
		faderBed.fadersPerScreen = 16;
        
	}
	
	/**
	 * Switches the screen to another rack and repaints everything for it through syncControls.
	 */
	public void setRack(final int newRack)
	{
		activeRack = newRack;
		syncControls();
	}
	
    /**
     * Works out how many more bands may leave flat, publishes that to the engine as
     * GEQ_BANDSAVAIL, and shows it in tvGEQCount. Type 1 racks, and any type other than 1 or 2,
     * keep 31, which hides the counter. For type 2, 12 non-zero bands give 15 - 12 = 3, shown
     * yellow as "3 Bands Avail". Four or more show green, exactly 1 uses the singular text, and 0
     * or less (for example 17 non-zero bands give -2) shows red "NO Bands Avail".
     */
    private void countBands() {
    	int bandCount = 0;
    	int bandsAvail = 31;

		if ( engine.rackData[rackSlot].RackType == 1) {
			bandsAvail = 31;
		} else if ( engine.rackData[rackSlot].RackType == 2) {
			// Type 2 racks allow only 15 bands away from flat
			for (int band=0; band < 31; band++) {
				if (engine.getParam(GEQParam.GEQ_BAND, activeRack, band) != 0) {
					bandCount++;
				}
			}
			bandsAvail = 15 - bandCount;
		}
		// The first argument is true here, as in the other writes from this screen.
		engine.setParam(true, GEQParam.GEQ_BANDSAVAIL, activeRack, 0, bandsAvail);
		
		if (bandsAvail == 31) {
			tvGEQCount.setVisibility(View.INVISIBLE);
		} else	if (bandsAvail > 3) {
			tvGEQCount.setVisibility(View.VISIBLE);
			tvGEQCount.setTextColor(Color.GREEN);
			tvGEQCount.setText(String.format("%d Bands Avail", bandsAvail));
		} else if (bandsAvail > 1) {
			tvGEQCount.setVisibility(View.VISIBLE);
			tvGEQCount.setTextColor(Color.YELLOW);
			tvGEQCount.setText(String.format("%d Bands Avail", bandsAvail));
		} else if (bandsAvail == 1) {
			tvGEQCount.setVisibility(View.VISIBLE);
			tvGEQCount.setTextColor(Color.YELLOW);
			tvGEQCount.setText(String.format("%d Band Avail", bandsAvail));
		} else {
			tvGEQCount.setVisibility(View.VISIBLE);
			tvGEQCount.setTextColor(Color.RED);
			tvGEQCount.setText(String.format("NO Bands Avail"));
		}
    }
    
	/**
	 * Called on resume, on Permissions messages, on a GEQ_NONE message with value 1, and from
	 * setRack. The controls are repainted from the cached values even while a sync request is
	 * still pending.
	 */
	void syncControls()
	{
		// Logs the stored count from before countBands recomputes it at the end of this method.
		Log.d("GEQ", String.format("Bands Avail: %d", engine.getParam(GEQParam.GEQ_BANDSAVAIL, activeRack, 0)));
		
		// Without rack access the screen closes at once and nothing else is refreshed.
		if (!engine.activeUser.getAccessRack()) {
			finish();
			return;
		}
		
		// Rack layout sync is checked before the EQ data. If both are unsynced, two requests go
		// out, and the second showDialog replaces the first dialog.
		if (!engine.rackData[0].isSynced) {
			if (engine.isConnected()) {
				showDialog("Syncing...");
				engine.sendReq("RACKSYNC", 0, 0, 0);
			} else {
				// After "Stop Trying" in showReconnect, autoConnect is false, so an unsynced rack
				// then shows no dialog and no connection attempt.
				if (engine.autoConnect) {
					showDialog("Connecting...");
					engine.doConnect();
				}
			}
		}

		if (!engine.geqData[activeRack].isSynced) {
			if (engine.isConnected()) {
				showDialog("Syncing...");
				engine.sendReq("GEQSYNC", 0, activeRack, 0);
			} else {
				if (engine.autoConnect) {
					showDialog("Connecting...");
					engine.doConnect();
				}
			}
		}

		// The adapter is pointed at the new rack before any repaint, so fader values come from the
		// same rack as the buttons.
		mAdapter.setActiveRack(activeRack);
		// Racks above 7 are the B side of rack slots 0-7
		if (activeRack > 7) {
			rackSlot = activeRack - 8;
		} else {
			rackSlot = activeRack;
		}
		if (engine.getParam(GEQParam.GEQ_ON, activeRack, 0) == 1) {
			btnGEQOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
		} else {
			btnGEQOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
		}

		// Type 1 racks use GEQ_LINK and a plain label. Type 2 racks use GEQ_LINKLR and A/B labels;
		// for example, activeRack 9 gives slot 1 and "Rack 2B". Other types leave the link button
		// and label unchanged.
		if (engine.rackData[rackSlot].RackType == 1) {
			if (engine.getParam(GEQParam.GEQ_LINK, activeRack, 0) == 1) {
				btnGEQLink.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
			} else {
				btnGEQLink.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
			}
			tvGEQLabel.setText(String.format("Rack %d: %s", activeRack + 1, engine.getRackPatchStr(activeRack)));
		} else if (engine.rackData[rackSlot].RackType == 2) {
			if (engine.getParam(GEQParam.GEQ_LINKLR, activeRack, 0) == 1) {
				btnGEQLink.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
			} else {
				btnGEQLink.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
			}
			if (activeRack > 7) {
				tvGEQLabel.setText(String.format("Rack %dB: %s", rackSlot + 1, engine.getRackPatchStr(activeRack)));
			} else {
				tvGEQLabel.setText(String.format("Rack %dA: %s", activeRack + 1, engine.getRackPatchStr(activeRack)));
			}
		}
		countBands();
		// Reapplies the current mode so the fine button and the adapter match after every sync;
		// this also rewrites the preference.
		setFineMode(fineMode);
	}
	
	private void setFineMode(final boolean newMode)
	{
		fineMode = newMode;
		if (newMode) {
			btnGEQFine.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
			mAdapter.setFineMode(newMode);
		} else {
			btnGEQFine.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
			mAdapter.setFineMode(newMode);
		}
		// apply() writes the preference in the background, so the choice persists without blocking
		// the UI thread.
		SharedPreferences.Editor editor = engine.prefs.edit();
		editor.putBoolean("FineMode", fineMode);
		editor.apply();
	}
	
	/**
	 * Sends a zero for each of the 31 bands of the active rack. Nothing is redrawn locally here.
	 */
	public void flattenAll() {
		for (int band = 0; band < 31; band++) {
			engine.setParam(true, GEQParam.GEQ_BAND, activeRack, band, 0);
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			switch(v.getId())
			{
				case R.id.btnGEQClose:
					finish();
					break;	
				case R.id.btnGEQOn:
					// Toggles by reading the cached value: anything other than 1 becomes 1. The
					// button colour changes only when a GEQ_ON message for this rack reaches the
					// receiver.
					engine.setParam(true, GEQParam.GEQ_ON, activeRack, 0, (engine.getParam(GEQParam.GEQ_ON, activeRack, 0) == 1 ? 0 : 1));
					break;
				case R.id.btnGEQFine:
					setFineMode(!fineMode);
					break;
				case R.id.btnGEQLink:
					// The link parameter depends on the rack type of the current slot. Racks of
					// any other type ignore the press.
					if (engine.rackData[rackSlot].RackType == 1) {
						engine.setParam(true, GEQParam.GEQ_LINK, activeRack, 0, (engine.getParam(GEQParam.GEQ_LINK, activeRack, 0) == 1 ? 0 : 1));
					} else	if (engine.rackData[rackSlot].RackType == 2) {
						engine.setParam(true, GEQParam.GEQ_LINKLR, activeRack, 0, (engine.getParam(GEQParam.GEQ_LINKLR, activeRack, 0) == 1 ? 0 : 1));
					}
					break;
				case R.id.btnGEQRack:
					DialogFragment rackPicker = DialogPickRack.newInstance(engine);
					rackPicker.setCancelable(true);
					Bundle args = new Bundle();
					// The picker gets the current rack through its arguments.
					args.putInt("activeRack", activeRack);
					rackPicker.setArguments(args);
					rackPicker.show(getSupportFragmentManager(), "rackdialog");
					break;
				case R.id.btnGEQFlat:
					// activeFader of -1 means no fader is selected, so the press does nothing.
					if (mAdapter.activeFader != -1) {
						engine.setParam(true, GEQParam.GEQ_BAND, activeRack, mAdapter.activeFader, 0);
					}
					break;
			}
		}
	};
	
	/**
	 * Returning true consumes the long press, so the flatten-all prompt does not also trigger the
	 * single-band flatten in clickListener.
	 */
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
	            case R.id.btnGEQFlat:
	            	DialogFragment newFragment = GEQAlert.newInstance(0);
	            	newFragment.show(getSupportFragmentManager(), "dialog");
	    			break;
            }
            return true;
        }
    };

    /**
     * Static nested class so the fragment manager can recreate it without an enclosing activity
     * instance. The positive button casts its host to ActivityGEQ to call flattenAll, so it must
     * only be shown from this activity.
     */
    public static class GEQAlert extends DialogFragment {
        public static GEQAlert newInstance(int title) {
        	GEQAlert alert = new GEQAlert();
            Bundle args = new Bundle();
            args.putInt("title", title);
            alert.setArguments(args);
            return alert;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Flatten All Bands?")
                    .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                		    @Override
                		    public void onClick(DialogInterface dialog, int which) {
                		    	((ActivityGEQ)getActivity()).flattenAll();
                		    }
                		} )
                    .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                		    @Override
                		    public void onClick(DialogInterface dialog, int which) {
                		    }
                		}
                     )
                    .create();
        }
    }

	/**
	 * Any dialog this field already shows is dismissed first, so at most one progress dialog from
	 * it is visible.
	 */
	public void showDialog(String text) {
		hideDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(text);
		progressDialog.show();
	}
	
	/**
	 * Safe to call when no dialog was ever created or it is already closed.
	 */
	public void hideDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Offers retry (with a "Connecting..." dialog), the setup screen, or turning off automatic
	 * reconnects for later syncControls calls.
	 */
	public void showReconnect()
	{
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
				startActivity(new Intent(ActivityGEQ.this, ActivitySetup.class));
			}
		});
		d.setNegativeButton("Stop Trying", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				engine.autoConnect = false;
			}
		});
		d.show();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The message type is sent as an enum ordinal; a missing extra reads as ordinal 0.
			Global.msgType msg = Global.msgType.values()[intent.getIntExtra("msgType", 0)];
			
			switch (msg)
			{
				case Permissions:
					Log.d("GEQ", "Got Permissions");
					hideDialog();
					syncControls();
					break;
				case GEQParam:
					int rack = intent.getIntExtra("rack", 0);
					int faderIndex = intent.getIntExtra("index", 0);
					int value = intent.getIntExtra("value", 0);
					// Updates for other racks are ignored, because the buttons and faders show
					// only activeRack.
					if (rack == activeRack) {
						final GEQParam param = GEQParam.values()[intent.getIntExtra("param", 0)];
						switch(param) {
							// A GEQ_NONE value of 1 is handled like a completed sync: the dialog
							// closes and the whole screen is refreshed.
							case GEQ_NONE:
								if (value == 1) {
									hideDialog();
									syncControls();
								}
								break;
							case GEQ_LINK:
							case GEQ_LINKLR:
								if (value == 1) {
									btnGEQLink.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
								} else {
									btnGEQLink.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
								}
								// The band budget is recounted after a link change as well as
								// after a band change.
								countBands();
								break;
							case GEQ_ON:
								if (value == 1) {
									btnGEQOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
								} else {
									btnGEQOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
								}
								break;
							case GEQ_BAND:
								// Only the changed fader is redrawn, and the counter is then
								// updated to include the new value.
								mAdapter.updateChannel(faderIndex);
								countBands();
								break;
						}
					}
					break;
				// Fail and Disconnected are handled the same way: close any progress dialog and
				// offer reconnect choices.
				case Fail:
					hideDialog();
					showReconnect();
					break;
				case Disconnected:
					hideDialog();
					showReconnect();
					break;
				case Broadcast:
					// The server text is shown in a progress dialog, which stays until the next
					// hideDialog or showDialog.
					showDialog(intent.getStringExtra("msgText"));
					break;
			}
		}
	};

}
