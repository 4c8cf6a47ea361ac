/*
 * Keeps ViewPager's paging logic and makes it vertical in two places. A page transformer moves
 * each page from its sideways slot to a stacked one, and touch coordinates are remapped before
 * ViewPager sees them.
 */
package com.elvelia.galaxys9.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically: pages are moved up/down instead of sideways, and touch
 * events reach ViewPager with x and y swapped. With paging disabled it takes no touches, and with
 * fewer than two pages it takes none from its page, so the page's own swipes still work.
 */
public class VerticalViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels ViewPager's sideways offset and stacks pages vertically; e.g. at
                // position 1 the next page moves back by its width and down by its height.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Maps proportionally, e.g. on 1080x1920 the point (100, 480) becomes (270, about
            // 178); calling it a second time restores the original values. A zero size leaves the
            // event unchanged and avoids dividing by zero.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled || getAdapter() == null || getAdapter().getCount() < 2) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapped back because the event is changed in place, and when not intercepted it goes on
        // to child views, which need the real coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(swapXY(ev));
    }
}
