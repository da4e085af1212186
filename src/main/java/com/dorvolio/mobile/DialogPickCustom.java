/*
 * Lets the user toggle which mixer channels belong to a saved custom list, shown in the same
 * button grid as the channel picker. The list lives in the shared engine's customMap. Each channel
 * click adds or removes a channel, re-sorts the list and saves it to preferences as a
 * comma-separated string. updateButtons fills nine rows for either the input or the mix range and
 * marks list members green, and the mode button flips ranges. Pressing Close broadcasts a
 * Permissions message announcing the changed list, then dismisses.
 */
package com.dorvolio.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolio.mobile.faderspeak.FaderSpeak;

import java.util.Collections;

public class DialogPickCustom extends DialogFragment {
	/** Listens from onCreateView to onDestroyView. */
	private BroadcastReceiver receiver;
	/**
	 * Static and shared by all instances; newInstance must set it before the dialog builds its
	 * views.
	 */
	private static Global engine;
	/**
	 * Not assigned in this class, so it stays 0 and the dialog opens in input mode whenever the
	 * mix offset is above zero.
	 */
	private int activeChannel = 0;
	private int channelType = 0;
	private LayoutInflater inflater;
	private int displayMode = 0;
	private View v;
	
	public static DialogPickCustom newInstance(Global engineRef){
		DialogPickCustom d = new DialogPickCustom();
		engine = engineRef;
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // Adds one boolean only when the superclass saved nothing, so the bundle is never empty.
	    if (outState.isEmpty()) 
	    {
	        outState.putBoolean("bugFix19917", true);
	    }
	}
	
	/**
	 * A null view is ignored; INVISIBLE keeps layout space, unlike GONE.
	 */
	public void setupButton( View b, Boolean isVisible, String label ) {
		if ( b != null) {
			((Button)b).setText(label);
			if ( isVisible ) 
				b.setVisibility(View.VISIBLE);
			else
				b.setVisibility(View.INVISIBLE);
		}
		
	}
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}
	
	/**
	 * View onClick handler that sets/clears a given channel in the Custom List
	 */
	View.OnClickListener channelClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int ch = Integer.parseInt(v.getTag().toString());
			// indexOf boxes ch and searches by value, while remove(idx) below removes by position.
			int idx = engine.customMap.indexOf(ch);
			// Channel is in list, remove it
			if ( idx != -1 ) {
				// Removes every copy, so a duplicated entry cannot leave the channel listed.
				while ( idx != -1 ) {
					engine.customMap.remove(idx);
					idx = engine.customMap.indexOf(ch);
				}
				v.setBackgroundResource(R.drawable.btn_gray);
			} else {
				// Add channel to the list
				engine.customMap.add(ch);
				v.setBackgroundResource(R.drawable.btn_green);
			}
			
			// Sort the list so it's in order
			Collections.sort(engine.customMap);
			// Written with a trailing comma, e.g. [3, 7] becomes "3,7,", and an empty list becomes
			// an empty string.
			StringBuilder customList = new StringBuilder();
			for ( int x = 0; x < engine.customMap.size(); x++ ) {
				customList.append(engine.customMap.get(x)).append(",");
			}
			// commit writes synchronously, rewriting the whole string on every click.
			engine.prefs.edit().putString("CustomLayer",customList.toString()).commit();	
		}
	};
	
	View.OnClickListener menuClicker = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only this button broadcasts; a dialog closed any other way saves the list but
			// notifies no one.
			if ( view.getId() == R.id.btnPickCancel) {
				// Notify listeners that the custom layer changed
				Intent i = new Intent();
				i.setAction("com.dorvolio.mobile.DATA");
				// Sent as the enum ordinal, matching how receivers decode msgType.
				i.putExtra("msgType", Global.msgType.Permissions.ordinal());
				i.putExtra("msgText", "Custom Layer Changed");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

				// Done editing
				getDialog().dismiss();
			}
			// Flip between the mix and channels
			if ( view.getId() == R.id.btnPickMixes) {
				// Flipping the mode relabels the existing buttons rather than inflating new ones.
				if ( displayMode == 0 ) displayMode=1; else displayMode=0;
				updateButtons();
			}
		}
	};
	
	private void updateButtons() {
		LinearLayout layoutPickList = (LinearLayout)v.findViewById(R.id.layoutPickList);
		int ch = 0;
		// Move between mix buttons and channels
		if ( displayMode == 1 ) {  // Displaying Mix buttons
			ch = engine.sysStatus.getChOffsetMix();
			((Button)v.findViewById(R.id.btnPickMixes)).setText("Inputs");
		}
		else {
			ch = 0;
			((Button)v.findViewById(R.id.btnPickMixes)).setText("Master Faders");
		}		
		// No channels are skipped here: ch maps one-to-one onto buttons in grid order. Example
		// with mix offset 32: in mix mode the first button gets index 32, labelled 33.
		for (int r = 0; r < layoutPickList.getChildCount();r++) {
			LinearLayout row = (LinearLayout)layoutPickList.getChildAt(r);
			for ( int bIdx = 0; bIdx < row.getChildCount(); bIdx++ ) {
				Button b = (Button)row.getChildAt(bIdx);
				// Only show channels within the range of the current mode
				if ( (ch < engine.chData.length) && ((displayMode == 0 && ch < engine.sysStatus.getChOffsetMix())
						|| (displayMode == 1 && ch < (engine.sysStatus.getChOffsetStereo()+3) )) )  {
					b.setTag(ch);
					b.setText(String.format("%s\n%d", engine.getParamStr(FaderSpeak.ChParam.CH_NAME, ch), ch+1));
					// Green marks list membership, not the active channel.
					if ( engine.customMap.contains(ch) )
						b.setBackgroundResource(R.drawable.btn_green);
					else
						b.setBackgroundResource(R.drawable.btn_gray);
					// Channels of type None are hidden but still use up an index.
					if ( engine.getType(ch) == Global.channelType.None)
						b.setVisibility(View.GONE);
					else
						b.setVisibility(View.VISIBLE);
				}
				else
					b.setVisibility(View.GONE);
					

				// Each button consumes exactly one index, shown or hidden.
				ch++;
			}
		}
	}

	@Override
	/**
	 * Construct/Update the pick custom dialog
	 */
    public View onCreateView(LayoutInflater newInflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = newInflater;
		
        // Get a reference to the Root view
		v = inflater.inflate(R.layout.pickchannel, container,false);
		((ScaleLayout)v.findViewById(R.id.scaledFrame)).setFixedScale(engine.scaleFactor);
        v.findViewById(R.id.btnPickMixes).setOnClickListener(menuClicker);
		v.findViewById(R.id.btnPickCancel).setOnClickListener(menuClicker);
		((TextView)v.findViewById(R.id.txtPickTitle)).setText("Select Channels for Custom List");
		((Button)v.findViewById(R.id.btnPickCancel)).setText("Close");
		// Populate the PickChannel with entries to go to
		LinearLayout layoutPickList = (LinearLayout)v.findViewById(R.id.layoutPickList);
		// Nine rows, times the buttons in each pickrow, cap how many channels one mode can show.
		for (int r = 0; r < 9; r++) {
			LinearLayout l = (LinearLayout)inflater.inflate(R.layout.pickrow,null);
			for ( int bIdx = 0; bIdx < l.getChildCount(); bIdx++ ) {
				Button b = (Button)l.getChildAt(bIdx);
				b.setOnClickListener(channelClicker);
			}
			layoutPickList.addView(l);
		}
		
		// Start by displaying the channels as opposed to mixes
		if ( activeChannel < engine.sysStatus.getChOffsetMix() ) {
			displayMode = 0;
		}
		else {
			displayMode = 1;
		}
		// Must run after the rows are added, since it reads them through v.
		updateButtons();

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// When we get a notice that there's a message to handle
				Global.msgType msg = Global.msgType.values()[intent.getIntExtra("msgType", 0)];  // Grab the message type
				// The type arrives as an ordinal, and a missing extra maps to the first constant;
				// Permissions is only logged.
				switch ( msg ) {
					case Permissions: {
						Log.d("PickMix","Got Perm Change");
						break;
					}
					default: break;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorvolio.mobile.DATA");
		// Unregistered in onDestroyView, so the receiver lives only as long as the views.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		return v;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
