/*
 * Keeps one process-wide Google sign-in state in two flags. mSignIn holds the saved choice.
 * mSignInEachActivity starts from the same choice, and callers can switch it for the running
 * process without saving it. setSignIn saves the choice through SingletonSharedPreferences and
 * sets both flags to it.
 */
package ru.dalvenia.patnashki;

import android.content.Context;

public class SingletonGoogleApi {
    private static SingletonGoogleApi mSingletonGoogleApi;

    private boolean mSignInEachActivity;

    private boolean mSignIn;

    private SingletonSharedPreferences singletonSharedPreferences;

    private SingletonGoogleApi(Context context) {
        // These true values are overwritten at once by the saved choice, which itself defaults to
        // true.
        mSignInEachActivity=true;
        mSignIn=true;
        singletonSharedPreferences=SingletonSharedPreferences.get(context);
        mSignIn=singletonSharedPreferences.isSignIn();
        mSignInEachActivity=mSignIn;
    }

    public static SingletonGoogleApi get(Context context){
        // The context is used only on the first call; later calls return the same instance.
        if (mSingletonGoogleApi==null){
            mSingletonGoogleApi=new SingletonGoogleApi(context);
        }

        return mSingletonGoogleApi;
    }

    public boolean isSignInEachActivity() {
        return mSignInEachActivity;
    }

    public void setSignInEachActivity(boolean isSignInEachActivity) {
        mSignInEachActivity=isSignInEachActivity;
    }

    public boolean isSignIn() {
        return mSignIn;
    }

    public void setSignIn(boolean signIn) {
        singletonSharedPreferences.setSignIn(signIn);
        mSignIn = signIn;
        mSignInEachActivity = signIn;
    }
}
