/*
 * Robolectric tests of MainActivity, the game screen that hosts the Egret player and answers the
 * game's bridge messages. TestGame starts the screen, sends JSON messages with platform, event and
 * params on "sendToNative", and reads the replies the game received. press() clicks a button of
 * the latest alert dialog. The tests cover the Login, GameVersion and AD events, dropped messages,
 * the back-key exit dialog and the OpenGL ES check at start.
 */
package com.zm.zcmll.vivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zm.zcmll.vivo.R;
import com.zm.zcmll.vivo.Settings;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LOGIN = "{\"platform\":\"2\",\"event\":\"Login\",\"params\":\"\"}";

    private static boolean logged(String tag, String message) {
        // Matches log messages exactly, so any change to the logged wording fails a test.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserting the dialog is showing first makes a press on a dismissed dialog fail clearly.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling runs anything the click posted to the main thread before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String ad(String params) {
        // params is pasted inside quotes unescaped, so it must hold no quote or backslash.
        return "{\"platform\":\"2\",\"event\":\"AD\",\"params\":\"" + params + "\"}";
    }

    @Test
    public void startShowsPlayerAndRegistersTheBridge() {
        ActivityController<MainActivity> controller = TestGame.start(new Intent(), 0x20000);
        MainActivity activity = controller.get();
        EgretNativeAndroid player = MainActivity.nativeStatic;
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(player.getRootFrameLayout(), content.getChildAt(0));
        // The preload folder ends in update1/http/com.zm.zcmll/ plus the platform string resource.
        assertTrue(player.config.preloadPath.endsWith(
                "update1/http/com.zm.zcmll/" + activity.getString(R.string.platform) + "/"));
        assertFalse(player.config.useCutout);
        assertTrue(logged("VivoUnionSDK", "initSdk " + Settings.appID));
        // Each of these three callbacks only logs "Get <name>: <message>".
        for (String name : new String[] {"@onState", "@onError", "@onJSError"}) {
            player.deliverFromGame(name, "x");
            assertTrue(name, logged("MainActivity", "Get " + name + ": x"));
        }
        assertTrue(logged(EgretNativeAndroid.TAG, "resume"));
        controller.pause();
        assertTrue(logged(EgretNativeAndroid.TAG, "pause"));
    }

    @Test
    public void loginAnswersTheOpenidAndThenFromMemory() {
        TestGame.start();
        TestGame.send(LOGIN);
        press(DialogInterface.BUTTON_POSITIVE);
        String answer = TestGame.received().get(0);
        // The first reply is LoginSuccess, a bar and a run of word characters.
        assertTrue(answer, answer.matches("LoginSuccess\\|\\w+"));
        TestGame.send(LOGIN);
        // The second Login gets the same reply and no second dialog, so the openid is kept in
        // memory.
        assertEquals(List.of(answer, answer), TestGame.received());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelledLoginOpensTheDialogAgain() {
        TestGame.start();
        TestGame.send(LOGIN);
        press(DialogInterface.BUTTON_NEGATIVE);
        TestGame.send(LOGIN);
        // Cancelling sends no reply, and the next Login shows a new dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(List.of(), TestGame.received());
    }

    @Test
    public void gameVersionAnswersTheStoredVersion() {
        MainActivity activity = TestGame.start();
        String ask = "{\"platform\":\"2\",\"event\":\"GameVersion\",\"params\":\"\"}";
        TestGame.send(ask);
        // Written between the two requests, so the second answer shows the version is read anew
        // each time; with nothing stored the reply is 1.0.0.
        activity.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("gameVersion", "1.0.7").commit();
        TestGame.send(ask);
        assertEquals(List.of("GameVersion|1.0.0", "GameVersion|1.0.7"), TestGame.received());
    }

    @Test
    public void adOpensRewardVideoOnlyOnceTheAdSdkIsReady() {
        String mediaId = Settings.medialID;
        // An empty media id makes the ad SDK reject init at start; the finally block puts the real
        // id back for other tests.
        Settings.medialID = "";
        MainActivity activity;
        try {
            activity = TestGame.start();
            TestGame.send(ad("1"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            Settings.medialID = mediaId;
        }
        // With init rejected, a "1" request opens nothing; "0" never opens the video, and only the
        // later "1" does.
        TestGame.send(ad("1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestGame.send(ad("0"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestGame.send(ad("1"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnifiedRewardVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otherPlatformsAndIncompleteMessagesAreDropped() {
        MainActivity activity = TestGame.start();
        // Platform "1" and a message without an event are both dropped: no reply, no screen, and
        // the activity stays.
        TestGame.send("{\"platform\":\"1\",\"event\":\"GameVersion\",\"params\":\"\"}");
        TestGame.send("{\"platform\":\"2\",\"params\":\"1\"}");
        assertEquals(List.of(), TestGame.received());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyAsksToExitAndCancelKeepsTheGame() {
        MainActivity activity = TestGame.start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cancelling the exit dialog keeps the activity and never calls exitGame.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertFalse(logged(EgretNativeAndroid.TAG, "exitGame"));
    }

    @Test
    public void withoutGlEs2OnlyAToastShows() {
        // reqGlEsVersion 0x10000 is version 1.0, below the 2.0 the screen needs, so only a toast
        // shows and no player view is added.
        MainActivity activity = TestGame.start(new Intent(), 0x10000).get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
