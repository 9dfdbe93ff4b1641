/*
 * Serves a ViewPager from a list of ready page views. The page count is the list size, and a view
 * is added to the container when the pager needs its position and removed when the pager drops it.
 * The view itself is the page key.
 */
package ru.dalvenia.patnashki;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the level and level type dialogs, each page a ready view.
 */
public class PagerAdapterForLevelsChoose extends PagerAdapter {
    private List<View> pages;

    PagerAdapterForLevelsChoose(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the page view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
