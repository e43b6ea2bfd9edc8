// Stand-in for the FX game SDK, which cannot be had here: just what the demo app calls.
package com.torritor.fx.sdk.core;

import android.app.Activity;
import android.widget.Toast;

import com.torritor.fx.sdk.core.listener.DebugConfig;

public class FxGlobalUtil {
    private static final FxGlobalUtil INSTANCE = new FxGlobalUtil();
    private final DebugConfig debugConfig = new DebugConfig(System.getProperty("fx.host", "http://localhost:8080/"), "http://localhost:8081/");
    private final DebugConfig platformDebugConfig = new DebugConfig("release", "test");

    public static FxGlobalUtil instance() {
        return INSTANCE;
    }

    public DebugConfig getDebugConfig() {
        return debugConfig;
    }

    public DebugConfig getPlatformDebugConfig() {
        return platformDebugConfig;
    }

    public String getHost() {
        return debugConfig.getConfig().getConfig();
    }

    public void showPlatformTip(Activity activity) {
        Toast.makeText(activity, "平台环境：" + platformDebugConfig.getConfig(), Toast.LENGTH_SHORT).show();
    }
}
