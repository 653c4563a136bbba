/*
 * A process-wide singleton holding two setting flags and one looping music player. loadSettings
 * copies the flags from GameDataManager, and the setters update both the field and the stored
 * setting. Each short sound gets a new MediaPlayer that frees itself when finished. The music
 * player is created once and then paused and restarted.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

/**
 * Plays the game's sounds and its music from res/raw, each only while its setting is on. A sound
 * that cannot load is skipped.
 */
public class SoundManager
{
    private static SoundManager instance;

    /**
     * Both are on until loadSettings reads the stored values.
     */
    private boolean musicEnabled = true;
    private boolean soundEnabled = true;
    private MediaPlayer music;

    /**
     * Synchronized so that two threads calling at the same time for the first time still create
     * only one instance.
     */
    public static synchronized SoundManager getInstance()
    {
        if (instance == null)
        {
            instance = new SoundManager();
        }
        return instance;
    }

    public void loadSettings(Context context)
    {
        musicEnabled = GameDataManager.getInstance().isSettingOn(GameDataManager.MUSIC, context);
        soundEnabled = GameDataManager.getInstance().isSettingOn(GameDataManager.SOUND, context);
    }

    public boolean isMusicEnabled()
    {
        return musicEnabled;
    }

    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    public void setMusicEnabled(boolean enabled, Context context)
    {
        // The field is set before startMusic runs, because startMusic checks it.
        musicEnabled = enabled;
        GameDataManager.getInstance().setSettingOn(GameDataManager.MUSIC, enabled, context);
        if (enabled)
        {
            startMusic(context);
        }
        else
        {
            pauseMusic();
        }
    }

    public void setSoundEnabled(boolean enabled, Context context)
    {
        soundEnabled = enabled;
        GameDataManager.getInstance().setSettingOn(GameDataManager.SOUND, enabled, context);
    }

    /** Plays a short sound when sounds are on; a sound that cannot load is skipped. */
    public void play(Context context, int soundId)
    {
        // The application context keeps the player from holding on to an activity.
        // MediaPlayer.create returns null when the resource cannot be prepared, and that case
        // plays nothing.
        MediaPlayer player = soundEnabled ? MediaPlayer.create(context.getApplicationContext(), soundId) : null;
        if (player != null)
        {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Each player frees itself when it finishes, so overlapping sounds each have
                    // their own player and none are left behind.
                    mediaPlayer.release();
                }
            });
            player.start();
        }
    }

    public void playLevelSelected(Context context)
    {
        play(context, R.raw.level_selected);
    }

    public void playClick(Context context, View view)
    {
        play(context, R.raw.click);
    }

    public boolean isMusicPlaying()
    {
        return music != null && music.isPlaying();
    }

    /** Plays the music in a loop when music is on. */
    public void startMusic(Context context)
    {
        // Only the first call with music on creates the player, and later calls reuse it.
        if (musicEnabled && music == null)
        {
            music = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
            if (music != null)
            {
                music.setLooping(true);
            }
        }
        // The isPlaying check makes repeated calls harmless, and paused music resumes from where
        // it stopped.
        if (musicEnabled && music != null && !music.isPlaying())
        {
            music.start();
        }
    }

    public void pauseMusic()
    {
        if (isMusicPlaying())
        {
            // Paused, not released, so the next startMusic continues with the same player.
            music.pause();
        }
    }
}
