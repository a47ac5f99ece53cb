/*
 * Stand-in for the Google User Messaging Platform SDK, which no registry reachable here serves:
 * only the members the app calls, with plain behaviour (see stubs/ads/README.md). Not the real SDK.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
	public static class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
