// Stand-in for the Unity Ads 1.x SDK, which no registry here serves: no ad service is reached, so
// no video is ever ready (canShow() is false) and the listener is never called from here.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
    }

    public static void setListener(IUnityAdsListener listener) {
    }

    public static void changeActivity(Activity activity) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static boolean canShow() {
        return false;
    }

    public static void setZone(String zone) {
    }

    /**
     * Never plays a video, unlike Unity Ads.
     */
    public static boolean show() {
        return false;
    }
}
