package com.change;

import android.app.Activity;

/** Stand-in for an ad network's loader (no ad service is reached): the calls run and do nothing. */
public class ChangeUtils
{
    public static void initFBAudience(Activity activity)
    {
    }

    public static void loadStartFB(Activity activity)
    {
    }

    public static void loadGKFB(Activity activity)
    {
    }
}
