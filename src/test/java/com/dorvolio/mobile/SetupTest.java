/*
 * Tests the settings screen (ActivitySetup) under Robolectric, using the console server and
 * broadcast capture from ServerTestBase. Each test writes preferences or the app's last error
 * first, then builds the activity with open(), so the form reads that state as it is created.
 * Tests then press OK, Cancel or Copy and check the stored preferences, the clipboard or the
 * connection.
 */
package com.dorvolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import consolestub.ConsoleServer;

@RunWith(RobolectricTestRunner.class)
public class SetupTest extends ServerTestBase {

    private ActivitySetup open() {
        return Robolectric.buildActivity(ActivitySetup.class).setup().get();
    }

    @Test
    public void storedSettingsLoadIntoTheForm() {
        engine.prefs.edit().putString("ServerHost", "127.0.0.1").putString("UserName", "foh").putBoolean("FollowCh", true)
                .putBoolean("TwirlMode", false).putInt("FaderDelay", 250).putInt("SnapMode", 3).commit();
        ActivitySetup setup = open();
        assertEquals("127.0.0.1", ((EditText) setup.findViewById(R.id.txtServerIP)).getText().toString());
        // No ServerPort is stored in this test, so the form is expected to show 12301.
        assertEquals("12301", ((EditText) setup.findViewById(R.id.txtServerPort)).getText().toString());
        assertEquals("foh", ((EditText) setup.findViewById(R.id.txtUserName)).getText().toString());
        assertTrue(((ToggleButton) setup.findViewById(R.id.togFollowCh)).isChecked());
        // The cue toggle is expected on although this test stores nothing for it.
        assertTrue(((ToggleButton) setup.findViewById(R.id.togCueButtons)).isChecked());
        // TwirlMode false is expected at spinner position 0, FaderDelay 250 as the item "250 ms"
        // and SnapMode 3 as "Always".
        assertEquals(0, ((Spinner) setup.findViewById(R.id.spinTwirlMode)).getSelectedItemPosition());
        assertEquals("250 ms", ((Spinner) setup.findViewById(R.id.spinFaderDelay)).getSelectedItem());
        assertEquals("Always", ((Spinner) setup.findViewById(R.id.spinFaderSnap)).getSelectedItem());
        // No lastError is set here, so the error line stays hidden.
        assertEquals(View.GONE, setup.findViewById(R.id.txtLastError).getVisibility());
    }

    @Test
    public void okSavesEveryFieldAndReconnectsToTheNewServer() throws Exception {
        // Connecting first means OK must move an existing connection over to the second server.
        connect();
        // A second server on a free port, as an M7CL rather than the default LS9, so the wait
        // below can tell which server the app reached.
        ConsoleServer other = new ConsoleServer("--port", "0", "--console", "M7CL").start();
        try {
            ActivitySetup setup = open();
            ((EditText) setup.findViewById(R.id.txtServerPort)).setText(Integer.toString(other.getPort()));
            ((ToggleButton) setup.findViewById(R.id.togKeepScreenOn)).setChecked(true);
            ((Spinner) setup.findViewById(R.id.spinFaderDelay)).setSelection(0);
            ((Spinner) setup.findViewById(R.id.spinFaderSnap)).setSelection(1);
            ((Spinner) setup.findViewById(R.id.spinTwirlMode)).setSelection(1);
            setup.findViewById(R.id.btnOk).performClick();
            assertTrue(setup.isFinishing());
            assertEquals(Integer.toString(other.getPort()), engine.prefs.getString("ServerPort", ""));
            assertTrue(engine.prefs.getBoolean("KeepScreenOn", false));
            // The saved values follow the spinner positions chosen above: position 0 gives
            // FaderDelay 0, position 1 gives SnapMode 1, and position 1 gives TwirlMode true.
            assertEquals(0, engine.prefs.getInt("FaderDelay", -1));
            assertEquals(1, engine.prefs.getInt("SnapMode", -1));
            assertTrue(engine.prefs.getBoolean("TwirlMode", false));
            // Fails after five seconds unless the app reconnects and reports the M7CL.
            waitFor(() -> engine.isConnected() && engine.getConsole() == Global.ConsoleTypes.M7CL);
        } finally {
            // The base class only stops its own server, so this one is stopped here even when an
            // assertion fails.
            other.stop();
        }
    }

    @Test
    public void cancelKeepsTheOldSettings() {
        engine.prefs.edit().putString("UserName", "foh").commit();
        ActivitySetup setup = open();
        ((EditText) setup.findViewById(R.id.txtUserName)).setText("monitor");
        setup.findViewById(R.id.btnCancel).performClick();
        assertTrue(setup.isFinishing());
        assertEquals("foh", engine.prefs.getString("UserName", ""));
    }

    @Test
    public void lastErrorShowsAndCopiesToTheClipboard() {
        // Set before open() so the form shows it when it is created.
        engine.lastError = "java.net.ConnectException: Connection refused";
        ActivitySetup setup = open();
        TextView error = (TextView) setup.findViewById(R.id.txtLastError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString().endsWith("Connection refused"));
        setup.findViewById(R.id.btnCopyError).performClick();
        ClipboardManager clipboard = (ClipboardManager) setup.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(engine.lastError, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // This test never connects, so copying the error must not start a connection.
        assertFalse(engine.isConnected());
    }
}
