/*
 * Drives GameActivity in Robolectric for level ids 0 to 2 of the test level data. The tests send
 * MotionEvents at picture coordinates and read back the engine state, toasts, dialogs and the
 * result intent. start builds the activity with the level extra and waits until the engine is
 * ready. tap turns a point on the 400 by 300 picture into window coordinates. The assertions show
 * that level 0 has five differences and 3 lives, and level 2 has five differences and 2 lives.
 */
package com.galnero.differences.puzzle.fives.games;

import static com.galnero.differences.puzzle.fives.games.AppStartTest.click;
import static com.galnero.differences.puzzle.fives.games.AppStartTest.dialogText;
import static com.galnero.differences.puzzle.fives.games.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    /**
     * The controller is kept so a test can recreate the same activity.
     */
    private ActivityController<GameActivity> controller;

    private GameActivity start(int levelId)
    {
        controller = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("LEVEL_SELECTED", levelId)).setup();
        return ready(controller.get());
    }

    private GameActivity ready(GameActivity activity)
    {
        try
        {
            // Levels load asynchronously, so no tap is sent until the engine reports it is ready.
            waitFor(() -> activity.game.isReady());
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
        return activity;
    }

    private static void touch(GameActivity activity, int action, float x, float y, long downTime, long eventTime)
    {
        // A down and an up built with the same downTime form one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        // Events go to the activity rather than to a view, so the activity does the hit testing
        // itself.
        activity.onTouchEvent(event);
        event.recycle();
    }

    /** Taps the point (x, y) of the level's picture on one of the two picture views. */
    static void tap(GameActivity activity, int viewId, float x, float y)
    {
        DifferenceImageView view = activity.findViewById(viewId);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The picture is fitted into the view at its 4:3 shape and then multiplied by the zoom.
        // For example, an 800 by 600 view at zoom 1 gives a scale of 2, and picture x 60 lands 120
        // pixels plus panX from the view's left edge.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 300f) * activity.game.getZoomScale();
        // When the view's shape differs from 4:3, half of the spare width or height is the margin
        // before the picture starts.
        float windowX = location[0] + (view.getWidth() - 400 * scale) / 2 + activity.panX + x * scale;
        float windowY = location[1] + (view.getHeight() - 300 * scale) / 2 + activity.panY + y * scale;
        long now = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, windowX, windowY, now, now);
        // The up follows the down 50 ms later at the same point, with no move in between.
        touch(activity, MotionEvent.ACTION_UP, windowX, windowY, now, now + 50);
    }

    private static final int FIRST = R.id.game_image_differences_first;
    private static final int SECOND = R.id.game_image_differences_second;

    @Test
    public void findingEveryDifferenceWinsAndPlaysNext()
    {
        GameActivity activity = start(0);
        // These five points are level 0's differences, and a tap on either picture counts.
        tap(activity, FIRST, 60, 50);
        assertEquals(1, activity.game.getLevel().getDifferencesFound());
        // One of five found gives drawable level 2000, a fifth of the 10000 maximum for Drawable
        // levels.
        assertEquals(2000, activity.differencesCounter.getDrawable().getLevel());
        tap(activity, SECOND, 200, 80);
        tap(activity, FIRST, 330, 60);
        tap(activity, SECOND, 120, 220);
        tap(activity, FIRST, 300, 240);
        assertEquals(GameEngine.WON, activity.game.getLevelFinishedState());
        assertEquals("Level complete", dialogText(android.support.v7.appcompat.R.id.alertTitle));
        click(AlertDialog.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("game_play_next", false));
        assertEquals(5, result.getIntExtra("game_dif_found", 0));
        // There were no wrong taps, so the rank equals all 3 of level 0's lives.
        assertEquals(3, result.getIntExtra("game_rank", 0));
        assertFalse(result.getBooleanExtra("game_lose", true));
    }

    @Test
    public void wrongTapsCostLivesVibrateAndLose()
    {
        GameActivity activity = start(0);
        // Each of these points is away from every difference and costs one of level 0's three
        // lives, so the third wrong tap loses the level.
        tap(activity, FIRST, 200, 200);
        assertEquals(2, activity.game.getLevel().getLivesLeft());
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        tap(activity, SECOND, 10, 290);
        tap(activity, FIRST, 390, 150);
        assertEquals(GameEngine.LOST, activity.game.getLevelFinishedState());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The lost dialog hides its negative button, leaving only the positive button to press.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(AlertDialog.BUTTON_POSITIVE);

        Intent result = shadowOf(activity).getResultIntent();
        // The result flags both a replay and a loss, with rank 0 because not every difference was
        // found.
        assertTrue(result.getBooleanExtra("game_again", false));
        assertTrue(result.getBooleanExtra("game_lose", false));
        assertEquals(0, result.getIntExtra("game_rank", -1));
    }

    @Test
    public void hintsAreEarnedByFindingDifferences()
    {
        GameActivity activity = start(0);
        activity.hintButton.performClick();
        // Before anything is found, no hint is available.
        assertEquals("No hint yet: a hint is earned for every 2 differences found.", ShadowToast.getTextOfLatestToast());
        tap(activity, FIRST, 60, 50);
        tap(activity, FIRST, 200, 80);
        // Two finds earn one hint, and spending it finds a third difference. found goes from 2 to
        // 3 and useHint then returns false.
        activity.hintButton.performClick();
        assertEquals(3, activity.game.getLevel().getDifferencesFound());
        assertFalse(activity.game.useHint());
    }

    @Test
    public void countersShowTheirToasts()
    {
        GameActivity activity = start(2);
        activity.differencesCounter.performClick();
        assertEquals("Differences found: 0 of 5", ShadowToast.getTextOfLatestToast());
        activity.livesCounter.performClick();
        // Level 2's counters show five differences and 2 lives, before any tap.
        assertEquals("Lives left: 2 of 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseStopsInputAndItsMenuResumesHelpsAndRestarts()
    {
        GameActivity activity = start(0);
        activity.pauseButton.performClick();
        assertTrue(activity.game.isPaused());
        // The pictures are hidden while paused, and the tap that follows costs no life because
        // input is ignored.
        assertEquals(View.INVISIBLE, activity.findViewById(FIRST).getVisibility());
        tap(activity, FIRST, 200, 200);
        assertEquals(3, activity.game.getLevel().getLivesLeft());
        // Back while paused resumes the game instead of leaving the screen.
        activity.onBackPressed();
        assertFalse(activity.game.isPaused());
        assertFalse(activity.isFinishing());

        activity.pauseButton.performClick();
        // In the pause menu, neutral opens the tutorial, positive resumes, and negative finishes
        // with a replay result.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.pauseButton.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.game.isPaused());
        activity.pauseButton.performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("game_again", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zoomButtonAndPanFollowTheZoom()
    {
        GameActivity activity = start(2);
        View zoomText = activity.findViewById(R.id.game_zoom_text);
        activity.zoomButton.performClick();
        // One click zooms to scale 2, and the zoom text then reads 100%.
        assertEquals(2f, activity.game.getZoomScale(), 0.001f);
        assertEquals("100%", ((android.widget.TextView) zoomText).getText().toString());
        assertEquals(View.VISIBLE, zoomText.getVisibility());
        assertEquals(R.drawable.zoom_minus, shadowOf(activity.zoomButton.getBackground()).getCreatedFromResId());
        // The zoomed picture still maps taps to its differences
        tap(activity, SECOND, 200, 150);
        assertEquals(1, activity.game.getLevel().getDifferencesFound());

        // A drag pans both pictures, within the zoomed picture's bounds, and costs no life
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, 100, 300, down, down);
        // The drag goes far past the picture, yet the pan is held between 0 and 1000.
        touch(activity, MotionEvent.ACTION_MOVE, 5000, 300, down, down + 200);
        touch(activity, MotionEvent.ACTION_UP, 5000, 300, down, down + 250);
        assertTrue(activity.panX > 0 && activity.panX < 1000);
        assertEquals(2, activity.game.getLevel().getLivesLeft());

        // Zooming back out hides the zoom text and resets the pan to 0.
        activity.zoomButton.performClick();
        assertEquals(View.GONE, zoomText.getVisibility());
        assertEquals(0f, activity.panX, 0f);
        assertEquals(R.drawable.zoom_plus, shadowOf(activity.zoomButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backReturnsTheResultAndARebuiltScreenKeepsItsState()
    {
        GameActivity activity = start(1);
        tap(activity, FIRST, 50, 250);
        activity.pauseButton.performClick();
        // recreate destroys and rebuilds the activity through its saved state, and the rebuilt
        // screen keeps the level, the found count and the pause.
        controller.recreate();
        GameActivity rebuilt = ready(controller.get());
        assertEquals(1, rebuilt.game.getLevel().getLevelId());
        assertEquals(1, rebuilt.game.getLevel().getDifferencesFound());
        assertTrue(rebuilt.game.isPaused());

        // The first back resumes the game. The second finishes the screen with a result that
        // carries the level id and the found count.
        rebuilt.onBackPressed();
        rebuilt.onBackPressed();
        assertTrue(rebuilt.isFinishing());
        assertEquals(1, shadowOf(rebuilt).getResultIntent().getIntExtra("game_level_id", -1));
        assertEquals(1, shadowOf(rebuilt).getResultIntent().getIntExtra("game_dif_found", -1));
    }

    @Test
    public void aRebuiltFinishedScreenShowsItsDialogAgain()
    {
        Bundle saved = new Bundle();
        saved.putInt("LEVEL_SELECTED", 0);
        // A saved finished state under "level_finished_state" is enough for the rebuilt screen to
        // show the lost dialog again.
        saved.putInt("level_finished_state", GameEngine.LOST);
        controller = Robolectric.buildActivity(GameActivity.class).setup(saved);
        ready(controller.get());
        assertEquals("No lives left", dialogText(android.support.v7.appcompat.R.id.alertTitle));
    }
}
