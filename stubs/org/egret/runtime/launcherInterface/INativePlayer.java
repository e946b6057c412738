// Stand-in for the game player runtime's interface (no registry serves it): only what the app calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** Receives the messages that the game's script sends under a registered name. */
    interface INativeInterface {
        void callback(String message);
    }
}
