/*
 * Robolectric tests that boot the app through its launcher intent and check the levels grid. They
 * also hold the static helpers that GameActivityTest imports. waitFor pumps the main looper until
 * a condition holds, because loading finishes on other threads that post back to it. click and
 * dialogText act on the dialog shown last.
 */
package com.galnero.differences.puzzle.fives.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as its launcher does and prints the levels screen (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    /** Starts the package's MAIN/LAUNCHER activity and waits until its levels are loaded. */
    static LevelsActivity startLevels() throws Exception
    {
        // The intent comes from the package manager, so the test starts whatever activity the
        // manifest marks as launcher. The cast below fails if that activity is not LevelsActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume, as a launch would.
        LevelsActivity activity = (LevelsActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> activity.levelsLoaded);
        return activity;
    }

    interface Condition
    {
        boolean met();
    }

    /** Runs the main looper until the condition is met, for work that other threads post to it. */
    static void waitFor(Condition condition) throws InterruptedException
    {
        // The loop runs up to 500 rounds of 10 ms, about 5 seconds. The assert then reports a
        // condition that was never met instead of the test hanging.
        for (int i = 0; i < 500 && !condition.met(); i++)
        {
            Thread.sleep(10);
            // Idling runs the tasks posted to the main thread, so results from other threads reach
            // the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.met());
    }

    /** Clicks a button of the dialog shown last. */
    static void click(int which)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The looper is idled so that work posted by the click runs before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with the given id in the dialog shown last. */
    static String dialogText(int id)
    {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The grid's cells, in position order. */
    static List<TextView> cells(LevelsActivity activity)
    {
        List<TextView> cells = new ArrayList<>();
        // Only the children the RecyclerView has laid out are read, so every cell must fit on
        // screen to be listed.
        for (int i = 0; i < activity.levelsRecycler.getChildCount(); i++)
        {
            cells.add((TextView) activity.levelsRecycler.getChildAt(i));
        }
        return cells;
    }

    static List<String> texts(LevelsActivity activity)
    {
        List<String> texts = new ArrayList<>();
        for (TextView cell : cells(activity))
        {
            // Newlines become spaces, so a cell whose text spans two lines compares as one line.
            texts.add(cell.getText().toString().replace('\n', ' '));
        }
        return texts;
    }

    @Test
    public void launcherShowsLevelsInSections() throws Exception
    {
        LevelsActivity activity = startLevels();
        String remaining = activity.remainingText.getText().toString();
        List<String> cells = texts(activity);
        System.out.println("Levels screen: " + remaining);
        for (String cell : cells)
        {
            System.out.println("  [" + cell + "]");
        }
        assertEquals("6 remaining", remaining);
        // Two headers, six levels numbered from 1 with only the first open, and the special cell
        // last. Six levels with none completed give 6 remaining.
        assertEquals(List.of("Meadow", "1", "2 locked", "3 locked", "Harbour", "4 locked", "5 locked", "6 locked", "More games"), cells);
        assertEquals(View.INVISIBLE, activity.loadingLayout.getVisibility());
    }
}
