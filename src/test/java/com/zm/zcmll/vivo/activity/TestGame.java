/*
 * Messages reach the game screen through MainActivity.nativeStatic.deliverFromGame, and replies
 * are read back from ShadowLog lines tagged EgretNativeAndroid.TAG that begin with "sendToJS: ".
 */
package com.zm.zcmll.vivo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the game screen and plays the game's side of the bridge. */
final class TestGame {
    private static final String TO_GAME = "sendToJS: ";

    static ActivityController<MainActivity> start(Intent intent, int glEsVersion) {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 is OpenGL ES 2.0
        // and 0x10000 is 1.0.
        info.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling runs what setup posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static MainActivity start() {
        return start(new Intent(), 0x20000).get();
    }

    /** The game's script sends a message on "sendToNative". */
    static void send(String message) {
        MainActivity.nativeStatic.deliverFromGame("sendToNative", message);
        // Replies posted to the main thread are logged only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game received on "sendToJS", in order. */
    static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EgretNativeAndroid.TAG)) {
            if (item.msg.startsWith(TO_GAME)) {
                // Strips the prefix, e.g. "sendToJS: GameVersion|1.0.0" gives "GameVersion|1.0.0".
                messages.add(item.msg.substring(TO_GAME.length()));
            }
        }
        return messages;
    }
}
