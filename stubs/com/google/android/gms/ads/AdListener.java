package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdListener (no ad service is reached): onAdClosed() is called once the ad has closed. */
public abstract class AdListener
{
    public void onAdClosed()
    {
    }
}
