// Stand-in for the platform's ad SDK (no registry serves it). It shows no real ads: init
// accepts any non-empty media id, answering on the main thread after the call returns.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();
    private boolean initialized;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        String mediaId = config.getMediaId();
        boolean accepted = mediaId != null && !mediaId.isEmpty();
        initialized = accepted;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accepted) {
                callback.suceess();
            } else {
                callback.failed(new VivoAdError("media id is empty"));
            }
        });
    }

    /** Whether the last init was accepted; the ads ask it before they load. */
    public boolean isInitialized() {
        return initialized;
    }
}
