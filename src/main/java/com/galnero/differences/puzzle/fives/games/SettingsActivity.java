/*
 * Settings screen whose toggles switch music, sound and vibration and whose buttons open the
 * tutorial, reset progress or go back. Each toggle's starting state is read from SoundManager or
 * VibrationManager when the screen is created, and any change is written back with a confirming
 * toast. A confirmed reset sets resetPending, so onBackPressed returns result -100, and
 * LevelsActivity, which opens this screen with request code 100, reloads its levels.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import support.widget.toast.safe.SafeToast;

public class SettingsActivity extends BaseActivity
{

    //Set after a reset so the caller reloads its levels when going back
    private boolean resetPending = false;

    public void showToast(String message)
    {
        try
        {
            // SafeToast is used on every API level here, and any failure is only logged.
            SafeToast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            Log.w(SettingsActivity.class.getSimpleName(), ex.toString());
        }
    }

    @Override
    public void onBackAction() {
        super.onBackAction();
    }

    @Override
    public void onBackPressed()
    {
        // -100 is the code LevelsActivity checks before it reloads; without a reset, no result is
        // set here.
        if (resetPending)
        {
            this.setResult(-100, new Intent());
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Define the screen
        setContentView(R.layout.activity_settings);

        // Define the toggle button for the music
        ToggleButton music = findViewById(R.id.settings_toggleButton_music);
        // The state is set before the listener is attached, so loading the saved value does not
        // trigger a toggle action or a toast.
        music.setChecked(SoundManager.getInstance().isMusicEnabled());
        music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setMusicOn(isChecked);
                showToast(getString(isChecked ? R.string.settings_music_active : R.string.settings_music_inactive));
                onBackAction();
            }
        });

        // Define the toggle button for the sound
        ToggleButton sound = findViewById(R.id.settings_toggleButton_sound);
        sound.setChecked(SoundManager.getInstance().isSoundEnabled());
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setSoundOn(isChecked);
                showToast(getString(isChecked ? R.string.settings_sound_active : R.string.settings_sound_inactive));
                onBackAction();
            }
        });

        // Define the toggle button for the vibration
        ToggleButton vibration = findViewById(R.id.settings_toggleButton_vibration);
        vibration.setChecked(VibrationManager.getVibrationEnabled());
        vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Goes through VibrationManager so that its in-memory flag and the stored setting
                // change together.
                VibrationManager.setVibrationEnabled(isChecked,getApplicationContext());
                showToast(getString(isChecked ? R.string.settings_vibration_active : R.string.settings_vibration_inactive));
            }
        });


        // Define the Help button
        Button help = findViewById(R.id.settings_button_help);
        help.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Opened with startActivity and no level extra, so no result comes back to this
                // screen.
                Intent intent = new Intent(SettingsActivity.this, TutorialActivity.class);
                startActivity(intent);
                onBackAction();
            }
        });

        // Define the Reset progress button
        Button reset = findViewById(R.id.settings_button_reset);
        reset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selection)
                    {
                        // Only the negative button, labelled as reset, acts; the positive Cancel
                        // button just closes the dialog.
                        switch (selection)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // resetPending is set before onBackPressed so that the -100 result
                                // goes out with this close.
                                resetPending = true;
                                GameDataManager.getInstance().resetProgress(getApplicationContext());
                                onBackPressed();
                                break;
                        }
                    }
                };

                try {
                    // Create Dialog
                    AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this, R.style.DialogTheme);
                    alert.setMessage(R.string.settings_reset_message);
                    alert.setTitle(R.string.settings_reset_title);
                    alert.setPositiveButton(R.string.button_cancel, dialogListener);
                    alert.setNegativeButton(R.string.settings_button_reset, dialogListener);
                    alert.create().show();
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                // Runs as soon as the dialog is shown, not after the user picks a button.
                onBackAction();
            }
        });

        // Define the Back button
        Button back = findViewById(R.id.settings_button_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves the screen through onBackPressed, so a pending reset still sends -100.
                onBackPressed();
                onBackAction();
            }
        });
    }
}
