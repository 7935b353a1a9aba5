/*
 * Hosts the game by initializing the SDK proxy, asking a version server whether to update or run
 * in audit mode, and then starting the Egret runtime, which loads the game page and bridges
 * messages with its JavaScript. Control runs from onCreate to SDK init, then to callback code 1001
 * and its HTTP post, and from there either to _checkUpdate, which may hand work to
 * GameUpdateComponent, or directly to updateComplete and _startEgret. Login payloads from the SDK
 * are cached in loginResult and pushed to JavaScript only after the page has sent an
 * AndroidsdkLogin message, which sets isLoginSdk. Messages from JavaScript arrive on the
 * sendToNative interface and are dispatched by their type field, and replies leave through
 * _sendToJs on sendToJS. Every lifecycle, activity-result and permission callback calls the
 * framework first and then forwards to the SDK proxy.
 */
package com.solrotra.rrygl.tw;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.na.share.model.RSShareMessageContent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * A new runtime is created by each _startEgret call, and the field stays null until the first
     * version check finishes, so _sendToJs and the methods that use it need it to be set first.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Built in onCreate from the application context and this activity, it supplies the runtime's
     * preload path, the update check and the current version number.
     */
    private GameUpdateComponent guc;
    /**
     * Becomes true once JavaScript sends AndroidsdkLogin, and until then a successful login is
     * only cached in loginResult, not sent. A login failure resets it to false.
     */
    private Boolean isLoginSdk = false;
    /**
     * Holds the last login payload built on result 2001 or 2004. It is null before any login and
     * after changeAccount, and in that case AndroidsdkLogin starts a new SDK login instead of
     * replaying a cached one.
     */
    private JSONObject loginResult;
    private Boolean isInit = false;
    
    /**
     * Holds 0 or 1 and is set from the version response, becoming 1 when iosversion is negative.
     * It is copied into every login payload and stays 0 if the request or its parsing fails.
     */
    private int isAudit = 0;
    /**
     * Filled from the notices and now fields of the version response, sent in each login payload,
     * and reset to null and 0 by a clearNotice message.
     */
    private JSONObject noticeParams;
    private int noticeNow;

    /**
     * One handler serves every SDK result, since it is also passed to init and share, so share
     * results arrive here too and are ignored unless their code matches a case.
     */
    private RastarCallback rastarCallback = new RastarCallback() {
        @Override
        public void onResult(RastarResult result) {
            switch (result.code) {
                //初始化成功
                case 1001:
                    isInit = true;
                    // The version request is sent asynchronously once init succeeds, and its
                    // callbacks run on an OkHttp worker thread, so each path back into the
                    // activity goes through runOnUiThread.
                    OkHttpClient client = new OkHttpClient();
                    // The form carries a fixed audit server id, and the code below reads
                    // iosversion, clientversion, notices and now from the JSON reply.
                    FormBody requestBody = new FormBody.Builder()
                            .add("auditserverid", "8802")
                            .build();
                    Request request = new Request.Builder()
                            .url("https://login.game.example/clientVersion")
                            .post(requestBody)
                            .addHeader("Content-Type", "application/json")
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            // A network failure does not block startup; it skips the update check
                            // and starts the game runtime directly.
                            MainActivity.this.runOnUiThread(MainActivity.this::updateComplete);
                        }
        
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String jsonString;
                            try {
                                // A body that fails to read is treated like a network failure by
                                // delegating to onFailure, which also starts the game.
                                jsonString = response.body().string();
                            } catch (IOException e) {
                                onFailure(call, e);
                                return;
                            }
                            System.out.print("获取请求数据" + jsonString);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // getInt throws when iosversion, clientversion or now is
                                        // missing, and getJSONObject throws when notices is
                                        // missing, so any such gap lands in the catch below and
                                        // starts the game without an update.
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        int iosversion = jsonObject.getInt("iosversion");
                                        // remote_url and new_version are added so that
                                        // _checkUpdate and _startUpdate can read them from this
                                        // same object; for example, a reply with clientversion 5
                                        // gains new_version 5.
                                        jsonObject.put("remote_url", "https://res.game.example/web/");
                                        jsonObject.put("new_version", jsonObject.getInt("clientversion"));
                                        noticeParams = jsonObject.getJSONObject("notices");
                                        noticeNow = jsonObject.getInt("now");
                                        // A non-negative iosversion means normal mode with an
                                        // update check, while a negative one such as -1 sets audit
                                        // mode and skips updating altogether.
                                        if (iosversion >= 0) {
                                            isAudit = 0;
                                            _checkUpdate(jsonObject);
                                        } else {
                                            isAudit = 1;
                                            updateComplete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        updateComplete();
                                    }
                                }
                            });
                        }
                    });
        
                    break;
                //初始化失败
                case 1002:
                    //您可以在此处给予初始化失败的相关提示
                    RastarSDKProxy.getInstance().init(MainActivity.this, rastarCallback);
                    break;
                //登录成功
                case 2001:
                    try {
                        // Builds the payload for JavaScript from the result's accessToken, the
                        // SDK's device and app identifiers, the phone-binding flag and the notice
                        // data; a missing accessToken throws, and then nothing is cached or sent.
                        JSONObject data = new JSONObject(result.data);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "AndroidsdkLogin");
                        jsonObject.put("isAudit", isAudit);
                        jsonObject.put("token", data.getString("accessToken"));
                        String deviceId = RastarSDKProxy.getInstance().getSDKDeviceId();
                        String appID = RastarSDKProxy.getInstance().getAppID();
                        String cchID = RastarSDKProxy.getInstance().getCCHID();
                        String appKey = RastarSDKProxy.getInstance().getAppKey();
                        jsonObject.put("deviceID", deviceId);
        
                        Log.i("jj------Android------>", "设备ID:" + deviceId);
        
                        jsonObject.put("appID", appID);
                        jsonObject.put("cchID", cchID);
                        jsonObject.put("appKey", appKey);
                        Map<String, Boolean> bindInfo = RastarSDKProxy.getInstance().checkBindInfo();
                        boolean isBindPhone = false;
                        // When bind info has no mobile key, isBindPhone stays false, and the flag
                        // is sent as 1 or 0 rather than as a boolean.
                        if (bindInfo.containsKey("mobile")) {
                            isBindPhone = bindInfo.get("mobile");
                        }
                        jsonObject.put("isBindPhone", isBindPhone ? 1 : 0);
                        jsonObject.put("noticeParams", noticeParams);
                        jsonObject.put("noticeNow", noticeNow);
                        // The payload is cached even when it is not sent, so a later
                        // AndroidsdkLogin message can replay it.
                        loginResult = jsonObject;
                        if (isLoginSdk) {
                            _sendToJs(jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
        
                    break;
                //登录失败
                case 2002:
                    // With isLoginSdk cleared, the payload from the retried login is cached but
                    // not pushed until JavaScript asks again.
                    isLoginSdk = false;
                    //您可以在此处给予登录失败的相关提示，并在合适调用RastarSDKProxy.userLogin();函数
                    RastarSDKProxy.getInstance().userLogin();
                    break;
                //切换账号
                case 2003:
                    RastarSDKProxy.getInstance().userLogin();
                    break;
                //登出成功
                case 2004:
                    try {
                        // Builds the same payload as a login success from the accessToken in this
                        // result and caches it, but sends JavaScript a nativereload message
                        // instead, so a later AndroidsdkLogin gets this cached payload rather than
                        // starting a new login.
                        JSONObject data = new JSONObject(result.data);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "AndroidsdkLogin");
                        jsonObject.put("isAudit", isAudit);
                        jsonObject.put("token", data.getString("accessToken"));
                        String deviceId = RastarSDKProxy.getInstance().getSDKDeviceId();
                        String appID = RastarSDKProxy.getInstance().getAppID();
                        String cchID = RastarSDKProxy.getInstance().getCCHID();
                        String appKey = RastarSDKProxy.getInstance().getAppKey();
                        Log.i("jj------Android------>", "设备ID:" + deviceId);
                        jsonObject.put("deviceID", deviceId);
                        jsonObject.put("appID", appID);
                        jsonObject.put("cchID", cchID);
                        jsonObject.put("appKey", appKey);
                        Map<String, Boolean> bindInfo = RastarSDKProxy.getInstance().checkBindInfo();
                        boolean isBindPhone = false;
                        if (bindInfo.containsKey("mobile")) {
                            isBindPhone = bindInfo.get("mobile");
                        }
                        jsonObject.put("isBindPhone", isBindPhone ? 1 : 0);
                        jsonObject.put("noticeParams", noticeParams);
                        jsonObject.put("noticeNow", noticeNow);
                        loginResult = jsonObject;
                        
                        JSONObject reloadMessage = new JSONObject();
                        reloadMessage.put("type", "nativereload");
                        _sendToJs(reloadMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
        
                    break;
                //退出游戏
                case 1003:
                    // Finishing the activity leads to onDestroy, which forwards the teardown to
                    // the SDK.
                    finish();
                    break;
                //绑定成功
                case 2007:
                    try {
                        // JavaScript is told only when the refreshed bind info reports mobile as
                        // true, and any other binding change sends nothing.
                        Map<String, Boolean> bindInfo = RastarSDKProxy.getInstance().checkBindInfo();
                        if (bindInfo.containsKey("mobile")) {
                            boolean isBindPhone = bindInfo.get("mobile");
                            if (isBindPhone) {
                                JSONObject json = new JSONObject();
                                json.put("type", "bindMobile");
                                _sendToJs(json);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // guc must exist before SDK init, because the init success path can reach _checkUpdate and
        // _startEgret, and both read it.
        guc = new GameUpdateComponent(getApplicationContext(), this);
        handleSystemUI();
        // The layout is looked up by name at runtime, and this view, which holds progressBar and
        // loadText, stays on screen until _startEgret replaces the content view.
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));

        // SDK init starts the whole startup chain, and no game runtime is created until its result
        // reaches rastarCallback.
        RastarSDKProxy.getInstance().init(this, rastarCallback);
    }

    /**
     * Keeps the screen on and makes the window fullscreen, and on Android P or later also extends
     * content into the short-edge display cutout with the navigation bar hidden.
     */
    private void handleSystemUI() {
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            decorView.setBackgroundColor(Color.TRANSPARENT);
            // lp is the window's own attributes object, so edits to it take effect only after
            // setAttributes.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            // full screen for notched screen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LayoutParamsCompat.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                window.setAttributes(lp);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            // This applies the MATCH_PARENT size on every API level, including those below P.
            window.setAttributes(lp);
        }
    }

    private void _startEgret() {
        new OkHttpClient.Builder().addInterceptor(chain -> {
            String host = chain.request().url().host();
            if (host.equals("plugin-check.egret.com")) {
                // 跳过Egret检查新版本
                return new Response.Builder().code(204).build();
            } else {
                return chain.proceed(chain.request());
            }
        });
        

        
        // Exiting the previous runtime before replacing it means that a second startup leaves only
        // one game instance running.
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        nativeAndroid = new EgretNativeAndroid(this);

        // On devices without GL ES 2.0 the method returns here, leaving nativeAndroid set but not
        // initialized and the loading layout still shown.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;


        // Bridge callbacks are registered before initialize loads the page, so they are in place
        // when the page's scripts start.
        _setExternalInterfaces();

        // The preload path is read from GameUpdateComponent, whose update check runs before this
        // method.
        nativeAndroid.config.preloadPath = guc.preloadPath;
        Log.i("jj------Android------>", "_startEgret: preload path:" + nativeAndroid.config.preloadPath);

        final String url = "http://game.com/game/index.html";
        Log.d("jj------Android------>", "_startEgret: init game url:" + url);
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // Only a successful initialize swaps the loading layout for the runtime's frame layout,
        // and after that the views used by showUpdateProgress are gone.
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    /**
     * For example, percent 42 sets the bar's progress to 42 and the label to the prefix followed
     * by 42%. When the views cannot be found, such as after the runtime has replaced the layout,
     * the resulting exception is caught and printed.
     */
    public void showUpdateProgress(int percent) {
        try {
            ProgressBar progressBar = findViewById(getResources().getIdentifier("progressBar", "id", getPackageName()));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
            TextView textView = findViewById(getResources().getIdentifier("loadText", "id", getPackageName()));
            textView.setVisibility(View.VISIBLE);
            textView.setText("加载进度" + percent + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is reached from the version-request callbacks, from audit mode and from _checkUpdate
     * when there is no update, and each time it starts the game runtime.
     */
    public void updateComplete() {
        _startEgret();
    }

    /**
     * Reports the failed step to JavaScript as an update_failed message, which needs nativeAndroid
     * to exist because _sendToJs calls into it.
     */
    public void updateFailed(String failedStepName) {
        try {
            JSONObject updateFailedMsg = new JSONObject();
            updateFailedMsg.put("type", "update_failed");
            updateFailedMsg.put("step", failedStepName);
            _sendToJs(updateFailedMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by the SDK's exit dialog, and in this class the
        // activity finishes only on result 1003.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RastarSDKProxy.getInstance().showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * new_version is read as an int here but as a string in _startUpdate, and JSONObject converts
     * both ways, so 5 is read as "5" there.
     */
    private void _checkUpdate(JSONObject jsonObject) throws JSONException {
        String url = jsonObject.getString("remote_url");
        int newVersion = jsonObject.getInt("new_version");

        // When hasUpdate finds nothing newer for this url and version, the game starts at once.
        if (guc.hasUpdate(url, newVersion)) {
            _startUpdate(jsonObject);
        } else {
            updateComplete();
        }
    }

    private void _startUpdate(JSONObject jsonObject) throws JSONException {
        String url = jsonObject.getString("remote_url");
        String newVersion = jsonObject.getString("new_version");
        // This only starts the update in GameUpdateComponent and does not itself start the game.
        guc.startUpdate(url, newVersion);
    }

    /**
     * Dispatches on the required type field and ignores unknown types; a missing type throws
     * JSONException up to the sendToNative callback, which logs it.
     */
    private void _handleMessageFromJs(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString("type");
        switch (type) {
            case "kefu":
                RastarSDKProxy.getInstance().openServiceCenter(this);
                break;
            //绑定界面
            case "bindMobile":
                openFlowWindow();
                break;
                
            case "reConnectAction":
                RastarSDKProxy.getInstance().gameOnline();
                break;
            case "disConnectAction":
                RastarSDKProxy.getInstance().gameOffline();
                break;
            case "userPay":
                this.payMoney(jsonObject);
                break;
            case "nativeUpload":
                this.nativeUpload(jsonObject);
                break;
            case "eventTracking":
                this.eventTracking(jsonObject);
                break;
            case "AndroidsdkLogin":
                // Marks the page as ready for login data, then either replays the cached payload
                // now or starts an SDK login whose 2001 result will be sent because isLoginSdk is
                // now true.
                isLoginSdk = true;
                if (loginResult == null) {
                    RastarSDKProxy.getInstance().userLogin();
                } else {
                    _sendToJs(loginResult);
                }
                break;
            case "nativeLogout":
                RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeAccount);
                break;
            case "changeAccount":
                // Dropping the cache makes the next AndroidsdkLogin start a new login rather than
                // replay the old account.
                loginResult = null;
                RastarSDKProxy.getInstance().userSwitchAccount();
                break;
            case "copy":
                this.copy(jsonObject.getString("copy"));
                break;
            case "share":
                this.share(jsonObject);
                break;
            case "openurl":
                this.openLinkInBrowser(jsonObject);
                break;
            //Google评论
            case "yindaopinfen":
                // The review flow is skipped for one channel id, and for any other channel its
                // result is only logged.
                if(!RastarSDKProxy.getInstance().getCCHID().equals("649")){
                    RastarSDKProxy.getInstance().showGoogleReviewFlow(new RastarCallback() {
                        @Override
                        public void onResult(RastarResult rastarResult) {
                            if (9003 == rastarResult.code) {
                                Log.i("jj------Android------>", "显示Google评价窗口流程已经完成，如果未成功显示评价弹窗，请更换Google账号再试（注意：每个Google账号在一定的限额时间内只能显示一次）");
                            } else {
                                Log.i("jj------Android------>", "显示Google评价窗口流程出现错误： " + rastarResult.msg);
                            }
                        }
                    });
                }
                break;
            // Notices are cleared both locally and in the cached payload; putting null removes the
            // noticeParams key from the JSONObject, and noticeNow becomes 0.
            case "clearNotice":
                this.noticeNow = 0;
                this.noticeParams = null;
                if (this.loginResult != null) {
                    this.loginResult.put("noticeParams", this.noticeParams);
                    this.loginResult.put("noticeNow", this.noticeNow);
                }
                break;
            case "current_version":
                _getCurrentVersion();
                break;
            default:
                break;
        }

    }

    public void openLinkInBrowser(JSONObject jsonObject)  {
        try {
            // A missing url key is caught and printed, and no intent is started.
            String url = jsonObject.getString("url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Facebook分享
     * 1表示分享文本消息，2表示分享连接
     */
    public void share(JSONObject jsonObject)  {
        // The text content is fixed whatever the message holds, and only type 2 reads the
        // message's content field, as a link. Other shareType values do nothing, and results are
        // delivered to rastarCallback.
        try {
            int shareType = jsonObject.getInt("shareType");
            switch (shareType) {
                case 1:
                    RSShareMessageContent messageContent = new RSShareMessageContent.Builder()
                            .setTag("#ShareTopic")
                            .setText("这是条分享的文本消息")
                            .build();
                    RastarSDKProxy.getInstance().share(this, messageContent, "FACEBOOK", rastarCallback);
                    break;
                case 2:
                    RSShareLinkContent linkContent = new RSShareLinkContent.Builder()
                        .setLinkUri(Uri.parse(jsonObject.getString("content")))
                        .build();
                    RastarSDKProxy.getInstance().share(this, linkContent, "FACEBOOK", rastarCallback);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示绑定手机界面
    public void openFlowWindow() {
        RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeBindPhone);
    }

    //事件打点
    public void eventTracking(JSONObject jsonObject) {
        try {
            // Sends a single value under the key value_key1. If eventName or value is missing, the
            // event is dropped and a stack trace is printed.
            String eventName = jsonObject.getString("eventName");
            Log.i("jj------Android------>", "上报事件打印:" + eventName);
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("value_key1", jsonObject.getString("value"));
            RastarSDKProxy.getInstance().eventTracking(eventName, paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //复制到剪切板
    public void copy(String text) {
        // Places the text as an unlabeled plain clip, which replaces the current clipboard
        // content.
        ClipboardManager clipboardManager = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboardManager.setPrimaryClip(clipData);
    }

    // 上报角色信息
    private void nativeUpload(JSONObject jsonObject) {
        try {
            // Every field read here is required, and the two time fields must parse as longs, for
            // example "12345". Any missing or unparsable field is caught, and nothing is reported.
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleName(jsonObject.getString("role_name"));
            roleInfo.setRoleId(jsonObject.getString("role_id"));
            roleInfo.setRoleLevel(jsonObject.getString("role_level"));
            roleInfo.setServerName(jsonObject.getString("server_name"));
            roleInfo.setServerId(jsonObject.getString("server_id"));
            roleInfo.setBalance(jsonObject.getString("balance"));
            roleInfo.setVip(jsonObject.getString("vip_level"));
            roleInfo.setPartyName(jsonObject.getString("party_name"));
            roleInfo.setExtra(jsonObject.getString("extra"));
            roleInfo.setTimeCreate(Long.parseLong(jsonObject.getString("role_create_time")));
            roleInfo.setTimeLevelUp(Long.parseLong(jsonObject.getString("role_uplevel_time")));
            // Pay totals are always sent as 0 with a fixed currency, whatever the message
            // contains.
            roleInfo.setRolePay(0);
            roleInfo.setAccountPay(0);
            roleInfo.setPayCurrency("TWD");
            int action = jsonObject.getInt("action");
            
            // Actions 1, 2 and 3 report role creation, game entry and level-up, while any other
            // value builds the info and reports nothing.
            switch (action) {
                case 1:
                    //当玩家创建角色之后，上传角色信息
                    RastarSDKProxy.getInstance().roleCreate(roleInfo);
                    break;
                case 2:
                    //当玩家角色进入到游戏后，上传角色信息
                    RastarSDKProxy.getInstance().roleEnterGame(roleInfo);
                    break;
                case 3:
                    //当玩家角色升级时，需要上传角色信息
                    RastarSDKProxy.getInstance().roleUpgrade(roleInfo);
                    break;
                default:
                    break;
            }
            
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 支付
    private void payMoney(JSONObject jsonObject) {
        try {
            // Goods name and description both come from app_subject, and order id and name both
            // come from order_no.
            PayInfo payInfo = new PayInfo();
            payInfo.setGoodsName(jsonObject.getString("app_subject"));
            payInfo.setGoodsDesc(jsonObject.getString("app_subject"));
            // amount is normalized through Double, so "30" becomes "30.0", while a value like
            // "abc" throws and the catch abandons the payment.
            payInfo.setMoney(Double.valueOf(jsonObject.getString("amount")).toString());
            payInfo.setOrderId(jsonObject.getString("order_no"));
            payInfo.setOrderName(jsonObject.getString("order_no"));
            payInfo.setOrderExt(jsonObject.getString("app_ext"));
            payInfo.setRoleId(jsonObject.getString("role_id"));
            payInfo.setRoleName(jsonObject.getString("role_name"));
            payInfo.setRoleLevel(jsonObject.getString("role_level"));
            payInfo.setServerId(jsonObject.getString("server_id"));
            payInfo.setServerName(jsonObject.getString("server_name"));
            payInfo.setCurrency("TWD");

            RastarSDKProxy.getInstance().userPay(payInfo);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _getCurrentVersion() {
        try {
            JSONObject currentVersion = new JSONObject();
            currentVersion.put("type", "current_version");
            // The stored version must parse as an int before Global.versionToString formats it,
            // and if it does not, the catch prints the error and sends nothing.
            currentVersion.put("version", Global.versionToString(Integer.parseInt(guc.getCurrentVersion())));
            _sendToJs(currentVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _setExternalInterfaces() {
        // sendToNative is the only inbound channel that drives behavior, and the three @-prefixed
        // handlers below only log runtime state and errors.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i("jj------Android------>", "Get message from js: " + message);
                try {
                    // Unparsable messages and JSON errors raised during handling, such as a
                    // missing type, both end in the same error log.
                    JSONObject jsonObject = new JSONObject(message);
                    _handleMessageFromJs(jsonObject);
                } catch (JSONException e) {
                    Log.e("jj------Android------>", "read the message from js failed");
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    private void _sendToJs(JSONObject message) {
        // only the message type is logged, the payload may carry the access token and app key
        Log.i("jj------Android------>", "send message to js: " + message.optString("type"));
        // Every outbound message travels as serialized JSON through the single sendToJS interface,
        // so nativeAndroid must already exist.
        nativeAndroid.callExternalInterface("sendToJS", message.toString());
    }

    /**
     * Hook OnStart()方法
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle hook below calls the framework method first and then the matching SDK
        // proxy method.
        RastarSDKProxy.getInstance().onStart();
    }

    /**
     * Hook OnRestart()方法
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        RastarSDKProxy.getInstance().onRestart();
    }

    /**
     * Hook OnResume()方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        RastarSDKProxy.getInstance().onResume();
    }

    /**
     * Hook OnPause()方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        RastarSDKProxy.getInstance().onPause();
    }

    /**
     * Hook OnStop()方法
     */
    @Override
    protected void onStop() {
        super.onStop();
        RastarSDKProxy.getInstance().onStop();
    }

    /**
     * Hook OnDestroy()方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RastarSDKProxy.getInstance().onDestroy();
    }

    /**
     * Hook onActivityResult()方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, whatever its request code.
        RastarSDKProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook onNewIntent()方法，传入SDK
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is passed on without setIntent, so getIntent still returns the launch intent.
        RastarSDKProxy.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the SDK after the framework has handled them,
        // whatever the request code.
        RastarSDKProxy.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
