/*
 * Keeps the app-wide model of a remote mixing console and moves data between it, the socket client
 * `TCPClient` and the screens. Messages arrive on `socketHandler`, keyed by `msgType` ordinals,
 * and are written into the cached channel, rack, GEQ, out-port and mute arrays through the
 * `setParam` overloads. Each write is then announced to the UI as a local broadcast with action
 * `com.dorvolio.mobile.DATA`. UI code calls the same overloads with `fromUI` true, which also
 * sends the change to the server. `onCreate` fills every array and a default status before it
 * creates the socket client, and a `SysStatus` reply relabels the channels for the reported layout
 * and marks every cache unsynced so views request fresh data.
 */
package com.dorvolio.mobile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorvolio.mobile.faderspeak.FaderSpeak;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class Global extends Application {
    //Global Variables
    // Enumerators
    public enum ConsoleTypes {
        LS9,
        M7CL,
        PM5D,
        O1V96V2,
        Unknown
    }

    public enum FaderModes {
        NA,
        FOH,
        SOF,
        MOF,
        HA,
        Pan,
        DCA,
        OutportDelay,
        OutportAtt,
        Master,
        ChannelSends
    }

    public enum LayerModes {
        NA,
        FOH,
        Master,
        Custom,
        DCA,
        OutportDelay,
        OutportAtt
    }

    public enum screenSizes {
        Small,
        Large,
    }

    /**
     * Each channel stores its kind as an ordinal under `CH_TYPE`, and `getType` turns that number
     * back into a constant. `initParams` bounds `CH_TYPE` to 0 up to `values().length - 1`, so
     * adding a constant widens the accepted range, and reordering changes what every stored number
     * means.
     */
    public enum channelType {
        None,
        Input,
        STIN,
        Mix,
        Matrix,
        Stereo,
        Monitor
    }

    public enum DisplayModes {
        Normal,
        FaderOnly,
        Buttons
    }

    /**
     * Indexed by the raw patch number. Index 0 is `NONE`, 1–16 `MIX`, 17–24 `MATRIX`, 25–27
     * stereo, 28–30 `MON`, 31–94 `DIRECT`, 95–126 `INSIN`, 127–142 `INSMIX`, 143–150 `INSMTX`,
     * 151–153 `INSST`, then the `CAS` entries and two combined stereo entries, 185 in all.
     * `getRackPatchStr` hard-codes these same boundaries, so inserting or removing an entry puts
     * every later number out of step with it.
     */
    public static String[] mapOutPatchLS9 = {
            "NONE",
            "MIX1", "MIX2", "MIX3", "MIX4", "MIX5", "MIX6", "MIX7", "MIX8", "MIX9", "MIX10", "MIX11", "MIX12", "MIX13", "MIX14", "MIX15", "MIX16",
            "MATRIX1", "MATRIX2", "MATRIX3", "MATRIX4", "MATRIX5", "MATRIX6", "MATRIX7", "MATRIX8",
            "STL", "STR", "STC",
            "MONL", "MONR", "MONC",
            "DIRECT1", "DIRECT2", "DIRECT3", "DIRECT4", "DIRECT5", "DIRECT6", "DIRECT7", "DIRECT8",
            "DIRECT9", "DIRECT10", "DIRECT11", "DIRECT12", "DIRECT13", "DIRECT14", "DIRECT15", "DIRECT16",
            "DIRECT17", "DIRECT18", "DIRECT19", "DIRECT20", "DIRECT21", "DIRECT22", "DIRECT23", "DIRECT24",
            "DIRECT25", "DIRECT26", "DIRECT27", "DIRECT28", "DIRECT29", "DIRECT30", "DIRECT31", "DIRECT32",
            "DIRECT33", "DIRECT34", "DIRECT35", "DIRECT36", "DIRECT37", "DIRECT38", "DIRECT39", "DIRECT40",
            "DIRECT41", "DIRECT42", "DIRECT43", "DIRECT44", "DIRECT45", "DIRECT46", "DIRECT47", "DIRECT48",
            "DIRECT49", "DIRECT50", "DIRECT51", "DIRECT52", "DIRECT53", "DIRECT54", "DIRECT55", "DIRECT56",
            "DIRECT57", "DIRECT58", "DIRECT59", "DIRECT60", "DIRECT61", "DIRECT62", "DIRECT63", "DIRECT64",
            "INSIN1", "INSIN2", "INSIN3", "INSIN4", "INSIN5", "INSIN6", "INSIN7", "INSIN8", "INSIN9", "INSIN10",
            "INSIN11", "INSIN12", "INSIN13", "INSIN14", "INSIN15", "INSIN16", "INSIN17", "INSIN18", "INSIN19", "INSIN20",
            "INSIN21", "INSIN22", "INSIN23", "INSIN24", "INSIN25", "INSIN26", "INSIN27", "INSIN28", "INSIN29", "INSIN30",
            "INSIN31", "INSIN32",
            "INSMIX1", "INSMIX2", "INSMIX3", "INSMIX4", "INSMIX5", "INSMIX6", "INSMIX7", "INSMIX8", "INSMIX9",
            "INSMIX10", "INSMIX11", "INSMIX12", "INSMIX13", "INSMIX14", "INSMIX15", "INSMIX16",
            "INSMTX1", "INSMTX2", "INSMTX3", "INSMTX4", "INSMTX5", "INSMTX6", "INSMTX7", "INSMTX8",
            "INSSTL", "INSSTR", "INSSTC",
            "CASMIX1", "CASMIX2", "CASMIX3", "CASMIX4", "CASMIX5", "CASMIX6", "CASMIX7", "CASMIX8",
            "CASMIX9", "CASMIX10", "CASMIX11", "CASMIX12", "CASMIX13", "CASMIX14", "CASMIX15", "CASMIX16",
            "CASMTX1", "CASMTX2", "CASMTX3", "CASMTX4", "CASMTX5", "CASMTX6", "CASMTX7", "CASMTX8",
            "CASSTL", "CASSTR", "CASSTC",
            "CASCUEL", "CASCUER",
            "STL+C", "STR+C"
    };

    /**
     * Same layout as `mapOutPatchLS9` up to index 30, then 48 `DIRECT` entries (31–78) and 48
     * `INSIN` entries (79–126), so `INSMIX` again starts at 127. It ends after `CASCUER`, giving
     * 183 entries. The `M7CL` branch of `getRackPatchStr` relies on these boundaries, including
     * the input-insert range starting at 79.
     */
    public static String[] mapOutPatchM7CL = {
            "NONE",
            "MIX1", "MIX2", "MIX3", "MIX4", "MIX5", "MIX6", "MIX7", "MIX8", "MIX9", "MIX10", "MIX11", "MIX12", "MIX13", "MIX14", "MIX15", "MIX16",
            "MATRIX1", "MATRIX2", "MATRIX3", "MATRIX4", "MATRIX5", "MATRIX6", "MATRIX7", "MATRIX8",
            "STL", "STR", "STC",
            "MONL", "MONR", "MONC",
            "DIRECT1", "DIRECT2", "DIRECT3", "DIRECT4", "DIRECT5", "DIRECT6", "DIRECT7", "DIRECT8",
            "DIRECT9", "DIRECT10", "DIRECT11", "DIRECT12", "DIRECT13", "DIRECT14", "DIRECT15", "DIRECT16",
            "DIRECT17", "DIRECT18", "DIRECT19", "DIRECT20", "DIRECT21", "DIRECT22", "DIRECT23", "DIRECT24",
            "DIRECT25", "DIRECT26", "DIRECT27", "DIRECT28", "DIRECT29", "DIRECT30", "DIRECT31", "DIRECT32",
            "DIRECT33", "DIRECT34", "DIRECT35", "DIRECT36", "DIRECT37", "DIRECT38", "DIRECT39", "DIRECT40",
            "DIRECT41", "DIRECT42", "DIRECT43", "DIRECT44", "DIRECT45", "DIRECT46", "DIRECT47", "DIRECT48",
            "INSIN1", "INSIN2", "INSIN3", "INSIN4", "INSIN5", "INSIN6", "INSIN7", "INSIN8", "INSIN9", "INSIN10",
            "INSIN11", "INSIN12", "INSIN13", "INSIN14", "INSIN15", "INSIN16", "INSIN17", "INSIN18", "INSIN19", "INSIN20",
            "INSIN21", "INSIN22", "INSIN23", "INSIN24", "INSIN25", "INSIN26", "INSIN27", "INSIN28", "INSIN29", "INSIN30",
            "INSIN31", "INSIN32", "INSIN33", "INSIN34", "INSIN35", "INSIN36", "INSIN37", "INSIN38", "INSIN39", "INSIN40",
            "INSIN41", "INSIN42", "INSIN43", "INSIN44", "INSIN45", "INSIN46", "INSIN47", "INSIN48",
            "INSMIX1", "INSMIX2", "INSMIX3", "INSMIX4", "INSMIX5", "INSMIX6", "INSMIX7", "INSMIX8", "INSMIX9",
            "INSMIX10", "INSMIX11", "INSMIX12", "INSMIX13", "INSMIX14", "INSMIX15", "INSMIX16",
            "INSMTX1", "INSMTX2", "INSMTX3", "INSMTX4", "INSMTX5", "INSMTX6", "INSMTX7", "INSMTX8",
            "INSSTL", "INSSTR", "INSSTC",
            "CASMIX1", "CASMIX2", "CASMIX3", "CASMIX4", "CASMIX5", "CASMIX6", "CASMIX7", "CASMIX8",
            "CASMIX9", "CASMIX10", "CASMIX11", "CASMIX12", "CASMIX13", "CASMIX14", "CASMIX15", "CASMIX16",
            "CASMTX1", "CASMTX2", "CASMTX3", "CASMTX4", "CASMTX5", "CASMTX6", "CASMTX7", "CASMTX8",
            "CASSTL", "CASSTR", "CASSTC",
            "CASCUEL", "CASCUER"
    };

    /**
     * 50 port labels: 16 `Omni`, two slots of 16, then the two `2TR` entries.
     */
    public static String[] portNameLS9 = {
            "Omni 1",
            "Omni 2",
            "Omni 3",
            "Omni 4",
            "Omni 5",
            "Omni 6",
            "Omni 7",
            "Omni 8",
            "Omni 9",
            "Omni 10",
            "Omni 11",
            "Omni 12",
            "Omni 13",
            "Omni 14",
            "Omni 15",
            "Omni 16",
            "Slot1-1",
            "Slot1-2",
            "Slot1-3",
            "Slot1-4",
            "Slot1-5",
            "Slot1-6",
            "Slot1-7",
            "Slot1-8",
            "Slot1-9",
            "Slot1-10",
            "Slot1-11",
            "Slot1-12",
            "Slot1-13",
            "Slot1-14",
            "Slot1-15",
            "Slot1-16",
            "Slot2-1",
            "Slot2-2",
            "Slot2-3",
            "Slot2-4",
            "Slot2-5",
            "Slot2-6",
            "Slot2-7",
            "Slot2-8",
            "Slot2-9",
            "Slot2-10",
            "Slot2-11",
            "Slot2-12",
            "Slot2-13",
            "Slot2-14",
            "Slot2-15",
            "Slot2-16",
            "2TR L",
            "2TR R"
    };

    /**
     * 66 port labels, one more slot of 16 than `portNameLS9`. That is the same count as the
     * `OutPort` entries `onCreate` creates.
     */
    public static String[] portNameM7CL = {
            "Omni 1",
            "Omni 2",
            "Omni 3",
            "Omni 4",
            "Omni 5",
            "Omni 6",
            "Omni 7",
            "Omni 8",
            "Omni 9",
            "Omni 10",
            "Omni 11",
            "Omni 12",
            "Omni 13",
            "Omni 14",
            "Omni 15",
            "Omni 16",
            "Slot1-1",
            "Slot1-2",
            "Slot1-3",
            "Slot1-4",
            "Slot1-5",
            "Slot1-6",
            "Slot1-7",
            "Slot1-8",
            "Slot1-9",
            "Slot1-10",
            "Slot1-11",
            "Slot1-12",
            "Slot1-13",
            "Slot1-14",
            "Slot1-15",
            "Slot1-16",
            "Slot2-1",
            "Slot2-2",
            "Slot2-3",
            "Slot2-4",
            "Slot2-5",
            "Slot2-6",
            "Slot2-7",
            "Slot2-8",
            "Slot2-9",
            "Slot2-10",
            "Slot2-11",
            "Slot2-12",
            "Slot2-13",
            "Slot2-14",
            "Slot2-15",
            "Slot2-16",
            "Slot3-1",
            "Slot3-2",
            "Slot3-3",
            "Slot3-4",
            "Slot3-5",
            "Slot3-6",
            "Slot3-7",
            "Slot3-8",
            "Slot3-9",
            "Slot3-10",
            "Slot3-11",
            "Slot3-12",
            "Slot3-13",
            "Slot3-14",
            "Slot3-15",
            "Slot3-16",
            "2TR L",
            "2TR R"
    };

    /**
     * 31 frequency labels in rising order, the same count as the slots in `GEQ.GEQBand`.
     */
    public static String[] GEQmap = {
            "20",
            "25",
            "31.5",
            "40",
            "50",
            "63",
            "80",
            "100",
            "125",
            "160",
            "200",
            "250",
            "315",
            "400",
            "500",
            "630",
            "800",
            "1k",
            "1.25k",
            "1.6k",
            "2k",
            "2.5k",
            "3.15k",
            "4k",
            "5k",
            "6.3k",
            "8k",
            "10k",
            "12.5k",
            "16k",
            "20k"
    };

    /**
     * Starts as the identity map over 72 positions, matching the default status built in
     * `onCreate` (64 inputs plus 8 stereo inputs at offset 64). The `SysStatus` case replaces it
     * with an array sized to the reported input count, so callers must not assume a length of 72.
     */
    public int[] chMap = new int[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
            32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
            48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
            64, 65, 66, 67, 68, 69, 70, 71};
    /**
     * `paramMin`, `paramMax`, `paramStep` and `paramDefault` are always filled together by
     * `initParam`, keyed by channel parameter. The default branch of `setParam` unboxes `paramMin`
     * and `paramMax`, so any parameter written through that branch needs an entry here first.
     */
    public HashMap<FaderSpeak.ChParam, Integer> paramMin = new HashMap<>();
    public HashMap<FaderSpeak.ChParam, Integer> paramMax = new HashMap<>();
    public HashMap<FaderSpeak.ChParam, Integer> paramStep = new HashMap<>();
    public HashMap<FaderSpeak.ChParam, Integer> paramDefault = new HashMap<>();
    /**
     * Channel numbers parsed from the `CustomLayer` preference in `onCreate`, in the order they
     * appear. The built-in default string yields eight entries: 0, 1, 2, 3, 8, 9, 10 and 11.
     */
    public ArrayList<Integer> customMap = new ArrayList<>();
    /**
     * 100 slots addressed by absolute channel number; the status offsets decide where each channel
     * kind starts. Slots stay null until `onCreate` fills them, and `clearSynced`, `resetMeters`
     * and the `SysStatus` case dereference every slot.
     */
    public Channel[] chData = new Channel[100];
    /**
     * A `Channel` kept apart from `chData`; in this class `onCreate` only clears its `isSynced`
     * flag.
     */
    public Channel chCopy = new Channel();
    /**
     * `rackData` and `geqData` share the rack index 0–15. `onCreate` fills both in one loop and
     * `clearSynced` walks both in one loop of 16.
     */
    public Rack[] rackData = new Rack[16];
    public GEQ[] geqData = new GEQ[16];
    /**
     * One entry per out-port index, 66 in all, created in `onCreate` with its own index.
     */
    public OutPort[] OutPortData = new OutPort[66];
    /**
     * `resetMeters` compares this with the current time and skips the reset while it is under 500
     * ms old. At its initial 0 the check always passes.
     */
    public long lastMeter;
    /**
     * Boxed `Boolean`s, so entries are null until `onCreate` sets all eight to false. The
     * `GEN_MUTEMASTER` handling writes them by index, and `getParam` unboxes them when read.
     */
    public Boolean[] muteMaster = new Boolean[8];
    /**
     * Set to `mapOutPatchLS9` in `onCreate`.
     */
    public String[] mapOutPatch;
    /**
     * Written by the `GEN_OUT_COUNT` case of the GenParam `setParam`.
     */
    public int maxOutport = 0;
    /**
     * Starts as the `DEMO` record built in `onCreate`, with every access flag set, and is replaced
     * when the server sends `Permissions`. `canAccessChannel` treats null as no restriction, while
     * `hasMixAccess` dereferences it directly.
     */
    public FaderSpeak.UserRecord activeUser;
    /**
     * Holds the channel layout and console state. `onCreate` builds a default layout, a
     * `SysStatus` message replaces it whole, and the `ConsoleOnline` and `ConsoleOffline` cases
     * rebuild it with a new status value.
     */
    public FaderSpeak.SystemStatus sysStatus;
    public String lastError;
    public screenSizes screenSize;
    public int faderButtonHeight;
    public int faderButtonWidth;
    public float scaleFactor = 1;
    /**
     * Set true when the server authorizes the login and false by `doDisconnect`.
     */
    public boolean autoConnect = true;
    /**
     * The synced flags record which cached data the server has filled since the last disconnect or
     * status reply. `setParam` with `CH_NONE`, the mute-master handling and `GEN_OUT_ALL` set
     * them, and `clearSynced` resets them.
     */
    public boolean mainSynced = false;
    public boolean masterSynced = false;
    public boolean muteSynced = false;
    public boolean outportSynced = false;
    public boolean[] mixSynced = new boolean[24];
    public boolean[] matrixSynced = new boolean[8];
    /**
     * The private `Server` preferences opened in `onCreate`. `doConnect` and `doLogin` read host,
     * port, user name and password from it, and `onCreate` reads `CustomLayer`.
     */
    public SharedPreferences prefs;
    /**
     * Created at the end of `onCreate` with `socketHandler`, so replies from the connection are
     * delivered to that handler.
     */
    private TCPClient faderSocket;
    /**
     * Built by the no-argument `Handler` constructor while `Global` is constructed, so it is bound
     * to that thread's looper and `handleMessage` runs there. `msg.what` must be a `msgType`
     * ordinal. `msg.obj` carries the payload: a string for connection events, or a typed record
     * for data.
     */
    private Handler socketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // `msgType.values()[msg.what]` means whatever posts to this handler must number its
            // messages by this enum's order; a number past the last constant throws.
            switch (msgType.values()[msg.what]) {
                // A socket connection is not yet a login. Credentials go out at once, but the UI
                // is told `Connected` only later, when `Authorized` arrives.
                case Connected:
                    doLogin();
                    break;
                // Authorization re-enables `autoConnect`, and the UI receives `msgType.Connected`
                // rather than `Authorized`.
                case Authorized:
                    autoConnect = true;
                    postGlobalEvent(msgType.Connected, "Connected");
                    break;
                case Denied:
                    Log.d("Global", "Denied: " + msg.obj.toString());
                    postGlobalEvent(msgType.Denied, msg.obj.toString());
                    break;
                // The server's user record replaces the `DEMO` record, and `canAccessChannel` and
                // `hasMixAccess` read it from now on. The UI gets the `Permissions` type with the
                // text `Connected`.
                case Permissions:
                    activeUser = (FaderSpeak.UserRecord) msg.obj;
                    postGlobalEvent(msgType.Permissions, "Connected");
                    break;
                // Every cache is marked unsynced before the UI hears of the disconnect, so views
                // that read the flags after a reconnect ask for fresh data.
                case Disconnected:
                    Log.d("Global", "Disconnected: " + msg.obj.toString());
                    clearSynced();
                    postGlobalEvent(msgType.Disconnected, msg.obj.toString());
                    break;
                case Fail:
                    Log.d("Global", "Failure: " + msg.obj.toString());
                    postGlobalEvent(msgType.Fail, msg.obj.toString());
                    break;
                // One message can carry values for consecutive channels: entry `multi` goes to
                // channel `getChannel() + multi`. For example, a `CH_FADER` message for channel 10
                // with three values writes channels 10, 11 and 12. Every write uses `fromUI`
                // false, so nothing is echoed back to the server.
                case ChanParam:
                    FaderSpeak.ChannelParam p = (FaderSpeak.ChannelParam) msg.obj;
                    switch (p.getParam()) {
                        // Names travel in the string list, so this loop counts `getValuestrCount`
                        // and uses the `String` overload of `setParam`.
                        case CH_NAME:
                            for (int multi = 0; multi < p.getValuestrCount(); multi++) {
                                setParam(false, p.getParam(), p.getChannel() + multi, p.getValuestr(multi));
                            }
                            break;
                        // Pre-fader meter values in a channel message are dropped here; they are
                        // neither cached nor announced.
                        case CH_METERPRE:
                            break;
                        // Types go through the `int` overload with index 0, whose default branch
                        // clamps them to the `channelType` range, so `getType`'s enum lookup stays
                        // in bounds. A received 9, for example, is stored as 6.
                        case CH_TYPE:
                            for (int multi = 0; multi < p.getValueCount(); multi++) {
                                setParam(false, p.getParam(), p.getChannel() + multi, p.getValue(multi));
                            }
                            break;
                        default:
                            // With an index, each value is written to that slot (send, matrix or
                            // group array) on its channel. Without one, the `int` overload uses
                            // index 0.
                            if (p.hasIndex()) {
                                for (int multi = 0; multi < p.getValueCount(); multi++)
                                    setParam(false, p.getParam(), p.getChannel() + multi, p.getIndex(), p.getValue(multi));
                            } else {
                                for (int multi = 0; multi < p.getValueCount(); multi++)
                                    setParam(false, p.getParam(), p.getChannel() + multi, p.getValue(multi));
                            }
                    }
                    break;
                // The server's broadcast text is logged and passed to the UI unchanged.
                case Broadcast:
                    Log.d("Global", "Broadcast: " + msg.obj.toString());
                    postGlobalEvent(msgType.Broadcast, msg.obj.toString());
                    break;
                // Replaces the whole status, then redoes everything that depends on console type
                // and channel offsets: EQ ranges, channel labels, sub-channels, types and `chMap`.
                // Other cached channel values are left as they were, and `clearSynced` then marks
                // them stale.
                case SysStatus:
                    sysStatus = (FaderSpeak.SystemStatus) msg.obj;
                    Log.d("SYSSTAT", String.format("Console Type: %d", sysStatus.getConsoleType()));
                    Log.d("SYSSTAT", String.format("Console Label: %s", sysStatus.getConsoleLabel()));
                    Log.d("SYSSTAT", String.format("Console Status: %d", sysStatus.getConsoleStatus()));
                    // The console type picks the EQ ranges. `M7CL` and the default branch register
                    // the same values `initParams` uses. The `O1V96V2` branch lowers `CH_EQATT`'s
                    // maximum to 120, raises the frequency minimum to 5, and registers both
                    // dynamics thresholds with step 1 instead of 10.
                    switch (getConsole()) {
                        case M7CL:
                            initParam(FaderSpeak.ChParam.CH_EQATT, 0, -960, 240);
                            initParam(FaderSpeak.ChParam.CH_EQ1F, 36, 4, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ2F, 72, 4, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ3F, 96, 4, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ4F, 112, 4, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ1Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ2Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ3Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ4Q, 23, 0, 40);
                            break;
                        // Besides the narrower EQ ranges, this branch is the only one that
                        // re-registers the two dynamics thresholds, keeping their defaults and
                        // bounds but with step 1.
                        case O1V96V2:
                            initParam(FaderSpeak.ChParam.CH_EQATT, 0, -960, 120);
                            initParam(FaderSpeak.ChParam.CH_EQ1F, 36, 5, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ2F, 72, 5, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ3F, 96, 5, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ4F, 112, 5, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ1Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ2Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ3Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ4Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_DYN1THRESHOLD, -80, -540, 0, 1);
                            initParam(FaderSpeak.ChParam.CH_DYN0THRESHOLD, -260, -540, 0, 1);
                            break;
                        case LS9:
                        case PM5D:
                        case Unknown:
                        default:
                            initParam(FaderSpeak.ChParam.CH_EQATT, 0, -960, 240);
                            initParam(FaderSpeak.ChParam.CH_EQ1F, 36, 4, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ2F, 72, 4, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ3F, 96, 4, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ4F, 112, 4, 124);
                            initParam(FaderSpeak.ChParam.CH_EQ1Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ2Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ3Q, 23, 0, 40);
                            initParam(FaderSpeak.ChParam.CH_EQ4Q, 23, 0, 40);
                    }
                    // Same labelling rules as `onCreate`, but with the offsets the server just
                    // reported. With the default offsets (STIN 64, Mix 72, Matrix 88, Stereo 96),
                    // channel 0 becomes `Ch 1`, 75 becomes `Mx 4` with subChannel 3, 90 becomes
                    // `Mt 3`, 96 `ST L`, 98 `Mono` and 99 `Monitor`. The `%2s` pads one-digit
                    // numbers with a space.
                    for (int ch = 0; ch < chData.length; ch++) {
                        if (ch < sysStatus.getChOffsetSTIN()) {
                            chData[ch].subChannel = ch;
                            chData[ch].chName = String.format("Ch%2s", ch + 1);
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Input.ordinal());
                        } else if (ch < sysStatus.getChOffsetMix()) {
                            // Stereo inputs, like inputs, keep their absolute channel number as
                            // `subChannel`, while mixes and matrices count from their own offset.
                            chData[ch].subChannel = ch;
                            // `(ch - offset) / 2 + 1` numbers the pairs, while the L/R suffix
                            // comes from the parity of `ch` itself. With offset 64, channels 64
                            // and 65 become `StIn1L` and `StIn1R`, and 70 and 71 become `StIn4L`
                            // and `StIn4R`.
                            chData[ch].chName = "StIn" + Integer.toString(((ch - sysStatus.getChOffsetSTIN()) / 2) + 1) + (ch % 2 == 0 ? "L" : "R");
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.STIN.ordinal());
                        } else if (ch < sysStatus.getChOffsetMatrix()) {
                            chData[ch].subChannel = ch - sysStatus.getChOffsetMix();
                            chData[ch].chName = String.format("Mx%2s", chData[ch].subChannel + 1);
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Mix.ordinal());
                        } else if (ch < sysStatus.getChOffsetStereo()) {
                            chData[ch].subChannel = ch - sysStatus.getChOffsetMatrix();
                            chData[ch].chName = String.format("Mt%2s", chData[ch].subChannel + 1);
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Matrix.ordinal());
                        } else if (ch == sysStatus.getChOffsetStereo() + 0) {
                            chData[ch].subChannel = ch - sysStatus.getChOffsetStereo();
                            chData[ch].chName = "ST L";
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Stereo.ordinal());
                        } else if (ch == sysStatus.getChOffsetStereo() + 1) {
                            chData[ch].subChannel = ch - sysStatus.getChOffsetStereo();
                            chData[ch].chName = "ST R";
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Stereo.ordinal());
                        } else if (ch == sysStatus.getChOffsetStereo() + 2) {
                            chData[ch].subChannel = ch - sysStatus.getChOffsetStereo();
                            chData[ch].chName = "Mono";
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Stereo.ordinal());
                        } else if (ch == sysStatus.getChOffsetStereo() + 3) {
                            // The monitor channel's `subChannel` is fixed at 0 rather than its
                            // distance from the stereo offset, which would be 3.
                            chData[ch].subChannel = 0;
                            chData[ch].chName = "Monitor";
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Monitor.ordinal());
                        } else {
                            chData[ch].subChannel = ch - sysStatus.getChOffsetStereo();
                            chData[ch].chName = String.format("Ch%2s", ch + 1);
                            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.None.ordinal());
                        }
                        // `hardName` copies the generated label. Later `CH_NAME` updates change
                        // only `chName`, and `getParamStr` returns this copy for `CH_HARDNAME`.
                        chData[ch].hardName = chData[ch].chName;
                    }
                    // `chMap` lists absolute channel numbers for `maxInputs` positions: mono
                    // inputs first, one to one, then the stereo inputs moved to their offset. With
                    // 72 inputs, 8 of them stereo, and offset 64, positions 0–63 hold 0–63 and
                    // 64–71 hold 64–71. With 56 inputs, 8 stereo, positions 0–47 hold 0–47 and
                    // 48–55 hold 64–71.
                    chMap = new int[sysStatus.getMaxInputs()];
                    for (int x = 0; x < sysStatus.getMaxInputs() - sysStatus.getMaxSTIN(); x++) {
                        chMap[x] = x;
                    }
                    for (int x = 0; x < sysStatus.getMaxSTIN(); x++) {
                        chMap[x + sysStatus.getMaxInputs() - sysStatus.getMaxSTIN()] = x + sysStatus.getChOffsetSTIN();
                    }
                    // The model is back at its defaults: every view syncs its data again.
                    clearSynced();
                    // The UI receives `SysStatus` only after labels, ranges and `chMap` are
                    // rebuilt and the flags cleared, so it reads a consistent model.
                    postGlobalEvent(msgType.SysStatus, msg.obj.toString());
                    break;
                // The status is changed by building a copy from a builder seeded with the current
                // record. The copy is made only when the stored state differs, while the UI event
                // is posted either way.
                case ConsoleOnline:
                    // 0 = offline, 1 = online
                    if (sysStatus.getConsoleStatus() == 0) {
                        FaderSpeak.SystemStatus.Builder s = FaderSpeak.SystemStatus.newBuilder(sysStatus);
                        s.setConsoleStatus(1);
                        sysStatus = s.build();
                    }
                    postGlobalEvent(msgType.ConsoleOnline, msg.obj.toString());
                    break;
                // Mirror of the online case: the status drops to 0 only when it was 1.
                case ConsoleOffline:
                    if (sysStatus.getConsoleStatus() == 1) {
                        FaderSpeak.SystemStatus.Builder s = FaderSpeak.SystemStatus.newBuilder(sysStatus);
                        s.setConsoleStatus(0);
                        sysStatus = s.build();
                    }
                    postGlobalEvent(msgType.ConsoleOffline, msg.obj.toString());
                    break;
                // GEQ values arriving as this message type are neither stored nor announced here.
                case GEQParam:
                    break;
                // General parameters carry an index and a run of values. Parameters not matched by
                // a case below are dropped without an event.
                case GenParam:
                    FaderSpeak.GeneralParam p2 = (FaderSpeak.GeneralParam) msg.obj;
                    switch (p2.getParam()) {
                        // A mute-master message marks the mute data synced, and its values start
                        // at `getIndex()`. Only positions inside the eight-entry array are written
                        // and announced: index 6 with three values writes 6 and 7 and skips 8.
                        case GEN_MUTEMASTER:
                            muteSynced = true;
                            for (int x = 0; x < p2.getValueCount(); x++) {
                                int muteIndex = x + p2.getIndex();
                                if (muteIndex >= 0 && muteIndex < muteMaster.length) {
                                    muteMaster[muteIndex] = p2.getValue(x) != 0;
                                    postGenEvent(p2.getParam(), muteIndex, p2.getSubindex(), p2.getValue(x));
                                }
                            }
                            break;
                        // Only the first value is forwarded, as a UI event; nothing is cached.
                        case GEN_SELCHANNEL:
                            postGenEvent(p2.getParam(), p2.getIndex(), p2.getSubindex(), p2.getValue(0));
                            break;
                        // Values for consecutive out-ports starting at `getIndex()` are routed
                        // through the GenParam `setParam`, which stores and announces them.
                        // `fromUI` false keeps them from being sent back.
                        case GEN_OUT_DELAYON:
                        case GEN_OUT_DELAYTIME:
                        case GEN_OUT_PHASE:
                        case GEN_OUT_ATT:
                        case GEN_OUT_COUNT:
                        case GEN_OUT_ALL:
                            for (int x = 0; x < p2.getValueCount(); x++) {
                                setParam(false, p2.getParam(), p2.getIndex() + x, 0, p2.getValue(x));
                            }
                            break;
                        // Port names travel in the string list and use the `String` overload,
                        // which stores them in `OutPort.hardname`.
                        case GEN_OUT_NAME:
                            for (int x = 0; x < p2.getValuestrCount(); x++) {
                                setParam(false, p2.getParam(), p2.getIndex() + x, 0, p2.getValuestr(x));
                            }
                            break;
                    }
                    break;
                // Message types with no case here are only logged by number.
                default:
                    Log.d("Global", "Message.What=" + Integer.toString(msg.what));

            }
        }
    };

    // marks all cached console data as not synced
    private void clearSynced() {
        // Dereferences every `chData`, `geqData` and `rackData` slot, so it can run only after
        // `onCreate` has filled them. `socketHandler` calls it on disconnect and after each status
        // reply.
        mainSynced = false;
        masterSynced = false;
        muteSynced = false;
        outportSynced = false;
        for (int n = 0; n < 16; n++) mixSynced[n] = false;
        for (int n = 0; n < 8; n++) matrixSynced[n] = false;
        for (int n = 0; n < chData.length; n++) chData[n].isSynced = false;
        for (int n = 0; n < 16; n++) {
            geqData[n].isSynced = false;
            rackData[n].isSynced = false;
        }
    }

    /**
     * Android creates the `Application` through this no-argument constructor; all set-up happens
     * in `onCreate`.
     */
    public Global() {
    }

    @Override
    public void onCreate() {
        // Builds the model in a fixed order: preferences and custom layer, the meter timer, a
        // default status and `DEMO` user, parameter ranges, then the channel, rack, GEQ and
        // out-port arrays. The socket client is created only after everything `socketHandler`
        // touches exists.
        super.onCreate();
        int mix;

        // The preferences file is private to the app. Host, port, credentials and custom layer are
        // all read from it.
        prefs = getSharedPreferences("Server", Context.MODE_PRIVATE);

        // Set Custom Map
        String customLayer = prefs.getString("CustomLayer", "0,1,2,3,8,9,10,11");

        // Each comma-separated token must parse as an integer; `Integer.parseInt` throws
        // `NumberFormatException` otherwise, and nothing here catches it. An empty preference
        // yields an empty `customMap`.
        java.util.StringTokenizer st = new java.util.StringTokenizer(customLayer, ",");
        customMap.clear();
        while (st.countTokens() > 0) {
            customMap.add(Integer.parseInt(st.nextToken()));
        }

        // Initialize Timers
        meterTimer = new Timer(false);
        // `Timer(false)` runs on its own non-daemon thread. `MeterTask` calls `resetMeters` every
        // 500 ms after a 500 ms delay, so that method and the broadcast it sends run on the timer
        // thread, not the main thread.
        meterTimer.schedule(new MeterTask(this), 500, 500);

        //Initialize Faders
        FaderSpeak.SystemStatus.Builder statBuild = FaderSpeak.SystemStatus.newBuilder();
        // Layout used until the server's `SysStatus` replaces it: inputs from 0, stereo inputs
        // from 64, 16 mixes from 72, 8 matrices from 88, the stereo bus from 96 and the monitor at
        // 99. Together these use all 100 `chData` slots. The console status starts at 0, offline.
        statBuild.setChOffsetInput(0);
        statBuild.setChOffsetSTIN(64);
        statBuild.setChOffsetMix(72);
        statBuild.setChOffsetMatrix(88);
        statBuild.setChOffsetStereo(96);
        statBuild.setChOffsetMonitor(99);
        statBuild.setMaxInputs(72);
        statBuild.setMaxSTIN(8);
        statBuild.setMaxMix(16);
        statBuild.setMaxMatrix(8);
        statBuild.setConsoleStatus(0);
        sysStatus = statBuild.build();
        // The `LS9` patch table is selected with the default layout.
        mapOutPatch = mapOutPatchLS9;

        // The local user record grants channel, main mix, masters, rack and all 16 mix sends until
        // the server's `Permissions` message replaces it.
        FaderSpeak.UserRecord.Builder userBuild = FaderSpeak.UserRecord.newBuilder();

        userBuild.setAccessChannel(true);
        userBuild.setAccessMainMix(true);
        userBuild.setAccessMasters(true);
        userBuild.setAccessRack(true);
        for (mix = 0; mix < 16; mix++) {
            userBuild.addAccessMix(true);
        }  // just show everything for the demo
        // User id -1 and the name `DEMO` mark this record as local rather than from the server.
        userBuild.setUserId(-1);
        userBuild.setUserName("DEMO");
        userBuild.setPassHash("");
        userBuild.setActive(true);

        activeUser = userBuild.build();
        // Must run before any write through `setParam`'s default branch, since that branch reads
        // the ranges registered here.
        initParams();

        // Each channel starts with fader 0, on 1, cue 0 and single send entries in its map. It
        // then gets the same kind, label and `subChannel` the `SysStatus` case computes, all from
        // the layout above.
        for (int ch = 0; ch < chData.length; ch++) {
            chData[ch] = new Channel();
            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_FADER, 0);
            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_ON, 1);
            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_CUE, 0);
            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_SENDTOMIX, 0);
            chData[ch].paramValue.put(FaderSpeak.ChParam.CH_SENDTOMIXON, 1);
            if (ch < sysStatus.getChOffsetSTIN()) {
                chData[ch].subChannel = ch;
                chData[ch].chName = String.format("Ch%2s", ch + 1);
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Input.ordinal());
            } else if (ch < sysStatus.getChOffsetMix()) {
                chData[ch].subChannel = ch;
                chData[ch].chName = "StIn" + Integer.toString(((ch - sysStatus.getChOffsetSTIN()) / 2) + 1) + (ch % 2 == 0 ? "L" : "R");
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.STIN.ordinal());
            } else if (ch < sysStatus.getChOffsetMatrix()) {
                chData[ch].subChannel = ch - sysStatus.getChOffsetMix();
                chData[ch].chName = String.format("Mx%2s", chData[ch].subChannel + 1);
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Mix.ordinal());
            } else if (ch < sysStatus.getChOffsetStereo()) {
                chData[ch].subChannel = ch - sysStatus.getChOffsetMatrix();
                chData[ch].chName = String.format("Mt%2s", chData[ch].subChannel + 1);
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Matrix.ordinal());
            } else if (ch == sysStatus.getChOffsetStereo() + 0) {
                chData[ch].subChannel = (ch - sysStatus.getChOffsetStereo());
                chData[ch].chName = "ST L";
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Stereo.ordinal());
            } else if (ch == sysStatus.getChOffsetStereo() + 1) {
                chData[ch].subChannel = (ch - sysStatus.getChOffsetStereo());
                chData[ch].chName = "ST R";
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Stereo.ordinal());
            } else if (ch == sysStatus.getChOffsetStereo() + 2) {
                chData[ch].subChannel = (ch - sysStatus.getChOffsetStereo());
                chData[ch].chName = "Mono";
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Stereo.ordinal());
            } else if (ch == sysStatus.getChOffsetStereo() + 3) {
                chData[ch].subChannel = 0;
                chData[ch].chName = "Monitor";
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.Monitor.ordinal());
            } else {
                chData[ch].subChannel = (ch - sysStatus.getChOffsetStereo());
                chData[ch].chName = String.format("Ch%2s", ch + 1);
                chData[ch].paramValue.put(FaderSpeak.ChParam.CH_TYPE, channelType.None.ordinal());
            }
            chData[ch].hardName = chData[ch].chName;
            // The boxed send, matrix and group arrays start as nulls inside `Channel` and are
            // zeroed here; `getParam` unboxes them, so these loops must run before any read.
            for (mix = 0; mix < 16; mix++) {
                chData[ch].mixLevel[mix] = 0;
                chData[ch].mixOn[mix] = 0;
                chData[ch].mixPan[mix] = 0;
                chData[ch].mixPre[mix] = 0;
            }
            for (mix = 0; mix < 8; mix++) {
                chData[ch].matrixLevel[mix] = 0;
                chData[ch].matrixOn[mix] = 0;
                chData[ch].matrixPan[mix] = 0;
                chData[ch].matrixPre[mix] = 0;
            }
            for (mix = 0; mix < 8; mix++) {
                chData[ch].muteGroup[mix] = false;
                chData[ch].dcaGroup[mix] = false;
            }
        }

        // One rack and one GEQ per index, so rack `n` and GEQ `n` describe the same unit for
        // `setParam` and `setRack`.
        for (int rack = 0; rack < 16; rack++) {
            rackData[rack] = new Rack();
            geqData[rack] = new GEQ();
        }
        for (mix = 0; mix < 16; mix++) mixSynced[mix] = false;
        for (mix = 0; mix < 8; mix++) {
            matrixSynced[mix] = false;
            muteMaster[mix] = false;
        }
        // Each `OutPort` records its own index; its delay, phase, attenuation and name start at
        // Java defaults.
        for (int out = 0; out < 66; out++) {
            OutPortData[out] = new OutPort(out);
        }

        // Only the synced flag of the copy channel is set here.
        chCopy.isSynced = false;

        // SETUP SOCKET
        faderSocket = new TCPClient(socketHandler, this);

        // set screen size flag (SMALL or LARGE)
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Large and extra-large screen layouts count as `Large`. Every smaller size bucket,
            // including undefined, counts as `Small`.
            screenSize = screenSizes.Large;
        } else {
            screenSize = screenSizes.Small;
        }
    }

    // Periodically Called Routines
    public void resetMeters() {
        // When `lastMeter` is at least 500 ms old, every channel's meters fall back to rest
        // values: 0 for levels and 126 for the two `GR` meters, matching the defaults in
        // `initParams`. The maps are written directly, without per-channel events.
        if (System.currentTimeMillis() - lastMeter >= 500) {
            for (int idx = 0; idx < chData.length; idx++) {
                chData[idx].paramValue.put(FaderSpeak.ChParam.CH_METERPRE, 0);
                chData[idx].paramValue.put(FaderSpeak.ChParam.CH_METEREQIN, 0);
                chData[idx].paramValue.put(FaderSpeak.ChParam.CH_METEREQOUT, 0);
                chData[idx].paramValue.put(FaderSpeak.ChParam.CH_METERDYN0GR, 126);
                chData[idx].paramValue.put(FaderSpeak.ChParam.CH_METERDYN0IN, 0);
                chData[idx].paramValue.put(FaderSpeak.ChParam.CH_METERDYN1GR, 126);
                chData[idx].paramValue.put(FaderSpeak.ChParam.CH_METERDYN1IN, 0);
                chData[idx].paramValue.put(FaderSpeak.ChParam.CH_METERPOST, 0);
            }
            // A single write on channel 0 posts one `CH_METERPRE` event, so listeners redraw once
            // per reset instead of once per channel.
            setParam(false, FaderSpeak.ChParam.CH_METERPRE, 0, 0);
        }
    }

    // To UI Events

    // signals the UI that something has happened to the client
    public void postGlobalEvent(msgType msg, String txt) {
        // Every broadcast from this class uses the action `com.dorvolio.mobile.DATA` with
        // `msgType` as an ordinal extra, and receivers tell them apart by that number. `ChanParam`
        // is dropped here; channel updates are posted by `postChannelEvent`, which adds the param,
        // channel, index and value extras.
        if (msg != msgType.ChanParam) {
            Intent i = new Intent();
            i.setAction("com.dorvolio.mobile.DATA");
            i.putExtra("msgType", msg.ordinal());
            i.putExtra("msgText", txt);
            // `LocalBroadcastManager` delivers only to receivers registered in this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }

    // signals the UI that a channel parameter has been updated
    private void postChannelEvent(FaderSpeak.ChParam p, int ch, int index, int value) {
        // `param` travels as the `ChParam` ordinal, so receivers must map it back with the same
        // enum order.
        Intent i = new Intent();
        i.setAction("com.dorvolio.mobile.DATA");
        i.putExtra("msgType", msgType.ChanParam.ordinal());
        i.putExtra("param", p.ordinal());
        i.putExtra("channel", ch);
        i.putExtra("index", index);
        i.putExtra("value", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    // signals the UI that a GEQ parameter has been updated
    private void postGEQEvent(FaderSpeak.GEQParam p, int rack, int index, int value) {
        // The GEQ message type also carries rack-source updates from `setRack`, under `GEQ_SOURCE`
        // with index 0.
        Intent i = new Intent();
        i.setAction("com.dorvolio.mobile.DATA");
        i.putExtra("msgType", msgType.GEQParam.ordinal());
        i.putExtra("param", p.ordinal());
        i.putExtra("rack", rack);
        i.putExtra("index", index);
        i.putExtra("value", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

    }

    // signals the UI that a General parameter has been updated
    private void postGenEvent(FaderSpeak.GenParam p, int index, int subindex, int value) {
        // Used both for server updates from `socketHandler` and for writes through the GenParam
        // `setParam` overloads.
        Intent i = new Intent();
        i.setAction("com.dorvolio.mobile.DATA");
        i.putExtra("msgType", msgType.GenParam.ordinal());
        i.putExtra("param", p.ordinal());
        i.putExtra("index", index);
        i.putExtra("subindex", subindex);
        i.putExtra("value", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    // checks whether the socket is connected
    public boolean isConnected() {
        // Delegates to the socket client's own connection check.
        return faderSocket.checkConnect();
    }

    public void doConnect() {
        // Does nothing when already connected. An empty host or port posts `Fail` without a
        // connect attempt. A non-numeric port, or any exception from `Connect`, is caught and
        // posted as `Fail` with the exception text.
        if (!isConnected()) {
            try {
                String sServerHost = prefs.getString("ServerHost", "");
                String sServerPort = prefs.getString("ServerPort", "12301");

                if (!sServerHost.equals("") && !sServerPort.equals("")) {
                    // After `Connect` returns, the UI gets a `Connecting...` progress event. The
                    // handler's `Connected` case later starts the login.
                    faderSocket.Connect(sServerHost, Integer.parseInt(sServerPort));
                    postGlobalEvent(msgType.ProgressMsg, "Connecting...");
                } else {
                    Log.d("GLOBAL", "Could not find Server Connection information!");
                    postGlobalEvent(msgType.Fail, "No Server Configured!");
                }
            } catch (Exception ex) {
                Log.d("Connection", ex.toString());
                ex.printStackTrace();
                postGlobalEvent(msgType.Fail, ex.toString());
            }
        }
    }

    public void doDisconnect() {
        // `autoConnect` is cleared before closing, and only an `Authorized` reply sets it true
        // again.
        autoConnect = false;
        faderSocket.CloseConnection(true);
    }

    public void cancelConnect() {
        // Only sets the client's `cancelled` flag; the null check covers a call made before
        // `onCreate` has created the client.
        if (faderSocket != null) faderSocket.cancelled = true;
        Log.d("GLOBAL", "Cancelling connection...");
    }

    public void doLogin() {
        // Sends one message that carries the user name, the password digest and a `CMD_GETSYS`
        // request, so the login also asks for the system status. Missing preferences are sent as
        // empty strings.
        String sUserName = prefs.getString("UserName", "");
        String sPassword = prefs.getString("Password", "");

        FaderSpeak.BaseMessage.Builder baseMsg = FaderSpeak.BaseMessage.newBuilder();
        baseMsg.setUserName(sUserName);
        // The password is sent as the 32-character lowercase hex MD5 produced by `md5`, not as
        // typed.
        baseMsg.setPassHash(md5(sPassword));
        baseMsg.setVersion("20151123.0");

        FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
        cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_GETSYS);
        cmdMsg.setParam(FaderSpeak.ChParam.CH_NONE);
        baseMsg.setCommand(cmdMsg);

        Log.d("GLOBAL", "Sending login / CMD_GETSYS");
        faderSocket.sendCmd(baseMsg);
    }

    public boolean hasMixAccess() {
        // Returns true as soon as any mix or matrix access flag is set. Empty lists give false.
        // `activeUser` must not be null here.
        for (int x = 0; x < activeUser.getAccessMixCount(); x++) {
            if (activeUser.getAccessMix(x)) return true;
        }
        for (int x = 0; x < activeUser.getAccessMatrixCount(); x++) {
            if (activeUser.getAccessMatrix(x)) return true;
        }
        return false;
    }

    public boolean canAccessChannel(int ch) {
        // Decides by the channel's cached type. Mixes and matrices check the flag at their
        // `subChannel`, and a `subChannel` past the list denies access. Out-of-range channels,
        // `Monitor` and `None` are never accessible.
        boolean canaccess = false;
        if (activeUser != null) {
            if (ch < chData.length && ch >= 0) {
                switch (getType(ch)) {
                    case Matrix:
                        if (chData[ch].subChannel < activeUser.getAccessMatrixCount() && activeUser.getAccessMatrix(chData[ch].subChannel))
                            canaccess = true;
                        break;
                    case Mix:
                        if (chData[ch].subChannel < activeUser.getAccessMixCount() && activeUser.getAccessMix(chData[ch].subChannel))
                            canaccess = true;
                        break;
                    case Input:
                        // Input channels are grouped in eights and checked against flag `ch / 8`;
                        // a list too short to reach that group allows access. Channel 17, for
                        // example, checks flag 2.
                        if (activeUser.getAccessChannelsCount() <= ch / 8 || activeUser.getAccessChannels(ch / 8))
                            canaccess = true;
                        break;
                    case STIN:
                        // All stereo inputs share flag 9, with the same rule that a list of nine
                        // or fewer flags allows access.
                        if (activeUser.getAccessChannelsCount() <= 9 || activeUser.getAccessChannels(9))
                            canaccess = true;
                        break;
                    case Stereo:
                        // Stereo-kind channels (`ST L`, `ST R` and `Mono`) follow the main-mix
                        // permission.
                        if (activeUser.getAccessMainMix()) canaccess = true;
                        break;
                }
            }
        } else {
            // no user record yet: nothing is restricted
            canaccess = true;
        }
        return canaccess;
    }

    public ConsoleTypes getConsole() {
        // Turns the status's integer console type into the enum by ordinal. The server's numbering
        // must follow the order of `ConsoleTypes` and stay within its five values.
        return ConsoleTypes.values()[sysStatus.getConsoleType()];
    }

    public void initParams() {
        // Registers default, minimum, maximum and step for the channel parameters. Most use step
        // 1; the two dynamics thresholds use 10. A repeated key simply replaces the earlier entry,
        // and the `SysStatus` case overrides the EQ entries per console after this runs.
        initParam(FaderSpeak.ChParam.CH_BUSTYPE, 1, 0, 2);
        initParam(FaderSpeak.ChParam.CH_PANLINK, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_GROUP, 0, 0, 40);
        initParam(FaderSpeak.ChParam.CH_PAIR, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_CUE, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_MUTEGROUP, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_DCAGROUP, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_PATCHIN, 0, 0, 120);
        initParam(FaderSpeak.ChParam.CH_HA, 0, 0, 72);
        initParam(FaderSpeak.ChParam.CH_FADER, 0, 0, 1023);
        initParam(FaderSpeak.ChParam.CH_RELATIVEHA, 0, 0, 72);
        initParam(FaderSpeak.ChParam.CH_RELATIVEFADER, 0, 0, 1023);
        initParam(FaderSpeak.ChParam.CH_PHANTOM, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_PHASE, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_INSERTON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_DIRECTOUTON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_TOSTEREOON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_TOMONOON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_FADER, 0, 0, 1023);
        initParam(FaderSpeak.ChParam.CH_ON, 1, 0, 1);
        initParam(FaderSpeak.ChParam.CH_PAN, 0, -63, 63);
        initParam(FaderSpeak.ChParam.CH_BALANCE, 0, -63, 63);
        initParam(FaderSpeak.ChParam.CH_NAME, 0, 0, 8);

        initParam(FaderSpeak.ChParam.CH_SENDTOMIX, 0, 0, 1023);
        initParam(FaderSpeak.ChParam.CH_SENDTOMIXON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_SENDTOMIXPRE, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_SENDTOMIXPAN, 0, -63, 63);

        initParam(FaderSpeak.ChParam.CH_SENDTOMATRIX, 0, 0, 1023);
        initParam(FaderSpeak.ChParam.CH_SENDTOMATRIXON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_SENDTOMATRIXPRE, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_SENDTOMATRIXPAN, 0, -63, 63);

        initParam(FaderSpeak.ChParam.CH_DYN0ON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_DYN0TYPE, 0, 0, 6);
        initParam(FaderSpeak.ChParam.CH_DYN0ATTACK, 0, 0, 120);
        initParam(FaderSpeak.ChParam.CH_DYN0RANGE, -56, -70, 0);
        initParam(FaderSpeak.ChParam.CH_DYN0HOLD, 60, 0, 215);
        initParam(FaderSpeak.ChParam.CH_DYN0DECAY, 44, 0, 159);
        initParam(FaderSpeak.ChParam.CH_DYN0RATIO, 0, 0, 15);
        initParam(FaderSpeak.ChParam.CH_DYN0GAIN, 0, 0, 180);
        initParam(FaderSpeak.ChParam.CH_DYN0KNEE, 0, 0, 89);
        initParam(FaderSpeak.ChParam.CH_DYN0THRESHOLD, -260, -540, 0, 10);

        initParam(FaderSpeak.ChParam.CH_DYN1ON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_DYN1TYPE, 2, 0, 6);
        initParam(FaderSpeak.ChParam.CH_DYN1ATTACK, 30, 0, 120);
        initParam(FaderSpeak.ChParam.CH_DYN1RANGE, -56, -70, 0);
        initParam(FaderSpeak.ChParam.CH_DYN1HOLD, 60, 0, 215);
        initParam(FaderSpeak.ChParam.CH_DYN1RELEASE, 37, 0, 159);
        initParam(FaderSpeak.ChParam.CH_DYN1RATIO, 6, 0, 15);
        initParam(FaderSpeak.ChParam.CH_DYN1GAIN, 0, 0, 180);
        initParam(FaderSpeak.ChParam.CH_DYN1KNEE, 2, 0, 89);
        initParam(FaderSpeak.ChParam.CH_DYN1THRESHOLD, -80, -540, 0, 10);

        initParam(FaderSpeak.ChParam.CH_EQFLATTEN, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_EQATT, 0, -960, 240);
        initParam(FaderSpeak.ChParam.CH_EQHPFON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_EQHPFFREQ, 28, 4, 63);
        initParam(FaderSpeak.ChParam.CH_EQTYPE, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_EQON, 1, 0, 1);

        initParam(FaderSpeak.ChParam.CH_EQ1TYPE, 1, 0, 2);
        initParam(FaderSpeak.ChParam.CH_EQ4TYPE, 1, 0, 2);
        initParam(FaderSpeak.ChParam.CH_EQ1HPFON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_EQ4LPFON, 0, 0, 1);
        initParam(FaderSpeak.ChParam.CH_EQ1Q, 23, 0, 40);
        initParam(FaderSpeak.ChParam.CH_EQ1F, 36, 4, 124);
        initParam(FaderSpeak.ChParam.CH_EQ1G, 0, -180, 180);
        initParam(FaderSpeak.ChParam.CH_EQ2Q, 23, 0, 40);
        initParam(FaderSpeak.ChParam.CH_EQ2F, 72, 4, 124);
        initParam(FaderSpeak.ChParam.CH_EQ2G, 0, -180, 180);
        initParam(FaderSpeak.ChParam.CH_EQ3Q, 23, 0, 40);
        initParam(FaderSpeak.ChParam.CH_EQ3F, 96, 4, 124);
        initParam(FaderSpeak.ChParam.CH_EQ3G, 0, -180, 180);
        initParam(FaderSpeak.ChParam.CH_EQ4Q, 23, 0, 40);
        initParam(FaderSpeak.ChParam.CH_EQ4F, 112, 4, 124);
        initParam(FaderSpeak.ChParam.CH_EQ4G, 0, -180, 180);

        initParam(FaderSpeak.ChParam.CH_METERPRE, 0, 0, 128);
        initParam(FaderSpeak.ChParam.CH_METERDYN0GR, 126, 0, 128);
        initParam(FaderSpeak.ChParam.CH_METERDYN0IN, 0, 0, 128);
        initParam(FaderSpeak.ChParam.CH_METERDYN1GR, 126, 0, 128);
        initParam(FaderSpeak.ChParam.CH_METERDYN1IN, 0, 0, 128);
        initParam(FaderSpeak.ChParam.CH_METEREQIN, 0, 0, 128);
        initParam(FaderSpeak.ChParam.CH_METEREQOUT, 0, 0, 128);
        initParam(FaderSpeak.ChParam.CH_METERPOST, 0, 0, 128);
        // The upper bound follows the enum's size, so `setParam` never stores a type `getType`
        // cannot look up.
        initParam(FaderSpeak.ChParam.CH_TYPE, 0, 0, channelType.values().length - 1);
    }

    public void initParam(FaderSpeak.ChParam param, int def, int min, int max) {
        // Step defaults to 1.
        initParam(param, def, min, max, 1);
    }

    public void initParam(FaderSpeak.ChParam param, int def, int min, int max, int step) {
        // Overwrites all four maps for the key, so the last registration of a parameter wins.
        paramMin.put(param, min);
        paramMax.put(param, max);
        paramStep.put(param, step);
        paramDefault.put(param, def);
    }

    public void setParam(boolean fromUI, FaderSpeak.ChParam param, int channel, boolean value) {
        // The boolean overloads store true as 1 and false as 0, at index 0 unless one is given.
        setParam(fromUI, param, channel, 0, (value ? 1 : 0));
    }

    public void setParam(boolean fromUI, FaderSpeak.ChParam param, int channel, int value) {
        setParam(fromUI, param, channel, 0, value);
    }

    public void setParam(boolean fromUI, FaderSpeak.ChParam param, int channel, int index, boolean value) {
        setParam(fromUI, param, channel, index, (value ? 1 : 0));
    }

    // sets a channel parameter and also triggers an update to the UI
    public void setParam(boolean fromUI, FaderSpeak.ChParam param, int channel, int index, int value) {
        // Out-of-range channels are ignored entirely: no cache write, no server message, no event.
        // Send and group parameters write one slot of the channel's arrays, and an out-of-range
        // index skips only the write while the value is still sent and posted. Everything else is
        // clamped to its registered range before it is stored, sent and posted.
        if (channel >= 0 && channel < chData.length) {
            switch (param) {
                // `CH_NONE` carries sync markers rather than data.
                case CH_NONE:
                    if (value == -1) {
                        // Value -1 marks a bus synced. The tests run from the highest offset down
                        // because each is only a lower bound. With the default offsets, channel 96
                        // sets `mainSynced`, 90 sets `matrixSynced[2]` and 75 sets `mixSynced[3]`,
                        // while 97 gives position 9, past the matrix array, and sets nothing.
                        if (channel == sysStatus.getChOffsetStereo()) {
                            mainSynced = true;
                        } else if (channel >= sysStatus.getChOffsetMatrix()) {
                            if (channel - sysStatus.getChOffsetMatrix() < matrixSynced.length)
                                matrixSynced[channel - sysStatus.getChOffsetMatrix()] = true;
                        } else if (channel >= sysStatus.getChOffsetMix()) {
                            if (channel - sysStatus.getChOffsetMix() < mixSynced.length)
                                mixSynced[channel - sysStatus.getChOffsetMix()] = true;
                        }
                    }
                    // Value 1 marks just this channel's cached data as synced.
                    if (value == 1) chData[channel].isSynced = true;
                    break;
                case CH_MUTEGROUP:
                    // Group membership is stored as a boolean: any positive value counts as a
                    // member.
                    if (index >= 0 && index < chData[channel].muteGroup.length)
                        chData[channel].muteGroup[index] = (value > 0);
                    break;
                case CH_DCAGROUP:
                    if (index >= 0 && index < chData[channel].dcaGroup.length)
                        chData[channel].dcaGroup[index] = (value > 0);
                    break;
                // Send levels, on, pre and pan are stored without clamping, unlike the default
                // branch.
                case CH_SENDTOMIX:
                    if (index >= 0 && index < chData[channel].mixLevel.length)
                        chData[channel].mixLevel[index] = value;
                    break;
                case CH_SENDTOMIXON:
                    if (index >= 0 && index < chData[channel].mixOn.length)
                        chData[channel].mixOn[index] = value;
                    break;
                case CH_SENDTOMIXPRE:
                    if (index >= 0 && index < chData[channel].mixPre.length)
                        chData[channel].mixPre[index] = value;
                    break;
                case CH_SENDTOMIXPAN:
                    if (index >= 0 && index < chData[channel].mixPan.length)
                        chData[channel].mixPan[index] = value;
                    break;
                case CH_SENDTOMATRIX:
                    if (index >= 0 && index < chData[channel].matrixLevel.length)
                        chData[channel].matrixLevel[index] = value;
                    break;
                case CH_SENDTOMATRIXON:
                    if (index >= 0 && index < chData[channel].matrixOn.length)
                        chData[channel].matrixOn[index] = value;
                    break;
                case CH_SENDTOMATRIXPRE:
                    if (index >= 0 && index < chData[channel].matrixPre.length)
                        chData[channel].matrixPre[index] = value;
                    break;
                case CH_SENDTOMATRIXPAN:
                    if (index >= 0 && index < chData[channel].matrixPan.length)
                        chData[channel].matrixPan[index] = value;
                    break;
                default:
                    // Example: a `CH_FADER` value of 1100 becomes 1023, and a `CH_PAN` value of
                    // -80 becomes -63. `paramMax.get` is unboxed, so a parameter never registered
                    // by `initParam` throws `NullPointerException` here.
                    if (value > paramMax.get(param)) value = paramMax.get(param);
                    if (value < paramMin.get(param)) value = paramMin.get(param);
                    chData[channel].paramValue.put(param, value);
                    break;
            }
            // Only UI-originated writes go to the server, carrying the clamped value and the
            // index. Server updates arrive with `fromUI` false, so they are not echoed back.
            if (fromUI) {
                FaderSpeak.ChannelParam.Builder cmdMsg = FaderSpeak.ChannelParam.newBuilder();
                cmdMsg.setParam(param);
                cmdMsg.setChannel(channel);
                cmdMsg.setIndex(index);
                cmdMsg.addValue(value);
                faderSocket.sendCmd(cmdMsg);
            }
            // The UI is notified for both UI and server writes, so every view listening to the
            // broadcast stays in step with the cache.
            postChannelEvent(param, channel, index, value);
        }
    }

    public void setParam(Boolean fromUI, FaderSpeak.ChParam param, Integer channel, String value) {
        // Names always use index 0.
        setParam(fromUI, param, channel, 0, value);
    }

    public void setParam(Boolean fromUI, FaderSpeak.ChParam param, Integer channel, Integer index, String value) {
        // Only `CH_NAME` is handled; other parameters change nothing and post no event. The event
        // carries value 0, and listeners read the name itself with `getParamStr`.
        switch (param) {
            case CH_NAME:
                chData[channel].chName = value;
                if (fromUI) {
                    FaderSpeak.ChannelParam.Builder cmdMsg = FaderSpeak.ChannelParam.newBuilder();
                    cmdMsg.setChannel(channel);
                    cmdMsg.addValuestr(value);
                    cmdMsg.setParam(FaderSpeak.ChParam.CH_NAME);
                    faderSocket.sendCmd(cmdMsg);
                }
                // `hardName` is untouched, so the generated label stays available.
                postChannelEvent(param, channel, index, 0);
                break;

        }
    }

    // gets a (local cached) sub channel of the specified channel
    public Integer getSubChannel(Integer channel) {
        // Returns 0 for an out-of-range channel, the same value the first channel of each kind
        // has.
        if (channel < 0 || channel >= chData.length)
            return 0;
        else
            return chData[channel].subChannel;
    }

    // gets a (local cached) channel parameter value from the specified channel
    public Integer getParam(FaderSpeak.ChParam param, Integer channel) {
        // Reads index 0.
        return getParam(param, channel, 0);
    }

    public boolean getParamBool(FaderSpeak.ChParam param, Integer channel) {
        return getParamBool(param, channel, 0);
    }

    public boolean getParamBool(FaderSpeak.ChParam param, Integer channel, Integer index) {
        // Any nonzero value counts as true, so a pan of -5 reads as true.
        return getParam(param, channel, index) != 0;
    }

    public Integer getParam(FaderSpeak.ChParam param, Integer channel, Integer index) {
        // Indexes above 16 are replaced by 0 before the array lookup, and a channel outside
        // `chData` returns 0. Map-held parameters return 0 when the channel has no entry, not the
        // registered default.
        if (index > 16) index = 0;
        Integer returnValue = 0;
        if (channel >= 0 && channel < chData.length) {
            switch (param) {
                case CH_MUTEGROUP:
                    returnValue = (chData[channel].muteGroup[index] ? 1 : 0);
                    break;
                case CH_DCAGROUP:
                    returnValue = (chData[channel].dcaGroup[index] ? 1 : 0);
                    break;
                case CH_SENDTOMIX:
                    returnValue = chData[channel].mixLevel[index];
                    break;
                case CH_SENDTOMIXON:
                    returnValue = chData[channel].mixOn[index];
                    break;
                case CH_SENDTOMIXPRE:
                    returnValue = chData[channel].mixPre[index];
                    break;
                case CH_SENDTOMIXPAN:
                    returnValue = chData[channel].mixPan[index];
                    break;
                case CH_SENDTOMATRIX:
                    returnValue = chData[channel].matrixLevel[index];
                    break;
                case CH_SENDTOMATRIXON:
                    returnValue = chData[channel].matrixOn[index];
                    break;
                case CH_SENDTOMATRIXPRE:
                    returnValue = chData[channel].matrixPre[index];
                    break;
                case CH_SENDTOMATRIXPAN:
                    returnValue = chData[channel].matrixPan[index];
                    break;
                default:
                    // `containsKey` guards the unboxing, so a parameter that was never stored
                    // reads as 0.
                    returnValue = (chData[channel].paramValue.containsKey(param) ? chData[channel].paramValue.get(param) : 0);
                    break;
            }
        }
        return returnValue;
    }

    // sets a GEQ parameter and also triggers an update to the UI
    public void setParam(Boolean fromUI, FaderSpeak.GEQParam param, Integer rack, Integer index, Integer value) {
        // `rack` and `index` are used as given. Whatever the parameter, a UI write is sent and an
        // event posted.
        switch (param) {
            case GEQ_NONE:
                // `GEQ_NONE` with value 1 marks that rack's GEQ synced; other values change
                // nothing.
                if (value == 1) geqData[rack].isSynced = true;
                break;
            case GEQ_TYPE:
                geqData[rack].GEQType = value;
                break;
            case GEQ_BANDSAVAIL:
                geqData[rack].GEQBandsAvail = value;
                break;
            case GEQ_LINK:
                geqData[rack].GEQLink = value;
                break;
            case GEQ_LINKLR:
                geqData[rack].GEQLinkLR = value;
                break;
            case GEQ_ON:
                geqData[rack].GEQOn = value;
                break;
            // Band values are stored by the band index, 0–30 given the 31 slots.
            case GEQ_BAND:
                geqData[rack].GEQBand[index] = value;
                break;
            // The source is kept on the rack record, not the GEQ, and is the number
            // `getRackPatchStr` translates.
            case GEQ_SOURCE:
                rackData[rack].RackSource = value;
                break;
        }
        // UI writes go out as a GEQ command with rack, index, parameter and value.
        if (fromUI) {
            FaderSpeak.GEQSetParam.Builder cmdMsg = FaderSpeak.GEQSetParam.newBuilder();
            cmdMsg.setRack(rack);
            cmdMsg.setIndex(index);
            cmdMsg.setParam(param);
            cmdMsg.addValue(value);
            faderSocket.sendCmd(cmdMsg);
        }
        // The event reuses the same rack, index and value for both UI and server writes.
        postGEQEvent(param, rack, index, value);
    }

    /**
     * `GEQ_NONE` and parameters without a case read as 0.
     */
    public Integer getParam(FaderSpeak.GEQParam param, Integer rack, Integer index) {
        Integer returnValue = 0;
        switch (param) {
            case GEQ_TYPE:
                returnValue = geqData[rack].GEQType;
                break;
            case GEQ_BANDSAVAIL:
                returnValue = geqData[rack].GEQBandsAvail;
                break;
            case GEQ_LINK:
                returnValue = geqData[rack].GEQLink;
                break;
            case GEQ_LINKLR:
                returnValue = geqData[rack].GEQLinkLR;
                break;
            case GEQ_ON:
                returnValue = geqData[rack].GEQOn;
                break;
            case GEQ_BAND:
                returnValue = geqData[rack].GEQBand[index];
                break;
            case GEQ_SOURCE:
                returnValue = rackData[rack].RackSource;
                break;
        }

        return returnValue;
    }

    public Integer getParam(FaderSpeak.GenParam param, Integer index, Integer subindex) {
        // Mute masters and out-port fields are read with bounds checks. Out-of-range indexes and
        // parameters without a case return 0.
        switch (param) {
            case GEN_MUTEMASTER:
                if (index >= 0 && index < muteMaster.length) {
                    return (muteMaster[index] ? 1 : 0);
                }
                return 0;
            case GEN_OUT_DELAYON:
                if (index >= 0 && index < OutPortData.length) {
                    return (OutPortData[index].delayOn ? 1 : 0);
                }
                return 0;
            case GEN_OUT_DELAYTIME:
                if (index >= 0 && index < OutPortData.length) {
                    return OutPortData[index].delayTime;
                }
                return 0;
            case GEN_OUT_PHASE:
                if (index >= 0 && index < OutPortData.length) {
                    return (OutPortData[index].phase ? 1 : 0);
                }
                return 0;
            case GEN_OUT_ATT:
                if (index >= 0 && index < OutPortData.length) {
                    return OutPortData[index].attenuation;
                }
        }
        return 0;
    }

    // sets a general parameter and also triggers an update to the UI
    public void setParam(Boolean fromUI, FaderSpeak.GenParam param, Integer index, Integer subindex, Integer value) {
        // Stores the value for parameters that have state here. Every call then sends a UI write
        // and posts an event with subindex 0, whatever subindex was passed.
        switch (param) {

            case GEN_MUTEMASTER:
                if (index >= 0 && index < muteMaster.length) {
                    muteMaster[index] = value != 0;
                }
                break;
            // The selected channel is only logged here, not cached.
            case GEN_SELCHANNEL:
                Log.d("GLOBAL", String.format("Setting Sel Channel to %d", value));
                break;
            case GEN_OUT_DELAYON:
                if (index >= 0 && index < OutPortData.length) {
                    OutPortData[index].delayOn = value > 0;
                }
                break;
            case GEN_OUT_DELAYTIME:
                if (index >= 0 && index < OutPortData.length) {
                    OutPortData[index].delayTime = value;
                }
                break;
            case GEN_OUT_PHASE:
                if (index >= 0 && index < OutPortData.length) {
                    OutPortData[index].phase = value > 0;
                }
                break;
            case GEN_OUT_ATT:
                if (index >= 0 && index < OutPortData.length) {
                    OutPortData[index].attenuation = value;
                }
                break;
            // The count is stored as given, separate from the fixed 66 `OutPort` entries.
            case GEN_OUT_COUNT:
                Log.d("GLOBAL", String.format("Setting OutPort Count to %d", value));
                maxOutport = value;
                break;
            // Value 1 marks the out-port data as synced; other values leave the flag as it is.
            case GEN_OUT_ALL:
                if (value == 1) outportSynced = true;
                break;
        }
        if (fromUI) {
            FaderSpeak.GeneralParam.Builder cmdMsg = FaderSpeak.GeneralParam.newBuilder();
            cmdMsg.setIndex(index);
            cmdMsg.setParam(param);
            cmdMsg.addValue(value);
            faderSocket.sendCmd(cmdMsg);
        }

        // The UI message carries index and value; a UI write to the server sets index, parameter
        // and value but no subindex.
        postGenEvent(param, index, 0, value);
    }

    public void setParam(Boolean fromUI, FaderSpeak.GenParam param, Integer index, Integer subindex, String value) {
        // Only `GEN_OUT_NAME` is stored; other parameters are still sent and posted.
        switch (param) {
            case GEN_OUT_NAME:
                if (index >= 0 && index < OutPortData.length) {
                    OutPortData[index].hardname = value;
                }
                break;
        }
        if (fromUI) {
            FaderSpeak.GeneralParam.Builder cmdMsg = FaderSpeak.GeneralParam.newBuilder();
            cmdMsg.setIndex(index);
            cmdMsg.setParam(param);
            cmdMsg.addValuestr(value);
            faderSocket.sendCmd(cmdMsg);
        }
        // The event carries 1 in place of the string.
        postGenEvent(param, index, 0, 1);
    }

    public void reqParam(FaderSpeak.GenParam param, Integer index, Integer subindex) {
        // Asks the server for a current value instead of setting one: `request` is true and no
        // value is added.
        FaderSpeak.GeneralParam.Builder cmdMsg = FaderSpeak.GeneralParam.newBuilder();
        cmdMsg.setRequest(true);
        cmdMsg.setIndex(index);
        cmdMsg.setSubindex(subindex);
        cmdMsg.setParam(param);
        faderSocket.sendCmd(cmdMsg);
    }

    // updates the cached rack source/type setting
    public void setRack(Boolean fromUI, Integer rack, Integer source, Integer type) {
        // Stores a rack's number, source and type in one call and marks the rack synced. The UI
        // hears of it as a `GEQ_SOURCE` event with index 0.
        Log.d("RACK", String.format("Rack %d is type %d, source %d", rack, type, source));
        rackData[rack].RackRack = rack;
        rackData[rack].RackSource = source;
        rackData[rack].RackType = type;
        rackData[rack].isSynced = true;
        // Only the source goes into the event; the type is read from `rackData`.
        postGEQEvent(FaderSpeak.GEQParam.GEQ_SOURCE, rack, 0, source);
    }

    public String getParamStr(FaderSpeak.ChParam param, Integer channel) {
        // `CH_NAME` returns the current, possibly renamed, label, and `CH_HARDNAME` the label
        // generated from the layout. Other parameters and out-of-range channels give an empty
        // string.
        String chName = "";
        switch (param) {
            case CH_NAME:
                if (channel >= 0 && channel < chData.length) {
                    chName = chData[channel].chName;
                }
                break;
            case CH_HARDNAME:
                if (channel >= 0 && channel < chData.length) {
                    chName = chData[channel].hardName;
                }
                break;
        }
        return chName;
    }

    // gets the patch name of a rack
    public String getRackPatchStr(Integer rack) {
        // Turns a rack's raw source number into a label. Sources that name a mix, matrix, input
        // insert or stereo bus return that channel's current name, and the rest fall back to the
        // patch table.
        if (sysStatus.getConsoleType() == ConsoleTypes.LS9.ordinal()) {
            if (rackData[rack].RackSource == 0) {
                return "(No Patch)";
            } else if (rackData[rack].RackSource >= 1 && rackData[rack].RackSource <= 16) {
                // Sources 1–16 and 127–142 both resolve to the mix channels, so source 3 and
                // source 129 give the same name. With the default offsets, source 100 returns
                // `chData[5]`'s name (`Ch 6` until renamed), source 152 `ST R`, and source 30
                // falls through to the table entry `MONC`.
                return chData[rackData[rack].RackSource - 1 + sysStatus.getChOffsetMix()].chName;
            } else if (rackData[rack].RackSource >= 17 && rackData[rack].RackSource <= 24) {
                return chData[rackData[rack].RackSource - 17 + sysStatus.getChOffsetMatrix()].chName;
            } else if (rackData[rack].RackSource >= 95 && rackData[rack].RackSource <= 126) {
                return chData[rackData[rack].RackSource - 95 + sysStatus.getChOffsetInput()].chName;
            } else if (rackData[rack].RackSource >= 127 && rackData[rack].RackSource <= 142) {
                return chData[rackData[rack].RackSource - 127 + sysStatus.getChOffsetMix()].chName;
            } else if (rackData[rack].RackSource >= 143 && rackData[rack].RackSource <= 150) {
                return chData[rackData[rack].RackSource - 143 + sysStatus.getChOffsetMatrix()].chName;
            } else if (rackData[rack].RackSource >= 151 && rackData[rack].RackSource <= 153) {
                return chData[rackData[rack].RackSource - 151 + sysStatus.getChOffsetStereo()].chName;
            } else if (rackData[rack].RackSource >= 0 && rackData[rack].RackSource < mapOutPatchLS9.length) {
                // Reached by sources in the table's other ranges, such as the `DIRECT` and `CAS`
                // entries.
                return mapOutPatchLS9[rackData[rack].RackSource];
            }
        } else if (sysStatus.getConsoleType() == ConsoleTypes.M7CL.ordinal()) {
            // Same scheme as the `LS9` branch, but the input-insert range starts at 79 because
            // this table has 48 `DIRECT` entries; source 79 is the first input channel.
            if (rackData[rack].RackSource == 0) {
                return "(No Patch)";
            } else if (rackData[rack].RackSource >= 1 && rackData[rack].RackSource <= 16) {
                return chData[rackData[rack].RackSource - 1 + sysStatus.getChOffsetMix()].chName;
            } else if (rackData[rack].RackSource >= 17 && rackData[rack].RackSource <= 24) {
                return chData[rackData[rack].RackSource - 17 + sysStatus.getChOffsetMatrix()].chName;
            } else if (rackData[rack].RackSource >= 79 && rackData[rack].RackSource <= 126) {
                return chData[rackData[rack].RackSource - 79 + sysStatus.getChOffsetInput()].chName;
            } else if (rackData[rack].RackSource >= 127 && rackData[rack].RackSource <= 142) {
                return chData[rackData[rack].RackSource - 127 + sysStatus.getChOffsetMix()].chName;
            } else if (rackData[rack].RackSource >= 143 && rackData[rack].RackSource <= 150) {
                return chData[rackData[rack].RackSource - 143 + sysStatus.getChOffsetMatrix()].chName;
            } else if (rackData[rack].RackSource >= 151 && rackData[rack].RackSource <= 153) {
                return chData[rackData[rack].RackSource - 151 + sysStatus.getChOffsetStereo()].chName;
            } else if (rackData[rack].RackSource >= 0 && rackData[rack].RackSource < mapOutPatchM7CL.length) {
                return mapOutPatchM7CL[rackData[rack].RackSource];
            }
        }
        // Console types other than these two, or a source past the end of the table, give
        // `Unknown`.
        return "Unknown";
    }

    // gets the (locally cached) type of the specified channel
    public channelType getType(Integer channel) {
        // Returns `None` for out-of-range channels or channels without a stored type. The stored
        // number indexes `channelType` directly, and `setParam` keeps it within the enum's range.
        return ((channel >= 0 && channel < chData.length && chData[channel].paramValue.containsKey(FaderSpeak.ChParam.CH_TYPE))
                ? channelType.values()[chData[channel].paramValue.get(FaderSpeak.ChParam.CH_TYPE)] : channelType.None);
    }

    // gets the name of the specified MIX bus, -1=Main Mix
    public String getBusName(Integer busIndex) {
        String returnValue = "";
        // -1 stands for the main mix. Other indexes count from the mix offset, so with the default
        // layout bus 3 is `chData[75]`, `Mx 4` until renamed. Out-of-range indexes give an empty
        // string.
        if (busIndex == -1) return "Main Mix";
        try {
            returnValue = ((sysStatus.getChOffsetMix() + busIndex >= 0 && sysStatus.getChOffsetMix() + busIndex < chData.length) ? chData[sysStatus.getChOffsetMix() + busIndex].chName : "");
        } catch (Exception ex) {
            returnValue = "";
            ex.printStackTrace();
        }
        return returnValue;
    }

    // gets the name of the specified MTX bus, -1=Main Mix
    public String getMTXName(Integer busIndex) {
        String returnValue = "";
        // -1 again means the main mix. Matrix indexes count from the matrix offset, so with the
        // default layout matrix 0 is `chData[88]`, `Mt 1` until renamed.
        if (busIndex == -1) return "Main Mix";
        try {
            returnValue = ((sysStatus.getChOffsetMatrix() + busIndex >= 0 && sysStatus.getChOffsetMatrix() + busIndex < chData.length) ? chData[sysStatus.getChOffsetMatrix() + busIndex].chName : "");
        } catch (Exception ex) {
            returnValue = "";
            ex.printStackTrace();
        }
        return returnValue;
    }

    // MISC Functions
    public void sendReq(String param, int index, int chStart, int chEnd) {
        // Sends nothing unless the socket reports a connection, and an unrecognised request name
        // sends nothing. The `BUSSYNC`, `CHANNELSYNC`, `GEQSYNC`, `MUTEMASTERSYNC` and `RACKSYNC`
        // commands pass only `chStart`.
        if (faderSocket.IsConnected()) {
            if ("BUSSYNC".equals(param)) {
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_BUSSYNC);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NONE);
                cmdMsg.setChannelLo(chStart);
                faderSocket.sendCmd(cmdMsg);
            } else if ("CHANNELSYNC".equals(param)) {
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_CHANNELSYNC);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NONE);
                cmdMsg.setChannelLo(chStart);
                faderSocket.sendCmd(cmdMsg);
            } else if ("GEQSYNC".equals(param)) {
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_GEQSYNC);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NONE);
                cmdMsg.setChannelLo(chStart);
                faderSocket.sendCmd(cmdMsg);
            } else if ("MUTEMASTERSYNC".equals(param)) {
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_MUTEMASTERSYNC);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NONE);
                cmdMsg.setChannelLo(chStart);
                faderSocket.sendCmd(cmdMsg);
            } else if ("RACKSYNC".equals(param)) {
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_RACKSYNC);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NONE);
                cmdMsg.setChannelLo(chStart);
                faderSocket.sendCmd(cmdMsg);
            } else if ("SYNC".equals(param)) {
                // Requests type, fader, on, cue and name for channels `chStart` to `chEnd`, each
                // as its own `CMD_SYNCPARAM` command.
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_TYPE);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_FADER);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_ON);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_CUE);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NAME);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_CUE);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);

            } else if ("SYNC_SEND".equals(param)) {
                // Asks for one send bus, `index`, across the channel range: level, on, pre and
                // pan, each with index low and high set to that bus, then the channels' names and
                // cue.
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_SENDTOMIX);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                cmdMsg.setIndexLo(index);
                cmdMsg.setIndexHi(index);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_SENDTOMIXON);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                cmdMsg.setIndexLo(index);
                cmdMsg.setIndexHi(index);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_SENDTOMIXPRE);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                cmdMsg.setIndexLo(index);
                cmdMsg.setIndexHi(index);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_SENDTOMIXPAN);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                cmdMsg.setIndexLo(index);
                cmdMsg.setIndexHi(index);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NAME);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);
                cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCPARAM);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_CUE);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);

            } else if ("STATUS".equals(param)) {
                // Repeats the status request the login sends, without credentials.
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_GETSYS);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NONE);
                faderSocket.sendCmd(cmdMsg);
            } else if (param.equals("SYNC_CHANNEL")) {
                // Asks for whole channels in the range `chStart` to `chEnd` with one command.
                FaderSpeak.Command.Builder cmdMsg = FaderSpeak.Command.newBuilder();
                cmdMsg.setCommand(FaderSpeak.CmdParam.CMD_SYNCCHANNEL);
                cmdMsg.setParam(FaderSpeak.ChParam.CH_NONE);
                cmdMsg.setChannelLo(chStart);
                cmdMsg.setChannelHi(chEnd);
                faderSocket.sendCmd(cmdMsg);
            }
        }
    }

    public String md5(String s) {
        // Hashes the bytes of `s` in the platform's default charset and writes each digest byte as
        // two lowercase hex digits, 32 characters in all.
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String (two digits per byte)
            StringBuffer hexString = new StringBuffer();
            // Adding 256 forces a three-digit hex string whose first digit is dropped, keeping
            // leading zeros. Byte 0x0A gives 266, `10a`, then `0a`; byte 0xFF gives 511, `1ff`,
            // then `ff`.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString((messageDigest[i] & 0xFF) + 256).substring(1));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and returns an empty string.
        return "";
    }

    //Local Timers
    private Timer meterTimer;

    /**
     * One cached channel. Scalar parameters live in `paramValue`, keyed by `ChParam`. Per-bus
     * sends use the arrays, 16 mix slots and 8 matrix slots, and mute and DCA groups have 8 slots
     * each. As an inner class, each instance belongs to a `Global`.
     */
    public class Channel {
        public int subChannel;
        /**
         * Holds values already clamped by `setParam`, plus the type and initial values `onCreate`
         * puts in directly.
         */
        public HashMap<FaderSpeak.ChParam, Integer> paramValue = new HashMap<>();
        /**
         * Boxed arrays start full of nulls; `onCreate` zeroes them for every `chData` slot before
         * they are read.
         */
        public Integer[] mixLevel = new Integer[16];
        public Integer[] mixOn = new Integer[16];
        public Integer[] mixPre = new Integer[16];
        public Integer[] mixPan = new Integer[16];
        public Integer[] matrixLevel = new Integer[8];
        public Integer[] matrixOn = new Integer[8];
        public Integer[] matrixPre = new Integer[8];
        public Integer[] matrixPan = new Integer[8];
        /**
         * The group arrays also start null, and `onCreate` sets them to false.
         */
        public Boolean[] muteGroup = new Boolean[8];
        public Boolean[] dcaGroup = new Boolean[8];
        /**
         * Set by `CH_NONE` with value 1 and cleared by `clearSynced`.
         */
        public boolean isSynced = false;
        public String chName = "";
        public String hardName = "";
    }

    /**
     * Cached state of one graphic EQ, written through the GEQ `setParam` and read back by the GEQ
     * `getParam`.
     */
    public class GEQ {
        public int GEQRack = 0;
        public int GEQType = 0;
        /**
         * Defaults to all 31 band slots.
         */
        public int GEQBandsAvail = 31;
        public int GEQLink = 0;
        public int GEQLinkLR = 0;
        public int GEQOn = 1;
        /**
         * Indexed directly by the `GEQ_BAND` index.
         */
        public int[] GEQBand = new int[31];
        public boolean isSynced = false;
    }

    /**
     * Cached settings of one output port, filled through the GenParam `setParam` overloads.
     */
    public class OutPort {
        public int index;
        public boolean delayOn;
        public int delayTime;
        public boolean phase;
        public int attenuation;
        /**
         * Stays null until a `GEN_OUT_NAME` value arrives.
         */
        public String hardname;

        public OutPort(int out) {
            index = out;
        }
    }

    /**
     * `RackSource` is the raw patch number that `getRackPatchStr` translates. `setRack` fills all
     * three numbers at once and sets `isSynced`.
     */
    public class Rack {
        public int RackRack = 0;
        public int RackType = 0;
        public int RackSource = 0;
        public boolean isSynced = false;
    }

    // periodically resets the cached meter values
    static class MeterTask extends TimerTask {
        /**
         * A static nested class has no hidden outer reference, so this field is its only link to
         * `Global`.
         */
        private final Global engine;

        public MeterTask(Global engine) {
            this.engine = engine;
        }

        @Override
        public void run() {
            // Runs on the `Timer`'s thread every 500 ms.
            this.engine.resetMeters();
        }
    }

    /**
     * Ordinals are the shared numbering: whatever posts to `socketHandler` must use them as
     * `msg.what`, and the UI receives them as the `msgType` extra. Inserting or reordering
     * constants shifts every later number on both paths.
     */
    public enum msgType {
        None,
        Connected,
        Authorized,
        Denied,
        Permissions,
        Disconnected,
        Fail,
        Data,
        ChanParam,
        SyncDone,
        Command,
        ProgressMsg,
        Broadcast,
        SysStatus,
        ConsoleOnline,
        ConsoleOffline,
        GEQParam,
        RackParam,
        GenParam
    }
}
