/*
 * Dialog whose setContentView also removes the title bar and makes the window transparent,
 * full-screen and match-parent in both directions.
 */
package ru.dalvenia.patnashki;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

public class DialogFullScreen extends Dialog {
    public DialogFullScreen(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The title feature must be requested before content is set, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
