/*
 * Stand-in for the Google User Messaging Platform SDK, which no registry reachable here serves:
 * only the members the app calls, with plain behaviour (see stubs/ads/README.md). Not the real SDK.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent update succeeds on the main thread, no form is ever required, and ads may be
 * requested.
 */
public class UserMessagingPlatform {
	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation() {
			@Override
			public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
				new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
			}

			@Override
			public boolean canRequestAds() {
				return true;
			}
		};
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
	}
}
