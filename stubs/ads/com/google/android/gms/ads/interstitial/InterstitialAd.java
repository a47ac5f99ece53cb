/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: only the
 * members the app calls, with plain behaviour (see stubs/ads/README.md). Not the real SDK.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * load() hands the callback a loaded ad on the main thread; show() reports the ad as shown and
 * then as dismissed, at once.
 */
public class InterstitialAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadCallback.onAdLoaded(new InterstitialAd());
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		if (callback != null) {
			callback.onAdShowedFullScreenContent();
			callback.onAdDismissedFullScreenContent();
		}
	}
}
