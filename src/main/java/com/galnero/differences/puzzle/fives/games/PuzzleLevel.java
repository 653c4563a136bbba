/*
 * Built from one level's JSON object. The constructor parses the differences and the lives once,
 * while the picture, credit and flag getters read the JSON on every call and give an empty string
 * or false when a key is absent. Play state changes through setFound, loseLife and addHintUsed.
 * copy gives a fresh play state that shares the parsed data, and getRank is derived from the found
 * flags and the lives left.
 */
package com.galnero.differences.puzzle.fives.games;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One level's data from the level file and, while it is played, its state: the differences found,
 * the lives left and the hints used.
 */
public class PuzzleLevel implements Cloneable
{
    private final int levelId;
    private final String section;
    private final JSONObject data;
    // One row per difference: x, y and radius in picture coordinates
    private final float[][] differences;
    private final int maxLives;

    /**
     * found[i] belongs to differences[i], and both arrays have the same length.
     */
    private boolean[] found;
    private int livesLeft;
    private int hintsUsed;

    public PuzzleLevel(int levelId, String section, JSONObject data) throws JSONException
    {
        this.levelId = levelId;
        this.section = section;
        this.data = data;
        // getJSONArray and getInt throw JSONException when "differences" or "lives" is missing or
        // of the wrong type, so a malformed level fails here rather than during play.
        JSONArray list = data.getJSONArray("differences");
        differences = new float[list.length()][];
        for (int i = 0; i < differences.length; i++)
        {
            JSONArray difference = list.getJSONArray(i);
            // Only the first three numbers of each entry are read. Extra numbers are ignored, and
            // an entry with fewer than three throws.
            differences[i] = new float[] {(float) difference.getDouble(0), (float) difference.getDouble(1), (float) difference.getDouble(2)};
        }
        maxLives = data.getInt("lives");
        found = new boolean[differences.length];
        livesLeft = maxLives;
    }

    /** A copy of this level with its play state reset. */
    public PuzzleLevel copy()
    {
        try
        {
            // clone is shallow, so without a new found array the copy would share its flags with
            // this level. differences and data stay shared because nothing changes them.
            PuzzleLevel level = (PuzzleLevel) clone();
            level.found = new boolean[differences.length];
            level.livesLeft = maxLives;
            level.hintsUsed = 0;
            return level;
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so this exception is not expected here.
            throw new IllegalStateException(e);
        }
    }

    public int getLevelId()
    {
        return levelId;
    }

    public String getSection()
    {
        return section;
    }

    public String getFirstPicture()
    {
        return data.optString("first");
    }

    public String getSecondPicture()
    {
        return data.optString("second");
    }

    /** The picture's author. */
    public String getAuthor()
    {
        return data.optString("author");
    }

    public String getDescription()
    {
        return data.optString("description");
    }

    public String getBackgroundName()
    {
        return data.optString("background");
    }

    /** The link to the picture's license. */
    public String getLicenseLink()
    {
        return data.optString("license");
    }

    /** The link to the picture. */
    public String getImageLink()
    {
        return data.optString("picture");
    }

    public boolean shouldShowAd()
    {
        return data.optBoolean("ad");
    }

    public float[] getDifference(int index)
    {
        // The stored row itself is returned, not a copy.
        return differences[index];
    }

    public boolean isFound(int index)
    {
        return found[index];
    }

    /** Index of the difference not yet found that holds the point, or -1. */
    public int findDifference(float x, float y)
    {
        for (int i = 0; i < differences.length; i++)
        {
            // A point matches when DisplayUtils.distance of its offset from the centre is within
            // the radius. Found differences are skipped, so tapping the same spot again does not
            // match. Where circles overlap, the lowest index wins.
            if (!found[i] && DisplayUtils.distance(x - differences[i][0], y - differences[i][1]) <= differences[i][2])
            {
                return i;
            }
        }
        return -1;
    }

    public void setFound(int index)
    {
        // Setting an index twice changes nothing more, and an index out of range throws
        // ArrayIndexOutOfBoundsException.
        found[index] = true;
    }

    public int getDifferencesFound()
    {
        int count = 0;
        for (boolean f : found)
        {
            count += f ? 1 : 0;
        }
        return count;
    }

    public int getDifferencesTotal()
    {
        return differences.length;
    }

    public int getMaxLives()
    {
        return maxLives;
    }

    public int getLivesLeft()
    {
        return livesLeft;
    }

    public void loseLife()
    {
        // Lives stop at 0, so wrong taps after that leave it at 0.
        livesLeft = Math.max(0, livesLeft - 1);
    }

    public int getHintsUsed()
    {
        return hintsUsed;
    }

    public void addHintUsed()
    {
        hintsUsed++;
    }

    /** The lives left once every difference is found, else 0. */
    public int getRank()
    {
        // For example, 5 of 5 differences found with 3 lives left gives 3, and 4 of 5 found gives
        // 0 however many lives remain.
        return getDifferencesFound() == getDifferencesTotal() ? livesLeft : 0;
    }
}
