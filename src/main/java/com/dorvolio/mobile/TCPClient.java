/*
 * Keeps one TCP connection to a mixing console server and mirrors the console's state into the
 * shared Global engine. Connect starts a WorkerThread that resolves the host, opens the socket,
 * posts Connected or Fail to the main-thread Handler, then loops reading frames: each is a 4-byte
 * big-endian length followed by that many bytes of a protobuf BaseMessage. handleProtoBuf turns
 * each decoded BaseMessage into writes on engine.chData, engine.geqData and the engine's sync
 * flags, or into Handler messages. The sendCmd overloads wrap outgoing requests in a BaseMessage
 * that carries the session ID taken from the last received message, and write it with the same
 * framing. The socket and its streams are fields shared between the reader thread and every caller
 * of sendCmd and CloseConnection.
 */
package com.dorvolio.mobile;

import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import com.dorvolio.mobile.faderspeak.FaderSpeak.BaseMessage;
import com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.ChannelParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.CmdParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.Command;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GEQParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GEQSetParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.GeneralParam;
import com.dorvolio.mobile.faderspeak.FaderSpeak.MsgType;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Instances hold at most one socket at a time in client; a later Connect replaces it, and the old
 * reader loop then stops without touching the new socket.
 */
public class TCPClient {
	/**
	 * Set by the worker thread before connect() is called, and set to null by CloseConnection;
	 * IsConnected and the reader loop both test this field.
	 */
	private Socket client = null;
	private OutputStream out;
	private InputStream in;
	private DataInputStream dataIn;
	private DataOutputStream dataOut;
	/**
	 * Scratch field reused by handleProtoBuf: a fresh Message is created before each send, because
	 * a Message must not be sent to a Handler twice.
	 */
	private Message generalMsg;
	private Handler m_MainThreadHandler;
    private Global engine;
    
    /**
     * Cleared by Connect; if other code sets it while the worker is connecting, connect failures
     * are not reported and stream setup is skipped.
     */
    public boolean cancelled = false;
    
	/**
	 * Stays 0 until the first message arrives, because handleProtoBuf overwrites it from every
	 * BaseMessage received, before anything else; each sendCmd copies it into the outgoing
	 * message.
	 */
	private int SessionID = 0;
	
	private int meters = 0;
	private long mseconds = 0;
	
	/**
	 * Gates all the verbose Log.d calls in parsing and sending; the meter-parameter log also skips
	 * CH_METER names even when it is on.
	 */
	private boolean isDebug = false;
	
	/**
	 * Keeps the main-thread Handler for status messages and the engine that parsed console state
	 * is written into; no socket exists until Connect.
	 */
	public TCPClient(Handler mainHandler, Global ourEngine) {
		m_MainThreadHandler = mainHandler;
		engine = ourEngine; 
	}
	//Function IsConnected is used to determine whether the client is connected to the console or not.
	public boolean IsConnected() {
    	// True only when a socket exists, its input is not shut down, it is not closed and it has
    	// completed connect(); any exception from these checks leaves the result false.
    	boolean result = false;
		try {
	        if (client != null && !client.isInputShutdown() && !client.isClosed())
	            result = client.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
	/**
	 * Reads exactly size bytes, looping because a single read may return fewer bytes than asked
	 * for; a negative length is rejected, and a stream that ends early throws EOFException, which
	 * the reader loop treats like any other IOException.
	 */
	private byte[] readMessage(DataInputStream input, int size) throws IOException {
		if (size < 0)
			throw new IOException("Invalid message length: " + size);
		// Caps the read chunk at 8192 bytes: for size 20000 it reads 8192, 8192, then 3616 bytes,
		// while a 100-byte message uses a 100-byte chunk.
		int chunkSize = Math.min(size, 8192);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = size;
		while (remaining > 0) {
			// Never asks for more than remaining, so bytes belonging to the next length prefix are
			// left in the stream.
			int read = input.read(chunk, 0, Math.min(remaining, chunk.length));
			if (read < 0)
				throw new EOFException();
			buffer.write(chunk, 0, read);
			remaining -= read;
		}
		return buffer.toByteArray();
	}

	/**
	 * Renders each byte as two uppercase hex digits, e.g. bytes {10, -5} give "0AFB".
	 */
	private String byteArrayToHexString(byte[] bytes) {
	    StringBuffer stringBuffer = new StringBuffer(2*bytes.length);
	    for (int i = 0; i < bytes.length; i++) {
	        // Masking with 0xff turns a signed byte such as -5 into 251, so toHexString gives "fb"
	        // instead of a sign-extended int.
	        int unsignedByte = bytes[i] & 0xff;
	        if (unsignedByte < 16)
	            stringBuffer.append('0');
	        stringBuffer.append(Integer.toHexString(unsignedByte));
	    }
	    return stringBuffer.toString().toUpperCase();
	}
	
	/**
	 * A single BaseMessage may carry several optional parts; they are checked in a fixed order
	 * (general message, system status, bus sync, general parameter, channel sync, GEQ sync, GEQ
	 * set, rack sync, channel parameter) and each present part is applied. Runs on the worker
	 * thread, so console state is written here and UI work is handed to mainThreadHandler.
	 */
	private void handleProtoBuf(BaseMessage baseMsg, Handler mainThreadHandler) 
	{
		// Any exception, such as an out-of-range channel or rack index or a bad enum ordinal, is
		// printed by the catch at the end and skips every part after the failing one in this
		// message.
		try {
			//This segment is used to parse the message or detect and distribute the message according to
			//the type of the message.
			SessionID = baseMsg.getSessionID();

			//First we parse the message
			//Check if the message contains any General Message.
			if (baseMsg.hasGenMessage()) {
				if (isDebug)
                    Log.d("PARSE", "GenMessage: " + baseMsg.getGenMessage().getMsgtype().toString());
				
				//Authorization answer: check the server version before accepting it.
				if (baseMsg.getGenMessage().getMsgtype() == MsgType.MSG_AUTH) {
					// Authorization reply: the Version field decides whether this client accepts
					// the server, and a missing field is treated the same as a version that is too
					// old.
					generalMsg = new Message();	
					
					if (!baseMsg.hasVersion()) {
						generalMsg.what = Global.msgType.Fail.ordinal();
						generalMsg.obj = String.format("This version requires a newer server.\nPlease update DorvoLio!");
						mainThreadHandler.sendMessage(generalMsg);
						this.CloseConnection(true);
						return;
					} else if (Float.parseFloat(baseMsg.getVersion()) < 20151123.0) { /* Minimum server version */
						generalMsg.what = Global.msgType.Fail.ordinal();
						generalMsg.obj = String.format("This version requires a newer server.\nPlease update DorvoLio!");
						mainThreadHandler.sendMessage(generalMsg);
						// Closed quietly because Fail has already been posted; a non-quiet close
						// would add a Disconnected message as well.
						this.CloseConnection(true);
						return;
					} else {
						// Authorized is posted before Permissions, so the handler sees the login
						// result before the user record.
						generalMsg.what = Global.msgType.Authorized.ordinal();		
						if (baseMsg.getGenMessage().getMessage() != null) {
							generalMsg.obj = baseMsg.getGenMessage().getMessage(); 
						}
						mainThreadHandler.sendMessage(generalMsg);
						
						if (baseMsg.hasUserRecord()) {
							// send permissions
							generalMsg = new Message();
							generalMsg.what = Global.msgType.Permissions.ordinal();
							generalMsg.obj = baseMsg.getUserRecord();
							mainThreadHandler.sendMessage(generalMsg);
						}
					}
				// Denied type message: close the connection and report the reason.
				} else if (baseMsg.getGenMessage().getMsgtype() == MsgType.MSG_DENIED) {
					// Unlike the rejected-version case, the socket is closed before Denied is
					// posted; quiet keeps Disconnected from also being sent.
					this.CloseConnection(true);
					
					generalMsg = new Message();
					generalMsg.what = Global.msgType.Denied.ordinal();
					if (baseMsg.getGenMessage().getMessage() != null) {
						generalMsg.obj = baseMsg.getGenMessage().getMessage();
					}
					mainThreadHandler.sendMessage(generalMsg);					
				//Case of the Message's type being "Console on line"
				} else if (baseMsg.getGenMessage().getMsgtype() == MsgType.MSG_CONSOLE_ONLINE) {
					generalMsg = new Message();
					generalMsg.what = Global.msgType.ConsoleOnline.ordinal();
					if (baseMsg.getGenMessage().getMessage() != null) { //ensure that message needs to have content
						generalMsg.obj = baseMsg.getGenMessage().getMessage();
					}
					mainThreadHandler.sendMessage(generalMsg);
				} else if (baseMsg.getGenMessage().getMsgtype() == MsgType.MSG_CONSOLE_OFFLINE) {
					generalMsg = new Message();
					generalMsg.what = Global.msgType.ConsoleOffline.ordinal();
					if (baseMsg.getGenMessage().getMessage() != null) { //ensure that message needs to have content
						generalMsg.obj = baseMsg.getGenMessage().getMessage();
					}
					mainThreadHandler.sendMessage(generalMsg);					
				// Any other message with text is a broadcast
				} else if (baseMsg.getGenMessage().getMessage() != null) {
					// Reached only for general message types not matched above; their text is
					// forwarded as a Broadcast.
					generalMsg = new Message();
					generalMsg.what = Global.msgType.Broadcast.ordinal();
					generalMsg.obj = baseMsg.getGenMessage().getMessage();
					mainThreadHandler.sendMessage(generalMsg);
				}
			}

			//If the message contains the SysStatus
			if (baseMsg.hasSysStatus()) {
				if (isDebug)
                    Log.d("PARSE", "SysStatus Received");

		    	// The console type is an enum ordinal, and a value beyond ConsoleTypes throws,
		    	// which skips the post; every valid type falls into default and forwards the
		    	// status unchanged.
		    	switch (Global.ConsoleTypes.values()[baseMsg.getSysStatus().getConsoleType()]) {
		    	default:
			        generalMsg = new Message();
			        generalMsg.what = Global.msgType.SysStatus.ordinal();
			        generalMsg.obj = baseMsg.getSysStatus();
			        mainThreadHandler.sendMessage(generalMsg);
		    	break;
		    	}
			}

            //If the message contains Bus Sync
			if (baseMsg.hasBusSync()) {
				if (isDebug)
                    Log.d("PARSE", String.format("BusSync: %d", baseMsg.getBusSync().getBusChannel()));

				// Entry x describes channel StartCh + x on bus BusChannel, e.g. StartCh 32 with
				// four entries updates channels 32 to 35; the channel-wide values below are
				// written for every entry whatever the bus.
				for (int x = 0; x < baseMsg.getBusSync().getChTypeCount(); x++) {
					int startChannel = baseMsg.getBusSync().getStartCh() + x;
					
					// global values
					engine.chData[startChannel].paramValue.put(ChParam.CH_TYPE, baseMsg.getBusSync().getChType(x).ordinal());
					engine.chData[startChannel].paramValue.put(ChParam.CH_PAIR, baseMsg.getBusSync().getPair(x) ? 1 : 0);
					engine.chData[startChannel].paramValue.put(ChParam.CH_PANLINK, baseMsg.getBusSync().getPanLink(x) ? 1 : 0);
					engine.chData[startChannel].paramValue.put(ChParam.CH_BUSTYPE, baseMsg.getBusSync().getBusType(x));
					engine.chData[startChannel].paramValue.put(ChParam.CH_CUE, baseMsg.getBusSync().getCue(x) ? 1 : 0);

					engine.chData[startChannel].chName = baseMsg.getBusSync().getName(x);

					// stereo
					if (baseMsg.getBusSync().getBusChannel() == engine.sysStatus.getChOffsetStereo()) {
						// Which per-bus array is written depends on how BusChannel compares with
						// the offsets held in engine.sysStatus, so a SysStatus must already be
						// stored there; stereo is matched exactly, then matrix, then mix.
						engine.chData[startChannel].paramValue.put(ChParam.CH_ON, baseMsg.getBusSync().getOn(x) ? 1 : 0);
						engine.chData[startChannel].paramValue.put(ChParam.CH_FADER, baseMsg.getBusSync().getLevel(x));
					// matrix bus
					} else if (baseMsg.getBusSync().getBusChannel() >= engine.sysStatus.getChOffsetMatrix()) {
						// Matrix is tested before mix, so with a mix offset of 48 and a matrix
						// offset of 64, bus 70 writes matrix slot 6 and bus 50 writes mix slot 2;
						// a bus below the mix offset that isn't stereo gets only the channel-wide
						// values.
						engine.chData[startChannel].matrixOn[baseMsg.getBusSync().getBusChannel() - engine.sysStatus.getChOffsetMatrix()] = baseMsg.getBusSync().getOn(x) ? 1 : 0;
						engine.chData[startChannel].matrixLevel[baseMsg.getBusSync().getBusChannel() - engine.sysStatus.getChOffsetMatrix()] = baseMsg.getBusSync().getLevel(x);
						engine.chData[startChannel].matrixPan[baseMsg.getBusSync().getBusChannel() - engine.sysStatus.getChOffsetMatrix()] = baseMsg.getBusSync().getPan(x);
						engine.chData[startChannel].matrixPre[baseMsg.getBusSync().getBusChannel() - engine.sysStatus.getChOffsetMatrix()] = baseMsg.getBusSync().getPos(x) ? 1 : 0;
					// mix bus
					} else if (baseMsg.getBusSync().getBusChannel() >= engine.sysStatus.getChOffsetMix()) {
						engine.chData[startChannel].mixOn[baseMsg.getBusSync().getBusChannel() - engine.sysStatus.getChOffsetMix()] = baseMsg.getBusSync().getOn(x) ? 1 : 0;
						engine.chData[startChannel].mixLevel[baseMsg.getBusSync().getBusChannel() - engine.sysStatus.getChOffsetMix()] = baseMsg.getBusSync().getLevel(x);
						engine.chData[startChannel].mixPan[baseMsg.getBusSync().getBusChannel() - engine.sysStatus.getChOffsetMix()] = baseMsg.getBusSync().getPan(x);
						engine.chData[startChannel].mixPre[baseMsg.getBusSync().getBusChannel() - engine.sysStatus.getChOffsetMix()] = baseMsg.getBusSync().getPos(x) ? 1 : 0;
					}
				}

				// Called once after all entries are stored, passing the bus number instead of a
				// channel and -1 as the value.
				engine.setParam(false, ChParam.CH_NONE, baseMsg.getBusSync().getBusChannel(), -1);
			}

            //If the message contains General Parameters
			if (baseMsg.hasGeneralParam()) {
				if (isDebug)
                    Log.d("PARSE", String.format("GenParam: %s", baseMsg.getGeneralParam().getParam().toString()));

			    generalMsg = new Message();
			    generalMsg.what = Global.msgType.GenParam.ordinal();
			    generalMsg.obj = baseMsg.getGeneralParam();
			    mainThreadHandler.sendMessage(generalMsg);
			}

            // If the message contains Channel Sync
			if (baseMsg.hasChannelSync()) {
				if (isDebug)
                    Log.d("PARSE", String.format("ChannelSync: Ch %d", baseMsg.getChannelSync().getChannel()));

                // A full snapshot of one channel: every field is overwritten, booleans become 1 or
                // 0, and the protobuf enum channel type is stored as its ordinal.
                int channel = baseMsg.getChannelSync().getChannel();

				engine.chData[channel].paramValue.put(ChParam.CH_TYPE, baseMsg.getChannelSync().getChType().ordinal());
				engine.chData[channel].paramValue.put(ChParam.CH_HA, baseMsg.getChannelSync().getHA());
				engine.chData[channel].paramValue.put(ChParam.CH_PHANTOM, baseMsg.getChannelSync().getPhantom() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_PHASE, baseMsg.getChannelSync().getPhase() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_FADER, baseMsg.getChannelSync().getFader());
                engine.chData[channel].paramValue.put(ChParam.CH_RELATIVEHA,baseMsg.getChannelSync().getRelativeHA());
				engine.chData[channel].paramValue.put(ChParam.CH_RELATIVEFADER,baseMsg.getChannelSync().getRelativeFader());
				engine.chData[channel].paramValue.put(ChParam.CH_ON, baseMsg.getChannelSync().getOn() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_CUE, baseMsg.getChannelSync().getCue() ? 1 : 0);

				engine.chData[channel].chName = baseMsg.getChannelSync().getName();

				// routing
				engine.chData[channel].paramValue.put(ChParam.CH_PAN, baseMsg.getChannelSync().getPan());
				engine.chData[channel].paramValue.put(ChParam.CH_BALANCE, baseMsg.getChannelSync().getBalance());
				engine.chData[channel].paramValue.put(ChParam.CH_GROUP, baseMsg.getChannelSync().getGroup());
				engine.chData[channel].paramValue.put(ChParam.CH_PAIR, baseMsg.getChannelSync().getPair());
				engine.chData[channel].paramValue.put(ChParam.CH_BUSTYPE, baseMsg.getChannelSync().getBusType());
				engine.chData[channel].paramValue.put(ChParam.CH_PANLINK, baseMsg.getChannelSync().getPanLink());

				// mute groups
				engine.chData[channel].muteGroup[0] = baseMsg.getChannelSync().getMuteGroup1();
				// Eight mute groups and eight DCA groups are copied into fixed slots 0 to 7 of
				// each array.
				engine.chData[channel].muteGroup[1] = baseMsg.getChannelSync().getMuteGroup2();
				engine.chData[channel].muteGroup[2] = baseMsg.getChannelSync().getMuteGroup3();
				engine.chData[channel].muteGroup[3] = baseMsg.getChannelSync().getMuteGroup4();
				engine.chData[channel].muteGroup[4] = baseMsg.getChannelSync().getMuteGroup5();
				engine.chData[channel].muteGroup[5] = baseMsg.getChannelSync().getMuteGroup6();
				engine.chData[channel].muteGroup[6] = baseMsg.getChannelSync().getMuteGroup7();
				engine.chData[channel].muteGroup[7] = baseMsg.getChannelSync().getMuteGroup8();
				// DCA groups
				engine.chData[channel].dcaGroup[0] = baseMsg.getChannelSync().getDCAGroup1();
				engine.chData[channel].dcaGroup[1] = baseMsg.getChannelSync().getDCAGroup2();
				engine.chData[channel].dcaGroup[2] = baseMsg.getChannelSync().getDCAGroup3();
				engine.chData[channel].dcaGroup[3] = baseMsg.getChannelSync().getDCAGroup4();
				engine.chData[channel].dcaGroup[4] = baseMsg.getChannelSync().getDCAGroup5();
				engine.chData[channel].dcaGroup[5] = baseMsg.getChannelSync().getDCAGroup6();
				engine.chData[channel].dcaGroup[6] = baseMsg.getChannelSync().getDCAGroup7();
				engine.chData[channel].dcaGroup[7] = baseMsg.getChannelSync().getDCAGroup8();
				
                engine.chData[channel].paramValue.put(ChParam.CH_INSERTON, baseMsg.getChannelSync().getInsertOn() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_DIRECTOUTON, baseMsg.getChannelSync().getDirectOutOn() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_TOSTEREOON, baseMsg.getChannelSync().getToStereoOn() ? 1 : 0);
				
				engine.chData[channel].paramValue.put(ChParam.CH_TOMONOON, baseMsg.getChannelSync().getToMonoOn() ? 1 : 0);
				
				engine.chData[channel].paramValue.put(ChParam.CH_PATCHIN, baseMsg.getChannelSync().getPatchIn());
				// eq

				engine.chData[channel].paramValue.put(ChParam.CH_EQHPFON, baseMsg.getChannelSync().getEQHPFOn() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_EQHPFFREQ, baseMsg.getChannelSync().getEQHPFFreq());
				engine.chData[channel].paramValue.put(ChParam.CH_EQATT, baseMsg.getChannelSync().getEQAtt());
				engine.chData[channel].paramValue.put(ChParam.CH_EQTYPE, baseMsg.getChannelSync().getEQType());
				engine.chData[channel].paramValue.put(ChParam.CH_EQON, baseMsg.getChannelSync().getEQOn() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_EQ1TYPE, baseMsg.getChannelSync().getEQ1Type());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ4TYPE, baseMsg.getChannelSync().getEQ4Type());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ1HPFON, baseMsg.getChannelSync().getEQ1HPFOn() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_EQ4LPFON, baseMsg.getChannelSync().getEQ4LPFOn() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_EQ1Q, baseMsg.getChannelSync().getEQ1Q());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ1F, baseMsg.getChannelSync().getEQ1F());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ1G, baseMsg.getChannelSync().getEQ1G());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ2Q, baseMsg.getChannelSync().getEQ2Q());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ2F, baseMsg.getChannelSync().getEQ2F());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ2G, baseMsg.getChannelSync().getEQ2G());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ3Q, baseMsg.getChannelSync().getEQ3Q());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ3F, baseMsg.getChannelSync().getEQ3F());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ3G, baseMsg.getChannelSync().getEQ3G());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ4Q, baseMsg.getChannelSync().getEQ4Q());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ4F, baseMsg.getChannelSync().getEQ4F());
				engine.chData[channel].paramValue.put(ChParam.CH_EQ4G, baseMsg.getChannelSync().getEQ4G());
				//dynamics
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0ON, baseMsg.getChannelSync().getDyn0On() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0TYPE, baseMsg.getChannelSync().getDyn0Type());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0ATTACK, baseMsg.getChannelSync().getDyn0Attack());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0RANGE, baseMsg.getChannelSync().getDyn0Range());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0HOLD, baseMsg.getChannelSync().getDyn0Hold());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0DECAY, baseMsg.getChannelSync().getDyn0Decay());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0RATIO, baseMsg.getChannelSync().getDyn0Ratio());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0GAIN, baseMsg.getChannelSync().getDyn0Gain());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0KNEE, baseMsg.getChannelSync().getDyn0Knee());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN0THRESHOLD, baseMsg.getChannelSync().getDyn0Threshold());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1ON, baseMsg.getChannelSync().getDyn1On() ? 1 : 0);
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1TYPE, baseMsg.getChannelSync().getDyn1Type());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1ATTACK, baseMsg.getChannelSync().getDyn1Attack());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1RANGE, baseMsg.getChannelSync().getDyn1Range());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1HOLD, baseMsg.getChannelSync().getDyn1Hold());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1RELEASE, baseMsg.getChannelSync().getDyn1Release());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1RATIO, baseMsg.getChannelSync().getDyn1Ratio());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1GAIN, baseMsg.getChannelSync().getDyn1Gain());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1KNEE, baseMsg.getChannelSync().getDyn1Knee());
				engine.chData[channel].paramValue.put(ChParam.CH_DYN1THRESHOLD, baseMsg.getChannelSync().getDyn1Threshold());
				
				
				// mix sends (sendToMix)
				for (int x = 0; x < baseMsg.getChannelSync().getSendToMixCount(); x ++) {
					// The loop runs over as many sends as the message holds, so a message with
					// more sends than mixLevel has slots throws and skips the rest of the message.
					engine.chData[channel].mixLevel[x] = baseMsg.getChannelSync().getSendToMix(x);
					engine.chData[channel].mixOn[x] = baseMsg.getChannelSync().getSendToMixOn(x) ? 1 : 0;
					engine.chData[channel].mixPre[x] = baseMsg.getChannelSync().getSendToMixPre(x) ? 1 : 0;
					engine.chData[channel].mixPan[x] = baseMsg.getChannelSync().getSendToMixPan(x);
				}
				
				// matrix sends (sendToMatrix)				
				for (int x = 0; x < baseMsg.getChannelSync().getSendToMatrixCount(); x ++) {
					// Same as the mix sends, indexed from matrix 0 and bounded by the message's
					// own count.
					engine.chData[channel].matrixLevel[x] = baseMsg.getChannelSync().getSendToMatrix(x);
					engine.chData[channel].matrixOn[x] = baseMsg.getChannelSync().getSendToMatrixOn(x) ? 1 : 0;
					engine.chData[channel].matrixPre[x] = baseMsg.getChannelSync().getSendToMatrixPre(x) ? 1 : 0;
					engine.chData[channel].matrixPan[x] = baseMsg.getChannelSync().getSendToMatrixPan(x);
				}		
				//Parameters on channel 'channel' has changed, 1 is a placeholder for index
				engine.setParam(false, ChParam.CH_NONE, channel, 1);
			}
			if (baseMsg.hasGeqSync()) {
				if (isDebug)
                    Log.d("PARSE", String.format("GEQSync: Rack %d", baseMsg.getGeqSync().getGEQRack()));

                // Stores the whole GEQ rack state, then calls setParam with GEQ_NONE so the rack
                // counts as changed as a whole rather than per band.
                int rack = baseMsg.getGeqSync().getGEQRack();

				engine.geqData[rack].GEQType = baseMsg.getGeqSync().getGEQType();
				engine.geqData[rack].GEQBandsAvail = baseMsg.getGeqSync().getGEQBandsAvail();
				engine.geqData[rack].GEQLink = baseMsg.getGeqSync().getGEQLink();
				engine.geqData[rack].GEQLinkLR = baseMsg.getGeqSync().getGEQLinkLR();
				engine.geqData[rack].GEQOn = baseMsg.getGeqSync().getGEQOn() ? 1 : 0;
				
				// Bands are copied by position; the count comes from the message, not from
				// GEQBandsAvail.
				for (int x = 0; x < baseMsg.getGeqSync().getGEQBandCount(); x ++) {
					engine.geqData[rack].GEQBand[x] = baseMsg.getGeqSync().getGEQBand(x);
				}
						
				engine.setParam(false, GEQParam.GEQ_NONE, rack, 0, 1);
			}

			if (baseMsg.hasGeqSetParam()) {
				if (isDebug)
                    Log.d("PARSE", String.format("GEQSetParam: %d", baseMsg.getGeqSetParam().getRack()));
			
				// Only the first value is used; a message with an empty value list throws and is
				// caught by the outer catch.
				engine.setParam(false, baseMsg.getGeqSetParam().getParam(), baseMsg.getGeqSetParam().getRack(), baseMsg.getGeqSetParam().getIndex(), baseMsg.getGeqSetParam().getValue(0));
			}
			
			if (baseMsg.hasRackSync()) {
				if (isDebug)
                    Log.d("PARSE", String.format("RackSync: %d", baseMsg.getRackSync().getRackSlot()));
			
    			// Rack changes go through engine.setRack with false as the first argument, the
    			// same first argument every incoming update in this method passes to setParam.
    			engine.setRack(false, baseMsg.getRackSync().getRackSlot(), baseMsg.getRackSync().getRackSource(), baseMsg.getRackSync().getRackType());
			}
            // if it has channel parameters
			if (baseMsg.hasChannelParam()) {
				if (isDebug && !baseMsg.getChannelParam().getParam().toString().contains("CH_METER"))
                    Log.d("PARSE", String.format("ChannelParam: %s", baseMsg.getChannelParam().getParam()));

                // Meter parameters are applied in place, CH_NONE triggers a full resync, and every
                // other parameter is posted to the handler as ChanParam.
                switch (baseMsg.getChannelParam().getParam()) {
	    		case CH_METERPRE:
	    		case CH_METERDYN0IN:
	    		case CH_METERDYN1IN:
	    		case CH_METERDYN0GR:
	    		case CH_METERDYN1GR:
	    		case CH_METEREQIN:
	    		case CH_METEREQOUT:
	    		case CH_METERPOST:
	    			// Timestamped on every meter message, even one with no values.
	    			engine.lastMeter = System.currentTimeMillis();
	    		
	                // Values cover consecutive channels starting at Channel: with Channel 8 and
	                // values {a, b, c}, chData[9] gets b and chData[10] gets c directly, and a
	                // reaches channel 8 through setParam.
	                if (baseMsg.getChannelParam().getValueCount() > 0) {
	                    int newChannel = baseMsg.getChannelParam().getChannel();
	                    for (int x = 1; x < baseMsg.getChannelParam().getValueCount(); x ++) {
	                        engine.chData[newChannel + x].paramValue.put(baseMsg.getChannelParam().getParam(), baseMsg.getChannelParam().getValue(x));
	                    }
	                    // Runs after the loop, so the later channels already hold their new values
	                    // when setParam handles the first one.
	                    engine.setParam(false, baseMsg.getChannelParam().getParam(), newChannel, baseMsg.getChannelParam().getValue(0));		
	                }
	                break;
	                //CH_NONE is a re-sync request: mark everything as unsynced
	    		case CH_NONE:
	    			// Clearing every sync flag makes each part of the console state count as
	    			// unsynced again; the counts 16 mixes, 8 matrices and 16 GEQ and rack slots
	    			// are fixed here, while channels use the array length.
	    			Log.d("RESYNC", "Re-Sync cue received!");
	    			engine.mainSynced = false;
                    engine.masterSynced = false;
	    			engine.muteSynced = false;
	    			engine.outportSynced = false;
					for (int x = 0; x < 16; x++)
						engine.mixSynced[x] = false;

					for (int x = 0; x < 8; x++)
						engine.matrixSynced[x] = false;

					for (int x = 0; x < engine.chData.length; x++)
	    				engine.chData[x].isSynced = false;

	    			for (int x = 0; x < 16; x++) {
	    				engine.geqData[x].isSynced = false;
	    				engine.rackData[x].isSynced = false;
	    			}
	    			// Posted through the engine instead of mainThreadHandler, after all flags are
	    			// cleared.
	    			engine.postGlobalEvent(Global.msgType.Permissions, "Connected");
	    			break;
        		default:
			        generalMsg = new Message();
			        generalMsg.what = Global.msgType.ChanParam.ordinal();
			        generalMsg.obj = baseMsg.getChannelParam();
			        mainThreadHandler.sendMessage(generalMsg);
			        break;
	    		}
			}
		} catch (Exception e) {
			// Only prints; the reader loop keeps going and reads the next frame.
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends nothing and reports nothing when not connected. Framing is a 4-byte big-endian length
	 * from writeInt, then the message bytes, which matches what the reader loop expects.
	 */
	public void sendCmd(Command.Builder cmdMsg) {
    	if (this.IsConnected()) {
			try {
                if (isDebug)
                    Log.d("SEND CMD", "Sending " + cmdMsg.getCommand().name());
				
				BaseMessage.Builder baseMsg = BaseMessage.newBuilder();
				// The session ID is the one learned from the last incoming message, or 0 before
				// any arrived.
				baseMsg.setSessionID(SessionID);

				baseMsg.setCommand(cmdMsg);
			
				BaseMessage cmd = baseMsg.build();
				// The length must be written before the body, because the receiving side reads the
				// prefix first to know how many bytes follow.
				dataOut.writeInt(cmd.getSerializedSize()); 
				cmd.writeTo(dataOut);
            } catch (IOException ioe) {
    			Log.d("SEND", "Fail: " + ioe.getMessage());
    		} catch (Exception e) {
				Log.d("SEND", "sendCmd(Command.Builder) Epic Fail: " + e.getMessage());
                e.printStackTrace();
    		}
		}
	}
	
	/**
	 * Same framing and silent drop when disconnected as the Command overload, with the channel
	 * parameter placed in the BaseMessage's ChannelParam field.
	 */
	public void sendCmd(ChannelParam.Builder cmdMsg) {
		if (this.IsConnected()) {
			try {
				BaseMessage.Builder baseMsg = BaseMessage.newBuilder();
				baseMsg.setSessionID(SessionID);
				
				baseMsg.setChannelParam(cmdMsg);
				
				BaseMessage cmd = baseMsg.build();
				
				dataOut.writeInt(cmd.getSerializedSize()); 
				cmd.writeTo(dataOut);
			} catch (IOException ioe) {
    			Log.d("SEND", "sendCmd() Fail: " + ioe.getMessage());
    		} catch (Exception e) {
				Log.d("SEND", "sendCmd(ChannelParam.Builder) Epic Fail: " + e.getMessage());
                e.printStackTrace();
    		}
		}
	}

	/**
	 * Wraps a GEQ parameter change; unlike the other overloads its generic-exception path logs
	 * without a stack trace.
	 */
	public void sendCmd(GEQSetParam.Builder cmdMsg) {
		if (this.IsConnected()) {
			try {
				if (isDebug)
                    Log.d("SEND GEQSET", "Sending " + cmdMsg.toString());
				
				BaseMessage.Builder baseMsg = BaseMessage.newBuilder();
				baseMsg.setSessionID(SessionID);
				
				baseMsg.setGeqSetParam(cmdMsg);
								
				BaseMessage cmd = baseMsg.build();
				
				dataOut.writeInt(cmd.getSerializedSize()); 
				cmd.writeTo(dataOut);
			} catch (IOException ioe) {
    			Log.d("SEND", "GEQ Fail: " + ioe.getMessage());
    		} catch (Exception e) {
				Log.d("SEND", "sendCmd(GEQSetParam.Builder) Epic Fail: " + e.getMessage());
    		}
		}
	}
	
	/**
	 * Wraps a general parameter in the same framing; the debug log names the parameter.
	 */
	public void sendCmd(GeneralParam.Builder cmdMsg) {
		if (this.IsConnected()) {
			try {
				if (isDebug)
				    Log.d("SEND GENP", "Sending " + cmdMsg.getParam().name());
								
				BaseMessage.Builder baseMsg = BaseMessage.newBuilder();
				baseMsg.setSessionID(SessionID);
				
				baseMsg.setGeneralParam(cmdMsg);
								
				BaseMessage cmd = baseMsg.build();
				
				dataOut.writeInt(cmd.getSerializedSize()); 
				cmd.writeTo(dataOut);
			} catch (IOException ioe) {
    			Log.d("SEND", "GenParam Fail: " + ioe.getMessage());
    		} catch (Exception e) {
				Log.d("SEND", "Epic GenParam Fail: " + e.getMessage());
                e.printStackTrace();
    		}
		}
	}
	
	/**
	 * Takes an already-built BaseMessage builder and overwrites its session ID before sending, so
	 * callers can fill several parts into one frame.
	 */
	public void sendCmd(BaseMessage.Builder baseMsg) {
		if (this.IsConnected()) {
			try {
                if (isDebug)
                    Log.d("SEND BASE", "Sending BaseMessage");

                baseMsg.setSessionID(SessionID);

				BaseMessage cmd = baseMsg.build();

				dataOut.writeInt(cmd.getSerializedSize());
				cmd.writeTo(dataOut);
            } catch (IOException ioe) {
    			Log.d("SEND", "Fail: " + ioe.getMessage());
    		} catch (Exception e) {
				Log.d("SEND", "sendCmd(baseMsg) Epic Fail: " + e.getMessage());
                e.printStackTrace();
    		}
		}
	}
	
	//Check if it is connected
	public boolean checkConnect()
	{
		return IsConnected();
	}

	/**
	 * Returns true as soon as the worker thread starts, not when the socket connects; the outcome
	 * arrives later on the Handler as Connected or Fail.
	 */
	public boolean Connect(String server, int port)
	{
		try {
			// Replaces the calling thread's StrictMode policy with one that permits everything.
			StrictMode.ThreadPolicy t = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(t);
			Log.d("TCP", "Connecting...");

			// Reset so the new attempt reports its own failures.
			cancelled = false;
			// The same Handler is passed in, so the worker's parsed messages and its status
			// messages reach one handler.
			WorkerThread wt = new WorkerThread(m_MainThreadHandler, server, port);
			Thread thread = new Thread(wt);
			thread.start();

			return true;
		} catch (Exception e) {
			Log.d("CONNECT", e.getMessage());
			return false;
		}
	}
	
	/**
	 * The non-quiet form, which also posts Disconnected.
	 */
	public void CloseConnection() {
		CloseConnection(false);
	}
	
	/**
	 * Sends a goodbye command while the socket is still usable, then closes the streams and socket
	 * and clears client, which makes IsConnected false and ends the reader loop at its next check.
	 * quiet suppresses the Disconnected message for callers that post their own Fail or Denied.
	 */
	public void CloseConnection(boolean quiet) {
		try {
			if (this.IsConnected())	{
				// Must come first, because sendCmd sends nothing once the socket is closed.
				Command.Builder cmdMsg = Command.newBuilder();
				cmdMsg.setCommand(CmdParam.CMD_GOODBYE);
				cmdMsg.setParam(ChParam.CH_NONE);
				
				sendCmd(cmdMsg);
			}
			
			if (client != null) {
				in.close();
				out.close();
				
				if (client != null)
					client.close();
			} 
			
			// Cleared even if closing threw, so later calls never touch the old socket.
			client = null;
		} catch (IOException e) {
	        Log.d("CLOSE", "Could not Close Connection due to error");
	        e.printStackTrace();
	    } catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("CLOSE", "Closed connection successfully.");
		
		// Posted after the close attempt whether it succeeded or not.
		if (!quiet) {
	        Message msg = new Message();
            msg.what = Global.msgType.Disconnected.ordinal();
            msg.obj = "You have been disconnected.";
            m_MainThreadHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs on its own thread: connects, sets up the shared streams, then blocks reading frames
	 * until the socket closes or is replaced.
	 */
	public class WorkerThread implements Runnable {
		Handler mainThreadHandler = null;
		String server = "";
		int channel;
		String bigCmd = "";
		int index;
		int value = 0;
		int port = 0;
		int sendCount = 0;
		
		/**
		 * Only the handler, server and port are set; the other fields keep their defaults.
		 */
		public WorkerThread(Handler handler, String newServer, int newPort) {
			mainThreadHandler = handler;
			server = newServer;
			port = newPort;
		}

		public void run() {
	        // One Message for the whole run; each failure path sends it once and returns, so it is
	        // never sent twice.
	        Message msg = new Message();
	        InetAddress serverAddr;
	        try {
                if (isDebug)
                    Log.d("TCP", String.format("Resolving %s...", server));

				// A name lookup can block, which is one reason this runs off the calling thread; a
				// failed lookup is reported as Fail regardless of cancelled.
				serverAddr = InetAddress.getByName(server);

                if (isDebug)
                    Log.d("TCP", String.format("Trying %s port %d...", serverAddr.getHostAddress(), port));
	        }
	        catch (UnknownHostException e)
	        {
	        	e.printStackTrace();
	        	msg.what = Global.msgType.Fail.ordinal();
	        	msg.obj = "Can't determine server address.";
				m_MainThreadHandler.sendMessage(msg);

				return;
	        }

			try {
				// A port outside 0 to 65535 makes InetSocketAddress throw
				// IllegalArgumentException, which the combined catch below reports with the
				// exception's own text.
				SocketAddress sockaddr = new InetSocketAddress(serverAddr.getHostAddress(), port);
				client = new Socket();
				// Waits at most 5000 ms; a timeout becomes the SocketTimeoutException branch.
				// client is assigned before connecting, so IsConnected stays false until connect
				// completes.
				client.connect(sockaddr, 5000);
			} catch (UnknownHostException e) {
                if (!cancelled) {
                    engine.lastError = e.toString();
        			msg.what = Global.msgType.Fail.ordinal();
        			msg.obj = "Could not recognize address. Check spelling and WiFi settings.";
        			m_MainThreadHandler.sendMessage(msg);
                }

                return;
	        } catch (NoRouteToHostException e) {
                if (!cancelled) {
                    engine.lastError = e.toString();
        			msg.what = Global.msgType.Fail.ordinal();
        			msg.obj = "Could not reach server. Check IP Address and WiFi settings.";
        			m_MainThreadHandler.sendMessage(msg);
                }

                return;
	        } catch (PortUnreachableException e) {
                if (!cancelled) {
                    engine.lastError = e.toString();
        			msg.what = Global.msgType.Fail.ordinal();
        			msg.obj = "Could not reach server. Check Port# and WiFi settings.";
        			m_MainThreadHandler.sendMessage(msg);
                }

				return;
	        } catch (SocketTimeoutException e) {
                if (!cancelled) {
                    engine.lastError = e.toString();
        			msg.what = Global.msgType.Fail.ordinal();
        			msg.obj = "Server didn't answer. Check Port# and Firewall settings.";
        			m_MainThreadHandler.sendMessage(msg);
                }

				return;
	        } catch (ConnectException e) {
                if (!cancelled) {
                    engine.lastError = e.toString();
        			e.printStackTrace();
        			msg.what = Global.msgType.Fail.ordinal();
        			msg.obj = "Could not reach server. Check IP Address and WiFi settings.";
        			m_MainThreadHandler.sendMessage(msg);
                }

                return;
	        } catch (IOException | IllegalArgumentException e) {
                if (!cancelled) {
                    // Each failure branch records the exception in engine.lastError before
                    // posting, and only if the attempt was not cancelled.
                    engine.lastError = e.toString();
        			e.printStackTrace();
        			msg.what = Global.msgType.Fail.ordinal();
        			msg.obj = e.getMessage();
        			m_MainThreadHandler.sendMessage(msg);
                }

                return;
	        }

            // Cancelled attempts skip stream setup and the Connected message.
            if (!cancelled) {
                if (client == null) {
					msg.what = Global.msgType.Fail.ordinal();
					msg.obj = "Couldn't create client.";
					m_MainThreadHandler.sendMessage(msg);
				} else {
					// The raw streams are stored in the shared fields, and CloseConnection closes
					// them later.
					try {
						in = client.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = Global.msgType.Fail.ordinal();
						msg.obj = "Couldn't get Input Stream.";
						m_MainThreadHandler.sendMessage(msg);

						return;
					}

					try {
						out = client.getOutputStream();
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = Global.msgType.Fail.ordinal();
						msg.obj = "Couldn't get Output Stream.";
						m_MainThreadHandler.sendMessage(msg);

						return;
					}

					try {
						// Disables Nagle's algorithm so small command frames go out at once
						// instead of being held for coalescing.
						client.setTcpNoDelay(true);
					} catch (SocketException e) {
						e.printStackTrace();
						msg.what = Global.msgType.Fail.ordinal();
						msg.obj = "Couldn't set TCP NoDelay.";
						m_MainThreadHandler.sendMessage(msg);

						return;
					}

					try {
						// A timeout of 0 means reads block without limit, so an idle console does
						// not end the loop; only a close or error does.
						client.setSoTimeout(0);
					} catch (IOException e) {
						e.printStackTrace();

		            	// The only setup failure that closes the socket first, quietly so that the
		            	// Fail message below is the only report.
		            	CloseConnection(true);

						msg.what = Global.msgType.Fail.ordinal();
						msg.obj = "Couldn't set Socket Timeout.";
						m_MainThreadHandler.sendMessage(msg);

						return;
					}

					// dataOut is set before Connected is posted, so sends made in response to
					// Connected have a stream to write to.
					dataIn = new DataInputStream(in);
					dataOut = new DataOutputStream(out);

                    if (isDebug)
                        Log.d("TCP", String.format("Connection successful"));

                    msg.what = Global.msgType.Connected.ordinal();
					m_MainThreadHandler.sendMessage(msg);

					// Each message is an int length prefix followed by the protobuf bytes. Once a
					// reconnect has replaced this thread's socket, the loop ends without closing the
					// new one.
					final Socket mySocket = client;
					// IsConnected turns false after any CloseConnection, including ones made
					// inside handleProtoBuf for a rejected version or Denied, so the loop ends
					// without another read.
					while(IsConnected() && client == mySocket) {
						try {
			            	// A length of 0 gives an empty buffer, which parses as a BaseMessage
			            	// with no parts and changes only the session ID.
			            	int size = dataIn.readInt();
			                byte[] buffer = readMessage(dataIn, size);

							try {
								// Parsing happens here on the worker thread, and handleProtoBuf
								// decides what reaches the UI.
								BaseMessage baseMsg = BaseMessage.parseFrom(buffer);
								handleProtoBuf(baseMsg, mainThreadHandler);
							} catch (InvalidProtocolBufferException protoEx) {
								// A bad frame is logged and dropped; its length prefix was already
								// consumed, so the next read starts at the following frame.
								Log.w("TCPCLIENT", "Protocol Exception: " + protoEx.getMessage());
							}
			            } catch (final SocketException e) {
			            	// client is null when another thread closed the connection while this
			            	// read was blocked; closing again posts Disconnected. If a newer
			            	// socket replaced this one, it is left alone.
			            	if (client == mySocket || client == null) CloseConnection();
			            } catch (final IOException e) {
			            	e.printStackTrace();
			            	// EOFException from a server closing the stream arrives here and ends
			            	// the connection the same way.
			            	if (client == mySocket || client == null) CloseConnection();
			            }
					}
				}
			}
		}
	}
}
