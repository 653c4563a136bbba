/*
 * Checks that LevelSections and GameDataManager agree on level progress for the six levels, with
 * ids 0 to 5. A LevelSections built from the manager's level data writes results back through
 * updateLevel, and each test then reads the stored state again, either from the manager or from a
 * newly built LevelSections. The tests cover rank keeping, unlocking, the end of the level list
 * and reset.
 */
package com.galnero.differences.puzzle.fives.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelSectionsTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The singleton instance is the one LevelSections writes through, so what the manager reads
     * back is what updateLevel stored.
     */
    private final GameDataManager data = GameDataManager.getInstance();

    private LevelSections sections()
    {
        // Each call builds new sections from stored data, so assertions made on a fresh object
        // show what persisted rather than an in-memory copy.
        return new LevelSections(data.getLevelData(context), context);
    }

    @Test
    public void aCompletedLevelStaysCompletedKeepsItsBestRankAndOpensTheNext()
    {
        LevelSections sections = sections();
        assertTrue(data.getLevelState(1, context).isLocked());
        // Level 0 gets four results with rank arguments 1, 0, 3 and 2, the second from 2 of 5
        // differences found; the stored level must keep the best rank, 3, and must not fall back
        // to uncompleted.
        sections.updateLevel(new LevelInfo(0, true, 5, 5, 1), context);
        sections.updateLevel(new LevelInfo(0, true, 2, 5, 0), context);
        sections.updateLevel(new LevelInfo(0, true, 5, 5, 3), context);
        sections.updateLevel(new LevelInfo(0, true, 5, 5, 2), context);

        LevelInfo stored = data.getLevelProgress(0, context);
        assertTrue(stored.isCompleted());
        assertEquals(3, stored.getRank());
        assertFalse(sections.getNextLevelAfter(0).isLocked());
        assertFalse(data.getLevelState(1, context).isLocked());
        // Level 0 is completed, so the level to continue is the first open one, id 1.
        assertEquals(1, sections.getLevelToContinue().getId());
        // Built fresh: 6 levels minus 1 completed gives 5 remaining.
        assertEquals(5, sections().getRemainingCount());
    }

    @Test
    public void nextLevelsEndAfterTheLast()
    {
        // Level 5 is the last, so no section follows it and the id lookup gives -1.
        assertNull(sections().getNextLevelAfter(5));
        assertEquals(-1, data.getNextLevelId(context, 5));
        data.registerAttempt(4, context);
        // After an attempt on level 4, the next level is expected to be 5.
        assertEquals(5, data.getNextLevel(context));
        assertEquals(Integer.valueOf(8), sections().getSpecialPosition());
        // A LevelSections built with no level data has no special position.
        assertNull(new LevelSections().getSpecialPosition());
    }

    @Test
    public void resetClearsProgressAndCountersButKeepsSettings()
    {
        sections().updateLevel(new LevelInfo(0, true, 5, 5, 3), context);
        data.registerAttempt(2, context);
        data.registerWin(context);
        data.setVibrationEnabled(false, context);
        data.resetProgress(context);

        // Reset brings back all 6 levels and zeroes last level, attempts and games played, while
        // the vibration setting stays off.
        assertEquals(6, sections().getRemainingCount());
        assertEquals(0, data.getLastLevel(context));
        assertEquals(0, data.getAttempts(context));
        assertEquals(0, data.getGamesPlayed());
        assertFalse(data.isVibrationEnabled(context));
    }
}
