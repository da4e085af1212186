/*
 * Drives the app's connection engine against a local test server. The tests log in, fail in
 * several ways, sync a channel and round-trip parameter changes. Each test starts a server through
 * the inherited helpers and then calls the engine through doConnect, sendReq or setParam. It then
 * uses waitFor to wait on the Intents collected in events, or on engine or server state. A
 * server-side value is checked with server.valueOf, so a change counts as sent only once the
 * server holds it.
 */
package com.dorvolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends ServerTestBase {

    @Test
    public void loginGivesAuthorizedStatusAndPermissions() throws Exception {
        // The user option grants rights per section: the four leading mix flags are set, and
        // matrices and main are cleared.
        connect("--console", "O1V96V2", "--user", "admin:admin:mixes=11110000,matrices=0,main=0");
        assertTrue(hasEvent(Global.msgType.Connected));
        assertTrue(hasEvent(Global.msgType.Permissions));
        assertTrue(engine.isConnected());
        assertEquals(Global.ConsoleTypes.O1V96V2, engine.getConsole());
        // The console's layout and EQ ranges replace the defaults.
        assertEquals(120, (int) engine.paramMax.get(ChParam.CH_EQATT));
        assertEquals(5, (int) engine.paramMin.get(ChParam.CH_EQ1F));
        assertEquals("StIn1L", engine.chData[32].chName);
        assertEquals(40, engine.chMap.length);
        // Mix channels follow the 40 entries of chMap. With four mix flags set, 40 + 3 (the fourth
        // mix) is allowed and 40 + 4 (the fifth) is refused, and 48 is refused as well.
        assertTrue(engine.canAccessChannel(40 + 3));
        assertFalse(engine.canAccessChannel(40 + 4));
        assertFalse(engine.canAccessChannel(48));
    }

    @Test
    public void wrongPasswordIsDeniedWithTheServersReason() throws Exception {
        startServer();
        // The stored password is overwritten before doConnect so the server rejects the login. The
        // Denied event carries the server's reason text.
        engine.prefs.edit().putString("Password", "wrong").commit();
        engine.doConnect();
        waitFor(() -> hasEvent(Global.msgType.Denied));
        assertEquals("Invalid user name or password.", eventText(Global.msgType.Denied));
        // A denial must also leave the engine disconnected, not only report it.
        waitFor(() -> !engine.isConnected());
    }

    @Test
    public void tooOldServerFails() throws Exception {
        startServer("--version", "20140101.0");
        engine.doConnect();
        waitFor(() -> hasEvent(Global.msgType.Fail));
        assertTrue(eventText(Global.msgType.Fail).startsWith("This version requires a newer server."));
        // The refused answer's status is not taken: nothing starts a sync, nor a reconnect.
        Thread.sleep(200);
        // The sleep gives any late reply time to arrive, and idling runs queued main-looper work.
        // A SysStatus posted after the Fail would therefore be seen here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hasEvent(Global.msgType.SysStatus));
    }

    @Test
    public void unreachableOrUnconfiguredServerFails() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a free local port with nothing
        // listening, so the connect is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        engine.prefs.edit().putString("ServerHost", "127.0.0.1").putString("ServerPort", Integer.toString(port)).commit();
        engine.doConnect();
        waitFor(() -> hasEvent(Global.msgType.Fail));
        assertEquals("Could not reach server. Check IP Address and WiFi settings.", eventText(Global.msgType.Fail));
        // lastError keeps the underlying socket message, while the event carries the user-facing
        // text.
        assertTrue(engine.lastError.contains("Connection refused"));

        // Clearing events between cases makes each waitFor see only the new Fail.
        events.clear();
        engine.prefs.edit().putString("ServerHost", "").commit();
        engine.doConnect();
        waitFor(() -> hasEvent(Global.msgType.Fail));
        assertEquals("No Server Configured!", eventText(Global.msgType.Fail));

        events.clear();
        // 70000 is above the 65535 TCP port limit, and the Fail text reports the out-of-range
        // port.
        engine.prefs.edit().putString("ServerHost", "127.0.0.1").putString("ServerPort", "70000").commit();
        engine.doConnect();
        waitFor(() -> hasEvent(Global.msgType.Fail));
        assertEquals("port out of range:70000", eventText(Global.msgType.Fail));
    }

    @Test
    public void channelSyncFillsTheChannel() throws Exception {
        connect();
        // Setting the value on the server before the sync means the synced channel must show the
        // server's value, 55.
        server.consoleLine("set CH_HA 5 55");
        engine.sendReq("CHANNELSYNC", 0, 5, 0);
        waitFor(() -> engine.chData[5].isSynced);
        assertEquals("IN 6", engine.chData[5].chName);
        assertEquals(55, (int) engine.getParam(ChParam.CH_HA, 5));
        // CH_EQ1F was never set here, so 36 is what the server sends without a prior set.
        assertEquals(36, (int) engine.getParam(ChParam.CH_EQ1F, 5));
    }

    @Test
    public void typeAndDcaGroupChangesFromTheServerAreKept() throws Exception {
        connect();
        // Type 4 on channel 72 is read back by getType as Matrix. The second line sets flag 2 of
        // channel 4's DCA groups to 1.
        server.consoleLine("set CH_TYPE 72 4");
        server.consoleLine("set CH_DCAGROUP 4 2 1");
        waitFor(() -> engine.getType(72) == Global.channelType.Matrix && engine.getParamBool(ChParam.CH_DCAGROUP, 4, 2));
        // Only the named flag changes; flag 1 of the same channel stays off.
        assertFalse(engine.getParamBool(ChParam.CH_DCAGROUP, 4, 1));
    }

    @Test
    public void parameterSetInTheAppReachesTheServerAndComesBack() throws Exception {
        connect();
        engine.setParam(true, ChParam.CH_FADER, 3, 700);
        // Two fader events for channel 3 are awaited: one from the local set and one when the
        // change comes back from the server.
        waitFor(() -> faderEvents(3) == 2);
        assertEquals(700, server.valueOf(ChParam.CH_FADER, 3, 0));

        engine.setParam(true, ChParam.CH_SENDTOMIX, 3, 2, 400);
        waitFor(() -> server.valueOf(ChParam.CH_SENDTOMIX, 3, 2) == 400);
    }

    /**
     * Counts the collected Intents that are ChanParam events for CH_FADER on the given channel. A
     * missing channel extra reads as -1, so it never matches a real channel.
     */
    private int faderEvents(int channel) {
        int n = 0;
        for (Intent i : events) {
            if (i.getIntExtra("msgType", 0) == Global.msgType.ChanParam.ordinal() && i.getIntExtra("param", 0) == ChParam.CH_FADER.ordinal()
                    && i.getIntExtra("channel", -1) == channel) n++;
        }
        return n;
    }
}
