/*
 * Flattens the level list into the rows the levels grid shows: a title row before each run of
 * levels from the same section, and SPECIAL last. It answers position and progress questions by
 * scanning that list. Level rows are LevelInfo snapshots read from GameDataManager when the list
 * is built, and updateLevel replaces them and writes progress back. Lookups search linearly, so
 * their results follow list order, which is level id order.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The levels grid's model: for each section a header (its title) followed by its levels, then one
 * special cell after the last level.
 */
public class LevelSections
{
    static final Object SPECIAL = new Object();

    // Each item is a section title (String), a level (LevelInfo) or SPECIAL
    private final List<Object> items = new ArrayList<>();

    public LevelSections()
    {
    }

    public LevelSections(List<PuzzleLevel> levelData, Context context)
    {
        String section = null;
        for (PuzzleLevel level : levelData)
        {
            // A header is added whenever the title differs from the previous level's, so a title
            // that returns after another section gets a second header.
            if (!level.getSection().equals(section))
            {
                section = level.getSection();
                items.add(section);
            }
            items.add(GameDataManager.getInstance().getLevelProgress(level.getLevelId(), context));
        }
        items.add(SPECIAL);
    }

    public int size()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    /** The level at position, or null for a header or the special cell. */
    public LevelInfo getLevelAt(int position)
    {
        // Positions out of range give null rather than throwing.
        return position >= 0 && position < items.size() && items.get(position) instanceof LevelInfo ? (LevelInfo) items.get(position) : null;
    }

    public Integer getSpecialPosition()
    {
        int position = items.indexOf(SPECIAL);
        return position < 0 ? null : position;
    }

    private int positionOf(int levelId)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (getLevelAt(i) != null && getLevelAt(i).getId() == levelId)
            {
                return i;
            }
        }
        return -1;
    }

    /** The level after levelId, or null when it is the last. */
    public LevelInfo getNextLevelAfter(int levelId)
    {
        // When the id isn't found, positionOf gives -1, so the loop starts at 0 and the i > 0 test
        // stops it at once, returning null.
        for (int i = positionOf(levelId) + 1; i > 0 && i < items.size(); i++)
        {
            if (getLevelAt(i) != null)
            {
                return getLevelAt(i);
            }
        }
        return null;
    }

    /** The first level not completed, or null when all are. */
    public LevelInfo getLevelToContinue()
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (getLevelAt(i) != null && !getLevelAt(i).isCompleted())
            {
                return getLevelAt(i);
            }
        }
        return null;
    }

    /**
     * Stores a level's result. A completed level stays completed and its rank keeps its best; the
     * level after a completed one opens.
     */
    public void updateLevel(LevelInfo info, Context context)
    {
        int position = positionOf(info.getId());
        if (position < 0)
        {
            return;
        }
        LevelInfo old = getLevelAt(position);
        // A completed old entry wins over the new result, so replaying a finished level can't
        // lower found. The rank keeps the larger of old and new (2 then 1 stays 2), and openness
        // comes from the old entry.
        LevelInfo best = old.isCompleted() ? old : info;
        LevelInfo updated = new LevelInfo(info.getId(), !old.isLocked(), best.getFound(), best.getTotal(), Math.max(old.getRank(), info.getRank()));
        items.set(position, updated);
        GameDataManager.getInstance().saveLevelProgress(updated, context);

        LevelInfo next = getNextLevelAfter(info.getId());
        if (updated.isCompleted() && next != null)
        {
            // Only the in-memory entry of the next level is opened. Stored progress has no open
            // flag, because GameDataManager derives openness from the previous level's completion.
            items.set(positionOf(next.getId()), new LevelInfo(next.getId(), true, next.getFound(), next.getTotal(), next.getRank()));
        }
    }

    /** The number of levels not completed. */
    public int getRemainingCount()
    {
        int count = 0;
        for (int i = 0; i < items.size(); i++)
        {
            count += getLevelAt(i) != null && !getLevelAt(i).isCompleted() ? 1 : 0;
        }
        return count;
    }

    public void release()
    {
        // After clearing, getSpecialPosition returns null and every lookup finds nothing.
        items.clear();
    }
}
