// Stand-in for the publisher's SDK (see README): a plain sign-in and billing service, no real one. It logs each
// call with its data and answers through the callback given to init, on the main thread, as a player who finishes
// its windows would; a payment stays unpaid.
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RastarSDKProxy {
    private static final String TAG = "RastarSDK";
    private static final RastarSDKProxy INSTANCE = new RastarSDKProxy();

    private Activity activity;
    private RastarCallback callback;
    private boolean mobileBound;

    public static RastarSDKProxy getInstance() {
        return INSTANCE;
    }

    private void log(String call) {
        Log.i(TAG, call);
    }

    private void answer(RastarCallback to, int code, String data, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> to.onResult(new RastarResult(code, data, msg)));
    }

    private static String newLogin() {
        return "{\"accessToken\":\"" + UUID.randomUUID() + "\"}";
    }

    public void init(Activity activity, RastarCallback callback) {
        this.activity = activity;
        this.callback = callback;
        log("init");
        answer(callback, 1001, null, "init success");
    }

    public void userLogin() {
        log("userLogin");
        answer(callback, 2001, newLogin(), "login success");
    }

    public void userSwitchAccount() {
        log("userSwitchAccount");
        answer(callback, 2003, null, "switch account");
    }

    public void openFlowWindow(RSFunctionViewType type) {
        log("openFlowWindow " + type);
        if (type == RSFunctionViewType.RSFunctionTypeAccount) {
            answer(callback, 2004, newLogin(), "logout success");
        } else {
            mobileBound = true;
            answer(callback, 2007, null, "bind success");
        }
    }

    public Map<String, Boolean> checkBindInfo() {
        Map<String, Boolean> bindInfo = new HashMap<>();
        bindInfo.put("mobile", mobileBound);
        return bindInfo;
    }

    public void showExitDialog() {
        log("showExitDialog");
        answer(callback, 1003, null, "exit");
    }

    public void showGoogleReviewFlow(RastarCallback reviewCallback) {
        log("showGoogleReviewFlow");
        answer(reviewCallback, 9003, null, "review flow finished");
    }

    public void userPay(PayInfo payInfo) {
        log("userPay " + payInfo + ": unpaid");
        answer(callback, 3002, null, "unpaid");
    }

    public void share(Activity activity, Object content, String platform, RastarCallback shareCallback) {
        log("share " + platform + " " + content);
    }

    public void openServiceCenter(Activity activity) {
        log("openServiceCenter");
    }

    public void gameOnline() {
        log("gameOnline");
    }

    public void gameOffline() {
        log("gameOffline");
    }

    public void eventTracking(String eventName, Map<String, Object> params) {
        log("eventTracking " + eventName + " " + params);
    }

    public void roleCreate(RoleInfo roleInfo) {
        log("roleCreate " + roleInfo);
    }

    public void roleEnterGame(RoleInfo roleInfo) {
        log("roleEnterGame " + roleInfo);
    }

    public void roleUpgrade(RoleInfo roleInfo) {
        log("roleUpgrade " + roleInfo);
    }

    public String getSDKDeviceId() {
        SharedPreferences prefs = activity.getSharedPreferences("rastar_sdk", Context.MODE_PRIVATE);
        if (!prefs.contains("deviceId")) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString()).commit();
        }
        return prefs.getString("deviceId", null);
    }

    public String getAppID() {
        return metaData("RASTAR_APP_ID");
    }

    public String getCCHID() {
        return metaData("RASTAR_CCH_ID");
    }

    public String getAppKey() {
        return metaData("RASTAR_APP_KEY");
    }

    private String metaData(String name) {
        try {
            return String.valueOf(activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onStart() {
        log("onStart");
    }

    public void onRestart() {
        log("onRestart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
