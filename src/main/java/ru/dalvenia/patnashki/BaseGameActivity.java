/*
 * Runs one round of a tile-sliding puzzle screen and leaves the rules of each level to subclasses,
 * which supply the starting field, the chip pictures, the phrase sound, the tip check and the win
 * dialog. onCreate sizes the board from the subclass field, sets up sounds, the ad and the menu,
 * and then loads pictures on a worker thread. The worker posts back to the main thread to build
 * the GameSurface, and until then gameSurf stays null. When finishGame is called, the clock stops
 * and the field locks. The win dialog then appears either at once or after an answer fade and a
 * stamp animation, and it computes a score that the subclass saves. Closing the interstitial ad,
 * or finding none loaded, finishes this activity and starts gameActivityIntent.
 */
package ru.dalvenia.patnashki;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public abstract class BaseGameActivity extends Activity implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {
    /**
     * Milliseconds to wait after the stamp animation ends before the win dialog is opened.
     */
    private static final int DELAY_BEFORE_FINISH = 1000;
    /**
     * Divisor that turns the millisecond clock values into whole seconds for the dialog and the
     * score.
     */
    protected static final int DENOMINATOR_FOR_MILLISECONDS = 1000;
    protected static final String KEY_ID_OF_LEVEL = "idOfLevel";
    protected static final String KEY_ID_TYPE_OF_LEVEL = "idTypeOfLevel";
    /**
     * The extra under this key must hold the exact name of a TypeOfGame constant, because onCreate
     * passes it to valueOf, which throws on any other string.
     */
    protected static final String KEY_TYPE_OF_GAME = "typeOfGame";
    protected static final String KEY_NUM_STARS = "numStars";

    /**
     * Column count, taken from the first index of fieldForGame; sizeY is the length of its second
     * index.
     */
    protected int sizeX;
    protected int sizeY;
    TypeOfGame mTypeOfGame = TypeOfGame.TYPE_CLASSIC;
    private Handler mHandler = new Handler();
    /**
     * Indexed [column][row], and each cell holds a chip number; the classic layout marks the empty
     * cell with 0.
     */
    int[][] fieldForGame;
    int mPixelWidthField;
    int mPixelHeightField;
    /**
     * Move count handed over by finishGame and used in the dialog and the score.
     */
    int numSteps;
    /**
     * Started again after the ad closes, or straight away when no ad is loaded.
     */
    Intent gameActivityIntent;
    Bitmap mSolutionPicture;
    GoogleApiHelper mGoogleApiHelper;
    WinDialogBase winDialog;
    InterstitialAd mInterstitialAd;
    GameField mGameField;
    GameSurface gameSurf;
    AnimationOfTip animationOfTip;

    MediaPlayer musicPlayer;
    MediaPlayer buttonSound;
    MediaPlayer moveSound;
    MediaPlayer phrasePlayer;
    MediaPlayer printSound;

    ImageView shtamp;
    RelativeLayout layoutForStopAnimation;
    ImageButton meshButton;
    ImageButton watchButton;
    ImageButton pauseButton;
    ImageButton mShareButton;
    RelativeLayout surfLayout;
    RelativeLayout boxLayout;
    Chronometer chronometer;
    /**
     * Chip bitmaps keyed by the chip number stored in a field cell; preparePictures fills them on
     * the worker thread.
     */
    SparseArray<Bitmap> mFishImages;
    /**
     * Pixel size of one cell: the field width divided by the column count.
     */
    int stepGrid;

    MenuInGameFragment menuFragment;
    /**
     * Negative elapsed milliseconds (clock base minus now), which onResume and
     * prepareAndShowWinDialog turn back into time.
     */
    long timeWhenStopped = 0;
    int mTimeRecord = 0;

    ImageView answerImageView;
    /**
     * Pixel offset of each column (GridX) and each row (GridY), used to place chips when a
     * solution bitmap is drawn.
     */
    int[] GridX;
    int[] GridY;
    /**
     * When this equals NAME_OF_NUM_CHIPS, the win skips the answer and stamp animations, and the
     * score is not divided by the cartoon coefficient.
     */
    String nameOfChips;
    ImageView mCapImageView;
    GameImagies mGameImagies;

    /**
     * Shared by the watch-button peek and the final reveal; finishGame sets its duration and
     * attaches this activity as listener, so after a win its end starts the stamp.
     */
    Animation animationAlpha = null;
    Animation pechatAnim;
    /**
     * While true, touches on the overlay step through the tip animations instead of opening the
     * win dialog.
     */
    boolean needTip = false;
    /**
     * True while a round is being timed; onPause and onResume save and restore the clock only in
     * that state.
     */
    boolean gameStarted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        // Keeps the display awake for the whole game screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        chronometer = (Chronometer) findViewById(R.id.chronometer);
        meshButton = (ImageButton) findViewById(R.id.meshButton);
        watchButton = (ImageButton) findViewById(R.id.watchButton);
        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        surfLayout = (RelativeLayout) findViewById(R.id.SurfFrame);
        boxLayout = (RelativeLayout) findViewById(R.id.box);
        mShareButton = (ImageButton) findViewById(R.id.shareButton);
        chronometer.setTypeface(CustomApplication.getRedOctober(this));

        watchButton.setOnTouchListener(this);
        meshButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        // Stays disabled until SaveImageAnswerToCache has written the solution picture that
        // share() sends.
        mShareButton.setEnabled(false);

        mTypeOfGame = TypeOfGame.valueOf(getIntent().getExtras().getString(KEY_TYPE_OF_GAME));
        fieldForGame = getArrayWithGameField();
        sizeX = fieldForGame.length;
        // Reading index 1 means the field needs at least two columns.
        sizeY = fieldForGame[1].length;
        mGameField = new GameField(sizeX, sizeY);
        winDialog = createWinDialog();

        layoutForStopAnimation = (RelativeLayout) findViewById(R.id.layoutForStopAnimation);
        layoutForStopAnimation.setOnTouchListener(this);
        // Must come before the layout params are read below, since this call sets the field size
        // they hold.
        WorkWithPictures.correctSizeOfGameField(surfLayout, boxLayout, this, sizeX, sizeY);

        answerImageView = new ImageView(this);
        mPixelWidthField = surfLayout.getLayoutParams().width;
        mPixelHeightField = surfLayout.getLayoutParams().height;
        // Integer division drops any remainder: a 400 px field with 4 columns gives 100 px cells,
        // and 401 px would also give 100.
        stepGrid = mPixelWidthField / sizeX;
        GridX = mGameField.CreateFieldGrid(stepGrid, mPixelWidthField, sizeX);
        GridY = mGameField.CreateFieldGrid(stepGrid, mPixelHeightField, sizeY);
        WorkWithPictures.correctSizeOfAnswerImage(mPixelWidthField, mPixelHeightField, answerImageView);
        answerImageView.setVisibility(View.INVISIBLE);

        mCapImageView = (ImageView) findViewById(R.id.cap_image_activity_game);

        SingletonSharedPreferences singletonSharedPreferences = SingletonSharedPreferences.get(this);
        float volumeOfSound = singletonSharedPreferences.getVolumeOfSound();

        musicPlayer = MediaPlayer.create(this, R.raw.music);
        buttonSound = MediaPlayer.create(this, R.raw.button);
        moveSound = MediaPlayer.create(this, R.raw.move);
        // May be null if no player can be created for the subclass phrase id, so later uses check
        // for null.
        phrasePlayer = createMediaPlayerOfPhrase(volumeOfSound);
        printSound = MediaPlayer.create(this, R.raw.print);

        buttonSound.setVolume(volumeOfSound, volumeOfSound);
        moveSound.setVolume(volumeOfSound, volumeOfSound);
        printSound.setVolume(volumeOfSound, volumeOfSound);

        mGoogleApiHelper = new GoogleApiHelper(this);
        animationAlpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
        pechatAnim = AnimationUtils.loadAnimation(this, R.anim.pechat_appear);
        pechatAnim.setAnimationListener(this);
        // The ad object must exist before onResume, which queries its load state.
        createAdvertisementGoogleAdds();
        createMenuFragment();
        loadImagies();
    }

    /**
     * Builds the pictures off the main thread, then uses mHandler, created on the main thread, to
     * build the surface and update the views there, since views may only be touched on that
     * thread.
     */
    private void loadImagies() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The same frame color is given to preparePictures and to GameImagies, so chips
                // and the solution share one border.
                int outerFrameColor = ContextCompat.getColor(BaseGameActivity.this, R.color.boxColor);
                preparePictures(outerFrameColor);
                mGameImagies = new GameImagies(mFishImages, mSolutionPicture, outerFrameColor);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        createGameSurface();
                        setSolutionImage(mGameImagies.getSolutionPicture());
                        setInformationAboutLevel(mGameImagies.getSolutionPicture());

                        // Fetched again here so the menu is current when the surface is ready.
                        createMenuFragment();

                        Animation disappear = AnimationUtils.loadAnimation(BaseGameActivity.this, R.anim.disappear);
                        disappear.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mCapImageView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The cap image covers the field while loading, and it fades out and is
                        // removed only after the surface exists.
                        mCapImageView.startAnimation(disappear);
                    }
                });
            }
        });
        thread.start();
    }

    protected abstract void preparePictures(int outerFrameColor);

    public abstract int getPhraseId();

    public abstract int[][] getArrayWithGameField();

    public abstract void setInformationAboutLevel(Bitmap solutionPicture);

    /**
     * Shows the solution in the peek view and writes it to the cache in the background; sharing
     * becomes possible once that write returns.
     */
    protected void setSolutionImage(Bitmap bitmap) {
        answerImageView.setImageBitmap(bitmap);
        SaveImageAnswerToCache task = new SaveImageAnswerToCache();
        task.execute(bitmap);
    }

    /**
     * Keeps this activity's flag and the menu's game state in step.
     */
    protected void setGameState(boolean isGameState) {
        gameStarted = isGameState;
        menuFragment.setGameState(isGameState);
    }

    /**
     * Writes each given bitmap on a background thread, and each write goes to the same cache file,
     * so the last one wins; onPostExecute runs on the main thread and can enable the button.
     */
    class SaveImageAnswerToCache extends AsyncTask<Bitmap, Void, Void> {
        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            for (Bitmap bitmap : bitmaps) {
                saveBitmapToCache(bitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mShareButton.setEnabled(true);
        }
    }

    /**
     * Writes cache/images/image.png as a PNG at quality 100, the same path that share() reads; an
     * IOException is only printed.
     */
    private void saveBitmapToCache(Bitmap bitmap) {
        try {
            File cachePath = new File(getCacheDir(), "images");
            // mkdirs returns false when the folder already exists, which is harmless here.
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void share() {
        File imagePath = new File(getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // The authority is the package name plus ".fileprovider", so it must match a provider the
        // app declares for the cache images folder.
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);

        if (contentUri != null) {
            String shareBody = getString(R.string.sharing_text);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI without any file permission.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody + "\n\n" + getString(R.string.sharing_link));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // The MIME type comes from the content resolver, so the receiver is told the stream is
            // an image.
            sharingIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title_intent)));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The click sound plays even when the surface is not built yet.
            case R.id.meshButton:
                // The surface exists only once the pictures have loaded.
                if (gameSurf != null) {
                    gameSurf.meshField();
                }
                buttonSound.start();
                break;
            case R.id.pauseButton:
                // The menu blocks and unblocks the surface, so it waits for it as well.
                if (gameSurf != null) {
                    menuFragment.showHideMenu();
                }
                buttonSound.start();
                break;
            case R.id.shareButton:
                share();
                break;
        }
    }

    /**
     * Returns false, so the touched view's own touch handling still runs after this.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.watchButton: {
                // The answer is visible only while the button is held: it shows on down and hides
                // on up.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        answerImageView.setVisibility(View.VISIBLE);
                        answerImageView.startAnimation(animationAlpha);
                        buttonSound.start();
                        // Checks 200 ms later whether the answer is already hidden again, meaning
                        // a short tap instead of a hold, and then shows a hint toast.
                        checkRightPush();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        answerImageView.clearAnimation();
                        answerImageView.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
                break;
            }
            // The overlay serves two modes: the tip sequence, or the post-win screen that opens
            // the dialog.
            case R.id.layoutForStopAnimation: {
                if (needTip) {
                    // On the touch that sees the last tip, the overlay is hidden and the buttons
                    // and field are unlocked, and nextAnimation is still called once more.
                    if (animationOfTip.isLastAnimation()) {
                        needTip = false;
                        layoutForStopAnimation.setVisibility(View.INVISIBLE);
                        meshButton.setEnabled(true);
                        watchButton.setEnabled(true);
                        gameSurf.blockField(false);
                    }
                    animationOfTip.nextAnimation();
                } else {
                    // Guards against opening a second dialog when one is already showing.
                    if (!winDialog.isShowing()) {
                        prepareAndShowWinDialog();
                    }
                }
                break;
            }
        }
        return false;
    }

    private void checkRightPush() {
        final Handler handler = new Handler();
        Runnable check = new Runnable() {
            @Override
            public void run() {
                if (answerImageView.getVisibility() == View.INVISIBLE) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_push_watch_button), Toast.LENGTH_SHORT).show();
                }
            }
        };
        handler.postDelayed(check, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stores the negative elapsed time in ms as base minus now. A game started 30 s ago gives
        // -30000, and onResume adds it to the new now so the clock carries on from 30 s. After a
        // win it keeps the final time that finishGame saved.
        if (gameStarted) {
            timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
        }
        chronometer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a new ad only when none is loaded or loading, so a resume never starts a second
        // request.
        if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()) {
            requestNewInterstitial();
        }

        if (gameStarted) {
            // If the menu is showing, the clock is left stopped here.
            if (menuFragment != null && menuFragment.isHidden()) {
                // For example, timeWhenStopped of -30000 with now at 500000 gives a base of
                // 470000, so the clock reads 30 s again.
                chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                chronometer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The surface threads are stopped before the pictures they draw are recycled.
        if (gameSurf != null) {
            gameSurf.destroyAllThreads();
        }

        if (mGameImagies != null) {
            mGameImagies.recycle();
        }

        buttonSound.stop();
        buttonSound.release();
        buttonSound = null;

        moveSound.stop();
        moveSound.release();
        moveSound = null;

        printSound.stop();
        printSound.release();
        printSound = null;

        // The phrase player alone is null-checked because it alone may fail to be created.
        if (phrasePlayer != null) {
            phrasePlayer.stop();
            phrasePlayer.release();
            phrasePlayer = null;
        }

        musicPlayer.stop();
        musicPlayer.release();
        musicPlayer = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The API client is connected only while the activity is visible; onStop disconnects it.
        mGoogleApiHelper.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiHelper.disconnect();
    }

    public abstract void saveAchievementsAndRecords(int currentScores, long currentTime);

    public int getClassicPhraseId() {
        Random random = new Random();
        // Picks frazi_N with N from 0 to NUM_OF_PRASES minus 1; getIdentifier returns 0 when no
        // raw resource has that name.
        return getResources().getIdentifier("frazi_" + random.nextInt(PreferencesOfApplication.NUM_OF_PRASES), "raw", getPackageName());
    }

    /**
     * Reads sizeX and sizeY, so they must already be set; it numbers cells in reading order along
     * each row and makes the last cell 0.
     */
    public int[][] createClassicField() {
        int[][] twoDimenArray = new int[sizeX][sizeY];
        int num = 0;
        // For a 3 by 3 board, row 0 gets 1 2 3, row 1 gets 4 5 6, and row 2 gets 7 8 and then 0.
        for (int i = 0; i < sizeY; i++) {
            for (int j = 0; j < sizeX; j++) {
                num++;
                twoDimenArray[j][i] = num;
            }
        }
        // With a zero dimension the array is empty, so the empty-cell write is skipped.
        if (sizeX > 0 && sizeY > 0) {
            twoDimenArray[sizeX - 1][sizeY - 1] = 0;
        }
        return twoDimenArray;
    }

    public MediaPlayer createMediaPlayerOfPhrase(float volumeOfSound) {
        int fraze_identifier = getPhraseId();
        // Sets the field as well as returning it, so onCreate's assignment stores the same player.
        phrasePlayer = MediaPlayer.create(this, fraze_identifier);
        if (phrasePlayer != null) {
            phrasePlayer.setVolume(volumeOfSound, volumeOfSound);
        }

        return phrasePlayer;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void createAdvertisementGoogleAdds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Closing the ad restarts the game, and leaving the app through the ad unlocks an
        // achievement when the API client is connected.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
                startActivity(gameActivityIntent);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (mGoogleApiHelper.isConnected()) {
                    AchievementsHelper achievementsHelper =
                            new AchievementsHelper(getApplicationContext(), mGoogleApiHelper.getGoogleApiClient());
                    achievementsHelper.unlockTradeMotionAchievement();
                }
            }
        });
    }

    private void createMenuFragment() {
        menuFragment = (MenuInGameFragment) getFragmentManager().findFragmentById(R.id.fragmentMenu);
        // The menu receives the music player, so this class never sets the music volume itself.
        menuFragment.setSounds(buttonSound, musicPlayer);
    }

    private void createGameSurface() {
        gameSurf = new GameSurface(this, fieldForGame, mGameField, mGameImagies);

        // The answer view is added after the surface, so it draws on top of the board.
        surfLayout.addView(gameSurf);
        surfLayout.addView(answerImageView);

        SingletonSharedPreferences singletonSharedPreferences =
                SingletonSharedPreferences.get(this);

        // Runs only after gameSurf exists, since the tip mode blocks and unblocks that surface.
        checkNecessaryTip(singletonSharedPreferences);
        menuFragment.setContext(this, gameSurf);
        menuFragment.setGoogleApiClient(mGoogleApiHelper.getGoogleApiClient());
    }

    public abstract void checkNecessaryTip(SingletonSharedPreferences singletonSharedPreferences);

    protected void moveSoundStart() {
        // Seeking to 0 restarts the sound from the start on each move, even if it is still
        // playing.
        moveSound.seekTo(0);
        moveSound.start();
    }

    protected void buttonSoundStart() {
        buttonSound.seekTo(0);
        buttonSound.start();
    }

    protected void phraseSoundStart() {
        if (phrasePlayer != null) {
            phrasePlayer.start();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Drives the win sequence. When the reveal fade ends, the stamp is added and animated. When
     * the stamp ends, the dialog opens after DELAY_BEFORE_FINISH, unless it is already showing or
     * the activity is finishing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(pechatAnim)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!winDialog.isShowing()) {
                        if (!isFinishing()) {
                            prepareAndShowWinDialog();
                        }
                    }
                }
            }, DELAY_BEFORE_FINISH);
        } else if (animation.equals(animationAlpha)) {
            surfLayout.addView(shtamp);
            shtamp.startAnimation(pechatAnim);
        }
    }

    /**
     * Plays the print sound after the given milliseconds; finishGame uses 800 so it lands during
     * the stamp.
     */
    protected void playAudioWithDelay(int delay) {
        Handler handler = new Handler();
        Runnable playSound = new Runnable() {
            @Override
            public void run() {
                printSound.start();
            }
        };
        handler.postDelayed(playSound, delay);
    }

    // Shows the interstitial if it is ready, otherwise restarts the game at once
    protected void startAdvertisementGoogleAdds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
            startActivity(gameActivityIntent);
        }
    }

    /**
     * Draws a w by h bitmap in the frame color and then each chip at its grid offset, leaving
     * empty the cell searchEmptyCoordinate returns as [column, row].
     */
    protected Bitmap getSolutionForNumChips(int w, int h, int outerFrameColor) {
        Bitmap bmScreen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmScreen);
        int[] emptyCoordinate = mGameField.searchEmptyCoordinate(fieldForGame);
        canvas.drawColor(outerFrameColor);
        for (int i = 0; i < sizeY; i++) {
            for (int j = 0; j < sizeX; j++) {
                // Выясняем, что в этой ячейке и выводим соответствующую фишку
                if (i != emptyCoordinate[1] || j != emptyCoordinate[0]) {
                    // Every non-empty cell value must have a bitmap in mFishImages.
                    canvas.drawBitmap(mFishImages.get(fieldForGame[j][i]), GridX[j], GridY[i], null);
                }
            }
        }
        return bmScreen;
    }

    protected void finishGame(int numSteps) {
        chronometer.stop();
        // For example, a base of 100000 with now at 145000 stores -45000, which the dialog shows
        // as 45 s.
        timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
        this.numSteps = numSteps;
        setGameState(false);

        gameSurf.blockField(true);
        watchButton.setEnabled(false);
        meshButton.setEnabled(false);
        // The overlay catches touches from now on, so a tap can open the dialog before the
        // animations end.
        layoutForStopAnimation.setVisibility(View.VISIBLE);

        if (nameOfChips != null && nameOfChips.equals(PreferencesOfApplication.NAME_OF_NUM_CHIPS)) {
            prepareAndShowWinDialog();
        } else {
            // The 500 ms fade reveals the answer, the print sound follows at 800 ms, and the stamp
            // built below is added only when the fade ends.
            animationAlpha.setDuration(500);
            animationAlpha.setAnimationListener(this);
            answerImageView.setVisibility(View.VISIBLE);
            answerImageView.startAnimation(animationAlpha);
            int delayBeforePlayingPrintSound = 800;
            playAudioWithDelay(delayBeforePlayingPrintSound);
            shtamp = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shtamp.setLayoutParams(params);
            shtamp.setBackgroundResource(R.drawable.shtamp);
        }
    }

    public void prepareAndShowWinDialog() {
        Utils.showFullScreenDialog(winDialog);
        layoutForStopAnimation.setBackgroundResource(R.color.half_transparent);

        phraseSoundStart();

        // Negates the stored value; integer division truncates toward zero, so -45999 ms gives 45
        // s.
        long elapsedTimeInSeconds = -(timeWhenStopped / DENOMINATOR_FOR_MILLISECONDS);
        winDialog.createTime(elapsedTimeInSeconds, mTimeRecord);
        winDialog.createNumSteps(numSteps);

        int scores;
        if (nameOfChips != null && nameOfChips.equals(PreferencesOfApplication.NAME_OF_NUM_CHIPS)) {
            // For example, 40 moves in 45 s give a score of 85; picture chips divide that sum by
            // COEF_FOR_CARTOON_SCORE with truncation.
            scores = (int) (numSteps + elapsedTimeInSeconds);
        } else {
            scores = (int) ((numSteps + elapsedTimeInSeconds) / PreferencesOfApplication.COEF_FOR_CARTOON_SCORE);
        }

        saveAchievementsAndRecords(scores, elapsedTimeInSeconds);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void setGameActivityIntent(Intent gameActivityIntent) {
        this.gameActivityIntent = gameActivityIntent;
    }

    protected abstract WinDialogBase createWinDialog();

    enum TypeOfGame {
        /**
         * The constant names are the strings expected in the KEY_TYPE_OF_GAME extra.
         */
        TYPE_CLASSIC, TYPE_RANDOM, TYPE_GALLERY
    }
}
