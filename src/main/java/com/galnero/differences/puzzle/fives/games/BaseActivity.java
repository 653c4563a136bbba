/*
 * Every screen built on this class reads the vibration and sound settings when it is created. It
 * starts the shared music on resume and pauses it on pause, and it offers helpers that switch
 * music or sound on and off and strip a view tree of its listeners and drawables.
 */
package com.galnero.differences.puzzle.fives.games;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Base of every screen: loads the vibration, music and sound settings, and plays the music while
 * the screen is shown.
 */
public class BaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VibrationManager.loadVibrationSetting(getApplicationContext());
        SoundManager.getInstance().loadSettings(getApplicationContext());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SoundManager.getInstance().startMusic(this);
    }

    @Override
    protected void onPause()
    {
        // Music is paused before the framework's own pause runs, so it stops as the screen leaves.
        SoundManager.getInstance().pauseMusic();
        super.onPause();
    }

    public void onBackAction()
    {
        SoundManager.getInstance().playClick(getApplicationContext(), null);
    }

    public void setMusicOn(boolean on)
    {
        SoundManager.getInstance().setMusicEnabled(on, this);
    }

    public void setSoundOn(boolean on)
    {
        SoundManager.getInstance().setSoundEnabled(on, this);
    }

    /** Detaches the listeners and drawables of view and every view under it. */
    public void clearViewTree(View view)
    {
        if (view == null)
        {
            return;
        }
        // Listeners and drawables are cleared depth first, starting with the root itself. The
        // child count is read again on every step, and a null view ends its branch.
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setOnTouchListener(null);
        view.setBackground(null);
        if (view instanceof ImageView)
        {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                clearViewTree(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
