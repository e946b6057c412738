// Stand-in for the platform's ad SDK (no registry serves it).
package com.vivo.mobilead.model;

/** Where the user goes back to from an ad's landing page. */
public class BackUrlInfo {
    public BackUrlInfo(String backUrl, String btnName) {
    }
}
