/*
 * A row of page-indicator dots in which one dot is shown as selected and selectPage moves the
 * selection.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Контрол с набором картинок-индикаторов страниц
 */
public class ImageOfChooseLevel extends LinearLayout {
    ImageView[] imageViews;
    Context context;

    public ImageOfChooseLevel(Context context) {
        super(context);
        this.context = context;
    }

    public ImageOfChooseLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Добавляет нужное количество картинок в линейный layout
     */
   public void setImagesForPages(int numPages) {
        int sizeOfImage = context.getResources().getDimensionPixelSize(
                R.dimen.level_table_selected_oval);
        // All dots share these params, each a square of the dimension's size with a left margin of
        // the same size.
        LayoutParams weight = new LayoutParams(sizeOfImage, sizeOfImage);
        weight.setMargins(sizeOfImage, 0, 0, 0);
        // numPages must be at least 1, because index 0 is filled in any case; a second call adds a
        // new row after the existing views.
        imageViews = new ImageView[numPages];
        imageViews[0] = new ImageView(context);
        imageViews[0].setLayoutParams(weight);
        imageViews[0].setBackgroundResource(R.drawable.selected_shape_level_table);
        addView(imageViews[0]);
        for (int i = 1; i < numPages; i++) {
            imageViews[i] = new ImageView(context);
            imageViews[i].setLayoutParams(weight);
            imageViews[i].setBackgroundResource(R.drawable.unselected_shape_level_table);
            addView(imageViews[i]);
        }
    }

    /**
     * The new page is marked before the old one is cleared, so equal indices leave that dot
     * unselected.
     */
    public void selectPage(int numberOfPage, int previousNumberOfPage) {
        imageViews[numberOfPage].setBackgroundResource(R.drawable.selected_shape_level_table);
        imageViews[previousNumberOfPage].setBackgroundResource(R.drawable.unselected_shape_level_table);
    }
}
