/*
 * Shows the animated rules screen by reusing the game layout. It hides the controls that only a
 * real game uses, then places a RulesSurface and a hidden answer image inside the sized field
 * frame. Each tap on the next button steps the rules animation. The AnimationOfRules that drives
 * the surface and the answer image is built only after the window first gains focus. The sound
 * players use the saved sound volume and are released in onDestroy, and the Google API client
 * connects in onStart and disconnects in onStop. Reaching the final animation frame unlocks an
 * achievement while the client is connected.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RulesActivity extends AppCompatActivity implements View.OnClickListener {
    private int sizeX;
    private int sizeY;

    RelativeLayout surfLayout;

    ImageView answerImageView;
    RulesSurface rulesSurf;
    ImageButton backButton;
    ImageButton nextRuleButton;
    AnimationOfRules animationOfRules;
    boolean animationHaveCreated=false;
    /**
     * Frame number returned by nextAnimation that counts as the end of the rules; reaching it is
     * what unlocks the rules achievement.
     */
    int LAST_CADRE_OF_ANIMATION=8;
    ImageButton meshButton;

    private RelativeLayout boxLayout;

    AchievementsHelper achievementsHelper;
    GoogleApiHelper mGoogleApiHelper;

    MediaPlayer buttonSound;
    MediaPlayer moveSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Keeps the display on while the rules play, and makes the hardware volume keys change the
        // music stream.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Chronometer chronometer = (Chronometer) findViewById(R.id.chronometer);

        nextRuleButton=(ImageButton) findViewById(R.id.nextRuleButton);
        meshButton=(ImageButton) findViewById(R.id.meshButton);

        // These values only feed correctSizeOfGameField below; the rules board that RulesSurface
        // draws is 4 by 4.
        sizeX=5;
        sizeY=5;

        // The cover image, pause, share and chronometer belong to a real game and are hidden,
        // while the back and next rule buttons are shown and wired to onClick.
        findViewById(R.id.cap_image_activity_game).setVisibility(View.GONE);

        ImageButton pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        pauseButton.setVisibility(View.INVISIBLE);

        ImageButton shareButton = (ImageButton) findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);

        backButton=(ImageButton) findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        chronometer.setVisibility(View.INVISIBLE);

        nextRuleButton.setVisibility(View.VISIBLE);
        nextRuleButton.setOnClickListener(this);

        boxLayout=(RelativeLayout)findViewById(R.id.box);
        surfLayout=(RelativeLayout) findViewById(R.id.SurfFrame);

        rulesSurf=new RulesSurface(this);

        // The frame must be resized first, because the lines below read the frame's new layout
        // width and height to size the answer image.
        WorkWithPictures.correctSizeOfGameField(surfLayout,boxLayout,this, sizeX, sizeY);

        answerImageView=new ImageView(this);
        // These locals shadow the sizeX and sizeY fields; they hold the frame's pixel size from
        // its layout params, not cell counts.
        int sizeX=surfLayout.getLayoutParams().width;
        int sizeY=surfLayout.getLayoutParams().height;
        WorkWithPictures.correctSizeOfAnswerImage(sizeX,sizeY,answerImageView);

        // The answer image is added after the surface, so it sits above it in the RelativeLayout;
        // it starts invisible.
        surfLayout.addView(rulesSurf);
        surfLayout.addView(answerImageView);
        answerImageView.setVisibility(View.INVISIBLE);

        SingletonSharedPreferences singletonSharedPreferences=SingletonSharedPreferences.get(this);
        float volume=singletonSharedPreferences.getVolumeOfSound();
        // Both players take the sound volume, not the music volume, from the saved preferences.
        buttonSound=MediaPlayer.create(this,R.raw.button);
        moveSound=MediaPlayer.create(this,R.raw.move);
        buttonSound.setVolume(volume,volume);
        moveSound.setVolume(volume,volume);

        // The achievements helper is given this helper's client, so unlocks go through the
        // connection that onStart and onStop manage.
        mGoogleApiHelper =new GoogleApiHelper(this);
        achievementsHelper=new AchievementsHelper(this, mGoogleApiHelper.getGoogleApiClient());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag means the animation is created only on the first focus gain and is not rebuilt
        // when focus later returns, for example after a dialog.
        if (hasFocus && !animationHaveCreated){
            animationOfRules=new AnimationOfRules(rulesSurf,answerImageView,this);
            animationHaveCreated=true;
        }
    }

    protected void buttonSoundStart(){
        // Rewinding first lets a quick second tap restart the sound from the beginning.
        buttonSound.seekTo(0);
        buttonSound.start();
    }

    protected void moveSoundStart(){
        moveSound.seekTo(0);
        moveSound.start();
    }

    /**
     * RulesSurface calls this once its surface exists and passes the picture of the solved board.
     */
    protected void setSolutionImage(Bitmap solutionPicture){
        answerImageView.setImageBitmap(solutionPicture);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players are stopped, released and set to null here, so the sound methods must not
        // run after this point.
        buttonSound.stop();
        buttonSound.release();
        buttonSound=null;
        moveSound.stop();
        moveSound.release();
        moveSound=null;
    }

    @Override
    public void onClick(View v) {
        // Every click plays the button sound, including the back button just before finish.
        buttonSoundStart();

        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;
            case R.id.nextRuleButton:
                // Taps before the window first gains focus do nothing, because animationOfRules is
                // still null.
                if (animationOfRules!=null){
                    // The button is disabled before the next step starts; this method never turns
                    // it back on.
                    nextRuleButton.setEnabled(false);
                    int numOfCadre=animationOfRules.nextAnimation();

                    // Only a step that returns exactly LAST_CADRE_OF_ANIMATION, 8, unlocks the
                    // achievement, and only if the client is connected at that moment; the unlock
                    // is not retried later.
                    if (numOfCadre==LAST_CADRE_OF_ANIMATION){
                        if (mGoogleApiHelper.isConnected()){
                            achievementsHelper.unlockRulesAchievement();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop keeps the client connected only while the
        // screen is visible.
        mGoogleApiHelper.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiHelper.disconnect();
    }

    /**
     * Builds the explicit intent that opens this screen.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context,RulesActivity.class);
    }
}
