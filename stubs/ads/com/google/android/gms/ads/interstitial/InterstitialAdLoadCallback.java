/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: only the
 * members the app calls, with plain behaviour (see stubs/ads/README.md). Not the real SDK.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
	public void onAdLoaded(InterstitialAd interstitialAd) {
	}

	public void onAdFailedToLoad(LoadAdError loadAdError) {
	}
}
