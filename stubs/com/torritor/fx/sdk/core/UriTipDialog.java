// Stand-in for the FX game SDK, which cannot be had here: just what the demo app calls.
package com.torritor.fx.sdk.core;

import android.app.Activity;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class UriTipDialog {
    public static void show(Activity activity) {
        Uri data = activity.getIntent().getData();
        new AlertDialog.Builder(activity).setTitle("URI").setMessage(data == null ? "没有 URI 数据" : data.toString())
                .setPositiveButton("确定", null).show();
    }
}
