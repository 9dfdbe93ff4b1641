/*
 * Runs a puzzle level stored in the app's database. newIntent passes the level type, level id,
 * stars and game type. onCreate reads them, looks up the chip set, and sets up the best-time
 * chronometer after base creation. The base class calls back here for pictures, the starting
 * field, the win phrase, the tip and saving results, each answered from database rows keyed by the
 * level type and id.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Chronometer;

public class GameActivity extends BaseGameActivity implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener{


   private static final String TAG = "GameActivity";

    /** Id of current level */
    int idOfLevel;
    /**Id of type of level*/
    int idTypeOfLevel;
    /** Amount of stars */
    int numStars = 0;

    private void prepareRecordChronometer(int idRecordChronometer){
        // The stored record is multiplied by DENOMINATOR_FOR_MILLISECONDS, and setting the base
        // that far before now makes the chronometer show the record time. With no record (0 or
        // less), the base is left unchanged.
        mTimeRecord = WorkWithDatabase.getTimeRecordFromDatabase(this, idOfLevel, idTypeOfLevel);
        Chronometer recordChronometer = (Chronometer) this.findViewById(idRecordChronometer);
        recordChronometer.setVisibility(View.VISIBLE);
        recordChronometer.setTypeface( CustomApplication.getRedOctober(this) );
        if(mTimeRecord > 0) recordChronometer.setBase(SystemClock.elapsedRealtime() - mTimeRecord*DENOMINATOR_FOR_MILLISECONDS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The level extras and chip name are read before super.onCreate, so they are set while the
        // base creation runs. The chronometer is prepared afterwards because it looks up a view by
        // id.
        idTypeOfLevel = getIntent().getExtras().getInt(KEY_ID_TYPE_OF_LEVEL);
        idOfLevel = getIntent().getExtras().getInt(KEY_ID_OF_LEVEL);
        numStars = getIntent().getExtras().getInt(KEY_NUM_STARS);
        //Get name of the chips of the level
        nameOfChips = WorkWithDatabase.selectNameOfChips(this, idTypeOfLevel, idOfLevel);
        super.onCreate(savedInstanceState);
        prepareRecordChronometer(R.id.recordChronometer);
    }

    @Override
    protected WinDialogBase createWinDialog() {
        return new WinDialog(this, R.style.customDialog, mTypeOfGame);
    }

    @Override
    protected void preparePictures(int boxColor) {

        // Numbered chips come from separate calls for the pieces and the solution image. Any other
        // chip name is a picture resource, which is scaled to the field and cut into sizeX by
        // sizeY pieces.
        if(nameOfChips.equals(PreferencesOfApplication.NAME_OF_NUM_CHIPS)){
            mFishImages = WorkWithPictures.ComparisonBitmap(this,
                    mPixelWidthField,
                    mPixelHeightField,
                    sizeX, sizeY);
            mSolutionPicture = getSolutionForNumChips(mPixelWidthField, mPixelHeightField, boxColor);

        }else{
            mSolutionPicture = WorkWithPictures.getSolutionPicture(this
                            .getPackageName(),
                            getResources(),
                            nameOfChips,
                            mPixelWidthField,
                            mPixelHeightField
            );

            mSolutionPicture = Bitmap.createScaledBitmap(mSolutionPicture, mPixelWidthField, mPixelHeightField, false);

            //Нарезаем на фрагменты
            mFishImages = WorkWithPictures.ComparisonBitmap(mPixelWidthField,
                    mPixelHeightField,
                    mSolutionPicture,
                    sizeX, sizeY);
        }

    }

    @Override
    public int[][] getArrayWithGameField() {

        // Both lookups share one readable database, and the helper is closed once the field array
        // has been read.
        DBHelper dbHelper = new DBHelper(this, false);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int idField = WorkWithDatabase.selectIdOfField(db, idTypeOfLevel, idOfLevel);
        int[][] fieldForGame = WorkWithDatabase.selectFieldById(db, idField);

        dbHelper.close();

        return fieldForGame;
    }

    @Override
    public void setInformationAboutLevel(Bitmap bitmap) {
        menuFragment.setInformationAlertDialog(bitmap, idTypeOfLevel, idOfLevel);
    }

    @Override
    public void checkNecessaryTip(SingletonSharedPreferences preferences) {
        // The preference is consulted only for the one level listed in NUM_OF_LEVEL_WHEN_NEED_TIP,
        // with the type at index 0 and the level at index 1. On other levels, needTip keeps its
        // existing value.
        if ((idTypeOfLevel == PreferencesOfApplication.NUM_OF_LEVEL_WHEN_NEED_TIP[0]) && (idOfLevel == PreferencesOfApplication.NUM_OF_LEVEL_WHEN_NEED_TIP[1])) {
            needTip = preferences.isNeedTip();
        }
        if (needTip) {
            animationOfTip = new AnimationOfTip(this, answerImageView, layoutForStopAnimation);
            layoutForStopAnimation.setVisibility(View.VISIBLE);
            gameSurf.blockField(true);
            meshButton.setEnabled(false);
            watchButton.setEnabled(false);
            // Clearing the preference once the tip starts keeps it from showing again on later
            // runs.
            preferences.setNeedTip(false);
        }
    }

    /**
     * Get name of current level
     *
     * @return An array in which first element - id of type of level, second - id of level
     */
    protected String[] getNameOfLevel() {
        return new String[]{String.valueOf(idTypeOfLevel), String.valueOf(idOfLevel)};
    }

    @Override
    public int getPhraseId() {
        String soundOfLevel = WorkWithDatabase.getSoundOfLevel(this, idTypeOfLevel, idOfLevel);
        // A level with the standard phrase uses the classic one. Otherwise the sound name is
        // resolved as a raw resource, and getIdentifier returns 0 when no such resource exists.
        return (soundOfLevel.equals(PreferencesOfApplication.STANDARD_PHRASE)) ?
                getClassicPhraseId() :
                getResources().getIdentifier(soundOfLevel, "raw", this.getPackageName());
    }

    @Override
    public void saveAchievementsAndRecords(int currentScores, long currentTime) {
        int[] scoreAndStars = winDialog.CreateRating(sizeX*sizeY, currentScores);
        // The local record is saved whether or not the Google API client is connected. Only
        // achievements and leaderboard scores need the connection.
        WorkWithDatabase.saveRecordsInDatabase(this, idTypeOfLevel, idOfLevel, numSteps, currentTime);

        if(mGoogleApiHelper.isConnected()){
            //Save achievement
            AchievementsHelper achievementsHelper = new AchievementsHelper(this, idTypeOfLevel, mGoogleApiHelper.getGoogleApiClient());
            achievementsHelper.unlockStepAchievements(numSteps);
            achievementsHelper.unlockDissidentAchievement(scoreAndStars[0]);
            achievementsHelper.unlockTimeAchievements(currentTime);
            achievementsHelper.unlockNumGamesAchievements();
            achievementsHelper.unlockStarsAchievements(idTypeOfLevel);
            achievementsHelper.unlockNightAchievement();
            achievementsHelper.unlockNumGamesInCategoryAchievements(idTypeOfLevel);

            //Add score to leaderboards
            achievementsHelper.addScoreToLeaderBoards(scoreAndStars[0]);
        }
    }

    public static Intent newIntent(Context context,
                                   int[] ArrayOfStars,
                                   int idTypeOfLevel,
                                   int idOfLevel,
                                   BaseGameActivity.TypeOfGame typeOfGame){
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra(KEY_ID_TYPE_OF_LEVEL, idTypeOfLevel);
        intent.putExtra(KEY_ID_OF_LEVEL, idOfLevel);
        // Level ids start at 1, so level 1 reads its stars from index 0 of ArrayOfStars.
        intent.putExtra(KEY_NUM_STARS, ArrayOfStars[idOfLevel - 1]);
        intent.putExtra(KEY_TYPE_OF_GAME, typeOfGame.toString());
        return intent;
    }

}
