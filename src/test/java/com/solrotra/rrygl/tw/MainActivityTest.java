/*
 * Tests MainActivity under Robolectric against the game server process that Start runs, one per
 * test class. Most tests start the game through startGame, then act as the game by passing JSON to
 * send. They read what the activity sent back with received, and what it called on RastarSDKProxy
 * with sdkCalls, which reads the "RastarSDK" log. startGame and sdkAnswers reach the private
 * MainActivity fields nativeAndroid and rastarCallback by reflection, so renaming those fields
 * breaks these tests. The helpers idle the main looper through waitFor because Robolectric runs
 * posted tasks only then.
 */
package com.solrotra.rrygl.tw;

import static com.solrotra.rrygl.tw.Start.GLES_2;
import static com.solrotra.rrygl.tw.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A path relative to the working directory. It holds the answer the server gives to the
     * activity's version request, which startGame(String) overwrites for one launch.
     */
    private static final Path SERVER_DATA = Paths.get("stubs/server/clientVersion.json");
    private ActivityController<MainActivity> app;
    private EgretNativeAndroid game;
    private TextView loadText;

    @BeforeClass
    public static void startServer() throws Exception {
        Start.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Start.stopServer();
    }

    /**
     * The assertion fails the test unless the loading view leaves within 20 seconds, and that is
     * how every later step knows the game runs. loadText is taken before it leaves, so tests can
     * still read its last text.
     */
    private void startGame() throws Exception {
        app = Start.launch(GLES_2);
        loadText = app.get().findViewById(id("loadText"));
        // the game of this test's activity: an earlier test's activity may start one too
        assertTrue(waitFor(() -> app.get().findViewById(id("loadText")) == null, 20000));
        // The name must match MainActivity's private field. game.received then records each
        // message the activity sends to the game.
        Field nativeAndroid = MainActivity.class.getDeclaredField("nativeAndroid");
        nativeAndroid.setAccessible(true);
        game = (EgretNativeAndroid) nativeAndroid.get(app.get());
    }

    /** starts the game with the server answering clientVersion from data */
    private void startGame(String data) throws Exception {
        // The old bytes go back in finally, even if the launch fails, so later tests see the usual
        // answer. They go back only after startGame has waited for the game, by which time the
        // version answer has been used.
        byte[] kept = Files.readAllBytes(SERVER_DATA);
        Files.write(SERVER_DATA, data.getBytes());
        try {
            startGame();
        } finally {
            Files.write(SERVER_DATA, kept);
        }
    }

    /** the game sends message */
    private void send(String message) throws Exception {
        game.send("sendToNative", message);
        // A zero timeout idles the main looper once, so the activity's answer is already in
        // game.received when this returns.
        waitFor(() -> true, 0);
    }

    /** the last message of type that the game got, or null */
    private JSONObject received(String type) throws Exception {
        // Scans newest first, so after repeated requests the latest answer wins. An entry without
        // a "type" key throws JSONException.
        for (int i = game.received.size() - 1; i >= 0; i--) {
            JSONObject message = new JSONObject(game.received.get(i));
            if (message.getString("type").equals(type)) {
                return message;
            }
        }
        return null;
    }

    private static String log(String tag) {
        // Joins messages with newlines in log order, so tests can check that two calls came back
        // to back, as "gameOnline\ngameOffline".
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    private static String sdkCalls() {
        return log("RastarSDK");
    }

    /** the SDK answers code to the activity's callback */
    private void sdkAnswers(int code, String data) throws Exception {
        // Hands a result straight to the activity's callback, so a test can produce codes such as
        // 1002 or 2002 that RastarSDKProxy never sends itself.
        Field callback = MainActivity.class.getDeclaredField("rastarCallback");
        callback.setAccessible(true);
        ((RastarCallback) callback.get(app.get())).onResult(new RastarResult(code, data, null));
        waitFor(() -> true, 0);
    }

    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Test
    public void launchShowsFullScreenLoadingAndStartsSdk() {
        app = Start.launch(GLES_2);
        MainActivity activity = app.get();
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.layoutInDisplayCutoutMode);
        assertEquals(View.GONE, activity.findViewById(id("progressBar")).getVisibility());
        assertNotNull(activity.findViewById(id("loadText")));
        // No wait for the game here: these checks hold right after setup, and init is the first
        // SDK call logged.
        assertTrue(sdkCalls().startsWith("init"));
    }

    @Test
    public void versionCheckInstallsTheUpdateAndStartsTheGameOnIt() throws Exception {
        startGame();
        // The progress text left after a complete download; game/index.html under preloadPath
        // shows that the unzip ran.
        assertEquals("加载进度100%", loadText.getText().toString());
        assertTrue(new File(game.config.preloadPath, "game/index.html").isFile());
        TextView page = (TextView) game.getRootFrameLayout().getChildAt(0);
        assertEquals(game.getRootFrameLayout(), ((android.view.ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(page.getText().toString().contains("http://game.com/game/index.html"));
        send("{\"type\":\"AndroidsdkLogin\"}");
        JSONObject login = received("AndroidsdkLogin");
        assertEquals(0, login.getInt("isAudit"));
        assertEquals("Welcome", login.getJSONObject("noticeParams").getString("title"));
        assertTrue(login.getInt("noticeNow") > 0);
    }

    @Test
    public void auditAnswerStartsTheGameWithoutUpdate() throws Exception {
        // iosversion -1 is the audit case: the game starts with isAudit 1 and nothing is extracted
        // into preloadPath.
        startGame("{\"iosversion\": -1, \"clientversion\": 103, \"notices\": {}}");
        assertFalse(new File(game.config.preloadPath, "game/index.html").exists());
        send("{\"type\":\"AndroidsdkLogin\"}");
        assertEquals(1, received("AndroidsdkLogin").getInt("isAudit"));
    }

    @Test
    public void failedDownloadStartsTheGameAndTellsIt() throws Exception {
        // Version 999 starts an update whose download fails, so the game gets step "download" and
        // the recorded version stays at its default "0".
        startGame("{\"iosversion\": 1, \"clientversion\": 999, \"notices\": {}}");
        assertEquals("download", received("update_failed").getString("step"));
        send("{\"type\":\"current_version\"}");
        assertEquals("0", received("current_version").getString("version"));
    }

    @Test
    public void gameStartsWhenTheVersionAnswerLacksAKeyOrFails() throws Exception {
        // The only check is startGame's own wait: the loading view must still leave, first for an
        // answer without "notices", then with no server at all.
        startGame("{\"iosversion\": 1, \"clientversion\": 103}");
        Start.stopServer();
        try {
            startGame();
        } finally {
            // Restarted so later tests in the class still have a server.
            Start.startServer();
        }
    }

    @Test
    public void currentVersionIsTheInstalledOne() throws Exception {
        startGame();
        send("{\"type\":\"current_version\"}");
        assertEquals("1.0.3", received("current_version").getString("version"));
    }

    @Test
    public void initFailureInitsAgain() throws Exception {
        app = Start.launch(GLES_2);
        // 1002 is an init failure, and the activity calls init again. Splitting "init\ninit" on
        // "init" with limit -1 keeps the empty ends and gives three pieces, so the count is 3 - 1
        // = 2.
        sdkAnswers(1002, null);
        assertEquals(2, sdkCalls().split("init", -1).length - 1);
    }

    @Test
    public void noGameWhenInitializeFailsOrWithoutOpenGlEs2() throws Exception {
        // A plain file where the preload folder belongs makes the native start fail; the activity
        // shows a toast, and the loading view stays.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "preload").createNewFile();
        app = Start.launch(GLES_2);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertNotNull(app.get().findViewById(id("loadText")));

        ShadowToast.reset();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x10000 is OpenGL ES
        // 1.0, below GLES_2 (0x20000). The toast was reset so the wait sees only the new one.
        app = Start.launch(0x10000);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNotNull(app.get().findViewById(id("loadText")));
    }

    @Test
    public void loginReachesTheGameWithItsFields() throws Exception {
        startGame();
        send("{\"type\":\"AndroidsdkLogin\"}");
        JSONObject login = received("AndroidsdkLogin");
        // RastarSDKProxy makes the token and the device ID from random UUIDs, so only their
        // presence is checked. The app ID, channel and key come from the application metadata.
        assertFalse(login.getString("token").isEmpty());
        assertFalse(login.getString("deviceID").isEmpty());
        assertEquals("10001", login.getString("appID"));
        assertEquals("1", login.getString("cchID"));
        assertEquals("stand-in-app-key", login.getString("appKey"));
        assertTrue(login.has("isBindPhone"));
    }

    @Test
    public void loginBeforeTheGameAsksIsKeptAndFailedLoginLogsInAgain() throws Exception {
        startGame();
        // This 2001 arrives before the game asked, so the activity keeps the token instead of
        // sending it. It answers the later request with that token and without calling userLogin.
        sdkAnswers(2001, "{\"accessToken\":\"early\"}");
        assertNull(received("AndroidsdkLogin"));
        send("{\"type\":\"AndroidsdkLogin\"}");
        assertEquals("early", received("AndroidsdkLogin").getString("token"));
        assertFalse(sdkCalls().contains("userLogin"));

        // 2002 makes the activity call userLogin again, and game.received still holds only the one
        // login message.
        sdkAnswers(2002, null);
        assertTrue(sdkCalls().contains("userLogin"));
        assertEquals(1, game.received.size());
    }

    @Test
    public void changeAccountLogsInAgain() throws Exception {
        startGame();
        send("{\"type\":\"AndroidsdkLogin\"}");
        String token = received("AndroidsdkLogin").getString("token");
        send("{\"type\":\"changeAccount\"}");
        // The switch is followed directly by a new login. Its token differs because every login
        // from RastarSDKProxy gets a fresh UUID.
        assertTrue(sdkCalls().contains("userSwitchAccount\nuserLogin"));
        assertNotEquals(token, received("AndroidsdkLogin").getString("token"));
    }

    @Test
    public void logoutInAccountWindowReloadsTheGame() throws Exception {
        startGame();
        // nativeLogout opens the account window, and RastarSDKProxy answers 2004 with a new login.
        // The activity tells the game to reload and answers the next login request from that kept
        // login.
        send("{\"type\":\"nativeLogout\"}");
        assertNotNull(received("nativereload"));
        send("{\"type\":\"AndroidsdkLogin\"}");
        assertFalse(sdkCalls().contains("userLogin"));
        assertNotNull(received("AndroidsdkLogin").getString("token"));
    }

    @Test
    public void bindMobileTellsTheGame() throws Exception {
        startGame();
        send("{\"type\":\"bindMobile\"}");
        // RastarSDKProxy answers the bind-phone window with 2007, and the activity passes
        // bindMobile on to the game.
        assertTrue(sdkCalls().contains("openFlowWindow RSFunctionTypeBindPhone"));
        assertNotNull(received("bindMobile"));
    }

    @Test
    public void clearNoticeClearsTheKeptLogin() throws Exception {
        startGame();
        send("{\"type\":\"AndroidsdkLogin\"}");
        send("{\"type\":\"clearNotice\"}");
        send("{\"type\":\"AndroidsdkLogin\"}");
        JSONObject login = received("AndroidsdkLogin");
        // After clearNotice, the next login answer has no noticeParams and noticeNow is 0.
        assertFalse(login.has("noticeParams"));
        assertEquals(0, login.getInt("noticeNow"));

        // The second launch sends clearNotice before any login request.
        startGame();
        send("{\"type\":\"clearNotice\"}");
        send("{\"type\":\"AndroidsdkLogin\"}");
        assertFalse(received("AndroidsdkLogin").has("noticeParams"));
    }

    /**
     * Role fields that the pay and role-report tests put into their messages.
     */
    private static final String ROLE = "\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":\"7\",\"server_id\":\"s1\",\"server_name\":\"One\"";

    @Test
    public void payReachesTheSdkUnpaid() throws Exception {
        startGame();
        send("{\"type\":\"userPay\",\"app_subject\":\"Gems\",\"amount\":\"30\",\"order_no\":\"o1\",\"app_ext\":\"x\"," + ROLE + "}");
        // amount "30" becomes money 30.0, app_subject fills both the goods name and description,
        // order_no both the order ID and name, app_ext the order extra, and the currency is TWD.
        assertTrue(sdkCalls().contains("userPay {goodsName=Gems, goodsDesc=Gems, money=30.0, orderId=o1, orderName=o1, orderExt=x, roleId=r1, roleName=Hero, roleLevel=7, serverId=s1, serverName=One, currency=TWD}: unpaid"));
    }

    @Test
    public void roleReportByAction() throws Exception {
        startGame();
        for (int action = 1; action <= 3; action++) {
            send("{\"type\":\"nativeUpload\",\"action\":" + action + ",\"balance\":\"5\",\"vip_level\":\"2\",\"party_name\":\"P\",\"extra\":\"e\","
                    + "\"role_create_time\":\"100\",\"role_uplevel_time\":\"200\"," + ROLE + "}");
        }
        // Actions 1, 2 and 3 map to roleCreate, roleEnterGame and roleUpgrade; role_create_time
        // and role_uplevel_time become timeCreate and timeLevelUp.
        assertTrue(sdkCalls().contains("roleCreate {roleName=Hero, roleId=r1, roleLevel=7, serverName=One, serverId=s1, balance=5, vip=2, partyName=P, extra=e, timeCreate=100, timeLevelUp=200"));
        assertTrue(sdkCalls().contains("roleEnterGame {roleName=Hero"));
        assertTrue(sdkCalls().contains("roleUpgrade {roleName=Hero"));
    }

    @Test
    public void eventTrackingReachesTheSdk() throws Exception {
        startGame();
        send("{\"type\":\"eventTracking\",\"eventName\":\"no_value\"}");
        send("{\"type\":\"eventTracking\",\"eventName\":\"level_up\",\"value\":\"7\"}");
        // The value goes under the key value_key1; only the message that has a value is checked.
        assertTrue(sdkCalls().contains("eventTracking level_up {value_key1=7}"));
    }

    @Test
    public void serviceCentreReachesTheSdk() throws Exception {
        startGame();
        send("{\"type\":\"kefu\"}");
        assertTrue(sdkCalls().contains("openServiceCenter"));
    }

    @Test
    public void onlineAndOfflineReachTheSdk() throws Exception {
        startGame();
        send("{\"type\":\"reConnectAction\"}");
        send("{\"type\":\"disConnectAction\"}");
        // reConnectAction maps to gameOnline and disConnectAction to gameOffline, logged in the
        // order sent.
        assertTrue(sdkCalls().contains("gameOnline\ngameOffline"));
    }

    @Test
    public void shareTextAndLinkToFacebook() throws Exception {
        startGame();
        send("{\"type\":\"share\",\"shareType\":2}");
        send("{\"type\":\"share\",\"shareType\":1}");
        send("{\"type\":\"share\",\"shareType\":2,\"content\":\"https://game.example/invite\"}");
        // Only two outcomes are checked: a Facebook message share of #ShareTopic, and a link share
        // of the given content.
        assertTrue(sdkCalls().contains("share FACEBOOK message #ShareTopic"));
        assertTrue(sdkCalls().contains("share FACEBOOK link https://game.example/invite"));
    }

    @Test
    public void googleReviewIsAskedUnlessChannel649() throws Exception {
        startGame();
        send("{\"type\":\"yindaopinfen\"}");
        assertTrue(sdkCalls().contains("showGoogleReviewFlow"));
        // RastarSDKProxy answers the review with 9003, and the activity then logs completion under
        // its own tag.
        assertTrue(log("jj------Android------>").contains("显示Google评价窗口流程已经完成"));

        ShadowLog.clear();
        // Sets the channel in the metadata at run time; the cleared log then shows that channel
        // 649 skips the review.
        shadowOf(app.get().getPackageManager()).getInternalMutablePackageInfo(app.get().getPackageName())
                .applicationInfo.metaData.putString("RASTAR_CCH_ID", "649");
        send("{\"type\":\"yindaopinfen\"}");
        assertFalse(sdkCalls().contains("showGoogleReviewFlow"));
    }

    @Test
    public void copyFillsTheClipboard() throws Exception {
        startGame();
        send("{\"type\":\"copy\",\"copy\":\"GIFT-2026\"}");
        ClipboardManager clipboard = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlOpensTheBrowser() throws Exception {
        startGame();
        send("{\"type\":\"openurl\"}");
        send("{\"type\":\"openurl\",\"url\":\"https://game.example/news\"}");
        // getNextStartedActivity gives the earliest started activity, so the first openurl, which
        // has no url, started none.
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://game.example/news", intent.getDataString());
    }

    @Test
    public void backOpensTheExitDialogAndExitFinishes() throws Exception {
        startGame();
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the 1003 that RastarSDKProxy posts for the exit dialog, on which the activity
        // finishes.
        waitFor(() -> true, 0);
        assertTrue(sdkCalls().contains("showExitDialog"));
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        app = Start.launch(GLES_2);
        // Each controller step drives the activity's lifecycle method, which reaches the SDK;
        // restart then gives onRestart, onStart and onResume.
        app.pause().stop().restart().resume();
        app.get().onActivityResult(1, 2, null);
        app.newIntent(new Intent("again"));
        // PERMISSION_GRANTED is 0, hence "[0]" in the log.
        app.get().onRequestPermissionsResult(3, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        app.pause().stop().destroy();
        assertTrue(sdkCalls(), sdkCalls().contains("onPause\nonStop\nonRestart\nonStart\nonResume\nonActivityResult 1 2\n"));
        assertTrue(sdkCalls().contains("onNewIntent"));
        assertTrue(sdkCalls().contains("onRequestPermissionsResult 3 [p] [0]\nonPause\nonStop\nonDestroy"));
    }

    @Test
    public void runtimeReportsAndBadMessagesAreLogged() throws Exception {
        startGame();
        // These go straight to game.send without the idle in send; the activity logs each one
        // under the tag MainActivity with its payload.
        game.send("@onState", "{\"state\":\"running\"}");
        game.send("@onError", "{\"error\":\"load\"}");
        game.send("@onJSError", "{\"error\":\"js\"}");
        assertEquals("Get @onState: {\"state\":\"running\"}\nGet @onError: {\"error\":\"load\"}\nGet @onJSError: {\"error\":\"js\"}", log("MainActivity"));
        String calls = sdkCalls();
        // Text that is not JSON is logged as a read failure and causes no SDK call, as the
        // unchanged log shows.
        send("not json");
        assertTrue(log("jj------Android------>").contains("read the message from js failed"));
        assertEquals(calls, sdkCalls());
    }
}
