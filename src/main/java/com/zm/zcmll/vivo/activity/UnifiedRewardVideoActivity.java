/*
 * Loads one reward video ad and shows it once it is ready or cached, then returns to the game. Ad
 * parameters are built in initAdParams; loadAd creates the ad with two listeners, one for request
 * events and one for playback events. Results reach the game through MainActivity.nativeStatic:
 * "RewardVideoComplete|" when playback completes and "TipShow|" plus the error text when loading
 * fails. Both failure and close start MainActivity and finish this activity. isShown makes sure
 * the loaded ad is shown once, even though several callbacks ask for it.
 */
package com.zm.zcmll.vivo.activity;

import android.content.Intent;
import android.util.Log;

import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.zm.zcmll.vivo.R;
import com.zm.zcmll.vivo.Settings;

/**
 * 统一的可用于激励视频广告
 */
public class UnifiedRewardVideoActivity extends BaseActivity {
    private static final String TAG = UnifiedRewardVideoActivity.class.getSimpleName();

    private  UnifiedVivoRewardVideoAd vivoRewardVideoAd;
    private AdParams adParams;
    private boolean isLoadAndShow;
    /**
     * Set just before the ad is shown, so whichever of onAdReady or onVideoCached runs second does
     * nothing. It is never reset, so each instance shows at most one ad.
     */
    private boolean isShown;//本次加载的广告已展示

    @Override
    protected void initAdParams() {
        // 构造广告请求参数AdParams，只广告位id

        AdParams.Builder builder = new AdParams.Builder(Settings.rewardVideoADPosID);
        builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "testabcdteststststststtsst"));
        adParams = builder.build();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected void loadAd() {
        // 创建广告实例，传入广告请求参数AdParams、广告请求监听器UnifiedVivoRewardVideoAdListener
        vivoRewardVideoAd = new UnifiedVivoRewardVideoAd(this, adParams, rewardVideoAdListener);
        // 设置视频Video的相关监听
        vivoRewardVideoAd.setMediaListener(mediaListener);
        // The ad is built from adParams, so initAdParams must run before this. Request results
        // arrive at rewardVideoAdListener and playback events at mediaListener.
        vivoRewardVideoAd.loadAd();
    }
    

    private void handlerBidding() {
    }




    @Override
    protected void showAd() {
        // The null check covers a call made before loadAd has created the ad.
        if(vivoRewardVideoAd!=null && !isShown){
            isShown = true;
            // 展示广告，需要传入一个Activity
            vivoRewardVideoAd.showAd(this);
        }
    }

    // 广告请求监听器
    private UnifiedVivoRewardVideoAdListener rewardVideoAdListener = new UnifiedVivoRewardVideoAdListener() {
        @Override
        public void onAdReady() {
            if(isLoadAndShow){
                if (vivoRewardVideoAd.getPrice() > 0) {
                    handlerBidding();
                } else {
                    showAd();
                }
                isLoadAndShow = false;
            }
            Log.d(TAG, "onAdReady");
            // Runs whether or not the branch above ran. onVideoCached also calls showAd; showAd
            // shows the loaded ad only once.
            showAd();
        }

        @Override
        public void onAdFailed(VivoAdError error) {
            Log.d(TAG, "onAdFailed: " + error.toString());

            // Depends on MainActivity.nativeStatic being set, which happens only after
            // MainActivity passed its GL check. The game gets the SDK error message as a "TipShow"
            // payload, and this screen then hands control back to MainActivity.
            MainActivity.nativeStatic.callExternalInterface("sendToJS","TipShow|"+error.getMsg());
            Intent intent = new Intent(UnifiedRewardVideoActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
            // Closing only returns to the game. The reward message comes from onVideoCompletion,
            // so an ad closed before completion sends nothing.
            Intent intent = new Intent(UnifiedRewardVideoActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onRewardVerify() {
            Log.d(TAG, "onRewardVerify");
        }


    };

    // 视频广告Video的监听器
    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            Log.d(TAG, "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            Log.d(TAG, "onVideoPause");
        }

        @Override
        public void onVideoPlay() {
            Log.d(TAG, "onVideoPlay");
        }

        @Override
        public void onVideoError(VivoAdError error) {
            Log.d(TAG, "onVideoError: " + error.toString());
        }

        @Override
        public void onVideoCompletion() {
            Log.d(TAG, "onVideoCompletion");
            // The payload after the "|" separator is empty.
            MainActivity.nativeStatic.callExternalInterface("sendToJS","RewardVideoComplete|");
        }

        @Override
        public void onVideoCached() {
            Log.d(TAG, "onVideoCached");
            // Either this or onAdReady may show the ad first; isShown limits it to one showing.
            showAd();
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_reward_video;
    }
}
