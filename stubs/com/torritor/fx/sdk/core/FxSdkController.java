// Stand-in for the FX game SDK, which cannot be had here: just what the demo app calls.
package com.torritor.fx.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torritor.fx.sdk.core.entity.FxAuthInfo;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.FxResult;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.LoginCallback;
import com.torritor.fx.sdk.core.utils.AppUtil;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class FxSdkController {
    private static final String TAG = "FxSdk";
    private Context context;
    private LoginCallback loginCallback;
    private volatile String userId;

    public interface SdkInfoCallback {
        void onResult(boolean ok, Object sdkInfo, String msg);
    }

    public void registerLifecycle(Activity activity) {
        Log.d(TAG, "registerLifecycle: " + activity);
    }

    public void init(Activity activity, FxInitConfig config, Runnable callback) {
        context = activity.getApplicationContext();
        callback.run();
    }

    public void getSDkInfo(SdkInfoCallback callback) {
        callback.onResult(true, "FX SDK 替身, host=" + FxGlobalUtil.instance().getHost(), "ok");
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: " + savedInstanceState);
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void login(Activity activity) {
        FxAuthInfo info = new FxAuthInfo(UUID.randomUUID().toString(), "fx-stub-game", "fx-stub-secret", "fx-stub", "");
        loginCallback.loginResult(FxResult.SUCCESS, info, "登录成功", false);
    }

    public void initUserInfo(Activity activity, String accessToken, String userId, String userName) {
        this.userId = userId;
        Log.d(TAG, String.format("initUserInfo: userId=%s, userName=%s, accessToken=%s", userId, userName, accessToken));
    }

    public boolean isLogin() {
        return userId != null;
    }

    public void logout(boolean notify) {
        userId = null;
        Log.d(TAG, "logout");
    }

    public void switchingAccount(Activity activity) {
        logout(false);
        login(activity);
    }

    public void isVIP(Consumer<Boolean> callback) {
        callback.accept(false);
    }

    public void showVIPCustomerWindow(Activity activity) {
        toast(activity, "VIP客服窗口");
    }

    public void pay(Activity activity, PayParams params, BiConsumer<FxResult, String> callback) {
        Log.d(TAG, "pay: " + AppUtil.toJson(params));
        callback.accept(FxResult.FAILURE, "支付为替身，未扣款");
    }

    public void showFloat(Activity activity) {
        toast(activity, "显示悬浮窗");
    }

    public void dismissFloat() {
        toast(context, "隐藏悬浮窗");
    }

    public void reportedData(Report report, RoleMessage message) {
        Log.d(TAG, "reportedData: " + report + " " + AppUtil.toJson(message));
    }

    public void showStimulateAd(Activity activity, RequestParams params) {
        toast(activity, "激励广告：" + params.getAdCodeId());
    }

    public void exitApp(Activity activity) {
        AppUtil.exitApp(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("onActivityResult: %d %d %s", requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, String.format("onRequestPermissionsResult: %d %s %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: " + newConfig);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent: " + intent);
    }

    private void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
