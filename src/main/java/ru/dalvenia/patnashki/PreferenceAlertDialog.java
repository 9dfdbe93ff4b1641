/*
 * Lets the user preview and save music and sound volumes and the fast animation option, and sign
 * in to or out of Games. Sliders change the shared players at once; accept saves to preferences
 * and records the new volumes, while onStop puts the players back to the recorded values, so
 * closing without accept reverts the preview. The dialog listens for the client connecting to
 * update its sign-in button icon.
 */
package ru.dalvenia.patnashki;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class PreferenceAlertDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks {

    float volumeMusic;
    float volumeSound;
    /**
     * Volumes at opening or at the last accept; onStop restores the players to these, undoing
     * slider moves that were not accepted.
     */
    float startVolumeMusic;
    float startVolumeSound;
    boolean fastSpeed;
    MediaPlayer mediaPlayer;
    MediaPlayer soundButton;
    SingletonSharedPreferences singletonSharedPreferences;
    GoogleApiHelper mGoogleApiHelper;
    Button signInButton;

    protected PreferenceAlertDialog(Context context, MediaPlayer mp, MediaPlayer soundBut, GoogleApiHelper googleApiHelper) {
        super(context);
        singletonSharedPreferences = SingletonSharedPreferences.get(context);
        this.mGoogleApiHelper=googleApiHelper;
        // Registered so onConnected can switch the sign-in button icon when a connection succeeds.
        mGoogleApiHelper.getGoogleApiClient().registerConnectionCallbacks(this);
        mediaPlayer = mp;
        soundButton = soundBut;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preferencies);

        SeekBar musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);
        SeekBar soundSeekBar = (SeekBar) findViewById(R.id.soundSeekBar);

        signInButton=(Button)findViewById(R.id.signInButton);

        SingletonGoogleApi singletonGoogleApi=SingletonGoogleApi.get(getContext());
        // The starting icon follows the stored sign-in flag, not the current connection state.
        if(singletonGoogleApi.isSignInEachActivity()){
            signInButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_in,0,0,0);
        }else {
            signInButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_out,0,0,0);
        }


        CheckBox speedCheckBox = (CheckBox) findViewById(R.id.switchAnimationCheckBox);
        speedCheckBox.setOnClickListener(this);

        signInButton.setOnClickListener(this);

        volumeMusic = singletonSharedPreferences.getVolumeOfMusic();
        volumeSound = singletonSharedPreferences.getVolumeOfSound();
        fastSpeed = singletonSharedPreferences.isFastSpeed();

        startVolumeMusic = volumeMusic;
        startVolumeSound = volumeSound;

        ImageButton cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        Button acceptButton = (Button) findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(this);

        // Volumes from 0.0 to 1.0 map to seek bar steps 0 to 100, e.g. 0.75 gives 75; rounding
        // avoids float error such as 0.29 becoming 28.
        int currentVolumeOfMusic = Math.round(volumeMusic * 100);
        musicSeekBar.setProgress(currentVolumeOfMusic);
        musicSeekBar.setOnSeekBarChangeListener(this);

        int currentVolumeOfSound = Math.round(volumeSound * 100);
        soundSeekBar.setProgress(currentVolumeOfSound);
        soundSeekBar.setOnSeekBarChangeListener(this);

        speedCheckBox.setChecked(fastSpeed);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.musicSeekBar:
                // Reverse mapping, e.g. progress 40 gives 0.4, applied live so the user hears the
                // change before accepting.
                volumeMusic = (float) progress / 100;
                mediaPlayer.setVolume(volumeMusic, volumeMusic);
                break;
            case R.id.soundSeekBar:
                volumeSound = (float) progress / 100;
                soundButton.setVolume(volumeSound, volumeSound);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onStop() {
        mediaPlayer.setVolume(startVolumeMusic, startVolumeMusic);
        soundButton.setVolume(startVolumeSound, startVolumeSound);
        // Each opening builds a new dialog, so the closed one lets go of the shared client.
        mGoogleApiHelper.getGoogleApiClient().unregisterConnectionCallbacks(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        soundButton.seekTo(0);
        soundButton.start();
        switch(v.getId()){
            case R.id.switchAnimationCheckBox:
                // Toggled only in this field; written to preferences only on accept.
                fastSpeed=!fastSpeed;
                break;
            case R.id.cancelButton:
                // cancel() notifies the cancel listener MenuActivity sets, which re-enables its
                // menu.
                cancel();
                break;
            case R.id.acceptButton:
                // Copying the current values into the start fields makes onStop keep them instead
                // of reverting.
                startVolumeMusic = volumeMusic;
                startVolumeSound = volumeSound;
                singletonSharedPreferences.savePreferences(volumeMusic,volumeSound,fastSpeed);
                cancel();
                break;
            case R.id.signInButton:
                // Connected means sign out: the stored flag and icon change at once, then the
                // Games sign-out and disconnect follow.
                if(mGoogleApiHelper.isConnected()){
                    mGoogleApiHelper.setSignIn(false);
                    signInButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_out,0,0,0);
                    Games.signOut(mGoogleApiHelper.getGoogleApiClient());
                    mGoogleApiHelper.disconnect();
                }else {
                    // The icon is switched only later, in onConnected, once the connection
                    // succeeds.
                    mGoogleApiHelper.setSignInClicked(true);
                    mGoogleApiHelper.setSignIn(true);
                    mGoogleApiHelper.connect();
                }
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WorkWithViewSizes.correctSizeOfWindowDialog(this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        signInButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_in,0,0,0);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
