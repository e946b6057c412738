// Stand-in for the platform's account SDK (no registry serves it). No account server here:
// login asks in a plain dialog and makes a new openid for each confirmed login; exit asks in a
// plain dialog; real-name info is never available.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class VivoUnionSDK {
    private static VivoAccountCallback accountCallback;

    public static void initSdk(Context context, String appId, boolean debug) {
        Log.i("VivoUnionSDK", "initSdk " + appId);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        new AlertDialog.Builder(activity)
                .setMessage("登录账号")
                .setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> {
                    String openid = UUID.randomUUID().toString().replace("-", "");
                    callback.onVivoAccountLogin("player", openid, UUID.randomUUID().toString());
                })
                .setNegativeButton("取消", (dialog, which) -> callback.onVivoAccountLoginCancel())
                .show();
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .show();
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        // Always fails in this stub, unlike the real SDK, which can report real-name status and
        // age.
        callback.onGetRealNameInfoFailed();
    }
}
