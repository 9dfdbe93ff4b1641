/*
 * Result dialog for gallery games. It hides the next-level button and the level name and shows the
 * picture from the given URI. On replay it dismisses itself, asks GalleryGameActivity to replay
 * and stops the score animation.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class WinDialogGallery extends WinDialogBase implements View.OnClickListener {
    private Uri mBitmapUri;

    protected WinDialogGallery(Context context, int themeResId, Uri bitmapUri) {
        super(context, themeResId);
        mBitmapUri = bitmapUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNextLevelButton.setVisibility(View.INVISIBLE);
        mNameOfLevelTextView.setVisibility(View.INVISIBLE);
        mCustomImageView.setImageURI(mBitmapUri);
        mCustomImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClickedNextLevel(){}

    protected void onReplayButtonClicked(){
        cancel();
        ((GalleryGameActivity)mContext).replayGame();
        try {
            mUpdateRatingTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only computes the stars; nothing is written to the database.
     */
    protected int saveRating(int[] ratingForStars, int score) {
        return getStars(ratingForStars, score);
    }
}
