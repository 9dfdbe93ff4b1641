/*
 * Runs a puzzle game built from a gallery image. newIntent packs the image URI, the crop frame and
 * the grid size into extras, and onCreate unpacks them. preparePictures then decodes the image,
 * crops it to the frame, scales it to the field and cuts it into sizeX by sizeY pieces. The frame
 * and URI stay in fields so that the win dialog and replayGame can reuse them.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import java.io.IOException;

public class GalleryGameActivity extends BaseGameActivity{

    /**
     * These keys are shared by newIntent, which writes the extras, and onCreate, which reads them,
     * so both sides must use the same key for each value.
     */
    private static String KEY_X_SIZE = "arguments_x_size";
    private static String KEY_Y_SIZE = "arguments_y_size";
    private static String KEY_RIGHT_FRAME = "arguments_right_frame";
    private static String KEY_LEFT_FRAME = "arguments_left_frame";
    private static String KEY_TOP_FRAME = "arguments_top_frame";
    private static String KEY_BOTTOM_FRAME = "arguments_bottom_frame";
    private static String KEY_URI = "arguments_uri";

    private RectF mRectF;
    private Uri mUriImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
                // All extras are read before super.onCreate is called, so the frame, grid size and
                // URI are already set while the base class's creation runs.
                mRectF = new RectF(getIntent().getExtras().getFloat(KEY_LEFT_FRAME),
                                getIntent().getExtras().getFloat(KEY_TOP_FRAME),
                                getIntent().getExtras().getFloat(KEY_RIGHT_FRAME),
                                getIntent().getExtras().getFloat(KEY_BOTTOM_FRAME)
        );
        sizeX = getIntent().getExtras().getInt(KEY_X_SIZE);
        sizeY = getIntent().getExtras().getInt(KEY_Y_SIZE);
        // The URI travels as a string because newIntent stores uri.toString(), and Uri.parse
        // restores it here.
        mUriImage = Uri.parse(getIntent().getExtras().getString(KEY_URI));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected WinDialogBase createWinDialog() {
        return new WinDialogGallery(this, R.style.customDialog, mUriImage);
    }

    @Override
    protected void preparePictures(int boxColor) {

        try {
            // The frame is in pixels of the full-size image, so the whole bitmap is decoded before
            // cropping. The int casts truncate the float edges: a left edge of 400.7 crops from
            // column 400.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mUriImage);
            mSolutionPicture = Bitmap.createBitmap(bitmap, (int)mRectF.left, (int)mRectF.top,
                    (int)mRectF.width(), (int)mRectF.height());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The crop is stretched to the field's pixel size before slicing, so the pieces are cut
        // from an image of exactly the field's size whatever the frame's size.
        mSolutionPicture = Bitmap.createScaledBitmap(mSolutionPicture, mPixelWidthField, mPixelHeightField, false);
        mFishImages = WorkWithPictures.ComparisonBitmap(mPixelWidthField,
                mPixelHeightField,
                mSolutionPicture,
                sizeX,
                sizeY
        );


    }

    @Override
    public int[][] getArrayWithGameField() {
        return createClassicField();
    }

    @Override
    public void setInformationAboutLevel(Bitmap bitmap) {
        menuFragment.setInformationAlertDialog(bitmap);
    }

    @Override
    public int getPhraseId() {
        return getClassicPhraseId();
    }

    @Override
    public void checkNecessaryTip(SingletonSharedPreferences preferences) {

    }

    @Override
    public void saveAchievementsAndRecords(int currentScores, long currentTime) {

        // Only the first element of the rating, the score, is used. Unlike the level game, no
        // record is saved through WorkWithDatabase, and achievements go out only while the Google
        // API client is connected.
        int[] scoreAndStars = winDialog.CreateRating(sizeX*sizeY, currentScores);

        if(mGoogleApiHelper.isConnected()){
            //Save achievement
            AchievementsHelper achievementsHelper = new AchievementsHelper(this, mGoogleApiHelper.getGoogleApiClient());
            achievementsHelper.unlockStepAchievements(numSteps);
            achievementsHelper.unlockDissidentAchievement(scoreAndStars[0]);
            achievementsHelper.unlockTimeAchievements(currentTime);
            achievementsHelper.unlockNumGamesAchievements();
            achievementsHelper.unlockNightAchievement();

            //Add score to leaderboards
            achievementsHelper.addScoreToLeaderBoards(scoreAndStars[0]);
        }

    }

    /**
     * The frame is stored as four separate float extras, one per edge.
     */
    public static Intent newIntent(Context context, Uri uri, RectF myFrameRect, int xSize, int ySize){

        Intent intent = new Intent(context, GalleryGameActivity.class);

        intent.putExtra(KEY_X_SIZE, xSize);
        intent.putExtra(KEY_Y_SIZE, ySize);
        intent.putExtra(KEY_URI, uri.toString());
        intent.putExtra(KEY_TYPE_OF_GAME, BaseGameActivity.TypeOfGame.TYPE_GALLERY.toString());
        intent.putExtra(KEY_LEFT_FRAME, myFrameRect.left);
        intent.putExtra(KEY_TOP_FRAME, myFrameRect.top);
        intent.putExtra(KEY_RIGHT_FRAME, myFrameRect.right);
        intent.putExtra(KEY_BOTTOM_FRAME, myFrameRect.bottom);

        return intent;
    }

    public void replayGame(){
        // Replaying rebuilds the launch intent from the same URI, frame and grid size, so the new
        // game uses the same picture and crop.
        Intent intent = newIntent(this, mUriImage, mRectF, sizeX, sizeY);
        setGameActivityIntent(intent);
        startAdvertisementGoogleAdds();
    }
}
