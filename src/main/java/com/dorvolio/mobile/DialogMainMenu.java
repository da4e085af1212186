/*
 * Menu dialog driven by a shared Global engine: newInstance stores the engine, and onCreateView
 * inflates and scales the menu, attaches one click listener to the buttons, and fills in the
 * version, console name and connect label. Buttons open the setup, GEQ or output-fader screens,
 * open the custom picker, or toggle the connection, dismissing the dialog first. GEQ and output
 * act, and dismiss, only when the active user has rack access.
 */
package com.dorvolio.mobile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DialogMainMenu extends DialogFragment {
	/**
	 * Static, so every instance reads the engine from the latest newInstance call; it must be set
	 * before onCreateView runs.
	 */
	private static Global engine;

	public static DialogMainMenu newInstance(Global engine, String setPage) {
		DialogMainMenu d = new DialogMainMenu();
		DialogMainMenu.engine = engine;
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_menu, container, false);
		((ScaleLayout)v.findViewById(R.id.scaledFrame)).setFixedScale(engine.scaleFactor);

		View.OnClickListener menuClicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnMMCancel:
					getDialog().dismiss();
					break;
				case R.id.btnMMGEQ:
					if (engine.activeUser.getAccessRack()) {
						getDialog().dismiss();
						startActivity(new Intent(v.getContext(), ActivityGEQ.class));
					}
					break;
				case R.id.btnMMOutput:
					if (engine.activeUser.getAccessRack()) {
						getDialog().dismiss();
						Intent i = new Intent(v.getContext(), ActivityFaders.class);
						// Both extras pass the OutportAtt constants under the FaderMode and
						// LayerMode keys for ActivityFaders to read.
						i.putExtra("FaderMode", Global.FaderModes.OutportAtt);
						i.putExtra("LayerMode", Global.LayerModes.OutportAtt);
						startActivity(i);
					}
					break;
				case R.id.btnMMCustom:
					getDialog().dismiss();
					DialogFragment customPicker = DialogPickCustom.newInstance
							(engine);
					customPicker.show(getFragmentManager(), "channeldialog");
					break;
				case R.id.btnMMSetup:
					getDialog().dismiss();
					startActivity(new Intent(v.getContext(), ActivitySetup.class));
					break;
				case R.id.btnMMConnect:
					getDialog().dismiss();
					// Chooses connect or disconnect from the state at click time, not from the
					// label shown when the menu opened.
					if (engine.isConnected())
						engine.doDisconnect();
					else
						engine.doConnect();
					break;
				default:
					getDialog().dismiss();
				}
			}

		};
		
		v.findViewById(R.id.btnMMCancel).setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMMGEQ).setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMMOutput).setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMMSetup).setOnClickListener(menuClicker);
		v.findViewById(R.id.btnMMCustom).setOnClickListener(menuClicker);

		// A failed package lookup makes the version line read Version: Unknown instead of failing
		// the dialog.
		try {
			PackageInfo pInfo = v
					.getContext()
					.getPackageManager()
					.getPackageInfo(v.getContext().getPackageName(), 0);

			((TextView)v.findViewById(R.id.txtVersion))
					.setText("Version "	+ pInfo.versionName);
		} catch (Exception ex) {
			((TextView)v.findViewById(R.id.txtVersion)).setText("Version: Unknown");
		}
		// INVISIBLE hides the buttons but keeps their space, so the layout does not shift.
		if (engine.activeUser.getAccessRack() && engine.getConsole() != Global.ConsoleTypes.O1V96V2) {
			v.findViewById(R.id.btnMMGEQ).setVisibility(View.VISIBLE);
			v.findViewById(R.id.btnMMOutput).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.btnMMGEQ).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.btnMMOutput).setVisibility(View.INVISIBLE);
		}
		((TextView)v.findViewById(R.id.txtConsole)).setText(Global.ConsoleTypes.values()[engine.sysStatus.getConsoleType()].name());

		Button btnConnect = (Button)v.findViewById(R.id.btnMMConnect);
		// The connect button is wired only if the layout has one, and its label shows the state
		// when the menu was built.
		if (btnConnect != null) {
			btnConnect.setOnClickListener(menuClicker);
	
			if (engine.isConnected()) 
				btnConnect.setText("Disconnect");
			else
				btnConnect.setText("Connect");
		}
		return v;
	}
}
