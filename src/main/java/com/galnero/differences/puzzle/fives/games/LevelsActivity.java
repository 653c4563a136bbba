/*
 * Shows the level-selection grid and sends every level start through lock, tutorial,
 * periodic-dialog and interlude checks before it launches the game screen for a result. loadLevels
 * builds a LevelSections on a single-thread executor and hands it back on the UI thread. There it
 * becomes levelProgress and feeds the adapter and the grid decoration, and levelsLoaded blocks
 * clicks until then. onActivityResult takes results from the game (request 1), tutorial (10) and
 * settings (100) screens, records progress, refreshes the grid and may chain into another level.
 * recyclerHidden and setRecyclerVisible stop a second tutorial or game launch while one of them is
 * open.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.change.ChangeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import support.widget.toast.safe.SafeToast;

public class LevelsActivity extends BaseActivity
{
    RecyclerView levelsRecycler;
    AppCompatTextView remainingText;
    FrameLayout loadingLayout;
    ProgressBar progressBar;

    /**
     * Replaced by a new single-thread executor on each loadLevels call; onLevelClick calls
     * shutdownNow on it and drops the reference.
     */
    ExecutorService executor;

    private LevelsAdapter levelAdapter;
    private GridSpacingDecoration gridDecoration;
    /**
     * Current section data: an empty LevelSections from onCreate, then the loaded one assigned on
     * the UI thread, and finally released and nulled in onDestroy.
     */
    private LevelSections levelProgress;
    Toast toast = null;

    /**
     * Set only after the background load has delivered its sections; onLevelClick and
     * showLevelInfo ignore input until then.
     */
    boolean levelsLoaded = false;
    /**
     * True while a tutorial or game screen launched from here is open; startLevel skips a new
     * launch while it is set, and onActivityResult clears it through setRecyclerVisible(true).
     */
    boolean recyclerHidden = false;

    /**
     * Level id kept when startLevel hands the start to a Navigator dialog instead of launching the
     * game directly.
     */
    static int selectedLevel;


    private void setupButtons()
    {
        //Go back
        AppCompatButton buttonBack = findViewById(R.id.levels_button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Open the settings screen
        AppCompatButton buttonSettings = findViewById(R.id.levels_button_settings);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
                Intent settingsActivityIntent = new Intent(LevelsActivity.this, SettingsActivity.class);
                // Request code 100 pairs with the -100 result that SettingsActivity sets after a
                // progress reset, which makes onActivityResult call loadLevels.
                startActivityForResult(settingsActivityIntent, 100);
            }
        });

        // Show the rank screen
        AppCompatButton btnRank = findViewById(R.id.levels_button_rank);
        btnRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
                Navigator.showRank(LevelsActivity.this);
            }
        });

    }

    public void onLevelClick(View view, int position)
    {
        // A pending load is stopped and the executor dropped before the click is handled; if
        // levelsLoaded is still false, the click then does nothing more.
        if (executor != null && !executor.isTerminated())
        {
            executor.shutdownNow();
        }
        executor = null;

        if (!levelsLoaded)
        {
            return;
        }

        //Get the level at the clicked position
        LevelInfo level = levelAdapter != null ? levelAdapter.getLevelAt(position) : null;
        if (level != null)
        {
            SoundManager.getInstance().playLevelSelected(this.getApplicationContext());
            startLevel(level.getId());
        }

        //Handle the special position
        if (levelProgress.getSpecialPosition() != null && position == levelProgress.getSpecialPosition())
        {
            Navigator.openSpecialItem(this);
        }
    }

    public void setupLevels(LevelSections levelSections)
    {

        // Columns are the screen width divided by 128 dp, with a floor of 3; for example 1080 px
        // over a dpToPx result of 384 gives 2, which is raised to 3.
        int columns =  getApplicationContext().getResources().getDisplayMetrics().widthPixels
                / DisplayUtils.dpToPx(getApplicationContext(), 128);
        if (columns <= 3)
            columns = 3;

        final int SPACING_WIDTH = DisplayUtils.dpToPx(getApplicationContext(), 16);

        levelAdapter = new LevelsAdapter(this, levelSections);
        final GridLayoutManager manager = new GridLayoutManager(this, columns);
        // Positions the adapter flags get its custom span and all other positions get manager.getSpanCount().
        // Every position gets 1 while there is no adapter.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (levelAdapter != null)
                        ? (levelAdapter.hasCustomSpan(position) ? levelAdapter.getCustomSpan() : manager.getSpanCount())
                        : 1;
            }
        });

        levelsRecycler.setLayoutManager(manager);
        // The decoration gets the same column count and sections so its spacing matches the grid;
        // loadLevels later swaps the sections in both.
        gridDecoration = new GridSpacingDecoration(columns, SPACING_WIDTH, true, levelSections);

        levelsRecycler.addItemDecoration(gridDecoration);
        levelsRecycler.setAdapter(levelAdapter);
    }

    public void showToast(String message)
    {
        try
        {
            // Any earlier toast is cancelled first so rapid messages replace each other instead of
            // queuing.
            cancelToast();

            // On API level 25 the toast is built through SafeToast; on other versions the platform
            // Toast is used.
            if (Build.VERSION.SDK_INT == 25) {
                toast = SafeToast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).getToast();
            }
            else
            {
                toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            }

            //Inflate the view to attach the message
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));

            //Getting the reference to the object TextView in the inflated view
            TextView text = view.findViewById(R.id.text);
            text.setText(message);

            // The toast actually shown is a new Toast carrying the inflated custom layout, centred
            // vertically.
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        }
        catch (Exception ex)
        {
            // A failure while building or showing the toast is only logged, so the caller carries
            // on.
            Log.w(LevelsActivity.class.getSimpleName(), ex.toString());
        }
    }

    public void openLevel(int currentLevelId)
    {
        // Built synchronously if it is missing, so the next-level lookup has data even when no
        // load has finished.
        if (levelProgress == null)
        {
            levelProgress = new LevelSections(GameDataManager.getInstance().getLevelData(getApplicationContext()), getApplicationContext());
        }

        // Get the next level
        int nextLevel = -1;
        try
        {
            LevelInfo nextLevelInfo = levelProgress.getNextLevelAfter( currentLevelId);
            nextLevel = nextLevelInfo != null ? nextLevelInfo.getId() : -1;
        }
        catch (Exception ex)
        {
            // If the section lookup throws, GameDataManager's own next-level query is used; -1
            // from either source means there is no next level.
            nextLevel = GameDataManager.getInstance().getNextLevelId(getApplicationContext(), currentLevelId);
        }


        if (nextLevel > -1)
        { //Show the following level
            startLevel(nextLevel);
        }
        else
        { //No next level
            Navigator.showNoNextLevel(this);
        }
    }

    public void showLevelInfo(View view, int position)
    {
        // Touches are ignored until the background load has finished, just as in onLevelClick.
        if (!levelsLoaded)
        {
            return;
        }

        //Get the level at the clicked position
        LevelInfo level = levelAdapter.getLevelAt(position);

        //Handle the special position
        if (levelProgress.getSpecialPosition() != null && position == levelProgress.getSpecialPosition())
        {
            Navigator.openSpecialItem(this);
        }

        if (level != null)
        {
            final int levelId =  level.getId();

            String btnPlayLabel = getResources().getString(R.string.picture_info_play);
            String btnLicenseLabel = getResources().getString(R.string.picture_info_view_license);
            String btnViewImageLabel = getResources().getString(R.string.picture_info_view_picture);

            PuzzleLevel puzzleLevel = GameDataManager.getInstance().getPuzzleLevel(level.getId(),getApplicationContext());
            // The title shows the 1-based number: level id 4 is shown as 5.
            String title = String.format(getResources().getString(R.string.picture_info_level), level.getId() + 1);
            String authorName = getResources().getString(R.string.picture_info_author) + puzzleLevel.getAuthor();
            String picDescription = puzzleLevel.getDescription();
            String backgroundName = puzzleLevel.getBackgroundName();
            String licenseLink = puzzleLevel.getLicenseLink();
            String imageLink = puzzleLevel.getImageLink();
            String changes = getResources().getString(R.string.picture_info_changes_made);

            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int selection) {
                    switch (selection)
                    {
                        // Any selection other than the negative and neutral buttons, which in this
                        // dialog means the positive Play button, starts the level.
                        default:
                            startLevel(levelId);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            Navigator.openPictureLink(LevelsActivity.this, imageLink);
                            break;

                        case DialogInterface.BUTTON_NEUTRAL:

                            Navigator.openLicenseLink(LevelsActivity.this, licenseLink);
                            break;
                    }
                }
            };

            // The message is the author line, then the description and background name, then the
            // changes note, separated by blank lines.
            String completeDescription =
                    authorName + "\n\n" +
                            picDescription + "\n" +
                            backgroundName + "\n\n" +
                            changes;

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                builder.setMessage(completeDescription);
                builder.setTitle(title);
                builder.setPositiveButton(btnPlayLabel, dialogListener);
                builder.setNeutralButton(btnLicenseLabel, dialogListener);
                builder.setNegativeButton(btnViewImageLabel, dialogListener);
                builder.setCancelable(true);

                //Show the popup
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception ex)
            {
                // A failure to show the dialog is only printed; the click sound below still plays.
                ex.printStackTrace();
            }

            SoundManager.getInstance().playClick(this.getApplicationContext(), view);
        }

    }

    public void openNextLevel(int currentLevel)
    {
        //Get the level to continue with, if any
        if (levelProgress != null)
        {
            // The level that LevelSections reports to continue with comes first; only when there
            // is none, or levelProgress is null, does openLevel look for the level after
            // currentLevel.
            LevelInfo nextLevel = levelProgress.getLevelToContinue();
            if (nextLevel != null)
            {
                startLevel(nextLevel.getId());
                return;
            }
        }
        //Fall back to the level after the current one
        openLevel(currentLevel);
    }

    public void setRecyclerVisible(boolean visible)
    {
        if (levelsRecycler == null)
        {
            findViewById(R.id.levels_recycle_view);
        }

        // Visibility and recyclerHidden always change together; INVISIBLE keeps the grid's layout
        // space while another screen is open.
        if (visible)
        {
            levelsRecycler.setVisibility(View.VISIBLE);
            recyclerHidden = false;
        }
        else
        {
            levelsRecycler.setVisibility(View.INVISIBLE);
            recyclerHidden = true;
        }
    }

    public void startLevel(int levelId)
    {
        // Locked levels never launch: the id is stored and the locked-level dialog is shown
        // instead.
        if( GameDataManager.getInstance().getLevelState(levelId,getApplicationContext()).isLocked() )
        {
            selectedLevel = levelId;
            Navigator.showLockedLevel(this, selectedLevel);
            return;
        }
        int attempts = GameDataManager.getInstance().getAttempts(getApplicationContext());


        // The tutorial comes first until it has been shown; it carries the level id and is opened
        // with request 10, so onActivityResult can start that level when the tutorial returns.
        if(!GameDataManager.getInstance().isTutorialShown(getApplicationContext()))
        {
            if( !recyclerHidden )
            {
                Intent intent = new Intent(this, TutorialActivity.class);
                intent.putExtra("LEVEL_SELECTED", levelId);
                recyclerHidden = true;
                setRecyclerVisible(false);
                startActivityForResult(intent, 10);
            }
        }
        else if(attempts != 0 && (attempts % 15) == 0 && !GameDataManager.getInstance().isPeriodicDialogDisabled(getApplication()))
        {
            selectedLevel = levelId;
            Navigator.showPeriodicDialog(this, selectedLevel);
        }
        else if(!Navigator.shouldShowInterlude(this, attempts))
        {
            // The toast shows the 1-based level number, so id 0 is announced as 1.
            showToast(getResources().getString(R.string.levels_toast_level)+ " " + (levelId+1) );

            if(!recyclerHidden)
            {
                Intent intent = new Intent(this, GameActivity.class);
                intent.putExtra("LEVEL_SELECTED", levelId);
                setRecyclerVisible(false);
                startActivityForResult(intent, 1);
            }
        }
        else
        {
            selectedLevel = levelId;
            Navigator.showInterlude(this, selectedLevel);
        }


    }

    /**
     * Showing resets the progress to 0 and hiding sets it to 100; visibility is written only when
     * it differs from the current value.
     */
    public void setLoadingVisible(boolean isVisible)
    {
        if (isVisible)
        {
            if (progressBar != null)
            {
                 if (progressBar.getVisibility() != View.VISIBLE)
                 {
                     progressBar.setVisibility(View.VISIBLE);
                 }
                 progressBar.setProgress(0);
            }
            if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE)
            {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (progressBar != null)
            {
                if (progressBar.getVisibility() != View.INVISIBLE)
                {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                progressBar.setProgress(100);
            }
            if (loadingLayout != null && loadingLayout.getVisibility() != View.INVISIBLE)
            {
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackAction() {
        super.onBackAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Show again the levels selector
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen that returns here first gets the grid back and the loading overlay hidden,
        // whatever its request or result code.
        setRecyclerVisible(true);
        setLoadingVisible(false);

        // Request 1 is the game screen; its extras give the level id, differences found and total
        // (default 5), rank, and whether the player lost, wants the next level or wants a replay.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            //Get the level values
            int levelId = data.getIntExtra("game_level_id", 0);
            int p_found = 0;

            boolean lose = data.getBooleanExtra("game_lose", false);
            if(lose)
            {
                p_found = data.getIntExtra("game_dif_found", 0);
                // A loss is registered for the level as well; the found count is still read so
                // partial progress is stored below.
                GameDataManager.getInstance().registerLoss( levelId, getApplicationContext());
            }
            else
            {
                p_found = data.getIntExtra("game_dif_found", 0);
            }

            int p_total = data.getIntExtra("game_dif_total", 5);
            int latestRank = data.getIntExtra("game_rank", 0);

            if (levelProgress == null)
            {
                loadLevels();
            }

            // The level is stored with its found and total counts and its rank, then the adapter
            // redraws every cell.
            levelProgress.updateLevel(new LevelInfo(levelId, true, p_found, p_total, latestRank), getApplicationContext());

            //Reload the values
            levelAdapter.notifyDataSetChanged();

            //Set the text with the remaining levels
            if (p_found == p_total)
            {
                // Reached only when all differences were found (for example 5 of 5, but not 3 of
                // 5); the remaining count is rewritten and a win is registered, and a failure is
                // only logged.
                try
                {
                    AppCompatTextView wonLevels = findViewById(R.id.levels_text_remaining);
                    wonLevels.setText(String.format("%s %s", Integer.toString(levelProgress.getRemainingCount()), getResources().getString(R.string.levels_title_remaining)));
                    GameDataManager.getInstance().registerWin(getApplicationContext());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Log.e("LevelsActivity", "onActivityResult: Wrong writing of level won", new NullPointerException());
                }
            }

            boolean playNext = data.getBooleanExtra("game_play_next", false);
            boolean playAgain = data.getBooleanExtra("game_again", false);

            // Both flags are checked independently: playNext opens the level after levelId and
            // playAgain restarts levelId, each through startLevel's checks.
            if (playNext)
            {
                openLevel(levelId);
            }
            if (playAgain)
            {
                startLevel(levelId);
            }
        }

        // Request 10 is the tutorial, which returns the level id it was opened with.
        if(requestCode == 10)
        {
            int selectedLevel = data.getIntExtra("LEVEL_SELECTED",-1);
            // A positive id starts that level; a missing extra (-1) or id 0 takes the else branch,
            // which continues from the last saved level through openNextLevel.
            if( selectedLevel > 0 )
            {
                startLevel(selectedLevel);
            }
            else
            {
                int lastLevel = GameDataManager.getInstance().getLastLevel(getApplicationContext());
                openNextLevel(lastLevel);
            }
        }
        // Settings returns -100 only after a progress reset, so all levels are reloaded from
        // storage.
        if (requestCode == 100 && resultCode == -100)
        {
            //Force refresh of values
            loadLevels();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Get the elements
        setContentView(R.layout.activity_levels);
        setupButtons();
        levelsRecycler = findViewById(R.id.levels_recycle_view);
        remainingText = findViewById(R.id.levels_text_remaining);
        loadingLayout = findViewById(R.id.levels_loading);
        progressBar = findViewById(R.id.levels_progressBar);


        // An empty LevelSections lets the grid and the remaining-count text be built at once;
        // loadLevels then fills in the real data asynchronously.
        levelProgress = new LevelSections();
        setupLevels(levelProgress);
        updateRemainingText();


        loadLevels();

        //Initialize Umeng analytics
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        // Both ChangeUtils start-up calls take this activity and run after the level load has been
        // queued.
        ChangeUtils.initFBAudience(this);
        ChangeUtils.loadStartFB(this);

    }

    @Override
    protected void onDestroy()
    {
        // Sections and adapter are released and nulled before the superclass teardown.
        if(levelProgress != null) {
            levelProgress.release();
            levelProgress = null;
        }
        if(levelAdapter != null) {
            levelAdapter.release();
            levelAdapter = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Track for Analytics
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //Track for Analytics
        MobclickAgent.onResume(this);
    }


    public void loadLevels()
    {
        setLoadingVisible(true);

        // Each call overwrites the executor field with a fresh single-thread executor.
        executor = Executors.newSingleThreadExecutor();
        Runnable lvlTask = new Runnable() {
            @Override
            public void run()
            {
                // Level data and sections are built on the worker thread; only the view updates
                // below are posted to the UI thread.
                final LevelSections levelSections = new LevelSections(GameDataManager.getInstance().getLevelData(getApplicationContext()),getApplicationContext());
                //Update in UI Thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // When the grid already exists, its decoration and adapter take the new
                        // sections; setupLevels runs again only when either of them is missing.
                        if (gridDecoration != null && levelAdapter != null)
                        {
                            gridDecoration.setSections(levelSections);
                            levelAdapter.setSections(levelSections);
                        }
                        else
                        {
                            setupLevels(levelSections);
                        }

                        levelProgress = levelSections;
                        updateRemainingText();
                        setLoadingVisible(false);
                        // Set last, after the grid and the remaining count show the new data, so
                        // clicks are never handled against the old sections.
                        levelsLoaded = true;
                    }
                });
            }
        };

        executor.execute(lvlTask);
        // The queued load still runs; the worker thread then ends.
        executor.shutdown();
    }

    public void updateRemainingText()
    {
        // Reads levelProgress, so it needs a non-null value; the text is the remaining count
        // followed by the label, such as "12" plus the levels-remaining string.
        remainingText.setText(String.format("%s %s", Integer.toString(levelProgress.getRemainingCount()),
                                            getApplicationContext().getResources().getString(R.string.levels_title_remaining)));
    }

    public void cancelToast()
    {
        // Safe to call with no toast shown yet; only the last toast created is cancelled.
        if (toast != null)
        {
            toast.cancel();
        }
    }
}
