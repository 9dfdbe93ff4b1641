/*
 * Runs a step-by-step tip over the game screen. Each accepted nextAnimation call shows a new rules
 * text with a fade-in. When that fade ends, the class either slides a hand image onto the centre
 * of a target view or re-enables the next button. The object listens to both the text and hand
 * animations, so onAnimationEnd tells them apart by comparing against the stored animation
 * objects. animationFinished blocks new steps while one is still playing, and numOfAnimation
 * counts the steps.
 */
package ru.dalvenia.patnashki;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AnimationOfTip implements Animation.AnimationListener {
	
	private final static String TAG = "AnimationOfTip";
	
	int numOfAnimation = 1;
	Animation appearAnimation;
	Animation alphaAnim;
	TranslateAnimation moveHandAnim;
	int idOfPictureForHand = 0;
	int startPointsOfHand[];
	int[] shifts;
	ImageView imageViewForChange;
	int correctionCoordinateX = 0;
	int correctionCoordinateY = 0;

	RelativeLayout layoutForStopAnimation;
	ImageView handView;
	TextView textWithRules;
	ImageView solutionButton;
	ImageView answerImageView;
	ImageButton nextAnimationButton;
	boolean notBoxAnimation = false;
	boolean startNextAnimation = false;
	
	boolean animationFinished = true;
	int[] handLocationInWindow;
	
	Context context;

	/**
	 * The context must be an Activity that holds the rules views, since it is cast to look them
	 * up. It shows the first rules text straight away. No listener is set on appearAnimation yet,
	 * so the end of this first fade triggers nothing.
	 */
	AnimationOfTip(Context context, ImageView answerImageView, RelativeLayout layoutForStopAnimation) {
		this.layoutForStopAnimation = layoutForStopAnimation;
		this.context = context;
		handView = (ImageView)((Activity)context).findViewById(R.id.handRules);
		textWithRules = (TextView)((Activity)context).findViewById(R.id.text_of_rules);
		solutionButton = (ImageView)((Activity)context).findViewById(R.id.watchButton);
		this.answerImageView = answerImageView;
		nextAnimationButton = (ImageButton)((Activity)context).findViewById(R.id.nextRuleButton);
		
		textWithRules.setText(context.getResources().getString(R.string.rules_5));
		
		appearAnimation = AnimationUtils.loadAnimation(context, R.anim.appear_rules);
		textWithRules.startAnimation(appearAnimation);
		
		textWithRules.setVisibility(View.VISIBLE);
		handView.setVisibility(View.VISIBLE);
		
		alphaAnim = AnimationUtils.loadAnimation(context, R.anim.alpha);
		
		handLocationInWindow = new int[2];
		startPointsOfHand = new int[2];
		startPointsOfHand[0] = 0;
		startPointsOfHand[1] = 0;
	}
	
	/**
	 * numOfAnimation goes up after each step that runs, so this turns true only once the third
	 * step has run.
	 */
	public boolean isLastAnimation() {
		return (numOfAnimation>3);
	}
	
	public void nextAnimation() {
		if (animationFinished) {
			Log.d(TAG, "numOfAnimation "+numOfAnimation);
			switch(numOfAnimation) {
				case 1:{
					textWithRules.setText(context.getResources().getText(R.string.rules_6));
					// The listener is attached here rather than in the constructor, so only fades
					// started by a step drive the follow-up hand move or the button re-enable.
					appearAnimation.setAnimationListener(this);
					textWithRules.startAnimation(appearAnimation);
					animationFinished = false;
					notBoxAnimation = true;
					startNextAnimation = false;
					idOfPictureForHand = R.drawable.hand_push;
					imageViewForChange = solutionButton;
					
					break;
				}
				case 2:{
					textWithRules.setText(context.getResources().getText(R.string.rules_8));
					appearAnimation.setAnimationListener(this);
					textWithRules.startAnimation(appearAnimation);
					animationFinished = false;
					notBoxAnimation = false;
					break;
				}
				case 3:{
					// Clearing the animation drops the offset that setFillAfter kept, before the
					// hand is hidden.
					handView.clearAnimation();
					handView.setVisibility(View.INVISIBLE);
					textWithRules.setVisibility(View.INVISIBLE);
					answerImageView.setVisibility(View.INVISIBLE);
					break;
				}
			}
			// A call made while a step is still running skips the whole block, so the step counter
			// does not move.
			numOfAnimation++;
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {

	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		Log.d("Rat", "END_ANIM");
		if (animation.equals(appearAnimation)) {
			if (notBoxAnimation) {
				shifts = calculateShiftsForHand(imageViewForChange);
				moveHand(
						startPointsOfHand[0], shifts[0],
						startPointsOfHand[1], shifts[1]
						);
			} else {
				animationFinished = true;
				nextAnimationButton.setEnabled(true);
			}
		} else if (animation.equals(moveHandAnim)) {
			// The hand picture is swapped only once. The id is reset to 0 so that later move ends
			// leave the background alone.
			if (idOfPictureForHand == R.drawable.hand_push || idOfPictureForHand == R.drawable.hand) {
				handView.setBackgroundResource(idOfPictureForHand);
				idOfPictureForHand = 0;
			}
			// Only a move onto solutionButton reveals the answer and frees the next step; in the
			// shown steps it is the only target.
			if (imageViewForChange.equals(solutionButton)) {
				((GameActivity)context).buttonSoundStart();
		    	answerImageView.setVisibility(View.VISIBLE);
		    	answerImageView.startAnimation(alphaAnim);
		    	animationFinished = true;
			}
			
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {

	}
	
	/**
	 * Returns the offset from the hand's centre to the target's centre, in window pixels. For
	 * example, a hand at (100,200) sized 40x60 has its centre at (120,230). A target at (300,500)
	 * sized 80x40 then gives 300-120+40 = 220 and 500-230+20 = 290.
	 */
	private int[] calculateShiftsForHand(ImageView imageView) {
		correctionCoordinateX = handView.getWidth()/2;
		correctionCoordinateY = handView.getHeight()/2;
		
		handView.getLocationInWindow(handLocationInWindow);
	    handLocationInWindow[0] = handLocationInWindow[0]+correctionCoordinateX;
	    handLocationInWindow[1] = handLocationInWindow[1]+correctionCoordinateY;
		
	    int position[] = new int[2];
	    int shifts[] = new int[2];
	    imageView.getLocationInWindow(position);
	    int sizeCorrectionX = imageView.getWidth()/2;
	    int sizeCorrectionY = imageView.getHeight()/2;
	    shifts[0] = position[0] - handLocationInWindow[0] + sizeCorrectionX;
	    shifts[1] = position[1] - handLocationInWindow[1] + sizeCorrectionY;
	   
	    return shifts;
	}
	
	/**
	 * The end point is saved as the next start point because setFillAfter leaves the hand at the
	 * moved offset.
	 */
	private void moveHand(int x1, int x2, int y1, int y2) {
		moveHandAnim = new TranslateAnimation(x1, x2, y1, y2);
		long duration = calculateSpeed(x1, x2, y1, y2);
		moveHandAnim.setDuration(duration);
		moveHandAnim.setFillAfter(true);
		moveHandAnim.setAnimationListener(this);
		handView.startAnimation(moveHandAnim);
		startPointsOfHand[0] = x2;
		startPointsOfHand[1] = y2;
	}
	
	/**
	 * The duration grows with the straight-line distance. For a move from (0,0) to (220,290) the
	 * distance is about 364.01, and the cast cuts it to 364 before it is multiplied by
	 * SPEED_ANIM_PER_PIXEL.
	 */
	private long calculateSpeed(double x1, double x2, double y1, double y2) {
		double hypotenuse = Math.sqrt(Math.pow(x1-x2, 2) + Math.pow(y1-y2, 2));
		return (long) hypotenuse * PreferencesOfApplication.SPEED_ANIM_PER_PIXEL;
	}
}
