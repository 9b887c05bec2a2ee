package com.reyun.game.utils;

/**
 * Result callback for a deeplink lookup. On success, deeplink is set. On failure, msg is set.
 */
public interface IDeepLinkListener {


    /**
     * @param success is has deeplink
     * @param deeplink If call back success, deeplink value
     * @param msg If call back failed, error message
     */
    void onComplete(boolean success, String deeplink, String msg);

}
