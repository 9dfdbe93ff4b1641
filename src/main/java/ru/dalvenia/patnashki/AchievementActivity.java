/*
 * Shows the games-services screen, where one click handler serves a sign-in toggle, an
 * achievements entry, a leaderboard entry and a back button. A GoogleApiHelper built in onCreate
 * owns the client. onStart connects it and onStop disconnects it, so the session lasts only while
 * the screen is visible. Clicks that need the service check the connection; if it is still
 * connecting they wait 500 ms once, and otherwise they show a centred toast. The sign-in image
 * comes from a shared flag at creation, turns to signed-out on sign-out and turns to signed-in
 * only when the client reports a connection.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

public class AchievementActivity extends AppCompatActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks {

    GoogleApiHelper mGoogleApiHelper;
    ImageButton signInButton;

    protected static final int REQUEST_ACHIEVEMENTS = 0;
    protected static final int REQUEST_LEADERBOARD = 0;
    MediaPlayer buttonSound;

    /**
     * Built once in onCreate and reused by every click that finds no connection.
     */
    Toast needConnectToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achivements);

        // Lets the hardware volume keys adjust the music stream while this screen is in front,
        // which is the stream the click sound plays on by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        signInButton = (ImageButton) findViewById(R.id.signInImageButton);
        LinearLayout achievementsLayout = (LinearLayout) findViewById(R.id.achievementLayout);
        LinearLayout leaderboardLayout = (LinearLayout) findViewById(R.id.leaderboardLayout);
        signInButton.setOnClickListener(this);
        achievementsLayout.setOnClickListener(this);
        leaderboardLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mGoogleApiHelper = new GoogleApiHelper(this);
        // With this activity registered, onConnected below updates the sign-in image whenever a
        // connect call succeeds.
        mGoogleApiHelper.getGoogleApiClient().registerConnectionCallbacks(this);
        SingletonGoogleApi singletonGoogleApi = SingletonGoogleApi.get(this);
        // The starting image comes from the shared flag rather than the live connection, because
        // the client has not connected yet at this point.
        if (singletonGoogleApi.isSignInEachActivity()) {
            signInButton.setBackgroundResource(R.drawable.sign_in);
        } else {
            signInButton.setBackgroundResource(R.drawable.sign_out);
        }

        needConnectToast = Toast.makeText(this, getString(R.string.need_sign_in), Toast.LENGTH_LONG);
        needConnectToast.setGravity(Gravity.CENTER, 0, 0);
        SingletonSharedPreferences singletonSharedPreferences = SingletonSharedPreferences.get(this);
        float volumeOfSound = singletonSharedPreferences.getVolumeOfSound();
        buttonSound = MediaPlayer.create(this, R.raw.button);
        // Both channels get the same volume, which is the user's saved level, read once at
        // creation.
        buttonSound.setVolume(volumeOfSound,volumeOfSound);
    }

    @Override
    public void onClick(View v) {
        // Rewinding first lets each click replay the sound from the start, even if the previous
        // play has not ended.
        buttonSound.seekTo(0);
        buttonSound.start();
        switch (v.getId()) {
            case R.id.signInImageButton:
                // When signed in, this clears the flag and image, signs out while the client is
                // still connected, then drops the connection. Otherwise it marks the click as
                // user-started and connects. The image changes only in onConnected, so a failed
                // attempt leaves it showing signed-out.
                if (mGoogleApiHelper.isConnected()) {
                    mGoogleApiHelper.setSignIn(false);
                    signInButton.setBackgroundResource(R.drawable.sign_out);
                    Games.signOut(mGoogleApiHelper.getGoogleApiClient());
                    mGoogleApiHelper.disconnect();
                } else {
                    mGoogleApiHelper.setSignInClicked(true);
                    mGoogleApiHelper.setSignIn(true);
                    mGoogleApiHelper.connect();
                }
                break;
            case  R.id.achievementLayout:
                if (mGoogleApiHelper.isConnected()) {
                    startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiHelper.getGoogleApiClient()),REQUEST_ACHIEVEMENTS);
                } else {
                    // A connect started in onStart may still be in flight when the user taps. One
                    // retry after 500 ms covers a quick connection, and anything slower gets the
                    // toast.
                    if (mGoogleApiHelper.getGoogleApiClient().isConnecting()) {
                        // The Handler is created on the UI thread, so the delayed check and
                        // startActivityForResult also run there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mGoogleApiHelper.isConnected()) {
                                    startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiHelper.getGoogleApiClient()),
                                            REQUEST_ACHIEVEMENTS);
                                } else {
                                    needConnectToast.show();
                                }
                            }
                        }, 500);
                    } else {
                        needConnectToast.show();
                    }
                }
                break;
            case R.id.leaderboardLayout:
                if (mGoogleApiHelper.isConnected()) {
                    // Opens the all-time public variant of the single leaderboard this screen
                    // uses.
                    Intent intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiHelper.getGoogleApiClient(),
                            getString(R.string.leaderboard_balls), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                            LeaderboardVariant.COLLECTION_PUBLIC);
                    startActivityForResult(intent,REQUEST_LEADERBOARD);
                } else {
                    if (mGoogleApiHelper.getGoogleApiClient().isConnecting()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mGoogleApiHelper.isConnected()) {
                                    Intent intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiHelper.getGoogleApiClient(),
                                            getString(R.string.leaderboard_balls), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                            LeaderboardVariant.COLLECTION_PUBLIC);
                                    startActivityForResult(intent,REQUEST_LEADERBOARD);
                                } else {
                                    needConnectToast.show();
                                }
                            }
                        }, 500);
                    } else {
                        needConnectToast.show();
                    }
                }
                break;
            case R.id.backButton:
                finish();
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reached after any successful connect, including the automatic one in onStart, so the
        // image follows a real connection.
        signInButton.setBackgroundResource(R.drawable.sign_in);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the connection is reopened each time the screen
        // becomes visible.
        mGoogleApiHelper.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiHelper.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the helper whatever its request code, together with the
        // RESULT_OK constant as the third argument.
        mGoogleApiHelper.onResult(requestCode, resultCode, RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        // Release frees the player's resources, and clearing the field drops the last reference
        // before the activity goes away.
        buttonSound.stop();
        buttonSound.release();
        buttonSound = null;
        super.onDestroy();
    }

    /**
     * Callers start this screen with the returned intent.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, AchievementActivity.class);
    }
}
