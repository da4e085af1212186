/*
 * Shows a titleless dialog of buttons that each toggle one GEN_MUTEMASTER value in the shared
 * Global engine. onCreateView collects the MagicButtons of the inflated layout into arrButtons,
 * which updateButtons labels and colours from the engine's current values. Clicks write the
 * flipped value back to the engine, and a local broadcast receiver redraws the buttons on GenParam
 * messages and closes the dialog when the user can reach no mix.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvolio.mobile.Global.FaderModes;
import com.dorvolio.mobile.Global.LayerModes;
import com.dorvolio.mobile.Global.msgType;
import com.dorvolio.mobile.faderspeak.FaderSpeak;

import java.util.ArrayList;

public class DialogPickMuteMaster extends DialogFragment {
	/** Listens from onCreateView to onDestroyView. */
	private BroadcastReceiver receiver;
	private View v;
	private static Global engine;
	private ArrayList<MagicButton> arrButtons;

	public static DialogPickMuteMaster newInstance(Global engineRef) {

		DialogPickMuteMaster d = new DialogPickMuteMaster();
		engine = engineRef;
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState.isEmpty()) {
			// Work around a framework bug: keep the saved state non-empty
			outState.putBoolean("bugFix19917", true);
		}
	}

	/**
	 * Depth-first walk that appends each MagicButton under root in layout order; nested ViewGroups
	 * are searched rather than added.
	 */
	private void gatherChildren(ViewGroup root) {
		View v;
		for (int x = 0; x < root.getChildCount(); x++) {
			v = root.getChildAt(x);
			if (v instanceof ViewGroup) {
				gatherChildren((ViewGroup) v);
			} else if (v instanceof MagicButton) {
				arrButtons.add((MagicButton) v);
			}
		}
	}

	public void setupButton(View b, Boolean isVisible, String label) {
		if (b != null) {
			((Button) b).setText(label);

			if (isVisible) {
				b.setVisibility(View.VISIBLE);
			} else {
				b.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Labels each button with its one-based index, so paramIndex 0 reads Mute over 1, and paints
	 * it red when that mute master is 1, gray otherwise.
	 */
	public void updateButtons() {
		for (MagicButton mb : arrButtons) {
			mb.setText(String.format("Mute\n%d", mb.paramIndex + 1));
			if (engine.getParam(FaderSpeak.GenParam.GEN_MUTEMASTER,
					mb.paramIndex, 0) == 1) {
				mb.setBackgroundResource(R.drawable.btn_red);
			} else {
				mb.setBackgroundResource(R.drawable.btn_gray);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.pickmutemaster, container, false);
		((ScaleLayout) v.findViewById(R.id.scaledFrame))
				.setFixedScale(engine.scaleFactor);

		// The list must exist before gatherChildren fills it and before updateButtons or the
		// receiver reads it.
		arrButtons = new ArrayList<MagicButton>();
		gatherChildren((ViewGroup) v);

		updateButtons();

		OnClickListener menuClicker = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof MagicButton) {
					// Writes the flipped value: 0 becomes 1 and any other value becomes 0. The
					// colour is not changed here; it follows when updateButtons runs.
					engine.setParam(
							true,
							FaderSpeak.GenParam.GEN_MUTEMASTER,
							((MagicButton) v).paramIndex,
							0,
							engine.getParam(
									FaderSpeak.GenParam.GEN_MUTEMASTER,
									((MagicButton) v).paramIndex, 0) == 0 ? 1
									: 0);
				} else {
					// Any clicked view that is not a MagicButton closes the dialog.
					getDialog().dismiss();
				}
			}
		};

		v.findViewById(R.id.btnMMCancel).setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMix01)
				.setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMix02)
				.setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMix03)
				.setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMix04)
				.setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMix05)
				.setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMix06)
				.setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMix07)
				.setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMix08)
				.setOnClickListener(menuClicker);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				msgType msg;
				msg = msgType.values()[intent.getIntExtra("msgType", 0)];
				switch (msg) {
				case Permissions:
					Log.d("PickMix", "Got Perm Change");
					boolean hasSomeAccess = false;
					// Only mix access is checked here; setting x to the count ends the loop at the
					// first accessible mix.
					for (int x = 0; x < engine.activeUser.getAccessMixCount(); x++) {
						if (engine.activeUser.getAccessMix(x)) {
							hasSomeAccess = true;
							x = engine.activeUser.getAccessMixCount();
						}
					}
					if ( !hasSomeAccess ) {
						if ( getActivity() != null ) {
							((ActivityFaders) getActivity()).setFaderMode(
									LayerModes.NA, FaderModes.FOH, 0);
						}
						if ( getDialog() != null ) {
							getDialog().dismiss();
						}
					}
					break;
				case GenParam:
					// A GenParam message redraws every button from the engine, which is how a
					// toggled mute master shows its new state.
					updateButtons();
					break;
				default:
					
					break;
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorvolio.mobile.DATA");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver, filter);

		return v;
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreateView before the view is torn down.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
