package ru.dalvenia.patnashki;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.view.WindowManager;

/**
 * Helpers shared by the menu, the level dialogs and the win dialog.
 */
public class Utils {

    private Utils() {
    }

    /**
     * A connection that is still being set up counts as online.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Shows the dialog, then stretches its window over the whole screen in fullscreen mode.
     */
    public static void showFullScreenDialog(Dialog dialog) {
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 1-based number of the last level that is not closed, 0 when all are closed. Stars {3, 1, 5,
     * 4} give 3.
     */
    public static int getLastOpenLevel(int[] stars) {
        int lastOpenLevel = 0;
        for (int i = 0; i < stars.length; i++) {
            if (stars[i] != PreferencesOfApplication.LEVEL_CLOSED) {
                lastOpenLevel = i + 1;
            }
        }
        return lastOpenLevel;
    }
}
