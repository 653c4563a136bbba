/*
 * Drives LevelsActivity under Robolectric, using helpers from AppStartTest to start the screen,
 * tap cells, read cell texts and read or press dialog parts. Cell 1 is level 0, cell 2 is level 1,
 * and cell 8 is the special store cell. Screens started for a result are checked with
 * assertStarted: request code 10 for the tutorial, 1 for a game, with the level id in the
 * "LEVEL_SELECTED" extra. Results are fed back with receiveResult, which calls the activity's
 * onActivityResult. Progress and settings are kept in the shared GameDataManager, so the tests
 * seed it before startLevels and read it afterwards.
 */
package com.galnero.differences.puzzle.fives.games;

import static com.galnero.differences.puzzle.fives.games.AppStartTest.cells;
import static com.galnero.differences.puzzle.fives.games.AppStartTest.click;
import static com.galnero.differences.puzzle.fives.games.AppStartTest.dialogText;
import static com.galnero.differences.puzzle.fives.games.AppStartTest.startLevels;
import static com.galnero.differences.puzzle.fives.games.AppStartTest.texts;
import static com.galnero.differences.puzzle.fives.games.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelsActivityTest
{
    private static final GameDataManager DATA = GameDataManager.getInstance();

    /**
     * Pops the next started-for-result intent, so each call uses up one launch and successive
     * calls check launches in order; the -1 default makes a missing level extra fail the check.
     */
    private static void assertStarted(LevelsActivity activity, Class<?> screen, int requestCode, int levelId)
    {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        assertEquals(levelId, started.intent.getIntExtra("LEVEL_SELECTED", -1));
    }

    private static String dialogMessage()
    {
        return dialogText(android.R.id.message);
    }

    private static void tutorialShown()
    {
        // Marks the tutorial as seen, so a tap on an open level starts the game directly instead
        // of the tutorial.
        DATA.setTutorialShown(true, RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFirstTapOpensTheTutorialAndThenTheLevel() throws Exception
    {
        LevelsActivity activity = startLevels();
        cells(activity).get(1).performClick();
        // Peeked rather than popped, so assertStarted can still take this launch, while its intent
        // is kept for receiveResult.
        IntentForResult tutorial = shadowOf(activity).peekNextStartedActivityForResult();
        assertStarted(activity, TutorialActivity.class, 10, 0);
        // Set before the result comes back, as TutorialActivity does when it finishes; the
        // returned level 0 then starts the game.
        tutorialShown();
        shadowOf(activity).receiveResult(tutorial.intent, Activity.RESULT_OK, new Intent().putExtra("LEVEL_SELECTED", 0));
        assertStarted(activity, GameActivity.class, 1, 0);
    }

    @Test
    public void lockedPeriodicAndInterludeComeBeforeTheGame() throws Exception
    {
        tutorialShown();
        LevelsActivity activity = startLevels();
        cells(activity).get(2).performClick();
        // Cell 2 is level id 1, shown as "Level 2", and it is locked while level id 0 is not
        // completed.
        assertEquals("Level 2 opens once level 1 is completed.", dialogMessage());

        for (int i = 0; i < 15; i++)
        {
            DATA.registerAttempt(0, activity);
        }
        cells(activity).get(1).performClick();
        // After 15 attempts the tap first shows the rating dialog instead of starting the game.
        assertEquals("Please rate it in the store.", dialogMessage());
        // The negative button turns the rating dialog off for good, and the level still starts.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(DATA.isPeriodicDialogDisabled(activity));
        assertStarted(activity, GameActivity.class, 1, 0);

        // 15 attempts: the interlude is due, and the level starts once it closes
        cells(activity).get(1).performClick();
        // At 15 attempts no toast is shown, and the game still starts within the same tap.
        assertEquals(0, ShadowToast.shownToastCount());
        assertStarted(activity, GameActivity.class, 1, 0);

        DATA.registerAttempt(0, activity);
        cells(activity).get(1).performClick();
        // One more attempt, 16 in all, makes the tap show one toast, and the game still starts.
        assertEquals(1, ShadowToast.shownToastCount());
        assertStarted(activity, GameActivity.class, 1, 0);
    }

    @Test
    public void longPressShowsTheLevelInfoWithItsLinks() throws Exception
    {
        tutorialShown();
        LevelsActivity activity = startLevels();
        // A long press shows the level's info dialog: the title, then the author, the description,
        // the picture's name and a note. Its negative and neutral buttons each open a web page,
        // and its positive button plays the level.
        cells(activity).get(1).performLongClick();
        assertEquals("Level 1", dialogText(android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Author: Ana Ruiz\n\nA meadow in spring.\nMeadow\n\nThe differences were drawn into a copy of the picture.", dialogMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://example.org/pictures/meadow", shadowOf(activity).getNextStartedActivity().getDataString());

        cells(activity).get(1).performLongClick();
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("https://creativecommons.org/licenses/by/4.0/", shadowOf(activity).getNextStartedActivity().getDataString());

        cells(activity).get(1).performLongClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertStarted(activity, GameActivity.class, 1, 0);
    }

    @Test
    public void theSpecialCellOpensTheStorePage() throws Exception
    {
        LevelsActivity activity = startLevels();
        // The special cell starts a plain ACTION_VIEW for the app's own store page, not an
        // activity for a result.
        cells(activity).get(8).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void settingsResetReloadsRankShowsStandingAndBackLeaves() throws Exception
    {
        // Saved before the screen starts, so "5 remaining" shows that stored progress is read when
        // the screen is created.
        DATA.saveLevelProgress(new LevelInfo(0, true, 5, 5, 3), RuntimeEnvironment.getApplication());
        LevelsActivity activity = startLevels();
        assertEquals("5 remaining", activity.remainingText.getText().toString());

        activity.findViewById(R.id.levels_button_rank).performClick();
        assertEquals("Levels completed: 1 of 6\nRanks earned: 3 of 16", dialogMessage());

        activity.findViewById(R.id.levels_button_settings).performClick();
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The reset happens while settings is open; the -100 result, the code SettingsActivity
        // returns after a reset, makes the screen reload, and waitFor polls because the new text
        // is not set at once.
        DATA.resetProgress(activity);
        shadowOf(activity).receiveResult(settings.intent, -100, new Intent());
        waitFor(() -> activity.remainingText.getText().toString().equals("6 remaining"));
        // After the reload, level id 1 is locked again, so its cell text becomes "2 locked".
        assertEquals("2 locked", texts(activity).get(2));

        activity.findViewById(R.id.levels_button_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGameResultIsStoredShownAndPlaysOn() throws Exception
    {
        tutorialShown();
        LevelsActivity activity = startLevels();
        cells(activity).get(1).performClick();
        Intent game = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A full win on level 0 with rank 3 and play-next: it is stored, cell 1 shows the rank,
        // cell 2 opens, the games-played count rises to 1 and level 1 starts.
        Intent won = new Intent().putExtra("game_level_id", 0).putExtra("game_dif_found", 5).putExtra("game_dif_total", 5)
                .putExtra("game_rank", 3).putExtra("game_play_next", true);
        shadowOf(activity).receiveResult(game, Activity.RESULT_OK, won);
        // Runs the updates posted to the main looper, so the cell texts are current before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 remaining", activity.remainingText.getText().toString());
        assertEquals("1 ★ 3", texts(activity).get(1));
        assertEquals("2", texts(activity).get(2));
        assertEquals(1, DATA.getGamesPlayed());
        assertStarted(activity, GameActivity.class, 1, 1);

        // A loss on level 1 with game_again counts a second game and starts level 1 again.
        Intent lost = new Intent().putExtra("game_level_id", 1).putExtra("game_dif_found", 2).putExtra("game_dif_total", 5)
                .putExtra("game_lose", true).putExtra("game_again", true);
        shadowOf(activity).receiveResult(game, Activity.RESULT_OK, lost);
        assertEquals(2, DATA.getGamesPlayed());
        assertStarted(activity, GameActivity.class, 1, 1);

        // Stored: a new levels screen shows the same progress
        assertEquals("5 remaining", startLevels().remainingText.getText().toString());

        // Play-next on level 5, the last, starts nothing and shows a dialog instead; no total is
        // sent here.
        Intent last = new Intent().putExtra("game_level_id", 5).putExtra("game_dif_found", 5).putExtra("game_play_next", true);
        shadowOf(activity).receiveResult(game, Activity.RESULT_OK, last);
        assertEquals("No level follows this one yet.", dialogMessage());
    }
}
