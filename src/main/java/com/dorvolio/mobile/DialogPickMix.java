/*
 * Shows a titleless dialog of channel buttons for picking the mix or matrix that the hosting
 * ActivityFaders puts on its faders. onCreateView builds the button rows and has updateButtons
 * fill them from the shared Global engine, tagging each button with its channel number. A click
 * reads that tag back, switches the activity's fader mode and closes the dialog. A local broadcast
 * receiver, live until onDestroyView, falls back to FOH mode and closes the dialog when the user
 * can reach no mix or matrix.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolio.mobile.Global.FaderModes;
import com.dorvolio.mobile.Global.LayerModes;
import com.dorvolio.mobile.Global.channelType;
import com.dorvolio.mobile.Global.msgType;
import com.dorvolio.mobile.faderspeak.FaderSpeak;

public class DialogPickMix extends DialogFragment {
	/** Listens from onCreateView to onDestroyView. */
	private BroadcastReceiver receiver;
	private LayoutInflater inflater;
	private View v;
	/**
	 * Static, so every instance uses the engine from the latest newInstance call; onCreateView
	 * reads it at once.
	 */
	private static Global engine;

	public static DialogPickMix newInstance(Global engineRef) {

		DialogPickMix d = new DialogPickMix();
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
	 * A null b is ignored; a hidden button becomes INVISIBLE and keeps its space, unlike the GONE
	 * used in updateButtons.
	 */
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
	 * Gives each button, row by row, the next accessible channel from the mix offset up to, but
	 * not including, the stereo offset. With offsets 16 and 24 and channel 17 inaccessible,
	 * buttons get 16, 18, 19 and so on; buttons left over are set to GONE.
	 */
	private void updateButtons() {
		LinearLayout layoutPickList = (LinearLayout) v
				.findViewById(R.id.layoutPickList);

		int ch = engine.sysStatus.getChOffsetMix();

		for (int r = 0; r < layoutPickList.getChildCount(); r++) {
			LinearLayout row = (LinearLayout) layoutPickList.getChildAt(r);
			for (int bIdx = 0; bIdx < row.getChildCount(); bIdx++) {
				Button b = (Button) row.getChildAt(bIdx);

				// Skip ahead until we find a channel we can access...
				while (ch < engine.chData.length
						&& ch < engine.sysStatus.getChOffsetStereo()
						&& !engine.canAccessChannel(ch)) {
					ch++;
				}

				if (ch < engine.sysStatus.getChOffsetStereo()) {
					// The tag carries the channel number to mixClicker.
					b.setTag(ch);

					// A name equal to the hardware name, ignoring case, is shown once; otherwise
					// both are shown on two lines.
					if (engine.getParamStr(FaderSpeak.ChParam.CH_NAME, ch)
							.equalsIgnoreCase(
									engine.getParamStr(
											FaderSpeak.ChParam.CH_HARDNAME, ch))) {
						b.setText(String.format("%s", engine.getParamStr(
								FaderSpeak.ChParam.CH_NAME, ch)));
					} else {
						b.setText(String.format("%s\n%s", engine.getParamStr(
								FaderSpeak.ChParam.CH_NAME, ch),
								engine.getParamStr(
										FaderSpeak.ChParam.CH_HARDNAME, ch)));
					}

					// Green marks the channel now on the faders: a mix in SOF mode or a matrix in
					// MOF mode whose subChannel is the active one.
					if (engine.getType(ch) == channelType.Mix
							&& ((ActivityFaders) getActivity()).faderMode == FaderModes.SOF
							&& ((ActivityFaders) getActivity()).activeMix == engine.chData[ch].subChannel) {
						b.setBackgroundResource(R.drawable.btn_green);
					} else if (engine.getType(ch) == channelType.Matrix
							&& ((ActivityFaders) getActivity()).faderMode == FaderModes.MOF
							&& ((ActivityFaders) getActivity()).activeMatrix == engine.chData[ch].subChannel) {
						b.setBackgroundResource(R.drawable.btn_green);
					} else {
						b.setBackgroundResource(R.drawable.btn_gray);
					}

					if (engine.getType(ch) == channelType.None) {
						b.setVisibility(View.GONE);
					} else {
						b.setVisibility(View.VISIBLE);
					}
				} else {
					b.setVisibility(View.GONE);
				}
				ch++;
			}
		}
	}

	OnClickListener mixClicker = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recovers the channel number that updateButtons stored as the tag.
			int ch = Integer.parseInt(v.getTag().toString());

			// Any type other than Mix or Matrix changes no mode, but the dialog still closes.
			if (engine.getType(ch) == channelType.Mix) {
				((ActivityFaders) getActivity()).setFaderMode(LayerModes.NA,
						FaderModes.SOF, engine.chData[ch].subChannel);
			} else if (engine.getType(ch) == channelType.Matrix) {
				((ActivityFaders) getActivity()).setFaderMode(LayerModes.NA,
						FaderModes.MOF, engine.chData[ch].subChannel);
			}

			getDialog().dismiss();
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public View onCreateView(LayoutInflater newInflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflater = newInflater;
		v = inflater.inflate(R.layout.pickchannel, container, false);

		((ScaleLayout) v.findViewById(R.id.scaledFrame))
				.setFixedScale(engine.scaleFactor);

		LinearLayout layoutPickList = (LinearLayout) v
				.findViewById(R.id.layoutPickList);
		v.findViewById(R.id.layoutPickTop2).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.txtPickTitle)).setText("Select Mix/Matrix");

		// The rows must be in layoutPickList before updateButtons runs, since it fills only
		// buttons already there.
		for (int r = 0; r < 4; r++) {
			LinearLayout l = (LinearLayout) inflater.inflate(R.layout.pickrow,
					null);

			for (int bIdx = 0; bIdx < l.getChildCount(); bIdx++) {
				Button b = (Button) l.getChildAt(bIdx);
				b.setOnClickListener(mixClicker);
			}
			layoutPickList.addView(l);
		}

		updateButtons();

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				msgType msg;
				msg = msgType.values()[intent.getIntExtra("msgType", 0)];
				switch (msg) {
				case Permissions:
					Log.d("PickMix", "Got Perm Change");
					boolean hasSomeAccess = false;
					// Setting x to the count ends the loop at the first accessible mix; the matrix
					// loop does the same.
					for (int x = 0; x < engine.activeUser.getAccessMixCount(); x++) {
						if (engine.activeUser.getAccessMix(x)) {
							hasSomeAccess = true;
							x = engine.activeUser.getAccessMixCount();
						}
					}
					for (int x = 0; x < engine.activeUser.getAccessMatrixCount(); x++) {
						if (engine.activeUser.getAccessMatrix(x)) {
							hasSomeAccess = true;
							x = engine.activeUser.getAccessMatrixCount();
						}
					}
					if (!hasSomeAccess) {
						// The null checks cover a broadcast that arrives while the fragment has no
						// activity or dialog.
						if (getActivity() != null) {
							((ActivityFaders) getActivity()).setFaderMode(
									LayerModes.NA, FaderModes.FOH, 0);
						}
						if (getDialog() != null) {
							getDialog().dismiss();
						}
					}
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
		// Undoes the registration made in onCreateView, so the receiver stops once the view is
		// gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
