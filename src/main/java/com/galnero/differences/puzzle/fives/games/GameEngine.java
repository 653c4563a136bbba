/*
 * Runs one level from loading to its result and holds the game state the screen reads. The
 * constructor takes either the level a rebuilt screen left in savedLevel or a fresh copy, which
 * also counts an attempt. It then loads both pictures on a worker thread, and input is ignored
 * until onPicturesLoaded sets ready on the UI thread. Taps go through onTap to findDifference or
 * loseLife, either of which may end the level through finishLevel and its single finished dialog.
 * Zoom and pan are held here and pushed to both pictures together by redraw, and release frees the
 * bitmaps.
 */
package com.galnero.differences.puzzle.fives.games;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;

/**
 * One level in play: loads its pictures, finds differences from taps, counts lives and hints,
 * pauses, zooms and pans both pictures alike, and shows the level's finished dialog.
 */
public class GameEngine
{
    public static final int PLAYING = 0;
    public static final int WON = 1;
    public static final int LOST = 2;
    private static final int HINT_REQUIREMENT = 2;
    private static final float MAX_ZOOM = 3f;

    // The level in play when its screen was last saved while not finishing, for the screen rebuilt
    // from that state
    private static PuzzleLevel savedLevel;

    private final Context context;
    private Activity activity;
    private GameActivity gameActivity;
    private DifferenceImageView[] pictures;
    private final ImageView differencesCounter;
    private final ImageView livesCounter;
    private final FrameLayout loadingView;
    private final ProgressBar progressBar;
    private final PuzzleLevel level;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Holds PLAYING, WON or LOST, starting from the value the screen passes in. A screen rebuilt
     * after the level ended therefore shows the finished dialog again once its pictures load.
     */
    private int finishedState;
    private boolean paused = false;
    private boolean ready = false;
    private float zoom = 1f;
    private float panX = 0;
    private float panY = 0;
    // The finished dialog or the pause menu
    private AlertDialog dialog;

    public GameEngine(Context context, Activity activity, GameActivity gameActivity, DifferenceImageView first,
                      DifferenceImageView second, ImageView differencesCounter, ImageView livesCounter, Button hintButton,
                      Button pauseButton, int levelId, int levelFinishedState, FrameLayout loadingView, ProgressBar progressBar)
    {
        this.context = context;
        this.activity = activity;
        this.gameActivity = gameActivity;
        this.pictures = new DifferenceImageView[] {first, second};
        this.differencesCounter = differencesCounter;
        this.livesCounter = livesCounter;
        this.loadingView = loadingView;
        this.progressBar = progressBar;
        this.finishedState = levelFinishedState;

        // A saved level is reused only for the same id, and then no new attempt is registered.
        // Rebuilding the screen keeps the found marks and lives without counting another attempt.
        if (savedLevel != null && savedLevel.getLevelId() == levelId)
        {
            level = savedLevel;
        }
        else
        {
            level = GameDataManager.getInstance().getPuzzleLevel(levelId, context);
            GameDataManager.getInstance().registerAttempt(levelId, context);
        }
        // Cleared at once so the saved level is taken at most once; a later screen for the same id
        // starts fresh unless saveState stores it again.
        savedLevel = null;

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch zoom is held between 1 and MAX_ZOOM: zoom 2.5 times a factor of 1.5 gives
                // 3.75, which is kept at 3. The value is only stored here and reaches the pictures
                // on the next redraw.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                return true;
            }
        });

        loadingView.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        // Decoding runs off the UI thread, and the result is posted back with runOnUiThread
        // because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap firstPicture = loadPicture(level.getFirstPicture());
                final Bitmap secondPicture = loadPicture(level.getSecondPicture());
                GameEngine.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPicturesLoaded(firstPicture, secondPicture);
                    }
                });
            }
        }).start();
    }

    private Bitmap loadPicture(String name)
    {
        try (InputStream in = context.getAssets().open("pictures/" + name))
        {
            return BitmapFactory.decodeStream(in);
        }
        catch (Exception e)
        {
            // Any failure to open or decode gives a null bitmap, which the view then leaves
            // undrawn.
            return null;
        }
    }

    private void onPicturesLoaded(Bitmap firstPicture, Bitmap secondPicture)
    {
        // release sets pictures to null, so a load that finishes after the screen is gone does
        // nothing.
        if (pictures == null)
        {
            return;
        }
        pictures[0].setPicture(firstPicture, level);
        pictures[1].setPicture(secondPicture, level);
        progressBar.setProgress(100);
        loadingView.setVisibility(View.GONE);
        ready = true;
        updateCounters();
        if (finishedState != PLAYING)
        {
            showFinishedDialog();
        }
    }

    private void updateCounters()
    {
        // Counters are drawable levels out of 10000, and multiplying before dividing keeps integer
        // precision: 3 of 5 found gives 30000 / 5 = 6000.
        differencesCounter.setImageLevel(10000 * level.getDifferencesFound() / level.getDifferencesTotal());
        livesCounter.setImageLevel(10000 * level.getLivesLeft() / level.getMaxLives());
    }

    /** A tap on either picture finds the difference under it, or costs a life. */
    public void onTap(MotionEvent event)
    {
        if (!ready || paused || finishedState != PLAYING)
        {
            return;
        }
        for (DifferenceImageView picture : pictures)
        {
            int[] location = new int[2];
            picture.getLocationInWindow(location);
            // The event point is moved into each picture's own coordinates using that picture's
            // position in the window, so the event must be relative to the window. The first
            // picture that contains the point decides, and a tap on neither picture does nothing.
            PointF point = picture.toPicture(event.getX() - location[0], event.getY() - location[1]);
            if (point != null)
            {
                // A non-negative index means a difference lies under the point; anything else
                // counts as a miss.
                int index = level.findDifference(point.x, point.y);
                if (index >= 0)
                {
                    findDifference(index);
                }
                else
                {
                    loseLife();
                }
                return;
            }
        }
    }

    private void findDifference(int index)
    {
        level.setFound(index);
        updateCounters();
        redraw();
        // The last difference plays the win sound instead of the found sound.
        if (level.getDifferencesFound() == level.getDifferencesTotal())
        {
            finishLevel(WON, R.raw.won);
        }
        else
        {
            SoundManager.getInstance().play(context, R.raw.found);
        }
    }

    private void loseLife()
    {
        level.loseLife();
        updateCounters();
        VibrationManager.vibrate(context);
        // Misses follow the same pattern: the last life ends the level with the loss sound instead
        // of the wrong sound. Vibration happens on every miss.
        if (level.getLivesLeft() == 0)
        {
            finishLevel(LOST, R.raw.lost);
        }
        else
        {
            SoundManager.getInstance().play(context, R.raw.wrong);
        }
    }

    private void finishLevel(int state, int soundId)
    {
        // The state is set before the dialog is built, because the dialog text and its button
        // handler both read it.
        finishedState = state;
        SoundManager.getInstance().play(context, soundId);
        showFinishedDialog();
    }

    private void showDialog(AlertDialog.Builder builder)
    {
        // Only one dialog exists at a time: the previous one, pause menu or finished dialog, is
        // dismissed first.
        dismissDialog();
        dialog = builder.create();
        dialog.show();
    }

    private void dismissDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showFinishedDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selection) {
                // On a win the positive button goes to the next level and the negative button
                // replays. A loss has only the positive button, which replays.
                if (finishedState == WON && selection == DialogInterface.BUTTON_POSITIVE)
                {
                    gameActivity.finishAndPlayNext();
                }
                else
                {
                    gameActivity.finishAndPlayAgain();
                }
            }
        };
        // The dialog is not cancelable, so back or a tap outside it can't close it without a
        // choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme).setCancelable(false);
        if (finishedState == WON)
        {
            builder.setTitle(R.string.game_won_title).setMessage(activity.getString(R.string.game_won_message, level.getRank()))
                    .setPositiveButton(R.string.game_next, listener).setNegativeButton(R.string.game_again, listener);
        }
        else
        {
            builder.setTitle(R.string.game_lost_title).setMessage(R.string.game_lost_message).setPositiveButton(R.string.game_again, listener);
        }
        showDialog(builder);
    }

    /**
     * Uses a hint when one is earned: one for every HINT_REQUIREMENT differences found by the
     * player. It finds a difference not yet found.
     */
    public boolean useHint()
    {
        // earned is the differences found minus the hints used, halved, and a hint is allowed only
        // while earned exceeds the hints used. Example: 4 found with none used gives 2 > 0, so it
        // is allowed; 4 found with 1 used gives 3 / 2 = 1, not more than 1, so it is refused.
        int earned = (level.getDifferencesFound() - level.getHintsUsed()) / HINT_REQUIREMENT;
        if (finishedState != PLAYING || earned <= level.getHintsUsed())
        {
            return false;
        }
        // The hint takes the lowest-indexed difference not yet found and goes through
        // findDifference, so it can also end the level.
        for (int i = 0; i < level.getDifferencesTotal(); i++)
        {
            if (!level.isFound(i))
            {
                level.addHintUsed();
                findDifference(i);
                return true;
            }
        }
        return false;
    }

    public int getHintRequirement()
    {
        return HINT_REQUIREMENT;
    }

    public PuzzleLevel getLevel()
    {
        return level;
    }

    public int getLevelFinishedState()
    {
        return finishedState;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public boolean isReady()
    {
        return ready;
    }

    /** Paused, input stops, the pictures hide and the pause menu shows. */
    public void togglePause()
    {
        // Flipping hides or shows both pictures and opens or closes the pause menu; onTap ignores
        // input while paused.
        paused = !paused;
        for (DifferenceImageView picture : pictures)
        {
            picture.setVisibility(paused ? View.INVISIBLE : View.VISIBLE);
        }
        if (paused)
        {
            showPauseMenu();
        }
        else
        {
            dismissDialog();
        }
    }

    private void showPauseMenu()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selection) {
                // Resume unpauses, help opens the tutorial with the game still paused, and the
                // negative button restarts the level.
                if (selection == DialogInterface.BUTTON_POSITIVE)
                {
                    togglePause();
                }
                else if (selection == DialogInterface.BUTTON_NEUTRAL)
                {
                    gameActivity.openTutorial();
                }
                else
                {
                    gameActivity.finishAndPlayAgain();
                }
            }
        };
        showDialog(new AlertDialog.Builder(activity, R.style.DialogTheme).setTitle(R.string.game_paused_title).setCancelable(false)
                .setPositiveButton(R.string.game_resume, listener).setNeutralButton(R.string.game_help, listener).setNegativeButton(R.string.game_restart, listener));
    }

    /** The screen is leaving: a level in play pauses. */
    public void pause()
    {
        // Only a loaded, unpaused, unfinished level is paused, and never when the screen is
        // finishing.
        if (ready && !paused && finishedState == PLAYING && !activity.isFinishing())
        {
            togglePause();
        }
    }

    /** The screen is back: a paused level shows its pause menu again. */
    public void resume()
    {
        // The menu is shown again only when no dialog is showing. togglePause is not called, so
        // paused stays true.
        if (paused && (dialog == null || !dialog.isShowing()))
        {
            showPauseMenu();
        }
    }

    /** Keeps the level in play for a screen rebuilt from saved state; a finishing screen keeps none. */
    public void saveState()
    {
        // A finishing screen clears the saved level, so the next start of this level builds a
        // fresh copy and counts an attempt.
        savedLevel = activity.isFinishing() ? null : level;
    }

    public void toggleZoom()
    {
        // Zoom toggles between none and 2: any zoom above 1 goes back to 1, otherwise it becomes
        // 2.
        zoom = zoom > 1f ? 1f : 2f;
        gameActivity.updateZoomText();
        redraw();
    }

    public void onScreenTouched(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
    }

    public ScaleGestureDetector getScaleDetector()
    {
        return scaleDetector;
    }

    public float getZoomScale()
    {
        return zoom;
    }

    /** The zoom past the fitted picture, "0%" at no zoom. */
    public String getZoomText()
    {
        // Example: zoom 1.5 shows 50%, and zoom 3 shows 200%.
        return Math.round((zoom - 1f) * 100) + "%";
    }

    /** Back at no zoom, the pan is reset. */
    public void onZoomChanged()
    {
        // The activity's pan and this pan are both reset, so the pictures return to centre.
        if (zoom <= 1f)
        {
            gameActivity.resetPan();
            panX = 0;
            panY = 0;
        }
    }

    /** Moves both pictures alike by the activity's pan, kept within the zoomed pictures' bounds. */
    public void applyPan(float panX, float panY, int gestureMode, MotionEvent event)
    {
        if (!ready || pictures[0].getPicture() == null)
        {
            return;
        }
        PointF limit = pictures[0].getPanLimit();
        // The first picture's limits clamp the pan used for both pictures. With an x limit of 500,
        // a requested 700 becomes 500 and -700 becomes -500.
        this.panX = Math.max(-limit.x, Math.min(limit.x, panX));
        this.panY = Math.max(-limit.y, Math.min(limit.y, panY));
        // The clamped values are written back to the activity, so its next pan starts from where
        // the pictures actually are.
        gameActivity.panX = this.panX;
        gameActivity.panY = this.panY;
    }

    public void redraw()
    {
        for (DifferenceImageView picture : pictures)
        {
            // Zoom and pan reach the views only here, so changes from applyPan or pinch zoom need
            // a redraw call to show.
            picture.setZoom(zoom, panX, panY);
        }
    }

    /** Frees the pictures and the dialogs. */
    public void release()
    {
        dismissDialog();
        for (DifferenceImageView picture : pictures)
        {
            Bitmap bitmap = picture.getPicture();
            // The view drops its reference before the bitmap is recycled, so the view's next draw
            // finds no picture.
            picture.setPicture(null, level);
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
        pictures = null;
        gameActivity = null;
    }
}
