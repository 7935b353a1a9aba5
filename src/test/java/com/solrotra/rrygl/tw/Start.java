package com.solrotra.rrygl.tw;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, no test: MainActivity under Robolectric as Android runs it, on a device with OpenGL ES 2.0, with the
 * game's server stand-in started first. Once the game runs, each line of standard input is a message the game sends
 * to sendToNative, and the line "back" presses the back key; at the end of input the activity is paused, stopped and
 * destroyed. The tests launch the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static final int GLES_2 = 0x20000;
    private static Process server;
    private static String clipboard;

    @BeforeClass
    public static void startServer() throws Exception {
        if (listening()) {
            return;
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "GameServer")
                .inheritIO().start();
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.destroy();
            server.onExit().join();
            server = null;
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** launches MainActivity on a device whose OpenGL ES version is glEsVersion */
    static ActivityController<MainActivity> launch(int glEsVersion) {
        ConfigurationInfo device = new ConfigurationInfo();
        device.reqGlEsVersion = glEsVersion;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(device);
        EgretNativeAndroid.game = null;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** runs the main thread until done holds, for millis at the most */
    static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> app = launch(GLES_2);
        waitFor(() -> EgretNativeAndroid.game != null, 30000);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.equals("back")) {
                app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                EgretNativeAndroid.game.send("sendToNative", line);
            }
            waitFor(() -> false, 200);
            showDevice(app.get());
        }
        app.pause().stop().destroy();
    }

    /** what the app did to the device: the clipboard, an activity it started, its finishing */
    private static void showDevice(MainActivity activity) {
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip != null && !clip.getItemAt(0).getText().toString().equals(clipboard)) {
            clipboard = clip.getItemAt(0).getText().toString();
            System.out.println("device: clipboard holds " + clipboard);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("device: started " + started.getAction() + " " + started.getDataString());
        }
        if (activity.isFinishing()) {
            System.out.println("device: the activity is finishing");
        }
    }
}
