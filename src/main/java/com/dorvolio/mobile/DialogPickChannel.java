/*
 * Shows a grid of buttons, one per mixer channel, from which the user picks a channel for the host
 * activity. newInstance stores the engine in a static field, and onCreate reads the current
 * channel and the calling tab from the fragment arguments. onCreateView builds nine button rows
 * and hands them to updateButtons, which labels them for either the input range or the mix range.
 * A channel click passes the button's tag to the host's setChannel and dismisses, while the mode
 * button relabels the same buttons for the other range.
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

import com.dorvolio.mobile.faderspeak.FaderSpeak;

public class DialogPickChannel extends DialogFragment {
	/** Listens from onCreateView to onDestroyView. */
	private BroadcastReceiver receiver;
	/**
	 * Static, so every instance shares the engine from the latest newInstance call; it must be set
	 * before onCreateView runs.
	 */
	private static Global engine;
	private int activeChannel = 0;
	private int channelType = 0;
	private String sourceTab = "";
	private LayoutInflater inflater;
	/**
	 * 0 shows inputs below the mix offset; 1 shows channels from the mix offset up to the stereo
	 * offset plus three.
	 */
	private int displayMode = 0;
	private View v;
	
	public static DialogPickChannel newInstance(Global engineRef){
		DialogPickChannel d = new DialogPickChannel();
		engine = engineRef;
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// newInstance sets no arguments, so the caller must; without them the zero defaults stay,
		// and a missing sourceTab becomes null, which the constant-first equals calls in the click
		// handler tolerate.
		Bundle extras = getArguments();
		if ( extras != null ) {
			activeChannel = extras.getInt("activeChannel", 0);
			sourceTab = extras.getString("sourceTab");
			channelType = extras.getInt("channelType",0);
		}		
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // Adds one boolean entry only when the superclass saved nothing, so the saved bundle is
	    // never empty.
	    if (outState.isEmpty()) 
	    {
	        outState.putBoolean("bugFix19917", true);
	    }
	}
	
	/**
	 * A null view is ignored; INVISIBLE keeps the button's layout space, unlike GONE.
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
	
	View.OnClickListener channelClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the channel index set by updateButtons; the host activity must match
			// the tab's type, and any other tab value only dismisses.
			if ( "Main".equals(sourceTab) ) {
				((ActivityChannelMain)getActivity()).setChannel(Integer.parseInt(v.getTag().toString()));
			}
			else if ( "EQ".equals(sourceTab) ){
				((ActivityChannelEQ)getActivity()).setChannel(Integer.parseInt(v.getTag().toString()));
			}	
			getDialog().dismiss();
		}
	};
	
	View.OnClickListener menuClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( v.getId() == R.id.btnPickCancel) {
				getDialog().dismiss();
			}
			if ( v.getId() == R.id.btnPickMixes) {
				if ( displayMode == 0 ) displayMode=1; else displayMode=0;
				updateButtons();
			}
		}
	};
	
	private void updateButtons() {
		LinearLayout layoutPickList = (LinearLayout)v.findViewById(R.id.layoutPickList);
		int ch = 0;
		if ( displayMode == 1 ) {
			ch = engine.sysStatus.getChOffsetMix();
			((Button)v.findViewById(R.id.btnPickMixes)).setText("Inputs");
		}
		else {
			ch = 0;
			((Button)v.findViewById(R.id.btnPickMixes)).setText("Mix/Matrix");
		}		
		// ch walks channel indices in grid order and moves at least one per button. Example with
		// mix offset 4 and channel 1 inaccessible: button 0 gets 0, button 1 skips to 2, button 2
		// gets 3, button 3 reaches 4 and is hidden.
		for (int r = 0; r < layoutPickList.getChildCount();r++) {
			LinearLayout row = (LinearLayout)layoutPickList.getChildAt(r);
			for ( int bIdx = 0; bIdx < row.getChildCount(); bIdx++ ) {
				Button b = (Button)row.getChildAt(bIdx);
				if ( displayMode == 0 ) {
					while ( (ch < engine.chData.length) && (ch<engine.sysStatus.getChOffsetMix()) && (engine.canAccessChannel(ch)==false) ) ch++;
					if ( ch < engine.sysStatus.getChOffsetMix() ) {
						b.setTag(ch);
						// Name over the one-based number, so index 0 is labelled 1.
						b.setText(String.format("%s\n%d", engine.getParamStr(FaderSpeak.ChParam.CH_NAME, ch), ch+1));
						if ( ch == activeChannel )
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
						
				}
				else if  ( displayMode == 1 ) {
					while ( (ch < engine.chData.length) && (ch<(engine.sysStatus.getChOffsetStereo()+3)) && (engine.canAccessChannel(ch)==false) ) ch++;
					if ( ch < (engine.sysStatus.getChOffsetStereo()+3) ) {
						b.setTag(ch);
						b.setText(String.format("%s\n%d", engine.getParamStr(FaderSpeak.ChParam.CH_NAME, ch), ch+1));
						if ( ch == activeChannel )
							b.setBackgroundResource(R.drawable.btn_green);
						else
							b.setBackgroundResource(R.drawable.btn_gray);
						if ( engine.getType(ch) == Global.channelType.None)
							b.setVisibility(View.GONE);
						else
							b.setVisibility(View.VISIBLE);

					}
					else
						b.setVisibility(View.GONE);						
				}
				// Moves past the channel just shown so the next button's search starts one higher.
				ch++;
			}
		}
	}

	@Override
    public View onCreateView(LayoutInflater newInflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = newInflater;
		
        // Get a reference to the Root view
		v = inflater.inflate(R.layout.pickchannel, container,false);
		((ScaleLayout)v.findViewById(R.id.scaledFrame)).setFixedScale(engine.scaleFactor);
        
		v.findViewById(R.id.btnPickMixes).setOnClickListener(menuClicker);
		v.findViewById(R.id.btnPickCancel).setOnClickListener(menuClicker);
		// Populate the PickChannel with entries to go to
		LinearLayout layoutPickList = (LinearLayout)v.findViewById(R.id.layoutPickList);
		// The fixed nine rows, times the buttons in each pickrow, cap how many channels one mode
		// can show.
		for (int r = 0; r < 9; r++) {
			LinearLayout l = (LinearLayout)inflater.inflate(R.layout.pickrow,null);
			for ( int bIdx = 0; bIdx < l.getChildCount(); bIdx++ ) {
				Button b = (Button)l.getChildAt(bIdx);
				b.setOnClickListener(channelClicker);
			}
			layoutPickList.addView(l);
		}
		
		// Opens on the range holding the active channel so it appears, highlighted green.
		if ( activeChannel < engine.sysStatus.getChOffsetMix() ) {
			displayMode = 0;
		}
		else {
			displayMode = 1;
		}
		// Must follow the row inflation, since updateButtons reads the rows through v.
		updateButtons();

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// When we get a notice that there's a message to handle
				Global.msgType msg = Global.msgType.values()[intent.getIntExtra("msgType", 0)];  // Grab the message type
				// The type arrives as an enum ordinal, and a missing extra maps to the first
				// constant; only Permissions is handled, and only by logging.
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
		// Unregistered in onDestroyView so the receiver does not outlive the views.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		return v;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
