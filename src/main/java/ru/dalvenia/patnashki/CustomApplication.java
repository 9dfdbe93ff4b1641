/*
 * Keeps the running Application in a static field and lazily loads two fonts from assets, caching
 * each in a static field so later calls reuse one Typeface.
 */
package ru.dalvenia.patnashki;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

public class CustomApplication extends Application {
    private static CustomApplication mInstance;

    /**
     * The context is used only on the first call, to reach the assets.
     */
    public static final Typeface getTypefaceForChips(Context ctx){
        if(chipTypeface == null) {
            chipTypeface = Typeface.createFromAsset(ctx.getAssets(),"fonts/BebasNeue_Regular.otf");
        }
        return chipTypeface;
    }

    public static final Typeface getRedOctober(Context ctx){
        if(redTypeface == null) {
            redTypeface = Typeface.createFromAsset(ctx.getAssets(),"fonts/Red_October_Fat.ttf");
        }
        return redTypeface;

    }
    private static Typeface chipTypeface;
    private static Typeface redTypeface;
    @Override
    public void onCreate(){
        super.onCreate();
        mInstance = this;

    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized CustomApplication getInstance() {

        return mInstance;

    }
}
