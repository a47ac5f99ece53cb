/*
 * Stand-in for the Google User Messaging Platform SDK, which no registry reachable here serves:
 * only the members the app calls, with plain behaviour (see stubs/ads/README.md). Not the real SDK.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
	void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

	boolean canRequestAds();

	interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}
}
