/*
 * Runs the step-by-step rules tutorial. Each nextAnimation call fades in the next rule text and
 * sets up what the pointing hand will do once the text has appeared. onAnimationEnd chains the
 * rest: after the text, the hand moves to a cell of the answer grid or to a button's centre. After
 * each move it swaps the hand picture, plays the button sound, shows the answer, resets the field
 * or moves a chip on the RulesSurface. animationFinished blocks new steps until a chain ends, and
 * then the next-rule button is enabled. All positions are window coordinates captured in the
 * constructor.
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
import android.widget.TextView;

public class AnimationOfRules implements Animation.AnimationListener {

    ImageView handView, solutionButton, meshButton, answerImageView;
    ImageButton nextAnimationButton;
    TextView textWithRules;
    Context context;
    RulesSurface rulesSurf;

    TranslateAnimation moveHandAnim;
    Animation alphaAnim, appearAnimation, disappearAnimation;

    /**
     * Number of the step the next nextAnimation call will run, from 1 to 8. It wraps back to 1
     * after step 8.
     */
    int numOfAnimation = 1;
    int correctionCoordinateX = 0; //половина от размера руки
    int correctionCoordinateY = 0;
    /**
     * These flags choose what happens after the text fades in. boxAnimation targets a grid cell,
     * notBoxAnimation targets imageViewForChange, and with neither set the step ends at once.
     * startNextAnimation makes the first hand move on the grid be followed by a chip move and a
     * second hand move. animationFinished stays false while a chain runs.
     */
    boolean boxAnimation = false;
    boolean notBoxAnimation = false;
    boolean startNextAnimation = false;
    boolean animationFinished = true;

    /**
     * Drawable to put on the hand when the current move ends, or 0 for no change.
     */
    int idOfPictureForHand = 0;
    ImageView imageViewForChange;

    /**
     * End point of the last hand move, used as the start of the next one. Fill-after leaves the
     * hand drawn there, but its layout position does not change.
     */
    int[] startPointsOfHand = new int[2];
    int[] shifts = new int[2]; // смещения для руки
    int[] handLocationInWindow = new int[2]; // координаты центра руки
    int[] boxLocation = new int[2];
    int[] sizeOfBox = new int[2];
    /**
     * Column and row, counted from 1, of the chip the hand taps and of the cell the hand moves to
     * after the chip slides.
     */
    int[] chipsOnBox = new int[2];
    int[] nextChipOnBox = new int[2];


    AnimationOfRules(RulesSurface rulesSurf, ImageView answerImageView, Context context) {
        this.rulesSurf = rulesSurf;
        solutionButton = (ImageView) ((Activity)context).findViewById(R.id.watchButton);
        handView = (ImageView) ((Activity) context).findViewById(R.id.handRules);
        textWithRules = (TextView) ((Activity) context).findViewById(R.id.text_of_rules);
        meshButton = (ImageView) ((Activity)context).findViewById(R.id.meshButton);
        nextAnimationButton = (ImageButton) ((Activity)context).findViewById(R.id.nextRuleButton);
        this.answerImageView = answerImageView;
        this.context = context;
        // Sizes and window locations read here are zero before layout, so the views must already
        // be measured and placed when this runs.
        sizeOfBox[0] = answerImageView.getWidth();
        sizeOfBox[1] = answerImageView.getHeight();
        correctionCoordinateX = handView.getWidth()/2;
        correctionCoordinateY = handView.getHeight()/2;
        answerImageView.getLocationInWindow(boxLocation);
        handView.getLocationInWindow(handLocationInWindow);
        // Turns the hand's top-left corner into its centre, so every shift aims the hand's centre
        // at the target.
        handLocationInWindow[0] += correctionCoordinateX;
        handLocationInWindow[1] += correctionCoordinateY;
        startPointsOfHand[0] = 0;
        startPointsOfHand[1] = 0;
        imageViewForChange = answerImageView;
        appearAnimation = AnimationUtils.loadAnimation(context, R.anim.appear_rules);
        disappearAnimation = AnimationUtils.loadAnimation(context, R.anim.disappear_rules);
        alphaAnim = AnimationUtils.loadAnimation(context,R.anim.alpha);
    }

    public int nextAnimation() {
        // A call made while a chain is running does nothing and returns the unchanged step number.
        if (animationFinished) {
            nextTextRule(numOfAnimation);
            switch (numOfAnimation) {
                case 1:
                    // Step 1 only shows the text and the hand. Both target flags are false, so the
                    // end of the fade marks the step done.
                    notBoxAnimation = false;
                    boxAnimation = false;
                    textWithRules.setVisibility(View.VISIBLE);
                    handView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    animationFinished = false;
                    // boxAnimation stays true through steps 3 and 4 until step 5 clears it.
                    boxAnimation = true;

                    // The hand taps the chip in column 3, row 2, then follows it to cell (3,3).
                    chipsOnBox[0] = 3;
                    chipsOnBox[1] = 2;
                    nextChipOnBox[0] = 3;
                    nextChipOnBox[1] = 3;

                    startNextAnimation = true;
                    break;
                case 3:
                    animationFinished = false;

                    chipsOnBox[0] = 2;
                    chipsOnBox[1] = 2;
                    nextChipOnBox[0] = 3;
                    nextChipOnBox[1] = 2;

                    startNextAnimation = true;
                    break;
                case 4:
                    animationFinished = false;

                    chipsOnBox[0] = 2;
                    chipsOnBox[1] = 4;
                    nextChipOnBox[0] = 2;
                    nextChipOnBox[1] = 3;

                    startNextAnimation = true;

                    break;
                case 5:
                    // No target flag is set, so step 5 ends when its text has faded in.
                    animationFinished = false;
                    notBoxAnimation = false;
                    boxAnimation = false;
                    break;
                case 6:
                    animationFinished = false;
                    notBoxAnimation = true;
                    startNextAnimation = false;
                    // The hand goes to the solution button and shows the pushed picture on
                    // arrival, and that arrival reveals the answer image.
                    idOfPictureForHand = R.drawable.hand_push;
                    imageViewForChange = solutionButton;
                    break;
                case 7:
                    animationFinished = false;
                    // Hides the answer shown in step 6 and restores the normal hand picture before
                    // the hand heads to the mesh button.
                    answerImageView.setVisibility(View.INVISIBLE);
                    handView.setBackgroundResource(R.drawable.hand);
                    idOfPictureForHand = R.drawable.hand_push;
                    notBoxAnimation = true;
                    imageViewForChange = meshButton;
                    break;
                case 8:
                    animationFinished = false;
                    handView.setBackgroundResource(R.drawable.hand);
                    // Set to 0 so the increment below restarts the tour at step 1. notBoxAnimation
                    // is still true from step 7 and the target is the hand itself, whose shift
                    // works out to (0,0), so the hand glides back to its starting spot.
                    numOfAnimation = 0;
                    imageViewForChange = handView;
                    boxAnimation = false;
                    break;
            }
            numOfAnimation ++;
        }
        // Returns the number of the step the next call will run, for example 1 right after step 8.
        return numOfAnimation;
    }

    private void nextTextRule(int numOfRule) {
        // Looks up the strings rules_1 to rules_8 by name. getIdentifier returns 0 for a missing
        // name, and getText then throws.
        int idOfRule = context.getResources().getIdentifier("rules_"+numOfRule, "string", context.getPackageName());
        textWithRules.setText(context.getResources().getText(idOfRule));
        // Attaching the listener here makes onAnimationEnd see the fade-in end, which starts the
        // rest of the step.
        appearAnimation.setAnimationListener(this);
        textWithRules.startAnimation(appearAnimation);
    }

    private int[] calculateShiftsForHand(ImageView imageView) {
        int[] location = new int[2];
        int[] shifts = new int[2];
        imageView.getLocationInWindow(location);
        int sizeCorrectionX = imageView.getWidth()/2;
        int sizeCorrectionY = imageView.getHeight()/2;
        // The target view's centre minus the hand's centre gives the translation that puts the
        // hand on the middle of the view.
        shifts[0] = location[0]
                - handLocationInWindow[0]
                + sizeCorrectionX;
        shifts[1] = location[1]
                - handLocationInWindow[1]
                + sizeCorrectionY;
        return shifts;
    }

    private int[] calculateShiftsForHand(int xChip, int yChip) {
        int[] shifts = new int[2];
        // The box is treated as a 4 by 4 grid with indexes counted from 1. For a 400 px wide box
        // and column 3, this gives 100 * 3 - 50 = 250, the centre of the third column.
        int sizeCorrectionX = (sizeOfBox[0]/4 * xChip) - sizeOfBox[0]/8;
        int sizeCorrectionY = (sizeOfBox[1]/4 * yChip) - sizeOfBox[1]/8;
        shifts[0] = boxLocation[0]
                - handLocationInWindow[0]
                + sizeCorrectionX;
        shifts[1] = boxLocation[1]
                -handLocationInWindow[1]
                +sizeCorrectionY;
        return shifts;
    }

    private void moveHand(int startX, int xShift, int startY, int yShift) {

        moveHandAnim = new TranslateAnimation(
                startX,
                xShift,
                startY,
                yShift);
        // The duration grows with distance, so the hand moves at a steady speed.
        long duration = calculateSpeed(startX, xShift, startY, yShift);
        moveHandAnim.setDuration(duration);
        // Fill-after keeps the hand drawn at the end point, and the stored end point becomes the
        // start of the next move.
        moveHandAnim.setFillAfter(true);
        moveHandAnim.setAnimationListener(this);
        handView.startAnimation(moveHandAnim);
        startPointsOfHand[0] = xShift;
        startPointsOfHand[1] = yShift;
    }

    private long calculateSpeed(double x1, double x2, double y1, double y2) {
        double hypotenuse = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        // The cast applies to the distance before the multiplication, dropping any fraction. For
        // example, a move of 30 px across and 40 px down is 50 px, times SPEED_ANIM_PER_PIXEL
        // milliseconds.
        return (long) hypotenuse * PreferencesOfApplication.SPEED_ANIM_PER_PIXEL;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d("Rat", "END_ANIM");
        // Animations are told apart by comparing them with these two fields. In this class, only
        // the text fade-in and the hand moves get this listener.
        if (animation.equals(appearAnimation)) {
            if (boxAnimation) {
                shifts = calculateShiftsForHand(chipsOnBox[0],chipsOnBox[1]);
                moveHand(startPointsOfHand[0], shifts[0],
                        startPointsOfHand[1], shifts[1]);
                // Set after the move starts but read only when it ends, so the pushed picture
                // appears on arrival.
                idOfPictureForHand = R.drawable.hand_push;
            } else if (notBoxAnimation) {
                shifts = calculateShiftsForHand(imageViewForChange);
                moveHand(startPointsOfHand[0], shifts[0],
                        startPointsOfHand[1], shifts[1]);
            } else {
                animationFinished = true;
                nextAnimationButton.setEnabled(true);
            }
        } else if (animation.equals(moveHandAnim)) {
            // Swaps the hand picture once per move, then clears the id so later moves keep that
            // picture unless a step sets a new one.
            if (idOfPictureForHand == R.drawable.hand_push || idOfPictureForHand == R.drawable.hand) {
                handView.setBackgroundResource(idOfPictureForHand);
                idOfPictureForHand = 0;
            }
            if (imageViewForChange.equals(solutionButton)) {
                ((RulesActivity)context).buttonSoundStart();
                answerImageView.setVisibility(View.VISIBLE);
                answerImageView.startAnimation(alphaAnim);
            }
            if (imageViewForChange.equals(meshButton)) {
                ((RulesActivity)context).buttonSoundStart();
                rulesSurf.setBaseField();
            }
            if (startNextAnimation) {
                // chipsOnBox counts from 1 and the surface counts from 0, hence the minus one.
                rulesSurf.moveChip(chipsOnBox[0] - 1, chipsOnBox[1] - 1, false);
                shifts = calculateShiftsForHand(nextChipOnBox[0],nextChipOnBox[1]);
                moveHand(startPointsOfHand[0], shifts[0],
                        startPointsOfHand[1], shifts[1]);
                idOfPictureForHand = R.drawable.hand;
                startNextAnimation = false;
            } else {
                // This is the end of the chain, so the next step may start and the next-rule
                // button works again.
                animationFinished = true;
                nextAnimationButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
