// Stand-in for the Egret runtime (see README): no engine and no game page, only what the app hands them. It keeps
// the game's url and the interfaces the app registers; callExternalInterface is what the game receives, and
// send is the game sending a message, for the start and the tests to act as the game.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";
    /** the game that runs now, null before the start */
    public static EgretNativeAndroid game;

    public final Config config = new Config();
    /** each message the game has received */
    public final List<String> received = new ArrayList<>();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** loads the game from url, with preloadPath as the folder of its files; false when that folder can't be had */
    public boolean initialize(String url) {
        File preload = new File(config.preloadPath);
        if (!preload.isDirectory() && !preload.mkdirs()) {
            return false;
        }
        TextView page = new TextView(context);
        page.setText("game " + url + "\npreloadPath " + config.preloadPath);
        rootFrameLayout = new FrameLayout(context);
        rootFrameLayout.addView(page);
        game = this;
        Log.i(TAG, "game started: " + url + " on " + config.preloadPath);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "game gets " + name + ": " + message);
        received.add(message);
    }

    public void send(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void exitGame() {
        interfaces.clear();
        if (game == this) {
            game = null;
        }
    }
}
