package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's InterstitialAd (no ad service is reached): loadAd marks the ad loaded,
 * and show() tells the listener at once that the ad has closed.
 */
public class InterstitialAd
{
    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request)
    {
        // Loads at once if an ad unit id is set; the SDK loads asynchronously over the network.
        loaded = adUnitId != null;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void show()
    {
        loaded = false;
        if (listener != null)
        {
            listener.onAdClosed();
        }
    }
}
