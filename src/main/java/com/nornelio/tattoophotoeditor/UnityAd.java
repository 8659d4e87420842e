/*
 * Wraps Unity Ads rewarded video. The constructor initializes the SDK with the id from resources
 * and registers this object as listener, and onResume binds it again to the activity. show plays
 * the "rewardedVideo" zone when an ad can be shown, or shows a short toast otherwise.
 * onVideoCompleted records whether the video was skipped, and onHide calls onOpenLock for an
 * unskipped one.
 */
package com.nornelio.tattoophotoeditor;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAd implements IUnityAdsListener {

	private static String LOG_TAG;
	private Context context;
	/**
	 * Starts true so closing an ad that never completed unlocks nothing.
	 */
	private boolean skipVideo = true;
	private UnityAdCallback callback = null;

	/**
	 * ctx is cast to Activity here and in onResume, so it must be an Activity.
	 */
	public UnityAd(Context ctx) {
		LOG_TAG = getClass().getSimpleName();
		context = ctx;

		UnityAds.init((Activity) context, context.getResources().getString(R.string.unity_id), this);
		UnityAds.setListener(this);
	}

	public void setCallback(UnityAdCallback callback) {
		this.callback = callback;
	}

	public void setDebug(boolean debug) {
		UnityAds.setTestMode(debug);
	}

	public void onResume() {
		UnityAds.changeActivity((Activity) context);
		UnityAds.setListener(this);
	}

	public void show() {
		if (UnityAds.canShow()) {
			UnityAds.setZone("rewardedVideo");
			UnityAds.show();
		} else {
			Toast toast_text = Toast.makeText(context, context.getString(R.string.notdownload), Toast.LENGTH_SHORT);
			toast_text.show();
		}
	}

	@Override
	public void onHide() {
		// callback must be set before a completed, unskipped video is closed, or this throws a
		// NullPointerException. The result is then cleared, so the next video must report its own.
		if (!skipVideo) {
			callback.onOpenLock();
		}
		skipVideo = true;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onVideoStarted() {

	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		if (skipped) {
			skipVideo = true;
		} else {
			skipVideo = false;
		}
	}

	@Override
	public void onFetchCompleted() {

	}

	@Override
	public void onFetchFailed() {

	}

	public interface UnityAdCallback {
		void onOpenLock();
	}
}
