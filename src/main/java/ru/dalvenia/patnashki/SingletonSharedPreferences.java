/*
 * Loads the app's settings from the private "preferences" store once, on the first get, and keeps
 * them in fields for quick reads. Each setter writes the new value with apply, which saves in the
 * background, and updates the cached field, so getters see the change at once. It also counts
 * launches toward a rating prompt. The prompt is due once the count reaches
 * NUM_OF_GAMES_BEFORE_RATE and stays due until setNeverShowRate turns it off.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.content.SharedPreferences;

public class SingletonSharedPreferences {
    private static SingletonSharedPreferences singletonSharedPreferences;

    /**
     * Defaults used when nothing is saved yet: music at half volume, sound at full volume and slow
     * chip animation.
     */
    private static final float VOLUME_OF_MUSIC =0.5f;
    private static final float VOLUME_OF_SOUND=1;

    float volumeOfMusic;
    float volumeOfSound;
    boolean firstStart;
    boolean needTip;

    boolean signIn;

    private static final boolean SPEED_OF_CHIPS =false;
    boolean fastSpeed;

    private static final String APP_PREFERENCES="preferences";
    private static final String KEY_OF_VOLUME_MUSIC="volume_music";
    private static final String KEY_OF_VOLUME_SOUND="volume_sound";
    private static final String KEY_OF_SPEED="speed_animation";
    private static final String KEY_OF_TIP="tip_for_level";
    private static final String KEY_OF_FIRST_START="first_start";
    private static final String KEY_OF_SIGN_IN="sign_in";
    private static final String KEY_NUM_OF_ENTERS="num_of_enters";
    private static final String KEY_IS_SHOW_RATE="is_show_rate";

    private SharedPreferences sharedPreferences;

    private int mNumOfGames=0;
    private boolean mIsShowRate=true;

    private SingletonSharedPreferences(Context context){
        sharedPreferences=context.getSharedPreferences(APP_PREFERENCES,Context.MODE_PRIVATE);

        volumeOfMusic=sharedPreferences.getFloat(KEY_OF_VOLUME_MUSIC, VOLUME_OF_MUSIC);
        volumeOfSound=sharedPreferences.getFloat(KEY_OF_VOLUME_SOUND, VOLUME_OF_SOUND);

        firstStart=sharedPreferences.getBoolean(KEY_OF_FIRST_START,true);
        needTip=sharedPreferences.getBoolean(KEY_OF_TIP,true);
        fastSpeed=sharedPreferences.getBoolean(KEY_OF_SPEED, SPEED_OF_CHIPS);

        // Sign-in defaults to true when nothing is saved.
        signIn=sharedPreferences.getBoolean(KEY_OF_SIGN_IN,true);

        // addNewEnter caps this counter, so the stored value stays between 0 and
        // NUM_OF_GAMES_BEFORE_RATE.
        mNumOfGames=sharedPreferences.getInt(KEY_NUM_OF_ENTERS,0);
        mIsShowRate=sharedPreferences.getBoolean(KEY_IS_SHOW_RATE,true);
    }

    public static SingletonSharedPreferences get(Context context){
        if (singletonSharedPreferences==null){
            singletonSharedPreferences=new SingletonSharedPreferences(context);
        }

        return singletonSharedPreferences;
    }

    boolean isShowRating(){
        // True only when the counter equals the limit, 4, exactly and the prompt was not turned
        // off; since addNewEnter stops at 4, this stays true on every later check until
        // setNeverShowRate.
        return (mNumOfGames== PreferencesOfApplication.NUM_OF_GAMES_BEFORE_RATE && mIsShowRate);
    }

    void setNeverShowRate(){
        SharedPreferences.Editor editor=sharedPreferences.edit();
        mIsShowRate=false;
        editor.putBoolean(KEY_IS_SHOW_RATE,false);
        editor.apply();
    }

    void addNewEnter(){
        // Example: four launches move the count to 1, 2, 3 and 4; from the fifth launch on,
        // nothing changes and nothing is written.
        if (mNumOfGames < PreferencesOfApplication.NUM_OF_GAMES_BEFORE_RATE){
            mNumOfGames++;
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putInt(KEY_NUM_OF_ENTERS,mNumOfGames);
            editor.apply();
        }
    }

    public float getVolumeOfMusic() {
        return volumeOfMusic;
    }

    public float getVolumeOfSound() {
        return volumeOfSound;
    }

    /**
     * Saves all three settings in one apply and then updates the cache, so the caller must pass
     * every value, even unchanged ones.
     */
    public void savePreferences(float volumeMusicOver, float volumeSoundOver, boolean fastSpeedOver){
        SharedPreferences.Editor editor=sharedPreferences.edit();

        editor.putFloat(KEY_OF_VOLUME_MUSIC,volumeMusicOver);
        editor.putFloat(KEY_OF_VOLUME_SOUND,volumeSoundOver);
        editor.putBoolean(KEY_OF_SPEED,fastSpeedOver);

        editor.apply();

        volumeOfSound=volumeSoundOver;
        volumeOfMusic=volumeMusicOver;
        fastSpeed=fastSpeedOver;
    }

    public boolean isFirstStart() {
        // Unlike the other getters, this rereads storage and clears the flag after a true result,
        // so only the first call on fresh data returns true and every later call returns false.
        firstStart=sharedPreferences.getBoolean(KEY_OF_FIRST_START,true);
        if (firstStart){
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putBoolean(KEY_OF_FIRST_START,false);
            editor.apply();
        }
        return firstStart;
    }

    public boolean isNeedTip() {
        return needTip;
    }

    public void setNeedTip(boolean result){
        SharedPreferences.Editor editor=sharedPreferences.edit();

        editor.putBoolean(KEY_OF_TIP,result);

        editor.apply();
        needTip=result;
    }

    public boolean isFastSpeed() {
        return fastSpeed;
    }

    public boolean isSignIn() {
        return signIn;
    }

    public void setSignIn(boolean signIn) {
        SharedPreferences.Editor editor=sharedPreferences.edit();

        editor.putBoolean(KEY_OF_SIGN_IN, signIn);

        editor.apply();
        this.signIn = signIn;
    }
}
