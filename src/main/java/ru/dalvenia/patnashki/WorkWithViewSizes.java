/*
 * Sizes dialogs and places buttons based on the background_levels image. correctSizeOfWindowDialog
 * sets the dialog width to that image's decoded width and lets the height wrap its content. The
 * two setup methods treat the image's intrinsic height as a band centred in the activity's decor
 * view and set button Y positions inside it.
 */
package ru.dalvenia.patnashki;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

/**
 * Вспомогательный класс для определения параметров отрисовки меню на активити
 * и диалоговых окон
 */

public class WorkWithViewSizes {

    private WorkWithViewSizes(){
    }

    public static void correctSizeOfWindowDialog(Dialog dialog) {

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the current attributes so only the width and height change.
        lp.copyFrom(window.getAttributes());
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(dialog.getContext().getResources(), R.drawable.background_levels, dimensions);
        // decodeResource applies density scaling, so this is the scaled bitmap width in pixels.
        lp.width = dimensions.outWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public static void setupManagerButtons(Context context, ImageButton cancelButton, ImageButton backButton) {
        // The context must be an Activity or the cast throws. The decor height is 0 until the
        // window is laid out.
        Activity activity = (Activity)context;
        int height = activity.getWindow().getDecorView().getHeight();

        Drawable background = ContextCompat.getDrawable(activity, R.drawable.background_levels);
        int heightOfBackground = background.getIntrinsicHeight();
        int shiftOfHeight = activity.getResources().getDimensionPixelOffset(R.dimen.margins_for_cancel_button);
        // Places the cancel button shiftOfHeight below the top of the centred band. With height
        // 1000, a 600 px background and a 20 px shift, the result is 500-300+20=220.
        int locationOfCancelButtonHeight = height / 2 - heightOfBackground / 2 + shiftOfHeight;
        // Keeps the back button's bottom edge shiftOfHeight above the band's bottom, which is why
        // its own height is subtracted. A 50 px button gives 500+300-20-50=730.
        int locationOfBackButtonHeight = height / 2 + heightOfBackground / 2 - shiftOfHeight
                - backButton.getHeight();

        cancelButton.setY(locationOfCancelButtonHeight);
        backButton.setY(locationOfBackButtonHeight);

    }

    public static void setupCancelButton(Context context, ImageButton cancelButton) {
        Activity activity = (Activity)context;
        int height = activity.getWindow().getDecorView().getHeight();

        Drawable background = ContextCompat.getDrawable(activity, R.drawable.background_levels);
        int heightOfBackground = background.getIntrinsicHeight();
        int shiftOfHeight = activity.getResources().getDimensionPixelOffset(R.dimen.margins_for_cancel_button);
        // Uses the same cancel position formula as setupManagerButtons.
        int locationOfCancelButtonHeight = height / 2 - heightOfBackground / 2 + shiftOfHeight;

        cancelButton.setY(locationOfCancelButtonHeight);
    }


}
