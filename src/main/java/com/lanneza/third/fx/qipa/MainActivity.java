/*
 * A demo activity drives one SDK controller, obtained in the constructor, through the game-side
 * flow. onCreate registers the lifecycle, starts SDK init and forwards onCreate, then wires the
 * buttons to login, logout, VIP checks, payment, the floating window, a rewarded ad and role-data
 * reports. Login outcomes arrive in loginResult. On success it signs the auth fields with MD5 and
 * posts them with Retrofit to the host's oauth/token; a ret of 1 hands the returned token and user
 * to initUserInfo, and a failure logs out. Activity result, permission, configuration and
 * new-intent events are passed on to the controller, and the two debug buttons open an environment
 * switcher that exits the app after a change.
 */
package com.lanneza.third.fx.qipa;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.torritor.fx.sdk.FWxSDK;
import com.torritor.fx.sdk.core.FxGlobalUtil;
import com.torritor.fx.sdk.core.FxSdkController;
import com.torritor.fx.sdk.core.UriTipDialog;
import com.torritor.fx.sdk.core.api.EntityCallback;
import com.torritor.fx.sdk.core.api.Resp;
import com.torritor.fx.sdk.core.entity.FxAuthInfo;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.FxResult;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.fx.sdk.core.listener.LoginCallback;
import com.torritor.fx.sdk.core.utils.AppUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Implements LoginCallback so that the SDK can deliver login outcomes straight to this activity
 * once initFun has registered it.
 */
public class MainActivity extends AppCompatActivity implements LoginCallback {

    public static final String TAG = "sy-wxfx-demo";
    /**
     * Assigned in the constructor, before any lifecycle method runs, so every handler and
     * forwarded event below uses this same controller.
     */
    private final FxSdkController instance;

    public MainActivity() {
        instance = FWxSDK.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate: ");
        setContentView(R.layout.activity_main);
        instance.registerLifecycle(this);
        // The SDK-info request is made only inside the callback passed to init, so it is never
        // issued before init has called back.
        instance.init(this, new FxInitConfig(), () -> {
            instance.getSDkInfo((ok, sdkInfo, msg) -> {

                Log.d(TAG, "loadMsg: " + sdkInfo.toString());
            });
        }); //初始化Sdk
        // The SDK's own onCreate is forwarded after init has been started and the lifecycle
        // registered, keeping that order for the controller.
        instance.onCreate(this, savedInstanceState);

        // Runs after setContentView, because every findViewById call in initFun needs the inflated
        // layout.
        initFun();
    }

    @Override
    public void onBackPressed() {
        // Back presses are handed to the SDK's exit flow, and super is not called, so the
        // framework does not finish the activity here.
        instance.exitApp(this);
    }

    private void initFun() {
        Log.i(TAG, "initFun: ");
        // Registered before any button can trigger login, so every login outcome reaches
        // loginResult.
        instance.setLoginCallback(this); //设置登录结果回调
        Button developer = findViewById(R.id.developer);
        FxGlobalUtil globalUtil = FxGlobalUtil.instance();
        // The debug config is read from the global utility at click time, not when the listener is
        // attached, so later changes are picked up.
        developer.setOnClickListener(v -> onDebugConfigClick(globalUtil.getDebugConfig(), v));
        developer.setText(R.string.developer);
        Button platformDeveloper = findViewById(R.id.platform_developer);
        platformDeveloper.setOnClickListener(v -> onPlatformDebugConfigClick(globalUtil.getPlatformDebugConfig(), v));
        platformDeveloper.setText(R.string.platform_developer);

        findViewById(R.id.make_old_frame).setOnClickListener((v) -> {
            UriTipDialog.show(this);
        });

        findViewById(R.id.parentPanel).setOnClickListener((v) -> {
            globalUtil.showPlatformTip(this);
        });

        findViewById(R.id.checkbox).setOnClickListener((v) -> {
            instance.logout(false);
        });

        findViewById(R.id.make_sign_up).setOnClickListener((v) -> {
            instance.login(this);
        });
        findViewById(R.id.textSpacerNoButtons).setOnClickListener(v -> {
            instance.isVIP((is) -> {
                Toast.makeText(this, String.format("当前账号 %s VIP", is ? "是" : "不是"), Toast.LENGTH_SHORT).show();
            });
        });
        findViewById(R.id.dialog_button).setOnClickListener(v -> {
            instance.showVIPCustomerWindow(this);
        });
        findViewById(R.id.default_activity_button).setOnClickListener(v -> {
            instance.switchingAccount(this);
        });
        findViewById(R.id.checked).setOnClickListener(v -> {
            // A non-numeric amount typed into the money field makes makePayInfo throw
            // NumberFormatException; the toast reports it and no payment is started.
            PayParams payInfo;
            try {
                payInfo = makePayInfo();
            } catch (NumberFormatException e) {
                Toast.makeText(this, "支付金额格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            instance.pay(this, payInfo, (result, msg) -> {
                Toast.makeText(this, "demo:" + msg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, String.format("payResult: %s(%s)", result, msg));
            });
        });

        findViewById(R.id.show_float).setOnClickListener(v->{
            instance.showFloat(this);
        });
        findViewById(R.id.dismiss_float).setOnClickListener(v->{
            instance.dismissFloat();
        });

        findViewById(R.id.button1).setOnClickListener(v->{
            // Unlike the single-stage buttons below, this path first checks the login state before
            // it sends all five stages.
            reportLong();
        });
        findViewById(R.id.button2).setOnClickListener(v->{
            instance.reportedData(Report.SELECT_SERVER_PAGE, makeRoleMessage());
        });
        findViewById(R.id.button3).setOnClickListener(v->{
            instance.reportedData(Report.CREATE_ROLE_PAGE, makeRoleMessage());
        });
        findViewById(R.id.button4).setOnClickListener(v->{
            instance.reportedData(Report.CREATE_ROLE, makeRoleMessage());
        });

        findViewById(R.id.button5).setOnClickListener(v->{
            instance.reportedData(Report.ENTER_GAME, makeRoleMessage());
        });
        findViewById(R.id.button6).setOnClickListener(v->{
            instance.reportedData(Report.UPGRADE_LEVEL, makeRoleMessage());
        });

        findViewById(R.id.clearText).setOnClickListener(v->{
            // Shows a rewarded ad using the ad code from manifest meta-data plus fixed role and
            // server values.
            instance.showStimulateAd(this,reqParams());
        });
    }

    /**
     * Both debug buttons end in the same dialog; only the DebugConfig they pass differs, and the
     * clicked view is not used.
     */
    private void onPlatformDebugConfigClick(DebugConfig debugConfig, View v) {
        switchSdkConfig(debugConfig);
    }

    private void onDebugConfigClick(DebugConfig debugConfig, View v) {
        switchSdkConfig(debugConfig);
    }

    private RequestParams reqParams() {
        RequestParams requestParams = new RequestParams();
        // Null is passed as the fallback value, so when the TT_PANGOLIN_AD_CODE meta-data entry is
        // absent the ad code id set below is whatever getMetaData returns for that fallback.
        String metaData = AppUtil.getMetaData(this, "TT_PANGOLIN_AD_CODE", null);
        Log.d(TAG, "广告ID：" + metaData);
        requestParams.setAdCodeId(metaData);
        requestParams.setRoleId("1");
        requestParams.setRoleName("test Role");
        requestParams.setServerId("0");
        requestParams.setServerName("test server");
        return requestParams;
    }

    //上报角色信息
    private RoleMessage makeRoleMessage() {
        RoleMessage message = new RoleMessage();
        message.setRoleId("1");
        message.setRoleName("Role Test");
        message.setServerId("10086");
        message.setServerName("中国移动");
        message.setLevel(10);
        message.setGuild("斧头帮");
        message.setMoney(BigDecimal.ZERO);
        message.setBattlePower(0);
        message.setTotalRecharge(BigDecimal.ZERO);
        message.setVipLevel(1);
        // The server creation time is always the moment the message is built, so each report
        // carries a fresh timestamp.
        message.setServerCreatedTime(new Date(System.currentTimeMillis()));
        message.setTurnLevel(0);

        TextInputLayout vipInput = findViewById(R.id.rl_content);
        Editable text = vipInput.getEditText().getText();
        if (text != null) {
            String vip = text.toString();
            if (!TextUtils.isEmpty(vip)) {
                try {
                    message.setVipLevel(Integer.parseInt(vip));
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "VIP等级格式错误，按默认等级上报", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return message;
    }

    /**
     * Reports one RoleMessage, built once, for the five stages in game order: select server,
     * create-role page, create role, enter game, level up.
     */
    private void reportLong() {
        if (!instance.isLogin()) {
            Toast.makeText(this, "还未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        RoleMessage message = makeRoleMessage();
        instance.reportedData(Report.SELECT_SERVER_PAGE, message);
        instance.reportedData(Report.CREATE_ROLE_PAGE, message);
        instance.reportedData(Report.CREATE_ROLE, message);
        instance.reportedData(Report.ENTER_GAME, message);
        instance.reportedData(Report.UPGRADE_LEVEL, message);
    }

    /**
     * Preselects the spinner entry whose config string equals the current one, falling back to
     * position 0 when none matches. Confirming the same entry only shows a toast. Any other entry
     * is stored through setConfig, and the app exits one second later.
     */
    private void switchSdkConfig(DebugConfig debugConfig) {
        //内置一个demo的UI
        List<DebugConfig.Config> list = debugConfig.getDebugConfigSet();
        int selectPos = 0;
        // The adapter is built from an array copy of the config set, so the spinner shows the
        // entries as they were when the dialog opened.
        ArrayAdapter<DebugConfig.Config> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list.toArray(new DebugConfig.Config[]{}));
        for (int i = 0; i < spinnerAdapter.getCount(); i++) {
            DebugConfig.Config item = spinnerAdapter.getItem(i);
            if (debugConfig.getConfig().getConfig().equals(item.getConfig())) {
                selectPos = i;
                break;
            }
        }
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(selectPos);
        new AlertDialog.Builder(this)
                .setView(spinner)
                .setTitle("环境切换（切换后需要重新启动）")
                .setPositiveButton("确认切换并退出应用", (dialog, which) -> {
                    DebugConfig.Config item = spinnerAdapter.getItem(spinner.getSelectedItemPosition());
                    if (item.getConfig().equals(debugConfig.getConfig().getConfig())) {
                        Toast.makeText(this, "配置没有变化", Toast.LENGTH_SHORT).show();
                    } else {
                        debugConfig.setConfig(item.getConfig());
                        Toast.makeText(this, String.format("修改配置为(%s)，并已清除浏览器缓存， " +
                                "稍后会退出游戏", item), Toast.LENGTH_SHORT).show();
                        // The one-second delay lets the toast appear before AppUtil.exitApp closes
                        // the app, so that the new environment takes effect on the next start.
                        new Handler().postDelayed(() -> {
                            AppUtil.exitApp(this);
                        }, 1000L);
                    }
                })
                .setNeutralButton("取消", (dialog, which) -> {
                })
                .create()
                .show();
    }

    /**
     * Builds a payment with fixed demo role and product values. The trade number is the current
     * time in milliseconds, which makes each tap distinct, and the amount defaults to 100 unless
     * the screen input holds a number.
     */
    private PayParams makePayInfo() {
        PayParams payInfo = new PayParams();
        payInfo.setCpTradeNo(String.valueOf(System.currentTimeMillis()));
        /*serverID	当前登录区服id*/
        payInfo.setServerID("10086");
        /*serverName*/
        payInfo.setServerName("中国移动");
        /*roleID	当前登录角色id*/
        payInfo.setRoleID("1");
        /*accessToken*/
        payInfo.setAccessToken("fd30163ckpr1echovbg");
        /*roleLevel	当前登录角色等级*/
        payInfo.setRoleLevel("111");
        /*roleVipLevel	当前登录角色vip等级*/
        payInfo.setRoleVipLevel("1");
        payInfo.setRoleName("Role Test");
        /*money	请求的支付金额*/
        payInfo.setMoney(100);
        /*rate	当前游戏对应的充值比率*/
        payInfo.setRate(100);
        /*productDesc	游戏展示给用户的商品描述*/
        payInfo.setProductDesc("春节优惠包");
        /*productID	产品ID*/
        payInfo.setProductID("6");
        /*productName	商品名称*/
        payInfo.setProductName("test_月卡_2");
        /*productNumber	购买份数*/
        payInfo.setProductNumber("1");


        /* notifyUrl	充值回调接口 */
        payInfo.setNotifyUrl(FxGlobalUtil.instance().getHost() + "pay/demoNotify");

        TextInputLayout moneyInput = findViewById(R.id.screen);
        Editable text = moneyInput.getEditText().getText();
        if (text != null) {
            String money = text.toString();
            if (!TextUtils.isEmpty(money)) {
                // The fractional part is cut off, not rounded: "12.9" parses to 12.9 and intValue
                // gives 12. Non-numeric text throws NumberFormatException, which the pay button
                // catches.
                payInfo.setMoney(BigDecimal.valueOf(Double.parseDouble(money)).intValue());
            }
        }
        return payInfo;
    }

    @Override
    public void loginResult(FxResult result, FxAuthInfo fxSdkInfo, String msg, boolean isForeign) {
        Log.d(TAG, String.format("登录结果：[%s](%s) ", result, msg));
        switch (result) {
            case SUCCESS:
                break;
            case FAILURE:
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                return;
            case CANCEL:
                Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
        String authorizeCode = fxSdkInfo.getAuthorizeCode();
        String gameId = fxSdkInfo.getGameId();
        String gameSecret = fxSdkInfo.getGameSecret();
        String channel = fxSdkInfo.getChannel();
        String extInfo = fxSdkInfo.getExtInfo();
        String ip = AppUtil.getLocalIpAddress();
        // Seconds since the epoch, from integer division: 1234567890123 ms becomes "1234567890".
        String timeLong = String.valueOf(System.currentTimeMillis() / 1000);
        // The signed string joins key=value pairs in alphabetical key order with '&'; its MD5 is
        // lowercased. The game secret is part of the signed string but is never sent as a form
        // field. A null value is concatenated as the text "null".
        String sign = AppUtil.md5("authorize_code=" + authorizeCode +
                "&channel=" + channel +
                "&ext_info=" + extInfo +
                "&ip=" + ip +
                "&time=" + timeLong +
                "&xx_game_id=" + gameId +
                "&xx_game_secret=" + gameSecret).toLowerCase();
        // The log prints the signed fields but masks the secret as "***".
        Log.d(TAG, String.format("sign :" +
                        "\nauthorize_code=%s" +
                        "\nchannel=%s" +
                        "\next_info=%s" +
                        "\nip=%s" +
                        "\ntime=%s" +
                        "\nxx_game_id=%s" +
                        "\nxx_game_secret=%s",
                authorizeCode, channel, extInfo, ip, timeLong, gameId, "***"));
        String baseUrl = FxGlobalUtil.instance().getHost();
        Log.d(TAG, "AccessToken baseUrl:  " + baseUrl);
        // A Retrofit client against the current SDK host posts the fields as a form; the computed
        // sign is sent so the server can check it against the same field order.
        AppUtil.makeRetrofit(baseUrl).create(AccessToken.class)
                .accessVerify(gameId, authorizeCode, ip, extInfo, channel, timeLong, sign)
                .enqueue(new EntityCallback<Resp<AccessToken.AccountTokenMessage>>() {
                    @Override
                    public void onResponse(Call<Resp<AccessToken.AccountTokenMessage>> call, Resp<AccessToken.AccountTokenMessage> rsp) throws Exception {
                        // Any ret other than 1 counts as a verification error: the exception
                        // carries the whole response serialized as JSON.
                        if (1 != rsp.getRet()) {
                            throw new Exception("发行二次验证异常 :" + AppUtil.toJson(rsp));
                        }
                        AccessToken.AccountTokenMessage content = rsp.getContent();
                        Log.d(TAG, "onResponse: Fx二验成功 ");
                        // Hands the server-issued token, user id and user name to the SDK, which
                        // completes login on the client side.
                        instance.initUserInfo(MainActivity.this,
                                content.getAccessToken(),
                                content.getUserId(),
                                content.getUserName());
                    }

                    @Override
                    public void onFailure(Call<Resp<AccessToken.AccountTokenMessage>> call, Throwable t) {
                        super.onFailure(call, t);
                        // The toast goes through runOnUiThread so that it is shown on the main
                        // thread whichever thread calls onFailure.
                        runOnUiThread(() -> {
                            Toast.makeText(MainActivity.this, t.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        });
                        //验证失败就登出
                        instance.logout(false);
                    }
                });
    }

    //需要转发一些事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each forwarded event calls super first and then gives the SDK the same arguments, so the
        // SDK sees results the framework has already processed.
        instance.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        instance.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        instance.onNewIntent(this, intent);
    }

    /**
     * Declares the form-encoded POST to oauth/token, relative to the base URL given to
     * makeRetrofit; each parameter is sent under the snake_case field name in its annotation.
     */
    public interface AccessToken {
        @POST("oauth/token")
        @FormUrlEncoded
        Call<Resp<AccountTokenMessage>> accessVerify(
                @Field("xx_game_id") String gameId,
                @Field("authorize_code") String authorizeCode,
                @Field("ip") String ip,
                @Field("ext_info") String extInfo,
                @Field("channel") String channel,
                @Field("time") String timeLong,
                @Field("sign") String sign);

        /**
         * Gson fills these fields from the user_id, user_name and access_token keys. The setters
         * return this, so calls can be chained.
         */
        class AccountTokenMessage implements Serializable {
            @SerializedName("user_id")
            private String userId;
            @SerializedName("user_name")
            private String userName;
            @SerializedName("access_token")
            private String accessToken;

            public String getUserId() {
                return userId;
            }

            public AccountTokenMessage setUserId(String userId) {
                this.userId = userId;
                return this;
            }

            public String getUserName() {
                return userName;
            }

            public AccountTokenMessage setUserName(String userName) {
                this.userName = userName;
                return this;
            }

            public String getAccessToken() {
                return accessToken;
            }

            public AccountTokenMessage setAccessToken(String accessToken) {
                this.accessToken = accessToken;
                return this;
            }
        }
    }
}
