/*
 * Runs one spot-the-difference level: onCreate picks the level from the launching intent, the
 * saved instance state or stored progress, then hands the two image views, counters, buttons and
 * loading widgets to a GameEngine that holds the game logic. Button clicks and raw touch events
 * are filtered here and passed on to the engine. Touches are sorted into taps, one-finger pans and
 * two-finger gestures, and the running pan offset in panX/panY goes to the engine after every
 * event. Lifecycle callbacks pause, resume and save the engine, and ending a level sets a result
 * intent and may show an interstitial ad whose close callback finishes the activity.
 */
package com.galnero.differences.puzzle.fives.games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.change.ChangeUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import support.widget.toast.safe.SafeToast;

public class GameActivity extends BaseActivity {

    // Used for density independent tap detection
    private static int tapTolerance = 60;
    /**
     * Records which drawable the zoom button now shows, so updateZoomButton calls
     * setBackgroundResource only when the zoom crosses 1.0.
     */
    boolean zoomPlusShown = true;
    /**
     * Where the first finger landed at ACTION_DOWN, used to measure how far a touch has drifted
     * before it stops counting as a tap.
     */
    int touchDownX = 0;
    int touchDownY = 0;
    /**
     * Position of the active pointer on the previous event; each pan step adds the difference from
     * here to panX/panY.
     */
    float lastX = 0;
    float lastY = 0;
    int dragX = 0;
    int dragY = 0;
    /**
     * Running pan offset handed to game.applyPan after every touch event; resetPan sets it back to
     * zero.
     */
    public float panX = 0;
    public float panY = 0;
    // Pointer management
    private int activePointerId;
    /**
     * 0 after ACTION_UP, 1 once a one-finger pan moves, 2 when a second finger lands; applyPan is
     * skipped only when it equals 3.
     */
    private int gestureMode = 0;
    /**
     * Set at ACTION_DOWN and cleared by drift, a pointer change or a second finger; ACTION_UP
     * reports a tap only while it is still set.
     */
    private boolean touchValid = false;
    GameEngine game;
    Button hintButton;
    Button pauseButton;
    Button zoomButton;
    private TextView zoomText;
    ImageView differencesCounter;
    ImageView livesCounter;
    FrameLayout loadingView;
    ProgressBar progressBar;
    /**
     * Null means the caller named no level, and onCreate then falls back to stored progress.
     */
    Integer selectedLevel = null;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one instead of
     * letting messages queue.
     */
    Toast toast = null;
    Boolean finishing = false; // Set once the activity starts finishing; blocks further input

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Initialise variables
        DifferenceImageView imageViewLeft = findViewById(R.id.game_image_differences_first);
        DifferenceImageView imageViewRight = findViewById(R.id.game_image_differences_second);
        hintButton = findViewById(R.id.game_button_hint);
        pauseButton = findViewById(R.id.game_button_pause);
        zoomButton = findViewById(R.id.game_button_zoom);
        differencesCounter = findViewById(R.id.game_image_differences_counter);
        livesCounter = findViewById(R.id.game_image_lives_counter);
        // Must run after the buttons and counters above are looked up, because it calls
        // setOnClickListener on each of them.
        setupButtonListeners();
        loadingView =  findViewById(R.id.game_loading);
        progressBar = findViewById(R.id.game_progressBar);
        progressBar.setProgress(0);

        selectedLevel = null;
        Boolean isPaused = null;
        int levelFinishedState = 0;
        // A fresh start reads the launching intent and a recreation reads the bundle from
        // onSaveInstanceState; if a key is absent, Bundle.getInt gives 0 and getBoolean false, so
        // level 0 is chosen rather than stored progress.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                selectedLevel = null;
            } else {
                selectedLevel = extras.getInt("LEVEL_SELECTED");
                isPaused = extras.getBoolean("paused");
                levelFinishedState = extras.getInt("level_finished_state");
            }
        } else {
            selectedLevel = savedInstanceState.getInt("LEVEL_SELECTED");
            isPaused = savedInstanceState.getBoolean("paused");
            levelFinishedState = savedInstanceState.getInt("level_finished_state");
        }

        // Reached only when the intent carried no extras. Example: if the last level is 7 and it
        // is completed, getNextLevel is asked, and a negative answer (no next level) keeps level
        // 7.
        if (selectedLevel == null) {
            selectedLevel = GameDataManager.getInstance().getLastLevel(getApplicationContext());
            // If that level is completed, move on to the next one
            if (GameDataManager.getInstance().getLevelProgress(selectedLevel, getApplicationContext()).isCompleted()) {
                selectedLevel = GameDataManager.getInstance().getNextLevel(getApplicationContext());
                // No next level available, stay on the last one
                if (selectedLevel < 0) {
                    selectedLevel = GameDataManager.getInstance().getLastLevel(getApplicationContext());
                }
            }
        }
        // levelFinishedState is passed in so a recreated engine starts with the finished state
        // saved before recreation.
        game = new GameEngine(getApplicationContext(), this, this, imageViewLeft, imageViewRight, differencesCounter, livesCounter, hintButton, pauseButton, selectedLevel, levelFinishedState, loadingView, progressBar);

        zoomText = findViewById(R.id.game_zoom_text);

        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The tolerance is a sixteenth of the shorter screen side, so a 1080x1920 display
            // gives 1080 / 16 = 67 pixels; if reading the display throws, 20 dp in pixels is used.
            // The field is static, so every instance shares the last value set.
            tapTolerance = (size.x > size.y ? size.y : size.x) / 16;
        } catch (Exception e) {
            tapTolerance = DisplayUtils.dpToPx(getApplicationContext(),20);
        }

        // isPaused stays null when nothing was restored; a saved pause is restored by toggling the
        // engine once.
        if ((isPaused != null) && (isPaused == true)) {
            if (game != null) {
                game.togglePause();
            }
        }

        // The ad loads at start so it may be ready when the level ends; closing it finishes the
        // activity, whose result finishAndPlayNext or finishAndPlayAgain has already set.
        interstitialAd = InterstitialAds.loadInterstitial(getApplicationContext());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                finish();

            }

        });

    }

    /**
     * Every listener first checks isInputEnabled, so clicks during a pause, before the engine is
     * ready, or while finishing do nothing.
     */
    private void setupButtonListeners() {

        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputEnabled()) {
                    // When useHint returns false, the toast formats getHintRequirement into the
                    // string resource to say what a hint needs.
                    if (!game.useHint()) {
                        showToast(String.format(getResources().getString(R.string.game_hints_not_available), game.getHintRequirement()));
                    }
                }
            }
        });

        differencesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputEnabled()) {
                    // Shows the found and total difference counts, read from the engine's current
                    // level.
                    showToast(String.format(getResources().getString(R.string.game_diffs_toast_message), game.getLevel().getDifferencesFound(), game.getLevel().getDifferencesTotal()));
                }
            }
        });

        livesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputEnabled()) {
                    showToast(String.format(getResources().getString(R.string.game_lives_toast_message), game.getLevel().getLivesLeft(), game.getLevel().getMaxLives()));
                }
            }
        });

        // Because isInputEnabled needs the game unpaused, this button can only pause; unpausing
        // goes through onBackPressed.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputEnabled()) {
                    game.togglePause();
                }
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputEnabled()) {
                    game.toggleZoom();
                }
            }
        });

    }

    private boolean isInputEnabled() {
        return ((game != null) && (!game.isPaused()) && (game.isReady()) && (!finishing));
    }

    /**
     * Cancels the previous toast first; on API level 25 the toast is built through SafeToast and
     * its underlying Toast is shown. Any exception is logged and swallowed so a failed toast never
     * breaks play.
     */
    public void showToast(String notifyText) {
        try {
            cancelToast();
            if (Build.VERSION.SDK_INT == 25) {
                toast =
                        SafeToast.makeText(getApplicationContext(), notifyText, Toast.LENGTH_SHORT).getToast();
                toast.show();
            } else {
                toast =
                        Toast.makeText(getApplicationContext(), notifyText, Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch(Exception e) {
            Log.w("Game Activity", e.toString());
        }
    }

    /**
     * Writes the level id, found/total counts, rank and whether the level was lost; if the engine
     * has no level, the intent keeps none of these extras.
     */
    public void addResultExtras(Intent intent)
    {
        if (game.getLevel() != null) {
            intent.putExtra("game_level_id", game.getLevel().getLevelId());
            intent.putExtra("game_dif_found", game.getLevel().getDifferencesFound());
            intent.putExtra("game_dif_total", game.getLevel().getDifferencesTotal());
            intent.putExtra("game_rank", game.getLevel().getRank());
            intent.putExtra("game_lose", game.getLevelFinishedState() == GameEngine.LOST);
        }
    }

    /**
     * On the pause screen, back resumes play; otherwise it returns RESULT_OK with the level's
     * result extras and finishes.
     */
    @Override
    public void onBackPressed() {
        if ((game != null) && (game.isPaused())) {
            game.togglePause();
        } else {
            Intent intent = new Intent();
            addResultExtras(intent);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Releases the engine and detaches every listener, including the ad listener, because the
     * anonymous listeners hold a reference to this activity. clearViewTree runs inside try so a
     * failure there still reaches super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (game != null) {
            game.release();
            game = null;
        }
        zoomText = null;
        if (hintButton != null) {
            hintButton.setOnClickListener(null);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(null);
        }
        if (zoomButton != null) {
            zoomButton.setOnClickListener(null);
        }
        if (differencesCounter != null) {
            differencesCounter.setOnClickListener(null);
        }
        if (livesCounter != null) {
            livesCounter.setOnClickListener(null);
        }
        try {
            super.clearViewTree(findViewById(R.id.activity_game));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        toast = null;
        super.onDestroy();
    }

    /**
     * The engine is paused before its state is saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        game.pause();
        game.saveState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        game.resume();
        ChangeUtils.loadGKFB(this);
    }

    /**
     * Keys match the ones onCreate reads on recreation; selectedLevel is auto-unboxed, and
     * onCreate has always assigned it by this point.
     */
    @Override
     protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("LEVEL_SELECTED", selectedLevel);
        savedInstanceState.putBoolean("paused", game.isPaused());
        savedInstanceState.putInt("level_finished_state", game.getLevelFinishedState());
        game.saveState();
    }

    /**
     * Events are ignored until the engine is ready. Each event is first given to
     * game.onScreenTouched and then sorted by action here. The pan, zoom label and redraw are
     * refreshed after every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if ((game != null) && (game.isReady())) {

            game.onScreenTouched(event);

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();

                    touchDownX = (int) x;
                    touchDownY = (int) y;

                    lastX = x;
                    lastY = y;

                    activePointerId = event.getPointerId(0);
                    touchValid = true;

                    break;
                }

                // A second finger switches to two-finger mode, and the pointer-count check after
                // the switch also voids the tap.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (event.getPointerCount() == 2) {
                        gestureMode = 2;
                    }
                    break;
                }

                // Pointer ids are never negative, so after this the fall-through's id match fails
                // and a cancel only drops the active pointer.
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    // Intentional fall-through into the pointer-up handling
                }

                // Example: the second finger lifts with index 1 while it was active, so index 0
                // takes over. If index 0 lifts and two or more pointers remain, index 1 takes
                // over. Either way lastX/Y move to the new pointer so the next pan step does not
                // jump.
                case MotionEvent.ACTION_POINTER_UP: {
                    // Extract the index of the pointer that left the touch sensor
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        // We've lost the camera pan pointer, need to adjust for new "lastX/Y"
                        // Which is fine, as we just stop panning then start again
                        int newPointerIndex = -1;

                        // If pointer 0 went up, we need 1 (if exists)
                        if (pointerIndex == 0) {
                            newPointerIndex = 1;
                        }
                        // If pointer 1 went up, we need pointer 0
                        else {
                            newPointerIndex = 0;
                        }
                        // Ensure we have that pointer
                        if ((newPointerIndex == 1) && (event.getPointerCount() >= 2)) {
                            lastX = event.getX(newPointerIndex);
                            lastY = event.getY(newPointerIndex);
                            activePointerId = event.getPointerId(newPointerIndex);
                        } else {
                            lastX = event.getX(0);
                            lastY = event.getY(0);
                            activePointerId = event.getPointerId(0);
                        }
                    }
                    break;
                }

                // findPointerIndex gives -1 when the active id is gone, such as after a cancel;
                // getX(-1) then throws IllegalArgumentException, which the catch handles by using
                // the first pointer instead.
                case MotionEvent.ACTION_MOVE: {

                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    float x;
                    float y;
                    try {
                        x = event.getX(pointerIndex);
                        y = event.getY(pointerIndex);
                    } catch (IllegalArgumentException e) {
                        // Ignore this event if there are no pointers left
                        if (event.getPointerCount() < 1) {
                            break;
                        }

                        // Otherwise fall back to the first pointer's coordinates
                        x = event.getX();
                        y = event.getY();
                    }
                    // Panning starts only 100 ms after touch-down and never while a pinch scale is
                    // in progress. lastX/Y still update on every move, so the first pan step
                    // measures from the latest position and not from the touch-down point.
                    if (event.getEventTime() - event.getDownTime() > 100) {
                        if (! game.getScaleDetector().isInProgress()) {
                            float deltaX = x - lastX;
                            float deltaY = y - lastY;
                            panX = panX + deltaX;
                            panY = panY + deltaY;
                            gestureMode = 1;
                        }
                    }

                    lastX = x;
                    lastY = y;

                    // A changed pointer or a move beyond the tolerance is no longer a tap
                    if ((event.getPointerId(0) != activePointerId)
                            || (Math.abs(touchDownX - event.getX()) > tapTolerance)
                            || (Math.abs(touchDownY - event.getY()) > tapTolerance)
                            || (DisplayUtils.distance(Math.abs(touchDownX - event.getX()), Math.abs(touchDownY - event.getY())) > tapTolerance)) {
                        touchValid = false;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Only process the tap if this was the active pointer, that there's only one valid touch and also that we're on the initial pointer.
                    // If not, ignore this event
                    if ((event.getPointerId(0) == activePointerId)
                            && (touchValid)
                            && (event.getPointerCount() == 1)) {
                        // It was a valid tap
                        game.onTap(event);
                    }

                    // Resets so the next ACTION_DOWN starts a fresh gesture with no active
                    // pointer.
                    gestureMode = 0;
                    activePointerId = -1;
                    break;
                }
            }

            // Check that we're not a pinch invalidating the tap
            if (event.getPointerCount() == 2) {
                touchValid = false;
            }

            // applyPan gets the running offset and mode on every event, whatever the action was.
            if (gestureMode != 3) {
                game.applyPan(panX, panY, gestureMode, event);
            }
            updateZoomText();

            game.redraw();
        }

        return super.onTouchEvent(event);
    }

    /**
     * The engine reports "0%" when there is no zoom, and the label is then hidden. Visibility is
     * set only when it changes because this runs after every touch event. The local zoomText hides
     * the field, hence this.zoomText.
     */
    public void updateZoomText() {
        String zoomText = game.getZoomText();
        if (zoomText.equals("0%")) {
            if (this.zoomText.getVisibility() != View.GONE) {
                this.zoomText.setVisibility(View.GONE);
            }
        } else {
            if (this.zoomText.getVisibility() != View.VISIBLE) {
                this.zoomText.setVisibility(View.VISIBLE);
            }
        }
        this.zoomText.setText(zoomText);
        game.onZoomChanged();
        updateZoomButton();
    }

    /**
     * Clears the running offset so the next applyPan starts from no pan.
     */
    public void resetPan() {
        dragX = 0;
        dragY = 0;
        panX = 0;
        panY = 0;
    }

    // Change appearance between zoom in and zoom out. A scale of 1.0f is neutral zoom (no magnification)
    public void updateZoomButton() {
        // Runs after every touch event, so the zoomPlusShown guard swaps the drawable only when
        // the scale crosses 1.0.
        if (game.getZoomScale() > 1.0f) {
            if (zoomPlusShown) {
                zoomButton.setBackgroundResource(R.drawable.zoom_minus);
                zoomPlusShown = false;
            }
        } else {
            if (! zoomPlusShown) {
                zoomButton.setBackgroundResource(R.drawable.zoom_plus);
                zoomPlusShown = true;
            }
        }
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public void openTutorial() {
        Intent tutorialIntent = new Intent(this, TutorialActivity.class);
        startActivity(tutorialIntent);
    }

    /**
     * Setting finishing makes isInputEnabled block the buttons while the loading view shows. The
     * ad is shown if it is loaded and is due by the games-played count or the level asks for it;
     * otherwise the activity finishes at once, and after a shown ad onAdClosed finishes it.
     */
    public void finishAndPlayNext() {
        finishing = true;
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        Intent data = new Intent();
        addResultExtras(data);
        data.putExtra("game_play_next", true);
        setResult(Activity.RESULT_OK, data);

        if ((interstitialAd != null) && (interstitialAd.isLoaded()) && (InterstitialAds.isAdDue(GameDataManager.getInstance().getGamesPlayed()))) {
            interstitialAd.show();
        } else if ((interstitialAd != null) && (interstitialAd.isLoaded()) && (game.getLevel().shouldShowAd())) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * Same flow as finishAndPlayNext, but the result carries game_again, and only the level's
     * shouldShowAd is checked, not the games-played schedule.
     */
    public void finishAndPlayAgain() {
        finishing = true;
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        Intent data = new Intent();
        addResultExtras(data);
        data.putExtra("game_again", true);
        setResult(Activity.RESULT_OK, data);

        if ((interstitialAd != null) && (interstitialAd.isLoaded()) && (game.getLevel().shouldShowAd())) {
            interstitialAd.show();
        } else {
            finish();
        }
    }
}
