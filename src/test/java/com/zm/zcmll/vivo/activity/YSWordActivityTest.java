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
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(YSWordActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(YSWordActivity.class, launch).setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        assertTrue(content.isShown());
        assertEquals(context.getString(R.string.Privacy1) + context.getString(R.string.Privacy2)
                + context.getString(R.string.Privacy3) + context.getString(R.string.Privacy4),
                content.getText().toString());
    }
}
