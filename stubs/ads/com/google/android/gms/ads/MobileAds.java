/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: only the
 * members the app calls, with plain behaviour (see stubs/ads/README.md). Not the real SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context) {
	}
}
