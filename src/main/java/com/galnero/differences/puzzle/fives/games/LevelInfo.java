/*
 * An immutable snapshot of one level's progress; any change is made by building a new instance.
 */
package com.galnero.differences.puzzle.fives.games;

/**
 * Progress of one level as the levels screen shows it: differences found of the total, best rank,
 * and whether the level is open to play.
 */
public class LevelInfo
{
    private final int id;
    /**
     * Openness is fixed at construction, and LevelSections replaces the instance to open a level.
     */
    private final boolean unlocked;
    private final int found;
    private final int total;
    private final int rank;

    public LevelInfo(int id, boolean unlocked, int found, int total, int rank)
    {
        this.id = id;
        this.unlocked = unlocked;
        this.found = found;
        this.total = total;
        this.rank = rank;
    }

    public int getId()
    {
        return id;
    }

    public int getFound()
    {
        return found;
    }

    public int getTotal()
    {
        return total;
    }

    public int getRank()
    {
        return rank;
    }

    /** A level is completed once every difference was found. */
    public boolean isCompleted()
    {
        // A level with total 0 never counts as completed, while found above total still does, for
        // example 6 of 5.
        return total > 0 && found >= total;
    }

    public boolean isLocked()
    {
        return !unlocked;
    }
}
