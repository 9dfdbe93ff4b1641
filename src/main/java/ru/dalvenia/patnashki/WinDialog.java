/*
 * End-of-level dialog for numbered levels. onCreate reads the level's type and number from the
 * hosting GameActivity and disables the next-level button on the last level of that type. The
 * next-level and replay handlers build a GameActivity intent, cancel the score animation and
 * dismiss the dialog. They then pass the intent to the activity before calling
 * startAdvertisementGoogleAdds. Stars are computed at once and written to the database on a
 * separate thread.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Random;

/**Диалог который будет появляться после выигрыша в игре*/

public class WinDialog extends WinDialogBase {

    private static final String TAG = "WinDialog";
    private String[] nameOfLevel;
    private Random mRandom = new Random();
    private int idType = 0;
    private int idLevel = 0;

    private int numOfLevels = 0;
    private BaseGameActivity.TypeOfGame mTypeOfGame = BaseGameActivity.TypeOfGame.TYPE_CLASSIC;

    WinDialog(Context context, int themeResId, BaseGameActivity.TypeOfGame typeOfGame) {
        super(context, themeResId);
        mTypeOfGame = typeOfGame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry 0 is parsed as the type id and entry 1 as the level number, so both must be
        // integer strings or parseInt throws.
        nameOfLevel = ((GameActivity) mContext).getNameOfLevel();

        idType = Integer.parseInt(nameOfLevel[0]);
        idLevel = Integer.parseInt(nameOfLevel[1]);
        setNameOfLevel(nameOfLevel[1]);

        numOfLevels = WorkWithDatabase.getNumOfLevels(mContext, idType);

        // Levels are numbered from one, so a level number equal to the count means there is no
        // next level.
        if (idLevel == numOfLevels) mNextLevelButton.setEnabled(false);
    }

    protected void onClickedNextLevel(){
        int[] arrayOfStars = WorkWithDatabase.getNumStarsForLevels(mContext, idType);
        Intent intent;
        if (mTypeOfGame == BaseGameActivity.TypeOfGame.TYPE_CLASSIC) {
            intent = GameActivity.newIntent(mContext, arrayOfStars, idType, idLevel + 1, mTypeOfGame);
        } else {
            // Other game types pick a random open level other than the current one. nextInt gives
            // 0 to lastOpenLevel-1, which the +1 shifts to 1..lastOpenLevel, so lastOpenLevel must
            // be positive.
            int lastOpenLevel = Utils.getLastOpenLevel(arrayOfStars);
            int numOfLevel;
            do {
                numOfLevel = mRandom.nextInt(lastOpenLevel) + 1;
            } while (idLevel == numOfLevel);
            intent = GameActivity.newIntent(mContext, arrayOfStars, idType, numOfLevel, mTypeOfGame);
        }
        try {
            mUpdateRatingTask.cancel(true);
        } catch (Exception e) {
            Log.d(TAG, "updateRatingTask ", e);
        }

        cancel();
        ((GameActivity) mContext).setGameActivityIntent(intent);
        ((GameActivity) mContext).startAdvertisementGoogleAdds();
    }

    protected void onReplayButtonClicked(){
        int[] arrayOfStars = WorkWithDatabase.getNumStarsForLevels(mContext, idType);
        Intent intent = GameActivity.newIntent(mContext, arrayOfStars, idType, idLevel, mTypeOfGame);
        try {
            mUpdateRatingTask.cancel(true);
        } catch (Exception e) {
            Log.d(TAG, "updateRatingTask ", e);
        }
        cancel();
        ((GameActivity) mContext).setGameActivityIntent(intent);
        ((GameActivity) mContext).startAdvertisementGoogleAdds();
    }

    private void setNameOfLevel(String nameOfLevel) {
        mNameOfLevelTextView.setText(nameOfLevel);
    }

    protected int saveRating(int[] ratingForStars, int score) {
        // Relies on idType, idLevel and numOfLevels set in onCreate. The stars are returned
        // without waiting for the write, and numOfLevels lets the write unlock the next level.
        final int stars = getStars(ratingForStars, score);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                WorkWithDatabase.SaveRatingForLevelsInBase(mContext, idType, idLevel, stars, numOfLevels);
            }
        });
        thread.start();
        return stars;
    }
}
