/*
 * Shows a rating prompt whose Ok and No buttons act according to the stage held in mMenuItemRate.
 * From MAIN, Ok moves to RATE (rating question, Later shown) and No moves to SEND (feedback
 * question). In RATE, Ok removes the fragment at once and opens the store page; in SEND, Ok opens
 * an email chooser and plays the hide animation. No in RATE or SEND only hides the fragment. Every
 * Ok or No outside MAIN also calls setNeverShowRate on the shared preferences, while Later only
 * hides the fragment.
 */
package ru.dalvenia.patnashki;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class FragmentRate extends Fragment implements View.OnClickListener {

    TextView mOkTextView;
    TextView mNoTextView;
    TextView mLaterTextView;
    TextView mQuestionTextView;
    View mParentView;
    /**
     * Current stage of the prompt; every new instance starts at MAIN.
     */
    MenuItemRate mMenuItemRate = MenuItemRate.MAIN;
    Animation mHideAnimationFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_rate_game, container, false);
        mQuestionTextView = (TextView) mParentView.findViewById(R.id.text_view_question_fragment_rate_game);
        mOkTextView = (TextView) mParentView.findViewById(R.id.ok_text_view_fragment_rate_game);
        mNoTextView = (TextView) mParentView.findViewById(R.id.no_text_view_fragment_rate_game);
        mLaterTextView = (TextView) mParentView.findViewById(R.id.later_text_view_fragment_rate_game);

        mOkTextView.setOnClickListener(this);
        mNoTextView.setOnClickListener(this);
        mLaterTextView.setOnClickListener(this);

        // Loaded once here and reused by hideFragment, which attaches a fresh listener on each
        // call.
        mHideAnimationFragment = AnimationUtils.loadAnimation(getContext(), R.anim.hide_menu);

        return mParentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_text_view_fragment_rate_game:
                switch (mMenuItemRate) {
                    case MAIN:
                        mMenuItemRate = MenuItemRate.RATE;
                        mQuestionTextView.setText(getString(R.string.rate_game));
                        mOkTextView.setText(getString(R.string.rate));
                        mLaterTextView.setVisibility(View.VISIBLE);
                        break;
                    case RATE:
                        // Removed without the hide animation before the store is opened.
                        removeThisFragment();
                        rateApp();
                        setNeverShowRateFragment();
                        break;
                    case SEND:
                        sendEmail();
                        hideFragment();
                        setNeverShowRateFragment();
                        break;
                }
                break;
            case R.id.no_text_view_fragment_rate_game:
                switch (mMenuItemRate) {
                    case MAIN:
                        mMenuItemRate = MenuItemRate.SEND;
                        mOkTextView.setText(getString(R.string.send));
                        mQuestionTextView.setText(getString(R.string.send_info_game));
                        break;
                    case RATE:
                        hideFragment();
                        setNeverShowRateFragment();
                        break;
                    case SEND:
                        hideFragment();
                        setNeverShowRateFragment();
                        break;
                }
                break;
            case R.id.later_text_view_fragment_rate_game:
                hideFragment();
                break;
        }

    }

    /**
     * Recorded in SingletonSharedPreferences after any final Ok or No answer.
     */
    private void setNeverShowRateFragment() {
        SingletonSharedPreferences.get(getContext()).setNeverShowRate();
    }

    void removeThisFragment() {
        try {
            // Any exception is caught and printed, for example when getActivity returns null once
            // the fragment is detached.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmail() {
        // The mailto URI carries the address from the email string resource; ACTION_SENDTO with
        // that scheme limits the chooser to apps that handle it.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    private void rateApp() {
        // Opens the store listing for this app's own package name.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
    }

    private enum MenuItemRate {
        RATE, MAIN, SEND
    }

    public static Fragment newFragment() {
        return new FragmentRate();
    }

    void hideFragment() {
        // The fragment is removed only when the animation ends, so it stays attached while the
        // animation plays.
        mHideAnimationFragment.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeThisFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mParentView.startAnimation(mHideAnimationFragment);
    }
}
