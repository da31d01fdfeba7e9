// Stand-in for the ad service's library: it shows no ad, so callers go on at once.
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSMain {

	/** Shows no interstitial for the action and answers false. */
	public static boolean showInterstitial(Activity activity, String action) {
		return false;
	}
}
