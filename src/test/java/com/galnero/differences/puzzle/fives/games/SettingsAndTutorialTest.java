/*
 * Checks SettingsActivity and TutorialActivity under Robolectric. The settings toggles change the
 * SoundManager and GameDataManager singletons at once and are stored, so a second settings screen
 * shows them unchanged and music stays off. Help starts the tutorial, and a confirmed reset clears
 * progress and finishes with result code -100. The tutorial test pages through to the last page
 * and checks that the level passed in comes back in the result, even after the activity is
 * recreated.
 */
package com.galnero.differences.puzzle.fives.games;

import static com.galnero.differences.puzzle.fives.games.AppStartTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndTutorialTest
{
    private static SettingsActivity settings()
    {
        // setup() runs create, start and resume, so the toggles are bound to stored settings and
        // music has started before a test reads them.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void togglesChangeAndKeepTheirSettings()
    {
        // Gives every media source a 1000 ms duration, so the shadow media player can prepare and
        // play the music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingsActivity activity = settings();
        assertTrue(SoundManager.getInstance().isMusicPlaying());

        ((ToggleButton) activity.findViewById(R.id.settings_toggleButton_music)).setChecked(false);
        assertEquals("Music off", ShadowToast.getTextOfLatestToast());
        assertFalse(SoundManager.getInstance().isMusicPlaying());
        // Music and sound are separate: music is off, but sound effects stay enabled.
        assertTrue(SoundManager.getInstance().isSoundEnabled());

        ((ToggleButton) activity.findViewById(R.id.settings_toggleButton_sound)).setChecked(false);
        assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
        ((ToggleButton) activity.findViewById(R.id.settings_toggleButton_vibration)).setChecked(false);
        assertEquals("Vibration off", ShadowToast.getTextOfLatestToast());
        VibrationManager.vibrate(activity);
        // With vibration off, vibrate() leaves the shadow Vibrator idle.
        assertFalse(shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());

        // A new screen reads the stored settings: all three toggles are off, and music is not
        // started again.
        SettingsActivity again = settings();
        assertFalse(((ToggleButton) again.findViewById(R.id.settings_toggleButton_music)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.settings_toggleButton_sound)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.settings_toggleButton_vibration)).isChecked());
        assertFalse(SoundManager.getInstance().isMusicPlaying());
    }

    @Test
    public void helpOpensTheTutorialAndResetClearsProgress()
    {
        SettingsActivity activity = settings();
        activity.findViewById(R.id.settings_button_help).performClick();
        // Help starts the tutorial with a plain startActivity, not for a result.
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GameDataManager.getInstance().saveLevelProgress(new LevelInfo(0, true, 5, 5, 3), activity);
        activity.findViewById(R.id.settings_button_reset).performClick();
        // In the reset dialog the negative button performs the reset.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(GameDataManager.getInstance().getLevelProgress(0, activity).isCompleted());
        assertTrue(activity.isFinishing());
        // A reset finishes settings with code -100, which the levels screen takes as a sign to
        // reload.
        assertEquals(-100, shadowOf(activity).getResultCode());
    }

    @Test
    public void tutorialPagesMoveOnAndFinishingReturnsTheLevel()
    {
        // The tutorial gets level 3, which it must hand back when it finishes.
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class,
                new Intent().putExtra("LEVEL_SELECTED", 3)).setup();
        TutorialActivity activity = controller.get();
        ViewGroup dots = activity.findViewById(R.id.viewPagerCountDots);
        // One dot per page: seven pages, 0 to 6.
        assertEquals(7, dots.getChildCount());
        activity.findViewById(R.id.btn_next).performClick();
        // After next, page 1's dot uses the selected drawable and page 0's the other one.
        assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.nonselecteditem_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Tapping the page picture also moves on a page, so four taps go from page 1 to page 5.
        for (int page = 1; page < 5; page++)
        {
            activity.findViewById(R.id.tutorial_page_image).performClick();
        }
        // Each page's picture stands under its own title
        ViewPager pager = activity.findViewById(R.id.pager_introduction);
        assertEquals(5, pager.getCurrentItem());
        int zoomOutPages = 0;
        // Only the pages the pager keeps as child views are checked here; the zoom-out title must
        // appear on exactly one of them, and with its own picture.
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            View page = pager.getChildAt(i);
            if (activity.getString(R.string.tutorial_zoom_out).equals(((TextView) page.findViewById(R.id.tutorial_page_title)).getText().toString()))
            {
                assertEquals(R.drawable.tutorial_zoom_out, shadowOf(((ImageView) page.findViewById(R.id.tutorial_page_image)).getDrawable()).getCreatedFromResId());
                zoomOutPages++;
            }
        }
        assertEquals(1, zoomOutPages);
        // This tap reaches page 6, the last one, where next is hidden and finish is shown.
        activity.findViewById(R.id.tutorial_page_image).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_finish).getVisibility());

        // The level survives the screen being rebuilt
        activity = controller.recreate().get();
        activity.findViewById(R.id.btn_finish).performClick();
        assertTrue(activity.isFinishing());
        // Finishing returns RESULT_OK with the level that was passed in, and marks the tutorial as
        // shown.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("LEVEL_SELECTED", -1));
        assertTrue(GameDataManager.getInstance().isTutorialShown(activity));
    }
}
