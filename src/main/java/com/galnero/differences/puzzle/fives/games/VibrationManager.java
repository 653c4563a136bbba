/*
 * Keeps the vibration on/off flag in a static field that gates a 500 ms vibration, and persists it
 * through GameDataManager. The flag starts false, so loadVibrationSetting must run before a saved
 * true takes effect.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.Context;
import android.os.Vibrator;

public class VibrationManager
{
    private static boolean vibrationEnabled = false;

    public static void vibrate(Context context)
    {
        if (vibrationEnabled && context != null )
        {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if( v != null )
                v.vibrate(500);
        }
    }

    public static void setVibrationEnabled(boolean active, Context context)
    {
        // The in-memory flag and the stored setting always change together.
        vibrationEnabled = active;
        GameDataManager.getInstance().setVibrationEnabled(active,context);
    }

    public static boolean getVibrationEnabled()
    {
        return vibrationEnabled;
    }

    public static void loadVibrationSetting(Context context)
    {
        vibrationEnabled = GameDataManager.getInstance().isVibrationEnabled(context);
    }
}
