/*
 * Runs the main menu screen: it plays looping background music and a click sound at volumes read
 * from shared preferences, and sends taps on the menu items to the level type dialog, the
 * preferences dialog, the gallery dialog or the rules and achievements screens. The game is
 * launched either directly or after an interstitial ad, using the intent stored by
 * setGameActivityIntent. A single itemOfMenuSelected flag blocks a second choice; it is set when
 * an item opens and cleared on resume or when a dialog is cancelled. The Games client connects in
 * onStart and disconnects in onStop, and a rate fragment may appear half a second after resume.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MenuActivity extends FragmentActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    MediaPlayer mediaPlayer;
    MediaPlayer buttonSound;
    InterstitialAd mInterstitialAd;
    ChooseLevelTypeAlertDialog chooseLevelTypeAlertDialog;
    GalleryDialog mGalleryDialog;
    Intent gameActivityIntent;
    boolean backupAllowed = true;
    /**
     * Read once in onCreate; while true, startAdvertisementGoogleAdds skips the interstitial and
     * launches the game straight away.
     */
    boolean mFirstStart = false;
    /**
     * Guards onClick against opening a second screen or dialog; set when a menu item is handled,
     * cleared in onResume and onCancel.
     */
    boolean itemOfMenuSelected = false;
    /**
     * Milliseconds between onResume and the rate fragment; onPause removes the pending runnable,
     * so leaving within this span shows nothing.
     */
    private static final int DELAY_BEFORE_SHOW = 500;
    private GoogleApiHelper mGoogleApiHelper;
    private Handler mHandler = new Handler();
    /**
     * Kept as a field so onPause can remove exactly this callback from mHandler.
     */
    private Runnable mRunnableToShowRateDialog = new Runnable() {
        @Override
        public void run() {
            createAndShowRateFragment();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        TextView toRulesButton = (TextView) findViewById(R.id.rulesButtonTextView);
        TextView toGameButton = (TextView) findViewById(R.id.gameButtonTextView);
        TextView toGalleryButton = (TextView) findViewById(R.id.galleryButtonTextView);
        TextView toAchievements = (TextView) findViewById(R.id.achievementsButtonTextView);
        View toPreferencesButton =  findViewById(R.id.preferencesButtonTextView);

        toAchievements.setOnClickListener(this);
        toRulesButton.setOnClickListener(this);
        toGameButton.setOnClickListener(this);
        toGalleryButton.setOnClickListener(this);
        toPreferencesButton.setOnClickListener(this);

        SingletonSharedPreferences singletonSharedPreferences = SingletonSharedPreferences.get(this);
        float volumeOfMusic = singletonSharedPreferences.getVolumeOfMusic();
        float volumeOfSound = singletonSharedPreferences.getVolumeOfSound();

        mFirstStart = singletonSharedPreferences.isFirstStart();

        // Must run here, before onResume, which reads mInterstitialAd without a null check.
        createAdvertisementGoogleAdds();

        // Preference volumes are 0.0 to 1.0 and are applied equally to the left and right
        // channels.
        mediaPlayer = MediaPlayer.create(this, R.raw.music);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(volumeOfMusic, volumeOfMusic);

        buttonSound = MediaPlayer.create(this, R.raw.button);
        buttonSound.setVolume(volumeOfSound,volumeOfSound);

        // Cancelling the level type dialog calls onCancel, which re-enables menu clicks.
        chooseLevelTypeAlertDialog = new ChooseLevelTypeAlertDialog(this);
        chooseLevelTypeAlertDialog.setOnCancelListener(this);
        mGalleryDialog = new GalleryDialog(this);
        mGoogleApiHelper = new GoogleApiHelper(this);
    }

    public void setGameActivityIntent(Intent gameActivityIntent) {
        this.gameActivityIntent = gameActivityIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // A new ad is requested only when none is ready or already loading, so repeated resumes do
        // not start duplicate loads.
        if (!mInterstitialAd.isLoaded()&&!mInterstitialAd.isLoading()) {
            requestNewInterstitial();
        }
        SingletonSharedPreferences pref=SingletonSharedPreferences.get(this);
        if(Utils.isInternetAvailable(this)&&pref.isShowRating()) {
            mHandler.postDelayed(mRunnableToShowRateDialog,DELAY_BEFORE_SHOW);
        }

        // Coming back from any started activity makes the menu items clickable again.
        itemOfMenuSelected = false;
        mediaPlayer.start();
        backupAllowed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnableToShowRateDialog);
        mediaPlayer.pause();
        // Rewinding after the pause makes the music start from its beginning on the next onResume.
        mediaPlayer.seekTo(0);
    }

    @Override
    protected void onDestroy() {
        // Players are released before super.onDestroy; nulling buttonSound turns any later
        // playButtonSound call into a no-op.
        mediaPlayer.release();
        mediaPlayer = null;
        buttonSound.stop();
        buttonSound.release();
        buttonSound=null;
        if(mGalleryDialog!=null){
            mGalleryDialog.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a previous choice is still open, and the click sound plays only
        // for accepted clicks.
        if (!itemOfMenuSelected) {
            playButtonSound();
            switch (v.getId()) {
                case R.id.gameButtonTextView:
                    showTypeDialog();
                    itemOfMenuSelected = true;
                    break;
                case R.id.preferencesButtonTextView:
                    PreferenceAlertDialog preferenceAlertDialog = new PreferenceAlertDialog(this, mediaPlayer, buttonSound, mGoogleApiHelper);
                    preferenceAlertDialog.setOnCancelListener(this);
                    preferenceAlertDialog.show();
                    // Copies the shown dialog window's current attributes and changes only its
                    // size: full screen width, height following the content.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = preferenceAlertDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    itemOfMenuSelected = true;

                    break;
                case R.id.achievementsButtonTextView:
                    itemOfMenuSelected = true;
                    Intent achievementIntent = AchievementActivity.newIntent(this);
                    startActivity(achievementIntent);
                    break;
                case R.id.rulesButtonTextView:
                    Intent i = RulesActivity.newIntent(this);
                    startActivity(i);
                    itemOfMenuSelected = true;
                    break;
                // The gallery leaves itemOfMenuSelected unchanged, so other items stay clickable
                // after it opens.
                case R.id.galleryButtonTextView:
                    mGalleryDialog.show();
                    break;
            }
        }
    }

    protected void showTypeDialog() {

        Utils.showFullScreenDialog(chooseLevelTypeAlertDialog);
    }

    /**
     * Shows the loaded interstitial except on first start and leaves the launch to onAdClosed;
     * otherwise starts the game at once. Both paths start gameActivityIntent, so
     * setGameActivityIntent must have been called first.
     */
    protected void startAdvertisementGoogleAdds() {
        if (mInterstitialAd.isLoaded()&&!mFirstStart) {
            mInterstitialAd.show();
        } else {
            startActivity(gameActivityIntent);
        }
    }

    private void createAdvertisementGoogleAdds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Launching here makes the game start right after the user dismisses the ad.
                startActivity(gameActivityIntent);
            }

            //Corresponding criteria of trade motion the player flies to the add
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // The achievement is unlocked only while the Games client is connected; otherwise
                // the event is dropped.
                if (mGoogleApiHelper.isConnected()) {
                    AchievementsHelper achievementsHelper = new AchievementsHelper(getApplicationContext(), mGoogleApiHelper.getGoogleApiClient());
                        achievementsHelper.unlockTradeMotionAchievement();
                }
            }
        });
    }

    protected void playButtonSound() {
        if(buttonSound != null){
            buttonSound.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connection lives between onStart and onStop, so the client is disconnected whenever
        // the activity is not visible.
        mGoogleApiHelper.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiHelper.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to mGoogleApiHelper. Only GALLERY_REQUEST also goes to the gallery
        // dialog.
        mGoogleApiHelper.onResult(requestCode, resultCode, RESULT_OK);
        // Only the gallery's request code is forwarded to the gallery dialog, together with the
        // returned intent.
        if (requestCode == GalleryLoadManager.GALLERY_REQUEST) {
            mGalleryDialog.onResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when the level type or preference dialog is cancelled, letting the user pick a
        // menu item again.
        itemOfMenuSelected=false;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, MenuActivity.class);
    }

    /**
     * Loading is asynchronous; startAdvertisementGoogleAdds checks isLoaded before showing, so an
     * unfinished load just skips the ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Ensures the saved bundle always holds at least this one entry before the superclass adds
        // its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private void createAndShowRateFragment() {
        FragmentManager fm =
                getSupportFragmentManager();
        Fragment fragmentRate =
                fm.findFragmentById(R.id.container_fragment_rate_activity_menu);
        // The fragment is added only when the container is empty, so repeated resumes do not stack
        // copies; it goes on the back stack, so Back removes it with the hide animation.
        if (fragmentRate == null) {
            fm.beginTransaction().setCustomAnimations(R.anim.appear_menu, R.anim.hide_menu, R.anim.appear_menu, R.anim.hide_menu)
                    .add(R.id.container_fragment_rate_activity_menu, FragmentRate.newFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }
}
