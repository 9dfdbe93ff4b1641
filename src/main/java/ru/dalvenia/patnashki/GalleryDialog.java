/*
 * Full-screen dialog where the player picks a gallery image, sets the grid size on it and starts a
 * gallery game. Image loading, grid state and size limits live in a GalleryLoadManager built in
 * onCreate; this class routes clicks to it and mirrors its limits on the four size buttons. The
 * hosting activity is cast to MenuActivity for the click sound and to start the game. That
 * activity must pass picker results into onResult, which is what first enables the size buttons.
 */
package ru.dalvenia.patnashki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * This dialog using to work with gallery and create the realtime picture on the cubics
 */

public class GalleryDialog extends DialogFullScreen implements View.OnClickListener {

    /**
     * Must be a MenuActivity: onClick casts it for the click sound and to start the game.
     */
    private Activity mActivity;
    private SubsamplingScaleImageView mImageChoose;
    private GalleryLoadManager mGalleryLoadManager;
    private GridImageView mGridImageView;

    private View mMinusYButton;
    private View mPlusYButton;
    private View mPlusXButton;
    private View mMinusXButton;
    private View mTextView;

    protected GalleryDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gallery);
        mImageChoose = (SubsamplingScaleImageView) findViewById(R.id.image_dialog_gallery);
        mTextView = findViewById(R.id.choose_image_text_dialog_gallery);
        View cancelButton = findViewById(R.id.cancel_button_dialog_gallery);

        mGridImageView = (GridImageView) findViewById(R.id.grid_image_dialog_gallery);
        mPlusXButton = findViewById(R.id.button_plus_horizontal_dialog_gallery);
        mPlusYButton = findViewById(R.id.button_plus_vertical_dialog_gallery);
        mMinusXButton = findViewById(R.id.button_minus_horizontal_dialog_gallery);
        mMinusYButton = findViewById(R.id.button_minus_vertical_dialog_gallery);
        View buttonLoadImage = findViewById(R.id.load_image_dialog_gallery);

        mGalleryLoadManager = new GalleryLoadManager(mActivity, mImageChoose, mGridImageView);

        Button playButton = (Button) findViewById(R.id.play_game_dialog_gallery);
        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Size buttons stay disabled until onResult reports a chosen image.
        mPlusXButton.setEnabled(false);
        mPlusYButton.setEnabled(false);
        mMinusXButton.setEnabled(false);
        mMinusYButton.setEnabled(false);

        mPlusYButton.setOnClickListener(this);
        mMinusYButton.setOnClickListener(this);
        mMinusXButton.setOnClickListener(this);
        mPlusXButton.setOnClickListener(this);
        mTextView.setOnClickListener(this);
        buttonLoadImage.setOnClickListener(this);
    }

    /**
     * Releases the manager's and the image view's resources; both are null-checked because they
     * exist only after onCreate.
     */
    public void recycle() {
        if (mGalleryLoadManager != null) {
            mGalleryLoadManager.recycle();
        }
        if (mImageChoose != null) {
            mImageChoose.recycle();
        }
    }

    @Override
    public void onClick(View view) {
        ((MenuActivity) mActivity).playButtonSound();
        switch (view.getId()) {
            case R.id.button_plus_horizontal_dialog_gallery:
                mGalleryLoadManager.addSizeX();
                break;
            case R.id.button_plus_vertical_dialog_gallery:
                mGalleryLoadManager.addSizeY();
                break;
            case R.id.button_minus_horizontal_dialog_gallery:
                mGalleryLoadManager.removeSizeX();
                break;
            case R.id.button_minus_vertical_dialog_gallery:
                mGalleryLoadManager.removeSizeY();
                break;
            case R.id.play_game_dialog_gallery:
                // Without a chosen image, a centred long toast is shown instead of starting the
                // game.
                if (mGalleryLoadManager.isImageChoose()) {
                    // The intent is built from the manager's image uri, frame and grid size, then
                    // handed to MenuActivity, which is asked to start the advertisement.
                    Intent intent = GalleryGameActivity.newIntent(mActivity,
                            mGalleryLoadManager.getChooseImageUri(),
                            mGalleryLoadManager.getFrame(),
                            mGalleryLoadManager.getXSize(),
                            mGalleryLoadManager.getYSize());
                    ((MenuActivity) mActivity).setGameActivityIntent(intent);
                    ((MenuActivity) mActivity).startAdvertisementGoogleAdds();
                } else {
                    Toast toast = Toast.makeText(getContext(), R.string.gallery_error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // Play, cancel and image-choice clicks return here, so only the four size clicks
                // reach setButtonsAddStates.
                return;
            case R.id.cancel_button_dialog_gallery:
                dismiss();
                return;
            case R.id.choose_image_text_dialog_gallery:
                chooseImage();
                return;
            case R.id.load_image_dialog_gallery:
                chooseImage();
                return;
        }
        setButtonsAddStates();
    }

    /**
     * Each button is enabled unless the manager reports its limit as reached; e.g. once
     * isNeedBlockXAdd returns true, plus-horizontal stays disabled until a later size click
     * recomputes it.
     */
    private void setButtonsAddStates() {
        mPlusXButton.setEnabled(!mGalleryLoadManager.isNeedBlockXAdd());
        mPlusYButton.setEnabled(!mGalleryLoadManager.isNeedBlockYAdd());
        mMinusXButton.setEnabled(!mGalleryLoadManager.isNeedBlockXRemove());
        mMinusYButton.setEnabled(!mGalleryLoadManager.isNeedBlockYRemove());
    }

    /**
     * Null-checked because the manager exists only after onCreate has run.
     */
    public void chooseImage() {
        if (mGalleryLoadManager != null) {
            mGalleryLoadManager.chooseImage();
        }
    }

    public void onResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Cancelled or failed picks are ignored, leaving the prompt text and button states as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            if (mGalleryLoadManager != null) {
                mTextView.setVisibility(View.INVISIBLE);
                mGalleryLoadManager.onResult(requestCode, resultCode, imageReturnedIntent);
                // All four buttons are enabled here without consulting the block flags; the next
                // size click recomputes them through setButtonsAddStates.
                mPlusYButton.setEnabled(true);
                mPlusXButton.setEnabled(true);
                mMinusXButton.setEnabled(true);
                mMinusYButton.setEnabled(true);
            }
        }
    }
}
