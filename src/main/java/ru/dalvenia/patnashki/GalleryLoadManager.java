/*
 * Lets the user pick a gallery image, shows it in a zoomable view with a grid over it, and reports
 * the visible part as a crop frame in pixels of the full image. chooseImage starts the picker, and
 * the activity must forward the result to onResult. onResult measures the image on a worker thread
 * and loads a view-width copy through Picasso. onBitmapLoaded then picks a starting row count and
 * sizes the view. The add and remove methods change the grid, and getFrame maps the current pan
 * and zoom back to full-image coordinates.
 */
package ru.dalvenia.patnashki;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GalleryLoadManager {

    static final int GALLERY_REQUEST = 1112;
    private static final String TAG = GalleryLoadManager.class.getSimpleName();
    private Activity mActivity;

    private SubsamplingScaleImageView mLoadImageView;
    private GridImageView mGridImageView;

    private static final int MAX_NUM_X_CHIPS = 6;
    private static final int MAX_NUM_Y_CHIPS = 8;

    private static final int MIN_NUM_X_CHIPS = 4;
    private static final int MIN_NUM_Y_CHIPS = 3;

    /**
     * This is the largest allowed excess of rows over columns. Once rows are one more than
     * columns, the guards stop rows from growing and columns from shrinking.
     */
    private static final int FORBIDDEN_SIZES = 1;

    private static final int X_CHIPS_NORMAL = 4;

    private Bitmap mBitmap;
    private Uri mChooseImageUri;

    private boolean mIsImageChoose = false;


    /**
     * Columns start at 4 and stay in 4..6. Rows stay 0 until an image loads, then move within
     * 3..8.
     */
    private int mXSize = X_CHIPS_NORMAL;
    private int mYSize = 0;

    private Handler mHandler = new Handler();

    private int mWholeImageWidth = 0;
    private int mWholeImageHeight = 0;

    private int mWidthImage = 0;

    private Rect mSizeRectFullSizeImage = new Rect();

    GalleryLoadManager(Activity activity, SubsamplingScaleImageView loadImageView, GridImageView gridImageView) {
        mActivity = activity;
        mLoadImageView = loadImageView;
        mGridImageView = gridImageView;
    }


    public boolean isImageChoose() {
        return mIsImageChoose;
    }

    public boolean isNeedBlockXAdd() {
        return mXSize == MAX_NUM_X_CHIPS;
    }

    public boolean isNeedBlockYAdd() {
        return (mYSize - mXSize >= FORBIDDEN_SIZES) || (mYSize == MAX_NUM_Y_CHIPS);
    }

    public boolean isNeedBlockXRemove() {
        return (mYSize - mXSize >= FORBIDDEN_SIZES) || (mXSize == MIN_NUM_X_CHIPS);
    }

    public boolean isNeedBlockYRemove() {
        return mYSize == MIN_NUM_Y_CHIPS;
    }

    public void addSizeX() {
        mXSize = mXSize < MAX_NUM_X_CHIPS ? mXSize + 1 : MAX_NUM_X_CHIPS;
        changeSizeImage();
    }

    public void removeSizeX() {
        if (mYSize - mXSize >= FORBIDDEN_SIZES) return;
        mXSize = mXSize > MIN_NUM_X_CHIPS ? mXSize - 1 : MIN_NUM_X_CHIPS;
        changeSizeImage();
    }

    public void addSizeY() {
        if (mYSize - mXSize >= FORBIDDEN_SIZES) return;
        mYSize = mYSize < MAX_NUM_Y_CHIPS ? mYSize + 1 : MAX_NUM_Y_CHIPS;
        changeSizeImage();
    }

    public void removeSizeY() {
        mYSize = mYSize > MIN_NUM_Y_CHIPS ? mYSize - 1 : MIN_NUM_Y_CHIPS;
        changeSizeImage();
    }

    private void changeSizeImage() {
        // The integer division happens first, so the cells are square. A 1080 px wide view with 4
        // columns gives 270 px cells, and 5 rows make the view 1350 px high.
        final int newHeightImage = (mWholeImageWidth / mXSize) * mYSize;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(mWholeImageWidth, newHeightImage);
        mLoadImageView.setLayoutParams(rl);
        mGridImageView.setGrid(mXSize, mYSize);

    }

    public void chooseImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        mActivity.startActivityForResult(photoPickerIntent, GALLERY_REQUEST);
    }

    public void onResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        mChooseImageUri = imageReturnedIntent.getData();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The image's dimensions are read off the main thread. The sizes go into fields
                // that the Picasso callback and getFrame read later.
                mSizeRectFullSizeImage = WorkWithPictures.decodeSizeBitmapFromUri(mChooseImageUri, mActivity);
                mWholeImageWidth = mLoadImageView.getWidth();

                // The loaded copy keeps the image's aspect at the view's width. For example, a
                // 3000×4000 image in a 1080 px view gives a height of 1440 px.
                mWholeImageHeight = (mSizeRectFullSizeImage.height() * mWholeImageWidth) / mSizeRectFullSizeImage.width();

                // The Picasso load into the Target is started on the handler's thread, which is
                // the thread that built this manager.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(mActivity).load(mChooseImageUri).resize(mWholeImageWidth, mWholeImageHeight).into(mTarget);

                    }
                });
            }
        });

        thread.start();

    }

    /**
     * The Target is held in a field so that it stays strongly referenced while Picasso loads,
     * since Picasso keeps Targets only weakly.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mBitmap = bitmap;

            // The row count is derived from the image aspect: 1440 / 270 = 5. It is then capped to
            // X + 1 and to 8, and raised to at least 3.
            int sizeFish = mWholeImageWidth / mXSize;
            mYSize = mWholeImageHeight / sizeFish;

            // Example: a 2400 px high copy with 270 px cells gives 8 rows. That is more than one
            // above 4 columns, so rows drop to 5.
            if (mYSize - mXSize > FORBIDDEN_SIZES) {
                mYSize = mXSize + FORBIDDEN_SIZES;
            }

            mYSize = mYSize < MAX_NUM_Y_CHIPS ? mYSize : MAX_NUM_Y_CHIPS;
            mYSize = mYSize > MIN_NUM_Y_CHIPS ? mYSize : MIN_NUM_Y_CHIPS;

            mLoadImageView.setMinScale(1f);
            mLoadImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            // Scale 1, centred on the bitmap's middle, shows the copy at view width to match the
            // resize in onResult. changeSizeImage then trims the view height to whole cells.
            mLoadImageView.setImage(ImageSource.bitmap(mBitmap), new ImageViewState(1f, new PointF(mWholeImageWidth / 2, mWholeImageHeight / 2), 0));
            changeSizeImage();
            mIsImageChoose = true;

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    public RectF getFrame() {
        RectF rect = new RectF();
        // getPanRemaining gives, for each side, how much of the image lies beyond the view in
        // screen pixels. Dividing by the scale turns these into pixels of the loaded copy.
        mLoadImageView.getPanRemaining(rect);
        float scale = mLoadImageView.getScale();


        //переводим в начальный размер
        rect.top /= scale;
        rect.bottom /= scale;
        rect.left /= scale;
        rect.right /= scale;

        RectF realRect = new RectF();
        realRect.left = rect.left;
        realRect.right = realRect.left + mLoadImageView.getWidth() / scale;

        realRect.top = rect.top;
        realRect.bottom = realRect.top + mLoadImageView.getHeight() / scale;

        Log.d(TAG, "fisrstRealRect = " + realRect.toShortString());

        // The visible right edge plus the remaining right pan is the loaded copy's whole width, so
        // k is the loaded width over the full width. For example, 1080 over 4320 gives 0.25, and a
        // left edge of 100 becomes 400 in the full image.
        float k = realRect.right + rect.right;
        k /= mSizeRectFullSizeImage.width();


        realRect.left /= k;
        realRect.right /= k;
        realRect.top /= k;
        realRect.bottom /= k;

        // The edges are clamped so that later cropping with them stays inside the full image.
        if (realRect.right > mSizeRectFullSizeImage.width()) realRect.right = mSizeRectFullSizeImage.width();
        if (realRect.bottom > mSizeRectFullSizeImage.height()) realRect.bottom = mSizeRectFullSizeImage.height();

        Log.d(TAG, "fullSizeImage = " + mSizeRectFullSizeImage.toShortString());
        Log.d(TAG, "realRect = " + realRect.toShortString());

        return realRect;
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    public Uri getChooseImageUri() {
        return mChooseImageUri;
    }

    public int getXSize() {
        return mXSize;
    }

    public int getYSize() {
        return mYSize;
    }
}
