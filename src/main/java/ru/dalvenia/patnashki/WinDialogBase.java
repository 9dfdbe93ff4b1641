/*
 * Shared base for the end-of-game dialogs. onCreate inflates the result layout, blocks dismissal
 * by back press and routes the three buttons to onClick. createTime, createNumSteps and
 * CreateRating look up views in that layout, so they must be called after onCreate. CreateRating
 * turns a result into a score and star thresholds, lets the subclass store the stars through
 * saveRating, and starts UpdateRatingTask, which every button handler cancels before leaving.
 */
package ru.dalvenia.patnashki;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class WinDialogBase extends AlertDialog implements View.OnClickListener {

    private static final int SECONDS_IN_MINUTE = 60;

    protected Context mContext;

    protected TextView mNameOfLevelTextView;
    protected TextView mToMenuButton;
    protected TextView mReplayButton;
    protected TextView mNextLevelButton;

    protected ImageView mCustomImageView;

    protected UpdateRatingTask mUpdateRatingTask;

    protected WinDialogBase(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_end_game);
        setCancelable(false);

        mNameOfLevelTextView = findViewById(R.id.nameOfLevelTextView);
        mToMenuButton = findViewById(R.id.toMenuButton);
        mReplayButton = findViewById(R.id.replayButton);
        mNextLevelButton = findViewById(R.id.nextLevelButton);
        mCustomImageView = findViewById(R.id.image_custom_level_dialog_end_game);

        mToMenuButton.setOnClickListener(this);
        mReplayButton.setOnClickListener(this);
        mNextLevelButton.setOnClickListener(this);
    }

    void createTime(long time, int timeRecord) {
        // A negative record means none is stored yet, so a first finish always shows the record
        // stamp.
        if (time < timeRecord || timeRecord < 0) {
            ImageView record = findViewById(R.id.recordShtamp);
            record.setVisibility(View.VISIBLE);
        }
        TextView elapsedTimeTextView = findViewById(R.id.elapseTimeTextView);
        // time is in seconds: 3725 gives 5 seconds, 62 % 60 = 2 minutes and 1 hour, shown as
        // 01:02:05 after the label's existing text.
        long sec = time % SECONDS_IN_MINUTE;
        long min = (time / SECONDS_IN_MINUTE) % SECONDS_IN_MINUTE;
        long hours = time / (SECONDS_IN_MINUTE * SECONDS_IN_MINUTE);
        String elapsedTime = String.format("%02d:%02d:%02d", hours, min, sec);
        elapsedTimeTextView.setText(elapsedTimeTextView.getText() + elapsedTime);
    }

    void createNumSteps(int numSteps) {
        TextView numStepsTextView = findViewById(R.id.numStepsTextView);
        numStepsTextView.setText(numStepsTextView.getText().toString() + numSteps);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WorkWithViewSizes.correctSizeOfWindowDialog(this);
    }

    /**
     * The thresholds must be exceeded strictly: with {330, 660, 1000}, a score of 700 gives 2
     * stars, 660 gives 1 and 1000 gives 2.
     */
    int getStars(int[] ratingForStars, int myScore) {
        int stars = 0;
        if(myScore > ratingForStars[2]) stars = 3;
        else if(myScore > ratingForStars[1]) stars =2;
        else if (myScore > ratingForStars[0]) stars =1;
        return stars;
    }

    @Override
    public void onClick(View v) {
        ((BaseGameActivity) mContext).buttonSoundStart();
        // Next-level and replay are left to the subclass. The menu case stops the score animation,
        // dismisses the dialog and opens MenuActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities
        // above an existing menu are cleared.
        switch (v.getId()) {
            case R.id.nextLevelButton:
                onClickedNextLevel();
                break;
            case R.id.replayButton:
                onReplayButtonClicked();
                break;
            case R.id.toMenuButton:
                Intent intent= MenuActivity.newIntent(mContext);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mUpdateRatingTask.cancel(true);
                cancel();
                mContext.startActivity(intent);
                break;
        }
    }

    protected abstract void onClickedNextLevel();

    protected abstract void onReplayButtonClicked();

    int[] CreateRating(int countOfChips, int myScore) {
        TextView levelScore = findViewById(R.id.levelScore);
        ImageView ratingBar = findViewById(R.id.ratingImage);
        int maxRating = PreferencesOfApplication.MAX_RATING_OF_LEVELS;
        int penaltyFactor = PreferencesOfApplication.SCORE_PER_CHIP;
        // The incoming value is subtracted from the maximum rating and clamped at zero, so a
        // larger input yields a lower score.
        myScore = maxRating - myScore;
        if (myScore < 0) myScore = 0;
        int maxScore = maxRating - penaltyFactor * countOfChips;
        // Each chip lowers the top threshold by SCORE_PER_CHIP, and the star thresholds are a
        // third, two thirds and all of that value, truncated: maxScore 1000 gives 330, 660 and
        // 1000.
        int fStar = (int) (maxScore * 0.33);
        int sStar = (int) (maxScore * 0.66);
        int tStar = maxScore;
        int[] ratingForStars = {fStar, sStar, tStar};
        int stars = saveRating(ratingForStars, myScore);
        mUpdateRatingTask = new UpdateRatingTask(ratingForStars, myScore, levelScore, ratingBar);
        mUpdateRatingTask.execute();
        // Returns the clamped score and the star count from saveRating.
        return new int[]{myScore, stars};
    }

    protected abstract int saveRating(int[] ratingForStars, int score);
}
