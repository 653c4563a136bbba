/*
 * Holds the game's single shared store of level definitions and player data. Level definitions are
 * read once from levels.json, flattened from its sections into one unmodifiable list whose ids run
 * 0, 1, 2 across sections, and each play gets its own copy. Progress, counters and settings live
 * in one SharedPreferences file reached through prefs, which also refreshes the in-memory games
 * count on every call. A level's openness is not stored; it is derived from whether the level
 * before it is completed.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Level data from assets/levels.json, and the stored progress and settings in SharedPreferences.
 */
public class GameDataManager
{
    private static final String PREFERENCES = "game_data";
    /**
     * Progress keys are this prefix plus found_, total_ or rank_ and the level id, for example
     * level_found_3. resetProgress removes every key that starts with it.
     */
    private static final String LEVEL_PREFIX = "level_";
    private static final String LAST_LEVEL = "last_level";
    private static final String ATTEMPTS = "attempts";
    private static final String GAMES_PLAYED = "games_played";
    private static final String TUTORIAL_SHOWN = "tutorial_shown";
    private static final String PERIODIC_DISABLED = "periodic_dialog_disabled";
    static final String VIBRATION = "vibration";
    static final String MUSIC = "music";
    static final String SOUND = "sound";

    private static GameDataManager instance;

    private List<PuzzleLevel> levels;
    // Kept in memory as well, for getGamesPlayed, which has no Context
    private int gamesPlayed;

    public static synchronized GameDataManager getInstance()
    {
        if (instance == null)
        {
            instance = new GameDataManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Every access through here reloads gamesPlayed, so getGamesPlayed returns the stored
        // count as of the last call that had a Context.
        gamesPlayed = preferences.getInt(GAMES_PLAYED, 0);
        return preferences;
    }

    /** The levels of every section, in id order. */
    public synchronized List<PuzzleLevel> getLevelData(Context context)
    {
        if (levels == null)
        {
            // The file is parsed only on the first call, and the method is synchronized so two
            // first calls don't both parse it. A missing or malformed file surfaces as
            // IllegalStateException rather than an empty list.
            try (InputStream in = context.getAssets().open("levels.json"))
            {
                JSONArray sections = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("sections");
                List<PuzzleLevel> list = new ArrayList<>();
                for (int s = 0; s < sections.length(); s++)
                {
                    JSONObject section = sections.getJSONObject(s);
                    JSONArray sectionLevels = section.getJSONArray("levels");
                    for (int l = 0; l < sectionLevels.length(); l++)
                    {
                        // The id is the running position in the flat list, so
                        // getLevelData(...).get(id) finds the level again.
                        list.add(new PuzzleLevel(list.size(), section.getString("title"), sectionLevels.getJSONObject(l)));
                    }
                }
                levels = Collections.unmodifiableList(list);
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Level data can't be read", e);
            }
        }
        return levels;
    }

    /** A new copy of the level, ready to be played. */
    public PuzzleLevel getPuzzleLevel(int levelId, Context context)
    {
        // Each call returns copy() of the shared definition, so changes made while playing go to
        // that returned object. An id outside 0 to size - 1 throws IndexOutOfBoundsException.
        return getLevelData(context).get(levelId).copy();
    }

    private LevelInfo storedProgress(SharedPreferences p, int levelId, boolean unlocked, Context context)
    {
        // A level that was never saved reports found 0, rank 0 and the total from the level data.
        int total = p.getInt(LEVEL_PREFIX + "total_" + levelId, getLevelData(context).get(levelId).getDifferencesTotal());
        return new LevelInfo(levelId, unlocked, p.getInt(LEVEL_PREFIX + "found_" + levelId, 0), total, p.getInt(LEVEL_PREFIX + "rank_" + levelId, 0));
    }

    /** The stored progress of the level. It is open when it is the first or the one before it is completed. */
    public LevelInfo getLevelProgress(int levelId, Context context)
    {
        SharedPreferences p = prefs(context);
        // Only the previous level's completion matters here, so passing false for its unlocked
        // flag has no effect. Level 0 is always open.
        boolean unlocked = levelId == 0 || storedProgress(p, levelId - 1, false, context).isCompleted();
        return storedProgress(p, levelId, unlocked, context);
    }

    public LevelInfo getLevelState(int levelId, Context context)
    {
        return getLevelProgress(levelId, context);
    }

    public void saveLevelProgress(LevelInfo info, Context context)
    {
        // apply commits all three keys in one edit, in the background, without blocking the
        // caller.
        prefs(context).edit()
                .putInt(LEVEL_PREFIX + "found_" + info.getId(), info.getFound())
                .putInt(LEVEL_PREFIX + "total_" + info.getId(), info.getTotal())
                .putInt(LEVEL_PREFIX + "rank_" + info.getId(), info.getRank())
                .apply();
    }

    /** The id of the level after levelId, or -1. */
    public int getNextLevelId(Context context, int levelId)
    {
        // Example: with 10 levels, id 8 gives 9 and id 9 gives -1.
        return levelId + 1 < getLevelData(context).size() ? levelId + 1 : -1;
    }

    /** The id of the level after the last level played, or -1. */
    public int getNextLevel(Context context)
    {
        return getNextLevelId(context, getLastLevel(context));
    }

    public int getLastLevel(Context context)
    {
        return prefs(context).getInt(LAST_LEVEL, 0);
    }

    public int getAttempts(Context context)
    {
        return prefs(context).getInt(ATTEMPTS, 0);
    }

    /** Starting a level counts an attempt and makes it the last level played. */
    public void registerAttempt(int levelId, Context context)
    {
        SharedPreferences p = prefs(context);
        // The attempt count is read, incremented and written in one edit, which also stores this
        // level id as the last level.
        p.edit().putInt(ATTEMPTS, p.getInt(ATTEMPTS, 0) + 1).putInt(LAST_LEVEL, levelId).apply();
    }

    public int getGamesPlayed()
    {
        return gamesPlayed;
    }

    private void countGame(Context context)
    {
        SharedPreferences p = prefs(context);
        // Pre-increments the count that prefs just refreshed, then stores the new value, so memory
        // and storage agree.
        p.edit().putInt(GAMES_PLAYED, ++gamesPlayed).apply();
    }

    public void registerWin(Context context)
    {
        countGame(context);
    }

    public void registerLoss(int levelId, Context context)
    {
        countGame(context);
    }

    public boolean isTutorialShown(Context context)
    {
        return prefs(context).getBoolean(TUTORIAL_SHOWN, false);
    }

    public void setTutorialShown(boolean shown, Context context)
    {
        prefs(context).edit().putBoolean(TUTORIAL_SHOWN, shown).apply();
    }

    public boolean isPeriodicDialogDisabled(Context context)
    {
        return prefs(context).getBoolean(PERIODIC_DISABLED, false);
    }

    public void setPeriodicDialogDisabled(boolean disabled, Context context)
    {
        prefs(context).edit().putBoolean(PERIODIC_DISABLED, disabled).apply();
    }

    /** Clears the level progress, the last level and the counters. The settings stay. */
    public void resetProgress(Context context)
    {
        SharedPreferences p = prefs(context);
        // The fixed counters are removed by name and the progress keys by prefix. The settings and
        // the tutorial and dialog flags use other keys, so they stay.
        SharedPreferences.Editor editor = p.edit().remove(LAST_LEVEL).remove(ATTEMPTS).remove(GAMES_PLAYED);
        for (String key : p.getAll().keySet())
        {
            if (key.startsWith(LEVEL_PREFIX))
            {
                editor.remove(key);
            }
        }
        editor.apply();
        // Set directly because the prefs call above read the old value before the removal was
        // applied.
        gamesPlayed = 0;
    }

    /** A setting (VIBRATION, MUSIC or SOUND); each is on until switched off. */
    public boolean isSettingOn(String setting, Context context)
    {
        // Missing setting keys read as true, so a fresh install starts with vibration, music and
        // sound on.
        return prefs(context).getBoolean(setting, true);
    }

    public void setSettingOn(String setting, boolean on, Context context)
    {
        prefs(context).edit().putBoolean(setting, on).apply();
    }

    public boolean isVibrationEnabled(Context context)
    {
        return isSettingOn(VIBRATION, context);
    }

    public void setVibrationEnabled(boolean enabled, Context context)
    {
        setSettingOn(VIBRATION, enabled, context);
    }
}
