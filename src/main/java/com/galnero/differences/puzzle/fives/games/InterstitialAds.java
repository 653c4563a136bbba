package com.galnero.differences.puzzle.fives.games;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Static helpers for creating interstitial ads and deciding when one is due.
 */
public class InterstitialAds {
    /**
     * Creates an interstitial and starts loading it
     * @param context The activityContext.
     */
    public static InterstitialAd loadInterstitial(Context context){

        return buildInterstitial(context, "YOUR_AD_UNIT_ID");
    }

    /**
     * Build an interstitial to return
     * @param context The activityContext where the ad will be shown.
     * @param id The id of the ad.
     * @return An InterstitialAd with its request started.
     */
    private static InterstitialAd buildInterstitial(Context context, String id)
    {
        // Built with the application context instead of the context passed in.
        InterstitialAd ad = new InterstitialAd(context.getApplicationContext());
        ad.setAdUnitId(id);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here, so the returned ad may not be loaded yet.
        ad.loadAd(adRequest);

        return ad;
    }

    /**
     * Check whether an interstitial is due for the given count.
     * @param attempts The attempt count.
     * @return true for every third positive count.
     */
    public static boolean isAdDue(int attempts){
        // Example: 3, 6 and 9 give true. 0, negative counts and other counts give false.
        return attempts > 0 && (attempts % 3) == 0;
    }
}
