/*
 * Settings screen that copies connection and display preferences from the shared Global
 * application object into form widgets and writes them back when OK is pressed. onCreate fills the
 * fields from engine.prefs and shows the last connection error, if there is one, with a copy
 * button. onStart applies the saved keep-screen-on flag to this window. btnOk_click compares the
 * typed connection fields with the stored ones before saving. Only when one of them differs and
 * the engine is connected does it disconnect and reconnect.
 */
package com.dorvolio.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class ActivitySetup extends Activity {
	private EditText txtServerHost;
	private EditText txtServerPort;
	private EditText txtUserName;
	private EditText txtPassword;
	private ToggleButton togKeepScreenOn;
	private ToggleButton togCueButtons;
	private ToggleButton togUseMeters;
	private ToggleButton togFollowCh;
	private Spinner spinFaderDelay;
	private Spinner spinFaderSnap;
	private ToggleButton togTwirlMode;
	private Spinner spinTwirlMode;
	private Global engine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		
		// The cast requires the running application object to be a Global; every later step reads
		// prefs, lastError or the connection calls through engine.
		engine = (Global) getApplication();
		
		txtServerHost = (EditText) findViewById(R.id.txtServerIP);
		txtServerPort = (EditText) findViewById(R.id.txtServerPort);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		togKeepScreenOn = (ToggleButton) findViewById(R.id.togKeepScreenOn);
		togCueButtons = (ToggleButton) findViewById(R.id.togCueButtons);
		togUseMeters = (ToggleButton) findViewById(R.id.togUseMeters);
		togFollowCh = (ToggleButton) findViewById(R.id.togFollowCh);
		spinFaderDelay = (Spinner) findViewById(R.id.spinFaderDelay);
		spinFaderSnap = (Spinner) findViewById(R.id.spinFaderSnap);
		spinTwirlMode = (Spinner) findViewById(R.id.spinTwirlMode);

		txtServerHost.setText(engine.prefs.getString("ServerHost", ""));
		txtServerPort.setText(engine.prefs.getString("ServerPort", "12301"));
		txtUserName.setText(engine.prefs.getString("UserName", ""));
		txtPassword.setText(engine.prefs.getString("Password", ""));
		togKeepScreenOn.setChecked(engine.prefs.getBoolean("KeepScreenOn", false));
		togCueButtons.setChecked(engine.prefs.getBoolean("CueButtons", true));
		togUseMeters.setChecked(engine.prefs.getBoolean("UseMeters", true));
		togFollowCh.setChecked(engine.prefs.getBoolean("FollowCh", false));
		// TwirlMode true selects spinner position 1 and false selects position 0, matching how
		// btnOk_click stores it.
		if (engine.prefs.getBoolean("TwirlMode", true)) {
			spinTwirlMode.setSelection(1);
		} else {
			spinTwirlMode.setSelection(0);
		}
		spinFaderDelay.setSelection(engine.prefs.getInt("FaderDelay", 1));
		// Stored delays of 0, 150 and 250 select positions 0, 1 and 2, mirroring the switch in
		// btnOk_click.
		if (engine.prefs.getInt("FaderDelay", 150) == 0) {
			spinFaderDelay.setSelection(0);
		} else if (engine.prefs.getInt("FaderDelay", 150) == 150) {
			spinFaderDelay.setSelection(1);
		} else if (engine.prefs.getInt("FaderDelay", 250) == 250) {
			spinFaderDelay.setSelection(2);
		} else if (engine.prefs.getInt("SnapMode", 2) == 1) {
			spinFaderSnap.setSelection(1);
		} else if (engine.prefs.getInt("SnapMode", 2) == 2) {
			spinFaderSnap.setSelection(2);
		}

		// SnapMode is stored as the spinner position itself, so values 0 to 3 select that same
		// position; any other value leaves the earlier selection.
		if (engine.prefs.getInt("SnapMode", 2) == 0) {
			spinFaderSnap.setSelection(0);
		} else if (engine.prefs.getInt("SnapMode", 2) == 1) {
			spinFaderSnap.setSelection(1);
		} else if (engine.prefs.getInt("SnapMode", 2) == 2) {
			spinFaderSnap.setSelection(2);
		} else if (engine.prefs.getInt("SnapMode", 2) == 3) {
			spinFaderSnap.setSelection(3);
		}
		TextView err = (TextView) findViewById(R.id.txtLastError);
		Button errbtn = (Button) findViewById(R.id.btnCopyError);
		// The error text and its copy button appear only when lastError is non-null and non-empty;
		// otherwise GONE removes both from the layout.
		if (engine.lastError != null && engine.lastError.length() > 0) {
			err.setText("Last Connection Error:\n" + engine.lastError);
			err.setVisibility(View.VISIBLE);
			errbtn.setVisibility(View.VISIBLE);
		} else {
			err.setVisibility(View.GONE);
			errbtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		Log.d("APP", "Starting Activity, Restoring Prefs...");
		// The flag comes from saved preferences, so a toggle changed in the form takes effect only
		// after saving, the next time this screen starts.
		if (engine.prefs.getBoolean("KeepScreenOn", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.d("APP", "Setting KeepScreenOn");
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.d("APP", "Clearing KeepScreenOn");
		}
		super.onStart();
	}

	public void btnOk_click(View view) {
		// Records whether any of the four connection fields differs from the stored value; these
		// comparisons must run before the editor overwrites those values.
		boolean connectionChanged = false;
		if (!txtServerHost.getText().toString()
				.equals(engine.prefs.getString("ServerHost", "")))
			connectionChanged = true;
		// An unset port compares as "12301", the default that the form shows and connects to.
		if (!txtServerPort.getText().toString()
				.equals(engine.prefs.getString("ServerPort", "12301")))
			connectionChanged = true;
		if (!txtUserName.getText().toString()
				.equals(engine.prefs.getString("UserName", "")))
			connectionChanged = true;
		if (!txtPassword.getText().toString()
				.equals(engine.prefs.getString("Password", "")))
			connectionChanged = true;
		SharedPreferences.Editor editor = engine.prefs.edit();
		editor.putString("ServerHost", txtServerHost.getText().toString());
		editor.putString("ServerPort", txtServerPort.getText().toString());
		editor.putString("UserName", txtUserName.getText().toString());
		editor.putString("Password", txtPassword.getText().toString());
		editor.putBoolean("KeepScreenOn", togKeepScreenOn.isChecked());
		editor.putBoolean("CueButtons", togCueButtons.isChecked());
		editor.putBoolean("UseMeters", togUseMeters.isChecked());
		editor.putBoolean("FollowCh", togFollowCh.isChecked());
		editor.putBoolean("TwirlMode", spinTwirlMode.getSelectedItemPosition() == 1);
		// Positions 0, 1 and 2 store 0, 150 and 250; any other position writes nothing, so the
		// previous FaderDelay stays.
		switch (spinFaderDelay.getSelectedItemPosition()) {
			case 0:
				editor.putInt("FaderDelay", 0);
				break;
			case 1:
				editor.putInt("FaderDelay", 150);
				break;
			case 2:
				editor.putInt("FaderDelay", 250);
				break;
		}
		editor.putInt("SnapMode", spinFaderSnap.getSelectedItemPosition());
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();

		// A reconnect happens only for a live connection whose settings changed; when
		// disconnected, the new values are only saved.
		if ((engine.isConnected()) && (connectionChanged)) {
			engine.doDisconnect();
			engine.doConnect();
		}
		finish();
	}

	public void btnCancel_click(View view) {
		finish();
	}
	
	public void btnCopyError_click(View view) {
		// Any exception from the clipboard or the toast is swallowed, so a failure shows no
		// message.
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(engine.lastError);
			Toast.makeText(getApplicationContext(), "Copied to Clipboard", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {}
	}
	
}
