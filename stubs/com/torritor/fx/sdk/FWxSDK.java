// Stand-in for the FX game SDK, which cannot be had here: just what the demo app calls.
package com.torritor.fx.sdk;

import com.torritor.fx.sdk.core.FxSdkController;

public class FWxSDK {
    private static final FxSdkController INSTANCE = new FxSdkController();

    public static FxSdkController getInstance() {
        return INSTANCE;
    }
}
