/*
 * Supplies a ViewPager with exactly one page, a LockScreenLayout built from XML that is opened
 * when the pager creates it and closed when the pager destroys it. The page object returned is the
 * view itself, so isViewFromObject compares by identity.
 */
package com.elvelia.galaxys9.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvelia.galaxys9.layouts.LockScreenLayout;

public class LockScreenViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private SharedPreferences sharedPreferences;

    public LockScreenViewPagerAdapter(Context context) {
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);

    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        LockScreenLayout layout = LockScreenLayout.getLayoutFromXml(mContext, collection);

        layout.openLayout();

        // Tags the page with its position, which is always 0 because getCount returns 1.
        layout.setTag(position);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((LockScreenLayout) view).closeLayout();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // The base PagerAdapter returns POSITION_UNCHANGED, so notifyDataSetChanged keeps the
        // existing page instead of rebuilding it.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
