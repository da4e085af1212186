// A stand-in for the console server (an outside program that commands a mixing console), so the
// app's jobs can run here. It keeps a simulated console's state, answers the app's requests from
// it and sends every change a client makes to all clients. Lines typed on standard input push what
// only the console side does (see consoleLine).
package consolestub;

import com.dorvolio.mobile.faderspeak.FaderSpeak.BaseMessage;
import com.dorvolio.mobile.faderspeak.FaderSpeak.BusSync;
import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.ChannelParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.ChannelSync;
import com.dorvolio.mobile.faderspeak.FaderSpeak.ChannelType;
import com.dorvolio.mobile.faderspeak.FaderSpeak.Command;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GEQParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GEQSetParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GEQSync;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GenMessage;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GenParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GeneralParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.MsgType;
import com.dorvolio.mobile.faderspeak.FaderSpeak.RackSync;
import com.dorvolio.mobile.faderspeak.FaderSpeak.SystemStatus;
import com.dorvolio.mobile.faderspeak.FaderSpeak.UserRecord;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleServer {
    public static final String CONSOLES = "LS9 M7CL PM5D O1V96V2";
    static final int CHANNELS = 100;
    static final int RACKS = 16;

    final String version;
    final int consoleType;
    /** Its consoleStatus is the console's: 1 online, 0 offline. */
    volatile SystemStatus sysStatus;
    final Map<String, User> users = new HashMap<>();

    // The console's state: [channel][param][index], names, racks, GEQs, mute masters, outputs.
    final int[][][] values = new int[CHANNELS][ChParam.values().length][16];
    final String[] names = new String[CHANNELS];
    final int[] rackType = new int[RACKS];
    final int[] rackSource = new int[RACKS];
    final int[][] geq = new int[RACKS][31];
    final int[][] geqParams = new int[RACKS][GEQParam.values().length];
    final int[] muteMaster = new int[8];
    final String[] outNames;
    final int[][] outValues;
    int selChannel;

    private final ServerSocket serverSocket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    static class User {
        final String passHash;
        final UserRecord record;

        User(String passHash, UserRecord record) {
            this.passHash = passHash;
            this.record = record;
        }
    }

    /**
     * Settings: --host (127.0.0.1), --port (12301, 0 picks a free one), --console (LS9), --version
     * (20151123.0), --clock (48) and one --user NAME:PASSWORD[:RIGHTS] each; RIGHTS is a comma list
     * of channels=BITS (eight-channel blocks, then ST IN), mixes=BITS, matrices=BITS, main=0|1,
     * masters=0|1, rack=0|1, where BITS are 1s and 0s. Without --user, admin:admin may do all.
     */
    public ConsoleServer(String... args) throws IOException {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--user")) addUser(args[i + 1]);
            else opts.put(args[i], args[i + 1]);
        }
        if (users.isEmpty()) addUser("admin:admin");
        version = opts.getOrDefault("--version", "20151123.0");
        consoleType = Arrays.asList(CONSOLES.split(" ")).indexOf(opts.getOrDefault("--console", "LS9"));
        if (consoleType < 0) throw new IllegalArgumentException("--console is one of " + CONSOLES);
        // Offsets of input, ST IN, mix, matrix, stereo, monitor; then mixes, matrices.
        int[] layout = new int[][] {
                { 0, 64, 72, 88, 96, 99, 16, 8 }, { 0, 48, 56, 72, 80, 83, 16, 8 },
                { 0, 48, 56, 72, 80, 83, 16, 8 }, { 0, 32, 40, 48, 48, 51, 8, 0 } }[consoleType];
        sysStatus = SystemStatus.newBuilder().setConsoleType(consoleType).setConsoleLabel(CONSOLES.split(" ")[consoleType])
                .setConsoleStatus(1).setClockSpeed(Integer.parseInt(opts.getOrDefault("--clock", "48")))
                .setChOffsetInput(layout[0]).setChOffsetSTIN(layout[1]).setChOffsetMix(layout[2])
                .setChOffsetMatrix(layout[3]).setChOffsetStereo(layout[4]).setChOffsetMonitor(layout[5])
                .setMaxInputs(layout[2]).setMaxSTIN(layout[2] - layout[1]).setMaxMix(layout[6]).setMaxMatrix(layout[7]).build();
        int ports = consoleType == 1 ? 66 : 50;
        outNames = new String[ports];
        outValues = new int[GenParam.values().length][ports];
        for (int p = 0; p < ports; p++) outNames[p] = p < 16 ? "Omni " + (p + 1) : p < ports - 2 ? "Slot" + ((p - 16) / 16 + 1) + "-" + ((p - 16) % 16 + 1) : "2TR " + (p == ports - 2 ? "L" : "R");
        initConsole();
        serverSocket = new ServerSocket(Integer.parseInt(opts.getOrDefault("--port", "12301")), 50,
                InetAddress.getByName(opts.getOrDefault("--host", "127.0.0.1")));
    }

    private void addUser(String spec) {
        String[] parts = spec.split(":", 3);
        UserRecord.Builder u = UserRecord.newBuilder().setUserId(users.size()).setUserName(parts[0]).setActive(true)
                .setAccessChannel(true).setAccessMainMix(true).setAccessMasters(true).setAccessRack(true);
        String channels = "1111111111", mixes = "1111111111111111", matrices = "11111111";
        if (parts.length > 2) {
            for (String right : parts[2].split(",")) {
                String[] kv = right.split("=");
                switch (kv[0]) {
                    case "channels": channels = kv[1]; break;
                    case "mixes": mixes = kv[1]; break;
                    case "matrices": matrices = kv[1]; break;
                    case "main": u.setAccessMainMix(kv[1].equals("1")); break;
                    case "masters": u.setAccessMasters(kv[1].equals("1")); break;
                    case "rack": u.setAccessRack(kv[1].equals("1")); break;
                    default: throw new IllegalArgumentException("unknown right " + kv[0]);
                }
            }
        }
        for (char c : channels.toCharArray()) u.addAccessChannels(c == '1');
        for (char c : mixes.toCharArray()) u.addAccessMix(c == '1');
        for (char c : matrices.toCharArray()) u.addAccessMatrix(c == '1');
        users.put(parts[0], new User(md5(parts[1]), u.build()));
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    ChannelType typeOf(int ch) {
        SystemStatus s = sysStatus;
        if (ch < s.getChOffsetSTIN()) return ChannelType.TYPE_INPUT;
        if (ch < s.getChOffsetMix()) return ChannelType.TYPE_STIN;
        if (ch < s.getChOffsetMatrix()) return ChannelType.TYPE_MIX;
        if (ch < s.getChOffsetStereo()) return ChannelType.TYPE_MATRIX;
        if (ch < s.getChOffsetStereo() + 3) return ChannelType.TYPE_STEREO;
        if (ch == s.getChOffsetMonitor()) return ChannelType.TYPE_MONITOR;
        return ChannelType.TYPE_NONE;
    }

    private void initConsole() {
        SystemStatus s = sysStatus;
        int[][] defaults = {
                { ChParam.CH_ON_VALUE, 1 }, { ChParam.CH_HA_VALUE, 40 }, { ChParam.CH_EQON_VALUE, 1 },
                { ChParam.CH_EQ1TYPE_VALUE, 1 }, { ChParam.CH_EQ4TYPE_VALUE, 1 }, { ChParam.CH_EQHPFFREQ_VALUE, 28 },
                { ChParam.CH_EQ1F_VALUE, 36 }, { ChParam.CH_EQ2F_VALUE, 72 }, { ChParam.CH_EQ3F_VALUE, 96 }, { ChParam.CH_EQ4F_VALUE, 112 },
                { ChParam.CH_EQ1Q_VALUE, 23 }, { ChParam.CH_EQ2Q_VALUE, 23 }, { ChParam.CH_EQ3Q_VALUE, 23 }, { ChParam.CH_EQ4Q_VALUE, 23 },
                { ChParam.CH_DYN0THRESHOLD_VALUE, -260 }, { ChParam.CH_DYN0RANGE_VALUE, -56 }, { ChParam.CH_DYN0HOLD_VALUE, 60 },
                { ChParam.CH_DYN0DECAY_VALUE, 44 }, { ChParam.CH_DYN1TYPE_VALUE, 2 }, { ChParam.CH_DYN1THRESHOLD_VALUE, -80 },
                { ChParam.CH_DYN1RATIO_VALUE, 6 }, { ChParam.CH_DYN1ATTACK_VALUE, 30 }, { ChParam.CH_DYN1RELEASE_VALUE, 37 },
                { ChParam.CH_DYN1KNEE_VALUE, 2 }, { ChParam.CH_BUSTYPE_VALUE, 1 }, { ChParam.CH_TOSTEREOON_VALUE, 1 } };
        for (int ch = 0; ch < CHANNELS; ch++) {
            for (int[] d : defaults) values[ch][d[0]][0] = d[1];
            ChannelType t = typeOf(ch);
            values[ch][ChParam.CH_TYPE_VALUE][0] = t.getNumber();
            values[ch][ChParam.CH_FADER_VALUE][0] = t == ChannelType.TYPE_INPUT ? 0 : 823;
            for (int i = 0; i < 16; i++) values[ch][ChParam.CH_SENDTOMIXON_VALUE][i] = 1;
            for (int i = 0; i < 8; i++) values[ch][ChParam.CH_SENDTOMATRIXON_VALUE][i] = 1;
            switch (t) {
                case TYPE_INPUT: names[ch] = "IN " + (ch + 1); break;
                case TYPE_STIN: names[ch] = "STIN" + ((ch - s.getChOffsetSTIN()) / 2 + 1) + ((ch - s.getChOffsetSTIN()) % 2 == 0 ? "L" : "R");
                    values[ch][ChParam.CH_PAIR_VALUE][0] = 1; break;
                case TYPE_MIX: names[ch] = "MIX " + (ch - s.getChOffsetMix() + 1); break;
                case TYPE_MATRIX: names[ch] = "MTX " + (ch - s.getChOffsetMatrix() + 1); break;
                case TYPE_STEREO: names[ch] = new String[] { "ST L", "ST R", "MONO" }[ch - s.getChOffsetStereo()]; break;
                case TYPE_MONITOR: names[ch] = "MON"; break;
                default: names[ch] = "";
            }
        }
        // Rack 1 holds a 31-band GEQ on MIX 1, rack 2 a dual 15-band GEQ (A on MIX 2, B on MIX 3).
        rackType[0] = 1; rackSource[0] = 1;
        rackType[1] = 2; rackSource[1] = 2;
        rackType[9] = 2; rackSource[9] = 3;
        for (int r = 0; r < RACKS; r++) {
            geqParams[r][GEQParam.GEQ_TYPE_VALUE] = rackType[r];
            geqParams[r][GEQParam.GEQ_ON_VALUE] = 1;
            geqParams[r][GEQParam.GEQ_BANDSAVAIL_VALUE] = rackType[r] == 2 ? 15 : 31;
        }
    }

    public synchronized int valueOf(ChParam p, int channel, int index) {
        return values[channel][p.getNumber()][index];
    }

    public synchronized String nameOf(int channel) {
        return names[channel];
    }

    public synchronized int generalValue(GenParam p, int index) {
        return p == GenParam.GEN_MUTEMASTER ? muteMaster[index] : p == GenParam.GEN_SELCHANNEL ? selChannel : outValues[p.getNumber()][index];
    }

    public synchronized int geqBand(int rack, int band) {
        return geq[rack][band];
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts clients on a background thread. */
    public ConsoleServer start() {
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Client c = new Client(serverSocket.accept());
                    clients.add(c);
                    new Thread(c::run, "console-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "console-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Client c : clients) c.close();
    }

    void broadcast(BaseMessage m) {
        for (Client c : clients) if (c.user != null) c.send(m);
    }

    private static BaseMessage channelParam(ChParam p, int channel, int index, int... vals) {
        ChannelParam.Builder b = ChannelParam.newBuilder().setParam(p).setChannel(channel).setIndex(index);
        for (int v : vals) b.addValue(v);
        return BaseMessage.newBuilder().setChannelParam(b).build();
    }

    private static BaseMessage genParam(GenParam p, int index, int... vals) {
        GeneralParam.Builder b = GeneralParam.newBuilder().setParam(p).setIndex(index);
        for (int v : vals) b.addValue(v);
        return BaseMessage.newBuilder().setGeneralParam(b).build();
    }

    private static BaseMessage genMessage(MsgType type, String text) {
        return BaseMessage.newBuilder().setGenMessage(GenMessage.newBuilder().setMsgtype(type).setMessage(text)).build();
    }

    /** Stores a channel parameter and reports it to every client, as the console reports a change. */
    synchronized void setChannel(ChParam p, int ch, int index, int value) {
        values[ch][p.getNumber()][index] = value;
        broadcast(channelParam(p, ch, index, value));
        if (p == ChParam.CH_EQFLATTEN && value != 0) {
            for (ChParam f : new ChParam[] { ChParam.CH_EQ1G, ChParam.CH_EQ2G, ChParam.CH_EQ3G, ChParam.CH_EQ4G,
                    ChParam.CH_EQ1HPFON, ChParam.CH_EQ4LPFON, ChParam.CH_EQHPFON, ChParam.CH_EQFLATTEN }) {
                setChannel(f, ch, 0, 0);
            }
        }
    }

    synchronized void setName(int ch, String name) {
        names[ch] = name;
        broadcast(BaseMessage.newBuilder().setChannelParam(ChannelParam.newBuilder().setParam(ChParam.CH_NAME).setChannel(ch).addValuestr(name)).build());
    }

    /** Stores a band; a dual 15-band GEQ leaves at most 15 bands off flat. */
    synchronized void setGeq(GEQParam p, int rack, int index, int value) {
        if (p == GEQParam.GEQ_BAND) {
            int used = 0;
            for (int b : geq[rack]) if (b != 0) used++;
            if (rackType[rack] == 2 && geq[rack][index] == 0 && value != 0 && used >= 15) value = 0;
            if (geq[rack][index] == 0 && value != 0) used++;
            if (geq[rack][index] != 0 && value == 0) used--;
            geq[rack][index] = value;
            broadcast(BaseMessage.newBuilder().setGeqSetParam(GEQSetParam.newBuilder().setParam(p).setRack(rack).setIndex(index).addValue(value)).build());
            if (rackType[rack] == 2) {
                geqParams[rack][GEQParam.GEQ_BANDSAVAIL_VALUE] = 15 - used;
                broadcast(BaseMessage.newBuilder().setGeqSetParam(GEQSetParam.newBuilder().setParam(GEQParam.GEQ_BANDSAVAIL).setRack(rack).setIndex(0).addValue(15 - used)).build());
            }
        } else {
            geqParams[rack][p.getNumber()] = value;
            broadcast(BaseMessage.newBuilder().setGeqSetParam(GEQSetParam.newBuilder().setParam(p).setRack(rack).setIndex(index).addValue(value)).build());
        }
    }

    synchronized void setGeneral(GenParam p, int index, int value) {
        if (p == GenParam.GEN_MUTEMASTER) muteMaster[index] = value;
        else if (p == GenParam.GEN_SELCHANNEL) selChannel = value;
        else outValues[p.getNumber()][index] = value;
        broadcast(genParam(p, index, value));
    }

    private synchronized BaseMessage channelSync(int ch) {
        int[][] v = values[ch];
        ChannelSync.Builder b = ChannelSync.newBuilder().setChannel(ch).setChType(typeOf(ch)).setName(names[ch])
                .setHA(v[ChParam.CH_HA_VALUE][0]).setPhantom(v[ChParam.CH_PHANTOM_VALUE][0] != 0).setPhase(v[ChParam.CH_PHASE_VALUE][0] != 0)
                .setFader(v[ChParam.CH_FADER_VALUE][0]).setRelativeHA(v[ChParam.CH_RELATIVEHA_VALUE][0]).setRelativeFader(v[ChParam.CH_RELATIVEFADER_VALUE][0])
                .setOn(v[ChParam.CH_ON_VALUE][0] != 0).setCue(v[ChParam.CH_CUE_VALUE][0] != 0).setPan(v[ChParam.CH_PAN_VALUE][0])
                .setBalance(v[ChParam.CH_BALANCE_VALUE][0]).setGroup(v[ChParam.CH_GROUP_VALUE][0]).setPair(v[ChParam.CH_PAIR_VALUE][0])
                .setBusType(v[ChParam.CH_BUSTYPE_VALUE][0]).setPanLink(v[ChParam.CH_PANLINK_VALUE][0])
                .setMuteGroup1(v[ChParam.CH_MUTEGROUP_VALUE][0] != 0).setMuteGroup2(v[ChParam.CH_MUTEGROUP_VALUE][1] != 0)
                .setMuteGroup3(v[ChParam.CH_MUTEGROUP_VALUE][2] != 0).setMuteGroup4(v[ChParam.CH_MUTEGROUP_VALUE][3] != 0)
                .setMuteGroup5(v[ChParam.CH_MUTEGROUP_VALUE][4] != 0).setMuteGroup6(v[ChParam.CH_MUTEGROUP_VALUE][5] != 0)
                .setMuteGroup7(v[ChParam.CH_MUTEGROUP_VALUE][6] != 0).setMuteGroup8(v[ChParam.CH_MUTEGROUP_VALUE][7] != 0)
                .setDCAGroup1(v[ChParam.CH_DCAGROUP_VALUE][0] != 0).setDCAGroup2(v[ChParam.CH_DCAGROUP_VALUE][1] != 0)
                .setDCAGroup3(v[ChParam.CH_DCAGROUP_VALUE][2] != 0).setDCAGroup4(v[ChParam.CH_DCAGROUP_VALUE][3] != 0)
                .setDCAGroup5(v[ChParam.CH_DCAGROUP_VALUE][4] != 0).setDCAGroup6(v[ChParam.CH_DCAGROUP_VALUE][5] != 0)
                .setDCAGroup7(v[ChParam.CH_DCAGROUP_VALUE][6] != 0).setDCAGroup8(v[ChParam.CH_DCAGROUP_VALUE][7] != 0)
                .setInsertOn(v[ChParam.CH_INSERTON_VALUE][0] != 0).setDirectOutOn(v[ChParam.CH_DIRECTOUTON_VALUE][0] != 0)
                .setToStereoOn(v[ChParam.CH_TOSTEREOON_VALUE][0] != 0).setToMonoOn(v[ChParam.CH_TOMONOON_VALUE][0] != 0)
                .setPatchIn(v[ChParam.CH_PATCHIN_VALUE][0]).setEQHPFOn(v[ChParam.CH_EQHPFON_VALUE][0] != 0)
                .setEQHPFFreq(v[ChParam.CH_EQHPFFREQ_VALUE][0]).setEQAtt(v[ChParam.CH_EQATT_VALUE][0]).setEQType(v[ChParam.CH_EQTYPE_VALUE][0])
                .setEQOn(v[ChParam.CH_EQON_VALUE][0] != 0).setEQ1Type(v[ChParam.CH_EQ1TYPE_VALUE][0]).setEQ4Type(v[ChParam.CH_EQ4TYPE_VALUE][0])
                .setEQ1HPFOn(v[ChParam.CH_EQ1HPFON_VALUE][0] != 0).setEQ4LPFOn(v[ChParam.CH_EQ4LPFON_VALUE][0] != 0)
                .setEQ1Q(v[ChParam.CH_EQ1Q_VALUE][0]).setEQ1F(v[ChParam.CH_EQ1F_VALUE][0]).setEQ1G(v[ChParam.CH_EQ1G_VALUE][0])
                .setEQ2Q(v[ChParam.CH_EQ2Q_VALUE][0]).setEQ2F(v[ChParam.CH_EQ2F_VALUE][0]).setEQ2G(v[ChParam.CH_EQ2G_VALUE][0])
                .setEQ3Q(v[ChParam.CH_EQ3Q_VALUE][0]).setEQ3F(v[ChParam.CH_EQ3F_VALUE][0]).setEQ3G(v[ChParam.CH_EQ3G_VALUE][0])
                .setEQ4Q(v[ChParam.CH_EQ4Q_VALUE][0]).setEQ4F(v[ChParam.CH_EQ4F_VALUE][0]).setEQ4G(v[ChParam.CH_EQ4G_VALUE][0])
                .setDyn0On(v[ChParam.CH_DYN0ON_VALUE][0] != 0).setDyn0Type(v[ChParam.CH_DYN0TYPE_VALUE][0]).setDyn0Attack(v[ChParam.CH_DYN0ATTACK_VALUE][0])
                .setDyn0Range(v[ChParam.CH_DYN0RANGE_VALUE][0]).setDyn0Hold(v[ChParam.CH_DYN0HOLD_VALUE][0]).setDyn0Decay(v[ChParam.CH_DYN0DECAY_VALUE][0])
                .setDyn0Ratio(v[ChParam.CH_DYN0RATIO_VALUE][0]).setDyn0Gain(v[ChParam.CH_DYN0GAIN_VALUE][0]).setDyn0Knee(v[ChParam.CH_DYN0KNEE_VALUE][0])
                .setDyn0Threshold(v[ChParam.CH_DYN0THRESHOLD_VALUE][0])
                .setDyn1On(v[ChParam.CH_DYN1ON_VALUE][0] != 0).setDyn1Type(v[ChParam.CH_DYN1TYPE_VALUE][0]).setDyn1Attack(v[ChParam.CH_DYN1ATTACK_VALUE][0])
                .setDyn1Range(v[ChParam.CH_DYN1RANGE_VALUE][0]).setDyn1Hold(v[ChParam.CH_DYN1HOLD_VALUE][0]).setDyn1Release(v[ChParam.CH_DYN1RELEASE_VALUE][0])
                .setDyn1Ratio(v[ChParam.CH_DYN1RATIO_VALUE][0]).setDyn1Gain(v[ChParam.CH_DYN1GAIN_VALUE][0]).setDyn1Knee(v[ChParam.CH_DYN1KNEE_VALUE][0])
                .setDyn1Threshold(v[ChParam.CH_DYN1THRESHOLD_VALUE][0]);
        for (int i = 0; i < sysStatus.getMaxMix(); i++) {
            b.addSendToMix(v[ChParam.CH_SENDTOMIX_VALUE][i]).addSendToMixOn(v[ChParam.CH_SENDTOMIXON_VALUE][i] != 0)
                    .addSendToMixPre(v[ChParam.CH_SENDTOMIXPRE_VALUE][i] != 0).addSendToMixPan(v[ChParam.CH_SENDTOMIXPAN_VALUE][i]);
        }
        for (int i = 0; i < sysStatus.getMaxMatrix(); i++) {
            b.addSendToMatrix(v[ChParam.CH_SENDTOMATRIX_VALUE][i]).addSendToMatrixOn(v[ChParam.CH_SENDTOMATRIXON_VALUE][i] != 0)
                    .addSendToMatrixPre(v[ChParam.CH_SENDTOMATRIXPRE_VALUE][i] != 0).addSendToMatrixPan(v[ChParam.CH_SENDTOMATRIXPAN_VALUE][i]);
        }
        return BaseMessage.newBuilder().setChannelSync(b).build();
    }

    /** Every channel up to the mono bus, as it feeds the bus (the stereo bus: its fader and on). */
    private synchronized BaseMessage busSync(int bus) {
        SystemStatus s = sysStatus;
        BusSync.Builder b = BusSync.newBuilder().setBusChannel(bus).setStartCh(0);
        boolean stereo = bus == s.getChOffsetStereo();
        boolean matrix = !stereo && bus >= s.getChOffsetMatrix();
        int index = matrix ? bus - s.getChOffsetMatrix() : bus - s.getChOffsetMix();
        for (int ch = 0; ch < s.getChOffsetStereo() + 3; ch++) {
            int[][] v = values[ch];
            b.addChType(typeOf(ch)).addPair(v[ChParam.CH_PAIR_VALUE][0] != 0).addPanLink(v[ChParam.CH_PANLINK_VALUE][0] != 0)
                    .addBusType(v[ChParam.CH_BUSTYPE_VALUE][0]).addCue(v[ChParam.CH_CUE_VALUE][0] != 0).addName(names[ch]);
            if (stereo) {
                b.addOn(v[ChParam.CH_ON_VALUE][0] != 0).addLevel(v[ChParam.CH_FADER_VALUE][0]).addPan(v[ChParam.CH_PAN_VALUE][0]).addPos(false);
            } else {
                ChParam[] send = matrix ? new ChParam[] { ChParam.CH_SENDTOMATRIXON, ChParam.CH_SENDTOMATRIX, ChParam.CH_SENDTOMATRIXPAN, ChParam.CH_SENDTOMATRIXPRE }
                        : new ChParam[] { ChParam.CH_SENDTOMIXON, ChParam.CH_SENDTOMIX, ChParam.CH_SENDTOMIXPAN, ChParam.CH_SENDTOMIXPRE };
                b.addOn(v[send[0].getNumber()][index] != 0).addLevel(v[send[1].getNumber()][index])
                        .addPan(v[send[2].getNumber()][index]).addPos(v[send[3].getNumber()][index] != 0);
            }
        }
        return BaseMessage.newBuilder().setBusSync(b).build();
    }

    /** One client connection: the login, then the requests and changes it sends. */
    class Client {
        final Socket socket;
        final DataOutputStream out;
        volatile UserRecord user;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(BaseMessage m) {
            try {
                byte[] body = m.toByteArray();
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (!socket.isClosed()) {
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    handle(BaseMessage.parseFrom(body));
                }
            } catch (IOException e) {
                close();
            }
        }

        void handle(BaseMessage m) {
            if (user == null) {
                User u = users.get(m.getUserName());
                if (u == null || !u.passHash.equalsIgnoreCase(m.getPassHash())) {
                    send(genMessage(MsgType.MSG_DENIED, "Invalid user name or password."));
                    close();
                } else {
                    user = u.record;
                    send(BaseMessage.newBuilder().setVersion(version).setGenMessage(GenMessage.newBuilder().setMsgtype(MsgType.MSG_AUTH)
                            .setMessage("Welcome " + user.getUserName())).setUserRecord(user).setSysStatus(sysStatus).build());
                }
                return;
            }
            if (m.hasCommand()) command(m.getCommand());
            if (m.hasChannelParam()) {
                ChannelParam p = m.getChannelParam();
                if (p.getParam() == ChParam.CH_NAME && p.getValuestrCount() > 0) setName(p.getChannel(), p.getValuestr(0));
                else if (p.getValueCount() > 0) setChannel(p.getParam(), p.getChannel(), p.getIndex(), p.getValue(0));
            }
            if (m.hasGeqSetParam() && m.getGeqSetParam().getValueCount() > 0) {
                GEQSetParam p = m.getGeqSetParam();
                setGeq(p.getParam(), p.getRack(), p.getIndex(), p.getValue(0));
            }
            if (m.hasGeneralParam()) {
                GeneralParam p = m.getGeneralParam();
                if (p.getRequest()) {
                    if (p.getParam() == GenParam.GEN_MUTEMASTER) send(genParam(GenParam.GEN_MUTEMASTER, 0, muteMaster));
                    else sendOutputs();
                } else if (p.getValueCount() > 0) {
                    setGeneral(p.getParam(), p.getIndex(), p.getValue(0));
                }
            }
        }

        private synchronized void sendOutputs() {
            send(genParam(GenParam.GEN_OUT_COUNT, 0, outNames.length));
            send(BaseMessage.newBuilder().setGeneralParam(GeneralParam.newBuilder().setParam(GenParam.GEN_OUT_NAME).setIndex(0)
                    .addAllValuestr(Arrays.asList(outNames))).build());
            for (GenParam p : new GenParam[] { GenParam.GEN_OUT_ATT, GenParam.GEN_OUT_DELAYON, GenParam.GEN_OUT_DELAYTIME, GenParam.GEN_OUT_PHASE }) {
                send(genParam(p, 0, outValues[p.getNumber()]));
            }
            send(genParam(GenParam.GEN_OUT_ALL, 0, 1));
        }

        void command(Command c) {
            switch (c.getCommand()) {
                case CMD_GETSYS:
                    send(BaseMessage.newBuilder().setSysStatus(sysStatus).build());
                    break;
                case CMD_CHANNELSYNC:
                    send(channelSync(c.getChannelLo()));
                    break;
                case CMD_BUSSYNC:
                    send(busSync(c.getChannelLo()));
                    break;
                case CMD_SYNCPARAM:
                    syncParam(c.getParam(), c.getChannelLo(), c.getChannelHi(), c.getIndexLo(), c.getIndexHi());
                    break;
                case CMD_SYNCCHANNEL:
                    for (ChParam p : ChParam.values()) {
                        if (p.getNumber() > ChParam.CH_NONE_VALUE && p.getNumber() < ChParam.CH_EQFLATTEN_VALUE) syncParam(p, c.getChannelLo(), c.getChannelHi(), 0, 0);
                    }
                    break;
                case CMD_GEQSYNC:
                    send(geqSync(c.getChannelLo()));
                    break;
                case CMD_RACKSYNC:
                    for (int r = 0; r < RACKS; r++) {
                        send(BaseMessage.newBuilder().setRackSync(RackSync.newBuilder().setRackSlot(r).setRackSource(rackSource[r]).setRackType(rackType[r])).build());
                    }
                    break;
                case CMD_MUTEMASTERSYNC:
                    send(genParam(GenParam.GEN_MUTEMASTER, 0, muteMaster));
                    break;
                case CMD_GOODBYE:
                    close();
                    break;
            }
        }

        private void syncParam(ChParam p, int lo, int hi, int indexLo, int indexHi) {
            synchronized (ConsoleServer.this) {
                if (p == ChParam.CH_NAME) {
                    send(BaseMessage.newBuilder().setChannelParam(ChannelParam.newBuilder().setParam(p).setChannel(lo)
                            .addAllValuestr(Arrays.asList(names).subList(lo, hi + 1))).build());
                    return;
                }
                for (int index = indexLo; index <= indexHi; index++) {
                    int[] vals = new int[hi - lo + 1];
                    for (int ch = lo; ch <= hi; ch++) vals[ch - lo] = values[ch][p.getNumber()][index];
                    send(channelParam(p, lo, index, vals));
                }
            }
        }

        private synchronized BaseMessage geqSync(int rack) {
            return BaseMessage.newBuilder().setGeqSync(GEQSync.newBuilder().setGEQRack(rack).setGEQType(rackType[rack])
                    .setGEQBandsAvail(geqParams[rack][GEQParam.GEQ_BANDSAVAIL_VALUE]).setGEQLink(geqParams[rack][GEQParam.GEQ_LINK_VALUE])
                    .setGEQLinkLR(geqParams[rack][GEQParam.GEQ_LINKLR_VALUE]).setGEQOn(geqParams[rack][GEQParam.GEQ_ON_VALUE] != 0)
                    .addAllGEQBand(Arrays.stream(geq[rack]).boxed().collect(java.util.stream.Collectors.toList()))).build();
        }
    }

    /**
     * What only the console side does, one line each:
     * set PARAM CHANNEL [INDEX] VALUE | name CHANNEL TEXT | meter PARAM CHANNEL VALUE... |
     * broadcast TEXT | offline | online | resync | select CHANNEL | mutemaster INDEX 0|1 |
     * geq RACK BAND VALUE. PARAM is a ChParam name such as CH_FADER.
     */
    public void consoleLine(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "set":
                setChannel(ChParam.valueOf(w[1]), Integer.parseInt(w[2]), w.length > 4 ? Integer.parseInt(w[3]) : 0, Integer.parseInt(w[w.length - 1]));
                break;
            case "name":
                setName(Integer.parseInt(w[1]), line.trim().split("\\s+", 3)[2]);
                break;
            case "meter":
                broadcast(channelParam(ChParam.valueOf(w[1]), Integer.parseInt(w[2]), 0,
                        Arrays.stream(w, 3, w.length).mapToInt(Integer::parseInt).toArray()));
                break;
            case "broadcast":
                broadcast(genMessage(MsgType.MSG_BROADCAST, line.trim().split("\\s+", 2)[1]));
                break;
            case "offline":
                sysStatus = sysStatus.toBuilder().setConsoleStatus(0).build();
                broadcast(genMessage(MsgType.MSG_CONSOLE_OFFLINE, "Console offline"));
                break;
            case "online":
                sysStatus = sysStatus.toBuilder().setConsoleStatus(1).build();
                broadcast(genMessage(MsgType.MSG_CONSOLE_ONLINE, "Console online"));
                break;
            case "resync":
                broadcast(channelParam(ChParam.CH_NONE, 0, 0, 0));
                break;
            case "select":
                setGeneral(GenParam.GEN_SELCHANNEL, 0, Integer.parseInt(w[1]));
                break;
            case "mutemaster":
                setGeneral(GenParam.GEN_MUTEMASTER, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                break;
            case "geq":
                setGeq(GEQParam.GEQ_BAND, Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                break;
            default:
                throw new IllegalArgumentException("unknown console line: " + line);
        }
    }

    public static void main(String[] args) throws IOException {
        ConsoleServer server = new ConsoleServer(args).start();
        System.out.println("Console server stand-in (" + server.sysStatus.getConsoleLabel() + ") listening on port " + server.getPort());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            try {
                if (!line.isBlank()) server.consoleLine(line);
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
        // Without standard input (e.g. started in the background) it keeps serving.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}
