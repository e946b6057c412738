// Stand-in for the platform's account SDK (no registry serves it).
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean realName, int age);

    void onGetRealNameInfoFailed();
}
