/*
 * Provides the in-game pause menu laid over the game board, with buttons for resuming, leaving the
 * level, level information, a developer page, and Games leaderboards and achievements. The host
 * must call setContext, setSounds, setGoogleApiClient and one setInformationAlertDialog variant
 * before the buttons are used, because the click handlers read the fields they fill. showHideMenu
 * opens the menu by stopping the chronometer and locking the board and buttons, and closes it with
 * an animation whose end restarts the clock from where it stopped and hides the fragment.
 */
package ru.dalvenia.patnashki;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

public class MenuInGameFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, Animation.AnimationListener {

    /**
     * Request code for both the leaderboard and the achievements screens; no result for it is
     * handled in this class.
     */
    protected static final int REQUEST_LEADERBOARD = 0;

    ImageButton watchButton;
    Chronometer chronometer;
    ImageButton meshButton;
    LinearLayout panelWithButtons;
    /**
     * Only hideMenu gets a listener in setContext; the fragment is actually hidden when that
     * animation ends, not when closing starts.
     */
    Animation appearMenu;
    Animation hideMenu;
    Dialog informationAlertDialog;
    /**
     * Half-size copy of the level picture shown in the information dialog; recycled in onDestroy.
     */
    Bitmap miniature;
    MediaPlayer soundPush;
    View view;
    MediaPlayer mediaPlayer;
    GameSurface gameSurface;
    Context activityContext;
    GoogleApiClient googleApiClient;
    Toast needConnectToast;

    String TAG = "MenuInGameFragment";
    /**
     * Chronometer base minus the current time, saved when the menu opens; negative once time has
     * run, and added back on close so the paused span is not counted.
     */
    long timeWhenStopped=0;
    /**
     * While false, opening and closing the menu neither stops nor restarts the chronometer.
     */
    boolean gameStarted=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_menu_in_game, container, false);
        // The fragment hides itself as soon as its view exists, so the menu starts closed until
        // showHideMenu reveals it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.hide(this);
        fragmentTransaction.commit();

        ImageButton resumeButton = (ImageButton) view.findViewById(R.id.resumeButton);
        ImageButton achievementButton=(ImageButton) view.findViewById(R.id.achievementsButton);
        ImageButton informationButton = (ImageButton) view.findViewById(R.id.informationButton);
        ImageButton leaderboardsButton = (ImageButton) view.findViewById(R.id.leaderboardsButton);
        ImageButton developerButton = (ImageButton) view.findViewById(R.id.developerButton);
        ImageButton menuButton = (ImageButton) view.findViewById(R.id.changeLevelButton);

        achievementButton.setOnClickListener(this);
        informationButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        developerButton.setOnClickListener(this);
        leaderboardsButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);

        panelWithButtons=(LinearLayout)view.findViewById(R.id.panelWithButtons);

        return view;
    }

    /**
     * Must run after setContext, because the toast is built from activityContext; the same toast
     * is reused for every press made while not connected.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient){
        this.googleApiClient = googleApiClient;
        needConnectToast=Toast.makeText(activityContext,getString(R.string.need_sign_in),Toast.LENGTH_LONG);
    }

    public void setGameState(boolean gameStarted){
        this.gameStarted=gameStarted;
    }

    /**
     * Looks views up in the host activity's layout rather than this fragment's, so activityContext
     * must be an Activity holding the chronometer and both buttons; showHideMenu relies on every
     * field set here.
     */
    public void setContext(Context activityContext, GameSurface gameSurface) {
        this.activityContext = activityContext;
        chronometer = (Chronometer) ((Activity) activityContext).findViewById(R.id.chronometer);
        meshButton = (ImageButton) ((Activity) activityContext).findViewById(R.id.meshButton);
        watchButton = (ImageButton) ((Activity) activityContext).findViewById(R.id.watchButton);
        appearMenu = AnimationUtils.loadAnimation(activityContext, R.anim.appear_menu);
        hideMenu = AnimationUtils.loadAnimation(activityContext, R.anim.hide_menu);
        hideMenu.setAnimationListener(this);
        this.gameSurface = gameSurface;
    }

    /**
     * Level variant: the text is read from the database by type and level id, while the other
     * variant uses a fixed resource string.
     */
    public void setInformationAlertDialog(Bitmap bitmap, int idOfType, int idOfLevel) {
        String informaionFromDB = WorkWithDatabase.getInformationAboutLevel(activityContext, idOfType, idOfLevel);
        setInformationAlertDialog(bitmap,informaionFromDB);

    }

    public void setInformationAlertDialog(Bitmap bitmap) {
        String informaionFromDB=getString(R.string.gallery_image_information);
        setInformationAlertDialog(bitmap,informaionFromDB);
    }

    private void setInformationAlertDialog(Bitmap bitmap,String informaionFromDB){
        informationAlertDialog = new Dialog(activityContext);
        // Integer halving, e.g. an 801×600 picture becomes 400×300; filter false scales without
        // bilinear filtering.
        miniature = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
        informationAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        informationAlertDialog.setContentView(R.layout.dialog_information);
        // A transparent window background leaves only the dialog layout's own drawing visible.
        informationAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView textView = (TextView) informationAlertDialog.findViewById(R.id.infoTextView);
        textView.setText(informaionFromDB);

        ImageView imageView = (ImageView) informationAlertDialog.findViewById(R.id.mini_image);
        imageView.setImageBitmap(miniature);

        informationAlertDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // seekTo(0) before start replays the click from its beginning even if the previous
                // click is still playing.
                soundPush.seekTo(0);
                soundPush.start();
                informationAlertDialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every button plays soundPush first, so setSounds must have run before any click.
        soundPush.seekTo(0);
        soundPush.start();
        switch (v.getId()) {
            case R.id.leaderboardsButton:
                // Without a connected Games client the user only sees the sign-in toast.
                if(googleApiClient.isConnected()) {
                    Intent intent = Games.Leaderboards.getLeaderboardIntent(googleApiClient, getString(R.string.leaderboard_balls), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
                    startActivityForResult(intent,REQUEST_LEADERBOARD);
                }else {
                    needConnectToast.show();
                }
                break;
            case R.id.achievementsButton:
                if(googleApiClient.isConnected()) {
                    startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), REQUEST_LEADERBOARD);
                }else {
                    needConnectToast.show();
                }
                break;
            case R.id.developerButton:
                goToGooglePlay();
                break;
            case R.id.resumeButton:
                showHideMenu();
                break;
            // Finishing the host activity leaves the level and returns to the screen below it on
            // the stack.
            case R.id.changeLevelButton:
                ((Activity) activityContext).finish();
                break;
            case R.id.informationButton:
                informationAlertDialog.show();
                break;
        }
    }

    /**
     * Opens the address from resources in a viewer when online; a failure to start it is only
     * logged at debug level, and offline the user gets a short toast.
     */
    private void goToGooglePlay() {
        if (isOnline()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.address_in_internet))));
            } catch (Exception e) {
                Log.d(TAG, getString(R.string.server_not_available));
            }
        } else {
            Toast.makeText(activityContext,
                    R.string.no_internet, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    private boolean isOnline() {
        return Utils.isInternetAvailable(activityContext);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch unconsumed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(miniature!=null){
            miniature.recycle();
            miniature=null;
        }
    }

    public void setSounds(MediaPlayer soundPush, MediaPlayer mediaPlayer) {
        this.soundPush = soundPush;
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Toggles the menu: opening stops the clock and locks the board and buttons before showing;
     * closing unlocks them and only starts the hide animation.
     */
    public void showHideMenu() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (this.isHidden()) {
            if(gameStarted){
                // Example: base 1000 and now 61000 give -60000, i.e. 60 seconds had run.
                timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
                chronometer.stop();
            }
            gameSurface.blockField(true);
            meshButton.setEnabled(false);
            watchButton.setEnabled(false);
            fragmentTransaction.show(this);
            fragmentTransaction.commit();
            panelWithButtons.startAnimation(appearMenu);
        } else {
            gameSurface.blockField(false);
            meshButton.setEnabled(true);
            watchButton.setEnabled(true);
            panelWithButtons.startAnimation(hideMenu);

        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The check keeps the fragment visible should any other animation report here.
        if(animation.equals(hideMenu)) {
            if (gameStarted) {
                // Continuing the example, closing at 90000 sets base 90000 - 60000 = 30000, so the
                // clock again shows 60 seconds and counts on.
                chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                chronometer.start();
            }
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.hide(this);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
