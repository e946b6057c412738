// Stand-in for the platform's ad SDK (no registry serves it).
package com.vivo.mobilead.model;

/** What the app lets the ad SDK use on the device. */
public interface VCustomController {
    boolean isCanUsePhoneState();

    String getImei();

    boolean isCanUseWifiState();

    boolean isCanUseWriteExternal();

    VLocation getLocation();

    boolean isCanUseLocation();

    boolean isCanPersonalRecommend();
}
