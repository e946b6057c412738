// Stand-in for the platform's ad SDK (no registry serves it). It plays no video: a load
// succeeds for a non-empty position id once the SDK is initialised, and showing a loaded ad runs
// its callbacks in order, once per load. Callbacks come on the main thread after the call returns.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdParams adParams;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean loaded;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        this.adParams = adParams;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        String positionId = adParams.getPositionId();
        if (!VivoAdManager.getInstance().isInitialized()) {
            mainHandler.post(() -> listener.onAdFailed(new VivoAdError("ad SDK is not initialised")));
        } else if (positionId == null || positionId.isEmpty()) {
            mainHandler.post(() -> listener.onAdFailed(new VivoAdError("ad position id is empty")));
        } else {
            loaded = true;
            mainHandler.post(() -> {
                listener.onAdReady();
                if (mediaListener != null) {
                    mediaListener.onVideoCached();
                }
            });
        }
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            listener.onAdShow();
            if (mediaListener != null) {
                mediaListener.onVideoStart();
                mediaListener.onVideoCompletion();
            }
            listener.onRewardVerify();
            listener.onAdClose();
        });
    }

    /** The bid price; no bidding here. */
    public int getPrice() {
        return 0;
    }
}
