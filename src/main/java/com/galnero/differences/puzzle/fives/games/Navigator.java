/*
 * Static helpers that the levels screen calls to start a level and to show its dialogs. The rating
 * dialog and the interstitial both end in startGame, so the level still opens whatever the player
 * does. The rank dialog reads every level's data and progress from the GameDataManager singleton.
 * External links open through ACTION_VIEW and fall back to a dialog when no app can take them.
 */
package com.galnero.differences.puzzle.fives.games;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The dialogs and screens that the levels screen opens. A level started here opens GameActivity
 * for request 1, so its result comes back to the levels screen.
 */
public class Navigator
{
    public static void startGame(Activity activity, int levelId)
    {
        Intent intent = new Intent(activity, GameActivity.class);
        // GameActivity reads the level from this key, and the tests start it with the same key.
        intent.putExtra("LEVEL_SELECTED", levelId);
        activity.startActivityForResult(intent, 1);
    }

    private static void showDialog(Activity activity, int titleId, String message)
    {
        // The single OK button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity, R.style.DialogTheme).setTitle(titleId).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
    }

    public static void showLockedLevel(Activity activity, int levelId)
    {
        showDialog(activity, R.string.levels_locked_title, activity.getString(R.string.levels_locked_message, levelId + 1, levelId));
    }

    public static void showNoNextLevel(Activity activity)
    {
        showDialog(activity, R.string.levels_no_next_title, activity.getString(R.string.levels_no_next_message));
    }

    /** The player's standing: levels completed of all, and ranks earned of the most possible. */
    public static void showRank(Activity activity)
    {
        // Each level adds 1 to completed if it is done, its rank to ranks, and its max lives to
        // maxRanks. A level's rank is the lives left once it is complete, so max lives is its best
        // possible rank. For example, with levels of 3 and 2 lives where only the first is
        // complete with 2 lives left, the dialog shows 1 of 2 completed and 2 of 5 ranks.
        int completed = 0;
        int ranks = 0;
        int maxRanks = 0;
        for (PuzzleLevel level : GameDataManager.getInstance().getLevelData(activity))
        {
            LevelInfo info = GameDataManager.getInstance().getLevelProgress(level.getLevelId(), activity);
            completed += info.isCompleted() ? 1 : 0;
            ranks += info.getRank();
            maxRanks += level.getMaxLives();
        }
        // The total level count comes from a second getLevelData call.
        showDialog(activity, R.string.rank_title, activity.getString(R.string.rank_message, completed,
                GameDataManager.getInstance().getLevelData(activity).size(), ranks, maxRanks));
    }

    /** Asks the player to rate the game; whatever the choice, the level then starts. */
    public static void showPeriodicDialog(final Activity activity, final int levelId)
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selection) {
                // Rate opens the store page and never stores the flag that stops this dialog from
                // showing again. Later adds nothing, and all three buttons then start the level.
                if (selection == DialogInterface.BUTTON_POSITIVE)
                {
                    openSpecialItem(activity);
                }
                else if (selection == DialogInterface.BUTTON_NEGATIVE)
                {
                    GameDataManager.getInstance().setPeriodicDialogDisabled(true, activity);
                }
                startGame(activity, levelId);
            }
        };
        // Because the dialog cannot be cancelled, back and outside taps do nothing, so a button,
        // and with it startGame, always runs.
        new AlertDialog.Builder(activity, R.style.DialogTheme).setTitle(R.string.periodic_title).setMessage(R.string.periodic_message)
                .setPositiveButton(R.string.periodic_rate, listener).setNegativeButton(R.string.periodic_never, listener).setNeutralButton(R.string.periodic_later, listener)
                .setCancelable(false).create().show();
    }

    public static boolean shouldShowInterlude(Activity activity, int attempts)
    {
        return InterstitialAds.isAdDue(attempts);
    }

    /** Shows an interstitial; the level starts when it closes. */
    public static void showInterlude(final Activity activity, final int levelId)
    {
        InterstitialAd ad = InterstitialAds.loadInterstitial(activity);
        // The listener is attached before show, so closing the ad starts the level.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startGame(activity, levelId);
            }
        });
        // If no ad is loaded yet, the level starts at once instead of waiting for one.
        if (ad.isLoaded())
        {
            ad.show();
        }
        else
        {
            startGame(activity, levelId);
        }
    }

    /** Opens the app's store page. */
    public static void openSpecialItem(Activity activity)
    {
        // The market: scheme targets a store app; if none is installed, openLink's fallback shows
        // the link instead.
        openLink(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void openPictureLink(Activity activity, String link)
    {
        openLink(activity, link);
    }

    public static void openLicenseLink(Activity activity, String link)
    {
        openLink(activity, link);
    }

    private static void openLink(Activity activity, String link)
    {
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        catch (ActivityNotFoundException e)
        {
            // No app handles the link, so its text is shown in a dialog titled with the app name
            // instead of the exception ending the activity.
            showDialog(activity, R.string.app_name, link);
        }
    }
}
