package com.zm.zcmll.vivo;

/**
 * IDs issued by the platform for this game. These are placeholders: replace them with the
 * app ID, media ID and reward video position ID from the platform's console.
 */
public class Settings {
    public static String appID = "APP_ID_PLACEHOLDER";
    /**
     * These fields are not final because tests set this ID or the position ID to "" to drive the
     * failure paths.
     */
    public static String medialID = "MEDIA_ID_PLACEHOLDER";
    public static String rewardVideoADPosID = "REWARD_VIDEO_POS_ID_PLACEHOLDER";
}
