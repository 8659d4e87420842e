/*
 * Loads and shows Google Mobile Ads for one activity: a banner in the activity's layout, and an
 * interstitial that is requested at construction and again each time it is closed. Both requests
 * register every id in the devices_id array as a test device. Callers build one instance after the
 * layout is set, then call showAD to display the interstitial if it has finished loading.
 */
package com.nornelio.tattoophotoeditor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

// Ads of activity

public class GAdv {

    private static String TAG = GAdv.class.getSimpleName();
    private Context myActivity;
    Activity activity;

    public InterstitialAd interstitial;

    public GAdv(Context context) {

        myActivity = context;

        // The context must be an Activity whose content view already contains adv_bottom, because
        // the banner lookup below goes through it.
        activity = (Activity) context;

        // ADV setup start
        interstitial = new InterstitialAd(myActivity);

        interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));

        AdRequest.Builder builder = new AdRequest.Builder();

        int i = 0;

        String[] myDevices = myActivity.getResources().getStringArray(R.array.devices_id);

        for ( i = 0; i < myDevices.length; i++) {
            builder.addTestDevice(myDevices[i]);
        }

        final AdRequest adRequest = builder.build();

        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

                // Requests the next interstitial as soon as one is dismissed, so a later showAD
                // can find one already loaded.
                interstitial.loadAd(adRequest);

            }

        });

        interstitial.loadAd(adRequest);
        // ADV setup end

        // Bottom ADV setup start
        AdView mAdView = (AdView) activity.findViewById(R.id.adv_bottom);

        AdRequest.Builder advBuilder = new AdRequest.Builder();

        for ( i = 0; i < myDevices.length; i++) {
            advBuilder.addTestDevice(myDevices[i]);
        }

        final AdRequest adBottomRequest = advBuilder.build();

        mAdView.loadAd(adBottomRequest);
        // Bottom ADV setup end

    }

    public void showAD(int delay) {

        Handler handler = new Handler();

        // Runs on the calling thread's Looper after delay milliseconds; if no ad has loaded by
        // then, nothing is shown and nothing is retried.
        handler.postDelayed(new Runnable() {

            public void run() {
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

        }, delay);

    }

    public void showAD() {

        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }

    }

}
