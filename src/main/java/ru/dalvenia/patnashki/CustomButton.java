/*
 * A Button that applies the Red October font, levelColor and level_text_size in every constructor;
 * setBackgroundForLevel styles it as one cell of the level grid from a star state.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TableRow;

public class CustomButton extends Button {
    Drawable buttonBackground;
    Context context;
    public CustomButton(Context context){
        super(context);
        this.context = context;
        setCustomFont(context);
    }
    public CustomButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        setCustomFont(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        setCustomFont(context);
    }
    /**
     * Sets TableRow layout params, so the button must be placed in a TableRow; a locked level
     * loses its number and cannot be clicked.
     */
    public void setBackgroundForLevel(int stars){
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        int numPx = context.getResources().getDimensionPixelSize(R.dimen.margins_for_table_layout);
        layoutParams.setMargins(numPx, numPx, numPx, numPx);
        setLayoutParams(layoutParams);
        numPx = context.getResources().getDimensionPixelSize(R.dimen.padding_bottom_level_button);
        setPadding(0,0,0, numPx);
        // star state 4 marks a locked level
        if(stars == PreferencesOfApplication.LEVEL_CLOSED) {
            setText("");
            setEnabled(false);
        }
        buttonBackground = ContextCompat.getDrawable(context, R.drawable.button_level);
        // The star state becomes the drawable level, so one drawable can show a different look for
        // each state.
        buttonBackground.setLevel(stars);
        setBackgroundCompat(buttonBackground);
    }
    private void setBackgroundCompat(Drawable drawable){
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }
    /**
     * Always returns true.
     */
    public boolean setCustomFont(Context ctx) {
        setTypeface(CustomApplication.getRedOctober(ctx));
        setTextColor(ContextCompat.getColor(ctx, R.color.levelColor));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.level_text_size));
        return true;
    }
}
