/*
 * Gives FragmentActivity screens a do-nothing onInterstitialClose, so only the subclasses that
 * react to a closed ad need to override it.
 */
package com.pellevik;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that may show an interstitial: the ad service calls onInterstitialClose with
 * the action it was shown for once the ad is closed.
 */
public class CMSFragmentActivity extends FragmentActivity {

	public void onInterstitialClose(String action, boolean result) {
	}
}
