/*
 * Robolectric tests of the privacy consent screen that the launcher opens first. Consent is kept
 * as isPrivacy in the "share" preferences. Agreeing stores true, starts LaunchActivity and
 * finishes; disagreeing finishes and stores nothing. A stored consent skips the screen's layout
 * and goes straight on.
 */
package com.zm.zcmll.vivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.zm.zcmll.vivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YSWordActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences share() {
        return context.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    /** The start: the manifest's launcher intent opens the consent screen. */
    @Test
    public void launcherIntentOpensConsentScreen() {
        // Read from the manifest, so this fails if the launcher entry moves to another activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(YSWordActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(YSWordActivity.class, launch).setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        assertTrue(content.isShown());
        // The shown text is the four privacy strings joined in order.
        assertEquals(context.getString(R.string.Privacy1) + context.getString(R.string.Privacy2)
                + context.getString(R.string.Privacy3) + context.getString(R.string.Privacy4),
                content.getText().toString());
    }

    /** A user's tap: the press scales the button to 0.75, the release to 0.8, then the click runs. */
    private static void tap(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A delta of 0 demands the exact scale.
        assertEquals(0.75f, button.getScaleX(), 0f);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(0.8f, button.getScaleY(), 0f);
        // Idling runs any click work posted after the release.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeStoresConsentAndOpensLaunchOnce() {
        Activity activity = Robolectric.buildActivity(YSWordActivity.class).setup().get();
        View agree = activity.findViewById(R.id.btn_agree);
        tap(agree);
        // Consent is stored before leaving.
        assertTrue(share().getBoolean("isPrivacy", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A second tap on the finishing screen must start nothing more.
        tap(agree);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void disagreeClosesAndStoresNothing() {
        Activity activity = Robolectric.buildActivity(YSWordActivity.class).setup().get();
        tap(activity.findViewById(R.id.btn_disagree));
        assertTrue(activity.isFinishing());
        // contains, not getBoolean, so even a stored false would fail.
        assertFalse(share().contains("isPrivacy"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedConsentGoesStraightToLaunch() {
        // commit writes synchronously, so the screen sees consent when it starts.
        share().edit().putBoolean("isPrivacy", true).commit();
        Activity activity = Robolectric.buildActivity(YSWordActivity.class).setup().get();
        // No layout was set, so the content view is missing.
        assertNull(activity.findViewById(R.id.tv_content));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
