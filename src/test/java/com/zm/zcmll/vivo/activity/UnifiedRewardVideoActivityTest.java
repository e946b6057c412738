/*
 * Robolectric tests of the reward video screen as the ad SDK drives it. playAd() has the game
 * screen request an ad and builds the screen from the intent it started. The tests then check what
 * the game received, and that the screen returns to MainActivity and finishes.
 */
package com.zm.zcmll.vivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zm.zcmll.vivo.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnifiedRewardVideoActivityTest {

    /** The game asks for an ad; the ad screen starts from the game screen's intent and runs. */
    private static UnifiedRewardVideoActivity playAd() {
        MainActivity game = TestGame.start();
        TestGame.send("{\"platform\":\"2\",\"event\":\"AD\",\"params\":\"1\"}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        UnifiedRewardVideoActivity ad = Robolectric.buildActivity(UnifiedRewardVideoActivity.class, intent).setup().get();
        // Idling runs the ad SDK's posted load and show callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    private static void assertBackToGame(UnifiedRewardVideoActivity ad) {
        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void completedVideoRewardsTheGameOnce() {
        UnifiedRewardVideoActivity ad = playAd();
        // Exactly one reward message, with empty text after the bar.
        assertEquals(List.of("RewardVideoComplete|"), TestGame.received());
        assertBackToGame(ad);
    }

    @Test
    public void failedAdTellsTheGameWithoutReward() {
        String positionId = Settings.rewardVideoADPosID;
        // An empty position id makes the ad load fail, which reaches the game as a TipShow message
        // carrying the error text.
        Settings.rewardVideoADPosID = "";
        try {
            UnifiedRewardVideoActivity ad = playAd();
            assertEquals(List.of("TipShow|ad position id is empty"), TestGame.received());
            assertBackToGame(ad);
        } finally {
            // Restored so later tests load with the real id.
            Settings.rewardVideoADPosID = positionId;
        }
    }
}
