/*
 * setData installs a fragment state adapter that builds one FrGridCategory per page index; the
 * pager shows nothing until setData is called.
 */
package com.syvonor.davinci2.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.syvonor.davinci2.FrGridCategory;

/**
 * Pager of the level grids, one FrGridCategory page per category.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page count is fixed when setData is called; a changed category count needs another call.
     */
    public void setData(FragmentManager fm, final int count) {
        setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // The page position is passed on as the category index, so page 0 is the first
                // category.
                return FrGridCategory.newInstance(position);
            }

            @Override
            public int getCount() {
                return count;
            }
        });
    }
}
