/*
 * Lets the player pick a level type, then opens the level dialog for that type. The constructor
 * starts a thread that reads the type count and each type's name and image names from the
 * database. show() displays the dialog only once that load has finished; before that it records
 * the request, and the loader replays it on the UI thread. onCreate builds one paged button per
 * type. A type tap sets idType and chooseMade and calls cancel(), whose override opens
 * ChooseLevelAlertDialog. The context must be a MenuActivity.
 */
package ru.dalvenia.patnashki;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChooseLevelTypeAlertDialog extends AlertDialog implements View.OnClickListener, ViewPager.OnPageChangeListener{
    private Context contextActivity;
    /**
     * 1-based type number taken from the tapped button's id.
     */
    private int idType = 0;
    private int previousPage = 0;
    /**
     * Set only by a type tap, then read and cleared in cancel(), so a plain cancel closes without
     * opening the level dialog.
     */
    private boolean chooseMade = false;
    private ImageButton cancelButton;
    private boolean setupOfCancelButtonMade = false;
    private ImageOfChooseLevel imageOfChooseLevel;
    private int mNumOfTypes;
    /**
     * One row per type: element 0 names a string resource and element 1 a drawable resource.
     */
    private String[][] mInfoAboutType;
    /**
     * Written on the UI thread; volatile so that isLoaded() reads them from any thread.
     */
    private volatile boolean mIsLoaded = false;
    /**
     * Records a show() requested before loading ended; several early calls collapse into one later
     * show.
     */
    private volatile boolean mIsShow = false;

    protected ChooseLevelTypeAlertDialog(Context context) {
        super(context);
        contextActivity = context;
        // load the level types in the background; a pending show() runs on the UI thread once loaded
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Opens its own DBHelper and closes it after both reads.
                DBHelper dbHelper = new DBHelper(getContext(), false);
                mNumOfTypes = WorkWithDatabase.getNumOfTypes(dbHelper);
                mInfoAboutType = WorkWithDatabase.getImagesAndNameOfType(dbHelper, mNumOfTypes);
                dbHelper.close();
                // mNumOfTypes and mInfoAboutType are assigned before this flag is set, so a show()
                // that sees it true builds the dialog from loaded data. Both run on the UI thread,
                // so a show() cannot fall between the flag and the check.
                ((MenuActivity) contextActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsLoaded = true;
                        if(mIsShow){
                            mIsShow = false;
                            show();
                        }
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Lets callers check whether the type data has arrived.
     */
    public boolean isLoaded(){ return mIsLoaded; }

    @Override
    public void show(){
        // Before loading ends nothing is shown; the flag makes the loader call show() again.
        if(mIsLoaded) {
            super.show();
        } else {
            mIsShow = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_level);
        // onCreate is reached only through super.show(), which show() calls only after loading, so
        // the count and info arrays are filled here.
        addButtons(mNumOfTypes, mInfoAboutType);
        cancelButton = (ImageButton)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ((MenuActivity) contextActivity).playButtonSound();
        // The only other views wired to this listener are type buttons, whose ids are i+1.
        if(v.getId() != R.id.cancelButton) {
            idType = v.getId();
            chooseMade = true;
        }
        this.cancel();
    }

    @Override
    public void cancel(){
        super.cancel();
        // The flag is cleared first, so a later cancel of this dialog opens no second level
        // dialog.
        if(chooseMade){
            chooseMade = false;
            ChooseLevelAlertDialog aViewLevelDialog = new ChooseLevelAlertDialog(contextActivity);
            // The type is set before showing because ChooseLevelAlertDialog reads it in onCreate.
            aViewLevelDialog.setTypeOfLevel(idType);
            // The level dialog fills the screen in fullscreen mode.
            Utils.showFullScreenDialog(aViewLevelDialog);
        }

    }

    /**
     * Each type adds three stacked views to a vertical column: its image button, the levels_with
     * text and its name in the custom font. A full or final column is wrapped in a centered
     * RelativeLayout as one page.
     */
    private void addButtons(int numOfTypes, String[][] infoAboutTypes){

        LinearLayout layoutOfTypes = new LinearLayout(contextActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutOfTypes.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutOfTypes.setLayoutParams(layoutParams);
        layoutOfTypes.setOrientation(LinearLayout.VERTICAL);
        Resources res = contextActivity.getResources();
        String packageName = contextActivity.getPackageName();

        Button[] arrayOfButton = new Button[numOfTypes];
        TextView[] arrayOfFirstPartOfText = new TextView[numOfTypes];
        TextViewCustomFont[] arrayOfSecondPartOfText = new TextViewCustomFont[numOfTypes];
        float sizeOfText = contextActivity.getResources().getDimension(R.dimen.choose_type_level_text_size);
        List<View> pages = new ArrayList<>();

        for(int i=0; i<numOfTypes; i++) {
            arrayOfButton[i] = new Button(contextActivity);
            arrayOfFirstPartOfText[i] = new TextView(contextActivity);
            arrayOfSecondPartOfText[i] = new TextViewCustomFont(contextActivity);
            arrayOfFirstPartOfText[i].setLayoutParams(layoutParams);
            arrayOfSecondPartOfText[i].setLayoutParams(layoutParams);
            arrayOfFirstPartOfText[i].setText(res.getText(R.string.levels_with));
            // getIdentifier looks the name up at runtime and returns 0 when no string has it;
            // getText(0) then throws Resources.NotFoundException.
            int stringID = res.getIdentifier(infoAboutTypes[i][0], "string", packageName);
                Log.d("Rat", infoAboutTypes[i][0]);
            arrayOfSecondPartOfText[i].setText(res.getText(stringID));
            arrayOfButton[i].setId(i+1);
            int resID = res.getIdentifier(infoAboutTypes[i][1], "drawable", packageName);
            arrayOfButton[i].setBackgroundResource(resID);
            arrayOfButton[i].setOnClickListener(this);
            LinearLayout.LayoutParams paramsOfButtons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutOfTypes.setGravity(Gravity.CENTER_HORIZONTAL);
            // The slot on the page sets color and spacing: slot 0 is black with no top margin,
            // while slots 1 and 2 get the top margin plus red or buttonEndColor. With three types
            // per page, index 4 is slot 1 and turns red.
            switch (i%PreferencesOfApplication.MAX_TYPES_OF_LEVELS_ON_PAGE){
                case 0:
                    arrayOfFirstPartOfText[i].setTextColor(ContextCompat.getColor(contextActivity,R.color.black));
                    arrayOfSecondPartOfText[i].setTextColor(ContextCompat.getColor(contextActivity,R.color.black));
                    break;
                case 1:
                    paramsOfButtons.setMargins(0, res.getDimensionPixelSize(R.dimen.choose_level_type_margin_top),0,0);
                    arrayOfFirstPartOfText[i].setTextColor(ContextCompat.getColor(contextActivity,R.color.red));
                    arrayOfSecondPartOfText[i].setTextColor(ContextCompat.getColor(contextActivity,R.color.red));
                    break;
                case 2:
                    paramsOfButtons.setMargins(0, res.getDimensionPixelSize(R.dimen.choose_level_type_margin_top),0,0);
                    arrayOfFirstPartOfText[i].setTextColor(ContextCompat.getColor(contextActivity,R.color.buttonEndColor));
                    arrayOfSecondPartOfText[i].setTextColor(ContextCompat.getColor(contextActivity,R.color.buttonEndColor));
                    break;
                default:
                    break;
            }
                arrayOfFirstPartOfText[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                arrayOfSecondPartOfText[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                arrayOfButton[i].setLayoutParams(paramsOfButtons);
            layoutOfTypes.addView(arrayOfButton[i]);
            layoutOfTypes.addView(arrayOfFirstPartOfText[i]);
            layoutOfTypes.addView(arrayOfSecondPartOfText[i]);
           // 7 types at three per page give pages of 3, 3 and 1.
           if((i+1) % PreferencesOfApplication.MAX_TYPES_OF_LEVELS_ON_PAGE == 0 || i+1 == numOfTypes) {
                ViewPager.LayoutParams relLay = new ViewPager.LayoutParams();
                RelativeLayout rel = new RelativeLayout(contextActivity);
                rel.setLayoutParams(relLay);
                rel.addView(layoutOfTypes);
                rel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                pages.add(rel);
                layoutOfTypes = new LinearLayout(contextActivity);
                layoutOfTypes.setLayoutParams(layoutParams);
                layoutOfTypes.setOrientation(LinearLayout.VERTICAL);
            }
        }

        PagerAdapterForLevelsChoose pagerAdapter = new PagerAdapterForLevelsChoose(pages);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Starting on page 0 matches previousPage 0.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
        imageOfChooseLevel = (ImageOfChooseLevel) findViewById(R.id.imageOfChooseLevel);
        // 7 types at three per page give (6 / 3) + 1 = 3 indicator images.
        imageOfChooseLevel.setImagesForPages(((numOfTypes-1)/PreferencesOfApplication.MAX_TYPES_OF_LEVELS_ON_PAGE)+1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    protected void onStart(){
        super.onStart();
        WorkWithViewSizes.correctSizeOfWindowDialog(this);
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
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        // Runs once, at the first focus change.
        if(!setupOfCancelButtonMade){
            WorkWithViewSizes.setupCancelButton(contextActivity, cancelButton);
            setupOfCancelButtonMade = true;
        }
    }
}
