/*
 * Text view that sets its typeface to the one returned by CustomApplication.getRedOctober in each
 * of its three constructors, so views built in code and inflated from layouts look the same.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**TextView, который при создании устанавливает шрифт из CustomApplication.getRedOctober*/
public class TextViewCustomFont extends TextView {

    private static final String TAG = "CustomTextView";

    public TextViewCustomFont(Context context) {
        super(context);
        setCustomFont(context);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Called from every constructor after super; always returns true.
     */
    public boolean setCustomFont(Context ctx) {
        setTypeface(CustomApplication.getRedOctober(ctx));
        return true;
    }
}
