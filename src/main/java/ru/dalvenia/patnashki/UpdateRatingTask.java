/*
 * Animates the score on the end-of-level dialog. A background thread counts from zero towards the
 * final score and publishes each step, and the UI thread shows each value with the star image it
 * earns. When counting ends, onPostExecute shows the exact final score and its stars; a cancelled
 * task skips that step, since AsyncTask calls onCancelled instead.
 */
package ru.dalvenia.patnashki;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**Подсчет результатов*/

class UpdateRatingTask extends AsyncTask<Void,Integer,Void> {
    private static final int DELAY_FOR_CALCULATING = 20;
    private static final int ADDITIONAL_NUMBER = 6;
    private int maxScore;
    private TextView scoreText;
    private ImageView ratingBar;
    private int[] ratingForStars;

    /*Этот класс отвечает за анимацию результатов на финальном окошке после выигрыша уровня*/

    UpdateRatingTask(int[] ratingForStars, int myScore, TextView scoreTextView, ImageView rBar) {
        this.maxScore=myScore;
        this.scoreText=scoreTextView;
        this.ratingBar = rBar;
        this.ratingForStars = ratingForStars;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        scoreText.setText( String.valueOf(values[0]));
        // The thresholds must be ascending, because the chain picks the highest one strictly
        // exceeded; at or below the first threshold the image is left unchanged.
        if(values[0]>ratingForStars[2]) ratingBar.setBackgroundResource(R.drawable.star3);
        else  if(values[0]>ratingForStars[1]) ratingBar.setBackgroundResource(R.drawable.star2);
        else  if(values[0]>ratingForStars[0]) ratingBar.setBackgroundResource(R.drawable.star1);
    }

    @Override
    protected Void doInBackground(Void... params) {
        int i=0;
        while (i<maxScore) {
            try {
                TimeUnit.MILLISECONDS.sleep(DELAY_FOR_CALCULATING);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(i);
            // The count rises by six every 20 ms, so a score of 20 publishes 0, 6, 12 and 18, and
            // onPostExecute then shows 20.
            i+=ADDITIONAL_NUMBER;

            if(isCancelled())break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(maxScore>ratingForStars[2]) ratingBar.setBackgroundResource(R.drawable.star3);
        else  if(maxScore>ratingForStars[1]) ratingBar.setBackgroundResource(R.drawable.star2);
        else  if(maxScore>ratingForStars[0]) ratingBar.setBackgroundResource(R.drawable.star1);
        scoreText.setText(String.valueOf(maxScore));
    }
}
