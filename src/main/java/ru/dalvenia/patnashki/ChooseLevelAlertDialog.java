/*
 * Shows a paged grid of level buttons for one level type and turns a tap into a game launch.
 * onCreate reads the level count and per-level star states for idTypeOfLevel, then addButtons
 * builds one numbered CustomButton per level, packs them into rows and pages and gives the pages
 * to the ViewPager. Page changes move the ImageOfChooseLevel indicator, with previousPage holding
 * the page being left. setTypeOfLevel must run before the first show(), because onCreate reads the
 * type then, and the context must be a MenuActivity, since clicks and back presses cast it.
 */
package ru.dalvenia.patnashki;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChooseLevelAlertDialog extends AlertDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    ImageButton cancelButton;
    ImageButton backButton;
    private Context contextActivity;
    Random mRandom = new Random();
    /**
     * Stays 0 unless setTypeOfLevel runs before onCreate.
     */
    int idTypeOfLevel = 0;
    int idOfLevel;
    int previousPage = 0;
    boolean setupOfCancelButtonMade = false;
    int mNumOfLevels = 0;
    int mLastOpenLevel = 0;
    ImageOfChooseLevel imageOfChooseLevel;
    /**
     * One star state per level, where index i belongs to level i+1; it sets each button's look and
     * is passed whole to the game.
     */
    int[] ArrayOfStars;
    ImageButton mRandomLevelButton;

    protected ChooseLevelAlertDialog(Context context) {
        super(context);
        contextActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        setContentView(R.layout.dialog_choose_level);
        mNumOfLevels = WorkWithDatabase.getNumOfLevels(contextActivity, idTypeOfLevel);
        ArrayOfStars = WorkWithDatabase.getNumStarsForLevels(contextActivity, idTypeOfLevel);
        mLastOpenLevel = Utils.getLastOpenLevel(ArrayOfStars);
        // The indicator gets one image per page: with nine levels per page, 20 levels give (19 /
        // 9) + 1 = 3 pages, and 0 levels still give 1 because -1 / 9 truncates to 0.
        imageOfChooseLevel = (ImageOfChooseLevel) findViewById(R.id.imageOfChooseLevel);
        // nine levels per page
        imageOfChooseLevel.setImagesForPages(((mNumOfLevels - 1) / PreferencesOfApplication.MAX_LEVELS_ON_PAGE) + 1);
        cancelButton = (ImageButton)findViewById(R.id.cancelButton);
         backButton = (ImageButton)findViewById(R.id.backButton);
        mRandomLevelButton = (ImageButton)findViewById(R.id.randomButton);
        // Random play is offered only when getLastOpenLevel gives more than 1; otherwise the
        // button keeps its layout visibility and gets no listener.
        if(mLastOpenLevel > 1) {
            mRandomLevelButton.setVisibility(View.VISIBLE);
            mRandomLevelButton.setOnClickListener(this);
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Runs after imageOfChooseLevel is found, because addButtons updates it when it opens on a
        // later page.
        addButtons(mNumOfLevels, ArrayOfStars);

    }

    /**
     * A full row goes into the current table, and a full page wraps that table in a centered
     * RelativeLayout added to pages. The last level closes whatever is open, so 10 levels give
     * rows 1-3, 4-6 and 7-9 on page one and a single-button row for level 10 on page two.
     */
    private void addButtons(int numOfLevel, int []arrayOfStars){
        TableLayout tableLayout = new TableLayout(contextActivity);
        RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(tableParams);
        CustomButton[] arrayOfButton = new CustomButton[numOfLevel];
        TableRow tableRow = new TableRow(contextActivity);
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(rowParams);
        float sizeOfText = contextActivity.getResources().getDimension(R.dimen.choose_level_text_size);
        int indexOfRow = 0;
        List<View> pages = new ArrayList<>();
        int positionOfFirstPage = 0;
        boolean isNumOfPageFound = false;

        for(int i=0; i<numOfLevel; i++) {
            arrayOfButton[i] = new CustomButton(contextActivity);
            // The id doubles as the 1-based level number that onClick reads in its default branch.
            arrayOfButton[i].setId(i+1);
            arrayOfButton[i].setText(String.valueOf(i+1));
            arrayOfButton[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
            arrayOfButton[i].setBackgroundForLevel(arrayOfStars[i]);
            arrayOfButton[i].setOnClickListener(this);
            tableRow.addView(arrayOfButton[i]);
            // page of the first level whose star state is 5
            if(!isNumOfPageFound && arrayOfStars[i] == PreferencesOfApplication.FIRST_PLAY){
                isNumOfPageFound = true;
                positionOfFirstPage = i / PreferencesOfApplication.MAX_LEVELS_ON_PAGE;
            }
            // three buttons per row
            if((i+1) % PreferencesOfApplication.MAX_LEVEL_IN_ROW == 0 || i+1 == numOfLevel){
                // Rows close before the page check below, so a page's last row is already in the
                // table when the table is wrapped.
                tableLayout.addView(tableRow, indexOfRow);
                indexOfRow++;
                tableRow = new TableRow(contextActivity);
                tableRow.setLayoutParams(rowParams);
            }
            // nine buttons per page
            if((i+1) % PreferencesOfApplication.MAX_LEVELS_ON_PAGE == 0 || i+1 == numOfLevel) {
                ViewPager.LayoutParams relLay = new ViewPager.LayoutParams();
                RelativeLayout rel = new RelativeLayout(contextActivity);
                rel.setLayoutParams(relLay);
                rel.addView(tableLayout);
                rel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                pages.add(rel);
                tableLayout = new TableLayout(contextActivity);
                RelativeLayout.LayoutParams tableParams1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tableLayout.setLayoutParams(tableParams1);
                indexOfRow = 0;
            }

        }
        PagerAdapterForLevelsChoose pagerAdapter = new PagerAdapterForLevelsChoose(pages);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is current after setAdapter, so only a later page needs the jump. The listener is
        // added afterwards and misses this jump, so previousPage and the indicator are set by
        // hand.
        if(positionOfFirstPage != 0) {
            viewPager.setCurrentItem(positionOfFirstPage);
            previousPage = positionOfFirstPage;
            imageOfChooseLevel.selectPage(positionOfFirstPage, 0);
        }
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){


        super.onWindowFocusChanged(hasFocus);
        // Runs once, at the first window focus change rather than in onCreate; the flag stops
        // later focus changes from repeating it.
        if(!setupOfCancelButtonMade){
            WorkWithViewSizes.setupManagerButtons(contextActivity, cancelButton, backButton);
            setupOfCancelButtonMade = true;
        }

    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void onClick(View v) {
        ((MenuActivity) contextActivity).playButtonSound();
        // Every branch ends in cancel(), so any tap closes this dialog; the cancel button's case
        // does nothing else.
        switch(v.getId()){

            case R.id.cancelButton:
                break;
            case R.id.backButton:
                ((MenuActivity) contextActivity).showTypeDialog();
                break;
            case R.id.randomButton:
                // nextInt(n) returns 0..n-1, so with mLastOpenLevel 4 the pick is one of levels 1
                // to 4.
                idOfLevel = mRandom.nextInt(mLastOpenLevel) + 1;
                // The intent is stored on the MenuActivity rather than started here, and the
                // activity then starts its advertisement step.
                Intent intent =
                        GameActivity.newIntent(contextActivity,
                                ArrayOfStars, idTypeOfLevel, idOfLevel, BaseGameActivity.TypeOfGame.TYPE_RANDOM);
                ((MenuActivity) contextActivity).setGameActivityIntent(intent);
                ((MenuActivity) contextActivity).startAdvertisementGoogleAdds();
                break;
            default:
                // Any other id belongs to a level button, whose id is its level number.
                idOfLevel = v.getId();
                Intent intent2 =
                        GameActivity.newIntent(contextActivity,
                                ArrayOfStars, idTypeOfLevel, idOfLevel, BaseGameActivity.TypeOfGame.TYPE_CLASSIC);
                ((MenuActivity) contextActivity).setGameActivityIntent(intent2);
                ((MenuActivity) contextActivity).startAdvertisementGoogleAdds();
                break;
        }
        this.cancel();
    }

    @Override
    public void onBackPressed(){
        // With setCancelable(true) the base handling already cancels; the type dialog is then
        // reopened, so back steps up one screen.
        super.onBackPressed();
        this.cancel();
        ((MenuActivity)contextActivity).showTypeDialog();
    }

    public void setTypeOfLevel(int id){
        idTypeOfLevel = id;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        imageOfChooseLevel.selectPage(position, previousPage);
        previousPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onStart(){
        super.onStart();
        WorkWithViewSizes.correctSizeOfWindowDialog(this);
    }

}
