// Stand-in for the Egret runtime (see README): the interface the game's messages reach the app through.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
