package com.dorvolio.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import consolestub.ConsoleServer;

/** Starts the stand-in console server on a free local port and points the app's settings at it. */
public abstract class ServerTestBase {
    protected final Global engine = (Global) RuntimeEnvironment.getApplication();
    protected final List<Intent> events = new ArrayList<>();
    protected ConsoleServer server;

    protected ServerTestBase() {
        // The library keeps one LocalBroadcastManager for the process: a new one for each test, so
        // the screens of earlier tests no longer take this test's events.
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LocalBroadcastManager.getInstance(engine).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter("com.dorvolio.mobile.DATA"));
    }

    protected void startServer(String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "--port";
        all[1] = "0";
        System.arraycopy(args, 0, all, 2, args.length);
        server = new ConsoleServer(all).start();
        engine.prefs.edit().putString("ServerHost", "127.0.0.1").putString("ServerPort", Integer.toString(server.getPort()))
                .putString("UserName", "admin").putString("Password", "admin").commit();
    }

    /** Starts the server, connects and waits until the app has the console's status. */
    protected void connect(String... args) throws Exception {
        startServer(args);
        engine.doConnect();
        waitFor(() -> hasEvent(Global.msgType.SysStatus));
    }

    protected boolean hasEvent(Global.msgType type) {
        for (Intent i : events) if (i.getIntExtra("msgType", 0) == type.ordinal()) return true;
        return false;
    }

    protected String eventText(Global.msgType type) {
        for (Intent i : events) if (i.getIntExtra("msgType", 0) == type.ordinal()) return i.getStringExtra("msgText");
        return null;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** How many receivers the app's broadcast manager holds. */
    protected int receivers() throws ReflectiveOperationException {
        Field registered = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        registered.setAccessible(true);
        return ((java.util.Map<?, ?>) registered.get(LocalBroadcastManager.getInstance(engine))).size();
    }

    @After
    public void stopServer() throws Exception {
        engine.doDisconnect();
        if (server != null) server.stop();
        // Events that this test's threads still post reach its screens in the next test: their
        // dialogs close now, while their windows last.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
    }
}
