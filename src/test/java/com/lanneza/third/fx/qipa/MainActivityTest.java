/*
 * Robolectric tests that drive MainActivity by clicking its views and check the toasts, dialogs
 * and SDK log lines that result. A MockWebServer plays the login backend. start() clears the
 * shared login, points the SDK host at the server and only then builds the activity, and each test
 * queues the responses its clicks consume. Work posted from network threads reaches the UI only
 * when the main looper idles, which click(), choose() and await() do.
 */
package com.lanneza.third.fx.qipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.torritor.fx.sdk.FWxSDK;
import com.torritor.fx.sdk.core.FxGlobalUtil;
import com.torritor.fx.sdk.core.FxSdkController;
import com.torritor.fx.sdk.core.entity.FxResult;
import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.fx.sdk.core.utils.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * getInstance() returns one static controller, so without the logout in start() its login
     * state would carry over between tests.
     */
    private final FxSdkController sdk = FWxSDK.getInstance();
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        sdk.logout(false);
        server.start();
        // This must come before the activity is built, because its startup reads and logs the
        // host.
        FxGlobalUtil.instance().getDebugConfig().setConfig(server.url("/").toString());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, so the resulting toast or dialog
        // exists before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    private String toast() {
        // String.valueOf turns a missing toast (null) into "null", so the startsWith calls in
        // await conditions never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private List<String> logs(String prefix) {
        return ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 50 ms apart, which is about 10 seconds. Idling the main looper
        // on each round lets callbacks posted from the HTTP thread run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void login(int button, String userId) throws InterruptedException {
        // Queues the one backend answer this login consumes. Success is detected by the
        // initUserInfo log carrying this userId.
        server.enqueue(new MockResponse().setBody("{\"ret\":1,\"content\":{\"user_id\":\"" + userId + "\",\"user_name\":\"玩家\",\"access_token\":\"tk\"}}"));
        click(button);
        await(() -> !logs("initUserInfo: userId=" + userId).isEmpty());
        assertTrue(sdk.isLogin());
    }

    private void choose(int button, int position) {
        click(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setSelection(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsLayoutAndLogsSdkInfo() {
        assertEquals(1, logs("loadMsg: FX SDK 替身, host=" + server.url("/")).size());
        assertEquals(activity.getString(R.string.developer), ((Button) activity.findViewById(R.id.developer)).getText());
        assertEquals(activity.getString(R.string.platform_developer), ((Button) activity.findViewById(R.id.platform_developer)).getText());
    }

    @Test
    public void loginPostsSignedFormAndKeepsUser() throws Exception {
        login(R.id.make_sign_up, "u1");
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /oauth/token HTTP/1.1", request.getRequestLine());
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            // Limit -1 keeps empty values, so "ext_info=" splits into two parts and kv[1] exists.
            String[] kv = pair.split("=", -1);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("fx-stub-game", form.get("xx_game_id"));
        assertEquals("fx-stub", form.get("channel"));
        // Rebuilds the signed string: fields in alphabetical key order joined by &, with the
        // secret appended last and the random authorize_code and time copied from the form.
        String signed = "authorize_code=" + form.get("authorize_code") + "&channel=fx-stub&ext_info=&ip=" + AppUtil.getLocalIpAddress()
                + "&time=" + form.get("time") + "&xx_game_id=fx-stub-game&xx_game_secret=fx-stub-secret";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned, and %032x keeps leading zeros, so a digest
        // starting with byte 0x0f gives "0f…".
        assertEquals(String.format("%032x", new BigInteger(1, md5)), form.get("sign"));
    }

    @Test
    public void loginErrorsToastAndLogout() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"msg\":\"签名错误\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // The failures come in turn: a ret 0 body, an HTTP 500, and a refused connection after
        // shutdown. Each must toast its message and log the user out.
        String[] errors = {"发行二次验证异常 :{\"ret\":0,\"msg\":\"签名错误\"}", "HTTP 500 Server Error", "Failed to connect to " + server.url("/").host()};
        for (int i = 0; i < errors.length; i++) {
            if (i == 2) {
                server.shutdown();
            }
            // Logs a user in first, so the isLogin() check proves that the failure path cleared
            // the login.
            sdk.initUserInfo(activity, "tk", "u0", "玩家");
            click(R.id.make_sign_up);
            String error = errors[i];
            await(() -> toast().startsWith(error) && !sdk.isLogin());
        }
        activity.loginResult(FxResult.FAILURE, null, "", false);
        assertEquals("登录失败", toast());
        activity.loginResult(FxResult.CANCEL, null, "", false);
        assertEquals("登录取消", toast());
    }

    @Test
    public void logoutAndSwitchAccount() throws Exception {
        login(R.id.make_sign_up, "u1");
        click(R.id.checkbox);
        assertFalse(sdk.isLogin());
        login(R.id.default_activity_button, "u2");
    }

    @Test
    public void vipStatusAndCustomerWindow() {
        click(R.id.textSpacerNoButtons);
        assertEquals("当前账号 不是 VIP", toast());
        click(R.id.dialog_button);
        assertEquals("VIP客服窗口", toast());
    }

    @Test
    public void payTakesAmountFromScreenField() {
        click(R.id.checked);
        // With the field empty, the order logs money 100 at rate 100. Typing 6.5 gives money 6, so
        // the fraction is dropped.
        assertTrue(logs("pay: ").get(0).contains("\"money\":100,\"rate\":100"));
        type(R.id.screen, "6.5");
        click(R.id.checked);
        assertTrue(logs("pay: ").get(1).contains("\"money\":6,") && logs("pay: ").get(1).contains("\"notifyUrl\":\"" + server.url("/pay/demoNotify")));
        assertEquals("demo:支付为替身，未扣款", toast());
    }

    @Test
    public void floatWindowShowAndDismiss() {
        click(R.id.show_float);
        assertEquals("显示悬浮窗", toast());
        click(R.id.dismiss_float);
        assertEquals("隐藏悬浮窗", toast());
    }

    @Test
    public void reportsNeedLoginAndCarryVipLevel() throws Exception {
        click(R.id.button1);
        // Reports sent before login are refused and produce no reportedData line, so every entry
        // checked below comes after login.
        assertEquals("还未登录", toast());
        login(R.id.make_sign_up, "u1");
        click(R.id.button1);
        type(R.id.rl_content, "7");
        for (int id : new int[]{R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6}) {
            click(id);
        }
        List<String> reports = logs("reportedData");
        String order = "SELECT_SERVER_PAGE CREATE_ROLE_PAGE CREATE_ROLE ENTER_GAME UPGRADE_LEVEL ";
        // split(" ")[1] takes the event name from lines like "reportedData: ENTER_GAME {...}". Ten
        // entries are expected: the five events, twice, in order.
        assertEquals(order + order, reports.stream().map(r -> r.split(" ")[1] + " ").collect(Collectors.joining()));
        // Entry 4 carries vipLevel 1 and entry 5 carries 7, so reports made before 7 was typed
        // keep level 1.
        assertTrue(reports.get(4).contains("\"vipLevel\":1,") && reports.get(5).contains("\"vipLevel\":7,"));
    }

    @Test
    public void rewardedAdUsesManifestAdCode() {
        click(R.id.clearText);
        assertEquals("激励广告：demo_reward_ad", toast());
    }

    @Test
    public void sdkEnvironmentSwitch() {
        DebugConfig config = FxGlobalUtil.instance().getDebugConfig();
        // start() set the mock host, which is not a preset. Restoring the first preset makes
        // choosing position 0 a no-change.
        config.setConfig(config.getDebugConfigSet().get(0).getConfig());
        choose(R.id.developer, 0);
        assertEquals("配置没有变化", toast());
        choose(R.id.developer, 1);
        // Position 1 selects the second preset. The host changes at once, but finishing and the
        // process kill wait until the clock advances up to a second.
        assertEquals("http://localhost:8081/", FxGlobalUtil.instance().getHost());
        assertTrue(toast().startsWith("修改配置为(http://localhost:8081/)"));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void platformEnvironmentSwitchAndTip() {
        // FxGlobalUtil keeps one static instance, so a platform choice made by an earlier test is
        // reset here.
        FxGlobalUtil.instance().getPlatformDebugConfig().setConfig("release");
        click(R.id.parentPanel);
        assertEquals("平台环境：release", toast());
        choose(R.id.platform_developer, 1);
        click(R.id.parentPanel);
        assertEquals("平台环境：test", toast());
    }

    @Test
    public void uriTipDialog() {
        click(R.id.make_old_frame);
        assertEquals("没有 URI 数据", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    @Test
    public void backExitsThroughSdk() {
        activity.onBackPressed();
        // Back press exits through the SDK; ShadowProcess records the kill instead of performing
        // it.
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void handsEventsToSdk() {
        activity.onActivityResult(1, 2, null);
        activity.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        activity.onConfigurationChanged(new Configuration());
        activity.onNewIntent(new Intent("fx.demo"));
        // Each forwarded callback must appear exactly once in the logs. For example, an Intent
        // prints as "Intent { act=fx.demo }".
        assertEquals(1, logs("onActivityResult: 1 2 null").size());
        assertEquals(1, logs("onRequestPermissionsResult: 3 [p] [0]").size());
        assertEquals(1, logs("onConfigurationChanged: ").size());
        assertEquals(1, logs("onNewIntent: Intent { act=fx.demo }").size());
    }
}
